/*
 * Tests logical drives, logical volumes, their partitions and background tasks through Device. The
 * first four tests run against the agent standIn starts with, where drives are LogicalDrive347 and
 * volumes LogicalVolume349. The last restarts standIn on logical-old.txt and checks the
 * LogicalDrive342 and LogicalVolume347 paths. Changes are made through Device or object methods
 * and confirmed with refreshEIObjectData, or with completed-status calls that return a percentage,
 * and -1 after an abort. Each test closes the device in a finally block.
 */
package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalVolume;
import jalterix.data.LogicalVolume347;
import jalterix.data.LogicalVolume349;

import org.junit.Test;

import standin.RaidAgentStandIn;

/** Logical drives, volumes, partitions and background tasks (stubs/sample/logical.txt, logical-old.txt). */
public class LogicalTest extends StandInCase {

    /**
     * Wraps one object in a modifiable ArrayList, the form the create, add and migrate calls take
     * for member drives.
     */
    private static ArrayList list(Object o) {
        return new ArrayList(Arrays.asList(new Object[] {o}));
    }

    /**
     * Builds one partition entry as a Vector of start and size. setPartition takes a list of
     * these, each starting where the previous one ends.
     */
    private static Vector part(long start, long size) {
        return new Vector(Arrays.asList(new Long[] {Long.valueOf(start), Long.valueOf(size)}));
    }

    @Test
    public void logicalDrivesAndPartitionsAreListed() throws Exception {
        Device device = loaded(connect());
        try {
            assertEquals(3, device.getLogicalDriveList(0).length);
            LogicalDrive data = device.getLDObject(0x1A2B01);
            assertTrue(data instanceof LogicalDrive347);
            assertEquals("DataLD", data.getLogicalDriveName());
            assertEquals(286100, data.getSize());
            assertEquals(1, data.getDiskList().size());
            // Index [1][1] is the size of the second partition. With its start of 100000 it runs
            // to 100000 + 186100 = 286100, the full drive size.
            assertEquals(186100, data.partitionData[1][1]);
            assertEquals(0x1A2B10, device.getLogicalDriveObject(0x1A2B02).getLogicalVolumeID());

            assertEquals(2, device.getPartitionAllList(0x1A2B01).size());
            // The partition data lists start, size and name, and the sample partition has an empty
            // name.
            assertEquals(Arrays.asList(new Object[] {Long.valueOf(100000), Long.valueOf(186100), ""}),
                    device.getPartitionData(0x1A2B01, 1));
            assertEquals(1, device.getPartitionTag(0x1A2B01, 1));
            assertEquals(2, device.getPartitionTags(0x1A2B01, 2).length);
            assertEquals(0, device.getPartitionAttributeFlags(0x1A2B01));
            assertEquals(0, device.getPartitionAttributeFlags(0x1A2B01, 2)[1]);
            assertEquals(Arrays.asList(new Object[] {device.getLDObject(0x1A2B02), device.getLDObject(0x1A2B03)}),
                    device.getFreeLogicalDriveList());
        } finally {
            device.close();
        }
    }

