/*
 * Shows the shared microblog list in a pull-to-refresh list, paged and filtered by type, and opens
 * a detail screen for a tapped item. Loads go through getDatas or addDate. Each one takes a copy
 * of page and type, calls HostModel.hostRequest on a new thread and posts the result to handler,
 * tagged with that page and type. The handler adds the parsed items to the static
 * HostModel.microblogs, clearing it first when page is 0, and then advances page; the adapter is
 * built over that same list. The title bar's popup picks the filter, resets page and reloads, and
 * a delete result from the detail screen also reloads from page 0.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.SearchActivity;
import com.daltalin.yuxiang.adapter.HostAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.HostModel;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Acts as its own item-click listener for the list and as the click listener for the popup's
 * backdrop; both are registered in init and popshow.
 */
public class HostFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    // 返回的Result
    public static final int CODE_RESULT = 5;
    // 默认界面
    private Normal normal;
    // 下拉刷新控件
    private PullToRefreshListView lv;
    // 页码
    private int page;
    // ListView适配器
    private HostAdapter adapter;
    // 筛选类型
    private TextView micType;
    // 类型的按钮
    private ImageView host_type_img;
    // 悬浮窗
    public PopupWindow popupWindow;
    // 标题
    private RelativeLayout title;
    // 界面布局
    private View contentView;
    // 数据加载的时候类型，默认加载全部（0全部，1赠送，2想要）
    private int type = 0;
    // 回到顶部
    private ImageView top;

    /**
     * 创建布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获得布局
        contentView = inflater.inflate(R.layout.fragment_host,container,false);
        // 创建标题栏
        requestWindow(contentView);
        // 初始化界面
        init();
        return contentView;
    }

    /**
     * 执行的动作
     * 判断数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // HostModel.microblogs is static, so it can still hold items when the view is rebuilt; a
        // network load starts only when it is empty, and otherwise the adapter just redraws what
        // is there.
        if(HostModel.microblogs.size() == 0){
            getDatas();
        }else{
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 通知适配器更新
     */
    public void notifyAdatper(){
        // Redraws the list from HostModel.microblogs; adapter is only set once init has run from
        // onCreateView.
        adapter.notifyDataSetChanged();
    }

    /**
     * 返回之后的动作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; a reply with code 5 whose delete
        // extra is true reloads from page 0, so the handler replaces the list's content.
        if(resultCode == CODE_RESULT){
            if(data != null){
                if(data.getBooleanExtra("delete",false)){
                    page = 0;
                    getDatas();
                }
            }
        }
    }

    /**
     * 初始化界面
     */
    private void init(){
        // 初始化默认界面
        normal = (Normal)contentView.findViewById(R.id.normal);
        // Tapping the default view after an empty or failed load shows its loading state and asks
        // again with the current page and type.
        normal.setOnClickNormalListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normal.Loading();
                getDatas();
            }
        });

        // 初始化ListView
        lv = (PullToRefreshListView)contentView.findViewById(R.id.frament_lv);
        // 筛选按钮
        host_type_img = (ImageView)contentView.findViewById(R.id.host_type_img);
        // 回到顶部
        top = (ImageView)contentView.findViewById(R.id.host_top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection 0 is the list's first row, so this jumps straight to the top instead
                // of scrolling.
                lv.getRefreshableView().setSelection(0);
            }
        });

        // 设置显示样式
        lv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
        lv.getLoadingLayoutProxy(true, false).setPullLabel("");
        lv.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        lv.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
       // 配置适配器
        adapter = new HostAdapter(getActivity(), HostModel.microblogs);
        // 设置类型
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置点击事情
        lv.setOnItemClickListener(this);
        // 配置适配器
        lv.setAdapter(adapter);
       // 设置刷新
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down restarts at page 0, so the reply clears the shared list before adding;
            // pull-up below keeps page and asks for the next one.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                getDatas();
            }

            /**
             * 加载
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The footer labels are set on each pull-up just before the load starts;
                // getLoadingLayoutProxy(false, true) addresses only the bottom loading layout.
                lv.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
                lv.getLoadingLayoutProxy(false, true).setPullLabel("");
                lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
                addDate();
            }
        });
       // 判断ListView的可见项
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts from the ListView's top row, so the back-to-top button
                // appears once index 7 or later is at the top and hides again at index 6.
                if(firstVisibleItem > 6){
                    // 显示回到顶部
                    top.setVisibility(View.VISIBLE);
                }else{
                    // 隐藏回到顶部
                    top.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 从服务器拿数据
     */
    private void getDatas(){
        // Each request has its own model, page and type, so overlapping loads do not mix.
        final HostModel model = new HostModel(getActivity());
        final int page = this.page, type = this.type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载数据
                model.hostRequest(type,page);
                // what carries the status (0 success, 1 failure in the handler), arg1 and arg2
                // carry the page and type the request used, and obj carries the raw response that
                // the handler parses.
                Message msg = handler.obtainMessage(model.status, page, type, model.data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 上拉加载
     */
    private void addDate(){
        // Runs the same request as getDatas with the current page, which the handler advances
        // after each success; for example, after pages 0 and 1 have loaded, page is 2 and pull-up
        // asks for page 2.
        final HostModel model = new HostModel(getActivity());
        final int page = this.page, type = this.type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载数据
                model.hostRequest(type,page);
                Message msg = handler.obtainMessage(model.status, page, type, model.data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 回送数据
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // A reply for another page or type than the one now wanted is stale: a newer request
            // (pull-down, filter) or an earlier reply has taken its place, so it is dropped.
            if (msg.arg1 != page || msg.arg2 != type)
                return;
            // Only replies for the current page and type reach this point, so a pull's spinner
            // stays until its own reply arrives.
            lv.onRefreshComplete();
            switch (msg.what) {
                // 获取数据成功
                case 0:
                    // Page 0 means a fresh start (first load, pull-down, filter change, retry or
                    // delete), so old items are dropped before the new ones and the default view
                    // is hidden.
                    if(page == 0){
                        HostModel.microblogs.clear();
                        normal.OK();
                    }
                    // msg.obj is the response body as a String holding a JSON array of Microblog
                    // objects.
                    HostModel.microblogs.addAll(JSON.parseArray((String) msg.obj,Microblog.class));
                    adapter.notifyDataSetChanged();
                    // Advancing page only after a success means the next pull-up asks for the
                    // following page.
                    page++;
                    break;
                // 获取数据失败
                case 1:
                    // A failure shows the error view only when nothing is on screen; if items are
                    // already listed, a failed refresh or pull-up leaves them and page unchanged.
                    if(page == 0 && HostModel.microblogs.size() == 0){
                        normal.Error();
                    }
                    break;
            }
        }
    };

    /**
     * 创建标题
     */
    private void requestWindow(View view){
        // 标题
        title = (RelativeLayout)view.findViewById(R.id.host_title);
        // 更多搜索
        ImageView more = (ImageView)view.findViewById(R.id.host_more);
        // 选择类型
        RelativeLayout type = (RelativeLayout)view.findViewById(R.id.host_back);
        micType = (TextView)view.findViewById(R.id.host_type);

        // 选择标题
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same header area toggles the filter popup: it closes an open popup and opens
                // a new one when closed.
                if(popupWindow != null && popupWindow.isShowing())
                    hidePop();
                else
                    popshow();
            }
        });

        // 跳转至搜索界面
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至搜索界面
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });
    }

    /**
     * 显示悬浮窗
     */
    protected void popshow() {
        // A new popup and view are built on every open, so the highlight below reflects the filter
        // label as it is now.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_host,null);
        // 窗口
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 布局
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.pop_host_parent);
        // 文本
        final TextView allText = (TextView)view.findViewById(R.id.pop_host_all_text);
        final TextView qiuText = (TextView)view.findViewById(R.id.pop_host_qiu_text);
        final TextView songText = (TextView)view.findViewById(R.id.pop_host_song_text);
        // The current filter is read back from the label text, so these three strings must match
        // the ones the click handlers below write into micType.
        String type = micType.getText().toString().trim();
        if("全部".equals(type)){
            allText.setBackgroundResource(R.drawable.shape_bg_e5e5e5);
            allText.setTextColor(Color.parseColor("#965424"));
        }else if("赠送".equals(type)){
            songText.setBackgroundResource(R.drawable.shape_bg_e5e5e5);
            songText.setTextColor(Color.parseColor("#965424"));
        }else if("想要".equals(type)){
            qiuText.setBackgroundResource(R.drawable.shape_bg_e5e5e5);
            qiuText.setTextColor(Color.parseColor("#965424"));
        }
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text colors are reset on a choice; the background set above stays, because
                // the next open builds a fresh popup.
                qiuText.setTextColor(Color.parseColor("#555555"));
                allText.setTextColor(Color.parseColor("#ef3545"));
                songText.setTextColor(Color.parseColor("#555555"));
                micType.setText("全部");
                // Type codes are 0 all, 1 give and 2 want. type and page must be set before
                // getDatas, because it reads them for its request.
                HostFragment.this.type = 0;
                page = 0;
                getDatas();
                hidePop();
            }
        });

        // The want option maps to type 2.
        qiuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qiuText.setTextColor(Color.parseColor("#ef3545"));
                allText.setTextColor(Color.parseColor("#555555"));
                songText.setTextColor(Color.parseColor("#555555"));
                micType.setText("想要");
                HostFragment.this.type = 2;
                page = 0;
                getDatas();
                hidePop();
            }
        });

        // The give option maps to type 1.
        songText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qiuText.setTextColor(Color.parseColor("#555555"));
                allText.setTextColor(Color.parseColor("#555555"));
                songText.setTextColor(Color.parseColor("#ef3545"));
                micType.setText("赠送");
                page = 0;
                HostFragment.this.type = 1;
                getDatas();
                hidePop();
            }
        });
        // The backdrop layout fills the screen, so a tap outside the options reaches onClick and
        // closes the popup.
        layout.setOnClickListener(this);
        // Shown below the title bar; the arrow switches to its up image here and back to down in
        // hidePop.
        popupWindow.showAsDropDown(title);
        host_type_img.setImageResource(R.drawable.screen_up);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转至详情页面
        Intent intent = new Intent(getActivity(),DetailsActivity.class);
        // The refreshable list puts a header row at position 0, so position 1 is
        // microblogs.get(0).
        intent.putExtra("microblog",HostModel.microblogs.get(position - 1));
        // 返回信息
        startActivityForResult(intent,5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the popup backdrop is handled here; other ids fall through with no effect.
            case R.id.pop_host_parent:
                hidePop();
                break;
        }
    }

    /**
     * 隐藏popupWindow
     */
    private void hidePop(){
        // Does nothing when no popup exists or it is already closed, so callers need not check
        // first.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            host_type_img.setImageResource(R.drawable.screen_down);
        }
    }
}
