package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.message.CreateEICmd;
import jalterix.message.CreateGeneralTargetCmd;
import jalterix.message.SetPageData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tool.Tool;

public class Device {
	Agent agent;
	CreateEICmd cmd;
	CreateGeneralTargetCmd tcmd;
    public int deviceID;
	public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap(new HashMap());
	public int type;
	public DataManager dataManager = new DataManager();
    
    public boolean supportFruId = true;

    public SlotInfor[][][] idMap;

    public synchronized void setPageData(SetPageData page) throws AgentException, EIException {
        byte[] outputData = new byte[12 + page.getSpecificBlockLength()];
        agent.ndPassThrough(page.getDataBlock(), outputData, deviceID);
        this.chkStatus(outputData);
        page.updatePageData(this);
    }

    public synchronized void setNetworkChannel(String ip, String mask,
            String gateway, int phyChNo, int ipType) throws AgentException, EIException {
        byte[] outputData = new byte[12];
        Channel[] lan = getNetworkChannel();
        int curIpType = -1;

        for (int i=0;i<lan.length;i++)
        {
            if (lan[i].getPhysicalChannelNumber() == phyChNo) {
                ArrayList mechList = new ArrayList();
                lan[i].getIPEntry(mechList);
                if (mechList.size()>1)
                    curIpType = 0;
                else if (mechList.size() == 1) {
                    int type = ((Integer)mechList.get(0)).intValue();
                    if (type == 1)
                        curIpType = 1;
                    else if (type == 2)
                        curIpType = 2;
                    else if (type == 3)
                        curIpType = 3;
                }
            }
        }
        agent.ndPassThrough(cmd.setNetChannel(Tool.getIpByte(ip), Tool.
                                              getIpByte(mask),
                                              Tool.getIpByte(gateway), phyChNo,
                                              ipType, curIpType),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void setHostLun(int chlLogicalNum, int scsiId, int lunNum, int startIdx, int desCount, int LdLvId, int partNum) throws
        AgentException, EIException {
        byte [] dataBlock = new byte[8];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, LdLvId, 0, 4);
        Tool.setValue(dataBlock, partNum, 4, 1);
        Tool.setValue(dataBlock, 0, 5, 3);
        agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lunNum, startIdx, desCount, dataBlock), outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void deleteHostLun(int chlLogicalNum, int scsiId, int lunNum) throws AgentException, EIException {
        byte [] outputData = new byte[8];
        agent.ndPassThrough(cmd.deleteScsiLun(chlLogicalNum, scsiId, lunNum), outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void addHostLunFilter(int chlLogicalNum, int scsiId, int lun, int filterType, int writeMode, 
                                              int LdLvId, int partitionNo, String strMask, String strId, String strName) throws AgentException, EIException {
        byte [] mask = new byte[8];
        for (int i=7; i >= 0; i--)
            mask[7-i] = (byte)Integer.parseInt(strMask.substring(i*2, 2*(i+1)), 16);
        byte [] id = new byte[8];
        if (!supportIscsiIQN())
        {
            for (int i=7; i >= 0; i--)
                id[7-i] = (byte)Integer.parseInt(strId.substring(i*2, 2*(i+1)), 16);
        }
        int descriptor = (strMask.toLowerCase().equals("ffffffffffffffff")) ?
        		0 : 1 ; //no mask block when the mask is all ff
        int startDescriptor = descriptor;
        if (strName != null && strName.length() > 0) {
        	descriptor += (int) Math.floor(strName.length() / 8);
        	if (strName.length() % 8 != 0)
        		descriptor++;
        }
        //create blockdata
        byte [] dataBlock = new byte[20 * (descriptor + 1)];
        byte [] outputData = new byte[8];
        //set first 20 bytes
        Tool.setValue(dataBlock, filterType << 1 | writeMode << 2 | (descriptor == 0 ? 0 : 0x08), 0 , 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, LdLvId, 4, 4);
        Tool.setValue(dataBlock, partitionNo, 8, 1);
        Tool.setValue(dataBlock, 0, 9, 3);
        if (!supportIscsiIQN())
            Tool.setValue(dataBlock, id, 12, 8);
        else
            Tool.setValue(dataBlock, Integer.parseInt(strId, 16), 12, 8);
        if (!strMask.toLowerCase().equals("ffffffffffffffff"))
        {
        	Tool.setValue(dataBlock, (strName != null && strName.length() > 0) ?
        			0x08 : 0, 20, 1);
        	Tool.setValue(dataBlock, 0, 21, 11);
        	Tool.setValue(dataBlock, mask, 32, mask.length);
        }
        //set additional 20 bytes if needed
        for (int i = startDescriptor + 1, j=0; i     <= descriptor; i++, j++) {
        	if (i == descriptor) 
        		Tool.setValue(dataBlock, 0x01, 20*i, 1);
        	else 
        		Tool.setValue(dataBlock, 0x09, 20*i, 1);
        	Tool.setValue(dataBlock, 0, 20*i + 1, 11);
        	int startIdx = j * 8;
        	int endIdx = startIdx + 8;
        	if (strName.length() <= endIdx)
        		endIdx = strName.length();
        	byte [] nameBlock = strName.substring(startIdx, endIdx).getBytes();
        	Tool.setValue(dataBlock, nameBlock, 20*i + 0x0c, endIdx - startIdx);
        }
        agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun, 0xFFFF, descriptor + 1, dataBlock), 
        		outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void setChannelParameter(Channel chl, int index, int mask, int value) throws
    AgentException, EIException {
    	byte [] dataBlock = new byte[12];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, index, 0, 4);
        Tool.setValue(dataBlock, mask, 4, 4);
        Tool.setValue(dataBlock, value, 8, 4);
        agent.ndPassThrough(cmd.setChannelData(chl.getPhysicalChannelNumber(), 0, 0, 1, dataBlock),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void setChannelIscsiGroup(Channel chl, int index, int mask, int value) throws
    AgentException, EIException {
    	int maj = 0;
        int min = 0x02;
    	byte [] dataBlock = new byte[12];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, index, 0, 4);
        Tool.setValue(dataBlock, mask, 4, 4);
        Tool.setValue(dataBlock, value, 8, 4);
        agent.ndPassThrough(cmd.setChannelData(chl.getPhysicalChannelNumber(), 0, maj, min, dataBlock),
                            outputData, deviceID);
        int op = Tool.getInt(outputData, 2, 2);
        int status = Tool.getInt(outputData, 4, 2);
        int addstatus = Tool.getInt(outputData, 6, 2);
        if (status == 0x00 && addstatus == 0x01)
        	throw new EIException(status, addstatus, op);
        this.chkStatus(outputData);
    }
    
    public synchronized void setChannelScsiIds(Channel chl, int [] pids, int [] sids) throws
    AgentException, EIException {
    	int pidMap = 0;
    	int sidMap = 0;
    	int base = 0;
    	byte [] dataBlock = null;
        byte [] outputData = new byte[8];
        if ((chl.getChannelMode() & 1) == 0)
        {
        	int offset = 0;
        	if (sids != null && sids.length > 0) {
        		dataBlock = new byte[24];
        		Tool.setValue(dataBlock, 5, 0, 4);
        		Tool.setValue(dataBlock, 0, 4, 4);
        		Tool.setValue(dataBlock, sids[0], 8, 4);
        		offset = 12;
        	} else {
        		dataBlock = new byte[12];
        	}
        	Tool.setValue(dataBlock, 4, offset, 4);
            Tool.setValue(dataBlock, 0, offset + 4, 4);
            Tool.setValue(dataBlock, pids[0], offset + 8, 4);
        } else
        {
        	for (int i = 0; pids != null && i < pids.length; i++) {
        		base = (int) Math.ceil(pids[i] / 16);
        		pidMap |=  1 << (pids[i] - base * 16);
        	}
        	for (int i = 0; sids != null && i < sids.length; i++) {
        		base = (int) Math.ceil(sids[i] / 16);
        		sidMap |=  1 << (sids[i] - base * 16);
        	}
            if (chl.getChannelType() == Channel.FIBER)
            	dataBlock = new byte[24];
            else
            	dataBlock = new byte[12];
            Tool.setValue(dataBlock, 4, 0, 4);
            Tool.setValue(dataBlock, 0, 4, 4);
            Tool.setValue(dataBlock, pidMap, 8, 2);
            Tool.setValue(dataBlock, sidMap, 10, 2);
            if (chl.getChannelType() == Channel.FIBER) {
            	Tool.setValue(dataBlock, 3, 12, 4);
            	Tool.setValue(dataBlock, 0, 16, 4);
            	Tool.setValue(dataBlock, base << 5, 20, 4);
            }
        }
        int type = (chl.getChannelMode() & 1) + 1;
        int chlNum = chl.getLogicalChannelNumber();
        if (!chl.isDrive() && !chl.isHost()) {
        	type = 0;
        	chlNum = chl.getPhysicalChannelNumber();
        }
        agent.ndPassThrough(cmd.setChannelData(chlNum, type, 1, 1, dataBlock),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public void setChannelScsiIdInMap(Channel chl, byte [] idMap) throws
    AgentException, EIException {
    	byte [] dataBlock = null;
        byte [] outputData = new byte[8];
        if ((chl.getChannelMode() & 1) == 0)
        {
        	int offset = 0;
        	if (idMap.length == 2) {
        		dataBlock = new byte[24];
        		Tool.setValue(dataBlock, 5, 0, 4);
        		Tool.setValue(dataBlock, 0, 4, 4);
        		Tool.setValue(dataBlock, idMap[1], 8, 4);
        		offset = 12;
        	} else {
        		dataBlock = new byte[12];
        	}
        	Tool.setValue(dataBlock, 4, offset, 4);
            Tool.setValue(dataBlock, 0, offset + 4, 4);
            Tool.setValue(dataBlock, idMap[0], offset + 8, 4);
        } else
        {
        	dataBlock = new byte[12];
            Tool.setValue(dataBlock, 4, 0, 4);
            Tool.setValue(dataBlock, 0, 4, 4);
        	Tool.setValue(dataBlock, idMap, 8, idMap.length);
        	int type = (chl.getChannelMode() & 1) + 1;
            agent.ndPassThrough(cmd.setChannelData(chl.getLogicalChannelNumber(), type, 1, 1, dataBlock),
                    outputData, deviceID);
            this.chkStatus(outputData);
        }
    }
    
    public synchronized void addWwn(String strId, String strName) throws
    AgentException, EIException {
        byte [] id = new byte[8];
        for (int i=7; i >= 0; i--)
            id[7-i] = (byte)Integer.parseInt(strId.substring(i*2, 2*(i+1)), 16);
        int descriptor = (int) Math.floor(strName.length() / 8);
        if (strName.length() % 8 != 0)
        	descriptor++;
        //create blockdata
        byte [] dataBlock = new byte[12 * (descriptor + 1)];
        byte [] outputData = new byte[8];
        //set first 12 bytes
        Tool.setValue(dataBlock, 0x08, 0 , 1);
        Tool.setValue(dataBlock, 0x00, 1, 1);   //0x00
        Tool.setValue(dataBlock, 0xff, 2, 1);   //mask is all 0xff
        Tool.setValue(dataBlock, 0x00, 3, 1);   //0x00
        Tool.setValue(dataBlock, id, 4, 8);
        //set additional blocks
        for (int i = 1; i     <= descriptor; i++) {
        	if (i == descriptor) 
        		Tool.setValue(dataBlock, 0x01, 12*i, 1);
        	else 
        		Tool.setValue(dataBlock, 0x09, 12*i, 1);
        	Tool.setValue(dataBlock, 0, 12*i + 1, 3);
        	int startIdx = (i - 1) * 8;
        	int endIdx = startIdx + 8;
        	if (strName.length() <= endIdx)
        		endIdx = strName.length();
        	byte [] nameBlock = strName.substring(startIdx, endIdx).getBytes();
        	Tool.setValue(dataBlock, nameBlock, 12*i+ 4, endIdx - startIdx);
        }
        agent.ndPassThrough(cmd.addWwn(descriptor + 1, dataBlock), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void deleteWwn(int entryIndex) throws
    AgentException, EIException {
        byte [] outputData = new byte[8];
        agent.ndPassThrough(cmd.deleteWwn(entryIndex), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void scanScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.identifyScsiDevice(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void scanScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.scanScsiDevice(logicalChannelNumber, scsiId, scisLun, operation),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void addClearScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.addClearScsiDevice(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void lowLevelFormatDrive(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.lowLevelFormatDrive(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized int[] getFormatReadWriteStatus(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
        int[] ret = new int[2];
        ret[0] = Tool.getInt(outputData, 6, 2);
        ret[1] = Tool.getInt(outputData, 8, 1);
        return ret;
    }

    public synchronized void
            readWriteTestDrive(int logicalChannelNumber,
                               int scsiId, int scisLun, int operation,
                               int action, int modeFlag) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.readWriteTestDrive(logicalChannelNumber, scsiId, scisLun, operation, action, modeFlag), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void driveFormatReadWriteOp(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized int[] getFormatReadWriteProgress(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action), outputData, deviceID);
        if (Tool.getInt(outputData, 6, 2) != 1) { //status
            int[] ret = new int[2];
            ret[0] = -1;
            ret[1] = -1;
            return ret;
        }
        this.chkStatus(outputData);
        int[] ret = new int[2];
        ret[0] = Tool.getInt(outputData, 14, 2) & 0x0FFF; //complete
        ret[1] = Tool.getInt(outputData, 9, 1); //method
        return ret;
    }

    public synchronized void readEvent(int source, int severity, int index) throws
            AgentException, EIException {
        byte[] outputData = new byte[256];
        agent.ndPassThrough(cmd.readEvent(source, severity, index), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized int getServiceStatus() throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscGetService(0), outputData, deviceID);
        this.chkStatus(outputData);
        return Tool.getInt(outputData, 6, 2);
    }

    public synchronized void setServiceStatus() throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(this.cmd.miscGetService(1), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public void initAllSAFTEDevices() throws AgentException, EIException {
        initAllSAFTEDevices(this.SAFTEDevices);
    }

    public synchronized void initAllSAFTEDevices(ConcurrentHashMap SAFTEDevices) throws AgentException,
            EIException {
       initAllSAFTEDevices(SAFTEDevices, false);
    }

    /**
     * get unit descriptor list.
     * get unit configuration.
     * get device descriptor list.
     * get device configuration.
     * get device status.
     */
     public synchronized void initAllSAFTEDevices(
            ConcurrentHashMap SAFTEDevices, boolean update) throws
            AgentException, EIException {
        int[] unitDescriptor;
        int[] deviceDescriptor;
        SAFTEUnit unit;
        SAFTEDevice device;
        CopyOnWriteArrayList values;
        int I2CIndex = 0;
        int SESIndex = 0;
        SAFTEDevices.clear();
        // bit 0 of the target capabilities: SAF-TE units are available
        if ((this.getTargetCapabilities(0) & 1) == 1) {
        	if ((unitDescriptor = this.getLogicalUnitDescriptor()) != null)
        
        for (int i = 0; i < unitDescriptor.length; i++) {
            byte[] unitConfig = new byte[512];
            this.getLogicalUnitConfiguration(unitDescriptor[i], unitConfig);
            unit = new SAFTEUnit(this, unitConfig, unitDescriptor[i]);
            if (unit.typeCode == 0x03) {
                unit.I2CIndex = I2CIndex;
                I2CIndex++;
            } else if (unit.typeCode == 0x04) {
            	ArrayList chls = this.dataManager.getEIObjects(10);
            	boolean isEnclosure = false;
            	for (int c = 0; chls != null && c < chls.size(); c++) {
            		Channel chl = (Channel) chls.get(c);
            		if (chl.getPhysicalChannelNumber() == unit.channelNum) {
            			int chlType = chl.getChannelType();
                		if (chlType == Channel.SATA ||
                			chlType == Channel.SAS || 
                			chlType == Channel.PATA) {
                			isEnclosure = true;
                			break;
                		}
            		}
            	}
                unit.SESIndex = SESIndex;
                if (isEnclosure) {
                    if (SESIndex > 0) {
                    	unit.SESIndex = 0;
                        Iterator units = SAFTEDevices.keySet().iterator();
                        while (units.hasNext()) {
                            SAFTEUnit myUnit = (SAFTEUnit) units.next();
                            if (myUnit.typeCode == 0x04)
                                myUnit.SESIndex++;
                        }
                    }
                }   
                SESIndex++;
            }
            if (unit.typeCode <= 0x04) {
                if ((deviceDescriptor = this.getDeviceDescriptor(
                        unitDescriptor[i])) != null) {
                    for (int j = 0; j < deviceDescriptor.length; j++) {
                        byte[] deviceConfig = new byte[512];
                        this.getDeviceConfiguration(deviceDescriptor[j],
                                deviceConfig);
                        device = new SAFTEDevice(this, deviceConfig,
                                deviceDescriptor[j], unit).getDevice();
                        this.getDeviceStatus(device);
                        if (device.typeCode == 0x0b){
                        	try {
                                this.getDeviceConfigurationFruId(device, 0x22);
                            } catch (EIException ee) {
                            	supportFruId = false;
                            }
                        } else {
                        	try {
                        		this.getDeviceConfigurationFruId(device, 0x32);
                            } catch (EIException ee) {}
                        }
                        try {
	                        if ((values = (CopyOnWriteArrayList) SAFTEDevices.
	                             get(unit)) == null) {
	                            values = new CopyOnWriteArrayList();
	                            SAFTEDevices.put(unit, values);
	                        }
	                        values.add(device);
                        } catch (Exception ex) {
                        	ex.printStackTrace();
                        }
                        if (update)
                        	try {
                        		Thread.sleep(25);
                        	} catch (Exception ex) {}
                    }
                }
            }
        }
      }
    }

    public synchronized int getTargetCapabilities(int type) throws
            AgentException, EIException {
        int rc = 0;

        byte[] output = new byte[44];
        this.getControllerConfiguration(1, 1, tcmd.getTargetConfiguration(type), 
        							  output);
        rc = Tool.getInt(output, 12 + 8 + 12, 2);
        return rc;
    }

    public synchronized int[] getLogicalUnitDescriptor() throws AgentException, EIException {
        int[] rc = null;

        int type = 1; //all descriptor
        int classQualifier = 0; //no filter

        byte[] output = new byte[268];
        this.getControllerConfiguration(1, 
        								1, tcmd.getLogicalUnitDescriptor(type, 
        													  classQualifier), output);
        int count = Tool.getInt(output, 10 + 8 + 12, 2);
        rc = new int[count];
        for (int i = 0; i < count; i++) {
            rc[i] = Tool.getInt(output, 12 + 8 * i + 8 + 12, 4);
        }
        return rc;
    }
}
