/*
 * Runs sample numbers through MatchUtils' mobile-only and general phone checks, under Robolectric
 * with a plain Application.
 */
package com.quadania.tw.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Phone numbers accepted at registration and for terminal contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatchUtilsTest {

    @Test
    public void mobileAndFixedLineNumbers() {
        assertTrue(MatchUtils.isMobilePhoneNumberValid("13812345678"));
        // This number is rejected although it has the same eleven-digit length as the accepted one
        // above; only its second digit differs.
        assertFalse(MatchUtils.isMobilePhoneNumberValid("12812345678"));
        // Ten digits, one fewer than the accepted mobile number, is rejected.
        assertFalse(MatchUtils.isMobilePhoneNumberValid("1381234567"));
        assertTrue(MatchUtils.isPhoneNumberValid("010-12345678"));
        // A fixed-line number may end in a dash-separated extension.
        assertTrue(MatchUtils.isPhoneNumberValid("0755-1234567-801"));
        // The general check also accepts a bare mobile number.
        assertTrue(MatchUtils.isPhoneNumberValid("13812345678"));
        assertFalse(MatchUtils.isPhoneNumberValid("12-34"));
    }
}
