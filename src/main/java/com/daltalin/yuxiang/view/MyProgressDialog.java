/*
 * A cancelable loading dialog built with the progress_dialog style and a transparent window
 * background. It shows one message line that starts as a default loading text and can be changed
 * with setMessage.
 */
package com.daltalin.yuxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class MyProgressDialog extends Dialog {
	private TextView msg;
	public MyProgressDialog(Context context) {
		super(context,R.style.progress_dialog);
		setContent();
	}
	
	private void setContent(){
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_personal, null);
		super.getWindow().setContentView(mView);
		// The msg lookup comes after this call because findViewById searches the content view this
		// call sets.
		setContentView(R.layout.dialog);
		// Lets the user dismiss the dialog, for example with the back key.
		setCancelable(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		msg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		msg.setText("正在加载");
	}
	/**
	 * 设置显示信息
	 */
	public void setMessage(String s){
		msg.setText(s);
	}
}
