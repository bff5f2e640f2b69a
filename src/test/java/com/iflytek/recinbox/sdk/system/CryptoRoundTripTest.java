/*
 * Round-trips data through AESUtils and RSAUtils and checks the sizes they produce.
 */
package com.iflytek.recinbox.sdk.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPairGenerator;
import java.security.KeyPair;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session crypto every order-service request rests on. */
@RunWith(RobolectricTestRunner.class)
public class CryptoRoundTripTest {

    @Test
    public void aesKeyIsA128BitKeyAndRoundTrips() throws Exception {
        String key = AESUtils.generateRandomKey();
        // The generated key is Base64 text that decodes to 16 bytes, which is 128 bits.
        assertEquals(16, Base64.getDecoder().decode(key).length);
        // The Chinese characters make the UTF-8 input multi-byte and not a multiple of 16 bytes
        // long.
        byte[] text = "订单 order 0123456789abcdef!".getBytes("utf-8");
        byte[] enc = AESUtils.encrypt(text, key);
        // The ciphertext is padded to a whole number of 16-byte AES blocks.
        assertEquals(0, enc.length % 16);
        assertArrayEquals(text, AESUtils.decrypt(enc, key));
        assertArrayEquals(text, AESUtils.decryptECB5(AESUtils.encryptECB5(text, key), key));
    }

    @Test
    public void rsaSplitsInputInto117ByteBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSAUtils.NORMAL_KEY_SIZE);
        KeyPair keys = generator.genKeyPair();
        String pub = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String pri = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // 117 * 2 + 5 = 239 bytes, which is two full 117-byte blocks plus a 5-byte remainder, so
        // three blocks in all.
        byte[] input = new byte[117 * 2 + 5];
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) i;
        }
        byte[] enc = RSAUtils.encryptByPublicKey(input, pub, RSAUtils.NORMAL_KEY_SIZE);
        // Each of the three blocks encrypts to 128 bytes, whatever its input length, giving 384
        // bytes.
        assertEquals(3 * 128, enc.length);
        assertArrayEquals(input, RSAUtils.decryptByPrivateKey(enc, pri, RSAUtils.NORMAL_KEY_SIZE));
    }
}
