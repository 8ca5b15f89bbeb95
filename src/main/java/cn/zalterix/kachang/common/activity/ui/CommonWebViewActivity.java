package cn.zalterix.kachang.common.activity.ui;

import cn.zalterix.kachang.common.activity.base.BaseWebViewActivity;

/**
 * 通用网页页（带原生桥）：即 BaseWebViewActivity，网址同样放在 key_url 这个 extra 里。
 */
public class CommonWebViewActivity extends BaseWebViewActivity {
}
