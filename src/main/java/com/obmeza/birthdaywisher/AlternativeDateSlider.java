package com.obmeza.birthdaywisher;

import android.content.Context;

import java.util.Calendar;

/**
 * The birthday's date picker: day, month and year, as DefaultDateSlider.
 */
public class AlternativeDateSlider extends DefaultDateSlider {

	/**
	 * Adds nothing to DefaultDateSlider; AddBday's date button opens this type, as AddBdayTest
	 * checks.
	 */
	public AlternativeDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, listener, initialTime);
	}
}
