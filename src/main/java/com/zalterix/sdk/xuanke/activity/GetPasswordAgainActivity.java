/*
 * Resets a password by phone: the user asks for an SMS code, enters it with a new password twice,
 * and the values go to the reset endpoint. getCode checks the number, starts a countdown on a
 * Timer and calls the send endpoint. The timer thread counts total_time down and posts messages to
 * mHandler, which rewrites the button label on the main thread. While the screen lives, the
 * SmsContent observer watches the SMS provider, fills the code field from a new unread message and
 * stops the countdown. gotoNext2 checks the fields in order and then hands off to refreshPassword,
 * which finishes the screen on success.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 重置密码
 */
public class GetPasswordAgainActivity extends Activity {
    private static final String TAG = "GetPasswordAgain";
    /**
     * Message codes for mHandler: GET_CODE puts back the default button label, and COUNT_DOWN
     * shows the seconds left.
     */
    private static final int GET_CODE = 0;
    private static final int COUNT_DOWN = 1;

    private MyEditText et_code;
    private MyEditText phone;
    private MyEditText password;
    private MyEditText ensurepwd;
    private Button btn_getcode;
    private Button btn_next;
    private Animation anim_2;

    private String phonenum;
    private String verifynum = "";
    private String passnum = "";
    private String ensurepwdnum = "";
    private String captcha = "";
    private boolean isNextEnable = false;

