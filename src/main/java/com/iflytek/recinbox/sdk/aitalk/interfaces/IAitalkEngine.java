/*
 * Declares the contract for a talk engine tied to an Activity's lifecycle: start a talk with a
 * listener and arguments, feed byte data, signal its end, then stop or cancel, with state queries
 * alongside.
 */
package com.iflytek.recinbox.sdk.aitalk.interfaces;

import android.os.Bundle;

/**
 * Aitalk引擎接口.
 */
public interface IAitalkEngine {
	/**
	 * Activity创建时调用
	 */
	public void onActivityCreate();

	/**
	 * Activity销毁时调用
	 */
	public void onActivityDestroy();

	/**
	 * 销毁组件
	 */
	public void destroy();

	/**
	 * 开始talk运算
	 */
	void startTalk(IAitalkListener callback, Bundle args);

	/**
	 * 停止talk运算
	 */
	void stopTalk(IAitalkListener callback);

	/**
	 * 取消talk运算
	 */
	void cancelTalk(IAitalkListener callback);

	/**
	 * 追加数据
	 */
	int appendData(byte[] data, int size);

	/**
	 * 数据输入结束
	 */
	int endData();

	boolean isIdle();

	boolean isRunning();

	boolean isJniLoaded();
}
