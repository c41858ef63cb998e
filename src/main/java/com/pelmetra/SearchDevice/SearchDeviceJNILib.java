/*
 * Declares the Java side of the native library "SearchDevice", which the static initializer loads
 * when the class is first initialized. Four native methods are the entry points, alongside fixed
 * integer code constants. The underscore-prefixed fields hold a single record, and UpdateInfo
 * copies that record into one slot of parallel arrays sized by maxSize, so the same index across
 * every array describes one entry.
 */
package com.pelmetra.SearchDevice;

public class SearchDeviceJNILib {
	public final int AVC_SRH_ID_SET_IP=2;
	public final int AVC_SRH_ID_SET_ACCOUNT=25;
	public final int AVC_SRH_ID_SET_NETWORK=26;
	public final int AVC_SRH_ID_GET_PORTMAPPING=27;
	public final int AVC_SRH_ID_GET_IP=29;
	public final int AVC_SRH_ID_SEARCH=1;
	
	public final int AVC_SRH_ID_SEARCH_V1000=224;
	public final int AVC_SRH_ID_GET_V1000_DETAIL=225;
	public final int AVC_SRH_ID_SET_V1000=226;
	
	/**
	 * The sub-ID codes reuse small values such as 1 and 2 that the top-level IDs also use, so a
	 * sub-ID can be told apart only by where it is passed.
	 */
	public final int AVC_SRH_V1000_SUBID_SEARCH=1;
	public final int AVC_SRH_V1000_SUBID_SETIP=2;
	public final int AVC_SRH_V1000_SUBID_SETACCOUNT=3;
	public final int AVC_SRH_V1000_SUBID_SETUPNP=4;
	public final int AVC_SRH_V1000_SUBID_GETUPNP=5;
	public final int AVC_SRH_V1000_SUBID_SETCLOUDACT=6;
	public final int AVC_SRH_V1000_SUBID_GETDETAIL=7;
	public final int AVC_SRH_V1000_SUBID_RESETDEFAULT=8;
	public final int AVC_SRH_V1000_SUBID_REMOVEDEFAULTUSER=9;
	public final int AVC_SRH_V1000_SUBID_GETPPPOEINFO=10;
	public final int AVC_SRH_V1000_SUBID_AUTHENTICATION=11;
	public final int AVC_SRH_V1000_SUBID_CGICOMMAND=12;
	
	public int _nID, _nPortNumber, _nResult, _nCheckSum;   
    public String _chIPAddress, _chMAC, _chNetMask, _chGateWay, _chDNS, _chUserName, _chPassword, _chNetwork ,_chPrivate; 
    public int _bInternetActive, _bCloudActive, _bCloudDevice, _bWirelessDevice;
    public String _chDevType, _chCloudName, _chTitle, _pData;
    public int bDebugSwitch;
    
    /**
     * Bounds every per-entry array, so valid slots run from 0 to 99.
     */
    public final int maxSize=100;
    public int[] nID=new int[maxSize], nPortNumber=new int[maxSize],
	nResult=new int[maxSize], nCheckSum=new int[maxSize];
    public String[] chIPAddress=new String[maxSize], chMAC=new String[maxSize],
		chNetMask=new String[maxSize], chGateWay=new String[maxSize], chDNS=new String[maxSize],
		chUserName=new String[maxSize], chPassword=new String[maxSize], chNetwork=new String[maxSize],
		chPrivate=new String[maxSize];
    public int[] bInternetActive=new int[maxSize], bCloudActive=new int[maxSize], bCloudDevice=new int[maxSize],
		bWirelessDevice=new int[maxSize];
    public String[] chDevType=new String[maxSize], chCloudName=new String[maxSize],
    	chTitle=new String[maxSize], pData=new String[maxSize];

    public native int Init();
    public native int DeInit();
    public native int GetDeviceInfo(int nID, int bAllField);
    public native int SetDeviceInfo(int nType);
    /**
     * Valid only for i from 0 to 99; any other index throws ArrayIndexOutOfBoundsException at the
     * first assignment, so nothing is copied. Strings are stored by reference, so later
     * reassigning an underscore field leaves an already filled slot unchanged.
     */
    protected void UpdateInfo(int i)
    {
    	nID[i]=_nID;
    	nPortNumber[i]=_nPortNumber;
    	nResult[i]=_nResult;
    	nCheckSum[i]=_nCheckSum;
    	chIPAddress[i]=_chIPAddress;
    	chMAC[i]=_chMAC;
    	chNetMask[i]=_chNetMask;
    	chGateWay[i]=_chGateWay;
    	chDNS[i]=_chDNS;
    	chUserName[i]=_chUserName;
    	chPassword[i]=_chPassword;
    	chNetwork[i]=_chNetwork;
    	chPrivate[i]=_chPrivate;
    	bInternetActive[i]=_bInternetActive;
    	bCloudActive[i]=_bCloudActive;
    	bCloudDevice[i]=_bCloudDevice;
    	bWirelessDevice[i]=_bWirelessDevice;
    	chDevType[i]=_chDevType;
    	chCloudName[i]=_chCloudName;
    	chTitle[i]=_chTitle;
    	pData[i]=_pData;
    }
    

    static {
    	// If the library cannot be found this throws UnsatisfiedLinkError, and class
    	// initialization fails before any native method can be called.
    	System.loadLibrary("SearchDevice");
    }
}
