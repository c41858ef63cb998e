/*
 * Mutable holder pairing start and end Calendar times with a seconds count.
 */
package com.pelmetra.playback;

import java.util.Calendar;

public class PlaybackTVideoFile {
	public Calendar startTime;
	public Calendar endTime;
	/**
	 * Defaults to zero and is not computed from the two times.
	 */
	public int seconds=0;
}
