package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for the enclosure units (SAF-TE / SES) and their devices (no controller: it answers from its data and
 * keeps what the client changes). It serves the general-target commands that EI 0x01 get-config of page 1/1 carries
 * (block at IPB[8]: qualifier u16, set, command at IPB[11], type at IPB[14], descriptor at IPB[16]). Replies start
 * at out[12]; the offsets of their string blocks (u16 length, then the bytes) count from out[20].
 * Entries:
 *   target <deviceID> capabilities=N [seq=N]        capabilities (bit 0: enclosure units) and update sequence number
 *   unit <deviceID> <descriptor> type=N [channel=N] [id=N] [enclosure=N] [state=N] [vendor="…"] [lu="…"] [hw="…"]
 *        [sw="…"] [sn=x…]                            a unit; type 2 controller peripherals, 3 I2C, 4 SES
 *   device <deviceID> <unit> <descriptor> type=N index=N [name="…"] [status=N] [value=N] <record>
 *                                                    a device of a unit; the record is its device data (DDCIO)
 *   fru <deviceID> <descriptor> <FRU-ID type> <record>   FRU-ID bytes (type 0x22 or 0x32)
 *   drop <deviceID> <unit descriptor>                removes a unit and its devices
 * A later unit or device entry with the same descriptor takes the earlier one's place. Set device configuration
 * writes u32 parameter <index> of the device data; a mode value on index 1 changes the status bits.
 */
public class EnclosurePart implements RaidAgentStandIn.Part {
	static class Unit {
		int did, desc, type, channel, id, enclosure, state;
		String vendor = "", lu = "", hw = "", sw = "";
		byte[] sn = new byte[0];
	}

	static class Dev {
		int did, unit, desc, type, index, status, value;
		String name = "";
		byte[] data;
	}

	final Map targets = new HashMap(); // Integer deviceID -> int[] {capabilities, seq}
	final List units = new ArrayList();
	final List devs = new ArrayList();
	final Map frus = new HashMap(); // "did desc type" -> byte[]
	final Map writes = new HashMap(); // "did desc" -> FRU-ID being written

