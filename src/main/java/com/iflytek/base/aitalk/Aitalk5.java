package com.iflytek.base.aitalk;

/**
 * Aitalk语音模块
 * 主要用于加载libaitalk5.so文件，并转发引擎的相关回调
 */
public class Aitalk5 {
	/**
	 * Aitalk5 is a set of static entry points: one native library, one callback slot and one
	 * native engine, all shared across the process.
	 */
	private static final String TAG = "Record_Aitalk5";
	private static boolean mIsJniLoaded = false;

	public static void loadLibrary(String libPath) {
		// Once a load has succeeded, later calls do nothing, whatever path they pass.
		if (mIsJniLoaded)
			return;
		// This resolves libaitalk5.so from the app's native library directories. If it throws, the
		// flag stays false and the next call tries to load again.
		System.loadLibrary("aitalk5");
		mIsJniLoaded = true;
	}

	public static boolean isJniLoaded() {
		return mIsJniLoaded;
	}

	/**
	 * 注册回调对象
	 * @param callback
	 */
	public static void setCallback(IAitalkCallback callback) {
		// There is one static slot shared by all callers. A later call replaces the earlier
		// callback, and null stops all forwarding.
		mCallback = callback;
	}
	
	/**
	 * 语音引擎回调接口
	 */
	public interface IAitalkCallback {
		/**
		 * 引擎消息回调
		 * @param msgType 消息类型
		 * @return
		 */
		public int nativeMessage(int msgType);
		/**
		 * 用于通知引擎结果，若需要结果需自己调用相关函数重新获取
		 * @return
		 */
		public int nativeResult();
		/**
		 * 用于打开相关数据，返回打开的ID
		 * @param filename 文件名
		 * @return 返回打开的文件ID值
		 */
		public int nativeOpenFile(String filename);
		/**
		 * 用于读取相关数据
		 * @param id 文件ID
		 * @param base_pos 读取起始位置
		 * @param len 读取长度
		 * @return
		 */
		public int nativeReadFile(int id, int base_pos, int len);

	}
	// 保存注册的回调对象
	private static IAitalkCallback mCallback = null;

	// 引擎消息通知
	public static int onCallMessage(int msgType) {
		// These static methods are called back from the native engine. With no callback
		// registered, each one returns 0 instead of failing. Here the callback's own return value
		// is not passed on, so the engine always receives 0.
		if (null != mCallback) {
			mCallback.nativeMessage(msgType);
		}
		return 0;
	}

	// 语音识别结果通知
	public static int onCallResult() {
		if (null != mCallback) {
			mCallback.nativeResult();
		}
		return 0;
	}

	// 打开资源文件，返回文件ID
	public static int onJniOpenFile(String name) {
		// With no callback, the engine is given file ID 0.
		if (null != mCallback) {
			return mCallback.nativeOpenFile(name);
		}
		return 0;
	}

	// 读取资源文件，传入文件ID、起始位置和长度
	public static int onJniReadFile(int id, int base_pos, int len) {
		// With no callback, the read reports 0.
		if (null != mCallback) {
			return mCallback.nativeReadFile(id, base_pos, len);
		}
		return 0;
	}

	// 调用库接口
	/**
	 * 语音库初始化
	 * @param ResPath 资源路径
	 * @param resMode 资源使用方式
	 * @return 是否执行成功
	 */
	public static native int JniCreate(String ResPath, int resMode);

	/**
	 * 语音库反初始化
	 * @return
	 */
	public static native int JniDestroy();

	/**
	 * 开始一次语音识别
	 * @param semantics 语义参数
	 */
	public static native void JniStart(String semantics);

	/**
	 * 停止语音识别
	 * @return 是否执行成功
	 */
	public static native int JniStop();

	/**
	 * 执行语音识别的工作
	 * @return
	 */
	public static native int JniRunTask();

	/**
	 * 结果集的数量
	 * @return
	 */
	public static native int JniGetResCount();

	/**
	 * 获取识别结果的置信度
	 * @param resultIndex 结果集索引
	 * @return
	 */
	public static native float JniGetConfidence(int resultIndex);

	/**
	 * 获取每个结果集的槽位数量
	 * @param resultIndex 结果集索引
	 * @return
	 */
	public static native int JniGetSlotNumber(int resultIndex);

	/**
	 * 获取槽位名
	 * @param resultIndex 结果集索引
	 * @param slotIndex 槽位索引
	 * @return
	 */
	public static native String JniGetSlotName(int resultIndex, int
	slotIndex);

	/**
	 * 获取槽位的置信度
	 * @param resultIndex 结果集索引
	 * @param slotIndex 槽位索引
	 * @return
	 */
	public static native float JniGetSlotConfidence(int resultIndex, int
	slotIndex);

	/**
	 * 获取每个槽位对应的语义结果的数量
	 * @param resultIndex 结果集索引
	 * @param slotIndex 槽位索引
	 * @return
	 */
	public static native int JniGetItemNumber(int resultIndex, int
	slotIndex);

	/**
	 * 获取词条Item语义结果id
	 * @param resultIndex 结果集索引
	 * @param slotIndex 槽位索引
	 * @param itemIndex 词条Item索引
	 * @return
	 */
	public static native int JniGetItemId(int resultIndex, int
	slotIndex, int itemIndex);

	/**
	 * 获取词条Item语义结果名
	 * @param resultIndex 结果集索引
	 * @param slotIndex 槽位索引
	 * @param itemIndex 词条Item索引
	 * @return
	 */
	public static native String JniGetItemText(int resultIndex, int
	slotIndex, int itemIndex);

	/**
	 * 传入录音数据进行识别
	 * @param buffer 数据byte数组
	 * @param len 数据长度
	 */
	public static native int JniAppendData(byte[] buffer, int len);

	/**
	 * 结束Appenddata,表示录音完成
	 * @return 是否调用成功
	 */
	public static native int JniEndData();

	/**
	 * 设置AITALK的工作参数
	 */
	public static native int JniSetParam(int eParam, int iValue);

	/**
	 * 获取识别引擎的状态
	 * @return 引擎状态
	 */
	public static native int JniGetEngineState();

	/**
	 * 将读取的byte数组写入library
	 * @param buffer 数据byte数组
	 * @param offset 本次写入的数据在所读数据中的偏移
	 * @param readLen 本次写入的数据长度
	 * @return
	 */
	public static native int JniOnReadResource(byte[] buffer, int
	offset, int readLen);

	/**
	 * 设置语法路径
	 * 
	 * @param path
	 * @return  是否调用成功
	 */
	public static native int JniSetGrammarPath(String path);
}
