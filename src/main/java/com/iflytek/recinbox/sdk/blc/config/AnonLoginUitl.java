/*
 * Runs one anonymous login at a time through AnonloginProxy and hands the resulting uid and sid to
 * a listener. mAnonLoginId is nonzero while a login is in flight: it takes the id returned by
 * start, and either callback resets it to zero. A second anonLogin call in that window only swaps
 * the listener, so the running login reports to the newest one.
 */
package com.iflytek.recinbox.sdk.blc.config;

import com.iflytek.blc.anon.AnonloginObserver;
import com.iflytek.blc.anon.AnonloginProxy;
import com.iflytek.blc.core.BlcServiceImpl;
import com.iflytek.recinbox.sdk.log.DebugLog;

/**
 * 匿名登录
 * 
 *
 */
public class AnonLoginUitl implements AnonloginObserver {
	/**
	 * TAG
	 */
	private static final String TAG = "BLC_AnonLoginUitl";
	/**
	 * 匿名登录id
	 */
	private volatile long mAnonLoginId = 0;
	/**
	 * 匿名登录回调
	 *
	 */
	public interface IAnonLoginListener{
		/**
		 * 匿名登录回调
		 * @param uid 用户id
		 * @param sid 会话id
		 */
		public void onAnonLogin(String uid,String sid);
	}
	/**
	 * 回调接口
	 */
	private IAnonLoginListener mListener;
	/**
	 * 匿名登录
	 * @param listener 回调接口
	 */
	public void anonLogin(IAnonLoginListener listener) {
		mListener=listener;
		// The listener is replaced before this check, so a caller arriving while a login runs
		// still receives that login's result.
		if (mAnonLoginId != 0) {
			DebugLog.i(TAG, "anonLogin | anon login is running");
			return;
		}
		mAnonLoginId = AnonloginProxy.start(this);
		DebugLog.d(TAG, "anonLogin | mAnonLoginId = " + mAnonLoginId);
	}
	@Override
	public void onAnonloginFailed(String code, String info) {
		DebugLog.d(TAG, "onAnonloginFailed | code = " + code + ", info = "
				+ info);
		// Clearing the id lets the next anonLogin call start a fresh attempt; the listener is not
		// told of the failure.
		mAnonLoginId = 0;

	}

	@Override
	public void onAnonloginSuccess(String code, String info, String uid) {
		mAnonLoginId = 0;
		// The uid argument is not used; uid and sid are both read back from the service singleton
		// after the login.
		String strUid=BlcServiceImpl.getInstance().getUid();
		String strSid=BlcServiceImpl.getInstance().getSid();
		DebugLog.d(TAG, "onAnonloginSuccess | uid + " + strUid+ ", sid = " +strSid );
		mListener.onAnonLogin(strUid, strSid);
	}

}
