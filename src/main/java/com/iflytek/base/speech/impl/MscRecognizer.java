/*
 * MscRecognizer drives one MscEngine through a single worker thread, MessageProcessThread, and
 * reports to an IMscListener. The public synchronized methods change mStatus at once and queue
 * AsrMessage objects; the worker takes them in order and calls the engine. The expected call order
 * is initialize, beginRecognize, repeated putRecordData, then stopRecognize or abortRecognize, and
 * finally uninitialize. mStatus and mResultDone are read and written by both the caller threads
 * and the worker.
 */
package com.iflytek.base.speech.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.iflytek.msc.Config.IMscConfig;
import com.iflytek.msc.impl.MscEngine;
import com.iflytek.msc.impl.MscResultStatus;
import com.iflytek.msc.interfaces.IMscListener;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.utils.BaseThread;

import java.util.concurrent.LinkedBlockingQueue;

public class MscRecognizer {

	// 私有的日志标识
	private String TAG = "Record_MscRecognizer";

	public static final int MSC_SID_LEN = 64;

	// 业务进程监听接口指针
	private IMscListener mAsrListener = null;

	// 消息处理线程
	private MessageProcessThread mMessageProcess = null;

	// 业务代理类实例
	private MscEngine mAsrEngine;

	// 实例状态机标识
	public enum AsrStatus {
		/**
		 * Only the worker moves UNINIT to INITED and returns to INITED after an end, an abort or a
		 * failed session begin; the public methods set SESSBEGIN, AUDIOEND, ABORT and UNINIT.
		 */
		UNINIT, INITED, SESSBEGIN, AUDIOEND, ABORT
	};

	// 状态机
	private AsrStatus mStatus = AsrStatus.UNINIT;

	// 结果接收标记
	private boolean mResultDone = false;

	// 实例ID，由外部传入
	private String mThreadId = "";

	// 获取结果的超时时间
	private static final int GET_RESULT_TIMEOUT_SHORT = 15000;
	private static final int GET_RESULT_TIMEOUT_LONG = 60000;

	// 消息类型
	private enum MessageType {
		UNINIT, INIT, SESSBEGIN, AUDIOEND, ABORT, AUDIOWRITE
	};

	// 消息类
	private class AsrMessage {

		public MessageType eMessage;

		/**
		 * Holds a Bundle for SESSBEGIN and the audio byte[] for AUDIOWRITE.
		 */
		public Object param1;

		/**
		 * Holds the Integer length for AUDIOWRITE.
		 */
		public Object param2;

	}

	/**
	 * The abort type picks the reason text that the worker passes to sessionEnd.
	 */
	public static final int ABORT_TYPE_NONE = 0;
	public static final int ABORT_TYPE_USER = 1;
	public static final int ABORT_TYPE_APP = 2;

	/**
	 * 消息处理消息队列线程
	 */
	private class MessageProcessThread extends BaseThread {
		/**
		 * Poll interval in milliseconds for onAsrEnd; about 75 sleeps of 200 ms fit in the 15000
		 * ms short timeout.
		 */
		private static final int WAIT_DELAY = 200;
		LinkedBlockingQueue<AsrMessage> queueMessage = new LinkedBlockingQueue<AsrMessage>();
		private int currentTimeout = GET_RESULT_TIMEOUT_SHORT; // 每次写入数据时重置
		/**
		 * Set when endPutData succeeds and again each time a partial result is delivered, so the
		 * timeout counts from the latest result.
		 */
		private long lastResultTime ;
		private int mAbortType ;

		public boolean addMessage(AsrMessage m) {
			return queueMessage.add(m);
		}

		public void clear() {
			queueMessage.clear();
		}

