/*
 * Runs a phone registration screen. The user requests an SMS code, types it or has it filled in,
 * enters a password and submits. Tapping the get-code button validates the number, starts a
 * 61-second countdown on a Timer, and sends the SMS request; the Timer's ticks go through mHandler
 * to relabel the button. A ContentObserver registered on the SMS provider in onCreate watches for
 * an unread message from one fixed sender, pulls a six-character code out of it, fills the code
 * field and ends the countdown early. Submission requires a non-empty phone, code and password,
 * sends the password as its CryptoUtil.encryptMd5 form, and closes the screen only on a successful
 * reply.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.ui.util.ToastUtil;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.BaseBean;
import com.zalterix.sdk.xuanke.utils.Utils;
import com.zalterix.sdk.xuanke.view.MyEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistActivity extends Activity {
	private static final String TAG = "RegistActivity";
	private MyEditText et_code;
	private MyEditText password;
	private MyEditText phone;
	private Button btn_next, btn_getcode;
	private RelativeLayout register_proto;
	/**
	 * verifynum, passnum and phonenum are copied from the input fields in gotoNext2 just before
	 * goToRegist reads them to build the request.
	 */
	private String verifynum = "";
	private String passnum = "";
	private Animation anim_2;
	private String phonenum;
	private String captcha = "";

	private boolean isNextEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// The observer must exist before it is registered here, and onDestroy unregisters this
		// same instance. Passing true for notifyForDescendants lets changes under any SMS sub-URI,
		// the inbox included, trigger onChange.
		content = new SmsContent(new Handler());
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		init();
		
	}

	@Override
    protected void onStart() {
        super.onStart();

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getContentResolver().unregisterContentObserver(content);   

	}

	/**
	 * 从字符串中获取验证码
	 */
	public static String getDynamicPassword(String smsBody) {
		// Scans runs of digits and dots and keeps the last run that is exactly six characters
		// long. For example, "Code 123456, valid 5 min" gives the runs "123456" and "5", so the
		// result is "123456". Because dots are matched, a run such as "12.345" also counts. With
		// no six-character run the result stays empty.
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = continuousNumberPattern.matcher(smsBody);

		String dynamicPassword = "";

		while (m.find()) {
			if (m.group().length() == 6) {
				System.out.print(m.group());
				dynamicPassword = m.group();
			}

		}

		return dynamicPassword;
	}

	@Override
    protected void onNewIntent(Intent intent) {

    }

	private void getExtras() {
		// Copies a non-empty phone field into phonenum; an empty field only shows a toast and
		// leaves phonenum unchanged.
		String tmpString = phone.getText().toString();
		if (TextUtils.isEmpty(tmpString)) {
			Toast.makeText(RegistActivity.this, "手机号为空，请重新填写", Toast.LENGTH_SHORT).show();
		} else {
			phonenum = tmpString;

		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void init() {
		et_code = (MyEditText) findViewById(R.id.input_editText1);
		phone = (MyEditText) findViewById(R.id.tip);
		password = (MyEditText) findViewById(R.id.password);
		btn_getcode = (Button) findViewById(R.id.get);
		btn_next = (Button) findViewById(R.id.inputNext);
		register_proto = (RelativeLayout) findViewById(R.id.register_proto);
		btn_getcode.setOnClickListener(new View.OnClickListener() {// 获取验证码

					@Override
					public void onClick(View arg0) {
						getCode();
					}
				});
		btn_next.setOnClickListener(new View.OnClickListener() {// 下一步

					@Override
					public void onClick(View arg0) {
						gotoNext2();
					}
				});
		
		// Opens WebActivity with a title and the type "register" so it can show the registration
		// agreement.
		register_proto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this, WebActivity.class);
				intent.putExtra("title", "云学堂用户协议");
				intent.putExtra("type", "register");
				startActivity(intent);				
			}
			
		});
		
		

	}

	/**
	 * Guards getCode against repeat sends. It is cleared when the countdown starts, and set again
	 * when the countdown reaches zero or when an arriving SMS code triggers stopTimer.
	 */
	private boolean isGetBtnEnalbe = true;
	

	private void getCode() {
		if (isGetBtnEnalbe) {
			// The validity check is read as a three-way result: 0 gets the empty-number toast, 1
			// gets the invalid-number toast, and any other value goes on to send.
			if (Utils.isPhoneNumValid(phone.getText().toString()) == 0) {
				Toast.makeText(RegistActivity.this, "输入号码不能为空!",
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isPhoneNumValid(phone.getText().toString()) == 1) {
				Log.e("RegistActivity", phone.getText().toString()+"--");
				Toast.makeText(RegistActivity.this, "输入号码无效!",
						Toast.LENGTH_SHORT).show();
			} else {
				
				// startTimer resets total_time to 61000 and schedules the first tick with no
				// delay. The label built next shows whatever total_time holds at that moment, and
				// the tick messages then overwrite it.
				startTimer();
				String tmp = "重新发送" + "(" + total_time / 1000 + ")";
				btn_getcode.setText(tmp);
				isGetBtnEnalbe = false;
				getExtras();
				Map<String, String> map = new HashMap<>();
				map.put("phoneNumber", phone.getText().toString());
				map.put("type", "1");
				OKHttpUtil.getInstance().get(
						RegistActivity.this,
						"https://api.learning-platform.example/user/sendSms",
						map,
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, String responseString, String errorMsg) {
								super.onSuccess(statusCode, responseString, errorMsg);
								// The server's msg is toasted before the status is checked, so any
								// reply with a msg field is shown. A malformed body, a missing
								// field or a non-numeric status lands in the catch and is only
								// printed.
								try {
									JSONObject jo = new JSONObject(responseString);
									ToastUtil.showToast(getApplicationContext(),
											jo.getString("msg"), Gravity.CENTER, 2000);
									BaseBean baseBean = HttpJsonCommonParser
											.getResponse(responseString, BaseBean.class);
									if (200 == Integer.parseInt(baseBean.getStatus())) {
										String result = baseBean.getData().getResult();
										if ("true".equals(result)) {										

										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onFailure(int statusCode, String responseString, Throwable throwable) {
								super.onFailure(statusCode, responseString, throwable);
							}

						});
			}
		}
	}
	
	
	
	private void gotoNext2() {

		// Checks phone, code and password in that order and stops at the first empty one with its
		// own toast, so each tap shows at most one message.
		phonenum = phone.getText().toString();
		if (TextUtils.isEmpty(phonenum)) {
			Toast.makeText(RegistActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			verifynum = et_code.getText().toString();
			if (TextUtils.isEmpty(verifynum)) {
				Toast.makeText(RegistActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				passnum = password.getText().toString();
				if (TextUtils.isEmpty(passnum)) {
					Toast.makeText(RegistActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					goToRegist();
				}
			}
		}

	}

	private void goToRegist() {
		// The password is sent only as the CryptoUtil.encryptMd5 form of passnum; registerType and
		// from are fixed values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phonenum);
		map.put("smsCode", verifynum);
		map.put("passWord", CryptoUtil.encryptMd5(passnum));
		map.put("registerType", "1");
		map.put("from", "xkapp");
		OKHttpUtil.getInstance().get(RegistActivity.this,
				"https://api.learning-platform.example/user/register", map,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseString, String errorMsg) {
						super.onSuccess(statusCode, responseString, errorMsg);
						try {
							BaseBean baseBean = HttpJsonCommonParser
									.getResponse(responseString, BaseBean.class);
							// The screen closes only when status parses to 200 and data.result is
							// the string "true". Any other reply leaves it open with no toast, and
							// parse failures are only printed.
							if (200 == Integer.parseInt(baseBean.getStatus())) {

								String result = baseBean.getData().getResult();
								if ("true".equals(result)) {
									JSONObject jo = new JSONObject(responseString);
									ToastUtil.showToast(getApplicationContext(),
											jo.getString("msg"), Gravity.CENTER, 2000);
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String responseString, Throwable throwable) {
						super.onFailure(statusCode, responseString, throwable);
					}

				});

	}

	public void back(View view) {
		// finish runs first, and the fade animation is then attached to the tapped view while the
		// activity closes.
		finish();
		anim_2 = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.setAnimation(anim_2);
	}

	Timer timer; // 计时器
	MyTimerTask timerTask;

	/**
	 * total_time counts down from 61000 ms in 1000 ms steps. The tick at delay 0 brings it to
	 * 60000, so the label runs from 60 down to 1, and the 61st tick, about 60 seconds after the
	 * start, reaches 0.
	 */
	private long time_unit = 1000;
	private long total_time = 61 * 1000;
	private static final int GET_CODE = 0;
	private static final int COUNT_DOWN = 1;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so its messages
	 * are handled on the main thread. This lets ticks from the Timer thread change the button text
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CODE:
				btn_getcode.setText(RegistActivity.this.getResources().getString(
						R.string.regist_get_msgCode));
				break;
			case COUNT_DOWN:
				String tmp = "重新发送" + "(" + (total_time / 1000) + ")";
				btn_getcode.setText(tmp);
				break;
			default:
				break;
			}
		};
	};

	private void startTimer() {
		isGetBtnEnalbe = false;
		initTimerStatus();
		// Cancels any earlier Timer before creating a new one, so only the new Timer keeps
		// lowering the shared total_time.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new MyTimerTask();
		timer.scheduleAtFixedRate(timerTask, 0, time_unit);
	}

	private void stopTimer() {
		// Cancels the countdown and re-enables getCode but leaves total_time as it is; startTimer
		// resets it before the next run.
		if (timer != null)
			timer.cancel();
		isGetBtnEnalbe = true;
	}

	private void initTimerStatus() {
		total_time = 61 * 1000;
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// The exact test against 0 works because total_time starts at 61000 and only ever
			// drops by 1000. At 0 the task cancels itself, resets the counter, restores the
			// original label and re-enables the button.
			total_time -= time_unit;
			if (total_time == 0) {
				cancel();
				initTimerStatus();
				mHandler.sendEmptyMessage(GET_CODE);
				isGetBtnEnalbe = true;
			} else
				mHandler.sendEmptyMessage(COUNT_DOWN);
		}
	}

	
	SmsContent content = null;

	/**
	 * 短信内容
	 * 
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Asks for unread messages (read = "0") from one fixed sender address, ordered by _id
			// descending, so the first row is the newest match.
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] {   
                    "_id", "address", "read", "body" }, " address=? and read=?",   
                    new String[] { "106900000000000", "0" }, "_id desc");   
			Log.d(TAG, "cursor.isBeforeFirst() "+ cursor.isBeforeFirst() + " cursor.getCount()  "+ cursor.getCount() );
			if (cursor != null && cursor.getCount()>0) {

				ContentValues values = new ContentValues();

				values.put("read", "1");

				// moveToNext from the before-first position lands on row 0, the newest match. Its
				// body supplies the code; the label is then restored, and stopTimer ends the
				// countdown and re-enables the button.
				cursor.moveToNext();

				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				Log.d(TAG, "smsBody received");

				et_code.setText(getDynamicPassword(smsBody));

				mHandler.sendEmptyMessage(GET_CODE);

				stopTimer();
   
			}
			// The cursor comes from managedQuery, which ties it to the activity; it is closed here
			// explicitly only below API 14.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}

		}

	}
}
