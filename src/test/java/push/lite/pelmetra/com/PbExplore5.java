package push.lite.pelmetra.com;

import android.app.Activity;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import standin.PushServer;
import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PbExplore5 {
	@Test
	public void explore() throws Exception {
		PushServer server = PushServer.start();
		Recorder r = Recorder.start("admin", "123456");
		DeviceList list = PlaybackStart.deviceList(r);
		List<ToggleButton> toggles = new ArrayList<>();
		PushExploreTest.find(list.getWindow().getDecorView(), toggles);
		for (ToggleButton t : toggles) System.out.println(" t id=" + t.getResources().getResourceEntryName(t.getId()) + " shown=" + t.isShown() + " checked=" + t.isChecked());
		ToggleButton tb = null;
		for (ToggleButton t : toggles) if (t.isShown()) tb = t;
		tb.performClick();
		PlaybackStart.waitFor(() -> r.pushOn(EagleEyes.DevRegisterID, false));
		System.out.println("PUSH ON " + r.pushOn(EagleEyes.DevRegisterID, false) + " SENT " + r.alarm(2, "DownloadPlayBack") + " log " + server.log(EagleEyes.DevRegisterID));
		ShadowLog.stream = System.out;
		java.lang.reflect.Field lc = PelmetraLib.class.getDeclaredField("LogCnt"); lc.setAccessible(true); lc.set(null, 5);
		list.findViewById(R.id.llDevPushLog).performClick();
		PlaybackStart.waitFor(() -> false);
		Activity hd = PlaybackStart.next(list);
		PlaybackStart.settleFor(3000);
		System.out.println("HD " + hd + " TEXTS " + PlaybackStart.texts(hd.getWindow().getDecorView()));
	}
}
