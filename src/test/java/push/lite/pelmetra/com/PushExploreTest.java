package push.lite.pelmetra.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.PushServer;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PushExploreTest {
	@Test
	public void explore() throws Exception {
		PushServer server = PushServer.start();
		Recorder r = Recorder.start("admin", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", "###KELVIN###Shop@@@KELVIN@@@admin@@@KELVIN@@@123456@@@KELVIN@@@" + r.host()
						+ "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac() + "@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@"
						+ "@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@dev-1").commit();
		DeviceList list = AppStart.toDeviceList();
		List<ToggleButton> toggles = new ArrayList<>();
		find(list.getWindow().getDecorView(), toggles);
		System.out.println("TOGGLES " + toggles.size() + " token " + EagleEyes.DevRegisterID);
		for (ToggleButton t : toggles) System.out.println(" t vis=" + t.getVisibility() + " shown=" + t.isShown() + " checked=" + t.isChecked());
		ToggleButton tb = null;
		for (ToggleButton t : toggles) if (t.isShown()) tb = t;
		tb.performClick();
		waitFor(() -> r.pushOn(EagleEyes.DevRegisterID, false));
		System.out.println("PUSH ON " + r.pushOn(EagleEyes.DevRegisterID, false) + " toast " + ShadowToast.getTextOfLatestToast() + " checked " + tb.isChecked());
		waitFor(() -> false);
		System.out.println("PREF " + list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("PELMETRA_DEVICE_BY_KELVIN", ""));
		System.out.println("SENT " + r.alarm(2, "DownloadPlayBack"));
		System.out.println("PERM " + PelmetraLib.hasNotificationPermissions(list));
		for (java.util.Map<String, String> m : server.firebase(EagleEyes.DevRegisterID)) {
			android.content.Intent in = new android.content.Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
			for (java.util.Map.Entry<String, String> e : m.entrySet()) in.putExtra(e.getKey(), e.getValue());
			org.robolectric.Robolectric.buildService(MyFirebaseMessagingService.class, in).create().startCommand(0, 1);
		}
		waitFor(() -> false);
		android.app.NotificationManager nm = (android.app.NotificationManager) list.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		System.out.println("NOTIFS " + shadowOf(nm).getAllNotifications().size() + " toast " + ShadowToast.getTextOfLatestToast());
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println(" N " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			android.content.Intent ci = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println(" -> " + ci);
			android.app.Activity a = org.robolectric.Robolectric.buildActivity(Push_StartList.class, ci).setup().get();
			waitFor(() -> false);
			System.out.println(" started " + shadowOf(a).getNextStartedActivity() + " pb " + com.pelmetra.playback.PlaybackDownload.StartTime + " ch " + com.pelmetra.playback.PlaybackDownload.VideoChannel + " o " + com.pelmetra.playback.PlaybackDownload.o.URI);
		}
		r.stop();
	}

	static void find(View v, List<ToggleButton> out) {
		if (v instanceof ToggleButton) out.add((ToggleButton) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
