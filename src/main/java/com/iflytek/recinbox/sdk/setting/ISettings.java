/*
 * Key-based settings store with typed setters and getters, with or without a default from the
 * caller. isSetted tests whether a key is present, and saveObject, readObject and clearObject
 * handle whole objects.
 */
package com.iflytek.recinbox.sdk.setting;

/**
 * 配置项的读写接口
 */
public interface ISettings {

	boolean isSetted(String key);

	void setSetting(String key, boolean value);

	void setSetting(String key, int value);

	void setSetting(String key, float value);

	void setSetting(String key, long value);

	void setSetting(String key, String value);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean value);

	int getInt(String key);

	int getInt(String key, int value);

	float getFloat(String key);

	float getFloat(String key, float value);

	long getLong(String key);

	long getLong(String key, long value);

	String getString(String key);

	String getString(String key, String value);

	void saveObject(String key, Object obj);

	Object readObject(String key);

	void clearObject(String key);

	void removeSetting(String key);
}
