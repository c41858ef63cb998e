/*
 * Starts Push_HttpService after the device boots, but only when PelmetraLib.GetLocaleIso(context,
 * 1) returns "zh-Hans". On API level 26 and above it only logs an error and starts nothing.
 */
package push.lite.pelmetra.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class Push_HttpServiceBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("HttpPush", "onReceive... intent=" + intent);

		boolean NoGoogle = PelmetraLib.GetLocaleIso(context, 1).equals("zh-Hans");
		Log.v("HttpPush", "NoGoogle = " + NoGoogle);

		// Both checks must pass; every other broadcast or locale is ignored.
		if (NoGoogle == true && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) == true)
		{
			Log.d("HttpPush", "onReceive... intent.getAction() == Intent.ACTION_BOOT_COMPLETED");

			if (Build.VERSION.SDK_INT >= 26)
			{
				Log.e("HttpPush", "onReceive... But!!! Do nothing! must copy " + "Push_HttpService" + ".class to here");
			}
			else
			{
				Log.d("HttpPush", "onReceive... GO!!! HTTP Push Service~");
				context.startService(new Intent(context, Push_HttpService.class));
			}
		}
	}
}
