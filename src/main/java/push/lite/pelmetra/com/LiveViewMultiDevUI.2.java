package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelmetra.widget.KScrollView;

import java.util.ArrayList;

public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	public Button btnBuy;
	
	private RelativeLayout rlPtzSetupBar;
	private ImageButton ibAudioCh, ibAudioCh_h;
	private ImageButton ibMultiCut, ibMultiCut_h;
	private ImageButton ibSingleCh, ibSingleCh_h;
	private ImageButton ibPtzControl, ibPtzControl_h;
	private ImageButton ibSnapshot, ibSnapshot_h;
	private ImageButton ibRecorder, ibRecorder_h;
	private ImageButton ibImgScale_h;
	
	public int  ChildNo = 1;
	
	private ImageView ivGestureView;
	private ImageView ivMyLiveView;

	public  int M_SINGLE_CH = 0; 
	
	/**
	 * Every draw handler checks this entry first and drops the frame for that index while it is
	 * true.
	 */
	public boolean[] bConnFail = new boolean[16];
	public int[][] iComboCh = new int[16][16]; 
	public  int deviceId = 0;
	public LiveOO o = new LiveOO();
	
	EditText etPresetID;
	
	public boolean IsHomeKey = true, bPortrait = true;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	private boolean IsAnimating = false;
	public int ScrollDownX = 0, ScrollDownY = 0;
	public int HotPointX = 0, HotPointY = 0;
	private boolean touchDownFlag = false,ZoomingFlag = false;
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean bRecord = false;
	
	public int eessn = 1;
	public boolean PTZ_Support = true;
	
	boolean[] SingleChEnable = new boolean[17];
    public boolean AUDIO_ENABLE = false;
    public boolean AudioChEnableSet = false;
    public boolean[] AudioChEnable = new boolean[17];
    public boolean AudioOnEnable = false;
    
    public boolean SpeakerEnable = false;
    
    public boolean IPCamAudioOpen = false;
    
    public int AudioOnChannel = 1;
    public int CurrentAudioCH = 1;
    
    private int JoyStickIndex = 0;
    public int SingleChNo = 0;
    
    private boolean LeftBarShowFlag = false;
    
    public boolean HeaderMenuShowFlag = false;
    public boolean MultiCutShowFlag = false;
    public boolean SingleChShowFlag = false;
    public boolean AudioChShowFlag = false;
    public boolean PtzControlShowFlag = false;
    public boolean PtzSetupShowFlag = false;
    public boolean RelayPanelShowFlag = false;
	
    private int PtzBtnKey = 0;
    
    private int textColorBtnOn = 0;
    private int textColorBtnOff = 0;
    
    private int iAlarmoutDuration = -1;
    private int iPreset = -1;
    
    public TextView tvVVDeviceTitle;

    public boolean DevInfoFlag = false;
    public boolean isKeepNattConn = false;
    
    public Bitmap m_bmp;
    public boolean bSingleChProgress;
    
    public LiveViewMultiDevUI_Lib mUILib;

    public boolean LIVE_RECORD_SUPPORT = true;
    
	public int[] LiveRec = new int[16];
	public boolean LiveRecApplyFlag = false;
	public boolean LiveRecEdit = false;
	public boolean CareLiveRecord = false;
	public int DisplaySeconds = 60;

	public boolean[] bVCoverNVR = new boolean[16];
	public boolean[] bVLossNVR = new boolean[16];
	private boolean[] bNvrCutProgress = new boolean[16];
	
	private Bitmap bmCover;

    private int firstRotate = -1;
    private int ScreenWidth = 0, ScreenHeight = 0 ;
	public  int PanelWidth = 0 , PanelHeight = 0 ;
    private int Cut6PanelWidth = 0 , Cut6PanelHeight = 0 ;
	private int NvrSingleChPanelWidth = 0 , NvrSingleChPanelHeight = 0 ;
	// --- Touch Event Supported: Pinch for zoom-in/zoom-out, Swipe for pan and tilt.
	private Paint paint = new Paint();
	public boolean gestureFlag = true ;
	public boolean LandScaleFitFlag = true ;
	public boolean IsGestureZoomFlag = false ;
	private boolean IsSetGestureZoomBitmapFlag = false ;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private int mode = 0 ; // Control Mode , 0=None, 1=Pan/Swipe, 2=Zoom
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float oldDist, dist=1f;
	private Context mContext;
	
	// Gesture Zooming
	private boolean firstInitImageSize = true;
	
	public boolean isOnClickUoiAdvAudioBtnFlag = false;

	public LiveViewMultiDevUI() {
		touchMyLiveView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG(LL.V, "touchMyLiveView PtzOn=" + PtzOn);
				
				// Returning false hands the event to the view's other handlers unless gestures are
				// enabled, no animation runs and PTZ is on.
				if(!gestureFlag || IsAnimating || !PtzOn) {
					LOG(LL.W, "touchMyLiveView return false;");
					return false;
				}

		         // The pinch block runs only for zoom-capable devices. Cases that don't return
		         // fall through to the tap and swipe switch below.
		         if (o.myPtzEPTZ[0] || o.myPtzZoom[0] ) // device can zoom, handle the pinch gesture.
		         {
					
					// The mask removes the pointer index, so the second finger's POINTER_DOWN and
					// POINTER_UP match.
					int action = event.getAction() & MotionEvent.ACTION_MASK;
						
		            switch (action) 
		            {                
		                case MotionEvent.ACTION_DOWN:
		                    savedMatrix.set(matrix);
		                    prev.set(event.getX(), event.getY());                       
		                    mode = 1 ;
		                    break;
		                case MotionEvent.ACTION_UP:
		                case MotionEvent.ACTION_POINTER_UP:
		                    mode = 0;
		                    ZoomingFlag = false;
		                	break;
		                case MotionEvent.ACTION_MOVE:
		                    if (mode == 1) // Moving, Drag-Swipe
		                    { 
		                        // savedMatrix -- last Matrix
		                        // prev -- last point before moving
		                        // event.getX -- current position point.
		                        // postTranslate -- add accumulated values.
		                        matrix.set(savedMatrix);
		                        matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
		                    }
		                    else if (mode == 2) // Pinch Zooming 
		                    {           
								// savedMatrix -- last matrix before zooming
		                        // mid -- mid point between two fingers
		                        // newDist -- new distance between two fingers
		                        // Calculate new scale rate = newDist / oldDist
		                        // zoom.
		                        float newDist = spacing(event);

		                        // Zoom is suppressed when DPTZ exists but is off and there is no
		                        // original zoom. The event then continues to the second switch.
		                        if (o.myPtzDPTZ && !o.myPtzDPTZOn && !o.orgPtzZoom) {
									LOG(LL.E, "has DPTZ but turn off, so don't do any zoom.");
								}else if (newDist > 10f) {
									// Only one zoom step is sent per pinch. Later moves are
									// consumed until UP or POINTER_UP clears ZoomingFlag. A step
									// needs a 100 px change, e.g. 300 to 180 zooms out and 300 to
									// 250 does nothing.
									if(ZoomingFlag) return true;
									
									if(oldDist - newDist > 100){
										LOG(LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist  + " => " + newDist);
										SetPtzZoomInMore(false);
										ZoomingFlag = true;
									}
									else if(newDist - oldDist > 100){
										LOG(LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist  + " => " + newDist);
										SetPtzZoomInMore(true);
										ZoomingFlag = true;
									}
									
		                            // The matrix is scaled against the pinch start, e.g. 200 to
		                            // 300 px gives 1.5 about mid.
		                            matrix.set(savedMatrix);
		                            float scale = (((float) newDist / oldDist));
		                            matrix.postScale(scale, scale, mid.x, mid.y);
		                            return true;
		                        }
		                    }
		                    break;
		                case MotionEvent.ACTION_POINTER_DOWN: // Pinch for zoom
		                    oldDist = spacing(event);
		                    if (oldDist > 10f) 
		                    {
		                        savedMatrix.set(matrix);
		                        midPoint(mid, event);
		                        mode = 2;
		                        LOG(LL.D, "mode=ZOOM");
		                        return true;
							}
							break;
		            }
		         }
				
				// This switch uses the raw action, not the masked one. Second-finger events carry
				// index bits, so they fall to default and are consumed; only single-pointer DOWN,
				// UP and MOVE get here.
				switch (event.getAction() ) 
				{
					case MotionEvent.ACTION_DOWN:
						ScrollDownX = (int) event.getX();
						ScrollDownY = (int) event.getY();
						break;
						
					case MotionEvent.ACTION_UP:
						// With the lite IPC flag, release only hides the joystick and sends the
						// release command; none of the hot-point logic below runs.
						if(o.isPelmetraLiteIPCFlag){
							if (JoyStickIndex>0) {
								mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
	
								cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
								JoyStickIndex = 0;
							}
							return true;
						}
						
						// A recorded down at x 0 looks the same as no down recorded, so a touch on
						// the left edge is ignored on release.
						if (ScrollDownX > 0) {
							boolean hasPtzOrDptz = false;
							
							if(o.myPtzEPTZ[0] || o.myPtzDPTZ ) hasPtzOrDptz = true;
							
							// A second tap while touchDownFlag is still set sets the hot point and
							// zooms to max. EPTZ devices instead get SetEPTZ after a 3 s delay.
							if (touchDownFlag) {
								if(hasPtzOrDptz || o.myPtzZoom[0]) {
									mUILib.showPtzZoomMaxAnim(false);
									
									if(hasPtzOrDptz || ((o.myPtzPan[0] && o.myPtzTilt[0])))
										cb.touchSetHotPoint(1);
									
									if(o.myPtzEPTZ[0]) {
										// Handler() binds to the looper of the current thread, so
										// SetEPTZ runs on the thread handling the touch.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												SetEPTZ();
											}
										}, 3000);
                                    } else SetPtzZoomMax();
								}
								
								touchDownFlag = false;
							}else if((hasPtzOrDptz || o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0])
									&& (o.myPtzEPTZ[0] || o.myPtzDPTZOn || o.myPtzPan[0] || o.myPtzTilt[0])){
								if (o.myPtzEPTZ[0] && !ePTZ_On) {
									waitforCloseTouchDownFlag();
								} else {
									waitforCloseHotPointFocus();
								}
							}
						} else if(JoyStickIndex > 0){	// ActionUp when Joystick moving.
							mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
							cb.clickSetPtzCommand(28);
							JoyStickIndex = 0;
						}
						
						// Clearing the start point makes later MOVE events without a new DOWN do
						// nothing.
						ScrollDownX = 0 ;
						ScrollDownY = 0 ;
						
						return true;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						return true;
				}
				
				// t comes from sc(30). Diagonals need both axes past t and apply only to IP cams.
				// Straight moves need one axis past 2t. With t 30, (-40,-40) is left-up (23) and
				// (-70,10) is left (25). Diagonals are tested first, so (-70,-40) is left-up.
				if (ScrollDownX > 0) {
					int thresholdValue = sc(30);
					int distX = (int) event.getX() - ScrollDownX;
					int distY = (int) event.getY() - ScrollDownY;

					boolean hasDigitalPtz = ePTZ_On || o.myPtzDPTZOn;
					boolean bPtzPanTiltSupport = false, bPtzZoomSupport = false;
					
					boolean isIPCam = false, isServerCgiSupportPtz = false;
					
					// If the channel lookup throws, all support flags stay false. Then only the
					// straight swipes driven by the pan, tilt or lite flags still act.
					try {
					    // check PanTilt and Zoom separately
						LOG("combo-channel = " + (deviceId + 1) + ", combo-sub-channel = " + getChannelNo(deviceId));
						
						// getChannelNo is 1-based, hence the minus one into myChannelCap.
						LiveCapOO cap = o.myChannelCap[getChannelNo(deviceId) - 1];
						
						isServerCgiSupportPtz = cap.isVendorOnvif || o.IsSupportPTZCgi || (o.IsHybrid && o.myDvrDCCS[0]) || cap.isCapFun_Profile;
						isIPCam = o.IsIPCam || isServerCgiSupportPtz;
						
						bPtzPanTiltSupport = hasDigitalPtz || (o.myPtzPan[0] && o.myPtzTilt[0]) || isServerCgiSupportPtz;
						bPtzZoomSupport = hasDigitalPtz || isServerCgiSupportPtz;
					} catch (Exception e) { e.printStackTrace(); }
					
					if(isIPCam && distX < -thresholdValue && distY < -thresholdValue) {	// left up
						if(bPtzPanTiltSupport)	dropPTZ(23, isServerCgiSupportPtz);
					}else if(isIPCam && distX > thresholdValue && distY < -thresholdValue) {	// right up
						if(bPtzPanTiltSupport)	dropPTZ(22, isServerCgiSupportPtz);
					}else if(isIPCam && distX < -thresholdValue && distY > thresholdValue) {	// left down
						if(bPtzPanTiltSupport)	dropPTZ(21, isServerCgiSupportPtz);
					}else if(isIPCam && distX > thresholdValue && distY > thresholdValue) {	// right down
						if(bPtzPanTiltSupport)	dropPTZ(20, isServerCgiSupportPtz);
					}
					else if (distX < -2 * thresholdValue) {	// larger then thresholdValue*2, left
						// Both calls can run for the same move: once with true, then again with
						// the CGI flag when the zoom or pan condition also holds.
						if(o.isPelmetraLiteIPCFlag) dropPTZ(25, true);
						if(bPtzZoomSupport || o.myPtzPan[0]) {
							dropPTZ(25, isServerCgiSupportPtz);
						}
					} else if (distX > 2 * thresholdValue) {	// larger then thresholdValue*2, right
						if(o.isPelmetraLiteIPCFlag) dropPTZ(24, true);
						if(bPtzZoomSupport || o.myPtzPan[0]) {
							dropPTZ(24, isServerCgiSupportPtz);
						}
					} else if (distY < -2 * thresholdValue) {	// larger then thresholdValue*2, Up
						if(o.isPelmetraLiteIPCFlag) dropPTZ(27, true);
						if(bPtzZoomSupport || o.myPtzTilt[0]) {
							dropPTZ(27, isServerCgiSupportPtz);
						}
					} else if (distY > 2 * thresholdValue) {	// larger then thresholdValue*2, Down
						if(o.isPelmetraLiteIPCFlag) dropPTZ(26, true);
						if(bPtzZoomSupport || o.myPtzTilt[0]) {
							dropPTZ(26, isServerCgiSupportPtz);
						}
					}
				}

				return true;
			}
		};
		
		// This acts only if no second tap cleared touchDownFlag first. Clearing it here stops a
		// later tap from being taken as the second tap.
		showHotPointIconHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(touchDownFlag) {
					cb.touchSetHotPoint(0);
					
					mUILib.showHotPointAnimation();
					touchDownFlag = false;
				}
				
				super.handleMessage(msg);
			}
		};
		
		touchMultiChView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(IsAnimating) return false;
				
				// In live-record edit mode every touch goes to LiveRecordOnTouch and channel
				// swipes are skipped.
				if(LiveRecEdit) {
					return LiveRecordOnTouch(v, event);
				}
				
				switch (event.getAction() ) 
				{
					case MotionEvent.ACTION_DOWN: ScrollDownX = (int) event.getX();
				                                  break;
				    
					// UP after a recorded DOWN opens the touched cut in single view. ScrollDownX
					// is cleared either way.
					case MotionEvent.ACTION_UP:   if (ScrollDownX > 0) goMultiCutToSingleCh(v);
						                          ScrollDownX = 0;
						                          break;
					    
					// Only horizontal distance counts. Past sc(30) the cuts animate left (25) or
					// right (24).
					case MotionEvent.ACTION_MOVE: if(ScrollDownX > 0) {
							 int val = sc(30);
					         int distX = (int) event.getX() - ScrollDownX;
					         
					         if(distX < -val){
					        	 MultiChCutAnimation(v, 25);	// left.
					         }else if(distX > val){
					        	 MultiChCutAnimation(v, 24);// right.
					         } 
						 }
				    break;
				}
				
				return true;
			}
		};

		// msg.what is the device id and must be 0 to 15. Anything outside that throws and is
		// caught below. Frames are dropped while animating or when that device's connection
		// failed.
		handlerDrawBitmapNvr4Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
		    		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
		    		if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    
			        DrawBitmapNvrCh(iv, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};
		
		// The 6-cut handler first updates the view from the other layout: cover shows bmCover
		// centered, progress switches to FIT_XY. It then still draws into the multi-cut view.
		handlerDrawBitmapNvr6Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
		    		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
		    		if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getImageViewByChId6CutOther(chId);
				    
				    if(iv != null) {
					    if(bVCoverNVR[devId])
					    {
					        iv.setImageBitmap(bmCover);
					        iv.setScaleType(ImageView.ScaleType.CENTER);	    	
					    }
					    else if(bNvrCutProgress[chId])
					    {
					    	iv.setScaleType(ImageView.ScaleType.FIT_XY);
					    }
				    }
				    
				    ImageView iv9 = getMultiCutImageViewByChId(chId);
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    		
			        DrawBitmapNvrCh(iv9, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};       

		handlerDrawBitmapNvr9Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
					if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    			
			        DrawBitmapNvrCh(iv, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};

		// For 16 channels msg.what is used as both device and channel id, with no getChId mapping.
		handlerDrawBitmapNvr16Ch = new Handler(){ // Nvr 16 Channel
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		if(IsAnimating) return;
		    		
		    		int chId = msg.what;
					if(bConnFail[chId]) {
		    			return;
		    		}
				    
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    			
			        DrawBitmapNvrCh(iv, chId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};
		

		// Nvr Single Channel
		handlerDrawBitmapNvrSingleCh = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		if(IsAnimating) return;

		    		int devId = msg.what;
					if(bConnFail[devId]) {
		    			return;
		    		}
					
					// M_SINGLE_CH is 1-based and devId is 0-based, so device 2 is drawn only while
					// M_SINGLE_CH is 3. Frames still arriving for the previous channel after a
					// switch are dropped here.
					if(M_SINGLE_CH != devId+1){  // the user has changed the SingleCh and is waiting for Redraw.
						Log.e("KKK", "DROP!!! handlerDrawBitmapNvrSingleCh M_SINGLE_CH=" + M_SINGLE_CH + ", devId=" + devId);
						return;
					}
					
					checkInitImageSize();
					
					// While zoomed, frames go into the gesture view so the zoom matrix stays
					// applied.
					ImageView iv = IsGestureZoomFlag ? ivGestureView : ivMyLiveView;
					
					if(bVCoverNVR[devId]) {
				        iv.setImageBitmap(bmCover);
				        iv.setScaleType(ImageView.ScaleType.CENTER);
					}
					else{
						// With both preview flags set, m_bmp is replaced by the cached snapshot.
						// Otherwise the current m_bmp is drawn and the loading indicator is turned
						// off.
						if(isSupportLivePreviewFlag[devId] && isUseLivePreviewCutBase[devId]){
							m_bmp = PelmetraLib.getSnapshotCache(mContext, mo.MDO[devId].chNo, mo.MDO[devId].o);
						}else disableChViewLoading(devId);
						
						iv.setImageBitmap(m_bmp);
						
						// Leave the initial loading state once a frame is drawn.
						if(bSingleChProgress) {
							// This always targets ivMyLiveView, even when the frame went to the
							// gesture view.
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							
							bSingleChProgress = false;
							updateMyLiveView();
							setGesturePanel(true);
						}
					}
					
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility(LiveRec[devId] > 0 ? View.VISIBLE : View.GONE);
					}
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};

		
		// Quick PTZ
		touchQuickPTZ = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (o.myQuickPtzOn) {
	                return cb.onTouchQuickPTZ(v, event);
	            } else return false;
			}
		};	

		touchGestureZoom = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(IsAnimating) return false;
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_DOWN: 
						savedMatrix.set(matrix);
						prev.set(event.getX(), event.getY());                       
						mode = 1;
						break;
					case MotionEvent.ACTION_UP:
						checkZoom(true);
						mode = 0; 
						break;
					case MotionEvent.ACTION_POINTER_UP: mode = 0; break;
					case MotionEvent.ACTION_MOVE:
						if(mode == 1) // Moving, Drag-Swipe
						{ 
							// savedMatrix -- last Matrix
							// prev -- last point before moving
							// event.getX -- current position point.
							// postTranslate -- add accumulated values.
							float valX = event.getX() - prev.x;
							if(valX != 0){
								// When the image cannot be dragged, a horizontal drag past sc(50)
								// switches channel instead. This needs more than one child, and
								// mode 0 makes one gesture switch only once.
								if(!CanDragImage())
								{
									// swipe to the neighbouring channel
									if (ChildNo > 1 ) {
										if(valX > sc(50)){                        		
											SingleChAnimation(24);
											mode = 0;
										}else if(valX < sc(-50)){
											SingleChAnimation(25);
											mode = 0;
										}
									}
									return true;
								}
								matrix.set(savedMatrix);
								matrix.postTranslate(valX, event.getY() - prev.y);
							}
						}
						else if (mode == 2) // Pinch Zooming 
						{
							if(!CanZoomImage()) return true;
							
							// savedMatrix -- last matrix before zooming
							// mid -- mid point between two fingers
							// newDist -- new distance between two fingers
							// Calculate new scale rate = newDist / dist
							// zoom.
							float newDist = spacing(event);
							if (newDist > 10f) 
							{
								if(!IsGestureZoomFlag) showGestureZoomView(true);
								
								// Scale is relative to the spacing at pinch start, e.g. 150 to 225
								// gives 1.5 about mid. Zooming in stops at IsZoomInMax, but
								// zooming out is still allowed.
								float scale = newDist / dist;
								if(scale > 1 && IsZoomInMax()) return true;
								
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN: // Pinch for zoom
						// dist is stored even at 10 or less, but mode 2 is only entered above 10,
						// so the divisor in MOVE is always above 10.
						dist = spacing(event);
						if (spacing(event) > 10f) 
						{
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = 2;
						}
						break;
				}
				// The matrix and center() are applied after every event, even ones that left the
				// matrix unchanged.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};
		
		touchPtzZoomInButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The zoom buttons act only with PTZ CGI, but the touch is consumed either way.
				// Release sends 28 at once and again 100 ms later through waitforStopPtzHandler.
				if (o.IsSupportPTZCgi) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							cb.clickSetPtzCommand(0);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							cb.clickSetPtzCommand(28);
							waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100);
							break;
					}
				}
				return true;
			}
		};
		
		touchPtzZoomOutButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (o.IsSupportPTZCgi) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							cb.clickSetPtzCommand(1);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							cb.clickSetPtzCommand(28);
							waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100);
							break;
					}
				}
				return true;
			}
		};
		
		// This is the delayed second release command for the zoom buttons.
		waitforStopPtzHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				cb.clickSetPtzCommand(28);
			}
		};
		
		// PTZ command buttons: send the command on press, stop on release.
		touchPtzCommandButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Each command has two literal view ids. Release sends the stop command
						// for any id, even ids that matched nothing on press.
						switch (v.getId()) {
							case 2010:
							case 2002010:	cb.clickSetPtzPresetCommand("CmdId=1");		break;
							case 2011:
							case 2002011:	cb.clickSetPtzPresetCommand("CmdId=0");		break;
							case 2015:
							case 2002015:	cb.clickSetPtzPresetCommand("CmdId=37");	break;
							case 2016:
							case 2002016:	cb.clickSetPtzPresetCommand("CmdId=38");	break;
							case 2017:
							case 2002017:	cb.clickSetPtzPresetCommand("CmdId=2");		break;
							case 2018:
							case 2002018:	cb.clickSetPtzPresetCommand("CmdId=3");		break;
							default:		break;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
						break;
				}
				return true;
			}
		};
	}

	private RelativeLayout rlPlayback,rlRuleEngine,rlSettings;
	private ImageView ivLeftBarExpand;
	private ImageView ivLiveRecordingSingleCh;
	
	private RelativeLayout rlIVS;
	private ImageView ivMicrophone;
	private ImageView ivMicAnim;
	
	public LiveOO[] oo;
	public Callback cb;

	int PresetIDMin=1, PresetIDMax=255;
	
	String beforePresetID="";
	/**
	 * This value is appended as StopCount on every release command.
	 */
	int ptzCmdStopCount = 3;

	boolean[] ManualRecordEnable = new boolean[17];

	ArrayList<Integer> VideoChList = new ArrayList<Integer>();
	
	public MultiDevItemOO mo;
	
	public boolean[] isSupportLivePreviewFlag = new boolean[16];
	public boolean[] isUseLivePreviewCutBase = new boolean[16];
	public boolean[] isLivePreviewLoadingShow = new boolean[16];
	
	// Handler to hide HA_Panel
    private Handler handlerHideHA = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	checkPtzSetupPanel(0);
        	PtzSetupShowFlag = false;
        	
        	rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }
    };
    
    /**
     * msg.what is the device id. With several children the entry is set to 3 and cb.clickRecorder
     * is called. With one child, clickLiveRecord runs only while LiveRec shows recording.
     */
    Handler liveRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	int devId = msg.what;
        	if (ChildNo > 1) {
        		LiveRec[devId] = 3;
        		cb.clickRecorder(devId);
        	} else if (LiveRec[devId] > 0) {
        		clickLiveRecord();
        	}
        	updateLiveRecordBtn();
        }
    };
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btnBuy:           gotoBuyQuota();                                                         break;
				// Header Menu Bar
				case R.id.ivBack:           cb.clickBack();                                                         break;
				case R.id.rlInformation:    showInformation();                                                      break;
				case R.id.ivHeaderMenu:     checkPanels(1); showHeaderMenu();                                       break;
				case R.id.rlIVS:            clickIVS();                                                             break;
				case R.id.rlSettings:       clickAdvance();                                                         break;
				case R.id.rlPlayback:       clickPlayback();                                                        break;
				case R.id.rlRuleEngine:     clickRuleEngine();                                                      break;


				// Left Bar Controls -- Single & MultiCut
				case R.id.ivLeftBarExpand:  checkPanels(0);         showLeftBar();                                  break;
				case R.id.ivLeftBarClose:   showLeftBar();                                                          break;
				case R.id.ibMultiCut:       checkPanels(2);    showMultiCutAnim();                                  break;
				case R.id.ibMultiCut_h:     checkPanels(2);    showMultiCutAnim();                                  break;

				case R.id.ibSingleCh:
				case R.id.ibSingleCh_h:     checkPanels(3);    showSingleChAnim();                                  break;
				case R.id.ibAudioCh:
				case R.id.ibAudioCh_h:      isOnClickUoiAdvAudioBtnFlag = true;

											// In multi-cut view (M_SINGLE_CH 0) the audio channel
											// panel opens; in single view only the button state is
											// updated.
											if(M_SINGLE_CH!=0){
												updateUoiAudioButton(2);
											}else {
												checkPanels(4);
												if (M_SINGLE_CH > 0 && o.IsIPCam) {
													showIPCamAudioAnim();
												} else showAudioChAnim();
											}
																											break;
				case R.id.ibIPCamAudioOn:	// IPCam audio
				case R.id.ibIPCamAudioOn_h:	setIPCamAudioOnEnable();														break;
				case R.id.ibAudioOn_h:      setAudioOnEnable();                                                     break;
				case R.id.ibSpeaker:        // IPCam Speaker
				case R.id.ibSpeaker_h:      setIPCamSpeaker();														break;
				case R.id.ibPtzControl:
				case R.id.ibPtzControl_h:   checkPanels(5);  showPtzControlAnim();                                  break;
				case R.id.tvPreset1:        if(o.CanGoPreset1) clickPresetBtn(1, 8);  else { PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset2:

					if(o.CanGoPreset2)		clickPresetBtn(2, 9);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset3:		if(o.CanGoPreset3)		clickPresetBtn(3, 10);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset4:		if(o.CanGoPreset4)		clickPresetBtn(4, 11);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset5:		if(o.CanGoPreset5)		clickPresetBtn(5, 12);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset6:		if(o.CanGoPreset6)		clickPresetBtn(6, 13);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				// Commands are sent only for a non-empty field. The text goes out as typed;
				// PresetIDMin and PresetIDMax are not checked here.
				case R.id.tvPresetGo:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=39&preset=" + etPresetID.getText().toString());	break;
                case R.id.tvPresetAdd:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=40&preset=" + etPresetID.getText().toString() + "&flag=1");	break;
                case R.id.tvPresetDel:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=41&preset=" + etPresetID.getText().toString());	break;
                case R.id.tvPresetQuit:		{
                                                PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);

                                                PtzSetupShowFlag = !PtzSetupShowFlag;
                                                showPtzSetupPanel(2012);
											}

                                            break;
				
				// Left Bar Controls -- UOI
				case R.id.tvVR1080P:
				case R.id.tvVR720P:
				case R.id.tvVRVGA:
				case R.id.tvVRQVGA:			{
                                                String StreamID = "";

												// Profile devices get the index "0" to "3", others
												// the stream name.
												if (id == R.id.tvVR1080P)       StreamID = o.IsIpcamProfile ? "0" : "HD1080P";
												else if (id == R.id.tvVR720P)	StreamID = o.IsIpcamProfile ? "1" : "HD720P";
												else if (id == R.id.tvVRVGA)	StreamID = o.IsIpcamProfile ? "2" : "VGA";
												else                            StreamID = o.IsIpcamProfile ? "3" : "QVGA";

												clickStreamTypeBtn(StreamID);}                                      break;
				case R.id.ivIRI_Off:        SetIRI(0);                                                              break;
				case R.id.ivIRI_Normal:     SetIRI(5);                                                              break;
				case R.id.ivIRI_Enhence:	SetIRI(10);                                                             break;
				case R.id.tvLiveStream:		clickStreamTypeBtn("Live");                                             break;
				case R.id.tvSubStream:      clickStreamTypeBtn("Sub");                                              break;
				case R.id.tvRecordStream:	clickStreamTypeBtn("Record");                                           break;
				// The leading zeros make these octal literals. 00, 03 and 05 equal their decimal
				// values, but a duration written as 08 or 09 would not compile.
				case R.id.ivAlarmOutDur00s:     clickAlarmOutDurationBtn(00);          break;
				case R.id.ivAlarmOutDur03s:     clickAlarmOutDurationBtn(03);          break;
				case R.id.ivAlarmOutDur05s:     clickAlarmOutDurationBtn(05);          break;
				case R.id.ivAlarmOutDur10s:     clickAlarmOutDurationBtn(10);          break;
				case R.id.ivAlarmOutDur20s:     clickAlarmOutDurationBtn(20);          break;
				case R.id.ivAlarmOutDur30s:     clickAlarmOutDurationBtn(30);          break;
				
				case R.id.ibImgScale_h:     checkPanels(0);    changeScale();                                       break;
				case R.id.ibSnapshot:
				case R.id.ibSnapshot_h:     checkPanels(0); cb.clickSnapshot();                                     break;
				case R.id.ibRecorder:		// fall-through
				case R.id.ibRecorder_h:     checkPanels(7); clickLiveRecord();                                      break;

				case R.id.ibMultiCut4Ch:
				case R.id.ibMultiCut4Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8017);          break;
				case R.id.ibMultiCut6Ch:
				case R.id.ibMultiCut6Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8020);          break;
				case R.id.ibMultiCut9Ch:
				case R.id.ibMultiCut9Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8018);          break;
				case R.id.ibMultiCut16Ch:
				case R.id.ibMultiCut16Ch_h:   setUseLivePreviewCutBase(true);BtnToSetDVRCH(8019);        break;

                default: LOG(LL.E, "UI unknown event click.");  break;
			}
		}
	};

	/**
	 * A long press sends codes 14 to 19 where a tap sends 8 to 13, and it skips the CanGoPreset
	 * check.
	 */
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.tvVVDeviceTitle:  break;

				case R.id.tvPreset1:        clickPresetBtn(1, 14); break;
				case R.id.tvPreset2:		clickPresetBtn(2, 15); break;
				case R.id.tvPreset3:		clickPresetBtn(3, 16); break;
				case R.id.tvPreset4:		clickPresetBtn(4, 17); break;
				case R.id.tvPreset5:		clickPresetBtn(5, 18); break;
				case R.id.tvPreset6:		clickPresetBtn(6, 19); break;
                default: LOG(LL.E, "UI unknown event long-click.");  break;
			}

			return true;
		}
	};

	/**
	 * CANCEL also ends sending, so an interrupted hold doesn't leave the microphone on. The cast
	 * requires ivMicAnim's drawable to be an AnimationDrawable.
	 */
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					AnimationDrawable frameAnimation = (AnimationDrawable) ivMicAnim.getDrawable();
					frameAnimation.start();

					cb.touchSetMicSending(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);

					cb.touchSetMicSending(false);
					break;
			}
			return true;
		}
	};

	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy) {
			// Buttons are rechecked on scroll only while the setup panel is shown.
			if(PtzSetupShowFlag) checkPtzControlButtons();
		}
	};
	
	private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Values are applied only when the drag ends, so one command is sent per drag.
			switch(seekBar.getId()) {
				case R.id.sbBbarLED: 		cb.clickSetLEDLevel(seekBar.getProgress());		break;
				case R.id.sbBbarShutter: 	cb.clickSetShutterLevel(seekBar.getProgress());	break;
			}
		}	

		@Override
		public void onProgressChanged(SeekBar sb, int progress,	boolean fromUser) {
		}
	};

}
