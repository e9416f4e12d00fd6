/*
 * Wraps one controller connection in a set of calls that mostly report success or failure as a
 * boolean. login builds a Device for an IP and port and preloads its controller, channel,
 * enclosure and disk data. The other methods act through that Device: they export configuration,
 * events and logs to local files, light disks or enclosure LEDs, send firmware, clear logs, reset
 * the controller or take logical drives offline. Because they all use the Device that login sets,
 * login comes first, and setPassword must precede setForceLock for a non-empty password to be
 * sent.
 */
package jalterix;

import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.event.Event;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class ApiPackage {

    /**
     * Set by login and replaced on each new login; the operations below go through it.
     */
    public Device device = null;
    public String ip = null;
    private int port = 0;
    /**
     * Sent by setForceLock along with its length; stays empty until setPassword is called.
     */
    private String password = "";
    /**
     * Defaults to true, so caught exceptions print their stack traces unless a caller turns this
     * off.
     */
    public boolean debugMode = true;
    private CfgDatTree cfg;

    /**
     * Returns true once the Device is built, even if the preload fails, because that failure is
     * swallowed in its own try; it returns false only when building the Device throws.
     */
    public boolean login(String ctlrIp, int ctlrPort) {

        boolean ret = false;

        // An existing connection is closed and dropped first, so a repeated login does not keep
        // the old Device; a failed close does not stop the new login.
        if (device != null) {
            try {
                logout();
            } catch (Exception ex) {
                if(debugMode){
                    ex.printStackTrace();
                }
            }

            device = null;
        }

        try {
            ip = ctlrIp;
            port = ctlrPort;

            device = new Device(null, ip, port, (byte) 4, false);

            //Preload controller, channel, enclosure and disk info.
            try {
                // The first preload step that throws skips the steps after it, and login still
                // succeeds.
                device.initControllerPagesData();
                device.initAllChannels();
                device.initPeripheralDevice();

                device.initAllSAFTEDevices();
                device.initAllDisks();
            } catch (Exception ex) {
            }

            ret = true;
        } catch (Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns false when there is no device or close throws; the field itself is left set, and
     * login is what clears it.
     */
    public boolean logout() {

        boolean ret = false;

        try {
            device.close();

            ret = true;
        } catch (Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Writes the text form of a fresh CfgDatTree built from this package to path/UID.txt, with the
     * uid upper-cased; a uid whose text is ab12 and the path out give out/AB12.txt where the
     * separator is '/'. Errors are swallowed without a trace even in debugMode.
     */
    public boolean getCfg2Txt(String path) {

        boolean ret = false;

        try {
            String filename = String.valueOf(device.uid).toUpperCase() + ".txt";

            // The separator is added only when the path lacks one, so out and out/ name the same
            // file.
            if (!path.endsWith(File.separator)) {
                filename = File.separator + filename;
            }

            File f = new File(path + filename);
            CfgDatTree cfg = new CfgDatTree(this);

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));

            out.write(cfg.outputAsByteArray_Text());
            out.close();

            ret = true;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Same naming and writing as getCfg2Txt, but with the XML form under a root node named
     * rootNode and the .xml extension.
     */
    public boolean getCfg2Xml(String path) {

        boolean ret = false;

        try {
            String filename = String.valueOf(device.uid).toUpperCase() + ".xml";

            if (!path.endsWith(File.separator)) {
                filename = File.separator + filename;
            }

            File f = new File(path + filename);
            CfgDatTree cfg = new CfgDatTree(this);

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));

            out.write(cfg.outputAsByteArray_XML("rootNode"));
            out.close();

            ret = true;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Uses the stored password and its character length; with no prior setPassword these are the
     * empty string and 0.
     */
    public boolean setForceLock() {

        boolean ret = false;

        try {
            device.forceLock(password, password.length());

            ret = true;
        } catch (Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public void setPassword(String pw) {
        password = pw;
    }

    /**
     * Parses a location shaped like t<enclosure>d<slot>, so t12d3 gives enclosure 12 and slot 3,
     * then hands off to the numeric overload. Any byte after the leading t that is neither a digit
     * nor d makes it return false.
     */
    public boolean setIdentifyDisk(String cimonstring) {


        int encno = -1;
        int slotno = -1;
        byte[] diskbyteinfo = cimonstring.getBytes();
        // The shortest accepted shape, such as t0d0, is four bytes long.
        if (diskbyteinfo.length < 4) {
            return false;
        }

        if (diskbyteinfo[0] != 't') {
            return false;
        }

        if (cimonstring.compareTo("d") > 0) {
            int z = 0;
            // z counts the d bytes seen. Digits before the first d build encno and digits after it
            // build slotno, so t1d2d3 yields slot 23.
            for (int i = 1; i < diskbyteinfo.length; i++) {
                // Both numbers start at 0 on the first pass, so a missing part, as in td55, counts
                // as enclosure 0.
                if (encno == -1) {
                    encno = 0;
                }
                if (slotno == -1) {
                    slotno = 0;
                }
                if (diskbyteinfo[i] == 'd') {
                    z++;
                } else {
                    // Subtracting 48, the ASCII code of '0', turns a digit byte into its value.
                    int j = ((int) diskbyteinfo[i]) - 48;
                    if (j < 0 || j > 9) { //not a digit
                        return false;
                    }
                    if (z == 0) {
                        encno = (encno * 10) + j;
                    } else {
                        slotno = (slotno * 10) + j;
                    }
                }
            }

            return setIdentifyDisk(encno, slotno);
        } else {
            return false;
        }
    }

    /**
     * Refreshes the disk list and finds the first disk whose slot record names the given enclosure
     * (element 0) and slot (element 2). It then issues a SCSI scan on that disk's channel, ID and
     * LUN with the arguments 0x11 and 1. Returns false if the refresh fails, no disk matches or
     * the scan throws.
     */
    public boolean setIdentifyDisk(int encno, int slotno) {

        boolean ret = false;
        ArrayList disks = null;

        try {
            device.initAllDisks();
            disks = device.dataManager.getEIObjects(DataManager.DISKS);
        } catch (Exception ex) {
            return false;
        }

        Disk disk;

        for (int i = 0; i < disks.size(); i++) {
            disk = (Disk) disks.get(i);

            Vector diskencvector = device.getSlotOfEnclosureByDisk(disk);

            if ( ( Integer.parseInt((String) diskencvector.get(0)) == encno) &&
                 ( Integer.parseInt((String) diskencvector.get(2)) == slotno)) {
                try {
                    device.scanScsiDevice(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), 0x11, 1);

                    ret = true;
                } catch (Exception ex) {
                    if(debugMode){
                        ex.printStackTrace();
                    }
                }

                // Only the first matching disk is handled, whether or not its scan succeeded.
                break;
            }
        }

        return ret;
    }

    /**
     * Sends a firmware image in chunks of up to 1024 bytes. A first record gives the total length,
     * then each chunk goes out with its byte offset: a 2500-byte file goes as 1024 bytes at 0,
     * 1024 at 1024 and 452 at 2048. Returns true only if the last chunk sent was accepted. An
     * empty or missing file, for which File.length is 0, returns false without contacting the
     * device.
     */
    public boolean setDownloadFw(String file_path) {


        boolean ret = false;

        long offset = 0;
        long fwLen = 0;
        long len = 0;

        byte[] data = new byte[1024];

        int[] status = new int[2];

        boolean retry = false;

        try {
            File fw = new File(file_path);

            fwLen = fw.length();

            if (fwLen > 0) {
                // The first record carries the whole image length, cast to int.
                status = device.systemFunction.DownloadFirmwareBootRecordFirstRecord(0, (int) fwLen, 0);

                FileInputStream fwis = new FileInputStream(fw);

                // The agent I/O timeout is set to 0 for the transfer and set to 1 after the loop.
                device.getAgent().setIOTimeout(0);

                while (offset < fwLen) {
                    // read may return fewer than 1024 bytes; len records how many, and only that
                    // many are sent and added to offset.
                    len = fwis.read(data);

                    // The same chunk is resent for as long as the agent reports agent_busy; any
                    // other failure clears ret and ends the retry.
                    do {
                        try {
                            if (debugMode) {

                                // The chunk that reaches fwLen is the last one, so its debug
                                // message differs.
                                if ( (offset + len) >= fwLen) {
                                    tool.Tool.printDebugMsg("downloaded... " + offset + ", wait for flash & program, ");
                                } else {
                                    tool.Tool.printDebugMsg("downloading... " + offset);
                                }
                            }

                            status = device.miscDownloadFirmwareSubsequentRecord(data, (int) offset, (int) len);

                            retry = false;

                            ret = true;
                        } catch (AgentException aEx) {
                            if(debugMode){
                                aEx.printStackTrace();
                            }

                            if (aEx.status == Code.agent_busy) {
                                retry = true;
                            } else {
                                ret = false;
                                retry = false;
                            }
                        } catch (Exception ex) {
                            if(debugMode){
                                ex.printStackTrace();
                            }

                            ret = false;
                            retry = false;
                        }
                    } while (retry);

                    // A failed chunk stops the transfer, so no later chunk is sent after a gap.
                    if (!ret) {
                        break;
                    }

                    offset += len;
                }

                device.getAgent().setIOTimeout(1);

                if (debugMode) {
                    System.out.println(status[0] + ":" + status[1]);
                }
            }
        } catch (Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Finds the LED descriptor for enclosure encno: element 5 of the controller's own enclosure
     * record, or of the first JBOD record whose element 4 matches. It writes that descriptor
     * through setDeviceConfigurationModeValue, passing 0 as the last argument to turn on and 64 to
     * turn off. Returns false if no enclosure matches or the write throws.
     */
    public boolean setServiceLed(int encno, boolean turnOn) {

        int ledDesc = -1;
        boolean ret = false;
        boolean found = false;

        Integer encid = (Integer) device.enclosure.get(4);

        if (encid.intValue() != encno) {
            Iterator iter = device.dataManager.getEIObjects(DataManager.JBOD).iterator();

            Vector jbod;

            l1: while (iter.hasNext()) {
                jbod = (Vector) iter.next();

                encid = (Integer) jbod.get(4);

                if (encno == encid.intValue()) {
                    ledDesc = Integer.parseInt((String) jbod.get(5));

                    found = true;

                    break l1;
                }
            }
        } else {
            ledDesc = Integer.parseInt((String) device.enclosure.get(5));
            found = true;
        }

        if (!found) {
            return false;
        }

        try {
            device.setDeviceConfigurationModeValue(1, ledDesc, 1, 64, (turnOn) ? 0 : 64);

            ret = true;
        } catch (Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Index 0 is passed through and any other index n is sent as n + 1, so 1 becomes 2 and the
     * value 1 is never sent from here.
     */
    public boolean clearEvtLog(int evtIdx) {

        boolean ret = false;

        try {
            if (evtIdx == 0) {
                device.clearAgentEventLog(0);
            } else {
                device.clearAgentEventLog(evtIdx + 1);
            }
            
            ret = true;
        } catch(Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public boolean resetController() {

        boolean ret = false;

        try {
            // Sends the reset request with argument 2; true means only that no exception was
            // thrown.
            device.miscResetShutdownController(2);
            ret = true;
        } catch(Exception ex) {
            if(debugMode){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public boolean offlineLd(int id)
    {
        boolean ret = false;
        
        try{
            // Without support351FW, no request is sent and false is returned.
            if(device.support351FW){
                device.setLogicalDriveOffline(id);
                ret = true;
            }
        }catch(Exception ex){
            if(debugMode){
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Takes the same path as offlineLd, passing the ID to setLogicalDriveOffline.
     */
    public boolean offlineLv(int id)
    {
        boolean ret = false;
        
        try{
            if(device.support351FW){
                device.setLogicalDriveOffline(id);
                ret = true;
            }
        }catch(Exception ex){
            if(debugMode){
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Dumps the raw source bytes of the controller's stored events to path/UID.evt. Reading starts
     * at the earliest index (element 3 of the event index) and runs up to the current one (element
     * 0), in batches of up to 1024.
     */
    public boolean getEvts2Bin(String path){
    
        boolean ret = false;
        
        try{
            String filename = String.valueOf(device.uid).toUpperCase() + ".evt";

            if (!path.endsWith(File.separator)) {
                filename = File.separator + filename;
            }
            
            long[] evtidx = device.agent.getEventIndex(device.deviceID);
            
            long cur = evtidx[0];
            long ear = evtidx[3];
            
            File f = new File(path + filename);
            
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
            
            java.util.ArrayList evts = new java.util.ArrayList();

            for(long i=ear;i<cur;i++){
                // The list is cleared on each pass so that only the batch just fetched is written.
                evts.clear();

                // The next fetch starts from the index getEvent returns plus the number of events
                // it delivered.
                ear = device.agent.getEvent(ear, 1024, evts, device.deviceID);

                ear += evts.size();

                for(int j=0;j<evts.size();j++){
                    out.write(((Event)evts.get(j)).getSourceByte());
                }
            }

            out.close();
            
            ret = true;
        }catch(Exception ex){
            if(debugMode){
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Copies the controller-side file /log/<uid>.act to path/UID.act; the remote name uses the uid
     * as it is, while the local name is upper-cased.
     */
    public boolean getActs2Bin(String path){
    
        boolean ret = false;
        
        try{
            String filename = String.valueOf(device.uid).toUpperCase() + ".act";

            if (!path.endsWith(File.separator)) {
                filename = File.separator + filename;
            }
            
            File f = new File( path + filename);
            
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
            
            out.write(device.agent.readFileExt3("/log/" + String.valueOf(device.uid) + ".act"));
            
            out.close();
            
            ret = true;
        }catch(Exception ex){
            if(debugMode){
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
}
