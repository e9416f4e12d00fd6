/*
 * Tests channel, drive and enclosure-slot handling of Device against the agent served by standIn.
 * Each test goes through loaded, which locks the controller and reads channels, then drives. A
 * test changes something and reads it back, either through refreshEIObjectData on the objects from
 * getChannelObject and getDiskObject, or through the status and progress arrays the Device methods
 * return. The last test restarts standIn on a generated file to place a drive on a channel missing
 * from the channel list. Each test closes the device in a finally block.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.MediaScanScheduleDescriptor;
import jalterix.data.ScheduleDescriptor;

import org.junit.Test;

import standin.RaidAgentStandIn;

/** Channels, drives, enclosure slots and drive operations of the sample controller (stubs/sample/drives.txt). */
public class DrivesTest extends StandInCase {

    /**
     * Channels are read before drives, and the drive checks below rely on both having been loaded.
     */
    private Device loaded() throws Exception {
        Device device = connect();
        device.lock("ctlpw", 0);
        device.initAllChannels();
        device.initAllDisks();
        return device;
    }

    @Test
    public void channelsAreLoadedAndChanged() throws Exception {
        Device device = loaded();
        try {
            assertEquals(2, device.getHostChannel().length);
            assertEquals(2, device.getDriveChannel().length);
            assertEquals(0, device.getNetworkChannel().length);
            // Logical drive channel 1 maps to physical channel 3, and the reverse mapping gives 1
            // back.
            assertEquals(3, device.transferLogicalChannelToPhysical(1, Channel.DRIVE));
            assertEquals(1, device.transferPhysicalChannelToLogical(3));
            Channel fibre = device.getChannelObject(0, Channel.HOST);
            assertEquals(0, fibre.getPhysicalChannelNumber());
            assertEquals("ISP", fibre.getChipInformation(1)[0]);
            // true selects the first of the two host ID lists. The sample fibre channel has only
            // ID 16 there.
            assertArrayEquals(new int[] {16}, fibre.getHostIdList(true));
            assertEquals("20000050C2A1B2C3", device.getHostIdentifier(0, 1)[0][1]);

            // After IDs {1, 3} and {2} are set and the parameter is written, the base reads 32 and
            // the first list reads 33 and 35, so each ID is offset by the base: 32 + 1 and 32 + 3.
            device.setChannelScsiIds(fibre, new int[] {1, 3}, new int[] {2});
            device.setChannelParameter(fibre, 3, 0, 2 << 5);
            device.refreshEIObjectData(fibre);
            assertEquals(32, fibre.getFiberHostIDBase());
            assertArrayEquals(new int[] {32 + 1, 32 + 3}, fibre.getHostIdList(true));

            // On the drive channel, getDriveId(true) gives the first ID set and getDriveId(false)
            // the second.
            Channel sas = device.getChannelObject(2);
            device.setChannelScsiIds(sas, new int[] {110}, new int[] {111});
            device.refreshEIObjectData(sas);
            assertEquals(110, sas.getDriveId(true));
            assertEquals(111, sas.getDriveId(false));
            // setScsiIdInMap writes both IDs in one byte array, first then second.
            sas.setScsiIdInMap(new byte[] {112, 113});
            device.refreshEIObjectData(sas);
            assertEquals(112, sas.getDriveId(true));
            assertEquals(113, sas.getDriveId(false));

            Channel iscsi = device.getChannelObject(1);
            assertTrue(iscsi.isISCSI());
            // The group index and the address are set by separate calls and read back after one
            // refresh.
            device.setChannelIscsiGroup(iscsi, 3, 0, 1 << 5);
            device.setNetworkChannel("10.0.0.9", "255.255.0.0", "10.0.0.254", 1, 0);
            device.refreshEIObjectData(iscsi);
            assertEquals(1, iscsi.getIscsiGroupIdx());
            // getIPEntry is given an empty list. The entry it returns holds both the address and
            // the mask.
            byte[] ip = iscsi.getIPEntry(new ArrayList());
            assertEquals("10.0.0.9", iscsi.getIPString(ip));
            assertEquals("255.255.0.0", iscsi.getIPMaskString(ip));
        } finally {
            device.close();
        }
    }

