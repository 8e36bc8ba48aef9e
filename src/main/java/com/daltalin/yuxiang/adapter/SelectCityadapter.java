/*
 * Lists place names as rows of text, with a trailing arrow on each row unless its name contains
 * one of the four names isCity checks for. Rows are bound from datas by position, and each row
 * reuses the holder kept in its tag.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

import java.util.List;

/**
 * 选择城市的适配器
 *
 */
public class SelectCityadapter extends BaseAdapter {
    private List<String> datas;
    private LayoutInflater mInflater;

    public SelectCityadapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String city = datas.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_select_city, null);
            viewHolder = new ViewHolder();
            viewHolder.arrow = convertView
                    .findViewById(R.id.item_select_city_arrow);
            viewHolder.tv = convertView.findViewById(R.id.item_select_city_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv.setText(city);
        // Both branches set visibility so a recycled row never keeps the arrow state of its last
        // name.
        if (!isCity(city)) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns true when any of the four names appears anywhere in the string, so a longer name
     * that contains one also counts; lastIndexOf returns -1 only when the text is absent.
     */
    public boolean isCity(String city) {
        if (city.lastIndexOf("北京") == -1 && city.lastIndexOf("天津") == -1
                && city.lastIndexOf("上海") == -1 && city.lastIndexOf("重庆") == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Kept in each row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView arrow;
        TextView tv;
    }
}
