/*
 * Stand-in for Caldroid's CaldroidListener (com.roomorama:caldroid), whose served build needs the
 * old support library rather than androidx. What CaldroidFragment tells its host.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
	/** A day cell was tapped. */
	public abstract void onSelectDate(Date date, View view);

	/** A day cell was long-pressed. */
	public void onLongClickDate(Date date, View view) {
	}

	/** The calendar now shows this month (1-12) of this year, also when it is first shown. */
	public void onChangeMonth(int month, int year) {
	}

	/** The calendar's views exist: its arrows and month title can be reached. */
	public void onCaldroidViewCreated() {
	}
}
