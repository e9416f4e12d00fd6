/*
 * Builds binary requests for a host agent, sends them through Agent.ndPassThrough and decodes the
 * replies into volumes, partitions, database settings, lock handles and VSS snapshots. Every
 * request starts with an 8-byte header from initCmd: a 32-bit code, protocol major and minor
 * bytes, and a 16-bit command. The command's fields follow, written little-endian into one shared
 * buffer. Each reply passes checkStatus before any field is read, and list entries are bounded by
 * checkRange against the fixed reply size. All methods reuse one buffer, so an instance builds one
 * request at a time; the lock helpers finish getVols before lockVol or unlockVol starts its own
 * request.
 */
package jalterix.snapshot;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.SnapPart;
import jalterix.data.SnapVol;
import jalterix.data.SnapVss;
import jalterix.dataService.BAS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.common.io.LittleEndianDataOutputStream;
import tool.Tool;

public class SnapshotCmd {
	/**
	 * Public and non-final, so changing it alters the first word of every later request from any
	 * instance.
	 */
	public static int HEAD_CODE = 0xFDFA0000;
	static final int HEAD_LEN = 4;

	public static byte PRO_MAJ = 0;
	public static byte PRO_MIN = 0;

	/**
	 * Holds the request under construction; initCmd resets it, so fields written before initCmd
	 * are lost.
	 */
	ByteArrayOutputStream in_bs;
	LittleEndianDataOutputStream IPB;

	Agent agent;

	/**
	 * These stay -1, and server_os stays null, until login succeeds.
	 */
	public int server_ver_maj = -1;
	public int server_ver_min = -1;
	public String server_os;

	public SnapshotCmd(Agent agent) {
		in_bs = new ByteArrayOutputStream();
		IPB = new LittleEndianDataOutputStream(in_bs);
		this.agent = agent;
	}

	/**
	 * Must be the first call for each request; it clears the previous request so the agent
	 * receives only this header and the fields written after it.
	 */
	public void initCmd(short cmd) throws IOException {
		in_bs.reset();

		IPB.writeInt(HEAD_CODE);
		IPB.writeByte(PRO_MAJ);
		IPB.writeByte(PRO_MIN);
		IPB.writeShort(cmd);
	}

	/**
	 * Reads the reply's operation code at offset 6 and its status at offset 8. Any non-zero status
	 * is thrown with both, so callers only parse replies that succeeded.
	 */
	public void checkStatus(byte[] buf) throws SnapshotException {
		int op = Tool.getInt(buf, 6, 2);
		int sts = Tool.getInt(buf, 8, 2);

		if (sts != 0)
			throw new SnapshotException(op, sts);
	}

	/**
	 * Written as offset > length - len rather than offset + len > length, so a huge len reported
	 * by the agent cannot overflow the sum. For example, a 512-byte buffer with offset 20 and len
	 * 500 fails because 20 > 12.
	 */
	private static void checkRange(byte[] buf, int offset, int len) throws IOException {
		if (offset < 0 || len < 0 || offset > buf.length - len)
			throw new IOException("Agent response exceeds buffer");
	}

	public void login(String user, String pwd) throws AgentException, SnapshotException, IOException {
		initCmd((short) 1);
		IPB.writeShort(user.getBytes().length);
		// The offset fields are 12 for the user name and 12 plus its byte length for the password;
		// with user "admin" they are 12 and 17.
		IPB.writeShort(12);
		IPB.writeShort(pwd.getBytes().length);
		IPB.writeShort(12 + user.getBytes().length);
		IPB.write(user.getBytes());
		IPB.write(pwd.getBytes());

		in_bs.flush();
		byte[] out = new byte[4 * 128];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
		server_ver_maj = Tool.getInt(out, 12, 2);
		server_ver_min = Tool.getInt(out, 14, 2);
		// The OS name length is read from offset 16 and the text starts at 20, checked against the
		// 512-byte reply.
		int len = Tool.getInt(out, 16, 2);
		checkRange(out, 20, len);
		server_os = new String(Tool.getByte(out, 20, len));
	}

