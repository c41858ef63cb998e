/*
 * Constants for a playback wheel's time scales, each a fixed multiple of the one below, plus one
 * mutable shared static int.
 */
package com.pelmetra.playback;

public class PlaybackWheelConfig
{

    public static final int ITEM_TIME_UNIT_SECOND = 120;
    public static final int ITEM_TIME_UNIT_MINUTE = 7200; // 120 * 60 min
    public static final int ITEM_TIME_UNIT_HOUR = 86400; // 7200 * 12 hr
    public static final int ITEM_TIME_UNIT_DAY = 518400; // 86400 * 6 day
    public static final int ITEM_TIME_UNIT_CALENDAR = 36000; // 120sec * 300 items

    public static final int SECONDS_OF_MINUTE = 60;
    public static final int SECONDS_OF_HOUR = 3600;
    public static final int SECONDS_OF_DAY = 86400;

    /**
     * Ordered coarse to fine, with the hour scale first and the minute scale second.
     */
    public static final int[] WHEEL_TIME_UNITS = {ITEM_TIME_UNIT_HOUR,
            ITEM_TIME_UNIT_MINUTE};

    public static int wheelIndex = 0;

}
