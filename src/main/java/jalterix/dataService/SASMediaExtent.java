/*
 * Decodes one media-extent record of a section allocation system from raw bytes, handing the
 * bytes, a definition file name and the owning device to EIObject and then reading fields by name
 * through its getters. The constructor calls mapping, which attaches a MountStatusExtraInfor built
 * from the tail of the record when the extra-info offset is nonzero; getOpString and
 * getCompletePercentage read from that object and fall back to an empty string or zero when it is
 * absent. Sector counts come back as whole MB and eight-byte IDs as hex strings. The partition
 * index is resolved by looking up the matching logical drive or volume in the device's data
 * manager.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import java.util.ArrayList;

import tool.Tool;

public class SASMediaExtent extends EIObject
{
	/**
	 * Stays null when the record's extra-info offset is zero, so callers must check it before use,
	 * as getOpString and getCompletePercentage do.
	 */
	public MountStatusExtraInfor mountExtraInfor;
	public SASMediaExtent(byte[] source, Device device)throws AgentException, EIException 
	{
		super(source, 301, "dsSASMediaExtent.def", device);
		mapping();
	}

	public SASMediaExtent mapping()throws AgentException, EIException 
	{
		// An offset of zero means the record carries no mount-status extra info, so no sub-object
		// is built.
		if(this.getSASMEMSEIO()!=0) 
		{
			this.mountExtraInfor = new MountStatusExtraInfor(this.getSASMEMountStatusExtraInfor(),this.device);
		}
		return this;
	}

	public byte[] getSource() 
	{
		return this.source;
	}
	
	public long getSASUid()
	{
		return this.getLongValue("SectionAllocationSystemUniqueID");
	}
	public String getSASIdString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = this.getByteValue("SectionAllocationSystemUniqueID");
		// Walks the eight ID bytes from index 7 down to 0, two hex digits each, giving 16
		// uppercase characters with the last byte first; bytes {0x01,0,0,0,0,0,0,0xAB} give
		// "AB00000000000001".
		for(int i=7;i>=0;i--)
		{
			// Masking with 0xf0 before the shift drops the sign bits a negative byte gains when
			// widened to int, so each nibble stays in 0..15.
			rc.append(Integer.toHexString((int)(id[i]&0xf0)>>4));
			rc.append(Integer.toHexString((int)(id[i]&0x0f)));
		}
		return (rc.toString()).toUpperCase();
	}
	
	public long getMediaExtentUid()
	{
		return this.getLongValue("MediaExtentUniqueID");
	}
	public String getMediaExtendIdString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = this.getByteValue("MediaExtentUniqueID");
		// Same byte-reversed hex rendering as getSASIdString, applied to the media extent ID.
		for(int i=7;i>=0;i--)
		{
			rc.append(Integer.toHexString((int)(id[i]&0xf0)>>4));
			rc.append(Integer.toHexString((int)(id[i]&0x0f)));
		}
		return (rc.toString()).toUpperCase();
	}
	
	public String  getOpString()
	{
		if(this.mountExtraInfor==null) return "";
		// The operation code is the first two bytes of the check extra info shifted right by 5; a
		// raw value of 0x40 gives 2, "Initializing, ", and any code other than 1 or 2 gives an
		// empty string.
		int status = (Tool.getInt(this.mountExtraInfor.checkExtraInfor.getSCEI(),0,2)|0)>>5;
		String ret = "";
		switch(status)
		{
		case 1:	ret="Creating, ";break;
		case 2:	ret="Initializing, ";break;
		}
		return ret;
	}
	public int getCompletePercentage()
	{
		if(this.mountExtraInfor==null) return 0;
		// Reads four bytes at offset 2 of the check extra info and keeps only the low eight bits,
		// so the result lies in 0..255.
		return (Tool.getInt(this.mountExtraInfor.checkExtraInfor.getSCEI(),2,4)&0xff);
	}
	
	public int getStatus()
	{
		return this.getIntValue("MediaExtentStatusFlags");
	}
	public boolean isOnline()
	{
		// Online means bit 0 of the status flags is clear; flags 0x21 read as offline.
		return ((this.getStatus() & 0x1)!=1);
	}
	public String getStatusString()
	{
		String ret = "";
		if(this.isOnline())
		{	ret+= "On line, ";	}
		else
		{	ret+= "Off-line, ";	}		
		return ret;
	}
	public int getMountState()
	{
		// Mount state is bits 4 and 5 of the status flags, 0 to 3; flags 0x21 give 2, "Mount
		// failed.".
		return ((this.getStatus()&0x30)>>4);
	}
	public int getCreateDeleteState()
	{
		// Reads the same two bits as getMountState.
		return ((this.getStatus()&0x30)>>4);
	}
	public String getMountStateString()
	{
		String ret="";
		switch(this.getMountState())
		{
		case 0: ret="Unmounted or Operation-in-progress.";break;
		case 1: ret="Mount succeeded.";break;
		case 2: ret="Mount failed.";break;
		case 3: ret="Mount succeeded but data mby be suspect.";	break;
		}
		return ret;
	}
	
	public int getMediaExtentIndexInSAS()
	{
		return this.getIntValue("MediaExtentIndexInSAS");
	}
	
	public int getSASMEMSEIO()
	{
		return this.getIntValue("MediaExtentMountStatusExtraInforOffset");
	}

	public int getSASMEMSEIL()
	{
		// Reads a two-byte value from the record at the extra-info offset.
		return Tool.getInt(this.source,this.getSASMEMSEIO(),2);
	}

	// sectors (512 bytes) to MB
	public long getLogicalOffsetOfBaseOfMediaExtent()
	{
		// Multiplying by 512 and shifting right by 20 divides by 2048 with truncation; 5000
		// sectors give 2 MB.
		long longValue = this.getLongValue("LogicalOffsetOfBaseOfMediaExtent");
		return (longValue * (1 << 9)) >> 20;
	}
	
	public long getLogicalMediaID()
	{
		return this.getLongValue("LogicalMediaID");
	}
	
	public String getLogicalMediaIDString()
	{
		StringBuffer rc = new StringBuffer();
		byte[] id = this.getByteValue("LogicalMediaID");
		for(int i=7;i>=0;i--)
		{
			rc.append(Integer.toHexString((int)(id[i]&0xf0)>>4));
			rc.append(Integer.toHexString((int)(id[i]&0x0f)));
		}
		return (rc.toString()).toUpperCase();
	}

	public int getPartitionTag()
	{
		int rc;
		byte[] id =this.getByteValue("LogicalMediaID");
		// The partition tag is bytes 4 to 7 of the logical media ID, while getLdLvId reads bytes 0
		// to 3.
		rc = Tool.getInt(id,4,4) ;
		return rc;
	}
	
	public int getPartitionIndex()
	{
		// Logical drives are searched before logical volumes, so an ID matching both resolves
		// through the drive; -1 means neither list holds it.
		ArrayList realLDs = this.device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
		for(int i=0;i<realLDs.size();i++)
		{
			if(getLdLvId()==((LogicalDrive)realLDs.get(i)).getId())
			{	
				LogicalDrive realLd = (LogicalDrive)realLDs.get(i);
				return realLd.partTag2partIdx(this.getPartitionTag());
			}
		}
		ArrayList realLVs = this.device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
		for(int i=0;i<realLVs.size();i++)
		{
			if(getLdLvId()==((LogicalVolume)realLVs.get(i)).getId())
			{	
				LogicalVolume realLv = (LogicalVolume)realLVs.get(i);
				return realLv.partTag2partIdx(this.getPartitionTag());
			}
		}
		return -1;
	}
	
	public int getLdLvId()
	{
		int rc;
		byte[] id = this.getByteValue("LogicalMediaID");
		// The owning drive or volume ID is the first four bytes of the logical media ID, matched
		// against getId in getPartitionIndex.
		rc = Tool.getInt(id,0,4); 
		return rc;
	}
	public long getMediaExtendBaseOffset()
	{
		long longValue = this.getLongValue("MediaExtendBaseOffset");
		return (longValue * (1 << 9)) >> 20;
	}
	
	public long getMediaExtentSize()
	{
		long longValue = this.getLongValue("MediaExtentSize");
		long ldSize = (longValue * (1 << 9)) >> 20;
		return ldSize;
	}

	public long getDASsize()
	{
		// Returns 2 to the power of one less than the stored size, so a stored 5 gives 16; the
		// double is cast to int before widening to long.
		return (int)Math.pow(2,this.getDataAreaSectionSize()-1)  ;
	}
	
	public long getInodeTableSize()
	{
		// Returns 2 to the power of the stored entry size; a stored 7 gives 128.
		return (int)Math.pow(2,this.getInodeTableEntrySize())  ;
	}
	
	public int getDataAreaSectionSize()
	{
		return this.getIntValue("DataAreaSectionSize");
	}
	
	public int getInodeTableEntrySize()
	{
		return this.getIntValue("InodeTableEntrySize");
	}

	public int getTotalNumberofInodesinMediaExtent()
	{
		return this.getIntValue("TotalNumberofInodesinMediaExtent");
	}
	
	public int getNumberOfInodesAlreadyAllocated()
	{
		return this.getIntValue("NumberOfInodesAlreadyAllocated");
	}
	
	public long getTotalNumberOfDataAreaSectionsInMediaExtent()
	{
		return this.getLongValue("TotalNumberOfDataAreaSectionsInMediaExtent");
	}
	
	public long getDataAreaSectionsAlreadyAllocatedCount()
	{
		return this.getLongValue("NumberOfDataAreaSectionsAlreadyAllocated");
	}
	
	public byte[] getSASMEMountStatusExtraInfor()
	{	return Tool.getByte(this.source,this.getSASMEMSEIO(),this.source.length-this.getSASMEMSEIO());	}

	public void bringOnline() throws AgentException, EIException
	{
		// Delegates to the device, passing this extent and fixed arguments.
		this.device.setSAS_Online_Recover_ClearSuspectData(this, 6, 1,0);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two extents are equal when their media extent unique IDs match, regardless of any other
		// field.
		if(obj instanceof SASMediaExtent)
		{
			if(this.getMediaExtentUid()==((SASMediaExtent)obj).getMediaExtentUid())
			{
				return true;
			}
		}
		return false;
	}
}
