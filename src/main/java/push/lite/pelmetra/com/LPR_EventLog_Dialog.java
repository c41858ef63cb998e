/*
 * Shows a read-only dialog with the details of one plate log entry: time, name, plate and list
 * membership. The plate photo arrives separately through showPlatePhoto, which fills the image
 * view of the most recently opened dialog or a placeholder when there is no bitmap.
 */
package push.lite.pelmetra.com;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LPR_EventLog_Dialog implements TypeDefine
{		
	private void LOG(LL level, String msg) { PelmetraLib.LOG(level, "LPR_Dialog", msg); }		
		
	public LPR_EventLog parent;
	private ImageView ivPhotoImage;
	private TextView tvNoPhoto;	
	
	public LPR_EventLog_Dialog(LPR_EventLog lpr_eventlog) {
		LOG(LL.V, "LPR_EventLog_Dialog create()");
		parent = lpr_eventlog;
	}	
	
	/**
	 * Timestamp is shown as seconds since 1970; WHITE entries get green text, BLACK red, and any
	 * other list value is shown as a visitor in the default color.
	 */
	public void ShowPlateLogDetailDialog(LPR_EventLog.PlateLogBaseOO oo) {				
		View view = View.inflate(parent, R.layout.lpr_event_log_dialog, null);
		
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		TextView tvPlate = (TextView) view.findViewById(R.id.tvPlate);
		TextView tvList = (TextView) view.findViewById(R.id.tvList);
		
		tvTime.setText(PelmetraLib.getTimeFrom1970Secs(oo.Timestamp));
		tvUserName.setText(oo.Name);
		tvPlate.setText(oo.Plate);
		if(oo.List.equals("WHITE")){
			tvList.setText(R.string.lprListWhite);
			tvList.setTextColor(parent.getResources().getColor(R.color.list_green));
		}else if(oo.List.equals("BLACK")){
			tvList.setText(R.string.lprListBlack);
			tvList.setTextColor(parent.getResources().getColor(R.color.list_red));
		}else{
			tvList.setText(R.string.lprLogVisitor);
		}		
		// Kept in fields so a photo that loads later can still reach this dialog's views.
		ivPhotoImage = (ImageView) view.findViewById(R.id.ivPhotoImage);
		tvNoPhoto = (TextView) view.findViewById(R.id.tvNoPhoto);
				
		String title = parent.getString(R.string.lprLogTitle);
		PelmetraLib.NewAlertDialogBuilder(parent)		
		 .setTitle(title)
	     .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {}
	     })
			.setView(view)
			.show();		
	}
	
	/**
	 * Returns silently if no dialog has been opened yet; a null bitmap shows the no-picture
	 * drawable and reveals the no-photo text.
	 */
	public void showPlatePhoto(Bitmap bitmap) {
		if(ivPhotoImage == null) return;
		if(bitmap == null) {			
			ivPhotoImage.setImageResource(R.drawable.pictures_no);
			if(tvNoPhoto != null) tvNoPhoto.setVisibility(View.VISIBLE);
		}else{
			ivPhotoImage.setImageBitmap(bitmap);
		}
	}	
}
