/*
 * Fills a list of microblog posts. getView builds or reuses a ViewHolder for each row, then
 * initItemData binds one post: a type icon, credit text, nickname, a square-cropped avatar, a
 * formatted post time, description, address, the first group's name and a horizontal photo strip
 * run by HostListItemListAdapter. The posts come from a constructor, and the drawables returned by
 * ImageUtils.getDrawables are loaded once when the adapter is built.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

public class MyCenterAdapter extends BaseAdapter {
	
	private ArrayList<Drawable> ds;//所有的图片
	private List<Microblog> microblogs;
	private Context context;
	private LayoutInflater inflater;
	private RadioGroup group;

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		ImageView type;
		TextView rp;// 信用
		TextView address;
		TextView groups;// 所属群组
		TextView introduce;
		HorizontalListView hlv;
		LinearLayout ll;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyCenterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		initData();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param microblogs
	 */
	public MyCenterAdapter(Context context, List<Microblog> microblogs) {
		this(context);
		this.microblogs = microblogs;
	}
	
	/**
	 * Like the two-argument constructor, and also keeps the given RadioGroup.
	 */
	public MyCenterAdapter(Context context, List<Microblog> microblogs, RadioGroup group) {
		this(context);
		this.microblogs = microblogs;
		this.group = group;
	}
	
	private void initData() {
		ds = ImageUtils.getDrawables(context);
		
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
		ViewHolder holder = null;
		
		final Microblog microblog = microblogs.get(position);
		
		// A recycled row already carries its ViewHolder in its tag, so the findViewById calls run
		// only when a row is first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamic, null);
			holder.hlv = (HorizontalListView) convertView
					.findViewById(R.id.item_dynamic_hlv);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_dynamic_icon);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_dynamic_longtime);
			holder.type = (ImageView) convertView
					.findViewById(R.id.item_dynamic_type);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_dynamic_username);
			holder.rp = (TextView) convertView.findViewById(R.id.item_dynamic_rp);
			holder.address = (TextView) convertView
					.findViewById(R.id.item_dynamic_address);
			holder.groups = (TextView) convertView
					.findViewById(R.id.item_dynamic_groups);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.item_dynamic_introduce);
			convertView.setTag(holder);
		}
		initItemData(holder,microblog);
		return convertView;
	}

	private void initItemData(ViewHolder holder,final Microblog microblog) {
		// Type "1" and type "2" each get their own drawable.
		if ("1".equals(microblog.getMicroblog_type())) {
			holder.type.setImageResource(R.drawable.song);
		} else if ("2".equals(microblog.getMicroblog_type())) {
			holder.type.setImageResource(R.drawable.qiu);
		}
		// An empty credit value writes an empty string, so a recycled row does not keep the
		// previous post's text.
		if (!StringUtils.isEmpty(microblog.getUser_RP_Id())) {
			holder.rp.setText(microblog.getUser_RP_Id());
		} else {
			holder.rp.setText("");
		}
		// trim() runs without a null check, so getUser_nickname must not return null here.
		holder.name.setText(microblog.getUser_nickname().trim());
		String url = microblog.getUser_headUrl();
		// With no avatar URL, a fixed remote image is loaded in its place.
		if(StringUtils.isEmpty(url)) {
			url = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
		}
		// noicon is shown while loading and on failure; fit() scales to the view's measured size,
		// and the context tag lets Picasso pause or cancel this context's requests together.
		Picasso.with(context).load(url).transform(new CropSquareTransformation()).placeholder(
				R.drawable.noicon).error(R.drawable.noicon).fit().tag(context).into(holder.icon);
		// An empty date shows fixed error text; otherwise the string must parse as a long of
		// milliseconds for getLongTime.
		if (StringUtils.isEmpty(microblog.getMicroblog_date())) {
			holder.time.setText("错误");
		} else {
			holder.time.setText(StringUtils.getLongTime(Long
					.parseLong(microblog.getMicroblog_date())));
		}
		holder.introduce.setText(microblog.getMicdescirbe());
		holder.address.setText(microblog.getMic_dz());
		// A null or empty group list hides the groups line, and otherwise it is made visible
		// again, which matters for recycled rows.
		if (microblog.getGroupmic() == null || microblog.getGroupmic().size() == 0) {
			holder.groups.setVisibility(View.GONE);
		} else {
			holder.groups.setVisibility(View.VISIBLE);
			// Only the first group's name is shown.
			holder.groups.setText(microblog.getGroupmic().get(0)
					.getGroup_name());
		}

		// The photo strip is hidden when there are no photos and shown again when there are, so a
		// recycled row matches its current post.
		if (microblog.getUploadphotos() == null
				|| microblog.getUploadphotos().size() == 0) {//没有图片
			holder.hlv.setVisibility(View.GONE);
		} else {
			holder.hlv.setVisibility(View.VISIBLE);
		}
		// 图片加载
		holder.hlv.setAdapter(new HostListItemListAdapter(context,
				microblog));
	}

}
