/*
 * Callbacks from the SDK web view to its host screen: button state by record id, title, toasts,
 * account dialog, finishing the activity, background state and order mask.
 */
package com.iflytek.recinbox.sdk;

import com.iflytek.recinbox.sdk.h5helper.RecordInfo;

public interface IWebViewListener {
	
	public void onSetButtonState(String recordID);

	public void onSetTitle(String name);
	
	public void onShowToast(String msg);

	public void onShowAccountDialog(RecordInfo info, boolean isRecord);
	
	public void activityFinish();

	/**
	 * @param isrunning
	 */
	public void onSetBackgrund(String isrunning);
	
	/**
	 * 视图启动，mask显示立即点单
	 */
	public void showOrderMask();
	
	/**
	 * 视图消失，mask隐藏
	 */
	public void hideOrderMask();

}
