package push.lite.pelmetra.com;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch, zoom and animation helpers for the HD live view; all state is read from and written back
 * to parent.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
	private DeviceList mContext; 
	private LiveViewHd parent;
	public void SetPtzZoomMax() {
		// Sends PTZ command 5 three seconds after the call, on a background thread so the caller
		// is not blocked; an interrupted sleep skips the command.
		new Thread(new Runnable() {   public void run() {
					try {      Thread.sleep(3000);     	clickSetPtzCommand(5);     	} catch (Exception e) {   }
				  }  }).start();
	}
	private void SetPtzZoomInMore(int ch1, boolean ZoomIn) {
		try {
			((LiveViewHd)parent).ScrollDownX = 0;
			if(parent.ko.myPtzEPTZ[ch1]) {
				// For ePTZ channels the toggle runs only when the requested direction differs from
				// the current ePTZ state; otherwise it returns before the zoom animation is shown.
				if(ZoomIn && !parent.ePTZ_On || !ZoomIn && parent.ePTZ_On) {  parent.SetEPTZ();  } else { return; }  
			} else { clickSetPtzCommand(ZoomIn? 6:7); }  
			showZoomInMore(ZoomIn);  
		} catch (Exception e) { }
	}

	private boolean touchDownFlag = false;
	private ImageView ivZoomMaxAnimation;

	public void showPtzZoomMaxAnim(boolean ZoomIn) {
		ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);
		int marginLeft = parent.HotPointX-sc(30);
		int marginTop = parent.HotPointY-sc(30);
		// When zooming in, the overlay is lifted by the top offset of ivAnim.
		if(ZoomIn) { marginTop -= ((ImageView)findViewById(R.id.ivAnim)).getTop(); }  
		setViewMargins(ivZoomMaxAnimation, marginLeft, marginTop, 0, 0);
		zoomMaxHandler.obtainMessage(1);
		// Each removeMessages before a send cancels frames still pending from an earlier call, so
		// a restart never interleaves two schedules.
		zoomMaxHandler.removeMessages(1);
		zoomMaxHandler.sendEmptyMessage(1);
		// Frames 2 to 6 fire at 1 s steps, and message 0 ends the sequence at 6 s.
		Message anim1 = zoomMaxHandler.obtainMessage(2);
		zoomMaxHandler.removeMessages(2);
		zoomMaxHandler.sendMessageDelayed(anim1, 1000);
		Message anim2 = zoomMaxHandler.obtainMessage(3);
		zoomMaxHandler.removeMessages(3);
		zoomMaxHandler.sendMessageDelayed(anim2, 2000);
		Message anim3 = zoomMaxHandler.obtainMessage(4);
		zoomMaxHandler.removeMessages(4);
		zoomMaxHandler.sendMessageDelayed(anim3, 3000);
		Message anim4 = zoomMaxHandler.obtainMessage(5);
		zoomMaxHandler.removeMessages(5);
		zoomMaxHandler.sendMessageDelayed(anim4, 4000);
		Message anim5 = zoomMaxHandler.obtainMessage(6);
		zoomMaxHandler.removeMessages(6);
		zoomMaxHandler.sendMessageDelayed(anim5, 5000);
		Message finishAnim = zoomMaxHandler.obtainMessage(0);
		zoomMaxHandler.removeMessages(0);
		zoomMaxHandler.sendMessageDelayed(finishAnim, 6000);
	}
	
	public void showHotPointAnimation() {
		final ImageView ivHotPoint = (ImageView)findViewById(R.id.ivHotPointFocus);
		ivHotPoint.setVisibility(View.VISIBLE);
		int marginLeft = parent.HotPointX-sc(12);
		int marginTop = parent.HotPointY-sc(12);
		setViewMargins(ivHotPoint, marginLeft, marginTop, 0, 0);		
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, normally the UI thread.
		Handler handler = new Handler();
		Runnable r = new Runnable() { public void run() {    ivHotPoint.setVisibility(View.INVISIBLE);    }  };
		handler.postDelayed(r, 2000);
	}
	
	/**
	 * Sets touchDownFlag but does not clear it; posts message 1 after 500 ms.
	 */
	private void waitforCloseHotPointFocus() {
		parent.HotPointX = parent.ScrollDownX;
		parent.HotPointY = parent.ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				} catch (Exception e) { }
			}
		}).start();
	}
	
	/**
	 * Keeps touchDownFlag true for a 500 ms window after a touch.
	 */
	private void waitforCloseTouchDownFlag(){
		parent.HotPointX = parent.ScrollDownX;
		parent.HotPointY = parent.ScrollDownY;
		touchDownFlag =true;
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					touchDownFlag = false;
				} catch (Exception e) { }
			}
		}).start();
	}
	private Matrix matrix = new Matrix();
	// Maps a touch in a 2x2, 3x3 or 4x4 grid to its 1-based channel
	private boolean onTouchDvrDependent(View View, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			int touchX = (int)event.getX();
			int touchY = (int)event.getY();
			int viewW = View.getWidth();
			int viewH = View.getHeight();
			int rec_ch = 0;
			switch(parent.DvrDepCH) {
				case 8017: 
					int xMid = viewW/2;
					int yMid = viewH/2;
					// Comparisons are strict, so a touch exactly on a divider goes to the left or
					// upper cell; with viewW 800, touchX 400 is in the left column.
					if(touchX > xMid && touchY > yMid) {  rec_ch = 4; }
					else if(touchX > xMid) { rec_ch = 2; }
					else if(touchY > yMid) { rec_ch = 3; } 
					else { rec_ch = 1; }
					break;
				case 8018: 
					int xBD = viewW/3;
					int yBD = viewH/3; 
					// With viewW 900, xBD is 300, so touchX 650 (over 600) is in the right column.
					if(touchX > xBD*2 && touchY > yBD*2)      { rec_ch = 9; } 
					else if(touchX > xBD*2 && touchY > yBD)   { rec_ch = 6; } 
					else if(touchX > xBD*2)                   { rec_ch = 3; } 
					else if(touchX > xBD   && touchY > yBD*2) { rec_ch = 8; } 
					else if(touchX > xBD   && touchY > yBD)   { rec_ch = 5; } 
					else if(touchX > xBD)                     { rec_ch = 2; } 
					else if(touchY > yBD*2)                   { rec_ch = 7; } 
					else if(touchY > yBD)                     { rec_ch = 4; } 
					else                                      { rec_ch = 1; }
					break;
				case 8019: 
					int xBD4 = viewW/4;
					int yBD4 = viewH/4; 
					
					// Channels are numbered row by row: row*4 + column + 1.
					if(touchX > xBD4*3 && touchY > yBD4*3)      { rec_ch = 16; } 
					else if(touchX > xBD4*3 && touchY > yBD4*2) { rec_ch = 12; } 
					else if(touchX > xBD4*3 && touchY > yBD4)   { rec_ch = 8;  } 
					else if(touchX > xBD4*3)                    { rec_ch = 4;  } 
					
					else if(touchX > xBD4*2 && touchY > yBD4*3) { rec_ch = 15; } 
					else if(touchX > xBD4*2 && touchY > yBD4*2) { rec_ch = 11; } 
					else if(touchX > xBD4*2 && touchY > yBD4)   { rec_ch = 7; } 
					else if(touchX > xBD4*2)                    { rec_ch = 3; } 
					
					else if(touchX > xBD4 && touchY > yBD4*3)   { rec_ch = 14; } 
					else if(touchX > xBD4 && touchY > yBD4*2)   { rec_ch = 10; } 
					else if(touchX > xBD4 && touchY > yBD4)     { rec_ch = 6; } 
					else if(touchX > xBD4)                      { rec_ch = 2; } 
					
					else if(touchY > yBD4*3)                    { rec_ch = 13; } 
					else if(touchY > yBD4*2)                    { rec_ch = 9; } 
					else if(touchY > yBD4)                      { rec_ch = 5; } 
					else                                        { rec_ch = 1; }
					break;
			}  //switch - end
			
			// An unknown DvrDepCH leaves rec_ch at 0, which is only logged.
			if(rec_ch > 0 && rec_ch <= parent.ko.VideoChNum) { 
				parent.goDvrDepCutToSingleCh(rec_ch);  
			} else { LOG(LL.W, "Touch Channel="+rec_ch); } 
		}
		return true;
	}
	
	/**
	 * Drag can only be done when zoomed
	 */
	public boolean CanDragImage() {
		if(parent.m_bmp == null) return false;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		// The 10% margin stops rounding at fit size from counting as zoomed.
		if(rect.width() > parent.PanelWidth * 1.1f) return true;
		else return false;
	}
	
	/**
	 * Whether the image is zoomed wider than four times the panel width
	 */
	public boolean IsZoomInMax() {
		if(parent.m_bmp == null) return false;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		if(rect.width() > parent.PanelWidth * 4.0f) return true;
		else return false;
	}
	public void minZoom() {
		// Uses the smaller ratio so the whole bitmap fits. 1920x1080 in 960x720 gives min(0.5,
		// 0.667) = 0.5. postScale composes with the current matrix. m_bmp must be non-null here.
		float minScaleR = Math.min((float) parent.PanelWidth / (float) parent.m_bmp.getWidth(), (float) parent.PanelHeight / (float) parent.m_bmp.getHeight());
		matrix.postScale(minScaleR, minScaleR);
	}
	public void updateImageSize(int wSize, int hSize) {
		ImageView imageView = getImageView(wSize, hSize);
		initImageSize(imageView);
		checkZoom(true, imageView);
	}
	public void initImageSize(ImageView imageView) {
		if(parent.m_bmp == null) return;
		minZoom();
		center(imageView);
		imageView.setImageMatrix(matrix);
		checkZoom(false, imageView);
	}
	public void checkZoom(boolean fullScreen, ImageView imageView) {
		if(parent.m_bmp == null) return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		// When not full screen, the image is always stretched to fill the panel exactly. In full
		// screen it is rescaled uniformly only when its width falls outside
		// PanelWidth..5*PanelWidth.
		if(!fullScreen || width < parent.PanelWidth || width > parent.PanelWidth * 5.0f) {
			float scaleW, scaleH;
			if(!fullScreen) {
				scaleW = (float)parent.PanelWidth / (float)width;
				scaleH = (float)parent.PanelHeight / (float)height;
				matrix.postScale(scaleW, scaleH);
			} else {
				scaleW = (float)parent.PanelWidth / (float)width;
				scaleH = (float)parent.PanelHeight / (float)height;
				float scale = Math.min(scaleW, scaleH);
				matrix.postScale(scale, scale);
			}
			center(imageView);
			imageView.setImageMatrix(matrix);
		}
	}
	public void center(ImageView imageView) {
		if(parent.m_bmp == null) return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		// A dimension smaller than the panel is centred. A larger one is aligned to close a gap at
		// the top/left or bottom/right edge.
		if(height < parent.PanelHeight) { deltaY = (parent.PanelHeight - height) / 2.0f - rect.top; }
		else if (rect.top > 0 || height == parent.PanelHeight) { deltaY = -rect.top; } 
		else if (rect.bottom < parent.PanelHeight) { deltaY = imageView.getHeight() - rect.bottom; }
		
		if(width < parent.PanelWidth) { deltaX = (parent.PanelWidth - width) / 2.0f - rect.left; }
		else if (rect.left > 0) { deltaX = -rect.left; } 
		else if (rect.right < parent.PanelWidth) { deltaX = parent.PanelWidth - rect.right; }
		matrix.postTranslate(deltaX, deltaY);
	}
	/**
	 * Needs at least two pointers in the event.
	 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0)	- event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes into the given point instead of allocating a new one.
	 */
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	private boolean LiveRecordOnTouch(View hdView, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				// HD_SINGLE_CH is 1-based; touchSingleGridCutView rejects 0 before this.
				int layout = parent.mLive.HD_SINGLE_CH-1;
				try {
					int mChNum = getMultiCutModeCh(hdView, false);
					// mChNum is 1-based. Channels with video loss, cover or a cut in progress
					// ignore the tap.
					if(mChNum > 0 && (parent.bVLossNVR[mChNum-1] || parent.bVCoverNVR[mChNum-1] || parent.bNvrCutProgress[layout][mChNum-1])) {
						Log.w("KKK", "bVLossNVR["+(mChNum-1)+"]="+parent.bVLossNVR[mChNum-1]+", bVCoverNVR["+(mChNum-1)+"]="+parent.bVCoverNVR[mChNum-1]);
						return true; 
					}
					if(mChNum > parent.ko.VideoChNum) { 
						return true; 
					}
					else if(!parent.ko.IsCanLiveRecord[mChNum-1]) { PelmetraLib.showToast(mContext, R.string.onlySupportH264); return true; }
					LiveRecordChSet(layout, hdView, mChNum-1);
				} catch (Exception e) { e.printStackTrace(); }
				break;
		}
		return true;
	}
	private void LiveRecordChSet(int layout, View hdView, int mChNum) { //0-base
		ImageView iv = getImageView(layout, getLiveRecordMask(hdView, false));
		if(iv == null) { return; }
		iv.setImageResource(parent.toggleLiveRecordCh(mChNum)? R.drawable.live_record_r : R.drawable.live_record); 
	}
	private boolean NvrAudioCheckOnTouch(View hdView, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				int mChNum = getMultiCutModeCh(hdView, false);
				parent.setNvrAudioCh(mChNum);
				break;
		}
		return true;
	}
	public boolean touchSingleGridCutView(View hdView, MotionEvent event) {
		// Returning false leaves the event to other handlers.
		if(parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating) return false;
		if(parent.LiveRecEdit) { 
			return LiveRecordOnTouch(hdView, event); 
		}
		if(parent.AudioNvrCheckEdit) { 
			return NvrAudioCheckOnTouch(hdView, event); 
		}
		int touchAction = event.getAction();
		switch(touchAction) {
			// There is no break here. A down event falls into the move check with moveD 0, so it
			// never slides by itself.
			case MotionEvent.ACTION_DOWN: 
				parent.ScrollDownX = (int)event.getX(); 
			case MotionEvent.ACTION_MOVE:
				// ScrollDownX 0 means no gesture is in progress; it is reset on up.
				if(parent.ScrollDownX > 0) {
					int defaultX = sc(30);
					int targetX = (int)event.getX();
					int moveD = targetX - parent.ScrollDownX;
					if(moveD < -defaultX) {
						return parent.SingleGridSlideAnimation(25); //move to left
					} else if(moveD > defaultX) {
						return parent.SingleGridSlideAnimation(24); //move to right
					}
				}
				break;
			case MotionEvent.ACTION_UP: 
				if(parent.ScrollDownX > 0) { 
					parent.goNvrMultiCutToSingleCh(hdView); 
				} 
				parent.ScrollDownX = 0;
				break;
		}
		return true;
	}
}
