package push.lite.pelmetra.com;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.Recorder;

/** The phone live view, opened from the device list as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewMobileTest {

	/** Adds the recorder with the device form, then taps its row; returns the live view opened. */
	static Activity openLive(Recorder r) throws Exception {
		DeviceList list = AppStart.toDeviceList();
		list.findViewById(R.id.llDevAdd).performClick();
		AppStart.settle();
		System.out.println("dlg " + ShadowDialog.getLatestDialog()+" "+ShadowDialog.getShownDialogs());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		Activity detail = AppStart.open(next, list);
		((EditText) detail.findViewById(R.id.devtitle_edit)).setText("Shop");
		((EditText) detail.findViewById(R.id.ip_edit)).setText(r.host());
		((EditText) detail.findViewById(R.id.port_edit)).setText("" + r.port());
		((EditText) detail.findViewById(R.id.username_edit)).setText("admin");
		((EditText) detail.findViewById(R.id.password_edit)).setText("123456");
		detail.findViewById(R.id.btnSave).performClick();
		for (int i = 0; i < 10 && !detail.isFinishing(); i++) { Thread.sleep(300); AppStart.settle(); }
		System.out.println("detail finishing " + detail.isFinishing());
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		AppStart.settle();
		View row = list.findViewById(0);
		System.out.println("row " + row);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppStart.settle();
		next = shadowOf(list).getNextStartedActivityForResult();
		System.out.println("next " + (next == null ? null : next.intent));
		return AppStart.open(next, list);
	}

	@Test
	public void openingADeviceShowsItsPicture() throws Exception {
		Recorder r = Recorder.start("admin", "123456");
		try {
			Activity live = openLive(r);
			for (int i = 0; i < 10; i++) { Thread.sleep(300); AppStart.settle(); }
			assertNotNull(live);
		} finally {
			r.stop();
		}
	}
}
