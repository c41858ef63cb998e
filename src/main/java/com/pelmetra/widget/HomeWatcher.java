package com.pelmetra.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells a screen when the user leaves it with the Home key (onHomePressed) or the recent-apps
 * key (onHomeLongPressed). The system reports both through ACTION_CLOSE_SYSTEM_DIALOGS with a
 * "reason" extra; the watch runs between startWatch and stopWatch.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        else
            mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        if (mReceiver == null)
            return;
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // stopWatch without a startWatch before it: nothing to undo.
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason == null || mListener == null)
                return;
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                mListener.onHomePressed();
            else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                mListener.onHomeLongPressed();
        }
    }
}
