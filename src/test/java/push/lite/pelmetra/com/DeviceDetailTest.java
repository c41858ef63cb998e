/*
 * Tests the device-detail form that the add dialog's positive choice opens, against a Recorder
 * started fresh for each test. Refusals are read from toasts and from the stored device list, and
 * login results are read from the form's type field. The QR test takes a device's QR image from
 * its edit screen, writes it to a PNG file, and feeds that file to the capture flow, which fills a
 * new form. The helpers come from DeviceListTest and PlaybackStart through static imports.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.DeviceListTest.*;
import static push.lite.pelmetra.com.PlaybackStart.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.zxing.client.android.CaptureActivity;
import com.pelmetra.widget.CaptureQRCodeMain;
import com.pelmetra.widget.PresentedQRCodeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

/** The device-detail form: what it refuses, what a login answers, and devices by QR code. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
	Recorder recorder;
	DeviceList list;

	@Before
	public void start() throws Exception {
		AppStart.freshStart();
		recorder = Recorder.start("admin", "123456");
		list = AppStart.toDeviceList();
	}

	@After
	public void stop() {
		// Every running recorder is stopped, including any that a test started itself.
		for (Recorder r : Recorder.running()) r.stop();
	}

	/** The form that the add button's manual choice opens. */
	DeviceDetail form() throws Exception {
		list.findViewById(R.id.llDevAdd).performClick();
		// The positive button is the manual-entry choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		return (DeviceDetail) next(list);
	}

	String saved() {
		// The default is empty, so a store that no save has touched reads as "".
		return list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("PELMETRA_DEVICE_BY_KELVIN", "");
	}

	@Test
	public void emptyNameOrAddressIsRefusedWithTheAppsMessage() throws Exception {
		DeviceDetail detail = form();
		fill(detail, "", recorder.host(), recorder.port(), "admin", "123456");
		AppStart.tap(detail.findViewById(R.id.btnSave));
		// With an empty title, the title message is shown even though the address is valid.
		assertEquals(detail.getString(R.string.devTitleBad), ShadowToast.getTextOfLatestToast());
		fill(detail, "Shop", "", recorder.port(), "admin", "123456");
		AppStart.tap(detail.findViewById(R.id.btnSave));
		assertEquals(detail.getString(R.string.devIPAddBad), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Refused saves write nothing to the device list.
		assertEquals("", saved());
	}

	@Test
	public void wrongPasswordShowsAsRefused() throws Exception {
		DeviceDetail detail = form();
		fill(detail, "Shop", recorder.host(), recorder.port(), "admin", "654321");
		save(detail);
		// A wrong password is answered with the HTTP 401 message in the type field.
		assertEquals(detail.getString(R.string.errHttp401), ((TextView) detail.findViewById(R.id.tvGetType)).getText().toString());
	}

	@Test
	public void stoppedRecorderShowsAsUnknown() throws Exception {
		DeviceDetail detail = form();
		fill(detail, "Shop", recorder.host(), recorder.port(), "admin", "123456");
		// The recorder is stopped after filling, so the form holds a well-formed address that no
		// longer answers.
		recorder.stop();
		save(detail);
		assertEquals(detail.getString(R.string.unknown), ((TextView) detail.findViewById(R.id.tvGetType)).getText().toString());
		// The field again points at a running recorder, which stop() then shuts down.
		recorder = Recorder.start("admin", "123456");
	}

	@Test
	public void deviceQrCodeShownAddsTheDeviceWhenScanned() throws Exception {
		addDevice(list, "Shop", recorder, "123456");
		// the device's own QR code, from its edit form
		hold(row(list, "Shop"));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu entry is found by its label, so the test does not depend on where Edit sits in
		// the list.
		shadowOf(menu).clickOnItem(List.of(shadowOf(menu).getItems()).indexOf(list.getString(R.string.diaEdit)));
		AppStart.settle();
		Activity edit = next(list);
		AppStart.tap(edit.findViewById(R.id.qrcode_but));
		Activity shown = next(edit);
		assertTrue(shown instanceof PresentedQRCodeActivity);
		Bitmap code = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		File picture = new File(shown.getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The QR bitmap is saved as a PNG in the cache directory so that the image picker can
			// later hand it back as a file URI.
			code.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shown.finish();
		edit.finish();
		back(list, edit);
		// add by QR code: the camera's stand-in reads the picture
		list.findViewById(R.id.llDevAdd).performClick();
		// The neutral button of the add dialog is the QR-code choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppStart.settle();
		DeviceDetail detail = (DeviceDetail) next(list);
		// The new form starts the QR capture screen at once, which asks for permissions first.
		Activity permission = next(detail);
		assertTrue(permission instanceof CaptureQRCodeMain);
		ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
		// The permissions are granted in the shadow application, and the granted result is then
		// delivered for each one, so the screen goes on to the camera.
		shadowOf(permission.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		CaptureActivity camera = (CaptureActivity) next(permission);
		// The Album button asks for an image from the picker instead of the camera.
		shown(camera.getWindow().getDecorView(), "Album").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		// The saved PNG is returned as the picked image, so the capture screen decodes the code
		// from it.
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		back(permission, camera);
		back(detail, permission);
		assertEquals("Shop", ((TextView) detail.findViewById(R.id.devtitle_edit)).getText().toString());
		assertEquals("" + recorder.port(), ((TextView) detail.findViewById(R.id.port_edit)).getText().toString());
		save(detail);
		// As in addDevice, a second save may be needed after the first has read the device type.
		if (!detail.isFinishing()) save(detail);
		back(list, detail);
		// The list holds the original device and the copy scanned from its code, both named Shop.
		assertEquals(List.of("Shop", "Shop"), titles(list));
	}
}
