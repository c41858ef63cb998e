/*
 * Runs a list of HTTP requests against one device on a background thread and hands the collected
 * results to a callback on the main thread. The constructor starts the work at once.
 * DirectLoginRunnable walks CGIList in insertion order and fills ResponseList, then posts to
 * responseHandler, which passes that map to tryLoginComplete. The field o is shared with the
 * worker thread: its URI builds each address, and its iCGIRetCode is read, and may be overwritten,
 * after each request.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.Map;

public class TryLiteIPCLogin implements TypeDefine {
	private Context mContext;
	private LiveOO o;
	private String TAG = "TryLiteIPCLogin";
	private LinkedHashMap<String, String> CGIList;
	private LinkedHashMap<String, String> ResponseList;
	private TryLiteIPCLoginCallBack callBack;
	
	private void LOG(String log)
	{
		PelmetraLib.LOG(LL.D, TAG, log);
	}

	public TryLiteIPCLogin(Context context, LiveOO o, LinkedHashMap<String, String> CGIList, TryLiteIPCLoginCallBack callBack)
	{
		this.mContext = context;
		this.o = o;
		this.CGIList = CGIList;
		this.callBack = callBack;
		StartTry();
	}

	private void StartTry()
	{
		DirectLoginRunnable runnable = new DirectLoginRunnable();
		(new Thread(runnable)).start();
	}

	/**
	 * Bound to the main looper so that tryLoginComplete runs on the UI thread; it ignores the
	 * message contents and reads ResponseList, which is fully written before the message is sent.
	 */
	final Handler responseHandler = new Handler(Looper.getMainLooper()) {
			  @Override
		public void handleMessage(Message msg) {
			LOG("TryLiteIPCLogin -> responseHandler");
			if (callBack != null)
				callBack.tryLoginComplete(ResponseList);
		}
	};

	private class DirectLoginRunnable implements Runnable {
		  public void run() {
			  LOG("TryLiteIPCLogin -> DirectLoginRunnable");
			  try {
				  ResponseList = new LinkedHashMap<String, String>();
				  for (Map.Entry<String, String> entry : CGIList.entrySet()) {
					  String key = entry.getKey();
					  String uriAPI = "http://" + o.URI + "/" + key;
					  LOG("TryLiteIPCLogin -> uriAPI = " + uriAPI);
					  String data = PelmetraLib.doPelmetraLiteAction(o, "");
					  String response = PelmetraLib.GetHttpXMLResponse(uriAPI, data, o);
					  // Each entry gets key_Response and key_Code; only ipcLogin also gets
					  // key_ErrMsg below.
					  ResponseList.put(key + "_Response", response);
					  ResponseList.put(key + "_Code", String.valueOf(o.iCGIRetCode));
					  //Precondition
					  if (key.equals("ipcLogin")) {
						  // status as returned by the device, before any 400 override below
						  int iCGIRetCode = o.iCGIRetCode;
						  // ErrMsg stores a string resource id as text, or -1 when no error case
						  // applies.
						  int iErr = -1;
						  if (o.iCGIRetCode == 403 || o.iCGIRetCode == 401) {
							  iErr = R.string.errHttp401;
						  } else if (o.iCGIRetCode == -1) {
							  iErr = R.string.errNotFindDev;
						  } else if (response != null) {
							  if (!response.contains("<SystemFunction>") || !response.contains("</SystemFunction>")) {
								  o.iCGIRetCode = 400;
								  ResponseList.put(key + "_Code", String.valueOf(o.iCGIRetCode));
							  }
						  }
						  ResponseList.put(key + "_ErrMsg", String.valueOf(iErr));
						  // A non-200 ipcLogin stops the loop, so later entries get no keys; a 200
						  // without the SystemFunction tags is stored as 400, yet the loop goes
						  // on.
						  if (iCGIRetCode != 200) {
							  break;
						  }
					  }
				  }
				  // If anything above throws, the empty catch skips this send, so tryLoginComplete
				  // is not called.
				  Message msg = responseHandler.obtainMessage();
				  Bundle bundle = new Bundle();
				  int iResponseCode = 0;
				  bundle.putInt("iResponseCode", iResponseCode);
				  msg.what = iResponseCode;
				  msg.setData(bundle);
				  responseHandler.sendMessage(msg);
			  }
			  catch (Exception e) {
			  };
		  }
	}
}
