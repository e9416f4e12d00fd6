/*
 * Models one plex of a LUN, holding a back reference to its owning VdsLun and a public list of
 * extents filled elsewhere. It reads size, status, flags, type, stripe size, state, priority and
 * health by name on demand.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;
import java.util.Vector;

/**
  * vdsLunPlex contain vdsExtent.
  * vdsLunPlex is contain by vdsLun
  */
public class VdsLunPlex extends EIObject {
	public static int VDS_PLEX_SIZE = 44;

	byte[] id = new byte[16];
	public int index;
	public ArrayList extents = new ArrayList();
	public VdsLun lun;

	public VdsLunPlex(byte[] data, VdsSystem vds, VdsLun lun, int index) {
		super(data, 96, "vdsLunPlex.def", vds);
		this.index = index;
		this.lun = lun;
		// Unlike the LUN and pack records, the id here is taken from the first 16 bytes, at offset
		// 0.
		System.arraycopy(data, 0, id, 0, id.length);
	}

	public byte[] getID() {
		return id;
	}

	public long getSize() {
		return getLongValue("Size");
	}

	public int getStatus() {
		return getIntValue("status");
	}

	public int getFlag() {
		return getIntValue("flags");
	}

	public int getType() {
		return getIntValue("type");
	}

	public int getStripeSize() {
		return getIntValue("stripesize");
	}

	public int getTransitionState() {
		return getIntValue("TransitionState");
	}

	public int getRebuildPriority() {
		return getIntValue("RebuildPriority");
	}

	public int getHealth() {
		return getIntValue("Health");
	}

	/**
	 * Gives raw numeric codes rather than text, with size shifted right by 20 and truncated;
	 * toTableVector2 keeps only the first three of these columns.
	 */
	public Vector toTableVector() {
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getSize() >> 20));
		rc.add(new Integer(getStatus()));
		rc.add(new Integer(getHealth()));
		rc.add(new Integer(getFlag()));
		rc.add(new Integer(getType()));
		rc.add(new Integer(getTransitionState()));
		rc.add(new Integer(getRebuildPriority()));
		return rc;
	}

	public Vector toTableVector2() {
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getSize() >> 20));
		rc.add(new Integer(getStatus()));
		return rc;
	}

	public String toString() {
		return "Lun Plex " + index;
	}

}
