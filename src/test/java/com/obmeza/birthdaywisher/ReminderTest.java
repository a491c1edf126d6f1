/*
 * Checks the reminder flow under Robolectric: each test puts rows into the app's database through
 * Rows, drives AddReminder, BdayReceiver, BdayDialog, DailyBdayReceiver, NotificationService or
 * OnBootReceiver directly, then reads the outcome from the shadow alarm and notification managers,
 * toasts, pending intents, the wake lock and the database. The helpers follow the order a user
 * meets the screens: openReminder builds the set-up screen, pickTime works its time slider, and
 * fire plays the alarm's broadcast and opens the dialog it starts. alert keeps the last dialog's
 * controller so its lifecycle can be driven to the end.
 */
package com.obmeza.birthdaywisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the alarm service; getNextScheduledAlarm takes the first recorded alarm off its
	 * list, so a later call or get(0) sees the one after it.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private ActivityController<BdayDialog> alert;

	@Before
	public void tune() {
		// Gives each media source a 1000 ms length with no preparation delay, as ShadowMediaPlayer
		// needs media info for any source a player is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Opens AddReminder with one friend's details and birthday id as extras; setup runs the screen
	 * through create, start and resume.
	 */
	private AddReminder openReminder(int id, String date) {
		Intent intent = new Intent(app, AddReminder.class).putExtra("name", "Ann").putExtra("email", "a@x")
				.putExtra("phone", "555").putExtra("date", date).putExtra("id", id)
				.putExtra("image", "").putExtra("type", "custom");
		return Robolectric.buildActivity(AddReminder.class, intent).setup().get();
	}

	/**
	 * After setting hour and minute, clicks the first Button found depth-first in the slider,
	 * which these tests treat as its confirm button.
	 */
	private void pickTime(AddReminder screen, int hour, int minute) {
		screen.findViewById(R.id.timebt).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		TimePicker picker = Rows.find(slider.getWindow().getDecorView(), TimePicker.class);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		Rows.find(slider.getWindow().getDecorView(), Button.class).performClick();
	}

	/**
	 * Sends the birthday id straight into BdayReceiver; the receiver must start BdayDialog, which
	 * is then built from that same started intent.
	 */
	private BdayDialog fire(int id) {
		new BdayReceiver().onReceive(app, new Intent(app, BdayReceiver.class).putExtra("id", id));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BdayDialog.class.getName(), started.getComponent().getClassName());
		alert = Robolectric.buildActivity(BdayDialog.class, started).setup();
		return alert.get();
	}

	@Test
	public void setReminderArmsAlarmStoresAndFlagsIt() {
		int id = Rows.addBirthday("Ann", "03/07/1990", "555", "a@x", "custom", "", 0);
		AddReminder screen = openReminder(id, "03/07/1990");
		// Seconds and milliseconds are zeroed so triggerAtTime can be matched to the millisecond.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, 1);
		when.set(Calendar.HOUR_OF_DAY, 10);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);

		screen.findViewById(R.id.datebt).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		assertTrue(slider instanceof DefaultDateSlider);
		Rows.find(slider.getWindow().getDecorView(), DatePicker.class)
				.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		Rows.find(slider.getWindow().getDecorView(), Button.class).performClick();
		pickTime(screen, 10, 30);
		assertEquals("10:30", ((TextView) screen.findViewById(R.id.timebt)).getText().toString());
		screen.findViewById(R.id.reminderbt).performClick();

		// %d %tb,%tY gives the day, the short month name, a comma and the four-digit year, with no
		// space after the comma.
		assertEquals(String.format("Reminder is set to 10:30 %d %tb,%tY", when.get(Calendar.DATE), when, when),
				ShadowToast.getTextOfLatestToast());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		// The pending intent's request code and its id extra are both the birthday id, so each
		// friend's alarm is a distinct pending intent.
		assertEquals(id, operation.getRequestCode());
		assertEquals(id, operation.getSavedIntent().getIntExtra("id", -1));
		// One reminder row holds the id, name and exact trigger time, and the birthday row's
		// reminder flag turns to 1.
		assertEquals(id + "|Ann|" + when.getTimeInMillis(), Rows.query("select id||'|'||name||'|'||time from reminder"));
		assertEquals("1", Rows.query("select reminder from birthday"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reminderTimeAlreadyPastMovesToNextYear() {
		int id = Rows.addBirthday("Ann", "03/07/1990", "555", "a@x", "custom", "", 0);
		Calendar today = Calendar.getInstance();
		// The birthday is today's month and day with no year, and 00:00 today has already passed,
		// so the alarm must land on that month and day a year on.
		AddReminder screen = openReminder(id, String.format("%tm/%td", today, today));
		pickTime(screen, 0, 0);
		screen.findViewById(R.id.reminderbt).performClick();
		Calendar armed = Calendar.getInstance();
		armed.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(today.get(Calendar.YEAR) + 1, armed.get(Calendar.YEAR));
		assertEquals(String.format("%tm/%td 00:00", today, today), String.format("%tm/%td %tR", armed, armed, armed));
	}

	@Test
	public void firedReminderGreetsClearsAndSendsToThatFriend() {
		// Ann is stored first so the dialog is shown to pick the friend by id, not the first row;
		// only Bob has a reminder row and flag.
		Rows.addBirthday("Ann", "03/07", "111", "ann@x", "custom", "", 0);
		int bob = Rows.addBirthday("Bob", "04/08", "222", "bob@x", "1002", "", 1);
		Rows.addReminder(bob, "Bob", System.currentTimeMillis());
		BdayDialog dialog = fire(bob);

		assertEquals("Happy Birthday!\nBob", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		// Rows.query answers an empty string when no row matches, so firing deleted Bob's reminder
		// row.
		assertEquals("", Rows.query("select id from reminder"));
		assertEquals("0", Rows.query("select reminder from birthday where userid = ?", String.valueOf(bob)));

		dialog.findViewById(R.id.send).performClick();
		Intent wishes = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MessageList.class.getName(), wishes.getComponent().getClassName());
		assertEquals("222", wishes.getStringExtra("phone"));
		assertEquals("bob@x", wishes.getStringExtra("email"));
		assertEquals("1002", wishes.getStringExtra("fbid"));
		assertTrue(dialog.isFinishing());
		// The dialog holds a wake lock while alive; destroying it must release the lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		alert.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void snoozeMovesTheReminderToNextYearAndNeedsAStoredOne() {
		int ann = Rows.addBirthday("Ann", "03/07", "111", "ann@x", "custom", "", 1);
		long time = System.currentTimeMillis();
		Rows.addReminder(ann, "Ann", time);
		// Snooze adds one year to the stored time, keeping its hour and minute, rearms the alarm
		// and keeps the flag at 1.
		fire(ann).findViewById(R.id.reminder).performClick();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(time);
		next.add(Calendar.YEAR, 1);
		assertEquals("Reminder is set to next year", ShadowToast.getTextOfLatestToast());
		assertEquals(next.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(ann + "|" + next.getTimeInMillis(), Rows.query("select id||'|'||time from reminder"));
		assertEquals("1", Rows.query("select reminder from birthday"));

		ShadowToast.reset();
		alarms.getScheduledAlarms().clear();
		int bob = Rows.addBirthday("Bob", "04/08", "222", "bob@x", "custom", "", 0);
		// Bob has no reminder row, so snoozing must do nothing: no toast and no alarm.
		fire(bob).findViewById(R.id.reminder).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void dailyCheckNotifiesTodaysBirthdaysAndOpensHome() {
		Calendar today = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		other.add(Calendar.DATE, 1);
		// Al's date is only a year, Cy's is tomorrow and Dee's is not a date, so only Ann, with a
		// year, and Bob, without one, match today.
		Rows.addBirthday("Al", "1990", null, null, "1000", "", 0);
		int ann = Rows.addBirthday("Ann", String.format("%tm/%td/1990", today, today), "", "", "custom", "", 0);
		int bob = Rows.addBirthday("Bob", String.format("%tm/%td", today, today), null, null, "1002",
				"http://127.0.0.1:9/bob.png", 0);
		Rows.addBirthday("Cy", String.format("%tm/%td", other, other), null, null, "1003", "", 0);
		Rows.addBirthday("Dee", "Not Available", null, null, "1004", "", 0);
		// No active network is reported; Bob must still be notified although his row carries an
		// image URL.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		new DailyBdayReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service without running it, so the test builds
		// NotificationService and hands the intent to onHandleIntent itself.
		Robolectric.buildIntentService(NotificationService.class, started).create().get().onHandleIntent(started);

		assertEquals(2, notifications.size());
		for (int id : new int[] { ann, bob }) {
			Notification notification = notifications.getNotification(id);
			assertEquals(Home.class.getName(),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void bootRearmsDailyCheckNotifiesPastRemindersAndRearmsFutureOnes() throws Exception {
		int ann = Rows.addBirthday("Ann", "03/07", "", "", "custom", "", 1);
		int bob = Rows.addBirthday("Bob", "04/08", "", "", "1002", "", 1);
		int cy = Rows.addBirthday("Cy", "05/09", "", "", "custom", "", 1);
		// Cy's reminder is an hour ahead; Ann's is a minute past and Bob's two minutes past.
		long future = System.currentTimeMillis() + 3600000;
		long missed = System.currentTimeMillis() - 60000;
		Rows.addReminder(ann, "Ann", missed);
		Rows.addReminder(bob, "Bob", missed - 60000);
		Rows.addReminder(cy, "Cy", future);

		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
		// Boot first arms a repeating daily alarm for DailyBdayReceiver, taken off the list here
		// so get(0) below reaches the rearmed reminder.
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		assertEquals(DailyBdayReceiver.class.getName(),
				shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());

		Intent started = shadowOf(app).getNextStartedService();
		// The service is resolved through the package manager and loaded by class name, so the
		// check does not rely on the started intent naming a class.
		ResolveInfo service = app.getPackageManager().resolveService(started, 0);
		Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), started)
				.create().startCommand(0, 1);

		// Only the two missed reminders notify and lose their rows and flags; ids rise in insert
		// order, so "0,0,1" reads Ann, Bob, Cy.
		assertEquals(2, notifications.size());
		assertEquals(String.valueOf(cy), Rows.query("select id from reminder"));
		assertEquals("0,0,1", Rows.query("select reminder from birthday order by userid"));
		ShadowAlarmManager.ScheduledAlarm rearmed = alarms.getScheduledAlarms().get(0);
		assertEquals(future, rearmed.triggerAtTime);
		assertEquals(cy, shadowOf(rearmed.operation).getSavedIntent().getIntExtra("id", -1));

		// Each tap opens the dialog, snoozes the missed reminder a year on, then sends a wish.
		for (Object[] friend : new Object[][] { { ann, "Ann", "custom", missed },
				{ bob, "Bob", "1002", missed - 60000 } }) {
			int id = (Integer) friend[0];
			ShadowPendingIntent tap = shadowOf(notifications.getNotification(id).contentIntent);
			// A notification's request code is the birthday id, and tapping it opens BdayDialog
			// straight away, not Home.
			assertEquals(id, tap.getRequestCode());
			Intent opened = tap.getSavedIntent();
			assertEquals(BdayDialog.class.getName(), opened.getComponent().getClassName());
			BdayDialog dialog = Robolectric.buildActivity(BdayDialog.class, opened).setup().get();
			assertEquals("Happy Birthday!\n" + friend[1],
					((TextView) dialog.findViewById(R.id.text)).getText().toString());

			dialog.findViewById(R.id.reminder).performClick();
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis((Long) friend[3]);
			next.add(Calendar.YEAR, 1);
			assertEquals("Reminder is set to next year", ShadowToast.getTextOfLatestToast());
			// Cy's rearmed alarm and earlier snoozes stay listed, so exactly one alarm must match
			// both the new time and this friend's id.
			assertEquals(1, alarms.getScheduledAlarms().stream()
					.filter(alarm -> alarm.triggerAtTime == next.getTimeInMillis()
							&& shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id)
					.count());
			assertEquals(String.valueOf(next.getTimeInMillis()),
					Rows.query("select time from reminder where id = ?", String.valueOf(id)));
			assertEquals("1", Rows.query("select reminder from birthday where userid = ?", String.valueOf(id)));

			dialog.findViewById(R.id.send).performClick();
			assertEquals(friend[2], shadowOf(dialog).getNextStartedActivity().getStringExtra("fbid"));
		}
	}
}
