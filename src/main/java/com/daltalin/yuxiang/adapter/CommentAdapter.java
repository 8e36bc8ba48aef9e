/*
 * Binds MessageComment entries into item_comment_list rows showing the commenter's avatar and
 * nickname, the comment text, a formatted time, and a picture of the commented item. getView
 * inflates a row only when none is recycled and keeps its five views in a ViewHolder in the tag.
 * It then sets every field on each call, so a recycled row always shows the current comment.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.MessageComment;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.other.SquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private ArrayList<MessageComment> comments;
	private Context context;

	public CommentAdapter(ArrayList<MessageComment> comments, Context context) {
		super();
		this.comments = comments;
		this.context = context;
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
		MessageComment comment = comments.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.item_comment_list_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_comment_list_name);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.item_comment_list_content);
			viewHolder.micImg = (ImageView) convertView
					.findViewById(R.id.item_comment_list_mic_iv);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.item_comment_list_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The avatar is cropped square, while the item picture below goes through
		// SquareTransformation; both loads replace what a recycled row showed.
		Picasso.with(context).load(comment.getUser_headUrl())
				.transform(new CropSquareTransformation()).into(viewHolder.img);
		// Leading and trailing whitespace is trimmed from the nickname before it is shown.
		viewHolder.name.setText(comment.getUser_nickname().trim());
		viewHolder.content.setText(comment.getComment_content());
		// StringUtils.getLongTime turns the comment date into the displayed text.
		viewHolder.time.setText(StringUtils.getLongTime(comment
				.getComment_date()));
		// Unlike the avatar URL, the picture path is prefixed with UrlHeader.urlImage.
		Picasso.with(context)
				.load(UrlHeader.urlImage + comment.getPicture_url())
				.transform(new SquareTransformation()).into(viewHolder.micImg);
		return convertView;
	}

	/**
	 * Holds the row's five views so rebinding needs no findViewById.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView content;
		TextView time;
		ImageView micImg;
	}
}
