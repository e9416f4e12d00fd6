package jalterix;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.EIObject;
import jalterix.data.HostDriveStatisticsPage_RWCount;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalVolume;
import jalterix.data.LogicalVolume347;
import jalterix.data.LogicalVolume349;
import jalterix.data.PAGE31;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

/**
* Device class is for Controller operate.<br>
* It include the {@link Agent}, {@link DataManager}, and each EI command.
* @see Agent
*/
public class Device{
    Agent agent=null;
    CreateEICmd cmd=null;
    public int deviceID;
    public DataManager dataManager=new DataManager();
    public boolean support347FW=false;
    public boolean support348FW=false;
    public boolean support349FW=false;
    private void setParamOnLunObjs(
            int logicalChlNum,
            int[] ids,
            int lunCnt,
            boolean primary,
            ArrayList luns,
            ArrayList filters)
            throws AgentException,
            EIException{
        Vector v=null;
        lunObject lunObj=null;
        LogicalDrive ld=null;
        LogicalVolume lv=null;
        filterObject filterObj=null;
        for(int j=0;j<ids.length;j++){
            for(int k=0;k<lunCnt;k++){
                v=getHostLun_1(logicalChlNum,ids[j],k);
                for(int s=0;s<v.size();s++){
                    if(v.elementAt(s) instanceof lunObject){
                        lunObj=(lunObject)v.elementAt(s);
                        ld=getLogicalDriveObject(lunObj.getLogicalVolumeId());
                        long size=-1;
                        if(ld!=null){
                            size=ld.partitionData[lunObj.getPartitionNo()][1];
                            lunObj.setParams(primary,true,size);
                        }else{
                            lv=getLogicalVolumeObject(lunObj.getLogicalVolumeId());
                            size=lv.partitionData[lunObj.getPartitionNo()][1];
                            lunObj.setParams(primary,false,size);
                        }
                        luns.add(lunObj);
                    }else if(v.elementAt(s) instanceof filterObject){
                        int ldlvid=-1;
                        int partIdx=-1;
                        int partTag=-1;
                        filterObj=(filterObject)v.elementAt(s);
                        ldlvid=filterObj.getLogicalVolumeId();
                        partIdx=filterObj.getPartitionNo();
                        if(ldlvid==0||ldlvid==-1){
                            long bat_id=filterObj.getSnapshotLVolId();
                            Iterator batIt=dataManager.getEIObjects(23).iterator();
                            l1:
                            while(batIt.hasNext()){
                                BAT bat=(BAT)batIt.next();
                                if(bat.getBATUid()==bat_id){
                                    Iterator basIt=dataManager.getEIObjects(22).iterator();
                                    while(basIt.hasNext()){
                                        BAS bas=(BAS)basIt.next();
                                        if(bas.getBASUid()==bat.getBASUid()){
                                            ldlvid=bas.getLdLvId();
                                            partTag=bas.getPartitionTag();
                                            break l1;
                                        }
                                    }
                                }
                            }
                        }
                        ld=getLogicalDriveObject(ldlvid);
                        long size=-1;
                        if(ld!=null){
                            if(partIdx==-1)
                                partIdx=ld.partTag2partIdx(partTag);
                            size=ld.partitionData[partIdx][1];
                            filterObj.setParams(primary,true,size);
                        }else{
                            lv=getLogicalVolumeObject(ldlvid);
                            if(partIdx==-1)
                                partIdx=lv.partTag2partIdx(partTag);
                            size=lv.partitionData[partIdx][1];
                            filterObj.setParams(primary,false,size);
                        }
                        filters.add(filterObj);
                    }
                }
            }
        }
    }
    
