package com.pelmetra.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.PlaybackStart;
import push.lite.pelmetra.com.R;
import standin.Recorder;

/** Finding a recording on the calendar and its time line, then playing it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCalendarTest {
	static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Recorder recorder;

	@Before
	public void start() {
		PlaybackStart.freshPlayback();
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void aRecordingFoundOnTheCalendarPlaysPausesSeeksAndChangesChannel() throws Exception {
		PlaybackCalendar calendar = (PlaybackCalendar) PlaybackStart.playback(recorder);
		Calendar yesterday = Calendar.getInstance(), threeDaysAgo = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		calendar.caldroidFragment.moveToDate(yesterday.getTime()); // on the 1st, the month before
		PlaybackStart.waitFor(() -> calendar.caldroidFragment.isSelectedDate(yesterday.getTime()));
		assertFalse(calendar.caldroidFragment.isSelectedDate(threeDaysAgo.getTime()));
		// nothing was recorded in the last ten minutes, where the time line starts
		View play = calendar.findViewById(R.id.btnPlay);
		assertFalse(play.isClickable());

		// channels 1 and 2, then yesterday picked and the time line dragged to channel 2's recording of 09:10 to 09:18
		calendar.findViewById(R.id.btnPlaybackCh).performClick();
		PlaybackStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChannelSelectDialog);
		ChannelSelectDialog channels = (ChannelSelectDialog) ShadowDialog.getLatestDialog();
		GridView grid = channels.findViewById(R.id.gridview);
		grid.getChildAt(1).findViewById(R.id.iv_ch_snapshot).performClick();
		channels.findViewById(R.id.btnConfirm).performClick();
		PlaybackScalePanel panel = calendar.findViewById(R.id.scalePanel);
		Calendar recorded = (Calendar) yesterday.clone();
		recorded.set(Calendar.HOUR_OF_DAY, 9);
		recorded.set(Calendar.MINUTE, 16);
		recorded.set(Calendar.SECOND, 0); // a pixel of the time line is 86.4 s, so the drag lands up to that much off
		recorded.set(Calendar.MILLISECOND, 0);
		PlaybackStart.cell(calendar.caldroidFragment, recorded).performClick();
		PlaybackStart.waitFor(() -> panel.isEnabled() && panel.isSetRecordDataByDate(recorded.getTime())
				&& !calendar.findViewById(R.id.ivCalendarLoadingAnim).isShown() && !calendar.findViewById(R.id.ivScalePanelLoadingAnim).isShown());
		PlaybackStart.drag(panel, panel.getPositionByTime(panel.getCalendar()) - panel.getPositionByTime(recorded));
		PlaybackStart.waitFor(play::isClickable);
		assertTrue("Play is off at " + SHOWN.format(panel.getCalendar().getTime()), play.isClickable());
		Calendar picked = (Calendar) panel.getCalendar().clone();
		AppStart.tap(play);
		Activity player = PlaybackStart.next(calendar);

		// both channels' tiles show; a tap on channel 2 shows it alone
		TextView time = player.findViewById(R.id.tvPlaybackTimePortrait);
		PlaybackStart.waitFor(() -> shownTime(time) > 0);
		View tile2 = (View) PlaybackStart.shown(player.getWindow().getDecorView(), "CH2").getParent();
		ImageView view2 = tile2.findViewById(R.id.imgChPlayView);
		PlaybackStart.waitFor(() -> pixel(view2) != 0);
		assertTrue(green(pixel(view2)));
		PlaybackStart.tap(view2);
		ImageView single = player.findViewById(R.id.ivPlaybackView);
		PlaybackStart.waitFor(() -> single.isShown() && pixel(single) != 0);
		assertTrue(green(pixel(single)));
		assertTrue(PlaybackStart.shown(player.getWindow().getDecorView(), "CH2") != null);
		long at = shownTime(time);
		assertTrue("Plays from " + time.getText() + ", picked " + SHOWN.format(picked.getTime()), at > picked.getTimeInMillis() - 60_000 && at < picked.getTimeInMillis() + 5 * 60_000);

		// pause holds the time, play moves it on, the time line seeks back five minutes
		AppStart.tap(player.findViewById(R.id.ivPbViewPause)); // the pause reaches the player through the app's command queue
		assertTrue(PlaybackStart.holds(time));
		String paused = time.getText().toString();
		AppStart.tap(player.findViewById(R.id.ivPbViewPlay));
		PlaybackStart.waitFor(() -> !time.getText().toString().equals(paused));
		PlaybackScalePanel line = player.findViewById(R.id.scalePanel);
		Calendar back = (Calendar) line.getCalendar().clone();
		back.add(Calendar.MINUTE, -5);
		PlaybackStart.drag(line, line.getPositionByTime(line.getCalendar()) - line.getPositionByTime(back));
		PlaybackStart.waitFor(() -> shownTime(time) < at - 4 * 60_000);
		assertTrue(shownTime(time) > at - 6 * 60_000);

		// fast forward runs the time ahead of the clock, rewind runs it back
		AppStart.tap(player.findViewById(R.id.ivPbViewFast));
		long from = shownTime(time), clock = System.currentTimeMillis();
		PlaybackStart.settleFor(2500);
		assertTrue(shownTime(time) - from > 1.25 * (System.currentTimeMillis() - clock));
		long ahead = shownTime(time);
		AppStart.tap(player.findViewById(R.id.ivPbViewRewind));
		PlaybackStart.waitFor(() -> shownTime(time) < ahead - 1000);
		assertTrue(shownTime(time) > ahead - 60_000);
	}

	@Test
	public void aClipCutInThePlayerDownloadsWhenThePlayerLetGoOfItsStreamBeforeTheDownloadScreenOpened() throws Exception {
		PlaybackCalendar calendar = (PlaybackCalendar) PlaybackStart.playback(recorder);
		Calendar recorded = Calendar.getInstance(); // channel 1's recording of 09:00 to 09:08 yesterday
		recorded.add(Calendar.DAY_OF_MONTH, -1);
		recorded.set(Calendar.HOUR_OF_DAY, 9);
		recorded.set(Calendar.MINUTE, 4);
		recorded.set(Calendar.SECOND, 0);
		recorded.set(Calendar.MILLISECOND, 0);
		PlaybackScalePanel panel = calendar.findViewById(R.id.scalePanel);
		PlaybackStart.cell(calendar.caldroidFragment, recorded).performClick();
		PlaybackStart.waitFor(() -> panel.isEnabled() && panel.isSetRecordDataByDate(recorded.getTime())
				&& !calendar.findViewById(R.id.ivCalendarLoadingAnim).isShown() && !calendar.findViewById(R.id.ivScalePanelLoadingAnim).isShown());
		PlaybackStart.drag(panel, panel.getPositionByTime(panel.getCalendar()) - panel.getPositionByTime(recorded));
		View play = calendar.findViewById(R.id.btnPlay);
		PlaybackStart.waitFor(play::isClickable);
		AppStart.tap(play);
		Activity player = PlaybackStart.next(calendar);

		// the clip's 30 seconds around the time played, saved to the phone
		View edit = player.findViewById(R.id.ivEvEnableBtn);
		PlaybackStart.waitFor(edit::isShown);
		AppStart.tap(edit);
		AppStart.tap(player.findViewById(R.id.ivEvTranscodeBtn));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave2device).performClick();
		// the player has let go of its stream by the time the download screen opens
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(player);
		PlaybackStart.waitFor(() -> PlaybackCgiDownload.startDownload);
		in.callActivityOnStop(player);
		Activity download = Robolectric.buildActivity(PlaybackCgiDownload.class, shadowOf(player).getNextStartedActivity()).setup().get();
		// downloaded, made an MP4 and saved: the download screen says so
		String saved = PelmetraLib.ReplaceString(download.getString(R.string.saveDeviceOk), "%SDCard%", "");
		PlaybackStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(saved, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		download.finish();
	}

	static long shownTime(TextView time) {
		try {
			return SHOWN.parse(time.getText().toString()).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** Channel 2's picture on the stand-in is green. */
	static boolean green(int px) {
		return Color.green(px) > Color.red(px) + 0x30 && Color.green(px) > Color.blue(px) + 0x30;
	}

	/** A pixel of the picture shown, 0 when there is none. */
	public static int pixel(ImageView view) {
		Bitmap b = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, 3);
	}
}
