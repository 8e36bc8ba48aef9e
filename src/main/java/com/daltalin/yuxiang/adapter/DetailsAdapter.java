/*
 * Binds a post's comments to rows, reusing each recycled row's view holder so the child views are
 * looked up only once per row. Each bind loads the author's avatar with Picasso, cropped by
 * CropSquareTransformation, and fills the name, the text and a time formatted from the comment's
 * date. The adapter reads the list it was given without copying it, so changes appear after
 * notifyDataSetChanged.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Comment;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Comments of a post: avatar, name, text and time. Display only; it may be given the
 * application context.
 */
public class DetailsAdapter extends BaseAdapter {
	private ArrayList<Comment> comments;
	private Context context;

	public DetailsAdapter(Context context, ArrayList<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_comment_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			viewHolder.about = (TextView) convertView.findViewById(R.id.item_comment_about);
			viewHolder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		// Picasso loads into the recycled ImageView, which stops the row showing an image from the
		// comment it held before.
		Picasso.with(context).load(comment.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.icon);
		viewHolder.name.setText(comment.getUser_nickname());
		viewHolder.about.setText(comment.getComment_content());
		// comment_date must be a numeric string of milliseconds, as Long.parseLong throws on
		// anything else.
		viewHolder.time.setText(StringUtils.getLongTime(Long.parseLong(comment.getComment_date())));
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name, about, time;
	}
}
