/*
 * SMS code login. The get-code button sends the phone number to the SMS endpoint and, on status
 * 200, disables itself for a 60-second countdown. The login button sends the phone number and
 * code; on status 200 the reply is parsed into AppContext.loginBean, AppContext.flag is set to 1
 * and the screen closes. The timer field holds the running countdown so that onDestroy can cancel
 * it.
 */
package com.zalterix.sdk.xuanke.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码登录：手机号取验证码（type=3，60 秒后可重发），再用验证码登录（/user/smsLogin，回复同 /user/login）。
 */
public class SmsLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEt;
	private EditText codeEt;
	private Button getCodeBtn;
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_login);
		phoneEt = (EditText) findViewById(R.id.sms_login_phone);
		codeEt = (EditText) findViewById(R.id.sms_login_code);
		getCodeBtn = (Button) findViewById(R.id.sms_login_get_code);
		getCodeBtn.setOnClickListener(this);
		findViewById(R.id.sms_login_btn).setOnClickListener(this);
		findViewById(R.id.sms_login_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The phone number is read and trimmed on every click, including back, so both actions
		// below use the same value.
		String phone = phoneEt.getText().toString().trim();
		if (id == R.id.sms_login_back) {
			finish();
		} else if (id == R.id.sms_login_get_code) {
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			sendSms(phone);
		} else if (id == R.id.sms_login_btn) {
			String code = codeEt.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
				Toast.makeText(this, "手机号/验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			login(phone, code);
		}
	}

	private void sendSms(String phone) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phone);
		map.put("type", "3");
		OKHttpUtil.getInstance().get(this, "https://api.service.example/user/sendSms", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					Toast.makeText(SmsLoginActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					// The countdown starts only after the server confirms; a failed send leaves
					// the button enabled for another try.
					if (200 == Integer.parseInt(jo.getString("status"))) {
						startCountDown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each call creates a new timer; the button stays disabled until onFinish, so the user cannot
	 * start a second countdown.
	 */
	private void startCountDown() {
		getCodeBtn.setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division rounds down: 59400 ms left shows "59秒后重发".
				getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("获取验证码");
			}
		}.start();
	}

	private void login(String phone, String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phone);
		map.put("smsCode", code);
		OKHttpUtil.getInstance().get(this, "https://api.service.example/user/smsLogin", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					Toast.makeText(SmsLoginActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					if (200 == Integer.parseInt(jo.getString("status"))) {
						// The whole reply is parsed again as a LoginBean, the same type other
						// screens use for AppContext.loginBean.
						AppContext.loginBean = HttpJsonCommonParser.getResponse(responseString, LoginBean.class);
						AppContext.flag = 1;
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
