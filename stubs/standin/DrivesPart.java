package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for channels and physical drives (no controller: it answers from its data and keeps what the client
 * changes). Entries: "channel <deviceID> <record>" (channel.def layout) and "drive <deviceID> <record> [progress=N]"
 * (disk.def layout; N is the percentage a running media scan, clone or drive test reports). Serves EI 0x11/0x12
 * channel data, 0x21/0x22/0x23 drive list, data and reserve space, 0x24 drive operations, 0x35 spares, 0x37/0x39 with
 * logical drive 0 (drive media scan, clone, copy and replace, and their progress), 0x08 sub 0x14 scheduled tasks
 * (op 0 list, 1 set, 3 clear) and 0x18 SCSI pass-through.
 */
public class DrivesPart implements RaidAgentStandIn.Part {
	static final int NOT_FOUND = 0xFFFF;

	static class Drive {
		int did, progress, op = -1; // op: the drive operation (EI 0x24) running
		byte[] rec;
	}

	final List channels = new ArrayList(); // Object[] {Integer deviceID, byte[] record}
	final List drives = new ArrayList();
	final List tasks = new ArrayList(); // scheduled task descriptors
	int taskSeq = 1;
	final Map scsiCmds = new HashMap(); // Long tag -> byte[] data buffer of the command
	long nextTag = 1;
	Map chDef, diskDef;

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (!kind.equals("channel") && !kind.equals("drive"))
			return false;
		if (chDef == null) {
			chDef = RaidAgentStandIn.readDef("channel.def");
			diskDef = RaidAgentStandIn.readDef("disk.def");
		}
		int did = RaidAgentStandIn.number((String) t.get(1));
		List fields = new ArrayList(t.subList(2, t.size()));
		int progress = 0;
		for (Iterator i = fields.iterator(); i.hasNext();) {
			String f = (String) i.next();
			if (f.startsWith("progress=")) {
				progress = RaidAgentStandIn.number(f.substring(9));
				i.remove();
			}
		}
		byte[] rec = RaidAgentStandIn.record(fields);
		if (kind.equals("channel")) {
			channels.add(new Object[] {Integer.valueOf(did), rec});
		} else {
			Drive d = new Drive();
			d.did = did;
			d.rec = rec;
			d.progress = progress;
			drives.add(d);
		}
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 4 || chDef == null)
			return null;
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, 4);
		int did = r.deviceID;
		switch (RaidAgentStandIn.getInt(ipb, 2, 2)) {
		case 0x11: // get channel data: type 0 by physical number, 1 drive / 2 host by logical number
			byte[] c = channel(did, ipb[4] & 0xFF, ipb[5] & 0xFF);
			// network host channels are read with type 2
			if (c != null && ipb[5] == 0 && (get(chDef, c, "ChannelModeFlags") & 1) == 1 && get(chDef, c, "ChannelType") == 0x11)
				c = null;
			return c == null ? fail(out) : put(out, c, 8);
		case 0x12: // set channel data: entries {index, mask, value}
			c = channel(did, ipb[4] & 0xFF, ipb[5] & 0xFF);
			if (c == null)
				return fail(out);
			setChannel(c, ipb);
			return out;
		case 0x21: // drive list: channel (255 all), type, logical drive (0 all)
			int n = 0, ld = RaidAgentStandIn.getInt(ipb, 8, 4);
			for (int i = 0; i < drives.size(); i++) {
				Drive d = (Drive) drives.get(i);
				if (d.did != did || ((ipb[4] & 0xFF) != 255 && get(diskDef, d.rec, "LogicalChannelNumber") != (ipb[4] & 0xFF))
						|| (ld != 0 && get(diskDef, d.rec, "LogicalDriveID") != ld) || 16 + 4 * n > out.length)
					continue;
				out[12 + 4 * n] = (byte) get(diskDef, d.rec, "LogicalChannelNumber");
				out[13 + 4 * n] = (byte) get(diskDef, d.rec, "SCSIID");
				out[14 + 4 * n] = (byte) get(diskDef, d.rec, "SCSILUN");
				out[15 + 4 * n] = (byte) get(diskDef, d.rec, "DriveStatus");
				n++;
			}
			RaidAgentStandIn.setInt(out, 8, 2, n);
			return out;
		case 0x22: // drive data
			Drive d = drive(did, ipb, 4);
			return d == null ? fail(out) : put(out, d.rec, 8);
		case 0x23: // set drive: {code, mask, value}; without data a query of the code's value
			d = drive(did, ipb, 4);
			if (d == null)
				return fail(out);
			int code = RaidAgentStandIn.getInt(ipb, 12, 4);
			if (code == 0x12 && RaidAgentStandIn.getInt(ipb, 8, 2) == 0)
				RaidAgentStandIn.setInt(out, 8, 4, get(diskDef, d.rec, "DriveReservedSpaceSize"));
			else if (code == 0x12)
				set(diskDef, d.rec, "DriveReservedSpaceSize", RaidAgentStandIn.getInt(ipb, 20, 4));
			return out;
		case 0x24: // drive operation (byte 8) and action (byte 10): 0 status, 1 start, other stop
			d = drive(did, ipb, 4);
			if (d == null)
				return fail(out);
			int op = ipb[8] & 0xFF, action = ipb[10] & 0xFF;
			if (action == 1)
				d.op = op;
			else if (action != 0 && d.op == op)
				d.op = -1;
			else if (action == 0 && d.op == op) {
				RaidAgentStandIn.setInt(out, 6, 2, 1); // in progress
				out[8] = (byte) op;
				out[9] = (byte) op;
				RaidAgentStandIn.setInt(out, 14, 2, d.progress);
			}
			return out;
		case 0x35: // spare: mode flag byte 7 (0xFF deletes), logical drive at 8 (0 = global)
			d = drive(did, ipb, 4);
			if (d == null)
				return fail(out);
			ld = RaidAgentStandIn.getInt(ipb, 8, 4);
			set(diskDef, d.rec, "DriveStatus", (ipb[7] & 0xFF) == 0xFF ? 0 : ld == 0 ? 9 : 3);
			set(diskDef, d.rec, "LogicalDriveID", (ipb[7] & 0xFF) == 0xFF ? 0 : ld);
			return out;
		case 0x37:
			if (ipb.length < 16 || RaidAgentStandIn.getInt(ipb, 4, 4) != 0)
				return null;
			return ipb.length == 16 ? mediaScan(did, ipb, out) : clone(did, ipb, out);
		case 0x39: // progress of a drive's media scan or clone
			if (ipb.length < 12 || RaidAgentStandIn.getInt(ipb, 4, 4) != 0)
				return null;
			d = drive(did, ipb, 8);
			if (d == null)
				return fail(out);
			int st = get(diskDef, d.rec, "DriveStatus");
			if ((get(diskDef, d.rec, "DriveState") & 1) == 0 && st != 17 && st != 19) {
				RaidAgentStandIn.setInt(out, 4, 2, 1); // unable: nothing running
				return out;
			}
			RaidAgentStandIn.setInt(out, 8, 4, 100);
			RaidAgentStandIn.setInt(out, 12, 4, d.progress);
			return out;
		case 0x08:
			return ipb.length > 8 && ipb[4] == 0x14 ? tasks(ipb, out) : null;
		case 0x18:
			return scsi(ipb, out);
		}
		return null;
	}

	/** 0x37, 16 bytes: media scan (mode byte 8; 0x91 aborts) of the drive at 12..14. */
	byte[] mediaScan(int did, byte[] ipb, byte[] out) {
		Drive d = drive(did, ipb, 12);
		if (d == null)
			return fail(out);
		int state = get(diskDef, d.rec, "DriveState");
		set(diskDef, d.rec, "DriveState", (ipb[8] & 0xFF) == 0x91 ? state & ~1 : state | 1);
		return out;
	}

	/** 0x37 with a clone block at 8: code, source drive at 12..14, target at 16..18 (0xFF: a spare takes it). */
	byte[] clone(int did, byte[] ipb, byte[] out) {
		int code = ipb[8] & 0xFF;
		Drive src = drive(did, ipb, 12), dst = null;
		if ((code == 0 || code == 1) && ipb[16] == (byte) 0xFF) {
			for (int i = 0; i < drives.size() && dst == null; i++) {
				Drive d = (Drive) drives.get(i);
				int st = get(diskDef, d.rec, "DriveStatus");
				if (d.did == did && (st == 3 || st == 9))
					dst = d;
			}
		} else {
			dst = drive(did, ipb, 16);
		}
		if (src == null || dst == null)
			return fail(out);
		if (code == 0x80) { // replace: the clone takes the source's place
			set(diskDef, dst.rec, "DriveStatus", 1);
			set(diskDef, dst.rec, "LogicalDriveID", get(diskDef, src.rec, "LogicalDriveID"));
			set(diskDef, src.rec, "DriveStatus", 2);
			set(diskDef, src.rec, "LogicalDriveID", 0);
		} else if (code == 0x81) {
			set(diskDef, dst.rec, "DriveStatus", 0);
		} else {
			set(diskDef, dst.rec, "DriveStatus", code == 3 ? 19 : 17);
			set(diskDef, dst.rec, "LogicalDriveChannelnumberofdrivebeingcloned", ipb[12] & 0xFF);
			set(diskDef, dst.rec, "SCSIIDofdrivebeingcloned", ipb[13] & 0xFF);
			set(diskDef, dst.rec, "SCSILUNofdrivebeingcloned", ipb[14] & 0xFF);
		}
		return out;
	}

	/** 0x08 sub 0x14: op 0 list (sequence number, count, descriptors from 20), 1 set, 3 clear; op 2 is left to ei entries. */
	byte[] tasks(byte[] ipb, byte[] out) {
		int op = ipb[8] & 0xFF;
		if (op == 0) {
			RaidAgentStandIn.setInt(out, 8, 4, taskSeq);
			RaidAgentStandIn.setInt(out, 12, 4, tasks.size());
			int off = 20;
			for (int i = 0; i < tasks.size(); i++) {
				byte[] t = (byte[]) tasks.get(i);
				if (off + t.length <= out.length)
					System.arraycopy(t, 0, out, off, t.length);
				off += t.length;
			}
		} else if (op == 1 && ipb.length > 19) {
			byte[] t = RaidAgentStandIn.slice(ipb, 16, Math.min(ipb[18] & 0xFF, ipb.length - 16));
			removeTask(RaidAgentStandIn.getInt(t, 4, 4), -1);
			tasks.add(t);
			taskSeq++;
		} else if (op == 3 && ipb.length >= 20) {
			removeTask(-1, RaidAgentStandIn.getInt(ipb, 16, 4));
			taskSeq++;
		} else {
			return null;
		}
		return out;
	}

	void removeTask(int id, int time) {
		for (Iterator i = tasks.iterator(); i.hasNext();) {
			byte[] t = (byte[]) i.next();
			if (RaidAgentStandIn.getInt(t, 4, 4) == id || RaidAgentStandIn.getInt(t, 12, 4) == time)
				i.remove();
		}
	}

	/** 0x18: sub-op 1 simple, 9 post (new command tag), 2 send, 3 receive, 4 response, 10 issue, 11 free. */
	byte[] scsi(byte[] ipb, byte[] out) {
		int sub = ipb[4] & 0xFF;
		if (sub == 1 || sub == 9) {
			scsiCmds.put(Long.valueOf(nextTag), new byte[RaidAgentStandIn.getInt(ipb, sub == 1 ? 16 : 8, 4)]);
			RaidAgentStandIn.setInt(out, 12, 8, nextTag++);
			return out;
		}
		Long tag = Long.valueOf(RaidAgentStandIn.getInt(ipb, 8, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 12, 4) << 32);
		byte[] buf = (byte[]) scsiCmds.get(tag);
		if (buf == null) {
			RaidAgentStandIn.setInt(out, 4, 2, 0xFFFF);
			RaidAgentStandIn.setInt(out, 6, 2, 1); // command tag not found
			return out;
		}
		int off = RaidAgentStandIn.getInt(ipb, 16, 4), len = RaidAgentStandIn.getInt(ipb, 20, 4);
		if (sub == 2) { // the data taken, and where
			int n = Math.max(0, Math.min(len, Math.min(ipb.length - 24, buf.length - off)));
			if (n > 0)
				System.arraycopy(ipb, 24, buf, off, n);
			RaidAgentStandIn.setInt(out, 20, 4, off);
			RaidAgentStandIn.setInt(out, 24, 4, n);
		} else if (sub == 3) {
			int n = Math.max(0, Math.min(len, Math.min(out.length - 28, buf.length - off)));
			if (n > 0)
				System.arraycopy(buf, off, out, 28, n);
			RaidAgentStandIn.setInt(out, 20, 4, off);
			RaidAgentStandIn.setInt(out, 24, 4, n);
		} else if (sub == 11) {
			scsiCmds.remove(tag);
		}
		return out;
	}

	byte[] channel(int did, int num, int type) {
		for (int i = 0; i < channels.size(); i++) {
			Object[] e = (Object[]) channels.get(i);
			byte[] c = (byte[]) e[1];
			if (((Integer) e[0]).intValue() != did)
				continue;
			if (type == 0 ? get(chDef, c, "PhysicalChannelNumber") == num
					: get(chDef, c, "LogicalChannelNumber") == num && (get(chDef, c, "ChannelModeFlags") & 1) == (type == 2 ? 1 : 0))
				return c;
		}
		return null;
	}

	/** Channel data indexes: 3 fibre ID base / iSCSI group, 4 host ID bitmap or primary drive-side ID, 5 secondary
	 * drive-side ID, 20 dynamic IP mechanism, 21 static IP entry (ip, mask, gateway; -1 clears). */
	void setChannel(byte[] c, byte[] ipb) {
		int end = Math.min(ipb.length, 8 + RaidAgentStandIn.getInt(ipb, 6, 2));
		for (int p = 8; p + 12 <= end; p += 12) {
			int index = RaidAgentStandIn.getInt(ipb, p, 4), mask = RaidAgentStandIn.getInt(ipb, p + 4, 4);
			int value = RaidAgentStandIn.getInt(ipb, p + 8, 4);
			boolean host = (get(chDef, c, "ChannelModeFlags") & 1) == 1;
			String key = index == 3 ? "FibreHostChannelIDBase" : index == 5 ? "SecondaryControllerDrive-sideSCSIID"
					: index == 4 ? (host ? "ChannelSCSIIDBitmap" : "PrimaryControllerDrive-sideChannelSCSIID") : null;
			if (key != null) {
				set(chDef, c, key, mask == 0 ? value : (get(chDef, c, key) & ~mask) | (value & mask));
			} else if (index == 20) {
				set(chDef, c, "DynamicIPAssignmentMechanismListLength", 1);
				set(chDef, c, "DynamicIPAssignmentMechanismListOffset", 84);
				c[84] = (byte) value;
			} else if (index == 21) {
				set(chDef, c, "DynamicIPAssignmentMechanismListLength", 0);
				set(chDef, c, "StaticIPAddressEntryListLength", mask == 1 ? 12 : 0);
				if (mask == 1 && p + 20 <= end) {
					set(chDef, c, "StaticIPAddressEntryListOffset", 72);
					System.arraycopy(ipb, p + 8, c, 72, 12);
					p += 8;
				}
			}
		}
	}

	/** The drive whose channel, ID and LUN stand at ipb[at..at+2]. */
	Drive drive(int did, byte[] ipb, int at) {
		for (int i = 0; i < drives.size(); i++) {
			Drive d = (Drive) drives.get(i);
			if (d.did == did && get(diskDef, d.rec, "LogicalChannelNumber") == (ipb[at] & 0xFF)
					&& get(diskDef, d.rec, "SCSIID") == (ipb[at + 1] & 0xFF) && get(diskDef, d.rec, "SCSILUN") == (ipb[at + 2] & 0xFF))
				return d;
		}
		return null;
	}

	static byte[] fail(byte[] out) {
		RaidAgentStandIn.setInt(out, 4, 2, NOT_FOUND);
		return out;
	}

	static byte[] put(byte[] out, byte[] rec, int at) {
		System.arraycopy(rec, 0, out, at, Math.max(0, Math.min(rec.length, out.length - at)));
		return out;
	}

	static int get(Map def, byte[] rec, String key) {
		int[] f = (int[]) def.get(key.toLowerCase());
		return RaidAgentStandIn.getInt(rec, f[0], f[1]);
	}

	static void set(Map def, byte[] rec, String key, long v) {
		int[] f = (int[]) def.get(key.toLowerCase());
		RaidAgentStandIn.setInt(rec, f[0], f[1], v);
	}
}
