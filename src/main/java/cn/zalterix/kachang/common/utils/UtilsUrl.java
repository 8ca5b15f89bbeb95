package cn.zalterix.kachang.common.utils;

import com.zalterix.sdk.xuanke.utils.Utils;

import java.util.Map;

/**
 * URL helpers of the web bridge; the parsing itself is the xuanke Utils one.
 */
public class UtilsUrl {

    /**
     * Reads param, CBPluginName and CBTagName from a bridge URL
     * ("yxtapp:…:<urlencoded JSON>"), see Utils.URLParseParam3.
     */
    public static Map<String, String> URLParseParam3(String url) {
        return Utils.URLParseParam3(url);
    }
}
