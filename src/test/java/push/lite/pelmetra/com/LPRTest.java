package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AiEventsStart.texts;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
		lpr = AiEventsStart.tap(AiEventsStart.openLive(camera), R.id.rlLPR);
		waitFor(() -> shows(lpr, "ABC1234"));
	}

	@After
	public void stop() {
		camera.stop();
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The list row that shows the text. */
	static View row(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	/** Types into the plate dialog that shows and saves it. */
	static void savePlate(String name, String plate) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etLprUserName)).setText(name);
		((EditText) d.findViewById(R.id.etLprPlate)).setText(plate);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
	}

	@Test
	public void addsEditsAndDeletesAPlate() throws Exception {
		lpr.findViewById(R.id.llDevAdd).performClick();
		savePlate("Van", "VAN2024");
		waitFor(() -> shows(lpr, "VAN2024"));
		assertTrue(shows(lpr, "Van"));

		row(lpr, "VAN2024").findViewById(R.id.rlListItem).performClick();
		savePlate("Van", "VAN2025");
		waitFor(() -> shows(lpr, "VAN2025"));
		assertFalse(shows(lpr, "VAN2024"));

		lpr.findViewById(R.id.llDevEdit).performClick();
		row(lpr, "VAN2025").findViewById(R.id.tbDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(lpr, "ABC1234") && !shows(lpr, "VAN2025")); // the list loaded again
		assertFalse(shows(lpr, "Van"));
		assertTrue(shows(lpr, "ABC1234"));
	}

	@Test
	public void aShortPlateIsRefusedByTheAppAndATakenOneByTheCamera() throws Exception {
		lpr.findViewById(R.id.llDevAdd).performClick();
		savePlate("Van", "VA1");
		assertEquals(String.format(lpr.getString(R.string.ruleInputErr), lpr.getString(R.string.lprPlate)), ShadowToast.getTextOfLatestToast());
		// the dialog shows again with what was typed
		savePlate("Van", "ABC1234");
		waitFor(() -> "Plate ABC1234 exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Plate ABC1234 exists", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(lpr, "Van"));
	}

	@Test
	public void thePlateLogListsWhatTheCameraReadWithItsPicture() throws Exception {
		Activity log = AiEventsStart.next(click(lpr, lpr.getString(R.string.lprLogTitle)));
		waitFor(() -> shows(log, "XYZ9876"));
		assertTrue(shows(log, "ABC1234"));
		row(log, "XYZ9876").findViewById(R.id.rlListItem).performClick();
		AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> ((ImageView) detail.findViewById(R.id.ivPhotoImage)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap());
	}

	/** Clicks the view showing the text; returns the screen it is on. */
	static Activity click(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		AppStart.settle();
		return a;
	}
}
