package push.lite.pelmetra.com;
import android.graphics.Bitmap;

public class LiveViewHd implements TypeDefine {
    public DeviceList parent;

    public int deviceId = 0;

    public boolean DisConnFlag = false;
    public boolean DevInfoFlag = false;

    ///////////////////////////////////////////////////////
    // view & obj
    //frag
    public LiveViewHdUI_Lib mUI;
    public LiveViewHd_Live mLive;

    public int[] PtzBtnArr;

    //obj
    public LiveOO ko;

    //bmp
    public Bitmap m_bmp;


    /**
     * normal
     */
    // 由 dp / dpi 轉成 px 的 scale
    public int sc(int i)
    {
        int j=i;
        try {
            // Rounds half up by adding 0.5 before truncating, e.g. i=7 at scale 1.5 gives
            // 10.5+0.5=11. On any exception, i is returned unscaled.
            j = (int) (i * PelmetraLib.scale + 0.5f);
        }
        catch (Exception e){}
        return j;
    }
    /**
     * end-normal
     */



    ///////////////////////////////////////////////////////////////////////
    //
    // lifecycle
    //
    ///////////////////////////////////////////////////////////////////////
    public void finish() {
        // 關閉頁面
        parent.finish();
    }
    public boolean doBackPressed(){
        LOG(LL.I, "DDD => doBackPressed()");
        // Order matters: an open device-info view closes first, then the disconnect view, and only
        // then does a single channel return to the grid. Returning true means the press was used
        // here.
        if(DevInfoFlag){
            clickDevInfo();
            return true;
        }
        if(DisConnFlag){
            clickDisConnect();
            return true;
        }
        if(mLive.HD_SINGLE_CH>0){
            if(ko.IsIndep && mLive.NVR_SINGLE_CH[deviceId]>0){
                goNvrSingleChToMultiCut();
            }else{
                clickGridBase(mLive.HD_CUT_BASE);
            }
            return true;
        }
        return false;
    }

    public void onPause()
    {
        LOG(LL.I, "DDD => onPause()");
        if(mLive != null && mLive.mLiveLib != null) {
            mLive.mLiveLib.SetPassAll(true);
            // Only pass-all is undone in onResume. The wait-for-I-frame set here is not cleared.
            mLive.SetWaitForIFrame();
        }
    }
    public void onResume()
    {
        LOG(LL.I, "DDD => onResume()");
        if(mLive != null && mLive.mLiveLib != null) {
            mLive.mLiveLib.SetPassAll(false);
        }
    }
    public void onDestroy() {
        LOG(LL.I, "DDD => onDestroy()");
        if( mLive!=null)
            mLive.onDestroy();
        m_bmp = null;
    }

    /**
     * PTZ
     */


    public void checkIpCamPtzControlBtns(int checkTs, LiveOO o)
    {
        final String Head = "checkIpCamPtzControlBtns(" + checkTs + ")";
        LOG(LL.D, Head + " -> o.Title = " + o.Title);

        int Num = 0;
        // Fixed size. More than 48 entries throws, is caught below, and leaves PtzBtnArr and the
        // panel unchanged.
        int[] arr = new int[48];
        try
        {
            // Each capability array is checked for null and empty before reading its first flag.
            if(o.myPtzDPTZ
                    || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[0])
                    || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[0])
                    || (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[0])
              )
            {
                arr[0] = 2026;
                Num++;
            }

            if(o.BBarBtnDispArr == null)
            {
                /* 值是 null 時, 用default分配 */
                for(int i=0; i<DefaultBBarBtnDispArr.length; i++) {
                    // The default list is filtered per button. A custom BBarBtnDispArr is copied
                    // without filtering.
                    if( mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], 1, o) ) {
                        arr[Num] = DefaultBBarBtnDispArr[i];
                        Num++;
                    }
                }
            }
            else
            {
                for(int i=0; i<o.BBarBtnDispArr.length; i++)
                {
                    arr[Num] = o.BBarBtnDispArr[i];
                    Num++;
                }
            }
            // Trims the array to the Num entries actually filled.
            int[] arr2 = new int[Num];
            for(int j=0; j<Num; j++){
                arr2[j]=arr[j];
            }
            PtzBtnArr = arr2;
            setPtzControlPanel(true);
        }
        catch(Exception e){
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }


    private interface AnimCallback {
        void onAminEnd(int i, int j);
    }

}
