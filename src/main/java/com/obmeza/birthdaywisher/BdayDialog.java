/*
 * Shows the birthday alert for one contact id taken from the launching intent, which comes from
 * BdayReceiver or from a MyService notification. It wakes the screen and keeps it on, plays the
 * birthday sound, deletes the contact's reminder row and clears its reminder flag. It then lets
 * the user open MessageList to send a greeting, or set the alarm again one year later. The fields
 * are shared by onCreate, the two click listeners and onDestroy, which releases the wake lock
 * taken in backlightON and the player created in onCreate, so both must exist by then.
 */
package com.obmeza.birthdaywisher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Leadbolt.AdController;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BdayDialog extends Activity {
	private SQLiteDatabase mydb;
	private MediaPlayer mp;
	/**
	 * Reminder time in epoch milliseconds as a decimal string; it stays empty until onCreate finds
	 * a value.
	 */
	private String reminderTime = "";
	private PowerManager.WakeLock wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before the layout is set, so the screen wakes as the alert appears; onDestroy
		// calls release on wakeLock without a null check.
		backlightON(this);
		this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.bdaydialog);
		// MediaPlayer.create returns null if the sound cannot be prepared; start, stop and release
		// in this class are all called on the result.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.happy_birthday);
		mp.start();
		AdController mycontroller = new AdController(this, getResources().getString(R.string.LEADBOLT_NOTIFICATION_ID));
		mycontroller.loadNotification();
		AdController myController = new AdController(getApplicationContext(), getResources().getString(R.string.LEADBOLT_APPICON_ID));
		myController.loadIcon();
		try {
			DB db = new DB(this);
			db.createDataBase();
			mydb = db.openDataBase();

			// The reminder time is read before the row is deleted below, or comes with a missed
			// reminder's notification, whose row MyService has deleted; the snooze button needs
			// it later in reminderTime.
			if (getIntent().hasExtra("time"))
				reminderTime = getIntent().getStringExtra("time");
			// A row found here overrides the time extra; if the id extra is missing, -1 is used in
			// this query and in the delete and update below.
			Cursor c = mydb.rawQuery("select * from reminder where id ="
					+ getIntent().getIntExtra("id", -1), null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				reminderTime = c.getString(c.getColumnIndex("time"));
				System.out.println("kkkkkkkkkkkkkkkkkkk " + reminderTime);
			}
			c.close();
			// Deleting the row and setting the birthday's reminder flag to 0 marks the reminder as
			// used; the snooze button inserts a row again and sets the flag back to 1.
			mydb.delete("reminder", "id = "
					+ getIntent().getIntExtra("id", -1), null);

			ContentValues values2 = new ContentValues();
			values2.put("reminder", 0);

			mydb.update("birthday", values2,
					"userid = " + getIntent().getIntExtra("id", -1), null);
			db.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text)).setText("Happy Birthday!\n" + getIntent().getStringExtra("name"));
		// Looks up the contact's email, phone and fb_id so MessageList can pass them on to
		// ShareMsg; the fbid from this intent is put first and stays if the lookup finds nothing
		// or fails.
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final Intent messageIntent = new Intent(BdayDialog.this, MessageList.class);
				messageIntent.putExtra("fbid", getIntent().getStringExtra("fbid"));
				try {
					DB db = new DB(BdayDialog.this);
					db.createDataBase();
					mydb = db.openDataBase();
					Cursor c = mydb.rawQuery("Select * from birthday where userid = ?",
							new String[] { String.valueOf(getIntent().getIntExtra("id", -1)) });
					
					if(c.getCount() > 0) {
						c.moveToFirst();
						
							messageIntent.putExtra("email", c.getString(c.getColumnIndex("email")));
							
							messageIntent.putExtra("phone", c.getString(c.getColumnIndex("phone")));
							messageIntent.putExtra("fbid", c.getString(c.getColumnIndex("fb_id")));
						c.close();
					}
					db.close();
					
				}
				catch(Exception e) {
					System.out.println(e.toString());
				}
				finally {
					// Runs whether the lookup succeeded or not, so the user still reaches
					// MessageList; stopping the player and finishing the activity end the alert.
					messageIntent.putExtra("name", getIntent().getStringExtra("name"));
					messageIntent.putExtra("id", getIntent().getIntExtra("id", -1));
					startActivity(messageIntent);
					mp.stop();
					finish();
				}
			}
		});
		// Snooze keeps month, day and time of day and only raises the year by one, then stores the
		// new time as a reminder row; unlike send, it leaves the alert open.
		findViewById(R.id.reminder).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DB db = new DB(BdayDialog.this);
				int id = getIntent().getIntExtra("id", -1);
				try {
					Calendar cal = new GregorianCalendar();
					// Snooze adds one year to the stored reminder time; reminderTime stays empty if no
					// reminder row or time extra was found, and Long.valueOf then throws into the catch.
					cal.setTimeInMillis(Long.valueOf(reminderTime));
					cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) +1);
					Intent intentAlarm = new Intent(BdayDialog.this, BdayReceiver.class);
					intentAlarm.putExtra("id", id);
					// The request code is the contact id and MyService builds the same
					// PendingIntent, so cancel followed by set replaces an alarm already pending
					// for this contact instead of adding a second one.
					PendingIntent sender = PendingIntent.getBroadcast(BdayDialog.this, id, intentAlarm, 0);
					// Get the AlarmManager service
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
					Toast.makeText(BdayDialog.this, "Reminder is set to next year", Toast.LENGTH_LONG).show();
					mydb = db.openDataBase();
					ContentValues values = new ContentValues();
					values.put("time", cal.getTimeInMillis());
					values.put("name", getIntent().getStringExtra("name"));
					values.put("id", id);
					// The new row holds the next year's time, which MyService reads on its next
					// start to set the alarm again or to notify.
					mydb.insert("reminder", null, values);
					
					ContentValues values2 = new ContentValues();
					values2.put("reminder", 1);
					mydb.update("birthday", values2, "userid = "+getIntent().getIntExtra("id", -1), null);
					db.close();
					mp.stop();
				}
				catch(Exception e){
					e.printStackTrace();
					mp.stop();
				}
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		wakeLock.release();
		mp.release();
		super.onDestroy();
	}
	/**
	 * The wake lock is held until the alert is destroyed.
	 */
	private void backlightON(Context context) {
        PowerManager powerMgr = (PowerManager)context.getSystemService(POWER_SERVICE);
    wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
    		PowerManager.ACQUIRE_CAUSES_WAKEUP, "MessageReader"); 
    wakeLock.acquire(); 
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			// Back only stops the sound here; the default back handling then runs through super.
			mp.stop();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
