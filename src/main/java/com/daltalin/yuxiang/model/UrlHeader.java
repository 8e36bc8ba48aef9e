/*
 * Holds the server addresses the app calls as public static strings. Each one after urlHeaer is
 * built by appending an endpoint path to that base when the class loads. Most carry %s slots,
 * meant to be filled with a String.format-style call, with arguments given in the order the keys
 * appear. The fields are not final, so reassigning urlHeaer later leaves every string already
 * built from it unchanged.
 */
package com.daltalin.yuxiang.model;

public class UrlHeader {

	/**
	 * The trailing slash lets each derived path be appended with no leading slash. Every field
	 * that concatenates urlHeaer must stay declared below this one, because Java rejects a forward
	 * reference to a static field by its simple name in an initializer.
	 */
	public static String urlHeaer ="http://api.backend.example/yx/";
	/**
	 * Ends in "microblog_id=" with no %s slot, so the id is appended directly to the end of the
	 * string rather than formatted in.
	 */
	public static String urlShareDetails ="http://api.backend.example/sharepages/address/query?microblog_id=";//分享
	/**
	 * Built separately from urlHeaer and has no trailing slash, so appending a path to it needs
	 * its own separator.
	 */
	public static String urlShare ="http://api.backend.example/yx";
	/**
	 * Resolves to the base plus "FileUploadH/". It differs from urlImageHigh only by the H before
	 * the slash.
	 */
	public static String urlImage =urlHeaer+"FileUploadH/";
	public static String urlImageHigh =urlHeaer+"FileUpload/";
	/**
	 * Takes two arguments, the phone and then the channelId. type=3 is fixed in the text.
	 */
	public static String urlLogin =urlHeaer+"Userslogin?user_phone=%s&channelId=%s&type=3";
	/**
	 * The two values are placed into the query exactly as given. A group description containing &
	 * or spaces would break the query unless the caller encodes it first.
	 */
	public static String urlModifyNotice=urlHeaer+"addqungg?group_id=%s&group_describe=%s";
	/**
	 * For example, formatting this with "42" yields the base followed by "querycheck?user_id=42".
	 */
	public static String urlqueryBind=urlHeaer+"querycheck?user_id=%s";
	
	/**
	 * Has no format slots, so the string is used exactly as it stands.
	 */
	public static String urlUpdateMic=urlHeaer+"UpdateMic";
	
	/**
	 * The microblog id comes first and the user id second, the reverse of the order in several
	 * other templates.
	 */
	public static String urlDeleteMicroblog=urlHeaer+"deleteMicroblog?microblog_id=%s&user_id=%s";
	
	public static String urlUpdateUserPwd=urlHeaer+"updateUserPwd?user_id=%s";
	
	/**
	 * Reports a microblog by its id. The next template reports a user by reuser_id instead.
	 */
	public static String urlReport=urlHeaer+"insertReport?user_id=%s&microblog_id=%s";
	public static String urlReportUser=urlHeaer+"insertReportuser?user_id=%s&reuser_id=%s";
	//加入群
		public static String urlJrGroup=urlHeaer+"jrqun?group_id=%s&user_id=%s";
	//搜索群
	public static String urlSearchGroup=urlHeaer+"ssqun?group_name=%s&page=%s";
	//发送消息
		public static String urlSendMessage=urlHeaer+"insertMessage?addresser_id=%s&recipients_id=%s&message_content=%s";
	//首页搜索
	public static String urlSearchHost=urlHeaer+"QueryHomepage?starting=%s&mictity=%s";
	//首页详情
	public static String urlQueryDetail=urlHeaer+"QueryHomepageOne?microblog_id=%s";
	//微博留言详情
	public static String urlMicMessageDetail=urlHeaer+"RecordHFXQ?user_id=%s&user_ids=%s&microblog_id=%s&type=%s";
	//群欢迎语
	public static String urlGroupWelcome=urlHeaer+"groupwelcome?group_id=%s&starting=%s";
	//群成员
	public static String urlGroupmember=urlHeaer+"queryuserAll?group_id=%s&page=%s";

