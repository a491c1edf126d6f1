// Stand-in for the Leadbolt ad SDK's AdController: a plain ad stand-in that loads and shows nothing.
package com.Leadbolt;

import android.content.Context;

public class AdController {

	public AdController(Context context, String sectionId) {
	}

	public void loadNotification() {
	}

	public void loadIcon() {
	}
}
