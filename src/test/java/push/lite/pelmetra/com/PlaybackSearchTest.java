package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCalendarTest;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.Recorder;

/** The playback search of an old MPEG-4 recorder, which has no calendar: a channel and a time range, then played. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchTest {
	Recorder recorder;

	@Before
	public void start() {
		PlaybackStart.freshPlayback();
		recorder = Recorder.start("admin", "123456").model("783");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void theSearchedTimeOfAChannelPlays() throws Exception {
		Activity search = search(2, -2, 20, 5, 20, 8);
		search.findViewById(R.id.btnPlay).performClick();
		Activity player = PlaybackStart.next(search);
		// channel 2's recording of 20:05 to 20:09 plays: its time and its green picture
		TextView time = player.findViewById(R.id.tvPlaybackTime);
		ImageView picture = player.findViewById(R.id.ivPlaybackView);
		long from = PlaybackListTest.at(-2, "20:05:00");
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) >= from && PlaybackCalendarTest.pixel(picture) != 0);
		assertTrue(time.getText().toString(), PlaybackListTest.shown(time) < PlaybackListTest.at(-2, "20:09:00"));
		int px = PlaybackCalendarTest.pixel(picture);
		assertTrue(Color.green(px) > Color.red(px) + 0x30 && Color.green(px) > Color.blue(px) + 0x30);
	}

	@Test
	public void aTimeWithNothingRecordedIsSaidSo() throws Exception {
		Activity search = search(1, -1, 12, 0, 12, 30);
		search.findViewById(R.id.btnPlay).performClick();
		Activity player = PlaybackStart.next(search);
		PlaybackStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(player.getString(R.string.noRecData), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * From the device list: the recorder's playback, which opens on its list, then the search from the list's calendar
	 * button, set to the channel and, on the day so many days back, the hours and minutes from and to.
	 */
	Activity search(int channel, int day, int fromHour, int fromMinute, int toHour, int toMinute) throws Exception {
		Activity list = PlaybackStart.playback(recorder);
		assertTrue(list instanceof PlaybackList);
		PlaybackStart.waitFor(() -> !PlaybackListTest.rows(list).isEmpty());
		list.findViewById(R.id.ivPlaybackCalendar).performClick();
		Activity search = PlaybackStart.next(list);
		search.findViewById(R.id.tvChannel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel - 1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		pick(search, R.id.tvStartDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		pick(search, R.id.tvStartTime, fromHour, fromMinute);
		pick(search, R.id.tvEndDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		pick(search, R.id.tvEndTime, toHour, toMinute);
		return search;
	}

	/** Taps the field and sets its date (year, month, day) or time (hour, minute) in the picker it opens. */
	static void pick(Activity search, int field, int... value) {
		search.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		if (picker instanceof DatePickerDialog)
			((DatePickerDialog) picker).updateDate(value[0], value[1], value[2]);
		else
			((TimePickerDialog) picker).updateTime(value[0], value[1]);
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
	}
}
