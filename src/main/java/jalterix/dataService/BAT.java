/*
 * Wraps one raw record read from a Device as a BAT, with its id fields, counters, time fields and
 * status bits, and renders them as display strings. The constructor hands the bytes to EIObject
 * and then runs mapping(), which caches the three ids, the index and the device-held name and
 * comment. Methods that relate this BAT to others look up the BAS list in the device's DataManager
 * on each call, so results follow that shared list rather than any copy held here.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.EIObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class BAT extends EIObject {
	String SASid = "";
	String BASid = "";
	String BATid = "";
	int IndexOfBAT;

	public ArrayList backups = new ArrayList();// one to many

	/**
	 * English day and month names, formatted in the JVM default time zone; shared by all the
	 * time-string methods below.
	 */
	SimpleDateFormat DATE_FMT = new SimpleDateFormat(
			"EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

	String batName = "";
	String batComment = "";

	/**
	 * mapping() runs only after super() has stored the source and device, because the id getters
	 * and the label lookup depend on both.
	 */
	public BAT(byte[] source, Device device) throws AgentException, EIException {
		super(source, 303, "dsBAT.def", device);
		mapping();
	}

	/**
	 * Returns this so a caller can re-read the cached ids, index, name and comment after the
	 * underlying fields change.
	 */
	public BAT mapping() throws AgentException, EIException {
		SASid = getSASIdString();
		BASid = getBASIdString();
		BATid = getBATIdString();
		IndexOfBAT = getIndexOfBAT();
		initNameAndComment();
		return this;
	}

	/**
	 * True whenever the BAT entry count and the data block entry count differ, in either
	 * direction.
	 */
	public boolean isBATBadBlock() {
		return getNumOfBATFilled() - getNumOfDataBlockFilled() != 0;

	}

	/**
	 * Scans every BAT of the owning BAS, this one included, and returns true if any bad one was
	 * activated no earlier than this one. For example, a bad sibling with activation time 500
	 * makes a BAT at 400 show it, but not one at 600.
	 */
	public boolean showBADonGUI() {
		BAS tmpOwnBas = getOwnBAS();
		ArrayList batsSameBAS = tmpOwnBas.getBelongBAT();
		for (int i = 0; i < batsSameBAS.size(); i++) {
			BAT bat = (BAT) batsSameBAS.get(i);
			if (bat.isBATBadBlock() && (this.getActActualTime() <= bat.getActActualTime())) {
				return true;
			}
		}
		return false;
	}

	public byte[] getSource() {
		return source;
	}

	public void initNameAndComment() throws AgentException, EIException {
		batName = device.getBASorBATLabel(this, true);
		batComment = device.getBASorBATLabel(this, false);
	}

	public void initName() throws AgentException, EIException {
		batName = device.getBASorBATLabel(this, true);
	}

	public void initComment() throws AgentException, EIException {
		batComment = device.getBASorBATLabel(this, false);
	}

	/**
	 * The device is written first and the name is then read back, so the cached name is what the
	 * device reports rather than val itself.
	 */
	public void setName(String val) throws AgentException, EIException {
		device.setBASorBATLabel(this, true, val);
		initName();
	}

	public void setComment(String val) throws AgentException, EIException {
		device.setBASorBATLabel(this, false, val);
		initComment();
	}

	public String getName() {
		return batName;
	}

	public String getComment() {
		return batComment;
	}

	/**
	 * Emits bytes 7 down to 0 as two hex digits each, giving 16 uppercase characters in reversed
	 * byte order. Byte 0 of 0x01 and byte 7 of 0xAB give "AB00000000000001". The field must hold
	 * at least 8 bytes.
	 */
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

	public String getBATLabel() {
		String ret = "bat";
		return ret;
	}

	public String getBASIdString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("BlockAssociationSystemUniqueID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	public long getBASUid() {
		return getLongValue("BlockAssociationSystemUniqueID");
	}

	public String getBATIdString() {
		StringBuffer rc = new StringBuffer();
		byte[] id = getByteValue("BlockAssociationTableUniqueID");
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}

	public long getBATUid() {
		return getLongValue("BlockAssociationTableUniqueID");
	}

	public int getIndexOfBAT() {
		return getIntValue("IndexOfBATInSetOfBATs");
	}

	public long getTotalDataBlockEntrySize() {
		return getLongValue("TotalNumberOfDataBlockEntries");
	}

	public long getNumOfDataBlockFilled() {
		return getLongValue("NumberOfDataBlockEntries");
	}

	public long getNumOfBATFilled() {
		return getLongValue("NumberOfBATEntries");
	}

	public int getActSeqNum() {
		return getIntValue("ActivationSequenceNumber");
	}

	/*
	 * Time fields are seconds relative to Device.BASETIME.
	 */

	public String getCreateTimeString() {
		String ret;
		boolean schedule = false;
		long time = 0;
		String str = String.valueOf(getCreateTime());
		if (str.indexOf("+") > 0) {
			time = Long.parseLong(str.substring(0, str.length() - 1));
			schedule = true;
		} else {
			time = Long.parseLong(str);
		}
		if (time > 0) {
			time = (long) ((time + Device.BASETIME) * 1000);
			Date d = new Date(time);
			if (schedule) {
				ret = DATE_FMT.format(d);
			} else {
				ret = DATE_FMT.format(d);
			}
		} else {
			ret = "Not Created";
		}
		return ret;
	}

	public int getCreateTime() {
		return getIntValue("BATCreationTime");
	}

	/*
	 * While the creation time is 0 (or -1), bits 5-7 of the last
	 * modification time hold the current operation and bits 16-23 the
	 * completion percentage.
	 */
	public int getStatus() {
		// A last modification time of 0x00320020 with creation 0 gives (0x20 >> 5) = 1. With
		// creation -1 only operation 1 maps to 3, and any set creation time gives 0.
		if (getCreateTime() == 0) {
			return (getLastModifyTime() & 0xe0) >> 5;
		} else if (getCreateTime() == 0xffffffff
				&& ((getLastModifyTime() & 0xe0) >> 5) == 1) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * create picks between the two labels for the same code; with any nonzero creation time, or
	 * any code other than 1 or 2, the result is empty.
	 */
	public String getOpString(boolean create) {
		int status = 0;
		String ret = "";
		long creation = this.getCreateTime();

		if (creation == 0x00000000) {
			status = (getLastModifyTime() & 0xe0) >> 5;
			switch (status) {
			case 0x01:
				ret = create ? "Creating, " : "Deleting, ";
				break;
			case 0x02:
				ret = create ? "Initializing, " : "Merging, ";
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Bits 16-23 of the last modification time, so 0x00320020 gives 0x32 = 50; any other creation
	 * time gives 0.
	 */
	public int getCompletePercentage() {
		int p = 0;
		long creation = this.getCreateTime();

		if (creation == 0 || creation == 0xffffffff) {
			p = (getLastModifyTime() & 0xff0000) >> 16;
		}

		return p;
	}

	/**
	 * Shares the layout of getCreateTimeString, except that a zero or negative time gives "Not
	 * Actived".
	 */
	public String getActActualTimeString() {
		String ret;
		boolean schedule = false;
		long time = 0;
		String str = String.valueOf(getActActualTime());
		if (str.indexOf("+") > 0) {
			time = Long.parseLong(str.substring(0, str.length() - 1));
			schedule = true;
		} else {
			time = Long.parseLong(str);
		}
		if (time > 0) {
			time = (long) ((time + Device.BASETIME) * 1000);
			Date d = new Date(time);
			if (schedule) {
				ret = DATE_FMT.format(d) + "(Scheduled)";
			} else {
				ret = DATE_FMT.format(d);
			}
		} else {
			ret = "Not Actived";
		}
		return ret;
	}

	public int getActActualTime() {
		return getIntValue("BATActivationActualTime");
	}

	public String getActScheduleTimeString() {
		String ret;
		boolean schedule = false;
		long time = 0;
		String str = String.valueOf(getActScheduleTime());
		if (str.indexOf("+") > 0) {
			time = Long.parseLong(str.substring(0, str.length() - 1));
			schedule = true;
		} else {
			time = Long.parseLong(str);
		}
		if (time > 0) {
			time = (long) ((time + Device.BASETIME) * 1000);
			Date d = new Date(time);
			if (schedule) {
				ret = DATE_FMT.format(d) + "(Scheduled)";
			} else {
				ret = DATE_FMT.format(d);
			}
		} else {
			ret = "Not Actived";
		}
		return ret;
	}

	public int getActScheduleTime() {
		return getIntValue("BATActivationScheduleTime");
	}

	public String getLastModifyTimeString() {
		String ret;
		long time = getLastModifyTime();
		if (time > 0) {
			time = (long) ((time + Device.BASETIME) * 1000);
			Date d = new Date(time);
			ret = DATE_FMT.format(d);
		} else {
			ret = "No Modified";
		}
		return ret;
	}

	public int getLastModifyTime() {
		return getIntValue("BATLastModificationTime");
	}

	/**
	 * Finds the smallest index among sibling BATs that are neither active nor activated; indexes
	 * of 28 or more are never chosen.
	 */
	public boolean canDoActive(int maxActCnt) {
		boolean rc = false;
		BAS ownBAS = getOwnBAS();
		ArrayList bats = ownBAS.getBelongBAT();
		int smallIndex = 28;
		for (Iterator i = bats.iterator(); i.hasNext();) {
			BAT bat = (BAT) i.next();
			if (!bat.isActive()
					&& (bat.getActActualTime() == 0)
					&& (bat.getIndexOfBAT() < smallIndex)) {
				smallIndex = bat.getIndexOfBAT();
			}
		}
		// This BAT qualifies only if it is itself idle and holds that smallest index.
		if ((!isActive()) && (getActActualTime() == 0)) {
			if (getIndexOfBAT() == smallIndex) {
				rc = true;
			}
		}

		// Even the chosen BAT is refused once the owning BAS already holds maxActCnt or more BATs.
		if (rc && bats.size() >= maxActCnt) {
			rc = false;
		}

		return rc;
	}

	public int getLdLvId() {
		return getOwnBAS().getLdLvId();
	}

	public int getPartitionTag() {
		return getOwnBAS().getPartitionTag();
	}

	public int getPartitionIndex() {
		return getOwnBAS().getPartitionIndex();
	}

	/**
	 * Matches on the hex id string and returns the first BAS found, or null when none matches.
	 */
	public BAS getOwnBAS() {
		ArrayList BASs = device.dataManager.getEIObjects(DataManager.BASs);

		for (Iterator i = BASs.iterator(); i.hasNext();) {
			BAS bas = (BAS) i.next();
			if (bas.getBASIdString().equals(getBASIdString())) {
				return bas;
			}
		}
		return null;
	}

	/**
	 * Matches the BAS by numeric uid, then compares that BAS's currently active BAT uid with this
	 * one.
	 */
	public boolean isActive() {
		ArrayList BASs = device.dataManager.getEIObjects(DataManager.BASs);

		for (Iterator i = BASs.iterator(); i.hasNext();) {
			BAS bas = (BAS) i.next();
			if (bas.getBASUid() == getBASUid()) {
				if (bas.getCurrentlyActiveBATUid() == getBATUid()) {
					return true;
				}
			}
		}
		return false;
	}

	public void delMe() throws AgentException, EIException {
		device.deleteBAT(this);
	}

	/**
	 * Two BATs are equal when their BAT uids match, whatever their BAS, SAS or source bytes.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BAT
				&& getBATUid() == ((BAT) obj).getBATUid()) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return getBATIdString() + "(" + getSASIdString() + "," + getBASIdString() + ")";
	}
}
