package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCalendarTest;
import com.pelmetra.playback.PlaybackDownload;
import com.pelmetra.playback.PlaybackScalePanel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Recorder;

/**
 * An event file that another app hands over with VIEW: a clip the app downloaded plays; a file that is no event
 * file is refused, and one whose clip holds no picture has no recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class PbFromAppTest {
	Recorder recorder;

	@Before
	public void start() {
		PlaybackStart.freshPlayback();
		recorder = Recorder.start("admin", "123456");
	}

	@After
	public void stop() {
		recorder.stop();
	}

	@Test
	public void anEventFileFromAnotherAppPlaysPausesAndSeeks() throws Exception {
		// channel 1's recording downloaded from the list, its clip and index packed as an event file
		PlaybackList list = PlaybackListTest.openList(recorder);
		ViewGroup content = list.findViewById(R.id.llContentList);
		PlaybackStart.tap((View) PlaybackStart.shown(content, "CH1").getParent().getParent());
		Activity download = PlaybackStart.next(list);
		View percent = download.findViewById(R.id.ivDownPercentProgress);
		PlaybackStart.waitFor(() -> percent.getVisibility() == View.GONE);
		File backup = new File(PelmetraLib.getFolderPath(download, "action=backup"));
		File clip = backup.listFiles((dir, name) -> name.endsWith(".avc"))[0];
		String avz = PelmetraZip.ZipToAvz(download, clip.getPath()).substring("file://".length());
		download.findViewById(R.id.ivBack).performClick();
		PlaybackStart.waitFor(() -> PlaybackDownload.PbLibReleased);
		PlaybackStart.freshPlayback(); // the other app's VIEW starts the app afresh

		Activity player = PlaybackStart.next(view(new FileInputStream(avz)));
		assertTrue(player instanceof PlaybackDownload);
		TextView time = player.findViewById(R.id.tvPlaybackTime);
		ImageView picture = player.findViewById(R.id.ivPlaybackView);
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) > 0 && PlaybackCalendarTest.pixel(picture) != 0);
		long at = PlaybackListTest.shown(time);
		assertTrue(Math.abs(at - PlaybackListTest.at(-2, "20:00:00")) < 60_000);
		int px = PlaybackCalendarTest.pixel(picture);
		assertTrue(Color.red(px) > Color.blue(px) + 0x30); // channel 1's picture is red
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) > at);

		// pause holds the time; the time line seeks a minute on, where it plays on
		player.findViewById(R.id.ivPbViewPause).performClick();
		assertTrue(PlaybackStart.holds(time));
		long paused = PlaybackListTest.shown(time);
		PlaybackScalePanel line = player.findViewById(R.id.scalePanel);
		Calendar on = (Calendar) line.getCalendar().clone();
		on.add(Calendar.MINUTE, 1);
		PlaybackStart.drag(line, line.getPositionByTime(line.getCalendar()) - line.getPositionByTime(on));
		PlaybackStart.waitFor(() -> PlaybackListTest.shown(time) > paused + 61_000);
		assertTrue(PlaybackListTest.shown(time) < paused + 70_000);
	}

	@Test
	public void aFileThatIsNoEventFileIsRefusedAndAnEventFileWithoutPicturesHasNoRecordings() throws Exception {
		Activity from = view(new ByteArrayInputStream("a note, not a recording".getBytes()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("It's not a EagleEyes Video Event file.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		assertTrue(from.isFinishing());
		assertNull(shadowOf(from).getNextStartedActivity());

		// an event file's clip and index, the clip holding no picture
		String avc = RuntimeEnvironment.getApplication().getCacheDir() + "/20261213_200000_1_000.avc";
		Files.write(Paths.get(avc), "no picture".getBytes());
		Files.write(Paths.get(avc.replace(".avc", ".idx")), new byte[0]);
		PelmetraZip.zip(new String[] { avc, avc.replace(".avc", ".idx") }, avc.replace(".avc", ".avz"));
		Activity player = PlaybackStart.next(view(new FileInputStream(avc.replace(".avc", ".avz"))));
		PlaybackStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.noRecData), shadowOf(none).getMessage().toString());
	}

	/** Another app's VIEW of its content: URI, which its provider serves from the stream. */
	static Activity view(InputStream served) {
		Uri uri = Uri.parse("content://other.app.files/shared/event.avz");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, served);
		return Robolectric.buildActivity(PbFromApp.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}
}
