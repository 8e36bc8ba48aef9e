/*
 * Resets a forgotten password in two steps, using a phone number and an SMS code. The code button
 * checks the number, asks the server to send an SMS code and runs a 60-step countdown on the
 * button. The next button checks the number and code, then posts the new password on a worker
 * thread. The reply comes back as a Message to the field Handler, which closes on success or
 * reports a wrong code, a failure or a network error.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.LogUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 *
 */
public class RetrieveActivity extends Activity implements OnClickListener {
     /**
      * Created as a field on the UI thread, so replies are handled there. what holds the request
      * state, arg1 the server status (0 is success) and obj the server message. Only the text
      * "验证码错误" gets its own toast; any other failure shows a general one.
      */
     @SuppressLint("HandlerLeak")
     private Handler handler = new Handler() {
          public void handleMessage(android.os.Message msg) {
               switch (msg.what) {
               case BaseModel.HTTP_STATUS_FINISH_TIMEOUT:
                    Toast.makeText(RetrieveActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
               case BaseModel.HTTP_STATUS_FINISH_SUCCESS:
                    if (msg.arg1 == 0) {
                         Toast.makeText(RetrieveActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                         finish();
                    } else {
                         String s = (String) msg.obj;
                         if (s != null && "验证码错误".equals(s.trim())) {
                              Toast.makeText(RetrieveActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                         } else {
                              Toast.makeText(RetrieveActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                         }
                    }
                    break;
               }
          };
     };
     /**
      * Countdown length passed to TimeShow and also shown on the code button right away.
      */
     private final int   COUNT_TIME = 60;
     private Button      btnCode;
     private Button      btnNext;
     private EditText    registPhone;
     private EditText    registCode;
     private EditText    passWord;
     private BaseModel   model;
     /**
      * Read from the inputs on the UI thread, then used by the worker thread in thePhoneIsOk.
      */
     private String      phoneNum, code, word;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
          setContentView(R.layout.activity_retrieve);
          requestWindow();
          initView();
     }

     private void requestWindow() {
          getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
          TextView title = (TextView) findViewById(R.id.tv_title);
          title.setText("找回密码");
          View back = findViewById(R.id.back);
          back.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    finish();
               }
          });
     }

     private void initView() {
          btnCode = (Button) findViewById(R.id.retrieve_getcode);
          btnNext = (Button) findViewById(R.id.retrieve_next);
          registPhone = (EditText) findViewById(R.id.retrieve_phone);
          registCode = (EditText) findViewById(R.id.retrieve_code);
          passWord = (EditText) findViewById(R.id.retrieve_password);
          btnCode.setOnClickListener(this);
          btnNext.setOnClickListener(this);
     }

     @Override
     public void onClick(View v) {
          switch (v.getId()) {
          // 获取验证码
          case R.id.retrieve_getcode:
               sendSMSTime();
               break;
          // 下一步
          case R.id.retrieve_next:
               thePhoneIsOk();
               break;
          }
     }

     /** 默认发送短信接口 */
     private void sendSMSTime() {
          phoneNum = registPhone.getText().toString().trim();
          // The number must be non-empty and pass isMobileNO; otherwise no request is made and a
          // prompt is shown.
          if (!StringUtils.isEmpty(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
               String path = String.format(UrlHeader.urlSMS, phoneNum);
               // Doing is empty, so the reply to the SMS request is ignored; the countdown starts
               // whether or not the request succeeds.
               TaskUtils task = new TaskUtils(this) {
                    @Override
                    public void Doing(Message msg) {
                    }
               };
               task.ThreadRun(path);
               btnCode.setText(String.valueOf(COUNT_TIME));
               new YXUtils() {

                    @Override
                    public void IsDoing(Message msg) {
                         // what 1 is a tick that carries the remaining count in arg1 and disables
                         // the button; what 2 ends the countdown and enables the button again.
                         switch (msg.what) {
                         case 1:
                              btnCode.setClickable(false);
                              btnCode.setText(msg.arg1 + ""); // 这里得到是int型
                              break;
                         case 2:
                              btnCode.setText("重新获取");
                              btnCode.setClickable(true);
                              break;
                         }
                    }
               }.TimeShow(COUNT_TIME);
          } else {
               LogUtils.toastMessage(getApplicationContext(), "请输入手机号");
          }
     }

     /** 短信验证 */
     private void thePhoneIsOk() {
          phoneNum = registPhone.getText().toString().trim();
          code = registCode.getText().toString().trim();
          word = passWord.getText().toString().trim();
          if (!StringUtils.isEmpty(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
               if (StringUtils.isEmpty(code)) {
                    LogUtils.toastMessage(getApplicationContext(), "请输入验证码");
               } else {
                    // The request runs off the UI thread; its result returns through handler.
                    new Thread(new Runnable() {
                         public void run() {
                              model = new BaseModel();
                              // Each user value is URL-encoded so characters such as '&' or '+'
                              // cannot break the query string. The constant "2" is passed
                              // unencoded. The password goes in the POST body, not the URL.
                              model.url = String.format(UrlHeader.urlSMSModify, encodeParam(phoneNum), encodeParam(code), "2");
                              model.postParams.add(new BasicNameValuePair("user_password", word));
                              model.client = CustomerHttpClient.getHttpClient(3000);
                              model.postRequest();
                              Message msg = new Message();
                              // curStatus tells the Handler whether the request finished or timed
                              // out; status and message come from the server.
                              msg.what = model.curStatus;
                              msg.arg1 = model.status;
                              msg.obj = model.message;
                              handler.sendMessage(msg);
                         };
                    }).start();
               }
          } else {
               LogUtils.toastMessage(getApplicationContext(), "请输入手机号");
          }
     }

     /**
      * Every Java platform must support UTF-8, so the catch is not expected to run; it rethrows
      * unchecked so callers need no checked exception.
      */
     private static String encodeParam(String value) {
          try {
               return URLEncoder.encode(value, "UTF-8");
          } catch (UnsupportedEncodingException e) {
               throw new IllegalStateException(e);
          }
     }

}
