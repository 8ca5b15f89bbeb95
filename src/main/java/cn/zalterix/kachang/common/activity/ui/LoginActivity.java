/*
 * Offers three entry points from one screen: WeChat sign-in, a jump to phone-number login, and a
 * tips web page. The WeChat path sends an authorization request through the SDK. It then installs
 * a hook on App.golbelInterface that trades the returned code for a token at generatetoken, or
 * creates the account at generateuser when no token comes back. getUserInfo loads the current user
 * with that token, stores it through UserInfo.setUserInfo and routes to phone binding or to
 * MainActivity. The loading dialog is dismissed by the cancel hook, by onActivityResult or when
 * the currentuser request ends, and that last step also clears the hook.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.App;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.model.UserInfoThird;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * -登录界面
 */
public class LoginActivity extends BaseToolBarActivity {
    private static final String TAG = "LoginActivity";


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login);
        setTitleName("");
        setToolBarBackground(R.color.c_kc_white);
        setBackIcon(false,R.drawable.kc_common_login_close);

        // All three views send their clicks to onClick below, which tells them apart by view id.
        findViewById(R.id.kc_common_btn_login_weixin).setOnClickListener(this);
        findViewById(R.id.kc_common_btn_login_phone).setOnClickListener(this);
        findViewById(R.id.tv_common_login_tips).setOnClickListener(this);

    }

    /**
     * Closes this screen; no request, dialog or hook state is touched here.
     */
    public void back(View v) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // The base class handler runs first, for every click, before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.kc_common_btn_login_weixin: {
                // The dialog is shown before the auth request leaves. It stays up until Cancle,
                // onActivityResult or the currentuser request's onFinish dismisses it.
                loadingDialog.show();
                // The app is registered under the same id it was created with before any request
                // is sent. The state value is a fixed string that nothing in this file checks.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                api.sendReq(req);
                // The hook is assigned after sendReq returns, and a later click replaces any
                // earlier hook. This file clears it in getUserInfo's onFinish.
                App.golbelInterface=new App.GolbelInterface() {
                    @Override
                    public void Cancle(Activity activity, Map<String, Object> result) {
                            // A cancelled authorization only hides the dialog; no request is made.
                            loadingDialog.dismiss();
                    }
                    @Override
                    public void CallBack(final Activity activity, Map<String, Object> result) {
                        // The request body holds a fixed configId "kaapp", the auth code from the
                        // result map's "code" entry, and the clientToken saved in shared
                        // preferences (an empty string if none was saved).
                        Map<String, Object> mapEntity = new HashMap<String, Object>();
                        mapEntity.put("configId", "kaapp");
                        mapEntity.put("code",result.get("code"));
                        mapEntity.put("clientToken", Utils_SharedPreferences.getInstance().getString("clientToken",""));
                        OKHttpUtil.getInstance().post(LoginActivity.this, "https://api.example/v1/zhida/weixin/generatetoken", mapEntity, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                                super.onSuccess(statusCode, responseString, errorMsg);
                                try {
                                    final UserInfoThird userInfoThird = HttpJsonCommonParser.getResponse(responseString, UserInfoThird.class);
                                    // A null parse ends the chain here, with no further request.
                                    if (userInfoThird != null) {
                                        // With no token in the reply, the openId from that same
                                        // reply is posted to generateuser, and the account it
                                        // returns is passed on to getUserInfo.
                                        if (userInfoThird.getToken() == null) {
                                            Map<String, Object> userEntity = new HashMap<String, Object>();
                                            userEntity.put("configId", "kaapp");
                                            userEntity.put("openId", userInfoThird.getOpenId());
                                            userEntity.put("clientToken", Utils_SharedPreferences.getInstance().getString("clientToken", ""));
                                            OKHttpUtil.getInstance().post(LoginActivity.this, "https://api.example/v1/zhida/weixin/generateuser", userEntity, new TextHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                                                    super.onSuccess(statusCode, responseString, errorMsg);
                                                    try {
                                                        UserInfoThird createdUser = HttpJsonCommonParser.getResponse(responseString, UserInfoThird.class);
                                                        // If parsing yields null, getUserInfo does nothing.
                                                        getUserInfo(activity,createdUser);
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
                                        }else {
                                            // A token already present skips account creation.
                                            getUserInfo(activity,userInfoThird);
                                        }
                                    }
                                } catch (Exception e) {e.printStackTrace();}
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
                };
            }
            break;
            case R.id.kc_common_btn_login_phone: {
                startActivity(new Intent(this, LoginPhoneActivity.class));
            }
            break;
            case R.id.tv_common_login_tips: {
                // The token of the user currently held by UserInfo is appended as a query
                // parameter. The page opens in CommonWebViewActivity through its key_url extra.
                String url = "https://link.example/pVD6XIK?token=" + UserInfo.getUserInfo().getToken();
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // This dismisses the dialog for every request and result code, not only a return from
            // the auth flow.
            loadingDialog.dismiss();
    }

    /**
     * Does nothing for a null userInfoThird. Otherwise the Source and Token headers are set on the
     * shared OKHttpUtil instance before the GET is issued, so the currentuser request is made with
     * this sign-in's token.
     */
    public void getUserInfo(final Activity activity, final UserInfoThird userInfoThird) {
        if (userInfoThird != null) {
            OKHttpUtil.getInstance().setHeaderStatic("Source", "303");
            OKHttpUtil.getInstance().setHeaderStatic("Token", userInfoThird.getToken());
            OKHttpUtil.getInstance().get(this, "https://api.example/v1/zhida/accounts/currentuser", null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                    super.onSuccess(statusCode, responseString, errorMsg);
                    // Only a 200 reply is parsed; any other code goes on to onFinish with nothing
                    // stored.
                    if (statusCode == 200) {
                        try {
                            UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);
                            // The profile comes from a separate reply, so the sign-in token is
                            // copied onto it before it is stored.
                            userInfo.setToken(userInfoThird.getToken());
                            // A profile without a mobile is stored with login false and opens
                            // LoginPhoneBindActivity, leaving this screen open beneath it. A
                            // profile with a mobile is stored with login true, and this screen is
                            // replaced by MainActivity.
                            if (userInfo.getMobile() == null) {
                                userInfo.setLogin(false);
                                if (userInfo != null) {
                                    UserInfo.setUserInfo(userInfo);
                                }
                                startActivity(new Intent(LoginActivity.this, LoginPhoneBindActivity.class));
                            } else {
                                userInfo.setLogin(true);
                                if (userInfo != null) {
                                    UserInfo.setUserInfo(userInfo);
                                }
                                showToast("登录成功");
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success or failure, so the dialog is hidden and the
                    // global hook dropped whatever this last request returns.
                    loadingDialog.dismiss();
                    App.golbelInterface=null;
                }
                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, responseString, throwable);
                }
            });
        }
    }

}
