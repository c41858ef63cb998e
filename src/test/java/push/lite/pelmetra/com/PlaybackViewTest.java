/*
 * Drives one alarm from the Recorder through the push server to the app's C2DM receiver, then
 * opens the resulting notification and checks the playback it leads to. The test turns on the
 * device's alarm switch in the device list and waits until the recorder holds this phone's token.
 * It then raises an alarm on channel 3 and hands every server message for the token to
 * C2DMReceiver. The notification's saved intent builds the activity that starts PlaybackView,
 * which must play near the event's start and then hold still once paused.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCalendarTest;
import com.pelmetra.main.EagleEyes;
import java.time.ZoneId;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.PushServer;
import standin.Recorder;

/** The playback of an alarm's event that the alarm's notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackViewTest {
	Recorder recorder;

	@Before
	public void start() {
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void theAlarmsNotificationPlaysTheEvent() throws Exception {
		PushServer server = PushServer.start();
		DeviceList list = PlaybackStart.deviceList(recorder);
		PlaybackHdTest.toggle(list.getWindow().getDecorView()).performClick(); // the device's alarm switch
		String token = EagleEyes.DevRegisterID;
		// The false flag selects alarm pushes rather than status alerts, and the switch's request
		// is answered off the main thread, hence the wait.
		PlaybackStart.waitFor(() -> recorder.pushOn(token, false));
		// One alarm is expected to reach one registration; PushAlarmTest sees the same call return
		// 0 once pushes are off.
		assertEquals(1, recorder.alarm(3, "DownloadPlayBack"));
		// the C2DM service hands the push server's message to the app's receiver, with the token it went to
		for (Map<String, String> message : server.firebase(token)) {
			Intent received = new Intent(c2dm.C2DMBaseReceiver.ACTION_RECEIVE).putExtra("registerid", token);
			for (Map.Entry<String, String> e : message.entrySet()) received.putExtra(e.getKey(), e.getValue());
			Robolectric.buildService(C2DMReceiver.class, received).create().startCommand(0, 1);
		}
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		PlaybackStart.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification alarm = shadowOf(nm).getAllNotifications().get(0);
		// setup() runs the full create, start and resume, which is where the opened activity
		// starts the next screen that next() then builds.
		Activity opened = Robolectric.buildActivity(Push_StartTemp1.class, shadowOf(alarm.contentIntent).getSavedIntent()).setup().get();
		Activity view = PlaybackStart.next(opened);
		assertTrue(view instanceof PlaybackView);

		// the event's channel plays from the alarm's time
		TextView time = view.findViewById(R.id.tvPlaybackTime);
		ImageView picture = view.findViewById(R.id.ivPlaybackView);
		// Both the time and the picture come from the player's threads, so the wait covers both.
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) > 0 && PlaybackCalendarTest.pixel(picture) != 0);
		// The recording's local start is turned into epoch milliseconds in the system zone, so the
		// shown time can be compared with it; an event at 20:05:00 shown as 20:05:40 passes the
		// 60-second tolerance.
		long event = recorder.recordings().get(0).start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(Math.abs(PlaybackListTest.shown(time) - event) < 60_000);
		int px = PlaybackCalendarTest.pixel(picture);
		assertTrue(Color.blue(px) > Color.red(px) + 0x30); // channel 3's picture is blue
		view.findViewById(R.id.ivPbViewPause).performClick();
		// holds() returns true only if the time stays unchanged for two seconds, which a running
		// player would not allow.
		assertTrue(PlaybackStart.holds(time));
	}
}
