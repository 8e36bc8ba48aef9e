/*
 * Shows, page by page, the records the user has sent out, in a pull-to-refresh list. getData
 * requests the page held in page. A pull down resets page to 0 so the next success replaces the
 * list, while a pull up fetches the next page and appends it; page advances only after a
 * successful load. The status view prepared by initNormal shows loading, OK and error states, and
 * its click calls getData again. Tapping a record opens EvaluateDetailsActivity with that record,
 * look set to true and type 1.
 */
package com.daltalin.yuxiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.CollectionAdapter;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class SentoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sentout);
        requestWindow();
        init();
    }

    private PullToRefreshListView lv;
    private CollectionAdapter adapter;
    /**
     * Filled only by getData; record i sits at list position i + 1 in the item click handler.
     */
    private ArrayList<Record> records = new ArrayList<Record>();
    /**
     * Next page to request, starting at 0; incremented after each successful load and reset to 0
     * by pull-down.
     */
    private int page = 0;
    private User user;

    private void init() {
        lv = (PullToRefreshListView) findViewById(R.id.sendout_lv);
        initNormal();
        normal.setOnClickNormalListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                normal.Loading();
                getData();
            }
        });
        lv.setMode(Mode.BOTH);
        adapter = new CollectionAdapter(this, records);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(SentoutActivity.this, EvaluateDetailsActivity.class);
                // The pull-to-refresh list counts its header as position 0, so position - 1
                // indexes records; the first record is tapped at position 1.
                intent.putExtra("record", records.get(position - 1));
                intent.putExtra("look", true);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With page back at 0 the next success clears the list before adding, so a refresh
                // replaces the data instead of appending.
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // user must be set before the first getData, which reads its id.
        user = BaseApplication.getSelf().getLoginUser();
        getData();
    }

    private void getData() {
        String path = String.format(UrlHeader.urlSongchu, user.getUser_id(), page);
        new TaskUtils(this) {
            @Override
            public void Doing(Message msg) {
                // The refresh indicator is stopped on every outcome, success or failure.
                lv.onRefreshComplete();
                switch (msg.what) {
                    case 0:
                        // Only the first page clears old records and switches the status view to
                        // OK; later pages append. Example: after pages 0 and 1 have loaded, page
                        // is 2, and a pull up requests page 2 and adds its rows.
                        if (page == 0) {
                            records.clear();
                            normal.OK();
                        }
                        JSONObject obj = JSONObject.parseObject(msg.obj.toString());
                        records.addAll(JSONObject.parseArray(obj.getString("records"), Record.class));
                        adapter.notifyDataSetChanged();
                        page++;
                        break;
                    // The error state shows only when nothing is listed. Records already shown
                    // stay, and page is unchanged, so the next pull up retries the same page.
                    case 1:
                        if (records.size() == 0) {
                            normal.Error();
                        }
                        break;
                }
            }
        }.ThreadRun(path, false);
    }

    /**
     * 初始化头部
     */
    private void requestWindow() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("已送出");
        View back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
