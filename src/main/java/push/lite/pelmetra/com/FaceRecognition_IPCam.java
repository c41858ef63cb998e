/*
 * Shows a non-cancelable dialog that plays a camera's live stream through a native live library
 * and a native decoder, drawing each decoded frame into an ImageView. ShowIPCamLiveDialog builds
 * the dialog and then initLiveLib, which creates the library with a callback, picks a decoder type
 * and starts a background login. Once login succeeds, the callback resizes bitmaps when the stream
 * size changes and decodes frames into bitmapNVR, and handlers pass the results to the UI. The
 * flags LoginPending, FinishPending and LoginOkFlag, together with the last status code mMsg, are
 * shared by the callbacks, the tasks and the handlers. finish defers teardown while login is
 * running; otherwise it either logs out on a background thread before exiting the library or exits
 * at once.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.nio.Buffer;
import java.nio.IntBuffer;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

/**
 * 
 * 使用 IPCam 當相機來源。
 * 
 *
 */
public class FaceRecognition_IPCam implements TypeDefine{
	/**
	 * Activity used as the context for inflating views, reading strings, showing toasts and
	 * getting the decoder, and told when the user cancels.
	 */
	private FaceRecognition parent = null;
	private AlertDialog mainDialog = null;
	private View DialogView = null;
	private LiveOO liveOO = null;
	
	private String url;
	/**
	 * Stays false until the first status code above -8 arrives; while it is false, a -2 is
	 * rewritten to -1, so the first relogin notice is ignored.
	 */
	private boolean checkFirstMsgIsRelogin = false;
	/**
	 * Gates every callback; it is set from the login result and cleared by finish and by the
	 * logout handler, so frames stop arriving before teardown.
	 */
	private boolean LoginOkFlag  = false;
	private boolean GotAutoLogin = false;
	private boolean TryTcpLogin  = false;
	/**
	 * True while LiveLoginTask runs; a finish call in that time only sets FinishPending, and
	 * onPostExecute carries out the finish.
	 */
	private boolean LoginPending = false;
	private boolean FinishPending = false;
	/**
	 * Last status code stored by the callback; 255 means none has arrived yet, and the logout
	 * thread polls it.
	 */
	private int mMsg = 255;
	
	/**
	 * Per-channel slots of 64 entries: last stream size and format, target bitmap, decoder state,
	 * the key-frame wait and the count of frames to drop.
	 */
	private int []     LibBmpWidth  = new int[64];
	private int []     LibBmpHeight = new int[64];
	private int []     LibBmpFormat = new int[64];
	private Bitmap []  bitmapNVR    = new Bitmap [64];
	private boolean [] DecoderInit           = new boolean[64];
	private boolean [] DecoderNvrNotFirstTime= new boolean[64];
	private boolean [] WaitForIFrame         = new boolean[64];
	private int     [] DecodeSkipCnt         = new int [64];
	private DecoderJNILib mDecoder = null;
	public LiveJNILib mLiveLib = null;
	
	private IntBuffer intBuffer=null;
	/**
	 * Newest decoded frame, which the draw handler reads on the UI thread.
	 */
	public Bitmap m_bmp;
	
	private ImageView ivMyLiveView;

	
	
	/**
	 * Only stores its arguments; nothing is started until ShowIPCamLiveDialog.
	 */
	public FaceRecognition_IPCam(FaceRecognition faceRecognition, LiveOO liveOO) {
		LOG(LL.V, "RuleEngine_Detail_Dialog create()");
		this.parent = faceRecognition;
		this.liveOO = liveOO;
	}
	private void LOG(LL level, String Msg){
		PelmetraLib.LOG(level, "IPCam", Msg);
    }

