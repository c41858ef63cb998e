package push.lite.pelmetra.com;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PlaybackHd_Cgi implements TypeDefine {
    private String TAG = "kPlaybackCGI";				// For Debug.

    private int NVR_CUT_BASE = 4;		// 4, 6, 9 or 16 channels per page
    private int NVR_CUT_PANEL = 41;		// Base * 10 + page number

    /**
     * These static fields are shared by all instances, so the chosen grid outlives this object.
     */
    private static int MultiChannel_Num = 4;
    private boolean ForceReLayout = false;
    private boolean MustRemoveAllViews = false;
    private boolean portrait_mode;

    private static int MultiChannel_Row = 2;
    private static int MultiChannel_Col = 2;
    private boolean isSingleChannel;

    private String[] arrCH;
    private int VideoChannel;

    private boolean Reload = false;

    private String PlayTime = "";
    private boolean firstDrawFlag = true;
    private boolean GoDownloadFlag = false;
    private Bitmap m_bmp;

    private int PBLibChNum;
    private ByteBuffer AudioByteBuf;
    private PlaybackCgiPBLibController PBLibController;

    private RelativeLayout rlControllerSwitchContainer;
    private ImageView ivPlaybackView;
    private ImageView ivPBAudioSwitch;
    private LiveAudio mLiveAudio;

    private String sTime, eTime;

    private TextView tvPlaybackCH;

    private boolean OnLoadingLibFlag;
    private boolean PlayAudioFlag;
    private boolean isAudioOn;
    private boolean IsNeedSave;
    private String DownloadFilename;

    class chInfo {
        int xWeight;
        int yWeight;
        int id;
    }
    /**
     * Keyed by grid position.
     */
    private HashMap<Integer, chInfo> allChInfo;

    private boolean isDeleteMode;
    private boolean isSelectAudioMode;

    public PlaybackHd mContext;

    Handler showErrToastHandler;

    private LiveOO o;
    int iKey;

    public PlaybackHd_CgiBase mCgiBase;

    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String uriAPI = "https://billing.example/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID=" + o.co.uuid;
                // Only the masked URL is logged; the request itself still carries the real
                // password.
                LOG(TypeDefine.LL.V,"CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));

                return PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only the first line is logged because the rest of the reply holds the device
                // user name and password.
                LOG(TypeDefine.LL.I,"CloudGetDevAccTask strResult= " + (result != null ? result.split("\n")[0] : null));

                if (result != null) {
                    String[] fields = result.split("\n");
                    // A first line of "0" means success. Any other first line, a null reply or an
                    // exception falls through to the download-failure toast below.
                    if (fields[0].equals("0")) {	// result ok!
                        o.Username = PelmetraLib.getCgiVal(result, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(result, "user_password=");

                        // LoginAuth is Base64 of "user:password", the HTTP Basic credential form,
                        // so it must be rebuilt after both fields are set.
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);

                        PBLibController.setLiveOO(o);
                        setSubChannelToPBLibController(false);
                        // Returning here is what skips the failure toast on success.
                        return;
                    }
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
            }

            showErrToastHandler.sendEmptyMessage(R.string.downFail);
        }
    }

    // In portrait mode the grid is shrunk to keep the item aspect ratio
    private void resetSplitChannelLayout(View playbackAllView, int itemViewWidth, int itemViewHeight, float sitemRation, int offSets[], int nCols, int nRows, HashMap<Integer, chInfo> mMap, boolean portraitMode) {
        if(playbackAllView == null ) {
            return;
        }

        // offSets[0] and [2] come off the width, [1] and [3] off the height.
        int newItemViewWidth = itemViewWidth - offSets[0] - offSets[2];
        int newItemViewHeight = itemViewHeight - offSets[1] - offSets[3];
        int mLayoutWidth = newItemViewWidth;
        int mLayoutHeight = newItemViewHeight;

        if (newItemViewHeight > newItemViewWidth) {
            if (portraitMode) {
                // This compares the whole grid's aspect (cell ratio × cols / rows) with the area's
                // aspect and shrinks the side that overflows. Example: 1080x1920, ratio 4/3, 2x2
                // gives 1.333 > 0.5625, so height = 1080 / 1.333 = 810.
                if ( (sitemRation * nCols /nRows ) > ( (float) newItemViewWidth / newItemViewHeight )) {
                    mLayoutHeight = (int) (newItemViewWidth / ( sitemRation * nCols / nRows ));
                } else {
                    mLayoutWidth = (int) (newItemViewHeight * (  sitemRation * nCols /nRows ) );
                }
            }
        } else {
            // Outside portrait mode the grid fills the whole area whatever its shape.
            if (portraitMode) {
                if ( (sitemRation * nCols/nRows )> ( (float) newItemViewWidth / newItemViewHeight )) {
                    mLayoutHeight = (int) (newItemViewWidth / (sitemRation * nCols / nRows));
                } else {
                    mLayoutWidth = (int) (newItemViewHeight * (  sitemRation * nCols / nRows) );
                }
            }
        }

        FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(mLayoutWidth, mLayoutHeight, Gravity.CENTER);
        float splitAreaX = (float)mLayoutWidth/(float)nCols;
        float splitAreaY = (float)mLayoutHeight/(float)nRows;
        playbackAllView.setLayoutParams(layouParams);

        for (Map.Entry<Integer, chInfo> mMapentry : mMap.entrySet()) {

            int gridPosition = mMapentry.getKey();
            chInfo ch_info = mMapentry.getValue();

            int xWeight = ch_info.xWeight;
            int yWeight = ch_info.yWeight;
            int idNum = ch_info.id;

            // A cell spans xWeight columns and yWeight rows. Map order does not matter because
            // each cell gets absolute margins.
            FrameLayout.LayoutParams layouParams_chlist = new FrameLayout.LayoutParams((int)(splitAreaX * xWeight), (int)(splitAreaY * yWeight));
            // The column is pos % nCols and the row is (pos / nCols) % nRows. In the 540x405 cells
            // of the example above, position 3 of a 2x2 grid gets margins (540, 405).
            layouParams_chlist.setMargins((int)(splitAreaX*(gridPosition % nCols)), (int)(splitAreaY*((gridPosition/nCols)%nRows)), 0, 0);

            // Cells are found by the ids set in getSplitChannelLayout; an id with no view is
            // skipped.
            View mLayout = playbackAllView.findViewById(idNum);
            if(mLayout != null) {
                mLayout.setLayoutParams(layouParams_chlist);
            }
        }
    }

    private FrameLayout getSplitChannelLayout(int layoutID, int itemViewWidth, int itemViewHeight, float sitemRation, int offSets[], int nCols, int nRows, HashMap<Integer, chInfo> mMap, boolean portraitMode) {
        int newItemViewWidth = itemViewWidth - offSets[0] - offSets[2];
        int newItemViewHeight = itemViewHeight - offSets[1] - offSets[3];
        int viewWidth = newItemViewWidth;
        int viewHeight = newItemViewHeight;

        if (newItemViewHeight > newItemViewWidth) {
            if (portraitMode) {
                if ( (sitemRation * nCols /nRows ) > ( (float) newItemViewWidth / newItemViewHeight )) {
                    viewHeight = (int) (newItemViewWidth / ( sitemRation * nCols / nRows ));
                } else {
                    viewWidth = (int) (newItemViewHeight * (  sitemRation * nCols /nRows ) );
                }
            }
        } else if (portraitMode) {
            if ( (sitemRation * nCols/nRows )> ( (float) newItemViewWidth / newItemViewHeight )) {
                viewHeight = (int) (newItemViewWidth / (sitemRation * nCols / nRows) );
            } else {
                viewWidth = (int) (newItemViewHeight * (  sitemRation * nCols / nRows) );
            }
        }

        FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        float splitAreaX = (float)viewWidth / (float)nCols;
        float splitAreaY = (float)viewHeight / (float)nRows;
        FrameLayout playbackAllView = new FrameLayout(mContext);
        playbackAllView.setLayoutParams(layouParams);
        playbackAllView.setBackgroundResource(R.drawable.bg_pb_image);

        for (Map.Entry<Integer, chInfo> mMapentry : mMap.entrySet()) {

            int gridPosition = mMapentry.getKey();
            chInfo ch_info = mMapentry.getValue();

            int xWeight = ch_info.xWeight;
            int yWeight = ch_info.yWeight;
            int idNum = ch_info.id;

            FrameLayout.LayoutParams layouParams_chlist = new FrameLayout.LayoutParams((int) (splitAreaX * xWeight), (int) (splitAreaY * yWeight));
            layouParams_chlist.setMargins((int) (splitAreaX * (gridPosition % nCols)), (int) (splitAreaY * ((gridPosition / nCols) % nRows)), 0, 0);

            View mLayout = mContext.getLayoutInflater().inflate(layoutID, null);
            // This id is the key resetSplitChannelLayout uses to find the cell again.
            mLayout.setId(idNum);
            playbackAllView.addView(mLayout, layouParams_chlist);
        }
        return playbackAllView;

    }

    private String getSubChannel() {
        String subCH = null;

        // VideoChannel is 1-based into arrCH. A value of zero or below gives a null sub-channel
        // and an empty label.
        if(isSingleChannel) {
            if (VideoChannel > 0) {
                tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
                subCH = "" + VideoChannel;
            } else {
                tvPlaybackCH.setText("");
            }
        }
        else {
            subCH = PlaybackCgiRecordData.getSubChannel();
        }

        return subCH;
    }

    private void setSubChannelToPBLibController(boolean is4X3) {
        String subCH = getSubChannel();

        OnLoadingLibFlag = true;

        mContext.PbLibConnecting = true;
        iKey++;

        // The controller is called even with a null sub-channel; only the loading indicator
        // depends on it.
        PBLibController.setVideoSubChannel(PBLibChNum, subCH, sTime, eTime, is4X3);

        if (subCH != null) {
            showVideoLoading(is4X3);
            if (!portrait_mode) getScreenOrientation();
        } else {
            hideVideoLoading();
        }
    }

    /**
     * NVR_CUT_PANEL is base * 10 + page. Pressing the current layout again moves to the next page.
     * With 16 channels the 4-channel layout cycles 41, 42, 43, 44, 41; with 6 channels it cycles
     * 41, 42, 41.
     */
    private void OnClickCutButton(int id) {
        switch(id) {
            case R.id.imgBtn4CH:
                NVR_CUT_BASE = 4;

                if (MultiChannel_Num != 4) {
                    // Leaving the 6-channel layout sets MustRemoveAllViews.
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 41;
                    MultiChannel_Num = 4;
                    MultiChannel_Col = 2;
                    MultiChannel_Row = 2;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    // Same layout pressed again: go to the next page of channels
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 4)) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            if (o.VideoChNum > 8) NVR_CUT_PANEL = 43;
                            else NVR_CUT_PANEL = 41;
                        } else if (NVR_CUT_PANEL == 43) {
                            if (o.VideoChNum > 12) NVR_CUT_PANEL = 44;
                            else NVR_CUT_PANEL = 41;
                        } else if (NVR_CUT_PANEL == 44) {
                            NVR_CUT_PANEL = 41;
                        }

                        MultiChannel_Num = 4;
                        MultiChannel_Col = 2;
                        MultiChannel_Row = 2;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn6CH:
                NVR_CUT_BASE = 6;

                if (MultiChannel_Num != 6) {
                    NVR_CUT_PANEL = 61;
                    MultiChannel_Num = 6;
                    // The 6-channel grid is 2 wide and 3 high in portrait, 3 wide and 2 high in
                    // landscape.
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 6)) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            if (o.VideoChNum > 12) NVR_CUT_PANEL = 63;
                            else NVR_CUT_PANEL = 61;
                        } else if (NVR_CUT_PANEL == 63) {
                            NVR_CUT_PANEL = 61;
                        }

                        MultiChannel_Num = 6;
                        MultiChannel_Col = portrait_mode ? 2 : 3;
                        MultiChannel_Row = portrait_mode ? 3 : 2;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn9CH:
                NVR_CUT_BASE = 9;

                if (MultiChannel_Num != 9) {
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 91;
                    MultiChannel_Num = 9;
                    MultiChannel_Col = 3;
                    MultiChannel_Row = 3;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 9)) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }

                        MultiChannel_Num = 9;
                        MultiChannel_Col = 3;
                        MultiChannel_Row = 3;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn16CH:
                NVR_CUT_BASE = 16;

                // The 16-channel layout has one page, so pressing it again does nothing.
                if (MultiChannel_Num != 16) {
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 161;
                    MultiChannel_Num = 16;
                    MultiChannel_Col = 4;
                    MultiChannel_Row = 4;

                    ForceReLayout = true;
                    setChInfo();
                }
                break;
        }

        Log.e("BBB", "clickPlaybackButton Col x Row = "+MultiChannel_Col+" x "+MultiChannel_Row + ", size=" + allChInfo.size());

        // Returns to the grid when a single channel is shown or the layout was rebuilt.
        if (ivPlaybackView.isShown() || ForceReLayout) {
            backToMultiChannel();
        }

        // The controller switch container is only handled in landscape, and stays hidden in delete
        // or audio-select mode.
        if (!portrait_mode) {
            rlControllerSwitchContainer.setVisibility((isDeleteMode || isSelectAudioMode) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns true when teardown completed, false if it threw. Reload is passed on so the
     * controller knows a reload will follow.
     */
    private boolean PBDestroy() {
        try {
            LOG(TypeDefine.LL.V,"PBCgi Destroy....");

            if (PBLibController != null) {
                LOG("go stop()  Channel=" + PBLibChNum);
                PBLibController.setTermination(PBLibChNum, Reload);
            }

            firstDrawFlag = true;

            PlayAudioFlag = false;

            if (mLiveAudio != null) {
                mLiveAudio.release();
                LOG(TypeDefine.LL.V,"mLiveAudio.release();");
            }

            // The audio icon is reset only if audio was on.
            if (isAudioOn) {
                isAudioOn = false;
                ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
            }

            AudioByteBuf = null;
            m_bmp = null;

            return true;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "PBDestroy()", e);
        }
        return false;
    }

    public View findViewById(int id) {
        return(mContext.findRightViewById(id));
    }

    public static class ViewGroupUtils {

        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) {
                parent.removeView(view);
            }
        }

        public static void replaceView(View currentView, View newView) {
            ViewGroup parent = getParent(currentView);
            if (parent == null) {
                return;
            }
            // The index is taken before removal so the new view takes the old slot. newView is
            // detached first because addView throws for a view that already has a parent. Nothing
            // happens if currentView has no parent.
            final int index = parent.indexOfChild(currentView);
            removeView(currentView);
            removeView(newView);
            parent.addView(newView, index);
        }
    }

    /**
     * Returns true when the press was consumed. Delete and audio-select modes are left first. A
     * single channel goes back to the grid only when the device has more than one channel.
     */
    public boolean onBackPressed() {
        if (isDeleteMode || isSelectAudioMode) {
            isDeleteMode = false;
            isSelectAudioMode = false;

            Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
            showPlaybackByMode();
            ShowLandPan(true);

            return true;
        }
        else if ( this.isSingleChannel && o.VideoChNum > 1) {
            backToMultiChannel();
            return true;
        }

        return false;
    }

    public void onResume() {
        LOG(TypeDefine.LL.V,"PBCgi onResume()!!");

        // onPause sets Reload, so each resume reloads once from PlayTime and clears the flag.
        if (Reload) {
            Reload = false;
            ReStartLoadData(PlayTime, false);
        }

        if (GoDownloadFlag) {
            GoDownloadFlag = false;
        }

        if(mCgiBase != null) mCgiBase.onResume();
    }

    public void onPause() {
        LOG(TypeDefine.LL.V,"PBCgi onPause()!!");

        Reload = true;

        // Playback is torn down on pause only when a download was started.
        if (GoDownloadFlag) PBDestroy();

        PlaybackCgiRecordData.CurrentPlayTime = mCgiBase.getCurrentSelectTimeInMillis();
    }

    public void finish() {
        Log.d(TAG, "finish()!!");

        if(mContext.HideFlag) clickListHide();

        // Downloaded files are deleted unless they were marked to be kept.
        if (!IsNeedSave) {
            PelmetraLib.DeleteThreeFiles(DownloadFilename);
        }

        // Teardown runs before mCgiBase is dropped and before the host is told this side has
        // finished.
        PBDestroy();
        mCgiBase = null;

        mContext._RightFinished();
    }
}
