package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.data.LdOpSetting;
import jalterix.data.SafteFruId;
import jalterix.message.CreateEICmd;
import jalterix.message.CreateGeneralTargetCmd;

import java.awt.Component;

import tool.Tool;

public class Device {
    CreateEICmd cmd;
    CreateGeneralTargetCmd tcmd;
    Agent agent;
    public Component creater;
    public int deviceID;
    public int type;
    public boolean support347FW = false;
    public boolean support348FW = false;
    public boolean support349FW = false;
    public boolean support351FW = false;
    public boolean support361FW = false;
    public LdOpSetting chkLdOp = null;

    //tmp for multi-scsi operation
    protected byte[] issuerecvData = null;


    public synchronized int[] getDeviceDescriptor(int unitDescriptor) throws AgentException,
        EIException {
        int byteOffset = 0x08;
        int deviceNum, rc[] = null;
        int type = 0x01;
        byte[] output = new byte[524];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getDeviceDescriptor(type, unitDescriptor),
                                        output);
        deviceNum = (int) Tool.getInt(output, 14 + byteOffset + 12, 2);
        rc = new int[deviceNum];
        for (int i = 0; i < deviceNum; i++) {
            rc[i] = (int) Tool.getInt(output, 16 + byteOffset + 8 * i + 12, 4);
        }
        return rc;
    }

    public synchronized void getGeneralUpdateSeqNum(byte[] outputData) throws AgentException,
        EIException {
        byte[] out = new byte[outputData.length + 12];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getGeneralUpdateSeqNum(), out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    /**
     *
     * @param descriptor :Shortened Descriptor or Unit Descriptor (LUN in low word), bit 31 of word 1 is set (L) then bit 30 of word 1 is set (S)
     * @param outputData
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getLogicalUnitConfiguration(int descriptor, byte[] outputData) throws
        AgentException, EIException {
        byte[] out = new byte[outputData.length + 12];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getLogicalUnitConfiguration(type, descriptor), out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    /**
     *
     * @param descriptor , Unit Descriptor or Shortened Descriptor
     * @param outputData
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getDeviceConfiguration(int descriptor, byte[] outputData) throws
        AgentException, EIException {
        byte[] out = new byte[outputData.length + 12];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getDeviceConfiguration(type, descriptor),
                                        out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    public synchronized void getDeviceConfigurationFruId(SAFTEDevice device, int type) throws
        AgentException, EIException {
        byte[] out = new byte[268];

        int totalLength = 0;
        //Query the FRU-ID size in SEP
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceConfigurationFruId(type, device.descriptor, 0,
            0), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                  Integer.toHexString(status).toUpperCase());
        }
        totalLength = device.getFruIdTotalLength(output);

        //Get all FRU-ID content
        int len = 512;
        int offset = 0;
        while (totalLength > 0) {
            out = new byte[552];
            this.getControllerConfiguration(0x01, 0x01,
                                            tcmd.getDeviceConfigurationFruId(type,
                device.descriptor, len, offset), out);
            output = tool.Tool.shiftByte(out, 12);
            status = (int) Tool.getInt(out, 16, 2);
            if (status != 0) {
                throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                      Integer.toHexString(status).toUpperCase());
            }

            device.parseFruId(output, offset);

            offset += len;
            totalLength -= len;
            out = null;
        }

        if (type == 0x22) {
            device.safteFruId = new SafteFruId(device.getFruIdByteArray(), this);
        }

    }

    public synchronized void getDeviceConfigurationFruId_OEM(SAFTEDevice device, int fruIdType) throws
        AgentException, EIException {
        byte[] out = new byte[268];

        int offset = 0;
        int totalLength = 0;
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceConfigurationFruId_OEM(0x22, device.descriptor,
            0, fruIdType, offset), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                  Integer.toHexString(status).toUpperCase());
        }

        totalLength = device.getFruIdTotalLength_OEM(output);
        int len = 512;
        while (totalLength > 0) {
            out = new byte[552];
            this.getControllerConfiguration(0x01, 0x01,
                                            tcmd.getDeviceConfigurationFruId_OEM(0x22,
                device.descriptor, len, 0x01, offset), out);
            byte[] output1 = tool.Tool.shiftByte(out, 12);
            status = (int) Tool.getInt(out, 16, 2);
            if (status != 0) {
                throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                      Integer.toHexString(status).toUpperCase());
            }

            device.parseFruId_OEM(output1, offset);
            offset += len;
            totalLength = device.getFruIdTotalLength_OEM(output);
            out = null;
        }

        device.safteFruId = new SafteFruId(device.getFruIdByteArray(), this);

    }

    public synchronized void getDeviceStatus(SAFTEDevice device) throws AgentException, EIException {
        byte[] out = new byte[268];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceStatus(device.descriptor,
                                                             device.dataFormatRevMaj,
                                                             device.dataFormatRevMin), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        device.parseStatus(output);
    }

    public synchronized void setDeviceConfiguration(int type, int descriptor, int index,
                                                    long value) throws AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfiguration(type, descriptor, index, value),
                                        out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0 && status != index) {
            throw new EIException(1, "General Targent Set Cmd Error");
        }
    }

    public synchronized void setDeviceConfigurationModeValue(int type, int descriptor, int index,
        int mask, long value) throws AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationModeValue(type, descriptor,
            index, mask, value), out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0 && status != index) {
            throw new EIException(1, "General Targent Set Cmd Mod Val Error");
        }
    }

    public synchronized void setDeviceConfigurationFruId(int descriptor, byte[] FruId) throws
        AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor,
                                            FruId.length), out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID First Cmd Error");
        }

        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor, FruId),
                                        out);
        status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID Subsequent Cmd Error");
        }

        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor, 0), out);
        status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID finish Cmd Error");
        }

    }

    public void setPollSafteDevicesStatus(long magicNo,
                                                  boolean canDoPollSafteDevs) {
        agent.io.setSESPollThreadUpdateSafteDeviceStatus(magicNo,
                canDoPollSafteDevs);
    }



       /**
            * Fill ATA Pass Through CmdCDB for Read or Write.
            * @param dataLength int
            * @return byte[]
            */
           public byte[] fillATA_PassthroughCmdCDB(int dataLength) {
               byte b[] = new byte[27];
               java.util.Arrays.fill(b, (byte) 0x00);
               b[2] = (byte) 0x02;
               b[4] = (byte) 0x07;
               b[5] = (byte) 0x07;
               b[7] = (byte) 0x07;
               b[9] = (byte) (dataLength & 0xFF);   // low byte of the data length
               b[11] = (byte) ( (dataLength >> 8) & 0xFF);   // high byte of the data length
               b[19] = (byte) 0x92;

                //Set even indexes 6..18 and indexes 20..26 to 1..7.
               for (int i = 0; i < 7; i++) {
                   b[6 + i * 2] = (byte) (i + 1);
                   b[20 + i] = (byte) (i + 1);
               }

               return b;
           }

    /**
     * Issue Simple Cmd, it issues a SCSI cmd in one operation.
     */
    public synchronized long issueSimpleCmd(int logChlNo,
                                            int deviceId,
                                            int deviceLUN, int Options, int senseDataLen,
                                            int dataTransferLen,
                                            int cmdTomeout,
                                            byte[] CDB_data) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[24 + CDB_data.length];
        byte[] outputData = new byte[20];
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        dataBlock[8] = (byte) logChlNo;
        dataBlock[9] = (byte) deviceId;
        dataBlock[10] = (byte) deviceLUN;
        dataBlock[12] = (byte) Options;
        dataBlock[14] = (byte) CDB_data.length;
        dataBlock[15] = (byte) senseDataLen;
        Tool.setValue(dataBlock, dataTransferLen, 16, 4);
        Tool.setValue(dataBlock, cmdTomeout, 20, 4);
        System.arraycopy(CDB_data, 0, dataBlock, 24, CDB_data.length);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(1, dataBlock), outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
        long cmdTag = (long) Tool.getLong(outputData, 12, 8);
        return cmdTag;
    }

    public synchronized int[] issueScsiCmdSend(long cmdTag, int offset, int dataLen,
                                               byte[] data, int dataOffset) throws
        AgentException, IssueScsiCmdException {
        byte[] dataBlock = new byte[24 + dataLen];
        byte[] outputData = new byte[28];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        Tool.setValue(dataBlock, dataLen, 20, 4);
        if (dataLen != 0 && data != null) {
            System.arraycopy(data, dataOffset, dataBlock, 24, dataLen);
        }
        this.agent.ndPassThrough(this.cmd.setIssueSCSICmd(2,
                                                          dataBlock), outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
        int[] offsetAndCopiedLen = new int[2];
        offsetAndCopiedLen[0] = (int) Tool.getInt(outputData, 20, 4);
        offsetAndCopiedLen[1] = (int) Tool.getInt(outputData, 24, 4);
        return offsetAndCopiedLen;
    }

    public synchronized int[] issueScsiCmdRecv(long cmdTag, int offset, int maxLength) throws
        AgentException, IssueScsiCmdException {
        byte[] dataBlock = new byte[24];
        byte[] outputData = new byte[28 + maxLength];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        Tool.setValue(dataBlock, maxLength, 20, 4);
        this.agent.ndPassThrough( (this.cmd.setIssueSCSICmd(3,
            dataBlock)), outputData, deviceID);

        chkIssueScsiCmdStatus(outputData);
        int[] offsetAndCopiedLen = new int[2];
        offsetAndCopiedLen[0] = (int) Tool.getInt(outputData, 20, 4);
        offsetAndCopiedLen[1] = (int) Tool.getInt(outputData, 24, 4);
        if (maxLength != 0) {
            issuerecvData = new byte[maxLength];
            System.arraycopy(outputData, 28, issuerecvData, 0, maxLength);
        }

        return offsetAndCopiedLen;
    }

    public synchronized byte[] issueScsiCmdGetResp(long cmdTag, int timeout,
                                                   int senseLen) throws AgentException,
        IssueScsiCmdException {
        byte[] senseData = new byte[senseLen];
        byte[] dataBlock = new byte[20];
        byte[] outputData = new byte[24 + senseLen];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, timeout, 16, 4);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(4, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);

        if (senseLen != 0) {
            System.arraycopy(outputData, 24, senseData, 0, senseLen);
        }
        return senseData;
    }

    public synchronized long issueScsiCmdPost(long postDataLength) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[12];
        byte[] outputData = new byte[20];
        Tool.setValue(dataBlock, postDataLength, 8, 4);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(9, dataBlock),
                                 outputData, deviceID);

        chkIssueScsiCmdStatus(outputData);
        long cmdTag = (long) Tool.getLong(outputData, 12, 8);
        return cmdTag;
    }

    public synchronized void issueScsiCmdIssueCmd(long cmdTag,
                                                  int offset,
                                                  int logChlNo,
                                                  int deviceId,
                                                  int deviceLUN, int Options, int senseDataLen,
                                                  int dataTransferLen,
                                                  int cmdTomeout,
                                                  byte[] CDB_data) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[36 + CDB_data.length];
        byte[] outputData = new byte[20];
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        dataBlock[20] = (byte) logChlNo;
        dataBlock[21] = (byte) deviceId;
        dataBlock[22] = (byte) deviceLUN;
        dataBlock[24] = (byte) Options;
        dataBlock[26] = (byte) CDB_data.length;
        dataBlock[27] = (byte) senseDataLen;
        Tool.setValue(dataBlock, dataTransferLen, 28, 4);
        Tool.setValue(dataBlock, cmdTomeout, 32, 4);
        System.arraycopy(CDB_data, 0, dataBlock, 36, CDB_data.length);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(10, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);

    }

    public synchronized void issueScsiCmdFreeResource(long cmdTag) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[16];
        byte[] outputData = new byte[20];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(11, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
    }

    public synchronized void ioChannelDiagnostics(int diagOpCode, int diagType,
                                                  int channelNo, int targetDeviceId,
                                                  int loopbackType, int multiple,
                                                  int compareData, int stopOnError,
                                                  long iterationCount, int payloadSize,
                                                  long payloadData,
                                                  byte[] outputData) throws AgentException,
        EIException {
        int modes = 0x00;
        byte[] dataBlock;
        //reset shutdown controller
        this.miscResetShutdownController(0x03);

        if (diagOpCode == 0x01) {
            dataBlock = new byte[4 + 32];
        } else {
            dataBlock = new byte[4 + 8];
        }
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        dataBlock[1] = (byte) 0x01;
        dataBlock[2] = (byte) 0x18;
        dataBlock[4] = (byte) 0x41;
        Tool.setValue(dataBlock, diagOpCode, 5, 1);
        Tool.setValue(dataBlock, diagType, 6, 1);
        Tool.setValue(dataBlock, channelNo, 8, 1);
        Tool.setValue(dataBlock, targetDeviceId, 9, 1);
        if (diagOpCode == 0x01) {
            if (diagType == 0x01 && loopbackType > 0) {
                modes += 0x01;
            }
            if (diagType == 0x09 && multiple > 0) {
                modes += 0x01;
            }
            if (compareData > 0) {
                modes += 0x10;
            }
            if (stopOnError > 0) {
                modes += 0x20;
            }
            Tool.setValue(dataBlock, modes, 12, 1);
            if (multiple > 0 && diagType == 0x09) {
                Tool.setValue(dataBlock, iterationCount, 16, 4);
                Tool.setValue(dataBlock, iterationCount, 20, 4);
            } else {
                Tool.setValue(dataBlock, iterationCount, 16, 8);
            }
            Tool.setValue(dataBlock, payloadSize, 24, 4);
            Tool.setValue(dataBlock, payloadData, 28, 8);
        }

        this.agent.ndPassThrough(dataBlock, outputData, deviceID);
        this.chkStatus(outputData);
    }

    public void close() throws AgentException {
        agent.logout();
        forceClose();
    }

    public void forceClose() {
        creater = null;
        agent.handler = null;
        this.agent.close();
        agent = null;
    }

    private void chkStatus(byte[] source) throws EIException {
        int op, status, addstatus;
        op = (int) Tool.getInt(source, 2, 2);
        status = (int) Tool.getInt(source, 4, 2);
        addstatus = (int) Tool.getInt(source, 6, 2);
        if (status != 0) {
            throw new EIException(status, addstatus, op);
        }
    }

    private void chkISCSIAddiStatus(byte[] source) throws EIException {
        int op, status, addStatus;
        op = (int) Tool.getInt(source, 2, 2);
        status = (int) Tool.getInt(source, 4, 2);
        addStatus = (int) Tool.getInt(source, 6, 2);
        if (status != 0) {
            throw new EIException(status, addStatus, op);
        }
    }

    private void chkIssueScsiCmdStatus(byte[] source) throws IssueScsiCmdException {
        int status, addStatusCode, ioOpStatus, targetStatus;
        ioOpStatus = 0x00;
        targetStatus = 0x00;
        status = (int) Tool.getInt(source, 4, 2);
        addStatusCode = (int) Tool.getInt(source, 6, 2);
        int opCode = ( (int) source[8]);
        String strStatus = "";
        if (status == 0) {
            strStatus = "Command/Operation completed successfully.";
        } else if (status == 1) {
            if (opCode == 3) {
                strStatus = "Command-in-progress.";
            } else {
                strStatus = "Busy";
            }
        } else if (status == 65535) {
            switch (addStatusCode) {
                case 0:
                    strStatus = "General invalid parameter.";
                    break;
                case 1:
                    strStatus = "Command tag not found (may hava timed out).";
                    break;
                case 2:
                    strStatus =
                        "Invalid Operation. Command tag was found but current command inconsistent with operation corresponding to command tag.";
                    break;
                case 3:
                    strStatus = "Command parameter error.";
                    break;
                default:
                    strStatus = "Not defined, status: " + status + " additional status: " +
                        addStatusCode;
                    break;
            }
        } else if (status == 65533) {
            if (addStatusCode == 0) {
                strStatus = "General insufficient resources.";
            } else if (addStatusCode == 1) {
                strStatus = "Maximum number of concurrent operations exceeded.";
            } else if (addStatusCode == 2) {
                strStatus =
                    "For \"Issue Simple Command\" or \"Post Data\" Set data length exceeds maximum supported length.";
            }
        } else if (status == 65532) {
            strStatus = "Not ready.";
        } else {
            strStatus = "Unknown issue";
        }

        if (opCode == 4) {
            ioOpStatus = ( (int) Tool.getInt(source, 20, 2));
            targetStatus = ( (int) source[22] & 0x00ff);
            switch (ioOpStatus) {
                case 0:
                    strStatus = "OK";
                    if (targetStatus != 0x00ff) {
                        strStatus = strStatus + ", and Target Status is " + targetStatus;
                    }
                    if (targetStatus == 0x02) {
                        IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
                        excp.status = status;
                        excp.addStatus = addStatusCode;
                        excp.ioOpStatus = ioOpStatus;
                        excp.targetStatus = targetStatus;
                        throw excp;
                    }
                    break;
                case 0x01:
                    strStatus = "Select timeout";
                    break;
                case 0x02:
                    strStatus = "Gross Target Error";
                    break;
                case 0x03:
                    strStatus = "Unexpected Disconnet";
                    break;
                case 0x09:
                    strStatus = "Parity Error";
                    break;
                case 0x11:
                    strStatus = "Command Timeout";
                    break;
                case 0x12:
                    strStatus = "Command Abort";
                    break;
                case 0x18:
                    strStatus = "Command Should be retried";
                    break;
                case 0x1f:
                    strStatus =
                        "Command was cleared from queue (e.q., due to other command failure). Can be retried.";
                    break;
                case 0x21:
                    strStatus = "Data Underrun encountered";
                    break;
                case 0x22:
                    strStatus = "Data Overrun encountered";
                    break;
                case 0x23:
                    strStatus = "Data Under/Overrun encountered";
                    break;
                case 0x7f:
                    strStatus = "Undefined error";
                    break;
                case 0xffff:
                    strStatus = "Command in progress.";
                    break;

            }
        }
        if (status == 0 && ioOpStatus == 0) {
            return;
        }
        IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
        excp.status = status;
        excp.addStatus = addStatusCode;
        if (opCode == 4) {
            excp.ioOpStatus = ioOpStatus;
            excp.targetStatus = targetStatus;
        }
        throw excp;
    }

    public boolean supportCrossCtlrMap() {
        boolean rc = false;
        if (getPage110() != null && getPage110().isSupportCrossCtlrLdMapLun()) {
            rc = true;
        }

        return rc;
    }

    public boolean supportIscsiGroup () {
	String fw = "03.15";
	float curEIvalue = Float.parseFloat(this.getEISpecVersion());

        return curEIvalue >= Float.parseFloat(fw);
    }

   public boolean supportPartitionName()
   {
   	String fw = "03.02";

	float curEIvalue = Float.parseFloat(this.getEISpecVersion());

	if (curEIvalue >= Float.parseFloat(fw)) {
	    return true;
	}

	return false;
   }


    //------------------the support flag --------------------------------------
    public void chkEIVersion(String curEI) {
        String fw347 = "02.31";
        String fw348 = "02.32";
        String fw349 = "02.33";
        String fw361 = "03.01";

        float curEIvalue = Float.parseFloat(curEI);

        if (curEIvalue >= Float.parseFloat(fw347)) {
            //support the 347 fw and after
            support351FW = true;
            support347FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw348)) {
            //support the 348 fw and after
            support348FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw349)) {
            //support the 349 fw and after
            support349FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw361)) {
            //support the 361 fw and after
            support361FW = true;
        }

    }

    public void initLDOpProperty(boolean isSupportLDMigration) {
        if (!support347FW) {
            //no migration validation for old version
            chkLdOp = new LdOpSetting();
        } else {
            chkLdOp = new LdOpSetting("ldOPSettingFW347.def", isSupportLDMigration);
        }

    }
}
