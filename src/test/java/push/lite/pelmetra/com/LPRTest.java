/*
 * Tests the plate list and plate log reached from a plate camera's live view. Before each test a
 * camera starts, its live view opens, and the plate screen is reached from it. A plate "VAN2024"
 * named "Van" is then added, and the setup waits until it is listed. The tests add, edit and
 * delete plates, cover both refusal paths and the remarks kept after a refusal, and check the
 * log's picture and its search by plate and start date. The static helpers shows, row, savePlate
 * and click act on the activity's views or the latest dialog; FaceRecognitionTest reuses shows,
 * row and click.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AiEventsStart.texts;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The plate list and the plate log of a plate-reading camera, opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class LPRTest {
	Recorder camera;
	Activity lpr;

	@Before
	public void open() throws Exception {
		camera = Recorder.start("admin", "123456").camera("LPR", "");
		// lpr is the plate screen returned by the tap on rlLPR in the camera's live view.
		lpr = AiEventsStart.tap(AiEventsStart.openLive(camera), R.id.rlLPR);
		// the camera knows no plate until the user adds one
		AppStart.tap(lpr.findViewById(R.id.llDevAdd));
		// savePlate fills the dialog that the add tap just opened.
		savePlate("Van", "VAN2024");
		waitFor(() -> shows(lpr, "VAN2024"));
	}

	@After
	public void stop() {
		camera.stop();
	}

	/**
	 * Matches whole texts through List.contains, so "VAN" does not match "VAN2024".
	 */
	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The list row that shows the text. */
	static View row(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// findViewsWithText matches case-insensitively by containment, so "Bus" would also match a
		// view reading "BUS3030"; the first view found wins, and an empty result throws.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (((View) row.getParent()).getId() != R.id.llContentList) row = (View) row.getParent();
		return row;
	}

	/** Types into the plate dialog that shows and saves it. */
	static void savePlate(String name, String plate) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppStart.reach((EditText) d.findViewById(R.id.etLprUserName)).setText(name);
		AppStart.reach((EditText) d.findViewById(R.id.etLprPlate)).setText(plate);
		AppStart.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
	}

	@Test
	public void addsEditsAndDeletesAPlate() throws Exception {
		assertTrue(shows(lpr, "Van"));
		AppStart.tap(lpr.findViewById(R.id.llDevAdd));
		savePlate("Bus", "BUS3030");
		waitFor(() -> shows(lpr, "BUS3030"));
		assertTrue(shows(lpr, "Bus"));

		// Tapping the row opens its edit dialog, and savePlate replaces the plate there.
		AppStart.tap(row(lpr, "BUS3030").findViewById(R.id.rlListItem));
		savePlate("Bus", "BUS3031");
		waitFor(() -> shows(lpr, "BUS3031"));
		assertFalse(shows(lpr, "BUS3030"));

		// Turns on edit mode, in which each row's tbDelete control is used.
		AppStart.tap(lpr.findViewById(R.id.llDevEdit));
		AppStart.tap(row(lpr, "BUS3031").findViewById(R.id.tbDelete));
		AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shows(lpr, "VAN2024") && !shows(lpr, "BUS3031")); // the list loaded again
		assertFalse(shows(lpr, "Bus"));
		assertTrue(shows(lpr, "VAN2024"));
	}

	@Test
	public void aShortPlateIsRefusedByTheAppAndATakenOneByTheCamera() throws Exception {
		AppStart.tap(lpr.findViewById(R.id.llDevAdd));
		savePlate("Bus", "BU1");
		// The app's refusal shows its toast right away, so no wait is needed here, while the
		// camera's refusal below arrives later and is waited for.
		assertEquals(String.format(lpr.getString(R.string.ruleInputErr), lpr.getString(R.string.lprPlate)), ShadowToast.getTextOfLatestToast());
		// the dialog shows again with what was typed
		savePlate("Bus", "VAN2024");
		// The camera refuses a plate already stored, and the app shows the camera's own message.
		waitFor(() -> "Plate VAN2024 exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Plate VAN2024 exists", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(lpr, "Bus"));
	}

	@Test
	public void aRefusedPlateKeepsTheRemarksTyped() throws Exception {
		AppStart.tap(lpr.findViewById(R.id.llDevAdd));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppStart.reach((EditText) d.findViewById(R.id.etRemarks)).setText("Night shift");
		savePlate("Bus", "BU1");
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Night shift", ((EditText) again.findViewById(R.id.etRemarks)).getText().toString());
	}

	@Test
	public void thePlateLogListsWhatTheCameraReadWithItsPicture() throws Exception {
		// One read of the registered plate and one of an unregistered plate; the log must show the
		// registered one beside its name "Van".
		camera.analytics().plate("VAN2024", LocalDateTime.now().minusHours(1));
		camera.analytics().plate("KLM5566", LocalDateTime.now().minusHours(2));
		Activity log = AiEventsStart.next(click(lpr, lpr.getString(R.string.lprLogTitle)));
		waitFor(() -> shows(log, "KLM5566"));
		// the user's plate by its name, the other one as a visitor's
		assertTrue(shows(log, "VAN2024") && shows(log, "Van"));
		AppStart.tap(row(log, "KLM5566").findViewById(R.id.rlListItem));
		AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
		// Waits until the camera's picture has been decoded into the detail dialog.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.ivPhotoImage)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap());
	}

	@Test
	public void theSearchListsThePlateAskedForFromTheChosenDayBack() throws Exception {
		// Nanoseconds are cleared so every read time sent to the camera is a whole second.
		LocalDateTime now = LocalDateTime.now().withNano(0);
		// Reads on day D: VAN2024 at D-3, KLM5566 at D-3 a minute earlier, and VAN2024 five
		// minutes ago. Searching "VAN" from D-2 should list only the first, so the log ends with
		// one VAN2024 and no KLM5566.
		camera.analytics().plate("VAN2024", now.minusDays(3));
		camera.analytics().plate("KLM5566", now.minusDays(3).minusMinutes(1));
		camera.analytics().plate("VAN2024", now.minusMinutes(5));
		Activity log = AiEventsStart.next(click(lpr, lpr.getString(R.string.lprLogTitle)));
		// The unfiltered log must have loaded before the search fields are used.
		waitFor(() -> shows(log, "KLM5566"));
		AppStart.tap(log.findViewById(R.id.ivSearch));
		AppStart.reach((EditText) log.findViewById(R.id.etLprPlate)).setText("VAN");
		AppStart.tap(log.findViewById(R.id.tvStartDate));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = now.toLocalDate().minusDays(2);
		// DatePickerDialog counts months from 0, so March is passed as 2.
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		AppStart.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
		AppStart.tap(log.findViewById(R.id.btnSearch));
		// The date of the three-day-old read as the log prints it, such as 2024/05/07.
		String read = now.minusDays(3).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		waitFor(() -> shows(log, read));
		assertFalse(shows(log, "KLM5566"));
		assertEquals(1, texts(log.getWindow().getDecorView()).stream().filter("VAN2024"::equals).count());
	}

	/** Taps the view showing the text; returns the screen it is on. */
	static Activity click(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// Uses the same case-insensitive containment match as row, tapping the first view found.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		AppStart.tap(found.get(0));
		AppStart.settle();
		// Returns the same activity it was given; callers pass it to AiEventsStart.next to get the
		// screen the tap started.
		return a;
	}
}
