/*
 * Shows the signed-in user's profile header above a pull-to-refresh list with three tabs. Each tab
 * has its own cache and page counter: relea for tab 0, ins for tab 1 and collections for tab 2.
 * microblogs holds whatever the adapter draws. Checking a tab in rg mirrors it to the floating
 * copy rgj and calls showList, which copies that tab's cache into microblogs and calls getDatas
 * when the cache is empty. getDatas builds the tab's URL from its page counter, and paserDates
 * adds the reply to both the cache and microblogs before advancing the counter. onResume refills
 * the header and, after the first resume, reloads every tab when the cached releases do not belong
 * to the current user.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.BellActivity;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.PersonalActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.SetingActivity;
import com.daltalin.yuxiang.adapter.MyCenterAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.ImageUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCenterFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Copy of rg kept in the outer layout. onScroll shows it once the header has scrolled away,
	 * and the two groups keep the same tab checked.
	 */
	private RadioGroup rgj;
	private Button address;
	private TextView name, about;
	private ImageView icon, bell, setting;
	/**
	 * The tab group inside the list header. Its checked index (0, 1 or 2) picks the cache, page
	 * counter and URL in showList, getDatas and paserDates.
	 */
	private RadioGroup rg;
	private PullToRefreshListView lv;
	private RelativeLayout nomal;
	/**
	 * Each counter is the next page to request for its tab. Pull-down and showList set it to 0,
	 * and paserDates adds one after every successful reply. Tab 0 uses rpage, tab 1 ipage and tab
	 * 2 cpage.
	 */
	private int rpage = 0;// 发布页数
	private int cpage = 0;// 赞页数
	private int ipage = 0;// 收藏页数
	/**
	 * True until the first onResume. The creation path has already loaded tab 0 by checking it in
	 * onCreateView, so that first resume skips the reload.
	 */
	private boolean creat = true;
	/**
	 * Records whether this instance's nomal footer is attached, so the footer is never added or
	 * removed twice.
	 */
	private boolean foot = false;
	/**
	 * The list the adapter draws. showList and paserDates refill it from the checked tab's cache.
	 */
	private ArrayList<Microblog> microblogs = new ArrayList<Microblog>();
	private ArrayList<Microblog> relea = new ArrayList<Microblog>();
	private ArrayList<Microblog> collections = new ArrayList<Microblog>();
	private ArrayList<Microblog> ins = new ArrayList<Microblog>();

	private MyCenterAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_my_center, container,
				false);
		initView(view);
		init();
		((RadioButton) rg.getChildAt(0)).setChecked(true);
		return view;
	}

	@Override
	public void onResume() {
		Log.e("onResume", "fragment");
		if (BaseApplication.getSelf().getLoginUser() != null) {
			init();

			// Later resumes reload all tabs only when isUser reports that the cached releases are
			// empty or belong to another user, for example after a different account signs in.
			if (!creat) {
				if (isUser()) {
					microblogs.clear();
					relea.clear();
					collections.clear();
					ins.clear();
					rpage = 0;
					cpage = 0;
					ipage = 0;
					getDatas();
				}
			} else {
				creat = false;
			}
		}
		super.onResume();
	}

	/**
	 * True when no releases are cached, or when the first cached release's user id differs from
	 * the signed-in user's. It reads getLoginUser without a null check, so it needs a signed-in
	 * user, as onResume ensures.
	 */
	private boolean isUser() {
		return relea.size() == 0 ? true : relea.size() > 0
				&& !relea.get(0).getUser_id()
						.equals(BaseApplication.getSelf().getLoginUser().getUser_id());
	}

	private void init() {
		// Opens the login screen when nobody is signed in, and the header is then left unfilled.
		if (BaseApplication.getSelf().getLoginUser() == null)
			startActivity(new Intent(getActivity(), LoginActivity.class));
		if (BaseApplication.getSelf().getLoginUser() != null) {
			User user = BaseApplication.getSelf().getLoginUser();
			Picasso
					.with(getActivity())
					.load(user.getUser_headUrl())
					.transform(new CropSquareTransformation(getActivity()))
					.placeholder(R.drawable.noicon).error(R.drawable.noicon)
					.fit().tag(getActivity()).into(icon);
			address.setText(" " + user.getUser_address());
			name.setText(user.getUser_nickname());
			if (StringUtils.isEmpty(user.getUser_illustrate()))
				about.setText("什么都没有留下");
			else
				about.setText(user.getUser_illustrate());
		}
	}

 
	private void initView(View view) {
		lv = (PullToRefreshListView) view.findViewById(R.id.mycenter_lv);
		// The empty-state footer is inflated on its own and is added or removed only through the
		// foot flag.
		nomal = (RelativeLayout) View.inflate(getActivity(), R.layout.nomal,
				null);
		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_mycenter_header, null);
		bell = (ImageView) view.findViewById(R.id.mycenter_bell);
		rgj = (RadioGroup) view.findViewById(R.id.mycenter_rg_jing);
		setting = (ImageView) view.findViewById(R.id.mycenter_setting);
		icon = (ImageView) head.findViewById(R.id.mycenter_icon);
		name = (TextView) head.findViewById(R.id.mycenter_name);
		address = (Button) head.findViewById(R.id.mycenter_address);
		rg = (RadioGroup) head.findViewById(R.id.mycenter_rg);
		about = (TextView) head.findViewById(R.id.mycenter_about);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.wp1);
		// This rounded bitmap stays when no user is signed in; otherwise the Picasso load in init
		// replaces it with the user's head image.
		icon.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 2));
		adapter = new MyCenterAdapter(getActivity(), microblogs, rg);
		// Both pull directions are enabled: pulling down restarts the checked tab, and pulling up
		// loads its next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		// The header is added before setAdapter, the order older ListView versions require.
		lv.getRefreshableView().addHeaderView(head);
		lv.setAdapter(adapter);
		bell.setOnClickListener(this);
		icon.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		setting.setOnClickListener(this);
		rgj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				// Mirrors a choice in the floating group back to rg, whose own listener then does
				// the loading. Checking an already checked button raises no change, so the two
				// listeners do not loop.
				int whice = getCheckedIndex(radioGroup);
				((RadioButton) rg.getChildAt(whice)).setChecked(true);

			}
		});

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the checked tab's counter returns to 0, so paserDates clears just that
				// tab's cache when the reply arrives.
				switch (getCheckedIndex(rg)) {
				case 0:
					rpage = 0;
					break;
				case 1:
					ipage = 0;
					break;
				case 2:
					cpage = 0;
					break;
				}
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}

		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				rg.getLocationInWindow(location);
				// Positions 0 and 1 are header rows, so a firstVisibleItem above 1 means the
				// in-list tab group is off screen and the floating copy takes its place.
				if (firstVisibleItem > 1)
					rgj.setVisibility(View.VISIBLE);
				else
					rgj.setVisibility(View.GONE);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// Items sit two positions after the header rows and before any footer. Position 2
				// opens microblogs index 0, and with 5 items positions 2 to 6 are accepted.
				if (position > 1
						&& position < (MyCenterFragment.this.microblogs.size() + 2)) {
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					intent.putExtra("microblog",
							microblogs.get(position - 2));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycenter_setting:
			startActivity(new Intent(getActivity(), SetingActivity.class));
			break;
		case R.id.mycenter_bell:
			startActivity(new Intent(getActivity(), BellActivity.class));
			break;
		case R.id.mycenter_icon:
			startActivity(new Intent(getActivity(), PersonalActivity.class));
			break;
		}

	}

	int[] location = new int[2];

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Mirrors the choice to rgj, then shows that tab. Without a signed-in user, the login
		// screen opens and tab 0 is checked again.
		int whice = getCheckedIndex(radioGroup);
		((RadioButton) rgj.getChildAt(whice)).setChecked(true);
		if (BaseApplication.getSelf().getLoginUser() != null)
			showList(whice);
		else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			((RadioButton) rg.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * Returns the index of the checked child, or 0 when nothing is checked or no child matches, so
	 * tab 0 is the default.
	 */
	public static int getCheckedIndex(RadioGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (group.getChildAt(i).getId() == group.getCheckedRadioButtonId()
					) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 显示列表
	 */
	@SuppressWarnings("deprecation")
	private void showList(int whice) {

		// Each case fetches page 0 when its cache is empty, and otherwise drops the empty-state
		// footer. Either way microblogs is replaced by the cache at once, so an empty tab shows
		// nothing until the reply arrives.
		switch (whice) {
		case 0:
			if (relea.size() == 0) {
				rpage = 0;
				getDatas();
			} else {
				if (foot) {
					lv.getRefreshableView().removeFooterView(nomal);
					foot = false;
				}
			}
			microblogs.clear();
			microblogs.addAll(relea);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			if (ins.size() == 0) {
				ipage = 0;
				getDatas();
			} else {
				if (foot) {
					lv.getRefreshableView().removeFooterView(nomal);
					foot = false;
				}
			}
			microblogs.clear();
			microblogs.addAll(ins);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			if (collections.size() == 0) {
				cpage = 0;
				getDatas();
			} else {
				if (foot) {
					lv.getRefreshableView().removeFooterView(nomal);
					foot = false;
				}
			}
			microblogs.clear();
			if (collections != null && collections.size() != 0)
				microblogs.addAll(collections);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Uses the page counter of the tab checked now. A reply that arrives after the user switched
	 * to another tab is dropped; that tab asks for the page again when it is shown or pulled.
	 */
	private void getDatas() {
		// As in onResume, nothing is fetched without a signed-in user; a pull still ends.
		if (BaseApplication.getSelf().getLoginUser() == null) {
			lv.onRefreshComplete();
			return;
		}
		// Starts from the releases URL; the switch below replaces it with the URL and page counter
		// of the checked tab.
		String path = String.format(UrlHeader.urlMineRelease, BaseApplication.getSelf().getLoginUser()
				.getUser_id(), rpage);
		// The tab is captured here so the reply can be matched against the tab that is checked
		// when it arrives.
		final int whice = getCheckedIndex(rg);
		switch (whice) {
		case 0:
			path = String.format(UrlHeader.urlMineRelease, BaseApplication.getSelf().getLoginUser()
					.getUser_id(), rpage);
			break;
		case 1:
			path = String.format(UrlHeader.urlSelectcollRec, BaseApplication.getSelf()
					.getLoginUser().getUser_id(), ipage);
			break;
		case 2:
			path = String.format(UrlHeader.urlQueryThumbs, BaseApplication.getSelf().getLoginUser()
					.getUser_id(), cpage);
			break;
		}
		new TaskUtils(getActivity()) {
			@Override
			public void Doing(Message msg) {
				// The pull indicator is stopped for every reply, including one dropped below.
				lv.onRefreshComplete();
				if (whice != getCheckedIndex(rg))
					return;
				switch (msg.what) {
				case 0:

					if (foot) {
						lv.getRefreshableView().removeFooterView(nomal);
						foot = false;
					}

					// paserDates reads the checked tab again, which equals whice because of the
					// check above.
					paserDates(msg);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					// The toast shows only when some tab already holds data, so a first empty load
					// stays silent. The empty-state footer appears only when the shown list is
					// empty.
					if (relea.size() > 0 || ins.size() > 0
							|| collections.size() > 0)
						Toast.makeText(MyCenterFragment.this.getActivity(), "没有新的动态",
								Toast.LENGTH_SHORT).show();
					if (MyCenterFragment.this.microblogs.size() == 0) {
						if (!foot) {
							lv.getRefreshableView().addFooterView(nomal);
							foot = true;
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	private void paserDates(Message msg) {

		// The reply is a JSON object whose microblogs field holds the array of items for the
		// requested page.
		JSONObject object = JSONObject.parseObject(msg.obj.toString());
		List<Microblog> list = JSONArray.parseArray(
				object.getString("microblogs"), Microblog.class);
		switch (getCheckedIndex(rg)) {
		case 0:
			// Page 0 restarts the tab, clearing its cache and the shown list first. For example, a
			// page-0 reply of 10 items leaves relea and microblogs at 10 and rpage at 1; a page-1
			// reply of 10 more makes relea 20 and appends 10 to microblogs.
			if (rpage == 0) {
				relea.clear();
				microblogs.clear();
			}

			relea.addAll(list);
			// An empty shown list takes the whole cache; otherwise only the new page is appended,
			// so the two stay equal in length.
			if (microblogs.size() == 0)
				microblogs.addAll(relea);
			else
				microblogs.addAll(list);

			rpage++;
			
			break;
		case 1:
			if (ipage == 0) {
				ins.clear();
				microblogs.clear();
			}
			if (list != null && list.size() > 0)
				ins.addAll(list);
			if (microblogs.size() == 0)
				microblogs.addAll(ins);
			else
				microblogs.addAll(list);
			// The counter advances even when the page came back empty.
			ipage++;
			break;
		case 2:
			if (cpage == 0) {
				collections.clear();
				microblogs.clear();
			}
			if (list != null && list.size() > 0)
				collections.addAll(list);
			if (microblogs.size() == 0)
				microblogs.addAll(collections);
			else
				microblogs.addAll(list);

			cpage++;
			break;
		}

	}
}
