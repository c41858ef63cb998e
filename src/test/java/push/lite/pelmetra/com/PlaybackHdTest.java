/*
 * Runs the playback screens with a 1280 by 800 dp landscape mdpi configuration, so PlaybackHd lays
 * out the calendar pane beside the player. Each test resets playback with freshPlayback and starts
 * a Recorder, which stop() ends afterwards. The tests cover the calendar's marks and time line,
 * four channels played in separate cells with one clip saved to media, the recording list filtered
 * by a start time, and the push event log, which also needs PushServer. Most steps wait on a
 * condition with waitFor, because recordings, pictures and dialogs appear after the triggering
 * tap. toggle searches a view tree for the alarm switch.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.PlaybackStart.cell;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCalendarTest;
import com.pelmetra.playback.PlaybackScalePanel;
import com.roomorama.caldroid.CaldroidFragment;
import java.io.File;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.PushServer;
import standin.Recorder;

/** Playback on a tablet: the calendar pane with its time line, the player beside it, the recording list, and the push event log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlaybackHdTest {
	/**
	 * Set in start and ended in stop, so each test gets its own recorder.
	 */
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
	public void theCalendarMarksRecordedDaysAndAPickedDayShowsItsTimeLine() throws Exception {
		PlaybackHd hd = (PlaybackHd) PlaybackStart.playback(recorder);
		// The Caldroid month grid inside the calendar pane, whose cells the tests click and
		// inspect.
		CaldroidFragment days = hd.mCal.mCalBase.caldroidFragment;
		Calendar yesterday = Calendar.getInstance(), threeDaysAgo = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		days.moveToDate(yesterday.getTime()); // on the 1st, the month before
		// The initial selection of yesterday is applied after the screen opens, so the test waits
		// for it before reading any marks.
		PlaybackStart.waitFor(() -> days.isSelectedDate(yesterday.getTime()));
		assertFalse(days.isSelectedDate(threeDaysAgo.getTime()));
		// A cell has a background only when its day has recordings; the day three days ago has
		// none.
		assertTrue(cell(days, yesterday).getBackground() != null);
		assertTrue(cell(days, threeDaysAgo).getBackground() == null);

		// the picked day turns red-blue and the time line moves to it with its recordings
		cell(days, yesterday).performClick();
		// The shadow reports which drawable resource the background was built from, which is how
		// the red-blue pick is told apart.
		assertEquals(R.drawable.calendar_cell_red_blue_bg, shadowOf(cell(days, yesterday).getBackground()).getCreatedFromResId());
		PlaybackScalePanel line = hd.findViewById(R.id.scalePanel);
		assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), line.getCalendar().get(Calendar.DAY_OF_MONTH));
		// The day's recordings reach the time line after the click, so the check waits for them.
		PlaybackStart.waitFor(() -> line.isSetRecordDataByDate(yesterday.getTime()));
		assertTrue(line.isSetRecordDataByDate(yesterday.getTime()) && line.isEnabled());
		// a day without recordings greys the time line out
		cell(days, threeDaysAgo).performClick();
		// Clicking a day without recordings disables both the time line and the play button.
		assertFalse(line.isEnabled());
		assertFalse(hd.findViewById(R.id.btnPlay).isClickable());
	}

	@Test
	public void fourChannelsPlayBesideTheCalendarEachInItsOwnCellAndAClipOfOneIsSaved() throws Exception {
		PlaybackHd hd = (PlaybackHd) PlaybackStart.playback(recorder);
		AppStart.tap(hd.findViewById(R.id.btnPlaybackCh)); // channel 1 is picked; channels 2 to 4 are added
		PlaybackStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChannelSelectDialog);
		Dialog channels = ShadowDialog.getLatestDialog();
		GridView grid = channels.findViewById(R.id.gridview);
		// Grid children 1 to 3 are channels 2 to 4; child 0, channel 1, is already selected, and
		// tapping it would change that.
		for (int i = 1; i < 4; i++) AppStart.tap(grid.getChildAt(i).findViewById(R.id.iv_ch_snapshot));
		AppStart.tap(channels.findViewById(R.id.btnConfirm));
		PlaybackScalePanel line = hd.findViewById(R.id.scalePanel);
		Calendar recorded = Calendar.getInstance(); // every channel's manual recording, 90 to 60 minutes ago
		// Seventy-five minutes ago lies in the middle of the 90-to-60-minute recording, so the
		// target time is well inside it.
		recorded.add(Calendar.MINUTE, -75);
		cell(hd.mCal.mCalBase.caldroidFragment, recorded).performClick();
		PlaybackStart.waitFor(() -> line.isEnabled() && line.isSetRecordDataByDate(recorded.getTime()));
		// Dragging by the distance between the line's current time and the target moves the line
		// so the target time sits where the current one was.
		PlaybackStart.drag(line, line.getPositionByTime(line.getCalendar()) - line.getPositionByTime(recorded));
		AppStart.tap(hd.findViewById(R.id.btnPlay));
		// Waits until the player is set up and the fourth channel's label is shown, so all four
		// tiles exist.
		PlaybackStart.waitFor(() -> hd.mCgi != null && PlaybackStart.shown(hd.rlRightBox, "CH4") != null);

		// each channel's picture in a cell of its own, 160 dp wide or more
		List<Rect> cells = new ArrayList<>();
		for (int ch = 1; ch <= 4; ch++) {
			ImageView picture = ((View) PlaybackStart.shown(hd.rlRightBox, "CH" + ch).getParent()).findViewById(R.id.imgChPlayView);
			PlaybackStart.waitFor(() -> PlaybackCalendarTest.pixel(picture) != 0);
			Rect at = new Rect();
			// 160 dp is converted to pixels with the display density; at mdpi the density is 1, so
			// the minimum is 160 pixels.
			assertTrue(picture.getGlobalVisibleRect(at) && at.width() >= 160 * picture.getResources().getDisplayMetrics().density);
			// Each new cell is checked against those already collected, so no two of the four
			// overlap.
			for (Rect other : cells) assertFalse(Rect.intersects(at, other));
			cells.add(at);
		}

		// channel 1 tapped alone: its picture is red; pause holds the time, play moves it on
		View tile1 = (View) PlaybackStart.shown(hd.rlRightBox, "CH1").getParent();
		// Tapping one tile's picture switches to that single channel's view.
		PlaybackStart.tap(AppStart.reach(tile1.findViewById(R.id.imgChPlayView)));
		ImageView view = hd.rlRightBox.findViewById(R.id.ivPlaybackView);
		PlaybackStart.waitFor(() -> view.isShown() && PlaybackCalendarTest.pixel(view) != 0);
		// A red channel above 0xA0 identifies channel 1's picture.
		assertTrue(Color.red(PlaybackCalendarTest.pixel(view)) > 0xA0);
		TextView time = hd.rlRightBox.findViewById(R.id.tvPlaybackTimeLandscape);
		AppStart.tap(hd.rlRightBox.findViewById(R.id.ivPbViewPause));
		assertTrue(PlaybackStart.holds(time));
		// The paused text is stored so the wait below can detect that play moved it on.
		String paused = time.getText().toString();
		AppStart.tap(hd.rlRightBox.findViewById(R.id.ivPbViewPlay));
		PlaybackStart.waitFor(() -> !time.getText().toString().equals(paused));

		// edit: the clip's range on the time line, saved to the app's media
		AppStart.tap(hd.rlRightBox.findViewById(R.id.ivEvEnableBtn));
		AppStart.tap(hd.rlRightBox.findViewById(R.id.ivEvTranscodeBtn));
		AppStart.settle();
		AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave2media));
		Activity save = PlaybackStart.next(hd);
		PlaybackStart.waitFor(() -> PlaybackStart.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null);
		assertTrue(PlaybackStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("media"));
		// Exactly one file must exist in the media folder, named with _CH1_ and digits and ending
		// in .mp4.
		File[] media = new File(PelmetraLib.getFolderPath(save, "action=media")).listFiles();
		assertEquals(1, media.length);
		assertTrue(media[0].getName().matches(".*_CH1_[0-9]+\\.mp4") && media[0].length() > 0);
	}

	@Test
	public void theListBesideTheCalendarStartsAtTheTimePickedOnTheTabletsForm() throws Exception {
		PlaybackHd hd = (PlaybackHd) PlaybackStart.playback(recorder);
		AppStart.tap(hd.findViewById(R.id.ivGoPbList));
		// The list beside the calendar first loads all four recordings.
		PlaybackStart.waitFor(() -> PlaybackListTest.rows(hd).size() == 4);
		AppStart.tap(hd.findViewById(R.id.ivStartTime));
		Activity startTime = PlaybackStart.next(hd);
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		AppStart.reach((DatePicker) startTime.findViewById(R.id.PickerDate))
				.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
		AppStart.reach((NumberPicker) startTime.findViewById(R.id.PickerHH)).setValue(20);
		// With a start of 20:07, only the recordings at 20:05 and 20:00 remain, latest first; this
		// layout shows the channel as a bare number.
		AppStart.reach((NumberPicker) startTime.findViewById(R.id.PickerMM)).setValue(7);
		AppStart.tap(startTime.findViewById(R.id.btnApply));
		PlaybackStart.back(hd, startTime);
		String day2 = PlaybackListTest.day(-2);
		PlaybackStart.waitFor(() -> PlaybackListTest.rows(hd).size() == 2);
		assertEquals(List.of(day2 + " 20:05:00 2", day2 + " 20:00:00 1"), PlaybackListTest.rows(hd)); // time and channel
	}

	@Test
	public void theEventLogOfTheDevicesAlarmsPlaysTheEvent() throws Exception {
		PushServer.start();
		DeviceList list = PlaybackStart.deviceList(recorder);
		toggle(list.getWindow().getDecorView()).performClick(); // the device's alarm switch
		PlaybackStart.waitFor(() -> recorder.pushOn(EagleEyes.DevRegisterID, false));
		// The recorder reports one alarm for this call.
		assertEquals(1, recorder.alarm(2, "DownloadPlayBack"));

		list.findViewById(R.id.llDevPushLog).performClick();
		PlaybackHd hd = (PlaybackHd) PlaybackStart.next(list);
		PlaybackStart.waitFor(() -> PlaybackStart.shown(hd.getWindow().getDecorView(), "Push Video Alarm!") != null);
		View event = PlaybackStart.shown(hd.getWindow().getDecorView(), "Push Video Alarm!");
		// The row holding the alarm text also shows a Rec label.
		assertTrue(PlaybackStart.texts((View) event.getParent().getParent()).contains("Rec"));
		PlaybackStart.tap((View) event.getParent().getParent());
		// Waits until the download player is set up and channel 2's label is shown in the right
		// pane.
		PlaybackStart.waitFor(() -> hd.mDown != null && PlaybackStart.shown(hd.rlRightBox, "CH2") != null);
		TextView time = hd.rlRightBox.findViewById(R.id.tvPlaybackTime);
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) > 0);
		// The recording's start is converted to epoch milliseconds in the system zone, so it can
		// be compared with the parsed time text within one minute.
		long alarm = recorder.recordings().get(0).start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(Math.abs(PlaybackListTest.shown(time) - alarm) < 60_000);
	}

	/**
	 * Searches depth-first in child order and returns the first shown ToggleButton, or null when
	 * none is shown.
	 */
	static ToggleButton toggle(View v) {
		if (v instanceof ToggleButton && v.isShown()) return (ToggleButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ToggleButton t = toggle(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		return null;
	}
}
