/*
 * Shows the selected image paths in a HorizontalListView, one cell per path and no extra cell.
 * Each cell's delete button removes that entry from datas, the caller's list, and refreshes the
 * PhoneAdapter grid when one was supplied. It then redraws this strip and reports the new count to
 * PhoneActivity.setImageNum in every case.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalin.yuxiang.activity.PhoneActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 已选择照片展示控件的数据处理
 *
 */
public class SelectPicturesAdapter extends BaseAdapter {
    private ArrayList<String> datas;
    private LayoutInflater mInflater;
    private Context context;
    private PhoneAdapter mPhoneAdapter;
    private HorizontalListView lv;
    private Point mPoint;
    private int imageHeight;

    public SelectPicturesAdapter(Context context, ArrayList<String> datas, HorizontalListView lv) {
        imageHeight = YXUtils.dip2px(context, 70);
        mPoint = new Point(imageHeight, imageHeight);
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.context = context;
        this.lv = lv;
    }

    public SelectPicturesAdapter(Context context, ArrayList<String> datas,
                                 HorizontalListView lv, PhoneAdapter mPhoneAdapter) {
        this(context, datas, lv);
        // Supplying the PhoneAdapter makes deletes here refresh the picking grid as well.
        this.mPhoneAdapter = mPhoneAdapter;
    }

    @Override
    public int getCount() {
        // There is no trailing cell here, unlike the release grid, so an empty list shows nothing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        String path = datas.get(position);
        final ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_selectpic, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageView = convertView
                    .findViewById(R.id.item_select_img);
            viewHolder.del = convertView.findViewById(R.id.item_select_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebuilt on each bind so the click uses this binding's position; both branches remove by
        // index through remove(int), and the redraw that follows rebinds later cells with their
        // new positions.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPhoneAdapter) {

                    datas.remove(position);
                    mPhoneAdapter.notifyDataSetChanged();
                } else {
                    datas.remove(position);
                }
                SelectPicturesAdapter.this.notifyDataSetChanged();
                // Reported whether or not a PhoneAdapter was supplied.
                PhoneActivity.setImageNum(datas.size());
            }
        });
        // Each file is decoded at 400 by 400 and centre-cropped.
        Picasso.with(context).load(new File(path)).resize(400,400).centerCrop().into(viewHolder.mImageView);
        return convertView;
    }

    class ViewHolder {
        ImageView mImageView;
        ImageView del;
    }
}
