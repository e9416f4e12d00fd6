package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.Vector;

public class VdsHbaPort extends EIObject
{
	//GUID ID; 0
	static final int VDS_HPT_UNKNOWN =		0x1;	// The type is not known at this time
	static final int VDS_HPT_OTHER =		0x2;	// The type does not match any other type in this table
	static final int VDS_HPT_NOTPRESENT =	0x3;	// The port does not have a physical attachment at this time
	/**
	 * Type, status and speed codes are matched exactly in the switches below, so the gaps in these
	 * values matter.
	 */
	static final int VDS_HPT_NPORT = 				0x5;	// The port represents a fabric attachment	
	static final int VDS_HPT_NLPORT =		0x6;	// The port represents a private-loop direct fabric attachment	
	static final int VDS_HPT_FLPORT =		0x7;	// The port represents anfl_port connection	
	static final int VDS_HPT_FPORT =		0x8;	// The port represents an F_port connection	
	static final int VDS_HPT_EPORT =		0x9;	// The port represents a connection to another fabric element	
	static final int VDS_HPT_GPORT =		0xa;		// The type of the port is unknown	
	static final int VDS_HPT_LPORT =		0x14;		// The type of the port is Loop direct attachment	
	static final int VDS_HPT_PTP =		0x15;			// The type of the port is point-to-point direct attachment	
	static final int VDS_HPS_UNKNOWN =		0x1;	// The status is not known at this time
	static final int VDS_HPS_ONLINE =		0x2;	// The port is operational
	static final int VDS_HPS_OFFLINE =		0x3;	// The port is not operational
	static final int VDS_HPS_BYPASSED =		0x4;	// The port is currently bypassed and is not operational
	static final int VDS_HPS_DIAGNOSTICS =	0x5;	// Diagnostics tests are running on the port
	static final int VDS_HPS_LINKDOWN = 		0x6;	// The physical connection with the port is down	
	static final int VDS_HPS_ERROR =		0x7;	// The port is in error, but not in any other state	
	static final int VDS_HPS_LOOPBACK =		0x8;	// The port is in loopback	
	/**
	 * Speed values are single bits, and 10 Gb (0x4) comes before 4 Gb (0x8). getSpeed matches
	 * exact values only, so a combination of bits shows "Unknown".
	 */
	static final int VDS_HSF_UNKNOWN =		0x0;//Unknown	//The speed flag is not known at this time	
	static final int VDS_HSF_1GBIT=			0x1;//1 Gb/s	//The HBA has a 1 gigabit transfer rate	
	static final int VDS_HSF_2GBIT =		0x2;//2 Gb/s	//The HBA has a 2 gigabit transfer rate	
	static final int VDS_HSF_10GBIT=			0x4;//10 Gb/s	//The HBA has a 10 gigabit transfer rate	
	static final int VDS_HSF_4GBIT=			0x8;//4 Gb/s	//The HBA has a 4 gigabit transfer rate	
	static final int VDS_HSF_NOT_NEGOTIATED =			0x8000;//The transfer rate has not yet been negotiated	
		
	byte[] id = new byte[16];
	public int index;
	
	public VdsHbaPort(byte[] source, VdsHostSystem s, int index)
	{		
		super( source, 109, "vdsHbaPort.def", s );	
		this.index = index;
		// The id is the first 16 bytes of the record.
		System.arraycopy( source, 0, id, 0, id.length);
	}
	
	public byte[] getID()
	{
		return id;
	}		
	
	/**
	 * Code 1 and any unlisted code both give "Unknown".
	 */
	public String  getStatus()
	{
		String rc = "Unknown";
		switch( super.getIntValue("status") )
		{
		case VDS_HPS_UNKNOWN:
			rc = "Unknown";
			break;
		case VDS_HPS_ONLINE:
			rc = "On Line";
			break;
		case VDS_HPS_OFFLINE:
			rc = "Off Line";
			break;
		case VDS_HPS_BYPASSED:
			rc = "Bypassed";
			break;
		case VDS_HPS_DIAGNOSTICS:
			rc = "Diagnostics";
			break;
		case VDS_HPS_LINKDOWN:
			rc = "Link Down";
			break;
		case VDS_HPS_ERROR:
			rc = "Error";
			break;
		case VDS_HPS_LOOPBACK:
			rc = "Loopback";
			break;
		}
		return rc;
	}
	
	public String  getSpeed()
	{
		String rc = "Unknown";
		switch( super.getIntValue("speed") )
		{
		case VDS_HSF_UNKNOWN:
			rc = "Unknown";
			break;
		case VDS_HSF_1GBIT:
			rc = "1 Gb";
			break;
		case VDS_HSF_2GBIT:
			rc = "2 Gb";
			break;
		case VDS_HSF_10GBIT:
			rc = "10 Gb";
			break;
		case VDS_HSF_4GBIT:
			rc = "4 Gb";
			break;
		case VDS_HSF_NOT_NEGOTIATED:
			rc = "Not Negotiated";
			break;			
		}
		return rc;
	}	
	
	/**
	 * Unlisted type codes fall back to "Unknown". Codes 0xb to 0x13 are not recognised.
	 */
	public String  getType()
	{
		String rc = "Unknown";
		switch( super.getIntValue("type") )
		{
		case VDS_HPT_UNKNOWN:
			rc = "Unknown";
			break;
		case VDS_HPT_OTHER:
			rc = "Other";
			break;
		case VDS_HPT_NOTPRESENT:
			rc = "Not Present";
			break;
		case VDS_HPT_NPORT:
			rc = "Fabric";
			break;
		case VDS_HPT_NLPORT:
			rc = "Loop";
			break;				
		case VDS_HPT_FLPORT:
			rc = "Fabric on Loop";
			break;
		case VDS_HPT_FPORT:
			rc = "Fabric Port";
			break;
		case VDS_HPT_EPORT:
			rc = "Expansion Port";
			break;		
		case VDS_HPT_GPORT:
			rc = "Generic Port";
			break;
		case VDS_HPT_LPORT:
			rc = "Private Loop";
			break;			
		case VDS_HPT_PTP:
			rc = "Point-to-Point";
			break;			
		}
		return rc;
	}		
	
	public byte[] getWWNNByte()
	{		
		return  super.getByteValue( "WWNN" );
	}
	public byte[] getWWPNByte()
	{		
		return  super.getByteValue( "WWPN" );
	}	
	/**
	 * Reads the name big-endian as a long. toHexString drops leading zeros, so 0x0123456789ABCDEF
	 * gives "123456789ABCDEF", which is 15 digits.
	 */
	public String getWWNN()
	{		
		return  Long.toHexString( super.getLongValueInBig( "WWNN", 0)).toUpperCase();
	}
	public String getWWPN()
	{		
		return  Long.toHexString( super.getLongValueInBig( "WWPN", 0)).toUpperCase();
	}			
	
	public String toString()
	{
		return "HostHbaPort" +
		" WWNN:" + getWWNN() +
		", WWPN:" + getWWPN();
	}
	
	/**
	 * Column order is index, WWPN, WWNN, type, status, speed. WWPN comes before WWNN here, unlike
	 * toString.
	 */
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add( getWWPN() );			
		rc.add( getWWNN() );	
		rc.add( getType() );					
		rc.add( getStatus() );	
		rc.add( getSpeed() );		
		return rc;
	}

}
