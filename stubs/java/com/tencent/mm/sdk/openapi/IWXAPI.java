// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.openapi.IWXAPI (the old SDK package is
// not served by Maven Central). WXAPIFactory.createWXAPI returns the stand-in implementation.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
