/*
 * Resolves a resource name and type to its int id in the caller's own package via
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package com.iflytek.recinbox.sdk.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Description 资源辅助类，方便开发集成
 */
public class ResUtils {
	/**
	 * 获取资源的ID
	 * @param ctx 调用者环境
	 * @param defType 资源的类型
	 * @param resName 资源的名字
	 * @return 返回资源的ID
	 */
	public static int getResId(Context ctx, String defType, String resName) {
		String pkgName = ctx.getPackageName();
		Resources resources = ctx.getResources();
		int resId = resources.getIdentifier(resName, defType, pkgName);
		return resId;
	}

}
