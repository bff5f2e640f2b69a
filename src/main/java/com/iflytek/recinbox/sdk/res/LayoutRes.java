/*
 * Names of the notification layouts, their child views and the network-error views, kept as
 * strings so they can be resolved at runtime.
 */
package com.iflytek.recinbox.sdk.res;

/**
 * @Description 布局资源文件ID
 * 该类定义资源的Id
 */
public class LayoutRes {
    /**
     * These are name strings, not ids; an int id comes from a lookup such as
     * ResUtils.getResId(ctx, "layout", NOTIFY_NORMAL).
     */
    public static final String NOTIFY_NORMAL = "recinbox_sdk_notification_main";
    public static final String NOTIFY_PROGRESS = "recinbox_sdk_notification_progress";
    public static final String ID_NOTIFY_ICON = "notification_icon";
    public static final String ID_NOTIFY_WHEN = "notification_time";
    public static final String ID_NOTIFY_TEXT = "notification_text";
    public static final String ID_NOTIFY_TITLE = "notification_title";
    public static final String ID_NOTIFY_PROGRESS = "notification_progress";
    public static final String ID_NOTIFY_SPEED = "notification_upload_speed";
    public static final String ID_NOTIFY_PERCENT = "notification_upload_percent";

    public static final String ID_NET_ERROR_LAYOUT = "recinbox_sdk_net_error_tips";
    public static final String ID_NET_ERROR_RETRY = "recinbox_sdk_net_error_retry";
}
