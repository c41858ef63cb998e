/*
 * Compares two yyyyMMdd date strings and returns true when the second date is on or after the
 * first, so equal dates give true.
 */
package com.pelmetra.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static boolean isDate2Bigger(String str_date1, String str_date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;
        Date date2 = null;
        boolean isBigger = false;

        try {
            // Empty input returns false; null input throws NullPointerException from equals.
            if(str_date1.equals("") || str_date2.equals(""))
                return isBigger;

            date1 = sdf.parse(str_date1);
            date2 = sdf.parse(str_date2);

            if(date1.getTime() <= date2.getTime() && date1.getTime() <= date2.getTime())
                isBigger = true;
            else
                isBigger = false;
        } catch (ParseException ex) {
            // Unparseable text is only logged, and the method returns false.
            ex.printStackTrace();
        }

        return isBigger;
    }
}
