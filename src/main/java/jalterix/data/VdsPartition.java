/*
 * Models one partition of a disk, reading style, flags, number, offset and size by name on demand.
 * Static lists and a lookup turn style and file system codes into constant names for display or
 * selection.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.Vector;

public class VdsPartition extends EIObject {
	public static final int VDS_PARTITION_SIZE  = 28;

	public static final int VDS_FST_UNKNOWN   = 0x00000000;
	public static final int VDS_FST_RAW       = 0x00000001;
	public static final int VDS_FST_FAT       = 0x00000002;
	public static final int VDS_FST_FAT32     = 0x00000003;
	public static final int VDS_FST_NTFS      = 0x00000004;
	public static final int VDS_FST_CDFS      = 0x00000005;
	public static final int VDS_FST_UDF       = 0x00000006;

	public static final int VDS_PST_UNKNOWN   = 0x00000000;
	public static final int VDS_PST_MBR       = 0x00000001;
	public static final int VDS_PST_GPT       = 0x00000002;
	public static final int VDS_PST_BASIC     = 0x00000003;
	public static final int VDS_PST_DYNAMIC   = 0x00000004;

	public int index;
	public VdsDisk disk;

	public VdsPartition(byte[] data, VdsHostSystem host, VdsDisk disk, int index) {
		super(data, 101, "vdsPartition.def", host);
		this.index = index;
		this.disk = disk;
	}

	public int getStyle() {
		return getIntValue("Style");
	}

	public int getFlag() {
		return getIntValue("Flags");
	}

	public int getNumber() {
		return getIntValue("number");
	}

	public long getOffset() {
		return getLongValue("offset");
	}

	public long getSize() {
		return getLongValue("size");
	}

	/**
	 * Offers only MBR and GPT, so the unknown, basic and dynamic styles cannot be picked from this
	 * list.
	 */
	public static Vector getAvailableStyle() {
		Vector rc = new Vector();
		rc.add("VDS_PST_MBR");
		rc.add("VDS_PST_GPT");
		return rc;
	}

	/**
	 * Maps 0 to 2 to their names; BASIC (3), DYNAMIC (4) and any other value fall back to
	 * VDS_PST_UNKNOWN.
	 */
	public static String getStyleByInt(int style) {
		String rc = "VDS_PST_UNKNOWN";
		switch (style) {
			case 0:
				rc = "VDS_PST_UNKNOWN";
				break;
			case 1:
				rc = "VDS_PST_MBR";
				break;
			case 2:
				rc = "VDS_PST_GPT";
				break;
		}
		return rc;
	}

	/**
	 * The order matches the constant values, so a list position plus one gives the code: position
	 * 3 is VDS_FST_NTFS, value 4.
	 */
	public static Vector getAvailableFileSysType() {
		Vector rc = new Vector();
		rc.add("VDS_FST_RAW");
		rc.add("VDS_FST_FAT");
		rc.add("VDS_FST_FAT32");
		rc.add("VDS_FST_NTFS");
		rc.add("VDS_FST_CDFS");
		rc.add("VDS_FST_UDF");
		return rc;
	}

	/**
	 * Offset and size are both shifted right by 20 with remainders dropped, while style and flags
	 * stay raw codes.
	 */
	public Vector toTableVector() {
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getOffset() >> 20));
		rc.add(new Long(getSize() >> 20));
		rc.add(new Integer(getStyle()));
		rc.add(new Integer(getFlag()));
		return rc;
	}

	public String toString() {
		return "Partition " + index;
	}

}
