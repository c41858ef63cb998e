package push.lite.pelmetra.com;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Posts a request of Push_DeviceRegistrar (register or unregister a C2DM token) to the push
 * application server, on behalf of the account the user selected in Push_SetupActivity.
 */
public class Push_AppEngineClient {

	private static final String BASE_URL = "http://push-server.example";

	private final String mAccountName;

	/** The request waits for an account: none has been selected yet. */
	public static class PendingAuthException extends Exception {
		public PendingAuthException(String message) {
			super(message);
		}
	}

	public Push_AppEngineClient(Context context, String accountName) {
		mAccountName = accountName;
	}

	public HttpResponse makeRequest(String urlPath, List<NameValuePair> params) throws Exception {
		if (mAccountName == null)
			throw new PendingAuthException("No account selected");

		List<NameValuePair> form = new ArrayList<NameValuePair>(params);
		form.add(new BasicNameValuePair("accountName", mAccountName));

		HttpPost post = new HttpPost(BASE_URL + urlPath);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		return new DefaultHttpClient(httpParameters).execute(post);
	}
}
