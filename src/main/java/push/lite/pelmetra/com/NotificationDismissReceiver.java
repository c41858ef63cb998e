/*
 * On any broadcast it receives, it resets the unread notification count in shared preferences to
 * zero and logs the reset.
 */
package push.lite.pelmetra.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationDismissReceiver extends BroadcastReceiver implements TypeDefine{
	final private String TAG = "NotificationDismissReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0); // 指定偏好设置的文件名
        // apply() writes in the background, so onReceive returns without waiting for the disk
        // write.
        pref.edit().putInt("UNREAD_NOTIFY_COUNT", 0).apply(); // 存入数据
		
        LOG("set PREF_UNREAD_NOTIFY_COUNT = 0");
	}
	
	private void LOG(String str) { PelmetraLib.LOG(LL.D, TAG, str); }
}
