package jalterix.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jalterix.StandInCase;
import jalterix.data.VdsController;
import jalterix.data.VdsDisk;
import jalterix.data.VdsDrive;
import jalterix.data.VdsHint;
import jalterix.data.VdsLun;
import jalterix.data.VdsLunPlex;
import jalterix.data.VdsPack;
import jalterix.data.VdsPartition;
import jalterix.data.VdsVolume;
import jalterix.data.VdsVolumePlex;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The VDS program against the stand-in's sample data (stubs/sample/vds.txt). */
public class VdsMainTest extends StandInCase {
    static {
        // Set in a static block so the property is in place before startVds builds the first
        // VdsMain.
        System.setProperty("jalterix.hbaNotifyAddress", "127.0.0.1");
    }

    VdsMain vm;
    VdsSystem sys;
    VdsHostSystem host;

    @Before
    public void startVds() throws Exception {
        vm = new VdsMain(HOST, port, false);
        sys = (VdsSystem) vm.vdss.get(0);
        host = (VdsHostSystem) vm.vdsHosts.get(0);
    }

    @After
    public void closeVds() {
        vm.close();
    }

    @Test
    public void startsAndListsTheInventory() throws Exception {
        assertEquals(2, vm.providers.size());
        assertEquals("ES A16F-G2422", sys.subs.getName());
        assertEquals(2, sys.drives.size());
        VdsLun lun = (VdsLun) sys.luns.get(0);
        assertEquals(2, lun.drives.size());
        assertEquals(2, ((VdsLunPlex) lun.plexs.get(0)).extents.size());
        assertEquals(Collections.singletonList(lun), ((VdsController) sys.controllers.get(0)).luns);
        assertEquals(1, host.hbas.size());
        VdsDisk disk = (VdsDisk) host.disks.get(0);
        assertEquals(2, disk.partitions.size());
        VdsVolume vol = (VdsVolume) host.vols.get(0);
        assertEquals(Arrays.asList(new String[] {"E:\\"}), vol.paths);
        assertEquals(1, ((VdsVolumePlex) vol.plexs.get(0)).extents.size());
        assertEquals(1, vm.hosts.size());
        assertEquals("VDSHOST01", ((VdsHostMachine) vm.hosts.get(0)).getHostName());

        // None of the refresh and re-enumeration calls may change the counts asserted above.
        vm.refreshHwProvider();
        vm.enumerateHwProvider();
        vm.reenumerate();
        sys.refresh();
        host.refresh();
        assertEquals(2, sys.drives.size());
        assertEquals(1, host.vols.size());
    }

