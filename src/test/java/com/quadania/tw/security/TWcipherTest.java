/*
 * Checks Md5Util.strMD5 against known digests in upper-case hex, and checks the 3DES round trip
 * through TWcipher's shared instance.
 */
package com.quadania.tw.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.quadania.tw.security.md5.Md5Util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The MD5 digest signs requests; the 3DES cipher carries passwords and login tokens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TWcipherTest {

    @Test
    public void md5GivesTheStandardUpperCaseDigest() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.strMD5("abc"));
        // A null argument gives a digest instead of an exception.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.strMD5(null));
    }

    @Test
    public void desRoundTripsAndRejectsForeignText() {
        TWcipher cipher = TWcipher.getInstantce();
        // The plain text mixes non-ASCII and ASCII characters, so character encoding is exercised.
        String secret = cipher.Des3Encrypt("密码pass123");
        assertNotEquals("密码pass123", secret);
        assertEquals("密码pass123", cipher.Des3Decrypt(secret));
        // A string the cipher did not produce decrypts to null rather than throwing.
        assertNull(cipher.Des3Decrypt("bm90IGEgY2lwaGVy"));
    }
}
