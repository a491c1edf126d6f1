/*
 * Robolectric tests for the Home list screen: its start state, row rendering, the per-row popup,
 * deletion, the menu's sorts and filter, and search. Birthdays are inserted with Rows before Home
 * starts, so the list loads them. Helpers inflate fresh row views from the adapter and join
 * adapter items with commas. The options menu is built by calling onCreatePanelMenu into a
 * MenuBuilder, and items are chosen by title through onMenuItemSelected. Alarms are checked
 * through ShadowAlarmManager.
 */
package com.obmeza.birthdaywisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Home start() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	private ListView list(Home home) {
		return (ListView) home.findViewById(R.id.bdayList);
	}

	/**
	 * A null convertView inflates a new row on each call, so no check sees a recycled view unless
	 * a test passes one in.
	 */
	private View row(Home home, int position) {
		return list(home).getAdapter().getView(position, null, list(home));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the adapter's items with commas, e.g. "Ann,Max,Zoe".
	 */
	private String names(Home home) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(home).getAdapter().getCount(); i++)
			sb.append(sb.length() > 0 ? "," : "").append(list(home).getAdapter().getItem(i));
		return sb.toString();
	}

	/**
	 * The menu comes from the same callback used for the options panel, so its titles are the ones
	 * select matches.
	 */
	private MenuBuilder menu(Home home) {
		MenuBuilder menu = new MenuBuilder(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * Titles must match exactly; an absent title fails the test instead of selecting nothing.
	 */
	private void select(Home home, MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title)) {
				home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * With no rows the buttons show and the list is hidden. Starting Home also schedules a
	 * repeating RTC_WAKEUP alarm every 24 h, 86,400,000 ms, that broadcasts to DailyBdayReceiver.
	 */
	@Test
	public void firstStartShowsButtonsAndSchedulesTheDailyCheck() {
		Home home = start();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btLayout).getVisibility());
		assertEquals(View.GONE, list(home).getVisibility());
		assertEquals("Birthday Wisher", home.getSupportActionBar().getTitle());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
		assertEquals(24 * 60 * 60 * 1000, daily.interval);
		assertEquals(DailyBdayReceiver.class.getName(),
				shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void listShowsBirthdaysPhotosAndAlarmIcons() {
		// A row with a numeric friend id and picture URL uses profileImage, while a "custom" row
		// uses profileImage2 and the "Custom" label. A reminder value of 1 shows alarm_show and 0
		// shows alarm_none.
		Rows.addBirthday("Ann", "03/14", null, null, "1001", "http://127.0.0.1/ann.png", 0);
		Rows.addBirthday("Bob", "12/25/1990", "555", "bob@example.com", "custom", "", 1);
		Home home = start();
		assertEquals(View.GONE, home.findViewById(R.id.btLayout).getVisibility());
		assertEquals(View.VISIBLE, list(home).getVisibility());

		View ann = row(home, 0);
		assertEquals("Ann", text(ann, R.id.name));
		assertEquals("Birthday: 14 Mar", text(ann, R.id.bday));
		assertEquals(View.VISIBLE, ann.findViewById(R.id.profileImage).getVisibility());
		assertEquals(View.GONE, ann.findViewById(R.id.profileImage2).getVisibility());
		assertEquals(R.drawable.alarm_none, shadowOf(((ImageView) ann.findViewById(R.id.alarmimage))
				.getDrawable()).getCreatedFromResId());

		View bob = row(home, 1);
		assertEquals("Birthday: 25 Dec", text(bob, R.id.bday));
		assertEquals("Custom", text(bob, R.id.type));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.profileImage2).getVisibility());
		assertEquals(View.GONE, bob.findViewById(R.id.profileImage).getVisibility());
		assertEquals(R.drawable.alarm_show, shadowOf(((ImageView) bob.findViewById(R.id.alarmimage))
				.getDrawable()).getCreatedFromResId());

		// Bob's row recycled for Ann shows her web picture, no label and no alarm.
		ann = list(home).getAdapter().getView(0, bob, list(home));
		assertEquals(View.VISIBLE, ann.findViewById(R.id.profileImage).getVisibility());
		assertEquals(View.GONE, ann.findViewById(R.id.profileImage2).getVisibility());
		assertEquals("", text(ann, R.id.type));
		assertEquals(R.drawable.alarm_none, shadowOf(((ImageView) ann.findViewById(R.id.alarmimage))
				.getDrawable()).getCreatedFromResId());
	}

	/**
	 * For each of the three popup buttons the row is clicked again to reopen the popup. The button
	 * closes it and starts its screen with the row's id and phone.
	 */
	@Test
	public void rowPopupOpensMessageEditAlarmAndCloses() {
		int id = Rows.addBirthday("Ann", "03/14/1990", "555", "ann@example.com", "custom", "", 0);
		Home home = start();
		String[][] buttons = { { "msgbt", MessageList.class.getName() },
				{ "editbt", AddBday.class.getName() }, { "alarmbt", AddReminder.class.getName() } };
		for (String[] button : buttons) {
			row(home, 0).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			popup.findViewById(home.getResources().getIdentifier(button[0], "id", home.getPackageName()))
					.performClick();
			assertFalse(popup.isShowing());
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(button[1], intent.getComponent().getClassName());
			assertEquals(id, intent.getIntExtra("id", -1));
			assertEquals("555", intent.getStringExtra("phone"));
		}
		// Only the three screens were started, nothing more.
		assertTrue(shadowOf(home).peekNextStartedActivity() == null);
		row(home, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteRemovesRowReminderAndAlarm() {
		int id = Rows.addBirthday("Ann", "03/14", null, null, "custom", "", 1);
		Rows.addReminder(id, "Ann", System.currentTimeMillis() + 60000);
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm uses the row id as request code and a BdayReceiver intent with the id,
		// matching the alarm Home removes on delete.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(
				app, id, new Intent(app, BdayReceiver.class).putExtra("id", id), 0));
		Home home = start();
		// Two alarms: this reminder and the daily check Home schedules on start.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		row(home, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebt).performClick();

		assertEquals("", Rows.query("select name from birthday"));
		assertEquals("", Rows.query("select name from reminder"));
		// Only the daily alarm is left once the row, its reminder and its alarm are gone; with no
		// rows the buttons show again.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btLayout).getVisibility());
	}

	/**
	 * Three birthdays fall in consecutive months from the current one, so only the first is in
	 * this month. The TreeMap keyed by "MM/dd/1990" gives the expected date order, which ignores
	 * the year wrap. Started in November, the keys 11/10, 12/11 and 01/12 sort the January one
	 * first.
	 */
	@Test
	public void menuListsSortByNameByDateAndCurrentMonth() {
		Calendar month = Calendar.getInstance();
		TreeMap<String, String> byDate = new TreeMap<String, String>();
		for (String name : new String[] { "Max", "Zoe", "Ann" }) {
			// The day is 10 plus the number of dates already in the map, giving 10, 11 and 12.
			String date = String.format("%tm/%d/1990", month, 10 + byDate.size());
			byDate.put(date, name);
			Rows.addBirthday(name, date, null, null, "custom", "", 0);
			month.add(Calendar.MONTH, 1);
		}
		Home home = start();
		MenuBuilder menu = menu(home);

		select(home, menu, "Birthday sorted by name");
		assertEquals("Ann,Max,Zoe", names(home));
		select(home, menu, "Birthday in current month");
		assertEquals("Max", names(home));
		select(home, menu, "Birthday sorted by date");
		assertEquals(String.join(",", byDate.values()), names(home));
	}

	/**
	 * The only birthday is a month ahead and has no year. Choosing current month shows a toast and
	 * keeps every row listed.
	 */
	@Test
	public void currentMonthWithNoneSaysSoAndListsAll() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MONTH, 1);
		Rows.addBirthday("Zoe", String.format("%tm/02", now), null, null, "2", "", 0);
		Home home = start();
		select(home, menu(home), "Birthday in current month");
		assertEquals("No Birthday in current month", ShadowToast.getTextOfLatestToast());
		assertEquals("Zoe", names(home));
	}

	/**
	 * Search keeps names starting with the typed text, and text with no match leaves the last
	 * filtered list shown. Clearing the text restores every row in insertion order. The alarm
	 * icons are checked after filtering and after clearing to show that they follow each row's
	 * reminder flag rather than its position.
	 */
	@Test
	public void searchFiltersByPrefixKeepsListOnNoMatchAndMovesAlarmIcons() {
		Rows.addBirthday("Ann", "03/14", null, null, "1", "", 1);
		Rows.addBirthday("Bob", "04/01", null, null, "2", "", 0);
		Rows.addBirthday("Anna", "05/01", null, null, "3", "", 0);
		Home home = start();
		MenuBuilder menu = menu(home);
		// The search box is the action view of menu item 1.
		EditText search = (EditText) menu.getItem(1).getActionView()
				.findViewById(R.id.searchbyname);

		search.setText("Bo");
		assertEquals("Bob", names(home));
		ImageView alarm = (ImageView) row(home, 0).findViewById(R.id.alarmimage);
		assertEquals(R.drawable.alarm_none, shadowOf(alarm.getDrawable()).getCreatedFromResId());

		search.setText("An");
		assertEquals("Ann,Anna", names(home));
		search.setText("Xy");
		assertEquals("Ann,Anna", names(home));
		search.setText("");
		assertEquals("Ann,Bob,Anna", names(home));
		alarm = (ImageView) row(home, 2).findViewById(R.id.alarmimage);
		assertEquals(R.drawable.alarm_none, shadowOf(alarm.getDrawable()).getCreatedFromResId());
	}
}
