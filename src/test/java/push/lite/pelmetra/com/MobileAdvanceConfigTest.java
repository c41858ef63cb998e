/*
 * Exercises a Wi-Fi NVR box's settings screen end to end against a local recorder: each test saves
 * the recorder in the device list's preferences, taps its row to reach the live view, presses the
 * live view's settings button and waits in loaded() before it types, taps or asserts. A save is
 * checked on the recorder's side through setting() and level(), so it passes only once the
 * recorder holds the value. The fields config and live are shared with stop(), which backs out of
 * both screens in order and waits for the live flag to clear before the recorder stops.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.PushServer;
import standin.Recorder;

/** The settings of a Wi-Fi NVR box, opened from its live view's settings button. */
@RunWith(RobolectricTestRunner.class)
public class MobileAdvanceConfigTest {
	/**
	 * Started with a model set; the recorder test below starts one without it and reaches a
	 * different settings page, a web view.
	 */
	final Recorder r = Recorder.start("admin", "123456").model("MT7628");
	/**
	 * Stays null until a settings screen opens; stop() backs out of it only then.
	 */
	Activity config;
	LiveViewMobile live;

	/** The live login of an earlier test told the list of its recorder's MAC; a fresh start has none. */
	@Before
	public void freshList() {
		DeviceList.LiveUpdateItemStatus = false;
		DeviceList.LiveReloginMac = "";
	}

	@After
	public void stop() throws Exception {
		// The settings screen closes first, then the live view's back, so its logout runs while
		// the recorder still answers.
		if (live != null) { // back to the live view, and back: it logs out and closes
			if (config != null && !live.isFinishing()) {
				// In HD mode the settings show as a window with its own close button instead of a
				// back arrow.
				config.findViewById(DeviceList.HD_MODE ? R.id.ivWinClose : R.id.ivBack).performClick();
				CloudTest.back(live);
				live.findViewById(R.id.ivBack).performClick();
			}
			// No controller is kept for live, so pause, stop and destroy are driven through the
			// instrumentation, in that order.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(live);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(live);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(live);
			// Waiting for the flag lets the view's logout finish before the recorder goes away.
			AppStart.waitFor(() -> !LiveViewMobile.LivingFlag);
		}
		r.stop();
	}

	@Test
	public void valuesAreReadFromTheRecorderAndSavedBack() throws Exception {
		open();
		EditText ssid = AppStart.reach(config.findViewById(R.id.etSSID));
		// Each value here is what the recorder answered: its SSID, event recording on, its time
		// zone's name and its disk size.
		assertEquals("StandIn-NVR", ssid.getText().toString());
		assertTrue(AppStart.reach((ToggleButton) config.findViewById(R.id.tbEventRec)).isChecked());
		AppStart.reach(config.findViewById(R.id.tbRecAudio));
		AppStart.reach(config.findViewById(R.id.btnMotionAreaCh1));
		assertTrue(CloudTest.texts(config).contains("(GMT) Dublin, Edinburgh, Lisbon, London"));
		assertTrue(CloudTest.texts(config.findViewById(R.id.llStorageBox)).contains("512.00GB"));

		ssid.setText("Shop-WiFi");
		AppStart.reach((EditText) config.findViewById(R.id.etSsidPass)).setText("abcdefgh");
		AppStart.tap(config.findViewById(R.id.tbManualRec));
		AppStart.tap(config.findViewById(R.id.btnSave));
		// Save's answer must be in before the recorder's settings are read.
		loaded();
		assertEquals("Shop-WiFi", r.setting("Network.WIFI.AP.SSID"));
		assertEquals("abcdefgh", r.setting("Network.WIFI.AP.Password"));
		// The manual recording switch reaches the recorder as this template entry turned ON.
		assertEquals("ON", r.setting("Template.T6.R1.Enable"));

		// A one-letter name breaks the input rule: the toast names the Wi-Fi name field and
		// nothing is sent, so the recorder keeps the earlier SSID.
		ssid.setText("x");
		AppStart.tap(config.findViewById(R.id.btnSave));
		assertEquals(String.format(config.getString(R.string.ruleInputErr), config.getString(R.string.wifiName)), ShadowToast.getTextOfLatestToast());
		assertEquals("Shop-WiFi", r.setting("Network.WIFI.AP.SSID"));
	}

