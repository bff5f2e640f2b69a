/*
 * Collects two maps keyed by file path, one from path to order id and one from path to status
 * text, filled through the add methods. The constructor starts both maps empty, and each add
 * method recreates its map if it is null. The getters return the live maps, so a caller's changes
 * show in this object.
 */
package com.iflytek.recinbox.sdk.operation;

import java.util.HashMap;

/**
 * 获取订单
 *
 */
public class OrderListResultInfo extends BasicInfo{
	private HashMap<String,String> orderHashMap;
	private HashMap<String,String> statusHashMap;
	public OrderListResultInfo(){
		if(null == orderHashMap){
			orderHashMap = new HashMap<String, String>();
		}
		orderHashMap.clear();
		
		if(null == statusHashMap){
			statusHashMap = new HashMap<String, String>();
		}
		statusHashMap.clear();
	}
	/**
	 * 订单列表
	 */
	public HashMap<String,String> getOrderHashMap() {
		return orderHashMap;
	}
	
	
	public void addOrderHashMap(String filePath, String orderID) {
		if(null == orderHashMap){
			orderHashMap = new HashMap<String, String>();
		}
		// Adding a path that is already present replaces its earlier order id.
		orderHashMap.put(filePath, orderID);
	}
	/**
	 * 订单状态
	 */
	public HashMap<String,String> getStatusHashMap() {
		return statusHashMap;
	}
	
	public void addStatusHashMap(String filePath, String status) {
		if(null == statusHashMap){
			statusHashMap = new HashMap<String, String>();
		}
		// Adding a path that is already present replaces its earlier status.
		statusHashMap.put(filePath, status);
	}
	
	
	
}
