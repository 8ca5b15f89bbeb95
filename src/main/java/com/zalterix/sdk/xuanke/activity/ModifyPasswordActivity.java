/*
 * Password change screen: onClick validates the three fields in order and calls modify only when
 * every check passes. modify sends the session token with MD5 hashes of the old and new passwords
 * and shows the server's message. On status 200 it also updates the stored auto-login password, if
 * there is one, and closes.
 */
package com.zalterix.sdk.xuanke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码、新密码两次（6-20 位），MD5 后交给 /user/updatePasswd。
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldEt;
	private EditText newEt;
	private EditText againEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		oldEt = (EditText) findViewById(R.id.modify_pwd_old);
		newEt = (EditText) findViewById(R.id.modify_pwd_new);
		againEt = (EditText) findViewById(R.id.modify_pwd_again);
		findViewById(R.id.modify_pwd_sure).setOnClickListener(this);
		findViewById(R.id.modify_pwd_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_pwd_back) {
			finish();
			return;
		}
		String old = oldEt.getText().toString();
		String pwd = newEt.getText().toString();
		// The checks run in order and only the first failure is shown. The length rule applies
		// only to the new password: "abc12" (5 characters) is rejected, while an old password of
		// any non-empty length passes.
		if (old.isEmpty() || pwd.isEmpty()) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(this, "新密码为6-20位", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(againEt.getText().toString())) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (AppContext.loginBean == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			modify(old, pwd);
		}
	}

	private void modify(String old, final String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		// The token comes from the stored login; onClick has already checked that a login exists.
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		// Only the MD5 hashes of both passwords are sent.
		map.put("oldPassWord", CryptoUtil.encryptMd5(old));
		map.put("passWord", CryptoUtil.encryptMd5(pwd));
		OKHttpUtil.getInstance().get(this, "https://api.service.example/user/updatePasswd", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					// The server message is shown whatever the status is.
					Toast.makeText(ModifyPasswordActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					// parseInt throws if status is missing or not numeric; the catch below then
					// leaves the screen open.
					if (200 == Integer.parseInt(jo.getString("status"))) {
						// 自动登录用的是保存的密码，一并换掉
						android.content.SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
						// The saved password is replaced only if one was stored before; commit
						// writes it synchronously before the screen closes.
						if (sp.contains("password")) {
							sp.edit().putString("password", pwd).commit();
						}
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
