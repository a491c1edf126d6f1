package com.obmeza.birthdaywisher;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Facebook;
import com.facebook.SessionEvents;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: rows put straight into the app's database, and views found by type. */
class Rows {

	/**
	 * Answers the row id that insert gives, which tests use as userid, reminder id and request
	 * code; a failed insert would answer -1.
	 */
	static int addBirthday(String name, String date, String phone, String email, String fbId,
			String image, int reminder) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("date", date);
		values.put("phone", phone);
		values.put("email", email);
		values.put("fb_id", fbId);
		values.put("image", image);
		values.put("reminder", reminder);
		DB db = new DB(RuntimeEnvironment.getApplication());
		int id = (int) db.openDataBase().insert("birthday", null, values);
		db.close();
		return id;
	}

	static void addReminder(int id, String name, long time) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("time", time);
		DB db = new DB(RuntimeEnvironment.getApplication());
		db.openDataBase().insert("reminder", null, values);
		db.close();
	}

	/** The first column of each row the query answers, joined by ",". */
	static String query(String sql, String... args) {
		DB db = new DB(RuntimeEnvironment.getApplication());
		Cursor c = db.openDataBase().rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		// The comma goes in only once text is there, so rows 0, 0, 1 give "0,0,1", no rows give ""
		// and a null value appears as "null".
		while (c.moveToNext())
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		db.close();
		return sb.toString();
	}

	/**
	 * Depth-first: the root itself, then each child in index order; the first match wins, or null
	 * if none.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The sign-in stand-in keeps static state across tests: earlier screens' listeners, posts. */
	static void resetFacebook() throws Exception {
		for (String name : new String[] { "authListeners", "logoutListeners" }) {
			Field field = SessionEvents.class.getDeclaredField(name);
			// The lists are private, hence reflection; wallPosts is public and cleared directly.
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		Facebook.wallPosts.clear();
	}
}
