/*
 * Concrete logical volume whose record fields start at data index 13 and are named by the
 * definitions file "logicalVolume.def"; values come from getIntValue and getLongValue by field
 * name, while member drive ids are read directly from the source bytes at offset 20. Status, state
 * and state conditions return -1, shutdown returns false, and canMap is overridden to always
 * return true. Setters forward to the Device, while add-LD migration and parity regeneration
 * always throw EIException with code 99.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalVolume347 extends LogicalVolume{
	public LogicalVolume347(byte[] source,Device device){
		super(source,13,"logicalVolume.def",device);
	}
	//only those LV which allows to map lun
	public boolean canMap(){
		return true;
	}
	public boolean isShutdown(){
		return false;
	}
	public boolean isFatalFail(){
		ArrayList LDs=device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
		Iterator i=LDs.iterator();
		while(i.hasNext()){
			LogicalDrive ld=(LogicalDrive)i.next();
			// The volume is fatally failed as soon as any one drive carrying this volume id
			// reports fatal failure.
			if (ld.getLogicalVolumeID()==getId()&&ld.isFatalFail())return true;
		}
		return false;
	}
	public int getId(){
		return -1&getIntValue("LogicalVolumeID");
	}	
	public String getIdString(){
		// A non-negative id prints as uppercase hex, e.g. 26 gives 1A.
		return Long.toHexString(getId()).toUpperCase();
	}
	public int getLdCount(){
		return getIntValue("LogicalDriveCount");
	}
	public int getMode(){
		return getIntValue("LogicalVolumeOperatingModes");
	}
	public int getStripeIndex(){
		return -1;
	}
	public int getLvRaidLev(){
		return getIntValue("RAIDLevel");
	}
	public int getIndex(){
		return getIntValue("IndexofLogicalVolume");
	}
	public String[] getLdsIdString(){
		int count=getLdCount();
		String[] lds=new String[count];
		for (int i=0;i<count;i++){
			// Member ids are 4-byte values stored back to back from byte 20 of the source, one per
			// LogicalDriveCount; e.g. the third id is at bytes 28–31.
			int id=Tool.getInt(source,20+4*i,4);
			lds[i]=Integer.toHexString(id).toUpperCase();
		}
		return lds;
	}
	public int[] getLdsId(){
		int count=getLdCount();
		int[] lds=new int[count];
		for (int i=0;i<count;i++){
			lds[i]=Tool.getInt(source,20+4*i,4);
		}
		return lds;
	}
	public boolean isLdStringIncluded(String id){
		String[] lds=getLdsIdString();
		for (int i=0;i<lds.length;i++){
			// Matching is exact string equality, so the caller must pass uppercase hex without
			// leading zeros, as produced by getLdsIdString.
			if (id.equals(lds[i]))return true;
		}
		return false;
	}
	public boolean isLdIncluded(int id){
		int[] lds=getLdsId();
		for (int i=0;i<lds.length;i++){
			if (id==lds[i])return true;
		}
		return false;
	}
	public void setWritePolicy(int policy)throws AgentException,EIException{
    	device.setLogicalVolumeWritePolicy(this,policy);
    }
	public void setAssignController(int assign)throws AgentException,EIException{
    	device.setLogicalVolumeAssignController(this,assign);
    }
	
	//TODO:to be check
	public long getExpandableSize(){
		// defSize ends as the smallest size among member drives (0 means none seen yet); the
		// volume's per-drive share is subtracted from it and a negative result clamps to 0. E.g.
		// members of 500 and 400 with volume size 600 over 2 drives give 400-300=100.
		long freeSize=0;
		long defSize=0;
		long curSize=0;
		ArrayList ld_all=device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
		ArrayList ld_pool=new ArrayList();
		String[] lds=getLdsIdString();
		for (int i=0;i<ld_all.size();i++){
			LogicalDrive ld=(LogicalDrive)ld_all.get(i);
			for (int j=0;j<lds.length;j++){
				if(ld.getIdString().equals(lds[j])&&
					(defSize==0||ld.getLogicalDriveSize()<defSize)){
						defSize=ld.getLogicalDriveSize();
				}
			}

		}
		curSize=getSize()/lds.length;
		freeSize=(defSize-curSize)>0?(defSize-curSize):0;
		return freeSize;
	}
	
	public long getSize(){
		// Block count times block size (2^BlockSizeIndex bytes), shifted right by 20, gives
		// mebibytes; e.g. 2,097,152 blocks at index 9 (512 bytes) give 1024.
		long size=getLongValue("LogicalVolumeSize")*(1<<getIntValue("BlockSizeIndex"))>>20;
		return size;
	}
	public long getNumberOfBlock(){
		return getLongValue("LogicalVolumeSize");
	}
    public long getBlockSize(){
        return (1L<<getIntValue("BlockSizeIndex"));
    }
	public int getStatus(){
		return -1;
	}
	public long getState(){
		return -1;
	}
	public int getStateConditions(){
		return -1;
	}
	public void setLogicalVolumeExpand(long expandSize,boolean isOnline)throws AgentException,EIException{
		// Non-positive sizes return without calling the device.
		if (expandSize<=0)return ;
		device.setLogicalVolumeExpandSize(this,getIntValue("BlockSizeIndex"),expandSize,isOnline);
	}
	public int getWritePolicy(){
		byte[] status=getByteValue("LogicalVolumeOperatingModes");
		// Write policy is bits 5–6 of the first mode byte; e.g. 0x60 gives 3 (WRITE_BACK) and 0x40
		// gives 2 (WRITE_THROUGH).
		return (status[0]&0x60)>>5;
	}
	public int getAssignController(){
		int assign=getIntValue("LogicalVolumeOperatingModes");
		// Bit 7 of the modes selects the controller: 0 matches ASSIGN_PRIMARY, 1 matches
		// ASSIGN_SECONDARY.
		assign=(assign&0x80)>>7;
		return assign;
	}
	public void setPartition(ArrayList partData)throws AgentException,EIException{
    	// An empty list returns without calling the device; after the device applies the change,
    	// partition data is reloaded so partitionData matches it.
    	if(partData.size()==0)return;
    	device.setPartition(getId(),partData);
    	//rebuild
    	device.updatePartitionData(this,getId());
    }
	public void MigrateLDs(int mapSelection,int raidLevel,ArrayList LdList)
		throws AgentException,EIException{
		throw new EIException(99,
			"Not support Add LD, only for RAID 1 LVs on 349FW !");
	}
	
	public void setRegenerateParity(int on_off)throws AgentException,EIException{
		throw new EIException(99,
			"Not support Regenerate Parity, only for RAID 1 LVs on 349FW !");
	}		
	public void abortRegenerateParity()throws AgentException,EIException{
		throw new EIException(99,
			"Not support Abort Regenerate Parity, only for RAID 1 LVs on 349FW !");
	}
	
	public int partIdx2partTag(int partIdx){
		// Column 2 of each partitionData row holds the tag; partIdx must be a valid row index.
		return (int)partitionData[partIdx][2];
	}
	
	public int partTag2partIdx(int partTag){
		// A linear search returns the first row carrying the tag, or -1 if no row does.
		for (int i=0;i<partitionData.length;i++){
			if ((int)partitionData[i][2]==partTag)return i;
		}
		return -1;
	}
	
	public String toString(){
		return "LV: "+Long.toString(getId(),16).toUpperCase();
	}
}
