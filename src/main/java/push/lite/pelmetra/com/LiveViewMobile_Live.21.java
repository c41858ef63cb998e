package push.lite.pelmetra.com;
import android.os.AsyncTask;

/**
 * Each task requests a CGI on the device at o.URI and applies the reply in onPostExecute.
 */
public class LiveViewMobile_Live extends Object implements TypeDefine,TypeDefineAVC {
    private LiveViewMobile parent;
    public int CurrentCH=8020;
    private LiveOO o= new LiveOO();
    public String mDoorResult;
    private SaveRiseTechCallBack riseCallBack;

    /**
     * Lists the device's overhead doors. The reply decides whether door controls are shown.
     */
    private class GetOverheadDoorTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... ichNum) {

            String uri = "http://" + o.URI + "/cgi-bin/supervisor/OverheadDoor.cgi?action=list";
            LOG(LL.V, "GetOverheadDoorTask uriAPI=" + uri);
            String tmpResult = PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);

            return tmpResult;
        }
        protected void onPostExecute(String result)
        {
            LOG(LL.I, "GetOverheadDoorTask => " + result);
            if(result!=null) {
                // IsSupportOverHeadDoor and mDoorResult are set only on a non-null, non-error
                // reply, and the door buttons are built only then.
                if(!PelmetraLib.isErrNoToast(result)) {
                    o.IsSupportOverHeadDoor = true;
                    mDoorResult = result;
                    parent.checkPtzControlBtns(CurrentCH);
                    parent.initUoiControlBtnPanel(result);
                }
            }
            // afterGotLoginInfo runs on every outcome, including a null or error reply, so the
            // login flow continues even when the device has no overhead door.
            afterGotLoginInfo();
        }
    }

    private class GetListRiseTechTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... ichNum) {



            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Notification.RiseTech.Device.*";
                LOG(LL.V, "GetListRiseTechTask uri=" + uri);
                String tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);

                return tmpResult;
            } catch (Exception e) {
                return null;
            }

        }

        protected void onPostExecute(String result) {
            String cgi = "";
            String cgicompare="";
            LOG(LL.I, "GetListRiseTechTask tmpResult=" + result);
            if (result != null) {
                if (!PelmetraLib.isErr(parent, result)) {
                    cgi = "Notification.RiseTech.Device.Enable=";
                    cgicompare=PelmetraLib.getCgiValWithDefault( result, cgi, "");
                    // Only the exact value "ON" enables the setting; a missing key falls back to
                    // "" and counts as off.
                    o.isRisetechSecurityEnable = cgicompare.equals("ON")? true: false;

                }
            }
        }
    }

    private class SetConfigTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... cgi) {

            try {
                String IsValid = cgi[0];
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&" + IsValid;
                LOG(LL.V, "SetConfigTask uri=" + uri);
                // Only spaces are encoded, after the URI is logged, so the log shows the raw
                // values.
                uri = uri.replace(" ", "%20");
                String tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);

                return tmpResult;
            } catch (Exception e) {
                return null;
            }

        }

        protected void onPostExecute(String result) {
            LOG(LL.I, "SetConfigTask tmpResult=" + result);
            if (result != null) {
                if (!PelmetraLib.isErr(parent, result)) {
                    // onSaved fires only for a non-null, non-error reply, so a failed request
                    // never reaches the callback. It passes true when the reply contains "ok" in
                    // any case.
                    riseCallBack.onSaved(result.toLowerCase().contains("ok"));

                }
            }
        }
    }

    private class SetPelmetraLiteCmdTask extends AsyncTask<String, String, String> {
        String uriAPI = "";
        String command = "";
        String params0 = "";
        String sendCGI = "setPTZCmd";
        int CmdId = -1;
        int stopCount = 0;
        int stopInterval = 50;

        @Override
        protected String doInBackground(String... urls) {
            try {
                params0 = urls[0];
                // A missing or non-numeric CmdId throws here, and the task returns null.
                CmdId = Integer.parseInt(PelmetraLib.getParameter(params0, "CmdId", "&"));
                // An unlisted CmdId leaves command empty and sendCGI at setPTZCmd.
                switch (CmdId) {
                    case 0:
                        command = "zoomtele";
                        break;
                    case 1:
                        command = "zoomwide";
                        break;
                    case 2:
                        command = "FocusNearAutoOff";
                        break;
                    case 3:
                        command = "FocusFarAutoOff";
                        break;
                    case 24:
                        command = "left";
                        break;
                    case 25:
                        command = "right";
                        break;
                    case 26:
                        command = "up";
                        break;
                    case 27:
                        command = "down";
                        break;
                    case 28:
                        command = "stop";
                        break;
                    case 37:
                        command = "IrisOpenAutoOff";
                        break;
                    case 38:
                        command = "IrisCloseAutoOff";
                        break;
                    case 39:
                        command = "callpreset";
                        // Preset commands go to the PresetList endpoint instead of setPTZCmd.
                        sendCGI = "PresetList";
                        break;
                    case 40:
                        command = "setpreset";
                        sendCGI = "PresetList";
                        break;
                    case 41:
                        command = "clearpreset";
                        sendCGI = "PresetList";
                        break;
                }
                String tmpCount = PelmetraLib.getParameter(params0, "StopCount", "&");
                // StopCount counts this command too, so StopCount=3 leaves 2 follow-up stops. If
                // it is absent, stopCount stays 0 and no stops are sent.
                if( ! tmpCount.equals("") ) stopCount = Integer.parseInt(tmpCount) - 1;

                uriAPI = "http://" + o.URI + "/" + sendCGI;
                LOG("SetPelmetraLiteCmdTask -> uriAPI = " + uriAPI + ", params0 = " + params0 + ", command = " + command + ", stopCount = " + stopCount );
                return PelmetraLib.GetHttpXMLResponse(uriAPI, PelmetraLib.doPelmetraLiteAction(o, command, params0), o);

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                // The status code is read from o, not from strResult.
                int iResponseCode = o.iCGIRetCode;
                LOG("SetPelmetraLiteCmdTask -> iResponseCode = " + iResponseCode + ", strResult = " + strResult);
                if (iResponseCode == 200) {
                    // send the remaining stop commands after a successful move
                    if( stopCount > 0 ) SetPelmetraLiteCmdStop( stopCount, stopInterval );
                }
            } catch (Exception e) {
            }
        }
    }
}
