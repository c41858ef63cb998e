package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LiveViewHdTest {
	final List<Recorder> recorders = new ArrayList<>();

	@After
	public void stop() {
		for (Recorder r : recorders) r.stop();
	}

	@Test
	public void explore() throws Exception {
		StringBuilder devices = new StringBuilder();
		String[] pw = { "123456", "123456", "999999" };
		for (int i = 0; i < pw.length; i++) {
			Recorder r = Recorder.start("admin", pw[i]);
			recorders.add(r);
			String uuid = "00000000-0000-4000-8000-00000000000" + i;
			devices.append("###KELVIN###Shop" + (i + 1) + "@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
					+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@false"
					+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@" + uuid);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", devices.toString()).commit();
		DeviceList list = AppStart.toDeviceList();
		System.out.println("HD_MODE " + DeviceList.HD_MODE + " mHD " + list.mHD);
		List<String> texts = new ArrayList<>();
		collect(list.getWindow().getDecorView(), texts);
		System.out.println("LIST " + texts);
		for (int i = 0; i < 3; i++) {
			list.contentTouchDown(i); list.contentTouchUp();
			AppStart.settle();
		}
		for (int i = 0; i < 15; i++) { Thread.sleep(200); AppStart.settle(); }
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		show(list);
		android.view.View box = list.mHD.HdLiveBox;
		long t = android.os.SystemClock.uptimeMillis();
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 200, 0));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_MOVE, 600, 400, 0));
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, 950, 600, 0));
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, 950, 600, 0));
		for (int i = 0; i < 5; i++) { Thread.sleep(200); AppStart.settle(); }
		System.out.println("AFTER DRAG");
		show(list);
		list.findViewById(R.id.ibDisConnect).performClick();
		AppStart.settle();
		System.out.println("mask vis " + list.mHD.myGridView[1].findViewById(R.id.ivGridSelMask).getVisibility());
		list.mHD.myGridView[1].findViewById(R.id.ivGridSelMask).performClick();
		for (int i = 0; i < 10; i++) { Thread.sleep(200); AppStart.settle(); }
		System.out.println("AFTER CLOSE");
		show(list);
	}

	static void show(DeviceList list) {
		android.view.ViewGroup box = list.mHD.HdLiveBox;
		for (int g = 0; g < box.getChildCount(); g++) {
			View v = box.getChildAt(g);
			System.out.println("pos " + g + " " + v.getLeft() + "," + v.getTop() + " title=" + ((TextView) v.findViewById(R.id.tvGridTitle)).getText()
				+ " ch1=" + describe(v.findViewById(R.id.ivNvr4CutCh1)) + " 4cut=" + v.findViewById(R.id.llLiveNvr4Cut).getVisibility() + " grid#=" + java.util.Arrays.asList(list.mHD.myGridView).indexOf(v));
		}
	}

	static String describe(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		return (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : String.valueOf(d));
	}

	static void dump(View v, String ind) {
		String id = "";
		try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + (v instanceof ImageView ? " " + describe(v) : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
