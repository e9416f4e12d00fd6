/*
 * Models a storage provider parsed from a byte record, caching its 16-byte id from offset 4 plus
 * its name and version strings at construction, and reading the flag word on demand.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

/**
  * vdsProvider is the interface to storage management.
  * vdsPack is contain by vdsProvider
  */
public class VdsProvider extends EIObject {
	public static final int VDS_PF_DYNAMIC                      = 0x00000001;
	public static final int VDS_PF_INTERNAL_HARDWARE_PROVIDER   = 0x00000002;
	public static final int VDS_PF_ONE_DISK_ONLY_PER_PACK       = 0x00000004;
	public static final int VDS_PF_ONE_PACK_ONLINE_ONLY         = 0x00000008;
	public static final int VDS_PF_VOLUME_SPACE_MUST_BE_CONTIGUOUS    = 0x00000010;
	public static final int VDS_PF_SUPPORT_DYNAMIC              = 0x80000000;
	public static final int VDS_PF_SUPPORT_FAULT_TOLERANT       = 0x40000000;
	public static final int VDS_PF_SUPPORT_DYNAMIC_1394         = 0x20000000;

	byte[] id = new byte[16];
	String name;
	String version;

	public VdsProvider(byte[] data, VdsSystem vds) {
		super(data, 91, "vdsprovider.def", vds);
		System.arraycopy(data, 4, id, 0, id.length);
		// Both strings are decoded with the platform default charset from the offsets and lengths
		// stored in the record.
		name = new String(getByteValue(getIntValue("NameOffset"), getIntValue("NameLength")));
		version = new String(getByteValue(getIntValue("VersionOffset"), getIntValue("VersionLength")));
	}

	/**
	 * True when bit 0x2 of the flag word is set; isDynamic tests bit 0x1 the same way, and each
	 * call rereads the flags.
	 */
	public boolean isHardware() {
		return (getFlag() & VdsProvider.VDS_PF_INTERNAL_HARDWARE_PROVIDER) > 0;
	}

	public byte[] getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getFlag() {
		return getIntValue("flag");
	}

	public String getVersion() {
		return version;
	}

	public boolean isDynamic()
	{
		return (getFlag() & VdsProvider.VDS_PF_DYNAMIC) > 0;
	}
}
