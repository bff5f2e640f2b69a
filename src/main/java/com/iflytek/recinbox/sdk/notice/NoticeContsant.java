package com.iflytek.recinbox.sdk.notice;

/**
 * Types and statuses are string codes and are compared as text.
 */
public interface NoticeContsant {
	
	public static final String TYPE_ORDER = "1001";
	public static final String TYPE_PUBLIC = "1002";
	
	public static final String STATUS_SHOW = "1";
	public static final String STATUS_NONE = "0";
	
	public static final String ACTION_OPEN_HOME = "2001"; 
	public static final String ACTION_OPEN_ORDER = "2002"; 
	public static final String ACTION_OPEN_LIST = "2003"; 
	public static final String ACTION_OPEN_WEB = "2004"; 
	
}
