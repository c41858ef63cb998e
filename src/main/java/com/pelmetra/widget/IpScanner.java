/*
 * Discovers network video devices on the local network by broadcasting two kinds of UDP search
 * request at once and collecting the replies into one map. startScan resets the map and starts two
 * receiving threads: one sends a fixed 204-byte binary request and parses binary replies in
 * ParseData, the other sends an XML request and parses XML replies in ParseData2. Both write into
 * the shared mSearchMap through synchronized parsers and end by calling checkScanFinish. Only the
 * second one to finish sorts the map and hands it to the OnScanListener on the main thread.
 */
package com.pelmetra.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceSearchOO;
import push.lite.pelmetra.com.TypeDefine;

public class IpScanner implements TypeDefine {
    protected String TAG = "IpScanner";

    /**
     * Receives the finished result once per scan, on the main thread, as a LinkedHashMap ordered
     * by key even though the parameter type is HashMap.
     */
    public interface OnScanListener {
        public void scan(HashMap<String, DeviceSearchOO> deviceSearchMap);
    }

    protected OnScanListener listener;

    //數秒後沒接收到non-Lite送來協定則結束掃描
    protected int SCAN_DELAY_TIME = 4000;
    //紀錄全部thread數，thread均結束後才finishScan
    protected int scanThreadCount = 0;
    /**
     * True while no scan is running; LoadSearchDeviceList clears it and checkScanFinish sets it
     * again once both threads have ended.
     */
    protected boolean isPelmetraBroadcastFinish = true;

    /**
     * Results of the current scan; replaced by a fresh map on every startScan and written only
     * from the synchronized parse methods.
     */
    protected HashMap<String, DeviceSearchOO> mSearchMap;

    /**
     * Bound to the main looper, so the listener callback runs on the UI thread whichever receiving
     * thread finishes last.
     */
    protected Handler mHandler;

    protected Thread mThread;
    /**
     * Bound to ECHO_PORT, it both sends the binary search and receives its replies; if the port is
     * already held, for example by a scan still running, binding throws a SocketException and that
     * thread just finishes.
     */
    protected DatagramSocket dSocket;
    protected int SERACH_PORT = 7777;  //非Lite送udp的port
    protected int ECHO_PORT = 3332;  //收回應用的port

    // the search goes to every host of the LAN; the "lan.search.address" setting can point it at one host
    protected String BROADCAST_IP = System.getProperty("lan.search.address", "255.255.255.255");

    protected String AV_SEARCH      = "AV_SEARCH";   //Search
    protected String AV_SET_IP      = "AV_SET_IP";   //Set IP
    protected String AV_RESET       = "AV_RESET";   //Reset
    protected String AV_COMMAND     = "AV_CMD";   //Command
    protected String AV_SEARCH_V1000 = "PELMETRA-v1000";

    //search AV-LITE
    protected String AV_LITE_SEARCH = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n" +
            "<XML_TOPSEE>\n" +
            "<MESSAGE_HEADER Msg_type=\"SYSTEM_SEARCHIPC_MESSAGE\" Msg_code=\"1\" Msg_flag=\"0\"/>\n" +
            "<MESSAGE_BODY>\n" +
            "</MESSAGE_BODY>\n" +
            "</XML_TOPSEE>";

    protected int AV_LITE_SERACH_PORT = 3001;  //AV-LITE_SEARCH的port
    protected int AV_LITE_SCAN_DELAY_TIME = 2000;  //AV-LITE_SEARCH延遲多久
    protected Thread mAVLiteThread;
    protected DatagramSocket dAVLiteSocket;

    public IpScanner() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    //搜尋device
    public void startScan() {
        LOG("startScan");
        LoadSearchDeviceList();
    }

