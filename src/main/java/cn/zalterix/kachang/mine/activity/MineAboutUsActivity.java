/*
 * Shows the app version under the title "关于" and opens web pages in the common web-view activity.
 * Tapping current_info or tv_protol opens a page whose address carries the current user's token as
 * a query parameter. The version name comes from the package manager.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;

/**
 * description : 关于
 */
public class MineAboutUsActivity extends BaseToolBarActivity {
    /***
     * 当前版本
     */
    TextView current_version;
    TextView   current_info;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about_us);
        setTitleName(true,"关于");

        current_version=(TextView)findView(R.id.current_version);
        // If the lookup fails, getVersionName returns "", so the label reads just "V".
        current_version.setText("V"+getVersionName());

        current_info=(TextView)findView(R.id.current_info);
        // The activity itself is the listener, through the base class's click handling, which
        // onClick overrides.
        current_info.setOnClickListener(this);

        findView(R.id.tv_protol).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Base handling runs first; only then are the two view ids matched.
        super.onClick(view);

        if(view.getId() ==R.id.current_info){
            String url = "https://www.learnhub.example?token=" + UserInfo.getUserInfo().getToken();
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra(CommonWebViewActivity.key_url, url);
            startActivity(intent);
        }else if(view.getId() ==R.id.tv_protol){
            String url = "https://x.docservice.example/pVD6XIK"+ "?token=" + UserInfo.getUserInfo().getToken();
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra(CommonWebViewActivity.key_url, url);
            startActivity(intent);
        }
    }

    /**
     * 获取当前版本
     **/
    private String getVersionName() {
        PackageInfo packInfo = null;
        String version = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Looks up this app's own package with flags 0; any exception leaves version as the
            // empty string.
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }
}
