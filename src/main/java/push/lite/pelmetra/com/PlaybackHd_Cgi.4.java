package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiDownload;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackTVideoFile;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class PlaybackHd_Cgi implements TypeDefine {
	private LiveOO o;
	public PlaybackHd mContext;
	public PlaybackHd_CgiBase mCgiBase;
	private String DownloadFilename;
	private String evtStartTime, evtEndTime;
	private TextView tvStartTime, tvEndTime, tvRange;
	private int EXP_INDEX;
	private boolean GoDownloadFlag = false;
	
	private int VideoChannel, SelectedIndex;
	
	private View PickerDateTimerView;
	private int dateYY, dateMM, dateDD;
	private int newHH, newMM, newSS;
	boolean IsStartTime, IsInTimeRange;
	private AlertDialog ExportDialog;
	
	private View viewAsk;
	
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private PlaybackCgiPBLibController PBLibController;
	private Calendar lastUpdateTimeCal;

	private int selectChID;
	private boolean StartAnimationFlag;
	private int mode;
	private PointF prev;
	private float scale;
	
	private boolean IsCGIPB = true;
	
	private boolean isSingleChannel;
	
	private ImageView ivEvEnableBtn, ivEvTranscodeBtn, ivPbViewRewind, ivPbViewPlay, ivPbViewFast;
	
	private void SetEditVideoEn() {
		mCgiBase.toggleEditVideoBar();
		ShowLandPan(true);
		// The toggle runs first, so this reads the new state: entering edit mode pauses playback
		// and locks the transport buttons.
		if (mCgiBase.isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		}else {
			PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}

	private void EditVideoOkToTranscode() {
		PlaybackTVideoFile evtTime = mCgiBase.getEditTime();
		int seconds = evtTime.seconds;
		LOG(TypeDefine.LL.V,"seconds = " + seconds);
		// The edit span must be 1 second up to maxTimeRangeMillisSec converted to whole seconds;
		// anything else only shows a toast and opens no dialog.
		if (seconds <= 0 || seconds > (int) (mCgiBase.maxTimeRangeMillisSec/1000L)) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}
		evtStartTime = mCgiBase.date2timeStr(evtTime.startTime.getTime());
		evtEndTime = mCgiBase.date2timeStr(evtTime.endTime.getTime());
	
		viewAsk=null;
		viewAsk = View.inflate(mContext, R.layout.device_pb_cgi_dialog, null);
    	ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
    	ExportDialog.setView(viewAsk,0,0,0,0);
    	ExportDialog.show();
		
    	String sTitle = mContext.getString(R.string.starttime_);
		((TextView)viewAsk.findViewById(R.id.tvSTimeTitle)).setText(sTitle.substring(0, sTitle.length()-1));
		tvStartTime = (TextView)viewAsk.findViewById(R.id.tvStartTime);
		tvStartTime.setText(evtStartTime);
		tvStartTime.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				clickStartTime(true);
	        }
	    });
		

		String eTitle = mContext.getString(R.string.endtime_);
		((TextView)viewAsk.findViewById(R.id.tvETimeTitle)).setText(eTitle.substring(0, eTitle.length()-1));
		tvEndTime = (TextView)viewAsk.findViewById(R.id.tvEndTime);
		tvEndTime.setText(evtEndTime);
		tvEndTime.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				clickStartTime(false);
	        }
	    });
		
		// Example: 125 seconds shows "2 Min. 5 Sec." and 45 seconds shows "45 Sec.".
		int sec = seconds > 59 ? seconds/60 : 0;
		String sRange = seconds > 59 ? sec + " Min. " + (seconds%60) + " Sec." : ""+seconds + " Sec.";
		tvRange = (TextView)viewAsk.findViewById(R.id.tvRange);
		tvRange.setText(sRange);
		
		if (o.IsSupportRecordPath) {
			TextView tvResolution = ((TextView)viewAsk.findViewById(R.id.tvResolution));
			tvResolution.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int def = 0;
					// Only a width of 3840 preselects High (index 1); every other width shows Low.
					if (o.PbDownResWidth == 3840) {
						def = 1;
					}
					PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.backup_res)
				    .setSingleChoiceItems(R.array.PbDownResolution, def, new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	// Saving and relabelling happen only when the choice differs: 0 sets
					    	// 800x600, 1 sets 3840x2176.
					    	if ((whichButton == 0 && o.PbDownResWidth != 800) 
									|| (whichButton == 1 && o.PbDownResWidth != 3840)){	
								if (whichButton == 1) { //0:Low, 1:High
									o.PbDownResWidth = 3840;
									o.PbDownResHeight = 2176;
								}else {
									o.PbDownResWidth = 800;
									o.PbDownResHeight = 600;
								}
								PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
								updateResolution();
							}
							// Dismissing a dialog whose window has already gone can throw, and
							// that is ignored here.
							try { dialog.dismiss(); } catch (IllegalArgumentException e) { }
					    }
					 }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				         @Override
				         public void onClick(DialogInterface dialog, int whichButton) {}
				     })
					 .show();
				}
			});
			// The stored preference is "WIDTHxHEIGHT", e.g. "3840x2176"; an empty value keeps the
			// current size.
			try {
				String def = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, o, "");
				if (!def.equals("")) {
					o.PbDownResWidth = Integer.parseInt(def.split("x")[0],10);
					o.PbDownResHeight = Integer.parseInt(def.split("x")[1],10);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
			// This runs after viewAsk is assigned, because updateResolution writes into it.
			updateResolution();
		}else {
			((LinearLayout) viewAsk.findViewById(R.id.llResolution)).setVisibility(View.GONE);
		}
		
		((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The export target is passed on as ExportIndex: 4 media, 1 device, 2 email, 3
					// export, and 0 on cancel.
					EXP_INDEX = 4;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 1;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 2;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 3;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 0;
					if(ExportDialog!=null){
						try{
							ExportDialog.dismiss();
						}catch(IllegalArgumentException e){
							
						}
					}
				}
		});
	}

	@SuppressLint("InflateParams")
	private void clickStartTime(boolean IsStart) {
		IsStartTime = IsStart;
		PickerDateTimerView = View.inflate(mContext, R.layout.picker_date_and_timer, null);

		// The text must read "yyyy/MM/dd HH:mm:ss", the form UpdateDateTime writes; any other
		// shape throws while parsing.
		String sDT = IsStartTime ? tvStartTime.getText().toString().trim() : tvEndTime.getText().toString().trim();
		String sDate = sDT.split(" ")[0];
		String sTime = sDT.split(" ")[1];
		dateYY = Integer.parseInt(sDate.split("/")[0]);
		dateMM = Integer.parseInt(sDate.split("/")[1]);
		dateDD = Integer.parseInt(sDate.split("/")[2]);
		newHH = Integer.parseInt(sTime.split(":")[0]);
		newMM = Integer.parseInt(sTime.split(":")[1]);
		newSS = Integer.parseInt(sTime.split(":")[2]);

		DatePicker PickerDate = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
		// DatePicker months are 0-based, so the stored month is shifted by one each way.
		PickerDate.init(dateYY, dateMM-1,dateDD, new OnDateChangedListener() {	
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateYY = year;
				dateMM = monthOfYear+1;
				dateDD = dayOfMonth;
				Log.d("Date", "Year=" + year + " Month=" + (monthOfYear+1) + " day=" + dayOfMonth);
			}
		});
		
		// Each label's index equals its value, so setValue(newHH) selects the matching label.
		String H[] = new String[24];
		for (int i = 0; i < 24; i++) H[i] = ((i < 10) ? "0" : "") + i;
		String M[] = new String[60];
		for (int i = 0; i < 60; i++) M[i] = ((i < 10) ? "0" : "") + i;

		NumberPicker PickerHH = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);
		PickerHH.setMinValue(0);
		PickerHH.setMaxValue(23);
		PickerHH.setDisplayedValues(H);
		PickerHH.setValue(newHH);
		PickerHH.setWrapSelectorWheel(true);
		// Blocking descendant focus keeps the picker's text field from taking input, so values
		// change only by scrolling.
		PickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerHH.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newHH = i1;
			}
		});

		NumberPicker PickerMM = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);
		PickerMM.setMinValue(0);
		PickerMM.setMaxValue(59);
		PickerMM.setDisplayedValues(M);
		PickerMM.setValue(newMM);
		PickerMM.setWrapSelectorWheel(true);
		PickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerMM.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newMM = i1;
			}
		});

		NumberPicker PickerSS = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);
		PickerSS.setMinValue(0);
		PickerSS.setMaxValue(59);
		// The minute labels are reused because seconds share the same 00 to 59 range.
		PickerSS.setDisplayedValues(M);
		PickerSS.setValue(newSS);
		PickerSS.setWrapSelectorWheel(true);
		PickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerSS.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newSS = i1;
			}
		});
		
		int time = R.string.starttime_;
		if (!IsStartTime) time = R.string.endtime_;
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(time)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel leaves the TextViews unchanged; the picker fields it altered are parsed
				// again from the text on the next open.
				UpdateDateTime();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.setView(PickerDateTimerView)
		.show();
		
	}

	private void UpdateDateTime() {
		// GP pads to two digits, e.g. 7 becomes "07"; the year is not padded.
		String sDate = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD);
		String sTime = GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);
		String sDT = sDate + " " + sTime;
    
    	if (IsStartTime) tvStartTime.setText(sDT);
		else tvEndTime.setText(sDT);
		// Passing 0 makes the range be recomputed from the two TextViews.
		UpdateTimeRange(0);
	}

	private String GP(int base) {
		return ((base < 10) ? "0" : "") + base;
	}

	private void UpdateTimeRange(int TR) {
		IsInTimeRange = true;
		String Minute = " " + mContext.getString(R.string.timeMinute);
		String Second = " " + mContext.getString(R.string.timeSecond);
		// A positive TR is displayed as given, e.g. 90 becomes "1 min 30 sec" in the string
		// resources' words.
		if (TR > 0) {
			String sTimeRange = (TR > 59) ? (TR / 60) + Minute + " " + (TR % 60) + Second : TR + Second;
			tvRange.setText(sTimeRange);
		} else {
			String tStart = tvStartTime.getText().toString().trim();
			String tEnd = tvEndTime.getText().toString().trim();

			// A non-negative result is refused, and the range label is reset to zero seconds.
			if (PelmetraLib.isStartEndRange(tStart, tEnd) >= 0) {
				PelmetraLib.showToast(mContext, R.string.errTimeRange);
				tvRange.setText("0" + Second);
				IsInTimeRange = false;
			} else {
				int RangeTime = PelmetraLib.getStartEndRangeDiff(tStart, tEnd);
				// A selection longer than 1800 seconds (30 minutes) is rejected the same way as a
				// start that is not before the end.
				if (RangeTime > 1800) {
					PelmetraLib.showToast(mContext, R.string.errTimeRangeMax);
					tvRange.setText("0" + Second);
					IsInTimeRange = false;
				} else {
					String sTimeRange = (RangeTime > 59) ? (RangeTime / 60) + Minute + " " + (RangeTime % 60) + Second : RangeTime + Second;
					tvRange.setText(sTimeRange);
				}
			}
		}
	}

	private void StartDownload(){
		// IsInTimeRange is set only by UpdateTimeRange, and while it is false every export button
		// stops here with a toast.
		if (!IsInTimeRange) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}

		GoDownloadFlag = true;

		String StartTime = tvStartTime.getText().toString().trim();
		String EndTime = tvEndTime.getText().toString().trim();

		if(ExportDialog!=null){
			try{
				ExportDialog.dismiss();
			}catch(IllegalArgumentException e){}
		}
	    
		//Close EditVideo Page
		SetEditVideoEn();

		// These static fields are the only input handed to PlaybackCgiDownload, so they must all
		// be set before startActivity.
		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = StartTime;
		PlaybackCgiDownload.EndTime = EndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		// Cloud devices use their uuid as the folder; others use the selected index, e.g. "3".
		PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : "" + SelectedIndex;
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		PlaybackCgiDownload.DownloadFilename = (!IsCGIPB) ? DownloadFilename : "";
		PlaybackCgiDownload.startDownload = false;
		mContext.startActivity(new Intent(mContext, PlaybackCgiDownload.class));
	
	}
  
	/**
	 * Only id 2, the resolution choice, builds a dialog; other ids or any exception give null.
	 */
	protected Dialog onCreateDialog(int id) {
		try
		{
			switch (id) {
				case 2:
					int def = 0;
					if (o.PbDownResWidth == 3840){
						def = 1;
					}
					
			        return PelmetraLib.NewAlertDialogBuilder(mContext)
				       .setTitle(R.string.backup_res)
				       .setSingleChoiceItems(R.array.PbDownResolution, def, new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	if ((whichButton == 0 && o.PbDownResWidth != 800) 
										|| (whichButton == 1 && o.PbDownResWidth != 3840)){	
									if (whichButton == 1) { //0:Low, 1:High
										o.PbDownResWidth = 3840;
										o.PbDownResHeight = 2176;
									}else {
										o.PbDownResWidth = 800;
										o.PbDownResHeight = 600;
									}
									PelmetraLib.SetDeviceExtraDataPref(mContext,1,o);
									updateResolution();
								}							
								try { dialog.dismiss(); } catch (IllegalArgumentException e) { }
				             }
				         })

				       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				                  public void onClick(DialogInterface dialog, int whichButton) {                       
				                  }
				          })
				       .create();
				default:
					break;
			}
			}
			catch (Exception e) {
			}
			return null;
	}
	
	private void updateResolution() {
		// viewAsk is null until the export dialog has been opened once.
		if (viewAsk != null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((o.PbDownResWidth == 3840) ? R.string.resHigh : R.string.resLow);
		}
	}
	
	private void loadDateData(int year, int month, int day, boolean forceLoad) {
		LOG(TypeDefine.LL.V, "loadDateData(): year = " + year + ", month =" + month + ", day = " + day + ", forceReload = "
				+ forceLoad);

		{// update lastUpdateTimeCal if date is considered as today
			Calendar calDate = Calendar.getInstance();
			// Calendar months are 0-based, so month is the 1-based value.
			calDate.set(year, month-1, day);
			if (PlaybackHd_CgiBase.isToday(calDate.getTime())) lastUpdateTimeCal = Calendar.getInstance();
		}
		boolean requestRecordData = false;
		// A forced load always asks the task again; otherwise cached JSON is used and a request
		// goes out only when the cache is null or empty.
		if (forceLoad) {
			if (playbackCgiGetRecordTask != null) {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				requestRecordData = true;
			}
		} else {
			String jsonObjectString = null;
			if (isSingleChannel) {
				jsonObjectString = PlaybackCgiRecordData.getRecordDateDataByChannel(
						new int[] { VideoChannel }, year, month, day);
			} else {
				jsonObjectString = PlaybackCgiRecordData.getRecordDateDataByChannel(
						PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
			}
			if (jsonObjectString != null && !jsonObjectString.isEmpty()) {
				mCgiBase.addRecordDataByString(year, month, day, jsonObjectString);
			} else {
				// request data and wait
				if (playbackCgiGetRecordTask != null) {
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
					requestRecordData = true;
				}
			}
		}
		// The loading indicator shows only when a request was actually issued and a sub channel
		// exists.
		if (getSubChannel()!=null && requestRecordData) showScalePanelLoading();
		else hideScalePanelLoading();
	}

	private String genSDateTime(int year, int month, int day, int h, int m, int s){
		// Example: month 3, day 9, 7:05:00 gives "year/03/09 07:05:00".
		String sDate = year+"/"+((month < 10) ? "0" + month : month)+"/"+((day < 10) ? "0" + day : day);
		String sTime = ((h < 10) ? "0" + h : h)+":"+((m < 10) ? "0" + m : m)+":"+((s < 10) ? "0" + s : s);
		return  sDate+" "+sTime;
	}
	
	private boolean OnTouchMultiCutView(View v, MotionEvent e) {
		// Ignore all touch event before stop animation
		if (StartAnimationFlag) {
			return false;
		}

		// ACTION_MASK removes the pointer index, so extra-finger events match no case and are
		// consumed.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				prev.set(e.getX(), e.getY());
				mode = 1;
			break;

			case MotionEvent.ACTION_UP:
				if (mode == 1) {
					float curX = e.getX();
					float diffX = curX - prev.x;
					if (diffX != 0) {
						Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX=" + diffX);
						if (PBLibController != null) {
							// A swipe counts only past 80 times scale, e.g. 160 at scale 2; right
							// sends 24 and left 25, and if that returns false the touch is handled
							// as a click.
							if (Math.abs(diffX) > 80 * scale) {
								if (diffX > 0) {
									if (NextCutAnimation(24)) return true;
								} else {
									if (NextCutAnimation(25)) return true;
								}
							}
						}
					}
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
					if (v.getId() == R.id.frAdd) addSubChanel(selectChID);
					else  onClickSingleChPlayView(v);
				}
				// mode returns to 0 so an UP event without a matching DOWN does nothing.
				mode = 0;
			break;
		}
		return true;
	}
	
}
