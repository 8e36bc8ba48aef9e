/*
 * Hosts two tab fragments, ChoiceMyGroupFragment and ChoiceHotGroupFragment, in the R.id.group
 * container under a custom title bar and switches between them with a radio group. Each fragment
 * is created the first time its radio button is picked and added with a tag. After that it is only
 * hidden or shown, so it keeps its state while the other tab is visible. getDatas runs a
 * GroupModel request on a worker thread and hands the outcome to a Handler, which updates a
 * pull-to-refresh list.
 */
package com.daltalin.yuxiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.fragment.ChoiceHotGroupFragment;
import com.daltalin.yuxiang.fragment.ChoiceMyGroupFragment;
import com.daltalin.yuxiang.model.GroupModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ChoiceGroupActivity extends FragmentActivity {

	private PullToRefreshListView lv;
	private GroupAdapter adapter;
	/**
	 * The page for getDatas: a success increments it, and a failure while it is still 0 clears the
	 * shared group list.
	 */
	private int page=0;
	private GroupModel model;
	private RadioGroup rg;
	private FragmentManager manager;
	private ChoiceHotGroupFragment hotGroup;
	private ChoiceMyGroupFragment myGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fragment_group);
		//请求界面
		requestWindow();
		//初始化
		initView();
	}
	private void requestWindow() {
		// 设置自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);
		// 获取其中的控件
		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		View back = findViewById(R.id.back2);
		Button more = (Button) findViewById(R.id.titlebar2_more);
		more.setVisibility(View.GONE);
		//设置标题
		title.setText("\u9009\u62e9\u5c0f\u7ec4");
		//设置返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		manager = getSupportFragmentManager();
		// After the activity is recreated the manager holds the tabs again; they are taken back
		// rather than added a second time.
		myGroup = (ChoiceMyGroupFragment) manager.findFragmentByTag("myGroup");
		hotGroup = (ChoiceHotGroupFragment) manager.findFragmentByTag("hotGroup");
		rg =  (RadioGroup) findViewById(R.id.mygroup_rg);
		// The listener is registered before the first button is checked, so that setChecked call
		// fires show() and the first tab appears on start.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(group.getCheckedRadioButtonId());
			}
		});
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		
		
	}
	protected void show(int id) {
		// Both known fragments are hidden first and then only the one for the checked id is shown,
		// so at most one tab is visible.
		FragmentTransaction transaction = manager.beginTransaction();
		if(hotGroup!=null)transaction.hide(hotGroup);
		if (myGroup!=null)transaction.hide(myGroup);
			// The id is matched against the radio children at positions 0 and 1; any other id just
			// hides both tabs.
			if (id==rg.getChildAt(0).getId()) {	
				if(myGroup == null){
					myGroup = new ChoiceMyGroupFragment();
					// This tag is the one initView looks up, so a restored fragment is reused
					// instead of added again.
					transaction.add(R.id.group, myGroup, "myGroup");
				}
				transaction.show(myGroup);
			}else if(id==rg.getChildAt(1).getId()){
				if(hotGroup == null){
					hotGroup = new ChoiceHotGroupFragment();
					transaction.add(R.id.group, hotGroup, "hotGroup");
				}
				transaction.show(hotGroup);
			}
			// commit is asynchronous; the fragment manager applies the add, show and hide steps
			// shortly after, not during this call.
			transaction.commit();
	}
	private void getDatas() {
		// 刷新事件
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				lv.onRefreshComplete();
				// The branch reads model.status directly; msg.what carries the same value, copied
				// by the worker thread.
				switch (model.status) {
				case 0:
					adapter.notifyDataSetChanged();
					page++;
					break;
				default:
					if(page==0){
						// groups is static on GroupModel, so clearing it empties the list for
						// every user of GroupModel.groups.
						GroupModel.groups.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		model = new GroupModel(this);
		// groupRequest blocks on the worker thread, and its result reaches the views only through
		// the handler message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				model.groupRequest(page);
				Message msg=new Message();
				msg.what=model.status;
				handler.sendMessage(msg);
			}
		}).start();

	}

}
