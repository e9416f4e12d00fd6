/*
 * Exercises the data services of Device against the sample data: SAS objects, their media extents,
 * BAS objects and BAT objects. Each test connects through loaded, which locks the controller and
 * reads logical volumes, logical drives and the interface code in that order, and reads every SAS,
 * BAS and BAT only when asked. The tests look objects up in dataManager under numeric keys. As the
 * casts show, 20 holds SAS objects, 21 media extents, 22 BAS objects and 23 BAT objects. Each test
 * closes the device in a finally block.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;

import org.junit.Test;

import tool.Tool;

import standin.RaidAgentStandIn;

/** Data services: snapshot repositories, extents, sets and images (stubs/sample/dataservice.txt). */
public class DataServiceTest extends StandInCase {

    /**
     * With objects false no SAS, BAS or BAT is read. The create and walk tests therefore start
     * from empty lists and see only what they add or walk.
     */
    private Device loaded(boolean objects) throws Exception {
        Device device = connect();
        device.lock("ctlpw", 0);
        device.initAllLogicalVolumes();
        device.initAllLogicalDrives();
        device.initObjInterfaceIdentifierCode();
        if (objects)
            device.initAllSASAndBASAndBAT();
        return device;
    }

    /**
     * Returns the dataManager list kept under the given key.
     */
    private static ArrayList list(Device device, int key) {
        return device.dataManager.getEIObjects(key);
    }

    @Test
    public void dataServicesAreFoundAndListed() throws Exception {
        Device device = loaded(true);
        try {
            assertTrue(device.supportSnapshot);
            assertEquals(0x21, device.objInterfaceIdCode);
            // Key 24 is read as a map of limits rather than a list.
            assertEquals(Integer.valueOf(32), device.dataManager.getEIObjectsInMap(24).get("MaxBlkAssocTablesPerBlkAssocSet"));
            assertEquals(1, list(device, 20).size());
            assertEquals(2, list(device, 23).size());
            SAS sas = (SAS) list(device, 20).get(0);
            assertEquals("00000000005A5001", sas.getSASIdString());
            assertEquals(200000, sas.getDataAreaSectionsCountMECombined());
            assertEquals(1, sas.mountExtraInfor.getMountCompStatusCode());
            assertEquals(12, sas.mountExtraInfor.checkExtraInfor.getSCEIL());
            SASMediaExtent me = (SASMediaExtent) list(device, 21).get(0);
            assertEquals(0x1A2B01, me.getLdLvId());
            assertEquals(1, me.getPartitionIndex());
            assertEquals(50000, me.getMediaExtentSize());
            BAS bas = device.getBASObject(0xBA5001);
            assertEquals("Sales", bas.getName());
            assertEquals("images of the sales volume", bas.getComment());
            assertEquals(0, bas.getPartitionIndex());
            // The sample SAS links back to exactly one BAS, the sample set.
            assertEquals(Arrays.asList(new Object[] {bas}), sas.getBelongBAS());
            BAT bat = device.getBATObject(0xBA7002);
            assertEquals(1, bat.getIndexOfBAT());
            assertEquals(0x1A2B01, device.getLDObjectByBATUid(0xBA7002).getId());
            assertTrue(device.getBATObject(0xBA7001).isActive());

            // getSASData fills a 104-byte buffer supplied by the caller. The 4-byte value at
            // offset 32 is expected to be 0x110.
            byte[] raw = new byte[104];
            device.getSASData(0x5A5001, raw);
            assertEquals(0x110, Tool.getInt(raw, 32, 4));
            // After all four refreshes the lists still compare equal to the earlier objects and
            // keep their counts, so a refresh neither adds nor drops entries.
            device.refreshAllSASs();
            device.refreahAllMediaExtents();
            device.refreshAllBASs();
            device.refreshAllBATs();
            assertEquals(Arrays.asList(new Object[] {sas}), list(device, 20));
            assertEquals(1, list(device, 21).size());
            assertEquals(Arrays.asList(new Object[] {bas}), list(device, 22));
            assertEquals(2, list(device, 23).size());
            // refreshData returns the refreshed object, so its result can be cast and queried at
            // once.
            bat.refreshData();
            assertEquals("Monday", ((BAT) device.getBATObject(0xBA7001).refreshData()).getName());
        } finally {
            device.close();
        }
    }

    /**
     * The timeout turns a walk that never reaches the no-more status into a failure rather than a
     * hung run.
     */
    @Test(timeout = 20000)
    public void walksEndOnTheNoMoreStatus() throws Exception {
        Device device = loaded(false);
        try {
            // The sample set 0xBA5001 yields two images. The unknown set 0xBA5999 and the unknown
            // repository 0x5A5999 yield empty lists rather than errors.
            assertEquals(2, device.GatherBATs_raw(0x5A5001, 0xBA5001).size());
            device.refreshBATs(0x5A5001, 0xBA5999);
            assertEquals(0, list(device, 23).size());
            device.refreshMediaExtents(0x5A5999);
            assertEquals(0, list(device, 21).size());
        } finally {
            device.close();
        }
    }

