/*
 * Fills the photo grid inside a feed row with at most three of a post's uploaded photos, each
 * loaded from UrlHeader.urlImage plus its picture path. When the post has more than three photos,
 * the third cell overlays the total count. A tap on a cell opens ViewPagerActivity at that photo's
 * position. registerDoubleClickListener tells single clicks from double clicks with a sleeping
 * thread and a Handler, though both callbacks here do the same thing.
 */
package com.daltalin.yuxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class HostGvItemListAdapter extends BaseAdapter {
	private ArrayList<Uploadphotos> photos;
	private Context context;
	private HorizontalListView lv;
	private Microblog microblog;
	public HostGvItemListAdapter(Context context) {
		super();
		this.context = context;
	}
	public HostGvItemListAdapter(Context context,Microblog microblog) {
		this(context);
		this.microblog=microblog;
		// Reads the post's photo list as is; getCount and getView use it directly.
		photos=microblog.getUploadphotos();
	}
	
	public HostGvItemListAdapter(HorizontalListView lv,Context context,Microblog microblog) {
		this(context,microblog);
		this.lv=lv;
	}

	@Override
	public int getCount() {
		// Caps the grid at three cells, so 5 photos give 3 cells and 2 photos give 2.
		return (photos.size()<=3?photos.size():3);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String path=UrlHeader.urlImage+photos.get(position).getPicture_url();
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_host_gv, null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.item_host_gv_iv);
			holder.imgNum=(TextView) convertView.findViewById(R.id.item_host_gv_ivnum);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Position 2 is the third and last cell; with 7 photos it shows "共7张".
		if (position==2&&photos.size()>3) {
			holder.imgNum.setVisibility(View.VISIBLE);
			holder.imgNum.setText("共"+photos.size()+"张");
		}else{
			holder.imgNum.setVisibility(View.GONE);
		}
		
		holder.imageView.setTag(path);
		
		// Registering again on each bind replaces the listener left by the previous post on a
		// recycled cell.
		registerDoubleClickListener(holder.imageView, new OnDoubleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				Log.e("OnSingleClick", "OnSingleClick");
				Intent intent=new Intent(context,ViewPagerActivity.class);
				intent.putExtra("microblog", microblog);
				intent.putExtra("position", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_enlarge, R.anim.activity_stay);
			}
			
			@Override
			public void OnDoubleClick(View v) {
				Intent intent=new Intent(context,ViewPagerActivity.class);
				intent.putExtra("microblog", microblog);
				intent.putExtra("position", position);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_enlarge, R.anim.activity_stay);
			}
		});
		Picasso.with(context).load(path)
				.transform(new SquareTransformation(500)).into(holder.imageView);
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView imgNum;
	}
	
	// A second click within DOUBLE_CLICK_TIME ms counts as a double click; otherwise the single click fires after the delay
	public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener){
		    // With a null listener the view gets no click listener at all.
		    if(listener != null){
		      view.setOnClickListener(new View.OnClickListener() {
		        private static final int DOUBLE_CLICK_TIME = 350;
		        // The listener object and its sleeper thread both read and write this flag; true
		        // means no click is pending.
		        boolean waitDouble = true;

		        @Override
		        public void onClick(final View v){
		          // The first click clears the flag and starts a thread that sleeps 350 ms. If no
		          // second click has reset the flag by then, the thread sets it back and posts the
		          // view to the handler as a single click.
		          if(waitDouble){
		            waitDouble = false;
		            new Thread(){
		              @Override
		              public void run() {
		                try {
		                  Thread.sleep(DOUBLE_CLICK_TIME);
		                }
		                catch (InterruptedException e){
		                  e.printStackTrace();
		                }
		                if(!waitDouble){
		                  waitDouble = true;
		                  Message msg = handler.obtainMessage();
		                  msg.obj = v;
		                  handler.sendMessage(msg);
		                }
		              }
		            }.start();
		          }else{
		            // A second click inside the window resets the flag and fires the double click
		            // at once, so the sleeping thread finds true and sends nothing.
		            waitDouble = true;
		            listener.OnDoubleClick(v);
		          }
		        }

		        // Created along with the listener in getView on the UI thread, so OnSingleClick
		        // runs on that thread.
		        Handler handler = new Handler(){
		          @Override
		          public void handleMessage(Message msg) {
		            listener.OnSingleClick((View)msg.obj);
		          }
		        };
		      });
		    }
		  }

}
