/*
 * Wraps one controller-port record and decodes, once at construction, a 16-byte id and two strings
 * whose position and length are themselves read from fields of the same record; the getters then
 * return those cached values.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

public class VdsControllerPort extends EIObject
{
	byte[] id;
	private String friendlyName = null;
	private String identification = null;
	
	
	public VdsControllerPort( byte[] source, VdsSystem vds )
	{		
		super( source, 108, "vdsControllerPort.def", vds );
		id = super.getByteValue( 4, 16);

		
		identification = super.getStringValue(
				getIntValue("IdentificationOffset"),
				getIntValue("IdentificationLength")
				);
		
		friendlyName = super.getStringValue(
				getIntValue("FriendlyNameOffset"),
				getIntValue("FriendlyNameLen")
				);
	}
	
	public byte[] getID()
	{
		return id;
	}
	
	public String getIdentification()
	{
		return identification;
	}	
	
	public String getFriendlyName()
	{
		return friendlyName;
	}	

}
