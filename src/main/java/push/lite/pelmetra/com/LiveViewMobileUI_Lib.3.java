package push.lite.pelmetra.com;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Sets up the channel-selection buttons of the mobile live view. Every branch is driven by
 * o.VideoChNum and o.IsSuperDvr.
 */
public class LiveViewMobileUI_Lib implements TypeDefine
{
    /**
     * The channel count and super-DVR flag that decide which buttons and separators are shown are
     * read from this object.
     */
    private LiveOO o = new LiveOO();
    /**
     * Used only for name-based resource lookup in the loop for channels above 36. It must be
     * non-null before that loop runs with more than 36 channels, or the getResources call throws.
     */
    private LiveViewMobileUI parent;

    /*
     * Wires up the channel buttons and divider views for the single-channel layout, in both the
     * normal and the high-resolution variants, showing each one according to the video channel count.
     */
    public void displaySingleChButtons()
    {
        // The normal and hi-res passes share these locals. After the hi-res pass runs, they refer
        // to the _h views; the normal views already have their listeners by then.
        ImageButton ibSingleCh01;
        ImageButton ibSingleCh02;
        ImageButton ibSingleCh03;
        ImageButton ibSingleCh04;
        ImageButton ibSingleCh05;
        ImageButton ibSingleCh06;
        ImageButton ibSingleCh07;
        ImageButton ibSingleCh08;
        ImageButton ibSingleCh09;
        ImageButton ibSingleCh10;
        ImageButton ibSingleCh11;
        ImageButton ibSingleCh12;
        ImageButton ibSingleCh13;
        ImageButton ibSingleCh14;
        ImageButton ibSingleCh15;
        ImageButton ibSingleCh16;
        ImageButton ibSingleCh17;
        ImageButton ibSingleCh18;
        ImageButton ibSingleCh19;
        ImageButton ibSingleCh20;
        ImageButton ibSingleCh21;
        ImageButton ibSingleCh22;
        ImageButton ibSingleCh23;
        ImageButton ibSingleCh24;
        ImageButton ibSingleCh25;
        ImageButton ibSingleCh26;
        ImageButton ibSingleCh27;
        ImageButton ibSingleCh28;
        ImageButton ibSingleCh29;
        ImageButton ibSingleCh30;
        ImageButton ibSingleCh31;
        ImageButton ibSingleCh32;
        ImageButton ibSingleCh33;
        ImageButton ibSingleCh34;
        ImageButton ibSingleCh35;
        ImageButton ibSingleCh36;

        // Divider variables start at channel 5, because channels 1 to 4 never get a divider here.
        ImageView ivSingleCh05Divider;
        ImageView ivSingleCh06Divider;
        ImageView ivSingleCh07Divider;
        ImageView ivSingleCh08Divider;
        ImageView ivSingleCh09Divider;
        ImageView ivSingleCh10Divider;
        ImageView ivSingleCh11Divider;
        ImageView ivSingleCh12Divider;
        ImageView ivSingleCh13Divider;
        ImageView ivSingleCh14Divider;
        ImageView ivSingleCh15Divider;
        ImageView ivSingleCh16Divider;
        ImageView ivSingleCh17Divider;
        ImageView ivSingleCh18Divider;
        ImageView ivSingleCh19Divider;
        ImageView ivSingleCh20Divider;
        ImageView ivSingleCh21Divider;
        ImageView ivSingleCh22Divider;
        ImageView ivSingleCh23Divider;
        ImageView ivSingleCh24Divider;
        ImageView ivSingleCh25Divider;
        ImageView ivSingleCh26Divider;
        ImageView ivSingleCh27Divider;
        ImageView ivSingleCh28Divider;
        ImageView ivSingleCh29Divider;
        ImageView ivSingleCh30Divider;
        ImageView ivSingleCh31Divider;
        ImageView ivSingleCh32Divider;
        ImageView ivSingleCh33Divider;
        ImageView ivSingleCh34Divider;
        ImageView ivSingleCh35Divider;
        ImageView ivSingleCh36Divider;

        //=== Normal Resolution =================================================//
        if((ibSingleCh01=(ImageButton)findViewById(R.id.ibSingleCh01)) != null) {
            // Reaching this point means ibSingleCh01 exists in the current hierarchy. Channels 2
            // to 4 are then dereferenced without a null check, so the same layout must hold them.
            // Channels 1 to 4 only receive a listener, so their visibility comes from the layout
            // itself.
            ibSingleCh02=(ImageButton)findViewById(R.id.ibSingleCh02);
            ibSingleCh03=(ImageButton)findViewById(R.id.ibSingleCh03);
            ibSingleCh04=(ImageButton)findViewById(R.id.ibSingleCh04);

            // One listener serves every channel button in both layouts, so the handler has to tell
            // channels apart by the view it receives.
            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            // Each nesting level opens the next group only when the count passes the previous
            // group's last channel: above 4 gives 5 to 6, above 6 gives 7 to 8, above 8 gives 9,
            // and above 9 gives 10 to 12. With VideoChNum 9, this pass stops after showing channel
            // 9 and its divider.
            if(o.VideoChNum > 4)
            {
                ibSingleCh05=(ImageButton)findViewById(R.id.ibSingleCh05);
                ibSingleCh06=(ImageButton)findViewById(R.id.ibSingleCh06);
                ivSingleCh05Divider=(ImageView)findViewById(R.id.ivSingleCh05Divider);
                ivSingleCh06Divider=(ImageView)findViewById(R.id.ivSingleCh06Divider);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                // The arrow after channel 6 marks that more channels follow, so it appears only
                // when the count exceeds 6. The same rule applies after 12, 18, 24, 30 and 36, and
                // after every multiple of 6 in the loop below.
                if(o.VideoChNum > 6)
                {
                    ((ImageView)findViewById(R.id.ivSingleCh06Arrow)).setVisibility(View.VISIBLE);
                    // Unlike the other groups in this pass, 7 and 8 are null-checked and their
                    // visibility is left unchanged. Whether they appear depends on the layout.
                    ibSingleCh07=(ImageButton)findViewById(R.id.ibSingleCh07);
                    ibSingleCh08=(ImageButton)findViewById(R.id.ibSingleCh08);

                    if(ibSingleCh07 != null) ibSingleCh07.setOnClickListener(clickButton);
                    if(ibSingleCh08 != null) ibSingleCh08.setOnClickListener(clickButton);

                    if(o.VideoChNum > 8)
                    {
                        ibSingleCh09=(ImageButton)findViewById(R.id.ibSingleCh09);
                        ivSingleCh09Divider=(ImageView)findViewById(R.id.ivSingleCh09Divider);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        if(o.VideoChNum > 9)
                        {
                            ibSingleCh10=(ImageButton)findViewById(R.id.ibSingleCh10);
                            ibSingleCh11=(ImageButton)findViewById(R.id.ibSingleCh11);
                            ibSingleCh12=(ImageButton)findViewById(R.id.ibSingleCh12);
                            ivSingleCh10Divider=(ImageView)findViewById(R.id.ivSingleCh10Divider);
                            ivSingleCh11Divider=(ImageView)findViewById(R.id.ivSingleCh11Divider);
                            ivSingleCh12Divider=(ImageView)findViewById(R.id.ivSingleCh12Divider);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // This arrow only points past channel 12. Buttons 13 and up in the
                            // normal layout are wired by the separate block that follows.
                            if(o.VideoChNum > 12)
                            {
                                ((ImageView)findViewById(R.id.ivSingleCh12Arrow)).setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            }
        }

        // This block does not depend on the block above. It runs whenever the count exceeds 12 and
        // the layout holds ibSingleCh13, even if ibSingleCh01 was not found. Channels 14 to 16 are
        // dereferenced without a check once 13 exists.
        if(o.VideoChNum > 12)
        {
            if((ibSingleCh13=(ImageButton)findViewById(R.id.ibSingleCh13)) != null) {
                ibSingleCh14 = (ImageButton) findViewById(R.id.ibSingleCh14);
                ibSingleCh15 = (ImageButton) findViewById(R.id.ibSingleCh15);
                ibSingleCh16 = (ImageButton) findViewById(R.id.ibSingleCh16);

                ibSingleCh13.setOnClickListener(clickButton);
                ibSingleCh14.setOnClickListener(clickButton);
                ibSingleCh15.setOnClickListener(clickButton);
                ibSingleCh16.setOnClickListener(clickButton);

                // Channels 17 and 18, their dividers and the arrow after 18 depend only on
                // IsSuperDvr, not on the channel count.
                if (o.IsSuperDvr) {
                    ibSingleCh17 = (ImageButton) findViewById(R.id.ibSingleCh17);
                    ibSingleCh18 = (ImageButton) findViewById(R.id.ibSingleCh18);
                    ivSingleCh17Divider = (ImageView) findViewById(R.id.ivSingleCh17Divider);
                    ivSingleCh18Divider = (ImageView) findViewById(R.id.ivSingleCh18Divider);
                    ibSingleCh17.setVisibility(View.VISIBLE);
                    ibSingleCh18.setVisibility(View.VISIBLE);
                    ibSingleCh17.setOnClickListener(clickButton);
                    ibSingleCh18.setOnClickListener(clickButton);
                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                    ivSingleCh18Divider.setVisibility(View.VISIBLE);

                    ((ImageView) findViewById(R.id.ivSingleCh18Arrow)).setVisibility(View.VISIBLE);
                }
            }
        }

        //=== Super DVR ==============================================//
        if(o.IsSuperDvr)
        {
            // Each row of six (19 to 24, 25 to 30, 31 to 36) is gated only on its first button
            // existing, and the other five are dereferenced unchecked. Only listeners are set, so
            // visibility comes from the layout.
            if((ibSingleCh19=(ImageButton)findViewById(R.id.ibSingleCh19)) != null) {
                ibSingleCh20 = (ImageButton) findViewById(R.id.ibSingleCh20);
                ibSingleCh21 = (ImageButton) findViewById(R.id.ibSingleCh21);
                ibSingleCh22 = (ImageButton) findViewById(R.id.ibSingleCh22);
                ibSingleCh23 = (ImageButton) findViewById(R.id.ibSingleCh23);
                ibSingleCh24 = (ImageButton) findViewById(R.id.ibSingleCh24);

                ibSingleCh19.setOnClickListener(clickButton);
                ibSingleCh20.setOnClickListener(clickButton);
                ibSingleCh21.setOnClickListener(clickButton);
                ibSingleCh22.setOnClickListener(clickButton);
                ibSingleCh23.setOnClickListener(clickButton);
                ibSingleCh24.setOnClickListener(clickButton);

                // The arrow at the end of a row appears only when more channels follow. For
                // example, VideoChNum 25 shows the arrow after 24, while VideoChNum 24 does not.
                if (o.VideoChNum > 24) {
                    ((ImageView) findViewById(R.id.ivSingleCh24Arrow)).setVisibility(View.VISIBLE);
                }
            }

            if((ibSingleCh25=(ImageButton)findViewById(R.id.ibSingleCh25)) != null) {
                ibSingleCh26 = (ImageButton) findViewById(R.id.ibSingleCh26);
                ibSingleCh27 = (ImageButton) findViewById(R.id.ibSingleCh27);
                ibSingleCh28 = (ImageButton) findViewById(R.id.ibSingleCh28);
                ibSingleCh29 = (ImageButton) findViewById(R.id.ibSingleCh29);
                ibSingleCh30 = (ImageButton) findViewById(R.id.ibSingleCh30);

                ibSingleCh25.setOnClickListener(clickButton);
                ibSingleCh26.setOnClickListener(clickButton);
                ibSingleCh27.setOnClickListener(clickButton);
                ibSingleCh28.setOnClickListener(clickButton);
                ibSingleCh29.setOnClickListener(clickButton);
                ibSingleCh30.setOnClickListener(clickButton);

                if (o.VideoChNum > 30) {
                    ((ImageView) findViewById(R.id.ivSingleCh30Arrow)).setVisibility(View.VISIBLE);
                }
            }

            if((ibSingleCh31=(ImageButton)findViewById(R.id.ibSingleCh31)) != null) {
                ibSingleCh32 = (ImageButton) findViewById(R.id.ibSingleCh32);
                ibSingleCh33 = (ImageButton) findViewById(R.id.ibSingleCh33);
                ibSingleCh34 = (ImageButton) findViewById(R.id.ibSingleCh34);
                ibSingleCh35 = (ImageButton) findViewById(R.id.ibSingleCh35);
                ibSingleCh36 = (ImageButton) findViewById(R.id.ibSingleCh36);

                ibSingleCh31.setOnClickListener(clickButton);
                ibSingleCh32.setOnClickListener(clickButton);
                ibSingleCh33.setOnClickListener(clickButton);
                ibSingleCh34.setOnClickListener(clickButton);
                ibSingleCh35.setOnClickListener(clickButton);
                ibSingleCh36.setOnClickListener(clickButton);

                if (o.VideoChNum > 36) {
                    ((ImageView) findViewById(R.id.ivSingleCh36Arrow)).setVisibility(View.VISIBLE);
                }
            }
        }

        //=== Hi-Resolution =================================================//
        if((ibSingleCh01=(ImageButton)findViewById(R.id.ibSingleCh01_h)) != null) {
            // The hi-res pass reuses the same locals, and it runs in addition to the normal pass
            // if both sets of ids exist. Here every group from channel 5 on is made visible
            // explicitly, no arrows are shown, and none of the lookups below are null-checked. The
            // layout holding ibSingleCh01_h must therefore contain every _h id reached for the
            // current count.
            ibSingleCh02=(ImageButton)findViewById(R.id.ibSingleCh02_h);
            ibSingleCh03=(ImageButton)findViewById(R.id.ibSingleCh03_h);
            ibSingleCh04=(ImageButton)findViewById(R.id.ibSingleCh04_h);

            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            if(o.VideoChNum > 4)
            {
                ibSingleCh05=(ImageButton)findViewById(R.id.ibSingleCh05_h);
                ibSingleCh06=(ImageButton)findViewById(R.id.ibSingleCh06_h);
                ivSingleCh05Divider=(ImageView)findViewById(R.id.ivSingleCh05Divider_h);
                ivSingleCh06Divider=(ImageView)findViewById(R.id.ivSingleCh06Divider_h);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                // In this pass, 7 and 8 are shown together with their dividers, just like the
                // other groups.
                if(o.VideoChNum > 6)
                {
                    ibSingleCh07=(ImageButton)findViewById(R.id.ibSingleCh07_h);
                    ibSingleCh08=(ImageButton)findViewById(R.id.ibSingleCh08_h);
                    ivSingleCh07Divider=(ImageView)findViewById(R.id.ivSingleCh07Divider_h);
                    ivSingleCh08Divider=(ImageView)findViewById(R.id.ivSingleCh08Divider_h);
                    ibSingleCh07.setVisibility(View.VISIBLE);
                    ibSingleCh08.setVisibility(View.VISIBLE);
                    ibSingleCh07.setOnClickListener(clickButton);
                    ibSingleCh08.setOnClickListener(clickButton);
                    ivSingleCh07Divider.setVisibility(View.VISIBLE);
                    ivSingleCh08Divider.setVisibility(View.VISIBLE);

                    if(o.VideoChNum > 8)
                    {
                        ibSingleCh09=(ImageButton)findViewById(R.id.ibSingleCh09_h);
                        ivSingleCh09Divider=(ImageView)findViewById(R.id.ivSingleCh09Divider_h);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        if(o.VideoChNum > 9)
                        {
                            ibSingleCh10=(ImageButton)findViewById(R.id.ibSingleCh10_h);
                            ibSingleCh11=(ImageButton)findViewById(R.id.ibSingleCh11_h);
                            ibSingleCh12=(ImageButton)findViewById(R.id.ibSingleCh12_h);
                            ivSingleCh10Divider=(ImageView)findViewById(R.id.ivSingleCh10Divider_h);
                            ivSingleCh11Divider=(ImageView)findViewById(R.id.ivSingleCh11Divider_h);
                            ivSingleCh12Divider=(ImageView)findViewById(R.id.ivSingleCh12Divider_h);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // In hi-res, channels 13 to 16 sit inside the same nested chain. They
                            // appear only when the count exceeds 12 and every earlier level has
                            // been passed.
                            if(o.VideoChNum > 12)
                            {
                                ibSingleCh13=(ImageButton)findViewById(R.id.ibSingleCh13_h);
                                ibSingleCh14=(ImageButton)findViewById(R.id.ibSingleCh14_h);
                                ibSingleCh15=(ImageButton)findViewById(R.id.ibSingleCh15_h);
                                ibSingleCh16=(ImageButton)findViewById(R.id.ibSingleCh16_h);
                                ivSingleCh13Divider=(ImageView)findViewById(R.id.ivSingleCh13Divider_h);
                                ivSingleCh14Divider=(ImageView)findViewById(R.id.ivSingleCh14Divider_h);
                                ivSingleCh15Divider=(ImageView)findViewById(R.id.ivSingleCh15Divider_h);
                                ivSingleCh16Divider=(ImageView)findViewById(R.id.ivSingleCh16Divider_h);
                                ibSingleCh13.setVisibility(View.VISIBLE);
                                ibSingleCh14.setVisibility(View.VISIBLE);
                                ibSingleCh15.setVisibility(View.VISIBLE);
                                ibSingleCh16.setVisibility(View.VISIBLE);
                                ibSingleCh13.setOnClickListener(clickButton);
                                ibSingleCh14.setOnClickListener(clickButton);
                                ibSingleCh15.setOnClickListener(clickButton);
                                ibSingleCh16.setOnClickListener(clickButton);
                                ivSingleCh13Divider.setVisibility(View.VISIBLE);
                                ivSingleCh14Divider.setVisibility(View.VISIBLE);
                                ivSingleCh15Divider.setVisibility(View.VISIBLE);
                                ivSingleCh16Divider.setVisibility(View.VISIBLE);

                                // With IsSuperDvr set, all of channels 17 to 36 and their dividers
                                // are shown at once, whatever VideoChNum is. Every one of these _h
                                // ids must exist, or the first missing one throws when
                                // dereferenced.
                                if(o.IsSuperDvr)
                                {
                                    ibSingleCh17=(ImageButton)findViewById(R.id.ibSingleCh17_h);
                                    ibSingleCh18=(ImageButton)findViewById(R.id.ibSingleCh18_h);
                                    ibSingleCh19=(ImageButton)findViewById(R.id.ibSingleCh19_h);
                                    ibSingleCh20=(ImageButton)findViewById(R.id.ibSingleCh20_h);
                                    ibSingleCh21=(ImageButton)findViewById(R.id.ibSingleCh21_h);
                                    ibSingleCh22=(ImageButton)findViewById(R.id.ibSingleCh22_h);
                                    ibSingleCh23=(ImageButton)findViewById(R.id.ibSingleCh23_h);
                                    ibSingleCh24=(ImageButton)findViewById(R.id.ibSingleCh24_h);
                                    ibSingleCh25=(ImageButton)findViewById(R.id.ibSingleCh25_h);
                                    ibSingleCh26=(ImageButton)findViewById(R.id.ibSingleCh26_h);
                                    ibSingleCh27=(ImageButton)findViewById(R.id.ibSingleCh27_h);
                                    ibSingleCh28=(ImageButton)findViewById(R.id.ibSingleCh28_h);
                                    ibSingleCh29=(ImageButton)findViewById(R.id.ibSingleCh29_h);
                                    ibSingleCh30=(ImageButton)findViewById(R.id.ibSingleCh30_h);
                                    ibSingleCh31=(ImageButton)findViewById(R.id.ibSingleCh31_h);
                                    ibSingleCh32=(ImageButton)findViewById(R.id.ibSingleCh32_h);
                                    ibSingleCh33=(ImageButton)findViewById(R.id.ibSingleCh33_h);
                                    ibSingleCh34=(ImageButton)findViewById(R.id.ibSingleCh34_h);
                                    ibSingleCh35=(ImageButton)findViewById(R.id.ibSingleCh35_h);
                                    ibSingleCh36=(ImageButton)findViewById(R.id.ibSingleCh36_h);
                                    ivSingleCh17Divider=(ImageView)findViewById(R.id.ivSingleCh17Divider_h);
                                    ivSingleCh18Divider=(ImageView)findViewById(R.id.ivSingleCh18Divider_h);
                                    ivSingleCh19Divider=(ImageView)findViewById(R.id.ivSingleCh19Divider_h);
                                    ivSingleCh20Divider=(ImageView)findViewById(R.id.ivSingleCh20Divider_h);
                                    ivSingleCh21Divider=(ImageView)findViewById(R.id.ivSingleCh21Divider_h);
                                    ivSingleCh22Divider=(ImageView)findViewById(R.id.ivSingleCh22Divider_h);
                                    ivSingleCh23Divider=(ImageView)findViewById(R.id.ivSingleCh23Divider_h);
                                    ivSingleCh24Divider=(ImageView)findViewById(R.id.ivSingleCh24Divider_h);
                                    ivSingleCh25Divider=(ImageView)findViewById(R.id.ivSingleCh25Divider_h);
                                    ivSingleCh26Divider=(ImageView)findViewById(R.id.ivSingleCh26Divider_h);
                                    ivSingleCh27Divider=(ImageView)findViewById(R.id.ivSingleCh27Divider_h);
                                    ivSingleCh28Divider=(ImageView)findViewById(R.id.ivSingleCh28Divider_h);
                                    ivSingleCh29Divider=(ImageView)findViewById(R.id.ivSingleCh29Divider_h);
                                    ivSingleCh30Divider=(ImageView)findViewById(R.id.ivSingleCh30Divider_h);
                                    ivSingleCh31Divider=(ImageView)findViewById(R.id.ivSingleCh31Divider_h);
                                    ivSingleCh32Divider=(ImageView)findViewById(R.id.ivSingleCh32Divider_h);
                                    ivSingleCh33Divider=(ImageView)findViewById(R.id.ivSingleCh33Divider_h);
                                    ivSingleCh34Divider=(ImageView)findViewById(R.id.ivSingleCh34Divider_h);
                                    ivSingleCh35Divider=(ImageView)findViewById(R.id.ivSingleCh35Divider_h);
                                    ivSingleCh36Divider=(ImageView)findViewById(R.id.ivSingleCh36Divider_h);

                                    ibSingleCh17.setVisibility(View.VISIBLE);
                                    ibSingleCh18.setVisibility(View.VISIBLE);
                                    ibSingleCh19.setVisibility(View.VISIBLE);
                                    ibSingleCh20.setVisibility(View.VISIBLE);
                                    ibSingleCh21.setVisibility(View.VISIBLE);
                                    ibSingleCh22.setVisibility(View.VISIBLE);
                                    ibSingleCh23.setVisibility(View.VISIBLE);
                                    ibSingleCh24.setVisibility(View.VISIBLE);
                                    ibSingleCh25.setVisibility(View.VISIBLE);
                                    ibSingleCh26.setVisibility(View.VISIBLE);
                                    ibSingleCh27.setVisibility(View.VISIBLE);
                                    ibSingleCh28.setVisibility(View.VISIBLE);
                                    ibSingleCh29.setVisibility(View.VISIBLE);
                                    ibSingleCh30.setVisibility(View.VISIBLE);
                                    ibSingleCh31.setVisibility(View.VISIBLE);
                                    ibSingleCh32.setVisibility(View.VISIBLE);
                                    ibSingleCh33.setVisibility(View.VISIBLE);
                                    ibSingleCh34.setVisibility(View.VISIBLE);
                                    ibSingleCh35.setVisibility(View.VISIBLE);
                                    ibSingleCh36.setVisibility(View.VISIBLE);
                                    ibSingleCh17.setOnClickListener(clickButton);
                                    ibSingleCh18.setOnClickListener(clickButton);
                                    ibSingleCh19.setOnClickListener(clickButton);
                                    ibSingleCh20.setOnClickListener(clickButton);
                                    ibSingleCh21.setOnClickListener(clickButton);
                                    ibSingleCh22.setOnClickListener(clickButton);
                                    ibSingleCh23.setOnClickListener(clickButton);
                                    ibSingleCh24.setOnClickListener(clickButton);
                                    ibSingleCh25.setOnClickListener(clickButton);
                                    ibSingleCh26.setOnClickListener(clickButton);
                                    ibSingleCh27.setOnClickListener(clickButton);
                                    ibSingleCh28.setOnClickListener(clickButton);
                                    ibSingleCh29.setOnClickListener(clickButton);
                                    ibSingleCh30.setOnClickListener(clickButton);
                                    ibSingleCh31.setOnClickListener(clickButton);
                                    ibSingleCh32.setOnClickListener(clickButton);
                                    ibSingleCh33.setOnClickListener(clickButton);
                                    ibSingleCh34.setOnClickListener(clickButton);
                                    ibSingleCh35.setOnClickListener(clickButton);
                                    ibSingleCh36.setOnClickListener(clickButton);
                                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh18Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh19Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh20Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh21Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh22Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh23Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh24Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh25Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh26Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh27Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh28Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh29Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh30Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh31Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh32Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh33Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh34Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh35Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh36Divider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }

        //--- channels above 36, looked up by resource name ---//
        if (o.VideoChNum > 36) {
            // ---  process normal resolution buttons ---------------------//
            ImageButton ibSingleChX;
            ImageView ivSingleChXArrow;
            ImageView ivSingleChXDivider;

            // Resource names are built from i without zero padding. That matches only because i
            // starts at 37; the fixed ids below 10 are padded, as in ibSingleCh05. The bound
            // includes VideoChNum itself.
            for (int i = 37; i <= o.VideoChNum; i ++) {
                String ibSingleChXStr = "ibSingleCh"+i;
                // getIdentifier returns 0 when no resource has that name. The null check on the
                // found view is what skips channels this layout does not contain.
                int ibSingleChXId = parent.getResources().getIdentifier(ibSingleChXStr , "id", parent.getPackageName());
                ibSingleChX = (ImageButton) findViewById(ibSingleChXId);
                if (ibSingleChX != null) {
                    ibSingleChX.setVisibility(View.VISIBLE);
                    ibSingleChX.setOnClickListener(clickButton);
                    // A separator is shown only when another channel follows: multiples of 6 get
                    // an arrow, and all other channels get a divider. With VideoChNum 43, buttons
                    // 37 to 43 are shown, dividers 37 to 41 appear, the arrow comes after 42, and
                    // nothing follows 43.
                    if (o.VideoChNum > i) {
                        if ((i%6) == 0) {
                            String ivSingleChXArrowStr = "ivSingleCh"+i+"Arrow";
                            int ivSingleChXArrowId = parent.getResources().getIdentifier(ivSingleChXArrowStr , "id", parent.getPackageName());
                            ivSingleChXArrow = (ImageView)findViewById(ivSingleChXArrowId);
                            if (ivSingleChXArrow != null) {
                                ivSingleChXArrow.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String ivSingleChXDividerStr = "ivSingleCh"+i+"Divider";
                            int ivSingleChXDividerId = parent.getResources().getIdentifier(ivSingleChXDividerStr , "id", parent.getPackageName());
                            ivSingleChXDivider = (ImageView)findViewById(ivSingleChXDividerId);
                            if (ivSingleChXDivider != null) {
                                ivSingleChXDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                //--- hi reso ---//
                String ibHSingleChXStr = "ibSingleCh"+i+"_h";
                // The hi-res id is looked up for every i, whether or not the normal button was
                // found. This lets one loop serve both layouts.
                int ibHSingleChXId = parent.getResources().getIdentifier(ibHSingleChXStr , "id", parent.getPackageName());
                ImageButton ibHSingleChX = (ImageButton) findViewById(ibHSingleChXId);

                if (ibHSingleChX != null) {
                    ibHSingleChX.setVisibility(View.VISIBLE);
                    ibHSingleChX.setOnClickListener(clickButton);

                    // In hi-res, a channel's divider is shown whenever its button exists,
                    // including for the last channel, and no arrow is used. With VideoChNum 40,
                    // dividers 37 to 40 are all shown.
                    String ivHSingleChXDividerStr = "ivSingleCh"+i+"Divider_h";
                    int ivHSingleChXDividerId = parent.getResources().getIdentifier(ivHSingleChXDividerStr, "id", parent.getPackageName());
                    ImageView ivHSingleChXDivider = (ImageView) findViewById(ivHSingleChXDividerId);
                    if (ivHSingleChXDivider != null) {
                        ivHSingleChXDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }
}
