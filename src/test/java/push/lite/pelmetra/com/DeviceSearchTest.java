/*
 * Drives the device search from adding a device through to a saved list row. Before each test two
 * recorders start with the same credentials, and after it every running recorder stops. The test
 * goes through the device list's add dialog to DeviceDetail and then to the search screen. It
 * waits until both recorders are listed, refreshes, and waits for them again. Then it picks the
 * second recorder, accepts its form, and returns through each screen in turn. At the end it checks
 * that DeviceDetail holds that recorder's host and port and that the saved row shows them.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static push.lite.pelmetra.com.AppStart.waitFor;
import static push.lite.pelmetra.com.DeviceListTest.*;
import static push.lite.pelmetra.com.PlaybackStart.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Recorder;

/** The LAN search (the "lan.search.address" setting points it at 127.0.0.1, where the stand-in recorders hear it;
 *  each answers from its own address). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
	Recorder recorder, other;

	@Before
	public void start() {
		System.setProperty("lan.search.address", Recorder.HOST); // as the build sets it for every test
		// The test tells the two recorders apart only by their host:port strings, and the one it
		// picks is other.
		recorder = Recorder.start("admin", "123456");
		other = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		// Stops every recorder Recorder.running() reports, not only the two fields, so any
		// recorder started during the test is stopped too.
		for (Recorder r : Recorder.running()) r.stop();
	}

	@Test
	public void recorderFoundOnTheNetworkIsAdded() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		waitFor(() -> DeviceList.mBroadcastDevice != null); // the list starts its search 2 s after it shows
		list.findViewById(R.id.llDevAdd).performClick();
		// Confirms the add dialog; settling lets DeviceDetail start, so next(list) can return it
		// as the screen started from the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) next(list);
		detail.findViewById(R.id.btnDeviceSearch).performClick();
		Activity search = next(detail);
		ListView found = search.findViewById(R.id.lvSearchList);
		// Each is a "host:port" string, as the search rows show a recorder; first is the recorder
		// field, entry is the second recorder.
		String first = recorder.host() + ":" + recorder.port(), entry = other.host() + ":" + other.port();
		// the search that the list started shows both recorders; the user searches again, and it shows them anew
		waitFor(() -> shown(found, first) != null && shown(found, entry) != null);
		search.findViewById(R.id.btnSearchRefresh).performClick();
		// Checked right after the refresh: the second recorder's row is already gone, so the list
		// is cleared before new answers arrive, and the following wait proves both come back.
		assertNull(shown(found, entry));
		waitFor(() -> shown(found, first) != null && shown(found, entry) != null);
		// The second text of each row is "DVR(4CH) " followed by the recorder's MAC in lower case.
		assertEquals("DVR(4CH) " + recorder.mac().toLowerCase(), texts(row(found, first)).get(1));
		assertEquals("DVR(4CH) " + other.mac().toLowerCase(), texts(row(found, entry)).get(1));
		// The position passed is the row's index among the ListView's child views, and the id is
		// 0.
		found.performItemClick(row(found, entry), found.indexOfChild(row(found, entry)), 0);
		Activity form = next(search);
		// The form opened from the chosen row already carries that recorder's port.
		assertEquals("" + other.port(), ((EditText) form.findViewById(R.id.etSearchPort)).getText().toString());
		form.findViewById(R.id.ivSearchOK).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // its local address
		AppStart.settle();
		// The screens are closed innermost first, form into search and then search into detail, so
		// DeviceDetail receives what the form returned.
		back(search, form);
		back(detail, search);
		assertEquals(other.host(), ((EditText) detail.findViewById(R.id.ip_edit)).getText().toString());
		assertEquals("" + other.port(), ((EditText) detail.findViewById(R.id.port_edit)).getText().toString());
		((EditText) detail.findViewById(R.id.devtitle_edit)).setText("Shop");
		((EditText) detail.findViewById(R.id.username_edit)).setText("admin");
		((EditText) detail.findViewById(R.id.password_edit)).setText("123456");
		save(detail);
		// A second save runs only when the first one did not finish the detail screen.
		if (!detail.isFinishing()) save(detail);
		back(list, detail);
		assertEquals(List.of("Shop", entry, "Stand-in DVR"), texts(row(list, "Shop")));
	}
}
