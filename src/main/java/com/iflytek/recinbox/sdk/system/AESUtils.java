/*
 * AES helpers that turn a Base64 key string into a SecretKeySpec, run a single doFinal pass in ECB
 * mode under either the PKCS7 or the PKCS5 padding transformation, and log only input and output
 * lengths. generateRandomKey returns a new 128-bit key already Base64 encoded, so its output can
 * be passed directly as the keyString of the other methods. Data must be decrypted with the method
 * whose transformation matches the one it was encrypted with. No state is shared between calls,
 * because each call builds its own key spec and Cipher.
 */
package com.iflytek.recinbox.sdk.system;

import android.annotation.SuppressLint;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * common aes utils
 *
 */
public class AESUtils {

    /**
     * Tag passed to DebugLog for every length trace in this class.
     */
    private final static String TAG = "Record_AESUtils";

    /**
     * aes encrypt algorithm name
     */
    private static final String ALG_ECB = "AES/ECB/PKCS7Padding";

    /**
     * Transformation used by encryptECB5 and decryptECB5; it differs from ALG_ECB only in the
     * padding name.
     */
    private static final String ALG_ECB5 = "AES/ECB/PKCS5Padding";

    /**
     * aes name
     */
    private static final String ALG_AES = "AES";

    /**
     * aes key size
     */
    private final static int KEY_SIZE = 128;

    /**
     * aes encrypt
     *
     * @param value data to encrypt
     * @param keyString base64 encoded key
     * @return encrypted data, or null if an argument is null
     */
    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(final byte[] value, final String keyString) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException {
        // A null value or key skips the cipher and returns null instead of throwing; the decrypt
        // methods have no such guard.
        if (null != value && null != keyString) {
            // The decoded byte count selects the AES variant: 16 bytes gives AES-128, and 24 or 32
            // give AES-192 or AES-256. Any other length makes cipher.init throw
            // InvalidKeyException.
            byte[] keyData = Base64.getDecoder().decode(keyString);
            SecretKeySpec key = new SecretKeySpec(keyData, ALG_AES);
            Cipher cipher = Cipher.getInstance(ALG_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Padding always rounds the output up to the next whole 16-byte block. For example, 20
            // bytes in gives 32 out, and exactly 16 bytes in also gives 32, because a full padding
            // block is added.
            final byte[] result = cipher.doFinal(value);
            DebugLog.d(TAG, "encrypt input=" + value.length + " out=" + result.length);
            return result;
        }
        return null;

    }

    /**
     * aes encrypt
     *
     * @param value data to encrypt
     * @param keyString base64 encoded key
     * @return encrypted data, or null if an argument is null
     */
    @SuppressLint("TrulyRandom")
    public static byte[] encryptECB5(final byte[] value, final String keyString) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException {
        // Same null guard and flow as encrypt; only the padding transformation differs.
        if (null != value && null != keyString) {
            byte[] keyData = Base64.getDecoder().decode(keyString);
            SecretKeySpec key = new SecretKeySpec(keyData, ALG_AES);
            Cipher cipher = Cipher.getInstance(ALG_ECB5);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] result = cipher.doFinal(value);
            DebugLog.d(TAG, "encrypt input=" + value.length + " out=" + result.length);
            return result;
        }
        return null;

    }

    /**
     * aes decrypt data
     *
     * @param value data to decrypt
     * @param keyString base64 encoded key
     * @return decrypted data
     */
    public static byte[] decryptECB5(final byte[] value, final String keyString) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Unlike encryptECB5 there is no null check here, so callers must pass a non-null key and
        // value.
        byte[] keyData = Base64.getDecoder().decode(keyString);
        // Logs the key length, not the key, which helps explain an InvalidKeyException.
        DebugLog.d(TAG, "decrypt keyData=" + keyData.length);
        SecretKeySpec key = new SecretKeySpec(keyData, ALG_AES);
        Cipher cipher = Cipher.getInstance(ALG_ECB5);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal removes the padding. Input whose length is not a multiple of 16 raises
        // IllegalBlockSizeException, and a wrong key usually surfaces as BadPaddingException.
        final byte[] result = cipher.doFinal(value);
        DebugLog.d(TAG, "decrypt input=" + value.length + " out=" + result.length);
        return result;
    }

    /**
     * aes decrypt data
     *
     * @param value data to decrypt
     * @param keyString base64 encoded key
     * @return decrypted data
     */
    public static byte[] decrypt(final byte[] value, final String keyString) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] keyData = Base64.getDecoder().decode(keyString);
        DebugLog.d(TAG, "decrypt keyData=" + keyData.length);
        SecretKeySpec key = new SecretKeySpec(keyData, ALG_AES);
        // Uses the PKCS7 transformation, so it pairs only with output from encrypt.
        Cipher cipher = Cipher.getInstance(ALG_ECB);
        cipher.init(Cipher.DECRYPT_MODE, key);
        final byte[] result = cipher.doFinal(value);
        DebugLog.d(TAG, "decrypt input=" + value.length + " out=" + result.length);
        return result;
    }

    /**
     * generate random key
     *
     * @return base64 encoded key
     */
    public static String generateRandomKey() throws NoSuchAlgorithmException {
        KeyGenerator kGenerator = KeyGenerator.getInstance(ALG_AES);
        // 128 bits gives 16 raw bytes, which Base64 encodes as 24 characters ending in two '='
        // signs, because 16 mod 3 is 1.
        kGenerator.init(KEY_SIZE);
        SecretKey key = kGenerator.generateKey();
        byte[] keyData = key.getEncoded();
        DebugLog.d(TAG, "generateRandomKey len=" + keyData.length);
        // getEncoded is called again here and returns the same key bytes whose length was logged
        // above.
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }
}
