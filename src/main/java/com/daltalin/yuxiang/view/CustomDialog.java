/*
 * Builds a dialog from one inflated layout that holds a title, a divider view, an edit box, a
 * container for extra views and two buttons. The constructor inflates the layout once and caches
 * each child, and every later setter works on those cached references. Callers fill the title and
 * text, attach click listeners to the two buttons, and read the typed text back through
 * getEditTextString.
 */
package com.daltalin.yuxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class CustomDialog extends Dialog {
    private TextView title;
    private Button positiveButton;
    private Button negativeButton;
    private View view;
    private EditText editText;
    private LinearLayout layout;
    public CustomDialog(Context context) {
        super(context);
        setCustomDialog();
    }

    /**
     * The inflated view is set directly on the window rather than through this class's
     * setContentView overrides. The transparent window background means only the layout's own
     * drawing shows around the content.
     */
    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_personal,null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        title = (TextView) mView.findViewById(R.id.dialog_title);
        negativeButton = (Button) mView.findViewById(R.id.dialog_cancel);
        positiveButton = (Button) mView.findViewById(R.id.dialog_ok);
        view = mView.findViewById(R.id.dialog_diveler);
        layout = (LinearLayout)mView.findViewById(R.id.dialog_view);

        editText = (EditText)mView.findViewById(R.id.dialog_edittext);
        super.getWindow().setContentView(mView);
    }

    /**
     * Setting a title also shows the divider view, so a titled dialog always gets both.
     */
    public void setTitle(String text){
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }
    /**
     * Makes the edit box visible before filling it; setEditTextString does the same two steps.
     */
    public void setContentText(String text){
        editText.setVisibility(View.VISIBLE);
        editText.setText(text);
    }
    /**
     * Appends the view after any children the inner LinearLayout already holds, so repeated calls
     * stack views in call order.
     */
    public void addView(View view){
        layout.addView(view);
    }
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }
    public String getEditTextString(){
        return editText.getText().toString();
    }
    public void setEditTextString(String text){
        editText.setVisibility(View.VISIBLE);
        editText.setText(text);
    }


    public void setContentView(View view) {
        super.setContentView(view);
    }


    public void setOnPositiveListener(View.OnClickListener listener){
        positiveButton.setOnClickListener(listener);
    }
    public void setOnNegativeListener(View.OnClickListener listener){
        negativeButton.setOnClickListener(listener);
    }
    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }
    public void setNegativeTextColor(int color) {
        negativeButton.setTextColor(color);
    }

    public void setPositiveTextColor(int color) {
        positiveButton.setTextColor(color);
    }
}
