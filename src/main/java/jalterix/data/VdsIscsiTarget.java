/*
 * Parses a target record: the constructor takes the 16-byte id from byte offset 4 and reads both
 * names from the offsets and lengths stored in the record, caching all three for the plain
 * getters.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

public class VdsIscsiTarget extends EIObject {
	private byte[] id = new byte[16];
	private String IscsiName = null;
	private String friendlyName = null;

	public VdsIscsiTarget(byte[] data, VdsSystem vds) {
		super(data, 105, "vdsIscsiTarget.def", vds);
		id = getByteValue(4, 16);
		IscsiName = getStringValue(getIntValue("IscsiNameOffset"), getIntValue("IscsiNameLength"));
		friendlyName = getStringValue(getIntValue("FriendlyNameOffset"), getIntValue("FriendlyNameLength"));
	}

	public byte[] getID() {
		return id;
	}

	public String getIscsiName() {
		return IscsiName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

}
