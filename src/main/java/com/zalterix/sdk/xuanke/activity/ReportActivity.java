/*
 * Report screen for a work: onClick requires a selected reason and then sends the workId, the
 * reason label, the optional details and the device id. The login token is added only when the
 * user is logged in, so reports can also be sent without a login. The screen closes only when the
 * server replies with status 200.
 */
package com.zalterix.sdk.xuanke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报作品（extra workId）：选一个原因，可补充说明，交给 /work/report；未登录也可举报。
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup reasons;
	private EditText contentEt;
	private String workId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		workId = getIntent().getStringExtra("workId");
		reasons = (RadioGroup) findViewById(R.id.report_reasons);
		contentEt = (EditText) findViewById(R.id.report_content);
		findViewById(R.id.report_submit).setOnClickListener(this);
		findViewById(R.id.report_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.report_back) {
			finish();
			return;
		}
		// With no selection getCheckedRadioButtonId returns -1, and findViewById(-1) returns null,
		// which the next check catches.
		RadioButton checked = (RadioButton) findViewById(reasons.getCheckedRadioButtonId());
		if (checked == null) {
			Toast.makeText(this, "请选择举报原因", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// A missing workId extra is sent as an empty string.
		map.put("workId", workId == null ? "" : workId);
		// The reason is sent as the button's visible label, so changing the label text changes the
		// value sent.
		map.put("reason", checked.getText().toString());
		map.put("content", contentEt.getText().toString());
		// The device id is always sent and identifies reports made without a login.
		map.put("clientId", AppContext.getDeviceId(this));
		if (AppContext.loginBean != null) {
			map.put("token", AppContext.loginBean.getData().getResult().getToken());
		}
		OKHttpUtil.getInstance().get(this, "https://api.service.example/work/report", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					Toast.makeText(ReportActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					// On any other status the server message has been shown and the screen stays
					// open.
					if (200 == Integer.parseInt(jo.getString("status"))) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
