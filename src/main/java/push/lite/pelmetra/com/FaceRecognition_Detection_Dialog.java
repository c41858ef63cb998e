/*
 * Lets the user mark a detection rectangle on a camera snapshot and returns it to FaceRecognition.
 * showDetectionDialog takes working values from clones of the given DetectBaseOO: mDetectBaseOO
 * holds the committed rectangle in source coordinates and mDragOO the drag in view pixels. It then
 * shows the dialog and fetches a JPEG preview in an AsyncTask. The preview width sets RATIO, which
 * maps between view pixels and source coordinates. A drag draws a red frame, and lifting the
 * finger converts it into the committed frame. Save passes the committed values to
 * parent.SaveDetectionEdit only after a change.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import java.net.HttpURLConnection;

import push.lite.pelmetra.com.FaceRecognition.DetectBaseOO;

public class FaceRecognition_Detection_Dialog implements TypeDefine {

	public FaceRecognition parent;
	private LiveOO liveOO;
	private AlertDialog mainDialog;
	private View DialogView;
	private ImageView ivPreview;
	private Button btnSelectAll;;

	private ImageView ivOkFrame;
	private ImageView ivDragFrame;

	/**
	 * Static, so every instance shares these two fields and each showDetectionDialog call replaces
	 * them.
	 */
	private static DetectBaseOO mDetectBaseOO;
	private static DetectBaseOO mDragOO;
	/**
	 * IMG_WIDTH and IMG_HEIGHT stay 0, and RATIO stays 1, until a preview image has been decoded.
	 */
	private int IMG_WIDTH = 0, IMG_HEIGHT = 0;
	private float RATIO = 1f;
	/**
	 * The last drag rectangle after clamping, in view pixels; checkDragFrame converts it when the
	 * finger lifts.
	 */
	private int dLeft = 0, dTop = 0, dRight = 0, dBottom = 0;
	/**
	 * True only when the last drag frame has positive width and height.
	 */
	private boolean IsValid = false;

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "FR_Dialog", msg);
	}

	public FaceRecognition_Detection_Dialog(FaceRecognition parent,LiveOO liveOO) {
		LOG(LL.V, "FaceRecognition_Detection_Dialog create()");
		this.parent = parent;
		this.liveOO = liveOO;
	}

	/**
	 * Save forwards the rectangle only when this is true, so closing the dialog without a change
	 * saves nothing.
	 */
	private boolean HasUpdated = false;

	public void showDetectionDialog(DetectBaseOO detectBaseOO) {
		try {
			mDetectBaseOO = (DetectBaseOO) detectBaseOO.clone();
			mDragOO = (DetectBaseOO) detectBaseOO.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// Reset for each dialog, so an earlier edit does not count toward saving this one.
		HasUpdated = false;

		DialogView = View.inflate(parent, R.layout.lpr_detection_dialog, null);
		ivPreview = (ImageView) DialogView.findViewById(R.id.ivPreview);
		ivPreview.setOnTouchListener(touchMyImage);

		ivOkFrame = (ImageView) DialogView.findViewById(R.id.ivOkFrame);
		ivDragFrame = (ImageView) DialogView.findViewById(R.id.ivDragFrame);

		btnSelectAll = (Button) DialogView.findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SelectAll();
			}
		});

		String mTitle = parent.getString(R.string.lprDetection);
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent).setTitle(mTitle)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}})
				.setPositiveButton(R.string.save,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						saveDialogSetting();
					}
				}).setView(DialogView).setCancelable(false).show();

		// The task reads the URI as params[0] and the login auth as params[1].
		PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), new String[] { 
				liveOO.URI,liveOO.LoginAuth
				});
	}

	private OnTouchListener touchMyImage = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Coordinates are relative to ivPreview, in the same pixel space as IMG_WIDTH and
				// IMG_HEIGHT.
				int iX = (int) event.getX();
				int iY = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDragOO.x1 = iX;
					mDragOO.y1 = iY;
					LOG(LL.E, "ACTION_DOWN  TouchDown => " + mDragOO.x1 + ", "+ mDragOO.y1);
					// falls through to also set the drag end point
				case MotionEvent.ACTION_MOVE:
					mDragOO.x2 = iX;
					mDragOO.y2 = iY;
					showDragFrame();
					break;
				case MotionEvent.ACTION_UP:
					checkDragFrame();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Consuming every event keeps the MOVE and UP events of the gesture coming to this
			// listener.
			return true;
		}
	};

	private void showPreview(Bitmap bmp) {

		ivPreview.setImageBitmap(bmp);

		// Example: scale 2.0 gives 560 px; a 1920x1080 source gives RATIO 0.2917, aspect 1.778 and
		// IMG_HEIGHT 315.
		IMG_WIDTH = (int) (280.0f * PelmetraLib.scale);
		RATIO = IMG_WIDTH * 1f / mDetectBaseOO.WIDTH;
		float ratio = mDetectBaseOO.WIDTH * 1f / mDetectBaseOO.HEIGHT;
		IMG_HEIGHT = (int) (IMG_WIDTH / ratio);
		LOG(LL.V, "setViewPanel " + IMG_WIDTH + "x" + IMG_HEIGHT + "   RATIO:"+ RATIO);
		setViewPanel(ivPreview, IMG_WIDTH, IMG_HEIGHT);
	}

	private void showOkFrame() {
		// Source coordinates scaled to view pixels, for example x1 960 times 0.2917 gives 280.
		int l = (int) (mDetectBaseOO.x1 * RATIO);
		int t = (int) (mDetectBaseOO.y1 * RATIO);
		int r = (int) (mDetectBaseOO.x2 * RATIO);
		int b = (int) (mDetectBaseOO.y2 * RATIO);
		LOG(LL.V, "showFrame " + l + ", " + t + ", " + r + ", " + b);
		setViewPanel(ivOkFrame, r - l, b - t);
		setViewMargins(ivOkFrame, l, t, 0, 0);
	}

	private void showDragFrame() {
		ivDragFrame.setVisibility(View.VISIBLE);
		ivOkFrame.setAlpha(0.2F);

		// Orders the corners whatever the drag direction; a drag from (200,150) to (50,40) gives
		// left 50, top 40, right 200, bottom 150.
		dLeft = (mDragOO.x2 - mDragOO.x1) < 0 ? mDragOO.x2 : mDragOO.x1;
		dTop = (mDragOO.y2 - mDragOO.y1) < 0 ? mDragOO.y2 : mDragOO.y1;
		dRight = (mDragOO.x2 - mDragOO.x1) < 0 ? mDragOO.x1 : mDragOO.x2;
		dBottom = (mDragOO.y2 - mDragOO.y1) < 0 ? mDragOO.y1 : mDragOO.y2;

		// Clamps the frame to the preview bounds so the committed rectangle cannot pass the image
		// edges.
		if (dLeft < 0)
			dLeft = 0;
		if (dTop < 0)
			dTop = 0;
		if (dRight > IMG_WIDTH)
			dRight = IMG_WIDTH;
		if (dBottom > IMG_HEIGHT)
			dBottom = IMG_HEIGHT;

		int dw = dRight - dLeft;
		int dh = dBottom - dTop;
		LOG(LL.V, "showDragFrame [ " + dw + " x " + dh + " ] " + +dLeft + ", "+ dTop + ", " + dRight + ", " + dBottom);

		// A tap gives zero width and height, so it is invalid and lifting the finger commits
		// nothing.
		IsValid = dw > 0 && dh > 0;
		ivDragFrame.setBackgroundResource(R.drawable.mo_detection_border_red);

		setViewPanel(ivDragFrame, dw, dh);
		setViewMargins(ivDragFrame, dLeft, dTop, 0, 0);
	}

	private void SelectAll() {
		mDragOO.x1 = 0;
		mDragOO.y1 = 0;
		mDragOO.x2 = IMG_WIDTH;
		mDragOO.y2 = IMG_HEIGHT;
		showDragFrame();
		// Commits immediately, so the full source frame becomes the rectangle.
		checkDragFrame();
		// Overwrites the values from checkDragFrame with the exact source size, because dividing
		// IMG_WIDTH by RATIO and casting to int can truncate by one unit.
		mDetectBaseOO.x1 = 0;
		mDetectBaseOO.y1 = 0;
		mDetectBaseOO.x2 = mDetectBaseOO.WIDTH;
		mDetectBaseOO.y2 = mDetectBaseOO.HEIGHT;
		showOkFrame();
		HasUpdated = true;
	}

	private void checkDragFrame() {
		ivDragFrame.setVisibility(View.INVISIBLE);
		ivOkFrame.setAlpha(1.0F);
		if (IsValid) {
			// checking is pass
			mDetectBaseOO.x1 = (int) (dLeft * 1f / RATIO);
			mDetectBaseOO.y1 = (int) (dTop * 1f / RATIO);
			mDetectBaseOO.x2 = (int) (dRight * 1f / RATIO);
			mDetectBaseOO.y2 = (int) (dBottom * 1f / RATIO);
			showOkFrame();
			HasUpdated = true;
		}
	}
 

	private void setViewPanel(View v, int vWidth, int vHeight) {
		// Negative sizes are ignored, leaving the view's previous size unchanged.
		if (vWidth >= 0 && vHeight >= 0) {
			// The views must sit in a RelativeLayout, because their params are cast to
			// RelativeLayout.LayoutParams.
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			params.width = vWidth;
			params.height = vHeight;
			v.setLayoutParams(params);
		}
	}

	public void setViewMargins(View v, int l, int t, int r, int b) {
		LayoutParams params = ((LayoutParams) v.getLayoutParams());
		params.setMargins(l, t, r, b);
		v.setLayoutParams(params);
	}


	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {

		protected byte[] doInBackground(String... params) {
			try {
				// The host comes from params[0]; the CGI path and query are fixed.
				String uri = "http://" + params[0]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG&profile=2";
				LOG(LL.V, "ShowChPreviewTask uri=" + uri);
				// Returns the raw response bytes; any exception yields null, which onPostExecute
				// reports as an error.
				return PelmetraLib.GetHttpBitmap(uri, params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(byte[] b) {
			try {
				Bitmap res = null;
				if (b == null) {
					// The status code comes from a static field on PelmetraLib: 401 shows the
					// authorization toast, and anything else shows the address error toast.
					if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						PelmetraLib.showToast(parent, R.string.errHttp401);
					else {
						PelmetraLib.showToast(parent, R.string.errIPAdd);
					}
				}else {
					   // A response containing "ERROR:" is treated as having no image.
					   if(PelmetraLib.ByteToString(b).indexOf("ERROR:") != -1){
						   res = null;
					   }else{
						   res = BitmapFactory.decodeByteArray(b, 0, b.length);
					   }
				}				

				// The preview is resized only when decoding succeeds; showOkFrame still runs,
				// using RATIO 1 if no preview ever loaded.
				if (res != null)
					showPreview(res);

				showOkFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveDialogSetting() {
		if (HasUpdated)
			parent.SaveDetectionEdit(mDetectBaseOO);
	}
}
