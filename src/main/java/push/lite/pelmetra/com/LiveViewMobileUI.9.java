package push.lite.pelmetra.com;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Live view screen logic that keeps the record indicators, the scale button and the PTZ direction
 * icons in step with the current state.
 */
public class LiveViewMobileUI  extends Activity implements TypeDefine
{
	/**
	 * Holds VideoChNum and IsSuperDvr, which decide how a channel number maps to a tile slot.
	 */
	public LiveOO o = new LiveOO();
    /**
     * Chooses between the Port and Land views in the 2, 6 and 12 grids. The other grids ignore it.
     */
    public boolean bPortrait = true;    //Portrait / Landscape
    /**
     * Toggled by changeScale. True shows the live_scale_on icon and false shows live_scale_full.
     */
    public boolean LandScaleFitFlag=false;    
    /**
     * Must be set before LiveRecordCheckShow or changeScale runs. It supplies the grid base and
     * panel and is told of scale changes.
     */
    public Callback cb;
    private ImageButton ibImgScale_h;
    
    /**
     * Shows or hides the record mask and the record icon on one channel's tile in the current
     * grid. bShow drives the visibility of both views, and bRecord picks the icon. Channels
     * rejected by checkIsOutOfChannel are ignored, as are channels with no tile in the current
     * panel.
     */
    private void LiveRecordCheckShow(int nCh, boolean bShow, boolean bRecord)
    {
        if ( checkIsOutOfChannel(nCh) == true ) return;
        ImageView ivRecCheck = null;
        ImageView ivRecMask = null;
        // position of the channel inside the current cut panel
        int nIdx;

        // The panel code is only compared against a few fixed values below, to shift a channel
        // into the right slot. The base is the grid size.
        int nNvr16CutPanel = cb.getNvrCutPanel();
        int nNvrCutBase = cb.getNvrCutBase();

        // nNvrCutBase picks the grid size: 2, 4, 6, 9, 12 or 16. Any other value finds no views,
        // so the call changes nothing. Only the 2, 6 and 12 grids have separate portrait and
        // landscape views.
        switch (nNvrCutBase)
        {
            case 2:
                // Each slot test holds exactly one if/else on bPortrait, so the next else pairs
                // with the slot test. Adding a second statement under a slot test without braces
                // detaches that else.
                if (nCh == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutLandCh1Check);
                    }
                else if (nCh == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr2CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr2CutLandCh2Check);
                    }
                break;
            case 4:
                nIdx = nCh % 4;
                // With 6 channels on panel 42, the slots start at channel 2, so channel 5 lands in
                // slot 3 (5 - 2) rather than slot 1 (5 % 4). With 9 channels on panel 43 they
                // start at channel 5, so channel 8 gives slot 3. Channels below 5 give a negative
                // slot that matches nothing, and no indicator changes.
                if (o.VideoChNum == 6 && nNvr16CutPanel == 42)
                    nIdx = nCh - 2;
                else if (o.VideoChNum == 9 && nNvr16CutPanel == 43)
                    nIdx = nCh - 5;

