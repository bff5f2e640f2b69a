/*
 * Posts and cancels the SDK's status-bar notifications through one application-wide instance.
 * Upload progress goes through onUploadProgress, which uses one fixed id, so each call replaces
 * the previous bar. Task messages from onTaskMessage map a NoticeInfo action to an intent, take a
 * fresh id each time so they stack, and briefly wake the screen. Both paths build a Notification
 * with the platform builder, swap in custom RemoteViews layouts looked up by resource name on API
 * 16 and up, and hand the result to sendNotification, which logs failures instead of throwing.
 */
package com.iflytek.recinbox.sdk.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.recinbox.sdk.activity.RecinboxSdkBrowser;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.notice.NoticeContsant;
import com.iflytek.recinbox.sdk.operation.NoticeInfo;
import com.iflytek.recinbox.sdk.res.ResUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(16) 
@SuppressLint("NewApi")
public class NotificationController
{
	/**
	 * Created lazily by getInstance and built from the application context, so the singleton keeps
	 * no activity alive.
	 */
	private static NotificationController mSelf = null;
	private static final String TAG = "Record_notification";
		
	/**
	 * The upload notification always uses this id, which lets cancelUploadMessage remove it; task
	 * notification ids count upward from ID_TASK.
	 */
	private static final int ID_UPLOAD    = 1000;
	private static final int ID_TASK      = 2000;
	/**
	 * SDK level of Jelly Bean, the first level with the bigContentView field that the builders set
	 * by reflection.
	 */
	private static final int JELLY_BEAN = 16;
	
	/**
	 * Blink timing in milliseconds for task notifications: the green LED is on for 300 ms, then
	 * off for 3000 ms.
	 */
	private static final int LED_LIGHT_ON_TIME = 300;
	private static final int LED_LIGHT_OFF_TIME = 3000;

	private NotificationManager mNotifyManager = null;
	private Context mCtx = null;
	/**
	 * Incremented after each task message, giving each message its own notification id and
	 * PendingIntent request code; it is only changed inside the synchronized onTaskMessage.
	 */
	private int mAutoId = 0;
	
	/**
	 * Synchronized so two threads cannot create two instances; only the first caller's context is
	 * used and later ctx arguments are ignored.
	 */
	public static synchronized NotificationController getInstance(Context ctx)
    {
    	if (null == mSelf)
    	{
    		mSelf = new NotificationController(ctx.getApplicationContext());
    	}
    	
    	return mSelf;
    }
	
