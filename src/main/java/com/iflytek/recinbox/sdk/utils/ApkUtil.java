/*
 * Reads the version codes of an installed package and of a downloaded APK file, and launches the
 * system installer for a file path. Both version lookups return 0 whenever the information cannot
 * be read.
 */
package com.iflytek.recinbox.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.File;

public class ApkUtil {

	public static int getVersionNumber(Context context){
		int versionNumber = 0;

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;

		try {
			// Looks up a fixed package name rather than the caller's own package; if that package
			// is not installed, the exception is logged and 0 is returned.
			packInfo = packageManager.getPackageInfo("com.iflytek.recinbox", 0);
			versionNumber= packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logging.d("","",e);
		}

		return versionNumber;
	}

	/**
	 * 获取新版本apk的版本号
	 * @param context 上下文
	 * @param filePath 新下载的apk的文件路径
	 * @return
	 */
	public static int getNewApkVersion(Context context, String filePath){
		int versionNumber = 0;

		try {
			if(null != filePath){
				File f = new File(filePath);
				if(f.exists()){
					PackageManager packageManager = context.getPackageManager();
					// Parses the archive file directly without installing it; any exception while
					// reading it leaves the result at 0, as does a null or nonexistent path.
					PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
					versionNumber = packageInfo.versionCode;
				}
			}
		} catch (Exception e) {
			Logging.d("","",e);
		}

		return versionNumber;
	}

	/**
	 * 安装APK
	 */
	public static void installApk(Context context, String apkFilePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is appended verbatim after the scheme, so it must be absolute.
		Uri uri = Uri.parse("file://" + apkFilePath);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
