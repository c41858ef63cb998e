package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.LPRTest.row;
import static push.lite.pelmetra.com.LPRTest.shows;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ToggleButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The rules of a recorder, opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
	Recorder recorder;
	Activity rules;

	@Before
	public void open() throws Exception {
		recorder = Recorder.start("admin", "123456");
		Activity live = AiEventsStart.openLive(recorder);
		rules = AiEventsStart.tap(live, R.id.rlRuleEngine);
		waitFor(() -> shows(rules, "Front door"));
	}

	@After
	public void stop() {
		recorder.stop();
	}

	/** Opens the rule in edit mode, as the list's edit button then a tap on the rule do. */
	Activity edit(String rule) throws Exception {
		rules.findViewById(R.id.llDevEdit).performClick();
		row(rules, rule).findViewById(R.id.rlListItem).performClick();
		AppStart.settle();
		Activity detail = AiEventsStart.next(rules);
		waitFor(() -> shows(detail, rule));
		return detail;
	}

	@Test
	public void opensARuleChangesItAndSavesIt() throws Exception {
		assertTrue(shows(rules, "MOTION RECORD"));
		Activity detail = edit("Front door");
		assertTrue(shows(detail, "Channel(CH1)"));
		((EditText) detail.findViewById(R.id.etRuleName)).setText("Back door");
		detail.findViewById(R.id.btnSave).performClick();
		waitFor(detail::isFinishing);
		AiEventsStart.back(rules, detail);
		waitFor(() -> shows(rules, "Back door"));
		assertFalse(shows(rules, "Front door"));
		// what the rule does stayed as it was
		Activity again = edit("Back door");
		assertTrue(shows(again, "Channel(CH1)") && shows(again, "Target(Phone)") && shows(again, "Office hours"));
	}

	@Test
	public void aRuleNeedsANameAndQuickStartRulesStayShut() throws Exception {
		row(rules, "MOTION RECORD").findViewById(R.id.rlListItem).performClick();
		AppStart.settle();
		assertEquals("This rule cannot be edit.", ShadowToast.getTextOfLatestToast());
		Activity detail = edit("Front door");
		((EditText) detail.findViewById(R.id.etRuleName)).setText("");
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals(String.format(detail.getString(R.string.ruleInputErr), detail.getString(R.string.ruleItemName)),
				ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aRuleSwitchedOffStaysOff() throws Exception {
		ToggleButton status = row(rules, "Front door").findViewById(R.id.tbStatus);
		AiEventsStart.answered(status::performClick);
		rules.findViewById(R.id.ivRefresh).performClick(); // the list empties and loads again
		waitFor(() -> shows(rules, "Front door"));
		assertFalse(((ToggleButton) row(rules, "Front door").findViewById(R.id.tbStatus)).isChecked());
	}
}
