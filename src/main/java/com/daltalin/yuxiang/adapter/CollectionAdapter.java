/*
 * Binds Record entries into item_askfor rows that show the owner's avatar and nickname, an icon
 * chosen by microblog type, the title and description, and a fixed evaluate label. Tapping the
 * microblog area opens DetailsActivity for that record. evaluate shows an EvaluateDialog whose
 * positive button dismisses it and passes the rating, text and Collection to sendEvaluate.
 * sendEvaluate fills the UrlHeader.urlUpdateRecord template and runs it through TaskUtils; a
 * result with what 0 sets the Collection's type to 1 and refreshes the list.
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
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.EvaluateDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Record> records;
	private Context context;

	public CollectionAdapter(Context context, ArrayList<Record> records) {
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
		ViewHolder viewHolder = null;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_askfor, null);
			viewHolder.icon = (ImageView) contentView
					.findViewById(R.id.item_gift_icon);
			viewHolder.img = (ImageView) contentView
					.findViewById(R.id.item_gift_img);
			viewHolder.name = (TextView) contentView
					.findViewById(R.id.item_gift_name);
			viewHolder.about = (TextView) contentView
					.findViewById(R.id.item_gift_about);
			viewHolder.title = (TextView) contentView
					.findViewById(R.id.item_gift_title);
			viewHolder.evaluate = (TextView) contentView
					.findViewById(R.id.item_gift_evaluate);
			viewHolder.item_gift_mic = contentView
					.findViewById(R.id.item_gift_mic);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// Tapping the row area opens DetailsActivity. It passes a new Microblog that carries
		// only the microblog id. Set on every bind, so a recycled row opens the current record.
		viewHolder.item_gift_mic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsActivity.class);
				Microblog microblog = new Microblog();
				microblog.setMicroblog_id(record.getMicroblog_id());
				intent.putExtra("microblog", microblog);
				context.startActivity(intent);
			}
		});
		initData(viewHolder, record);
		return contentView;
	}

	/**
	 * 添加评价
	 * 
	 * @param collection
	 */
	protected void evaluate(final Collection collection) {
		// Final so the button listeners can dismiss it and read its rating and text.
		final EvaluateDialog dialog = new EvaluateDialog(context);
		dialog.setTitle("评价");
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before sending, so the dialog closes whatever the request's result.
				dialog.dismiss();
				sendEvaluate(dialog.getRating(), dialog.getEditTextString(),
						collection);
			}
		});
		// The negative button only closes the dialog; nothing is sent.
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 发送评价
	 * 
	 * @param rating
	 * @param editTextString
	 * @param collection
	 */
	private void sendEvaluate(float rating, String editTextString,
			final Collection collection) {
		// Empty text leaves comment null; other text is URL-encoded first so it can be placed in
		// the URL.
		String comment = null;
		if (!StringUtils.isEmpty(editTextString)) {
			comment = StringUtils.toURLEncoded(editTextString);
		}
		// The argument order must match the placeholders in UrlHeader.urlUpdateRecord: comment,
		// rating cast to int (4.5 becomes 4), record id, microblog id, then the logged-in user's
		// id.
		String url = String.format(UrlHeader.urlUpdateRecord, comment,
				(int) rating, collection.getRecord_id(),
				collection.getMic_id(), BaseApplication.getSelf().getLoginUser()
						.getUser_id());
		new TaskUtils(context) {

			@Override
			public void Doing(Message msg) {
				// Only what 0 is handled. Any other result changes nothing and shows no message.
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
					// Changing the type and calling notifyDataSetChanged makes the list bind its
					// visible rows again.
					collection.setCollenctionType(1);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}.ThreadRun(url);
	}

	private void initData(ViewHolder viewHolder, final Record record) {
		Picasso.with(context).load(record.getUser_headUrl())
				.transform(new CropSquareTransformation()).into(viewHolder.icon);
		viewHolder.name.setText(record.getUser_nickname());
		// Type 1 loads the xiangsong drawable, and any other type loads xiangyao.
		if (record.getMicroblog_type() == 1) {
			Picasso.with(context).load(R.drawable.xiangsong)
					.into(viewHolder.img);
		} else {
			Picasso.with(context).load(R.drawable.xiangyao)
					.into(viewHolder.img);
		}
		viewHolder.title.setText(record.getMictity());
		viewHolder.about.setText(record.getMicdescirbe());
		// The evaluate label's text, color and background are the same for every record.
		viewHolder.evaluate.setText("查看评价");
		viewHolder.evaluate.setTextColor(Color.parseColor("#555555"));
		viewHolder.evaluate.setBackgroundResource(R.drawable.shape_gift_evaluate);
	}

	class ViewHolder {
		ImageView icon;
		ImageView img;
		TextView name;
		TextView about;
		TextView title;
		TextView evaluate;
		View item_gift_mic;
	}
}
