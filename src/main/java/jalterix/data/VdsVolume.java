/*
 * Wraps one raw volume record, reading its fields by name through the inherited getters, and turns
 * the numeric type, status, flag bitmask, health and transition codes into display text. The
 * constructor copies a 16-byte identifier from offset 4 of the source and decodes the name from
 * the byte range given by the NameOffset and NameLength fields. Static helpers convert between
 * type or flag constant names and their numeric values, so a name picked from a list can be turned
 * back into a code. Nothing in this class fills plexs or paths, but getAccessPath and
 * toTableVector read paths to build one row of table cells.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;
import jalterix.vds.VdsTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Field values are unpacked by name, no "offset".
 * MUST ensure the field names used here are the same as in the description file(.def)
 *
 */
public class VdsVolume extends EIObject{
	
	/**
	 * Volume type codes; getTypeString, getTypeString2 and getTypeValueByString all switch on
	 * exactly these values.
	 */
	public final static int VDS_VT_UNKNOWN	= 0X0000;
	public final static int VDS_VT_SIMPLE	= 0X000a;
	public final static int VDS_VT_SPAN		= 0X000b;
	public final static int VDS_VT_STRIPE	= 0X000c;
	public final static int VDS_VT_MIRROR	= 0X000d;
	public final static int VDS_VT_PARITY	= 0X000e;
		
	/**
	 * Each flag is a single distinct bit, so several can be ORed into one mask. The highest,
	 * 0x00080000, is below the sign bit, so every "(flag & X) > 0" test further down is true
	 * exactly when that bit is set.
	 */
	public final static int VDS_VF_SYSTEM_VOLUME	= 0X00000001;
	public final static int VDS_VF_BOOT_VOLUME		= 0X00000002;
	public final static int VDS_VF_ACTIVE			= 0X00000004;
	public final static int VDS_VF_READONLY			= 0X00000008;
	public final static int VDS_VF_HIDDEN			= 0X00000010;
	public final static int VDS_VF_CAN_EXTEND		= 0X00000020;
	public final static int VDS_VF_CAN_SHRINK		= 0X00000040;
	public final static int VDS_VF_PAGEFILE			= 0X00000080;
	public final static int VDS_VF_HIBERNATION		= 0X00000100;
	public final static int VDS_VF_CRASHDUMP		= 0X00000200;
	public final static int VDS_VF_INSTALLABLE		= 0X00000400;
	public final static int VDS_VF_LBN_REMAP_ENABLED	= 0X00000800;
	public final static int VDS_VF_FORMATTING			= 0X00001000;
	public final static int VDS_VF_NOT_FORMATTABLE		= 0X00002000;
	public final static int VDS_VF_NTFS_NOT_SUPPORTED	= 0X00004000;
	public final static int VDS_VF_FAT32_NOT_SUPPORTED	= 0X00008000;
	public final static int VDS_VF_FAT_NOT_SUPPORTED	= 0X00010000;
	public final static int VDS_VF_NO_DEFAULT_DRIVE_LETTER	= 0X00020000;
	public final static int VDS_VF_PERMANENTLY_DISMOUNTED	= 0X00040000;
	public final static int VDS_VF_PERMANENT_DISMOUNT_SUPPORTED	= 0x00080000;
	
	
	/**
	 * Only these four status codes are named; any other value is shown as "UNKNOWN" by
	 * getStatusString.
	 */
	public final static int VDS_VS_UNKNOWN		= 0X0000;
	public final static int VDS_VS_ONLINE		= 0X0001;
	public final static int VDS_VS_NO_MEDIA		= 0X0003;
	public final static int VDS_VS_FAILED		= 0X0005;
	