	public ArrayList getVols() throws AgentException, SnapshotException, IOException {
		ArrayList rc = new ArrayList();

		initCmd((short) 2);
		in_bs.flush();
		byte[] out = new byte[8 * 128];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
		// The count is at offset 12 and 32-byte volume entries start at 16. The 1024-byte reply
		// fits 31 entries, and a larger count makes checkRange throw rather than read past the
		// buffer.
		int count = Tool.getInt(out, 12, 2);

		for (int i = 0; i < count; i++) {
			checkRange(out, 16 + 32 * i, 32);
			rc.add(new SnapVol(Tool.getByte(out, 16 + 32 * i, 32), agent));
		}

		return rc;
	}

	public ArrayList getParts(SnapVol vol) throws AgentException, SnapshotException, IOException {
		ArrayList rc = new ArrayList();

		initCmd((short) 3);
		IPB.writeInt(vol.getPhysicalDiskNum());
		IPB.write(vol.getVolType());
		// A 2-byte zero and a 1-byte zero fill the request before the 8-byte id.
		IPB.writeShort(0);
		IPB.write(0);
		IPB.writeLong(vol.getUId());

		in_bs.flush();
		byte[] out = new byte[8 * 128];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
		// Partition entries are 60 bytes each from offset 16, so at most 16 fit in the 1024-byte
		// reply.
		int count = Tool.getInt(out, 12, 2);

		for (int i = 0; i < count; i++) {
			checkRange(out, 16 + 60 * i, 60);
			rc.add(new SnapPart(Tool.getByte(out, 16 + 60 * i, 60), agent));
		}

		return rc;
	}

