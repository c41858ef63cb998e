/*
 * Cancels the notification with id 85113600 and starts EagleEyes when DeviceList.RUNING is false.
 * Then it finishes at once without showing any layout.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmetra.main.EagleEyes;

public class Push_CloudSync extends Activity implements TypeDefine
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(85113600);
        
        if(!DeviceList.RUNING)
			startActivity(new Intent(this, EagleEyes.class));
        
		finish();
	}
}
