/*
 * Models one LUN parsed from a byte record, caching its id and three strings at construction and
 * reading status, flags, type, health and size on demand through inherited name-based getters.
 * Codes become display text here or through VdsTool, and toTableVector gathers them into one table
 * row. Plexes and drives sit in public lists that other code fills, and getLunPlex searches the
 * plex list by index. setUnMaskString sends a new unmasking list through the system object before
 * updating the cached copy.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.vds.VdsException;
import jalterix.vds.VdsSystem;
import jalterix.vds.VdsTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
  * vdsLun contain vdsHint and vdsLunPlex.
  */
public class VdsLun extends EIObject {
	public static final int VDS_LT_UNKNOWN						= 0x00000000;
	public static final int VDS_LT_DEFAULT						= 0x00000001;
	public static final int VDS_LT_FAULT_TOLERANT			= 0x00000002;
	public static final int VDS_LT_NON_FAULT_TOLERANT = 0x00000003;
	public static final int VDS_LT_SIMPLE							= 0x0000000A;
	public static final int VDS_LT_SPAN								= 0x0000000B;
	public static final int VDS_LT_STRIPE							= 0x0000000C;
	public static final int VDS_LT_MIRROR							= 0x0000000D;
	public static final int VDS_LT_PARITY							= 0x0000000E;
	public static final int VDS_LS_UNKNOWN					= 0x00000000;
	public static final int VDS_LS_ONLINE					= 0x00000001;
	public static final int VDS_LS_NOT_READY			= 0x00000002;
	public static final int VDS_LS_OFFLINE				= 0x00000004;
	public static final int VDS_LS_FAILED					= 0x00000005;
	public static final int VDS_LF_LBN_REMAP_ENABLED										= 0x00000001; 
	public static final int VDS_LF_READ_BACK_VERIFY_ENABLED							= 0x00000002;
	public static final int VDS_LF_WRITE_THROUGH_CACHING_ENABLED					= 0x00000004;
	public static final int VDS_LF_HARDWARE_CHECKSUM_ENABLED							= 0x00000008;

	byte[] id = new byte[16];														// vds Unique ID
	String friendlyName;
	String identification;
	String unMaskString;
	public int index;																		// vds object Order Index
	public VdsHint hint;
	/**
	 * Holds VdsLunPlex objects, since getLunPlex casts each element to that type; elements keep
	 * insertion order, not index order.
	 */
	public ArrayList plexs = new ArrayList();
	public ArrayList drives = new ArrayList();
	public JLabel mapIcon = null;
	public JLabel mapLabel = null;
	/**
	 * Start at -1 and are not changed anywhere in this class.
	 */
	public int rectX = -1;
	public int rectY = -1;

	public VdsLun(byte[] data, VdsSystem vds, int index) {
		super(data, 94, "vdsLun.def", vds);
		this.index = index;
		// Copies bytes 4 to 19 of the raw record into the 16-byte id; a record shorter than 20
		// bytes makes arraycopy throw.
		System.arraycopy(data, 4, id, 0, id.length);
		// Each string is decoded with the platform default charset from the offset and length
		// stored in the record.
		friendlyName = new String(getByteValue(getIntValue("FriendlyNameOffset"), getIntValue("FriendlyNameLength")));
		identification = new String(getByteValue(getIntValue("IdentificationOffset"), getIntValue("IdentificationLength")));
		unMaskString = new String(getByteValue(getIntValue("UnmaskingListOffset"), getIntValue("UnmaskingListLength")));
	}

	public byte[] getID() {
		return id;
	}

	public String getUnmaskString() {
		return unMaskString;
	}

	public String getName() {
		return friendlyName;
	}

	public String getIdentification() {
		return identification;
	}

	public long getSize() {
		return getLongValue("LUNSize");
	}

	/**
	 * Linear scan that returns the first plex whose index matches, or null when none matches or
	 * the list is empty.
	 */
	public VdsLunPlex getLunPlex(int index) {
    Iterator i = plexs.iterator();
    VdsLunPlex plex;
    VdsLunPlex rc = null;
    while (i.hasNext()) {
      plex = (VdsLunPlex)i.next();
      if (plex.index == index) {
      	rc = plex;
      	break;
      }
    }
    return rc;
	}

	public int getStatus() {
		return getIntValue("status");
	}

