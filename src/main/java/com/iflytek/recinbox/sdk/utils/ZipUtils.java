/*
 * Extracts every entry of a zip file under destDir by streaming each ZipInputStream entry into its
 * own file and creating directories as needed. It returns true only when every entry was written.
 * Any exception is logged and returns false, and files already written stay in place. The zip
 * stream is closed on every path.
 */
package com.iflytek.recinbox.sdk.utils;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static final String TAG = "ZipUtils";

	/**
	 * 解压zipPath到destDir
	 */
	public static boolean unzipFile(String zipPath, String destDir) {
		ZipInputStream zin = null;
		try {
			File dir = new File(destDir);
			zin = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			// One buffer is reused for every entry.
			byte[] buf = new byte[8192];
			// getNextEntry closes the previous entry, and zin.read returns -1 at the end of the
			// current one, so the inner loop copies exactly one entry.
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are created for every file, because an archive may list a
				// file before its directory entry or leave directory entries out.
				out.getParentFile().mkdirs();
				// An existing file with the same name is overwritten.
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					while ((len = zin.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
				} finally {
					os.close();
				}
			}
			return true;
		} catch (Exception e) {
			Logging.e(TAG, "unzipFile error", e);
			return false;
		} finally {
			if (null != zin) {
				try {
					zin.close();
				} catch (Exception e) {
					Logging.d(TAG, "", e);
				}
			}
		}
	}
}
