package com.pelmetra.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.LiveCacheInfoPrepare;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PbExplore {
	public static LiveOO device(Recorder r) throws Exception {
		LiveOO o = new LiveOO();
		o.Title = "Rec"; o.IP = r.host(); o.Port = "" + r.port(); o.URI = r.host() + ":" + r.port();
		o.Username = "admin"; o.Password = "123456"; o.LoginAuth = Base64Coder.encodeString("admin:123456");
		String login = PelmetraLib.GetHttpResponse("http://" + o.URI + "/Login.cgi", o.LoginAuth, o);
		System.out.println("login=" + login);
		o = LiveCacheInfoPrepare.PrepareLoginCgiInfo(o, login);
		return o;
	}
	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		java.lang.reflect.Field lc = PelmetraLib.class.getDeclaredField("LogCnt"); lc.setAccessible(true); lc.set(null, 5);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Recorder r = Recorder.start("admin", "123456");
		LiveOO o = device(r);
		System.out.println("super=" + o.SuperFlag + " ch=" + o.VideoChNum + " ipcam=" + o.IsIPCam + " rtsp=" + o.IsSupportRtspPlayback);
		PlaybackCalendar.o = o; PlaybackCalendar.VideoChannel = 1; PlaybackCalendar.IsCGIPB = false;
		Activity a = Robolectric.buildActivity(PlaybackCalendar.class).setup().get();
		for (int k = 0; k < 10; k++) { Thread.sleep(300); AppStart.settle(); }
		PlaybackScalePanel panel = a.findViewById(R.id.scalePanel);
		java.util.Calendar target = java.util.Calendar.getInstance(); target.add(java.util.Calendar.MINUTE, -75);
		float dx = panel.getPositionByTime(panel.getCalendar()) - panel.getPositionByTime(target);
		System.out.println("dx=" + dx + " enabled=" + panel.isEnabled());
		long t = android.os.SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 10, 0));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, 2, 100 + dx, 10, 0));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, 2, 100 + dx, 10, 0));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, 1, 100 + dx, 10, 0));
		for (int k = 0; k < 10; k++) { Thread.sleep(300); AppStart.settle(); }
		System.out.println("panel at " + panel.getCalendar().getTime());
		System.out.println("play enabled " + a.findViewById(R.id.btnPlay).isClickable());
		a.findViewById(R.id.btnPlay).performClick();
		AppStart.settle();
		Intent i = shadowOf(a).getNextStartedActivity();
		System.out.println("started " + i);
		String fp = PelmetraLib.getFolderPath(a, "action=backup&createFolder=true");
		System.out.println("folder " + fp + " exists " + new java.io.File(fp).isDirectory() + " list " + new java.io.File(fp).list() + " state " + android.os.Environment.getExternalStorageState() + " root " + PelmetraLib.getRootDir(a));
		Activity p = Robolectric.buildActivity(PlaybackCgi.class, i).setup().get();
		for (int k = 0; k < 10; k++) { Thread.sleep(300); AppStart.settle(); }
	}
}
