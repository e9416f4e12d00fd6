/*
 * Represents one RAID controller reached through an Agent connection. Requests are built with the
 * cmd, tcmd and dcmd generators and sent with agent.ndPassThrough, addressed by deviceID. Each
 * reply's status words are checked, and the payload is parsed into EIObject subclasses kept in
 * dataManager. The constructors log in, load the shared property files, read page 0 and call
 * chkEIVersion, whose support flags choose the request formats used later. The init methods then
 * fill the cache, several of them relying on earlier ones (initAllDisks needs channels and SAF-TE
 * units, host LUNs need partitions), and refreshEIObjectData re-reads one cached object by its
 * dataIndex. Most request methods are synchronized on the instance, so one exchange with the
 * controller runs at a time.
 */
package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.data.HostDriveStatisticsPage_RWCount;
import jalterix.data.HostSideValidValueList;
import jalterix.data.IscsiIQN;
import jalterix.data.LdOpSetting;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume347;
import jalterix.data.LogicalVolume349;
import jalterix.data.LogicalVolume;
import jalterix.data.LunMap;
import jalterix.data.LunPackage;
import jalterix.data.PAGE00;
import jalterix.data.PAGE110;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.PAGE21;
import jalterix.data.PAGE24;
import jalterix.data.PAGE31;
import jalterix.data.PAGE41;
import jalterix.data.PAGE51;
import jalterix.data.PAGE52;
import jalterix.data.PAGE61;
import jalterix.data.PAGE62;
import jalterix.data.PAGE69;
import jalterix.data.PeripheralDevice;
import jalterix.data.SafteFruId;
import jalterix.data.ScheduleDescriptor;
import jalterix.data.ValidValueList;
import jalterix.data.WWNLabel;
import jalterix.data.filterObject;
import jalterix.data.lunObject;
import jalterix.data.wwnObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import jalterix.event.Event;
import jalterix.message.CreateDataServiceCmd;
import jalterix.message.CreateEICmd;
import jalterix.message.CreateGeneralTargetCmd;
import jalterix.message.SetPageData;
import jalterix.message.SystemFunction;
import jalterix.view.model.ParseDef;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tool.Tool;
import tool.UnicodeProperties;

public class Device {
    /**
     * All controller traffic goes through this connection, and almost every method passes deviceID
     * along with it to ndPassThrough. forceClose sets it to null, after which this object can no
     * longer issue requests.
     */
    Agent agent; // firmware agent

    /**
     * Builds request blocks for controller operations that are sent through agent.ndPassThrough.
     * The connecting constructors and setAgent create it; the three-argument constructor leaves it
     * null.
     */
    CreateEICmd cmd; // command generator, generating commands for controller

    /**
     * Builds general-target requests that travel inside page 1, subpage 1 configuration reads. The
     * SAF-TE unit and device methods further down use it.
     */
    CreateGeneralTargetCmd tcmd; // command generator, generating commands for controller

    /**
     * Builds data-service requests that travel inside page 1, subpage 2 configuration reads. Each
     * of them starts from a header obtained with objInterfaceIdCode.
     */
    CreateDataServiceCmd dcmd; // command generator, generating commands for controller

    /**
     * UI component handed in by two of the constructors; forceClose clears it.
     */
    public Component creater;

    public final int BLOCK_SIZE = 9;

    /**
     * Filled only by the constructor that discovers devices through the agent; otherwise it stays
     * empty.
     */
    public String agentVer = "";

    // {page, subpage, size}; pages not listed use 120
    public static final int[][] CFG_PAGES = {
            {0, 0, 96},
            {1, 8, 120},
            {1, 9, 16},
            {1, 10, 24},
            {2, 1, 24},
            {2, 4, 450},
            {3, 1, 24},
            {4, 1, 20},
            {5, 1, 24},
            {5, 2, 64},
            {6, 1, 24},
            {6, 2, 56},
            {6, 9, 256}
    };


    /**
     * Printed in hex in page-read error messages and shown by toString.
     */
    public int uid; // unique controller id

    /**
     * Passed with every agent call to address this controller; it is separate from uid above.
     */
    public int deviceID; // enclosure id

    public String modelName; // product name

    public String name; // shown label

    public int path; // physical location... controller id

    public int type; // controller type

    /**
     * Tab count, rows and columns are replaced by setUpSlotOfEnclosure: one tab for the controller
     * plus one per JBOD, with each tab's size taken from its parsed model definition.
     */
    public int numOfTab = 3; // number of tab for rendering

    public int[] numOfRow = {4, 4, 4};// rendering matrix

    public int[] numOfCol = {4, 4, 4};

    /**
     * setUpSlotOfEnclosure sets this with one ParseDef per tab; setUpViewByModelName parses its
     * own local copies instead.
     */
    public ParseDef[] modelDef; // rendering definition

    /**
     * initAllDisks resizes this to one entry per tab, which is the JBOD count plus one.
     */
    public int[] rotate_angel = new int[3]; // rotation angel of every tab


    /**
     * Keys are SAFTEUnit objects and values are CopyOnWriteArrayList lists of their SAFTEDevice
     * objects. initAllSAFTEDevices clears and refills the map, and a unit becomes a key only when
     * its first device is added.
     */
    public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap(new HashMap()); // concurrent structure of SAFTE device objects, one element per device

    /**
     * Cache of parsed controller data keyed by int index. The code passes both named DataManager
     * constants and literal indexes: 3 for page 2-1, 10 for channels, 11 for disks, 12 for logical
     * drives, 13 for logical volumes, 14 for peripheral status, 20 to 24 for data-service lists
     * and 30 for iSCSI IQNs.
     */
    public DataManager dataManager = new DataManager();// object which contains data of this device

    public SystemFunction systemFunction = new SystemFunction(this);

    public static String codeBase = "";

    /**
     * Becomes true after a getTime call succeeds and is never reset.
     */
    private boolean supportDateTime = false;
    /**
     * These flags are only ever raised, by chkEIVersion from the EI spec version. support351FW is
     * raised together with support347FW at the same threshold.
     */
    public boolean support347FW = false;
    public boolean support348FW = false;
    public boolean support349FW = false;
    public boolean support351FW = false;
    public boolean support361FW = false;
    /**
     * initAllSAFTEDevices clears this when a FRU-ID read fails for a device with type code 0x0b.
     */
    public boolean supportFruId = true;
    /**
     * initObjInterfaceIdentifierCode raises this when the controller returns a positive interface
     * code.
     */
    public boolean supportSnapshot = false;
    /**
     * initReassignControllerSlot sets this from an agent query; the connecting constructors skip
     * that query for in-band agents.
     */
    public boolean assignByControllerSlot = false;
    /**
     * Stays -1 until initObjInterfaceIdentifierCode reads it. Every data-service method builds its
     * request header from this value, so that method has to run first.
     */
    public int objInterfaceIdCode = -1;

    public static long BASETIME = 946598400L;

    /**
     * These property sets are static and shared by every Device instance. initProperties clears
     * fwDef and EIDef before reloading them, while setsDef is loaded on top of whatever it already
     * holds.
     */
    public static Properties setsDef = new Properties();
    static UnicodeProperties fwDef = new UnicodeProperties();  //array of firmware version, supported by the customized function
    static UnicodeProperties EIDef = new UnicodeProperties(); //array of EI version, supported by the customized function

    /**
     * Filled by initLDOpProperty. The rule set it picks depends on support347FW, so it belongs
     * after chkEIVersion.
     */
    public LdOpSetting chkLdOp = null;


    /**
     * Only the SNTP type (3) has any effect in getAgentCfgProperties and setAgentCfgProperties;
     * the other types fall through to the default branch.
     */
    public int CFG_TYPE_AGENT = 1;
    public int CFG_TYPE_EMAIL = 2;
    public int CFG_TYPE_SNTP = 3;
    public int CFG_TYPE_MSNNOTIFY = 4;

    /**
     * Holds the payload of the last issueScsiCmdRecv call made with a non-zero maxLength.
     */
    protected byte[] issuerecvData = null;

    /**
     * initAgentCfg replaces this wholesale with the properties read from the agent's sntp file.
     * setAgentCfgProperties writes back only keys that are already present here.
     */
    Properties sntpCfg = new Properties();

    /**
     * setJBODAndEnclosure fills this for the base enclosure in a fixed order: "0", "0", unit ID
     * string, slot list, Integer enclosure id, then Service LED descriptor strings.
     * setUpSlotOfEnclosure reads entries 4 and 1, and setUpViewByModelName reads entry 3.
     */
    Vector enclosure = new Vector();

    /**
     * Indexed [tab][row][col]. setUpViewByModelName builds it, and getSlotByScsiID searches it
     * expecting every cell to be filled.
     */
    public SlotInfor[][][] idMap;

    /**
     * Same shape as idMap but built by setUpSlotOfEnclosure. A cell stays null when no cached disk
     * has the slot number that the model map puts there.
     */
    SlotOfEnclosure[][][] slotOfEnclosureMap;

    /**
     * Each time setUpSlotOfEnclosure runs, this grows by rows times columns of every tab.
     */
    public int driveCount = 0;
    /**
     * Taken from the serial number of the unit that setJBODAndEnclosure picks as the base
     * enclosure.
     */
    public String backplaneSN = "";

    /**
     * Grid cell for the layout view. chl is -1 when the slot came from a model map without SES
     * data; both fields are -1 when the slot could not be resolved.
     */
    public class SlotInfor {
        public int chl;
        public int id;

        public SlotInfor(int chl, int id)
        {
            this.chl = chl;
            this.id = id;
        }
    }

    /**
     * Grid cell that ties a slot number to the enclosure and device ids it was found under;
     * setUpSlotOfEnclosure creates these.
     */
    public class SlotOfEnclosure {
        public int enclosureId;
        public int deviceId;
        public int slotNum;

        public SlotOfEnclosure(int enclosureId, int deviceId, int slotNum)
        {
            this.enclosureId = enclosureId;
            this.deviceId = deviceId;
            this.slotNum = slotNum;
        }
    }

    /**
     * Builds a bare record without logging in or reading any page. cmd, tcmd and dcmd stay null
     * until setAgent is called.
     */
    public Device(int uid, int deviceID, Agent agent) {
        this.uid = uid;
        this.deviceID = deviceID;
        this.agent = agent;
    }

    /**
     * The order matters here. Login comes first, then the property files, then page 0.
     * chkEIVersion comes last because it parses the EI spec version from page 0 to raise the
     * support flags that later reads depend on.
     */
    public Device(Component creater, String ip, int port, int uid, int deviceID, byte clientType, boolean ssl)
            throws AgentException, EIException, IOException {
        agent = new Agent(ip, port, clientType, ssl, this);
        this.agent.login();
        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
        this.uid = uid;
        this.deviceID = deviceID;
        this.creater = creater;
        initProperties();
        initPage00();
        // The flags raised here decide the request formats used later by the logical drive,
        // logical volume and channel methods.
        chkEIVersion(getEISpecVersion());
        try {
            // The slot-assignment query runs only for out-of-band agents. Status 348 or 357 from
            // it is tolerated and leaves assignByControllerSlot false; any other status aborts
            // construction.
            if (!getAgent().inband) {
                initReassignControllerSlot();
            }
        } catch (AgentException ae) {
            switch (ae.status) {
                case 348:
                case 357:
                    break;
                default:
                    throw ae;
            }
        }
    }

