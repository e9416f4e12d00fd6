package jalterix;
import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.HostSideValidValueList;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalVolume;
import jalterix.data.ValidValueList;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.Vector;

import tool.Tool;

public class Device {
    Agent agent;
    CreateEICmd cmd;
    public int deviceID;
    public DataManager dataManager = new DataManager();
    public boolean support347FW = false;

    public synchronized int getLogicalVolumeInitializationCompletedStatus(LogicalVolume lv)throws AgentException, EIException{
    	byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(lv.getId()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int offset = 8;
    	if ((Tool.getInt(outputData,7,1)&1)>0) offset += 8;

    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
    }

	public synchronized void setLogicalDriveRegenerateParity(LogicalDrive ld,int flag)throws AgentException, EIException{
		boolean isLd = false;
    	byte[] outputData = new byte[8];
    	agent.ndPassThrough(cmd.LogicalDriveRegenerateParity(true,ld.getLogicalDriveID(),flag),outputData,deviceID);
    	chkStatus(outputData);
	}
	public synchronized void setLogicalVolumeRegenerateParity(LogicalVolume lv,int flag)throws AgentException, EIException{
		boolean isLd = false;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParity(false,lv.getId(),flag),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setLogicalDriveRegenerateParityAbort(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(ld.getLogicalDriveID()),outputData,deviceID);
		chkStatus(outputData);
	}
	public synchronized void setLogicalVolumeRegenerateParityAbort(LogicalVolume lv)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(lv.getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setLogicalDriveRebuild(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuild(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}
	public synchronized void setLogicalDriveRebuildAbort(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setRebuildAddConti(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuildAddConti(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setRebuildMigrationConti(LogicalDrive ld) throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuildAddConti(ld.getLogicalDriveID()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized int getLogicalDriveRegenerateParityCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	public synchronized int getLogicalVolumeRegenerateParityCompletedStatus(LogicalVolume lv)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(lv.getId()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	public synchronized int getLogicalDriveRebuildingCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	public synchronized int getLogicalDriveAddSpareCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
		agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
    	chkStatus(outputData);
    	int offset = 8;
    	if ((Tool.getInt(outputData,7,1)&1)>0) offset += 8;
    	if ((Tool.getInt(outputData,7,1)&2)>0) offset += 8;

    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}

	public synchronized void addSpareDisk(int modeFlag, int logicalDriveId,	Disk disk)throws AgentException, EIException{
		byte[] outputData = new byte[8];
    	agent.ndPassThrough(cmd.AddSpareDisk(support347FW,logicalDriveId,disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN"),modeFlag),outputData,deviceID);
    	chkStatus(outputData);
	}

	public synchronized void setDiskMediaScan(Disk disk, int mode, int priority)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.DiskMediaScan(mode,priority,disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN")),outputData,deviceID);
    	chkStatus(outputData);
	}

	public synchronized void setDiskMediaScanAbort(Disk disk)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.DiskMediaScanAbort(disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN")),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized int[] getLogicalMediaScanCompletedStatus(int logicalChannelId, int scsiId, int scsiLun)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedDiskMediaScan(logicalChannelId,scsiId,scsiLun),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) {int[] ret = new int[2];ret[0]=-1;ret[1]=-1; return ret;}
    	chkStatus(outputData);
    	int offset = 8;
    	if (Tool.getInt(outputData,6,1)==0x11) offset += 8;

    	int[] ret = new int[2];
    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	ret[0] = Tool.getInt(outputData, offset+8, 4);
    	ret[1] = (int)Math.floor(100*completed/total);
		return ret;
	}

	public synchronized int getLogicalDriveCloneCompletedStatus(int logicalChannelId, int scsiId, int scsiLun)throws AgentException, EIException{
		byte[] outputData = new byte[32];
		int ret = -1;
    	agent.ndPassThrough(cmd.completedDiskMediaScan(logicalChannelId,scsiId,scsiLun),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) {return ret;}
    	chkStatus(outputData);
    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	ret = (int)Math.floor(100*completed/total);
		return ret;
	}

    public synchronized ArrayList getFreeDiskList(){
        ArrayList retDisks = new ArrayList();
        ArrayList disks = dataManager.getEIObjects(11);
        for (int i=0; i<disks.size(); i++){
            Disk disk = (Disk)disks.get(i);
            if ((disk.getLogicalDriveID()==0) &&
                ((disk.getDriveStatus()==0)||
                 (disk.getDriveStatus()==2))     ) retDisks.add(disk);
        }
        return retDisks;
    }

    public synchronized ArrayList getFreeLogicalDriveList() throws AgentException, EIException{
    	ArrayList retLds = new ArrayList();
        ArrayList lds = dataManager.getEIObjects(12);
        int j=0;
        for(int i=0; i<lds.size(); i++){
            LogicalDrive ld = (LogicalDrive)lds.get(i);
            ArrayList partList = getPartitionAllList(ld.getLogicalDriveID());
            Vector part = (Vector)partList.get(1);
            String size = (String)part.elementAt(1);
            if (size.equals("")) retLds.add(j++,ld);
        }
    	return retLds;
    }

    public ValidValueList[] getLogicalDriveStripeValueList() throws AgentException, EIException{
        ValidValueList[] rc = new ValidValueList[6];
        for(int i=0;i<6;i++)
        {
        	byte[] outputData = new byte[0x34];
        	agent.ndPassThrough(cmd.getLogicalDriveStripValueList(i+2),outputData,deviceID);
        	chkStatus(outputData);
        	ValidValueList value = new ValidValueList(Tool.shiftByte(outputData,8),this);
        	rc[i] = value;
        }
        return rc;
    }

    public HostSideValidValueList getHostSideValidValueList(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0xd8];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        HostSideValidValueList rc = new HostSideValidValueList(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    public ValidValueList getPageDataValueList(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0x68];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        ValidValueList rc = new ValidValueList(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    public AvOptimizationDescriptor getAvOptDescriptor(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0x88];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        AvOptimizationDescriptor rc = new AvOptimizationDescriptor(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    public ValidValueList getPageDataValueList(int page, int subpage, byte[] spec, int index, int bit) throws AgentException, EIException{
		int specLength = 0;
		if (spec!=null) specLength = spec.length;
        byte[] outputData = new byte[0x68+specLength];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,spec,index,bit),outputData,deviceID);
        chkStatus(outputData);
        ValidValueList rc = new ValidValueList(Tool.shiftByte(outputData,16+specLength),this);
        return rc;
    }

    public synchronized LogicalDrive342 createAndGetLogicalDrive342(
            					int raidLev, int stripeIdx, boolean mapLun,
				                boolean mapSpare, boolean mapVolume,
				                boolean initOnLine, int writePolicy,
				                int assignCtlr, long drvSize,
				                ArrayList disks, int spareCount, int reserve)
            throws AgentException, EIException{

    	byte[] outputData = new byte[12];
    	byte[] dataBlock=new byte[16+4*disks.size()];
    	Tool.setValue(dataBlock,0,0,4);
    	Tool.setValue(dataBlock,raidLev,4,1);
    	Tool.setValue(dataBlock,(byte)stripeIdx,5,1);
    	int flg=0;
    	if (mapLun) flg|=0x1;
    	int onlineDrvCount=disks.size();
    	if ( mapSpare) flg|=0x2;
    	if ( mapVolume) flg|=0x4;
    	if ( initOnLine){
    		flg|=0x10;
    	}
    	flg|=(writePolicy<<5);
    	flg|=(assignCtlr<<7);
    	Tool.setValue(dataBlock,flg,6,2);
    	Tool.setValue(dataBlock,drvSize<<11,8,4);
     	Tool.setValue(dataBlock,onlineDrvCount,12,1);
    	Tool.setValue(dataBlock,spareCount,13,1);
    	Tool.setValue(dataBlock,0,14,1);
    	Tool.setValue(dataBlock,reserve,15,1);
    	int offset=16;
    	for(int i=0;i<disks.size();i++){
    		Disk disk = (Disk)disks.get(i);
    		Tool.setValue(dataBlock,disk.getLogicalChannelNumber(),offset+i*4,1);
    		Tool.setValue(dataBlock,disk.getScsiID(),offset+1+i*4,1);
    		Tool.setValue(dataBlock,disk.getByteValue("SCSILUN"),offset+2+i*4,1);
    		Tool.setValue(dataBlock,0,offset+3+i*4,1);
    	}
    	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
    	chkStatus(outputData);
        long ldID=Tool.getLong(outputData,8,4);
        outputData = new byte[0x84];
    	getLogicalDrive342(ldID,outputData);
    	chkStatus(outputData);
        LogicalDrive342 logicaldrive = new LogicalDrive342(Tool.shiftByte(outputData,8),this);
        ArrayList logicalDrives = dataManager.getEIObjects(12);
        logicalDrives.add(logicaldrive);

        return logicaldrive;

    }
    public synchronized LogicalDrive347 createAndGetLogicalDrive347(
    		int raidLev, int raidVariation, int raidNLev,int stripeIdx, boolean mapLun,
			boolean mapSpare, boolean mapVolume, boolean initOnLine, int writePolicy,
        int assignCtlr, long drvSize,
        ArrayList disks, int spareCount, int reserve,int index)
	throws AgentException, EIException{

		byte[] outputData = new byte[12];
		byte [] dataBlock=new byte[(60+4*disks.size())];
		Tool.setValue(dataBlock, 0, 0, 1);//Offset In Use:0
		Tool.setValue(dataBlock, 1, 1, 1);//SBZ:1
		Tool.setValue(dataBlock, 0, 2, 2);//Reserved Space:0
		Tool.setValue(dataBlock, 0, 4, 4);//Reserved:0
		Tool.setValue(dataBlock,(byte)stripeIdx, 8, 1);//Stripe Size
		Tool.setValue(dataBlock, 0, 9, 1);//Reserved:0
		int tolMemberDrvCount=disks.size();//Total Member Drive Count
		Tool.setValue(dataBlock, tolMemberDrvCount, 10, 2);//Total Member Drive Count
		Tool.setValue(dataBlock, raidLev, 12, 1);//RAID Level
		Tool.setValue(dataBlock, raidVariation, 13, 1);//RAID Level Variation
		Tool.setValue(dataBlock, raidNLev, 14, 2);//Multi-Level Raid N-Disk Span
		Tool.setValue(dataBlock,drvSize<<11, 16, 8);//Dedicated Logical Span Size
		int flg=0;
		int addflg=0;
		int initLdflg=0;
		if (initOnLine){
			flg|=0x0001;
		}//Flags
		Tool.setValue(dataBlock,flg, 24, 2);
		if (mapLun) addflg|=0x1;
    	if ( mapSpare) addflg|=0x2;
    	if ( mapVolume) addflg|=0x4;
		Tool.setValue(dataBlock,addflg, 26, 2);//Additional Flags
		initLdflg|=writePolicy;	//write policy
		initLdflg|=(assignCtlr==0)?0x8:0xc;//Initialization Logical Drive Operation/Attribute Flags
		Tool.setValue(dataBlock,initLdflg, 28, 4);
		Tool.setValue(dataBlock,index, 32, 2);//Initialization Priority
		Tool.setValue(dataBlock,0, 34, 2);//Reserved
		Tool.setValue(dataBlock,spareCount, 36, 2);//Spare Count
  		Tool.setValue(dataBlock, 0, 38, 1);//Reserved
    	Tool.setValue(dataBlock,reserve, 39, 1);//Number of Caching disks
    	Tool.setValue(dataBlock, 0, 40, 16);//Reserved
		Tool.setValue(dataBlock,tolMemberDrvCount+spareCount, 56, 2);//Total Member Drive Count including spares
    	Tool.setValue(dataBlock,60, 58, 2);//Offset to Member Drive Definitions
    	int offset=60;
        for(int i=0;i<disks.size();i++){
        	Disk disk = (Disk)disks.get(i);
        	Tool.setValue(dataBlock,disk.getLogicalChannelNumber(),offset+i*4,1);
        	Tool.setValue(dataBlock,disk.getScsiID(),offset+1+i*4,1);
        	Tool.setValue(dataBlock,disk.getByteValue("SCSILUN"),offset+2+i*4,1);
        	Tool.setValue(dataBlock,0,offset+3+i*4,1);
        }

        Tool.printHexBytes(dataBlock,"dataBlock");
        agent.ndPassThrough(cmd.setNewLogicalDrive347(dataBlock),outputData,deviceID);
    	chkStatus(outputData);
        long ldID=Tool.getLong(outputData,8,4);
        outputData = new byte[0x84];
    	getLogicalDrive347(ldID,outputData);
    	chkStatus(outputData);
        LogicalDrive347 logicaldrive = new LogicalDrive347(Tool.shiftByte(outputData,8),this);
        ArrayList logicalDrives = dataManager.getEIObjects(12);
        logicalDrives.add(logicaldrive);

        return logicaldrive;

	}

    public synchronized void setAssociateSingleDrive(int logicalDriveId,int writePolicy,int assignCtlr,Disk disk)
                                                       throws AgentException, EIException{

        	byte[] dataBlock=new byte[16+4];
        	byte[] outputData = new byte[12];
        	Tool.setValue(dataBlock,logicalDriveId,0,4);
        	Tool.setValue(dataBlock,0,4,1);
        	Tool.setValue(dataBlock,0,5,1);
        	int flg=0;
        	flg|=(writePolicy<<5);
        	flg|=(assignCtlr<<7);
        	Tool.setValue(dataBlock,flg,6,2);
        	Tool.setValue(dataBlock,0,8,4);
        	dataBlock[12]=1;
        	dataBlock[13]=0;
        	dataBlock[14]=0;
        	dataBlock[15]=0;
    		dataBlock[16]=(byte)disk.getLogicalChannelNumber();
    		dataBlock[17]=(byte)disk.getScsiID();
    		dataBlock[18]=(byte)disk.getScsiLun();
    		dataBlock[19]=0;
        	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
        	chkStatus(outputData);
     }

    public synchronized void setDisassociateSingleDrive(LogicalDrive LD)
                                                       throws AgentException, EIException{

        	byte[] dataBlock=new byte[16];
        	byte[] outputData = new byte[12];
        	Tool.setValue(dataBlock,LD.getId(),0,4);
        	Tool.setValue(dataBlock,0,4,1);
        	Tool.setValue(dataBlock,0,5,1);
        	Tool.setValue(dataBlock,0,6,2);
        	Tool.setValue(dataBlock,0,8,4);
        	dataBlock[12]=0;
        	dataBlock[13]=0;
        	dataBlock[14]=0;
        	dataBlock[15]=0;
        	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
        	chkStatus(outputData);
     }



}