                if (nIdx == 0)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh1Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh1Check);
                }
                else if (nIdx == 1)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh2Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh2Check);
                }
                else if (nIdx == 2)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh3Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh3Check);
                }
                else if (nIdx == 3)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr4CutCh4Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr4CutCh4Check);
                }
                break;
            case 6:
                nIdx = nCh % 6;
                // On panel 62 with fewer than 12 channels, or on panel 63 with more than 12, the
                // six slots show the last six channels. With 9 channels, channel 8 becomes slot 5
                // (8 - (9 - 6)) and channel 3 becomes slot 0. Exactly 12 channels never takes this
                // shift and keeps nCh % 6.
                if (((o.VideoChNum < 12 && nNvr16CutPanel == 62)) || ((o.VideoChNum > 12 && nNvr16CutPanel == 63)))
                    nIdx = nCh - (o.VideoChNum - 6);

                if (nIdx == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh1Check);
                    }
                else if (nIdx == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh2Check);
                    }
                else if (nIdx == 2)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh3Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh3Check);
                    }
                else if (nIdx == 3)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh4Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh4Check);
                    }
                else if (nIdx == 4)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh5Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh5Check);
                    }
                else if (nIdx == 5)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutPortCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutPortCh6Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr6CutLandCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr6CutLandCh6Check);
                    }
                break;
            case 9:
                // Only a super DVR wraps the channel with % 9. Otherwise a channel of 9 or more
                // matches no slot and is left alone.
                nIdx = o.IsSuperDvr ? nCh % 9 : nCh;

                // These overrides apply whatever IsSuperDvr is. On panel 92 the nine slots hold
                // the last nine channels: with 12 channels, channel 11 becomes slot 8 (11 - 3);
                // with 16, channel 15 becomes slot 8 (15 - 7). Lower channels go negative and
                // match no slot.
                if ((o.VideoChNum == 12 && nNvr16CutPanel == 92))
                    nIdx = nCh - 3;
                else if (o.VideoChNum == 16 && nNvr16CutPanel == 92)
                    nIdx = nCh - 7;

                if (nIdx == 0)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh1Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh1Check);
                }
                else if (nIdx == 1)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh2Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh2Check);
                }
                else if (nIdx == 2)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh3Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh3Check);
                }
                else if (nIdx == 3)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh4Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh4Check);
                }
                else if (nIdx == 4)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh5Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh5Check);
                }
                else if (nIdx == 5)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh6Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh6Check);
                }
                else if (nIdx == 6)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh7Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh7Check);
                }
                else if (nIdx == 7)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh8Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh8Check);
                }
                else if (nIdx == 8)
                {
                    ivRecMask = (ImageView) findViewById(R.id.ivNvr9CutCh9Mask);
                    ivRecCheck = (ImageView) findViewById(R.id.ivNvr9CutCh9Check);
                }
                break;
            case 12:
                // The 12 grid wraps with % 12 and has no panel-specific offset, so channel 13 uses
                // slot 1.
                if ((nCh % 12) == 0)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh1Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh1Check);
                    }
                else if ((nCh % 12) == 1)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh2Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh2Check);
                    }
                else if ((nCh % 12) == 2)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh3Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh3Check);
                    }
                else if ((nCh % 12) == 3)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh4Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh4Check);
                    }
                else if ((nCh % 12) == 4)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh5Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh5Check);
                    }
                else if ((nCh % 12) == 5)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh6Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh6Check);
                    }
                else if ((nCh % 12) == 6)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh7Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh7Check);
                    }
                else if ((nCh % 12) == 7)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh8Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh8Check);
                    }
                else if ((nCh % 12) == 8)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh9Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh9Check);
                    }
                else if ((nCh % 12) == 9)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh10Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh10Check);
                    }
                else if ((nCh % 12) == 10)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh11Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh11Check);
                    }
                else if ((nCh % 12) == 11)
                    if (bPortrait)
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutPortCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutPortCh12Check);
                    }
                    else
                    {
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr12CutLandCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr12CutLandCh12Check);
                    }
                break;
            case 16:
                // nCh is reassigned here and is not read after this switch. For a super DVR with
                // 36 channels on panel 163, channels 20 to 35 map to slots 0 to 15. Any other
                // super DVR case wraps with % 16. Without a super DVR the channel is used as is,
                // so 16 or above matches no case.
                if (o.IsSuperDvr)
                {
                    if ( (o.VideoChNum == 36) && (nNvr16CutPanel==163) )
                        nCh -= 20;
                	else
                        nCh = nCh % 16;
                }
                switch (nCh)
                {
                    case 0:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh1Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh1Check);
                        break;
                    case 1:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh2Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh2Check);
                        break;
                    case 2:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh3Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh3Check);
                        break;
                    case 3:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh4Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh4Check);
                        break;
                    case 4:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh5Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh5Check);
                        break;
                    case 5:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh6Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh6Check);
                        break;
                    case 6:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh7Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh7Check);
                        break;
                    case 7:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh8Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh8Check);
                        break;
                    case 8:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh9Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh9Check);
                        break;
                    case 9:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh10Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh10Check);
                        break;
                    case 10:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh11Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh11Check);
                        break;
                    case 11:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh12Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh12Check);
                        break;
                    case 12:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh13Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh13Check);
                        break;
                    case 13:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh14Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh14Check);
                        break;
                    case 14:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh15Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh15Check);
                        break;
                    case 15:
                        ivRecMask = (ImageView) findViewById(R.id.ivNvr16CutCh16Mask);
                        ivRecCheck = (ImageView) findViewById(R.id.ivNvr16CutCh16Check);
                        break;
                }
                break;
        }

        // Either view is null when no slot matched or the current layout lacks that id, and both
        // cases are skipped.
        if (ivRecMask != null) ivRecMask.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (ivRecCheck != null)
        {
            ivRecCheck.setVisibility(!bShow ? View.GONE : View.VISIBLE);
            ivRecCheck.setImageResource(bRecord ? R.drawable.live_record_r : R.drawable.live_record);
        }
    }
    
    /**
     * Toggles fit mode, refreshes the button icon and orientation, and only then notifies cb, so
     * the callback sees the new LandScaleFitFlag value.
     */
    private void changeScale()
    {
        LandScaleFitFlag = !LandScaleFitFlag;
        displayImgScale();
        cb.clickImgScale();
    }

    private void displayImgScale()
    {
    	// ibImgScale_h must reference the scale button before this runs, since setImageResource on
    	// null throws. The icon is set before screenOrientation() is called.
    	ibImgScale_h.setImageResource(LandScaleFitFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full); 
        screenOrientation();
    }

    /**
     * Every arrow is hidden first, so at most one is visible afterwards. Keys 20 to 23 are the
     * diagonals (left-up, right-up, left-down, right-down), 24 and 25 are left and right, and 26
     * and 27 are up and down. Any other key, or bShow false, leaves all eight hidden. The chosen
     * arrow's id must exist in the current content view or the call throws.
     */
    public void _ShowPtzMoveIcon( int nKey, boolean bShow )
    {
        hidePtzMoveIconAll();
        ImageView iv = null;
        switch (nKey)
        {
            case 26:
                iv = (ImageView) findViewById(R.id.ivZoomMoveUp);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 27:
                iv = (ImageView) findViewById(R.id.ivZoomMoveDown);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 24:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeft);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 25:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRight);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
            case 20:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeftUp);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 21:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRightUp);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
            case 22:
                iv = (ImageView) findViewById(R.id.ivZoomMoveLeftDown);
                iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
                break;
            case 23:
               iv = (ImageView) findViewById(R.id.ivZoomMoveRightDown);
               iv.setVisibility(!bShow ? View.GONE : View.VISIBLE);
               break;
        }
    }    
    /**
     * Hides the eight direction arrows only. The zoom and touch-down indicators keep their state.
     * All eight ids must exist in the current content view or the call throws.
     */
    private void hidePtzMoveIconAll()
    {
        ImageView iv = null;
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeftUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRightUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeftDown);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRightDown);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveLeft);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveRight);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveUp);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomMoveDown);
        iv.setVisibility(View.GONE);
    }
    /**
     * Hides every PTZ indicator: the eight arrows plus zoom-in, zoom-out and touch-down. The same
     * id requirement holds.
     */
    public void _HidePtzIconAll()
    {
        hidePtzMoveIconAll();
        ImageView iv = null;
        iv = (ImageView) findViewById(R.id.ivZoomInMore);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivZoomOutMore);
        iv.setVisibility(View.GONE);
        iv = (ImageView) findViewById(R.id.ivQuickPtzTouchDown);
        iv.setVisibility(View.GONE);
    }
}
