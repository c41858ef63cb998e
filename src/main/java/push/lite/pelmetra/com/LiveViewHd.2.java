package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.DraggableGridViewPager;
import com.pelmetra.widget.KScrollView;

import java.util.HashMap;

public class LiveViewHd implements TypeDefine
{
    public DeviceList parent;
    public int HD_GRID_NUM = 4;
	public DraggableGridViewPager HdLiveBox;
	public View [] myGridView;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHdUI_TV mTV;
	public LiveViewHd_Live mLive;
	
	public boolean IsAnimating = false;
	public LiveOO ko;
	public int deviceId = 0;
	private HashMap<Integer, LiveOO> myGridOO;
	
	public boolean MultiCutShowFlag = false;
	public boolean SingleChShowFlag = false;
	public boolean AudioChShowFlag = false;
	public boolean PtzControlShowFlag = false;
	public boolean PtzSetupShowFlag = false;
	private int FullSequenceCh = 0;
	public boolean IPCamAudioOpen = false;
	
	private int [] fCnt;
	private long [] tmpTimeMS;
	
	private AnimCallback acb;
	
	private interface AnimCallback
	{
		void onAminEnd(int p0, int p1);
	}
	
    private ImageButton ibImgScale;
    private ImageButton ibSnapshot;
    private ImageButton ibRecorder;
	private LinearLayout llMultiCut;
	private LinearLayout llIPCamAudio;
	private ImageView ivMicrophone;
	
	private ScrollView svSingleCh;
	private ScrollView svAudioCh;
	private KScrollView svPtzControl;
    public RelativeLayout rlPtzSetupBar;
	
	private static final int ivGridSelMask=R.id.ivGridSelMask;
	private static final int ivMicrophone_Id=R.id.ivMicrophone;
	private static final int ivMicAnim_Id=R.id.ivMicAnim;
	private ImageView ivMicAnim;
	private static final int ivMyLiveView=R.id.ivMyLiveView;
	
	private static final int ibImgScale_Id=R.id.ibImgScale;
	private static final int ibSnapshot_Id=R.id.ibSnapshot;
	private static final int ibRecorder_Id=R.id.ibRecorder;
	private static final int ibMultiCut_Id=R.id.ibMultiCut;
	private static final int ibSingleCh_Id=R.id.ibSingleCh;
	private static final int ibAudioCh_Id=R.id.ibAudioCh;
	private static final int ibPtzControl_Id=R.id.ibPtzControl;
	private static final int ibPlayback_Id=R.id.ibPlayback;
	private static final int ibIVS_Id=R.id.ibIVS;
	private static final int ibDevInfo_Id=R.id.ibDevInfo;
	private static final int ibAdvance_Id=R.id.ibAdvance;
	private static final int ibRuleEngine_Id=R.id.ibRuleEngine;
	private static final int ibDisConnect_Id=R.id.ibDisConnect;
	
	private static final int ib6Cut_Id=R.id.ibMultiCut6Ch;
	private static final int ib9Cut_Id=R.id.ibMultiCut9Ch;
	private static final int ib12Cut_Id=R.id.ibMultiCut12Ch;
	private static final int ib16Cut_Id=R.id.ibMultiCut16Ch;
	private static final int ibDevList_Id=R.id.ibListHide;
	private static final int ib4CutGrid_Id=R.id.ib4CutGrid;
	private static final int ib9CutGrid_Id=R.id.ib9CutGrid;
	private static final int ib16CutGrid_Id=R.id.ib16CutGrid;
	private static final int ivPadding_Id=R.id.ivPadding;
	private static final int ivAnim_Id=R.id.ivAnim;
	private static final int ibFullSequence_Id=R.id.ibFullSequence;
	private ImageButton ibMultiCut;
	private ImageButton ibSingleCh;
	private ImageButton ibAudioCh;
	private ImageButton ibPtzControl;
	private ImageButton ibPlayback;
	private ImageButton ibIVS;
	private ImageButton ibDevInfo;
	private ImageButton ibAdvance;
	private ImageButton ibRuleEngine;
	private ImageButton ibDisConnect;
	
