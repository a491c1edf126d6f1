/*
 * Daily broadcast handler that loads the notification and icon ads, then starts
 * NotificationService; it reads nothing from the broadcast intent itself.
 */
package com.obmeza.birthdaywisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

public class DailyBdayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdController mycontroller = new AdController(context, context.getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
		mycontroller.loadNotification();
		AdController myController = new AdController(context.getApplicationContext(), context.getResources().getString(R.string.LEADBOLT_APPICON_ID));
		myController.loadIcon();
		Intent serviceIntent = new Intent(context, NotificationService.class);
		context.startService(serviceIntent);
	
	}

}
