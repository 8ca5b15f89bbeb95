/*
 * Shows a splash layout, then after 2000 ms opens MainActivity and finishes. On each resume it
 * reads a saved username and password from the "login" preferences and, if both are present, logs
 * in without user input. The password is sent as an MD5 hash, and a status of 200 stores the
 * LoginBean in AppContext. That success then requests the user's info with the returned id and
 * writes the credentials back to preferences. The login and user-info results land only in
 * AppContext static fields, so later screens read them from there rather than from this activity.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.utils.CryptoUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity {
    private Button everyBT;
    /**
     * Preference keys for the saved credentials; writeSp stores the same password string that
     * login received, and hashing happens only when building the request.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    public static final String SP_LOGIN = "login";
    /**
     * Assigned in onResume and dereferenced in writeSp, so writeSp relies on onResume having run
     * first, which the login callback path ensures.
     */
    private SharedPreferences sp = null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Navigation is not tied to the login requests: after 2000 ms MainActivity opens whether
        // or not they have returned.
        new  Handler().postDelayed(new Runnable(){
            public void run() {
                WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                WelcomeActivity.this.finish();
            }

        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        sp = getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        String name = sp.getString(KEY_USERNAME, "");
        String pswd = sp.getString(KEY_PASSWORD, "");
        // getString returns the empty default when nothing was saved, so a request is sent only
        // when both a name and a password were stored. Because this runs in onResume, every resume
        // can send another login.
        if(!"".equals(name)&&!"".equals(pswd)){
            login(name,pswd);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private void login(final String uname,final String upswd){
        Map<String, String> map = new HashMap<>();
        map.put("userName",uname);
        // The password is hashed before it goes into the request map, so the server receives the
        // MD5 form while the preferences keep the plain string.
        map.put("passWord", CryptoUtil.encryptMd5(upswd));
        OKHttpUtil.getInstance().get(this, "https://api.service.example/user/login", map,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    JSONObject o=new JSONObject(responseString);
                    // The status is read as a string and parsed; a missing or non-numeric status
                    // throws, is caught below, and leaves AppContext unchanged.
                    if(200== Integer.parseInt(o.getString("status"))){
                        LoginBean lb = HttpJsonCommonParser.getResponse(responseString, LoginBean.class);
                        AppContext.loginBean=lb;
                        Map<String, String> map = new HashMap<>();
                        // The user id comes from the nested data.result object; a null anywhere in
                        // this chain throws and skips both getUserInfo and writeSp.
                        map.put("userId", lb.getData().getResult().getId());
                        getUserInfo(map);
                        // isChecked is fixed to true here, so this path always takes the save
                        // branch of writeSp.
                        boolean isChecked = true;
                        System.out.println("isChecked"+":"+isChecked);
                        writeSp(isChecked, uname, upswd);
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
    /**
     * true overwrites both keys; false clears every entry in the "login" file. commit writes
     * synchronously.
     */
    private void writeSp(boolean isChecked,String name,String pswd) {
        if (isChecked) {
            System.out.println("isChecked" + ":" + isChecked +name);
            sp.edit().putString(KEY_USERNAME, name)
                    .putString(KEY_PASSWORD, pswd).commit();
        } else {
            System.out.println("isChecked" + ":" + isChecked +name);
            sp.edit().clear().commit();
        }
    }
    /**
     * The second request of the auto-login. AppContext.userInfoBean is replaced only on status
     * 200; otherwise any earlier value stays.
     */
    private void getUserInfo(Map<String, String> map) {
        OKHttpUtil.getInstance().get(this, "https://api.service.example/user/getOneInfo", map,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    UserInfoBean userInfoBean = HttpJsonCommonParser.getResponse(responseString, UserInfoBean.class);
                    if (200 == Integer.parseInt(userInfoBean.getStatus())) {
                        AppContext.userInfoBean=userInfoBean;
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