	private ImageButton ibMultiCut6Ch;
	private ImageButton ibMultiCut9Ch;
	private ImageButton ibMultiCut12Ch;
	private ImageButton ibMultiCut16Ch;
    public ImageButton ibListHide;
	private ImageButton ib4CutGrid;
	private ImageButton ib9CutGrid;
	private ImageButton ib16CutGrid;
	private ImageView ivQuickPTZ;
	private ImageView ivPadding;
	private ImageView ivAnim;
	private TextView tvTitleBar;
	private ImageButton ibFullSequence;
	
	private ArrayAdapter<String> mHdLiveBoxAdapter;
	
	
	public boolean [][] bNvrCutProgress;  // NVR 切割畫面進度...
	
	private LinearLayout llDevList;
	
	private Animation animWave;

	/**
	 * Binds to the looper of the thread that builds this object, so other threads can post frames
	 * here; what is the grid, arg1 and arg2 go straight to drawBitmap.
	 */
	public Handler handlerDrawBitmap = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			drawBitmap(msg.what,msg.arg1,msg.arg2);
		}
	};
	
	private Handler getPanelSizeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			getPanelSize();
			super.handleMessage(msg);
		}
	};
	
	//**********************************************
	public LiveViewHd(Context c)
	{
		LOG(LL.V,"DeviceList_Hd create()");
		parent=(DeviceList)c;
		// Grid count must be set before any per-grid array is sized, since myGridView, mLive and
		// initHdParams all take it: 16 grids for the plus version, otherwise 4.
		HD_GRID_NUM=EagleEyes.IsPlusVersion?16:4;
		myGridView = new View[HD_GRID_NUM];
		myGridOO = new HashMap<Integer, LiveOO>();
		mLive=new LiveViewHd_Live(parent,this,HD_GRID_NUM);
		mUI=new LiveViewHdUI_Lib(parent,this);
		mTV=new LiveViewHdUI_TV(parent,this);
		
		initHdParams();
		initUI();
		
		if (DeviceList.TV_DEVICE)
		{
		    mTV.PrepareUI();
		}
		
		updateUIBtns();
		getScreenSize();
		// Starts in 4-cut layout.
		clickGridBase(4);  // default Cut mode...
	}
	
	private void LOG(LL ll,String msg){PelmetraLib.LOG(ll,"HdGrid", msg);}
	
	private void initHdParams()
	{
		// Each grid keeps 36 sub-channel flags, read as [deviceId][nCh-1] when a cut slot is
		// tapped.
		bNvrCutProgress = new boolean[HD_GRID_NUM][36];
		fCnt = new int[HD_GRID_NUM];
		tmpTimeMS = new long[HD_GRID_NUM];
	}

	//**********************************************
	public int HdLogin(LiveOO ko_)
	{
		if (ko_==null)
		{
			showToast("unknow error: object is null!");
			return 0;
		}
		
	    if (myGridOO.size()>=HD_GRID_NUM)
	    {
	        showToast(String.format(parent.getString(R.string.msg_over_max_count), HD_GRID_NUM));
	        return 0;
	    }
		
		ko_.CheckLoginInfo=false;
		int dId=addGridOO(ko_);
		
		if (dId<0)
		{
			return 2;
		}
		
		if (dId>=HD_GRID_NUM)
		{
			showToast("devices overflow!");
			return 0;
		}
		
		// A grid in single-channel view is first returned to its cut layout.
		if (mLive.HD_SINGLE_CH>0)
		{
			clickGridBase(mLive.HD_CUT_BASE);
		}
		
		myGridView[dId].startAnimation(animWave);
		mUI.SetGridLoading(dId,true);
		// While mLive is busy, the grid is marked connected and retried after 300 ms with the grid
		// id as the message code; otherwise live starts now.
		if (mLive.isBusy())
		{
			mLive.bConn[dId]=true;
			waitStartHdLoginHandler.sendEmptyMessageDelayed(dId, 300);
		}
		else
		{
			mLive.StartHdLive(dId);
		}
		
		return 1;
	}
	/**
	 * A result of 2 is handled by focusing the connected grid whose object equals ko_ or shares
	 * its MAC; with no match, grid 0 gets the focus.
	 */
	public void HdPushToLiveLogin(LiveOO ko_)
	{
		if (HdLogin(ko_)==2)
		{
			// find old DevId
			int oldDId=0;
			for (int ii=0;ii<36;ii++)
			{
				if (mLive.bConn[ii])
				{
					LiveOO oo=myGridOO.get(ii);
					if (ko_.equals(oo)||ko_.MAC.equals(oo.MAC))
					{
						oldDId=ii;
						break;
					}
				}
			}
			clickGridByDevId(oldDId);
		}
	}
	
	/**
	 * Adapter labels stay "Grid"+deviceId while drag rearranging moves them, so a grid's position
	 * can differ from its device id. The last matching position wins, and with no match position 0
	 * is used.
	 */
	public void clickGridByDevId(int deviceId)
	{
	    int tmpDId=0;
	    for (int ii=0;ii<mHdLiveBoxAdapter.getCount();ii++)
	    {
	        String tvTxt=mHdLiveBoxAdapter.getItem(ii);
	        if (tvTxt.equals("Grid"+deviceId))
	        {
	            tmpDId=ii;
	        }
	    }
	    clickGrid(tmpDId,deviceId);
	}
	
	public void loadTvItemList()
	{
	    mTV.PrepareList();
	}
	
	//**********************************************
	private void initUI()
	{
		llDevList = (LinearLayout)findViewById(R.id.llDevList);
		llMultiCut = (LinearLayout)findViewById(R.id.llMultiCut);
		llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
		
		ivMicrophone = (ImageView)findViewById(ivMicrophone_Id);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView)findViewById(ivMicAnim_Id);
		
		LayoutInflater inflater = LayoutInflater.from(parent);
		svSingleCh = (ScrollView)findViewById(R.id.svSingleCh);
		svSingleCh.removeAllViews();
		svSingleCh.addView(inflater.inflate(R.layout.live_view_single_ch_hd, null));
		svAudioCh = (ScrollView)findViewById(R.id.svAudioCh);
		svAudioCh.removeAllViews();
		svAudioCh.addView(inflater.inflate(R.layout.live_view_audio_ch_hd, null));
		svPtzControl = (KScrollView)findViewById(R.id.svPtzControl);
		svPtzControl.setScrollViewListener(scrollerChanged);
        rlPtzSetupBar = (RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		
		ibListHide = (ImageButton)findViewById(ibDevList_Id);
		ib4CutGrid = (ImageButton)findViewById(ib4CutGrid_Id);
		ib9CutGrid = (ImageButton)findViewById(ib9CutGrid_Id);
		ib16CutGrid = (ImageButton)findViewById(ib16CutGrid_Id);
		if (!EagleEyes.IsPlusVersion)
		{
		    ib4CutGrid.setVisibility(View.GONE);
		    ib9CutGrid.setVisibility(View.GONE);
		    ib16CutGrid.setVisibility(View.GONE);
		}
		ivPadding = (ImageView)findViewById(ivPadding_Id);
		
		ibImgScale = (ImageButton)findViewById(ibImgScale_Id);
		ibSnapshot = (ImageButton)findViewById(ibSnapshot_Id);
		ibRecorder = (ImageButton)findViewById(ibRecorder_Id);
		ibMultiCut = (ImageButton)findViewById(ibMultiCut_Id);
		ibSingleCh = (ImageButton)findViewById(ibSingleCh_Id);
		ibAudioCh = (ImageButton)findViewById(ibAudioCh_Id);
		ibPtzControl = (ImageButton)findViewById(ibPtzControl_Id);
		ibPlayback = (ImageButton)findViewById(ibPlayback_Id);
		ibIVS = (ImageButton)findViewById(ibIVS_Id);
		ibDevInfo = (ImageButton)findViewById(ibDevInfo_Id);
		ibAdvance = (ImageButton)findViewById(ibAdvance_Id);
		ibRuleEngine = (ImageButton)findViewById(ibRuleEngine_Id);
		ibDisConnect = (ImageButton)findViewById(ibDisConnect_Id);
		
		ibMultiCut6Ch = (ImageButton)findViewById(ib6Cut_Id);
		ibMultiCut9Ch = (ImageButton)findViewById(ib9Cut_Id);
		ibMultiCut12Ch = (ImageButton)findViewById(ib12Cut_Id);
		ibMultiCut16Ch = (ImageButton)findViewById(ib16Cut_Id);
		
		ibFullSequence = (ImageButton)findViewById(ibFullSequence_Id);
		ivAnim = (ImageView)findViewById(ivAnim_Id);
		
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		ivQuickPTZ = (ImageView)findViewById(R.id.ivQuickPTZ);
		ivQuickPTZ.setOnTouchListener(mUI.touchQuickPTZ);

		animWave = AnimationUtils.loadAnimation(parent, R.anim.hd_chpanel_wave);
		HdLiveBox = (DraggableGridViewPager)findViewById(R.id.HdLiveBox);
		
		// Each case flips its flag before calling the show method, so that method sees the new
		// state.
		acb = new AnimCallback()
		{
			@Override
			public void onAminEnd(int aId, int devId)
			{
				switch (aId)
				{
    				case 2:  // multi cut panel
    				    MultiCutShowFlag=!MultiCutShowFlag;
    					showMultiCutPanel();
    					break;
    				case 4:  // audio channel panel
    				    AudioChShowFlag=!AudioChShowFlag;
    				    if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag)
    				    {
    				        // The audio toggle goes to the device only when the panel state
    				        // differs from what was last sent.
    				        if (IPCamAudioOpen!=AudioChShowFlag)
    				        {
                                mLive.setAudioToggle(AudioChShowFlag);
    				        }
    				        IPCamAudioOpen=AudioChShowFlag;
    				        showIPCamAudioPanel();
    				    }
    				    else
    				    {
    				        showAudioChPanel();
    				    }
    					break;
    				case 3:  // single channel panel
    					SingleChShowFlag=!SingleChShowFlag;
    					showSingleChPanel();
    					break;
    				case 5:  // ptz control panel
    				    PtzControlShowFlag=!PtzControlShowFlag;
                        showPtzControlPanel();
    				    break;
                    case 6:  // ptz setup panel
                        PtzSetupShowFlag=!PtzSetupShowFlag;
                        showPtzSetupPanel(devId);
                        break;
    				default:
    					break;
				}
			}
		};

		// A view is built only when convertView is null, and myGridView[position] keeps it by
		// position. The title shown is 1-based.
		mHdLiveBoxAdapter = new ArrayAdapter<String>(parent,0)
		{
			@Override
			public View getView(final int position, View convertView,ViewGroup parent)
			{
				if (convertView==null)
				{
					RelativeLayout rl = (RelativeLayout)LiveViewHd.this.parent.getLayoutInflater().inflate(R.layout.live_hd_frag_item, null);
					((TextView)rl.findViewById(R.id.tvGridTitle)).setText((position+1)+"");

					// Every grid view gets its touch listener from mUI here.
					mUI.SetViewOnTouchListener(rl);

					ImageView iv = ((ImageView) rl.findViewById(ivGridSelMask));
					iv.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							clickGridSelMask(position);
						}
					});

					myGridView[position] = rl;
					convertView = rl;
					if (DeviceList.TV_DEVICE)
					{
    					mTV.SetViewOnFocusChangeListener(convertView, position);
					}
				}
				return convertView;
			}
		};
		HdLiveBox.setAdapter(mHdLiveBoxAdapter);
		HdLiveBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps only act in cut layout. The device id is parsed back from the "GridN"
				// label, since position alone may be stale after a rearrange.
				if (mLive.HD_SINGLE_CH==0)
				{
					String tvTxt=mHdLiveBoxAdapter.getItem(position);
					int tmpDId=Integer.parseInt(tvTxt.replace("Grid", ""));
					clickGrid(position,tmpDId);
				}
			}
		});
		HdLiveBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning true consumes the long click.
				return true;
			}
		});
		HdLiveBox.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener()
		{
			@Override
			public void onRearrange(int oldIndex, int newIndex)
			{
				LOG(LL.I,"OnRearrangeListener.onRearrange from="+oldIndex+", to="+newIndex);
				String item = mHdLiveBoxAdapter.getItem(oldIndex);
				// With change notification off, remove and insert together raise only the one
				// notifyDataSetChanged call below.
				mHdLiveBoxAdapter.setNotifyOnChange(false);
				mHdLiveBoxAdapter.remove(item);
				mHdLiveBoxAdapter.insert(item, newIndex);
				mHdLiveBoxAdapter.notifyDataSetChanged();
			}
		});
		
		// Labels start as Grid0..Grid(N-1), so position and device id match until the first
		// rearrange.
		for (int ii=0;ii<HD_GRID_NUM;ii++)
		{
			mHdLiveBoxAdapter.add("Grid"+ii);
		}
	}
	
	//********************************************************************
	// Single Channel Flip Animation...
	//********************************************************************
	private void showSingleChChangeAnim(final int subChId)
	{
		Animation anim = AnimationUtils.loadAnimation(parent, R.anim.live_single_ch_flip_in);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Bitmap bmp = mLive.bitmapNVR[deviceId][subChId];
				// Cleared at the end of the first stage, before the flip-out starts.
				IsAnimating = false;
				if (bmp==null)
				{
					mUI.SetLoadingImageNvrCut(deviceId, 1);
				}
				else
				{
					drawBitmap(deviceId,subChId,0);
				}
				mUI.ShowImageView(deviceId,ivMyLiveView, 0);
				getPanelSize();
				mUI.ShowCutLinearLayout(deviceId,mLive.NVR_CUT_BASE[deviceId], View.GONE);
				

				Animation anim = AnimationUtils.loadAnimation(parent, R.anim.live_single_ch_flip_out);
				mUI.startAnimation(anim,deviceId,ivMyLiveView);
			}
		});
		mUI.startAnimation(anim,deviceId,ivMyLiveView);
	}
    
	/**
	 * nCh is the tapped slot within the current cut panel. It must lie in 1..VideoChNum, and the
	 * device must be independent.
	 */
	public void goNvrMultiCutToSingleCh(View v)
	{
	    int nCh=mUI.getMultiCutModeCh(v,false);
	    
	    if (nCh<1||nCh>ko.VideoChNum||!ko.IsIndep)
	    {
	        return;
	    }
	    // A slot whose progress flag is set is ignored.
	    if (bNvrCutProgress[deviceId][nCh-1])
	    {
	        return;
	    }
	    
	    ImageView ive=(ImageView)v;
	    // The tapped frame is copied to both the live view and the overlay, so the expand
	    // animation starts from the visible picture.
	    mUI.CopyImageView(ive,deviceId,ivMyLiveView);
	    mUI.CopyImageView(ive,ivAnim);

	    AnimNvrCutToSingle(deviceId,nCh);  // start animation...
        
	    // Slot number is turned into a device channel before it is sent, titled and checked for
	    // PTZ.
	    int chNo=getSubChByChNo(nCh);

		mLive.setDVRCH(chNo);  // set ch
	    mUI.showChTitle(deviceId,0,0,chNo,ko);  // show ch title
	    checkPtzControlBtns(chNo);  // check ptz control btns...
	}
	
	/**
	 * Adds the first-channel offset of the current cut panel to a 1-based slot number. Example: in
	 * mode 42, slot 1 gives 3 on a 6-channel device and 5 on others; in mode 63, slot 1 gives 11
	 * on a 16-channel device and 13 on others. Unlisted modes return nCh unchanged.
	 */
	public int getSubChByChNo(int nCh)
	{
	    int ch=nCh;
        int cutMode=mLive.NVR_CUT_PANEL[deviceId];
        // offset of the cut panel's first channel
        switch (cutMode)
        {
            case 42:
                if (ko.VideoChNum==6)
                {
                    ch+=2;
                }
                else
                {
                    ch+=4;
                }
                break;
            case 43:
                if (ko.VideoChNum==9)
                {
                    ch+=5;
                }
                else
                {
                    ch+=8;
                }
                break;
            case 44:
                ch+=12;
                break;
            case 45:
                ch+=16;
                break;
            case 46:
                ch+=20;
                break;
            case 47:
                ch+=24;
                break;
            case 48:
                ch+=28;
                break;
            case 49:
                ch+=32;
                break;
            case 62:
                if (ko.VideoChNum==9)
                {
                    ch+=3;
                }
                else if (ko.VideoChNum==8)
                {
                    ch+=2;
                }
                else
                {
                    ch+=6;
                }
                break;
            case 63:
                if (ko.VideoChNum==16)
                {
                    ch+=10;
                }
                else
                {
                    ch+=12;
                }
                break;
            case 64:
                ch+=18;
                break;
            case 65:
                ch+=24;
                break;
            case 66:
                ch+=30;
                break;
            case 92:
                if (ko.VideoChNum==16)
                {
                    ch+=7;
                }
                else if (ko.VideoChNum==12)
                {
                    ch+=3;
                }
                else
                {
                    ch+=9;
                }
                break;
            case 93:
                ch+=18;
                break;
            case 94:
                ch+=27;
                break;
            case 122:
                ch+=12;
                break;
            case 123:
                ch+=24;
                break;
            case 162:
                ch+=16;
                break;
            case 163:
                ch+=20;
                break;
            default:
                break;
        }
        return ch;
	}
	
    /**
     * Here nCh is already a device channel, so no offset is applied.
     */
    public void goDvrDepCutToSingleCh(int nCh)
    {
        mLive.setDVRCH(nCh);
        mUI.showChTitle(deviceId,0,0,nCh,ko);  // show ch title
        checkPtzControlBtns(nCh);  // check ptz control btns...
    }
	
	/**
	 * ivAnim is an overlay shown only while the animation runs. The animation is picked from the
	 * cut base and slot.
	 */
	private void AnimNvrCutToSingle(final int devId, final int cutCh)
	{
		try
		{
			ivAnim.setVisibility(View.VISIBLE);
			
			int animId=mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], cutCh,true);
			Animation anim =AnimationUtils.loadAnimation(parent,animId);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// At the end the overlay is hidden, the single view shown, the panel size read
					// again and the cut layout hidden.
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId,ivMyLiveView, 0);
					getPanelSize();
					mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId], View.GONE);
				}
			});
			ivAnim.startAnimation(anim);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// If the animation fails to start, the overlay is hidden so it is not left over the
			// grid.
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	private void goNvrSingleChToMultiCut()
	{
		LOG(LL.V, "goNvrSingleChToMultiCut() ko.myQuickPtzOn="+ko.myQuickPtzOn);
		// HD_SINGLE_CH is 1-based; 0 means no grid is in single view.
		int devId=mLive.HD_SINGLE_CH-1;
		
		// The single view is copied into the overlay before it is hidden, so the collapse
		// animation has a picture to show.
		mUI.CopyImageView(ivMyLiveView,devId,ivAnim);
		mUI.ShowImageView(devId,ivMyLiveView, View.GONE);
		
		mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.VISIBLE);
        
		checkPanels(0);
 
		// Leaving single view resets the full-sequence channel.
		FullSequenceCh=0;
		
		AnimNvrSingleToMultiCut(devId,mLive.NVR_SINGLE_CH[devId]);
		
		// select CH...
		int cutBase=mLive.NVR_CUT_BASE[devId];
        // Cut bases other than 16, 12, 9, 6 and 4 send no channel command.
        switch (cutBase)
        {
            case 16:
                mLive.setDVRCH(8019);
                break;
            case 12:
                mLive.setDVRCH(8021);
                break;
            case 9:
                mLive.setDVRCH(8018);
                break;
            case 6:
                mLive.setDVRCH(8020);
                break;
            case 4:
                mLive.setDVRCH(8017);
                break;
        }
        // VideoChNum+1, one past the highest channel number, is passed to the title and PTZ
        // checks.
        mUI.showChTitle(devId,mLive.NVR_CUT_BASE[devId],mLive.NVR_CUT_PANEL[devId],ko.VideoChNum+1,ko);  // show ch title
        checkPtzControlBtns(ko.VideoChNum+1);  // check ptz control btns...
	}

}
