/*
 * Robolectric tests for the message screens. MessageList shows categories with message counts and
 * then one category's messages; ShareMsg steps through a message list and sends the current one.
 * Row views are inflated fresh from the list adapter. drawn measures a view at an exact width and
 * collects every string passed to Canvas.drawText, which for TextViewMultilineEllipse is one call
 * per line. Counts and texts come from the wishes the database loads on creation.
 */
package com.obmeza.birthdaywisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private View row(MessageList screen, int position) {
		return screen.getListAdapter().getView(position, null, screen.getListView());
	}

	private String categories(MessageList screen) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(((TextView) row(screen, i).findViewById(R.id.catname)).getText()).append(" ")
					.append(((TextView) row(screen, i).findViewById(R.id.count)).getText()).append(";");
		return sb.toString();
	}

	/** Lines the view draws at the given width. */
	private ArrayList<String> drawn(View view, int width) {
		// The Canvas subclass records text instead of painting it, so the list holds the lines in
		// draw order; an unspecified height lets every line be measured.
		final ArrayList<String> lines = new ArrayList<String>();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		});
		return lines;
	}

	@Test
	public void categoriesWithCountsThenMessagesThenBackAndUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageList.class)
				.putExtra("name", "Ann").putExtra("phone", "555").putExtra("email", "ann@x")
				.putExtra("fbid", "1001").putExtra("id", 7);
		MessageList screen = Robolectric.buildActivity(MessageList.class, intent).setup().get();
		// Category names each followed by their message count, in adapter order.
		String shown = "Friends 3;Family 2;Love 2;Funny 3;";
		assertEquals(shown, categories(screen));

		// Clicking the fourth category lists its three messages.
		row(screen, 3).performClick();
		assertEquals(3, screen.getListAdapter().getCount());
		View message = row(screen, 2);
		// The width is a known phrase measured at 16 sp, converted with scaledDensity as
		// setTextSize does. At that width the third message wraps to three lines, the last ending
		// in the ellipsis; at 10000 px the first message fits on one line.
		TextPaint paint = new TextPaint();
		paint.setTextSize(16 * screen.getResources().getDisplayMetrics().scaledDensity);
		ArrayList<String> lines = drawn(message.findViewById(R.id.msgtext),
				(int) paint.measureText("Happy birthday! Today is the day to eat cake"));
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("Happy birthday!"));
		assertTrue(lines.get(2).endsWith("..."));
		assertEquals(1, drawn(row(screen, 0).findViewById(R.id.msgtext), 10000).size());

		// Clicking a message starts ShareMsg with the whole category list, the clicked index, and
		// the contact extras passed into MessageList.
		message.performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareMsg.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("msgIndex", -1));
		assertEquals(3, share.getStringArrayListExtra("msgList").size());
		assertEquals("555", share.getStringExtra("phone"));
		assertEquals("1001", share.getStringExtra("fbid"));
		assertEquals(7, share.getIntExtra("id", -1));

		// Back from messages returns to the categories, and so does home; only back from the
		// category list finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(shown, categories(screen));
		row(screen, 0).performClick();
		screen.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		assertEquals(shown, categories(screen));
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareBrowsesWrappingAndSendsBySmsAndEmail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMsg.class)
				.putExtra("name", "Ann").putExtra("phone", "555").putExtra("email", "ann@x").putExtra("fbid", "1001")
				.putExtra("msgList", new ArrayList<String>(Arrays.asList("one", "two", "three")))
				.putExtra("msgIndex", 0);
		ShareMsg share = Robolectric.buildActivity(ShareMsg.class, intent).setup().get();
		TextSwitcher text = (TextSwitcher) share.findViewById(R.id.msgtext);
		// Button ids paired with the text expected after each click. Starting at index 0, left
		// wraps to the last message, right wraps back to the first, then right moves to the
		// second.
		String[] steps = { "left", "three", "right", "one", "right", "two" };
		for (int i = 0; i < steps.length; i += 2) {
			share.findViewById(share.getResources().getIdentifier(steps[i], "id", share.getPackageName())).performClick();
			// Robolectric's ViewAnimator shadow keeps its own displayed child, so the switcher's
			// setText always lands in its second view here.
			assertEquals(steps[i + 1], ((TextView) text.getChildAt(1)).getText().toString());
		}

		View box = share.findViewById(R.id.sharebox);
		// The share button switches sharebox between VISIBLE and GONE.
		share.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		share.findViewById(R.id.share).performClick();
		assertEquals(View.GONE, box.getVisibility());

		// The SMS intent is ACTION_VIEW with the mms-sms type, the current message as sms_body and
		// the phone extra as address.
		share.findViewById(R.id.msgbt).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("two", sms.getStringExtra("sms_body"));
		assertEquals("555", sms.getStringExtra("address"));

		// The email intent is ACTION_SEND with the email extra as sole recipient, a fixed subject
		// and the current message as text.
		share.findViewById(R.id.emailbt).performClick();
		Intent email = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "ann@x" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Happy Birthday!", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("two", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
