/*
 * Pins the digest helpers to lowercase hexadecimal of the input's UTF-8 bytes, with a non-ASCII
 * input to expose any other charset. It also checks that the mobile-number check accepts only bare
 * eleven-digit numbers with an accepted prefix.
 */
package com.zalterix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Password hashes and request signatures (CryptoUtil) and the phone-number gate (StringUtil). */
public class SdkUtilsTest {

    @Test
    public void digestsAreLowerCaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtil.encryptMd5("abc"));
        assertEquals("4c13bd9aa6cf7b6f5415966810348880", CryptoUtil.encryptMd5("咖场123"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CryptoUtil.encryptSHA_256("abc"));
    }

    @Test
    public void isMobileAcceptsMainlandNumbersOnly() {
        for (String ok : new String[] {"13812345678", "19912345678"}) {
            assertTrue(ok, StringUtil.isMobile(ok));
        }
        // A null, an empty string, a disallowed prefix, ten or twelve digits, a country code, a
        // letter and a leading space must all be refused, not trimmed or thrown on.
        for (String bad : new String[] {null, "", "12812345678", "1381234567", "138123456789",
                "+8613812345678", "1381234567a", " 13812345678"}) {
            assertFalse(String.valueOf(bad), StringUtil.isMobile(bad));
        }
    }
}
