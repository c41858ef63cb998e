/*
 * Each test sets the release note that the Cloud server serves, walks the app to the device list
 * once or twice, and counts the update offers shown. Offers are looked for among every dialog
 * shown during the test, so a count taken after a second start covers both starts.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.Cloud;

/** The new-version check that the device list runs against the download site's release note. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionTest {
	Cloud cloud;

	@Before
	public void start() {
		cloud = Cloud.start();
		CloudTest.track();
	}

	@After
	public void stop() throws Exception {
		CloudTest.settled();
		cloud.stop();
	}

	@Test
	public void aNewerVersionIsOfferedUntilTheUserSkipsIt() throws Exception {
		cloud.latestVersion("2.0.0", "Faster live view<br>Fewer crashes");
		DeviceList list = AppStart.toDeviceList();
		// The check answers on a background task, so the offer can show after the list does.
		// waitFor gives up without failing, which leaves any failure to the lines below.
		AppStart.waitFor(() -> offers(list).size() == 1);
		AlertDialog offer = offers(list).get(0);
		assertEquals(list.getString(R.string.newVersion, "2.0.0"), shadowOf(offer).getTitle().toString());
		// Each <br> in the note becomes a line break, and the message ends in one.
		assertEquals("Faster live view\nFewer crashes\n", shadowOf(offer).getMessage().toString());
		// The negative button skips this version.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle();

		AppStart.toDeviceList();
		CloudTest.settled(); // the second start's check has answered
		// Still one: the first start's offer, and none from the second.
		assertEquals(1, offers(list).size());
	}

	@Test
	public void theRunningVersionOrAMissingNoteOffersNothing() throws Exception {
		cloud.latestVersion(BuildConfig.VERSION_NAME, "This one");
		DeviceList list = AppStart.toDeviceList();
		CloudTest.settled();
		// A second start with no version and no note must add no offer either.
		cloud.latestVersion(null, null);
		AppStart.toDeviceList();
		CloudTest.settled();
		assertEquals(0, offers(list).size());
	}

	@Test
	public void anOlderVersionIsNotOffered() throws Exception {
		cloud.latestVersion("1.8.20", "Older"); // the running version is 1.9.8
		DeviceList list = AppStart.toDeviceList();
		CloudTest.settled();
		assertEquals(0, offers(list).size());
	}

	/** The update offers shown so far. */
	static List<AlertDialog> offers(DeviceList list) {
		List<AlertDialog> found = new ArrayList<>();
		// An offer is an alert whose positive button reads the update string. Alerts with no
		// positive button are passed over.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().equals(list.getString(R.string.update)))
				found.add((AlertDialog) d);
		return found;
	}
}
