/*
 * Renames a door by rendering its title in a bundled HTML page inside a WebView and uploading the
 * page's output to the device. startToEditDoorName stores the title and item id, sets up the
 * WebView and a JavaScript bridge named "android", and loads the asset page. The page hands back
 * comma-separated decimal bytes through getUploadFontFileContent. The Handler turns them into a
 * byte array and starts UpgradeToServerTask, which sends them as a multipart POST to the device's
 * Firmware.cgi. The upload filename is read from the newChFont field, so startToEditDoorName must
 * run before the page calls back.
 */
package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetra.main.EagleEyes;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiveViewMobile_Door implements TypeDefine
{
	/******************** Log *********************************************/
		private void LOG(LL lv, String sMessage)
		{
			PelmetraLib.LOG(lv, "MyLive_Door", sMessage);
		}

		private void LOG(String sMessage)
		{
			PelmetraLib.LOG(LL.D, "MyLive_Door", sMessage);
		}
	/**********************************************************************/

	/******************** WebView Variable ********************************/
		private WebView mWebView;
		private Handler getUploadFontFileContentHandler;
		private String getUploadFontFileStr, newChStr, newChFont, newFontCh;
		private LiveViewMobile parent;
		private static final String DEFINE_BOUNDARY = "AsCg5yKK";
	/**********************************************************************/
		
	/******************** Other Variable **********************************/
		private LiveOO o;
	/**********************************************************************/
		
	/******************** Activity Override *******************************/
		@SuppressLint("HandlerLeak")
		public LiveViewMobile_Door(Context c, LiveOO liveOO, WebView webView)
		{
			LOG("LiveViewMobile_Door create()");
			
			// The context must be a LiveViewMobile activity, which is also used for toasts,
			// dialogs and error logs.
			parent = (LiveViewMobile) c;
			
			o = liveOO;
			mWebView = webView;
			
			// JavascriptInterface methods run on a WebView background thread, so the bridge only
			// stores the string and signals this Handler, which processes it on the looper of the
			// thread that built this object.
			getUploadFontFileContentHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					try
					{
						// Example: "65,-3,200" parses to bytes 65, -3 and -56, because the cast
						// keeps only the low 8 bits. A non-numeric entry throws
						// NumberFormatException, which is logged, and no upload starts.
						String sBuf[] = getUploadFontFileStr.split(",");
						LOG(LL.I, "s length = " + sBuf.length);
						byte byBuf[] = new byte[sBuf.length];
						for(int ii = 0; ii < sBuf.length; ++ii)
							byBuf[ii] = (byte)Integer.parseInt(sBuf[ii], 10);
						
						LOG(LL.I, "getUploadFontFileStatusHandler => Got Image. length = " + sBuf.length);
						PelmetraLib.executeAsyncTask(new UpgradeToServerTask(), new byte[][]{byBuf});
					}
					catch(Exception e)
					{
						PelmetraLib.ELog(parent, "getUploadFontFileStatusHandler()", e);
					}
				}
			};
		}
		
	/**********************************************************************/
		
	/******************** Other Function **********************************/
		public void startToEditDoorName(String sTitle, String sItemId)
		{
			LOG("startToEditDoorName sTitle=" + sTitle + ", sItemId=" + sItemId);
			newChStr = sTitle;
			newFontCh = sItemId;

			// Example: item id "3" gives the upload filename "door3_L".
			newChFont = "door" + newFontCh + "_L";
			// The name fields are set even when there is no WebView, but nothing is loaded then.
			if(mWebView == null)
				return;
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			mWebView.setWebViewClient(new WebViewClient()
			{
				public void onPageFinished(WebView view, String url)
				{
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					PelmetraLib.showToast(parent, R.string.connect_error_text);
				}
			});

			mWebView.addJavascriptInterface(new Object()
			{
	           @JavascriptInterface
	           @SuppressWarnings("unused")  // Called from JavaScript through the "android" interface
	           public void getUploadFontFileContent(String html)
	           {
	        	   // Concatenating with "" turns a null argument into the text "null", which later
	        	   // fails to parse and is only logged.
	        	   getUploadFontFileStr = html + "";
	        	   getUploadFontFileContentHandler.sendEmptyMessage(0);
	           }
	        }, "android");

			String fullURL;
			// With the IsOemUoi flag set, the page also gets fontsize=36 and fontheight=40
			// parameters.
			if(EagleEyes.IsOemUoi)
				fullURL = "file:///android_asset/font/index.htm?fontsize=36&fontheight=40&";
			else
				fullURL = "file:///android_asset/font/index.htm?";

			// The title is percent-encoded by Uri.encode and wrapped in literal double quotes in
			// the query string.
			fullURL = fullURL + "title=\"" + Uri.encode(newChStr) + "\"";
			LOG("loadUrl() url=" + fullURL);

			mWebView.loadUrl(fullURL);
		}

		final class MyWebChromeClient extends WebChromeClient
		{
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		    {
		    	try
		    	{
		    		LOG("MyWebChromeClient>>>" + message);
		    		PelmetraLib.NewAlertDialogBuilder(parent)
		    				.setIcon(R.drawable.ic_dialog_alert_holo_light)
		    				.setTitle(R.string.alert)
		    				.setMessage(message)
		    				.setPositiveButton(android.R.string.ok,null).show();

		    		result.confirm();
		    	}
		    	catch(Exception e)
		    	{
		    		PelmetraLib.ELog(parent, "MyWebChromeClient()", e);
		    	}
		        return true;
		    }
		}
		
		

		private class UpgradeToServerTask extends AsyncTask<byte[], Integer, String>
		{
			@Override
			protected String doInBackground(byte[]... byFile)
			{
				try
				{
					byte byBuf[] = byFile[0];
					// The closing boundary is 16 characters: "\r\n--" (4), the 8-character
					// boundary, and "--\r\n" (4).
					String tail = "\r\n--" + DEFINE_BOUNDARY + "--\r\n";
					String web = "http://" + o.URI + "/cgi-bin/supervisor/Firmware.cgi?action=upgrade_title_font";
					LOG(LL.V, "UpgradeToServerTask uri=" + web);
					LOG(LL.V, "UpgradeToServerTask filename=" + newChFont);
					String s = "Content-Disposition: form-data; name=\"fd\"; filename=\"" + newChFont + "\""
								+ "\r\nContent-Type: application/octet-stream\r\n";
					// 16 = leading CRLF + boundary line + CRLF after the part header
					int nLen = s.length() + 16 + byBuf.length + tail.length();
					
					HttpURLConnection connection = (HttpURLConnection)(new URL(web)).openConnection();
				  	connection.setRequestMethod("POST");
			        connection.setRequestProperty("Connection", "close");
			        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + DEFINE_BOUNDARY);
			        connection.setRequestProperty("Accept", "*/*");
			        // LoginAuth goes straight into the Basic header, so it must already be in
			        // encoded form.
			        connection.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
			        // The length must match the bytes written below: "\r\n" (2), "--AsCg5yKK\r\n"
			        // (12), the header s, "\r\n" (2), the payload and the tail (16). writeBytes
			        // writes one byte per char, so the character counts equal the byte counts.
			        connection.setRequestProperty("Content-Length", nLen + "");
			        connection.setUseCaches(false);
			        connection.setConnectTimeout(30000);
			        connection.setReadTimeout(30000);
			        connection.setDoInput(true);
			        connection.setDoOutput(true);
			        
			        //Post it!
				    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			        out.writeBytes("\r\n");
			        out.writeBytes("--" + DEFINE_BOUNDARY + "\r\n");
			        out.writeBytes(s);
			        out.writeBytes("\r\n");
			        out.write(byBuf);
			        out.writeBytes(tail);
			        out.flush();
		        	out.close();
		        	
					// On 200 the response body comes back with each line ending in "\n". Any other
					// status gives "code\nmessage", and an exception gives null. onPostExecute
					// only logs the result.
					if(connection.getResponseCode() == 200)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						StringBuilder textBuilder = new StringBuilder();
						String sLine;
						while((sLine = reader.readLine()) != null)
							textBuilder.append(sLine + "\n");
						reader.close();
						return textBuilder.toString();
					}
					else
						return connection.getResponseCode() + "\n" + connection.getResponseMessage();
				}
				catch(Exception e)
				{
					LOG(LL.E, "UpgradeToServerTask E = " + e);
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String strResult)
			{
				LOG(LL.I, "UpgradeToServerTask strResult = " + strResult);
			}
		}
	/**********************************************************************/
}