    public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl)
            throws AgentException, EIException, IOException {
        // Same start-up sequence as the constructor above but without a UI component; here the
        // command generators are created before login.
        agent = new Agent(ip, port, clientType, ssl, this);
        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
        this.uid = uid;
        this.deviceID = deviceID;
        agent.login();
        initProperties();
        initPage00();
        chkEIVersion(getEISpecVersion());
        try {
            if (!getAgent().inband) {
                initReassignControllerSlot();
            }
        } catch (AgentException ae) {
            switch (ae.status) {
                case 348:
                case 357:
                    break;
                default:
                    throw ae;
            }
        }
    }

    /**
     * The simple flag is passed on to the agent.
     */
    public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl, boolean simple)
            throws AgentException, EIException, IOException {
        // The simple flag goes only to the Agent constructor; the rest of the start-up matches the
        // other connecting constructors.
        agent = new Agent(ip, port, clientType, ssl, this, simple);

        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
        this.uid = uid;
        this.deviceID = deviceID;
        agent.login();
        initProperties();
        initPage00();
        chkEIVersion(getEISpecVersion());
        try {
            if (!getAgent().inband) {
                initReassignControllerSlot();
            }
        } catch (AgentException ae) {
            switch (ae.status) {
                case 348:
                case 357:
                    break;
                default:
                    throw ae;
            }
        }
    }

    /**
     * Retrieves all devices managed by this agent and takes the ids of the first one.
     */
    public Device(Component creater, String ip, int port, byte clientType, boolean ssl)
            throws AgentException, EIException, IOException {
        // Connects without known ids and asks the agent for its version and device list. uid and
        // deviceID are copied from the first device the agent reports, so an empty device list
        // makes get(0) throw.
        agent = new Agent(ip, port, clientType, ssl, this);
        agent.login();
        agentVer = agent.getVersion();
        agent.getAllComm();
        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
        // agent.devices must hold Device objects, because these casts read their uid and deviceID
        // fields.
        this.uid = ((Device) agent.devices.get(0)).uid;
        this.deviceID = ((Device) agent.devices.get(0)).deviceID;
        this.creater = creater;
        initProperties();
        initPage00();
        chkEIVersion(getEISpecVersion());
        try {
            if (!getAgent().inband) {
                initReassignControllerSlot();
            }
        } catch (AgentException ae) {
            switch (ae.status) {
                case 348:
                case 357:
                    break;
                default:
                    throw ae;
            }
        }
    }

    /**
     * Loads three resource files that sit next to the Device class. Each load is wrapped on its
     * own, so a missing file only prints a stack trace and the other sets stay usable.
     */
    public static void initProperties() {
        try {
            setsDef.load(Device.class.getResourceAsStream("default.sets"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            fwDef.clear();
            // Both support-definition files are read as UTF-16 through UnicodeProperties.
            fwDef.load(Device.class.getResourceAsStream("firmware.support.def"), "UTF-16");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            EIDef.clear();
            EIDef.load(Device.class.getResourceAsStream("EI.support.def"), "UTF-16");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing key returns the sentinel "not-defined". setUpSlotOfEnclosure and
     * setUpViewByModelName test for it to fall back to their default model keys.
     */
    public static String getSets(String propName) {
        return setsDef.getProperty(propName, "not-defined");
    }

    /**
     * Reads the agent's /cfg/sntp.cfg into sntpCfg. sntpCfg is cleared first, so any failure is
     * printed and leaves it empty.
     */
    public void initAgentCfg() {
        try {
            sntpCfg.clear();

            sntpCfg = agent.readFileExt(0xfe, "/cfg/sntp.cfg", 0, 0xfe);
            Tool.printDebugMsg("Size of \"sntp.cfg\" " + sntpCfg.keySet().size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides support from the rule string stored for propName. No rule means supported. A
     * 6-character rule whose first five characters match curFW (case-insensitive) also means
     * supported. Otherwise a rule ending in "+" rejects versions that sort below it, and one
     * ending in "-" rejects versions that sort above it. Example: rule "3.61K+" against "3.61J":
     * the prefixes "3.61K" and "3.61J" differ, and "3.61J" sorts below the rule, so the result is
     * false.
     */
    public boolean isFwSupport(String propName, String curFW) {
        boolean fwSupport = true;
        String supportFW = fwDef.getProperty(propName, "not-defined");

        // Properties.getProperty returns the default argument itself when the key is absent, so
        // this compares against that same literal.
        if (supportFW == "not-defined") {
            fwSupport = true;
            return true;
        }

        // With a 6-character rule, curFW must have at least five characters or substring throws.
        if (supportFW.length() == 6) {
            String supportFWtmp = supportFW.substring(0, 5);
            String curFWtmp = curFW.substring(0, 5);

            if (supportFWtmp.equalsIgnoreCase(curFWtmp)) {
                fwSupport = true;
                return true;
            }
        }

        // The comparisons use plain string order, not numeric order. A curFW equal to the whole
        // rule, or a rule with no "+" or "-" suffix, keeps the default of true.
        if (supportFW.endsWith("+")) {
            if (curFW.compareToIgnoreCase(supportFW) < 0) {
                fwSupport = false;
            } else if (curFW.compareToIgnoreCase(supportFW) > 0) {
                fwSupport = true;
            }
        } else if (supportFW.endsWith("-")) {
            if (curFW.compareToIgnoreCase(supportFW) < 0) {
                fwSupport = true;
            } else if (curFW.compareToIgnoreCase(supportFW) > 0) {
                fwSupport = false;
            }
        }
        return fwSupport;
    }

    /**
     * Same rule as isFwSupport but checked against EIDef. An empty curFW is replaced by the
     * controller's EI spec version first.
     */
    public boolean isEISupport(String propName, String curFW) {
        boolean EISupport = true;
        String strSupportEI = EIDef.getProperty(propName, "not-defined");

        if (curFW.equals("") || curFW.length() == 0) {
            curFW = getEISpecVersion();
        }

        if (strSupportEI == "not-defined") {
            EISupport = true;
            return true;
        }

        if (strSupportEI.length() == 6) {
            String supportFWtmp = strSupportEI.substring(0, 5);
            String curFWtmp = curFW.substring(0, 5);

            if (supportFWtmp.equalsIgnoreCase(curFWtmp)) {
                EISupport = true;
                return true;
            }
        }

        if (strSupportEI.endsWith("+")) {
            if (curFW.compareToIgnoreCase(strSupportEI) < 0) {
                EISupport = false;
            } else if (curFW.compareToIgnoreCase(strSupportEI) > 0) {
                EISupport = true;
            }
        } else if (strSupportEI.endsWith("-")) {
            if (curFW.compareToIgnoreCase(strSupportEI) < 0) {
                EISupport = true;
            } else if (curFW.compareToIgnoreCase(strSupportEI) > 0) {
                EISupport = false;
            }
        }
        return EISupport;
    }

    /**
     * True when page 1-10 is loaded and reports slot-based resource assignment, while page 5-2
     * does not report assignment by controller role. Page 5-2 must be cached whenever page 1-10
     * reports slot assignment support.
     */
    public boolean isAssignByLocation() {
        boolean rc = false;
        if (getPage110() != null && getPage110().isSupportSlotBasesResourceAssignment()) {
            if (!getPage52().isAssignByCtlrRole())
                rc = true;
        }
        return rc;
    }

    // true when the current redundant controller configuration is 1 or 2
    public boolean isRedundantEnabled() {
        // Page 5-2 must already be cached, otherwise reading it here throws.
        boolean ret = false;
        PAGE52 p52 = (PAGE52) dataManager.getEIObject(DataManager.PAGE52);

        if (p52.getCurrentRedundantConCfg() == 1
                ||
                p52.getCurrentRedundantConCfg() == 2)
        {
            ret = true;
        }

        return ret;
    }

    /**
     * Scans the cached channels and stops at the first one that reports iSCSI.
     */
    public boolean isISCSI() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel ch;

        for (Iterator i = channels.iterator(); i.hasNext(); ) {
            ch = (Channel) i.next();
            if (ch.isISCSI()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public boolean isHCSAS() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel ch;

        for (Iterator i = channels.iterator(); i.hasNext(); ) {
            ch = (Channel) i.next();
            if (ch.isSASHost()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Collects host-mode channels (mode bit 0 set, bit 0x200 clear) keyed by physical number,
     * skipping network channels that are not in host mode. The result comes only from the first
     * value in the HashMap's iteration order. Example: a single FIBER host channel gives true;
     * with several host channels, one of them decides.
     */
    public boolean isHCFibre() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel ch;
        Channel chl;
        HashMap HCs = new HashMap();
        int mode;
        for (Iterator i = channels.iterator(); i.hasNext(); ) {
            ch = (Channel) i.next();
            if (ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 0x01) == 0) {//Omit ISCSI NIC
                continue;
            }
            mode = ch.getChannelMode();
            if (((mode & 0x01) == 1) && ((mode & 0x200) == 0)) {
                HCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
            }

        }
        ArrayList chls = new ArrayList(HCs.values());
        if (!chls.isEmpty()) {
            chl = (Channel) chls.get(0);
            if (chl.getChannelType() == Channel.FIBER) {
                ret = true;
            }
        }
        return ret;
    }//end isHC(HC=HOST Channel)

    /**
     * Mirrors isHCFibre for drive channels: mode bit 0 and bit 0x200 both clear, network channels
     * skipped. The type of one channel taken from the HashMap decides whether the drive side
     * counts as SATA.
     */
    public boolean isDrvChlSATA() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel ch;
        Channel chl;
        HashMap DCs = new HashMap();
        int mode;
        for (Iterator i = channels.iterator(); i.hasNext(); ) {
            ch = (Channel) i.next();
            if (ch.getChannelType() == Channel.Network) {
                continue;
            }
            mode = ch.getChannelMode();
            if (((mode & 0x01) == 0) && ((mode & 0x200) == 0)) {
                DCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
            }

        }
        ArrayList chls = new ArrayList(DCs.values());
        if (!chls.isEmpty()) {
            chl = (Channel) chls.get(0);
            if (chl.getChannelType() == Channel.SATA) {
                ret = true;
            }
        }
        return ret;
    }//end isDrvChlSATA(DC=Drive Channel)

    /**
     * With page 1-10 loaded, six feature names are answered from its flags and every other name
     * from the firmware rule table. Without page 1-10, supportNewSCSIDrvStructure is answered from
     * the EI version and the rest from the rule table. Names match case-insensitively.
     */
    public boolean isCustomizedActive(String prop) {
        boolean rc = false;
        PAGE110 page = getPage110();
        if (page != null) {
            if (prop.equalsIgnoreCase("supportLunFilter")) {
                rc = page.isSupportExtendLun();
            } else if (prop.equalsIgnoreCase("Adaptive_Write_Policy")) {
                rc = page.isSupportAdaptiveWritePolicy();
            } else if (prop.equalsIgnoreCase("Support_RAID6")) {
                rc = page.isSupportRAID6();
            } else if (prop.equalsIgnoreCase("Support_LDMigration")) {
                rc = page.isSupportLDMigration();
            } else if (prop.equalsIgnoreCase("Support_RAID1_LV")) {
                rc = page.isSupportRaid1LV();
            } else if (prop.equalsIgnoreCase("Rolling_FW_Upgrade")) {
                rc = page.isSupportRollingFirmawreUpgrade();
            } else {
                rc = isFwSupport(prop, getFWVersion());
            }
        } else if (prop.equalsIgnoreCase("supportNewSCSIDrvStructure")) {
            rc = isSupportNewDrvStructure(getEISpecVersion());
        } else {
            rc = isFwSupport(prop, getFWVersion());
        }
        return rc;
    }


    // check if the controller support mix drives to construct an array.
    public boolean isSupportMixDrive() {
        // Requires page 1-10 in the cache.
        PAGE110 page = getPage110();
        return !page.disallowMixedDriveTypeLD();
    }

    /**
     * Compares every cached disk's type code with the first disk's; an empty disk list counts as
     * not mixed.
     */
    public boolean isAnyMixedDrive() {
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        if (disks.size() == 0) return false;

        Disk disk_tmp = (Disk) disks.get(0);
        int type_tmp = disk_tmp.getType();

        for (int i = 1; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (disk.getType() != type_tmp) return true;
        }
        return false;
    }

    /**
     * Returns the distinct type strings in the order the disks appear in the cache.
     */
    public ArrayList getExistDriveTypes() {
        ArrayList contr = new ArrayList();

        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        for (int i = 0; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (!contr.contains(disk.getTypeString()))
                contr.add(disk.getTypeString());
        }

        return contr;
    }

    /**
     * Both overloads count through getDriveByType, so each call rescans the whole disk list.
     */
    public int getDriveTypeCount(String type) {
        return getDriveByType(type).size();
    }

    public int getDriveTypeCount(int type) {
        return getDriveByType(type).size();
    }

    public ArrayList getDriveByType(int type) {
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        ArrayList ret = new ArrayList();

        for (int i = 0; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (disk.getType() == type)
                ret.add(disk);
        }
        return ret;
    }

    /**
     * This overload matches type strings case-insensitively; the int overload compares raw type
     * codes.
     */
    public ArrayList getDriveByType(String type) {
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        ArrayList ret = new ArrayList();

        for (int i = 0; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (disk.getTypeString().equalsIgnoreCase(type))
                ret.add(disk);
        }
        return ret;
    }

    // true when any host channel is a network channel
    public boolean supportIscsiIQN() {
        boolean rc = false;
        ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);

        for (int i = 0; i < channels.size(); i++) {
            Channel chl = (Channel) channels.get(i);
            // Only the low six bits of the channel type are compared with Channel.Network, and
            // non-host channels are skipped before that test.
            int channelType = chl.getChannelType() & 0x003F;
            if (!chl.isHost())
                continue;
            if (channelType == Channel.Network) {
                rc = true;
                break;
            }
        }
        return rc;
    }

    // check fw version if support new driver struct
    boolean isSupportNewDrvStructure(String curFw) {
        // Compares version strings in plain string order against "02.31": "02.31" and "02.40"
        // pass, "02.30" fails.
        String fwSupportNewDrvStr = "02.31";
        boolean rc = false;
        if ((curFw.compareToIgnoreCase(fwSupportNewDrvStr) >= 0)) {
            rc = true;
        }
        return rc;
    }

    /**
     * Replaces the connection and recreates all three command generators. A device built with the
     * three-argument constructor needs this before it can send requests.
     */
    public void setAgent(Agent agent) {
        this.agent = agent;
        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
    }


    public Agent getAgent() {
        return this.agent;
    }

    public void setNotifyHandler(NotifyHandler handler) {
        agent.handler = handler;
    }

    /*
     * Size of the given config page as listed in CFG_PAGES, 120 if not listed.
     */
    public int getPageSize(int page, int subpage) {
        int rc = 120;
        for (int i = 0; i < CFG_PAGES.length; i++) {
            if ((CFG_PAGES[i][0] == page) && (CFG_PAGES[i][1] == subpage)) {
                rc = CFG_PAGES[i][2];
                break;
            }
        }
        return rc;
    }

    /**
     * Only the SNTP type reads anything; other types return "not-defined". A missing SNTP key
     * returns null, because no default is passed to getProperty.
     */
    public String getAgentCfgProperties(int Type_cfg, String prop) {
        String rc = "not-defined";

        switch (Type_cfg) {
            case 3:
                rc = sntpCfg.getProperty(prop);
                break;
            case 2:
            case 4:
            case 1:
            default:
                break;
        }
        return rc;
    }

    /**
     * For the SNTP type, only a key that already exists is updated. The whole set is then written
     * back as key=value lines in the Properties key order. Unknown keys and other types write
     * nothing.
     */
    public void setAgentCfgProperties(int Type_cfg, String key, String value) throws AgentException {
        String tmp = "";
        String K;

        switch (Type_cfg) {
            case 3:
                if (!sntpCfg.getProperty(key, "not-defined").equalsIgnoreCase("not-defined")) {
                    sntpCfg.setProperty(key, value);

                    for (Iterator sntpKey = sntpCfg.keySet().iterator(); sntpKey.hasNext();) {
                        K = (String) sntpKey.next();
                        tmp += K;
                        tmp += '=';
                        tmp += sntpCfg.getProperty(K);
                        tmp += '\n';
                    }
                    agent.writeFileExt("/cfg/sntp.cfg", tmp, 0, 1);
                }
                break;

            case 2:
            case 4:
            case 1:
            default:
                break;
        }
    }

    /**
     * These lock, register and listener calls add deviceID where the agent needs it and otherwise
     * forward unchanged. synchronized keeps them from interleaving with other requests on this
     * instance.
     */
    public synchronized void lock(String pw, int pwIndex) throws AgentException {
        agent.lock(pw, pwIndex, deviceID);
    }

    public synchronized void forceLock(String pw, int pwIndex) throws AgentException {
        agent.forceLock(pw, pwIndex, deviceID);
    }

    public synchronized void unLock()
            throws AgentException {
        agent.unLock(deviceID);
    }

    public synchronized void register()
            throws AgentException {
        agent.register(deviceID);
    }

    public synchronized void unRegister()
            throws AgentException {
        agent.unRegister(deviceID);
    }

    public synchronized void addEvtListener(Observer observer) {
        agent.addEvtListener(observer);
    }

    public synchronized void removeEvtListener(Observer observer) {
        agent.removeEvtListener(observer);
    }

    public synchronized void removeAllEvtListener() {
        agent.removeAllEvtListener();
    }

    /**
     * Collects events from agent.earliestEvtIndex up to agent.curEvtIndex in chunks of up to 1024.
     * The next start is the index agent.getEvent returned plus the number of events just appended:
     * a call returning 100 that appends 50 moves the cursor to 150. Status 0x163 waits five
     * seconds and retries the same index. Status 0x166 ends the walk and returns what was
     * gathered. Any other failure propagates.
     */
    public synchronized List getAllEvents() throws AgentException {
        long sIndex;
        LinkedList evtList = new LinkedList();
        long getIndex = agent.earliestEvtIndex;
        int addSize = 0;
        if (getIndex == agent.curEvtIndex) {
            return evtList;
        }
        try {
            while (getIndex < agent.curEvtIndex) {
                try {
                    sIndex = agent.getEvent(getIndex, 1024, evtList, deviceID);
                    // addSize still holds the list size from the previous round, so this
                    // difference is the count added by this call; it is then reset to the new
                    // total.
                    addSize = evtList.size() - addSize;
                    getIndex = sIndex + addSize;
                    addSize = evtList.size();
                } catch (AgentException aEx) {
                    if (aEx.status == 0x163) {
                        try {
                            Thread.sleep(5000); // 5 seconds
                        } catch (Exception Ex) {
                        }
                        continue; // retry on this status
                    }
                    throw aEx;
                }
            }
        } catch (AgentException agE) {
            if (agE.status != 0x166) {
                throw agE;
            }
        }
        return evtList;
    }

    /**
     * Requests up to 200 events starting at index but returns only the first one, or null when
     * none came back.
     */
    public synchronized Event getAnEvent(long index) throws AgentException {
        ArrayList evtList = new ArrayList();
        agent.getEvent(index, 200, evtList, deviceID);
        if (evtList.size() > 0) {
            return (Event) evtList.get(0);
        }
        return null;
    }

    public synchronized long clearAgentEventLog(long sIndex) throws AgentException {
        return agent.clearLog(sIndex, deviceID);
    }


    public synchronized void authenticateAgentByControllerPwd(String pwd) throws AgentException {
        agent.authenticate(pwd, deviceID);
    }

    /**
     * Returns nothing; a dead connection shows up only as an AgentException.
     */
    public synchronized void isAlive() throws AgentException {
        agent.alive();
    }

    public synchronized void miscRequest(int opCode) throws AgentException {
        agent.miscRequest(opCode);
    }





	
	/**
	 * Reads only page 0: the loop acts on the CFG_PAGES entry (0,0), builds jalterix.data.PAGE00
	 * by reflection, and stores it under the key read from the static EIObject field PAGE00. Agent
	 * and EI failures are retried. The counter starts at 5 and is tested before it is decremented,
	 * so the sixth such failure is rethrown.
	 */
	public synchronized void initPage00() throws AgentException, EIException
	{
		int retry = 5;
		for (int i=0; i<Device.CFG_PAGES.length; i++){
			String page = "PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			String pageclass = "jalterix.data.PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			int size = Device.CFG_PAGES[i][2];
			// Twelve extra bytes hold the reply header in front of the page data; the data is
			// shifted by 12 bytes before parsing.
			byte[] data = new byte[size+12];
			if ( Device.CFG_PAGES[i][0] ==0 && Device.CFG_PAGES[i][1] == 0) {
				EIObject o = null;

				while (true) {
					try {
						this.getControllerConfiguration(Device.CFG_PAGES[i][0], Device.CFG_PAGES[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						// The dataManager key is looked up by field name, so a page added to
						// CFG_PAGES needs a matching PAGEnm constant on EIObject and a class of
						// that name in jalterix.data.
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
						return;
					} catch (Exception e) {
						if ( e instanceof AgentException) {
							if ( retry-- <= 0){
								throw (AgentException)e;
							}
						}
						
						if ( e instanceof EIException) {
							if ( retry-- <= 0){
								throw (EIException)e;
							}
						}
					}	
				}
			}
		}	
	}
	
	/**
	 * Reads every page in CFG_PAGES by one of three paths. Page 2-4 on 3.61-level firmware uses
	 * the input-block form with a buffer 20 bytes larger than the table size. Page 2-1 is read
	 * twice, with input byte 0 set to 0 and then 1. All other pages are built by reflection. A
	 * failing page is logged and skipped so the rest still load.
	 */
	public synchronized void initControllerPagesData() throws AgentException, EIException
	{
		for (int i=0; i<Device.CFG_PAGES.length; i++){
			String page = "PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			String pageclass = "jalterix.data.PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			int size = Device.CFG_PAGES[i][2];
			byte[] data = new byte[size+12];



			if (this.support361FW && Device.CFG_PAGES[i][0] == 2 && Device.CFG_PAGES[i][1] == 4 ) {

				try{
					data = new byte[20+Device.CFG_PAGES[i][2]];
					byte[] inBlock = new byte[4];
					inBlock[0] = 0;
					this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], inBlock,data);
					PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
					dataManager.addData(EIObject.class.getField(page).getInt(null),p24);
				}catch (Exception ex) {
					System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1]);
				}

			}else {
				// Without 3.61-level support, page 2-4 falls through to the generic reflective
				// path further down.
				if (Device.CFG_PAGES[i][0] == 2 && Device.CFG_PAGES[i][1] == 1) {
					int c = 0;
					try{
						for (; c < 2; c++){
							byte[] inBlock = new byte[4];
							inBlock[0] = (byte)c;
							this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], inBlock , data);
							if (c == 0 ){
								PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
								// The first read creates PAGE21 and stores it under index 3; the
								// second read fetches it back through DataManager.PAGE21 and adds
								// its second half. Both must name the same entry.
								dataManager.addData(3, p21);
							}else {
								PAGE21 p21 =(PAGE21)dataManager.getEIObject(DataManager.PAGE21);
								p21.setSource2( Tool.shiftByte( data, 12));
							}
						}
					}catch (Exception ex) {
						// Only a failure on the first read is reported. If the second read fails,
						// PAGE21 keeps just its first source.
						if (c == 0) {
							System.err.println("cannot get page21:" + c);
							ex.printStackTrace();
						}
					}
				}else{
					EIObject o = null;
					try{
						this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
					}catch (Exception e) {
						System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1]);
					}
				}
			}
		}
	}

	/**
	 * Same three paths as the no-argument version, but over a caller's page list; getEISpecVersion
	 * uses it to load page 0 alone. Here the page 2-4 buffer stays at the table size plus 12, and
	 * every page 2-1 failure is printed.
	 */
	public synchronized void initControllerPagesData(int[][] cfgPages) throws AgentException, EIException
	{
		for (int i=0; i<cfgPages.length; i++){
			String page = "PAGE"+cfgPages[i][0]+cfgPages[i][1];
			String pageclass = "jalterix.data.PAGE"+cfgPages[i][0]+cfgPages[i][1];
			int size = cfgPages[i][2];
			byte[] data = new byte[size+12];


			if (this.support361FW && cfgPages[i][0] == 2 && cfgPages[i][1] == 4 ) {

				try{
					byte[] inBlock = new byte[4];
					inBlock[0] = 0 ;
					// Writes zero into input bytes 1 to 3, which the new array already holds.
					Tool.setValue(inBlock,0,1,3);
					this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock,data);

					PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
					dataManager.addData(EIObject.class.getField(page).getInt(null),p24);
				}catch (Exception ex) {
					System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+cfgPages[i][0]+cfgPages[i][1]);
				}
			}else {
				if (cfgPages[i][0] == 2 && cfgPages[i][1] == 1) {
					int c = 0;
					try{
						for (; c < 2; c++){
							byte[] inBlock = new byte[4];
							inBlock[0] = (byte)c;
							this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock , data);
							if (c == 0 ){
								PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
								dataManager.addData(3, p21);
							}else {
								PAGE21 p21 =(PAGE21)dataManager.getEIObject(DataManager.PAGE21);
								p21.setSource2(Tool.shiftByte( data, 12));
							}
						}
					}catch (Exception ex) {
						System.err.println("cannot get page21:" + c);
					}
				}else{
					try{
						this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						EIObject o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
					}catch (Exception ex) {
						System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+cfgPages[i][0]+cfgPages[i][1]);
					}
				}
			}
		}
	}

	/**
	 * Reads each listed page into a fresh map keyed by page*10+subpage, so (6,9) becomes 69 and
	 * (1,10) becomes 20. Cached pages are not touched, except page 2-1. Page 2-4 always uses the
	 * input-block form. Reflection errors are printed and skipped, but an AgentException or
	 * EIException from any other page is not caught and ends the whole call.
	 */
	public synchronized HashMap getControllerPagesData(int[][] cfgPages) throws AgentException, EIException
	{
		HashMap pages = new HashMap();
		for (int i=0; i<cfgPages.length; i++){
			String page = "PAGE"+cfgPages[i][0]+cfgPages[i][1];
			String pageclass = "jalterix.data.PAGE"+cfgPages[i][0]+cfgPages[i][1];
			int size = cfgPages[i][2];
			byte[] data = new byte[size+12];


			Integer key = new Integer(cfgPages[i][0]*10+cfgPages[i][1]);
			try{
				if ( cfgPages[i][0] == 2 && cfgPages[i][1] == 4 ) {
					try{
						byte[] inBlock = new byte[4];
						inBlock[0] = 0 ;
						Tool.setValue(inBlock,0,1,3);
						this.getControllerConfiguration( cfgPages[i][0],  cfgPages[i][1], inBlock,data);
						PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
						pages.put(key,p24);
					}catch (Exception ex) {
						ex.printStackTrace();
					}

				}else {


					this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], data);
					Class cl = this.getClass().getClassLoader().loadClass(pageclass);
					EIObject o = (EIObject)cl.newInstance();
					o.source = Tool.shiftByte( data,12);
					o.setDevice(this);
					pages.put(key,o);

					// After the generic PAGE21 object goes into the map, page 2-1 is read twice
					// more and both halves are refreshed in dataManager under index 3.
					if (cfgPages[i][0] == 2 && cfgPages[i][1] == 1) {
						int c = 0;
						try{
							for (; c < 2; c++){
								byte[] inBlock = new byte[4];
								inBlock[0] = (byte)c;
								this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock , data);
								if (c == 0 ){
									PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
									dataManager.addData(3, p21);
								}else {
									PAGE21 p21 =(PAGE21)dataManager.getEIObject(DataManager.PAGE21);
									p21.setSource2(Tool.shiftByte( data, 12));
									dataManager.addData(3, p21);
								}
							}
						}catch (Exception ex) {
							if (c == 0) {
								System.err.println("cannot get page21:" + c);
								ex.printStackTrace();
							}
						}
					}
				}

			}catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (InstantiationException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}
		}
		return pages;
	}

	/**
	 * Builds the channel list in three passes, using the counts in page 0: host channels (type 2),
	 * drive channels (type 1) and all channels (type 0). Protocol version is 0.3 with 348-level
	 * firmware and 0.2 otherwise. An EIException skips just that channel; an AgentException ends
	 * the call.
	 */
	public synchronized void initAllChannels()  throws AgentException, EIException
	{
		int verMaj = 0;
		int verMin = 2;
		if (this.support348FW ) {verMin = 3;}

		PAGE00 p00 = this.getPage00();
		int tolCount = p00.getIntValue("totalchannelcount");
		int hostCount = p00.getIntValue("hostchannelcount");
		int driveCount = p00.getIntValue("drivechannelcount");
		ArrayList channels = new ArrayList();


		// One 132-byte buffer is reused for every request, and each reply is shifted by 8 bytes
		// before parsing.
		byte[] data = new byte[72+60];
		//get host channel
		for (int i=0; i<hostCount; i++){
			try{
				this.getChannelData(i, 2, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			Channel chl = new Channel(Tool.shiftByte( data,8),this);

			//keep only network channels in the matching mode
			if ( chl.getChannelType() == Channel.Network && (chl.getChannelMode() & 0x201) ==1 ) {
				// The same mode test, (mode & 0x201) == 1, is what getNetworkChannel excludes and
				// what updateChannelData uses to re-read a channel as a host channel.
				channels.add(chl);
			}

		}
		//get device channel
		for (int i=0; i<driveCount; i++){
			try{
				this.getChannelData(i, 1, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			EIObject chl = new Channel(Tool.shiftByte( data,8),this);
			channels.add(chl);
		}
		//get all channels
		for (int i=0; i<tolCount; i++){
			try{
				this.getChannelData(i, 0, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			Channel chl = new Channel(Tool.shiftByte( data,8),this);

			// From the all-channels pass, these are kept: channels that are neither in drive mode
			// nor of type DrvRCC, plus network channels not in host mode. Nothing merges entries
			// from different passes that describe the same physical channel.
			if ( (chl.getDriveHostMode() != Channel.DRIVE && chl.getChannelType() != Channel.DrvRCC) ||
				(chl.getDriveHostMode() != Channel.HOST && chl.getChannelType() == Channel.Network) ) {

				channels.add(chl);
			}
		}
		// The concatenated list replaces cache entry 10 in one step.
		dataManager.addData(10, channels);

		
	}


	//JBOD编号和对应空框编号的设定
	public void setJBODAndEnclosure() {
		// Requires channels and SAF-TE units to be loaded. Picks the base enclosure and lists
		// every JBOD. Drive and drive-RCC channels are indexed by physical number, I2C units (type
		// 3) and SES units (type 4 with a non-empty logical unit ID) are counted, and each unit is
		// then classified. enclosure is rebuilt in place, and the sorted JBOD list replaces cache
		// entry JBOD.
		ArrayList JBODs = new ArrayList();
		int i2cTotal = 0;
		int sesTotal = 0;
		enclosure.clear();

		HashMap DCs = new HashMap();
		HashMap DRCs = new HashMap();

		ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
		Iterator i = chls.iterator();
		while (i.hasNext()) {
			Channel ch = (Channel)i.next();
			if (ch.isDrive()) {
				DCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
			}
			if (ch.isDriveRCC()) {
				DRCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
			}
		}
		// These counts decide the base enclosure below: when any I2C unit exists, the first I2C
		// unit takes precedence over SES units.
		Set units = SAFTEDevices.keySet();
		Iterator i3 = units.iterator();
		while (i3.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit)i3.next();
			if (unit.typeCode == 3) {
				i2cTotal++;
			}else if (unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0) {
				sesTotal++;
			}

		}

		Iterator i4 = units.iterator();
		while (i4.hasNext()) {
	     int serviceledlu = -1;
		 SAFTEUnit unit = (SAFTEUnit)i4.next();
		 if (unit.typeCode == 2 && unit.I2CIndex == 0) {
			 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
			 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));

			 ArrayList serviceled = new ArrayList();
			 Iterator j = devices.iterator();
			 while (j.hasNext()){
				 SAFTEDevice dev = (SAFTEDevice)j.next();
				 if (dev.typeCode == 12) {
					 if (dev.deviceString.indexOf("Service LED") >= 0 ) {
						 serviceledlu = dev.descriptor;
					 }
				 }
			 }
		 }
		 //SES及,单个和多个JBOD
		 //SES
		 if ((unit.typeCode == 3 && unit.I2CIndex == 0) ||
			(i2cTotal == 0 && unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0 && unit.SESIndex == 0)) {
			 // The base enclosure is the I2C unit with index 0 or, when there is no I2C unit, the
			 // SES unit with SESIndex 0. Its first two entries are fixed "0" strings;
			 // setUpSlotOfEnclosure parses the second one as the device id.
			 enclosure.add("0");
			 enclosure.add("0");
			 enclosure.add(unit.logicalUnitIDString.trim());

			 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
			 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));
			 ArrayList slots = new ArrayList();

			 int enclosureId = -1;
			 Iterator j = devices.iterator();
			 while(j.hasNext()) {
				 SAFTEDevice dev = (SAFTEDevice) j.next();
				 if (dev instanceof Slot) {
					 Slot s = (Slot) dev;
					 if (enclosureId == -1) {
						 // The enclosure id comes from the first slot's device ID divided by 16:
						 // device ID 35 gives 2. Only slots on drive or drive-RCC channels go into
						 // the slot list.
						 enclosureId = s.deviceID / 16;
					}
					if (DCs.get(new Integer(s.channelNum)) != null || DRCs.get(new Integer(s.channelNum)) != null) {
						slots.add(s);
					}
				}
			}
			enclosure.add(slots);
			enclosure.add(new Integer(enclosureId));

			j = devices.iterator();
			while (j.hasNext()) {
				SAFTEDevice dev = (SAFTEDevice) j.next();
				if (dev.typeCode == 12) {
					if (dev.deviceString.indexOf("Service LED") >= 0) {
						if (serviceledlu == -1) {
							enclosure.add(new String(Integer.toString(dev.
									descriptor)));
						}
						else {
							enclosure.add(new String(Integer.toString(
									serviceledlu)));
						}
					}
				}
			}
			// The base enclosure's serial number is what backplaneSN reports.
			backplaneSN = unit.SN;

		 }
			 //JBOD
			 else if ((unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0) ||
						(unit.typeCode == 3 && unit.I2CIndex > 0)) {
						 // Each JBOD vector holds, in order: channel number, device id, trimmed
						 // unit ID string, all of the unit's slots (no channel filter),
						 // unit.enclosureID and Service LED descriptor strings.
						 // setUpSlotOfEnclosure and setUpViewByModelName read entries 1 to 4.
						 Vector v = new Vector();
						 v.add(new Integer(unit.channelNum));
						 v.add(new Integer(unit.deviceID));
						 v.add(unit.logicalUnitIDString.trim());

						 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
						 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));

						 ArrayList slots = new ArrayList();
						 Iterator j = devices.iterator();
						 while(j.hasNext()) {
							 SAFTEDevice dev = (SAFTEDevice) j.next();

							  if (dev instanceof Slot) {
								  Slot s = (Slot) dev;
								  slots.add(s);
							 }
						}

					   v.add(slots);
					   v.add(new Integer(unit.enclosureID));
					   j = devices.iterator();
					   while(j.hasNext()){
						   SAFTEDevice dev = (SAFTEDevice)j.next();
						   if ( dev.typeCode == 12){
							   if (dev.deviceString.indexOf("Service LED") >= 0){
								   v.add(new String(Integer.toString(dev.descriptor)));
							   }
						   }
					   }
					   JBODs.add(v);
					}

	     }

	     Object[] array = JBODs.toArray();
	     // Sorts JBODs by channel number, then by device id, so (1,5), (0,9), (1,2) become (0,9),
	     // (1,2), (1,5) and tab numbers follow channel order.
	     Arrays.sort(array, new Comparator(){
	       public int compare(Object o1, Object o2){
	         int c1 = ((Integer)((Vector)o1).get(0)).intValue();
	         int c2 = ((Integer)((Vector)o2).get(0)).intValue();
	         int i1 = ((Integer)((Vector)o1).get(1)).intValue();
	         int i2 = ((Integer)((Vector)o2).get(1)).intValue();
	         if (c1 == c2) return i1-i2;
	         return c1-c2;
	      }
	    });
	    JBODs.clear();
	    JBODs.addAll(Arrays.asList(array));
	    // The sorted list becomes cache entry JBOD, and tab i of the layout maps to element i-1 of
	    // it.
	    dataManager.addData(DataManager.JBOD, JBODs);
	}


	/**
	 * Returns [enclosure id, device id, slot number] as strings, or an empty Vector when nothing
	 * matches. An SES-attached disk is matched to the unit on the same channel and device id.
	 * Other disks are looked up in slotOfEnclosureMap by slot number. The scan continues after a
	 * match, so a later cell overwrites an earlier one.
	 */
	public Vector getSlotOfEnclosureByDisk(Disk disk) {
		Vector rc = new Vector();
		if (disk.isSESDevice()) {
			Iterator units = SAFTEDevices.keySet().iterator();
			while (units.hasNext()) {
				SAFTEUnit unit = (SAFTEUnit) units.next();
				if (disk.getPhysicalChannelNumber() == unit.channelNum &&
					disk.getScsiID() == unit.deviceID) {
					rc.add(new String(String.valueOf(unit.enclosureID)));
					rc.add(new String(String.valueOf(unit.deviceID)));
					rc.add(new String(String.valueOf(disk.getSlotNumber())));
					break;
				}
			}
			return rc;
		}
		int slotNum = disk.getSlotNumber();
		ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
		// Needs slotOfEnclosureMap, which setUpSlotOfEnclosure builds at the end of initAllDisks.
		for (int i = 0; i < this.slotOfEnclosureMap.length; i++) {
			for (int j = 0; j < this.slotOfEnclosureMap[i].length; j++) {
				for (int k = 0; k < this.slotOfEnclosureMap[i][j].length;
					 k++) {
					if (this.slotOfEnclosureMap[i][j][k] != null) {
						// Tab 0 accepts any slot-number match. Tab i also requires the disk to
						// appear in the slot list of JBOD i-1, which is entry 3 of its vector.
						if (this.slotOfEnclosureMap[i][j][k].slotNum == slotNum &&
							(i == 0 || inSlots((ArrayList)((Vector)JBODs.get(i-1)).get(3), disk))) {
							rc.clear();
							rc.add(new String(String.valueOf(this.
									slotOfEnclosureMap[i][j][k].
									enclosureId)));
							rc.add(new String(String.valueOf(this.
									slotOfEnclosureMap[i][j][k].deviceId)));
							rc.add(new String(String.valueOf(slotNum)));
							break;
						}
					}
				}
			}
		}
		return rc;
	}
	/**
	 * getDiskObject returns null when no cached disk has that channel and ID.
	 */
	public Vector getSlotOfEnclosure(int logicalChlNum, int scsiId){
		return getSlotOfEnclosureByDisk(this.getDiskObject(logicalChlNum, scsiId));
	}
	
	
	
	


	
	
	

	
	
	
	
	/**
	 * Builds slotOfEnclosureMap and the tab geometry. Tab 0 parses the definition keyed by the
	 * controller model name with spaces turned into underscores ("ABC 100" becomes "ABC_100"),
	 * falling back to "defaultModel". Tab i parses "JBOD-" plus the i-th JBOD's name, falling back
	 * to "defaultJbod". A cell gets a SlotOfEnclosure when its map value equals the slot number of
	 * some cached disk.
	 */
	public void setUpSlotOfEnclosure(){
		ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
		ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);

    numOfTab = JBODs.size() + 1;
    numOfRow = new int[numOfTab];
    numOfCol = new int[numOfTab];
    slotOfEnclosureMap = new SlotOfEnclosure[numOfTab][][];
		modelDef = new ParseDef[numOfTab];

		for (int i = 0; i <= JBODs.size(); i++){
			modelDef[i] = new ParseDef(new HashMap(), "");
			if (i == 0){
				String modelName = getModelName().trim();
        String def = getSets(modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultModel");
        modelDef[i].parseCtlrDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
	      slotOfEnclosureMap[i] = new SlotOfEnclosure[numOfRow[i]][numOfCol[i]];
	      int[][] map = modelDef[i].getMap();
				int enclosureId=-1, deviceId=-1;
				// Without a base enclosure both ids stay -1; otherwise they come from enclosure
				// entries 4 and 1.
				if (enclosure.size()!=0 && enclosure!=null){
					enclosureId = Integer.parseInt(((Vector)enclosure).get(4).toString());
					deviceId = Integer.parseInt((String)((Vector)enclosure).get(1));
				}
				if(map != null){
					for (int j=0; j<map.length; j++){
						for (int jj=0; jj<map[j].length; jj++){
							// Every disk is compared with every cell, so disks from different
							// enclosures that share a slot number all mark the same cell. The JBOD
							// membership test happens later, in getSlotOfEnclosureByDisk.
							for(int jjj=0; jjj<disks.size(); jjj++){
								int slotNum = ((Disk)disks.get(jjj)).getSlotNumber();
								if(map[j][jj]==slotNum){
									slotOfEnclosureMap[i][j][jj] = new SlotOfEnclosure(enclosureId, deviceId, slotNum);
								}
							}					
						}
					}
				}
			}else{
				String modelName = ((Vector)JBODs.get(i-1)).get(2).toString().trim();
        String def = getSets("JBOD-"+modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultJbod");
        modelDef[i].parseJBODDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
        int[][] map = modelDef[i].getMap();
        slotOfEnclosureMap[i] = new SlotOfEnclosure[numOfRow[i]][numOfCol[i]];
				int enclosureId = Integer.parseInt(((Vector)JBODs.get(i-1)).get(4).toString());
				int deviceId = Integer.parseInt(((Vector)JBODs.get(i-1)).get(1).toString());
				for (int j=0; j<map.length; j++){
					for (int jj=0; jj<map[j].length; jj++){
						for(int jjj=0; jjj<disks.size(); jjj++){
							int slotNum = ((Disk)disks.get(jjj)).getSlotNumber();
							if(map[j][jj]==slotNum){
								slotOfEnclosureMap[i][j][jj] = new SlotOfEnclosure(enclosureId, deviceId, slotNum);
							}
						}					
					}
				}
      }
      // Cells per tab are added whether or not they hold a disk.
      driveCount+=numOfRow[i]*numOfCol[i];
		}
	}

	/**
	 * Matches a JBOD slot by channel number and device ID.
	 */
	private boolean inSlots(ArrayList slots, Disk disk){
		for (int s=0; s<slots.size(); s++){
			Slot slot = (Slot)slots.get(s);
			if (slot.channelNum == disk.getPhysicalChannelNumber() && slot.deviceID == disk.getScsiID())
				return true;
		}
		return false;
	}

	/**
	 * Builds idMap, the grid that getSlotByScsiID searches. The locals declared here shadow the
	 * same-named fields, so only idMap is assigned on the object; numOfTab, numOfRow, numOfCol,
	 * modelDef and driveCount are left untouched.
	 */
	public void setUpViewByModelName(){
    int driveCount = 0;
    int numOfTab = 3;
    int[] numOfRow = {4, 4, 4};
    int[] numOfCol = {4, 4, 4};
		ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
    numOfTab = JBODs.size() + 1;
    numOfRow = new int[numOfTab];
    numOfCol = new int[numOfTab];
    idMap = new SlotInfor[numOfTab][][];

		ParseDef[] modelDef = new ParseDef[numOfTab];
		for (int i = 0; i <= JBODs.size(); i++){
			modelDef[i] = new ParseDef(new HashMap(), "");
			if (i == 0){
				String modelName = getModelName().trim();
        String def = getSets(modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultModel");

        modelDef[i].parseCtlrDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
	      idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
	      int[][] map = modelDef[i].getMap();
				
				
				//set SCSI ID of each slot
				if (enclosure.size()<=3){
					//no SES
					if(map != null){
						// Without a slot list in enclosure (three entries or fewer), the map value
						// is taken as the SCSI ID and the channel stays unknown (-1).
						for (int j=0; j<map.length; j++){
							for (int jj=0; jj<map[j].length; jj++){
								idMap[i][j][jj] = new SlotInfor(-1, map[j][jj]);
							}
						}
					}
				}else{
					//use SES
					ArrayList slots = (ArrayList)((Vector)enclosure).get(3);
					if(map != null){
						for (int j=0; j<map.length; j++){
							for (int jj=0; jj<map[j].length; jj++){
								try{
									// With SES data, the map value is an index into the slot list:
									// a value of 3 takes the fourth slot's channel and device ID.
									// An index outside the list gives (-1, -1).
									Slot slot = (Slot)slots.get(map[j][jj]);
									idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
								} catch(Exception e) {
									idMap[i][j][jj] = new SlotInfor(-1, -1);
								}
							}
						}
					}
				}
      }
      else{
				String modelName = ((Vector)JBODs.get(i-1)).get(2).toString().trim();
        String def = getSets("JBOD-"+modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultJbod");
        modelDef[i].parseJBODDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
        int[][] map = modelDef[i].getMap();
				idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
				// JBOD tabs always index into that JBOD's own slot list, entry 3 of its vector.
				ArrayList slots = (ArrayList)((Vector)JBODs.get(i-1)).get(3);
				for (int j=0; j<map.length; j++){
					for (int jj=0; jj<map[j].length; jj++){
						try{
							Slot slot = (Slot)slots.get(map[j][jj]);
							idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
						} catch(Exception e) {
							idMap[i][j][jj] = new SlotInfor(-1, -1);
						}
					}
				}
      }
      driveCount+=numOfRow[i]*numOfCol[i];
		}
		
	}
	
	/**
	 * Turns a channel and SCSI ID into a running slot number across tabs. First each tab's
	 * occupied cells (id >= 0) are counted. Tabs are then scanned from last to first, row by row,
	 * and a match returns the occupied cells of all earlier tabs plus the 1-based position within
	 * its own tab. Example: tab totals [12, 16] and a match on the fifth occupied cell of tab 1
	 * give 17. No match returns 0.
	 */
	public int getSlotByScsiID(int chl, int scsiid){

		int slot = 0;
		
		int[] total = new int[idMap.length];
		for (int i = 0; i < idMap.length; i++){
			int count = 0;
			for (int j = 0; j < idMap[i].length; j++){
				for (int k = 0; k < idMap[i][j].length; k++){
					if (idMap[i][j][k].id >= 0)
						count++;
				}
			}
			total[i] = count;
		}
		
		for (int i = idMap.length-1; i >= 0; i--){
			int count = 0;
			for (int j = 0; j < idMap[i].length; j++){
				for (int k = 0; k < idMap[i][j].length; k++){
					boolean found = false;
					// Matches on channel and ID when both sides know the channel, and on ID alone
					// otherwise.
					if (chl != -1 && idMap[i][j][k].chl != -1){
						if (idMap[i][j][k].chl == chl && idMap[i][j][k].id == scsiid)
							found = true;
					} else{
						if (idMap[i][j][k].id == scsiid)
							found = true;
					}
					// The counter is bumped before the match test, so a matched occupied cell
					// counts itself.
					if (idMap[i][j][k].id >= 0)
						count++;
					if(found){
						for (int c = 0; c < i; c++)
							slot += total[c];
						slot += count;
						return slot;
					} 
				}
			}
		}
		return slot;
		
	}

  /**
   * Loads disks and the enclosure layout in dependency order. The JBOD and enclosure lists come
   * first, needing channels and SAF-TE units. idMap is next, then the disk list, and last
   * slotOfEnclosureMap, which needs the cached disks.
   */
  public synchronized void initAllDisks()  throws AgentException,EIException
  {
    setJBODAndEnclosure();
    
    ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
    rotate_angel = new int[JBODs.size()+1];
    setUpViewByModelName();
    
    ArrayList disks = new ArrayList();  
    
    //create a mapping of Alternative Channel Number of drive channel
    HashMap altChlMap = new HashMap();
    // Maps each channel's logical number to its alternate logical number, so each disk can be
    // given the physical number of its alternate drive channel.
    ArrayList channels = dataManager.getEIObjects(DataManager.CHANNELS);
    if (channels != null){
	    for (int i=0; i<channels.size(); i++){
	      Channel chl = (Channel)channels.get(i);
	      if (chl.getAltLogicalChannelNumber() >= 0){
	        altChlMap.put(new Integer(chl.getLogicalChannelNumber()), new Integer(chl.getAltLogicalChannelNumber()));
	      }
	    }
	  }
    
    // build disk objects
    int[][] list = getSCSIDriveDeviceList(255,255,0);
    // The list comes from the argument set 255, 255, 0, and each row holds the channel, ID and LUN
    // of one drive.
    byte[] data = new byte[152];
    for (int i=0;i<list.length;i++) {
      try{
      	getSCSIDriveDevice(list[i][0],list[i][1],list[i][2],data);
      }catch(EIException e){
        continue;
      }

      EIObject dsk = new Disk(Tool.shiftByte(data,8), this);
      //set the Alternative PhyChannelNum
      Iterator altCh = altChlMap.keySet().iterator();
      while(altCh.hasNext()){
        Integer altLogiCh = (Integer)altCh.next();
        if (((Disk)dsk).getLogicalChannelNumber() == altLogiCh.intValue()){
          //matched drive channel
          //search the channel list to find the alt phychannel num
          for (int j=0; j<channels.size(); j++){
            Channel chl = (Channel)channels.get(j);
            // The alternate channel must be in drive mode; the whole mode value is compared with
            // Channel.DRIVE.
            if (chl.getLogicalChannelNumber()==(((Integer)altChlMap.get(altLogiCh)).intValue()) && chl.getChannelMode()==Channel.DRIVE){
              ((Disk)dsk).setAltPhyChannelNum(chl.getPhysicalChannelNumber());
            }
          }
        }
      }

      disks.add(dsk);
    }
    // Disks go into cache entry 11 before setUpSlotOfEnclosure runs, because it reads them from
    // there.
    dataManager.addData(11, disks);
    setUpSlotOfEnclosure();
  }

  /**
   * Reads page 2-4 for one protocol index given in input byte 0. The page data after the 12-byte
   * header is returned as raw bytes and not cached.
   */
  public synchronized byte[] initNetworkProtocal(int protocalIdx) throws AgentException,EIException
  {
    byte[] outputData = new byte[256];
    byte[] inBlock=new byte[4];
    inBlock[0]=(byte)protocalIdx;
    Tool.setValue(inBlock,0,1,3);
    getControllerConfiguration(2,4,inBlock,outputData);
    return Tool.shiftByte(outputData, 12);
  }

  /**
   * Reads one drive and appends it to the cached disk list; an existing entry for the same drive
   * is not removed.
   */
  public synchronized Disk getAndSetNewDisk(int logicalChlNum, int scsiid, int lun)  throws AgentException,EIException
  {
    byte[] data = new byte[132];
    getSCSIDriveDevice(logicalChlNum, scsiid, lun, data);
    Disk dsk = new Disk(Tool.shiftByte(data,8), this);
    ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
    disks.add(dsk);
    return dsk;
  }
  
  /**
   * Reads one logical drive in the 347 or 342 format, chosen by support347FW, and appends it to
   * the cache. Partition data is not loaded here.
   */
  public synchronized LogicalDrive getAndSetNewLogicalDrive(int logicalID)  throws AgentException,EIException
  {
    byte[] data = new byte[132];
    LogicalDrive ld;
		if(support347FW){
			getLogicalDrive347(logicalID, data);
			ld = new LogicalDrive347(Tool.shiftByte(data,8), this);
		}else{
    	getLogicalDrive342(logicalID, data);
			ld = new LogicalDrive342(Tool.shiftByte(data,8), this);
		}
    ArrayList lds = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
    lds.add(ld);

    return ld;
  }
  
  /**
   * Before 3.49-level support, volumes are read with their own request into a 108-byte buffer.
   * After it they come through the logical-drive request, and the entry must carry bit 0x80 in
   * byte 3 to be a volume; otherwise EIException 98 is thrown before anything is cached.
   */
  public synchronized LogicalVolume getAndSetNewLogicalVolume(int logicalID)  throws AgentException,EIException
  {
    byte[] data=null;
    LogicalVolume lv;
		if(!support349FW){
			data = new byte[108];
			getLogicalVolume(logicalID, data);
			lv = new LogicalVolume347(Tool.shiftByte(data,8), this);
		}else{
			data = new byte[132];
			getLogicalDrive347(logicalID, data);
			lv = new LogicalVolume349(Tool.shiftByte(data,8), this);
			if((Tool.getInt(lv.source, 3, 1) & 0x80)!=0x80)
				throw new EIException(98,"Get Logical Volume 349, the return entry is LD !");
		}
		

    ArrayList lvs = dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
		lvs.add(lv);
		
    return lv;
  }

  /**
   * Re-reads configuration and status of every cached SAF-TE device. A failure on one device is
   * logged and the loop moves on. Each device gets a new 512-byte buffer because that buffer
   * becomes its rawData.
   */
  public synchronized void refreshAllSAFTEDevices()
  {
    for(Iterator i=SAFTEDevices.values().iterator(); i.hasNext();){
      List devs=(List)i.next();
      for(Iterator j=devs.iterator(); j.hasNext();){
        SAFTEDevice sde=(SAFTEDevice)j.next();
        byte[] data=new byte[512];
        try{
          getDeviceConfiguration(sde.descriptor,data);
          sde.rawData=data;
          sde.parseFields();
          getDeviceStatus(sde);
        }catch(Exception e){
          Tool.printDebugMsg("refreshAllSAFTEDevices exception:"+e);
        }
      }
    }
  }

  /**
   * Re-reads the data behind a cached object, chosen by its dataIndex. Pages, disks, channels,
   * logical drives and volumes, peripheral status and IQNs are updated and returned as the same
   * instance. Data-service objects return what mapping() yields. Indexes 12 and 15 both refresh
   * logical drives, 13 and 28 both refresh volumes, and an unknown index returns null.
   */
  public synchronized EIObject refreshEIObjectData(EIObject old) throws AgentException, EIException
  {
    EIObject newOne = null;
    switch (old.dataIndex) {
      case 1:
        newOne = updatePageData(old,0,0);
        break;
      case 2:
        newOne = updatePageData(old,1,8);
        break;
      case 3:
        newOne = updatePageData(old,2,1);
        break;
      case 4:
        newOne = updatePageData(old,3,1);
        break;
      case 5:
        newOne = updatePageData(old,4,1);
        break;
      case 6:
        newOne = updatePageData(old,5,1);
        break;
      case 7:
        newOne = updatePageData(old,5,2);
        break;
      case 8:
        newOne = updatePageData(old,6,1);
        break;
      case 9:
        newOne = updatePageData(old,6,2);
        break;
      case 10:
        newOne = updateChannelData((Channel)old);
        break;
      case 11:
        newOne = updateDiskData((Disk)old);
        break;
      case 12:
        newOne = updateLogicalDriveData((LogicalDrive)old);
        break;
      case 13:
        newOne = updateLogicalVolumeData((LogicalVolume)old);
        break;
      case 14:
        newOne = updatePeripheralDeviceData((PeripheralDevice)old);
        break;
      case 15:
        newOne = updateLogicalDriveData((LogicalDrive)old);
        break;
      case 17:
        newOne = updatePageData(old,2,4);
        break;
      case 19:
        newOne = updatePageData(old,6,9);
        break;
      case 28:
        newOne = updateLogicalVolumeData((LogicalVolume)old);
        break;
			case 300:
        newOne = updateSAS((SAS)old);
        break;
			case 301:
        newOne = updateSASMediaExtent((SASMediaExtent)old);
        break;
			case 302:
        newOne = updateBAS((BAS)old);
        break;
			case 303:
        newOne = updateBAT((BAT)old);
        break;
			case 410:
        newOne = updateIscsiIQN((IscsiIQN)old);
        break;
      default:
        break;
    }

    return newOne;
  }
  
  /**
   * The buffer is getPageSize plus 12. Page 2-1 needs two reads, with input byte 0 set to 0 and
   * then 1, to refresh both halves; every other page takes one read.
   */
  private synchronized EIObject updatePageData(EIObject old,int page,int subpage) throws AgentException, EIException
  {
    byte[] data=new byte[getPageSize(page,subpage)+12];
    if(page==2&&subpage==1){
      for(int c=0;c<2;c++){
        byte[] inBlock = new byte[4];
        inBlock[0]=(byte)c;
        getControllerConfiguration(page,subpage,inBlock,data);
        if(c==0)
          ((PAGE21)old).source  = Tool.shiftByte(data,12);
        else
          ((PAGE21)old).setSource2(Tool.shiftByte(data,12));
      }
      return old;
    }
    getControllerConfiguration(page,subpage,data);
    old.source  = Tool.shiftByte(data,12);
    return old;
  }

  /**
   * Re-reads the drive by the logical channel, ID and LUN already held in the object.
   */
  private synchronized Disk updateDiskData(Disk olddisk) throws AgentException, EIException
  {
    byte[] data = new byte[152];
    
    getSCSIDriveDevice(olddisk.getLogicalChannelNumber(), olddisk.getScsiID(), olddisk.getScsiLun(), data);
    olddisk.source=Tool.shiftByte(data,8);
    return olddisk;
  }

  /**
   * Uses the same request type the channel was first read with. Network host channels go by
   * logical number with type 2, drive and drive-RCC channel types by logical number with type 1,
   * and all others by physical number with type 0.
   */
  private synchronized Channel updateChannelData(Channel oldchannel) throws AgentException, EIException
  {
    int verMaj=0, verMin=support348FW?3:2;
    byte[] data = new byte[132];
    if((oldchannel.getChannelMode()&0x0201)==0x01&&oldchannel.getChannelType()==Channel.Network){
      getChannelData(oldchannel.getLogicalChannelNumber(),2,verMaj,verMin,data);
    }else if(oldchannel.getChannelType()==Channel.DRIVE||oldchannel.getChannelType()==Channel.DrvRCC){
      getChannelData(oldchannel.getLogicalChannelNumber(),1,verMaj,verMin,data);
    }else{
      getChannelData(oldchannel.getPhysicalChannelNumber(),0,verMaj,verMin,data);
    }
    oldchannel.source=Tool.shiftByte(data,8);
    return oldchannel;
  }

  /**
   * Refreshes the entry in the format matching support347FW, then reloads its partitions, which
   * can make several more requests.
   */
  private synchronized LogicalDrive updateLogicalDriveData(LogicalDrive oldLd) throws AgentException, EIException
  {
    byte[] data = new byte[132];

		if(support347FW){
			getLogicalDrive347(oldLd.getId(),data);
		}else{
    	getLogicalDrive342(oldLd.getId(),data);
		}
    oldLd.source = Tool.shiftByte(data,8);
    
    //refresh partition's data
    updatePartitionData(oldLd, oldLd.getId());
    
    return oldLd;
  }

  private synchronized LogicalVolume updateLogicalVolumeData(LogicalVolume oldLv) throws AgentException, EIException
  {
    byte[] data =null;
		if(!support349FW){
			data = new byte[108];
    	getLogicalVolume(oldLv.getId(),data);
		}else{
			data = new byte[132];
    	getLogicalDrive347(oldLv.getId(),data);
		}
    oldLv.source = Tool.shiftByte(data,8);
    
    //refresh partition's data
    updatePartitionData(oldLv, oldLv.getId());
    
    return oldLv;
  }

  /**
   * Peripheral status is 28 bytes with an 8-byte header.
   */
  private synchronized PeripheralDevice updatePeripheralDeviceData(PeripheralDevice oldPeri) throws AgentException, EIException
  {
    byte[] outputData=new byte[28];
    getPeripheralStatusStructure(outputData);
    oldPeri.source=Tool.shiftByte(outputData,8);
    return oldPeri;
  }
  
  /**
   * Re-reads attribute code 1 of the IQN entry; the IQN data starts 28 bytes into the reply.
   */
  private synchronized IscsiIQN updateIscsiIQN(IscsiIQN oldIQN) throws AgentException, EIException
  {
    byte[] outputData=new byte[512];
    getISCSIHostAttribute(oldIQN.getId(),1,outputData);
    oldIQN.source=Tool.shiftByte(outputData,28);
    return oldIQN;
  }
  

  /**
   * Stored under index 14, the entry that getRedundantStatus and getControllerSlot read.
   */
  public synchronized void initPeripheralDevice()  throws AgentException,EIException
  {
    byte[] outputData=new byte[28];
    getPeripheralStatusStructure(outputData);
    PeripheralDevice peri=new PeripheralDevice(Tool.shiftByte(outputData,8), this);
    dataManager.addData(14, peri);
  }
  
  /**
   * Channel 255, ID 0, LUN 255 asks for the WWN name list. getHostLun_1 turns it into wwnObject
   * entries, which are copied into cache entry WWN.
   */
  public synchronized void initWWNs() throws AgentException,EIException
  {
    Vector wwns=getHostLun_1(255,0,255);
    ArrayList WWNs = new ArrayList();
    for(Iterator i=wwns.iterator(); i.hasNext();){
  	  wwnObject entry=(wwnObject)i.next();
	    WWNs.add(entry);
	  }
	  dataManager.addData(DataManager.WWN, WWNs);
  }

    /**
     * For every ID and every LUN below lunCnt, reads the mappings and sets each entry's primary
     * flag, target kind (logical drive or volume) and partition size. Plain LUN maps point
     * straight at an LD or LV. A filter with id 0 or -1 points at a snapshot, which is resolved
     * through the BAT with that uid to its BAS, giving the LD/LV id and partition tag. If a non-LD
     * id has no cached volume, the lookup throws.
     */
    private void setParamOnLunObjs(
            int logicalChlNum,
            int[] ids,
            int lunCnt,
            boolean primary,
            ArrayList luns,
            ArrayList filters)
            throws AgentException,
            EIException{
        Vector v=null;
        lunObject lunObj=null;
        LogicalDrive ld=null;
        LogicalVolume lv=null;
        filterObject filterObj=null;
        for(int j=0;j<ids.length;j++){
            for(int k=0;k<lunCnt;k++){
                v=getHostLun_1(logicalChlNum,ids[j],k);
                for(int s=0;s<v.size();s++){
                    if(v.elementAt(s) instanceof lunObject){
                        lunObj=(lunObject)v.elementAt(s);
                        ld=getLogicalDriveObject(lunObj.getLogicalVolumeId());
                        long size=-1;
                        if(ld!=null){
                            // Column 1 of partitionData holds the partition size, so the
                            // partitions of LDs and LVs must be loaded before this runs.
                            size=ld.partitionData[lunObj.getPartitionNo()][1];
                            lunObj.setParams(primary,true,size);
                        }else{
                            lv=getLogicalVolumeObject(lunObj.getLogicalVolumeId());
                            size=lv.partitionData[lunObj.getPartitionNo()][1];
                            lunObj.setParams(primary,false,size);
                        }
                        luns.add(lunObj);
                    }else if(v.elementAt(s) instanceof filterObject){
                        int ldlvid=-1;
                        int partIdx=-1;
                        int partTag=-1;
                        filterObj=(filterObject)v.elementAt(s);
                        ldlvid=filterObj.getLogicalVolumeId();
                        partIdx=filterObj.getPartitionNo();
                        if(ldlvid==0||ldlvid==-1){
                            long bat_id=filterObj.getSnapshotLVolId();
                            Iterator batIt=dataManager.getEIObjects(DataManager.BATs).iterator();
                            // The labelled break leaves both loops once the owning BAS is found;
                            // the BAT and BAS lists must already be cached.
                            l1:
                            while(batIt.hasNext()){
                                BAT bat=(BAT)batIt.next();
                                if(bat.getBATUid()==bat_id){
                                    Iterator basIt=dataManager.getEIObjects(DataManager.BASs).iterator();
                                    while(basIt.hasNext()){
                                        BAS bas=(BAS)basIt.next();
                                        if(bas.getBASUid()==bat.getBASUid()){
                                            ldlvid=bas.getLdLvId();
                                            partTag=bas.getPartitionTag();
                                            break l1;
                                        }
                                    }
                                }
                            }
                        }
                        ld=getLogicalDriveObject(ldlvid);
                        long size=-1;
                        // A partition index of -1 means the mapping came through a snapshot, so
                        // the BAS partition tag is turned into an index before the size lookup.
                        if(ld!=null){
                            if(partIdx==-1)
                                partIdx=ld.partTag2partIdx(partTag);
                            size=ld.partitionData[partIdx][1];
                            filterObj.setParams(primary,true,size);
                        }else{
                            lv=getLogicalVolumeObject(ldlvid);
                            if(partIdx==-1)
                                partIdx=lv.partTag2partIdx(partTag);
                            size=lv.partitionData[partIdx][1];
                            filterObj.setParams(primary,false,size);
                        }
                        filters.add(filterObj);
                    }
                }
            }
        }
    }
    
    /**
     * This method invokes setParamOnLunObjs for the primary and secondary
     * host IDs of each host channel,<br>
     * and adds relevant data to {@link DataManager} HOST_LUN_MAP and LUN_FILTER.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllHostLuns()
            throws AgentException,
            EIException{
        // Handles host channels by logical number 0, 1, 2 and so on, up to the host channel count
        // in page 0. A channel is taken only when it is the next expected number, so host channels
        // must appear in logical order in the cached channel list. Primary and secondary IDs are
        // both read. Any exception is printed, and the lists gathered so far are still stored.
        Channel ch=null;
        boolean bFindFlag=false;
        // Stays null in this method, so every host channel passes the physical-channel filter
        // below.
        int iaId[]=null;
        ArrayList luns=new ArrayList();
        ArrayList filters=new ArrayList();
        try{
            int chCnt=getPage00().getHostChannelCount();
            int i=0;
            boolean bIdFound=false;
            // get host_channels
            Iterator chIt=dataManager.getEIObjects(DataManager.CHANNELS).iterator();
            while(chIt.hasNext()&&i<chCnt){
                ch=(Channel)chIt.next();
                if(ch.getLogicalChannelNumber()==i
                        &&(ch.getChannelMode()&0x01)==0x01){
                    // specify channel
                    if(iaId!=null){
                        bIdFound=false;
                        for(int j=0;j<iaId.length;j++){
                            if(ch.getPhysicalChannelNumber()==iaId[j]){
                                bIdFound=true;
                                break;
                            }
                        }
                        if(bIdFound==false){
                            continue;
                        }
                    }
                    // get specify channel
                    int lunCnt=ch.getMaxSupportLun();
                    int pids[]=ch.getHostIdList(true);
                    int sids[]=ch.getHostIdList(false);
                    setParamOnLunObjs(
                            i,
                            pids,
                            lunCnt,
                            true,
                            luns,
                            filters);
                    setParamOnLunObjs(
                            i,
                            sids,
                            lunCnt,
                            false,
                            luns,
                            filters);
                    i++;
                }
            }
        }catch(Exception E){
            E.printStackTrace();
        }
        dataManager.addData(DataManager.HOST_LUN_MAP,luns);
        dataManager.addData(DataManager.LUN_FILTER,filters);
    }
    
    /**
     * This method invoke Agent class getLogicalDriveList function,<br>
     * and add relevant data to DataManager LOGICALDRIVE.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllLogicalDrives()
            throws AgentException,
            EIException{
        // Reads every logical drive listed for volume id 0, in the 347 or 342 format. A drive that
        // fails to read is skipped; a partition failure is printed and the drive is still kept.
        // The list replaces cache entry 12.
        ArrayList logicalDrives=new ArrayList();
        long list[]=getLogicalDriveList(0);
        byte data[]=new byte[132];
        EIObject logicaldrive;
        for(int i=0;i<list.length;i++){
            try{
                if(support347FW){
                    getLogicalDrive347(list[i],data);
                }else{
                    getLogicalDrive342(list[i],data);
                }
            }catch(EIException e){
                continue;
            }
            if(support347FW){
                logicaldrive=new LogicalDrive347(
                        Tool.shiftByte(data,8),
                        this);
            }else{
                logicaldrive=new LogicalDrive342(
                        Tool.shiftByte(data,8),
                        this);
            }
            try{
                updatePartitionData(
                        logicaldrive,
                        ((LogicalDrive)logicaldrive).getId());
            }catch(Exception ex){
                ex.printStackTrace();
                Tool.printDebugMsg(ex);
            }
            logicalDrives.add(logicaldrive);
        }
        dataManager.addData(
                12,
                logicalDrives);
    }
    
    /**
     * This method invoke Agent class getLogicalVolumeList function,<br>
     * and add relevant data to DataManager LOGICALVOLUME.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void initAllLogicalVolumes()
            throws AgentException,
            EIException{
        // Reads every listed volume the same way getAndSetNewLogicalVolume does. A read failure
        // skips that volume, but an entry that turns out to be a logical drive throws and abandons
        // the whole list.
        ArrayList logicalVolumes=new ArrayList();
        long list[]=getLogicalVolumeList();
        byte data[]=null;
        EIObject lv;
        for(int i=0;i<list.length;i++){
            try{
                if(!support349FW){
                    data=new byte[108];
                    getLogicalVolume(list[i],data);
                }else{
                    data=new byte[132];
                    getLogicalDrive347(list[i],data);
                }
            }catch(EIException e){
                continue;
            }
            if(!support349FW){
                lv=new LogicalVolume347(
                        Tool.shiftByte(data,8),
                        this);
            }else{
                lv=new LogicalVolume349(
                        Tool.shiftByte(data,8),
                        this);
                if((Tool.getInt(lv.source,3,1)&0x80)!=0x80)
                    throw new EIException(98,
                            "Get Logical Volume 349, the return entry is LD !");
            }
            try{
                updatePartitionData(
                        lv,
                        ((LogicalVolume)lv).getId());
            }catch(Exception ex){
                ex.printStackTrace();
                Tool.printDebugMsg(ex);
            }
            logicalVolumes.add(lv);
        }
        dataManager.addData(
                13,
                logicalVolumes);
    }
    
    /**
     * The first word 0x12 selects the reserved-space item, the same code that setDiskReserveSpace
     * writes as decimal 18; cmd.setDisk adds the drive address.
     */
    public synchronized byte[] getDiskReserveSpaceValueList(
            int chlLogicalNumber,
            int scsiId,
            int scsiLun) throws AgentException, EIException{
        byte outputData[]=new byte[512];
        byte dataBlock[]={0x12,0x00,0x00,0x00};
        dataBlock=cmd.setDisk(chlLogicalNumber,scsiId,scsiLun,dataBlock);
        agent.ndPassThrough(dataBlock,outputData,deviceID);
        chkStatus(outputData);
        return outputData;
    }
    
    /**
     * This method is for Agent class setResetStatistics() function.<br>
     * set statistic function on/off. <br>
     * @param enable <code>true</code> or <code>false</code>.
     * @throws AgentException
     * @throws EIException
     * @see #setResetStatistics(int pageNum,int mode)
     */
    public synchronized void setStatistics(boolean enable)
            throws AgentException,
            EIException{
        // Writes statistics page 0 with mode 0x42, plus bit 0x80 to enable: true sends 0xC2 and
        // false sends 0x42.
        int mode=0x42;
        if(enable)
            mode|=0x80;
        setResetStatistics(0,mode);
    }
    
    /**
     * This method is for <br>
     * {@link #getStatistics(int, int, int, byte[], byte[], byte[])}<br>
     * function.
     * @param isHost If <code>true</code>, method get host number of {@link HostDriveStatisticsPage_RWCount};
     * otherwise get drive value.
     * @throws AgentException
     * @throws EIException
     * @return
     * @see HostDriveStatisticsPage_RWCount
     */
    public synchronized HostDriveStatisticsPage_RWCount
            getHostDriveStatisticPages_RWCount(boolean isHost)
            throws AgentException,
            EIException{
        // Host counts use statistics page 2 with the first four target-qualifier bytes set to
        // 0xFF. Drive counts use page 3 with the last four set. The reply is parsed from byte 20.
        byte outputData[]=new byte[276];
        byte parameterTargetQualifier[]=new byte[8];
        byte dataQualifier[]=null;
        int pageNum=0;
        /**
         * depends on bits definition for device.getStatistic.
         * parameterTargetQualifier, dataQualifier
         */
        // host value
        if(isHost){
            pageNum=2;
            parameterTargetQualifier=new byte[]{
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                0x00,
                0x00,
                0x00,
                0x00};
            dataQualifier=new byte[]{
                (byte)0xE0,
                0x01,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        }else{// drive value
            pageNum=3;
            parameterTargetQualifier=new byte[]{
                0x00,
                0x00,
                0x00,
                0x00,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF,
                (byte)0xFF};
            dataQualifier=new byte[]{
                (byte)0xF0,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00};
        }
        getStatistics(pageNum,
                8,
                1,
                parameterTargetQualifier,
                dataQualifier,
                outputData);
        HostDriveStatisticsPage_RWCount hostStatistics=new HostDriveStatisticsPage_RWCount(
                Tool.shiftByte(outputData,20),
                isHost);
        return hostStatistics;
    }
    
    /**
     * Reads page 3-1 directly rather than from the cache, so the value is current.
     */
    public synchronized int getDirtyCacheBlock()
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        getControllerConfiguration(3,1,outputData);
        PAGE31 page31=new PAGE31(
                Tool.shiftByte(outputData,12),this);
        int rc=page31.getDirtyCacheBlock();
        return rc;
    }
    
    /**
     * This method is for Agent getLogicalVolumeList function.
     * @throws AgentException
     * @throws EIException
     * @return Logical Volume List array.
     */
    public synchronized long[] getLogicalVolumeList()
            throws AgentException,
            EIException{
        byte outputData[]=new byte[1024];
        agent.ndPassThrough(cmd.getLogicalVolumeList(),
                outputData,
                deviceID);
        chkStatus(outputData);
        // The volume count is a single byte at offset 8. Ids are 4-byte values from offset 12, so
        // the third id sits at 20.
        int count=Tool.getInt(outputData,8,1);
        long lv_id[]=new long[count];
        for(int i=0;i<count;i++){
            lv_id[i]=Tool.getLong(outputData,
                    12+i*4,
                    4);
        }
        return lv_id;
    }
    
    /**
     * This method is for Agent getLogicalVolume function.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getLogicalVolume(long logicalVolumeId,
            byte[] outputData)
            throws AgentException,
            EIException{
        // Id 0 is rejected with EIException 98 before any request is sent.
        if(logicalVolumeId==0)
            throw new EIException(98);
        agent.ndPassThrough(cmd.getLogicalVolume(logicalVolumeId),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param logicalDriveName The new name of logical drive.
     * @throws AgentException
     * @throws EIException
     * If the length of logicalDriveName are more than MAX specify characters,
     * it will block and throw an AgentException.
     */
    public synchronized void setLogicalDriveName(
            Object ld_lv,
            String logicalDriveName)
            throws AgentException,
            EIException{
        // The length limit comes from the object's own LogicalDriveNameMaximumLength field.
        boolean isLd=false;
        int maxLen=-1;
        if(ld_lv instanceof LogicalDrive){
            maxLen=((LogicalDrive)ld_lv).getIntValue(
                    "LogicalDriveNameMaximumLength");
            isLd=true;
        }else{
            maxLen=((LogicalVolume)ld_lv).getIntValue(
                    "LogicalDriveNameMaximumLength");
        }
        if(logicalDriveName.length()>maxLen){
            throw new AgentException(51,
                    "Size of LogicalDrive Name has exceeds "+
                    maxLen+
                    " characters.");
        }
        // Block layout: item 8 at 0, mask 0 at 4, name length at 8, name bytes from 12. A
        // 5-character name gives a 17-byte block.
        byte dataBlock[]=new byte[12+logicalDriveName.length()];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,8,0,4);
        Tool.setValue(dataBlock,0,4,4);
        Tool.setValue(dataBlock,logicalDriveName.length(),8,4);
        Tool.setValue(dataBlock,
                logicalDriveName.getBytes(),
                12,
                logicalDriveName.length());
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param writePolicy The new Write Policy of logical drive. <br>
     * It will be convert to useable parameter in this function.<br>
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void setLogicalDriveWritePolicy(
            Object ld_lv,
            int writePolicy)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        // Older firmware takes item 4, mask 32800 and the policy shifted into bit 5, so policy 2
        // becomes 64. 348-level firmware takes item 11, mask 3 and the plain policy. Drives are
        // addressed by getLogicalDriveID, volumes by getId.
        if(!support348FW){
            Tool.setValue(dataBlock,4,0,4);
            Tool.setValue(dataBlock,32800,4,4);
            Tool.setValue(dataBlock,writePolicy<<5,8,4);
        }else{
            Tool.setValue(dataBlock,11,0,4);
            Tool.setValue(dataBlock,3,4,4);
            Tool.setValue(dataBlock,writePolicy,8,4);
        }
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDriveOffline function.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized int setLogicalDriveOffline(int id)
            throws AgentException,
            EIException{
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,5,0,4);
        Tool.setValue(dataBlock,2,4,4);
        Tool.setValue(dataBlock,2,8,4);
        agent.ndPassThrough(
                cmd.setLogicalDrive(support348FW,id,dataBlock),
                outputData,
                deviceID);
        // Unlike the other setters, this returns the status word from bytes 4-5 without checking
        // it, so the caller decides what a non-zero value means.
        return Tool.getInt(outputData,4,2);
    }
    
    /**
     * This method sets a logical volume online or offline.
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void setLogicalVolumeOnOffline(
            int id,
            boolean online)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        if(online)
            agent.ndPassThrough(
                    cmd.setLogicalVolumeOnline(id),
                    outputData,
                    deviceID);
        else
            agent.ndPassThrough(
                    cmd.setLogicalVolumeOffline(id),
                    outputData,
                    deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent deleteLogicalDrive function.
     * @param LD is logical drive object.
     *
     */
    public synchronized void deleteLogicalDrive(LogicalDrive LD)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.deleteLogicalDrive(LD.getLogicalDriveID()),
                outputData,
                deviceID);
        chkStatus(outputData);
        // The object leaves the cache only after the controller reports success.
        dataManager.getEIObjects(DataManager.LOGICAL_DRIVES).remove(LD);
    }
    
    /**
     * This method is for Agent shutdownLogicalDrive function.
     * @param logicalDriveId Logical Drive ID.
     */
    public synchronized void shutdownLogicalDrive(int logicalDriveId)
            throws AgentException,
            EIException{
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        Tool.setValue(dataBlock,5,0,4);
        Tool.setValue(dataBlock,128,4,4);
        Tool.setValue(dataBlock,128,8,4);
        agent.ndPassThrough(
                cmd.shutdownLogicalDrive(logicalDriveId,dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method aborts the media scan of a logical drive.
     * @param logicalDriveId Logical Drive ID
     */
    public synchronized void setDiskMediaScanAbort(int logicalDriveId)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        byte IPB[]=cmd.DiskMediaScanAbort(0,0,0);
        // The abort is built with a zero drive address, then bytes 4 to 7 are overwritten with the
        // logical drive id.
        Tool.setValue(IPB,logicalDriveId,4,4);
        agent.ndPassThrough(
                IPB,
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method is for Agent setLogicalDrive function.
     * @param assign Logical Drive assign.<br>
     * It will be convert to useable parameter in this function.<br>
     */
    public synchronized void setLogicalDriveAssignController(
            Object ld_lv,
            int assign)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte dataBlock[]=new byte[12];
        byte outputData[]=new byte[8];
        // Older firmware takes item 4, mask 128 and assign shifted into bit 7. 348-level firmware
        // takes item 11, mask 12, and value 8 for assign 0 or 12 otherwise. Example: assign 1
        // sends 128 in the old format and 12 in the new one.
        if(!support348FW){
            Tool.setValue(dataBlock,4,0,4);
            Tool.setValue(dataBlock,128,4,4);
            Tool.setValue(dataBlock,assign<<7,8,4);
        }else{
            Tool.setValue(dataBlock,11,0,4);
            Tool.setValue(dataBlock,12,4,4);
            Tool.setValue(
                    dataBlock,
                    assign==0?
                        8:
                        12,
                    8,
                    4);
        }
        agent.ndPassThrough(
                cmd.setLogicalDrive(
                support348FW,
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId(),
                dataBlock),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * This method expands a logical drive.
     * @param ld Logical Drive.
     * @param expand Size to expand by.
     * @param online Expand online.
     */
    public synchronized void setLogicalDriveExpand(
            LogicalDrive ld,
            long expand,
            boolean online)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        int id=-1;
        long size=-1;
        id=ld.getId();
        // The amount is multiplied by 2048 (shift by 11) before sending, so 10 becomes 20480.
        size=expand<<11;
        agent.ndPassThrough(
                cmd.expandLogicalDrive(true,id,size,online),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveExpandAbort(
            Object ld_lv)
            throws AgentException,
            EIException{
        boolean isLd=false;
        if(ld_lv instanceof LogicalDrive){
            isLd=true;
        }
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveExpandAbort(
                isLd?
                ((LogicalDrive)ld_lv).getLogicalDriveID():
                ((LogicalVolume)ld_lv).getId()),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * Returns -1 when the status word is 1. Otherwise the total and completed counts sit at offset
     * 8, or at 16 when bit 0 of byte 7 is set, and the percentage is rounded down. Example: total
     * 400, completed 150 gives 37.
     */
    public synchronized int getLogicalDriveExpandCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        
        int total=Tool.getInt(outputData,offset,4);
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    public synchronized void setLogicalDriveAddDisks(
            LogicalDrive ld,
            ArrayList disks)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveAddDisks(ld.getLogicalDriveID(),disks),
                outputData,
                deviceID);
        // The raw reply is printed for debugging before the status check.
        Tool.printHexBytes(outputData,"setLogicalDriveAddDisks o");
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalVolumeMigrate(
            LogicalVolume lv,
            int variation,
            int raidNLevel,
            ArrayList LDs)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalVolumeMigrate(
                lv.getId(),
                lv.getStripeIndex(),
                lv.getLvRaidLev(),
                variation,
                raidNLevel,
                lv.getSize(),
                LDs),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveMigrateConti(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveRebuildMigrateConti(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    public synchronized void setLogicalDriveMigrate(
            LogicalDrive ld,
            int stripIdx,
            int raidLev,
            int variation,
            int raidNLevel,
            long drvSize,ArrayList disks)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[8];
        agent.ndPassThrough(
                cmd.LogicalDriveMigrate(
                ld.getLogicalDriveID(),
                stripIdx,
                raidLev,
                variation,
                raidNLevel,
                drvSize,
                disks),
                outputData,
                deviceID);
        chkStatus(outputData);
    }
    
    /**
     * Skips one 8-byte block for each of flag bits 0 and 1 in byte 7 before reading the counts. A
     * zero total is treated as 1 so the division stays finite.
     */
    public synchronized int getLogicalDriveAddDisksCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        if((Tool.getInt(outputData,7,1)&0x02)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    /**
     * Same progress layout as getLogicalDriveAddDisksCompletedStatus, addressed by the volume id.
     */
    public synchronized int getLogicalVolumeAddLDCompletedStatus(
            LogicalVolume lv)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(lv.getId()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        if((Tool.getInt(outputData,7,1)&0x02)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    
    /**
     * Only flag bit 0 in byte 7 moves the counts; a zero total becomes 1.
     */
    public synchronized int getLogicalDriveInitializationCompletedStatus(
            LogicalDrive ld)
            throws AgentException,
            EIException{
        byte outputData[]=new byte[32];
        agent.ndPassThrough(
                cmd.completedLogicalDrive(ld.getLogicalDriveID()),
                outputData,
                deviceID);
        if(Tool.getInt(outputData,4,2)==0x01)
            return -1;
        chkStatus(outputData);
        int offset=8;
        if((Tool.getInt(outputData,7,1)&0x01)>0)
            offset+=8;
        int total=Tool.getInt(outputData,offset,4);
        total=(total==0)?1:total;
        int completed=Tool.getInt(outputData,offset+4,4);
        
        int percentage=(int)Math.floor((1.0F*completed/total)*100);
        return percentage;
    }
    


    /**
     * Same reading as getLogicalDriveInitializationCompletedStatus, addressed by the volume id.
     */
    public synchronized int getLogicalVolumeInitializationCompletedStatus(LogicalVolume lv)throws AgentException, EIException{
    	byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(lv.getId()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int offset = 8;
    	if ((Tool.getInt(outputData,7,1)&1)>0) offset += 8;

    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
    }

	/**
	 * The first argument of the regenerate request is true for a logical drive and false for a
	 * volume.
	 */
	public synchronized void setLogicalDriveRegenerateParity(LogicalDrive ld,int flag)throws AgentException, EIException{
		boolean isLd = false;
    	byte[] outputData = new byte[8];
    	agent.ndPassThrough(cmd.LogicalDriveRegenerateParity(true,ld.getLogicalDriveID(),flag),outputData,deviceID);
    	chkStatus(outputData);
	}
	public synchronized void setLogicalVolumeRegenerateParity(LogicalVolume lv,int flag)throws AgentException, EIException{
		boolean isLd = false;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParity(false,lv.getId(),flag),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setLogicalDriveRegenerateParityAbort(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(ld.getLogicalDriveID()),outputData,deviceID);
		chkStatus(outputData);
	}
	public synchronized void setLogicalVolumeRegenerateParityAbort(LogicalVolume lv)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(lv.getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setLogicalDriveRebuild(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuild(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}
	/**
	 * Sends the same abort request as setLogicalDriveRegenerateParityAbort, addressed by the drive
	 * or volume id.
	 */
	public synchronized void setLogicalDriveRebuildAbort(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRegenerateParityAbort(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	/**
	 * Continues a paused rebuild or add step; the target is addressed the same way as in
	 * setLogicalDriveRebuild.
	 */
	public synchronized void setRebuildAddConti(Object ld_lv)throws AgentException, EIException{
		boolean isLd = false;
		if (ld_lv instanceof LogicalDrive) isLd=true;
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuildAddConti(isLd?((LogicalDrive)ld_lv).getLogicalDriveID():((LogicalVolume)ld_lv).getId()),outputData,deviceID);
		chkStatus(outputData);
	}

	public synchronized void setRebuildMigrationConti(LogicalDrive ld) throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.LogicalDriveRebuildMigrateConti(ld.getLogicalDriveID()),outputData,deviceID);
		chkStatus(outputData);
	}

	/**
	 * These three progress readers take the counts from fixed offsets 8 and 12, with no
	 * flag-dependent skip. Status 1 gives -1, and a zero total becomes 1.
	 */
	public synchronized int getLogicalDriveRegenerateParityCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	public synchronized int getLogicalVolumeRegenerateParityCompletedStatus(LogicalVolume lv)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(lv.getId()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	public synchronized int getLogicalDriveRebuildingCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) return -1;
    	chkStatus(outputData);

    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}
	/**
	 * No status-1 shortcut here: any non-zero status throws. Otherwise the counts follow the same
	 * flag-dependent offsets as the add-disks reader.
	 */
	public synchronized int getLogicalDriveAddSpareCompletedStatus(LogicalDrive ld)throws AgentException, EIException{
		byte[] outputData = new byte[32];
		agent.ndPassThrough(cmd.completedLogicalDrive(ld.getLogicalDriveID()),outputData,deviceID);
    	chkStatus(outputData);
    	int offset = 8;
    	if ((Tool.getInt(outputData,7,1)&1)>0) offset += 8;
    	if ((Tool.getInt(outputData,7,1)&2)>0) offset += 8;

    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	int percentage = (int)Math.floor(100.0f*((float)completed/total));
		return percentage;
	}

	public synchronized void addSpareDisk(int modeFlag, int logicalDriveId,	Disk disk)throws AgentException, EIException{
		byte[] outputData = new byte[8];
    	agent.ndPassThrough(cmd.AddSpareDisk(support347FW,logicalDriveId,disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN"),modeFlag),outputData,deviceID);
    	chkStatus(outputData);
	}

	public synchronized void setDiskMediaScan(Disk disk, int mode, int priority)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.DiskMediaScan(mode,priority,disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN")),outputData,deviceID);
    	chkStatus(outputData);
	}

	public synchronized void setDiskMediaScanAbort(Disk disk)throws AgentException, EIException{
		byte[] outputData = new byte[8];
		agent.ndPassThrough(cmd.DiskMediaScanAbort(disk.getLogicalChannelNumber(),disk.getScsiID(),disk.getIntValue("SCSILUN")),outputData,deviceID);
		chkStatus(outputData);
	}

	/**
	 * Returns two values: the 4-byte field after the counts, and the integer percentage. Counts
	 * start at 8, or at 16 when byte 6 equals 0x11. Integer division rounds down, so 3 completed
	 * of 8 gives 37. Status 1 gives [-1, -1].
	 */
	public synchronized int[] getLogicalMediaScanCompletedStatus(int logicalChannelId, int scsiId, int scsiLun)throws AgentException, EIException{
		byte[] outputData = new byte[32];
    	agent.ndPassThrough(cmd.completedDiskMediaScan(logicalChannelId,scsiId,scsiLun),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) {int[] ret = new int[2];ret[0]=-1;ret[1]=-1; return ret;}
    	chkStatus(outputData);
    	int offset = 8;
    	if (Tool.getInt(outputData,6,1)==0x11) offset += 8;

    	int[] ret = new int[2];
    	int total = Tool.getInt(outputData,offset,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,offset+4,4);
    	ret[0] = Tool.getInt(outputData, offset+8, 4);
    	ret[1] = (int)Math.floor(100*completed/total);
		return ret;
	}

	/**
	 * Reuses the media-scan progress request for one drive and reads the counts at fixed offsets 8
	 * and 12.
	 */
	public synchronized int getLogicalDriveCloneCompletedStatus(int logicalChannelId, int scsiId, int scsiLun)throws AgentException, EIException{
		byte[] outputData = new byte[32];
		int ret = -1;
    	agent.ndPassThrough(cmd.completedDiskMediaScan(logicalChannelId,scsiId,scsiLun),outputData,deviceID);
		//received int/unable to get completed status
		if (Tool.getInt(outputData,4,2)==1) {return ret;}
    	chkStatus(outputData);
    	int total = Tool.getInt(outputData,8,4);
    	total = total==0?1:total;
    	int completed = Tool.getInt(outputData,12,4);
    	ret = (int)Math.floor(100*completed/total);
		return ret;
	}

    /**
     * A free disk belongs to no logical drive (id 0) and has drive status 0 or 2.
     */
    public synchronized ArrayList getFreeDiskList(){
        ArrayList retDisks = new ArrayList();
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        for (int i=0; i<disks.size(); i++){
            Disk disk = (Disk)disks.get(i);
            if ((disk.getLogicalDriveID()==0) &&
                ((disk.getDriveStatus()==0)||
                 (disk.getDriveStatus()==2))     ) retDisks.add(disk);
        }
        return retDisks;
    }

    /**
     * Fetches partitions for each cached drive, one request per logical drive per call. A drive
     * counts as free when it has fewer than two partitions or its second partition has size 0.
     */
    public synchronized ArrayList getFreeLogicalDriveList() throws AgentException, EIException{
    	ArrayList retLds = new ArrayList();
        ArrayList lds = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
        int j=0;
        for(int i=0; i<lds.size(); i++){
            LogicalDrive ld = (LogicalDrive)lds.get(i);
            ArrayList partList = getPartitionAllList(ld.getLogicalDriveID());
            Vector part = partList.size() < 2 ? null : (Vector)partList.get(1);
            Long size = part == null ? null : (Long)part.elementAt(1);
            if (size == null || size.longValue() == 0) retLds.add(j++,ld); // free: not partitioned
        }
    	return retLds;
    }

    /**
     * Requests the stripe value lists for indexes 2 to 7 and returns them in that order.
     */
    public ValidValueList[] getLogicalDriveStripeValueList() throws AgentException, EIException{
        ValidValueList[] rc = new ValidValueList[6];
        for(int i=0;i<6;i++)
        {
        	byte[] outputData = new byte[0x34];
        	agent.ndPassThrough(cmd.getLogicalDriveStripValueList(i+2),outputData,deviceID);
        	chkStatus(outputData);
        	ValidValueList value = new ValidValueList(Tool.shiftByte(outputData,8),this);
        	rc[i] = value;
        }
        return rc;
    }

    /**
     * Same request as getPageDataValueList, read into a larger 216-byte buffer for the host-side
     * parser; the data starts 16 bytes in.
     */
    public HostSideValidValueList getHostSideValidValueList(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0xd8];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        HostSideValidValueList rc = new HostSideValidValueList(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    public ValidValueList getPageDataValueList(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0x68];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        ValidValueList rc = new ValidValueList(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    public AvOptimizationDescriptor getAvOptDescriptor(int page, int subpage, int index) throws AgentException, EIException{
        byte[] outputData = new byte[0x88];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,index),outputData,deviceID);
        chkStatus(outputData);
        AvOptimizationDescriptor rc = new AvOptimizationDescriptor(Tool.shiftByte(outputData,16),this);
        return rc;
    }

    /**
     * A caller-supplied spec block is sent with the request and comes back ahead of the data, so
     * the buffer size and the parse offset both grow by its length.
     */
    public ValidValueList getPageDataValueList(int page, int subpage, byte[] spec, int index, int bit) throws AgentException, EIException{
		int specLength = 0;
		if (spec!=null) specLength = spec.length;
        byte[] outputData = new byte[0x68+specLength];
        agent.ndPassThrough(cmd.getPageValidValueList(page,subpage,spec,index,bit),outputData,deviceID);
        chkStatus(outputData);
        ValidValueList rc = new ValidValueList(Tool.shiftByte(outputData,16+specLength),this);
        return rc;
    }

    /**
     * Builds the 342-format creation block: a 16-byte header plus 4 bytes per member drive. The
     * new id comes from reply bytes 8-11, and the drive is read back and cached. Flag bits: 0x1
     * map LUN, 0x2 map spare, 0x4 map volume, 0x10 online init, write policy from bit 5,
     * controller from bit 7. Example: map LUN and spare, policy 1, controller 1 gives 0xA3.
     */
    public synchronized LogicalDrive342 createAndGetLogicalDrive342(
            					int raidLev, int stripeIdx, boolean mapLun,
				                boolean mapSpare, boolean mapVolume,
				                boolean initOnLine, int writePolicy,
				                int assignCtlr, long drvSize,
				                ArrayList disks, int spareCount, int reserve)
            throws AgentException, EIException{

    	byte[] outputData = new byte[12];
    	byte[] dataBlock=new byte[16+4*disks.size()];
    	Tool.setValue(dataBlock,0,0,4);
    	Tool.setValue(dataBlock,raidLev,4,1);
    	Tool.setValue(dataBlock,(byte)stripeIdx,5,1);
    	int flg=0;
    	if (mapLun) flg|=0x1;
    	int onlineDrvCount=disks.size();
    	if ( mapSpare) flg|=0x2;
    	if ( mapVolume) flg|=0x4;
    	if ( initOnLine){
    		flg|=0x10;
    	}
    	flg|=(writePolicy<<5);
    	flg|=(assignCtlr<<7);
    	Tool.setValue(dataBlock,flg,6,2);
    	// The size is multiplied by 2048 (shift by 11) and written into 4 bytes.
    	Tool.setValue(dataBlock,drvSize<<11,8,4);
     	Tool.setValue(dataBlock,onlineDrvCount,12,1);
    	Tool.setValue(dataBlock,spareCount,13,1);
    	Tool.setValue(dataBlock,0,14,1);
    	Tool.setValue(dataBlock,reserve,15,1);
    	int offset=16;
    	// Each member entry is channel, ID, LUN and a zero byte.
    	for(int i=0;i<disks.size();i++){
    		Disk disk = (Disk)disks.get(i);
    		Tool.setValue(dataBlock,disk.getLogicalChannelNumber(),offset+i*4,1);
    		Tool.setValue(dataBlock,disk.getScsiID(),offset+1+i*4,1);
    		Tool.setValue(dataBlock,disk.getByteValue("SCSILUN"),offset+2+i*4,1);
    		Tool.setValue(dataBlock,0,offset+3+i*4,1);
    	}
    	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
    	chkStatus(outputData);
        long ldID=Tool.getLong(outputData,8,4);
        outputData = new byte[0x84];
    	getLogicalDrive342(ldID,outputData);
    	chkStatus(outputData);
        LogicalDrive342 logicaldrive = new LogicalDrive342(Tool.shiftByte(outputData,8),this);
        ArrayList logicalDrives = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
        logicalDrives.add(logicaldrive);

        return logicaldrive;

    }
    /**
     * Builds the 60-byte 347-format header, commented field by field below, followed by 4-byte
     * member entries for the data disks only; spares appear just as counts. The new id comes from
     * reply bytes 8-11, and the drive is read back and cached.
     */
    public synchronized LogicalDrive347 createAndGetLogicalDrive347(
    		int raidLev, int raidVariation, int raidNLev,int stripeIdx, boolean mapLun,
			boolean mapSpare, boolean mapVolume, boolean initOnLine, int writePolicy,
        int assignCtlr, long drvSize,
        ArrayList disks, int spareCount, int reserve,int index)
	throws AgentException, EIException{

		byte[] outputData = new byte[12];
		byte [] dataBlock=new byte[(60+4*disks.size())];
		Tool.setValue(dataBlock, 0, 0, 1);//Offset In Use:0
		Tool.setValue(dataBlock, 1, 1, 1);//SBZ:1
		Tool.setValue(dataBlock, 0, 2, 2);//Reserved Space:0
		Tool.setValue(dataBlock, 0, 4, 4);//Reserved:0
		Tool.setValue(dataBlock,(byte)stripeIdx, 8, 1);//Stripe Size
		Tool.setValue(dataBlock, 0, 9, 1);//Reserved:0
		int tolMemberDrvCount=disks.size();//Total Member Drive Count
		Tool.setValue(dataBlock, tolMemberDrvCount, 10, 2);//Total Member Drive Count
		Tool.setValue(dataBlock, raidLev, 12, 1);//RAID Level
		Tool.setValue(dataBlock, raidVariation, 13, 1);//RAID Level Variation
		Tool.setValue(dataBlock, raidNLev, 14, 2);//Multi-Level Raid N-Disk Span
		Tool.setValue(dataBlock,drvSize<<11, 16, 8);//Dedicated Logical Span Size
		int flg=0;
		int addflg=0;
		int initLdflg=0;
		if (initOnLine){
			flg|=0x0001;
		}//Flags
		Tool.setValue(dataBlock,flg, 24, 2);
		if (mapLun) addflg|=0x1;
    	if ( mapSpare) addflg|=0x2;
    	if ( mapVolume) addflg|=0x4;
		Tool.setValue(dataBlock,addflg, 26, 2);//Additional Flags
		// The operation flags combine the write policy with 8 for controller 0, or 12 for any
		// other value.
		initLdflg|=writePolicy;	//write policy
		initLdflg|=(assignCtlr==0)?0x8:0xc;//Initialization Logical Drive Operation/Attribute Flags
		Tool.setValue(dataBlock,initLdflg, 28, 4);
		Tool.setValue(dataBlock,index, 32, 2);//Initialization Priority
		Tool.setValue(dataBlock,0, 34, 2);//Reserved
		Tool.setValue(dataBlock,spareCount, 36, 2);//Spare Count
  		Tool.setValue(dataBlock, 0, 38, 1);//Reserved
    	Tool.setValue(dataBlock,reserve, 39, 1);//Number of Caching disks
    	Tool.setValue(dataBlock, 0, 40, 16);//Reserved
		// Example: 4 member drives and 1 spare put 5 here while byte 10 holds 4.
		Tool.setValue(dataBlock,tolMemberDrvCount+spareCount, 56, 2);//Total Member Drive Count including spares
    	Tool.setValue(dataBlock,60, 58, 2);//Offset to Member Drive Definitions
    	int offset=60;
        for(int i=0;i<disks.size();i++){
        	Disk disk = (Disk)disks.get(i);
        	Tool.setValue(dataBlock,disk.getLogicalChannelNumber(),offset+i*4,1);
        	Tool.setValue(dataBlock,disk.getScsiID(),offset+1+i*4,1);
        	Tool.setValue(dataBlock,disk.getByteValue("SCSILUN"),offset+2+i*4,1);
        	Tool.setValue(dataBlock,0,offset+3+i*4,1);
        }

        Tool.printHexBytes(dataBlock,"dataBlock");
        agent.ndPassThrough(cmd.setNewLogicalDrive347(dataBlock),outputData,deviceID);
    	chkStatus(outputData);
        long ldID=Tool.getLong(outputData,8,4);
        outputData = new byte[0x84];
    	getLogicalDrive347(ldID,outputData);
    	chkStatus(outputData);
        LogicalDrive347 logicaldrive = new LogicalDrive347(Tool.shiftByte(outputData,8),this);
        ArrayList logicalDrives = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
        logicalDrives.add(logicaldrive);

        return logicaldrive;

	}

    /**
     * Reuses the 342 creation request to attach one drive to an existing logical drive id. The
     * block holds the header with policy and controller flags, drive count 1 at byte 12, then one
     * member entry.
     */
    public synchronized void setAssociateSingleDrive(int logicalDriveId,int writePolicy,int assignCtlr,Disk disk)
                                                       throws AgentException, EIException{

        	byte[] dataBlock=new byte[16+4];
        	byte[] outputData = new byte[12];
        	Tool.setValue(dataBlock,logicalDriveId,0,4);
        	Tool.setValue(dataBlock,0,4,1);
        	Tool.setValue(dataBlock,0,5,1);
        	int flg=0;
        	flg|=(writePolicy<<5);
        	flg|=(assignCtlr<<7);
        	Tool.setValue(dataBlock,flg,6,2);
        	Tool.setValue(dataBlock,0,8,4);
        	dataBlock[12]=1;
        	dataBlock[13]=0;
        	dataBlock[14]=0;
        	dataBlock[15]=0;
    		dataBlock[16]=(byte)disk.getLogicalChannelNumber();
    		dataBlock[17]=(byte)disk.getScsiID();
    		dataBlock[18]=(byte)disk.getScsiLun();
    		dataBlock[19]=0;
        	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
        	chkStatus(outputData);
     }

    /**
     * Sends the same request with the drive id and a drive count of 0, which detaches its drives.
     */
    public synchronized void setDisassociateSingleDrive(LogicalDrive LD)
                                                       throws AgentException, EIException{

        	byte[] dataBlock=new byte[16];
        	byte[] outputData = new byte[12];
        	Tool.setValue(dataBlock,LD.getId(),0,4);
        	Tool.setValue(dataBlock,0,4,1);
        	Tool.setValue(dataBlock,0,5,1);
        	Tool.setValue(dataBlock,0,6,2);
        	Tool.setValue(dataBlock,0,8,4);
        	dataBlock[12]=0;
        	dataBlock[13]=0;
        	dataBlock[14]=0;
        	dataBlock[15]=0;
        	agent.ndPassThrough(cmd.setNewLogicalDrive(dataBlock),outputData,deviceID);
        	chkStatus(outputData);
     }










    /**
     * Returns one Vector [start, size] per partition, both divided by 2048 (shift by 11), so a raw
     * start of 4096 gives 2. The buffer holds a 16-byte header plus 16 bytes for each partition up
     * to the maximum count in page 0. Without name support, entries start at 16. With it, the
     * named form is requested and the entry offset is read from bytes 18-19.
     */
    public synchronized ArrayList getPartitionAllList(long logicalVolumeId)
        throws AgentException, EIException {

        ArrayList partitionList = new ArrayList();

        if (!supportPartitionName()) {

            int maxPartCount =
                ((PAGE00) dataManager.getEIObject(DataManager.PAGE00)).
                getIntValue(
                    "MaxSupportedPartitionCountPerLogicalVolume");

            // Remember to iterate over the header as well...16 + 16 each partition
            byte[] outputData = new byte[16 + 16 * maxPartCount];
            agent.ndPassThrough(cmd.getPartitionAllData(logicalVolumeId), outputData, deviceID);

            chkStatus(outputData);
            // The partition count is the single byte at offset 8.
            int totalPartCount = Tool.getInt(outputData, 8, 1);
            Tool.getInt(outputData, 10, 1);

            int offset = 16;
            for (int i = 0; i < totalPartCount; i++) {
                Vector rowData = new Vector();

                //start Sector    Sector number
                rowData.add(new Long(Tool.getLong(outputData, offset + (i * 16), 8) >> 11));

                //size            Sector count
                rowData.add(new Long(Tool.getLong(outputData, offset+ 8 + (i * 16), 8) >> 11));


                partitionList.add(rowData);
            }
        } else {

            int maxPartCount =
                ((PAGE00) dataManager.getEIObject(DataManager.PAGE00)).
                getIntValue(
                    "MaxSupportedPartitionCountPerLogicalVolume");

            // Remember to iterate over the header as well...16 + 16 each partition
            byte[] outputData = new byte[16 + (16 * maxPartCount)];
            agent.ndPassThrough(cmd.getPartitionAllData(0, 0x02, logicalVolumeId),
                                outputData,
                                deviceID);

            chkStatus(outputData);

            int totalPartCount = Tool.getInt(outputData, 8, 1);
            Tool.getInt(outputData, 10, 1);
            Tool.getInt(outputData, 16, 2);
            int offset = Tool.getInt(outputData, 18, 2);

            for (int i = 0; i < totalPartCount; i++) {
                Vector rowData = new Vector();

                //start Sector    Sector number
                rowData.add(new Long(Tool.getLong(outputData, offset + (i * 16), 8) >> 11));

                //size            Sector count
                rowData.add(new Long(Tool.getLong(outputData, offset + 8 + (i * 16), 8) >> 11));

                partitionList.add(rowData);
            }
        }

        return partitionList;
    }

    /**
     * Polls once a second while the status word is 1. A zero partition count throws EIException
     * 65, while an error status left after polling is only printed. Returns [start, size, name]:
     * the sizes are divided by 2048, and the name is taken at the offset and length in bytes 22-23
     * and 20-21.
     */
    public synchronized Vector getPartitionData(long logicalVolumeId, int partId)
        throws AgentException, EIException {

        System.out.println("partID=" + partId);
        int maxPartCount = ((PAGE00) dataManager.getEIObject(DataManager.PAGE00)).
                getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
        byte[] outputData;
        System.out.println();
        outputData = new byte[16 + (16 * maxPartCount)];
        int status = 0;
        int PartCount = 1;
        do {

            agent.ndPassThrough(cmd.getPartitionData(0, 0x02, logicalVolumeId, partId),
                                outputData,
                                deviceID);
            PartCount = Tool.getInt(outputData, 8, 1);
            if (PartCount == 0) {
                throw new EIException(65,"While getting Partition Data");
            }

            // Status 1 means the data is not ready yet; the same request is repeated with no limit
            // on attempts.
            status = Tool.getInt(outputData, 4, 2);
            if (status == 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (status == 1);
        try {
            chkStatus(outputData);

        } catch (Exception e){
            System.out.println("lvid="+logicalVolumeId);
            System.out.println("partid="+partId);
            e.printStackTrace();
        }

        Tool.getInt(outputData, 10, 1);
        Tool.getInt(outputData, 16, 2);
        int offset = Tool.getInt(outputData, 18, 2);

        int nameLength = Tool.getInt(outputData, 20, 2);
        int nameOffset = Tool.getInt(outputData, 22, 2);

        Vector rowData = new Vector();

        //start Sector    Sector number
        rowData.add(new Long(Tool.getLong(outputData, offset, 8) >> 11));

        //size            Sector count
        rowData.add(new Long(Tool.getLong(outputData, offset + 8, 8) >> 11));

        rowData.add(new String(Tool.getByte(outputData, nameOffset,
                                            nameLength)));

        return rowData;
    }

    /**
     * Loads partitionData rows [start, size, tag] and, with name support, partitionName. A logical
     * drive still initializing offline gets one partition covering its planned size. If the
     * partition request fails, a logical drive gets the same single-partition fallback, while a
     * volume prints the error and its reply is parsed anyway.
     */
    public synchronized void updatePartitionData(Object ldlv, long ldlvid) throws
        AgentException, EIException {

        long partitionData[][] = null;
        String partitionName[] = null;
        Tool.printDebugMsg("going to update partition with LD id: " +
                           ldlvid);
        if (ldlv instanceof LogicalDrive) {
            LogicalDrive ld = (LogicalDrive) ldlv;
            if (ld.isInitOffline()) {
                partitionData = new long[1][3];
                partitionName = new String[1];
                partitionData[0][0] = 0;
                partitionData[0][1] = ld.getSizeToBeSize();
                partitionData[0][2] = 0;
                partitionName[0] = "";
                ld.partitionData = partitionData;
                ld.partitionName = partitionName;
                return;
            }
        }

        int maxPartCount = ( (PAGE00) dataManager.getEIObject(DataManager.PAGE00)).getIntValue(
                "MaxSupportedPartitionCountPerLogicalVolume");
        // Remember to iterate over the header as well...16 + 16 each partition
        byte[] outputData = new byte[24 + (16 * maxPartCount)];
        Tool.printDebugMsg("doing to update partition with LD id: " +
                           ldlvid);

        if (supportPartitionName()) {
            agent.ndPassThrough(cmd.getPartitionAllData(0, 0x02, ldlvid),
                                outputData, deviceID);
        } else {
            agent.ndPassThrough(cmd.getPartitionAllData(ldlvid), outputData,
                                deviceID);
        }
        try {
            chkStatus(outputData);
        } catch (Exception e) {
            Tool.printDebugMsg("IT might have error");
            if (ldlv instanceof LogicalDrive) {
                LogicalDrive ld = (LogicalDrive) ldlv;
                partitionData = new long[1][3];
                partitionName = new String[1];
                partitionData[0][0] = 0;
                partitionData[0][1] = ld.getSizeToBeSize();
                partitionData[0][2] = 0;
                partitionName[0] = "";
                ld.partitionData = partitionData;
                ld.partitionName = partitionName;
                return;
            }
            e.printStackTrace();
        }

        Tool.printHexBytes(outputData,"data");
        int totalPartCount = Tool.getInt(outputData, 8, 1);

        if (supportPartitionName()) {

            partitionData = new long[totalPartCount][3];
            partitionName = new String[totalPartCount];
            int partBeginOffset = Tool.getInt(outputData, 18, 2);
            Tool.printDebugMsg("in name total Partition cont="+totalPartCount);
            for (int i = 0; i < totalPartCount; i++) {

                //start Sector number
                partitionData[i][0] = Tool.getLong(outputData,
                        partBeginOffset + (i * 16), 8) >> 11;

                //size            Sector count
                partitionData[i][1] = Tool.getLong(outputData,
                        partBeginOffset + 8 + (i * 16), 8) >> 11;
                Tool.printDebugMsg("partitionData "+i+" " +partitionData[i][0]+" " +partitionData[i][1]);
                try {
                    Tool.printDebugMsg("Getting partitionTag with ldlv"+ldlvid+" parid="+i);
                    // A failing tag read falls back to the partition start. Names come from one
                    // getPartitionData call per partition, so N partitions cost about 2N extra
                    // requests.
                    partitionData[i][2] = this.getPartitionTag(ldlvid, i);


                } catch (EIException e) {
                    partitionData[i][2] = partitionData[i][0];
                }
                Tool.printDebugMsg("Getting partitionName with ldlv"+ldlvid+" parid="+i);
                partitionName[i] = (String) getPartitionData(ldlvid, i).get(2);
            }

        } else {
            Tool.printDebugMsg("no name total Partition cont="+totalPartCount);
            partitionData = new long[totalPartCount][3];
            int offset = 16;
            for (int i = 0; i < totalPartCount; i++) {
                //start Sector number
                partitionData[i][0] = Tool.getLong(outputData,
                        offset + (i * 16), 8) >> 11;

                //size            Sector count
                partitionData[i][1] = Tool.getLong(outputData,
                        offset + 8 + (i * 16), 8) >> 11;
                try {
                    partitionData[i][2] = this.getPartitionTag(ldlvid, i);
                } catch (EIException e) {
                    partitionData[i][2] = partitionData[i][0];
                }
            }
        }

        // Without name support, the object's partitionName is left as it was.
        if (ldlv instanceof LogicalDrive) {
            ( (LogicalDrive) ldlv).partitionData = partitionData;
            if (supportPartitionName()) {
                ( (LogicalDrive) ldlv).partitionName = partitionName;
            }
        } else if (ldlv instanceof LogicalVolume) {
            ( (LogicalVolume) ldlv).partitionData = partitionData;
            if (supportPartitionName()) {
                ( (LogicalVolume) ldlv).partitionName = partitionName;
            }
        }
    }

    /**
     * Returns byte 12 of the whole-volume partition reply.
     */
    public synchronized int getPartitionAttributeFlags(long logicalVolumeId) throws
        AgentException, EIException {
        byte[] outputData = new byte[16];
        int ret;
        agent.ndPassThrough(cmd.getPartitionAllData(logicalVolumeId),
                          outputData, deviceID);
        chkStatus(outputData);
        ret = Tool.getInt(outputData, 12, 1);
        return ret;
    }

    /**
     * Returns one value per partition index: 1 when bit 0x20 of byte 12 is set, 0 otherwise. Each
     * partition takes one request.
     */
    public synchronized int[] getPartitionAttributeIdx(long logicalVolumeId,
            int partCount) throws AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = ( (Tool.getInt(outputData, 12, 1) & 0x20) == 0x20) ? 1 : 0;
        }

        return ret;
    }

    public synchronized int[] getPartitionAttributeFlags(long logicalVolumeId,
            int partCount) throws AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = Tool.getInt(outputData, 12, 1);
        }

        return ret;
    }

    /**
     * Byte 14 of the data-service partition reply holds the tag. updatePartitionData uses it and
     * falls back to the start when this throws.
     */
    public synchronized int getPartitionTag(long logicalVolumeId,
                                                 int partIndex) throws
        AgentException, EIException {

        byte[] outputData = new byte[16];


            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    partIndex), outputData, deviceID);
            chkStatus(outputData);
            return Tool.getInt(outputData,14,1);

    }

    public synchronized int[] getPartitionTags(long logicalVolumeId,
                                                 int partCount) throws
        AgentException, EIException {

        byte[] outputData = new byte[16];
        int[] ret = new int[partCount];

        for (int i = 0; i < partCount; i++) {
            agent.ndPassThrough(cmd.getDataServicePartitionIdx(logicalVolumeId,
                    i), outputData, deviceID);
            chkStatus(outputData);
            ret[i] = Tool.getInt(outputData,14,1);
        }

        return ret;
    }



    /**
     * Takes Vectors [start, size] in the same units getPartitionAllList returns. Both values are
     * multiplied by 2048 and packed into 16 bytes per partition, so [10, 100] becomes 20480 and
     * 204800.
     */
    public synchronized void setPartition(long logicalVolumeId,
                                          ArrayList partList) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[16 * partList.size()];

        int offset = 0;
        int k = 0;
        for (Iterator i = partList.iterator(); i.hasNext(); ) {
            Vector v = (Vector) i.next();
            Long[] part = new Long[v.size()];
            v.toArray(part);

            // Shift left 11 to convert
            Tool.setValue(dataBlock, part[0].longValue() << 11,
                          offset + (16 * k), 8);
            Tool.setValue(dataBlock, part[1].longValue() << 11,
                          offset + 8 + (16 * k), 8);

            k++;
        }

        agent.ndPassThrough(cmd.setPartitionData(logicalVolumeId, dataBlock),
                            outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void setPartition(long logicalVolumeId, int partId,
                                          String name) throws AgentException,
        EIException {

        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.setPartitionData(logicalVolumeId, partId, name),
                            outputData, deviceID);

        chkStatus(outputData);
    }

    /**
     * Item 18 (0x12) carries the reserved space value at byte 8 with a zero mask.
     */
    public synchronized void setDiskReserveSpace(int logicalChannelNumber,
                                                 int scsiId, int scsiLun,
                                                 int reserveSpace) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // set code 0x12
        Tool.setValue(dataBlock, 18, 0, 4);
        Tool.setValue(dataBlock, 0, 4, 4);
        Tool.setValue(dataBlock, reserveSpace, 8, 4);
        agent.ndPassThrough(cmd.setDisk(logicalChannelNumber, scsiId, scsiLun,
                                        dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    /**
     * Code 3, with the source drive address in bytes 4-6 and the target drive address in bytes
     * 8-10.
     */
    public synchronized void setDiskCopyAndReplace(int
        beCopiedLogicalChannelNumber, int beCopiedScsiId, int beCopiedScsiLun,
                                                   int
        freeDiskLogicalChannelNumber, int freeDiskScsiId, int freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 3, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beCopiedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beCopiedScsiId, 5, 1);
        Tool.setValue(dataBlock, beCopiedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }
    /**
     * Same layout as setDiskCopyAndReplace, with code 129.
     */
    public synchronized void setDiskCopyAndReplaceAbort(int
            beCopiedLogicalChannelNumber, int beCopiedScsiId,
            int beCopiedScsiLun,
            int
            freeDiskLogicalChannelNumber, int freeDiskScsiId,
            int freeDiskScsiLun) throws
            AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 129, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beCopiedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beCopiedScsiId, 5, 1);
        Tool.setValue(dataBlock, beCopiedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    /**
     * Only the source address is part of this block. Byte 0 is 1 to replace and 0 to keep, and
     * byte 8 is written as -1 in a single byte. The free-disk arguments are not placed in the
     * block.
     */
    public synchronized void setDiskClone(boolean replace, int
                                          beClonedLogicalChannelNumber,
                                          int beClonedScsiId, int beClonedScsiLun,
                                          int
                                          freeDiskLogicalChannelNumber,
                                          int freeDiskScsiId,
                                          int freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[15];

        // Byte 0: replace flag, bytes 4-6: source channel/ID/LUN
        if (replace)
            Tool.setValue(dataBlock, 1, 0, 1);
        else
            Tool.setValue(dataBlock, 0, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beClonedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beClonedScsiId, 5, 1);
        Tool.setValue(dataBlock, beClonedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, -1, 8, 1);
        Tool.setValue(dataBlock, 0, 9, 3);

        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);

    }

    /**
     * Same layout as setDiskCopyAndReplace, with code 128.
     */
    public synchronized void setReplaceClone(int beClonedLogicalChannelNumber,
                                             int beClonedScsiId,
                                             int beClonedScsiLun,
                                             int
                                             freeDiskLogicalChannelNumber,
                                             int freeDiskScsiId, int
                                             freeDiskScsiLun) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        byte[] dataBlock = new byte[12];
        // Byte 0: code, bytes 4-6: source channel/ID/LUN, bytes 8-10: target channel/ID/LUN
        Tool.setValue(dataBlock, 128, 0, 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, beClonedLogicalChannelNumber, 4, 1);
        Tool.setValue(dataBlock, beClonedScsiId, 5, 1);
        Tool.setValue(dataBlock, beClonedScsiLun, 6, 1);
        Tool.setValue(dataBlock, 0, 7, 1);
        Tool.setValue(dataBlock, freeDiskLogicalChannelNumber, 8, 1);
        Tool.setValue(dataBlock, freeDiskScsiId, 9, 1);
        Tool.setValue(dataBlock, freeDiskScsiLun, 10, 1);
        Tool.setValue(dataBlock, 0, 11, 1);
        agent.ndPassThrough(cmd.setLogicalDiskRebuild(0, dataBlock), outputData, deviceID);
        chkStatus(outputData);

    }

    /**
     * Returns [time, zone, boot]: time from bytes 16-19, zone from the signed byte 20, boot from
     * bytes 8-11. A successful call marks date and time as supported.
     */
    public Vector getTime() throws AgentException, EIException {
        Vector rc = new Vector();
        byte[] outputData = new byte[28];
        agent.ndPassThrough(cmd.getDateTime(), outputData, deviceID);
        chkStatus(outputData);
        Long time = new Long(Tool.getLong(outputData, 16, 4));
        Long boot = new Long(Tool.getLong(outputData, 8, 4));
        Integer zone = new Integer(outputData[20]);
        rc.add(time);
        rc.add(zone);
        rc.add(boot);
        supportDateTime = true;
        return rc;
    }

    public boolean isSupportDateTime() {
        return supportDateTime;
    }

    public synchronized void setDateTime(byte[] dataBlock) throws AgentException,
        EIException {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.setDateTime(dataBlock), outputData, deviceID);
        chkStatus(outputData);
    }

    /*Misc function*/
    public synchronized void miscMuteBeeper() throws AgentException, EIException {

        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscMuteBeeper(), outputData, deviceID);
        chkStatus(outputData);
    }

    public synchronized void miscFlushCache(int op) throws AgentException,
        EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscFlushCache(op), outputData, deviceID);
        chkStatus(outputData);
    }

    /**
     * Operations 2 and 3 first query with operation 4, and a status of 1 or 2 throws. For 3, a
     * status of 3 returns at once; for 2, any other non-zero status returns at once. Otherwise the
     * operation is sent and operation 4 is polled back to back, with no pause or limit, until the
     * status is neither 1 nor 2; anything but 3 then throws. Other operations are sent once and
     * their status is returned unchecked.
     */
    public synchronized int miscResetShutdownController(int operation) throws
        AgentException, EIException {
        byte[] outputData = new byte[8];
        int status;
        if (operation == 3) {
            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);

            int opCode = Tool.getInt(outputData, 2, 2);
            status = Tool.getInt(outputData, 4, 2);
            int adStatus = Tool.getInt(outputData, 6, 2);

            // Status 1 or 2 ends with an error
            if (status == 1 ||
                status == 2) {
                throw new EIException(status, adStatus, opCode);
            }
            else if (status == 3) {
                return status;
            } else {

                // Then issue the requested operation
                agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation), outputData, deviceID);
                opCode = Tool.getInt(outputData, 2, 2);
                status = Tool.getInt(outputData, 4, 2);
                adStatus = Tool.getInt(outputData, 6, 2);
                if (status != 0) {
                    throw new EIException(status, adStatus, opCode);
                }

                // Poll until the status is no longer 1 or 2
                do {
                    agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);
                    opCode = Tool.getInt(outputData, 2, 2);
                    status = Tool.getInt(outputData, 4, 2);
                    adStatus = Tool.getInt(outputData, 6, 2);
                } while ( (status == 1) ||
                         (status == 2));

                if (status != 3) {
                    throw new EIException(status, adStatus, opCode);
                }

            }

        } else if (operation == 2) {
            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData,
                           deviceID);

            int opCode = Tool.getInt(outputData, 2, 2);
            status = Tool.getInt(outputData, 4, 2);
            int adStatus = Tool.getInt(outputData, 6, 2);

            // Status 1 or 2 ends with an error
            if (status == 1 ||
                status == 2) {
                throw new EIException(status, adStatus, opCode);
            }
            else if (status != 0) {
                return status;
            } else {
                agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation), outputData, deviceID);
                opCode = Tool.getInt(outputData, 2, 2);
                status = Tool.getInt(outputData, 4, 2);
                adStatus = Tool.getInt(outputData, 6, 2);
                if (status != 0) {
                    throw new EIException(status, adStatus, opCode);
                }

                // Poll until the status is no longer 1 or 2
                do {
                    agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(4), outputData, deviceID);
                    opCode = Tool.getInt(outputData, 2, 2);
                    status = Tool.getInt(outputData, 4, 2);
                    adStatus = Tool.getInt(outputData, 6, 2);
                } while ( (status == 1) ||
                         (status == 2));

                if (status != 3) {
                    throw new EIException(status, adStatus, opCode);
                }

            }

        } else {

            agent.ndPassThrough(cmd.miscResetCtlrOrEngageFirmware(operation),  outputData, deviceID);
            status = Tool.getInt(outputData, 4, 2);
            return status;
        }
        return status;
    }

    public synchronized void miscRestoreFactoryDefault(int mode) throws
        AgentException, EIException {

        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscRestoreFactoryDefault(mode), outputData, deviceID);
        chkStatus(outputData);
    }


	
	
	/**
	 * These license calls return [status, additional status] from bytes 4-7 without raising,
	 * leaving the check to the caller.
	 */
	public synchronized int[] miscGetDataServiceLicenseRemainingDays() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        // 17: data service license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(17), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscGetMPIOLicenseRemainingDays() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        // 18: MPIO license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(18), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	/**
	 * Returns the 4-byte value at 12 and bit 0 of the word at 16.
	 */
	public synchronized int[] miscGetMPIOLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[2];

        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(18), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 12, 4);
        info[1] = Tool.getInt(outputData, 16, 4) & 0x1;

        return info;
    }
	
	/**
	 * Returns the 2-byte field at 16, bits 0 and 1 of the word at 20 as two separate 0/1 values,
	 * then the fields at 22 and 24.
	 */
	public synchronized int[] miscGetOfficialLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[5];

        // 0: official license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(0), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 16, 2);
        info[1] = Tool.getInt(outputData, 20, 2) & 0x1;
        info[2] = (Tool.getInt(outputData, 20, 2) & 0x2) >> 1;
        info[3] = Tool.getInt(outputData, 22, 2);
        info[4] = Tool.getInt(outputData, 24, 2);

        return info;
    }
	
	/**
	 * Same layout as the official license info, minus its last field.
	 */
	public synchronized int[] miscGetTrialLicenseInfo() throws AgentException, EIException
    {
        byte[] outputData = new byte[32];
        int[] info = new int[4];

        // 1: trial license
        agent.ndPassThrough(cmd.miscGetLicenseKeyInfo(1), outputData, deviceID);
        chkStatus(outputData);

        info[0] = Tool.getInt(outputData, 16, 2);
        info[1] = Tool.getInt(outputData, 20, 2) & 0x1;
        info[2] = (Tool.getInt(outputData, 20, 2) & 0x2) >> 1;
        info[3] = Tool.getInt(outputData, 22, 2);

        return info;
    }
	
	public synchronized int[] miscDownloadLicense(int totalLen) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadLicenseKey(totalLen), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscDownloadLicense(byte[] dataBlock, int offset) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadLicenseKeyRecord(dataBlock, offset), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscActivateLicense() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscActivateLicenseKey(), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscActivateLTrail() throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscActivateTrialKey(), outputData, deviceID);
        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	/**
	 * The first record announces the boot, firmware and BIOS lengths;
	 * miscDownloadFirmwareSubsequentRecord then sends the data.
	 */
	public synchronized int[] miscDownloadFirmwareFirstRecord(int bootLength, int firmwareLength, int biosLength)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadFirmwareFirstRecord(bootLength, firmwareLength, biosLength), outputData,
                deviceID);

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized int[] miscDownloadFirmwareSubsequentRecord(byte[] dataBlock, int offset, int length)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[8];
        int[] status = new int[2];

        agent.ndPassThrough(cmd.miscDownloadFirmwareSubsequentRecord(dataBlock, offset, length), outputData, deviceID);

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional status

        return status;
    }
	
	public synchronized void miscInitDownloadCfgData(int length) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscInitDownloadCfgData(length), outputData, deviceID);
        chkStatus(outputData);
    }
	
	/**
	 * An additional status of 1 triggers miscResetShutdownController(1), which sends that
	 * operation once; otherwise the status is checked as usual. The raw pair is returned either
	 * way.
	 */
	public synchronized int[] miscDownloadCfgDataRecord(byte[] dataBlock, int offset, int length) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscDownloadCfgDataRecord(dataBlock, offset, length), outputData, deviceID);
        int[] status = new int[2];

        status[0] = Tool.getInt(outputData, 4, 2);// extended status
        status[1] = Tool.getInt(outputData, 6, 2);// additional
        // status

        if (status[1] == 1)
        {
            miscResetShutdownController(1);
        }
        else if (status[1] != 1)
        {
            chkStatus(outputData);
        }

        return status;
    }
	
	/**
	 * Returns the total configuration length from bytes 12-15; miscGetUploadCfgDataRecord then
	 * fetches it piece by piece.
	 */
	public synchronized int miscInitUploadCfgData() throws AgentException, EIException
    {
        byte[] outputData = new byte[16];
        int totalLength = 0;

        agent.ndPassThrough(cmd.miscInitUploadCfgData(), outputData, deviceID);
        chkStatus(outputData);

        totalLength = Tool.getInt(outputData, 12, 4);

        return totalLength;
    }
	
	/**
	 * The record length comes from bytes 10-11 and the data starts at byte 16, so only the bytes
	 * the controller reported are returned.
	 */
	public synchronized byte[] miscGetUploadCfgDataRecord(int maxRecordLength, int offset) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[maxRecordLength + 16];

        agent.ndPassThrough(cmd.miscGetUploadCfgDataRecord(maxRecordLength, offset), outputData, deviceID);
        chkStatus(outputData);

        int len = Tool.getInt(outputData, 10, 2);
        byte[] rc = new byte[len];

        rc = Tool.getByte(outputData, 16, len);

        return rc;
    }
	
	/**
	 * Keeps polling, with no pause, while the reply says status 0 with additional status 1, and
	 * returns the first other pair.
	 */
	public synchronized int[] miscSaveRestoreCfgData(int operation, boolean supportRestorePSWD, int opModifier)
    throws AgentException, EIException
    {
        byte[] outputData = new byte[16];

        agent.ndPassThrough(cmd.miscSaveRestoreCfgData(operation, supportRestorePSWD, opModifier), outputData, deviceID);

        int[] status = new int[2];
        int status_new = Tool.getInt(outputData, 4, 2);// extended status
        int adStatus_new = Tool.getInt(outputData, 6, 2);// additional status

        status[0] = status_new;
        status[1] = adStatus_new;

        if ((status_new == 0) && (adStatus_new == 1))
        {
            // poll until the operation is no longer in progress
            do
            {
                agent.ndPassThrough(cmd.miscSaveRestoreCfgDataPollStatus(), outputData, deviceID);

                status_new = Tool.getInt(outputData, 4, 2);
                adStatus_new = Tool.getInt(outputData, 6, 2);
            }
            while (status_new == 0 && adStatus_new == 1);
            status[0] = status_new;
            status[1] = adStatus_new;

            return status;
        }
        return status;
    }
	
	public synchronized int miscGetSnOrMcOrFruId(int recordType, int operation) throws AgentException, EIException
    {
        byte[] outputData = new byte[16];
        int totalLength = 0;

        agent.ndPassThrough(cmd.miscGetSnOrMcOrFruId(recordType, operation), outputData, deviceID);
        chkStatus(outputData);

        // This length sizes the buffer a caller passes to miscUploadSnOrMcOrFruId.
        totalLength = Tool.getInt(outputData, 12, 4); // Get total

        return totalLength;
    }
	
	/**
	 * Unpacks, in this order, the serial number (4 bytes), manufacturing code (1-byte length, then
	 * data) and FRU-ID (4-byte length, then data), for whichever combination recordType 1 to 7
	 * names. Example, type 6 with a 5-byte code: code bytes 17-21, FRU-ID length at 22, data from
	 * 26. The map holds 0 for a missing serial and null for missing byte fields.
	 */
	public synchronized HashMap miscUploadSnOrMcOrFruId(int recordType, int operation, int maxRecordLength, int offset,
            int totalLength) throws AgentException, EIException
    {
        byte[] outputData = new byte[16 + totalLength]; // Get the data length
        agent.ndPassThrough(cmd.miscUploadSnOrMcOrFruId(recordType, operation, maxRecordLength, offset), outputData,
                deviceID);
        chkStatus(outputData);

        int Sn = 0;
        byte[] Mc = null;
        byte[] FruId = null;

        switch (recordType)
        {
        case 1:
            Sn = Tool.getInt(outputData, 16, 4);
            break;
        case 2:
            Mc = new byte[Tool.getInt(outputData, 16, 1)];
            Mc = Tool.getByte(outputData, 16 + 1, Tool.getInt(outputData, 16, 1));
            break;
        case 3:
            Sn = Tool.getInt(outputData, 16, 4);
            Mc = new byte[Tool.getInt(outputData, 16 + 4, 1)];
            Mc = Tool.getByte(outputData, 16 + 4 + 1, Tool.getInt(outputData, 16 + 4, 1));
            break;
        case 4:
            FruId = new byte[Tool.getInt(outputData, 16, 4)];
            FruId = Tool.getByte(outputData, 16 + 4, Tool.getInt(outputData, 16, 4));
            break;
        case 5:
            Sn = Tool.getInt(outputData, 16, 4);
            FruId = new byte[Tool.getInt(outputData, 16 + 4, 4)];
            FruId = Tool.getByte(outputData, 16 + 4 + 4, Tool.getInt(outputData, 16 + 4, 4));
            break;
        case 6:
            Mc = new byte[Tool.getInt(outputData, 16, 1)];
            Mc = Tool.getByte(outputData, 16 + 1, Tool.getInt(outputData, 16, 1));
            FruId = new byte[Tool.getInt(outputData, 16 + 1 + Tool.getInt(outputData, 16, 1), 4)];
            FruId = Tool.getByte(outputData, 16 + 1 + Tool.getInt(outputData, 16, 1) + 4, Tool.getInt(
                    outputData, 16 + 1 + Tool.getInt(outputData, 16, 1), 4));
            break;
        case 7:
            Sn = Tool.getInt(outputData, 16, 4);
            Mc = new byte[Tool.getInt(outputData, 16 + 4, 1)];
            Mc = Tool.getByte(outputData, 16 + 4 + 1, Tool.getInt(outputData, 16 + 4, 1));
            FruId = new byte[Tool.getInt(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1), 4)];
            FruId = Tool.getByte(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1) + 4,
                    Tool.getInt(outputData, 16 + 4 + 1 + Tool.getInt(outputData, 16 + 4, 1), 4));
            break;
        }
        HashMap dataList = new HashMap();
        dataList.put(new Integer(0), new Integer(Sn));
        dataList.put(new Integer(1), Mc);
        dataList.put(new Integer(2), FruId);

        return dataList;
    }
	
	public synchronized void miscDownloadSnOrMcOrFruId(int totalDataLength, int recordType) throws AgentException,
    EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd.miscDownloadSnOrMcOrFruId(totalDataLength, recordType), outputData, deviceID);
        chkStatus(outputData);
    }
	
	public synchronized void miscDownloadSnOrMcOrFruId(int recordType, int recordOffset, int recordLength,
            int controllerSn, byte[] ManufacturingCode, byte[] FruId) throws AgentException, EIException
    {
        byte[] outputData = new byte[8];

        agent.ndPassThrough(cmd
                .miscDownloadSnOrMcOrFruId(recordType, recordOffset, recordLength, controllerSn, ManufacturingCode,
                        FruId), outputData, deviceID);
        chkStatus(outputData);
    }
	
	/**
	 * Returns an empty string when page 1-8 is not cached; the getters below have no such guard.
	 */
	public String getModelName()
    {
        PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
        if(p18!=null)
        return p18.getModelName();
        else return "";
    }

	public String getControllerName()
    {
        PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
        if(p18!=null)
        return p18.getControllerName();
        else return "";
    }
	
	public String getLogoName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
		return p18.getLogoName();
	}
	
	public String getUIDName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
		return p18.getUIDName();
	}
	
	public long getUID(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
		return p18.getUID();
	}
	
	public String getVendorName(){
		PAGE18 p18=(PAGE18)dataManager.getEIObject(DataManager.PAGE18);
		return p18.getVendorName();
	}
	
	public String getFWVersion(){
		PAGE19 p19=(PAGE19)dataManager.getEIObject(DataManager.PAGE19);
		return p19.getExFwVersion();
	}
	
	/**
	 * Loads page 0 on demand with size 0x60 (96), the size listed in CFG_PAGES, and returns null
	 * if that fails.
	 */
	public String getEISpecVersion()
    {
        String rc = null;

        PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
        if (p00 == null)
        {
            // load page 0 on demand
            int[][] cfgPages = { { 0, 0, 0x60 }, };
            try
            {
                initControllerPagesData(cfgPages);
                p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
                rc = p00.getEISpecVersion();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            rc = p00.getEISpecVersion();
        }

        return rc;
    }
	
	public String getBRVersion(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
		return p00.getBRVersion();
	}
	
	public int getCachesize(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
		return p00.getCacheSize();
	}
	
	public int getSerialNum(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
		return p00.getSerialNum();
	}
	
	public String getCPUType(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
		return p00.getCPUType();
	}
	
	public int getMemoryType(){
		PAGE00 p00=(PAGE00)dataManager.getEIObject(DataManager.PAGE00);
		return p00.getMemoryType();
	}
	
	/**
	 * These getters return null when the page has not been loaded.
	 */
	public PAGE00 getPage00()
    {
        return (PAGE00) dataManager.getEIObject(DataManager.PAGE00);
    }
	
	public PAGE18 getPage18()
    {
        return (PAGE18) dataManager.getEIObject(DataManager.PAGE18);
    }
	
	public PAGE19 getPage19()
    {
        return (PAGE19) dataManager.getEIObject(DataManager.PAGE19);
    }
	
	public PAGE110 getPage110()
    {
        return (PAGE110) dataManager.getEIObject(DataManager.PAGE110);
    }
	
	public PAGE21 getPage21()
    {
        return (PAGE21) dataManager.getEIObject(DataManager.PAGE21);
    }
	
	public PAGE24 getPage24()
    {
        return (PAGE24) dataManager.getEIObject(DataManager.PAGE24);
    }
	
	public PAGE31 getPage31()
    {
        return (PAGE31) dataManager.getEIObject(DataManager.PAGE31);
    }
	
	public PAGE41 getPage41()
    {
        return (PAGE41) dataManager.getEIObject(DataManager.PAGE41);
    }
	
	public PAGE51 getPage51()
    {
        return (PAGE51) dataManager.getEIObject(DataManager.PAGE51);
    }
	
	public PAGE52 getPage52()
    {
        return (PAGE52) dataManager.getEIObject(DataManager.PAGE52);
    }
	
	public PAGE61 getPage61()
    {
        return (PAGE61) dataManager.getEIObject(DataManager.PAGE61);
    }
	
	public PAGE62 getPage62()
    {
        return (PAGE62) dataManager.getEIObject(DataManager.PAGE62);
    }
	
	public PAGE69 getPage69()
    {
        return (PAGE69) dataManager.getEIObject(DataManager.PAGE69);
    }
	
	/**
	 * Returns network channels except those whose (mode & 0x201) equals 1, the test
	 * initAllChannels uses to keep network host channels.
	 */
	public Channel[] getNetworkChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if(tt.getChannelType()==Channel.Network&&(tt.getChannelMode()&0x201)!=1)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	/**
	 * Compares only mode bit 0 with Channel.DRIVE; getHostChannel does the same with Channel.HOST.
	 */
	public Channel[] getDriveChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if((tt.getChannelMode()&0x01)==Channel.DRIVE)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	public Channel[] getHostChannel(){
		Vector chs = new Vector();
		Channel[] ch = null;
		ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
		for(Iterator i=chls.iterator();i.hasNext();){
			Channel tt = (Channel)i.next();
			if((tt.getChannelMode()&0x01)==Channel.HOST)
			{
				chs.addElement(tt);
			}
           }
		ch = new Channel[chs.size()];
		chs.toArray(ch);
		return ch;
	}
	
	public SAFTEDevice getSAFTEDevice(int unitType,int type,int index)
    {
    	return getSAFTEDevice(unitType,type,index,true);
    }
	
	/**
	 * Returns the first device in the given unit type with matching type code and index; index -1
	 * matches any index. pri true picks devices whose unit has bit 1 of controllerState clear,
	 * false picks those with it set. Returns null when nothing matches.
	 */
	public SAFTEDevice getSAFTEDevice(int unitType,int type,int index,boolean pri)
    {   
    	SAFTEDevice dev = null;
    	Iterator units = SAFTEDevices.keySet().iterator();
    	while(units.hasNext())
    	{
    		SAFTEUnit unit = (SAFTEUnit)units.next();
    		if(unit.typeCode==unitType)
    		{
    			Iterator devs = ((CopyOnWriteArrayList)SAFTEDevices.get(unit)).iterator(); 
        		while(devs.hasNext())
        		{
        			SAFTEDevice temp = (SAFTEDevice)devs.next();
        			if(index==-1)
        			{
        				if(temp.typeCode==type&&( ((temp.safteUnit.controllerState>>1)&1)==1?true:false )==(!pri))
        				{
        					dev = temp;
        					return dev;
        				}
        			}
        			else if(temp.typeCode==type&&temp.index==index&&( ((temp.safteUnit.controllerState>>1)&1)==1?true:false )==(!pri))
    				{
    					dev = temp;
    					return dev;
    				}
        		}
    		}
    	}
		
    	return dev;
    }

	/**
	 * These read the cached peripheral status, which initPeripheralDevice must have loaded.
	 */
	public String getRedundantStatusString(){
		return ((PeripheralDevice)dataManager.getEIObject(DataManager.PERIPHERAL_DEVICE_STATUS)).getRedundantStatusString();
	}



    






    public int getRedundantStatus(){ 
            return ((PeripheralDevice)dataManager.getEIObject(DataManager.PERIPHERAL_DEVICE_STATUS)).getRedundantStatus();
    }
    public PeripheralDevice getPeripheralDeviceStatus(){
            return (PeripheralDevice)dataManager.getEIObject(DataManager.PERIPHERAL_DEVICE_STATUS);
    }

    public int getControllerSlot(){
        return ((PeripheralDevice)dataManager.getEIObject(DataManager.PERIPHERAL_DEVICE_STATUS)).getControllerSlot();
    }

    /**
     * Asks the agent with code 0x01 and treats a reply of exactly 1 as slot-based assignment.
     */
    public void initReassignControllerSlot() throws AgentException{
        
        assignByControllerSlot = (getAgent().misInfor(0x01,0,deviceID)==1);
    }   

    public int getRedundantCfg(){
        PAGE51 p51 = (PAGE51)dataManager.getEIObject(DataManager.PAGE51);               
        return p51.getRControllerConfig();
    }

    /**
     * Returns -1 when no non-network channel has that logical number with mode bit 0 equal to
     * driveOrhostMode.
     */
    public int transferLogicalChannelToPhysical(int logicalID ,int driveOrhostMode){
        int rc=-1;

        Channel chl;
        
        if ((chl = getChannelObject(logicalID ,driveOrhostMode)) != null){
            rc = chl.getPhysicalChannelNumber();
        }
        return rc;
    }       

    /**
     * Both translations return the first channel in cached order, and -1 when none matches.
     * Logical numbers can repeat between host and drive channels, so the mode-aware overload above
     * is more specific.
     */
    public int transferPhysicalChannelToLogical(int physicalID){
        int rc=-1;
        ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if ( tt.getPhysicalChannelNumber() == physicalID){
                rc = tt.getLogicalChannelNumber();
                break;
            }
        }                   
        return rc;
    }

    public int transferLogicalChannelToPhysical(int logicalID){
        int rc=-1;
        ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if ( tt.getLogicalChannelNumber() == logicalID){
                rc = tt.getPhysicalChannelNumber();
                break;
            }
        }                   
        return rc;
    }

    /**
     * Network channels are never returned here; driveOrhostMode is compared with mode bit 0.
     */
    public Channel getChannelObject(int logicalID ,int driveOrhostMode){
        Channel chl=null;
        Channel tt;
        ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
        for(Iterator i= chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if (tt.getLogicalChannelNumber() == logicalID){
                if (tt.getChannelType() != Channel.Network && (tt.getChannelMode() & 0x01) == driveOrhostMode){
                    chl = tt;
                    break;
                }
            }
        }
        return chl;
    }   

    public Channel getChannelObject(int physicalID){    
        ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel tt;
        for(Iterator i=chls.iterator();i.hasNext();){
            tt = (Channel)i.next();
            if (tt.getPhysicalChannelNumber() == physicalID){
                return tt;
            }
        }
        return null;
    }   



    /**
     * Returns -1 when the disk is not cached.
     */
    public int getDiskSlotNum(int logicalChlID, int scsiID){
        int rc=-1;
        Disk dsk = getDiskObject(logicalChlID, scsiID);
        if (dsk != null){
            rc = dsk.getSlotNumber();
        }
        return rc;
    }



    /**
     * Matches on getLogicalDriveID, while getLogicalDriveObject below matches on getId.
     */
    public LogicalDrive getLDObject(int ID){
        LogicalDrive rc = null;
        ArrayList LDs = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
        LogicalDrive ld;
        for(Iterator i=LDs.iterator();i.hasNext();){
            ld = (LogicalDrive)i.next();
            if (ld.getLogicalDriveID() == ID ){
                rc = ld;
                break;
            }
        }
        return rc;
    }

    public Disk getDiskObject(int logicalChlID, int scsiID){    
        Disk rc = null;
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        Disk dsk;
        for(Iterator i=disks.iterator();i.hasNext();){
            dsk = (Disk)i.next();
            if (dsk.getLogicalChannelNumber() == logicalChlID && dsk.getScsiID() == scsiID){
                rc = dsk;
                break;
            }
        }
        return rc;
    }   

    /**
     * Takes the physical number from the first cached disk on that logical channel, so a channel
     * with no disks gives -1.
     */
    public int getDrivePhyChByLogiCh(int logicalChlID){
        int phy = -1;
        ArrayList disks = dataManager.getEIObjects(DataManager.DISKS);
        Disk dsk;
        for(Iterator i=disks.iterator();i.hasNext();){
            dsk = (Disk)i.next();
            if (dsk.getLogicalChannelNumber() == logicalChlID){
                phy = dsk.getPhysicalChannelNumber();
                break;
            }
        }
        return phy;
    }
    
    /**
     * Resolves a BAT uid to its BAS uid, then the BAS to a logical drive. The BAS loop does not
     * stop at a match, so the last matching BAS wins. A BAS that sits on a volume gives null.
     */
    public LogicalDrive getLDObjectByBATUid(long BATUid){
        LogicalDrive rc = null;
        long BASUid = -1;   
        Iterator aBATs = dataManager.getEIObjects(DataManager.BATs).iterator();
        while(aBATs.hasNext()){
            BAT bat = (BAT)aBATs.next();
            if (bat.getBATUid() == BATUid){
                BASUid =  bat.getBASUid();               
                break;
            }
        }
        
        if (BASUid != -1){
            Iterator aBASs = dataManager.getEIObjects(DataManager.BASs).iterator();
            while(aBASs.hasNext()){
                BAS bas = (BAS)aBASs.next();
                if (bas.getBASUid() == BASUid){
                    rc =  getLogicalDriveObject(bas.getLdLvId());
                }
            }
        }
       
        return rc;
    }
    
    public LogicalDrive getLogicalDriveObject(int id){
        LogicalDrive rc = null;
        Iterator lds = dataManager.getEIObjects(DataManager.LOGICAL_DRIVES).iterator();
        while(lds.hasNext()){
            LogicalDrive ld = (LogicalDrive)lds.next();
            if (ld.getId() == id){
                rc = ld;
                break;
            }
        }
        return  rc;
    }
    
    public LogicalVolume getLogicalVolumeObject(int id){
        LogicalVolume rc = null;
        Iterator lvs = dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).iterator();
        while(lvs.hasNext()){
            LogicalVolume lv = (LogicalVolume)lvs.next();
            if (lv.getId() == id){
                rc = lv;
                break;
            }
        }
        return  rc;
    }
    
    public BAS getBASObject(long id){
        BAS rc = null;
        Iterator BASs =dataManager.getEIObjects(DataManager.BASs).iterator();
        while(BASs.hasNext()){
            BAS bas = (BAS)BASs.next();
            if (bas.getBASUid() == id){
                rc = bas;
                break;
            }
        }
        return  rc;
    }
 
    public BAT getBATObject(long id){
        BAT rc = null;
        Iterator BATs =dataManager.getEIObjects(DataManager.BATs).iterator();
        while(BATs.hasNext()){
            BAT bat = (BAT)BATs.next();
            if (bat.getBATUid() == id){
                rc = bat;
                break;
            }
        }
        return  rc;
    }
    
