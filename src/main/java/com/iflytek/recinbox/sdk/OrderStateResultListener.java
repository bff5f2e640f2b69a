/*
 * Order query result callback: code, description, and a list that is null on failure.
 */
package com.iflytek.recinbox.sdk;

import java.util.List;

public interface OrderStateResultListener {

	public void onResult(String retCode, String retDesc, List<Order> orderList);
	
	
}
