/*
 * Lets the user edit a self signature and send it to the server. The current text arrives in the
 * "sign" extra, and the confirm button sends the edited text with the login token. On a 200 reply
 * the screen returns the new text in a "sign" result extra and closes. Every exit path sets
 * RESULT_OK with that extra.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends Activity {
	private EditText nickNameEditText;
	private ImageView backButton;
	private TextView sure_nickname;
	/**
	 * This starts as the incoming signature and is overwritten by each confirm tap before the
	 * request, so the toolbar back button returns the last text sent, whether or not the server
	 * accepted it.
	 */
	private String selfSign = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		nickNameEditText = (EditText) this
				.findViewById(R.id.nickname_content_editText);
		backButton = (ImageView) this.findViewById(R.id.nickname_back_button);
		// A missing extra gives null, which the editor shows as empty, and the check below then
		// skips setSelection.
		selfSign = getIntent().getStringExtra("sign");
		nickNameEditText.setText(selfSign);
		// The caret moves to the end so typing appends to the loaded text. The block after the
		// listeners repeats this for any non-empty content.
		if (selfSign != null && !"".equals(selfSign)) {
			nickNameEditText.setSelection(selfSign.length());
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent aintent = new Intent();
				aintent.putExtra("sign", selfSign);
				setResult(Activity.RESULT_OK, aintent);
				finish();
			}
		});
		sure_nickname = (TextView) findViewById(R.id.sure_nickname);
		sure_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selfSign = nickNameEditText.getText().toString();
				updateInfo(selfSign);
			}
		});
		String content = nickNameEditText.getText().toString();
		if (content.length() > 0) {
			Editable etext = nickNameEditText.getText();
			int position = etext.length();
			Selection.setSelection(etext, position);
		}
	}

	private void updateInfo(String selfSign) {
		Map<String, String> map = new HashMap<>();
		map.put("selfSign", selfSign);
		// The user must be logged in, because the token is read from AppContext.loginBean without
		// a null check.
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		OKHttpUtil.getInstance().get(this,
				"https://api.courseapp.example/user/updateInfo", map,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, String error,
							Throwable e) {
						super.onFailure(statusCode, error, e);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int httpStatusCode,
							String responseString, String errorMsg) {
						super.onSuccess(httpStatusCode, responseString,
								errorMsg);
						// 服务器回了错误码（如 token 失效）就没有保存，提示后留在本页
						try {
							// A missing or non-numeric status, or an unparsable body, lands in the
							// catch and returns without a message, so the screen stays open.
							JSONObject jo = new JSONObject(responseString);
							if (200 != Integer.parseInt(jo.getString("status"))) {
								Toast.makeText(SignActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						Toast.makeText(SignActivity.this, "更新成功",
								Toast.LENGTH_SHORT).show();
						Intent aintent = new Intent();
						aintent.putExtra("sign", nickNameEditText.getText()
								.toString());
						setResult(Activity.RESULT_OK, aintent);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		Intent aintent = new Intent();
		// Unlike the toolbar back button, the system back key returns the editor's current text
		// even if it was never saved.
		aintent.putExtra("sign", nickNameEditText.getText().toString());
		setResult(Activity.RESULT_OK, aintent);
		finish();
	}
}
