package jalterix;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.PAGE51;
import jalterix.data.PeripheralDevice;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import tool.Tool;

/**
 * Represents one RAID system 
 **/

public class Device{
    Agent agent;
    CreateEICmd cmd ;
    public int deviceID;

    

    public DataManager dataManager = new DataManager();


    public boolean assignByControllerSlot = false;



    public int getRedundantStatus(){ 
            return ((PeripheralDevice)dataManager.getEIObject(14)).getRedundantStatus();
    }
    public PeripheralDevice getPeripheralDeviceStatus(){
            return (PeripheralDevice)dataManager.getEIObject(14);
    }

    public int getControllerSlot(){
        return ((PeripheralDevice)dataManager.getEIObject(14)).getControllerSlot();
    }

    public void initReassignControllerSlot() throws AgentException{
        
        assignByControllerSlot = (getAgent().misInfor(0x01,0,deviceID)==1);
    }   

    public int getRedundantCfg(){
        PAGE51 p51 = (PAGE51)dataManager.getEIObject(6);               
        return p51.getRControllerConfig();
    }

    public int transferLogicalChannelToPhysical(int logicalID ,int driveOrhostMode){
        int rc=-1;

        Channel chl;
        
        if ((chl = getChannelObject(logicalID ,driveOrhostMode)) != null){
            rc = chl.getPhysicalChannelNumber();
        }
        return rc;
    }       

