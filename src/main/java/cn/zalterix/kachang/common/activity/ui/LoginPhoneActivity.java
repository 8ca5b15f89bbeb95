/*
 * Signs a user in with a mobile number and an SMS captcha. A get_sms click validates the number
 * and asks for a captcha. A 204 reply starts a countdown: its timer thread posts label updates to
 * mHandler and keeps the button locked through isGetBtnEnalbe until the count ends. A login click
 * posts the number and captcha to mobiletokens, and the returned token feeds getUserInfo, which
 * loads and stores the profile and routes to phone binding or MainActivity. setupUI makes taps
 * outside the text fields close the soft keyboard.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.model.UserInfoThird;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * -登录界面
 */
public class LoginPhoneActivity extends BaseToolBarActivity {
    private static final String TAG = "LoginNextActivity";
    /**
     * These are the message codes MyTimerTask sends to mHandler: GET_CODE restores the original
     * label and COUNT_DOWN shows the seconds left.
     */
    private static final int GET_CODE = 0;
    private static final int COUNT_DOWN = 1;
    private Animation anim;
    private EditText tv_account;
    private EditText et_password;
    /**验证码*/
    private Button get_sms;
    private Button login_btn_login;
    private InputMethodManager inputMethodManager;
    /**获取验证码按钮是否可用 60S*/
    private boolean isGetBtnEnalbe = true;
    /**
     * Both values are in milliseconds. total_time starts at 61000, and each tick subtracts before
     * the label is shown, so the first tick displays 60.
     */
    private long time_unit = 1000;
    private long total_time = 1000 * 61;
    /**
     * At most one timer runs: startTimer cancels the previous one before creating a new one.
     */
    Timer timer;
    private MyTimerTask timerTask;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login_pnone);
        setTitleName("");
        setToolBarBackground(R.color.c_kc_white);
        setBackIcon(true, R.drawable.kc_common_login_close);
        setBackTips(true, "");
        init();
        // Called after setContentView, so the whole view tree under login_layout exists to be
        // walked.
        setupUI(findViewById(R.id.login_layout));
    }
    public void back(View v) {
        finish();
        // finish only asks for the activity to close, so the animation can still be attached to
        // the tapped view after it.
        anim = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.setAnimation(anim);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_account=findViewById(R.id.tv_account);
        et_password = findViewById(R.id.et_password);
        // 密码显示默认隐藏
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 添加隐藏方式
        login_btn_login = findViewById(R.id.login_btn_login);
        get_sms = findViewById(R.id.get_sms);

        login_btn_login.setOnClickListener(this);
        get_sms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both fields are read on every click, whichever button was pressed.
        final String mobile=tv_account.getText().toString();
        String captcha=et_password.getText().toString();
        switch (v.getId()) {
            case R.id.get_sms:{
                // Clicks during the countdown are dropped without feedback.
                if (!isGetBtnEnalbe) {
                    break;
                }
                // The number is validated before getSms puts it into the captcha URL path.
                if (StringUtil.isMobile(mobile)) {
                    getSms(mobile);
                }else {
                    showToast("手机号不正确");
                }
            }break;
            case R.id.login_btn_login:{
                // Emptiness is checked before format, so each case gets its own message.
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(captcha)) {
                    if (StringUtil.isMobile(mobile)) {
                        bindPhoneLogin(mobile,captcha);
                    }else {showToast("手机号不正确");}
                }else {
                    Toast.makeText(this,"手机号/验证码不能为空",Toast.LENGTH_SHORT).show();
                }
            }break;
        }
    }
    //用手机号和验证码登录
    public void bindPhoneLogin(final String mobile, String captcha){
        Map<String, Object> mapEntity = new HashMap<String, Object>();
        mapEntity.put("mobile", mobile);
        mapEntity.put("captcha", captcha);
        // Posts mobile and captcha, and the token in a 200 reply is handed to getUserInfo (a refused
        // code goes no further). The spinner is shown in onStart and hidden in onFinish.
        OKHttpUtil.getInstance().post(this, "https://api.example/v1/zhida/accounts/mobiletokens", mapEntity, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    final UserInfoThird userInfoThird = statusCode == 200 ? HttpJsonCommonParser.getResponse(responseString, UserInfoThird.class) : null;
                    getUserInfo(userInfoThird);

                } catch (Exception e) {e.printStackTrace();}
            }
            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    /**
     * Asks for a captcha for mobile with type=2 in the query, with the spinner shown from onStart
     * to onFinish. Any reply other than 204 or 400 is ignored.
     */
    public void getSms(String mobile){
        OKHttpUtil.getInstance().get(this, "https://api.example/v1/zhida/captchas/" + mobile + "?type=2", null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    if (statusCode == 204) {
                        showToast("验证码已发送手机");
                            startTimer();
                            // The label is set at once from this callback; later ticks overwrite
                            // it through mHandler.
                            String strTime = "重新发送("+total_time/1000+")";
                            get_sms.setText(strTime);
                            isGetBtnEnalbe = false;

                    } else if (statusCode == 400) {
                        // A body that is not JSON or has no "error" object throws here and is only
                        // logged. optString gives an empty key when "key" is absent, so no toast
                        // is shown.
                        JSONObject jo = new JSONObject(responseString);
                        JSONObject job = jo.getJSONObject("error");
                        String errorKey = job.optString("key");
                        if (errorKey.contains("apis.zhida.useraccount.validation.notexisted")) {
                            showToast("用微信登录后，绑定手机号再尝试登录");
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    /**
     * Does nothing for a null userInfoThird. Otherwise the Source and Token headers are set on the
     * shared OKHttpUtil instance before the GET to currentuser.
     */
    public void getUserInfo(final UserInfoThird userInfoThird) {
        if (userInfoThird !=null) {
            OKHttpUtil.getInstance().setHeaderStatic("Source", "303");
            OKHttpUtil.getInstance().setHeaderStatic("Token", userInfoThird.getToken());
            OKHttpUtil.getInstance().get(this, "https://api.example/v1/zhida/accounts/currentuser", null, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }
                @Override
                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                    super.onSuccess(statusCode, responseString, errorMsg);
                    try {
                        // Unlike the flow in LoginActivity, the reply code is not checked here and
                        // login is set to true before the mobile test. This screen also finishes
                        // on both branches.
                        UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);
                        userInfo.setToken(userInfoThird.getToken());
                        userInfo.setLogin(true);
                        if (userInfo != null) {
                            UserInfo.setUserInfo(userInfo);
                        }
                        // A profile with no mobile goes to LoginPhoneBindActivity; otherwise the
                        // user sees a success toast and MainActivity.
                        if (userInfo.getMobile() == null) {
                            startActivity(new Intent(LoginPhoneActivity.this, LoginPhoneBindActivity.class));
                        } else {
                            showToast("登录成功");
                            startActivity(new Intent(LoginPhoneActivity.this, MainActivity.class));

                        }
                        finish();
                    } catch (Exception e) {e.printStackTrace();}
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, responseString, throwable);
                }
            });
        }
    }

    private void hideSoftKeyboard() {
        // Both the focused view and its window token must exist; with nothing focused there is no
        // keyboard to hide.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(LoginPhoneActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Walks the tree depth first. Each view that is not an EditText gets a touch listener that
     * hides the keyboard and returns false, so the view's own touch handling still runs. EditTexts
     * are skipped, so tapping them keeps the keyboard. setOnTouchListener replaces any touch
     * listener already set on those views.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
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



    // 倒计时 Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE:
                    get_sms.setText(getResources().getString(R.string.regist_get_msgCode));
                    break;

                case COUNT_DOWN:
                    // Reads total_time after the tick has reduced it; after two ticks it is 59000
                    // and the label reads 59.
                    String strTime = "重新发送(" + total_time / 1000 + ")";
                    get_sms.setText(strTime);
                    break;
                default:
                    break;
            }
        }
    };

    // 倒计时任务
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            total_time = total_time - time_unit;
            // Exact equality holds because every start resets the budget to a whole multiple of
            // time_unit.
            if (total_time == 0) {
                cancel();
                mHandler.sendEmptyMessage(GET_CODE);
                isGetBtnEnalbe = true;
            } else {
                mHandler.sendEmptyMessage(COUNT_DOWN);
            }

        }
    }

    // --开始一个定时器
    private void startTimer() {
        isGetBtnEnalbe = false;
        // The counter is reset because the last run ended at zero. A delay of 0 runs the first
        // tick at once.
        total_time = 61 * 1000;
        if (timer != null) {timer.cancel();}
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, time_unit);
    }

    // --停止定时器
    private void stopTimer() {
        // Cancels the timer and unlocks the button but leaves total_time and the label as they
        // are; the next startTimer resets total_time.
        if (timer != null) {timer.cancel();}
        isGetBtnEnalbe = true;
    }



}
