/*
 * Binds a list of Collection records into item_message rows showing the poster's avatar, nickname,
 * comment text and a formatted comment time. Each row's views are looked up once and kept in a tag
 * holder for reuse.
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
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WantListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater = null;
	private ArrayList<Collection> collections;

	public WantListAdapter(Context context, ArrayList<Collection> collections) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.collections = collections;
	}

	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final Collection n = collections.get(position);

		ViewHodler hodler = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_message, null);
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
		// The new-message marker is hidden on every bind, fresh or recycled, so it never shows in
		// this list.
		hodler.newMessage.setVisibility(View.GONE);
		// The avatar is loaded from the user's head URL and passed through
		// CropSquareTransformation before display.
		Picasso.with(context).load(n.getUser_headUrl())
				.transform(new CropSquareTransformation(context))
				.into(hodler.icon);

		hodler.name.setText(n.getUser_nickname());
		hodler.about.setText(n.getComment_content());

		// The date is turned into text and parsed as a long for StringUtils.getLongTime. Anything
		// that is not a decimal integer makes Long.parseLong throw NumberFormatException, and a
		// null value would become the text "null" and throw too.
		hodler.time.setText(StringUtils.getLongTime(Long.parseLong(n
				.getComment_date()+"")));

		return convertView;
	}

	/**
	 * Cached in each row's tag so getView skips findViewById on recycled rows.
	 */
	private class ViewHodler {

		ImageView newMessage;
		ImageView icon;
		TextView name;
		TextView about;
		TextView time;
	}

}
