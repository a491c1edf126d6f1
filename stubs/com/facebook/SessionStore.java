// Stand-in for the Facebook SDK example's SessionStore, part of a plain sign-in stand-in: keeps the
// session's access token in the app's SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	}

	public static boolean save(Facebook session, Context context) {
		// This saves only the token. The SDK example also saves the expiry.
		return prefs(context).edit().putString("access_token", session.getAccessToken()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(prefs(context).getString("access_token", null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
