// Stand-in for the Facebook SDK's Facebook object, a sign-in service: a plain stand-in. authorize
// signs in at once with a new access token; request answers as the Graph API does and keeps each
// wall post in wallPosts.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	/** Each wall post made: the profile id it went to, then its message. */
	public static final List<String[]> wallPosts = new ArrayList<String[]>();

	private String mAccessToken;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString().replace("-", "");
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** Sign-in ends within authorize, so no activity result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/** A POST to "<id>/feed" is a wall post and answers its new id; any other path answers its id. */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		String id = graphPath;
		if (httpMethod.equals("POST") && graphPath.endsWith("/feed")) {
			String profile = graphPath.substring(0, graphPath.length() - "/feed".length());
			wallPosts.add(new String[] { profile, parameters.getString("message") });
			id = profile + "_" + wallPosts.size();
		}
		try {
			// No HTTP call is made, unlike the SDK's request, which sends it to the Graph API.
			return new JSONObject().put("id", id).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