		/**
		 * An interrupted take re-checks running instead of ending the loop; the session is ended
		 * once after the loop exits.
		 */
		protected void threadProc() {
			setPriority(Thread.MAX_PRIORITY);
			while (running) {
				AsrMessage m = null;
				try {
					m = queueMessage.take();
				} catch (InterruptedException e) {
					Logging.w(TAG, "MessageProcessThread queueMessage.take() error", e);
					continue;
				}
				if (null != m) {
					onMessage(m);
				}
			}
			// 线程停止运行后结束会话
			mAsrEngine.sessionEnd("");
		}

		void onMessage(AsrMessage m) {
			switch (m.eMessage) {
			case INIT:
				onAsrInit();
				break;
			case UNINIT:
				onAsrUninit();
				break;
			case SESSBEGIN:
				onAsrBegin((Bundle) m.param1);
				break;
			case AUDIOWRITE:
				// Each audio chunk restores the short result timeout before the data is sent.
				currentTimeout = GET_RESULT_TIMEOUT_SHORT;
				onAsrPutData((byte[]) m.param1, (Integer) m.param2);
				break;
			case AUDIOEND:
				onAsrEnd();
				break;
			case ABORT:
				onAsrAbort();
				break;
			default:
				break;
			}
		}

		/**
		 * Status becomes INITED before engine initialization, so it stays INITED even when
		 * initialize returns false; the listener receives that result.
		 */
		void onAsrInit() {
			if (getStatus() == AsrStatus.UNINIT) {
				setStatus(AsrStatus.INITED);
				boolean ret = mAsrEngine.initialize(mThreadId);
				if (null != mAsrListener) {
					mAsrListener.onInitFinish(ret, mThreadId);
				}
			}
		}

		void onAsrUninit() {
			mAsrEngine.unInitialize();
		}

		/**
		 * Chunks are dropped once the session has ended, been aborted or delivered its final
		 * result. After each accepted chunk one poll is made, so partial results arrive while
		 * audio is still streaming; an engine error aborts the session from the worker itself.
		 */
		void onAsrPutData(byte[] byData, int len) {
			if (mStatus == AsrStatus.INITED || mStatus == AsrStatus.ABORT) {
				return;
			}
			// 这里一旦识别完毕，就不再等数据了
			if (mResultDone) {
				return;
			}
			if (mAsrEngine.putAudioData(byData, len)) {
				Logging.i(TAG, "onAsrPutData len=" + len);
				if (!getResult()) {
					if (null != mAsrListener) {
						mAsrListener.onError(mAsrEngine.getErrorCode(),mAsrEngine.getRunParam());
					}
					abortRecognize();
				}
			} else {
				if (null != mAsrListener) {
					mAsrListener.onError(mAsrEngine.getErrorCode(),mAsrEngine.getRunParam());
				}
				abortRecognize();
			}
		}

		void onAsrBegin(Bundle param) {
			if (mAsrEngine.sessionBegin(param)) {
				if (mAsrListener != null) {
					mAsrListener.onSessionBegin(mAsrEngine.getSessionId());
				}
			} else {
				if (mAsrListener != null) {
					mAsrListener.onError(mAsrEngine.getErrorCode(),param);
				}
				// Going back to INITED makes later putRecordData and stopRecognize calls return
				// early for the failed session.
				setStatus(AsrStatus.INITED);
			}
		}

