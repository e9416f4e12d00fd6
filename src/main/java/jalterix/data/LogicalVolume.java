/*
 * Abstract base for a logical volume decoded from a raw byte record, which subclasses interpret
 * through abstract accessors for id, size, status and state. The constructor hands the new object
 * to the device so it can fill partitionData and partitionName for this volume id. The concrete
 * predicates (expanding, rebuild, parity, add-drive, migration and so on) return false unless
 * device.support349FW is set, and otherwise test bits of getStatus() and getState(); canMap
 * combines several of them. Member logical drives are found by scanning the device's data manager
 * for drives whose volume id equals getId().
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LogicalVolume extends EIObject{
	/**
	 * Loaded by device.updatePartitionData, first from the constructor; subclasses read one row
	 * per partition, indexed as in partIdx2partTag and partTag2partIdx.
	 */
	public long[][] partitionData;
	public String[] partitionName;
	public static final int WRITE_POLICY_DEFAULT=0;
	public static final int WRITE_THROUGH=2;
	public static final int WRITE_BACK=3;
	public static final int ASSIGN_PRIMARY=0;
	public static final int ASSIGN_SECONDARY=1;
	
	/**
	 * super() runs first so getId() can read the decoded record; any failure while loading
	 * partition data is printed and swallowed, so the volume is still constructed.
	 */
	public LogicalVolume(byte[] source,int dataIndex,String defsFileName,Device device){
		super(source,dataIndex,defsFileName,device);
		try {
	    	device.updatePartitionData(this,getId());
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	}
	public abstract int getId();
	public abstract String getIdString();
	public abstract int getLdCount();
	public abstract int getMode();
	public abstract int getLvRaidLev();
	public abstract int getIndex();
	public abstract String[] getLdsIdString();
	public abstract int[] getLdsId();
	public abstract boolean isLdStringIncluded(String id);
	public abstract boolean isLdIncluded(int id);
	public abstract boolean isShutdown();
	public abstract boolean isFatalFail();
	public abstract void setWritePolicy(int policy) throws AgentException,EIException;
	public abstract void setAssignController(int assign) throws AgentException,EIException;
	public abstract void setRegenerateParity(int flag) throws AgentException,EIException;
	public abstract void abortRegenerateParity() throws AgentException,EIException;
	public abstract void MigrateLDs(int mapSelection,int raidLevel,ArrayList LdList) throws AgentException,EIException;

	public abstract long getExpandableSize();
	public abstract int getStatus();
	public abstract long getState();
	public abstract int getStateConditions();
	public abstract long getSize();
    public abstract long getNumberOfBlock();
    public abstract long getBlockSize();
	public abstract void setLogicalVolumeExpand(long expandSize,boolean isOnline) throws AgentException,EIException;
	public abstract int getWritePolicy();
	public abstract int getAssignController();
	public abstract void setPartition(ArrayList partData) throws AgentException,EIException;
	public abstract int partIdx2partTag(int partIdx);
	public abstract int partTag2partIdx(int partTag);
	public abstract int getStripeIndex();
	
	//a shut down LV never maps; otherwise it maps when usable or busy with a background task
	public boolean canMap(){
		boolean rc=false;
		if (isShutdown())
			return rc;
		if (isDrvDegraded()||isGood()||isInitOnline()||isAddDrive()||isMigrateDrive()||isParity())
			rc=true;
		return rc;
	}
	
	/**
	 * a group of methods used by EventOccurWarning Object
	 */
	public boolean isExpandOnline(){
		if (!device.support349FW)
			return false;
		// Both bits 2 and 3 must be set; e.g. state 0x0C gives true, while 0x04 alone gives false.
		if((getState() & 12)== 12)//Resyncing(12)
			return true;
		else
			return false;
	}
		
	public boolean isExpand(){
		if (!device.support349FW)
			return false;		if (isExpandOffline())
			return true;
		if((getState() & 0x4)== 4 /*State LD*/||	/*Expanding (4) */
			(getState() & 0x12)== 18/*State LV*/||	/*Expanding => 0x12 (10+8=18)*/
			(getState() & 0x12)== 18/*State LV*/ ||	/*Expanding Parity=> 0x12 (10+8=18)*/
			(getState() & 0x12)== 18/*State LV*/)	/*Expanding Parity => 0x12 (10+8=18)*/
			/*Finish;CurrentStatus==0x03 DegradedLDDrive*//*(check)*/
			return true;
		else
			return false;
	}
	
	public boolean isDrvDegraded(){
		if (!device.support349FW)
			return false;
		// Only the low byte of the status is compared; isRebuild uses the same value 3 together
		// with state bit 0.
		if((getStatus()&0xff)== 3)
			return true;
		else 
			return false;
	}

	
	public boolean isExpandOffline(){
		if (!device.support349FW)
			return false;
		// Bit 2 set with bit 3 clear; state 0x0C is the online case handled by isExpandOnline
		// instead.
		if((getState() & 12)== 4)//(4)Expanding=>0x12 (10+8)
			return true;
		else 
			return false;
	}
	
	public boolean isInitOnline(){
		if (!device.support349FW)
			return false;
		boolean state=false;
		// Status low byte must be 0 or 2, and the two-bit field at bits 2–3 must equal 2, i.e.
		// state & 12 == 8 with bit 2 clear.
		if (((getStatus() &0xff)== 0x02 || (getStatus() &0xff)== 0x00)&&
			((getState() & 12)>>2)==2)
			state=true;
		else 
			state=false;
		return state;
	}
	
	public boolean isInitOffline(){
		if (!device.support349FW)
			return false;
		boolean state=false;
		// When only bit 3 of that field is set, offline init is ruled out even if the status is 2.
		if((getState() & 12)== 8){//(8)Resyncing
			state=false;
		}else if((getStatus()&0xff)==2)
			state=true;
		return state;
	}
	
	/*
	 * 	if((CurrentStatus==0x00&&(gotState==0 )||(0x02 queue in 
			(Global Spare< :gotState==0 :only one LD IDP no parity:  Global Spare: (Dedicated Spare)

			gotState!=0
			if( level==1):(mirror)
				(parityInit)!(IDP):NG
			if (level==0):(stripe)
				(parityInit:(not enter)
			if (DegradedRead)
	 */
	public boolean isGood(){
		if (!device.support349FW)
			return false;
		long state=getState();
		// Healthy when the status low byte is 0 and none of state bits 0, 2, 3, 4, 5 and 20 (mask
		// 0x10003d) is set, or whenever bit 1 of getStateConditions() is set, whatever the status.
		if ((((getStatus()&0xff)==0&&((state & 0x10003d)==0))||((getStateConditions() & 2)==2)))
			return true;
		else
		return false;
	}
	
	public boolean isRebuild(){
		if (!device.support349FW)
			return false;
		long state=getState();
		if((getStatus()&0xff)==3&&(state & 1)==1)//Status Degrade =>0x03,(1)See Regeneration
			return true;
		else 
			return false;
	}
	
	public boolean isParity(){
		if (!device.support349FW)
			return false;
		long state=getState();
		// Same state bit 0 as isRebuild; a good status (0) instead of degraded (3) marks it as a
		// parity task.
		if((getStatus()&0xff)==0&&(state & 1)==1)//Status Good =>0x00,(1)See Regeneration
			return true;
		else 
			return false;
	}
	
	public boolean isAddDrive(){
		if (!device.support349FW)
			return false;
		long state=getState();
		// Bit 4 or bit 20 alone is enough, so the state isAddDrivePause reports also counts here.
		if(((state & 0x10)>0)||((state&0x100000)>0))
			return true;
		else 
			return false;
	}
	
	public boolean isAddDrivePause(){
		if (!device.support349FW)
			return false;
		long state=getState();
		// The result depends only on bit 20: with it set both branches return true, without it the
		// method returns false.
		if(((state & 0x100000)>0)&&((state & 0x10)>0))//(21) See Regeneration (5)Add-Drive
			return true;
		else if ((state&0x100000)>0){
			return true;
		}
		else 
			return false;
	}
	
	public boolean isMigrateDrive(){
		if (!device.support349FW)
			return false;
		long state=getState();
		if((state & 0x20)>0)//(5) Migration
			return true;
		else 
			return false;
	}
	
	public boolean isMigrateDrivePause(){
		if (!device.support349FW)
			return false;
		long state=getState();
		// As in isAddDrivePause, only bit 20 decides the result; bit 5 does not change it.
		if(((state & 0x100000)>0)&&((state & 0x20)>0))// (21) See Regeneration (5) Migration
			return true;
		else if ((state&0x100000)>0){
			return true;
		}
		else 
			return false;
	}
	
	public String getLDMemberString(){
		// Builds e.g. "LD 1,2," and then drops the last character to give "LD 1,2"; with no member
		// drives the space after "LD" is removed instead, giving "LD".
		StringBuffer LDs=new StringBuffer("LD ");
		Iterator i=getLDskList().iterator();
		while(i.hasNext()){
			LogicalDrive ld=(LogicalDrive)i.next();
			LDs.append(String.valueOf(ld.getIdString())).append(",");
		}
		return LDs.deleteCharAt(LDs.length()-1).toString();
	}
	
	public ArrayList getLDskList(){
		ArrayList retDisks=new ArrayList();
		// Each call scans the whole logical-drive list from the data manager; the result keeps
		// that list's order.
		ArrayList LDs=device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
		Iterator i=LDs.iterator();
		while(i.hasNext()){
			LogicalDrive ld=(LogicalDrive)i.next();
			if (ld.getLogicalVolumeID()==getId()){
				retDisks.add(ld);
			}
		}
		return retDisks;
	}
	
	public long getUsedSize(){
		long curSize=0;
		getLDskList();
		// The online drive count comes from the decoded record; zero or a negative count leaves
		// the result 0.
		int onlineDisk=getIntValue("On-LineSCSIDriveCount");
		if(onlineDisk>0){
			// RAID level 2 divides the total size among online drives, level 3 doubles it first;
			// e.g. size 1000 with 4 drives gives 250 for level 2 and 500 for level 3. Other levels
			// return 0.
			switch(getLvRaidLev()){
				case 2:
					if(onlineDisk!=0)curSize= getSize()/onlineDisk;else curSize=0;
				break;
				case 3:
					if(onlineDisk!=0)curSize= ((getSize())*2)/onlineDisk;else curSize=0;
				break;
				default:{}
			}
		}
		return curSize;
	}
	
	public abstract String toString();
}
