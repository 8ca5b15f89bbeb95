/*
 * Shows the signed-in user's avatar, nickname and signature, and routes taps to the profile, login
 * or ConcernXuanke screens. Login state is read from the shared AppContext.loginBean on every
 * onResume. When that bean is present, the profile is requested by user id, cached in
 * AppContext.userInfoBean and drawn by setUserInfo. Otherwise setUserLogout shows fixed
 * placeholder texts and image. Because this runs on each resume, coming back from login or profile
 * editing redraws the header.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView tv_name, tv_remark;
	private LinearLayout llayout_back, user_info;
	private RelativeLayout concern_xuanke;
	private ImageView img_HeadPhoto;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		img_HeadPhoto = (ImageView) findViewById(R.id.img_Head);
		llayout_back = (LinearLayout) findViewById(R.id.llayout_back);
		llayout_back.setOnClickListener(this);
		concern_xuanke = (RelativeLayout) findViewById(R.id.concern_xuanke);
		concern_xuanke.setOnClickListener(this);
		user_info = (LinearLayout) findViewById(R.id.user_info);
		user_info.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These options are rebuilt on every resume and must exist before the request's callback
		// reaches setUserInfo, which hands them to the image loader for a cached, circle-cropped
		// avatar.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		if (AppContext.loginBean != null) {
			Map<String, String> userMap = new HashMap<>();
			userMap.put("userId", AppContext.loginBean.getData().getResult()
					.getId());
			getUserInfo(userMap);
		} else {
			setUserLogout();
		}
	}

	private void getUserInfo(Map<String, String> map) {

		// The request is asynchronous and views change only from onSuccess, so a failed request
		// leaves the header as it was.
		OKHttpUtil.getInstance().get(this,
				"https://api.courseapp.example/user/getOneInfo", map,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int httpStatusCode,
							String responseString, String errorMsg) {
						super.onSuccess(httpStatusCode, responseString,
								errorMsg);
						try {
							UserInfoBean userInfoBean = HttpJsonCommonParser
									.getResponse(responseString,
											UserInfoBean.class);
							// Only a 200 status replaces the cached profile, but setUserInfo runs
							// either way, so other statuses redraw from the previously cached
							// bean. A non-numeric status or any thrown exception skips the redraw
							// and is only printed.
							if (200 == Integer.parseInt(userInfoBean.getStatus())) {
								AppContext.userInfoBean = userInfoBean;
							}
							setUserInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String error, Throwable e) {
						super.onFailure(statusCode, error, e);
					}

				});
	}

	private void setUserInfo() {
		UserInfoBean.OneData.TwoData td = AppContext.userInfoBean.getData()
				.getResult();
		String photoUrl = td.getLogoURL();
		// An empty logo URL skips loading and keeps the previous image, such as the signed-out
		// drawable.
		if (!TextUtils.isEmpty(photoUrl)) {
			new ImageLoadUtil().LoadImgOption(img_HeadPhoto, photoUrl, options);
		}
		tv_name.setText(td.getNickName());
		tv_remark.setText(td.getSelfSign());
		// The remark is set visible on every redraw.
		tv_remark.setVisibility(View.VISIBLE);
	}

	private void setUserLogout() {
		tv_name.setText("炫课用户");
		tv_remark.setText("未登录");
		img_HeadPhoto.setImageResource(R.drawable.login_off);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Either target screen returns here through onResume, which refreshes the header.
		if (id == R.id.user_info) {
			if (AppContext.loginBean != null) {
				startActivity(new Intent(this, InfomationActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (id == R.id.llayout_back) {
			finish();
		} else if (id == R.id.concern_xuanke) {
			Intent intent = new Intent(this, ConcernXuanke.class);
			startActivity(intent);
		}
	}

}
