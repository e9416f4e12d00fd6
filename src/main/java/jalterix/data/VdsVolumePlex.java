/*
 * Wraps one raw plex record that belongs to a VdsVolume, reading its fields by name, and takes its
 * 16-byte identifier from offset 0 of the source. Two row builders present it in tables:
 * toTableVector gives the raw numeric codes with size shifted down by 20 bits, and toTableVector2
 * gives three columns with the unshifted size. Nothing in this class fills extents.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Field values are unpacked by name, no "offset".
 * MUST ensure the field names used here are the same as in the description file(.def)
 *
 */
public class VdsVolumePlex extends EIObject{

	public static int VDS_VOLUME_PLEX_SIZE = 48;
	byte id[] = new byte[16];
	public int index;
	public ArrayList extents = new ArrayList();
	public VdsVolume vol;
	public VdsVolumePlex(byte[] source,VdsHostSystem host,VdsVolume vol,int index){
		super(source, 103, "vdsVolumePlex.def",host);
		this.index = index;
		this.vol = vol;
		// Unlike VdsVolume, the identifier starts at offset 0; getID hands out this same array.
		System.arraycopy(source, 0, id, 0, id.length);
	}
	
	public byte[] getID(){
		return id;
	}
	
	public long getSize(){
		return this.getLongValue("Size");
	}
	
	public int getStatus(){
		return this.getIntValue("status");
	}
	
	public int getFlag(){
		return this.getIntValue("flags");
	}
	
	public int getType(){
		return this.getIntValue("type");
	}
	
	public int getStripeSize(){
		return this.getIntValue("stripesize");
	}
	
	public int getTransitionState(){
		return this.getIntValue("TransitionState");
	}
	
	public int getNumOfMember(){
		return this.getIntValue("numberofmembers");
	}
	
	public int getHealth(){
		return this.getIntValue("Health");
	}
	
	
	
	/**
	 * Status, health, flag, type and transition state stay raw integers here, without the string
	 * decoding VdsVolume uses.
	 */
	public Vector toTableVector(){
		Vector rc = new Vector();
		rc.add(new Integer(index));
		rc.add(new Long(getSize() >> 20));
		rc.add(new Integer(getStatus()));
		rc.add(new Integer(getHealth()));
		rc.add(new Integer(getFlag()));
		rc.add(new Integer(getType()));
		rc.add(new Integer(getTransitionState()));
		rc.add(new Integer(getNumOfMember()));
		return rc;
	}
	
	public Vector toTableVector2()
	{
		Vector rc = new Vector();
		rc.add(new Integer(index));
		// Unlike toTableVector, the size is added as read, without the 20-bit shift.
		rc.add(new Long(getSize()));
		rc.add(new Integer(getStatus()));
		return rc;
	}
	
	
	public String toString(){
		return "Volume Plex " + index;
	}
}
