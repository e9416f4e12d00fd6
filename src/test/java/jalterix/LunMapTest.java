package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.data.wwnObject;

import org.junit.Test;

import tool.Tool;

/** Host LUN maps, LUN filters, host WWN names and iSCSI hosts (stubs/sample/lunmap.txt). */
public class LunMapTest extends StandInCase {

    /**
     * Reads the first 8 bytes of b as a long with Tool.getLong and prints it as uppercase hex, so
     * a byte-form host id can be compared with the string from getHostId. Long.toHexString drops
     * leading zeros, so an id whose first byte is zero prints shorter than 16 digits.
     */
    private static String hex(byte[] b) {
        return Long.toHexString(Tool.getLong(b, 0, 8)).toUpperCase();
    }

    @Test
    public void hostLunMapAndWwnNamesAreRead() throws Exception {
        // loaded takes the lock and reads pages, channels, disks, logical volumes and logical
        // drives; the host LUN reads below run after that state is in place.
        Device device = loaded(connect());
        try {
            // Fills both the HOST_LUN_MAP and LUN_FILTER lists of dataManager; the filter list is
            // read below without another device call.
            device.initAllHostLuns();
            ArrayList luns = device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
            assertEquals(2, luns.size());
            lunObject lun = (lunObject) luns.get(0);
            // Entry 0 is a primary logical-drive mapping at SCSI id 16, and entry 1 has neither
            // flag set.
            assertEquals(0x1A2B01, lun.getLogicalVolumeId());
            assertEquals(16, lun.getScsiID());
            assertEquals(100000, lun.getSize());
            assertTrue(lun.isPrimary() && lun.isLd());
            lun = (lunObject) luns.get(1);
            assertEquals(0x1A2B10, lun.getLogicalVolumeId());
            assertFalse(lun.isPrimary() || lun.isLd());

            // entry 0 carries mask and name descriptors; entry 1 is built from its own descriptor
            ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
            assertEquals(2, filters.size());
            filterObject a = (filterObject) filters.get(0), b = (filterObject) filters.get(1);
            // Filter 0 gets its mask and name from separate descriptors, so host id, mask and name
            // all come back filled alongside include mode 0 and size 186100.
            assertEquals("210000E08B0A1B2C", a.getHostId());
            assertEquals("FFFFFFFFFFFFFF00", a.getIdMask());
            assertEquals("hostA", a.getName());
            assertEquals(0, a.getIncludeMode());
            assertEquals(186100, a.getSize());
            assertEquals("210000E08B0A1B2D", b.getHostId());
            // Filter 1 also exposes its raw fields by key through getIntValue and getByteValue,
            // and its byte template prints as the same 16 hex digits that getHostId returns.
            assertEquals(1, b.getProtectMode());
            assertEquals(6, b.getIntValue("modes"));
            assertEquals(1, b.getIntValue("PartitionIndex"));
            assertEquals("210000E08B0A1B2D", hex(b.getByteValue("byteID-Template")));

            // The triple (0, 16, 1) holds two entries and (0, 16, 5) holds none; an empty match
            // comes back as a list of size 0, not null.
            assertEquals(2, device.getHostLun(0, 16, 1).size());
            assertEquals(0, device.getHostLun(0, 16, 5).size());

            // WWN names are read by their own call, separate from the host LUN read above.
            device.initWWNs();
            ArrayList wwns = device.dataManager.getEIObjects(DataManager.WWN);
            assertEquals(2, wwns.size());
            wwnObject w = (wwnObject) wwns.get(1);
            assertEquals("hostB-port2", w.getName());
            assertEquals("210000E08B0A1B2D", w.getHostId());
            assertEquals("210000E08B0A1B2D", hex(w.getHostIdBytes()));
            // Descriptor type 0 with hasMoreDescriptor true means another descriptor follows this
            // name entry.
            assertEquals(0, w.getDescriptorType());
            assertTrue(w.hasMoreDescriptor());
        } finally {
            device.close();
        }
    }

