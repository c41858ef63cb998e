import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import push.lite.pelmetra.com.AppStart;
import push.lite.pelmetra.com.DeviceList;
import standin.Cloud;
import standin.PushServer;
import standin.Recorder;

/**
 * The start: Robolectric is the host. It starts the stand-in push server, cloud and recorder, launches the launcher and
 * follows each screen it opens as a user would (AppStart), printing each screen's texts and saving
 * a PNG of it in target/screens/. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	static final String USER = "admin", PASSWORD = "123456";

	@Test
	public void start() throws Exception {
		PushServer.start();
		Cloud cloud = Cloud.start();
		Recorder recorder = Recorder.start(USER, PASSWORD);
		System.out.println("Stand-in recorder at " + recorder.host() + ", port " + recorder.port()
				+ ", user " + USER + ", password " + PASSWORD);
		AppStart.walk(DeviceList.class, Launch::show);
		recorder.stop();
		cloud.stop();
	}

	static void show(int n, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("Screen " + n + ": " + a.getClass().getName() + " " + texts);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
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
