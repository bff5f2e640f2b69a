/*
 * Static file helpers: an append-or-overwrite text writer that reports the resulting length,
 * existence and delete checks, and copies from a path or an asset. Both copy methods open the
 * source and pass it to the private copy routine, which streams it to the destination, closes both
 * streams and reports failure as false after logging.
 */
package com.iflytek.recinbox.sdk.utils;

import android.content.Context;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Returns the file length after writing, or 0 on IOException. A 0 result never triggers a
	 * wipe.
	 */
	public static int writeString(String fileName, String text, boolean isWipe) {

		// Stays 0 unless the write completes, so a failure returns 0 as the documentation above
		// says.
		int file_len = 0;
		RandomAccessFile tmp_file = null;
		try {
			File file = new File(fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			tmp_file = new RandomAccessFile(file, "rw");
			// Truncating happens before the seek, so the seek then lands at offset 0.
			if (isWipe) {
				tmp_file.setLength(0);
			}
			// Seeking to the end makes a non-wipe call append; for example, 5 existing bytes plus
			// "ab" returns 7, while the same call with isWipe returns 2.
			tmp_file.seek(tmp_file.length());
			// The text is encoded as UTF-8, so the length counts bytes, not characters.
			tmp_file.write(text.getBytes("utf-8"));
			// The file length is cast to int.
			file_len = (int) tmp_file.length();
		} catch (IOException e) {
			Logging.d(TAG, "", e);
		} finally {
			try {
				if (null != tmp_file) {
					tmp_file.close();
				}
			} catch (IOException e) {
				Logging.d(TAG, "", e);
			}
		}
		return file_len;
	}

	public static boolean isFileExists(String path) {
		// A null or empty path returns false without touching the file system.
		return !StringUtil.isEmpty(path) && new File(path).exists();
	}

	/**
	 * Note the argument order: the destination comes first, then the source.
	 */
	public static boolean copyFile(String destPath, String srcPath) {
		try {
			return copy(new FileInputStream(srcPath), destPath);
		} catch (IOException e) {
			Logging.e(TAG, "copyFile error", e);
			return false;
		}
	}

	public static boolean copyAssetFile(Context ctx, String destPath, String assetName) {
		try {
			return copy(ctx.getAssets().open(assetName), destPath);
		} catch (IOException e) {
			Logging.e(TAG, "copyAssetFile error", e);
			return false;
		}
	}

	public static boolean deleteFileFromPath(String path) {
		File file = new File(path);
		// Returns false both when nothing exists at the path and when the delete fails.
		return file.exists() && file.delete();
	}

	/**
	 * Takes ownership of the stream and closes it. FileOutputStream truncates an existing
	 * destination, so the copy overwrites it instead of appending.
	 */
	private static boolean copy(InputStream in, String destPath) throws IOException {
		File dest = new File(destPath);
		if (null != dest.getParentFile()) {
			// Missing parent directories are created first; a bare file name has no parent and
			// skips this step.
			dest.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} finally {
			in.close();
			out.close();
		}
	}
}
