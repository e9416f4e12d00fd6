/*
 * Models one disk record: the constructor copies its 16-byte id and ties it to a pack and an
 * index, while status, flags, size and geometry are read from named fields on each call. The
 * extents list feeds the free-space total and the offset lookup. The static flag helpers convert
 * between flag bits and their constant names. getInputDiskData packs the id with a caller-supplied
 * size, plex id and member index into a fixed 0x30-byte record.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class VdsDisk extends EIObject
{
	public static int VDS_DISK_SIZE = 0x44;
	/**
	 * Length of the record built by getInputDiskData; its last 8-byte slot at 0x28 ends exactly at
	 * 0x30.
	 */
	public static int VDS_INPUT_DISK_SIZE = 0x30;	
	
	public static final int VDS_DS_UNKNOWN = 0;
	public static final int VDS_DS_ONLINE = 1;
	public static final int VDS_DS_NOT_READY = 2;
	public static final int VDS_DS_NO_MEDIA = 3;
	public static final int VDS_DS_FAILED = 4;
	public static final int VDS_DS_MISSING = 5;
	
	public static final int FILE_DEVICE_CDROM = 0x00000002;
	public static final int FILE_DEVICE_DISK = 0x00000007;	
	public static final int FILE_DEVICE_DVD = 0x00000033;
	
	public static final int 	VDSBusTypeUnknown = 0x0;
	public static final int 	VDSBusTypeScsi = 0x1;
	public static final int 	VDSBusTypeAtapi = 0x2;
	public static final int 	VDSBusTypeAta = 0x3;
	public static final int 	VDSBusType1394 = 0x4;
	public static final int 	VDSBusTypeSsa = 0x5;
	public static final int 	VDSBusTypeFibre = 0x6;
	public static final int 	VDSBusTypeUsb = 0x7;
	public static final int 	VDSBusTypeRAID = 0x8;
	public static final int 	VDSBusTypeMaxReserved = 0x7f;	
	
	public static final int VDS_DF_AUDIO_CD = 0x1;
	public static final int VDS_DF_HOTSPARE = 0x2;
	public static final int VDS_DF_RESERVE_CAPABLE = 0x4;
	public static final int VDS_DF_MASKED = 0x8;
	public static final int VDS_DF_STYLE_CONVERTIBLE = 0x10;
	public static final int VDS_DF_CLUSTERED = 0x20;		
	
	/**
	 * Hold the disk's partitions and its VdsDiskExtent entries; getExtentByOffset and
	 * getFreeExtentSize cast every element of extents to VdsDiskExtent.
	 */
	public ArrayList partitions = new ArrayList();
	public ArrayList  extents = new ArrayList();
		
	byte[] id = new byte[16];
	public int index;
	public VdsPack pack;
	/**
	 * Stays -1 when no pack is given; otherwise it is 1 if the pack's provider reports dynamic,
	 * else 0.
	 */
	public int dynType = -1;
	
	public VdsDisk(byte[] source, VdsHostSystem host, VdsPack pack, int index )
	{
		super(source, 100, "vdsDisk.def", host);
		this.index = index;	
		this.pack = pack;
		if(pack != null)
			dynType = pack.provider.isDynamic() ? 1 : 0;
		// The id is the first 16 bytes of the source record.
		System.arraycopy(source, 0, id, 0, id.length);
	}
	
	public byte[] getID()
	{
		return id;
	}
	
	public int getStatus()
	{
		return getIntValue("Status");
	}
	public String  getStatusString()
	{
		
		String rc = "Unknown";
		// Any value not listed, including VDS_DS_UNKNOWN, leaves the default "Unknown".
		switch(  getStatus())
		{
		case VDS_DS_ONLINE:
			rc = "Online";
			break;
		case VDS_DS_NOT_READY:
			rc = "Not Ready";
			break;
		case VDS_DS_NO_MEDIA:
			rc = "No Media";
			break;
		case VDS_DS_FAILED:
			rc = "Failed";
			break;
		case VDS_DS_MISSING:
			rc = "Missing";
			break;			
		}
		return rc;
	}		
	
	public int getFlag()
	{
		return getIntValue("Flags");
	}
	public String  getFlagString()
	{
		StringBuffer str = new StringBuffer();
		int flag = getFlag();
		// Each set bit adds its name with a comma, and the final comma becomes a space, so 0x22
		// gives "HOTSPARE,CLUSTERED " and 0 gives an empty string.
		if( (flag & VDS_DF_AUDIO_CD) > 0)
			str.append("AUDIO_CD,");
		if( (flag & VDS_DF_HOTSPARE) > 0)
			str.append("HOTSPARE,");
		if( (flag & VDS_DF_RESERVE_CAPABLE) > 0)
			str.append("RESERVE_CAPABLE,");
		if( (flag & VDS_DF_MASKED) > 0)
			str.append("MASKED,");
		if( (flag & VDS_DF_STYLE_CONVERTIBLE) > 0)
			str.append("STYLE_CONVERTIBLE,");
		if( (flag & VDS_DF_CLUSTERED) > 0)
			str.append("CLUSTERED,");			
		if( str.length() > 0)
			str.setCharAt( str.length() - 1, ' ');
		return str.toString();
	}
	
	public int getHealth()
	{
		return getIntValue("Health");		
	}	
	
	public int getDeviceType()
	{
		return getIntValue("DeviceType");		
	}			
	
	public int getMediaType()
	{
		return getIntValue("MediaType");		
	}			
	
	public long getSize()
	{
		return getLongValue("Size");
	}
	
	public int getBytePerSector()
	{
		return getIntValue("BytesperSector");
	}	
	
	public int getSectorPerTrack()
	{
		return getIntValue("SectorsperTrack");
	}		
	
	public int getBusType()
	{
		return getIntValue("BusType");
	}			
	
	public int getPartitionStyle()
	{
		return getIntValue("PartitionStyle");
	}				
	public String getPartitionStyleString()
	{
		return VdsPartition.getStyleByInt(getIntValue("PartitionStyle"));
	}				
	
	/**
	 * Linear scan that returns the first extent whose offset equals the argument exactly, or null
	 * when none does.
	 */
	public VdsDiskExtent getExtentByOffset( long offset )
	{
		VdsDiskExtent rc = null;
		Iterator iter = extents.iterator();
		while( iter.hasNext() )
		{
			VdsDiskExtent item = (VdsDiskExtent)iter.next();
			if( item.getOffset() == offset)
			{
				rc = item;
				break;
			}
		}
		return rc;
	}
		
	/**
	 * Layout: id at 0..15, size in the 8 bytes at 0x10, plex id at 0x18..0x27 (left zero when
	 * plexid is null), member index in the 8 bytes at 0x28; a non-null plexid must hold at least
	 * 16 bytes.
	 */
	public byte[] getInputDiskData( long size, byte[] plexid, int memberIndex )
	{
		byte[] rc = new byte[ VDS_INPUT_DISK_SIZE ];
		System.arraycopy(getID(), 0, rc, 0, 16);
		Tool.setValue( rc, size, 0x10, 8 );
		if( plexid != null )
		{
			System.arraycopy( plexid, 0, rc, 0x18, 16 );
		}
		Tool.setValue( rc, memberIndex, 0x28, 8 );		
		return rc;
	}
	
	/**
	 * Only the hot-spare flag is offered as a choice, though getFlagStringByValue decodes all six
	 * flags.
	 */
	public static Vector getAvailableFlag()
	{
		Vector rc = new Vector();
		rc.add("VDS_DF_HOTSPARE");
		return rc;
	}
	public static Vector getFlagStringByValue( int flag )
	{
		Vector rc = new Vector();
		if( (flag & VDS_DF_AUDIO_CD) > 0)
			rc.add("VDS_DF_AUDIO_CD");
		if( (flag & VDS_DF_HOTSPARE) > 0)
			rc.add("VDS_DF_HOTSPARE");
		if( (flag & VDS_DF_RESERVE_CAPABLE) > 0)
			rc.add("VDS_DF_RESERVE_CAPABLE");
		if( (flag & VDS_DF_MASKED) > 0)
			rc.add("VDS_DF_MASKED");
		if( (flag & VDS_DF_STYLE_CONVERTIBLE) > 0)
			rc.add("VDS_DF_STYLE_CONVERTIBLE");
		if( (flag & VDS_DF_CLUSTERED) > 0)
			rc.add("VDS_DF_CLUSTERED");
		return rc;		
	}
	
	/**
	 * Matches exact constant names; an unknown name yields 0 and a null name throws
	 * NullPointerException.
	 */
	public static int getFlagValueByString(String flag)
	{
		int rc = 0;
		if( flag.equals("VDS_DF_AUDIO_CD"))
				rc = VDS_DF_AUDIO_CD;
		else if( flag.equals("VDS_DF_HOTSPARE"))
			rc = VDS_DF_HOTSPARE;
		else if( flag.equals("VDS_DF_RESERVE_CAPABLE"))
			rc = VDS_DF_RESERVE_CAPABLE;
		else if( flag.equals("VDS_DF_MASKED"))
			rc = VDS_DF_MASKED;
		else if( flag.equals("VDS_DF_STYLE_CONVERTIBLE"))
			rc = VDS_DF_STYLE_CONVERTIBLE;
		else if( flag.equals("VDS_DF_CLUSTERED"))
			rc = VDS_DF_CLUSTERED;
		return rc;
	}
	
	/**
	 * Sums the sizes of extents typed VDS_DET_FREE; an empty list gives 0.
	 */
	public long getFreeExtentSize()
	{
		long rc = 0;
		for( int i = 0; i < extents.size(); i++)
		{
			VdsDiskExtent ext = (VdsDiskExtent)extents.get(i);
			if( ext.getType() == VdsDiskExtent.VDS_DET_FREE )
				rc += ext.getSize();
		}
		return rc;
	}
	
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		// Shifting by 20 turns bytes into whole MiB, e.g. 1610612736 bytes gives 1536.
		rc.add(new Long(this.getSize() >> 20));
		rc.add(getStatusString());
		rc.add(getFlagString());
		return rc;
	}
	
	public Vector toTableVector2()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		// Free space is reported in MiB the same way, and is 0 when there are no free extents.
		rc.add(new Long(getFreeExtentSize()>> 20));
		rc.add(new Long(getFreeExtentSize()>> 20));
		return rc;
	}
	
	public String toString()
	{
		return "Disk " + index;
	}
}
