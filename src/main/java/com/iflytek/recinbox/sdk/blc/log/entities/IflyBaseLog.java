/*
 * Base for log records that collect key-value pairs in insertion order and render them as
 * "key:value;" text. Subclasses supply the type through getLogType and may override getAppName or
 * build. build adds type, app name, network type, version and channel id from the shared
 * Environment. Null keys or values are dropped on insert, and re-putting a key replaces its value
 * but keeps its first position. A priority within MIN_PRIORITY..MAX_PRIORITY travels with the
 * record.
 */
package com.iflytek.recinbox.sdk.blc.log.entities;

import android.content.Context;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.system.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 作用:日志基类
 * 包含属性:日期、版本
 * 提供方法:生成日志串、KV添加
 */
public abstract class IflyBaseLog { 
	/**
	 * 最低优先级
	 */
	public static final int MIN_PRIORITY=1;
	/**
	 * 平常优先级
	 */
	public static final int NORM_PRIORITY=3;
	/**
	 * 最高优先级
	 */
	public static final int MAX_PRIORITY=5;
	/**
	 * 分类上报-渠道来源
	 */
	private static final String KEY_DF = "df";
	/**
	 * 分类上报-客户端版本
	 */
	private static final String KEY_VERSION = "version";
	/**
	 * 分类上报-软件名称
	 */
	private static final String KEY_USEDAPP = "usedapp";
	/**
	 * 分类上报-运行环境
	 */
	private static final String KEY_APCODE = "apcode";
	/**
	 * 分类上报-日志类型(sslog/dslog/oplog/...)
	 */
	private static final String KEY_TYPE = "type";
	/**
	 * key与value对应的Map
	 */
	private Map<String, Object> map;
	/**
	 * 用于完成时间的格式转换
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * 系统环境，相当于管家
	 */
	protected Environment mEnvironment; 
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 优先级
	 */
	protected int mPriority=NORM_PRIORITY;
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public IflyBaseLog(Context context) {
		mContext = context;
		// Read once here; the version, network type and channel getters below all go through this
		// environment's app config.
		mEnvironment = Environment.getInstance();
		// Insertion order drives the output: appendKV("a", 1) before build yields
		// "a:1;type:...;usedapp:...;" with build's keys after it.
		map = new LinkedHashMap<String, Object>();
	}

	/**
	 * 获取编译版本
	 * @return 版本号
	 */
	protected String getVersion() {
		return mEnvironment.getAppConfig().getVersion();
	}
	/**
	 * 获取网络类别
	 * @return 网络类别
	 */
	protected String getApn() {
		return mEnvironment.getAppConfig().getApnType().toString();
	}
	/**
	 * 获取下载来源
	 * @return 下载来源的id
	 */
	protected String getDf() {
		return mEnvironment.getAppConfig().getDownloadFromId();
	}
	/**
	 * 获取应用名称
	 * @return 应用名称
	 */
	protected String getAppName(){
		return mContext.getPackageName();
	}
	/**
	 * 获取日志类型 (ssLog/dsLog/opLog)
	 * @return logType 日志类型
	 */
	abstract protected String getLogType();
	/**
	 * 时间格式化
	 * 
	 * @param time
	 *            long时间值
	 * @return 格式化时间
	 */
	public final String formatTime(long time) {
		String result = "";
		try {
			// Any exception yields "", which appendKV still accepts, so the key appears with an
			// empty value rather than vanishing.
			result = mDateFormat.format(new Date(time));
		} catch (Exception ignoreException) {
			DebugLog.d("IflyBaseLog", "", ignoreException);
		}
		return result;
	}
	/**
	 * 数据插入
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            相关的值
	 */
	public final void appendKV(String key, Object value) {
		// A null key or value is skipped silently; in build a null version or channel id just
		// leaves that key out.
		if (null != key && null != value) {
			map.put(key, value);
		}
	}

	/**
	 * 数据插入
	 * 
	 * @param map
	 *            关键字与值的对应集合
	 */
	public final void appendAllKV(Map<String, Object> map) {
		if (null != map) {
			// Keys already present take the incoming values but keep their original positions.
			this.map.putAll(map);
		}
	}
	/**
	 * build
	 */
	public void build() {
		// Fixed order of the base keys: type, usedapp, apcode, version, df.
		appendKV(IflyBaseLog.KEY_TYPE, getLogType());
		appendKV(IflyBaseLog.KEY_USEDAPP, getAppName());
		appendKV(IflyBaseLog.KEY_APCODE, getApn());
		appendKV(IflyBaseLog.KEY_VERSION, getVersion());
		appendKV(IflyBaseLog.KEY_DF, getDf());
	}
	/**
	 *
	 * Write String.
	 */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		Set<String> keys = map.keySet();
		// Every pair, the last included, ends with the separator: type "oplog" and version "1.0"
		// give "type:oplog;version:1.0;".
		for (String key : keys) {
			Object value = map.get(key);
			stringBuilder.append(key).append(LogConstants.LOG_SPLIT_SYMBOL_COLON).append(value)
					.append(LogConstants.LOG_SPLIT_SYMBOL_VERTICAL);
		}
		return stringBuilder.toString();
	}
	/**
	 * 日志优先级
	 * @param value
	 */
	public void setPriority(int value) {
		// Out-of-range values such as 0 or 6 are ignored, keeping the previous priority, which
		// starts at NORM_PRIORITY (3).
		if(value>=MIN_PRIORITY && value<=MAX_PRIORITY){
			mPriority=value;
		}
	}
	/**
	 * 取日志优先级
	 * @return
	 */
	public int getPriority(){
		return mPriority;
	}
}
