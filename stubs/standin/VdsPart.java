package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for the agent's VDS side (client type 7): pass-through IPBs `00 00 code ...` with deviceID 0,
 * and VDS events (ops 8 and 9 with deviceID 0). It is no Virtual Disk Service: it lists the objects of its data
 * file and changes them as the client's set/create/delete commands say, so that a later list shows the change.
 *
 * Data-file entries:
 *   vds <kind> [in=x<guid>]... <record>   one object; in= names the objects it belongs to (provider, subsystem,
 *                                          drive, LUN, plex, pack, disk, volume), by which lists are filtered
 *   vdsevent <record>                      one 152-byte VDS event record
 * Kinds: hwprovider subsystem drive driveextent lun lunplex plexextent controller ctrllun activectrl
 *        swprovider hbaport pack disk partition diskextent volume path volplex volextent.
 * Records of size-prefixed kinds get their u32 size at 0; ctrllun/activectrl records are made from the
 * second in= (u32 size, GUID). A disk with no in= is unallocated.
 */
public class VdsPart implements RaidAgentStandIn.Part {
	static final int NOT_FOUND = 0x80042405; // VDS_E_OBJECT_NOT_FOUND

	static class Obj {
		String kind;
		byte[] rec;
		List refs = new ArrayList();

		byte[] id() {
			return RaidAgentStandIn.slice(rec, sized(kind) ? 4 : 0, 16);
		}

		boolean in(byte[] guid) {
			for (int i = 0; i < refs.size(); i++)
				if (Arrays.equals((byte[]) refs.get(i), guid))
					return true;
			return false;
		}
	}

	/** list code -> {kind, IPB offset of the owner's GUID (-1 none), count width} */
	static final Map LISTS = new HashMap();
	static {
		list(0x91, "hwprovider", -1, 2);
		list(0x92, "subsystem", 4, 2);
		list(0x93, "drive", 20, 2);
		list(0x95, "driveextent", 36, 2);
		list(0x94, "lun", 20, 2);
		list(0x97, "lunplex", 36, 2);
		list(0x98, "plexextent", 52, 2);
		list(0x96, "controller", 20, 2);
		list(0x99, "ctrllun", 36, 2);
		list(0x209, "activectrl", 36, 2);
		list(0x400, "swprovider", -1, 2);
		list(0x103, "hbaport", -1, 2);
		list(0x401, "pack", 4, 2);
		list(0x402, "disk", 20, 2);
		list(0x104, "disk", -1, 2);
		list(0x404, "partition", 36, 4);
		list(0x409, "diskextent", 36, 4);
		list(0x500, "volume", 20, 4);
		list(0x603, "path", 4, 4);
		list(0x501, "volplex", 36, 4);
		list(0x502, "volextent", 52, 4);
	}

	static void list(int code, String kind, int owner, int width) {
		LISTS.put(Integer.valueOf(code), new Object[] {kind, Integer.valueOf(owner), Integer.valueOf(width)});
	}

	static boolean sized(String kind) {
		return Arrays.asList(new String[] {"hwprovider", "subsystem", "drive", "lun", "controller", "ctrllun", "activectrl",
				"swprovider", "pack", "volume"}).contains(kind);
	}

	/** Kinds whose objects are found by their id (the others are links, extents and values of another object). */
	static boolean named(String kind) {
		return Arrays.asList(new String[] {"hwprovider", "subsystem", "drive", "lun", "lunplex", "controller", "swprovider",
				"hbaport", "pack", "disk", "volume", "volplex"}).contains(kind);
	}

	/** Kinds of fixed-size records and their sizes. */
	static final String[] FIXED = {"driveextent", "plexextent", "lunplex", "hbaport", "disk", "partition", "diskextent", "volplex", "volextent"};
	static final int[] FIXED_SIZE = {44, 44, 44, 48, 68, 28, 72, 48, 72};

