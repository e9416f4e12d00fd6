/*
 * Runs ApiPackage end to end against the agent at HOST and port. One test logs in, writes the
 * configuration as text and XML into a temporary folder, and checks both files line by line and
 * element by element. The other calls the facade's setters and checks what they did through the
 * Device reached as api.device, or through the file they write. Each test logs in first and logs
 * out in a finally block, so the session is closed even when an assertion fails.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import jalterix.SAFTE.SAFTEDevice;

public class ApiPackageTest extends StandInCase {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so the report files
     * of one test never reach another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Returns the text of the i-th element with this tag anywhere in the document. If fewer
     * elements exist, item returns null and the call throws, which fails the test.
     */
    private static String text(Document doc, String tag, int i) {
        return doc.getElementsByTagName(tag).item(i).getTextContent();
    }

    @Test
    public void configurationReport() throws Exception {
        ApiPackage api = new ApiPackage();
        try {
            assertTrue(api.login(HOST, port));
            String path = dir.getRoot().getPath();
            assertTrue(api.getCfg2Txt(path));
            assertTrue(api.getCfg2Xml(path));
            CfgDatTree cfg = new CfgDatTree(api);
            assertTrue(new String(cfg.outputAsByteArray_XML("HostLunSetting")).contains("<Host_Lun_Setting"));
            assertTrue(new String(cfg.outputAsByteArray_XML("rootNode")).contains("<PhysicalDrive")); // the LUN export keeps the tree
        } finally {
            api.logout();
        }
        String txt = new String(Files.readAllBytes(new File(dir.getRoot(), "1715004.txt").toPath()));
        String[] lines = {" ES A16F-G2422 Array (127.0.0.1)", "\tSystem Information", "\t\tCPU Type: PPC750",
            "\t\tCache Size: 1024MB (SDRAM)", "\t\tFirmware Version: 3.61F.03", "\t\tBoot Record Version: 1.31C",
            "\t\tController Name: RAID-A", "\t\tVendor: Quadefen", "\t\t Slot 4", "\t\t\tStatus  Global Spare",
            "\t\t\tVendor and Product ID: Hitachi HDS725050KLA360", "\t\tLogical Drive 1A2B01", "\t\t\tRAID Level: RAID 0",
            "\t\t\t\tOffset(MB): 100000", "\t\t\t\tSize(MB): 186100", "\t\t\tController Assignment: Slot A Controller",
            "\t\t\tStatus: Degraded,Drive Failed,", "\t\tLogical Volume 1A2B10",
            "\t\t\tMembers: LD 1A2B02", "\t\t\tType: iSCSI", "\t\t\t\tSlot B ID: 17", "\tHost LUN Mapping",
            "\t\t\t\t\tLD/LV ID: 1A2B10", "\t\t\t\t\t\t\tID Mask: FFFFFFFFFFFFFF00", "\t\t\t\t\t\t\tName: hostA",
            "\t\tMaximum Queued I/O Count: 32", "\t\tMaximum Tag Count: 32",
            "\t\tLogin Authentication with CHAP: Enabled", "\t\tFibre Connection Option: Point to point only",
            "\t\tDisk Access Delay Time(Sec): 75", "\t\tBad Block Reassignment Threshold(%): 2.0",
            "\t\tRebuild Priority: Improved", "\t\tWrite-Back Cache: Enabled", "\t\tCOM 2", "\t\t\tBaud Rate: 1200"};
        // Each expected line must be followed by a newline, so the value has to end the line:
        // "Baud Rate: 1200" would not match a line reading "Baud Rate: 12000".
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], txt.contains(lines[i] + "\n"));
        // No field of the report may show the not-defined text.
        assertFalse(txt.contains("not-defined"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir.getRoot(), "1715004.xml"));
        assertEquals("Controller_Device", doc.getDocumentElement().getTagName());
        // The serial number element holds hexadecimal text, so it is parsed base 16 and compared
        // in decimal form.
        assertEquals("8123456", "" + Integer.parseInt(text(doc, "Controller_SerialNo", 0), 16));
        assertEquals("ES A16F-G2422", text(doc, "Model_Name", 0));
        assertEquals(4, doc.getElementsByTagName("PhysicalDrive").getLength());
        assertEquals("1A2B03", doc.getElementsByTagName("LogicalDrive").item(2).getAttributes().getNamedItem("attrib").getNodeValue());
        assertEquals("100000", text(doc, "Partition_Size", 0));
        assertEquals("476939", text(doc, "LogicalVolume_Size", 0));
        assertEquals("Host", text(doc, "Channel_Mode", 1));
        assertEquals(1, doc.getElementsByTagName("Host_Lun_Setting").getLength());
        assertEquals("Random I/O", text(doc, "CacheParam_OptimizeOption", 0));
        assertEquals("4800", text(doc, "Communication_Rs232_Baudrate", 0));
    }

    @Test
    public void facadeCalls() throws Exception {
        ApiPackage api = new ApiPackage();
        try {
            assertTrue(api.login(HOST, port));
            Device d = api.device;
            // A wrong controller password makes the force lock fail. Once the right one is set,
            // the next call succeeds.
            api.setPassword("wrong");
            assertFalse(api.setForceLock());
            api.setPassword("ctlpw");
            assertTrue(api.setForceLock());

            // Both the string form and the numeric form of the identify call are confirmed by the
            // format/read/write status the device reports for that drive.
            assertTrue(api.setIdentifyDisk("t0d2"));
            assertArrayEquals(new int[] {1, 0x11}, d.getFormatReadWriteStatus(0, 2, 0, 0x11, 0));
            assertTrue(api.setIdentifyDisk(0, 3));
            assertArrayEquals(new int[] {1, 0x11}, d.getFormatReadWriteStatus(1, 3, 0, 0x11, 0));
            assertFalse(api.setIdentifyDisk("t0d9")); // no drive in slot 9
            assertFalse(api.setIdentifyDisk("t1d1")); // enclosure 1 holds no drive

            // Searches every list of SAFTE devices for the one whose descriptor equals the number
            // held as text at index 5 of d.enclosure. Its status is read after each LED change.
            SAFTEDevice led = null;
            for (Iterator i = d.SAFTEDevices.values().iterator(); i.hasNext();)
                for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
                    SAFTEDevice s = (SAFTEDevice) j.next();
                    if (s.descriptor == Integer.parseInt((String) d.enclosure.get(5)))
                        led = s;
                }
            assertTrue(api.setServiceLed(0, true));
            // getDeviceStatus refreshes led in place. The status is 0 while the LED is on and 64
            // once it is off.
            d.getDeviceStatus(led);
            assertEquals(0, led.status);
            assertTrue(api.setServiceLed(0, false));
            d.getDeviceStatus(led);
            assertEquals(64, led.status);

            assertTrue(api.offlineLd(0x1A2B01));
            assertTrue(api.offlineLv(0x1A2B10));
            // The logical drive and volume objects are read again, so that isShutdown reflects the
            // offline calls.
            d.initAllLogicalDrives();
            d.initAllLogicalVolumes();
            assertTrue(d.getLDObject(0x1A2B01).isShutdown());
            assertTrue(d.getLogicalVolumeObject(0x1A2B10).isShutdown());

            assertTrue(api.getActs2Bin(dir.getRoot().getPath()));
            byte[] act = Files.readAllBytes(new File(dir.getRoot(), "1715004.act").toPath());
            // The file's first three bytes and its length are joined into one string, so a single
            // assertion checks both the ACT header and the 16-byte size.
            assertEquals("ACT 16", new String(act, 0, 3) + " " + act.length);
            assertTrue(api.resetController());
        } finally {
            assertTrue(api.logout());
        }
    }
}
