/*
 * Exercises Device against the RaidAgentStandIn held by StandInCase; each test opens a Device with
 * connect(), works on it and closes it in a finally block. Reading tests call
 * initControllerPagesData first and then check values parsed from the pages. Writing tests send
 * requests and then check the result in one of three ways: by reading the cached page objects, by
 * refreshing them, or by opening a second Device. lastIpb searches the request log of standIn so a
 * test can check the exact bytes that a call sent.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Vector;

import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.HostDriveStatisticsPage_RWCount;
import jalterix.data.HostSideValidValueList;
import jalterix.data.ValidValueList;
import jalterix.message.SetPageData;

import org.junit.Test;

import standin.RaidAgentStandIn;

/** Configuration pages, settings, redundancy, date and time, statistics. */
public class ControllerConfigTest extends StandInCase {

    /** The IPB of the last EI request with this EI op. */
    private byte[] lastIpb(int eiOp) {
        // Walks the request log from newest to oldest, so when several requests share an op, the
        // most recent one wins.
        List rs = standIn.getRequests();
        for (int i = rs.size() - 1; i >= 0; i--) {
            byte[] ipb = ((RaidAgentStandIn.Request) rs.get(i)).ipb;
            // Bytes 2 and 3 hold the op, little-endian: for the IPB {0, 1, 2, 0, ...} checked
            // below this gives 2 | 0 << 8 = 2, matching op 0x02. IPBs that are null or shorter
            // than four bytes are skipped rather than read past their end.
            if (ipb != null && ipb.length >= 4 && ((ipb[2] & 0xFF) | (ipb[3] & 0xFF) << 8) == eiOp)
                return ipb;
        }
        // No logged request has this op; callers that index the result would then fail with a
        // NullPointerException.
        return null;
    }

    @Test
    public void readsTheConfigurationPages() throws Exception {
        Device d = connect();
        try {
            // Every getter below reads the pages that this call loads.
            d.initControllerPagesData();
            assertEquals("ES A16F-G2422", d.getModelName());
            assertEquals("RAID-A", d.getControllerName());
            assertEquals("EonStor", d.getLogoName());
            assertEquals("Quadefen", d.getVendorName());
            assertEquals("3.61F.03", d.getFWVersion());
            assertEquals("1.31C", d.getBRVersion());
            assertEquals("03.01", d.getEISpecVersion());
            assertEquals(8123456, d.getSerialNum());
            assertEquals("PPC750", d.getCPUType().trim());
            assertEquals(2, d.getMemoryType());
            assertEquals(1024, d.getCachesize());
            // Both firmware flags are expected to be set for firmware 3.61F.03.
            assertTrue(d.support361FW && d.support349FW);
            assertEquals(2, d.getPage21().getRs232Count());
            assertEquals(2, d.getPage21().getCurrentBaudRateIndex(1));
            assertEquals(80, d.getPage24().getProtocal("HTTP").getPortNumber());
            assertEquals(5, d.getPage24().getProtocal(3).getTimeoutPeriod());
            assertFalse(d.getPage24().getProtocal(3).isEnable());
            assertEquals(37, d.getPage31().getDirtyCacheBlock());
            assertEquals(2, d.getPage41().getCurrentRebuildPriIndex());
            assertEquals(8, d.getPage61().getCurrentLuns());
            assertEquals(1, d.getPage69().getISNSLength() / 8);
            // page 1/10 bit 8: RAID6 not active; others active; the rest from firmware.support.def
            assertFalse(d.isCustomizedActive("Support_RAID6"));
            assertTrue(d.isCustomizedActive("Support_LDMigration"));
            assertTrue(d.isCustomizedActive("AV_Optimization_Setting"));
            assertTrue(d.isEISupport("support_Enclosure_Spare", ""));
            assertFalse(d.isEISupport("support_Enclosure_Spare", "02.31"));
            // "3.48A+": below, equal to and above
            assertFalse(d.isFwSupport("Drv_Side_BadBlockReassignThreshold", "3.47C.02"));
            assertTrue(d.isFwSupport("Drv_Side_BadBlockReassignThreshold", "3.48A.01"));
            assertTrue(d.isFwSupport("Drv_Side_BadBlockReassignThreshold", "3.61F.03"));
            // The controller answers this request with EI status 0x0F, and the call must throw an
            // EIException carrying that status instead of returning normally.
            try {
                d.getControllerConfiguration(7, 1, new byte[132]);
                fail("an EI error status was taken as success");
            } catch (EIException e) {
                assertEquals(0x0F, e.status);
            }
        } finally {
            d.close();
        }
    }

