package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for the controller's system functions (no controller: it keeps what the client sends and answers
 * from that and its data). EI 0x08 sub-ops: 0x01 reset (2), shutdown (3), engage/restart (1) and the shutdown query
 * (4; its status is the state: 0 running, 1 in progress, 3 shut down), 0x02 flush, 0x03 self-diagnostics (2/3
 * prepare, 1 execute: the controller reboots and the connection drops, 0 results), 0x21 mute, 0x31 service status,
 * 0x81 factory default (the configuration data and service status return to the data file's), 0x82 firmware
 * download (the image is kept), 0x84 configuration data download (0x02), upload (0x01), save (0x11), restore
 * (0x12) and their poll (0x13), 0x87 SN/MC/FRU-ID records (4 download, others upload). EI 0x18 sub 0x41: I/O channel
 * diagnostics (1 initiate, 2 abort, 3 progress). Licence information and activation (0x84 with 0x21/0x22) are
 * left to RaidAgentStandIn.
 *
 * Entries:
 *   system <deviceID> [polls=N] [buffer=N] [refuse=N] [service=N] [sn=N] [mc="text"] [fru=x<hex>]
 *       polls: queries that report a reset, shutdown, save or restore still in progress; buffer: bytes of firmware
 *       the controller takes before it writes them to flash (the record that finds the buffer full is answered
 *       busy, 355); refuse: offset of a firmware record answered invalid data (357); service: service status;
 *       sn, mc, fru: serial number, manufacturing code and FRU-ID records
 *   cfgdata <deviceID> <record>        the configuration data (what upload returns until a download replaces it)
 *   diagnostic <deviceID> <record>     the result record (id at byte 0) of a self-test that fails
 *   iodiag <deviceID> <channel> step=N [error=N]   per progress query the I/O channel test on that physical
 *                                      channel runs N iterations; at iteration error it finds an error
 */
public class SystemPart implements RaidAgentStandIn.Part {
	static final int BUSY = 355, PARAMETER_ERROR = 0xFFFF;
	static final byte[] REBOOT = new byte[0];

	/** What the part keeps of one controller. */
	public static class Ctl {
		public int state, service, flushes, restarts, sn;
		public boolean muted;
		public byte[] firmware, cfg = new byte[0], mc = new byte[0], fru = new byte[0];
		int polls, pending, cfgPending, buffer, buffered, received, factoryService, refuse = -1;
		boolean restart;
		byte[] factory = new byte[0], saved, cfgIn, idIn, prepared, results = new byte[20];
		int idType, suite;
		final Map failing = new HashMap(); // Integer test id -> byte[] result record
		final Map ioData = new HashMap();  // Integer channel -> int[] {step, error}
		final Map ioTests = new HashMap(); // Integer channel -> long[] test
	}

	final Map ctls = new HashMap(); // Integer deviceID -> Ctl

	/** The controller as this part of the stand-in keeps it. */
	public static Ctl controller(RaidAgentStandIn agent, int deviceID) {
		for (int i = 0; i < agent.parts.length; i++)
			if (agent.parts[i] instanceof SystemPart)
				return ((SystemPart) agent.parts[i]).ctl(deviceID);
		return null;
	}

	synchronized Ctl ctl(int did) {
		Ctl c = (Ctl) ctls.get(Integer.valueOf(did));
		if (c == null)
			ctls.put(Integer.valueOf(did), c = new Ctl());
		return c;
	}

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (!kind.equals("system") && !kind.equals("cfgdata") && !kind.equals("diagnostic") && !kind.equals("iodiag"))
			return false;
		Ctl c = ctl(RaidAgentStandIn.number((String) t.get(1)));
		if (kind.equals("cfgdata")) {
			c.factory = RaidAgentStandIn.record(t.subList(2, t.size()));
			c.cfg = (byte[]) c.factory.clone();
		} else if (kind.equals("diagnostic")) {
			byte[] rec = RaidAgentStandIn.record(t.subList(2, t.size()));
			c.failing.put(Integer.valueOf(rec[0] & 0xFF), rec);
		} else {
			int[] io = new int[2];
			for (int i = kind.equals("iodiag") ? 3 : 2; i < t.size(); i++) {
				String s = (String) t.get(i), v = s.substring(s.indexOf('=') + 1);
				if (s.startsWith("mc="))
					c.mc = RaidAgentStandIn.text(v).getBytes();
				else if (s.startsWith("fru="))
					c.fru = RaidAgentStandIn.unhex(v.substring(1));
				else if (s.startsWith("polls="))
					c.polls = RaidAgentStandIn.number(v);
				else if (s.startsWith("buffer="))
					c.buffer = RaidAgentStandIn.number(v);
				else if (s.startsWith("refuse="))
					c.refuse = RaidAgentStandIn.number(v);
				else if (s.startsWith("service="))
					c.service = c.factoryService = RaidAgentStandIn.number(v);
				else if (s.startsWith("sn="))
					c.sn = RaidAgentStandIn.number(v);
				else
					io[s.startsWith("error=") ? 1 : 0] = RaidAgentStandIn.number(v);
			}
			if (kind.equals("iodiag"))
				c.ioData.put(Integer.valueOf(RaidAgentStandIn.number((String) t.get(2))), io);
		}
		return true;
	}

	public byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session, RaidAgentStandIn.Request r,
			int outputSize, int[] status) throws IOException {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 8)
			return null;
		int eiOp = RaidAgentStandIn.getInt(ipb, 2, 2), sub = ipb[4] & 0xFF;
		if (eiOp != 0x08 && (eiOp != 0x18 || sub != 0x41))
			return null;
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, 4);
		byte[] rc;
		synchronized (this) {
			rc = answer(agent, r.deviceID, ctl(r.deviceID), ipb, eiOp, sub, out, status);
		}
		if (rc == REBOOT) { // no answer: the controller reboots into diagnostics
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			throw new IOException("controller reboots");
		}
		return rc;
	}

	byte[] answer(RaidAgentStandIn agent, int did, Ctl c, byte[] ipb, int eiOp, int sub, byte[] out, int[] status)
			throws IOException {
		int op = ipb.length > 8 ? ipb[8] & 0xFF : 0;
		if (eiOp == 0x18)
			return ioDiagnostics(c, ipb, out);
		switch (sub) {
		case 0x01:
			if (op == 4) {
				if (c.pending > 0) {
					c.pending--;
					RaidAgentStandIn.setInt(out, 4, 2, 1);
				} else {
					RaidAgentStandIn.setInt(out, 4, 2, c.state);
					if (c.restart) { // reset: running again after its shutdown
						c.state = 0;
						c.restart = false;
						c.restarts++;
					}
				}
			} else if (op == 2 || op == 3) {
				c.state = 3;
				c.pending = c.polls;
				c.restart = op == 2;
			} else if (op == 1) {
				c.state = 0;
				c.restarts++;
			}
			return out;
		case 0x02:
			c.flushes++;
			return out;
		case 0x03:
			return diagnostics(agent, did, c, ipb, op, out);
		case 0x21:
			c.muted = true;
			return out;
		case 0x31:
			if (op == 1)
				c.service = 1;
			else
				RaidAgentStandIn.setInt(out, 6, 2, c.service);
			return out;
		case 0x81:
			c.cfg = (byte[]) c.factory.clone();
			c.service = c.factoryService;
			return out;
		case 0x82:
			return firmware(c, ipb, out, status);
		case 0x84:
			return op == 0x21 || op == 0x22 ? null : cfgData(c, ipb, op, out);
		case 0x87:
			return ids(c, ipb, op, out);
		}
		return null;
	}

	/** First record: boot, firmware and BIOS lengths at 12, 16, 20; then length at 8, offset at 12, data at 16. */
	byte[] firmware(Ctl c, byte[] ipb, byte[] out, int[] status) {
		int len = RaidAgentStandIn.getInt(ipb, 8, 4);
		if (len == 0 && ipb.length >= 24) {
			c.firmware = new byte[RaidAgentStandIn.getInt(ipb, 12, 4) + RaidAgentStandIn.getInt(ipb, 16, 4)
					+ RaidAgentStandIn.getInt(ipb, 20, 4)];
			c.buffered = c.received = 0;
			return out;
		}
		if (c.firmware == null)
			return fail(out, 0);
		if (RaidAgentStandIn.getInt(ipb, 12, 4) == c.refuse) {
			status[0] = 357;
			return out;
		}
		if (c.buffer > 0 && c.buffered + len > c.buffer) {
			c.buffered = 0; // written to flash meanwhile
			status[0] = BUSY;
			return out;
		}
		int off = RaidAgentStandIn.getInt(ipb, 12, 4), n = Math.max(0, Math.min(len, Math.min(ipb.length - 16, c.firmware.length - off)));
		System.arraycopy(ipb, 16, c.firmware, off, n);
		c.buffered += n;
		c.received += n;
		if (c.received >= c.firmware.length)
			RaidAgentStandIn.setInt(out, 6, 2, 1); // programmed: engage the new firmware
		return out;
	}

	byte[] cfgData(Ctl c, byte[] ipb, int op, byte[] out) {
		int len = RaidAgentStandIn.getInt(ipb, 10, 2), off = RaidAgentStandIn.getInt(ipb, 12, 4);
		if (op == 0x02 && len == 0) {
			c.cfgIn = new byte[off];
		} else if (op == 0x02) {
			if (c.cfgIn == null)
				return fail(out, 0);
			System.arraycopy(ipb, 16, c.cfgIn, off, Math.max(0, Math.min(len, Math.min(ipb.length - 16, c.cfgIn.length - off))));
			if (off + len >= c.cfgIn.length) {
				c.cfg = c.cfgIn;
				c.cfgIn = null;
				RaidAgentStandIn.setInt(out, 6, 2, 1); // applied after a restart
			}
		} else if (op == 0x01 && ipb.length < 16) {
			RaidAgentStandIn.setInt(out, 12, 4, c.cfg.length);
		} else if (op == 0x01) {
			int n = Math.max(0, Math.min(len, Math.min(c.cfg.length - off, out.length - 16)));
			RaidAgentStandIn.setInt(out, 10, 2, n);
			System.arraycopy(c.cfg, off, out, 16, n);
		} else if (op == 0x11 || op == 0x12) {
			if (op == 0x12 && c.saved == null)
				return fail(out, 1);
			if (op == 0x11)
				c.saved = (byte[]) c.cfg.clone();
			else
				c.cfg = (byte[]) c.saved.clone();
			c.cfgPending = c.polls;
		} else if (op == 0x13) {
			if (c.cfgPending > 0) {
				c.cfgPending--;
				RaidAgentStandIn.setInt(out, 6, 2, 1); // in progress
			}
		} else {
			return null;
		}
		return out;
	}

	/** Record type bits: 1 serial number, 2 manufacturing code, 4 FRU-ID. */
	byte[] ids(Ctl c, byte[] ipb, int op, byte[] out) {
		int type = ipb[9] & 0xFF, len = RaidAgentStandIn.getInt(ipb, 10, 2), off = RaidAgentStandIn.getInt(ipb, 12, 4);
		if (op == 4 && len == 0) {
			c.idIn = new byte[off];
			c.idType = type;
		} else if (op == 4) { // SN u32, MC u8 length + bytes, FRU-ID u8 length + bytes
			if (c.idIn == null)
				return fail(out, 0);
			System.arraycopy(ipb, 16, c.idIn, off, Math.max(0, Math.min(len, Math.min(ipb.length - 16, c.idIn.length - off))));
			if (off + len >= c.idIn.length) {
				byte[] d = c.idIn;
				int p = 0;
				if ((c.idType & 1) != 0) {
					c.sn = RaidAgentStandIn.getInt(d, 0, 4);
					p = 4;
				}
				if ((c.idType & 2) != 0 && p < d.length) {
					c.mc = RaidAgentStandIn.slice(d, p + 1, Math.min(d[p] & 0xFF, d.length - p - 1));
					p += 1 + c.mc.length;
				}
				if ((c.idType & 4) != 0 && p < d.length)
					c.fru = RaidAgentStandIn.slice(d, p + 1, Math.min(d[p] & 0xFF, d.length - p - 1));
				c.idIn = null;
			}
		} else { // upload: SN u32, MC u8 length + bytes, FRU-ID u32 length + bytes
			byte[] d = new byte[((type & 1) != 0 ? 4 : 0) + ((type & 2) != 0 ? 1 + c.mc.length : 0) + ((type & 4) != 0 ? 4 + c.fru.length : 0)];
			int p = 0;
			if ((type & 1) != 0) {
				RaidAgentStandIn.setInt(d, 0, 4, c.sn);
				p = 4;
			}
			if ((type & 2) != 0) {
				d[p] = (byte) c.mc.length;
				System.arraycopy(c.mc, 0, d, p + 1, c.mc.length);
				p += 1 + c.mc.length;
			}
			if ((type & 4) != 0) {
				RaidAgentStandIn.setInt(d, p, 4, c.fru.length);
				System.arraycopy(c.fru, 0, d, p + 4, c.fru.length);
			}
			if (len == 0)
				RaidAgentStandIn.setInt(out, 12, 4, d.length);
			else
				System.arraycopy(d, off, out, 16, Math.max(0, Math.min(len, Math.min(d.length - off, out.length - 16))));
		}
		return out;
	}

	/** Prepare: [10..11] length, 8-byte entries {id, 0, iterations u48} from 12. Results: see get_all_result. */
	byte[] diagnostics(RaidAgentStandIn agent, int did, Ctl c, byte[] ipb, int op, byte[] out) throws IOException {
		if (op == 2 || op == 3) {
			c.suite = op;
			c.prepared = RaidAgentStandIn.slice(ipb, 12, Math.min(RaidAgentStandIn.getInt(ipb, 10, 2), ipb.length - 12));
			return out;
		}
		if (op == 1) {
			if (c.prepared == null)
				return fail(out, 0);
			byte[] res = new byte[20];
			int overall = 0;
			for (int e = 0; e + 8 <= c.prepared.length; e += 8) {
				byte[] rec = (byte[]) c.failing.get(Integer.valueOf(c.prepared[e] & 0xFF));
				rec = rec == null ? new byte[24] : (byte[]) rec.clone();
				rec[0] = c.prepared[e];
				System.arraycopy(c.prepared, e + 2, rec, 8, 6); // requested iterations
				System.arraycopy(c.prepared, e + 2, rec, 14, 6); // actual iterations
				overall |= rec[1] & 1;
				res = RaidAgentStandIn.grow(res, res.length + rec.length);
				System.arraycopy(rec, 0, res, res.length - rec.length, rec.length);
			}
			byte[] page = (byte[]) agent.pages.get(did + " 0/0/0");
			int[] f = (int[]) RaidAgentStandIn.readDef("page00.def").get("serialnumber");
			RaidAgentStandIn.setInt(res, 8, 2, res.length - 8);
			RaidAgentStandIn.setInt(res, 10, 2, res.length - 8);
			RaidAgentStandIn.setInt(res, 12, 4, page == null ? 0 : RaidAgentStandIn.getInt(page, f[0], f[1]));
			res[16] = (byte) c.suite;
			res[17] = (byte) overall;
			RaidAgentStandIn.setInt(res, 18, 2, res.length - 20);
			c.results = res;
			c.prepared = null;
			c.state = 0;
			c.restarts++;
			return REBOOT;
		}
		if (op == 0) {
			int n = Math.min(c.results.length, Math.min(out.length, 8 + RaidAgentStandIn.getInt(ipb, 10, 2)));
			System.arraycopy(c.results, 8, out, 8, n - 8);
			return out;
		}
		return null;
	}

	/** [5] op, [6] type, [8] channel, [12] modes (0x01 internal / multiple, 0x20 stop on error), [16..23] iterations. */
	byte[] ioDiagnostics(Ctl c, byte[] ipb, byte[] out) {
		System.arraycopy(ipb, 4, out, 8, 4);
		int op = ipb[5] & 0xFF, type = ipb[6] & 0xFF;
		Integer chl = Integer.valueOf(ipb[8] & 0xFF);
		int[] data = (int[]) c.ioData.get(chl);
		long[] t = (long[]) c.ioTests.get(chl); // requested, actual, errors, last error, stop, multiple, aborted, done
		if (data == null)
			return fail(out, 2);
		if (op == 1) {
			if (t != null) {
				RaidAgentStandIn.setInt(out, 4, 2, 1); // busy: a test runs on this channel
				return out;
			}
			boolean multiple = type == 9 && (ipb[12] & 1) != 0;
			long n = multiple ? RaidAgentStandIn.getInt(ipb, 16, 4) & 0xFFFFFFFFL : RaidAgentStandIn.getInt(ipb, 16, 4) & 0xFFFFFFFFL
					| (long) RaidAgentStandIn.getInt(ipb, 20, 4) << 32;
			c.ioTests.put(chl, new long[] {n, 0, 0, 0, (ipb[12] & 0x20) != 0 ? 1 : 0, multiple ? 1 : 0, 0, 0});
			return out;
		}
		if (t == null)
			return fail(out, 1);
		if (op == 2) {
			t[6] = 1;
			return out;
		}
		if (t[6] == 0) {
			t[1] = Math.min(t[0], t[1] + data[0]);
			if (data[1] > 0 && t[1] >= data[1] && t[2] == 0) {
				t[2] = 1;
				t[3] = data[1];
				if (t[4] == 1)
					t[1] = data[1];
			}
			t[7] = t[1] == t[0] || (t[2] > 0 && t[4] == 1) ? 1 : 0;
		}
		int ad = t[6] == 1 ? (t[2] > 0 ? 4 : 3) : t[7] == 1 ? (t[2] > 0 ? 2 : 1) : 0;
		RaidAgentStandIn.setInt(out, 6, 2, ad);
		if (t[5] == 1) { // write and read buffer counts
			long[] v = {t[0], t[0], t[1], t[1], 0, t[2], 0, t[3]};
			for (int i = 0; i < v.length && 24 + 4 * i <= out.length; i++)
				RaidAgentStandIn.setInt(out, 20 + 4 * i, 4, v[i]);
		} else {
			long[] v = {t[0], t[1], t[2], t[3]};
			for (int i = 0; i < v.length && 28 + 8 * i <= out.length; i++)
				RaidAgentStandIn.setInt(out, 20 + 8 * i, 8, v[i]);
		}
		if (ad != 0)
			c.ioTests.remove(chl);
		return out;
	}

	static byte[] fail(byte[] out, int add) {
		RaidAgentStandIn.setInt(out, 4, 2, PARAMETER_ERROR);
		RaidAgentStandIn.setInt(out, 6, 2, add);
		return out;
	}
}
