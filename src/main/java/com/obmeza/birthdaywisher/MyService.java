/*
 * Started service that walks the reminder table once per start. Reminders whose time has passed
 * are deleted, their birthday flag is cleared and a notification that opens BdayDialog is shown.
 * Future reminders get their BdayReceiver alarm set again. It then stops itself, and the database
 * helper and connection held in fields are used only during onStart.
 */
package com.obmeza.birthdaywisher;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyService extends Service {
	private NotificationManager mNM;
	private SQLiteDatabase mydb;
	private DB db;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/*
	 * Show a birthday notification for the given reminder.
	 */
	private void showNotification(int id, long timeInMillis, String name) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeInMillis);
		// Keeps the first 16 characters of Date.toString: weekday, month, day of month and
		// hours:minutes, without seconds, zone or year.
		String date = cal.getTime().toString().substring(0, 16);

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notification_layout);
		contentView.setImageViewResource(R.id.imageNotification,
				R.drawable.icon);
		contentView.setTextViewText(R.id.textNotification, name
				+ "\nBirthday  " + date);
		Notification notification = new Notification(R.drawable.icon,
				"Birthday Wisher", System.currentTimeMillis());
		notification.contentView = contentView;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The reminder id serves as both request code and notification id, so a second
		// notification for the same contact replaces the first; the time goes out as a string, the
		// form BdayDialog parses.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id,
				new Intent(this, BdayDialog.class).putExtra("id", id).putExtra("name", name)
						.putExtra("time", String.valueOf(timeInMillis)), 0);
		notification.contentIntent = contentIntent;

		// Send the notification.
		mNM.notify(id, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			db = new DB(this);
			Calendar calendar = Calendar.getInstance();
			mydb = db.openDataBase();
			Cursor c = mydb.rawQuery("select * from reminder", null);
			
			// Column 0 is read as the contact id, 1 as the name and 2 as the time in epoch
			// milliseconds stored as text.
			c.moveToFirst();
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					// A past reminder is deleted before notifying, so a later start does not
					// notify for it again.
					if (Long.valueOf(c.getString(2)) < calendar
							.getTimeInMillis()) {
						 mydb.delete("reminder", "id = " + c.getString(0), null);
						showNotification(c.getInt(0),
								Long.valueOf(c.getString(2)), c.getString(1));

						ContentValues values2 = new ContentValues();
						values2.put("reminder", 0);

						db.openDataBase().update("birthday", values2,
								"userid = " + c.getString(0), null);
					}

					else {
							// A future reminder's alarm uses the same request code as BdayDialog's
							// snooze, so cancel then set replaces it rather than adding a second
							// alarm.
							Intent intentAlarm = new Intent(this,
									BdayReceiver.class);
							intentAlarm.putExtra("id", c.getInt(0));
							PendingIntent sender = PendingIntent
									.getBroadcast(this, c.getInt(0),
											intentAlarm, 0);
							// Get the AlarmManager service
							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
							am.cancel(sender);
							am.set(AlarmManager.RTC_WAKEUP,
									Long.valueOf(c.getString(2)), sender);

					}
							c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {

			// Any failure, such as a non-numeric time, ends the pass at that row and shows the
			// exception text; rows handled before it keep their changes.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}
		// The service does one pass per start and then ends.
		stopSelf();

	}

}