//////////misc commands 
    synchronized public void setPassword(int idx /* < password index */
                        ,String password)throws AgentException ,EIException{
        byte[] outputData = new byte[16] ;              
        // The operation is 1 plus the password index in the high nibble, so index 2 gives 0x21.
        // Pages 0 and 1-8 are re-read afterwards.
        int     operation = (0x01 | (idx << 4)); 
        agent.ndPassThrough(
                cmd.miscCheckOrSetPassword(operation,password)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
        refreshEIObjectData(getPage00());
        refreshEIObjectData(getPage18());
    }

    synchronized public void chkPassword(int idx        /* < password index */
                        ,String password)throws AgentException ,EIException{                                
        byte[] outputData = new byte[16];
        // The operation is the index in the high nibble with bit 0 clear, so index 2 gives 0x20. A
        // wrong password shows up as an EIException.
        int     operation = (0x00 | (idx << 4)) ;       
        agent.ndPassThrough(
                cmd.miscCheckOrSetPassword(operation,password)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    
    /**
     * Both overloads check the status word, so callers get an exception rather than a reply with a
     * non-zero status. The data-service methods also check a second status block inside the reply
     * themselves.
     */
    synchronized public void getControllerConfiguration(int page ,int subpage ,byte[] inputData ,byte[] outputData)
        throws AgentException ,EIException{

        agent.ndPassThrough(
                cmd.getControllerConfig(page ,subpage ,inputData)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    
    synchronized public void getControllerConfiguration(int page ,int subpage ,byte[] outputData)
        throws AgentException ,EIException{

        agent.ndPassThrough(
                cmd.getControllerConfig(page ,subpage)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getChannelData(int logicalChannelNum     /* < logical channel id  */ 
                        ,int type                    /* < type of get channel data*/
                        ,int proMajVer               /* < protocol major version */ 
                        ,int proMinVer               /* < protocol minor version */
                        ,byte[] outputData 
                        ) throws AgentException,EIException{
        
        agent.ndPassThrough(
                cmd.getChannelData(logicalChannelNum ,type ,proMajVer ,proMinVer)
                ,outputData
                ,deviceID);
        chkStatus(outputData);  
        
    }

    synchronized public void setResetStatistics(int pageNum    /* < statistic page number  */ 
                        ,int mode                   /* < statistic reset type   */ 
                        ) throws AgentException,EIException{
        
        byte[] outputData = new byte[8];
        agent.ndPassThrough(
                cmd.setResetStatistic(pageNum ,mode)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getStatistics(int pageNum           /* < statistic page number  */ 
                        ,int mode                  /* < statistic get type */ 
                        ,int pageQualifier         /* < page qualifier  */ 
                        ,byte[] parameterTargetQualifier /* < parameter target qualifier  */
                        ,byte[] dataQualifier      /* < data qualifier  */
                        ,byte[] outputData
                        ) throws AgentException,EIException{

        agent.ndPassThrough(
                cmd.getStatistic(pageNum ,mode ,pageQualifier ,parameterTargetQualifier ,dataQualifier)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }
    synchronized public void getPeripheralStatusStructure(byte[] outputData)
        throws AgentException ,EIException{
        agent.ndPassThrough(
                cmd.getPeripheralDevice()
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    //returns an int[n][4]: one row per disk, {CH, ID, LUN, last byte unsigned}
    synchronized public int[][] getSCSIDriveDeviceList(int logicalChl ,int type,int logicalDriveID)
        throws AgentException ,EIException{
        byte[] outputData = new byte[1024];
        agent.ndPassThrough(
                cmd.getSCSIDriveDeviceList( logicalChl , type,logicalDriveID)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
        int count = (int)Tool.getInt(outputData ,8 ,2);
        // The count is capped at 253, the most 4-byte entries that fit after the 12-byte header in
        // 1024 bytes. Bytes 0-2 are read as signed, so values of 128 or more come back negative;
        // only the last byte is masked to 0-255.
        count = Math.min(count, (outputData.length - 12) / 4);
        int rc[][] = new int[count][4];
        for(int i=0;i<count;i++){
            rc[i][0] = outputData [i*4+12];
            rc[i][1] = outputData [i*4+13];
            rc[i][2] = outputData [i*4+14];
            rc[i][3] = 0xff&outputData [i*4+15];

        }   
        return rc;
    }

    //get information about a drive by channel, ID and LUN
    synchronized public void getSCSIDriveDevice(int logicalChl ,int scsiID ,int lun ,byte[] outputData)
        throws AgentException ,EIException{
        agent.ndPassThrough(
                cmd.getSCSIDriveDevice(logicalChl ,scsiID ,lun)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
    }

    synchronized public long[] getLogicalDriveList(int logicalVolumeId/* < logical volume id  */ ) 
        throws AgentException ,EIException{
        byte[] outputData = new byte[1024];
        agent.ndPassThrough(
                cmd.getLogicalDriveList(logicalVolumeId)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
        int count = (int)Tool.getInt(outputData ,8 ,1);
        // A one-byte count at 8, capped at 253 entries of 4 bytes from offset 12.
        count = Math.min(count, (outputData.length - 12) / 4);
        long targets[] = new long[count];
        for(int i = 0 ;i < count ;i++){
            targets[i] = Tool.getInt(outputData,12+i*4,4);
        }

        return targets;
    }
    
    /**
     * Id 0 is rejected with EIException 50 before sending; the 347 variant below does the same.
     */
    synchronized public void getLogicalDrive342(long logicalDriveId    /* < logical drive uid  */
                        ,byte[] outputData)
                        throws AgentException,EIException{
        if(logicalDriveId == 0)
            throw new EIException(50);
        agent.ndPassThrough(
                cmd.getLogicalDrive342(logicalDriveId)
               ,outputData
               ,deviceID);
        chkStatus(outputData);
    }

    synchronized public void getLogicalDrive347(long logicalDriveId,   /* < logical drive uid   */
                        byte[] outputData)
                        throws AgentException,EIException{
        if(logicalDriveId == 0)
            throw new EIException(50);
        agent.ndPassThrough(
                cmd.getLogicalDrive347(logicalDriveId)
                ,outputData
                ,deviceID);
        chkStatus(outputData);
    }
    /**
     * Makes two requests. The first, with zero counts, returns a starting value and the number of
     * identifiers, capped at 32. The second fetches that many 20-byte records, each giving a
     * 3-byte big-endian field at +1 as a decimal string and two 8-byte big-endian values as
     * upper-case hex. An additional status of 0xFFFE throws EIException 89. Example: 3 identifiers
     * need an 80-byte buffer.
     */
    synchronized public String[][] getHostIdentifier(int logicalChlNum, int nodeType)
        throws AgentException ,EIException{
        byte[] output = new byte[20];
        agent.ndPassThrough(cmd.getHostIdList(logicalChlNum, nodeType, 0,0,0),output, deviceID);
        chkStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){    //iqn is not supported
            throw new EIException(89);
        }
        else{
            int hostidValue = Tool.getInt(output, 8, 4);
            int tolNoOfReturn = (Tool.getInt(output, 12, 4) > 32 ? 32 : Tool.getInt(output, 12, 4));
            output = new byte[20+20*tolNoOfReturn];
            agent.ndPassThrough(cmd.getHostIdList(logicalChlNum, nodeType,hostidValue,tolNoOfReturn,0), output, deviceID);
            chkStatus(output);
            // The count is limited again by what fits in the buffer after its 20-byte header.
            tolNoOfReturn = Math.min(Tool.getInt(output, 12, 4), (output.length - 20) / 20);
            String[][] rc = new String[tolNoOfReturn][3];
            for(int i = 0;i < tolNoOfReturn; i++){
                rc[i][0] = String.valueOf(Tool.getIntInBig(output, 20+i*20+1, 3)).toUpperCase();
                rc[i][1] = Long.toHexString(Tool.getLongInBig(output, 20+i*20+4, 8)).toUpperCase();
                rc[i][2] = Long.toHexString(Tool.getLongInBig(output, 20+i*20+12, 8)).toUpperCase();
            }
            return rc;
        }
        
    }
    
    /**
     * Reads the overall set and attribute counts, then fetches one set per request. Each request
     * continues from the attribute id in bytes 12-15 of the previous reply, until a request fails
     * or the status in bytes 6-7 is non-zero. Each set is parsed from byte 28 with
     * tolNoOfAttri/tolNoOfSet attributes, and the list replaces cache entry 30.
     */
    synchronized public void getAllISCSIHostAttribute() throws AgentException ,EIException{
        
        byte[] output = null;
        int lenOfOnePass = 0x200;
        ArrayList IQNs = new ArrayList();
        int status = 0x00;
        int attriIdNo = 0;
        output = new byte[24];
        agent.ndPassThrough(cmd.getHostIdList_OverallAttributeCnt(), output, deviceID);
        Tool.getInt(output, 4, 2);
        chkISCSIAddiStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){        //iqn is not supported
            throw new EIException(89);
        }
        int tolNoOfSet = Tool.getInt(output, 12, 4);
        int tolNoOfAttri = Tool.getInt(output, 16, 4);
        Tool.getInt(output, 20, 4);
        while(true){
            output = new byte[lenOfOnePass];
            try{
                agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x01, attriIdNo, 0,
                    0x01, 0, lenOfOnePass, new byte[]{}), output, deviceID);
                chkISCSIAddiStatus(output);
            }catch(Exception ex){
                break;
            }
            attriIdNo = Tool.getInt(output, 12, 4);
            status = Tool.getInt(output, 6, 2);
            // Zero sets and zero attributes mean the controller has no IQN support; this is
            // checked only after the first set has been read.
            if(tolNoOfAttri == 0 && tolNoOfSet == 0){
                throw new EIException(89,"Not support iSCSI IQN");
            }
            IscsiIQN iqn = new IscsiIQN(Tool.shiftByte(output, 28), this, tolNoOfAttri/tolNoOfSet);
            IQNs.add(iqn);
            if(status != 0x00){
                break;
            }
        }
        dataManager.addData(30, IQNs);
    }
    
    /**
     * Same walk as getAllISCSIHostAttribute but with operation 0x81. Each reply holds two
     * attribute records laid out as code (1 byte), reserved (1), length (2) and data, and the data
     * of code 2 records is collected as strings. A failing request returns what was gathered so
     * far.
     */
    synchronized public Vector getCurrentDiscoveryList()throws AgentException ,EIException{
        Vector ret = new Vector();
        byte[] output = null;
        int lenOfOnePass = 0x200;
        int status = 0x00;
        int attriIdNo = 0;
        output = new byte[24];
        agent.ndPassThrough(cmd.getHostIdList_OverallAttributeCnt(), output, deviceID);
        Tool.getInt(output, 4, 2);
        chkISCSIAddiStatus(output);
        if(Tool.getInt(output, 6, 2) == 0xFFFE){        //iqn is not supported
            throw new EIException(89);
        }
        Tool.getInt(output, 12, 4);
        Tool.getInt(output, 16, 4);
        Tool.getInt(output, 20, 4);
        while(true){
            output = new byte[lenOfOnePass];
            try{
                agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x81, attriIdNo, 0,
                    0x01, 0, lenOfOnePass, new byte[]{}), output, deviceID);
                chkISCSIAddiStatus(output);
            }catch(Exception ex){
                return ret;
            }
            
            attriIdNo = Tool.getInt(output, 12, 4);
            status = Tool.getInt(output, 6, 2);
            attriIdNo = Tool.getInt(output, 12, 4);
            int code = 0;
            int attriDataLength = 0;
            byte[] data = null;
            int offset = 0;
            for(int i = 0; i < 2; ++i){
                code = Tool.getInt(Tool.shiftByte(output, 28), offset, 1);
                attriDataLength = Tool.getInt(Tool.shiftByte(output, 28), 2+offset, 2);
                if(code == 0x02){
                    data = Tool.getByte(Tool.shiftByte(output, 28), 4+offset, attriDataLength);
                    String curDiscoveryVal = new String (Tool.getByte(data, 0, data.length));
                    ret.add(curDiscoveryVal);
                    offset += 4 + attriDataLength;
                }
                else{
                    offset += 4 + attriDataLength;
                }
            }
            if(status != 0x00){
                break;
            }
        }
        return ret;
    }
    /**
     * Id 0 throws EIException 89 before sending.
     */
    synchronized public void getISCSIHostAttribute(int id, int attriCode,byte[] output)throws AgentException ,EIException{   
        if(id == 0){
            throw new EIException(89);
        }
        
        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x01, id, attriCode,
                0x01, 0, 512, new byte[]{}), output, deviceID);
        chkISCSIAddiStatus(output);
    }
    
    /**
     * Packs the attributes in map order as records of code, reserved byte, 2-byte length and data.
     * Codes 3 and 4 hold a 4-byte IPv4 address. Code 1 holds the integer in as many bytes as its
     * hex form has digits (300 is "12C", so 3 bytes). Codes 2, 5 and 0x11 to 0x14 hold the string
     * bytes. An empty string gives length 0 and no data. Returns the reply after 12 bytes.
     */
    synchronized public byte[] createOrEditISCSIHostAttribute(int id, LinkedHashMap attriMap)throws AgentException ,EIException{   
        int dataLength = 0, offset = 0;
        byte[] output = new byte[512];
        for(Iterator iter = attriMap.keySet().iterator(); iter.hasNext();){
            Integer attriCode = (Integer)iter.next();
            String attriData = (String)attriMap.get(attriCode);
            // This first pass only sizes the buffer: 4 bytes of record header per attribute plus
            // its data.
            if (attriCode == 4 || attriCode == 3){//ipv4 data
                dataLength += 4;
            }else if(attriCode == 1){
                String data = Integer.toHexString(Integer.valueOf(attriData));
                dataLength += data.getBytes().length;
            }else{
                dataLength += attriData.getBytes().length;
            }
        }
        byte[] attri = new byte[4 *attriMap.size() + dataLength];
        for(Iterator iter = attriMap.keySet().iterator(); iter.hasNext();){
            Integer attriCode = (Integer)iter.next();
            String attriData = (String)attriMap.get(attriCode);
            boolean na = (attriData.length() == 0 || attriData.equals(""));
            switch(attriCode.intValue()){
                case 2:case 5:case 0x11:case 0x12:case 0x13:case 0x14:
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  na ? 0 : attriData.getBytes().length, 2+offset, 2);
                    if(!na)
                        Tool.setValue(attri, attriData.getBytes(), 4+offset, attriData.getBytes().length);
                    offset += 4 + (na ? 0 : attriData.getBytes().length);
                    break;
                case 3: case 4:
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  na ? 0 : 4, 2+offset, 2);
                    if(!na)
                        Tool.setValue(attri, Tool.getIpByte(attriData), 4+offset, 4);
                    offset += 4 + (na ? 0 : 4);
                    break;
                case 1:
                    String data = Integer.toHexString(Integer.valueOf(attriData)).toUpperCase();
                    Tool.setValue(attri, attriCode.intValue(), 0+offset, 1);
                    attri[1+offset] = 0x00;//reserved
                    Tool.setValue(attri,  data.getBytes().length, 2+offset, 2);
                    Tool.setValue(attri, Integer.valueOf(attriData).intValue(), 4+offset, data.getBytes().length);
                    offset += 4 + data.getBytes().length;
                    break;
            }
        }

        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x02, id, 
                0x00, 0x00, 0, attri.length, attri), output, deviceID);
        chkISCSIAddiStatus(output);
        return Tool.shiftByte(output, 12);
    }
    
    /**
     * Uses the same edit operation with an empty attribute list, then drops the IQN from cache
     * entry ISCSI_IQN. Unlike most request methods here, it is not synchronized.
     */
    public void deleteIscsiIQN(IscsiIQN iqn)throws AgentException ,EIException{
        byte[] output = new byte[20];
        agent.ndPassThrough(cmd.getHostIdList_iscsiHostAttribute(0x02, 
                iqn.getId(), 0x00, 0x00, 0, 0, new byte[]{}), output, deviceID);
        chkISCSIAddiStatus(output);
        dataManager.getEIObjects(DataManager.ISCSI_IQN).remove(iqn);
    }

    
    
    
    /* 
     * Get Host Lun 
     */
    public synchronized Vector getHostLun(int logicalChlNum, int scsiID, int lun) throws AgentException, EIException {
        // Reads the mappings of one LUN. The first request gives the count; a count of 0 means the
        // header holds at most one mapping (id at byte 12, none when id is 0 or the LUN is 255).
        // Otherwise entries come in batches of 90: LUN 255 returns chains of 12-byte WWN labels,
        // other LUNs return chains of 20-byte LunMap descriptors linked by mode bit 0x08. Each
        // LunPackage index restarts at 0 for every batch.
        Vector rc = new Vector();
        byte[] output = new byte[6 * 4];
        
        agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, 0, 0), output, deviceID);
        chkStatus(output);
        if (Tool.getInt(output, 6 * 1, 2) == 0xFFFE) throw new EIException(89);
        Tool.getInt(output,8, 2);
        int count = Tool.getInt(output, 10, 2);
        
        if (count == 0) {
            int id = Tool.getInt(output, 12, 4);
            if ((id == 0) || (lun == 255))
                return rc;
            rc.add(new LunPackage(id, Tool.getInt(output, 16, 1), logicalChlNum, scsiID, lun, 0));
        } else {
            int bufferCount = count;
            int offset = 0;
            int countPerTime = 90;
            int countDone = 0;
            // lun 255 returns 12-byte WWN labels, other luns 20-byte lun maps
            int extendSize = (lun == 255)?12:20;
            while (countDone < bufferCount) {
                output = new byte[12 + countPerTime * extendSize];
                
                agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, offset, countPerTime), output, deviceID);
                chkStatus(output);
                int index = 0;
                if (lun == 255) {
                    int c = Tool.getInt(output, 10, 2);
                    output = Tool.shiftByte(output, 12);
                    offset += c;
                    int j = 0;
                    for (int i = 0; i < c; i++) {
                        WWNLabel wwnlabel = null;
                        String hostID = null;
                        StringBuffer temp = new StringBuffer();
                        int type=0;
                        do {
                            byte [] buffer = Tool.getByte(output, j * 12, 12);
                            wwnlabel = new WWNLabel(buffer, this);
                            
                            if (type==0)
                                hostID=Long.toHexString(Tool.getLong(wwnlabel.getHostIdBytes(), 0, 8));
                            else 
                                temp.append(new String(wwnlabel.getNameBytes()));
                            
                            type++;
                            j++;
                            countDone++;
                        } while (wwnlabel.hasMoreDescriptor());
                        
                        rc.add(new LunPackage(hostID, temp, index++));
                    }
                    
                    continue;
                }
                
                int c=Tool.getInt(output, 10, 2);
                offset +=c ;
                output = Tool.shiftByte(output, 12);
                int j = 0;
                for (int entry = 0; entry < c; entry++) {
                    LunMap  lunmap=null;
                    int lvid = 0;
                    int partition = 0;
                    int mapMode = 0;
                    long snapShotID = 0;
                    String hostIDInt=null;
                    String idmaskhostIDInt=null;
                    StringBuffer name = new StringBuffer();
                    int i=0;
                    do{
                        byte[] b;
                        try{
                            b = Tool.getByte(output,j * 20, 20); 
                        } catch(Exception e){
                            break;
                        }
                        lunmap = new LunMap(b, this);
                        // The first descriptor of a chain carries the target: a logical volume and
                        // partition or, for data-service mappings, a snapshot id resolved to the
                        // owning BAS's drive and partition. When that BAT is not cached, the
                        // descriptor's own fields are used.
                        if (i== 0) {
                            if (!lunmap.isDataServiceAlloc()) {
                                lvid = lunmap.getLogicalVolumeID();
                                partition = lunmap.getPartitionIndex();
                            } else {
                                snapShotID = lunmap.getSnapShotLogicalVolID();
                                BAT bat = getBATObject(snapShotID);
                                if (bat != null) {
                                    lvid = bat.getOwnBAS().getLdLvId();
                                    partition = bat.getOwnBAS().getPartitionIndex();
                                } else {
                                    lvid = lunmap.getLogicalVolumeID();
                                    partition = lunmap.getPartitionIndex();
                                }
                                
                            }
                            
                            // A single mapping whose chain continues starts with an all-zero mask
                            // string, which a later mask descriptor replaces.
                            if (count == 1 && lunmap.hasMoreDescriptor()) idmaskhostIDInt = "0000000000000000";
                            
                            mapMode = lunmap.getMode();
                            hostIDInt=Long.toHexString(Tool.getLong(lunmap.getIdTemplateBytes(), 0, 8));
                            
                            
                        } else {
                            // Later descriptors hold either the ID mask (mode bit 0 clear) or a
                            // piece of the name (bit 0 set), appended in order.
                            if ((lunmap.getMode() & 1) == 0)//mask
                                idmaskhostIDInt = Long.toHexString(Tool.getLong(lunmap.getIDMaskBytes(), 0, 8));
                            else {
                                name.append(new String(lunmap.getNameBytes()).trim());
                            }
                            
                        }
                        
                        i++;
                        j++;
                        countDone++;
                    } while ((lunmap.getMode() & 8) > 0 );
                    
                    rc.add(new LunPackage(lvid,partition ,snapShotID , logicalChlNum, scsiID, lun, mapMode,hostIDInt,idmaskhostIDInt,name,index++,lunmap.isDataServiceAlloc()));
                }
            }
        }
        return rc;
    }
    
    /* 
     * Get Host Lun  1
     */
    public synchronized Vector getHostLun_1(int logicalChlNum, int scsiID, int lun) throws AgentException, EIException {
        // Same walk as getHostLun but returns the raw-backed lunObject, wwnObject and filterObject
        // types. Snapshot ids are not resolved here (setParamOnLunObjs does that), and unresolved
        // fields default to -1. A WWN chain continues while bit 3 of its first byte is set.
        Vector rc = new Vector();
        byte[] output = new byte[6 * 4];
        agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, 0, 0), output, deviceID);
        chkStatus(output);
        if (Tool.getInt(output, 6 * 1, 2) == 0xFFFE) throw new EIException(89);
        Tool.getInt(output,8, 2);
        int count = Tool.getInt(output, 10, 2);
        int extendSize = (lun == 255)?12:20;
        if (count == 0) {
            int id = Tool.getInt(output, 12, 4);
            if ((id == 0) || (lun == 255))
                return rc;
            rc.add(new lunObject(output, logicalChlNum, scsiID, lun, this));
        } else {
            int bufferCount = count;
            int offset = 0;
            int countPerTime = 90;
            int countDone = 0;
            while (countDone < bufferCount) {
                output = new byte[12 + countPerTime * extendSize];
                
                agent.ndPassThrough(cmd.getScsiLunDef(logicalChlNum, scsiID, lun, offset, countPerTime), output, deviceID);
                chkStatus(output);
                int index = 0;
                if (lun == 255) {
                    int c = Tool.getInt(output, 10, 2);
                    output = Tool.shiftByte(output, 12);
                     offset +=c ;
                    int j = 0;
                    for(int i=0;i<c;i++){
                        WWNLabel wwnlabel = null;
                        String hostID = null;
                        StringBuffer temp = new StringBuffer();
                        int type=0;
                        byte[] buffer=null;
                        do {
                            buffer = Tool.getByte(output, j * 12, 12);
                            wwnlabel = new WWNLabel(buffer, this);
                            
                            if (type==0)
                                hostID=Long.toHexString(Tool.getLong(wwnlabel.getHostIdBytes(), 0, 8));
                            else 
                                temp.append(new String(wwnlabel.getNameBytes()));
                            
                            type++;
                            j++;
                            countDone++;
                        } while ((Tool.getInt(buffer,0,1)&0x8)>>3==1);
                       
                         // j minus the chain length points back at the chain's first label, whose
                         // raw bytes the wwnObject keeps.
                         rc.add(new wwnObject(Tool.getByte(output, (j-type)*12, 12), hostID, temp, index++,this));
                    }
                    
                }
                else{
                    int c=Tool.getInt(output, 10, 2);
                    offset +=c ;
                    output = Tool.shiftByte(output, 12);
                    int j = 0;
                    for (int entry = 0; entry < c; entry++) {
                        LunMap  lunmap=null;
                        int lvid = -1;
                        int partition = -1;
                        int mapMode = 0;
                        long snapShotID = -1;
                        String hostIDInt=null;
                        String idmaskhostIDInt=null;
                        StringBuffer name = new StringBuffer();
                        int i=0;
                        byte[] b;
                        
                        do{
                            
                            try{
                                b = Tool.getByte(output,j * 20, 20);     
                            } catch(Exception e){
                                break;
                            }
                            lunmap = new LunMap(b, this);
                            if (i== 0) {
                                // A descriptor whose bytes 4-7 are zero apart from the low byte is
                                // treated as a plain volume mapping, even when it is flagged as
                                // data-service.
                                if ((Tool.getInt(b,4,4)&0xffffff00)==0 || !lunmap.isDataServiceAlloc()) {
                                    lvid = lunmap.getLogicalVolumeID();
                                    partition = lunmap.getPartitionIndex();
                                } else {
                                    snapShotID = lunmap.getSnapShotLogicalVolID();
                                }
                                
                                if (count == 1 && lunmap.hasMoreDescriptor()) idmaskhostIDInt = "0000000000000000";
                                
                                mapMode = lunmap.getMode();
                                hostIDInt=Long.toHexString(Tool.getLong(lunmap.getIdTemplateBytes(), 0, 8));
                            } else {
                                if ((lunmap.getMode() & 1) == 0)//mask
                                    idmaskhostIDInt = Long.toHexString(Tool.getLong(lunmap.getIDMaskBytes(), 0, 8));
                                else {
                                    name.append(new String(lunmap.getNameBytes()).trim());
                                }
                                
                            }
                            
                            i++;
                            j++;
                            countDone++;
                        } while ((lunmap.getMode() & 8) > 0 );
                        // (j-i)*20 is the offset of the chain's first descriptor: a 3-descriptor
                        // chain ending at j=7 starts at 80.
                        rc.add(new filterObject(Tool.getByte(output, (j-i)*20, 20), lvid,partition ,snapShotID , logicalChlNum, scsiID, lun, mapMode,hostIDInt,idmaskhostIDInt,name,index++,this));
                    }
                    
                }
            }
        }
        return rc;
    }
    
    
    /**
     * Clear Scheduled Task
     */
    public synchronized void clearScheduledTask(int seqNum, int time) throws AgentException, EIException {
        // Command 3 with the task's sequence number and time in two 4-byte fields.
        byte[] para = new byte[4 + 4];
        byte[] output = new byte[8];
        
        Tool.setValue(para, seqNum, 0, 4);
        Tool.setValue(para, time, 4, 4);
        
        agent.ndPassThrough(cmd.getScheduledTask(3, para), output, deviceID);
        chkStatus(output);
    }
    
    /*
     * Get Schedule Value List
     */
    public synchronized int[] getScheduleValueList(int type) throws AgentException, EIException {
        // For types 0 and 12 the request carries the task name "MediaScan" after an 8-byte header,
        // with its length and the offset 20 in the first two fields. Results by type: type 0 gives
        // the byte at 12. Types 12 and 20 give entry count, entry length, extra fields, then the
        // entries from byte 20 or 24. Example: type 12 with 3 entries of 2 bytes reads entries at
        // 20, 22 and 24. Other types return null.
        byte output[] = new byte[512 * 2];
        byte[] para = null;
        int TISL = 0;
        int TISO = 0;
        switch (type) {
            case 0 :
            case 12 :
                String str = "MediaScan";
                TISL = str.length();
                TISO = 8 + 12;
                para = new byte[8 + TISL];
                Tool.setValue(para, ("MediaScan").getBytes(), TISO - 12, TISL);
                
                break;
            default :
                para = new byte[8];
                break;
        }
        int command = 2;
        Tool.setValue(para, TISL, 0, 2);
        Tool.setValue(para, TISO, 2, 2);
        Tool.setValue(para, type, 4, 1);
        Tool.setValue(para, 0, 5, 3);
        
        agent.ndPassThrough(cmd.getScheduledTask(command, para), output, deviceID);
        
        chkStatus(output);
        int MONC = 0;
        int MONL = 0;
        int rc[] = null;
        
        switch (type) {
            case 0 :
                rc = new int[1];
                rc[0] = Tool.getInt(output, 8 * 1 + 4, 1);
                break;
            case 12 :
                MONC = Tool.getInt(output, 8 * 1 + 4, 2);
                MONL = Tool.getInt(output, 8 * 1 + 4 + 2 * 1, 1);
                rc = new int[3 + MONC];
                for (int i = 0; i < MONC; i++)
                    rc[3 + i] = Tool.getInt(output, 8 * 2 + 4 * 1 + i * MONL, MONL);
                rc[0] = MONC;
                rc[1] = MONL;
                rc[2] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1, 1);
                break;
            case 20 :
                MONC = Tool.getInt(output, 8 * 1 + 4, 2);
                MONL = Tool.getInt(output, 8 * 1 + 4 + 2 * 1, 1);
                rc = new int[5 + MONC];
                for (int i = 0; i < MONC; i++)
                    rc[5 + i] = Tool.getInt(output, 8 * 2 + 4 * 2 + i * MONL, MONL);
                rc[0] = MONC;
                rc[1] = MONL;
                rc[2] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1, 2);
                rc[3] = Tool.getInt(output, 8 * 1 + 4 + 4 * 1 + 2, 2);
                rc[4] = Tool.getInt(output, 8 * 2 + 4 * 1, 4);
                
                break;
        }
        return rc;
    }
    
    /* 
     * Get Scheduled Task List 
     */
    public synchronized Vector getScheduledTaskList() throws AgentException, EIException {
        // Element 0 of the result is the sequence number, followed by the ScheduleDescriptor
        // objects. A first request with zeros learns the sequence number and task count. A second
        // request fetches that many descriptors, each with its length in the byte at +2, starting
        // at offset 20.
        Vector v = new Vector();
        byte[] output = new byte[(8 + 8)];
        byte[] para = new byte[4 + 8];
        Tool.setValue(para, 0, 0, 4);
        Tool.setValue(para, 0, 4, 4);
        Tool.setValue(para, 0, 8, 4);
        
        agent.ndPassThrough(cmd.getScheduledTask(0, para), output, deviceID);
        chkStatus(output);
        int seqNum = Tool.getInt(output, 8 * 1, 4);
        v.add(new Integer(seqNum));
        int count = Tool.getInt(output, 12, 4);
        Tool.printHexBytes(output, "task out " + seqNum + ", " + count);
        if (count > 0) {
            output = new byte[8 * 256];
            para = new byte[4 + 8];
            Tool.setValue(para, seqNum, 0, 4);
            Tool.setValue(para, count, 4, 4);
            Tool.setValue(para, 0, 8, 4);
            agent.ndPassThrough(cmd.getScheduledTask(0, para), output, deviceID);
            Tool.printHexBytes(output, "get tasks list out");
            chkStatus(output);
            int i = 0;
            int offset = 8 + 12;
            while (i < count) {
                int length = Tool.getInt(output, offset + 2, 1);
                Tool.printHexBytes(Tool.getByte(output, offset, length), "get tasks list out");
                v.add(new ScheduleDescriptor(Tool.getByte(output, offset, length), this));
                i++;
                offset += length;
            }
            System.out.println("get tasks " + (v.size() - 1));
        }
        
        return v;
    }
    
    /**
     *  Set Media Scan Schedule */
    public synchronized void setMediaScanSchedule(int seqNum, int id, boolean activeTask, long beginTime,
            int period, boolean concurrent, int interval, int file, int argv[]) throws AgentException, EIException {
        // The descriptor part is built separately and then wrapped in the generic scheduled-task
        // request.
        byte[] descriptData = cmd.setMediaScanSchedule(interval,file,concurrent, argv);
        byte[] output = new byte[8];
        agent.ndPassThrough(cmd.setScheduledTask(seqNum, id, activeTask, beginTime, period, descriptData), output, deviceID);
        chkStatus(output);
    }
    
    
    /* 
     * Create and Get Logical Volume 
     */
    public synchronized LogicalVolume createAndGetLogicalVolume347(ArrayList logicalDrives, int cachePolicy, int assignCtlr, int composeMode, int index) throws
    AgentException, EIException {
        // Sends an 8-byte header plus each member drive id in 4 bytes, then reads the new volume
        // back in the 108-byte format.
        byte[] buffer = new byte[8 + 4 * logicalDrives.size()];
        byte[] output = new byte[8 + 4];
        Tool.setValue(buffer, 0, 0, 4);
        Tool.setValue(buffer, logicalDrives.size(), 4, 1);
        // Compose mode is sent only with 3.51-level support; otherwise the byte is 0.
        if(!support351FW)
            Tool.setValue(buffer, 0, 5, 1);
        else
            Tool.setValue(buffer, composeMode, 5, 1);
        // The attribute byte is cachePolicy << 5 | assignCtlr << 7, so 1 and 1 give 0xA0.
        int logicalVolumeAttribute = (cachePolicy << 5) | (assignCtlr << 7);
        Tool.setValue(buffer, logicalVolumeAttribute, 6, 1);
        Tool.setValue(buffer, 0, 7, 1);
        
        for (int i = 0; i < logicalDrives.size(); i++) {
            LogicalDrive logicalDrive = (LogicalDrive) logicalDrives.get(i);
            Tool.setValue(buffer, logicalDrive.getLogicalDriveID(), 8 + i * 4, 4);
        }
        
        agent.ndPassThrough(cmd.setLogicalVolume(buffer), output, deviceID);
        
        chkStatus(output);
        long id = Tool.getLong(output, 8, 4);
        byte lv[] = new byte[108];
        getLogicalVolume(id, lv);
        LogicalVolume logicalVolume = new LogicalVolume347(Tool.shiftByte(lv, 8), this);
        dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).add(logicalVolume);
        
        return logicalVolume;
    }
    
    
    
    /**
     * Uses the 60-byte creation layout of createAndGetLogicalDrive347, with member entries holding
     * logical drive ids. The created entry is read back through the logical-drive request and must
     * carry bit 0x80 in byte 3.
     */
    public synchronized LogicalVolume createAndGetLogicalVolume349(int ldRaidLevel, int ldQueSizeTier,
            int ldPassthruTier, int stripeSize, boolean mapLun, boolean mapSpare, boolean mapPartition,
            boolean initOnline, int cachePolicy, int assignCtlr, long size,
            ArrayList logicalDrives, int spareCount,int reserve,int index) throws AgentException, EIException {
        byte[] output = new byte[8 + 4];
        byte[] buffer = new byte[60 + 4 * logicalDrives.size()];
        int flgByte = 0x00;
        int testByte = 0x01;
        Tool.setValue(buffer, flgByte, 0, 1);
        Tool.setValue(buffer, testByte, 1, 1);
        Tool.setValue(buffer, 0x00, 2, 1);
        flgByte = 0x00;
        // This bit in byte 3 marks the entry as a volume; the read-back check tests the same bit.
        flgByte |= 0x80;// D7: logical volume entry
        Tool.setValue(buffer, flgByte, 3, 1);
        Tool.setValue(buffer, 0x00, 4, 4);
        Tool.setValue(buffer, (byte) stripeSize, 8, 1);
        Tool.setValue(buffer, 0x00, 9, 1);
        int totalMemLD_LVNum = logicalDrives.size();
        Tool.setValue(buffer, totalMemLD_LVNum, 10, 2);
        Tool.setValue(buffer, ldRaidLevel, 12, 1);
        Tool.setValue(buffer, ldQueSizeTier, 13, 1);
        Tool.setValue(buffer, ldPassthruTier, 14, 2);
        Tool.setValue(buffer, (long) size << 11, 16, 8);
        int flag = 0x00;
        int addFlag = 0x00;
        int initLdFlag = 0x00;
        if (initOnline) flag |= 0x01;
        Tool.setValue(buffer, flag, 24, 2);
        if (mapLun) addFlag |= 0x01;
        if (mapSpare) addFlag |= 0x02;
        if (mapPartition) addFlag |= 0x04;
        Tool.setValue(buffer, addFlag, 26, 2);
        initLdFlag |= cachePolicy;
        initLdFlag |= (assignCtlr == 0)?8:12;
        Tool.setValue(buffer, initLdFlag, 28, 4);
        Tool.setValue(buffer, index, 32, 2);
        Tool.setValue(buffer, 0, 34, 2);
        Tool.setValue(buffer, spareCount, 36, 2);
        Tool.setValue(buffer, 0, 38, 1);
        Tool.setValue(buffer, reserve, 39, 1);
        Tool.setValue(buffer, 0x00, 40, 16);
        int TNU = totalMemLD_LVNum + spareCount;
        Tool.setValue(buffer, TNU, 56, 2);
        Tool.setValue(buffer, 60, 58, 2);
        int offset = 60;
        for (int i = 0; i < logicalDrives.size(); i++) {
            LogicalDrive logicalDrive = (LogicalDrive) logicalDrives.get(i);
            Tool.setValue(buffer, logicalDrive.getLogicalDriveID(), offset + i * 4, 4);
        }
        
        agent.ndPassThrough(cmd.setNewLogicalDrive347(buffer), output, deviceID);
        chkStatus(output);
        
        long logicalVolumeId = Tool.getLong(output, 8, 4);
        output = new byte[132];
        getLogicalDrive347(logicalVolumeId, output);
        
        chkStatus(output);
        
        LogicalVolume349 logicalVolume = new LogicalVolume349(Tool.shiftByte(output, 8), this);
        if ((Tool.getInt(logicalVolume.source, 3, 1) & 0x80) != 0x80) throw new EIException(98, "Get Logical Volume 349, the return entry is LD !");
        
        ArrayList logicalVolumes = dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
        logicalVolumes.add(logicalVolume);
        return logicalVolume;
    }
    
    
    /* 
     * Set Logical Volume Write Policy 
     */
    public synchronized void setLogicalVolumeWritePolicy(Object lv_ld, int cachePolicy) throws AgentException, EIException {
        // Older firmware sets item 8 (24 - 0x10) with mask 0x60 and the policy shifted into bit 5,
        // so policy 3 sends 0x60. 3.49-level firmware handles volumes through
        // setLogicalDriveWritePolicy.
        if (!support349FW) {
            byte[] buffer = new byte[12];
            byte[] output = new byte[8];
            Tool.setValue(buffer, 24 - 0x10, 0, 4);
            Tool.setValue(buffer, 0x60, 4, 4);
            Tool.setValue(buffer, cachePolicy << 5, 8, 4);
            agent.ndPassThrough(cmd.setLogicalVolume(((LogicalVolume) lv_ld).getId(), buffer), output, deviceID);
            chkStatus(output);
        } else setLogicalDriveWritePolicy(lv_ld, cachePolicy);
    }
    
    /* 
     * Set Logical Volume Assign Controller 
     */
    public synchronized void setLogicalVolumeAssignController(Object lv_ld, int assignCtlr) throws AgentException, EIException {
        // Older firmware sets item 8 with mask 0x80 and the controller in bit 7; newer firmware
        // delegates to setLogicalDriveAssignController.
        if (!support349FW) {
            byte[] buffer = new byte[12];
            byte[] output = new byte[8];
            Tool.setValue(buffer, 24 - 0x10, 0, 4);
            Tool.setValue(buffer, 0x80, 4, 4);
            Tool.setValue(buffer, assignCtlr << 7, 8, 4);
            agent.ndPassThrough(cmd.setLogicalVolume(((LogicalVolume) lv_ld).getId(), buffer), output, deviceID);
            chkStatus(output);
        } else setLogicalDriveAssignController(lv_ld, assignCtlr);
    }
    
    /* 
     * Set Logical Volume Expand Size 
     */
    public synchronized void setLogicalVolumeExpandSize(LogicalVolume lv, int sizeUnit, long size, boolean batch) throws AgentException, EIException {
        byte[] output = new byte[8];
        if (!support349FW) {
            // The size is shifted left by 20 minus sizeUnit: with sizeUnit 9 a size of 5 becomes
            // 10240, and with 0 it is multiplied by 1048576.
            agent.ndPassThrough(cmd.setLogicalVolume(lv.getId(), (size) << (20 - sizeUnit)), output, deviceID);
        } else {
            int id = -1;
            id=lv.getId();
            agent.ndPassThrough(cmd.expandLogicalDrive(false, id, (size) << (20 - sizeUnit), batch), output, deviceID);
        }
        chkStatus(output);
    }
    
    /* 
     * Delete Logical Volume 
     */
    public synchronized void deleteLogicalVolume(LogicalVolume LV) throws AgentException, EIException {
        // The reply buffer is 8 bytes; the volume leaves the cache only after a successful status.
        byte[] output = new byte[12 - 4];
        int id=LV.getId();
        if (!support349FW)
            agent.ndPassThrough(cmd.deleteLogicalVolume(id), output, deviceID);
        else
            agent.ndPassThrough(cmd.deleteLogicalDrive(id), output, deviceID);
        
        chkStatus(output);
        ArrayList list = dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
        
        list.remove(LV);
    }
    
    /* 
     * Set Rs232 Baudrate 
     */
    public synchronized void setRs232Baudrate(int port, int value) throws AgentException, EIException {
        byte[] output = new byte[12];
        
        agent.ndPassThrough(cmd.setRs232Baudrate(port, value), output, deviceID);
        chkStatus(output);
    }
    
    /* 
     * Set Rs232 Termination 
     */
    public synchronized void setRs232Termination(int port, int value) throws AgentException, EIException {
        byte[] output = new byte[12];
        
        agent.ndPassThrough(cmd.setRs232Termination(port, value), output, deviceID);
        chkStatus(output);
    }


    


    /**
     * Once the controller accepts the block, the SetPageData object updates the cached page
     * itself.
     */
    public synchronized void setPageData(SetPageData page) throws AgentException, EIException {
        byte[] outputData = new byte[12 + page.getSpecificBlockLength()];
        agent.ndPassThrough(page.getDataBlock(), outputData, deviceID);
        this.chkStatus(outputData);
        page.updatePageData(this);
    }

    public synchronized void setNetworkChannel(String ip, String mask,
            String gateway, int phyChNo, int ipType) throws AgentException, EIException {
        byte[] outputData = new byte[12];
        Channel[] lan = getNetworkChannel();
        int curIpType = -1;

        // Works out the current addressing type from the channel's IP entry list. Several entries
        // give 0, a single entry of 1, 2 or 3 gives that value, and no matching network channel
        // leaves -1. The current and requested types are both sent with the new addresses.
        for (int i=0;i<lan.length;i++)
        {
            if (lan[i].getPhysicalChannelNumber() == phyChNo) {
                ArrayList mechList = new ArrayList();
                lan[i].getIPEntry(mechList);
                if (mechList.size()>1)
                    curIpType = 0;
                else if (mechList.size() == 1) {
                    int type = ((Integer)mechList.get(0)).intValue();
                    if (type == 1)
                        curIpType = 1;
                    else if (type == 2)
                        curIpType = 2;
                    else if (type == 3)
                        curIpType = 3;
                }
            }
        }
        agent.ndPassThrough(cmd.setNetChannel(Tool.getIpByte(ip), Tool.
                                              getIpByte(mask),
                                              Tool.getIpByte(gateway), phyChNo,
                                              ipType, curIpType),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    /**
     * The block is the LD/LV id in 4 bytes and the partition number in one.
     */
    public synchronized void setHostLun(int chlLogicalNum, int scsiId, int lunNum, int startIdx, int desCount, int LdLvId, int partNum) throws
        AgentException, EIException {
        byte [] dataBlock = new byte[8];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, LdLvId, 0, 4);
        Tool.setValue(dataBlock, partNum, 4, 1);
        Tool.setValue(dataBlock, 0, 5, 3);
        agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lunNum, startIdx, desCount, dataBlock), outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    public synchronized void deleteHostLun(int chlLogicalNum, int scsiId, int lunNum) throws AgentException, EIException {
        byte [] outputData = new byte[8];
        agent.ndPassThrough(cmd.deleteScsiLun(chlLogicalNum, scsiId, lunNum), outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    /**
     * Mask and id are 16-digit hex strings whose byte pairs are stored in reverse order, so
     * "0011223344556677" becomes 77, 66 ... 00. The block is a run of 20-byte descriptors: the
     * target, an optional mask block when the mask is not all F, and one block per 8 name
     * characters, the last flagged 0x01 and the others 0x09. Example: an all-F mask and a
     * 10-character name give 3 blocks, with characters 0-7 at 32 and 8-9 at 52.
     */
    public synchronized void addHostLunFilter(int chlLogicalNum, int scsiId, int lun, int filterType, int writeMode, 
                                              int LdLvId, int partitionNo, String strMask, String strId, String strName) throws AgentException, EIException {
        byte [] mask = new byte[8];
        for (int i=7; i >= 0; i--)
            mask[7-i] = (byte)Integer.parseInt(strMask.substring(i*2, 2*(i+1)), 16);
        byte [] id = new byte[8];
        // With IQN support, strId is parsed as one hex integer and written into 8 bytes instead of
        // byte by byte.
        if (!supportIscsiIQN())
        {
            for (int i=7; i >= 0; i--)
                id[7-i] = (byte)Integer.parseInt(strId.substring(i*2, 2*(i+1)), 16);
        }
        // The name adds one descriptor per started group of 8 characters.
        int descriptor = (strMask.toLowerCase().equals("ffffffffffffffff")) ?
        		0 : 1 ; //no mask block when the mask is all ff
        int startDescriptor = descriptor;
        if (strName != null && strName.length() > 0) {
        	descriptor += (int) Math.floor(strName.length() / 8);
        	if (strName.length() % 8 != 0)
        		descriptor++;
        }
        //create blockdata
        byte [] dataBlock = new byte[20 * (descriptor + 1)];
        byte [] outputData = new byte[8];
        //set first 20 bytes
        Tool.setValue(dataBlock, filterType << 1 | writeMode << 2 | (descriptor == 0 ? 0 : 0x08), 0 , 1);
        Tool.setValue(dataBlock, 0, 1, 3);
        Tool.setValue(dataBlock, LdLvId, 4, 4);
        Tool.setValue(dataBlock, partitionNo, 8, 1);
        Tool.setValue(dataBlock, 0, 9, 3);
        if (!supportIscsiIQN())
            Tool.setValue(dataBlock, id, 12, 8);
        else
            Tool.setValue(dataBlock, Integer.parseInt(strId, 16), 12, 8);
        if (!strMask.toLowerCase().equals("ffffffffffffffff"))
        {
        	Tool.setValue(dataBlock, (strName != null && strName.length() > 0) ?
        			0x08 : 0, 20, 1);
        	Tool.setValue(dataBlock, 0, 21, 11);
        	Tool.setValue(dataBlock, mask, 32, mask.length);
        }
        //set additional 20 bytes if needed
        for (int i = startDescriptor + 1, j=0; i     <= descriptor; i++, j++) {
        	if (i == descriptor) 
        		Tool.setValue(dataBlock, 0x01, 20*i, 1);
        	else 
        		Tool.setValue(dataBlock, 0x09, 20*i, 1);
        	Tool.setValue(dataBlock, 0, 20*i + 1, 11);
        	int startIdx = j * 8;
        	int endIdx = startIdx + 8;
        	if (strName.length() <= endIdx)
        		endIdx = strName.length();
        	byte [] nameBlock = strName.substring(startIdx, endIdx).getBytes();
        	Tool.setValue(dataBlock, nameBlock, 20*i + 0x0c, endIdx - startIdx);
        }
        agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun, 0xFFFF, descriptor + 1, dataBlock), 
        		outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    /**
     * Writes one channel item addressed by physical number, with request type 0 and protocol 0.1.
     */
    public synchronized void setChannelParameter(Channel chl, int index, int mask, int value) throws
    AgentException, EIException {
    	byte [] dataBlock = new byte[12];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, index, 0, 4);
        Tool.setValue(dataBlock, mask, 4, 4);
        Tool.setValue(dataBlock, value, 8, 4);
        agent.ndPassThrough(cmd.setChannelData(chl.getPhysicalChannelNumber(), 0, 0, 1, dataBlock),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    /**
     * Uses protocol 0.2; a reply of status 0 with additional status 1 is also treated as a
     * failure.
     */
    public synchronized void setChannelIscsiGroup(Channel chl, int index, int mask, int value) throws
    AgentException, EIException {
    	int maj = 0;
        int min = 0x02;
    	byte [] dataBlock = new byte[12];
        byte [] outputData = new byte[8];
        Tool.setValue(dataBlock, index, 0, 4);
        Tool.setValue(dataBlock, mask, 4, 4);
        Tool.setValue(dataBlock, value, 8, 4);
        agent.ndPassThrough(cmd.setChannelData(chl.getPhysicalChannelNumber(), 0, maj, min, dataBlock),
                            outputData, deviceID);
        int op = Tool.getInt(outputData, 2, 2);
        int status = Tool.getInt(outputData, 4, 2);
        int addstatus = Tool.getInt(outputData, 6, 2);
        if (status == 0x00 && addstatus == 0x01)
        	throw new EIException(status, addstatus, op);
        this.chkStatus(outputData);
    }
    
    /**
     * Drive channels (mode bit 0 clear) send item 4 with the first primary ID, preceded by item 5
     * with the first secondary ID when there is one. Host channels send bitmaps in which each ID
     * sets bit (id mod 16), so IDs 17 and 20 give 0x12. Fibre channels add item 3, carrying the
     * group base (id / 16) shifted left 5, taken from the last ID processed.
     */
    public synchronized void setChannelScsiIds(Channel chl, int [] pids, int [] sids) throws
    AgentException, EIException {
    	int pidMap = 0;
    	int sidMap = 0;
    	int base = 0;
    	byte [] dataBlock = null;
        byte [] outputData = new byte[8];
        if ((chl.getChannelMode() & 1) == 0)
        {
        	int offset = 0;
        	if (sids != null && sids.length > 0) {
        		dataBlock = new byte[24];
        		Tool.setValue(dataBlock, 5, 0, 4);
        		Tool.setValue(dataBlock, 0, 4, 4);
        		Tool.setValue(dataBlock, sids[0], 8, 4);
        		offset = 12;
        	} else {
        		dataBlock = new byte[12];
        	}
        	Tool.setValue(dataBlock, 4, offset, 4);
            Tool.setValue(dataBlock, 0, offset + 4, 4);
            Tool.setValue(dataBlock, pids[0], offset + 8, 4);
        } else
        {
        	for (int i = 0; pids != null && i < pids.length; i++) {
        		// Integer division already truncates, so Math.ceil leaves the base unchanged: 20
        		// gives 1.
        		base = (int) Math.ceil(pids[i] / 16);
        		pidMap |=  1 << (pids[i] - base * 16);
        	}
        	for (int i = 0; sids != null && i < sids.length; i++) {
        		base = (int) Math.ceil(sids[i] / 16);
        		sidMap |=  1 << (sids[i] - base * 16);
        	}
            if (chl.getChannelType() == Channel.FIBER)
            	dataBlock = new byte[24];
            else
            	dataBlock = new byte[12];
            Tool.setValue(dataBlock, 4, 0, 4);
            Tool.setValue(dataBlock, 0, 4, 4);
            Tool.setValue(dataBlock, pidMap, 8, 2);
            Tool.setValue(dataBlock, sidMap, 10, 2);
            if (chl.getChannelType() == Channel.FIBER) {
            	Tool.setValue(dataBlock, 3, 12, 4);
            	Tool.setValue(dataBlock, 0, 16, 4);
            	Tool.setValue(dataBlock, base << 5, 20, 4);
            }
        }
        // Type 1 addresses a drive channel and type 2 a host channel, both by logical number; a
        // channel that is neither uses type 0 and its physical number.
        int type = (chl.getChannelMode() & 1) + 1;
        int chlNum = chl.getLogicalChannelNumber();
        if (!chl.isDrive() && !chl.isHost()) {
        	type = 0;
        	chlNum = chl.getPhysicalChannelNumber();
        }
        agent.ndPassThrough(cmd.setChannelData(chlNum, type, 1, 1, dataBlock),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }
    
    /**
     * Like setChannelScsiIds but with ready-made bytes. For drive channels idMap[0] is the primary
     * ID and idMap[1], when present, the secondary; for host channels the bytes are copied from
     * offset 8. Not synchronized.
     */
    public void setChannelScsiIdInMap(Channel chl, byte [] idMap) throws
    AgentException, EIException {
    	byte [] dataBlock = null;
        byte [] outputData = new byte[8];
        if ((chl.getChannelMode() & 1) == 0)
        {
        	int offset = 0;
        	if (idMap.length == 2) {
        		dataBlock = new byte[24];
        		Tool.setValue(dataBlock, 5, 0, 4);
        		Tool.setValue(dataBlock, 0, 4, 4);
        		Tool.setValue(dataBlock, idMap[1], 8, 4);
        		offset = 12;
        	} else {
        		dataBlock = new byte[12];
        	}
        	Tool.setValue(dataBlock, 4, offset, 4);
            Tool.setValue(dataBlock, 0, offset + 4, 4);
            Tool.setValue(dataBlock, idMap[0], offset + 8, 4);
        } else
        {
        	dataBlock = new byte[12];
            Tool.setValue(dataBlock, 4, 0, 4);
            Tool.setValue(dataBlock, 0, 4, 4);
        	Tool.setValue(dataBlock, idMap, 8, idMap.length);
        }
        	int type = (chl.getChannelMode() & 1) + 1;
            agent.ndPassThrough(cmd.setChannelData(chl.getLogicalChannelNumber(), type, 1, 1, dataBlock),
                    outputData, deviceID);
            this.chkStatus(outputData);
    }
    
    /**
     * Builds 12-byte blocks: the id with reversed byte pairs and a 0xFF mask byte, then one block
     * per 8 characters of the name, the last flagged 0x01 and the others 0x09. The first block
     * always carries 0x08. Example: a 20-character name makes 3 name blocks, 48 bytes in all.
     */
    public synchronized void addWwn(String strId, String strName) throws
    AgentException, EIException {
        byte [] id = new byte[8];
        for (int i=7; i >= 0; i--)
            id[7-i] = (byte)Integer.parseInt(strId.substring(i*2, 2*(i+1)), 16);
        int descriptor = (int) Math.floor(strName.length() / 8);
        if (strName.length() % 8 != 0)
        	descriptor++;
        //create blockdata
        byte [] dataBlock = new byte[12 * (descriptor + 1)];
        byte [] outputData = new byte[8];
        //set first 12 bytes
        Tool.setValue(dataBlock, 0x08, 0 , 1);
        Tool.setValue(dataBlock, 0x00, 1, 1);   //0x00
        Tool.setValue(dataBlock, 0xff, 2, 1);   //mask is all 0xff
        Tool.setValue(dataBlock, 0x00, 3, 1);   //0x00
        Tool.setValue(dataBlock, id, 4, 8);
        //set additional blocks
        for (int i = 1; i     <= descriptor; i++) {
        	if (i == descriptor) 
        		Tool.setValue(dataBlock, 0x01, 12*i, 1);
        	else 
        		Tool.setValue(dataBlock, 0x09, 12*i, 1);
        	Tool.setValue(dataBlock, 0, 12*i + 1, 3);
        	int startIdx = (i - 1) * 8;
        	int endIdx = startIdx + 8;
        	if (strName.length() <= endIdx)
        		endIdx = strName.length();
        	byte [] nameBlock = strName.substring(startIdx, endIdx).getBytes();
        	Tool.setValue(dataBlock, nameBlock, 12*i+ 4, endIdx - startIdx);
        }
        agent.ndPassThrough(cmd.addWwn(descriptor + 1, dataBlock), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void deleteWwn(int entryIndex) throws
    AgentException, EIException {
        byte [] outputData = new byte[8];
        agent.ndPassThrough(cmd.deleteWwn(entryIndex), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void scanScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.identifyScsiDevice(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void scanScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.scanScsiDevice(logicalChannelNumber, scsiId, scisLun, operation),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void addClearScsiDevice(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.addClearScsiDevice(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void lowLevelFormatDrive(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.lowLevelFormatDrive(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
    }

    /**
     * Returns the 2-byte field at 6 and the byte at 8.
     */
    public synchronized int[] getFormatReadWriteStatus(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action),
                            outputData, deviceID);
        this.chkStatus(outputData);
        int[] ret = new int[2];
        ret[0] = Tool.getInt(outputData, 6, 2);
        ret[1] = Tool.getInt(outputData, 8, 1);
        return ret;
    }

    public synchronized void
            readWriteTestDrive(int logicalChannelNumber,
                               int scsiId, int scisLun, int operation,
                               int action, int modeFlag) throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.readWriteTestDrive(logicalChannelNumber, scsiId, scisLun, operation, action, modeFlag), outputData, deviceID);
        this.chkStatus(outputData);
    }

    public synchronized void driveFormatReadWriteOp(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action), outputData, deviceID);
        this.chkStatus(outputData);
    }

    /**
     * Returns [-1, -1] unless the additional status in bytes 6-7 is 1. Otherwise the completion
     * value is the low 12 bits of bytes 14-15 and the method is byte 9.
     */
    public synchronized int[] getFormatReadWriteProgress(int logicalChannelNumber,
            int scsiId, int scisLun, int operation,
            int action) throws AgentException, EIException {
        byte[] outputData = new byte[16];
        agent.ndPassThrough(cmd.getFormatReadWriteTestStatus(logicalChannelNumber, scsiId, scisLun, operation, action), outputData, deviceID);
        if (Tool.getInt(outputData, 6, 2) != 1) { //status
            int[] ret = new int[2];
            ret[0] = -1;
            ret[1] = -1;
            return ret;
        }
        this.chkStatus(outputData);
        int[] ret = new int[2];
        ret[0] = Tool.getInt(outputData, 14, 2) & 0x0FFF; //complete
        ret[1] = Tool.getInt(outputData, 9, 1); //method
        return ret;
    }

    /**
     * The event data read here is checked for status but not returned.
     */
    public synchronized void readEvent(int source, int severity, int index) throws
            AgentException, EIException {
        byte[] outputData = new byte[256];
        agent.ndPassThrough(cmd.readEvent(source, severity, index), outputData, deviceID);
        this.chkStatus(outputData);
    }

    /**
     * Returns the additional status word at bytes 6-7 as the service state.
     */
    public synchronized int getServiceStatus() throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(cmd.miscGetService(0), outputData, deviceID);
        this.chkStatus(outputData);
        return Tool.getInt(outputData, 6, 2);
    }

    public synchronized void setServiceStatus() throws AgentException, EIException {
        byte[] outputData = new byte[8];
        agent.ndPassThrough(this.cmd.miscGetService(1), outputData, deviceID);
        this.chkStatus(outputData);
    }

    /**
     * The no-argument form fills this object's own map; with update set, the full form pauses 25
     * ms after each device.
     */
    public void initAllSAFTEDevices() throws AgentException, EIException {
        initAllSAFTEDevices(this.SAFTEDevices);
    }

    public synchronized void initAllSAFTEDevices(ConcurrentHashMap SAFTEDevices) throws AgentException,
            EIException {
       initAllSAFTEDevices(SAFTEDevices, false);
    }

    /**
     * get unit descriptor list.
     * get unit configuration.
     * get device descriptor list.
     * get device configuration.
     * get device status.
     */
     public synchronized void initAllSAFTEDevices(
            ConcurrentHashMap SAFTEDevices, boolean update) throws
            AgentException, EIException {
        // Clears the map, then proceeds only when bit 0 of the target capabilities is set. I2C
        // units are numbered in discovery order. An SES unit on a SATA, SAS or PATA channel that
        // is not the first SES unit takes index 0, and every type-4 unit already in the map moves
        // up by one. Only units with type code 4 or below get devices, each read with its
        // configuration, status and FRU-ID.
        int[] unitDescriptor;
        int[] deviceDescriptor;
        SAFTEUnit unit;
        SAFTEDevice device;
        CopyOnWriteArrayList values;
        int I2CIndex = 0;
        int SESIndex = 0;
        SAFTEDevices.clear();
        // bit 0 of the target capabilities: SAF-TE units are available
        if ((this.getTargetCapabilities(0) & 1) == 1) {
        	if ((unitDescriptor = this.getLogicalUnitDescriptor()) != null)
        
        for (int i = 0; i < unitDescriptor.length; i++) {
            byte[] unitConfig = new byte[512];
            this.getLogicalUnitConfiguration(unitDescriptor[i], unitConfig);
            unit = new SAFTEUnit(this, unitConfig, unitDescriptor[i]);
            if (unit.typeCode == 0x03) {
                unit.I2CIndex = I2CIndex;
                I2CIndex++;
            } else if (unit.typeCode == 0x04) {
            	ArrayList chls = this.dataManager.getEIObjects(DataManager.CHANNELS);
            	boolean isEnclosure = false;
            	for (int c = 0; chls != null && c < chls.size(); c++) {
            		Channel chl = (Channel) chls.get(c);
            		if (chl.getPhysicalChannelNumber() == unit.channelNum) {
            			int chlType = chl.getChannelType();
                		if (chlType == Channel.SATA ||
                			chlType == Channel.SAS || 
                			chlType == Channel.PATA) {
                			isEnclosure = true;
                			break;
                		}
            		}
            	}
                // Example: unit A on another channel takes index 0; unit B on a SAS channel then
                // takes 0, and A, already in the map, becomes 1.
                unit.SESIndex = SESIndex;
                if (isEnclosure) {
                    if (SESIndex > 0) {
                    	unit.SESIndex = 0;
                        Iterator units = SAFTEDevices.keySet().iterator();
                        while (units.hasNext()) {
                            SAFTEUnit myUnit = (SAFTEUnit) units.next();
                            if (myUnit.typeCode == 0x04)
                                myUnit.SESIndex++;
                        }
                    }
                }   
                SESIndex++;
            }
            if (unit.typeCode <= 0x04) {
                if ((deviceDescriptor = this.getDeviceDescriptor(
                        unitDescriptor[i])) != null) {
                    for (int j = 0; j < deviceDescriptor.length; j++) {
                        byte[] deviceConfig = new byte[512];
                        this.getDeviceConfiguration(deviceDescriptor[j],
                                deviceConfig);
                        device = new SAFTEDevice(this, deviceConfig,
                                deviceDescriptor[j], unit).getDevice();
                        this.getDeviceStatus(device);
                        // Type 0x0b devices use FRU-ID type 0x22, and a failure marks FRU-ID
                        // unsupported; other devices try type 0x32 and ignore a failure.
                        if (device.typeCode == 0x0b){
                        	try {
                                this.getDeviceConfigurationFruId(device, 0x22);
                            } catch (EIException ee) {
                            	supportFruId = false;
                            }
                        } else {
                        	try {
                        		this.getDeviceConfigurationFruId(device, 0x32);
                            } catch (EIException ee) {}
                        }
                        try {
	                        if ((values = (CopyOnWriteArrayList) SAFTEDevices.
	                             get(unit)) == null) {
	                            values = new CopyOnWriteArrayList();
	                            SAFTEDevices.put(unit, values);
	                        }
	                        values.add(device);
                        } catch (Exception ex) {
                        	ex.printStackTrace();
                        }
                        if (update)
                        	try {
                        		Thread.sleep(25);
                        	} catch (Exception ex) {}
                    }
                }
            }
        }
      }
    }

    /**
     * The capability word is 2 bytes at offset 32: 12 bytes of reply header, 8 of target header,
     * then field offset 12.
     */
    public synchronized int getTargetCapabilities(int type) throws
            AgentException, EIException {
        int rc = 0;

        byte[] output = new byte[44];
        this.getControllerConfiguration(1, 1, tcmd.getTargetConfiguration(type), 
        							  output);
        rc = Tool.getInt(output, 12 + 8 + 12, 2);
        return rc;
    }

    /**
     * The count is at byte 30, and each descriptor is 4 bytes in an 8-byte slot starting at byte
     * 32.
     */
    public synchronized int[] getLogicalUnitDescriptor() throws AgentException, EIException {
        int[] rc = null;

        int type = 1; //all descriptor
        int classQualifier = 0; //no filter

        byte[] output = new byte[268];
        this.getControllerConfiguration(1, 
        								1, tcmd.getLogicalUnitDescriptor(type, 
        													  classQualifier), output);
        int count = Tool.getInt(output, 10 + 8 + 12, 2);
        rc = new int[count];
        for (int i = 0; i < count; i++) {
            rc[i] = Tool.getInt(output, 12 + 8 * i + 8 + 12, 4);
        }
        return rc;
    }




    /**
     * The count is at byte 34, and descriptors are 4-byte values every 8 bytes from byte 36.
     */
    public synchronized int[] getDeviceDescriptor(int unitDescriptor) throws AgentException,
        EIException {
        int byteOffset = 0x08;
        int deviceNum, rc[] = null;
        int type = 0x01;
        byte[] output = new byte[524];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getDeviceDescriptor(type, unitDescriptor),
                                        output);
        deviceNum = (int) Tool.getInt(output, 14 + byteOffset + 12, 2);
        rc = new int[deviceNum];
        for (int i = 0; i < deviceNum; i++) {
            rc[i] = (int) Tool.getInt(output, 16 + byteOffset + 8 * i + 12, 4);
        }
        return rc;
    }

    /**
     * The reply header is dropped by copying from offset 12, so outputData receives only the
     * payload.
     */
    public synchronized void getGeneralUpdateSeqNum(byte[] outputData) throws AgentException,
        EIException {
        byte[] out = new byte[outputData.length + 12];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getGeneralUpdateSeqNum(), out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    /**
     *
     * @param descriptor :Shortened Descriptor or Unit Descriptor (LUN in low word), bit 31 of word 1 is set (L) then bit 30 of word 1 is set (S)
     * @param outputData
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getLogicalUnitConfiguration(int descriptor, byte[] outputData) throws
        AgentException, EIException {
        byte[] out = new byte[outputData.length + 12];
        // The type passed to tcmd is this object's type field, as no local or parameter of that
        // name exists here.
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getLogicalUnitConfiguration(type, descriptor), out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    /**
     *
     * @param descriptor , Unit Descriptor or Shortened Descriptor
     * @param outputData
     * @throws AgentException
     * @throws EIException
     */
    public synchronized void getDeviceConfiguration(int descriptor, byte[] outputData) throws
        AgentException, EIException {
        byte[] out = new byte[outputData.length + 12];
        this.getControllerConfiguration(0x01, 0x01, tcmd.getDeviceConfiguration(type, descriptor),
                                        out);
        System.arraycopy(out, 12, outputData, 0, outputData.length);
    }

    public synchronized void getDeviceConfigurationFruId(SAFTEDevice device, int type) throws
        AgentException, EIException {
        byte[] out = new byte[268];

        int totalLength = 0;
        //Query the FRU-ID size in SEP
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceConfigurationFruId(type, device.descriptor, 0,
            0), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                  Integer.toHexString(status).toUpperCase());
        }
        totalLength = device.getFruIdTotalLength(output);

        //Get all FRU-ID content
        int len = 512;
        int offset = 0;
        while (totalLength > 0) {
            out = new byte[552];
            this.getControllerConfiguration(0x01, 0x01,
                                            tcmd.getDeviceConfigurationFruId(type,
                device.descriptor, len, offset), out);
            output = tool.Tool.shiftByte(out, 12);
            status = (int) Tool.getInt(out, 16, 2);
            if (status != 0) {
                throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                      Integer.toHexString(status).toUpperCase());
            }

            device.parseFruId(output, offset);

            offset += len;
            totalLength -= len;
            out = null;
        }

        if (type == 0x22) {
            device.safteFruId = new SafteFruId(device.getFruIdByteArray(), this);
        }

    }

    public synchronized void getDeviceConfigurationFruId_OEM(SAFTEDevice device, int fruIdType) throws
        AgentException, EIException {
        byte[] out = new byte[268];

        int offset = 0;
        int totalLength = 0;
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceConfigurationFruId_OEM(0x22, device.descriptor,
            0, fruIdType, offset), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                  Integer.toHexString(status).toUpperCase());
        }

        totalLength = device.getFruIdTotalLength_OEM(output);
        int len = 512;
        while (totalLength > 0) {
            out = new byte[552];
            this.getControllerConfiguration(0x01, 0x01,
                                            tcmd.getDeviceConfigurationFruId_OEM(0x22,
                device.descriptor, len, 0x01, offset), out);
            byte[] output1 = tool.Tool.shiftByte(out, 12);
            status = (int) Tool.getInt(out, 16, 2);
            if (status != 0) {
                throw new EIException(1, "General Targent Get FRU-ID Cmd Error:" +
                                      Integer.toHexString(status).toUpperCase());
            }

            device.parseFruId_OEM(output1, offset);
            offset += len;
            totalLength -= len;
            out = null;
        }

        device.safteFruId = new SafteFruId(device.getFruIdByteArray(), this);

    }

    public synchronized void getDeviceStatus(SAFTEDevice device) throws AgentException, EIException {
        byte[] out = new byte[268];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.getDeviceStatus(device.descriptor,
                                                             device.dataFormatRevMaj,
                                                             device.dataFormatRevMin), out);
        byte[] output = tool.Tool.shiftByte(out, 12);
        device.parseStatus(output);
    }

    public synchronized void setDeviceConfiguration(int type, int descriptor, int index,
                                                    long value) throws AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfiguration(type, descriptor, index, value),
                                        out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0 && status != index) {
            throw new EIException(1, "General Targent Set Cmd Error");
        }
    }

    public synchronized void setDeviceConfigurationModeValue(int type, int descriptor, int index,
        int mask, long value) throws AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationModeValue(type, descriptor,
            index, mask, value), out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0 && status != index) {
            throw new EIException(1, "General Targent Set Cmd Mod Val Error");
        }
    }

    public synchronized void setDeviceConfigurationFruId(int descriptor, byte[] FruId) throws
        AgentException, EIException {
        byte[] out = new byte[24];
        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor,
                                            FruId.length), out);
        int status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID First Cmd Error");
        }

        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor, FruId),
                                        out);
        status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID Subsequent Cmd Error");
        }

        this.getControllerConfiguration(0x01, 0x01,
                                        tcmd.setDeviceConfigurationFruId(0x22, descriptor, 0), out);
        status = (int) Tool.getInt(out, 16, 2);
        if (status != 0) {
            throw new EIException(1, "General Targent Set FRU-ID finish Cmd Error");
        }

    }

    public void setPollSafteDevicesStatus(long magicNo,
                                                  boolean canDoPollSafteDevs) {
        agent.io.setSESPollThreadUpdateSafteDeviceStatus(magicNo,
                canDoPollSafteDevs);
    }



       /**
            * Fill ATA Pass Through CmdCDB for Read or Write.
            * @param dataLength int
            * @return byte[]
            */
           public byte[] fillATA_PassthroughCmdCDB(int dataLength) {
               byte b[] = new byte[27];
               java.util.Arrays.fill(b, (byte) 0x00);
               b[2] = (byte) 0x02;
               b[4] = (byte) 0x07;
               b[5] = (byte) 0x07;
               b[7] = (byte) 0x07;
               b[9] = (byte) (dataLength & 0xFF);   // low byte of the data length
               b[11] = (byte) ( (dataLength >> 8) & 0xFF);   // high byte of the data length
               b[19] = (byte) 0x92;

                //Set even indexes 6..18 and indexes 20..26 to 1..7.
               for (int i = 0; i < 7; i++) {
                   b[6 + i * 2] = (byte) (i + 1);
                   b[20 + i] = (byte) (i + 1);
               }

               return b;
           }

    /**
     * Issue Simple Cmd, it issues a SCSI cmd in one operation.
     */
    public synchronized long issueSimpleCmd(int logChlNo,
                                            int deviceId,
                                            int deviceLUN, int Options, int senseDataLen,
                                            int dataTransferLen,
                                            int cmdTomeout,
                                            byte[] CDB_data) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[24 + CDB_data.length];
        byte[] outputData = new byte[20];
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        dataBlock[8] = (byte) logChlNo;
        dataBlock[9] = (byte) deviceId;
        dataBlock[10] = (byte) deviceLUN;
        dataBlock[12] = (byte) Options;
        dataBlock[14] = (byte) CDB_data.length;
        dataBlock[15] = (byte) senseDataLen;
        Tool.setValue(dataBlock, dataTransferLen, 16, 4);
        Tool.setValue(dataBlock, cmdTomeout, 20, 4);
        System.arraycopy(CDB_data, 0, dataBlock, 24, CDB_data.length);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(1, dataBlock), outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
        long cmdTag = (long) Tool.getLong(outputData, 12, 8);
        return cmdTag;
    }

    public synchronized int[] issueScsiCmdSend(long cmdTag, int offset, int dataLen,
                                               byte[] data, int dataOffset) throws
        AgentException, IssueScsiCmdException {
        byte[] dataBlock = new byte[24 + dataLen];
        byte[] outputData = new byte[28];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        Tool.setValue(dataBlock, dataLen, 20, 4);
        if (dataLen != 0 && data != null) {
            System.arraycopy(data, dataOffset, dataBlock, 24, dataLen);
        }
        this.agent.ndPassThrough(this.cmd.setIssueSCSICmd(2,
                                                          dataBlock), outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
        int[] offsetAndCopiedLen = new int[2];
        offsetAndCopiedLen[0] = (int) Tool.getInt(outputData, 20, 4);
        offsetAndCopiedLen[1] = (int) Tool.getInt(outputData, 24, 4);
        return offsetAndCopiedLen;
    }

    public synchronized int[] issueScsiCmdRecv(long cmdTag, int offset, int maxLength) throws
        AgentException, IssueScsiCmdException {
        byte[] dataBlock = new byte[24];
        byte[] outputData = new byte[28 + maxLength];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        Tool.setValue(dataBlock, maxLength, 20, 4);
        this.agent.ndPassThrough( (this.cmd.setIssueSCSICmd(3,
            dataBlock)), outputData, deviceID);

        chkIssueScsiCmdStatus(outputData);
        int[] offsetAndCopiedLen = new int[2];
        offsetAndCopiedLen[0] = (int) Tool.getInt(outputData, 20, 4);
        offsetAndCopiedLen[1] = (int) Tool.getInt(outputData, 24, 4);
        if (maxLength != 0) {
            issuerecvData = new byte[maxLength];
            System.arraycopy(outputData, 28, issuerecvData, 0, maxLength);
        }

        return offsetAndCopiedLen;
    }

    public synchronized byte[] issueScsiCmdGetResp(long cmdTag, int timeout,
                                                   int senseLen) throws AgentException,
        IssueScsiCmdException {
        byte[] senseData = new byte[senseLen];
        byte[] dataBlock = new byte[20];
        byte[] outputData = new byte[24 + senseLen];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, timeout, 16, 4);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(4, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);

        if (senseLen != 0) {
            System.arraycopy(outputData, 24, senseData, 0, senseLen);
        }
        return senseData;
    }

    public synchronized long issueScsiCmdPost(long postDataLength) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[12];
        byte[] outputData = new byte[20];
        Tool.setValue(dataBlock, postDataLength, 8, 4);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(9, dataBlock),
                                 outputData, deviceID);

        chkIssueScsiCmdStatus(outputData);
        long cmdTag = (long) Tool.getLong(outputData, 12, 8);
        return cmdTag;
    }

    public synchronized void issueScsiCmdIssueCmd(long cmdTag,
                                                  int offset,
                                                  int logChlNo,
                                                  int deviceId,
                                                  int deviceLUN, int Options, int senseDataLen,
                                                  int dataTransferLen,
                                                  int cmdTomeout,
                                                  byte[] CDB_data) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[36 + CDB_data.length];
        byte[] outputData = new byte[20];
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        Tool.setValue(dataBlock, offset, 16, 4);
        dataBlock[20] = (byte) logChlNo;
        dataBlock[21] = (byte) deviceId;
        dataBlock[22] = (byte) deviceLUN;
        dataBlock[24] = (byte) Options;
        dataBlock[26] = (byte) CDB_data.length;
        dataBlock[27] = (byte) senseDataLen;
        Tool.setValue(dataBlock, dataTransferLen, 28, 4);
        Tool.setValue(dataBlock, cmdTomeout, 32, 4);
        System.arraycopy(CDB_data, 0, dataBlock, 36, CDB_data.length);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(10, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);

    }

    public synchronized void issueScsiCmdFreeResource(long cmdTag) throws AgentException,
        IssueScsiCmdException {
        byte[] dataBlock = new byte[16];
        byte[] outputData = new byte[20];
        Tool.setValue(dataBlock, cmdTag, 8, 8);
        this.agent.ndPassThrough(cmd.setIssueSCSICmd(11, dataBlock),
                                 outputData, deviceID);
        chkIssueScsiCmdStatus(outputData);
    }

    public synchronized void ioChannelDiagnostics(int diagOpCode, int diagType,
                                                  int channelNo, int targetDeviceId,
                                                  int loopbackType, int multiple,
                                                  int compareData, int stopOnError,
                                                  long iterationCount, int payloadSize,
                                                  long payloadData,
                                                  byte[] outputData) throws AgentException,
        EIException {
        int modes = 0x00;
        byte[] dataBlock;
        //reset shutdown controller
        this.miscResetShutdownController(0x03);

        if (diagOpCode == 0x01) {
            dataBlock = new byte[4 + 32];
        } else {
            dataBlock = new byte[4 + 8];
        }
        java.util.Arrays.fill(dataBlock, (byte) 0x00);
        dataBlock[1] = (byte) 0x01;
        dataBlock[2] = (byte) 0x18;
        dataBlock[4] = (byte) 0x41;
        Tool.setValue(dataBlock, diagOpCode, 5, 1);
        Tool.setValue(dataBlock, diagType, 6, 1);
        Tool.setValue(dataBlock, channelNo, 8, 1);
        Tool.setValue(dataBlock, targetDeviceId, 9, 1);
        if (diagOpCode == 0x01) {
            if (diagType == 0x01 && loopbackType > 0) {
                modes += 0x01;
            }
            if (diagType == 0x09 && multiple > 0) {
                modes += 0x01;
            }
            if (compareData > 0) {
                modes += 0x10;
            }
            if (stopOnError > 0) {
                modes += 0x20;
            }
            Tool.setValue(dataBlock, modes, 12, 1);
            if (multiple > 0 && diagType == 0x09) {
                Tool.setValue(dataBlock, iterationCount, 16, 4);
                Tool.setValue(dataBlock, iterationCount, 20, 4);
            } else {
                Tool.setValue(dataBlock, iterationCount, 16, 8);
            }
            Tool.setValue(dataBlock, payloadSize, 24, 4);
            Tool.setValue(dataBlock, payloadData, 28, 8);
        }

        this.agent.ndPassThrough(dataBlock, outputData, deviceID);
        this.chkStatus(outputData);
    }

    public void close() throws AgentException {
        agent.logout();
        forceClose();
    }

    public void forceClose() {
        creater = null;
        agent.handler = null;
        this.agent.close();
        agent = null;
    }

    private void chkStatus(byte[] source) throws EIException {
        int op, status, addstatus;
        op = (int) Tool.getInt(source, 2, 2);
        status = (int) Tool.getInt(source, 4, 2);
        addstatus = (int) Tool.getInt(source, 6, 2);
        if (status != 0) {
            throw new EIException(status, addstatus, op);
        }
    }

    private void chkISCSIAddiStatus(byte[] source) throws EIException {
        int op, status, addStatus;
        op = (int) Tool.getInt(source, 2, 2);
        status = (int) Tool.getInt(source, 4, 2);
        addStatus = (int) Tool.getInt(source, 6, 2);
        if (status != 0) {
            throw new EIException(status, addStatus, op);
        }
    }

    private void chkIssueScsiCmdStatus(byte[] source) throws IssueScsiCmdException {
        int status, addStatusCode, ioOpStatus, targetStatus;
        ioOpStatus = 0x00;
        targetStatus = 0x00;
        status = (int) Tool.getInt(source, 4, 2);
        addStatusCode = (int) Tool.getInt(source, 6, 2);
        int opCode = ( (int) source[8]);
        String strStatus = "";
        if (status == 0) {
            strStatus = "Command/Operation completed successfully.";
        } else if (status == 1) {
            if (opCode == 3) {
                strStatus = "Command-in-progress.";
            } else {
                strStatus = "Busy";
            }
        } else if (status == 65535) {
            switch (addStatusCode) {
                case 0:
                    strStatus = "General invalid parameter.";
                    break;
                case 1:
                    strStatus = "Command tag not found (may hava timed out).";
                    break;
                case 2:
                    strStatus =
                        "Invalid Operation. Command tag was found but current command inconsistent with operation corresponding to command tag.";
                    break;
                case 3:
                    strStatus = "Command parameter error.";
                    break;
                default:
                    strStatus = "Not defined, status: " + status + " additional status: " +
                        addStatusCode;
                    break;
            }
        } else if (status == 65533) {
            if (addStatusCode == 0) {
                strStatus = "General insufficient resources.";
            } else if (addStatusCode == 1) {
                strStatus = "Maximum number of concurrent operations exceeded.";
            } else if (addStatusCode == 2) {
                strStatus =
                    "For \"Issue Simple Command\" or \"Post Data\" Set data length exceeds maximum supported length.";
            }
        } else if (status == 65532) {
            strStatus = "Not ready.";
        } else {
            strStatus = "Unknown issue";
        }

        if (opCode == 4) {
            ioOpStatus = ( (int) Tool.getInt(source, 20, 2));
            targetStatus = ( (int) source[22] & 0x00ff);
            switch (ioOpStatus) {
                case 0:
                    strStatus = "OK";
                    if (targetStatus != 0x00ff) {
                        strStatus = strStatus + ", and Target Status is " + targetStatus;
                    }
                    if (targetStatus == 0x02) {
                        IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
                        excp.status = status;
                        excp.addStatus = addStatusCode;
                        excp.ioOpStatus = ioOpStatus;
                        excp.targetStatus = targetStatus;
                        throw excp;
                    }
                    break;
                case 0x01:
                    strStatus = "Select timeout";
                    break;
                case 0x02:
                    strStatus = "Gross Target Error";
                    break;
                case 0x03:
                    strStatus = "Unexpected Disconnet";
                    break;
                case 0x09:
                    strStatus = "Parity Error";
                    break;
                case 0x11:
                    strStatus = "Command Timeout";
                    break;
                case 0x12:
                    strStatus = "Command Abort";
                    break;
                case 0x18:
                    strStatus = "Command Should be retried";
                    break;
                case 0x1f:
                    strStatus =
                        "Command was cleared from queue (e.q., due to other command failure). Can be retried.";
                    break;
                case 0x21:
                    strStatus = "Data Underrun encountered";
                    break;
                case 0x22:
                    strStatus = "Data Overrun encountered";
                    break;
                case 0x23:
                    strStatus = "Data Under/Overrun encountered";
                    break;
                case 0x7f:
                    strStatus = "Undefined error";
                    break;
                case 0xffff:
                    strStatus = "Command in progress.";
                    break;

            }
        }
        if (status == 0 && ioOpStatus == 0) {
            return;
        }
        IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
        excp.status = status;
        excp.addStatus = addStatusCode;
        if (opCode == 4) {
            excp.ioOpStatus = ioOpStatus;
            excp.targetStatus = targetStatus;
        }
        throw excp;
    }

    public boolean supportCrossCtlrMap() {
        boolean rc = false;
        if (getPage110() != null && getPage110().isSupportCrossCtlrLdMapLun()) {
            rc = true;
        }

        return rc;
    }

    public boolean supportIscsiGroup () {
	String fw = "03.15";
	float curEIvalue = Float.parseFloat(this.getEISpecVersion());

        return curEIvalue >= Float.parseFloat(fw);
    }

   public boolean supportPartitionName()
   {
   	String fw = "03.02";

	float curEIvalue = Float.parseFloat(this.getEISpecVersion());

	if (curEIvalue >= Float.parseFloat(fw)) {
	    return true;
	}

	return false;
   }


    //------------------the support flag --------------------------------------
    public void chkEIVersion(String curEI) {
        String fw347 = "02.31";
        String fw348 = "02.32";
        String fw349 = "02.33";
        String fw361 = "03.01";

        float curEIvalue = Float.parseFloat(curEI);

        if (curEIvalue >= Float.parseFloat(fw347)) {
            //support the 347 fw and after
            support351FW = true;
            support347FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw348)) {
            //support the 348 fw and after
            support348FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw349)) {
            //support the 349 fw and after
            support349FW = true;
        }

        if (curEIvalue >= Float.parseFloat(fw361)) {
            //support the 361 fw and after
            support361FW = true;
        }

    }

    public void initLDOpProperty(boolean isSupportLDMigration) {
        if (!support347FW) {
            //no migration validation for old version
            chkLdOp = new LdOpSetting();
        } else {
            chkLdOp = new LdOpSetting("ldOPSettingFW347.def", isSupportLDMigration);
        }

    }







	@Override
	public String toString() {
		if (getPage18() != null)
			return "Device(UID:" + uid + ", Name:" + getControllerName() + ", Model:" + getModelName() + ")";
		else
			return "Device(UID:" + uid + ")";
	}

	public synchronized void initObjInterfaceIdentifierCode() throws AgentException, EIException {
		int status;
		int OIIS = "Quadefen Data Services".length();
		byte[] out = new byte[28 + OIIS];
		getControllerConfiguration(0x01, 0x02, dcmd.getInitObjInterfaceIdentifier(), out);
		status = Tool.getInt(out, 4, 2);
		if (status == 0) {
			out = Tool.shiftByte(out, 16);
			int IISLLL = Tool.getInt(out, 4, 2);
			int IISLLO = Tool.getInt(out, 6, 2);
			byte[] IISLL = Tool.getByte(out, IISLLO, IISLLL);
			int DSIC = Tool.getInt(IISLL, 0, 2);
			int offset1 = Tool.getInt(IISLL, 2, 2);
			objInterfaceIdCode = Tool.getInt(IISLL, offset1, 2);
			if (objInterfaceIdCode <= 0)
				return;
			supportSnapshot = true;
			initGlobalAttribute();

		}
	}

	public synchronized BAT updateBAT(BAT oldBAT) throws AgentException, EIException {
		byte[] data = new byte[0x68];
		getBATData(oldBAT.getSASUid(), oldBAT.getBASUid(), oldBAT.getBATUid(), data);
		oldBAT.source = Tool.shiftByte(data, 24);
		return oldBAT.mapping();
	}

	public synchronized BAS updateBAS(BAS oldBAS) throws AgentException, EIException {
		byte[] data = new byte[0x7c];
		getBASData(oldBAS.getSASUid(), oldBAS.getBASUid(), data);
		oldBAS.source = Tool.shiftByte(data, 24);
		return oldBAS.mapping();
	}

	public synchronized SAS updateSAS(SAS oldSAS) throws AgentException, EIException {
		byte[] data = new byte[0x68];
		getSASData(oldSAS.getSASUid(), data);
		oldSAS.source = Tool.shiftByte(data, 24);
		return oldSAS.mapping();
	}

	public synchronized SASMediaExtent updateSASMediaExtent(SASMediaExtent oldSASMediaExtent)
			throws AgentException, EIException {
		byte[] data = new byte[0x90];
		getSASMediaExtentData(oldSASMediaExtent.getSASUid(), oldSASMediaExtent.getMediaExtentUid(), data);
		oldSASMediaExtent.source = Tool.shiftByte(data, 24);
		return oldSASMediaExtent.mapping();
	}

	public synchronized void getBATData(long SASUid, long BASUid, long BATUid, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x12, SASUid, -1, BASUid, BATUid), outputData);
		output = Tool.shiftByte(outputData, 16);
		chkStatus(output);
	}

	public synchronized void getBASData(long SASUid, long BASUid, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x11, SASUid, -1, BASUid, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void getSASData(long sasId, byte[] outputData) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x1, sasId, -1, -1, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void getSASMediaExtentData(long sasId, long sasMeId, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x2, sasId, sasMeId, -1, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void initAllSASAndBASAndBAT() throws AgentException, EIException {
		byte[] out = new byte[104], head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SAS sas = null;
		byte[] output = null;
		int addiStatus = 0;
		long sasId = 0;
		ArrayList SASs = dataManager.getEIObjects(DataManager.SASs);
		if (SASs == null) {
			SASs = new ArrayList();
			dataManager.addData(20, SASs);
		} else
			SASs.clear();
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else
			BASs.clear();
		ArrayList SAS_MEs = dataManager.getEIObjects(DataManager.SAS_MEs);
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else
			SAS_MEs.clear();
		ArrayList BATs = dataManager.getEIObjects(DataManager.BATs);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		} else
			BATs.clear();
		// Each request asks for the object after the last UID read; a non-zero additional status ends the walk.
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x1, sasId, -1, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			sas = new SAS(rawData, this);
			SASs.add(sas);
			sasId = sas.getSASUid();
			initAllMediaExtents(sasId);
			initAllBAS(sasId);
		}
	}

	public synchronized void refreshAllSASs() throws AgentException, EIException {
		byte[] out = new byte[104];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SAS sas = null;
		byte[] output = null;
		int addiStatus = 0;
		long sasId = 0;
		ArrayList SASs = dataManager.getEIObjects(DataManager.SASs);
		if (SASs == null) {
			SASs = new ArrayList();
			dataManager.addData(20, SASs);
		} else
			SASs.clear();
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x1, sasId, -1, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			sas = new SAS(rawData, this);
			SASs.add(sas);
			sasId = sas.getSASUid();
		}
	}

	public synchronized void refreahAllMediaExtents() throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(DataManager.SAS_MEs);
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else
			SAS_MEs.clear();
		ArrayList SASs = dataManager.getEIObjects(DataManager.SASs);
		for (Iterator i = SASs.iterator(); i.hasNext();) {
			SAS sas = (SAS) i.next();
			refreshMediaExtents(sas.getSASUid());
		}
	}

	public synchronized void refreshMediaExtents(long SASUid) throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(DataManager.SAS_MEs);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SASMediaExtent extent = null;
		byte[] output = null;
		int addiStatus = 0;
		long MEUid = 0;
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else {
			ArrayList tmp = (ArrayList) SAS_MEs.clone();
			SAS_MEs = new ArrayList();
			for (Iterator i = tmp.iterator(); i.hasNext();) {
				SASMediaExtent sasME = (SASMediaExtent) i.next();
				if (sasME.getSASUid() != SASUid)
					SAS_MEs.add(sasME);
			}
			dataManager.addData(21, SAS_MEs);
		}
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x2, SASUid, MEUid, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			extent = new SASMediaExtent(rawData, this);
			SAS_MEs.add(extent);
			MEUid = extent.getMediaExtentUid();
		}
		return;
	}

	public synchronized void refreshAllBASs() throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else
			BASs.clear();
		ArrayList SASs = dataManager.getEIObjects(DataManager.SASs);
		for (Iterator i = SASs.iterator(); i.hasNext();) {
			SAS sas = (SAS) i.next();
			refreshBASs(sas.getSASUid());
		}
	}

	public synchronized void refreshBASs(long SASUid) throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else {
			ArrayList tmp = (ArrayList) BASs.clone();
			BASs = new ArrayList();
			for (Iterator i = tmp.iterator(); i.hasNext();) {
				BAS bas = (BAS) i.next();
				if (bas.getSASUid() != SASUid)
					BASs.add(bas);
			}
			dataManager.addData(22, BASs);
		}
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		EIObject bas = null;
		byte[] output = null;
		int addiStatus = 0;
		long BASUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x11, SASUid, -1, BASUid, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bas = new BAS(rawData, this);
			BASs.add(bas);
			BASUid = ((BAS) bas).getBASUid();
		}
	}

	public synchronized void refreshAllBATs() throws AgentException, EIException {
		ArrayList BATs = dataManager.getEIObjects(DataManager.BATs);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		} else
			BATs.clear();
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		for (Iterator i = BASs.iterator(); i.hasNext();) {
			BAS bas = (BAS) i.next();
			refreshBATs(bas.getSASUid(), bas.getBASUid());
		}
	}

	public synchronized void refreshBATs(long SASUid, long BASUid) throws AgentException, EIException {
		byte[] out = new byte[100];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAT bat = null;
		byte[] output = null;
		int addiStatus = 0;
		long BATUid = 0;
		ArrayList tmp = new ArrayList();
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x12, SASUid, -1, BASUid, BATUid),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bat = new BAT(rawData, this);
			tmp.add(bat);
			BATUid = bat.getBATUid();
		}
		ArrayList BATs = dataManager.getEIObjects(DataManager.BATs);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		}
		ArrayList tmp2 = (ArrayList) BATs.clone();
		for (Iterator i = tmp2.iterator(); i.hasNext();) {
			BAT batt = (BAT) i.next();
			if (batt.getBASUid() == BASUid) {
				i.remove();
			}
		}
		tmp2.addAll(tmp);
		dataManager.addData(23, tmp2);
		return;
	}

	public synchronized void initAllMediaExtents(long SASUid) throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(DataManager.SAS_MEs);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SASMediaExtent extent = null;
		byte[] output = null;
		int addiStatus = 0;
		long MEUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x2, SASUid, MEUid, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			extent = new SASMediaExtent(Tool.shiftByte(output, 8), this);
			if (extent.getMediaExtentUid() > 0x0) {
				if (SAS_MEs.contains(extent)) {
					SAS_MEs.remove(extent);
				}
				SAS_MEs.add(extent);
				MEUid = extent.getMediaExtentUid();
			}
		}
	}

	private synchronized void initAllBAS(long SASUid) throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAS bas = null;
		byte[] output = null;
		int addiStatus = 0;
		long BASUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x11, SASUid, -1, BASUid, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bas = new BAS(rawData, this);
			BASs.add(bas);
			BASUid = bas.getBASUid();
			initAllBAT(SASUid, BASUid);
		}
		return;
	}

	private synchronized void initAllBAT(long SASUid, long BASUid)
			throws AgentException, EIException {
		ArrayList BATs = dataManager.getEIObjects(DataManager.BATs);
		byte[] out = new byte[100];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAT bat = null;
		byte[] output = null;
		int addiStatus = 0;
		long BATUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x1, 0x12, SASUid, -1, BASUid, BATUid),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bat = new BAT(rawData, this);
			BATs.add(bat);
			BATUid = bat.getBATUid();
		}
	}

	static boolean isForNewFirmware = true;

	public static int createCode = isForNewFirmware ? 0xa1 : 0x21;

	public static int deleteCode = isForNewFirmware ? 0xa2 : 0x22;

	public static int extendCode = isForNewFirmware ? 0xa3 : 0x23;

	public synchronized void deleteSAS(SAS sas) throws AgentException, EIException {
		byte[] out = new byte[32];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x22, 0x1, sas.getSASUid(), -1, -1, -1), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		ArrayList SASs = dataManager.getEIObjects(DataManager.SASs);
		SASs.remove(sas);
	}

	public synchronized void deleteBAS(BAS bas) throws AgentException, EIException {
		byte[] out = new byte[40];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x22, 0x11, bas.getSASUid(), -1, bas.getBASUid(), -1), out);
		out = Tool.shiftByte(out, 16);
		chkStatus(out);
		ArrayList BASs = dataManager.getEIObjects(DataManager.BASs);
		BASs.remove(bas);
	}

	public synchronized void deleteBAT(BAT bat) throws AgentException, EIException {
		byte[] out = new byte[40];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, deleteCode, 0x12, bat.getSASUid(), -1, bat.getBASUid(), bat.getBATUid()), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		ArrayList BATs = dataManager.getEIObjects(DataManager.BATs);
		BATs.remove(bat);
	}



	public synchronized SAS createAndGetSAS(long SASUid, long ldID, int partIdx,
			long SASMeUid, long MEOffset, long MESize) throws AgentException,
			EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		MESize = MESize << 11;
		MEOffset = MEOffset << 11;
		getControllerConfiguration(1, 2, dcmd.create_extend_SASME(head,
				createCode, SASUid, SASMeUid, ldID, getPartitionTag(ldID,
						partIdx), MEOffset, MESize, 9, 0), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		byte[] data = new byte[104];
		if (Tool.getLong(output, 8, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create SAS return id is zero");
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 1, Tool
						.getByte(output, 8, 8)), data);
		chkStatus(Tool.shiftByte(data, 16));
		SAS sas = new SAS(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(DataManager.SASs);
		if (list == null)
			dataManager.addData(20, list = new ArrayList());
		list.add(sas);
		return sas;
	}

	public synchronized BAS createAndGetBAS(long SASUid, int ldID,
			int partIdx, int dataBlkIndex, int maxBATBlocksForCreate)
			throws AgentException, EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(1, 2, dcmd.createBAS(head, SASUid, 0L, ldID,
				getPartitionTag(ldID, partIdx), dataBlkIndex,
				maxBATBlocksForCreate), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		if (Tool.getLong(output, 16, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create BAS return id is zero");
		byte[] data = new byte[144];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 17, Tool
						.getByte(output, 8, 16)), data);
		chkStatus(Tool.shiftByte(data, 16));
		BAS bas = new BAS(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(DataManager.BASs);
		if (list == null)
			dataManager.addData(22, list = new ArrayList());
		list.add(bas);
		return bas;
	}

	public synchronized BAT createAndGetBAT(long BASUid, long BATUid)
			throws AgentException, EIException {
		byte[] out = new byte[56];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(1, 2, dcmd.createBAT(head, BASUid, BATUid),
				out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		if (Tool.getLong(output, 24, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create BAT return id is zero");
		byte[] data = new byte[96];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 18, Tool
						.getByte(output, 8, 24)), data);
		chkStatus(Tool.shiftByte(data, 16));
		BAT bat = new BAT(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(DataManager.BATs);
		if (list == null)
			dataManager.addData(23, list = new ArrayList());
		list.add(bat);
		return bat;
	}

	public synchronized SASMediaExtent setSASExtend(long SASUid, long ldID,
			int partIdx, long MEOffset, long MESize) throws AgentException,
			EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		MESize = MESize << 11;
		MEOffset = MEOffset << 11;
		getControllerConfiguration(1, 2, dcmd.create_extend_SASME(head,
				extendCode, SASUid, 0L, ldID, getPartitionTag(ldID, partIdx),
				MEOffset, MESize, 9, 0), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		byte[] data = new byte[130];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 2, Tool.getByte(
						output, 8, 16)), data);
		chkStatus(Tool.shiftByte(data, 16));
		SASMediaExtent sasMe = null;
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(DataManager.SAS_MEs);
		byte[] medata = Tool.shiftByte(data, 24);
		long uid = Tool.getLong(medata, 8, 8);
		long sasUid = Tool.getLong(medata, 0, 8);
		if (uid != 0 && sasUid == SASUid) {
			sasMe = new SASMediaExtent(medata, this);
			if (list == null)
				dataManager.addData(21, list = new ArrayList());
			list.add(sasMe);
		} else
			throw (new EIException(1, "Media Extend's ID is 0"));
		return sasMe;
	}

	public synchronized void addSnapshotLunFilter(int chlLogicalNum,
			int scsiId, int lun, int filterType, int writeMode, long VolId,
			String strMask, String strName) throws AgentException, EIException {
		int descriptor = strMask.toLowerCase().equals("ffffffffffffffff") ? 0 : 1;
		if (strName != null && strName.length() > 0) {
			descriptor += (int) Math.floor(strName.length() / 8);
			if (strName.length() % 8 != 0)
				descriptor++;
		}
		byte[] dataBlock = new byte[20];
		byte[] outputData = new byte[8];

		Tool.setValue(dataBlock, (filterType << 1) | (writeMode << 2)
				| (descriptor == 0 ? 0 : 8), 0, 1);

		Tool.setValue(dataBlock, 0, 1, 2);
		Tool.setValue(dataBlock, 0x80, 3, 1);
		Tool.setValue(dataBlock, VolId, 4, 8);
		Tool.setValue(dataBlock, 0, 12, 8);
		agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun,
				0xFFFF, 0, dataBlock), outputData, deviceID);
		chkStatus(outputData);
	}

	public synchronized void addSnapshotLunFilter_mask(int chlLogicalNum,
			int scsiId, int lun, int filterType, int writeMode, long VolId,
			String strMask, String strId, String strName) throws AgentException,
			EIException {
		byte[] mask = new byte[8];
		for (int i = 7; i >= 0; i--) {
			mask[7 - i] = (byte) Integer.parseInt(strMask
					.substring(2 * i, 2 * (i + 1)), 16);
		}
		byte[] id = new byte[8];
		for (int i = 7; i >= 0; i--) {
			id[7 - i] = (byte) Integer
					.parseInt(strId.substring(2 * i, 2 * (i + 1)), 16);
		}
		int descriptor = strMask.toLowerCase().equals("ffffffffffffffff") ? 0 : 1;
		int startDescriptor = descriptor;
		if (strName != null && strName.length() > 0) {
			descriptor += (int) Math.floor(strName.length() / 8);
			if (strName.length() % 8 != 0)
				descriptor++;
		}
		byte[] dataBlock = new byte[20 * (descriptor + 1)];
		byte[] outputData = new byte[8];

		Tool.setValue(dataBlock, (filterType << 1) | (writeMode << 2)
				| (descriptor == 0 ? 0 : 8), 0, 1);

		Tool.setValue(dataBlock, 0, 1, 2);
		Tool.setValue(dataBlock, 0x80, 3, 1);
		Tool.setValue(dataBlock, VolId, 4, 8);
		Tool.setValue(dataBlock, id, 12, 8);
		if (!strMask.toLowerCase().equals("ffffffffffffffff")) {
			Tool.setValue(dataBlock, strName != null && strName.length() > 0
					? 8
					: 0, 20, 1);
			Tool.setValue(dataBlock, 0, 21, 11);
			Tool.setValue(dataBlock, mask, 32, 8);
		}

		// one 20-byte descriptor per 8 characters of the name
		for (int i = startDescriptor + 1, j = 0; i <= descriptor; i++, j++) {
			if (i == descriptor) {
				Tool.setValue(dataBlock, 1, 20 * i, 1);
			} else {
				Tool.setValue(dataBlock, 9, 20 * i, 1);

			}
			Tool.setValue(dataBlock, 0, 20 * i + 1, 11);

			int startIdx = j * 8;
			int endIdx = startIdx + 8;
			if (strName.length() <= endIdx)
				endIdx = strName.length();

			byte[] nameBlock = strName.substring(startIdx, endIdx).getBytes();
			Tool.setValue(dataBlock, nameBlock, 20 * i + 12, endIdx - startIdx);

		}

		agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun,
				0xFFFF, descriptor + 1, dataBlock), outputData, deviceID);
		chkStatus(outputData);
	}

	public SpaceThresholdDes getSpaceThreadHold(Object SASorBAS)
			throws AgentException, EIException {
		SpaceThresholdDes rc = null;
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;
		if (SASorBAS instanceof SAS) {
			SAS sas = (SAS) SASorBAS;
			SASUid = sas.getSASUid();
			key = "SASSpaceUtilThresholds";
			idlen = 8;
			type = 1;
		} else
		{
			BAS bas = (BAS) SASorBAS;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = "BASSpaceAllocThresholds";
			idlen = 16;
			type = 17;
		}

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		if (attriLen > 0) {
			rc = new SpaceThresholdDes(Tool.getByte(output, attriOff, attriLen));

		}
		return rc;
	}

	public void setSpaceThreadHold(Object SASorBAS) throws AgentException,
			EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;
		SpaceThresholdDes space;
		if (SASorBAS instanceof SAS) {
			SAS sas = (SAS) SASorBAS;
			SASUid = sas.getSASUid();
			key = "SASSpaceUtilThresholds";
			idlen = 8;
			type = 1;
			space = sas.spaceThres;
		} else
		{
			BAS bas = (BAS) SASorBAS;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = "BASSpaceAllocThresholds";
			idlen = 16;
			type = 17;
			space = bas.spaceThres;
		}
		byte[] attri = space.toAttributeData();
		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public ArrayList getBackupSchedule(BAS bas) throws AgentException,
			EIException {
		ArrayList rc = new ArrayList();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;

		type = 17;
		idlen = 16;
		SASUid = bas.getSASUid();
		BASUid = bas.getBASUid();
		key = "BASBackupSchedule";

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		while (attriLen > 0) {
			int desLen = Tool.getInt(output, attriOff + 2, 2);
			BackupSchedule sche = new BackupSchedule(Tool.getByte(output,
					attriOff, desLen));
			rc.add(sche);
			attriOff += desLen;
			attriLen = attriLen - desLen;
		}
		return rc;
	}

	public void setBackupSchedule(BAS bas) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;

		type = 17;
		idlen = 16;
		SASUid = bas.getSASUid();
		BASUid = bas.getBASUid();
		key = "BASBackupSchedule";
		byte[] attri;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			for (Iterator i = bas.backups.iterator(); i.hasNext();) {
				BackupSchedule bak = (BackupSchedule) i.next();
				bs.write(bak.toListData());
			}
			attri = bs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			attri = new byte[0];
		}

		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public ArrayList getPruneGroup(BAT bat) throws AgentException, EIException {
		ArrayList rc = new ArrayList();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;

		type = 18;
		idlen = 16;
		SASUid = bat.getSASUid();
		BASUid = bat.getBASUid();
		BATUid = bat.getBATUid();
		key = "BATPruneGroup";

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		while (attriLen > 0) {
			int desLen = Tool.getInt(output, attriOff + 2, 2);
			BackupSchedule sche = new BackupSchedule(Tool.getByte(output,
					attriOff, desLen));
			rc.add(sche);
			attriOff += desLen;
			attriLen = attriLen - desLen;
		}
		return rc;
	}

	public String getBASorBATLabel(Object BASorBAT, boolean name)
			throws AgentException, EIException {
		String ret = "";
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;
		if (BASorBAT instanceof BAS) {
			BAS bas = (BAS) BASorBAT;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 1
					: 2];

			type = 17;
			idlen = 16;
		} else
		{
			BAT bat = (BAT) BASorBAT;
			SASUid = bat.getSASUid();
			BASUid = bat.getBASUid();
			BATUid = bat.getBATUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 3
					: 4];

			type = 18;
			idlen = 24;
		}

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		try {
			chkStatus(output);
		} catch (Exception e) {
			// a failed status is ignored; whatever was returned is read
		}
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		ret = new String(Tool.getByte(output, attriOff, attriLen));

		return ret;
	}

	public void setBASorBATLabel(Object BASorBAT, boolean name, String value)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;
		if (BASorBAT instanceof BAS) {
			BAS bas = (BAS) BASorBAT;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();

			key = dataServiceCode.preDefinedObjAttribute[name
					? 1
					: 2];
			type = 17;
			idlen = 16;
		} else
		{
			BAT bat = (BAT) BASorBAT;
			SASUid = bat.getSASUid();
			BASUid = bat.getBASUid();
			BATUid = bat.getBATUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 3
					: 4];
			type = 18;
			idlen = 24;
		}
		byte[] attri = value.trim().getBytes();
		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public void setPruneGroup(BAT bat) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;

		type = 18;
		idlen = 24;
		SASUid = bat.getSASUid();
		BASUid = bat.getBASUid();
		BATUid = bat.getBATUid();
		key = "BATPruneGroup";
		byte[] attri;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			for (Iterator i = bat.backups.iterator(); i.hasNext();) {
				BackupSchedule bak = (BackupSchedule) i.next();
				bs.write(bak.toListData());
			}
			attri = bs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			attri = new byte[0];
		}

		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public void initGlobalAttribute() throws AgentException, EIException {
		HashMap rc = new HashMap();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int type;
		int idlen;
		byte[] out = null;

		idlen = "ActivatableFeatures".length();
		type = 0;
		for (int i = 0; i < dataServiceCode.GlobalAttribute.length; i++) {
			out = new byte[40 + idlen
					+ dataServiceCode.GlobalAttribute[i].length() + 1024];
			getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
					-1L, -1L, -1L, -1L, dataServiceCode.GlobalAttribute[i]), out);
			byte[] output = Tool.shiftByte(out, 16);
			chkStatus(output);
			Tool.getInt(output, 20, 2);
			int attriLen = Tool.getInt(output, 16, 2);
			int attriOff = Tool.getInt(output, 18, 2);
			rc.put(dataServiceCode.GlobalAttribute[i], new Integer(Tool.getInt(
					output, attriOff, attriLen)));
		}

		dataManager.addData(24, rc);
	}

	public void setSAS_Online_Recover_ClearSuspectData(Object obj, int index,
			int mask, int value) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int type = 1;
		byte[] out = new byte[24];
		if (obj instanceof SAS) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, type,
					((SAS) obj).getSASUid(), -1L, -1L, -1L, index, mask, value,
					null), out);
		} else if (obj instanceof SASMediaExtent) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, 2,
					((SASMediaExtent) obj).getSASUid(),
					((SASMediaExtent) obj).getMediaExtentUid(), -1L, -1L, index,
					mask, value, null), out);
		} else if (obj instanceof BAS) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, 0x11,
					((BAS) obj).getSASUid(), -1L, ((BAS) obj).getBASUid(), -1L,
					index, mask, value, null), out);
		}
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}


	
	
	
	
	public long setBASActive(BAS bas,long batID,int purge_prune_Id) throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out = new byte[56];
		
		getControllerConfiguration(0x01,0x02,dcmd.setBATActive(head, bas.getBASUid(), batID,purge_prune_Id), out);
		
		byte[] output = Tool.shiftByte(out, 16) ;
		
		if(Tool.getLong(output, 24, 8)==0){
			throw new EIException(Tool.getInt(output, 2, 2),"Activate BAT return id is zero");
		}
		
		chkStatus(output);
		return Tool.getLong(out, 40, 8)  ;
	}
	
	public synchronized int SendCommandtoTarget(int type,int logChlNo,int deviceId,int deviceLun,byte[] cdb, byte[] inputbuf,int offset)
	{
		int[] offsetAndCopiedLen={offset,0};
		try
		{
			long commandtag;
			if(type==1)
			{
				while(true){
					try
					{
						int options = 0x90 | 0x01;
						commandtag =  issueSimpleCmd(logChlNo, deviceId, deviceLun, options, 32, inputbuf.length, 0, cdb);
						break;
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;										
					}
				}
				
				int Dataoffset=0;
				
				do
				{
					try
					{
						offsetAndCopiedLen = issueScsiCmdSend(commandtag, offsetAndCopiedLen[0], inputbuf.length - Dataoffset, inputbuf, Dataoffset);						
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;
						else 
							continue;							
					}					
					offsetAndCopiedLen[0]+=offsetAndCopiedLen[1];
					Dataoffset+=offsetAndCopiedLen[1];
				}while(Dataoffset<inputbuf.length);
				
				while(true)
				{
					try
					{
						issueScsiCmdSend(commandtag, offsetAndCopiedLen[0], 0, null, 0);
						break;
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;										
					}
				}
				
				while(true)
				{
					try
					{
						issueScsiCmdGetResp(commandtag, 0, 32);
						break;				
					}
					catch(IssueScsiCmdException e)
					{
						if (e.targetStatus == 0x02)
							return -2;
						else if (e.status != 0x01 && e.ioOpStatus != 0xFFFF)
							return -1;							
					}
				}	
				
				return offsetAndCopiedLen[0];			
			}			
			else
				return -1;
		}
		catch(Exception e)
		{
			return -1;
		}		
	}
	
	public short sdp_checksum(byte[] pBuffer, int nBuffer)
	{
		int bits=0xB956;
		int cnt=(nBuffer+1)>>1;
		int pcurr = 0;
		int i=0,j=0,sum=0,sum1=0,bits1=0,bits2=0;		
		while(i<cnt)
		{
			pcurr=Tool.getShort(pBuffer,j);		
			sum1=(pcurr^bits)&0x0ffff;	
			sum+=sum1;
			sum&=0xffff;
			if ((bits&0x1)==1)
				bits1=0x8000;
			else
				bits1=0;
			bits2=bits&0x0ffff;
			bits2>>=1;
			bits=(bits2|bits1)&0xffff;
			i=i+1;
			j=j+2;
		}
		return (short)sum;		
	}
	
	public boolean resetJBOD(int logChlNo,int scsiid,int lunid,boolean includeRed)
	{
		boolean rc = true;
		
		byte[] cdb = new byte[10];
		cdb[0]=(byte)0x3b;
		cdb[1]=(byte)0x81;			
		Tool.setValue(cdb, 0, 2, 2);
		Tool.setValue(cdb, 128, 4, 2);
		
		byte[] buffer = new byte[128];		
		Tool.setValue(buffer, 0xfaCE, 0, 2);
		Tool.setValue(buffer, 0x0101, 2, 2);
		Tool.setValue(buffer, 0x80, 4, 2);
		Tool.setValue(buffer, 0x8B, 6, 2);		
		Tool.setValue(buffer, 0, 12, 4);
		Tool.setValue(buffer, 0x0bad2bad, 16, 4);		
		Tool.setValue(buffer, this.sdp_checksum(buffer, buffer.length), 8, 2);		
		
		int[] chls={logChlNo};		
		if(includeRed)
		{
			Disk disk=getDiskObject(logChlNo,scsiid);
			chls=disk.getActiveAltLogicalChl();
		}
		
		for (int i=0;i<chls.length;i++)
		{
			int retry=3;
			while(retry>0)
			{
				int result=SendCommandtoTarget(1,chls[i],scsiid,lunid,cdb,buffer,0);
				if (result>0)
				{
					rc=true;
					break;
				}
				retry--;
				rc=false;
			}			
		}
		return rc;
	}
	
	static String DISCOVERY_ADDRESS_FILE="pro_address.cfg";
	
	public void unRegisterDiscovery(String hostip)
	{
		HashSet ips = new HashSet();
		byte[] prov_data = null;
		boolean needsave = false;
		
		try{
			prov_data = this.getAgent().readFileExt3(DISCOVERY_ADDRESS_FILE);
			
			if(prov_data!=null&& prov_data.length>0)
			{
				for(int i=0;i<prov_data.length;i+=4)
				{
					String ip = Tool.getIPString(prov_data, i);
					
					if (ip.equals(hostip))
						needsave=true;
					else
						ips.add(ip);
				}
			}
		}catch(Exception e){
		}
		
		try{
			if(needsave)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				Iterator i = ips.iterator();
				
				while(i.hasNext())
					bout.write(Tool.getIpByte((String)(i.next())));
				
				bout.close();
				if (bout.size()>0)
					this.getAgent().writeFileExt3(DISCOVERY_ADDRESS_FILE,bout.toByteArray());
				else
					this.getAgent().writeFileExt2(DISCOVERY_ADDRESS_FILE,bout.toByteArray(),0,1);			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void registerDiscovery(String hostip)
	{
		byte[] prov_data = null;
		boolean needadd = true;
		
		try{
            prov_data = this.getAgent().readFileExt3(DISCOVERY_ADDRESS_FILE);
			
			if(prov_data!=null && prov_data.length>0)
			{
				for(int i=0;i<prov_data.length;i+=4)
				{
					String ip = Tool.getIPString(prov_data, i);
					
					if (ip.equals(hostip))
					{
						needadd=false;
						break;
					}						
				}
			}
		}catch(Exception e){	
		}
		
		try{
			if(needadd)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				
				if(prov_data!=null)
					bout.write(prov_data);
				
				bout.write(Tool.getIpByte(hostip));
				bout.close();
				this.getAgent().writeFileExt3(DISCOVERY_ADDRESS_FILE,bout.toByteArray());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized byte[] getBASData_raw(long SASUid, long BASUid) throws AgentException,EIException
	{
		byte[]  head=null;
		byte[] output =null;
		byte[] data=new byte[108];
		
		head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(head,0x11, 0x11, SASUid, -1L, BASUid,-1L), data);
		
		chkStatus(Tool.shiftByte(data, 16));
		
		return Tool.shiftByte(data, 24);
	}
	
	public synchronized byte[] getBATData_raw(long SASUid, long BASUid,long BATUid) throws AgentException,EIException{
		
		byte[] h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out=new byte[96];
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(h, 0x11, 0x12, SASUid, -1L, BASUid, BATUid), out);
		
		chkStatus(Tool.shiftByte(out, 16));
		return  Tool.shiftByte(out, 24);
	}
	
	public synchronized byte[] createAndGetBAT_raw(long BASUid,long BATUid) throws AgentException,EIException
	{
		byte[] out=new byte[56];
		byte[]  h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		
		getControllerConfiguration(0x01,0x02,dcmd.createBAT(h, BASUid, BATUid), out);
		byte[] output = Tool.shiftByte(out, 16);
		
		chkStatus(output);
		
		if(Tool.getLong(output, 24, 8)==0){
			throw new EIException(Tool.getInt(output, 2, 2),"Create BAT return id is zero");
		}
		
		byte[] data=new byte[96];
		
		// poll until the new BAT reports a valid time
		while(true)
		{
			getControllerConfiguration(0x01,0x02,dcmd.get_or_deleteObjById(h, 0x11, 0x12, Tool.getByte(output, 8, 24)), data);
			
			chkStatus(Tool.shiftByte(data, 16));
			
			int time=Tool.getInt(data, 56,4);
	 		
			if(time!=0&&time!=-1)
				break;
			
			try {
				Thread.currentThread().sleep(3500);
			} catch (Exception e) {
			}
		}
		
		return Tool.shiftByte(data, 24); 
	}	
	
	public ArrayList GatherBATs_raw(long SASid,long BASid) throws AgentException,EIException
	{
		ArrayList rc=new ArrayList();
		byte[] out=new byte[100];
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		EIObject bat=null;
		byte[] output =null;
		int addiStatus=0x0000;
		long BATUid=0;
		while(addiStatus==0x00){
			getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x01, 0x12, SASid, -1L, BASid, BATUid), out);
			output=Tool.shiftByte(out, 16);
			addiStatus=Tool.getInt(output, 6, 2);

			chkStatus(output);
			if(addiStatus==1){
				break;
			}
			
			byte[] rawData = Tool.shiftByte(output, 8);
			BATUid = Tool.getLong(rawData, 16, 8);
			
			if(BATUid!=0)
				rc.add(rawData);
		}
		
		return rc;	
	}
	
	public void setBATLabel_raw(long SASUid, long BASUid,long BATUid,boolean name,String value)throws AgentException,EIException{
		
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=24;
		int type=0x12;
		
		String key=dataServiceCode.preDefinedObjAttribute[name?0x3:0x4];
	    byte[] attri=value.trim().getBytes();
	    
		byte[] out=new byte[idlen];
		getControllerConfiguration(0x1, 0x2,dcmd.setObjAttribute(head, type, SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
	}
	
	public String getBATLabel_raw(long SASUid, long BASUid,long BATUid,boolean name)throws AgentException,EIException{
		
		String ret="";
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=24;
		int type=0x12;
		
		String key=dataServiceCode.preDefinedObjAttribute[name?0x3:0x4];
		
		byte[] out=new byte[40+idlen+key.length()+1024];
		getControllerConfiguration(0x1, 0x2, dcmd.getObjAttribute(head, type, SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		
		int attriType=Tool.getInt(output, 20, 2);
	    int attriLen=Tool.getInt(output, 16, 2);
	    int attriOff=Tool.getInt(output, 18, 2);

 		ret=new String(Tool.getByte(output, attriOff, attriLen));
		
 		return ret;
	}
	
	public long setBASActive_raw(long basID,long batID,int purge_prune_Id) throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out = new byte[56];
		
		getControllerConfiguration(0x01,0x02,dcmd.setBATActive(head, basID, batID,purge_prune_Id), out);
		
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		long id = Tool.getLong(out, 40, 8) ;
		
		if(id==0){
			throw new EIException(1,"Active BAS failed, return 0 BAT ID");
		}
		
		return id;
	}
	
	public synchronized void deleteBAT_raw(byte[] bat_data)throws AgentException,EIException{
		byte[] out=new byte[40];
		byte[] h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);;
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(h, deleteCode, 0x12, Tool.getLong(bat_data, 0, 8), -1L, Tool.getLong(bat_data, 8, 8), Tool.getLong(bat_data, 16, 8)), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		
		byte[] data=new byte[96];
		
		// poll until the BAT is gone or reports a valid time
		while(true)
		{
			getControllerConfiguration(0x01,0x02,dcmd.get_or_deleteObjById(h,0x11, 0x12, Tool.getByte(bat_data, 0, 24)), data);
			
			try
			{
				chkStatus(Tool.shiftByte(data, 16));
			}
			catch(Exception e)
			{
				break;
			}
				
			int time=Tool.getInt(data, 56,4);
	 		
			if(time!=0&&time!=-1)
				break;
			
			try {
				Thread.currentThread().sleep(3500);
			} catch (Exception e) {
			}
		}
	}	
	
	public void setBackupSchedule_raw(long SASUid, long BASUid,BackupSchedule schedule)throws AgentException,EIException {
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=16;
		int type=0x11;
		
		String key="BASBackupSchedule";
	    byte[] attri;
	    
	    try{
	    	ByteArrayOutputStream bs=new ByteArrayOutputStream();
	    	bs.write(schedule.toListData());
	    	attri=bs.toByteArray();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	attri=new byte[0];
	    }
	    
		byte[] out=new byte[24];
		getControllerConfiguration(0x1, 0x2,dcmd.setObjAttribute(head, type, SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
	}
	
	
	public synchronized int getBASPurgeID_raw(long sasID,long basID)throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=16;
		int type=0x11;
		
		String key="BASBackupSchedule";
		
		byte[] out=new byte[40+idlen+key.length()+1024];
		
		getControllerConfiguration(0x1, 0x2,dcmd.getObjAttribute(head, type, sasID, -1L, basID, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		
	    int attriLen=Tool.getInt(output, 16, 2);
	    int attriOff=Tool.getInt(output, 18, 2);
		 
		if(attriLen>0)
		{
			int desLen=Tool.getInt(output,attriOff+2,2);
			byte[] attriData=Tool.getByte(output, attriOff, desLen);

			return Tool.getInt(attriData, 4, 4);
		}
		else return -1;
	}
	
	public synchronized byte[] getChannelData_raw(int logicalChlNo,int type)throws AgentException, EIException
	{
		int verMaj=0x00;
		int verMin=0x02;
		
		byte[] data=new byte[12+120];
        if(this.support348FW)
            verMin=0x03;
		getChannelData(logicalChlNo,type,verMaj,verMin, data);		
		return Tool.shiftByte(data, 8);
	}
	


}
