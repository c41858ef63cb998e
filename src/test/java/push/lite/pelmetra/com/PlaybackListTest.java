/*
 * Exercises the phone playback list for a Recorder: rows by recording type, rows narrowed by a
 * start time, and a row played at double speed while its clip downloads to the backup folder. The
 * test then drags a finger on the time line to show a thumbnail. openList, at, shown, day and rows
 * are static, so the other playback tests reuse them. at and shown both parse the pattern
 * yyyy/MM/dd HH:mm:ss in the default zone, so a time in the player's text and an expected time
 * compare directly as epoch milliseconds.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Recorder;

/** The list of a device's recordings: by type, from a start time, and played from the list. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackListTest {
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
	public void theListShowsEachTypeOfRecordingFromTheChosenStartTime() throws Exception {
		PlaybackList list = openList(recorder);
		String day2 = day(-2), day1 = day(-1);
		// By default the list shows all four recordings from two days ago, latest first.
		assertEquals(List.of(day2 + " 20:15:00 CH4", day2 + " 20:10:00 CH3", day2 + " 20:05:00 CH2", day2 + " 20:00:00 CH1"), rows(list));

		ViewGroup types = list.findViewById(R.id.llEventBtns);
		types.getChildAt(2).performClick(); // motion
		// The list reloads after the type change, so the test waits until the first row belongs to
		// yesterday.
		PlaybackStart.waitFor(() -> rows(list).toString().startsWith("[" + day1));
		assertEquals(day1 + " 09:30:00 CH4", rows(list).get(0));

		list.findViewById(R.id.ivStartTime).performClick();
		Activity startTime = PlaybackStart.next(list);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		DatePicker date = startTime.findViewById(R.id.PickerDate);
		date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) startTime.findViewById(R.id.PickerHH)).setValue(9);
		((NumberPicker) startTime.findViewById(R.id.PickerMM)).setValue(15);
		startTime.findViewById(R.id.btnApply).performClick();
		// A start of yesterday at 09:15 leaves only the rows at 09:10 and 09:00, the recordings
		// starting before that time.
		PlaybackStart.back(list, startTime);
		PlaybackStart.waitFor(() -> rows(list).size() == 2);
		assertEquals(List.of(day1 + " 09:10:00 CH2", day1 + " 09:00:00 CH1"), rows(list));
	}

	@Test
	public void aListedRecordingPlaysFasterAndIsDownloadedToAFile() throws Exception {
		PlaybackList list = openList(recorder);
		ViewGroup content = list.findViewById(R.id.llContentList);
		// The channel label's grandparent is the whole row, which is what takes the tap.
		View row = (View) PlaybackStart.shown(content, "CH1").getParent().getParent();
		PlaybackStart.tap(row);
		Activity player = PlaybackStart.next(list);
		TextView time = player.findViewById(R.id.tvPlaybackTime);
		PlaybackStart.waitFor(() -> shown(time) > 0);
		// The played time must lie within one minute of the recording's 20:00:00 start.
		assertTrue(Math.abs(shown(time) - at(-2, "20:00:00")) < 60_000);

		// faster: the 2x mark, and the time runs ahead of the clock
		player.findViewById(R.id.ivPbViewFast).performClick();
		assertEquals(R.drawable.pbv_status_fast, shadowOf(((ImageView) player.findViewById(R.id.ivPbStatus)).getDrawable()).getCreatedFromResId());
		long from = shown(time), clock = System.currentTimeMillis();
		PlaybackStart.settleFor(2500);
		// Over 2500 ms of clock time, 2x play should advance about 5000 ms; the check asks only
		// for more than 1.25 times the clock, here over 3125 ms.
		assertTrue(shown(time) - from > 1.25 * (System.currentTimeMillis() - clock));

		// the clip lands in the backup folder, and the time line shows its thumbnails
		View percent = player.findViewById(R.id.ivDownPercentProgress);
		// The progress image disappears when the download ends, so the file is complete before the
		// folder is listed.
		PlaybackStart.waitFor(() -> percent.getVisibility() == View.GONE);
		File[] clips = new File(PelmetraLib.getFolderPath(player, "action=backup")).listFiles((dir, name) -> name.endsWith(".avc"));
		assertEquals(1, clips.length);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(at(-2, "20:00:00"))) + "_195957_1_000.avc", clips[0].getName());
		assertTrue(clips[0].length() > 0);
		// a finger on the time line at 20:01:00 shows that second's thumbnail, as the cover flow does
		player.findViewById(R.id.ivPbViewPause).performClick();
		PlaybackStart.holds(time); // no frame comes after the thumbnail
		com.pelmetra.playback.PlaybackScalePanel line = player.findViewById(R.id.scalePanel);
		Calendar minute = Calendar.getInstance();
		// Adding 500 ms places the target inside the second 20:01:00 rather than on its edge.
		minute.setTimeInMillis(at(-2, "20:01:00") + 500);
		float dx = line.getPositionByTime(line.getCalendar()) - line.getPositionByTime(minute);
		long t = SystemClock.uptimeMillis();
		line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The move is sent without an up, so the finger stays on the line while the cover flow and
		// thumbnail are checked; the up follows the checks.
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		AppStart.settle();
		assertTrue(player.findViewById(R.id.fancyCoverFlow).isShown());
		ImageView view = player.findViewById(R.id.ivPlaybackView);
		assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()); // a thumbnail's width
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}

	/** The recorder's playback calendar, then its list button: the list with its four recordings shown. */
	static PlaybackList openList(Recorder recorder) throws Exception {
		Activity calendar = PlaybackStart.playback(recorder);
		// The list button is enabled only after the calendar finishes loading, so clicking earlier
		// could do nothing.
		PlaybackStart.waitFor(() -> calendar.findViewById(R.id.ivPlaybackList).isEnabled());
		calendar.findViewById(R.id.ivPlaybackList).performClick();
		PlaybackList list = (PlaybackList) PlaybackStart.next(calendar);
		PlaybackStart.waitFor(() -> rows(list).size() == 4);
		return list;
	}

	static long at(int day, String time) throws Exception {
		// Builds the day's date from an offset of days and parses it with the given time in the
		// default zone, for example at(-2, "20:00:00") for 20:00 two days ago.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(day(day) + " " + time).getTime();
	}

	static long shown(TextView time) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time.getText().toString()).getTime();
		} catch (java.text.ParseException e) {
			// Unparsable or empty text yields 0, which is why the waits test for a time greater
			// than 0.
			return 0;
		}
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Formats the date as yyyy/MM/dd, the same form the list rows show.
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	/** Each row of the list as "time channel". */
	static List<String> rows(Activity list) {
		List<String> rows = new ArrayList<>();
		ViewGroup content = list.findViewById(R.id.llContentList);
		for (int i = 0; i < content.getChildCount(); i++) {
			View row = content.getChildAt(i);
			TextView time = row.findViewById(R.id.tvListTitle1), ch = row.findViewById(R.id.tvListTitle2);
			// Children without a time label, or not shown, are left out; each kept row becomes its
			// time text, a space and its channel text.
			if (time != null && row.isShown())
				rows.add(time.getText() + " " + ch.getText());
		}
		return rows;
	}
}
