/*
 * Wraps a portal record via EIObject; getID returns the 16-byte value read at offset 4.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

public class VdsIscsiPortal extends EIObject {
	private byte[] id = new byte[16];

	public VdsIscsiPortal(byte[] data, VdsSystem vds) {
		super(data, 106, "vdsIscsiPortal.def", vds);
		id = getByteValue(4, 16);
	}

	public byte[] getID() {
		return id;
	}

}
