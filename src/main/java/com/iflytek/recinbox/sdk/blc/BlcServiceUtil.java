/*
 * Wraps the Blc service in a singleton: createInstance stores the library path, initializes the
 * service, touches library classes and sets the uid from app config. Log uploads are debounced on
 * a Handler: triggerLogUpload saves cached logs and schedules one delayed message. When that
 * message fires, the upload runs only with a network connection and a live service, falling back
 * to anonymous login when no uid is set. A failed native load leaves the service null, and every
 * method that uses it then skips that call.
 */
package com.iflytek.recinbox.sdk.blc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.blc.anon.AnonloginObserver;
import com.iflytek.blc.core.BlcService;
import com.iflytek.blc.core.BlcServiceImpl;
import com.iflytek.blc.feedback.FeedbackObserver;
import com.iflytek.blc.getconfig.GetConfigObserver;
import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.notice.NoticeObserver;
import com.iflytek.blc.notice.ValidTime;
import com.iflytek.blc.util.StringUtil;
import com.iflytek.blc.version.ClientUpdateInfo;
import com.iflytek.blc.version.VersionObserver;
import com.iflytek.recinbox.sdk.apn.ConnectionManager;
import com.iflytek.recinbox.sdk.blc.config.BlcConfigHelper;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.system.Environment;

import java.util.List;
import java.util.Map;

/**
 * BlcService的工具类，方便集成Blc模块，提供各项Blc功能
 */
public class BlcServiceUtil {

	/**
	 * log tag
	 */
	private static final String TAG = "BlcServiceUtil";

	// 服务器地址
	private static final String BLC_SERVER_URL = "http://ossp.example/do";

	// 收集日志地址
	private static final String BLC_LOG_URL = "http://log.example/log";

	// 公告接口地址
	private static final String BLC_NOTICE_URL = "http://notice.example/do";

	// blc服务类
	private BlcService mBlcService = null;

	// 当前uid
	private String mUid;

	private Context mContext;

	private Handler mHandler;

	/**
	 * 延时上传日志的时间(毫秒)
	 */
	private static final long TRIGGER_DELAY = 5 * 1000;

	/**
	 * BlcServiceUtil实例
	 */
	private static BlcServiceUtil mInstance = null;

	/**
	 * Path from the first createInstance call; in this class it only appears in the init log
	 * message.
	 */
	static private String mPath = null;

	/**
	 * 创建实例
	 *
	 * @param ctx
	 *            系统上下文
	 */
	public static synchronized void createInstance(Context ctx, String path) {
		// Only the first call builds the instance; later calls are ignored, even with a different
		// context or path.
		if (null == mInstance) {
			mPath = path;
			mInstance = new BlcServiceUtil(ctx);
		}
	}

	/**
	 * 获取实例
	 *
	 * @return BlcServiceUtil实例
	 */
	public static BlcServiceUtil getInstance() {
		// Returns null until createInstance has run.
		return mInstance;
	}

	/**
	 * 初始化Blc服务并设置uid
	 */
	private BlcServiceUtil(Context ctx) {
		mContext = ctx;
		// The no-argument Handler binds to the Looper of the constructing thread, so that thread
		// needs a Looper; delayed uploads run on it.
		mHandler = new MsgHandler();
		BlcConfigHelper.getInstance(ctx);
		// The service must be initialized before setUid, because setUid does nothing while
		// mBlcService is null.
		initBlcService();
		defaultCall();
		String uid = Environment.getInstance().getAppConfig().getUid();
		setUid(uid);
	}

	/**
	 * 延时触发日志上传，重复调用时只执行最后一次
	 */
	public synchronized void triggerLogUpload() {
		if (null != mBlcService) {
			mBlcService.saveCachedLogs();
		}
		// Dropping the pending message before posting restarts the 5 second delay: calls at 0 s
		// and 3 s give a single upload at about 8 s.
		mHandler.removeMessages(MsgHandler.MSG_TRIGGER_UPLOAD);
		mHandler.sendEmptyMessageDelayed(MsgHandler.MSG_TRIGGER_UPLOAD,
				TRIGGER_DELAY);
	}