    /**
     * This method invokes setParamOnLunObjs for the primary and secondary
     * host IDs of each host channel,<br>
     * and adds relevant data to {@link DataManager} HOST_LUN_MAP and LUN_FILTER.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllHostLuns()
            throws AgentException,
            EIException{
        Channel ch=null;
        boolean bFindFlag=false;
        int iaId[]=null;
        ArrayList luns=new ArrayList();
        ArrayList filters=new ArrayList();
        try{
            int chCnt=getPage00().getHostChannelCount();
            int i=0;
            boolean bIdFound=false;
            // get host_channels
            Iterator chIt=dataManager.getEIObjects(10).iterator();
            while(chIt.hasNext()&&i<chCnt){
                ch=(Channel)chIt.next();
                if(ch.getLogicalChannelNumber()==i
                        &&(ch.getChannelMode()&0x01)==0x01){
                    // specify channel
                    if(iaId!=null){
                        bIdFound=false;
                        for(int j=0;j<iaId.length;j++){
                            if(ch.getPhysicalChannelNumber()==iaId[j]){
                                bIdFound=true;
                                break;
                            }
                        }
                        if(bIdFound==false){
                            continue;
                        }
                    }
                    // get specify channel
                    int lunCnt=ch.getMaxSupportLun();
                    int pids[]=ch.getHostIdList(true);
                    int sids[]=ch.getHostIdList(false);
                    setParamOnLunObjs(
                            i,
                            pids,
                            lunCnt,
                            true,
                            luns,
                            filters);
                    setParamOnLunObjs(
                            i,
                            sids,
                            lunCnt,
                            false,
                            luns,
                            filters);
                    i++;
                }
            }
        }catch(Exception E){
            E.printStackTrace();
        }
        dataManager.addData(DataManager.HOST_LUN_MAP,luns);
        dataManager.addData(DataManager.LUN_FILTER,filters);
    }
    
    /**
     * This method invoke Agent class getLogicalDriveList function,<br>
     * and add relevant data to DataManager LOGICALDRIVE.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllLogicalDrives()
            throws AgentException,
            EIException{
        ArrayList logicalDrives=new ArrayList();
        long list[]=getLogicalDriveList(0);
        byte data[]=new byte[132];
        EIObject logicaldrive;
        for(int i=0;i<list.length;i++){
            try{
                if(support347FW){
                    getLogicalDrive347(list[i],data);
                }else{
                    getLogicalDrive342(list[i],data);
                }
            }catch(EIException e){
                continue;
            }
            if(support347FW){
                logicaldrive=new LogicalDrive347(
                        Tool.shiftByte(data,8),
                        this);
            }else{
                logicaldrive=new LogicalDrive342(
                        Tool.shiftByte(data,8),
                        this);
            }
            try{
                updatePartitionData(
                        logicaldrive,
                        ((LogicalDrive)logicaldrive).getId());
            }catch(Exception ex){
                ex.printStackTrace();
                Tool.printDebugMsg(ex);
            }
            logicalDrives.add(logicaldrive);
        }
        dataManager.addData(
                12,
                logicalDrives);
    }
    
    /**
     * This method invoke Agent class getLogicalVolumeList function,<br>
     * and add relevant data to DataManager LOGICALVOLUME.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllLogicalVolumes()
            throws AgentException,
            EIException{
        ArrayList logicalVolumes=new ArrayList();
        long list[]=getLogicalVolumeList();
        byte data[]=null;
        EIObject lv;
        for(int i=0;i<list.length;i++){
            try{
                if(!support349FW){
                    data=new byte[108];
                    getLogicalVolume(list[i],data);
                }else{
                    data=new byte[132];
                    getLogicalDrive347(list[i],data);
                }
            }catch(EIException e){
                continue;
            }
            if(!support349FW){
                lv=new LogicalVolume347(
                        Tool.shiftByte(data,8),
                        this);
            }else{
                lv=new LogicalVolume349(
                        Tool.shiftByte(data,8),
                        this);
                if((Tool.getInt(lv.source,3,1)&0x80)!=0x80)
                    throw new EIException(98,
                            "Get Logical Volume 349, the return entry is LD !");
            }
            try{
                updatePartitionData(
                        lv,
                        ((LogicalVolume)lv).getId());
            }catch(Exception ex){
                ex.printStackTrace();
                Tool.printDebugMsg(ex);
            }
            logicalVolumes.add(lv);
        }
        dataManager.addData(
                13,
                logicalVolumes);
    }
    
    public synchronized byte[] getDiskReserveSpaceValueList(
            int chlLogicalNumber,
            int scsiId,
            int scsiLun) throws AgentException, EIException{
        byte outputData[]=new byte[512];
        byte dataBlock[]={0x12,0x00,0x00,0x00};
        dataBlock=cmd.setDisk(chlLogicalNumber,scsiId,scsiLun,dataBlock);
        agent.ndPassThrough(dataBlock,outputData,deviceID);
        chkStatus(outputData);
        return outputData;
    }
    
    /**
     * This method is for Agent class setResetStatistics() function.<br>
     * set statistic function on/off. <br>
     * @param enable <code>true</code> or <code>false</code>.
     * @throws AgentException
     * @throws EIException
     * @see #setResetStatistics(int pageNum,int mode)
     */
    public synchronized void setStatistics(boolean enable)
            throws AgentException,
            EIException{
        int mode=0x42;
        if(enable)
            mode|=0x80;
        setResetStatistics(0,mode);
    }
    
