package com.iflytek.recinbox.sdk.aitalk.interfaces;

import org.json.JSONArray;

/**
 * Aitalk结果回调接口.
 */
public interface IAitalkListener {
	/**
	 * talk运行结果
	 */
	public void onResults(JSONArray results);

	/**
	 * 错误回调
	 */
	public void onError(int code);
}
