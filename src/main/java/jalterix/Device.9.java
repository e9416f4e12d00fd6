package jalterix;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LogicalVolume347;
import jalterix.data.LogicalVolume349;
import jalterix.data.LunMap;
import jalterix.data.LunPackage;
import jalterix.data.ScheduleDescriptor;
import jalterix.data.WWNLabel;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAT;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.Vector;

import tool.Tool;

public class Device {
    
    Agent agent;
    public String name;
    public DataManager dataManager = new DataManager();
    CreateEICmd cmd;
    
    public int deviceID;
    public boolean support349FW = false;
    public boolean support351FW = false;
    
    /* 
     * Get Host Lun 
     */
    public synchronized Vector getHostLun(int logicalChlNum, int scsiID, int lun) throws AgentException, EIException {
        Vector rc = new Vector();
        byte[] output = new byte[6 * 4];
        
        agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, 0, 0), output, deviceID);
        chkStatus(output);
        if (Tool.getInt(output, 6 * 1, 2) == 0xFFFE) throw new EIException(89);
        Tool.getInt(output,8, 2);
        int count = Tool.getInt(output, 10, 2);
        
        if (count == 0) {
            int id = Tool.getInt(output, 12, 4);
            if ((id == 0) || (lun == 255))
                return rc;
            rc.add(new LunPackage(id, Tool.getInt(output, 16, 1), logicalChlNum, scsiID, lun, 0));
        } else {
            int bufferCount = count;
            int offset = 0;
            int countPerTime = 90;
            int countDone = 0;
            // lun 255 returns 12-byte WWN labels, other luns 20-byte lun maps
            int extendSize = (lun == 255)?12:20;
            while (countDone < bufferCount) {
                output = new byte[12 + countPerTime * extendSize];
                
                agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, offset, countPerTime), output, deviceID);
                chkStatus(output);
                int index = 0;
                if (lun == 255) {
                    int c = Tool.getInt(output, 10, 2);
                    output = Tool.shiftByte(output, 12);
                    offset += c;
                    int j = 0;
                    for (int i = 0; i < c; i++) {
                        WWNLabel wwnlabel = null;
                        String hostID = null;
                        StringBuffer temp = new StringBuffer();
                        int type=0;
                        do {
                            byte [] buffer = Tool.getByte(output, j * 12, 12);
                            wwnlabel = new WWNLabel(buffer, this);
                            
                            if (type==0)
                                hostID=Long.toHexString(Tool.getLong(wwnlabel.getHostIdBytes(), 0, 8));
                            else 
                                temp.append(new String(wwnlabel.getNameBytes()));
                            
                            type++;
                            j++;
                            countDone++;
                        } while (wwnlabel.hasMoreDescriptor());
                        
                        rc.add(new LunPackage(hostID, temp, index++));
                    }
                    
                    continue;
                }
                
                int c=Tool.getInt(output, 10, 2);
                offset +=c ;
                output = Tool.shiftByte(output, 12);
                int j = 0;
                for (int entry = 0; entry < c; entry++) {
                    LunMap  lunmap=null;
                    int lvid = 0;
                    int partition = 0;
                    int mapMode = 0;
                    long snapShotID = 0;
                    String hostIDInt=null;
                    String idmaskhostIDInt=null;
                    StringBuffer name = new StringBuffer();
                    int i=0;
                    do{
                        byte[] b;
                        try{
                            b = Tool.getByte(output,j * 20, 20); 
                        } catch(Exception e){
                            break;
                        }
                        lunmap = new LunMap(b, this);
                        if (i== 0) {
                            if (!lunmap.isDataServiceAlloc()) {
                                lvid = lunmap.getLogicalVolumeID();
                                partition = lunmap.getPartitionIndex();
                            } else {
                                snapShotID = lunmap.getSnapShotLogicalVolID();
                                BAT bat = getBATObject(snapShotID);
                                if (bat != null) {
                                    lvid = bat.getOwnBAS().getLdLvId();
                                    partition = bat.getOwnBAS().getPartitionIndex();
                                } else {
                                    lvid = lunmap.getLogicalVolumeID();
                                    partition = lunmap.getPartitionIndex();
                                }
                                
                            }
                            
                            if (count == 1 && lunmap.hasMoreDescriptor()) idmaskhostIDInt = "0000000000000000";
                            
                            mapMode = lunmap.getMode();
                            hostIDInt=Long.toHexString(Tool.getLong(lunmap.getIdTemplateBytes(), 0, 8));
                            
                            
                        } else {
                            if ((lunmap.getMode() & 1) == 0)//mask
                                idmaskhostIDInt = Long.toHexString(Tool.getLong(lunmap.getIDMaskBytes(), 0, 8));
                            else {
                                name.append(new String(lunmap.getNameBytes()).trim());
                            }
                            
                        }
                        
                        i++;
                        j++;
                        countDone++;
                    } while ((lunmap.getMode() & 8) > 0 );
                    
                    rc.add(new LunPackage(lvid,partition ,snapShotID , logicalChlNum, scsiID, lun, mapMode,hostIDInt,idmaskhostIDInt,name,index++,lunmap.isDataServiceAlloc()));
                }
            }
        }
        return rc;
    }
    
    /* 
     * Get Host Lun  1
     */
    public synchronized Vector getHostLun_1(int logicalChlNum, int scsiID, int lun) throws AgentException, EIException {
        Vector rc = new Vector();
        byte[] output = new byte[6 * 4];
        agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, 0, 0), output, deviceID);
        chkStatus(output);
        if (Tool.getInt(output, 6 * 1, 2) == 0xFFFE) throw new EIException(89);
        Tool.getInt(output,8, 2);
        int count = Tool.getInt(output, 10, 2);
        int extendSize = (lun == 255)?12:20;
        if (count == 0) {
            int id = Tool.getInt(output, 12, 4);
            if ((id == 0) || (lun == 255))
                return rc;
            rc.add(new lunObject(output, logicalChlNum, scsiID, lun, this));
        } else {
            int bufferCount = count;
            int offset = 0;
            int countPerTime = 90;
            int countDone = 0;
            while (countDone < bufferCount) {
                output = new byte[12 + countPerTime * extendSize];
                
                agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, offset, countPerTime), output, deviceID);
                chkStatus(output);
                int index = 0;
                if (lun == 255) {
                    int c = Tool.getInt(output, 10, 2);
                    output = Tool.shiftByte(output, 12);
                     offset +=c ;
                    int j = 0;
                    for(int i=0;i<c;i++){
                        WWNLabel wwnlabel = null;
                        String hostID = null;
                        StringBuffer temp = new StringBuffer();
                        int type=0;
                        byte[] buffer=null;
                        do {
                            buffer = Tool.getByte(output, j * 12, 12);
                            wwnlabel = new WWNLabel(buffer, this);
                            
                            if (type==0)
                                hostID=Long.toHexString(Tool.getLong(wwnlabel.getHostIdBytes(), 0, 8));
                            else 
                                temp.append(new String(wwnlabel.getNameBytes()));
                            
                            type++;
                            j++;
                            countDone++;
                        } while ((Tool.getInt(buffer,0,1)&0x8)>>3==1);
                       
                         rc.add(new wwnObject(Tool.getByte(output, index*12, 12), hostID, temp, index++,this));
                    }
                    
                }
                else{
                    int c=Tool.getInt(output, 10, 2);
                    offset +=c ;
                    output = Tool.shiftByte(output, 12);
                    int j = 0;
                    for (int entry = 0; entry < c; entry++) {
                        LunMap  lunmap=null;
                        int lvid = -1;
                        int partition = -1;
                        int mapMode = 0;
                        long snapShotID = -1;
                        String hostIDInt=null;
                        String idmaskhostIDInt=null;
                        StringBuffer name = new StringBuffer();
                        int i=0;
                        byte[] b;
                        
                        do{
                            
                            try{
                                b = Tool.getByte(output,j * 20, 20);     
                            } catch(Exception e){
                                break;
                            }
                            lunmap = new LunMap(b, this);
                            if (i== 0) {
                                if ((Tool.getInt(b,4,4)&0xffffff00)==0 || !lunmap.isDataServiceAlloc()) {
                                    lvid = lunmap.getLogicalVolumeID();
                                    partition = lunmap.getPartitionIndex();
                                } else {
                                    snapShotID = lunmap.getSnapShotLogicalVolID();
                                }
                                
                                if (count == 1 && lunmap.hasMoreDescriptor()) idmaskhostIDInt = "0000000000000000";
                                
                                mapMode = lunmap.getMode();
                                hostIDInt=Long.toHexString(Tool.getLong(lunmap.getIdTemplateBytes(), 0, 8));
                            } else {
                                if ((lunmap.getMode() & 1) == 0)//mask
                                    idmaskhostIDInt = Long.toHexString(Tool.getLong(lunmap.getIDMaskBytes(), 0, 8));
                                else {
                                    name.append(new String(lunmap.getNameBytes()).trim());
                                }
                                
                            }
                            
                            i++;
                            j++;
                            countDone++;
                        } while ((lunmap.getMode() & 8) > 0 );
                        rc.add(new filterObject(Tool.getByte(output, index*20, 20), lvid,partition ,snapShotID , logicalChlNum, scsiID, lun, mapMode,hostIDInt,idmaskhostIDInt,name,index++,this));
                    }
                    
                }
            }
        }
        return rc;
    }
    
    
    /**
     * Clear Scheduled Task
     */
    public synchronized void clearScheduledTask(int seqNum, int time) throws AgentException, EIException {
        byte[] para = new byte[4 + 4];
        byte[] output = new byte[8];
        
        Tool.setValue(para, seqNum, 0, 4);
        Tool.setValue(para, time, 4, 4);
        
        agent.ndPassThrough(cmd.getScheduledTask(3, para), output, deviceID);
        chkStatus(output);
    }
    
    /*
     * Get Schedule Value List
     */
    public synchronized int[] getScheduleValueList(int type) throws AgentException, EIException {
        byte output[] = new byte[512 * 2];
        byte[] para = null;
        int TISL = 0;
        int TISO = 0;
        switch (type) {
            case 0 :
            case 12 :
                String str = "MediaScan";
                TISL = str.length();
                TISO = 8 + 12;
                para = new byte[8 + TISL];
                Tool.setValue(para, ("MediaScan").getBytes(), TISO - 12, TISL);
                
                break;
            default :
                para = new byte[8];
                break;
        }
        int command = 2;
        Tool.setValue(para, TISL, 0, 2);
        Tool.setValue(para, TISO, 2, 2);
        Tool.setValue(para, type, 4, 1);
        Tool.setValue(para, 0, 5, 3);
        
        agent.ndPassThrough(cmd.getScheduledTask(command, para), output, deviceID);
        
        chkStatus(output);
        int MONC = 0;
        int MONL = 0;
        int rc[] = null;
        
        switch (type) {
            case 0 :
                rc = new int[1];
                rc[0] = Tool.getInt(output, 8 * 1 + 4, 1);
                break;
            case 12 :
                MONC = Tool.getInt(output, 8 * 1 + 4, 2);
                MONL = Tool.getInt(output, 8 * 1 + 4 + 2 * 1, 1);
                rc = new int[3 + MONC];
                for (int i = 0; i < MONC; i++)
                    rc[3 + i] = Tool.getInt(output, 8 * 2 + 4 * 1 + i * MONL, MONL);
                rc[0] = MONC;
                rc[1] = MONL;
                rc[2] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1, 1);
                break;
            case 20 :
                MONC = Tool.getInt(output, 8 * 1 + 4, 2);
                MONL = Tool.getInt(output, 8 * 1 + 4 + 2 * 1, 1);
                rc = new int[5 + MONC];
                for (int i = 0; i < MONC; i++)
                    rc[5 + i] = Tool.getInt(output, 8 * 2 + 4 * 2 + i * MONL, MONL);
                rc[0] = MONC;
                rc[1] = MONL;
                rc[2] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1, 2);
                rc[3] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1 + 2, 2);
                rc[4] = Tool.getInt(output, 8 * 2 + 4 * 1, 4);
                
                break;
        }
        return rc;
    }
    
    /* 
     * Get Scheduled Task List 
     */
    public synchronized Vector getScheduledTaskList() throws AgentException, EIException {
        Vector v = new Vector();
        byte[] output = new byte[(8 + 8)];
        byte[] para = new byte[4 + 8];
        Tool.setValue(para, 0, 0, 4);
        Tool.setValue(para, 0, 4, 4);
        Tool.setValue(para, 0, 8, 4);
        
        agent.ndPassThrough(cmd.getScheduledTask(0, para), output, deviceID);
        chkStatus(output);
        int seqNum = Tool.getInt(output, 8 * 1, 4);
        v.add(new Integer(seqNum));
        int count = Tool.getInt(output, 12, 4);
        Tool.printHexBytes(output, "task out " + seqNum + ", " + count);
        if (count > 0) {
            output = new byte[8 * 256];
            para = new byte[4 + 8];
            Tool.setValue(para, seqNum, 0, 4);
            Tool.setValue(para, count, 4, 4);
            Tool.setValue(para, 0, 8, 4);
            agent.ndPassThrough(cmd.getScheduledTask(0, para), output, deviceID);
            Tool.printHexBytes(output, "get tasks list out");
            chkStatus(output);
            int i = 0;
            int offset = 8 + 12;
            while (i < count) {
                int length = Tool.getInt(output, offset + 2, 1);
                Tool.printHexBytes(Tool.getByte(output, offset, length), "get tasks list out");
                v.add(new ScheduleDescriptor(Tool.getByte(output, offset, length), this));
                i++;
                offset += length;
            }
            System.out.println("get tasks " + (v.size() - 1));
        }
        
        return v;
    }
    
    /**
     *  Set Media Scan Schedule */
    public synchronized void setMediaScanSchedule(int seqNum, int id, boolean activeTask, long beginTime,
            int period, boolean concurrent, int interval, int file, int argv[]) throws AgentException, EIException {
        byte[] descriptData = cmd.setMediaScanSchedule(interval,file,concurrent, argv);
        byte[] output = new byte[8];
        agent.ndPassThrough(cmd.setScheduledTask(seqNum, id, activeTask, beginTime, period, descriptData), output, deviceID);
        chkStatus(output);
    }
    
    
    /* 
     * Create and Get Logical Volume 
     */
    public synchronized LogicalVolume createAndGetLogicalVolume347(ArrayList logicalDrives, int cachePolicy, int assignCtlr, int composeMode, int index) throws
    AgentException, EIException {
        byte[] buffer = new byte[8 + 4 * logicalDrives.size()];
        byte[] output = new byte[8 + 4];
        Tool.setValue(buffer, 0, 0, 4);
        Tool.setValue(buffer, logicalDrives.size(), 4, 1);
        if(!support351FW)
            Tool.setValue(buffer, 0, 5, 1);
        else
            Tool.setValue(buffer, composeMode, 5, 1);
        int logicalVolumeAttribute = (cachePolicy << 5) | (assignCtlr << 7);
        Tool.setValue(buffer, logicalVolumeAttribute, 6, 1);
        Tool.setValue(buffer, 0, 7, 1);
        
        for (int i = 0; i < logicalDrives.size(); i++) {
            LogicalDrive logicalDrive = (LogicalDrive) logicalDrives.get(i);
            Tool.setValue(buffer, logicalDrive.getLogicalDriveID(), 8 + i * 4, 4);
        }
        
        agent.ndPassThrough(cmd.setLogicalVolume(buffer), output, deviceID);
        
        chkStatus(output);
        long id = Tool.getLong(output, 8, 4);
        byte lv[] = new byte[108];
        getLogicalVolume(id, lv);
        LogicalVolume logicalVolume = new LogicalVolume347(Tool.shiftByte(lv, 8), this);
        dataManager.getEIObjects(13).add(logicalVolume);
        
        return logicalVolume;
    }
    
    
    
    public synchronized LogicalVolume createAndGetLogicalVolume349(int ldRaidLevel, int ldQueSizeTier,
            int ldPassthruTier, int stripeSize, boolean mapLun, boolean mapSpare, boolean mapPartition,
            boolean initOnline, int cachePolicy, int assignCtlr, long size,
            ArrayList logicalDrives, int spareCount,int reserve,int index) throws AgentException, EIException {
        byte[] output = new byte[8 + 4];
        byte[] buffer = new byte[60 + 4 * logicalDrives.size()];
        int flgByte = 0x00;
        int testByte = 0x01;
        Tool.setValue(buffer, flgByte, 0, 1);
        Tool.setValue(buffer, testByte, 1, 1);
        Tool.setValue(buffer, 0x00, 2, 1);
        flgByte = 0x00;
        flgByte |= 0x80;// D7: logical volume entry
        Tool.setValue(buffer, flgByte, 3, 1);
        Tool.setValue(buffer, 0x00, 4, 4);
        Tool.setValue(buffer, (byte) stripeSize, 8, 1);
        Tool.setValue(buffer, 0x00, 9, 1);
        int totalMemLD_LVNum = logicalDrives.size();
        Tool.setValue(buffer, totalMemLD_LVNum, 10, 2);
        Tool.setValue(buffer, ldRaidLevel, 12, 1);
        Tool.setValue(buffer, ldQueSizeTier, 13, 1);
        Tool.setValue(buffer, ldPassthruTier, 14, 2);
        Tool.setValue(buffer, (long) size << 11, 16, 8);
        int flag = 0x00;
        int addFlag = 0x00;
        int initLdFlag = 0x00;
        if (initOnline) flag |= 0x01;
        Tool.setValue(buffer, flag, 24, 2);
        if (mapLun) addFlag |= 0x01;
        if (mapSpare) addFlag |= 0x02;
        if (mapPartition) addFlag |= 0x04;
        Tool.setValue(buffer, addFlag, 26, 2);
        initLdFlag |= cachePolicy;
        initLdFlag |= (assignCtlr == 0)?8:12;
        Tool.setValue(buffer, initLdFlag, 28, 4);
        Tool.setValue(buffer, index, 32, 2);
        Tool.setValue(buffer, 0, 34, 2);
        Tool.setValue(buffer, spareCount, 36, 2);
        Tool.setValue(buffer, 0, 38, 1);
        Tool.setValue(buffer, reserve, 39, 1);
        Tool.setValue(buffer, 0x00, 40, 16);
        int TNU = totalMemLD_LVNum + spareCount;
        Tool.setValue(buffer, TNU, 56, 2);
        Tool.setValue(buffer, 60, 58, 2);
        int offset = 60;
        for (int i = 0; i < logicalDrives.size(); i++) {
            LogicalDrive logicalDrive = (LogicalDrive) logicalDrives.get(i);
            Tool.setValue(buffer, logicalDrive.getLogicalDriveID(), offset + i * 4, 4);
        }
        
        agent.ndPassThrough(cmd.setNewLogicalDrive347(buffer), output, deviceID);
        chkStatus(output);
        
        long logicalVolumeId = Tool.getLong(output, 8, 4);
        output = new byte[132];
        getLogicalDrive347(logicalVolumeId, output);
        
        chkStatus(output);
        
        LogicalVolume349 logicalVolume = new LogicalVolume349(Tool.shiftByte(output, 8), this);
        if ((Tool.getInt(logicalVolume.source, 3, 1) & 0x80) != 0x80) throw new EIException(98, "Get Logical Volume 349, the return entry is LD !");
        
        ArrayList logicalVolumes = dataManager.getEIObjects(13);
        logicalVolumes.add(logicalVolume);
        return logicalVolume;
    }
    
    
    /* 
     * Set Logical Volume Write Policy 
     */
    public synchronized void setLogicalVolumeWritePolicy(Object lv_ld, int cachePolicy) throws AgentException, EIException {
        if (!support349FW) {
            byte[] buffer = new byte[12];
            byte[] output = new byte[8];
            Tool.setValue(buffer, 24 - 0x10, 0, 4);
            Tool.setValue(buffer, 0x60, 4, 4);
            Tool.setValue(buffer, cachePolicy << 5, 8, 4);
            agent.ndPassThrough(cmd.setLogicalVolume(((LogicalVolume) lv_ld).getId(), buffer), output, deviceID);
            chkStatus(output);
        } else setLogicalDriveWritePolicy(lv_ld, cachePolicy);
    }
    
    /* 
     * Set Logical Volume Assign Controller 
     */
    public synchronized void setLogicalVolumeAssignController(Object lv_ld, int assignCtlr) throws AgentException, EIException {
        if (!support349FW) {
            byte[] buffer = new byte[12];
            byte[] output = new byte[8];
            Tool.setValue(buffer, 24 - 0x10, 0, 4);
            Tool.setValue(buffer, 0x80, 4, 4);
            Tool.setValue(buffer, assignCtlr << 7, 8, 4);
            agent.ndPassThrough(cmd.setLogicalVolume(((LogicalVolume) lv_ld).getId(), buffer), output, deviceID);
            chkStatus(output);
        } else setLogicalDriveAssignController(lv_ld, assignCtlr);
    }
    
    /* 
     * Set Logical Volume Expand Size 
     */
    public synchronized void setLogicalVolumeExpandSize(LogicalVolume lv, int sizeUnit, long size, boolean batch) throws AgentException, EIException {
        byte[] output = new byte[8];
        if (!support349FW) {
            agent.ndPassThrough(cmd.setLogicalVolume(lv.getId(), (size) << (20 - sizeUnit)), output, deviceID);
        } else {
            int id = -1;
            id=lv.getId();
            agent.ndPassThrough(cmd.expandLogicalDrive(false, id, (size) << (20 - sizeUnit), batch), output, deviceID);
        }
        chkStatus(output);
    }
    
    /* 
     * Delete Logical Volume 
     */
    public synchronized void deleteLogicalVolume(LogicalVolume LV) throws AgentException, EIException {
        byte[] output = new byte[12 - 4];
        int id=LV.getId();
        if (!support349FW)
            agent.ndPassThrough(cmd.deleteLogicalVolume(id), output, deviceID);
        else
            agent.ndPassThrough(cmd.deleteLogicalDrive(id), output, deviceID);
        
        chkStatus(output);
        ArrayList list = dataManager.getEIObjects(13);
        
        list.remove(LV);
    }
    
    /* 
     * Set Rs232 Baudrate 
     */
    public synchronized void setRs232Baudrate(int port, int value) throws AgentException, EIException {
        byte[] output = new byte[12];
        
        agent.ndPassThrough(cmd.setRs232Baudrate(port, value), output, deviceID);
        chkStatus(output);
    }
    
    /* 
     * Set Rs232 Termination 
     */
    public synchronized void setRs232Termination(int port, int value) throws AgentException, EIException {
        byte[] output = new byte[12];
        
        agent.ndPassThrough(cmd.setRs232Termination(port, value), output, deviceID);
        chkStatus(output);
    }

}
