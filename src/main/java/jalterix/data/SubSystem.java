/*
 * Holds a subsystem record read from a VDS system. The constructor copies a 16-byte id from the
 * source, keeps the caller's index, and decodes the friendly name and identification once through
 * their offset and length fields. The other getters read fields by key on each call. toTableVector
 * turns these values into one table row, and toString gives the friendly name.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

import java.util.Vector;

public class SubSystem extends EIObject{
	
	public static int VDS_SSS_UNKNOWN = 0X00000000;
	public static int VDS_SSS_ONLINE = 0X00000001;
	public static int VDS_SSS_NOT_READY = 0X00000002;
	public static int VDS_SSS_OFFLINE = 0X00000004;
	public static int VDS_SSS_FAILED = 0X00000005;
	
	/**
	 * Filled from source bytes 4-19; getID returns this array itself, so a caller's changes to it
	 * show here.
	 */
	byte[] id = new byte[16];
	String friendlyName ;
	String identification ;
	public int index;
	public SubSystem(byte[] source, VdsSystem vds, int index){
		super(source,92,"subsystem.def",vds);
		
		// A source shorter than 20 bytes makes arraycopy throw, and construction fails.
		System.arraycopy (
				source,		//原始陣列
				0x04,           //起始點
				this.id,			//目標
				0x00,          	//目標起始點
				this.id.length);//長度
		
		this.index = index;
		
     	// Both strings are built once here with the platform charset, so later getName and
     	// getIdentification calls return these same strings.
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
	public int getFlag(){
		return this.getIntValue("flag");
	}
	public int getStripeSizeFlag(){
		return this.getIntValue("StripeSizeFlags");
	}
	public int getHealth(){
		return this.getIntValue("Health");
	}
	public int getNumberOfBus(){
		return this.getIntValue("NumberOfInternalBus");
	}
	public int getMaxSlot(){
		return this.getIntValue("MaxNumberOfSlot");
	}
	public int getMaxController(){
		return this.getIntValue("MaxNumberOfController");
	}
	public int getRebuildPriority(){
		return this.getIntValue("RebuildPriority");
	}
	
	 /**
	  * Builds a row of nine columns in fixed order: name, identification, status, health, flag,
	  * bus count, maximum slots, maximum controllers, rebuild priority. A table that shows it must
	  * list its columns in this order.
	  */
	 public Vector toTableVector(){
			Vector rc = new Vector();
			rc.add(this.getName());
			rc.add(this.getIdentification());
			rc.add(new Integer(this.getStatus()));
			rc.add(new Integer(this.getHealth()));
			rc.add(new Integer(this.getFlag()));
			
			rc.add(new Integer(this.getNumberOfBus()));
			rc.add(new Integer(this.getMaxSlot()));
			rc.add(new Integer(this.getMaxController()));
			rc.add(new Integer(this.getRebuildPriority()));

			return rc;
		}
		/**
		 * Returns the friendly name, so the record shows by name wherever toString is used.
		 */
		public String toString(){
			return this.friendlyName;
		}
}