	@Test
	public void accountsAreAddedChangedAndDeleted() throws Exception {
		open();
		AppStart.tap(config.findViewById(R.id.btnAccount));
		loaded();
		AppStart.tap(config.findViewById(R.id.llAccAdd));
		account("bob", "pw1", "pw2");
		// The two passwords differ, so the dialog refuses them and no account is made.
		assertEquals(config.getString(R.string.devPassBad), ShadowToast.getTextOfLatestToast());
		account("bob", "a&b c#1", "a&b c#1"); // a password with symbols is stored as typed
		loaded();
		// level() answers for the user with that password, so USER here proves the password
		// arrived unchanged.
		assertEquals("USER", r.level("bob", "a&b c#1"));

		AppStart.tap(config.findViewById(R.id.llAccEdit));
		AppStart.tap(row("bob").findViewById(R.id.rlListItem));
		// The user name is left as the row had it; only the password changes.
		account(null, "pw9", "pw9");
		loaded();
		assertEquals("USER", r.level("bob", "pw9"));

		AppStart.tap(config.findViewById(R.id.llAccEdit)); // the change left edit mode, where rows show their delete
		AppStart.tap(row("bob").findViewById(R.id.tbDelete));
		AppStart.tap(showing().getButton(DialogInterface.BUTTON_POSITIVE));
		loaded();
		// No level means the recorder no longer has that user with that password.
		assertNull(r.level("bob", "pw9"));
	}

