/*
 * Keeps the current uid and sid in step across a RunConfigInfo, persisted settings and the
 * Environment's app config. On construction it loads the last saved pair. anonLogin starts an
 * anonymous login only when no uid is held, and onAnonLogin, called back by AnonLoginUitl, writes
 * a non-empty uid and its sid to all three places and passes the uid to BlcServiceUtil.
 */
package com.iflytek.recinbox.sdk.blc.config;

import android.content.Context;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.recinbox.sdk.blc.BlcServiceUtil;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.Environment;

/**
 * 自动运行配置类
 * 
 *
 */
public class BlcConfigHelper implements AnonLoginUitl.IAnonLoginListener{
	/**
	 * 运行配置信息
	 */
	private RunConfigInfo mRunConfigInfo;
	/**
	 * 单例
	 */
	private static BlcConfigHelper mInstance = null;
	/**
	 * 配置信息
	 */
	private IflySetting mSetting;
	/**
	 * 系统环境
	 */
	private Environment mEnv;
	/**
	 * 匿名登录
	 */
	private AnonLoginUitl mAnonLogin;

	/**
	 * 获取实例
	 * @param context 上下文对象
	 * @return BlcConfigHelper
	 */
	public static BlcConfigHelper getInstance(Context context) {
		// Only the first call's context builds the instance; later calls get the same instance
		// whatever context they pass.
		if (null == mInstance) {
			mInstance = new BlcConfigHelper(context);
		}
		return mInstance;
	}

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	private BlcConfigHelper(Context context) {
		mRunConfigInfo=new RunConfigInfo();
		mEnv = Environment.createInstance(context, "100RttSDK");
		mSetting = IflySetting.createInstance(context);
		mAnonLogin=new AnonLoginUitl();
		// Must run after mEnv and mSetting are assigned, since loading both reads settings and
		// writes the app config.
		loadSaveconfig(mRunConfigInfo);
	}


	/**
	 * 匿名登录
	 */
	public void anonLogin() {
		// A uid restored from settings skips the login, so a stored uid is reused across runs.
		if(StringUtil.isEmpty(mRunConfigInfo.getUid())){
			mAnonLogin.anonLogin(this);
		}
	}

	/**
	 * 加载配置
	 * @param cfg 运行配置信息
	 */
	private void loadSaveconfig(RunConfigInfo cfg) {
		String uid=mSetting.getString("CONFIG_LAST_UID");
		String sid=mSetting.getString("CONFIG_LAST_SID");
		cfg.setUid(uid);
		cfg.setSid(sid);
		/**
		 * 应用配置信息
		 */
		mEnv.getAppConfig().setUid(uid);
		mEnv.getAppConfig().setSid(sid);
		
	}


	@Override
	public void onAnonLogin(String uid,String sid) {
		// A null or empty uid leaves every stored value untouched; the sid is stored as given,
		// even when null.
		if(null!=uid&&uid.length()>0){
			mRunConfigInfo.setUid(uid);
			mRunConfigInfo.setSid(sid);
			mSetting.setSetting("CONFIG_LAST_UID", uid);
			mSetting.setSetting("CONFIG_LAST_SID", sid);
			mEnv.getAppConfig().setUid(uid);
			mEnv.getAppConfig().setSid(sid);
			BlcServiceUtil.getInstance().setUid(uid);
		}
		
	}


}
