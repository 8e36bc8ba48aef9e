/*
 * Shows one reminder: a header with the post's picture, description and type, above the post's
 * comment list. onCreate must request the custom title before setContentView. initView reads the
 * Microblog extra, builds the header and list, and sends the first comment request. init fills the
 * header, so it has to run after initView. The post's owner can tap a comment to open a dialog
 * that starts a chat with the commenter or sends the hand-over request through give.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.DetailsAdapter;
import com.daltalin.yuxiang.data.Comment;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.other.SquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BellDetailsActivity extends Activity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener{

	private PullToRefreshListView lv;
	private Microblog microblog;
	private View head;
	private ImageView img;
	private TextView about,type;
	private RelativeLayout mic;
	private DetailsAdapter adapter;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private int page = 0;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_belldetails);
		requestWindow();
		initView();	
		init();
	}
	private void init() {
		// The micprice image is the default; the first uploaded photo is used only when photos
		// exist and micprice is empty.
		String path = UrlHeader.urlImage+microblog.getMicprice();
		if (microblog.getUploadphotos() != null &&microblog.getUploadphotos().size() > 0 &&StringUtils.isEmpty(microblog.getMicprice())) {
			path = UrlHeader.urlImage+microblog.getUploadphotos().get(0).getPicture_url();
		}
		// Any trimmed type other than "1" gets the seeking label text and the group-name color;
		// type "1" keeps the layout's own label.
		if (!"1".equals(microblog.getMicroblog_type().trim())) {
			type.setText("真心求物");
			type.setTextColor(getResources().getColor(R.color.group_name_color));
		}
		Picasso.with(this).load(path).transform(new SquareTransformation()).into(img);
		about.setText(microblog.getMicdescirbe());
		
	}
	private void initView() {
		// Must be read first, because init, getData and the click handlers all use this microblog.
		microblog = (Microblog) getIntent().getSerializableExtra("microblog");
		head = View.inflate(this, R.layout.bell_header, null);
		lv = (PullToRefreshListView) findViewById(R.id.belldetails_lv);
		// Added to the inner ListView, so together with the refresh header it shifts the comment
		// rows down by two positions.
		lv.getRefreshableView().addHeaderView(head);
		type = (TextView) head.findViewById(R.id.belldetails_type);
		about = (TextView) head.findViewById(R.id.belldetails_about);
		img = (ImageView) head.findViewById(R.id.belldetails_micImg);
		mic = (RelativeLayout) head.findViewById(R.id.belldetails_mic);
		mic.setOnClickListener(this);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DetailsAdapter(this,comments);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		// Sent as soon as the list is wired; the reply comes back through TaskUtils.Doing, which
		// also closes the refresh indicator.
		getData();
	}
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.view_titlebar);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提醒");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	protected void getData() {
		// The URL holds only the post id and a fixed "2", so pull-down and pull-up send the same
		// request for this post.
		String path = String.format(UrlHeader.urlQuerycommnet,microblog.getMicroblog_id(),"2");
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// Querycommnet answers the whole list, so each reply replaces the rows.
					comments.clear();
					String data = JSONObject.parseObject(msg.obj.toString()).getString("comments");
					comments.addAll(JSONObject.parseArray(data, Comment.class));
					page++;
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path,false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.belldetails_mic:
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("microblog", microblog);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the refresh header and the bell header come before the comments
		if (position < 2 || position - 2 >= comments.size()) {
			return;
		}
		// Only the post's owner gets the dialog. The null check stops a logged-out viewer before
		// getUser_id, and both ids are trimmed before they are compared.
		if (BaseApplication.getSelf().getLoginUser() != null &&BaseApplication.getSelf().getLoginUser().getUser_id().trim().equals(microblog.getUser_id().trim())) {
			showDialog(comments.get(position-2));
		}
	}
	private void showDialog(final Comment comment) {
		// Kept in a field so the button listeners can dismiss it; each tap builds a new dialog.
		dialog = new Dialog(this);
		View view = View.inflate(this, R.layout.dialog_comment, null);
		ImageView img = (ImageView) view.findViewById(R.id.dialog_comment_img);
		ImageView cancle = (ImageView) view.findViewById(R.id.dialog_comment_cancle);
		TextView name = (TextView) view.findViewById(R.id.dialog_comment_name);
		TextView about = (TextView) view.findViewById(R.id.dialog_comment_about);
		Button reply = (Button) view.findViewById(R.id.dialog_comment_reply);
		Button ok = (Button) view.findViewById(R.id.dialog_comment_ok);
		Picasso.with(this).load(comment.getUser_headUrl()).transform(new CropSquareTransformation()).into(img);
		name.setText(comment.getUser_nickname());
		about.setText(comment.getComment_content());
		// A transparent window background leaves only the dialog_comment layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(view);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat target is built from the comment author's fields, with pluser_id as the
				// user id.
				Intent intent = new Intent(BellDetailsActivity.this, ChatActivity.class);
				User user = new User();
				user.setUser_headUrl(comment.getUser_headUrl());
				user.setUser_nickname(comment.getUser_nickname());
				user.setUser_id(comment.getPluser_id());
				intent.putExtra("targetUser", user);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				give(comment);
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	protected void give(final Comment comment) {
		// The owner id, commenter id and post id fill either URL; type "2" switches from
		// urlChoiceUser to urlUpdateacceptance.
		String path = String.format(UrlHeader.urlChoiceUser,BaseApplication.getSelf().getLoginUser().getUser_id(),comment.getPluser_id(),microblog.getMicroblog_id());
		if ("2".equals(microblog.getMicroblog_type())) {
			path = String.format(UrlHeader.urlUpdateacceptance, BaseApplication.getSelf().getLoginUser().getUser_id(),comment.getPluser_id(),microblog.getMicroblog_id());
		}
		Log.e("comment", comment.toString());
		new TaskUtils(this){
			@Override
			public void Doing(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Type "1" shows the gift-success toast; every other type, "2" included, shows
					// the accept-success toast.
					if ("1".equals(microblog.getMicroblog_type())) {
						Toast.makeText(context, "赠送成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "接受成功", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path);
	}
}
