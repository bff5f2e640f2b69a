/*
 * Three mutable instance colour fields for the notification progress bar, all equal.
 */
package com.iflytek.recinbox.sdk.res;

/**
 * @Description 颜色资源类
 */
public class ColorRes {
	public int NOTIFY_PORGRESS_BK = 0xFF00FF;
	public int NOTIFY_PORGRESS_FG_NORMAL = 0xFF00FF;
	public int NOTIFY_PORGRESS_FG_ERROR = 0xFF00FF;
}