    @Test
    public void drivesAndEnclosureSlots() throws Exception {
        Device device = loaded();
        try {
            // With 255 in the first two places all four drives are listed. A first argument of 1
            // narrows the list to two.
            assertEquals(4, device.getSCSIDriveDeviceList(255, 255, 0).length);
            assertEquals(2, device.getSCSIDriveDeviceList(1, 255, 0).length);
            Disk sata = device.getDiskObject(1, 3);
            assertEquals(3, sata.getPhysicalChannelNumber());
            assertEquals("SATA", sata.getTypeString());
            // Two drives are free, and two of the drives are SAS. Having both SAS and SATA present
            // makes isAnyMixedDrive true.
            assertEquals(2, device.getFreeDiskList().size());
            assertEquals(Arrays.asList("SAS", "SATA"), device.getExistDriveTypes());
            assertEquals(2, device.getDriveByType("SAS").size());
            assertTrue(device.isAnyMixedDrive());

            assertEquals(3, device.getDiskSlotNum(1, 3));
            assertEquals(4, device.getSlotByScsiID(-1, 3)); // no SES: the default model maps SCSI IDs 0..7
            // getSlotOfEnclosure returns three strings, the last being the slot. The first two are
            // -1 here, before any SAFTE device is read.
            assertEquals(Arrays.asList("-1", "-1", "3"), device.getSlotOfEnclosure(1, 3));
            // The first enclosure is laid out as 2 rows of 4 slots.
            assertEquals(2, device.numOfRow[0]);
            assertEquals(4, device.numOfCol[0]);
            // Drives are read again after the SAFTE devices, so that the slot map is rebuilt from
            // them.
            device.initAllSAFTEDevices();
            device.initAllDisks(); // SES: the map indexes the slots of the controller's enclosure (drives 1..4)
            assertEquals(1, device.getSlotByScsiID(-1, 1));
            assertEquals(4, device.getSlotByScsiID(-1, 4));

            // standIn.load adds one drive line to the running agent, so the next initAllDisks sees
            // it without a restart.
            standIn.load("drive 1 size=144 def=disk.def LogicalChannelNumber=1 SCSIID=16 PhysicalChannelNumber=3 SlotNumber=1");
            device.initAllDisks(); // a drive in slot 1 of the JBOD (enclosure 1, SES ID 0x71)
            assertEquals(Arrays.asList("1", "113", "1"), device.getSlotOfEnclosure(1, 16));
            // A drive of the controller's own enclosure reports 0 in both leading fields.
            assertEquals(Arrays.asList("0", "0", "1"), device.getSlotOfEnclosure(0, 1));
        } finally {
            device.close();
        }
    }

    @Test
    public void driveOperationsAndReserveSpace() throws Exception {
        Device device = loaded();
        try {
            // Index 0 of the progress array is -1 while no test or format runs on the drive.
            assertEquals(-1, device.getFormatReadWriteProgress(0, 2, 0, 2, 0)[0]);
            // The read/write test reports status {1, 2} and progress {40, 2}. After the low-level
            // format the progress is -1 again.
            device.readWriteTestDrive(0, 2, 0, 2, 1, 0);
            assertArrayEquals(new int[] {1, 2}, device.getFormatReadWriteStatus(0, 2, 0, 2, 0));
            assertArrayEquals(new int[] {40, 2}, device.getFormatReadWriteProgress(0, 2, 0, 2, 0));
            device.lowLevelFormatDrive(0, 2, 0, 2, 2);
            assertEquals(-1, device.getFormatReadWriteProgress(0, 2, 0, 2, 0)[0]);
            device.scanScsiDevice(0, 2, 0, 0x11, 1);
            device.addClearScsiDevice(0, 2, 0, 0x11, 2);

            // The reserved space of 2 shows at index 8 of the value list, and on the disk object
            // after a refresh.
            device.setDiskReserveSpace(0, 2, 0, 2);
            assertEquals(2, device.getDiskReserveSpaceValueList(0, 2, 0)[8]);
            Disk disk = device.getDiskObject(0, 2);
            device.refreshEIObjectData(disk);
            assertEquals(2, disk.getReservedSpaceSize());
        } finally {
            device.close();
        }
    }