	public void rescanbus(int ability) throws AgentException, SnapshotException, IOException {
		initCmd((short) 6);
		// The ability goes in one byte followed by three zero bytes; the 12-byte reply carries
		// only the header and status.
		IPB.writeByte(ability);
		IPB.writeByte(0);
		IPB.writeByte(0);
		IPB.writeByte(0);

		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	/**
	 * Sends a count and then the settings' toByte records back to back, the same layout read2obj
	 * parses.
	 */
	public void addDBSet(List dbs) throws AgentException, SnapshotException, IOException {
		initCmd((short) 256);
		IPB.writeShort(dbs.size());

		Iterator i = dbs.iterator();
		while (i.hasNext()) {
			DBSetting db = (DBSetting) i.next();
			IPB.write(db.toByte());
		}

		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public void addDBSet(DBSetting db) throws AgentException, SnapshotException, IOException {
		initCmd((short) 256);
		IPB.writeShort(1);
		IPB.write(db.toByte());

		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	/**
	 * Same framing as addDBSet, under command 257.
	 */
	public void removeDBSet(List dbs) throws AgentException, SnapshotException, IOException {
		initCmd((short) 257);
		IPB.writeShort(dbs.size());
		Iterator i = dbs.iterator();
		while (i.hasNext()) {
			DBSetting db = (DBSetting) i.next();
			IPB.write(db.toByte());
		}
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public void removeDBSet(DBSetting db) throws AgentException, SnapshotException, IOException {
		initCmd((short) 257);
		IPB.writeShort(1);
		IPB.write(db.toByte());
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	/**
	 * Pages through the agent's list. Each request sends the number of settings already received
	 * as the start index. The reply gives the total at offset 12, this batch's count at 14, and
	 * records from 16. For example, a total of 5 with a first batch of 3 asks again from index 3,
	 * and 2 more end the loop.
	 */
	public ArrayList getAllDBSet() throws AgentException, SnapshotException, IOException {
		int tol = 0, count = 0;
		ArrayList rc = new ArrayList();

		byte[] out = null;

		do {
			initCmd((short) 258);
			IPB.writeShort(count);
			IPB.writeShort(0);
			in_bs.flush();
			// A fresh zeroed buffer on each pass. read2Objs stops at the first short that is not
			// the record marker, so zeros after the last record end the parse.
			out = new byte[8 * 128];
			agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
			checkStatus(out);

			tol = Tool.getInt(out, 12, 2);
			int r_count = Tool.getInt(out, 14, 2);
			// count advances by the number the agent reports, not by how many records read2Objs
			// parsed.
			count += r_count;

			if (r_count > 0) {
				rc.addAll(DBSetting.read2Objs(out, 16));

			}

		} while (tol > count);

		return rc;
	}

	public char assignDrv(char drvLetter, String volName) throws AgentException, SnapshotException, IOException{
		// The volume name goes in a zero-filled 50-byte field; a name longer than 50 bytes makes
		// arraycopy throw before anything is sent.
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 7);
		IPB.write(volbyte);
		// The flag byte is 1 when no letter (0) is passed and 0 otherwise; writeByte keeps only
		// the char's low 8 bits.
		if(drvLetter == 0x00){
			IPB.writeByte(1);
		} else {
			IPB.writeByte(0);
		}
		IPB.writeByte(drvLetter);
		in_bs.flush();
		byte[] out = new byte[4 * 4];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
		// The reply's byte at offset 12 is returned as the drive letter.
		return (char)Tool.getInt(out, 12, 1);
	}

	public void removePath(String volName, String path) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 8);
		IPB.write(volbyte);
		// A null path is sent as length 0 with no bytes.
		if(path == null){
			IPB.writeShort(0);
		} else{
			byte[] dd = path.getBytes();
			IPB.writeShort(dd.length);
			IPB.write(dd);
		}
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public void dismount(String volName, int handle) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 9);
		IPB.write(volbyte);
		IPB.writeInt(handle);
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	/*
	 * Returns null when the agent answers with status 0xFFFF.
	 */
	public byte[] lockVol(String volName, long basUID, boolean flush) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 16);
		IPB.write(volbyte);
		// The flush flag is sent as a 4-byte int, 1 or 0.
		int action = flush ? 1 : 0;
		IPB.writeInt(action);
		IPB.writeLong(basUID);
		in_bs.flush();
		byte[] out = new byte[8 * 12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		try {
			checkStatus(out);
		} catch (SnapshotException e) {
			// Both -1 and all ones in the low 16 bits are tested, so the all-ones status matches
			// whether or not it arrived sign-extended.
			if (e.status == -1 || (e.status & 0xFFFF) == 0xFFFF)
				return null;
			throw e;
		}
		// The handle count is at offset 12, with 4-byte handles from 16. The 96-byte reply holds
		// at most 20 handles, and comparing against (96 - 16) / 4 keeps hc * 4 from overflowing.
		int hc = Tool.getInt(out, 12, 4);
		if (hc < 0 || hc > (out.length - 16) / 4)
			throw new IOException("Agent response exceeds buffer");
		// Raw handle bytes are returned for unlockVol, which sends them back with a count of
		// length / 4.
		byte[] rc = Tool.getByte(out, 16, hc * 4);
		return rc;
	}

	public void unlockVol(String volName, long basUID, byte[] handles) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 17);
		IPB.write(volbyte);
		// Two zero bytes sit between the name and the handle count; the volume uid follows the
		// handles.
		IPB.writeShort(0);
		IPB.writeInt(handles.length / 4);
		IPB.write(handles);
		IPB.writeLong(basUID);
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public byte[] lockHostLunByBAS(BAS bas, boolean flush) throws AgentException, SnapshotException, IOException {
		SnapVol disk_bas = null;
		// Finds the physical disk whose logical id and partition tag match the BAS. The first
		// match wins, and no match throws IOException.
		Iterator i = getVols().iterator();

		while (i.hasNext()) {
			SnapVol disk = (SnapVol) i.next();
			if (disk.getLdLvId() == bas.getLdLvId() && disk.getPartTag() == bas.getPartitionTag()) {
				disk_bas = disk;
				break;
			}
		}

		if (disk_bas == null) {
			throw new IOException("Can't find BAS disk on host");
		}
		// Builds the Windows raw device path for that disk number; disk 2 gives
		// \\.\PhysicalDrive2.
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		return lockVol(bas_disk_name, bas.getBASUid(), flush);
	}

	/**
	 * Same lookup as the BAS overload, with the ids passed directly.
	 */
	public byte[] lockHostLunByBAS(long basId, int ldlvId, int ldTag, boolean flush) throws AgentException, SnapshotException, IOException {
		SnapVol disk_bas = null;
		Iterator i = getVols().iterator();

		while (i.hasNext()) {
			SnapVol disk = (SnapVol) i.next();
			if (disk.getLdLvId() == ldlvId && disk.getPartTag() == ldTag) {
				disk_bas = disk;
				break;
			}
		}

		if (disk_bas == null) {
			throw new IOException("Can't find BAS disk on host");
		}

		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		return lockVol(bas_disk_name, basId, flush);
	}

	/**
	 * Skips the volume lookup and locks the given disk number directly.
	 */
	public byte[] lockHostLunByDisk(long basId, int diskNo, boolean flush) throws AgentException, SnapshotException, IOException {
		SnapVol disk_bas = null;

		String bas_disk_name = "\\\\.\\PhysicalDrive" + diskNo;
		return lockVol(bas_disk_name, basId, flush);
	}

