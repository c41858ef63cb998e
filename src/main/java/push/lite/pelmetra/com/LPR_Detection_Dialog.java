/*
 * Shows a dialog where the user draws a detection rectangle over a live camera snapshot and saves
 * it back to the owning LPR screen. The dialog clones the incoming rectangle into two static
 * copies: mDetectBaseOO holds the rectangle in camera pixels and mDragOO holds the drag in
 * on-screen pixels. A background task fetches a JPEG snapshot, then showPreview sets the view size
 * and the scale RATIO that every later conversion between the two spaces depends on. Touch drags
 * update a red drag frame; on release the drag is scaled back into camera pixels and shown as the
 * confirmed frame. Saving forwards the camera-space rectangle only if something changed.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;

public class LPR_Detection_Dialog implements TypeDefine
{		
	private void LOG(LL level, String msg) { PelmetraLib.LOG(level, "LPR_Dialog", msg); }		
		
	private View DialogView;
	public LPR parent;
	private LiveOO o;
	private AlertDialog mainDialog;
	private ImageView ivPreview;	
	private ImageView ivOkFrame;
	private ImageView ivDragFrame;	
	private Button btnSelectAll;
	
	/**
	 * Size of the preview in view pixels and the view-per-camera-pixel scale; they stay 0, 0 and 1
	 * until a snapshot has been shown.
	 */
	private int IMG_WIDTH = 0;
	private int IMG_HEIGHT = 0;	
	private float RATIO = 1;
	/**
	 * Normalized drag rectangle in view pixels, kept between showDragFrame and checkDragFrame.
	 */
	private int dLeft = 0;
	private int dTop = 0;
	private int dRight = 0;
	private int dBottom = 0;
	/**
	 * True when the last drawn drag frame has positive width and height; only then does releasing
	 * the touch commit it.
	 */
	private boolean IsValid = false;
	/**
	 * Set once the camera-space rectangle has been changed, so Save without edits does not call
	 * back into the parent.
	 */
	private boolean HasUpdated = false;
	private static LPR.DetectBaseOO mDetectBaseOO;
	private static LPR.DetectBaseOO mDragOO;		
		
	public LPR_Detection_Dialog(LPR lpr_dialog, LiveOO LiveO) {
		LOG(LL.V, "LPR_Detection_Dialog create()");
		parent = lpr_dialog;
		o = LiveO;
	}	
	
	/**
	 * Works on clones, so Cancel simply drops them; if cloning throws, the static fields keep
	 * whatever an earlier dialog left in them.
	 */
	public void showDetectionDialog(LPR.DetectBaseOO oo) {	
		try {
			mDetectBaseOO = (LPR.DetectBaseOO)oo.clone();
			mDragOO = (LPR.DetectBaseOO) oo.clone();			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}		
		
		// Reset per showing, since the same instance can open the dialog again.
		HasUpdated = false;
		DialogView = View.inflate(parent, R.layout.lpr_detection_dialog, null);
		ivPreview = (ImageView)DialogView.findViewById(R.id.ivPreview);
		ivPreview.setOnTouchListener(touchMyImage);

		ivOkFrame = (ImageView)DialogView.findViewById(R.id.ivOkFrame);
		ivDragFrame = (ImageView)DialogView.findViewById(R.id.ivDragFrame);
		
		btnSelectAll = (Button)DialogView.findViewById(R.id.btnSelectAll);		
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectAll();								
			}
		});		
		
		String title = parent.getString(R.string.lprDetection);
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)		
		 .setTitle(title)
		 .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
	        })
	     .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				saveDialogSetting();
				}
			})		
			.setView(DialogView)			
			.setCancelable(false)
			.show();
		
		// The task receives the camera address and login credentials from the LiveOO.
		String[] parm = new String[2];
		parm[0] = o.URI;
		parm[1] = o.LoginAuth;	
		ShowChPreviewTask MyShowChPreviewTaskTask = new ShowChPreviewTask();
		PelmetraLib.executeAsyncTask(MyShowChPreviewTaskTask, parm);
	}		
	
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {
		@Override
		protected byte[] doInBackground(String... parm) {			
			byte[] RxBuff = null;
			try{
				// Requests a single JPEG frame from the camera's video CGI using the given
				// address.
				String uri = "http://"+parm[0]+"/cgi-bin/guest/Video.cgi?media=JPEG&profile=2";
				LOG(LL.V, "ShowChPreviewTask uri="+uri);					
				RxBuff = PelmetraLib.GetHttpBitmap(uri, parm[1]);
			} catch (Exception e){
				e.printStackTrace();
			}			
			return RxBuff;
		}
	
		@Override
		protected void onPostExecute(byte[] ResBmp) {			
			try {				
				Bitmap bm = null;
				
				if(ResBmp == null){					
					// On failure the toast is picked from the last status code recorded in
					// PelmetraLib: 401 means bad credentials, anything else is reported as an
					// address problem.
					if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
						PelmetraLib.showToast(parent, R.string.errHttp401);
					} else {
						PelmetraLib.showToast(parent, R.string.errIPAdd);
					}
				} else {					
					String ErrMsg = PelmetraLib.ByteToString(ResBmp).toString();						
					// Responses containing "ERROR:" are not decoded as an image
					if (ErrMsg.indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(ResBmp, 0, ResBmp.length);
					}
				}				

				if(bm != null) showPreview(bm);			
				// Runs even when no image arrived; RATIO then remains 1 and the frame is placed
				// using camera coordinates unscaled.
				showOkFrame();				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}		
	
	/**
	 * Example: scale 2 gives a width of 560; with a 1920x1080 camera RATIO is 560/1920 ≈ 0.2917
	 * and the aspect 1.777… gives a height of 315.
	 */
	private void showPreview(Bitmap bm) {
		int MAX_W = (int) (PelmetraLib.scale * 280);
		ivPreview.setImageBitmap(bm);
		IMG_WIDTH = MAX_W;
		RATIO = IMG_WIDTH * 1.0f / mDetectBaseOO.WIDTH;
		float CAM_RATIO =  (float)mDetectBaseOO.WIDTH / (float)mDetectBaseOO.HEIGHT;
		IMG_HEIGHT = (int)(IMG_WIDTH / CAM_RATIO);
		LOG(LL.V, "setViewPanel "+IMG_WIDTH+"x"+IMG_HEIGHT+"   RATIO:"+RATIO) ;
		setViewPanel(ivPreview, IMG_WIDTH, IMG_HEIGHT);		
	}			
	
	/**
	 * Converts the camera-space rectangle to view pixels, e.g. x1 = 960 with RATIO 0.2917 gives a
	 * left margin of 280.
	 */
	private void showOkFrame() {
		int left = (int)(mDetectBaseOO.x1 * RATIO);
		int top = (int)(mDetectBaseOO.y1 * RATIO);
		int right = (int)(mDetectBaseOO.x2 * RATIO);
		int bottom = (int)(mDetectBaseOO.y2 * RATIO);		
		LOG(LL.V, "showFrame "+left+", "+top+", "+right+", "+bottom) ;		
		setViewPanel(ivOkFrame, (right-left), (bottom-top));
		setViewMargins(ivOkFrame, left, top, 0, 0);
	}		
	
	private void showDragFrame() {
		ivDragFrame.setVisibility(View.VISIBLE);
		// The confirmed frame is dimmed while a drag is in progress and restored in
		// checkDragFrame.
		ivOkFrame.setAlpha(0.2f);
		
		// Swaps corners so dragging up or left still yields left < right and top < bottom, then
		// clamps to the preview area.
		dLeft = (mDragOO.x2 - mDragOO.x1) < 0 ? mDragOO.x2 : mDragOO.x1; 
		dTop = (mDragOO.y2 - mDragOO.y1) < 0 ? mDragOO.y2 : mDragOO.y1; 
		dRight = (mDragOO.x2 - mDragOO.x1) < 0 ? mDragOO.x1 : mDragOO.x2; 
		dBottom = (mDragOO.y2 - mDragOO.y1) < 0 ? mDragOO.y1 : mDragOO.y2; 		
		if (dLeft < 0) dLeft = 0;
		if (dTop < 0) dTop = 0;
		if (dRight > IMG_WIDTH) dRight = IMG_WIDTH;
		if (dBottom > IMG_HEIGHT) dBottom = IMG_HEIGHT;
		int ndw=dRight-dLeft;
		int ndh = dBottom-dTop;
		LOG(LL.V, "showDragFrame [ "+ndw+" x "+ndh+" ] "+dLeft+", "+dTop+", "+dRight+", "+dBottom) ;
		IsValid = (ndw > 0 && ndh > 0);
		ivDragFrame.setBackgroundResource(R.drawable.mo_detection_border_red);
		setViewPanel(ivDragFrame, ndw, ndh);
		setViewMargins(ivDragFrame, dLeft, dTop, 0, 0);		
	}
	
	/**
	 * Fills the drag with the whole preview, commits it, then overwrites the camera rectangle with
	 * the exact full WIDTH x HEIGHT so rounding from RATIO cannot shrink it.
	 */
	private void SelectAll() {
		mDragOO.x1 = 0;
		mDragOO.y1 = 0;
		mDragOO.x2 = IMG_WIDTH;
		mDragOO.y2 = IMG_HEIGHT;
		showDragFrame();
		checkDragFrame();
		mDetectBaseOO.x1 = 0;
		mDetectBaseOO.y1 = 0;
		mDetectBaseOO.x2 = mDetectBaseOO.WIDTH;
		mDetectBaseOO.y2 = mDetectBaseOO.HEIGHT;
		showOkFrame();
		HasUpdated = true;
	}
	
	/**
	 * Divides by RATIO to return to camera pixels; with RATIO 0.2917 a left of 280 becomes 960. An
	 * empty drag only hides the frame and leaves the stored rectangle unchanged.
	 */
	private void checkDragFrame()	{
		ivDragFrame.setVisibility(View.INVISIBLE);
		ivOkFrame.setAlpha(1.0f);
		if(IsValid){
			mDetectBaseOO.x1 = (int)(dLeft * 1.0f/RATIO);
			mDetectBaseOO.y1 = (int)(dTop * 1.0f/RATIO);
			mDetectBaseOO.x2 = (int)(dRight * 1.0f/RATIO);
			mDetectBaseOO.y2 = (int)(dBottom * 1.0f/RATIO);
			showOkFrame();				
			HasUpdated = true;
		}		
	}			
	
	private View.OnTouchListener touchMyImage = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			try { 
				int x = (int)event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:						
						// Touch down starts a zero-size drag at the finger position, which
						// showDragFrame marks as not valid.
						mDragOO.x1 = x;
						mDragOO.y1 = y;
						LOG(LL.E,"ACTION_DOWN  TouchDown => "+mDragOO.x1+", "+mDragOO.y1);
						mDragOO.x2 = x;
						mDragOO.y2 = y;
						showDragFrame();
						break;
					case MotionEvent.ACTION_MOVE:
						mDragOO.x2 = x;
						mDragOO.y2 = y;
						showDragFrame();
						break;
					case MotionEvent.ACTION_UP:
						checkDragFrame();						
						break;					
				}
			}catch (Exception e) {e.printStackTrace();}			
			// Returning true keeps the view receiving the move and up events of the gesture.
			return true;
		}
	};		
	
	private void setViewPanel(View view,int width,int height){		
		// Negative sizes are ignored so a bad rectangle never reaches the layout.
		if(width>=0 && height>=0){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);			
		}
	}
	
	public void setViewMargins(View v, int left, int top, int right, int bottom) {		
	    RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
	    marginParams.setMargins(left, top, right, bottom);
	    v.setLayoutParams(marginParams);
	}	
	
	/**
	 * Only an edited rectangle is passed to the parent.
	 */
	private void saveDialogSetting(){	  	  
		if (HasUpdated) parent.SaveDetectionEdit(mDetectBaseOO);		
	}
}
