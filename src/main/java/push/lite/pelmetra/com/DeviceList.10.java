package push.lite.pelmetra.com;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {
	
	private 	SharedPreferences settings;	
	
	public static LiveOO oo[] ;	
	
	/**
	 * Shared by all instances. One slot per list item, up to MAX_ITEM_NUM; "0" marks a slot as not
	 * registered.
	 */
	public static String[] DevRegPelmetra = new String[MAX_ITEM_NUM];

    private 	String oldMAC;
    private     LiveOO no;

    private String [] arrDevice;
    int iNewVersionMode=0;    
    
    private String tmpMachineName;
    private String tmpURI;
    private String tmpUserPass;
    private boolean tmpNewPushMethod;

    
    private PushVideoOffTask pushVideoOffTask;
    
    private AutoUpgradeTask autoUpgradeTask;
	
    
    private	static  String  CurrentFolderPath = "";

    private String pref_device_list;
    
    private int GroupKey = 0;    
    private boolean HasCloudDevice;
    
    private boolean IsHomeKey = true;
    
    public int normalSelectedIndex;
    public int editSelectedIndex;
    
    private Context mContext;
    private boolean TryLoginFlag = false;
    private int TryItemIndex = 0;
    private int TRY_METHOD = 0;
    private boolean TryLoginOK;    

    private void checkHasNewVersion(final int itemIndex) {
        
    	showLoadingDialog(true);
    	
        // Cloud and QR-code devices go through a login first. The pending action and item are
        // recorded before StartTryLogin runs.
        if ((oo[itemIndex].IsCloud)||(oo[itemIndex].IsQRCode)) {
        	// connect cloud login
        	
        	TryLoginFlag = true;
        	TryItemIndex = itemIndex;
        	TRY_METHOD = 8;
        	StartTryLogin(itemIndex);
        	
        }else if ( oo[itemIndex].IsQRCode ) {
        	no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);
        	
        	connNATT(itemIndex);        	                
        	
        }else{
        	// local device
        	no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);        	
        	iNewVersionMode = 1;
        	autoUpgradeTask = new AutoUpgradeTask();
    		PelmetraLib.executeAsyncTask( autoUpgradeTask, new String[]{"CheckNewVersion", "1", oo[itemIndex].uniqueId, "1"} );
        }
    } 
    
    private void showHasNewVersion(String newFwVer, final int itemIndex) {
    	String strAlartMessage= mContext.getString(R.string.newFwUpgrade);
    	String strAlartMessage1= PelmetraLib.ReplaceString(strAlartMessage, "%newfw%", newFwVer);
    	
    	PelmetraLib.NewAlertDialogBuilder(mContext)
        .setTitle( no.Title )
        .setMessage(strAlartMessage1)
        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener()  {  
            public void onClick(DialogInterface dialog, int whichButton) { 
            	CloseNattConn( oo[itemIndex].co.uuid );  
            }  
        })
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()  {  
        public void onClick(DialogInterface dialog, int whichButton) { 
        	
        	autoUpgradeTask = new AutoUpgradeTask();
    		PelmetraLib.executeAsyncTask( autoUpgradeTask, new String[]{"AutoUpgrade", "1", oo[itemIndex].uniqueId, "1"} );         	
        }                                
       })
       .show(); 					
    }

    private void closeHasNewVersion() {
    	// The cleared flag is persisted before refresh() so the redrawn list no longer shows the
    	// update.
    	no.HasNewVersion = false;
	    PelmetraLib.SetDeviceExtraDataPref(mContext, 5, no);
	    
	    refresh();		
    }

    private void setDvrArm(final int itemIndex) {    	

    	showLoadingDialog(true);
    	
        // Cloud devices log in first and return. The alarm task only runs directly for other
        // devices.
        if (oo[itemIndex].IsCloud) {
        	// connect cloud login
        	
        	TryLoginFlag = true;
        	TryItemIndex = itemIndex;
        	TRY_METHOD = 7;
        	StartTryLogin(itemIndex);
        	return;
        }

        no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);
        
        PelmetraLib.executeAsyncTask( new SetAlarmSystemTask(), new Integer[]{itemIndex});        
    }

	
	private void setNewPushPref (int position){
		try {
			int k = GetCloudNumOf(position);
			// Cloud devices sit in oo but not in arrDevice, and arrDevice[0] is the empty piece
			// before the first separator. For example, position 4 with two cloud devices before it
			// reads arrDevice[3].
			String devStringInfo = arrDevice[position - k + 1];
			
			// keep empty fields from collapsing when split
	        while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
	        	devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
	    	} 
	        
	        String[] tokens = devStringInfo.split("@@@KELVIN@@@");      
	    	for (int index = 0; index < tokens.length; ++index) {
	    		 // Trimming turns the placeholder spaces back into empty fields. It also strips
	    		 // any real surrounding whitespace from every field that gets written back.
	    		 tokens[index] = tokens[index].trim();
	    	}	        
	        
	        
			String devString = tokens[ 0 ];		
			String sMac = oo[position].MAC;
			// Field 0 is always copied. Field 5 gets the MAC from oo and field 10 gets
			// NewPushMethod; all other fields keep their stored values.
			for (int index = 1; index < tokens.length; index++) {
	    		   if (index == 10)  devString += "@@@KELVIN@@@"+oo[position].NewPushMethod;
	    	       else if (index == 5)  devString += "@@@KELVIN@@@"+sMac;			   						
	    		   else devString += "@@@KELVIN@@@"+tokens[index];
    		}	
			
			// In folder mode only pref_device_list is rewritten. arrDevice keeps the old record.
			if (GroupKey == 1) {
    	        updatePrefWithFolder(position, devString);
			}else {
	    		String new_pref_vpad_device_list = "";    	
	            for (int index = 1; index < arrDevice.length; index++) {
	    	    	// This matches the same arrDevice slot read above, so only that record is
	    	    	// replaced.
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "111 setNewPushPref()");
    		setPrefDeviceList();            
			
		}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setNewPushPref("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setNewPushPref("+position+")", e);
    	} 			
	}

    private String getFolderItems(int position){
    	int items = 0;
    	String folder = oo[position].Title;
    	// Nested folder paths are joined with "%%%KELVIN%%%". They are compared against field 13
    	// of each record.
    	if (!CurrentFolderPath.equals("")) {
    		folder = CurrentFolderPath + "%%%KELVIN%%%" + folder;
    	}	
        
        
        String[] split = pref_device_list.split("###KELVIN###");

        for (int k = 1 ; k < split.length ; k++){  
        	int index = k;
        	String[] split2 = split[index].split("@@@KELVIN@@@");
    		
    		if (split2.length > 13 && IsSameFolder(split2[13], folder)) {    	    		
    	    	items++;
    		}
        }     	
    	
    	// Zero and one both use the singular label.
    	return items+" "+((items<2)?getString(R.string.item):getString(R.string.items))  ; 
    }
    
	private void updatePrefWithFolder(int position, String devString){
		String new_pref_vpad_device_list = "";
		String[] split = pref_device_list.split("###KELVIN###");
		
		int items = 0;
        for (int k = 1 ; k < split.length ; k++){  
        	int index = k;
        	String[] split2 = split[index].split("@@@KELVIN@@@");
    		
    		// only items of the current folder are counted
    		if (split2.length > 13 && CurrentFolderPath.equals(split2[13])
    			|| split2.length <= 13 &&  CurrentFolderPath.equals("")){
      	    	// The post-increment compares before counting, so position is the zero-based index
      	    	// among items of the current folder only.
      	    	if (position == items++) {
      	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
      	    		continue;
      	    	}
    		}
    		
    		new_pref_vpad_device_list += "###KELVIN###" + split[index];    		
        }     			

        pref_device_list = new_pref_vpad_device_list;    	
	}	
	  
	private int GetCloudNumOf(int position){
		// Returns 0 inside a folder or when there is no cloud device. In that case oo and
		// arrDevice positions line up one to one.
		if (HasCloudDevice && CurrentFolderPath.equals("")) {
 		    int cloudDevices = 0;
 		    for (int index = 0; index < position; ++index) 
 		    	if (oo[index].IsCloud) cloudDevices++;
	    	
	    	return cloudDevices;			
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns the oo index of the (normalDeviceIndex+1)-th non-cloud entry. For [cloud, local,
	 * cloud, local], index 1 gives 3. Returns 0 when there are not enough non-cloud entries.
	 */
	private int GetAllDeviceIndexByNormalIndex(int normalDeviceIndex){
	    int deviceNo =0;
	    for (int i=0;i<oo.length;i++){
		    if ((!oo[i].IsCloud)&&(++deviceNo>normalDeviceIndex)){
		    	return i;
		    }
	    }
	    return 0;
	}		
	
	
	private void setToggleBtn (int position, int offset)	{	
    	try {
        	
        	int k = GetCloudNumOf(position);
    		
        	// Offset 6 toggles PushVideoEnable. Any other offset toggles PushStatusEnable, and
        	// that value is written into field offset.
        	if (offset == 6) {
        		// Any value other than "false", including "", becomes "false". Only "false"
        		// becomes "true".
        		oo[position].PushVideoEnable = oo[position].PushVideoEnable.equals("false") ? "true" : "false";
        	}else {
        		oo[position].PushStatusEnable = oo[position].PushStatusEnable.equals("false") ? "true" : "false";
        	}
		    LOG("setToggleBtn("+position+") oo["+position+"].PushVideoEnable="+oo[position].PushVideoEnable);
        	String devStringInfo = arrDevice[position - k + 1];

			while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
				devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
        	} 
			
			String[] arrData = devStringInfo.split("@@@KELVIN@@@");
			for (int index = 0; index < arrData.length; ++index) {
				arrData[index] = arrData[index].trim();
			}
			
			String devString  =arrData[0];
			int index =1;
			for ( index = 1; index < arrData.length; index++) {
				if (index == offset )	{ 
					if (offset == 6) devString += "@@@KELVIN@@@"+oo[position].PushVideoEnable;
					else  devString += "@@@KELVIN@@@"+oo[position].PushStatusEnable;
				}else 
					devString += "@@@KELVIN@@@"+arrData[index];
			}
			if (GroupKey == 1) {
				updatePrefWithFolder(position, devString);
			}else {
	
	    		String new_pref_vpad_device_list = "";
	            for (index = 1; index < arrDevice.length; index++) {
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "333 setToggleBtn()");
    		setPrefDeviceList();            

    	}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}	   
	}		
	
	private void ResetAllPush () {
    	try {
    		// Reloads from preferences first, so the rewrite starts from the stored list rather
    		// than the in-memory one.
    		getPrefDeviceList();				
    		if (pref_device_list.equals("")) return;
    		
    		String new_pref_vpad_device_list = "";
    		String[] split = pref_device_list.split("###KELVIN###");
        	
            for (int index = 1; index < split.length; index++) {
            	String devStringInfo = split[index];
            	while( devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
            		devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
            	} 
            	
                String[] arrData = devStringInfo.split("@@@KELVIN@@@");
                for (int i = 0; i < arrData.length; ++i) {
    				arrData[i] = arrData[i].trim();
    			}
                
                

                // Fields 6 and 11 are both forced to "false" when either is "true". Other records
                // are copied unchanged. A record with fewer than 12 fields throws; the exception
                // is caught and nothing is saved.
                if ( "true".equals(arrData[6]) || "true".equals(arrData[11]) ) {
                    String devString  = arrData[0];
        			for (int i = 1; i < arrData.length; i++) {
        				if (i == 6 || i == 11 ) {
        					devString  += "@@@KELVIN@@@"+"false";
        				}	
        				else devString  += "@@@KELVIN@@@"+arrData[i];
        			}
        			new_pref_vpad_device_list += "###KELVIN###" + devString;        			
                }else {
                	new_pref_vpad_device_list += "###KELVIN###" + split[index];
                }
            }
            
            pref_device_list = new_pref_vpad_device_list;
            setPrefDeviceList();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "ResetAllPush()", e);
		}
		 
	}

	private void ResetAllCloudPush () {
		try {
    		String new_pref_vpad_device_list = "";
		   	
    		String devStringList = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
    		
    		if (devStringList.equals("")) return;
        	
    		String[] split = devStringList.split("###KELVIN###");    		
            for (int index = 1; index < split.length; index++) {
                String[] arrData = split[index].split("@@@KELVIN@@@");

                if ( "true".equals(arrData[6]) || "true".equals(arrData[11]) ) {
                    	String devString  = arrData[0];
            			for (int i = 1; i < arrData.length; i++) {
            				if (i == 6 || i == 11 ) {
            					devString  += "@@@KELVIN@@@"+"false";
            				}	
            				else devString  += "@@@KELVIN@@@"+arrData[i];
            			}
            			new_pref_vpad_device_list += "###KELVIN###" + devString;        			
                }else {
                	new_pref_vpad_device_list += "###KELVIN###" + split[index];
                }
            }
            
            devStringList = new_pref_vpad_device_list;
            settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", devStringList).commit();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "ResetAllCloudPush()", e);
		}
		 
	}	
	
	private void setCloudToggleBtn (int position, int offset)	{	
    	try {		
    		String uuid = oo[position].co.uuid;    		  		
        	
        	if (offset == 6) {
        		oo[position].PushVideoEnable = oo[position].PushVideoEnable.equals("false") ? "true" : "false";
        	}else {
        		oo[position].PushStatusEnable = oo[position].PushStatusEnable.equals("false") ? "true" : "false";
        	}
		    LOG("setCloudToggleBtn("+position+") -> " + oo[position].PushVideoEnable + "  uuid="+uuid);
       	
    		String devStringList = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", ""); 	    		    				

			String[] split = devStringList.split("###KELVIN###");
    		String new_pref_vpad_device_list = "";    		
            for ( int index = 1; index < split.length; ++index) { 	
            	
            	String[] arrData = split[index].split("@@@KELVIN@@@");
            	// Field 12 holds the cloud uuid. Every record with a matching uuid is rewritten,
            	// and the rest are copied as stored.
            	if (uuid.equals(arrData[12])) {
            		devStringList = arrData[0];
            		for (int i = 1; i < arrData.length; i++) {
            			if (i == offset )	{ 
            				if (offset == 6) devStringList += "@@@KELVIN@@@"+oo[position].PushVideoEnable;
            				else  devStringList += "@@@KELVIN@@@"+oo[position].PushStatusEnable;
            			}else 
            				devStringList += "@@@KELVIN@@@"+arrData[i];
            		}	    			            	
	    			new_pref_vpad_device_list += "###KELVIN###" + devStringList; 
	    			
	    		    continue;
	    			
            	}
	    	    	
        		new_pref_vpad_device_list += "###KELVIN###" + split[index];
		    }	
            devStringList = new_pref_vpad_device_list;							 
		    // An empty stored list splits to a single empty piece, so an empty string is written
		    // back.
		    settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", devStringList).commit();		    		

    	}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}	   
	}			
	
	private void PushRemoveDB (){
	
		try {	
			// Nothing is done when no old MAC is known or the slot is already unregistered ("0").
			if ((oldMAC.equals("")) || (DevRegPelmetra[normalSelectedIndex].equals("0") )){			
				return;
			}	
			// The registration is cleared and persisted before the push-off request starts. This
			// happens even when no request is sent.
			DevRegPelmetra[normalSelectedIndex] = "0" ;
			Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);

			// The server is only told to turn push off after a successful login and when at least
			// one push type is enabled.
			if (TryLoginOK && (oo[editSelectedIndex].PushVideoEnable.equals("true") ||
					oo[editSelectedIndex].PushStatusEnable.equals("true") ) ){
				
				
				// These values are captured now, because the task runs later and editSelectedIndex
				// may change in the meantime.
				tmpMachineName = Base64CoderPush.encodeString(arrTitle[editSelectedIndex]);
				tmpURI 		   = oo[editSelectedIndex].URI;
				tmpUserPass    = oo[editSelectedIndex].LoginAuth;	
				tmpNewPushMethod = oo[editSelectedIndex].NewPushMethod;
					
				
				pushVideoOffTask = new PushVideoOffTask(tmpMachineName, tmpURI, tmpUserPass, tmpNewPushMethod, oo[editSelectedIndex]);
				PelmetraLib.executeAsyncTask(pushVideoOffTask, new Integer[]{0});											
			}
			
		}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "PushRemoveDB("+editSelectedIndex+")", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "PushRemoveDB("+editSelectedIndex+")", e);
		}		
	}	
	
	
	private void setMacPref (int position, String MAC){
		try {
    		oo[position].MAC = MAC;

			int k = GetCloudNumOf(position);
			String devStringInfo = arrDevice[position - k + 1];
			
	        while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
	        	devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
	    	} 
	        
	        String[] tokens = devStringInfo.split("@@@KELVIN@@@");      
	    	for (int index = 0; index < tokens.length; ++index) {
	    		 tokens[index] = tokens[index].trim();
	    	}	        
	        
			String devString = tokens[ 0 ];		
			for (int index = 1; index < tokens.length; index++) {
	    		   if (index == 5)  devString += "@@@KELVIN@@@"+MAC;
	    		   else devString += "@@@KELVIN@@@"+tokens[index];
	    	    		
     		}	
			
			if (GroupKey == 1) {
     	        updatePrefWithFolder(position, devString);
			}else {
	    		String new_pref_vpad_device_list = "";    	
	            for (int index = 1; index < arrDevice.length; index++) {
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "444 setMacPref()");
    		setPrefDeviceList();           
		    	 
		}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "setMacPref("+position+")", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "setMacPref("+position+")", e);
		}  		
	}  	
	
	
	
    private void showEagleEyesWebSite(int iMessage, final String uri){
    	try {		
     		String strAlartMessage= "";

     		// Both unsupported-feature messages show the same devNoSupportFunc text, filled with
     		// the app name.
     		if ((iMessage!=R.string.devNoSupportFunc)&&(iMessage != R.string.devNoSupportPush)){
     			strAlartMessage= getString(iMessage);
     		}else{
     			strAlartMessage= String.format(getString(R.string.devNoSupportFunc),
     					getString(R.string.app_name));
     		}
    		
    		 PelmetraLib.NewAlertDialogBuilder(this)
             .setMessage(strAlartMessage)
             .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {  
                 public void onClick(DialogInterface dialog, int whichButton) {  
                 }  
             })
             .setPositiveButton(R.string.browse, new DialogInterface.OnClickListener()  {  
             public void onClick(DialogInterface dialog, int whichButton) { 
		    	   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));		    	   
      	    	   // IsHomeKey is cleared whenever this activity itself starts another activity.
      	    	   IsHomeKey = false; 		    	   
		    	   startActivity(i);
             }                                
       })
       .show();     	
    	}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "showEagleEyesWebSite()", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "showEagleEyesWebSite()", e);
		} 
    }
    
	public void GoStartActivity(Class<?> cls) {
		IsHomeKey = false;
		
		startActivity(new Intent(this, cls));
	}

}