    @Test
    public void repositoriesSetsAndImagesAreCreatedExtendedAndDeleted() throws Exception {
        Device device = loaded(false);
        try {
            // loaded(false) left key 20 empty, so the new SAS is its only entry.
            SAS sas = device.createAndGetSAS(0, 0x1A2B01, 1, 0, 60000, 10000);
            assertEquals(Arrays.asList(new Object[] {sas}), list(device, 20));
            SASMediaExtent me = device.setSASExtend(sas.getSASUid(), 0x1A2B01, 1, 80000, 10000);
            assertEquals(Arrays.asList(new Object[] {me}), list(device, 21));
            assertEquals(80000, me.getLogicalOffsetOfBaseOfMediaExtent());
            try {
                // A rejected extension raises EIException. fail() runs only if the extension is
                // accepted.
                device.setSASExtend(sas.getSASUid(), 0x1A2B01, 1, 40000, 30000); // overlaps the sample extent
                fail();
            } catch (EIException e) {
            }
            BAS bas = device.createAndGetBAS(sas.getSASUid(), 0x1A2B03, 0, 11, 4);
            assertEquals(Arrays.asList(new Object[] {bas}), list(device, 22));
            assertEquals(0x1A2B03, bas.getLdLvId());
            BAT bat = device.createAndGetBAT(bas.getBASUid(), 0);
            assertEquals(Arrays.asList(new Object[] {bat}), list(device, 23));
            // The raw form returns the new image's bytes. For this second image of the set, the
            // two bytes at offset 24 hold 1.
            byte[] raw = device.createAndGetBAT_raw(bas.getBASUid(), 0);
            assertEquals(1, Tool.getInt(raw, 24, 2));

            // A full reload adds the sample objects to the created ones: two SAS, three extents,
            // and two images in the new set.
            device.initAllSASAndBASAndBAT();
            assertEquals(2, list(device, 20).size());
            assertEquals(3, list(device, 21).size());
            assertEquals(2, device.getBASObject(bas.getBASUid()).getActualNumOfBATs());
            // Images can be deleted through the object or through its raw bytes. Afterwards the
            // walk of the set finds none.
            device.getBATObject(bat.getBATUid()).delMe();
            device.deleteBAT_raw(raw);
            assertEquals(0, device.GatherBATs_raw(sas.getSASUid(), bas.getBASUid()).size());
            // After the reload, index 1 is the SAS created above, listed after the sample one.
            try {
                ((SAS) list(device, 20).get(1)).delMe(); // still holds a snapshot set
                fail();
            } catch (EIException e) {
            }
            // The set has to go before its SAS. Once both are gone, each list is back to the
            // sample's single entry.
            device.getBASObject(bas.getBASUid()).delMe();
            ((SAS) list(device, 20).get(1)).delMe();
            assertEquals(1, list(device, 20).size());
            assertEquals(1, list(device, 21).size());
            assertEquals(1, list(device, 22).size());
        } finally {
            device.close();
        }
    }

    @Test
    public void objectsAreBroughtOnlineRecoveredAndCleared() throws Exception {
        Device device = loaded(true);
        try {
            SAS sas = (SAS) list(device, 20).get(0);
            SASMediaExtent me = (SASMediaExtent) list(device, 21).get(0);
            BAS bas = device.getBASObject(0xBA5001);
            // In the sample the SAS is inconsistent, the extent offline and the set suspect. Each
            // action below clears one of these flags.
            assertTrue(sas.isInconsistencies() && !me.isOnline() && bas.isRecoveredButDataSuspected());
            sas.recover();
            me.bringOnline();
            bas.clearSuspectData();
            assertFalse(((SAS) sas.refreshData()).isInconsistencies());
            assertTrue(((SASMediaExtent) me.refreshData()).isOnline());
            assertFalse(((BAS) bas.refreshData()).isRecoveredButDataSuspected());
            assertEquals(1, sas.getMountState());
        } finally {
            device.close();
        }
    }

