/*
 * Receives WeChat SDK callbacks and relays login results to the app-wide listener in
 * App.golbelInterface. Both onCreate and onNewIntent hand the launching intent to the API, which
 * calls back onReq or onResp. onResp forwards an authorization code on success, calls Cancle for
 * any other error code, and then closes the activity.
 */
package cn.zalterix.kachang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zalterix.kachang.common.App;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalterix.log.Log;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API must be created and registered before handleIntent, which dispatches to this
        // class's handler methods.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        //服务器返回的code
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only a successful auth response carries the code. A successful response of another
            // type sends nothing to the listener.
            if (resp instanceof SendAuth.Resp && App.golbelInterface != null) {
                Map<String,Object>maps = new HashMap<>();
                maps.put("code", ((SendAuth.Resp) resp).code);
                App.golbelInterface.CallBack(this, maps);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (App.golbelInterface != null) {
                App.golbelInterface.Cancle(this,null);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            if (App.golbelInterface != null) {
                App.golbelInterface.Cancle(this,null);
            }
        } else {
            if (App.golbelInterface != null) {
                App.golbelInterface.Cancle(this,null);
            }
        }

        // 5：支付结果回调
        if (resp.getType() == 5) {
            Log.d("onPayFinish,errCode=" + resp.errCode);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including right after onResp finishes the activity, so the
        // listener also receives Cancle at that point.
        if (App.golbelInterface != null) {
            App.golbelInterface.Cancle(this,null);
        }
        super.onDestroy();
    }
}
