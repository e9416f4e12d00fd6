/*
 * Reads a volume record by key: physical disk and channel, SCSI id and LUN, controller serial
 * number, host node name, volume type, LD/LV id, partition tag and UID. toString labels the volume
 * by its physical disk number.
 */
package jalterix.data;

import jalterix.Agent;

import java.util.ArrayList;

public class SnapVol extends EIObject{
	/**
	 * This class never sets snap_value or parts; they start at -1 and empty, for callers to fill.
	 */
	public int snap_value = -1;
	public ArrayList parts = new ArrayList(); 
	
	public SnapVol(byte[] source, Agent agent){
		super(source,150,"snap_vol.def",agent);
		
	}
	
	public int getPhysicalDiskNum(){
		return this.getIntValue("PhysicalDiskNO");
	}
	
	public int getPhysicalChlNo(){
		return this.getIntValue("PhysicalChannelNO");
	}
	
	public int getScsiId(){
		return this.getIntValue("SCSIID");
	}
	public int getLunNo(){
		return this.getIntValue("SCSILUN");
	}
	public int getControllerSn(){
		return this.getIntValue("ControllerSerialNumber");
	}
	
	public long getHostNode(){
		return this.getLongValue("HostNodeName");
	}	
	
	public int getVolType(){
		return this.getIntValue("VolumeType");
	}

	public int getLdLvId(){
		return this.getIntValue("LDLVID");
	}
	
	public int getPartTag(){
		return this.getIntValue("PartitionTag");
	}
	
	public long getUId(){
		return this.getLongValue("BASBATUID");
	}	
	public String toString(){
		// A record with PhysicalDiskNO 2 shows as "Disk 2".
		return "Disk " + getPhysicalDiskNum();
	}
}
