/*
 * Share panel filled from intent extras (url, title, imgUrl, desc, type). Tapping a channel button
 * passes everything to ShareUtils.share; copy puts the url on the clipboard; open views the url
 * and appears only for type "school". Successful shares, copy, open, cancel and taps on the
 * background close the panel. onActivityResult passes results on to ShareUtils.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.share.ShareUtils;
import com.zalterix.sdk.share.global.SHARE_TYPE;
import com.zalterix.sdk.share.global.ShareCallBack;
import com.zalterix.sdk.xuanke.R;

/**
 * 分享面板：把 url（可带 title、imgUrl、desc）分享到微信、朋友圈、QQ，或复制链接；
 * type 为 "school" 时是小课堂的页面，还可以直接打开它。
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private String url;
	private String title;
	private String imgUrl;
	private String desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		url = getIntent().getStringExtra("url");
		imgUrl = getIntent().getStringExtra("imgUrl");
		desc = getIntent().getStringExtra("desc");
		// The type decides both the default title and whether the open button is shown.
		boolean school = "school".equals(getIntent().getStringExtra("type"));
		title = getIntent().getStringExtra("title");
		// A title from the intent is kept; otherwise the default is chosen by type, and this title
		// is also the one that gets shared.
		if (TextUtils.isEmpty(title)) {
			title = school ? "分享到小课堂" : "分享";
		}
		((TextView) findViewById(R.id.share_title)).setText(title);
		findViewById(R.id.share_open).setVisibility(school ? View.VISIBLE : View.GONE);
		// The root view is included, so a tap on the background reaches the final else and closes
		// the panel, just like cancel.
		int[] ids = {R.id.share_wechat, R.id.share_circle, R.id.share_qq, R.id.share_copy, R.id.share_open, R.id.share_cancel, R.id.share_root};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_wechat) {
			share(SHARE_TYPE.WEIXIN);
		} else if (id == R.id.share_circle) {
			share(SHARE_TYPE.WEIXIN_CIRCLE);
		} else if (id == R.id.share_qq) {
			share(SHARE_TYPE.QQ);
		} else if (id == R.id.share_copy) {
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(url);
			Toast.makeText(this, "已复制链接", Toast.LENGTH_SHORT).show();
			finish();
		} else if (id == R.id.share_open) {
			// Opens the url in whatever app handles it; the panel closes whether or not that app
			// is still showing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			finish();
		} else {
			finish();
		}
	}

	private void share(SHARE_TYPE type) {
		// ShareUtils takes the image, title, description and link in that order.
		ShareUtils.share(this, type, imgUrl, title, desc, url, new ShareCallBack() {
			@Override
			public void onclick(int position, SHARE_TYPE shareType) {
			}

			@Override
			public void onResult(SHARE_TYPE shareType) {
				// A result or success closes the panel; an error only shows a toast and a cancel
				// does nothing, so the user can pick another channel.
				finish();
			}

			@Override
			public void onSuccess(SHARE_TYPE shareType) {
				finish();
			}

			@Override
			public void onError(SHARE_TYPE shareType, Throwable throwable) {
				Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_TYPE shareType) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on because a share channel may answer through this activity's result.
		ShareUtils.onActivityResult(this, requestCode, resultCode, data);
	}
}