    @Test
    public void logicalDrivesAreCreatedChangedAndDeleted() throws Exception {
        Device device = loaded(connect());
        try {
            ArrayList disks = new ArrayList(Arrays.asList(new Object[] {device.getDiskObject(0, 2), device.getDiskObject(1, 3)}));
            // The first argument is the RAID level, read back as 3. The new drive uses (0, 2) and
            // (1, 3) and is 200000 in size.
            LogicalDrive ld = device.createAndGetLogicalDrive347(3, 0, 0, 7, false, false, false, true, 3, 0, 200000, disks, 0, 0, 2);
            assertEquals(3, ld.getRaidLevel());
            assertEquals(200000, ld.getSize());
            assertEquals(2, ld.getMemberDisk().size());
            try {
                // Reusing (0, 2) is rejected with EIException and four drives remain, so a failed
                // create adds nothing.
                device.createAndGetLogicalDrive347(2, 0, 0, 7, false, false, false, true, 3, 0, 1000, list(device.getDiskObject(0, 2)), 0, 0, 3);
                fail("a member drive taken again");
            } catch (EIException e) {
                assertEquals(4, device.getLogicalDriveList(0).length);
            }

            device.setLogicalDriveName(ld, "Fresh");
            device.setLogicalDriveWritePolicy(ld, 2);
            device.setLogicalDriveAssignController(ld, 1);
            device.refreshEIObjectData(ld);
            assertEquals("Fresh", ld.getLogicalDriveName());
            assertEquals(2, ld.getWritePolicy());
            assertEquals(1, ld.getAssignController());

            // The two entries split 200000 into 50000 and 150000, and index [1][1] then holds the
            // second size.
            ld.setPartition(new ArrayList(Arrays.asList(new Object[] {part(0, 50000), part(50000, 150000)})));
            assertEquals(150000, ld.partitionData[1][1]);
            // Given an index and a name, setPartition names that partition, read back as element 2
            // of its data.
            device.setPartition(ld.getId(), 1, "Logs");
            assertEquals("Logs", device.getPartitionData(ld.getId(), 1).get(2));

            // A result of 0 from the offline call is expected before the drive shows as shut down.
            assertEquals(0, device.setLogicalDriveOffline(ld.getId()));
            device.refreshEIObjectData(ld);
            assertTrue(ld.isShutdown());
            // Deletion removes the object and frees its member drive, whose logical drive ID then
            // reads 0, and the count returns to 3.
            device.deleteLogicalDrive(ld);
            assertNull(device.getLDObject(ld.getId()));
            Disk freed = device.getDiskObject(0, 2);
            device.refreshEIObjectData(freed);
            assertEquals(0, freed.getLogicalDriveID());
            assertEquals(3, device.getLogicalDriveList(0).length);
        } finally {
            device.close();
        }
    }

    @Test
    public void backgroundTasksAndTheirProgress() throws Exception {
        Device device = loaded(connect());
        try {
            // The operation rules are loaded here, before any canDoOp call.
            device.initLDOpProperty(false);
            LogicalDrive data = device.getLDObject(0x1A2B01), mirror = device.getLDObject(0x1A2B02), raid5 = device.getLDObject(0x1A2B03);
            assertFalse(mirror.canDoOp("add")); // degraded: forbidden by ldOPSettingFW347.def
            assertTrue(mirror.canDoOp("scan"));
            assertTrue(data.canDoOp("add"));
            assertFalse(data.canDoOp("parity")); // RAID 0

            // The rebuild reports 30 percent and can be aborted, after which its status is -1.
            device.setLogicalDriveRebuild(mirror);
            device.refreshEIObjectData(mirror);
            assertTrue(mirror.isRebuild() && mirror.canAbortOp("rebuild"));
            assertEquals(30, device.getLogicalDriveRebuildingCompletedStatus(mirror));
            mirror.setLogicalDriveRebuildAbort();
            assertEquals(-1, device.getLogicalDriveRebuildingCompletedStatus(mirror));

            data.setRegenerateParity(1);
            assertEquals(10, device.getLogicalDriveRegenerateParityCompletedStatus(data));
            data.abortRegenerateParity();
            assertEquals(-1, device.getLogicalDriveRegenerateParityCompletedStatus(data));

            // Expanding by 1000 raises the target size from 286100 to 287100. The abort restores
            // 286100.
            data.setLogicalDriveExpand(1000, false);
            device.refreshEIObjectData(data);
            assertTrue(data.isExpandOffline());
            assertEquals(287100, data.getSizeToBeSize());
            assertEquals(10, device.getLogicalDriveExpandCompletedStatus(data));
            data.setLogicalDriveExpandAbort();
            device.refreshEIObjectData(data);
            assertEquals(286100, data.getSizeToBeSize());

            // Adding drive (0, 2) makes it a second member, and the add reports 10 percent.
            data.AddDisks(list(device.getDiskObject(0, 2)));
            device.refreshEIObjectData(data);
            assertTrue(data.isAddingDrive());
            assertEquals(10, device.getLogicalDriveAddDisksCompletedStatus(data));
            assertEquals(2, data.getMemberDisk().size());

            // The second argument becomes the new RAID level, 6.
            mirror.MigrateLD(7, 6, 0, 0, 476939, list(device.getDiskObject(1, 3)));
            device.refreshEIObjectData(mirror);
            assertTrue(mirror.isMigrateDrive());
            assertEquals(6, mirror.getRaidLevel());

            // The sample raid5 drive starts with a paused migration. Continuing it shows 70
            // percent on the add-disks status.
            assertTrue(raid5.isMigrateDrivePause());
            device.setRebuildMigrationConti(raid5);
            device.refreshEIObjectData(raid5);
            assertFalse(raid5.isMigrateDrivePause());
            assertEquals(70, device.getLogicalDriveAddDisksCompletedStatus(raid5));
            // Continuing an add on a drive with no add under way fails with status 2.
            try {
                raid5.setRebuildAddConti();
                fail("adding continued on a drive that adds nothing");
            } catch (EIException e) {
                assertEquals(2, e.status);
            }
        } finally {
            device.close();
        }
    }

