/*
 * Feeds an ExpandableListView with friends grouped by the first pinyin letter of their nickname.
 * The constructor runs sort once: each User is indexed by user_id in holders and added to the
 * HashList of AssortPinyinList, then the group keys are ordered with LanguageComparator_EN and
 * each group's users by the full pinyin of their nickname. Every group and child position
 * afterwards indexes straight into that HashList, and nothing here adds users after construction,
 * so the grouping is fixed for the adapter's life.
 */
package com.daltalin.yuxiang.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Friends grouped under the first pinyin letter of their nickname, groups and friends sorted
 * alphabetically by pinyin. A child is the friend's user_id; getHolder gives the User for it.
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private AssortPinyinList assort = new AssortPinyinList();
	/**
	 * Keyed by user_id; a duplicate id keeps only the last User here, while both copies stay in
	 * the grouped list.
	 */
	private HashMap<String, User> holders = new HashMap<String, User>();
	private final LanguageComparator_EN cnSort = new LanguageComparator_EN();

	public PinyinAdapter(Context context, List<User> users) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		sort(users);
	}

	private void sort(List<User> users) {
		for (User user : users) {
			holders.put(user.getUser_id(), user);
			assort.getHashList().add(user);
		}
		// Keys are sorted only after every user is added, because group positions and indexOfKey
		// are read from this final order.
		assort.getHashList().sortKeyComparator(cnSort);
		for (int i = 0; i < assort.getHashList().size(); i++) {
			// Sorts in place the list the HashList holds, so the stored group itself ends up
			// ordered; the pinyin of both nicknames is recomputed on each comparison.
			Collections.sort(assort.getHashList().getValueListIndex(i), new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					return cnSort.compare(assort.getPinyin(lhs.getUser_nickname()),
							assort.getPinyin(rhs.getUser_nickname()));
				}
			});
		}
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	public User getHolder(String key) {
		return holders.get(key);
	}

	@Override
	public Object getChild(int group, int child) {
		// The child object is the user_id string; getHolder turns it back into the User.
		return assort.getHashList().getValueIndex(group, child).getUser_id();
	}

	@Override
	public long getChildId(int group, int child) {
		// The child position is unique only within its group, and hasStableIds reports false.
		return child;
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only for a new row; the holder in the tag caches the three child views so
			// recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.adapter_chat, null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User user = assort.getHashList().getValueIndex(group, child);
		// The avatar is cropped to a centred square; Picasso replaces any earlier request still
		// pending for this recycled ImageView.
		Picasso.with(context).load(user.getUser_headUrl()).transform(new CropSquareTransformation()).into(viewHolder.head);
		viewHolder.name.setText(user.getUser_nickname());
		viewHolder.message.setText(user.getUser_illustrate());
		return convertView;
	}

	@Override
	public int getChildrenCount(int group) {
		return assort.getHashList().getValueListIndex(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return assort.getHashList().getValueListIndex(group);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group layout's root has to be a TextView, because it is cast directly to show
			// the letter.
			convertView = inflater.inflate(R.layout.list_group_item, null);
		}
		((TextView) convertView).setText(assort.getHashList().getKeyIndex(group));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	class ViewHolder {
		ImageView head;
		TextView name, message;
	}
}