    //自動搜尋
    protected void LoadSearchDeviceList() {
        // A new map each time, so results of an earlier scan are not mixed in; the map already
        // handed to a listener is a separate copy made in finishScan.
        mSearchMap = new HashMap<String, DeviceSearchOO>();

        // Request layout matches the 204-byte reply layout read in ParseData: the first 16 bytes
        // hold the search name, byte 16 sits where the reply's ID byte is and is set to 1, and the
        // rest stay zero.
        byte[] mbSearchBuff = new byte[204];
        mbSearchBuff[16] = 1;

        // Copies the 9 bytes of "AV_SEARCH" into the name field; the remaining 7 name bytes stay
        // zero and end the name.
        byte[] chSendName = AV_SEARCH.getBytes();
        for (int i=0;i<chSendName.length;i++) {
            mbSearchBuff[i] = chSendName[i];
        }

        // Set before the threads start so isPelmetraBroadcasting already reports true while they
        // run.
        setPelmetraBroadcastFinish(false);
        //non-Lite與Lite兩個thread
        scanThreadCount = 2;
        // The counter is set to 2 before either thread starts, so a thread that fails at once
        // still counts down from the right value.
        sendMessage(mbSearchBuff);

        //search AV-LITE
        sendMessage_AV_LITE();
    }

