/*
 * Lists CheckAddress entries, each with a name, an optional address line and a check mark. The
 * check mark follows the public static check_position, which every instance shares and which
 * getView reads on each bind. A new value therefore shows only on rows that are bound again.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.CheckAddress;
import com.daltalin.yuxiang.utils.StringUtils;

import java.util.ArrayList;

public class CheckAddressAdapter extends BaseAdapter {
	/**
	 * Index of the row that shows the check mark; -1 shows none, and the default 0 marks the first
	 * row.
	 */
	public static int check_position = 0;
	private ArrayList<CheckAddress> addresses;
	private Context context;

	public CheckAddressAdapter(ArrayList<CheckAddress> addresses, Context context) {
		super();
		this.addresses = addresses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckAddress add = addresses.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_check_address, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_check_address_name);
			viewHolder.add = (TextView) convertView.findViewById(R.id.item_check_address);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_check_img);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first row's name gets its own color and every other row a dark gray. Both are set so
		// a recycled row loses its old color.
		if (position == 0)
			viewHolder.name.setTextColor(Color.parseColor("#ba7f7f"));
		else 
			viewHolder.name.setTextColor(Color.parseColor("#333333"));
		// An empty address hides the address line with GONE; the text is still set below either
		// way.
		if (StringUtils.isEmpty(add.getAddress())) {
			viewHolder.add.setVisibility(View.GONE);
		}else {
			viewHolder.add.setVisibility(View.VISIBLE);
		}
		viewHolder.add.setText(add.getAddress());
		viewHolder.name.setText(add.getName());
		// INVISIBLE rather than GONE keeps the mark's space, so a row has the same layout whether
		// checked or not.
		if (check_position != -1 && check_position == position) {
			viewHolder.img.setVisibility(View.VISIBLE);
		}else {
			viewHolder.img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView add;
		ImageView img;
	}

}