    public int transferPhysicalChannelToLogical(int physicalID){
        int rc=-1;
        ArrayList chls = dataManager.getEIObjects(10);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if ( tt.getPhysicalChannelNumber() == physicalID){
                rc = tt.getLogicalChannelNumber();
                break;
            }
        }                   
        return rc;
    }

    public int transferLogicalChannelToPhysical(int logicalID){
        int rc=-1;
        ArrayList chls = dataManager.getEIObjects(10);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if ( tt.getLogicalChannelNumber() == logicalID){
                rc = tt.getPhysicalChannelNumber();
                break;
            }
        }                   
        return rc;
    }

    public Channel getChannelObject(int logicalID ,int driveOrhostMode){
        Channel chl=null;
        Channel tt;
        ArrayList chls = dataManager.getEIObjects(10);
        for(Iterator i= chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if (tt.getLogicalChannelNumber() == logicalID){
                if (tt.getChannelType() != Channel.Network && (tt.getChannelMode() & 0x01) == driveOrhostMode){
                    chl = tt;
                    break;
                }
            }
        }
        return chl;
    }   

    public Channel getChannelObject(int physicalID){    
        ArrayList chls = dataManager.getEIObjects(10);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if (tt.getPhysicalChannelNumber() == physicalID){
                return tt;
            }
        }
        return null;
    }   



    public int getDiskSlotNum(int logicalChlID, int scsiID){
        int rc=-1;
        Disk dsk = getDiskObject(logicalChlID, scsiID);
        if (dsk != null){
            rc = dsk.getSlotNumber();
        }
        return rc;
    }



    public LogicalDrive getLDObject(int ID){
        LogicalDrive rc = null;
        ArrayList LDs = dataManager.getEIObjects(12);
        LogicalDrive ld;
        for(Iterator i=LDs.iterator();i.hasNext();){
            ld = (LogicalDrive)i.next();
            if (ld.getLogicalDriveID() == ID ){
                rc = ld;
                break;
            }
        }
        return rc;
    }

    public Disk getDiskObject(int logicalChlID, int scsiID){    
        Disk rc = null;
        ArrayList disks = dataManager.getEIObjects(11);
        Disk dsk;
        for(Iterator i=disks.iterator();i.hasNext();){
            dsk = (Disk)i.next();
            if (dsk.getLogicalChannelNumber() == logicalChlID && dsk.getScsiID() == scsiID){
                rc = dsk;
                break;
            }
        }
        return rc;
    }   

    public int getDrivePhyChByLogiCh(int logicalChlID){
        int phy = -1;
        ArrayList disks = dataManager.getEIObjects(11);
        Disk dsk;
        for(Iterator i=disks.iterator();i.hasNext();){
            dsk = (Disk)i.next();
            if (dsk.getLogicalChannelNumber() == logicalChlID){
                phy = dsk.getPhysicalChannelNumber();
                break;
            }
        }
        return phy;
    }
    
    public LogicalDrive getLDObjectByBATUid(long BATUid){
        LogicalDrive rc = null;
        long BASUid = -1;   
        Iterator aBATs = dataManager.getEIObjects(23).iterator();
        while(aBATs.hasNext()){
            BAT bat = (BAT)aBATs.next();
            if (bat.getBATUid() == BATUid){
                BASUid =  bat.getBASUid();               
                break;
            }
        }
        
        if (BASUid != -1){
            Iterator aBASs = dataManager.getEIObjects(22).iterator();
            while(aBASs.hasNext()){
                BAS bas = (BAS)aBASs.next();
                if (bas.getBASUid() == BASUid){
                    rc =  getLogicalDriveObject(bas.getLdLvId());
                }
            }
        }
       
        return rc;
    }
    
    public LogicalDrive getLogicalDriveObject(int id){
        LogicalDrive rc = null;
        Iterator lds = dataManager.getEIObjects(12).iterator();
        while(lds.hasNext()){
            LogicalDrive ld = (LogicalDrive)lds.next();
            if (ld.getId() == id){
                rc = ld;
                break;
            }
        }
        return  rc;
    }
    
    public LogicalVolume getLogicalVolumeObject(int id){
        LogicalVolume rc = null;
        Iterator lvs = dataManager.getEIObjects(13).iterator();
        while(lvs.hasNext()){
            LogicalVolume lv = (LogicalVolume)lvs.next();
            if (lv.getId() == id){
                rc = lv;
                break;
            }
        }
        return  rc;
    }
    
    public BAS getBASObject(long id){
        BAS rc = null;
        Iterator BASs =dataManager.getEIObjects(22).iterator();
        while(BASs.hasNext()){
            BAS bas = (BAS)BASs.next();
            if (bas.getBASUid() == id){
                rc = bas;
                break;
            }
        }
        return  rc;
    }
 
    public BAT getBATObject(long id){
        BAT rc = null;
        Iterator BATs =dataManager.getEIObjects(23).iterator();
        while(BATs.hasNext()){
            BAT bat = (BAT)BATs.next();
            if (bat.getBATUid() == id){
                rc = bat;
                break;
            }
        }
        return  rc;
    }
    
