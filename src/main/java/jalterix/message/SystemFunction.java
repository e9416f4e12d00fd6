/*
 * Exposes controller maintenance operations: beeper, cache flush, reset/shutdown, factory
 * defaults, firmware download and configuration download, upload, save and restore. Each call
 * forwards to the matching misc method of the Device given at construction. Arguments pass through
 * and results come back unchanged. The only added logic is a retry loop for subsequent firmware
 * records.
 */
package jalterix.message;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

public class SystemFunction {
    
    /**
     * Every method forwards to this device, so it must be non-null before any call.
     */
    Device device;
    
    public SystemFunction(Device device)
    {
        this.device = device;
    }
    
    public void MuteBeeper() throws AgentException,EIException
    {
        device.miscMuteBeeper();
    }
    
    public void FlushCache(int op) throws AgentException,EIException
    {
        device.miscFlushCache(op);
    }
    
    public int ResetShutDownEngageController(int operation) throws AgentException,EIException
    {
        return device.miscResetShutdownController(operation);
    }
    
    public void RestoreFactoryDefault(int mode) throws AgentException,EIException
    {
        device.miscRestoreFactoryDefault(mode);
    }
    
    public int[] DownloadFirmwareBootRecordFirstRecord(int brLen,int fwLen,int biosLen) throws AgentException,EIException
    {
        return device.miscDownloadFirmwareFirstRecord(brLen,fwLen,biosLen);
    }
    
    public int[] DownloadFirmwareBootRecordSubsequentRecord(byte[] data,int dlOffset,int length) throws AgentException,EIException
    {
        // There is no retry limit or delay: status 355 resends the same data, offset and length,
        // while any other AgentException, and any EIException, reaches the caller.
        while(true){
           try{
                return device.miscDownloadFirmwareSubsequentRecord(data,dlOffset,length);
            }catch(AgentException aEx) {
                aEx.printStackTrace();
                // Retry the record while the device reports status 355
                if(aEx.status == 355)
                {
                    continue;
                } else {
                    throw aEx;
                }
            }
        }
    }
    
    public void InitDownloadCfgData(int length) throws AgentException,EIException
    {
        device.miscInitDownloadCfgData(length);
    }
    
    public int[] DownloadCfgDataRecord(byte[] dataBlock, int offset, int length) throws AgentException,EIException
    {
        return device.miscDownloadCfgDataRecord(dataBlock,offset,length);
    }
    
    public int InitUploadCfgData() throws AgentException,EIException
    {
        int rc;
        rc = device.miscInitUploadCfgData();
        return rc;
    }
    
    public byte[] GetUploadCfgDataRecord(int maxRecordLength, int offset) throws AgentException,EIException
    {
        byte[] rc = null;
        rc = device.miscGetUploadCfgDataRecord(maxRecordLength, offset);
        return rc;
    }
    
    public int[] SaveRestoreCfgData(int operation, boolean supportRestorePSWD, int opModifier) throws AgentException,EIException
    {
        int[] rc = null;
        rc = device.miscSaveRestoreCfgData(operation, supportRestorePSWD, opModifier);
        return rc;
    }
}
