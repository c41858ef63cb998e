package com.pelmetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.time.LocalDate;
import java.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import push.lite.pelmetra.com.AiEventsStart;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.R;
import standin.Recorder;

/** The people counted by a recorder (IVS), opened from its live view: by day and hour, as a graph, filtered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IVSTest {
	/**
	 * Set by open and stopped after each test.
	 */
	Recorder recorder;

	@After
	public void stop() {
		recorder.stop();
	}

	Activity open(Recorder r) throws Exception {
		recorder = r;
		Activity ivs = AiEventsStart.tap(AiEventsStart.openLive(r), R.id.rlIVS);
		// The list has no adapter until its data has come.
		waitFor(() -> list(ivs).getAdapter() != null);
		return ivs;
	}

	static ListView list(Activity ivs) {
		return ivs.findViewById(R.id.lvIvsList);
	}

	/** The row of the list for that day, hour or month: its subject, in and out counts. */
	static String row(Activity ivs, String subject) {
		ListAdapter a = list(ivs).getAdapter();
		// Returns null when the list has no adapter or no row with that subject.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list(ivs));
			String s = ((TextView) v.findViewById(R.id.ivs_subject)).getText().toString();
			if (s.equals(subject))
				return s + " " + ((TextView) v.findViewById(R.id.ivs_in)).getText() + " " + ((TextView) v.findViewById(R.id.ivs_out)).getText();
		}
		return null;
	}

	/**
	 * Only exact ARGB matches count: 0xFF00FF00 is green and 0xFFFF00FF is magenta.
	 */
	static int colour(Bitmap b, int colour) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == colour) n++;
		return n;
	}

	@Test
	public void countsPeopleByDayAndHourAndDrawsThemAsAGraph() throws Exception {
		Recorder r = Recorder.start("admin", "123456");
		LocalDate day = LocalDate.now();
		// Channel 1 today: 6+3+2 = 11 in and 0+1+4 = 5 out. The 09:00 hour alone has 6+3 = 9 in
		// and 0+1 = 1 out.
		r.analytics().count(1, day.atTime(9, 10), 6, 0);
		r.analytics().count(1, day.atTime(9, 50), 3, 1);
		r.analytics().count(1, day.atTime(13, 30), 2, 4);
		r.analytics().count(2, day.atTime(9, 20), 40, 40); // another channel than the one shown
		r.analytics().count(1, day.minusMonths(1).atTime(9, 0), 100, 100); // another month
		Activity ivs = open(r);
		// The day of the month is the row's subject.
		String today = "" + day.getDayOfMonth();
		// the month, a row a day: today's visitors in and out
		assertEquals(today + " 11 5", row(ivs, today));
		// a day, a row an hour
		list(ivs).performItemClick(null, Integer.parseInt(today) - 1, 0);
		// The day clicked is at position day − 1, and its hour rows take a moment to come.
		waitFor(() -> row(ivs, "09-10") != null);
		assertEquals("09-10 9 1", row(ivs, "09-10"));
		assertEquals("13-14 2 4", row(ivs, "13-14"));

		// turned on its side, the phone draws the day as bars: green in, magenta out
		RuntimeEnvironment.setQualifiers("+land");
		ivs.onConfigurationChanged(ivs.getResources().getConfiguration());
		waitFor(() -> ((ViewPager) ivs.findViewById(R.id.vpIvsGraphView)).getAdapter() != null);
		ViewPager pager = ivs.findViewById(R.id.vpIvsGraphView);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// of the three pages (yesterday, today, tomorrow) only today's holds counts
		int drawn = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page is laid out and drawn at 960 × 540 before its pixels are counted.
			Bitmap b = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
			View graph = pager.getChildAt(i);
			graph.layout(0, 0, 960, 540);
			graph.draw(new Canvas(b));
			// A page counts as drawn only when it has both green and magenta.
			if (colour(b, 0xFF00FF00) > 0 && colour(b, 0xFFFF00FF) > 0) drawn++;
		}
		assertEquals(1, drawn);
	}

	static int rows(Activity ivs) {
		return list(ivs).getAdapter() == null ? 0 : list(ivs).getAdapter().getCount();
	}

	@Test
	public void aMonthPickedInTheYearIsTheMonthShown() throws Exception {
		Recorder r = Recorder.start("admin", "123456");
		// 5 in and 2 out on April 10th of this year.
		r.analytics().count(1, LocalDate.now().withMonth(4).withDayOfMonth(10).atTime(9, 0), 5, 2);
		Activity ivs = open(r);
		// Back leaves the month for the year, which has 12 rows.
		ivs.findViewById(R.id.ivBack).performClick(); // up to the year
		waitFor(() -> rows(ivs) == 12);
		// January 31st, then back up to the year
		list(ivs).performItemClick(null, 0, 0);
		waitFor(() -> rows(ivs) == 31);
		list(ivs).performItemClick(null, 30, 0);
		waitFor(() -> rows(ivs) == 24);
		// Two backs go from the day to the month, then to the year.
		ivs.findViewById(R.id.ivBack).performClick();
		ivs.findViewById(R.id.ivBack).performClick();
		waitFor(() -> rows(ivs) == 12);
		list(ivs).performItemClick(null, 3, 0); // April, a month of 30 days
		// The wait ends at 30 rows or more, so an exact 30 rules out a January of 31 rows left on
		// screen.
		waitFor(() -> rows(ivs) >= 30);
		assertEquals(30, rows(ivs));
		assertEquals("10 5 2", row(ivs, "10"));
	}

	@Test
	public void aPeriodStillToComeIsFlaggedAndCountsNothing() throws Exception {
		Activity ivs = open(Recorder.start("admin", "123456"));
		// Moves on to the period that has not begun yet.
		ivs.findViewById(R.id.ibDown).performClick();
		waitFor(() -> row(ivs, "1") != null && row(ivs, "1").equals("1 0 0"));
		assertEquals(ivs.getString(R.string.pbOutRange), ShadowToast.getTextOfLatestToast());
		// The first day of that period shows 0 in and 0 out.
		assertEquals("1 0 0", row(ivs, "1"));
	}

	@Test
	public void theFilterCountsOnlyTheChosenStatistics() throws Exception {
		// A camera with two statistics, in and out, then a count of 7 in and 3 out.
		Recorder camera = Recorder.start("admin", "123456").camera("", "INFLOW-PEOPLE_IN-1,OUTFLOW-PEOPLE_OUT-2");
		camera.analytics().count(1, LocalDateTime.now(), 7, 3);
		Activity ivs = open(camera);
		String today = "" + LocalDate.now().getDayOfMonth();
		// both statistics are counted together in one column
		waitFor(() -> (today + " 10 10").equals(row(ivs, today)));
		assertEquals(today + " 10 10", row(ivs, today));
		Activity filter = AiEventsStart.tap(ivs, R.id.ivEventFilter);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		filter.getWindow().getDecorView().findViewsWithText(found, "OUTFLOW", View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		filter.findViewById(R.id.ivBack).performClick();
		AiEventsStart.back(ivs, filter);
		// With only the in statistic counted, each column shows 7.
		waitFor(() -> (today + " 7 7").equals(row(ivs, today)));
		assertEquals(today + " 7 7", row(ivs, today));
	}
}
