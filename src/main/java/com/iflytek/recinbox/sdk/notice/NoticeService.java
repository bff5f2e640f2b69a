/*
 * Singleton that schedules the notice alarm and drives both notice controllers on one background
 * HandlerThread. Each entry point only posts a message, so controller calls and alarm scheduling
 * run one at a time on that thread. Start and alarm messages reschedule the alarm and, if that
 * succeeds, poll public and then order notices. A submitted order syncs orders and forces the
 * short interval, and a login only syncs orders.
 */
package com.iflytek.recinbox.sdk.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class NoticeService {

	protected static final String TAG = "NoticeService";
	
	/**
	 * Twelve hours, the default gap when no orders are unfinished.
	 */
	protected static final long ALARM_TIME_NORMAL = 12 * 60 * 60 * 1000;
	
	private static final String ACTION_ALARM = "com.iflytek.recinbox.sdk.ACTION_NOTICE";
	private static final long ALARM_EIGHT_HOUR = 8 * 60 * 60 * 1000;
	private static final int MSG_START = 0;
	private static final int MSG_ALARM = 1;
	private static final int MSG_SUBMIT_ORDER = 2;
	private static final int MSG_LOGIN = 3;
	/**
	 * Ten seconds: a registration that comes sooner than this after the last one is refused.
	 */
	private static final long MIN_ALARM_DELAY = 10000;
	/**
	 * From 22:00 onward, the five-minute order interval is replaced by eight hours.
	 */
	private static final int MAX_HOUR = 22;
	
	protected static final long ALARM_TIME_ORDER = 5 * 60 * 1000;
	
	
	private static NoticeService mSelf;
	private NoticeOrderController mNoticeOrder;
	private NoticePublicController mNoticePublic;
	private Context mCtx;
	
	private PushHandler mPushHandler;
	private HandlerThread mPushThread;
	
	private long mLastRunRegist = 0;
	/**
	 * Keeps the application context so the singleton does not hold an Activity.
	 */
	public static synchronized NoticeService getInstance(Context ctx) {
		if (null == mSelf) {
			mSelf = new NoticeService(ctx.getApplicationContext());
		}
		
		return mSelf;
	}
	
	public void quit(){
		mPushThread.quit();
	}
	
	private NoticeService(Context ctx) {
		mCtx = ctx;
		mNoticeOrder = new NoticeOrderController(mCtx);
		mNoticePublic = new NoticePublicController(mCtx);
		DebugLog.saveLog(TAG, "on create ======================");
		
		mPushThread = new HandlerThread(TAG);
		mPushThread.start();
		
		mPushHandler = new PushHandler(mPushThread.getLooper());
		// The first start message schedules the alarm and runs an initial poll.
		mPushHandler.sendEmptyMessage(MSG_START);
	}
	
	public void onAlarmReceive() {
		DebugLog.saveLog(TAG, "alarm onReceive");
		mPushHandler.sendEmptyMessage(MSG_ALARM);
	}
	
	public void onLoginFinish(){
		mPushHandler.sendEmptyMessage(MSG_LOGIN);
	}
	
	public void onSubmitOrder(String orderId){
		mPushHandler.sendEmptyMessage(MSG_SUBMIT_ORDER);
	}
	
	private class PushHandler extends Handler {

		public PushHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				// A refused registration, one within ten seconds of the last, also skips polling,
				// so a burst of start or alarm messages causes a single poll.
				boolean registeredOnStart = registNextAlarm("START",false);
				if (registeredOnStart) {
					mNoticePublic.onMessageAlarm();
					mNoticeOrder.onMessageAlarm();
				}
				break;

			case MSG_ALARM:
				boolean registeredOnAlarm = registNextAlarm("ALARM",false);
				if (registeredOnAlarm) {
					mNoticePublic.onMessageAlarm();
					mNoticeOrder.onMessageAlarm();
				}
				break;
				
			case MSG_SUBMIT_ORDER:
				mNoticeOrder.onMessageOrder();
				
				// The return value is ignored; isSubmit forces the short order interval unless the
				// ten-second check refuses the registration.
				registNextAlarm("SUBMIT_ORDER",true);
				break;
				
			case MSG_LOGIN:
				mNoticeOrder.onMessageLogin();
				break;
				
			default:
				break;
			}
			
		}

	}
	
	private boolean registNextAlarm(String type,boolean isSubmit) {
		try {
			long curTime = System.currentTimeMillis();
			
			// A negative gap, as after the clock moves back, is let through.
			if (curTime - mLastRunRegist < MIN_ALARM_DELAY && curTime - mLastRunRegist > 0) {
				DebugLog.saveLog(TAG, "check too short..");
				return false;
			}
			
			mLastRunRegist = curTime;
			
			Calendar now = Calendar.getInstance(Locale.getDefault());
			int nowHour = now.get(Calendar.HOUR_OF_DAY);

			long nextAlarm = System.currentTimeMillis()
					+ NoticeService.ALARM_TIME_NORMAL;

			// unfinished orders are polled more often, except late at night
			int unfinish = mNoticeOrder.getUnfinishCount();
			// Example: with unfinished orders at 14:00 the next alarm is at 14:05; at 23:00 it is
			// at 07:00 the next day.
			if (unfinish > 0 || isSubmit) {
				nextAlarm = System.currentTimeMillis() + ALARM_TIME_ORDER;
				if (nowHour >= MAX_HOUR) {
					nextAlarm = System.currentTimeMillis() + ALARM_EIGHT_HOUR;
				}
			}

			AlarmManager mgr = (AlarmManager) mCtx
					.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(ACTION_ALARM);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The same action and request code 0 identify one PendingIntent, so cancelling and
			// then setting keeps a single pending alarm.
			mgr.cancel(pendingIntent);
			mgr.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);

			String nextAlarmTime = DateUtils.getLogTime(nextAlarm);
			DebugLog.saveLog(TAG, "regist next alarm: " + nextAlarmTime
					+ " unfinishCount:" + unfinish+" "+type);
			return true;
		} catch (Exception e) {
			DebugLog.e(TAG, "", e);
			// Any exception counts as not registered, which skips the poll for start and alarm
			// messages.
			return false;
		}
	}
	
}
