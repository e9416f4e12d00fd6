/*
 * Wraps one raw block association system record, read by field name through the inherited EIObject
 * accessors, and exposes its IDs, status bits, block size, counts and mount extra information. The
 * constructor runs mapping, which caches several fields and asks the Device for the name and
 * comment labels, so building an instance already calls the device. Related objects are looked up
 * on every call in the device's DataManager and matched by unique ID: the BATs belonging to this
 * BAS, and the logical drive or volume it sits on. Status changes and deletion are forwarded to
 * Device calls that take this object.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class BAS extends EIObject {
	String SASid = "";
	String BASid = "";
	long SASFileUid;
	String logicalMediaId = "";
	long dataBlockSize;
	long activeBATUid;
	int maxNumOfBat;
	int numOfBat;
	long totalBATAlloc;
	public SpaceThresholdDes spaceThres;
	public ArrayList backups = new ArrayList();// one to many
	/**
	 * Set only by mapping when the extra-information offset is nonzero; while it is null,
	 * getOpString returns "" and getCompletePercentage returns 0.
	 */
	public MountStatusExtraInfor mountExtraInfor;

	String basName = "";
	String basComment = "";

	/**
	 * Parsing is eager: mapping runs right after the superclass constructor, so a failing label
	 * lookup throws out of the constructor.
	 */
	public BAS(byte[] source, Device device) throws AgentException, EIException {
		super(source, 302, "dsBAS.def", device);
		mapping();
	}

	/**
	 * Recomputes the cached fields and re-reads both labels; it returns this so the call can be
	 * chained.
	 */
	public BAS mapping() throws AgentException, EIException {
		SASid = getSASIdString();
		BASid = getBASIdString();
		SASFileUid = getSASFileUid();
		logicalMediaId = getAffLogicalMediaIdString();
		dataBlockSize = getDataBlockSize();
		activeBATUid = getCurrentlyActiveBATUid();
		maxNumOfBat = getMaximumNumOfBAT();
		numOfBat = getActualNumOfBATs();
		totalBATAlloc = getTotalBATEntriesAllocatedCount();
		// An offset of zero means there is no extra-information block, so no MountStatusExtraInfor
		// is built.
		if (getBASMSEIO() != 0) {
			mountExtraInfor = new MountStatusExtraInfor(getBASMSEI(), device);
		}
		initNameAndComment();
		return this;
	}

	public byte[] getSource() {
		return source;
	}

	public void initNameAndComment() throws AgentException, EIException {
		basName = device.getBASorBATLabel(this, true);
		basComment = device.getBASorBATLabel(this, false);
	}

	public void initName() throws AgentException, EIException {
		basName = device.getBASorBATLabel(this, true);
	}

	public void initComment() throws AgentException, EIException {
		basComment = device.getBASorBATLabel(this, false);
	}

	/**
	 * The device is written first, so if that call throws, the cached name keeps its old value.
	 */
	public void setName(String val) throws AgentException, EIException {
		device.setBASorBATLabel(this, true, val);
		basName = val;
	}

	public void setComment(String val) throws AgentException, EIException {
		device.setBASorBATLabel(this, false, val);
		basComment = val;
	}

	public String getName() {
		return basName;
	}

	public String getComment() {
		return basComment;
	}

	/**
	 * Emits bytes 7 down to 0, two hex digits each, so the last byte comes first: id[7]=0x0A and
	 * id[0]=0x3C give "0A…3C". Writing each nibble separately keeps leading zeros and always
	 * yields 16 characters.
	 */
	public String getBASIdString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("BlockAssociationSystemUniqueID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	/**
	 * Numeric form of the same field; equals and getBelongBAT compare this value.
	 */
	public long getBASUid() {
		return getLongValue("BlockAssociationSystemUniqueID");
	}

	public String getSASIdString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("SectionAllocationSystemUniqueID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	public long getSASUid() {
		return getLongValue("SectionAllocationSystemUniqueID");
	}

	/*
	 *
	 * Bit Name
	 *
	 * ------ -------------- ------------------------------------
	 *
	 * 0 OFF-LINE
	 *
	 * 1
	 *
	 * 2-3
	 *
	 * 4-5 Mount Status
	 *
	 * 6-7 Reserved
	 *
	 * 8 Inconsistencies
	 *
	 * 9 Recovered but Data Suspect 10-11
	 *
	 * 12 Inconsistencies Owned by SAS
	 *
	 * 13 Recovered but Data Suspect Owned by SAS 14-31 Reserved
	 *
	 * Mount Status:
	 *
	 * 00 – Unmounted or Operation-in-progress
	 *
	 * 01 – Mount Succeeded
	 *
	 * 10 – Mount failed
	 *
	 * 11 – Mount Succeeded but Data Suspect
	 */
	public int getStatus() {
		return getIntValue("BASStatusFlags");
	}

	/**
	 * Reads a 2-byte value at the start of SCEI and shifts it right by 5, e.g. 0x0040 gives 2,
	 * "Initializing, ". Any other code gives "". The trailing ", " lets callers join it with other
	 * status strings.
	 */
	public String getOpString() {
		if (this.mountExtraInfor == null) return "";
		int status = ((Tool.getInt(this.mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2) | 0) >> 5);
		String ret = "";
		switch (status) {
		case 0x01:
			ret = "Creating, ";
			break;
		case 0x02:
			ret = "Initializing, ";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * The percentage is the low 8 bits of the 4-byte value at offset 2 of SCEI; those bytes are
	 * also printed before returning.
	 */
	public int getCompletePercentage() {
		if (this.mountExtraInfor == null) return 0;
		Tool.printHexBytes(Tool.getByte(this.mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4), "BAS getCompletePercentage ");
		return Tool.getInt(this.mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4) & 0xff;
	}

	public String getBASLabel() {
		String ret = "";

		return ret;
	}

	/*
	 * this field may be filled in by the creation of the MSIT Table, but is
	 * not directly used by the Controller.
	 *
	 * This unique ID identifies a particular instance of a particular Section Allocation Table (SAT).
	 */
	public long getSASFileUid() {
		return getIntValue("SASFileUniqueID");
	}

	/*
	 * This is the unique ID that must be found on the Media in the Media
	 * Serial Table in order for the Media to mount this BAS when scanning the
	 * Media's contents.
	 *
	 * This 8-byte entry is zero in the case of a Shadow Set.
	 */
	public byte[] getAffiliatedLogicalMediaID() {
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return id;
	}

	/**
	 * No padding is added, so id 255 gives "FF".
	 */
	public String getLdLvIdString() {
		return Integer.toHexString(getLdLvId()).toUpperCase();
	}

	/**
	 * The tag is the second 4 bytes (offset 4) of the affiliated media ID; getLdLvId reads the
	 * first 4.
	 */
	public int getPartitionTag() {
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 4, 4);
	}

	/**
	 * Logical drives are searched before logical volumes. The first object whose id equals
	 * getLdLvId turns the stored tag into an index with its own partTag2partIdx. Returns -1 when
	 * no drive or volume matches. Both lists are fetched again on each call.
	 */
	public int getPartitionIndex() {
		ArrayList realLDs = device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
		for (int i = 0; i < realLDs.size(); i++) {
			if (getLdLvId() == ((LogicalDrive) realLDs.get(i)).getId()) {
				LogicalDrive realLd = (LogicalDrive) realLDs.get(i);
				return realLd.partTag2partIdx(getPartitionTag());
			}
		}
		ArrayList realLVs = device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
		for (int i = 0; i < realLVs.size(); i++) {
			if (getLdLvId() == ((LogicalVolume) realLVs.get(i)).getId()) {
				LogicalVolume realLv = (LogicalVolume) realLVs.get(i);
				return realLv.partTag2partIdx(getPartitionTag());
			}
		}
		return -1;
	}

	public int getLdLvId() {
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		return Tool.getInt(id, 0, 4);
	}

	public String getAffLogicalMediaIdString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	/**
	 * Covers only bytes 7 to 4, the partition-tag half, giving 8 hex digits.
	 */
	public String getPartitionTagString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("AffiliatedLogicalMediaID");
		for (int i = 7; i >= 4; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	/*
	 * DataBlockSize is counted in 512-byte sectors; the result is in MB.
	 */
	public long getDataBlockSize() {
		long dataBlockSize = getLongValue("DataBlockSize");

		// Example: 2048 sectors × 512 = 1,048,576 bytes, and >> 20 gives 1. The shift truncates,
		// so any size under 2048 sectors yields 0; getDataBlockSizeIndex returns the raw field
		// instead.
		dataBlockSize = dataBlockSize * (1 << 9) >> 20;

		return dataBlockSize;
	}

	public long getDataBlockSizeIndex() {
		return getLongValue("DataBlockSize");
	}

	public long getCurrentlyActiveBATUid() {
		return getLongValue("CurrentlyActiveBlockAssociationTableUniqueID");
	}

	public String getCurrentActiveBATIdString() {
		String ret = "";
		// With no active BAT the uid is 0, and an empty string is returned instead of sixteen
		// zeros.
		if (getCurrentlyActiveBATUid() == 0) {
			return ret;
		}
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("CurrentlyActiveBlockAssociationTableUniqueID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		ret = rc.toString().toUpperCase();
		return ret;
	}

	public int getMaximumNumOfBAT() {
		return getIntValue("MaximumNumberOfBlockAssociationTables");
	}

	/**
	 * Counts owned BATs that are active now or have a positive activation time.
	 */
	public int getCurrentActivatedBATCnt() {
		ArrayList belongBATs = getBelongBAT();
		int cnt = 0;
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT bat = (BAT) belongBATs.get(i);
			if ((bat.isActive())
					|| (bat.getActActualTime() > 0)) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Also requires a positive creation time, so BATs whose creation time is 0 or -1 are left out;
	 * BAT treats those values as an operation still running.
	 */
	public int getCurrentActivatedAndValidBATCnt() {
		ArrayList belongBATs = getBelongBAT();
		int cnt = 0;
		for (int i = 0; i < belongBATs.size(); i++) {
			BAT bat = (BAT) belongBATs.get(i);
			if (((bat.isActive())
					|| (bat.getActActualTime() > 0))
					&& (bat.getCreateTime() > 0)) {
				cnt++;
			}
		}
		return cnt;
	}

	public int getActualNumOfBATs() {
		return getIntValue("ActualNumberOfBATs");
	}

	public long getTotalNumOfDataBlocksAllocated() {
		return getIntValue("TotalNumberOfDataBlocksAllocated");
	}

	public long getTotalBATEntriesAllocatedCount() {
		return getIntValue("TotalNumberOfBATEntriesAllocated");
	}

	public boolean isActive() {
		return (getCurrentlyActiveBATUid() != 0);
	}

	/**
	 * True as soon as one owned BAT passes canDoActive with the same limit; with no owned BATs it
	 * is false.
	 */
	public boolean canDoTakeSnapshot(int maxActCnt) {
		ArrayList belongBAT = getBelongBAT();
		int val = 0;
		for (int i = 0; i < belongBAT.size(); i++) {
			BAT bat = (BAT) belongBAT.get(i);
			if (bat.canDoActive(maxActCnt)) {
				val++;
			}
		}
		return val > 0;
	}

	public String getStatusString() {
		String ret = "";
		if (isOnline()) {
			ret += "On-line, ";
		} else {
			ret += "Off-line, ";
		}
		return ret;
	}

	public boolean isOnline() {
		// Bit 0 is the OFF-LINE flag, so the BAS is online when it is clear. Example: status 0x11
		// is off-line with mount state 1.
		return ((getStatus() & 0x00000001) != 0x00000001) ? true : false;
	}

	public boolean isInconsistencies() {
		return ((getStatus() & 0x00000100) == 0x00000100) ? true : false;
	}

	public boolean isRecoveredButDataSuspected() {
		return ((getStatus() & 0x00000200) == 0x00000200) ? true : false;
	}

	public boolean isInconsistenciesOwnedSAS() {
		return ((getStatus() & 0x00001000) == 0x00001000) ? true : false;
	}

	public boolean isRecoveredButDataSuspectedOwnedSAS() {
		return ((getStatus() & 0x00002000) == 0x00002000) ? true : false;
	}

	/**
	 * bringOnline and the four methods after it differ only in the flag bit passed: bit 0, 8, 9,
	 * 12 or 13. These are the same bits tested by isOnline, isInconsistencies,
	 * isRecoveredButDataSuspected and their SAS-owned forms.
	 */
	public void bringOnline() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 0x00000001, 0);
	}

	public void recover() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 0x00000100, 0);
	}

	public void clearSuspectData() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 0x00000200, 0);

	}

	public void recoverOwnedSAS() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 0x00001000, 0);
	}

	public void clearSuspectDataOwnedSAS() throws AgentException, EIException {
		device.setSAS_Online_Recover_ClearSuspectData(this, 3, 0x00002000, 0);
	}

	public void delMe() throws AgentException, EIException {
		device.deleteBAS(this);
	}

	/**
	 * True only when the LD/LV id matches and the device's tag for partIdx equals the stored tag.
	 * If the tag lookup throws, the exception is printed and false is returned.
	 */
	public boolean chkBASByLdLv(int LdLvId, int partIdx) {
		int partTag = -1;

		if (getLdLvId() == LdLvId) {
			try {
				partTag = device.getPartitionTag(LdLvId, partIdx);
				if (getPartitionTag() == partTag) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean isSourcePartition(int ldlvid, int partIndex) {
		int partTag = -1;
		if (getLdLvId() == ldlvid) {
			if (partIndex == -1) { // 选中ld而非part
				return true;
			} else {
				// If the lookup throws, the exception is printed and partTag stays -1, so the
				// comparison below still runs against -1.
				try {
					partTag = device.getPartitionTag(ldlvid, partIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (partTag == getPartitionTag()) {
					return true;
				} else {
					return false;
				}
			}

		}
		return false;
	}

	public int getMountState() {
		// Masks bits 4-5 and shifts them down. Example: status 0x30 gives 3, which
		// getMountStateString shows as "Mount succeeded but data may be suspect".
		return (getStatus() & 0x00000030) >> 4;
	}

	public int getCreatDeletState() {
		// Reads exactly the same bits as getMountState.
		return (getStatus() & 0x00000030) >> 4;
	}

	public String getMountStateString() {
		String ret = "";
		switch (getMountState()) {
		case 0x00:
			ret += "Unmounted or Operation-in-progress, ";
			break;
		case 0x01:
			ret += "Mount succeeded, ";
			break;
		case 0x02:
			ret += "Mount failed, ";
			break;
		case 0x03:
			ret += "Mount succeeded but data may be suspect, ";
			break;
		default:
			break;
		}
		return ret;
	}

	public int getBASMSEIO() {
		return getIntValue("BASMountStatusExtraInformationOffset");
	}

	/**
	 * Reads a 2-byte value with Tool.getInt at the extra-information offset.
	 */
	public int getBASMSEIL() {
		return Tool.getInt(source, getBASMSEIO(), 2);
	}

	/**
	 * Copies from the offset to the end of source, so the length is source.length minus the
	 * offset.
	 */
	public byte[] getBASMSEI() {
		return Tool.getByte(source, getBASMSEIO(), source.length
				- getBASMSEIO());
	}

	/**
	 * Builds a new list on each call by filtering every BAT in the DataManager by BAS uid. A null
	 * BAT list gives an empty result.
	 */
	public ArrayList getBelongBAT() {
		ArrayList rc = new ArrayList();
		ArrayList BATs = device.dataManager.getEIObjects(DataManager.BATs);
		if (BATs == null)
			return new ArrayList();
		BAT bat;
		for (Iterator i = BATs.iterator(); i.hasNext();) {
			bat = (BAT) i.next();
			if (bat.getBASUid() == getBASUid()) {
				rc.add(bat);
			}
		}
		return rc;
	}

	/**
	 * Equality uses only the BAS uid, so two instances parsed separately for the same BAS are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BAS
				&& getBASUid() == ((BAS) obj).getBASUid()) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return getBASIdString() + "(" + getSASIdString() + ")";
	}
}
