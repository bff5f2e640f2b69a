/*
 * Keeps the SDK's account session in one shared instance. The constructor loads the saved user id,
 * session id, anonymous uid and phone number from settings. The request methods build JSON
 * parameters for getting a verification code, logging in, logging in anonymously and registering,
 * then hand them to a payment operation object. Results come back later through onResult, which
 * stores the ids from a successful login, stores the anonymous uid, and reports each outcome to
 * the listener from the most recent request. The AES key in settings is reused across requests
 * until logout clears it or a caller forces a new one.
 */
package com.iflytek.recinbox.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.notice.NoticeService;
import com.iflytek.recinbox.sdk.operation.AnonLoginResult;
import com.iflytek.recinbox.sdk.operation.BasicInfo;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.LoginResultInfo;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.Environment;
import com.iflytek.recinbox.sdk.utils.Base64;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class AccountManager implements IOperationPaymentListener {
	private static final String TAG = "Record_AccountManager";
	/**
	 * Created lazily inside the class-locked getInstance, so every caller shares the same
	 * settings, config and payment object.
	 */
	private static AccountManager mSelf;
	/**
	 * Only one listener is kept: each startGetVerify, login or register call replaces it, so an
	 * earlier pending request reports to the newer listener.
	 */
	private IAccountListener mListener;
	private final Context mCtx;
	public static final String RET_SUCCESS = "000000";
	/**
	 * Matches a 1, then a digit from 3 to 9, then nine more digits: eleven digits in all.
	 */
	private static final String NUM_PATTERN = "1[3-9]{1}[0-9]{9}";
	private IOperationPayment mPayment;

	/**
	 * Comes from the anonymous-login result, is saved under KEY_ANON_UID and is copied into the
	 * app config.
	 */
	private String mAnonUid;

	/**
	 * Set only at load time, and only when the stored user value, once Base64-decoded, passes
	 * isPhoneNum.
	 */
	private String mPhoneNum;
	
	private String mUserid;

	private String mSid;
	private AppConfig mAppConfig;
	private IflySetting mSettings;

	/**
	 * 获取AccountManager的单例对象
	 * 
	 * @param ctx
	 *            Context
	 * @return AccountManager
	 */
	public static synchronized AccountManager getInstance(Context ctx) {
		if (null == mSelf) {
			mSelf = new AccountManager(ctx);
		}
		return mSelf;
	}

	private AccountManager(Context ctx) {
		// Keeps the application context, so this long-lived singleton does not hold a
		// shorter-lived context.
		mCtx = ctx.getApplicationContext();
		mAppConfig = Environment.createInstance(mCtx, "100RttSDK").getAppConfig();
		mSettings = IflySetting.createInstance(mCtx);
		// Registers this object as the payment listener, so every operation result arrives in
		// onResult.
		mPayment = OperationImplFactory.newPaymentInstance(mCtx, this);
		if (!mSettings.getBoolean("KEY_ACCESS_NET")) {
			mSettings.setSetting("KEY_ACCESS_NET", true);
		}
		// Runs last because it reads through mSettings and writes to mAppConfig, and both are set
		// above.
		loadData();
	}

	public String getUserid() {
		// Returns "" instead of null so callers need no null check; getSid below returns the
		// stored value unchanged.
		if (null == mUserid) {
			return "";
		}
		return mUserid;
	}

	public String getSid() {
		return mSid;
	}

	/**
	 * 返回是否登陆
	 * 
	 * @return 返回是否登陆
	 */
	public boolean isLogin() {
		// Both ids must be non-empty; logout sets both to "", which makes this false.
		return !StringUtil.isEmpty(mSid) && !StringUtil.isEmpty(mUserid);
	}
	
	public boolean isAnonLogin() {
		return !StringUtil.isEmpty(mAnonUid);
	}

	private void loadData() {
		mUserid = mSettings.getString("KEY_ACCOUNT_UID");
		mSid = mSettings.getString("KEY_ACCOUNT_SID");
		mAnonUid = mSettings.getString("KEY_ANON_UID");
		// The stored user value is Base64 text; decode returns null when nothing is stored, which
		// skips the phone check.
		String temp = decode(mSettings.getString("KEY_ACCOUNT_USER"));
		
		if (null != temp) {
			if (isPhoneNum(temp)) {
				mPhoneNum = temp;
			}
		}
		// Copies the anonymous uid into the app config even when it is null.
		mAppConfig.setUid(mAnonUid);
		DebugLog.d(TAG, "loadData phone=" + mPhoneNum + " userid=" + mUserid + " anonuid=" + mAnonUid);
	}

	private String decode(String str) {
		if (null == str) {
			return null;
		}
		// Both the input bytes and the decoded string use the platform default charset.
		byte[] tmp = Base64.decode(str.getBytes());
		return new String(tmp);
	}

	/**
	 * 检查是否手机号码
	 * 
	 * @param number
	 *            String
	 * @return boolean
	 */
	public boolean isPhoneNum(String number) {
		if (null == number) {
			return false;
		}
		Pattern p = Pattern.compile(NUM_PATTERN);
		// find() accepts a match anywhere in the input, so a longer string that contains such a
		// run of digits also returns true.
		return p.matcher(number).find();
	}

	/**
	 * 执行注销功能
	 */
	public void logout() {
		// Clears only the session id and user id, both in memory and in settings; the anonymous
		// uid and phone number stay, so isAnonLogin is unchanged.
		mSid = "";
		mUserid = "";
		mSettings.setSetting("KEY_ACCOUNT_SID", "");
		mSettings.setSetting("KEY_ACCOUNT_UID", "");
		// 清空AESKey，下次使用时重新生成
		mSettings.setSetting("key_account_aeskey", "");
	}
	
	/**
	 * 生成基础数据段
	 * 
	 * @return 返回生成基础数据的json数据
	 */
	public String buildBaseParam() {
		// Fills the request's base section with device and app fields from AppConfig, plus the
		// current user id, which may be null or "".
		BaseParam param = new BaseParam();
		param.setAid(mAppConfig.getBlcAid());
		param.setApn(mAppConfig.getApnType().toString());
		param.setImei(mAppConfig.getIMEI());
		param.setImsi(mAppConfig.getIMSI());
		param.setUa(mAppConfig.getUserAgent());
		param.setOsid(mAppConfig.getOSID());
		param.setDf(mAppConfig.getDownloadFromId());
		param.setAppid(mAppConfig.getRecinBoxSdkAppId());
		param.setVersion(mAppConfig.getVersion());
		param.setUserid(mUserid);
		return param.toJsonString();
	}
	
	public String getAESKey(boolean isReGen) {
		// Reuses the stored key. A new key is made and saved when isReGen is true or the stored
		// key is empty, for example after logout.
		String aeskey = mSettings.getString("key_account_aeskey", "");
		if (isReGen || "".equals(aeskey) || null == aeskey) {
			aeskey = generateAESKey();
			mSettings.setSetting("key_account_aeskey", aeskey);
		}
		return aeskey;
	}

	/**
	 * 获取验证码
	 * @param type String 验证码类型
	 * @param number String 手机号
	 * @param listener
	 */
	public void startGetVerify(String type, String number, IAccountListener listener) {
		mListener = listener;

		VerifySpecParam verifyParam = new VerifySpecParam();
		String aeskey = getAESKey(false);
		verifyParam.setAeskey(aeskey);
		// 把加密验证码类型加上
		verifyParam.setPhone(number);
		verifyParam.setType(type);
		String specParam = verifyParam.toJsonString();
		// The reply comes back through onResult as OperationCode.verifycode and reaches the
		// listener's onVerifyFinish.
		mPayment.getCode(specParam);
	}

	private static final String TYPE_PHONE_CODE_LOGIN = "1";
	private static final String TYPE_PHONE_PASSWORD_LOGIN = "2";
	private static final String TYPE_THIRD_LOGIN = "3";

	public static final String PLATFORM_QQ = "6";
	public static final String PLATFORM_WX = "5";
	public static final String PLATFORM_WB = "4";

	/**
	 * 手机号验证码登录
	 * 
	 * @param number
	 *            String 号码
	 * @param code
	 *            String 验证码
	 * @param listener
	 */
	public void login(String number, String code, IAccountListener listener) {
		mListener = listener;
		String aeskey = getAESKey(false);
		LoginSpecParam loginParam = new LoginSpecParam();
		loginParam.setAeskey(aeskey);
		// 把登录类型加上
		loginParam.setType(TYPE_PHONE_CODE_LOGIN);
		loginParam.setPhone(number);
		loginParam.setVerifycode(code);
		String specParam = loginParam.toJsonString();
		mPayment.login(specParam);
	}

	/**
	 * 手机号密码登录
	 * 
	 * @param number
	 *            手机号
	 * @param password
	 *            密码
	 * @param listener
	 */
	public void loginWithPassword(String number, String password, IAccountListener listener) {
		mListener = listener;
		String aeskey = getAESKey(false);
		LoginSpecParam loginParam = new LoginSpecParam();
		loginParam.setAeskey(aeskey);
		// 把登录类型加上
		loginParam.setType(TYPE_PHONE_PASSWORD_LOGIN);
		loginParam.setPhone(number);
		loginParam.setPassword(password);
		String specParam = loginParam.toJsonString();
		mPayment.login(specParam);
	}
	
	/**
	 * 匿名登录
	 */
	public void anonLogin() {
		// Sets no listener; the result only updates mAnonUid and settings in onResult.
		String aeskey = getAESKey(false);
		LoginSpecParam param = new LoginSpecParam();
		param.setAeskey(aeskey);
		mPayment.anonLogin(param.toJsonString());
	}

	/**
	 * Called by onResult after a successful login; it writes the values to memory and to settings.
	 */
	public void saveUserInfo(String userid, String sid) {
		mSid = sid;
		mSettings.setSetting("KEY_ACCOUNT_SID", mSid);
		mUserid = userid;
		mSettings.setSetting("KEY_ACCOUNT_UID", mUserid);
		DebugLog.d(TAG, "saveUserInfo userid=" + mUserid);
	}

	/**
	 * 通过qq，微信，微博登录
	 * 
	 * @param openid
	 * @param platform
	 * @param listener
	 */
	public void loginWithOpenId(String openid, String platform, IAccountListener listener) {
		mListener = listener;
		String aeskey = getAESKey(false);
		LoginSpecParam loginParam = new LoginSpecParam();
		loginParam.setAeskey(aeskey);
		loginParam.setType(TYPE_THIRD_LOGIN);
		loginParam.setAuthcode(openid);
		// Maps the platform name to its code regardless of case, so "WX" becomes "5"; an unknown
		// name leaves authfrom unset.
		if ("qq".equalsIgnoreCase(platform)) {
			loginParam.setAuthfrom(PLATFORM_QQ);
		} else if ("wx".equalsIgnoreCase(platform)) {
			loginParam.setAuthfrom(PLATFORM_WX);
		} else if ("wb".equalsIgnoreCase(platform)) {
			loginParam.setAuthfrom(PLATFORM_WB);
		}
		String specParam = loginParam.toJsonString();
		mPayment.login(specParam);
	}
	
	/**
	 * 注册接口
	 * @param type 注册类型
	 * 		   <br>1   手机号+验证码注册
	 *         <br>2 手机号+密码注册
	 *         <br>3 第三方登录
	 * @param username 用户名
	 * @param password 密码
	 * @param verifycode 验证码
	 * @param authfrom 第三方登录平台
	 * 		    <br> 6  qq
	 *          <br> 5  微信
	 *          <br> 4 微博
	 * @param authcode  第三方授权码
	 * @param listener 结果回调接口
	 */
	public void register(String type,String username,String password,String verifycode,String authfrom,String authcode,IAccountListener listener) {
		mListener = listener;
		RegisterParam params = new RegisterParam();

		// Each field is set only when non-empty, so null and "" have the same effect.
		if (!TextUtils.isEmpty(type)) {
			params.setType(type);
		}

		if (!TextUtils.isEmpty(username)) {
			params.setUsername(username);
		}

		if (!TextUtils.isEmpty(password)) {
			params.setPassword(password);
		}

		if (!TextUtils.isEmpty(verifycode)) {
			params.setVerifycode(verifycode);
		}

		if (!TextUtils.isEmpty(authfrom)) {
			params.setAuthfrom(authfrom);
		}

		if (!TextUtils.isEmpty(authcode)) {
			params.setAuthcode(authcode);
		}

		String reqParams = params.toJsonString();
		mPayment.register(reqParams);

	}

	/**
	 * If the algorithm is missing, the error is logged and "" is returned; getAESKey saves that ""
	 * and tries to make a key again on its next call.
	 */
	private String generateAESKey() {
		String aeskey = "";
		try {
			aeskey = AESUtils.generateRandomKey();
		} catch (NoSuchAlgorithmException e) {
			DebugLog.d(TAG, "", e);
		}
		return aeskey;
	}

	@Override
	public void onResult(int errorCode, IOperationResult result, long requestId, int requestType) {

		// 登录
		if (OperationCode.login == requestType && null != result) {
			// Casts the result to LoginResultInfo for all three login types.
			LoginResultInfo info = (LoginResultInfo) result;
			// Ids are saved and NoticeService is told only when the return code is "000000"; the
			// listener gets the code and description either way.
			if (RET_SUCCESS.equalsIgnoreCase(info.getRetCode())) {
				saveUserInfo(info.getUserid(), info.getSid());
				NoticeService.getInstance(mCtx).onLoginFinish();
			}
			if (null != mListener) {
				mListener.onLoginFinish(info.getRetCode(), info.getDesc());
			}
		}
		// 获取验证码
		if (OperationCode.verifycode == requestType && null != result) {
			BasicInfo info = (BasicInfo) result;
			if (null != mListener) {
				mListener.onVerifyFinish(info.getRetCode(), info.getDesc());
			}
		}
		// 匿名登录
		if (OperationCode.anonLogin == requestType) {
			if (null != result && result instanceof AnonLoginResult) {
				AnonLoginResult res = (AnonLoginResult) result;
				mAnonUid = res.getUid();
				DebugLog.saveLog(TAG, "anonLogin uid:" + mAnonUid);
				mSettings.setSetting("KEY_ANON_UID", mAnonUid);
				mAppConfig.setUid(mAnonUid);
			} else {
				DebugLog.saveLog(TAG, "anonLogin error:" + errorCode);
			}
		}

		// 注册
		if(OperationCode.register == requestType && null != result) {
			// Reports the register outcome only to the listener; no ids are saved here, unlike a
			// successful login.
			BasicInfo info = (BasicInfo) result;
			if(null != mListener) {
				mListener.onRegisterResult(info.getRetCode(), info.getDesc());
			}
		}
	}

	@Override
	public void onProgress(int percent) {
	}
	
	public String getAppId() {
		return mAppConfig.getRecinBoxSdkAppId();
	}
}
