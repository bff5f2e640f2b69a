/*
 * Byte helpers for the request path: gzip compression and decompression of whole in-memory
 * buffers, and an XOR mask over the leading bytes of a buffer. Callers compress before masking
 * when sending, and unmask before decompressing when receiving. The gzip methods log and swallow
 * I/O failures instead of throwing them, and they always close their streams in finally blocks.
 */
package com.iflytek.recinbox.sdk.blc.operation.impl;

import android.os.Build;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Data related utilities.
 * <p>
 */
public class OperationUtil {

	/** Tag for class. */
	private static final String TAG = "DataUtil";

	/** Default buffer size. */
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * GZip packaging.
	 *
	 * @param bContent
	 *            Content to be packaged
	 * @return GZipped content
	 */
	public static byte[] gZip(byte[] bContent) {
		byte[] data = null;
		ByteArrayInputStream bIn = null;
		ByteArrayOutputStream bOut = null;
		GZIPOutputStream gOut = null;

		try {
			bIn = new ByteArrayInputStream(bContent);
			bOut = new ByteArrayOutputStream();
			gOut = new GZIPOutputStream(bOut);

			data = new byte[DEFAULT_BUFFER_SIZE];
			int count;
			while ((count = bIn.read(data)) != -1) {
				gOut.write(data, 0, count);
			}
			// finish() writes the gzip trailer into bOut, so toByteArray must come after it to
			// hold a complete stream.
			gOut.finish();
			if (Build.VERSION.SDK_INT != 19) {
				gOut.flush();
			}

			data = bOut.toByteArray();
		} catch (IOException e) {
			DebugLog.e(TAG, "gZip() error!", e);
		} catch (NumberFormatException e) {
			DebugLog.e(TAG, "gZip() error!", e);
		} finally {
			if (gOut != null) {
				try {
					gOut.close();
					gOut = null;
				} catch (IOException e) {
					// mute.
				}
			}

			if (bOut != null) {
				try {
					bOut.flush();
					bOut.close();
					bOut = null;
				} catch (IOException e) {
					// mute.
				}
			}

			if (bIn != null) {
				try {
					bIn.close();
					bIn = null;
				} catch (IOException e) {
					// mute.
				}
			}
		}

		return data;
	}

	/**
	 * GZip unpackaging.
	 *
	 * @param bContent
	 *            Content to be unpackaged
	 * @return GZip unpackaged content
	 */
	public static byte[] unGZip(byte[] bContent) {
		byte[] data = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		GZIPInputStream pIn = null;
		DataInputStream objIn = null;
		byte[] trueData = null;

		try {
			in = new ByteArrayInputStream(bContent);
			pIn = new GZIPInputStream(in);
			objIn = new DataInputStream(pIn);

			int count = 0;
			// Reads until the gzip stream ends, and out grows as needed. If the input is not valid
			// gzip, the method returns null, because trueData is only set after a full read.
			while ((count = objIn.read(data, 0, data.length)) != -1) {
				out.write(data, 0, count);
			}

			trueData = out.toByteArray();
		} catch (IOException e) {
			DebugLog.e(TAG, "unGZip() error!", e);
		} finally {
			if (objIn != null) {
				try {
					objIn.close();
					objIn = null;
				} catch (IOException e) {
					// mute.
				}
			}

			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					// mute.
				}
			}
			if (pIn != null) {
				try {
					pIn.close();
					pIn = null;
				} catch (IOException e) {
					// mute.
				}
			}
		}

		return trueData;
	}

	/**
	 * XOR encryption. Assume that both parameters are not null.
	 *
	 * @param data
	 *            The data to be encrypted (modified)
	 * @param keyData
	 *            The key byte[]
	 * @return The encrypted data if successful, null otherwise
	 */
	public static final byte[] encrypt(byte[] data, byte[] keyData) {
		// Returns null when the key is empty or longer than data. Otherwise it XORs, in place,
		// only the first keyData.length bytes, each with the key byte at the same index, and
		// returns the same array. Applying it twice with the same key restores the input. For a
		// 17-byte key, bytes 0 to 16 change and the rest are untouched.
		if ((keyData == null) || (keyData.length == 0)
				|| (keyData.length > data.length)) {
			return null;
		}
		for (int x = 0; x < keyData.length; x++) {
			data[x] = (byte) (data[x] ^ keyData[x]); // XOR
		}

		return data;
	}
}
