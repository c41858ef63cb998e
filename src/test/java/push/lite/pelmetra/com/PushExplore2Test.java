package push.lite.pelmetra.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.PushServer;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PushExplore2Test {
	@Test @Config(qualifiers = "zh-rCN")
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; java.lang.reflect.Field dbg = PelmetraLib.class.getDeclaredField("DEBUG"); dbg.setAccessible(true); dbg.set(null, true);
		PushServer server = PushServer.start();
		Recorder r = Recorder.start("admin", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", "###KELVIN###Shop@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
						+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@"
						+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@dev-1").commit();
		System.out.println("LOCALE " + java.util.Locale.getDefault() + " iso " + PelmetraLib.GetLocaleIso(RuntimeEnvironment.getApplication(), 1));
		DeviceList list = AppStart.toDeviceList();
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("SERVICE " + svc + " http " + DeviceList.HttpPushFlag);
		Robolectric.buildService(Push_HttpService.class, svc).create().startCommand(0, 1);
		android.content.SharedPreferences p = list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		waitFor(() -> "true".equals(p.getString("HTTP_CONN_ALIVE", null)), 200);
		System.out.println("TOKEN " + p.getString("HTTP_TOKEN_ID", null) + " alive " + p.getString("HTTP_CONN_ALIVE", null));
		List<ToggleButton> toggles = new ArrayList<>();
		PushExploreTest.find(list.getWindow().getDecorView(), toggles);
		ToggleButton tb = null;
		for (ToggleButton t : toggles) if (t.isShown()) tb = t;
		tb.performClick();
		String token = p.getString("HTTP_TOKEN_ID", null);
		waitFor(() -> r.pushOn(token, false), 60);
		System.out.println("PUSH ON " + r.pushOn(token, false) + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("SENT " + r.alarm(3, "Live"));
		android.app.NotificationManager nm = (android.app.NotificationManager) list.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0, 60);
		System.out.println("NOTIFS " + shadowOf(nm).getAllNotifications().size() + " toast " + ShadowToast.getTextOfLatestToast());
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println(" N " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			Intent ci = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println(" -> " + ci);
			android.app.Activity a = Robolectric.buildActivity(Push_StartList.class, ci).setup().get();
			waitFor(() -> false, 10);
			System.out.println(" started " + shadowOf(a).getNextStartedActivity() + " live " + PelmetraLib.getLiveOO().URI + " ch " + PelmetraLib.getLiveOO().TriggerChannel);
		}
		r.stop();
	}

	static void waitFor(BooleanSupplier done, int n) throws InterruptedException {
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
