package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for the host snapshot agent behind the RAID agent (IPBs 00 00 FA FD, deviceID 0; no host: it answers
 * from its data and keeps what the client changes). Entries:
 *   "snaphost user="<u>" password="<p>" version=<major>.<minor> os="<name>""  the host's login and system
 *   "snapvol <record>"                    a host disk (snap_vol.def); its name is \\.\PhysicalDrive<PhysicalDiskNO>
 *   "snappart <disk> <record>"            a partition of that disk (snap_part.def; VolumeName is its volume name)
 *   "snapdb type=N server=.. port=N db=.. user=.. password=.. vol=N suspend=.. resume=.."  a database setting
 * Request: cmd u16 at IPB[6], data from [8]; reply: cmd at out[6..7], status out[8..9], data from out[12]. Every
 * command but login needs a login on the same connection.
 */
public class SnapshotAgentPart implements RaidAgentStandIn.Part {
	static final int BAD_LOGIN = 1, NO_LOGIN = 2, NOT_FOUND = 3, REFUSED = 4, NOTHING_TO_LOCK = 0xFFFF;
	static final String DISK = "\\\\.\\PhysicalDrive";

	String user = "", password = "", os = "";
	int verMajor, verMinor, nextHandle = 1, nextSnap = 1;
	Map volDef, partDef;
	final List vols = new ArrayList();             // byte[32]
	final Map parts = new LinkedHashMap();         // Integer disk -> List of byte[60]
	final List dbs = new ArrayList();              // DBSetting records
	final Map shadows = new LinkedHashMap();       // volume name -> List of VSS records
	final Map locks = new LinkedHashMap();         // volume name -> byte[] handles
	final List logins = new ArrayList();           // sessions

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (volDef == null) {
			volDef = RaidAgentStandIn.readDef("snap_vol.def");
			partDef = RaidAgentStandIn.readDef("snap_part.def");
		}
		if (kind.equals("snaphost")) {
			Map f = fields(t, 1);
			user = (String) f.get("user");
			password = (String) f.get("password");
			os = (String) f.get("os");
			String[] v = ((String) f.get("version")).split("\\.");
			verMajor = RaidAgentStandIn.number(v[0]);
			verMinor = RaidAgentStandIn.number(v[1]);
		} else if (kind.equals("snapvol")) {
			List fields = new ArrayList(t.subList(1, t.size()));
			fields.add(0, "def=snap_vol.def");
			vols.add(RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 32));
		} else if (kind.equals("snappart")) {
			List fields = new ArrayList(t.subList(2, t.size()));
			fields.add(0, "def=snap_part.def");
			partsOf(RaidAgentStandIn.number((String) t.get(1))).add(RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 60));
		} else if (kind.equals("snapdb")) {
			Map f = fields(t, 1);
			String[] s = {"server", "user", "password", "db", "suspend", "resume"};
			byte[] rec = new byte[40];
			RaidAgentStandIn.setInt(rec, 0, 2, 0xDAAD);
			RaidAgentStandIn.setInt(rec, 2, 2, RaidAgentStandIn.number((String) f.get("type")));
			RaidAgentStandIn.setInt(rec, 8, 4, RaidAgentStandIn.number((String) f.get("port")));
			RaidAgentStandIn.setInt(rec, 24, 8, Long.decode((String) f.get("vol")).longValue());
			int[] at = {4, 12, 16, 20, 32, 36};
			for (int i = 0; i < s.length; i++) {
				byte[] b = ((String) f.get(s[i])).getBytes();
				RaidAgentStandIn.setInt(rec, at[i], 2, b.length);
				RaidAgentStandIn.setInt(rec, at[i] + 2, 2, rec.length);
				byte[] r = RaidAgentStandIn.grow(rec, rec.length + b.length);
				System.arraycopy(b, 0, r, rec.length, b.length);
				rec = r;
			}
			dbs.add(rec);
		} else
			return false;
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 8 || RaidAgentStandIn.getInt(ipb, 0, 4) != 0xFDFA0000)
			return null;
		byte[] out = new byte[Math.max(outputSize, 12)];
		System.arraycopy(ipb, 0, out, 0, 8);
		int cmd = RaidAgentStandIn.getInt(ipb, 6, 2);
		ipb = RaidAgentStandIn.grow(ipb, 64); // short requests read as zeros
		if (cmd == 1) { // login: user length 8, password length 12, text from 16
			int ul = RaidAgentStandIn.getInt(ipb, 8, 2), pl = RaidAgentStandIn.getInt(ipb, 12, 2);
			if (16 + ul + pl > ipb.length || !user.equals(new String(ipb, 16, ul)) || !password.equals(new String(ipb, 16 + ul, pl)))
				return status(out, BAD_LOGIN);
			if (!logins.contains(session))
				logins.add(session);
			RaidAgentStandIn.setInt(out, 12, 2, verMajor);
			RaidAgentStandIn.setInt(out, 14, 2, verMinor);
			RaidAgentStandIn.setInt(out, 16, 2, os.length());
			return DrivesPart.put(out, os.getBytes(), 20);
		}
		if (!logins.contains(session))
			return status(out, NO_LOGIN);
		String name = text(ipb, 8, 50);
		switch (cmd) {
		case 2: // volumes
			RaidAgentStandIn.setInt(out, 12, 2, vols.size());
			for (int i = 0; i < vols.size(); i++)
				DrivesPart.put(out, (byte[]) vols.get(i), 16 + 32 * i);
			return out;
		case 3: // partitions of disk [8]
			int disk = RaidAgentStandIn.getInt(ipb, 8, 4);
			if (vol(DISK + disk) == null)
				return status(out, NOT_FOUND);
			List ps = partsOf(disk);
			RaidAgentStandIn.setInt(out, 12, 2, ps.size());
			for (int i = 0; i < ps.size(); i++)
				DrivesPart.put(out, (byte[]) ps.get(i), 16 + 60 * i);
			return out;
		case 6: // bus rescan
			return out;
		case 7: // drive letter [59] (or any free one when [58] is 1) to a partition
			byte[] p = part(name);
			if (p == null)
				return status(out, NOT_FOUND);
			int letter = ipb[58] == 1 ? 0 : ipb[59] & 0xFF;
			for (int c = 'D'; letter == 0 && c <= 'Z'; c++)
				if (owner(c) == null)
					letter = c;
			if (letter == 0 || owner(letter) != null && owner(letter) != p)
				return status(out, REFUSED);
			DrivesPart.set(partDef, p, "DriveLetter", letter);
			out[12] = (byte) letter;
			return out;
		case 8: // remove the mount path (length [58], text [60]) of a partition
			p = part(name);
			String path = text(ipb, 60, RaidAgentStandIn.getInt(ipb, 58, 2));
			if (p == null || path.length() == 0 || Character.toUpperCase(path.charAt(0)) != DrivesPart.get(partDef, p, "DriveLetter"))
				return status(out, NOT_FOUND);
			DrivesPart.set(partDef, p, "DriveLetter", 0);
			return out;
		case 9: // dismount
			return vol(name) == null && part(name) == null ? status(out, NOT_FOUND) : out;
		case 16: // lock (flush [58], BAS UID [62]): one handle per partition with a drive letter
			byte[] v = vol(name);
			if (v == null || locks.containsKey(name))
				return status(out, v == null ? NOT_FOUND : REFUSED);
			ps = partsOf(DrivesPart.get(volDef, v, "PhysicalDiskNO"));
			byte[] handles = new byte[0];
			for (int i = 0; i < ps.size(); i++)
				if (DrivesPart.get(partDef, (byte[]) ps.get(i), "DriveLetter") != 0) {
					handles = RaidAgentStandIn.grow(handles, handles.length + 4);
					RaidAgentStandIn.setInt(handles, handles.length - 4, 4, nextHandle++);
				}
			if (handles.length == 0)
				return status(out, NOTHING_TO_LOCK);
			locks.put(name, handles);
			RaidAgentStandIn.setInt(out, 12, 4, handles.length / 4);
			return DrivesPart.put(out, handles, 16);
		case 17: // unlock with the handles of the lock (count [60], handles from 64)
			handles = (byte[]) locks.get(name);
			int n = RaidAgentStandIn.getInt(ipb, 60, 4);
			if (handles == null || n * 4 != handles.length || 64 + 4 * n > ipb.length
					|| !java.util.Arrays.equals(handles, RaidAgentStandIn.slice(ipb, 64, 4 * n)))
				return status(out, NOT_FOUND);
			locks.remove(name);
			return out;
		case 256: // add database settings (count [8], records from 10)
		case 257: // remove them
			n = RaidAgentStandIn.getInt(ipb, 8, 2);
			for (int i = 0, at = 10; i < n; i++, at += dbLength(ipb, at)) {
				if (at + 40 > ipb.length || dbLength(ipb, at) > ipb.length - at || RaidAgentStandIn.getInt(ipb, at, 2) != 0xDAAD)
					return status(out, REFUSED);
				byte[] rec = RaidAgentStandIn.slice(ipb, at, dbLength(ipb, at));
				boolean found = false;
				for (Iterator j = dbs.iterator(); j.hasNext();)
					if (dbKey((byte[]) j.next()).equals(dbKey(rec))) {
						j.remove();
						found = true;
					}
				if (cmd == 256)
					dbs.add(rec);
				else if (!found)
					return status(out, NOT_FOUND);
			}
			return out;
		case 258: // database settings from index [8]: total 12, count 14, the records that fit from 16
			int start = RaidAgentStandIn.getInt(ipb, 8, 2), count = 0;
			for (int i = start, at = 16; i < dbs.size() && at + ((byte[]) dbs.get(i)).length <= out.length; i++, count++) {
				DrivesPart.put(out, (byte[]) dbs.get(i), at);
				at += ((byte[]) dbs.get(i)).length;
			}
			RaidAgentStandIn.setInt(out, 12, 2, dbs.size());
			RaidAgentStandIn.setInt(out, 14, 2, count);
			return out;
		case 80: // VSS shadow copy with an expose name (length [58], text [60])
			if (vol(name) == null && part(name) == null)
				return status(out, NOT_FOUND);
			byte[] expose = text(ipb, 60, RaidAgentStandIn.getInt(ipb, 58, 2)).getBytes();
			byte[] snap = new byte[56 + expose.length];
			RaidAgentStandIn.setInt(snap, 0, 4, nextSnap++);    // SnapshotID
			RaidAgentStandIn.setInt(snap, 16, 4, nextSnap++);   // SnapshotSetID
			RaidAgentStandIn.setInt(snap, 36, 4, 12);           // state: created
			RaidAgentStandIn.setInt(snap, 40, 8, System.currentTimeMillis());
			RaidAgentStandIn.setInt(snap, 48, 2, expose.length);
			System.arraycopy(expose, 0, snap, 56, expose.length);
			shadowsOf(name).add(snap);
			return DrivesPart.put(out, snap, 12);
		case 81: // delete the shadow copy with the SnapshotID at [8]
			for (Iterator i = shadows.values().iterator(); i.hasNext();)
				for (Iterator j = ((List) i.next()).iterator(); j.hasNext();)
					if (java.util.Arrays.equals(RaidAgentStandIn.slice((byte[]) j.next(), 0, 16), RaidAgentStandIn.slice(ipb, 8, 16))) {
						j.remove();
						return out;
					}
			return status(out, NOT_FOUND);
		case 82: // delete all shadow copies of a volume
		case 83: // list them: count u32 12, records from 16
			if (vol(name) == null && part(name) == null)
				return status(out, NOT_FOUND);
			List list = shadowsOf(name);
			if (cmd == 82) {
				list.clear();
				return out;
			}
			RaidAgentStandIn.setInt(out, 12, 4, list.size());
			for (int i = 0, at = 16; i < list.size(); at += ((byte[]) list.get(i++)).length)
				DrivesPart.put(out, (byte[]) list.get(i), at);
			return out;
		}
		return status(out, REFUSED);
	}

	// helpers

	/** The host disk with this name. */
	byte[] vol(String name) {
		for (int i = 0; i < vols.size(); i++)
			if (name.equals(DISK + DrivesPart.get(volDef, (byte[]) vols.get(i), "PhysicalDiskNO")))
				return (byte[]) vols.get(i);
		return null;
	}

	/** The partition with this volume name. */
	byte[] part(String name) {
		for (Iterator i = parts.values().iterator(); i.hasNext();) {
			List ps = (List) i.next();
			for (int j = 0; j < ps.size(); j++)
				if (name.length() > 0 && name.equals(text((byte[]) ps.get(j), 12, 48)))
					return (byte[]) ps.get(j);
		}
		return null;
	}

	/** The partition that has this drive letter. */
	byte[] owner(int letter) {
		for (Iterator i = parts.values().iterator(); i.hasNext();) {
			List ps = (List) i.next();
			for (int j = 0; j < ps.size(); j++)
				if (DrivesPart.get(partDef, (byte[]) ps.get(j), "DriveLetter") == letter)
					return (byte[]) ps.get(j);
		}
		return null;
	}

	List partsOf(int disk) {
		List ps = (List) parts.get(Integer.valueOf(disk));
		if (ps == null)
			parts.put(Integer.valueOf(disk), ps = new ArrayList());
		return ps;
	}

	List shadowsOf(String name) {
		List s = (List) shadows.get(name);
		if (s == null)
			shadows.put(name, s = new ArrayList());
		return s;
	}

	/** A database setting record's length: the 40-byte head and its six strings. */
	static int dbLength(byte[] b, int at) {
		int n = 40;
		for (int off = 4; off <= 36; off += off == 4 ? 8 : off == 20 ? 12 : 4)
			n += RaidAgentStandIn.getInt(b, at + off, 2);
		return n;
	}

	/** What tells database settings apart: server, port, database and volume. */
	static String dbKey(byte[] rec) {
		return string(rec, 4) + "|" + RaidAgentStandIn.getInt(rec, 8, 4) + "|" + string(rec, 20) + "|"
				+ RaidAgentStandIn.hex(rec, 24, 8);
	}

	static String string(byte[] rec, int at) {
		int len = RaidAgentStandIn.getInt(rec, at, 2), off = RaidAgentStandIn.getInt(rec, at + 2, 2);
		return new String(rec, off, Math.max(0, Math.min(len, rec.length - off)));
	}

	static String text(byte[] b, int at, int len) {
		String s = new String(b, at, Math.max(0, Math.min(len, b.length - at)));
		return s.indexOf(0) < 0 ? s : s.substring(0, s.indexOf(0));
	}

	static Map fields(List t, int from) {
		Map f = new LinkedHashMap();
		for (int i = from; i < t.size(); i++) {
			String[] kv = ((String) t.get(i)).split("=", 2);
			f.put(kv[0], RaidAgentStandIn.text(kv[1]));
		}
		return f;
	}

	static byte[] status(byte[] out, int st) {
		RaidAgentStandIn.setInt(out, 8, 2, st);
		return out;
	}
}
