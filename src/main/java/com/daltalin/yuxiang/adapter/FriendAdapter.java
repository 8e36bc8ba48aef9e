/*
 * Shows a list of User friends, one row each with avatar, nickname and user_illustrate text,
 * recycling row views through a ViewHolder stored in the view tag.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {

	private ArrayList<User> friends;
	private Context context;

	/**
	 * The caller's list is kept by reference; getCount throws if it is null.
	 */
	public FriendAdapter(Context context, ArrayList<User> friends) {
		this.context = context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convterView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only the first bind of a view inflates item_friend and looks up its children. Later
		// binds read the holder back from the tag.
		if (convterView == null) {
			convterView = View.inflate(context, R.layout.item_friend, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convterView.findViewById(R.id.item_friend_name);
			viewHolder.about = (TextView) convterView.findViewById(R.id.item_friend_about);
			viewHolder.icon = (ImageView) convterView.findViewById(R.id.item_friend_icon);
			convterView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convterView.getTag();
		}
		User u = friends.get(position);
		// The avatar URL is passed unchanged and cropped square. Rebinding the same ImageView
		// replaces any earlier Picasso request for it.
		Picasso.with(context).load(u.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.icon);
		viewHolder.name.setText(u.getUser_nickname());
		viewHolder.about.setText(u.getUser_illustrate());
		return convterView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name, about;
	}

}
