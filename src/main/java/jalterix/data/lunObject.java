/*
 * Holds one host LUN mapping entry. The constructor reads the logical volume ID from 4 bytes at
 * offset 12 and the partition number from 1 byte at offset 16 of the raw map, directly rather than
 * by field name. The channel, SCSI ID and LUN come from the caller, and delMe deletes the mapping
 * on the device and then drops this object from the HOST_LUN_MAP list.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import tool.Tool;

public class lunObject extends EIObject{

	int lunNo = -1;
	int chlNum = -1;
	int scsiid = -1;
	int lvId = -1;
	int partitionNo = -1;
	long size = -1;
	
	boolean isPrimary = false;
	boolean isLd = false;
	
	public lunObject(byte[] mapraw, int chl, int scsiid, int lunNo, Device device){
		super(mapraw, 25, "lunMap.def", device);
		
		partitionNo = Tool.getInt(mapraw, 16, 1);
		lvId = Tool.getInt(mapraw, 12, 4);
		
		this.lunNo = lunNo;
		chlNum = chl;
		this.scsiid = scsiid;
	}
	
	public int getLogicalVolumeId(){
		return this.lvId;
	}
	
	/**
	 * Until this is called, isPrimary and isLd stay false and size stays -1.
	 */
	public void setParams(boolean isPrimary, boolean isLd, long size){
		this.isPrimary = isPrimary;
		this.isLd = isLd;
		this.size = size;
	}
	
	public boolean isPrimary(){
		return isPrimary;
	}
	
	public boolean isLd(){
		return isLd;
	}
	
	public int getChannelNum(){
		return this.chlNum;
	}
	
	public int getScsiID(){
		return this.scsiid;
	}
	
	public int getLunNum(){
		return this.lunNo;
	}
	
	public int getPartitionNo(){
		return this.partitionNo;
	}
	
	public long getSize(){
		return this.size;
	}
	
	/**
	 * If deleteHostLun throws, the object remains in the HOST_LUN_MAP list.
	 */
	public void delMe() throws AgentException, EIException{
		device.deleteHostLun(this.chlNum, this.scsiid, this.lunNo);
		
		device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP).remove(this);
	}
}
