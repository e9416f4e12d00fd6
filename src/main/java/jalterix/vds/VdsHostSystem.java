/*
 * Builds an in-memory model of one host's storage by sending binary requests through the Agent
 * pass-through and parsing the replies: HBA ports, packs, disks with their partitions and extents,
 * and volumes with their plexes and access paths. It also forwards change operations in the same
 * way. Every reply buffer is handed to checkVDSStatus first. List replies carry a record count at
 * byte 12, with the records after it. Loading must run in the order HBAs, packs, disks, volumes,
 * because disk queries iterate the loaded packs and plex extents are matched against disk extents
 * that are already loaded.
 */
package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.VdsDisk;
import jalterix.data.VdsDiskExtent;
import jalterix.data.VdsHbaPort;
import jalterix.data.VdsPack;
import jalterix.data.VdsPartition;
import jalterix.data.VdsProvider;
import jalterix.data.VdsVolume;
import jalterix.data.VdsVolumePlex;
import jalterix.message.CreateVdsCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

/**
 * Host-side view of the VDS providers, packs, disks, volumes and HBA ports.
 */
public class VdsHostSystem {
    /**
     * Filled by the constructor with the caller's providers, so adding to or removing from the
     * caller's list later does not change this one; each provider gets a hostSys back-link to this
     * host.
     */
    public ArrayList swProviders = new ArrayList();
    /**
     * Cached lists of VdsPack, VdsDisk, VdsVolume and VdsHbaPort objects. Each is emptied and
     * rebuilt by its init method, so they only reflect the host as of the last load or refresh.
     */
    public ArrayList packs = new ArrayList();
    public ArrayList disks = new ArrayList();
    public ArrayList vols = new ArrayList();
    public ArrayList hbas = new ArrayList();
    public Agent agent;
    /**
     * Builds the request bytes for every query and operation except the HBA query. It must exist
     * before initPacks and the later loaders run.
     */
    CreateVdsCmd cmd;

    /**
     * Loads the whole model eagerly, so construction blocks on several agent round trips and
     * throws if any reply fails its status check.
     */
    public VdsHostSystem(ArrayList swProvider, Agent agent) throws AgentException, VdsException {
        this.agent = agent;
        this.swProviders.addAll(swProvider);
        for (int i = 0; i < swProviders.size(); i++) {
            VdsProvider pro = (VdsProvider) swProviders.get(i);
            // The back-link is set before any query, so objects built during loading can reach
            // this host through their provider.
            pro.hostSys = this;
        }

        cmd = new CreateVdsCmd();
        initHostHba(this);
        initPacks();
        initDisks();
        initVols();
    }