	/**
	 * Mirrors lockHostLunByBAS; handles must be the bytes that the lock call returned.
	 */
	public void unLockHostLunByBAS(BAS bas, byte[] handles) throws AgentException, SnapshotException, IOException {
		SnapVol disk_bas = null;
		Iterator i = getVols().iterator();

		while (i.hasNext()) {
			SnapVol disk = (SnapVol) i.next();
			if (disk.getLdLvId() == bas.getLdLvId() && disk.getPartTag() == bas.getPartitionTag()) {
				disk_bas = disk;
				break;
			}
		}

		if (disk_bas == null) {
			throw new IOException("Can't find BAS disk on host");
		}
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		unlockVol(bas_disk_name, bas.getBASUid(), handles);
	}

	public void unLockHostLunByBAS(long bas_id, int ldlvId, int ld_tag, byte[] handles) throws AgentException, SnapshotException, IOException {
		SnapVol disk_bas = null;
		Iterator i = getVols().iterator();

		while (i.hasNext()) {
			SnapVol disk = (SnapVol) i.next();
			if (disk.getLdLvId() == ldlvId && disk.getPartTag() == ld_tag) {
				disk_bas = disk;
				break;
			}
		}

		if (disk_bas == null) {
			throw new IOException("Can't find BAS disk on host");
		}

		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		unlockVol(bas_disk_name, bas_id, handles);
	}

	/**
	 * Unlocks the given disk number without a volume lookup.
	 */
	public void unLockHostLunByDisk(long bas_id, int diskNo, byte[] handles) throws AgentException, SnapshotException, IOException {
		String bas_disk_name = "\\\\.\\PhysicalDrive" + diskNo;
		unlockVol(bas_disk_name, bas_id, handles);
	}

	/**
	 * Command 80 with an optional expose name, sent as length 0 when null or empty; the reply
	 * holds one snapshot record at offset 12.
	 */
	public SnapVss vssCreateSnap(String volName, String exposeName) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 80);
		IPB.write(volbyte);

		if (exposeName != null && exposeName.length() > 0) {
			byte data[] = exposeName.getBytes();
			IPB.writeShort(data.length);
			IPB.write(data);
		}
		else {
			IPB.writeShort(0);
		}
		in_bs.flush();
		byte[] out = new byte[124];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);

		// Each snapshot record is 56 fixed bytes (8 * 7), and its 2-byte field at record offset 48
		// gives the length of the variable tail. In the 124-byte reply that tail can be at most 56
		// bytes.
		int len = Tool.getInt(out, 12 + 48, 2);
		checkRange(out, 12, 8 * 7 + len);
		return new SnapVss(Tool.getByte(out, 12, 8 * 7 + len), agent);
	}

	public void vssDelSnap(SnapVss vsssnap) throws AgentException, SnapshotException, IOException {
		initCmd((short) 81);
		// Sends the snapshot's id bytes as getSnapshotID returns them, with no length prefix.
		IPB.write(vsssnap.getSnapshotID());
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public void vssDelAllSnap(String volName) throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 82);
		IPB.write(volbyte);
		in_bs.flush();
		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
	}

	public ArrayList vssGetAllSnap(String volName) throws AgentException, SnapshotException, IOException {
		ArrayList rc = new ArrayList();
		byte[] volbyte = new byte[50];
		byte[] volbyteName = volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd((short) 83);
		IPB.write(volbyte);
		in_bs.flush();
		byte[] out = new byte[16 * 128];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length, 0);
		checkStatus(out);
		// A 4-byte count at offset 12, then variable-length records packed from offset 16.
		int count = Tool.getInt(out, 12, 4);

		int offset = 16;

		for (int i = 0; i < count; i++) {
			// The length field is range-checked before it is read, and then the whole record is
			// checked.
			checkRange(out, offset + 48, 2);
			int len = Tool.getInt(out, offset + 48, 2);
			checkRange(out, offset, 8 * 7 + len);
			SnapVss snap = new SnapVss(Tool.getByte(out, offset, 8 * 7 + len), agent);
			rc.add(snap);
			// The next record starts right after this one; a first record with length 10 takes 66
			// bytes, so the second begins at 82.
			offset = offset + 8 * 7 + len;
		}
		return rc;
	}

}
