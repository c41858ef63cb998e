/*
 * Exercises the app's settings screen, which is opened through the device list's menu item at
 * index 2. Settings are changed with clicks and with synthetic touch pairs on rows, and the screen
 * is left through its back icon. A second instance is then opened so that the kept values are read
 * from storage, not from the first screen's views.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own settings, opened from the device list's menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

	@Test
	public void whatTheUserSetsIsKeptForTheNextVisit() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		Activity config = open(list);
		config.findViewById(R.id.tbPreview).performClick();
		config.findViewById(R.id.tbGesture).performClick();
		tap(config, R.id.llTurbo);
		// Choice index 2 in the turbo list is shown as "3" and stored as "3". Choosing it also
		// raises the list's reload flag.
		shadowOf(CloudTest.latestAlert()).clickOnItem(2);
		assertTrue(DeviceList.ListReloadFlag);
		config.findViewById(R.id.ivBack).performClick();
		// The back icon finishes the screen, which is when the choices are kept.
		assertTrue(config.isFinishing());

		Activity again = open(list);
		assertTrue(((ToggleButton) again.findViewById(R.id.tbPreview)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.tbGesture)).isChecked());
		assertEquals("3", ((TextView) again.findViewById(R.id.tvTurbo)).getText().toString());
		assertEquals("3", PelmetraLib.pref_turbo_step);
	}

	@Test
	public void aCancelledTouchOpensNoChoice() throws Exception {
		Activity config = open(AppStart.toDeviceList());
		View row = config.findViewById(R.id.llCacheSize);
		// A down followed by a cancel, with no up, is a touch that never completes.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// A null latest alert means no dialog was shown at all during this test.
		assertEquals(null, CloudTest.latestAlert());
	}

	static Activity open(DeviceList list) throws Exception {
		// Menu item 2 is the entry that opens the settings screen.
		shadowOf(list).clickMenuItem(2);
		return AppStart.open(shadowOf(list).getNextStartedActivityForResult(), list);
	}

	/** A finger down and up on a row. */
	static void tap(Activity a, int id) {
		View row = a.findViewById(id);
		// Both events share one timestamp, so the row sees an immediate press and release with no
		// hold time.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
