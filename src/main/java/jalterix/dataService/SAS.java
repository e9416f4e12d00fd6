/*
 * Represents one section allocation system record read from the device. The EIObject definition
 * decodes its fields, and mapping copies the common ones into public fields once, at construction.
 * An optional mount-status block at a non-zero offset is parsed into mountExtraInfor. Status flags
 * become booleans and display strings, and state-changing actions go through the Device. Related
 * media extents and BAS objects are found by scanning the DataManager's lists and matching this
 * record's uid or ID string.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.EIObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tool.Tool;

public class SAS extends EIObject{
	public String SASId="";	
	public int maxMECount=-1;
	public int MECount=-1;
	public long DASSize=-1L;
	public long InodeTableSize=-1L;
	public long DASCount=-1L;
	public long DASAllocCount=-1L;
	public int InodeCount=-1;
	public int InodeAllocCount=-1;
	public SpaceThresholdDes spaceThres;
	public MountStatusExtraInfor mountExtraInfor;
	
	public SAS(byte[] source,Device device)throws AgentException,EIException{
		super(source,300,"dsSAS.def",device);
		mapping();
	}
	/**
	 * The fields keep the values from the time of the call and the getters do not refresh them;
	 * returns this so calls can be chained.
	 */
	public SAS mapping(){
		this.SASId=getSASIdString();
		this.maxMECount=getMaxMECount();
		this.MECount=getActualMECount();
		this.DASSize=getDASsize();
		this.InodeTableSize=getInodeTableSize();		
		this.DASCount=getDataAreaSectionsCountMECombined();
		this.InodeCount=getInodesCountMECombined();
		this.InodeAllocCount=getInodesCountAllocated();
		this.DASAllocCount=getDataAreaSectionsAllocatedCount();		
		if(getMSEIO()!=0){
			// A parse failure is only printed, leaving mountExtraInfor null so the record still
			// loads.
			try {
				this.mountExtraInfor=new MountStatusExtraInfor(getSASMountStatusExtraInfor(), device);
			} catch (Exception e) {				
				e.printStackTrace();
			}					
		}	
		return this;
	}
	public byte[] getSource(){
		return source;
	}
	public String getSASIdString(){
		StringBuffer rc=new StringBuffer();
		byte[] id=getByteValue("SectionAllocationSystemUniqueID");
		// Walks the 8 ID bytes from last to first, two hex digits each, giving 16 uppercase
		// characters; e.g. bytes 7 and 6 holding 0x1A and 0x03 start the string with "1A03".
		for(int i=7;i>=0;i--){
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}
		return rc.toString().toUpperCase();
	}
	public long getSASUid(){
		return getLongValue("SectionAllocationSystemUniqueID");
	}
	public int getStatus(){
		return getIntValue("SASStatusFlags");
	}
	public String getOpString(){
		if(mountExtraInfor==null) return "";
		// The first two payload bytes shifted right by 5 select the operation: 1 is creating, 2 is
		// initializing, and any other value gives an empty string.
		int status=Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0, 2)>>5;
		String ret="";
		switch (status) {
		case 1:
			ret="Creating, ";
			break;
		case 2:
			ret="Initializing, ";
			break;
		default:
			break;
		}
		return ret;
	}
	public int getCompletePercentage(){
		if(mountExtraInfor==null) return 0;
		// Only the low byte of the 4-byte value at payload offset 2 is used.
		return (Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2, 4)&0xFF);
	}
	public int getMSEIO(){
		return getIntValue("SASMountStatusExtraInforOffset");
	}
	public int getSASMSEIL(){
		return Tool.getInt(source, getMSEIO(), 2);
	}
	public int getMaxMECount(){
		return getIntValue("MaximumMediaExtentCount");
	}
	public int getActualMECount(){
		return getIntValue("ActualMediaExtentCount");
	}
	public long getDASsize(){
		// The stored field is an exponent: a section size of 13 gives 2^12 = 4096, and an inode
		// entry size of 8 gives 2^8 = 256.
		return (int)Math.pow(2, getDataAreaSectionSize()-1);
	}
	public long getInodeTableSize(){
		return (int)Math.pow(2, getInodeTableEntrySize());
	}
	public int getDataAreaSectionSize(){
		return getIntValue("DataAreaSectionSize");
	}
	public int getInodeTableEntrySize(){
		return getIntValue("InodeTableEntrySize");
	}
	public int getInodesCountMECombined(){
		return getIntValue("TotalNumberOfInodes");
	}
	public int getInodesCountAllocated(){
		return getIntValue("NumberOfInodesAlreadyAllocated");
	}
	public long getDataAreaSectionsCountMECombined(){
		return getLongValue("TotalNumberOfDataAreaSections");
	}	
	public long getDataAreaSectionsAllocatedCount(){
		return getLongValue("NumberOfDataAreaSectionsAlreadyAllocated");
	}
	/**
	 * The values 1, 256 and 512 sent by these three actions equal the status masks tested by
	 * isOnline, isInconsistencies and isRecoveredButDataSuspected.
	 */
	public void bringOnline()throws AgentException,EIException{
		device.setSAS_Online_Recover_ClearSuspectData(this, 8, 1, 0);
	}
	public void recover()throws AgentException,EIException{
		device.setSAS_Online_Recover_ClearSuspectData(this, 8, 256, 0);		
	}
	public void clearSuspectData() throws AgentException,EIException{
		device.setSAS_Online_Recover_ClearSuspectData(this, 8, 512, 0);
	}
	public void delMe()throws AgentException,EIException {
		// Device deletion runs first, so if it throws, the cached media extents are left in place.
		device.deleteSAS(this);
		removeBelongMediaExtent();
	}
	public void removeBelongMediaExtent(){
		List SASMElist=Collections.synchronizedList(device.dataManager.getEIObjects(DataManager.SAS_MEs));
		for (int i=0;i<SASMElist.size();i++ ) {
			SASMediaExtent ext=(SASMediaExtent)SASMElist.get(i);
			if(ext.getSASUid()==this.getSASUid()){
				// The i-- makes up for the shift after removal so the next extent is not skipped;
				// removal passes through the wrapper to the DataManager's own list.
				SASMElist.remove(ext);
				i--;
			}
		}
	}
	public ArrayList getBelongMediaExtent(){
		ArrayList rc=new ArrayList();
		List SASMElist=Collections.synchronizedList(device.dataManager.getEIObjects(DataManager.SAS_MEs));
		for (Iterator i = SASMElist.iterator(); i.hasNext();) {
			SASMediaExtent ext = (SASMediaExtent)i.next();
			// Matches by hex ID string here, whereas removal and containsPartition match by
			// numeric uid.
			if(ext.getSASIdString().equals(this.getSASIdString()))
				rc.add(ext);			
		}
		return rc;
	}
	public ArrayList getBelongBAS(){
		ArrayList rc=new ArrayList();
		ArrayList BASs=device.dataManager.getEIObjects(DataManager.BASs);
		for(Iterator i=BASs.iterator();i.hasNext();){
			BAS bas=(BAS)i.next();
			if(bas.getSASUid()==this.getSASUid())
				rc.add(bas);
		}
		return rc;
	}
	public boolean containsPartition(int ldlvid,int partIndex){
		boolean rc=false;
		int partTag=-1;
		List SAS_MEs=Collections.synchronizedList(device.dataManager.getEIObjects(DataManager.SAS_MEs));
		for (Iterator i = SAS_MEs.iterator(); i.hasNext();) {
			SASMediaExtent ext = (SASMediaExtent)i.next();			
			// A partIndex of -1 matches any partition on the given ldlvid.
			if(ext.getSASUid()==this.getSASUid() && ext.getLdLvId()==ldlvid &&  (partIndex==-1 || ext.getPartitionIndex()==partIndex))
				return true;
		}
		return rc;
	}
	public byte[] getSASMountStatusExtraInfor(){
		return Tool.getByte(source, getMSEIO() , source.length-getMSEIO());
	}
	public boolean isOnline(){
		// Bit 0 set means off-line, so online is reported when that bit is clear.
		return (getStatus()&0x1)!=0x1;
	}
	public boolean isInconsistencies(){
		return (getStatus()&0x100)==0x100;
	}
	public boolean isRecoveredButDataSuspected(){
		return (getStatus()&0x200)==0x200;
	}
	public String getStatusString(){
		String ret="";
		if(isOnline())
			ret=ret+"On line, ";
		else
			ret=ret+"Off-line, ";
		if(isInconsistencies())
			ret=ret+"Inconsistencies in repository, ";
		if(isRecoveredButDataSuspected())
			ret=ret+"Inconsistencies were recovered, ";
		return ret;
	}
	public int getMountState(){
		// Bits 4-5 give a state from 0 to 3; e.g. status 0x21 yields 2, shown as mount failed,
		// while its bit 0 marks the record off-line.
		return (getStatus()&0x30)>>4;
	}
	public int getCreateDeleteState(){
		// Reads the same two bits as getMountState.
		return (getStatus()&0x30)>>4;
	}
	public String getMountStateString(){
		String ret="";
		switch(getMountState()){
		case 0:
			ret=ret+"Unmounted or Operation-in-progress, ";
			break;
		case 1://Mount succeed.
			ret=ret+"Mount succeeded, ";
			break;
		case 2://Mount failed.
			ret=ret+"Mount failed, ";
			break;
		case 3://Mount succeed but maybe data suspect.
			ret=ret+"Mount succeeded but data may be suspect, ";
			break;
		}
		return ret;
	}
	public boolean equals(Object obj){
		// Equality depends only on the uid, not on the rest of the source bytes.
		if (obj instanceof SAS && getSASUid() == ((SAS)obj).getSASUid())
			return true;
		return false;
	}
	public String toString(){
		return getSASIdString();
	}
}
