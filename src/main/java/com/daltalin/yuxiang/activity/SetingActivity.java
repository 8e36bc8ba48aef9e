/*
 * Settings screen that shows the login state, the push-notification switch and the cache size, and
 * routes taps to other screens, cache clearing, an update check, sharing and logout. init needs
 * the views and the cache directory that initView sets, so it runs after initView in onCreate and
 * again in every onResume. Logout runs exitLogin's confirmation dialog, then Exit's server request
 * through TaskUtils, then exit(), which clears local login state and turns push off. The switch
 * state is saved under the preference key "location" and passed to
 * MyPushMessageReceiver.commitChannelId.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.service.MyPushMessageReceiver;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.CustomItemView;
import com.daltalin.yuxiang.view.SlideButton;
import com.daltalin.yuxiang.view.SlideButton.OnChangedListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/** 
* @ClassName: SetingActivity.java 
* @Description: 设置
* 
*/
public class SetingActivity extends Activity implements OnClickListener {

	/**
	 * The help row is hidden in initView, so it never shows or takes clicks.
	 */
	private CustomItemView	cvAbout, cvOpinion,	cvClearCache, cvPact, cvRecommend, cvHelp,cvModify,set_edition;
	private Button			exitLogin;
	/**
	 * Switch wired to set_message_notify; its state is saved under the "location" preference.
	 */
	private SlideButton   location;
	private BaseApplication self;
	/**
	 * The application's cache directory, used both for the size shown and for clearing.
	 */
	private File dir;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		requestWindow();
		initView();
		// init uses exitLogin, location, cvClearCache and dir, so it must follow initView.
		init();
	}
	
	/**
	 * Also called from onResume, so the button text changes once the user comes back from the
	 * login screen.
	 */
	private void init(){
		self=BaseApplication.getSelf();
		if(self.getLoginUser()==null){
			exitLogin.setText("登录");
		}else{
			exitLogin.setText("退出登录");
		}
		// Defaults to on when the preference has never been saved.
		location.setChecked(BaseApplication.getSelf().preferences.getBoolean("location", true));
		cvClearCache.setTextContent(StringUtils.getFileSize(dir));
	}

	// 初始化视图
	private void initView() {
		// Set first, because init reads it right after this method.
		dir=BaseApplication.getSelf().cacheDir;
		cvAbout = (CustomItemView) this.findViewById(R.id.set_about);
		cvHelp = (CustomItemView) this.findViewById(R.id.set_help);
		cvPact = (CustomItemView) this.findViewById(R.id.set_pact);
		cvRecommend = (CustomItemView) this.findViewById(R.id.set_recommend);
		cvClearCache = (CustomItemView) this.findViewById(R.id.set_clear_cache);
		exitLogin = (Button) this.findViewById(R.id.set_exitlogin);
		cvModify=(CustomItemView) this.findViewById(R.id.set_modify);
		cvOpinion=(CustomItemView)findViewById(R.id.set_opinion);
		set_edition=(CustomItemView)findViewById(R.id.set_edition);
		location=(SlideButton)findViewById(R.id.set_message_notify);
		
		location.setOnChangedListener(new OnChangedListener() {
			
			@Override
			public void OnChanged(SlideButton slideButton, boolean checkState) {
				LocationChanged(checkState);
			}
		});
		cvOpinion.setOnClickListener(this);
		// INVISIBLE hides the row's image but keeps its space in the layout.
		cvClearCache.setImgVisibility(View.INVISIBLE);
		cvHelp.setVisibility(View.GONE);
		cvClearCache.setOnClickListener(this);
		cvAbout.setOnClickListener(this);
		cvRecommend.setOnClickListener(this);
		cvPact.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		cvModify.setOnClickListener(this);
		set_edition.setOnClickListener(this);
	}

	/**
	 * 推送消息开关
	 * @param checkState
	 */
	private void LocationChanged(boolean checkState) {
		// Passes the new state to the push receiver with the stored channel id, then saves it so
		// init can restore the switch later.
		MyPushMessageReceiver.commitChannelId(getApplicationContext(), BaseApplication.channelId, checkState);
		Editor editor=BaseApplication.getSelf().preferences.edit();
		editor.putBoolean("location", checkState);
		editor.commit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.set_clear_cache:// 清理缓存
			clearCache();
			break;
		case R.id.set_modify:
			// isLogin opens the login screen by itself when nobody is logged in, so these cases
			// just skip their action.
			if(isLogin()){
				startActivity(new Intent(SetingActivity.this,ModifyPassWordActivity.class));
			}
			break;
		case R.id.set_about:// 关于
			Intent intent = new Intent(SetingActivity.this, WebViewActivity.class);
			intent.putExtra("title", "关于松仁儿");
			intent.putExtra("about", true);
			startActivity(intent);
			break;
		case R.id.set_edition:
			update();
			break;
		case R.id.set_opinion://意见反馈
			if(isLogin()){
				startActivity(new Intent(SetingActivity.this,OpinionActivity.class));
			}
			break;
		case R.id.set_recommend://推荐
			shareApp();
			break;
		case R.id.set_pact:// 公约
			Intent intentc = new Intent(SetingActivity.this, WebViewActivity.class);
			intentc.putExtra("title", "松仁儿公约");
			intentc.putExtra("pact", true);
			startActivity(intentc);
			break;
		// When logged out this button reads "登录", and tapping it goes through isLogin to the login
		// screen.
		case R.id.set_exitlogin://退出登录
			if(isLogin()){
				exitLogin();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sharing needs a logged-in user; otherwise the login screen opens directly.
	 */
	private void shareApp() {
		if (BaseApplication.getSelf().getLoginUser()!=null) {
			YXUtils.shareApp(this);
		}else {
			startActivity(new Intent(this,LoginActivity.class));
		}
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// deleteDir's result is ignored, and the size shown afterwards is measured from whatever
		// remains.
		deleteDir(dir);
		Toast.makeText(getApplicationContext(), "清除缓存", Toast.LENGTH_LONG).show();
		cvClearCache.setTextContent(StringUtils.getFileSize(dir));
	}
	
	/**
	 * 删除缓存
	 * @param dir
	 * @return
	 */
	private boolean deleteDir(File dir) {  
		if (dir.isDirectory()) {  
			String[] children = dir.list();  
			for (int i = 0; i < children.length; i++) {  
				boolean success = deleteDir(new File(dir, children[i]));  
				if (!success) {
					return false;
				}  
			}  
		}
		//保留journal文件，不删除
		if(dir.getName().equals("journal")){
			return true;
		}else{// 目录此时为空，可以删除  
			return dir.delete();  
		}
	}  
 
	/**
	 * Sends the logout request for the current user, so a logged-in user is required; the dialog's
	 * ok button checks this before calling. Status 0 goes on to exit(), and any other status shows
	 * the code held in arg1.
	 */
	public void Exit() {
		String path = UrlHeader.urlHeaer + "updateEsc?user_id=" + BaseApplication.getSelf().getLoginUser().getUser_id();
		new TaskUtils(this) {
			
			@Override
			public void Doing(Message msg) {
				if (msg.what == 0) {
					exit();
				} else {
					Toast.makeText(SetingActivity.this, "退出失败：" + msg.arg1, Toast.LENGTH_SHORT).show();
				}
			}
		}.ThreadRun(path, false);
	}

	private void exitLogin() {
		RelativeLayout dialog_exitlogin = (RelativeLayout) LayoutInflater.from(SetingActivity.this).inflate(R.layout.dialog_exitlogin, null);

		// An AlertDialog sets up its own content when first shown, so the custom layout is put on
		// its window after show().
		final Dialog dialog = new AlertDialog.Builder(SetingActivity.this).create();
		Button cancel=(Button) dialog_exitlogin.findViewById(R.id.dialog_cancel);
		Button ok=(Button) dialog_exitlogin.findViewById(R.id.dialog_ok);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against the user having logged out while the dialog was open.
				if(self.getLoginUser()!=null){
					Exit();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setContentView(dialog_exitlogin);
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	// 代码创建标题栏
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("设置");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetingActivity.this.finish();
			}
		});
	}
	
	/**
	 * 判登录
	 * @return
	 */
	private boolean isLogin(){
		if(BaseApplication.getSelf().getLoginUser()==null){
			startActivity(new Intent(SetingActivity.this, LoginActivity.class));
			return false;
		}
		return true;
	}
	
	/**
	 * 版本更新
	 */
	private void update(){
		// The listener and flags are set before update() starts the check. Auto-popup is off, so
		// the update dialog only appears through the listener's status-0 branch, and statuses
		// other than 0, 1 and 3 show nothing.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SetingActivity.this, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(SetingActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(SetingActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		});
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
		UmengUpdateAgent.update(SetingActivity.this);
	}
	
	/**
	 * 退出
	 */
	private void exit() {
		// Order matters: the push channel is turned off and the application logs out before
		// isLogin runs. isLogin therefore checks the state after logout and opens the login screen
		// if no user remains.
		Toast.makeText(getApplicationContext(), "退出", Toast.LENGTH_SHORT).show();
		MainActivity.isExit = true;
		exitLogin.setText("登录");
		MyPushMessageReceiver.commitChannelId(getApplicationContext(), BaseApplication.channelId, false);
		self.exitLogin();
		isLogin();
	}
}