    @Test
    public void changesSettings() throws Exception {
        Device d = connect();
        try {
            d.initControllerPagesData();
            // Takes the lock with the sample password ctlpw before the writes that follow.
            d.forceLock("ctlpw", 0);
            SetPageData set = new SetPageData(4, 1);
            set.addDataBlock(7, 0xFF, 3); // current rebuild priority (byte 7)
            d.setPageData(set);
            byte[] ipb = lastIpb(0x02);
            // The expected IPB has op 0x02 in bytes 2 and 3 and page 4, 1 in bytes 6 and 7. Then
            // comes the word 12, followed by the data block as three little-endian 32-bit words:
            // 7, 0xFF and 3, the offset, mask and value given to addDataBlock.
            assertArrayEquals(new byte[] {0, 1, 2, 0, 0, 0, 4, 1, 12, 0, 0, 0, 7, 0, 0, 0, (byte) 0xFF, 0, 0, 0, 3, 0, 0, 0}, ipb);
            // The cached page object already shows the new index 3 without a refresh, and the
            // default index stays at 1.
            assertEquals(3, d.getPage41().getCurrentRebuildPriIndex());
            assertEquals(1, d.getPage41().getDefaultRebuildPriIndex());
            set = new SetPageData(1, 8); // a text field, then a 2-byte one: the name and its length
            set.addDataBlock(32, 0, "VEGA-19 STORAGE");
            // 15 is the character count of "VEGA-19 STORAGE".
            set.addDataBlock(2, 0xFFFF, 15);
            d.setPageData(set);
            assertEquals("VEGA-19 STORAGE", d.getControllerName());
            set = new SetPageData(1, 8); // the text block last
            // 7 is the character count of "VEGA-20"; with the number block placed first, the name
            // must still come out whole.
            set.addDataBlock(2, 0xFFFF, 7);
            set.addDataBlock(32, 0, "VEGA-20");
            d.setPageData(set);
            assertEquals("VEGA-20", d.getControllerName());
            set = new SetPageData(3, 1); // an 8-byte number field
            set.addDataBlock(8, 0x2, 2);
            d.setPageData(set);
            // If only the bits inside the mask change, the result 3 means the bit outside 0x2 was
            // already set before this write.
            assertEquals(3, d.getPage31().getMode());
            set = new SetPageData(2, 4); // numbers outside page24.def: TELNET mode flags and port
            // The specific parameter 3 matches the index read back through getProtocal(3) below.
            set.setSpecificParameter(new byte[] {3, 0, 0, 0});
            set.addDataBlock(8, 0x3, 2);
            set.addDataBlock(12, 0xFFFF, 2323);
            d.setPageData(set);
            // A second connection loads the pages again, so the checks below show that the writes
            // reached the controller and not only the pages cached in d.
            Device other = connect();
            try {
                other.initControllerPagesData();
                // Mask 0x3 with value 2 sets the low two bits to 2 while the bits above them,
                // 0x50000, are kept, giving 0x50002.
                assertEquals(0x50002, other.getPage24().getProtocal(3).getMode());
                assertEquals(2323, other.getPage24().getProtocal(3).getPortNumber());
            } finally {
                other.close();
            }

            d.setRs232Baudrate(1, 5);
            d.setRs232Termination(1, 1);
            // Of the op 0x02 requests, lastIpb returns the one sent last, here by
            // setRs232Termination.
            assertEquals(1, lastIpb(0x02)[8]);
            // The RS-232 page is refreshed before reading. Port 0 keeps its baud index 4, so only
            // port 1 changed.
            d.getPage21().refreshData();
            assertEquals(5, d.getPage21().getCurrentBaudRateIndex(1));
            assertEquals(1, d.getPage21().getMode(1));
            assertEquals(4, d.getPage21().getCurrentBaudRateIndex(0));

            ValidValueList baud = d.getPageDataValueList(2, 1, 2);
            assertEquals(7, baud.getNumberOfValue());
            assertEquals(4, baud.getDefaultIndex());
            assertEquals(6, baud.getValueList()[6]);
            HostSideValidValueList chs = d.getHostSideValidValueList(6, 1, 14);
            assertEquals(2, chs.getNumberfValue());
            assertEquals(0x20040080, chs.getValueList()[1]);
            AvOptimizationDescriptor av = d.getAvOptDescriptor(4, 1, 16);
            assertEquals("Fewer Stream", av.getValueList()[1]);
            ValidValueList raid5 = d.getLogicalDriveStripeValueList()[3];
            assertEquals(8, raid5.getValueList()[3]);

            // The current password must pass chkPassword before setPassword, which sends the new
            // one in an op 0x08 request.
            d.chkPassword(0, "ctlpw");
            d.setPassword(0, "newpw");
            ipb = lastIpb(0x08);
            assertEquals(0x11, ipb[4]);
            assertEquals(0x01, ipb[8]);
            // The password text starts at byte 12 and its length is in byte 11, so "newpw" is read
            // as five bytes.
            assertEquals("newpw", new String(ipb, 12, ipb[11]));
            d.chkPassword(0, "newpw");
            try {
                // After the change, the old password is rejected with EI status 1.
                d.chkPassword(0, "ctlpw");
                fail("the old password was taken");
            } catch (EIException e) {
                assertEquals(1, e.status);
            }
            d.lock("newpw", 0);
        } finally {
            d.close();
        }
    }

