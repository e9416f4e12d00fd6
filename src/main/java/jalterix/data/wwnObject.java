/*
 * Wraps one raw WWN label record. It reads the modes bits and the label fields by name, as
 * WWNLabel does, and also keeps a host ID left-padded with zeros to 16 upper-case characters and a
 * trimmed name. delMe removes the entry at entryIndex on the device and then from the WWN list.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

public class wwnObject extends EIObject
{
	String hostId = null;
	String name = null;
	int entryIndex = -1;
	
	/**
	 * Both hostId and name must be non-null, because toUpperCase and toString are called on them.
	 */
	public wwnObject(byte[] labelbyte, String hostId, StringBuffer name, int entryIndex, Device device){
		super(labelbyte, 27, "wwnlab.def", device);
		this.hostId = hostId.toUpperCase();
		this.entryIndex = entryIndex;
		if(this.hostId.length() < 16)
			this.hostId = ("0000000000000000" + this.hostId).substring(this.hostId.length(), 16 + this.hostId.length());
		this.name = name.toString().trim();
	}
	
	public boolean hasMoreDescriptor(){
		int modes = this.getIntValue("modes");
		return ((modes & 0x8) >> 3) == 1;
	}
	
	public int getLogicaChannelNum(){
		return this.getIntValue("LogicalHostChannelNumber");
	}
	
	public byte[] getHostIdBytes(){
		return this.getByteValue("byteID-Template");
	}
	
	public int getDescriptorType(){
		int modes = this.getIntValue("modes");
		return modes & 0x1;
	}
	
	public byte[] getNameBytes(){
		return this.getByteValue("NameLabel");
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getHostId(){
		return this.hostId;
	}
	
	/**
	 * If deleteWwn throws, the object remains in the WWN list.
	 */
	public void delMe() throws AgentException, EIException{
		device.deleteWwn(this.entryIndex);
		
		device.dataManager.getEIObjects(DataManager.WWN).remove(this);
	}

}
