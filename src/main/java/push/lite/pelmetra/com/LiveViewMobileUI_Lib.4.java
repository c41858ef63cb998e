package push.lite.pelmetra.com;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Lays out the microphone channel buttons for LiveViewMobileUI, looking up every resource through
 * parent.
 */
public class LiveViewMobileUI_Lib implements TypeDefine{
	private LiveViewMobileUI parent;

    /**
     * Shows and wires one live and one history microphone button for each entry of
     * parent.arrNvrMic. It only ever makes views visible, so a view shown by an earlier call stays
     * visible when the array shrinks. A null or empty array changes nothing, and views or
     * resources that are not found are skipped.
     */
    public void displayNvrMicrophoneButtons()
    {
        String[] strArray = parent.arrNvrMic;
        String str1; //channel text
        int index;

        if (strArray != null && strArray.length >= 1)
        {
            for (index = 0; index < strArray.length; ++index)
            {
                str1 = strArray[index];
                
                // Entries must be non-null, since a null entry throws here. "Local" always wires
                // slot 00 and its history twin, whatever its position. It leaves their visibility,
                // image and divider as the layout has them.
                if (str1.equals("Local"))
                {
                    ImageButton ibNvrLatest = (ImageButton)this.findViewById(R.id.ibNvrMicCh00);
                    if (ibNvrLatest != null)
                    {
                        ibNvrLatest.setOnClickListener(this.clickButton);
                    }
                    ibNvrLatest = (ImageButton)this.findViewById(R.id.ibNvrMicCh00_h);
                    if (ibNvrLatest != null)
                    {
                        ibNvrLatest.setOnClickListener(this.clickButton);
                    }
                }
                else
                {
                    // The slot id comes from the array position, not the channel text, padded to
                    // two digits. Index 3 gives "ibNvrMicCh03" and index 12 gives "ibNvrMicCh12".
                    // The channel text only picks the image below.
                    String idname = "ibNvrMicCh" + (index < 10 ? ("0" + index) : index);

                    int ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                    final ImageButton ibBtn = (ImageButton)this.findViewById(ResId);
                    if (ibBtn != null)
                    {
                        ibBtn.setVisibility(View.VISIBLE);
                        ibBtn.setOnClickListener(this.clickButton);

                        String imgBtnName = "btn_live_ch" + str1;
                        
                        int ResId2 = parent.getResources().getIdentifier(imgBtnName, "drawable", parent.getPackageName());
                        // getIdentifier returns 0 when no drawable matches. So channel text with
                        // no matching drawable keeps the layout's image instead of clearing it.
                        if (ResId2 > 0){
                            ibBtn.setImageResource(ResId2);
                        }
                        
                        // an arrow follows every sixth button when more channels come after it
                        if (strArray.length > index+1 && index % 6 == 5)
                        {
                            // With 8 entries, index 5 gives "ivNvrMicCh05Arrow". With exactly 6
                            // entries no arrow is shown, because nothing follows index 5.
                            idname = "ivNvrMicCh" + (index < 10? ("0" + index) : index) + "Arrow";

                            ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                            ImageView ivBtnArrow = (ImageView)this.findViewById(ResId);
                            if (ivBtnArrow != null)
                            {
                            	ivBtnArrow.setVisibility(View.VISIBLE);
                            }
                        }
                        // Every shown normal button gets its divider, including the last one.
                        idname = "ivNvrMicCh" + (index < 10 ? ("0" + index) : index) + "Divider";
                        ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                        ImageView ivBtnDivider = (ImageView)this.findViewById(ResId);
                        if (ivBtnDivider != null)
                        {
                            ivBtnDivider.setVisibility(View.VISIBLE);
                        }
                    }

                    // The history button is handled whether or not the normal button for this slot
                    // was found.
                    idname = "ibNvrMicCh" + (index < 10 ? ("0" + index) : index) + "_h";

                    ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                    ImageButton ibNvrHistory = (ImageButton) this.findViewById(ResId);
                    if (ibNvrHistory != null)
                    {
                        ibNvrHistory.setVisibility(View.VISIBLE);
                        ibNvrHistory.setOnClickListener(this.clickButton);

                        String imgBtnName = "btn_live_ch" + str1 + "_h";
                        
                        int ResId2 = parent.getResources().getIdentifier(imgBtnName, "drawable", parent.getPackageName());
                        
                        if (ResId2 > 0){
                        	ibNvrHistory.setImageResource(ResId2);
                        }
                        
                        idname = "ivNvrMicCh" + (index < 10 ? ("0" + index) : index) + "Divider_h";
                        // ResId2 is reused here as a view id, because the history drawable id is
                        // no longer needed.
                        ResId2 = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                        ImageView ivBtnDivider = (ImageView)this.findViewById(ResId2);
                        if (ivBtnDivider != null)
                        {
                            ivBtnDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }                
            }
        }
    }
    
    
    /**
     * Maps a decimal channel string to its normal or history ("_h") button drawable for channels 1
     * to 36. "05" and "5" both give btn_live_ch5, whereas the name-built lookup above would look
     * for btn_live_ch05.
     */
    private int GetNvrMicImgSrc(String strCh, boolean isNormal)
    {
        try
        {
            // parseInt throws NumberFormatException for null, empty or non-numeric text and for
            // surrounding spaces. It is caught below, so such input ends at the default.
            switch (Integer.parseInt(strCh))
            {
                case 1:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch1;
                    }
                    return R.drawable.btn_live_ch1_h;
                case 2:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch2;
                    }
                    return R.drawable.btn_live_ch2_h;
                case 3:
                    if (isNormal)
                    {
                        return  R.drawable.btn_live_ch3;
                    }
                    return  R.drawable.btn_live_ch3_h;
                case 4:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch4;
                    }
                    return R.drawable.btn_live_ch4_h;
                case 5:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch5;
                    }
                    return R.drawable.btn_live_ch5_h;
                case 6:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch6;
                    }
                    return R.drawable.btn_live_ch6_h;
                case 7:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch7;
                    }
                    return R.drawable.btn_live_ch7_h;
                case 8:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch8;
                    }
                    return R.drawable.btn_live_ch8_h;
                case 9:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch9;
                    }
                    return R.drawable.btn_live_ch9_h;
                case 10:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch10;
                    }
                    return R.drawable.btn_live_ch10_h;
                case 11:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch11;
                    }
                    return R.drawable.btn_live_ch11_h;
                case 12:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch12;
                    }
                    return R.drawable.btn_live_ch12_h;
                case 13:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch13;
                    }
                    return R.drawable.btn_live_ch13_h;
                case 14:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch14;
                    }
                    return R.drawable.btn_live_ch14_h;
                case 15:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch15;
                    }
                    return R.drawable.btn_live_ch15_h;
                case 16:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch16;
                    }
                    return R.drawable.btn_live_ch16_h;
                case 17:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch17;
                    }
                    return R.drawable.btn_live_ch17_h;
                case 18:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch18;
                    }
                    return R.drawable.btn_live_ch18_h;
                case 19:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch19;
                    }
                    return R.drawable.btn_live_ch19_h;
                case 20:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch20;
                    }
                    return R.drawable.btn_live_ch20_h;
                case 21:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch21;
                    }
                    return R.drawable.btn_live_ch21_h;
                case 22:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch22;
                    }
                    return R.drawable.btn_live_ch22_h;
                case 23:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch23;
                    }
                    return R.drawable.btn_live_ch23_h;
                case 24:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch24;
                    }
                    return R.drawable.btn_live_ch24_h;
                case 25:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch25;
                    }
                    return R.drawable.btn_live_ch25_h;
                case 26:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch26;
                    }
                    return R.drawable.btn_live_ch26_h;
                case 27:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch27;
                    }
                    return R.drawable.btn_live_ch27_h;
                case 28:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch28;
                    }
                    return R.drawable.btn_live_ch28_h;
                case 29:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch29;
                    }
                    return R.drawable.btn_live_ch29_h;
                case 30:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch30;
                    }
                    return R.drawable.btn_live_ch30_h;
                case 31:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch31;
                    }
                    return R.drawable.btn_live_ch31_h;
                case 32:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch32;
                    }
                    return R.drawable.btn_live_ch32_h;
                case 33:
                    if (isNormal)
                    	return R.drawable.btn_live_ch33;
                    else
                    	return R.drawable.btn_live_ch33_h;
                case 34:
                    if (isNormal)
                    	return R.drawable.btn_live_ch34;
                    else
                    	return R.drawable.btn_live_ch34_h;
                case 35:
                    if (isNormal)
                    	return R.drawable.btn_live_ch35;
                    else
                    	return R.drawable.btn_live_ch35_h;
                case 36:
                    if (isNormal)
                    	return R.drawable.btn_live_ch36;
                    else
                    	return R.drawable.btn_live_ch36_h;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // This is the default for unparsable text or channels outside 1 to 36, such as 0, 37 or
        // negatives. It is the normal image even when isNormal is false.
        return R.drawable.btn_live_ch1;
    }
}
