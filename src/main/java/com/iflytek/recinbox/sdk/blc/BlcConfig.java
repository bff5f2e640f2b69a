/*
 * Builds the Blc resource directory under the app's private files directory and starts the
 * BlcServiceUtil singleton with the library file that matches the CPU. Construct first, then call
 * initLibrary; getVadResPath returns the same directory.
 */
package com.iflytek.recinbox.sdk.blc;

import android.content.Context;

import com.iflytek.recinbox.sdk.utils.CpuFeature;

/**
 * Blc配置类<br/>
 * 负责选择Blc库文件并创建BlcServiceUtil实例.
 */
public class BlcConfig {
	private static final String TAG = "Record_BlcConfig";
	/**
	 * Blc SO文件
	 */
	public static final String SO_FILE = "libBlc.so";
	/**
	 * Blc 64位SO文件
	 */
	public static final String SO_FILE_64 = "libBlc_64.so";
	/**
	 * 资源储存目录名
	 */
	private static final String DATA_PATH = "/iflytekBlc/";
	/**
	 * 资源压缩包名
	 */
	private static final String ASSET_NAME = "blc_v2.zip";
	/**
	 * @Fields mCtx : 程序上下文
	 */
	private Context mCtx;
	/**
	 * @Fields mLibPath : 资源储存路径
	 */
	private String mLibPath;

	/**
	 * 构造
	 * 
	 * @param ctx
	 *            程序上下文
	 */
	public BlcConfig(Context ctx) {
		mCtx = ctx.getApplicationContext();
		// DATA_PATH starts and ends with a slash, so file names append directly, e.g. files dir +
		// /iflytekBlc/ + libBlc.so.
		mLibPath = ctx.getFilesDir().getAbsolutePath() + DATA_PATH;
	}

	/**
	 * 根据CPU架构选择SO文件并创建BlcServiceUtil实例
	 */
	public void initLibrary() {
		String so = mLibPath + SO_FILE;
		String so_64 = mLibPath + SO_FILE_64;
		// On 64-bit ARM the 64-bit file name replaces the default; every other CPU keeps
		// libBlc.so.
		if (CpuFeature.isArm64()) {
			so = so_64;
		}
		BlcServiceUtil.createInstance(mCtx, so);
	}

	/**
	 * 获取资源目录
	 * 
	 * @return 资源目录
	 */
	public String getVadResPath() {
		return mLibPath;
	}
}
