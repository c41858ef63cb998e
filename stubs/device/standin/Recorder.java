// Stand-in for a security recorder (a 4-channel DVR): a small HTTP server on a loopback address of its own
// (127.0.0.2, 127.0.0.3, ..., as recorders on a LAN each have their own) that answers the
// CGI paths the app sends, in the formats its parsers read. It is no rebuilt device, only enough of one for
// the app's code to run against.
//
// API (for tests, the start, and the shadows of the native stream libraries):
//   Recorder r = Recorder.start(user, password)   starts on a free port of its own address; user is a SUPERVISOR
//   r.host(), r.port(), r.stop()   its address (the lowest 127.0.0.x from .2 that no running recorder has) and port
//   Recorder.find(port)            the running recorder on that port, or null (shadows get host:port from the app)
//   Recorder.running()             every running recorder (the device-search shadow lists them); r.mac() its MAC
//                                  each answers the app's LAN search with its record, sent from its own address:
//                                  the search's probe is heard at UDP port 7777 of the "lan.search.address" setting
//                                  that the app sends it to (127.0.0.1 when unset), standing for the LAN's broadcast
//   r.level(user, password)        the user's level (SUPERVISOR, POWER USER, USER, GUEST), or null when refused
//   r.jpeg(channel)                channel 1..CHANNELS as a JPEG: a plain colour with the channel number
//   r.h264(channel), r.pcm(channel) the same picture as an H.264 access unit (Video.cgi?codec=h264), 0.1 s of the
//                                  channel's tone (Audio.cgi?action=receive): what the live-stream shadow sends
//   Recorder.encodeH264(jpeg)      any JPEG picture as such an access unit (the playback shadow's MP4 cutter)
//   r.output(number)               whether IO.cgi turned that alarm output on
//   r.heard()                      the sound (u-law) that the phone's two-way audio sent, supervisor/Audio.cgi?action=transmit:
//                                  the recorder's port reads that request raw and passes every other connection to its HTTP server
//   r.heard(channel)               the sound sent with &channel= to that channel's speaker (0, the recorder's own: heard())
//   r.recordings()                 the recordings, each a channel, start, end and type (ER event, MR manual, MT motion)
//   r.setting(key)                 a value of the settings store that user/Config.cgi gets and sets
//   r.controls()                   the PTZ.cgi, Serial.cgi, IO.cgi and OverheadDoor.cgi commands received, each "name?query"
//   r.model(idMinor)               the Product-ID-Minor that Login.cgi reports (MT7628: a Wi-Fi NVR box, whose
//                                  Rule.cgi, WIFI.cgi, NVR.cgi and Hdd.cgi keep their state in the settings store)
//                                  78xE: an old 787-series DVR, whose Login.cgi takes only ?Username=&Password=
//                                  78x: an old MPEG-4 DVR (Product-Name ..MP4DVR), its channels no streams of their own
//   r.hybrid(channels...)          makes it a hybrid DVR (Product-Name ..HYBRID DVR) whose given channels have a speaker:
//                                  its Capability.cgi lists its audio outs, "Local" (its own) then those channels
//   r.camera(functions, stats)     makes it a one-channel IP camera with video analytics (plates, faces, counting)
//   r.analytics()                  those analytics, to tell them the plates read, faces seen and people counted
//   r.pushOn(token, systemAlert)   whether Notify.cgi turned push on for that phone token (status push when systemAlert)
//   r.alarm(channel, play)         an event on a channel: a push (play DownloadPlayBack or Live) through the running
//                                  PushServer to each token with video push on; how many went out (none when
//                                  the channel's DVR.Detection.CHn.GuardEnable is OFF)
//   r.badge(token)                 the alarms that token has not opened yet (IphoneConnect.cgi Status=START clears them)
//   r.forceOff()                   the supervisor forces push off: a FORCE_OFF message to each token, all dropped
//                                  (the event is recorded too: a minute of ER on that channel from then)
//
// Replies are "0\nOK\n" followed by "key=value" lines, or "<negative code>\n<message>\n" for a refused
// command. A missing or wrong user or password gets HTTP 401; a user below the level of the CGI's folder
// (supervisor/, power/, user/) gets HTTP 403; nobody/ needs no login; an unknown path gets 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public final class Recorder {
	public static final int CHANNELS = 4;
	/** This machine's address, where the other stand-ins serve; each recorder has an address of its own (host()). */
	public static final String HOST = "127.0.0.1";
	static final List<String> LEVELS = Arrays.asList("GUEST", "USER", "POWER USER", "SUPERVISOR");
	static final Color[] COLOURS = { new Color(0xC62828), new Color(0x2E7D32), new Color(0x1565C0), new Color(0xEF6C00) };
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	static final int PAGE_SIZE = 10;
	private static final Map<Integer, Recorder> RUNNING = new ConcurrentHashMap<>();

	/** One recorded stretch of a channel. */
	public static final class Recording {
		public final int channel;
		public final LocalDateTime start, end;
		public final String type;

		Recording(int channel, LocalDateTime start, int minutes, String type) {
			this.channel = channel;
			this.start = start;
			this.end = start.plusMinutes(minutes);
			this.type = type;
		}
	}

	/** A phone token that Notify.cgi told: video and status push, its kind (FCM, PELMETRA), this recorder's name for it, the unread count. */
	private static final class Phone {
		final boolean[] on = new boolean[2];
		String type = "FCM", name = "";
		int badge;
	}

	private static final class User {
		String password, level, lifetime = "INFINITE";
	}

	private final String host;
	private final HttpServer server;
	/** The recorder's port: the two-way audio request is read here raw, every other connection is passed to server. */
	private final ServerSocket front;
	/** The sound two-way audio brought, by the channel whose speaker it went to (0: the recorder's own). */
	private final Map<Integer, ByteArrayOutputStream> heard = new HashMap<>();
	/** A hybrid DVR's channels that have a speaker; null for any other recorder. */
	private int[] speakers;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> settings = new LinkedHashMap<>();
	private final Analytics analytics = new Analytics(this);
	/** A camera's analytics functions (LPR, VAFR) and the statistics it counts; camera is null for the DVR. */
	private String camera, statistics = "";
	private String idMinor = "SD04";
	private final Map<String, Phone> push = new HashMap<>();
	private final Map<Integer, Boolean> outputs = new HashMap<>();
	private final Map<Integer, List<Recording>> searches = new HashMap<>();
	private final List<Recording> recordings = new ArrayList<>();
	/** The live-control commands received, each as "name?query", oldest first. */
	private final List<String> controls = new ArrayList<>();
	static final List<String> CONTROLS = Arrays.asList("PTZ.cgi", "Serial.cgi", "IO.cgi", "OverheadDoor.cgi");
	private final byte[][] frames = new byte[CHANNELS][];
	private final byte[][] h264 = new byte[CHANNELS][];
	private Duration clockOffset = Duration.ZERO;
	private int nextSearch = 1;

	private Recorder(String user, String password, String host) throws IOException {
		System.setProperty("java.awt.headless", "true");
		this.host = host;
		addUser(user, password, "SUPERVISOR");
		resetSettings();
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		LocalDate today = now.toLocalDate();
		for (int ch = 1; ch <= CHANNELS; ch++) {
			frames[ch - 1] = drawFrame(ch);
			h264[ch - 1] = encodeH264(frames[ch - 1]);
			recordings.add(new Recording(ch, now.minusMinutes(90), 30, "MR"));
			recordings.add(new Recording(ch, today.minusDays(1).atTime(9, 10 * (ch - 1)), 8, "MT"));
			recordings.add(new Recording(ch, today.minusDays(2).atTime(20, 5 * (ch - 1)), 4, "ER"));
		}
		recordings.sort((a, b) -> b.start.compareTo(a.start));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		front = new ServerSocket(0, 50, InetAddress.getByName(host));
		Thread accept = new Thread(() -> {
			while (true)
				try {
					Socket c = front.accept();
					Thread t = new Thread(() -> serve(c), "recorder-connection");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
		}, "recorder-front");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized Recorder start(String user, String password) {
		try {
			List<String> taken = running().stream().map(Recorder::host).toList();
			int x = 2;
			while (taken.contains("127.0.0." + x))
				x++;
			Recorder r = new Recorder(user, password, "127.0.0." + x);
			// the shadows find a recorder by its port alone: one port a recorder, whatever the address
			while (RUNNING.putIfAbsent(r.port(), r) != null) {
				r.stop();
				r = new Recorder(user, password, r.host);
			}
			answerSearches();
			return r;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in recorder did not start", e);
		}
	}

	public static Recorder find(int port) {
		return RUNNING.get(port);
	}

	public static List<Recorder> running() {
		return new ArrayList<>(RUNNING.values());
	}

	/** The MAC address that Login.cgi reports, made from the port. */
	public String mac() {
		return String.format("02:00:00:00:%02X:%02X", port() >> 8, port() & 0xFF);
	}

	public String host() {
		return host;
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		RUNNING.remove(port(), this);
		server.stop(0);
		try {
			front.close();
		} catch (IOException e) {
			// closed already
		}
	}

	public synchronized String level(String user, String password) {
		User u = users.get(user);
		return u != null && u.password.equals(password) ? u.level : null;
	}

	public byte[] h264(int channel) {
		return channel >= 1 && channel <= CHANNELS ? h264[channel - 1].clone() : null;
	}

	/** 0.1 s of a channel's sound: a tone of 400 Hz times the channel, 8 kHz 16-bit mono PCM, low byte first. */
	public byte[] pcm(int channel) {
		if (channel < 1 || channel > CHANNELS)
			return null;
		ByteBuffer b = ByteBuffer.allocate(1600).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 800; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 400 * channel * i / 8000.0)));
		return b.array();
	}

	/** The sound that two-way audio (supervisor/Audio.cgi?action=transmit) has brought, 8-bit u-law. */
	public synchronized byte[] heard() {
		return heard(0);
	}

	/** The sound that two-way audio sent to a channel's speaker (Audio.cgi transmit with &channel=), 8-bit u-law. */
	public synchronized byte[] heard(int channel) {
		return heard.getOrDefault(channel, new ByteArrayOutputStream()).toByteArray();
	}

	public synchronized boolean output(int number) {
		return outputs.getOrDefault(number, false);
	}

	public byte[] jpeg(int channel) {
		return channel >= 1 && channel <= CHANNELS ? frames[channel - 1].clone() : null;
	}

	public synchronized List<Recording> recordings() {
		return Collections.unmodifiableList(new ArrayList<>(recordings));
	}

	public synchronized Recorder model(String productIdMinor) {
		idMinor = productIdMinor;
		return this;
	}

	/** Makes this stand-in a hybrid DVR whose given channels have a speaker that two-way audio can talk to. */
	public synchronized Recorder hybrid(int... channels) {
		speakers = channels.clone();
		return this;
	}

	public synchronized List<String> controls() {
		return new ArrayList<>(controls);
	}

	public synchronized String setting(String key) {
		return settings.get(key);
	}

	/**
	 * Makes this stand-in a one-channel IP camera whose analytics do the given functions ("LPR" plates, "VAFR" faces,
	 * comma-joined) and count the given statistics ("INFLOW-PEOPLE_IN-1,OUTFLOW-PEOPLE_OUT-2"; empty for none).
	 */
	public synchronized Recorder camera(String functions, String statistics) {
		camera = functions;
		this.statistics = statistics;
		Analytics.settings(settings);
		return this;
	}

	public Analytics analytics() {
		return analytics;
	}

	public synchronized boolean pushOn(String token, boolean systemAlert) {
		Phone p = push.get(token);
		return p != null && p.on[systemAlert ? 1 : 0];
	}

	public synchronized int badge(String token) {
		Phone p = push.get(token);
		return p == null ? 0 : p.badge;
	}

	public synchronized int alarm(int channel, String play) {
		// a channel whose guard is off (Config.cgi DVR.Detection.CHn.GuardEnable) raises no alarm
		if ("OFF".equals(settings.get("DVR.Detection.CH" + channel + ".GuardEnable")))
			return 0;
		// an alarm is an event the recorder records: a minute of ER on that channel from the alarm on
		recordings.add(new Recording(channel, now().withNano(0), 1, "ER"));
		recordings.sort((a, b) -> b.start.compareTo(a.start));
		PushServer server = PushServer.running();
		int sent = 0;
		for (Map.Entry<String, Phone> e : push.entrySet()) {
			if (!e.getValue().on[0] || server == null)
				continue;
			Map<String, String> data = message(e.getValue(), play, "Push Video Alarm!");
			data.put("channel", String.valueOf(channel));
			data.put("badge", String.valueOf(++e.getValue().badge));
			if (server.push(mac(), e.getKey(), data))
				sent++;
		}
		return sent;
	}

	/** The supervisor forces push off: every phone token is told so with a FORCE_OFF message and dropped. */
	public synchronized void forceOff() {
		PushServer server = PushServer.running();
		for (Map.Entry<String, Phone> e : push.entrySet()) {
			Map<String, String> data = message(e.getValue(), "Message", "Push Video OFF");
			data.put("guard", "FORCE_OFF");
			if (server != null) {
				server.push(mac(), e.getKey(), data);
				server.told(mac(), e.getKey(), e.getValue().type, false);
			}
		}
		push.clear();
	}

	private Map<String, String> message(Phone p, String play, String body) {
		Map<String, String> data = new LinkedHashMap<>();
		data.put("play", play);
		data.put("title", p.name);
		data.put("msg_body", body);
		data.put("mac", mac());
		// the recorder's wall-clock time counted as if it were UTC, as the app reads it
		data.put("server_time", String.valueOf(now().toEpochSecond(java.time.ZoneOffset.UTC)));
		return data;
	}

	// ---- HTTP

	/** One connection to the recorder's port: two-way audio is served here, anything else goes on to server. */
	private void serve(Socket c) {
		try (Socket client = c) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"); head.write(b))
				if ((b = in.read()) < 0)
					return;
			String h = head.toString(StandardCharsets.ISO_8859_1);
			if (h.matches("(?is)GET +/cgi-bin/supervisor/Audio\\.cgi\\?action=transmit[^\r]*\r\n.*")) {
				talk(client, h, in);
				return;
			}
			try (Socket http = new Socket(host, server.getAddress().getPort())) {
				http.getOutputStream().write(head.toByteArray());
				Thread up = new Thread(() -> pump(in, http), "recorder-connection-up");
				up.setDaemon(true);
				up.start();
				pump(http.getInputStream(), client);
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	private static void pump(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	/** Two-way audio: the phone sends the head, reads "0\nOK\n", then streams its sound until it hangs up. */
	private void talk(Socket client, String head, InputStream in) throws IOException {
		java.util.regex.Matcher auth = java.util.regex.Pattern.compile("(?im)^Authorization: *(.*?)\\s*$").matcher(head);
		String user = login(auth.find() ? auth.group(1) : null);
		boolean allowed = user != null && "SUPERVISOR".equals(level(user));
		client.getOutputStream().write(((allowed ? "HTTP/1.1 200 OK\r\n\r\n0\nOK\n" : user == null
				? "HTTP/1.1 401 Unauthorized\r\n\r\n401\nUnauthorized\n" : "HTTP/1.1 403 Forbidden\r\n\r\n403\nForbidden\n"))
				.getBytes(StandardCharsets.ISO_8859_1));
		client.getOutputStream().flush();
		java.util.regex.Matcher ch = java.util.regex.Pattern.compile("^\\S+ +\\S*[?&]channel=(\\d+)").matcher(head);
		int channel = ch.find() ? Integer.parseInt(ch.group(1)) : 0;
		byte[] sound = new byte[4096];
		for (int n; allowed && (n = in.read(sound)) > 0; )
			synchronized (this) {
				heard.computeIfAbsent(channel, c -> new ByteArrayOutputStream()).write(sound, 0, n);
			}
	}

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getRawPath();
		String[] parts = path.split("/");
		String name = parts.length > 0 ? parts[parts.length - 1] : "";
		// "/Login.cgi", or "/cgi-bin/<folder>/<name>.cgi" where the folder names the level it needs
		String folder = parts.length == 4 && parts[1].equals("cgi-bin") ? parts[2] : parts.length == 2 ? "" : null;
		if (path.equals("/Login.cgi") && idMinor.matches("78[0-9]E")) {
			// an old 787-series DVR (model 78xE) knows only "Login.cgi?Username=..&Password=..", answered with
			// its Product-ID; it hangs up on any other login
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			boolean known = q.containsKey("Username") && level(q.get("Username"), q.getOrDefault("Password", "")) != null;
			if (!q.containsKey("Username"))
				ex.close();
			else
				send(ex, known ? 200 : 401, known ? "Product-ID=" + idMinor + ";\n" : "401\nUnauthorized\n");
			return;
		}
		String user = null;
		if (!"nobody".equals(folder)) {
			user = login(ex.getRequestHeaders().getFirst("Authorization"));
			if (user == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Recorder\"");
				send(ex, 401, "401\nUnauthorized\n");
				return;
			}
			String needed = "supervisor".equals(folder) ? "SUPERVISOR" : "power".equals(folder) ? "POWER USER"
					: "user".equals(folder) ? "USER" : "GUEST";
			if (LEVELS.indexOf(level(user)) < LEVELS.indexOf(needed)) {
				send(ex, 403, "403\nForbidden\n");
				return;
			}
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		// Login.cgi stands at the root and every other CGI under a folder
		boolean known = folder != null && name.equals("Login.cgi") == folder.isEmpty();
		byte[] photo;
		synchronized (this) {
			// a picture the analytics keep: photo/, lpr_photo/ or face_photo/
			photo = folder == null ? analytics.photo(path) : null;
		}
		if (photo != null) {
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			send(ex, 200, photo);
			return;
		}
		if (known && (name.equals("Video.cgi") || name.equals("Audio.cgi") && q.getOrDefault("action", "").equals("receive"))) {
			// codec=h264 asks for the channel's H.264 picture; Audio.cgi receive for 0.1 s of its sound
			boolean h264 = "h264".equals(q.get("codec")), audio = name.equals("Audio.cgi");
			byte[] jpeg = audio ? pcm(channel(q)) : h264 ? h264(channel(q)) : jpeg(channel(q));
			ex.getResponseHeaders().set("Content-Type", jpeg == null ? "text/plain" : audio ? "audio/L16" : h264 ? "video/h264" : "image/jpeg");
			send(ex, jpeg == null ? 404 : 200, jpeg == null ? "404\nNot Found\n".getBytes(StandardCharsets.UTF_8) : jpeg);
			return;
		}
		String body;
		try {
			synchronized (this) {
				if (known && CONTROLS.contains(name))
					controls.add(name + "?" + ex.getRequestURI().getRawQuery());
				body = known ? answer(name, user, q) : null;
			}
		} catch (RuntimeException e) {
			// a malformed parameter, such as a number that is none
			body = error("Bad request: " + e.getMessage());
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(ex, body == null ? 404 : 200, body == null ? "404\nNot Found\n" : body);
	}

	/** The reply body of a CGI, or null when the recorder has no such path. */
	private String answer(String name, String user, Map<String, String> q) {
		String action = q.getOrDefault("action", "");
		switch (name) {
		case "Login.cgi": return user == null ? null : loginInfo(user);
		case "Machine.cgi": return machine();
		case "Capability.cgi": return capability();
		case "Status.cgi": return ok("AlarmOut=" + (outputs.getOrDefault(1, false) ? "ON" : "OFF"));
		case "Config.cgi": return config(action, q);
		case "WIFI.cgi": return wifi(action, q);
		case "NVR.cgi": return action.equals("get") && q.getOrDefault("command", "").equals("hdd_physical_info") ? disks() : error("Unknown action");
		case "Hdd.cgi": return disk(action, q);
		case "PTZ.cgi": return ptz(action, q);
		case "Serial.cgi": return action.equals("write") ? ok("") : error("Unknown action");
		case "IO.cgi": return io(action, q);
		case "OverheadDoor.cgi": return door(action, q);
		case "Time.cgi": return time(action, q);
		case "PwdGrp.cgi": return accounts(action, q);
		case "NetworkBk.cgi": return backup(action, q);
		case "Notify.cgi": return notify(q);
		case "IphoneConnect.cgi": return connect(q);
		case "LPR.cgi": case "Face.cgi": case "Rule.cgi": case "VerifyCode.cgi":
			// the Wi-Fi NVR box keeps only its two recording rules
			return name.equals("Rule.cgi") && idMinor.equals("MT7628") ? rule(action, q) : analytics.answer(name, q);
		case "SMSServer.cgi": {
			// The older push method wraps a whole "/cgi-bin/Notify.cgi?..." request in Base64.
			String inner = new String(Base64.getDecoder().decode(q.getOrDefault("data", "").trim()), StandardCharsets.UTF_8);
			int mark = inner.indexOf('?');
			String file = inner.substring(inner.lastIndexOf('/', mark < 0 ? inner.length() : mark) + 1, mark < 0 ? inner.length() : mark);
			if (!action.equals("redirect") || !(file.equals("Notify.cgi") || file.equals("IphoneConnect.cgi")))
				return error("Unknown action");
			return answer(file, user, query(mark < 0 ? "" : inner.substring(mark + 1)));
		}
		default: return null;
		}
	}

	private String login(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = pair.indexOf(':');
		String user = colon < 0 ? null : pair.substring(0, colon);
		return user != null && level(user, pair.substring(colon + 1)) != null ? user : null;
	}

	private synchronized String level(String user) {
		User u = users.get(user);
		return u == null ? null : u.level;
	}

	private String loginInfo(String user) {
		boolean mp4 = idMinor.matches("78[0-9]"); // an old MPEG-4 DVR
		return ok("Product-Name=STAND-IN " + (camera == null ? mp4 ? "MP4DVR" : speakers != null ? "HYBRID DVR" : "DVR" : "IPCAM"), "Product-ID=" + (camera == null ? "DVR" : "IPCAM"), "Product-ID-Minor=" + idMinor, "Firmware-Version=1.0.0",
				"BUILDDATE=20240101", "MAC-Address=" + mac(),
				"Video-NbrOfSources=" + (camera == null ? CHANNELS : 1), "Audio-NbrOfSources=" + (camera == null ? CHANNELS : 1), "AudioMuteSupport=YES", "User-Level=" + users.get(user).level,
				"Life-Time=" + users.get(user).lifetime,
				// bit 0x80: push video, 0x800000: push status, 0x20: people counting (IVS); new bit 0x8000: rules
				"Capability=00,80,00,A0", "NewCapabilities=00,00,80,00", "Properties-Option=Push_Notify,alert-msg",
				statistics.isEmpty() ? "" : "AI_SUPPORT=YES\nSTATISTICS=" + statistics,
				"PushVideo-Method=Direct", "AlarmOutControl=YES", "DownloadMethod=0",
				// the DVR's channels are streams of their own
				camera == null && !mp4 ? "Product-ShortName=V_Multistream,V_full_Indep" : "");
	}

	private String machine() {
		return ok("Product.Type=DVR", "Product.ID=SD04", "Video.Format.Default=H.264", "Video.Input.Num=" + (camera == null ? CHANNELS : 1),
				"Audio.Input.Num=" + (camera == null ? CHANNELS : 1));
	}

	private String capability() {
		List<String> lines = new ArrayList<>(Arrays.asList("Device=" + (camera == null ? "DVR" : "IPCAM"), "DeviceName=Stand-in DVR",
				"Capability.PushVideo.Method=Direct", "Capability.Mobile.Advance=YES", "Capability.Function=AlarmOutManual" + (camera == null ? "" : "," + camera),
				"Capability.Peripherals=AlarmOut,AudioOut")); // AudioOut: its two-way audio (supervisor/Audio.cgi transmit)
		if (camera != null) // a camera lists its buttons for the phone: its PTZ ones when channel 1 is a PTZ, and its talk
			lines.add("Capability.Mobile.Icon=" + (settings.getOrDefault("DVR.Device.CH1.DeviceType", "CAMERA").equals("CAMERA")
					? "" : "Z-,Z+,Preset,AutoPan,AutoMove,") + "AudioOut");
		for (int ch = 1; ch <= CHANNELS; ch++) {
			String type = settings.getOrDefault("DVR.Device.CH" + ch + ".DeviceType", "CAMERA");
			lines.add("Capability.DeviceType.CH" + ch + "=" + type);
			lines.add("Capability.PTZ.CH" + ch + "=" + (type.equals("CAMERA") ? "" : "Pan,Tilt,Zoom,Focus,Preset,AutoPan,AutoMove"));
			lines.add("Capability.DeviceID.CH" + ch + "=" + settings.getOrDefault("DVR.Device.CH" + ch + ".ID", "0"));
			lines.add("Capability.Protocol.CH" + ch + "=" + settings.getOrDefault("DVR.Device.CH" + ch + ".Protocol", "NORMAL"));
			lines.add("Capability.Peripherals.CH" + ch + "=" + (ch == 1 ? "AlarmOut" : ""));
		}
		if (speakers != null) { // a hybrid's audio outs (its own, then its channels' speakers) and its channels with sound
			StringBuilder out = new StringBuilder("Local"), in = new StringBuilder();
			for (int ch : speakers)
				out.append(',').append(ch);
			for (int ch = 1; ch <= CHANNELS; ch++)
				in.append(ch == 1 ? "" : ";").append(pcm(ch) == null ? 0 : 1);
			lines.add("Capability.Audio.Output.ChannelList=" + out);
			lines.add("Capability.Audio.Input.ChannelList=" + in);
		}
		return ok(lines.toArray(new String[0]));
	}

	// ---- settings store: user/Config.cgi

	private void resetSettings() {
		settings.clear();
		for (int ch = 1; ch <= CHANNELS; ch++) {
			settings.put("DVR.Camera.CH" + ch + ".Title", "CH" + ch);
			settings.put("DVR.Device.CH" + ch + ".DeviceType", ch == 1 ? "PTZ" : "CAMERA");
			settings.put("DVR.Device.CH" + ch + ".ID", ch == 1 ? "1" : "0");
			settings.put("DVR.Device.CH" + ch + ".Protocol", "NORMAL");
			settings.put("DVR.Detection.CH" + ch + ".GuardEnable", "ON");
		}
		settings.put("DVR.Misc.DaylightSaving.Enable", "OFF");
		// month-day-week as the app's lists index them, then the hour
		settings.put("DVR.Misc.DaylightSaving.DaylightStart", "2-0-1 02:00");
		settings.put("DVR.Misc.DaylightSaving.DaylightEnd", "9-0-0 02:00");
		settings.put("DVR.Misc.DaylightSaving.AdjustTime", "01:00");
		settings.put("Network.SNTP.GMT", "Europe/London");
		settings.put("Network.SNTP.GMTOffset", "+00:00");
		settings.put("Notification.Guard", "ON");
		settings.put("Camera.Preset.Count", "0");
		// the Wi-Fi NVR box: recording rules, Wi-Fi, find-me presses, and one disk (sizes in MB)
		settings.put("Template.T1.R1.Enable", "ON");
		settings.put("Template.T6.R1.Enable", "OFF");
		settings.put("NVR.Record.CH1.Audio", "OFF");
		settings.put("NVR.Record.CH2.Audio", "OFF");
		settings.put("Network.WIFI.OPMode", "AP");
		settings.put("Network.WIFI.AP.SSID", "StandIn-NVR");
		settings.put("Network.WIFI.AP.Password", "12345678");
		settings.put("Network.WIFI.ST.SSID", "");
		settings.put("Network.WIFI.ST.Password", "");
		settings.put("Network.WIFI.FreeCH", "CH2");
		settings.put("Network.WIFI.FindMe", "0");
		settings.put("Hdd.HDD1.Type", "SATA");
		settings.put("Hdd.HDD1.Status", "Ready");
		settings.put("Hdd.HDD1.Size", "1000GB");
		settings.put("Hdd.HDD1.Free", "524288");
		// one overhead door, seen by channel 1 (supervisor/OverheadDoor.cgi)
		settings.put("OverheadDoor.I1.Name", "Door1");
		settings.put("OverheadDoor.I1.Vendor", "NORMAL");
		settings.put("OverheadDoor.I1.ID", "1");
		settings.put("OverheadDoor.I1.Baudrate", "9600");
		settings.put("OverheadDoor.I1.VideoChannel", "1");
	}

	private String config(String action, Map<String, String> q) {
		if (action.equals("get")) {
			List<String> lines = new ArrayList<>();
			for (String category : q.getOrDefault("category", "").split(",")) {
				boolean all = category.endsWith(".*");
				String prefix = all ? category.substring(0, category.length() - 1) : category;
				for (Map.Entry<String, String> e : settings.entrySet())
					if (all ? e.getKey().startsWith(prefix) : e.getKey().equals(prefix))
						lines.add(e.getKey() + "=" + e.getValue());
			}
			return ok(lines.toArray(new String[0]));
		}
		if (action.equals("set")) {
			// every dotted parameter is a setting; operate, nvr_channel and the like are not
			for (Map.Entry<String, String> e : q.entrySet())
				if (e.getKey().contains("."))
					settings.put(e.getKey(), e.getValue());
			return ok("");
		}
		if (action.equals("reset")) {
			resetSettings();
			return ok("");
		}
		return error("Unknown action");
	}

	// ---- the Wi-Fi NVR box: supervisor/Rule.cgi, WIFI.cgi, NVR.cgi, Hdd.cgi

	private String rule(String action, Map<String, String> q) {
		if (action.equals("query"))
			return ok("Template.T1.R1.Enable=" + settings.get("Template.T1.R1.Enable"),
					"Template.T6.R1.Enable=" + settings.get("Template.T6.R1.Enable"));
		String key = "Template." + q.getOrDefault("template", "") + ".R" + q.getOrDefault("rule", "") + ".Enable";
		if (!action.equals("set") || !settings.containsKey(key) || !Arrays.asList("ON", "OFF").contains(q.get("Enable")))
			return error("Bad rule");
		settings.put(key, q.get("Enable"));
		return ok("");
	}

	private String wifi(String action, Map<String, String> q) {
		switch (action) {
		case "getWiFiInfo":
		case "getAPInfo": {
			List<String> lines = new ArrayList<>();
			for (Map.Entry<String, String> e : settings.entrySet())
				if (e.getKey().startsWith("Network.WIFI.") && !e.getKey().equals("Network.WIFI.FreeCH"))
					lines.add(e.getKey() + "=" + e.getValue());
			return ok(lines.toArray(new String[0]));
		}
		case "setWiFiInfo":
			for (String mode : new String[] { "ap", "st" }) {
				String ssid = q.get(mode + "_ssid"), pass = q.getOrDefault(mode + "_pass", "");
				if (ssid == null)
					continue;
				if (ssid.length() < 2 || pass.length() < 8)
					return error("Bad SSID or password");
				settings.put("Network.WIFI." + mode.toUpperCase(Locale.ROOT) + ".SSID", ssid);
				settings.put("Network.WIFI." + mode.toUpperCase(Locale.ROOT) + ".Password", pass);
			}
			if (q.containsKey("opmode"))
				settings.put("Network.WIFI.OPMode", q.get("opmode"));
			return ok("");
		case "getFreeCH": return ok(settings.get("Network.WIFI.FreeCH"));
		case "FindMe":
			settings.put("Network.WIFI.FindMe", String.valueOf(Integer.parseInt(settings.get("Network.WIFI.FindMe")) + 1));
			return ok("");
		case "ResetAll":
			resetSettings();
			return ok("");
		default: return error("Unknown action");
		}
	}

	/** One line: "Count=1&HDD1=1&HDD1_type=...&HDD1_status=...&HDD1_size=...&HDD1_free=...&HDD1_index=1". */
	private String disks() {
		return ok("Count=1&HDD1=1&HDD1_type=" + settings.get("Hdd.HDD1.Type") + "&HDD1_status=" + settings.get("Hdd.HDD1.Status")
				+ "&HDD1_size=" + settings.get("Hdd.HDD1.Size") + "&HDD1_free=" + settings.get("Hdd.HDD1.Free") + "&HDD1_index=1");
	}

	/** Unmount, mount or format (clean) disk hddno=1; a format is done at once, leaving the disk empty. */
	private String disk(String action, Map<String, String> q) {
		if (action.equals("get_clean_progress"))
			return ok("Progress=Done 1 HDD1 100");
		if (!q.getOrDefault("hddno", "").equals("1"))
			return error("No such disk");
		String status = settings.get("Hdd.HDD1.Status");
		if (action.equals("umount") && status.equals("Ready"))
			settings.put("Hdd.HDD1.Status", "Inactive");
		else if (action.equals("mount") && status.equals("Inactive"))
			settings.put("Hdd.HDD1.Status", "Ready");
		else if (action.equals("clean") && status.equals("Ready"))
			settings.put("Hdd.HDD1.Free", "953674");
		else
			return error("Not possible now");
		return ok("");
	}

	// ---- live controls

	private String ptz(String action, Map<String, String> q) {
		int ch = channel(q);
		if (ch < 1 || ch > CHANNELS || settings.getOrDefault("DVR.Device.CH" + ch + ".DeviceType", "CAMERA").equals("CAMERA"))
			return error("No PTZ on this channel");
		String num = q.getOrDefault("num", "");
		int found = 0, count = Integer.parseInt(settings.getOrDefault("Camera.Preset.Count", "0"));
		for (int i = 1; i <= count; i++)
			if (num.equals(settings.get("Camera.Preset.P" + i + ".No")))
				found = i;
		if (action.equals("set_preset")) {
			if (!num.matches("[1-9][0-9]*"))
				return error("Bad preset number");
			if (found == 0) {
				count++;
				settings.put("Camera.Preset.Count", String.valueOf(count));
				settings.put("Camera.Preset.P" + count + ".No", num);
				settings.put("Camera.Preset.P" + count + ".Name", "No" + num);
			}
			return ok("");
		}
		if (action.equals("goto_preset"))
			return found > 0 ? ok("") : error("Preset " + num + " is not set");
		List<String> moves = Arrays.asList("up", "down", "left", "right", "up_left", "up_right", "down_left", "down_right",
				"zoom_in", "zoom_out", "focus_in", "focus_out", "stop", "auto_pan", "set");
		return moves.contains(action) ? ok("") : error("Unknown action");
	}

	private String io(String action, Map<String, String> q) {
		if (action.equals("get") && q.getOrDefault("command", "").equals("capacity"))
			return ok("AlarmOut.Local.CH1.Name=Alarm Out 1");
		if (action.equals("set") && q.getOrDefault("command", "").equals("output")) {
			String value = q.getOrDefault("value", "");
			int number = Integer.parseInt(q.getOrDefault("number", q.getOrDefault("ch", "1")));
			if (number != 1 || !Arrays.asList("ON", "OFF", "1", "0").contains(value))
				return error("Bad output or value");
			outputs.put(number, value.equals("ON") || value.equals("1"));
			return ok("");
		}
		return error("Unknown action");
	}

	private LocalDateTime now() {
		return LocalDateTime.now().plus(clockOffset);
	}

	private String time(String action, Map<String, String> q) {
		if (action.equals("get"))
			return ok(now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd EEE HH:mm:ss", Locale.US)));
		if (action.equals("get_sync_status"))
			return ok("Status=done");
		if (action.equals("set")) {
			LocalDateTime set = LocalDateTime.of(num(q, "year"), num(q, "month"), num(q, "day"), num(q, "hour"),
					num(q, "minute"), num(q, "second"));
			clockOffset = Duration.between(LocalDateTime.now(), set);
			return ok("");
		}
		return error("Unknown action");
	}

	/** supervisor/OverheadDoor.cgi: list the doors; edit keeps a door's new name; open, up, stop, down move one. */
	private String door(String action, Map<String, String> q) {
		String item = "OverheadDoor.I" + q.getOrDefault("item", "") + ".";
		if (action.equals("list"))
			return config("get", Collections.singletonMap("category", "OverheadDoor.*"));
		if (!settings.containsKey(item + "Name") || !Arrays.asList("edit", "open", "up", "stop", "down").contains(action))
			return error("Unknown door or action");
		if (action.equals("edit"))
			settings.put(item + "Name", q.getOrDefault("name", "").replace('+', ' ')); // a form-encoded name
		return ok("");
	}

	// ---- accounts: supervisor/PwdGrp.cgi

	private void addUser(String name, String password, String level) {
		User u = new User();
		u.password = password;
		u.level = level;
		users.put(name, u);
	}

	private String accounts(String action, Map<String, String> q) {
		String name = q.getOrDefault("user", "");
		User u = users.get(name);
		String level = q.getOrDefault("grp", u == null ? "GUEST" : u.level);
		switch (action) {
		case "list": {
			List<String> lines = new ArrayList<>();
			for (Map.Entry<String, User> e : users.entrySet()) {
				lines.add(e.getKey() + ".Level=" + e.getValue().level);
				lines.add(e.getKey() + ".Lifetime=" + e.getValue().lifetime);
			}
			return ok(lines.toArray(new String[0]));
		}
		case "add":
			if (u != null || name.isEmpty() || !q.containsKey("pwd") || !LEVELS.contains(level))
				return error(u != null ? "User exists" : "Bad user");
			addUser(name, q.get("pwd"), level);
			users.get(name).lifetime = q.getOrDefault("lifetime", "INFINITE");
			return ok("");
		case "update":
			if (u == null || !LEVELS.contains(level))
				return error("No such user");
			u.password = q.getOrDefault("pwd", u.password);
			u.level = level;
			u.lifetime = q.getOrDefault("lifetime", u.lifetime);
			return ok("");
		case "del":
			if (u == null)
				return error("No such user");
			users.remove(name);
			return ok("");
		default:
			return error("Unknown action");
		}
	}

	// ---- recordings: supervisor/ or power/NetworkBk.cgi

	private String backup(String action, Map<String, String> q) {
		String type = q.getOrDefault("type", "");
		if (action.equals("calculate_size")) {
			LocalDateTime from = when(q.getOrDefault("start_time", "")), to = when(q.getOrDefault("end_time", ""));
			long seconds = 0;
			for (Recording r : recordings)
				if (String.valueOf(r.channel).equals(q.getOrDefault("ch", "")) && r.start.isBefore(to) && r.end.isAfter(from))
					seconds += Duration.between(r.start.isAfter(from) ? r.start : from, r.end.isBefore(to) ? r.end : to).getSeconds();
			return ok("Total_Size=" + seconds * 50000);
		}
		if (!action.equals("query"))
			return error("Unknown action");
		if (type.startsWith("count_"))
			return analytics.counts(type, q);
		if (type.equals("list_type_set"))
			return ok("list_type_set=ER,MR,MT");
		if (type.equals("record_day")) {
			// the days of the month that hold recordings, per channel; -1 when there is none
			String[] ym = q.getOrDefault("start_time", "").trim().split(" ");
			List<String> lines = new ArrayList<>();
			for (int ch : channels(q.getOrDefault("channel", ""))) {
				StringBuilder days = new StringBuilder();
				for (int d = 1; d <= 31; d++) {
					LocalDateTime day;
					try {
						day = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), d).atStartOfDay();
					} catch (RuntimeException e) {
						break;
					}
					for (Recording r : recordings)
						if (r.channel == ch && r.start.isBefore(day.plusDays(1)) && r.end.isAfter(day)) {
							days.append(days.length() > 0 ? ";" : "").append(d);
							break;
						}
				}
				lines.add("day=" + (days.length() > 0 ? days : "-1") + "&channel=" + ch);
			}
			return ok(lines.toArray(new String[0]));
		}
		if (type.equals("record_min")) {
			// per channel, 24 hours joined by ';', each 15 hex digits of 4 minutes (bit 1 the first minute)
			LocalDate date = when(q.getOrDefault("start_time", "") + " 00 00 00").toLocalDate();
			List<String> lines = new ArrayList<>();
			for (int ch : channels(q.getOrDefault("channel", ""))) {
				StringBuilder map = new StringBuilder();
				for (int h = 0; h < 24; h++) {
					map.append(h > 0 ? ";" : "");
					for (int j = 0; j < 15; j++) {
						int digit = 0;
						for (int k = 0; k < 4; k++) {
							LocalDateTime m = date.atTime(h, j * 4 + k);
							for (Recording r : recordings)
								if (r.channel == ch && !m.isBefore(r.start) && m.isBefore(r.end))
									digit |= 1 << k;
						}
						map.append(Integer.toHexString(digit));
					}
				}
				lines.add("min=" + map + "&channel=" + ch);
			}
			return ok(lines.toArray(new String[0]));
		}
		if (type.equals("search_list"))
			return search(q);
		return error("Unknown type");
	}

	/** Records newest first, a page at a time; the first page names the search the later pages continue. */
	private String search(Map<String, String> q) {
		int size = q.containsKey("list_num") ? Integer.parseInt(q.get("list_num")) : PAGE_SIZE;
		List<String> lines = new ArrayList<>();
		List<Recording> left;
		if (q.getOrDefault("command", "latest").equals("forward")) {
			left = searches.get(Integer.parseInt(q.getOrDefault("id", "0")));
			if (left == null)
				return error("No such search");
		} else {
			List<String> types = Arrays.asList(q.getOrDefault("list_type", "ALL").split(","));
			List<Integer> chs = channels(q.getOrDefault("channel", ""));
			LocalDateTime until = q.containsKey("start_time") ? when(q.get("start_time")) : null;
			left = new ArrayList<>();
			for (Recording r : recordings)
				if ((types.contains("ALL") || types.contains(r.type)) && chs.contains(r.channel) && (until == null || !r.start.isAfter(until)))
					left.add(r);
			int id = nextSearch++;
			searches.put(id, left);
			lines.add("EVENT_ID=" + id);
		}
		for (int i = 0; i < size && !left.isEmpty(); i++) {
			Recording r = left.remove(0);
			lines.add(r.type + " " + r.channel + " " + r.start.format(SHOWN));
		}
		return ok(lines.toArray(new String[0]));
	}

	// ---- push: Notify.cgi

	private String notify(Map<String, String> q) {
		String token = q.getOrDefault("TokenID", "");
		String action = q.getOrDefault("action", "");
		if (token.isEmpty() || !(action.equals("ON") || action.equals("OFF")))
			return error("Bad push request");
		Phone p = push.computeIfAbsent(token, t -> new Phone());
		p.on[q.containsKey("SystemAlert") ? 1 : 0] = action.equals("ON");
		p.type = q.getOrDefault("DeviceType", p.type);
		p.name = q.getOrDefault("MachineName", p.name);
		PushServer server = PushServer.running();
		if (server != null)
			server.told(mac(), token, p.type, p.on[0] || p.on[1]);
		return ok("");
	}

	/** IphoneConnect.cgi: the phone opened this recorder's alarm (Status=START), so its unread count starts again. */
	private String connect(Map<String, String> q) {
		Phone p = push.get(q.getOrDefault("TokenID", ""));
		if (p != null && "START".equals(q.get("Status")))
			p.badge = 0;
		return ok("");
	}

	// ---- LAN search: the app's scan sends "AV_SEARCH" to UDP port 7777 and reads a 204-byte record per device,
	// keeping one record per sender's address. The probe goes to the app's "lan.search.address" setting: heard there, it
	// reaches every running recorder as a broadcast would, and each answers from its own address.

	private static DatagramSocket search;

	private static synchronized void answerSearches() {
		if (search != null)
			return;
		try {
			search = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(System.getProperty("lan.search.address", HOST)), 7777));
		} catch (IOException e) {
			return; // the port is taken: no search answers from this process
		}
		Thread t = new Thread(() -> {
			byte[] in = new byte[1024];
			while (true) {
				try {
					DatagramPacket probe = new DatagramPacket(in, in.length);
					search.receive(probe);
					if (new String(in, 0, 9, StandardCharsets.US_ASCII).equals("AV_SEARCH"))
						for (Recorder r : running())
							try (DatagramSocket own = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(r.host), 0))) {
								byte[] out = r.searchRecord();
								own.send(new DatagramPacket(out, out.length, probe.getSocketAddress()));
							}
				} catch (IOException e) {
					return;
				}
			}
		}, "recorder-search");
		t.setDaemon(true);
		t.start();
	}

	/** Name (its network mode) 0-15, id 16, type 17 (0x53: a 4-channel DVR), MAC 18-23, IP 56-59, netmask,
	 *  gateway, DNS, port 72-73 low byte first; user, password and the private part stay empty. */
	private byte[] searchRecord() throws IOException {
		ByteBuffer b = ByteBuffer.allocate(204).order(ByteOrder.LITTLE_ENDIAN);
		b.put("STATIC".getBytes(StandardCharsets.US_ASCII)).position(16);
		b.put((byte) 1).put((byte) 0x53);
		for (String x : mac().split(":"))
			b.put((byte) Integer.parseInt(x, 16));
		byte[] here = InetAddress.getByName(host).getAddress();
		b.position(56).put(here).put(new byte[] { (byte) 255, 0, 0, 0 }).put(here).put(here).putShort((short) port());
		return b.array();
	}

	// ---- helpers

	private static String ok(String... lines) {
		StringBuilder sb = new StringBuilder("0\nOK\n");
		for (String line : lines)
			if (!line.isEmpty())
				sb.append(line).append('\n');
		return sb.toString();
	}

	private static String error(String message) {
		return "-1\n" + message + "\n";
	}

	/** Splits a raw query on '&' and the first '='; only %XX is decoded, so Base64 '+' stays. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** channel= or, on the NVR-style paths, nvr_channel=; channel 1 when neither is given. */
	private static int channel(Map<String, String> q) {
		try {
			return Integer.parseInt(q.getOrDefault("channel", q.getOrDefault("nvr_channel", "1")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A channel list such as "1 2 3 4" or "1,3"; every channel when empty. */
	private static List<Integer> channels(String list) {
		List<Integer> chs = new ArrayList<>();
		for (String s : list.trim().split("[ ,]+"))
			if (s.matches("[0-9]+"))
				chs.add(Integer.parseInt(s));
		if (chs.isEmpty())
			for (int ch = 1; ch <= CHANNELS; ch++)
				chs.add(ch);
		return chs;
	}

	/** "yyyy mm dd HH MM SS" as the app sends start_time, with spaces for every separator. */
	static LocalDateTime when(String s) {
		String[] p = s.trim().replace('/', ' ').replace(':', ' ').split(" +");
		int[] v = new int[6];
		for (int i = 0; i < 6; i++)
			v[i] = i < p.length ? Integer.parseInt(p[i]) : 0;
		return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	private static int num(Map<String, String> q, String key) {
		return Integer.parseInt(q.getOrDefault(key, "0"));
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A JPEG picture as one H.264 access unit (SPS, PPS and an IDR slice, Annex B), made with jcodec's encoder. */
	public static byte[] encodeH264(byte[] jpeg) {
		try {
			BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
			int w = img.getWidth(), h = img.getHeight(), i = 0;
			Picture rgb = Picture.create(w, h, ColorSpace.RGB);
			byte[] d = rgb.getPlaneData(0);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int p = img.getRGB(x, y);
					d[i++] = (byte) ((p >> 16 & 0xFF) - 128);
					d[i++] = (byte) ((p >> 8 & 0xFF) - 128);
					d[i++] = (byte) ((p & 0xFF) - 128);
				}
			Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
			ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
			ByteBuffer out = H264Encoder.createH264Encoder().encodeIDRFrame(yuv, ByteBuffer.allocate(w * h * 3));
			byte[] au = new byte[out.remaining()];
			out.get(au);
			return au;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A solid colour per channel with the channel number drawn as a seven-segment digit (no font needed). */
	private static byte[] drawFrame(int channel) {
		BufferedImage img = new BufferedImage(352, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(COLOURS[(channel - 1) % COLOURS.length]);
		g.fillRect(0, 0, 352, 240);
		g.setColor(Color.WHITE);
		// segments a..g of 0-9, and where each lies in a 60x120 box at (146, 60)
		int[] lit = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] seg = { { 10, 0, 40, 10 }, { 50, 10, 10, 45 }, { 50, 65, 10, 45 }, { 10, 110, 40, 10 }, { 0, 65, 10, 45 },
				{ 0, 10, 10, 45 }, { 10, 55, 40, 10 } };
		for (int s = 0; s < 7; s++)
			if ((lit[channel % 10] >> s & 1) != 0)
				g.fillRect(146 + seg[s][0], 60 + seg[s][1], seg[s][2], seg[s][3]);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
