package com.obmeza.birthdaywisher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 // Builds today's date at 00:00:10 local time as the first trigger of the daily alarm.
		 Calendar cal = new GregorianCalendar();
        // Today at 00:00:10
   	 cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
   	 cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
   	 cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
   	 cal.set(Calendar.HOUR_OF_DAY, 0);
        // Set time
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 10);
        cal.set(Calendar.MILLISECOND, 0);
       Intent intentAlarm = new Intent(context, DailyBdayReceiver.class);
       // AlarmManager only accepts PendingIntents
       PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
       AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       // Cancel any previous alarms
       am.cancel(sender);
       // Schedule the alarm to be triggered every day at the time we found above
       am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

       Intent serviceIntent = new Intent();
       serviceIntent.setAction("com.obmeza.birthdaywisher.MyService");
       // Starts a service by its action string within this package, so the matching component is
       // resolved from the manifest; a service intent without a package or component is refused.
       serviceIntent.setPackage(context.getPackageName());
       context.startService(serviceIntent);
       
       AdController mycontroller = new AdController(context, context.getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
       mycontroller.loadNotification();
       
       AdController myController = new AdController(context.getApplicationContext(), context.getResources().getString(R.string.LEADBOLT_APPICON_ID));
       myController.loadIcon();


	}


}
