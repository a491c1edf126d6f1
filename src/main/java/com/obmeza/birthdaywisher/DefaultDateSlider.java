/*
 * Builds the date dialog by tying a DatePicker to the shared mTime calendar, so each day, month or
 * year change is stored in mTime before "Set" hands it to the listener.
 */
package com.obmeza.birthdaywisher;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date: day, month and year.
 */
public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, initialTime);
		DatePicker picker = new DatePicker(context);
		picker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
				mTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					// Month is zero-based here as in Calendar, so picking March gives 2 and mTime
					// stores it unchanged.
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						mTime.set(year, month, day);
					}
				});
		setPicker(picker, listener);
	}
}
