package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in RAID agent: controller settings. Applies set-config (EI 0x02) data blocks to the
 * page image (index = byte offset in the page; page 2/1 carries its port at byte 8): a field of up to 8
 * bytes in the page's .def file takes {index u32, mask u32, value u32} (mask 0 = all bits), a longer one
 * {index u32, mask u32, length u32, bytes} (the field zero-filled past the bytes); at an index outside the
 * def's fields (page 1/8's names) the text form is taken when its length fits the data left and those
 * bytes are printable (at least 2), else the value form. It also checks and sets passwords (EI 0x08
 * sub 0x11; index 0 is the controller password), serves and keeps date and time (EI 0x05/0x06), serves
 * statistics (EI 0x89) and keeps the statistics mode (EI 0x8A; a reset of page n zeroes that page's counters).
 * The valid-value-list form of EI 0x02 (no data) is left to the ei entries.
 *
 * Entries:
 *   datetime <deviceID> <record>            reply to get date/time from out[0] (boot @8, time @16, zone @20)
 *   statistics <deviceID> <page> <record>   reply to get statistics of that page from out[0]
 */
public class ConfigPart implements RaidAgentStandIn.Part {
	final Map dateTimes = new HashMap();  // "did" -> byte[]
	final Map statistics = new HashMap(); // "did page" -> byte[]
	final Map passwords = new HashMap();  // "did idx" -> String
	final Map statModes = new HashMap();  // "did page" -> Integer mode last set

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (kind.equals("datetime"))
			dateTimes.put(t.get(1), RaidAgentStandIn.record(t.subList(2, t.size())));
		else if (kind.equals("statistics"))
			statistics.put(t.get(1) + " " + t.get(2), RaidAgentStandIn.record(t.subList(3, t.size())));
		else
			return false;
		return true;
	}

	public byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session, RaidAgentStandIn.Request r,
			int outputSize, int[] status) throws IOException {
		byte[] ipb = r.ipb;
		if (ipb == null || ipb.length < 4)
			return null;
		int eiOp = RaidAgentStandIn.getInt(ipb, 2, 2);
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, 4);
		String did = String.valueOf(r.deviceID);
		if (eiOp == 0x02 && ipb.length >= 12) {
			int s = 0; // length of the port or specific block before the data length
			while (8 + s + 2 <= ipb.length && 12 + s + RaidAgentStandIn.getInt(ipb, 8 + s, 2) != ipb.length)
				s += 4;
			int len = 8 + s + 2 <= ipb.length ? RaidAgentStandIn.getInt(ipb, 8 + s, 2) : 0;
			if (len == 0)
				return null;
			String key = did + " " + (ipb[6] & 0xFF) + "/" + (ipb[7] & 0xFF) + "/" + (s > 0 ? ipb[8] & 0xFF : 0);
			synchronized (agent.pages) {
				byte[] page = (byte[]) agent.pages.get(key);
				if (page == null)
					page = new byte[0];
				Map def = pageDef(ipb[6] & 0xFF, ipb[7] & 0xFF);
				for (int b = 12 + s; b + 12 <= 12 + s + len; b += 12) {
					int index = RaidAgentStandIn.getInt(ipb, b, 4);
					long mask = RaidAgentStandIn.getInt(ipb, b + 4, 4) & 0xFFFFFFFFL;
					int value = RaidAgentStandIn.getInt(ipb, b + 8, 4);
					int field = fieldLength(def, index), rest = 12 + s + len - b - 12;
					if (field > 8 && (field != Integer.MAX_VALUE || isText(ipb, b + 12, value, rest))) {
						// text form: the length, then the bytes
						int n = Math.max(0, Math.min(value, rest));
						int end = index + (field == Integer.MAX_VALUE ? n : Math.max(n, field));
						page = RaidAgentStandIn.grow(page, end);
						java.util.Arrays.fill(page, index, end, (byte) 0);
						System.arraycopy(ipb, b + 12, page, index, n);
						b += n;
						continue;
					}
					if (mask == 0)
						mask = 0xFFFFFFFFL;
					page = RaidAgentStandIn.grow(page, index + 4);
					for (int k = 0; k < 4; k++) {
						int m = (int) (mask >> (8 * k)) & 0xFF;
						page[index + k] = (byte) ((page[index + k] & ~m) | ((value >> (8 * k)) & m));
					}
				}
				agent.pages.put(key, page);
			}
			return out;
		}
		if (eiOp == 0x08 && ipb.length >= 12 && (ipb[4] & 0xFF) == 0x11) {
			int op = ipb[8] & 0xFF, idx = op >> 4;
			String pwd = new String(ipb, 12, Math.min(ipb[11] & 0xFF, ipb.length - 12));
			RaidAgentStandIn.Controller c = null;
			for (int i = 0; i < agent.controllers.size(); i++)
				if (((RaidAgentStandIn.Controller) agent.controllers.get(i)).deviceID == r.deviceID)
					c = (RaidAgentStandIn.Controller) agent.controllers.get(i);
			String key = did + " " + idx;
			if ((op & 1) != 0) {
				passwords.put(key, pwd);
				if (idx == 0 && c != null)
					c.password = pwd;
			} else {
				String cur = idx == 0 && c != null ? c.password : (String) passwords.get(key);
				if (!pwd.equals(cur == null ? "" : cur))
					RaidAgentStandIn.setInt(out, 4, 2, 1); // password mismatch
			}
			return out;
		}
		if (eiOp == 0x05 || eiOp == 0x06) {
			synchronized (dateTimes) {
				byte[] dt = (byte[]) dateTimes.get(did);
				if (dt == null)
					dt = new byte[24];
				if (eiOp == 0x06) {
					// the block sets time (u32) and zone, the fields at 16 of the get reply
					int n = Math.min(RaidAgentStandIn.getInt(ipb, 4, 2), ipb.length - 8);
					dt = RaidAgentStandIn.grow(dt, 16 + n);
					System.arraycopy(ipb, 8, dt, 16, n);
					dateTimes.put(did, dt);
				} else
					System.arraycopy(dt, 8, out, 8, Math.min(dt.length, out.length) - 8);
			}
			return out;
		}
		if ((eiOp == 0x89 || eiOp == 0x8A) && ipb.length >= 6) {
			String key = did + " " + (ipb[4] & 0xFF);
			synchronized (statistics) {
				byte[] st = (byte[]) statistics.get(key);
				if (eiOp == 0x8A) {
					statModes.put(key, Integer.valueOf(ipb[5] & 0xFF));
					if ((ipb[4] & 0xFF) != 0 && st != null)
						java.util.Arrays.fill(st, Math.min(20, st.length), st.length, (byte) 0);
				} else if (st != null)
					System.arraycopy(st, 8, out, 8, Math.min(st.length, out.length) - 8);
			}
			return out;
		}
		return null;
	}

	/** The field layout of page p/s from the project's .def file (page18.def for 1/8), or null when there is none. */
	static Map pageDef(int p, int s) {
		try {
			return RaidAgentStandIn.readDef("page" + p + s + ".def");
		} catch (IOException e) {
			return null;
		}
	}

	/** Whether the n bytes at off, within rest, read as text (at least 2, all printable). */
	static boolean isText(byte[] b, int off, int n, int rest) {
		if (n < 2 || n > rest)
			return false;
		for (int i = off; i < off + n; i++)
			if (b[i] < 0x20 || b[i] > 0x7E)
				return false;
		return true;
	}

	/**
	 * Length of the def field that holds index: 4 without a def file, Integer.MAX_VALUE outside the def's fields (the
	 * strings that offset/length fields locate, such as page 1/8's names).
	 */
	static int fieldLength(Map def, int index) {
		if (def == null)
			return 4;
		for (java.util.Iterator i = def.values().iterator(); i.hasNext();) {
			int[] f = (int[]) i.next();
			if (index >= f[0] && index < f[0] + f[1])
				return f[1];
		}
		return Integer.MAX_VALUE;
	}
}
