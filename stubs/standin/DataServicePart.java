package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part for the controller's data services (snapshots): EI get-config page 1/2 data-service blocks (no
 * controller: it answers from its data and keeps what the client creates, changes and deletes). Entries:
 *   "dataservice <deviceID> code=<n> [<GlobalAttribute>=<value> ...]"  the "Quadefen Data Services" interface code
 *                                                   and the global ("ActivatableFeatures") attributes
 *   "sas|me|bas|bat <deviceID> <record> [attr:<Key>=<value> ...]"  a repository, media extent, snapshot set or image
 *                                                   (laid out by dsSAS.def, dsSASMediaExtent.def, dsBAS.def, dsBAT.def;
 *                                                   objects start with their SAS[, ME or BAS[, BAT]] UIDs) and its
 *                                                   attributes (names, comments, thresholds, schedules)
 * Request block from IPB[8]: code u16, 0 u16, 0 0, 1 u16, opcode [16], object type [17], data from [20]. Reply: the
 * data-service op, status and additional status at out[18..23], the object from out[24]. Media extents and snapshot
 * sets must lie on a partition of a logical drive of LogicalPart (LD ID and partition tag).
 */
public class DataServicePart implements RaidAgentStandIn.Part {
	static final int SAS = 1, ME = 2, BAS = 0x11, BAT = 0x12;
	static final int BAD_CODE = 1, REFUSED = 2, NOT_FOUND = 3;
	static final long BASETIME = 946598400L;

	static class Service {
		int did, code;
		Map globals = new LinkedHashMap(); // name -> Integer
	}

	static class Obj {
		int did, type;
		Map def;
		byte[] rec;
		Map attrs = new LinkedHashMap(); // key -> byte[]
	}

