package push.lite.pelmetra.com;

import android.app.Activity;
import android.widget.ImageView;

/*
 * Sets the loading and empty placeholder images for the NVR cut views (4, 6, 9, 12 and 16 channels)
 * and for the single-channel view.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine
{
    /**
     * Upper bound on the channels the loading passes visit. Each pass also stops at its own layout
     * size, so the initial 64 never limits them.
     */
    public static int MAX_CH = 64;

    /**
     * Marks, per zero-based channel, that the loading image was shown because the draw failed. It
     * must hold at least sixteen entries before the 16-cut loading pass runs.
     */
    public boolean[] bNvrCutProgress;

    public LiveOO o = new LiveOO();

    private ImageView ivNvr4CutCh1Empty;
    private ImageView ivNvr4CutCh2Empty;
    private ImageView ivNvr4CutCh3Empty;
    private ImageView ivNvr4CutCh4Empty;

    private ImageView ivNvr6CutPortCh1Empty;
    private ImageView ivNvr6CutPortCh2Empty;
    private ImageView ivNvr6CutPortCh3Empty;
    private ImageView ivNvr6CutPortCh4Empty;
    private ImageView ivNvr6CutPortCh5Empty;
    private ImageView ivNvr6CutPortCh6Empty;

    private ImageView ivNvr6CutLandCh1Empty;
    private ImageView ivNvr6CutLandCh2Empty;
    private ImageView ivNvr6CutLandCh3Empty;
    private ImageView ivNvr6CutLandCh4Empty;
    private ImageView ivNvr6CutLandCh5Empty;
    private ImageView ivNvr6CutLandCh6Empty;

    private ImageView ivNvr9CutCh1Empty;
    private ImageView ivNvr9CutCh2Empty;
    private ImageView ivNvr9CutCh3Empty;
    private ImageView ivNvr9CutCh4Empty;
    private ImageView ivNvr9CutCh5Empty;
    private ImageView ivNvr9CutCh6Empty;
    private ImageView ivNvr9CutCh7Empty;
    private ImageView ivNvr9CutCh8Empty;
    private ImageView ivNvr9CutCh9Empty;

    private ImageView ivNvr12CutPortCh1;
    private ImageView ivNvr12CutPortCh2;
    private ImageView ivNvr12CutPortCh3;
    private ImageView ivNvr12CutPortCh4;
    private ImageView ivNvr12CutPortCh5;
    private ImageView ivNvr12CutPortCh6;
    private ImageView ivNvr12CutPortCh7;
    private ImageView ivNvr12CutPortCh8;
    private ImageView ivNvr12CutPortCh9;
    private ImageView ivNvr12CutPortCh10;
    private ImageView ivNvr12CutPortCh11;
    private ImageView ivNvr12CutPortCh12;

    private ImageView ivNvr12CutLandCh1;
    private ImageView ivNvr12CutLandCh2;
    private ImageView ivNvr12CutLandCh3;
    private ImageView ivNvr12CutLandCh4;
    private ImageView ivNvr12CutLandCh5;
    private ImageView ivNvr12CutLandCh6;
    private ImageView ivNvr12CutLandCh7;
    private ImageView ivNvr12CutLandCh8;
    private ImageView ivNvr12CutLandCh9;
    private ImageView ivNvr12CutLandCh10;
    private ImageView ivNvr12CutLandCh11;
    private ImageView ivNvr12CutLandCh12;

    private ImageView ivNvr12CutPortCh1Empty;
    private ImageView ivNvr12CutPortCh2Empty;
    private ImageView ivNvr12CutPortCh3Empty;
    private ImageView ivNvr12CutPortCh4Empty;
    private ImageView ivNvr12CutPortCh5Empty;
    private ImageView ivNvr12CutPortCh6Empty;
    private ImageView ivNvr12CutPortCh7Empty;
    private ImageView ivNvr12CutPortCh8Empty;
    private ImageView ivNvr12CutPortCh10Empty;
    private ImageView ivNvr12CutPortCh11Empty;
    private ImageView ivNvr12CutPortCh12Empty;

    private ImageView ivNvr12CutLandCh1Empty;
    private ImageView ivNvr12CutLandCh2Empty;
    private ImageView ivNvr12CutLandCh3Empty;
    private ImageView ivNvr12CutLandCh4Empty;
    private ImageView ivNvr12CutLandCh5Empty;
    private ImageView ivNvr12CutLandCh6Empty;
    private ImageView ivNvr12CutLandCh7Empty;
    private ImageView ivNvr12CutLandCh8Empty;
    private ImageView ivNvr12CutLandCh9Empty;
    private ImageView ivNvr12CutLandCh10Empty;
    private ImageView ivNvr12CutLandCh11Empty;
    private ImageView ivNvr12CutLandCh12Empty;

    private ImageView ivNvr16CutCh1;
    private ImageView ivNvr16CutCh2;
    private ImageView ivNvr16CutCh3;
    private ImageView ivNvr16CutCh4;
    private ImageView ivNvr16CutCh5;
    private ImageView ivNvr16CutCh6;
    private ImageView ivNvr16CutCh7;
    private ImageView ivNvr16CutCh8;
    private ImageView ivNvr16CutCh9;
    private ImageView ivNvr16CutCh10;
    private ImageView ivNvr16CutCh11;
    private ImageView ivNvr16CutCh12;
    private ImageView ivNvr16CutCh13;
    private ImageView ivNvr16CutCh14;
    private ImageView ivNvr16CutCh15;
    private ImageView ivNvr16CutCh16;

    /**
     * Shows the stored frame, or a loading placeholder, in both the portrait and landscape 12-cut
     * layouts. Each channel pairs a portrait view and id with a landscape view and id.
     */
    public void SetLoadingImageNvr12Cut()
    {
        ImageView ivRecPort12Cut = null;
        ImageView ivRecLand12Cut = null;
        int nLoadingResId12Cut = 0;
        int nSelResId12Cut = 0;
        int mSubCH;

        // MAX_CH is public static and writable, so setting it below 12 shortens this pass. At its
        // initial 64, all twelve channels are visited.
        int nTempCount = Math.min(12, MAX_CH);

        for( int i = 0 ; i < nTempCount ; i++ )
        {
            // The loop index i is the zero-based channel, so case k fills channel k+1.
            switch( i )
            {
                case 0:
                    ivRecPort12Cut = ivNvr12CutPortCh1;
                    ivRecLand12Cut = ivNvr12CutLandCh1;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh1Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh1Rec;

                    break;
                case 1:
                    ivRecPort12Cut = ivNvr12CutPortCh2;
                    ivRecLand12Cut = ivNvr12CutLandCh2;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh2Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh2Rec;

                    break;
                case 2:
                    ivRecPort12Cut = ivNvr12CutPortCh3;
                    ivRecLand12Cut = ivNvr12CutLandCh3;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh3Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh3Rec;

                    break;
                case 3:
                    ivRecPort12Cut = ivNvr12CutPortCh4;
                    ivRecLand12Cut = ivNvr12CutLandCh4;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh4Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh4Rec;

                    break;
                case 4:
                    ivRecPort12Cut = ivNvr12CutPortCh5;
                    ivRecLand12Cut = ivNvr12CutLandCh5;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh5Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh5Rec;

                    break;
                case 5:
                    ivRecPort12Cut = ivNvr12CutPortCh6;
                    ivRecLand12Cut = ivNvr12CutLandCh6;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 6:
                    ivRecPort12Cut = ivNvr12CutPortCh7;
                    ivRecLand12Cut = ivNvr12CutLandCh7;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 7:
                    ivRecPort12Cut = ivNvr12CutPortCh8;
                    ivRecLand12Cut = ivNvr12CutLandCh8;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 8:
                    ivRecPort12Cut = ivNvr12CutPortCh9;
                    ivRecLand12Cut = ivNvr12CutLandCh9;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 9:
                    ivRecPort12Cut = ivNvr12CutPortCh10;
                    ivRecLand12Cut = ivNvr12CutLandCh10;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 10:
                    ivRecPort12Cut = ivNvr12CutPortCh11;
                    ivRecLand12Cut = ivNvr12CutLandCh11;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                case 11:
                    ivRecPort12Cut = ivNvr12CutPortCh12;
                    ivRecLand12Cut = ivNvr12CutLandCh12;
                    nLoadingResId12Cut = R.id.ivNvr12CutPortCh6Rec;
                    nSelResId12Cut = R.id.ivNvr12CutLandCh6Rec;

                    break;
                // Reached only if the loop bound grows past 12. A null view and id 0 then go to
                // DrawBitmapNvrCh and showImageViewLoading.
                default:
                    ivRecPort12Cut = null;
                    ivRecLand12Cut = null;
                    nLoadingResId12Cut = 0;
                    nSelResId12Cut = 0;
                    break;
            }

            // getSubChByChNo takes a one-based channel number, and its result is shifted back to
            // zero-based. For example, i = 0 asks for channel 1 and stores that result minus 1.
            mSubCH = getSubChByChNo(i + 1) - 1;
            // The || short-circuits, so a failed portrait draw skips the landscape draw. Either
            // failure puts the loading image on both views.
            if( !DrawBitmapNvrCh(ivRecPort12Cut, i, mSubCH, nLoadingResId12Cut) || !DrawBitmapNvrCh(ivRecLand12Cut, i, mSubCH, nSelResId12Cut) )
            {
                // Only ever set to true here, never cleared, so a flag from an earlier pass stays
                // set.
                bNvrCutProgress[i] = true;
                showImageViewLoading(ivRecPort12Cut, nLoadingResId12Cut);
                showImageViewLoading(ivRecLand12Cut, nSelResId12Cut);
            }
        }

        // Runs once after every channel is handled, whether or not any draw failed.
        setUseLivePreviewCutBase(false);
    }

    /**
     * Same as the 12-cut pass, but with a single view and id per channel and up to sixteen
     * channels.
     */
    public void SetLoadingImageNvr16Cut()
    {
        ImageView ivRec16Cut = null;
        int nLoadRec16Cut = 0;
        int mSubCH;

        // The bound is capped by MAX_CH, so a value below 16 leaves the higher channels untouched.
        for( int i = 0 ; i < Math.min(16, MAX_CH) ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec16Cut = ivNvr16CutCh1;
                    nLoadRec16Cut = R.id.ivNvr16CutCh1Rec;

                    break;
                case 1:
                    ivRec16Cut = ivNvr16CutCh2;
                    nLoadRec16Cut = R.id.ivNvr16CutCh2Rec;

                    break;
                case 2:
                    ivRec16Cut = ivNvr16CutCh3;
                    nLoadRec16Cut = R.id.ivNvr16CutCh3Rec;

                    break;
                case 3:
                    ivRec16Cut = ivNvr16CutCh4;
                    nLoadRec16Cut = R.id.ivNvr16CutCh4Rec;

                    break;
                case 4:
                    ivRec16Cut = ivNvr16CutCh5;
                    nLoadRec16Cut = R.id.ivNvr16CutCh5Rec;

                    break;
                case 5:
                    ivRec16Cut = ivNvr16CutCh6;
                    nLoadRec16Cut = R.id.ivNvr16CutCh6Rec;

                    break;
                case 6:
                    ivRec16Cut = ivNvr16CutCh7;
                    nLoadRec16Cut = R.id.ivNvr16CutCh7Rec;

                    break;
                case 7:
                    ivRec16Cut = ivNvr16CutCh8;
                    nLoadRec16Cut = R.id.ivNvr16CutCh8Rec;

                    break;
                case 8:
                    ivRec16Cut = ivNvr16CutCh9;
                    nLoadRec16Cut = R.id.ivNvr16CutCh9Rec;

                    break;
                case 9:
                    ivRec16Cut = ivNvr16CutCh10;
                    nLoadRec16Cut = R.id.ivNvr16CutCh10Rec;

                    break;
                case 10:
                    ivRec16Cut = ivNvr16CutCh11;
                    nLoadRec16Cut = R.id.ivNvr16CutCh11Rec;

                    break;
                case 11:
                    ivRec16Cut = ivNvr16CutCh12;
                    nLoadRec16Cut = R.id.ivNvr16CutCh12Rec;

                    break;
                case 12:
                    ivRec16Cut = ivNvr16CutCh13;
                    nLoadRec16Cut = R.id.ivNvr16CutCh13Rec;

                    break;
                case 13:
                    ivRec16Cut = ivNvr16CutCh14;
                    nLoadRec16Cut = R.id.ivNvr16CutCh14Rec;

                    break;
                case 14:
                    ivRec16Cut = ivNvr16CutCh15;
                    nLoadRec16Cut = R.id.ivNvr16CutCh15Rec;

                    break;
                case 15:
                    ivRec16Cut = ivNvr16CutCh16;
                    nLoadRec16Cut = R.id.ivNvr16CutCh16Rec;

                    break;
                // Reached only if the loop bound grows past 16. A null view and id 0 are then
                // passed on.
                default:
                    ivRec16Cut = null;
                    nLoadRec16Cut = 0;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec16Cut, i, mSubCH, nLoadRec16Cut) )
            {
                // Indexed by zero-based channel up to 15, so the array needs sixteen entries here.
                bNvrCutProgress[i] = true;
                showImageViewLoading(ivRec16Cut, nLoadRec16Cut);
            }
        }

        setUseLivePreviewCutBase(false);
    }

    /**
     * Draws the stored frame into each 4-cut placeholder view. A channel that cannot be drawn has
     * its bitmap cleared instead of getting a loading image.
     */
    private void SetEmptyImageNvr4Cut()
    {
        ImageView ivRec4Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 4 ; i++ )
        {

            switch( i )
            {
                case 0:
                    ivRec4Cut = ivNvr4CutCh1Empty;

                    break;
                case 1:
                    ivRec4Cut = ivNvr4CutCh2Empty;

                    break;
                case 2:
                    ivRec4Cut = ivNvr4CutCh3Empty;

                    break;
                case 3:
                    ivRec4Cut = ivNvr4CutCh4Empty;

                    break;
                default:
                    ivRec4Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Passes 0 as the resource id, unlike the loading passes, which pass the channel's Rec
            // id.
            if( !DrawBitmapNvrCh(ivRec4Cut, i, mSubCH, 0) )
            {
                // The view is null when the default branch ran, so it is checked before clearing.
                if( ivRec4Cut != null )
                {
                    ivRec4Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 6-cut version, with a portrait and a landscape view per channel.
     */
    private void SetEmptyImageNvr6Cut()
    {
        ImageView ivRecPort6Cut = null;
        ImageView ivRecLand6Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 6 ; i++ )
        {

            switch( i )
            {
                case 0:
                    ivRecPort6Cut = ivNvr6CutPortCh1Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh1Empty;

                    break;
                case 1:
                    ivRecPort6Cut = ivNvr6CutPortCh2Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh2Empty;

                    break;
                case 2:
                    ivRecPort6Cut = ivNvr6CutPortCh3Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh3Empty;

                    break;
                case 3:
                    ivRecPort6Cut = ivNvr6CutPortCh4Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh4Empty;

                    break;
                case 4:
                    ivRecPort6Cut = ivNvr6CutPortCh5Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh5Empty;

                    break;
                case 5:
                    ivRecPort6Cut = ivNvr6CutPortCh6Empty;
                    ivRecLand6Cut = ivNvr6CutLandCh6Empty;

                    break;
                default:
                    ivRecPort6Cut = null;
                    ivRecLand6Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Short-circuits as in the loading pass: a portrait failure skips the landscape draw,
            // and any failure clears both views.
            if( !DrawBitmapNvrCh(ivRecPort6Cut, i, mSubCH, 0) || !DrawBitmapNvrCh(ivRecLand6Cut, i, mSubCH, 0) )
            {
                if( ivRecPort6Cut != null )
                {
                    ivRecPort6Cut.setImageBitmap(null);
                }

                if( ivRecLand6Cut != null )
                {
                    ivRecLand6Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 9-cut version, with a single view per channel.
     */
    private void SetEmptyImageNvr9Cut()
    {
        ImageView ivRec9Cut = null;
        int mSubCH;

        // Bounded by o.VideoChNum. With fewer than nine channels, the higher views keep their old
        // bitmaps, and a value of 0 or less skips the loop entirely.
        for( int i = 0 ; i < Math.min(9, o.VideoChNum) ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec9Cut = ivNvr9CutCh1Empty;

                    break;
                case 1:
                    ivRec9Cut = ivNvr9CutCh2Empty;

                    break;
                case 2:
                    ivRec9Cut = ivNvr9CutCh3Empty;

                    break;
                case 3:
                    ivRec9Cut = ivNvr9CutCh4Empty;

                    break;
                case 4:
                    ivRec9Cut = ivNvr9CutCh5Empty;

                    break;
                case 5:
                    ivRec9Cut = ivNvr9CutCh6Empty;

                    break;
                case 6:
                    ivRec9Cut = ivNvr9CutCh7Empty;

                    break;
                case 7:
                    ivRec9Cut = ivNvr9CutCh8Empty;

                    break;
                case 8:
                    ivRec9Cut = ivNvr9CutCh9Empty;

                    break;
                default:
                    ivRec9Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec9Cut, i, mSubCH, 0) )
            {
                if( ivRec9Cut != null )
                {
                    ivRec9Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 12-cut version covering both orientations. It always visits all twelve channels and is not
     * bounded by MAX_CH.
     */
    private void SetEmptyImageNvr12Cut()
    {
        ImageView ivRecPort12Cut = null;
        ImageView ivRecLand12Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 12 ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRecPort12Cut = ivNvr12CutPortCh1Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh1Empty;

                    break;
                case 1:
                    ivRecPort12Cut = ivNvr12CutPortCh2Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh2Empty;

                    break;
                case 2:
                    ivRecPort12Cut = ivNvr12CutPortCh3Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh3Empty;

                    break;
                case 3:
                    ivRecPort12Cut = ivNvr12CutPortCh4Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh4Empty;

                    break;
                case 4:
                    ivRecPort12Cut = ivNvr12CutPortCh5Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh5Empty;

                    break;
                case 5:
                    ivRecPort12Cut = ivNvr12CutPortCh6Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh6Empty;

                    break;
                case 6:
                    ivRecPort12Cut = ivNvr12CutPortCh7Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh7Empty;

                    break;
                case 7:
                    ivRecPort12Cut = ivNvr12CutPortCh8Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh8Empty;

                    break;
                case 8:
                    ivRecPort12Cut = ivNvr12CutPortCh9Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh9Empty;

                    break;
                case 9:
                    ivRecPort12Cut = ivNvr12CutPortCh10Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh10Empty;

                    break;
                case 10:
                    ivRecPort12Cut = ivNvr12CutPortCh11Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh11Empty;

                    break;
                case 11:
                    ivRecPort12Cut = ivNvr12CutPortCh12Empty;
                    ivRecLand12Cut = ivNvr12CutLandCh12Empty;

                    break;
                default:
                    ivRecPort12Cut = null;
                    ivRecLand12Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            // Same short-circuit as the 6-cut pass: a portrait failure skips the landscape draw
            // and clears both views.
            if( !DrawBitmapNvrCh(ivRecPort12Cut, i, mSubCH, 0) || !DrawBitmapNvrCh(ivRecLand12Cut, i, mSubCH, 0) )
            {
                if( ivRecPort12Cut != null )
                {
                    ivRecPort12Cut.setImageBitmap(null);
                }

                if( ivRecLand12Cut != null )
                {
                    ivRecLand12Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * 16-cut version, with a single view per channel. It always visits all sixteen channels.
     */
    private void SetEmptyImageNvr16Cut()
    {
        ImageView ivRec16Cut = null;
        int mSubCH;

        for( int i = 0 ; i < 16 ; i++ )
        {
            switch( i )
            {
                case 0:
                    ivRec16Cut = ivNvr16CutCh1Empty;

                    break;
                case 1:
                    ivRec16Cut = ivNvr16CutCh2Empty;

                    break;
                case 2:
                    ivRec16Cut = ivNvr16CutCh3Empty;

                    break;
                case 3:
                    ivRec16Cut = ivNvr16CutCh4Empty;

                    break;
                case 4:
                    ivRec16Cut = ivNvr16CutCh5Empty;

                    break;
                case 5:
                    ivRec16Cut = ivNvr16CutCh6Empty;

                    break;
                case 6:
                    ivRec16Cut = ivNvr16CutCh7Empty;

                    break;
                case 7:
                    ivRec16Cut = ivNvr16CutCh8Empty;

                    break;
                case 8:
                    ivRec16Cut = ivNvr16CutCh9Empty;

                    break;
                case 9:
                    ivRec16Cut = ivNvr16CutCh10Empty;

                    break;
                case 10:
                    ivRec16Cut = ivNvr16CutCh11Empty;

                    break;
                case 11:
                    ivRec16Cut = ivNvr16CutCh12Empty;

                    break;
                case 12:
                    ivRec16Cut = ivNvr16CutCh13Empty;

                    break;
                case 13:
                    ivRec16Cut = ivNvr16CutCh14Empty;

                    break;
                case 14:
                    ivRec16Cut = ivNvr16CutCh15Empty;

                    break;
                case 15:
                    ivRec16Cut = ivNvr16CutCh16Empty;

                    break;
                default:
                    ivRec16Cut = null;
                    break;
            }

            mSubCH = getSubChByChNo(i + 1) - 1;
            if( !DrawBitmapNvrCh(ivRec16Cut, i, mSubCH, 0) )
            {
                if( ivRec16Cut != null )
                {
                    ivRec16Cut.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Single-channel view: draws the current channel, or clears the view when drawing fails.
     */
    private void SetEmptyImageSingleCh()
    {
        // Nothing is drawn or cleared unless o.IsIndep is set.
        if( !o.IsIndep )
        {
            return;
        }

        // getNewCurrentCH is one-based, and subtracting 1 gives the zero-based index used below as
        // both the channel and the sub channel. For example, 3 gives index 2.
        int currentCH = cb.getNewCurrentCH() - 1;

        // Passes 0 as the resource id, as the other empty-image passes do.
        if( !DrawBitmapNvrCh(ivMyLiveViewEmpty, currentCH, currentCH, 0) )
        {
            ivMyLiveViewEmpty.setImageBitmap(null);
        }
    }

}
