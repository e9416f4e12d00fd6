package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jalterix.data.SnapPart;
import jalterix.data.SnapVol;
import jalterix.data.SnapVss;
import jalterix.dataService.BAS;
import jalterix.snapshot.DBSetting;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host snapshot agent behind the RAID agent (stubs/sample/dataservice.txt, snapshot host entries). */
public class SnapshotAgentTest extends StandInCase {
    /**
     * Gives each test a fresh folder for the settings file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a distinct setting for each i by varying the name and database name; all are tied to
     * volume 0x1A2B01 and pass port 0.
     */
    private static DBSetting db(int i) {
        return new DBSetting(DBSetting.DB_MYSQL, "db" + i, 0, "shop" + i, "root", "pw", 0x1A2B01, "FLUSH TABLES WITH READ LOCK", "UNLOCK TABLES");
    }

    @Test
    public void hostVolumesAreLockedAroundASnapshotAndMounted() throws Exception {
        Device device = connect();
        try {
            // The lock and the SAS/BAS/BAT load come before getBASObject and setBASActive below.
            device.lock("ctlpw", 0);
            device.initObjInterfaceIdentifierCode();
            device.initAllSASAndBASAndBAT();
            SnapshotCmd cmd = new SnapshotCmd(device.getAgent());
            // After login, the agent's OS name and major version are held in public fields of cmd.
            cmd.login("Administrator", "hostpw");
            assertEquals("Windows Server 2008 R2", cmd.server_os);
            assertEquals(2, cmd.server_ver_maj);
            // Two host volumes: the second is the image with uid 0xBA7001, and the first holds a
            // partition on drive E.
            ArrayList vols = cmd.getVols();
            assertEquals(2, vols.size());
            SnapVol image = (SnapVol) vols.get(1);
            assertEquals(0xBA7001, image.getUId());
            SnapPart part = (SnapPart) cmd.getParts((SnapVol) vols.get(0)).get(0);
            assertEquals('E', part.getDrvLetter());
            assertEquals("Volume{5a1e0001}", part.getVolumeName());

            BAS bas = device.getBASObject(0xBA5001);
            // Locking by BAS returns a 4-byte handle block that is handed back to
            // unLockHostLunByBAS; while the lock is held, a second lock on the same disk id throws
            // SnapshotException.
            byte[] handles = cmd.lockHostLunByBAS(bas, true);
            assertEquals(4, handles.length);
            try {
                cmd.lockHostLunByDisk(0xBA5001, 1, true); // locked already
                fail();
            } catch (SnapshotException e) {
            }
            // The order is lock, activate snapshot 0xBA7002, then unlock, so host volumes stay
            // locked while the snapshot is taken.
            device.setBASActive(bas, 0xBA7002, 0);
            cmd.unLockHostLunByBAS(bas, handles);
            // With nothing mounted on the image, a lock returns null instead of handles.
            assertNull(cmd.lockHostLunByDisk(0xBA7001, 2, false)); // nothing mounted on the image

            // After the bus rescan, assignDrv with letter 0 picks D for the image's volume;
            // removePath takes it away, and the partition then reports 0 as its letter.
            cmd.rescanbus(1);
            assertEquals('D', cmd.assignDrv((char) 0, "Volume{5a1e0002}"));
            assertEquals('D', ((SnapPart) cmd.getParts(image).get(0)).getDrvLetter());
            cmd.removePath("Volume{5a1e0002}", "D:\\");
            assertEquals(0, ((SnapPart) cmd.getParts(image).get(0)).getDrvLetter());
            cmd.dismount("\\\\.\\PhysicalDrive2", 0);

            // With a name, vssCreateSnap sets exposeName; with null it creates an unnamed copy,
            // which reads back with an empty exposeName once the named one is deleted.
            SnapVss vss = cmd.vssCreateSnap("\\\\.\\PhysicalDrive1", "sales-copy");
            assertEquals("sales-copy", vss.exposeName);
            cmd.vssCreateSnap("\\\\.\\PhysicalDrive1", null);
            assertEquals(2, cmd.vssGetAllSnap("\\\\.\\PhysicalDrive1").size());
            cmd.vssDelSnap(vss);
            assertEquals("", ((SnapVss) cmd.vssGetAllSnap("\\\\.\\PhysicalDrive1").get(0)).exposeName);
            cmd.vssDelAllSnap("\\\\.\\PhysicalDrive1");
            assertEquals(0, cmd.vssGetAllSnap("\\\\.\\PhysicalDrive1").size());
        } finally {
            device.close();
        }
    }

    @Test
    public void databaseSettingsAreKeptAndReadFromAFile() throws Exception {
        Device device = connect();
        try {
            SnapshotCmd cmd = new SnapshotCmd(device.getAgent());
            cmd.login("Administrator", "hostpw");
            // The sample starts with one database setting, whose toString shows type, host and
            // database.
            ArrayList all = cmd.getAllDBSet();
            assertEquals(1, all.size());
            assertEquals("DB_MS_SQL(dbhost), database:sales", all.get(0).toString());
            List many = new ArrayList();
            for (int i = 0; i < 15; i++)
                many.add(db(i));
            cmd.addDBSet(many); // more than one reply holds
            // 1 sample setting + 15 added − 1 removed leaves 15.
            cmd.removeDBSet(db(3));
            all = cmd.getAllDBSet();
            assertEquals(15, all.size());
            // Index 14 is db(14); the port passed as 0 reads back as 3306, and the resume
            // statement is kept.
            assertEquals(3306, ((DBSetting) all.get(14)).port);
            assertEquals("UNLOCK TABLES", ((DBSetting) all.get(14)).resume);
        } finally {
            device.close();
        }

        // Two settings written back to back with toByte are split again by read2Objs; DBSetting
        // equality lets the second compare with a fresh db(2).
        File file = folder.newFile("dbset.dat");
        FileOutputStream out = new FileOutputStream(file);
        out.write(db(1).toByte());
        out.write(db(2).toByte());
        out.close();
        ArrayList read = DBSetting.read2Objs(file.getPath());
        assertEquals(2, read.size());
        assertEquals(db(2), read.get(1));
        assertEquals("FLUSH TABLES WITH READ LOCK", ((DBSetting) read.get(0)).suspend);
    }

    @Test
    public void hostAgentErrorsReachTheCaller() throws Exception {
        Device device = connect();
        try {
            SnapshotCmd cmd = new SnapshotCmd(device.getAgent());
            try {
                // A wrong password fails login with opCode 1 and status 1, and the same cmd can
                // then log in normally.
                cmd.login("Administrator", "wrong");
                fail();
            } catch (SnapshotException e) {
                assertEquals(1, e.opCode);
                assertEquals(1, e.status);
            }
            cmd.login("Administrator", "hostpw");
            try {
                // Removing a setting that was never added is refused with opCode 257.
                cmd.removeDBSet(db(9));
                fail();
            } catch (SnapshotException e) {
                assertEquals(257, e.opCode);
            }
        } finally {
            device.close();
        }
    }
}
