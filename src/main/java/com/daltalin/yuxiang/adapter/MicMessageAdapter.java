/*
 * Fills the rows of an item-exchange message list. Each row shows the sender's square-cropped
 * avatar, nickname, a fixed Chinese sentence chosen by message type, a relative time and a square
 * thumbnail of the item, both images loaded with Picasso. Tapping the avatar opens DynamicActivity
 * for that sender. The list is the one passed in and is read directly on every call.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.MicMessage;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.other.SquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MicMessageAdapter extends BaseAdapter {

	private ArrayList<MicMessage> messages;
	private Context context;

	public MicMessageAdapter(ArrayList<MicMessage> messages, Context context) {
		this.messages = messages;
		this.context = context;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {

		// Final so the avatar click listener below can capture this row's message.
		final MicMessage message = messages.get(position);
		
		ViewHolder h;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_micmessage_list, null);
			h = new ViewHolder();
			h.img = (ImageView) convertView
					.findViewById(R.id.item_micmessage_img);
			h.name = (TextView) convertView
					.findViewById(R.id.item_micmessage_name);
			h.content = (TextView) convertView
					.findViewById(R.id.item_micmessage_content);
			h.micImg = (ImageView) convertView
					.findViewById(R.id.item_micmessage_mic_iv);
			h.time = (TextView) convertView
					.findViewById(R.id.item_micmessage_time);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		Picasso.with(context).load(message.getUser_headUrl())
				.transform(new CropSquareTransformation()).into(h.img);
		
		// A non-empty nickname is trimmed; an empty or null one is passed through unchanged.
		if (!StringUtils.isEmpty(message.getUser_nickname())) {
			h.name.setText(message.getUser_nickname().trim());
		}else {
			h.name.setText(message.getUser_nickname());
		}

		// Types 1, 2 and 3 each get their own sentence; any other value, such as 0 or 4, falls to
		// the last one.
		if (message.getType() == 1) {
			h.content.setText("想要您发布的物品");
		} else if (message.getType() == 2) {
			h.content.setText("同意将物品送给你");
		} else if (message.getType() == 3) {
			h.content.setText("想送你需要的物品");
		} else {
			h.content.setText("接受了您送的物品");
		}
		// getAwayDate is passed to getLongTime directly, without the string parsing the other
		// adapters use.
		h.time.setText(StringUtils.getLongTime(message.getAwayDate()));

		// The item thumbnail URL is the image server prefix plus the message's picture path.
		Picasso.with(context).load(UrlHeader.urlImage + message.getPicture_url())
				.transform(new SquareTransformation())
				.into(h.micImg);

		// The listener is set again on every bind, so a recycled row opens the user of its current
		// message, not of an earlier one.
		h.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicActivity.class);
				// A User is built holding only the id, converted to a string, so DynamicActivity
				// gets just enough to identify the sender.
				User user = new User();
				user.setUser_id(message.getUser_id() + "");
				intent.putExtra("user", user);//将点击的用户的id传递过去
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView content;
		ImageView micImg;
		TextView time;
	}

}
