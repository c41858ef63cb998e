/*
 * Activity that only cancels the notification Push_Start posts under the same ID, then closes
 * itself at once.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class Push_Empty extends Activity implements TypeDefine {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.imcoming_message_ticker_text);
		this.finish();
	}

}
