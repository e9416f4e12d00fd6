package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.PAGE00;
import jalterix.data.PAGE110;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.PAGE21;
import jalterix.data.PAGE24;
import jalterix.data.PAGE31;
import jalterix.data.PAGE41;
import jalterix.data.PAGE51;
import jalterix.data.PAGE52;
import jalterix.data.PAGE61;
import jalterix.data.PAGE62;
import jalterix.data.PAGE69;
import jalterix.data.PeripheralDevice;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class Device
{
	Agent agent;
	CreateEICmd cmd;
	public int deviceID;
	
	public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap(new HashMap());
	public DataManager dataManager = new DataManager();
	
	public synchronized int[] miscGetDataServiceLicenseRemainingDays() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        // 17: data service license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(17), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscGetMPIOLicenseRemainingDays() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        // 18: MPIO license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(18), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscGetMPIOLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[2];

        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(18), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 12, 4);
        info[1] = Tool.getInt(outputData, 16, 4) & 0x1;

        return info;
    }
	
	public synchronized int[] miscGetOfficialLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[5];

        // 0: official license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(0), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 16, 2);
        info[1] = Tool.getInt(outputData, 20, 2) & 0x1;
        info[2] = (Tool.getInt(outputData, 20, 2) & 0x2) >> 1;
        info[3] = Tool.getInt(outputData, 22, 2);
        info[4] = Tool.getInt(outputData, 24, 2);

        return info;
    }
	
	public synchronized int[] miscGetTrialLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[4];

        // 1: trial license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(1), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 16, 2);
        info[1] = Tool.getInt(outputData, 20, 2) & 0x1;
        info[2] = (Tool.getInt(outputData, 20, 2) & 0x2) >> 1;
        info[3] = Tool.getInt(outputData, 22, 2);

        return info;
    }
	
	public synchronized int[] miscDownloadLicense(int totalLen) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadLicenseKey(totalLen), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscDownloadLicense(byte[] dataBlock, int offset) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadLicenseKeyRecord(dataBlock, offset), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscActivateLicense() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscActivateLicenseKey(), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscActivateLTrail() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscActivateTrialKey(), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscDownloadFirmwareFirstRecord(int bootLength, int firmwareLength, int biosLength)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadFirmwareFirstRecord(bootLength, firmwareLength, biosLength), outputData,
                deviceID);

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscDownloadFirmwareSubsequentRecord(byte[] dataBlock, int offset, int length)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadFirmwareSubsequentRecord(dataBlock, offset, length), outputData, deviceID);

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized void miscInitDownloadCfgData(int length) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscInitDownloadCfgData(length), outputData, deviceID);
        chkStatus(outputData);
    }
	
	public synchronized int[] miscDownloadCfgDataRecord(byte[] dataBlock, int offset, int length) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscDownloadCfgDataRecord(dataBlock, offset, length), outputData, deviceID);
        int[] status = new int[2];

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional
        // status

        if (status[1] == 1)
        {
            miscResetShutdownController(1);
        }
        else if (status[1] != 1)
        {
            chkStatus(outputData);
        }

        return status;
    }
	
	public synchronized int miscInitUploadCfgData() throws AgentException, EIException
    {
        byte[] outputData = new byte[16];
        int totalLength = 0;

        agent.ndPassThrough(cmd.miscInitUploadCfgData(), outputData, deviceID);
        chkStatus(outputData);

        totalLength = Tool.getInt(outputData, 12, 4);

        return totalLength;
    }
	
	public synchronized byte[] miscGetUploadCfgDataRecord(int maxRecordLength, int offset) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[maxRecordLength + 16];

        agent.ndPassThrough(cmd.miscGetUploadCfgDataRecord(maxRecordLength, offset), outputData, deviceID);
        chkStatus(outputData);

        int len = Tool.getInt(outputData, 10, 2);
        byte[] rc = new byte[len];

        rc = Tool.getByte(outputData, 16, len);

        return rc;
    }
	
	public synchronized int[] miscSaveRestoreCfgData(int operation, boolean supportRestorePSWD, int opModifier)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[16];

        agent.ndPassThrough(cmd.miscSaveRestoreCfgData(operation, supportRestorePSWD, opModifier), outputData, deviceID);

        int[] status = new int[2];
        int status_new = Tool.getInt(outputData, 4, 2);// extended status
        int adStatus_new = Tool.getInt(outputData, 6, 2);// additional status

        status[0] = status_new;
        status[1] = adStatus_new;

        if ((status_new == 0) && (status_new != 0 || adStatus_new != 1))
        {
            // poll until the operation is no longer in progress
            do
            {
                agent.ndPassThrough(cmd.miscSaveRestoreCfgDataPollStatus(), outputData, deviceID);

                status_new = Tool.getInt(outputData, 4, 2);
                adStatus_new = Tool.getInt(outputData, 6, 2);
            }
            while (status_new == 0 && adStatus_new == 1);
            status[0] = status_new;
            status[1] = adStatus_new;

            return status;
        }
        return status;
    }
	
	public synchronized int miscGetSnOrMcOrFruId(int recordType, int operation) throws AgentException, EIException
    {
        byte[] outputData = new byte[16];
        int totalLength = 0;

        agent.ndPassThrough(cmd.miscGetSnOrMcOrFruId(recordType, operation), outputData, deviceID);
        chkStatus(outputData);

        totalLength = Tool.getInt(outputData, 12, 4); // Get total

        return totalLength;
    }
	
	public synchronized HashMap miscUploadSnOrMcOrFruId(int recordType, int operation, int maxRecordLength, int offset,
            int totalLength) throws AgentException, EIException
    {
        byte[] outputData = new byte[16 + totalLength]; // Get the data length
        agent.ndPassThrough(cmd.miscUploadSnOrMcOrFruId(recordType, operation, maxRecordLength, offset), outputData,
                deviceID);
        chkStatus(outputData);

        int Sn = 0;
        byte[] Mc = null;
        byte[] FruId = null;

        switch (recordType)
        {
        case 1:
            Sn = Tool.getInt(outputData, 16, 4);
            break;
        case 2:
            Mc = new byte[Tool.getInt(outputData, 16, 1)];
            Mc = Tool.getByte(outputData, 16 + 1, Tool.getInt(outputData, 16, 1));
            break;
        case 3:
            Sn = Tool.getInt(outputData, 16, 4);
            Mc = new byte[Tool.getInt(outputData, 16 + 4, 1)];
            Mc = Tool.getByte(outputData, 16 + 4 + 1, Tool.getInt(outputData, 16 + 4, 1));
            break;
        case 4:
            FruId = new byte[Tool.getInt(outputData, 16, 4)];
            FruId = Tool.getByte(outputData, 16 + 4, Tool.getInt(outputData, 16, 4));
            break;
        case 5:
            Sn = Tool.getInt(outputData, 16, 4);
            FruId = new byte[Tool.getInt(outputData, 16 + 4, 4)];
            FruId = Tool.getByte(outputData, 16 + 4 + 4, Tool.getInt(outputData, 16 + 4, 4));
            break;
        case 6:
            Mc = new byte[Tool.getInt(outputData, 16, 1)];
            Mc = Tool.getByte(outputData, 16 + 1, Tool.getInt(outputData, 16, 1));
            FruId = new byte[Tool.getInt(outputData, 16 + 1 + Tool.getInt(outputData, 16, 1), 4)];
            FruId = Tool.getByte(outputData, 16 + 1 + Tool.getInt(outputData, 16, 1) + 4, Tool.getInt(
                    outputData, 16 + 1 + Tool.getInt(outputData, 16, 1), 4));
            break;
        case 7:
            Sn = Tool.getInt(outputData, 16, 4);
            Mc = new byte[Tool.getInt(outputData, 16 + 4, 1)];
            Mc = Tool.getByte(outputData, 16 + 4 + 1, Tool.getInt(outputData, 16 + 4, 1));
            FruId = new byte[Tool.getInt(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1), 4)];
            FruId = Tool.getByte(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1) + 4,
                    Tool.getInt(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1), 4));
            break;
        }
        HashMap dataList = new HashMap();
        dataList.put(new Integer(0), new Integer(Sn));
        dataList.put(new Integer(1), Mc);
        dataList.put(new Integer(2), FruId);

        return dataList;
    }
	
	public synchronized void miscDownloadSnOrMcOrFruId(int totalDataLength, int recordType) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscDownloadSnOrMcOrFruId(totalDataLength, recordType), outputData, deviceID);
        chkStatus(outputData);
    }
	
	public synchronized void miscDownloadSnOrMcOrFruId(int recordType, int recordOffset, int recordLength,
            int controllerSn, byte[] ManufacturingCode, byte[] FruId) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd
                .miscDownloadSnOrMcOrFruId(recordType, recordOffset, recordLength, controllerSn, ManufacturingCode,
                        FruId), outputData, deviceID);
        chkStatus(outputData);
    }
	
	public String getModelName()
    {
        PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
        if(p18!=null)
        return p18.getModelName();
        else return "";
    }

	public String getControllerName()
    {
        PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
        if(p18!=null)
        return p18.getControllerName();
        else return "";
    }
	
	public String getLogoName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
		return p18.getLogoName();
	}
	
	public String getUIDName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
		return p18.getUIDName();
	}
	
	public long getUID(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
		return p18.getUID();
	}
	
	public String getVendorName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(2);
		return p18.getVendorName();
	}
	
	public String getFWVersion(){
		PAGE19 p19=(PAGE19)dataManager.getEIObject(18);
		return p19.getExFwVersion();
	}
	
	public String getEISpecVersion()
    {
        String rc = null;

        PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
        if (p00 == null)
        {
            // load page 0 on demand
            int[][] cfgPages = { { 0, 0, 0x60 }, };
            try
            {
                initControllerPagesData(cfgPages);
                p00=(PAGE00)dataManager.getEIObject(1);
                rc = p00.getEISpecVersion();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            rc = p00.getEISpecVersion();
        }

        return rc;
    }
	
	public String getBRVersion(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
		return p00.getBRVersion();
	}
	
	public int getCachesize(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
		return p00.getCacheSize();
	}
	
	public int getSerialNum(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
		return p00.getSerialNum();
	}
	
	public String getCPUType(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
		return p00.getCPUType();
	}
	
	public int getMemoryType(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(1);
		return p00.getMemoryType();
	}
	
	public PAGE00 getPage00()
    {
        return (PAGE00) dataManager.getEIObject(1);
    }
	
	public PAGE18 getPage18()
    {
        return (PAGE18) dataManager.getEIObject(2);
    }
	
	public PAGE19 getPage19()
    {
        return (PAGE19) dataManager.getEIObject(18);
    }
	
	public PAGE110 getPage110()
    {
        return (PAGE110) dataManager.getEIObject(220);
    }
	
	public PAGE21 getPage21()
    {
        return (PAGE21) dataManager.getEIObject(3);
    }
	
	public PAGE24 getPage24()
    {
        return (PAGE24) dataManager.getEIObject(17);
    }
	
	public PAGE31 getPage31()
    {
        return (PAGE31) dataManager.getEIObject(4);
    }
	
	public PAGE41 getPage41()
    {
        return (PAGE41) dataManager.getEIObject(5);
    }
	
	public PAGE51 getPage51()
    {
        return (PAGE51) dataManager.getEIObject(6);
    }
	
	public PAGE52 getPage52()
    {
        return (PAGE52) dataManager.getEIObject(7);
    }
	
	public PAGE61 getPage61()
    {
        return (PAGE61) dataManager.getEIObject(8);
    }
	
	public PAGE62 getPage62()
    {
        return (PAGE62) dataManager.getEIObject(9);
    }
	
	public PAGE69 getPage69()
    {
        return (PAGE69) dataManager.getEIObject(19);
    }
	
	public Channel[] getNetworkChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(10);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if(tt.getChannelType()==Channel.Network&&(tt.getChannelMode()&0x201)!=1)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	public Channel[] getDriveChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(10);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if((tt.getChannelMode()&0x01)==Channel.DRIVE)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	public Channel[] getHostChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(10);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if((tt.getChannelMode()&0x01)==Channel.HOST)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	public SAFTEDevice getSAFTEDevice(int unitType,int type,int index)
    {
    	return getSAFTEDevice(unitType,type,index,true);
    }
	
	public SAFTEDevice getSAFTEDevice(int unitType,int type,int index,boolean pri)
    {   
    	SAFTEDevice dev = null;
    	Iterator units = SAFTEDevices.keySet().iterator();
    	while(units.hasNext())
    	{
    		SAFTEUnit unit = (SAFTEUnit)units.next();
    		if(unit.typeCode==unitType)
    		{
    			Iterator devs = ((CopyOnWriteArrayList)SAFTEDevices.get(unit)).iterator(); 
        		while(devs.hasNext())
        		{
        			SAFTEDevice temp = (SAFTEDevice)devs.next();
        			if(index==-1)
        			{
        				if(temp.typeCode==type&&( ((temp.safteUnit.controllerState>>1)&1)==1?true:false )==(!pri))
        				{
        					dev = temp;
        					return dev;
        				}
        			}
        			else if(temp.typeCode==type&&temp.index==index&&( ((temp.safteUnit.controllerState>>1)&1)==1?true:false )==(!pri))
    				{
    					dev = temp;
    					return dev;
    				}
        		}
    		}
    	}
		
    	return dev;
    }

	public String getRedundantStatusString(){
		return ((PeripheralDevice)dataManager.getEIObject(14)).getRedundantStatusString();
	}

}
