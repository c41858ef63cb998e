/*
 * Tests the device list from a fresh start, with a Recorder answering as the device. It covers
 * adding, playback login errors, editing through the long-press menu, reordering and deleting in
 * edit mode, folders, export and import, and the tablet layout. The helpers at the end act as a
 * user. addDevice opens, fills and saves the manual form; row and titles find rows by their shown
 * text; touch and hold dispatch gestures and then idle the main looper. DeviceDetailTest imports
 * these helpers, so changing them changes that class's tests too.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.PlaybackStart.back;
import static push.lite.pelmetra.com.PlaybackStart.next;
import static push.lite.pelmetra.com.PlaybackStart.save;
import static push.lite.pelmetra.com.PlaybackStart.shown;
import static push.lite.pelmetra.com.PlaybackStart.tap;
import static push.lite.pelmetra.com.PlaybackStart.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The device list's jobs, from the launcher on, with the stand-in recorder as the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	Recorder recorder;

	@Before
	public void start() {
		AppStart.freshStart();
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		// This also stops the extra recorders that a test starts, such as locked and gone.
		for (Recorder r : Recorder.running()) r.stop();
	}

	@Test
	public void recorderAddedFromTheFormShowsLoggedInAndTappingItPlays() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		addDevice(list, "Shop", recorder, "123456");
		// the row shows the type that the login read from the recorder
		assertEquals(List.of("Shop", recorder.host() + ":" + recorder.port(), "Stand-in DVR"), texts(row(list, "Shop")));
		tap(row(list, "Shop"));
		// In the list's normal mode, a tap starts LiveViewMobile directly.
		assertEquals(LiveViewMobile.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playbackAskedOfEachDeviceAnswersWithItsLoginStatus() throws Exception {
		Recorder locked = Recorder.start("admin", "123456"), gone = Recorder.start("admin", "123456");
		DeviceList list = AppStart.toDeviceList();
		addDevice(list, "Shop", recorder, "123456");
		addDevice(list, "Locked", locked, "123456");
		addDevice(list, "Gone", gone, "123456");
		// at the recorders: a new password for one, the other switched off
		HttpURLConnection change = (HttpURLConnection) new URL("http://" + locked.host() + ":" + locked.port()
				+ "/cgi-bin/supervisor/PwdGrp.cgi?action=update&user=admin&pwd=654321").openConnection();
		change.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:123456".getBytes()));
		assertEquals(200, change.getResponseCode());
		// gone is stopped after it was added, so its saved address no longer answers.
		gone.stop();
		// Playback mode makes a tap log in to the device before anything opens.
		list.findViewById(R.id.llDevPlayback).performClick();
		tap(row(list, "Locked"));
		// The toast follows a login that fails later, so the test polls until one naming Locked
		// appears.
		waitFor(() -> ("" + ShadowToast.getTextOfLatestToast()).contains("Locked"));
		// the title, and the address of a device that NATT doesn't relay through this phone's 127.0.0.1
		assertEquals(list.getString(R.string.errHttp401) + "\nLocked(" + locked.host() + ":" + locked.port() + ")", ShadowToast.getTextOfLatestToast());
		tap(row(list, "Gone"));
		waitFor(() -> ("" + ShadowToast.getTextOfLatestToast()).contains("Gone"));
		assertEquals(list.getString(R.string.errIPAdd) + "\nGone(" + gone.host() + ":" + gone.port() + ")", ShadowToast.getTextOfLatestToast());
		// Earlier starts are cleared so that the wait below is met only by the start that tapping
		// Shop causes.
		shadowOf(list).clearNextStartedActivities();
		tap(row(list, "Shop"));
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().contains("Playback"));
	}

	@Test
	public void heldDeviceEditsThroughItsCommandList() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		addDevice(list, "Shop", recorder, "123456");
		hold(row(list, "Shop"));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(List.of(shadowOf(menu).getItems()).indexOf(list.getString(R.string.diaEdit)));
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) next(list);
		// The edit form opens on the device's saved entry; only its title is changed before
		// saving.
		AppStart.reach((EditText) detail.findViewById(R.id.devtitle_edit)).setText("Office");
		save(detail);
		assertEquals(list.getString(R.string.DevEditOk), ShadowToast.getTextOfLatestToast());
		back(list, detail);
		// No view still shows the old title, so the entry was replaced rather than copied.
		assertNull(shown(list.getWindow().getDecorView(), "Shop"));
		// The type read at login is kept through the edit.
		assertEquals("Stand-in DVR", texts(row(list, "Office")).get(2));
	}

	@Test
	public void editModeReordersByDragAndDeletesAfterConfirming() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		for (String title : new String[] { "Shop", "Home", "Barn" })
			addDevice(list, title, recorder, "123456");
		// Edit mode shows the rows in drag_list, which handles reordering and delete toggles.
		list.findViewById(R.id.llDevEdit).performClick();
		AppStart.settle();
		ListView drag = list.findViewById(R.id.drag_list);
		// Barn's handle (right end) dragged onto Shop's place
		View barn = row(drag, "Barn"), shop = row(drag, "Shop");
		// x is 20 px in from the right edge, where the drag handle is, and the target is the
		// vertical middle of Shop's row. On a 400 px list, for example, x is 380.
		int x = drag.getWidth() - 20, to = shop.getTop() + shop.getHeight() / 2;
		touch(drag, MotionEvent.ACTION_DOWN, x, barn.getTop() + barn.getHeight() / 2);
		touch(drag, MotionEvent.ACTION_MOVE, x, to);
		touch(drag, MotionEvent.ACTION_UP, x, to);
		// A second click leaves edit mode, and the new order is saved at that moment.
		list.findViewById(R.id.llDevEdit).performClick(); // done: the order is saved
		AppStart.settle();
		// Barn moves from third to first, and Shop and Home each move down one place.
		assertEquals(List.of("Barn", "Shop", "Home"), titles(list));
		// Home's delete toggle (left end), then No, then again and Yes
		list.findViewById(R.id.llDevEdit).performClick();
		AppStart.settle();
		View home = row(drag, "Home");
		// x = 10 lands on the row's left end, where the delete toggle is.
		touch(drag, MotionEvent.ACTION_DOWN, 10, home.getTop() + home.getHeight() / 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's message is the title of the device to be deleted.
		assertEquals("Home", shadowOf(confirm).getMessage());
		// No keeps Home, so the same touch can be repeated below to reach Yes.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle();
		touch(drag, MotionEvent.ACTION_DOWN, 10, home.getTop() + home.getHeight() / 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		list.findViewById(R.id.llDevEdit).performClick();
		AppStart.settle();
		// The deletion is shown in the list once edit mode is closed.
		assertEquals(List.of("Barn", "Shop"), titles(list));
	}

	@Test
	public void deviceMovedIntoANewFolderShowsWhenTheFolderOpens() throws Exception {
		// The app hides its folder switch (createListBackLayout); a list left in folder view (GROUP_TYPE 1) shows folders.
		RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", 0).edit().putString("GROUP_TYPE", "1").commit();
		DeviceList list = AppStart.toDeviceList();
		addDevice(list, "Shop", recorder, "123456");
		addDevice(list, "Home", recorder, "123456");
		hold(row(list, "Shop"));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(List.of(shadowOf(menu).getItems()).indexOf(list.getString(R.string.diaMove)));
		AppStart.settle();
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		move.findViewById(R.id.ivFolderAdd).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(name).getView()).getChildAt(1)).setText("Garage");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		// The newly created folder becomes the move target shown in the dialog's title.
		assertEquals("Garage", ((TextView) move.findViewById(R.id.tvMoveTitle)).getText().toString());
		move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		// At the top level, Shop is replaced by the Garage folder, which is listed after Home.
		assertEquals(List.of("Home", "Garage"), titles(list));
		tap(row(list, "Garage"));
		AppStart.settle();
		// Opening the folder lists only the devices it holds.
		assertEquals(List.of("Shop"), titles(list));
		// Back inside a folder returns to the top level instead of closing the list.
		list.onBackPressed();
		AppStart.settle();
		assertEquals(List.of("Home", "Garage"), titles(list));
	}

	@Test
	public void exportedListImportsBack() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		addDevice(list, "Shop", recorder, "123456");
		settings(list, R.id.llSetExport);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // every device
		AppStart.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // file name
		AppStart.settle();
		Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
		// The chooser wraps the share intent, and that intent's stream extra is the exported
		// file's URI.
		Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = list.getContentResolver().openInputStream(file)) {
			assertTrue(new String(in.readAllBytes()).contains("title=\"Shop\""));
		}
		// import: the user picks the exported file
		settings(list, R.id.llSetImport);
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		// The import pick is also a chooser, wrapping a GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The exported file is handed back as the user's pick.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
		AppStart.settle();
		// The toast starts with the number of devices imported, here 1.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 "));
		// Importing adds to the list instead of replacing it, so Shop now appears twice.
		assertEquals(List.of("Shop", "Shop"), titles(list));
		// a file that holds no list is refused with the app's message
		File other = new File(list.getCacheDir(), "notes.xml");
		// The file is well-formed XML but holds no device list.
		Files.writeString(other.toPath(), "<notes/>");
		settings(list, R.id.llSetImport);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(list, "push.lite.pelmetra.com.fileprovider", other))); // as the picker gives it
		assertEquals(list.getString(R.string.FileFormatErr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused import leaves the list unchanged.
		assertEquals(List.of("Shop", "Shop"), titles(list));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
	public void tabletShowsTheTabletDeviceList() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		// The xlarge landscape qualifiers switch the list into HD_MODE, whose layout has the grid
		// button.
		assertTrue(DeviceList.HD_MODE);
		assertNotNull(list.findViewById(R.id.ib4CutGrid));
		addDevice(list, "Shop", recorder, "123456");
		assertEquals(List.of("Shop"), titles(list));
	}

	// ---- what a user does

	/** Fills the device-detail form that the add button's manual choice opens, and saves it. */
	static void addDevice(DeviceList list, String title, Recorder recorder, String password) throws Exception {
		list.findViewById(R.id.llDevAdd).performClick();
		// The positive button of the add dialog is the manual-entry choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) next(list);
		fill(detail, title, recorder.host(), recorder.port(), "admin", password);
		save(detail);
		if (!detail.isFinishing()) save(detail); // the first press read the type of a DVR
		// The form finishes only after a save is accepted, so a device that was never saved fails
		// here.
		assertTrue(detail.isFinishing());
		back(list, detail);
	}

	static void fill(Activity detail, String title, String host, int port, String user, String password) {
		AppStart.reach((EditText) detail.findViewById(R.id.devtitle_edit)).setText(title);
		AppStart.reach((EditText) detail.findViewById(R.id.ip_edit)).setText(host);
		AppStart.reach((EditText) detail.findViewById(R.id.port_edit)).setText("" + port);
		AppStart.reach((EditText) detail.findViewById(R.id.username_edit)).setText(user);
		AppStart.reach((EditText) detail.findViewById(R.id.password_edit)).setText(password);
	}

	/** Opens the settings panel and taps one of its rows. */
	static void settings(DeviceList list, int rowId) {
		list.findViewById(R.id.ibSettings).performClick();
		AppStart.settle();
		list.findViewById(rowId).performClick();
		AppStart.settle();
	}

	/** The device list's row showing the given title. */
	static View row(Activity list, String title) {
		// The title's view sits two levels below its row, so the row is its grandparent.
		return (View) shown(list.getWindow().getDecorView(), title).getParent().getParent();
	}

	/** The child of a list view that shows the given title. */
	static View row(ViewGroup list, String title) {
		View v = shown(list, title);
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}

	/** The titles of the device list's rows, top down. */
	static List<String> titles(DeviceList list) {
		List<String> titles = new ArrayList<>();
		ViewGroup rows = list.findViewById(R.id.llContentList);
		// Only visible RelativeLayout children count as device rows; other children are skipped.
		// Each row's first text is its title.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof android.widget.RelativeLayout && rows.getChildAt(i).getVisibility() == View.VISIBLE)
				titles.add(texts(rows.getChildAt(i)).get(0));
		return titles;
	}

	static void touch(View v, int action, int x, int y) {
		// The coordinates are in the view's own frame, because dispatchTouchEvent is called on it
		// directly.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch, since obtain took it from a shared pool.
		e.recycle();
		// Idling the main looper runs the work the touch posted, so callers see its effects right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on a row until its command list shows (the list waits for a second of holding). */
	static void hold(View v) throws InterruptedException {
		// The alert in place before the touch is kept, because getLatestAlertDialog goes on
		// returning an older dialog until a new one shows.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		// The finger stays down while the list's one-second hold elapses, and the wait ends once a
		// new dialog replaces the earlier one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// Lifting the finger ends the press after the menu has opened.
		touch(v, MotionEvent.ACTION_UP, 5, 5);
	}
}