    @Test
    public void logicalVolumesOfNewFirmware() throws Exception {
        Device device = loaded(connect());
        try {
            // The sample has one volume, 0x1A2B10, which holds 0x1A2B02.
            assertTrue(Arrays.equals(new long[] {0x1A2B10}, device.getLogicalVolumeList()));
            LogicalVolume volume = device.getLogicalVolumeObject(0x1A2B10);
            assertTrue(volume instanceof LogicalVolume349);
            assertTrue(volume.isLdIncluded(0x1A2B02));
            assertEquals(476939, volume.getSize());

            // A new drive on (0, 2) becomes the only member of a new volume, and the membership
            // shows on both the volume and the drive.
            LogicalDrive ld = device.createAndGetLogicalDrive347(2, 0, 0, 7, false, false, false, true, 3, 0, 100000,
                    list(device.getDiskObject(0, 2)), 0, 0, 2);
            LogicalVolume lv = device.createAndGetLogicalVolume349(0, 0, 0, 7, false, false, false, true, 3, 0, 100000, list(ld), 0, 0, 0);
            assertTrue(lv.isLdIncluded(ld.getId()));
            assertEquals(lv.getId(), ld.getLogicalVolumeID());
            device.setLogicalVolumeWritePolicy(lv, 2);
            device.setLogicalVolumeAssignController(lv, 1);
            // The expansion and the offline state are both checked after one refresh.
            lv.setLogicalVolumeExpand(1000, false);
            device.setLogicalVolumeOnOffline(lv.getId(), false);
            device.refreshEIObjectData(lv);
            assertEquals(2, lv.getWritePolicy());
            assertEquals(1, lv.getAssignController());
            assertTrue(lv.isExpandOffline());
            assertTrue(lv.isShutdown());
            // Deleting the new volume leaves the sample volume alone in the list.
            device.deleteLogicalVolume(lv);
            assertEquals(1, device.getLogicalVolumeList().length);

            // Parity regeneration on the sample volume reports 60 percent until it is aborted.
            // Migrating the volume to add 0x1A2B01 also reports 60 percent.
            volume.setRegenerateParity(1);
            assertEquals(60, device.getLogicalVolumeRegenerateParityCompletedStatus(volume));
            device.setLogicalVolumeRegenerateParityAbort(volume);
            assertEquals(-1, device.getLogicalVolumeRegenerateParityCompletedStatus(volume));
            device.setLogicalVolumeMigrate(volume, 0, 0, list(device.getLDObject(0x1A2B01)));
            device.refreshEIObjectData(volume);
            assertTrue(volume.isMigrateDrive());
            assertEquals(60, device.getLogicalVolumeAddLDCompletedStatus(volume));
        } finally {
            device.close();
        }
    }