	final List objs = new ArrayList();
	final List events = new ArrayList();
	int serial;

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		if (t.get(0).equals("vdsevent")) {
			events.add(RaidAgentStandIn.grow(RaidAgentStandIn.record(t.subList(1, t.size())), 152));
			return true;
		}
		if (!t.get(0).equals("vds"))
			return false;
		Obj o = new Obj();
		o.kind = (String) t.get(1);
		List fields = new ArrayList();
		for (int i = 2; i < t.size(); i++) {
			String s = (String) t.get(i);
			if (s.startsWith("in=x"))
				o.refs.add(RaidAgentStandIn.unhex(s.substring(4)));
			else
				fields.add(s);
		}
		o.rec = RaidAgentStandIn.record(fields);
		if (o.kind.equals("ctrllun") || o.kind.equals("activectrl"))
			o.rec = link((byte[]) o.refs.get(1));
		add(o);
		return true;
	}

	void add(Obj o) {
		int i = Arrays.asList(FIXED).indexOf(o.kind);
		if (i >= 0)
			o.rec = RaidAgentStandIn.grow(o.rec, FIXED_SIZE[i]);
		if (sized(o.kind))
			RaidAgentStandIn.setInt(o.rec, 0, 4, o.rec.length);
		objs.add(o);
	}

	static byte[] link(byte[] guid) {
		byte[] rec = new byte[20];
		System.arraycopy(guid, 0, rec, 4, 16);
		return rec;
	}

	public byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session, RaidAgentStandIn.Request r,
			int outputSize, int[] status) throws IOException {
		if (r.deviceID != 0)
			return null;
		if (r.op == 8) { // register: current and earliest event index
			byte[] rc = new byte[20];
			RaidAgentStandIn.setInt(rc, 4, 4, events.size());
			return rc;
		}
		if (r.op == 9)
			return events(RaidAgentStandIn.getInt(r.payload, 4, 4), outputSize);
		if ((r.op != 3 && r.op != 4) || r.ipb == null || r.ipb.length < 4 || r.ipb[0] != 0 || r.ipb[1] != 0)
			return null;
		int code = RaidAgentStandIn.getInt(r.ipb, 2, 2);
		synchronized (this) {
			byte[] data;
			try {
				data = command(code, r.ipb);
			} catch (IllegalStateException e) {
				byte[] rc = new byte[12];
				RaidAgentStandIn.setInt(rc, 2, 2, code);
				RaidAgentStandIn.setInt(rc, 4, 4, NOT_FOUND);
				return rc;
			}
			if (data == null)
				return null;
			byte[] rc = new byte[12 + data.length];
			RaidAgentStandIn.setInt(rc, 2, 2, code);
			System.arraycopy(data, 0, rc, 12, data.length);
			return rc;
		}
	}

	byte[] events(int index, int outputSize) {
		int start = Math.min(index, events.size());
		int n = Math.max(0, Math.min(events.size() - start, (outputSize - 8) / 152));
		byte[] rc = new byte[8 + 152 * n];
		RaidAgentStandIn.setInt(rc, 4, 4, start);
		for (int i = 0; i < n; i++)
			System.arraycopy((byte[]) events.get(start + i), 0, rc, 8 + 152 * i, 152);
		return rc;
	}

	/** The command data after the 12-byte header, or null for a code that is not VDS. */
	byte[] command(int code, byte[] p) throws IOException {
		Object[] l = (Object[]) LISTS.get(Integer.valueOf(code));
		if (l != null)
			return list((String) l[0], ((Integer) l[1]).intValue(), ((Integer) l[2]).intValue(), code, p);
		Obj o;
		long v;
		switch (code) {
		// hardware side
		case 0x120: // create LUN: size split over the drives named at the IPB's end
			int n = RaidAgentStandIn.getInt(p, 52, 4), ul = RaidAgentStandIn.getInt(p, 48, 4);
			for (int i = 0; i < n; i++)
				find(guid(p, p.length - 16 * (n - i)));
			o = create("lun", 68, find(guid(p, 20)).id());
			set(o, "vdsLun.def", "LUNSize", v = getLong(p, 40));
			set(o, "vdsLun.def", "type", RaidAgentStandIn.getInt(p, 36, 2));
			set(o, "vdsLun.def", "status", 1);
			string(o, "vdsLun.def", "FriendlyName", ("LUN " + serial).getBytes());
			string(o, "vdsLun.def", "UnmaskingList", RaidAgentStandIn.slice(p, 56, ul));
			for (int i = 0; i < n; i++) {
				byte[] drive = guid(p, p.length - 16 * (n - i));
				Obj e = new Obj();
				e.kind = "driveextent";
				e.rec = new byte[44];
				System.arraycopy(drive, 0, e.rec, 0, 16);
				System.arraycopy(o.id(), 0, e.rec, 16, 16);
				set(e, "vdsExtent.def", "size", v / n);
				set(e, "vdsExtent.def", "Used", 1);
				e.refs.add(drive);
				e.refs.add(o.id());
				add(e);
			}
			return new byte[0];
		case 0x200: // delete LUN
			remove(guid(p, 36));
			return new byte[0];
		case 0x215: // LUN name
			string(find(guid(p, 4)), "vdsLun.def", "FriendlyName", RaidAgentStandIn.slice(p, 24, RaidAgentStandIn.getInt(p, 20, 4)));
			return new byte[0];
		case 0x201: { // add LUN plex: the second LUN becomes a plex of the first
			Obj lun2 = find(guid(p, 84));
			makePlex(find(guid(p, 36)), lun2, "lunplex", 44, "vdsLunPlex.def", get(lun2, "vdsLun.def", "LUNSize"));
			return new byte[0];
		}
		case 0x202: // remove LUN plex
			remove(guid(p, 52));
			return new byte[0];
		case 0x203: // max extend size: unused space of the named drives
			v = 0;
			for (int i = 0; i < RaidAgentStandIn.getInt(p, 52, 2); i++) {
				o = find(guid(p, 54 + 16 * i));
				v += getLong(o.rec, 20);
				for (int j = 0; j < objs.size(); j++) {
					Obj e = (Obj) objs.get(j);
					if (e.kind.equals("driveextent") && e.in(o.id()) && get(e, "vdsExtent.def", "Used") != 0)
						v -= get(e, "vdsExtent.def", "size");
				}
			}
			byte[] rc = new byte[8];
			RaidAgentStandIn.setInt(rc, 0, 8, v);
			return rc;
		case 0x204: // extend LUN by
			o = find(guid(p, 36));
			set(o, "vdsLun.def", "LUNSize", get(o, "vdsLun.def", "LUNSize") + getLong(p, 52));
			return new byte[0];
		case 0x212: // shrink LUN by
			o = find(guid(p, 36));
			set(o, "vdsLun.def", "LUNSize", get(o, "vdsLun.def", "LUNSize") - getLong(p, 52));
			return new byte[0];
		case 0x213: // recover LUN
			find(guid(p, 36));
			return new byte[0];
		case 0x205: { // LUN hints
			find(guid(p, 36));
			Obj h = hint(guid(p, 36));
			return h == null ? new byte[52] : h.rec;
		}
		case 0x206: { // apply LUN hints
			find(guid(p, 36));
			Obj h = hint(guid(p, 36));
			if (h == null) {
				h = new Obj();
				h.kind = "hint";
				h.refs.add(guid(p, 36));
				add(h);
			}
			h.rec = RaidAgentStandIn.slice(p, 52, 52);
			return new byte[0];
		}
		case 0x207: // LUN status
			set(find(guid(p, 36)), "vdsLun.def", "status", RaidAgentStandIn.getInt(p, 52, 2));
			return new byte[0];
		case 0x208: // LUN unmasking list
			string(find(guid(p, 36)), "vdsLun.def", "UnmaskingList", RaidAgentStandIn.slice(p, 54, RaidAgentStandIn.getInt(p, 52, 2)));
			return new byte[0];
		case 0x210: { // associate controllers: the active ones are listed by 0x209
			byte[] lun = find(guid(p, 36)).id();
			for (int i = objs.size() - 1; i >= 0; i--)
				if (((Obj) objs.get(i)).kind.equals("activectrl") && ((Obj) objs.get(i)).in(lun))
					objs.remove(i);
			for (int i = 0; i < RaidAgentStandIn.getInt(p, 52, 2); i++) {
				Obj a = new Obj();
				a.kind = "activectrl";
				a.refs.add(lun);
				a.refs.add(find(guid(p, 56 + 16 * i)).id());
				a.rec = link((byte[]) a.refs.get(1));
				add(a);
			}
			return new byte[0];
		}
		case 0x121: // subsystem status
			set(find(guid(p, 20)), "subsystem.def", "status", RaidAgentStandIn.getInt(p, 36, 2));
			return new byte[0];
		case 0x122: // drive status
			set(find(guid(p, 36)), "vdsDrive.def", "status", RaidAgentStandIn.getInt(p, 52, 2));
			return new byte[0];
		case 0x123: // controller status
			set(find(guid(p, 36)), "vdsController.def", "status", RaidAgentStandIn.getInt(p, 52, 2));
			return new byte[0];
		case 0x124: { // replace drive: its extents move to the replacement
			byte[] orig = find(guid(p, 36)).id(), repl = find(guid(p, 52)).id();
			for (int i = 0; i < objs.size(); i++) {
				o = (Obj) objs.get(i);
				if ((o.kind.equals("driveextent") || o.kind.equals("plexextent")) && Arrays.equals(guid(o.rec, 0), orig)) {
					if (o.in(orig))
						o.refs.set(refIndex(o, orig), repl);
					System.arraycopy(repl, 0, o.rec, 0, 16);
				}
			}
			return new byte[0];
		}
		case 0x125: // reset controller
			find(guid(p, 36));
			return new byte[0];
		case 0x126: // maintenance of a subsystem, controller or drive
			find(guid(p, 22));
			return new byte[0];
		case 0x300: // drive flag
		case 0x301:
			o = find(guid(p, 36));
			v = get(o, "vdsDrive.def", "flag");
			set(o, "vdsDrive.def", "flag", code == 0x300 ? v | RaidAgentStandIn.getInt(p, 52, 4) : v & ~RaidAgentStandIn.getInt(p, 52, 4));
			return new byte[0];
		case 0x1000: // refresh / re-enumerate a provider
		case 0x1003:
			find(guid(p, 4));
			return new byte[0];
		case 0x1002: // re-enumerate
			return new byte[0];
		// host side
		case 0x405: { // create partition
			o = find(guid(p, 4));
			Obj part = new Obj();
			part.kind = "partition";
			part.rec = new byte[28];
			set(part, "vdsPartition.def", "offset", getLong(p, 20));
			set(part, "vdsPartition.def", "size", getLong(p, 28));
			set(part, "vdsPartition.def", "Style", RaidAgentStandIn.getInt(p, 36, 4));
			set(part, "vdsPartition.def", "number", ++serial);
			part.refs.add(o.id());
			add(part);
			return new byte[0];
		}
		case 0x406: // delete partition at an offset
			objs.remove(partition(guid(p, 36), getLong(p, 52)));
			return new byte[0];
		case 0x407: // format partition
			partition(guid(p, 36), getLong(p, 52));
			return new byte[0];
		case 0x403: // disk partition style
			set(find(guid(p, 36)), "vdsDisk.def", "PartitionStyle", RaidAgentStandIn.getInt(p, 52, 4));
			return new byte[0];
		case 0x408: // clean disk: no partitions left
			o = find(guid(p, 36));
			for (int i = objs.size() - 1; i >= 0; i--)
				if (((Obj) objs.get(i)).kind.equals("partition") && ((Obj) objs.get(i)).in(o.id()))
					objs.remove(i);
			return new byte[0];
		case 0x410: // disk flag
		case 0x411:
			o = find(guid(p, 36));
			v = get(o, "vdsDisk.def", "Flags");
			set(o, "vdsDisk.def", "Flags", code == 0x410 ? v | RaidAgentStandIn.getInt(p, 52, 4) : v & ~RaidAgentStandIn.getInt(p, 52, 4));
			return new byte[0];
		case 0x1001: { // free bytes of the volume with this access path (its whole size: no files here)
			o = path(null, new String(RaidAgentStandIn.slice(p, 8, RaidAgentStandIn.getInt(p, 4, 4))));
			byte[] free = new byte[24];
			RaidAgentStandIn.setInt(free, 16, 8, get(find((byte[]) o.refs.get(0)), "vdsVolume.def", "size"));
			return free;
		}
		case 0x508: { // create volume on the input disks
			o = create("volume", 60, find(guid(p, 20)).id());
			set(o, "vdsVolume.def", "Type", RaidAgentStandIn.getInt(p, 36, 4));
			set(o, "vdsVolume.def", "Status", 1);
			set(o, "vdsVolume.def", "size", inputSize(p, 44, RaidAgentStandIn.getInt(p, 40, 4)));
			string(o, "vdsVolume.def", "Name", ("Volume " + serial).getBytes());
			return new byte[0];
		}
		case 0x504: // extend volume by the input disks
			o = find(guid(p, 36));
			set(o, "vdsVolume.def", "size", get(o, "vdsVolume.def", "size") + inputSize(p, 56, RaidAgentStandIn.getInt(p, 52, 4)));
			return new byte[0];
		case 0x510: // shrink volume by
			o = find(guid(p, 4));
			set(o, "vdsVolume.def", "size", get(o, "vdsVolume.def", "size") - getLong(p, 20));
			return new byte[0];
		case 0x505: { // add volume: the second volume becomes a plex of the first
			Obj vol2 = find(guid(p, 52));
			makePlex(find(guid(p, 36)), vol2, "volplex", 48, "vdsVolumePlex.def", get(vol2, "vdsVolume.def", "size"));
			return new byte[0];
		}
		case 0x506: { // break volume: the plex becomes a volume of its own
			o = find(guid(p, 36));
			Obj plex = find(guid(p, 52));
			Obj vol = create("volume", 60, guid(p, 20));
			set(vol, "vdsVolume.def", "size", get(plex, "vdsVolumePlex.def", "Size"));
			set(vol, "vdsVolume.def", "Type", get(o, "vdsVolume.def", "Type"));
			string(vol, "vdsVolume.def", "Name", ("Volume " + serial).getBytes());
			objs.remove(plex);
			return new byte[0];
		}
		case 0x507: // remove volume plex
			find(guid(p, 36));
			objs.remove(find(guid(p, 52)));
			return new byte[0];
		case 0x509: // delete volume
			remove(guid(p, 4));
			return new byte[0];
		case 0x503: // repair volume plex
			find(guid(p, 52));
			return new byte[0];
		case 0x511: // volume flag
		case 0x512:
			o = find(guid(p, 4));
			v = get(o, "vdsVolume.def", "Flags");
			set(o, "vdsVolume.def", "Flags", code == 0x511 ? v | RaidAgentStandIn.getInt(p, 20, 4) : v & ~RaidAgentStandIn.getInt(p, 20, 4));
			return new byte[0];
		case 0x416: // create pack
			return create("pack", 36, find(guid(p, 4)).id()).id();
		case 0x412: // add disk to pack
			move(find(guid(p, 20)), find(guid(p, 4)).id());
			return new byte[0];
		case 0x413: { // migrate disks
			byte[] target = find(guid(p, 20)).id();
			for (int i = 0; i < RaidAgentStandIn.getInt(p, 44, 4); i++)
				move(find(guid(p, 48 + 16 * i)), target);
			return new byte[8];
		}
		case 0x417: { // drive letter of a partition
			o = letter(guid(p, 4), getLong(p, 20));
			return new byte[] {o == null ? 0 : o.rec[8]};
		}
		case 0x418: // assign drive letter
			find(guid(p, 4));
			o = letter(guid(p, 4), getLong(p, 20));
			if (o == null) {
				o = new Obj();
				o.kind = "letter";
				o.rec = new byte[9];
				RaidAgentStandIn.setInt(o.rec, 0, 8, getLong(p, 20));
				o.refs.add(guid(p, 4));
				add(o);
			}
			o.rec[8] = p[28];
			return new byte[0];
		case 0x419: // delete drive letter
			o = letter(guid(p, 4), getLong(p, 20));
			if (o == null || o.rec[8] != p[28])
				throw new IllegalStateException();
			objs.remove(o);
			return new byte[0];
		case 0x602: { // add access path
			o = new Obj();
			o.kind = "path";
			byte[] s = RaidAgentStandIn.slice(p, 24, RaidAgentStandIn.getInt(p, 20, 4));
			o.rec = new byte[4 + s.length];
			RaidAgentStandIn.setInt(o.rec, 0, 4, s.length);
			System.arraycopy(s, 0, o.rec, 4, s.length);
			o.refs.add(find(guid(p, 4)).id());
			add(o);
			return new byte[0];
		}
		case 0x605: // delete access path
			objs.remove(path(guid(p, 4), new String(RaidAgentStandIn.slice(p, 24, RaidAgentStandIn.getInt(p, 22, 2)))));
			return new byte[0];
		case 0x606: // mount / dismount volume
		case 0x607:
			find(guid(p, 4));
			return new byte[0];
		}
		return null;
	}

	byte[] list(String kind, int owner, int width, int code, byte[] p) {
		byte[] id = owner < 0 ? null : guid(p, owner);
		List recs = new ArrayList();
		int len = width;
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.kind.equals(kind) && (id != null ? o.in(id) : code != 0x104 || o.refs.isEmpty())) {
				recs.add(o.rec);
				len += o.rec.length;
			}
		}
		byte[] rc = new byte[len];
		RaidAgentStandIn.setInt(rc, 0, width, recs.size());
		int off = width;
		for (int i = 0; i < recs.size(); i++) {
			byte[] rec = (byte[]) recs.get(i);
			System.arraycopy(rec, 0, rc, off, rec.length);
			off += rec.length;
		}
		return rc;
	}

	/** The object with this id; IllegalStateException (VDS "not found") if none. */
	Obj find(byte[] id) {
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (named(o.kind) && Arrays.equals(o.id(), id))
				return o;
		}
		throw new IllegalStateException();
	}

	/** Turns member (a LUN or volume) into a plex of parent, the plex record keeping the member's id and size. */
	void makePlex(Obj parent, Obj member, String kind, int recSize, String def, long size) throws IOException {
		Obj plex = new Obj();
		plex.kind = kind;
		plex.rec = new byte[recSize];
		System.arraycopy(member.id(), 0, plex.rec, 0, 16);
		set(plex, def, "Size", size);
		plex.refs.add(parent.id());
		remove(member.id());
		add(plex);
	}

	/** Removes an object and, in turn, every object that belongs to it. */
	void remove(byte[] id) {
		objs.remove(find(id));
		List owned = new ArrayList();
		for (int i = 0; i < objs.size(); i++)
			if (((Obj) objs.get(i)).in(id))
				owned.add(objs.get(i));
		for (int i = 0; i < owned.size(); i++) {
			Obj o = (Obj) owned.get(i);
			if (named(o.kind) && objs.contains(o))
				remove(o.id());
			else
				objs.remove(o);
		}
	}

	Obj create(String kind, int size, byte[] owner) {
		Obj o = new Obj();
		o.kind = kind;
		o.rec = new byte[size];
		RaidAgentStandIn.setInt(o.rec, 4, 4, 0x5354414E);
		RaidAgentStandIn.setInt(o.rec, 8, 4, ++serial);
		RaidAgentStandIn.setInt(o.rec, 12, 8, System.identityHashCode(o));
		o.refs.add(owner);
		add(o);
		return o;
	}

	void move(Obj disk, byte[] pack) {
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.kind.equals("pack") && disk.in(o.id()))
				disk.refs.remove(refIndex(disk, o.id()));
		}
		disk.refs.add(pack);
	}

	Obj hint(byte[] lun) {
		for (int i = 0; i < objs.size(); i++)
			if (((Obj) objs.get(i)).kind.equals("hint") && ((Obj) objs.get(i)).in(lun))
				return (Obj) objs.get(i);
		return null;
	}

	Obj letter(byte[] disk, long offset) {
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.kind.equals("letter") && o.in(disk) && getLong(o.rec, 0) == offset)
				return o;
		}
		return null;
	}

	Obj partition(byte[] disk, long offset) throws IOException {
		find(disk);
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.kind.equals("partition") && o.in(disk) && get(o, "vdsPartition.def", "offset") == offset)
				return o;
		}
		throw new IllegalStateException();
	}

	/** The access path object of a volume (or of any volume when vol is null). */
	Obj path(byte[] vol, String path) {
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.kind.equals("path") && (vol == null || o.in(vol)) && new String(o.rec, 4, o.rec.length - 4).equalsIgnoreCase(path))
				return o;
		}
		throw new IllegalStateException();
	}

	static long inputSize(byte[] p, int off, int n) {
		long v = 0;
		for (int i = 0; i < n; i++)
			v += getLong(p, off + 48 * i + 16);
		return v;
	}

	static int refIndex(Obj o, byte[] id) {
		for (int i = 0; i < o.refs.size(); i++)
			if (Arrays.equals((byte[]) o.refs.get(i), id))
				return i;
		return -1;
	}

	static byte[] guid(byte[] p, int off) {
		return RaidAgentStandIn.slice(p, off, 16);
	}

	static long getLong(byte[] b, int off) {
		return (RaidAgentStandIn.getInt(b, off, 4) & 0xFFFFFFFFL) | ((long) RaidAgentStandIn.getInt(b, off + 4, 4) << 32);
	}

	static long get(Obj o, String def, String key) throws IOException {
		int[] f = field(def, key);
		return f[1] > 4 ? getLong(o.rec, f[0]) : RaidAgentStandIn.getInt(o.rec, f[0], f[1]) & 0xFFFFFFFFL;
	}

	static void set(Obj o, String def, String key, long v) throws IOException {
		int[] f = field(def, key);
		RaidAgentStandIn.setInt(o.rec, f[0], f[1], v);
	}

	/** Puts a string at the record's end and points its Offset/Length fields at it. */
	void string(Obj o, String def, String name, byte[] s) throws IOException {
		int off = o.rec.length;
		o.rec = RaidAgentStandIn.grow(o.rec, off + s.length);
		System.arraycopy(s, 0, o.rec, off, s.length);
		set(o, def, name + "Offset", off);
		set(o, def, name + "Length", s.length);
		RaidAgentStandIn.setInt(o.rec, 0, 4, o.rec.length);
	}

	static int[] field(String def, String key) throws IOException {
		int[] f = (int[]) RaidAgentStandIn.readDef(def).get(key.toLowerCase());
		if (f == null)
			throw new IOException("no key " + key + " in " + def);
		return f;
	}
}
