package com.iflytek.recinbox.sdk;

/**
 * Account outcome callbacks; each one also carries a reason string.
 */
public interface IAccountListener {
	
	public void onLoginFinish(String UserName, String resonSrc);
	
	public void onLogoutFinish(String UserName, String resonSrc);

	public void onRegisterResult(String UserName, String resonSrc);
	
	public void onVerifyFinish(String VerifyStatus, String resonSrc);
	
}
