/*
 * Opens a recorder's rule list from its live view and checks renaming a rule, building a new one,
 * name checks, quick-start rules that cannot be edited, the on/off switch and the tablet route
 * from the device's tile. open() stores the list in the rules field, and edit() and the tests use
 * that field, so open must run first, except in the tablet test, which sets rules itself. Each
 * test starts its own Recorder, which serves rules shown as "Front door" and "MOTION RECORD", and
 * stops it afterwards.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.LPRTest.row;
import static push.lite.pelmetra.com.LPRTest.shows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The rules of a recorder, opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
	Recorder recorder;
	Activity rules;

	@Before
	public void start() {
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	/** The phone's rule list, opened from the recorder's live view. */
	void open() throws Exception {
		Activity live = AiEventsStart.openLive(recorder);
		// The rule engine item is tapped on the live view, and the activity it starts is kept.
		rules = AiEventsStart.tap(live, R.id.rlRuleEngine);
		// Rows are touched only after "Front door" appears, which shows the list has loaded.
		waitFor(() -> shows(rules, "Front door"));
	}

	/** Opens the rule in edit mode, as the list's edit button then a tap on the rule do. */
	Activity edit(String rule) throws Exception {
		// Edit mode comes first: without it, a tap on the quick-start rule only shows a toast, as
		// aRuleNeedsANameAndQuickStartRulesStayShut checks.
		AppStart.tap(rules.findViewById(R.id.llDevEdit));
		AppStart.tap(row(rules, rule).findViewById(R.id.rlListItem));
		AppStart.settle();
		// The detail screen is built from the intent the list started, then awaited until it shows
		// the rule's name.
		Activity detail = AiEventsStart.next(rules);
		waitFor(() -> shows(detail, rule));
		return detail;
	}

	@Test
	public void opensARuleChangesItAndSavesIt() throws Exception {
		open();
		assertTrue(shows(rules, "MOTION RECORD"));
		Activity detail = edit("Front door");
		assertTrue(shows(detail, "Channel(CH1)"));
		AppStart.reach((EditText) detail.findViewById(R.id.etRuleName)).setText("Back door");
		AppStart.tap(detail.findViewById(R.id.btnSave));
		// A successful save finishes the detail; back() then returns the list through restart,
		// start and resume, after which the new name is awaited.
		waitFor(detail::isFinishing);
		AiEventsStart.back(rules, detail);
		waitFor(() -> shows(rules, "Back door"));
		assertFalse(shows(rules, "Front door"));
		// what the rule does stayed as it was
		Activity again = edit("Back door");
		// The name changed, but the rule's channel, target and schedule lines must still be shown.
		assertTrue(shows(again, "Channel(CH1)") && shows(again, "Target(Phone)") && shows(again, "Office hours"));
	}

	@Test
	public void aNewRuleTakesAnEventAndAnAction() throws Exception {
		open();
		AppStart.tap(rules.findViewById(R.id.llDevAdd));
		Activity detail = AiEventsStart.next(rules);
		AppStart.tap(within(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Event")); // the one template
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.llContentBox)).getChildCount() == 3); // event, action, timer
		AppStart.reach((EditText) detail.findViewById(R.id.etRuleName)).setText("Garage");
		// Box 0 is the event box and box 1 the action box, in the order the template laid out.
		add(detail, 0, "Motion");
		add(detail, 1, "Push");
		AppStart.tap(detail.findViewById(R.id.btnSave));
		waitFor(detail::isFinishing);
		AiEventsStart.back(rules, detail);
		waitFor(() -> shows(rules, "Garage"));
		assertTrue(shows(rules, "Garage"));
	}

	/** Adds the item to the rule's box through the box's add button, keeping what the item's dialog offers. */
	static void add(Activity detail, int box, String item) {
		// Each box's own add button opens that box's item dialog.
		AppStart.tap(((ViewGroup) detail.findViewById(R.id.llContentBox)).getChildAt(box).findViewById(R.id.ibEventAdd));
		AppStart.tap(within(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
		AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
	}

	/** The clickable view holding the text. */
	static View within(View root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match is taken, and get(0) throws if the text is nowhere in the view; the loop
		// then climbs to the nearest clickable ancestor.
		View v = found.get(0);
		while (!v.isClickable()) v = (View) v.getParent();
		return v;
	}

	@Test
	public void aRuleNeedsANameAndQuickStartRulesStayShut() throws Exception {
		open();
		AppStart.tap(row(rules, "MOTION RECORD").findViewById(R.id.rlListItem));
		AppStart.settle();
		assertEquals("This rule cannot be edit.", ShadowToast.getTextOfLatestToast());
		Activity detail = edit("Front door");
		AppStart.reach((EditText) detail.findViewById(R.id.etRuleName)).setText("");
		AppStart.tap(detail.findViewById(R.id.btnSave));
		// The error toast names the empty field through the ruleItemName string.
		assertEquals(String.format(detail.getString(R.string.ruleInputErr), detail.getString(R.string.ruleItemName)),
				ShadowToast.getTextOfLatestToast());
		// Still not finishing shows that the save was refused.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aRuleSwitchedOffStaysOff() throws Exception {
		open();
		ToggleButton status = row(rules, "Front door").findViewById(R.id.tbStatus);
		AiEventsStart.answered(() -> AppStart.tap(status));
		AppStart.tap(rules.findViewById(R.id.ivRefresh)); // the list empties and loads again
		waitFor(() -> shows(rules, "Front door"));
		// The row is looked up again after the reload rather than reusing status, since the list
		// was emptied and filled anew.
		assertFalse(((ToggleButton) row(rules, "Front door").findViewById(R.id.tbStatus)).isChecked());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void aTabletOpensARuleFromTheDevicesTile() throws Exception {
		// This test goes through the launcher, so the app's statics are reset first.
		AppStart.freshStart();
		DeviceList list = AppStart.toDeviceList();
		DeviceListTest.addDevice(list, "Shop", recorder, "123456");
		LiveViewHdTest.tap(list, "Shop");
		LiveViewHdTest.alone(list);
		AppStart.tap(list.findViewById(R.id.ibRuleEngine));
		rules = AiEventsStart.next(list);
		waitFor(() -> shows(rules, "Front door"));
		AppStart.tap(row(rules, "Front door").findViewById(R.id.rlListItem));
		Activity detail = AiEventsStart.next(rules);
		waitFor(() -> shows(detail, "Front door"));
		assertTrue(shows(detail, "Channel(CH1)"));
		list.mHD.onDestroy(); // the tile logs out, as when the list closes
		// The test ends only once the tile has disconnected.
		waitFor(() -> !LiveViewHdTest.connected(list));
	}
}
