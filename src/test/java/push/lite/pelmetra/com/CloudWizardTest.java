/*
 * Drives the add-device wizard against a local Cloud account server and a Recorder whose MAC is
 * mapped to its port through ShadowNATTJNILib. Each test opens the wizard from the device list and
 * feeds it the page's calls through CloudTest.page. It then reads the wizard's answer back as the
 * last javascript: URL loaded into its WebView. start must run before every test so that the
 * account, the mapping and CloudTest's tracking exist. stop waits on CloudTest.settled before
 * shutting down the servers, so that no request still in flight meets a stopped server.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import com.pelmetra.NATT.ShadowNATTJNILib;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Cloud;
import standin.Recorder;

/**
 * The cloud wizard that adds a device to the account: its page asks the app to reach the device by its MAC, then adds
 * it to the account's address book.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWizardTest {
	Cloud cloud;
	Recorder recorder;
	String mac;

	@Before
	public void start() {
		cloud = Cloud.start();
		cloud.account("ann", "secret1");
		recorder = Recorder.start("admin", "123456");
		// The colons are removed because this form of the MAC is both the mapping key and the
		// page's MAC= value; for example "02:00:00:00:00:01" becomes "020000000001".
		mac = recorder.mac().replace(":", "");
		// The key is "MAC" plus the bare MAC, so a wizard asking for this MAC is handed the
		// recorder's port.
		ShadowNATTJNILib.map("MAC" + mac, recorder.port());
		CloudTest.track();
	}

	@After
	public void stop() throws Exception {
		// The wait comes before the servers stop, so that a request still outstanding is answered
		// rather than refused.
		CloudTest.settled();
		recorder.stop();
		cloud.stop();
	}

	@Test
	public void theWizardAddsTheDeviceItReachesToTheAccountAndTheListSyncsIt() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		CloudTest.backToList(list, CloudTest.signIn(list, "secret1"));
		CloudTest.settled(); // the sign-in's sync has answered: a later answer would be dropped
		Activity wizard = openWizard(list);
		// The leading "2" comes back as the first field of the wizard's answer.
		CloudTest.page(wizard, "SetNattMac", "2&MAC=" + mac + "&Password=123456&Account=admin");
		AppStart.waitFor(() -> lastCall(wizard).startsWith("javascript:(function(){WebComObject_GetParameter"));
		// The answer is tab-separated: the echoed 2, then 0, then the port. A recorder on port
		// 8080 gives '2\t0\t8080'.
		assertEquals("javascript:(function(){WebComObject_GetParameter('2\\t0\\t" + recorder.port() + "');})()", lastCall(wizard));

		// the page's script puts the device it reached in the account's address book, then asks for a sync
		String item = String.join("&", "c", "Garage", "admin", "123456", "MAC" + mac, "80", mac, "0", "0", "1", "0", "DVR", "",
				"0", "0", "0", "0", "SUPERVISOR", "1");
		// The test sends the address-book update that the page's script would send. The entry is
		// item.MAC<mac>=<fields>, Base64-encoded, and an answer that starts "0\n" counts as
		// accepted.
		assertTrue(PelmetraLib.GetHttpsResponse("https://addressbook.example/cgi-bin/addressbook.cgi?action=update&data="
				+ Base64.getEncoder().encodeToString(("item.MAC" + mac + "=" + item).getBytes()) + "&account_id=ann&password=secret1"
				+ "&sync_type=android").startsWith("0\n"));
		// A Sync action finishes the wizard, which hands control back to the list.
		CloudTest.page(wizard, "setWebAction", "Action=Sync");
		assertTrue(wizard.isFinishing());
		CloudTest.back(list);
		// Garage shows up only after the sync answers, so the test polls for it instead of
		// asserting at once.
		AppStart.waitFor(() -> CloudTest.texts(list).contains("Garage"));
		assertTrue(CloudTest.texts(list).contains("Garage"));
	}

	@Test
	public void aDeviceThatCannotBeReachedIsReportedToThePage() throws Exception {
		Activity wizard = openWizard(AppStart.toDeviceList());
		CloudTest.page(wizard, "SetNattMac", "2&MAC=020000000000&Password=123456&Account=admin");
		AppStart.waitFor(() -> lastCall(wizard).startsWith("javascript:(function(){WebComObject_GetParameter"));
		// A MAC with no mapping is answered with a value starting with a minus sign in the second
		// field, where a reached device gets 0.
		assertTrue(lastCall(wizard).startsWith("javascript:(function(){WebComObject_GetParameter('2\\t-"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void onTheTabletThePagesButtonsTakeTheUserToItsSteps() throws Exception {
		Activity wizard = openWizard(AppStart.toDeviceList());
		float dp = wizard.getResources().getDisplayMetrics().density;
		// The xlarge landscape qualifiers give a window at least 480 dp wide, which is the width
		// the page is told it has.
		assertTrue(wizard.getWindow().getDecorView().getWidth() >= 480 * dp); // the page is told it has 480 dp
		// Button labels and the script functions they call are each '&'-separated, with a tab
		// between the two groups. Next is therefore paired with goNext.
		CloudTest.page(wizard, "setButton", "Back&Next\tgoBack&goNext");
		AppStart.tap(PlaybackStart.shown(wizard.getWindow().getDecorView(), "Next"));
		assertEquals("javascript:(function(){goNext();})()", lastCall(wizard));
		// A lone tab leaves both groups empty, so the earlier Back button must be gone.
		CloudTest.page(wizard, "setButton", "\t"); // a step without buttons
		assertNull(PlaybackStart.shown(wizard.getWindow().getDecorView(), "Back"));
	}

	/** The device list's add button, then EaZy. */
	static Activity openWizard(DeviceList list) throws Exception {
		list.findViewById(R.id.llDevAdd).performClick();
		// In the add dialog, the negative button is the wizard choice; the positive button opens
		// the manual form instead.
		CloudTest.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle();
		return AppStart.open(shadowOf(list).getNextStartedActivityForResult(), list);
	}

	static String lastCall(Activity wizard) {
		// String.valueOf turns a null URL into "null". Before the wizard has answered, the
		// startsWith checks inside waitFor then return false instead of throwing.
		return String.valueOf(shadowOf((WebView) wizard.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
