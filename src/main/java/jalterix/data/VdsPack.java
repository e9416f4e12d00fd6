/*
 * Models a pack parsed from a byte record under a host system, caching its 16-byte id from offset
 * 4 and its name at construction. It keeps a back reference to its provider and public lists of
 * disks and volumes that other code fills.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;
import java.util.Vector;

/**
  * vdsPack contain vdsDisk. vdsPack is contain by vdsProvider
  */
public class VdsPack extends EIObject {
	byte[] id = new byte[16];																	// vds Unique ID
	String name;
	public int index;																					// vds object Order Index
	public ArrayList disks = new ArrayList();									// contain vdsDisk
	public ArrayList vols = new ArrayList();
	public VdsProvider provider;

	public VdsPack(byte[] data, VdsHostSystem host, VdsProvider provider, int index) {
		super(data, 99, "vdsPack.def", host);
		this.index = index;
		this.provider = provider;
		System.arraycopy(data, 4, id, 0, id.length);
		name = new String(getByteValue(getIntValue("NameOffset"), getIntValue("NameLength")));
	}

	public byte[] getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return getIntValue("PackStatus");
	}

	public int getFlag() {
		return getIntValue("PackFlags");
	}

	/**
	 * Row columns are the name, then the raw status and flag codes.
	 */
	public Vector toTableVector() {
		Vector rc = new Vector();
		rc.add(name);
		rc.add(new Integer(getStatus()));
		rc.add(new Integer(getFlag()));
		return rc;
	}

	public String toString() {
		return "Pack " + index;
	}

}
