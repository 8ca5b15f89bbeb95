/*
 * Password login screen. It shows the login form of a shared layout and restores saved credentials
 * from the "login" SharedPreferences file. When those credentials are present and the account
 * matches the mobile-number pattern, it logs in automatically. Both the login button and the
 * automatic path go through loginWithPassword. After a status of 200, that method stores the
 * parsed LoginBean in AppContext, writeSp saves or clears the credentials according to the keep
 * checkbox, and the screen closes. Other links open password recovery, registration, SMS login and
 * ThirdLoginActivity, and setupUI makes touches outside text fields hide the keyboard.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.kachang.R;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.activity.BaseActivity;
import com.zalterix.sdk.xuanke.activity.GetPasswordAgainActivity;
import com.zalterix.sdk.xuanke.activity.SmsLoginActivity;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登陆
 */
public class RegistActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Name of the preferences file. ThirdLoginActivity uses the same name and keys, so credentials
     * saved by either screen are restored by both.
     */
    public static final String SP_LOGIN = "login";
    private static final String KEY_USERNAME = "username";//SP中的用户名
    private static final String KEY_PASSWORD = "password";//SP中的密码
    /**
     * When this flag is false or absent, readSp restores nothing and does not start an automatic
     * login.
     */
    private static final String KEY_CB_CHECKED = "cb_checked";//SP中的保存
    private EditText accountEt;
    private EditText passwordEt;
    private Button login;
    private CheckBox cb_login;
    private TextView login_tv_backpwd;
    private TextView register;
    private ProgressDialog pd;
    private SharedPreferences sp;
    private Animation anim;
    private InputMethodManager inputMethodManager;
    private TextView login_third_tv;
    private TextView login_sms;
    private Button forget_pwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login);
        // The layout holds two alternative sections; this screen shows login_form and hides
        // login_kachang.
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.login_kachang).setVisibility(View.GONE);
        init();
        // Runs after init, so the touch listeners are attached to every view under login_layout,
        // including the ones init has wired up.
        setupUI(findViewById(R.id.login_layout));
    }


    public void back(View view) {
        finish();
        // The animation is set on the tapped view after finish has already been requested.
        anim = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        view.setAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen with keep enabled refills the fields
        // and sends another automatic login request.
        readSp();
    }

    /**
     * 初始化
     */
    private void init() {
        // Must be set before any touch happens, because the listeners installed by setupUI call
        // hideSoftKeyboard, which uses it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        forget_pwd = (Button)findViewById(R.id.forget_pwd);

        forget_pwd.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(RegistActivity.this, GetPasswordAgainActivity.class);
                startActivity(intent);
            }
        });

        accountEt = (EditText) findViewById(R.id.account);
        passwordEt = (EditText) findViewById(R.id.password);
        cb_login = (CheckBox) findViewById(R.id.login_cb_keep);
        login_tv_backpwd=(TextView)findViewById(R.id.login_tv_backpwd);
        login_tv_backpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Must be assigned before the readSp call below, which reads it. readSp also writes to
        // accountEt, passwordEt and cb_login, which are looked up above.
        sp = getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);

        //初始化后读取SP，处理是否保存密码。
        readSp();

        //将密码设为隐藏
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        login = (Button) findViewById(R.id.login_btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uname = accountEt.getText().toString();
                final String upswd = passwordEt.getText().toString();

                // Both fields must be non-empty. Unlike the automatic path in readSp, the account
                // is not checked against isMobileNO here.
                if (!TextUtils.isEmpty(upswd) && !TextUtils.isEmpty(uname)) {

                    loginWithPassword(uname, upswd,"name");


                } else {
                    Toast.makeText(RegistActivity.this, "用户名/密码不能为空", Toast.LENGTH_SHORT).show();
                }
            }

        });


        register = (TextView) findViewById(R.id.login_btn_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fully qualified name because the SDK's registration screen has the same
                // simple name as this class.
                startActivity(new Intent(RegistActivity.this, com.zalterix.sdk.xuanke.activity.RegistActivity.class));
            }
        });
        login_sms = (TextView) findViewById(R.id.login_sms);
        login_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistActivity.this, SmsLoginActivity.class));
            }
        });

        login_third_tv = (TextView) findViewById(R.id.login_third_tv);
        login_third_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistActivity.this, ThirdLoginActivity.class));
            }
        });

    }

    /**
     * 读取SP，判断是否保存了密码，是则获取用户名&联网验证&密码登陆。否则不自动登陆。
     */
    private void readSp() {
        //获取SP保存的状态，判断是否保存了密码
        boolean is_checked = sp.getBoolean(KEY_CB_CHECKED, false);
        // The checkbox always mirrors the stored flag, so an unchecked box on screen means nothing
        // was saved.
        cb_login.setChecked(is_checked);

        if (is_checked) {
            //获取保存的用户名&密码，并显示在控件上
            String name = sp.getString(KEY_USERNAME, "");
            String pswd = sp.getString(KEY_PASSWORD, "");
            accountEt.setText(name);
            passwordEt.setText(pswd);
            if (!TextUtils.isEmpty(pswd) && !TextUtils.isEmpty(name)) {
                // Saved values that are empty, or an account that is not an 11-digit mobile
                // number, produce a toast and no request is sent.
                if (isMobileNO(name)) {
                    loginWithPassword(name, pswd,"name");
                } else {
                    Toast.makeText(RegistActivity.this, "手机号码不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegistActivity.this, "用户名/密码不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 把密码写入SP文件保存起来。
     *
     * @param isChecked
     * @param name
     * @param pswd
     */
    private void writeSp(boolean isChecked, String name, String pswd) {
        //如果isChecked保存了用户名密码，则存到sp文件，下次进来读取。
        //否则清空sp文件
        if (isChecked) {
            System.out.println("isChecked:"
                    + isChecked
                    + name
            );
            // The flag, account and password go into one edit and are written together with
            // commit, so a later readSp sees all three at once.
            sp.edit()
                    .putBoolean(KEY_CB_CHECKED, isChecked)
                    .putString(KEY_USERNAME, name)
                    .putString(KEY_PASSWORD, pswd)
                    .commit();
        } else {
            System.out.println("isChecked:"
                    + isChecked
                    + name
            );
            // Clears the whole login file, which also removes credentials that ThirdLoginActivity
            // saved there.
            sp.edit().clear().commit();
        }
        // Every call closes the screen, whether the credentials were saved or cleared.
        finish();
    }

    /**
     * 登录方法：登录成功后保存用户名，密码进SP。
     * 最后finish当前的activity
     */
    private void loginWithPassword(String uname, String upswd,String method) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", uname);
        // Only the output of CryptoUtil.encryptMd5 is sent; the typed password stays unchanged in
        // the field.
        map.put("passWord", CryptoUtil.encryptMd5(upswd));


        OKHttpUtil.getInstance().get(RegistActivity.this, "https://api.app.example/user/login", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    JSONObject jo = new JSONObject(responseString);
                    // The server's msg is shown whatever the status. A missing msg or status key,
                    // or a status that is not an integer, throws into the catch below, so no login
                    // data is stored.
                    Toast.makeText(RegistActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (200 == Integer.parseInt(jo.getString("status"))) {
                        // AppContext.loginBean is static, so after this assignment the logged-in
                        // user is visible to other screens.
                        LoginBean lb = HttpJsonCommonParser.getResponse(responseString, LoginBean.class);
                        AppContext.loginBean = lb;
                        boolean isChecked = cb_login.isChecked();
                        System.out.println("isChecked:"
                                + isChecked
                        );
                        //获取用户名，密码
                        String uname = accountEt.getText().toString();
                        // The values saved are re-read from the fields rather than taken from this
                        // method's arguments, so they are whatever the fields hold when the
                        // response arrives.
                        String upswd = passwordEt.getText().toString();
                        //把密码和用户名存到SP文件，跳转前该方法会finish当前activity
                        writeSp(isChecked, uname, upswd);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // AppContext.flag is static and is set in the onFinish callback, not only on a
                // successful login.
                AppContext.flag = 1;
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);

            }
        });
    }

    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return
     */
    private boolean isMobileNO(String mobiles) {
        // The account must be exactly 11 digits starting with 13, 14, 15, 17 or 18. For example,
        // 13812345678 is "138" plus 8 digits and matches, while 16012345678 fails on its prefix.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void hideSoftKeyboard() {
        // Both checks keep hideSoftInputFromWindow from being called when no view has focus or the
        // focused view has no window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setupUI(View view) {
        // EditText views get no listener, so tapping a field can still bring up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }

            });
        }
        // Recurses into every child, so the whole subtree below the view passed in from onCreate
        // is covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }

    }
}
