/*
 * Holds a controller record read from a VDS system. Like a subsystem record, it copies a 16-byte
 * id from source bytes 4-19 and decodes the friendly name and identification once in the
 * constructor. Status, port count and health are read by key on each call. Two row builders give
 * differently shaped table rows, and the luns list is left for callers to fill.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.ArrayList;
import java.util.Vector;

public class VdsController extends EIObject{
	byte[] id = new byte[16];
	String friendlyName ;
	String identification ;
	public int index;
	/**
	 * Empty on construction; nothing in this class adds to it.
	 */
	public ArrayList luns = new ArrayList();

	public VdsController(byte[] source, VdsSystem vds, int index){
		super(source,97,"vdsController.def",vds);
		this.index = index;
		// A source shorter than 20 bytes makes arraycopy throw; getID returns this same array.
		System.arraycopy (
				source,		//原始陣列
				0x04,           //起始點
				this.id,			//目標
				0x00,          	//目標起始點
				this.id.length);//長度
     	friendlyName = new String(getByteValue(getIntValue("FriendlyNameOffset"),getIntValue("FriendlyNameLength")));
     	identification = new String(getByteValue(getIntValue("IdentificationOffset"),getIntValue("IdentificationLength")));
	}
	
	public byte[] getID(){
		return this.id;
	}
	public String getName(){
		return this.friendlyName;
	}
	public String getIdentification(){
		return this.identification;
	}
	public int getStatus(){
		return this.getIntValue("status");
	}
	
	public int getNumberOfPort(){
		return this.getIntValue("sNumberOfPorts");
	}
	public int getHealth(){
		return this.getIntValue("Health");
	}
	
	/**
	 * Builds four columns: name, identification, status, health.
	 */
	public Vector toTableVector(){
			Vector rc = new Vector();
			rc.add(this.friendlyName);
			rc.add(this.identification);
			rc.add(new Integer(this.getStatus()));
			rc.add(new Integer(this.getHealth()));
			return rc;
	}
	
	/**
	 * Builds three columns, led by the index the caller passed in: index, name, status.
	 */
	public Vector toTableVector2(){
		Vector rc = new Vector();
		rc.add(new Integer(this.index));
		rc.add(this.friendlyName);
		rc.add(new Integer(this.getStatus()));
		return rc;
    }
	public String toString(){
		return this.friendlyName;
	}
}
