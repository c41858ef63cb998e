package push.lite.pelmetra.com;
import android.view.View;
import android.widget.ImageButton;

/**
 * Updates channel button states and channel title labels for the live view. Channel numbers are
 * 1-based throughout, and views the current layout lacks are skipped.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
    private LiveViewHd parent;

    /**
     * Button N is shown only when VideoChNum >= N. For example, VideoChNum 4 shows buttons 2 to 4
     * and hides 5 to 36. Channel 1's button is never touched, so it keeps its layout visibility
     * even when VideoChNum is 0.
     */
    public void displaySingleChButtons(int VideoChNum) {

        LOG(LL.D, "displaySingleChButtons VideoChNum=" + VideoChNum);

        // Each line hides with GONE, not INVISIBLE, so hidden buttons take no space in the row.
        showImageButton(R.id.ibSingleCh02, (VideoChNum > 1) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh03, (VideoChNum > 2) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh04, (VideoChNum > 3) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh05, (VideoChNum > 4) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh06, (VideoChNum > 5) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh07, (VideoChNum > 6) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh08, (VideoChNum > 7) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh09, (VideoChNum > 8) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh10, (VideoChNum > 9) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh11, (VideoChNum > 10) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh12, (VideoChNum > 11) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh13, (VideoChNum > 12) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh14, (VideoChNum > 13) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh15, (VideoChNum > 14) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh16, (VideoChNum > 15) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh17, (VideoChNum > 16) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh18, (VideoChNum > 17) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh19, (VideoChNum > 18) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh20, (VideoChNum > 19) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh21, (VideoChNum > 20) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh22, (VideoChNum > 21) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh23, (VideoChNum > 22) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh24, (VideoChNum > 23) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh25, (VideoChNum > 24) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh26, (VideoChNum > 25) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh27, (VideoChNum > 26) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh28, (VideoChNum > 27) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh29, (VideoChNum > 28) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh30, (VideoChNum > 29) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh31, (VideoChNum > 30) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh32, (VideoChNum > 31) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh33, (VideoChNum > 32) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh34, (VideoChNum > 33) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh35, (VideoChNum > 34) ? View.VISIBLE : View.GONE);
        // Channels above 36 have no button, so larger counts show the same 36.
        showImageButton(R.id.ibSingleCh36, (VideoChNum > 35) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same threshold rule as the single-channel row, applied to the audio buttons. Audio channel 1
     * is likewise left as laid out.
     */
    public void displayAudioChButtons(int VideoChNum) {

        LOG(LL.D, "displayAudioChButtons(" + VideoChNum + ")");
        showImageButton(R.id.ibAudioCh02, (VideoChNum > 1) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh03, (VideoChNum > 2) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh04, (VideoChNum > 3) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh05, (VideoChNum > 4) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh06, (VideoChNum > 5) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh07, (VideoChNum > 6) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh08, (VideoChNum > 7) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh09, (VideoChNum > 8) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh10, (VideoChNum > 9) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh11, (VideoChNum > 10) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh12, (VideoChNum > 11) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh13, (VideoChNum > 12) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh14, (VideoChNum > 13) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh15, (VideoChNum > 14) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh16, (VideoChNum > 15) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh17, (VideoChNum > 16) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh18, (VideoChNum > 17) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh19, (VideoChNum > 18) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh20, (VideoChNum > 19) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh21, (VideoChNum > 20) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh22, (VideoChNum > 21) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh23, (VideoChNum > 22) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh24, (VideoChNum > 23) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh25, (VideoChNum > 24) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh26, (VideoChNum > 25) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh27, (VideoChNum > 26) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh28, (VideoChNum > 27) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh29, (VideoChNum > 28) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh30, (VideoChNum > 29) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh31, (VideoChNum > 30) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh32, (VideoChNum > 31) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh33, (VideoChNum > 32) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh34, (VideoChNum > 33) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh35, (VideoChNum > 34) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh36, (VideoChNum > 35) ? View.VISIBLE : View.GONE);

    }

    /**
     * A missing id yields null and is ignored, so one call works for layouts that hold only some
     * of the buttons.
     */
    private void showImageButton(int id, int VisibleStatus) {
        ImageButton imgBtn = (ImageButton) findViewById(id);
        if (imgBtn != null) imgBtn.setVisibility(VisibleStatus);
    }

    /**
     * Only the button equal to SingleChNo is pressed. Each button's enabled state comes from
     * parent.SingleChEnable, indexed by channel number. Buttons above VideoChNum keep their
     * previous state.
     */
    public void displaySingleChButtonsEnable(int VideoChNum, int SingleChNo) {

        for (int i = 1; i <= VideoChNum; i++) {
            ImageButton imgBtn = (ImageButton) findViewById(getChannelResId(true, i));
            if (imgBtn != null) {
                // SingleChEnable is indexed from 1. Channels at or beyond its length keep their
                // old pressed and enabled state instead of throwing.
                if (i < parent.SingleChEnable.length) {
                    LOG(LL.V, "UI displaySingleChButtonsEnable i=" + i + ", SingleChNo=" + SingleChNo + ", enable=" + parent.SingleChEnable[i]);
                    imgBtn.setPressed(i == SingleChNo);
                    imgBtn.setEnabled(parent.SingleChEnable[i]);
                }
            }
        }
    }

    /**
     * Every audio button up to VideoChNum is enabled. A button is pressed only while audio is on
     * and it matches AudioChNo, so turning audio off releases all of them.
     */
    public void displayAudioChButtonsEnable(boolean AudioEnable, int VideoChNum, int AudioChNo) {

        ImageButton imgBtn_AudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        // The _b icon marks audio on and the _w icon marks audio off.
        imgBtn_AudioOn.setImageResource((AudioEnable) ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w);

        for (int i = 1; i <= VideoChNum; i++)
        {
            ImageButton imgBtn = (ImageButton) findViewById(getChannelResId(false, i));
            if (imgBtn != null) {
                LOG(LL.V, "UI displayAudioChButtonsEnable i=" + i + ", AudioChNo=" + AudioChNo);
                imgBtn.setPressed(AudioEnable && i == AudioChNo);
                imgBtn.setEnabled(true);
            }
        }
    }
    /**
     * A SingleChNo within VideoChNum means one channel fills the view and gets the single title. A
     * larger value means a split layout, where each tile gets its channel's title.
     */
    public void showChTitle(int LayoutType, int LayoutMode, int LayoutSelect, int SingleChNo, LiveOO liveOO)
    {


        boolean IsDisplayChTitle =liveOO.IsDisplayChTitle;
        int VideoChNum =liveOO.VideoChNum;
        String ChannelTitle[] =liveOO.ChannelTitle;


        if( SingleChNo <= VideoChNum ) { //Single Video


            String tmpStr;
            // CH title filtering
            if (IsDisplayChTitle) {
                // A title that is null, the literal text "null", or empty falls back to "CH" plus
                // the number, e.g. "CH3".
                if (ChannelTitle[SingleChNo] != null &&
                        !ChannelTitle[SingleChNo].equals("null") && !ChannelTitle[SingleChNo].equals(""))
                {
                    tmpStr = ChannelTitle[SingleChNo];
                } else {
                    // In this branch, ChannelTitle must have an entry at SingleChNo.
                    tmpStr = "CH" + SingleChNo ;
                }
            } else { // No CH title display
                tmpStr = "";
            }
            getTextView(LayoutType, R.id.tvMyLiveViewTitle).setText(tmpStr);
        } else{
            // The single-channel title is cleared before the IsIndep check, so it is blank in
            // split layouts whether or not per-tile titles follow.
            getTextView(LayoutType, R.id.tvMyLiveViewTitle).setText("");
            if( !liveOO.IsIndep ) return;

            // Channel range shown by the selected split layout
            int chStartNo = 1;
            // Defaults to channels 1 to 8. Each LayoutSelect case narrows or shifts that range;
            // unknown codes fall to 1 to 6.
            int chEndNo = 8;
            switch( LayoutSelect ) {
                case 41 : chEndNo = 4; break;
                case 42 :
                    // A 6-channel unit shows channels 3 to 6 on its second page. Other units show
                    // 5 to 8.
                    if( VideoChNum == 6 ) { chStartNo = 3; chEndNo = 6; }
                    else { chStartNo = 5; }
                    break;
                case 43 :
                    // A 9-channel unit shows 6 to 9 on this page. Other units show 9 to 12.
                    if( VideoChNum == 9 ) { chStartNo = 6; chEndNo = 9; }
                    else { chStartNo = 9; chEndNo = 12; }
                    break;
                case 44 : chStartNo = 13; chEndNo = 16; break;
                case 45 : chStartNo = 17; chEndNo = 20; break;
                case 46 : chStartNo = 21; chEndNo = 24; break;
                case 47 : chStartNo = 25; chEndNo = 28; break;
                case 48 : chStartNo = 29; chEndNo = 32; break;
                case 49 : chStartNo = 33; chEndNo = 36; break;
                case 61 : chEndNo = 6; break;
                case 62 :
                    // 8 channels give 3 to 8, and other counts give 7 to 12.
                    if( VideoChNum == 8 ) { chStartNo = 3; }
                    else { chStartNo = 7; chEndNo = 12; }
                    // This check runs after the if/else, so 9 channels override the else result
                    // and give 4 to 9.
                    if( VideoChNum == 9 ) { chStartNo = 4; chEndNo = 9; }
                    break;
                case 63 :
                    // IsSuperDvr shifts this page from 11 to 16 up to 13 to 18.
                    if( liveOO.IsSuperDvr ) { chStartNo = 13; chEndNo = 18; }
                    else { chStartNo = 11; chEndNo = 16; }
                    break;
                case 64 : chStartNo = 19; chEndNo = 24; break;
                case 65 : chStartNo = 25; chEndNo = 30; break;
                case 66 : chStartNo = 31; chEndNo = 36; break;
                case 91 :
                    // Only 8-channel units keep the default 1 to 8. All others show 1 to 9.
                    if( VideoChNum != 8 ) chEndNo = 9;
                    break;
                case 92 :
                    if( VideoChNum == 12 ) { chStartNo = 4; chEndNo = 12; }
                    else { chStartNo = 8; chEndNo = 16; }
                    // IsSuperDvr overrides both branches above and gives 10 to 18.
                    if( liveOO.IsSuperDvr ) { chStartNo = 10; chEndNo = 18; }
                    break;
                case 93 : chStartNo = 19; chEndNo = 27; break;
                case 94 : chStartNo = 28; chEndNo = 36; break;
                case 121 : chEndNo = 12; break;
                case 122 : chStartNo = 13; chEndNo = 24; break;
                case 123 : chStartNo = 25; chEndNo = 36; break;
                case 161 : chEndNo = 16; break;
                case 162 : chStartNo = 17; chEndNo = 32; break;
                case 163 : chStartNo = 21; chEndNo = 36; break;
                default : chEndNo = 6; break;
            }


            // j is the 1-based tile slot. It advances once per channel in the range, so the first
            // channel of the range lands in tile 1.
            int j=1;
            for( int i=chStartNo;i<=chEndNo;i++ )
            {
                String tmpChTitle;
                if( IsDisplayChTitle ) {
                    // Unlike the single-channel branch, indexes past the end of ChannelTitle fall
                    // back to "CH" plus the number.
                    if( i < ChannelTitle.length && ChannelTitle[i] != null &&
                            !ChannelTitle[i].equals("null") && !ChannelTitle[i].equals("") )
                        tmpChTitle = ChannelTitle[i];
                    else
                        tmpChTitle = "CH"+i;
                } else {
                    tmpChTitle = "";
                }


                // Only LayoutMode 4, 6, 9, 12 and 16 have tiles. Any other mode sets no titles.
                if( LayoutMode == 4 ) {
                    // Slots beyond the mode's tile count match no case and are dropped. For
                    // example, the default 1 to 6 range with LayoutMode 4 fills only four tiles.
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr4CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr4CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr4CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr4CutCh4).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 6 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr6CutLandCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr6CutLandCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr6CutLandCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr6CutLandCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr6CutLandCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr6CutLandCh6).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 9 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr9CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr9CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr9CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr9CutCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr9CutCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr9CutCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr9CutCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr9CutCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr9CutCh9).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 12 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr12CutLandCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr12CutLandCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr12CutLandCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr12CutLandCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr12CutLandCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr12CutLandCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr12CutLandCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr12CutLandCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr12CutLandCh9).setText(tmpChTitle); break;
                        case 10 : getTextView(LayoutType, R.id.tvNvr12CutLandCh10).setText(tmpChTitle); break;
                        case 11 : getTextView(LayoutType, R.id.tvNvr12CutLandCh11).setText(tmpChTitle); break;
                        case 12 : getTextView(LayoutType, R.id.tvNvr12CutLandCh12).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 16 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr16CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr16CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr16CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr16CutCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr16CutCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr16CutCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr16CutCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr16CutCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr16CutCh9).setText(tmpChTitle); break;
                        case 10 : getTextView(LayoutType, R.id.tvNvr16CutCh10).setText(tmpChTitle); break;
                        case 11 : getTextView(LayoutType, R.id.tvNvr16CutCh11).setText(tmpChTitle); break;
                        case 12 : getTextView(LayoutType, R.id.tvNvr16CutCh12).setText(tmpChTitle); break;
                        case 13 : getTextView(LayoutType, R.id.tvNvr16CutCh13).setText(tmpChTitle); break;
                        case 14 : getTextView(LayoutType, R.id.tvNvr16CutCh14).setText(tmpChTitle); break;
                        case 15 : getTextView(LayoutType, R.id.tvNvr16CutCh15).setText(tmpChTitle); break;
                        case 16 : getTextView(LayoutType, R.id.tvNvr16CutCh16).setText(tmpChTitle); break;
                    }
                }

            }
        }
    }
}
