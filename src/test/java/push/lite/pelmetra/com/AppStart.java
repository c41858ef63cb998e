package push.lite.pelmetra.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.pelmetra.main.EagleEyes;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: starts the app at its launcher and follows each screen it opens, doing what a user
 * would (granting the permissions asked, ticking and agreeing), until a screen of the given class
 * shows.
 */
public final class AppStart {
	/** Told of each screen as it shows. */
	public interface Screens { void shown(int n, Activity screen) throws Exception; }

	/** A first or later start, followed to the device list. */
	public static DeviceList toDeviceList() throws Exception {
		return (DeviceList) walk(DeviceList.class, null);
	}

	/** Starts EagleEyes and follows the screens until one of class {@code until} shows. */
	public static Activity walk(Class<? extends Activity> until, Screens each) throws Exception {
		List<Activity> stack = new ArrayList<>();
		stack.add(Robolectric.buildActivity(EagleEyes.class).setup().get());
		for (int n = 1; n <= 20 && !stack.isEmpty(); n++) {
			settle();
			Activity top = stack.get(stack.size() - 1);
			if (each != null) each.shown(n, top);
			if (until.isInstance(top)) {
				shadowOf(top).clearNextStartedActivities();
				return top;
			}
			act(top);
			settle();
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			while (next != null && next.intent.getComponent() == null) // the system's permission dialog
				next = shadowOf(top).getNextStartedActivityForResult();
			if (top.isFinishing()) {
				stack.remove(top);
				if (!stack.isEmpty() && top.getCallingActivity() != null)
					shadowOf(stack.get(stack.size() - 1)).receiveResult(top.getIntent(),
							shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			if (next != null) stack.add(open(next, top));
		}
		return null;
	}

	/** Builds the activity that {@code from} started. */
	static Activity open(ShadowActivity.IntentForResult next, Activity from) throws Exception {
		Activity opened = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
				.asSubclass(Activity.class), next.intent).setup().get();
		if (next.requestCode >= 0) shadowOf(opened).setCallingActivity(from.getComponentName());
		return opened;
	}

	/** What a user does on each screen of the start. */
	static void act(Activity a) throws Exception {
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		} else if (a instanceof EagleEyesPrivacyPolicy) {
			// The user ticks the page's checkbox; the page tells the app through its "android" bridge.
			Object bridge = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
			Method check = bridge.getClass().getMethod("SetCheckAgree", boolean.class);
			check.setAccessible(true);
			check.invoke(bridge, true);
			settle();
			a.findViewById(R.id.btnAgree).performClick();
		} else if (a instanceof EagleEyesAgreement) {
			a.findViewById(R.id.btnAgree).performClick();
		}
	}

	/**
	 * Puts the launcher's and the device list's statics back as the app declares them: they outlive a test
	 * method (its network search, its running list, the push token), and a later method starts the app afresh.
	 */
	public static void freshStart() {
		EagleEyes.showInitImage = true;
		EagleEyes.ResetFcmInstanceID = true;
		EagleEyes.DevRegisterID = EagleEyes.PrefTokenID = null;
		DeviceList.mBroadcastDevice = null;
		DeviceList.WiFiEnableToBroadcast = DeviceList.PushToRefresh = DeviceList.RUNING = DeviceList.DontKillProcess = false;
		DeviceList.HD_MODE = DeviceList.HttpPushFlag = DeviceList.isNeedDeviceListSorting = false;
		DeviceList.ListReloadFlag = DeviceList.PushNotifySupportFlag = true;
		DeviceList.LiveUpdateItemStatus = DeviceList.LiveReloginFlag = false; // a live view's MAC for its row
		DeviceList.LiveReloginMac = "";
		DeviceList.listCtx.clear();
		DeviceList.oo = null;
		DeviceList.moo = null;
	}

	/**
	 * Counts the app's background tasks from now on, until the executor is put back. They still run on AsyncTask's
	 * pool, where PelmetraLib.executeAsyncTask puts every task of the app.
	 */
	public static AtomicInteger countTasks() {
		AtomicInteger running = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		return running;
	}

	/** Runs what the main thread has queued, including the launcher's splash delay. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Lets time pass as on a phone, the main thread a little at a time while the app's other threads
	 * and the stand-ins work, until the user would see {@code done}; gives up after a minute of real time.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The control as a user finds it: its scrolling parents scrolled to bring it in, it lies in its window, is 24 dp a
	 * side or more and is the topmost view at its centre. Fails, naming the control, where a user could not touch it.
	 */
	public static <V extends View> V reach(V v) {
		String name = name(v);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(name + " is not shown", v.isShown());
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		float min = 24 * v.getResources().getDisplayMetrics().density;
		assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight() + " px, under 24 dp a side",
				v.getWidth() >= min && v.getHeight() >= min);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		Rect seen = new Rect();
		assertTrue(name + "'s centre " + x + "," + y + " is outside its window or its scrolling parent",
				v.getGlobalVisibleRect(seen) && seen.contains(x, y));
		View top = topmost(v.getRootView(), x, y, null);
		assertTrue(name + " lies under " + name(top), top == null || within(top, v) || within(v, top));
		return v;
	}

	/** A user's tap on a control within reach. */
	public static void tap(View v) {
		reach(v).performClick();
	}

	/** The last shown view drawn at the point that takes a touch or draws over what lies below it. */
	static View topmost(View v, int x, int y, View top) {
		if (!v.isShown()) return top;
		Rect seen = new Rect();
		if (v.getGlobalVisibleRect(seen) && seen.contains(x, y) && (v.isClickable() || v.getBackground() != null
				|| v instanceof android.widget.ImageView || v instanceof android.widget.TextView)) top = v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			top = topmost(((ViewGroup) v).getChildAt(i), x, y, top);
		return top;
	}

	/** Whether {@code inner} is {@code outer} or lies in it. */
	static boolean within(View inner, View outer) {
		for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p == outer) return true;
		return false;
	}

	static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException noName) { // no id, or one the code gave
			return v.getClass().getSimpleName() + " " + v.getId();
		}
	}
}
