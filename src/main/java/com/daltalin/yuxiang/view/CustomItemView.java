/*
 * A settings row that inflates its own layout into itself and offers setters for its title, an
 * optional content text and the image's visibility. Only the constructor that takes an
 * AttributeSet inflates the layout and binds the three children. The setters therefore need an
 * instance built through that constructor, for example from XML.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

public class CustomItemView extends LinearLayout {
    private ImageView img;
    private TextView tvtitle;
    private TextView content;

    public CustomItemView(Context context) {
        super(context);
    }

    /**
     * Reads the title from index 0 of the styleable and recycles the TypedArray. It then inflates
     * and binds the children before applying the title, because tvtitle stays null until initView
     * runs.
     */
    public CustomItemView(Context context, AttributeSet att){
        super(context, att);
        TypedArray ta = context.obtainStyledAttributes(att,R.styleable.CustomItemView);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String title = ta.getString(0);
        ta.recycle();
        mInflater.inflate(R.layout.item_setting, this);
        initView();
        setTextTitle(title);
    }
    private void initView(){
        img = (ImageView)findViewById(R.id.item_setting_img);
        tvtitle = (TextView)findViewById(R.id.item_setting_tvtitle);
        content = (TextView)findViewById(R.id.item_setting_tvcontent);
    }

    public void setTextTitle(String str){
        tvtitle.setText(str);
    }
    /**
     * The content view becomes visible on the first call, and nothing in this class hides it
     * again.
     */
    public void setTextContent(String str){
        content.setVisibility(View.VISIBLE);
        content.setText(str);
    }
    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public  void setImgVisibility(int flag){
        img.setVisibility(flag);
    }

}
