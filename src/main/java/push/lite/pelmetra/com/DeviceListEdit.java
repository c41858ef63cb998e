/*
 * Shows a drag-to-reorder device list in one of two modes: a regular list built from the public
 * parallel device arrays, or a multi-device list copied from DeviceList.moo. SetCreate picks the
 * mode and fills static parallel lists; row 0 of the adapter is always an empty header row, so
 * header-inclusive lists and listIndex are offset by one. The drag view calls the inner adapter's
 * setList, savePref, deleteDeviceListItem and GotoDeviceDetail. In regular mode savePref rewrites
 * the stored order and device strings in shared preferences and renames per-device folders in two
 * passes. In multi-device mode it only sets hasDrop, and checkMultiDevDrop renumbers ids in
 * MultiDevDB.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DeviceListEdit extends Activity implements TypeDefine {

	/*---------------------------------------
	 * 	     Public Callback instance    
	 *--------------------------------------*/
	public interface DeviceListEditCallback {
		/* Goto Device Detail Form */
		public void gotoDeviceDetailForm(int deviceIndex);
		/* Delete Device */
		public void deleteDeviceList(int deviceIndex,int listPosition);
		/**
		 * Receives the adapter row position including the header row, whereas deleteDeviceList
		 * receives that position minus one.
		 */
		public void deleteMultiDev(int deviceIndex,int listPosition);
		/* Moved Device List */
		public void movedDeviceList();
	}
	
	/*------------------------------------------------
	 * 			   Function instance
	 *------------------------------------------------*/
	public DeviceListMoveView dragListView;
	/**
	 * Opened in onCreate and closed in onDestroy; only checkMultiDevDrop writes through it.
	 */
	public MultiDevDB myDB;
	
	/*-----------------------
	 *    Class Variable     
	 *----------------------*/
	public int[] 		arrDevImg;
	/**
	 * Parallel per-device arrays indexed by the same device number; they must be filled before
	 * SetCreate, and a null arrTitle makes startCreate finish the activity.
	 */
	public String[] 	arrUuid;
	public String[] 	arrTitle;
	public String[]		arrIpPort;
	public String[] 	arrDevType;
	public String[] 	arrIsCloud;
	/**
	 * In folder-list mode this supplies the device number stored in listIndex instead of the array
	 * position.
	 */
	public int[]        arrItemIndex;
	/**
	 * Entries marked true are listed only in folder-list mode.
	 */
	public boolean[]    arrIsFolder;
	private MultiDevItemOO[] moo; 
	
	public boolean hasListChanged = false;
	public int CloudNum = 0;
	
	/*--------------------------------------
	 *    Private Class Variable     
	 *-------------------------------------*/
	private DeviceListEditCallback myCallback;
	private DragListAdapter adapter = null;
	private String pref_device_list;
	String pref_device_order;
	private UpdateAddressBookTask updateAddressBookTask;
	
	private boolean hasCloudDevice = false;
	/**
	 * Holds "&uuid.position" pairs for cloud devices, with 1-based positions; savePref rebuilds it
	 * after a drop.
	 */
	private String tmpCloudStr = "";
	/**
	 * Header rows are recognised by their item text being in this list, and only "" is ever added,
	 * so any row whose text is empty counts as a header.
	 */
	private static List<String> groupKey = new ArrayList<String>();
	/**
	 * Static lists shared with the adapter; list, listDevImg, listIPAdd and listDevType start with
	 * the header row, while listIndex does not, so listIndex[i] describes row i+1.
	 */
	private static List<String> list;
	private static List<String> listIndex;
	private static List<Integer> listDevImg;
	private static List<String> listIPAdd;
	private static List<String> listDevType;
	/**
	 * listIsCloud and listUUID are indexed by original array position, not by row.
	 */
	private static List<String> listIsCloud;
	private static List<String> listUUID;
	private String SDCardDir;
	private SharedPreferences settings;
	private boolean isFolderList = false;
	
	private boolean ReplaceNewFolder = false;
	/**
	 * Per-row value before any drag (a device number, UUID or multi-device id), compared in
	 * savePref and checkMultiDevDrop against the current order.
	 */
	private static List<String> listIndexTemp;
	/**
	 * Static so a scroll position saved by savePref survives until the next startCreate, which
	 * uses it once and resets it to 0.
	 */
	private static int DragY;
	
	private boolean isMultiDev = false;
	public boolean hasDrop = false;
	public boolean hasDBChanged = false;
	public boolean bResort = false;
	
	boolean isSearchBarShow=false;
	String searchBarText="";
	
	/*---------------------------------------
	 * 	         Set Public Callback       
	 *--------------------------------------*/
	public void setDeviceListEditCallback(DeviceListEditCallback callback ) {
		this.myCallback = callback;
	}
	
	/**
	 * Both overloads log under one fixed tag; the single-argument form logs at debug level.
	 */
	private void LOG(LL ll,String msg){ PelmetraLib.LOG(ll,"CloudMove", msg); }
	private void LOG(String msg){ PelmetraLib.LOG(LL.D,"CloudMove", msg); }
	/*----------------------------------------
	 * 				Class Override
	 *---------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myDB = new MultiDevDB(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDB.closeDB();
	}

	/*-----------------------------------------
	 * 		 	  Public Methods
	 *----------------------------------------*/
	public void setDeleteToggle(int i,boolean b){
		// Only a toggle that is currently checked is changed, so passing true leaves every toggle
		// as it was.
		if(dragListView!=null){
			int k = dragListView.getFirstVisiblePosition();
			// i is an adapter position and getChildAt takes an on-screen child index; for example,
			// position 7 with first visible 5 gives child 2, and rows off screen yield null.
			ViewGroup view = (ViewGroup) dragListView.getChildAt(i-k);
			if(view!=null){
				ToggleButton toggle = (ToggleButton) view.findViewById(R.id.drag_item_delete);
				if(toggle!=null&&toggle.isChecked())
					toggle.setChecked(b);

				// In gesture mode, an unchecked toggle cancels any pending delete-button runnable
				// on the drag view.
				if(DeviceList.isGestureOperation&&toggle!=null&&!toggle.isChecked()){
					dragListView.mDeleteButton_Handler.removeCallbacks(dragListView.mDeleteButton_Runnable); 
				}
			}
		}
	}

	
    public void SetCreate(boolean isCloud,int isFolder,int selcetItem){
    	hasCloudDevice = isCloud;
		// A mode code of 1 means folder list, 3 means multi-device, and any other value means the
		// regular list.
		isFolderList = isFolder==1?true:false;
		isMultiDev = isFolder==3?true:false;
		// findViewById is used here, so the activity's content must already contain the drag list
		// view before this is called.
		dragListView = (DeviceListMoveView) findViewById(R.id.drag_list);
		SDCardDir = PelmetraLib.getRootDir(this);
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		if(isMultiDev)
			startCreateMultiDev(selcetItem);
		else
			startCreate(selcetItem);
	}
	
    private void startCreateMultiDev(int selcetItem){
		// An empty or null source yields an empty array, leaving only the header row.
		if(DeviceList.moo!=null&&DeviceList.moo.length>=1){
			moo = new MultiDevItemOO[DeviceList.moo.length];
			System.arraycopy(DeviceList.moo, 0, moo, 0, DeviceList.moo.length);
		}
		else{
			moo = new MultiDevItemOO[0];
		}
		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listDevType = new ArrayList<String>();
		listIndexTemp = new ArrayList<String>();
		
		// Group header row
		groupKey.add("");
		list.add("");
		listDevType.add("");
		listIndexTemp.add("");
		// Device rows
		for(int i=0;i<moo.length;i++){
			LOG("["+i+"]  id="+moo[i].id+", title="+moo[i].Title);
			// list holds each id as text, the shown title goes into listDevType, listIndex keeps
			// the array position, and listIndexTemp keeps the id so a later reorder can be
			// detected.
			list.add(""+moo[i].id);
			listIndex.add(""+i);
			listDevType.add(moo[i].Title);
			listIndexTemp.add(""+moo[i].id);
		}
		
		// Drag List
		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);
		// A saved drag scroll position wins and is cleared; otherwise the selected item is shifted
		// by one to skip the header row.
		int dy = DragY;
		if(dy!=0){
			dragListView.setSelection(dy);
			DragY = 0;
		}
		else if(selcetItem>0){
			dragListView.setSelection(selcetItem+1);
		}

    }
    
    
	private void startCreate(int selcetItem){
		if(arrTitle==null) {
			finish();
			return ;
		}
		bResort = false;
		// Both preference strings are read fresh here so that savePref rewrites from the values
		// that were shown.
		pref_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
		pref_device_order = settings.getString("PELMETRA_DEVICE_ORDER", "");
		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listDevImg = new ArrayList<Integer>();
		listIPAdd = new ArrayList<String>();
		listDevType = new ArrayList<String>();
		listIsCloud = new ArrayList<String>();
		listUUID = new ArrayList<String>();
		listIndexTemp = new ArrayList<String>();
		// Group header row
		int z=0;
		groupKey.add("");
		list.add("");
		listDevImg.add(0);
		listIPAdd.add("");
		listDevType.add("");
		// Device rows
		int tempIndex = 0;
		for(int i=0;i<arrTitle.length;i++) {
			LOG("["+i+"] "+arrTitle[i]+"  "+arrUuid[i]);
			listIsCloud.add(arrIsCloud[i]);
			listUUID.add(arrUuid[i]);
			if(arrIsCloud[i].equals("true")){
				// For example, a cloud device at array index 2 adds "&uuid.3".
				tmpCloudStr += "&"+arrUuid[i] + "." + (i+1);
			}
			
			// In regular mode, folder entries are skipped, but tempIndex still advances for them
			// below.
			if (((isFolderList)||(!arrIsFolder[i]))) {
				AddInList(arrTitle[i]);
				AddInListDevImg(arrDevImg[i]);
				AddInListIPAdd(arrIpPort[i]);
				AddInListDevType(arrDevType[i]);
				
				z = isFolderList?arrItemIndex[i]:i;
				LOG(LL.I,"  ["+z+"] ------> "+arrTitle[i]+",  img="+arrDevImg[i]);
				listIndex.add(""+z);
				
				// The continue skips the tempIndex increment; in folder mode the stored value is
				// the UUID of each non-cloud item when cloud devices exist, and otherwise the
				// device number.
				if(isFolderList){
					if(hasCloudDevice){
						if(!arrIsCloud[i].equals("true")){
							listIndexTemp.add(arrUuid[i]);
							LOG(LL.I,"  listIndexTemp.add("+arrUuid[i]+");");
						}
					}
					else
						listIndexTemp.add(""+z);
					continue;
				}
				// Cloud devices are not counted in the stored list index
				if(hasCloudDevice&&arrIsCloud[i].equals("true"))
					continue;
				// tempIndex counts only non-cloud items; for [local, cloud, local] with cloud
				// devices present, listIndexTemp becomes "0", "1".
				listIndexTemp.add(""+tempIndex);
			}
			tempIndex++;
		}
		// Drag List
		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);
		int dy = DragY;
		if(dy!=0){
			dragListView.setSelection(dy);
			DragY = 0;
		}
		else if(selcetItem>0){
			dragListView.setSelection(selcetItem+1);
		}
	}

	private void AddInListDevImg(int img) {
		// A zero image id falls back to the unknown-type drawable, so every row has a valid
		// resource.
		if(img==0) img = R.drawable.type_unknown;
		int z = img;
		listDevImg.add(z);	
	}

	private void AddInListIPAdd(String str) {
		listIPAdd.add(str);
	}

	private void AddInListDevType(String str) {
		// A null type is stored as one space, so the per-row lists keep the same length.
		if(str==null)
			listDevType.add(" ");
		else
			listDevType.add(str);
	}

	private void AddInList(String str) {
		// One space is appended for each existing entry equal to the growing title; "Cam" becomes
		// "Cam " when "Cam" is present. An empty title becomes " ", so no device row can match the
		// header key and be disabled.
		for(int i=0; i < list.size();i++){
			if(list.get(i).equals( str )) {
				str+=" ";
			}
		}
		list.add(str);	
	}
	
	/**
	 * For each row from 1 on, the id the row started with (listIndexTemp) is compared with the id
	 * now at that row in list; the first mismatch triggers a full renumbering.
	 */
	public void checkMultiDevDrop(){
		hasDrop = false;
		int j = 0;
		for(int i = 1; i < list.size(); i++) {
			j = Integer.parseInt(listIndexTemp.get(i));
			if(j != Integer.parseInt(list.get(i))){
				// Order changed: move ids out of the way first, then assign the new ones
				for(int k = 1; k < list.size(); k++) {
					j = Integer.parseInt(listIndexTemp.get(k));
					myDB.ChangeMainId(j, j+1000);
				}
				for(int k = 1; k < list.size(); k++) {
					j = Integer.parseInt(listIndexTemp.get(k));
					int l = Integer.parseInt(list.get(k));
					myDB.ChangeMainId(l+1000, j);
				}
				hasDBChanged = true;
				break;
			}
		}
	}
	
	private void doReplaceNewFolder(){
		// Second rename pass: each entry under the device folder whose name starts with "new" is
		// renamed without that prefix, so "new3" becomes "3".
		File fold = new File( SDCardDir + "/EagleEyes");
		File[] folds = fold.listFiles( new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
		         if(dir.isDirectory() && name.startsWith("new")){
		           return true;
		        }
				return false;
		    }
			});
		
		int count = folds.length;
		if(count<=0) return ;
		
		for(int i=0;i<count;i++){
			String Name = folds[i].getName();
			RenameFolder(Name,Name.replaceFirst("new", ""));
		}
	}
	
	/**
	 * Rename Folder
	 * @param DeviceName
	 * @param NewName
	 */
	private void RenameFolder(String DeviceName,
							  String NewName){

		// The source must be an existing directory; the target directory is created before
		// renameTo, and a successful rename sets ReplaceNewFolder so savePref runs the second
		// pass.
		if(chkBackupFolder(DeviceName)){
			String oriDir = SDCardDir + "/EagleEyes/" + DeviceName;
			String UpdateDir = SDCardDir + "/EagleEyes/" + NewName;
			File ori = new File(oriDir);
			File update = new File(UpdateDir);
			update.mkdir();
			if( ori.isDirectory() && update != null){
				if( !ori.renameTo(update) ){
					LOG(LL.E,"Rename Directory ["+DeviceName+"] => ["+NewName+"] STOP!!!");
				}
				else{
					ReplaceNewFolder = true;
				}
			}
		}
	}
	
	/**
	 * Check the Backup Folder position
	 * @param FolderName
	 * @return
	 */
	private boolean chkBackupFolder(String FolderName){
		// Returns true only when the path exists and is a directory; any exception is logged and
		// gives false.
		try{
			String tmpDir = SDCardDir + "/EagleEyes/" + FolderName;
			File tmpFile=new File(tmpDir);
			if(tmpFile.isDirectory()){
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "chkBackupFolder()", e);
		}
		
		return false;
	}

	/**
	 * Sends one query to the address-book service carrying the cloud account id, password and
	 * Base64-encoded data. The first parameter is appended to a fixed key before encoding. It
	 * returns the response text, or null after logging any exception; onPostExecute only logs the
	 * result.
	 */
	private class UpdateAddressBookTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String ... params) {
			try {
				String data = "order.aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa=n"+params[0];
				String uriAPI = "https://account-service.example/cgi-bin/addressbook.cgi";
				uriAPI += "?action=update&account_id="+PelmetraLib.pref_cloud_username;
				uriAPI += "&password="+PelmetraLib.pref_cloud_password;
				uriAPI += "&data="+Base64Coder.encodeString(data);
				uriAPI += "&sync_type=android";

				// Mask the password before logging
				LOG(LL.V,"UpdateAddressBookTask uriAPI="+uriAPI.replace("&password="+PelmetraLib.pref_cloud_password, "&password=***"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			}
			catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "UpdateAddressBookTask doInBackground()", e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I,"UpdateAddressBookTask result="+result);
		}
	}
	
	/**
	 * Is Drag Item
	 */
	public boolean isDragItem(){
		return dragListView.isDragItem();
	}
	
	/**
	 * Reapplies the stored search text and visibility to the drag view if it exists.
	 */
	public void setSupportDeviceListSearch() {
			if (dragListView != null) {
				dragListView.setSearchBarText(searchBarText);
				dragListView.setSearchBarShow(isSearchBarShow);
			}
	}

	/**
	 * Hidden rows get GONE plus 0 by 1 pixel layout params, so they take almost no space; visible
	 * rows fill the width and wrap their height.
	 */
	private void setConvertViewVisibility(View convertView, boolean isVisible) {
		AbsListView.LayoutParams param;
		if (isVisible)
		{
		    convertView.setVisibility(View.VISIBLE);
		    param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else
		{
		    convertView.setVisibility(View.GONE);
		    param = new AbsListView.LayoutParams(0, 1);
		}
		convertView.setLayoutParams(param);
	}
    
    public void updateDragListViewData() {
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }
	
	/*-----------------------------------------
	 * 			  Class DragListAdapter
	 *----------------------------------------*/
	@SuppressWarnings("static-access")
	public class DragListAdapter extends ArrayAdapter<String> {
		
		/**
		 * Resource 0 is passed because getView always inflates its own layouts.
		 */
		public DragListAdapter(Context context, List<String> list) {
			super(context, 0,list);
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			if(groupKey.contains(getItem(position)))
				return false;
			else
				return super.isEnabled(position);
		}
		
		/**
		 * from and to are listIndex positions, which lack the header, so header-inclusive lists
		 * use +1. Moving 0 to 2 moves listIndex element 0 to index 2 and row 1 to row 3.
		 * Multi-device mode has no image or address lists to move.
		 */
		public void setList(Context context,int from,int to){
			String str = listIndex.get(from);
			listIndex.remove(from);
			listIndex.add(to, str);
			if(!isMultiDev) {
				int img = listDevImg.get(from+1);
				listDevImg.remove(from+1);
				listDevImg.add(to+1, img);
				String strIP = listIPAdd.get(from+1);
				listIPAdd.remove(from+1);
				listIPAdd.add(to+1, strIP);
			}
			String strType = listDevType.get(from+1);
			listDevType.remove(from+1);
			listDevType.add(to+1, strType);
			DeviceList.ListReloadFlag = true;
		}
		
		/**
		 * whichChildItem is an adapter row; the header row 0 is ignored, and listIndex is read one
		 * below because it has no header entry.
		 */
		public void deleteDeviceListItem(int whichChildItem) {
			if(whichChildItem<1) 
				return ;
			
			if(isMultiDev){
				int deviceIndex = Integer.parseInt(listIndex.get(whichChildItem-1));
				myCallback.deleteMultiDev(deviceIndex,whichChildItem);
			}
			else{
				int deviceIndex = Integer.parseInt(listIndex.get(whichChildItem-1));
				myCallback.deleteDeviceList(deviceIndex,whichChildItem-1);
			}
			
		}
		
		public void selectDeviceEditItem(int position) {  
			if(dragListView!=null){
				// Here position is taken directly as an on-screen child index, with no
				// first-visible offset.
				ViewGroup it = (ViewGroup) dragListView.getChildAt(position);  
				if(it!=null)
					it.setBackgroundResource(R.color.item_down_light_gray);
			}
		}
		
		public void unselectDeviceEditItem(int position) {  
			if(dragListView!=null){
				ViewGroup it = (ViewGroup) dragListView.getChildAt(position);  
				if(it!=null)
					it.setBackgroundResource(0);
			}
		}
		
		/**
		 * clickDeviceIndex indexes listIndex directly, so it must already exclude the header row;
		 * any failure is only logged.
		 */
		public void GotoDeviceDetail(int clickDeviceIndex) {  
			try{
			if(myCallback!=null){
				int deviceIndex = Integer.parseInt(listIndex.get(clickDeviceIndex));
				myCallback.gotoDeviceDetailForm(deviceIndex);
			}
			}
			catch(Exception e){
				Log.e("","GotoDeviceDetail e="+e.toString());
				e.printStackTrace();
			}
		}
		
		public boolean getIsMultiDev(){
			return isMultiDev;
		}
		
		/**
		 * Save Preference
		 */
		public void savePref(int dragY) {
			try {
				if(isMultiDev){
					hasDrop = true;
				}
				else{
					List<String> listTmpIndex = new ArrayList<String>();
					
					// Walks rows in their new order; cloud devices form "&uuid.row" pairs with
					// 1-based rows, and non-cloud UUIDs go into listTmpIndex.
					if(hasCloudDevice) {
						int realIndex;
						String tmpStr = "";
						for(int i=0; i < listIndex.size();i++){
							realIndex = Integer.parseInt(listIndex.get(i));
							LOG(LL.V,"listIndex["+i+"] = "+realIndex);
							LOG(LL.W,"arrTitle="+arrTitle[realIndex]);
							if(listIsCloud.get(realIndex).equals("true")){
								LOG(LL.D,"listUUID["+i+"] = "+(listUUID.get(realIndex)));
								tmpStr += "&"+ (listUUID.get(realIndex)) + "." + (i+1);
							}
							else{
								LOG(LL.V,"listUUID["+i+"] = "+(listUUID.get(realIndex)));
								listTmpIndex.add((listUUID.get(realIndex)));
							}
						}
						
						LOG(LL.I,"tmpStr = "+tmpStr);
						if(!tmpCloudStr.equals(tmpStr)) {
							LOG(LL.E,"Go~~~~~~~~~~~~~~~~~~~~~~");
							tmpCloudStr = tmpStr;
						}
					} else {
						// Without cloud devices, listTmpIndex is the same list object as
						// listIndex, not a copy.
						listTmpIndex = listIndex;
					}
					
					bResort = true;
						//
						// Keep device order
						String[] arrOrder = pref_device_order.split("###KELVIN###");
						// Each row takes the old order entry at its device number; with old order
						// A,B,C and listIndex [2,0,1] the result is C,A,B joined by the separator,
						// and numbers past the old entries are dropped.
						String newOrder = "";
						for(int i=0; i < listIndex.size();i++){
							int realIndex = Integer.parseInt(listIndex.get(i));
							// skip indexes beyond the stored order
							if(realIndex<arrOrder.length){
								if(newOrder.trim().length()==0)
									newOrder += arrOrder[realIndex];
								else
									newOrder += "###KELVIN###"+arrOrder[realIndex];
							}
						}
						settings.edit().putString("PELMETRA_DEVICE_ORDER", newOrder).commit();
						//
						// Normal
						String[] tmpArrDevice = pref_device_list.split("###KELVIN###");
						String[] newArrDevice = pref_device_list.split("###KELVIN###");
						
						LOG(LL.V,"will normal listTmpIndex.size()="+listTmpIndex.size()+", tmpArrDevice len="+newArrDevice.length);
						
						int j = 0, k = 0;
						int []arrIndex = new int[listTmpIndex.size()];
						// For each row i, j is the device first shown there and k the device there
						// now. For swapped devices 0 and 1, slot 1 takes old slot 2 and vice
						// versa, and folders 1 and 0 become new0 and new1. The temporary "new"
						// names keep one rename from overwriting another folder before
						// doReplaceNewFolder strips the prefix.
						for(int i=0; i < listTmpIndex.size();i++) {
							j = Integer.parseInt(listIndexTemp.get(i));
							k = Integer.parseInt(listTmpIndex.get(i));
							LOG(LL.V,"i="+i+", j="+j+", k="+k);
							if(j!=k){
						        newArrDevice[j+1] = tmpArrDevice[k+1];
						        LOG(LL.D," >>> listIndexTemp.get("+i+") = "+j+", listIndex.get("+i+") = "+k);
						        RenameFolder(k+"","new"+j);
							}
							else{
								LOG(LL.V," listIndexTemp.get("+i+") = "+j+", listIndex.get("+i+") = "+k);
							}
							
						}
						
						String str = "";
						for(int i=1; i < tmpArrDevice.length;i++){
							str += "###KELVIN###"+newArrDevice[i];
						}
						settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", str).commit();
						
						if(ReplaceNewFolder){
							doReplaceNewFolder();// Rename Folder
						}
					// The scroll position is kept only when a callback is registered, and the next
					// startCreate restores it.
					if(myCallback!=null) DragY = dragY;
					hasListChanged = true;
				}
			} catch (Exception e) {
				// Any exception, including a failed number parse, ends the save here, and
				// preference writes already committed remain.
				LOG(LL.E,"savePref() e="+e.toString());
				e.printStackTrace();
			}
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is not reused; header rows
			// get the tag layout, and multi-device rows show the title held in listDevType.
			if(isMultiDev){
					if(groupKey.contains(getItem(position) )) {
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_move_item_tag, null);
					} else {
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_move_item, null);
						((TextView) convertView.findViewById(R.id.drag_item_title)).setText(listDevType.get(position));
						// In gesture mode the delete area is shifted by the left window inset, the
						// type icon gets a scaled left margin, and the list icon is padded by the
						// right inset.
						if(DeviceList.isGestureOperation){
							// Shift delete layout by the window inset
							LinearLayout mLinear=(LinearLayout) convertView.findViewById(R.id.ll_drag_item_delete);
							if(mLinear!=null){
								RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								       RelativeLayout.LayoutParams.MATCH_PARENT);
								mLayoutParams.leftMargin = DeviceList.windowInsetsLeft;
								mLayoutParams.topMargin = PelmetraLib.sc(12);
								mLinear.setLayoutParams(mLayoutParams);
							}
							// Set item icon margin
							ImageView mIcon = (ImageView) convertView.findViewById(R.id.drag_item_devtype_image);
							PelmetraLib.setImageViewMargins_R(mIcon, PelmetraLib.sc(52), 0, 0, 0);//set new margin
							// Set list icon left shift
							ImageView mImage=(ImageView) convertView.findViewById(R.id.drag_list_item_image); 
							mImage.setPadding(0, 0, DeviceList.windowInsetsRight, 0);
						}
					}
			
			}
			else{
				if(groupKey.contains(getItem(position) )) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item_tag, null);
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item, null);
					ImageView mImg = (ImageView) convertView.findViewById(R.id.drag_item_devtype_image);
					// listDevImg, listIPAdd and listDevType include the header row, so position
					// indexes them directly.
					mImg.setImageResource(listDevImg.get(position));
					((TextView) convertView.findViewById(R.id.drag_item_title)).setText( (CharSequence) getItem(position) );
					((TextView) convertView.findViewById(R.id.drag_item_ipadd)).setText(listIPAdd.get(position));
					((TextView) convertView.findViewById(R.id.drag_item_devtype)).setText(listDevType.get(position));
					if(DeviceList.isGestureOperation){
						// Shift delete layout by the window inset
						LinearLayout mLinear=(LinearLayout) convertView.findViewById(R.id.ll_drag_item_delete);
						if(mLinear!=null){
							RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
							       RelativeLayout.LayoutParams.MATCH_PARENT);
							mLayoutParams.leftMargin = DeviceList.windowInsetsLeft;
							mLinear.setLayoutParams(mLayoutParams);
						}
						// Set item icon margin
						PelmetraLib.setImageViewMargins_R(mImg, PelmetraLib.sc(50), 0, 0, 0);//set new margin
						// Set list icon left shift
						ImageView mImage=(ImageView) convertView.findViewById(R.id.drag_list_item_image); 
						mImage.setPadding(0, 0, DeviceList.windowInsetsRight, 0);
					}
				}

			}
			return convertView;
		}

	}

}
