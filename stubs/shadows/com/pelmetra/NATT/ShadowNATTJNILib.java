// Stand-in for the native NATT library (libNATT), which reaches a cloud device by its uuid through a relay
// or a hole-punched link and opens a local port that forwards to the device. Here the link is direct: a
// uuid maps to a stand-in recorder on this machine, and its "virtual server port" is a port of 127.0.0.1 (the
// recorder's port number when free there) that forwards each connection to the recorder's own address and
// port. A test or the start maps a uuid with ShadowNATTJNILib.map(uuid, recorder.port()); an unmapped uuid,
// or one whose recorder has stopped, is refused as NATT_TARGET_NOT_EXIST.
package com.pelmetra.NATT;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
	/** Each open link's local port, by uuid. */
	private static final Map<String, ServerSocket> LINKS = new ConcurrentHashMap<>();
	private static final int P2P = NATTJNILib.NATT_CONNECTION_OK_UDT_CONNECT;

	@RealObject
	private NATTJNILib lib;
	private final Set<String> open = ConcurrentHashMap.newKeySet();

	/** Makes uuid reach the stand-in recorder listening on that port (of its own address). */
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
		Integer target = uuid == null ? null : PORTS.get(uuid);
		int local = target == null || Recorder.find(target) == null ? 0 : link(uuid, target);
		if (local == 0) {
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

	/** The local port of uuid's link, opened on first use: each connection to it is relayed to the recorder mapped. */
	private static synchronized int link(String uuid, int target) {
		ServerSocket server = LINKS.get(uuid);
		if (server != null && !server.isClosed())
			return server.getLocalPort();
		try {
			InetAddress here = InetAddress.getByName(Recorder.HOST);
			try {
				server = new ServerSocket(target, 50, here);
			} catch (IOException taken) {
				server = new ServerSocket(0, 50, here);
			}
		} catch (IOException e) {
			return 0;
		}
		LINKS.put(uuid, server);
		ServerSocket s = server;
		Thread accept = new Thread(() -> {
			while (!s.isClosed())
				try {
					Socket phone = s.accept();
					try {
						Recorder r = Recorder.find(PORTS.get(uuid));
						if (r == null)
							throw new IOException("stopped");
						Socket device = new Socket(r.host(), r.port());
						relay(phone, device, false);
						relay(device, phone, true);
					} catch (IOException stopped) {
						phone.close(); // the recorder stopped
					}
				} catch (IOException e) {
					// the link closed
				}
		}, "natt-link");
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	/** Copies from one side to the other; the device's side, once it has answered and hung up, ends both. */
	private static void relay(Socket from, Socket to, boolean last) {
		Thread t = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				to.shutdownOutput();
				if (last) {
					from.close();
					to.close();
				}
			} catch (IOException e) {
				// either side closed
			}
		}, "natt-relay");
		t.setDaemon(true);
		t.start();
	}

	@Implementation
	protected int GetVirtualServerPortForHostNameEx(String uuid) {
		ServerSocket local = uuid == null ? null : LINKS.get(uuid);
		return local != null && open.contains(uuid) ? local.getLocalPort() : 0;
	}

	/** Closes the link; the library reports each closed link through LineDropCB. */
	@Implementation
	protected int CloseNATSocketForHostNameEx(String uuid) {
		open.remove(uuid);
		ServerSocket link = LINKS.remove(uuid);
		try {
			if (link != null)
				link.close();
		} catch (IOException e) {
			// closed already
		}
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
