/*
 * Lets the user pick one of two genders and saves the choice. check holds the current choice:
 * initView seeds it from the stored sex through setImg, the two rows set it to 1 or 0, and done
 * sends it as user_sex. On success, the sex value from the server's returned user object, not the
 * local choice, is written to the cached login user before the screen closes. Back goes through
 * KeyBack, which opens MainActivity first when the application's activity count is 0.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;

public class SetGenderActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setgender);
        requestWindow();
        initView();
    }

    private View check1;
    private View check2;
    private User user;
    private ImageView img1;
    private ImageView img2;

    /**
     * 初始化界面
     */
    private void initView() {
        user = BaseApplication.getSelf().getLoginUser();
        check1 = findViewById(R.id.set_gender_check1);
        check2 = findViewById(R.id.set_gender_check2);
        img1 = (ImageView) findViewById(R.id.set_gender_img1);
        img2 = (ImageView) findViewById(R.id.set_gender_img2);
        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        setImg(user.getUser_sex());
    }

    /**
     * Current choice, kept in step with the two tick images by setImg; taps set only 1 or 0, while
     * the seed is whatever sex is stored.
     */
    private int check;

    private void setImg(int sex) {
        this.check = sex;
        // Only 1 ticks the first row; every other value, 0 included, ticks the second.
        if (sex == 1) {
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.INVISIBLE);
        } else {
            img2.setVisibility(View.VISIBLE);
            img1.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_gender_check1:
                setImg(1);
                break;
            case R.id.set_gender_check2:
                setImg(0);
                break;
            case R.id.titlebar2_more:
                setSex();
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
        title.setText("性别");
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
        // finishes.
        if (BaseApplication.getSelf().getActivityCount() == 0) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 设置性别
     */
    private void setSex() {
        String type = "";
        // Only 0 sends user_sex=0; any other value of check sends user_sex=1.
        if (check == 0) {
            type = "user_sex=0";
        } else {
            type = "user_sex=1";
        }
        // The id is read from the application's login user rather than the user field, though both
        // come from getLoginUser.
        String path = String.format(UrlHeader.urlUpdataPersonal, BaseApplication.getSelf().getLoginUser().getUser_id(), type);
        new TaskUtils(this) {
            @Override
            public void Doing(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The response must hold a user object; its user_sex is stored, and
                        // fastjson's getIntValue gives 0 when that key is absent.
                        JSONObject o = JSONObject.parseObject(msg.obj.toString());
                        o = o.getJSONObject("user");
                        int sex = o.getIntValue("user_sex");
                        user.setUser_sex(sex);
                        finish();
                        break;
                    // Failure is silent: no log or toast, and the screen stays open.
                    default:
                        break;
                }
            }
        }.ThreadRun(path);
    }
}
