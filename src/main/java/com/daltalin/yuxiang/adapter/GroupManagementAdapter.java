/*
 * Shows a group's posts as list rows and lets the group manager act on each one. getView reuses
 * rows through a ViewHolder and fills them in initItemData, which sets click handlers for four row
 * actions. Each action formats a UrlHeader template with the group and post or user ids and runs
 * it through a TaskUtils subclass. When Doing receives code 0, the action shows a toast, edits the
 * shared microblogs list and calls notifyDataSetChanged so the list redraws.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.GroupDetailActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ViewPagerActivity;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupManagementAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Context context;
	/**
	 * Held by reference, so removals and reordering done here change the caller's list and the row
	 * count.
	 */
	private ArrayList<Microblog> microblogs;
	private Group group;

	public GroupManagementAdapter(Context context, ArrayList<Microblog> microblogs,Group group)
	{
		this.context = context;
		this.microblogs = microblogs;
		this.group=group;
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
		// The id is just the row index, so it changes when posts are removed or pinned.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Microblog microblog = microblogs.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root layout's own layout parameters are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupmanage, null);
			initView(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still shows its previous post until initItemData overwrites each
			// field and listener.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initItemData(viewHolder,microblog);
		return convertView;
	}

	private void initView(View view, ViewHolder viewHolder) {
		viewHolder.hlv = (HorizontalListView) view.findViewById(R.id.item_manage_hlv);
		viewHolder.icon = (ImageView) view.findViewById(R.id.item_manage_icon);
		viewHolder.time = (TextView) view.findViewById(R.id.item_manage_longtime);
		viewHolder.type=(ImageView)view.findViewById(R.id.item_manage_type);
		viewHolder.name=(TextView) view.findViewById(R.id.item_manage_username);
		viewHolder.rp=(TextView) view.findViewById(R.id.item_manage_rp);
		viewHolder.address=(TextView) view.findViewById(R.id.item_manage_address);
		viewHolder.groups=(TextView) view.findViewById(R.id.item_manage_groups);
		viewHolder.introduce=(TextView) view.findViewById(R.id.item_manage_introduce);
		viewHolder.layoutmessage=(LinearLayout) view.findViewById(R.id.item_manage_layoutmessage);
		viewHolder.layoutcollect=(LinearLayout) view.findViewById(R.id.item_manage_layoutcollect);
		viewHolder.layoutblacklist=(LinearLayout) view.findViewById(R.id.item_manage_layoutblacklist);
		viewHolder.layoutshare=(LinearLayout) view.findViewById(R.id.item_manage_layoutshare);
		viewHolder.collect=(Button) view.findViewById(R.id.item_manage_collect);
		viewHolder.share=(Button) view.findViewById(R.id.item_manage_share);
		viewHolder.message=(Button) view.findViewById(R.id.item_manage_message);
	}

	private void initItemData(ViewHolder viewHolder,final Microblog microblog) {
		// Types other than "1" or "2" leave the type icon unchanged, so a recycled row can keep
		// the icon of an earlier post.
		if("1".equals(microblog.getMicroblog_type())){
		viewHolder.type.setImageResource(R.drawable.song);
		}else if("2".equals(microblog.getMicroblog_type())){
			viewHolder.type.setImageResource(R.drawable.qiu);
		}
        viewHolder.name.setText(microblog.getUser_nickname());
        
		String headUrl = microblog.getUser_headUrl();
		// An empty head URL falls back to a fixed default picture, so Picasso always gets an
		// address to load.
		if (StringUtils.isEmpty(headUrl))
			headUrl = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
		Picasso.with(context)
				.load(headUrl)
				.transform(new CropSquareTransformation())
				.into(viewHolder.icon);
        // The date must be a numeric string; any other value makes Long.parseLong throw and the
        // row fails to render.
        viewHolder.time.setText(StringUtils.getLongTime(Long.parseLong(microblog.getMicroblog_date())));
  
        viewHolder.introduce.setText(microblog.getMicdescirbe());
        viewHolder.address.setText(microblog.getMic_dz());

        // A new inner adapter is made for every bind, so recycled rows never keep the previous
        // post's inner list.
        viewHolder.hlv.setAdapter(new HostListItemListAdapter(context,microblog));
        // Click wiring per row: the share button calls delete, the collect layout calls stickie,
        // the message layout calls report and the blacklist layout calls deleteuser.
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				delete(microblog);
				
			}
		});
        viewHolder.layoutcollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				stickie(microblog);
			}
		});
        viewHolder.layoutmessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				report(microblog);
				
			}
		});
        viewHolder.layoutblacklist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				deleteuser(microblog);
				
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens ViewPagerActivity with no extras, so the clicked position is not passed on.
		context.startActivity(new Intent(context, ViewPagerActivity.class));

	}
	/**
	 * Caches the views found once per inflated row, so a reused row skips the findViewById calls.
	 */
	class ViewHolder {
		HorizontalListView hlv;
		ImageView icon;
		TextView time,name,rp,address,groups,introduce;
		ImageView type;
		
		GridView gv;
		Button share,collect,message;
		LinearLayout ll;
		LinearLayout  layoutmessage,layoutcollect,layoutblacklist,layoutshare;
	}
	protected void deleteuser(final Microblog microblog) {
		// The group owner's id is compared with the post author's, and in that case the toast is
		// shown and no request is sent.
		if(microblog.getUser_id().equals(group.getUser_id())){
			Toast.makeText(context, "不能删除群主", Toast.LENGTH_SHORT).show();
		}else {
		String path=String.format(UrlHeader.urlGroupDeleteUser, group.getGroup_id(),microblog.getUser_id());
		new TaskUtils(context){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// The adapter list loses every post by this user, while
					// GroupDetailActivity.microblogs loses only the clicked post.
					microblogs.remove(microblog);
					remove(microblog.getUser_id());
					GroupDetailActivity.microblogs.remove(microblog);
					notifyDataSetChanged();
					break;
				}
				
			}
		}.ThreadRun(path);
		}
		
	}
	protected void delete(final Microblog microblog) {
		
		String path=String.format(UrlHeader.urlGroupDelete, group.getGroup_id(),microblog.getMicroblog_id());
		new TaskUtils(context){
			@Override
			public void Doing(Message msg) {
				// Only result code 0 changes anything; any other code leaves both lists and the
				// screen as they were.
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					microblogs.remove(microblog);
					GroupDetailActivity.microblogs.remove(microblog);
					notifyDataSetChanged();
					break;
				}
				
			}
		}.ThreadRun(path);
	}
	
	/**
	 * The reporter is the logged-in user from BaseApplication, and a successful report leaves the
	 * list unchanged.
	 */
	protected void report(Microblog microblog) {
		String path=String.format(UrlHeader.urlReport, BaseApplication.getSelf().getLoginUser().getUser_id(),microblog.getMicroblog_id());
		TaskUtils report = new TaskUtils(context) {		
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				
				case 0:
					Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		};
		report.ThreadRun(path);
	}
	private Toast toast ; 
	private void stickie(final Microblog microblog) {
		
		String path =String.format(UrlHeader.urlGroupStickie, group.getGroup_id(),microblog.getMicroblog_id());
		new  TaskUtils(context){
			@Override
			public void Doing(Message msg) {
				switch(msg.what){
				case 0:
					Toast.makeText(context, "置顶成功", Toast.LENGTH_SHORT).show();
					// Removing and then inserting at index 0 moves the post to the top, so [A, B,
					// C] with C pinned becomes [C, A, B].
					microblogs.remove(microblog);
					microblogs.add(0, microblog);
					notifyDataSetChanged();
					break;
				}
						
				
			}
		}.ThreadRun(path);
	}
   /**
    * Called by deleteuser after the clicked post is gone, it does not call notifyDataSetChanged
    * itself, so callers must refresh the list.
    */
   public void remove(String user_id){
	   // removes every post of the user; an iterator keeps the loop valid while removing
	   Iterator<Microblog> iterator = microblogs.iterator();
	   while (iterator.hasNext()) {
		   Microblog m = iterator.next();
		   if(m.getUser_id().equals(user_id)){
			   iterator.remove();
		   }
	   }
   }
}