    /**
     * This method is for <br>
     * {@link #getStatistics(int, int, int, byte[], byte[], byte[])}<br>
     * function.
     * @param isHost If <code>true</code>, method get host number of {@link HostDriveStatisticsPage_RWCount};
     * otherwise get drive value.
     * @throws AgentException
     * @throws EIException
     * @return
     * @see HostDriveStatisticsPage_RWCount
     */
    public synchronized HostDriveStatisticsPage_RWCount
            getHostDriveStatisticPages_RWCount(boolean isHost)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[276];
        byte parameterTargetQualifier[]=new byte[8];
        byte dataQualifier[]=null;
        int pageNum=0;
        /**
         * depends on bits definition for device.getStatistic.
         * parameterTargetQualifier, dataQualifier
         */
        // host value
        if(isHost){
            pageNum=2;
            parameterTargetQualifier=new byte[]{
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                0x00,
                0x00,
                0x00,
                0x00};
            dataQualifier=new byte[]{
                (byte)0xE0,
                0x01,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        }else{// drive value
            pageNum=3;
            parameterTargetQualifier=new byte[]{
                0x00,
                0x00,
                0x00,
                0x00,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF};
            dataQualifier=new byte[]{
                (byte)0xF0,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        }
        getStatistics(pageNum,
                8,
                1,
                parameterTargetQualifier,
                dataQualifier,
                outputData);
        HostDriveStatisticsPage_RWCount hostStatistics=new HostDriveStatisticsPage_RWCount(
                Tool.shiftByte(outputData,20),
                isHost);
        return hostStatistics;
    }
    
    public synchronized int getDirtyCacheBlock()
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        getControllerConfiguration(3,1,outputData);
        PAGE31 page31=new PAGE31(
                Tool.shiftByte(outputData,12),this);
        int rc=page31.getDirtyCacheBlock();
        return rc;
    }
    
    /**
     * This method is for Agent getLogicalVolumeList function.
     * @throws AgentException
     * @throws EIException
     * @return Logical Volume List array.
     */
    public synchronized long[] getLogicalVolumeList()
            throws AgentException,
            EIException{
        byte outputData[]=new byte[1024];
        agent.ndPassThrough(cmd.getLogicalVolumeList(),
                outputData,
                deviceID);
        chkStatus(outputData);
        int count=Tool.getInt(outputData,8,1);
        long lv_id[]=new long[count];
        for(int i=0;i<count;i++){
            lv_id[i]=Tool.getLong(outputData,
                    12+i*4,
                    4);
        }
        return lv_id;
    }
    
