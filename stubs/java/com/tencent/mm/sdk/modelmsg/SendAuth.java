// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelmsg.SendAuth (the old SDK package is
// not served by Maven Central): the sign-in request and its answer carrying the auth code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
