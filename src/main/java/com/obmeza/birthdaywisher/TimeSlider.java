/*
 * Builds a 24-hour time dialog whose TimePicker starts at mTime's hour and minute and writes each
 * change back into mTime. "Set" therefore hands the listener the initial date with only its hour
 * and minute replaced.
 */
package com.obmeza.birthdaywisher;

import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a time of day on a 24-hour clock.
 */
public class TimeSlider extends DateSlider {

	public TimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, initialTime);
		TimePicker picker = new TimePicker(context);
		picker.setIs24HourView(true);
		picker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(mTime.get(Calendar.MINUTE));
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mTime.set(Calendar.MINUTE, minute);
			}
		});
		setPicker(picker, listener);
	}
}