    /**
     * This method is for Agent getLogicalVolume function.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getLogicalVolume(long logicalVolumeId,
            byte[] outputData)
            throws AgentException,
            EIException{
        if(logicalVolumeId==0)
            throw new EIException(98);
        agent.ndPassThrough(cmd.getLogicalVolume(logicalVolumeId),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param logicalDriveName The new name of logical drive.
     * @throws AgentException
     * @throws EIException
     * If the length of logicalDriveName are more than MAX specify characters,
     * it will block and throw an AgentException.
     */
    public synchronized void setLogicalDriveName(
            Object ld_lv,
            String logicalDriveName)
            throws AgentException,
            EIException{
        boolean isLd=false;
        int maxLen=-1;
        if(ld_lv instanceof LogicalDrive){
            maxLen=((LogicalDrive)ld_lv).getIntValue(
                    "LogicalDriveNameMaximumLength");
            isLd=true;
        }else{
            maxLen=((LogicalVolume)ld_lv).getIntValue(
                    "LogicalDriveNameMaximumLength");
        }
        if(logicalDriveName.length()>maxLen){
            throw new AgentException(51,
                    "Size of LogicalDrive Name has exceeds "+
                    maxLen+
                    " characters.");
        }
        byte dataBlock[]=new byte[12+logicalDriveName.length()];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,8,0,4);
        Tool.setValue(dataBlock,0,4,4);
        Tool.setValue(dataBlock,logicalDriveName.length(),8,4);
        Tool.setValue(dataBlock,
                logicalDriveName.getBytes(),
                12,
                logicalDriveName.length());
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param writePolicy The new Write Policy of logical drive. <br>
     * It will be convert to useable parameter in this function.<br>
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void setLogicalDriveWritePolicy(
            Object ld_lv,
            int writePolicy)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        if(!support348FW){
            Tool.setValue(dataBlock,4,0,4);
            Tool.setValue(dataBlock,32800,4,4);
            Tool.setValue(dataBlock,writePolicy<<5,8,4);
        }else{
            Tool.setValue(dataBlock,11,0,4);
            Tool.setValue(dataBlock,3,4,4);
            Tool.setValue(dataBlock,writePolicy,8,4);
        }
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDriveOffline function.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized int setLogicalDriveOffline(int id)
            throws AgentException,
            EIException{
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,5,0,4);
        Tool.setValue(dataBlock,2,4,4);
        Tool.setValue(dataBlock,2,8,4);
        agent.ndPassThrough(
                cmd.setLogicalDrive(support348FW,id,dataBlock),
                outputData,
                deviceID);
        return Tool.getInt(outputData,4,2);
    }
    
    /**
     * This method sets a logical volume online or offline.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void setLogicalVolumeOnOffline(
            int id,
            boolean online)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        if(online)
            agent.ndPassThrough(
                    cmd.setLogicalVolumeOnline(id),
                    outputData,
                    deviceID);
        else
            agent.ndPassThrough(
                    cmd.setLogicalVolumeOffline(id),
                    outputData,
                    deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent deleteLogicalDrive function.
     * @param LD is logical drive object.
     *
     */
    public synchronized void deleteLogicalDrive(LogicalDrive LD)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.deleteLogicalDrive(LD.getLogicalDriveID()),
                outputData,
                deviceID);
        chkStatus(outputData);
        dataManager.getEIObjects(12).remove(LD);
    }
    
    /**
     * This method is for Agent shutdownLogicalDrive function.
     * @param logicalDriveId Logical Drive ID.
     */
    public synchronized void shutdownLogicalDrive(int logicalDriveId)
            throws AgentException,
            EIException{
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,5,0,4);
        Tool.setValue(dataBlock,128,4,4);
        Tool.setValue(dataBlock,128,8,4);
        agent.ndPassThrough(
                cmd.shutdownLogicalDrive(logicalDriveId,dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent deleteLogicalDrive function.
     * @param logicalDriveId Logical Drive ID
     */
    public synchronized void setDiskMediaScanAbort(int logicalDriveId)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.deleteLogicalDrive(logicalDriveId),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param assign Logical Drive assign.<br>
     * It will be convert to useable parameter in this function.<br>
     */
    public synchronized void setLogicalDriveAssignController(
            Object ld_lv,
            int assign)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        if(!support348FW){
            Tool.setValue(dataBlock,4,0,4);
            Tool.setValue(dataBlock,128,4,4);
            Tool.setValue(dataBlock,assign<<7,8,4);
        }else{
            Tool.setValue(dataBlock,11,0,4);
            Tool.setValue(dataBlock,12,4,4);
            Tool.setValue(
                    dataBlock,
                    assign==0?
                        8:
                        12,
                    8,
                    4);
        }
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method expands a logical drive.
     * @param ld Logical Drive.
     * @param expand Size to expand by.
     * @param online Expand online.
     */
    public synchronized void setLogicalDriveExpand(
            LogicalDrive ld,
            long expand,
            boolean online)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        int id=-1;
        long size=-1;
        id=ld.getId();
        size=expand<<11;
        agent.ndPassThrough(
                cmd.expandLogicalDrive(true,id,size,online),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveExpandAbort(
            Object ld_lv)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveExpandAbort(
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId()),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized int getLogicalDriveExpandCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        
        int total=Tool.getInt(outputData,offset,4);
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    public synchronized void setLogicalDriveAddDisks(
            LogicalDrive ld,
            ArrayList disks)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveAddDisks(ld.getLogicalDriveID(),disks),
                outputData,
                deviceID);
        Tool.printHexBytes(outputData,"setLogicalDriveAddDisks o");
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalVolumeMigrate(
            LogicalVolume lv,
            int variation,
            int raidNLevel,
            ArrayList LDs)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalVolumeMigrate(
                lv.getId(),
                lv.getStripeIndex(),
                lv.getLvRaidLev(),
                variation,
                raidNLevel,
                lv.getSize(),
                LDs),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveMigrateConti(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveRebuildMigrateConti(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveMigrate(
            LogicalDrive ld,
            int stripIdx,
            int raidLev,
            int variation,
            int raidNLevel,
            long drvSize,ArrayList disks)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveMigrate(
                ld.getLogicalDriveID(),
                stripIdx,
                raidLev,
                variation,
                raidNLevel,
                drvSize,
                disks),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized int getLogicalDriveAddDisksCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        if((Tool.getInt(outputData,7,1)&0x02)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    public synchronized int getLogicalVolumeAddLDCompletedStatus(
            LogicalVolume lv)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(lv.getId()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        if((Tool.getInt(outputData,7,1)&0x02)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    public synchronized int getLogicalDriveInitializationCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
}
