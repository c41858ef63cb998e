// Stand-in for the native live client (libliveclientjni) as the older live screen (this package's
// LiveJNILib activity, opened from a push alarm) uses it: Login starts a stream of the stand-in recorder at
// the url's host:port (StandInFeed), which answers through GetErrorCB (0 ok, then -3 video only; -1 with 401
// for a wrong account or 0 when nothing answers; -2 when the recorder goes) and hands each frame on through
// GetBitsCB with the JPEG in the activity's bitstream buffer. Logout answers -6 at once, as onDestroy waits
// for it. It extends ShadowActivity, the shadow of the activity class it derives from.
package push.lite.pelmetra.com;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(LiveJNILib.class)
public class ShadowLiveJNILib extends ShadowActivity {
	@RealObject
	private LiveJNILib activity;
	private ByteBuffer bitstream;
	private StandInFeed feed;

	@Implementation
	protected void Init(ByteBuffer bitstreamBuffer, ByteBuffer audiostreamBuffer) {
		bitstream = bitstreamBuffer;
	}

	@Implementation
	protected int Login(int type, String user, String password, String url, String channels) {
		Exit();
		boolean quad = !StandInFeed.channels(channels).isEmpty();
		feed = new StandInFeed(url, user, password, channels, new StandInFeed.Sink() {
			public void answer(int code) {
				activity.GetErrorCB(code == 200 ? 0 : -1, code);
				if (code == 200)
					activity.GetErrorCB(-3, 1);
			}

			public void frame(int ch, byte[] jpeg, int width, int height) {
				if (bitstream == null || jpeg.length > bitstream.capacity())
					return;
				synchronized (activity) {
					bitstream.clear();
					bitstream.put(jpeg).position(0);
					set("buflen", jpeg.length);
					set("width", width);
					set("height", height);
					set("subChannel", quad ? ch : 0);
					set("videoDisplayCH", ch);
					byte[] shown = new byte[16];
					shown[ch - 1] = 1;
					set("bVideoDispCH", shown);
					set("serverTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
					activity.GetBitsCB();
				}
			}

			public void lost() {
				activity.GetErrorCB(-2, 0);
			}
		});
		feed.start();
		return 1;
	}

	@Implementation
	protected void Logout(int type, int reason) {
		Exit();
		activity.GetErrorCB(-6, 0);
	}

	/** video_ch: "1 2 3 4" (quad), one channel, or "0" (the recorder's own picture: channel 1). */
	@Implementation
	protected void SetParameter(int type, String name, String value) {
		if (feed != null && "video_ch".equals(name)) {
			java.util.List<Integer> chs = StandInFeed.channels(value);
			if (chs.isEmpty())
				chs.add(1);
			feed.channels = chs;
		}
	}

	@Implementation
	protected void Exit() {
		if (feed != null)
			feed.stop();
	}

	private void set(String field, Object value) {
		ReflectionHelpers.setField(activity, field, value);
	}
}