    @Test
    public void managesLuns() throws Exception {
        VdsLun lun = (VdsLun) sys.luns.get(0);
        VdsDrive d0 = (VdsDrive) sys.drives.get(0);
        List drives = Collections.singletonList(d0);
        // 250053918720 - 107374182400 = 142679736320 bytes may still be added from drive 0.
        assertEquals(250053918720L - 107374182400L, sys.queryMaxExtendSize(lun, drives));
        sys.setLunName(lun, "DB");
        sys.extendLun(lun, 1 << 30, drives);
        sys.shrinkLun(lun, 1 << 20);
        sys.setLunStatus(lun, 4);
        sys.setLunMask(lun, "AA;BB");
        sys.recoverLun(lun);
        byte[] h = new byte[VdsHint.VDS_HINT_SIZE];
        for (int i = 0; i < h.length; i++)
            h[i] = (byte) i;
        // The hint bytes run 0, 1, 2 and on, wrapping past 127 by the byte cast, so the round trip
        // checks every position.
        sys.setLunHints(lun, new VdsHint(h, sys));
        assertTrue(Arrays.equals(h, sys.getLunHints(lun).source));
        VdsController con = (VdsController) sys.controllers.get(0);
        // The asserts show the first list sets active controllers: with it empty none is active,
        // with con in it con is returned.
        sys.associateController(lun, new ArrayList(), Collections.singletonList(con));
        assertEquals(0, sys.queryActiveController(lun).length);
        sys.associateController(lun, Collections.singletonList(con), new ArrayList());
        assertEquals(con, sys.queryActiveController(lun)[0]);
        sys.createLun(drives, 1L << 30, 11, "", new byte[52]);
        sys.refresh();
        assertEquals(2, sys.luns.size());
        lun = (VdsLun) sys.luns.get(0);
        assertEquals("DB", lun.getName());
        // 214748364800 + 1073741824 - 1048576 = 215821058048 after the extend and shrink above.
        assertEquals(214748364800L + (1 << 30) - (1 << 20), lun.getSize());
        assertEquals(4, lun.getStatus());
        assertEquals("AA;BB", lun.getUnmaskString());
        VdsLun created = (VdsLun) sys.luns.get(1);
        assertEquals(1L << 30, created.getSize());
        assertEquals(0, ((VdsDrive) created.drives.get(0)).getSlotNumber());

        // Adding the created LUN as a plex merges it into the first, so the LUN count drops back
        // to one with two plexes.
        sys.addLunPlex(lun, created);
        sys.refresh();
        assertEquals(1, sys.luns.size());
        lun = (VdsLun) sys.luns.get(0);
        assertEquals(2, lun.plexs.size());
        sys.removeLunPlex(lun, (VdsLunPlex) lun.plexs.get(1));
        sys.delLun(lun);
        sys.refresh();
        assertEquals(0, sys.luns.size());
        try {
            sys.delLun(lun);
            fail("deleted twice");
        } catch (VdsException e) {
            // The hex literal is a negative int in Java, so the message must contain the decimal
            // text Status:-2147212283.
            assertTrue(e.getMessage(), e.getMessage().contains("Status:" + 0x80042405));
        }
    }

    @Test
    public void setsSubsystemDrivesAndControllers() throws Exception {
        VdsDrive d0 = (VdsDrive) sys.drives.get(0), d1 = (VdsDrive) sys.drives.get(1);
        VdsController con = (VdsController) sys.controllers.get(0);
        sys.setDriveStatus(d0, 4);
        sys.setControllerStatus(con, 4);
        sys.setDriveFlag(d1, 0x6);
        sys.clearDriveFlag(d1, 0x2);
        // Replacing drive 0 with drive 1 moves its extents: afterwards drive 0 has none and drive
        // 1 has two.
        sys.replaceDrive(d0, d1);
        sys.resetController(con);
        sys.maintenance(d1, 1, 0, 3);
        sys.maintenance(sys.subs, 1, 0, 3);
        sys.setSystemStatus(4);
        // Re-running init reloads the inventory, so sys and the drives must be fetched again
        // before checking.
        vm.init();
        sys = (VdsSystem) vm.vdss.get(0);
        assertEquals(4, sys.subs.getStatus());
        d0 = (VdsDrive) sys.drives.get(0);
        d1 = (VdsDrive) sys.drives.get(1);
        assertEquals(4, d0.getStatus());
        // Setting 0x6 and then clearing 0x2 leaves 0x4.
        assertEquals(0x4, d1.getFlag());
        assertEquals(4, ((VdsController) sys.controllers.get(0)).getStatus());
        assertEquals(0, d0.extents.size());
        assertEquals(2, d1.extents.size());
    }

    @Test
    public void managesDisksAndPartitions() throws Exception {
        VdsDisk disk = (VdsDisk) host.disks.get(0);
        // A new partition is added and the first removed, then a partition is created again at
        // 0x400100000, so the count returns to two with the new one second at 0xC00100000.
        host.createPartition(disk, 0xC00100000L, 1L << 30, 1);
        host.delPartition((VdsPartition) disk.partitions.get(0), 0, 0);
        host.foramtPartition(disk, 0x400100000L, 0x800000000L, 2, 0, 1, 0, "DATA");
        host.convertDiskStyle(disk, 2);
        host.setDiskFlag(disk, 0x3);
        host.clearDiskFlag(disk, 0x1);
        assertEquals(0x400000000L, host.getFreeByteOfVolume("E:\\"));
        host.refresh();
        disk = (VdsDisk) host.disks.get(0);
        assertEquals(2, disk.partitions.size());
        assertEquals(0xC00100000L, ((VdsPartition) disk.partitions.get(1)).getOffset());
        assertEquals(2, disk.getPartitionStyle());
        // Setting 0x3 and then clearing 0x1 leaves 0x2.
        assertEquals(0x2, disk.getFlag());
        host.cleanDisk(disk, 1, 0, 0);
        host.refresh();
        assertEquals(0, ((VdsDisk) host.disks.get(0)).partitions.size());
    }

