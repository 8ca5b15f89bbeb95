/*
 * Shows an about screen with the installed version name and links that open WebActivity with a
 * title extra, plus type "set" for the about link. Each link is wired in onCreate to the shared
 * onClick, which either starts the web page or, for the back layout, closes the screen.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;

public class ConcernXuanke extends Activity implements View.OnClickListener {

    private LinearLayout llt_back;
    private TextView contract;
    private RelativeLayout proco_layout;
    private TextView yxt_addresses;
    private TextView current_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concernxuanke);
        llt_back = (LinearLayout) findViewById(R.id.llt_back);
        llt_back.setOnClickListener(this);
        contract = (TextView) findViewById(R.id.contract);
        contract.setOnClickListener(this);
        yxt_addresses = (TextView) findViewById(R.id.yxt_addresses);
        yxt_addresses.setOnClickListener(this);
        proco_layout = (RelativeLayout) findViewById(R.id.proco_layout);
        proco_layout.setOnClickListener(this);
        current_version = (TextView) findViewById(R.id.current_version);
        // The label is built from getVersionName, so a failed lookup shows the prefix with an
        // empty version.
        current_version.setText("当前版本V " + getVersionName());
    }

    @Override
    public void onClick(View v) {
        // contract and proco_layout start the same page with the same title; only yxt_addresses
        // adds the "set" type and its own title.
        if (v.getId() == R.id.contract) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "示例平台用户协议");
            startActivity(intent);
        } else if (v.getId() == R.id.proco_layout) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "示例平台用户协议");
            startActivity(intent);
        } else if (v.getId() == R.id.yxt_addresses) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("type", "set");
            intent.putExtra("title", "关于示例应用");
            startActivity(intent);
        } else if (v.getId() == R.id.llt_back) {
            finish();
        }
    }

    /**
     * Reads the versionName of this app's own package from PackageManager; any exception is
     * printed and the initial empty string is returned instead.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
