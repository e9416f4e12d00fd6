/*
 * Builds request packets for an agent protocol as byte arrays, one public method per request. Most
 * methods allocate BASESIZE plus a payload size and call setHeader, which writes the marker,
 * opcode, sequence number, expected output size and payload length into the first 24 bytes. They
 * then place the payload fields from offset 40 and finish with setCRC, which checksums the buffer
 * into its last four bytes unless SSL is on. The snapshot methods use a separate 8-byte framing
 * without setHeader. setCRC has to run after every other write, because it covers the finished
 * buffer.
 */
package jalterix.message;

import jalterix.AgentConfigInfor;

import java.util.zip.CRC32;

import tool.Tool;

public class CreateAgentCmd {
	/**
	 * Sequence number shared by every setHeader call on this instance; each header takes the
	 * current value and then increments it, so the order of calls decides which request gets which
	 * number.
	 */
	int id = 1;
	/**
	 * When true, setCRC leaves the trailing four bytes zero instead of writing a checksum.
	 */
	boolean useSSL = false;
	// 40-byte header followed by the 4-byte CRC; payload starts at offset 40
	final int BASESIZE = 44;
	/**
	 * Leading bytes of the snapshot framing: bytes 0-1 zero, a two-byte marker, version bytes and
	 * a two-byte command at offset 6; snapshot payload starts here.
	 */
	final int SNAPSHOT_BASESIZE = 8;

	public CreateAgentCmd(boolean ssl) {
		this.useSSL = ssl;
	}

	/**
	 * Payload is 24 bytes (offsets 40..63): client ID at 40, version at 42-43, four IP bytes at
	 * 44; bytes 41 and 48..63 stay zero, and the CRC lands at 64..67.
	 */
	public byte[] login(byte clientID, byte proMaj, byte proMin, byte[] ip) {
		byte[] rc = new byte[BASESIZE + 24];

		setHeader(rc, 50, 0, 24);

		rc[40] = clientID;
		rc[42] = proMaj;
		rc[43] = proMin;
		Tool.setValue(rc, ip, BASESIZE, 4);

		setCRC(rc);
		return rc;
	}

	public byte[] lock(String pwd, int pwIndex, int deviceID) {
		// The length comes from the character count; for "abc" the buffer is 44+12+3=59 bytes and
		// the header payload length is 15.
		int len = pwd.length();
		byte[] rc = new byte[(BASESIZE + 12 + len)];

		setHeader(rc, 54, 0, (12 + len));

		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, pwIndex, 44, 4);
		// Only the low 8 bits of the length fit here; device ID sits at 40, password index at 44
		// and the password text from 52.
		rc[48] = (byte) len;
		Tool.setValue(rc, pwd.getBytes(), 52, len);

