/*
 * Models one extent of a VdsDisk, keeping a back-reference to its disk and a plex link, with
 * offset, size, status, type and member index read from named record fields on each call.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.Vector;

public class VdsDiskExtent extends EIObject
{
	public static final int VDS_DISK_EXTENT_SIZE = 0x48;

	public static final int VDS_DET_UNKNOWN = 0;
	/**
	 * VdsDisk.getFreeExtentSize counts only extents of this type.
	 */
	public static final int VDS_DET_FREE = 1;
	public static final int VDS_DET_DATA = 2;	
	public static final int VDS_DET_OEM = 3;	
	public static final int VDS_DET_ESP = 4;	
	public static final int VDS_DET_MSR = 5;		
	public static final int VDS_DET_LDM = 6;	
	public static final int VDS_DET_UNUSABLE = 0x7FFF;
	
	public int index;
	public VdsVolumePlex plex;
	public VdsDisk disk;
	
	public VdsDiskExtent(byte[] source, VdsHostSystem vds, VdsDisk disk, int index)
	{
		super(source, 104, "vdsDiskExtent.def", vds);
		this.index = index;
		this.disk = disk;
	}
	
	public long getSize()
	{
		return getLongValue( "Size");
	}
	
	public long getOffset()
	{
		return getLongValue( "Offset");
	}	
	
	public int getStatus()
	{
		return getIntValue("status");
	}	
	public int getType()
	{
		return getIntValue("type");
	}	
	
	public int getMemberIndex()
	{
		return getIntValue("MemberIndex");
	}	
	
	/**
	 * Builds a table row: index, offset and size in MiB (bytes shifted right by 20), then the raw
	 * status and type codes.
	 */
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.add( new Integer( index ) );
		rc.add( new Long( getOffset() >> 20) );
		rc.add( new Long( getSize() >> 20) );
		rc.add( new Integer( getStatus() ) );
		rc.add( new Integer( getType() ) );
		return rc;
	}		
	
	public String toString()
	{
		return "Disk Extent " + index;
	}
}
