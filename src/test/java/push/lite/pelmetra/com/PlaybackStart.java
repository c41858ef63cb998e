package push.lite.pelmetra.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackDownload;
import com.pelmetra.videothumb.VideoThumbData;
import com.roomorama.caldroid.CaldroidFragment;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import standin.Recorder;

/**
 * Test helper for the playback screens: the device list with the recorder added through the
 * device form, its playback opened as a user opens it, and the screens each one starts.
 */
public final class PlaybackStart {
	/**
	 * Puts the static fields of the launcher, the device list and the playback screens back as the app declares
	 * them: they outlive a test method, and a later method starts the app afresh.
	 */
	public static void freshPlayback() {
		AppStart.freshStart();
		PlaybackCalendar.showAnimation = true;
		PlaybackCalendar.VideoChannel = 0;
		PlaybackCalendar.o = null;
		PlaybackCalendar.IsCGIPB = true;
		PlaybackCalendar.rtspPbCutBase = 6;
		PlaybackCgiRecordData.VIDEO_CHANNEL_NUM = 36;
		PlaybackCgiRecordData.VideoMultiChannels = new int[16];
		PlaybackCgiRecordData.recordDateDataAllChannel = null;
		PlaybackCgiRecordData.recordMonthDataAllChannel = null;
		PlaybackCgiRecordData.GetRecordDayResponseCode = 0;
		PlaybackCgiRecordData.GetRecordDayResponse = "";
		PlaybackDownload.o = null;
		PlaybackDownload.VideoChannel = 0;
		PlaybackDownload.isLiveOONATTConnected = false;
		PlaybackDownload.RUNING = false;
		PlaybackDownload.setDoFinish(true);
		PlaybackDownload.PbLibReleased = true;
		PlaybackDownload.PbLibReleasing = false;
		PlaybackDownload.StartTime = PlaybackDownload.EndTime = null;
		VideoThumbData.clearVideoThumbData();
		PlaybackList.o = null;
		PlaybackList.strResult = null;
		PlaybackList.RefreshFlag = true;
		PlaybackList.activity = null;
		PlaybackList.isDoFinishFlag = true;
		PlaybackHd.IsCGIPB = true;
		PlaybackHd.SelectedIndex = 0;
		PlaybackHd.StartTime = PlaybackHd.EndTime = null;
		PlaybackHd.VideoChannel = 1;
		PlaybackHd.fromLive = PlaybackHd.fromPushLog = false;
		PlaybackHd_Download.o = null;
		PlaybackHd_Download.PbLibReleased = true;
		PlaybackHd_Download.PbLibReleasing = false;
	}

	/** From the launcher: the device list, the recorder added as "Rec", then the row tapped in playback mode. */
	public static Activity playback(Recorder r) throws Exception {
		DeviceList list = deviceList(r);
		list.findViewById(R.id.llDevPlayback).performClick();
		View name = shown(list.getWindow().getDecorView(), "Rec");
		tap((View) name.getParent().getParent());
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return next(list);
	}

	/** From the launcher: the device list with the recorder added through the device form as "Rec". */
	public static DeviceList deviceList(Recorder r) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		DeviceList list = AppStart.toDeviceList();
		DeviceListTest.addDevice(list, "Rec", r, "123456");
		shadowOf(list).clearNextStartedActivities();
		return list;
	}

	/** Save; the first press reads the recorder's type through the form's page, which answers through its bridge. */
	static void save(Activity detail) throws Exception {
		View save = detail.findViewById(R.id.btnSave);
		AppStart.tap(save);
		AppStart.settle();
		WebView web = detail.findViewById(R.id.webview);
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		if (!save.isEnabled() && bridge != null) {
			Method answer = bridge.getClass().getMethod("getEagleEyesLiteIPCAMDES", String.class);
			answer.setAccessible(true);
			answer.invoke(bridge, Uri.parse(shadowOf(web).getLastLoadedUrl()).getEncodedQuery());
			waitFor(() -> save.isEnabled() || detail.isFinishing());
		}
	}

	/** The activity that {@code from} started last, built as Android would, {@code from} going to the back. */
	public static Activity next(Activity from) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null) return null;
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(from);
		in.callActivityOnStop(from);
		return AppStart.open(next, from);
	}

	/** The user is back on {@code to} once {@code from} has finished. */
	public static void back(Activity to, Activity from) {
		if (from.getCallingActivity() != null)
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnRestart(to);
		in.callActivityOnStart(to);
		in.callActivityOnResume(to);
		AppStart.settle();
	}

	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the view sideways by dx pixels, slowly enough not to fling. */
	public static void drag(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
		AppStart.settle();
	}

	/**
	 * Lets the main thread run, its clock keeping pace with real time, until the condition holds or a minute has
	 * passed, while the app's tasks talk to the stand-ins.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		AppStart.waitFor(done);
		AppStart.settle();
	}

	/** Lets ms of real time pass for the players' threads, running the main thread meanwhile. */
	public static void settleFor(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the text has stayed the same for two seconds, as a paused player's time does; false if it has
	 * not within a minute.
	 */
	public static boolean holds(TextView text) throws InterruptedException {
		String held = null;
		for (long end = System.currentTimeMillis() + 60_000, since = 0; System.currentTimeMillis() < end; settleFor(100))
			if (!text.getText().toString().equals(held)) {
				held = text.getText().toString();
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since >= 2000)
				return true;
		return false;
	}

	/** The day's cell on the calendar's six-week grid, the calendar first turned to the day's month. */
	public static View cell(CaldroidFragment days, Calendar day) {
		days.moveToDate(day.getTime());
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(days.getYear(), days.getMonth() - 1, 1);
		first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
		Calendar d = (Calendar) day.clone();
		d.set(Calendar.HOUR_OF_DAY, 12);
		int index = (int) Math.round((d.getTimeInMillis() - first.getTimeInMillis()) / 86_400_000.0 - 0.5);
		ViewGroup weeks = (ViewGroup) ((ViewGroup) days.getView()).getChildAt(2);
		return ((ViewGroup) weeks.getChildAt(index / 7)).getChildAt(index % 7);
	}

	/** The shown view with exactly this text. */
	public static TextView shown(View in, String text) {
		ArrayList<View> out = new ArrayList<>();
		in.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		return null;
	}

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
