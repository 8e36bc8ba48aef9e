/*
 * Lists the Collection entries of one microblog, showing each user's nickname and avatar with a
 * check box button that starts with a give label. While the microblog's micZT is not 2, tapping
 * that button sends an insert-record request through TaskUtils naming the logged-in user, the
 * chosen user and the microblog. Result code 0 sets micZT to 2 on the shared Microblog and
 * overtype to 2 on the chosen entry, then redraws. After that every row shows an ended or received
 * label, and the buttons do nothing.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GiveToAdapter extends BaseAdapter{
	private ArrayList<Collection> collections;
	private LayoutInflater inflater;
	private Context context;
	private Microblog microblog;

	public GiveToAdapter(Context context,ArrayList<Collection> collections,Microblog microblog) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.collections = collections;
		this.microblog = microblog;
	}

	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Collection collection = collections.get(position);
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = initView(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initData(position,collection,viewHolder);
		return convertView;
	}

	private void initData(int position, final Collection collection,ViewHolder viewHolder) {
		viewHolder.name.setText(collection.getUser_nickname());
		Picasso.with(context).load(collection.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.icon);
		// Labels change only once micZT is 2: the entry with overtype 2 shows the received text
		// and every other entry shows the ended text. Before that, the label set in initView
		// stays.
		if(microblog.getMicZT()==2){
			if(collection.getOvertype()!=2){
				viewHolder.sayHello.setText("已结束");
			}else{
				viewHolder.sayHello.setText("获得赠送");
			}
		}
		// micZT is checked at tap time, not at bind time, so a row bound before the give succeeded
		// still ignores later taps.
		viewHolder.sayHello.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(microblog.getMicZT()!=2)
					give(collection);
			}
		});
	}
	
	protected void give(final Collection collection) {
		// Argument order: own user id, recipient id, microblog id, then the recipient's request message.
		String url = String.format(UrlHeader.urlInsertRecord,BaseApplication.getSelf().getLoginUser().getUser_id(),collection.getUser_id(),microblog.getMicroblog_id(),StringUtils.toURLEncoded(collection.getComment_content()),"2",2);
		
		// UI state changes only on result code 0; any other code leaves micZT unchanged and the
		// buttons active.
		new TaskUtils(context){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "赠送成功", Toast.LENGTH_SHORT).show();
					// microblog is the caller's object, so the new micZT is seen through every
					// reference to it.
					microblog.setMicZT(2);
					collection.setOvertype(2);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}.ThreadRun(url);
		
	}

	private View initView(ViewHolder viewHolder) {
		View convertView = inflater.inflate(R.layout.item_wel_group,null, false);
		viewHolder.name = (TextView) convertView.findViewById(R.id.item_wel_name);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_wel_icon);
		viewHolder.sayHello = (CheckBox) convertView.findViewById(R.id.item_wel_hello);
		// The starting label is set only at inflation; a recycled row keeps whatever label its
		// last bind left.
		viewHolder.sayHello.setText("送给TA");
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView about;
		CheckBox sayHello;
	}

}