	/**
	 * Codes follow the VDS_LS constants; 0 and any unlisted value give Unknown.
	 */
	public String getStatusString() {
		String rc = "Unknown";
		switch (getStatus()) {
			case 1:
				rc = "Online";
				break;
			case 2:
				rc = "Not Ready";
				break;
			case 4:
				rc = "Offline";
				break;
			case 5:
				rc = "Failed";
				break;
		}
		return rc;
	}

	public int getFlag() {
		return getIntValue("flag");
	}

	/**
	 * Joins the names of the set low four flag bits with commas, then overwrites the trailing
	 * comma with a space. Flag 0x5 gives LBN_REMAP_ENABLED,WRITE_THROUGH_CACHING_ENABLED followed
	 * by a space. Flag 0, or a flag with only higher bits set, gives an empty string.
	 */
	public String getFlagString() {
		StringBuffer buffer = new StringBuffer();
		int flag = getFlag();
		if ((flag & 0x00000001) > 0)
			buffer.append("LBN_REMAP_ENABLED,");
		if ((flag & 0x00000002) > 0)
			buffer.append("READ_BACK_VERIFY_ENABLED,");
		if ((flag & 0x00000004) > 0)
			buffer.append("WRITE_THROUGH_CACHING_ENABLED,");
		if ((flag & 0x00000008) > 0)
			buffer.append("HARDWARE_CHECKSUM_ENABLED,");
		if (buffer.length() > 0)
			buffer.setCharAt(buffer.length() - 1, ' ');
		return buffer.toString();
	}

	public int getType() {
		return getIntValue("type");
	}

	public int getTransitionState() {
		return getIntValue("TransitionState");
	}

	public String getTransitionStateString() {
		return VdsTool.getTransitionString(getTransitionState());
	}

	public int getRebuildPriority() {
		return getIntValue("RebuildPriority");
	}

	public int getHealth() {
		return getIntValue("Health");
	}

	public String getHealthString() {
		return VdsTool.getHealthString(getHealth());
	}

	/**
	 * Returns the constant name for each VDS_LT code, while getTypeString2 gives short display
	 * words; values outside the listed codes give the unknown text in both.
	 */
	public String getTypeString() {
		String rc = "VDS_LT_UNKNOWN";
		switch (getType()) {
			case 0:
				rc = "VDS_LT_UNKNOWN";
				break;
			case 1:
				rc = "VDS_LT_DEFAULT";
				break;
			case 2:
				rc = "VDS_LT_FAULT_TOLERANT";
				break;
			case 3:
				rc = "VDS_LT_NON_FAULT_TOLERANT";
				break;
			case 10:
				rc = "VDS_LT_SIMPLE";
				break;
			case 11:
				rc = "VDS_LT_SPAN";
				break;
			case 12:
				rc = "VDS_LT_STRIPE";
				break;
			case 13:
				rc = "VDS_LT_MIRROR";
				break;
			case 14:
				rc = "VDS_LT_PARITY";
				break;
		}
		return rc;
	}

	public String getTypeString2() {
		String rc = "Unknown";
		switch (getType()) {
			case 1:
				rc = "Default";
				break;
			case 2:
				rc = "Tolerant";
				break;
			case 3:
				rc = "Non Fault Tolerant";
				break;
			case 10:
				rc = "Simple";
				break;
			case 11:
				rc = "Span";
				break;
			case 12:
				rc = "Stripe";
				break;
			case 13:
				rc = "Mirror";
				break;
			case 14:
				rc = "Parity";
				break;
		}
		return rc;
	}

	/**
	 * Columns are index, name, size, status, health, flags, type and transition state. Size is
	 * shifted right by 20, so 3221225472 becomes 3072 and any remainder is dropped.
	 */
	public Vector toTableVector() {
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(friendlyName);
		rc.add(new Long(getSize() >> 20));
		rc.add(getStatusString());
		rc.add(getHealthString());
		rc.add(getFlagString());
		rc.add(getTypeString2());
		rc.add(getTransitionStateString());
		return rc;
	}

	public String toString() {
		return "Lun " + index;
	}

	/**
	 * The cached string changes only when setLunMask returns normally. On either exception an
	 * error dialog is shown with a null parent and the old value is kept.
	 */
	public void setUnMaskString(String mask) {
		try {
			vds.setLunMask(this, mask);
			unMaskString = mask;
		} catch (AgentException aEx) {
			JOptionPane.showMessageDialog(null, aEx.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} catch (VdsException vdsEx) {
			JOptionPane.showMessageDialog(null, vdsEx.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}
