/*
 * Wraps one disk's raw record from a storage device and answers questions about it through the
 * named-field getters inherited from EIObject: identity, status and capacity, speed text, vendor
 * and model, alternate paths and enclosure location. Many answers also consult the owning Device,
 * for channel types, slot lookups, the channel list and the enclosure map. Command methods hand
 * this disk, or its logical channel, SCSI ID and LUN, to the Device. State shared across calls is
 * the raw source bytes, the Device reference, two alternate-channel fields set from outside, and a
 * lazily fetched reserve-space list.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

public class Disk extends EIObject
{
	public static final int STATE_MEDIA_SCANING = 1;
	public static final int STATE_OFF_LINE = 0x80;
	/**
	 * Both alternate channel fields stay -1 until a caller sets them; the location lookups accept
	 * a slot on the alternate logical channel as a match.
	 */
	public int altLogicalChl = -1;
	public int altPhyChl = -1;
	/**
	 * Cache filled by getReserveSpaceList; it stays null until a fetch succeeds.
	 */
	private byte[] reserveSpaceList;

	public Disk(byte[] source, Device device)
	{
		// Hands the raw bytes, a record code and the definition name to EIObject, which serves the
		// field lookups below.
		super(source, 11, "disk.def", device);
	}

	public int getLogicalChannelNumber()
	{
		return getIntValue("LogicalChannelNumber");
	}

	public int getPhysicalChannelNumber()
	{
		return getIntValue("PhysicalChannelNumber");
	}

	public void setAltLogicalChannelNum(int ch)
	{
		this.altLogicalChl = ch;
	}

	public void setAltPhyChannelNum(int ch)
	{
		this.altPhyChl = ch;
	}

	public int getAltPhyChannelNum()
	{
		return this.altPhyChl;
	}

	public int getAltLogicalChannelNum()
	{
		return this.altLogicalChl;
	}

	public int getScsiID()
	{
		return getIntValue("SCSIID");
	}

	public int getScsiLun()
	{
		return getIntValue("SCSILUN");
	}

	public int getLogicalDriveID()
	{
		return getIntValue("LogicalDriveID");
	}

	public String getLogicalDriveIdString() {
		// Hex without padding, so a drive ID of 26 shows as "1a" and ID 0 becomes "None".
		String id = Integer.toHexString(getLogicalDriveID());
		if (id.equals("0")) id = "None";
		
		return id;
	}

	public Vector getSlotOfEnclosure()
	{
		return this.device.getSlotOfEnclosureByDisk(this);
	}

	public int getSlotNumber()
	{
		// Tries three sources in turn and keeps the first non-zero result: the record's own
		// SlotNumber, a device lookup by physical channel and SCSI ID, then alternate paths.
		int slot = getSlotNumberPerRawData();
		if (slot == 0)
		{
			slot = this.device.getSlotByScsiID(getPhysicalChannelNumber(), getScsiID());
		}

		if (slot == 0) {
			int[][] altLogiChlNo = getAltPathLogicalChlNo();
			if (altLogiChlNo != null) {
				for (int k = 0; k < altLogiChlNo.length; k++) {
					// Only entries whose bit-7 flag is clear are tried, and once a slot is found
					// the remaining entries are skipped; these lookups pass the entry's logical
					// channel number.
					if ((slot != 0) || (altLogiChlNo[k][0] != 0)) continue;
					slot = this.device.getSlotByScsiID(altLogiChlNo[k][1], getScsiID());
				}
			}
		}

		return slot;
	}

	public int getSlotNumberPerRawData()
	{
		return getIntValue("SlotNumber");
	}

	public boolean isSESDevice()
	{
		boolean rc = false;
		int status = getDriveStatus();
		// Taken together the two checks make the result true only for status 141.
		if ((status < 128) || (status > 143)) {
			return rc;
		}
		if (status != 141) {
			return rc;
		}
		return true;
	}

	public int getDriveStatus()
	{
		return getIntValue("DriveStatus");
	}

	public int getSparePoolId()
	{
		int spareIdx = 0;
		if (getDriveStatus() == 9) {
			// A status of 9 yields the low byte of LogicalDriveID; any other status yields -1.
			spareIdx = (getIntValue("LogicalDriveID") & 0xFF);

			return spareIdx;
		}

		return -1;
	}

	public boolean isGood()
	{
		// Statuses 63 and up, including absent, missing and failed drives, count as not good.
		if (getDriveStatus() >= 63) {
			return false;
		}

		return true;
	}

	public String getDriveStatusString()
	{
		int status = getIntValue("DriveStatus");
		String strStatus = "";
		switch (status)
		{
		case 0:
			// A new drive that already has reserved space is reported as "Frmt".
			if (getReservedSpaceSize() > 0)
				strStatus = "Frmt";
			else {
				strStatus = "New Drive";
			}
			break;
		case 1:
			strStatus = "On-Line Drive";
			break;
		case 2:
			strStatus = "Used Drive";
			break;
		case 3:
			strStatus = "Spare Drive";
			break;
		case 4:
			strStatus = "Drive Initialization in Progress";
			break;
		case 5:
			strStatus = "Drive Rebuild in Progress";
			break;
		case 6:
			strStatus = "Add Drive to Logical Drive in Progress";
			break;
		case 7:
			strStatus = "Drive in Progress of Being Migrated (Ceded) Out of Logical Drive";
			break;
		case 9:
			strStatus = "Global Spare Drive";
			break;
		case 17:
			strStatus = "Drive is in process of Cloning another Drive";
			break;
		case 18:
			strStatus = "Drive is a valid Clone of another Drive";
			break;
		case 19:
			strStatus = "Drive is in process of Copying from another Drive";
			break;
		case 63:
			strStatus = "Drive Absent";
			break;
		case 255:
			strStatus = "Failed Drive";
			break;
		case 252:
			strStatus = "Missing Global Spare Drive";
			break;
		case 253:
			strStatus = "Missing Spare Drive";
			break;
		case 254:
			strStatus = "Missing Drive";
			break;
		default:
			// Unlisted codes from 128 to 142 read as "SCSI Device"; anything else shows the raw
			// number.
			if ((status < 128) || (status > 142))
				strStatus = "Unknow status (" + status + ")";
			else
				strStatus = "SCSI Device";
		}

		return strStatus;
	}

	public int getDriveState()
	{
		return getIntValue("DriveState");
	}

	public long getDiskSize()
	{
		long size = 0L;
		// The subtraction binds before the shift, so blocks are shifted right by 20 minus the
		// block-size exponent. Example: 2,097,152 blocks with index 9 (512-byte blocks) shift by
		// 11, giving 1024 units of 2^20 bytes.
		size = getLongValue("DriveSize") >> 20 - getIntValue("BlockSizeIndex");

		return size;
	}

	public long getBlockSize() {
		// The shift is done in int and then widened, so index 9 gives 512.
		return (1 << getIntValue("BlockSizeIndex"));
	}

	public long getNumberOfBlock() {
		return getLongValue("DriveSize");
	}

	public int getCurSpeed()
	{
		return getIntValue("CurrentDriveSpeed");
	}

	public int getCurOffset()
	{
		return getIntValue("CurrentDriveOffset");
	}

	public int getCurDataWidth()
	{
		return getIntValue("CurrentDriveDataWidth");
	}

	public int getLdChannelNumOfCloned()
	{
		return getIntValue("LogicalDriveChannelnumberofdrivebeingcloned");
	}

	public int getScsiLunOfCloned()
	{
		return getIntValue("SCSILUNofdrivebeingcloned");
	}

	public int getScsiIDOfCloned()
	{
		return getIntValue("SCSIIDofdrivebeingcloned");
	}

	public String getSpeedString()
	{
		String rc = null;
		int value = getIntValue("CurrentDriveSpeed");
		float v = value;

		int type = getChannelType();
		// On these channel types the code is a divisor of 3200, except that SATA and SAS fix codes
		// 21 and 10 at 150 and 300. Example: fiber code 4 gives 800.
		if (type == Channel.FIBER || type == Channel.FIBER + 64 || type == Channel.SATA || type == Channel.SAS)
		{
			if ((type == Channel.SATA || type == Channel.SAS) && value == 21)
				v = 150.0F;
			else if ((type == Channel.SATA || type == Channel.SAS) && value == 10)
				v = 300.0F;
			else
				v = 3200.0F / v;
		}
		else if (type == Channel.PATA) {
			// Named PATA codes map straight to text; any other code falls back to 3200 divided by
			// the code.
			switch (value) {
			case 0:
				rc = new String("Auto");
				break;
			case 21:
				rc = new String("150 Mhz");
				break;
			case 24:
				rc = new String("133 Mhz");
				break;
			case 32:
				rc = new String("100 Mhz");
				break;
			case 48:
				rc = new String("66 Mhz");
				break;
			case 72:
				rc = new String("44 Mhz");
				break;
			case 96:
				rc = new String("33 Mhz");
				break;
			default:
				v = 3200.0F / v;
			}
		}
		else
		{
			switch (value)
			{
			case 0:
				rc = new String("Async");
				break;
			case 8:
				rc = new String("160 Mhz");
				break;
			case 9:
				rc = new String("80 Mhz");
				break;
			case 10:
				rc = new String("40 Mhz");
				break;
			case 11:
				rc = new String("33 Mhz");
				break;
			case 12:
				rc = new String("20 Mhz");
				break;
			case 250:
				rc = new String("1 Mhz");
				break;
			default:
				// Unnamed codes on other channel types divide 250, so a code of 25 gives 10.
				v = 250.0F / v;
			}

		}

		if (rc == null)
		{
			// Truncates to one decimal place, so 3200/3 shows as 1066.6 rather than 1066.67.
			v *= 10.0F;
			v = (int)v / 10.0F;

			rc = new Float(v).toString() + " Mhz";
		}

		// Rewrites "<number> Mhz" as "<whole number>MB", so "800.0 Mhz" becomes "800MB". Texts
		// without a space, such as "Async" or "Auto", come back unchanged.
		int index = rc.indexOf(" ");
		if (index != -1) {
			float vv = new Float(rc.substring(0, index)).floatValue();
			if (type == Channel.SCSI)
			{
				// SCSI rates are scaled by 2 to the data-width power; "40 Mhz" with width 1
				// becomes "80MB".
				vv *= (1 << getCurDataWidth());
			}
			rc = Integer.toString((int)vv) + rc.substring(index + 1, index + 2) + "B";
		}
		return rc;
	}

	public Channel getChannel() {
		// Always resolves through the primary logical channel with 0 as the second argument,
		// ignoring any alternate path.
		return this.device.getChannelObject(getLogicalChannelNumber(), 0);
	}

	public int getChannelType()
	{
		return this.device.getChannelObject(getLogicalChannelNumber(), 0).getChannelType();
	}

	public String getVendor()
	{
		int offset = getIntValue("DriveModelStringStartingOffset");
		int len = getIntValue("DriveModelStringLength");
		String ret = getStringValue(offset, len);

		if (ret == null || ret.equalsIgnoreCase("")) return "";

		return ret;
	}

	public String getDiskVendor()
	{
		int offset = getIntValue("DriveModelStringStartingOffset");
		int len = getIntValue("DriveModelStringLength");
		String ret = getStringValue(offset, len);

		try {
			// The first eight characters are the vendor, with '0' characters turned into spaces; a
			// null or shorter string falls into the catch and yields "".
			return ret.substring(0, 8).replace('0', ' ');
		}catch(Exception e){
			return "";
		}
	}

	public String getDiskModel()
	{
		int offset = getIntValue("DriveModelStringStartingOffset");
		int len = getIntValue("DriveModelStringLength");
		String ret = getStringValue(offset, len);

		try {
			// Characters 8 to 23 are taken as the model; a null or shorter string yields "".
			return ret.substring(8,24);
		}catch(Exception e){
			return "";
		}
	}

	public int getType() {
		// Codes 0 (fiber), 1 (SAS) and 2 (everything else) match getTypeString branch for branch,
		// and a mixed-SATA result always forces 2.
		if ((isFIBERChannel())&& (!isSASMixedSATA2()))
			return 0;
		else if ((isSASChannel())&& (!isSASMixedSATA2()))
			return 1;
		else
			return 2;
	}

	public String getTypeString() {
		if ((isFIBERChannel())&& (!isSASMixedSATA2()))
			return "FIBER";
		else if ((isSASChannel())&& (!isSASMixedSATA2()))
			return "SAS";
		else
			return "SATA";
	}

	public boolean isSASMixedSATA2() {
		
		boolean rc = false;
		String tmp1 = "";
		String tmp2 = "";
		int offset = getIntValue("DriveModelStringStartingOffset");
		int len = getIntValue("DriveModelStringLength");
		String ret = getStringValue(offset, len);
		int temp = 0;
		
		// temp = number of non-zero bytes before the first zero byte of the model string
		for (int i = 1; i <= len && Tool.getInt(this.source, offset++, 1) != 0; i++) {
			temp = i;
		}

		// The result is true exactly when the zero byte falls inside the string after at least one
		// character, since the else-if then always holds. It is false when the string has no zero
		// or starts with one.
		if ((temp != 0) && (temp != len)) {
			tmp1 = ret.substring(0,temp);
			tmp2 = ret.substring(temp + 1,ret.length());
			if (tmp2.equalsIgnoreCase("SATA")) {
				rc = true;
			} else if (len != temp) {
				rc = true;
			}
			return rc;
		} 
		return rc;
	}

	public String getSerialNumber()
	{
		int offset = getIntValue("SerialNumberStringStartingOffset");
		int length = getIntValue("SerialNumberStringLength");
		return getStringValue(offset, length);
	}

	public String getFWString()
	{
		int offset = getIntValue("FWRevStringStartingOffset");
		int length = getIntValue("FWRevStringLength");
		return getStringValue(offset, length);
	}

	public String getWWNName()
	{
		int offset = getIntValue("DeviceNodeNameWWNOffset");
		int length = getIntValue("DeviceNodeNameWWNLength");
		// Reads the field as a big-endian long, so leading zero digits vanish from the hex text.
		return Long.toHexString(Tool.getLongInBig(this.source, offset, length)).toUpperCase();
	}

	public int[] getActiveAltLogicalChl() {
		// Returns null when alternate paths are not enabled, otherwise only the channels of
		// entries whose bit-7 flag is clear, in list order.
		if (!altPathEnabled()) return null;

		int[][] altPath = getAltPathLogicalChlNo();
		int cnt = 0;
		int i = 0;
		for (i = 0; i < altPath.length; i++) if (altPath[i][0] == 0) cnt++;

		int[] rc = new int[cnt];
		int k = 0;
		for (i = 0; i < altPath.length; i++) {
			int act = altPath[i][0];
			int logicalChl = altPath[i][1];
			if (act == 0) rc[k++] = logicalChl;

		}

		return rc;
	}

	public int[] getActiveAltPhysicalChl() {
		// Same filtering as getActiveAltLogicalChl, but over channels already mapped to physical
		// numbers.
		if (!altPathEnabled()) return null;

		int[][] altPath = getAltPathPhyChlNo();
		int cnt = 0;
		int i = 0;
		for (i = 0; i < altPath.length; i++) {
			if (altPath[i][0] == 0) cnt++;
		}
		int[] rc = new int[cnt];
		int k = 0;
		for (i = 0; i < altPath.length; i++) {
			int act = altPath[i][0];
			int phyChl = altPath[i][1];
			if (act == 0) rc[k++] = phyChl;
		}

		return rc;
	}

	public String getAltPhysicalChlString()
	{
		String rc = String.valueOf(getPhysicalChannelNumber());
		int[] chls = getActiveAltPhysicalChl();
		// Without alternate paths, the primary physical channel is returned alone.
		if ((chls == null) || (chls.length == 0)) return rc;
		if (chls.length > 1) {
			for (int i = 0; i < chls.length; i++) {
				if (chls[i] == getPhysicalChannelNumber()) continue;
				// Each active channel other than the primary is appended in parentheses, so
				// primary 0 with active channels [0, 2] gives "0(2)".
				rc = rc + "(" + String.valueOf(chls[i]) + ")";
			}

		}
		else
		{
			// A single active alternate replaces the primary number rather than being appended.
			rc = String.valueOf(chls[0]);
		}

		return rc;
	}

	public int[][] getAltPathLogicalChlNo() {
		int[][] chlNo = (int[][])null;
		int offset = getIntValue("AlternatePathListOffset");
		int length = getIntValue("AlternatePathListLength");
		byte[] altBytes = null;

		altBytes = Tool.getByte(this.source, offset, length);
		if ((altBytes == null) || (altBytes.length == 0)) return chlNo;

		// The list is made of 20-byte entries, and a trailing partial entry is dropped. Byte 4 of
		// each entry holds the flag in bit 7 and the logical channel in its low six bits.
		chlNo = new int[altBytes.length / 20][2];

		int idx = 4;
		for (int i = 0; i < chlNo.length; i++) {
			chlNo[i][0] = ((Tool.getInt(altBytes, idx, 1) & 0x80) >> 7);
			chlNo[i][1] = (Tool.getInt(altBytes, idx, 1) & 0x3F);
			idx += 20;
		}
		return chlNo;
	}

	public int[][] getAltPathPhyChlNo() {
		int[][] chlNo = (int[][])null;
		int offset = getIntValue("AlternatePathListOffset");
		int length = getIntValue("AlternatePathListLength");
		ArrayList chls = this.device.dataManager.getEIObjects(DataManager.CHANNELS);
		byte[] altBytes = null;

		altBytes = Tool.getByte(this.source, offset, length);

		if ((altBytes == null) || (altBytes.length == 0)) return chlNo;

		chlNo = new int[altBytes.length / 20][2];

		int idx = 4;
		for (int i = 0; i < chlNo.length; i++) {
			chlNo[i][0] = ((Tool.getInt(altBytes, idx, 1) & 0x80) >> 7); 
			for (int j = 0; j< chls.size(); j++) {
				Channel ch = (Channel)chls.get(j);
				// Each entry's logical channel is matched against drive and drive-RCC channels. An
				// entry with no match keeps physical channel 0, and if several channels match, the
				// last one wins.
				if ((ch.isDrive()|| ch.isDriveRCC()) && ch.getLogicalChannelNumber() == (Tool.getInt(altBytes, idx, 1) & 0x3F))
					chlNo[i][1] = ch.getPhysicalChannelNumber();
			}
			idx += 20;
		}

		return chlNo;
	}

	public boolean altPathEnabled()
	{
		// Both the device's support348FW flag and a list longer than 20 bytes are required.
		if (!this.device.support348FW) {
			return false;
		}

		int offset = getIntValue("AlternatePathListOffset");
		int length = getIntValue("AlternatePathListLength");
		byte[] altBytes = null;
		altBytes = Tool.getByte(this.source, offset, length);

		if (altBytes.length > 20)
			return true;

		return false;
	}

	public boolean altPathActived() {
		boolean ret = false;
		int[][] altPath = (int[][])null;
		if (altPathEnabled()) {
			altPath = getAltPathLogicalChlNo();

			// Reads the flag of the second entry, index 1, and treats a clear bit 7 there as
			// active.
			if (altPath[1][0] == 0) ret = true;

		}

		return ret;
	}

	public long getUnformattedCap()
	{
		return getLongValue("UnformattedCapacityofDrive");
	}

	public void getReserveSpaceList()
	{
		// Fetches only once; after a failure the field stays null, so the next call tries again.
		if (this.reserveSpaceList != null) return;
		try
		{
			this.reserveSpaceList = this.device.getDiskReserveSpaceValueList(
					getLogicalChannelNumber(),
					getScsiID(),
					getScsiLun());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getReservedSpaceSize()
	{
		return getIntValue("DriveReservedSpaceSize");
	}

	public boolean isSCSIChannel() {
		if (getChannelType() == Channel.SCSI) {
			return true;
		}

		return false;
	}

	public boolean isPCIChannel() {
		if (getChannelType() == Channel.PCI) {
			return true;
		}

		return false;
	}

	public boolean isFIBERChannel() {
		if (getChannelType() == Channel.FIBER) {
			return true;
		}

		return false;
	}

	public boolean isPATAChannel() {
		if (getChannelType() == Channel.PATA) {
			return true;
		}

		return false;
	}

	public boolean isSATAChannel() {
		if (getChannelType() == Channel.SATA) {
			return true;
		}

		return false;
	}

	public boolean isSASChannel() {
		if (getChannelType() == Channel.SAS) {
			return true;
		}

		return false;
	}

	public boolean isNetworkChannel() {
		if (getChannelType() == Channel.Network) {
			return true;
		}

		return false;
	}

	public boolean isISCSIChannel() {
		if (getChannelType() == Channel.iSCSI) {
			return true;
		}

		return false;
	}

	public void setMediaScan(int mode, int priority) throws AgentException, EIException
	{
		this.device.setDiskMediaScan(this, mode, priority);
	}

	public void setMediaScanAbort() throws AgentException, EIException
	{
		this.device.setDiskMediaScanAbort(this);
	}

	public void setLocalSpareDrive(int logicalDriveId) throws AgentException, EIException
	{
		// Local spare passes mode 1 with the target drive ID, global spare passes mode 1 with ID
		// 0, and deleteSpare passes -1 for both.
		this.device.addSpareDisk(1, logicalDriveId, this);
	}
	
	public void setGlobalSpare() throws AgentException, EIException
	{
		this.device.addSpareDisk(1, 0, this);
	}
	
	public void deleteSpare()  throws AgentException, EIException
	{
		this.device.addSpareDisk(-1, -1, this);
	}
	
	public void setSpareDrive(int modeFlag, int logicalDriveId) throws AgentException, EIException
	{
		this.device.addSpareDisk(modeFlag, logicalDriveId, this);
	}

	public void setReservedSpace(boolean remove) throws AgentException, EIException
	{
		// Removal sends 255 and adding sends 2, both addressed by primary channel, SCSI ID and
		// LUN.
		int reserveSpace = 255;

		if (!remove)
		{
			reserveSpace = 2;
		}

		Tool.printDebugMsg("LchannelNum=" + getLogicalChannelNumber() + " scsiID=" + getScsiID() + "scsiLUN=" + getScsiLun() + " reserSpace=" + reserveSpace);
		this.device.setDiskReserveSpace(getLogicalChannelNumber(), getScsiID(), getScsiLun(), reserveSpace);
	}

	public void deleteClone() throws AgentException, EIException
	{
		// The source disk comes from this record's own cloned-drive fields rather than from
		// arguments, unlike setCopyAndReplaceAbort.
		this.device.setDiskCopyAndReplaceAbort(
				getLdChannelNumOfCloned(),
				getScsiIDOfCloned(),
				getScsiLunOfCloned(),
				getChannel().getLogicalChannelNumber(), 
				getScsiID(),
				getScsiLun());
	}

	public void setCopyAndReplace(int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
	{
		this.device.setDiskCopyAndReplace(beCopiedLogicalChannelNumber,
				beCopiedScsiId,
				beCopiedScsiLun,
				getChannel().getLogicalChannelNumber(), 
				getScsiID(),
				getScsiLun());
	}

	public void setCopyAndReplaceAbort(int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
	{
		this.device.setDiskCopyAndReplaceAbort(beCopiedLogicalChannelNumber,
				beCopiedScsiId,
				beCopiedScsiLun,
				getChannel().getLogicalChannelNumber(), 
				getScsiID(),
				getScsiLun());
	}

	public void setClone(boolean replace, int beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun) throws AgentException, EIException
	{
		this.device.setDiskClone(replace,
				beCopiedLogicalChannelNumber,
				beCopiedScsiId,
				beCopiedScsiLun,
				getChannel().getLogicalChannelNumber(), 
				getScsiID(),
				getScsiLun());
	}

	public void setReplaceClone() throws AgentException, EIException
	{
		this.device.setReplaceClone(
				getLdChannelNumOfCloned(),
				getScsiIDOfCloned(),
				getScsiLunOfCloned(),
				getChannel().getLogicalChannelNumber(),
				getScsiID(),
				getScsiLun());
	}

	public boolean canCreateLd() {
		// Needs a positive size, no logical drive, status below 3 and state 0.
		if ((getDiskSize() <= 0L) || (getLogicalDriveID() != 0) || (getDriveStatus() >= 3) || (getDriveState() != 0)) return false;
		return true;
	}

	public boolean canDiskFormat()
	{
		boolean rc = false;
		if (getDriveStatus() == 0 && getReservedSpaceSize() == 0)
		{
			// Besides being a new drive with no reserved space, the disk must sit on SCSI or
			// fiber, or on SAS without a mixed SATA model string.
			if (isSCSIChannel() || isFIBERChannel() || (isSASChannel() && !isSASMixedSATA2())) {
				rc = true;
			}
		}
		return rc;
	}

	public boolean canDiskReadWriteTest()
	{
		boolean rc = false;
		if (getDriveStatus() == 0 && getReservedSpaceSize() == 0) 
			return true;
		return rc;
	}

	public String getDiskLocationStr()
	{
		String rc = null;
		SAFTEUnit unit = null;
		SAFTEDevice safte = null;
		Slot slot = null;
		int slotchl = 0;

		Iterator i = this.device.SAFTEDevices.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			unit = (SAFTEUnit)entry.getKey();
			// Units with an empty logical ID are skipped, and only devices with type code 17 are
			// treated as slots.
			if (unit.logicalUnitIDString.length() <= 0) {
				continue;
			}
			Iterator j = ((List)entry.getValue()).iterator();
			while (j.hasNext())
			{
				safte = (SAFTEDevice)j.next();
				if (safte.typeCode != 17)
					continue;
				slot = (Slot)safte;
				slotchl = this.device.transferPhysicalChannelToLogical(slot.channelNum);

				// A slot matches when its device ID equals this SCSI ID and its channel, converted
				// to logical, equals this disk's primary or alternate logical channel.
				if (slot.deviceID != getScsiID() || (slotchl != getLogicalChannelNumber() && slotchl != getAltLogicalChannelNum()))
					continue;
				// The slot number is parsed from the text five characters past "Slot", and the
				// target is the device ID divided by 16. Example: ID 35 with "Slot 4" gives
				// "t2d4". No match returns null.
				int slotnum = Integer.parseInt(slot.deviceString.substring(slot.deviceString.indexOf("Slot") + 5));
				return "t" + slot.deviceID / 16 + "d" + slotnum;
			}
		}

		return rc;
	}

	public String getDiskAbsoluteLocStr()
	{
		String rc = null;
		SAFTEUnit unit = null;
		SAFTEDevice safte = null;
		Slot slot = null;
		int slotchl = 0;

		Iterator i = this.device.SAFTEDevices.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			unit = (SAFTEUnit)entry.getKey();
			if (unit.logicalUnitIDString.length() <= 0) {
				continue;
			}
			Iterator j = ((List)entry.getValue()).iterator();
			while (j.hasNext())
			{
				safte = (SAFTEDevice)j.next();
				if (safte.typeCode != 17)
					continue;
				slot = (Slot)safte;
				slotchl = this.device.transferPhysicalChannelToLogical(slot.channelNum);

				if (slot.deviceID != getScsiID() || (slotchl != getLogicalChannelNumber() && slotchl != getAltLogicalChannelNum()))
					continue;
				// A missing unit serial is filled in on the shared unit object, so later calls
				// reuse it.
				if (unit.SN == null || unit.SN.length() == 0)
					unit.SN = getUnitSn_temp(unit.channelNum, unit.deviceID);
				int slotnum = Integer.parseInt(slot.deviceString.substring(slot.deviceString.indexOf("Slot") + 5));
				return unit.SN + "_" + slotnum;
			}
		}

		return rc;
	}

	public String getUnitSn_temp(int physicalChl, int scsiid)
	{
		Iterator i = this.device.dataManager.getEIObjects(DataManager.DISKS).iterator();
		while (i.hasNext())
		{
			Disk disk = (Disk)i.next();
			// Picks the first disk whose status has high nibble 0x80 on the given physical channel
			// and SCSI ID, and returns the first eight characters of its serial; with no match it
			// returns "".
			if ((disk.getDriveStatus() & 0xF0) == 128 && disk.getPhysicalChannelNumber() == physicalChl && disk.getScsiID() == scsiid)
				return disk.getSerialNumber().substring(0, 8);
		}

		return "";
	}

	public String toString() {
		// getSlotNumber may query the Device, so building this text can trigger slot lookups.
		return "Disk(L:" + getLogicalChannelNumber() + ",P:" + getPhysicalChannelNumber() + ",id:" + getScsiID() + ",Slot:" + getSlotNumber() + ", status:" + getDriveStatus() + ",LD:" + getLogicalDriveID() + ")";
	}
}
