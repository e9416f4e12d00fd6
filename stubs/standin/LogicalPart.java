package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for logical drives, logical volumes and partitions (no controller: it answers from its data and keeps
 * what the client creates, changes and deletes). Entries:
 *   "ld <deviceID> <record> [progress=N] [partitions=<MB>,...] [members=<id>,...]"
 * with def=logicalDrive342.def (EI 0x32 version 1), def=logicalDrive347.def (version 2; IdentifierEntry bit 7 makes
 * it a logical volume of 3.49 firmware) or def=logicalVolume.def (EI 0x62 logical volume). N is the percentage the
 * running background task reports, partitions are laid out from sector 0 (default: one over the whole size), members
 * are the logical drives of a volume. Member drives are the drives of DrivesPart (their LogicalDriveID and status
 * follow creation, adding and deletion). Serves EI 0x31-0x34, 0x37/0x39 with a logical drive or volume ID (rebuild,
 * parity, expand, add drives, migrate, continue, abort, media-scan abort and their progress), 0x41/0x42 partitions, 0x61-0x66 volumes.
 */
public class LogicalPart implements RaidAgentStandIn.Part {
	static final int REFUSED = 2;

	static class Entry {
		int did, progress, nextTag;
		String defName;
		Map def;
		byte[] rec;
		List parts = new ArrayList(); // long[] {start sector, sectors, tag}
		List names = new ArrayList();
		List members = new ArrayList(); // Integer IDs of the logical drives of a volume
	}

