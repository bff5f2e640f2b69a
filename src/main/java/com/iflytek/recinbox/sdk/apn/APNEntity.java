/*
 * Fixed proxy, port, user and password of an access point, with the port kept as text. ApnManager
 * fills all four with null when it cannot read a preferred APN, so each getter may return null.
 */
package com.iflytek.recinbox.sdk.apn;

/**
 * 接入点的代理设置
 */
public class APNEntity {
	private String proxy;
	private String port;
	private String user;
	private String password;

	public APNEntity(String proxy, String port, String user, String password) {
		this.proxy = proxy;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
