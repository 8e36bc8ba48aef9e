/*
 * Binds groups to list rows, reusing recycled rows through a view holder stored in each row's tag.
 * Each bind loads the group image with Picasso through FilletTransformation and sets the name, the
 * post count labelled "发布", the member count labelled "成员" and the description. The adapter reads
 * the list it was given directly, so the owner changes it and calls notifyDataSetChanged.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.other.FilletTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per group: logo, name, posts, members and description. Row clicks are handled by the
 * list's owner.
 */
public class GroupAdapter extends BaseAdapter {
	private ArrayList<Group> groups;
	private Context context;

	public GroupAdapter(Context context, ArrayList<Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when the list has none to recycle; otherwise its tag already
		// holds the holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_group_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_group_name);
			viewHolder.goods = (TextView) convertView.findViewById(R.id.item_group_goods);
			viewHolder.rq = (TextView) convertView.findViewById(R.id.item_group_rq);
			viewHolder.about = (TextView) convertView.findViewById(R.id.item_group_about);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Group group = groups.get(position);
		Picasso.with(context).load(group.getGroup_image()).transform(new FilletTransformation()).into(viewHolder.img);
		viewHolder.name.setText(group.getGroup_name());
		// The labels are joined to the raw field values, e.g. a group_xianzhi of "12" shows as "发布
		// 12".
		viewHolder.goods.setText("发布   " + group.getGroup_xianzhi());
		viewHolder.rq.setText("成员   " + group.getGroup_sum());
		viewHolder.about.setText(group.getGroup_describe());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name, goods, rq, about;
	}
}
