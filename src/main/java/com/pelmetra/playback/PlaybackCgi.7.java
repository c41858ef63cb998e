package com.pelmetra.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.util.Calendar;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
    public static boolean IsCGIPB = true;
    public static int SelectedIndex;
    public static int VideoChannel;
    public static LiveOO o;
    private AlertDialog ExportDialog;
    private int PBLibChNum;
    private PlaybackCgiPBLibController PBLibController;
    private Calendar lastUpdateTimeCal;
    private Context mContext;
    private Bitmap m_bmp;
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
    private String strRtspSeekDateTime = "";
    private String strRtspSeekParam = "";
    private String strRtspSeekDateTimeTmp = "";
    private View viewAsk;
    private int selectChID;
    private Matrix matrix;
    private int mode;
    private PointF prev;
    int screenHeight;
    int screenWidth;
    private boolean portrait_mode;
    private String DownloadFilename;
    private int EXP_INDEX;
    private boolean StartAnimationFlag;
    long tmpRtspPbTime;
    Handler rtspSeekTimerHandler;
    private View.OnClickListener clickButton;
    Handler reinitImageSizeHandler;

    private long lastSeekTime;
    private long SEEK_CMD_DELAY_TIME; // ms

    /**
     * Every call overwrites the seek target first, so a deferred send made later by the timer
     * handler can only see the newest position. The empty message carries no data of its own.
     */
    private void RtspSeek(int year, int month, int day, int hour, int min, int sec) {
        tmpRtspPbTime = 0;
        strRtspSeekDateTime = genSDateTime(year, month, day, hour, min, sec);
        strRtspSeekParam = "seek" + "\n"
                + "year:" + year + "\n"
                + "month:" + month + "\n"
                + "day:" + day + "\n"
                + "hour:" + hour + "\n"
                + "min:" + min + "\n"
                + "sec:" + sec;

        // While the user is still dragging the bar, nothing is sent; only the target fields above
        // are updated.
        if (TouchingBarFlag == false) {
            long elapsed = System.currentTimeMillis() - lastSeekTime;
            // Seeks are throttled to one per SEEK_CMD_DELAY_TIME. A request that comes too soon is
            // deferred for the time that remains, never dropped.
            if (elapsed < SEEK_CMD_DELAY_TIME) {
                // too soon after the last seek: send it later instead
                long delay = SEEK_CMD_DELAY_TIME - elapsed;
                // Only one deferred seek is queued at a time. Later requests just replace the
                // target fields, so rapid seeks collapse into one.
                if (!rtspSeekTimerHandler.hasMessages(0))
                    rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delay);
                return;
            }

            PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
            // Keeps the date-time of the seek that was actually sent.
            strRtspSeekDateTimeTmp = strRtspSeekDateTime;
            lastSeekTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds "yyyy/MM/dd HH:mm:ss", the format that clickStartTime parses back. Month 3 and hour 9
     * become "03" and "09"; the year is not padded.
     */
    private String genSDateTime(int year, int month, int day, int hour, int min, int sec) {
        String s = "" + year + "/" +
                (month < 10 ? "0" + month : month) + "/" +
                (day < 10 ? "0" + day : day) + " ";

        s += "" +
                (hour < 10 ? "0" + hour : hour) + ":" +
                (min < 10 ? "0" + min : min) + ":" +
                (sec < 10 ? "0" + sec : sec);
        return s;
    }

    private ImageView ivEvEnableBtn;
    private ImageView ivEvTranscodeBtn;
    private ImageView ivPbViewRewind;
    private ImageView ivPbViewPlay;
    private ImageView ivPbViewFast;
    private boolean IsHomeKey = true;
    private boolean GoDownloadFlag = false;

    private boolean TouchingBarFlag = false;

    /**
     * Toggles edit mode first and then configures the UI for the new state. Calling this twice
     * restores the previous mode.
     */
    private void SetEditVideoEn(boolean isAutoPlay) {
        toggleEditVideoBar();
        ShowLandPan(true);
        if (isEditVideo) {
            PB_Pause();
            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
            ivEvTranscodeBtn.setVisibility(View.VISIBLE);
            ivPbViewRewind.setEnabled(false);
            ivPbViewPlay.setEnabled(false);
            ivPbViewFast.setEnabled(false);
        } else {
            // When leaving edit mode after a download request on a non-RTSP device, playback
            // resumes even without isAutoPlay.
            if (isAutoPlay || (GoDownloadFlag && !o.IsSupportRtspPlayback)) {
                PB_Play();
            }
            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
            ivEvTranscodeBtn.setVisibility(View.GONE);
            ivPbViewRewind.setEnabled(true);
            ivPbViewPlay.setEnabled(true);
            ivPbViewFast.setEnabled(true);
        }
    }

    private void setExportButtonOrientation() {
        if (viewAsk == null)
            return;
        LinearLayout llAskEv1 = (LinearLayout) viewAsk.findViewById(R.id.llExportButton1);
        if (llAskEv1 == null)
            return;
        LinearLayout llAskEv2 = (LinearLayout) viewAsk.findViewById(R.id.llExportButton2);
        if (portrait_mode) {
            llAskEv1.setOrientation(LinearLayout.VERTICAL);
            llAskEv2.setOrientation(LinearLayout.VERTICAL);

        } else {
            llAskEv1.setOrientation(LinearLayout.HORIZONTAL);
            llAskEv2.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    private String evtStartTime;
    private String evtEndTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvRange;
    boolean IsStartTime; /* True:Start Time, False:End Time */
    boolean IsInTimeRange;
    private int dateYY;
    private int dateMM;
    private int dateDD;
    private int newHH;
    private int newMM;
    private int newSS;
    private View PickerDateTimerView;

    /**
     * The export dialog opens only for a clip of 1 to maxTimeRangeMillisSec/1000 seconds. Anything
     * else only shows errTimeRange.
     */
    private void EditVideoOkToTranscode() {
        PlaybackTVideoFile mEditVideoTime = getEditTime();

        int ev_sec_Range = mEditVideoTime.seconds;
        LOG(TypeDefine.LL.V, "seconds = " + ev_sec_Range);
        if (ev_sec_Range > 0 && ev_sec_Range <= (int)(maxTimeRangeMillisSec/1000L)) {
            evtStartTime = date2timeStr(mEditVideoTime.startTime.getTime());
            evtEndTime = date2timeStr(mEditVideoTime.endTime.getTime());
            // viewAsk must point at this dialog's view before setExportButtonOrientation and
            // updateResolution run, because both look up views through it.
            viewAsk = null;
            viewAsk = View.inflate(this, R.layout.device_pb_cgi_dialog, null);
            ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
            ExportDialog.setView(viewAsk, 0, 0, 0, 0);
            ExportDialog.show();
            String StartTitle = getString(R.string.starttime_);
            TextView tvSTimeTitle = (TextView) viewAsk.findViewById(R.id.tvSTimeTitle);
            // The dialog title uses the shared start-time label minus its last character.
            tvSTimeTitle.setText(StartTitle.substring(0, StartTitle.length() - 1));
            tvStartTime = (TextView) viewAsk.findViewById(R.id.tvStartTime);
            tvStartTime.setText(evtStartTime);
            tvStartTime.setOnClickListener(clickButton);
            String EndTitle = getString(R.string.endtime_);
            TextView tvETimeTitle = (TextView) viewAsk.findViewById(R.id.tvETimeTitle);
            tvETimeTitle.setText(EndTitle.substring(0, EndTitle.length() - 1));
            tvEndTime = (TextView) viewAsk.findViewById(R.id.tvEndTime);
            tvEndTime.setText(evtEndTime);
            tvEndTime.setOnClickListener(clickButton);

            tvRange = (TextView) viewAsk.findViewById(R.id.tvRange);

            // A positive value is shown as given and marks the range valid without re-checking the
            // fields.
            UpdateTimeRange(ev_sec_Range);

            setExportButtonOrientation();

            if (o.IsSupportRecordPath) {
                viewAsk.findViewById(R.id.tvResolution).setOnClickListener(clickButton);

                String DefaultRes = "";
                // A malformed saved value is swallowed here, and the current width and height on o
                // are kept.
                try {
                    // saved resolution is stored as "WIDTHxHEIGHT"
                    DefaultRes = PelmetraLib.GetDeviceExtraDataPref(this, 1, o, "");
                    if (!DefaultRes.equals("")) {
                        o.PbDownResWidth = Integer.parseInt(DefaultRes.split("x")[0], 10);
                        o.PbDownResHeight = Integer.parseInt(DefaultRes.split("x")[1], 10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateResolution();
            }
            else
                viewAsk.findViewById(R.id.llResolution).setVisibility(View.GONE);

            final Button mSave2media = (Button) viewAsk.findViewById(R.id.btnSave2media);
            mSave2media.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // EXP_INDEX selects the export target passed to PlaybackCgiDownload: 4, 1,
                        // 2 or 3 for the four buttons, and 0 on cancel.
                        EXP_INDEX = 4;
                        StartDownload();
                    }
                });
            final Button mSave2device = (Button) viewAsk.findViewById(R.id.btnSave2device);
            mSave2device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 1;
                        StartDownload();
                    }
                });
            final Button mEmail = (Button) viewAsk.findViewById(R.id.btnEmail);
            mEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 2;
                        StartDownload();

                    }
                });
            final Button mExport2avi = (Button) viewAsk.findViewById(R.id.btnExport);
            mExport2avi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 3;
                        StartDownload();
                    }
                });
            final Button mCancel = (Button) viewAsk.findViewById(R.id.btnCancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 0;
                        if (ExportDialog != null) {
                            // dismiss can throw IllegalArgumentException once the dialog's window
                            // is gone, so it is ignored.
                            try{
                                ExportDialog.dismiss();
                            } catch(IllegalArgumentException ignored) {
                            }
                        }
                    }
                });
        } else {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
        }
    }

    /**
     * Seeds the pickers from the tapped field. Picked values stay in fields until OK writes them
     * back, and Cancel leaves the text unchanged.
     */
    private void clickStartTime(boolean aIsStartTime) {

        IsStartTime = aIsStartTime;

        final int alarmMaxNum = 24;
        final int alarmMaxNum2 = 60;

        PickerDateTimerView = View.inflate(PlaybackCgi.this, R.layout.picker_date_and_timer, null);

        // text is formatted as "yyyy/MM/dd HH:mm:ss"
        String TimeStr = IsStartTime ? tvStartTime.getText().toString().trim() : tvEndTime.getText().toString().trim();
        String yymmdd = TimeStr.split(" ")[0];
        String hhmmss = TimeStr.split(" ")[1];

        dateYY = Integer.parseInt(yymmdd.split("/")[0]);
        dateMM = Integer.parseInt(yymmdd.split("/")[1]);
        dateDD = Integer.parseInt(yymmdd.split("/")[2]);

        newHH = Integer.parseInt(hhmmss.split(":")[0]);
        newMM = Integer.parseInt(hhmmss.split(":")[1]);
        newSS = Integer.parseInt(hhmmss.split(":")[2]);

        DatePicker pick1 = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
        // DatePicker months are 0-based, while the text and the fields are 1-based.
        pick1.init(dateYY, dateMM - 1, dateDD, new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dateYY = year;
                    dateMM = monthOfYear + 1;
                    dateDD = dayOfMonth;
                    Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);
                }
            });

        String[] strHH = new String[alarmMaxNum];
        String[] strMMSS = new String[alarmMaxNum2];
        for (int i = 0; i < alarmMaxNum; i++)
            strHH[i] = (i < 10 ? "0" : "") + i;

        for (int i = 0; i < alarmMaxNum2; i++) {
            strMMSS[i] = (i < 10 ? "0" : "") + i;
        }

        NumberPicker picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);

        // With a minimum of 0, the picker value equals the array index, so the value is the hour,
        // minute or second itself.
        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum - 1);
        picker.setDisplayedValues(strHH);
        picker.setValue(newHH);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newHH = newVal;
                }
            });

        picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);

        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum2 - 1);
        picker.setDisplayedValues(strMMSS);
        picker.setValue(newMM);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newMM = newVal;
                }
            });

        picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);

        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum2 - 1);
        picker.setDisplayedValues(strMMSS);
        picker.setValue(newSS);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newSS = newVal;
                }
            });

        PelmetraLib.NewAlertDialogBuilder(PlaybackCgi.this).setTitle(IsStartTime ? R.string.starttime_ : R.string.endtime_)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateDateTime();
                        }
                    })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                .setView(PickerDateTimerView).show();
    }

    private void UpdateDateTime() {
        String UpdateString = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD) + " " + GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);
        if (IsStartTime) { tvStartTime.setText(UpdateString);
        } else { tvEndTime.setText(UpdateString); }

        // Passing 0 forces the range to be recomputed and validated from the edited start and end
        // text.
        UpdateTimeRange(0);

    }

    /**
     * Pads to two digits, so 7 becomes "07".
     */
    private String GP(int aNum) {
        return ((aNum < 10) ? "0" + aNum : "" + aNum);
    }

    /* seconds > 0 shows that range; otherwise the range is taken from the start/end fields */
    private void UpdateTimeRange(int seconds) {
        // IsInTimeRange gates StartDownload. It is cleared here whenever the fields give an
        // invalid or too long range.
        IsInTimeRange = true;

        String minuteTxt = " " + getString(R.string.timeMinute);
        String secondTxt = " " + getString(R.string.timeSecond);

        if (seconds > 0) {
            String tTimeRange = "" + seconds;
            // 125 seconds is shown as "2 min 5 sec", using localized unit strings.
            if (seconds > 59) {
                int min = seconds / 60;
                int sec = seconds % 60;
                tTimeRange = min + minuteTxt + " " + sec + secondTxt;
            } else
                tTimeRange += secondTxt;
            tvRange.setText(tTimeRange);
        } else {
            String StartTimeStr = tvStartTime.getText().toString().trim();
            String EndTimeStr = tvEndTime.getText().toString().trim();
            // A result of 0 or more means the start is not before the end, and the range is
            // rejected.
            if (PelmetraLib.isStartEndRange(StartTimeStr, EndTimeStr) >= 0) {
                PelmetraLib.showToast(mContext, R.string.errTimeRange);
                tvRange.setText("0" + secondTxt);
                IsInTimeRange = false;
            } else {
                int diff = PelmetraLib.getStartEndRangeDiff(StartTimeStr, EndTimeStr);
                if (diff > 1800) { // more than 30mins
                    PelmetraLib.showToast(mContext, R.string.errTimeRangeMax);
                    tvRange.setText("0" + secondTxt);
                    IsInTimeRange = false;
                } else {
                    seconds = diff;
                    String tTimeRange = "" + seconds;
                    if (seconds > 59) {
                        int min = seconds / 60;
                        int sec = seconds % 60;
                        tTimeRange = min + minuteTxt + " " + sec + secondTxt;
                    } else
                        tTimeRange += secondTxt;
                    tvRange.setText(tTimeRange);
                }
            }
        }
    }

    /**
     * Does nothing but warn while the range is invalid.
     */
    private void StartDownload() {
        if (IsInTimeRange) {
            // Must be set before SetEditVideoEn so that leaving edit mode resumes playback on
            // non-RTSP devices.
            GoDownloadFlag = true;

            String StartTimeStr = tvStartTime.getText().toString().trim();
            String EndTimeStr = tvEndTime.getText().toString().trim();

            if (ExportDialog != null) {
                try {
                    ExportDialog.dismiss();
                } catch(IllegalArgumentException ignored) {
                }
            }

            // The argument false only stops autoplay; edit mode is still toggled.
            SetEditVideoEn(false);

            Intent ff = new Intent(this, (PlaybackCgiDownload.class));

            // The request is handed over through static fields, so they are all set before
            // startActivity.
            PlaybackCgiDownload.o = o;
            PlaybackCgiDownload.StartTime = StartTimeStr;
            PlaybackCgiDownload.EndTime = EndTimeStr;
            PlaybackCgiDownload.VideoChannel = VideoChannel;
            PlaybackCgiDownload.ExportIndex = EXP_INDEX;
            // Cloud devices use their uuid as the folder, and the others use the selected device
            // index.
            PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : SelectedIndex + "";
            PlaybackCgiDownload.IsCGIPB = IsCGIPB;

            PlaybackCgiDownload.DownloadFilename = (IsCGIPB) ? "" : DownloadFilename;

            // Marks that leaving this screen is not a Home press.
            IsHomeKey = false;
            PlaybackCgiDownload.startDownload = false;
            startActivity(ff);
        } else {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
        }
    }

    private void clickResolution() {
        // Any width other than 3840 preselects the low option (index 0).
        final int DefaultRes = o.PbDownResWidth == 3840 ? 1 : 0;
        PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backup_res)
            .setSingleChoiceItems(R.array.PbDownResolution, DefaultRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves only on an actual change. Index 1 is 3840x2176 and index 0 is
                        // 800x600. The value is stored in extra-data slot 1, which
                        // EditVideoOkToTranscode reads back.
                        if ((which == 0 && o.PbDownResWidth != 800) || (which == 1 && o.PbDownResWidth != 3840)) {
                            if (which == 1) {
                                o.PbDownResWidth = 3840;
                                o.PbDownResHeight = 2176;
                            }
                            else {
                                o.PbDownResWidth = 800;
                                o.PbDownResHeight = 600;
                            }
                            PelmetraLib.SetDeviceExtraDataPref(getApplicationContext(), 1, o );
                            updateResolution();
                        }

                        try {
                            dialog.dismiss();
                        } catch(IllegalArgumentException ignored) {
                        }
                    }
                })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
            .show();
    }

    private void updateResolution() {
        if (viewAsk !=null)
            ((TextView) viewAsk.findViewById(R.id.tvResolution)).setText(o.PbDownResWidth == 3840 ? R.string.resHigh : R.string.resLow);
    }

    /**
     * month is 1-based here, while Calendar months are 0-based.
     */
    private void loadDateData(int year, int month, int day, boolean doQuery) {
        LOG(TypeDefine.LL.V, "loadDateData(): year = " + year + ", month =" + month + ", day = " + day + ", forceReload = " + doQuery);
        Calendar selDay = Calendar.getInstance();
        selDay.set(year, month - 1, day);

        if (isToday(selDay.getTime()))
            lastUpdateTimeCal = Calendar.getInstance();

        boolean isGetDataFromDatabase = false;
        boolean isQueryingServer = false;

        // Cached day data is used unless doQuery forces a server query.
        if (!doQuery) {
            // check existing data
            String jsonStr;

            if (isSingleChannel)
                jsonStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
            else
                jsonStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);

            if (jsonStr != null && !jsonStr.isEmpty())
            {
                addRecordDataByString(year, month, day, jsonStr);
                isGetDataFromDatabase = true;
            }
        }

        // The server is queried only when nothing was cached and a query task exists.
        if (!isGetDataFromDatabase && playbackCgiGetRecordTask != null) {
            // query data from server.
            playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
            isQueryingServer = true;
        }

        String sub = getSubChannel();
        // The loading indicator appears only while a server query runs and a sub-channel exists.
        if (sub != null && isQueryingServer)
            showScalePanelLoading();
        else
            hideScalePanelLoading();
    }

    /***** CUT Section *****/
    private boolean isSingleChannel = false;

    /**
     * All events are consumed. Touches are ignored while a slide animation runs.
     */
    private boolean OnTouchMultiCutView(View v, MotionEvent event) {
        if (StartAnimationFlag) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            prev.set(event.getX(), event.getY());
            mode = 1;
            break;

        case MotionEvent.ACTION_UP:
            // mode 1 means a press began on this view. Moves are not tracked, so only the
            // down-to-up X distance counts.
            if (mode == 1) {
                float moveDiff = event.getX() - prev.x;
                if (moveDiff != 0) {
                    Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX=" + moveDiff);

                    // Slide Next/Prev
                    if (PBLibController != null
                            && Math.abs(moveDiff) > 80) {
                        boolean isForward = moveDiff > 0;
                        if (isForward) {
                            // Slide Back...
                            if (NextCutAnimation(24)) {
                                return true;
                            }

                        } else {
                            // Slide Next...
                            if (NextCutAnimation(25)) {
                                return true;
                            }

                        }
                    }
                }

                // A short or zero move, or a slide that did not start, is treated as a tap.
                Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");

                if (v.getId() == R.id.frAdd) {
                    addSubChanel(selectChID);

                }
                else {
                    onClickSingleChPlayView(v);
                }
            }
            mode = 0;
            break;
        }
        return true;
    }//onTouch end



    //for ZoomScale start
    public void minZoom()
    {
        if (m_bmp == null) return;

        float minScaleRatio = (float) screenWidth / (float) m_bmp.getWidth();
        float minScaleRatioV = (float) screenHeight / (float) m_bmp.getHeight();

        // The smaller ratio wins so the whole bitmap fits. For example, a 1080x1920 screen and a
        // 1920x1080 bitmap give min(0.5625, 1.78) = 0.5625.
        if ((minScaleRatio >= minScaleRatioV)) {
            minScaleRatio = minScaleRatioV;
        }

        // postScale multiplies onto the current matrix; it does not replace it.
        matrix.postScale(minScaleRatio, minScaleRatio);
    }

    private void reinitImageSize(){
        // Resizing is deferred by 300 ms through message 3.
        reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
    }
    //for ZoomScale end
}
