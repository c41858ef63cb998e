// Stand-in for the maker's servers that the app reaches besides the recorder: the cloud account and its address
// book and the payment service (HTTPS), and the download site's release note (HTTP). It is no rebuilt service,
// only enough of one for the app's code to run: accounts with passwords, each with an address book of devices.
//
// API (for tests and the start):
//   Cloud c = Cloud.start()          servers on free ports of 127.0.0.1; points the hosts the app names at them
//                                    (system properties server.<host>, read by PelmetraLib.ServerUrl) and has
//                                    this JVM's HTTPS trust its certificate besides the usual ones
//   c.account(user, password)        adds an account
//   c.device(user, uuid, name, devUser, devPassword, mac)   puts a DVR in the account's address book, online
//   c.devices(user)                  the address book: uuid -> item line ("c&name&user&password&...")
//   c.purchases(user)                the products whose receipts were confirmed (only receipts that the billing
//                                    stand-in signed, checked with BillingClient.publicKey())
//   c.latestVersion(version, note)   what the release note lists; none: the page is missing (404)
//   c.stop()                         stops and takes the host settings back
//
// Replies are "0\nOK\n" and "key=value" lines, or "<negative code>\n<message>\n" (a wrong account password gets
// "-3\nPassword error").
package standin;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Cloud {
	/** The hosts the app names for these services, HTTPS first; the last one is the download site (HTTP). */
	static final List<String> HOSTS = Arrays.asList("addressbook.example", "account-service.example",
			"payment.vendor.example", "payment.cloudpay.example", "download.vendor.example");
	private static final String PASS = "standin";
	private static SSLContext tls;

	private final HttpsServer https;
	private final HttpServer http;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Map<String, String>> books = new HashMap<>();
	private final Map<String, List<String>> purchases = new HashMap<>();
	private final Map<String, String> keys = new HashMap<>();
	private String version, note;

	private Cloud() throws Exception {
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(Recorder.HOST), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::handle);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(Recorder.HOST), 0), 0);
		http.createContext("/", this::handle);
		https.start();
		http.start();
		for (String host : HOSTS)
			System.setProperty("server." + host, Recorder.HOST + ":"
					+ (host.startsWith("download.") ? http : https).getAddress().getPort());
	}

	public static Cloud start() {
		try {
			return new Cloud();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in cloud did not start", e);
		}
	}

	public void stop() {
		for (String host : HOSTS)
			System.clearProperty("server." + host);
		https.stop(0);
		http.stop(0);
	}

	public synchronized void account(String user, String password) {
		passwords.put(user, password);
		books.put(user, new LinkedHashMap<>());
		purchases.put(user, new ArrayList<>());
	}

	public synchronized void device(String user, String uuid, String name, String devUser, String devPassword, String mac) {
		// the fields CloudManager reads: kind, name, user, password, URL, port, MAC, web server id, audio, quality,
		// resolution, type, NAT server, buddy may connect, buddies, time each, buddy single, user level, device id
		books.get(user).put(uuid, String.join("&", "c", name, devUser, devPassword, uuid, "80", mac, "0", "0", "1",
				"0", "DVR", "natt.relay.example", "0", "0", "0", "0", "SUPERVISOR", "1"));
	}

	public synchronized Map<String, String> devices(String user) {
		return new LinkedHashMap<>(books.get(user));
	}

	public synchronized List<String> purchases(String user) {
		return new ArrayList<>(purchases.get(user));
	}

	public synchronized void latestVersion(String latest, String releaseNote) {
		version = latest;
		note = releaseNote;
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getRawPath();
		String raw = ex.getRequestURI().getRawQuery();
		String body;
		synchronized (this) {
			body = answer(path.substring(path.lastIndexOf('/') + 1), raw == null ? "" : raw);
		}
		byte[] bytes = (body == null ? "404\nNot Found\n" : body).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private String answer(String name, String raw) {
		Map<String, String> q = query(raw, !name.equals("addressbook.cgi"));
		switch (name) {
		case "release_note.htm":
			return version == null ? null : "<html><body><div id='latestVersion'>V" + version + "</div>\n<div id='release_eng'>"
					+ note + "</div></body></html>";
		case "addressbook.cgi": return addressBook(q);
		case "pay.cgi":
			return q.getOrDefault("action", "").equals("unlink_phone") && passwords.containsKey(q.getOrDefault("account_id", ""))
					? ok() : error(-1, "Unknown request");
		case "GetKey.cgi": {
			String key2 = UUID.randomUUID().toString();
			keys.put(q.getOrDefault("KEY", ""), key2);
			return key2 + "\n";
		}
		case "ReceiptConfirm.cgi": return receipt(q);
		default: return null;
		}
	}

	private String addressBook(Map<String, String> q) {
		String user = q.getOrDefault("account_id", "");
		if (!passwords.containsKey(user) || !passwords.get(user).equals(q.get("password")))
			return error(-3, "Password error");
		Map<String, String> book = books.get(user);
		String action = q.getOrDefault("action", "");
		if (action.equals("sync")) {
			List<String> lines = new ArrayList<>();
			lines.add("info=" + System.currentTimeMillis() / 1000);
			lines.add("status.on=" + String.join("&", book.keySet()));
			for (Map.Entry<String, String> e : book.entrySet())
				lines.add("item." + e.getKey() + "=" + e.getValue());
			return ok(lines.toArray(new String[0]));
		}
		if (!action.equals("update"))
			return error(-1, "Unknown action");
		// data: Base64 of "item.<uuid>=d" (remove), "item.<uuid>=<c or b>&<fields>" (add, as the wizard page does, or
		// change) or "order...." (the order)
		String data = new String(Base64.getDecoder().decode(q.getOrDefault("data", "")), StandardCharsets.UTF_8);
		int eq = data.indexOf('=');
		if (data.startsWith("item.") && eq > 0) {
			String uuid = data.substring(5, eq), value = data.substring(eq + 1);
			if (!value.equals("d"))
				book.put(uuid, value);
			else if (book.remove(uuid) == null)
				return error(-2, "No such device");
		} else if (!data.startsWith("order.")) {
			return error(-1, "Bad data");
		}
		return ok();
	}

	/**
	 * Confirms a receipt sent with a session made from a key this server gave, for an account and its password, when
	 * the store signed it.
	 */
	private String receipt(Map<String, String> q) {
		String user = q.getOrDefault("Account-Name", "");
		boolean session = false;
		for (Map.Entry<String, String> e : keys.entrySet())
			if (Base64.getEncoder().encodeToString(md5(e.getKey() + "_" + e.getValue()).getBytes(StandardCharsets.UTF_8))
					.equals(q.get("SESSIONID"))) {
				session = true;
				keys.remove(e.getKey());
				break;
			}
		boolean ok = session && passwords.containsKey(user) && passwords.get(user).equals(q.get("Account-Password"))
				&& storeSigned(q.getOrDefault("SignedData", ""), q.getOrDefault("Signature", ""));
		if (ok)
			purchases.get(user).add(q.get("ProductName"));
		return ok("Receipt-Confirm-Result=" + (ok ? "OK" : "FAIL"));
	}

	/** Whether the billing stand-in signed this receipt (Base64 of its JSON): it did only for a purchase it took. */
	private static boolean storeSigned(String signedData, String signature) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(BillingClient.publicKey());
			s.update(Base64.getDecoder().decode(signedData));
			return s.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}

	// ---- helpers

	private static String ok(String... lines) {
		StringBuilder sb = new StringBuilder("0\nOK\n");
		for (String line : lines)
			sb.append(line).append('\n');
		return sb.toString();
	}

	private static String error(int code, String message) {
		return code + "\n" + message + "\n";
	}

	/** Splits a raw query on '&' and the first '='; '+' is a space only where the app URL-encodes (not in Base64). */
	private static Map<String, String> query(String raw, boolean plusIsSpace) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(plusIsSpace ? pair.substring(eq + 1)
						: pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A key and self-signed certificate for 127.0.0.1, made once with the JDK's keytool; this JVM's HTTPS then
	 * trusts that certificate as well as its usual ones, as a phone would once it is installed.
	 */
	private static synchronized SSLContext tls() throws Exception {
		if (tls != null)
			return tls;
		File store = File.createTempFile("standin-cloud", ".p12");
		store.delete();
		store.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + Recorder.HOST, "-ext",
				"SAN=ip:" + Recorder.HOST + ",dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		final X509Certificate mine = (X509Certificate) ks.getCertificate("cloud");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		final X509TrustManager usual = (X509TrustManager) tmf.getTrustManagers()[0];
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
				usual.checkClientTrusted(chain, type);
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
				if (!chain[0].equals(mine))
					usual.checkServerTrusted(chain, type);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return usual.getAcceptedIssuers();
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		return tls;
	}
}
