// Stand-in for the native device-search library (libSearchDevice), which asks the recorders on the LAN
// by broadcast for their address and details. Here the recorders on the LAN are the stand-in recorders
// running on this machine (Recorder.running()); each answers for its MAC address. The calls return 1 when
// done and 0 when no recorder answers, filling the underscore fields the way UpdateInfo reads them.
package com.pelmetra.SearchDevice;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.Recorder;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(SearchDeviceJNILib.class)
public class ShadowSearchDeviceJNILib {
	/** The search's code of a 4-channel DVR (PelmetraLib.GetDeviceType). */
	static final int DVR_4CH = 0x53;

	@RealObject
	private SearchDeviceJNILib lib;

	@Implementation
	protected int Init() {
		return 1;
	}

	@Implementation
	protected int DeInit() {
		return 1;
	}

	/**
	 * With _chMAC set, the details of that recorder; without, every recorder that answers, one slot each
	 * (UpdateInfo), returning how many answered.
	 */
	@Implementation
	protected int GetDeviceInfo(int id, int allFields) {
		if (lib._chMAC != null && !lib._chMAC.isEmpty())
			return fill(find(lib._chMAC)) ? 1 : 0;
		List<Recorder> all = Recorder.running();
		int n = 0;
		for (Recorder r : all)
			if (n < lib.maxSize && fill(r))
				lib.UpdateInfo(n++);
		return n;
	}

	/** AVC_SRH_ID_GET_IP: the address of the recorder named by _chMAC; the V1000 authentication checks a login. */
	@Implementation
	protected int SetDeviceInfo(int type) {
		Recorder r = find(lib._chMAC);
		if (r == null)
			return 0;
		if (type == lib.AVC_SRH_ID_GET_IP)
			return fill(r) ? 1 : 0;
		if (type == lib.AVC_SRH_ID_SET_V1000 && lib._nResult == lib.AVC_SRH_V1000_SUBID_AUTHENTICATION) {
			String data = lib._pData == null ? "" : lib._pData + "&";
			String user = value(data, "Username="), pass = value(data, "Password=");
			lib._chPrivate = "ResultCode=" + (r.level(user, pass) != null ? 0 : -1);
			return 1;
		}
		return 0;
	}

	private boolean fill(Recorder r) {
		if (r == null)
			return false;
		lib._nID = lib.AVC_SRH_ID_SEARCH;
		lib._nResult = DVR_4CH;
		lib._chIPAddress = r.host();
		lib._nPortNumber = r.port();
		lib._chMAC = r.mac();
		lib._chNetMask = "255.0.0.0";
		lib._chGateWay = r.host();
		lib._chDNS = r.host();
		lib._chNetwork = "STATIC";
		lib._chDevType = "DVR";
		lib._chTitle = "Stand-in DVR";
		lib._nCheckSum = 0;
		return true;
	}

	private static Recorder find(String mac) {
		String wanted = mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "");
		for (Recorder r : Recorder.running())
			if (r.mac().replace(":", "").equalsIgnoreCase(wanted))
				return r;
		return null;
	}

	private static String value(String data, String key) {
		int at = data.indexOf(key);
		return at < 0 ? "" : data.substring(at + key.length(), data.indexOf('&', at));
	}
}
