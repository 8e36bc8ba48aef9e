/*
 * A user-id entry row with a left label and an edit box, inflated into this LinearLayout.
 * setLeftText and setHint configure the row, and getUserId reads what was typed.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class CustomUserIdView extends LinearLayout {
	private TextView tv;
	private EditText tvUserID;
	public CustomUserIdView(Context context) {
		this(context, null);
	}
	/**
	 * The layout is inflated here; the Context-only constructor delegates to this one.
	 */
	public CustomUserIdView(Context context,AttributeSet att) {
		super(context,att);
		LayoutInflater mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflate.inflate(R.layout.view_userid, this);
		initView();
	}

	private void initView(){
		// Both lookups need the layout inflated just before, otherwise they return null.
		tv = (TextView)findViewById(R.id.tv_id);
		tvUserID = (EditText)findViewById(R.id.tv_user);
		
	}
	public void setLeftText(String str){
		tv.setText(str);
	}
	public void setHint(String str){
		tvUserID.setHint(str);
	}
	/**
	 * Returns the typed text untrimmed, unlike the getters in CustomPersonalView.
	 */
	public String getUserId(){
		return tvUserID.getText().toString();
	}
}
