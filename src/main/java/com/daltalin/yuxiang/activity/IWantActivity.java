/*
 * Lets the signed-in user send a request or offer message about the microblog passed in as the
 * "microblog" extra. The title, the endpoint and the "already done" text depend on microblog_type:
 * "2" selects urlInsertRecord and any other value selects urlIWant. A privacy checkbox sets
 * privacytype and shows or hides the area, address and phone rows, each of which opens its own
 * screen to edit that detail. init rewrites those rows from the stored user on every resume. The
 * send button runs isOk, which checks login, ownership and empty text before posting, and closes
 * the screen on success.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

public class IWantActivity extends Activity implements OnClickListener {
	private EditText message;
	private CheckBox check;//是否开启隐私
	private Microblog microblog;
	private View information;
	private View area_view;
	private View address_view;
	private View phone_view;
	private TextView area;
	private TextView address;
	private TextView phone;
	private User user;
	/**
	 * 1 隐私开启 2 不隐私
	 */
	private int privacytype = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_iwant);
		microblog = (Microblog)this.getIntent().getSerializableExtra("microblog");
		requestWindow();
		initView();
		// onResume follows onCreate, so init runs twice on first start; both runs are needed only
		// because initView must set user first.
		init();
	}
	@Override
	protected void onResume() {
		// Refreshes the rows on return from the edit screens. It reads the user object captured in
		// initView, so it shows new values only if that same object was changed.
		init();
		super.onResume();
	}
	private void init(){
		area.setText(user.getCity());
		address.setText(user.getUser_address());
		phone.setText(user.getPhone());
	}
	private void initView(){
		user = BaseApplication.getSelf().getLoginUser();
		message = (EditText) findViewById(R.id.iwant_message);
		check = (CheckBox) findViewById(R.id.iwant_check);
		information = findViewById(R.id.iwant_information);
		area_view = findViewById(R.id.iwant_area_view);
		address_view = findViewById(R.id.iwant_address_view);
		phone_view = findViewById(R.id.iwant_phone_view);
		area = (TextView)findViewById(R.id.iwant_area);
		address = (TextView)findViewById(R.id.iwant_address);
		phone = (TextView)findViewById(R.id.iwant_phone);
		area_view.setOnClickListener(this);
		address_view.setOnClickListener(this);
		phone_view.setOnClickListener(this);
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				// Checked gives 1 and shows the detail rows; unchecked gives 2 and hides them.
				if(flag){
					privacytype = 1;
					information.setVisibility(View.VISIBLE);
				}else{
					privacytype = 2;
					information.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iwant_area_view://修改县名
			this.startActivity(new Intent(IWantActivity.this, 
					SelectCityActivity.class));
			break;
		case R.id.iwant_address_view://修改地址
			this.startActivity(new Intent(IWantActivity.this, 
					SetAddressActivity.class));
			break;
		case R.id.iwant_phone_view://修改电话
			this.startActivity(new Intent(IWantActivity.this, 
					SetPhoneActivity.class));
			break;
		}
	}
	private void requestWindow(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar3);
		TextView title = (TextView) findViewById(R.id.titlebar3_title);
		// Only "1" gets the "want" title; any other type, including null, gets the "give" title.
		if("1".equals(microblog.getMicroblog_type())){
			title.setText("我想要");	
		}else{
			title.setText("我想送");
		}
		Button back = (Button) findViewById(R.id.titlebar3_back);
		Button more = (Button) findViewById(R.id.titlebar3_more);
		more.setText("发送");
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isOk();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void sendComent() {
		String text = message.getText().toString().trim();
		// Text is URL-encoded because it is formatted straight into the request URL.
		String content = StringUtils.toURLEncoded(text);
		String path = String.format(UrlHeader.urlComment, content,
				BaseApplication.getSelf().getLoginUser().getUser_id(), microblog.getMicroblog_id(),
				microblog.getUser_id(),"2");
		new TaskUtils(IWantActivity.this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(IWantActivity.this, "留言已发送",
							Toast.LENGTH_SHORT).show();
					isOk();
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path);
	}
	private void isOk(){
		String text = message.getText().toString().trim();
		String content = StringUtils.toURLEncoded(text);
		// Checks run in this order: login, then whether the post is the user's own, then empty
		// text. A request is sent only when all three pass, each failure showing its own toast.
		if (BaseApplication.getSelf().getLoginUser()==null) {
			Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT).show();
		}else if ((BaseApplication.getSelf().getLoginUser().getUser_id()).equals(microblog.getUser_id())) {
			Toast.makeText(getApplicationContext(), "这是你自己发布的信息", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(text)) {
			Toast.makeText(getApplicationContext(), "说点什么吧", Toast.LENGTH_SHORT).show();
		} else {
			String path =String.format(UrlHeader.urlIWant,
					BaseApplication.getSelf().getLoginUser().getUser_id(),
					microblog.getUser_id(), microblog.getMicroblog_id(), 
					content,"2",privacytype);
			// Type "2" takes the same arguments but a different endpoint.
			if("2".equals(microblog.getMicroblog_type())){
				path =String.format(UrlHeader.urlInsertRecord,
					BaseApplication.getSelf().getLoginUser().getUser_id(),
					microblog.getUser_id(), microblog.getMicroblog_id(), 
					content,"2",privacytype);	
			}
			new TaskUtils(IWantActivity.this
			) {
				@Override
				public void Doing(Message msg) {
					switch (msg.what) {
					case 0:
						Toast.makeText(IWantActivity.this.getApplicationContext(), "留言已发送",
								Toast.LENGTH_SHORT).show();
						finish();
						break;
					// Result code 1 means the request or offer was already recorded; the screen
					// stays open so the user sees the message.
					case 1:
						String t = "已索要过";
						if("2".equals(microblog.getMicroblog_type())){
							t = "已送过";
						}
						Toast.makeText(IWantActivity.this.getApplicationContext(), t,
								Toast.LENGTH_SHORT).show();
						
						break;
					default:
						break;
					}
				}
			}.ThreadRun(path);
		}
	}
	private void iWant() {
		// Increments only the local desire count, then opens ChatActivity with type 1 and a User
		// built from the microblog author's id, avatar and nickname.
		microblog.setDesirenumber(microblog.getDesirenumber() + 1);
		Intent intent = new Intent(this, ChatActivity.class);
		User u = new User();
		u.setUser_id(microblog.getUser_id());
		u.setUser_headUrl(microblog.getUser_headUrl());	
		u.setUser_nickname(microblog.getUser_nickname());
		intent.putExtra("targetUser", u);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
}
