/*
 * Builds an AlertDialog showing one face recognition log entry for a FaceRecognitionEventLog
 * activity, and fills in its photo later. ShowPhotoLogDetailDialog writes the time, name, card and
 * list type and keeps the image and "no photo" views in fields. showFrEventLogPhoto uses those
 * fields, so it does nothing until a dialog has been shown. Each new dialog replaces the views it
 * holds.
 */
package push.lite.pelmetra.com;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FaceRecognitionEventLog_Dialog implements TypeDefine {

	/**
	 * Both fields point at the views of the most recently shown dialog.
	 */
	private TextView tvNoPhoto;
	private ImageView ivPhotoImage;
	public FaceRecognitionEventLog parent;
	
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "FR_Dialog", msg);
	}
	public FaceRecognitionEventLog_Dialog(FaceRecognitionEventLog parent ) {
		LOG(LL.V, "LPR_EventLog_Dialog create()");
		this.parent = parent;
	}
	

	public void ShowPhotoLogDetailDialog(FaceRecognitionEventLog.PhotoBaseOO po) {

 
		// Inflated with the parent activity as context and no root view; the AlertDialog hosts it.
		View FrEventLog = View.inflate(parent, R.layout.face_recog_event_log_dialog, null);

		((TextView) FrEventLog.findViewById(R.id.tvTime)).setText(PelmetraLib.getTimeFrom1970Secs(po.Timestamp));
		((TextView) FrEventLog.findViewById(R.id.tvUserName)).setText(po.Name);
		((TextView) FrEventLog.findViewById(R.id.tvCard)).setText(po.Card);
		TextView tvList = ((TextView) FrEventLog.findViewById(R.id.tvList));
		// po.List must be non-null. "WHITE" shows green and "BLACK" shows red; any other value,
		// including empty, shows the visitor label in the default colour.
		if (po.List.equals("WHITE")) {
			tvList.setText(R.string.lprListWhite);
			tvList.setTextColor(parent.getResources().getColor(R.color.list_green));
		} else if (po.List.equals("BLACK")) {
			tvList.setText(R.string.lprListBlack);
			tvList.setTextColor(parent.getResources().getColor(R.color.list_red));
		} else {
			tvList.setText(R.string.lprLogVisitor);
		}

		ivPhotoImage = ((ImageView) FrEventLog.findViewById(R.id.ivPhotoImage));
		tvNoPhoto = ((TextView) FrEventLog.findViewById(R.id.tvNoPhoto));

		String mTitle = parent.getString(R.string.faceRecognitionLog);
		// The OK listener is empty because an AlertDialog button dismisses the dialog on its own.
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(mTitle)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.setView(FrEventLog).show();
	}

	public void showFrEventLogPhoto(Bitmap bmp, boolean istype7) {

		LOG(LL.E, "showFrEventLogPhoto bmp" + bmp);
		// Returns when no detail dialog has been built yet.
		if (ivPhotoImage == null)
			return;

		// A null bitmap shows the placeholder image and reveals the no-photo text.
		if (bmp == null) {
			ivPhotoImage.setImageResource(R.drawable.pictures_no);
			if (tvNoPhoto != null)
				tvNoPhoto.setVisibility(View.VISIBLE);
		} else {
			ivPhotoImage.setImageBitmap(bmp);
			// Type 7 photos get a fixed width of 169 times PelmetraLib.scale, for example 338 px
			// at scale 2.0.
			if (istype7)
				ivPhotoImage.getLayoutParams().width = (int) (169f * PelmetraLib.scale);
		}
	}

}