    @Test
    public void readsTheRedundancyState() throws Exception {
        Device d = connect();
        try {
            d.initControllerPagesData();
            // initPeripheralDevice loads the peripheral status read below; the secondary serial
            // 8123457 is one above the primary's 8123456.
            d.initPeripheralDevice();
            assertEquals(0x12, d.getRedundantStatus());
            assertEquals("Enabled", d.getRedundantStatusString());
            assertEquals(1, d.getControllerSlot());
            assertEquals(1, d.getRedundantCfg());
            assertTrue(d.isRedundantEnabled());
            assertEquals(8123457, d.getPeripheralDeviceStatus().getSecondaryCtlrSN());
            // With the sample data, assignByControllerSlot stays false. After standIn.load changes
            // the agent data, a second call sets it, so the flag follows the data on each call.
            d.initReassignControllerSlot();
            assertFalse(d.assignByControllerSlot);
            standIn.load("misc 1 1 @12:2=0x8000");
            d.initReassignControllerSlot();
            assertTrue(d.assignByControllerSlot);
        } finally {
            d.close();
        }
    }

    @Test
    public void readsAndSetsDateAndTime() throws Exception {
        Device d = connect();
        try {
            // isSupportDateTime is false until getTime has run and true afterwards.
            assertFalse(d.isSupportDateTime());
            // getTime returns a Long, an Integer and a Long; in the sample the first and last
            // differ by 10000.
            Vector t = d.getTime();
            assertEquals(Long.valueOf(850000000), t.get(0));
            assertEquals(Integer.valueOf(8), t.get(1));
            assertEquals(Long.valueOf(849990000), t.get(2));
            assertTrue(d.isSupportDateTime());
            // The first four bytes form the little-endian value 0x34302010, and the byte 0xF8 read
            // as signed is -8. getTime returns both, while its third element stays 849990000.
            d.setDateTime(new byte[] {0x10, 0x20, 0x30, 0x34, (byte) 0xF8, 0, 0, 0});
            // lastIpb only returns IPBs whose op is 0x06, so this mainly shows that such a request
            // was sent; if none was, indexing null throws.
            assertEquals(0x06, lastIpb(0x06)[2]);
            t = d.getTime();
            assertEquals(Long.valueOf(0x34302010), t.get(0));
            assertEquals(Integer.valueOf(-8), t.get(1));
            assertEquals(Long.valueOf(849990000), t.get(2));
        } finally {
            d.close();
        }
    }

    @Test
    public void readsAndResetsStatistics() throws Exception {
        Device d = connect();
        try {
            d.setStatistics(true);
            byte[] ipb = lastIpb(0x8A);
            assertEquals(0, ipb[4]);
            assertEquals((byte) 0xC2, ipb[5]);
            // Passing true reads 1200 read requests and sends an op 0x89 request, whose bytes 4, 5
            // and 16 are checked next.
            HostDriveStatisticsPage_RWCount host = d.getHostDriveStatisticPages_RWCount(true);
            assertEquals(1200, host.totalReadRequest);
            assertEquals(64000, host.totalSectorWrite);
            ipb = lastIpb(0x89);
            assertEquals(2, ipb[4]);
            assertEquals(8, ipb[5]);
            assertEquals((byte) 0xE0, ipb[16]);
            assertEquals(2400, d.getHostDriveStatisticPages_RWCount(false).totalReadRequest);
            // The dirty cache block count matches the page 31 value checked in
            // readsTheConfigurationPages.
            assertEquals(37, d.getDirtyCacheBlock());
            // After setResetStatistics(2, 1), the count read with true drops to 0 while the one
            // read with false stays at 2400, so the reset clears only the former.
            d.setResetStatistics(2, 1);
            assertEquals(0, d.getHostDriveStatisticPages_RWCount(true).totalReadRequest);
            assertEquals(2400, d.getHostDriveStatisticPages_RWCount(false).totalReadRequest);
        } finally {
            d.close();
        }
    }
}