	/**
	 * 延时Handler
	 *
	 */
	private static class MsgHandler extends Handler {
		public static final int MSG_INIT = 0;// 初始化服务
		private static final int MSG_TRIGGER_UPLOAD = 1;// 上传日志

		/**
		 * Both cases reach through the static mInstance, so a message must only be handled after
		 * the singleton exists; MSG_INIT reruns service initialization.
		 */
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				mInstance.initBlcService();
				break;
			case MSG_TRIGGER_UPLOAD:
				mInstance.onMsgUpload();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化BlcService
	 */
	private void initBlcService() {
		Environment env = Environment.getInstance();
		// blc数据文件储存路径
		String blcDataFilePath = mContext.getFilesDir().getAbsolutePath();
		String aid = "100RttSDK";
		String downfrom = env.getChannelId(mContext);
		// sdk版本号
		String version = Environment.getMySdkVersion();
		// 语言
		String platformId = "cn";

		Logging.d(TAG, "initBlcService " + " blcDataFilePath = "
				+ blcDataFilePath + ",aid = " + aid + ", downfrom = "
				+ downfrom + ",version = " + version + ",serverUrl = "
				+ BLC_SERVER_URL + ",logUrl = " + BLC_LOG_URL
				+ ",noticeUrl = " + BLC_NOTICE_URL + "so path = " + mPath);
		// If initialize fails with UnsatisfiedLinkError, the catch below resets the field to null;
		// other exceptions are not caught here.
		mBlcService = BlcServiceImpl.getInstance();
		try {

			mBlcService.initialize(mContext, blcDataFilePath, aid, downfrom,
					version, BLC_SERVER_URL, BLC_LOG_URL, BLC_NOTICE_URL);

			// 设置日志开关
			mBlcService.setDebugable(Logging.isDebugLogging());
			// 设置语言
			mBlcService.setLanguage(platformId);
			Logging.d(TAG,
					"initBlcService | version = "
							+ mBlcService.getVersion());
		} catch (UnsatisfiedLinkError e) {
			mBlcService = null;
			Logging.d(TAG, "initBlcService", e);
		}
	}

	/**
	 * 设置uid
	 *
	 * @param uid
	 *            用户id
	 */
	public void setUid(String uid) {
		// With no service the uid is not stored either, so a later upload sees an empty mUid.
		if (null == mBlcService)
			return;
		mUid = uid;
		mBlcService.setUid(uid);
	}

	private void onMsgUpload() {
		final ConnectionManager cm = new ConnectionManager(mContext);
		// Without a network the upload is dropped, not retried; only a later triggerLogUpload
		// schedules another.
		if (!cm.isNetworkConnected()) {
			Logging.d(TAG, "onMsgUpload " + "not connected.");
			return;
		}
		if (null != mBlcService) {
			// With no uid, an anonymous login is started instead of an upload; logs wait for a
			// later trigger.
			if (StringUtil.isEmpty(mUid)) {
				Logging.d(TAG, "onMsgUpload " + "uid empty,start anonLogin.");
				BlcConfigHelper bcH = BlcConfigHelper.getInstance(mContext);
				bcH.anonLogin();
			} else {
				Logging.d(TAG, "onMsgUpload " + "triggerLogUpload");
				mBlcService.triggerLogUpload();
			}
		}
	}

	// 调用Blc库中各类的方法,使其被引用
	private void defaultCall() {
		// Each helper builds a throwaway object or observer, calls its setters, getters or
		// callbacks with null or zero, discards the results and keeps no state.
		initClientUpdateInfo();
		initNotice();
		initValidTime();
		initVersionObserver();
		initAnonloginObserver();
		initGetConfigObserver();
		initNoticeObserver();
		initFeedbackObserver();
	}

