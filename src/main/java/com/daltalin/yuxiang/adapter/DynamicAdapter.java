/*
 * Renders a feed of Microblog posts, one row each with avatar, nickname, address, description, a
 * relative time and a type icon. A horizontal strip of the post's photos is backed by a
 * HostListItemListAdapter. getView recycles rows through a ViewHolder kept in the view tag, then
 * calls initItemData to bind the current post. The list passed in is held by reference, so callers
 * change it and call notifyDataSetChanged to refresh.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.ImageUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Microblog> microblogs;
	private ArrayList<Drawable> ds;
	private Context context;

	/**
	 * The context-only constructor leaves microblogs null, so getCount and getView need the
	 * two-argument constructor.
	 */
	public DynamicAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		initData();
	}

	public DynamicAdapter(Context context, List<Microblog> microblogs) {
		this(context);
		this.microblogs = microblogs;
	}

	private void initData() {
		this.ds = ImageUtils.getDrawables(this.context);	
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
		ViewHolder viewHolder;
		// Rows that were already inflated skip the lookups and reuse the holder from their tag.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamic, null);

			viewHolder.hlv = (HorizontalListView) convertView.findViewById(R.id.item_dynamic_hlv);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_dynamic_icon);
			viewHolder.time = (TextView) convertView.findViewById(R.id.item_dynamic_longtime);
			viewHolder.type = (ImageView) convertView.findViewById(R.id.item_dynamic_type);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_dynamic_username);
			viewHolder.rp = (TextView) convertView.findViewById(R.id.item_dynamic_rp);
			viewHolder.address = (TextView) convertView.findViewById(R.id.item_dynamic_address);
			viewHolder.groups = (TextView) convertView.findViewById(R.id.item_dynamic_groups);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.item_dynamic_introduce);
			convertView.setTag(viewHolder);
		}
		initItemData(viewHolder, microblog);
		return convertView;
	}
	private void initItemData(ViewHolder viewHolder, Microblog microblog) {
		// Types "1" and "2" have an icon. Any other type shows none, not the recycled row's.
		if ("1".equals(microblog.getMicroblog_type())) {
			viewHolder.type.setImageResource(R.drawable.song);
		} else if ("2".equals(microblog.getMicroblog_type())) {
			viewHolder.type.setImageResource(R.drawable.qiu);
		} else {
			viewHolder.type.setImageDrawable(null);
		}
		viewHolder.name.setText(microblog.getUser_nickname());
		// The avatar URL goes to Picasso as stored, without the urlImage prefix that photo URLs
		// get in DetailsImgAdapter. The tag records which URL the view is meant to show.
		String url = microblog.getUser_headUrl();
		viewHolder.icon.setTag(url);
		Picasso.with(context).load(url).transform(new CropSquareTransformation()).into(viewHolder.icon);
		// microblog_date must be a decimal number string. Long.parseLong throws
		// NumberFormatException on null, empty or non-numeric text, and getView then fails.
		// StringUtils.getLongTime turns the number into display text.
		viewHolder.time.setText(StringUtils.getLongTime(Long.parseLong(microblog.getMicroblog_date())));
		viewHolder.introduce.setText(microblog.getMicdescirbe());
		viewHolder.address.setText(microblog.getUser_address());
		// getUploadphotos must not return null. A post with no photos hides the strip, so a
		// recycled row never shows the previous post's photos. Otherwise a new
		// HostListItemListAdapter is built on every bind.
		if(microblog.getUploadphotos().size()==0){
			viewHolder.hlv.setVisibility(View.GONE);
		}else{
			viewHolder.hlv.setVisibility(View.VISIBLE);
			viewHolder.hlv.setAdapter(new HostListItemListAdapter(context, microblog));
		}
	}

	/**
	 * Child views are found once at inflation and reused on every bind of that row.
	 */
	class ViewHolder {
		ImageView icon, type;
		TextView time, name, address, rp, groups, introduce;
		ArrayList<ImageView> imgviews;
		HorizontalListView hlv;
	}
}
