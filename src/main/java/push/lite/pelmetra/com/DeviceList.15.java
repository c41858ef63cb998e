package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;
import com.pelmetra.main.AppConfigure;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.playback.PlaybackCgi;
import com.pelmetra.playback.PlaybackDownload;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {
	private Context mContext;
	private SharedPreferences settings;
	private LiveOO no;
	private LinearLayout[] llPushStatus;
	private ToggleButton[] tbPushStatus; 
	private String pref_device_list;
	private String[] arrDevice;
	public static boolean HttpPushFlag = false;
	public static boolean PushNotifySupportFlag = true;
	public static boolean isSupportDeviceListSorting = false;
	public static boolean isNeedDeviceListSorting = false;
	public static boolean isDeviceListDragItem = false;
	private ScrollView svContentList;
	private LinearLayout llContentList;	
	private boolean HasCloudDevice;
	private LinearLayout[] llListItem;
	private LinearLayout.LayoutParams E1_TOGGLE;
	private LinearLayout.LayoutParams E_PUSH;
	int markRepeatAddQRCodeIndex;
	
	public static LiveOO[] oo;
	public static MultiDevItemOO[]  moo;	
	
	public static void syncDeviceServerIPTask(LiveOO oo){
		// The QR-code path wins when a device is both QR code and cloud.
		if(oo.IsQRCode){
			GetUUIDStatusUpdateValueTask(oo.co.uuid);
		} else if (oo.IsCloud) {
			SyncCloudAddressBookTask(oo.co.uuid);
		}
	}
	
	public static void SyncCloudAddressBookTask(String uuid){
		PelmetraLib.executeAsyncTask(new SyncCloudAddressBookTask(), new String[]{uuid});
	}
	
	private static class GetUUIDStatusUpdateValueTask extends AsyncTask<String, Integer, String> {
        /**
         * Kept in a field so onPostExecute can pass the queried uuid on.
         */
        String uuids;
        
		protected String doInBackground(String... s) {	
			try{		
				uuids = s[0];
				return PelmetraLib.GetHttpsResponse("https://payment.vendor.example/cgi-bin/GetUUIDStatus.cgi?action=get_uuid_status&UUIDS="+uuids, 10*1000);			
			}catch (Exception e){  		
				PelmetraLib.ELog(AppConfigure.getApplicationContext(), "GetUUIDStatusUpdateValueTask doInBackground()", e);
	    	}
			return null;
	     }
	     
	     protected void onPostExecute(String result) {	 
	    	// Cleared even when the request failed, so another status sync can start.
	    	bSyncUUIDStatus = false;
	    	 if (result != null){
	    		onPostUUIDStatusUpdateValueTask(result, uuids);	
	    	 }			
	    }
	}
	
	private void StartTryLiteIPCLogin(final LiveOO o,final int index){
		new Thread(new Runnable() {            	    	
    	    @Override  
    	    public void run() {
    	    	try {
    	    		LinkedHashMap<String, String> TempOO = new LinkedHashMap<String, String>();
    	    		TempOO.put("ipcLogin", "");
    	    		new TryLiteIPCLogin(mContext, o, TempOO, new TryLiteIPCLoginCallBack() {
    					
    					@Override
    					public void tryLoginComplete(LinkedHashMap<String, String> resultOO) {
    						int iErrMsg = Integer.parseInt(resultOO.get("ipcLogin_ErrMsg"));
    						int iCode = Integer.parseInt(resultOO.get("ipcLogin_Code"));
    						// The fallback action runs only for a non-200 code with a negative
    						// error; any other result counts as not supported.
    						if( iCode != 200 && iErrMsg <= -1){	 								
    							clickPbBtnItem2(index);
    	 	    	    	 } else {
    	 	    	    		showLoadingDialog(false);
    		 	    		 	PelmetraLib.showToast(mContext, R.string.notSupport);	
    	 	    	    	 }
    					}
    				});
    	    	} catch ( Exception e){}   	 
    	    }
        }).start();
	}
	
	private void resetMultiDeviceList(){
		String item_uuid = no.co.uuid;
		MultiDevDB myDB2 = new MultiDevDB(this);
		moo = myDB.QueryMain();
		if( moo != null){
			if( moo.length >= 1) {
				for(int i =0;i<moo.length;i++){
					moo[i] = myDB.QuerySub(moo[i]);
					for(int n=0; n<moo[i].childNo;n++){
						if(moo[i].MDO[n].uuid.equals(item_uuid)){
							myDB2.DelSubUUID(item_uuid);														
						}
					}
				}
			}										
		}
	}

	public static void MultiDevDBDelAllCloud(Context context)
	{	
		if(oo != null)
		{
			if(oo.length > 0)
			{
				MultiDevDB myDB = new MultiDevDB(context);
				for(int i = 0; i < oo.length; i++)
				{
					if(oo[i].IsCloud)
					{
						myDB.DelSubUUID(oo[i].uniqueId);
					}
				}
				// The database is opened and closed only when oo holds at least one entry.
				myDB.closeDB();
			}
				
		}
	}
	
	private void sortDeviceList() {
		final String sortingValue = "true";	
		// Sorting is enabled only when the preference is exactly "true"; a missing value reads as
		// "".
		boolean isChang = (settings.getString("DEVICE_LIST_SORTING", "").equals(sortingValue))?true:false;
		if( isSupportDeviceListSorting && isNeedDeviceListSorting && isChang ) 
		{
			// No sorting while isDeviceListDragItem is set.
			if (!isDeviceListDragItem)
			{
				// Cleared before sorting so one request sorts at most once.
				isNeedDeviceListSorting = false;
				String pref_order = settings.getString("PELMETRA_DEVICE_ORDER", "");
				int clearFlag = 0;
				
				// When no list is loaded and there are no cloud devices, the list is loaded just
				// for this sort and cleared again at the end, so oo stays null afterwards.
				if (oo == null && !HasCloudDevice){
					getPrefDeviceList();
					updDevListData();
					clearFlag = 1;					
				}
				
				if (!pref_order.equals("") && orderPrefValid() && oo != null)
				{
					ArrayList sortList = new ArrayList();
					for(int i=0;i<oo.length;i++){
						sortList.add(oo[i]);	
					}
					Collections.sort(sortList, new Comparator<LiveOO>() {
			        	public int compare(LiveOO o1, LiveOO o2) {
			        		return o1.Title.compareTo(o2.Title);
			            }
			        });
				
					String newOrderPrefValue ="";
					for (int i=0; i<sortList.size(); i++) {
						LiveOO item = (LiveOO)sortList.get(i);
						// The separator goes only between ids, so ids A and B give
						// "A###MARKER###B", with no leading separator as in the device list.
						if (!newOrderPrefValue.equals("")) newOrderPrefValue += "###MARKER###";
						newOrderPrefValue += item.uniqueId; 	
					}
					
					// Compare to check whether the value has changed
					boolean changFlag = (!newOrderPrefValue.equals(pref_order))?true:false;			
					if (changFlag){
						// Update Order Preferece value						
						settings.edit().putString("PELMETRA_DEVICE_ORDER", newOrderPrefValue).commit();						
						getPrefDeviceList();
						String newPrefDeviceList = "";
						String tempStr = "";
						int idx;
						for (int i=0; i<sortList.size(); i++) {
							LiveOO item = (LiveOO)sortList.get(i);
							if (!item.IsCloud) {
								String uniqueID = item.uniqueId;
								if (uniqueID!=null){
									// Slot 0 is skipped because the stored list starts with
									// "###MARKER###" (see the append below), so the piece before
									// it is empty.
									for (idx=1; idx<arrDevice.length; idx++){
										// The padding below runs in a loop because replace() is
										// not overlapping: three adjacent markers become "M MM"
										// after one pass and need a second pass.
										tempStr = arrDevice[idx];
										// keep empty fields so that the split keeps their positions
										while (tempStr.indexOf("@@@MARKER@@@@@@MARKER@@@") >= 0){
											tempStr = tempStr.replace("@@@MARKER@@@@@@MARKER@@@", "@@@MARKER@@@ @@@MARKER@@@");
										}
										// Field 14 of each record holds the uniqueId, so every
										// stored device record needs at least 15
										// "@@@MARKER@@@"-separated fields.
										if (uniqueID.equals(tempStr.split("@@@MARKER@@@")[14])){
											break;
										}
									}
								}else{
									tempStr = arrDevice[i+1];
								}
								newPrefDeviceList += "###MARKER###" + tempStr;
							}
						}
						pref_device_list = newPrefDeviceList;
						setPrefDeviceList();
					}
				}
				if (clearFlag ==1){
					DeviceList.oo = null;
				}
			}
		}
	}
	
	private void onSearchViewQueryTextChange(String newQuery){
	}
	
	private void onNetworkCapabilitiesChanged(){
		PelmetraLib.executeAsyncTask(new GetConnIPTask(), new String[]{""});		
		// Only the first playback or live activity that is not yet finishing is closed per network
		// change.
		if (!LiveViewMobile.isDoFinish()) {
			LOG("NetworkCallback -> LiveViewMobile.GoActivityFinish()");
			LiveViewMobile.GoActivityFinish();
		}else if(!PlaybackCgi.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackCgi.GoActivityFinish()");
			PlaybackCgi.GoActivityFinish();
		}else if (!PlaybackCalendar.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackCalendar.GoActivityFinish()");
			PlaybackCalendar.GoActivityFinish();
		}else  if (!PlaybackList.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackList.GoActivityFinish()");
			PlaybackList.GoActivityFinish();
		}else  if (!PlaybackDownload.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackDownload.GoActivityFinish()");
			PlaybackDownload.GoActivityFinish();
		}
	}
	void testHTTPS() {
	}
	void testHTTPSWithCA() {
	}
	private ArrayList<String[]> getDeviceDetail(String[] arr){
		ArrayList<String[]> arrList = new ArrayList<String[]>();	    
		if (arr.length > 0){
			String[] result;
			for (int idx=1; idx<arr.length; idx++){
				String tempStr = arr[idx];
				// keep empty fields so that the split keeps their positions
				while(tempStr.indexOf("@@@MARKER@@@@@@MARKER@@@") >= 0)
					tempStr = tempStr.replace("@@@MARKER@@@@@@MARKER@@@", "@@@MARKER@@@ @@@MARKER@@@");

				result = tempStr.split("@@@MARKER@@@");
				arrList.add(result);
			}
		}
		return arrList;
	}

	/** create Push Status Toggle Btn 
	 *  
	 * */
	private void createPushStatusToggleButton(){
		
		if( oo!=null ){
			// The push toggles are built only once, while slot 0 is still null. llPushStatus and
			// tbPushStatus must hold at least oo.length entries.
			if (oo.length > 0 && llPushStatus[0] == null) {
				for (int i = 0; i < oo.length; i++) {
					llPushStatus[i] = new LinearLayout(this);
					llPushStatus[i].setOrientation(LinearLayout.HORIZONTAL);
					llPushStatus[i].setBackgroundResource(R.color.dev_item_bg);
					llPushStatus[i].setPadding(0, sc(16), 0, 0);
					llPushStatus[i].setVisibility(View.GONE);
					
					tbPushStatus[i] = new ToggleButton(this);
					tbPushStatus[i].setTextOn("");
					tbPushStatus[i].setTextOff("");
					tbPushStatus[i].setBackgroundResource(R.drawable.selector_toggle_ps);
					// PushStatusEnable must be non-null; only "true" checks the toggle.
					tbPushStatus[i].setChecked(oo[i].PushStatusEnable.equals("true")); 
					tbPushStatus[i].setEnabled(true);
					tbPushStatus[i].setFocusable(false);
					
					// Hidden toggles are still added below, so every llPushStatus[i] holds its own
					// tbPushStatus[i].
					if ((PushNotifySupportFlag) && (!oo[i].IsFolder) && (!oo[i].isPelmetraLiteIPCFlag)) {
						final ToggleButton tbStatus = tbPushStatus[i];
						final int trgId = i;
						tbStatus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setPushStatus(trgId, tbStatus); 
							}
						});			
					}
					else
					{
						tbPushStatus[i].setVisibility(View.GONE);					
					}
					
					llPushStatus[i].addView(tbPushStatus[i] , E1_TOGGLE); 
					
					if (llListItem != null) {
						if (llListItem[i] != null) {
							llListItem[i].addView(llPushStatus[i] , E_PUSH);
						}
					}
				}

			}
		}
		
	}
	private void Push_Remove(String TargetRegID)
	{	
		String strRegID="";
		// The registration id depends on HttpPushFlag: the pref token for HTTP push, otherwise the
		// device register id.
		if (HttpPushFlag == true){
			strRegID = EagleEyes.PrefTokenID;
		}else{
			strRegID = EagleEyes.DevRegisterID;
		}			
		
		new Push_Remove(mContext, TargetRegID, strRegID, false, "sms.vendor.example");		
	}
	private void getPreviewPref(){ 
	}
	
	private void showDevRegPelmetra(){
	}
		
	 private class ReceiptConfirmTask extends AsyncTask<String, String, String> {
			int count=0;
			String index="";
			
			protected String doInBackground(String... input_split) {
				String key = "";
				try{
					key = input_split[0];
					index = input_split[1];
				
					SharedPreferences settings = mContext.getSharedPreferences("CLOUD_CONSUME_RESULT",  Context.MODE_PRIVATE);
					// The stored data is appended to the query string as it is, without encoding.
					String data = settings.getString("data"+index, "");
					count = settings.getInt("count", 0);
					
					String uri = "https://payment.vendor.example/cgi-bin/ReceiptConfirm.cgi?SESSIONID="+PelmetraLib.UrlEncode(key);
					uri+= data;
					LOG("ReceiptConfirmTask index="+index);					
					
					return PelmetraLib.GetHttpResponse(uri, null, null);
					
				} catch (Exception e){
					return null;
		    	}
		     }
		    
			protected void onPostExecute(String result) { 
				try{
					LOG("ReceiptConfirmTask strResult="+result); 
					LOG("iResponseStatusCode = "+PelmetraLib.iResponseStatusCode); 
					if (result !=null){
						
						String tmp1        = "Receipt-Confirm-Result=";
						String okStr    = PelmetraLib.getCgiVal(result, tmp1);
						LOG("VS: okStr = "+okStr);
						// Only on OK is the pending count reduced and slot "data"+index emptied;
						// any other reply leaves the saved receipt in place.
						if (okStr.equals("OK")){
							mContext.getSharedPreferences("CLOUD_CONSUME_RESULT", Context.MODE_PRIVATE).edit()
								.putInt("count", count-1)
								.putString("data"+index, "")
								.commit();
						}
					}
				} catch (Exception e){
		    		PelmetraLib.ELog(mContext, "ReceiptConfirmTask onPostExecute()", e);						    			
		    	}
			}
	 }
	 /**
	  * 檢查重複新增對應的QRCode item，捲動到該處並標記被重複新增處
	  * @param addQRCodeIndex ： 欲新增的QRCode 陣列索引值
	  * */
	 private void markRepeatUUID(int addQRCodeIndex) {

		 try{
			 // An index past the end of oo returns without scrolling, toast or mark.
			 if( addQRCodeIndex > oo.length-1 ){
				 return ;
			 }
			 // 1. get Repeat Item information
			 View view = llContentList.getChildAt((addQRCodeIndex * 2) +1);
			 // List children alternate, so item i is child 2*i+1 and the next child is 2*i+2. For
			 // index 3 these are children 7 and 8.
			 View viewPostion = llContentList.getChildAt((addQRCodeIndex * 2)+2);

			 int itemHeight = Math.abs(view.getTop() - viewPostion.getBottom());
			 int viewH = (svContentList.getHeight()/2);
			 int maxinTheMiddlePos = 0;
			 // This is how many items fit in the upper half of the scroll view. For example, 600 /
			 // 150 = 4, so indexes 4 and up are scrolled toward the middle and 0 to 3 stay at
			 // scroll 0.
			 String maxinTheMiddlePosStr = String.valueOf(viewH/itemHeight);
			 int maxinTheMiddle = Integer.parseInt(maxinTheMiddlePosStr);
			 // 2. Add Scroll Postion 
			 if( (addQRCodeIndex+1) > maxinTheMiddle ){
				 maxinTheMiddlePos = Math.abs(viewH - view.getTop()) + itemHeight /2 ;
			 }

			 if (maxinTheMiddlePos > -1) {
				 svContentList.smoothScrollTo(0, maxinTheMiddlePos);
			 }
			 PelmetraLib.showToast(mContext, R.string.UUID_Duplicate);
			 // 3. Mark Repeat information
			 markRepeatAddQRCodeIndex = addQRCodeIndex;
			 displayItemTouchDownBg(addQRCodeIndex, true);
		 } catch (Exception e){
			 PelmetraLib.ELog(this, "markRepeatUUID()", e);
		}
	 } 
	
}