//////////misc commands 
    synchronized public void setPassword(int idx /* < password index */
                        ,String password)throws AgentException ,EIException{
        byte[] outputData = new byte[16] ;              
        int     operation = (0x01 | (idx << 4)); 
        agent.ndPassThrough(
                cmd.miscCheckOrSetPassword(operation,password)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
        refreshEIObjectData(getPage00());
        refreshEIObjectData(getPage18());
    }

    synchronized public void chkPassword(int idx        /* < password index */
                        ,String password)throws AgentException ,EIException{                                
        byte[] outputData = new byte[16];
        int     operation = (0x00 | (idx << 4)) ;       
        agent.ndPassThrough(
                cmd.miscCheckOrSetPassword(operation,password)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    
    synchronized public void getControllerConfiguration(int page ,int subpage ,byte[] inputData ,byte[] outputData)
        throws AgentException ,EIException{

        agent.ndPassThrough(
                cmd.getControllerConfig(page ,subpage ,inputData)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    
    synchronized public void getControllerConfiguration(int page ,int subpage ,byte[] outputData)
        throws AgentException ,EIException{

        agent.ndPassThrough(
                cmd.getControllerConfig(page ,subpage)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getChannelData(int logicalChannelNum     /* < logical channel id  */ 
                        ,int type                    /* < type of get channel data*/
                        ,int proMajVer               /* < protocol major version */ 
                        ,int proMinVer               /* < protocol minor version */
                        ,byte[] outputData 
                        ) throws AgentException,EIException{
        
        agent.ndPassThrough(
                cmd.getChannelData(logicalChannelNum ,type ,proMajVer ,proMinVer)
                ,outputData
                ,deviceID);
        chkStatus(outputData);  
        
    }

    synchronized public void setResetStatistics(int pageNum    /* < statistic page number  */ 
                        ,int mode                   /* < statistic reset type   */ 
                        ) throws AgentException,EIException{
        
        byte[] outputData = new byte[8];
        agent.ndPassThrough(
                cmd.setResetStatistic(pageNum ,mode)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getStatistics(int pageNum           /* < statistic page number  */ 
                        ,int mode                  /* < statistic get type */ 
                        ,int pageQualifier         /* < page qualifier  */ 
                        ,byte[] parameterTargetQualifier /* < parameter target qualifier  */
                        ,byte[] dataQualifier      /* < data qualifier  */
                        ,byte[] outputData
                        ) throws AgentException,EIException{

        agent.ndPassThrough(
                cmd.getStatistic(pageNum ,mode ,pageQualifier ,parameterTargetQualifier ,dataQualifier)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    synchronized public void getPeripheralStatusStructure(byte[] outputData)
        throws AgentException ,EIException{
        agent.ndPassThrough(
                cmd.getPeripheralDevice()
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    //returns an int[n][4]: one row per disk, {CH, ID, LUN, last byte unsigned}
    synchronized public int[][] getSCSIDriveDeviceList(int logicalChl ,int type,int logicalDriveID)
        throws AgentException ,EIException{
        byte[] outputData = new byte[1024];
        agent.ndPassThrough(
                cmd.getSCSIDriveDeviceList( logicalChl , type,logicalDriveID)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
        int count = (int)Tool.getInt(outputData ,8 ,2);
        count = Math.min(count, (outputData.length - 12) / 4);
        int rc[][] = new int[count][4];
        for(int i=0;i<count;i++){
            rc[i][0] = outputData [i*4+12];
            rc[i][1] = outputData [i*4+13];
            rc[i][2] = outputData [i*4+14];
            rc[i][3] = 0xff&outputData [i*4+15];

        }   
        return rc;
    }

    //get information about a drive by channel, ID and LUN
    synchronized public void getSCSIDriveDevice(int logicalChl ,int scsiID ,int lun ,byte[] outputData)
        throws AgentException ,EIException{
        agent.ndPassThrough(
                cmd.getSCSIDriveDevice(logicalChl ,scsiID ,lun)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
    }

    synchronized public long[] getLogicalDriveList(int logicalVolumeId/* < logical volume id  */ ) 
        throws AgentException ,EIException{
        byte[] outputData = new byte[1024];
        agent.ndPassThrough(
                cmd.getLogicalDriveList(logicalVolumeId)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
        int count = (int)Tool.getInt(outputData ,8 ,1);
        count = Math.min(count, (outputData.length - 12) / 4);
        long targets[] = new long[count];
        for(int i = 0 ;i < count ;i++){
            targets[i] = Tool.getInt(outputData,12+i*4,4);
        }

        return targets;
    }
    
    synchronized public void getLogicalDrive342(long logicalDriveId    /* < logical drive uid  */
                        ,byte[] outputData)
                        throws AgentException,EIException{
        if(logicalDriveId == 0)
            throw new EIException(50);
        agent.ndPassThrough(
                cmd.getLogicalDrive342(logicalDriveId)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getLogicalDrive347(long logicalDriveId,   /* < logical drive uid   */
                        byte[] outputData)
                        throws AgentException,EIException{
        if(logicalDriveId == 0)
            throw new EIException(50);
        agent.ndPassThrough(
                cmd.getLogicalDrive347(logicalDriveId)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
    }
    synchronized public String[][] getHostIdentifier(int logicalChlNum, int nodeType)
        throws AgentException ,EIException{
        byte[] output = new byte[20];
        agent.ndPassThrough(cmd.getHostIdList(logicalChlNum, nodeType, 0,0,0),output, deviceID);
        chkStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){    //iqn is not supported
            throw new EIException(89);
        }
        else{
            int hostidValue = Tool.getInt(output, 8, 4);
            int tolNoOfReturn = (Tool.getInt(output, 12, 4) > 32 ? 32 : Tool.getInt(output, 12, 4));
            output = new byte[20+20*tolNoOfReturn];
            agent.ndPassThrough(cmd.getHostIdList(logicalChlNum, nodeType,hostidValue,tolNoOfReturn,0), output, deviceID);
            chkStatus(output);
            tolNoOfReturn = Math.min(Tool.getInt(output, 12, 4), (output.length - 20) / 20);
            String[][] rc = new String[tolNoOfReturn][3];
            for(int i = 0;i < tolNoOfReturn; i++){
                rc[i][0] = String.valueOf(Tool.getIntInBig(output, 20+i*20+1, 3)).toUpperCase();
                rc[i][1] = Long.toHexString(Tool.getLongInBig(output, 20+i*20+4, 8)).toUpperCase();
                rc[i][2] = Long.toHexString(Tool.getLongInBig(output, 20+i*20+12, 8)).toUpperCase();
            }
            return rc;
        }
        
    }
    
    synchronized public void getAllISCSIHostAttribute() throws AgentException ,EIException{
        
        byte[] output = null;
        int lenOfOnePass = 0x200;
        ArrayList IQNs = new ArrayList();
        int status = 0x00;
        int attriIdNo = 0;
        output = new byte[24];
        agent.ndPassThrough(cmd.getHostIdList_OverallAttributeCnt(), output, deviceID);
        Tool.getInt(output, 4, 2);
        chkISCSIAddiStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){        //iqn is not supported
            throw new EIException(89);
        }
        int tolNoOfSet = Tool.getInt(output, 12, 4);
        int tolNoOfAttri = Tool.getInt(output, 16, 4);
        Tool.getInt(output, 20, 4);
        while(true){
            output = new byte[lenOfOnePass];
            try{
                agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x01, attriIdNo, 0,
                    0x01, 0, lenOfOnePass, new byte[]{}), output, deviceID);
                chkISCSIAddiStatus(output);
            }catch(Exception ex){
                break;
            }
            attriIdNo = Tool.getInt(output, 12, 4);
            status = Tool.getInt(output, 6, 2);
            if(tolNoOfAttri == 0 && tolNoOfSet == 0){
                throw new EIException(89,"Not support iSCSI IQN");
            }
            IscsiIQN iqn = new IscsiIQN(Tool.shiftByte(output, 28), this, tolNoOfAttri/tolNoOfSet);
            IQNs.add(iqn);
            if(status != 0x00){
                break;
            }
        }
        dataManager.addData(30, IQNs);
    }
    
    synchronized public Vector getCurrentDiscoveryList()throws AgentException ,EIException{
        Vector ret = new Vector();
        byte[] output = null;
        int lenOfOnePass = 0x200;
        int status = 0x00;
        int attriIdNo = 0;
        output = new byte[24];
        agent.ndPassThrough(cmd.getHostIdList_OverallAttributeCnt(), output, deviceID);
        Tool.getInt(output, 4, 2);
        chkISCSIAddiStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){        //iqn is not supported
            throw new EIException(89);
        }
        Tool.getInt(output, 12, 4);
        Tool.getInt(output, 16, 4);
        Tool.getInt(output, 20, 4);
        while(true){
            output = new byte[lenOfOnePass];
            try{
                agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x81, attriIdNo, 0,
                    0x01, 0, lenOfOnePass, new byte[]{}), output, deviceID);
                chkISCSIAddiStatus(output);
            }catch(Exception ex){
                return ret;
            }
            
            attriIdNo = Tool.getInt(output, 12, 4);
            status = Tool.getInt(output, 6, 2);
            attriIdNo = Tool.getInt(output, 12, 4);
            int code = 0;
            int attriDataLength = 0;
            byte[] data = null;
            int offset = 0;
            for(int i = 0; i < 2; ++i){
                code = Tool.getInt(Tool.shiftByte(output, 28), offset, 1);
                attriDataLength = Tool.getInt(Tool.shiftByte(output, 28), 2+offset, 2);
                if(code == 0x02){
                    data = Tool.getByte(Tool.shiftByte(output, 28), 4+offset, attriDataLength);
                    String curDiscoveryVal = new String (Tool.getByte(data, 0, data.length));
                    ret.add(curDiscoveryVal);
                    offset += 4 + attriDataLength;
                }
                else{
                    offset += 4 + attriDataLength;
                }
            }
            if(status != 0x00){
                break;
            }
        }
        return ret;
    }
    synchronized public void getISCSIHostAttribute(int id, int attriCode,byte[] output)throws AgentException ,EIException{   
        if(id == 0){
            throw new EIException(89);
        }
        
        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x01, id, attriCode,
                0x01, 0, 512, new byte[]{}), output, deviceID);
        chkISCSIAddiStatus(output);
    }
    
    synchronized public byte[] createOrEditISCSIHostAttribute(int id, LinkedHashMap attriMap)throws AgentException ,EIException{   
        int dataLength = 0, offset = 0;
        byte[] output = new byte[512];
        for(Iterator iter = attriMap.keySet().iterator(); iter.hasNext();){
            Integer attriCode = (Integer)iter.next();
            String attriData = (String)attriMap.get(attriCode);
            if (attriCode == 4 || attriCode == 3){//ipv4 data
                dataLength += 4;
            }else if(attriCode == 1){
                String data = Integer.toHexString(Integer.valueOf(attriData));
                dataLength += data.getBytes().length;
            }else{
                dataLength += attriData.getBytes().length;
            }
        }
        byte[] attri = new byte[4 *attriMap.size() + dataLength];
        for(Iterator iter = attriMap.keySet().iterator(); iter.hasNext();){
            Integer attriCode = (Integer)iter.next();
            String attriData = (String)attriMap.get(attriCode);
            boolean na = (attriData.length() == 0 || attriData.equals(""));
            switch(attriCode.intValue()){
                case 2:case 5:case 0x11:case 0x12:case 0x13:case 0x14:
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  na ? 0 : attriData.getBytes().length, 2+offset, 2);
                    if(!na)
                        Tool.setValue(attri, attriData.getBytes(), 4+offset, attriData.getBytes().length);
                    offset += 4 + (na ? 0 : attriData.getBytes().length);
                    break;
                case 3: case 4:
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  na ? 0 : 4, 2+offset, 2);
                    if(!na)
                        Tool.setValue(attri, Tool.getIpByte(attriData), 4+offset, 4);
                    offset += 4 + (na ? 0 : 4);
                    break;
                case 1:
                    String data = Integer.toHexString(Integer.valueOf(attriData)).toUpperCase();
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  data.getBytes().length, 2+offset, 2);
                    Tool.setValue(attri, Integer.valueOf(attriData).intValue(), 4+offset, data.getBytes().length);
                    offset += 4 + data.getBytes().length;
                    break;
            }
        }

        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x02, id, 
                0x00, 0x00, 0, attri.length, attri), output, deviceID);
        chkISCSIAddiStatus(output);
        return Tool.shiftByte(output, 12);
    }
    
    public void deleteIscsiIQN(IscsiIQN iqn)throws AgentException ,EIException{
        byte[] output = new byte[20];
        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x02, 
                iqn.getId(), 0x00, 0x00, 0, 0, new byte[]{}), output, deviceID);
        chkISCSIAddiStatus(output);
        dataManager.getEIObjects(30).remove(iqn);
    }
}
