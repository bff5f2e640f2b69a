/*
 * Holds the asset names of the SDK icons and loads them as bitmaps from the recinbox_sdk_res
 * folder in assets.
 */
package com.iflytek.recinbox.sdk.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Description 布局文件中相关图标
 * 该类定义资源的Id
 */
public class DrawableRes {
	/* 资源的Id */
	public static final String NOTIFY_LOGO = "ic_recinbox_sdk_logo";
	public static final String NOTIFY_LOGO_MIN = "ic_recinbox_sdk_logo_min";
	/* 账号图标 */
	public static final String IC_ACOUNT = "ic_recinbox_sdk_acount";
	/* 回退图标 */
	public static final String IC_BACK = "ic_recinbox_sdk_back";
	public static final String IC_SEND = "ic_recinbox_sdk_send";
	/* 关闭图标 */
	public static final String IC_CLOSE = "ic_recinbox_sdk_close";
	/* WebView进度条 */
	public static final String ID_WEBVIEW_PROGRESS = "recinbox_sdk_webview_progress";

	/* 资源文件路径 */
	private static final String PNG_PATH = "recinbox_sdk_res/";

	/**
	 * 根据传入的资源名获取图片资源
	 * 
	 * @param ctx
	 *            调用者Context
	 * @param id
	 *            资源名
	 * @return 返回Bitmap对象
	 */
	public Bitmap getBitmap(Context ctx, String id) {
		// The path is PNG_PATH plus the name, with no extension added. For example, IC_BACK opens
		// recinbox_sdk_res/ic_recinbox_sdk_back, so the asset file must carry exactly that name.
		InputStream in = null;
		Bitmap bm = null;
		try {
			in = ctx.getAssets().open(PNG_PATH + id);
			bm = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}
		// The stream is closed whether or not decoding succeeded; the result is null if the asset
		// is missing or cannot be decoded.
		if (null != in) {
			try {
				in.close();
			} catch (IOException e) {
				DebugLog.d("", "", e);
			}
		}
		return bm;
	}
}
