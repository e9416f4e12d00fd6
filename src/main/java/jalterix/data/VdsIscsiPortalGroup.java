/*
 * Wraps a portal-group record via EIObject; getID returns the 16-byte value read at offset 4.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

public class VdsIscsiPortalGroup extends EIObject {
	private byte[] id = new byte[16];

	public VdsIscsiPortalGroup(byte[] data, VdsSystem vds) {
		super(data, 107, "vdsIscsiPortalGroup.def", vds);
		id = getByteValue(4, 16);
	}

	public byte[] getID() {
		return id;
	}

}