	final List services = new ArrayList();
	final List objs = new ArrayList();
	LogicalPart logical;

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (kind.equals("dataservice")) {
			Service s = new Service();
			s.did = RaidAgentStandIn.number((String) t.get(1));
			for (int i = 2; i < t.size(); i++) {
				String[] kv = ((String) t.get(i)).split("=", 2);
				if (kv[0].equals("code"))
					s.code = RaidAgentStandIn.number(kv[1]);
				else
					s.globals.put(kv[0], Integer.valueOf(RaidAgentStandIn.number(kv[1])));
			}
			services.add(s);
			return true;
		}
		int type = kind.equals("sas") ? SAS : kind.equals("me") ? ME : kind.equals("bas") ? BAS : kind.equals("bat") ? BAT : 0;
		if (type == 0)
			return false;
		Obj o = newObj(RaidAgentStandIn.number((String) t.get(1)), type);
		List fields = new ArrayList();
		fields.add("def=" + defName(type));
		for (int i = 2; i < t.size(); i++) {
			String f = (String) t.get(i);
			if (f.startsWith("attr:")) {
				String[] kv = f.substring(5).split("=", 2);
				o.attrs.put(kv[0], value(kv[1]));
			} else
				fields.add(f);
		}
		byte[] r = RaidAgentStandIn.record(fields);
		System.arraycopy(r, 0, o.rec, 0, Math.min(r.length, o.rec.length));
		objs.add(o);
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) {
		byte[] ipb = r.ipb;
		if ((r.op != 3 && r.op != 4) || ipb == null || ipb.length < 20 || RaidAgentStandIn.getInt(ipb, 2, 2) != 1
				|| ipb[6] != 1 || ipb[7] != 2)
			return null;
		Service s = null;
		for (int i = 0; i < services.size(); i++)
			if (((Service) services.get(i)).did == r.deviceID)
				s = (Service) services.get(i);
		if (s == null)
			return null;
		if (logical == null)
			for (int i = 0; i < agent.parts.length; i++)
				if (agent.parts[i] instanceof LogicalPart)
					logical = (LogicalPart) agent.parts[i];
		byte[] out = new byte[Math.max(outputSize, 24)];
		System.arraycopy(ipb, 0, out, 0, 4);
		ipb = RaidAgentStandIn.grow(ipb, 80); // structures shorter than their layout read as zeros
		if (RaidAgentStandIn.getInt(ipb, 14, 2) == 0)
			return identifier(s, ipb, out);
		int op = ipb[16] & 0xFF, type = ipb[17] & 0xFF, did = r.deviceID;
		RaidAgentStandIn.setInt(out, 18, 2, op);
		if (RaidAgentStandIn.getInt(ipb, 8, 2) != s.code)
			return status(out, BAD_CODE);
		int n = type == SAS ? 1 : type == BAT ? 3 : type == ME || type == BAS ? 2 : 0;
		switch (op) {
		case 0x01: // get next: the object after the UID given, under the same parents
			if (n == 0)
				return status(out, REFUSED);
			Obj next = null;
			for (int i = 0; i < objs.size(); i++) {
				Obj o = (Obj) objs.get(i);
				if (o.did == did && o.type == type && sameIds(o, ipb, 20, n - 1) && uid(o, n - 1) > uid(ipb, 12 + 8 * n)
						&& (next == null || uid(o, n - 1) < uid(next, n - 1)))
					next = o;
			}
			if (next == null)
				RaidAgentStandIn.setInt(out, 22, 2, 1); // no more
			return next == null ? out : DrivesPart.put(out, next.rec, 24);
		case 0x11: // get by identifier
			Obj o = find(did, type, ipb, 20);
			return o == null ? status(out, NOT_FOUND) : DrivesPart.put(out, o.rec, 24);
		case 0x21:
		case 0xA1:
			if (type == SAS)
				return createSAS(did, ipb, out);
			if (type == BAS)
				return createBAS(did, ipb, out);
			return type == BAT ? createBAT(did, ipb, out) : status(out, REFUSED);
		case 0x23:
		case 0xA3:
			o = type == SAS ? find(did, SAS, ipb, 24) : null;
			if (o == null)
				return status(out, NOT_FOUND);
			Obj me = extent(o, ipb, 20, out);
			return me == null ? out : DrivesPart.put(out, me.rec, 24);
		case 0x22:
		case 0xA2:
			return delete(did, type, ipb, out);
		case 0x12: // set parameter {index, mask, value}: the status flags
			o = find(did, type, ipb, 20);
			if (o == null)
				return status(out, NOT_FOUND);
			int at = 24 + 8 * n, index = RaidAgentStandIn.getInt(ipb, at, 4);
			String key = type == SAS && index == 8 ? "SASStatusFlags" : type == ME && index == 6 ? "MediaExtentStatusFlags"
					: type == BAS && index == 3 ? "BASStatusFlags" : null;
			if (key == null || ipb.length < at + 12)
				return status(out, REFUSED);
			int mask = RaidAgentStandIn.getInt(ipb, at + 4, 4);
			set(o, key, (get(o, key) & ~mask) | (RaidAgentStandIn.getInt(ipb, at + 8, 4) & mask));
			return out;
		case 0x13:
		case 0x14:
			return attribute(s, did, op, type, ipb, out);
		case 0x25:
			return type == BAT ? activate(did, ipb, out) : status(out, REFUSED);
		}
		return status(out, REFUSED);
	}

	/** Object interface identifiers: name at IPB[24] (length [22]); the code list at out[24] (count, offset, codes). */
	byte[] identifier(Service s, byte[] ipb, byte[] out) {
		int len = RaidAgentStandIn.getInt(ipb, 22, 2);
		if (!"Quadefen Data Services".equals(new String(ipb, 24, Math.max(0, Math.min(len, ipb.length - 24)))))
			return LogicalPart.refuse(out);
		RaidAgentStandIn.setInt(out, 20, 2, 6);
		RaidAgentStandIn.setInt(out, 22, 2, 8);
		RaidAgentStandIn.setInt(out, 24, 2, 1);
		RaidAgentStandIn.setInt(out, 26, 2, 4);
		RaidAgentStandIn.setInt(out, 28, 2, s.code);
		return out;
	}

	/** SAS create structure at 20: SAS UID 4, ME UID 12, then as an extent. */
	byte[] createSAS(int did, byte[] ipb, byte[] out) {
		long uid = RaidAgentStandIn.getInt(ipb, 24, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 28, 4) << 32;
		if (uid != 0 && find(did, SAS, ipb, 24) != null)
			return status(out, REFUSED);
		Obj sas = newObj(did, SAS);
		setUid(sas, 0, uid != 0 ? uid : nextUid(did, SAS, 0));
		set(sas, "SASStatusFlags", 0x10); // on-line, mounted
		set(sas, "MaximumMediaExtentCount", 8);
		set(sas, "DataAreaSectionSize", ipb[64]);
		set(sas, "InodeTableEntrySize", ipb[65]);
		objs.add(sas);
		if (extent(sas, ipb, 20, out) == null) {
			objs.remove(sas);
			return out;
		}
		return DrivesPart.put(out, sas.rec, 24);
	}

	/** A new media extent of the SAS from the structure at s: ME UID 12, LD 20, partition tag 24, offset 28 and size 36
	 * (sectors); null (status set) unless it lies free within the partition. */
	Obj extent(Obj sas, byte[] ipb, int s, byte[] out) {
		int did = sas.did, ld = RaidAgentStandIn.getInt(ipb, s + 20, 4), tag = RaidAgentStandIn.getInt(ipb, s + 24, 4);
		long off = RaidAgentStandIn.getInt(ipb, s + 28, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, s + 32, 4) << 32;
		long size = RaidAgentStandIn.getInt(ipb, s + 36, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, s + 40, 4) << 32;
		long[] part = partition(did, ld, tag);
		if (part == null) {
			status(out, NOT_FOUND);
			return null;
		}
		boolean free = size > 0 && off >= 0 && off + size <= part[1] && get(sas, "ActualMediaExtentCount") < get(sas, "MaximumMediaExtentCount");
		for (int i = 0; i < objs.size(); i++) {
			Obj x = (Obj) objs.get(i);
			if (x.did == did && x.type == ME && get(x, "LogicalMediaID") == media(ld, tag)
					&& off < get(x, "LogicalOffsetOfBaseOfMediaExtent") + get(x, "MediaExtentSize") && get(x, "LogicalOffsetOfBaseOfMediaExtent") < off + size)
				free = false;
		}
		if (!free) {
			status(out, REFUSED);
			return null;
		}
		Obj me = newObj(did, ME);
		setUid(me, 0, uid(sas, 0));
		setUid(me, 1, uid(ipb, s + 12) != 0 ? uid(ipb, s + 12) : nextUid(did, ME, 1));
		long das = get(sas, "DataAreaSectionSize");
		set(me, "MediaExtentStatusFlags", 0x10);
		set(me, "MediaExtentIndexInSAS", get(sas, "ActualMediaExtentCount"));
		set(me, "LogicalOffsetOfBaseOfMediaExtent", off);
		set(me, "LogicalMediaID", media(ld, tag));
		set(me, "MediaExtendBaseOffset", part[0] + off);
		set(me, "MediaExtentSize", size);
		set(me, "DataAreaSectionSize", das);
		set(me, "InodeTableEntrySize", get(sas, "InodeTableEntrySize"));
		set(me, "TotalNumberOfDataAreaSectionsInMediaExtent", size >> das);
		objs.add(me);
		set(sas, "ActualMediaExtentCount", get(sas, "ActualMediaExtentCount") + 1);
		set(sas, "TotalNumberOfDataAreaSections", get(sas, "TotalNumberOfDataAreaSections") + (size >> das));
		return me;
	}

	/** BAS create structure at 20: SAS UID 4, BAS UID 12, LD 28, partition tag 32, data block size index 36, maximum
	 * number of BATs 40. One BAS per source partition. */
	byte[] createBAS(int did, byte[] ipb, byte[] out) {
		Obj sas = find(did, SAS, ipb, 24);
		int ld = RaidAgentStandIn.getInt(ipb, 48, 4), tag = RaidAgentStandIn.getInt(ipb, 52, 4);
		if (sas == null || partition(did, ld, tag) == null)
			return status(out, NOT_FOUND);
		for (int i = 0; i < objs.size(); i++) {
			Obj x = (Obj) objs.get(i);
			if (x.did == did && x.type == BAS && get(x, "AffiliatedLogicalMediaID") == media(ld, tag))
				return status(out, REFUSED);
		}
		Obj bas = newObj(did, BAS);
		setUid(bas, 0, uid(sas, 0));
		setUid(bas, 1, nextUid(did, BAS, 1));
		set(bas, "BASStatusFlags", 0x10);
		set(bas, "MaximumNumberOfBlockAssociationTables", RaidAgentStandIn.getInt(ipb, 60, 4));
		set(bas, "AffiliatedLogicalMediaID", media(ld, tag));
		set(bas, "DataBlockSize", 1L << (ipb[56] & 0x1F));
		objs.add(bas);
		return DrivesPart.put(out, bas.rec, 24);
	}

	/** BAT create structure at 20: BAS UID 12, BAT UID 20. The new BAT takes the lowest free index of its set. */
	byte[] createBAT(int did, byte[] ipb, byte[] out) {
		Obj bas = byUid(did, BAS, 1, ipb, 32);
		if (bas == null)
			return status(out, NOT_FOUND);
		List bats = children(bas);
		if (bats.size() >= get(bas, "MaximumNumberOfBlockAssociationTables"))
			return status(out, REFUSED);
		int index = 0;
		for (int i = 0; i < bats.size(); i++)
			if (get((Obj) bats.get(i), "IndexOfBATInSetOfBATs") == index) {
				index++;
				i = -1;
			}
		Obj bat = newObj(did, BAT);
		setUid(bat, 0, uid(bas, 0));
		setUid(bat, 1, uid(bas, 1));
		setUid(bat, 2, nextUid(did, BAT, 2));
		set(bat, "IndexOfBATInSetOfBATs", index);
		set(bat, "BATCreationTime", now());
		objs.add(bat);
		set(bas, "ActualNumberOfBATs", bats.size() + 1);
		return DrivesPart.put(out, bat.rec, 24);
	}

	/** Activate (take the snapshot): act structure at 20, BAS UID 12, BAT UID 20 (0: the lowest index never activated). */
	byte[] activate(int did, byte[] ipb, byte[] out) {
		Obj bas = byUid(did, BAS, 1, ipb, 32), bat = null;
		if (bas == null)
			return status(out, NOT_FOUND);
		List bats = children(bas);
		long want = RaidAgentStandIn.getInt(ipb, 40, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(ipb, 44, 4) << 32;
		long seq = 0;
		for (int i = 0; i < bats.size(); i++) {
			Obj x = (Obj) bats.get(i);
			seq = Math.max(seq, get(x, "ActivationSequenceNumber"));
			if (want != 0 ? uid(x, 2) == want : get(x, "BATActivationActualTime") == 0
					&& (bat == null || get(x, "IndexOfBATInSetOfBATs") < get(bat, "IndexOfBATInSetOfBATs")))
				bat = x;
		}
		if (bat == null || get(bat, "BATActivationActualTime") != 0)
			return status(out, bat == null ? NOT_FOUND : REFUSED);
		set(bat, "ActivationSequenceNumber", seq + 1);
		set(bat, "BATActivationActualTime", now());
		set(bas, "CurrentlyActiveBlockAssociationTableUniqueID", uid(bat, 2));
		return DrivesPart.put(out, bat.rec, 24);
	}

	/** Delete a SAS (none of its BASs left; its extents go with it), a BAS with its BATs, or a BAT. */
	byte[] delete(int did, int type, byte[] ipb, byte[] out) {
		Obj o = find(did, type, ipb, 20);
		if (o == null || type == ME)
			return status(out, o == null ? NOT_FOUND : REFUSED);
		for (int i = 0; i < objs.size(); i++) {
			Obj x = (Obj) objs.get(i);
			if (type == SAS && x.did == did && x.type == BAS && uid(x, 0) == uid(o, 0))
				return status(out, REFUSED);
		}
		for (Iterator i = objs.iterator(); i.hasNext();) {
			Obj x = (Obj) i.next();
			if (x.did == did && uid(x, 0) == uid(o, 0) && (type == SAS && x.type == ME || type == BAS && x.type == BAT && uid(x, 1) == uid(o, 1)))
				i.remove();
		}
		objs.remove(o);
		if (type == BAT) {
			Obj bas = byUid(did, BAS, 1, o.rec, 8);
			set(bas, "ActualNumberOfBATs", children(bas).size());
			if (get(bas, "CurrentlyActiveBlockAssociationTableUniqueID") == uid(o, 2))
				set(bas, "CurrentlyActiveBlockAssociationTableUniqueID", 0);
		}
		return out;
	}

	/** Get (0x13) or set (0x14) an attribute. Block from IPB[12]: id length [8] and offset [10], key length [12] and
	 * offset [14], data length [16] and offset [18]. Reply: length out[32], offset (from out[16]) out[34], data out[40]. */
	byte[] attribute(Service s, int did, int op, int type, byte[] ipb, byte[] out) {
		int idLen = RaidAgentStandIn.getInt(ipb, 20, 2), idOff = 12 + RaidAgentStandIn.getInt(ipb, 22, 2), keyLen = RaidAgentStandIn.getInt(ipb, 24, 2);
		int keyOff = 12 + RaidAgentStandIn.getInt(ipb, 26, 2);
		if (keyOff + keyLen > ipb.length || idOff + idLen > ipb.length)
			return status(out, REFUSED);
		String key = new String(ipb, keyOff, keyLen);
		byte[] value;
		if (type == 0) {
			Integer v = (Integer) s.globals.get(key);
			if (op == 0x14 || !"ActivatableFeatures".equals(new String(ipb, idOff, idLen)))
				return status(out, REFUSED);
			value = new byte[v == null ? 0 : 4];
			if (v != null)
				RaidAgentStandIn.setInt(value, 0, 4, v.intValue());
		} else {
			Obj o = find(did, type, ipb, idOff);
			if (o == null)
				return status(out, NOT_FOUND);
			if (op == 0x14) {
				int len = RaidAgentStandIn.getInt(ipb, 28, 2), off = 12 + RaidAgentStandIn.getInt(ipb, 30, 2);
				o.attrs.put(key, RaidAgentStandIn.slice(ipb, off, Math.min(len, ipb.length - off)));
				return out;
			}
			value = o.attrs.containsKey(key) ? (byte[]) o.attrs.get(key) : new byte[0];
		}
		if (40 + value.length > out.length)
			return status(out, REFUSED);
		RaidAgentStandIn.setInt(out, 32, 2, value.length);
		RaidAgentStandIn.setInt(out, 34, 2, 24);
		return DrivesPart.put(out, value, 40);
	}

	// helpers

	Obj newObj(int did, int type) {
		Obj o = new Obj();
		o.did = did;
		o.type = type;
		try {
			o.def = RaidAgentStandIn.readDef(defName(type));
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		o.rec = new byte[type == ME || type == BAS ? 120 : 80];
		return o;
	}

	static String defName(int type) {
		return type == SAS ? "dsSAS.def" : type == ME ? "dsSASMediaExtent.def" : type == BAS ? "dsBAS.def" : "dsBAT.def";
	}

	/** The LD/LV partition {start, sectors, tag} with this tag, from LogicalPart. */
	long[] partition(int did, int ld, int tag) {
		LogicalPart.Entry e = logical == null ? null : logical.find(did, ld);
		for (int i = 0; e != null && i < e.parts.size(); i++)
			if (((long[]) e.parts.get(i))[2] == tag)
				return (long[]) e.parts.get(i);
		return null;
	}

	static long media(int ld, int tag) {
		return ld & 0xFFFFFFFFL | (long) tag << 32;
	}

	/** The object of this type whose identifier structure stands at b[at..]. */
	Obj find(int did, int type, byte[] b, int at) {
		int n = type == SAS ? 1 : type == BAT ? 3 : type == ME || type == BAS ? 2 : 0;
		for (int i = 0; n > 0 && b.length >= at + 8 * n && i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.did == did && o.type == type && sameIds(o, b, at, n))
				return o;
		}
		return null;
	}

	/** The object of this type whose k-th UID is the one at b[at..]. */
	Obj byUid(int did, int type, int k, byte[] b, int at) {
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.did == did && o.type == type && uid(o, k) == uid(b, at))
				return o;
		}
		return null;
	}

	List children(Obj bas) {
		List rc = new ArrayList();
		for (int i = 0; i < objs.size(); i++) {
			Obj x = (Obj) objs.get(i);
			if (x.did == bas.did && x.type == BAT && uid(x, 0) == uid(bas, 0) && uid(x, 1) == uid(bas, 1))
				rc.add(x);
		}
		return rc;
	}

	static boolean sameIds(Obj o, byte[] b, int at, int n) {
		for (int k = 0; k < n; k++)
			if (uid(o, k) != uid(b, at + 8 * k))
				return false;
		return true;
	}

	long nextUid(int did, int type, int k) {
		long max = 0;
		for (int i = 0; i < objs.size(); i++) {
			Obj o = (Obj) objs.get(i);
			if (o.did == did && o.type == type)
				max = Math.max(max, uid(o, k));
		}
		return max + 1;
	}

	static long uid(Obj o, int k) {
		return uid(o.rec, 8 * k);
	}

	static long uid(byte[] b, int at) {
		return RaidAgentStandIn.getInt(b, at, 4) & 0xFFFFFFFFL | (long) RaidAgentStandIn.getInt(b, at + 4, 4) << 32;
	}

	static void setUid(Obj o, int k, long v) {
		RaidAgentStandIn.setInt(o.rec, 8 * k, 8, v);
	}

	static long now() {
		return System.currentTimeMillis() / 1000 - BASETIME;
	}

	static byte[] status(byte[] out, int st) {
		RaidAgentStandIn.setInt(out, 20, 2, st);
		return out;
	}

	/** An attribute value: "text", x<hex> or a 4-byte number. */
	static byte[] value(String v) {
		if (v.startsWith("\""))
			return RaidAgentStandIn.text(v).getBytes();
		if (v.startsWith("x"))
			return RaidAgentStandIn.unhex(v.substring(1));
		byte[] b = new byte[4];
		RaidAgentStandIn.setInt(b, 0, 4, RaidAgentStandIn.number(v));
		return b;
	}

	static long get(Obj o, String key) {
		int[] f = (int[]) o.def.get(key.toLowerCase());
		long v = 0;
		for (int i = 0; i < f[1] && i < 8; i++)
			v |= (o.rec[f[0] + i] & 0xFFL) << (8 * i);
		return v;
	}

	static void set(Obj o, String key, long v) {
		int[] f = (int[]) o.def.get(key.toLowerCase());
		RaidAgentStandIn.setInt(o.rec, f[0], f[1], v);
	}
}
