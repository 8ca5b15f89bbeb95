// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelpay.PayReq (the old SDK package is
// not served by Maven Central). The stand-in IWXAPI answers every PayReq as not paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