		//群动态打卡
	public static String urlGroupDynamic=urlHeaer+"selectDetails?group_id=%s&starting=%s";	

		//注册，修改昵称,设置密码
	public static String urlSMSYZ=urlHeaer+"SMSYZ?user_phone=%s&SMS=%s&user_nickname=%s&smsType=1";
		//忘记密码
	public static String urlSMSModify=urlHeaer+"SMSYZ?user_phone=%s&SMS=%s&smsType=%s";
	/**
	 * Takes the phone and the SMS value, the same first two keys as urlSMSModify but with no
	 * smsType.
	 */
	public static String urlUserBack=urlHeaer+"userback?user_phone=%s&SMS=%s";
		//我的群
	public static String urlUserGroups=urlHeaer+"QueryUsergroup?user_id=%s";
	//修改群logo
	public static String urlUpdataGroupLogo=urlHeaer+"UpdateDD";
	
		//添加置顶
	public static String urlGroupStickie=urlHeaer+"updatelsTop?group_id=%s&microblog_id=%s";
		//删除群动态
	public static String urlGroupDelete=urlHeaer+"deletedt?group_id=%s&microblog_id=%s";
	//删除用户
	public static String urlGroupDeleteUser=urlHeaer+"deleteuser?group_id=%s&user_id=%s";
	//设置密码
	public static String urlSetPass=urlHeaer+"addUsers";
	//查询所有的群
	public static String urlGroups=urlHeaer+"queryAll?page=%s";
	//查询微博评论
	public static String urlQuerycommnet=urlHeaer+"Querycommnet?microblog_id=%s&commentType=%s";
	//查询用户已经评价过的点评
	public static String urlQueryEv=urlHeaer+"selectReviewType?microblog_id=%s";
	//查询微博留言会话
	public static String urlQueryMessages=urlHeaer+"quseyMessageUser?recipients_id=%s";
	//我收到的
	public static String urlShoudao=urlHeaer+"myreceived?user_id=%s&page=%s";
	//我送出的
	public static String urlSongchu=urlHeaer+"mysend?user_id=%s&page=%s";
	/**
	 * Five positional slots: content, pluser_id, microblog_id, user_id, commentType. The arguments
	 * must follow that order.
	 */
	public static String urlComment=urlHeaer+"insertComment?comment_content=%s&pluser_id=%s&microblog_id=%s&user_id=%s&commentType=%s";
	//我的发布
	public static String urlMineRelease=urlHeaer+"QueryHomepageTO?user_id=%s&starting=%s";
	//修改个人资料
	public static String urlUpdataPersonal=urlHeaer+"updategrUsers?user_id=%s&%s";
	//更新点赞数
	public static String urlZan=urlHeaer+"updateZan?microblog_id=%s";
	//首页热门和最新
	public static String urlHost=urlHeaer+"QueryHomepage?type=%s&starting=%s";
	//个人信息
	public static String urlPersonal=urlHeaer+"usertype?user_id=%s";
	//修改群
	public static String urlUpdataGroup=urlHeaer+"GroupEdit";
	//添加群
	public static String urlInsertGroup=urlHeaer+"GroupUpdate";
	//发布权限
	public static String urlQuerygroupfb=urlHeaer+"querygroupfb?user_id=%s&group_id=%s";
	//发布
	public static String urlRelease=urlHeaer+"microblogFileUpload";
	/**
	 * Six slots, running from user_id to privacytype. A call with too few arguments fails inside
	 * the format call, not here.
	 */
	public static String urlIWant=urlHeaer+"insertCollection?user_id=%s&awayuser_id=%s&microblog_id=%s&comment_content=%s&commentType=%s&privacytype=%s";
	//查询历史聊天记录
	public static String urlQueryMessageAndMine=urlHeaer+"queryMessageUserList?addresser_id=%s&recipients_id=%s";
	/**
	 * Same text as urlSendMessage, so both produce identical addresses for the same arguments.
	 */
	public static String urlInsertMessage=urlHeaer+"insertMessage?addresser_id=%s&recipients_id=%s&message_content=%s";
	/**
	 * Uses the same insertComment path as urlComment, but adds starslevel and reviewType and fixes
	 * commentType to 3. That leaves six slots to fill.
	 */
	public static String urlUpdateRecord=urlHeaer+"insertComment?comment_content=%s&starslevel=%s&user_id=%s&microblog_id=%s&pluser_id=%s&reviewType=%s&commentType=3";
	/**
	 * Six slots, with record_userid second. Its key order differs from urlIWant even though both
	 * end in commentType and privacytype.
	 */
	public static String urlInsertRecord=urlHeaer+"insertRecord?user_id=%s&record_userid=%s&microblog_id=%s&comment_content=%s&commentType=%s&privacytype=%s";
	//查询数据
	public static String urlQueryAway=urlHeaer+"queryAway?user_id=%s&mic_id=%s&microblog_type=%s&starting=%s";
	//修改文本
	public static String urlReleasetext=urlHeaer+"UpdateAA";
	//添加反馈
	public static String urlInsertFeedback=urlHeaer+"insertFeedback?feedback_Content=%s&user_id=%s";
	//点赞过的人的消息
	public static String urlQueryThumbs=urlHeaer+"QueryThumbs?user_id=%s&starting=%s";
	//我的全部收藏
	public static String urlSelectcollRec=urlHeaer+"selectcollRec?user_id=%s&starting=%s";
	//群详情
	public static String urlGroupDetails=urlHeaer+"queryGroups?group_id=%s&user_id=%s";
	//添加朋友
	public static String urlAddfriend=urlHeaer+"insertfriends?atRequestsId=%s&atResponseId=%s";
	//催醒铃铛
	public static String urlcxBell=urlHeaer+"cxfindll?user_id=%s&starting=%s";
	//查询送与收
	public static String urlquerySy=urlHeaer+"querySy?user_id=%s&away_id=%s&microblog_id=%s";
	/**
	 * The third key is spelled miacroblog_id here, and the id is passed as the third argument.
	 */
	public static String urlUpdateacceptance=urlHeaer+"updateacceptance?user_id=%s&record_userid=%s&miacroblog_id=%s";
	/**
	 * Has the same three keys in the same order as urlUpdateacceptance, but a different endpoint
	 * path.
	 */
	public static String urlChoiceUser=urlHeaer+"choiceUser?user_id=%s&record_userid=%s&miacroblog_id=%s";
	//查询闪电消息
	public static String urlcxFind=urlHeaer+"czfindAll?user_id=%s";
	//微信登录注册
	public static String urlWXLogin=urlHeaer+"weixinlogin?openid=%s&user_nickname=%s&user_headUrl=%s&channelId=%s&type=3";
	//获取验证码
	public static String urlSMS=urlHeaer+"SMS?user_phone=%s";
	//删除一个会话，屏蔽掉
	public static String urlDelChat=urlHeaer+"updateshield?user_id=%s&addresser_id=%s";
	//设置推送的channelId和登录人的id
	public static String urlSetChannelId=urlHeaer+"baidu?channelId=%s&user_id=%s";
	//地址搜索
	public static String urlMPIPlace=urlHeaer+"MPIPlace?city=%s&address=%s&page=%s";
	//我的赞
	public static String urlQueryly=urlHeaer+"Queryly?user_id=%s";
	//我的战旗
	public static String urlQuerywp=urlHeaer+"Querywp?user_id=%s&page=%s";
	//我的评价
	public static String urlQuerypj=urlHeaer+"Querypj?user_id=%s&page=%s";
	//查询我管理的群
	public static String urlMyGroup=urlHeaer+"MyGroupAll?user_id=%s&page=%s";
	//查询我加入的群
	public static String urlRmGroup=urlHeaer+"RmGroupAll?user_id=%s&page=%s";
	//查询特定关联微博
	public static String  urlQuerycollrect=urlHeaer+"Querycollrect?user_id=%s&type=%s&starting=%s";
	//查询图文新消息
	public static String  urlNewscommnet=urlHeaer+"newscommnet?user_id=%s&page=%s";
	
	
}
