/*
 * Follows a push alarm's notification through Push_StartTemp1 and LiveLogin to the screen
 * LiveLogin starts. The helper alarm builds the intent for channel 2 of the recorder r and starts
 * each screen from the intent the one before it launched. It waits for LiveLogin to finish, then
 * starts the following screen, or returns LiveLogin itself when nothing was started. The tests
 * cover a snapshot that must match the recorder's picture, a refused password, and the screens
 * chosen for the models "783" and "787E".
 */
package push.lite.pelmetra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static push.lite.pelmetra.com.AppStart.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.Recorder;

/** The older live flow that an alarm of the push service opens: its notification, LiveLogin, the live screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveLoginTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own recorder, started at
	 * construction.
	 */
	final Recorder r = Recorder.start("admin", "123456");

	@After
	public void stop() {
		r.stop();
	}

	/** The push service's notification of a live alarm on channel 2, tapped: the screen it leads to. */
	Activity alarm(String password) throws Exception {
		// Every extra is a string, the port and channel included.
		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), Push_StartTemp1.class)
				.putExtra("VideoTitle", "Shop").putExtra("play", "Live").putExtra("VideoIp", r.host())
				.putExtra("VideoPort", "" + r.port()).putExtra("VideoChannel", "2").putExtra("SelectedIndex", "0")
				.putExtra("VideoUser", "admin").putExtra("VideoPass", password).putExtra("AudioEnable", "false");
		Activity start = Robolectric.buildActivity(Push_StartTemp1.class, tapped).setup().get();
		// Robolectric only records a started activity, so each next screen is built from the
		// intent the previous screen launched.
		Activity login = Robolectric.buildActivity(LiveLogin.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// LiveLogin finishes in both outcomes; when it started nothing, next is null and the login
		// screen itself is returned.
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		// The class of the next screen is resolved by name from the intent's component.
		return next == null ? login : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void anAlarmOpensTheLiveViewOfItsChannelAndASnapshotSavesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card
		Activity live = alarm("123456");
		// a second after the first picture the view shows the alarm's channel alone; a few frames on, only its own come
		waitFor(() -> ReflectionHelpers.<Boolean>getField(live, "Dvr793SingleCHFlag"));
		// cnt is a static frame counter on LiveJNILib, read by reflection; the wait needs more
		// than four new frames past this baseline, so from 10 it waits until at least 15.
		int frames = ReflectionHelpers.getStaticField(LiveJNILib.class, "cnt");
		waitFor(() -> ReflectionHelpers.<Integer>getStaticField(LiveJNILib.class, "cnt") > frames + 4);
		live.findViewById(R.id.btnSnapshot).performClick();
		// The expected file name carries the title Shop, channel 2 and counter 00001, matching the
		// "#1" in the toast.
		File saved = new File(Environment.getExternalStorageDirectory(), "EagleEyes/snapshot/Shop-CH2-00001.jpg");
		waitFor(saved::exists);
		byte[] jpeg = r.jpeg(2);
		// The colour at (10, 10) of the recorder's channel-2 JPEG is what LiveViewMobileTest.close
		// compares the saved snapshot against.
		int colour = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10);
		assertTrue(LiveViewMobileTest.close(BitmapFactory.decodeFile(saved.getPath()), colour));
		assertEquals(live.getString(R.string.snapshot) + " #1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordIsRefusedBeforeTheLiveView() throws Exception {
		// The recorder was started with "123456", so this password must be refused.
		Activity login = alarm("654321");
		assertTrue(login instanceof LiveLogin);
		assertEquals(login.getString(R.string.errHttp401), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOldMpeg4RecorderOpensTheLiveViewOfItsChannel() throws Exception {
		// The model is set before the alarm so LiveLogin already sees it when choosing the live
		// screen.
		r.model("783");
		Activity live = alarm("123456");
		assertTrue(live instanceof LiveJNILib);
		int frames = ReflectionHelpers.getStaticField(LiveJNILib.class, "cnt");
		waitFor(() -> ReflectionHelpers.<Integer>getStaticField(LiveJNILib.class, "cnt") > frames + 4);
		assertTrue(ReflectionHelpers.<Integer>getStaticField(LiveJNILib.class, "cnt") > frames + 4);
	}

	@Test
	public void anOld787RecorderOpensTheLive787ViewWithItsPicture() throws Exception {
		r.model("787E");
		Activity live = alarm("123456");
		assertTrue(live instanceof Live787);
		ImageView view = live.findViewById(R.id.ivLive787View);
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		byte[] jpeg = r.jpeg(1);
		assertTrue(LiveViewMobileTest.close(((BitmapDrawable) view.getDrawable()).getBitmap(),
				BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10)));
	}
}
