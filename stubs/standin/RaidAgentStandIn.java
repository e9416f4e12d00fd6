package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the RAID agent and the controllers behind it (a server that commands devices, which
 * cannot be had here). It is no controller: it answers each request from its data file, keeps what the
 * client sends, and prints one line per request. It listens on 127.0.0.1 only.
 *
 * Start: RaidAgentStandIn [--port N] [--tls] datafile   (default port 58632; --tls: TLS on jalterix/ift.ks)
 *
 * Data file: one entry per line, '#' starts a comment line.
 *   agent <major> <minor> <engineer> [inband] [password=<pwd>]  agent version, inband flag, agent password
 *         [protocol=<minor>]                          highest protocol 3.x taken at login (default 5)
 *   controller <deviceID> <uid> <type> [password=<pwd>] [errors=<type>:<count>,...]
 *   page <deviceID> <page>/<sub>[/<index>] <record>  page image of EI get-config (index: byte 8 of the IPB)
 *   ei <deviceID> <IPB prefix in hex> <record>        reply to EI IPBs that start with these bytes (longest
 *                                                     prefix wins); the record is the output block from out[0]
 *                                                     (a get-config with no page entry is answered this way too)
 *   op <op> <record>                                  reply payload of an agent op that has no built-in answer
 *   misc <deviceID> <type> <record>                   reply payload of misc information (op 2004) of that request
 *                                                     item (payload byte 12: type 0 bit 0 channel mode changeable,
 *                                                     type 1 bit 15 of the u16 assigned by controller slot);
 *                                                     without one the reply is zeros
 *   include <file>                                    reads another data file (path relative to this one)
 * The parts (see Part) add their own kinds of entry.
 * A record is a list of fields, laid out into a zero-filled buffer:
 *   size=N        the buffer's least length
 *   status=N      EI status at out[4..5] (ei entries)
 *   def=<file>    later keys are placed by the project's jalterix/data/def/<file>
 *   at=N          base offset that def keys and @ fields count from
 *   <Key>=<value> a def key;  @<offset>:<length>=<value> an explicit field
 *   value: a number (decimal or 0x hex, little-endian), "text" (ASCII, zero-padded) or x<hex bytes>.
 * EI commands with no entry get a zero-filled success.
 */
public class RaidAgentStandIn {
	static final int OK = 350, PASSWORD_MISMATCH = 345, INVALID_COMMAND = 348;

	/**
	 * A part of the stand-in that serves one group of requests. Each part takes the data-file entries of
	 * its own kinds and answers the requests it knows; null leaves a request to the others.
	 */
	public interface Part {
		/** Takes one data-file entry; false when the kind is not this part's. */
		boolean load(RaidAgentStandIn agent, List tokens) throws IOException;

		/** The reply payload, or null. For ops 3/4 the request's IPB is set. */
		byte[] answer(RaidAgentStandIn agent, Session session, Request r, int outputSize, int[] status) throws IOException;
	}

	/** The parts, asked in this order before the built-in answers. */
	final Part[] parts = {
		new AgentFilesPart(),
		new ConfigPart(),
		new SystemPart(),
		new DrivesPart(),
		new VdsPart(),
		new EventsPart(),
		new EnclosurePart(),
		new LogicalPart(),
		new LunMapPart(),
		new EonPathPart(),
		new DataServicePart(),
		new SnapshotAgentPart(),
	};

	static class Controller {
		int deviceID, uid, type;
		String password = "";
		String errors = "";
	}

	/** One request as the stand-in received it. */
	public static class Request {
		public int op;
		public int deviceID;
		public byte[] payload;
		public byte[] ipb;

		public String toString() {
			return "op=" + op + " did=" + deviceID + (ipb == null ? "" : " ipb=" + hex(ipb, 0, ipb.length));
		}
	}

