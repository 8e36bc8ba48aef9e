/*
 * Binds a list of Microblog posts to feed rows, keeping each row's views in a ViewHolder so
 * recycled rows skip inflation and lookups. getView fills the holder through initItemData, then
 * attaches listeners: the avatar opens DynamicActivity with a User built from the post, the
 * message area, photo grid and group label open their screens only while BaseApplication reports a
 * login user, and the collect area calls Collect. Collect sends a request on a background thread
 * and hands the result to a Handler, which updates the post, its count and the list. Distances are
 * measured against the static MainActivity.location.
 */
package com.daltalin.yuxiang.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.GroupDetailActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.HostModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.view.BlankGridView;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HostAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Only the two-argument constructor sets this list, and getCount, getItem and getView read it
	 * directly.
	 */
	private ArrayList<Microblog> microblogs;
	/**
	 * Held so that each new collect result cancels the toast still showing from the previous one.
	 */
	private Toast toast;

	class ViewHolder {
		TextView share;
		ImageView complete;// 是否完成标志
		TextView time;// 时间
		TextView title;// 标题
		TextView rp;
		TextView address;
		TextView groups;
		TextView introduce;
		ImageView icon;
		ImageView collectHeart;
		ImageView gender;// 性别
		TextView type;
		TextView name;// 发布名称
		TextView distance;
		TextView collect;// 收藏
		TextView message;
		LinearLayout ll;
		LinearLayout layoutcollect;
		HorizontalListView hlv;
		LinearLayout layoutmessage;
		LinearLayout layoutgroup;
		BlankGridView gv;
	}

	public HostAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public HostAdapter(Context context, ArrayList<Microblog> microblogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.microblogs = microblogs;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Final so the listeners created below refer to this row's post even after the row is
		// recycled.
		final Microblog microblog = microblogs.get(position);
		ViewHolder holder;
		// Inflation and findViewById run only for new rows; a recycled row takes its holder back
		// from the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.item_host, null);

			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Data and listeners are set on every call, replacing those of whatever post the recycled
		// row showed before.
		initItemData(holder, microblog);
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, DynamicActivity.class);
				User user = new User();
				user.setUser_id(microblog.getUser_id());
				user.setUser_nickname(microblog.getUser_nickname());
				user.setUser_headUrl(microblog.getUser_headUrl());
				user.setUser_address(microblog.getMic_dz());
				// The RP id is held as a string and parsed only when non-empty; a non-numeric
				// value makes Integer.parseInt throw.
				if (!StringUtils.isEmpty(microblog.getUser_RP_Id())) {
					user.setUser_RP_Id(Integer.parseInt(microblog
							.getUser_RP_Id()));
				}
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});
		holder.layoutmessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null getLoginUser() counts as not logged in. The user gets a toast instead of the
				// details screen.
				if (BaseApplication.getSelf().getLoginUser()==null) {
					Toast.makeText(context, "请先登录",
							Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context, DetailsActivity.class);
					intent.putExtra("microblog", microblog);
					intent.putExtra("showPop", true);
					context.startActivity(intent);					
				}
			}
		});
		// Copied into a final local so the anonymous listener can update this row's count text.
		final TextView collect = holder.collect;
		holder.layoutcollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collect(microblog, collect);
			}
		});
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Without a login user a grid item click does nothing and shows no message.
				if(BaseApplication.getSelf().getLoginUser()!=null){
					Intent intent = new Intent(context, DetailsActivity.class);
					intent.putExtra("microblog", microblog);
					context.startActivity(intent);					
				}
			}
		});
		holder.gv
				.setOnTouchBlankPositionListener(new BlankGridView.OnTouchBlankPositionListener() {
					// This path opens the details screen without checking for a login user.
					@Override
					public void onTouchBlank(MotionEvent event) {
						Intent intent = new Intent(context,
								DetailsActivity.class);
						intent.putExtra("microblog", microblog);
						context.startActivity(intent);
					}
				});
		holder.groups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getSelf().getLoginUser()!=null) {
					Intent intent=new Intent(context,GroupDetailActivity.class);
					// Only the first group is passed, matching the single name that initItemData
					// shows; the label is hidden when the list is null or empty.
					intent.putExtra("group", microblog.getGroupmic().get(0));
					context.startActivity(intent);
				}
			}
		});		
		return convertView;
	}

	@SuppressLint("NewApi")
	private void initItemData(ViewHolder holder, Microblog microblog) {
		// Type "1" and type "2" each set the badge and a count line; for any other type neither
		// branch runs, so the badge and message keep what the recycled view held.
		if ("1".equals(microblog.getMicroblog_type())) {
			holder.type.setBackgroundResource(R.color.xiangsong);
			holder.type.setText("赠送");
			SpannableString msp = new SpannableString(microblog.getDesirenumber() +" 人想要");
			// Only the digits are coloured: for a count of 12 the text is "12 人想要" and the span
			// covers characters 0 to 2.
			msp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.xiangsong)), 0, String.valueOf(microblog.getDesirenumber()).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.message.setText(msp);
		} else if ("2".equals(microblog.getMicroblog_type())) {
			holder.type.setBackgroundResource(R.color.xiangyao);
			holder.type.setText("想要");
			SpannableString msp = new SpannableString(microblog.getRecordnuber()+ " 人想送");
			msp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.xiangyao)), 0, String.valueOf(microblog.getRecordnuber()).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.message.setText(msp);
		}
		// A status of 2 shows the completion mark; any other status hides it.
		if (microblog.getMicZT() == 2) {
			holder.complete.setVisibility(View.VISIBLE);
		} else {
			holder.complete.setVisibility(View.GONE);
		}
		// Empty values clear the view, so a recycled row shows nothing of the previous item.
		if (!StringUtils.isEmpty(microblog.getMictity())) {
			holder.title.setText(microblog.getMictity().trim());
		} else {
			holder.title.setText("");
		}
		if (!StringUtils.isEmpty(microblog.getUser_nickname())) {
			holder.name.setText(microblog.getUser_nickname().trim());
		} else {
			holder.name.setText("");
		}
		if (!StringUtils.isEmpty(microblog.getMicprice())) {
			holder.name.setText(microblog.getMicprice().trim());
		}
		String url = microblog.getUser_headUrl();
		// An empty head URL is replaced by a fixed image address before loading.
		if (StringUtils.isEmpty(url)) {
			url = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
		}
		// Tagging the request with the context groups it with this screen's other Picasso
		// requests; noicon shows while loading and on error.
		Picasso.with(context).load(url)
				.transform(new CropSquareTransformation())
				.placeholder(R.drawable.noicon).error(R.drawable.noicon).fit()
				.tag(context).into(holder.icon);
		// 时间
		if (StringUtils.isEmpty(microblog.getMicroblog_date())) {
			holder.time.setText("错误");
		} else {
			// The date is stored as a string of a long; a non-numeric value makes Long.parseLong
			// throw.
			holder.time.setText(StringUtils.getLongTime(Long.parseLong(microblog
					.getMicroblog_date())));
		}
		if (!StringUtils.isEmpty(microblog.getUser_RP_Id())) {
			holder.rp.setText(microblog.getUser_RP_Id());
		} else {
			holder.rp.setText("");
		}
		if (!StringUtils.isEmpty(microblog.getMicdescirbe())) {
			holder.introduce.setText(microblog.getMicdescirbe().trim());
		} else {
			holder.introduce.setText("");
		}
		holder.address.setText(microblog.getMic_dz());
		// A null or empty group list hides the whole group row.
		if (microblog.getGroupmic()==null||microblog.getGroupmic().size()==0) {
			holder.layoutgroup.setVisibility(View.GONE);
		}else{
			holder.layoutgroup.setVisibility(View.VISIBLE);
			holder.groups.setText(microblog.getGroupmic().get(0).getGroup_name());
		}
		// Read from a static field; while it is null the row shows the locating text instead of a
		// distance.
		BDLocation location = MainActivity.location;
		if (location != null) {
			LatLng l1 = new LatLng(microblog.getLatitude(),
					microblog.getLongitude());
			LatLng l2 = new LatLng(location.getLatitude(),
					location.getLongitude());
			// DistanceUtil returns metres, which getDis turns into kilometres.
			double distance = DistanceUtil.getDistance(l1, l2);
			holder.distance.setText(getDis(distance));
			// Coordinates of exactly 0,0 count as no position, so the computed distance is
			// overwritten with fixed text.
			if (microblog.getLatitude() == 0.0
					&& microblog.getLongitude() == 0.0) {
				holder.distance.setText("天涯海角");
			}
		} else {
			holder.distance.setText("定位中...");
		}
		// ThuType "1" means collected and shows the red heart; any other value, including null,
		// shows the plain one.
		if ("1".equals(microblog.getThuType())) {
			CollectState(true, holder.collectHeart);
		} else {
			CollectState(false, holder.collectHeart);
		}
		// Sex 1 shows the boy icon; every other value shows the girl icon.
		if (microblog.getUser_sex() == 1) {
			holder.gender.setImageResource(R.drawable.boy);
		} else {
			holder.gender.setImageResource(R.drawable.girl);
		}
		holder.collect.setText(" "+microblog.getZan());
		// A new grid adapter is built on each bind, so the grid always shows this post's photos.
		holder.gv.setAdapter(new HostGvItemListAdapter(context, microblog));
	}

	private String getDis(double distance) {
		// "0.##" keeps at most two decimals and drops trailing zeros: 1534.6 m gives "1.53km" and
		// 2000 m gives "2km".
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(distance / 1000) + "km";
	}

	private void initView(View convertView, ViewHolder holder) {
		holder.hlv = (HorizontalListView) convertView
				.findViewById(R.id.item_host_hlv);
		holder.icon = (ImageView) convertView.findViewById(R.id.item_host_icon);
		holder.time = (TextView) convertView
				.findViewById(R.id.item_host_longtime);
		holder.type = (TextView) convertView.findViewById(R.id.item_host_type);
		holder.name = (TextView) convertView
				.findViewById(R.id.item_host_username);
		holder.distance = (TextView) convertView
				.findViewById(R.id.item_host_distance);
		holder.title = (TextView) convertView.findViewById(R.id.item_host_title);
		holder.rp = (TextView) convertView.findViewById(R.id.item_host_rp);
		holder.address = (TextView) convertView.findViewById(R.id.item_host_address);
		holder.groups = (TextView) convertView.findViewById(R.id.item_host_groups);
		holder.layoutgroup = (LinearLayout) convertView.findViewById(R.id.item_host_groupll);
		holder.introduce = (TextView) convertView.findViewById(R.id.item_host_introduce);
		holder.layoutmessage = (LinearLayout) convertView
				.findViewById(R.id.item_host_layoutmessage);
		holder.layoutcollect = (LinearLayout) convertView
				.findViewById(R.id.item_host_layoutcollect);
		holder.collect = (TextView) convertView
				.findViewById(R.id.item_host_collect);
		holder.collectHeart = (ImageView) convertView
				.findViewById(R.id.item_host_heart);
		holder.message = (TextView) convertView
				.findViewById(R.id.item_host_message);
		holder.gender = (ImageView) convertView
				.findViewById(R.id.item_host_gender);
		holder.gv = (BlankGridView) convertView.findViewById(R.id.item_host_gv);
		holder.complete = (ImageView) convertView
				.findViewById(R.id.item_host_complete);
	}

	/**
	 * Clears the static HostModel.microblogs list and does not call notifyDataSetChanged.
	 */
	public void flush() {
		HostModel.microblogs.clear();
	}

	// 收藏
	@SuppressLint("HandlerLeak")
	private void Collect(final Microblog microblog,final TextView collect) {
		// Shown before the request starts; each branch of the handler dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		final BaseModel model = new BaseModel();
		progressDialog.show();
		// The Handler is created on the calling thread, here the UI thread, so handleMessage can
		// touch views; it reads model.status, message and data filled in by getRequest.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (toast != null) {
					toast.cancel();
				}
				switch (model.status) {
				case 0:
					// The server message picks the direction: the cancel-success text lowers the
					// local count, and any other text with status 0 is treated as a new collect.
					if ("取消收藏成功".equals(msg.obj.toString().trim())) {
						toast = Toast.makeText(context,
								msg.obj.toString(), Toast.LENGTH_SHORT);
						// The count is a numeric string, so "5" becomes "4"; a non-numeric count
						// makes parseInt throw.
						microblog.setZan(Integer.parseInt(microblog.getZan())-1+"");
						collect.setText(microblog.getZan());
						toast = Toast.makeText(context, "取消收藏成功",
								Toast.LENGTH_SHORT);
						microblog.setThuType("2");
						Log.e("microblog.getThuType",microblog.getThuType());
					}else{
						toast = Toast.makeText(context, "收藏成功",
								Toast.LENGTH_SHORT);
						// On collect, the count is replaced with the value the server returned
						// rather than incremented locally.
						microblog.setZan(model.data);
						microblog.setThuType("1");
						collect.setText(microblog.getZan());
					}
					toast.show();
					progressDialog.dismiss();
					// Rebinding the rows lets initItemData switch the heart icon to match the new
					// ThuType.
					notifyDataSetChanged();
					break;
				// Status 1 shows the server's message when there is one.
				case 1:
					if (!StringUtils.isEmpty(model.message)) {
						toast = Toast.makeText(context, model.message,
								Toast.LENGTH_SHORT);
						toast.show();
					}
					progressDialog.dismiss();
				default:
					progressDialog.dismiss();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The post id is formatted into UrlHeader.urlZan, and
				// getRequest fills the model before the message is posted to the handler.
				model.client = CustomerHttpClient.getHttpClient(10000);
				model.url = String.format(UrlHeader.urlZan, microblog.getMicroblog_id());
				model.getRequest();
				Message msg = new Message();
				msg.obj = model.message;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * A true flag shows the red heart and false the plain heart.
	 */
	public void CollectState(boolean flag,ImageView view){
		if (flag) {
			view.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
		}else {
			view.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
		}
	}

}
