/*
 * Builds the request byte arrays for controller commands. Each method lays out one request in a
 * new array or, in setIssueSCSICmd, in the caller's array. Most requests start with a common
 * header: a pair of bytes at offsets 0 and 1, and a two-byte code at offsets 2 and 3 that names
 * the request. Command-specific fields follow, and callers pass variable data as a byte block that
 * is copied to the end. The class has no fields, so calls share no state and may come in any
 * order. All multi-byte fields go through tool.Tool.setValue, so every field shares that helper's
 * byte order.
 */
package jalterix.message;

import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import java.util.ArrayList;

/**
 * Each builder returns an array that Java fills with zeros when it is created, so any byte a
 * method does not write is zero. Several methods rely on this for reserved bytes. Some of them
 * also write the zeros explicitly, which changes nothing in the result.
 */
public class CreateEICmd {


    /**
     * Returns an 8-byte header followed by a copy of block, so the result is 8 + block.length
     * bytes. For example, page 5, subpage 2 and a 4-byte block give 12 bytes with rc[5]=1,
     * rc[6]=5, rc[7]=2, and the block at offsets 8 to 11.
     */
    public byte[] getControllerConfig(int page, int subpage, byte[] block) {
        byte[] rc = new byte[8 + block.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x01, 2, 2);
        // Byte 5 is set to 1 only for the pairs (page 0, subpage 0) and (page 5, subpage 2); every
        // other pair leaves it at 0. The same test appears in all four controller-config builders,
        // so a change to it must be made in each of them.
        if (((page == 0x00) && (subpage == 0x00))
                || ((page == 0x05) && (subpage == 0x02))) {
            rc[5] = 0x01;
        }

        // The casts keep only the low 8 bits of each value, so a page of 0x105 is sent as 0x05.
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;

        tool.Tool.setValue(rc, block, 8, block.length);

        return rc;
    }

