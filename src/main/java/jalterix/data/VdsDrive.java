/*
 * Models one drive record. The main constructor copies a 16-byte id from offset 4, decodes the
 * friendly name and identification through offset/length fields of the record, and reads an 8-byte
 * size at 0x14; a second constructor makes a zero-filled placeholder. The extents list, filled by
 * setExtents through the owning system, drives the free-space and LUN queries. The flag helpers
 * convert the hot-spare bit to and from its name.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;
import jalterix.vds.VdsTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class VdsDrive extends EIObject
{
	public static final int VDS_DRF_HOTSPARE = 0x01; 
	public static final int VDS_DRS_UNKNOWN = 0;
	public static final int VDS_DRS_ONLINE = 1;
	public static final int VDS_DRS_NOT_READY = 2;
	public static final int VDS_DRS_OFFLINE = 4;	
	public static final int VDS_DRS_FAILED = 5;	
	
	byte[] id = new byte[16];
	String friendlyName;
	String identification;
	long size;
	public ArrayList extents = new ArrayList();
	public int index;
	public int diskDirection;
	public int color;
	public boolean selected = false;
	public boolean isMap = false;
	
	
	public VdsDrive(byte[] source, VdsSystem vds, int index)
	{
		super(source, 93, "vdsDrive.def", vds);
		this.index = index;	
		System.arraycopy( source, 0x4, id, 0, id.length);	
		friendlyName = new String(this.getByteValue(
				getIntValue("FriendlyNameOffset"),
				getIntValue("FriendlyNameLength")
				)
		);	
		
		identification = new String(this.getByteValue(
				getIntValue("IdentificationOffset"),
				getIntValue("IdentificationLength")
				)
		);		
		// The size follows directly after the id, which ends at byte 0x13.
		size = Tool.getLong(source, 0x14, 8);	
	}	
	
	/**
	 * Placeholder over a zero-filled 48-byte buffer; its id stays all zero, and its names and size
	 * are fixed here rather than read from the record.
	 */
	public VdsDrive(VdsSystem vds, int index)
	{
		super(new byte[48], 93, "vdsDrive.def", vds);
		this.index = index;		
		friendlyName = "Empty Drive";
		identification = "Empty";
		size = 0;
	}	
	
	public byte[] getID()
	{
		return id;
	}	
	
	public String getName()
	{
		return friendlyName;
	}	
	
	public String getIdentification()
	{
		return identification;
	}			
	
	public long getSize()
	{
		return size;
	}	
	/**
	 * Returns 0 only for VDS_DRS_ONLINE; every other status, including values not listed, gives 1.
	 */
	public int getViewStatus()
	{
		int rc = 1;
		switch( getStatus() )
		{
		case VDS_DRS_UNKNOWN:
		case VDS_DRS_NOT_READY:
		case VDS_DRS_FAILED:
		case VDS_DRS_OFFLINE:
			rc = 1;
			break;
		case VDS_DRS_ONLINE:
			rc = 0;
			break;		
		}
		return rc;		
	}
	
	public int getStatus()
	{
		return getIntValue("status");
	}
	
	public boolean isHotSpare()
	{
		if( (getFlag() & VDS_DRF_HOTSPARE) > 0 )
			return true;
		return false;
	}	
	
	public String  getStatusString()
	{
		
		String rc = "Unknown";
		switch(  getStatus())
		{
		case VDS_DRS_ONLINE:
			rc = "Online";
			break;
		case VDS_DRS_NOT_READY:
			rc = "Not Ready";
			break;
		case VDS_DRS_OFFLINE:
			rc = "Offline";
			break;			
		case VDS_DRS_FAILED:
			rc = "Failed";
			break;
		}
		return rc;
	}		
	
	public int getFlag()
	{
		return getIntValue("flag");
	}
	public String  getFlagString()
	{
		StringBuffer str = new StringBuffer();
		int flag = getFlag();
		if( (flag & VDS_DRF_HOTSPARE) > 0)
			str.append("HOTSPARE,");
		if( str.length() > 0)
			str.setCharAt( str.length() - 1, ' ');
		return str.toString();
	}
	public int getBusNumber()
	{
		return getIntValue("InternalBusNumber");
	}
	public int getSlotNumber()
	{
		return getIntValue("SlotNumber");		
	}	
	
	public int getHealth()
	{
		return getIntValue("Health");		
	}	
	public String getHealthString()
	{
		return VdsTool.getHealthString(getHealth());
	}
	
	/**
	 * Delegates to the owning system to fill the extents; any exception is printed and swallowed,
	 * so callers get no signal of failure and the list keeps whatever it held.
	 */
	public void setExtents()
	{
		try
		{
			vds.setDriveExtent( this );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}		
	}

	
	/**
	 * True once any extent has a positive size and is not marked used; an empty list gives false.
	 */
	public boolean hasFreeExtent()
	{
		boolean rc = false;
		Iterator i = extents.iterator();
		while( i.hasNext() )
		{
			VdsExtent ex = (VdsExtent)i.next();
			if( ex.getSize() > 0 && ex.isUsed() == false )
			{
				return true;
			}
		}
		return rc;
	}	
	/**
	 * True if any extent's LUN id has a nonzero byte among its first 16; the break leaves only the
	 * inner loop, so scanning continues but the result cannot change back.
	 */
	public boolean hasLun()
	{
		boolean rc = false;
		Iterator i = extents.iterator();
		while( i.hasNext() )
		{
			VdsExtent ex = (VdsExtent)i.next();
			for( int j = 0; j < 16; j++)
			{
				if( ex.getLunID()[j] != 0 )
				{
				rc = true;
				break;
				}
			}
			
		}
		return rc;
	}		
	
	/**
	 * Collects each extent's LUN id that VdsTool does not treat as a null GUID; the returned rows
	 * are the extents' own arrays, and two extents of one LUN give two entries.
	 */
	public byte[][] getLunIds()
	{
		ArrayList list = new ArrayList();
		Iterator i = extents.iterator();
		while( i.hasNext() )
		{
			VdsExtent ex = (VdsExtent)i.next();
			byte[] id = ex.getLunID();
			if( VdsTool.isNullGUID( id ) == false )
				list.add( id );	
		}
		// toArray fills this pre-sized array, replacing the 16-byte rows allocated here.
		byte[][] rc = new byte[ list.size() ][ 16 ];
		list.toArray(rc);
		return rc;
	}
	
	public boolean isLunMember(byte[] lunid)
	{
		Iterator i = extents.iterator();
		while( i.hasNext() )
		{
			VdsExtent ex = (VdsExtent)i.next();
			byte[] id = ex.getLunID();
			if( VdsTool.equalsUID( id, lunid ) )
				return true;
		}
		
		return false;		
	}
	
	/**
	 * Returns the first extent whose LUN id VdsTool.equalsUID matches, or null.
	 */
	public VdsExtent getExtentOfLun( byte[] lunID )
	{
		VdsExtent rc = null;
		Iterator i = extents.iterator();
		while( i.hasNext() )
		{
			VdsExtent ex = (VdsExtent)i.next();
			if( VdsTool.equalsUID( ex.getLunID(), lunID ) )
			{
				rc = ex;
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Row of index, name, slot, size in MiB (bytes >> 20), status, health and flag text.
	 */
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(getName());
		rc.add(new Integer(getSlotNumber()));
		rc.add(new Long(getSize() >> 20));
		rc.add(getStatusString());
		rc.add(getHealthString());
		rc.add(getFlagString());
		return rc;
	}
	
	public Vector toTableVector2()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getSize() >> 20));
		rc.add(getStatusString());
		return rc;
	}
	
	public Vector toTableVector3()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getSize() >> 20));
		return rc;
	}	
	
	public Vector getAvailableFlag()
	{
		Vector rc = new Vector();
		rc.add("VDS_DRF_HOTSPARE");
		return rc;
	}
	public Vector getFlagStringByValue( int flag )
	{
		Vector rc = new Vector();
		if( (flag & VDS_DRF_HOTSPARE) > 0)
			rc.add("VDS_DRF_HOTSPARE");
		return rc;
	}
	
	/**
	 * Unknown names yield 0; a null name throws NullPointerException.
	 */
	public int getFlagValueByString(String flag)
	{
		int rc = 0;
		if( flag.equals("VDS_DRF_HOTSPARE"))
				rc = VDS_DRF_HOTSPARE;
		return rc;
	}	
	
	public String toString()
	{
		return "Drive " + index;
	}
}
