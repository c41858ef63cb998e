// Stand-in for the native NATT library (libNATT), which reaches a cloud device by its uuid through a relay
// or a hole-punched link and opens a local port that forwards to the device. Here the link is direct: a
// uuid maps to a stand-in recorder on this machine, and its "virtual server port" is the recorder's own port
// on 127.0.0.1. A test or the start maps a uuid with ShadowNATTJNILib.map(uuid, recorder.port()); an
// unmapped uuid, or one whose recorder has stopped, is refused as NATT_TARGET_NOT_EXIST.
package com.pelmetra.NATT;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Recorder;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(NATTJNILib.class)
public class ShadowNATTJNILib {
	private static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();
	private static final int P2P = NATTJNILib.NATT_CONNECTION_OK_UDT_CONNECT;

	@RealObject
	private NATTJNILib lib;
	private final Set<String> open = ConcurrentHashMap.newKeySet();

	/** Makes uuid reach the stand-in recorder listening on port of 127.0.0.1. */
	public static void map(String uuid, int port) {
		PORTS.put(uuid, port);
	}

	@Implementation
	protected int Init() {
		return 1;
	}

	@Implementation
	protected NattResult HostNameConnectEx(String uuid, String account, String pwd, String tokenID, String captcha,
			String captchaKey, String server, int port, int timeOut, int mode, int tryConnType) {
		NattResult res = new NattResult();
		Integer local = uuid == null ? null : PORTS.get(uuid);
		if (local == null || Recorder.find(local) == null) {
			res.errNo = lib.NATT_TARGET_NOT_EXIST;
			lib.errNo = res.errNo;
			lib.errString = "target " + uuid + " does not exist";
			return res;
		}
		open.add(uuid);
		res.result = 1;
		res.nConnectedPort = local;
		res.nLastConnectedType = P2P;
		res.szConnServerIP = server;
		lib.errNo = 0;
		lib.errString = "";
		lib.szTargetHostName = uuid;
		lib.nConnedtedPort = local;
		lib.nLastConenctedType = P2P;
		lib.szDefaultServerAddr = server;
		return res;
	}

	@Implementation
	protected int GetVirtualServerPortForHostNameEx(String uuid) {
		Integer local = uuid == null ? null : PORTS.get(uuid);
		return local != null && open.contains(uuid) ? local : 0;
	}

	/** Closes the link; the library reports each closed link through LineDropCB. */
	@Implementation
	protected int CloseNATSocketForHostNameEx(String uuid) {
		open.remove(uuid);
		ReflectionHelpers.callInstanceMethod(lib, "LineDropCB", ClassParameter.from(String.class, uuid));
		return 0;
	}

	@Implementation
	protected int CloseAllNATSocket() {
		for (String uuid : open)
			CloseNATSocketForHostNameEx(uuid);
		return 0;
	}

	@Implementation
	protected int Deinit() {
		CloseAllNATSocket();
		return 1;
	}
}
