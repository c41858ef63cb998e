package push.lite.pelmetra.com;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC 
{
	public static LiveOO oo[]; 
	private static String CurrentFolderPath = "";
	/**
	 * The limit depends on whether this is the plus version.
	 */
	private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0];
	public static boolean LiveReloginFlag = false;
	public static boolean HttpPushFlag = false;
	public static boolean HD_MODE; 
	private int GroupKey = 0;
	
	private int TouchItemIndex = -1;
	private int myKey = 0;
	public boolean touchEditFlag = false;
	private boolean touchShowItemCmdList = false;
	private boolean IsHomeKey = true;
	
	private ImageView[] ivPreview;
	private ImageView[] ivPreview1, ivPreview2, ivPreview3, ivPreview4;
	private LinearLayout[] llPreview;
	private LinearLayout[] llDevInfo;
	private LinearLayout[] llPushVideo;
	private LinearLayout[] llPushStatus;
	private LinearLayout[] llListItem;
  private LinearLayout llContentList;
	private LinearLayout[] ll793Row1, ll793Row2;
	private ToggleButton[] tbPushVideo;
	private ToggleButton[] tbPushStatus;
	private boolean arrNotSupport[];
	private String pref_device_list;
	
	public int editSelectedIndex;	

  public LiveViewHd mHD;
  private Context mContext;

  private int ListNum;
  private int PreviewEmptyColor;
  private boolean enPlaybackFlag;
  private boolean TryLoginFlag;
  private int TryItemIndex;
  private int TRY_METHOD;
  private boolean isLiveWaitThreadRun;
  private Handler checkToShowItemCmdListHandler;

  private Snap793 snap02, snap03, snap04;
  private SnapTask snaptask;

  private LiveOO no;
	private AutoUpgradeTask autoUpgradeTask;
	
	private void showContentItemPreview(int index, Bitmap bmp)
	{
	  try{
  		if (oo[index].VideoChNum > 1) { // multi-channel device: show the channel grid
        ivPreview[index].setVisibility(View.GONE);
        ll793Row1[index].setVisibility(View.VISIBLE);
        ll793Row2[index].setVisibility(View.VISIBLE);
        if (bmp == null)
          ivPreview1[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview1[index].setImageBitmap(bmp);
        
        // Channel 1 is shown from bmp; channel 2 starts the chain handled by the three-argument
        // overload.
        snap02 = new Snap793();
        PelmetraLib.executeAsyncTask(snap02, new Integer[]{index, 2});
  		} else {
  		  if (bmp != null)
          ivPreview[index].setImageBitmap(bmp);
  		}
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
	  }catch(Exception e){
	    PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
    }
  }
	/**
	 * Channels 2 to 4 load one after another. Each result shows its channel and then requests the
	 * next, so at most one Snap793 per channel is in flight.
	 */
	private void showContentItemPreview(int index, int ch, Bitmap bmp) { // channels 2..4 of a multi-channel device, each one triggers the next
	  try{
      if (ch == 2) {
        if (bmp == null)
          ivPreview2[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview2[index].setImageBitmap(bmp);
        
        snap03 = new Snap793();
        PelmetraLib.executeAsyncTask(snap03, new Integer[]{index, 3});
      } else if (ch == 3) {
        if (bmp == null)
          ivPreview3[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview3[index].setImageBitmap(bmp);
        
        snap04 = new Snap793();
        PelmetraLib.executeAsyncTask(snap04, new Integer[]{index, 4});
      } else {
        if (bmp == null)
          ivPreview4[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview4[index].setImageBitmap(bmp);
      }
	  }catch(RuntimeException e){
	    PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
    }
  }
	
	private void getSnapshot(int index)
	{
	  try{
      // A hybrid device's channel count is unknown until its capability query returns, so no
      // snapshot is requested before that.
      if (oo[index].IsHybrid && !oo[index].IsHybridGotCapability) { // query the channel count first
        PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{index});
      } else {
        String param = PelmetraLib.getSnapshotParam(oo[index], 1);
        snaptask = new SnapTask();
        PelmetraLib.executeAsyncTask(snaptask, new String[]{""+index, param});
      }
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"getSnapshot("+index+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"getSnapshot("+index+")",e);
    }
	}
	
	private String GetCloudTitle(String uuid) {
    // Returns the name of the first cloud item with this uuid. If none matches, the alert title is
    // used.
    for(int i = 0; i < ListNum; i++)
      if (oo[i].IsCloud && oo[i].co.uuid.equals(uuid))
        return oo[i].co.device_name;
    return getString(R.string.alert);
	}
	
	private void GoToCloudLive(String uuid)
	{
	  for(int i = 0; i < ListNum; i++)
	  {
	    if (oo[i].IsCloud && oo[i].co.uuid.equals(uuid))
      {
        LOG(LL.I,"Got uuid, go touch to Login then upgrade.");
        TRY_METHOD = 5;
        // LoginMethod 3 needs a login before the upgrade. Other methods start the upgrade task on
        // a clone straight away. Only the first matching uuid is used.
        if (oo[i].LoginMethod==3) {
          TryLoginFlag = true;
          TryItemIndex = i;
          StartTryLogin(i);
        }else {
          Log.v("KKK", "GoToCloudLive -> autoUpgradeTask");
          no = PelmetraLib.getLiveOO_clone(oo[i]);
          autoUpgradeTask = new AutoUpgradeTask();
          PelmetraLib.executeAsyncTask(autoUpgradeTask, new String[]{"AutoUpgrade", "1", oo[i].uniqueId, "0"});
        }
  	    break;
  	  }
	  }
	}
	
	private int getContentListIndex(String UniqeID)
	{
	  // The match ignores case. Returns -1 when no item matches.
	  int i = 0;
	  for(; i < oo.length; i++)
	    if(oo[i].uniqueId.equalsIgnoreCase(UniqeID))
	      return i;
	  return -1;
	}
	
	private void setContentListPadding(int pushTab)
  {
    if( llContentList != null )
    {
      if( pushTab < 0 )
      	pushTab = 0;
      // Negative tab heights are clamped to 0 first. Example: pushTab 0 gives a top padding of
      // sc(-192).
      int top = pushTab + sc(-192);
      llContentList.setPadding(
          llContentList.getPaddingLeft(),
          top,
          llContentList.getPaddingRight(),
          llContentList.getPaddingBottom());
    }
  }
	public void contentTouchDown(int idx) 
  {
	  try{
        touchEditFlag = false;
        touchShowItemCmdList = false;
        TouchItemIndex = editSelectedIndex = idx;
        displayItemTouchDownBg(idx, true);
        GetListSelectedIndex();
        waitforLongClickItem();
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"contentTouchDown("+idx+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"contentTouchDown("+idx+")",e);
    }
  }
	
	private void GetListSelectedIndex() {
		if (GroupKey == 0) {
	    // At the top level, cloud items do not count in the stored list. For example, index 4 with
	    // 1 cloud item before it stores 3.
	    oo[editSelectedIndex].ListSelectedIndex = editSelectedIndex-GetCloudNumOf(editSelectedIndex);
		} else
		if (GroupKey == 1) {
		  // map the position inside the current folder to the position in the stored device list
		  int pos = 0;
		  // Entry 0 of the stored list is skipped, so the stored position is i-1. Entries with 13
		  // or fewer fields belong to the top level, and field 13 holds the folder path. Example:
		  // editSelectedIndex 5 with 2 cloud items before it gives pos 3, which matches the fourth
		  // entry of the current folder.
		  String[] item = pref_device_list.split("###SEP###");
		  String[] attr;
		  for (int i = 1; i < item.length; i++) {
  	    attr = item[i].split("@@@SEP@@@");
  	    if ((attr.length <= 13 && CurrentFolderPath.equals(""))
  	        || (attr.length > 13 && CurrentFolderPath.equals(attr[13]))) {
  	      if (editSelectedIndex-GetCloudNumOf(editSelectedIndex) == pos) {
            oo[editSelectedIndex].ListSelectedIndex = i-1;
            break;
  	      }
          pos++;
  	    }
  	  }
		}
  }
	
	private void waitforLongClickItem(){
    // Each touch-down takes a fresh key, so a delayed message from an earlier touch carries an
    // older number than the latest touch. The message is sent after 1000 ms.
    final int key = myKey++;
    new Thread(new Runnable() {
      public void run() {
      try {
        Thread.sleep(1000);
        checkToShowItemCmdListHandler.sendEmptyMessage(key);
      }catch (Exception e) {
      }
      }
    }).start();
  }
		
	private void ShowItemCmdList() {
	  LiveOO mOO = oo[editSelectedIndex];
	  if (mOO == null) return;
	  
	  // The clone is kept in no for the action the dialog starts.
	  no = PelmetraLib.getLiveOO_clone(mOO);
	  // Seven is the largest count: a device that is not cloud, shown in group view, gets all of
	  // live, move, edit, playback, guard, push status and export.
	  String[] item = new String[7];
	  int cnt = 0;
	  if (mOO.IsFolder)
	    item[cnt++] = getString(R.string.diaRename);
	  else
      item[cnt++] = getString(R.string.diaLiveView);
	  if (mOO.IsFolder || (GroupKey==1 && !mOO.IsCloud)) item[cnt++] = getString(R.string.diaMove);
	  if (!mOO.IsFolder) item[cnt++] = getString(R.string.diaEdit);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.diaPlayback);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.guard);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.DevPushStatus);
	  if (!mOO.IsCloud) item[cnt++] = getString(R.string.diaExport);
    
    final String[] ListStr = new String[cnt];
    System.arraycopy(item, 0, ListStr, 0, cnt);
	  
    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
          .setTitle(mOO.Title)
          .setItems(ListStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              // The handler dispatches by comparing the picked label, so each label must stay
              // unique among these strings.
              if (ListStr[item].equals(getString(R.string.diaLiveView))) {
                GotoLiveLogin(true);
              } else if (ListStr[item].equals(getString(R.string.diaEdit))) {
                goDeviceDetailForm();
              } else if (ListStr[item].equals(getString(R.string.diaMove))) {
                dialogMove(false);
              } else if (ListStr[item].equals(getString(R.string.diaPlayback))) {
                clickPbBtnItem(editSelectedIndex);
              } else if (ListStr[item].equals(getString(R.string.diaExport))) {
                SingleItemToExport();
              } else if (ListStr[item].equals(getString(R.string.diaRename))) {
                dialogRenameFolder();
              } else if (ListStr[item].equals(getString(R.string.guard))) {
                ToggleButton tb = tbPushVideo[editSelectedIndex];
                tb.setChecked(!tb.isChecked());
                setPushVideo(editSelectedIndex, tb);
              } else if (ListStr[item].equals(getString(R.string.DevPushStatus))) {
                ToggleButton tb = tbPushStatus[editSelectedIndex];
                // Push status buttons may not exist for every item.
                if (tb != null) {
                  tb.setChecked(!tb.isChecked());
                  setPushStatus(editSelectedIndex, tb);
                }
              } 
            }
          })
          .show();
  }
	
	public void displayItemTouchDownBg(int idx, boolean isDown)
  {
    // Out-of-range indexes are ignored. The push status row may not exist for every item, hence
    // the null check.
    if (idx < 0 || idx >= oo.length)
      return;
    int color = isDown ? R.color.item_down_light_gray : R.color.dev_item_bg;
    llPreview[idx].setBackgroundResource(color);
    llDevInfo[idx].setBackgroundResource(color);
    llPushVideo[idx].setBackgroundResource(color);
    if (llPushStatus[idx] != null)
      llPushStatus[idx].setBackgroundResource(color);
  }
	
	public void contentTouchUp()
	{		
	  try{
      LOG(LL.V,"contentTouchUp() TouchItemIndex="+TouchItemIndex);
      if (TouchItemIndex == -1) return;
      if (llListItem[TouchItemIndex] != null)
        displayItemTouchDownBg(TouchItemIndex, false);
      
      if (!touchEditFlag && oo != null && oo[TouchItemIndex] != null)
      {
        // Items at or past MAX_ITEM_NUM only work in the plus version; otherwise the upgrade
        // prompt is shown.
        if(TouchItemIndex >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
        {  
          updBtnStatus(0);
          confirmUpdate2Plus();
          return;
        }
        if(oo[TouchItemIndex].IsFolder){
          // Nested folder titles are joined with "%%%SEP%%%", for example "A%%%SEP%%%B".
          if (CurrentFolderPath.equals(""))
            CurrentFolderPath = oo[TouchItemIndex].Title;
          else
            CurrentFolderPath += "%%%SEP%%%" + oo[TouchItemIndex].Title;
          
          LOG(LL.V,"Goto folder -> " + CurrentFolderPath);
          refresh();
        }else if (enPlaybackFlag){
          if (!TryLoginFlag)
            clickPbBtnItem(TouchItemIndex);
        }else
          GotoLiveLogin(true);
      }
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"contentTouchUp()",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"contentTouchUp()",e);
    }
	}
  
  private void GotoLiveLogin(boolean isLive) {
    int selectedIndex = editSelectedIndex;
    updBtnStatus(0);
    IsHomeKey = false;
    
    // Unsupported devices and devices whose HDD is being cleared never reach login.
    if (arrNotSupport[selectedIndex])
    {
      showEagleEyesWebSite(R.string.devNoSupportFunc, "http://www.vendor.example");
    }else
  	if (oo[editSelectedIndex].IsHddClearing)
  	{
  	  PelmetraLib.showAlarmDialog(DeviceList.this, R.string.alert, R.string.errHddClear);
  	}else
  	{
  	  TRY_METHOD = 0;
		  Log.v("AAA","DevideList GotoLiveLogin()...");
		  if (HD_MODE) {
		    oo[editSelectedIndex].ListAllSelectedIndex = editSelectedIndex;
		    LiveOO h = PelmetraLib.getLiveOO_clone(oo[editSelectedIndex]);
		    int rc = mHD.HdLogin(h);
		    // rc 2 means this device is already connected in HD mode.
		    if(rc==2)
		      PelmetraLib.showToast(this, String.format(getString(R.string.msg_conn_duplicate), h.Title));
		  }else {
  		  // A wait is already pending; a second tap must not start another live view.
  		  if (isLiveWaitThreadRun) return;
  		  if (LiveViewMobile.LivingFlag) {
  			Log.v("AAA","DeviceList LiveViewMobile.LivingFlag=true, LiveReloginFlag=" + LiveReloginFlag);
      			// wait for the running live view to log out before opening a new one
      			isLiveWaitThreadRun = true;
      			showLoadingDialog(true);      		
      			new Thread(new Runnable() {
      			  public void run() {
      			    try {
                    // Polls up to 10 times, 300 ms apart (about 3 s). If the live view is still
                    // running after that, nothing is opened.
                    int k = 10;
                    while (LiveViewMobile.LivingFlag && k > 0) {
                      Thread.sleep(300L);
                      k--;
                      LOG(LL.I, "wait for Logout! k=" + k);
                      Log.i("AAA", "DevideList wait for Logout! k=" + k);
                    }
                    Log.i("AAA", "DeviceList LiveViewMobile.LivingFlag = " + LiveViewMobile.LivingFlag);
                    if (!LiveViewMobile.LivingFlag) {
                      PelmetraLib.setLiveOO_clone(oo[editSelectedIndex]);
                      Log.v("AAA", "DevideList startActivity()...");
                      LiveViewMobile.directLiveFlag = true;
                      startActivityForResult(new Intent(mContext, LiveViewMobile.class), 101);
                    }
      			    }catch(Exception e){
      			    }finally{
      			      // Cleared on every exit path, so a later tap can start a new wait.
      			      isLiveWaitThreadRun = false;
      			    }
      			  }
      			}).start();
  		  } else {
  			  PelmetraLib.setLiveOO_clone(oo[editSelectedIndex]);
  			  LOG(">>>>> DeviceList startActivity() cnt=" + LiveViewMobile.createCnt + " LivingFlag=" + LiveViewMobile.LivingFlag);
  			  LiveViewMobile.directLiveFlag = true;
  			  startActivityForResult(new Intent(this, LiveViewMobile.class), 101);
  			  // Set right after starting, so a quick second tap goes through the wait path above.
  			  LiveViewMobile.LivingFlag = true;
  		  }
		  }
  	}
  }

  public void confirmUpdate2Plus()
  {
    // Does nothing unless upgrading to plus is offered.
    if (!EagleEyes.IsUpgradePlus) return;
    
    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
        .setTitle(R.string.confirm)
        .setMessage(R.string.upToPlus)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            //To do nothing.
          }
        })
        .setNeutralButton(R.string.moreDetail, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            IsHomeKey = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=push.plus.pelmetra.com"));
            startActivity(intent);
          }
        })
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            IsHomeKey = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=push.plus.pelmetra.com"));
            startActivity(intent);
          }
        })
        .show();
  }
  
  private void setPushStatus(int idx, ToggleButton toggle) {
    try{
      // The click has already flipped the toggle, so every early return flips it back or clears
      // it.
      if(idx >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
      {
        toggle.setChecked(!toggle.isChecked());
        confirmUpdate2Plus();
        return;
      }
      if (!oo[idx].IsSupportPushStatus) {
        toggle.setChecked(false);
        showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
        return;
      }
      
      // With HTTP push, a missing token means the push server is unreachable, so nothing is
      // changed.
      if(HttpPushFlag && getPrefHttpTokenID()==null) {
        PelmetraLib.showToast(this, R.string.push_server_disconn);
        toggle.setChecked(!toggle.isChecked());
        return;
      }
      
      showLoadingDialog(true);
      LOG(LL.V, "oo["+idx+"].IsCLoud = " + oo[idx].IsCloud);
      // The toggle stays disabled while the login runs. TRY_METHOD tells the login result which
      // action follows: 0 live, 1 push video, 2 push status, 5 cloud upgrade, 6 arm state.
      toggle.setEnabled(false);
      TRY_METHOD = 2;
      TryLoginFlag = true;
      TryItemIndex = idx;
      StartTryLogin(idx);
    }catch(RuntimeException e){
      PelmetraLib.ELog(this,"setPushStatus("+idx+")",e);
    }catch(Exception e){
      PelmetraLib.ELog(this,"setPushStatus("+idx+")",e);
    }
  }
  
  private void setPushVideo(int idx, ToggleButton toggle) {
    try{
      if(idx >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
      {
        toggle.setChecked(!toggle.isChecked());
        confirmUpdate2Plus();
        return;
      }
      if (!oo[idx].IsSupportPushVideo) {
        toggle.setChecked(false);
        showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
        return;
      }
      
      if(HttpPushFlag && getPrefHttpTokenID()==null) {
        PelmetraLib.showToast(this, R.string.push_server_disconn);
        toggle.setChecked(!toggle.isChecked());
        return;
      }
      
      showLoadingDialog(true);
      LOG(LL.V, "oo["+idx+"].IsCLoud = " + oo[idx].IsCloud);
      toggle.setEnabled(false);
      TRY_METHOD = 1;
      TryLoginFlag = true;
      TryItemIndex = idx;
      StartTryLogin(idx);
    }catch(RuntimeException e){
      PelmetraLib.ELog(this,"setPushVideo("+idx+")",e);
    }catch(Exception e){
      PelmetraLib.ELog(this,"setPushVideo("+idx+")",e);
    }
  }
  
  private void getDvrArm(int idx) {
    // Cloud devices read their arm state only after the login that TRY_METHOD 6 triggers. Other
    // devices query it directly from a clone.
    if (oo[idx].IsCloud) {
      // cloud devices need a login first
      showLoadingDialog(true);
      TryLoginFlag = true;
      TryItemIndex = idx;
      TRY_METHOD = 6;
      StartTryLogin(idx);
    } else {
      no = PelmetraLib.getLiveOO_clone(oo[idx]);
      PelmetraLib.executeAsyncTask(new GetAlarmSystemTask(), new Integer[]{idx});
    }
  }
}
