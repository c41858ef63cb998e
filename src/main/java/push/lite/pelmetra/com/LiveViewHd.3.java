package push.lite.pelmetra.com;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.IVS;
import com.pelmetra.main.IVS_Hd;
import com.pelmetra.widget.DraggableGridViewPager;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine
{
    public DeviceList	parent;
    public int deviceId = 0;
    public LiveOO ko;
    public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHdUI_TV mTV;
	
	public DraggableGridViewPager HdLiveBox;
	public ImageButton ibListHide;
	//grid cache
	public View[] myGridView;
	private HashMap<Integer, LiveOO> myGridOO;
	private ImageView ivAnim;
	private Animation animWave;
	
	//Animation & Size Properties
	public boolean HideFlag = false;
	public boolean IsAnimating = false;
	public int ScrollDownX = 0;
	//Info Name & Date Time
	public boolean DevInfoFlag = false;
	private int FullSequenceCh = 0;
	public boolean ScaleFullFlag = true;
	//for NVR depend-CH live
	public int DvrDepCH = 1;
	public boolean CareLiveRecord = false;
	
	//Update Dev List Position Animation
	private Handler ExpandAnimatorHandler  = new Handler()
	{
		public void handleMessage(Message msg)
		{
			llDevList.setLayoutParams(new LinearLayout.LayoutParams(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT));
			super.handleMessage(msg);
		}
	};
	//Update Panel Ui Task
	private Handler getPanelSizeHandler  = new Handler()
	{
		public void handleMessage(Message msg)
		{
			getPanelSize();
			super.handleMessage(msg);
		}
	};

	//---------------------------------------------------------------------------------------------------------
	// DVR DEVICE CONTROL
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Expands the single NVR channel back into its cut panel.
	 * @param devId
	 * @param cutIndex
	 */
	private void AnimNvrSingleToMultiCut(final int devId, int cutIndex) 
	{
		try 
		{
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], cutIndex, false);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId, R.id.ivMyLiveView, View.GONE);
					mUI.ShowCutLinearLayout(devId, mLive.NVR_CUT_BASE[devId], View.VISIBLE);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}

	public boolean SingleGridSlideAnimation(int KEYCODE) 
	{
		ScrollDownX = 0;
		//---------------------------------------------------------------------------------------------------------
		// 1. Less Than 2CH
		//---------------------------------------------------------------------------------------------------------
		if (ko.VideoChNum < 2) return false;

		//---------------------------------------------------------------------------------------------------------
		// 2. Depend Channel or Independent Channel
		//---------------------------------------------------------------------------------------------------------
		if (!ko.IsIndep) return DvrDepSlideAnimation(KEYCODE);
		
		//---------------------------------------------------------------------------------------------------------
		// 3. NVR Independent Channel
		//---------------------------------------------------------------------------------------------------------
		if (mLive.NVR_SINGLE_CH[deviceId] > 0) 
		{
			//3.1 Single Channel
			int SingleCh = mLive.NVR_SINGLE_CH[deviceId] + ((KEYCODE == KeyEvent.KEYCODE_VOLUME_DOWN) ? 1 : -1); 
			// Volume down goes to the next channel and volume up to the previous one, wrapping at
			// both ends. With 16 channels, 16 + 1 becomes 1 and 1 - 1 becomes 16.
			if (SingleCh > ko.VideoChNum) 
			{
				SingleCh = 1;
			}
			else if (SingleCh < 1) 
			{
				SingleCh = ko.VideoChNum;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			mLive.setDVRCH(SingleCh);
			mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
			getPanelSize();
			checkPtzControlBtns(SingleCh);
		} 
		else 
		{
			//3.2 Multiple Cut Panel
			int panelchannel = 0;
			int panelbase = mLive.NVR_CUT_BASE[deviceId];
			// Leave when this base has only one panel, for example base 6 with exactly 6 channels
			// or base 9 with 9 or fewer. Returning false means no slide was handled.
			if ((ko.VideoChNum < 6) || (panelbase == 6 && ko.VideoChNum == 6) || (panelbase == 9 && ko.VideoChNum <= 9) || (panelbase == 16 &&  !ko.IsSuperDvr)) 
			{
				return false;
			}
			if (!ko.IsIndep && (ko.VideoChNum <= 4 || panelbase != 4))
			{
				return false;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			int cutpanel = mLive.NVR_CUT_PANEL[deviceId];
			// Only VOLUME_UP rotates NVR_CUT_PANEL here; any other key keeps the panel and still
			// runs the move animation. Three-panel layouts step forward one (41→42→43→41). Layouts
			// with four or more panels step back two with wrap, which still visits every panel: 16
			// channels on base 4 alternate 41/43 and 42/44, and 36 channels run
			// 41→48→46→44→42→49→47→45→43→41.
			switch (panelbase) 
			{
				case 4:
					panelchannel = 8017;
					if (ko.IsIndep && KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.VideoChNum == 12 || ko.VideoChNum == 9) 
						{
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							}
						} 
						else if (ko.VideoChNum == 16) 
						{
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 44;
							} 
							else if (cutpanel == 43) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							}
						} 
						else if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 48;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 49;
							} 
							else if (cutpanel == 43) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							} 
							else if (cutpanel == 44) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							} 
							else if (cutpanel == 45) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else if (cutpanel == 46) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 44;
							} 
							else if (cutpanel == 47) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 45;
							} 
							else if (cutpanel == 48) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 46;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 47;
							}
						}
					} 
					break;
					
				case 6:
					panelchannel = 8020;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if(ko.VideoChNum == 16) 
						{
							if (cutpanel == 61) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 62;
							} 
							else if (cutpanel == 62) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 63;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 61;
							}
						} 
						else if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							if (cutpanel == 61) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 65;
							}
							else if (cutpanel == 62) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 66;
							} 
							else if (cutpanel == 63) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 61;
							} 
							else if (cutpanel == 64) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 62;
							} 
							else if (cutpanel == 65) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 63;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 64;
							}
						}
					} 
					break;
					
				case 9:
					panelchannel = 8018;
					if (ko.IsSuperDvr && KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.VideoChNum == 36) 
						{
							if (cutpanel == 91) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 93;
							} 
							else if (cutpanel == 92) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 94;
							} 
							else if (cutpanel == 93) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 91;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 92;
							}
						}
					} 
					break;
					
				case 12:	 
					panelchannel = 8021;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							if (cutpanel == 121) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 122;
							} 
							else if (cutpanel == 122) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 123;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 121;
							}
						} 
					} 
					break;
					
				case 16:	 
					panelchannel = 8019;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							if (cutpanel == 161) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 162;
							} 
							else if (cutpanel == 162) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 163;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 161;
							}
						} 
					} 
					break;

				default:
					break;
			}
			// Other cut bases keep the current channel setting
			if (panelchannel != 0) 
			{
				mLive.setDVRCH(panelchannel);
			}
			mUI.StartNvrCutMoveAnimation(deviceId, panelbase, KEYCODE);
		}
		checkPanels(0);
		return true;
	}
	
	/**
	 * DVR Depend Channel !!
	 * @param KEYCODE
	 */
	private boolean DvrDepSlideAnimation(int KEYCODE) 
	{
		// Values up to 16 are real channel numbers and follow the same wrap rule as independent
		// channels. 8017 is the same code that base 4 sends in SingleGridSlideAnimation, and it
		// only moves when there are more than 4 channels.
		if (DvrDepCH <= 16) 
		{
			//1. Get Each CH
			int TargetCH = DvrDepCH + ((KEYCODE == KeyEvent.KEYCODE_VOLUME_DOWN) ? 1 : -1);
			if (TargetCH > ko.VideoChNum) 
			{
				TargetCH = 1;
			} 
			if (TargetCH < 1) 
			{
				TargetCH = ko.VideoChNum;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			//2. Libs - Set Channels & Start Live
			mLive.setDVRCH(TargetCH);
			mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
			//3. Update UI Panel - Channel information
			getPanelSize();
			//4. Update UI Panel - PTZ Control 
			checkPtzControlBtns(TargetCH);
		} 
		else if (DvrDepCH == 8017) 
		{
			if (ko.VideoChNum > 4) 
			{
				IsAnimating = true;
				//1. Libs - Set Channels & Start Live
				mLive.mLiveLib.SetPassAll(true);
				mLive.setDVRCH(8017);
				mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
				//2. Update UI Panel - Channel information
				getPanelSize();
			}
		}
		checkPanels(0);
		return true;
	}

	/**
	 * Undoes IsAnimating and SetPassAll(true) set when a move animation starts. Titles are
	 * refreshed only while in single view.
	 */
	public void EndNvrMoveAnimation() 
	{
		IsAnimating = false;
		mLive.mLiveLib.SetPassAll(false);
		//CH Title Changing ... 
		if (mLive.HD_SINGLE_CH > 0) 
		{
			//IND CAM
			if(ko.IsIndep) 
			{
				if(mLive.NVR_SINGLE_CH[deviceId] == 0) 
				{
					mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum + 1, ko);
				} 
				else 
				{
					mUI.showChTitle(deviceId, 0, 0, mLive.NVR_SINGLE_CH[deviceId], ko);
				}
			}
			//DEP CAM
			else 
			{ 
				mUI.showChTitle(deviceId, 0, 0, DvrDepCH, ko);
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	// List Behavior Involvement
	//---------------------------------------------------------------------------------------------------------

	private void clickListHide() 
	{
		HideFlag = !HideFlag;
		ibListHide.setImageResource(HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);
		// The panel size is recomputed after the list has had time to move.
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
		final int fullSize = sc(320);
		final int stepSize = sc(10);
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Runs off the UI thread. Each width goes through ExpandAnimatorHandler as
					// msg.what, so the layout change happens on the handler's thread. HideFlag is
					// read on every step, so toggling again mid-way reverses direction. If sc(320)
					// is 320 and sc(10) is 10, a full hide sends 310, 300, ... 0 with 5 ms sleeps.
					for (int Index = 1; ; Index++) 
					{
						int width;
						if (HideFlag) 
						{
							width = Math.max(fullSize - stepSize * Index, 0);
						} 
						else 
						{
							width = Math.min(stepSize * Index, fullSize);
						}
						ExpandAnimatorHandler.sendEmptyMessage(width);
						// Stops once the width reaches either end. The clamps above guarantee one
						// end is always reached.
						if (width <= 0 || width >= fullSize) 
						{
							break;
						}
						Thread.sleep(5);
					}
					// In single-channel mode, re-check the scale once the list has moved.
					if (mLive.HD_SINGLE_CH > 0) 
					{
						checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
					}
				} 
				catch (Exception e) 
				{
				}
			}
		}).start();
		
	}
	
	//---------------------------------------------------------------------------------------------------------
	// BTN_HD_LIVE_4/9/16
	//---------------------------------------------------------------------------------------------------------

	/**
	 * @param BaseCut
	 * 4, 9 or 16
	 */
	private void clickGridBase(int BaseCut) 
	{
		//---------------------------------------------------------------------------------------------------------
		// 1. If Not Plus Version, Must Only 4CH
		//---------------------------------------------------------------------------------------------------------
		if (!EagleEyes.IsPlusVersion && BaseCut != 4) 
		{
			parent.confirmUpdate2Plus();
			return;
		}
		//---------------------------------------------------------------------------------------------------------
		// 2.  Hide Dev Info. / ImgScale 
		//---------------------------------------------------------------------------------------------------------
		if (DevInfoFlag) 
		{
			clickDevInfo();
		}
		if (!ScaleFullFlag) 
		{
			clickImgScale();
		}
		int currentItem = HdLiveBox.getCurrentItem();
		int Grid_Select = currentItem;
		boolean Grid_Smooth = false;
		//---------------------------------------------------------------------------------------------------------
		// 3. Ui Distribution
		//---------------------------------------------------------------------------------------------------------
		if (BaseCut == 4)
		{
			// Pressing 4 again while already in 4-cut view moves to the next of the four pages,
			// wrapping from page 3 to 0. Coming from single view, the single item picks its page:
			// items 4..7 give page 1, 8..11 page 2, 12 and up page 3, and 0..3 page 0.
			if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 4)  
			{
				Grid_Smooth = true;
				Grid_Select = HdLiveBox.getCurrentItem() + 1;
				if (Grid_Select > 3) Grid_Select = 0;
			} 
			else
			{
				if( mLive.HD_SINGLE_CH > 0) 
				{
					if (Grid_Select > 3 && Grid_Select < 8) 
					{
						Grid_Select = 1;
					} 
					else if (Grid_Select > 7 && Grid_Select < 12) 
					{
						Grid_Select = 2;	
					} 
					else if (Grid_Select > 3){
						Grid_Select = 3;
					} 
					else 
					{
						Grid_Select = 0;		
					}
				} 
				else 
				{
					Grid_Select = 0;
				}
			}
			// The panel id is the page plus 41, so page 2 becomes panel 43.
			mLive.SetHdCutPanel(Grid_Select + 41);
			HdLiveBox.setColCount(2);
			HdLiveBox.setRowCount(2);
			SetHdBoxItem(Grid_Select, Grid_Smooth, 60);
		} 
		else if (BaseCut == 9) 
		{
			
			int PANEL_INDX = 1;
			// The 9-cut view has two pages, 91 and 92. Pressing 9 again toggles between them, and
			// from single view an item above 8 selects the second page.
			if(mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 9) 
			{
				PANEL_INDX = HdLiveBox.getCurrentItem() + 1;
				if (PANEL_INDX > 1) {
					PANEL_INDX = 0;
				}
				Grid_Smooth = true;
			} 
			else 
			{
				if( mLive.HD_SINGLE_CH > 0) 
				{
					PANEL_INDX = currentItem > 8 ? 1 : 0;		
				} 
				else 
				{
					PANEL_INDX = 0;		
				}
			}
			mLive.SetHdCutPanel(PANEL_INDX + 91);
			HdLiveBox.setColCount(3);
			HdLiveBox.setRowCount(3);
			SetHdBoxItem(PANEL_INDX, Grid_Smooth, 60);	
		}
		else if (BaseCut == 16) 
		{
			mLive.SetHdCutPanel(161);
			HdLiveBox.setColCount(4);
			HdLiveBox.setRowCount(4);
			SetHdBoxItem(0, false, 0);
		}
		// Must run before SetHdCutBase and SetHdSingleCh(0), since it reads HD_SINGLE_CH to pick
		// the snapshot grid. After the reset, HD_SINGLE_CH is 0 and this branch is skipped.
		if (mLive.HD_SINGLE_CH > 0) {
			AnimSingleToMultiCut(currentItem + 1, mLive.HD_SINGLE_CH - 1);
		}
		mLive.SetHdCutBase(BaseCut);
		mLive.SetHdSingleCh(0);
		HdLiveBox.SetViewPagerBlock(false);
		//4. Stop live recording if required
		if (CareLiveRecord) 
		{
			closeAllLiveRecording();
		}
		//5. Update.UIBtns & Reset Variable.
		updateUIBtns();
		// Any full-sequence position is reset whenever a cut base is chosen.
		FullSequenceCh = 0;
		//ONLY TV NEED FOR ACTION
		if (DeviceList.TV_DEVICE) mTV.updateGridFocusable(); 
	}
	
	/**
	 * Posting the call delays setCurrentItem until after the current handler returns, by at least
	 * the given delay in milliseconds.
	 */
	private void SetHdBoxItem(final int item, final boolean smooth ,final int delay) 
	{
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				HdLiveBox.setCurrentItem(item, smooth);
			}
		}, delay);
	}
	
	/**
	 * Animates the single view back into the multi-cut grid using a snapshot shown in ivAnim.
	 * ivAnim is hidden when the animation ends.
	 * @param MyCh
	 * @param SingleCh
	 */
	private void AnimSingleToMultiCut(int MyCh, int SingleCh) 
	{
		try 
		{
			// The drawing cache gives the bitmap that ivAnim animates. A bad index or a null cache
			// ends in the catch, which hides ivAnim.
			myGridView[SingleCh].setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(myGridView[SingleCh].getDrawingCache());
			ivAnim.setImageBitmap(bitmap);
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, MyCh, false);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	// LiveView CLICK - Layout
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Switches the clicked grid to single-channel view.
	 */
	private void clickGrid(int viewIndex, int deviceIndex) 
	{
		//---------------------------------------------------------------------------------------------------------
		// 1. Check If Connection OK , Check Standby Mode.
		//---------------------------------------------------------------------------------------------------------
		if (!mLive.bConn[deviceIndex]) 
		{
			myGridView[deviceIndex].startAnimation(animWave);
			return;
		}
		if (mLive.bStandBy[deviceIndex]) 
		{
			HdLogin(myGridOO.get(deviceIndex));
			return;
		} 
		ko =getLiveOO(deviceIndex);
		deviceId = deviceIndex;
		//---------------------------------------------------------------------------------------------------------
		// 2. Block the box slide, start the expand animation and select the single channel
		//---------------------------------------------------------------------------------------------------------
		HdLiveBox.SetViewPagerBlock(true);
		AnimMultiCutToSingle(viewIndex + 1, deviceIndex);
		// The single channel is 1-based (deviceIndex + 1), and 0 means multi-cut view.
		mLive.SetHdSingleCh(deviceIndex + 1);
		// The grid is switched to 1x1 after 280 ms, while the expand animation is playing over the
		// old layout.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				HdLiveBox.setColCount(1);
				HdLiveBox.setRowCount(1);
			}
		}, 280);
		//---------------------------------------------------------------------------------------------------------
		// 3. Update UI buttons, panel size and PTZ buttons
		//---------------------------------------------------------------------------------------------------------
		updateUIBtns();
		getPanelSize();
		
		initPtzBtnArr();
		// NVR PTZ buttons apply only when a single NVR channel is selected.
		if (ko.IsNVR && mLive.NVR_SINGLE_CH[deviceId] > 0 ) 
		{
			setNvrPtzControlBtns(deviceId, ko);
		} 
		else if (ko.IsIPCam) 
		{
			checkIpCamPtzControlBtns(deviceId, ko);
		}
		//ONLY TV NEED FOR ACTION
		if (DeviceList.TV_DEVICE) mTV.updateGridFocusable(); 
	}
	
	//---------------------------------------------------------------------------------------------------------
	// LiveViewHd_Main - Ui And Device Info.
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Refreshes the channel-title setting and the title display of a grid.
	 */	
	public void updateMyGrid(int gridIndex) 
	{
		final LiveOO ko = getLiveOO(gridIndex);
		if (ko == null) 
		{
			return;
		}
		// A channel title is shown only when the stored preference is "true" and the connection is
		// OK. The updated object is stored back with putLiveOO.
		ko.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(parent, 3, ko, "false").equals("true") && mLive.bConnOK[gridIndex] ;
		putLiveOO(gridIndex, ko);
		// 如果为通道独立式		-> 显示通道标题
		// 如果为通道解码式		-> 显示设备名称
		if (ko.IsIndep || !ko.IsDVR) 
		{
			mUI.showChTitle(gridIndex, mLive.NVR_CUT_BASE[gridIndex], mLive.NVR_CUT_PANEL[gridIndex], ko.VideoChNum + 1, ko);
		} 
		else 
		{
			mUI.showChTitle(gridIndex, 0, 0, ko.VideoChNum + 1, ko);
		}
	}

	/**
	 * Expands the clicked grid to single view using a snapshot shown in ivAnim.
	 * The grid title is hidden during the animation and restored at its end.
	 * @param GridCh
	 * @param deviceIndex
	 */
	private void AnimMultiCutToSingle(final int GridCh, int deviceIndex) 
	{
		try 
		{
			// The title is blanked before the snapshot so the text is not scaled by the animation.
			// It is restored when the animation ends.
			final TextView tvTitle = (TextView) myGridView[deviceIndex].findViewById(R.id.tvGridTitle);
			final String sTitle = tvTitle.getText().toString();
			tvTitle.setText("");
			myGridView[deviceIndex].setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(myGridView[deviceIndex].getDrawingCache());
			ivAnim.setImageBitmap(bitmap);
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, GridCh, true);
			LOG(TypeDefine.LL.D, "AnimMultiCutToSingle(GridCh=" + GridCh + ") animId=" + animId + ", base=" + mLive.HD_CUT_BASE);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
					SetHdBoxItem(GridCh - 1, false, 0);
					tvTitle.setText(sTitle);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			// If the snapshot or animation fails, jump straight to the target page without
			// animating.
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
			HdLiveBox.setCurrentItem(GridCh - 1);
		}
	}

	private void clickPlayback() 
	{
		PelmetraLib.setLiveOO(ko);
		PlaybackHd.VideoChannel = getFirstChannel();
		PlaybackHd.SelectedIndex = ko.ListSelectedIndex;
		// Non-IP-camera devices use CGI playback.
		PlaybackHd.IsCGIPB = !ko.IsIPCam;
		PlaybackHd.fromLive = true;
		parent.GoStartActivity(PlaybackHd.class);
	}

	//---------------------------------------------------------------------------------------------------------
	// BTN_HD_LIVE_MORE_CONTROL
	//---------------------------------------------------------------------------------------------------------

	private void gotoBuyQuota() 
	{
		parent.GoStartActivity(DeviceConfigEZ.class);
	}
	
	private void clickIVS() 
	{
		// Only super or power users may open IVS.
		if (!ko.SuperFlag && !ko.PowerUserFlag) 
		{		
			PelmetraLib.showToast(parent, R.string.errInvalidUserLevel);
			return;
		}
		PelmetraLib.setLiveOO(ko);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		parent.GoStartActivity(IVS_Hd.class);
	}
	
	/**
	 * First channel shown in the current panel.
	 * @return
	 */
	private int getFirstChannel() 
	{
		int ch = 1;
		if (ko.IsIndep) 
		{
			int singlech = mLive.NVR_SINGLE_CH[deviceId];
			if (singlech > 0) 
			{
				ch = singlech;
			} 
			else 
			{
				int panel = mLive.NVR_CUT_PANEL[deviceId];
				switch (panel) 
				{
				case 41:
					ch = 1;
					break;
				case 42:
					ch = (ko.VideoChNum == 6) ? 3 : 5;
					break;
				case 43:
					ch = (ko.VideoChNum == 9) ? 6 : 9;
					break;
				case 44:
					ch = 13;
					break;
				case 45:
					ch = 17;
					break;
				case 46:
					ch = 21;
					break;
				case 47:
					ch = 25;
					break;
				case 48:
					ch = 29;
					break;
				case 49:
					ch = 33;
					break;
				case 61:
					ch = 1;
					break;
				case 62:
					ch = ((ko.VideoChNum == 8) ? 3 : 7);
					ch = ((ko.VideoChNum == 9) ? 4 : ch);
					break;
				case 63:
					ch = ((ko.VideoChNum == 16) ? 11 : 13);
					break;
				case 64:
					ch = 19;
					break;
				case 65:
					ch = 25;
					break;
				case 66:
					ch = 31;
					break;
				case 91:
					ch = 1;
					break;
				case 92:
					ch = ((ko.VideoChNum == 12) ? 4 : 10);
					ch = ((ko.VideoChNum == 16) ? 8 : ch);
					break;
				case 93:
					ch = 19;
					break;
				case 94:
					ch = 28;
					break;
				case 121:
					ch = 1;
					break;
				case 122:
					ch = 13;
					break;
				case 123:
					ch = 25;
					break;
				case 161:
					ch = 1;
					break;
				case 162:
					ch = 17;
					break;
				case 163:
					ch = 21;
					break;
				default:
					ch = 1;
				}
			}
		} 
		else 
		{
			ch = 1;
		}
		return ch;
	}
	
	private void clickDevInfo() 
	{
		DevInfoFlag = !DevInfoFlag;
		if (mLive.HD_SINGLE_CH > 0) 
		{
			mUI.SetDevInfo(mLive.HD_SINGLE_CH - 1, DevInfoFlag, 22f);
		}
		updateUIBtns();
	}
	
	private void clickAdvance() 
	{
		MobileAdvance.o = ko;
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		parent.GoStartActivity(MobileAdvance.class);	
	}
}