    @Test
    public void drivesAndVolumesBeforeFirmware347() throws Exception {
        // standIn is restarted on the older sample, and port is updated before the Device is
        // built.
        standIn.stop();
        standIn = new RaidAgentStandIn(new File("stubs/sample/logical-old.txt"));
        standIn.start(0);
        port = standIn.getPort();
        // The Device is built with its constructor instead of connect.
        Device device = loaded(new Device(HOST, port, 0x2B3C4D, 2, (byte) 1, false));
        try {
            // With support347FW false, drives come back as LogicalDrive342 and volumes as
            // LogicalVolume347.
            assertFalse(device.support347FW);
            LogicalDrive mirror = device.getLDObject(0x2B3C01);
            assertTrue(mirror instanceof LogicalDrive342);
            assertEquals("Mirror", mirror.getLogicalDriveName());
            assertEquals(286100, mirror.getSize());
            // The name is set through the object and read back after a refresh.
            mirror.setLogicalDriveName("Mirror2");
            device.refreshEIObjectData(mirror);
            assertEquals("Mirror2", mirror.getLogicalDriveName());
            // The rules are loaded before the source values are changed below.
            device.initLDOpProperty(false);
            mirror.setValueOnSource("LogicalDriveStatus", 3); // degraded when it was read: a member drive failed
            device.getDiskObject(0, 0).setValueOnSource("DriveStatus", 255);
            assertTrue(mirror.canDoOp("rebuild")); // the drive is back on the controller

            LogicalVolume volume = device.getLogicalVolumeObject(0x2B3C10);
            assertTrue(volume instanceof LogicalVolume347);
            assertTrue(volume.isLdIncluded(0x2B3C02));
            // Index [0][1] is the size of the volume's first partition.
            assertEquals(200000, volume.partitionData[0][1]);
            assertTrue(volume.isFatalFail()); // its logical drive is dead

            // The older create call has its own argument list, and the drive on (0, 3) gets the
            // requested 100000.
            LogicalDrive ld = device.createAndGetLogicalDrive342(2, 16, false, false, false, true, 0, 0, 100000,
                    list(device.getDiskObject(0, 3)), 0, 0);
            assertEquals(100000, ld.getSize());
            LogicalVolume lv = device.createAndGetLogicalVolume347(list(ld), 1, 0, 0, 0);
            assertTrue(lv.isLdIncluded(ld.getId()));
            device.setLogicalVolumeWritePolicy(lv, 2);
            device.setLogicalVolumeAssignController(lv, 1);
            // Expanding by 1000 takes the volume from 100000 to 101000.
            device.setLogicalVolumeExpandSize(lv, 9, 1000, false);
            device.setLogicalVolumeOnOffline(lv.getId(), false);
            device.refreshEIObjectData(lv);
            assertEquals(2, lv.getWritePolicy());
            assertEquals(1, lv.getAssignController());
            assertEquals(101000, lv.getSize());
            device.deleteLogicalVolume(lv);
            assertEquals(1, device.getLogicalVolumeList().length);

            // Here the drive is shut down with shutdownLogicalDrive.
            device.shutdownLogicalDrive(ld.getId());
            device.refreshEIObjectData(ld);
            assertTrue(ld.isShutdown());

            Disk single = device.getDiskObject(0, 4);
            // Associating the single drive (0, 4) under 0x2B3C20 sets that ID on the disk. The
            // drives are then reloaded so getLDObject finds 0x2B3C20 for the disassociation, after
            // which the disk's ID reads 0.
            device.setAssociateSingleDrive(0x2B3C20, 0, 0, single);
            device.refreshEIObjectData(single);
            assertEquals(0x2B3C20, single.getLogicalDriveID());
            device.initAllLogicalDrives();
            device.setDisassociateSingleDrive(device.getLDObject(0x2B3C20));
            device.refreshEIObjectData(single);
            assertEquals(0, single.getLogicalDriveID());
        } finally {
            device.close();
        }
    }
}
