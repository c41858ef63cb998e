/*
 * Receives the result map once the login requests finish.
 */
package push.lite.pelmetra.com;

import java.util.LinkedHashMap;

public interface TryLiteIPCLoginCallBack {
	public void tryLoginComplete(LinkedHashMap<String, String> responseList);
}
