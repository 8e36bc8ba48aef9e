package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltalin.yuxiang.activity.R;

import java.util.List;

/**
 * Cities of one province: the last level, so no row shows the arrow.
 */
public class SelectCityadapter2 extends SelectCityadapter {

	public SelectCityadapter2(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		convertView.findViewById(R.id.item_select_city_arrow).setVisibility(View.GONE);
		return convertView;
	}
}
