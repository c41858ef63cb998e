/*
 * Plain serializable record of one device from the network search: address, port, network
 * settings, MAC, login fields and extras, with serial number and second DNS defaulting to empty.
 */
package push.lite.pelmetra.com;

import java.io.Serializable;

public class DeviceSearchOO implements Serializable {
    public int bID;
    public int bResult;
    public String bIP;
    public int wPort;
    public String bNetmask;
    public String bGateway;
    public String bDns;
    public String bMAC;
    public String chSearchName;
    public String chUsername;
    public String chPassword;
    public int wCheckSum;
    public String chPrivate;
    public String sSerialNumber = "";
    public String bDns2 = "";
}