    @Test
    public void hostLunMapIsChanged() throws Exception {
        Device device = loaded(connect());
        try {
            // Writes a mapping of volume 0x1A2B03 at (0, 16, 2) and reads it back with
            // getHostLun_1, which returns a Vector, not an ArrayList.
            device.setHostLun(0, 16, 2, 0, 0, 0x1A2B03, 0);
            Vector v = device.getHostLun_1(0, 16, 2);
            assertEquals(0x1A2B03, ((lunObject) v.get(0)).getLogicalVolumeId());
            // The read-back entries are put into the HOST_LUN_MAP list before delMe; after that,
            // the same triple reads back empty.
            device.dataManager.addData(DataManager.HOST_LUN_MAP, new ArrayList(v));
            ((lunObject) v.get(0)).delMe();
            assertEquals(0, device.getHostLun_1(0, 16, 2).size());

            // The host id "2" comes back widened to 16 hex digits with leading zeros, while the
            // mask string is kept as given; include and protect mode both read 1, matching the two
            // 1 arguments after the triple.
            device.addHostLunFilter(1, 0, 3, 1, 1, 0x1A2B10, 0, "FFFFFFFFFFFF0000", "2", "initiator-c");
            v = device.getHostLun_1(1, 0, 3);
            filterObject f = (filterObject) v.get(0);
            assertEquals("0000000000000002", f.getHostId());
            assertEquals("FFFFFFFFFFFF0000", f.getIdMask());
            assertEquals("initiator-c", f.getName());
            assertEquals(1, f.getIncludeMode());
            assertEquals(1, f.getProtectMode());
            device.dataManager.addData(DataManager.LUN_FILTER, new ArrayList(v));
            f.delMe();
            assertEquals(0, device.getHostLun_1(1, 0, 3).size());

            // The WWN list is read again with initWWNs after each change; the added name becomes
            // the third entry.
            device.addWwn("210000E08B0A1B2E", "hostC");
            device.initWWNs();
            ArrayList wwns = device.dataManager.getEIObjects(DataManager.WWN);
            assertEquals(3, wwns.size());
            assertEquals("hostC", ((wwnObject) wwns.get(2)).getName());
            ((wwnObject) wwns.get(0)).delMe();
            device.initWWNs();
            wwns = device.dataManager.getEIObjects(DataManager.WWN);
            assertEquals(2, wwns.size());
            assertEquals("210000E08B0A1B2D", ((wwnObject) wwns.get(0)).getHostId());
        } finally {
            device.close();
        }
    }

    @Test
    public void iscsiHostsAreReadCreatedAndDeleted() throws Exception {
        Device device = loaded(connect());
        try {
            assertTrue(device.supportIscsiIQN());
            assertFalse(device.supportIscsiGroup()); // EI 03.01 is below 03.15
            // Page 69 reports bit 0 of its mode set and its iSNS data starting at offset 16.
            assertEquals(1, device.getPage69().getMode() & 1);
            assertEquals(16, device.getPage69().getISNSOffset());
            standIn.load("page 1 6/9 size=256 def=page69.def ModeFlags=1 ISNSL=24 ISNSO=16 @16:24=x000001000100000A000001000200000A000001000300000A");
            device.getPage69().refreshData();
            // getIPs prints its result instead of returning it, so System.out is swapped for a
            // buffer and restored in finally even if the call throws.
            PrintStream old = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
            try {
                device.getPage69().getIPs();
            } finally {
                System.setOut(old);
            }
            // The message argument shows the whole printed output when the three addresses are not
            // found.
            assertTrue(printed.toString(), printed.toString().contains("data=[10.0.0.1, 10.0.0.2, 10.0.0.3]"));

            // Reads every iSCSI host into dataManager list 30; the two sample hosts carry IQN, IP,
            // CHAP password and alias fields.
            device.getAllISCSIHostAttribute();
            ArrayList iqns = device.dataManager.getEIObjects(30);
            assertEquals(2, iqns.size());
            IscsiIQN a = (IscsiIQN) iqns.get(0);
            assertEquals("iqn.1991-05.com.microsoft:host-a", a.getHostIQN());
            assertEquals("10.0.0.100", a.getIp());
            assertEquals("chapsecret12", a.getUserPassword());
            assertEquals("host-b", ((IscsiIQN) iqns.get(1)).getAliasName());

            // An IscsiIQN built from a map of attribute number to value takes key 2 as the IQN and
            // key 3 as the IP; this record gets id 3.
            LinkedHashMap m = new LinkedHashMap();
            m.put(Integer.valueOf(2), "iqn.1998-01.com.vmware:esx-c");
            m.put(Integer.valueOf(3), "10.0.0.102");
            IscsiIQN c = new IscsiIQN(0, m, device);
            assertEquals(3, c.getId());
            assertEquals("10.0.0.102", c.getIp());
            // setAttriData with only key 5 sets the alias and keeps the IQN set earlier, so it
            // merges into the record instead of replacing it.
            m.clear();
            m.put(Integer.valueOf(5), "esx-c");
            c.setAttriData(m, device);
            assertEquals("esx-c", c.getAliasName());
            assertEquals("iqn.1998-01.com.vmware:esx-c", c.getHostIQN());

            // After the first host is deleted and the list re-read, there are still two records,
            // the first now with id 2, so the record built above was written to the device.
            a.delMe();
            device.getAllISCSIHostAttribute();
            iqns = device.dataManager.getEIObjects(30);
            assertEquals(2, iqns.size());
            assertEquals(2, ((IscsiIQN) iqns.get(0)).getId());
            // Attribute data for id 3 is read into a 512-byte buffer and parsed from out shifted
            // by 28 bytes; the alias set by setAttriData comes back.
            byte[] out = new byte[512];
            device.getISCSIHostAttribute(3, 1, out);
            assertEquals("esx-c", new IscsiIQN(Tool.shiftByte(out, 28), device, 9).getAliasName());

            // The discovery list holds IQN strings, and its second entry is the host created
            // above.
            Vector d = device.getCurrentDiscoveryList();
            assertEquals(2, d.size());
            assertEquals("iqn.1998-01.com.vmware:esx-c", d.get(1));
        } finally {
            device.close();
        }
    }
}