    @Test
    public void managesVolumes() throws Exception {
        VdsDisk disk = (VdsDisk) host.disks.get(0);
        VdsVolume vol = (VdsVolume) host.vols.get(0);
        byte[][] input = {disk.getInputDiskData(1L << 30, null, 0)};
        host.createVolume(disk, 10, input);
        host.extendVolume(vol, input);
        host.shrinkVolume(vol, 1 << 20);
        host.setVolumeFlag(vol, 0x5, 0);
        host.clearVolumeFlag(vol, 0x1);
        host.refresh();
        assertEquals(2, host.vols.size());
        vol = (VdsVolume) host.vols.get(0);
        // 0x400000000 + 1 GiB - 1 MiB = 18252562432 bytes after the extend and shrink.
        assertEquals(0x400000000L + (1 << 30) - (1 << 20), vol.getSize());
        assertEquals(0x4, vol.getFlag());

        // Adding the second volume merges it into the first as a second plex; removing one plex
        // and breaking off the other then leaves two volumes again.
        host.addVolume(vol, (VdsVolume) host.vols.get(1));
        host.refresh();
        assertEquals(1, host.vols.size());
        vol = (VdsVolume) host.vols.get(0);
        assertEquals(2, vol.plexs.size());
        host.repairVolumePlex((VdsVolumePlex) vol.plexs.get(0), input);
        host.removeVolume(vol, (VdsVolumePlex) vol.plexs.get(1));
        host.refresh();
        assertEquals(1, host.vols.size());
        vol = (VdsVolume) host.vols.get(0);
        assertEquals(1, vol.plexs.size());
        host.breakVolume(vol, (VdsVolumePlex) vol.plexs.get(0));
        host.refresh();
        assertEquals(2, host.vols.size());
        host.delVolume((VdsVolume) host.vols.get(1), 1);
        host.refresh();
        assertEquals(1, host.vols.size());
    }

    @Test
    public void managesPacksLettersAndPaths() throws Exception {
        VdsDisk disk = (VdsDisk) host.disks.get(0);
        VdsVolume vol = (VdsVolume) host.vols.get(0);
        // The new pack joins the existing one, making two, and the disk added to it carries its id
        // until it is migrated back to the first pack.
        byte[] pack = host.createPack(host.getSWProvider(false));
        host.addDiskToPack(pack, disk, 1, false);
        host.refresh();
        assertEquals(2, host.packs.size());
        disk = (VdsDisk) host.disks.get(0);
        assertTrue(Arrays.equals(pack, disk.pack.getID()));
        ArrayList disks = new ArrayList(host.disks);
        int[] response = new int[2];
        host.migrateDisk(disks, ((VdsPack) host.packs.get(0)).getID(), 0, 0, response);
        host.refresh();
        assertEquals(host.packs.get(0), ((VdsDisk) host.disks.get(0)).pack);

        // Zero means no letter is assigned at that offset.
        assertEquals(0, host.getDriveLetter(disk, 0x400100000L));
        host.assignDriveLetter(disk, 0x400100000L, 'F');
        assertEquals('F', host.getDriveLetter(disk, 0x400100000L));
        host.delDriveLetter(disk, 0x400100000L, 'F');
        assertEquals(0, host.getDriveLetter(disk, 0x400100000L));

        host.addAccessPath(vol, "C:\\mnt\\data\\");
        assertEquals(Arrays.asList(new String[] {"E:\\", "C:\\mnt\\data\\"}), host.queryAccessPath(vol));
        host.delAccessPath(vol, "E:\\", 0);
        assertEquals(Arrays.asList(new String[] {"C:\\mnt\\data\\"}), host.queryAccessPath(vol));
        host.disMountVolume(vol, 1, 0);
        host.mountVolume(vol);
    }

