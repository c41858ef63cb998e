/*
 * Each test starts a Cloud server with the account ann and a Recorder filed under her as Shop. It
 * then walks the app to the device list and signs in through the quick setup screen's web wizard,
 * calling the wizard's bridge directly. Going back between screens is done by hand with pause and
 * resume calls. Results are read from the texts the list shows, the dialogs shown, the cloud's
 * device map and a static login status.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Cloud;
import standin.Recorder;

/** The cloud account: signing in from the quick setup screen, and the device list kept in step with it. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	Cloud cloud;
	Recorder recorder;
	String shop;

	@Before
	public void start() {
		cloud = Cloud.start();
		recorder = Recorder.start("admin", "123456");
		cloud.account("ann", "secret1");
		// This is the key the device is filed under in ann's account. For example,
		// 00:11:22:33:44:55 gives MAC001122334455, and the last test looks this key up.
		shop = "MAC" + recorder.mac().replace(":", "");
		// Filed as Shop, with the same user and password the recorder was started with.
		cloud.device("ann", shop, "Shop", "admin", "123456", recorder.mac());
		track();
	}

	@After
	public void stop() throws Exception {
		// Background tasks must be done before the servers they talk to stop.
		settled();
		recorder.stop();
		cloud.stop();
	}

	@Test
	public void signingInShowsTheAccountAndBringsItsDevicesIntoTheList() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		Activity ez = signIn(list, "secret1");
		// The Nickname the wizard sent shows as the login status.
		assertEquals("Ann", ((TextView) ez.findViewById(R.id.tvLoginStatus)).getText().toString());
		assertEquals(ez.getString(R.string.cloud_signOutBtn), ((TextView) ez.findViewById(R.id.btnEzLogin)).getText().toString());
		backToList(list, ez);
		// The account's devices reach the list through a background sync after the user goes back
		// to it, hence the wait.
		AppStart.waitFor(() -> texts(list).contains("Shop"));
		assertTrue(texts(list).contains("Shop"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndSignsOut() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		// The wizard still reports Status=yes, so the refusal shows up later, and the test waits
		// on the static login status.
		backToList(list, signIn(list, "wrong"));
		AppStart.waitFor(() -> "logout".equals(PelmetraLib.pref_cloud_login_status));
		assertEquals("logout", PelmetraLib.pref_cloud_login_status);
		assertEquals(list.getString(R.string.eazy_auth_fail_and_logout), shadowOf(latestAlert()).getMessage().toString());
		assertFalse(texts(list).contains("Shop"));
	}

	@Test
	public void theListFollowsTheAccountAndTheAccountFollowsTheList() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		backToList(list, signIn(list, "secret1"));
		AppStart.waitFor(() -> texts(list).contains("Shop")); // the sign-in's sync has answered
		// A second recorder, filed on the cloud only, so the list can learn of it only from the
		// account.
		Recorder office = Recorder.start("admin", "123456");
		cloud.device("ann", "MAC" + office.mac().replace(":", ""), "Office", "admin", "123456", office.mac());
		// Set so that the list reloads, and back() then pauses and resumes the list as a returning
		// user would.
		DeviceList.ListReloadFlag = true;
		back(list);
		AppStart.waitFor(() -> texts(list).contains("Office"));
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("Office", "Shop")));

		list.clickEditBtn();
		AppStart.settle();
		ListView rows = list.findViewById(R.id.drag_list);
		int row = 1;
		while (!texts(rows.getChildAt(row)).contains("Office")) row++;
		((DeviceListEdit.DragListAdapter) rows.getAdapter()).deleteDeviceListItem(row);
		AppStart.settle();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the row on the phone removes the device from ann's account and leaves only
		// Shop.
		AppStart.waitFor(() -> cloud.devices("ann").size() == 1);
		assertTrue(cloud.devices("ann").containsKey(shop));
		office.stop();
	}

	/** From the device list's menu to the quick setup screen, and its sign-in page, which signs the user in. */
	static Activity signIn(DeviceList list, String password) throws Exception {
		Activity ez = quickSetup(list);
		ez.findViewById(R.id.btnEzLogin).performClick();
		// open() marks ez as the caller when the wizard was started for a result.
		Activity wizard = AppStart.open(shadowOf(ez).getNextStartedActivityForResult(), ez);
		assertEquals("file:///android_asset/cloud/EaZy.htm", shadowOf((WebView) wizard.findViewById(R.id.webview)).getLastLoadedUrl());
		page(wizard, "SetLoginStatus", "Status=yes&Account=ann&Password=" + password + "&Nickname=Ann");
		assertTrue(wizard.isFinishing());
		// ez pauses and resumes as the user lands back on it; no result is passed to it.
		back(ez);
		return ez;
	}

	/** The device list's menu: EaZy. */
	static Activity quickSetup(DeviceList list) throws Exception {
		shadowOf(list).clickMenuItem(3);
		return AppStart.open(shadowOf(list).getNextStartedActivityForResult(), list);
	}

	static void backToList(DeviceList list, Activity ez) throws Exception {
		// ivBack finishes ez, and the wait lets its closing work run. ez is then paused by hand,
		// and the list pauses and resumes as on a real return.
		ez.findViewById(R.id.ivBack).performClick();
		AppStart.waitFor(ez::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(ez);
		back(list);
	}

	/** Whether an alert with this message has shown. */
	static boolean shown(String message) {
		// Looks at every dialog shown during the test. String.valueOf turns a missing message into
		// text instead of throwing.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The user comes back to a screen that another one covered: it pauses and resumes. */
	static void back(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/** Calls the page's bridge ("android") as the page's script would. */
	static void page(Activity a, String method, String arg) throws Exception {
		Object bridge = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod(method, String.class);
		// setAccessible lets the method be called even when the bridge's class is not public.
		m.setAccessible(true);
		m.invoke(bridge, arg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's background tasks still running, counted from track() on. */
	static AtomicInteger tasks = new AtomicInteger();

	/** Counts the app's background tasks from now on. */
	static void track() {
		// Each call installs a new counter and executor, and tasks started before the call are no
		// longer counted.
		tasks = AppStart.countTasks();
	}

	/** Waits until the app's background tasks have answered and the main thread has taken their answers. */
	static void settled() throws InterruptedException {
		// Both conditions must hold, because a task already counted as done may still have its
		// answer queued on the main thread.
		AppStart.waitFor(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	static List<String> texts(Activity a) {
		// Reads from the decor view, so dialogs, which sit in other windows, are not included.
		return texts(a.getWindow().getDecorView());
	}

	static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		collect(v, texts);
		return texts;
	}

	static void collect(View v, List<String> texts) {
		// Null is passed over, and a view that is not visible hides its whole subtree, even its
		// visible children.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
