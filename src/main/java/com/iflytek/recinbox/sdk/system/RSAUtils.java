/*
 * Encrypts data in chunks with an RSA public key and decrypts it with the matching private key,
 * both passed as Base64 strings, using PKCS#1 padding. One RSA operation handles only a bounded
 * number of bytes, so each method walks the input in fixed-size blocks and joins the outputs of
 * the blocks. The keySize given to decryption must therefore match the one used for encryption.
 * The main method and test helpers create a fresh key pair, run an RSA round trip and then an AES
 * round trip, and log each result.
 */
package com.iflytek.recinbox.sdk.system;

import android.annotation.SuppressLint;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RSAUtils {
	
	private static final String TAG = "Record_RSAUtils";
	
	private static final String RSA = "RSA";
	private static final String RSA_FULL = "RSA/ECB/PKCS1Padding";
	/**
	 * Key length in bits; the test key generation and the test round trip both use it, and it sets
	 * the block sizes in bytes.
	 */
	public static final int NORMAL_KEY_SIZE = 1024;

	/**
	 * 加密 byte[] ->byte[]<br>
	 * 
	 * @param input
	 *            需要加密的数据<br>
	 * @param keyString
	 *            公钥(String)<br>
	 * @param keySize
	 *            密钥大小(bit)<br>
	 * @return 加密后的数据<br>
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws IOException 
	 * @throws ShortBufferException 
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encryptByPublicKey(byte[] input, String keyString, int keySize)
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException, ShortBufferException, IOException {
		if (null == input || null == keyString) {
			return null;
		}

		// The string must be Base64 of an X.509 public key encoding, which is what testCreateKey
		// produces for the public half.
		byte[] keyData=Base64.getDecoder().decode(keyString);
		KeySpec keySpec = new X509EncodedKeySpec(keyData);
		PublicKey Key = KeyFactory.getInstance(RSA).generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance(RSA_FULL);
		cipher.init(Cipher.ENCRYPT_MODE, Key);
		// PKCS#1 v1.5 padding takes 11 bytes of every block, so with 1024 bits each plaintext
		// block holds 128 - 11 = 117 bytes and yields 128 bytes of ciphertext.
		int blockMax=keySize / 8 - 11;
		DebugLog.d(TAG, "encrypt block max: "+blockMax);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		for(int inputOffset=0; inputOffset<input.length; inputOffset+=blockMax){
			// Only the last block can be shorter: 200 input bytes become blocks of 117 and 83,
			// giving 256 output bytes. Shrinking blockMax here affects nothing later, because the
			// offset then reaches input.length and the loop ends.
			if (input.length - inputOffset < blockMax) {
				blockMax = input.length - inputOffset;
			}
			// doFinal returns the cipher to its initialized state, so the same instance is reused
			// for every block.
			byte[] tmpOoutput=cipher.doFinal(input, inputOffset, blockMax);
			out.write(tmpOoutput);
		}
		byte[] ret=out.toByteArray();
		DebugLog.d(TAG, "encrypt input:"+input.length+",out:"+ret.length);
		return ret;
	}

	/**
	 * 解密<br>
	 * 
	 * @param input
	 *            需要解密的数据<br>
	 * @param privateKey
	 *            私钥(String)<br>
	 * @param keySize
	 *            密钥大小(bit)<br>
	 * @return 解密后的数据<br>
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws IOException 
	 */
	public static byte[] decryptByPrivateKey(byte[] input, String privateKey, int keySize)
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException, IOException {
		// Expects Base64 of a PKCS#8 private key encoding, matching the private half from
		// testCreateKey.
		byte[] keyData=Base64.getDecoder().decode(privateKey);
		KeySpec keySpec = new PKCS8EncodedKeySpec(keyData);
		PrivateKey Key = KeyFactory.getInstance(RSA).generatePrivate(keySpec);
		Cipher cipher = Cipher.getInstance(RSA_FULL);
		cipher.init(Cipher.DECRYPT_MODE, Key);
		// Each ciphertext block is exactly keySize/8 bytes (128 for 1024 bits), so the input
		// length must be a multiple of that; for example, 256 bytes decrypt as two blocks.
		int decBlockMax=keySize / 8;
		DebugLog.d(TAG, "decrypt block :"+decBlockMax);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		for(int inputOffset=0; inputOffset<input.length; inputOffset+=decBlockMax){
			if (input.length - inputOffset < decBlockMax) {
				decBlockMax = input.length - inputOffset;
			}
			byte[] tmpOoutput=cipher.doFinal(input, inputOffset, decBlockMax);
			out.write(tmpOoutput);
		}
		byte[] ret=out.toByteArray();
		DebugLog.d(TAG, "decrypt input:"+input.length+",out:"+ret.length);
		return ret;
	}


	/**
	 * Round-trips sample text through a newly generated RSA key pair and then through AES, logging
	 * any exception instead of propagating it.
	 */
	public static void main(String[] args) {
		try {
	        RSAUtils rsa=new RSAUtils();
			String[] keys=rsa.testCreateKey();
            rsa.testRSA(keys[0], keys[1]);
			rsa.testAES();

		} catch (Exception e) {
			DebugLog.d(TAG, "", e);
		}

	}
	
	protected void testAES() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
		String text="Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.Test AES encrypt and decrypt.";
		
		// The same key string is used for both encrypt and decrypt, so the log shows whether the
		// decrypted text matches the original.
		String key=AESUtils.generateRandomKey();
		
		DebugLog.d(TAG, "testAES txt:"+text.length()+" "+text);
		DebugLog.d(TAG, "testAES key:"+key);
		byte[] encryptData=AESUtils.encrypt(text.getBytes(), key);
		DebugLog.d(TAG, "testAES encryptData :"+encryptData.length);
		byte[] outData=AESUtils.decrypt(encryptData, key);
		String outText=new String(outData);
		DebugLog.d(TAG, "testAES out:"+outData.length+" "+outText);
		
	}

	/**
	 * The sample is 7 × 29 = 203 bytes, more than 117, so encryption runs as blocks of 117 and 86
	 * and produces 256 bytes, which exercises the chunking in both directions.
	 */
	protected void testRSA(String publicKey, String privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, IOException {
		String text="Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.Test RSA encrypt and decrypt.";
		DebugLog.d(TAG, "testRSA input data:"+text);

		byte[] input=text.getBytes();
		DebugLog.d(TAG, "testRSA publicKey:"+publicKey);
		DebugLog.d(TAG, "testRSA privateKey:"+privateKey);
		byte[] encryptData=encryptByPublicKey(input ,publicKey,NORMAL_KEY_SIZE);
		byte[] outdata= decryptByPrivateKey(encryptData,privateKey,NORMAL_KEY_SIZE);
		DebugLog.d(TAG, "testRSA output data:"+new String(outdata));
	}

    /**
     * Returns {publicKey, privateKey} as Base64 strings; JCA encodes RSA public keys as X.509 and
     * private keys as PKCS#8, which is exactly what the two key specs above decode.
     */
    protected String[] testCreateKey() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
        SecureRandom random = new SecureRandom();
        generator.initialize(RSAUtils.NORMAL_KEY_SIZE, random);
        KeyPair keys = generator.genKeyPair();

        String pub_key=Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String pri_key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        String[] ret = {pub_key, pri_key};
        return ret;
    }

}
