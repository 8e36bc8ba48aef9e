/*
 * Fills a horizontal strip with the photos of one microblog, each loaded by Picasso from
 * UrlHeader.urlImage plus the photo's picture_url and shaped by SquareTransformation(200). Tapping
 * a photo once or twice opens ViewPagerActivity with the whole microblog and the tapped position,
 * then plays an enlarge transition. registerDoubleClickListener tells single from double taps with
 * a 350 ms timer thread and hands single taps back to the UI thread through a Handler. The context
 * must be an Activity, because it is cast to one for the transition.
 */
package com.daltalin.yuxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ViewPagerActivity;
import com.daltalin.yuxiang.activity.listener.OnDoubleClickListener;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Uploadphotos;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.SquareTransformation;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailsImgAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Uploadphotos> photos;
	private Microblog microblog;
	
	public DetailsImgAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * The photo list is read straight from the microblog, so getCount throws if getUploadphotos
	 * returns null. The context-only constructor leaves photos and microblog null, so getCount and
	 * getView need this constructor or the next one to have run.
	 */
	public DetailsImgAdapter(Context context,Microblog microblog) {
		this(context);
		this.microblog = microblog;
		photos = microblog.getUploadphotos();
	}

	/**
	 * The list view argument is not kept; this only forwards to the two-argument constructor.
	 */
	public DetailsImgAdapter(HorizontalListView lv ,Context context,
			Microblog microblog) {
		this(context, microblog);
	}
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Uploadphotos entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The stored picture_url is appended to UrlHeader.urlImage. The result is both the address
		// Picasso loads and the ImageView's tag.
		String url = UrlHeader.urlImage+photos.get(position).getPicture_url();
		
		ViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_host_gv, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_host_gv_iv);
			viewHolder.imgNum = (TextView) convertView.findViewById(R.id.item_host_gv_ivnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageView.setTag(url);
		// A new listener replaces the old one on every bind, so a recycled view always opens the
		// position it now shows. Both tap kinds open the same pager at this photo.
		registerDoubleClickListener(viewHolder.imageView, new OnDoubleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				Intent intent = new Intent(context,ViewPagerActivity.class);
				intent.putExtra("microblog", microblog);
				intent.putExtra("position", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_enlarge, R.anim.activity_stay);
			}
			@Override
			public void OnDoubleClick(View v) {
				Intent intent = new Intent(context,ViewPagerActivity.class);
				intent.putExtra("microblog", microblog);
				intent.putExtra("position", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_enlarge, R.anim.activity_stay);
			}
		});
		// Picasso ties the request to the ImageView, so binding a recycled view replaces the
		// earlier image request.
		Picasso.with(context).load(url).transform(new SquareTransformation(200)).into(viewHolder.imageView);
		return convertView;
	}
	
	/**
	 * A first tap is held for DOUBLE_CLICK_TIME ms. For taps at 0 ms and 200 ms, the first sets
	 * waitDouble to false and starts the timer. The second sees false, sets it back to true and
	 * fires OnDoubleClick. When the timer wakes at 350 ms, waitDouble is true, so no single tap is
	 * sent. A null listener installs nothing.
	 */
	public static void registerDoubleClickListener(View view,final OnDoubleClickListener listener){
		if(listener!=null){
			// A second click within DOUBLE_CLICK_TIME counts as a double click,
			// otherwise the single click is delivered on the main thread.
			view.setOnClickListener(new View.OnClickListener() {
				private static final int DOUBLE_CLICK_TIME=350;
				// True while idle, false while a first tap waits for its timer. The UI thread and
				// the timer threads both read and write it.
				boolean waitDouble=true;
				// Built without a Looper argument, it binds to the thread that creates the
				// listener, the UI thread when called from getView. OnSingleClick therefore runs
				// there.
				Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						listener.OnSingleClick((View) msg.obj);
					}
				};

				@Override
				public void onClick(final View v) {
					if (waitDouble) {
						waitDouble = false;
						// Each first tap starts its own thread that sleeps out the window.
						new Thread(){
							@Override
							public void run() {
								try {
									Thread.sleep(DOUBLE_CLICK_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(!waitDouble){
									waitDouble=true;
									Message msg=handler.obtainMessage();
									// The tapped view travels in msg.obj so handleMessage can pass
									// it to OnSingleClick.
									msg.obj=v;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}else{
						waitDouble=true;
						listener.OnDoubleClick(v);
					}
				}
			});
		}
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView imgNum;
	}

}
