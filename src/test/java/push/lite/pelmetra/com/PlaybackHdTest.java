package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackScalePanel;
import com.roomorama.caldroid.CaldroidFragment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Recorder;

/** Playback on a tablet: the calendar pane with its time line, the player beside it, and the push event log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlaybackHdTest {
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
	public void theCalendarMarksRecordedDaysAndAPickedDayShowsItsTimeLine() throws Exception {
		PlaybackHd hd = (PlaybackHd) PlaybackStart.playback(recorder);
		CaldroidFragment days = hd.mCal.mCalBase.caldroidFragment;
		Calendar yesterday = Calendar.getInstance(), threeDaysAgo = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		PlaybackStart.waitFor(() -> days.isSelectedDate(yesterday.getTime()));
		assertFalse(days.isSelectedDate(threeDaysAgo.getTime()));

		cell(days, yesterday).performClick();
		PlaybackScalePanel line = hd.findViewById(R.id.scalePanel);
		assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), line.getCalendar().get(Calendar.DAY_OF_MONTH));
		PlaybackStart.waitFor(() -> line.isSetRecordDataByDate(yesterday.getTime()));
		System.out.println("TEXTS " + PlaybackStart.texts(hd.getWindow().getDecorView()));
	}

	/** The cell of a day on the calendar's six-week grid, which starts on the Sunday before the month. */
	static View cell(CaldroidFragment days, Calendar day) {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(days.getYear(), days.getMonth() - 1, 1);
		first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
		Calendar d = (Calendar) day.clone();
		d.set(Calendar.HOUR_OF_DAY, 12);
		int index = (int) Math.round((d.getTimeInMillis() - first.getTimeInMillis()) / 86_400_000.0 - 0.5);
		List<View> cells = new ArrayList<>();
		ViewGroup weeks = (ViewGroup) ((ViewGroup) days.getView()).getChildAt(2);
		for (int w = 0; w < weeks.getChildCount(); w++)
			for (int c = 0; c < 7; c++)
				cells.add(((ViewGroup) weeks.getChildAt(w)).getChildAt(c));
		return cells.get(index);
	}
}
