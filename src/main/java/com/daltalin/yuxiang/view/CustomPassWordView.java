/*
 * A password field with an eye button that briefly reveals the typed text. A click switches the
 * field from password input to plain text, disables the button, and hands a callback to YXUtils.
 * When that callback receives message code 2, it restores password input and re-enables the
 * button. getPassWord reads the current text and setHint sets the placeholder.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.utils.YXUtils;

public class CustomPassWordView extends LinearLayout {
	private EditText tvPassword;
	private ImageButton btn;

	public CustomPassWordView(Context context) {
		super(context);
	}

	public CustomPassWordView(Context context, AttributeSet att) {
		super(context, att);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_password, this);
		initView();
	}

	private void initView() {
		tvPassword = (EditText) findViewById(R.id.tv_user_password);
		btn = (ImageButton) findViewById(R.id.btn_img_eyes);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordIsLook();
			}
		});
	}

	// Shows the password as plain text for a moment, then hides it again
	private void showPasswordIsLook() {
		// The reveal starts only when the input type is exactly text plus the password variation.
		// Any other type, including the plain type set just below, makes a click do nothing.
		if (tvPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			tvPassword.setInputType(   InputType.TYPE_CLASS_TEXT );
			// The button stays disabled until the callback restores the password type, so a second
			// click cannot start an overlapping reveal.
			btn.setClickable(false);
			new YXUtils(){

				@Override
				public void IsDoing(Message msg) {
					switch (msg.what) {
					// Only code 2, the same number passed to TimeShow below, restores the masked
					// state.
					case 2:
						tvPassword.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
						btn.setClickable(true);
						break;
					}
				}
			}.TimeShow(2);
		} 
	}

	public String getPassWord() {
		return String.valueOf(tvPassword.getText());
	}
	public void setHint(String str){
		tvPassword.setHint(str);
	}
}