		setCRC(rc);
		return rc;
	}

	public byte[] forceLock(String pwd, int pwIndex, int deviceID) {
		// Same layout as lock, with opcode 58 in place of 54.
		int len = pwd.length();
		byte[] rc = new byte[(BASESIZE + 12 + len)];

		setHeader(rc, 58, 0, (12 + len));

		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, pwIndex, 44, 4);
		rc[48] = (byte) len;
		Tool.setValue(rc, pwd.getBytes(), 52, len);

		setCRC(rc);
		return rc;
	}

	public byte[] lockAnyway(int deviceID) {
		byte[] rc = new byte[BASESIZE + 4];

		setHeader(rc, 75, 0, 4);

		Tool.setValue(rc, deviceID, 40, 4);
		setCRC(rc);
		return rc;
	}

	public byte[] scanScsiBus() {
		// The four payload bytes are sent as zeros.
		byte[] rc = new byte[BASESIZE + 4];

		setHeader(rc, 77, 0, 4);

		setCRC(rc);
		return rc;
	}

	public byte[] unLock(int deviceID) {
		byte[] rc = new byte[BASESIZE + 4];

		setHeader(rc, 55, 0, 4);

		Tool.setValue(rc, deviceID, 40, 4);
		setCRC(rc);
		return rc;
	}

	public byte[] register(int deviceID) {
		byte[] rc = new byte[BASESIZE + 4];

		setHeader(rc, 8, 0, 4);

		Tool.setValue(rc, deviceID, 40, 4);
		setCRC(rc);
		return rc;
	}

	public byte[] unRegister(int deviceID) {
		byte[] rc = new byte[BASESIZE + 4];

		setHeader(rc, 11, 0, 4);

		Tool.setValue(rc, deviceID, 40, 4);
		setCRC(rc);
		return rc;
	}

	public byte[] getAllComm() {
		byte[] rc = new byte[BASESIZE];

		setHeader(rc, 5, 0, 0);

		setCRC(rc);
		return rc;
	}

	public byte[] logout() {
		byte[] rc = new byte[BASESIZE];

		setHeader(rc, 51, 0, 0);

		setCRC(rc);
		return rc;
	}

	public byte[] alive() {
		byte[] rc = new byte[BASESIZE];

		setHeader(rc, 53, 0, 0);

		setCRC(rc);
		return rc;
	}

	/**
	 * The lock flag picks opcode 3 over 4; the block length goes in two bytes at 44 and the block
	 * itself from 48, so bytes 46..47 stay zero.
	 */
	public byte[] ndPassThrough(byte IPB[], int outputSize, int deviceID, boolean lock) {
		byte[] rc = new byte[BASESIZE + 8 + IPB.length];

		int cmd;
		if (lock) {
			cmd = 3;
		} else {
			cmd = 4;
		}
		setHeader(rc, cmd, outputSize, 8 + IPB.length);

		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, IPB.length, 44, 2);
		Tool.setValue(rc, IPB, 48, IPB.length);

		setCRC(rc);
		return rc;
	}

	/**
	 * Copies only the first IPB_len bytes of IPB_buf; System.arraycopy throws
	 * IndexOutOfBoundsException if IPB_len exceeds the buffer.
	 */
	public byte[] ndPassThrough(byte[] IPB_buf, int IPB_len, int outputSize, int deviceID, boolean lock) {
		byte[] rc = new byte[BASESIZE + 8 + IPB_len];

		int cmd;
		if (lock) {
			cmd = 3;
		} else {
			cmd = 4;
		}
		setHeader(rc, cmd, outputSize, 8 + IPB_len);

		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, IPB_len, 44, 2);

		System.arraycopy(IPB_buf, 0, rc, 48, IPB_len);

		setCRC(rc);
		return rc;
	}

	/**
	 * Same layout as ndPassThrough with the lock flag set (opcode 3).
	 */
	public byte[] passThrough(byte IPB[], int outputSize, int deviceID) {
		byte[] rc = new byte[BASESIZE + 8 + IPB.length];

		setHeader(rc, 3, outputSize, 8 + IPB.length);

		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, IPB.length, 44, 2);
		Tool.setValue(rc, IPB, 48, IPB.length);

		setCRC(rc);
		return rc;
	}


	public byte[] getEventIndex(int deviceID) {
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 71, 0, 4);
		Tool.setValue(rc, deviceID, 40, 4);
		setCRC(rc);
		return rc;
	}

	/**
	 * The long index is written with a width of only four bytes, at 44.
	 */
	public byte[] getEvent(long index, int outputSize, int deviceID) {
		byte[] rc = new byte[BASESIZE + 8];
		setHeader(rc, 9, outputSize, 8);
		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, index, 44, 4);
		setCRC(rc);
		return rc;
	}

	/**
	 * The file name starts at 40 and the read position at 52, so the name has bytes 40..51; the
	 * data length is at 56 and bytes 60..63 are zero.
	 */
	public byte[] readFile(int outputSize,String fileName,int filePositionForReading, int dataLength) {
		byte[] rc = new byte[BASESIZE+20];
		setHeader(rc, 56, outputSize, 20);

		Tool.setValue(rc, fileName.getBytes(), 40, fileName.getBytes().length);
		Tool.setValue(rc, filePositionForReading, 52, 4);
		Tool.setValue(rc, dataLength, 56, 4);

		setCRC(rc);

		return rc;
	}

	/**
	 * Payload is 24 bytes of fields plus the data: name at 40, position at 52, data length at 56
	 * and the data from 64, leaving 60..63 zero.
	 */
	public byte[] writeFile(String fileName,int filePositionForWriting, byte[] data) {
		byte[] rc = new byte[BASESIZE+24+data.length];
		setHeader(rc, 57, 0, (24+data.length));
		byte[] nb = fileName.getBytes();
		Tool.setValue(rc, nb, 40, nb.length);
		Tool.setValue(rc, filePositionForWriting, 52, 4);
		Tool.setValue(rc, data.length, 56, 4);
		Tool.setValue(rc, data, 64, data.length);
		setCRC(rc);
		return rc;
	}

	public byte[] readFileExt(int outputSize,String fileName,int filePositionForReading, int dataLength) {
		byte[] rc = new byte[BASESIZE+12+fileName.getBytes().length];
		setHeader(rc, 301, outputSize, (12+fileName.getBytes().length));

		Tool.setValue(rc, fileName.getBytes().length, 40, 2);
		// The name-offset field holds 52, the absolute buffer offset where the name is written
		// below, not an offset relative to the payload.
		Tool.setValue(rc, 52, 42, 2);
		Tool.setValue(rc, filePositionForReading, 44, 4);
		Tool.setValue(rc, dataLength, 48, 4);
		Tool.setValue(rc, fileName.getBytes(), 52, fileName.getBytes().length);
		setCRC(rc);

		return rc;
	}
	/*
        typedef struct PACKED _FILE_SERVER_PROTOCOL_WRITE_FILE_EXT
	{
		UINT16							FilenameLength;						//@00
		UINT16							FilenameOffset;						//@02
		UINT32							FilePositionForWriting;				//@04
		UINT32							DataLength;							//@08
		UINT16							DataOffset;							//@12
	    UINT8							New_Or_Append;						//@14   //0 overwrite file, 1 append data
		UINT8							reserved1;
		UCHAR							pFileNameAndDataFiled[];			//@18
	} FILE_SERVER_PROTOCOL_WRITE_FILE_EXT, *PFILE_SERVER_PROTOCOL_WRITE_FILE_EXT;
	 */

	public byte[] writeFileExt(String fileName,String data,int filePositionForWriting, int append_or_overwrite) {
		// Follows the struct above with offsets shifted by 40: the 18 fixed bytes sit at 40..57,
		// so the name starts at 58. For name "a.txt" and data "hi", the buffer is 44+18+5+2=69,
		// the data starts at 63 and the CRC fills 65..68.
		byte[] rc = new byte[BASESIZE+18+fileName.getBytes().length+data.getBytes().length];
		setHeader(rc, 302, 0, (18+fileName.getBytes().length + data.getBytes().length));

		Tool.setValue(rc, fileName.getBytes().length, 40, 2);
		// Like the read variant, both offset fields are absolute positions in the buffer (58 and
		// 58 plus the name length).
		Tool.setValue(rc, 58, 42, 2);
		Tool.setValue(rc, filePositionForWriting, 44, 4);
		Tool.setValue(rc, data.getBytes().length, 48, 4);
		Tool.setValue(rc, 58 + fileName.getBytes().length, 52, 2);
		// One byte at 54 selects overwrite (0) or append (1), per the struct above.
		Tool.setValue(rc, append_or_overwrite, 54, 1);
		Tool.setValue(rc, fileName.getBytes(), 58, fileName.getBytes().length);
		Tool.setValue(rc, data.getBytes(), 58+fileName.getBytes().length, data.getBytes().length);
		setCRC(rc);
		return rc;
	}
	/**
	 * Same packet as writeFileExt, but it takes raw data bytes and encodes the name only once.
	 */
	public byte[] writeFileExt2(String fileName,byte[] data,int filePositionForWriting, int append_or_overwrite) {
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		byte[] rc = new byte[BASESIZE+18+flen+data.length];
		setHeader(rc, 302, 0, (18+flen + data.length));

		Tool.setValue(rc, flen, 40, 2);
		Tool.setValue(rc, 58, 42, 2);
		Tool.setValue(rc, filePositionForWriting, 44, 4);
		Tool.setValue(rc, data.length, 48, 4);
		Tool.setValue(rc, 58 + flen, 52, 2);
		Tool.setValue(rc, append_or_overwrite, 54, 1);
		Tool.setValue(rc, fbyte, 58, flen);
		Tool.setValue(rc, data, 58+flen, data.length);
		setCRC(rc);
		return rc;
	}

	/**
	 * Same layout as getEvent under opcode 73, with no expected output size.
	 */
	public byte[] clearLog(long index, int deviceID) {
		byte[] rc = new byte[BASESIZE + 8];
		setHeader(rc, 73, 0, 8);
		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, index, 44, 4);
		setCRC(rc);
		return rc;
	}

	public byte[] miscRequest(byte opCode) {
		// The opcode takes byte 40; the other seven payload bytes stay zero.
		byte[] rc = new byte[BASESIZE + 8];
		setHeader(rc, 74, 0, 8);
		rc[40] = opCode;
		setCRC(rc);
		return rc;
	}

	public byte[] miscInfo(int infoType, int chPhyNo, int deviceID) {
		// Version bytes are always sent as zero.
		int maj = 0;
		int min = 0;

		byte[] rc = new byte[BASESIZE + 24];
		setHeader(rc, 2004, 0, 24);

		Tool.setValue(rc, deviceID, 40, 4);
		rc[44] = (byte) maj;
		rc[45] = (byte) min;
		Tool.setValue(rc, 0, 46, 2);	// Reserved
		Tool.setValue(rc, infoType, 48, 1);	// Request Item
		Tool.setValue(rc, 0, 49, 3);	// Reserved

		// A channel number is sent only for request item 0; the reserved fields then run to offset
		// 63, the end of the 24-byte payload.
		if (infoType == 0) {
			Tool.setValue(rc, chPhyNo, 52, 1); // Channel Number
		} else {
			Tool.setValue(rc, 0, 52, 1); // Reserved1
		}
		Tool.setValue(rc, 0, 53, 11); // Reserved2

		setCRC(rc);
		return rc;
	}

	public byte[] authenticate(String pwd, int deviceID) {
		// A null password gives a 12-byte payload with a length byte of 0 and no text.
		int len = pwd == null ? 0 : pwd.length();

		byte[] rc = new byte[BASESIZE + 12 + len];
		setHeader(rc, 72, 0, (12 + len));

		Tool.setValue(rc, deviceID, 40, 4);
		// Masking keeps the low 8 bits, so a 300-character password would record 44.
		rc[48] = (byte) (len & 0xff);
		if (pwd != null) {
			Tool.setValue(rc, pwd.getBytes(), 52, len);
		}

		setCRC(rc);
		return rc;
	}

	public byte[] getConfigInfor() {
		byte[] rc = new byte[BASESIZE + 0];
		setHeader(rc, 102, 0, 0);
		setCRC(rc);
		return rc;
	}

	/**
	 * Length byte at 40 and password from 41; unlike authenticate, a null password throws
	 * NullPointerException at the first length call.
	 */
	public byte[] agentAuthenticate(String pwd) {
		byte[] rc = new byte[BASESIZE + 1 + pwd.length()];
		setHeader(rc, 104, 0, 1 + pwd.length());
		rc[40] = (byte) pwd.length();
		Tool.setValue(rc, pwd.getBytes(), 41, pwd.length());
		setCRC(rc);
		return rc;
	}

	public byte[] saveConfigInfor(AgentConfigInfor infor) {
		byte[] rc = new byte[BASESIZE + 12];
		setHeader(rc, 103, 0, 12);
		// Byte 41 is left zero; the port fields are two bytes wide, the address four.
		rc[40] = infor.ssl ? (byte) 1 : (byte) 0;
		Tool.setValue(rc, infor.listenPort, 42, 2);
		Tool.setValue(rc, infor.autoIP, 44, 4);
		Tool.setValue(rc, infor.autoPort, 48, 2);
		Tool.setValue(rc, infor.pull, 50, 2);
		setCRC(rc);
		return rc;
	}

	/**
	 * Same layout as agentAuthenticate under opcode 105.
	 */
	public byte[] setAgentPassWD(String pwd) {
		byte[] rc = new byte[BASESIZE + 1 + pwd.length()];
		setHeader(rc, 105, 0, 1 + pwd.length());
		rc[40] = (byte) pwd.length();
		Tool.setValue(rc, pwd.getBytes(), 41, pwd.length());
		setCRC(rc);
		return rc;
	}

	/**
	 * The parameter id shadows the sequence field, but setHeader still reads the field.
	 */
	public byte[] pullEventPeriod(int id, int period) {
		byte[] rc = new byte[BASESIZE + 8];
		setHeader(rc, 101, 0, 8);
		Tool.setValue(rc, id, 40, 4);
		Tool.setValue(rc, period, 44, 2);
		setCRC(rc);
		return rc;
	}

	public byte[] reset(int op) {
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 97, 0, 4);
		Tool.setValue(rc, op, 40, 2);
		setCRC(rc);
		return rc;
	}

	public byte[] getHostSCSIDeviceList(){
		byte[] rc = new byte[BASESIZE + 0];
		setHeader(rc, 129, 0, 0);
		setCRC(rc);
		return rc;
	}

	/**
	 * One byte each for path, id and lun at 40..42; byte 43 stays zero.
	 */
	public byte[] getHostSCSIDeviceInfor(int path,int id,int lun){
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 130, 0, 4);
		Tool.setValue(rc, path, 40, 1);
		Tool.setValue(rc, id, 41, 1);
		Tool.setValue(rc, lun, 42, 1);
		setCRC(rc);
		return rc;
	}


	/**
	 * The key length is one byte at 40 and the key starts at 44, so bytes 41..43 stay zero.
	 */
	public byte[] proxyKeyAuthenticate(byte[] key){
		byte[] rc = new byte[BASESIZE + 4 + key.length];
		setHeader(rc, 117, 0, 4 + key.length);
		Tool.setValue(rc, key.length, 40, 1);
		System.arraycopy(key, 0, rc, 44, key.length);
		setCRC(rc);
		return rc;
	}

	/**
	 * Sizes, the length field and the copy count all use the character count of dir, while the
	 * bytes come from getBytes.
	 */
	public byte[] getHostDirView(String dir,int type){
		byte[] rc = new byte[BASESIZE + 4 + dir.length()];
		setHeader(rc, 118, 0, 4 + dir.length());
		Tool.setValue(rc, dir.length(), 40, 2);
		Tool.setValue(rc, type, 42, 1);
		System.arraycopy(dir.getBytes(),0,rc,44,dir.length());
		setCRC(rc);
		return rc;
	}

	public byte[] getHostName() {
		byte[] rc = new byte[BASESIZE + 0];
		setHeader(rc, 131, 0, 0);
		setCRC(rc);
		return rc;
	}

	public byte[] getAllDevices(int type) {
		byte[] rc = new byte[BASESIZE + 4];
		// Writing the payload before setHeader is harmless because the header only touches bytes
		// 0..23; only setCRC has to come last.
		rc[40] = (byte) type;
		setHeader(rc, 80, 0, 4);

		setCRC(rc);
		return rc;
	}

	/**
	 * The four bytes from Tool.getIpByte go at 40 and the port at 44; bytes 46..47 stay zero.
	 */
	public byte[] addPrimary(String ip, int port) {
		byte[] rc = new byte[BASESIZE + 8];
		Tool.setValue(rc, Tool.getIpByte(ip), 40, 4);
		Tool.setValue(rc, port, 44, 2);
		setHeader(rc, 83, 0, 8);
		setCRC(rc);
		return rc;
	}

	public byte[] addProxy(String ip) {
		byte[] rc = new byte[BASESIZE + 8];
		Tool.setValue(rc, Tool.getIpByte(ip), 40, 4);
		setHeader(rc, 84, 0, 8);
		setCRC(rc);
		return rc;
	}

	public byte[] getAuthenticateKey(String pwd, int index) {
		// Bytes 40..43 stay zero; the index is one byte at 44, the length one byte at 48 and the
		// password from 52.
		byte[] rc = new byte[BASESIZE + 12 + pwd.length()];
		Tool.setValue(rc, index, 44, 1);
		Tool.setValue(rc, pwd.length(), 48, 1);
		System.arraycopy(pwd.getBytes(), 0, rc, 52, pwd.length());
		setHeader(rc, 85, 0, 12 + pwd.length());
		setCRC(rc);
		return rc;
	}

	public byte[] getDevicePage(int uid, int page, int subpage) {
		byte[] rc = new byte[BASESIZE + 8];
		Tool.setValue(rc, uid, 40, 4);
		Tool.setValue(rc, page, 44, 1);
		Tool.setValue(rc, subpage, 45, 1);
		setHeader(rc, 87, 0, 8);
		setCRC(rc);
		return rc;
	}

	/**
	 * Major and minor take bytes 40-41 and the data type byte 44; the rest of the 8-byte payload
	 * is zero.
	 */
	public byte[] getDeviceErrInfo(int major, int minor, int dataType) {
		byte[] rc = new byte[BASESIZE + 8];
		Tool.setValue(rc, major, 40, 1);
		Tool.setValue(rc, minor, 41, 1);
		Tool.setValue(rc, dataType, 44, 1);
		setHeader(rc, 88, 0, 8);
		setCRC(rc);
		return rc;
	}

	/**
	 * Uses the snapshot framing, so no sequence number is consumed. For user "ab" and password
	 * "xyz", the buffer is 25 bytes, the name fills 16..17, the password 18..20 and the CRC
	 * 21..24.
	 */
	public byte[] snapshotLogin(String userName, String pwd) {
		int userNameLen = userName.getBytes().length;
		int pwdLen = pwd.getBytes().length;
		int proMaj = 0;
		int proMin = 0;

		byte[] rc = new byte[12 + userNameLen + pwdLen + 8];

		Tool.setValue(rc, 0, 0, 2);
		rc[2] = (byte)0xfa;
		rc[3] = (byte)0xfd;
		rc[4] = (byte)proMaj;
		rc[5] = (byte)proMin;
		Tool.setValue(rc, 1, 6, 2);
		Tool.setValue(rc, userNameLen, 8, 2);
		// Each length is paired with the absolute offset of its text: the name at 16, the password
		// right after it.
		Tool.setValue(rc, 16, 10, 2);
		Tool.setValue(rc, pwdLen, 12, 2);
		Tool.setValue(rc, 16 + userNameLen, 14, 2);

		Tool.setValue(rc, userName.getBytes(), 16, userNameLen);
		Tool.setValue(rc, pwd.getBytes(), 16 + userNameLen, pwdLen);

		setCRC(rc);

		return rc;
	}

	public byte[] snapshotGetHostVolume() {
		int proMaj = 0;
		int proMin = 0;

		// Command 2 with no payload; the CRC fills bytes 8..11.
		byte[] rc = new byte[SNAPSHOT_BASESIZE + 4];

		Tool.setValue(rc, 0, 0, 2);
		rc[2] = (byte)0xfa;
		rc[3] = (byte)0xfd;
		rc[4] = (byte)proMaj;
		rc[5] = (byte)proMin;
		Tool.setValue(rc, 2, 6, 2);

		setCRC(rc);

		return rc;
	}

	public byte[] snapshotGetVolPartition(int ctlrSN, int uid) {
		int proMaj = 0;
		int proMin = 0;

		byte[] rc = new byte[SNAPSHOT_BASESIZE + 12 + 4];

		Tool.setValue(rc, 0, 0, 2);
		rc[2] = (byte)0xfa;
		rc[3] = (byte)0xfd;
		rc[4] = (byte)proMaj;
		rc[5] = (byte)proMin;
		Tool.setValue(rc, 3, 6, 2);

		Tool.setValue(rc, ctlrSN, SNAPSHOT_BASESIZE, 4);
		// The int UID is written across eight bytes at 12..19, and the CRC then fills 20..23.
		Tool.setValue(rc, uid, SNAPSHOT_BASESIZE + 4, 8);

		setCRC(rc);

		return rc;
	}

	public byte[] snapshotSetVolPartition(int ctlrSN, int uid, int partCnt) {
		int proMaj = 0;
		int proMin = 0;

		// The size grows by four bytes per partition; with partCnt 2 the buffer is 36 bytes, the
		// loop writes 24..27 and the CRC fills 32..35.
		byte[] rc = new byte[SNAPSHOT_BASESIZE + 12+partCnt*4 + 8];

		Tool.setValue(rc, 0, 0, 2);
		rc[2] = (byte)0xfa;
		rc[3] = (byte)0xfd;
		rc[4] = (byte)proMaj;
		rc[5] = (byte)proMin;
		Tool.setValue(rc, 4, 6, 2);

		Tool.setValue(rc, ctlrSN, SNAPSHOT_BASESIZE, 4);
		Tool.setValue(rc, uid, SNAPSHOT_BASESIZE + 4, 8);
		Tool.setValue(rc, partCnt, SNAPSHOT_BASESIZE + 12, 2);
		Tool.setValue(rc, 0, SNAPSHOT_BASESIZE + 14, 2);
		for(int i=0;i<partCnt;i++)
			Tool.setValue(rc, 0, SNAPSHOT_BASESIZE + 16+i*2, 2);
		setCRC(rc);

		return rc;
	}

	public byte[] snapshotGetHostSideDBSetting(int sIndex) {
		int proMaj = 0;
		int proMin = 0;

		byte[] rc = new byte[SNAPSHOT_BASESIZE + 8];

		Tool.setValue(rc, 0, 0, 2);
		rc[2] = (byte)0xfa;
		rc[3] = (byte)0xfd;
		rc[4] = (byte)proMaj;
		rc[5] = (byte)proMin;
		Tool.setValue(rc, 8, 6, 2);

		// Index at 8, two zero bytes at 10, CRC at 12..15.
		Tool.setValue(rc, sIndex, SNAPSHOT_BASESIZE, 2);
		Tool.setValue(rc, 0, SNAPSHOT_BASESIZE + 2, 2);

		setCRC(rc);

		return rc;
	}


	/**
	 * Opcode 3000 carries a two-byte sub-command at 40 and a zero word at 42; the expected output
	 * size here is fixed at 4.
	 */
	public byte[] Ping(){
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 3000, 4, 4);
		Tool.setValue(rc,0x0F01,40,2);
		Tool.setValue(rc,0,42,2);
		setCRC(rc);
		return rc;
	}

	public byte[] ListLun(int outputSize){
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 3000, outputSize, 4);
		Tool.setValue(rc,0x0F02,40,2);
		Tool.setValue(rc,0,42,2);
		setCRC(rc);
		return rc;
	}

	public byte[] ListMd(int outputSize){
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 3000, outputSize, 4);
		Tool.setValue(rc,0x0F03,40,2);
		Tool.setValue(rc,0,42,2);
		setCRC(rc);
		return rc;
	}

	/**
	 * Payload of 12 bytes: sub-command word, zero word, then the eight-byte UID at 44.
	 */
	public byte[] MakeMd(long uidOfLUN){
		byte[] rc = new byte[BASESIZE + 8 + 4];
		setHeader(rc, 3000, 8, 8 + 4);
		Tool.setValue(rc,0x0F04,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfLUN,44,8);
		setCRC(rc);
		return rc;
	}

	public byte[] DeleteMd(long uidOfMD){
		byte[] rc = new byte[BASESIZE + 8 + 4];
		setHeader(rc, 3000, 8,8 + 4);
		Tool.setValue(rc,0x0F05,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfMD,44,8);
		setCRC(rc);
		return rc;
	}

	/**
	 * Two eight-byte UIDs follow the sub-command at 44 and 52, filling the 20-byte payload.
	 */
	public byte[] AddPath(long uidOfMD,long uidOfLUN){
		byte[] rc = new byte[BASESIZE + 8 + 8 + 4];
		setHeader(rc, 3000, 8, 8 + 8 + 4);
		Tool.setValue(rc,0x0F06,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfMD,44,8);
		Tool.setValue(rc,uidOfLUN,52,8);
		setCRC(rc);
		return rc;
	}

	public byte[] RemovePath(long uidOfMD,long uidOfLUN){
		byte[] rc = new byte[BASESIZE + 8 + 8 + 4];
		setHeader(rc, 3000, 8, 8 + 8 + 4);
		Tool.setValue(rc,0x0F07,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfMD,44,8);
		Tool.setValue(rc,uidOfLUN,52,8);
		setCRC(rc);
		return rc;
	}

	/**
	 * The state occupies 60..63, the last four bytes of the 24-byte payload.
	 */
	public byte[] SetDisk(long uidOfMD,long uidOfLUN,int state){
		byte[] rc = new byte[BASESIZE + 8 + 8 + 8 ];
		setHeader(rc, 3000, 8, 8 + 8 + 8 );
		Tool.setValue(rc,0x0F08,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfMD,44,8);
		Tool.setValue(rc,uidOfLUN,52,8);
		Tool.setValue(rc,state,60,4);
		setCRC(rc);
		return rc;
	}

	/**
	 * The policy fills 52..55, the end of the 16-byte payload.
	 */
	public byte[] SetLB(long uidOfMD,int lbPolicy){
		byte[] rc = new byte[BASESIZE + 8 + 8 ];
		setHeader(rc, 3000, 8, 8 + 8 );
		Tool.setValue(rc,0x0F09,40,2);
		Tool.setValue(rc,0,42,2);
		Tool.setValue(rc,uidOfMD,44,8);
		Tool.setValue(rc,lbPolicy,52,4);
		setCRC(rc);
		return rc;
	}

	public byte[] getStatistics(int outputSize){
		byte[] rc = new byte[BASESIZE + 4];
		setHeader(rc, 3000, outputSize, 4);
		Tool.setValue(rc,0x0F0A,40,2);
		Tool.setValue(rc,0,42,2);
		setCRC(rc);
		return rc;
	}
	public byte[] getDriverVersion(){
		byte[] rc = new byte[BASESIZE + 4];
		// Unlike the other 3000 requests, the expected output size here is fixed at 52.
		setHeader(rc, 3000, 52, 4);
		Tool.setValue(rc,0x0F0B,40,2);
		Tool.setValue(rc,0,42,2);
		setCRC(rc);
		return rc;
	}

	public byte[] vdsSupport() {
		byte[] rc = new byte[BASESIZE];
		setHeader(rc, 133, 0, 0);

		setCRC(rc);
		return rc;
	}

	/**
	 * set the header
	 * @param out the byte array for command
	 * @param op the command id
	 * @param outputSize the expected outputSize
	 * @param inLength the input data length
	 */
	private void setHeader(byte[] out, int op, int outputSize, int inLength) {

		out[0] = (byte) 0xfa;
		out[1] = (byte) 0xae;
		// Offset 2 gets the constant 40, equal to where every payload starts; bytes 6..11 and
		// 24..39 are left zero.
		Tool.setValue(out, 40, 2, 2);
		Tool.setValue(out, op, 4, 2);
		// The counter climbs past the int limit into negatives and back to 0, which is bumped to
		// 1, so a header never carries sequence 0.
		if (id == 0)
			id = 1;
		Tool.setValue(out, id++, 12, 4);
		Tool.setValue(out, outputSize, 16, 4);
		Tool.setValue(out, inLength, 20, 4);
	}

	/**
	 * set the CRC value to the protocol if it is not with SSL.
	 * @param msg the command data
	 */
	private void setCRC(byte[] msg) {
		if (this.useSSL)
			return;

		// The checksum covers every byte except the last four. Those hold the CRC32 value, least
		// significant byte first: 0x12345678 becomes 78 56 34 12.
		int len = msg.length - 4;
		CRC32 crc = new CRC32();

		crc.update(msg, 0, len);
		long chk = crc.getValue();

		for (int i = 0; i < 4; i++) {
			msg[len + i] = (byte) (chk & 0xff);
			chk = chk >> 8;
		}
	}
}
