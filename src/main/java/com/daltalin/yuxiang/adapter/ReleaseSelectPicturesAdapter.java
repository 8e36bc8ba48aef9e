/*
 * Shows the chosen image paths in a grid, followed by one trailing cell that shows only the
 * release_jia background, with no image or delete button. A photo cell's delete button removes its
 * entry from datas, the caller's list. When a PhoneAdapter was supplied, it also refreshes that
 * grid and passes the new count to PhoneActivity.setImageNum. noti then lets a ReleaseActivity
 * host update through setGVTV before this grid is redrawn.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltalin.yuxiang.activity.PhoneActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ReleaseActivity;
import com.daltalin.yuxiang.utils.YXUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布的时候选择完的照片展示控件的数据处理
 *
 */
public class ReleaseSelectPicturesAdapter extends BaseAdapter {
    private ArrayList<String> datas;
    private LayoutInflater mInflater;
    private Context context;
    private PhoneAdapter mPhoneAdapter;
    private GridView lv;
    private Point mPoint;
    private int imageHeight ;

    public ReleaseSelectPicturesAdapter(Context context, ArrayList<String> datas, GridView lv) {
        imageHeight = YXUtils.px2dip(context, 130);
        mPoint = new Point(imageHeight, imageHeight);
        mInflater = LayoutInflater.from(context);
        Log.e("context, 130", "" + imageHeight);
        this.datas = datas;
        this.context = context;
        this.lv = lv;
    }

    public ReleaseSelectPicturesAdapter(Context context, ArrayList<String> datas, GridView lv, PhoneAdapter mPhoneAdapter) {
        this(context, datas, lv);
        // Without this adapter, deletes skip the picking-grid refresh and the count update.
        this.mPhoneAdapter = mPhoneAdapter;
    }

    @Override
    public int getCount() {
        // The extra cell is the trailing add cell, so an empty list still shows it.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // the last position is the "add" item and has no data
        return (position < datas.size() ? datas.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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
        // The listener is reset on every bind; a click removes by the position this binding
        // received, and noti's redraw rebinds every cell with fresh positions.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is an int, so ArrayList.remove(int) drops the entry at that index
                // rather than a matching string.
                datas.remove(position);
                if (null != mPhoneAdapter) {
                    mPhoneAdapter.notifyDataSetChanged();
                    PhoneActivity.setImageNum(datas.size());
                }
                noti();
            }
        });

        // The last position is the add cell, e.g. position 2 when two paths are held.
        if (position == datas.size()) {
            viewHolder.mImageView.setVisibility(View.GONE);
            ((View) viewHolder.mImageView.getParent())
                    .setBackgroundResource(R.drawable.release_jia);
            viewHolder.del.setVisibility(View.GONE);

        } else {
            viewHolder.mImageView.setVisibility(View.VISIBLE);
            viewHolder.del.setVisibility(View.VISIBLE);
            // Picasso decodes the file at 300 by 300 and centre-crops it into the view.
            Picasso.with(context).load(new File(datas.get(position))).resize(300,300).centerCrop().into(viewHolder.mImageView);
        }
        return convertView;
    }

    public void noti() {
        // Only a ReleaseActivity host is told; any other context just gets the redraw.
        if (context instanceof ReleaseActivity) {
            ((ReleaseActivity) context).setGVTV();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView mImageView;
        ImageView del;
    }
}