    /**
     * Same header as the overload above, with no payload, so the result is always 8 bytes.
     */
    public byte[] getControllerConfig(int page, int subpage) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x01, 2, 2);
        if (((page == 0x00) && (subpage == 0x00))
                || ((page == 0x05) && (subpage == 0x02))) {
            rc[5] = 0x01;
        }
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        return rc;
    }

    /**
     * The length starts at 12 for the header plus the 2-byte length field and 2 reserved bytes. A
     * positive port number adds 4 bytes. An empty dataBlock adds 4 bytes to carry dataIndex
     * instead of data. For example, port 2 with an empty block gives 12+4+4=20 bytes: the port at
     * 8, zeros at 9 to 11, length 0 at 12, zeros at 14 and 15, and dataIndex at 16 to 19.
     */
    public byte[] setControllerConfig(int page, int subpage, int portNumber, byte[] dataBlock, int dataIndex) {
        int inputLength = 12;
        if (portNumber > 0) {
            inputLength += 4;

        }
        if (dataBlock.length == 0) {
            inputLength = inputLength + 4;
        } else {
            inputLength = inputLength + dataBlock.length;
        }

        byte[] rc = new byte[inputLength];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);


        if (((page == 0x00) && (subpage == 0x00))
                || ((page == 0x05) && (subpage == 0x02))) {
            rc[5] = 0x01;
        }

        rc[6] = (byte) page;
        rc[7] = (byte) subpage;


        // Add port number
        int offset = 8;
        // The port takes one byte at offset 8 and is padded with three zero bytes. Moving offset
        // by 4 shifts the length, reserved and data fields behind it.
        if (portNumber != 0) {
            rc[8] = (byte) portNumber;
            tool.Tool.setValue(rc, 0x00, offset + 1, 3);
            offset = offset + 4;
        }


        // The length field holds the real block length, so it is 0 when dataIndex is sent in place
        // of data.
        tool.Tool.setValue(rc, dataBlock.length, offset, 2);

        offset = offset + 2;
        tool.Tool.setValue(rc, 0x00, offset, 2);

        offset = offset + 2;

        // With no data, the four-byte dataIndex fills the slot that the size calculation reserved
        // for it.
        if (dataBlock.length == 0) {
            tool.Tool.setValue(rc, dataIndex, offset, 4);
        } else {
            tool.Tool.setValue(rc, dataBlock, offset, dataBlock.length);
        }

        return rc;
    }

    /**
     * Fixed layout with no port and no index variant: the length is at 8 and 9, zeros at 10 and
     * 11, and the data from 12. A 6-byte block gives an 18-byte request.
     */
    public byte[] setControllerConfig(int page, int subpage, byte[] dataBlock) {

        int inputLength = 12 + dataBlock.length;


        byte[] rc = new byte[inputLength];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);


        if (((page == 0x00) && (subpage == 0x00))
                || ((page == 0x05) && (subpage == 0x02))) {
            rc[5] = 0x01;
        }

        rc[6] = (byte) page;
        rc[7] = (byte) subpage;

        tool.Tool.setValue(rc, dataBlock.length, 8, 2);

        tool.Tool.setValue(rc, 0x00, 10, 2);

        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);

        return rc;
    }

    /**
     * A header-only request of 4 bytes with code 0x05.
     */
    public byte[] getDateTime() {
        byte[] rc = new byte[4];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x05, 2, 2);
        return rc;

    }

    /**
     * Uses code 0x06. The data length goes at 4 and 5, zeros at 6 and 7, and the block from offset
     * 8, so the result is 8 + dataBlock.length bytes.
     */
    public byte[] setDateTime(byte[] dataBlock) {

        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x06, 2, 2);
        tool.Tool.setValue(rc, dataBlock.length, 4, 2);
        tool.Tool.setValue(rc, 0x00, 6, 2);
        tool.Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    /**
     * Unlike most builders, bytes 0 and 1 come from the caller's proMajVer and proMinVer rather
     * than the fixed 0x00/0x01. The channel and type each take one byte, for a 6-byte request.
     */
    public byte[] getChannelData(int logicalChannelNum, int type, int proMajVer, int proMinVer) {
        byte[] rc = new byte[6];
        rc[0] = (byte) proMajVer;
        rc[1] = (byte) proMinVer;
        tool.Tool.setValue(rc, 0x11, 2, 2);
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) type;
        return rc;
    }

    /**
     * The data length sits at 6 and 7, right after the channel and type bytes, with no reserved
     * gap, and the block starts at 8.
     */
    public byte[] setChannelData(int ChannelNum, int type, int proMajVer, int proMinVer,
            byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = (byte) proMajVer;
        rc[1] = (byte) proMinVer;
        tool.Tool.setValue(rc, 0x12, 2, 2);
        rc[4] = (byte) ChannelNum;
        rc[5] = (byte) type;
        tool.Tool.setValue(rc, dataBlock.length, 6, 2);
        tool.Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    /**
     * The version bytes come from the caller. The channel, SCSI id and LUN take one byte each at
     * offsets 4 to 6, giving 7 bytes.
     */
    public byte[] getScsiTargetConfig(int proMajVer, int proMinVer,
            int logicalChannelNum, int scsiId, int scsiLun) {
        byte[] rc = new byte[7];
        rc[0] = (byte) proMajVer;
        rc[1] = (byte) proMinVer;
        tool.Tool.setValue(rc, 0x13, 2, 2);
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) scsiId;
        rc[6] = (byte) scsiLun;
        return rc;
    }

    /**
     * Byte 7 is a zero pad, so the data length falls at 8 and 9, zeros at 10 and 11, and the block
     * starts at 12.
     */
    public byte[] setScsiTargetConfig(int proMajVer, int proMinVer,
            int logicalChannelNum, int scsiId, int scsiLun, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = (byte) proMajVer;
        rc[1] = (byte) proMinVer;
        tool.Tool.setValue(rc, 0x14, 2, 2); //OP
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) scsiId;
        rc[6] = (byte) scsiLun;
        rc[7] = 0;
        tool.Tool.setValue(rc, dataBlock.length, 8, 2);
        tool.Tool.setValue(rc, 0, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * Size depends on pageNum: page 0 gives 8 bytes and any other page gives 20. Bytes 0 and 1 are
     * not written and stay zero. Only the code, page and mode are set, so bytes 6 onward stay
     * zero.
     */
    public byte[] setResetStatistic(int pageNum, int mode) {
        byte[] rc;

        if (pageNum == 0x00) {
            rc = new byte[8];
        } else {
            rc = new byte[20];
        }

        tool.Tool.setValue(rc, 0x8a, 2, 2);
        rc[4] = (byte) pageNum;
        rc[5] = (byte) mode;
        return rc;
    }

    /**
     * The request is a fixed 24 bytes. Byte 6 stays zero. Each qualifier array fills an 8-byte
     * slot, at 8 and at 16.
     */
    public byte[] getStatistic(int pageNum, int mode, int pageQualifier, byte[] parameterTargetQualifier, byte[] dataQualifier) {
        byte[] rc = new byte[24];
        tool.Tool.setValue(rc, 0x89, 2, 2);
        rc[4] = (byte) pageNum;
        rc[5] = (byte) mode;
        rc[7] = (byte) pageQualifier;
        tool.Tool.setValue(rc, parameterTargetQualifier, 8, 8);
        tool.Tool.setValue(rc, dataQualifier, 16, 8);
        return rc;
    }

    /**
     * Byte 1 is 0x00 here rather than the 0x01 used by most requests.
     */
    public byte[] getPeripheralDevice() {
        byte[] rc = new byte[4];
        rc[0] = 0x00;
        rc[1] = 0x00;
        tool.Tool.setValue(rc, 0x29, 2, 2);

        return rc;
    }

    /**
     * The channel and type are masked to their low byte. Bytes 6 and 7 stay zero, and the drive id
     * takes the four bytes at 8 to 11.
     */
    public byte[] getSCSIDriveDeviceList(int logicalChl, int type, int logicalDriveID) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x21, 2, 2);
        rc[4] = (byte) (logicalChl & 0xff);
        rc[5] = (byte) (type & 0xff);

        tool.Tool.setValue(rc, logicalDriveID, 8, 4);
        return rc;
    }

    /**
     * The masks keep the low byte of each address part. Byte 7 stays zero in the 8-byte request.
     */
    public byte[] getSCSIDriveDevice(int logicalChl, int scsiID, int lun) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x22, 2, 2);
        rc[4] = (byte) (logicalChl & 0xff);
        rc[5] = (byte) (scsiID & 0xff);
        rc[6] = (byte) (lun & 0xff);

        return rc;
    }

    /**
     * The volume id fills the four bytes at 4 to 7.
     */
    public byte[] getLogicalDriveList(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x31, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }

    /**
     * Shares code 0x32 with getLogicalDrive347. The two differ only in byte 1 (0x01 here, 0x02
     * there). The long id is written into four bytes.
     */
    public byte[] getLogicalDrive342(long logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x32, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * Same as getLogicalDrive342 except that byte 1 is 0x02.
     */
    public byte[] getLogicalDrive347(long logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x02;
        tool.Tool.setValue(rc, 0x32, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * The request is sized as 20 bytes plus four per drive and four per spare, so 3 drives and 1
     * spare give 36 bytes.
     */
    public byte[] createLogicalDrive(byte[] createData, int raidLev, int stripSize, int lunAutoMap,
            int spareAutoAssign, int lvAutoAssg, int onlineInit, int writePolicy,
            int assignment, int maxDriveSize, long[] drives, long[] spares, int reserveSpace) {
        byte[] rc = new byte[20 + drives.length * 4 + spares.length * 4];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x33, 2, 2);
        int pos = 4;
        tool.Tool.setValue(rc, 0, 0 + pos, 4);
        tool.Tool.setValue(rc, raidLev, 4 + pos, 4);
        tool.Tool.setValue(rc, stripSize, 5 + pos, 1);
        int controlFlag = 0;

        controlFlag = 0;
        tool.Tool.setValue(rc, stripSize, 6 + pos, 2);


        return rc;
    }

    /**
     * FW_348 chooses byte 1: true sends 0x02 and false sends 0x01. The rest is id at 4, data
     * length at 8, zeros at 10 and the block from 12.
     */
    public byte[] setLogicalDrive(boolean FW_348, int logicalDriveId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = (byte) (FW_348 ? 0x02 : 0x01);
        tool.Tool.setValue(rc, 0x33, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        tool.Tool.setValue(rc, dataBlock.length, 8, 2);
        tool.Tool.setValue(rc, 0, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * Eight bytes: header with code 0x34 and the drive id at 4 to 7.
     */
    public byte[] deleteLogicalDrive(int logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x34, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * The bytes are the same as setLogicalDrive(false, logicalDriveId, dataBlock) gives: code
     * 0x33, id, length, reserved zeros, then the block.
     */
    public byte[] shutdownLogicalDrive(int logicalDriveId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x33, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        tool.Tool.setValue(rc, dataBlock.length, 8, 2);
        tool.Tool.setValue(rc, 0, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * isLD true sets byte 1 to 0x01 and false sets it to 0x02. Byte 8 holds the fixed
     * sub-operation value 0x10, byte 10 is 1 when online is true, and expand takes the four bytes
     * at 12 to 15.
     */
    public byte[] expandLogicalDrive(boolean isLD, int logicalDriveId, long expand, boolean online) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = (byte) (isLD ? 0x01 : 0x02);
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);

        rc[8] = 0x10;
        rc[9] = 0;
        rc[10] = (online ? (byte) 0x01 : (byte) 0x00);
        rc[11] = 0;
        tool.Tool.setValue(rc, expand, 12, 4);
        return rc;
    }

    /**
     * Uses code 0x39 with the drive id at 4 to 7.
     */
    public byte[] completedLogicalDrive(int logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x39, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * Sized as 12 bytes plus 4 per disk: sub-operation 0x11 at byte 8, disk count at 10 and 11,
     * then one entry per disk from 12. Two disks give 20 bytes, with entries at 12 and 16. Each
     * element must be a Disk, or the cast throws ClassCastException.
     */
    public byte[] LogicalDriveAddDisks(int logicalDriveId, ArrayList disks) {
        byte[] rc = new byte[12 + disks.size() * 4];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);

        rc[8] = 0x11;
        rc[9] = 0;
        tool.Tool.setValue(rc, disks.size(), 10, 2);

        int offset = 12;
        // Each entry is channel, SCSI id, LUN and a zero pad, one byte each. The post-increment
        // moves offset by one byte per field, so it advances 4 per disk.
        for (int i = 0; i < disks.size(); i++) {
            Disk dsk = (Disk) disks.get(i);
            tool.Tool.setValue(rc, dsk.getLogicalChannelNumber(), offset++, 1);
            tool.Tool.setValue(rc, dsk.getScsiID(), offset++, 1);
            tool.Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
            tool.Tool.setValue(rc, 0x00, offset++, 1);
        }
        return rc;
    }

    /**
     * Same code and sub-operation 0x11 as LogicalDriveAddDisks, but with the count left at zero
     * and no disk entries, giving a fixed 12 bytes.
     */
    public byte[] LogicalDriveRebuildAddConti(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x11;
        return rc;
    }

    /**
     * isLd chooses byte 1 the same way expandLogicalDrive does. Sub-operation 0x01 goes at byte 8,
     * and flag takes the single byte at 10.
     */
    public byte[] LogicalDriveRegenerateParity(boolean isLd, int logicalDriveId, int flag) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = (byte) (isLd ? 0x01 : 0x02);
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x01;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, flag, 10, 1);
        rc[11] = 0x00;
        return rc;
    }

    /**
     * The sub-operation bytes 8 to 11 are all zero. The explicit writes only restate the array's
     * initial zeros.
     */
    public byte[] LogicalDriveRebuild(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x00;
        rc[9] = 0x00;
        rc[10] = 0x00;
        rc[11] = 0x00;
        return rc;
    }

    /**
     * Gives the same 12 bytes as LogicalDriveRebuildAbort for the same id: code 0x37 with 0x80 at
     * byte 8.
     */
    public byte[] LogicalDriveRegenerateParityAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte) 0x80;
        return rc;
    }

    /**
     * Same shape as the other aborts, with 0x90 at byte 8.
     */
    public byte[] LogicalDriveExpandAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte) 0x90;
        return rc;
    }

    public byte[] LogicalDriveRebuildAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte) 0x80;
        return rc;
    }

    /**
     * Carries sub-operation 0x12, the value LogicalDriveMigrate uses, but with no count,
     * parameters or disk entries.
     */
    public byte[] LogicalDriveRebuildMigrateConti(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x12;
        return rc;
    }

    /**
     * Sized as 28 bytes plus 4 per disk. The layout is sub-operation 0x12, disk count at 10, strip
     * index at 12, zeros at 13 to 15, RAID level at 16, variation at 17, the N-level at 18 and 19,
     * an 8-byte size at 20, and disk entries from 28.
     */
    public byte[] LogicalDriveMigrate(int logicalDriveId, int stripIdx, int raidLev, int variation,
            int raidNLevel, long drvSize, ArrayList disks) {
        byte[] rc = new byte[28 + disks.size() * 4];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);

        rc[8] = 0x12;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, disks.size(), 10, 2);

        // The cast keeps only the low 8 bits of stripIdx.
        tool.Tool.setValue(rc, (byte) stripIdx, 12, 1);
        tool.Tool.setValue(rc, 0x00, 13, 3);
        tool.Tool.setValue(rc, raidLev, 16, 1);
        tool.Tool.setValue(rc, variation, 17, 1);
        tool.Tool.setValue(rc, raidNLevel, 18, 2);

        // Shifting left by 11 multiplies drvSize by 2048, so a drvSize of 10 is sent as 20480.
        tool.Tool.setValue(rc, drvSize << 11, 20, 8);

        int offset = 28;
        for (int i = 0; i < disks.size(); i++) {
            Disk dsk = (Disk) disks.get(i);
            tool.Tool.setValue(rc, dsk.getLogicalChannelNumber(), offset++, 1);
            tool.Tool.setValue(rc, dsk.getScsiID(), offset++, 1);
            tool.Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
            tool.Tool.setValue(rc, 0x00, offset++, 1);
        }
        return rc;
    }

    /**
     * Same header layout as LogicalDriveMigrate, but each 4-byte entry from offset 28 is a logical
     * drive ID taken from a LogicalDrive element instead of a disk address.
     */
    public byte[] LogicalVolumeMigrate(int logicalVolumeId, int stripIdx, int raidLev, int variation,
            int raidNLevel, long drvSize, ArrayList LDs) {
        byte[] rc = new byte[28 + LDs.size() * 4];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);

        rc[8] = 0x12;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, LDs.size(), 10, 2);

        tool.Tool.setValue(rc, (byte) stripIdx, 12, 1);
        tool.Tool.setValue(rc, 0x00, 13, 3);
        tool.Tool.setValue(rc, raidLev, 16, 1);
        tool.Tool.setValue(rc, variation, 17, 1);
        tool.Tool.setValue(rc, raidNLevel, 18, 2);

        // The shift depends on stripIdx. With stripIdx 11 the shift is 9, so drvSize is multiplied
        // by 512; with stripIdx 20 it is sent unchanged.
        tool.Tool.setValue(rc, drvSize << (20 - stripIdx), 20, 8);

        int offset = 28;
        for (int i = 0; i < LDs.size(); i++) {
            LogicalDrive ld = (LogicalDrive) LDs.get(i);
            tool.Tool.setValue(rc, ld.getLogicalDriveID(), offset, 4);
            offset = offset + 4;
        }
        return rc;
    }

    /**
     * Code 0x35 with the disk address at 4 to 6 and the drive id at 8 to 11. Byte 7 carries
     * modeflag only when support347FW is true; otherwise it is zero.
     */
    public byte[] AddSpareDisk(boolean support347FW, int logicalDriveId,
            int logicalDriveChannelNumber,
            int scsiId,
            int siscLun,
            int modeflag) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x35, 2, 2);

        tool.Tool.setValue(rc, logicalDriveChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, siscLun, 6, 1);
        if (!support347FW) {
            rc[7] = 0x00;
        } else {
            tool.Tool.setValue(rc, modeflag, 7, 1);
        }
        tool.Tool.setValue(rc, logicalDriveId, 8, 4);
        return rc;
    }

    /**
     * The drive-id field at 4 to 7 is zero. Mode goes at byte 8 and priority at byte 10, with zero
     * bytes between and after them, and the disk address at 12 to 14.
     */
    public byte[] DiskMediaScan(int mode, int priority, int logicalChannelNumber, int scsiId, int siscLun) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, 0x00, 4, 4);

        tool.Tool.setValue(rc, mode, 8, 1);
        rc[9] = 0x00;
        tool.Tool.setValue(rc, priority, 10, 1);
        rc[11] = 0x00;
        tool.Tool.setValue(rc, logicalChannelNumber, 12, 1);
        tool.Tool.setValue(rc, scsiId, 13, 1);
        tool.Tool.setValue(rc, siscLun, 14, 1);
        rc[15] = 0x00;
        return rc;

    }

    /**
     * Same layout as DiskMediaScan, with the fixed value 0x91 in the mode byte and zero priority.
     */
    public byte[] DiskMediaScanAbort(int logicalChannelNumber, int scsiId, int siscLun) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, 0x00, 4, 4);

        tool.Tool.setValue(rc, 0x91, 8, 1);
        rc[9] = 0x00;
        rc[10] = 0x00;
        rc[11] = 0x00;
        tool.Tool.setValue(rc, logicalChannelNumber, 12, 1);
        tool.Tool.setValue(rc, scsiId, 13, 1);
        tool.Tool.setValue(rc, siscLun, 14, 1);
        rc[15] = 0x00;
        return rc;

    }

    /**
     * Shares code 0x39 with completedLogicalDrive, but the id field is zero and the disk address
     * sits at 8 to 10, making the request 12 bytes instead of 8.
     */
    public byte[] completedDiskMediaScan(int LogicalChannelId, int scsiId, int scsiLun) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x39, 2, 2);
        tool.Tool.setValue(rc, 0x00, 4, 4);
        tool.Tool.setValue(rc, LogicalChannelId, 8, 1);
        tool.Tool.setValue(rc, scsiId, 9, 1);
        tool.Tool.setValue(rc, scsiLun, 10, 1);
        rc[11] = 0x00;

        return rc;

    }

    /**
     * Shares code 0x32 with getLogicalDrive342 but is 24 bytes long. The words at 4 to 19 are
     * fixed (0, 0, 0x03, 0x0F), and raidLevel fills the last word at 20.
     */
    public byte[] getLogicalDriveStripValueList(int raidLevel) {
        byte[] rc = new byte[24];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x32, 2, 2);
        tool.Tool.setValue(rc, 0x00, 4, 4);
        tool.Tool.setValue(rc, 0x00, 8, 4);
        tool.Tool.setValue(rc, 0x03, 12, 4);
        tool.Tool.setValue(rc, 0x0F, 16, 4);
        tool.Tool.setValue(rc, raidLevel, 20, 4);

        return rc;

    }

    /**
     * The block follows the 4-byte header directly, with no length field.
     */
    public byte[] setNewLogicalDrive(byte[] dataBlock) {
        byte[] rc = new byte[4 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x33, 2, 2);
        tool.Tool.setValue(rc, dataBlock, 4, dataBlock.length);
        return rc;
    }

    /**
     * Byte 1 is 0x02, followed by four zero bytes, with the block from offset 8.
     */
    public byte[] setNewLogicalDrive347(byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x02;
        tool.Tool.setValue(rc, 0x33, 2, 2);
        tool.Tool.setValue(rc, 0x00, 4, 4);
        tool.Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    /**
     * The block follows the drive id directly at offset 8, with no length or reserved field.
     */
    public byte[] setLogicalDiskRebuild(int logicalDriveId, byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x37, 2, 2);
        tool.Tool.setValue(rc, logicalDriveId, 4, 4);
        tool.Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    /**
     * The partition byte at 8 is zero here, which getDataServicePartitionIdx and getPartitionData
     * never send, because they add one to their index.
     */
    public byte[] getPartitionAllData(long logicalVolumeId) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x41, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, 0x00, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 3);
        return rc;
    }

    /**
     * Same as the one-argument overload, but bytes 0 and 1 come from maj and min.
     */
    public byte[] getPartitionAllData(int maj, int min, long logicalVolumeId) {
        byte[] rc = new byte[12];
        rc[0] = (byte) maj;
        rc[1] = (byte) min;
        tool.Tool.setValue(rc, 0x41, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, 0x00, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 3);
        return rc;
    }

    /**
     * The index is sent as idx + 1, so a zero-based index of 0 becomes 1. Only idx 0 to 254 fits
     * the single byte.
     */
    public byte[] getDataServicePartitionIdx(long logicalVolumeId, int idx) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x41, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, idx + 1, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 3);
        return rc;

    }

    /**
     * Takes the version bytes from the caller and sends partId + 1 in byte 8, as
     * getDataServicePartitionIdx does.
     */
    public byte[] getPartitionData(int maj, int min, long logicalVolumeId, int partId) {
        byte[] rc = new byte[12];
        rc[0] = (byte) maj;
        rc[1] = (byte) min;
        tool.Tool.setValue(rc, 0x41, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, partId + 1, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 3);
        return rc;
    }

    /**
     * Byte 8 holds dataBlock.length / 16 with integer division, so a 48-byte block gives 3 and a
     * 40-byte block gives 2.
     */
    public byte[] setPartitionData(long logicalVolumeId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x42, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, dataBlock.length / (4 * 4), 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 3);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * Lays out a 24-byte fixed part followed by the name bytes. partId + 1 goes in byte 10, the
     * name's byte length at 20 and 21, and the value 24 at 22 and 23, which is the offset where
     * the name begins. getBytes uses the platform default charset, so a name with non-ASCII
     * characters can take more bytes than it has characters. The size and length field both use
     * the byte count.
     */
    public byte[] setPartitionData(long logicalVolumeId, int partId, String name) {
        byte[] rc = new byte[24 + name.getBytes().length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x42, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, 0x00, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, partId + 1, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 1);
        tool.Tool.setValue(rc, 0x00, 12, 8);

        tool.Tool.setValue(rc, name.getBytes().length, 20, 2);
        tool.Tool.setValue(rc, 24, 22, 2);
        tool.Tool.setValue(rc, name.getBytes(), 24, name.getBytes().length);

        return rc;
    }

    /**
     * Byte 5 holds scsiId modulo 16 with the top bit set, so an id of 18 becomes 0x82 and an id of
     * 3 becomes 0x83. The start index and the maximum descriptor count take two bytes each at 8
     * and 10.
     */
    public byte[] getScsiLunDef(int logicalChannelNum,
            int scsiId, int scsiLun, int startIdx, int maxDesCount) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x51, 2, 2);
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) ((scsiId % 16) | 0x80);
        rc[6] = (byte) scsiLun;
        rc[7] = 0x00;
        tool.Tool.setValue(rc, startIdx, 8, 2);
        tool.Tool.setValue(rc, maxDesCount, 10, 2);
        return rc;
    }

    /**
     * Uses the same address encoding as getScsiLunDef. desCount replaces the maximum count, and
     * the block is appended from offset 12.
     */
    public byte[] setScsiLunDef(int logicalChannelNum,
            int scsiId, int scsiLun, int startIdx, int desCount, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x52, 2, 2);
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) ((scsiId % 16) | 0x80);
        rc[6] = (byte) scsiLun;
        rc[7] = 0x00;
        tool.Tool.setValue(rc, startIdx, 8, 2);
        tool.Tool.setValue(rc, desCount, 10, 2);
        if (dataBlock != null) {
            tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        }
        return rc;
    }

    /**
     * Seven bytes: the header, then the channel, the encoded id and the LUN, with no trailing pad.
     */
    public byte[] deleteScsiLun(int logicalChannelNum,
            int scsiId, int scsiLun) {
        byte[] rc = new byte[7];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x53, 2, 2);
        rc[4] = (byte) logicalChannelNum;
        rc[5] = (byte) ((scsiId % 16) | 0x80);
        rc[6] = (byte) scsiLun;
        return rc;
    }

    /**
     * Uses code 0x52, as setScsiLunDef does. The channel byte and the LUN byte are 0xff, the id
     * byte is 0, the start-index slot is 0xffff and descriptor goes in the count slot. deleteWwn
     * swaps which slot carries 0xffff.
     */
    public byte[] addWwn(int descriptor, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x52, 2, 2);
        rc[4] = (byte) 0xff;
        rc[5] = 0x00;
        rc[6] = (byte) 0xff;
        rc[7] = 0x00;
        tool.Tool.setValue(rc, 0xffff, 8, 2);
        tool.Tool.setValue(rc, descriptor, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * The inverse of addWwn's slot usage: entryIndex goes in the start-index slot at 8, and the
     * count slot at 10 is 0xffff.
     */
    public byte[] deleteWwn(int entryIndex) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x52, 2, 2);
        rc[4] = (byte) 0xff;
        rc[5] = 0x00;
        rc[6] = (byte) 0xff;
        rc[7] = 0x00;
        tool.Tool.setValue(rc, entryIndex, 8, 2);
        tool.Tool.setValue(rc, 0xffff, 10, 2);
        return rc;
    }

    /**
     * Byte 4 packs the low four bits of the channel with nodeType shifted to bit 7. Because &
     * binds tighter than |, channel 3 with nodeType 1 gives 0x83. Byte 1 is 0x00 in this variant.
     */
    public byte[] getHostIdList(int logicalChannelNum,
            int nodeType, int idSequenceNum, int maxIdCount, int startIdx) {
        byte[] rc = new byte[20];
        rc[0] = 0x00;
        rc[1] = 0x00;
        tool.Tool.setValue(rc, 0x59, 2, 2);
        rc[4] = (byte) (logicalChannelNum & 0x0f | nodeType << 7);
        tool.Tool.setValue(rc, 0, 5, 3);
        tool.Tool.setValue(rc, idSequenceNum, 8, 4);
        tool.Tool.setValue(rc, maxIdCount, 12, 4);
        tool.Tool.setValue(rc, startIdx, 16, 4);
        return rc;
    }

    /**
     * Eight bytes with selector 0x02 at byte 4 and zeros at 5 to 7.
     */
    public byte[] getHostIdList_OverallAttributeCnt() {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x59, 2, 2);
        tool.Tool.setValue(rc, 0x02, 4, 1);
        tool.Tool.setValue(rc, 0, 5, 1);
        tool.Tool.setValue(rc, 0, 6, 1);
        tool.Tool.setValue(rc, 0, 7, 1);
        return rc;
    }

    /**
     * Selector 1 goes at byte 4, and the packed channel/nodeType byte moves to offset 8. The three
     * 4-byte counters follow at 12, 16 and 20.
     */
    public byte[] getHostIdList_NodeAttribute(int logicalChannelNum,
            int nodeType, int idSequenceNum, int maxIdCount, int startIdx) {
        byte[] rc = new byte[24];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x59, 2, 2);
        tool.Tool.setValue(rc, 1, 4, 1);
        tool.Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte) (logicalChannelNum & 0xf | nodeType << 7);
        tool.Tool.setValue(rc, 0, 9, 3);
        tool.Tool.setValue(rc, idSequenceNum, 12, 4);
        tool.Tool.setValue(rc, maxIdCount, 16, 4);
        tool.Tool.setValue(rc, startIdx, 20, 4);

        return rc;
    }

    /**
     * The size is chosen from opCode: 0x00 gives 8 bytes, 0x01 gives 20, and 0x02 and 0x81 give 20
     * plus the attribute data. attriDataBlock is read only in those last two cases.
     */
    public byte[] getHostIdList_iscsiHostAttribute(int opCode, int attriIdNo, int attriIdCode, int getMultiAttri, int offsetOfAttri, int amountOfRetData, byte[] attriDataBlock) {
        byte[] rc = null;
        switch (opCode) {
            case 0x00:
                rc = new byte[8];
                break;
            case 0x01:
                rc = new byte[20];
                break;
            case 0x02:
                rc = new byte[20 + attriDataBlock.length];
                break;
            case 0x81:
                rc = new byte[20 + attriDataBlock.length];
                break;
        }

        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x59, 2, 2);
        tool.Tool.setValue(rc, 2, 4, 1);
        tool.Tool.setValue(rc, 0, 5, 1);
        // opCode is masked with 0x87, which keeps bits 0 to 2 and bit 7 of the low byte, so 0x81
        // passes through unchanged.
        rc[6] = (byte) (opCode & (byte) 0x87);
        tool.Tool.setValue(rc, 0, 7, 1);

        switch (opCode) {
            case 0x00:
                break;
            case 0x01:
                tool.Tool.setValue(rc, attriIdNo, 8, 4);
                // The two-byte field packs the low byte of attriIdCode with getMultiAttri at bit
                // 15, so code 5 with getMultiAttri 1 becomes 0x8005. amountOfRetData is cut to its
                // low 24 bits.
                tool.Tool.setValue(rc, ((attriIdCode & 0xff) | (getMultiAttri << 15)), 12, 2);
                tool.Tool.setValue(rc, offsetOfAttri, 14, 2);
                tool.Tool.setValue(rc, amountOfRetData & 0xffffff, 16, 4);
                break;
            case 0x02:
            // Opcodes 0x02 and 0x81 share one layout: the same fields as 0x01, plus the attribute
            // data copied from offset 20.
            case 0x81:
                tool.Tool.setValue(rc, attriIdNo, 8, 4);
                tool.Tool.setValue(rc, ((attriIdCode & 0xff) | (getMultiAttri << 15)), 12, 2);
                tool.Tool.setValue(rc, offsetOfAttri, 14, 2);
                tool.Tool.setValue(rc, amountOfRetData & 0xffffff, 16, 4);
                tool.Tool.setValue(rc, attriDataBlock, 20, attriDataBlock.length);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Byte 4 is the fixed selector 0x14 and byte 8 is opCode, with the block from 12. The finished
     * request is passed to tool.Tool.printHexBytes with the label "getScheduledTask" before it is
     * returned.
     */
    public byte[] getScheduledTask(int opCode, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        rc[4] = (byte) 0x14;
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) opCode;
        tool.Tool.setValue(rc, 0x00, 9, 3);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);

        tool.Tool.printHexBytes(rc, "getScheduledTask");
        return rc;
    }

    /**
     * Made of a 16-byte header, a 30-byte task record, the 9 bytes of "MediaScan" and then the
     * data. With an 8-byte block that is 63 bytes: the record starts at 16, the name at 16+30=46
     * and the data at 16+39=55. TISO and TPDO are offsets relative to byte 16, which is why both
     * copies add 16.
     */
    public byte[] setScheduledTask(int seqNum, int id, boolean isExeOnCtlrInit, long startDate, int period, byte[] dataBlock) {
        byte[] rc = new byte[16 + 30 + "MediaScan".length() + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        rc[4] = (byte) 0x14;
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) 0x01;
        tool.Tool.setValue(rc, 0x00, 9, 3);
        tool.Tool.setValue(rc, seqNum, 12, 4);
        rc[16] = 0x00;
        rc[17] = 0x00;
        // The record length 30 + 9 + dataBlock.length is written into the single byte at 18.
        rc[18] = (byte) (30 + "MediaScan".length() + dataBlock.length);
        rc[19] = 0x00;

        tool.Tool.setValue(rc, id, 20, 4);
        int exeOnCtlrInit = (isExeOnCtlrInit == true) ? 0x01 : 0x00;
        tool.Tool.setValue(rc, exeOnCtlrInit, 24, 4);
        // startDate is divided by 1000 with integer division before it is written into four bytes,
        // so 12345 is sent as 12.
        tool.Tool.setValue(rc, startDate / 1000, 28, 4);
        tool.Tool.setValue(rc, period, 32, 4);
        tool.Tool.setValue(rc, 0x00, 36, 2);
        int TISL = "MediaScan".length();
        tool.Tool.setValue(rc, TISL, 38, 2);
        int TISO = 30;
        tool.Tool.setValue(rc, TISO, 40, 2);
        int TPDL = dataBlock.length;
        tool.Tool.setValue(rc, TPDL, 42, 2);
        int TPDO = TISO + TISL;
        tool.Tool.setValue(rc, TPDO, 44, 2);
        tool.Tool.setValue(rc, "MediaScan".getBytes(), 16 + TISO, TISL);
        tool.Tool.setValue(rc, dataBlock, 16 + TPDO, TPDL);

        return rc;
    }

    /**
     * Builds a 12-byte request whose first four bytes are all zero. isExeConcurrent is inverted
     * into byte 4: true sends 0 and false sends 1. Priority goes at byte 5 and idType at byte 7.
     */
    public byte[] setMediaScanSchedule(int priority, int idType, boolean isExeConcurrent, int[] argv) throws EIException {

        int len = 12;
        byte[] rc = new byte[len];
        rc[0] = 0x00;
        rc[1] = 0x00;
        tool.Tool.setValue(rc, 0x00, 2, 2);

        int exeConcurrent = (isExeConcurrent == true) ? 0x00 : 0x01;
        tool.Tool.setValue(rc, exeConcurrent, 4, 1);


        tool.Tool.setValue(rc, priority, 5, 1);
        rc[6] = 0x00;
        rc[7] = (byte) idType;
        try {
            // idType decides bytes 8 to 11. Type 0 copies three address bytes from argv. Type 1
            // copies one byte followed by zeros. Type 17 copies a 4-byte value. Types 18, 25 and
            // 26 write zeros. Any other type leaves them zero.
            switch (idType) {
                case 0:/*--PD -0x00 --*/
                    rc[8] = (byte) argv[0];
                    rc[9] = (byte) argv[1];
                    rc[10] = (byte) argv[2];
                    break;

                case 1:
                    tool.Tool.setValue(rc, argv[0], 8, 1);
                    tool.Tool.setValue(rc, 0, 9, 3);
                    break;
                case 17:
                    tool.Tool.setValue(rc, argv[0], 8, 4);
                    break;
                case 18:
                case 25:
                case 26:
                    tool.Tool.setValue(rc, 0, 8, 4);
                    break;
            }

        } catch (Exception ex) {
            // Any exception while reading argv, such as a short or null array, becomes an
            // EIException with code 8.
            throw new EIException(8, "Set Media Scan Schedule, parameters are invalid.");
        }

        return rc;
    }

    /**
     * A 4-byte header-only request with code 0x61; maj and min only name the version bytes 0 and
     * 1.
     */
    public byte[] getLogicalVolumeList() {
        byte[] rc = new byte[4];
        int maj = 0x00;
        int min = 0x01;
        rc[0] = (byte) maj;
        rc[1] = (byte) min;
        tool.Tool.setValue(rc, 0x61, 2, 2);
        return rc;
    }

    /**
     * The long id is written into the four bytes at 4 to 7.
     */
    public byte[] getLogicalVolume(long id) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x62, 2, 2);
        tool.Tool.setValue(rc, id, 4, 4);
        return rc;
    }

    /**
     * The first of three overloads that share code 0x63. Here the block follows the 4-byte header
     * directly, with no id or length.
     */
    public byte[] setLogicalVolume(byte[] dataBlock) {
        byte[] rc = new byte[4 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x63, 2, 2);
        tool.Tool.setValue(rc, dataBlock, 4, dataBlock.length);
        return rc;
    }

    /**
     * Adds the volume id at 4, the fixed byte 0xff at 8, a zero at 9 and the block length at 10
     * and 11, with the block from 12.
     */
    public byte[] setLogicalVolume(int logicalVolumeId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x63, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, 0xff, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, dataBlock.length, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * The third 0x63 layout: a zero word at 8 and the four-byte expandSize at 12, with no data
     * block. The argument types decide which overload, and so which layout, is sent.
     */
    public byte[] setLogicalVolume(int logicalVolumeId, long expandSize) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x63, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        tool.Tool.setValue(rc, 0x00, 8, 4);
        tool.Tool.setValue(rc, expandSize, 12, 4);
        return rc;
    }

    /**
     * Eight bytes with code 0x64 and the volume id at 4 to 7.
     */
    public byte[] deleteLogicalVolume(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x64, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }

    /**
     * Eight bytes with code 0x65 and the volume id at 4 to 7.
     */
    public byte[] setLogicalVolumeOnline(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x65, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }

    /**
     * Eight bytes with code 0x66 and the volume id at 4 to 7.
     */
    public byte[] setLogicalVolumeOffline(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x66, 2, 2);
        tool.Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }

    /**
     * A 4-byte block is sent with a length field of 0 rather than 4, while any other size carries
     * its real length. A 4-byte block gives 0 and an 8-byte block gives 8. The block is copied
     * from 12 in both cases.
     */
    public byte[] setDisk(int logicalChannelNumber, int scsiId, int scisLun, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x23, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);

        if (dataBlock.length == 4) {
            tool.Tool.setValue(rc, 0x00, 8, 2);
        } else {
            tool.Tool.setValue(rc, dataBlock.length, 8, 2);
        }
        tool.Tool.setValue(rc, 0x00, 10, 2);
        tool.Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * The requests with code 0x24 share one layout: disk address at 4 to 6, operation at 8, action
     * at 10, and zeros through byte 15. In this one the action byte is zero.
     */
    public byte[] scanScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, int operation) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, 0x00, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 1);
        tool.Tool.setValue(rc, 0x00, 12, 4);
        return rc;
    }

    /**
     * Byte 7 is not written but stays zero. The final call zero-fills the five bytes 11 to 15.
     */
    public byte[] identifyScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, int operation, int act) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, act, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        return rc;
    }

    /**
     * For the same arguments this gives the same 16 bytes as identifyScsiDevice,
     * lowLevelFormatDrive, abortSCSIDrvOp and getFormatReadWriteTestStatus. operation and action
     * alone tell the requests apart.
     */
    public byte[] addClearScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, action, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        return rc;
    }

    public byte[] lowLevelFormatDrive(int logicalChannelNumber, int scsiId, int scisLun, int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, action, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        return rc;
    }

    public byte[] abortSCSIDrvOp(int logicalChannelNumber, int scsiId, int scisLun, int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, action, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        return rc;
    }

    /**
     * modeFlag is written to 12 and 13 after bytes 11 to 15 have been zero-filled. Swapping those
     * two steps would erase it.
     */
    public byte[] readWriteTestDrive(int logicalChannelNumber, int scsiId, int scisLun, int operation, int action, int modeFlag) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, action, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        tool.Tool.setValue(rc, modeFlag, 12, 2);
        tool.Tool.setValue(rc, 0x00, 14, 2);
        return rc;
    }

    public byte[] getFormatReadWriteTestStatus(int logicalChannelNumber, int scsiId, int scisLun, int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x24, 2, 2);
        tool.Tool.setValue(rc, logicalChannelNumber, 4, 1);
        tool.Tool.setValue(rc, scsiId, 5, 1);
        tool.Tool.setValue(rc, scisLun, 6, 1);
        tool.Tool.setValue(rc, 0x00, 7, 1);
        tool.Tool.setValue(rc, operation, 8, 1);
        tool.Tool.setValue(rc, 0x00, 9, 1);
        tool.Tool.setValue(rc, action, 10, 1);
        tool.Tool.setValue(rc, 0x00, 11, 5);
        return rc;
    }

    /**
     * The misc requests share code 0x08, a selector at byte 4 and zeros at 5 to 7. Here, operation
     * 0 makes the request 12 bytes with maxResult at 10 and 11, and any other operation gives 10
     * bytes.
     */
    public byte[] miscControllerDiagnostics(int operation, int maxResult) {
        byte[] rc = null;
        if (operation == 0) {
            rc = new byte[12];
        } else {
            rc = new byte[10];

        }
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x03, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;

        rc[9] = 0x00;
        if (operation == 0) {
            tool.Tool.setValue(rc, maxResult, 10, 2);
        }
        return rc;
    }

    /**
     * Selector 0x02, and the operation in byte 8 of a 9-byte request.
     */
    public byte[] miscFlushCache(int operation) {
        byte[] rc = new byte[9];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x02, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;

        return rc;
    }

    /**
     * Selector 0x01, the operation at byte 8 and three zero bytes, for 12 bytes.
     */
    public byte[] miscResetCtlrOrEngageFirmware(int operation
    ) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x01, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        tool.Tool.setValue(rc, 0x00, 9, 3);

        return rc;
    }

    /**
     * Selector 0x21 with no operand, so the request is only 8 bytes.
     */
    public byte[] miscMuteBeeper() {
        byte[] rc = new byte[8];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x21, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        return rc;
    }

    public byte[] miscCheckOrSetPassword(int operation, String password) {
        // Pad the password area to a multiple of 4 bytes
        int dataLength = password.length();
        // Rounds the password area up to a multiple of 4: a length of 5 becomes 8, while 8 and 0
        // stay as they are. The padding bytes remain zero.
        if (dataLength % 4 != 0) {
            dataLength = dataLength + (4 - dataLength % 4);
        }

        byte[] rc = new byte[12 + dataLength];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x11, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        tool.Tool.setValue(rc, 0x00, 9, 2);
        // The unpadded length goes in byte 11, so the receiver can tell the password from its
        // padding.
        rc[11] = (byte) password.length();
        tool.Tool.setValue(rc, password.getBytes(), 12, password.length());

        return rc;
    }

    /**
     * Selector 0x81, and the mode in byte 8 of a 9-byte request.
     */
    public byte[] miscRestoreFactoryDefault(int mode) {
        byte[] rc = new byte[9];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x81, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) mode;
        return rc;
    }

    /**
     * dataPath is written to byte 8 before operation at byte 9, the reverse of the parameter
     * order.
     */
    public byte[] miscRerouteCfgData(int operation, int dataPath, int mode
    ) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x12, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) dataPath;
        rc[9] = (byte) operation;
        rc[10] = (byte) mode;
        rc[11] = 0x00;
        return rc;
    }

    /**
     * Selector 0x84 with 0x02 at byte 8, as miscDownloadCfgDataRecord uses. The total length goes
     * in the four bytes at 12, where records carry their offset.
     */
    public byte[] miscInitDownloadCfgData(int dataLength) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x02;
        tool.Tool.setValue(rc, 0x00, 9, 3);
        tool.Tool.setValue(rc, dataLength, 12, 4);
        return rc;
    }

    /**
     * Each record carries its chunk length at 10 and 11 and its offset at 12 to 15. Exactly length
     * bytes of dataBlock are appended from 16.
     */
    public byte[] miscDownloadCfgDataRecord(byte[] dataBlock, int offset,
            int length) {
        byte[] rc = new byte[16 + length];

        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x02;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, length, 10, 2);
        tool.Tool.setValue(rc, offset, 12, 4);
        tool.Tool.setValue(rc, dataBlock, 16, length);
        return rc;
    }

    /**
     * Selector 0x84 with 0x01 at byte 8. The request is passed to tool.Tool.printHexBytes with the
     * label "out" before it is returned.
     */
    public byte[] miscInitUploadCfgData() {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x01;
        tool.Tool.setValue(rc, 0x00, 9, 3);
        tool.Tool.printHexBytes(rc, "out");
        return rc;
    }

    /**
     * Uses the same 0x01 value at byte 8 as miscInitUploadCfgData, adding the maximum record
     * length at 10 and the offset at 12.
     */
    public byte[] miscGetUploadCfgDataRecord(int maxRecordLength, int offset) {
        byte[] rc = new byte[16];

        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x01;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, maxRecordLength, 10, 2);
        tool.Tool.setValue(rc, offset, 12, 4);
        return rc;
    }

    /**
     * Uses 0x21 at byte 8 and 0x01 at byte 9. featureType is cut to a byte before it fills the
     * two-byte field at 10, and the word at 12 is zero.
     */
    public byte[] miscGetLicenseKeyInfo(int featureType) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x21;
        rc[9] = 0x01;
        tool.Tool.setValue(rc, (byte) featureType, 10, 2);
        tool.Tool.setValue(rc, 0, 12, 4);
        return rc;
    }

    /**
     * Uses 0x22 at byte 8 with a zero chunk length and the total key length at 12, the same slot
     * that miscDownloadLicenseKeyRecord uses for its offset.
     */
    public byte[] miscDownloadLicenseKey(int totalLen) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, 0, 10, 2);
        tool.Tool.setValue(rc, totalLen, 12, 4);

        return rc;
    }

    /**
     * Same 0x22 layout, carrying the block's length at 10, its offset at 12 and its bytes from 16.
     */
    public byte[] miscDownloadLicenseKeyRecord(byte[] dataBlock, int offset) {
        byte[] rc = new byte[16 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, dataBlock.length, 10, 2);
        tool.Tool.setValue(rc, offset, 12, 4);
        tool.Tool.setValue(rc, dataBlock, 16, dataBlock.length);
        return rc;
    }

    /**
     * The 32-byte payload is zero except for the value 1 in its four bytes at 12, which is request
     * offset 28. It is sent as one chunk of length 32 at offset 0.
     */
    public byte[] miscActivateLicenseKey() {
        byte[] data = new byte[32];
        tool.Tool.setValue(data, 0x00, 0, 32);
        tool.Tool.setValue(data, 0x01, 12, 4);

        byte[] rc = new byte[16 + data.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, 32, 10, 2);
        tool.Tool.setValue(rc, 0, 12, 4);
        tool.Tool.setValue(rc, data, 16, data.length);
        return rc;
    }

    /**
     * The same request as miscActivateLicenseKey except that the payload word at 12 is 2 instead
     * of 1.
     */
    public byte[] miscActivateTrialKey() {
        byte[] data = new byte[32];
        tool.Tool.setValue(data, 0x00, 0, 32);
        tool.Tool.setValue(data, 0x02, 12, 4);

        byte[] rc = new byte[16 + data.length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0x00;
        tool.Tool.setValue(rc, 32, 10, 2);
        tool.Tool.setValue(rc, 0, 12, 4);
        tool.Tool.setValue(rc, data, 16, data.length);
        return rc;
    }

    /**
     * Byte 8 is the operation. Byte 9 becomes 1 only when supportRestorePSWD is true and
     * opModifier is 1; every other combination leaves bytes 9 to 15 zero.
     */
    public byte[] miscSaveRestoreCfgData(int operation
            , boolean supportRestorePSWD, int opModifier
    ) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        if (supportRestorePSWD == false) {
            tool.Tool.setValue(rc, 0x00, 9, 7);
        } else {
            switch (opModifier) {
                case 0:
                    tool.Tool.setValue(rc, 0x00, 9, 1);
                    tool.Tool.setValue(rc, 0x00, 10, 6);
                    break;
                case 1:
                    tool.Tool.setValue(rc, 0x01, 9, 1);
                    tool.Tool.setValue(rc, 0x00, 10, 6);
                    break;
                default:
                    tool.Tool.setValue(rc, 0x00, 9, 7);
                    break;

            }
        }
        return rc;
    }

    /**
     * Fixed request with 0x13 at byte 8 and zeros through byte 15.
     */
    public byte[] miscSaveRestoreCfgDataPollStatus() {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x84, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = 0x13;
        tool.Tool.setValue(rc, 0x00, 9, 7);
        return rc;
    }

    /**
     * Byte 1 is 0x00 here. The three component lengths take four bytes each at 8, 12 and 16, and
     * the block starts at 20.
     */
    public byte[] miscDownloadFirmware(int bootLength, int firmwareLength,
            int biosLength, byte[] dataBlock) {
        byte[] rc = new byte[20 + dataBlock.length];
        rc[0] = 0x00;
        rc[1] = 0x00;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x82, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        tool.Tool.setValue(rc, bootLength, 8, 4);
        tool.Tool.setValue(rc, firmwareLength, 12, 4);
        tool.Tool.setValue(rc, biosLength, 16, 4);
        tool.Tool.setValue(rc, dataBlock, 20, dataBlock.length);
        return rc;
    }

    /**
     * A 24-byte request with a zero word at 8, then the boot, firmware and BIOS lengths at 12, 16
     * and 20, one word later than in miscDownloadFirmware.
     */
    public byte[] miscDownloadFirmwareFirstRecord(int bootLength,
            int firmwareLength, int biosLength) {
        byte[] rc = new byte[24];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x82, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        tool.Tool.setValue(rc, 0, 8, 4);
        tool.Tool.setValue(rc, bootLength, 12, 4);
        tool.Tool.setValue(rc, firmwareLength, 16, 4);
        tool.Tool.setValue(rc, biosLength, 20, 4);
        return rc;

    }

    /**
     * The chunk length takes four bytes at 8, not the two-byte field at 10 that configuration
     * records use. The offset is at 12, and exactly length bytes of dataBlock follow from 16.
     */
    public byte[] miscDownloadFirmwareSubsequentRecord(byte[] dataBlock,
            int offset, int length) {
        byte[] rc = new byte[16 + length];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x82, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        tool.Tool.setValue(rc, length, 8, 4);
        tool.Tool.setValue(rc, offset, 12, 4);
        tool.Tool.setValue(rc, dataBlock, 16, length);
        return rc;
    }

    /**
     * Selector 0x87 with 0x04 at byte 8, the record type at 9, and the total data length at 12.
     */
    public byte[] miscDownloadSnOrMcOrFruId(int totalDataLength,
            int recordType) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x87, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        tool.Tool.setValue(rc, 0x04, 8, 1);
        rc[9] = (byte) recordType;
        tool.Tool.setValue(rc, 0x00, 10, 2);
        tool.Tool.setValue(rc, totalDataLength, 12, 4);
        return rc;
    }

    /**
     * The array is sized by recordLength, not by the fields written, so recordLength must cover
     * the payload for the chosen type. Types 1, 3, 5 and 7 start with the four-byte serial at 16.
     * Manufacturing code and FRU id each follow as a one-byte length plus bytes. Type 6 with a
     * 3-byte code and a 2-byte FRU id puts length 3 at 16, the code at 17 to 19, length 2 at 20
     * and the id at 21 and 22, which needs at least 7 bytes. Types outside 1 to 7 leave the
     * payload zero.
     */
    public byte[] miscDownloadSnOrMcOrFruId(int recordType, int recordOffset, int recordLength, int controllerSn,
            byte[] ManufacturingCode, byte[] FruId) {
        byte[] rc = new byte[16 + recordLength];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x87, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        tool.Tool.setValue(rc, 0x04, 8, 1);
        rc[9] = (byte) recordType;
        tool.Tool.setValue(rc, recordLength, 10, 2);
        tool.Tool.setValue(rc, recordOffset, 12, 4);
        switch (recordType) {
            case 1:
                tool.Tool.setValue(rc, controllerSn, 16, 4);
                break;
            case 2:
                tool.Tool.setValue(rc, ManufacturingCode.length, 16, 1);
                tool.Tool.setValue(rc, ManufacturingCode, 17, ManufacturingCode.length);
                break;
            case 3:
                tool.Tool.setValue(rc, controllerSn, 16, 4);
                tool.Tool.setValue(rc, ManufacturingCode.length, 20, 1);
                tool.Tool.setValue(rc, ManufacturingCode, 21, ManufacturingCode.length);

                break;
            case 4:
                tool.Tool.setValue(rc, FruId.length, 16, 1);
                tool.Tool.setValue(rc, FruId, 17, FruId.length);
                break;
            case 5:
                tool.Tool.setValue(rc, controllerSn, 16, 4);
                tool.Tool.setValue(rc, FruId.length, 20, 1);
                tool.Tool.setValue(rc, FruId, 21, FruId.length);
                break;
            case 6:
                tool.Tool.setValue(rc, ManufacturingCode.length, 16, 1);
                tool.Tool.setValue(rc, ManufacturingCode, 17, ManufacturingCode.length);

                tool.Tool.setValue(rc, FruId.length, 17 + ManufacturingCode.length, 1);
                tool.Tool.setValue(rc, FruId, 18 + ManufacturingCode.length, FruId.length);
                break;
            case 7:
                tool.Tool.setValue(rc, controllerSn, 16, 4);
                tool.Tool.setValue(rc, ManufacturingCode.length, 20, 1);
                tool.Tool.setValue(rc, ManufacturingCode, 21, ManufacturingCode.length);

                tool.Tool.setValue(rc, FruId.length, 21 + ManufacturingCode.length, 1);
                tool.Tool.setValue(rc, FruId, 22 + ManufacturingCode.length, FruId.length);
                break;
        }
        return rc;
    }

    /**
     * The operation goes at byte 8 and the record type at 9, with bytes 10 to 15 zero.
     */
    public byte[] miscGetSnOrMcOrFruId(int recordType, int operation) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x87, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        rc[9] = (byte) recordType;
        return rc;
    }

    /**
     * Adds the maximum record length at 10 and the offset at 12 to the layout of
     * miscGetSnOrMcOrFruId.
     */
    public byte[] miscUploadSnOrMcOrFruId(int recordType, int operation, int maxRecordLength, int offset) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x87, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        rc[9] = (byte) recordType;
        tool.Tool.setValue(rc, maxRecordLength, 10, 2);
        tool.Tool.setValue(rc, offset, 12, 4);
        return rc;
    }

    /**
     * Selector 0x31, the operation at byte 8 and three zero bytes, for 12 bytes.
     */
    public byte[] miscGetService(int operation) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x08, 2, 2);
        tool.Tool.setValue(rc, 0x31, 4, 1);
        tool.Tool.setValue(rc, 0x00, 5, 3);
        rc[8] = (byte) operation;
        tool.Tool.setValue(rc, 0x00, 9, 3);
        return rc;
    }

    /**
     * Writes the 8-byte header into the caller's own array and returns that same array instead of
     * a copy. dataBlock must be at least 8 bytes long, and its first 8 bytes are overwritten.
     */
    public byte[] setIssueSCSICmd(int OpCode, byte[] dataBlock) {
        dataBlock[0] = 0x00;
        dataBlock[1] = 0x01;
        tool.Tool.setValue(dataBlock, 0x18, 2, 2);
        dataBlock[4] = (byte) OpCode;
        tool.Tool.setValue(dataBlock, 0x00, 5, 3);
        return dataBlock;
    }

    /**
     * Uses code 0x02, as setControllerConfig does, with page and subpage at 6 and 7 and dataIndex
     * in the four bytes at 12.
     */
    public byte[] getPageValidValueList(int page, int subpage, int dataIndex) {
        byte[] rc = new byte[16];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        rc[8] = 0x00;
        tool.Tool.setValue(rc, dataIndex, 12, 4);

        return rc;
    }

    /**
     * A null spec gives 16 bytes, with zeros at 8 and 9, dataIndex in three bytes at 12 and bit at
     * 15. A spec is copied from 8 and pushes both later fields back by its length. With a 4-byte
     * spec the request is 20 bytes, with dataIndex at 16 to 18 and bit at 19.
     */
    public byte[] getPageValidValueList(int page, int subpage, byte[] spec, int dataIndex, int bit) {
        int specSize = 0;
        if (spec != null) {
            specSize = spec.length;
        }
        byte[] rc = new byte[16 + specSize];
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;

        if (spec != null) {
            tool.Tool.setValue(rc, spec, 8, specSize);

        } else {
            tool.Tool.setValue(rc, 0x00, 8, 2);
        }

        tool.Tool.setValue(rc, dataIndex, 12 + specSize, 3);
        tool.Tool.setValue(rc, bit, 15 + specSize, 1);

        return rc;
    }

    /**
     * Matches the layout of setControllerConfig with a port. Page 2 and subpage 1 go at 6 and 7,
     * the port at 8, and 12 at offset 12, which is the size of the data in bytes 16 to 27. The
     * data words are 2 at 16, zero at 20 and baudrateIndex at 24.
     */
    public byte[] setRs232Baudrate(int portIndex, int baudrateIndex) {
        byte[] rc = new byte[28];
        tool.Tool.setValue(rc, 0x00, 0, 28);
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);
        rc[6] = 0x02;
        rc[7] = 0x01;
        rc[8] = (byte) portIndex;
        tool.Tool.setValue(rc, 12, 12, 2);

        tool.Tool.setValue(rc, 2, 16, 4);
        tool.Tool.setValue(rc, baudrateIndex, 24, 4);

        return rc;

    }

    /**
     * Same frame as setRs232Baudrate, but the data words are 1 at 16, 1 at 20 and enable at 24.
     */
    public byte[] setRs232Termination(int portIndex, int enable) {
        byte[] rc = new byte[28];
        tool.Tool.setValue(rc, 0x00, 0, 28);
        rc[0] = 0x00;
        rc[1] = 0x01;
        tool.Tool.setValue(rc, 0x02, 2, 2);
        rc[6] = 0x02;
        rc[7] = 0x01;
        rc[8] = (byte) portIndex;
        tool.Tool.setValue(rc, 12, 12, 2);

        tool.Tool.setValue(rc, 1, 16, 4);
        tool.Tool.setValue(rc, 1, 20, 4);
        tool.Tool.setValue(rc, enable, 24, 4);
        return rc;

    }

    /**
     * Builds into a 100-byte scratch array, then returns only the first 8 + dataLength bytes.
     * Entries start at 8 and are 12 or 20 bytes each, so dataLength is at most 32. Type 0 gives 40
     * bytes. Types 1 to 3 give 32 bytes. Any other type gives 20 bytes, or 32 when curIpType is
     * positive.
     */
    public byte[] setNetChannel(byte[] ip, byte[] mask,
            byte[] gateway, int phyChNo, int ipType, int curIpType) {
        byte[] datablock = new byte[100];


        tool.Tool.setValue(datablock, 0x00, 0, datablock.length);

        int dataLength = 0;
        datablock[0] = 0x00;
        datablock[1] = 0x01;
        tool.Tool.setValue(datablock, 0x12, 2, 2);

        datablock[4] = (byte) phyChNo;
        datablock[5] = 0x00;
        // For ipType 0, the first 12-byte entry is (1, 2, 0) when curIpType is positive and (21,
        // -1, 0) otherwise. A 20-byte entry follows, holding 21, 1 and four bytes each of ip, mask
        // and gateway.
        if (ipType == 0) {
            if (curIpType > 0) {
                tool.Tool.setValue(datablock, 1, dataLength + 8, 4);
                tool.Tool.setValue(datablock, 2, dataLength + 12, 4);
                tool.Tool.setValue(datablock, 0, dataLength + 16, 4);
                dataLength = dataLength + 12;
            } else {
                tool.Tool.setValue(datablock, 21, dataLength + 8, 4);
                tool.Tool.setValue(datablock, -1, dataLength + 12, 4);
                tool.Tool.setValue(datablock, 0, dataLength + 16, 4);
                dataLength = dataLength + 12;
            }

            tool.Tool.setValue(datablock, 21, dataLength + 8, 4);
            tool.Tool.setValue(datablock, 1, dataLength + 12, 4);
            tool.Tool.setValue(datablock, ip, dataLength + 16, 4);
            tool.Tool.setValue(datablock, mask, dataLength + 20, 4);
            tool.Tool.setValue(datablock, gateway, dataLength + 24, 4);
            dataLength = dataLength + 20;
        } else if (ipType > 0 && ipType <= 3) {
            tool.Tool.setValue(datablock, 1, dataLength + 8, 4);
            tool.Tool.setValue(datablock, 2, dataLength + 12, 4);
            tool.Tool.setValue(datablock, 2, dataLength + 16, 4);
            dataLength = dataLength + 12;

            tool.Tool.setValue(datablock, 20, dataLength + 8, 4);
            tool.Tool.setValue(datablock, 1, dataLength + 12, 4);
            tool.Tool.setValue(datablock, ipType, dataLength + 16, 4);
            dataLength = dataLength + 12;
        } else {
            //clean All
            if (curIpType > 0) {
                tool.Tool.setValue(datablock, 1, dataLength + 8, 4);
                tool.Tool.setValue(datablock, 2, dataLength + 12, 4);
                tool.Tool.setValue(datablock, 0, dataLength + 16, 4);
                dataLength = dataLength + 12;
            }

            tool.Tool.setValue(datablock, 21, dataLength + 8, 4);
            tool.Tool.setValue(datablock, -1, dataLength + 12, 4);
            tool.Tool.setValue(datablock, 0, dataLength + 16, 4);

            dataLength = dataLength + 12;
        }

        // The total entry length is stored in the scratch header before the copy, so the trimmed
        // result carries it at offsets 6 and 7.
        tool.Tool.setValue(datablock, dataLength, 6, 2);

        byte[] rc = new byte[8 + dataLength];
        // Copies only the header and the entries in use, dropping the unused tail of the scratch
        // array.
        tool.Tool.setValue(rc, datablock, 0, rc.length);

        return rc;
    }

    /**
     * Delegates with 0x00 as byte 1.
     */
    public byte[] readEvent(int source, int severity, int index) {
        return readEventWithAboveFormat(0x00, source, severity, index);

    }

    /**
     * Code 0x81 with source at byte 4 and severity at 5. Bytes 6 and 7 stay zero, and index takes
     * the four bytes at 8 to 11.
     */
    public byte[] readEventWithAboveFormat(int verProMin, int source, int severity, int index) {
        byte[] rc = new byte[12];
        rc[0] = 0x00;
        rc[1] = (byte) verProMin;
        tool.Tool.setValue(rc, 0x81, 2, 2);
        rc[4] = (byte) source;
        rc[5] = (byte) severity;
        tool.Tool.setValue(rc, index, 8, 4);
        return rc;
    }
}
