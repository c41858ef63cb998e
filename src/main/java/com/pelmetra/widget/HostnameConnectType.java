package com.pelmetra.widget;

/**
 * One stored choice of how to reach a hostname device from one network, kept as JSON in the
 * HOSTNAME_CONNECT_TYPE preference: networkname is the Wi-Fi BSSID or the mobile carrier name
 * (URL-encoded), connecttype the connection type chosen there.
 */
public class HostnameConnectType {
    public String networkname = "";
    public String connecttype = "";
}
