/*
 * A process-wide settings store for the SDK, backed by one ISettings instance from SettingsFactory
 * that is bound to the file named ifly_recinbox_sdk. createInstance must be called once before
 * getInstance, which otherwise returns null; the instance keeps the application context, so any
 * Context may be passed in. Every accessor delegates to the backing store, except getBoolean(key)
 * and getInt(key, default), which first check isSetted and return false or the default for absent
 * keys. The public constants are the keys callers use for account ids, order URLs, upload state
 * and package data.
 */
package com.iflytek.recinbox.sdk.setting;

import android.content.Context;

/**
 * @Description  应用配置类，对各种常用数据类型提供了设置和获取
 */
public final class IflySetting implements ISettings {
	/** sdk中用到的最后一次上传任务的用户Uid */
	public static final String CONFIG_LAST_UID = "CONFIG_LAST_UID";
	/** sdk中用到的最后一次上传任务的用户Sid */
	public static final String CONFIG_LAST_SID = "CONFIG_LAST_SID";
	/** sdk中用到的最后一次上传任务的时间 */
	public static final String CONFIG_LAST_GET_TIME = "CONFIG_LAST_GET_TIME";

	/* sdk 用到的数据 */
	public static final String KEY_ACCOUNT_UID = "KEY_ACCOUNT_UID"; // 用户登录UID
	public static final String KEY_ACCOUNT_SID = "KEY_ACCOUNT_SID"; // 用户登录SID
	public static final String KEY_ACCOUNT_USER = "KEY_ACCOUNT_USER"; // 用户登录
																		// 用户名

	public static final String KEY_ANON_UID = "KEY_ANON_UID"; // 非注册用户的 唯一
																			// id

	public static final String KEY_UNFINISH_ORDER_COUNT = "KEY_UNFINISH_ORDER_COUNT";
	/** 是否联网 */
	public static final String KEY_ACCESS_NET = "KEY_ACCESS_NET";
	/** 待转写订单列表URL */
	public  static final String KEY_ORDER_LIST_URL = "KEY_ORDER_LIST_URL";
	/** 获取详细订单信息URL */
	public  static final String KEY_ORDER_INFO_URL = "KEY_ORDER_INFO_URL";
	/** 订单登录URL */
	public  static final String KEY_ORDER_LOGIN_URL = "KEY_ORDER_LOGIN_URL";

	/** 记录第三方调用时传递的activeDay */
	public static final String KEY_ACTIVE_DAY_VALUE = "KEY_ACTIVE_DAYVALUE";
	/* 账号的aes密钥 */
	public static final String KEY_ACCOUNT_AESKEY = "key_account_aeskey";

	/* sdk的appid */
	public static final String KEY_SDK_APPID = "key_sdk_appid";

	public static final String KEY_NOTICE_LAST_GET_ORDER = "KEY_NOTICE_LAST_GET_ORDER";
	public static final String KEY_NOTICE_LAST_GET_PUBLIC = "KEY_NOTICE_LAST_GET_PUBLIC";
	public static final String KEY_NOTICE_LAST_SYNC_LIST = "KEY_NOTICE_LAST_SYNC_LIST";
	/** 后台上传线程的执行状态 */
	public static final String KEY_BACKGROUND_UPLOAD_STATUS = "KEY_BACKGROUND_UPLOAD_STATUS";
	/** 存储正在上传的任务的id值 */
	public static final  String KEY_BACKGROUND_UPLOAD_STATUS_ORDERID= "KEY_BACKGROUND_UPLOAD_STATUS_ORDERID";
	/** 当前正在上传文件的录音信息 */
	public static  final String KEY_BACKGROUND_UPLOAD_RECORDINFO = "KEY_BACKGROUND_UPLOAD_RECORDINFO";

	public static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
	public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";

	/** 设置文件的名字 */
	private static final String SDK_SETTING_FILE = "ifly_recinbox_sdk";

	/** 配置信息{@link ISettings}的实例 */
	private ISettings mSettings;
	/** 单例实例 */
	private static IflySetting mInstance;

	/**
	 * 设置构造函数
	 * @param context 环境变量
	 */
	private IflySetting(Context context) {
		// SettingsFactory supplies the concrete store, and every read and write of this class goes
		// through it under the one file name.
		mSettings = SettingsFactory.newInstance(context, SDK_SETTING_FILE);
	}

	/**
	 * 创建一个单例的设置实例
	 * @param context
	 * @return 返回包含对应环境变量的单例设置
	 */
	public static synchronized IflySetting createInstance(Context context) {
		// Being synchronized, this null check lets concurrent first calls build only one instance;
		// later calls ignore the context passed in.
		if (null == mInstance) {
			// Storing the application context keeps an Activity passed here from being held for
			// the life of the singleton.
			mInstance = new IflySetting(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 获取单例设置
	 * @return 单例设置
	 */
	public static IflySetting getInstance() {
		// Returns null until createInstance has run at least once.
		return mInstance;
	}

	@Override
	public boolean isSetted(String key) {
		return mSettings.isSetted(key);
	}

	@Override
	public void setSetting(String key, boolean value) {
		mSettings.setSetting(key, value);
	}

	@Override
	public void setSetting(String key, int value) {
		mSettings.setSetting(key, value);
	}

	@Override
	public void setSetting(String key, float value) {
		mSettings.setSetting(key, value);
	}

	@Override
	public void setSetting(String key, long value) {
		mSettings.setSetting(key, value);
	}

	@Override
	public void setSetting(String key, String value) {
		mSettings.setSetting(key, value);
	}

	@Override
	public boolean getBoolean(String key) {
		// An unset key returns false here without consulting the store.
		if (this.isSetted(key)) {
			return mSettings.getBoolean(key);
		}
		return false;
	}

	@Override
	public boolean getBoolean(String key, boolean value) {
		// Unlike getBoolean(key), this leaves it to the backing store to apply the default.
		return mSettings.getBoolean(key, value);
	}

	@Override
	public int getInt(String key) {
		return mSettings.getInt(key);
	}

	@Override
	public int getInt(String key, int value) {
		// For an unset key the caller's default is returned directly, e.g.
		// getInt("KEY_UNFINISH_ORDER_COUNT", -1) gives -1 before any count is saved.
		if (this.isSetted(key)) {
			return mSettings.getInt(key, value);
		}
		return value;
	}

	@Override
	public float getFloat(String key) {
		return mSettings.getFloat(key);
	}

	@Override
	public float getFloat(String key, float value) {
		return mSettings.getFloat(key, value);
	}

	@Override
	public long getLong(String key) {
		return mSettings.getLong(key);
	}

	@Override
	public long getLong(String key, long value) {
		return mSettings.getLong(key, value);
	}

	@Override
	public String getString(String key) {
		return mSettings.getString(key);
	}

	@Override
	public String getString(String key, String value) {
		return mSettings.getString(key, value);
	}

	@Override
	public void saveObject(String key, Object obj) {
		// Object persistence is delegated in the same way; readObject and clearObject use the same
		// key.
		mSettings.saveObject(key, obj);
	}

	@Override
	public Object readObject(String key) {
		return mSettings.readObject(key);
	}

	@Override
	public void clearObject(String key) {
		mSettings.clearObject(key);
	}

	@Override
	public void removeSetting(String key) {
		mSettings.removeSetting(key);
	}
}
