/*
 * Fills the message list rows from the shared list in NewsModel.news. Each row shows an unread
 * marker, a square-cropped avatar loaded by Picasso, the sender's nickname, the message text and a
 * formatted send time. A ViewHolder stored in the row's tag avoids repeated view lookups when rows
 * are recycled.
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
import com.daltalin.yuxiang.data.New;
import com.daltalin.yuxiang.model.NewsModel;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private ArrayList<New> news;
	private Context context;

	private LayoutInflater inflater = null;

	public MessageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;

		// Holds the same list object as NewsModel.news, so changes made there show up here once
		// the list view is refreshed.
		news = NewsModel.news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the New entry itself, unlike getItemId, which returns the position.
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		New new1 = news.get(position);
		ViewHodler hodler;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// from the list.
			convertView = inflater.inflate(R.layout.item_message, null);
			hodler = new ViewHodler();
			hodler.newMessage = (ImageView) convertView
					.findViewById(R.id.item_message_new);
			hodler.icon = (ImageView) convertView
					.findViewById(R.id.item_message_icon);
			hodler.name = (TextView) convertView
					.findViewById(R.id.item_message_name);
			hodler.about = (TextView) convertView
					.findViewById(R.id.item_message_about);
			hodler.time = (TextView) convertView
					.findViewById(R.id.item_message_time);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// Only message type "1" shows the new-message marker; every other value, including null,
		// hides it, so a recycled row does not keep a marker from an earlier row.
		if ("1".equals(new1.getMesstype())) {
			hodler.newMessage.setVisibility(View.VISIBLE);
		} else {
			hodler.newMessage.setVisibility(View.GONE);
		}
		
		Picasso.with(context).load(new1.getUser_headUrl()).transform(new CropSquareTransformation(context)).into(hodler.icon);
		
		hodler.name.setText(new1.getUser_nickname());
		hodler.about.setText(new1.getMessage_content());
		// getSendDate must hold a number of milliseconds as text; Long.parseLong throws
		// NumberFormatException on null or non-numeric input.
		hodler.time.setText(StringUtils.getLongTime(Long.parseLong(new1
				.getSendDate())));

		return convertView;
	}

	private class ViewHodler {
		ImageView newMessage, icon;
		TextView name, about, time;
	}
}
