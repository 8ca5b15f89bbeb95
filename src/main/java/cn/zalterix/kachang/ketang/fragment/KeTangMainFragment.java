/*
 * Shows a fixed web page in the base web-view fragment, appending the current user's token to the
 * address as a query parameter.
 */
package cn.zalterix.kachang.ketang.fragment;

import cn.zalterix.kachang.common.fragment.base.BaseWebViewFragment;
import cn.zalterix.kachang.common.model.UserInfo;

public class KeTangMainFragment extends BaseWebViewFragment {

    @Override
    protected void initViewData() {
        super.initViewData();
        yxt_kc_webview.loadUrl("https://answers.learnhub.example/m?token="+ UserInfo.getUserInfo().getToken());

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
