/*
 * Shows a conversation as a list of New messages using two row layouts: one for messages whose
 * addresser id equals the logged-in user's id, and one for all others. getItemViewType and
 * getViewTypeCount make the ListView hand back only a recycled row of the same layout, so the
 * ViewHolder found in a tag always matches the layout's views. Each row shows an avatar and the
 * message text, plus a time header that depends on the message above it. The logged-in user is
 * read once in the constructor and compared with every message.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.New;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<New> news;
	/**
	 * Passed to DynamicActivity when the avatar on another party's row is tapped.
	 */
	private User targetUser;
	private static long time;
	/**
	 * Read once at construction; getItemViewType compares its id with each message's addresser id.
	 */
	private User user;

	public ChatAdapter(Context context, ArrayList<New> news,User targetUser) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.news = news;
		this.targetUser = targetUser;
		user = BaseApplication.getSelf().getLoginUser();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Type 0 is a message sent by the logged-in user and type 1 any other; both values must stay
	 * below the 2 returned by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return user.getUser_id().equals(news.get(position).getAddresser_id())? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final New n = news.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (type == 0) {//自己
				convertView = inflater.inflate(R.layout.item_chat_type_two, null);
				viewHolder.time = (TextView) convertView.findViewById(R.id.item_chat2_time);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_chat2_icon);
				viewHolder.content = (TextView) convertView.findViewById(R.id.item_chat2_content);
			}else {
				convertView = inflater.inflate(R.layout.item_chat_type_one, null);
				viewHolder.time = (TextView) convertView.findViewById(R.id.item_chat_time);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_chat_icon);
				viewHolder.content = (TextView) convertView.findViewById(R.id.item_chat_content);
				// Attached only when the row is inflated. It uses the adapter's targetUser rather
				// than the row's message, so a recycled row needs no rebinding.
				viewHolder.icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DynamicActivity.class);
						intent.putExtra("user", targetUser);
						context.startActivity(intent);
					}
				});
			}
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first message always shows its time. For each later message, getChatDateisClose
		// compares its send date with the previous message's: true shows the header, false hides
		// it with GONE so it takes no space. Both branches set visibility because a recycled row
		// may hold either state.
		if (position == 0) {//第一次
			viewHolder.time.setText(StringUtils.getChatDate(n.getSendDate()));
			viewHolder.time.setVisibility(View.VISIBLE);
		}else {
			if (StringUtils.getChatDateisClose(n.getSendDate(), news.get(position-1).getSendDate())) {
				viewHolder.time.setText(StringUtils.getChatDate(n.getSendDate()));
				viewHolder.time.setVisibility(View.VISIBLE);
			}else {
				viewHolder.time.setVisibility(View.GONE);
			}
		}
		// The avatar comes from each message's own head URL, cropped square.
		Picasso.with(context)
        .load(n.getUser_headUrl())
        .transform(new CropSquareTransformation()).into(viewHolder.icon);
		viewHolder.content.setText(n.getMessage_content());
		return convertView;
	}
	
	class ViewHolder {
		TextView time;
		ImageView icon;
		TextView content;
	}
}
