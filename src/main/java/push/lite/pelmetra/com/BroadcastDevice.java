/*
 * Starts a LAN scan when built or refreshed and, when the scanner's listener fires, turns its
 * result into two MAC-keyed tables that the lookup methods read. refresh resets the finish flag,
 * the count and the MAC-to-IP table, registers a listener and starts the scan. The listener
 * rebuilds the record map and passes a MAC-to-IP map to GotScanResult, which marks the scan
 * finished and publishes that table. Finish_Flag, num and mMacUri are static, so every instance
 * shares them, and a refresh on one instance clears the results the others see.
 */
package push.lite.pelmetra.com;

import com.pelmetra.widget.IpScanner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs a LAN scan and keeps its results. mMacUri maps lower-cased MAC to IP; mSearchMap maps the
 * lower-cased MAC to the device record, in scan order.
 */
public class BroadcastDevice implements TypeDefine {
    private static final String TAG = "BroadcastDevice";

    /**
     * Static: refresh sets it to false and each scan result sets it to true; isFinish and
     * isBroadcasting both read it.
     */
    public static boolean Finish_Flag = false;
    /**
     * Count of devices in the last scan result; stays 0 when the result is empty.
     */
    public static int num = 0;

    /**
     * Stays null until a result with at least one entry arrives, so every lookup checks it first.
     */
    private static HashMap<String, String> mMacUri = null;
    IpScanner ipScanner;
    protected LinkedHashMap<String, DeviceSearchOO> mSearchMap;

    protected void LOG(final String msg) {
        PelmetraLib.LOG(LL.D, TAG, msg);
    }

    public BroadcastDevice() {
        refresh();
    }

    public void refresh() {
        Finish_Flag = false;
        num = 0;
        mMacUri = null;
        LOG("BroadcastDevice()....");
        ipScanner = new IpScanner();
        ipScanner.setOnScanListener(new IpScanner.OnScanListener() {

            @Override
            public void scan(HashMap<String, DeviceSearchOO> resultMap) {
                // Each result replaces the record map, so entries added by updateDeviceSearchOO do
                // not survive the next scan.
                mSearchMap = new LinkedHashMap<>();
                Map<String, String> resultStringMap = new HashMap<>();
                Iterator iter = resultMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DeviceSearchOO SearchOO = (DeviceSearchOO) entry.getValue();
                    if (SearchOO != null) {
                        // This map keys on the lower-cased MAC, as the lookups below expect.
                        resultStringMap.put(SearchOO.bMAC.toLowerCase(), SearchOO.bIP);

                        mSearchMap.put(SearchOO.bMAC.toLowerCase(), SearchOO);
                    }
                }
                GotScanResult(resultStringMap);
            }
        });

        ipScanner.startScan();
    }

    private void GotScanResult(Map<String, String> resultMap) {
        // Finish is marked even for an empty result, leaving isFinish true with num 0 and mMacUri
        // unchanged.
        Finish_Flag = true;
        ipScanner.setPelmetraBroadcastFinish(true);

        if (resultMap == null || resultMap.size() < 1) {
            num = 0;
        } else {
            num = resultMap.size();
            LOG("BroadcastDevice resultMap.size() = " + num);
            // The cast holds because the listener always passes a HashMap.
            mMacUri = (HashMap<String, String>) resultMap;
        }
    }

    public HashMap<String, String> GetBroadcastMacUri() {
        return mMacUri;
    }

    public String GetBroadcastUri(LiveOO device) {
        String uri = null;
        if (mMacUri == null || device == null) {
            return uri;
        }
        uri = mMacUri.get(device.MAC.toLowerCase());
        if (uri != null && !device.Port.equals("80")) {
            uri += ":" + device.Port;
        }
        return uri;
    }

    public String GetBroadcastIP(String Mac) {
        String uri = null;
        if (mMacUri != null) {
            uri = mMacUri.get(Mac.toLowerCase());
        }
        return uri;
    }

    public boolean isFinish() {
        return Finish_Flag;
    }

    public boolean isBroadcasting() {
        return !isFinish();
    }

    public DeviceSearchOO getDeviceInfo(JSONObject cmd) {
        DeviceSearchOO deviceInfo = null;
        if (mSearchMap != null) {
            try {
                // Both keys are required; a missing key throws, the exception is caught below, and
                // null is returned.
                String action = cmd.getString("action");
                String target = cmd.getString("value");
                if (action.equals("mac"))
                    deviceInfo = mSearchMap.get(target.toLowerCase());
                else if (action.equals("index")) {
                    // "index" picks the entry at that position in the map's iteration order; a
                    // non-numeric or out-of-range value throws, is caught, and gives null.
                    deviceInfo = ((Map.Entry<String, DeviceSearchOO>) mSearchMap.entrySet().toArray()[Integer.parseInt(target)]).getValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return deviceInfo;
    }

    public LinkedHashMap<String, DeviceSearchOO> getBroadcastList() {
        return mSearchMap;
    }

    public void clearBroadcastList() {
        mSearchMap = null;
    }

    public void updateDeviceSearchOO(DeviceSearchOO deviceSearchOO) {
        if (deviceSearchOO == null)
            return;
        String lowerCase = deviceSearchOO.bMAC.toLowerCase();
        // Needs an existing map: call only after a scan result has arrived and not after
        // clearBroadcastList.
        mSearchMap.put(lowerCase, deviceSearchOO);
    }

    public boolean isPelmetraBroadcasting() {
        return ipScanner.isPelmetraBroadcasting();
    }
}