    @Test
    public void snapshotsAreTakenAndImagesNamedScheduledAndMapped() throws Exception {
        Device device = loaded(true);
        try {
            BAS bas = device.getBASObject(0xBA5001);
            BAT taken = device.getBATObject(0xBA7001), next = device.getBATObject(0xBA7002);
            // With a limit of 4 the set can take a snapshot. 0xBA7001 is already taken and cannot
            // be made active; 0xBA7002 can.
            assertTrue(bas.canDoTakeSnapshot(4));
            assertFalse(taken.canDoActive(4));
            assertTrue(next.canDoActive(4));
            assertFalse(next.canDoActive(2)); // the snapshot set holds two images already
            // setBASActive returns the UID of the image it made active.
            assertEquals(0xBA7002, device.setBASActive(bas, 0xBA7002, 0));
            // Both lists are refreshed and the set is fetched again, so the assertions read the
            // state after the activation.
            device.refreshAllBASs();
            device.refreshAllBATs();
            bas = device.getBASObject(0xBA5001);
            assertEquals(0xBA7002, bas.getCurrentlyActiveBATUid());
            assertEquals(2, device.getBATObject(0xBA7002).getActSeqNum());
            // After the activation the set can no longer take a snapshot under the same limit of
            // 4.
            assertFalse(bas.canDoTakeSnapshot(4));
            try {
                device.setBASActive_raw(0xBA5001, 0xBA7002, 0); // taken already
                fail();
            } catch (EIException e) {
            }

            // The image is fetched again, because the refresh above rebuilt the list.
            next = device.getBATObject(0xBA7002);
            next.setName("Tuesday");
            assertEquals("Tuesday", next.getName());
            device.setBASorBATLabel(bas, false, "kept a week");
            assertEquals("kept a week", device.getBASorBATLabel(bas, false));
            // The raw forms name the image by its SAS, BAS and BAT UIDs instead of by objects.
            device.setBATLabel_raw(0x5A5001, 0xBA5001, 0xBA7001, false, "first");
            assertEquals("first", device.getBATLabel_raw(0x5A5001, 0xBA5001, 0xBA7001, false));

            // The first threshold level of the sample SAS is 80, with a warning-only policy.
            SpaceThresholdDes space = device.getSpaceThreadHold(list(device, 20).get(0));
            assertEquals(80, space.levValue[0]);
            assertEquals("Warning Event Only.", space.getPolicyString(0));
            // setSpaceThreadHold writes from the object's spaceThres field, so that field is
            // replaced first.
            bas.spaceThres = new SpaceThresholdDes(9, new int[] {90}, new int[] {1}, new int[] {3});
            device.setSpaceThreadHold(bas);
            assertEquals(90, device.getSpaceThreadHold(bas).levValue[0]);

            // The first argument, 7, is the ID that getBASPurgeID_raw reads back below. The
            // interval of 86400 is read back from the prune group.
            BackupSchedule daily = new BackupSchedule(7, "daily", 5, 1, new int[] {1}, new int[] {30}, new int[] {1},
                    new int[] {86400}, new int[][] {{3600}});
            // setBackupSchedule writes the schedules held in bas.backups, so the new one is added
            // to that list first.
            bas.backups.add(daily);
            device.setBackupSchedule(bas);
            assertEquals("daily", ((BackupSchedule) device.getBackupSchedule(bas).get(0)).name);
            assertEquals(7, device.getBASPurgeID_raw(0x5A5001, 0xBA5001));
            device.setBackupSchedule_raw(0x5A5001, 0xBA5001, daily.copy());
            // A prune group is written the same way, from the image's backups list.
            next.backups.add(daily);
            device.setPruneGroup(next);
            assertEquals(86400, ((BackupSchedule) device.getPruneGroup(next).get(0)).interval[0]);

            device.addSnapshotLunFilter(0, 112, 3, 0, 1, 0xBA7002, "FFFFFFFFFFFFFFFF", null);
            device.addSnapshotLunFilter_mask(0, 112, 4, 0, 1, 0xBA7001, "FFFFFFFF00000000", "2000001A2B3C0001", "hostA");
            // standIn records requests in call order, so the mask filter is the last request and
            // the plain filter the one before it.
            List requests = standIn.getRequests();
            byte[] mask = ((RaidAgentStandIn.Request) requests.get(requests.size() - 1)).ipb;
            byte[] plain = ((RaidAgentStandIn.Request) requests.get(requests.size() - 2)).ipb;
            assertEquals(0x52, Tool.getInt(plain, 2, 2));
            assertEquals(0, Tool.getInt(plain, 10, 2));
            assertEquals(0x80, plain[15] & 0xFF);
            // Both request buffers carry the image UID as an 8-byte value at offset 16.
            assertEquals(0xBA7002, Tool.getLong(plain, 16, 8));
            assertEquals(3, Tool.getInt(mask, 10, 2));
            assertEquals(0xBA7001, Tool.getLong(mask, 16, 8));
            // The host name sits at offset 12 + 40 + 12 = 64 of the mask request.
            assertArrayEquals("hostA".getBytes(), Tool.getByte(mask, 12 + 40 + 12, 5));
        } finally {
            device.close();
        }
    }
}
