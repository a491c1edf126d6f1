// Stand-in for HoloEverywhere's HoloAlertDialogBuilder: the platform's AlertDialog builder.
package com.WazaBe.HoloEverywhere;

import android.app.AlertDialog;
import android.content.Context;

public class HoloAlertDialogBuilder extends AlertDialog.Builder {

	public HoloAlertDialogBuilder(Context context) {
		super(context);
	}
}
