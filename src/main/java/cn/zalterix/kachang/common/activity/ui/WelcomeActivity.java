/*
 * Splash screen that shows for half a second, then opens the main screen or the login screen
 * depending on whether a user is logged in.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseActivity;
import cn.zalterix.kachang.common.model.UserInfo;

public class WelcomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_welcome);
        setStatusBarColor(R.color.c_kc_333333);

        // After 500 ms, UserInfo.getUserInfo().isLogin() chooses the target: MainActivity when it
        // is true, otherwise LoginActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                UserInfo userInfo = UserInfo.getUserInfo();

                if (userInfo.isLogin()) {// 如果用户已经登录直接进入主页面
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                } else {// 如果用户还未登录去跳转到登录页面
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                // Finishing the splash keeps Back on the next screen from returning here.
                finish();
            }
        }, 500);
    }

}