    /**
     * Rebuilds hbas from one query; the host argument is passed on to each port as its owner.
     */
    public void initHostHba(VdsHostSystem host) throws AgentException, VdsException {
        hbas.clear();

        // This local array hides the cmd field; the HBA request is assembled by hand here rather
        // than through CreateVdsCmd.
        byte[] cmd = new byte[4];
        byte[] out = new byte[1024];

        // Writes the value 259 as a 2-byte field at offset 2 of the 4-byte request.
        Tool.setValue(cmd, 259, 2, 2);
        agent.ndPassThrough(cmd, out, 0);
        CreateVdsCmd.checkVDSStatus(out);

        // parse ALL HBA Ports: count at byte 12, records from byte 14
        int count = Tool.getInt(out, 12, 2);
        // Port records are fixed at 48 bytes and packed back to back: with count 2, port 0 is
        // bytes 14–61 and port 1 is bytes 62–109.
        int offset = 14;
        int size = 48;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[size];
            System.arraycopy(out, offset, data, 0, data.length);
            VdsHbaPort port = new VdsHbaPort(data, host, i);
            offset += size;
            System.err.println(port);
            hbas.add(port);
        }
    }

    /**
     * Queries each provider in turn and appends its packs, giving each pack a position that runs
     * across all providers rather than restarting per provider.
     */
    public void initPacks() throws AgentException, VdsException {
        packs.clear();
        int index = 0;

        for (int p = 0; p < swProviders.size(); p++) {
            VdsProvider provider = (VdsProvider) swProviders.get(p);

            byte[] out = new byte[2048];
            agent.ndPassThrough(cmd.getPack(provider), out, 0);
            cmd.checkVDSStatus(out);

            int count = Tool.getInt(out, 12, 2);
            System.err.println("pack count:" + count);
            int offset = 14;

            for (int i = 0; i < count; i++) {
                // each pack record starts with its own size
                int size = Tool.getInt(out, offset, 4);
                byte[] data = new byte[size];
                System.arraycopy(out, offset, data, 0, data.length);
                VdsPack pack = new VdsPack(data, this, provider, index);
                Tool.printHexBytes(pack.getID(), "pack ID:");
                System.err.println("pack name:" + pack.getName());
                packs.add(pack);
                offset += size;
                index++;
            }
        }
    }

    /**
     * Fills disks in two passes: disks of each loaded pack, then disks in no pack. Packs must
     * already be loaded.
     */
    public void initDisks() throws AgentException, VdsException {
        //disk in pack
        disks.clear();
        // One counter spans both passes and advances only for kept disks, so the kept disks are
        // numbered 0, 1, 2… with no gaps, and pack-less disks continue after the pack disks.
        int index = 0;
        for (int p = 0; p < packs.size(); p++) {
            VdsPack pack = (VdsPack) packs.get(p);
            byte[] out = new byte[5 * 1024];
            agent.ndPassThrough(cmd.getDisk(pack), out, 0);

            cmd.checkVDSStatus(out);

            int count = Tool.getInt(out, 12, 2);
            System.err.println("\tdisk count:" + count);
            int offset = 14;
            // Disk records have a fixed length, unlike pack and volume records, which carry their
            // own size.
            int size = VdsDisk.VDS_DISK_SIZE;

            for (int i = 0; i < count; i++) {
                byte[] data = new byte[size];
                System.arraycopy(out, offset, data, 0, data.length);

                VdsDisk disk = new VdsDisk(data, this, pack, index);

                offset += size;
                Tool.printHexBytes(disk.getID(), "\t\tdisk ID:");
                System.err.println("\t\tdisk size:" + disk.getSize());
                System.err.println("\t\tdisk type:" + disk.getDeviceType());
                System.err.println("\t\tdisk status:" + disk.getStatusString());

                // only disks of device type 7 are kept
                if (disk.getDeviceType() == 7) {
                    disks.add(disk);
                    // Partitions are read only for disks found under a pack. Extents are read for
                    // every kept disk, because volume plexes are later resolved against them.
                    setPartitionOfDisk(disk);
                    setDiskExtentOfDisk(disk);
                    index++;
                }

            }
        }

        //disk not in pack
        byte[] out = new byte[5 * 1024];
        // The second pass asks for disks outside any pack, using the same record layout as the
        // pack query.
        agent.ndPassThrough(cmd.getUnallocatedDisk(), out, 0);

        cmd.checkVDSStatus(out);

        int count = Tool.getInt(out, 12, 2);
        System.err.println("\tnot init disk count:" + count);
        int offset = 14;
        int size = VdsDisk.VDS_DISK_SIZE;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[size];
            System.arraycopy(out, offset, data, 0, data.length);

            // A null pack marks a disk that belongs to no pack.
            VdsDisk disk = new VdsDisk(data, this, null, index);

            offset += size;
            Tool.printHexBytes(disk.getID(), "\t\tdisk ID:");
            System.err.println("\t\tdisk size:" + disk.getSize());
            System.err.println("\t\tdisk type:" + disk.getDeviceType());
            System.err.println("\t\tdisk status:" + disk.getStatusString());

            // only disks of device type 7 are kept
            if (disk.getDeviceType() == 7) {
                disks.add(disk);
                setDiskExtentOfDisk(disk);
                index++;
            }

        }

    }

    /**
     * Rebuilds vols pack by pack. Each kept volume also gets its access paths and its plexes with
     * their extents, which needs disks and their extents to be loaded already.
     */
    public void initVols() throws AgentException, VdsException {
        vols.clear();
        int index = 0;

        for (int p = 0; p < packs.size(); p++) {
            VdsPack pack = (VdsPack) packs.get(p);
            byte[] out = new byte[2 * 1024];
            agent.ndPassThrough(cmd.getVolume(pack), out, 0);
            cmd.checkVDSStatus(out);
            // Volume replies use a 4-byte count and start records at 16, unlike the 2-byte count
            // at 12 and start at 14 in pack and disk replies.
            int count = Tool.getInt(out, 12, 4);
            System.err.println("\tvol count:" + count);
            int offset = 16;
            for (int i = 0; i < count; i++) {
                int size = Tool.getInt(out, offset, 4);
                byte[] data = new byte[size];
                System.arraycopy(out, offset, data, 0, data.length);

                VdsVolume vol = new VdsVolume(data, this, pack, index);
                offset += size;

                System.err.println("\t\tvol ID:" + VdsTool.getGUID(vol.getID()));
                System.err.println("\t\tvol name:" + vol.getName());
                System.err.println("\t\tvol size:" + vol.getSize());
                System.err.println("\t\tvol type:" + vol.getType());

                // skip empty volumes and ROM volumes
                if (vol.getSize() != 0 && vol.getName().indexOf("Rom") == -1) {
                    this.vols.add(vol);
                    index++;
                    // collect the access paths of the volume
                    vol.paths.clear();
                    vol.paths.addAll(queryAccessPath(vol));
                    // Extents of each plex are looked up in the disks list by disk ID and offset,
                    // so running this before initDisks would leave plexes without extents.
                    setPlexAndDiskExtentOfVolume(vol);
                }
            }
        }
    }

    /**
     * Collects letters from cached access paths only. A path counts when it has at most three
     * characters and a colon second: "E:\" yields 'E', while a folder mount such as "E:\data\" is
     * skipped. A letter appears once per matching path, so duplicates are possible.
     */
    public ArrayList getUsedDrvLetters() {
        ArrayList rc = new ArrayList();
        Iterator i = vols.iterator();
        while (i.hasNext()) {
            VdsVolume vol = (VdsVolume) i.next();

            Iterator j = vol.paths.iterator();
            while (j.hasNext()) {
                String path = j.next().toString();
                if (path.length() <= 3 && path.charAt(1) == ':') {
                    rc.add(new Character(path.charAt(0)));
                }
            }
        }

        return rc;
    }

    /**
     * Linear search comparing IDs with VdsTool.equalsUID; returns the first match, or null when no
     * loaded disk has the ID.
     */
    public VdsDisk getDiskByID(byte[] id) {
        VdsDisk rc = null;

        Iterator i = disks.iterator();
        while (i.hasNext()) {
            VdsDisk d = (VdsDisk) i.next();
            if (VdsTool.equalsUID(d.getID(), id)) {
                rc = d;
                break;
            }
        }
        return rc;
    }

    /**
     * Matches the host-wide index given during initDisks; returns null when out of range or before
     * loading.
     */
    public VdsDisk getDiskByIndex(int index) {
        VdsDisk rc = null;

        Iterator i = disks.iterator();
        while (i.hasNext()) {
            VdsDisk d = (VdsDisk) i.next();
            if (index == d.index) {
                rc = d;
                break;
            }
        }
        return rc;
    }

    /**
     * Finds a volume by its host-wide index from initVols, or returns null.
     */
    public VdsVolume getVolumeByIndex(int index) {
        VdsVolume rc = null;

        Iterator i = vols.iterator();
        while (i.hasNext()) {
            VdsVolume v = (VdsVolume) i.next();
            if (v.index == index) {
                rc = v;
                break;
            }
        }
        return rc;
    }

    /**
     * Rebuilds the plex's extent list by linking it to disk extents already loaded. Each 72-byte
     * record holds a 16-byte disk ID at its start and an 8-byte disk offset at record byte 20.
     */
    public void setDiskExtentOfVolumePlex(VdsVolumePlex plex) throws AgentException, VdsException {
        byte[] out = new byte[1024];
        agent.ndPassThrough(cmd.getVolumePlexDiskExtent(plex), out, 0);
        cmd.checkVDSStatus(out);
        // the relationship between plex and disk extents
        plex.extents.clear();
        int count = Tool.getInt(out, 12, 4);
        int offset = 16;
        int size = 72;
        int index = 0;

        for (int i = 0; i < count; i++) {
            byte[] diskid = new byte[16];
            System.arraycopy(out, offset, diskid, 0, diskid.length);

            // For the first record the ID is bytes 16–31 and the offset is bytes 36–43; each later
            // record adds 72.
            long diskoffset = Tool.getLong(out, offset + 20, 8);
            VdsDisk disk = getDiskByID(diskid);
            VdsDiskExtent ext = disk == null ? null : disk.getExtentByOffset(diskoffset);
            // A record whose disk or extent is not in the model is skipped, but offset still moves
            // by one record so the next record stays aligned.
            if (ext == null) {
                offset += size;
                continue;
            }
            System.err.println("\t\t\t\tvolplex disk extent offset:" + ext.getOffset());
            System.err.println("\t\t\t\tvolplex disk extent size:" + ext.getSize());
            System.err.println("\t\t\t\tvolplex disk extent type:" + ext.getType());
            offset += size;
            index++;
            // The back-link sits on the shared VdsDiskExtent object that is also in the disk's
            // extents list, so the disk side sees which plex uses each extent.
            ext.plex = plex;
            plex.extents.add(ext);
        }
    }

    /**
     * Reloads everything in the constructor's order. Each loader clears its list first, so
     * repeated calls do not duplicate entries. Call it after any change operation to see the
     * result.
     */
    public void refresh() throws AgentException, VdsException {
        initHostHba(this);
        initPacks();
        initDisks();
        initVols();
    }

    /**
     * Returns the first loaded pack whose provider reports isDynamic, or null when no such pack
     * exists.
     */
    public VdsPack getDynamicPack() {
        VdsPack rc = null;
        for (int i = 0; i < packs.size(); i++) {
            VdsPack pack = (VdsPack) packs.get(i);
            if (pack.provider.isDynamic()) {
                rc = pack;
                break;
            }
        }
        return rc;
    }

    /**
     * Returns the first provider whose isDynamic equals the flag: getSWProvider(false) gives the
     * first non-dynamic one. Returns null when none matches.
     */
    public VdsProvider getSWProvider(boolean dynamic) {
        VdsProvider rc = null;
        for (int i = 0; i < swProviders.size(); i++) {
            VdsProvider p = (VdsProvider) swProviders.get(i);
            if (!p.isDynamic() && !dynamic) {
                rc = p;
                break;
            } else if (p.isDynamic() && dynamic) {
                rc = p;
                break;
            }
        }
        return rc;
    }

    /**
     * Replaces the disk's partition list with 28-byte records read from byte 16. Partition indexes
     * restart at 0 for each disk.
     */
    public void setPartitionOfDisk(VdsDisk disk) throws AgentException, VdsException {
        byte[] out = new byte[1024];
        agent.ndPassThrough(cmd.getPartition(disk), out, 0);

        cmd.checkVDSStatus(out);

        disk.partitions.clear();
        int count = Tool.getInt(out, 12, 4);
        int offset = 16;
        int size = 28;
        int index = 0;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[size];
            System.arraycopy(out, offset, data, 0, data.length);

            VdsPartition part = new VdsPartition(data, this, disk, index);

            System.err.println("\t\t\tpart offset:" + part.getOffset());
            System.err.println("\t\t\tpart size:" + part.getSize());
            System.err.println("\t\t\tpart style:" + part.getStyle());

            offset += size;
            index++;
            disk.partitions.add(part);
        }
    }

    /**
     * Replaces the volume's plex list. For each plex it immediately issues a further query for
     * that plex's disk extents, so one volume costs one plus one request per plex.
     */
    public void setPlexAndDiskExtentOfVolume(VdsVolume vol) throws AgentException, VdsException {
        byte[] out = new byte[1024];
        agent.ndPassThrough(cmd.getVolumePlex(vol), out, 0);
        cmd.checkVDSStatus(out);
        // the relationship between plex and volume
        vol.plexs.clear();
        int count = Tool.getInt(out, 12, 4);
        int offset = 16;
        int size = VdsVolumePlex.VDS_VOLUME_PLEX_SIZE;
        int index = 0;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[size];
            System.arraycopy(out, offset, data, 0, data.length);

            VdsVolumePlex plex = new VdsVolumePlex(data, this, vol, index);

            Tool.printHexBytes(plex.getID(), "\t\t\tvol plex id:");
            System.err.println("\t\t\tvol plex size:" + plex.getSize());
            offset += size;
            index++;
            vol.plexs.add(plex);
            setDiskExtentOfVolumePlex(plex);
        }
    }

    /**
     * Replaces the disk's extent list with 72-byte records, dropping small ones, then orders the
     * rest by offset. The ordering is the same regardless of reply order.
     */
    public void setDiskExtentOfDisk(VdsDisk disk) throws AgentException, VdsException {
        byte[] out = new byte[1024];
        agent.ndPassThrough(cmd.getDiskExtent(disk), out, 0);

        cmd.checkVDSStatus(out);

        // disk extent of disk
        disk.extents.clear();
        int count = Tool.getInt(out, 12, 4);
        int offset = 16;
        int size = 72;
        int index = 0;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[size];
            System.arraycopy(out, offset, data, 0, data.length);

            VdsDiskExtent ext = new VdsDiskExtent(data, this, disk, index);

            System.err.println("\t\t\tdisk extent offset:" + ext.getOffset());
            System.err.println("\t\t\tdisk extent size:" + ext.getSize());
            System.err.println("\t\t\tdisk extent type:" + ext.getType());
            System.err.println("\t\t\tdisk extent member index:" + ext.getMemberIndex());
            offset += size;
            // keep only extents of at least 1 MB
            if (ext.getSize() >> 20 > 0) {
                index++;
                disk.extents.add(ext);
            }
        }

        // The comparator compares offsets instead of subtracting them, because a long difference
        // could not be returned safely as an int.
        Collections.sort(disk.extents, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((VdsDiskExtent) o1).getOffset() > ((VdsDiskExtent) o2).getOffset())
                    return 1;
                else if (((VdsDiskExtent) o1).getOffset() < ((VdsDiskExtent) o2).getOffset())
                    return -1;
                else
                    return 0;
            }

        });

    }

    /**
     * Like the other change operations below, this sends a request and checks status only. The
     * 12-byte buffer takes just the reply header, and no cached list is updated.
     */
    public void createPartition(VdsDisk disk, long offset, long size, int partStyle) throws AgentException,
            VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.createPartition(disk, offset, size, partStyle), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void delPartition(VdsPartition part, int force, int forceP) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.delPartition(part, force, forceP), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void delPartition(VdsDiskExtent part, int force, int forceP) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.delPartition(part, force, forceP), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void foramtPartition(VdsDisk disk, long offset, long size, int type, int force, int quick,
            int enableCompress, String label) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.formatPartition(disk, offset, size, type, force, quick, enableCompress, label), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void convertDiskStyle(VdsDisk disk, int style) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.convertDiskStyle(disk, style), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void cleanDisk(VdsDisk disk, int force, int forceOEM, int full) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.cleanDisk(disk, force, forceOEM, full), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * Reads the free byte count from the last 8 bytes of the 36-byte reply, bytes 28–35.
     */
    public long getFreeByteOfVolume(String rootPath) throws AgentException, VdsException {
        byte[] out = new byte[36];
        agent.ndPassThrough(cmd.getVolumeFreeSpace(rootPath), out, 0);
        cmd.checkVDSStatus(out);
        return Tool.getLong(out, 28, 8);
    }

    public void setDiskFlag(VdsDisk disk, int flag) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.setDiskFlag(disk, flag), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void clearDiskFlag(VdsDisk disk, int flag) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.clearDiskFlag(disk, flag), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void extendVolume(VdsVolume vol, byte[][] inputDiskData) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.extendVolume(vol, inputDiskData), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void addVolume(VdsVolume vol, VdsVolume addvol) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.addVolume(vol, addvol), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void breakVolume(VdsVolume vol, VdsVolumePlex plex) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.breakVolume(vol, plex), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void removeVolume(VdsVolume vol, VdsVolumePlex plex) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.removeVolume(vol, plex), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * The volume is created in the pack the given disk was loaded under; the disk itself is passed
     * only to select that pack.
     */
    public void createVolume(VdsDisk disk, int type, byte[][] inputDiskData) throws AgentException, VdsException {
        byte[] out = new byte[12];
        VdsPack pack = disk.pack;
        agent.ndPassThrough(cmd.createVolume(pack, type, inputDiskData), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void delVolume(VdsVolume vol, int force) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.delVolume(vol, force), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void repairVolumePlex(VdsVolumePlex plex, byte[][] inputDiskData) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.repairVolumePlex(plex, inputDiskData), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void setVolumeFlag(VdsVolume vol, int flag, int revertOn) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.setVolumeFlag(vol, flag, revertOn), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void clearVolumeFlag(VdsVolume vol, int flag) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.clearVolumeFlag(vol, flag), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void shrinkVolume(VdsVolume vol, long size) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.shrinkVolume(vol, size), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * After the 12-byte header, response[0] comes from bytes 12–15 and response[1] from bytes
     * 16–19, so response must hold at least two ints.
     */
    public void migrateDisk(ArrayList disks, byte[] targetpackid, int force, int query, int[] response)
            throws AgentException, VdsException {
        byte[] out = new byte[20];
        agent.ndPassThrough(cmd.migrateDisk(disks, targetpackid, force, query), out, 0);
        cmd.checkVDSStatus(out);
        response[0] = Tool.getInt(out, 2 + 4 + 2 + 4, 4);
        response[1] = Tool.getInt(out, 2 + 4 + 2 + 4 + 4, 4);
    }

    /**
     * Returns the new pack's 16-byte ID, copied from bytes 12–27 of the reply into a fresh array.
     * The packs list does not contain the new pack until refresh.
     */
    public byte[] createPack(VdsProvider swprovider) throws AgentException, VdsException {
        byte[] out = new byte[28];
        byte[] rc = new byte[16];
        agent.ndPassThrough(cmd.createPack(swprovider), out, 0);
        cmd.checkVDSStatus(out);
        System.arraycopy(out, 2 + 4 + 2 + 4, rc, 0, 16);
        return rc;
    }

    public void addDiskToPack(byte[] targetpackid, VdsDisk disk, int partitionStyle, boolean asHotSpare)
            throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.addDiskToPack(targetpackid, disk.getID(), partitionStyle, asHotSpare), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * The letter is the single byte at 12, cast to char.
     */
    public char getDriveLetter(VdsDisk disk, long offset) throws AgentException, VdsException {
        byte[] out = new byte[16];
        agent.ndPassThrough(cmd.getDriveLetter(disk, offset), out, 0);
        cmd.checkVDSStatus(out);
        char rc = (char) Tool.getInt(out, 2 + 4 + 2 + 4, 1);
        return rc;
    }

    public void assignDriveLetter(VdsDisk disk, long offset, char letter) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.assignDriveLetter(disk, offset, letter), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void delDriveLetter(VdsDisk disk, long offset, char letter) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.delDriveLetter(disk, offset, letter), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void addAccessPath(VdsVolume vol, String path) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.addAccessPath(vol, path), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * Each path is a 4-byte length followed by that many bytes. With count 1 and length 3 at byte
     * 16, the path is bytes 20–22 and the next length would be at 23.
     */
    public Vector queryAccessPath(VdsVolume vol) throws AgentException, VdsException {
        byte[] out = new byte[2048];
        Vector rc = new Vector();
        agent.ndPassThrough(cmd.queryAccessPath(vol), out, 0);
        cmd.checkVDSStatus(out);
        int count = Tool.getInt(out, 12, 4);

        int offset = 16;
        // each path is a 4-byte length followed by the path bytes
        for (int i = 0; i < count; i++) {
            int len = Tool.getInt(out, offset, 4);
            offset += 4;
            // The String uses the platform default charset to decode the path bytes.
            rc.add(new String(Tool.getByte(out, offset, len)));
            offset += len;
        }
        return rc;
    }

    /**
     * Removes a path from the volume on the host; vol.paths keeps the old entry until initVols
     * runs again.
     */
    public void delAccessPath(VdsVolume vol, String path, int force) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.delAccessPath(vol, path, force), out, 0);
        cmd.checkVDSStatus(out);
    }

    public void mountVolume(VdsVolume vol) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.mountVolume(vol), out, 0);
        cmd.checkVDSStatus(out);
    }

    /**
     * force and permanent are passed through unchanged as ints to the request builder.
     */
    public void disMountVolume(VdsVolume vol, int force, int permanent) throws AgentException, VdsException {
        byte[] out = new byte[12];
        agent.ndPassThrough(cmd.disMountVolume(vol, force, permanent), out, 0);
        cmd.checkVDSStatus(out);
    }

}
