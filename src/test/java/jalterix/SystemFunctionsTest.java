package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

import jalterix.diagnostic.ControllerDiagnostics;
import jalterix.diagnostic.IoChannelDiagnosticResult;
import jalterix.diagnostic.IoChannelDiagnostics;
import jalterix.diagnostic.TestIdentifier;
import jalterix.message.SystemFunction;
import standin.RaidAgentStandIn;
import standin.SystemPart;

/** System functions, firmware download, configuration transfer, licences and diagnostics (stubs/sample/system.txt). */
public class SystemFunctionsTest extends StandInCase {
    /**
     * Read when the instance is built; JUnit 4 builds a new instance for each test method, so this
     * holds the value from before that test.
     */
    private final int timeout = IOService.Timeout; // firmware download and diagnostics change it

    @After
    public void restoreTimeout() {
        IOService.Timeout = timeout;
    }

    /**
     * Seeding Random with the size makes the image for a given size the same bytes on every run;
     * the file is deleted when the JVM exits.
     */
    private static File image(int size) throws Exception {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        File f = File.createTempFile("firmware", ".bin");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return f;
    }

    private static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    /**
     * Waits at most 500 × 20 ms, about 10 seconds, for every download thread to leave the list,
     * then fails if any remain.
     */
    private static void await(FirmwareDown fd) throws Exception {
        for (int i = 0; i < 500 && !fd.downloadfirmwarethreadlist.isEmpty(); i++)
            Thread.sleep(20);
        assertTrue(fd.downloadfirmwarethreadlist.isEmpty());
    }

    @Test
    public void beeperCacheResetShutdownServiceAndFactoryDefault() throws Exception {
        Device device = connect();
        try {
            device.forceLock("ctlpw", 0);
            SystemFunction sf = device.systemFunction;
            sf.MuteBeeper();
            sf.FlushCache(0);
            SystemPart.Ctl c = SystemPart.controller(standIn, 1);
            assertTrue(c.muted);
            assertEquals(1, c.flushes);

            // With argument 4 the asserts expect 0 while the controller runs and 3 once it is shut
            // down.
            assertEquals(0, device.miscResetShutdownController(4));
            assertEquals(3, sf.ResetShutDownEngageController(3)); // polls until shut down
            assertEquals(3, device.miscResetShutdownController(4));
            assertEquals(3, device.miscResetShutdownController(2)); // already shut down: no reset
            // Engaging a shut-down controller counts one restart; the reset on the next lines
            // counts the second, giving restarts == 2.
            assertEquals(0, sf.ResetShutDownEngageController(1));
            assertEquals(0, device.miscResetShutdownController(4));
            assertEquals(3, device.miscResetShutdownController(2)); // reset: shut down, then running again
            assertEquals(0, device.miscResetShutdownController(4));
            assertEquals(2, c.restarts);

            assertEquals(0, device.getServiceStatus());
            device.setServiceStatus();
            assertEquals(1, device.getServiceStatus());
            // The factory default also clears the service status that was just set to 1.
            sf.RestoreFactoryDefault(0);
            assertEquals(0, device.getServiceStatus());
        } finally {
            device.close();
        }
    }

