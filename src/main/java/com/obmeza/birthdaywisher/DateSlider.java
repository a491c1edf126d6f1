package com.obmeza.birthdaywisher;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Dialog that lets the user pick a value with the picker a subclass hands in; "Set" reports the
 * picked value to the listener and closes the dialog.
 */
public class DateSlider extends Dialog {

	/**
	 * The Calendar passed in is the dialog's own mTime, not a copy. A listener that keeps it past
	 * the call should clone it.
	 */
	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	/** The value on screen; the subclass's picker writes every change into it. */
	protected final Calendar mTime;

	protected DateSlider(Context context, Calendar initialTime) {
		super(context);
		// Cloned so that picker changes never alter the caller's Calendar.
		mTime = (Calendar) initialTime.clone();
	}

	/**
	 * Called by the subclass constructor once its picker is set up; it replaces the dialog's
	 * content.
	 */
	protected void setPicker(View picker, final OnDateSetListener listener) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		Button set = new Button(getContext());
		set.setText("Set");
		set.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reports the value the picker last wrote. If the user changed nothing, that is
				// the initial value.
				listener.onDateSet(DateSlider.this, mTime);
				dismiss();
			}
		});
		layout.addView(set);
		setContentView(layout);
	}
}
