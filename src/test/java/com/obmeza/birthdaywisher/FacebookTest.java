/*
 * Robolectric tests for importing friends' birthdays from a local graph server and for posting
 * wishes on walls. Before each test the stored session is reset and AsyncTasks are made to run on
 * the calling thread. A GraphServer is started with four friends whose birthday field is
 * month/day, month/day/year, missing, or a bare year. Its URL is saved under graph_url in my_pref.
 * Sign-in is a click on the fb button followed by idling the main looper so posted work runs. Each
 * test stops the server afterwards.
 */
package com.obmeza.birthdaywisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Facebook;
import com.facebook.GraphServer;
import com.facebook.SessionStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GraphServer graph;

	@Before
	public void startGraph() throws Exception {
		Rows.resetFacebook();
		// AsyncTask work runs inline, so the import's background step ends within the click and
		// only the main looper needs idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		JSONArray friends = new JSONArray()
				.put(new JSONObject().put("id", "1001").put("name", "Ann").put("picture", "http://127.0.0.1:9/ann.png").put("birthday", "03/14"))
				.put(new JSONObject().put("id", "1002").put("name", "Bob").put("picture", "http://127.0.0.1:9/bob.png").put("birthday", "12/25/1990"))
				.put(new JSONObject().put("id", "1003").put("name", "Cy").put("picture", "http://127.0.0.1:9/cy.png"))
				.put(new JSONObject().put("id", "1004").put("name", "Dee").put("picture", "http://127.0.0.1:9/dee.png").put("birthday", "1990"));
		graph = new GraphServer(friends);
		setGraphUrl(graph.getUrl());
	}

	@After
	public void stopGraph() {
		graph.stop();
	}

	/**
	 * commit writes synchronously, so the URL is stored before any Home is built.
	 */
	private void setGraphUrl(String url) {
		app.getSharedPreferences("my_pref", 0).edit().putString("graph_url", url).commit();
	}

	/**
	 * Inflates a fresh view for each adapter row and joins "name bday;" entries, the form the
	 * expected strings use.
	 */
	private String shown(Home home) {
		ListView list = (ListView) home.findViewById(R.id.bdayList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.name)).getText()).append(" ")
					.append(((TextView) row.findViewById(R.id.bday)).getText()).append(";");
		}
		return sb.toString();
	}

	private Home signInOnHome() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.fb_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void importListsFriendsAndReplacesThemWhenRepeated() {
		// A Home destroyed before, as on rotation, no longer imports.
		Robolectric.buildActivity(Home.class).setup().destroy();
		Home home = signInOnHome();
		// Month/day and month/day/year both show as day and short month, a missing birthday shows
		// "Not Available", and a bare year is shown as given.
		String expected = "Ann Birthday: 14 Mar;Bob Birthday: 25 Dec;Cy Birthday: Not Available;Dee Birthday: 1990;";
		assertEquals(expected, shown(home));
		assertEquals("1001,1002,1003,1004", Rows.query("select fb_id from birthday"));
		// Exactly one progress dialog was shown and it is dismissed by the end; the notification
		// service is started and the session is saved.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(true, SessionStore.restore(new Facebook(Home.APP_ID), app));

		// Signing in a second time imports again and replaces the rows instead of adding
		// duplicates, so the list reads the same.
		home.findViewById(R.id.fb_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, shown(home));
	}

	@Test
	public void graphErrorAnswerEndsTheImportWithNoRows() {
		// The fragment drops the query, so the request reaches the stand-in without access_token.
		setGraphUrl(graph.getUrl() + "me/friends#");
		// On the error answer the import still dismisses its dialog, stores no rows and keeps the
		// empty-list buttons visible.
		Home home = signInOnHome();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", Rows.query("select name from birthday"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btLayout).getVisibility());
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkSaysSo() {
		// With no active network, sign-in only shows a toast and stores nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Home home = signInOnHome();
		assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());
		assertEquals("", Rows.query("select name from birthday"));
	}

	@Test
	public void shareMsgPostsOnTheFriendsWallOrOwnWallForCustomRows() throws Exception {
		// At the end of each pass a session holding a token is saved, so only the first pass runs
		// signed out. The fbid "custom" makes the third pass post to "me" instead of a friend id.
		Facebook signedIn = new Facebook(Home.APP_ID);
		signedIn.setAccessToken("token");
		// Signed out first: nothing is posted, and the user is told so.
		for (String[] friend : new String[][] { { "1002", "Posting on wall failed", null },
				{ "1002", "Poasted on Bob's wall", "1002|Happy Birthday! Bob\nHave fun!" },
				{ "custom", "Poasted on wall", "me|Happy Birthday! Bob\nHave fun!" } }) {
			Intent intent = new Intent(app, ShareMsg.class).putExtra("name", "Bob").putExtra("fbid", friend[0])
					.putExtra("msgList", new ArrayList<String>(Arrays.asList("Have fun!"))).putExtra("msgIndex", 0);
			ShareMsg share = Robolectric.buildActivity(ShareMsg.class, intent).setup().get();
			Facebook.wallPosts.clear();
			ShadowToast.reset();
			share.findViewById(R.id.fbbt).performClick();
			// Wall posting finishes off the main thread, so this polls up to 100 times at 20 ms,
			// idling the main looper, until a toast appears.
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(friend[1], ShadowToast.getTextOfLatestToast());
			// Each recorded post is joined as target and message with "|", or null when nothing
			// was posted. The message is "Happy Birthday! " plus the name, a newline and the
			// chosen wish.
			assertEquals(friend[2], Facebook.wallPosts.isEmpty() ? null : String.join("|", Facebook.wallPosts.get(0)));
			SessionStore.save(signedIn, app);
		}
	}
}
