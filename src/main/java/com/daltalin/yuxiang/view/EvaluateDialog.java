/*
 * A rating dialog. The constructor inflates a layout with a title, a divider view, a rating bar,
 * an edit box and two buttons, and installs it directly on the window. Callers set the title and
 * text and attach listeners to both buttons. On confirm they read the star value through getRating
 * and the typed comment through getEditTextString.
 */
package com.daltalin.yuxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class EvaluateDialog extends Dialog {
    private TextView title;
    private Button positiveButton;
    private Button negativeButton;
    private View view;
    private EditText editText;
    private RatingBar ratingBar;
    public EvaluateDialog(Context context) {
        super(context);
        setCustomDialog();
    }

    /**
     * The view is installed with getWindow().setContentView, not this class's overrides. The
     * transparent background leaves only the layout's own drawing visible.
     */
    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.view_evaluate,null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        title = (TextView) mView.findViewById(R.id.evaluate_title);
        negativeButton = (Button) mView.findViewById(R.id.evaluate_cancel);
        positiveButton = (Button) mView.findViewById(R.id.evaluate_ok);
        view = mView.findViewById(R.id.evaluate_diveler);
        ratingBar = (RatingBar)mView.findViewById(R.id.evaluate);
        editText = (EditText)mView.findViewById(R.id.evaluate_edittext);
        super.getWindow().setContentView(mView);
    }

    /**
     * Shows both the title and the divider view together.
     */
    public void setTitle(String text){
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }
    /**
     * Unlike in CustomDialog, neither text setter changes the edit box's visibility, so it stays
     * as the layout declares it.
     */
    public void setContentText(String text){
        editText.setText(text);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Returns the RatingBar's current value as a float, read at call time.
     */
    public float getRating(){
        return ratingBar.getRating();
    }
    
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }
    public String getEditTextString(){
        return editText.getText().toString();
    }
    public void setEditTextString(String text){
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

}