	private NotificationController(Context ctx)
	{
		mCtx = ctx;
		mNotifyManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void onUploadProgress(String title, int max, int progress, String orderid)
	{
		// A null title or order id posts nothing.
		if (null == title || null == orderid)
		{
			return;
		}
		
		// Every single quote is removed from both strings before they reach the intent and the
		// layout.
		title = title.replace("\'", "");
		orderid = orderid.replace("\'", "");
		
		Intent intent = new Intent(mCtx, RecinboxSdkBrowser.class);
		intent.putExtra("RecinboxSdkBrowser_view_key", "order_id");
		intent.putExtra("data", orderid);
		
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
		// refresh its order id extra.
		PendingIntent pIntent = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = createProgressNotification("人工转写服务平台", title, max, progress, pIntent);	
		// Replaces the FLAG_NO_CLEAR that createProgressNotification set, so the user can dismiss
		// the bar and a tap removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		sendNotification(ID_UPLOAD, notification);
	}
	
	public void onUploadError(String title, int max, int progress, String orderid)
	{
		// Shows the same notification as a progress update, under the same id.
		onUploadProgress(title, max, progress, orderid);
	}
	
	public void cancelUploadMessage()
	{
		mNotifyManager.cancel(ID_UPLOAD);
	}
		
	public synchronized void onTaskMessage(NoticeInfo info)
	{
		String action = info.getAction();
		// An action that matches no branch leaves a bare ACTION_VIEW intent with no class or data.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (NoticeContsant.ACTION_OPEN_HOME.equals(action))
		{
			intent.setClass(mCtx, RecinboxSdkBrowser.class);
		}
		else if (NoticeContsant.ACTION_OPEN_ORDER.equals(action))
		{
			intent.setClass(mCtx, RecinboxSdkBrowser.class);
			// getJsonParams gives "" when params is null, is not JSON or lacks the key, so the
			// order id extra may be empty.
			String orderid = getJsonParams(info.getParams(), "orderid");
			intent.putExtra("RecinboxSdkBrowser_view_key", "order_id");
			intent.putExtra("data", orderid);
			DebugLog.d("notification orderid", orderid);
		}
		else if (NoticeContsant.ACTION_OPEN_LIST.equals(action))
		{
			intent.setClass(mCtx, RecinboxSdkBrowser.class);
			intent.putExtra("RecinboxSdkBrowser_view_key", "order_list");
		}
		else if (NoticeContsant.ACTION_OPEN_WEB.equals(action))
		{
			String url = getJsonParams(info.getParams(), "url");
			intent.setData(Uri.parse(url));
		}
		
		// Using mAutoId as the request code keeps each message's PendingIntent distinct; with a
		// shared code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier messages still
		// shown.
		PendingIntent pIntent = PendingIntent.getActivity(mCtx, mAutoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		Notification notification = createNormalNotification(info.getTitle(), info.getContent(), pIntent);
				
		// Post-increment: the first message uses id 2000 with request code 0, the next uses 2001
		// with request code 1, and so on.
		sendNotification(ID_TASK + mAutoId++, notification);
		lightScreen();		
	}
	
	public void cancelAll()
	{		
		mNotifyManager.cancelAll();		
	}
	
	@SuppressLint("Wakelock") 
	private void lightScreen()
	{
	    try{
	        PowerManager pm = (PowerManager)mCtx.getSystemService(Context.POWER_SERVICE);
	        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the lock is
	        // released at once; any exception, such as a SecurityException without the wake-lock
	        // permission, is only logged.
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
	        wakeLock.acquire();
	 
	        wakeLock.release();
	    }
	    catch(Exception e)
	    {
	    	DebugLog.d(TAG, "", e);
	    }
	}
		
	/**
	 * Returns the string under key tag in the JSON text params, or "" when either argument is
	 * null, the text is not valid JSON or the key is missing.
	 */
	private String getJsonParams(String params, String tag)
	{
		String ret = "";
		if (null == params || null == tag)
		{
			return ret;
		}
		
		try
        {
            JSONObject obj = new JSONObject(params);
            ret = obj.getString(tag);
        }
        catch (JSONException e)
        {
        	DebugLog.d(TAG, "", e);
        }
        
        return ret;
	}
	
	/**
	 * Exceptions from the notification manager are logged and not rethrown.
	 */
	private void sendNotification(int iId, Notification notification)
	{
		try
		{
			mNotifyManager.notify(iId, notification);
			DebugLog.d(TAG, " notify " + iId);
		}
		catch (Exception e)
		{
			DebugLog.d(TAG, "" + e);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@SuppressLint("NewApi")
	private Notification createProgressNotification(String title, String text,int max, int progress, PendingIntent intent)
	{
		Notification notify = new Notification.Builder(mCtx)
		    .setContentTitle(title)
		    .setContentText(text)
		    .setContentIntent(intent)
		    .build();
		
	    String strPkgName = mCtx.getPackageName();
		Resources appR = mCtx.getResources();
		
		RemoteViews contentView = createProgressRemoteViews(title, text, max, progress);	
		if (isSupportJellyBean())
		{
			try
			{
				// getField finds the public bigContentView field, and the same layout also becomes
				// the collapsed contentView; if reflection fails, the builder's standard title and
				// text views stay.
				Field f = Notification.class.getField("bigContentView");
				f.setAccessible(true);
				f.set(notify, contentView);
				
				notify.contentView = contentView;
			}
			catch (Exception e)
			{
				DebugLog.d(TAG, "" + e);
			}				
		}
		
		// Looks up the small icon by name in the app's package; getIdentifier returns 0 when no
		// such drawable exists.
		int icon = appR.getIdentifier("ic_recinbox_sdk_logo_min", "drawable", strPkgName);
		notify.icon = icon;
		
		notify.contentIntent = intent;
		notify.tickerText = null;
		// Assigned rather than ORed, which drops any flags the builder set; onUploadProgress then
		// overwrites these flags in turn.
		notify.flags = Notification.FLAG_NO_CLEAR;		
		
		return notify;
	}
	
	/**
	 * The percent argument is written into the speed view, while the computed percentage goes into
	 * the percent view.
	 */
	private RemoteViews createProgressRemoteViews(String title, String percent, int max, int progress)
	{
		int layoutId = ResUtils.getResId(mCtx, "layout", "recinbox_sdk_notification_progress");
		RemoteViews contentView = new RemoteViews(mCtx.getPackageName(), layoutId);
		int idTitle = ResUtils.getResId(mCtx, "id", "notification_title");
		int idSpeed = ResUtils.getResId(mCtx, "id", "notification_upload_speed");
		int idPercent = ResUtils.getResId(mCtx, "id", "notification_upload_percent");
		int idIcon = ResUtils.getResId(mCtx, "id", "notification_icon");
		int idProgress = ResUtils.getResId(mCtx, "id", "notification_progress");
		int idPngIcon = ResUtils.getResId(mCtx, "drawable", "ic_recinbox_sdk_logo");
		
		contentView.setTextViewText(idTitle, title);
		contentView.setTextViewText(idSpeed, percent);
		contentView.setTextViewText(idPercent, getPercent(max, progress));
		contentView.setImageViewResource(idIcon, idPngIcon);
		// A negative progress switches the bar to indeterminate mode; otherwise it shows progress
		// out of max.
		if (progress < 0)
		{
			contentView.setProgressBar(idProgress, max, progress, true);
		}
		else
		{
			contentView.setProgressBar(idProgress, max, progress, false);
		}
		
		return contentView;
	}
	
	/**
	 * Integer percentage truncated toward zero: max 200 and progress 51 give 25.5, shown as "25%".
	 * A zero or negative max, or a negative progress, gives "0%"; progress is not capped, so 300
	 * of 200 gives "150%".
	 */
	private String getPercent(int max, int progress)
	{
		float percent = 0;
		if (max > 0 && progress >= 0)
		{
			percent = progress * 100.0F / max;
		}
		String ret = "" + (int)percent + "%";
		return ret;
	}
	
	private Notification createNormalNotification(String caption, String text, PendingIntent intent)
	{
		Notification notify = new Notification.Builder(mCtx)
		.setContentTitle(caption)
		.setContentText(text)
		.setContentIntent(intent)
		.build();		
						
		
		String strPkgName = mCtx.getPackageName();
		Resources appR = mCtx.getResources();
		
		RemoteViews contentView = createMainRemoteViews(caption, text);	
		if (isSupportJellyBean())
		{
			try
			{
				Field f = Notification.class.getField("bigContentView");
				f.setAccessible(true);
				f.set(notify, contentView);

				notify.contentView = contentView;
			}
			catch (Exception e)
			{
				DebugLog.d(TAG, "" + e);
			}				
		}
		
		int icon = appR.getIdentifier("ic_recinbox_sdk_logo_min", "drawable", strPkgName);
		notify.icon = icon;
		notify.contentIntent = intent;
		notify.tickerText = text;
		
		// Requests only the default sound; the custom LED set below replaces the default lights.
		notify.defaults = Notification.DEFAULT_SOUND;
					
		notify.ledARGB = 0xFF00FF00;
		notify.ledOnMS = LED_LIGHT_ON_TIME;
		notify.ledOffMS = LED_LIGHT_OFF_TIME;
		// ORed in, so flags the builder set are kept, unlike the progress notification, which
		// assigns its flags.
		notify.flags |= Notification.FLAG_SHOW_LIGHTS;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
				
		return notify;
	}
	
	private RemoteViews createMainRemoteViews(String caption, String text)
	{
		// Uses the time of creation, not the time of the message, formatted as HH:mm in the
		// default locale, for example 21:05.
		String time = getNotificationWhen(System.currentTimeMillis());
			
		int layoutId = ResUtils.getResId(mCtx, "layout", "recinbox_sdk_notification_main");
		RemoteViews contentView = new RemoteViews(mCtx.getPackageName(), layoutId);
		int idWhen = ResUtils.getResId(mCtx, "id", "notification_time");
		int idTitle = ResUtils.getResId(mCtx, "id", "notification_title");
		int idText = ResUtils.getResId(mCtx, "id", "notification_text");
		int idIcon = ResUtils.getResId(mCtx, "id", "notification_icon");
		int idPngIcon = ResUtils.getResId(mCtx, "drawable", "ic_recinbox_sdk_logo");
		contentView.setViewVisibility(idWhen, View.VISIBLE);
		contentView.setTextViewText(idWhen, time);
		contentView.setTextViewText(idTitle, caption);
		contentView.setTextViewText(idText, text);
		contentView.setImageViewResource(idIcon, idPngIcon);
		
		return contentView;
	}
	
	private String getNotificationWhen(long when)
	{
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		return formater.format(new Date(when));
	}
	
	private boolean isSupportJellyBean()
	{
		// True on API 16 and later.
		return  getOsVersion() >= JELLY_BEAN;
	}
	
	private int getOsVersion()
	{
		int systemVersion = Build.VERSION.SDK_INT;
		return systemVersion;
	}
}
