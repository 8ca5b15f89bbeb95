/*
 * Stores the display metrics and itself in the static AppContext fields, reports lifecycle events
 * to MobclickAgent, and finds widgets by the name of their resource id. ReFreshUi is an empty hook
 * for subclasses to override. The Init helpers resolve a name through getWidgetResourceId and cast
 * the view that findViewById returns.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.JSONHelper;
import com.zalterix.sdk.xuanke.data.ShareedPreferenceTool;

/**
 * Base activity that keeps AppContext.currentActivity pointing at the foreground instance. It is
 * set on create, resume and restart, and cleared on pause, pop() and its own destroy.
 */
public class BaseActivity extends Activity {
	public JSONHelper jsonutil = JSONHelper.getInstance();
	public Handler handler;

	public Context mContext;
	View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics are read again on every create, so AppContext.metrics holds the display of the
		// most recently created instance.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		AppContext.metrics = metric;
		AppContext.currentActivity = this;
		mContext = this;
		// Android requires this before any content view is set, so it must stay in onCreate, ahead
		// of a subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void ReFreshUi(int RequestType, String Result, String JsonData) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		AppContext.currentActivity = this;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		MobclickAgent.onPause(this);
		AppContext.currentActivity = this;
	}

	@Override
	protected void onPause() {

		super.onPause();
		AppContext.currentActivity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回上一页时，上一页的 onResume 先于本页的 onDestroy
		if (AppContext.currentActivity == this) {
			AppContext.currentActivity = null;
		}
		// ShareedPreferenceTool.destroy() runs on every destroy of any instance, not only when the
		// last screen closes.
		ShareedPreferenceTool.destroy();
	}

	protected void pop() {
		AppContext.currentActivity = null;
		finish();
	}

	public void popActivity() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}


	/**
	 * Resource names map to R.id values through Resources.getIdentifier in this app's package; a
	 * name with no matching id gives 0.
	 */
	public int getWidgetResourceId(String id) {
		int ResourceId;
		ResourceId = mContext.getResources().getIdentifier(id, "id",
				mContext.getPackageName());
		return ResourceId;
	}

	/**
	 * The cast is unchecked, so a name whose view is not an EditText throws ClassCastException.
	 */
	public EditText InitEditText(View view, String EditTextName) {
		EditText WidgetName = (EditText) view
				.findViewById(getWidgetResourceId(EditTextName));
		return WidgetName;
	}

	public Button InitButton(View view, String ButtonName) {
		Button WidgetName = (Button) view
				.findViewById(getWidgetResourceId(ButtonName));
		return WidgetName;
	}

	public CheckBox InitCheckBox(View view, String CheckBoxName) {
		CheckBox WidgetName = (CheckBox) view
				.findViewById(getWidgetResourceId(CheckBoxName));
		return WidgetName;
	}

	public String getDeviceId_2() {
		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imel = phoneMgr.getDeviceId();
		return imel;
	}
}