	final List entries = new ArrayList();
	DrivesPart drives;

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		if (!t.get(0).equals("ld"))
			return false;
		Entry e = new Entry();
		e.did = RaidAgentStandIn.number((String) t.get(1));
		List fields = new ArrayList();
		String partitions = null;
		for (int i = 2; i < t.size(); i++) {
			String f = (String) t.get(i);
			if (f.startsWith("progress="))
				e.progress = RaidAgentStandIn.number(f.substring(9));
			else if (f.startsWith("partitions="))
				partitions = f.substring(11);
			else if (f.startsWith("members=")) {
				String[] m = f.substring(8).split(",");
				for (int j = 0; j < m.length; j++)
					e.members.add(Integer.valueOf(RaidAgentStandIn.number(m[j])));
			} else {
				fields.add(f);
				if (f.startsWith("def="))
					e.defName = f.substring(4);
			}
		}
		e.def = RaidAgentStandIn.readDef(e.defName);
		e.rec = RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 124);
		setMembers(e);
		if (partitions == null) {
			addPart(e, 0, sectors(e));
		} else {
			String[] p = partitions.split(",");
			long start = 0;
			for (int i = 0; i < p.length; start += (long) RaidAgentStandIn.number(p[i++]) << 11)
				addPart(e, start, (long) RaidAgentStandIn.number(p[i]) << 11);
		}
		entries.add(e);
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 4)
			return null;
		if (drives == null)
			for (int i = 0; i < agent.parts.length; i++)
				if (agent.parts[i] instanceof DrivesPart)
					drives = (DrivesPart) agent.parts[i];
		byte[] out = new byte[Math.max(outputSize, 8)];
		System.arraycopy(ipb, 0, out, 0, 4);
		int did = r.deviceID, id = ipb.length < 8 ? 0 : RaidAgentStandIn.getInt(ipb, 4, 4);
		Entry e = find(did, id);
		int op = RaidAgentStandIn.getInt(ipb, 2, 2);
		switch (op) {
		case 0x31: // logical drives, of a volume or (0) all
			List ids = new ArrayList();
			for (int i = 0; i < entries.size(); i++) {
				Entry x = (Entry) entries.get(i);
				if (x.did == did && !volume(x) && (id == 0 ? true : e != null && e.members.contains(Integer.valueOf(idOf(x)))))
					ids.add(Integer.valueOf(idOf(x)));
			}
			return list(out, ids);
		case 0x61: // logical volumes
			ids = new ArrayList();
			for (int i = 0; i < entries.size(); i++) {
				Entry x = (Entry) entries.get(i);
				if (x.did == did && volume(x))
					ids.add(Integer.valueOf(idOf(x)));
			}
			return list(out, ids);
		case 0x32:
		case 0x62:
			if (ipb.length != 8)
				return null; // valid value lists
			return e == null ? DrivesPart.fail(out) : DrivesPart.put(out, e.rec, 8);
		case 0x33:
			if (id == 0)
				return ipb[1] == 2 ? create347(did, ipb, out) : create342(did, ipb, out);
			if (RaidAgentStandIn.getInt(ipb, 8, 2) > 0 && RaidAgentStandIn.getInt(ipb, 8, 2) == ipb.length - 12)
				return e == null ? DrivesPart.fail(out) : set(e, ipb, out);
			return associate(did, id, e, ipb, out);
		case 0x63:
			if (id == 0)
				return createVolume(did, ipb, out);
			if (e == null || !e.defName.equals("logicalVolume.def"))
				return DrivesPart.fail(out);
			if ((ipb[8] & 0xFF) == 0xFF)
				return set(e, ipb, out);
			set(e, "LogicalVolumeSize", get(e, "LogicalVolumeSize") + RaidAgentStandIn.getInt(ipb, 12, 4));
			return out;
		case 0x34:
		case 0x64:
			if (e == null)
				return DrivesPart.fail(out);
			if (container(e) != null)
				return refuse(out);
			entries.remove(e);
			freeDrives(e);
			return out;
		case 0x65:
		case 0x66:
			if (e == null || !volume(e))
				return DrivesPart.fail(out);
			if (e.def.containsKey("logicaldrivestateconditions")) // volume of 3.49 firmware: off-line condition
				set(e, "LogicalDriveStateConditions", (get(e, "LogicalDriveStateConditions") & ~2) | (op == 0x66 ? 2 : 0));
			return out;
		case 0x37:
			if (id == 0)
				return null; // drive operations
			return e == null ? DrivesPart.fail(out) : operation(e, ipb, out);
		case 0x39:
			if (id == 0)
				return null;
			return e == null ? DrivesPart.fail(out) : progress(e, out);
		case 0x41:
			return e == null ? DrivesPart.fail(out) : partitions(e, ipb, out);
		case 0x42:
			return e == null ? DrivesPart.fail(out) : setPartitions(e, ipb, out);
		}
		return null;
	}

	/** EI 0x33 version 1 create: RAID level 8, stripe 9, flags 10-11, size 12-15 (sectors), drives from 20. */
	byte[] create342(int did, byte[] ipb, byte[] out) {
		List members = memberDrives(did, ipb, 20, (ipb.length - 20) / 4);
		if (members == null)
			return refuse(out);
		int stripe = ipb[9] & 0xFF;
		Entry e = newEntry(did, "logicalDrive342.def");
		set(e, "LogicalDriveOperatingModes", (ipb[8] & 0x0F) | (ipb[10] & 0xE0));
		set(e, "StripeBlockSizeIndex", stripe);
		long size = ((long) RaidAgentStandIn.getInt(ipb, 12, 4) & 0xFFFFFFFFL) << 9 >> stripe;
		set(e, "CurrentUsableLogicalDriveSize", size);
		set(e, "Size-to-beofLogicalDrive", size);
		set(e, "TotalSCSIDriveCount", members.size());
		set(e, "On-LineSCSIDriveCount", members.size());
		return created(e, members, out);
	}

	/** EI 0x33 version 2 create from the block at 8: byte 3 bit 7 volume, 8 stripe, 12 RAID level, 13 variation,
	 * 14-15 N, 16-23 size (sectors), 28-31 operation flags, members from 60 (drives, or logical drives of a volume). */
	byte[] create347(int did, byte[] ipb, byte[] out) {
		boolean volume = (ipb[11] & 0x80) != 0;
		int n = RaidAgentStandIn.getInt(ipb, 18, 2);
		List members = volume ? memberDrives(did, ipb, 68, n, true) : memberDrives(did, ipb, 68, n);
		if (members == null)
			return refuse(out);
		Entry e = newEntry(did, "logicalDrive347.def");
		set(e, "IdentifierEntry", volume ? 0x80 : 0);
		set(e, "StripeBlockSizeIndexBeforeMigration", ipb[16] & 0xFF);
		set(e, "StripeBlockSizeIndexAfterMigration", ipb[16] & 0xFF);
		set(e, "TotalMemberDriveCountBeforeMigration", n);
		set(e, "TotalMemberDriveCountAfterMigration", n);
		set(e, "LogicalDriveRAIDLevelBeforeMigration", ipb[20] & 0xFF);
		set(e, "LogicalDriveRAIDLevelAfterMigration", ipb[20] & 0xFF);
		set(e, "RAIDLevelVariationBeforeMigration", ipb[21] & 0xFF);
		set(e, "RAIDLevelVariationAfterMigration", ipb[21] & 0xFF);
		set(e, "RAIDNLevelAfterMigration", RaidAgentStandIn.getInt(ipb, 22, 2));
		set(e, "IndexAssignedToLogicalDrive", RaidAgentStandIn.getInt(ipb, 40, 2));
		long size = RaidAgentStandIn.getInt(ipb, 24, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 28, 4) << 32;
		set(e, "CurrentUsableLogicalDriveSize", size);
		set(e, "Size-to-beofLogicalDrive", size);
		set(e, "LogicalDriveOperatingModes", RaidAgentStandIn.getInt(ipb, 36, 4));
		set(e, "On-LineSCSIDriveCount", n);
		if (volume)
			e.members = members;
		return created(e, volume ? new ArrayList() : members, out);
	}

	/** EI 0x63 create: logical drive count 8, compose mode 9, attributes 10 (policy << 5, controller << 7), IDs from 12. */
	byte[] createVolume(int did, byte[] ipb, byte[] out) {
		List members = memberDrives(did, ipb, 12, ipb[8] & 0xFF, true);
		if (members == null)
			return refuse(out);
		Entry e = newEntry(did, "logicalVolume.def");
		long size = 0;
		for (int i = 0; i < members.size(); i++)
			size += sectors(find(did, ((Integer) members.get(i)).intValue()));
		set(e, "RAIDLevel", ipb[9] & 0xFF);
		set(e, "LogicalVolumeOperatingModes", ipb[10] & 0xFF);
		set(e, "BlockSizeIndex", 9);
		set(e, "LogicalVolumeSize", size);
		set(e, "On-LineSCSIDriveCount", members.size());
		e.members = members;
		setMembers(e);
		return created(e, new ArrayList(), out);
	}

	/** EI 0x33 version 1 with an ID: associate the drive at 20 as a single-drive logical drive, or (none) dissolve it. */
	byte[] associate(int did, int id, Entry e, byte[] ipb, byte[] out) {
		if (ipb[16] == 0) {
			if (e == null)
				return DrivesPart.fail(out);
			entries.remove(e);
			freeDrives(e);
			return out;
		}
		List members = e != null ? null : memberDrives(did, ipb, 20, 1);
		if (members == null)
			return refuse(out);
		e = newEntry(did, "logicalDrive342.def");
		set(e, "LogicalDriveID", id);
		set(e, "LogicalDriveOperatingModes", ipb[10] & 0xE0);
		set(e, "TotalSCSIDriveCount", 1);
		set(e, "On-LineSCSIDriveCount", 1);
		return created(e, members, out);
	}

	byte[] created(Entry e, List members, byte[] out) {
		if (!e.defName.equals("logicalVolume.def")) { // the name stands at 64; volumes of 0x62 have none
			set(e, "LogicalDriveNameStartingOffset", 64);
			set(e, "LogicalDriveNameMaximumLength", 32);
		}
		for (int i = 0; i < members.size(); i++) {
			DrivesPart.Drive d = (DrivesPart.Drive) members.get(i);
			DrivesPart.set(drives.diskDef, d.rec, "LogicalDriveID", idOf(e));
			DrivesPart.set(drives.diskDef, d.rec, "DriveStatus", 1);
		}
		addPart(e, 0, sectors(e));
		entries.add(e);
		RaidAgentStandIn.setInt(out, 8, 4, idOf(e));
		return out;
	}

	/** Set entries {index, mask, value} from 12, or the name (index 8: length, then the text). */
	byte[] set(Entry e, byte[] ipb, byte[] out) {
		if (RaidAgentStandIn.getInt(ipb, 12, 4) == 8 && !e.defName.equals("logicalVolume.def")) {
			int len = Math.min(RaidAgentStandIn.getInt(ipb, 20, 4), ipb.length - 24);
			if (len > get(e, "LogicalDriveNameMaximumLength"))
				return refuse(out);
			System.arraycopy(new byte[32], 0, e.rec, 64, 32);
			System.arraycopy(ipb, 24, e.rec, 64, len);
			set(e, "LogicalDriveNameCurrentLength", len);
			return out;
		}
		for (int p = 12; p + 12 <= ipb.length; p += 12) {
			int index = RaidAgentStandIn.getInt(ipb, p, 4), mask = RaidAgentStandIn.getInt(ipb, p + 4, 4);
			String key = e.defName.equals("logicalVolume.def") ? (index == 8 ? "LogicalVolumeOperatingModes" : null)
					: e.defName.equals("logicalDrive342.def") ? (index == 4 ? "LogicalDriveOperatingModes" : index == 5 ? "LogicalDriveStatus" : null)
					: index == 11 ? "LogicalDriveOperatingModes" : index == 5 ? "LogicalDriveStateConditions" : null;
			if (key == null)
				return refuse(out);
			set(e, key, (get(e, key) & ~mask) | (RaidAgentStandIn.getInt(ipb, p + 8, 4) & mask));
		}
		return out;
	}

	/** EI 0x37, sub-operation at 8: 0 rebuild, 1 parity, 0x80 abort them, 0x10 expand (online flag 10, sectors 12),
	 * 0x90 abort expand, 0x91 abort the member drives' media scan, 0x11 add drives (count 10, drives 12) or continue, 0x12 migrate (level 16, drives 28) or continue. */
	byte[] operation(Entry e, byte[] ipb, byte[] out) {
		if (e.defName.equals("logicalVolume.def"))
			return refuse(out);
		boolean old = e.defName.equals("logicalDrive342.def");
		int regen = 1, expand = old ? 2 : 0x0C, add = old ? 4 : 0x10, migrate = old ? 4 : 0x20, pause = old ? 0x40 : 0x100000;
		long state = get(e, "LogicalDriveState");
		int status = (int) get(e, "LogicalDriveStatus") & (old ? 7 : 0xFF);
		int sub = ipb[8] & 0xFF;
		if (sub == 0 && status == 3 && (state & regen) == 0 || sub == 1 && status == 0 && (state & regen) == 0) {
			state |= regen;
		} else if (sub == 0x80 && (state & regen) != 0) {
			state &= ~regen;
		} else if (sub == 0x10 && ipb.length >= 16 && (state & expand) == 0) {
			state |= old ? expand : ipb[10] == 1 ? 0x0C : 0x04;
			long more = (RaidAgentStandIn.getInt(ipb, 12, 4) & 0xFFFFFFFFL) << 9 >> (old ? get(e, "StripeBlockSizeIndex") : 9);
			set(e, "Size-to-beofLogicalDrive", get(e, "CurrentUsableLogicalDriveSize") + more);
		} else if (sub == 0x90 && (state & expand) != 0) {
			state &= ~expand;
			set(e, "Size-to-beofLogicalDrive", get(e, "CurrentUsableLogicalDriveSize"));
		} else if (sub == 0x91) { // abort the media scan of the member drives
			for (Iterator i = drives.drives.iterator(); i.hasNext();) {
				DrivesPart.Drive d = (DrivesPart.Drive) i.next();
				if (d.did == e.did && DrivesPart.get(drives.diskDef, d.rec, "LogicalDriveID") == idOf(e))
					DrivesPart.set(drives.diskDef, d.rec, "DriveState", DrivesPart.get(drives.diskDef, d.rec, "DriveState") & ~1);
			}
		} else if ((sub == 0x11 || sub == 0x12) && ipb.length == 12) { // continue the paused task
			if ((state & pause) == 0 || (state & (sub == 0x11 ? add : migrate)) == 0)
				return refuse(out);
			state &= ~pause;
		} else if ((sub == 0x11 || sub == 0x12) && (state & (add | migrate | expand | regen)) == 0) {
			int at = sub == 0x11 ? 12 : 28, n = RaidAgentStandIn.getInt(ipb, 10, 2);
			List members = volume(e) ? memberDrives(e.did, ipb, at, n, true) : memberDrives(e.did, ipb, at, n);
			if (members == null)
				return refuse(out);
			if (sub == 0x12) {
				set(e, "LogicalDriveRAIDLevelBeforeMigration", get(e, old ? "LogicalDriveOperatingModes" : "LogicalDriveRAIDLevelAfterMigration") & 0x0F);
				set(e, "LogicalDriveRAIDLevelAfterMigration", ipb[16] & 0xFF);
				if (old)
					set(e, "LogicalDriveOperatingModes", (get(e, "LogicalDriveOperatingModes") & ~0x0F) | (ipb[16] & 0x0F));
			}
			state |= sub == 0x11 ? add : migrate;
			if (volume(e))
				e.members.addAll(members);
			else
				for (int i = 0; i < members.size(); i++) {
					DrivesPart.Drive d = (DrivesPart.Drive) members.get(i);
					DrivesPart.set(drives.diskDef, d.rec, "LogicalDriveID", idOf(e));
					DrivesPart.set(drives.diskDef, d.rec, "DriveStatus", 1);
				}
			set(e, "On-LineSCSIDriveCount", get(e, "On-LineSCSIDriveCount") + members.size());
		} else {
			return refuse(out);
		}
		set(e, "LogicalDriveState", state);
		return out;
	}

	/** EI 0x39: flags at 7 (1 rebuild/parity, 2 initialization/expansion, 4 adding/migration), then a {total, done}
	 * pair for each; status 1 when nothing runs. */
	byte[] progress(Entry e, byte[] out) {
		boolean old = e.defName.equals("logicalDrive342.def");
		long state = e.def.containsKey("logicaldrivestate") ? get(e, "LogicalDriveState") : 0;
		int flags = ((state & 1) != 0 ? 1 : 0) | ((state & (old ? 2 : 0x0C)) != 0 ? 2 : 0) | ((state & (old ? 4 : 0x30)) != 0 ? 4 : 0);
		if (flags == 0) {
			RaidAgentStandIn.setInt(out, 4, 2, 1);
			return out;
		}
		out[7] = (byte) flags;
		for (int b = 1, at = 8; b <= 4; b <<= 1)
			if ((flags & b) != 0 && at + 8 <= out.length) {
				RaidAgentStandIn.setInt(out, at, 4, 100);
				RaidAgentStandIn.setInt(out, at + 4, 4, e.progress);
				at += 8;
			}
		return out;
	}

	/** EI 0x41: byte 8 = partition index + 1 (0 all). Version 1: count 8, flags 12, tag 14, entries from 16; version
	 * 2: count 8, entry offset 18, name length 20 and offset 22 (one partition), entries from 24. */
	byte[] partitions(Entry e, byte[] ipb, byte[] out) {
		int k = ipb[8] & 0xFF, from = k == 0 ? 0 : k - 1, to = k == 0 ? e.parts.size() : k;
		if (k > e.parts.size())
			return DrivesPart.fail(out);
		int at = ipb[1] == 2 ? 24 : 16;
		out[8] = (byte) (to - from);
		if (k > 0)
			out[14] = (byte) ((long[]) e.parts.get(from))[2];
		if (ipb[1] == 2)
			RaidAgentStandIn.setInt(out, 18, 2, at);
		for (int i = from; i < to && at + 16 <= out.length; i++, at += 16) {
			long[] p = (long[]) e.parts.get(i);
			RaidAgentStandIn.setInt(out, at, 8, p[0]);
			RaidAgentStandIn.setInt(out, at + 8, 8, p[1]);
		}
		if (ipb[1] == 2 && k > 0) {
			byte[] name = ((String) e.names.get(from)).getBytes();
			int n = Math.max(0, Math.min(name.length, out.length - at));
			RaidAgentStandIn.setInt(out, 20, 2, n);
			RaidAgentStandIn.setInt(out, 22, 2, at);
			System.arraycopy(name, 0, out, at, n);
		}
		return out;
	}

	/** EI 0x42: count 8 and {start, sectors} entries from 12 (laid end to end within the size), or (count 0) the name
	 * of partition byte 10 - 1 (length 20, text 24). A partition keeps its tag while its start stays. */
	byte[] setPartitions(Entry e, byte[] ipb, byte[] out) {
		int n = ipb[8] & 0xFF;
		if (n == 0) {
			int k = (ipb[10] & 0xFF) - 1;
			if (k < 0 || k >= e.parts.size())
				return DrivesPart.fail(out);
			e.names.set(k, new String(ipb, 24, Math.min(RaidAgentStandIn.getInt(ipb, 20, 2), ipb.length - 24)));
			return out;
		}
		List parts = new ArrayList(), names = new ArrayList();
		long next = 0;
		for (int i = 0; i < n && 12 + 16 * i + 16 <= ipb.length; i++) {
			long start = RaidAgentStandIn.getInt(ipb, 12 + 16 * i, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 16 + 16 * i, 4) << 32;
			long size = RaidAgentStandIn.getInt(ipb, 20 + 16 * i, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 24 + 16 * i, 4) << 32;
			if (start != next || size <= 0)
				return refuse(out);
			next = start + size;
			long tag = -1;
			for (int j = 0; j < e.parts.size(); j++)
				if (((long[]) e.parts.get(j))[0] == start) {
					tag = ((long[]) e.parts.get(j))[2];
					names.add(e.names.get(j));
				}
			if (tag < 0)
				names.add("");
			parts.add(new long[] {start, size, tag < 0 ? e.nextTag++ : tag});
		}
		if (parts.size() != n || next > sectors(e))
			return refuse(out);
		e.parts = parts;
		e.names = names;
		return out;
	}

	// helpers

	/** The drives (4-byte channel, ID, LUN entries) or (ids) logical drive IDs at ipb[at..]; null unless all are free. */
	List memberDrives(int did, byte[] ipb, int at, int n) {
		return memberDrives(did, ipb, at, n, false);
	}

	List memberDrives(int did, byte[] ipb, int at, int n, boolean ids) {
		List members = new ArrayList();
		for (int i = 0; i < n; i++) {
			if (at + 4 * i + 4 > ipb.length)
				return null;
			if (ids) {
				Entry x = find(did, RaidAgentStandIn.getInt(ipb, at + 4 * i, 4));
				if (x == null || volume(x) || container(x) != null)
					return null;
				members.add(Integer.valueOf(idOf(x)));
				continue;
			}
			DrivesPart.Drive d = drives.drive(did, ipb, at + 4 * i);
			if (d == null || DrivesPart.get(drives.diskDef, d.rec, "LogicalDriveID") != 0)
				return null;
			int st = DrivesPart.get(drives.diskDef, d.rec, "DriveStatus");
			if (st != 0 && st != 2 || members.contains(d))
				return null;
			members.add(d);
		}
		return members.size() == 0 ? null : members;
	}

	void freeDrives(Entry e) {
		for (int i = 0; i < drives.drives.size(); i++) {
			DrivesPart.Drive d = (DrivesPart.Drive) drives.drives.get(i);
			if (d.did == e.did && DrivesPart.get(drives.diskDef, d.rec, "LogicalDriveID") == idOf(e)
					&& DrivesPart.get(drives.diskDef, d.rec, "DriveStatus") == 1) {
				DrivesPart.set(drives.diskDef, d.rec, "LogicalDriveID", 0);
				DrivesPart.set(drives.diskDef, d.rec, "DriveStatus", 2); // used drive
			}
		}
	}

	Entry newEntry(int did, String defName) {
		Entry e = new Entry();
		e.did = did;
		e.defName = defName;
		try {
			e.def = RaidAgentStandIn.readDef(defName);
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		e.rec = new byte[124];
		int id = 0;
		for (int i = 0; i < entries.size(); i++)
			if (((Entry) entries.get(i)).did == did)
				id = Math.max(id, idOf((Entry) entries.get(i)));
		set(e, defName.equals("logicalVolume.def") ? "LogicalVolumeID" : "LogicalDriveID", id == 0 ? did << 20 | 1 : id + 1);
		return e;
	}

	/** Writes the members of a 0x62 volume record: count, and IDs from 20. */
	void setMembers(Entry e) {
		if (!e.defName.equals("logicalVolume.def"))
			return;
		set(e, "LogicalDriveCount", e.members.size());
		for (int i = 0; i < e.members.size(); i++)
			RaidAgentStandIn.setInt(e.rec, 20 + 4 * i, 4, ((Integer) e.members.get(i)).intValue());
	}

	void addPart(Entry e, long start, long size) {
		e.parts.add(new long[] {start, size, e.nextTag++});
		e.names.add("");
	}

	/** The size in sectors. */
	long sectors(Entry e) {
		if (e.defName.equals("logicalVolume.def"))
			return get(e, "LogicalVolumeSize") << get(e, "BlockSizeIndex") >> 9;
		if (e.defName.equals("logicalDrive342.def"))
			return get(e, "CurrentUsableLogicalDriveSize") << get(e, "StripeBlockSizeIndex") >> 9;
		return get(e, "CurrentUsableLogicalDriveSize");
	}

	static byte[] list(byte[] out, List ids) {
		out[8] = (byte) ids.size();
		for (int i = 0; i < ids.size() && 16 + 4 * i <= out.length; i++)
			RaidAgentStandIn.setInt(out, 12 + 4 * i, 4, ((Integer) ids.get(i)).intValue());
		return out;
	}

	static byte[] refuse(byte[] out) {
		RaidAgentStandIn.setInt(out, 4, 2, REFUSED);
		return out;
	}

	Entry find(int did, int id) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Entry e = (Entry) i.next();
			if (e.did == did && id != 0 && idOf(e) == id)
				return e;
		}
		return null;
	}

	/** The volume holding this logical drive, if any. */
	Entry container(Entry x) {
		for (int i = 0; i < entries.size(); i++) {
			Entry v = (Entry) entries.get(i);
			if (v.did == x.did && v.members.contains(Integer.valueOf(idOf(x))))
				return v;
		}
		return null;
	}

	static boolean volume(Entry e) {
		return e.defName.equals("logicalVolume.def") || e.def.containsKey("identifierentry") && (get(e, "IdentifierEntry") & 0x80) != 0;
	}

	static int idOf(Entry e) {
		return (int) get(e, e.defName.equals("logicalVolume.def") ? "LogicalVolumeID" : "LogicalDriveID");
	}

	static long get(Entry e, String key) {
		int[] f = (int[]) e.def.get(key.toLowerCase());
		long v = 0;
		for (int i = 0; i < f[1]; i++)
			v |= (e.rec[f[0] + i] & 0xFFL) << (8 * i);
		return v;
	}

	static void set(Entry e, String key, long v) {
		int[] f = (int[]) e.def.get(key.toLowerCase());
		RaidAgentStandIn.setInt(e.rec, f[0], f[1], v);
	}
}
