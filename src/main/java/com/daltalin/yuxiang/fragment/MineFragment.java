/*
 * Shows the signed-in user's profile card and counters, and sends taps on its rows to the matching
 * screens. On each onResume with a user signed in, getDate fetches the profile through TaskUtils
 * and parses the user object from the JSON reply into the user field. init then fills the views
 * from that field. initView must run first, from onCreateView, because init writes into the views
 * it looks up.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.MyReleaseActivity;
import com.daltalin.yuxiang.activity.PersonalActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.RecipientsActivity;
import com.daltalin.yuxiang.activity.SentoutActivity;
import com.daltalin.yuxiang.activity.SetingActivity;
import com.daltalin.yuxiang.activity.ShareValueActivity;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.squareup.picasso.Picasso;

public class MineFragment extends Fragment implements View.OnClickListener {
	private ImageView icon, sex;
	private View mine, fabu, cangyu, setting, sendOut, record, mine_sharevalue;
	private TextView rp, soudao, songchu, name, address, zengsongNum, suoyaoNum;
	/**
	 * Public, replaced on every successful fetch, and null until the first one.
	 */
	public User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_mine, container, false);
		initView(view);
		return view;
	}

	/**
	 * The request URL is urlPersonal filled with the signed-in user's id; the caller checks first
	 * that a user is signed in.
	 */
	public void getDate() {
		String path = String.format(UrlHeader.urlPersonal, BaseApplication.getSelf().getLoginUser().getUser_id());
		TaskUtils task = new TaskUtils(getActivity()) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				// Only status 0 parses the reply: the body's "user" field is read as a JSON string
				// and parsed again into a User. Other statuses leave the previous user and views
				// untouched.
				case 0:
					user = JSONObject.parseObject(
							JSONObject.parseObject(msg.obj.toString())
									.getString("user"), User.class);
					init();
					break;
				}
			}
		};
		task.ThreadRun(path, false);
	}

	@Override
	public void onResume() {
		Log.e("onResume", "fragment");
		// Refetches on every resume, not only the first, so the card shows the latest server data
		// each time the screen returns.
		if(BaseApplication.getSelf().getLoginUser() != null){
			getDate();
		}
		super.onResume();
	}

	private void init() {
		// If no user is signed in, the login screen is opened, but filling from a previously
		// loaded user still goes ahead below.
		if(BaseApplication.getSelf().getLoginUser() == null){
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}
		if (user !=null){
			// The avatar is cropped square and fitted to the view, and it shows the noicon
			// drawable while loading and on error; the request is tagged with the activity.
			Picasso.with(getActivity())
			.load(user.getUser_headUrl())
			.transform(
					new CropSquareTransformation(getActivity()))
					.placeholder(R.drawable.noicon)
					.error(R.drawable.noicon).fit()
					.tag(getActivity()).into(icon);
			address.setText(user.getCity());
			name.setText(user.getUser_nickname());
			// Counts are turned into strings with + "" because TextView.setText(int) would treat a
			// bare number as a string resource id.
			rp.setText(user.getUser_RP_Id() + "");
			soudao.setText(user.getRecordnumber() + "");
			songchu.setText(user.getObtCount() + "");
			zengsongNum.setText(user.getRecount() + "");
			suoyaoNum.setText(user.getCollcount() + "");
			// Sex code 1 shows the boy icon; any other value, 0 included, shows the girl icon.
			if(user.getUser_sex() == 1){
				sex.setImageResource(R.drawable.boy);
			}
			else{
				sex.setImageResource(R.drawable.girl);
			}
		}
	}

	/**
	 * Looks up every view once per onCreateView and routes the seven tappable rows to onClick.
	 */
	private void initView(View view) {
		icon = (ImageView) view.findViewById(R.id.mine_icon);
		name = (TextView) view.findViewById(R.id.mine_name);
		address = (TextView) view.findViewById(R.id.mine_address);
		sex = (ImageView) view.findViewById(R.id.mine_sex);
		rp = (TextView) view.findViewById(R.id.mine_rp_tv);
		soudao = (TextView) view.findViewById(R.id.mine_soudao_tv);
		songchu = (TextView) view.findViewById(R.id.mine_songchu_tv);
		setting = view.findViewById(R.id.mine_setting);
		mine = view.findViewById(R.id.mine_mine);
		fabu = view.findViewById(R.id.mine_fabu);
		cangyu = view.findViewById(R.id.mine_canyu);
		sendOut = view.findViewById(R.id.mine_sendout);// 寄出宝贝
		record = view.findViewById(R.id.mine_record);// 收到宝贝
		mine_sharevalue = view.findViewById(R.id.mine_sharevalue);
		zengsongNum = (TextView) view.findViewById(R.id.mine_fabu_num);
		suoyaoNum = (TextView) view.findViewById(R.id.mine_cy_num);
		mine_sharevalue.setOnClickListener(this);
		sendOut.setOnClickListener(this);
		record.setOnClickListener(this);
		setting.setOnClickListener(this);
		mine.setOnClickListener(this);
		fabu.setOnClickListener(this);
		cangyu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.mine_mine:// 我的资料
			startActivity(new Intent(getActivity(), PersonalActivity.class));
			break;
		case R.id.mine_sharevalue:
			startActivity(new Intent(getActivity(), ShareValueActivity.class));
			break;
		case R.id.mine_sendout:
			startActivity(new Intent(getActivity(), SentoutActivity.class));
			break;
		case R.id.mine_record:
			startActivity(new Intent(getActivity(), RecipientsActivity.class));
			break;
		case R.id.mine_fabu:// 我的发布
			// My releases and my participations share MyReleaseActivity and are told apart by the
			// extra "type": 1 here, 2 for the participation row.
			i = new Intent(getActivity(), MyReleaseActivity.class);
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.mine_canyu:// 我的参与
			i = new Intent(getActivity(), MyReleaseActivity.class);
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.mine_setting:
			startActivity(new Intent(getActivity(), SetingActivity.class));
			break;
		}
	}
}
