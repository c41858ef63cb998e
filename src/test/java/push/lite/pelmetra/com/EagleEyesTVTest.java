/*
 * Checks that on a television the app's start leads to EagleEyesTV and that live view runs there.
 * The test switches Robolectric's UI mode to television and turns on the leanback feature. It then
 * starts the recorders and walks the app's start to DeviceList, noting each screen's class name.
 * After confirming the second screen is EagleEyesTV, it clicks the first row's TV button and
 * checks that the first grid tile shows channel 2.
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Recorder;

/** TV mode: a television (leanback) configuration, as the system reports it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class EagleEyesTVTest {
	List<Recorder> recorders;

	@After
	public void stop() {
		for (Recorder r : recorders) r.stop();
	}

	@Test
	public void theLauncherOpensTheTvScreensWhereLiveViewRuns() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both the UI mode and the leanback feature are set before walk starts the app, so its
		// first screens already see a television.
		shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		recorders = LiveViewMultiDevTest.devices("123456");
		List<String> screens = new ArrayList<>();
		// The callback gets each screen as it is reached, so index 1 holds the class name of the
		// screen after the first.
		DeviceList list = (DeviceList) AppStart.walk(DeviceList.class, (n, s) -> screens.add(s.getClass().getSimpleName()));
		assertEquals("EagleEyesTV", screens.get(1));
		// the remote's centre key on the focused row's TV button
		list.ibTvItem[0].performClick();
		// The first tile's cell for channel 2 is checked for that channel's picture.
		LiveViewMultiDevTest.assertShows(2, (ImageView) list.mHD.myGridView[0].findViewById(R.id.ivNvr4CutCh2));
	}
}
