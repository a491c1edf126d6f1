/*
 * Robolectric tests for adding and editing a birthday through the AddBday screen. They click views
 * by id, type into EditTexts, and check toasts, started intents and dialogs through Robolectric
 * shadows. Stored rows are read back with Rows.query. The add test follows Home's start-for-result
 * into AddBday, then hands AddBday's result back to Home to see which screen Home opens next.
 */
package com.obmeza.birthdaywisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddBdayTest {

	/**
	 * Replaces the EditText's whole text; the cast fails if the view with that id is of another
	 * type.
	 */
	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * The add button is pressed with no name and then with no date, checking each validation toast
	 * in turn, before a date is picked through the slider dialog.
	 */
	@Test
	public void addNeedsNameAndDateThenSavesAndOpensTheReminder() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		click(home, R.id.add_bt);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		AddBday add = Robolectric.buildActivity(AddBday.class, started.intent).setup().get();

		click(add, R.id.addbt);
		assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
		type(add, R.id.name, "Ann");
		click(add, R.id.addbt);
		assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());

		click(add, R.id.profileImage);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		click(add, R.id.datebt);
		Dialog slider = ShadowDialog.getLatestDialog();
		assertTrue(slider instanceof AlternativeDateSlider);
		// The month is zero-based, so 2 means March; the picker's change listener stores the new
		// date before Set is pressed.
		Rows.find(slider.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 2, 7);
		Rows.find(slider.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("7 March 1990", ((TextView) add.findViewById(R.id.datebt)).getText().toString());
		type(add, R.id.mobile, "555");
		type(add, R.id.email, "ann@example.com");
		click(add, R.id.addbt);
		// The row stores the date as month/day/year while the button shows day, month name and
		// year; a hand-added row gets fb_id "custom" and reminder 0.
		assertEquals("Ann|03/07/1990|555|ann@example.com|custom|0", Rows.query(
				"select name||'|'||date||'|'||phone||'|'||email||'|'||fb_id||'|'||reminder from birthday"));

		// After saving, AddBday shows a dialog; its ok button finishes the screen with result code
		// 13.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(add.isFinishing());
		assertEquals(13, shadowOf(add).getResultCode());
		// With result code 13, Home starts AddReminder for the new row, carrying its userid, name
		// and "custom" type.
		shadowOf(home).receiveResult(started.intent, 13, shadowOf(add).getResultIntent());
		Intent reminder = shadowOf(home).getNextStartedActivity();
		assertEquals(AddReminder.class.getName(), reminder.getComponent().getClassName());
		assertEquals(Integer.parseInt(Rows.query("select userid from birthday")), reminder.getIntExtra("id", -1));
		assertEquals("Ann", reminder.getStringExtra("name"));
		assertEquals("custom", reminder.getStringExtra("type"));
	}

	/**
	 * Dialog 1 is opened and its button clicked so the date check passes. Answering no then
	 * finishes with RESULT_CANCELED, yet the row is already saved.
	 */
	@Test
	public void addAnsweringNoGoesBackToTheList() {
		AddBday add = Robolectric.buildActivity(AddBday.class).setup().get();
		type(add, R.id.name, "Bob");
		add.showDialog(1);
		Rows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
		click(add, R.id.addbt);
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		assertEquals("Bob", Rows.query("select name from birthday"));
	}

	@Test
	public void editSavesChangesToTheRow() {
		// The row is inserted before Home starts, so the list shows it at position 0.
		Rows.addBirthday("Ann", "03/07/1990", "555", "ann@example.com", "custom", "", 0);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.bdayList);
		// Clicking the row opens its popup, whose edit button starts AddBday for a result.
		list.getAdapter().getView(0, null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.editbt).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		AddBday edit = Robolectric.buildActivity(AddBday.class, started.intent).setup().get();

		// In edit mode the button reads "Save Changes" and the fields are filled in from the row.
		assertEquals("Save Changes", ((Button) edit.findViewById(R.id.addbt)).getText().toString());
		assertEquals("555", ((EditText) edit.findViewById(R.id.mobile)).getText().toString());
		type(edit, R.id.name, "Annie");
		type(edit, R.id.mobile, "777");
		click(edit, R.id.addbt);
		assertTrue(edit.isFinishing());
		// Only name and phone were changed, so the stored date stays the same.
		assertEquals("Annie|777|03/07/1990", Rows.query("select name||'|'||phone||'|'||date from birthday"));

		// Result code 11 makes Home reload its list, so item 0 shows the edited name.
		shadowOf(home).receiveResult(started.intent, 11, shadowOf(edit).getResultIntent());
		assertEquals("Annie", list.getAdapter().getItem(0));
	}
}
