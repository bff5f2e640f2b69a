/*
 * Wakes the notice system when its broadcast arrives: it initializes the app loader, then tells
 * NoticeService that an alarm fired.
 */
package com.iflytek.recinbox.sdk.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.recinbox.sdk.AppLoader;

public class NoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLoader.getIntance().init(context);

		NoticeService.getInstance(context).onAlarmReceive();
	}

}
