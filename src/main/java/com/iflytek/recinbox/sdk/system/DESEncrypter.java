/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding, building the key from
 * the caller's raw bytes on every call. Both methods return null instead of throwing, whether the
 * key is null or empty or a cipher step fails, so callers must check the result for null.
 */
package com.iflytek.recinbox.sdk.system;

import com.iflytek.recinbox.sdk.log.Logging;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncrypter {
    private static final String TAG = "DESEncrypter";

    private static final String Algorithm = "DES/ECB/PKCS5Padding"; // DES

    public static byte[] desEncrypt(byte[] bySrc, byte[] key) {
        if (null == key || key.length==0){
            Logging.d(TAG, "Encrypt key is empty");
            return null;
        }
        try {
            // DESKeySpec reads the first 8 bytes of the key; a shorter key throws, and the catch
            // turns that into a null result.
            DESKeySpec dkSpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dkSpec);
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(bySrc);

        } catch (Exception e){
            Logging.e(TAG, "", e);
            return null;
        }
    }

    public static byte[] desDecrypt(byte[] bySrc, byte[] key){
        if (null == key || key.length==0){
            Logging.d(TAG, "Decrypt key is empty");
            return null;
        }
        byte[] result = null;
        Cipher cipher = null;
        try {
            SecretKey deskey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            // A wrong key or corrupted input usually fails the padding check here, which leaves
            // result null.
            result = cipher.doFinal(bySrc);
        } catch (Exception e){
            Logging.e(TAG, "", e);
        }
        return result;
    }
}
