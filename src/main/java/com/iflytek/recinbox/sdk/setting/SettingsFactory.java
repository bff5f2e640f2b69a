/*
 * newInstance wraps one SharedPreferences file in PreferenceSettings. Every write is committed at
 * once, and the one-argument reads fall back to fixed defaults. Objects are Java-serialized and
 * stored as Base64 text under an ordinary string key, so readObject and clearObject go through the
 * same string entry that saveObject wrote.
 */
package com.iflytek.recinbox.sdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * 创建以SharedPreferences保存的配置
 */
public class SettingsFactory {

	public static ISettings newInstance(Context context, String fileName) {
		// MODE_PRIVATE keeps the file to this app. Instances made with the same file name read and
		// write the same data.
		return new PreferenceSettings(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
	}

	/**
	 * 缺省值：字符串为null，数字为0，布尔为false；对象以Base64的序列化文本保存
	 */
	private static class PreferenceSettings implements ISettings {
		private static final String TAG = "PreferenceSettings";
		private final SharedPreferences mPrefs;

		PreferenceSettings(SharedPreferences prefs) {
			mPrefs = prefs;
		}

		@Override
		public boolean isSetted(String key) {
			return mPrefs.contains(key);
		}

		@Override
		public void setSetting(String key, boolean value) {
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored; the other setters do the same.
			mPrefs.edit().putBoolean(key, value).commit();
		}

		@Override
		public void setSetting(String key, int value) {
			mPrefs.edit().putInt(key, value).commit();
		}

		@Override
		public void setSetting(String key, float value) {
			mPrefs.edit().putFloat(key, value).commit();
		}

		@Override
		public void setSetting(String key, long value) {
			mPrefs.edit().putLong(key, value).commit();
		}

		@Override
		public void setSetting(String key, String value) {
			mPrefs.edit().putString(key, value).commit();
		}

		@Override
		public boolean getBoolean(String key) {
			// The one-argument getters default to false, 0 and null. A key holding a value of
			// another type makes SharedPreferences throw ClassCastException.
			return mPrefs.getBoolean(key, false);
		}

		@Override
		public boolean getBoolean(String key, boolean value) {
			return mPrefs.getBoolean(key, value);
		}

		@Override
		public int getInt(String key) {
			return mPrefs.getInt(key, 0);
		}

		@Override
		public int getInt(String key, int value) {
			return mPrefs.getInt(key, value);
		}

		@Override
		public float getFloat(String key) {
			return mPrefs.getFloat(key, 0);
		}

		@Override
		public float getFloat(String key, float value) {
			return mPrefs.getFloat(key, value);
		}

		@Override
		public long getLong(String key) {
			return mPrefs.getLong(key, 0);
		}

		@Override
		public long getLong(String key, long value) {
			return mPrefs.getLong(key, value);
		}

		@Override
		public String getString(String key) {
			return mPrefs.getString(key, null);
		}

		@Override
		public String getString(String key, String value) {
			return mPrefs.getString(key, value);
		}

		@Override
		public void saveObject(String key, Object obj) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(obj);
				// Closing flushes the object stream into the byte buffer before it is encoded. A
				// non-serializable object throws here; the exception is logged and nothing is
				// stored.
				out.close();
				setSetting(key, Base64.getEncoder().encodeToString(bytes.toByteArray()));
			} catch (Exception e) {
				Logging.e(TAG, "saveObject error", e);
			}
		}

		@Override
		public Object readObject(String key) {
			// The Base64 text is an ordinary string setting, so isSetted and getString see it as
			// well.
			String text = getString(key);
			if (null == text) {
				return null;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(Base64.getDecoder().decode(text)));
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Logging.e(TAG, "readObject error", e);
				return null;
			}
		}

		@Override
		public void clearObject(String key) {
			// Same as removeSetting, because a saved object is only a string entry.
			removeSetting(key);
		}

		@Override
		public void removeSetting(String key) {
			mPrefs.edit().remove(key).commit();
		}
	}
}
