package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** Live view of a multi-device group, opened from the device list's group tab as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewMultiDevTest {
	final List<Recorder> recorders = new ArrayList<>();

	@After
	public void stop() {
		for (Recorder r : recorders) r.stop();
	}

	/**
	 * Saves one stand-in recorder per password as a device (stored with password 123456) and a group
	 * "Shops" of them, the i-th showing channel i % 4 + 1; opens the group from the device list.
	 */
	Activity openGroup(String... passwords) throws Exception {
		StringBuilder devices = new StringBuilder();
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Shops", 0);
		for (int i = 0; i < passwords.length; i++) {
			Recorder r = Recorder.start("admin", passwords[i]);
			recorders.add(r);
			String uuid = "00000000-0000-4000-8000-00000000000" + i;
			devices.append("###KELVIN###Shop" + (i + 1) + "@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
					+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@false"
					+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@" + uuid);
			db.AddSub(1, i + 1, uuid, i % 4 + 1, 0);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", devices.toString()).commit();
		DeviceList list = AppStart.toDeviceList();
		list.findViewById(R.id.ivListMultiDev).performClick();
		AppStart.settle();
		((View) findText(list.getWindow().getDecorView(), "Shops").getParent()).performClick();
		AppStart.settle();
		Activity live = Robolectric.buildActivity(LiveViewMultiDev.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitLive();
		return live;
	}

	@Test
	public void openingAGroupShowsEachDevicesPicture() throws Exception {
		Activity live = openGroup("123456", "123456");
		assertShows(1, live, R.id.ivNvr4CutCh1);
		assertShows(2, live, R.id.ivNvr4CutCh2);
	}

	@Test
	public void aRefusedDeviceShowsRefusedWhileTheOthersPlayThroughLayoutAndTileChanges() throws Exception {
		Activity live = openGroup("123456", "123456", "123456", "123456", "999999");
		// five devices open in the 6-cut layout; the fifth refuses the stored password
		assertShows(1, live, R.id.ivNvr6CutPortCh1);
		assertShows(4, live, R.id.ivNvr6CutPortCh4);
		assertRefused(live, R.id.ivNvr6CutPortCh5);
		assertEquals(live.getString(R.string.errHttp401) + "\nShop5", ShadowToast.getTextOfLatestToast());
		// the user changes to the 4-cut layout
		live.findViewById(R.id.ibMultiCut).performClick();
		AppStart.settle();
		live.findViewById(R.id.ibMultiCut4Ch).performClick();
		waitLive();
		assertShows(3, live, R.id.ivNvr4CutCh3);
		// then taps the second tile to have its device alone
		View tile = live.findViewById(R.id.ivNvr4CutCh2);
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		waitLive();
		assertShows(2, live, R.id.ivMyLiveView);
	}

	static void waitLive() throws InterruptedException {
		for (int i = 0; i < 12; i++) {
			Thread.sleep(200);
			AppStart.settle();
		}
	}

	/** Asserts that the image view shows the stand-ins' channel ch, by the colour near its top left corner. */
	void assertShows(int ch, Activity a, int id) {
		byte[] jpeg = recorders.get(0).jpeg(ch);
		int want = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4);
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		assertTrue("a live picture", d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 352);
		int got = ((BitmapDrawable) d).getBitmap().getPixel(4, 4);
		assertTrue("channel " + ch, Math.abs(Color.red(got) - Color.red(want)) + Math.abs(Color.green(got) - Color.green(want))
				+ Math.abs(Color.blue(got) - Color.blue(want)) < 48);
	}

	/** Asserts that the image view shows the app's small "no video" picture. */
	static void assertRefused(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		assertTrue(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() < 100);
	}

	static View findText(View v, String t) {
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), t);
				if (f != null) return f;
			}
		return null;
	}
}
