/*
 * Drives the multi-device group screens end to end under Robolectric, with a Recorder started
 * before each test and every running one stopped after it. The test adds that recorder to the
 * device list, switches the list to groups, and builds a group from its CH1 and CH2 through the
 * device picker and the channel dialog. It then drags CH2 above CH1 in edit mode and checks that
 * an empty title is refused with a toast before saving under a title. Finally it reopens the same
 * form from the list's edit mode and renames the group. channelsOf reads the form's visible
 * channel rows so each step's order can be compared as a list.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.DeviceListTest.*;
import static push.lite.pelmetra.com.PlaybackStart.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pelmetra.playback.ChannelSelectDialog;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** Multi-device groups: channels of the saved devices shown together. */
@RunWith(RobolectricTestRunner.class)
public class MultiDevDetailTest {
	@Before
	public void start() {
		// The password given here is the one addDevice passes below for the same recorder.
		Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		// Stops every running recorder, not only one, so none is left in Recorder.running() for
		// the next test's get(0).
		for (Recorder r : Recorder.running()) r.stop();
	}

	@Test
	public void groupIsMadeReorderedAndRenamed() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		// Only one recorder has been started, so index 0 is the one from start().
		addDevice(list, "Shop", Recorder.running().get(0), "123456");
		// The list is switched to its group view first, so the add button that follows opens a
		// group form rather than a device form.
		list.findViewById(R.id.ivListMultiDev).performClick();
		AppStart.settle();
		// a new group with channels 1 and 2 of the recorder
		list.findViewById(R.id.llDevAdd).performClick();
		AppStart.settle();
		Activity group = next(list);
		group.findViewById(R.id.btnAdd).performClick();
		// The device picker is an alert dialog holding a ListView; row 0 is the one device just
		// added.
		ListView devices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		// The channel dialog fills its rows after it opens, so the test waits until CH2 is shown
		// before looking up any row.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChannelSelectDialog
				&& shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CH2") != null);
		Dialog channels = ShadowDialog.getLatestDialog();
		for (String ch : new String[] { "CH1", "CH2" })
			((ViewGroup) shown(channels.getWindow().getDecorView(), ch).getParent()).findViewById(R.id.iv_ch_snapshot).performClick();
		channels.findViewById(R.id.btnConfirm).performClick();
		AppStart.settle();
		assertEquals(List.of("CH1", "CH2"), channelsOf(group));
		// its edit mode: CH2 dragged by its handle above CH1
		group.findViewById(R.id.btnEdit).performClick();
		AppStart.settle();
		ListView drag = group.findViewById(R.id.drag_list);
		View ch1 = row(drag, "CH1"), ch2 = row(drag, "CH2");
		// Twenty pixels in from the right edge puts the touch on the row's handle, the only place
		// a drag starts from.
		int x = drag.getWidth() - 20;
		// Down at the middle of CH2, a move to the middle of CH1 and the release there drop CH2
		// into CH1's slot.
		touch(drag, MotionEvent.ACTION_DOWN, x, ch2.getTop() + ch2.getHeight() / 2);
		touch(drag, MotionEvent.ACTION_MOVE, x, ch1.getTop() + ch1.getHeight() / 2);
		touch(drag, MotionEvent.ACTION_UP, x, ch1.getTop() + ch1.getHeight() / 2);
		// Pressing edit again leaves edit mode, and the form then lists the channels in their new
		// order.
		group.findViewById(R.id.btnEdit).performClick();
		AppStart.settle();
		assertEquals(List.of("CH2", "CH1"), channelsOf(group));
		((EditText) group.findViewById(R.id.etTitle)).setText("");
		group.findViewById(R.id.btnSave).performClick();
		assertEquals(group.getString(R.string.devTitleBad), ShadowToast.getTextOfLatestToast());
		((EditText) group.findViewById(R.id.etTitle)).setText("Front");
		group.findViewById(R.id.btnSave).performClick();
		back(list, group);
		assertNotNull(shown(list.findViewById(R.id.llContentList), "Front"));
		// the list's edit mode opens the group's form again: renamed, and still in its new order
		list.findViewById(R.id.llDevEdit).performClick();
		AppStart.settle();
		ListView groups = list.findViewById(R.id.drag_list);
		View front = row(groups, "Front");
		// A down and up at the same point in the middle of the row is a tap rather than a drag, so
		// it opens that group's form.
		touch(groups, MotionEvent.ACTION_DOWN, groups.getWidth() / 2, front.getTop() + front.getHeight() / 2);
		touch(groups, MotionEvent.ACTION_UP, groups.getWidth() / 2, front.getTop() + front.getHeight() / 2);
		group = next(list);
		assertEquals(List.of("CH2", "CH1"), channelsOf(group));
		((EditText) group.findViewById(R.id.etTitle)).setText("Back");
		group.findViewById(R.id.btnSave).performClick();
		back(list, group);
		assertNotNull(shown(list.findViewById(R.id.llContentList), "Back"));
		// The old title being gone shows that the rename replaced the entry rather than adding a
		// second one.
		assertNull(shown(list.findViewById(R.id.llContentList), "Front"));
	}

	/** The channels that the group form lists, top down. */
	static List<String> channelsOf(Activity group) {
		List<String> shown = new java.util.ArrayList<>();
		// Looks up slots llCh01 to llCh16 by resource name in index order, reading the label of
		// each visible one, so the list follows the form top down.
		for (int i = 1; i <= 16; i++) {
			View row = group.findViewById(group.getResources().getIdentifier(String.format("llCh%02d", i), "id", group.getPackageName()));
			// Slots that are not visible are skipped, so only channels the form shows are counted.
			if (row.getVisibility() == View.VISIBLE)
				shown.add(((TextView) group.findViewById(group.getResources().getIdentifier(String.format("tvCh%02dChNo", i), "id",
						group.getPackageName()))).getText().toString());
		}
		return shown;
	}
}
