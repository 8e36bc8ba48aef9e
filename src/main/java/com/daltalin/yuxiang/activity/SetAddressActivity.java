/*
 * Edits the user's detailed address in a single text field, reusing the nickname layout. A clear
 * icon and a title-bar done button both go through onClick. The field starts with the stored
 * address trimmed. Done sends the trimmed text through updata, which rejects empty input with a
 * toast and otherwise sends the user_address field; on success it updates the cached login user
 * and closes. Back goes through KeyBack, which opens MainActivity first when the application's
 * activity count is 0.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

public class SetAddressActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Reuses the nickname layout, so the view ids below are the set_nickname ones.
        setContentView(R.layout.activity_setnickname);
        requestWindow();
        initView();
    }

    private EditText content;
    private ImageView cancle;
    private User user;

    /**
     * 初始化界面
     */
    private void initView() {
        user = BaseApplication.getSelf().getLoginUser();
        content = (EditText) findViewById(R.id.set_nickname_content);
        cancle = (ImageView) findViewById(R.id.set_nickname_cancle);
        cancle.setOnClickListener(this);
        // Shows the saved address trimmed; the hint below appears only once the field is empty.
        content.setText(user.getUser_address().trim());
        content.setHint("例如：示例路1号");
    }

    @Override
    public void onClick(View view) {
        // Handles both the clear icon and the done button, which requestWindow registers with this
        // same listener.
        switch (view.getId()) {
            case R.id.set_nickname_cancle:
                content.setText("");
                break;
            case R.id.titlebar2_more:
                // Trimmed, so input of only spaces becomes empty and is refused in updata.
                updata(content.getText().toString().trim());
                break;
        }
    }

    private Button more;

    /**
     * 初始化头部
     */
    private void requestWindow() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar2);
        TextView title = (TextView) findViewById(R.id.titlebar2_title);
        title.setText("详细地址");
        View back = findViewById(R.id.back2);
        more = (Button) findViewById(R.id.titlebar2_more);
        more.setText("完成");
        more.setOnClickListener(this);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyBack();
            }
        });
    }

    /**
     * 返回键
     */
    private void KeyBack() {
        // When the application's activity count is 0, MainActivity is opened before this screen
        // finishes; otherwise the screen just finishes.
        if(BaseApplication.getSelf().getActivityCount() == 0){
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 更新信息
     */
    private void updata(final String str) {
        // Empty input never reaches the server; the screen stays open and a toast is shown.
        if (StringUtils.isEmpty(str)) {
            Toast.makeText(getApplicationContext(), "请添加地址", Toast.LENGTH_SHORT).show();
        } else {
            String path = String.format(UrlHeader.urlUpdataPersonal, user.getUser_id(), "user_address=" + StringUtils.toURLEncoded(str));
            new TaskUtils(this) {
                @Override
                public void Doing(Message msg) {
                    switch (msg.what) {
                        // On what 0 the cached user gets the new address and the screen closes;
                        // any other result is only logged, leaving the screen open.
                        case 0:
                            Log.e("msg", "成功" + msg.obj.toString());
                            user.setUser_address(str);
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
}
