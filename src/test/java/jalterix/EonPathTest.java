/*
 * Drives EonPathMain against the sample LUN paths and multipath devices served by standIn: what
 * main prints, which paths can be added to or removed from a multipath device, how changes sent
 * through its Agent show up once the lists are read again, statistics and version, the inband mode
 * that also connects to a second RaidAgentStandIn on a fixed port, and the OS support flag. Every
 * test but the first builds its own EonPathMain and closes it in finally. EonPathMain.isOSSupport
 * is static, so its value reflects the most recent initialisation rather than any one instance.
 */
package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.BindException;
import java.util.ArrayList;

import jalterix.EonPath.EonPathException;
import jalterix.EonPath.EonPathMain;
import jalterix.data.EonPathDevStats;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMemberDevStats;
import jalterix.data.EonPathMultipathDev;

import org.junit.Test;

import standin.RaidAgentStandIn;

public class EonPathTest extends StandInCase {

    /** The sample LUN path with this device name. */
    static EonPathLun lun(EonPathMain m, String path) {
        // Linear search of m.luns by device path name; failing with an AssertionError that names
        // the path gives a clearer test failure than returning null would.
        for (int i = 0; i < m.luns.size(); i++)
            if (((EonPathLun) m.luns.get(i)).getDevPathName().equals(path))
                return (EonPathLun) m.luns.get(i);
        throw new AssertionError("no LUN path " + path);
    }

