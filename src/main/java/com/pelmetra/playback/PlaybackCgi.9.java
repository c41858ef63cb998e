package com.pelmetra.playback;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.HashMap;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

    private int NVR_CUT_BASE = 4;
    /**
     * Panel code is NVR_CUT_BASE * 10 + page number, so 41 is page 1 of the 4-split. The page
     * table in showMultiChannels is keyed on this encoding.
     */
    private int NVR_CUT_PANEL = NVR_CUT_BASE * 10 + 1;
    private static int MultiChannel_Col = 2;
    private static int MultiChannel_Row = 2;

    public static boolean IsCGIPB = true;
    private boolean ForceReLayout = false;
    private boolean MustRemoveAllViews = false;
    public static LiveOO o = null;

    private LinearLayout llPlaybackCH;
    private TextView tvPlaybackCH;
    private ImageView ivPBAudioSelector;

    public static int VideoChannel = 0;

    private ImageButton imgBtnDeleteCH;
    private FrameLayout frSingleChannelAdd;
    private FrameLayout frSingleChannelDelete;
    private FrameLayout playbackContainerPortrait;
    private FrameLayout playbackContainerLandscape;
    private FrameLayout playbackContainerSingleChannel;
    private FrameLayout playbackContainerMultiChannel;

    private FrameLayout flMultiChEmptyContainer;
    private FrameLayout flMultiChEmptyBoxes;

    private ImageView ivPlaybackView;
    private ImageView ivPBAudioSwitch;

    private String[] arrCH;
    private Bitmap arrIMG[];

    private boolean showAudio;
    private boolean isCheckAudioNum;

    int screenHeight;
    int screenWidth;

    private boolean portrait_mode;

    private boolean firstInitImageSize;

    private boolean isAudioOn;
    private int AudioChannel;
    private boolean StartAnimationFlag = false;
    private int playbackContainerHeight;
    private int playbackContainerWidth;

    private boolean isDeleteMode;
    private boolean isSelectAudioMode;
    private boolean isSingleChannel;
    private FrameLayout playbackMultiChannel;

    private HashMap<Integer, chInfo> allChInfo;
    private HashMap<Integer, ImageView> allChPlayView;
    private static boolean LandScaleFitFlag = true;

    boolean isLockBmpScaleFlag;

    private void setMultiChListener() {
        this.ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The image view size is recorded on every layout pass. Zoom is rechecked only
                // while the bitmap scale is not locked.
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();

                if (!isLockBmpScaleFlag) {
                    checkZoom(false);
                }
            }
        });

        this.llPlaybackCH = (LinearLayout) this.findViewById(R.id.llPlaybackCH);
        this.playbackContainerPortrait = (FrameLayout) this.findViewById(R.id.flPlaybackViewPortrait);
        this.playbackContainerLandscape = (FrameLayout) this.findViewById(R.id.flPlaybackViewLandscape);
        this.playbackContainerSingleChannel = (FrameLayout) this.findViewById(R.id.flPlaybackViewSingleChContainer);
        this.playbackContainerMultiChannel = (FrameLayout) this.findViewById(R.id.flPlaybackViewMultiChContainer);
        this.flMultiChEmptyContainer = (FrameLayout) this.findViewById(R.id.flMultiChEmptyContainer);

        this.playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newPlaybackContainerHeight = playbackContainerMultiChannel.getHeight();
                int newPlaybackContainerWidth = playbackContainerMultiChannel.getWidth();
                int[] newPlaybackContainerPadding = {
                        playbackContainerMultiChannel.getPaddingLeft(),
                        playbackContainerMultiChannel.getPaddingTop(),
                        playbackContainerMultiChannel.getPaddingRight(),
                        playbackContainerMultiChannel.getPaddingBottom()
                };
                // Rebuild or resize only when a rebuild is forced or the container size really
                // changed. This listener also fires on layout passes that leave the size the same.
                if (ForceReLayout || newPlaybackContainerHeight != playbackContainerHeight || newPlaybackContainerWidth != playbackContainerWidth) {
                    playbackContainerHeight = newPlaybackContainerHeight;
                    playbackContainerWidth = newPlaybackContainerWidth;
                    // Once a grid exists and no rebuild is forced, the existing cells are only
                    // resized to the new container size.
                    if (!ForceReLayout && playbackMultiChannel != null) { //fit other ratio
                        // The last argument is true when the container is taller than wide, or
                        // when landscape fitting is off. 1.3333334F is the 4:3 cell ratio.
                        resetSplitChannelLayout(playbackMultiChannel, newPlaybackContainerWidth, newPlaybackContainerHeight,
                                1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth || !LandScaleFitFlag);
                    } else {

                        // A forced rebuild clears the flag first and empties both containers.
                        // Without this, the new grid and empty boxes would stack on top of the old
                        // ones.
                        if (ForceReLayout) {
                            ForceReLayout = false;
                            MustRemoveAllViews = true;
                            if (MustRemoveAllViews) {
                                playbackContainerMultiChannel.removeAllViews();
                                flMultiChEmptyContainer.removeAllViews();
                                MustRemoveAllViews = false;
                            }
                        }
                        playbackMultiChannel = getSplitChannelLayout(
                                R.layout.device_pb_ch_item ,
                                newPlaybackContainerWidth , newPlaybackContainerHeight,
                                1.3333334F , newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth);

                        LOG(TypeDefine.LL.D, "setMultiChListener -> allChInfo = " + new Gson().toJson(allChInfo));
                        LOG(TypeDefine.LL.D, "setMultiChListener -> PlaybackCgiRecordData.VideoMultiChannels = " + new Gson().toJson(PlaybackCgiRecordData.VideoMultiChannels));

                        // The grid was built with only the height > width test. In landscape with
                        // fitting off, it is resized again so the fit argument comes out true.
                        if (!portrait_mode && !LandScaleFitFlag) {
                            resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight,
                                    1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                    allChInfo, playbackContainerHeight > playbackContainerWidth || !LandScaleFitFlag);
                        }
                        playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

                        //Empty View Layout Boxes
                        flMultiChEmptyBoxes = getSplitChannelLayout(
                                R.layout.device_pb_ch_item_empty,
                                newPlaybackContainerWidth, newPlaybackContainerHeight,
                                1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth);
                        // The empty boxes are built with the same size, padding and grid as the
                        // channel grid so each box sits under its cell.
                        flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

                        // Listeners must be attached to the new grid before showPlaybackByMode
                        // reads its slots.
                        setListenOnMultiChannels();
                        showPlaybackByMode();
                    }

                }
            }
        });
    }

    /**
     * Shows the single or multi channel view for the current mode and refreshes the delete and
     * audio buttons to match.
     */
    private void showPlaybackByMode() {
        //no sub channel selected
        if (getSubChannel() == null) {

            // With no sub channel and RTSP playback, slot 0 is set to channel 1 and the screen
            // finishes. The return skips every view update below.
            if (o.IsSupportRtspPlayback) {
                if (PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > 0) {
                    PlaybackCgiRecordData.VideoMultiChannels[0] = 1;
                }
                GoFinish();
                return;
            } else {
                // Without a sub channel the delete button is dimmed, made unclickable and delete
                // mode is left.
                this.imgBtnDeleteCH.setAlpha((float) 0.6);
                this.imgBtnDeleteCH.setClickable(false);
                this.isDeleteMode = false;
            }

        } else {
            this.imgBtnDeleteCH.setAlpha((float) 1);
            this.imgBtnDeleteCH.setClickable(true);
        }

        //MultiCh / SingleCh
        this.showMultiChButtons();
        if (this.isSingleChannel) {
            this.showSingleChannel();
            LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = " + this.isSingleChannel);
        } else {
            this.showMultiChannels();
            LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = " + this.isSingleChannel);
        }

        //deleteBtns
        this.imgBtnDeleteCH.setImageResource(this.isDeleteMode ? R.drawable.trashcan_open : R.drawable.trashcan_close);

        //AudioBtns
        this.updateAudioSelectIcon();
    }

    private void updateAudioSelectIcon() {
        this.ivPBAudioSelector.setImageResource(this.isSelectAudioMode ? R.drawable.audio_set_on : R.drawable.audio_set_off);
    }

    private void showSingleChannel() {

        // This is brought to front here and again below when it is shown, so it stays above the
        // playback image.
        this.llPlaybackCH.bringToFront();

        //container
        this.playbackContainerSingleChannel.setVisibility(View.VISIBLE);
        this.playbackContainerMultiChannel.setVisibility(View.INVISIBLE);

        //bg
        this.ivPlaybackView.setVisibility(View.VISIBLE);
        // The image matrix is reset only while no start animation runs, so the animation's scaling
        // is not overwritten.
        if (!this.StartAnimationFlag) {
            this.ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
            this.firstInitImageSize = true;
            this.initImageSize();
        }

        this.frSingleChannelAdd.setVisibility(View.INVISIBLE);
        // The add overlay shows only when no channel is chosen and delete mode is off. The delete
        // overlay below needs a chosen channel and delete mode, so at most one of the two is
        // visible.
        if (!this.isDeleteMode && this.VideoChannel < 1) {
            this.frSingleChannelAdd.setVisibility(View.VISIBLE);
            this.frSingleChannelAdd.bringToFront();
        }

        this.frSingleChannelDelete.setVisibility(View.INVISIBLE);
        if (this.isDeleteMode && this.VideoChannel > 0) {
            this.frSingleChannelDelete.setVisibility(View.VISIBLE);
            this.frSingleChannelDelete.bringToFront();
        }

        //info
        this.llPlaybackCH.setVisibility(View.GONE);
        if (this.VideoChannel > 0) {
            // VideoChannel is 1-based, so channel 3 shows arrCH[2]. arrCH must hold at least
            // VideoChannel names.
            this.tvPlaybackCH.setText(this.arrCH[this.VideoChannel - 1]);
            this.llPlaybackCH.setVisibility(View.VISIBLE);
            this.llPlaybackCH.bringToFront();
        } else
            this.tvPlaybackCH.setText("");

        //Audio
        this.ivPBAudioSelector.setVisibility(View.INVISIBLE);
        // When the audio count is checked and the audio channel exceeds the device's audio channel
        // count, the switch is hidden even if showAudio is set. If neither branch applies, the
        // switch keeps its previous visibility.
        if (this.isCheckAudioNum && this.AudioChannel > o.AudioChNum) {
            this.ivPBAudioSwitch.setVisibility(View.INVISIBLE);
        } else if (this.showAudio) {
            this.ivPBAudioSwitch.setVisibility(View.VISIBLE);
            if (this.isAudioOn)
                this.ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
            else
                this.ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
        }
    }

    /**
     * Shows the grid page selected by NVR_CUT_BASE and NVR_CUT_PANEL and sets each slot's
     * snapshot, name, and add, delete and audio overlays.
     */
    private void showMultiChannels() {

        //info
        this.llPlaybackCH.setVisibility(View.INVISIBLE);

        //container
        this.playbackContainerMultiChannel.setVisibility(View.VISIBLE);
        this.playbackContainerSingleChannel.setVisibility(View.INVISIBLE);

        //bg
        this.ivPlaybackView.setVisibility(View.INVISIBLE);

        //Audio
        this.ivPBAudioSwitch.setVisibility(View.INVISIBLE);
        if (this.showAudio) {
            this.ivPBAudioSelector.setVisibility(View.VISIBLE);
            this.updateAudioSelectIcon();
        } else {
            this.ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }

        // Container and audio button visibility are already set at this point, so an unbuilt grid
        // only skips the per-slot updates.
        if (this.playbackMultiChannel == null)
            return;

        int LoopMax, LoopMin;
        // Each panel code maps to the slot range of its page, (page - 1) * NVR_CUT_BASE up to page
        // * NVR_CUT_BASE. For example, 43 is page 3 of the 4-split and covers slots 8 to 11, and
        // 98 is page 8 of the 9-split and covers slots 63 to 71. Any code not listed falls back to
        // the first page.
        if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
            LoopMin = 4;
            LoopMax = 8;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
            LoopMin = 8;
            LoopMax = 12;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
            LoopMin = 12;
            LoopMax = 16;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
            LoopMin = 6;
            LoopMax = 12;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
            LoopMin = 12;
            LoopMax = 18;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
            LoopMin = 9;
            LoopMax = 18;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
            LoopMin = 16;
            LoopMax = 20;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
            LoopMin = 20;
            LoopMax = 24;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
            LoopMin = 24;
            LoopMax = 28;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
            LoopMin = 28;
            LoopMax = 32;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
            LoopMin = 32;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
            LoopMin = 36;
            LoopMax = 40;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
            LoopMin = 40;
            LoopMax = 44;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
            LoopMin = 44;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
            LoopMin = 48;
            LoopMax = 52;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
            LoopMin = 52;
            LoopMax = 56;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
            LoopMin = 56;
            LoopMax = 60;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
            LoopMin = 60;
            LoopMax = 64;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
            LoopMin = 18;
            LoopMax = 24;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
            LoopMin = 24;
            LoopMax = 30;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
            LoopMin = 30;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
            LoopMin = 36;
            LoopMax = 42;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
            LoopMin = 42;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
            LoopMin = 48;
            LoopMax = 54;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
            LoopMin = 54;
            LoopMax = 60;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
            LoopMin = 60;
            LoopMax = 66;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
            LoopMin = 18;
            LoopMax = 27;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
            LoopMin = 27;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
            LoopMin = 36;
            LoopMax = 45;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
            LoopMin = 45;
            LoopMax = 54;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
            LoopMin = 54;
            LoopMax = 63;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
            LoopMin = 63;
            LoopMax = 72;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
            LoopMin = 16;
            LoopMax = 32;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
            LoopMin = 32;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
            LoopMin = 48;
            LoopMax = 64;
        } else {
            // first page: channels 0 .. NVR_CUT_BASE
            LoopMin = 0;
            LoopMax = NVR_CUT_BASE;
        }


        View chView;
        TextView chText;
        ImageView playView;
        FrameLayout addLayout;
        ImageView selAudioIcon;
        ImageView audioOnIcon;
        FrameLayout deleteLayout;
        FrameLayout audioLayout;
        int playChannel;
        // Slot views use their slot index as the view id. Ids with no view in the current grid are
        // skipped, so LoopMax may run past the slots the grid actually holds.
        for (int i = LoopMin; i < LoopMax; i++) {
            chView = this.playbackMultiChannel.findViewById(i);
            int index = i;
            if (chView == null) continue;


            playView = chView.findViewById(R.id.imgChPlayView);
            Log.i("BBBSSS", "playView (" + index + ") >>> playView = "+(playView != null));
            // Slots at or beyond the device's video channel count (capped at 64) only hide their
            // add overlay. Below that bound, VideoMultiChannels is read without a null or length
            // check, so it must hold every such slot.
            if (index >= Math.min(o.VideoChNum, 64)) {
                addLayout = chView.findViewById(R.id.frAdd);
                if (addLayout != null)
                    addLayout.setVisibility(View.GONE);
            } else {
                //fit ratio
                if (IsCGIPB)
                    playView.requestLayout();
                //ImageView
                if (PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                    // VideoMultiChannels holds 1-based channel numbers per slot, with 0 meaning
                    // empty. The snapshot for channel 3 is arrIMG[2], and it is used only when
                    // arrIMG is long enough and that entry is non-null.
                    if (this.arrIMG != null
                            && this.arrIMG.length >= PlaybackCgiRecordData.VideoMultiChannels[index]
                            && this.arrIMG[PlaybackCgiRecordData.VideoMultiChannels[index] - 1] != null)
                        playView.setImageBitmap(this.arrIMG[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
                    Log.i("BBBSSS", "allChPlayView.put => " + PlaybackCgiRecordData.VideoMultiChannels[index]);
                    // The key is the channel number, not the slot. If one channel sits in two
                    // slots, the later slot's view replaces the earlier one.
                    allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[index], playView);
                }
                //Add
                addLayout = chView.findViewById(R.id.frAdd);
                if (addLayout != null) {
                    addLayout.setVisibility(View.VISIBLE);
                    // The add overlay shows only on empty slots, and never in delete or
                    // audio-select mode.
                    if (!this.isDeleteMode && !this.isSelectAudioMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                            addLayout.setVisibility(View.GONE);
                        }
                    } else {
                        addLayout.setVisibility(View.GONE);
                    }
                }
                //Delete
                deleteLayout = chView.findViewById(R.id.frDelete);
                if (deleteLayout != null) {
                    deleteLayout.setVisibility(View.GONE);
                    if (this.isDeleteMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                            // The delete overlay appears only on occupied slots while delete mode
                            // is on.
                            deleteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //CH
                chText = chView.findViewById(R.id.tvCH);
                if (chText != null) {
                    chText.setVisibility(View.GONE);
                    if (
                            PlaybackCgiRecordData.VideoMultiChannels != null
                                    && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                    && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                        // Channel names are looked up as channel number - 1, the same as arrIMG.
                        chText.setText(this.arrCH[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
                        chText.setVisibility(View.VISIBLE);
                        // The 9-split uses 14, the 16-split keeps the layout size, and every other
                        // split uses 18.
                        if (NVR_CUT_BASE == 9) {
                            chText.setTextSize(14);
                        } else if (NVR_CUT_BASE == 16) {
                            // 16-split keeps the layout's text size
                        } else {
                            chText.setTextSize(18);
                        }
                    }
                }
                //Audio
                playChannel = PlaybackCgiRecordData.VideoMultiChannels.length > index ? PlaybackCgiRecordData.VideoMultiChannels[index] : 0;
                audioLayout = chView.findViewById(R.id.frAudio);
                audioOnIcon = chView.findViewById(R.id.imgAudioOn);
                if (audioLayout != null) {
                    audioLayout.setVisibility(View.GONE);
                    if (this.isSelectAudioMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && playChannel > 0) {
                            audioLayout.setVisibility(View.VISIBLE);
                            selAudioIcon = chView.findViewById(R.id.imgSelAudio);
                            // Only the slot playing the current audio channel shows the on icon,
                            // and only while audio is on.
                            if (this.isAudioOn && playChannel == this.AudioChannel) {
                                selAudioIcon.setImageResource(R.drawable.audio_on);
                            } else {
                                selAudioIcon.setImageResource(R.drawable.audio_off);
                            }
                            // Channels numbered above the device's audio channel count have no
                            // selectable audio, so their icon is hidden when the count is checked.
                            if (this.isCheckAudioNum && playChannel > o.AudioChNum) {
                                selAudioIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (audioOnIcon != null) {
                    audioOnIcon.setVisibility(View.GONE);
                    // Outside audio-select mode, only the slot carrying the live audio channel
                    // shows the audio-on marker.
                    if (
                            !this.isSelectAudioMode
                                    && playChannel > 0
                                    && this.isAudioOn
                                    && playChannel == this.AudioChannel
                    ) {
                        audioOnIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