	public synchronized boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (kind.equals("target")) {
			int[] tg = target(RaidAgentStandIn.number((String) t.get(1)));
			Map kv = keys(t.subList(2, t.size()));
			tg[0] = num(kv, "capabilities", tg[0]);
			tg[1] = num(kv, "seq", tg[1]);
		} else if (kind.equals("unit")) {
			Unit u = new Unit();
			u.did = RaidAgentStandIn.number((String) t.get(1));
			u.desc = RaidAgentStandIn.number((String) t.get(2));
			Map kv = keys(t.subList(3, t.size()));
			u.type = num(kv, "type", 0);
			u.channel = num(kv, "channel", 0);
			u.id = num(kv, "id", 0);
			u.enclosure = num(kv, "enclosure", 0);
			u.state = num(kv, "state", 0);
			u.vendor = str(kv, "vendor");
			u.lu = str(kv, "lu");
			u.hw = str(kv, "hw");
			u.sw = str(kv, "sw");
			if (kv.containsKey("sn"))
				u.sn = RaidAgentStandIn.unhex(((String) kv.get("sn")).substring(1));
			replace(units, find(units, u.did, u.desc), u);
			target(u.did)[1]++;
		} else if (kind.equals("device")) {
			Dev d = new Dev();
			d.did = RaidAgentStandIn.number((String) t.get(1));
			d.unit = RaidAgentStandIn.number((String) t.get(2));
			d.desc = RaidAgentStandIn.number((String) t.get(3));
			Map kv = keys(t.subList(4, t.size()));
			d.type = num(kv, "type", 0);
			d.index = num(kv, "index", 0);
			d.status = num(kv, "status", 0);
			d.value = num(kv, "value", 0);
			d.name = str(kv, "name");
			d.data = RaidAgentStandIn.record((List) kv.get(null));
			replace(devs, find(devs, d.did, d.desc), d);
		} else if (kind.equals("fru")) {
			frus.put(RaidAgentStandIn.number((String) t.get(1)) + " " + RaidAgentStandIn.number((String) t.get(2)) + " "
					+ RaidAgentStandIn.number((String) t.get(3)), RaidAgentStandIn.record(t.subList(4, t.size())));
		} else if (kind.equals("drop")) {
			int did = RaidAgentStandIn.number((String) t.get(1)), desc = RaidAgentStandIn.number((String) t.get(2));
			units.remove(find(units, did, desc));
			for (Iterator i = devs.iterator(); i.hasNext();) {
				Dev d = (Dev) i.next();
				if (d.did == did && d.unit == desc)
					i.remove();
			}
			target(did)[1]++;
		} else {
			return false;
		}
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 12 || RaidAgentStandIn.getInt(ipb, 2, 2) != 0x01
				|| ipb[6] != 1 || ipb[7] != 1)
			return null;
		byte[] out = new byte[Math.max(outputSize, 32)];
		System.arraycopy(ipb, 0, out, 0, 4);
		int did = r.deviceID, desc = RaidAgentStandIn.getInt(ipb, 16, 4);
		int[] tg = target(did);
		Object o;
		switch (ipb[11] & 0xFF) {
		case 0x11: // general update sequence number
			set(out, 12 + 12, 4, tg[1]);
			return out;
		case 0x12: // target configuration: capabilities
			set(out, 12 + 20, 2, tg[0]);
			return out;
		case 0x21: // logical-unit descriptor list
			int n = 0;
			for (int i = 0; i < units.size() && 12 + 24 + 8 * n <= out.length; i++) {
				Unit u = (Unit) units.get(i);
				if (u.did == did && (tg[0] & 1) == 1)
					set(out, 12 + 20 + 8 * n++, 4, u.desc);
			}
			set(out, 12 + 18, 2, n);
			return out;
		case 0x29: // device descriptor list of a unit (the unit's descriptor in u16 IPB[16])
			n = 0;
			for (int i = 0; i < devs.size() && 12 + 28 + 8 * n <= out.length; i++) {
				Dev d = (Dev) devs.get(i);
				if (d.did == did && (d.unit & 0xFFFF) == (desc & 0xFFFF) && find(units, did, d.unit) != null)
					set(out, 12 + 24 + 8 * n++, 4, d.desc);
			}
			set(out, 12 + 22, 2, n);
			return out;
		case 0x22: // logical-unit configuration
			if ((o = find(units, did, desc)) == null)
				return gone(out);
			return unitConfig((Unit) o, out);
		case 0x2A: // device configuration, or with a 20-byte block a FRU-ID read
			if ((o = find(devs, did, desc)) == null)
				return gone(out);
			return ipb.length >= 28 ? fruRead(did, desc, ipb, out) : devConfig((Dev) o, out);
		case 0x2B:
			if ((o = find(devs, did, desc)) == null)
				return gone(out);
			setDev((Dev) o, ipb, out);
			tg[1]++;
			return out;
		case 0x2C: // device status
			if ((o = find(devs, did, desc)) == null) {
				set(out, 12 + 28, 1, 0x80); // not present
				return gone(out);
			}
			set(out, 12 + 28, 1, ((Dev) o).status);
			set(out, 12 + 32, 4, ((Dev) o).value);
			return out;
		}
		return null;
	}

	byte[] unitConfig(Unit u, byte[] out) {
		int p = 56;
		set(out, 12 + 42, 2, p - 8);
		set(out, 12 + p, 2, 10);
		set(out, 12 + p + 4, 2, u.type);
		if (u.type == 2) {
			set(out, 12 + p + 6, 1, u.state);
		} else {
			set(out, 12 + p + 6, u.type == 3 ? 1 : 2, u.channel);
			set(out, 12 + p + 8, u.type == 3 ? 1 : 2, u.id);
			set(out, 12 + p + 10, 1, u.enclosure);
		}
		p += 12;
		String[] s = {u.vendor, u.lu, u.hw, u.sw};
		for (int i = 0; i < s.length; i++)
			p = block(out, 44 + 2 * i, p, s[i].getBytes());
		block(out, 52, p, u.sn);
		return out;
	}

	byte[] devConfig(Dev d, byte[] out) {
		set(out, 12 + 22, 2, d.type);
		set(out, 12 + 32, 2, d.index);
		block(out, 42, block(out, 40, 48, d.data), d.name.getBytes());
		return out;
	}

	/** FRU-ID: total length at 16; with a length at IPB[20] the bytes from the offset at IPB[24], their count at 20. */
	byte[] fruRead(int did, int desc, byte[] ipb, byte[] out) {
		byte[] f = (byte[]) frus.get(did + " " + desc + " " + (ipb[14] & 0xFF));
		if (f == null)
			return gone(out);
		set(out, 12 + 16, 4, f.length);
		int max = RaidAgentStandIn.getInt(ipb, 20, 2), off = RaidAgentStandIn.getInt(ipb, 24, 4);
		int n = Math.max(0, Math.min(max, Math.min(f.length - off, out.length - 12 - 28)));
		set(out, 12 + 20, 4, n);
		if (n > 0)
			System.arraycopy(f, off, out, 12 + 28, n);
		return out;
	}

	/** 0x2B by its parameter list length (u32 IPB[20]): 8 set, 12 mode value, the data's length FRU-ID bytes,
	 * 0 with a count at IPB[24] a FRU-ID write's start (count > 0) or end. */
	void setDev(Dev d, byte[] ipb, byte[] out) {
		int len = RaidAgentStandIn.getInt(ipb, 20, 4), index = RaidAgentStandIn.getInt(ipb, 24, 4);
		String key = d.did + " " + d.desc;
		ByteArrayOutputStream w = (ByteArrayOutputStream) writes.get(key);
		if (len == 0 && ipb.length == 28) {
			if (index > 0) {
				writes.put(key, new ByteArrayOutputStream());
			} else if (w != null) {
				frus.put(key + " " + (ipb[14] & 0xFF), w.toByteArray());
				writes.remove(key);
			}
		} else if (ipb.length == 28 + len) {
			if (w == null)
				set(out, 12 + 4, 2, 1);
			else
				w.write(ipb, 28, len);
		} else if (len == 12 && index == 1) {
			int mask = RaidAgentStandIn.getInt(ipb, 28, 4);
			d.status = (d.status & ~mask) | (RaidAgentStandIn.getInt(ipb, 32, 4) & mask);
		} else {
			int mask = len == 12 ? RaidAgentStandIn.getInt(ipb, 28, 4) : -1;
			int v = RaidAgentStandIn.getInt(ipb, len == 12 ? 32 : 28, 4);
			d.data = RaidAgentStandIn.grow(d.data, 4 * index + 4);
			set(d.data, 4 * index, 4, (RaidAgentStandIn.getInt(d.data, 4 * index, 4) & ~mask) | (v & mask));
		}
	}

	/** A string block at reply position p; its offset (from out[20]) goes to reply position at. */
	static int block(byte[] out, int at, int p, byte[] b) {
		set(out, 12 + at, 2, p - 8);
		set(out, 12 + p, 2, b.length);
		System.arraycopy(b, 0, out, 12 + p + 2, Math.min(b.length, out.length - 14 - p));
		return p + 2 + b.length;
	}

	/** No such unit or device: general-target status 1 at out[16]. */
	static byte[] gone(byte[] out) {
		set(out, 12 + 4, 2, 1);
		return out;
	}

	int[] target(int did) {
		int[] tg = (int[]) targets.get(Integer.valueOf(did));
		if (tg == null)
			targets.put(Integer.valueOf(did), tg = new int[] {0, 1});
		return tg;
	}

	static Object find(List l, int did, int desc) {
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			if (o instanceof Unit ? ((Unit) o).did == did && ((Unit) o).desc == desc : ((Dev) o).did == did && ((Dev) o).desc == desc)
				return o;
		}
		return null;
	}

	static void replace(List l, Object old, Object o) {
		if (old == null)
			l.add(o);
		else
			l.set(l.indexOf(old), o);
	}

	/** key=value fields by lower-case key; the others, a record, under null. */
	static Map keys(List fields) {
		Map kv = new HashMap();
		List rest = new ArrayList();
		for (int i = 0; i < fields.size(); i++) {
			String f = (String) fields.get(i);
			int eq = f.indexOf('=');
			String k = eq < 0 ? "" : f.substring(0, eq);
			if (k.matches("capabilities|seq|type|channel|id|enclosure|state|vendor|lu|hw|sw|sn|index|name|status|value"))
				kv.put(k, f.substring(eq + 1));
			else
				rest.add(f);
		}
		kv.put(null, rest);
		return kv;
	}

	static int num(Map kv, String k, int dflt) {
		return kv.containsKey(k) ? RaidAgentStandIn.number((String) kv.get(k)) : dflt;
	}

	static String str(Map kv, String k) {
		return kv.containsKey(k) ? RaidAgentStandIn.text((String) kv.get(k)) : "";
	}

	static void set(byte[] b, int off, int len, long v) {
		if (off >= 0 && off + len <= b.length)
			RaidAgentStandIn.setInt(b, off, len, v);
	}
}
