package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for host LUN mapping, LUN filters, host WWN names and iSCSI hosts (no controller: it answers from its
 * data and keeps what the client changes). Entries:
 *   "hostlun <deviceID> <logical host channel> <SCSI ID> <LUN> <record>"  a record shorter than one 20-byte descriptor is
 *       a plain map (LD/LV id u32, partition u8); otherwise one filter entry of 20-byte descriptors (lunMap.def)
 *   "hostwwn <deviceID> <record>"                  one host WWN name entry of 12-byte descriptors (wwnlab.def)
 *   "iscsihost <deviceID> <id> <code>=<value> ..."  one iSCSI host: attribute codes 2 IQN, 3 IP, 4 mask, 5 alias,
 *       0x11-0x14 target name/password, user name/password; values "text" or x<hex>
 *   "iscsidiscovery <deviceID> <"IQN">"        an initiator in the current discovery list
 * Serves EI 0x51 get, 0x52 set (desCount 0xFFFF deletes entry startIdx; LUN 255 is the WWN list) and 0x53 delete
 * of LUN definitions, and EI 0x59 sub 2 (iSCSI host attributes: op 0 counts, 1 get, 2 create/edit/delete,
 * 0x81 discovery list; a list ends with additional status 1 on its last reply).
 */
public class LunMapPart implements RaidAgentStandIn.Part {
	static final int[] CODES = {1, 2, 3, 4, 5, 0x11, 0x12, 0x13, 0x14};

	static class Lun {
		byte[] plain; // LD/LV id u32, partition u8, or null
		List entries = new ArrayList(); // byte[] descriptors of one entry each
	}

