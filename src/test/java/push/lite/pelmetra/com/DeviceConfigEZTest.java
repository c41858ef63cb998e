/*
 * Tests the quick-setup screen against a Cloud account that already holds one device under the
 * Recorder's MAC, so a signed-in device list shows it as Shop. One test signs in, waits for the
 * sync to show Shop, then signs out from the screen and waits for the row to go. The other flips
 * the DDNS toggle and checks both the stored preference and a reopened screen.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Cloud;
import standin.Recorder;

/** The quick setup screen: the cloud account's sign-out and the DDNS choice. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigEZTest {
	Cloud cloud;
	Recorder recorder;

	@Before
	public void start() {
		cloud = Cloud.start();
		recorder = Recorder.start("admin", "123456");
		cloud.account("ann", "secret1");
		// The device id follows the same "MAC" plus colon-less MAC form that the wizard uses.
		cloud.device("ann", "MAC" + recorder.mac().replace(":", ""), "Shop", "admin", "123456", recorder.mac());
		CloudTest.track();
	}

	@After
	public void stop() throws Exception {
		CloudTest.settled();
		recorder.stop();
		cloud.stop();
	}

	@Test
	public void signingOutTakesTheAccountsDevicesOffTheList() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		CloudTest.backToList(list, CloudTest.signIn(list, "secret1"));
		AppStart.waitFor(() -> CloudTest.texts(list).contains("Shop"));
		assertTrue(CloudTest.texts(list).contains("Shop"));

		Activity ez = CloudTest.quickSetup(list);
		// The account-info button must be on screen at this point, since the test later checks
		// that it is hidden.
		AppStart.reach(ez.findViewById(R.id.btnAccInfo));
		AppStart.tap(ez.findViewById(R.id.btnEzLogin));
		// Sign-out completes later, so the test polls the library's login-status field until it
		// reads "logout".
		AppStart.waitFor(() -> "logout".equals(PelmetraLib.pref_cloud_login_status));
		assertEquals(ez.getString(R.string.cloud_signIn), ((TextView) ez.findViewById(R.id.btnEzLogin)).getText().toString());
		assertFalse(ez.findViewById(R.id.btnAccInfo).isShown()); // the account's pages go with it
		CloudTest.backToList(list, ez);
		AppStart.waitFor(() -> !CloudTest.texts(list).contains("Shop"));
		assertFalse(CloudTest.texts(list).contains("Shop"));
	}

	@Test
	public void theDdnsChoiceIsKeptWhenTheScreenCloses() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		Activity ez = CloudTest.signIn(list, "secret1");
		AppStart.tap(ez.findViewById(R.id.tbSupportDDNS));
		CloudTest.backToList(list, ez);
		// The default is true, so a missing key fails the check; only a false written when the
		// screen closed passes.
		assertFalse(list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getBoolean("SUPPORT_DDNS_CONNECT_FLAG", true));
		// A fresh quick-setup screen must read the stored false back into its toggle.
		assertFalse(((ToggleButton) CloudTest.quickSetup(list).findViewById(R.id.tbSupportDDNS)).isChecked());
	}
}
