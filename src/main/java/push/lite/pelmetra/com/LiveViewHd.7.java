package push.lite.pelmetra.com;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pelmetra.widget.DraggableGridViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine {
    private static HashMap<String, HashMap<String, String>> recoverEZum;
    public boolean[] EZumRecover;
    public boolean[] EZumShowOn;
    public DraggableGridViewPager HdLiveBox;
    public int[] PtzBtnArr;
    private AnimCallback acb;
    public boolean[][] bNvrCutProgress;
    private ImageButton ibPtzControl;
    public RelativeLayout rlPtzSetupBar;
    private KScrollView svPtzControl;
    public int HD_GRID_NUM=4;
    public int deviceId=0;
    public boolean PtzOn=false;
    public int PanelWidth=0;
    public int PanelHeight=0;
    private int ScreenHeight=0;
    public boolean MultiCutShowFlag=false;
    public boolean SingleChShowFlag=false;
    public boolean AudioChShowFlag=false;
    public boolean PtzControlShowFlag=false;
    public boolean PtzSetupShowFlag=false;
    public boolean DevInfoFlag=false;
    public boolean NvrPtzSwipeForDPTZ=false;
    public boolean ScaleFullFlag=true;
    public int[] LiveRec= new int[36];
    public boolean CareLiveRecord=false;
    public boolean LiveRecEdit=false;
    public boolean AudioNvrCheckEdit=false;
    public boolean IPCamAudioOpen=false;
    public DeviceList parent;
    public View[] myGridView;
    private HashMap<Integer, LiveOO> myGridOO;
    public LiveViewHd_Live mLive;
    public LiveViewHdUI_Lib mUI;

    public void updateDeviceItem(LiveOO o) {
        // Set before onResume so the parent reloads only this device's item.
        parent.LiveUpdateItemStatus=true;
        parent.LiveReloginMac=o.MAC;
        parent.editSelectedIndex=o.ListAllSelectedIndex;
        parent.onResume();
    }
    public void setReLogin(int lchID) {
        LiveOO o=getLiveOO(lchID);
        if (o!=null) parent.editSelectedIndex=o.ListAllSelectedIndex;
        parent.onResume();
    }
    public LiveOO getLiveOO(int i) {
        return myGridOO.get(i);
    }
    public void putLiveOO(int i, LiveOO o) {
        myGridOO.put(i, o);
    }
    public void updateLiveKO(LiveOO o) {
        ko=o;
    }
    public int getDeviceId(String uuid) {
        // Scans keys 0 to size()-1 and matches only cloud or QR-code entries. Returns -1 when none
        // match.
        for (int i=0; i<myGridOO.size(); i++) {
            LiveOO o=myGridOO.get(i);
            if (o!=null && (o.IsCloud || o.IsQRCode) && o.uuid.equals(uuid)) return i;
        }
        return -1;
    }
    //已連線的同一台設備: 待機中回傳其位置,否則回傳-1;沒有空位時回傳HD_GRID_NUM
    public int addGridOO(LiveOO o) {
        for (int i=0; i<HD_GRID_NUM; i++) {
            // An empty MAC skips the duplicate check, so such devices always take a free slot.
            if (mLive.bConn[i] && !o.MAC.equals("")) {
                LiveOO gridO=myGridOO.get(i);
                // Expects every connected slot to hold a LiveOO. Matches by equality or by MAC. A
                // standby match gets its slot back, and an active match gets -1.
                if (o.equals(gridO) || o.MAC.equals(gridO.MAC)) return mLive.bStandBy[i] ? i : -1;
            }
        }
        int availableGrid=mLive.getAvailableGrid();
        if (availableGrid==HD_GRID_NUM) return HD_GRID_NUM;
        // The slot is claimed and titled before any connection is made.
        myGridOO.put(availableGrid, o);
        ((TextView)myGridView[availableGrid].findViewById(R.id.tvGridTitle)).setText(o.Title);
        return availableGrid;
    }
    public void removeGridOO(int i) {
        ((TextView)myGridView[i].findViewById(R.id.tvGridTitle)).setText(""+(i+1));
        myGridOO.remove(i);
        updateUIBtns();
        mUI.ResetAllImageView(i);
    }
    public void updateGridLayout(int i) {
        mUI.UpdateGridLayout(i, mLive.NVR_CUT_BASE[i], mLive.bStandBy[i]);
    }
    public void clickDisConnMask(int devId) {
        LOG(LL.I, "aaa clickDisConnMask !!!! devId="+devId);
        mLive.LogoutLivec(devId);
        // After logout, a device in HD single view returns to the grid.
        if (mLive.HD_SINGLE_CH>0) clickGridBase(mLive.HD_CUT_BASE);
    }
    public void clickAudioCheckMask(int devId) {
        mLive.SetHdAudioPlayDev(devId);
        clickAudioCh();
    }
    private void clickGridSelMask(int devId) {
        // DisConnFlag decides whether a tap on the mask disconnects or selects audio.
        if (DisConnFlag) clickDisConnMask(devId);
        else clickAudioCheckMask(devId);
    }
    public boolean hasDeviceAudioEn(int i) {
        LiveOO o=getLiveOO(i);
        return o!=null && o.AudioEnable.equals("true");
    }
    private void updatePtzButtons() {
    	mUI.showPtzControlBtn(2009);
    	if (NvrPtzSwipeForDPTZ) { SetPtzSwipe(ko.myPtzDPTZOn); }
    	if (ko.IsSupportFrameRateControl) mUI.showPtzControlBtn(2030);
    	mUI.showPtzControlBtn(2004);
    	mUI.showPtzControlBtn(2019);
    }    
    private void initPtzControlPanel() {
        LOG(LL.V, "initPtzControlPanel()");
    	if (!PtzControlShowFlag || PtzBtnArr==null || PtzBtnArr.length<1) { LOG(LL.W, "PtzBtnArr null return!!!");  return; }
    	mUI.EZumChNo=mLive.NVR_SINGLE_CH[deviceId];
    	int[] tmpArr;	int tmpIdx=0;
    	//單一通道未開啟電子變焦時,不顯示電子變焦按鈕(2032~2038)
    	if (mLive.NVR_SINGLE_CH[deviceId]!=0 && !EZumShowOn[mLive.NVR_SINGLE_CH[deviceId]]) {
    		tmpArr= new int[PtzBtnArr.length];
    		for (int i=0; i<PtzBtnArr.length; i++) {
    			if (PtzBtnArr[i]>=2032 && PtzBtnArr[i]<=2038) continue;
    			tmpArr[tmpIdx]=PtzBtnArr[i]; tmpIdx++;
    		}
    		// Trims to the kept count. For example, 10 buttons with 3 in 2032–2038 leave 7.
    		int[] newArr= new int[tmpIdx];
    		System.arraycopy(tmpArr, 0, newArr, 0, tmpIdx);
    		tmpArr= newArr;
    	}
    	else {
    		// The panel gets its own copy instead of PtzBtnArr itself.
    		tmpArr= new int[PtzBtnArr.length];
    		System.arraycopy(PtzBtnArr, 0, tmpArr, 0, PtzBtnArr.length);
    	}
		// Old buttons are removed first so they don't stack, and the scroll is reset to the start.
		svPtzControl.removeAllViews();
    	svPtzControl.addView(mUI.GetPtzControlBtnView(tmpArr));
		svPtzControl.scrollTo(0, 0);
    }
    private void initPtzBtnArr() {
    	if (ko.IsSupportFrameRateControl) { PtzBtnArr= new int[]{2030}; }
    	else if (ko.IsIPCam) { PtzBtnArr=ko.BBarBtnDispArr; }
    	else { PtzBtnArr=null; }
    	PtzOn=false;
    	// Sized VideoChNum+1 so 1-based channel numbers index directly. A 4-channel device gets 5
    	// entries.
    	EZumShowOn= new boolean[ko.VideoChNum+1];
    	EZumRecover= new boolean[ko.VideoChNum+1];
    	// Static, so this clears the map for every LiveViewHd instance.
    	recoverEZum= new HashMap<String, HashMap<String, String>>();
    }
    /*---------------------------- ptz control panel util ---------------------------*/
    public void UpdateCamPtzBtns() {
    	initPtzBtnArr();
    	if (PtzControlShowFlag) { showPtzControlPanel(); }
    }
    public void UpdateDvrPtzBtns(int nCh) {
    	checkPtzControlBtns(nCh);
		PtzControlShowFlag=true;
		showPtzControlPanel();
    }
    public void checkPtzControlBtns(int chNo) {
    	LOG(LL.V, "checkPtzControlBtns("+chNo+") o.myQuickPtzOn="+ko.myQuickPtzOn);
        setPtzControlPanel(false);
        NvrPtzSwipeForDPTZ=false;
        initPtzBtnArr();
        if (!ko.IsNVR && chNo<=ko.VideoChNum) {
	        // Holds at most 30 button codes.
	        int[] tmpArr= new int[30]; int i=0;
	        try {
	        	if (ko.IsSupportFrameRateControl) { tmpArr[i++]=2030; }
	        	if (ko.IsIndep && ko.IsSupportRecordPath) { tmpArr[i++]=2028; }
	        	// The myPtz arrays are 0-based while chNo is 1-based, so channel 1 reads index 0.
	        	if (ko.myPtzDPTZ || (ko.myPtzPan!=null&&ko.myPtzPan.length>0&&ko.myPtzPan[chNo-1]) 
	        			|| (ko.myPtzZoom!=null&&ko.myPtzZoom.length>0&&ko.myPtzZoom[chNo-1])
	        			|| (ko.myPtzEPTZ!=null&&ko.myPtzEPTZ.length>0&&ko.myPtzEPTZ[chNo-1])) {
	                tmpArr[i++]=2026;
	        	}
	            for (int j=0; j<DefaultBBarBtnDispArr.length; j++) {
	                if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[j], chNo, ko)) {
	                    tmpArr[i++]= DefaultBBarBtnDispArr[j];
	                }
	            }
	        	if ((ko.myEZum!=null && ko.myEZum.length>0 && ko.myEZum[chNo-1]!=null)) {
	        		tmpArr[i++]=2031;
	        		tmpArr[i++]=2032;
	        		//依通道支援的影像項目加入對應按鈕
					String[] mySubPageItem= PelmetraLib.getCgiVal(ko.myEZum[chNo-1], "Ezum.CH"+chNo+".items=").split(",");
					String img="";
					for (int k=0; k<mySubPageItem.length; k++) {
						img=mySubPageItem[k].split(";")[0];
						if (img.equalsIgnoreCase("Day&Night")) {
							tmpArr[i++]=2033;
						}
						else if (img.equalsIgnoreCase("Lighting Control")) {
							tmpArr[i++]=2034;
						}
						else if (img.equalsIgnoreCase("Noise Reduction")) {
							tmpArr[i++]=2035;
						}
						else if (img.equalsIgnoreCase("Optical")) {
							tmpArr[i++]=2036;
						}
						else if (img.equalsIgnoreCase("Color")) {
							tmpArr[i++]=2037;
						}
						else if (img.equalsIgnoreCase("Image Enhance")) {
							tmpArr[i++]=2038;
						}
					}
	        	}
	        } catch (Exception e) { LOG(LL.W, "e="+e.toString()); e.printStackTrace(); }
	        LOG(LL.V, "PTZ button count="+i);
	        // If nothing was collected, PtzBtnArr keeps what initPtzBtnArr set: {2030},
	        // BBarBtnDispArr or null.
	        if (i>0) {
	        	int[] newArr= new int[i]; for (int j=0; j<i; j++) { newArr[j]=tmpArr[j]; }
	        	PtzBtnArr= newArr;
	        }
        }
        // The panel is enabled only when there is a button array.
        if (PtzBtnArr!=null) { setPtzControlPanel(true); }
    }    
    public void setNvrPtzControlBtns(int chNo, LiveOO o) {
    	ko=o;
        LOG(LL.D, "setNvrPtzControlBtns("+chNo+") o.ch="+o.NvrSingleCh+" o.BBarBtnDispArr="+o.BBarBtnDispArr);
        // Holds at most 48 button codes. Button 2028 is always included.
        int[] tmpArr= new int[48]; int i=0;
        try {
        	if (o.IsSupportFrameRateControl) { tmpArr[i]=2030;	i++; }
        	tmpArr[i]=2028;	i++;
        	if (o.myPtzDPTZ) {												//有支援Digital PTZ,直接開放所有圖控按鈕
        		// Checked before the flags below are forced to true. A DPTZ-only device with no
        		// physical pan, tilt or zoom gets swipe mapped to DPTZ.
        		if (!o.myPtzPan[0] && !o.myPtzTilt[0] && !o.myPtzZoom[0]) { NvrPtzSwipeForDPTZ=true; }
        		// This changes the caller's LiveOO, so later checks on these flags see true for
        		// every DPTZ device.
        		o.myPtzPan[0]=true; o.myPtzTilt[0]=true; o.myPtzZoom[0]=true;
        		tmpArr[i]=2026;	i++;
        	}
        	else{	//沒有Digital PTZ
        		if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0]) { tmpArr[i]=2026;	i++; }
        	}
        	// Without a device-supplied list, the defaults are filtered for channel 1. A supplied
        	// list is copied as is.
        	if (o.BBarBtnDispArr==null) {
        		for (int j=0; j<DefaultBBarBtnDispArr.length; j++) {
            		if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[j], 1, o)) {
            			LOG(LL.V, "tmpArr["+i+"] = "+DefaultBBarBtnDispArr[j]);
            			tmpArr[i]= DefaultBBarBtnDispArr[j];	i++;
            		}
            	}
        	} else {
        		for (int j=0; j<o.BBarBtnDispArr.length; j++) {
        			tmpArr[i]=o.BBarBtnDispArr[j]; i++;
        			LOG(LL.V, "o.BBarBtnDispArr["+j+"] = "+o.BBarBtnDispArr[j]);
        		}
        	}
        	int[] newArr= new int[i]; for (int j=0; j<i; j++) { newArr[j]=tmpArr[j]; }
        	PtzBtnArr= newArr;
        	setPtzControlPanel(true);
        } catch (Exception e) { LOG(LL.E, "e="+e.toString()); e.printStackTrace(); }
    }
    
    public void setPtzControlPanel(boolean enable) {
        LOG(LL.V, ">>>>> setPtzControlPanel("+enable+") PtzControlShowFlag="+PtzControlShowFlag);
        ibPtzControl.setEnabled(enable);
        // Disabling while the panel is open closes it through showPtzControlPanel. Otherwise only
        // the icon changes.
        if (!enable && PtzControlShowFlag) { PtzControlShowFlag=false; showPtzControlPanel(); }
        else { ibPtzControl.setImageResource(enable ? R.drawable.live_ptz : R.drawable.live_ptz_d); }
    }
    private View findViewById(int id) {
        return parent.findViewById(id);
    }
    private void startAnimationBC(final int btnIndex, int animId, View v, View v2, final int ptzBtnIndex) {
    	LOG(LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
    	// Made visible before animating; acb receives both indices when the animation ends.
    	v.setVisibility(View.VISIBLE);
         Animation.AnimationListener al=new Animation.AnimationListener() {
             @Override
             public void onAnimationEnd(Animation arg0) {
            	LOG(LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                acb.onAminEnd(btnIndex, ptzBtnIndex);
             }
             @Override
             public void onAnimationRepeat(Animation arg0) {
             }
             @Override
             public void onAnimationStart(Animation arg0) {
             }
         };            
         Animation am=AnimationUtils.loadAnimation(parent, animId);
         am.setAnimationListener(al);
         v.startAnimation(am);
    }
    //收合除了btnType以外已展開的面板
    private void checkPanels(int btnType) {
        // Button types 2, 3, 4, 5 and 7 keep their own panel open. The setup bar and device info
        // always close.
        if (btnType!=2) {
        	// The flag is cleared before show* so the call hides the panel.
        	if (MultiCutShowFlag) { MultiCutShowFlag=false; showMultiCutPanel(); }
        }
        if (btnType!=3) {
	        if (SingleChShowFlag) { SingleChShowFlag=false; showSingleChPanel(); }
	    }
        if (btnType!=4) {
	        // Leaving audio-check edit comes before closing the audio panel.
	        if (AudioNvrCheckEdit) clickNvrAudioCheck();
	        else if (AudioChShowFlag) { AudioChShowFlag=false;
		    	if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag) { IPCamAudioOpen=false; showIPCamAudioPanel(); }
		    	else                      { showAudioChPanel(); }
	        }
        }
        if (btnType!=5) {
	        if(PtzControlShowFlag) { PtzControlShowFlag=false; showPtzControlPanel(); }
	    }
        PtzSetupShowFlag=false; rlPtzSetupBar.setVisibility(View.INVISIBLE);
        
        if (DevInfoFlag) { clickDevInfo(); }
        if (btnType!=7) {
	        if (LiveRecEdit) LiveRecordBtnShow(false);
        }
    }
    private boolean getHasConnect() {
    	for (int i=0; i<mLive.bConnOK.length; i++) if (mLive.bConnOK[i]) return true;
	    return false;
    }
    private boolean getHasAudio() {
    	for (int i=0; i<mLive.bConnOK.length; i++)
    		if (mLive.bConnOK[i] && !mLive.bStandBy[i] && getLiveOO(i)!=null && getLiveOO(i).AudioEnable.equals("true")) return true;
    	return false;
    }
    private void getScreenSize() {
    	ScreenHeight=parent.getResources().getDisplayMetrics().heightPixels;
		// Waits 500 ms so HdLiveBox has been laid out; before layout its size reads 0.
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
    }
    private Handler getPanelSizeHandler=new Handler() { public void handleMessage(Message msg) { getPanelSize(); super.handleMessage(msg); } };
    private void getPanelSize() {
    	PanelWidth=HdLiveBox.getWidth();
    	PanelHeight=HdLiveBox.getHeight();
    	// Re-arms the one-time image sizing for the next single-cut draw.
    	firstDrawFlag=true;
    }
    private boolean firstDrawFlag=true;
    public boolean IsAnimating=false;
    public boolean DisConnFlag=false;
    public Bitmap m_bmp;
    private void drawBitmap(int viewId, int cutNo, int chId) {
        // Frames are dropped while a panel animation runs.
        if (IsAnimating) return;
    	try {
    	    // NVR_SINGLE_CH 0 means a multi-cut view, so the cut count is the cut base. A single
    	    // channel shows 1 cut.
    	    int nCut = mLive.NVR_SINGLE_CH[viewId] == 0 ? mLive.NVR_CUT_BASE[viewId] : 1;
    	    DrawBitmapNvrCh(mUI.GetMultiCutImageViewByChId(viewId, nCut, chId), viewId, chId, cutNo);
		} catch (Exception e) {  e.printStackTrace(); }
    }
    public boolean DrawBitmapNvrCh(ImageView img, int deviceId, int ch, int cutNo) {
        try {
            if (img==null) { return false; }
        	// Returns false until a bitmap exists for this cut.
        	if ((m_bmp=mLive.bitmapNVR[deviceId][cutNo])==null) return false;
            img.setImageBitmap(m_bmp);
            int nCut=(mLive.NVR_SINGLE_CH[deviceId]==0?mLive.NVR_CUT_BASE[deviceId]:1);
            ImageView.ScaleType scale = ImageView.ScaleType.FIT_XY;
            // HD_SINGLE_CH is 1-based with 0 meaning none. For example, HD_SINGLE_CH=2 matches
            // deviceId 1. Only that device in single cut uses MATRIX or FIT_CENTER; all others
            // stretch.
            if(nCut==1&&(mLive.HD_SINGLE_CH-1)==deviceId) {
				if (ScaleFullFlag) scale = ImageView.ScaleType.MATRIX;
				else scale = ImageView.ScaleType.FIT_CENTER;
            }else{
				scale=ImageView.ScaleType.FIT_XY;
			}
			img.setScaleType(scale);
            // The first frame for a channel clears its progress flag.
            if (bNvrCutProgress[deviceId][ch]) { bNvrCutProgress[deviceId][ch] = false; }
            if (nCut==1 && firstDrawFlag) {
                mUI.initImageSize(img);
                firstDrawFlag=false;
            }
            // LiveRec is indexed by cut number, and a value above 0 shows the recording icon.
            if (CareLiveRecord) { mUI.showLiveRecordIcon(deviceId, nCut, ch, LiveRec[cutNo]>0); }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public LiveOO ko; //目前正在顯示資訊的 LiveOO
	private void showToast(final String msg) { Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show(); }
}