	/*
     * send non-Lite broadcast message
     */
    protected void sendMessage(final byte[] sendData) {
        // Relaxes the calling thread's StrictMode thread policy to allow everything; the socket
        // work itself runs on the new thread below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LOG("Pelmetra Device -> Broadcast Start");
                dSocket = null;

                try {
                    // Listening on the fixed ECHO_PORT lets devices reply to a known port; with
                    // the timeout set next, each receive waits at most SCAN_DELAY_TIME (4000 ms)
                    // for the next reply.
                    dSocket = new DatagramSocket(ECHO_PORT, InetAddress.getByName("0.0.0.0"));
                    dSocket.setBroadcast(true);
                    dSocket.setSoTimeout(SCAN_DELAY_TIME);
                    DatagramPacket packet = new DatagramPacket(sendData,sendData.length, InetAddress.getByName(BROADCAST_IP), SERACH_PORT);
                    dSocket.send(packet);

                    // The loop ends when a receive times out, which throws an IOException caught
                    // below, or when a reply returns after the delayed interrupt has set the flag.
                    // So with replies at 1 s and 3 s, the flag is still clear after the second
                    // reply, and the next receive times out near 7 s.
                    while (!mThread.isInterrupted()) {
                        byte[] receiveData = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        dSocket.receive(receivePacket);

                        String IP = receivePacket.getAddress().getHostAddress();
                        // Each reply is parsed inside the loop; an exception from parsing leaves
                        // the loop through the catch blocks and ends this thread's search.
                        ParseData(IP, receivePacket.getData(), receivePacket.getLength());

                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing here, however the loop ended, frees ECHO_PORT for the next scan.
                    if (dSocket != null) {
                        LOG("dSocket Close");
                        dSocket.close();
                    }

                    LOG("Pelmetra Device -> Broadcast End");
                    // Reached once per thread, whether it ended by timeout, interrupt or error, so
                    // the count in checkScanFinish drops by exactly one for it.
                    checkScanFinish(1);
                }
            }
        });
        mThread.start();

        // new Handler() binds to the calling thread's Looper, so startScan must run on a thread
        // that has one; the interrupt only sets a flag that the loop checks between receives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mThread.interrupt();
            }
        }, SCAN_DELAY_TIME);
    }

    /*
     * send Lite broadcast message
     */
    protected void sendMessage_AV_LITE() {

        mAVLiteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LOG("Pelmetra-Lite Device -> Broadcast Start");
                dAVLiteSocket = null;

                try {
                    // Uses a system-chosen local port; replies are read from this same socket, so
                    // they must be sent back to that port.
                    dAVLiteSocket = new DatagramSocket();
                    dAVLiteSocket.setBroadcast(true);
                    // Shorter wait: each receive gives up after AV_LITE_SCAN_DELAY_TIME (2000 ms),
                    // and the interrupt below is posted after the same delay.
                    dAVLiteSocket.setSoTimeout(AV_LITE_SCAN_DELAY_TIME);

                    byte[] serachData = AV_LITE_SEARCH.getBytes();
                    DatagramPacket packet = new DatagramPacket(serachData, serachData.length, InetAddress.getByName(BROADCAST_IP), AV_LITE_SERACH_PORT);
                    dAVLiteSocket.send(packet);

                    while (!mAVLiteThread.isInterrupted()) {

                        byte[] receiveData = new byte[2048];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        dAVLiteSocket.receive(receivePacket);

                        String IP = receivePacket.getAddress().getHostAddress();
                        // The reply is handed over in its full 2048-byte buffer; ParseData2
                        // decodes it as text.
                        ParseData2(IP, receivePacket.getData(), receivePacket.getLength());

                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dAVLiteSocket != null) {
                        LOG("dAVLiteSocket Close");
                        dAVLiteSocket.close();
                    }

                    LOG("Pelmetra-Lite Device -> Broadcast End");
                    // Second half of the two-thread count set in LoadSearchDeviceList.
                    checkScanFinish(1);
                }
            }
        });
        mAVLiteThread.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAVLiteThread.interrupt();
            }
        }, AV_LITE_SCAN_DELAY_TIME);
    }

    //自動搜尋
    protected synchronized void checkScanFinish(int finishCount) {
        // With the count at 2, the first finished thread leaves 1 and returns; the second leaves 0
        // and triggers finishScan. Synchronized so two threads finishing together cannot both read
        // the same old value.
        scanThreadCount -= finishCount;
        LOG("checkScanFinish -> scanThreadCount = " + scanThreadCount);

        //待全部thread都結束finishScan
        if (scanThreadCount <= 0) {
            setPelmetraBroadcastFinish(true);
            finishScan();
        }
    }

    //自動搜尋
    protected synchronized void finishScan() {
        // Posts to the main thread and calls listener without a null check, so setOnScanListener
        // must have been called before the scan ends.
        LOG("finishScan");

        //針對DeviceList重新sort，依照IP排序
        List<Map.Entry<String, DeviceSearchOO>> sortList = new ArrayList<Map.Entry<String, DeviceSearchOO>>(mSearchMap.entrySet());
        Collections.sort(sortList, new Comparator<Map.Entry<String, DeviceSearchOO>>() {
            public int compare(Map.Entry<String, DeviceSearchOO> o1, Map.Entry<String, DeviceSearchOO> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        // A LinkedHashMap keeps the sorted insertion order, and as a new map it is what the
        // listener receives instead of mSearchMap itself.
        final LinkedHashMap<String,DeviceSearchOO> mSortMap = new LinkedHashMap<String,DeviceSearchOO>();
        for (Map.Entry<String, DeviceSearchOO> entry : sortList) {
            mSortMap.put(entry.getKey(), entry.getValue());
        }

        //mSearchMap 重新取數值後也傳回給UI mSortMap
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //將mSortMap結果回傳
                listener.scan(mSortMap);
            }
        });
    }

    //找到device將資訊寫入
    protected synchronized void ParseData(String IP, byte[] byReceive, int Length) {
        // The first reply from an address is kept; later replies from the same address are
        // ignored.
        DeviceSearchOO deviceSearch = mSearchMap.get(IP);
        if (deviceSearch != null) {
            return;
        }

        deviceSearch = new DeviceSearchOO();

        byte[] chSearchData;

        // Reads a fixed layout from the start of the buffer: name 16, ID 1, result 1, MAC 6, user
        // 16, password 16, IP 4, netmask 4, gateway 4, DNS 4, port 2, checksum 2, private 128;
        // 16+1+1+6+16+16+4*4+2+2+128 = 204 bytes.
        int offset = 0; int Size = 0; int searchBufferLen = 16;    //for search name
        Size = searchBufferLen; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.chSearchName = ByteToSearchName(chSearchData);
        offset += Size;

        if (deviceSearch.chSearchName.equals(AV_SEARCH_V1000)) return;    //略過V1000回應

        // The & 0xff turns a signed byte into 0 to 255, so byte -1 becomes 255.
        deviceSearch.bID = byReceive[offset] & 0xff; offset += 1;
        deviceSearch.bResult = byReceive[offset] & 0xff; offset += 1;

        Size = 6; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.bMAC = ByteToMac(chSearchData);
        offset += Size;

        Size = 16; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.chUsername = ByteToString(chSearchData);
        offset += Size;

        Size = 16; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.chPassword = ByteToString(chSearchData);
        offset += Size;

        // Four address bytes become dotted text in ByteToIP.
        Size = 4; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.bIP = ByteToIP(chSearchData);
        offset += Size;

        Size = 4; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.bNetmask = ByteToIP(chSearchData);
        offset += Size;

        Size = 4; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.bGateway = ByteToIP(chSearchData);
        offset += Size;

        Size = 4; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.bDns = ByteToIP(chSearchData);
        offset += Size;

        Size = 2; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        // Port bytes are little-endian: ByteToPort gives (b[1] << 8) | b[0], so {0x50, 0x00} is 80
        // and {0x90, 0x1F} is 8080.
        deviceSearch.wPort = ByteToPort(chSearchData);
        offset += Size;

        Size = 2; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        deviceSearch.wCheckSum = ByteToPort(chSearchData);
        offset += Size;

        Size = 128; chSearchData = new byte[Size];
        System.arraycopy(byReceive, offset, chSearchData, 0, chSearchData.length);
        // ByteToString drops every zero byte, so any text after zero padding is joined onto the
        // text before it.
        deviceSearch.chPrivate = ByteToString(chSearchData);
        offset += Size;

        PelmetraLib.GetDeviceType(deviceSearch.bResult);

        Gson gson = new Gson();
        String json = gson.toJson(deviceSearch);
        LOG(json);

        // Stored under the sender address of the packet, not under the bIP the device reports.
        mSearchMap.put(IP, deviceSearch);
    }

    /**
     * Stops at the first zero, so {'A','B',0,'C'} gives "AB"; each byte becomes a char directly,
     * so only single-byte characters read correctly.
     */
    protected String ByteToSearchName(byte[] byName){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<byName.length; i++) {
            if(byName[i] == 0) {
                break;
            }

            sb.append((char) byName[i]);
        }

        return sb.toString();
    }

    /**
     * Skips zeros rather than stopping, so {'A','B',0,'C'} gives "ABC", unlike ByteToSearchName.
     */
    protected String ByteToString(byte[] byName){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<byName.length; i++) {
            if(byName[i] == 0) {
                continue;
            }

            sb.append((char) byName[i]);
        }

        return sb.toString();
    }

    /**
     * Joins the per-byte text from PelmetraLib.getHexFF, lowercased, with colons between them, one
     * group per input byte.
     */
    protected String ByteToMac(byte[] byName){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<byName.length; i++) {
            if (i > 0) {
                sb.append(":");
            }

            sb.append(PelmetraLib.getHexFF(byName[i]).toLowerCase());
        }

        return sb.toString();
    }

    protected String ByteToIP(byte[] byName){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<byName.length; i++) {
            if (i > 0) {
                sb.append(".");
            }

            sb.append(""+(byName[i] & 0xff));
        }

        return sb.toString();
    }

    //將port 從 byte 轉回正確值
    protected int ByteToPort(byte[] b) {
        //java byte為帶正負號 需先&0xff 因為會超出127
        return (b[1] & 0xff) << 8 | b[0] & 0xff;
    }

    /**
     * Little-endian sum: byte i is shifted left by 8*i bits, so {0x01, 0x02} gives 0x0201 = 513.
     */
    protected int ByteToInt(byte[] b) {
        int sector = 0;
        for (int i = 0; i < b.length; i++) {
            int value = (b[i] & 0xff) << 8 * i;
            sector += value;
        }

        return sector;
    }

    /**
     * Builds one summary line per device with its MAC and IP, framed by star lines, and passes the
     * whole text to LOG.
     */
    protected void LogMap(HashMap<String,DeviceSearchOO> mSearchMap){
        String str = "";
        str += "**************************************" + "\n";
        str += "map.size() = "+ mSearchMap.size() +"\n";
        //取得裡面的值就寫資料了
        for(Map.Entry<String, DeviceSearchOO> entry : mSearchMap.entrySet()) {
            DeviceSearchOO deviceSearch = entry.getValue();
            str += "MAC=" + deviceSearch.bMAC + "&IP=" + deviceSearch.bIP + "\n";
        }
        str += "**************************************" + "\n";
        LOG(str);
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    /**
     * Empty body, so every LOG call in this class produces no output.
     */
    protected void LOG(String txt) {
    }

    //==============================================================================================


    //解析Lite device
    protected synchronized void ParseData2(String IP, byte[] byReceive, int Length) {
        // The lookup uses the sender address, but the put below uses the reported bIP; repeat
        // replies are ignored only when the two are equal.
        DeviceSearchOO deviceSearch = mSearchMap.get(IP);
        if (deviceSearch != null) {
            return;
        }

        // Decodes the whole buffer with the platform default charset, including the unused zero
        // bytes after the reply.
        String mMsg = new String(byReceive);

        String Msg_code = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"Msg_code");
        if(!Msg_code.equals("3")) return;   //回應Body 只取 Msg_code=3

        deviceSearch = new DeviceSearchOO();

        // A fixed result code for every device found by XML; the binary path takes it from the
        // reply's result byte instead.
        deviceSearch.bResult = 0x0201;

        deviceSearch.chUsername = "";
        deviceSearch.chPassword = "";
        // This default is replaced below by WEBPort; Integer.parseInt there throws
        // NumberFormatException if that value is not a whole number, which ends the XML thread's
        // loop through its catch.
        deviceSearch.wPort = 80;   //default 80

        //serial number
        deviceSearch.sSerialNumber = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"SerialNumber");
        //dhcp = static or dhcp (searh name)
        String dhcp = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"DHCP");   //1=dhcp
        deviceSearch.chSearchName = "";
        // Only the value "1" gives "DHCP"; any other string gives "STATIC".
        if(dhcp.equals("1")) { deviceSearch.chSearchName = "DHCP"; } else { deviceSearch.chSearchName = "STATIC"; }

        //Mac address
        deviceSearch.bMAC = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"MacAddress");

        //IP address
        deviceSearch.bIP = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"IPAddress");

        //Port
        deviceSearch.wPort = Integer.parseInt(PelmetraLib.parsePelmetraLiteXMLData(mMsg,"WEBPort"));

        //Netmask
        deviceSearch.bNetmask = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"Netmask");

        //Gateway address
        deviceSearch.bGateway = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"Gateway");

        //DNS address
        deviceSearch.bDns = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"DNS1");
        deviceSearch.bDns2 = PelmetraLib.parsePelmetraLiteXMLData(mMsg,"DNS2");

        Gson gson = new Gson();
        String json = gson.toJson(deviceSearch);
        LOG(json);

        // Keyed by the address the device reports, so finishScan sorts these entries by that
        // value.
        mSearchMap.put(deviceSearch.bIP, deviceSearch);
    }

    //==============================================================================================

    public boolean isPelmetraBroadcasting() {
        // True from the start of LoadSearchDeviceList until both threads have called
        // checkScanFinish.
        return !isPelmetraBroadcastFinish;
    }

    public void setPelmetraBroadcastFinish(boolean pelmetraBroadcastFinish) {
        isPelmetraBroadcastFinish = pelmetraBroadcastFinish;
    }
}
