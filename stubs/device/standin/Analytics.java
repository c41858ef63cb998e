// Stand-in for a recorder's video analytics, part of the stand-in Recorder: the licence plates and faces it
// knows (supervisor/LPR.cgi, Face.cgi) with the events it logged of them and their pictures, its rules
// (supervisor/Rule.cgi), the people it counted (NetworkBk.cgi count_month, count_day, count_hour) and the
// quick password check (nobody/VerifyCode.cgi). Plain stores that the CGIs change and read; the pictures are
// the camera's own frame. Called by Recorder under its lock. It starts with no plates, faces, events or counts:
// the app adds the plates and faces, and a test tells it what its camera met (Recorder.analytics()):
//   plate(plate, when)            the camera reads a plate; the log names it if the plate list holds it
//   face(person, when)            the camera sees someone's face; named if the face list holds them, else a visitor
//   count(channel, when, in, out) people counted in and out on a channel
package standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Analytics {
	/** A plate or a face the camera knows, with its fields as the CGI names them. */
	private static final class Entry {
		final int uid;
		final Map<String, String> fields = new LinkedHashMap<>();
		final List<String> photos = new ArrayList<>();

		Entry(int uid) {
			this.uid = uid;
		}
	}

	/** A plate read or a face seen: who (the entry's name, or none for a visitor), what, when. */
	private static final class Event {
		int id;
		LocalDateTime when;
		String name, what, list;
	}

	/** People counted on a channel at a time: in and out. */
	private static final class Count {
		final int channel, in, out;
		final LocalDateTime when;

		Count(int channel, LocalDateTime when, int in, int out) {
			this.channel = channel;
			this.when = when;
			this.in = in;
			this.out = out;
		}
	}

	/** A rule: template Tn, rule Rm, its name, state and the event, action and timer items the app posts. */
	private static final class Rule {
		String name;
		boolean enable = true, deletable = true;
		final Map<String, String> items = new LinkedHashMap<>();
	}

	static final List<String> PLATE_FIELDS = Arrays.asList("username", "plate", "list", "daily", "wday", "valid_time", "remarks");
	static final List<String> FACE_FIELDS = Arrays.asList("username", "card", "list", "similarity", "remarks");
	static final int PLATE = 0, FACE = 1;

	private final Recorder recorder;
	private final List<Map<Integer, Entry>> entries = Arrays.asList(new TreeMap<>(), new TreeMap<>());
	private final List<List<Event>> events = Arrays.asList(new ArrayList<>(), new ArrayList<>());
	private final int[] next = { 1, 1 };
	private int nextEvent = 1;
	private final Map<String, Rule> rules = new TreeMap<>();
	/** People counted, as the camera was told. */
	private final List<Count> counted = new ArrayList<>();

	Analytics(Recorder recorder) {
		this.recorder = recorder;
		rule("T1.R1", "Motion Record;1", false, "E1.Items=Motion&E1.I1.Motion.Channel=1,2,3,4&A1.Items=Record&A1.I1.Record.Channel=1,2,3,4&T1=T1");
		rule("T1.R2", "Alarm Record;2", false, "E1.Items=Alarm&E1.I1.Alarm.Input=1&A1.Items=Record&A1.I1.Record.Channel=1&T1=T1");
		rule("T1.R3", "Front door;0", true, "E1.Items=Motion&E1.I1.Motion.Channel=1&A1.Items=Push&A1.I1.Push.Target=1&T1=T2");
	}

	/** The camera reads a plate at that time of its clock. */
	public void plate(String plate, LocalDateTime when) {
		synchronized (recorder) {
			see(PLATE, plate, when);
		}
	}

	/** The camera sees that person's face at that time of its clock; it names them if the face list holds them. */
	public void face(String person, LocalDateTime when) {
		synchronized (recorder) {
			see(FACE, person, when);
		}
	}

	/** The camera on that channel counts people coming in and going out at that time of its clock. */
	public void count(int channel, LocalDateTime when, int in, int out) {
		synchronized (recorder) {
			counted.add(new Count(channel, when, in, out));
		}
	}

	/** Makes this recorder's settings those of a camera with plate and face recognition. */
	static void settings(Map<String, String> s) {
		for (String kind : new String[] { "LPR", "FR" }) {
			String p = "VideoAnalytics." + kind + ".";
			s.put(p + "Enable", "ON");
			s.put(p + "Display", "NAME");
			s.put(p + "Region.Vertex", "0,0,1920,1080");
			s.put(p + "LEDScroller.Enable", "OFF");
			for (String list : new String[] { "WhiteList", "BlackList", "VisitorList" })
				for (String how : new String[] { "Push", "HTTP", "AlarmOut", kind.equals("LPR") ? "RiseTech" : "Record" })
					s.put(p + list + "." + how, list.equals("BlackList") ? "ON" : "OFF");
		}
		s.put("VideoAnalytics.LPR.Level", "MIDDLE");
		s.put("VideoAnalytics.FR.DisplayList", "NONE,NAME,SIMILARITY,SQUARE,REGION");
		s.put("VideoAnalytics.FR.Interval", "100");
		s.put("VideoAnalytics.FR.Maxuser", "100");
		s.put("VideoAnalytics.FR.MaxPhoto", "5");
		s.put("VideoAnalytics.FR.Event.Audio", "OFF");
		s.put("Media.Profiles.Profile2.VideoEncoderConfiguration.Resolution.Width", "1920");
		s.put("Media.Profiles.Profile2.VideoEncoderConfiguration.Resolution.Height", "1080");
		s.put("Media.Profiles.VideoResolution.Value", "1920x1080,1280x720");
	}

	/** The reply of LPR.cgi, Face.cgi, Rule.cgi or VerifyCode.cgi, or null for another CGI. */
	String answer(String name, Map<String, String> q) {
		String action = q.getOrDefault("action", "");
		switch (name) {
		case "LPR.cgi": return action.equals("query") ? log(PLATE, q) : entries(PLATE, action, q);
		case "Face.cgi": return action.equals("query") ? log(FACE, q) : entries(FACE, action, q);
		case "Rule.cgi": return rules(action, q);
		case "VerifyCode.cgi": {
			// account is Base64 of "user:password"
			String pair = new String(Base64.getDecoder().decode(q.getOrDefault("account", "").trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			return colon > 0 && recorder.level(pair.substring(0, colon), pair.substring(colon + 1)) != null ? ok() : error("Wrong password");
		}
		default: return null;
		}
	}

	// ---- plates and faces

	private Entry add(int kind, String username, String what, String list) {
		Entry e = new Entry(next[kind]++);
		e.fields.put("username", username);
		e.fields.put(kind == PLATE ? "plate" : "card", what);
		e.fields.put("list", list);
		if (kind == PLATE) {
			e.fields.put("daily", "00:00:00-23:59:59");
			e.fields.put("wday", "0,1,2,3,4,5,6");
			e.fields.put("valid_time", (LocalDate.now().getYear() + 1) + "-12-31 23:59:59");
		} else
			e.fields.put("similarity", "50");
		e.fields.put("remarks", "");
		entries.get(kind).put(e.uid, e);
		return e;
	}

	private String entries(int kind, String action, Map<String, String> q) {
		Map<Integer, Entry> all = entries.get(kind);
		List<String> fields = kind == PLATE ? PLATE_FIELDS : FACE_FIELDS;
		Entry e = all.get(number(q.getOrDefault("userID", "")));
		switch (action) {
		case "list": {
			List<String> lines = new ArrayList<>();
			lines.add("Count=" + all.size());
			for (Entry x : all.values())
				lines.add(line(kind, x));
			return ok(lines.toArray(new String[0]));
		}
		case "get":
			return e == null ? error("No such user") : ok(line(kind, e));
		case "new":
		case "update": {
			if (action.equals("update") && e == null)
				return error("No such user");
			String bad = check(kind, q, e);
			if (bad != null)
				return error(bad);
			if (e == null)
				e = add(kind, "", "", "WHITE");
			for (String f : fields)
				if (q.containsKey(f))
					e.fields.put(f, q.get(f));
			if (kind == FACE && action.equals("new"))
				takePhoto(e);
			return ok("UID=" + e.uid);
		}
		case "add":
			if (e == null || kind != FACE)
				return error("No such user");
			if (e.photos.size() >= 5)
				return error("No room for another photo");
			takePhoto(e);
			return ok("UID=" + e.uid);
		case "quit":
			return ok();
		case "del":
			if (q.containsKey("photo")) {
				for (Entry x : all.values())
					if (x.photos.remove(q.get("photo")))
						return ok();
				return error("No such photo");
			}
			if (e == null)
				return error("No such user");
			all.remove(e.uid);
			return ok();
		default:
			return error("Unknown action");
		}
	}

	/** The camera takes the face from its picture, as photo <uid>_<n>.jpg in the first free slot. */
	private static void takePhoto(Entry e) {
		int n = 0;
		while (e.photos.contains(String.format("%03d_%d.jpg", e.uid, n)))
			n++;
		e.photos.add(String.format("%03d_%d.jpg", e.uid, n));
	}

	/** Why the device refuses a new or changed entry, or null. */
	private String check(int kind, Map<String, String> q, Entry self) {
		String username = q.getOrDefault("username", self == null ? "" : self.fields.get("username"));
		if (username.trim().isEmpty())
			return "Empty user name";
		if (kind == FACE)
			return null;
		String plate = q.getOrDefault("plate", self == null ? "" : self.fields.get("plate"));
		if (!plate.matches("[A-Za-z0-9]{4,}"))
			return "Bad plate";
		for (Entry x : entries.get(PLATE).values())
			if (x != self && x.fields.get("plate").equalsIgnoreCase(plate))
				return "Plate " + plate + " exists";
		return null;
	}

	private static String line(int kind, Entry e) {
		StringBuilder sb = new StringBuilder("UID=" + e.uid);
		for (String f : kind == PLATE ? PLATE_FIELDS : FACE_FIELDS)
			sb.append('&').append(f.equals("valid_time") ? "ValidTime" : f.equals("wday") ? "WDay"
					: Character.toUpperCase(f.charAt(0)) + f.substring(1)).append('=').append(e.fields.get(f));
		if (kind == FACE)
			sb.append("&Photo=").append(String.join(",", e.photos));
		return sb.toString();
	}

	// ---- event logs

	/** The camera reads a plate or sees a face; it names what it knows and marks its list. */
	private void see(int kind, String what, LocalDateTime when) {
		Event ev = new Event();
		ev.id = nextEvent++;
		ev.when = when;
		ev.what = what;
		ev.name = "";
		ev.list = "VISITOR";
		for (Entry e : entries.get(kind).values())
			if (what.equalsIgnoreCase(e.fields.get(kind == PLATE ? "plate" : "username"))) {
				ev.name = e.fields.get("username");
				ev.list = e.fields.get("list");
			}
		List<Event> log = events.get(kind);
		log.add(ev);
		log.sort((a, b) -> b.when.compareTo(a.when));
	}

	/** Newest first, a page at a time: the latest, those from a time back, or those after an event. */
	private String log(int kind, Map<String, String> q) {
		if (!q.getOrDefault("type", "").equals("event_log"))
			return error("Unknown type");
		List<Event> log = events.get(kind);
		String command = q.getOrDefault("command", "latest");
		if (command.equals("clean")) {
			log.clear();
			return ok();
		}
		int from = 0;
		if (command.equals("forward") && q.containsKey("eventID")) {
			from = log.size();
			for (int i = 0; i < log.size(); i++)
				if (String.valueOf(log.get(i).id).equals(q.get("eventID")))
					from = i + 1;
		} else if (command.equals("forward")) {
			LocalDateTime until = Recorder.when(q.getOrDefault("start_time", ""));
			while (from < log.size() && log.get(from).when.isAfter(until))
				from++;
		} else if (!command.equals("latest"))
			return error("Unknown command");
		String who = q.getOrDefault(kind == PLATE ? "plate" : "username", "").toLowerCase();
		int size = number(q.getOrDefault("log_num", "10"));
		List<String> lines = new ArrayList<>();
		for (int i = from; i < log.size() && lines.size() < size; i++) {
			Event ev = log.get(i);
			if (!(kind == PLATE ? ev.what : ev.name).toLowerCase().contains(who))
				continue;
			long ts = ev.when.toEpochSecond(ZoneOffset.UTC); // the camera's wall clock, as the app reads it
			lines.add("EventID=" + ev.id + "&Name=" + ev.name + "&Timestamp=" + ts
					+ (kind == PLATE ? "&Plate=" + ev.what + "&List=" + ev.list : "&List=" + ev.list + "&EventType=Face")
					+ "&Photo=" + ev.id + "s.jpg&PhotoF=" + ev.id + ".jpg");
		}
		return ok(lines.toArray(new String[0]));
	}

	/** A stored picture: photo/<uid>/<name> of a face, lpr_photo/ or face_photo/<timestamp>/<name> of an event. */
	byte[] photo(String path) {
		String[] p = path.split("/");
		if (p.length != 4)
			return null;
		if (p[1].equals("photo")) {
			Entry e = entries.get(FACE).get(number(p[2]));
			return e != null && e.photos.contains(p[3]) ? recorder.jpeg(1) : null;
		}
		int kind = p[1].equals("lpr_photo") ? PLATE : p[1].equals("face_photo") ? FACE : -1;
		if (kind < 0)
			return null;
		for (Event ev : events.get(kind))
			if (String.valueOf(ev.when.toEpochSecond(ZoneOffset.UTC)).equals(p[2]) && p[3].matches(ev.id + "s?\\.jpg"))
				return recorder.jpeg(1);
		return null;
	}

	// ---- rules

	private void rule(String key, String name, boolean deletable, String items) {
		Rule r = new Rule();
		r.name = name;
		r.deletable = deletable;
		for (String pair : items.split("&"))
			r.items.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		rules.put(key, r);
	}

	/** The timers a rule may run on: T1 always, T2 office hours on weekdays. */
	static final String[][] TIMERS = { { "T1", "Always", "00:00-24:00", "00:00-24:00" }, { "T2", "Office hours", "", "08:00-18:00" } };

	private String rules(String action, Map<String, String> q) {
		String command = q.getOrDefault("command", ""), type = q.getOrDefault("type", "");
		String key = "T" + q.getOrDefault("template", "").replace("T", "") + ".R" + q.getOrDefault("rule", "");
		Rule r = rules.get(key);
		List<String> lines = new ArrayList<>();
		if (action.equals("query") && command.equals("list_define_item")) {
			if (type.equals("template")) {
				lines.add("Template.T1=When (Event,#E1) do (Action,#A1) during (Timer,#T1)");
				lines.add("Template.T1.MaxNum=16");
			} else if (type.equals("event")) {
				lines.add("Event.Items=Sensor");
				lines.add("Event.Sensor.Items=Motion,Alarm");
			} else if (type.equals("action")) {
				lines.add("Action.Items=Output");
				lines.add("Action.Output.Items=Record,Push");
			} else
				return error("Unknown type");
			return ok(lines.toArray(new String[0]));
		}
		if (action.equals("query") && command.equals("property")) {
			String item = q.getOrDefault("item", "");
			switch (item) {
			case "T1": return ok("T1.E1=All", "T1.E1.Max=2", "T1.A1=All", "T1.A1.Max=2", "T1.T1=All", "T1.T1.Max=1");
			case "Motion": return ok("Motion.Items=Channel", "Motion.Channel.MultiList=CH1:1,CH2:2,CH3:3,CH4:4");
			case "Alarm": return ok("Alarm.Items=Input", "Alarm.Input.List=IN1:1");
			case "Record": return ok("Record.Items=Channel", "Record.Channel.MultiList=CH1:1,CH2:2,CH3:3,CH4:4");
			case "Push": return ok("Push.Items=Target", "Push.Target.List=Phone:1");
			default: return error("No such item");
			}
		}
		if (action.equals("query") && command.equals("list_setting_item") && type.equals("timer")) {
			for (String[] t : TIMERS) {
				lines.add("Timer." + t[0] + ".Name=" + t[1]);
				lines.add("Timer." + t[0] + ".Style=Weekly");
				lines.add("Timer." + t[0] + ".Deletable=NO");
				for (int d = 0; d < 7; d++)
					lines.add("Timer." + t[0] + ".D" + d + "=" + (d == 0 || d == 6 ? t[2] : t[3]));
			}
			return ok(lines.toArray(new String[0]));
		}
		if (action.equals("query") && command.equals("list_setting_item")) {
			for (Map.Entry<String, Rule> e : rules.entrySet()) {
				String p = "Rule." + e.getKey() + ".";
				Rule x = e.getValue();
				lines.add(p + "Name=" + x.name);
				lines.add(p + "Enable=" + (x.enable ? "ON" : "OFF"));
				lines.add(p + "Deletable=" + (x.deletable ? "YES" : "NO"));
				lines.add(p + "E1=" + x.items.getOrDefault("E1.Items", ""));
				lines.add(p + "A1=" + x.items.getOrDefault("A1.Items", ""));
				lines.add(p + "T1=" + timerName(x.items.get("T1")));
			}
			return ok(lines.toArray(new String[0]));
		}
		if (action.equals("query") && command.equals("item_value")) {
			if (r == null)
				return error("No such rule");
			lines.add(key + ".Name=" + r.name);
			for (Map.Entry<String, String> e : r.items.entrySet())
				lines.add(key + "." + e.getKey() + "=" + (e.getKey().equals("T1") ? timerName(e.getValue()) : e.getValue()));
			return ok(lines.toArray(new String[0]));
		}
		if (!action.equals("set"))
			return error("Unknown action");
		if (command.equals("del")) {
			if (r == null || !r.deletable)
				return error(r == null ? "No such rule" : "This rule cannot be deleted");
			rules.remove(key);
			return ok();
		}
		if (command.equals("add")) {
			int n = 1;
			while (rules.containsKey(key.replaceFirst("\\.R.*", "") + ".R" + n))
				n++;
			key = key.replaceFirst("\\.R.*", "") + ".R" + n;
			r = new Rule();
		} else if (!command.equals("edit") || r == null)
			return error(r == null ? "No such rule" : "Unknown command");
		String name = q.getOrDefault("Name", r.name == null ? "" : r.name.replaceFirst(";.*", ""));
		if (name.trim().isEmpty() || name.matches(".*[&;<>].*"))
			return error("Bad rule name");
		if (q.containsKey("Enable"))
			r.enable = q.get("Enable").equals("ON");
		boolean items = false;
		for (String k : q.keySet())
			items |= k.matches("[EAT]\\d+(\\..*)?");
		if (items) { // a saved rule comes whole: its items replace the old ones
			r.items.clear();
			for (Map.Entry<String, String> e : q.entrySet())
				if (e.getKey().matches("[EAT]\\d+(\\..*)?"))
					r.items.put(e.getKey(), e.getValue());
		}
		r.name = name + (r.name != null && r.name.contains(";") ? r.name.substring(r.name.indexOf(';')) : ";0");
		rules.put(key, r);
		return ok();
	}

	private static String timerName(String id) {
		for (String[] t : TIMERS)
			if (t[0].equals(id))
				return t[1];
		return TIMERS[0][1];
	}

	// ---- people counting: NetworkBk.cgi count_month, count_day, count_hour

	/** Per month of the year, day of the month or hour of the day: the counts of the asked statistics, summed. */
	String counts(String type, Map<String, String> q) {
		LocalDate date = Recorder.when(q.getOrDefault("start_time", "") + " 00 00 00").toLocalDate();
		int channel = number(q.getOrDefault("channel", "1"));
		List<String> stats = Arrays.asList(q.getOrDefault("item", "").split(","));
		boolean in = stats.contains("Inflow") || stats.contains("PEOPLE_IN"), out = stats.contains("Outflow") || stats.contains("PEOPLE_OUT");
		String field = type.equals("count_month") ? "month" : type.equals("count_day") ? "day" : type.equals("count_hour") ? "hour" : null;
		if (field == null)
			return error("Unknown type");
		int size = field.equals("month") ? 12 : field.equals("day") ? date.lengthOfMonth() : 24;
		int[] sums = new int[size];
		for (Count c : counted) {
			LocalDateTime t = c.when;
			boolean span = field.equals("month") ? t.getYear() == date.getYear()
					: field.equals("day") ? t.getYear() == date.getYear() && t.getMonth() == date.getMonth() : t.toLocalDate().equals(date);
			if (span && c.channel == channel)
				sums[field.equals("month") ? t.getMonthValue() - 1 : field.equals("day") ? t.getDayOfMonth() - 1 : t.getHour()] += (in ? c.in : 0) + (out ? c.out : 0);
		}
		StringBuilder sb = new StringBuilder(field + "=");
		for (int i = 0; i < size; i++)
			sb.append(i > 0 ? ";" : "").append(sums[i]);
		return ok(sb + "&channel=" + channel);
	}

	// ---- helpers

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String ok(String... lines) {
		StringBuilder sb = new StringBuilder("0\nOK\n");
		for (String line : lines)
			sb.append(line).append('\n');
		return sb.toString();
	}

	private static String error(String message) {
		return "-1\n" + message + "\n";
	}
}
