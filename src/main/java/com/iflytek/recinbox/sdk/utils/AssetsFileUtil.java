/*
 * Reads a whole asset into a UTF-8 string by copying it through a 4 KB buffer into memory. Any
 * failure is logged and returns null, and the stream is closed on every path.
 */
package com.iflytek.recinbox.sdk.utils;

import android.content.Context;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsFileUtil {

	private static final String TAG = "AssetsFileUtil";

	/**
	 * 读取assets下的文本文件，失败时返回null
	 */
	public static String readToString(Context ctx, String assetPath) {
		InputStream in = null;
		try {
			in = ctx.getAssets().open(assetPath);
			// The whole asset is held in memory, so its size is bounded by the heap.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens once at the end, so a multi-byte character split across two reads
			// still decodes correctly.
			return out.toString("utf-8");
		} catch (Exception e) {
			Logging.e(TAG, "readToString error", e);
			return null;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e) {
					Logging.d(TAG, "", e);
				}
			}
		}
	}
}
