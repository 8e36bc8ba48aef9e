/*
 * Second step of city selection: lists the cities of the province passed in the "prov" extra and
 * saves the tapped one as the user's city. The extra is read first because requestWindow puts it
 * in the title and initView asks the address parser for that province's cities. After a successful
 * save the application's finishActivity is called before this screen finishes; SelectCityActivity
 * recorded itself through appendActivity before opening this one.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalin.yuxiang.adapter.SelectCityadapter2;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

import java.util.List;

public class SelectCityActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before requestWindow and initView, which both read prov.
        prov = getIntent().getStringExtra("prov");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_select_city2);
        requestWindow();
        initView();
    }

    private ListView lv;
    private List<String> citys;
    private SelectCityadapter2 adapter;
    private User user;
    private String prov;

    /**
     * 初始化界面
     */
    private void initView() {
        user = BaseApplication.getSelf().getLoginUser();
        lv = (ListView) findViewById(R.id.select_city2_lv);
        citys = BaseApplication.addressParser.pauserCitys(prov);
        // An empty city list leaves the list without an adapter, so there is nothing to tap.
        if (citys.size() != 0) {
            adapter = new SelectCityadapter2(this, citys);
            lv.setAdapter(adapter);
        }
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                updata(citys.get(position));
            }
        });
    }

    /**
     * 初始化头部
     */
    private void requestWindow() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
        TextView title = (TextView) findViewById(R.id.tv_title);
        View back = findViewById(R.id.back);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(prov);
    }

    /**
     * 更新信息
     */
    private void updata(final String str) {
        // Same request as in SelectCityActivity: the city field with the URL-encoded name.
        String path = String.format(UrlHeader.urlUpdataPersonal, user.getUser_id(), "city=" + StringUtils.toURLEncoded(str));
        new TaskUtils(this) {
            @Override
            public void Doing(Message msg) {
                switch (msg.what) {
                    case 0:
                        Log.e("msg", "成功" + msg.obj.toString());
                        user.setCity(str);
                        // Called only on what 0, before this screen finishes; on any other result
                        // the error is logged and both selection screens stay open.
                        BaseApplication.getSelf().finishActivity();
                        finish();
                        break;
                    default:
                        Log.e("msg", "失败" + msg.obj.toString());
                        break;
                }
            }
        }.ThreadRun(path);
    }
}
