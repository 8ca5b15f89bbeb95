/*
 * Help screen with three rows, each opening the shared web view screen on its own help page. The
 * page address carries the signed-in user's token as a query parameter. Each row registers the
 * activity as its click listener, and onClick picks the page by the tapped view's id.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;

public class MineHelpsActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_help);
        setTitleName(true, "帮助");
        // The activity is the listener for all three rows, so onClick tells them apart only by
        // view id.
        findView(R.id.re_protocol_1).setOnClickListener(this);
        findView(R.id.re_protocol_2).setOnClickListener(this);
        findView(R.id.re_protocol_3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.re_protocol_1:
                // The token is read at click time, so the page gets the current session's token
                // rather than one captured in onCreate. The full URL reaches the web view through
                // its key_url extra.
                String url = "https://help.service.example/pVD6XIK?token=" + UserInfo.getUserInfo().getToken();
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
                startActivity(intent);
                break;

            case R.id.re_protocol_2:
                url = "https://help.service.example/pWC6VDM?token=" + UserInfo.getUserInfo().getToken();
                intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
                startActivity(intent);
                break;

            case R.id.re_protocol_3:
                url = "https://help.service.example/pWC8pcq?token=" + UserInfo.getUserInfo().getToken();
                intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
                startActivity(intent);
                break;
        }
    }
}
