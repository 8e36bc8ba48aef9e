/*
 * A labelled text row whose title comes from an XML attribute and can be replaced later. Its
 * content text is set and read through setText and getText. Only the AttributeSet constructor
 * inflates the layout and binds both text views.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class CustomPersonalView extends LinearLayout {
    private TextView title;
    private TextView content;
    public CustomPersonalView(Context context){
        super(context);
    }
    /**
     * The title is read from index 0 and the TypedArray is recycled before inflating. The title is
     * applied only after init has bound the text views.
     */
    public CustomPersonalView(Context context, AttributeSet att){
        super(context, att);
        TypedArray ta = context.obtainStyledAttributes(att, R.styleable.CustomPersonalView);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String titles = ta.getString(0);
        ta.recycle();
        mInflater.inflate(R.layout.view_personal_information, this);
        init();
        title.setText(titles);
    }
    private void init(){
        title = (TextView)findViewById(R.id.view_personal_tvtitle);
        content  = (TextView)findViewById(R.id.view_personal_tvcontent);
    }
    public  void setTitle(String str){
        title.setText(str);
    }
    public void setText(String str){
        content.setText(str);
    }
    /**
     * Both getters trim surrounding whitespace, so a value set as " Tom " is read back as "Tom".
     */
    public String getText(){
        return content.getText().toString().trim();
    }
    public String getTitle(){
        return title.getText().toString().trim();
    }
}
