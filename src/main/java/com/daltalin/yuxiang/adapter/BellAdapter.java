/*
 * Binds a list of Microblog entries to rows of the item_bell layout, one row per element, with the
 * position used as the row id. getView inflates a row only when no recycled view is passed in,
 * keeps its three child views in a ViewHolder stored in the view's tag, and then resets the image,
 * description, background and label on every call so a recycled row never keeps its old content.
 * The label is chosen from two facts: the microblog type, and whether the entry's user id matches
 * the logged-in user from BaseApplication.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.SquareTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BellAdapter extends BaseAdapter {
	private ArrayList<Microblog> microblogs;
	private Context context;

	public BellAdapter(ArrayList<Microblog> microblogs, Context context) {
		super();
		this.microblogs = microblogs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return microblogs.size();
	}

	@Override
	public Object getItem(int position) {
		return microblogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Microblog microblog = microblogs.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with a null parent only when nothing is recycled; later calls take the
			// ViewHolder from the tag and skip the findViewById lookups.
			convertView = View.inflate(context, R.layout.item_bell, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.item_bell_img);
			viewHolder.about = (TextView) convertView
					.findViewById(R.id.item_bell_about);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.item_bell_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image URL is UrlHeader.urlImage with the entry's getMicprice value appended, drawn
		// through SquareTransformation.
		Picasso.with(context)
        .load(UrlHeader.urlImage + microblog.getMicprice())
        .transform(new SquareTransformation()).into(viewHolder.img);
		viewHolder.about.setText(microblog.getMicdescirbe());
		
		// Both branches set a background because a recycled row may still carry the other state: a
		// false flag gives the efeded color resource, a true flag white.
		if (!microblog.isFlag())
			convertView.setBackgroundResource(R.color.efeded);
		else 
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		
		// "1".equals sends a null type to the else branch instead of throwing. This gives four
		// outcomes, each with its own text and color: type 1 with the user's own id, type 1 with
		// another id, any other type with the own id, and any other type with another id.
		if ("1".equals(microblog.getMicroblog_type())) {
			if (microblog.getUser_id().equals
					(BaseApplication.getSelf().getLoginUser().getUser_id())) {
				viewHolder.type.setTextColor(Color.parseColor("#9b7676"));
				viewHolder.type.setText("您的物品收到新的索要");
			} else {
				viewHolder.type.setTextColor(context.getResources().getColor(R.color.textColorOne));
				viewHolder.type.setText("您入手一个闲置");
			}
		} else {
			if (microblog.getUser_id().equals
					(BaseApplication.getSelf().getLoginUser().getUser_id())) {
				viewHolder.type.setTextColor(Color.parseColor("#7f81a1"));
				viewHolder.type.setText("您的物品收到新的赠送");
			} else {
				viewHolder.type.setTextColor(context.getResources().getColor(R.color.textColorOne));
				viewHolder.type.setText("您脱手一个闲置");
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so rebinding a recycled row needs no findViewById.
	 */
	class ViewHolder {
		ImageView img;
		TextView about;
		TextView type;
	}
}
