/*
 * Holds one host LUN filter entry built from values the caller has already decoded, and normalises
 * its host ID and mask to at least 16 upper-case hex characters. The mode bits give the include
 * and protect settings. setParams fills in the primary, logical-drive and size values afterwards,
 * and delMe removes the entry on the device and then from the LUN_FILTER list.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

public class filterObject extends EIObject{
	int lvId = -1;
	int partitionNo = -1;
	long snapshotLVolId = -1;
	
	int chlNum = -1;
	int scsiid = -1;
	int mode = -1;
	int lunNo = -1; 
	String hostId = null;
	String idMask = null;
	String name = null;
	int entryIndex = -1;
	long size = -1;
	boolean isPrimary = false;
	boolean isLd = false;
	
	boolean isDataServiceAlloc = false;
	
	/**
	 * id must not be null, because toUpperCase is called on it; name may be null.
	 */
	public filterObject(byte[] mapraw, int logicalVolumeId, int partitionNo, long snapshotLVolId, int chl, int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name, int entryIndex, Device device)
	{
		super(mapraw, 26, "lunMap.def", device);

		lvId = logicalVolumeId;
		this.partitionNo = partitionNo;
		this.snapshotLVolId = snapshotLVolId;
		
		this.mode = mode;
		hostId = id.toUpperCase();
		
		this.lunNo = lunNo;
		chlNum = chl;
		this.scsiid = scsiid;
		this.entryIndex = entryIndex;
		// Left-pads with zeros to 16 characters: "ABC" becomes the last 16 characters of sixteen
		// zeros plus "ABC", which is thirteen zeros followed by ABC. IDs of 16 or more characters
		// are kept unchanged.
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), 16 + hostId.length());
		}
		
		// A null or "0" mask leaves idMask null, and getIdMask then reports "FFFFFFFFFFFFFFFF".
		if (mask != null && !mask.equals("0")) {
			idMask = mask.toUpperCase();
			if(idMask.length() < 16) 
				idMask = ("0000000000000000" + idMask).substring(idMask.length(), 16 + idMask.length());
		}
		
		if(name != null)
			this.name = name.toString().trim();
		
		// The int literal 0xFFFFFFFF equals -1, so this test treats both 0 and -1 as having no
		// data service allocation.
		if (snapshotLVolId != 0 && snapshotLVolId != 0xFFFFFFFF)
			isDataServiceAlloc = true;
	}
	
	public boolean isDataServiceAlloc(){
		return isDataServiceAlloc;
	}
	
	public int getLogicalVolumeId(){
		return this.lvId;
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
	
	public String getHostId(){
		return this.hostId;
	}
	
	public int getPartitionNo(){
		return this.partitionNo;
	}
	
	public boolean isPrimary(){
		return isPrimary;
	}
	
	public boolean isLd(){
		return isLd;
	}
	
	public long getSize(){
		return size;
	}
	
	/**
	 * Until this is called, isPrimary and isLd stay false and size stays -1.
	 */
	public void setParams(boolean isPrimary, boolean isLd, long size){
		this.isPrimary = isPrimary;
		this.isLd = isLd;
		this.size = size;
	}
	
	public long getSnapshotLVolId(){
		return this.snapshotLVolId;
	}
	
	/**
	 * Bit 1 of mode is the include setting and bit 2 is the protect setting, so mode 6 gives 1 for
	 * both.
	 */
	public int getIncludeMode(){
		return (mode & 2) >> 1;
	}
	
	public int getProtectMode(){
		return (mode & 4) >> 2;
	}
	
	public String getIdMask(){
		return idMask == null ? "FFFFFFFFFFFFFFFF" : idMask;
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * The device is updated first, with -1 passed in place of one entry value. If setHostLun
	 * throws, the object stays in the LUN_FILTER list.
	 */
	public void delMe() throws AgentException, EIException
	{
		device.setHostLun(this.chlNum, this.scsiid, this.lunNo, this.entryIndex, -1, lvId, partitionNo);
		device.dataManager.getEIObjects(DataManager.LUN_FILTER).remove(this);
	}
}