	/**
	 * Filled once by the constructor from source bytes 4 through 19; getID returns this same
	 * array, so a caller that writes into it changes the object's identifier.
	 */
	byte id[] = new byte[16];
	String name;
	public int index;
	public VdsPack pack;
	/**
	 * Neither collection is filled in this class; paths elements are joined by getAccessPath using
	 * their toString.
	 */
	public ArrayList plexs = new ArrayList();
	public Vector paths = new Vector();
	public VdsVolume(byte[] source, VdsHostSystem host,VdsPack pack,int index){
		super(source, 102, "vdsVolume.def",host);
		this.index = index;
		this.pack = pack;
		// The identifier is taken from offset 4 onward, unlike VdsVolumePlex, which copies its
		// identifier from offset 0.
		System.arraycopy(source, 4, id, 0, id.length);
		// The name bytes are decoded with the platform default charset, since no charset is passed
		// to the String constructor.
		name = new String(this.getByteValue(this.getIntValue("NameOffset"),this.getIntValue("NameLength")));
	}
	
	public byte[] getID(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public int getType(){
		return this.getIntValue("Type");
	}
	
	public int getStatus(){
		return this.getIntValue("Status");
	}
	
	/**
	 * A status with no matching case keeps the "UNKNOWN" default; VDS_VS_UNKNOWN breaks early to
	 * the same text.
	 */
	public String getStatusString(){
		String rc = "UNKNOWN";
		switch(getStatus()){
		case VDS_VS_UNKNOWN: break;
		case VDS_VS_ONLINE: rc = "Online"; break;
		case VDS_VS_NO_MEDIA: rc = "Not Media"; break;
		case VDS_VS_FAILED: rc = "Failed"; break;
		}
		return rc;
	}
	
	public int getHealth(){
		return this.getIntValue("Health");
	}
	
	public String getHealthString(){
		return VdsTool.getHealthString(getHealth());
	}
	
	public int getTransitionState(){
		return this.getIntValue("TransitionState");
	}
	
	public String getTransitionStateString(){
		return VdsTool.getTransitionString(getTransitionState());
	}
	
	public long getSize(){
		return this.getLongValue("size");
	}
	
	public int getRecFileSystemType(){
		return this.getIntValue("FileSystemType");
	}
	
	public int getFlag(){
		return this.getIntValue("Flags");
	}
	
	/**
	 * Appends the short name of each set bit plus a comma, in ascending bit order, then turns the
	 * last comma into a space. For flag 0x5 the result is "SYSTEM_VOLUME,ACTIVE "; a flag of 0
	 * gives an empty string, and bits not defined above add nothing.
	 */
	public String getFlagString(){
		StringBuffer str = new StringBuffer();
		
		int flag = this.getFlag();
		
		if ((flag & VDS_VF_SYSTEM_VOLUME) > 0)
			str.append("SYSTEM_VOLUME,");
		if ((flag & VDS_VF_BOOT_VOLUME) > 0)
			str.append("BOOT_VOLUME,");
		if ((flag & VDS_VF_ACTIVE) > 0)
			str.append("ACTIVE,");
		if ((flag & VDS_VF_READONLY) > 0)
			str.append("READONLY,");
		if ((flag & VDS_VF_HIDDEN) > 0)
			str.append("HIDDEN,");
		if ((flag & VDS_VF_CAN_EXTEND) > 0)
			str.append("CAN_EXTEND,");
		if ((flag & VDS_VF_CAN_SHRINK) > 0)
			str.append("CAN_SHRINK,");
		if ((flag & VDS_VF_PAGEFILE) > 0)
			str.append("PAGEFILE,");
		if ((flag & VDS_VF_HIBERNATION) > 0)
			str.append("HIBERNATION,");
		if ((flag & VDS_VF_CRASHDUMP) > 0)
			str.append("CRASHDUMP,");
		if ((flag & VDS_VF_INSTALLABLE) > 0)
			str.append("INSTALLABLE,");
		if ((flag & VDS_VF_LBN_REMAP_ENABLED) > 0)
			str.append("LBN_REMAP_ENABLED,");
		if ((flag & VDS_VF_FORMATTING) > 0)
			str.append("FORMATTING,");
		if ((flag & VDS_VF_NOT_FORMATTABLE) > 0)
			str.append("NOT_FORMATTABLE,");
		if ((flag & VDS_VF_NTFS_NOT_SUPPORTED) > 0)
			str.append("NTFS_NOT_SUPPORTED,");
		if ((flag & VDS_VF_FAT32_NOT_SUPPORTED) > 0)
			str.append("FAT32_NOT_SUPPORTED,");
		if ((flag & VDS_VF_FAT_NOT_SUPPORTED) > 0)
			str.append("FAT_NOT_SUPPORTED,");
		if ((flag & VDS_VF_NO_DEFAULT_DRIVE_LETTER) > 0)
			str.append("NO_DEFAULT_DRIVE_LETTER,");
		if ((flag & VDS_VF_PERMANENTLY_DISMOUNTED) > 0)
			str.append("PERMANENTLY_DISMOUNTED,");
		if ((flag & VDS_VF_PERMANENT_DISMOUNT_SUPPORTED) > 0)
			str.append("PERMANENT_DISMOUNT_SUPPORTED,");
				
		// The trailing comma is overwritten rather than deleted, so a non-empty result always ends
		// with one space.
		if (str.length() > 0)
			str.setCharAt(str.length() - 1, ' ');
		
		return str.toString();
	}
	
	/**
	 * Gives short display words, while getTypeString gives the constant names; an unlisted type
	 * code yields "Unknown" here.
	 */
	public String getTypeString2(){
		
		String rc = "Unknown";
		switch(getType()){
		case VDS_VT_UNKNOWN: rc = "Unknown";break;
		case VDS_VT_SIMPLE: rc = "Simple";break;
		case VDS_VT_SPAN: rc = "Span";break;
		case VDS_VT_STRIPE: rc = "Stripe";break;
		case VDS_VT_MIRROR: rc = "Mirror";break;
		case VDS_VT_PARITY: rc = "Parity";break;
	
		}
		return rc;
	}
	
	/**
	 * The returned names are the same strings getTypeValueByString accepts, so type → string →
	 * type round-trips for the six listed codes.
	 */
	public String getTypeString(){
		String rc = "VDS_VT_UNKNOWN";
		switch(getType()){
		case VDS_VT_UNKNOWN: rc = "VDS_VT_UNKNOWN";break;
		case VDS_VT_SIMPLE: rc = "VDS_VT_SIMPLE";break;
		case VDS_VT_SPAN: rc = "VDS_VT_SPAN";break;
		case VDS_VT_STRIPE: rc = "VDS_VT_STRIPE";break;
		case VDS_VT_MIRROR: rc = "VDS_VT_MIRROR";break;
		case VDS_VT_PARITY: rc = "VDS_VT_PARITY";break;
	
		}
		return rc;
	}

	
	/**
	 * Lists the five concrete types and leaves out VDS_VT_UNKNOWN; each entry maps back through
	 * getTypeValueByString.
	 */
	public static Vector getAvailableTypeStrings(){
		Vector rc = new Vector();
		rc.add("VDS_VT_SIMPLE");
		rc.add("VDS_VT_SPAN");
		rc.add("VDS_VT_STRIPE");
		rc.add("VDS_VT_MIRROR");
		rc.add("VDS_VT_PARITY");
		return rc;
	}
	
	/**
	 * Any unrecognised string returns VDS_VT_UNKNOWN (0). A null argument throws
	 * NullPointerException, because equals is called on it.
	 */
	public static int getTypeValueByString(String type){
		int rc = VDS_VT_UNKNOWN;
		if (type.equals("VDS_VT_SIMPLE"))
			rc = VDS_VT_SIMPLE;
		else if (type.equals("VDS_VT_SPAN"))
			rc = VDS_VT_SPAN;
		else if (type.equals("VDS_VT_MIRROR"))
			rc = VDS_VT_MIRROR;
		else if (type.equals("VDS_VT_STRIPE"))
			rc = VDS_VT_STRIPE;
		else if (type.equals("VDS_VT_PARITY"))
			rc = VDS_VT_PARITY;
		else if(type.equals("VDS_VT_UNKNOWN"))
			rc = VDS_VT_UNKNOWN;
		
		return rc;
	}
	
	/**
	 * Offers only five of the twenty flags, each of which getFlagValueByString maps to its bit.
	 */
	public static Vector getAvailableFlag(){
		Vector rc = new Vector();
		rc.add("VDS_VF_LBN_REMAP_ENABLED");
		rc.add("VDS_VF_HIDDEN");
		rc.add("VDS_VF_READONLY");
		rc.add("VDS_VF_NO_DEFAULT_DRIVE_LETTER");
		rc.add("VDS_VF_INSTALLABLE");
		return rc;
	}
	
	
	/**
	 * Returns one full constant name per set bit, in ascending bit order. For example, 0x22 gives
	 * [VDS_VF_BOOT_VOLUME, VDS_VF_CAN_EXTEND], and 0 gives an empty Vector.
	 */
	public static Vector getFlagStringByValue(int flag){
		Vector rc = new Vector();
		
		if ((flag & VDS_VF_SYSTEM_VOLUME) > 0)
			rc.add("VDS_VF_SYSTEM_VOLUME");
		if ((flag & VDS_VF_BOOT_VOLUME) > 0)
			rc.add("VDS_VF_BOOT_VOLUME");
		if ((flag & VDS_VF_ACTIVE) > 0)
			rc.add("VDS_VF_ACTIVE");
		if ((flag & VDS_VF_READONLY) > 0)
			rc.add("VDS_VF_READONLY");
		if ((flag & VDS_VF_HIDDEN) > 0)
			rc.add("VDS_VF_HIDDEN");
		if ((flag & VDS_VF_CAN_EXTEND) > 0)
			rc.add("VDS_VF_CAN_EXTEND");
		if ((flag & VDS_VF_CAN_SHRINK) > 0)
			rc.add("VDS_VF_CAN_SHRINK");
		if ((flag & VDS_VF_PAGEFILE) > 0)
			rc.add("VDS_VF_PAGEFILE");
		if ((flag & VDS_VF_HIBERNATION) > 0)
			rc.add("VDS_VF_HIBERNATION");
		if ((flag & VDS_VF_CRASHDUMP) > 0)
			rc.add("VDS_VF_CRASHDUMP");
		if ((flag & VDS_VF_INSTALLABLE) > 0)
			rc.add("VDS_VF_INSTALLABLE");
		if ((flag & VDS_VF_LBN_REMAP_ENABLED) > 0)
			rc.add("VDS_VF_LBN_REMAP_ENABLED");
		if ((flag & VDS_VF_FORMATTING) > 0)
			rc.add("VDS_VF_FORMATTING");
		if ((flag & VDS_VF_NOT_FORMATTABLE) > 0)
			rc.add("VDS_VF_NOT_FORMATTABLE");
		if ((flag & VDS_VF_NTFS_NOT_SUPPORTED) > 0)
			rc.add("VDS_VF_NTFS_NOT_SUPPORTED");
		if ((flag & VDS_VF_FAT32_NOT_SUPPORTED) > 0)
			rc.add("VDS_VF_FAT32_NOT_SUPPORTED");
		if ((flag & VDS_VF_FAT_NOT_SUPPORTED) > 0)
			rc.add("VDS_VF_FAT_NOT_SUPPORTED");
		if ((flag & VDS_VF_NO_DEFAULT_DRIVE_LETTER) > 0)
			rc.add("VDS_VF_NO_DEFAULT_DRIVE_LETTER");
		if ((flag & VDS_VF_PERMANENTLY_DISMOUNTED) > 0)
			rc.add("VDS_VF_PERMANENTLY_DISMOUNTED");
		if ((flag & VDS_VF_PERMANENT_DISMOUNT_SUPPORTED) > 0)
			rc.add("VDS_VF_PERMANENT_DISMOUNT_SUPPORTED");
				
		return rc;
	}
	
	/**
	 * Maps one name to one bit and returns 0 for an unknown name, so building a mask from several
	 * names means ORing the results one at a time. A null name throws NullPointerException.
	 */
	public static int getFlagValueByString(String flag){
		int rc = 0;
		if(flag.equals("VDS_VF_SYSTEM_VOLUME"))
			rc = VDS_VF_SYSTEM_VOLUME;
			else if(flag.equals("VDS_VF_BOOT_VOLUME"))
				rc = VDS_VF_BOOT_VOLUME;
				else if(flag.equals("VDS_VF_ACTIVE"))
					rc = VDS_VF_ACTIVE;
					else if(flag.equals("VDS_VF_READONLY"))
						rc = VDS_VF_READONLY;
						else if(flag.equals("VDS_VF_HIDDEN"))
							rc = VDS_VF_HIDDEN;
						else if(flag.equals("VDS_VF_CAN_EXTEND"))
							rc = VDS_VF_CAN_EXTEND;
							else if(flag.equals("VDS_VF_CAN_SHRINK"))
								rc = VDS_VF_CAN_SHRINK;
								else if(flag.equals("VDS_VF_PAGEFILE"))
									rc = VDS_VF_PAGEFILE;
									else if(flag.equals("VDS_VF_HIBERNATION"))
										rc = VDS_VF_HIBERNATION;
										else if(flag.equals("VDS_VF_CRASHDUMP"))
											rc = VDS_VF_CRASHDUMP;
											else if(flag.equals("VDS_VF_INSTALLABLE"))
												rc = VDS_VF_INSTALLABLE;
												else if(flag.equals("VDS_VF_LBN_REMAP_ENABLED"))
													rc = VDS_VF_LBN_REMAP_ENABLED;
													else if(flag.equals("VDS_VF_FORMATTING"))
														rc = VDS_VF_FORMATTING;
														else if(flag.equals("VDS_VF_NOT_FORMATTABLE"))
															rc = VDS_VF_NOT_FORMATTABLE;
															else if(flag.equals("VDS_VF_NTFS_NOT_SUPPORTED"))
																rc = VDS_VF_NTFS_NOT_SUPPORTED;
																else if(flag.equals("VDS_VF_FAT32_NOT_SUPPORTED"))
																	rc = VDS_VF_FAT32_NOT_SUPPORTED;
																	else if(flag.equals("VDS_VF_FAT_NOT_SUPPORTED"))
																		rc = VDS_VF_FAT_NOT_SUPPORTED;
																		else if(flag.equals("VDS_VF_NO_DEFAULT_DRIVE_LETTER"))
																			rc = VDS_VF_NO_DEFAULT_DRIVE_LETTER;
																			else if(flag.equals("VDS_VF_PERMANENTLY_DISMOUNTED"))
																				rc = VDS_VF_PERMANENTLY_DISMOUNTED;
																				else if(flag.equals("VDS_VF_PERMANENT_DISMOUNT_SUPPORTED"))
																					rc = VDS_VF_PERMANENT_DISMOUNT_SUPPORTED;
		return rc;
	}
	
	/**
	 * Joins the paths with ';' and then drops the final separator: two paths "A" and "B" give
	 * "A;B", and an empty list gives "".
	 */
	public String getAccessPath(){
		StringBuffer str = new StringBuffer();
		Iterator i = paths.iterator();
		while(i.hasNext())
			str.append(i.next() + ";");
		if(str.length() > 0)
		str.deleteCharAt(str.length() - 1);
		return str.toString();
	}
	
	public Vector toTableVector(){
		// The column order is index, access paths, size, type, status, flags, health and
		// transition state; a table reading this row relies on that order.
		Vector rc = new Vector();
		rc.add(new Integer(index));
		
		rc.add(getAccessPath());
		// Shifting right by 20 divides by 1,048,576 and rounds down, so a size of 3,221,225,472
		// becomes 3072, and anything under 1,048,576 shows as 0.
		rc.add(new Long(getSize() >> 20));
		rc.add(getTypeString2());
		rc.add(getStatusString());
		rc.add(getFlagString());
		rc.add(getHealthString());
		rc.add(getTransitionStateString());
		return rc;
	}
	
	public String toString(){
		return "Volume " + index;
	}

}
