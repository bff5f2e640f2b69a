package com.iflytek.recinbox.sdk.res;

/**
 * @Description 在assets下SDK配置信息文件路径
 */
public class AssetsRes {
    /** sdk配置文件路径 */
    public static final String ASSET_APP_CONIFG = "recinbox_sdk_cfg/RecinboxSdk.json";
    /** 渠道配置文件路径 */
    public static final String ASSET_CHL_CONIFG = "recinbox_sdk_cfg/channel_config.xml";
}
