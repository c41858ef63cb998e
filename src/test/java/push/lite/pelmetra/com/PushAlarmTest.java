/*
 * Covers push alarms from the device list's toggle to what the phone does with each message:
 * notifications, the screens they open, the alarm log, unread counts, device removal, forced-off
 * messages, foreign tokens, the HTTP push route and the boot and Wi-Fi broadcasts. Before each
 * test the app's statics are reset and a PushServer and a Recorder are started. flip taps the one
 * shown toggle and waits on the recorder. deliver hands this phone's pending Firebase messages to
 * MyFirebaseMessagingService, and notification insists that exactly one notification is up. The
 * zh-rCN tests take the HTTP push service path instead of delivering Firebase messages.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.DeviceListTest.touch;
import static push.lite.pelmetra.com.PlaybackStart.next;
import static push.lite.pelmetra.com.PlaybackStart.shown;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.PlaybackDownload;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.PushServer;
import standin.Recorder;

/** Push alarms: turned on and off in the device list, received, opened, logged, cleared and removed. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
	Recorder recorder;
	PushServer server;

	@Before
	public void start() {
		AppStart.freshStart();
		// Also resets the playback screens' statics, which these tests read
		// (PlaybackDownload.VideoChannel, o, StartTime) to learn which event a notification
		// opened.
		PlaybackStart.freshPlayback();
		server = PushServer.start();
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void alarmsTurnOnAndOffForADeviceAndItsStatusAlerts() throws Exception {
		DeviceList list = PlaybackStart.deviceList(recorder);
		String token = EagleEyes.DevRegisterID;
		ToggleButton alarms = toggle(list);
		// The false flag means alarm pushes; the recorder must report them on for this token
		// before the test goes on.
		flip(list, token, false, true);
		assertTrue(alarms.isChecked());
		// While pushes are on, the alarm reaches the one registration; after they are turned off,
		// the same call returns 0.
		assertEquals(1, recorder.alarm(1, "DownloadPlayBack"));
		flip(list, token, false, false);
		assertFalse(alarms.isChecked());
		assertEquals(0, recorder.alarm(1, "DownloadPlayBack"));
		// Switching to the push-status view shows a different toggle, which the assertion checks
		// by identity; flipping that one with true turns on status alerts instead of alarms.
		list.findViewById(R.id.llDevPushStatus).performClick();
		ToggleButton status = toggle(list);
		assertNotSame(alarms, status);
		flip(list, token, true, true);
		assertTrue(status.isChecked());
	}

	@Test
	public void aFirebaseAlarmShowsItsNotificationThatOpensThePlaybackOfTheEvent() throws Exception {
		DeviceList list = withAlarmsOn();
		recorder.alarm(2, "DownloadPlayBack");
		deliver();
		Notification shown = notification();
		// The title joins the app's name and "Rec", the name deviceList gives the recorder.
		assertEquals(list.getString(R.string.app_name) + " Rec", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(list.getString(R.string.push_alarm), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With a single pending alarm, Push_StartList goes straight to PlaybackDownload; the next
		// test shows that with two it starts nothing and lists them.
		Activity alarms = Robolectric.buildActivity(Push_StartList.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		assertEquals(PlaybackDownload.class.getName(), shadowOf(alarms).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, PlaybackDownload.VideoChannel);
		assertEquals(recorder.host() + ":" + recorder.port(), PlaybackDownload.o.URI);
		List<Map<String, String>> log = server.log(EagleEyes.DevRegisterID);
		// The expected start is the server_time of this token's latest log entry, converted by
		// PelmetraLib.getTimeFrom1970Secs.
		assertEquals(PelmetraLib.getTimeFrom1970Secs(log.get(log.size() - 1).get("server_time")), PlaybackDownload.StartTime);
	}

	@Test
	public void twoAlarmsAreListedNewestFirstAndTheOneOpenedLeavesTheList() throws Exception {
		withAlarmsOn();
		recorder.alarm(1, "DownloadPlayBack");
		recorder.alarm(2, "DownloadPlayBack");
		deliver();
		Activity alarms = Robolectric.buildActivity(Push_StartList.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
		assertNull(shadowOf(alarms).getNextStartedActivity());
		// Rows carry ids 1 and 2; id 1 is the newest, the channel-2 alarm raised second.
		View newest = alarms.findViewById(1);
		assertNotNull(alarms.findViewById(2));
		// A tap sent as raw down and up events at (5, 5) on the row itself.
		touch(newest, MotionEvent.ACTION_DOWN, 5, 5);
		touch(newest, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(PlaybackDownload.class.getName(), shadowOf(alarms).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, PlaybackDownload.VideoChannel);
		// The pending alarms are saved as one preference string; split on "###KELVIN###" it gives
		// 2 pieces. Split on "@@@KELVIN@@@", field 6 reads "1", matching the channel-1 alarm that
		// was not opened.
		String left = alarms.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("PELMETRA_TRIGGER_BY_KELVIN", "");
		assertEquals(2, left.split("###KELVIN###").length);
		assertEquals("1", left.split("@@@KELVIN@@@")[6]);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void anHttpPushAlarmShowsItsNotificationThatOpensLiveAtItsChannelAndClearsTheBadge() throws Exception {
		DeviceList list = PlaybackStart.deviceList(recorder);
		// the launcher started the HTTP push service; the system runs it
		Robolectric.buildService(Push_HttpService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		SharedPreferences prefs = list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		// The token is read only after the service has marked the connection alive in the same
		// preferences, so it is set by then.
		waitFor(() -> "true".equals(prefs.getString("HTTP_CONN_ALIVE", null)));
		String token = prefs.getString("HTTP_TOKEN_ID", null);
		flip(list, token, false, true);
		// A "Live" alarm leads to LiveViewMobile rather than to playback.
		recorder.alarm(3, "Live");
		waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		Notification shown = notification();
		assertEquals(list.getString(R.string.push_alarm), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity alarms = Robolectric.buildActivity(Push_StartList.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		Intent live = shadowOf(alarms).getNextStartedActivity();
		assertEquals(LiveViewMobile.class.getName(), live.getComponent().getClassName());
		assertEquals(3, PelmetraLib.getLiveOO().TriggerChannel);
		assertEquals(recorder.host() + ":" + recorder.port(), PelmetraLib.getLiveOO().URI);
		// live view tells the recorder the alarm was seen, so its next alarm counts from 1 again
		assertEquals(1, recorder.badge(token));
		// Building the live view runs its start, and the badge is then awaited back at 0.
		Robolectric.buildActivity(LiveViewMobile.class, live).setup();
		waitFor(() -> recorder.badge(token) == 0);
		assertEquals(0, recorder.badge(token));
	}

	@Test
	public void theAlarmLogListsThePushesOpensOneAndIsDeleted() throws Exception {
		DeviceList list = withAlarmsOn();
		recorder.alarm(4, "DownloadPlayBack");
		list.findViewById(R.id.llDevPushLog).performClick();
		Activity log = next(list);
		// waitFor gives up after a minute without failing, so each wait is followed by an
		// assertion that fails the test.
		waitFor(() -> shown(log.getWindow().getDecorView(), "Rec") != null);
		assertNotNull(shown(log.getWindow().getDecorView(), "Rec"));
		// The log's first entry has id 0.
		View entry = log.findViewById(0);
		touch(entry, MotionEvent.ACTION_DOWN, 5, 5);
		touch(entry, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(PlaybackDownload.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, PlaybackDownload.VideoChannel);
		log.findViewById(R.id.ivDelete).performClick();
		// Confirms the delete dialog; the log must then show noData, and the server must hold no
		// entries for this token.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(log.getWindow().getDecorView(), list.getString(R.string.noData)) != null);
		assertNotNull(shown(log.getWindow().getDecorView(), list.getString(R.string.noData)));
		assertTrue(server.log(EagleEyes.DevRegisterID).isEmpty());
	}

	@Test
	public void dismissingTheNotificationClearsItsUnreadCount() throws Exception {
		DeviceList list = withAlarmsOn();
		recorder.alarm(1, "DownloadPlayBack");
		recorder.alarm(1, "DownloadPlayBack");
		deliver();
		// Two channel-1 alarms raise the one notification's number to 2. Broadcasting its delete
		// intent, as the system does when it is swiped away, resets the count, so the next alarm
		// shows 1.
		assertEquals(2, notification().number);
		list.sendBroadcast(shadowOf(notification().deleteIntent).getSavedIntent());
		AppStart.settle();
		recorder.alarm(1, "DownloadPlayBack");
		deliver();
		assertEquals(1, notification().number);
	}

	@Test
	public void aDeletedDevicesNextAlarmRemovesItFromThePushServer() throws Exception {
		DeviceList list = withAlarmsOn();
		list.findViewById(R.id.llDevEdit).performClick();
		AppStart.settle();
		ListView rows = list.findViewById(R.id.drag_list);
		View row = shown(rows, "Rec");
		while (row.getParent() != rows) row = (View) row.getParent();
		touch(rows, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		// Removing the device leaves the recorder's registration in place, so the alarm still
		// reaches it. The delivered message shows nothing, and the registration is then expected
		// to drop to 0.
		assertEquals(1, recorder.alarm(1, "DownloadPlayBack"));
		deliver();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		waitFor(() -> recorder.alarm(1, "DownloadPlayBack") == 0);
		assertEquals(0, recorder.alarm(1, "DownloadPlayBack"));
	}

	@Test
	public void aForcedOffMessageTurnsTheDevicesAlarmsOff() throws Exception {
		DeviceList list = withAlarmsOn();
		recorder.forceOff();
		deliver();
		assertEquals(list.getString(R.string.push_off), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		String saved = list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("PELMETRA_DEVICE_BY_KELVIN", "");
		// The saved device string's piece at index 1 (split on "###KELVIN###") must read "false"
		// in field 6 (split on "@@@KELVIN@@@").
		assertEquals("false", saved.split("###KELVIN###")[1].split("@@@KELVIN@@@")[6]);
		waitFor(() -> !toggle(list).isChecked());
		assertFalse(toggle(list).isChecked());
	}

	@Test
	public void anAlarmForAnotherPhoneIsNotShown() throws Exception {
		withAlarmsOn();
		recorder.alarm(1, "DownloadPlayBack");
		for (Map<String, String> m : server.firebase(EagleEyes.DevRegisterID)) {
			// Rewrites each message's registerid before delivery, so it no longer names this
			// phone's token.
			m.put("registerid", "another-phone");
			start(m);
		}
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void withoutTheHttpPushServerAlarmsCannotBeTurnedOn() throws Exception {
		DeviceList list = PlaybackStart.deviceList(recorder);
		ToggleButton alarms = toggle(list);
		alarms.performClick();
		AppStart.settle();
		// No HTTP push service was run here, so the toggle shows push_server_disconn, stays off
		// and starts no screen.
		assertEquals(list.getString(R.string.push_server_disconn), ShadowToast.getTextOfLatestToast());
		assertFalse(alarms.isChecked());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void atBootNoPushServiceStartsAndWifiComingOnAsksTheListToSearchAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The boot broadcast reaches the app's receivers, and settle() runs what they post.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStart.settle();
		// on Android 8 and later the HTTP push receiver leaves its service to the app's start, and the
		// socket push receiver waits for a no-Google choice that this app's start never offers
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppStart.toDeviceList();
		waitFor(() -> DeviceList.mBroadcastDevice != null); // the list's own search, soon after it shows
		// The scanner object marks the current search; a different one later means another search
		// ran.
		Object searched = DeviceList.mBroadcastDevice.ipScanner;
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// the running list searches the network again once its search is over
		waitFor(() -> DeviceList.mBroadcastDevice.ipScanner != searched);
		assertNotSame(searched, DeviceList.mBroadcastDevice.ipScanner);
	}

	/** The device list with the recorder added and its alarm toggle turned on. */
	DeviceList withAlarmsOn() throws Exception {
		DeviceList list = PlaybackStart.deviceList(recorder);
		flip(list, EagleEyes.DevRegisterID, false, true);
		return list;
	}

	/** Taps the list's push toggle; done when the recorder has that push so and the toggle can be used again. */
	void flip(DeviceList list, String token, boolean systemAlert, boolean on) throws InterruptedException {
		toggle(list).performClick();
		// Both the recorder's state and the toggle being enabled again are awaited, so a following
		// flip never taps a disabled toggle.
		waitFor(() -> recorder.pushOn(token, systemAlert) == on && toggle(list).isEnabled());
		// waitFor gives up after a minute without failing, so this assertion catches a push that
		// never changed.
		assertEquals(on, recorder.pushOn(token, systemAlert));
	}

	/** The one shown push toggle of the list's only device. */
	static ToggleButton toggle(View in) {
		// Depth-first, returning the first shown toggle; hidden ones are skipped, so after a view
		// switch the newly shown toggle is found.
		if (in instanceof ToggleButton && in.isShown()) return (ToggleButton) in;
		if (in instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
				ToggleButton t = toggle(((ViewGroup) in).getChildAt(i));
				if (t != null) return t;
			}
		// null when no shown toggle lies under this view.
		return null;
	}

	static ToggleButton toggle(Activity a) {
		return toggle(a.getWindow().getDecorView());
	}

	/** The push server's Firebase messages for this phone, delivered as the system does: each starts the app's messaging service. */
	void deliver() {
		// Only messages addressed to this phone's token are fetched; each starts the service once.
		for (Map<String, String> m : server.firebase(EagleEyes.DevRegisterID)) start(m);
	}

	static void start(Map<String, String> message) {
		Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
		// Every key and value of the message becomes a string extra, as the messaging event
		// carries them.
		message.forEach(event::putExtra);
		// settle() afterwards runs the main looper, so any notification the service posts is up
		// before the caller checks.
		Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
		AppStart.settle();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The one notification shown. */
	static Notification notification() {
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		// Fails unless exactly one is up; repeated alarms in these tests are expected to update
		// that one notification.
		assertEquals(1, all.size());
		return all.get(0);
	}
}
