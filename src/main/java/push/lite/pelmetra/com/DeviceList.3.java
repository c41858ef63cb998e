package push.lite.pelmetra.com;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC{

	private String[] arrDevice;	
	public static LiveOO oo[];
	public static MultiDevItemOO moo[];	
	public static boolean HD_MODE = false;
	public static boolean hasArmDevice = false;	
	public static boolean PushNotifySupportFlag = true;	
	private static String CurrentFolderPath = "";
	private static boolean PreviewFlag = false;
	public LiveViewHd mHD;	

	private SharedPreferences settings;	
		
	private CloudManager cloudManager;	
	private boolean HasLayoutOk = false;
	private boolean SupportMultiDev = true;
	private boolean SupportSettings = true;

	private LinearLayout.LayoutParams R_ITEM, A_ITEM, B_PREVIEW, C_TV, C_NEWVER, C_IMAGE,
				C_ROW1, C_ROW2, C_IMAGE1, C_IMAGE2, C_IMAGE3, C_IMAGE4,
				D_INFO, D1_TITLE, D2_URI, D3_STATUS,
				E_VHR, E_PUSH, E1_TOGGLE, E1_PB, F_DIVIDER;
	private int MP, WC;
	private float Scale;

	private ImageButton ibSettings;
	private LinearLayout llListBar, llAllBody, llContentListTitleBar, llContentList,
				llDevAdd, llDevEdit, llDevPlayback, llDevPushStatus, llDevPushLog,
				llSetEaZy, llSetMedia, llSetImport, llSetExport, llSetConfig, llSetInfo;
	private RelativeLayout rlFolderTileBar;
	private TextView tvFolderBackBtn, tvFolderTitle,
				tvListTileArm, tvListTileGuard,
				tvDevEdit, tvDevPlayback, tvDevPushStatus;
	private ImageView ivListAll, ivListFolder, ivListMultiDev,
				ivDevAdd, ivDevEdit, ivDevPlayback, ivDevPushStatus;
	private ScrollView svContentList;
	private int ListNum, GroupKey = 0;
	private boolean HasCloudDevice;
	private boolean enEditFlag, enPlaybackFlag;
	private ArrayList<Integer> listGetArm;
	Handler GetArmListHandler;
	private View.OnTouchListener touchScrollView;
	private View.OnClickListener clickSettingsItem;
	private View.OnClickListener clickListBar;
	private View.OnClickListener clickTitleBar;


	private void createListBackLayout(){
		try{
			// HasLayoutOk is set only after every view is bound, so a call that throws partway is
			// retried in full next time.
			if(HasLayoutOk){
				return;
			}
			ibSettings = (ImageButton)findViewById(R.id.ibSettings);
			ibSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickEagleEyesSettings();
				}
			});
			llListBar = (LinearLayout)findViewById(R.id.llListBar);
			llListBar.setVisibility(View.VISIBLE);
			
			ivListAll = (ImageView)findViewById(R.id.ivListAll);
			ivListFolder = (ImageView)findViewById(R.id.ivListFolder);
			// setOnClickListener takes the current value of clickListBar, clickTitleBar,
			// touchScrollView and clickSettingsItem. These fields must be assigned before this
			// runs, or the views keep a null listener.
			ivListAll.setOnClickListener(clickListBar);
			ivListFolder.setOnClickListener(clickListBar);
			ivListFolder.setVisibility (View.GONE);
			if(HD_MODE){
				mHD = new LiveViewHd(this);
			}else{
				ivListMultiDev = (ImageView)findViewById(R.id.ivListMultiDev);
				ivListMultiDev.setOnClickListener(clickListBar);
			}
			CurrentFolderPath = "";
			showGroupListIcon();
			rlFolderTileBar = (RelativeLayout)findViewById(R.id.rlFolderTileBar);
			tvFolderBackBtn = (TextView)findViewById(R.id.tvFolderBackBtn);
			tvFolderBackBtn.setMaxWidth(sc(80));
			tvFolderTitle = (TextView)findViewById(R.id.tvFolderTitle);
			tvFolderBackBtn.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			svContentList = (ScrollView)findViewById(R.id.svContentList);
			svContentList.setOnTouchListener(touchScrollView);

			llContentListTitleBar = (LinearLayout)findViewById(R.id.llContentListTitleBar);
			llContentList = (LinearLayout)findViewById(R.id.llContentList);
			llDevAdd = (LinearLayout)findViewById(R.id.llDevAdd);
			llDevAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selAddBtn();
				}
			});
			ivDevAdd = (ImageView)findViewById(R.id.ivDevAdd);
			llDevEdit = (LinearLayout)findViewById(R.id.llDevEdit);
			llDevEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In group 3 the edit button works even with an empty list.
					if(ListNum > 0 || GroupKey == 3){
						clickEditBtn();
					}
				}
			});
			ivDevEdit = (ImageView)findViewById(R.id.ivDevEdit);
			tvDevEdit = (TextView)findViewById(R.id.tvDevEdit);
			llDevPlayback = (LinearLayout)findViewById(R.id.llDevPlayback);
			llDevPlayback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						showPlaybackBtn();
					}
				}
			});
			ivDevPlayback = (ImageView)findViewById(R.id.ivDevPlayback);
			tvDevPlayback = (TextView)findViewById(R.id.tvDevPlayback);
			llDevPushStatus = (LinearLayout)findViewById(R.id.llDevPushStatus);
			llDevPushStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						showPushStatusBtn();
					}
				}
			});
			ivDevPushStatus = (ImageView)findViewById(R.id.ivDevPushStatus);
			tvDevPushStatus = (TextView)findViewById(R.id.tvDevPushStatus);
			llDevPushLog = (LinearLayout)findViewById(R.id.llDevPushLog);
			llDevPushLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						goPushLog();
					}
				}
			});

			((TextView)findViewById(R.id.tvListTileDevInfo)).setOnClickListener (clickTitleBar);
			tvListTileArm = (TextView)findViewById(R.id.tvListTileArm);
			tvListTileGuard = (TextView)findViewById(R.id.tvListTileGuard);
			if(PushNotifySupportFlag){
				tvListTileGuard.setOnClickListener(clickTitleBar);
			}else{
				tvListTileGuard.setVisibility(View.GONE);
			}
			if(SupportSettings){
				llAllBody = (LinearLayout)findViewById(R.id.llAllBody);
				llSetEaZy = (LinearLayout)findViewById(R.id.llSetEaZy);
				llSetMedia = (LinearLayout)findViewById(R.id.llSetMedia);
				llSetImport = (LinearLayout)findViewById(R.id.llSetImport);
				llSetExport = (LinearLayout)findViewById(R.id.llSetExport);
				llSetConfig = (LinearLayout)findViewById(R.id.llSetConfig);
				llSetInfo = (LinearLayout)findViewById(R.id.llSetInfo);
				llSetInfo.setVisibility(View.VISIBLE);
				llSetEaZy.setOnClickListener (clickSettingsItem);
				llSetMedia.setOnClickListener (clickSettingsItem);
				llSetImport.setOnClickListener (clickSettingsItem);
				llSetExport.setOnClickListener (clickSettingsItem);
				llSetConfig.setOnClickListener (clickSettingsItem);
				llSetInfo.setOnClickListener (clickSettingsItem);

			}

			HasLayoutOk = true;
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "createListBackLayout()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListBackLayout()", e);
		}
	}
	
	// Converts a dp value to pixels using the current display scale
	private int sc(int src){		
		try{
			// Rounds to the nearest pixel. With Scale 1.5, sc(37) gives (int)(55.5 + 0.5) = 56.
			return (int) (src * Scale + 0.5f);
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, " sc()" , e);
		}catch(Exception e){
			PelmetraLib.ELog(this, " sc()" , e);
		}
		// Reached only after an exception; the value comes back unscaled.
		return src;
	}
	private void createListItems(){	
		try{
			// Params are rebuilt on every list refresh, so they follow the current Scale. MP and
			// WC must already be set.
			createListLayoutParams();
			((TextView)findViewById(R.id.tvListTileDevType)).setText(((PreviewFlag)? R.string.preview: R.string.device_type));


			int devCount = (oo == null)? 0: oo.length;			
			
			llContentList.removeAllViewsInLayout();
			prepareRefreshSpace();
			// In multi-device mode the per-device rows are not built, but the cache refresh below
			// still runs for every device.
			boolean ShowMultiDev = SupportMultiDev && GroupKey == 3;				
			if(devCount > 0){			
				// Cleared before the rows are rebuilt; only rows built in this pass can set it
				// again.
				hasArmDevice = false;
				for(int i = 0; i < devCount; i++){
					if(oo[i] != null && !oo[i].IsFolder){
						LiveOO LCO = LiveCacheInfo.GetCacheInfo(DeviceList.this, oo[i], true);
						if(LCO != null){
							// The cached object replaces the entry in place. arrDevType must stay
							// index-aligned with oo.
							oo[i] = LCO;
							arrDevType[i] = LCO.DeviceTypeName;
						}
					}
					if(!ShowMultiDev){
						startContentItem(i);		
						if(enPlaybackFlag){							
							setDevicePlayback();
						}
					}
				}
				tvListTileArm.setVisibility((hasArmDevice)? View.VISIBLE: View.GONE);
				if(ShowMultiDev){					
					startMultiDevItem();	
					if(enEditFlag){
						// Edit mode cannot stay on when there are no multi-device items to edit.
						if (moo == null ||moo.length < 1) {
							enEditFlag = false;
						}
					}					
				}	
				setDeviceEdit();
			}else{
				if(!ShowMultiDev){
					showListNoItem();	
				}else{
					startMultiDevItem();	
					if(enEditFlag){
						if (moo == null || moo.length < 1) {
							enEditFlag = false;
						}
					}
					setDeviceEdit();
				}
			}
			// The arm query is sent only when some device supports arming and there are ids
			// waiting in listGetArm.
			if(hasArmDevice && listGetArm.size() > 0){
				GetArmListHandler.sendEmptyMessage(0);
			}
			tvListTileGuard.setVisibility((!PushNotifySupportFlag || ShowMultiDev)? View.GONE: View.VISIBLE);			
			ivDevAdd.setBackgroundResource(R.drawable.device_add);
			
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}
	}
	private void createListLayoutParams(){
		try{	
			R_ITEM    = createParam(MP, WC);
			A_ITEM    = createParam(MP, WC);
			B_PREVIEW = createParam(sc(80), MP);
			C_TV      = createParam(sc(0), sc(0));
			C_NEWVER  = createParam(sc(10), sc(10));			
			C_NEWVER.setMargins(sc(50), 0, 0, 0);			
			C_IMAGE   = createParam(sc(80), sc(60));
			C_IMAGE.setMargins(sc(0), sc(0), sc(0), sc(0));
			C_ROW1 = createParam(WC, WC);
			C_ROW2 = createParam(WC, WC);
			// The four thumbnails form a 2x2 grid with a 2 dp outer border and a 1 dp gap between
			// cells.
			C_IMAGE1  = createParam(sc(37), sc(27));
			C_IMAGE1.setMargins(sc(2), sc(2), sc(1), sc(1));
			C_IMAGE2  = createParam(sc(37), sc(27));
			C_IMAGE2.setMargins(0, sc(2), sc(2), 0);
			C_IMAGE3  = createParam(sc(37), sc(27));
			C_IMAGE3.setMargins(sc(2), 0, sc(1), sc(2));
			C_IMAGE4  = createParam(sc(37), sc(27));
			C_IMAGE4.setMargins(0, 0, sc(2), sc(2));			
			D_INFO    = createParam(WC, WC);
			// Weight 1 gives the info column all width left over by the fixed-size columns.
			D_INFO.weight = (float) 1.0;
			D1_TITLE  = createParam(MP, WC);
			D2_URI    = createParam(MP, WC);
			D3_STATUS = createParam(MP, WC);
			E_VHR     = createParam(sc(2), MP);
			E_VHR.setMargins(0, 0, sc(10), sc(0));
			E_PUSH    = createParam(sc(67), MP);
			E_PUSH.setMargins(0, 0, sc(7), sc(0));
			E1_TOGGLE = createParam(sc(59), sc(35));
			E1_PB     = createParam(sc(32), sc(32));
			F_DIVIDER = createParam(MP, sc(1));
			F_DIVIDER.gravity = Gravity.CENTER_HORIZONTAL;
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}
	}
	private LinearLayout.LayoutParams createParam(int width, int height){
		return new LinearLayout.LayoutParams(width, height);
	}
	private String[] filterFolder(String[] orgDev1){
		LOG(LL.V, "filterFolder => orgDev="+orgDev1.length);
		// Entry 0 is skipped; keeps the entries whose folder field matches CurrentFolderPath
		String devices[]=new String[orgDev1.length];
		int arrayIt[] = new int[orgDev1.length];

		
		int i, rIndex=13, sIndex=0;
		for(i=1; i<orgDev1.length; i++){
			LOG(LL.V, "orgDev["+i+"] = "+orgDev1[i]);
			
			String tempDevice = orgDev1[i];
			
			// pad empty fields so split() keeps them
			while(tempDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0){
				tempDevice = tempDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
			}
			String[] tempString = tempDevice.split("@@@KELVIN@@@");
			for(int j = 0; j < tempString.length; j++){
				tempString[j] = tempString[j].trim();
			}

			int len = tempString.length;
					
			LOG(LL.V, tempString[0]+" len="+len+", CurrentFolderPath="+CurrentFolderPath);			
			// Field 13 holds the folder path. Entries with 13 or fewer fields belong to the root
			// and show only when CurrentFolderPath is empty.
			if(((len <= rIndex)&&CurrentFolderPath.equals(""))||((len > rIndex)&&CurrentFolderPath.equals(tempString[rIndex]))){
				devices[sIndex]=orgDev1[i];
				// arrItemIndex maps a filtered position to the input index minus one. Example:
				// with five input entries where entries 1 and 3 match, the result is {"", dev1,
				// dev3} and arrItemIndex is {0, 2}.
				int realIndex = i-1;				
				arrayIt[sIndex] = realIndex;				
				LOG(LL.V, "devices.add("+sIndex+") ===> "+tempString[0]+", "+realIndex);				
				sIndex++;
			}
		}
		arrItemIndex = new int[sIndex];
		System.arraycopy(arrayIt, 0, arrItemIndex, 0, sIndex);
		String[] devicesT = new String[sIndex+1];
		devicesT[0]="";
		
		for(i=1; i<=sIndex; i++){
			devicesT[i]=devices[i-1];
		}
		return devicesT;
	}
	private void createOrderPrf(){
		// Writes an order only when none is saved, so an existing user order is never overwritten
		// here. Ids are joined with "###KELVIN###", the separator orderPrefValid splits on.
		if(settings.getString ("PELMETRA_DEVICE_ORDER", "").equals ("") && oo != null){
			String orderStr = "";
			for(int i = 0; i < oo.length; i++){
				if(orderStr.trim().length() == 0){
					orderStr += oo[i].uniqueId;
				}else{
					orderStr += ("###KELVIN###"+oo[i].uniqueId);
				}
			}
			LOG(LL.D, "ooo createOrderPrf="+orderStr);
			// commit() writes synchronously, so the order is already stored when this method
			// returns.
			settings.edit().putString("PELMETRA_DEVICE_ORDER", orderStr).commit();
		}
	}

	private boolean orderPrefValid(){
		boolean validFlag = false;
		String SpsOrder = settings.getString("PELMETRA_DEVICE_ORDER", "");
		if(!SpsOrder.equals("")){
			String[] IdArr = SpsOrder.split("###KELVIN###");
			// The stored order is usable only if it has exactly ListNum ids and every cloud uuid
			// and local id is among them. Membership is checked only one way; the length check
			// carries the count.
			if(IdArr.length == ListNum){
				// check Cloud
				boolean CloudMatched = true;
				int cloudCount = 0;
				if(HasCloudDevice){
					cloudCount = cloudManager.Count;
					CloudLoop : for(int i = 0; i < cloudManager.Count; i++){
						String CloudUuid = cloudManager.co[i].uuid;
						for(int j = 0; j < IdArr.length; j++){
							if(CloudUuid.equals(IdArr[j])){
								continue CloudLoop;
							}
						}
						CloudMatched = false;
						break;
					}
				}
				
				// Check Local
				if(CloudMatched && ListNum > cloudCount){						
					LocalLoop : for(int i = 1; i < arrDevice.length; i++){
						String tempDevice = arrDevice[i];
						while(tempDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0){								
							tempDevice = tempDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");									
						}
						String[] tempString = tempDevice.split("@@@KELVIN@@@");				
						// Field 14 of a local entry is its id. An entry without that field makes
						// the whole stored order invalid.
						if(tempString.length <= 14){
							return false; 
						}
						 
						String TcUuid = tempString[14];

						for(int j = 0; j < IdArr.length; j++){
							if(TcUuid.equals(IdArr[j])){											
								continue LocalLoop;
							}
						}
						return false;
					}
				}				
			
				validFlag = CloudMatched;
			}
		}
		return validFlag;
	}	
}
