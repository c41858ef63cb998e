import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.pelmetra.main.EagleEyes;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.EagleEyesAgreement;
import push.lite.pelmetra.com.EagleEyesPrivacyPolicy;
import push.lite.pelmetra.com.R;
import standin.Recorder;

/**
 * The start: Robolectric is the host. It starts the stand-in recorder, launches the launcher and
 * follows each screen it opens, doing what a user would (granting permissions, agreeing), printing
 * each screen's texts and saving a PNG of it in target/screens/. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	static final String USER = "admin", PASSWORD = "123456";

	@Test
	public void start() throws Exception {
		Recorder recorder = Recorder.start(USER, PASSWORD);
		System.out.println("Stand-in recorder at " + recorder.host() + ", port " + recorder.port()
				+ ", user " + USER + ", password " + PASSWORD);
		List<Activity> stack = new ArrayList<>();
		stack.add(Robolectric.buildActivity(EagleEyes.class).setup().get());
		for (int n = 1; n <= 15; n++) {
			settle();
			Activity top = stack.get(stack.size() - 1);
			show(n, top);
			if (top instanceof DeviceList) break;
			act(top);
			settle();
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (top.isFinishing()) {
				stack.remove(top);
				if (!stack.isEmpty() && top.getCallingActivity() != null)
					shadowOf(stack.get(stack.size() - 1)).receiveResult(top.getIntent(),
							shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			while (next != null && next.intent.getComponent() == null) {
				System.out.println("  (outside the app: " + next.intent + ")");
				next = shadowOf(top).getNextStartedActivityForResult();
			}
			if (next != null) {
				Activity opened = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class), next.intent).setup().get();
				if (next.requestCode >= 0) shadowOf(opened).setCallingActivity(top.getComponentName());
				stack.add(opened);
			} else if (stack.isEmpty()) {
				break;
			}
		}
		recorder.stop();
	}

	/** What a user does on each screen of the start. */
	static void act(Activity a) throws Exception {
		String[] asked = shadowOf(a).getLastRequestedPermission() == null ? null
				: shadowOf(a).getLastRequestedPermission().requestedPermissions;
		if (asked != null) {
			shadowOf(a.getApplication()).grantPermissions(asked);
			int[] granted = new int[asked.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, granted);
		} else if (a instanceof EagleEyesPrivacyPolicy) {
			// The user ticks the page's checkbox; the page tells the app through its "android" bridge.
			Object bridge = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
			java.lang.reflect.Method check = bridge.getClass().getMethod("SetCheckAgree", boolean.class);
			check.setAccessible(true);
			check.invoke(bridge, true);
			settle();
			a.findViewById(R.id.btnAgree).performClick();
		} else if (a instanceof EagleEyesAgreement) {
			a.findViewById(R.id.btnAgree).performClick();
		}
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void show(int n, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("Screen " + n + ": " + a.getClass().getName() + " " + texts);
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