	private void initClientUpdateInfo() {
		ClientUpdateInfo clientUpdateInfo = new ClientUpdateInfo();
		clientUpdateInfo.setAssistantUrl(null);
		clientUpdateInfo.setDownloadUrl(null);
		clientUpdateInfo.setFileCheck(null);
		clientUpdateInfo.setShowId(null);
		clientUpdateInfo.setThirdAssistant(null);
		clientUpdateInfo.setUpdateDetail(null);
		clientUpdateInfo.setUpdateInfo(null);
		// updateType is the only primitive field, so it gets 0 where the others get null.
		clientUpdateInfo.setUpdateType(0);
		clientUpdateInfo.setUpdateVersion(null);
		clientUpdateInfo.getAssistantUrl();
		clientUpdateInfo.getDownloadUrl();
		clientUpdateInfo.getFileCheck();
		clientUpdateInfo.getShowId();
		clientUpdateInfo.getThirdAssistant();
		clientUpdateInfo.getUpdateDetail();
		clientUpdateInfo.getUpdateInfo();
		clientUpdateInfo.getUpdateType();
		clientUpdateInfo.getUpdateVersion();
	}

	private void initNotice() {
		Notice notice = new Notice();
		notice.setActionId(null);
		notice.setContent(null);
		notice.setEndTime(null);
		notice.setExtraInfo(null);
		// Both setExtraInfo overloads are called, the one-argument and the two-argument form.
		notice.setExtraInfo(null, null);
		notice.setMsgId(null);
		notice.setStartTime(null);
		notice.setTitle(null);
		notice.setTypeId(null);
		notice.setValidTimes(null);
		notice.getActionId();
		notice.getContent();
		notice.getEndTime();
		notice.getExtraInfo();
		notice.getMsgId();
		notice.getStartTime();
		notice.getTitle();
		notice.getTypeId();
		notice.getValidTimes();
	}

	private void initValidTime() {
		ValidTime validTime = new ValidTime();
		validTime.setEndTime(null);
		validTime.setStartTime(null);
		validTime.getEndTime();
		validTime.getStartTime();
	}

	private void initVersionObserver() {
		VersionObserver versionObserver = new VersionObserver() {
			public void OnVersionSuccess(String extra, String errorInfo,
					ClientUpdateInfo result) {

			}

			@Override
			public void OnVersionFailure(String baseInfo, String errorInfo) {

			}
		};
		// The observer bodies above are empty, so these direct calls with null arguments have no
		// effect.
		versionObserver.OnVersionFailure(null, null);
		versionObserver.OnVersionSuccess(null, null, null);
	}

	private void initAnonloginObserver() {
		AnonloginObserver anonloginObserver = new AnonloginObserver() {

			@Override
			public void onAnonloginSuccess(String baseInfo, String uid,
					String token) {

			}

			@Override
			public void onAnonloginFailed(String baseInfo, String errorInfo) {

			}
		};
		// As with the other observers, both callbacks are empty and the null arguments are never
		// read.
		anonloginObserver.onAnonloginFailed(null, null);
		anonloginObserver.onAnonloginSuccess(null, null, null);
	}

	private void initGetConfigObserver() {
		GetConfigObserver getConfigObserver = new GetConfigObserver() {
			@Override
			public void onGetConfigFailure(String baseInfo, String errorInfo) {

			}

			@Override
			public void OnGetConfigUpdated(String baseInfo, String errorInfo,
					List<Map<String, String>> configList) {

			}
		};
		// Calls the two callbacks of the empty config observer; the list argument is null and
		// unused.
		getConfigObserver.onGetConfigFailure(null, null);
		getConfigObserver.OnGetConfigUpdated(null, null, null);
	}

	private void initNoticeObserver() {
		NoticeObserver noticeObserver = new NoticeObserver() {
			@Override
			public void OnNoticeSuccess(String baseInfo, String errorInfo,
					Notice[] notice) {

			}

			@Override
			public void OnNoticeFailure(String baseInfo, String errorInfo) {

			}
		};
		noticeObserver.OnNoticeFailure(null, null);
		noticeObserver.OnNoticeSuccess(null, null, null);
	}

	private void initFeedbackObserver() {
		FeedbackObserver feedbackObserver = new FeedbackObserver() {

			@Override
			public void OnFeedbackSuccess(String baseInfo, String errorInfo) {

			}

			@Override
			public void OnFeedbackFailure(String baseInfo, String errorInfo) {

			}
		};
		// The last helper follows the same pattern: both feedback callbacks are empty, so nothing
		// happens.
		feedbackObserver.OnFeedbackFailure(null, null);
		feedbackObserver.OnFeedbackSuccess(null, null);
	}
}
