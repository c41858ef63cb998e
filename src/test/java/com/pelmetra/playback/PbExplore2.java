package com.pelmetra.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.PlaybackList;
import push.lite.pelmetra.com.R;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PbExplore2 {
	public static void dump(View v, String ind) {
		String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { id = "#" + v.getId(); }
		if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) id += " drawable=" + ((android.widget.ImageView) v).getDrawable().getClass().getSimpleName();
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.getVisibility() != 0 ? " hidden" : "") + (v.hasOnClickListeners() ? " [click]" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		java.lang.reflect.Field lc = PelmetraLib.class.getDeclaredField("LogCnt"); lc.setAccessible(true); lc.set(null, 5);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Recorder r = Recorder.start("admin", "123456");
		LiveOO o = PbExplore.device(r);
		PlaybackList.o = o; PlaybackList.strResult = null; PlaybackList.RefreshFlag = true;
		Activity a = Robolectric.buildActivity(PlaybackList.class).setup().get();
		for (int k = 0; k < 10; k++) { Thread.sleep(300); AppStart.settle(); }
		dump(a.getWindow().getDecorView(), "");
	}
}