    /**
     * Reads the configuration in 64-byte records until the announced total is reached; a 96-byte
     * total gives records at offsets 0 and 64 of 64 and 32 bytes.
     */
    private static byte[] upload(SystemFunction sf) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int total = sf.InitUploadCfgData();
        for (int off = 0; off < total; off += 64)
            b.write(sf.GetUploadCfgDataRecord(Math.min(64, total - off), off));
        return b.toByteArray();
    }

    @Test
    public void configurationTransferAndIdentityRecords() throws Exception {
        Device device = connect();
        try {
            device.forceLock("ctlpw", 0);
            SystemFunction sf = device.systemFunction;
            byte[] factory = upload(sf);
            assertEquals(96, factory.length);
            assertEquals("CFG1", new String(factory, 0, 4));

            // A 200-byte configuration is sent as a 128-byte record at offset 0 and a 72-byte
            // record at offset 128.
            byte[] cfg = new byte[200];
            new Random(7).nextBytes(cfg);
            sf.InitDownloadCfgData(cfg.length);
            assertArrayEquals(new int[] {0, 0}, sf.DownloadCfgDataRecord(cfg, 0, 128));
            byte[] rest = new byte[72];
            System.arraycopy(cfg, 128, rest, 0, 72);
            assertArrayEquals(new int[] {0, 1}, sf.DownloadCfgDataRecord(rest, 128, 72)); // applied by a restart
            assertArrayEquals(cfg, upload(sf));

            // Per the asserts that follow, 0x11 keeps the current configuration so that 0x12 can
            // bring it back after the factory default.
            assertArrayEquals(new int[] {0, 0}, sf.SaveRestoreCfgData(0x11, false, 0));
            sf.RestoreFactoryDefault(0);
            assertArrayEquals(factory, upload(sf));
            assertArrayEquals(new int[] {0, 0}, sf.SaveRestoreCfgData(0x12, false, 0));
            assertArrayEquals(cfg, upload(sf));

            // Key 0 of the map holds the serial number as an Integer; keys 1 and 2 hold byte
            // arrays.
            int total = device.miscGetSnOrMcOrFruId(7, 1);
            HashMap ids = device.miscUploadSnOrMcOrFruId(7, 1, total, 0, total);
            assertEquals(Integer.valueOf(8123456), ids.get(Integer.valueOf(0)));
            assertEquals("MC-A16F-G2422", new String((byte[]) ids.get(Integer.valueOf(1))));
            assertEquals("IFT-A16F-001", new String((byte[]) ids.get(Integer.valueOf(2))));

            byte[] mc = "MC-B".getBytes(), fru = "FRU-9".getBytes();
            // The record length is 4 + 1 + 4 + 1 + 5 = 15 for the serial number, the two texts and
            // one byte before each text.
            int len = 4 + 1 + mc.length + 1 + fru.length;
            // The length is announced first; the following call sends the serial number 42 and
            // both texts.
            device.miscDownloadSnOrMcOrFruId(len, 7);
            device.miscDownloadSnOrMcOrFruId(7, 0, len, 42, mc, fru);
            total = device.miscGetSnOrMcOrFruId(7, 1);
            ids = device.miscUploadSnOrMcOrFruId(7, 1, total, 0, total);
            assertEquals(Integer.valueOf(42), ids.get(Integer.valueOf(0)));
            assertArrayEquals(mc, (byte[]) ids.get(Integer.valueOf(1)));
            assertArrayEquals(fru, (byte[]) ids.get(Integer.valueOf(2)));
        } finally {
            device.close();
        }
    }

    @Test
    public void noLicenceAndActivationRefused() throws Exception {
        Device device = connect();
        try {
            // With no licence installed every query returns an all-zero array of its own length,
            // and each download or activation returns {2, 0}.
            assertArrayEquals(new int[5], device.miscGetOfficialLicenseInfo());
            assertArrayEquals(new int[4], device.miscGetTrialLicenseInfo());
            assertArrayEquals(new int[2], device.miscGetMPIOLicenseInfo());
            assertArrayEquals(new int[2], device.miscGetMPIOLicenseRemainingDays());
            assertArrayEquals(new int[2], device.miscGetDataServiceLicenseRemainingDays());
            int[] refused = {2, 0};
            assertArrayEquals(refused, device.miscDownloadLicense(32));
            assertArrayEquals(refused, device.miscDownloadLicense(new byte[32], 0));
            assertArrayEquals(refused, device.miscActivateLicense());
            assertArrayEquals(refused, device.miscActivateLTrail());
        } finally {
            device.close();
        }
    }

    @Test
    public void controllerFirmwareWithBusyRecordRetriedAndRolling() throws Exception {
        File f = image(5000); // the third 2048-byte record finds the 4096-byte buffer full: busy (355), retried
        FirmwareDown fd = new FirmwareDown();
        assertTrue(fd.login(HOST, port));
        try {
            fd.setpassword("ctlpw");
            assertTrue(fd.SetLock());
            // Rolling is refused before a firmware image has been downloaded; after the download
            // it succeeds and restarts the controller once.
            assertFalse(fd.RollingController());
            assertTrue(fd.DownloadFirmwareToController(f.getPath()));
            await(fd);
            assertEquals(0, fd.getControllerDownloadStatus());
            SystemPart.Ctl c = SystemPart.controller(standIn, 1);
            // 5000 bytes arrive as records of 2048, 2048 and 904 bytes, and the stored image must
            // match byte for byte despite the retried third record.
            assertArrayEquals(read(f), c.firmware);
            assertTrue(fd.RollingController());
            assertEquals(1, c.restarts);
        } finally {
            fd.logout();
        }
    }

    @Test
    public void diskFirmwareAndNoSbod() throws Exception {
        File f = image(4096);
        FirmwareDown fd = new FirmwareDown();
        assertTrue(fd.login(HOST, port));
        try {
            assertTrue(fd.DownloadFirmwareToDisks(f.getPath(), 0, 2)); // slot 2 of the controller's own enclosure
            await(fd);
            ByteArrayOutputStream sent = new ByteArrayOutputStream(); // SCSI WRITE BUFFER data (EI 0x18 sub 2)
            // Joins the payloads after the 24-byte header of every matching request in the order
            // they were recorded, so a resent or reordered record would break the comparison.
            for (Iterator i = standIn.getRequests().iterator(); i.hasNext();) {
                byte[] ipb = ((RaidAgentStandIn.Request) i.next()).ipb;
                if (ipb != null && ipb.length > 24 && ipb[2] == 0x18 && ipb[4] == 2)
                    sent.write(ipb, 24, ipb.length - 24);
            }
            assertArrayEquals(read(f), sent.toByteArray());
            assertFalse(fd.DownloadFirmwareToSBods(f.getPath(), -1)); // the sample has no SBOD
            // The refused SBOD download must not leave a thread behind.
            assertTrue(fd.downloadfirmwarethreadlist.isEmpty());
        } finally {
            fd.logout();
        }
    }

    @Test
    public void apiPackageDownloadFw() throws Exception {
        File f = image(5000);
        standIn.load("system 1 buffer=3072"); // the fourth 1024-byte record is answered busy (355), asked again
        ApiPackage api = new ApiPackage();
        assertTrue(api.login(HOST, port));
        try {
            assertTrue(api.setDownloadFw(f.getPath()));
            // 5000 bytes in 1024-byte records make five records; only the retried fourth one is
            // sent twice.
            assertArrayEquals(read(f), SystemPart.controller(standIn, 1).firmware);
            standIn.load("system 1 refuse=2048");
            assertFalse(api.setDownloadFw(f.getPath())); // a refused record ends the download
        } finally {
            api.logout();
        }
    }

    @Test
    public void controllerDiagnosticsWithAFailedTest() throws Exception {
        Device device = connect();
        device.forceLock("ctlpw", 0);
        ControllerDiagnostics cd = new ControllerDiagnostics(device);
        // Five iterations are requested for each test; every result read back later must report
        // that count.
        cd.prepare_all_test(5);
        cd.execute(ControllerDiagnostics.DIAG_TYPE_abbreviated_test); // the controller reboots: connection closed

        // The old connection was closed by the reboot, so a new Device and a new
        // ControllerDiagnostics are needed to read the results.
        device = connect();
        try {
            cd = new ControllerDiagnostics(device);
            assertEquals(ControllerDiagnostics.OVERALL_RESULT_test_failed, cd.get_overall_result_status());
            TestIdentifier[] r = cd.get_all_result();
            // Of the six results only the memory test fails, with three failures; the rest pass
            // with none.
            assertEquals(6, r.length);
            for (int i = 0; i < r.length; i++) {
                boolean memory = r[i].GetIdentifierTypeString().equals("Memory Test");
                assertEquals(memory ? TestIdentifier.STATUS_test_failed : TestIdentifier.STATUS_test_success,
                        r[i].GetIdentifierTestStatus());
                assertEquals(5, r[i].GetIdentifierTestRequestedIterationCount());
                assertEquals(8123456, r[i].GetIdentifierTestControllerSerialNumber());
                assertEquals(memory ? 3 : 0, r[i].GetIdentifierTestFailedCount());
            }
            assertEquals(0x5A5A5B5A, r[2].GetIdentifierTestAdditionalData_ActualData());
        } finally {
            device.close();
        }
    }

    @Test
    public void ioChannelLoopbackProgressErrorAndAbort() throws Exception {
        Device device = connect();
        try {
            device.forceLock("ctlpw", 0);
            IoChannelDiagnostics io = new IoChannelDiagnostics(device);
            io.init_internal_loopback_test_for_specified_channel(true, true, 10000, 128, 0xf1234567L, 0);
            IoChannelDiagnosticResult r = io.get_all_result()[0];
            assertEquals(IoChannelDiagnosticResult.ADSTATUS_GET_PROGRESS_TEST_IN_PROGRESS, r.get_command_additional_status_code());
            assertEquals(4000, r.get_actual_executed_iteration_count());
            r = io.get_all_result()[0]; // stops at the error
            assertEquals(IoChannelDiagnosticResult.ADSTATUS_GET_PROGRESS_TEST_COMPLETE_WITH_ERROR, r.get_command_additional_status_code());
            assertEquals(10000, r.get_requested_iteration_count());
            assertEquals(6000, r.get_actual_executed_iteration_count());
            assertEquals(1, r.get_number_of_io_errors());
            assertEquals(6000, r.get_iteration_count_of_last_error_encountered());

            // Clearing the previous result lets the aborted echo test report its own status in
            // slot 0.
            io.clear_result();
            io.init_echo_test_for_specified_channel(0);
            io.abort_all_test();
            r = io.get_all_result()[0];
            assertEquals(IoChannelDiagnosticResult.ADSTATUS_GET_PROGRESS_TEST_ABORT_ERROR_FREE, r.get_command_additional_status_code());
        } finally {
            device.close();
        }
    }
}
