package cn.zalterix.kachang.common.model;

import java.io.Serializable;

/**
 * Reply of the token endpoints (weixin/generatetoken, weixin/generateuser, accounts/mobiletokens).
 * A WeChat user without an account gets no token, only the openId to create one with.
 */
public class UserInfoThird implements Serializable {
    private static final long serialVersionUID = 1L;
    private String token;
    private String openId;

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }
}
