/*
 * Lists Record entries, each with the other user's avatar and nickname, an image picked by
 * microblog type, the post title and description, and an evaluation badge driven by acceptedtype.
 * Tapping a row's item_gift_mic area opens DetailsActivity with a Microblog that carries only the
 * record's microblog id. sendEvaluate builds an update URL from a rating and an optional comment
 * and runs it through TaskUtils. On result code 0 it marks the record evaluated and redraws the
 * list.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter{

	private ArrayList<Record> records;
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * The records list is kept by reference, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	public GiftAdapter(Context context,ArrayList<Record> records) {
		inflater = LayoutInflater.from(context);
		this.records = records;
		this.context = context;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final Record record = records.get(position);
		ViewHolder viewHolder;
		if(contentView==null){
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_askfor, null);
			viewHolder.icon = (ImageView) contentView.findViewById(R.id.item_gift_icon);
			viewHolder.img = (ImageView) contentView.findViewById(R.id.item_gift_img);
			viewHolder.name = (TextView) contentView.findViewById(R.id.item_gift_name);
			viewHolder.about = (TextView) contentView.findViewById(R.id.item_gift_about);
			viewHolder.title = (TextView) contentView.findViewById(R.id.item_gift_title);
			viewHolder.evaluate = (TextView) contentView.findViewById(R.id.item_gift_evaluate);
			viewHolder.item_gift_mic =  contentView.findViewById(R.id.item_gift_mic);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// The listener is replaced on every bind so it captures the current record, and a recycled
		// row never opens the previous record's post.
		viewHolder.item_gift_mic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DetailsActivity.class);
				// Only the id is set, so DetailsActivity gets no other field of the post from
				// here.
				Microblog microblog = new Microblog();
				microblog.setMicroblog_id(record.getMicroblog_id());
				intent.putExtra("microblog", microblog);
				context.startActivity(intent);
			}
		});
		Picasso.with(context).load(record.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.icon);
		initData(viewHolder,record);
		return contentView;
	}
	/**
	 * Empty by default; a subclass can override it to act on a record.
	 */
	protected void evaluate(Record record) {}

	private void sendEvaluate(float rating, String content, final Record record) {
		// When content is empty, comment stays null, and String.format writes a null argument as
		// the text null. Otherwise the text is URL-encoded so spaces and non-ASCII characters fit
		// in the query.
		String comment = null;
		if(!StringUtils.isEmpty(content)){
			comment = StringUtils.toURLEncoded(content);
		}
		// Arguments go in this order: comment, rating, record id, microblog id, logged-in user id.
		// The int cast truncates the rating, so 4.5 becomes 4.
		String url = String.format(UrlHeader.urlUpdateRecord, comment,(int)rating,record.getRecord_id(),record.getMicroblog_id(),BaseApplication.getSelf().getLoginUser().getUser_id());
		new TaskUtils(context){
			@Override
			public void Doing(Message msg) {
				// Only code 0 is acted on; any other code leaves the record as it was. Setting
				// acceptedtype locally makes the next bind show the evaluated badge without
				// reloading records.
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
					record.setAcceptedtype("1");
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}.ThreadRun(url);
	}

	private void initData(ViewHolder viewHolder, Record record) {
		viewHolder.name.setText(record.getUser_nickname());
		// Type 1 gets one drawable and every other value, including 0, gets the other, so a
		// recycled row's image is always replaced.
		if(record.getMicroblog_type()==1){
			Picasso.with(context).load(R.drawable.xiangsong).into(viewHolder.img);
		}else{
			Picasso.with(context).load(R.drawable.xiangyao).into(viewHolder.img);
		}
		viewHolder.title.setText(record.getMictity());
		viewHolder.about.setText(record.getMicdescirbe());
		final String accepttype = record.getAcceptedtype();
		// Only the exact string "1" counts as evaluated; null or any other value shows the pending
		// badge. Both branches set text, colour and background, so a recycled row never keeps the
		// other state.
		if("1".equals(accepttype)){
			viewHolder.evaluate.setText("已评价");
			viewHolder.evaluate.setTextColor(Color.parseColor("#555555"));
			viewHolder.evaluate.setBackgroundResource(R.drawable.shape_gift_evaluate);
		}else{
			viewHolder.evaluate.setText("待评价");
			viewHolder.evaluate.setTextColor(Color.parseColor("#ff5151"));
			viewHolder.evaluate.setBackgroundResource(R.drawable.shape_gift_unevaluate);
		}
	}
	
	class ViewHolder{
		View item_gift_mic;
		ImageView icon,img;
		TextView name,about,title,evaluate;
	}
}
