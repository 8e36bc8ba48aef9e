/*
 * Lets the logged-in user pick a home city and saves it to the server. The city can come from the
 * location row or from a province list. onCreate builds the custom title, then initView loads the
 * provinces from the application's address parser and wires the taps. initAddress fills the
 * location row from a cached fix, or starts a location client whose listener calls initAddress
 * again once a fix arrives. A province that is itself a city is saved at once through updata; any
 * other opens SelectCityActivity2 for that province, and this screen is first recorded with the
 * application.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.daltalin.yuxiang.adapter.SelectCityadapter;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

import java.util.List;

public class SelectCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView or the window throws;
        // requestWindow then fills that title, and initView runs last because it looks up views
        // from the inflated layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_select_city);
        requestWindow();
        initView();
    }

    private View city;
    private TextView cityTv;
    private ListView lv;
    private List<String> provs;
    private SelectCityadapter adapter;
    private User user;
    /**
     * Fix delivered by this screen's own location client; initAddress prefers it over the fix held
     * by MainActivity.
     */
    private BDLocation mLocation;
    private ScrollView scrollView;

    /**
     * 初始化界面
     */
    private void initView() {
        user = BaseApplication.getSelf().getLoginUser();
        city = findViewById(R.id.select_city);
        cityTv = (TextView) findViewById(R.id.select_city_tv);
        lv = (ListView) findViewById(R.id.select_city_lv);
        scrollView = (ScrollView) findViewById(R.id.city_sv);

        provs = BaseApplication.addressParser.pauserProvs();
        // With an empty province list no adapter is attached and the list shows nothing.
        if (provs.size() != 0) {
            adapter = new SelectCityadapter(SelectCityActivity.this, provs);
            lv.setAdapter(adapter);
            scrollView.smoothScrollTo(0, 10);
        }
        city.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends whatever the row shows; initAddress makes the row clickable only after
                // writing a real city name into it, and disables it while the placeholder is
                // shown.
                updata(cityTv.getText().toString());
            }
        });
        initAddress();// 初始化定位信息
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg, View view, int position, long id) {
                String prov = provs.get(position);
                // For an entry isCity accepts, the name itself is saved; otherwise the province
                // name goes to SelectCityActivity2 under the "prov" extra.
                if (adapter.isCity(prov)) {
                    updata(prov);
                } else {
                    Intent intent = new Intent(SelectCityActivity.this, SelectCityActivity2.class);
                    intent.putExtra("prov", prov);
                    startActivity(intent);
                    // SelectCityActivity2 calls the application's finishActivity after a
                    // successful save, before finishing itself.
                    BaseApplication.getSelf().appendActivity(SelectCityActivity.this);
                }
            }
        });
    }

    /**
     * 初始化定位信息，和定位失败后开启定位
     */
    private void initAddress() {
        // The own fix wins over MainActivity.location. If a fix exists but neither carries a city,
        // no branch runs: a fix with an empty city arriving after the placeholder leaves 定位中...
        // shown and the row disabled, and no new client starts because mLocation is now non-null.
        if (mLocation != null || MainActivity.location != null) {
            if (mLocation != null && !StringUtils.isEmpty(mLocation.getCity())) {
                cityTv.setText(mLocation.getCity());
                city.setClickable(true);
            } else if (MainActivity.location != null && !StringUtils.isEmpty(MainActivity.location.getCity())) {
                cityTv.setText(MainActivity.location.getCity());
                city.setClickable(true);
            }
        } else {
            // Placeholder and disabled row stay until MyLocationListener delivers a fix and calls
            // back into this method.
            cityTv.setText("定位中...");
            city.setClickable(false);
            initLocation();
        }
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
        title.setText("城市");
    }

    /**
     * 更新信息
     */
    private void updata(final String str) {
        // The update URL is filled with the user id and one URL-encoded field=value pair, here the
        // city name.
        String path = String.format(UrlHeader.urlUpdataPersonal, user.getUser_id(), "city=" + StringUtils.toURLEncoded(str));
        new TaskUtils(this) {
            @Override
            public void Doing(Message msg) {
                switch (msg.what) {
                    // Only a what of 0 updates the cached login user and closes the screen; any
                    // other result is just logged and the screen stays open for another try.
                    case 0:
                        Log.e("msg", "成功" + msg.obj.toString());
                        user.setCity(str);
                        finish();
                        break;
                    default:
                        Log.e("msg", "失败" + msg.obj.toString());
                        break;
                }
            }
        }.ThreadRun(path);
    }

    // 百度定位
    public LocationClient locationClient;
    /**
     * Created with the activity, so it exists before initLocation registers it; as an inner class
     * it writes into this activity's mLocation.
     */
    public BDLocationListener mListener = new MyLocationListener();

    private void initLocation() {
        // 声明定位客户端对象
        locationClient = new LocationClient(this);
        // 注册监听函数
        locationClient.registerLocationListener(mListener);

        // 百度定位sdk定位
        BMapManager.init();
        // 配置定位参数
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationMode.Hight_Accuracy);
        // 返回的定位结果是百度经纬度，默认值gcj02
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为0ms
        option.setScanSpan(0);
        // 设置是否需要地址信息，默认为无地址
        option.setIsNeedAddress(true);
        // 设置是否打开gps进行定位
        option.setOpenGps(true);
        // 设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似为"在北京天安门附近"
        option.setIsNeedLocationDescribe(true);
        // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationPoiList(true);
        // 设置停止定位时是否忽略杀死定位进程
        option.setIgnoreKillProcess(false);
        // 设置是否收集Crash信息，默认收集，即参数为false
        option.SetIgnoreCacheException(false);
        // 设置是否需要过滤gps仿真结果，默认需要
        option.setEnableSimulateGps(false);
        // Options are applied before start; each fix is then delivered to mListener.
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // No client was made when a cached fix was shown.
        if (locationClient != null)
            locationClient.stop();
        super.onDestroy();
    }

    /**
     * 定位监听器
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stored first so that initAddress takes the own-fix branch and does not start another
            // client.
            mLocation = location;
            initAddress();// 初始化城市信息
        }
    }
}
