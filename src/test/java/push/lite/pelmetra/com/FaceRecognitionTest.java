/*
 * Tests the face list and face log reached from a face camera's live view. Before each test a
 * camera starts and its live view opens, then the face list is opened and must first show "No
 * items". Next, a face named Bea is added through the add dialog, with a picture the camera
 * supplies, and the setup waits until Bea is listed. The tests build on that one face: pictures in
 * list and log, a refused empty name, kept remarks, deletion, and adding or removing a photo in
 * the dialog's pager. The helpers pictured, pictures, shown and saveFace read the views and the
 * latest dialog that those steps leave.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AiEventsStart.texts;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.LPRTest.click;
import static push.lite.pelmetra.com.LPRTest.row;
import static push.lite.pelmetra.com.LPRTest.shows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import java.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The face list and the face log of a face-recognising camera, opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
	Recorder camera;
	Activity faces;

	@Before
	public void open() throws Exception {
		camera = Recorder.start("admin", "123456").camera("VAFR", "");
		Activity live = AiEventsStart.openLive(camera);
		faces = AiEventsStart.tap(live, R.id.rlFaceRecog);
		// Waiting for the empty list makes sure the first load is done before the add dialog is
		// opened.
		waitFor(() -> shows(faces, "No items"));
		// the camera knows no face until the user adds one: the camera takes her picture, the user names her
		AppStart.tap(faces.findViewById(R.id.llDevAdd));
		AppStart.settle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewPager pages = d.findViewById(R.id.vpPhotoPager);
		// The camera supplies the picture, so the step waits until exactly one attached page of
		// the pager holds a bitmap.
		AppStart.tap(d.findViewById(R.id.ivPhotoAddImage));
		waitFor(() -> pictures(pages) == 1);
		AppStart.reach((EditText) d.findViewById(R.id.etFaceName)).setText("Bea");
		AppStart.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
		waitFor(() -> shows(faces, "Bea"));
	}

	@After
	public void stop() {
		camera.stop();
	}

	/**
	 * True only when the image's drawable is a BitmapDrawable; a null drawable or any other
	 * drawable type counts as no picture.
	 */
	static boolean pictured(View v) {
		return ((ImageView) v.findViewById(R.id.ivPhotoImage)).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void listsTheFacesAndTheirLogWithPictures() throws Exception {
		waitFor(() -> pictured(row(faces, "Bea")));
		assertTrue(pictured(row(faces, "Bea")));

		// Two log entries for Bea, one and three hours back, which is why exactly two "Bea" texts
		// are expected in the log.
		camera.analytics().face("Bea", LocalDateTime.now().minusHours(1));
		camera.analytics().face("Bea", LocalDateTime.now().minusHours(3));
		Activity log = AiEventsStart.next(click(faces, faces.getString(R.string.faceRecognitionLog)));
		waitFor(() -> shows(log, "Bea") && pictured(row(log, "Bea")));
		assertTrue(pictured(row(log, "Bea")));
		assertEquals(2, texts(log.getWindow().getDecorView()).stream().filter("Bea"::equals).count());
		AppStart.tap(row(log, "Bea").findViewById(R.id.rlListItem));
		AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
		// The image's root view lets pictured search the whole dialog for ivPhotoImage.
		waitFor(() -> pictured(detail.findViewById(R.id.ivPhotoImage).getRootView()));
		assertTrue(pictured(detail.findViewById(R.id.ivPhotoImage).getRootView()));
		assertTrue(texts(detail.getWindow().getDecorView()).contains(log.getString(R.string.lprListWhite)));
	}

	@Test
	public void aFaceNeedsANameAndKeepsTheNewOne() throws Exception {
		AppStart.tap(row(faces, "Bea").findViewById(R.id.rlListItem));
		AppStart.settle();
		// An empty name is refused with the ruleInputErr toast, filled in with the faceName label,
		// and the dialog shows again, so the next saveFace finds it as the latest dialog.
		saveFace("");
		assertEquals(String.format(faces.getString(R.string.ruleInputErr), faces.getString(R.string.faceName)), ShadowToast.getTextOfLatestToast());
		saveFace("Beatrix");
		waitFor(() -> shows(faces, "Beatrix"));
		// shows matches whole texts, so "Bea" is not found inside "Beatrix"; this proves the old
		// name is gone rather than kept next to the new one.
		assertFalse(shows(faces, "Bea"));
	}

	@Test
	public void aRefusedFaceKeepsTheRemarksTyped() throws Exception {
		AppStart.tap(row(faces, "Bea").findViewById(R.id.rlListItem));
		AppStart.settle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppStart.reach((EditText) d.findViewById(R.id.etFaceRemarks)).setText("Night shift");
		saveFace("");
		// After the refusal the latest dialog is the one shown again, and it must still hold the
		// remarks typed before.
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Night shift", ((EditText) again.findViewById(R.id.etFaceRemarks)).getText().toString());
	}

	@Test
	public void aDeletedFaceLeavesTheList() throws Exception {
		// Puts the list into edit mode, where each row's tbDelete control is used.
		AppStart.tap(faces.findViewById(R.id.llDevEdit));
		AppStart.tap(row(faces, "Bea").findViewById(R.id.tbDelete));
		AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shows(faces, "No items")); // the list loaded again
		assertFalse(shows(faces, "Bea"));
	}

	@Test
	public void theCameraAddsAPictureOfTheFaceAndOneCanGo() throws Exception {
		AppStart.tap(row(faces, "Bea").findViewById(R.id.rlListItem));
		AppStart.settle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewPager pages = d.findViewById(R.id.vpPhotoPager);
		assertEquals(2, pages.getAdapter().getCount()); // her picture and a page to add one
		pages.setCurrentItem(1, false); // the user swipes to the page that adds one
		AppStart.tap(shown(pages).findViewById(R.id.ivPhotoAddImage));
		// The adapter grows from 2 to 3 pages once the camera's new picture arrives.
		waitFor(() -> pages.getAdapter().getCount() == 3);
		assertEquals(1, pages.getCurrentItem()); // the new picture shows
		waitFor(() -> pictures(pages) == 2);
		assertEquals(2, pictures(pages));

		AppStart.tap(shown(pages).findViewById(R.id.ivDelete)); // the picture shown goes
		AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// After the confirmed delete the adapter is back to 2 pages: the original picture and the
		// add page.
		waitFor(() -> pages.getAdapter().getCount() == 2);
		assertEquals(2, pages.getAdapter().getCount());
	}

	/** How many of the pager's pages show a picture. */
	static int pictures(ViewPager pages) {
		// Only pages the pager has attached as child views are counted, not every page its adapter
		// holds.
		int n = 0;
		for (int i = 0; i < pages.getChildCount(); i++) {
			ImageView iv = pages.getChildAt(i).findViewById(R.id.ivPhotoPageImage);
			if (iv != null && iv.getDrawable() instanceof BitmapDrawable) n++;
		}
		return n;
	}

	/** The pager's page in view. */
	static View shown(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) return pages.getChildAt(i);
		return null;
	}

	/** Names the face in the dialog that shows and saves it. */
	static void saveFace(String name) {
		// Works on whatever dialog showed last, so the caller must have opened the face dialog
		// just before.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppStart.reach((EditText) d.findViewById(R.id.etFaceName)).setText(name);
		AppStart.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
	}
}
