package push.lite.pelmetra.com;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * Routes every click from the live-view channel, audio, microphone and PTZ buttons to the matching
 * action on parent. Each plain button and its "_h" twin share one case, so adding a button means
 * adding both ids, or the twin will fall through to the resource-name search in default.
 */
public class LiveViewMobileUI_Lib implements TypeDefine{
    /**
     * Every branch of the click handler dereferences parent, so it must be set before clickButton
     * is attached to any view.
     */
    private LiveViewMobileUI parent;
    private LiveOO o = new LiveOO();
    private ImageView ivZoomMaxAnimation,ivBBarCmdAnimation;

    //Button OnClick
    private OnClickListener clickButton = new OnClickListener() {
        // One listener serves all buttons, so the action depends only on view.getId(). Two views
        // with the same id would always take the same action.
        @Override
        public void onClick(View view) {
            // Case labels must be compile-time constants. This works only while the R.id fields
            // are final; if this code moves into an Android library module, those fields are no
            // longer constant and this switch will not compile. The numeric literals share the id
            // space with R.id, so any new literal must not equal a generated resource id.
            switch (view.getId()) {
                // This id is passed to showPtzSetupAnim unchanged. The same action reached through
                // 2001999 below arrives here after the 2000000 offset is removed.
                case 1999:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // Microphone channels are numbered from 0 (ibNvrMicCh00), while audio and
                // single-channel buttons start at 1. Channels 0 through 36 are matched here, and
                // 37 and above are matched by the lookup loop in default.
                case R.id.ibNvrMicCh00:
                case R.id.ibNvrMicCh00_h:
                    parent.setNvrMicrophoneChOn(0);
                    break;
                case R.id.ibNvrMicCh01:
                case R.id.ibNvrMicCh01_h:
                    parent.setNvrMicrophoneChOn(1);
                    break;
                case R.id.ibNvrMicCh02:
                case R.id.ibNvrMicCh02_h:
                    parent.setNvrMicrophoneChOn(2);
                    break;
                case R.id.ibNvrMicCh03:
                case R.id.ibNvrMicCh03_h:
                    parent.setNvrMicrophoneChOn(3);
                    break;
                case R.id.ibNvrMicCh04:
                case R.id.ibNvrMicCh04_h:
                    parent.setNvrMicrophoneChOn(4);
                    break;
                case R.id.ibNvrMicCh05:
                case R.id.ibNvrMicCh05_h:
                    parent.setNvrMicrophoneChOn(5);
                    break;
                case R.id.ibNvrMicCh06:
                case R.id.ibNvrMicCh06_h:
                    parent.setNvrMicrophoneChOn(6);
                    break;
                case R.id.ibNvrMicCh07:
                case R.id.ibNvrMicCh07_h:
                    parent.setNvrMicrophoneChOn(7);
                    break;
                case R.id.ibNvrMicCh08:
                case R.id.ibNvrMicCh08_h:
                    parent.setNvrMicrophoneChOn(8);
                    break;
                case R.id.ibNvrMicCh09:
                case R.id.ibNvrMicCh09_h:
                    parent.setNvrMicrophoneChOn(9);
                    break;
                case R.id.ibNvrMicCh10:
                case R.id.ibNvrMicCh10_h:
                    parent.setNvrMicrophoneChOn(10);
                    break;
                case R.id.ibNvrMicCh11:
                case R.id.ibNvrMicCh11_h:
                    parent.setNvrMicrophoneChOn(11);
                    break;
                case R.id.ibNvrMicCh12:
                case R.id.ibNvrMicCh12_h:
                    parent.setNvrMicrophoneChOn(12);
                    break;
                case R.id.ibNvrMicCh13:
                case R.id.ibNvrMicCh13_h:
                    parent.setNvrMicrophoneChOn(13);
                    break;
                case R.id.ibNvrMicCh14:
                case R.id.ibNvrMicCh14_h:
                    parent.setNvrMicrophoneChOn(14);
                    break;
                case R.id.ibNvrMicCh15:
                case R.id.ibNvrMicCh15_h:
                    parent.setNvrMicrophoneChOn(15);
                    break;
                case R.id.ibNvrMicCh16:
                case R.id.ibNvrMicCh16_h:
                    parent.setNvrMicrophoneChOn(16);
                    break;
                case R.id.ibNvrMicCh17:
                case R.id.ibNvrMicCh17_h:
                    parent.setNvrMicrophoneChOn(17);
                    break;
                case R.id.ibNvrMicCh18:
                case R.id.ibNvrMicCh18_h:
                    parent.setNvrMicrophoneChOn(18);
                    break;
                case R.id.ibNvrMicCh19:
                case R.id.ibNvrMicCh19_h:
                    parent.setNvrMicrophoneChOn(19);
                    break;
                case R.id.ibNvrMicCh20:
                case R.id.ibNvrMicCh20_h:
                    parent.setNvrMicrophoneChOn(20);
                    break;
                case R.id.ibNvrMicCh21:
                case R.id.ibNvrMicCh21_h:
                    parent.setNvrMicrophoneChOn(21);
                    break;
                case R.id.ibNvrMicCh22:
                case R.id.ibNvrMicCh22_h:
                    parent.setNvrMicrophoneChOn(22);
                    break;
                case R.id.ibNvrMicCh23:
                case R.id.ibNvrMicCh23_h:
                    parent.setNvrMicrophoneChOn(23);
                    break;
                case R.id.ibNvrMicCh24:
                case R.id.ibNvrMicCh24_h:
                    parent.setNvrMicrophoneChOn(24);
                    break;
                case R.id.ibNvrMicCh25:
                case R.id.ibNvrMicCh25_h:
                    parent.setNvrMicrophoneChOn(25);
                    break;
                case R.id.ibNvrMicCh26:
                case R.id.ibNvrMicCh26_h:
                    parent.setNvrMicrophoneChOn(26);
                    break;
                case R.id.ibNvrMicCh27:
                case R.id.ibNvrMicCh27_h:
                    parent.setNvrMicrophoneChOn(27);
                    break;
                case R.id.ibNvrMicCh28:
                case R.id.ibNvrMicCh28_h:
                    parent.setNvrMicrophoneChOn(28);
                    break;
                case R.id.ibNvrMicCh29:
                case R.id.ibNvrMicCh29_h:
                    parent.setNvrMicrophoneChOn(29);
                    break;
                case R.id.ibNvrMicCh30:
                case R.id.ibNvrMicCh30_h:
                    parent.setNvrMicrophoneChOn(30);
                    break;
                case R.id.ibNvrMicCh31:
                case R.id.ibNvrMicCh31_h:
                    parent.setNvrMicrophoneChOn(31);
                    break;
                case R.id.ibNvrMicCh32:
                case R.id.ibNvrMicCh32_h:
                    parent.setNvrMicrophoneChOn(32);
                    break;
                case R.id.ibNvrMicCh33:
                case R.id.ibNvrMicCh33_h:
                    parent.setNvrMicrophoneChOn(33);
                    break;
                case R.id.ibNvrMicCh34:
                case R.id.ibNvrMicCh34_h:
                    parent.setNvrMicrophoneChOn(34);
                    break;
                case R.id.ibNvrMicCh35:
                case R.id.ibNvrMicCh35_h:
                    parent.setNvrMicrophoneChOn(35);
                    break;
                case R.id.ibNvrMicCh36:
                case R.id.ibNvrMicCh36_h:
                    parent.setNvrMicrophoneChOn(36);
                    break;

                // These ids reach showPtzSetupAnim unchanged, just like 1999. The list is not a
                // continuous range, so an id that is left out goes to default and ends at the
                // "unknown event click" log.
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2020:
                case 2022:
                case 2023:
                case 2024:
                case 2025:
                case 2026:
                case 2027:
                case 2028:
                case 2029:
                case 2030:
                case 2031:
                case 2032:
                case 2033:
                case 2034:
                case 2035:
                case 2036:
                case 2037:
                case 2038:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // Grouped apart from the 20xx ids, but it takes the same action: the raw id is
                // passed through.
                case 3001:
                case 3002:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // This is the one PTZ-range id that passes the View itself rather than its id.
                case 3003:
                    parent.setRisetechSeurity(view);
                    break;

                // These are the 1999, 20xx and 300x ids shifted by 2000000. Removing the offset
                // makes both forms reach showPtzSetupAnim with the same number, for example
                // 2002004 - 2000000 = 2004 and 2003001 - 2000000 = 3001. If the offset changes,
                // every label in this group and the next one must change with it.
                case 2001999:
                case 2002004:
                case 2002005:
                case 2002006:
                case 2002007:
                case 2002008:
                case 2002009:
                case 2002010:
                case 2002011:
                case 2002012:
                case 2002013:
                case 2002014:
                case 2002015:
                case 2002016:
                case 2002017:
                case 2002018:
                case 2002019:
                case 2002020:
                case 2002022:
                case 2002023:
                case 2002024:
                case 2002025:
                case 2002026:
                case 2002027:
                case 2002028:
                case 2002029:
                case 2002030:
                case 2002031:
                case 2002032:
                case 2002033:
                case 2002034:
                case 2002035:
                case 2002036:
                case 2002037:
                case 2002038:
                    parent.showPtzSetupAnim(view.getId() - 2000000);
                    break;

                case 2003001:
                case 2003002:
                    parent.showPtzSetupAnim(view.getId() - 2000000);
                    break;

                // The number passed is the channel digit from the id name, starting at 1. For
                // channels 37 and above, the same call is made by the lookup loop in default.
                case R.id.ibAudioCh01://Audio button On Click
                case R.id.ibAudioCh01_h:
                    parent.setAudioChOn(1);
                    break;
                case R.id.ibAudioCh02:
                case R.id.ibAudioCh02_h:
                    parent.setAudioChOn(2);
                    break;
                case R.id.ibAudioCh03:
                case R.id.ibAudioCh03_h:
                    parent.setAudioChOn(3);
                    break;
                case R.id.ibAudioCh04:
                case R.id.ibAudioCh04_h:
                    parent.setAudioChOn(4);
                    break;
                case R.id.ibAudioCh05:
                case R.id.ibAudioCh05_h:
                    parent.setAudioChOn(5);
                    break;
                case R.id.ibAudioCh06:
                case R.id.ibAudioCh06_h:
                    parent.setAudioChOn(6);
                    break;
                case R.id.ibAudioCh07:
                case R.id.ibAudioCh07_h:
                    parent.setAudioChOn(7);
                    break;
                case R.id.ibAudioCh08:
                case R.id.ibAudioCh08_h:
                    parent.setAudioChOn(8);
                    break;
                case R.id.ibAudioCh09:
                case R.id.ibAudioCh09_h:
                    parent.setAudioChOn(9);
                    break;
                case R.id.ibAudioCh10:
                case R.id.ibAudioCh10_h:
                    parent.setAudioChOn(10);
                    break;
                case R.id.ibAudioCh11:
                case R.id.ibAudioCh11_h:
                    parent.setAudioChOn(11);
                    break;
                case R.id.ibAudioCh12:
                case R.id.ibAudioCh12_h:
                    parent.setAudioChOn(12);
                    break;
                case R.id.ibAudioCh13:
                case R.id.ibAudioCh13_h:
                    parent.setAudioChOn(13);
                    break;
                case R.id.ibAudioCh14:
                case R.id.ibAudioCh14_h:
                    parent.setAudioChOn(14);
                    break;
                case R.id.ibAudioCh15:
                case R.id.ibAudioCh15_h:
                    parent.setAudioChOn(15);
                    break;
                case R.id.ibAudioCh16:
                case R.id.ibAudioCh16_h:
                    parent.setAudioChOn(16);
                    break;
                case R.id.ibAudioCh17:
                case R.id.ibAudioCh17_h:
                    parent.setAudioChOn(17);
                    break;
                case R.id.ibAudioCh18:
                case R.id.ibAudioCh18_h:
                    parent.setAudioChOn(18);
                    break;
                case R.id.ibAudioCh19:
                case R.id.ibAudioCh19_h:
                    parent.setAudioChOn(19);
                    break;
                case R.id.ibAudioCh20:
                case R.id.ibAudioCh20_h:
                    parent.setAudioChOn(20);
                    break;
                case R.id.ibAudioCh21:
                case R.id.ibAudioCh21_h:
                    parent.setAudioChOn(21);
                    break;
                case R.id.ibAudioCh22:
                case R.id.ibAudioCh22_h:
                    parent.setAudioChOn(22);
                    break;
                case R.id.ibAudioCh23:
                case R.id.ibAudioCh23_h:
                    parent.setAudioChOn(23);
                    break;
                case R.id.ibAudioCh24:
                case R.id.ibAudioCh24_h:
                    parent.setAudioChOn(24);
                    break;
                case R.id.ibAudioCh25:
                case R.id.ibAudioCh25_h:
                    parent.setAudioChOn(25);
                    break;
                case R.id.ibAudioCh26:
                case R.id.ibAudioCh26_h:
                    parent.setAudioChOn(26);
                    break;
                case R.id.ibAudioCh27:
                case R.id.ibAudioCh27_h:
                    parent.setAudioChOn(27);
                    break;
                case R.id.ibAudioCh28:
                case R.id.ibAudioCh28_h:
                    parent.setAudioChOn(28);
                    break;
                case R.id.ibAudioCh29:
                case R.id.ibAudioCh29_h:
                    parent.setAudioChOn(29);
                    break;
                case R.id.ibAudioCh30:
                case R.id.ibAudioCh30_h:
                    parent.setAudioChOn(30);
                    break;
                case R.id.ibAudioCh31:
                case R.id.ibAudioCh31_h:
                    parent.setAudioChOn(31);
                    break;
                case R.id.ibAudioCh32:
                case R.id.ibAudioCh32_h:
                    parent.setAudioChOn(32);
                    break;
                case R.id.ibAudioCh33:
                case R.id.ibAudioCh33_h:
                    parent.setAudioChOn(33);
                    break;
                case R.id.ibAudioCh34:
                case R.id.ibAudioCh34_h:
                    parent.setAudioChOn(34);
                    break;
                case R.id.ibAudioCh35:
                case R.id.ibAudioCh35_h:
                    parent.setAudioChOn(35);
                    break;
                case R.id.ibAudioCh36:
                case R.id.ibAudioCh36_h:
                    parent.setAudioChOn(36);
                    break;

                // This is a single toggle that is not tied to a channel, so it takes no argument.
                case R.id.ibAudioOn:
                case R.id.ibAudioOn_h:
                    parent.setAudioOnEnable();
                    break;

                // Every single-channel path, including the lookup loop in default, calls
                // BtnToSetDVRCH and then sets FullSequenceCh to 0. A new channel case that leaves
                // out the reset would behave differently from all the others.
                case R.id.ibSingleCh01:         //Single CH Button OnClick
                case R.id.ibSingleCh01_h:
                    parent.BtnToSetDVRCH(1);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh02:
                case R.id.ibSingleCh02_h:
                    parent.BtnToSetDVRCH(2);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh03:
                case R.id.ibSingleCh03_h:
                    parent.BtnToSetDVRCH(3);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh04:
                case R.id.ibSingleCh04_h:
                    parent.BtnToSetDVRCH(4);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh05:
                case R.id.ibSingleCh05_h:
                    parent.BtnToSetDVRCH(5);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh06:
                case R.id.ibSingleCh06_h:
                    parent.BtnToSetDVRCH(6);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh07:
                case R.id.ibSingleCh07_h:
                    parent.BtnToSetDVRCH(7);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh08:
                case R.id.ibSingleCh08_h:
                    parent.BtnToSetDVRCH(8);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh09:
                case R.id.ibSingleCh09_h:
                    parent.BtnToSetDVRCH(9);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh10:
                case R.id.ibSingleCh10_h:
                    parent.BtnToSetDVRCH(10);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh11:
                case R.id.ibSingleCh11_h:
                    parent.BtnToSetDVRCH(11);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh12:
                case R.id.ibSingleCh12_h:
                    parent.BtnToSetDVRCH(12);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh13:
                case R.id.ibSingleCh13_h:
                    parent.BtnToSetDVRCH(13);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh14:
                case R.id.ibSingleCh14_h:
                    parent.BtnToSetDVRCH(14);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh15:
                case R.id.ibSingleCh15_h:
                    parent.BtnToSetDVRCH(15);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh16:
                case R.id.ibSingleCh16_h:
                    parent.BtnToSetDVRCH(16);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh17:
                case R.id.ibSingleCh17_h:
                    parent.BtnToSetDVRCH(17);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh18:
                case R.id.ibSingleCh18_h:
                    parent.BtnToSetDVRCH(18);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh19:
                case R.id.ibSingleCh19_h:
                    parent.BtnToSetDVRCH(19);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh20:
                case R.id.ibSingleCh20_h:
                    parent.BtnToSetDVRCH(20);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh21:
                case R.id.ibSingleCh21_h:
                    parent.BtnToSetDVRCH(21);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh22:
                case R.id.ibSingleCh22_h:
                    parent.BtnToSetDVRCH(22);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh23:
                case R.id.ibSingleCh23_h:
                    parent.BtnToSetDVRCH(23);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh24:
                case R.id.ibSingleCh24_h:
                    parent.BtnToSetDVRCH(24);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh25:
                case R.id.ibSingleCh25_h:
                    parent.BtnToSetDVRCH(25);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh26:
                case R.id.ibSingleCh26_h:
                    parent.BtnToSetDVRCH(26);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh27:
                case R.id.ibSingleCh27_h:
                    parent.BtnToSetDVRCH(27);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh28:
                case R.id.ibSingleCh28_h:
                    parent.BtnToSetDVRCH(28);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh29:
                case R.id.ibSingleCh29_h:
                    parent.BtnToSetDVRCH(29);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh30:
                case R.id.ibSingleCh30_h:
                    parent.BtnToSetDVRCH(30);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh31:
                case R.id.ibSingleCh31_h:
                    parent.BtnToSetDVRCH(31);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh32:
                case R.id.ibSingleCh32_h:
                    parent.BtnToSetDVRCH(32);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh33:
                case R.id.ibSingleCh33_h:
                    parent.BtnToSetDVRCH(33);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh34:
                case R.id.ibSingleCh34_h:
                    parent.BtnToSetDVRCH(34);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh35:
                case R.id.ibSingleCh35_h:
                    parent.BtnToSetDVRCH(35);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh36:
                case R.id.ibSingleCh36_h:
                    parent.BtnToSetDVRCH(36);
                    parent.FullSequenceCh = 0;
                    break;

                // Reached by any id without a case. If o.VideoChNum is 36 or less, the loop body
                // never runs and control goes straight to the log line.
                default:
                    // Channels above 36 are resolved by resource name
                    for (int i = 37; i <= o.VideoChNum; i++) {
						/*  Single CH Button OnClick   */
                        String nameCH = "ibSingleCh" + i;
                        // getIdentifier resolves the name at run time and returns 0 when no such
                        // resource exists. Each loop iteration makes up to six of these lookups.
                        // For example, clicking ibSingleCh40 costs 3 × 6 lookups for channels 37
                        // to 39, plus 2 for channel 40, which is 20 in total.
                        int idCH = parent.getResources().getIdentifier(nameCH, "id", parent.getPackageName());
                        String nameCH_h = "ibSingleCh" + i + "_h";
                        int idCH_h = parent.getResources().getIdentifier(nameCH_h, "id", parent.getPackageName());
                        // The > 0 test skips names that did not resolve, so a missing resource is
                        // never matched. Both the plain and "_h" ids count as a match for the same
                        // channel.
                        if ((idCH > 0 && idCH == view.getId()) || (idCH_h > 0 && idCH_h == view.getId())) {
                            parent.BtnToSetDVRCH(i);
                            parent.FullSequenceCh = 0;
                            // Returning here leaves the listener at once, so the log line below is
                            // reached only when no channel in the range matched.
                            return;
                        }
                        //Audio button On Click
                        String nameAQ = "ibAudioCh" + i;
                        // Checked after the single-channel buttons within the same iteration. Ids
                        // are unique, so this order changes only how many lookups happen, not
                        // which action runs.
                        int idAQ = parent.getResources().getIdentifier(nameAQ, "id", parent.getPackageName());
                        String nameAQ_h = "ibAudioCh" + i + "_h";
                        int idAQ_h = parent.getResources().getIdentifier(nameAQ_h, "id", parent.getPackageName());
                        if ((idAQ > 0 && idAQ == view.getId()) || (idAQ_h > 0 && idAQ_h == view.getId())) {
                            parent.setAudioChOn(i);
                            return;
                        }

                        // Unlike the switch cases, this path starts at 37, because mic channels 0
                        // through 36 are already matched by their own cases.
                        String nameMic = "ibNvrMicCh" + i;
                        int idMic = parent.getResources().getIdentifier(nameMic, "id", parent.getPackageName());
                        String nameMic_h = "ibNvrMicCh" + i + "_h";
                        int idMic_h = parent.getResources().getIdentifier(nameMic_h, "id", parent.getPackageName());
                        if ((idMic > 0 && idMic == view.getId()) || (idMic_h > 0 && idMic_h == view.getId())) {
                            parent.setNvrMicrophoneChOn(i);
                            return;
                        }
                    }
                    // Reached only when the id matched no case and no resource name from 37
                    // through o.VideoChNum. The click is then dropped with nothing but this log
                    // line.
                    LOG("XXX_Lib unknown event click.");
                    break;
            }

        }
    };

}
