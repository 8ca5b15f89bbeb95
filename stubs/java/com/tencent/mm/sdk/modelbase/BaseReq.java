// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseReq (the old SDK package is
// not served by Maven Central). A request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** 1 = SendAuth (sign-in), 5 = PayReq (payment). */
    public abstract int getType();
}
