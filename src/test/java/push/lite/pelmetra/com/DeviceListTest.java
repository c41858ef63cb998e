package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	Recorder recorder;

	@Before
	public void start() {
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void explore() throws Exception {
		DeviceList list = AppStart.toDeviceList();
		list.findViewById(R.id.llDevAdd).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		System.out.println("NEXT " + next.intent);
		Activity detail = AppStart.open(next, list);
		((EditText) detail.findViewById(R.id.devtitle_edit)).setText("Shop");
		((EditText) detail.findViewById(R.id.ip_edit)).setText(recorder.host());
		((EditText) detail.findViewById(R.id.port_edit)).setText("" + recorder.port());
		((EditText) detail.findViewById(R.id.username_edit)).setText("admin");
		((EditText) detail.findViewById(R.id.password_edit)).setText("123456");
		detail.findViewById(R.id.btnSave).performClick();
		AppStart.settle();
		WebView web = detail.findViewById(R.id.webview);
		System.out.println("WEB " + shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod("getEagleEyesLiteIPCAMDES", String.class);
		m.setAccessible(true);
		m.invoke(bridge, "username=admin&password=123456");
		TextView type = detail.findViewById(R.id.tvGetType);
		waitFor(() -> !type.getText().toString().equals(detail.getString(R.string.loading)));
		System.out.println("TYPE " + type.getText());
		waitFor(() -> detail.findViewById(R.id.btnSave).isEnabled());
		detail.findViewById(R.id.btnSave).performClick();
		AppStart.settle();
		System.out.println("FINISHING " + detail.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("PREF " + list.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("PELMETRA_DEVICE_BY_KELVIN", ""));
		shadowOf(list).receiveResult(next.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		shadowOf(list).callOnResume();
		AppStart.settle();
		List<String> texts = new ArrayList<>();
		collect(list.getWindow().getDecorView(), texts);
		System.out.println("LIST " + texts);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