	final Map luns = new HashMap(); // "did chl id lun" or "did wwn" -> Lun
	final Map hosts = new HashMap(); // "did" -> List of Map code -> byte[] (code 1 the id)
	final Map discovery = new HashMap(); // "did" -> List of String

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (!kind.equals("hostlun") && !kind.equals("hostwwn") && !kind.equals("iscsihost") && !kind.equals("iscsidiscovery"))
			return false;
		String did = "" + RaidAgentStandIn.number((String) t.get(1));
		if (kind.equals("hostlun")) {
			int n = RaidAgentStandIn.number((String) t.get(4));
			add(lun(did + " " + RaidAgentStandIn.number((String) t.get(2)) + " " + (RaidAgentStandIn.number((String) t.get(3)) % 16)
					+ " " + n), RaidAgentStandIn.record(t.subList(5, t.size())), 20);
		} else if (kind.equals("hostwwn")) {
			add(lun(did + " wwn"), RaidAgentStandIn.record(t.subList(2, t.size())), 12);
		} else if (kind.equals("iscsihost")) {
			Map h = new HashMap();
			h.put(Integer.valueOf(1), idBytes(RaidAgentStandIn.number((String) t.get(2))));
			for (int i = 3; i < t.size(); i++) {
				String f = (String) t.get(i);
				int eq = f.indexOf('=');
				String v = f.substring(eq + 1);
				h.put(Integer.valueOf(RaidAgentStandIn.number(f.substring(0, eq))),
						v.startsWith("x") ? RaidAgentStandIn.unhex(v.substring(1)) : RaidAgentStandIn.text(v).getBytes());
			}
			list(hosts, did).add(h);
		} else {
			list(discovery, did).add(RaidAgentStandIn.text((String) t.get(2)));
		}
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 7)
			return null;
		int eiOp = RaidAgentStandIn.getInt(ipb, 2, 2);
		if (eiOp == 0x59)
			return ipb[1] == 1 && ipb[4] == 2 ? iscsi(r.deviceID, ipb, new byte[Math.max(outputSize, 8)]) : null;
		if (eiOp != 0x51 && eiOp != 0x52 && eiOp != 0x53)
			return null;
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, 4);
		boolean wwn = (ipb[6] & 0xFF) == 255;
		String key = r.deviceID + (wwn ? " wwn" : " " + (ipb[4] & 0xFF) + " " + (ipb[5] & 0x7F) + " " + (ipb[6] & 0xFF));
		int size = wwn ? 12 : 20;
		Lun l = (Lun) luns.get(key);
		if (eiOp == 0x53) {
			luns.remove(key);
			return out;
		}
		int start = RaidAgentStandIn.getInt(ipb, 8, 2), count = RaidAgentStandIn.getInt(ipb, 10, 2);
		if (eiOp == 0x52) {
			byte[] data = RaidAgentStandIn.slice(ipb, 12, ipb.length - 12);
			if (count == 0xFFFF) { // delete entry 'start'
				if (l == null || start >= l.entries.size())
					return DrivesPart.fail(out);
				l.entries.remove(start);
			} else if (data.length < size) { // plain map
				l = lun(key);
				l.entries.clear();
				l.plain = RaidAgentStandIn.slice(data, 0, Math.min(5, data.length));
			} else {
				add(lun(key), data, size);
			}
			return out;
		}
		// 0x51: with no count only the number of entries, or the plain map
		if (l == null)
			return out;
		if (count == 0) {
			RaidAgentStandIn.setInt(out, 10, 2, l.entries.size());
			if (l.entries.isEmpty() && l.plain != null)
				System.arraycopy(l.plain, 0, out, 12, l.plain.length);
			return out;
		}
		int n = 0, off = 12, descriptors = 0;
		for (int i = start; i < l.entries.size(); i++, n++) {
			byte[] e = (byte[]) l.entries.get(i);
			descriptors += e.length / size;
			if (descriptors > count || off + e.length > out.length)
				break;
			System.arraycopy(e, 0, out, off, e.length);
			off += e.length;
		}
		RaidAgentStandIn.setInt(out, 8, 2, start);
		RaidAgentStandIn.setInt(out, 10, 2, n);
		return out;
	}

	/** EI 0x59 sub 2: attribute op at 6, host id at 8, data from 20. */
	byte[] iscsi(int did, byte[] ipb, byte[] out) {
		System.arraycopy(ipb, 0, out, 0, 4);
		List hs = list(hosts, "" + did);
		int op = ipb[6] & 0xFF, id = RaidAgentStandIn.getInt(ipb, 8, 4);
		int at = -1;
		for (int i = 0; i < hs.size() && at < 0; i++)
			if (RaidAgentStandIn.getInt((byte[]) ((Map) hs.get(i)).get(Integer.valueOf(1)), 0, 4) == id)
				at = i;
		if (op == 0) {
			RaidAgentStandIn.setInt(out, 12, 4, hs.size());
			RaidAgentStandIn.setInt(out, 16, 4, hs.size() * CODES.length);
		} else if (op == 1) { // id 0: the first host; out[12..15] the next one's id
			if (id == 0 && !hs.isEmpty())
				at = 0;
			if (at < 0)
				return DrivesPart.fail(out);
			Map h = (Map) hs.get(at);
			int off = 28;
			for (int c = 0; c < CODES.length; c++) {
				byte[] v = (byte[]) h.get(Integer.valueOf(CODES[c]));
				off = tlv(out, off, CODES[c], v == null ? new byte[0] : v);
			}
			RaidAgentStandIn.setInt(out, 8, 4, RaidAgentStandIn.getInt((byte[]) h.get(Integer.valueOf(1)), 0, 4));
			if (at + 1 < hs.size())
				RaidAgentStandIn.setInt(out, 12, 4, RaidAgentStandIn.getInt((byte[]) ((Map) hs.get(at + 1)).get(Integer.valueOf(1)), 0, 4));
			else
				RaidAgentStandIn.setInt(out, 6, 2, 1);
		} else if (op == 2) {
			int len = Math.min(RaidAgentStandIn.getInt(ipb, 16, 4), ipb.length - 20);
			if (id != 0 && at < 0)
				return DrivesPart.fail(out);
			if (len <= 0) { // no data: delete
				if (at >= 0)
					hs.remove(at);
				return out;
			}
			Map h;
			if (at >= 0) {
				h = (Map) hs.get(at);
			} else {
				for (int i = 0; i < hs.size(); i++)
					id = Math.max(id, RaidAgentStandIn.getInt((byte[]) ((Map) hs.get(i)).get(Integer.valueOf(1)), 0, 4));
				h = new HashMap();
				h.put(Integer.valueOf(1), idBytes(++id));
				hs.add(h);
			}
			for (int p = 20; p + 4 <= 20 + len; p += 4 + RaidAgentStandIn.getInt(ipb, p + 2, 2)) {
				int code = ipb[p] & 0xFF;
				if (code != 1)
					h.put(Integer.valueOf(code), RaidAgentStandIn.slice(ipb, p + 4, RaidAgentStandIn.getInt(ipb, p + 2, 2)));
			}
			RaidAgentStandIn.setInt(out, 12, 4, id);
		} else if (op == 0x81) { // discovery list: one initiator a reply, from index id
			List d = list(discovery, "" + did);
			if (id < d.size())
				tlv(out, 28, 2, ((String) d.get(id)).getBytes());
			RaidAgentStandIn.setInt(out, 12, 4, id + 1);
			if (id + 1 >= d.size())
				RaidAgentStandIn.setInt(out, 6, 2, 1);
		} else {
			return null;
		}
		return out;
	}

	static int tlv(byte[] out, int off, int code, byte[] v) {
		if (off + 4 + v.length > out.length)
			return off;
		out[off] = (byte) code;
		RaidAgentStandIn.setInt(out, off + 2, 2, v.length);
		System.arraycopy(v, 0, out, off + 4, v.length);
		return off + 4 + v.length;
	}

	/** The host id as the client writes it: as many bytes as it has hex digits. */
	static byte[] idBytes(int id) {
		byte[] b = new byte[Integer.toHexString(id).length()];
		RaidAgentStandIn.setInt(b, 0, b.length, id);
		return b;
	}

	/** Appends an entry (data cut to whole descriptors). */
	static void add(Lun l, byte[] data, int size) {
		l.plain = null;
		if (data.length < size) {
			l.plain = data;
			return;
		}
		l.entries.add(RaidAgentStandIn.slice(data, 0, data.length / size * size));
	}

	Lun lun(String key) {
		Lun l = (Lun) luns.get(key);
		if (l == null)
			luns.put(key, l = new Lun());
		return l;
	}

	static List list(Map m, String key) {
		List l = (List) m.get(key);
		if (l == null)
			m.put(key, l = new ArrayList());
		return l;
	}
}
