package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** Live view of a multi-device group, opened from the device list's group tab as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewMultiDevTest {
	final List<Recorder> recorders = new ArrayList<>();
	ActivityController<LiveViewMultiDev> screen;

	@Before
	public void freshStart() {
		AppStart.freshStart();
		LiveViewMultiDev.LivingFlag = false; // as a fresh start of the app has it
	}

	@After
	public void stop() throws Exception {
		if (screen != null) // the view logs out and closes
			screen.pause().stop().destroy();
		waitFor(() -> !LiveViewMultiDev.LivingFlag);
		for (Recorder r : recorders) r.stop();
	}

	/**
	 * Starts one stand-in recorder per password and saves each as a device of the list, stored with
	 * user admin and password 123456 (the device list's own record: title, user, password, address,
	 * port, MAC, push, audio, streams, folder, unique id).
	 */
	static List<Recorder> devices(String... passwords) {
		List<Recorder> started = new ArrayList<>();
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < passwords.length; i++) {
			Recorder r = Recorder.start("admin", passwords[i]);
			started.add(r);
			list.append("###KELVIN###Shop" + (i + 1) + "@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
					+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@false"
					+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@" + uuid(i));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", list.toString()).commit();
		return started;
	}

	static String uuid(int i) {
		return "00000000-0000-4000-8000-00000000000" + i;
	}

	/**
	 * Saves the devices and a group "Shops" of them as MultiDevDetail does, the i-th with the given number of
	 * channels from channel i % 4 + 1 on, each on a tile of its own; opens it.
	 */
	Activity openGroup(int channels, String... passwords) throws Exception {
		recorders.addAll(devices(passwords));
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Shops", 0);
		for (int i = 0; i < passwords.length; i++)
			for (int c = 0; c < channels; c++)
				db.AddSub(1, i * channels + c + 1, uuid(i), (i + c) % 4 + 1, 0);
		DeviceList list = AppStart.toDeviceList();
		list.findViewById(R.id.ivListMultiDev).performClick();
		waitFor(() -> findText(list.getWindow().getDecorView(), "Shops") != null);
		((View) findText(list.getWindow().getDecorView(), "Shops").getParent()).performClick();
		AppStart.settle();
		screen = Robolectric.buildActivity(LiveViewMultiDev.class, shadowOf(list).getNextStartedActivity()).setup();
		return screen.get();
	}

	@Test
	public void openingAGroupShowsEachTilesChannel() throws Exception {
		// channels 1-3 of the first recorder and 2-4 of the second, in the 6-cut layout
		Activity live = openGroup(3, "123456", "123456");
		int[] tiles = { R.id.ivNvr6CutPortCh1, R.id.ivNvr6CutPortCh2, R.id.ivNvr6CutPortCh3, R.id.ivNvr6CutPortCh4,
				R.id.ivNvr6CutPortCh5, R.id.ivNvr6CutPortCh6 };
		int[] channels = { 1, 2, 3, 2, 3, 4 };
		for (int t = 0; t < tiles.length; t++)
			assertShows(channels[t], live, tiles[t]);
	}

	@Test
	public void aRefusedDeviceShowsRefusedWhileTheOthersPlayThroughLayoutAndTileChanges() throws Exception {
		Activity live = openGroup(1, "123456", "123456", "123456", "123456", "999999");
		// five devices open in the 6-cut layout; the fifth refuses the stored password
		assertShows(1, live, R.id.ivNvr6CutPortCh1);
		assertShows(4, live, R.id.ivNvr6CutPortCh4);
		assertRefused(live, R.id.ivNvr6CutPortCh5);
		String refused = live.getString(R.string.errHttp401) + "\nShop5(" + recorders.get(4).host() + ":" + recorders.get(4).port() + ")";
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// the user changes to the 4-cut layout
		AppStart.tap(live.findViewById(R.id.ibMultiCut));
		AppStart.settle();
		AppStart.tap(live.findViewById(R.id.ibMultiCut4Ch));
		assertShows(3, live, R.id.ivNvr4CutCh3);
		// then taps the second tile to have its device alone
		View tile = AppStart.reach(live.findViewById(R.id.ivNvr4CutCh2));
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertShows(2, live, R.id.ivMyLiveView);
	}

	@Test
	public void aGroupWhoseDevicesAllRefuseClosesWithTheLoginFailure() throws Exception {
		Activity live = openGroup(1, "999999");
		waitFor(live::isFinishing);
		assertEquals(live.getString(R.string.loginFail), ShadowToast.getTextOfLatestToast());
	}

	/** Asserts that the image view shows the stand-ins' channel ch, by the colour near its top left corner. */
	static void assertShows(int ch, Activity a, int id) throws InterruptedException {
		assertShows(ch, (ImageView) a.findViewById(id));
	}

	static void assertShows(int ch, ImageView v) throws InterruptedException {
		waitFor(() -> shows(ch, v));
		assertNotNull("a live picture", picture(v));
		assertTrue("channel " + ch, shows(ch, v));
	}

	/** Whether the image view shows the stand-ins' channel ch, by the colour near its top left corner. */
	static boolean shows(int ch, ImageView v) {
		byte[] jpeg = Recorder.running().get(0).jpeg(ch);
		int want = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4);
		Bitmap b = picture(v);
		if (b == null || b.getWidth() != 352) return false;
		int got = b.getPixel(4, 4);
		return Math.abs(Color.red(got) - Color.red(want)) + Math.abs(Color.green(got) - Color.green(want))
				+ Math.abs(Color.blue(got) - Color.blue(want)) < 48;
	}

	static Bitmap picture(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Asserts that the image view shows the app's small "no video" picture. */
	static void assertRefused(Activity a, int id) throws InterruptedException {
		ImageView v = a.findViewById(id);
		waitFor(() -> picture(v) != null && picture(v).getWidth() < 100);
		assertTrue(picture(v).getWidth() < 100);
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
