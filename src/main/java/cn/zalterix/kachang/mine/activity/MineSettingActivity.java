/*
 * Settings screen: shows the bound phone number and the cache size. onClick routes each row tap to
 * phone binding, cache clearing, the about and help screens, or logout. Logout first asks for
 * confirmation, then clears the stored user, opens the welcome screen and finishes both this
 * screen and MainActivity.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.activity.ui.LoginPhoneBindActivity;
import cn.zalterix.kachang.common.activity.ui.MainActivity;
import cn.zalterix.kachang.common.activity.ui.WelcomeActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.ActivityManagerUtils;
import cn.zalterix.kachang.mine.utils.DataCleanManager;

import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;

/**
 * 我的 -> 设置
 */
public class MineSettingActivity extends BaseToolBarActivity {

    TextView tv_bind_phone_num;
    TextView tv_cache_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_settings);
        setTitleName(true, "设置");
        tv_bind_phone_num = (TextView) findView(R.id.tv_bind_phone_num);
        tv_cache_size = (TextView) findView(R.id.tv_cache_size);

        findView(R.id.re_bind_weixin).setOnClickListener(this);
        findView(R.id.re_bind_phone).setOnClickListener(this);
        findView(R.id.re_clear_cache).setOnClickListener(this);
        findView(R.id.re_about).setOnClickListener(this);
        findView(R.id.re_help).setOnClickListener(this);
        findView(R.id.btn_mine_exite_confirm).setOnClickListener(this);

            // With no mobile on record, the row reads "未绑定" and im_bind_2 is shown. Once a number
            // is bound, both markers are hidden and the number is shown instead.
            if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())) {
                tv_bind_phone_num.setText("未绑定");
                findView(R.id.im_bind_1).setVisibility(View.GONE);
                findView(R.id.im_bind_2).setVisibility(View.VISIBLE);
            } else {

                findView(R.id.im_bind_1).setVisibility(View.GONE);
                findView(R.id.im_bind_2).setVisibility(View.GONE);
                tv_bind_phone_num.setText("" + UserInfo.getUserInfo().getMobile());
            }
        setCache();
    }

    private void setCache() {
        try {

            // The label shows whatever getTotalCacheSize returns. If that call throws, the
            // previous text stays.
            tv_cache_size.setText(""+DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.re_bind_weixin:
                break;

            case R.id.re_bind_phone:
                // Binding opens only while no number is bound, so tapping a bound row does
                // nothing.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())) {
                    startActivity(new Intent(this, LoginPhoneBindActivity.class));
                }
                break;

            case R.id.re_clear_cache:
                // The size is read again right after clearing, so the label shows what remains.
                DataCleanManager.clearAllCache(this);
                setCache();
                break;

            case R.id.re_about:
                startActivity(new Intent(this, MineAboutUsActivity.class));
                break;

            case R.id.re_help:
                startActivity(new Intent(this, MineHelpsActivity.class));
                break;

            case R.id.btn_mine_exite_confirm:
                // Only the no-argument onSuccess acts; the other two callbacks are empty.
                ConfirmDialogUtil.getInstance(this).showConfirm("咖场", "确定要退出吗？", new String[]{"取消", "确定"}, new CallBackListener() {
                    @Override
                    public void onSuccess() {
                        // The user is cleared before the welcome screen starts, so it opens with
                        // no session. MainActivity is then finished by class through
                        // ActivityManagerUtils, along with this screen.
                        UserInfo.exiteUserInfo();
                        startActivity(new Intent(MineSettingActivity.this, WelcomeActivity.class));
                        finish();
                        ActivityManagerUtils.getInstance().finishActivityclass(MainActivity.class);
                    }

                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });

                break;
        }
    }

}