	/** A recorder (not a box) has its own settings page; an address changed there is saved with the device. */
	@Test
	public void anAddressChangedOnARecordersPageIsSaved() throws Exception {
		Recorder dvr = Recorder.start("admin", "123456");
		try {
			openLive(dvr);
			live.findViewById(R.id.rlSettings).performClick();
			Activity advance = PlaybackStart.next(live);
			// The page's script talks to the app through the interface registered as "demo"; the
			// test calls it the way the page would.
			Object bridge = shadowOf((WebView) advance.findViewById(R.id.webview)).getJavascriptInterface("demo");
			java.lang.reflect.Method m = bridge.getClass().getMethod("clickOnAndroid", String.class);
			// The bridge's type is known only at run time, and setAccessible lets the call through
			// even if that class is not public.
			m.setAccessible(true);
			m.invoke(bridge, "2@" + dvr.host() + "@192.168.1.20");
			// Split on the separator, the record reads "###KELVIN###Box", admin, 123456, host,
			// port, so index 3 is the address and 4 the port.
			String[] saved = RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0)
					.getString("PELMETRA_DEVICE_BY_KELVIN", "").split("@@@KELVIN@@@");
			assertEquals("192.168.1.20", saved[3]);
			assertEquals("" + dvr.port(), saved[4]);
		} finally {
			// A static of the settings page, reset so later tests do not start with it set; the
			// finally block also stops the second recorder when an assertion fails.
			MobileAdvance.isKeepAlive = false;
			dvr.stop();
		}
	}

	@Test
	public void diskTimeDaylightSavingAndFindMe() throws Exception {
		open();
		View disk = config.findViewById(R.id.llStorageBox);
		AppStart.tap(disk.findViewById(R.id.btnUnmount));
		AppStart.tap(showing().getButton(DialogInterface.BUTTON_POSITIVE));
		loaded(); // it polls the disk until it reports the change, then shows it anew
		assertTrue(CloudTest.texts(disk).contains("Inactive"));
		assertTrue(AppStart.reach(disk.findViewById(R.id.btnMount)).isShown() && !disk.findViewById(R.id.btnUnmount).isShown());
		assertEquals("Inactive", r.setting("Hdd.HDD1.Status"));

		// The time zone list opens as a dialog; its first item must reach the recorder as the
		// first entry of GMTArr, trimmed.
		AppStart.tap(config.findViewById(R.id.tvTimeZone));
		shadowOf(showing()).clickOnItem(0);
		loaded();
		assertEquals(TypeDefine.GMTArr[0][0].trim(), r.setting("Network.SNTP.GMT"));

		AppStart.tap(config.findViewById(R.id.ivDaylightSavingMore));
		// Only the switch is turned on; the start time asserted is what the dialog sends when it
		// is left as it was.
		AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tbDaylightSavingEn));
		AppStart.tap(showing().getButton(DialogInterface.BUTTON_POSITIVE));
		loaded();
		assertEquals("ON", r.setting("DVR.Misc.DaylightSaving.Enable"));
		assertEquals("02-00-01 02:00", r.setting("DVR.Misc.DaylightSaving.DaylightStart"));

		AppStart.tap(config.findViewById(R.id.btnFindMe));
		loaded();
		// Find me is a one-shot request the recorder records as "1".
		assertEquals("1", r.setting("Network.WIFI.FindMe"));
	}

	/** A tablet opens a box's live view from an alarm in its event log; its settings show as a window over it. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void onATabletTheSettingsAreSavedThroughSave() throws Exception {
		PlaybackStart.freshPlayback();
		PushServer.start();
		DeviceList list = PlaybackStart.deviceList(r);
		PlaybackHdTest.toggle(list.getWindow().getDecorView()).performClick(); // the device's alarm switch
		// The alarm is raised only after the recorder has the app's registration id, or no push
		// would reach the event log.
		AppStart.waitFor(() -> r.pushOn(EagleEyes.DevRegisterID, false));
		r.alarm(1, "Live");
		list.findViewById(R.id.llDevPushLog).performClick();
		PlaybackHd log = (PlaybackHd) PlaybackStart.next(list);
		PlaybackStart.waitFor(() -> PlaybackStart.shown(log.getWindow().getDecorView(), "Push Video Alarm!") != null);
		// The text's grandparent is the log row that reacts to a tap.
		PlaybackStart.tap((View) PlaybackStart.shown(log.getWindow().getDecorView(), "Push Video Alarm!").getParent().getParent());
		live = (LiveViewMobile) PlaybackStart.next(log);
		// A bitmap in the single view means the alarm opened the live view on one channel.
		AppStart.waitFor(() -> ((ImageView) live.findViewById(R.id.ivMyLiveView)).getDrawable() instanceof BitmapDrawable);
		live.findViewById(R.id.rlSettings).performClick();
		// Settings are started for a result, so they are taken from the for-result queue and
		// opened over live.
		config = AppStart.open(shadowOf(live).getNextStartedActivityForResult(), live);
		loaded();
		AppStart.reach((EditText) config.findViewById(R.id.etSSID)).setText("Tablet-WiFi");
		AppStart.tap(config.findViewById(R.id.btnSave));
		loaded();
		assertEquals("Tablet-WiFi", r.setting("Network.WIFI.AP.SSID"));
	}

	/** Fills the account dialog (user null: kept) and presses its OK. */
	void account(String user, String password, String confirm) throws Exception {
		android.app.Dialog d = null;
		// The last shown dialog that holds a confirm field wins; if none is showing, d stays null
		// and the next line fails.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing() && shown.findViewById(R.id.etPassConfirm) != null) d = shown;
		if (user != null) ((EditText) d.findViewById(R.id.etUsername)).setText(user);
		((EditText) d.findViewById(R.id.etPassword)).setText(password);
		((EditText) d.findViewById(R.id.etPassConfirm)).setText(confirm);
		// OK goes through a tap, so it fails when the user could not reach it.
		AppStart.tap(((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
	}

	/** The dialog on top, other than a loading one. */
	static android.app.AlertDialog showing() {
		android.app.AlertDialog top = null;
		// The last showing alert wins, so a dialog opened over another is returned; null when none
		// shows.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog))
				top = (android.app.AlertDialog) d;
		return top;
	}

	View row(String user) {
		android.view.ViewGroup rows = config.findViewById(R.id.llAccountContentList);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.tvUserName)).getText().toString().equals(user))
				return rows.getChildAt(i);
		// Null when no row has that user name.
		return null;
	}

	/** The device saved in the list, its row tapped, its live view's settings button: the screen that opens. */
	Activity open() throws Exception {
		openLive(r);
		live.findViewById(R.id.rlSettings).performClick();
		config = AppStart.open(shadowOf(live).getNextStartedActivityForResult(), live);
		loaded();
		return config;
	}

	/** The recorder saved in the list as "Box", its row tapped: its live view, once it shows channel 4. */
	void openLive(Recorder rec) throws Exception {
		// The record has the device list's field order, with user admin and password 123456
		// matching the recorder.
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", "###KELVIN###Box@@@KELVIN@@@admin@@@KELVIN@@@123456"
						+ "@@@KELVIN@@@" + rec.host() + "@@@KELVIN@@@" + rec.port() + "@@@KELVIN@@@" + rec.mac()
						+ "@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false"
						+ "@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@dev-1").commit();
		DeviceList list = AppStart.toDeviceList();
		// The device list's first row carries id 0.
		View row = list.findViewById(0);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Down then up 50 ms later, at the same point, makes a short tap and not a long press.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppStart.settle();
		live = (LiveViewMobile) AppStart.open(shadowOf(list).getNextStartedActivityForResult(), list);
		// The fourth tile's picture shows that the login and every channel's stream are in.
		AppStart.waitFor(() -> ((ImageView) live.findViewById(R.id.ivNvr4CutCh4)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Waits until the screen's loading dialog has gone (it disables Save while it shows), after what a
	 * dialog's button handed to the main thread has run.
	 */
	void loaded() throws InterruptedException {
		// Idling the main looper first runs work a dialog button posted, so the check below sees
		// the loading dialog that work shows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppStart.waitFor(() -> config.findViewById(R.id.btnSave).isEnabled());
	}
}