	/**
	 * Must be called before anything else, since it creates the view that the handlers draw into.
	 * The dialog closes only through the cancel button or the AddPhoto methods.
	 */
	public void ShowIPCamLiveDialog() {
		
		DialogView = View.inflate(parent, R.layout.face_recog_ipcam, null);
		
		ivMyLiveView = DialogView.findViewById(R.id.ivMyLiveView);
		
		String mTitle = "" + parent.getString(R.string.faceAddFromIPCam);
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(mTitle)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelDialog();
					}
				})
				.setView(DialogView)
				.setCancelable(false)
				.show();
		
		initLiveLib();
	}

	private void initLiveLib() {
		LiveJNILib.Callback NPlayCB = new LiveJNILib.Callback(){
			@Override
			public void _ShowErrorCBLog(int ch, int iMsg, int iResponseCode) {
				 LOG(LL.V, "_ShowErrorCBLog()...channel=" + ch + ", iMsg=" + iMsg + ", iRes=" + iResponseCode);

				//1st msg is relogin, skip it
				if (checkFirstMsgIsRelogin==false && iMsg==-2){ 
					iMsg = -1; 
				}
				if (iMsg > -8){
					checkFirstMsgIsRelogin = true;
				}

				// A -7 leaves mMsg holding the previous code.
				if (iMsg!=-7){
					mMsg = iMsg;
				}

				LOG(LL.V, "showErrorCBLog "+iMsg);

				// Before login succeeds, codes are only recorded in mMsg and
				// checkFirstMsgIsRelogin.
				if(LoginOkFlag==false){
					LOG(LL.W, "_ShowErrorCBLog(" + ch + "," + iMsg + "," + iResponseCode + ") but login NOT!");
					return;
				}

				// After login, a -2 sets TryTcpLogin unless a -9 has already been seen;
				// LiveLoginTask then passes protocol 2 instead of 0.
				if (iMsg==-2){
					if (GotAutoLogin==false){
						TryTcpLogin = true;
					}
					return;
				}
				if (iMsg==0 ){ // ok
					return;
				}
				if (iMsg==-1 || iMsg==-3 || iMsg==-4 || iMsg==-7 || iMsg==-8){ //----- Get Error CB -----
					return;
				}
				if (iMsg== -9) { //success auto login to RTSP
					GotAutoLogin = true;
					LOG(LL.I, "showErrorCBLog -9");
					return;
				}
				LOG(LL.V, "LLL GetErrorCB iMsg = " + iMsg +  ", iResponseCode = " + iResponseCode);
			}

			@Override
			public void _VideoStreamImage(int ch) {
				if(LoginOkFlag==false){
					LOG(LL.W, "_VideoStreamImage(" + ch + ") but login NOT!");
					return;
				}

				VideoStreamImage();
			}

			@Override
			public void _AudioStream(int ch) {
				if(LoginOkFlag==false){
					LOG(LL.W, "_AudioStream(" + ch + ") but login NOT!");
					return;
				}
			}

			@Override
			public void _setWaitIFrame(int ch) {
			}

			@Override
			public boolean _isUnsupportImgFmt(int ch) {
				return false;
			}

			@Override
			public void _AlertOverBufferSize(int ch) {
				if(LoginOkFlag==false){
					LOG(LL.W, "_AlertOverBufferSize(" + ch + ") but login NOT!");
					return;
				}
				LOG(LL.W, "_AlertOverBufferSize()...devId=" + ch);
			}

			@Override
			public boolean _ResizeImage(int ch, int stype) {
				if(LoginOkFlag==false){
					LOG(LL.W, "_ResizeImage(" + ch + ", " + stype + ") but login NOT!");
					return false;
				}

				LOG(LL.I, "_ResizeImage devId=" + ch + ", chId=" + stype);
				__ResizeImage(stype);
				return true;
			}

			@Override
			public boolean _recordCH(int ch) {
				return false;
			}
		};
		
		// The library gets its buffer and cache before the login task runs; the cache value comes
		// from preferences and is parsed as an int.
		mLiveLib = new LiveJNILib(liveOO.IsIndep, liveOO.VideoChNum, NPlayCB);
		mLiveLib.InitBuffer("");
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
		url = PelmetraLib.getRtspUrl(liveOO, false, false);
		LOG(LL.V, "<<<<< Live url=" + url + " >>>>>");

		// With CompareOnly set, initDecoder only chooses the decoder type and returns 1; it
		// returns 0 only if getting the decoder throws.
		if (initDecoder(true, 0)==1){
			LOG(LL.D, "Init Decoder ok! ");
			// Set before the task starts, so a finish during login is deferred instead of tearing
			// down a library that is still logging in.
			LoginPending = true;
			PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{0});
		} else {
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			finish();
		}
	}
	
	/**
	 * Records the new size and format. On the first call for a slot it skips deinit; later calls
	 * deinit the decoder before initialising it again. It then waits for a key frame, allocates a
	 * matching ARGB bitmap and posts a view resize to the handler thread.
	 */
	private void __ResizeImage(int ch) {
		try {
			LOG(LL.V, "Live._ResizeImage(" + ch + ") "
					+ "new size="  + mLiveLib.width +"x"+ mLiveLib.height + "["+ mLiveLib.streamFormat +"], "
					+ "temp-size=" + LibBmpWidth[ch]+"x"+ LibBmpHeight[ch] + "["+ LibBmpFormat[ch] +"]");
			LibBmpWidth[ch]  = mLiveLib.width;
			LibBmpHeight[ch] = mLiveLib.height;
			LibBmpFormat[ch] = mLiveLib.streamFormat;
			
			//deinit and init decoder
			if (DecoderNvrNotFirstTime[ch]==false){
				DecoderNvrNotFirstTime[ch] = true;
			} else {
				deinitDecoder(ch);
			}
			if (initDecoder(false, ch)!=1) {
				LOG(LL.E, "Live.__ResizeImage initDecoder(" + ch + ") Error!!!");
			}
			WaitForIFrame[ch] = true;
			
			//create new bitmap
			bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
			
			//resize the view to the bitmap's aspect ratio
			updateMyLiveViewHandler.sendEmptyMessage(0);
		
		} catch (Exception e) {
			LOG(LL.E, "_ResizeImage(" + ch + ") Error!!! e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	Handler updateMyLiveViewHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			updateMyLiveView();
		};
	};
	
	/**
	 * Example: with scale 2.0, sc(320) is 640, and a 1920x1080 bitmap (ratio 1.777...) gives a
	 * height of 360.
	 */
	public void updateMyLiveView() {
		//view width is fixed, height follows the bitmap's aspect ratio
		int bmpWidth = LibBmpWidth[ 0 ];
		int bmpHeight= LibBmpHeight[ 0 ];
		float ratioBmp = (float)bmpWidth/(float)bmpHeight;
		int viewWidth = sc(320);
		int viewHeight = (int)(viewWidth / ratioBmp);
		LOG(LL.V, "updateMyLiveView()  ivMyLiveView size="+viewWidth+"x"+viewHeight);
		setViewPanel(ivMyLiveView, viewWidth, viewHeight);

	}
	
	private void setViewPanel(View view, int vWidth, int vHeight) {
		// Sizes below 160x120 leave the view as it is; with scale 0.4, sc(320) is 128, so no
		// resize happens.
		if (vWidth<160 || vHeight<120) return;
		// The cast requires the image view's parent to be a LinearLayout.
		LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		linParams.width  = vWidth;
		linParams.height = vHeight;
		view.setLayoutParams(linParams);
	}
	
	/**
	 * Adds 0.5 before truncating, so the result rounds to the nearest pixel: 320 at scale 1.5
	 * gives 480. If reading the scale throws, size is returned unscaled.
	 */
	private int sc(int size){
		float size_f = size;
		try{
			size = (int) (size_f * PelmetraLib.scale+0.5f);
		}catch(Exception ex){
		}
		return size;
	}
 
	/**
	 * Returns the decoder's init result, where 1 means success, or 0 on an exception. Formats 4
	 * and 3 keep their numbers, 2 and 1 swap, and any other format leaves the previous decoder
	 * type.
	 */
	private int initDecoder(boolean CompareOnly, int ch) { //return int errorCode;
		int errorCode = 0;
		try {
			if (mDecoder==null) {
				mDecoder = DecoderJNILib.getInstance(parent);
			}

			//map stream format to decoder type
			switch (mLiveLib.streamFormat) {
			case 4:
				mDecoder.nDecoderType = 4;
				break;
			case 3:
				mDecoder.nDecoderType = 3;
				break;
			case 2:
				mDecoder.nDecoderType = 1;
				break;
			case 1:
				mDecoder.nDecoderType = 2;
				break;
			}
			LOG(LL.V, "000 initDecoder("+CompareOnly+", "+ch+") mDecoder.nDecoderType = "+mDecoder.nDecoderType);

			if (CompareOnly==true) return 1;

			//初始化不同CH
			errorCode = mDecoder.decoderInit(ch, mDecoder.bitstreamBuf); 
			// The slot is marked initialised even when decoderInit reports an error.
			DecoderInit[ch] = true;
			if ( errorCode==1 ) {
				LOG(LL.V, "sin mDecoderLib.DecoderInit("+ch+") OK!!!");
			} else {
				LOG(LL.E, "sin mDecoderLib.DecoderInit("+ch+") -> " + errorCode);
			}
		} catch (RuntimeException ex) {
			PelmetraLib.ELog(parent, "initDecoder()", ex);
		} catch (Exception ex) {
			PelmetraLib.ELog(parent, "initDecoder()", ex);
		}
		return errorCode;
	}
	
	private void deinitDecoder(int ch) {
		if (mDecoder==null) return;

		try {
			int errorCode = mDecoder.decoderDeinit(ch); 
			LOG(LL.I, "Live mDecoderLib.decoderDeinit(" + ch + ") -> "+ errorCode);
		} catch (Exception ex) {
			PelmetraLib.ELog(parent, "deinitDecoder("+ch+")", ex);
		}
	}
	
	/**
	 * Runs on the library's callback thread for each video frame. It uses slot 0, decodes the
	 * frame into the decoder's buffer, copies the pixels into the slot bitmap and posts a redraw.
	 */
	private void VideoStreamImage() {
		try {
			int ch = 0;
			
			int errorCode = -1;

			mDecoder.nOutImageWidth  = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;
			
			// The post-process byte always has 16 and 0x40 set. Image mode 1 adds 1 and 4, giving
			// 85. Image mode 3 adds 1 only for a stream that is neither NVR nor multistream,
			// giving 81. Otherwise it is 80.
			byte mOutImageFormat = 16;
			if (mLiveLib.imageMode==1){
				mOutImageFormat |= 1 | 4;
			} else if (mLiveLib.imageMode==3){
				if (liveOO.IsNVR==false && liveOO.IsMultistreamIndep==false) { // 非NVR及非mutli-stream 時只 UnWarp IPCAM
					mOutImageFormat |= 1;
				}
			}
			mOutImageFormat |= 0x40;
			mDecoder.bPostProcess = mOutImageFormat;
			// Unlike __ResizeImage, a size change found here replaces only the bitmap; the decoder
			// is not reinitialised.
			if (LibBmpWidth[0] != mLiveLib.width ||
					LibBmpHeight[0] != mLiveLib.height ||
					LibBmpFormat[0] != mLiveLib.streamFormat) {

				LOG(LL.V, "xxx resize image LibBmpWidth("+ch+") size="+LibBmpWidth[ch]+"x"+LibBmpHeight[ch]);
				LOG(LL.V, "xxx resize image LiveLib("+ch+") size=" + mLiveLib.width +"x"+ mLiveLib.height);

				//===== SubStream Resize =====
				LibBmpWidth[ch]  = mLiveLib.width;
				LibBmpHeight[ch] = mLiveLib.height;
				LibBmpFormat[ch] = mLiveLib.streamFormat;

				LOG(LL.V, "VideoStreamImage() xxx resize new Bitmap["+ch+"] Bitmap.createBitmap()");
				bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
			}
			
			// After a reinit, frames are dropped until one arrives with isIFrame equal to 1.
			if (WaitForIFrame[ch]==true) {
				if (mLiveLib.isIFrame==1) {
					WaitForIFrame[ch] = false;
					LOG(LL.I, "<<<"+ch+">>> normal got a iFrame!!!");
				} else {
					LOG(LL.V, "<<<"+ch+">>> normal wait for iFrame --> return!!!");
					return;
				}
			}
			errorCode = mDecoder.decoderDecode(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen);
			// Any result other than 1 drops the frame, leaving the previous image on screen.
			if ( errorCode!=1 ) {
				LOG(LL.W, "000 DecoderDecode error -> " + errorCode + ", subChannel=" + mLiveLib.subChannel + ", iFrame=" + mLiveLib.isIFrame + ", len=" + mLiveLib.buflen + " return!!!");

				return;
			}
			// While the count is positive, each successfully decoded frame is discarded and the
			// count drops by one.
			if ( DecodeSkipCnt[ch]>0 ) {
				LOG(LL.V, "<<<"+ch+">>> Drop DecodeSkipCnt["+ch+"]=" + DecodeSkipCnt[ch] + " sub-"+ mLiveLib.subChannel + "   return!!!");
				DecodeSkipCnt[ch] --;
				return;
			} 

			//把連續的(int)(0~255)RGB數據，轉成像素點二進制數據(每4個點正好是int的0~32)
			((Buffer) mDecoder.bitstreamBuf).position(0);
			intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
			// The buffer must hold at least width*height*4 bytes, or the copy throws and the
			// RuntimeException handler below logs it.
			bitmapNVR[ch].copyPixelsFromBuffer(intBuffer);
			m_bmp = bitmapNVR[ch];
			handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);
		} catch (RuntimeException ex) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", ex);
		} catch (OutOfMemoryError e) {
	    	LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
	    	e.printStackTrace();
	    	System.gc();
		} catch (Exception ex) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", ex);
		}
	}
	
	/**
	 * Logs in on a background thread. The parameter string is user, fps mode and network info
	 * joined by "&". For example, a cloud camera with frame-rate control value 1 gives "<cloud
	 * user>&2&<info>", and a camera with no special mode and no frame-rate control gives
	 * "&0&<info>".
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {		
			try{
				String PARA_MODE = "";
				int CH_MODE = 0;
				int RtspServerId = PelmetraLib.getRtspServerId(liveOO);
				int protocal = 0;

				if (TryTcpLogin==true) {
					protocal = 2;
				}
				int fpsMode = 0;
				if (liveOO.IsSupportFrameRateControl) {
					if (liveOO.FrameRateControlValue==1) {
						fpsMode = 2;
					} else {
						fpsMode = 1;
					}
				}
				String params_str = "";
				if (liveOO.IsCloud) {
					params_str += PelmetraLib.pref_cloud_username;
				} else if (liveOO.IsQRCode) {
					params_str += "guest";
				}
				params_str += "&"+ fpsMode;
				params_str += "&"+ PelmetraLib.getNetworkConnIPInfo(liveOO);
				// The preference value is multiplied by 1024 before it is passed to Login.
				int CACHE_SIZE = Integer.parseInt(PelmetraLib.pref_stream_cache_size)*1024;
				LOG(LL.D, "mLiveLib.Login() [" + url + "]" );
				int returnValue = mLiveLib.Login(1, liveOO.Username, liveOO.Password, url, "", 0, RtspServerId, protocal, params_str, CACHE_SIZE);
				LOG(LL.D, "mLiveLib.Login() [" + url + "] -> " + returnValue);
				LOG(LL.D, "[" + liveOO.VideoChNum + "CH] ParaMode=" + PARA_MODE 
									 + ", ChMode=" + CH_MODE
									 + ", ServerId=" + RtspServerId
									 + ", protocal=" + protocal
									 + ", params=" + params_str
									 + ", cacheSize=" + CACHE_SIZE);
				LOG(LL.D, "[" + liveOO.VideoChNum + "CH] " + url + " => "+ returnValue);
				// Login reports success only by returning 1.
				LoginOkFlag = (returnValue==1) ? true : false;
			}catch(Exception e){
				LoginOkFlag = false;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LoginPending = false;
			if (FinishPending) {
				FinishPending = false;
				finish();
				return;
			}
			if (LoginOkFlag==false) {
				if (!liveOO.NATT_EN){
					PelmetraLib.showToast(parent, R.string.loginFail, liveOO);
				}
				finish();
				return;
			}
			
		}
	}
	
	/**+
	 * 取消按鈕要做的事
	 */
	private void cancelDialog() {
		finish();
		parent.StartTakePhotoFromIPCam(false);
    }
	
	/**
	 * Ends the stream before dismissing the dialog.
	 */
	public void AddPhotoOK() {//成功加入相片後就收掉对话窗

		finish();
		
		mainDialog.dismiss();
	}
	
	public void AddPhotoFail() {//未能成功加入相片時也收掉对话窗

		finish();
		
		mainDialog.dismiss();
	}
	
	
	/**
	 * Shows m_bmp in the image view.
	 */
	public Handler handlerDrawBitmapNormalSingleCh = new Handler(){
		public void handleMessage(Message msg){		
			try{
				ivMyLiveView.setImageBitmap(m_bmp);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * doInBackground only starts a separate thread and returns at once. That thread waits up to 20
	 * x 100 ms for a first status code, then sends message 1 to log out. It then waits up to 20 x
	 * 20 ms for mMsg to become -6 or -7, plus 200 ms more unless it is -7, and sends message 2 to
	 * exit.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {		
			//0. start
			LOG(LL.V, "DDD => logoutLivecTask() new Thread()");
			Thread thread = new Thread(new Runnable() { public void run() {
				try{
					//1.檢查mLiveLib.login是否有回應
					LOG(LL.V, "DDD => logoutLivecTask() mMsg="+mMsg);
					int RetryCnt  = 20;
					while(mMsg==255 && RetryCnt>0){
						Thread.sleep(100);
						RetryCnt--;
						LOG(LL.V, "DDD => logoutLivecTask() Thread.sleep(100); -->"+RetryCnt);
					}

					//2.刚登入就立即logout
					LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(1);");
					LiveLogoutHandler.sendEmptyMessage(1);
					//3.等待session end才做Exit() for Restart
					int LoginBusyCnt  =  20;
					while (mMsg!=-6 && mMsg!=-7 && LoginBusyCnt>0) {
						Thread.sleep(20);
						LoginBusyCnt--;
					}
					if (mMsg!=-7){
						Thread.sleep(200);
					}

					LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(2);");
					LiveLogoutHandler.sendEmptyMessage(2);
				}catch(Exception e){
					e.getStackTrace();
				}
			}});
			thread.start();
		    return null;
		}
	}
	
	/**
	 * Message 1 logs out; any other message clears the login flags, deinits decoder slot 0, exits
	 * the library and recycles every allocated bitmap.
	 */
	Handler LiveLogoutHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				LOG(LL.D, "mLiveLib.Logout() [" + url + "] mMsg="+mMsg);
				if (mLiveLib!=null) mLiveLib.Logout(1, 0);
				LOG(LL.D, "mLiveLib.Logout() [" + url + "] OK");
				LOG(LL.W, "K111 => onDestroy() mMsg="+mMsg);
				break;
				
			default:
				LoginOkFlag = false;
				GotAutoLogin= false;
				TryTcpLogin = false;
				LOG(LL.W, "K222 => onDestroy() mMsg="+mMsg);
				deinitDecoder(0);
				LOG(LL.D, "mLiveLib.Exit() [" + url + "] mMsg="+mMsg);
				if (mLiveLib!=null) {
					mLiveLib.Exit();
				}
				mLiveLib = null;
				LOG(LL.D, "mLiveLib.Exit() OK");
			
				intBuffer=null;
				for (int i=0; i<bitmapNVR.length; i++){//CH_MAX
		            if (null != bitmapNVR[i]){
		            	LOG(LL.V, "bitmapNVR["+i+"].recycle();");
		            	bitmapNVR[i].recycle();
		            }
				}
			}
			super.handleMessage(msg);
		}
	};

	private void finish() {
		// Logged-in, cloud and QR sessions log out asynchronously. Any other session is torn down
		// at once. While login is still running, teardown waits for its result.
		if (LoginPending) {
			// onPostExecute replays this request once the login result is known.
			FinishPending = true;
			return;
		}
		if (LoginOkFlag == true || liveOO.IsCloud || liveOO.IsQRCode) {
			LoginOkFlag = false; //先锁定，让_ResizeImage无法初始化
			if (mLiveLib!=null) mLiveLib.SetPassAll(true);
			
			LOG(LL.I, "DDD => logoutLivecTask()");
			PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{0});
		}else if (mLiveLib!=null){
			// Without a login, cloud or QR session, decoder slot 0 and the library are shut down
			// at once.
			deinitDecoder(0);
			mLiveLib.Exit();
			mLiveLib = null;
		}
	}
}
