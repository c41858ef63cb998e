package push.lite.pelmetra.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.AudioRecordPermission;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The phone live view, opened from the device list as a user would, on the stand-in recorder. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewMobileTest {
	final Recorder r = Recorder.start("admin", "123456");
	ActivityController<LiveViewMobile> screen;
	LiveViewMobile live;

	/** The app's and the live view's statics as a fresh start has them (an earlier test's view set them). */
	@Before
	public void freshStart() {
		AppStart.freshStart();
		LiveViewMobile.LivingFlag = false;
		LiveViewMobileUI.MAX_CH = 64;
	}

	@After
	public void stop() throws Exception {
		if (live != null && !live.isFinishing())
			live.findViewById(R.id.ivBack).performClick(); // back: the view logs out and closes
		if (live != null)
			screen.pause().stop().destroy();
		waitFor(() -> !LiveViewMobile.LivingFlag);
		r.stop();
	}

	/** The recorder saved in the device list (as the device form stores it), then a tap on its row. */
	void open(String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit()
				.putString("PELMETRA_DEVICE_BY_KELVIN", "###KELVIN###Shop@@@KELVIN@@@admin@@@KELVIN@@@" + password
						+ "@@@KELVIN@@@" + r.host() + "@@@KELVIN@@@" + r.port() + "@@@KELVIN@@@" + r.mac()
						+ "@@@KELVIN@@@false@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@false"
						+ "@@@KELVIN@@@true@@@KELVIN@@@@@@KELVIN@@@dev-1").commit();
		DeviceList list = AppStart.toDeviceList();
		View row = list.findViewById(0);
		touch(row, MotionEvent.ACTION_DOWN, 5, 5);
		touch(row, MotionEvent.ACTION_UP, 5, 5);
		screen = Robolectric.buildActivity(LiveViewMobile.class, shadowOf(list).getNextStartedActivity()).setup();
		live = screen.get();
		waitFor(() -> live.isFinishing() || shows(R.id.ivNvr4CutCh4, 4) || shows(R.id.ivMyLiveView, 1));
	}

	Bitmap picture(int id) {
		ImageView v = live.findViewById(id);
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** The recorder's colour of a channel (its picture at a corner). */
	int colour(int channel) {
		byte[] jpeg = r.jpeg(channel);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10);
	}

	/** Whether a picture has the colour, within what the compression changes. */
	static boolean close(Bitmap b, int colour) {
		for (int s = 0; b != null && s < 24; s += 8)
			if (Math.abs((b.getPixel(10, 10) >> s & 0xFF) - (colour >> s & 0xFF)) > 24) return false;
		return b != null;
	}

	boolean shows(int id, int channel) {
		return close(picture(id), colour(channel));
	}

	/** The view once the screen has it (panels fill as the recorder's answers come in). */
	View view(int id) throws InterruptedException {
		waitFor(() -> live.findViewById(id) != null);
		return live.findViewById(id);
	}

	/** A user's tap on the control, which fails where the user could not reach it. */
	void click(int id) throws InterruptedException {
		AppStart.tap(view(id));
		AppStart.settle();
	}

	/** The drawable resource an image button shows. */
	int icon(int id) {
		Drawable d = ((ImageView) live.findViewById(id)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		AppStart.settle();
	}

	/** A one-channel view of channel ch, picked from the channel panel. */
	void single(int ch) throws Exception {
		int[] buttons = { R.id.ibSingleCh01, R.id.ibSingleCh02, R.id.ibSingleCh03, R.id.ibSingleCh04 };
		click(R.id.ibSingleCh);
		click(buttons[ch - 1]);
		waitFor(() -> shows(R.id.ivMyLiveView, ch));
	}

	/** A PTZ key within reach, the PTZ panel's pages swiped to the one that holds it. */
	View ptzKey(int id) throws InterruptedException {
		ViewPager pages = live.findViewById(R.id.vpPtzControl);
		View page = view(id);
		while (page.getParent() != pages)
			page = (View) page.getParent();
		pages.setCurrentItem(page.getLeft() / pages.getWidth(), false);
		AppStart.settle();
		return AppStart.reach(live.findViewById(id));
	}

	@Test
	public void openingADeviceShowsItsFourChannels() throws Exception {
		open("123456");
		int[] cut = { R.id.ivNvr4CutCh1, R.id.ivNvr4CutCh2, R.id.ivNvr4CutCh3, R.id.ivNvr4CutCh4 };
		waitFor(() -> shows(cut[0], 1) && shows(cut[1], 2) && shows(cut[2], 3));
		for (int ch = 1; ch <= 4; ch++)
			assertTrue("channel " + ch, shows(cut[ch - 1], ch));
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheViewCloses() throws Exception {
		open("654321");
		assertTrue(live.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(live.getString(R.string.errHttp401)));
	}

	@Test
	public void switchingToOneChannelAndBackToFour() throws Exception {
		open("123456");
		single(2);
		assertTrue(shows(R.id.ivMyLiveView, 2));
		click(R.id.ibMultiCut);
		click(R.id.ibMultiCut4Ch);
		assertEquals(View.VISIBLE, live.findViewById(R.id.llLiveNvr4Cut).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.ivMyLiveView).getVisibility());
	}

	@Test
	public void aSnapshotSavesEachChannelShownAsAPicture() throws Exception {
		open("123456");
		File media = new File(PelmetraLib.getMediaFilesDirPath(live));
		click(R.id.ibSnapshot);
		String saved = live.getString(R.string.snapshot) + " #1 #2 #3 #4";
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		for (int ch = 1; ch <= 4; ch++)
			assertTrue("channel " + ch, close(BitmapFactory.decodeFile(media + "/Shop-CH" + ch + "-0000" + ch + ".jpg"), colour(ch)));
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingAChannelSavesAClipWithItsPicture() throws Exception {
		open("123456");
		single(3);
		click(R.id.ibRecorder);
		File media = new File(PelmetraLib.getMediaFilesDirPath(live));
		waitFor(() -> media.listFiles((d, n) -> n.endsWith(".mp4") && new File(d, n).length() >= 10240).length > 0);
		click(R.id.ibRecorder); // once the clip has what the app keeps
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
		File[] clips = media.listFiles((d, n) -> n.startsWith("0_2_") && n.endsWith(".mp4"));
		assertEquals(1, clips.length);
		byte[] mp4 = Files.readAllBytes(clips[0].toPath());
		assertTrue(mp4.length >= 10240); // smaller clips the app deletes as broken
		assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
		File thumbnail = new File(clips[0].getPath().replace(".mp4", ".png"));
		assertTrue("the recorded channel's picture", close(BitmapFactory.decodeFile(thumbnail.getPath()), colour(3)));
	}

	@Test
	public void ptzButtonsAndQuickPtzSendTheirCommands() throws Exception {
		open("123456");
		single(1);
		click(R.id.ibPtzControl);
		View zoomIn = ptzKey(2011);
		touch(zoomIn, MotionEvent.ACTION_DOWN, 5, 5);
		touch(zoomIn, MotionEvent.ACTION_UP, 5, 5);
		// each command goes out on its own request, so the two may arrive in either order
		waitFor(() -> r.controls().containsAll(Arrays.asList("PTZ.cgi?action=zoom_in&channel=1", "PTZ.cgi?action=stop&channel=1")));
		assertTrue(r.controls().contains("PTZ.cgi?action=zoom_in&channel=1"));
		assertTrue(r.controls().contains("PTZ.cgi?action=stop&channel=1"));
		// quick PTZ: a drag to the right turns the camera the other way (command BF), the lift stops it (FC)
		AppStart.tap(ptzKey(2027));
		View quick = AppStart.reach(view(R.id.ivQuickPTZ));
		touch(quick, MotionEvent.ACTION_DOWN, 100, 100);
		touch(quick, MotionEvent.ACTION_MOVE, 200, 100);
		String serial = "Serial.cgi?action=write&device=MASTER&channel=1&data=07%20D0%2001%2055%204A%20";
		waitFor(() -> sent(serial + "BF")); // held until the camera turns
		assertTrue(sent(serial + "BF"));
		touch(quick, MotionEvent.ACTION_UP, 200, 100);
		waitFor(() -> sent(serial + "FC"));
		assertTrue(sent(serial + "FC"));
	}

	boolean sent(String command) {
		return r.controls().stream().anyMatch(c -> c.startsWith(command));
	}

	@Test
	public void soundPlaysUntilAudioIsTurnedOff() throws Exception {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		open("123456");
		waitFor(() -> played.size() > 2);
		assertArrayEquals(r.pcm(1), played.get(0));
		waitFor(() -> live.AudioOnEnable); // the audio panel is set up once the login's answers are in
		click(R.id.ibAudioCh); // the panel holds the sound's on/off button
		click(R.id.ibAudioOn);
		int n = -1;
		for (int i = 0; i < 10 && played.size() != n; i++) { // what was queued still plays, then nothing more
			n = played.size();
			Thread.sleep(1000);
			AppStart.settle();
		}
		assertEquals(n, played.size());
		int off = n;
		click(R.id.ibAudioOn);
		waitFor(() -> played.size() > off);
		assertTrue(played.size() > off);
	}

	@Test
	public void theAlarmOutputTurnsOnAndOffFromItsButton() throws Exception {
		open("123456");
		single(1);
		click(R.id.ibPtzControl);
		click(3001);
		waitFor(() -> icon(R.id.ibUoiRelayBtn1) == R.drawable.ptz_alarm_out_control_relay_off); // once the outputs are known
		View relay = live.findViewById(R.id.ibUoiRelayBtn1);
		AppStart.tap(relay);
		waitFor(() -> r.output(1));
		assertTrue(r.output(1));
		waitFor(() -> icon(R.id.ibUoiRelayBtn1) == R.drawable.ptz_alarm_out_control_relay_on); // the stream brings it back
		AppStart.tap(relay);
		waitFor(() -> !r.output(1));
		assertFalse(r.output(1));
	}

	@Test
	public void aDoorOpensFromItsPanelAndKeepsANewName() throws Exception {
		open("123456");
		single(1);
		click(R.id.ibPtzControl);
		click(3002); // there once the recorder has listed its doors
		waitFor(() -> live.findViewById(R.id.btnDoorSwitch) != null && live.findViewById(R.id.btnDoorSwitch).isShown());
		click(R.id.btnDoorSwitch);
		waitFor(() -> r.controls().contains("OverheadDoor.cgi?action=open&item=1"));
		assertTrue(r.controls().contains("OverheadDoor.cgi?action=open&item=1"));
		EditText name = AppStart.reach(live.findViewById(R.id.etNameEdit));
		name.setText("Gate 2");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> "Gate 2".equals(r.setting("OverheadDoor.I1.Name")));
		assertEquals("Gate 2", r.setting("OverheadDoor.I1.Name"));
	}

	/** A text the user sees on the screen. */
	String shown(int id) {
		TextView v = live.findViewById(id);
		assertTrue(v.isShown());
		return v.getText().toString();
	}

	@Test
	public void theInformationPanelShowsTheStreamAndTurnsEachChannelsAlarmsOffAndOn() throws Exception {
		open("123456");
		single(1); // the stream's own quality, not the four-channel view's "--"
		click(R.id.ivHeaderMenu);
		click(R.id.rlInformation);
		waitFor(() -> shown(R.id.tvStreamInfoRate).length() > 0); // counted over a second of pictures
		assertEquals(r.host() + ":" + r.port(), shown(R.id.tvStreamInfoIP));
		assertEquals(live.getString(R.string.qualityBest), shown(R.id.tvStreamInfoQual));
		assertTrue(Integer.parseInt(shown(R.id.tvStreamInfoRate)) > 0);
		assertTrue(shown(R.id.tvStreamInfoTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0", shown(R.id.tvStreamInfoUser));
		assertEquals("1.0.0", shown(R.id.tvStreamInfoVers));
		click(R.id.ivHeaderMenu); // closing the menu closes the information with it
		assertFalse(live.findViewById(R.id.tlStreamingInfo).isShown());
		click(R.id.ivHeaderMenu);
		click(R.id.rlInformation);
		ShadowAlertDialog.reset();
		click(R.id.btnPushByChannel);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView channels = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(4, channels.getCount());
		assertTrue(channels.isItemChecked(1)); // as the recorder has it
		channels.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "OFF".equals(r.setting("DVR.Detection.CH2.GuardEnable")));
		assertEquals("OFF", r.setting("DVR.Detection.CH2.GuardEnable"));
		assertEquals("ON", r.setting("DVR.Detection.CH1.GuardEnable"));
		ShadowAlertDialog.reset();
		click(R.id.btnPushByChannel); // read back from the recorder
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getListView().isItemChecked(1));
	}

	@Test
	@Config(qualifiers = "land")
	public void theLandscapeSideBarIsWithinReachAndItsScaleButtonKeepsPicturesFourByThree() throws Exception {
		open("123456");
		click(R.id.ivLeftBarExpand);
		for (int id : new int[] { R.id.ibSnapshot_h, R.id.ibRecorder_h, R.id.ibMultiCut_h, R.id.ibFullSequence_h,
				R.id.ibSingleCh_h, R.id.ibAudioCh_h, R.id.ibAudioOn_h, R.id.ibPtzControl_h })
			AppStart.reach(live.findViewById(id));
		View grid = live.findViewById(R.id.llLiveNvr4Cut);
		assertEquals(grid.getRootView().getWidth(), grid.getWidth()); // fitted to the screen
		click(R.id.ibImgScale_h);
		assertEquals(4.0 / 3, (double) grid.getWidth() / grid.getHeight(), 0.01);
	}

	@Test
	@Config(qualifiers = "land")
	public void theLandscapeAudioPanelPicksAChannel() throws Exception {
		open("123456");
		click(R.id.ivLeftBarExpand);
		click(R.id.ibAudioCh_h);
		click(R.id.ibAudioCh02_h);
		assertEquals(2, live.AudioOnChannel);
	}

	@Test
	public void talkingThroughTheMicrophoneReachesTheCamera() throws Exception {
		microphoneHearsATone();
		r.camera("", "");
		open("123456");
		waitFor(() -> live.o.IPCAMMobileIconAudioOut); // the camera lists its talk
		click(R.id.ibAudioCh); // the audio panel: sound and speaker
		waitFor(() -> live.AudioChShowFlag && live.AudioOnEnable); // the speaker button works once the sound is on
		click(R.id.ibSpeaker);
		shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivity(), Activity.RESULT_OK, null); // allowed
		AppStart.settle();
		waitFor(() -> r.heard().length > 0);
		assertEquals(1, distinct(r.heard())); // silence until the button is held
		View mic = view(R.id.ivMicrophone);
		waitFor(mic::isShown); // the microphone shows once the speaker is on
		assertTrue(mic.isShown());
		AppStart.reach(live.findViewById(R.id.ivBack)); // back stays within reach while talk is on
		touch(AppStart.reach(mic), MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> distinct(r.heard()) > 10);
		touch(mic, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(distinct(r.heard()) > 10);
	}

	@Test
	public void talkingThroughARecordersMicrophoneReachesTheChannelPicked() throws Exception {
		microphoneHearsATone();
		r.hybrid(2); // channel 2's camera has a speaker
		open("123456");
		waitFor(() -> icon(R.id.ibSingleCh) == R.drawable.live_nvr_microphone_w); // the recorder's microphone
		click(R.id.ibSingleCh); // its panel: the recorder's own speaker and channel 2's
		click(R.id.ibNvrMicCh01);
		shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivity(), Activity.RESULT_OK, null); // allowed
		AppStart.settle();
		View mic = view(R.id.ivMicrophone);
		waitFor(mic::isShown);
		assertTrue(mic.isShown());
		touch(AppStart.reach(mic), MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> distinct(r.heard(2)) > 10);
		touch(mic, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(distinct(r.heard(2)) > 10);
		assertEquals(0, r.heard().length); // not the recorder's own speaker
	}

	@Test
	public void aMicrophoneRefusedOnceIsNotAskedForAgain() throws Exception {
		r.camera("", "");
		open("123456");
		waitFor(() -> live.o.IPCAMMobileIconAudioOut);
		click(R.id.ibAudioCh);
		waitFor(() -> live.AudioChShowFlag && live.AudioOnEnable);
		click(R.id.ibSpeaker); // talk: the microphone is asked for, and the user refuses it
		Robolectric.buildActivity(AudioRecordPermission.class, shadowOf(live).getNextStartedActivity()).setup().get()
				.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_DENIED });
		click(R.id.ibSpeaker); // talk off, then on again
		click(R.id.ibSpeaker);
		AudioRecordPermission again = Robolectric.buildActivity(AudioRecordPermission.class, shadowOf(live).getNextStartedActivity()).setup().get();
		assertTrue(again.isFinishing()); // it answers "refused" at once
		assertNull(shadowOf(again).getLastRequestedPermission()); // and asks nothing over the closed screen
	}

	/** The phone's microphone hears a tone. */
	static void microphoneHearsATone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short v = (short) (8000 * Math.sin(i * 0.3));
					buffer[offset + i] = (byte) v;
					buffer[offset + i + 1] = (byte) (v >> 8);
				}
				LockSupport.parkNanos(size * 62_500L); // 8000 samples of 2 bytes a second, in real time
				return size;
			}
		});
	}

	static long distinct(byte[] b) {
		return java.util.stream.IntStream.range(0, b.length).map(i -> b[i]).distinct().count();
	}
}
