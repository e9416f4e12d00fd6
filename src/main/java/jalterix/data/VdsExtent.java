/*
 * Models one extent of a VdsDrive, copying the drive id (bytes 0-15) and the LUN id (bytes 16-31)
 * out of the record at construction; size and used state are read from named fields on each call.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.Vector;

public class VdsExtent extends EIObject
{
	public static int VDS_EXTENT_SIZE = 44;
	
	//Array driveId; 0
	//Array LunId; 16
	

	byte[] lunId = new byte[16];
	byte[] driveId = new byte[16];
	
	public int index;
	public VdsDrive drive;
	public VdsLunPlex plex;
	
	public VdsExtent(byte[] source, VdsSystem vds, VdsDrive drive, int index)
	{
		super(source, 95, "vdsExtent.def", vds);
		this.index = index;
		this.drive = drive;
		System.arraycopy( source, 0, driveId, 0, driveId.length);			
		System.arraycopy( source, 16, lunId, 0, lunId.length);		
	}
	
	public byte[] getLunID()
	{
		return lunId;
	}
	
	public byte[] getDriveID()
	{
		return driveId;
	}

	public long getSize()
	{
		return getLongValue( "size");
	}	
	
	/**
	 * Any value other than exactly 1 counts as unused.
	 */
	public boolean isUsed()
	{
		return getIntValue( "Used") == 1;
	}		
	
	/**
	 * Two extents are equal when both their LUN ids and their drive ids match after each is turned
	 * into a String.
	 */
	public boolean equals( Object o )
	{
		VdsExtent ex = (VdsExtent)o;
		return  (new String(ex.getLunID())).equals( new String(getLunID())  ) &&
		(new String(ex.getDriveID())).equals( new String(getDriveID()) );
	}
	
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.add( new Long( getSize() >> 20) );
		rc.add( new Boolean( isUsed() ) );
		return rc;
	}		
	
	public String toString()
	{
		return "Extent";
	}
}
