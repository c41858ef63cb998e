package com.pelmetra.playback;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
    public static boolean IsCGIPB = true;
    public static String StartTime;
    private String PlayTime = "";
    private static int MultiChannel_Num = 4;
    public static int VideoChannel;
    public static LiveOO o;
    private boolean firstDrawFlag = true;
    private PlaybackCgiPBLibController PBLibController;
    private String DownloadFilename;
    private boolean isSingleChannel;
    private int PBLibChNum;
    private Context mContext;
    private TextView tvPlaybackTimePortrait;
    private TextView tvPlaybackTimeLandscape;
    private TextView tvPlaybackCH;
    private LinearLayout mCtrlBtnPanel;
    private String[] arrCH;

    private boolean isDeleteMode;
    private int selectChID;

    private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
    private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback ;
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
    private Handler CgiGetRecordTaskHandler;
    Handler pbLibControllerhandler;

    private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = 41;
    private FrameLayout playbackMultiChannel;
    private boolean IsAudioCmdFlag;

    private boolean IsHomeKey = true;

    /**
     * Delete mode ends and the multi-channel view is restored before the selected sub-channel is
     * removed.
     */
    private void handleDeleteSingleCH() {
        isDeleteMode = false;
        showPlaybackByMode();
        ShowLandPan(true);
        backToMultiChannel(true);
        LOG(LL.V, "selectChID = " + selectChID);
        deleteSubChanel(selectChID);
    }

    protected void goLive() {
        // Cloud connections switch back to the original address and port before going live. Hosts
        // containing "_" are resolved to an IP through PelmetraLib. Port 80 is left out of the URI,
        // so the URI is "host" for port 80 and "host:8080" otherwise.
        if (o.IsCloud) {
            o.IP = o.Org_IP;
            o.Port = o.Org_Port;
            if (o.IP.indexOf("_") > -1)
                o.IP = PelmetraLib.GetIPAddressFromHostname(o.IP);
            o.URI = o.Port.equals("80") ? o.IP : o.IP + ":" + o.Port;
        }
        // The updated LiveOO is handed to PelmetraLib before the screen finishes with result 801.
        PelmetraLib.setLiveOO(o);
        IsHomeKey = false;
        PlaybackCalendar.toLiveFlag = true;
        setResult(801,null);
        GoFinish();
    }

    /**
     * Forwards the playback library callbacks to pbLibControllerhandler.
     */
    private void preParePBLibCallback() {
        // Each playback event becomes a Message on pbLibControllerhandler. The what value, 1001 to
        // 1010, identifies the event and arg1 carries the sub-channel. arg2 or obj carries the
        // level, play time, channel bits, audio channel or switch flag. Handling therefore happens
        // on the handler's thread, in arrival order.
        PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {
            @Override
            public void cbVideoSubChannel(int mChannel, String DecodeChbit) {
                Message message = new Message();
                message.what = 1001;
                message.arg1 = mChannel;
                message.obj = DecodeChbit;
                pbLibControllerhandler.sendMessage(message);
            }

            @Override
            public void cbAudioChannel(int SubChannel, int AudioChannel) {
                Message message = new Message();
                message.what = 1002;
                message.arg1 = SubChannel;
                message.obj = AudioChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            @Override
            public void cbAudioSwitch(int SubChannel, boolean vs) {
                Message message = new Message();
                message.what = 1003;
                message.arg1 = SubChannel;
                message.obj = vs;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPause(int SubChannel) {
                Message message = new Message();
                message.what = 1004;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbStop(int SubChannel) {
                Message message = new Message();
                message.what = 1005;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPlay(int SubChannel) {
                Message message = new Message();
                message.what = 1006;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPlayFast(int SubChannel, int FastLvl) {
                Message message = new Message();
                message.what = 1007;
                message.arg1 = SubChannel;
                message.arg2 = FastLvl;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbPlayRewind(int SubChannel, int RewindLvl) {
                Message message = new Message();
                message.what = 1008;
                message.arg1 = SubChannel;
                message.arg2 = RewindLvl;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbPlaySeek(int SubChannel, String Playtime) {
                Message message = new Message();
                message.what = 1009;
                message.arg1 = SubChannel;
                message.obj = Playtime;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbTermination(int mCh) {
                Message message = new Message();
                message.what = 1010;
                message.arg1 = mCh;
                pbLibControllerhandler.sendMessage(message);
            }


            // These two act at once on the calling thread instead of going through the handler.
            @Override
            public void cbRtspLogout() {
                _RtspLogout();
            }

            @Override
            public void cbAudioCmdEnd() {
                IsAudioCmdFlag = false;
            }
        };

        // The controller is created only once. Later calls build a new callback object but do not
        // hand it to the existing controller.
        if (PBLibController == null)
            PBLibController = new PlaybackCgiPBLibController(this, o, DownloadFilename, IsCGIPB, PBControllerCb, false);


    }

    private void prePareGetRecordCallback() {
        // The callback and the task are each created once and then reused.
        if (getRecordCallback == null) {
            getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
                @Override
                public void cbGetRecordDataByDate(int year, int month, int day) {
                    String mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                    // Null or empty record data posts nothing, so the scale panel's loading state
                    // is left unchanged.
                    if ((mimStr != null) && (!mimStr.isEmpty())) {
                        CgiGetRecordTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The posted update is dropped once the screen is finishing.
                                if (!isFinishing()) {
                                    addRecordDataByString(year, month, day, mimStr);

                                    hideScalePanelLoading();
                                }
                            }
                        });
                    }

                }

                @Override
                public void cbGetRecordDataByMonth(int year, int month) {
                }
            };
        }
        if (playbackCgiGetRecordTask == null) {
            playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
        }

    }

    private void StartLoadData(String s, boolean reinitParam) {
        // StartTime and PlayTime both take the new value before CalcStartTime. The time labels
        // show whatever StartTime holds after that call.
        PBLibChNum = 1;
        StartTime = s;
        PlayTime = s;
        CalcStartTime();
        if (isSingleChannel)
            tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
        tvPlaybackTimePortrait.setText(StartTime);
        tvPlaybackTimeLandscape.setText(StartTime);
        mCtrlBtnPanel.setVisibility(View.INVISIBLE);

        // A full reload redraws from the first frame. reInitParam runs only when the device does
        // not play back over RTSP.
        if (reinitParam) {
            firstDrawFlag = true;
            if (!o.IsSupportRtspPlayback)
                reInitParam();
        }
        // This runs for both full and partial reloads and passes the same flag on.
        setSubChannelToPBLibController(reinitParam);

        LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
    }

    private void ReStartLoadData(String s, boolean flag) {
        boolean hasOpen = false;
        // A slot value above 0 marks an open channel.
        for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
            if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0) {
                hasOpen = true;
                break;
            }
        }

        if (hasOpen)
            StartLoadData(s, flag);
        else {
            // With every slot empty, slot 0 is set back to channel 1 before finishing, so the
            // record data never ends with no channel at all.
            PlaybackCgiRecordData.VideoMultiChannels[0] = 1;
            GoFinish();
        }
    }

    /**
     * Builds the channel title list and refreshes the channel labels.
     *
     * @param Init true , do not updateView
     */
    public void setArrCHTitle(boolean Init) {
        // With no video channels, arrCH keeps whatever it held before.
        if (o.VideoChNum > 0) {
            arrCH = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                // ChannelTitle is read 1-based, so channel i + 1 takes index i + 1. A null or
                // empty title falls back to "CH" plus the number, for example "CH3".
                arrCH[i] = ((o.ChannelTitle[i + 1] != null) && (!o.ChannelTitle[i + 1].isEmpty()) ?
                        o.ChannelTitle[i + 1] : "CH" + (i + 1));
            }
            PelmetraLib.updateChannelTitlePref(mContext, o);
        }

        // Init callers only need the title list built; no view is touched.
        if (Init)
            return;
        if (isSingleChannel)
            tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
        else {
            // Each page shows NVR_CUT_BASE slots, and start_index and count bound them as
            // [start_index, count). The panel number is NVR_CUT_BASE * 10 + page, with the first
            // page being 1. So 42 is base 4, page 2, and covers slots 4 to 7. 64 is base 6, page
            // 4, and covers slots 18 to 23. 50 is base 4, page 10, and covers slots 36 to 39.
            // First pages (41, 61, 91, 161) and any unlisted pair keep the default 0 to
            // NVR_CUT_BASE.
            int start_index = 0, count = NVR_CUT_BASE;
            if (playbackMultiChannel == null)
                return ;
            if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
                start_index = 4;
                count = 8;
            } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
                start_index = 8;
                count = 12;
            } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
                start_index = 12;
                count = 16;
            }
            else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
                start_index = 6;
                count = 12;
            } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
                start_index = 12;
                count = 18;
            } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
                start_index = 9;
                count = 18;
            }
            else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
                start_index = 16;
                count = 20;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
                start_index = 20;
                count = 24;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
                start_index = 24;
                count = 28;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
                start_index = 28;
                count = 32;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
                start_index = 32;
                count = 36;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
                start_index = 36;
                count = 40;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
                start_index = 40;
                count = 44;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
                start_index = 44;
                count = 48;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
                start_index = 48;
                count = 52;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
                start_index = 52;
                count = 56;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
                start_index = 56;
                count = 60;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
                start_index = 60;
                count = 64;
            } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
                start_index = 18;
                count = 24;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
                start_index = 24;
                count = 30;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
                start_index = 30;
                count = 36;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
                start_index = 36;
                count = 42;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
                start_index = 42;
                count = 48;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
                start_index = 48;
                count = 54;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
                start_index = 54;
                count = 60;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
                start_index = 60;
                count = 66;
            }
            else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
                start_index = 18;
                count = 27;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
                start_index = 27;
                count = 36;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
                start_index = 36;
                count = 45;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
                start_index = 45;
                count = 54;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
                start_index = 54;
                count = 63;
            }
            else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
                start_index = 63;
                count = 72;
            }
            else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
                start_index = 16;
                count = 32;
            } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
                start_index = 32;
                count = 48;
            } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
                start_index = 48;
                count = 64;
            }

            // A child view's id equals its slot index. A slot value of 0 means the slot is empty.
            // Filled slots hold 1-based channel numbers, hence the -1 into arrCH. The length check
            // skips slots past the end of the record array.
            for (int i = start_index; i < count; i++) {
                View view = playbackMultiChannel.findViewById(i);

                if (view != null) {
                    TextView t = view.findViewById(R.id.tvCH);

                    if ((t != null) && (PlaybackCgiRecordData.VideoMultiChannels != null)
                            && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                            && (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)) {
                        t.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[i] - 1]);
                    }
                }
            }
        }

    }

    /**
     * Channels not yet selected in the multi-channel view.
     * @return 1-based channel numbers
     */
    private int[] getSelectableChannelNums() {
        int[] ListsDialog;
        // The array is sized by the channels still unselected, so 8 channels with 3 selected gives
        // 5 entries. If the selection flags mark fewer channels than getSubChannelNumbers reports,
        // the count check keeps writes inside the array. If they mark more, the trailing entries
        // stay 0.
        int hasSelected = PlaybackCgiRecordData.getSubChannelNumbers();
        int selectNums = o.VideoChNum - hasSelected;
        ListsDialog = new int[selectNums];
        int i, count = 0;
        boolean mulitChannelSelected[] = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        for (i = 0; i < o.VideoChNum; i++) {
            if (!mulitChannelSelected[i]) {
                if (count < selectNums) {
                    ListsDialog[count] = i + 1;
                    count++;
                }
            }
        }
        return ListsDialog;
    }

    private String[] getSelectableChannelNames() {
        String[] ListsDialog;
        // Sizing and the count check match getSelectableChannelNums, so names and numbers line up
        // index for index. Unfilled trailing entries stay null.
        int hasSelected = PlaybackCgiRecordData.getSubChannelNumbers();
        int selectNums = o.VideoChNum - hasSelected;
        ListsDialog = new String[selectNums];
        int i, count = 0;
        boolean mulitChannelSelected[] = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        for (i = 0; i < o.VideoChNum; i++) {
            if (!mulitChannelSelected[i]) {
                if (count < selectNums) {
                    ListsDialog[count] = arrCH[i];
                    count++;
                }
            }
        }
        return ListsDialog;
    }

    /**
     * Moves the multi-channel view to the next panel (keyCode 25) or to the previous one (any other keyCode).
     */
    private boolean NextCutAnimation(int keyCode)
    {
        // A rightward move needs channels beyond the current page. For example, 42 ends at slot 8,
        // so it moves only when VideoChNum > 8. The last page of each base (56, 71, 98, 164) has
        // no entry and never moves right. NVR_CUT_PANEL is not changed in this branch.
        if(keyCode == 25)
        {
            Log.d("CutPanel", "NextCutAnimation Right!");
            if(NVR_CUT_BASE == 4) {
                if ((NVR_CUT_PANEL == 41 && o.VideoChNum > 4) || (NVR_CUT_PANEL == 42 && o.VideoChNum > 8) || (NVR_CUT_PANEL == 43 && o.VideoChNum > 12)
                        || (NVR_CUT_PANEL == 44 && o.VideoChNum > 16) || (NVR_CUT_PANEL == 45 && o.VideoChNum > 20)|| (NVR_CUT_PANEL == 46 && o.VideoChNum > 24)|| (NVR_CUT_PANEL == 47 && o.VideoChNum > 28)
                        || (NVR_CUT_PANEL == 48 && o.VideoChNum > 32)|| (NVR_CUT_PANEL == 49 && o.VideoChNum > 36)|| (NVR_CUT_PANEL == 50 && o.VideoChNum > 40)|| (NVR_CUT_PANEL == 51 && o.VideoChNum > 44)
                        || (NVR_CUT_PANEL == 52 && o.VideoChNum > 48)|| (NVR_CUT_PANEL == 53 && o.VideoChNum > 52)|| (NVR_CUT_PANEL == 54 && o.VideoChNum > 56)|| (NVR_CUT_PANEL == 55 && o.VideoChNum > 60))
                {
                    Log.e("CutPanel", "NextCutAnimation Right!!! >>>>>>");
                    startMultiCutMoveAnimation(R.id.imgBtn4CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 6)
            {
                if( (NVR_CUT_PANEL == 61 && o.VideoChNum > 6)|| (NVR_CUT_PANEL == 62 && o.VideoChNum > 12) || (NVR_CUT_PANEL == 63 && o.VideoChNum > 18)|| (NVR_CUT_PANEL == 64 && o.VideoChNum > 24)
                        || (NVR_CUT_PANEL == 65 && o.VideoChNum > 30)|| (NVR_CUT_PANEL == 66 && o.VideoChNum > 36)|| (NVR_CUT_PANEL == 67 && o.VideoChNum > 42)|| (NVR_CUT_PANEL == 68 && o.VideoChNum > 48)
                        || (NVR_CUT_PANEL == 69 && o.VideoChNum > 54)|| (NVR_CUT_PANEL == 70 && o.VideoChNum > 60) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn6CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 9)
            {
                if( (NVR_CUT_PANEL == 91 && o.VideoChNum > 9) || (NVR_CUT_PANEL == 92 && o.VideoChNum > 18) || (NVR_CUT_PANEL == 93 && o.VideoChNum > 27)|| (NVR_CUT_PANEL == 94 && o.VideoChNum > 36)
                        || (NVR_CUT_PANEL == 95 && o.VideoChNum > 45)|| (NVR_CUT_PANEL == 96 && o.VideoChNum > 54)|| (NVR_CUT_PANEL == 97 && o.VideoChNum > 63) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn9CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 16)
            {
                if( (NVR_CUT_PANEL == 161 && o.VideoChNum > 16)|| (NVR_CUT_PANEL == 162 && o.VideoChNum > 32) || (NVR_CUT_PANEL == 163 && o.VideoChNum > 48) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn16CH, keyCode);
                }
            }
        }
        else
        {
            Log.d("CutPanel", "NextCutAnimation Left!");
            // A leftward move lowers the panel number by two before the shared animation call, so
            // 44 becomes 42. Page 2 of each base (42, 62, 92, 162) keeps its number and sets
            // MultiChannel_Num instead. Page 1, or any panel not listed, returns without
            // animating.
            if(NVR_CUT_BASE == 4) {
                if(NVR_CUT_PANEL == 56) {
                    NVR_CUT_PANEL = 54;
                } else if(NVR_CUT_PANEL == 55) {
                    NVR_CUT_PANEL = 53;
                } else if(NVR_CUT_PANEL == 54) {
                    NVR_CUT_PANEL = 52;
                }  else if(NVR_CUT_PANEL == 53) {
                    NVR_CUT_PANEL = 51;
                }  else if(NVR_CUT_PANEL == 52) {
                    NVR_CUT_PANEL = 50;
                }  else if(NVR_CUT_PANEL == 51) {
                    NVR_CUT_PANEL = 49;
                } else if(NVR_CUT_PANEL == 50) {
                    NVR_CUT_PANEL = 48;
                } else if(NVR_CUT_PANEL == 49){
                    NVR_CUT_PANEL = 47;
                }else if(NVR_CUT_PANEL == 48){
                    NVR_CUT_PANEL = 46;
                }else if(NVR_CUT_PANEL == 47){
                    NVR_CUT_PANEL = 45;
                }else if(NVR_CUT_PANEL == 46){
                    NVR_CUT_PANEL = 44;
                } else if(NVR_CUT_PANEL == 45){
                    NVR_CUT_PANEL = 43;
                } else if(NVR_CUT_PANEL == 44){
                    NVR_CUT_PANEL = 42;
                } else if(NVR_CUT_PANEL == 43){
                    NVR_CUT_PANEL = 41;
                } else if(NVR_CUT_PANEL == 42){
                    MultiChannel_Num = 16;
                } else {
                    return true;
                }
                Log.e("CutPanel", "NextCutAnimation Left!!! >>>>>>");
                startMultiCutMoveAnimation(R.id.imgBtn4CH, keyCode);
            }
            else if(NVR_CUT_BASE == 6)
            {
                if( NVR_CUT_PANEL == 71) {
                    NVR_CUT_PANEL = 69;
                }else if( NVR_CUT_PANEL == 70) {
                    NVR_CUT_PANEL = 68;
                } else if( NVR_CUT_PANEL == 69) {
                    NVR_CUT_PANEL = 67;
                } else if( NVR_CUT_PANEL == 68) {
                    NVR_CUT_PANEL = 66;
                } else if( NVR_CUT_PANEL == 67) {
                    NVR_CUT_PANEL = 65;
                } else if( NVR_CUT_PANEL == 66) {
                    NVR_CUT_PANEL = 64;
                } else if( NVR_CUT_PANEL == 65) {
                    NVR_CUT_PANEL = 63;
                } else if( NVR_CUT_PANEL == 64) {
                    NVR_CUT_PANEL = 62;
                } else if( NVR_CUT_PANEL == 63) {
                    NVR_CUT_PANEL = 61;
                } else{
                    if(NVR_CUT_PANEL != 62)
                        return true;

                    MultiChannel_Num = 16;
                }

                startMultiCutMoveAnimation(R.id.imgBtn6CH, keyCode);
            }
            else if(NVR_CUT_BASE == 9)
            {
                if( NVR_CUT_PANEL == 98) {
                    NVR_CUT_PANEL = 96;
                } else if( NVR_CUT_PANEL == 97) {
                    NVR_CUT_PANEL = 95;
                } else if( NVR_CUT_PANEL == 96) {
                    NVR_CUT_PANEL = 94;
                } else if( NVR_CUT_PANEL == 95) {
                    NVR_CUT_PANEL = 93;
                } else if( NVR_CUT_PANEL == 94) {
                    NVR_CUT_PANEL = 92;
                }else if( NVR_CUT_PANEL == 93) {
                    NVR_CUT_PANEL = 91;
                } else {

                    if( NVR_CUT_PANEL != 92)
                        return true;
                    MultiChannel_Num = 0;
                }

                startMultiCutMoveAnimation(R.id.imgBtn9CH, keyCode);
            }
            else if(NVR_CUT_BASE == 16)
            {
                if( NVR_CUT_PANEL == 164) {
                    NVR_CUT_PANEL = 162;
                } else if( NVR_CUT_PANEL == 163) {
                    NVR_CUT_PANEL = 161;
                } else {
                    if( NVR_CUT_PANEL != 162)
                        return true;

                    MultiChannel_Num = 0;
                }

                startMultiCutMoveAnimation(R.id.imgBtn16CH, keyCode);
            }

        }
        // The key is reported as handled in every case, including when nothing moved.
        return true;
    }
}
