/*
 * Plain holder for values returned by the native HostNameConnectEx.
 */
package com.pelmetra.NATT;

public class NattResult {

    public int errNo = 0;
    public int nLastConnectedType = 0;
    public int nConnectedPort = 0;
    public int result = 0;
    public String szConnServerIP = "";
}
