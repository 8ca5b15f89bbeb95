/*
 * Shows a fixed web page inside the app: the launching intent's extras pick the page and the
 * title-bar text, and the back button closes the screen.
 */
package com.zalterix.sdk.xuanke.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;

/**
 * 静态网页：extra title 为标题；type 为 "set" 时是关于页，"register" 或没有时是用户协议。
 */
public class WebActivity extends BaseActivity {
	static final String ABOUT_URL = "https://www.learnhub.example";
	static final String AGREEMENT_URL = "https://x.docservice.example/pVD6XIK";

	/**
	 * Builds the screen from extras alone, so reopening it with the same intent shows the same
	 * page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.web_title)).setText(title == null ? "" : title);
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Setting a plain WebViewClient keeps links opened from the page inside this WebView
		// instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		// Any type other than "set", including an unknown value, loads the agreement; calling
		// equals on the literal keeps a missing extra from throwing.
		webView.loadUrl("set".equals(getIntent().getStringExtra("type")) ? ABOUT_URL : AGREEMENT_URL);
	}
}
