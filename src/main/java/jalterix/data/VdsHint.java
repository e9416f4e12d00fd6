/*
 * Wraps a byte record of volume hints and exposes its fields through the inherited name-based
 * getters, passing 98 and the definition name vdsHint.def to the superclass. The numeric getters
 * return the stored sizes, counts and priority unchanged. Each boolean getter reads HintMask and
 * reports a hint as set only when its mask bit is on and its own field is above zero.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

/**
  * define vds Hint Environment Information.
  */
public class VdsHint extends EIObject {
	/**
	 * Single-bit masks tested against HintMask. Each is declared public static but not final, so
	 * the boolean getters use whatever value is held at call time.
	 */
	public static int VDS_HINT_FASTCRASHRECOVERYREQUIRED	= 0x0001;
	public static int VDS_HINT_MOSTLYREADS								= 0x0002;
	public static int VDS_HINT_OPTIMIZEFORSEQUENTIALREADS	= 0x0004;
	public static int VDS_HINT_OPTIMIZEFORSEQUENTIALWRITES= 0x0008;
	public static int VDS_HINT_READBACKVERIFYENABLED			= 0x0010;
	public static int VDS_HINT_REMAPENABLED								= 0x0020;
	public static int VDS_HINT_WRITETHROUGHCACHINGENABLED	= 0x0040;
	public static int VDS_HINT_HARDWARECHECKSUMENABLED		= 0x0080;
	public static int VDS_HINT_ISYANKABLE									= 0x0100;
	public static int VDS_HINT_SIZE												= 52;

	public VdsHint(byte[] data, VdsSystem vds) {
		super(data, 98, "vdsHint.def", vds);
	}

	public long getHintMask() {
		return getLongValue("HintMask");
	}

	public long getMaxSize() {
		return getLongValue("ExpectedMaximumSize");
	}

	public long getOptReadSize() {
		return getLongValue("OptimalReadSize");
	}

	public long getOptReadAlignment() {
		return getLongValue("OptimalReadAlignment");
	}

	public long getOptWriteSize() {
		return getLongValue("OptimalWriteSize");
	}

	public long getOptWriteAlignment() {
		return getLongValue("OptimalWriteAlignment");
	}

	public int getMaxDriveCount() {
		return getIntValue("MaximumDriveCount");
	}

	public int getStripeSize() {
		return getIntValue("StripeSize");
	}

	public int getRebuildPriority() {
		return getIntValue("RebuildPriority");
	}

	/**
	 * Both conditions must hold. With HintMask 0x0003 and FastCrashRecoveryRequired 1 this returns
	 * true. With HintMask 0x0002 it returns false whatever the field holds, and a zero or negative
	 * field also gives false.
	 */
	public boolean isFastCrashRecoveryRequired() {
		return ((getHintMask() & VdsHint.VDS_HINT_FASTCRASHRECOVERYREQUIRED) > 0) && (getIntValue("FastCrashRecoveryRequired") > 0);
	}

	public boolean isMostlyReads() {
		return ((getHintMask() & VdsHint.VDS_HINT_MOSTLYREADS) > 0) && (getIntValue("MostlyReads") > 0);
	}

	public boolean isOptimizeForSequentialReads() {
		return ((getHintMask() & VdsHint.VDS_HINT_OPTIMIZEFORSEQUENTIALREADS) > 0) && (getIntValue("OptimizeForSequentialReads") > 0);
	}

	public boolean isOptimizeForSequentialWrites() {
		return ((getHintMask() & VdsHint.VDS_HINT_OPTIMIZEFORSEQUENTIALWRITES) > 0) && (getIntValue("OptimizeForSequentialWrites") > 0);
	}

	public boolean isRemapEnabled() {
		return ((getHintMask() & VdsHint.VDS_HINT_REMAPENABLED) > 0) && (getIntValue("RemapEnabled") > 0);
	}

	public boolean isReadBackVerifyEnabled() {
		return ((getHintMask() & VdsHint.VDS_HINT_READBACKVERIFYENABLED) > 0) && (getIntValue("ReadBackVerifyEnabled") > 0);
	}

	public boolean isWriteThroughCachingEnabled() {
		return ((getHintMask() & VdsHint.VDS_HINT_WRITETHROUGHCACHINGENABLED) > 0) && (getIntValue("WriteThroughCachingEnabled") > 0);
	}

	public boolean isHardwareChecksumEnabled() {
		return ((getHintMask() & VdsHint.VDS_HINT_HARDWARECHECKSUMENABLED) > 0) && (getIntValue("HardwareChecksumEnabled") > 0);
	}

	public boolean isYankable() {
		return ((getHintMask() & VdsHint.VDS_HINT_ISYANKABLE) > 0) && (getIntValue("IsYankable") > 0);
	}

	/**
	 * Returns the same fixed label for every hint, unlike the numbered labels of the other
	 * records.
	 */
	public String toString() {
		return "Hint ";
	}

}
