package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in RAID agent: the agent's settings (ops 102, 103, 101, 104, 105), its files (ops 56, 57,
 * 301, 302) and the views of its host (ops 129, 130, 118, 131). Files and settings keep what is written.
 *
 * Data-file entries:
 *   agentconfig <record>                    12-byte settings image: [0] ssl, [2] listen port, [4] auto IP,
 *                                           [8] auto port, [10] pull period
 *   pull <uid> <period>                     event pull period of one controller
 *   file <name> "text"|x<hex>               a file of the agent ("\n" in text is a newline)
 *   hostname "name"                         the host's name
 *   hostdevice <path> <id> <lun> <record>   a SCSI device of the host and its 256-byte query data
 *   hostdir "<dir>" <type> "name"...        the entries of a host directory
 */
public class AgentFilesPart implements RaidAgentStandIn.Part {
	static final int FILE_NOT_EXIST = 358;

	byte[] config = new byte[12];
	final Map pulls = new LinkedHashMap();   // Integer uid -> Integer period
	final Map files = new LinkedHashMap();   // name -> byte[]
	String hostName = "";
	final Map devices = new LinkedHashMap(); // "path id lun" -> byte[256]
	final Map dirs = new LinkedHashMap();    // "type dir" -> List of names

	public boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (kind.equals("agentconfig")) {
			config = RaidAgentStandIn.grow(RaidAgentStandIn.record(t.subList(1, t.size())), 12);
		} else if (kind.equals("pull")) {
			pulls.put(Integer.valueOf(RaidAgentStandIn.number((String) t.get(1))),
					Integer.valueOf(RaidAgentStandIn.number((String) t.get(2))));
		} else if (kind.equals("file")) {
			String v = (String) t.get(2);
			files.put(RaidAgentStandIn.text((String) t.get(1)), v.startsWith("x") ? RaidAgentStandIn.unhex(v.substring(1))
					: RaidAgentStandIn.text(v).replace("\\n", "\n").getBytes());
		} else if (kind.equals("hostname")) {
			hostName = RaidAgentStandIn.text((String) t.get(1));
		} else if (kind.equals("hostdevice")) {
			devices.put(RaidAgentStandIn.number((String) t.get(1)) + " " + RaidAgentStandIn.number((String) t.get(2)) + " "
					+ RaidAgentStandIn.number((String) t.get(3)),
					RaidAgentStandIn.grow(RaidAgentStandIn.record(t.subList(4, t.size())), 256));
		} else if (kind.equals("hostdir")) {
			List names = new ArrayList();
			for (int i = 3; i < t.size(); i++)
				names.add(RaidAgentStandIn.text((String) t.get(i)));
			dirs.put(RaidAgentStandIn.number((String) t.get(2)) + " " + RaidAgentStandIn.text((String) t.get(1)), names);
		} else {
			return false;
		}
		return true;
	}

	public synchronized byte[] answer(RaidAgentStandIn agent, RaidAgentStandIn.Session session, RaidAgentStandIn.Request r,
			int outputSize, int[] status) throws IOException {
		byte[] p = r.payload;
		byte[] rc;
		switch (r.op) {
		case 102: // settings and pull periods
			rc = new byte[12 + 8 * pulls.size()];
			System.arraycopy(config, 0, rc, 0, 12);
			int i = 12;
			for (Object o : pulls.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				RaidAgentStandIn.setInt(rc, i, 4, ((Integer) e.getKey()).intValue());
				RaidAgentStandIn.setInt(rc, i + 4, 2, ((Integer) e.getValue()).intValue());
				i += 8;
			}
			return rc;
		case 103: // save settings
			config = RaidAgentStandIn.slice(p, 0, 12);
			return new byte[0];
		case 101: // pull period of one controller
			pulls.put(Integer.valueOf(RaidAgentStandIn.getInt(p, 0, 4)), Integer.valueOf(RaidAgentStandIn.getInt(p, 4, 2)));
			return new byte[0];
		case 104: // agent authentication
			if (!agent.agentPassword.equals(new String(p, 1, Math.min(p[0] & 0xFF, p.length - 1))))
				status[0] = RaidAgentStandIn.PASSWORD_MISMATCH;
			return new byte[0];
		case 105: // agent password
			agent.agentPassword = new String(p, 1, Math.min(p[0] & 0xFF, p.length - 1));
			return new byte[0];
		case 56: // read file: name in a 12-byte slot, pos, length
			return read(name(p, 0, 12), RaidAgentStandIn.getInt(p, 12, 4), RaidAgentStandIn.getInt(p, 16, 4), status);
		case 301: // read file ext: name length, name offset (frame), pos, length
			return read(new String(p, RaidAgentStandIn.getInt(p, 2, 2) - 40, RaidAgentStandIn.getInt(p, 0, 2)),
					RaidAgentStandIn.getInt(p, 4, 4), RaidAgentStandIn.getInt(p, 8, 4), status);
		case 57: // write file
			write(name(p, 0, 12), RaidAgentStandIn.getInt(p, 12, 4), RaidAgentStandIn.slice(p, 24, RaidAgentStandIn.getInt(p, 16, 4)), false);
			return new byte[0];
		case 302: // write file ext: flag 1 starts the file anew
			write(new String(p, RaidAgentStandIn.getInt(p, 2, 2) - 40, RaidAgentStandIn.getInt(p, 0, 2)), RaidAgentStandIn.getInt(p, 4, 4),
					RaidAgentStandIn.slice(p, RaidAgentStandIn.getInt(p, 12, 2) - 40, RaidAgentStandIn.getInt(p, 8, 4)), p[14] == 1);
			return new byte[0];
		case 129: // host SCSI devices
			rc = new byte[4 + 4 * devices.size()];
			RaidAgentStandIn.setInt(rc, 0, 2, devices.size());
			i = 4;
			for (Object o : devices.keySet()) {
				String[] pil = ((String) o).split(" ");
				for (int j = 0; j < 3; j++)
					rc[i + j] = (byte) Integer.parseInt(pil[j]);
				i += 4;
			}
			return rc;
		case 130: // query data of one host SCSI device
			rc = (byte[]) devices.get((p[0] & 0xFF) + " " + (p[1] & 0xFF) + " " + (p[2] & 0xFF));
			if (rc == null)
				status[0] = 349;
			return rc == null ? new byte[0] : rc;
		case 118: // host directory view
			List names = (List) dirs.get((p[2] & 0xFF) + " " + new String(p, 4, RaidAgentStandIn.getInt(p, 0, 2)));
			if (names == null) {
				status[0] = FILE_NOT_EXIST;
				return new byte[0];
			}
			rc = new byte[4];
			RaidAgentStandIn.setInt(rc, 0, 4, names.size());
			for (i = 0; i < names.size(); i++) {
				byte[] n = ((String) names.get(i)).getBytes();
				int off = rc.length;
				rc = RaidAgentStandIn.grow(rc, off + 2 + n.length);
				RaidAgentStandIn.setInt(rc, off, 2, n.length);
				System.arraycopy(n, 0, rc, off + 2, n.length);
			}
			return rc;
		case 131: // host name
			rc = new byte[2 + hostName.length()];
			RaidAgentStandIn.setInt(rc, 0, 2, hostName.length());
			System.arraycopy(hostName.getBytes(), 0, rc, 2, hostName.length());
			return rc;
		}
		return null;
	}

	/** Reply of ops 56/301: [0] file size, [4] length L, [12] the data. */
	byte[] read(String name, int pos, int len, int[] status) {
		byte[] f = (byte[]) files.get(name);
		if (f == null) {
			status[0] = FILE_NOT_EXIST;
			return new byte[0];
		}
		int n = Math.max(0, Math.min(len, f.length - pos));
		byte[] rc = new byte[12 + n];
		RaidAgentStandIn.setInt(rc, 0, 4, f.length);
		RaidAgentStandIn.setInt(rc, 4, 4, n);
		if (n > 0)
			System.arraycopy(f, pos, rc, 12, n);
		return rc;
	}

	void write(String name, int pos, byte[] data, boolean anew) {
		byte[] f = (byte[]) files.get(name);
		if (f == null || anew)
			f = new byte[0];
		f = RaidAgentStandIn.grow(f, pos + data.length);
		System.arraycopy(data, 0, f, pos, data.length);
		files.put(name, f);
	}

	static String name(byte[] p, int off, int len) {
		String s = new String(p, off, len);
		int z = s.indexOf('\0');
		return z < 0 ? s : s.substring(0, z);
	}
}
