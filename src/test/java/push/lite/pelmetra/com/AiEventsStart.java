package push.lite.pelmetra.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.Recorder;

/** Test helper for the AI event screens: the user's saved device opened in live view, and the screens it opens. */
public final class AiEventsStart {
	/**
	 * From the device list, where the user saved the recorder earlier, a tap on its row opens its live view. The app
	 * starts afresh: the statics an earlier test method left (a live view still counted as running, an AI screen's
	 * way back to live view) are put back as the app declares them.
	 */
	public static Activity openLive(Recorder r) throws Exception {
		AppStart.freshStart();
		LiveViewMobile.LivingFlag = false;
		MobileAdvance.isKeepAlive = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", "###KELVIN###Shop@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
						+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@"
						+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@dev-" + r.port()).commit();
		DeviceList list = AppStart.toDeviceList();
		View row = list.findViewById(0);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return next(list);
	}

	/** The screen that {@code from} started last, built as Android would; null when none. */
	public static Activity next(Activity from) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null)
			return null;
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(from);
		Activity opened = AppStart.open(next, from);
		in.callActivityOnStop(from);
		if (from.isFinishing()) { // the system ends a screen that finished on the way
			in.callActivityOnDestroy(from);
			AppStart.waitFor(() -> !LiveViewMobile.LivingFlag); // a live view logs out as it goes
		}
		return opened;
	}

	/** Taps the view, again while the screen ignores it (a live view does until the recorder's stream has answered), and follows the screen it opens. */
	public static Activity tap(Activity on, int id) throws Exception {
		AppStart.waitFor(() -> {
			on.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return shadowOf(on).peekNextStartedActivityForResult() != null;
		});
		return next(on);
	}

	/** The user is back on {@code to} once {@code from} has finished, with its result. */
	public static void back(Activity to, Activity from) {
		if (from.getCallingActivity() != null)
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(from);
		in.callActivityOnRestart(to);
		in.callActivityOnStart(to);
		in.callActivityOnResume(to);
		in.callActivityOnStop(from);
		in.callActivityOnDestroy(from);
		AppStart.settle();
	}

	/** Does what the user does, then waits until the recorder has answered each request the app sent for it. */
	public static void answered(Runnable action) throws InterruptedException {
		AtomicInteger open = AppStart.countTasks();
		try {
			action.run();
			AppStart.waitFor(() -> open.get() == 0);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** The texts the screen shows. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		collect(v, texts);
		return texts;
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