    @Test
    public void sparesCloneAndCopy() throws Exception {
        Device device = loaded();
        try {
            // The drive at (1, 4) is a spare of pool 1 and becomes the clone target below.
            Disk spare = device.getDiskObject(1, 4);
            assertEquals(1, spare.getSparePoolId());
            Disk fresh = device.getDiskObject(0, 2);
            // Making the free drive a local spare of 0x1A2B01 gives it status 3 and that drive ID.
            // Deleting the spare returns the status to 0.
            fresh.setLocalSpareDrive(0x1A2B01);
            device.refreshEIObjectData(fresh);
            assertEquals(3, fresh.getDriveStatus());
            assertEquals(0x1A2B01, fresh.getLogicalDriveID());
            fresh.deleteSpare();
            device.refreshEIObjectData(fresh);
            assertEquals(0, fresh.getDriveStatus());

            // The clone gives the spare status 17, SCSI ID 1 as its source and 0 percent done.
            // Replacing then turns it into a member, with status 1, of 0x1A2B01.
            device.setDiskClone(false, 0, 1, 0, 0xFF, 0xFF, 0);
            device.refreshEIObjectData(spare);
            assertEquals(17, spare.getDriveStatus());
            assertEquals(1, spare.getScsiIDOfCloned());
            assertEquals(0, device.getLogicalDriveCloneCompletedStatus(1, 4, 0));
            spare.setReplaceClone();
            device.refreshEIObjectData(spare);
            assertEquals(1, spare.getDriveStatus());
            assertEquals(0x1A2B01, spare.getLogicalDriveID());

            Disk sata = device.getDiskObject(1, 3);
            // Copy-and-replace shows status 19 at 25 percent. After the abort the status is 0 and
            // the progress -1.
            sata.setCopyAndReplace(0, 1, 0);
            device.refreshEIObjectData(sata);
            assertEquals(19, sata.getDriveStatus());
            assertEquals(25, device.getLogicalDriveCloneCompletedStatus(1, 3, 0));
            sata.setCopyAndReplaceAbort(0, 1, 0);
            device.refreshEIObjectData(sata);
            assertEquals(0, sata.getDriveStatus());
            assertEquals(-1, device.getLogicalDriveCloneCompletedStatus(1, 3, 0));
        } finally {
            device.close();
        }
    }

    @Test
    public void mediaScanAndSchedules() throws Exception {
        Device device = loaded();
        try {
            Disk disk = device.getDiskObject(0, 2);
            assertEquals(-1, device.getLogicalMediaScanCompletedStatus(0, 2, 0)[0]);
            // A media scan sets the state to STATE_MEDIA_SCANING and reports 40 at index 1. The
            // abort returns index 0 to -1.
            disk.setMediaScan(1, 2);
            device.refreshEIObjectData(disk);
            assertEquals(Disk.STATE_MEDIA_SCANING, disk.getDriveState());
            assertEquals(40, device.getLogicalMediaScanCompletedStatus(0, 2, 0)[1]);
            disk.setMediaScanAbort();
            assertEquals(-1, device.getLogicalMediaScanCompletedStatus(0, 2, 0)[0]);
            Disk member = device.getDiskObject(0, 1); // of logical drive 0x1A2B01
            member.setMediaScan(1, 2);
            // The member's scan is aborted through its logical drive, and only the lowest bit of
            // the state is checked.
            device.setDiskMediaScanAbort(0x1A2B01);
            device.refreshEIObjectData(member);
            assertEquals(0, member.getDriveState() & 1);
            assertEquals(0x1A2B01, member.getLogicalDriveID()); // the logical drive stays

            // Schedule value lists are chosen by kind. List 0 starts with 1, and list 12 holds 4,
            // 2 and 4 at indexes 0, 2 and 6.
            assertEquals(1, device.getScheduleValueList(0)[0]);
            int[] priorities = device.getScheduleValueList(12);
            assertEquals(4, priorities[0]);
            assertEquals(2, priorities[2]);
            assertEquals(4, priorities[3 + 3]);

            // The first entry of the task list is read as an Integer and used as the sequence
            // number. After a new schedule, the second entry is the new descriptor.
            Vector tasks = device.getScheduledTaskList();
            assertEquals(1, tasks.size());
            int seq = ((Integer) tasks.get(0)).intValue();
            // The start is passed as 1800000000000 and read back as 1800000000, a thousandth of
            // it. clearScheduledTask takes the second form.
            device.setMediaScanSchedule(seq, 7, false, 1800000000000L, 86400, true, 2, 0, new int[] {1, 3, 0});
            tasks = device.getScheduledTaskList();
            assertEquals(2, tasks.size());
            ScheduleDescriptor task = (ScheduleDescriptor) tasks.get(1);
            assertEquals(7, task.getIdentifier());
            assertEquals(1800000000L, task.getStartingTime());
            assertEquals("MediaScan", task.getIdentifierString());
            MediaScanScheduleDescriptor scan = (MediaScanScheduleDescriptor) task.getParameterObj();
            assertEquals(2, scan.getPriority());
            assertEquals(3, scan.getDriveId());
            device.clearScheduledTask(((Integer) tasks.get(0)).intValue(), 1800000000);
            assertEquals(1, device.getScheduledTaskList().size());
        } finally {
            device.close();
        }
    }

