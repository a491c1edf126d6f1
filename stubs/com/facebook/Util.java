// Stand-in for the Facebook SDK's Util, part of a plain sign-in stand-in: parses a Graph answer.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/** An answer carrying "error" throws FacebookError with the error's message. */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		return json;
	}
}
