/*
 * Shows a microblog's uploaded photos as full-screen swipeable pages, opening at the index passed
 * in the intent. onCreate reads the serialized microblog, initializes the shared ImageLoader and
 * then calls initView, which inflates one page per photo into views. The inner adapter hands those
 * same View objects to the ViewPager and loads each page's picture by URL. The back key and a tap
 * on any page both close the activity through Finish, so the exit animation is the same either
 * way.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Uploadphotos;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.ImageDownloadTask;
import com.daltalin.yuxiang.view.MeasureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {
	private ViewPager mViewPager;
	private ArrayList<View> views=new ArrayList<View>();
	private ArrayList<Uploadphotos> photos;
	private int width=0,height=0;
	private ImageDownloadTask task;
	private Microblog microblog;
	private int position;
	DisplayImageOptions options;
	ImageLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		// The intent must carry a "microblog" extra; its photo list sets the page count and
		// supplies each page's image path.
		microblog= (Microblog) getIntent().getSerializableExtra("microblog");
		photos=microblog.getUploadphotos();
		initLoader();
		position=getIntent().getIntExtra("position", 0);
		Log.e("photos", photos.toString());
		initView();
	}
	/**
	 * Initializes the process-wide ImageLoader singleton with a default configuration, and builds
	 * display options that are kept in options.
	 */
	private void initLoader(){
		loader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(configuration);
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(1000)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
	}
	/**
	 * Measures the screen in pixels for the download task and then wires the pager; pages are
	 * inflated after the adapter is set, so views is filled before setCurrentItem asks for pages.
	 */
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		task=new ImageDownloadTask();
		task.setDisplayHeight(height);
		task.setDisplayWidth(width);
		mViewPager=(ViewPager) findViewById(R.id.viewpager_vp);
		// Keeps up to two pages on each side of the current one instantiated, so nearby photos are
		// already loading before a swipe.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new MyViewPager());
		// one page view per uploaded photo
		for(Uploadphotos up:microblog.getUploadphotos()){
			RelativeLayout view=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
			views.add(view);
		}
		// Opens at the tapped photo; for example, position 2 with three photos shows the third.
		mViewPager.setCurrentItem(position);
	}
	
	/**
	 * Returning true consumes the back key, so the default back handling does not also run and the
	 * activity closes only through Finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Finish();
			b=true;
		} else {
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * The transition override is called right after finish so that this exit uses the stay and
	 * shrink animations.
	 */
	private void Finish(){
		finish();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_narrow);
	}

	/**
	 * Page index i maps to views.get(i) for the layout and photos.get(i) for the picture, and the
	 * page's View itself is the key object returned to the pager.
	 */
	class MyViewPager extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e("instantiateItem", ""+position);
			View view=views.get(position);
			MeasureImageView mImageView= (MeasureImageView)view.findViewById(R.id.item_viewpager_img);
			TextView tv=(TextView) view.findViewById(R.id.item_viewpager_tv);
			view.setTag(mImageView);
			// The full URL is the high-resolution prefix followed by the photo's picture_url.
			String path = UrlHeader.urlImageHigh + photos.get(position).getPicture_url();
			loader.displayImage(path, mImageView);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Finish();
				}
			});
			views.add(view);
			container.addView(view);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A plain identity check works because instantiateItem returns the page View itself as
			// the key.
			return arg0==arg1;
		}
		@Override
		public int getCount() {
			return photos.size();
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
	}
}
