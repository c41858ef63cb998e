package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.LiveViewMultiDevTest.assertShows;
import static push.lite.pelmetra.com.LiveViewMultiDevTest.findText;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The tablet live grid of the device list's HD layout, on a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LiveViewHdTest {
	List<Recorder> recorders;
	DeviceList list;

	@Before
	public void freshStart() {
		AppStart.freshStart();
	}

	@After
	public void stop() throws Exception {
		if (list != null) { // the tiles log out, as when the list closes
			list.mHD.onDestroy();
			waitFor(() -> !connected(list));
		}
		for (Recorder r : recorders) r.stop();
	}

	static boolean connected(DeviceList list) {
		for (boolean on : list.mHD.mLive.bConnOK)
			if (on) return true;
		return false;
	}

	/** Taps the device list's row of the device with this title. */
	static void tap(DeviceList list, String title) {
		View row = findText(list.findViewById(R.id.llContentList), title);
		while (row.getParent() != list.findViewById(R.id.llContentList)) row = (View) row.getParent();
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppStart.settle();
	}

	static String title(View tile) {
		return ((TextView) tile.findViewById(R.id.tvGridTitle)).getText().toString();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void devicesOpenIntoTilesThatCanBeMovedAndClosed() throws Exception {
		recorders = LiveViewMultiDevTest.devices("123456", "123456");
		list = AppStart.toDeviceList();
		tap(list, "Shop1");
		tap(list, "Shop2");
		View first = list.mHD.myGridView[0], second = list.mHD.myGridView[1];
		assertEquals("Shop1", title(first));
		assertShows(1, (ImageView) first.findViewById(R.id.ivNvr4CutCh1));
		assertShows(4, (ImageView) second.findViewById(R.id.ivNvr4CutCh4));
		// the user holds the first tile and drags it to the bottom right cell of the 2 x 2 grid
		View box = list.mHD.HdLiveBox;
		touch(box, MotionEvent.ACTION_DOWN, 300, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(box, MotionEvent.ACTION_MOVE, 950, 600);
		touch(box, MotionEvent.ACTION_UP, 950, 600);
		AppStart.settle();
		assertSame(first, list.mHD.HdLiveBox.getChildAt(3));
		assertEquals(box.getWidth() / 2, first.getLeft()); // the right column of the grid
		// then closes the second device's tile
		list.findViewById(R.id.ibDisConnect).performClick();
		second.findViewById(R.id.ivGridSelMask).performClick();
		waitFor(() -> title(second).equals("2"));
		assertEquals("2", title(second));
		assertNull(((BitmapDrawable) ((ImageView) second.findViewById(R.id.ivNvr4CutCh4)).getDrawable()).getBitmap());
		assertShows(1, (ImageView) first.findViewById(R.id.ivNvr4CutCh1));
	}

	@Test
	public void aRefusedOrAlreadyOpenDeviceGetsNoNewTile() throws Exception {
		recorders = LiveViewMultiDevTest.devices("123456", "999999");
		list = AppStart.toDeviceList();
		tap(list, "Shop2");
		String refused = list.getString(R.string.errHttp401) + "\nShop2(" + recorders.get(1).host() + ":" + recorders.get(1).port() + ")";
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()) && title(list.mHD.myGridView[0]).equals("1"));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertEquals("1", title(list.mHD.myGridView[0]));
		tap(list, "Shop1");
		waitFor(() -> list.mHD.mLive.bConnOK[0]);
		tap(list, "Shop1");
		assertEquals(list.getString(R.string.msg_conn_duplicate, "Shop1"), ShadowToast.getTextOfLatestToast());
		assertEquals("2", title(list.mHD.myGridView[1]));
	}

	/** On the smallest tablet too: the bar, wider than the window with the camera alone, scrolls to each button. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void anIvsCameraAddedThroughTheFormShowsItsIvsSetupAndDisconnectButtons() throws Exception {
		Recorder camera = Recorder.start("admin", "123456").camera("", "INFLOW-PEOPLE_IN-1,OUTFLOW-PEOPLE_OUT-2");
		openAlone(camera, "Door");
		AppStart.reach(list.findViewById(R.id.ibIVS));
		AppStart.tap(list.findViewById(R.id.ibAdvance)); // the camera's settings open
		assertEquals(MobileAdvance.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Door", MobileAdvance.o.Title);
		AppStart.tap(list.findViewById(R.id.ibDisConnect)); // the camera's tile closes
		waitFor(() -> title(list.mHD.myGridView[0]).equals("1"));
		assertEquals("1", title(list.mHD.myGridView[0]));
		assertFalse(connected(list));
	}

	/** The camera added through the form and opened alone on the first tile. */
	void openAlone(Recorder camera, String title) throws Exception {
		recorders = List.of(camera);
		list = AppStart.toDeviceList();
		DeviceListTest.addDevice(list, title, camera, "123456");
		tap(list, title);
		alone(list);
	}

	/** Once the first tile's device is connected, a tap on its tile shows it alone, with its buttons. */
	static void alone(DeviceList list) throws Exception {
		waitFor(() -> list.mHD.mLive.bConnOK[0]);
		touch(list.mHD.HdLiveBox, MotionEvent.ACTION_DOWN, 300, 200);
		touch(list.mHD.HdLiveBox, MotionEvent.ACTION_UP, 300, 200);
		AppStart.settle();
		waitFor(() -> list.mHD.mLive.HD_SINGLE_CH == 1);
	}

	@Test
	public void aPtzCameraZoomsFromItsPanelAndTurnsByQuickPtz() throws Exception {
		Recorder camera = Recorder.start("admin", "123456").camera("", "");
		openAlone(camera, "Dome");
		AppStart.tap(list.findViewById(R.id.ibPtzControl));
		waitFor(() -> list.findViewById(2010) != null && list.findViewById(2010).isShown()); // the panel fades in
		AppStart.tap(list.findViewById(2010)); // zoom out
		String serial = "Serial.cgi?action=write&device=MASTER&data=07%20D0%2001%2055%20";
		waitFor(() -> sent(camera, serial + "4B%20FD%20FF")); // the camera's zoom-out command
		assertTrue(sent(camera, serial + "4B%20FD%20FF"));
		// quick PTZ: a drag on the picture to the right turns the camera (command BF), the lift stops it (FC)
		AppStart.tap(list.findViewById(2027));
		View quick = AppStart.reach(list.findViewById(R.id.ivQuickPTZ));
		touch(quick, MotionEvent.ACTION_DOWN, 100, 100);
		touch(quick, MotionEvent.ACTION_MOVE, 200, 100);
		String move = "Serial.cgi?action=write&device=MASTER&channel=1&data=07%20D0%2001%2055%204A%20";
		waitFor(() -> sent(camera, move + "BF"));
		assertTrue(sent(camera, move + "BF"));
		touch(quick, MotionEvent.ACTION_UP, 200, 100);
		waitFor(() -> sent(camera, move + "FC"));
		assertTrue(sent(camera, move + "FC"));
		// a single tap after the drag is no double tap: the camera does not zoom to its maximum
		touch(quick, MotionEvent.ACTION_DOWN, 150, 100);
		touch(quick, MotionEvent.ACTION_UP, 150, 100);
		Thread.sleep(1000); // past the double tap's half second
		AppStart.settle();
		assertFalse(list.findViewById(R.id.ivZoomMaxAnimation).isShown());
	}

	static boolean sent(Recorder r, String command) {
		return r.controls().stream().anyMatch(c -> c.startsWith(command));
	}

	@Test
	public void talkingThroughTheMicrophoneReachesTheCamera() throws Exception {
		LiveViewMobileTest.microphoneHearsATone();
		Recorder camera = Recorder.start("admin", "123456").camera("", "");
		openAlone(camera, "Door");
		View mic = list.findViewById(R.id.ivMicrophone);
		assertFalse(mic.isShown()); // no talk yet
		AppStart.tap(list.findViewById(R.id.ibAudioCh)); // the camera's audio panel
		waitFor(() -> list.mHD.AudioChShowFlag && list.mHD.AudioOnEnable);
		AppStart.tap(list.findViewById(R.id.ibSpeaker));
		waitFor(mic::isShown); // the microphone shows once the speaker is on
		touch(AppStart.reach(mic), MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> LiveViewMobileTest.distinct(camera.heard()) > 10);
		touch(mic, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(LiveViewMobileTest.distinct(camera.heard()) > 10);
		AppStart.tap(list.findViewById(R.id.ibSpeaker)); // talk off: the microphone stops and hides
		waitFor(() -> !mic.isShown());
		assertFalse(mic.isShown());
	}
}