		/**
		 * Polls until the final result, thread stop, an abort or an error. Timeout example: last
		 * result at 1000 ms and now 16100 ms gives 15100 > 15000, so error 800004 is reported.
		 */
		void onAsrEnd() {
			if (mAsrEngine.endPutData()) {
				lastResultTime = SystemClock.elapsedRealtime();
				// 获取结果
				while (!mResultDone && running && mStatus != AsrStatus.ABORT) {
					if (!getResult()) {
						if (null != mAsrListener) {
							mAsrListener.onError(mAsrEngine.getErrorCode(),mAsrEngine.getRunParam());
						}
						break;
					}
					long getResultTime = SystemClock.elapsedRealtime() - lastResultTime;
					if (getResultTime > currentTimeout) {
						Logging.i(TAG, "get result timeout,"+currentTimeout+"ms");
						if (mAsrListener != null) {
							mAsrListener.onError(800004,mAsrEngine.getRunParam());
						}
						break;
					}
					sleep(WAIT_DELAY);
				}
			} else {
				if (mAsrListener != null) {
					mAsrListener.onError(mAsrEngine.getErrorCode(),mAsrEngine.getRunParam());
				}
			}
			// beginRecognize sets NONE, so a normal stop passes "\0"; USER or APP apply when an
			// abort broke the polling loop.
			if(mAbortType == ABORT_TYPE_USER){
				mAsrEngine.sessionEnd("user abort\0");
			}else if(mAbortType == ABORT_TYPE_APP){
				mAsrEngine.sessionEnd("app abort\0");
			}else{
				mAsrEngine.sessionEnd("\0");
			}
			try {
				// This also drops an ABORT queued during polling, so sessionEnd runs only once for
				// the session.
				clear();
			}catch (Exception e){
				Logging.i(TAG, "clear Exception!");
			}
			Logging.i(TAG, "clear done");

			setStatus(AsrStatus.INITED);
		}

		void onAsrAbort() {
			clear();
			// Any type other than APP, including NONE, is reported as a user abort.
			if(mAbortType == ABORT_TYPE_APP){
				mAsrEngine.sessionEnd("app abort\0");
			}else{
				mAsrEngine.sessionEnd("user abort\0");
			}
			setStatus(AsrStatus.INITED);
		}

		/**
		 * Returns false only for the error status; unknown statuses do nothing and count as
		 * success.
		 */
		private boolean getResult() {
			boolean bRet = true;
			// 获取结果，出错时返回false
			MscResultStatus status = mAsrEngine.getResultStatus();
			switch (status) {
			case hasResult:
				if (mAsrListener != null) {
					mAsrListener.onResult(mAsrEngine.getResult(),mAsrEngine.getRunParam(),false);
					// The timer resets only when a listener exists.
					lastResultTime = SystemClock.elapsedRealtime(); // 重置超时计时
				}
				break;
			case resultOver:
				if (mAsrListener != null) {
					mAsrListener.onResult(mAsrEngine.getResult(),mAsrEngine.getRunParam(),true);
				}
				// Marks the session complete, which stops onAsrEnd polling and makes onAsrPutData
				// ignore further chunks.
				mResultDone = true;
				break;
			case error:
				bRet = false;
				break;
			default:
				break;
			}
			return bRet;
		}

		public void setAbortType(int type){
			mAbortType = type;
		}
	}

	/**
	 * 构造函数
	 *
	 * @param listener
	 *            回调
	 */
	public MscRecognizer(Context context, IMscListener listener,IMscConfig config) {
		// 创建业务引擎
		mAsrEngine = new MscEngine(context, config);
		mAsrListener = listener;
	}

	/**
	 * 初始化
	 *
	 * @param threadId 实例ID
	 * @param mscId
	 */
	public synchronized void initialize(String threadId,String mscId) {
		mThreadId = threadId;
		mAsrEngine.setMscId(mscId);
		// There is one thread per instance until uninitialize stops it. A repeated initialize only
		// queues another INIT, which does nothing unless the status is UNINIT.
		if (mMessageProcess == null) {
			// 初始化消息队列
			mMessageProcess = new MessageProcessThread();
			mMessageProcess.start();
			mMessageProcess.setName("MscThread_" + mThreadId);
		}
		// The inner thread logs with this TAG too, so its messages carry the instance ID.
		TAG = "Record_MscRecognizer" + mThreadId;

		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.INIT;
		// INIT is queued on every call; the worker ignores it unless status is UNINIT.
		mMessageProcess.addMessage(m);
	}

