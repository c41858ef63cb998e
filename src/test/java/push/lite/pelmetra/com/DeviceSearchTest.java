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

/** The LAN search (the "lan.search.address" setting points it at 127.0.0.1, where the stand-in answers). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
	Recorder recorder;

	@Before
	public void start() {
		System.setProperty("lan.search.address", Recorder.HOST); // as the build sets it for every test
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		for (Recorder r : Recorder.running()) r.stop();
	}

	@Test
	public void recorderFoundOnTheNetworkIsAdded() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		waitFor(() -> DeviceList.mBroadcastDevice != null); // the list starts its search 2 s after it shows
		list.findViewById(R.id.llDevAdd).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) next(list);
		detail.findViewById(R.id.btnDeviceSearch).performClick();
		Activity search = next(detail);
		ListView found = search.findViewById(R.id.lvSearchList);
		String entry = "127.0.0.1:" + recorder.port();
		// the search that the list started shows its result; the user searches again, and it shows anew
		waitFor(() -> shown(found, entry) != null);
		search.findViewById(R.id.btnSearchRefresh).performClick();
		assertNull(shown(found, entry));
		waitFor(() -> shown(found, entry) != null);
		assertEquals("DVR(4CH) " + recorder.mac().toLowerCase(), texts(row(found, entry)).get(1));
		found.performItemClick(row(found, entry), found.indexOfChild(row(found, entry)), 0);
		Activity form = next(search);
		assertEquals("" + recorder.port(), ((EditText) form.findViewById(R.id.etSearchPort)).getText().toString());
		form.findViewById(R.id.ivSearchOK).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // its local address
		AppStart.settle();
		back(search, form);
		back(detail, search);
		assertEquals(Recorder.HOST, ((EditText) detail.findViewById(R.id.ip_edit)).getText().toString());
		assertEquals("" + recorder.port(), ((EditText) detail.findViewById(R.id.port_edit)).getText().toString());
		((EditText) detail.findViewById(R.id.devtitle_edit)).setText("Shop");
		((EditText) detail.findViewById(R.id.username_edit)).setText("admin");
		((EditText) detail.findViewById(R.id.password_edit)).setText("123456");
		save(detail);
		if (!detail.isFinishing()) save(detail);
		back(list, detail);
		assertEquals(List.of("Shop", entry, "Stand-in DVR"), texts(row(list, "Shop")));
	}
}
