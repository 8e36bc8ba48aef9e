/*
 * Shows groups in item_popwindow rows, each with a check box, and keeps one selected group (or
 * none) in select. The selection starts from ReleaseActivity.selectGroup and is read back through
 * getSelect; this adapter does not write it to ReleaseActivity. Checking a box makes its group the
 * selection, and unchecking any box sets it to null. Other boxes on screen are not unchecked
 * directly and keep their state until their rows are bound again.
 */
package com.daltalin.yuxiang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ReleaseActivity;
import com.daltalin.yuxiang.data.Group;

import java.util.List;

public class CheckedGroupsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Group> groups;
	/**
	 * The selected group or null; isCheck compares rows with it.
	 */
	private Group select;

	public CheckedGroupsAdapter(Context context, List<Group> groups) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.groups = groups;
		select = ReleaseActivity.selectGroup;
	}

	public Group getSelect() {
		return select;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parnt) {
		final Group g = groups.get(position);
		ViewHolder viewHolder = null;
		if (contentView != null) {
			viewHolder = (ViewHolder) contentView.getTag();
		} else {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_popwindow, null);
			viewHolder.name = (TextView) contentView
					.findViewById(R.id.item_checked_group_tv);
			viewHolder.checked = (CheckBox) contentView
					.findViewById(R.id.item_checked_group_type);
			viewHolder.divler = contentView
					.findViewById(R.id.item_checked_group_divler);
			contentView.setTag(viewHolder);
		}
		// The box is set with no listener, so a recycled row does not change the selection. The
		// listener is replaced on every bind, so it always refers to this row's group g and never
		// to the group the recycled view showed before.
		viewHolder.checked.setOnCheckedChangeListener(null);
		if (isCheck(g))
			viewHolder.checked.setChecked(true);
		else
			viewHolder.checked.setChecked(false);
		viewHolder.checked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 如果选中
							// Skips the assignment when g is already the selection.
							if (!isCheck(g)) {
								select = g;
								Log.e("select", "true" + g.getGroup_name());
							}
						} else {
							select = null;
							Log.e("select", "false" + g.getGroup_name());
						}
					}
				});
		// The last row hides its divider, and every other row shows one.
		if (position == groups.size() - 1) {
			viewHolder.divler.setVisibility(View.GONE);
		} else {
			viewHolder.divler.setVisibility(View.VISIBLE);
		}
		viewHolder.name.setText(g.getGroup_name());
		return contentView;
	}

	/**
	 * Uses Group.equals rather than reference identity, so an equal group from another list
	 * instance also counts as selected.
	 */
	private boolean isCheck(Group g) {
		if (g.equals(select))
			return true;
		else
			return false;
	}

	class ViewHolder {
		CheckBox checked;
		TextView name;
		View divler;
	}
}
