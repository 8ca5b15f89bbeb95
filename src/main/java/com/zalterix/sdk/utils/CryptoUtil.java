package com.zalterix.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex of the UTF-8 bytes: MD5 for the passwords sent to the login and
 * register APIs, SHA-256 for the signature of the web bridge's requests.
 */
public class CryptoUtil {

    public static String encryptMd5(String text) {
        return digest("MD5", text);
    }

    public static String encryptSHA_256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5 and SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
