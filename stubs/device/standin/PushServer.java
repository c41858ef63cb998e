// Stand-in for the push server (a server that commands other machines: it relays recorders' alarms to
// phones, keeps each phone's alarm log and holds the HTTP push relay). It is no rebuilt server, only enough
// of one for the app's push code to run on this machine. The app names its push hosts (*.relay.example,
// sms.push.example, pushlog.example, push-server.example, ...); the JVM resolves them to 127.0.0.1 through
// stubs/push/hosts (-Djdk.net.hosts.file), so the server listens where the app connects: HTTP on
// 127.0.0.1:80 and the TLS relay on 127.0.0.1:443, with the keys in stubs/push.
//
// API (for the stand-in recorder and tests):
//   PushServer.start()             starts it once per JVM (again: forgets every phone and push) and returns it;
//                                  PushServer.running() it or null
//   s.told(mac, token, type, on)   a recorder's Notify.cgi turned push on or off for a phone token (FCM or PELMETRA)
//   s.push(mac, token, data)       a recorder's push: delivered when that token is on for that MAC and not removed
//   s.firebase(token)              the Firebase messages waiting for that token, taken off the queue
//   s.log(token)                   the pushes logged for that token, oldest first
//
// HTTP: QueryTokenID.cgi?SessionID= gives a phone its relay token; GetKey.cgi?MAC= or ?KEY= a key;
// PushNotifyDBRemove.cgi and RemoveNotifyDevice.cgi (SessionID = MD5 of MAC+key) remove a MAC's pushes
// for a token; smslog.cgi?action=get_log|clear_log (SESSIONID from GetKey) reads or clears a token's log.
// Relay: GetRelayKey.cgi?KEY= a relay key; PushConnect.cgi (SessionID from it) answers "0 OK" and then
// writes one line per push, "TokenID=<token>&data.<key>=<value>&...", until the phone hangs up.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.lang.reflect.Method;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public final class PushServer {
	private static PushServer instance;

	/** One logged push: its serial number and what was sent. */
	private static final class Entry {
		final int serial;
		final Map<String, String> data;

		Entry(int serial, Map<String, String> data) {
			this.serial = serial;
			this.data = data;
		}
	}

	private final HttpServer http;
	private final SSLServerSocket relay;
	private final Map<String, String> types = new HashMap<>(), keys = new HashMap<>();
	private final Set<String> on = new HashSet<>(), sessions = new HashSet<>();
	private final Map<String, List<Map<String, String>>> firebase = new HashMap<>();
	private final Map<String, List<Entry>> logs = new HashMap<>();
	private final Map<String, List<String>> waiting = new HashMap<>();
	private final Map<String, PrintWriter> connected = new HashMap<>();
	private int serial;

	private PushServer() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		http.createContext("/", this::handle);
		http.start();
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(new X509KeyManager[] { keyManager() }, null, null);
		relay = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 50, local);
		Thread accept = new Thread(this::accept, "push-relay");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized PushServer start() {
		try {
			if (instance == null)
				instance = new PushServer();
			synchronized (instance) {
				// a start finds no phones, pushes or logs from before
				for (Map<?, ?> m : new Map<?, ?>[] { instance.types, instance.keys, instance.firebase, instance.logs, instance.waiting })
					m.clear();
				instance.on.clear();
			}
			return instance;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in push server did not start", e);
		}
	}

	public static synchronized PushServer running() {
		return instance;
	}

	public synchronized void told(String mac, String token, String type, boolean enable) {
		types.put(token, type);
		if (enable)
			on.add(mac.toUpperCase() + " " + token);
		else
			on.remove(mac.toUpperCase() + " " + token);
	}

	/** Delivers a push of the recorder with that MAC to a token; false when the token takes none from it. */
	public synchronized boolean push(String mac, String token, Map<String, String> data) {
		if (!on.contains(mac.toUpperCase() + " " + token))
			return false;
		logs.computeIfAbsent(token, t -> new ArrayList<>()).add(new Entry(++serial, data));
		if ("FCM".equals(types.get(token))) {
			Map<String, String> message = new LinkedHashMap<>(data);
			message.put("registerid", token);
			firebase.computeIfAbsent(token, t -> new ArrayList<>()).add(message);
			return true;
		}
		StringBuilder line = new StringBuilder("TokenID=" + token);
		data.forEach((k, v) -> line.append("&data.").append(k).append('=').append(v));
		waiting.computeIfAbsent(token, t -> new ArrayList<>()).add(line.toString());
		flush(token);
		return true;
	}

	public synchronized List<Map<String, String>> firebase(String token) {
		List<Map<String, String>> messages = firebase.remove(token);
		return messages == null ? new ArrayList<>() : messages;
	}

	public synchronized List<Map<String, String>> log(String token) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Entry e : logs.getOrDefault(token, new ArrayList<>()))
			list.add(e.data);
		return list;
	}

	// ---- HTTP on port 80

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getRawPath();
		String body;
		synchronized (this) {
			body = answer(path.substring(path.lastIndexOf('/') + 1), query(ex.getRequestURI().getRawQuery()));
		}
		byte[] bytes = (body == null ? "404\nNot Found\n" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private String answer(String name, Map<String, String> q) {
		switch (name) {
		case "QueryTokenID.cgi":
			// a phone's token is made from the session id it asks with (its MAC)
			return "P" + md5(q.getOrDefault("SessionID", "")).substring(0, 24) + "\n";
		case "GetKey.cgi": {
			// The log's caller hashes the whole reply with its KEY; the removal's caller reads KEY= and hashes MAC+key.
			String key = Integer.toHexString((int) (Math.random() * Integer.MAX_VALUE));
			String reply = "0\nOK\nKEY=" + key + "\n";
			if (q.containsKey("MAC"))
				keys.put(q.get("MAC"), key);
			else
				sessions.add(base64(md5(q.getOrDefault("KEY", "") + "_" + reply.trim())));
			return reply;
		}
		case "PushNotifyDBRemove.cgi":
		case "RemoveNotifyDevice.cgi": {
			String mac = q.getOrDefault("MAC", ""), key = keys.remove(mac);
			if (key == null || !md5(mac + key).substring(0, 20).equalsIgnoreCase(q.getOrDefault("SessionID", "")))
				return "-1\nBad session\n";
			on.remove(mac.toUpperCase() + " " + q.getOrDefault("TokenID", ""));
			return "0\nOK\n";
		}
		case "smslog.cgi": {
			if (!sessions.contains(q.getOrDefault("SESSIONID", "")))
				return "-1\nBad session\n";
			String token = q.getOrDefault("token_id", "");
			if ("clear_log".equals(q.get("action"))) {
				logs.remove(token);
				return "0\nOK\n";
			}
			// newest first, a page at a time below serial serid (0: from the newest)
			int below = Integer.parseInt(q.getOrDefault("serid", "0")), size = Integer.parseInt(q.getOrDefault("page_size", "100"));
			List<Entry> all = logs.getOrDefault(token, new ArrayList<>());
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (int i = all.size() - 1; i >= 0 && n < size; i--) {
				Entry e = all.get(i);
				if (below > 0 && e.serial >= below)
					continue;
				Map<String, String> d = e.data;
				// serial&MAC&&title&&message&&&&time&&play&channel, title and message as the recorder sent them
				sb.append("list.").append(++n).append('=').append(String.join("&", String.valueOf(e.serial), d.get("mac"), "",
						d.get("title"), "", base64Push(d.get("msg_body")), "", "", "", d.get("server_time"), "", d.get("play"),
						d.getOrDefault("channel", "1"))).append('\n');
			}
			return "0\nOK\nlist.count=" + n + "\n" + sb;
		}
		default:
			return null;
		}
	}

	// ---- TLS relay on port 443

	private void accept() {
		while (!relay.isClosed()) {
			try {
				Socket s = relay.accept();
				Thread t = new Thread(() -> serve(s), "push-relay-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String token = null;
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String request = in.readLine();
			for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
			}
			if (request == null || request.split(" ").length < 2)
				return;
			String target = request.split(" ")[1];
			int mark = target.indexOf('?');
			String name = target.substring(target.lastIndexOf('/', mark < 0 ? target.length() : mark) + 1, mark < 0 ? target.length() : mark);
			Map<String, String> q = query(mark < 0 ? "" : target.substring(mark + 1));
			if (name.equals("GetRelayKey.cgi")) {
				String key = Integer.toHexString((int) (Math.random() * Integer.MAX_VALUE));
				synchronized (this) {
					sessions.add(base64(md5(q.getOrDefault("KEY", "") + "_" + key)));
				}
				out.print("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n0\nOK\nKEY=" + key + "\n");
				out.flush();
				return;
			}
			if (!name.equals("PushConnect.cgi")) {
				out.print("HTTP/1.0 404 Not Found\r\nConnection: close\r\n\r\n");
				out.flush();
				return;
			}
			synchronized (this) {
				if (!sessions.remove(q.getOrDefault("SessionID", ""))) {
					out.print("HTTP/1.0 200 OK\r\n\r\n-1 Bad session\r\n");
					out.flush();
					return;
				}
				token = q.getOrDefault("TokenID", "");
				types.put(token, "PELMETRA");
				out.print("HTTP/1.0 200 OK\r\n\r\n0 OK\r\n");
				out.flush();
				connected.put(token, out);
				flush(token);
			}
			while (in.readLine() != null) {
				// the phone's "Hello" answers to keep-alives
			}
		} catch (IOException e) {
			// the phone hung up
		} finally {
			synchronized (this) {
				if (token != null)
					connected.remove(token);
			}
		}
	}

	private void flush(String token) {
		PrintWriter out = connected.get(token);
		List<String> lines = waiting.remove(token);
		if (lines == null)
			return;
		if (out == null) {
			waiting.put(token, lines);
			return;
		}
		for (String line : lines)
			out.print(line + "\r\n");
		out.flush();
	}

	/** Presents relay1.p12 to a phone that asks for global.relay.example and relay2.p12 (*.relay.example) to any other. */
	private static X509KeyManager keyManager() throws Exception {
		X509KeyManager[] managers = new X509KeyManager[2];
		for (int i = 0; i < 2; i++) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/push/relay" + (i + 1) + ".p12")) {
				ks.load(in, "pushrelay".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "pushrelay".toCharArray());
			managers[i] = (X509KeyManager) kmf.getKeyManagers()[0];
		}
		return new X509ExtendedKeyManager() {
			private X509KeyManager pick(Socket socket) {
				String name = "";
				try {
					SSLSession hs = ((SSLSocket) socket).getHandshakeSession();
					try {
						for (SNIServerName n : ((ExtendedSSLSession) hs).getRequestedServerNames())
							if (n instanceof SNIHostName)
								name = ((SNIHostName) n).getAsciiName();
					} catch (UnsupportedOperationException e) {
						// Conscrypt's session (Robolectric installs it first) tells the name through its own method
						Method m = hs.getClass().getMethod("getRequestedServerName");
						m.setAccessible(true);
						name = String.valueOf(m.invoke(hs));
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					// no name asked for
				}
				return managers[name.equalsIgnoreCase("global.relay.example") ? 0 : 1];
			}

			private X509KeyManager current = managers[1];

			@Override
			public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
				current = pick(socket);
				return current.chooseServerAlias(keyType, issuers, socket);
			}

			@Override
			public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
				return null;
			}

			@Override
			public X509Certificate[] getCertificateChain(String alias) {
				return current.getCertificateChain(alias);
			}

			@Override
			public PrivateKey getPrivateKey(String alias) {
				return current.getPrivateKey(alias);
			}

			@Override
			public String[] getServerAliases(String keyType, Principal[] issuers) {
				return current.getServerAliases(keyType, issuers);
			}

			@Override
			public String[] getClientAliases(String keyType, Principal[] issuers) {
				return null;
			}

			@Override
			public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
				return null;
			}
		};
	}

	// ---- helpers

	/** The app's MD5: lowercase hex of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The push messages' Base64: '*' and '-' for digits 62 and 63, '_' for padding. */
	static String base64Push(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)).replace('+', '*').replace('/', '-').replace('=', '_');
	}

	/** Splits a raw query on '&' and the first '='; only %XX is decoded, so Base64 '+' and '/' stay. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					q.put(pair.substring(0, eq < 0 ? pair.length() : eq), eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		return q;
	}
}
