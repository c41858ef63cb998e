/*
 * Plain holder of camera capability flags and vendor strings, all public, starting false or empty.
 */
package push.lite.pelmetra.com;

public class LiveCapOO {
    public boolean isIPCAM = false;
    public boolean isCapFun_Profile = false;
    public boolean isCapPTZ_AutoMove = false;
    public String Vendor = "";
    public String SourceType = "";
    public boolean isVendorPELMETRA = false;
    public boolean isVendorOnvif = false;
}