    @Test
    public void addsAHostThatAnswersTheNotify() throws Exception {
        // The local machine's port count is read first because the remote host's fibre port is
        // expected to reduce it by one.
        VdsHostMachine local = (VdsHostMachine) vm.hosts.get(0);
        int localPorts = local.getPortNumber();
        // Bytes 11 to 15 hold the name text; index 15 is changed later to give a second name.
        byte[] server = {(byte) 0xFA, (byte) 0xAE, 0, 0, 0, 0, 0, 0, 0, 5, 0, 'n', 'o', 'd', 'e', '2', 1, 1};
        byte[] card = new byte[40];
        byte[] port = new byte[117];
        card[8] = 1;
        port[8] = 2;
        byte[] wwpn = {0x21, 0, 0, 0x1B, 0x32, (byte) 0xA0, (byte) 0xB0, (byte) 0xC1};
        // The eight bytes land at port indices 19 to 26, so setting index 26 later changes only
        // the last byte.
        System.arraycopy(wwpn, 0, port, 19, 8);
        Socket s = new Socket(HOST, 58629);
        OutputStream out = s.getOutputStream();
        // head writes the two header bytes into card and port in place, so the later resend of the
        // same arrays keeps them.
        out.write(concat(server, concat(head(card), head(port))));
        out.flush();
        // Waits at most 100 × 50 ms, about 5 seconds, for the host to be added.
        for (int i = 0; i < 100 && vm.hosts.size() < 2; i++)
            Thread.sleep(50);
        s.close();
        assertEquals(2, vm.hosts.size());
        VdsHostMachine remote = (VdsHostMachine) vm.hosts.get(1);
        assertEquals("NODE2", remote.getHostName());
        assertEquals("2100001B32A0B0C1", ((VdsHostFibrePort) remote.ports.get(0)).getPortName());
        assertEquals(localPorts - 1, local.getPortNumber());

        server[15] = '3';
        port[26] = (byte) 0xC2;
        byte[] packs = concat(server, concat(card, port));
        s = new Socket(HOST, 58629);
        out = s.getOutputStream();
        // The pack is 18 + 40 + 117 = 175 bytes; cuts at 6 and 100 split the server pack and the
        // port pack, which starts at 58, so the listener must join partial reads.
        int[] cuts = {0, 6, 100, packs.length}; // within the server pack and within the port pack
        for (int i = 1; i < cuts.length; i++) {
            out.write(packs, cuts[i - 1], cuts[i] - cuts[i - 1]);
            out.flush();
            Thread.sleep(200);
        }
        for (int i = 0; i < 100 && vm.hosts.size() < 3; i++)
            Thread.sleep(50);
        s.close();
        assertEquals(3, vm.hosts.size());
        assertEquals("NODE3", ((VdsHostMachine) vm.hosts.get(2)).getHostName());
    }

    @Test
    public void readsVdsEvents() throws Exception {
        // Two events are expected; the second one carries type 33, event 110 and index 1.
        List events = vm.initAllEvents();
        assertEquals(2, events.size());
        jalterix.vds.event.VdsEvent e = (jalterix.vds.event.VdsEvent) events.get(1);
        assertEquals(33, e.type);
        assertEquals(110, e.event);
        assertEquals(1, e.index);
    }

    /**
     * Changes the given array and returns that same array, not a copy.
     */
    static byte[] head(byte[] b) {
        b[0] = (byte) 0xFA;
        b[1] = (byte) 0xAE;
        return b;
    }

    /**
     * Arrays.copyOf pads a with zeros to the full length, then b is copied over the tail.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
