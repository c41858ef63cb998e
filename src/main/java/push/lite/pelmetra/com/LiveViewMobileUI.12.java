package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

/**
 * Live view screen for one connected device. Channel fields are named by grid size (N-cut),
 * orientation (Port or Land) and a 1-based channel number. Each "Empty" field is the companion
 * view of the channel view with the same name.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine
{
    //////////////////////////////////////////////////////////////////////////
    // Live View
    //////////////////////////////////////////////////////////////////////////

    // Declare Screen
    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewAnim;
    private ImageView ivGestureZoom;

    // All screen and channel cut base
    private ImageView ivNvr16CutCh1, ivNvr16CutCh2, ivNvr16CutCh3, ivNvr16CutCh4,
            ivNvr16CutCh5, ivNvr16CutCh6, ivNvr16CutCh7, ivNvr16CutCh8,
            ivNvr16CutCh9, ivNvr16CutCh10, ivNvr16CutCh11, ivNvr16CutCh12,
            ivNvr16CutCh13, ivNvr16CutCh14, ivNvr16CutCh15, ivNvr16CutCh16;
    /**
     * Empty companions are looked up next to their channel views but never get a touch listener,
     * so only the channel view reacts to touches.
     */
    private ImageView ivNvr16CutCh1Empty, ivNvr16CutCh2Empty, ivNvr16CutCh3Empty, ivNvr16CutCh4Empty,
            ivNvr16CutCh5Empty, ivNvr16CutCh6Empty, ivNvr16CutCh7Empty, ivNvr16CutCh8Empty,
            ivNvr16CutCh9Empty, ivNvr16CutCh10Empty, ivNvr16CutCh11Empty, ivNvr16CutCh12Empty,
            ivNvr16CutCh13Empty, ivNvr16CutCh14Empty, ivNvr16CutCh15Empty, ivNvr16CutCh16Empty;
    private ImageView ivNvr4CutCh1, ivNvr4CutCh2;
    private ImageView ivNvr4CutCh1Empty;
    private ImageView ivNvr2CutPortCh1, ivNvr2CutPortCh2;
    private ImageView ivNvr2CutLandCh1, ivNvr2CutLandCh2;
    private ImageView ivNvr12CutPortCh1, ivNvr12CutPortCh2, ivNvr12CutPortCh3, ivNvr12CutPortCh4,
            ivNvr12CutPortCh5, ivNvr12CutPortCh6, ivNvr12CutPortCh7, ivNvr12CutPortCh8,
            ivNvr12CutPortCh9, ivNvr12CutPortCh10, ivNvr12CutPortCh11, ivNvr12CutPortCh12;
    private ImageView ivNvr12CutPortCh1Empty, ivNvr12CutPortCh2Empty, ivNvr12CutPortCh3Empty, ivNvr12CutPortCh4Empty,
            ivNvr12CutPortCh5Empty, ivNvr12CutPortCh6Empty, ivNvr12CutPortCh7Empty, ivNvr12CutPortCh8Empty,
            ivNvr12CutPortCh9Empty, ivNvr12CutPortCh10Empty, ivNvr12CutPortCh11Empty, ivNvr12CutPortCh12Empty;
    private ImageView ivNvr12CutLandCh1, ivNvr12CutLandCh2, ivNvr12CutLandCh3, ivNvr12CutLandCh4,
            ivNvr12CutLandCh5, ivNvr12CutLandCh6, ivNvr12CutLandCh7, ivNvr12CutLandCh8,
            ivNvr12CutLandCh9, ivNvr12CutLandCh10, ivNvr12CutLandCh11, ivNvr12CutLandCh12;
    private ImageView ivNvr12CutLandCh1Empty, ivNvr12CutLandCh2Empty, ivNvr12CutLandCh3Empty, ivNvr12CutLandCh4Empty,
            ivNvr12CutLandCh5Empty, ivNvr12CutLandCh6Empty, ivNvr12CutLandCh7Empty, ivNvr12CutLandCh8Empty,
            ivNvr12CutLandCh9Empty, ivNvr12CutLandCh10Empty, ivNvr12CutLandCh11Empty, ivNvr12CutLandCh12Empty;

    // Draw
    private Paint paint;

    // Cover
    private Bitmap bmCover, bmVLoss, bmNvrBoxAdd;

    // Bind the live view panel's touch handlers and set up its channel views
    public void showLiveViewPanel()
    {
        ivMyLiveView.setOnTouchListener(touchMyLiveView);
        ivGestureZoom.setOnTouchListener(touchGestureZoom);
        ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
        // Scale
        displayImgScale();

        // Independent devices get the multi-cell grids bound below. Every other device falls
        // through to the single full-size view.
        if (o.IsIndep)
        {
            // The 2-cut and 4-cut cells are bound on every independent device, whatever its
            // channel count, in both portrait and landscape forms. The 2-cut cells have no Empty
            // companions.
            ivNvr2CutPortCh1 = findViewById(R.id.ivNvr2CutPortCh1);
            ivNvr2CutPortCh1.setOnTouchListener(touchMultiChView);
            ivNvr2CutPortCh2 = findViewById(R.id.ivNvr2CutPortCh2);
            ivNvr2CutPortCh2.setOnTouchListener(touchMultiChView);

            ivNvr2CutLandCh1 = findViewById(R.id.ivNvr2CutLandCh1);
            ivNvr2CutLandCh1.setOnTouchListener(touchMultiChView);
            ivNvr2CutLandCh2 = findViewById(R.id.ivNvr2CutLandCh2);
            ivNvr2CutLandCh2.setOnTouchListener(touchMultiChView);

            ivNvr4CutCh1 = findViewById(R.id.ivNvr4CutCh1);
            ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh1Empty = findViewById(R.id.ivNvr4CutCh1Empty);
            ivNvr4CutCh2 = findViewById(R.id.ivNvr4CutCh2);
            ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh2Empty = findViewById(R.id.ivNvr4CutCh2Empty);
            ivNvr4CutCh3 = findViewById(R.id.ivNvr4CutCh3);
            ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh3Empty = findViewById(R.id.ivNvr4CutCh3Empty);
            ivNvr4CutCh4 = findViewById(R.id.ivNvr4CutCh4);
            ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh4Empty = findViewById(R.id.ivNvr4CutCh4Empty);

            // Larger grids are bound only when the channel count reaches their threshold. Views
            // skipped here are not looked up in this call, so they hold whatever they held before,
            // which is null on a first call.
            if (o.VideoChNum >= 6)
            {
                ivNvr6CutPortCh1 = findViewById(R.id.ivNvr6CutPortCh1);
                ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh1Empty = findViewById(R.id.ivNvr6CutPortCh1Empty);
                ivNvr6CutPortCh2 = findViewById(R.id.ivNvr6CutPortCh2);
                ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh2Empty = findViewById(R.id.ivNvr6CutPortCh2Empty);
                ivNvr6CutPortCh3 = findViewById(R.id.ivNvr6CutPortCh3);
                ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh3Empty = findViewById(R.id.ivNvr6CutPortCh3Empty);
                ivNvr6CutPortCh4 = findViewById(R.id.ivNvr6CutPortCh4);
                ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh4Empty = findViewById(R.id.ivNvr6CutPortCh4Empty);
                ivNvr6CutPortCh5 = findViewById(R.id.ivNvr6CutPortCh5);
                ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh5Empty = findViewById(R.id.ivNvr6CutPortCh5Empty);
                ivNvr6CutPortCh6 = findViewById(R.id.ivNvr6CutPortCh6);
                ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh6Empty = findViewById(R.id.ivNvr6CutPortCh6Empty);

                ivNvr6CutLandCh1 = findViewById(R.id.ivNvr6CutLandCh1);
                ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh1Empty = findViewById(R.id.ivNvr6CutLandCh1Empty);
                ivNvr6CutLandCh2 = findViewById(R.id.ivNvr6CutLandCh2);
                ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh2Empty = findViewById(R.id.ivNvr6CutLandCh2Empty);
                ivNvr6CutLandCh3 = findViewById(R.id.ivNvr6CutLandCh3);
                ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh3Empty = findViewById(R.id.ivNvr6CutLandCh3Empty);
                ivNvr6CutLandCh4 = findViewById(R.id.ivNvr6CutLandCh4);
                ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh4Empty = findViewById(R.id.ivNvr6CutLandCh4Empty);
                ivNvr6CutLandCh5 = findViewById(R.id.ivNvr6CutLandCh5);
                ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh5Empty = findViewById(R.id.ivNvr6CutLandCh5Empty);
                ivNvr6CutLandCh6 = findViewById(R.id.ivNvr6CutLandCh6);
                ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh6Empty = findViewById(R.id.ivNvr6CutLandCh6Empty);

                // The threshold is 8, not 9, so an 8-channel device also binds all nine 9-cut
                // cells.
                if (o.VideoChNum >= 8)
                {
                    ivNvr9CutCh1 = findViewById(R.id.ivNvr9CutCh1);
                    ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh1Empty = findViewById(R.id.ivNvr9CutCh1Empty);
                    ivNvr9CutCh2 = findViewById(R.id.ivNvr9CutCh2);
                    ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh2Empty = findViewById(R.id.ivNvr9CutCh2Empty);
                    ivNvr9CutCh3 = findViewById(R.id.ivNvr9CutCh3);
                    ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh3Empty = findViewById(R.id.ivNvr9CutCh3Empty);
                    ivNvr9CutCh4 = findViewById(R.id.ivNvr9CutCh4);
                    ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh4Empty = findViewById(R.id.ivNvr9CutCh4Empty);
                    ivNvr9CutCh5 = findViewById(R.id.ivNvr9CutCh5);
                    ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh5Empty = findViewById(R.id.ivNvr9CutCh5Empty);
                    ivNvr9CutCh6 = findViewById(R.id.ivNvr9CutCh6);
                    ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh6Empty = findViewById(R.id.ivNvr9CutCh6Empty);
                    ivNvr9CutCh7 = findViewById(R.id.ivNvr9CutCh7);
                    ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh7Empty = findViewById(R.id.ivNvr9CutCh7Empty);
                    ivNvr9CutCh8 = findViewById(R.id.ivNvr9CutCh8);
                    ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh8Empty = findViewById(R.id.ivNvr9CutCh8Empty);
                    ivNvr9CutCh9 = findViewById(R.id.ivNvr9CutCh9);
                    ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh9Empty = findViewById(R.id.ivNvr9CutCh9Empty);
                }

                // Only 16 or more channels bind the 16-cut cells. A 9-channel or 12-channel device
                // stops at the 9-cut grid.
                if (o.VideoChNum >= 16)
                {
                    ivNvr16CutCh1 = findViewById(R.id.ivNvr16CutCh1);
                    ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh1Empty = findViewById(R.id.ivNvr16CutCh1Empty);
                    ivNvr16CutCh2 = findViewById(R.id.ivNvr16CutCh2);
                    ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh2Empty = findViewById(R.id.ivNvr16CutCh2Empty);
                    ivNvr16CutCh3 = findViewById(R.id.ivNvr16CutCh3);
                    ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh3Empty = findViewById(R.id.ivNvr16CutCh3Empty);
                    ivNvr16CutCh4 = findViewById(R.id.ivNvr16CutCh4);
                    ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh4Empty = findViewById(R.id.ivNvr16CutCh4Empty);
                    ivNvr16CutCh5 = findViewById(R.id.ivNvr16CutCh5);
                    ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh5Empty = findViewById(R.id.ivNvr16CutCh5Empty);
                    ivNvr16CutCh6 = findViewById(R.id.ivNvr16CutCh6);
                    ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh6Empty = findViewById(R.id.ivNvr16CutCh6Empty);
                    ivNvr16CutCh7 = findViewById(R.id.ivNvr16CutCh7);
                    ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh7Empty = findViewById(R.id.ivNvr16CutCh7Empty);
                    ivNvr16CutCh8 = findViewById(R.id.ivNvr16CutCh8);
                    ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh8Empty = findViewById(R.id.ivNvr16CutCh8Empty);
                    ivNvr16CutCh9 = findViewById(R.id.ivNvr16CutCh9);
                    ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh9Empty = findViewById(R.id.ivNvr16CutCh9Empty);
                    ivNvr16CutCh10 = findViewById(R.id.ivNvr16CutCh10);
                    ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh10Empty = findViewById(R.id.ivNvr16CutCh10Empty);
                    ivNvr16CutCh11 = findViewById(R.id.ivNvr16CutCh11);
                    ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh11Empty = findViewById(R.id.ivNvr16CutCh11Empty);
                    ivNvr16CutCh12 = findViewById(R.id.ivNvr16CutCh12);
                    ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh12Empty = findViewById(R.id.ivNvr16CutCh12Empty);
                    ivNvr16CutCh13 = findViewById(R.id.ivNvr16CutCh13);
                    ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh13Empty = findViewById(R.id.ivNvr16CutCh13Empty);
                    ivNvr16CutCh14 = findViewById(R.id.ivNvr16CutCh14);
                    ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh14Empty = findViewById(R.id.ivNvr16CutCh14Empty);
                    ivNvr16CutCh15 = findViewById(R.id.ivNvr16CutCh15);
                    ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh15Empty = findViewById(R.id.ivNvr16CutCh15Empty);
                    ivNvr16CutCh16 = findViewById(R.id.ivNvr16CutCh16);
                    ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh16Empty = findViewById(R.id.ivNvr16CutCh16Empty);
                }

                // 12-cut cells are bound only for a super DVR that also passed the 6-channel check
                // above. A super DVR with fewer than 6 channels binds none of them.
                if (o.IsSuperDvr)
                {
                    ivNvr12CutPortCh1 = findViewById(R.id.ivNvr12CutPortCh1);
                    ivNvr12CutPortCh1.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh1Empty = findViewById(R.id.ivNvr12CutPortCh1Empty);
                    ivNvr12CutPortCh2 = findViewById(R.id.ivNvr12CutPortCh2);
                    ivNvr12CutPortCh2.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh2Empty = findViewById(R.id.ivNvr12CutPortCh2Empty);
                    ivNvr12CutPortCh3 = findViewById(R.id.ivNvr12CutPortCh3);
                    ivNvr12CutPortCh3.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh3Empty = findViewById(R.id.ivNvr12CutPortCh3Empty);
                    ivNvr12CutPortCh4 = findViewById(R.id.ivNvr12CutPortCh4);
                    ivNvr12CutPortCh4.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh4Empty = findViewById(R.id.ivNvr12CutPortCh4Empty);
                    ivNvr12CutPortCh5 = findViewById(R.id.ivNvr12CutPortCh5);
                    ivNvr12CutPortCh5.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh5Empty = findViewById(R.id.ivNvr12CutPortCh5Empty);
                    ivNvr12CutPortCh6 = findViewById(R.id.ivNvr12CutPortCh6);
                    ivNvr12CutPortCh6.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh6Empty = findViewById(R.id.ivNvr12CutPortCh6Empty);
                    ivNvr12CutPortCh7 = findViewById(R.id.ivNvr12CutPortCh7);
                    ivNvr12CutPortCh7.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh7Empty = findViewById(R.id.ivNvr12CutPortCh7Empty);
                    ivNvr12CutPortCh8 = findViewById(R.id.ivNvr12CutPortCh8);
                    ivNvr12CutPortCh8.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh8Empty = findViewById(R.id.ivNvr12CutPortCh8Empty);
                    ivNvr12CutPortCh9 = findViewById(R.id.ivNvr12CutPortCh9);
                    ivNvr12CutPortCh9.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh9Empty = findViewById(R.id.ivNvr12CutPortCh9Empty);
                    ivNvr12CutPortCh10 = findViewById(R.id.ivNvr12CutPortCh10);
                    ivNvr12CutPortCh10.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh10Empty = findViewById(R.id.ivNvr12CutPortCh10Empty);
                    ivNvr12CutPortCh11 = findViewById(R.id.ivNvr12CutPortCh11);
                    ivNvr12CutPortCh11.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh11Empty = findViewById(R.id.ivNvr12CutPortCh11Empty);
                    ivNvr12CutPortCh12 = findViewById(R.id.ivNvr12CutPortCh12);
                    ivNvr12CutPortCh12.setOnTouchListener(touchMultiChView);
                    ivNvr12CutPortCh12Empty = findViewById(R.id.ivNvr12CutPortCh12Empty);

                    ivNvr12CutLandCh1 = findViewById(R.id.ivNvr12CutLandCh1);
                    ivNvr12CutLandCh1.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh1Empty = findViewById(R.id.ivNvr12CutLandCh1Empty);
                    ivNvr12CutLandCh2 = findViewById(R.id.ivNvr12CutLandCh2);
                    ivNvr12CutLandCh2.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh2Empty = findViewById(R.id.ivNvr12CutLandCh2Empty);
                    ivNvr12CutLandCh3 = findViewById(R.id.ivNvr12CutLandCh3);
                    ivNvr12CutLandCh3.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh3Empty = findViewById(R.id.ivNvr12CutLandCh3Empty);
                    ivNvr12CutLandCh4 = findViewById(R.id.ivNvr12CutLandCh4);
                    ivNvr12CutLandCh4.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh4Empty = findViewById(R.id.ivNvr12CutLandCh4Empty);
                    ivNvr12CutLandCh5 = findViewById(R.id.ivNvr12CutLandCh5);
                    ivNvr12CutLandCh5.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh5Empty = findViewById(R.id.ivNvr12CutLandCh5Empty);
                    ivNvr12CutLandCh6 = findViewById(R.id.ivNvr12CutLandCh6);
                    ivNvr12CutLandCh6.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh6Empty = findViewById(R.id.ivNvr12CutLandCh6Empty);
                    ivNvr12CutLandCh7 = findViewById(R.id.ivNvr12CutLandCh7);
                    ivNvr12CutLandCh7.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh7Empty = findViewById(R.id.ivNvr12CutLandCh7Empty);
                    ivNvr12CutLandCh8 = findViewById(R.id.ivNvr12CutLandCh8);
                    ivNvr12CutLandCh8.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh8Empty = findViewById(R.id.ivNvr12CutLandCh8Empty);
                    ivNvr12CutLandCh9 = findViewById(R.id.ivNvr12CutLandCh9);
                    ivNvr12CutLandCh9.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh9Empty = findViewById(R.id.ivNvr12CutLandCh9Empty);
                    ivNvr12CutLandCh10 = findViewById(R.id.ivNvr12CutLandCh10);
                    ivNvr12CutLandCh10.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh10Empty = findViewById(R.id.ivNvr12CutLandCh10Empty);
                    ivNvr12CutLandCh11 = findViewById(R.id.ivNvr12CutLandCh11);
                    ivNvr12CutLandCh11.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh11Empty = findViewById(R.id.ivNvr12CutLandCh11Empty);
                    ivNvr12CutLandCh12 = findViewById(R.id.ivNvr12CutLandCh12);
                    ivNvr12CutLandCh12.setOnTouchListener(touchMultiChView);
                    ivNvr12CutLandCh12Empty = findViewById(R.id.ivNvr12CutLandCh12Empty);
                }
            }

            LOG(TypeDefine.LL.V, "11111 o.VideoChNum = " + o.VideoChNum);


            // Set Drawable
            if (o.VideoChNum >= 6)                      // NVR 6,9,16CH
            {
                // Both flags must be set before a per-count grid is used. If either is false, the
                // device drops to the 6-cut grid below, even with 9 or 16 channels and even when a
                // trigger channel is set.
                if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase)
                {
                    // TriggerChannel
                    if (o.TriggerChannel > 0)
                    {
                        // TriggerChannel is 1-based, and the handler message carries a 0-based
                        // index. For example, trigger channel 3 sends what = 2. A value of 0 or
                        // less means no trigger and shows the full grid instead.
                        handlerDrawBitmapNvrSingleCh.sendEmptyMessage(o.TriggerChannel - 1);
                    }
                    // Normal
                    else
                    {
                        // The checks run from the largest count down because the thresholds
                        // overlap. Sixteen channels would also pass the 8 check, and 8 channels
                        // get the 9-cut grid.
                        if (o.VideoChNum >= 16)             // NVR 16CH
                        {
                            SetLoadingImageNvr16Cut();
                        }
                        else if (o.VideoChNum >= 8)         // NVR 9CH
                        {
                            SetLoadingImageNvr9Cut();
                        }
                        else                                // NVR 6CH
                        {
                            SetLoadingImageNvr6Cut();
                        }
                    }
                }
                // NVR not support (use base cut)
                else
                {
                    // Base cut used when the live preview grid is unavailable. It relies on the
                    // 6-cut views, which were bound above because this branch also requires at
                    // least 6 channels.
                    SetLoadingImageNvr6Cut();
                }
            }
            else if (o.IsNvrBox && o.VideoChNum == 2)                                      // NVR 2CH
            {
                // Only an NVR box with exactly 2 channels gets the 2-cut grid. Any other count
                // under 6 takes the 4-cut path below, including 0, 1, 3 and 5, and 2 on a non-box
                // device.
                SetLoadingImageNvr2Cut();
            }
            else                                                        // NVR 4CH
            {
                // Only the 4-cut path makes its container visible here. The other grids rely on
                // their loading-image setters for visibility.
                llLiveNvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageNvr4Cut();
            }

            // FIT_XY stretches the frame to fill the view and ignores the aspect ratio. The main
            // view and the animation view get the same scale type so both render a frame at the
            // same size.
            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
            ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else
        {
            LOG(TypeDefine.LL.V, "22222 o.VideoChNum = " + o.VideoChNum);
            // Devices that are not independent always show the single full-size view with a
            // loading image. DVRs also bind touch handlers on their own 4, 9 and 16-cut cells, all
            // sharing the multi-channel handler.
            ivMyLiveView.setVisibility(ImageView.VISIBLE);
            SetLoadingImageSingleCh();

            // For DVR
            if(o.IsDVR)
            {
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr4CutCh4)).setOnTouchListener(touchMultiChView);

                ((ImageView) findViewById(R.id.ivDepDvr9CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh4)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh5)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh6)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh7)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh8)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr9CutCh9)).setOnTouchListener(touchMultiChView);

                ((ImageView) findViewById(R.id.ivDepDvr16CutCh1)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh2)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh3)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh4)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh5)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh6)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh7)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh8)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh9)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh10)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh11)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh12)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh13)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh14)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh15)).setOnTouchListener(touchMultiChView);
                ((ImageView) findViewById(R.id.ivDepDvr16CutCh16)).setOnTouchListener(touchMultiChView);
            }
        }

        // paint
        if(o.IsDVR || o.IsIndep)
        {
            // ARGB color with alpha 0xFF, so the grey is fully opaque. STROKE means shapes drawn
            // with this paint are outlined, not filled.
            paint.setColor(0xFF787878);
            paint.setStyle(Paint.Style.STROKE);

            // The cover, video-loss and add-channel bitmaps are decoded only for DVR or
            // independent devices. For any other device they keep their earlier value, which is
            // null on a first call, so drawing code must not assume they exist.
            bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
            bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
            bmNvrBoxAdd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_nvr_ch);
        }

        // The thermal bar is touched only when all four conditions hold. Otherwise its visibility
        // is left as it was.
        if(o.IsIPCam && o.IsIpcamThermal && o.IsIpcamProfile && (o.IpcamProfileUse == 5) )
        {
            // The enclosing condition already requires profile 5, so this value is always VISIBLE
            // here.
            int IpcamThermalHide = ((o.IpcamProfileUse == 5)? View.VISIBLE : View.GONE);

            llThermalBar.setVisibility( IpcamThermalHide );
        }
    }

}
