/*
 * Account callbacks for login, logout, registration and verification, each given a string return
 * code and description.
 */
package com.iflytek.recinbox.sdk;

public interface IAccountListener {
	
	public void onLoginFinish(String retCode, String desc);
	
	public void onLogoutFinish(String retCode, String desc);

	public void onRegisterResult(String retCode, String desc);
	
	public void onVerifyFinish(String retCode, String desc);
	
}