    @Test
    public void scsiPassThroughSendsInPieces() throws Exception {
        Device device = loaded();
        try {
            byte[] data = new byte[300];
            data[299] = 7;
            // The 300-byte transfer returns 300, the whole buffer.
            assertEquals(300, device.SendCommandtoTarget(1, 0, 1, 0, new byte[10], data, 0));
            assertTrue(device.resetJBOD(0, 1, 0, false));
            // The pass-through calls share one tag, the one post returns. It is then used by
            // issue, send, receive and free, in that order.
            long tag = device.issueScsiCmdPost(16);
            device.issueScsiCmdIssueCmd(tag, 0, 0, 1, 0, 0, 0, 16, 0, new byte[6]);
            // Send returns the offset and count it handled. Receive puts the two bytes just sent
            // into issuerecvData.
            assertArrayEquals(new int[] {4, 2}, device.issueScsiCmdSend(tag, 4, 2, new byte[] {5, 6}, 0));
            device.issueScsiCmdRecv(tag, 4, 2);
            assertArrayEquals(new byte[] {5, 6}, device.issuerecvData);
            device.issueScsiCmdFreeResource(tag);
            // Freeing the same tag a second time throws IssueScsiCmdException with addStatus 1.
            // assertTrue(false) fails the test if no exception is thrown.
            try {
                device.issueScsiCmdFreeResource(tag);
                assertTrue(false);
            } catch (IssueScsiCmdException e) {
                assertEquals(1, e.addStatus);
            }
        } finally {
            device.close();
        }
    }

    @Test
    public void driveOnAChannelOutsideTheChannelList() throws Exception {
        // Writes a data file that includes the shared sample by a path relative to the file's own
        // folder. It then adds a drive on logical channel 5 and physical channel 7.
        File data = File.createTempFile("drives", ".txt");
        data.deleteOnExit();
        FileWriter w = new FileWriter(data);
        w.write("include " + data.getParentFile().getAbsoluteFile().toPath()
                .relativize(new File("stubs/agent-sample.txt").getAbsoluteFile().toPath()) + "\n"
                + "drive 1 size=144 def=disk.def LogicalChannelNumber=5 SCSIID=9 PhysicalChannelNumber=7 SlotNumber=6\n");
        w.close();
        // standIn is restarted on the new file, and port is updated before loaded connects, so the
        // device reads the new data.
        standIn.stop();
        standIn = new RaidAgentStandIn(data);
        standIn.start(0);
        port = standIn.getPort();
        Device device = loaded();
        try {
            Disk stray = device.getDiskObject(5, 9);
            // The stray drive has no channel object. Its slot still comes from its SlotNumber of
            // 6, with -1 in both enclosure fields.
            assertNull(stray.getChannel());
            assertEquals(6, device.getDiskSlotNum(5, 9));
            assertEquals(Arrays.asList("-1", "-1", "6"), device.getSlotOfEnclosureByDisk(stray));
            // The stray drive counts as free, which raises the free list from two to three. The
            // member drive (0, 1) is not in it.
            assertEquals(3, device.getFreeDiskList().size());
            assertFalse(device.getFreeDiskList().contains(device.getDiskObject(0, 1)));
        } finally {
            device.close();
        }
    }
}
