package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.DeviceListTest.*;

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
import org.robolectric.shadows.ShadowToast;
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
		list.findViewById(R.id.llDevAdd).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) open(list);
		detail.findViewById(R.id.btnDeviceSearch).performClick();
		Activity search = open(detail);
		ListView found = search.findViewById(R.id.lvSearchList);
		String entry = "127.0.0.1:" + recorder.port();
		// the search started with the list; the user searches again until the recorder shows (the
		// scan's reply port may still be held by an earlier scan)
		for (int i = 0; i < 4 && shown(found, entry) == null; i++) {
			waitFor(() -> found.getAdapter() != null || ShadowToast.shownToastCount() > 0);
			ShadowToast.reset();
			search.findViewById(R.id.btnSearchRefresh).performClick();
			waitFor(() -> found.getAdapter() != null || ShadowToast.shownToastCount() > 0);
		}
		assertEquals("DVR(4CH) " + recorder.mac().toLowerCase(), rowTexts(row(found, entry)).get(1));
		found.performItemClick(row(found, entry), found.indexOfChild(row(found, entry)), 0);
		Activity form = open(search);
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
		assertEquals(List.of("Shop", entry, "Stand-in DVR"), rowTexts(row(list, "Shop")));
	}
}
