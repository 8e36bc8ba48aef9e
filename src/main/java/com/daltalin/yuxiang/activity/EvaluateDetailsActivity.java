/*
 * Shows the two evaluations exchanged over one microblog and lets the current user send their own.
 * onCreate reads the record, comment, type and look extras, builds the title bar and binds the
 * views. getData then fetches the evaluation list by microblog id, and its callback fills comments
 * and calls initData, which places each Comment in the first-evaluation or reply panel by
 * reviewType. Tapping the send button stores the chosen star count in mR and passes the typed text
 * to sendEvaluate, which builds an update request whose ids depend on reviewType and finishes the
 * screen on success.
 */
package com.daltalin.yuxiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.Comment;
import com.daltalin.yuxiang.data.MessageComment;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.RatingView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EvaluateDetailsActivity extends BaseActivity {
	/**
	 * from shows the comment with reviewType 0, to shows any other reviewType, and mine is the
	 * input panel for the current user's own evaluation.
	 */
	private View from, to, mine;
	private TextView time_from, time_to, name_from, name_to, about_to,
			about_from;
	private EditText ed;
	private ImageView icon_from, icon_to;
	private RatingView rating_from, rating_to, rating_mine;
	/**
	 * Filled only by getData's success callback; initData reads it.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Taken from the "type" extra; 0 builds the update request from record, any other value builds
	 * it from mComment.
	 */
	private int reviewType;

	private Record record;
	private MessageComment mComment;

	/**
	 * When true the screen is read-only: the send button and the input panel are hidden.
	 */
	private boolean look;

	private Button more;

	/**
	 * Star count read from rating_mine when send is tapped and passed as the second format
	 * argument of the update URL.
	 */
	private int mR = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// requestWindowFeature must come before setContentView, while the setFeatureInt call in
		// requestWindow must come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_evaluate_detials);
		initNormal();
		record = (Record) getIntent().getSerializableExtra("record");
		mComment = (MessageComment) getIntent().getSerializableExtra("comment");
		reviewType = getIntent().getIntExtra("type", 0);
		// Extras are read before requestWindow because it checks look to hide the send button.
		look = getIntent().getBooleanExtra("look", false);
		requestWindow();
		initView();
		// getData runs last since its callback fills views bound by initView and hides the button
		// created in requestWindow.
		getData();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// Both panels start hidden, so a panel shows only when a comment of its type arrives.
		from.setVisibility(View.GONE);
		to.setVisibility(View.GONE);
		if (look)
			mine.setVisibility(View.GONE);
		// An empty list counts as an error only in look mode; otherwise the input panel is still
		// there for a first evaluation.
		if (comments.size() == 0 && look)
			normal.Error();
		else
			normal.OK();
		// A later comment of the same reviewType overwrites the fields set by an earlier one, so
		// each panel shows the last matching comment.
		for (int i = 0; i < comments.size(); i++) {
			Comment c = comments.get(i);
			// If the current user wrote this comment, their input panel and send button are hidden
			// so they cannot evaluate again; the panel filling below is the same in both branches.
			if (c.getPluser_id().equals(
					BaseApplication.getSelf().getLoginUser().getUser_id())) {
				mine.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				if (c.getReviewType() == 0) {
					from.setVisibility(View.VISIBLE);
					Picasso.with(EvaluateDetailsActivity.this)
							.load(c.getUser_headUrl())
							.transform(new CropSquareTransformation())
							.into(icon_from);
					about_from.setText(c.getComment_content());
					rating_from.setSelectPosition(c.getStarslevel());
					name_from.setText(c.getUser_nickname().trim() + "的评价");
					// comment_date must be a numeric string that fits in a long, or Long.parseLong
					// throws NumberFormatException.
					time_from.setText(StringUtils.getLongTime(Long
							.parseLong(c.getComment_date())));
				} else {
					Picasso.with(EvaluateDetailsActivity.this)
							.load(c.getUser_headUrl())
							.transform(new CropSquareTransformation())
							.into(icon_to);
					to.setVisibility(View.VISIBLE);
					about_to.setText(c.getComment_content());
					rating_to.setSelectPosition(c.getStarslevel());
					name_to.setText(c.getUser_nickname().trim() + "的回评");
					time_to.setText(StringUtils.getLongTime(Long.parseLong(c
							.getComment_date())));
				}
			} else {
				if (c.getReviewType() == 0) {
					Picasso.with(EvaluateDetailsActivity.this)
							.load(c.getUser_headUrl())
							.transform(new CropSquareTransformation())
							.into(icon_from);
					from.setVisibility(View.VISIBLE);
					about_from.setText(c.getComment_content());
					rating_from.setSelectPosition(c.getStarslevel());
					name_from.setText(c.getUser_nickname().trim() + "的评价");
					time_from.setText(StringUtils.getLongTime(Long.parseLong(c
							.getComment_date())));
				} else {
					Picasso.with(EvaluateDetailsActivity.this)
							.load(c.getUser_headUrl())
							.transform(new CropSquareTransformation())
							.into(icon_to);
					to.setVisibility(View.VISIBLE);
					about_to.setText(c.getComment_content());
					rating_to.setSelectPosition(c.getStarslevel());
					name_to.setText(c.getUser_nickname().trim() + "的回评");
					time_to.setText(StringUtils.getLongTime(Long.parseLong(c
							.getComment_date())));
				}
			}
		}
	}

	/*
	 * 发送评价
	 */
	private void sendEvaluate(String content) {
		// Blank text only shows a toast and sends nothing.
		if (StringUtils.isEmpty(content))
			Toast.makeText(EvaluateDetailsActivity.this, "评价不能为空",
					Toast.LENGTH_SHORT).show();
		else {
			String url = "";
			String urla = null;
			if (!StringUtils.isEmpty(content))
				urla = StringUtils.toURLEncoded(content);
			// The URL arguments are text, stars, three ids, then reviewType; for type 0 the ids
			// are record's away user, record's microblog and the current user, otherwise the
			// current user, mComment's microblog and mComment's author.
			if (reviewType == 0)
				url = String.format(UrlHeader.urlUpdateRecord, urla, mR,
						record.getAway_userid(), record.getMicroblog_id(),
						BaseApplication.getSelf().getLoginUser().getUser_id(),
						reviewType);
			else
				url = String.format(UrlHeader.urlUpdateRecord, urla, mR,
						BaseApplication.getSelf().getLoginUser().getUser_id(),
						mComment.getMicroblog_id(), mComment.getPluser_id(),
						reviewType);
			new TaskUtils(this) {

				@Override
				public void Doing(Message msg) {
					// Only msg.what 0 is handled; any other result leaves the screen open with no
					// message.
					switch (msg.what) {
					case 0:
						Toast.makeText(context, "已评价", Toast.LENGTH_SHORT)
								.show();
						// For a first evaluation the caller receives record back under result code
						// 2.
						if (reviewType == 0) {
							Intent in = new Intent();
							in.putExtra("record", record);
							setResult(2, in);
						}
						finish();
						break;

					}
				}
			}.ThreadRun(url);
		}
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);
		((TextView) findViewById(R.id.titlebar2_title)).setText("评价");
		View back = findViewById(R.id.back2);
		more = (Button) findViewById(R.id.titlebar2_more);
		more.setText("发送");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rating and text are read at tap time, so the request uses whatever the user last
				// set.
				mR = rating_mine.getRating();
				String content = ed.getText().toString();
				sendEvaluate(content);
			}
		});
		if (look)
			more.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 获取数据
	 */
	private void getData() {
		String url = "";
		// record takes priority over mComment as the source of the microblog id.
		if (record != null)
			url = String.format(UrlHeader.urlQueryEv, record.getMicroblog_id());
		else if (mComment != null)
			url = String.format(UrlHeader.urlQueryEv,
					mComment.getMicroblog_id());
		// Shows the loading state; initData later switches it to OK or Error, and a failed request
		// switches it to Fail.
		normal.Loading();
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					String comment = obj.getString("commentinfo");
					// commentinfo holds a JSON array string that is parsed into Comment objects
					// and appended to the list.
					comments.addAll(JSONArray.parseArray(comment, Comment.class));
					initData();
					break;
				default:
					normal.Fail();
					break;
				}
			}
		}.ThreadRun(url);
	}

	private void initView() {
		from = findViewById(R.id.evaluate_detials_from);
		to = findViewById(R.id.evaluate_detials_to);
		mine = findViewById(R.id.evaluate_detials_mine);
		icon_from = (ImageView) findViewById(R.id.evaluate_detials_iconf);
		icon_to = (ImageView) findViewById(R.id.evaluate_detials_icont);
		name_from = (TextView) findViewById(R.id.evaluate_detials_namef);
		name_to = (TextView) findViewById(R.id.evaluate_detials_namet);
		about_from = (TextView) findViewById(R.id.evaluate_detials_aboutf);
		about_to = (TextView) findViewById(R.id.evaluate_detials_aboutt);
		time_from = (TextView) findViewById(R.id.evaluate_detials_timef);
		time_to = (TextView) findViewById(R.id.evaluate_detials_timet);
		ed = (EditText) findViewById(R.id.evaluate_detials_ed_mine);
		rating_from = (RatingView) findViewById(R.id.evaluate_detials_rating_from);
		rating_from.setFlag(true);
		rating_to = (RatingView) findViewById(R.id.evaluate_detials_rating_to);
		rating_to.setFlag(true);
		rating_mine = (RatingView) findViewById(R.id.evaluate_detials_rating_mine);
	}
}
