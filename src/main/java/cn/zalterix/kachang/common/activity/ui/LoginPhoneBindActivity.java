/*
 * Binds a mobile number to the current account, then refreshes the stored user and leaves the
 * screen. The get-code button validates the number and requests an SMS code. On success it starts
 * a one-second Timer countdown, and the Timer posts label updates through mHandler to the UI
 * thread. The bind button sends the number and code with a PUT. A 204 reply triggers getUserInfo,
 * which stores the returned profile and either finishes or opens MainActivity. isGetBtnEnalbe,
 * shared by the click handler, the timer task and the request callbacks, blocks repeat code
 * requests while the countdown runs.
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
import cn.zalterix.kachang.common.utils.ActivityManagerUtils;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginPhoneBindActivity extends BaseToolBarActivity {

    private static final int GET_CODE = 0;
    private static final int COUNT_DOWN = 1;
    /**
     * Alpha animation attached to the tapped view in back() as the activity finishes.
     */
    private Animation anim;
    // ui获取对象
    private EditText tv_account;
    private InputMethodManager inputMethodManager;
    private Button get_sms;
    private EditText et_password;
    private Button login_btn_login;

    // tag
    private static final String TAG = "LoginNextActivity";

    /**
     * Gate for the get-code button. Requests send only while true; it is cleared on a 204 code
     * response and set again when the countdown reaches zero or the timer stops.
     */
    private boolean isGetBtnEnalbe = true;
    private long time_unit = 1000;
    /**
     * Countdown budget in milliseconds: 60 * 1000 + 1000 = 61000. The first tick subtracts 1000,
     * so the label starts at "重新发送(60)".
     */
    private long total_time = 60 * time_unit + 1000;
    Timer timer;
    /**
     * Current countdown task. startTimer replaces it together with timer on every new code
     * request.
     */
    private MyTimerTask timerTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login_pnone_bind);
        setTitleName(true,"绑定手机号");
        // The skip-for-now title action is offered only to users not yet marked as logged in. Its
        // click is handled in the title_right_text case of onClick.
        if (!UserInfo.getUserInfo().isLogin()){
            setTitleRightText("先逛逛");
        }
        init();
        setupUI(findViewById(R.id.login_layout));
    }

    public void back(View v){
        this.finish();
        anim = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.setAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {

        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        tv_account = (EditText) findViewById(R.id.tv_account);
        et_password = (EditText) findViewById(R.id.et_password);
        // Masks the code field like a password while keeping plain text input.
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        login_btn_login = (Button) findViewById(R.id.login_btn_login);

        get_sms = (Button) findViewById(R.id.get_sms);

        login_btn_login.setOnClickListener(this);
        get_sms.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both fields are read on every click, even for the title action, which ignores them.
        String mobile = tv_account.getText().toString();
        String captcha = et_password.getText().toString();
        switch (v.getId()) {
            case R.id.get_sms://获取验证码
                // While a countdown runs, a tap on the get-code button does nothing and shows no
                // message.
                if (!isGetBtnEnalbe) {
                    break;
                }
                if (StringUtil.isMobile(mobile)) {
                    getSms(mobile);
                } else {
                    showToast("手机号不正确");
                }
                break;
            case R.id.login_btn_login://登陆
                // Checks for empty fields before the mobile format check, so a blank number shows
                // the empty-field toast, not the invalid-number toast.
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(captcha)) {
                    if (StringUtil.isMobile(mobile)) {
                        bindPhone(mobile, captcha);
                    } else {
                        showToast("手机号不正确");
                    }
                } else {
                    Toast.makeText(LoginPhoneBindActivity.this, "手机号/验证码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_right_text:
                // Skip path: closes the login screen and marks the stored user as logged in,
                // persisting it by passing the same instance back to setUserInfo. It then opens
                // MainActivity without binding a number.
                ActivityManagerUtils.getInstance().finishActivityclass(LoginActivity.class);
                UserInfo.getUserInfo().setLogin(true);
                UserInfo.setUserInfo(UserInfo.getUserInfo());
                startActivity(new Intent(LoginPhoneBindActivity.this, MainActivity.class));
                finish();
                break;
        }
    }



    /**
     * 绑定新手机号
     * @param mobile
     * @param captcha
     */
    public void bindPhone(String mobile, String captcha){
        Map<String, Object> mapEntity = new HashMap<String, Object>();
        mapEntity.put("mobile", mobile);
        mapEntity.put("captcha", captcha);
        // actionType 1 is sent unchanged with every bind request.
        mapEntity.put("actionType", 1);
        OKHttpUtil.getInstance().put(this, "https://api.example/v1/app/accounts/daren",mapEntity, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    // Only 204 counts as success and leads on to fetching the refreshed profile. A
                    // 400 shows a message only when the error key names the mobile-already-exists
                    // case. Any other 400 stays silent, and other statuses show the generic
                    // failure toast.
                    if (statusCode == 204){
                        getUserInfo();
                    }else if(statusCode == 400){
                        // Parsing assumes a JSON body with an error object. A missing object or
                        // malformed body throws into the catch below and only prints the stack
                        // trace.
                        JSONObject jo = new JSONObject(responseString);
                        if (jo.getJSONObject("error").optString("key").contains("apis.zhida.account.validation.mobile.existed")){
                            showToast("手机号已被占用");
                        }
                    }else {
                        showToast("绑定手机号失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                showToast("绑定手机号失败");
            }
        });
    }


    /**
     * 获取验证码
     * @param mobile
     */
    public void getSms(String mobile) {
        // The number is concatenated into the path without encoding. It has already passed
        // StringUtil.isMobile in onClick.
        OKHttpUtil.getInstance().get(this, "https://api.example/v1/app/captchas/" + mobile + "?type=3&ignoreImage=true", null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                // Non-204 success codes and failures leave the button enabled with no message, so
                // the user can simply tap again.
                if (statusCode == 204) {
                    try {
                        showToast("验证码已发送手机");
                        // The timer starts before the label is set. The label text reads
                        // total_time at that moment, so it reflects however far the first tick has
                        // run.
                        startTimer();
                        String re_send_count = "重新发送(" + total_time / 1000 + ")";
                        get_sms.setText(re_send_count);
                        isGetBtnEnalbe = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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
     * 获取用户信息
     */
    public void getUserInfo(){
        // Sets the Source and Token headers through setHeaderStatic before the profile request.
        // Token is the one held by the stored user.
        OKHttpUtil.getInstance().setHeaderStatic("Source", "303");
        OKHttpUtil.getInstance().setHeaderStatic("Token", UserInfo.getUserInfo().getToken());
        OKHttpUtil.getInstance().get(this, "https://api.example/v1/app/accounts/currentuser", null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try{
                    UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);
                    // The parsed profile does not carry the token, so the existing one is copied
                    // in and the user is marked logged in.
                    userInfo.setToken(UserInfo.getUserInfo().getToken());
                    userInfo.setLogin(true);
                    // Checks the login flag of the user stored before the swap below. An already
                    // logged-in user just leaves this screen, while a new one closes the login
                    // screen and is sent to MainActivity.
                    if (UserInfo.getUserInfo().isLogin()){
                        finish();
                    }else {
                        ActivityManagerUtils.getInstance().finishActivityclass(LoginActivity.class);
                        showToast("登录成功");
                        startActivity(new Intent(LoginPhoneBindActivity.this, MainActivity.class));
                    }
                    if (userInfo != null) {
                        UserInfo.setUserInfo(userInfo);
                    }
                    // Reached on both branches, so the activity finishes whether or not it already
                    // called finish above.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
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

    // 隐藏软键盘
    private void hideSoftKeyboard() {
        // Both checks skip the call when nothing has focus or the focused view is not attached to
        // a window.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    // 点击空白位置，隐藏软键盘
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so clicks and scrolling on these views
            // still work after the keyboard hides.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses depth-first through the layout from login_layout. Every non-EditText view
            // gets the listener, and the text fields keep the keyboard when tapped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main Looper. This
     * lets the timer thread hand label changes to the UI thread instead of touching get_sms
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE:
                    // Countdown finished: restores the default get-code label from resources.
                    get_sms.setText(getResources().getString(R.string.regist_get_msgCode));
                    break;
                case COUNT_DOWN:
                    // Reads total_time when the message is handled, not when it was sent, so the
                    // label shows the latest remaining seconds.
                    String re_send_count = "重新发送(" + total_time / 1000 + ")";
                    get_sms.setText(re_send_count);
                    break;
            }
        }
    };

    // 开始定时器
    private void startTimer() {
        // Resets the budget to 61000 and cancels any earlier Timer, so only one countdown ticks at
        // a time.
        isGetBtnEnalbe = false;
        total_time = 60 * time_unit + 1000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new MyTimerTask();
        // First run with no delay, then every 1000 ms: 61 ticks bring 61000 down to 0.
        timer.scheduleAtFixedRate(timerTask, 0, time_unit);
    }

    // 停止定时器
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        isGetBtnEnalbe = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so no further ticks post messages after the activity is destroyed.
        stopTimer();
    }

    /**
     * Runs on the Timer's background thread and shares total_time and isGetBtnEnalbe with the UI
     * thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            total_time = total_time - time_unit;
            // An exact comparison with zero works because total_time starts at a multiple of
            // time_unit and drops by time_unit each tick, for example 61000 → 60000 → … → 0.
            if (total_time == 0) {
                // Cancels only this task. The Timer object stays until startTimer or stopTimer
                // cancels it.
                this.cancel();
                mHandler.sendEmptyMessage(GET_CODE);
                isGetBtnEnalbe = true;
            } else {
                mHandler.sendEmptyMessage(COUNT_DOWN);
            }
        }
    }
}
