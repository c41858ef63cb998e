/*
 * Lets the user pick a Wi-Fi network that a remote device can see. It requests a scan over HTTP,
 * lists the access points with lock and signal icons, and returns the tapped SSID as the activity
 * result. onCreate and the refresh button both call LoadSearchDeviceList, which shows a progress
 * dialog and starts GetWiFiScanTask. The task requests the scan using o.URI and o.LoginAuth, fills
 * mSearchMap in onPostExecute, then calls showSearchList, which closes the dialog and binds the
 * list. A tap passes the row position to applySearchItem, which reads the entry back from
 * mSearchMap under the same key.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MobileAdvanceConfig_WifiScan extends Activity implements TypeDefine {
	public static LiveOO o;
	private ListView lvSearchList;
	private ProgressDialog loadingDialog;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	/**
	 * Cleared on the first outside touch that finishes the window, so later touch events during
	 * closing do not call finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	
	private void LOG(LL ll, String msg) {
		PelmetraLib.LOG(ll, "SearchDevice", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "SearchDevice", msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(MobileAdvanceConfig_WifiScan.this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both the close icon and the back icon only finish the activity, so the caller gets no
		// SCAN_RESULT.
		if (DeviceList.HD_MODE) {
			setContentView(R.layout.device_search_list_hd);
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileAdvanceConfig_WifiScan.this.finish();
				}
			});
		}
		else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_search_list);
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileAdvanceConfig_WifiScan.this.finish();
				}
			});
		}

		TextView tvTitle = (TextView) findViewById(R.id.ivTitle);
		tvTitle.setText("");

		lvSearchList = (ListView) findViewById(R.id.lvSearchList);

		Button btnSearchRefresh = (Button) findViewById(R.id.btnSearchRefresh);
		btnSearchRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadSearchDeviceList();
			}
		});

		LoadSearchDeviceList();
	}

	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		lvSearchList.setAdapter(null);
		// A new map for each scan, so entries from an earlier scan cannot survive a refresh that
		// returns fewer access points.
		mSearchMap = new HashMap<String, DeviceSearchOO>();

		PelmetraLib.executeAsyncTask(new GetWiFiScanTask(), new String[0]);
	}
	
	private void showSearchList() {
		showLoadingDialog(false);
		
		if (mSearchMap.size() < 1) {
			PelmetraLib.showToast(MobileAdvanceConfig_WifiScan.this,
					R.string.lnsNoDevice);
			return;
		}

		String strFound = getString(R.string.lnsBeenSearch);
		PelmetraLib.showToast(MobileAdvanceConfig_WifiScan.this, mSearchMap.size() + " " + strFound);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The task stores entries under keys "0" to "n-1", so rows are rebuilt in scan order. With
		// 3 access points, positions 0, 1 and 2 come from keys "0", "1" and "2", which lets
		// applySearchItem map a tapped position straight back to its key.
		for (int j = 0; j < mSearchMap.size(); j++) {
			DeviceSearchOO o = mSearchMap.get("" + j);
			if (o != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// DeviceSearchOO fields are reused here: chUsername carries the SSID, chSearchName
				// the encryption type and chPassword the signal percentage.
				map.put("ssid", o.chUsername);
				map.put("encrypt", getEncryptIcon(o.chSearchName));
				map.put("rssi", getWirelessIcon(o.chPassword));
				list.add(map);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(MobileAdvanceConfig_WifiScan.this,
				list, R.layout.device_search_list_item_wifi_scan,
				new String[] { "ssid", "encrypt", "rssi" }, new int[] {
						R.id.tvSSID, R.id.ivPassword, R.id.ivWireless });

		lvSearchList.setAdapter(adapter);
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				applySearchItem(position);
			}
		});
	}

	/**
	 * Maps a percentage string to one of four icons: above 70 gives s3, 41 to 70 gives s2, 11 to
	 * 40 gives s1, and anything else gives s0. For example, "55" gives s2, and a value that fails
	 * to parse keeps the default s0.
	 */
	private int getWirelessIcon(String scan) {
		int wireless = R.drawable.ic_wireless_s0;
		try {
			int rssi = Integer.parseInt(scan);
			if (rssi > 70)
				wireless = R.drawable.ic_wireless_s3;
			else if (rssi > 40)
				wireless = R.drawable.ic_wireless_s2;
			else if (rssi > 10)
				wireless = R.drawable.ic_wireless_s1;
			else
				wireless = R.drawable.ic_wireless_s0;
		} catch (Exception e) {
		}
		return wireless;
	}

	/**
	 * Only the exact value "NONE" shows no lock; every other encryption type shows the lock icon.
	 */
	private int getEncryptIcon(String scan) {
		int encrypt = R.drawable.empty;
		if (scan.equals("NONE"))
			encrypt = R.drawable.empty;
		else
			encrypt = R.drawable.ic_wireless_pass;
		return encrypt;
	}

	private class GetWiFiScanTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=scanning";
				LOG(LL.V, "GetWiFiScanTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "GetWiFiScanTask onPostExecute => " + result);
			// A null or error result adds nothing, so showSearchList still runs; it closes the
			// dialog and shows the no-device toast.
			if (result == null) { }
			else if (PelmetraLib.isErrNoToast(result)) { }
			else {
				try {
					// Reads numbered keys such as 0.SSID, 0.EncrypType and 0.RSSIPercentage, up to
					// TotalAPCounts-1. If parsing throws partway through, the entries already
					// stored are kept and listed.
					int TotalAPCounts = Integer.parseInt(PelmetraLib.getCgiVal(result, "TotalAPCounts="));
					for (int i = 0; i < TotalAPCounts; i++) {
						DeviceSearchOO o = new DeviceSearchOO();
						o.chUsername = PelmetraLib.getCgiVal(result, i + ".SSID=");
						o.chSearchName = PelmetraLib.getCgiVal(result, i + ".EncrypType=");
						o.chPassword = PelmetraLib.getCgiVal(result, i + ".RSSIPercentage=");
						mSearchMap.put("" + i, o);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			showSearchList();
		}
	}

	private void applySearchItem(int id) {
		DeviceSearchOO o = mSearchMap.get("" + id);
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", o.chUsername);

		// When hosted inside a parent activity, the result is set on the parent so it reaches the
		// caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * Creates the dialog lazily when showing it. The dialog cannot be cancelled, so it stays up
	 * until showSearchList hides it. Hiding it ignores IllegalArgumentException from dismiss and
	 * drops the reference, so the next scan builds a new dialog.
	 */
	private void showLoadingDialog(boolean IsShow) {
		if (IsShow) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(MobileAdvanceConfig_WifiScan.this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}
		else {
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (java.lang.IllegalArgumentException e) {
				}
				loadingDialog = null;
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish in this class goes through this override, so the exit transition always
		// plays.
		PelmetraLib.TranslateAnimation(MobileAdvanceConfig_WifiScan.this, false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this,event)) {
			TouchOutsizeToClose = false;
			this.finish();
		}
		return super.onTouchEvent(event);
	}
}