    @Test
    public void mainPrintsWhatInitFinds() throws Exception {
        // main prints its findings to System.err, so the stream is swapped for an autoflushing one
        // over a byte buffer; the finally restores the original even if main throws, so later
        // output is not lost.
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            EonPathMain.main(new String[] {HOST, String.valueOf(port)});
        } finally {
            System.setErr(old);
        }
        // sdc is listed as available and sdb as not used, while sdb shares its serial number with
        // sda.
        String s = err.toString();
        assertTrue(s, s.contains("AvailableLuns [S/N: 0x1A2B3C0062C3D401, Dev: /dev/sdc]"));
        assertTrue(s, s.contains("Not Used LUNs S/N: 0x1A2B3C0051A2B300, Dev: /dev/sdb"));
        assertTrue(s, s.contains("OS Support Eonpath ? = true"));
    }

    @Test
    public void pathsOfADevice() throws Exception {
        // Both flags stay false here; inbandReadsTheRaidDevices passes true as the fourth argument
        // to have raid_devices read.
        EonPathMain m = new EonPathMain(HOST, port, false, false);
        try {
            assertEquals(3, m.luns.size());
            EonPathMultipathDev md = m.MDs.get(0);
            assertEquals("/dev/mpath0", md.getDevName());
            assertEquals(2, md.LUNs.size()); // sda and sdb share the serial number
            // sdb, which carries the device's serial number, is the only add candidate, and sda
            // the only remove candidate.
            m.initAddPath(md.getUniqueId());
            assertEquals("[S/N: 0x1A2B3C0051A2B300, Dev: /dev/sdb]", m.listAddPath.toString());
            m.initRemovePath(md.getUniqueId());
            assertEquals("[S/N: 0x1A2B3C0051A2B300, Dev: /dev/sda]", m.listRemovePath.toString());
            assertTrue(m.LunCanDoOP(lun(m, "/dev/sdb"), "AddPath"));
            // sdc fails for AddPath because its serial 0x1A2B3C0062C3D401 differs from the
            // device's; sdb fails for RemovePath, in line with the remove list above that holds
            // only sda.
            assertFalse(m.LunCanDoOP(lun(m, "/dev/sdc"), "AddPath"));
            assertTrue(m.LunCanDoOP(lun(m, "/dev/sda"), "RemovePath"));
            assertFalse(m.LunCanDoOP(lun(m, "/dev/sdb"), "RemovePath"));
        } finally {
            m.close();
        }
    }

    @Test
    public void lunPathsSortByMajorThenMinor() throws Exception {
        // Loaded in the reverse of their final order: sdq has major 65 and sdd major 8, so sorting
        // by major puts sdd ahead of sdq whatever the load order.
        standIn.load("eonpath-lun def=eonpathLun.def DeviceMajorNumber=65 DeviceMinorNumber=0 DevicePathName=\"/dev/sdq\"");
        standIn.load("eonpath-lun def=eonpathLun.def DeviceMajorNumber=8 DeviceMinorNumber=48 DevicePathName=\"/dev/sdd\"");
        EonPathMain m = new EonPathMain(HOST, port, false, false);
        try {
            ArrayList paths = new ArrayList();
            for (int i = 0; i < m.luns.size(); i++)
                paths.add(((EonPathLun) m.luns.get(i)).getDevPathName());
            assertEquals("[/dev/sda, /dev/sdb, /dev/sdc, /dev/sdd, /dev/sdq]", paths.toString());
        } finally {
            m.close();
        }
    }

    @Test
    public void changesTheMultipathConfiguration() throws Exception {
        EonPathMain m = new EonPathMain(HOST, port, false, false);
        try {
            // Each Agent call changes only the controller's state; initLuns and initMDs must run
            // again before m.luns and m.MDs show the change.
            Agent a = m.agent;
            long md = m.MDs.get(0).getUniqueId();
            long sdb = lun(m, "/dev/sdb").getUniqueId(), sdc = lun(m, "/dev/sdc").getUniqueId();
            a.EonPathAddPath(md, sdb);
            a.EonPathSetLB(md, EonPathMultipathDev.DEF_POLICY_ROUND_ROBIN);
            m.initLuns();
            m.initMDs();
            assertTrue(lun(m, "/dev/sdb").isDeviceUsed());
            assertEquals(2, m.MDs.get(0).getDevDeviceCount());
            assertEquals("ROUND ROBIN", m.MDs.get(0).getLBString());
            a.EonPathSetDisk(md, sdb, 7);
            m.initLuns();
            assertEquals(7, lun(m, "/dev/sdb").getState());
            a.EonPathRemovePath(md, sdb);
            // Taking sdb out and making a new multipath device from sdc's LUN leaves two devices,
            // the second carrying sdc's serial number.
            a.EonPathMakeMD(sdc);
            m.initLuns();
            m.initMDs();
            assertTrue(lun(m, "/dev/sdb").isFree());
            assertEquals(2, m.MDs.size());
            assertEquals("1A2B3C0062C3D401", m.MDs.get(1).getLunSN());
            // The device made from sdc is deleted by sdc's LUN id, not by a multipath device id.
            a.EonPathDelMD(sdc);
            m.initLuns();
            m.initMDs();
            assertEquals(1, m.MDs.size());
            assertTrue(lun(m, "/dev/sdc").isFree());
            try {
                a.EonPathAddPath(md, sdc); // another LUN's path
                fail("a path of another LUN was added");
            } catch (EonPathException e) {
                // The rejected request arrives as an EonPathException holding a status and an
                // opcode rather than as a return value.
                assertEquals(1, e.status);
                assertEquals(0x0F06, e.opcode);
            }
        } finally {
            m.close();
        }
    }

    @Test
    public void statisticsAndVersion() throws Exception {
        EonPathMain m = new EonPathMain(HOST, port, false, false);
        try {
            ArrayList stats = m.agent.EonPathGetStats();
            assertEquals(1, stats.size());
            EonPathDevStats dev = (EonPathDevStats) stats.get(0);
            assertEquals(8, dev.getMajorNumber());
            assertEquals(1, dev.memberDevStats.size());
            EonPathMemberDevStats sda = (EonPathMemberDevStats) dev.memberDevStats.get(0);
            assertEquals(1200, sda.getRequestsCount());
            // 0x3200000 bytes is 50 × 0x100000, that is 50 MiB read through sda.
            assertEquals(0x3200000, sda.getReadBytes());
            assertEquals("EonPath 2.1.0", m.agent.EonPathGetVersion());
        } finally {
            m.close();
        }
    }

    @Test
    public void inbandReadsTheRaidDevices() throws Exception {
        // Inband mode connects to a fixed port, so a second RaidAgentStandIn must listen there; a
        // port already in use fails the test with that reason instead of a connection error inside
        // EonPathMain.
        RaidAgentStandIn inband = new RaidAgentStandIn(new File("stubs/agent-sample.txt"));
        try {
            inband.start(58632);
        } catch (BindException e) {
            fail("initInband dials 127.0.0.1:58632, which is taken: " + e);
        }
        // m stays null if the constructor throws, hence the check before close; the inband server
        // is stopped in every case.
        EonPathMain m = null;
        try {
            m = new EonPathMain(HOST, port, false, true);
            assertEquals(1, m.raid_devices.size());
            Device d = (Device) m.raid_devices.get(0);
            assertEquals(0x1A2B3C, d.uid);
            assertEquals("03.01", d.getEISpecVersion());
            assertTrue(d.getDriveChannel().length > 0);
            assertFalse(d.getFreeDiskList().isEmpty());
        } finally {
            if (m != null)
                m.close();
            inband.stop();
        }
    }

    @Test
    public void firstLunWithMajorMinusOneMeansNoEonPathSupport() throws Exception {
        // A data file whose only LUN path has major number -1; deleteOnExit removes it when the
        // JVM ends.
        File data = File.createTempFile("eonpath", ".txt");
        data.deleteOnExit();
        FileWriter w = new FileWriter(data);
        w.write("eonpath-lun def=eonpathLun.def DeviceMajorNumber=-1 DeviceMinorNumber=0 LunSerialNumber=\"1A2B3C0051A2B300\" DevicePathName=\"/dev/sda\"\n");
        w.close();
        RaidAgentStandIn other = new RaidAgentStandIn(data);
        // Port 0 lets the server pick any free port, which getPort then reports.
        other.start(0);
        EonPathMain m = new EonPathMain(HOST, other.getPort(), false, false);
        try {
            // isOSSupport is static, so it is read right after this construction, before another
            // EonPathMain could overwrite it.
            assertFalse(EonPathMain.isOSSupport);
        } finally {
            m.close();
            other.stop();
        }
    }
}
