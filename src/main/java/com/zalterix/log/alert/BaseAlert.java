package com.zalterix.log.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalterix.log.R;

/**
 * The dialog-styled screen that Alert.show* opens. Extras: "type" 1 (one button) or 2 (two
 * buttons), "title", "content", "customName"/"cancelName" (labels of the two buttons),
 * "finish_type", "isCanBack". The pressed button is the result code: 4 for the single OK, 1 for
 * the custom (confirm) button, 2 for cancel. The data always holds "type" = finish_type, which is
 * what the caller's onActivityResult (request code Alert.res) dispatches on. Back closes with
 * RESULT_CANCELED unless isCanBack is false, when it does nothing.
 */
public class BaseAlert extends Activity implements View.OnClickListener {

	private int finishType;
	private boolean isCanBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_alert_main);
		Intent intent = getIntent();
		finishType = intent.getIntExtra("finish_type", 0);
		isCanBack = intent.getBooleanExtra("isCanBack", true);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");

		if (intent.getIntExtra("type", 1) == 2) {
			findViewById(R.id.my_alert2).setVisibility(View.VISIBLE);
			setText(R.id.my_alert2_title, title);
			setText(R.id.my_alert2_content, content);
			setText(R.id.alert_custom, intent.getStringExtra("customName"));
			setText(R.id.alert_cancel, intent.getStringExtra("cancelName"));
			findViewById(R.id.alert_custom).setOnClickListener(this);
			findViewById(R.id.alert_cancel).setOnClickListener(this);
		} else {
			findViewById(R.id.my_alert1).setVisibility(View.VISIBLE);
			setText(R.id.my_alert1_title, title);
			setText(R.id.my_alert1_content, content);
			findViewById(R.id.alert_ok).setOnClickListener(this);
		}
	}

	/** A null text keeps the layout's default (title "提示", labels "确定"/"取消"). */
	private void setText(int id, String text) {
		if (text != null) {
			((TextView) findViewById(id)).setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int result = id == R.id.alert_ok ? 4 : id == R.id.alert_custom ? 1 : 2;
		setResult(result, new Intent().putExtra("type", finishType));
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isCanBack) {
			super.onBackPressed();
		}
	}
}