    private MyTimerTask timerTask;
    private Timer timer;
    private InputMethodManager inputMethodManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it fills the code field only while
     * this screen exists.
     */
    SmsContent content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpwd);

        content = new SmsContent(new Handler());
        // The true flag also reports changes under child URIs of the SMS provider, such as the
        // inbox.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

        init();
        // Must run after setContentView, so the whole tree under the root layout exists for the
        // touch listeners.
        setupUI(findViewById(R.id.getpwd_layout));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(content);
    }

    /**
     * Scans the text for runs of digits and dots and keeps the last run that is exactly six
     * characters long. For "code 123456, valid 5 min" the runs are "123456" and "5", so "123456"
     * is returned; with no six-character run the result is empty.
     */
    public static String getDynamicPassword(String smsBody) {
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

    /**
     * Copies the phone field into phonenum only when it is non-empty; in getCode the number has
     * already passed the checks, so the toast branch is not reached there.
     */
    private void getExtras() {
        String tmpString = phone.getText().toString();

        if (TextUtils.isEmpty(tmpString)) {
            Toast.makeText(this, "手机号为空，请重新填写", Toast.LENGTH_SHORT).show();
        } else {
            phonenum = tmpString;
        }
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    private void init() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ensurepwd = (MyEditText) findViewById(R.id.ensurepwd);
        et_code = (MyEditText) findViewById(R.id.input_editText1);
        phone = (MyEditText) findViewById(R.id.tip);
        password = (MyEditText) findViewById(R.id.password);
        btn_getcode = (Button) findViewById(R.id.get);
        btn_next = (Button) findViewById(R.id.inputNext);

        btn_getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoNext2();
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getCode() {

        // The flag is false while a countdown runs, so repeated taps send no extra request until
        // the timer reaches zero or an SMS stops it.
        if (isGetBtnEnalbe) {
            // Utils.isPhoneNumValid returns 0 or 1 for the two rejected cases handled here; any
            // other value counts as valid.
            if (Utils.isPhoneNumValid(phone.getText().toString()) == 0) {
                Toast.makeText(this, "输入号码不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                if (Utils.isPhoneNumValid(phone.getText().toString()) == 1) {
                    Log.e(TAG, phone.getText().toString() + "--");
                    Toast.makeText(this, "输入号码无效!", Toast.LENGTH_SHORT).show();
                } else {
                    startTimer();

                    // The label is set right away because the first COUNT_DOWN message is handled
                    // only after this click returns.
                    String mLable = "重新发送" + "(" + (total_time / 1000)
                            + ")";
                    btn_getcode.setText(mLable);

                    isGetBtnEnalbe = false;
                    getExtras();

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phoneNumber", phone.getText().toString());
                    map.put("type", "2");

                    OKHttpUtil.getInstance().get(this, "https://api.sample.example/user/sendSms", map, new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String responseString, String errorMsg) {
                            super.onSuccess(statusCode, responseString, errorMsg);

                            try {
                                JSONObject jo = new JSONObject(responseString);
                                // The server's msg is shown for every reply that parses, whatever
                                // its status.
                                ToastUtil.showToast(GetPasswordAgainActivity.this.getApplicationContext(), jo.getString("msg"), Gravity.CENTER, 2000);

                                BaseBean baseBean = HttpJsonCommonParser.getResponse(responseString, BaseBean.class);

                                if (200 == Integer.parseInt(baseBean.getStatus())) {
                                    if ("true".equals(baseBean.getData().getResult())) {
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
    }

    /**
     * 验证验证码
     */
    private void gotoNext2() {
        // Checks run in the order code, phone, new password, confirmation, then equality, and stop
        // at the first failure with its own toast.
        verifynum = et_code.getText().toString();

        if (TextUtils.isEmpty(verifynum)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {

            phonenum = phone.getText().toString();

            if (TextUtils.isEmpty(phonenum)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else {
                passnum = password.getText().toString();
                if (TextUtils.isEmpty(passnum)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    ensurepwdnum = ensurepwd.getText().toString();
                    if (TextUtils.isEmpty(ensurepwdnum)) {
                        Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    } else if (!passnum.equals(ensurepwdnum)) {
                        // A mismatch clears both password fields, so the user types them again
                        // from scratch.
                        password.setText("");
                        ensurepwd.setText("");
                        Toast.makeText(this, "密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        refreshPassword();
                    }
                }
            }
        }

    }

    /**
     * Both password fields are hashed with CryptoUtil.encryptMd5 before sending, together with the
     * phone number and SMS code taken by gotoNext2.
     */
    private void refreshPassword() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phonenum);
        map.put("smsCode", verifynum);
        map.put("passWord", CryptoUtil.encryptMd5(passnum));
        map.put("repassWord", CryptoUtil.encryptMd5(ensurepwdnum));

        OKHttpUtil.getInstance().get(this, "https://api.sample.example/user/resetPasswd", map, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    BaseBean baseBean = HttpJsonCommonParser.getResponse(responseString, BaseBean.class);

                    // Status 200 with result "true" shows the server message and closes the
                    // screen, and any other status shows baseBean's message. Status 200 with
                    // another result does nothing.
                    if (200 == Integer.parseInt(baseBean.getStatus())) {
                        if ("true".equals(baseBean.getData().getResult())) {
                            Log.e("test", "success--");
                            JSONObject jo = new JSONObject(responseString);
                            ToastUtil.showToast(GetPasswordAgainActivity.this.getApplicationContext(), jo.getString("msg"), Gravity.CENTER, 2000);
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(GetPasswordAgainActivity.this.getApplicationContext(), baseBean.getMsg(), Gravity.CENTER, 2000);
                    }

                } catch (Exception e) {
                    // A parse error, a missing field or a non-numeric status ends here and shows
                    // the generic failure toast.
                    e.printStackTrace();
                    Toast.makeText(GetPasswordAgainActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                Log.e("test", "failure--");
            }
        });
    }

    /**
     * 返回
     */
    public void back(View v) {
        finish();
        anim_2 = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.setAnimation(anim_2);

    }

    /**
     * Cancels any earlier timer so only one countdown runs, and resets total_time before the first
     * tick at delay zero.
     */
    private void startTimer() {
        isGetBtnEnalbe = false;
        initTimerStatus();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, time_unit);
    }

    /**
     * Does not reset total_time; the next startTimer does that through initTimerStatus.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        isGetBtnEnalbe = true;
    }

    private void initTimerStatus() {
        // 120000 / 2 + 1000 = 61000 ms. Because the first tick comes at delay zero, the label
        // shows 60 first, and the count reaches zero on the 61st tick, one minute after the start.
        total_time = 120000 / 2 + 1000;
    }

    /**
     * Read and written by both the main thread and the timer thread; true means a code may be
     * requested.
     */
    private boolean isGetBtnEnalbe = true;
    private long time_unit = 1000;
    private long total_time = 120000 / 2 + 1000;

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread. total_time starts at a multiple of time_unit and drops by
            // exactly time_unit each tick, so the equality test does hit zero.
            total_time -= time_unit;
            if (total_time == 0) {
                // Stops this task, resets the counter and re-enables the button. The label change
                // goes through mHandler because views may only be touched from the main thread.
                cancel();
                initTimerStatus();
                mHandler.sendEmptyMessage(GET_CODE);
                isGetBtnEnalbe = true;
            } else {
                mHandler.sendEmptyMessage(COUNT_DOWN);
            }
        }

    }

    /**
     * Created with the no-argument constructor in a field initializer, so it is bound to the
     * thread that builds the activity, normally the main thread, where the label updates then run.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE:
                    // 获取验证码
                    btn_getcode.setText(getResources().getString(
                            R.string.regist_get_msgCode));
                    break;
                case COUNT_DOWN:
                    // 倒数中
                    String mLable2 = "重新发送" + "(" + (total_time / 1000)
                            + ")";
                    btn_getcode.setText(mLable2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Skipped when no view has focus with a window token, since there is nothing to hide then.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Walks the view tree recursively; every view that is not an EditText, layouts included, hides
     * the keyboard when touched.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false lets the touched view still handle the event normally.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    class SmsContent extends ContentObserver {
        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        /**
         * Runs on the handler's thread for each change in the SMS provider. It queries unread
         * inbox messages from one fixed sender, newest first, so moveToNext lands on the latest
         * one.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //读取收件箱中指定号码的未读短信
            cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "read", "body"}, " address=? and read=?", new String[]{"106900101309409", "0"}, "_id desc");
            Log.d(TAG, "cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cursor.moveToNext();
                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                Log.d(TAG, "smsBody received");
                // Fills the code field with the extracted code, which is empty when no
                // six-character run is found.
                et_code.setText(getDynamicPassword(smsBody));

                // Restores the default label and re-enables requests, ending the countdown early
                // once the code arrives.
                mHandler.sendEmptyMessage(GET_CODE);
                stopTimer();
            }
            // The cursor from managedQuery is closed here only below ICE_CREAM_SANDWICH.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }
    }

}