	/**
	 * 不使用时反初始化
	 */
	public synchronized void uninitialize() {
		// Returns early while status is still UNINIT, which includes the time before the worker
		// has handled the first INIT.
		if (null == mMessageProcess || AsrStatus.UNINIT == getStatus())
			return;
		abortRecognize();
		setStatus(AsrStatus.UNINIT);
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.UNINIT;
		// UNINIT is queued after any ABORT so the session ends before the engine is uninitialized;
		// nulling the thread lets a later initialize create a new one.
		mMessageProcess.addMessage(m);
		mMessageProcess.stop(0);
		mMessageProcess = null;
	}

	/**
	 * 设置识别参数，开始识别，异步处理
	 *
	 * @param p
	 *            参数
	 */
	public synchronized void beginRecognize(Bundle p) {
		// A null Bundle is replaced with an empty one so the worker's cast always gets an object.
		if(p == null){
			p = new Bundle();
		}
		mResultDone = false;
		// Status becomes SESSBEGIN before the message is handled, so putRecordData accepts chunks
		// at once and they queue behind SESSBEGIN.
		setStatus(AsrStatus.SESSBEGIN);
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.SESSBEGIN;
		m.param1 = p;
		mMessageProcess.addMessage(m);
		mMessageProcess.setAbortType(ABORT_TYPE_NONE);
	}

	/**
	 * 停止送入语音，获取剩余结果
	 *
	 */
	public synchronized void stopRecognize() {
		Logging.d(TAG, "stopRecognize-mStatus=" + mStatus);
		// Only an active session can be stopped; a second call sees AUDIOEND and returns.
		if (getStatus() != AsrStatus.SESSBEGIN) {
			Logging.d(TAG, "stopRecognize-mStatus != AsrStatus.SESSBEGIN .return");
			return;
		}
		setStatus(AsrStatus.AUDIOEND);
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.AUDIOEND;
		mMessageProcess.addMessage(m);
	}

	/**
	 * 用户主动放弃语音
	 * 
	 */
	public synchronized void abortRecognize() {
		abortRecognize(ABORT_TYPE_USER);
	}

	/**
	 * 放弃语音
	 *
	 * @param abort_type
	 *
	 */
	public synchronized void abortRecognize(int abort_type) {
		if (getStatus() == AsrStatus.INITED || getStatus() == AsrStatus.ABORT) {
			Logging.d(TAG, "abortRecognize statue " + getStatus() + " return.");
			return;
		}
		// Pending audio and end messages are discarded so ABORT is handled next.
		mMessageProcess.clear();
		mMessageProcess.setAbortType(abort_type);
		// ABORT right away makes onAsrPutData drop chunks and stops the onAsrEnd polling loop.
		setStatus(AsrStatus.ABORT); // 立即将状态置为Abort
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.ABORT;
		mMessageProcess.addMessage(m);
	}

	/**
	 * 传入语音数据
	 * 
	 * @param byData
	 */
	public synchronized void putRecordData(byte[] byData, int nLen) {
		if (getStatus() != AsrStatus.SESSBEGIN) {
			Logging.d(TAG, "putRecordData not SESSBEGIN");
			return;
		}
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.AUDIOWRITE;
		// The array is queued by reference, not copied, and read later by the worker.
		m.param1 = byData;
		m.param2 = nLen;
		mMessageProcess.addMessage(m);
	}

	/**
	 * 获取错误码
	 *
	 * @return 错误码
	 */
	public synchronized int getErrCode() {
		return mAsrEngine.getErrorCode();
	}

	private synchronized AsrStatus getStatus() {
		return mStatus;
	}

	private synchronized void setStatus(AsrStatus status) {
		mStatus = status;
	}

	/**
	 * 语音空闲
	 * 
	 * @return
	 */
	public synchronized boolean isIdle() {
		if (getStatus() == AsrStatus.INITED) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean isUnInit() {
		return getStatus() == AsrStatus.UNINIT;
	}

	public synchronized boolean isInited() {
		// Reports whether a worker thread exists, not the engine's status.
		return mMessageProcess != null;
	}

	public boolean isRuning() {
		return getStatus() == AsrStatus.SESSBEGIN || getStatus() == AsrStatus.AUDIOEND;
	}
}
