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
	static LiveOO device(Recorder r) throws Exception {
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
		Recorder r = Recorder.start("admin", "123456");
		LiveOO o = device(r);
		System.out.println("super=" + o.SuperFlag + " ch=" + o.VideoChNum + " ipcam=" + o.IsIPCam + " rtsp=" + o.IsSupportRtspPlayback);
		PlaybackCalendar.o = o; PlaybackCalendar.VideoChannel = 1; PlaybackCalendar.IsCGIPB = false;
		Activity a = Robolectric.buildActivity(PlaybackCalendar.class).setup().get();
		for (int k = 0; k < 10; k++) { Thread.sleep(300); AppStart.settle(); }
		System.out.println("play enabled " + a.findViewById(R.id.btnPlay).isClickable());
		a.findViewById(R.id.btnPlay).performClick();
		AppStart.settle();
		Intent i = shadowOf(a).getNextStartedActivity();
		System.out.println("started " + i);
	}
}
