package com.pelmetra.widget;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads from the system services what the network checks need.
 */
public class SystemServiceUtils {

    /**
     * Name of the mobile network operator the phone is registered on, or "" when there is none.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = (tm == null) ? null : tm.getNetworkOperatorName();
        return (name == null) ? "" : name;
    }
}
