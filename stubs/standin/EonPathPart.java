package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the host's EonPath multipath driver (agent op 3000, subcommand at payload [0..1]).
 * Entries (records laid out as in RaidAgentStandIn):
 *   eonpath-lun <record>      a LUN path the OS sees (96 bytes, eonpathLun.def)
 *   eonpath-md <record>       a multipath device (96 bytes, eonpathMultipathDev.def)
 *   eonpath-member <record>   statistics of one LUN path (32 bytes, eonpathMemberDevStats.def)
 *   eonpath-version "text"    the driver version
 * A LUN or device is named by its uid: minor number u32, major number u32 above it. MakeMD builds a device
 * from a free LUN path (same uid, serial number and size); a path belongs to the device of its serial
 * number and is in use while DeviceState bit 0 is set. A refused change answers EonPath status 1.
 */
public class EonPathPart implements RaidAgentStandIn.Part {
	static final int FAILED = 1;
	final List luns = new ArrayList(), mds = new ArrayList(), members = new ArrayList();
	String version = "";
	Map lunDef, mdDef, statsDef, memberDef;

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		List fields = t.subList(1, t.size());
		if (kind.equals("eonpath-lun"))
			luns.add(RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 96));
		else if (kind.equals("eonpath-md"))
			mds.add(RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 96));
		else if (kind.equals("eonpath-member"))
			members.add(RaidAgentStandIn.grow(RaidAgentStandIn.record(fields), 32));
		else if (kind.equals("eonpath-version"))
			version = RaidAgentStandIn.text((String) t.get(1));
		else
			return false;
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) throws IOException {
		if (r.op != 3000)
			return null;
		if (lunDef == null) {
			lunDef = RaidAgentStandIn.readDef("eonpathLun.def");
			mdDef = RaidAgentStandIn.readDef("eonpathMultipathDev.def");
			statsDef = RaidAgentStandIn.readDef("eonpathDevStats.def");
			memberDef = RaidAgentStandIn.readDef("eonpathMemberDevStats.def");
		}
		byte[] p = r.payload;
		int sub = RaidAgentStandIn.getInt(p, 0, 2);
		long uid = uid(p, 4), uid2 = uid(p, 12);
		byte[] md = find(mds, mdDef, uid), lun;
		int rc = 0;
		switch (sub) {
		case 0x0F01: // ping
			return new byte[4];
		case 0x0F02: // LUN paths
		case 0x0F03: // multipath devices
			List list = sub == 0x0F02 ? luns : mds;
			byte[] out = new byte[8 + 96 * list.size()];
			RaidAgentStandIn.setInt(out, 0, 2, sub);
			RaidAgentStandIn.setInt(out, 4, 4, list.size());
			for (int i = 0; i < list.size(); i++)
				System.arraycopy(list.get(i), 0, out, 8 + 96 * i, 96);
			return out;
		case 0x0F04: // make a device from a free LUN path
			lun = find(luns, lunDef, uid);
			if (lun == null || inUse(lun) || mdOf(lun) != null) {
				rc = FAILED;
				break;
			}
			md = new byte[96];
			for (String k : new String[] {"DeviceMajorNumber", "DeviceMinorNumber", "DeviceSize", "LunSerialNumber"})
				copy(lun, lunDef, k, md, mdDef, k);
			set(md, mdDef, "DeviceCount", 1);
			byte[] name = ("/dev/mpath" + mds.size()).getBytes();
			System.arraycopy(name, 0, md, field(mdDef, "DeviceName")[0], name.length);
			mds.add(md);
			set(lun, lunDef, "DeviceState", get(lun, lunDef, "DeviceState") | 3);
			break;
		case 0x0F05: // delete a device; its paths become free
			if (md == null) {
				rc = FAILED;
				break;
			}
			mds.remove(md);
			for (int i = 0; i < luns.size(); i++)
				if (sameSerial((byte[]) luns.get(i), md))
					set((byte[]) luns.get(i), lunDef, "DeviceState", 0);
			break;
		case 0x0F06: // add a path
		case 0x0F07: // remove a path
		case 0x0F08: // set the state of a path
			lun = find(luns, lunDef, uid2);
			boolean add = sub == 0x0F06;
			if (md == null || lun == null || !sameSerial(lun, md) || (sub != 0x0F08 && inUse(lun) == add)) {
				rc = FAILED;
				break;
			}
			if (sub == 0x0F08) {
				set(lun, lunDef, "DeviceState", RaidAgentStandIn.getInt(p, 20, 4));
				break;
			}
			set(lun, lunDef, "DeviceState", add ? 3 : 0);
			set(md, mdDef, "DeviceCount", get(md, mdDef, "DeviceCount") + (add ? 1 : -1));
			break;
		case 0x0F09: // load-balance policy
			if (md == null)
				rc = FAILED;
			else
				set(md, mdDef, "LoadBalancePolicy", RaidAgentStandIn.getInt(p, 12, 4));
			break;
		case 0x0F0A: // statistics: per device, its paths in use
			byte[] stats = new byte[8];
			for (int i = 0; i < mds.size(); i++) {
				md = (byte[]) mds.get(i);
				List paths = new ArrayList();
				for (int j = 0; j < luns.size(); j++)
					if (sameSerial((byte[]) luns.get(j), md) && inUse((byte[]) luns.get(j)))
						paths.add(luns.get(j));
				byte[] dev = new byte[16 + 32 * paths.size()];
				copy(md, mdDef, "DeviceMajorNumber", dev, statsDef, "DeviceMajorNumber");
				copy(md, mdDef, "DeviceMinorNumber", dev, statsDef, "DeviceMinorNumber");
				set(dev, statsDef, "MemberDeviceCount", paths.size());
				for (int j = 0; j < paths.size(); j++) {
					lun = (byte[]) paths.get(j);
					byte[] m = find(members, memberDef, uid(lun, lunDef));
					if (m == null) {
						m = new byte[32];
						copy(lun, lunDef, "DeviceMajorNumber", m, memberDef, "DeviceMajorNumber");
						copy(lun, lunDef, "DeviceMinorNumber", m, memberDef, "DeviceMinorNumber");
					}
					System.arraycopy(m, 0, dev, 16 + 32 * j, 32);
				}
				stats = RaidAgentStandIn.grow(stats, stats.length + dev.length);
				System.arraycopy(dev, 0, stats, stats.length - dev.length, dev.length);
			}
			RaidAgentStandIn.setInt(stats, 0, 2, sub);
			RaidAgentStandIn.setInt(stats, 4, 4, mds.size());
			return stats;
		case 0x0F0B: // driver version, 48 bytes NUL-padded
			out = new byte[52];
			RaidAgentStandIn.setInt(out, 0, 2, sub);
			System.arraycopy(version.getBytes(), 0, out, 4, Math.min(47, version.length()));
			return out;
		default:
			return null;
		}
		byte[] out = new byte[8];
		RaidAgentStandIn.setInt(out, 0, 2, sub);
		RaidAgentStandIn.setInt(out, 4, 4, rc);
		return out;
	}

	static int[] field(Map def, String key) {
		return (int[]) def.get(key.toLowerCase());
	}

	static long get(byte[] b, Map def, String key) {
		int[] f = field(def, key);
		long v = 0;
		for (int i = 0; i < f[1] && i < 8; i++)
			v |= (b[f[0] + i] & 0xFFL) << (8 * i);
		return v;
	}

	static void set(byte[] b, Map def, String key, long v) {
		int[] f = field(def, key);
		RaidAgentStandIn.setInt(b, f[0], f[1], v);
	}

	static void copy(byte[] from, Map fromDef, String fromKey, byte[] to, Map toDef, String toKey) {
		int[] f = field(fromDef, fromKey), t = field(toDef, toKey);
		System.arraycopy(from, f[0], to, t[0], Math.min(f[1], t[1]));
	}

	static long uid(byte[] b, int off) {
		return (RaidAgentStandIn.getInt(b, off, 4) & 0xFFFFFFFFL) | ((long) RaidAgentStandIn.getInt(b, off + 4, 4) << 32);
	}

	static long uid(byte[] b, Map def) {
		return get(b, def, "DeviceMinorNumber") | get(b, def, "DeviceMajorNumber") << 32;
	}

	static byte[] find(List list, Map def, long uid) {
		for (int i = 0; i < list.size(); i++)
			if (uid((byte[]) list.get(i), def) == uid)
				return (byte[]) list.get(i);
		return null;
	}

	boolean inUse(byte[] lun) {
		return (get(lun, lunDef, "DeviceState") & 1) != 0;
	}

	boolean sameSerial(byte[] lun, byte[] md) {
		return serial(lun, lunDef).equalsIgnoreCase(serial(md, mdDef));
	}

	byte[] mdOf(byte[] lun) {
		for (int i = 0; i < mds.size(); i++)
			if (sameSerial(lun, (byte[]) mds.get(i)))
				return (byte[]) mds.get(i);
		return null;
	}

	static String serial(byte[] b, Map def) {
		int[] f = field(def, "LunSerialNumber");
		return new String(b, f[0], f[1]).trim();
	}
}
