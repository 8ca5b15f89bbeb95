// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseResp (the old SDK package is
// not served by Maven Central). The answer WXEntryActivity receives in onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The type of the request this answers: 1 = SendAuth, 5 = PayReq. */
    public abstract int getType();
}
