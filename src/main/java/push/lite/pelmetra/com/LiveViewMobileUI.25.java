package push.lite.pelmetra.com;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

public class LiveViewMobileUI extends Activity implements TypeDefine
{
    ////////////////////////////////////////////////////////////////////////////////
    //                              Define                                        //
    ////////////////////////////////////////////////////////////////////////////////
    public  LiveOO o = new LiveOO();

    private TextView tvVendor;
    private String[] sVendor;

    /**
     * Runs off the UI thread, then hands the AP settings back through
     * WebComObject_SetCloudDeviceConfigInfo.
     */
    private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String>
    {
        // call task
        protected String doInBackground(String... params)
        {
            String strResult = null;
            try
            {
                /////////////////////////////////////////////////////////////
                // getAPInfo
                /////////////////////////////////////////////////////////////
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
                LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                /////////////////////////////////////////////////////////////
            }
            catch(Exception e)
            {
                // Any failure is reported as null, which onPostExecute treats as an error.
                return null;
            }
            return strResult;
        }
        // post execute
        protected void onPostExecute(String strResult)
        {
            // Read from a static field in PelmetraLib, so it reflects the most recent request made
            // through it, not necessarily this one.
            int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
            LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ") strResult=" + strResult);
            // Stays -1 when the request threw, returned null or could not be parsed.
            int iSerErr = -1; // default set error
            String SSID = "";
            String Password = "";
            if(strResult != null)
            {
                try
                {
                    if(PelmetraLib.isErrNoToast(strResult))
                    {
                        // An error reply carries its numeric code on the first line; if that line
                        // is not an integer, the catch below keeps iSerErr at -1.
                        iSerErr = Integer.parseInt(strResult.split("\n")[0]);
                    }
                    else
                    {
                        iSerErr = 0; // no error
                        // SSID
                        SSID = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.SSID=", "");
                        // Password
                        Password = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.Password=", "");
                        LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + SSID);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            //
            String backStr = "162" + "\\t" + (iSerErr) + "\\t" + SSID + "\\t" + Password;
            // Fields are joined by the two-character sequence backslash-t, not a tab, and the
            // reply always carries four fields, with empty SSID and Password on any failure.
            LOG("backStr=" + backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
        }
    }

    /**
     * Fills sVendor and shows the first vendor; the loading dialog is hidden on every outcome.
     */
    private class GetVendorsTask extends AsyncTask<String, Integer, String>
    {
        // call task
        protected String doInBackground(String... params)
        {
            String strResult = null;
            try
            {
                /////////////////////////////////////////////////////////////
                // GetVendors
                /////////////////////////////////////////////////////////////
                String uri = "http://" + o.URI + "/nobody/GetVendors";
                LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                /////////////////////////////////////////////////////////////
            }
            catch(Exception e)
            {
                return null;
            }
            return strResult;
        }
        // post execute
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);
            if (strResult != null)
            {
                if (!PelmetraLib.isErrNoToast(strResult))
                {
                    // Vendors
                    try
                    {
                        String count = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count=");
                        int counter = Integer.parseInt(count);
                        sVendor = new String[counter];
                        // Vendor keys are numbered from 1, so entry i is stored at index i-1.
                        for (int i = 1; i <= counter; i++)
                        {
                            String token = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
                            sVendor[i-1] = token;
                        }
                        // When Count is 0 this index throws, and the catch leaves the TextView
                        // unchanged; a missing or non-numeric Count is caught the same way.
                        tvVendor.setText(sVendor[0]);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // hide dialog
            showLoadingDialog(false);
        }
    }
}
