/*
 * Lists the devices found by the shared broadcast search and lets the user pick one to edit. On
 * create and on Refresh, it shows a non-cancelable loading dialog and clears the list. If the
 * search is already finished, it builds the list at once. Otherwise a background thread polls
 * every 200 ms until broadcasting stops, then signals a main-thread Handler to build it. A tapped
 * row's record is handed to DeviceSearchForm through a static field, under request code 9001. The
 * result either finishes this screen, re-runs the search, or updates the stored record and redraws
 * the list.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSearch extends Activity implements TypeDefine{
	protected void LOG(String cmd) { PelmetraLib.LOG(LL.D, TAG, cmd); }
    private static final String TAG = "SearchDevice";
    public static boolean Finish_Flag = false;
    private ListView lvSearchList;
    private ProgressDialog loadingDialog;
	/**
	 * One-shot guard so an outside touch finishes the activity only once.
	 */
	private boolean TouchOutsizeToClose = true;

    @Override
    //called before onResume
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        PelmetraLib.TranslateAnimation(this, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);     
        // The HD layout closes through a window close icon; the mobile layout closes through a
        // back arrow.
        if (DeviceList.HD_MODE) {
        	setContentView(R.layout.device_search_list_hd);
        	((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(
        			new ImageView.OnClickListener() {  
        				@Override
        				public void onClick(View v) {finish();}
        	});
        } else {
        	setTheme(R.style.MobileActEmpty);  
        	setContentView(R.layout.device_search_list);
        	((ImageView)findViewById(R.id.ivBack)).setOnClickListener(
        			new ImageView.OnClickListener() { @Override
        				public void onClick(View v) {finish();}
        	});
        }
        
        lvSearchList = (ListView)findViewById(R.id.lvSearchList);
        ((Button)findViewById(R.id.btnSearchRefresh)).setOnClickListener(
        		new ImageView.OnClickListener() { @Override
        			public void onClick(View v) {
        				// Restarts the broadcast before reloading, so the reload waits for the new
        				// search.
        				DeviceList.mBroadcastDevice.refresh();
        				LoadSearchDeviceList();
        			}
		});
        LoadSearchDeviceList();
    }

    private void LoadSearchDeviceList() {
    	// The dialog cannot be cancelled, so it stays until showSearchList dismisses it.
    	showLoadingDialog(true);    	
        lvSearchList.setAdapter(null);
    	if (DeviceList.mBroadcastDevice.isFinish()) {
    		showSearchList(true);
    	} else {
    		(new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls until the search stops; an interrupt is printed and polling continues.
					while (DeviceList.mBroadcastDevice.isBroadcasting()) {
						try {Thread.sleep(200);
						} catch (InterruptedException e) {e.printStackTrace();}				
					}
					// The handler was created with the activity on the main thread, so the list is
					// built there.
					waitBroadcastHandler.sendEmptyMessage(0);
				}
    		})).start();        	
    	}
    }
    
    Handler waitBroadcastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           showSearchList(true);
        }
     };    

    private void showSearchList(boolean isToast) {
    	showLoadingDialog(false);
		int searchDeviceSize = DeviceList.mBroadcastDevice.getBroadcastList().size();

		// With no results, only a toast is shown, and the list keeps the null adapter set earlier.
		if (searchDeviceSize < 1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		} else {
	        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	        if (isToast)
	        	PelmetraLib.showToast(this, searchDeviceSize + " " + getString(R.string.lnsBeenSearch));

			for (Map.Entry<String, DeviceSearchOO> entry : DeviceList.mBroadcastDevice.getBroadcastList().entrySet()) {
				DeviceSearchOO deviceSearchOO = entry.getValue();

				if (deviceSearchOO == null) continue;
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("search_item1", deviceSearchOO.wPort == 80 ? deviceSearchOO.bIP : deviceSearchOO.bIP + ":" + deviceSearchOO.wPort);
				itemMap.put("search_item2", PelmetraLib.GetDeviceType(deviceSearchOO.bResult) + " " + deviceSearchOO.bMAC);
				itemMap.put("cloud_icon", R.drawable.empty);
				itemMap.put("go_icon", R.drawable.list_go);
				listItem.add(itemMap);
			}

			// Keys and view ids are matched by order, so the two arrays must stay aligned.
			SimpleAdapter adapter = new SimpleAdapter(this,
					listItem, R.layout.device_search_list_item_simple,
					new String[]{"search_item1","search_item2", "cloud_icon","go_icon"},
					new int[]{R.id.search_item1,R.id.search_item2,R.id.cloud_icon,R.id.go_icon}
			);

			lvSearchList.setAdapter(adapter);
			lvSearchList.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
					applySearchItem(position);
				}
			});
		}
    }

    private void applySearchItem(int pos) {
    	LOG("applySearchItem");
    	
	 	 try {
			// pass device search information for calling DeviceSearchForm
			JSONObject jsonPut = new JSONObject();
			// Looks the record up by row index through a JSON query:
			// {"action":"index","value":pos}.
			jsonPut.put("action", "index");
			jsonPut.put("value", pos);
			DeviceSearchOO mOO = DeviceList.mBroadcastDevice.getDeviceInfo(jsonPut);
			
			if (mOO != null) {
				// Fills the login fields with fixed default values before the form opens.
				mOO.chUsername = "admin";
				mOO.chPassword = "admin";

				// The record is passed through a static field rather than intent extras.
				DeviceSearchForm.mOO = mOO;
				startActivityForResult(new Intent(this, DeviceSearchForm.class), 9001);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,   Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
   		 	try{ 
   		 		LOG("REQUEST_CODE_LOCAL_SEARCH resultCode="+resultCode);
				if (resultCode == RESULT_OK) {
					if (data == null) {
						finish();
					} else {
						// The result returns the record as JSON under "DeviceSearchOO", and an
						// empty string means nothing to apply. A missing extra makes equals throw,
						// and the catch below swallows it.
						String deviceSearchOO = data.getStringExtra("DeviceSearchOO");
						if (! deviceSearchOO.equals("")) {							
							DeviceSearchOO mOO = new Gson().fromJson(deviceSearchOO, DeviceSearchOO.class);
							LOG("onActivityResult -> mOO.chSearchName = " + mOO.chSearchName + ", mOO.bIP=" + mOO.bIP + ", mOO.wPort=" + mOO.wPort);
							// A record named "DHCP" triggers a full re-search through the Refresh
							// button's own click handler.
							if (mOO.chSearchName.equals("DHCP")) {
								Button btnSearch_Refresh = (Button)findViewById(R.id.btnSearchRefresh);
								btnSearch_Refresh.performClick();
							} else {
								DeviceList.mBroadcastDevice.updateDeviceSearchOO(mOO);
								// false suppresses the found-count toast on redraw.
								showSearchList(false);
							}
						}
					}
				}
   		 	}catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * The dialog is built lazily and discarded on dismiss, so each load gets a new one;
     * IllegalArgumentException from dismiss is ignored.
     */
    private void showLoadingDialog(boolean start) {
    	if (start) {
    		if (loadingDialog == null) {    	
    			loadingDialog = PelmetraLib.NewProgressDialog(DeviceSearch.this);
    			loadingDialog.setMessage(this.getString(R.string.loading));
    			loadingDialog.setIndeterminate(true);
    			loadingDialog.setCancelable(false);
    			loadingDialog.setCanceledOnTouchOutside(false);
    		}
    		loadingDialog.show();
    	} else {
    		if (loadingDialog != null) {
    			try { loadingDialog.dismiss(); } catch (IllegalArgumentException e) {}
    			loadingDialog = null;
    		}
    	}
    }
            
	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose) {
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();}
		}
		return super.onTouchEvent(event);
	}
}
