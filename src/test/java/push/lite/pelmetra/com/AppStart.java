package push.lite.pelmetra.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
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
}
