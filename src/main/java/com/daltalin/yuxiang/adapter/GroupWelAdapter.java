/*
 * Shows group members with a welcome button that works as a check box in edit mode. Edit switches
 * mode and redraws every row. getView rebinds each recycled row, restoring its checked state from
 * checks, and attaches fresh listeners for that row's user. The checks list belongs to the caller:
 * the adapter only adds or removes members and never copies it.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Group members. The row button welcomes the member in a chat; in edit mode it becomes a check
 * box that adds the member to, or removes it from, checks.
 */
public class GroupWelAdapter extends BaseAdapter {
	private ArrayList<User> users;
	private ArrayList<User> checks;
	private LayoutInflater inflater;
	private Context context;
	private boolean edit;

	public GroupWelAdapter(Context context, ArrayList<User> users, ArrayList<User> checks) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.users = users;
		this.checks = checks;
	}

	/**
	 * Redraws at once, so each visible row switches between a bare "欢迎" button and a check box
	 * drawable.
	 */
	public void Edit(boolean edit) {
		this.edit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User user = users.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wel_group, null, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_wel_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_wel_icon);
			viewHolder.sayHello = (CheckBox) convertView.findViewById(R.id.item_wel_hello);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(user.getUser_nickname().trim());
		Picasso.with(context).load(user.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.icon);
		// Listeners are set again on every bind, so a recycled row always acts on the user it now
		// shows.
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicActivity.class);
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});
		if (edit) {
			viewHolder.sayHello.setText("");
			// The checked state comes from checks.contains, which relies on User equality, so a
			// recycled row does not keep the previous user's tick.
			viewHolder.sayHello.setChecked(checks.contains(user));
		} else {
			viewHolder.sayHello.setText("欢迎");
			viewHolder.sayHello.setChecked(false);
		}
		setCheckDrawable(viewHolder.sayHello);
		viewHolder.sayHello.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before this runs, so in edit mode its new state
				// decides whether the member is added to or removed from checks.
				if (edit) {
					if (viewHolder.sayHello.isChecked()) {
						checks.add(user);
					} else {
						checks.remove(user);
					}
					setCheckDrawable(viewHolder.sayHello);
				} else {
					// Outside edit mode the automatic toggle is undone, so the button never stays
					// ticked, and a chat opens in SAY_HELLO mode.
					viewHolder.sayHello.setChecked(false);
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("targetUser", user);
					intent.putExtra("type", ChatActivity.SAY_HELLO);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void setCheckDrawable(CheckBox checkBox) {
		if (!edit) {
			// A null drawable hides the box, so outside edit mode only the text shows, like a
			// plain button.
			checkBox.setButtonDrawable((Drawable) null);
		} else if (checkBox.isChecked()) {
			checkBox.setButtonDrawable(R.drawable.member_check);
		} else {
			checkBox.setButtonDrawable(R.drawable.member_uncheck);
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		CheckBox sayHello;
	}
}
