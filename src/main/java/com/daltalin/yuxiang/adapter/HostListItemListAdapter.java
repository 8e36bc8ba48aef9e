/*
 * Shows one microblog's uploaded photos as a horizontal strip of image cells, each loaded from the
 * image server with Picasso into a recycled row view. getView builds or reuses a ViewHolder, sizes
 * the image cell and sets up two click paths. The padding view after the last cell of a one- or
 * two-photo strip opens DetailsActivity. The image goes through registerDoubleClickListener: a
 * single tap opens DetailsActivity and a double tap opens ViewPagerActivity, each given the whole
 * microblog as the "microblog" extra.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ViewPagerActivity;
import com.daltalin.yuxiang.activity.listener.OnDoubleClickListener;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Uploadphotos;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HostListItemListAdapter extends BaseAdapter {

	/**
	 * Read by getCount and getView, so it must be filled through a constructor that takes a
	 * Microblog.
	 */
	private ArrayList<Uploadphotos> photos;
	private Context context;
	private HorizontalListView lv;
	private Microblog microblog;

	/**
	 * Sets only the context; photos and microblog stay null until one of the other constructors
	 * fills them.
	 */
	public HostListItemListAdapter(Context context) {
		this.context = context;
	}

	public HostListItemListAdapter(Context context, Microblog microblog) {
		this(context);
		this.microblog = microblog;
		this.photos = microblog.getUploadphotos();
	}

	public HostListItemListAdapter(HorizontalListView lv, Context context,
			Microblog microblog) {
		this(context, microblog);
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the photo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Full image URL: the shared server prefix followed by the photo's relative path.
		String path = UrlHeader.urlImage
				+ photos.get(position).getPicture_url();
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_host_listview_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.item_host_item_img);
			viewHolder.padding = convertView.findViewById(R.id.item_host_item_p);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams layoutParams = viewHolder.imageView
				.getLayoutParams();
		// A lone photo gets a 16:9 cell derived from the layout height, e.g. a height of 90 gives
		// 90 * 16 / 9 = 160, and with integer division a height of 100 gives 177.
		if (photos.size() == 1) {
			layoutParams.width = layoutParams.height * 16 / 9;
		}

		// Only the last cell of a one- or two-photo strip shows the padding: with two photos,
		// position 1 is last and 1 < 2; with three, the last position is 2.
		if (photos.size() == position + 1) {
			if (position < 2) {
				viewHolder.padding.setVisibility(View.VISIBLE);
				viewHolder.padding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,DetailsActivity.class);
						intent.putExtra("microblog", microblog);
						context.startActivity(intent);
					}
				});
			}

		}

		viewHolder.imageView.setTag(path);

		registerDoubleClickListener(viewHolder.imageView, new OnDoubleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				Log.e("OnSingleClick", "OnSingleClick");
				Intent intent = new Intent(context,DetailsActivity.class);
				intent.putExtra("microblog", microblog);
				context.startActivity(intent);//跳转到详情界面
			}
			
			@Override
			public void OnDoubleClick(View v) {
				Intent intent = new Intent(context,ViewPagerActivity.class);
				intent.putExtra("microblog", microblog);
				context.startActivity(intent);//跳转到看大图界面
			}
		});
		
		// The image is resized to the cell's layout size and center-cropped so it fills the cell.
		Picasso.with(context).load(path)
				.resize(layoutParams.width, layoutParams.height).centerCrop()
				.into(viewHolder.imageView);

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		View padding;
	}
	
	/**
	 * 注册双击单击监听事件
	 */
	public static void registerDoubleClickListener (View view, final OnDoubleClickListener listener) {
		// With a null listener the view's click handling is left as it was.
		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {

				private static final int DOUBLE_CLICK_TIME = 350; //双击间隔时间（单位：ms）

				// True while no first tap is pending; a first tap clears it, and a second tap
				// inside the window sets it back.
				boolean waitDouble = true;
				// Built with the calling thread's Looper, so OnSingleClick runs on that thread,
				// which is the UI thread when called from getView, not on the sleeping worker.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						listener.OnSingleClick((View) msg.obj);
					}
				};

				@Override
				public void onClick(final View v) {
					if (waitDouble) {
						waitDouble = false;
						//开启一个线程，开始等指定的双击间隔时间。
						new Thread() {
							@Override
							public void run() {
								try {
									// The worker waits out the double-tap window before deciding.
									Thread.sleep(DOUBLE_CLICK_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								//规定时间到了
								if (!waitDouble) {
									//如果不是双击，进行单击事件
									waitDouble = true;
									// No second tap arrived, so the tapped view is sent in msg.obj
									// to the handler, which fires the single click.
									Message message = handler.obtainMessage();
									message.obj = v;
									handler.sendMessage(message);
								}
							}
						}.start(); //启动线程
					} else {
						// Second tap inside the window: setting the flag back makes the waiting
						// worker skip the single click, and the double click fires at once.
						waitDouble = true; //双击
						listener.OnDoubleClick(v);
					}
				}
			});
		}
	}
}
