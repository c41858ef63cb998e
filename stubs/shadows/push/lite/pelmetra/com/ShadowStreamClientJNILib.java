// Stand-in for the native stream client (libstream_client) of the 787-series live screen (Live787): Play
// logs in to the stand-in recorder at the "avhttp://host:port" it is given (1 when the account is taken,
// -1 when refused or nothing answers) and then hands each JPEG picture on through GetBitstrm with its size,
// quality, users and the server time in the Java fields; SetDeviceCmd sends the given CGI to the recorder
// with the given "user:password". It extends ShadowView, the shadow of the view class it derives from.
package push.lite.pelmetra.com;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowView;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(StreamClientJNILib.class)
public class ShadowStreamClientJNILib extends ShadowView {
	@RealObject
	private StreamClientJNILib client;
	private StandInFeed feed;

	@Implementation
	protected int Create() {
		return 1;
	}

	@Implementation
	protected int Play(int ch, String ip, String user, String password) {
		Release();
		feed = new StandInFeed(ip, user, password, String.valueOf(ch), new StandInFeed.Sink() {
			public void answer(int code) {
			}

			public void frame(int channel, byte[] jpeg, int width, int height) {
				synchronized (client) {
					client.nBitstreamLength = jpeg.length;
					client.nImageWidth = width;
					client.nImageHeight = height;
					client.bQuality = 1;
					client.bOnlineUser = 1;
					client.nFrameRate = 1000 / StandInFeed.FRAME_MS;
					client.stServerTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
					client.bServerTimeFlag = 1;
					client.GetBitstrm(channel, ByteBuffer.wrap(jpeg));
				}
			}

			public void lost() {
				client.GetCallError(ch, -2);
			}
		});
		if (feed.login() != 200)
			return -1;
		feed.start();
		return 1;
	}

	/** Sends the CGI at url to the recorder with the account "user:password"; 1 when it answers 200. */
	@Implementation
	protected int SetDeviceCmd(int ch, String account, String url, int value, int sValue) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url + "&value=" + value).openConnection();
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8)));
			return c.getResponseCode() == 200 ? 1 : -1;
		} catch (java.io.IOException e) {
			return -1;
		}
	}

	@Implementation
	protected int Release() {
		if (feed != null)
			feed.stop();
		return 1;
	}
}