	int verMajor = 3, verMinor = 5, verEngineer = 0, inband = 0, protocolMinor = 5;
	String agentPassword = "";
	final List controllers = new ArrayList();
	final Map pages = new LinkedHashMap();     // "did page/sub/index" -> byte[]
	final Map eiReplies = new LinkedHashMap(); // "did hexprefix" -> Object[]{byte[] prefix, byte[] reply}
	final Map opReplies = new LinkedHashMap(); // Integer op -> byte[]
	final Map miscInfo = new LinkedHashMap();  // "did type" -> byte[]
	final List requests = Collections.synchronizedList(new ArrayList());
	final List clients = Collections.synchronizedList(new ArrayList());
	final List sessions = Collections.synchronizedList(new ArrayList());
	final Random random = new Random();
	ServerSocket server;

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = 58632;
		boolean tls = false;
		String data = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--tls"))
				tls = true;
			else
				data = args[i];
		}
		if (data == null) {
			System.err.println("usage: RaidAgentStandIn [--port N] [--tls] datafile");
			System.exit(2);
		}
		RaidAgentStandIn agent = new RaidAgentStandIn(new File(data));
		agent.start(port, tls);
		System.out.println("stand-in agent listening on 127.0.0.1:" + agent.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public RaidAgentStandIn(File data) throws IOException {
		read(data);
	}

	void read(File data) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(data));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			if (line.startsWith("include "))
				read(new File(data.getParentFile(), line.substring(8).trim()));
			else
				load(line);
		}
		in.close();
	}

	/** Takes one data-file entry (tests add entries with it). */
	public void load(String line) throws IOException {
		List t = tokens(line);
		String kind = (String) t.get(0);
		if (kind.equals("agent")) {
			verMajor = number((String) t.get(1));
			verMinor = number((String) t.get(2));
			verEngineer = number((String) t.get(3));
			for (int i = 4; i < t.size(); i++) {
				String s = (String) t.get(i);
				if (s.startsWith("password="))
					agentPassword = text(s.substring(9));
				else if (s.startsWith("protocol="))
					protocolMinor = number(s.substring(9));
				else
					inband = number(s);
			}
		} else if (kind.equals("controller")) {
			Controller c = new Controller();
			c.deviceID = number((String) t.get(1));
			c.uid = number((String) t.get(2));
			c.type = number((String) t.get(3));
			for (int i = 4; i < t.size(); i++) {
				String s = (String) t.get(i);
				if (s.startsWith("password="))
					c.password = text(s.substring(9));
				else if (s.startsWith("errors="))
					c.errors = s.substring(7);
			}
			controllers.add(c);
		} else if (kind.equals("page")) {
			String[] ps = ((String) t.get(2)).split("/");
			pages.put(t.get(1) + " " + number(ps[0]) + "/" + number(ps[1]) + "/" + (ps.length > 2 ? number(ps[2]) : 0),
					record(t.subList(3, t.size())));
		} else if (kind.equals("ei")) {
			byte[] prefix = unhex((String) t.get(2));
			eiReplies.put(number((String) t.get(1)) + " " + t.get(2), new Object[] {prefix, record(t.subList(3, t.size()))});
		} else if (kind.equals("op")) {
			opReplies.put(Integer.valueOf(number((String) t.get(1))), record(t.subList(2, t.size())));
		} else if (kind.equals("misc")) {
			miscInfo.put(number((String) t.get(1)) + " " + number((String) t.get(2)), record(t.subList(3, t.size())));
		} else {
			for (int i = 0; i < parts.length; i++)
				if (parts[i].load(this, t))
					return;
			throw new IOException("unknown entry: " + line);
		}
	}

	/** Lays out the fields of one record. */
	static byte[] record(List fields) throws IOException {
		byte[] buf = new byte[0];
		Map def = null;
		int base = 0;
		for (int i = 0; i < fields.size(); i++) {
			String f = (String) fields.get(i);
			int eq = f.indexOf('=');
			if (eq < 0)
				throw new IOException("field without value: " + f);
			String key = f.substring(0, eq), value = f.substring(eq + 1);
			int off, len;
			if (key.equals("size")) {
				buf = grow(buf, number(value));
				continue;
			} else if (key.equals("def")) {
				def = readDef(value);
				continue;
			} else if (key.equals("at")) {
				base = number(value);
				continue;
			} else if (key.equals("status")) {
				off = 4;
				len = 2;
			} else if (key.startsWith("@")) {
				String[] ol = key.substring(1).split(":");
				off = base + number(ol[0]);
				len = number(ol[1]);
			} else {
				int[] ol = def == null ? null : (int[]) def.get(key.toLowerCase());
				if (ol == null)
					throw new IOException("key not in def file: " + key);
				off = base + ol[0];
				len = ol[1];
			}
			buf = grow(buf, off + len);
			put(buf, off, len, value);
		}
		return buf;
	}

	static void put(byte[] buf, int off, int len, String value) {
		byte[] b;
		if (value.startsWith("\"")) {
			b = text(value).getBytes();
		} else if (value.startsWith("x")) {
			b = unhex(value.substring(1));
		} else {
			long v = value.startsWith("-") ? Long.parseLong(value) : Long.decode(value);
			for (int i = 0; i < len && i < 8; i++)
				buf[off + i] = (byte) (v >> (8 * i));
			return;
		}
		System.arraycopy(b, 0, buf, off, Math.min(len, b.length));
	}

	/** Reads a def file of the project: lower-case key -> {offset, length}. */
	static Map readDef(String file) throws IOException {
		InputStream s = RaidAgentStandIn.class.getResourceAsStream("/jalterix/data/def/" + file);
		if (s == null)
			throw new IOException("no def file " + file);
		Map def = new LinkedHashMap();
		BufferedReader in = new BufferedReader(new InputStreamReader(s));
		String line;
		while ((line = in.readLine()) != null) {
			int c = line.indexOf('/');
			String[] t = (c < 0 ? line : line.substring(0, c)).trim().split("\\s+");
			int i = t.length > 0 && t[0].equals("*") ? 2 : 0;
			if (t.length - i >= 3)
				def.put(t[i + 2].toLowerCase(), new int[] {Integer.parseInt(t[i]), Integer.parseInt(t[i + 1])});
		}
		in.close();
		return def;
	}

	public void start(int port) throws IOException {
		start(port, false);
	}

	/** With tls, listens with TLS on the project's keystore jalterix/ift.ks. */
	public void start(int port, boolean tls) throws IOException {
		server = tls ? Tls.serverSocket(port) : new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "stand-in agent");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (int i = 0; i < clients.size(); i++)
				((Socket) clients.get(i)).close();
		}
	}

	/** The requests received so far, oldest first. */
	public List getRequests() {
		synchronized (requests) {
			return new ArrayList(requests);
		}
	}

	void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "stand-in client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		Session session = new Session();
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			session.out = out;
			sessions.add(session);
			while (true) {
				byte[] head = new byte[24];
				in.readFully(head);
				int n = getInt(head, 20, 4);
				byte[] frame = new byte[44 + n];
				System.arraycopy(head, 0, frame, 0, 24);
				in.readFully(frame, 24, frame.length - 24);
				int op = getInt(frame, 4, 2);
				byte[] payload = new byte[n];
				System.arraycopy(frame, 40, payload, 0, n);
				Request r = new Request();
				r.op = op;
				r.payload = payload;
				r.deviceID = n >= 4 ? getInt(payload, 0, 4) : 0;
				if ((op == 3 || op == 4) && n >= 8)
					r.ipb = slice(payload, 8, Math.min(getInt(payload, 4, 2), n - 8));
				requests.add(r);
				System.out.println(r);
				if (op == 53)
					continue; // alive: no reply
				int[] status = {OK};
				byte[] reply = answer(session, r, getInt(frame, 16, 4), status);
				write(out, op, getInt(frame, 12, 4), status[0], reply);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			sessions.remove(session);
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static synchronized void write(OutputStream out, int op, int id, int status, byte[] payload) throws IOException {
		byte[] f = new byte[44 + payload.length];
		f[0] = (byte) 0xFA;
		f[1] = (byte) 0xAE;
		setInt(f, 2, 2, 40);
		setInt(f, 4, 2, op);
		setInt(f, 12, 4, id);
		setInt(f, 16, 4, status);
		setInt(f, 20, 4, payload.length);
		System.arraycopy(payload, 0, f, 40, payload.length);
		out.write(f);
		out.flush();
	}

	/** What one connection holds. */
	public static class Session {
		byte[] proxyKey;
		OutputStream out;
	}

	/** Sends a notify frame (request id 0) to every connected client. */
	public void push(int op, byte[] payload) throws IOException {
		synchronized (sessions) {
			for (int i = 0; i < sessions.size(); i++)
				write(((Session) sessions.get(i)).out, op, 0, OK, payload);
		}
	}

	byte[] answer(Session session, Request r, int outputSize, int[] status) throws IOException {
		for (int i = 0; i < parts.length; i++) {
			byte[] rc = parts[i].answer(this, session, r, outputSize, status);
			if (rc != null)
				return rc;
		}
		byte[] p = r.payload;
		switch (r.op) {
		case 50: // login
			if (p[3] > protocolMinor) {
				status[0] = 0x15B; // unsupported protocol version
				return new byte[0];
			}
			byte[] rc = new byte[24];
			rc[0] = 3;
			rc[1] = 5;
			rc[4] = (byte) verMajor;
			rc[5] = (byte) verMinor;
			rc[6] = (byte) verEngineer;
			rc[8] = (byte) inband;
			return rc;
		case 54: // lock
		case 58: // force lock
		case 72: // authenticate
			if (!passwordOf(r.deviceID).equals(new String(p, 12, Math.min(p[8] & 0xFF, p.length - 12))))
				status[0] = PASSWORD_MISMATCH;
			return new byte[0];
		case 5: // controllers
			rc = new byte[48 * controllers.size()];
			for (int i = 0; i < controllers.size(); i++) {
				Controller c = (Controller) controllers.get(i);
				rc[48 * i + 1] = (byte) c.type;
				setInt(rc, 48 * i + 4, 4, c.deviceID);
				setInt(rc, 48 * i + 36, 4, c.uid);
			}
			return rc;
		case 80: // devices behind a proxy agent
			rc = new byte[16 * controllers.size()];
			for (int i = 0; i < controllers.size(); i++) {
				Controller c = (Controller) controllers.get(i);
				setInt(rc, 16 * i, 4, c.deviceID);
				setInt(rc, 16 * i + 4, 4, c.uid);
				System.arraycopy(new byte[] {127, 0, 0, 1}, 0, rc, 16 * i + 8, 4);
				setInt(rc, 16 * i + 12, 2, getPort());
			}
			return rc;
		case 87: // page of a device behind a proxy agent
			Controller c = byUid(getInt(p, 0, 4));
			byte[] page = c == null ? null : (byte[]) pages.get(c.deviceID + " " + (p[4] & 0xFF) + "/" + (p[5] & 0xFF) + "/0");
			if (page == null) {
				status[0] = 349;
				return new byte[0];
			}
			rc = new byte[8 + page.length];
			System.arraycopy(page, 0, rc, 8, page.length);
			return rc;
		case 88: // proxy error information
			return proxyErrInfo(p);
		case 85: // proxy authentication key
			if (!agentPassword.equals(new String(p, 12, Math.min(p[8] & 0xFF, p.length - 12)))) {
				status[0] = PASSWORD_MISMATCH;
				return new byte[0];
			}
			session.proxyKey = new byte[8];
			random.nextBytes(session.proxyKey);
			session.proxyKey[7] &= 0x7F;
			rc = new byte[4 + 8];
			rc[0] = 8;
			System.arraycopy(session.proxyKey, 0, rc, 4, 8);
			return rc;
		case 117: // proxy key authentication
			byte[] key = slice(p, 4, Math.min(p[0] & 0xFF, p.length - 4));
			if (session.proxyKey == null || !sameValue(key, session.proxyKey))
				status[0] = PASSWORD_MISMATCH;
			return new byte[0];
		case 2004: // misc information
			byte[] misc = (byte[]) miscInfo.get(r.deviceID + " " + (p.length > 8 ? p[8] & 0xFF : 0));
			return misc != null ? grow(misc, 24) : new byte[24];
		case 8: // register
		case 71: // event index
			return new byte[20];
		case 3:
		case 4:
			return passThrough(r, outputSize);
		case 51: case 55: case 11: case 75: case 77: case 83: case 97: case 101: case 103: case 104: case 105: case 133:
			return new byte[0];
		default:
			byte[] data = (byte[]) opReplies.get(Integer.valueOf(r.op));
			if (data != null)
				return data;
			status[0] = INVALID_COMMAND;
			return new byte[0];
		}
	}

	/** EI pass-through: the reply payload is the EI output block. */
	byte[] passThrough(Request r, int outputSize) {
		byte[] ipb = r.ipb;
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, Math.min(4, ipb.length));
		int eiOp = getInt(ipb, 2, 2);
		if (eiOp == 0x01 && ipb.length >= 8 && !(ipb[6] == 1 && (ipb[7] == 1 || ipb[7] == 2))) {
			int index = ipb.length > 8 ? ipb[8] & 0xFF : 0;
			byte[] page = (byte[]) pages.get(r.deviceID + " " + (ipb[6] & 0xFF) + "/" + (ipb[7] & 0xFF) + "/" + index);
			if (page != null) {
				System.arraycopy(page, 0, out, 12, Math.min(page.length, out.length - 12));
				return out;
			}
		}
		if (eiOp == 0x08 && ipb.length > 8 && (ipb[4] & 0xFF) == 0x84) {
			if (ipb[8] == 0x21)
				return out; // licence information: no licence installed
			if (ipb[8] == 0x22) {
				setInt(out, 4, 2, 2); // licence download and activation: refused
				return out;
			}
		}
		byte[] best = null;
		int bestLen = -1;
		for (Object o : eiReplies.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String k = (String) e.getKey();
			byte[] prefix = (byte[]) ((Object[]) e.getValue())[0];
			if (k.startsWith(r.deviceID + " ") && prefix.length > bestLen && startsWith(ipb, prefix)) {
				best = (byte[]) ((Object[]) e.getValue())[1];
				bestLen = prefix.length;
			}
		}
		if (best != null && best.length > 4)
			System.arraycopy(best, 4, out, 4, Math.min(best.length, out.length) - 4);
		return out;
	}

	byte[] proxyErrInfo(byte[] p) throws IOException {
		int n = controllers.size();
		Map def = readDef("proxyErrInfo.def");
		byte[] rc = new byte[8 + 8 * n];
		int[] f = (int[]) def.get("protocolmajorversion");
		setInt(rc, f[0], f[1], p[0] & 0xFF);
		f = (int[]) def.get("protocolminorversion");
		setInt(rc, f[0], f[1], p[1] & 0xFF);
		f = (int[]) def.get("datatype");
		setInt(rc, f[0], f[1], p[4] & 0xFF);
		f = (int[]) def.get("devicecount");
		setInt(rc, f[0], f[1], n);
		for (int i = 0; i < n; i++) {
			Controller c = (Controller) controllers.get(i);
			String[] errors = c.errors.length() == 0 ? new String[0] : c.errors.split(",");
			String model = pageString(c, "modelstringstartingoffset", "modelstringmaximumlength");
			String name = pageString(c, "controllernamestartingoffset", "controllernamecurrentlength");
			int off = rc.length;
			byte[] entry = new byte[24 + 4 * errors.length + model.length() + name.length()];
			setInt(entry, 0, 4, c.deviceID);
			System.arraycopy(new byte[] {127, 0, 0, 1}, 0, entry, 4, 4);
			setInt(entry, 8, 2, getPort());
			setInt(entry, 12, 1, inband << 1);
			int strings = off + 24 + 4 * errors.length;
			setInt(entry, 14, 2, model.length());
			setInt(entry, 16, 2, strings);
			setInt(entry, 18, 2, name.length());
			setInt(entry, 20, 2, strings + model.length());
			setInt(entry, 22, 1, errors.length);
			for (int j = 0; j < errors.length; j++) {
				String[] tc = errors[j].split(":");
				setInt(entry, 24 + 4 * j, 1, number(tc[0]));
				setInt(entry, 26 + 4 * j, 2, number(tc[1]));
			}
			System.arraycopy((model + name).getBytes(), 0, entry, strings - off, model.length() + name.length());
			setInt(rc, 8 + 8 * i, 4, c.uid);
			setInt(rc, 14 + 8 * i, 2, off);
			byte[] all = grow(rc, off + entry.length);
			System.arraycopy(entry, 0, all, off, entry.length);
			rc = all;
		}
		return rc;
	}

	/** A string of page 1/8, found through its offset and length keys. */
	String pageString(Controller c, String offsetKey, String lengthKey) throws IOException {
		byte[] page = (byte[]) pages.get(c.deviceID + " 1/8/0");
		if (page == null)
			return "";
		Map def = readDef("page18.def");
		int[] o = (int[]) def.get(offsetKey), l = (int[]) def.get(lengthKey);
		int off = getInt(page, o[0], o[1]), len = getInt(page, l[0], l[1]);
		return new String(page, off, Math.max(0, Math.min(len, page.length - off))).trim();
	}

	String passwordOf(int deviceID) {
		for (int i = 0; i < controllers.size(); i++) {
			Controller c = (Controller) controllers.get(i);
			if (c.deviceID == deviceID)
				return c.password;
		}
		return "";
	}

	Controller byUid(int uid) {
		for (int i = 0; i < controllers.size(); i++) {
			Controller c = (Controller) controllers.get(i);
			if (c.uid == uid)
				return c;
		}
		return null;
	}

	// helpers

	static List tokens(String line) {
		List t = new ArrayList();
		Matcher m = Pattern.compile("[^\\s\"]*\"[^\"]*\"|\\S+").matcher(line);
		while (m.find())
			t.add(m.group());
		return t;
	}

	static String text(String s) {
		int q = s.indexOf('"');
		return q < 0 ? s : s.substring(q + 1, s.lastIndexOf('"'));
	}

	static int number(String s) {
		return (int) (long) Long.decode(s);
	}

	static boolean startsWith(byte[] b, byte[] prefix) {
		if (b.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (b[i] != prefix[i])
				return false;
		return true;
	}

	/** Same number, leading zero bytes (of the little-endian form) aside. */
	static boolean sameValue(byte[] a, byte[] b) {
		return new java.math.BigInteger(1, reverse(a)).equals(new java.math.BigInteger(1, reverse(b)));
	}

	static byte[] reverse(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	static byte[] grow(byte[] b, int len) {
		if (b.length >= len)
			return b;
		byte[] r = new byte[len];
		System.arraycopy(b, 0, r, 0, b.length);
		return r;
	}

	static byte[] slice(byte[] b, int off, int len) {
		byte[] r = new byte[Math.max(0, len)];
		System.arraycopy(b, off, r, 0, r.length);
		return r;
	}

	static int getInt(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len && off + i < b.length; i++)
			v |= (b[off + i] & 0xFF) << (8 * i);
		return v;
	}

	static void setInt(byte[] b, int off, int len, long v) {
		for (int i = 0; i < len; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b, int off, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = off; i < off + len; i++)
			sb.append(String.format("%02X", b[i] & 0xFF));
		return sb.toString();
	}
}
