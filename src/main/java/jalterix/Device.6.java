package jalterix;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.PAGE00;
import jalterix.message.CreateEICmd;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class Device {

    Agent agent;

    CreateEICmd cmd;

    public int deviceID;

    public DataManager dataManager = new DataManager();

    private boolean supportDateTime = false;

    public synchronized ArrayList getPartitionAllList(long logicalVolumeId)
        throws AgentException, EIException {

        ArrayList partitionList = new ArrayList();

        if (!supportPartitionName()) {

            int maxPartCount =
                ((PAGE00) dataManager.getEIObject(1)).
                getIntValue(
                    "MaxSupportedPartitionCountPerLogicalVolume");

            // Remember to iterate over the header as well...16 + 16 each partition
            byte[] outputData = new byte[16 + 16 * maxPartCount];
            agent.ndPassThrough(cmd.getPartitionAllData(logicalVolumeId), outputData, deviceID);

            chkStatus(outputData);
            int totalPartCount = Tool.getInt(outputData, 8, 1);
            Tool.getInt(outputData, 10, 1);

            int offset = 16;
            for (int i = 0; i < totalPartCount; i++) {
                Vector rowData = new Vector();

                //start Sector    Sector number
                rowData.add(new Long(Tool.getLong(outputData, offset + (i * 16), 8) >> 11));

                //size            Sector count
                rowData.add(new Long(Tool.getLong(outputData, offset+ 8 + (i * 16), 8) >> 11));


                partitionList.add(rowData);
            }
        } else {

            int maxPartCount =
                ((PAGE00) dataManager.getEIObject(1)).
                getIntValue(
                    "MaxSupportedPartitionCountPerLogicalVolume");

            // Remember to iterate over the header as well...16 + 16 each partition
            byte[] outputData = new byte[16 + (16 * maxPartCount)];
            agent.ndPassThrough(cmd.getPartitionAllData(0, 0x02, logicalVolumeId),
                                outputData,
                                deviceID);

            chkStatus(outputData);

            int totalPartCount = Tool.getInt(outputData, 8, 1);
            Tool.getInt(outputData, 10, 1);
            Tool.getInt(outputData, 16, 2);
            int offset = Tool.getInt(outputData, 18, 2);

            for (int i = 0; i < totalPartCount; i++) {
                Vector rowData = new Vector();

                //start Sector    Sector number
                rowData.add(new Long(Tool.getLong(outputData, offset + (i * 16), 8) >> 11));

                //size            Sector count
                rowData.add(new Long(Tool.getLong(outputData, offset + 8 + (i * 16), 8) >> 11));

                partitionList.add(rowData);
            }
        }

        return partitionList;
    }

    public synchronized Vector getPartitionData(long logicalVolumeId, int partId)
        throws AgentException, EIException {

        System.out.println("partID=" + partId);
        int maxPartCount = ((PAGE00) dataManager.getEIObject(1)).
                getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
        byte[] outputData;
        System.out.println();
        outputData = new byte[16 + (16 * maxPartCount)];
        int status = 0;
        int PartCount = 1;
        do {

            agent.ndPassThrough(cmd.getPartitionData(0, 0x02, logicalVolumeId, partId),
                                outputData,
                                deviceID);
            PartCount = Tool.getInt(outputData, 8, 1);
            if (PartCount == 0) {
                throw new EIException(65,"While getting Partition Data");
            }

            status = Tool.getInt(outputData, 4, 2);
            if (status == 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (status == 1);
        try {
            chkStatus(outputData);

        } catch (Exception e){
            System.out.println("lvid="+logicalVolumeId);
            System.out.println("partid="+partId);
            e.printStackTrace();
        }

        Tool.getInt(outputData, 10, 1);
        Tool.getInt(outputData, 16, 2);
        int offset = Tool.getInt(outputData, 18, 2);

        int nameLength = Tool.getInt(outputData, 20, 2);
        int nameOffset = Tool.getInt(outputData, 22, 2);

        Vector rowData = new Vector();

        //start Sector    Sector number
        rowData.add(new Long(Tool.getLong(outputData, offset, 8) >> 11));

        //size            Sector count
        rowData.add(new Long(Tool.getLong(outputData, offset + 8, 8) >> 11));

        rowData.add(new String(Tool.getByte(outputData, nameOffset,
                                            nameLength)));

        return rowData;
    }

    public synchronized void updatePartitionData(Object ldlv, long ldlvid) throws
        AgentException, EIException {

        long partitionData[][] = null;
        String partitionName[] = null;
        Tool.printDebugMsg("going to update partition with LD id: " +
                           ldlvid);
        if (ldlv instanceof LogicalDrive) {
            LogicalDrive ld = (LogicalDrive) ldlv;
            if (ld.isInitOffline()) {
                partitionData = new long[1][3];
                partitionName = new String[1];
                partitionData[0][0] = 0;
                partitionData[0][1] = ld.getSizeToBeSize();
                partitionData[0][2] = 0;
                partitionName[0] = "";
                ld.partitionData = partitionData;
                ld.partitionName = partitionName;
                return;
            }
        }

        int maxPartCount = ( (PAGE00) dataManager.getEIObject(1)).getIntValue(
                "MaxSupportedPartitionCountPerLogicalVolume");
        // Remember to iterate over the header as well...16 + 16 each partition
        byte[] outputData = new byte[24 + (16 * maxPartCount)];
        Tool.printDebugMsg("doing to update partition with LD id: " +
                           ldlvid);

        if (supportPartitionName()) {
            agent.ndPassThrough(cmd.getPartitionAllData(0, 0x02, ldlvid),
                                outputData, deviceID);
        } else {
            agent.ndPassThrough(cmd.getPartitionAllData(ldlvid), outputData,
                                deviceID);
        }
        try {
            chkStatus(outputData);
        } catch (Exception e) {
            Tool.printDebugMsg("IT might have error");
            if (ldlv instanceof LogicalDrive) {
                LogicalDrive ld = (LogicalDrive) ldlv;
                partitionData = new long[1][3];
                partitionName = new String[1];
                partitionData[0][0] = 0;
                partitionData[0][1] = ld.getSizeToBeSize();
                partitionData[0][2] = 0;
                partitionName[0] = "";
                ld.partitionData = partitionData;
                ld.partitionName = partitionName;
                return;
            }
            e.printStackTrace();
        }

        Tool.printHexBytes(outputData,"data");
        int totalPartCount = Tool.getInt(outputData, 8, 1);

        if (supportPartitionName()) {

            partitionData = new long[totalPartCount][3];
            partitionName = new String[totalPartCount];
            int partBeginOffset = Tool.getInt(outputData, 18, 2);
            Tool.printDebugMsg("in name total Partition cont="+totalPartCount);
            for (int i = 0; i < totalPartCount; i++) {

                //start Sector number
                partitionData[i][0] = Tool.getLong(outputData,
                        partBeginOffset + (i * 16), 8) >> 11;

                //size            Sector count
                partitionData[i][1] = Tool.getLong(outputData,
                        partBeginOffset + 8 + (i * 16), 8) >> 11;
                Tool.printDebugMsg("partitionData "+i+" " +partitionData[i][0]+" " +partitionData[i][1]);
                try {
                    Tool.printDebugMsg("Getting partitionTag with ldlv"+ldlvid+" parid="+i);
                    partitionData[i][2] = this.getPartitionTag(ldlvid, i);


                } catch (EIException e) {
                    partitionData[i][2] = partitionData[i][0];
                }
                Tool.printDebugMsg("Getting partitionName with ldlv"+ldlvid+" parid="+i);
                partitionName[i] = (String) getPartitionData(ldlvid, i).get(2);
            }

        } else {
            Tool.printDebugMsg("no name total Partition cont="+totalPartCount);
            partitionData = new long[totalPartCount][3];
            int offset = 16;
            for (int i = 0; i < totalPartCount; i++) {
                //start Sector number
                partitionData[i][0] = Tool.getLong(outputData,
                        offset + (i * 16), 8) >> 11;

                //size            Sector count
                partitionData[i][1] = Tool.getLong(outputData,
                        offset + 8 + (i * 16), 8) >> 11;
                try {
                    partitionData[i][2] = this.getPartitionTag(ldlvid, i);
                } catch (EIException e) {
                    partitionData[i][2] = partitionData[i][0];
                }
            }
        }

        if (ldlv instanceof LogicalDrive) {
            ( (LogicalDrive) ldlv).partitionData = partitionData;
            if (supportPartitionName()) {
                ( (LogicalDrive) ldlv).partitionName = partitionName;
            }
        } else if (ldlv instanceof LogicalVolume) {
            ( (LogicalVolume) ldlv).partitionData = partitionData;
            if (supportPartitionName()) {
                ( (LogicalVolume) ldlv).partitionName = partitionName;
            }
        }
    }

    public synchronized int getPartitionAttributeFlags(long logicalVolumeId) throws
        AgentException, EIException {
        byte[] outputData = new byte[16];
        int ret;
        agent.ndPassThrough(cmd.getPartitionAllData(logicalVolumeId),
                          outputData, deviceID);
        chkStatus(outputData);
        ret = Tool.getInt(outputData, 12, 1);
        return ret;
    }

    public synchronized int[] getPartitionAttributeIdx(long logicalVolumeId,
            int partCount) throws AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = ( (Tool.getInt(outputData, 12, 1) & 0x20) == 0x20) ? 1 : 0;
        }

        return ret;
    }

    public synchronized int[] getPartitionAttributeFlags(long logicalVolumeId,
            int partCount) throws AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = Tool.getInt(outputData, 12, 1);
        }

        return ret;
    }

    public synchronized int getPartitionTag(long logicalVolumeId,
                                                 int partIndex) throws
        AgentException, EIException {

        byte[] outputData = new byte[16];


            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    partIndex), outputData, deviceID);
            chkStatus(outputData);
            return Tool.getInt(outputData,14,1);

    }

    public synchronized int[] getPartitionTags(long logicalVolumeId,
                                                 int partCount) throws
        AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = Tool.getInt(outputData,14,1);
        }

        return ret;
    }



    public synchronized void setPartition(long logicalVolumeId,
                                          ArrayList partList) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[16 * partList.size()];

        int offset = 0;
        int k = 0;
        for (Iterator i = partList.iterator(); i.hasNext(); ) {
            Vector v = (Vector) i.next();
            Long[] part = new Long[v.size()];
            v.toArray(part);

            // Shift left 11 to convert
            Tool.setValue(dataBlock, part[0].longValue() << 11,
                          offset + (16 * k), 8);
            Tool.setValue(dataBlock, part[1].longValue() << 11,
                          offset + 8 + (16 * k), 8);

            k++;
        }

        agent.ndPassThrough(cmd.setPartitionData(logicalVolumeId, dataBlock),
                            outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void setPartition(long logicalVolumeId, int partId,
                                          String name) throws AgentException,
        EIException {

        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.setPartitionData(logicalVolumeId, partId, name),
                            outputData, deviceID);

        chkStatus(outputData);
    }

    public synchronized void setDiskReserveSpace(int logicalChannelNumber,
                                                 int scsiId, int scsiLun,
                                                 int reserveSpace) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // set code 0x12
        Tool.setValue(dataBlock, 18, 0, 4);
        Tool.setValue(dataBlock, 0, 4, 4);
        Tool.setValue(dataBlock, reserveSpace, 8, 4);
        agent.ndPassThrough(cmd.setDisk(logicalChannelNumber, scsiId, scsiLun,
                                        dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void setDiskCopyAndReplace(int
        beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun,
                                                   int
        freeDiskLogicalChannelNumber, int freeDiskScsiId, int freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 3, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beCopiedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beCopiedScsiId, 5, 1);
        Tool.setValue(dataBlock, beCopiedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }
    public synchronized void setDiskCopyAndReplaceAbort(int
            beCopiedLogicalChannelNumber, int beCopiedScsiId,
            int beCopiedScsiLun,
            int
            freeDiskLogicalChannelNumber, int freeDiskScsiId,
            int freeDiskScsiLun) throws
            AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 129, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beCopiedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beCopiedScsiId, 5, 1);
        Tool.setValue(dataBlock, beCopiedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void setDiskClone(boolean replace, int
                                          beClonedLogicalChannelNumber,
                                          int beClonedScsiId, int beClonedScsiLun,
                                          int
                                          freeDiskLogicalChannelNumber,
                                          int freeDiskScsiId,
                                          int freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[15];

        // Byte 0: replace flag, bytes 4-6: source channel/ID/LUN
        if (replace)
            Tool.setValue(dataBlock, 1, 0, 1);
        else
            Tool.setValue(dataBlock, 0, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beClonedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beClonedScsiId, 5, 1);
        Tool.setValue(dataBlock, beClonedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, -1, 8, 1);
        Tool.setValue(dataBlock, 0, 9, 3);

        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);

    }

    public synchronized void setReplaceClone(int beClonedLogicalChannelNumber,
                                             int beClonedScsiId,
                                             int beClonedScsiLun,
                                             int
                                             freeDiskLogicalChannelNumber,
                                             int freeDiskScsiId, int
                                             freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 128, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beClonedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beClonedScsiId, 5, 1);
        Tool.setValue(dataBlock, beClonedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);

    }

    public Vector getTime() throws AgentException, EIException {
        Vector rc = new Vector();
        byte[] outputData = new byte[28];
        agent.ndPassThrough(cmd.getDateTime(), outputData, deviceID);
        chkStatus(outputData);
        Long time = new Long(Tool.getLong(outputData, 16, 4));
        Long boot = new Long(Tool.getLong(outputData, 8, 4));
        Integer zone = new Integer(outputData[20]);
        rc.add(time);
        rc.add(zone);
        rc.add(boot);
        supportDateTime = true;
        return rc;
    }

    public boolean isSupportDateTime() {
        return supportDateTime;
    }

    public synchronized void setDateTime(byte[] dataBlock) throws AgentException,
        EIException {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.setDateTime(dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    /*Misc function*/
    public synchronized void miscMuteBeeper() throws AgentException, EIException {

        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscMuteBeeper(), outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void miscFlushCache(int op) throws AgentException,
        EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscFlushCache(op), outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized int miscResetShutdownController(int operation) throws
        AgentException, EIException {
        byte[] outputData = new byte[8];
        int status;
        if (operation == 3) {
            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);

            int opCode = Tool.getInt(outputData, 2, 2);
            status = Tool.getInt(outputData, 4, 2);
            int adStatus = Tool.getInt(outputData, 6, 2);

            // Status 1 or 2 ends with an error
            if (status == 1 ||
                status == 2) {
                throw new EIException(status, adStatus, opCode);
            }
            else if (status == 3) {
                return status;
            } else {

                // Then issue the requested operation
                agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation), outputData, deviceID);
                opCode = Tool.getInt(outputData, 2, 2);
                status = Tool.getInt(outputData, 4, 2);
                adStatus = Tool.getInt(outputData, 6, 2);
                if (status != 0) {
                    throw new EIException(status, adStatus, opCode);
                }

                // Poll until the status is no longer 1 or 2
                do {
                    agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);
                    opCode = Tool.getInt(outputData, 2, 2);
                    status = Tool.getInt(outputData, 4, 2);
                    adStatus = Tool.getInt(outputData, 6, 2);
                } while ( (status == 1) ||
                         (status == 2));

                if (status != 3) {
                    throw new EIException(status, adStatus, opCode);
                }

            }

        } else if (operation == 2) {
            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData,
                           deviceID);

            int opCode = Tool.getInt(outputData, 2, 2);
            status = Tool.getInt(outputData, 4, 2);
            int adStatus = Tool.getInt(outputData, 6, 2);

            // Status 1 or 2 ends with an error
            if (status == 1 ||
                status == 2) {
                throw new EIException(status, adStatus, opCode);
            }
            else if (status != 0) {
                return status;
            } else {
                agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation), outputData, deviceID);
                opCode = Tool.getInt(outputData, 2, 2);
                status = Tool.getInt(outputData, 4, 2);
                adStatus = Tool.getInt(outputData, 6, 2);
                if (status != 0) {
                    throw new EIException(status, adStatus, opCode);
                }

                // Poll until the status is no longer 1 or 2
                do {
                    agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);
                    opCode = Tool.getInt(outputData, 2, 2);
                    status = Tool.getInt(outputData, 4, 2);
                    adStatus = Tool.getInt(outputData, 6, 2);
                } while ( (status == 1) ||
                         (status == 2));

                if (status != 3) {
                    throw new EIException(status, adStatus, opCode);
                }

            }

        } else {

            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation),  outputData, deviceID);
            status = Tool.getInt(outputData, 4, 2);
            return status;
        }
        return status;
    }

    public synchronized void miscRestoreFactoryDefault(int mode) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscRestoreFactoryDefault(mode), outputData, deviceID);
        chkStatus(outputData);
    }

}
