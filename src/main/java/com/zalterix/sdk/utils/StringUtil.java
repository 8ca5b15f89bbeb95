package com.zalterix.sdk.utils;

import java.util.regex.Pattern;

public class StringUtil {

    /** Mainland mobile number: 11 digits, starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for a mainland mobile number (checked before it goes into the captcha URL). Null,
     * spaces and a +86 prefix are refused.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
