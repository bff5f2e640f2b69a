/*
 * Checks that DESEncrypter's decrypt returns exactly what encrypt was given.
 */
package com.iflytek.recinbox.sdk.system;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESEncrypterTest {

    @Test
    public void decryptGivesTheInputBack() throws Exception {
        // The key string is 8 ASCII bytes, the key length DES uses.
        byte[] key = "k3y-8byt".getBytes("utf-8");
        byte[] text = "录音 record 0123456789".getBytes("utf-8");
        assertArrayEquals(text, DESEncrypter.desDecrypt(DESEncrypter.desEncrypt(text, key), key));
    }
}
