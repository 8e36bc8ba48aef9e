/*
 * Builds the form for a new or edited post: title, description, photos, one group and a location,
 * then uploads them as a multipart request. onCreate sets up the custom title bar, starts the
 * location client and binds the views. In edit mode it then fills the form from a Microblog extra
 * and downloads each stored photo again into a local file. Photo paths live in checks, which the
 * grid adapter, the picker result and the upload all share. isOk builds parms and validates the
 * form, then submit posts on a worker thread, and a Handler reports back on the UI thread.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.daltalin.yuxiang.adapter.ReleaseSelectPicturesAdapter;
import com.daltalin.yuxiang.data.CheckAddress;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.Latlng;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Uploadphotos;
import com.daltalin.yuxiang.model.HostModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布送物品微博和发布想要物品微博共用这个activity，也用于编辑已有微博
 *
 */
public class ReleaseActivity extends Activity implements OnClickListener{
     // 请求码
    
     public static final int         RESULT_ADDRESS_CODE = 3;
     /**
      * Request code for ChoiceGroupActivity; onActivityResult reads its "group" extra into
      * selectGroup.
      */
     public static final int         CHECK_GROUPS_RESULT = 3;
     public TextView                 gv_tv;
     /**
      * Static so the choice outlives this instance; it is set from an edited post or the group
      * picker, and onDestroy resets it to null.
      */
     public static Group             selectGroup;
     private View                    address;
     private TextView                addressTv;
     private View                    checkGroups;
     private TextView                checkGroupsTv;
     /**
      * Absolute paths of the photos to upload, in grid order. A picker result replaces the whole
      * list, so anything holding the old list must be rebuilt.
      */
     private ArrayList<String>       checks              = new ArrayList<String>();
     private GridView                gv;
     private ReleaseSelectPicturesAdapter adapter;
     private EditText                title;
     private EditText                content;
     private Dialog                  dialog;
     private Button                  edit;
     private Button                  release;
     private String                  micType;
     /**
      * Form fields that isOk builds and submit's worker thread reads; a new map is made on every
      * publish tap.
      */
     private Map<String, String>     parms;
     /**
      * Post being edited, or null for a new one; this null test picks the create or update URL and
      * the success message.
      */
     private Microblog               microblog;
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
          setContentView(R.layout.activity_release);
          requestWindow();
          // init must run before initLocation, which configures and starts the client that init
          // creates.
          init();
          initLocation();
          initView();
          // initData runs last because it writes into the views and adapter that initView sets up.
          initData();
     }

     private void initData() {
          // A Microblog extra means edit mode; without one, the post type comes from the "type"
          // string extra.
          microblog = (Microblog) getIntent().getSerializableExtra("microblog");
          if (microblog != null) {
               content.setText(microblog.getMicdescirbe());
               title.setText(microblog.getMictity());
               micType = microblog.getMicroblog_type();
               // Each existing photo is downloaded again into a local file. The paths join checks
               // on the UI thread, once each download ends.
               for (int i = 0; i < microblog.getUploadphotos().size(); i++) {
                    saveImage(microblog.getUploadphotos().get(i), getFile(i));
               }
               if (microblog.getGroupmic() != null) {
                    // Each group is copied in turn into selectGroup, so only the last group of the
                    // list stays selected.
                    for (int i = 0; i < microblog.getGroupmic().size(); i++) {
                         Group gc = microblog.getGroupmic().get(i);
                         Group g = new Group();
                         g.setGroup_id(gc.getGroup_id());
                         g.setGroup_name(gc.getGroup_name());
                         selectGroup = g;
                    }
               }
               setSelectGroup();
          } else {
               micType = getIntent().getStringExtra("type");
          }

          TextView title = (TextView) findViewById(R.id.titlebar3_title);
          // "2" is the wanted-item type; any other value, including a null type, is shown as a
          // gift.
          if ("2".equals(micType)) {
               title.setText("想要");
               content.setHint("说些什么吧");
          } else {
               title.setText("赠送");
               content.setHint("介绍一下吧");
          }
     }

     @Override
     protected void onResume() {
          // When returning here, shows the name of a place that has one; a location fix alone sets
          // no name, so the label keeps its text.
          if (mAddress != null && !StringUtils.isEmpty(mAddress.getName())) {
               addressTv.setText(mAddress.getName().trim());
          }
          super.onResume();
     }
     
     /**
      * Downloads one photo on a new thread and saves it to file. The Handler is built on the
      * caller's thread, which is the UI thread when called from initData, so checks and the
      * adapter change only there. Only an HTTP 200 reply posts the path; any other code or an
      * exception leaves the photo out, with no message to the user.
      */
     @SuppressLint("HandlerLeak")
     private void saveImage(Uploadphotos uploadphotos, final File file) {
          final Handler handler = new Handler() {

               @Override
               public void handleMessage(android.os.Message msg) {
                    checks.add((String) msg.obj);
                    adapter.notifyDataSetChanged();
                    setGVTV();
               }
          };
          new Thread(new Runnable() {
               @Override
               public void run() {
                    String path = UrlHeader.urlImage + uploadphotos.getPicture_url();
                    try {
                         URL url = new URL(path);
                         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                         conn.setConnectTimeout(10000);
                         conn.setRequestMethod("GET");
                         if (conn.getResponseCode() == 200) {
                              Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream());
                              YXUtils.saveFile(bm, file);
                              // The absolute path goes over as msg.obj and handleMessage appends
                              // it, so photos appear in the order their downloads finish, not in
                              // list order.
                              handler.sendMessage(handler.obtainMessage(0, file.getAbsolutePath()));
                         }
                    } catch (MalformedURLException e) {
                         e.printStackTrace();
                    } catch (ProtocolException e) {
                         e.printStackTrace();
                    } catch (IOException e) {
                         e.printStackTrace();
                    }
               }
          }).start();
     }

     /**
      * Names follow <user_id>_IMG_yyyyMMdd_HHmmss_<i>.jpg in the app's image folder. The index
      * keeps names apart when several are built in the same second, e.g. indices 0 and 1 in one
      * loop.
      */
     @SuppressLint("SimpleDateFormat")
     public File getFile(int i) {
          Date datet = new Date(System.currentTimeMillis());
          SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
          String fileName = BaseApplication.getSelf().getLoginUser().getUser_id() + "_" + format.format(datet) + "_" + i + ".jpg";
          return new File(BaseApplication.getSelf().imageDir, fileName);
     }

     private void initView() {
           checkGroups = findViewById(R.id.release_checked_group);
           checkGroupsTv = (TextView) findViewById(R.id.release_checked_group_tv);
           address = findViewById(R.id.release_address);
           addressTv = (TextView) findViewById(R.id.release_address_tv);
           gv = (GridView) findViewById(R.id.release_gv);
           gv_tv = (TextView) findViewById(R.id.release_gv_tv);
           title = (EditText) findViewById(R.id.release_title);
           content = (EditText) findViewById(R.id.release_content);
          // The adapter is built on this checks list, so a picker result that replaces the list
          // also needs a new adapter.
          adapter = new ReleaseSelectPicturesAdapter(this, checks, gv);
          gv.setAdapter(adapter);
          address.setOnClickListener(this);
          checkGroups.setOnClickListener(this);
          gv.setOnItemClickListener(new OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only a position equal to checks.size(), one past the last photo, opens
                    // PhoneActivity with the current paths; the result comes back under request
                    // code 1.
                    if (position == checks.size()) {
                         Intent i = new Intent(getApplicationContext(), PhoneActivity.class);
                         i.putStringArrayListExtra("data", checks);
                         startActivityForResult(i, 1);
                    }
               }
          });
     }

     @Override
     public void onClick(View v) {
          Intent in = null;
          switch (v.getId()) {
          case R.id.release_address: // 选择所在位置
               in = new Intent(ReleaseActivity.this, CheckAddressActivity.class);
               startActivityForResult(in, RESULT_ADDRESS_CODE);
               break;
          case R.id.release_checked_group: // 选择兴趣群组
               in = new Intent(ReleaseActivity.this, ChoiceGroupActivity.class);
               startActivityForResult(in, CHECK_GROUPS_RESULT);
               break;
          }
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Request code 1 is the photo picker; its "data" list replaces checks.
          if (requestCode == 1 && data != null) {
               checks = data.getStringArrayListExtra("data");
               Log.e("onActivityResult", checks.toString());
               adapter = new ReleaseSelectPicturesAdapter(this, checks, gv);
               // Binding the new adapter and updating the empty hint are passed to
               // YXUtils.TimeShow(1) through IsDoing rather than done at once.
               new YXUtils() {
                    @Override
                    public void IsDoing(Message msg) {
                         gv.setAdapter(adapter);
                         setGVTV();
                    }
               }.TimeShow(1);
          }
          if (requestCode == CHECK_GROUPS_RESULT && data != null) {
               selectGroup = (Group) data.getSerializableExtra("group");
               setSelectGroup();
          }
     }

     /** 判断物品信息是否填写完整 */
     private void isOk() {
          String st1 = title.getText().toString().trim();
          String st2 = content.getText().toString().trim();
          // parms is rebuilt before validation, so even a rejected tap replaces the previous map.
          // microblog_id is added only when editing.
          parms = new HashMap<String, String>();
          parms.put("user_id", BaseApplication.getSelf().getLoginUser().getUser_id());
          parms.put("microblog_type", micType);
          if (microblog != null) {
               parms.put("microblog_id", microblog.getMicroblog_id());
          }
          parms.put("mictity", st1);
          parms.put("micdescirbe", st2);
          parms.put("usermic_type", "1");
          parms.put("group_id", getGroupsId());
          // With no fix of its own, the screen uses the last fix held by MainActivity.
          if (mLocation == null && MainActivity.location != null) {
               mLocation = MainActivity.location;
          }
          // Three location cases follow. The first sends the name and coordinates from mAddress,
          // so mAddress must be set whenever the label shows a chosen place. The second, when the
          // label still shows its default text, sends the fix's city with "市" removed ("杭州市"
          // becomes "杭州") plus its coordinates. The last, e.g. for "不显示位置", sends only coordinates
          // and no address.
          if (addressTv != null && !StringUtils.isEmail(addressTv.getText().toString()) && !"不显示位置".equals(addressTv.getText()) && !"所在位置".equals(addressTv.getText())) {
               parms.put("address", mAddress.getName());
               parms.put("latitude", mAddress.getLocation().getLat() + "");
               parms.put("longitude", mAddress.getLocation().getLng() + "");
          } else if ("所在位置".equals(addressTv.getText())) {
               if (mLocation != null) {
                    // A fix without address data has no city; the address is then left empty.
                    String city = mLocation.getCity() == null ? "" : mLocation.getCity().replace("市", "");
                    parms.put("address", city);
                    parms.put("latitude", mLocation.getLatitude() + "");
                    parms.put("longitude", mLocation.getLongitude() + "");
               }
          } else {
               if (mLocation != null) {
                    parms.put("latitude", mLocation.getLatitude() + "");
                    parms.put("longitude", mLocation.getLongitude() + "");
               }
          }

          // Checks run in order and stop at the first failure: title, description, group, then
          // photos. Type "1" needs at least one photo; any other type with no photos asks for
          // confirmation in showDialog instead of posting.
          if (StringUtils.isEmpty(st1)) {
               Toast.makeText(getApplicationContext(), "请填写物品标题", Toast.LENGTH_SHORT).show();
          } else if (StringUtils.isEmpty(st2)) {
               Toast.makeText(getApplicationContext(), "请填写物品描述", Toast.LENGTH_SHORT).show();
          } else if (selectGroup == null) {
               Toast.makeText(getApplicationContext(), "请选择一个群组", Toast.LENGTH_SHORT).show();
          } else if (checks.size() == 0 && "1".equals(micType)) {
               Toast.makeText(getApplicationContext(), "请添加物品图片", Toast.LENGTH_SHORT).show();
          } else if (checks.size() == 0) {
               showDialog();
          } else {
               submit();
          }
     }

     /**
      * Shows the chosen group's trimmed name, or the prompt text when none is chosen.
      */
     private void setSelectGroup() {
          if (selectGroup == null) {
               checkGroupsTv.setText("选择群组");
          } else {
               checkGroupsTv.setText(selectGroup.getGroup_name().trim());
          }
     }

     /**
      * Fills the custom title bar; its right button runs isOk. initData later overwrites the title
      * text with the post type.
      */
     private void requestWindow() {
          getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar3);
          TextView title = (TextView) findViewById(R.id.titlebar3_title);
          Button back = (Button) findViewById(R.id.titlebar3_back);
          Button ok = (Button) findViewById(R.id.titlebar3_more);
          ok.setText("发布");
          ok.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    isOk();
               }
          });
          back.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    finish();
               }
          });
          title.setText("发布");
     }

     private void submit() {
          // A local progress dialog, separate from the dialog field, that the Handler closes once
          // the reply arrives.
          final MyProgressDialog dialog = new MyProgressDialog(ReleaseActivity.this);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setMessage("正在提交");
          dialog.show();
          @SuppressLint("HandlerLeak")
          final Handler handler = new Handler() {
               @Override
               public void handleMessage(Message msg) {
                    Log.e("post", msg.obj.toString());
                    // Status 0 means success, and msg.obj then holds the server's data. For a new
                    // post, that data is parsed into a Microblog and put at the front of
                    // HostModel.microblogs. MainActivity gets a share flag, with "+2" for type "1"
                    // and "-2" otherwise. An edit only shows a message.
                    if (msg.what == 0) {
                         if (microblog == null) {
                              HostModel.microblogs.add(0,JSONObject.parseObject(msg.obj.toString(), Microblog.class));
                              Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                              MainActivity.isShowShare = true;
                              if ("1".equals(micType)) {
                                   MainActivity.showShareValue = "+2";
                              } else {
                                   MainActivity.showShareValue = "-2";
                              }
                         } else {
                              Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT).show();
                         }
                         finish();
                    } else {
                         // Any other status shows the server's message or the connection error
                         // text and keeps the form open.
                         Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    super.handleMessage(msg);
               }
          };
          new Thread(new Runnable() {
               @Override
               public void run() {
                    // Paths are turned into File objects on the worker thread, from the current
                    // checks list.
                    File[] f = getFiles();
                    String post = null;
                    try {
                         Log.e("YXUtils.upFile", "进入线程");
                         String path = UrlHeader.urlReleasetext;
                         // Editing posts to the update URL; in that case parms already carries
                         // microblog_id.
                         if (microblog != null) {
                              path = UrlHeader.urlUpdateMic;
                         }
                         Log.i("path", path);
                         post = YXUtils.upFile(path, parms, f);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    Message msg = new Message();
                    // An empty or null reply, including one after an exception, becomes status 1
                    // with a connection error text.
                    if (!StringUtils.isEmpty(post)) {
                         JSONObject obj = JSONObject.parseObject(post);
                         msg.what = obj.getInteger("status");
                         if (msg.what == 0) {
                              msg.obj = obj.getString("data");
                         } else {
                              msg.obj = obj.getString("message");
                         }
                    } else {
                         msg.what = 1;
                         msg.obj = "连接服务器失败";
                    }
                    handler.sendMessage(msg);

               }
          }).start();
     }

     /**
      * Builds one File per path in checks, in the same order; an empty list gives an empty array.
      */
     public File[] getFiles() {
          File[] f = new File[checks.size()];
          for (int i = 0; i < checks.size(); i++) {
               f[i] = new File(checks.get(i));
          }
          return f;
     }

     /**
      * Asks before posting with no photos. The edit button only closes the dialog so the user can
      * add photos; the release button closes it and calls submit.
      */
     private void showDialog() {
          dialog = new Dialog(this);
          View view = View.inflate(this, R.layout.dialog_release, null);
          edit = (Button) view.findViewById(R.id.release_edit);
          release = (Button) view.findViewById(R.id.release_release);
          dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
          edit.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                    dialog.dismiss();
               }
          });
          release.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                    dialog.dismiss();
                    submit();
               }
          });
          dialog.setContentView(view);
          dialog.show();
     }

     /**
      * Returns an empty string when no group is chosen; isOk puts it into parms as group_id before
      * its own group check.
      */
     private String getGroupsId() {
          String id = "";
          if (selectGroup != null) {
               id = selectGroup.getGroup_id();
          }
          return id;
     }

     /**
      * Static; each location fix replaces it, onResume and isOk read its name, and onDestroy
      * clears it.
      */
     public static CheckAddress mAddress;
     public LocationClient      locationClient;
     /**
      * Last fix from the location client; isOk falls back to MainActivity's fix if none has
      * arrived.
      */
     public BDLocation          mLocation;
     public BDLocationListener  mListener = new MyLocationListener();

     @Override
     protected void onDestroy() {
          selectGroup = null;
          mAddress = null;
          // Static state is cleared so the next opening starts with no group or address, and
          // location updates stop with the screen.
          locationClient.stop();
          super.onDestroy();
     }

     private void init() {
          locationClient = new LocationClient(this); // 声明LocationClient类
          locationClient.registerLocationListener(mListener); // 注册监听函数
          BMapManager.init();
     }

     private void initLocation() {
          LocationClientOption option = new LocationClientOption();
          option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
          option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
          option.setScanSpan(0);// 设置发起定位请求的间隔时间
          option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
          option.setOpenGps(true); // 打开gps
          option.setLocationNotify(true);
          option.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址描述
          option.setIsNeedLocationPoiList(true); // 返回的定位结果包含POI
          option.setIgnoreKillProcess(false);
          option.SetIgnoreCacheException(false);
          option.setEnableSimulateGps(false);
          locationClient.setLocOption(option);
          // Starts locating with the options above; fixes arrive through MyLocationListener.
          locationClient.start();

     }

     /**
      * Each fix replaces mLocation and builds a new mAddress that holds coordinates only, which
      * drops any place name chosen earlier.
      */
     public class MyLocationListener implements BDLocationListener {
          @Override
          public void onReceiveLocation(BDLocation location) {
               mLocation = location;
               mAddress = new CheckAddress();
               Latlng ll = new Latlng();
               ll.setLat(location.getLatitude());
               ll.setLng(location.getLongitude());
               mAddress.setLocation(ll);
          }
     }

     public void setGVTV() {
          // The hint under the grid shows only when there are no photos; it is called after each
          // change to the photos.
          if (checks.size() > 0) {
               gv_tv.setVisibility(View.GONE);
          } else {
               gv_tv.setVisibility(View.VISIBLE);
          }
     }

}
