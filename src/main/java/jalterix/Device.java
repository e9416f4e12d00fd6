package jalterix;

import jalterix.concurrent.ConcurrentHashMap;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LdOpSetting;
import jalterix.data.PAGE110;
import jalterix.data.PAGE52;
import jalterix.event.Event;
import jalterix.message.CreateDataServiceCmd;
import jalterix.message.CreateEICmd;
import jalterix.message.CreateGeneralTargetCmd;
import jalterix.message.SystemFunction;
import jalterix.view.model.ParseDef;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import tool.Tool;
import tool.UnicodeProperties;

public class Device {
    Agent agent; // firmware agent

    CreateEICmd cmd; // command generator, generating commands for controller

    CreateGeneralTargetCmd tcmd; // command generator, generating commands for controller

    CreateDataServiceCmd dcmd; // command generator, generating commands for controller

    public Component creater;

    public final int BLOCK_SIZE = 9;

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


    public int uid; // unique controller id

    public int deviceID; // enclosure id

    public String modelName; // product name

    public String name; // shown label

    public int path; // physical location... controller id

    public int type; // controller type

    public int numOfTab = 3; // number of tab for rendering

    public int[] numOfRow = {4, 4, 4};// rendering matrix

    public int[] numOfCol = {4, 4, 4};

    public ParseDef[] modelDef; // rendering definition

    public int[] rotate_angel = new int[3]; // rotation angel of every tab


    public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap(new HashMap()); // concurrent structure of SAFTE device objects, one element per device

    public DataManager dataManager = new DataManager();// object which contains data of this device

    public SystemFunction systemFunction = new SystemFunction(this);

    public static String codeBase = "";

    private boolean supportDateTime = false;
    public boolean support347FW = false;
    public boolean support348FW = false;
    public boolean support349FW = false;
    public boolean support351FW = false;
    public boolean support361FW = false;
    public boolean supportFruId = true;
    public boolean supportSnapshot = false;
    public boolean assignByControllerSlot = false;
    public int objInterfaceIdCode = -1;

    public static long BASETIME = 946598400L;

    public static Properties setsDef = new Properties();
    static UnicodeProperties fwDef = new UnicodeProperties();  //array of firmware version, supported by the customized function
    static UnicodeProperties EIDef = new UnicodeProperties(); //array of EI version, supported by the customized function

    public LdOpSetting chkLdOp = null;


    public int CFG_TYPE_AGENT = 1;
    public int CFG_TYPE_EMAIL = 2;
    public int CFG_TYPE_SNTP = 3;
    public int CFG_TYPE_MSNNOTIFY = 4;

    protected byte[] issuerecvData = null;

    Properties sntpCfg = new Properties();

    Vector enclosure = new Vector();

    public SlotInfor[][][] idMap;

    SlotOfEnclosure[][][] slotOfEnclosureMap;

    public int driveCount = 0;
    public String backplaneSN = "";

    public class SlotInfor {
        public int chl;
        public int id;

        public SlotInfor(int chl, int id)
        {
            this.chl = chl;
            this.id = id;
        }
    }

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

    public Device(int uid, int deviceID, Agent agent) {
        this.uid = uid;
        this.deviceID = deviceID;
        this.agent = agent;
    }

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

    public Device(String ip, int port, int uid, int deviceID, byte clientType, boolean ssl)
            throws AgentException, EIException, IOException {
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
        agent = new Agent(ip, port, clientType, ssl, this);
        agent.login();
        agentVer = agent.getVersion();
        agent.getAllComm();
        cmd = new CreateEICmd(); // command generator for RAID controller
        tcmd = new CreateGeneralTargetCmd(); // command generator for general target
        dcmd = new CreateDataServiceCmd();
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

    public static void initProperties() {
        try {
            setsDef.load(Device.class.getResourceAsStream("default.sets"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            fwDef.clear();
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

    public static String getSets(String propName) {
        return setsDef.getProperty(propName, "not-defined");
    }

    public void initAgentCfg() {
        try {
            sntpCfg.clear();

            sntpCfg = agent.readFileExt(0xfe, "/cfg/sntp.cfg", 0, 0xfe);
            Tool.printDebugMsg("Size of \"sntp.cfg\" " + sntpCfg.keySet().size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isFwSupport(String propName, String curFW) {
        boolean fwSupport = true;
        String supportFW = fwDef.getProperty(propName, "not-defined");

        if (supportFW == "not-defined") {
            fwSupport = true;
            return true;
        }

        if (supportFW.length() == 6) {
            String supportFWtmp = supportFW.substring(0, 5);
            String curFWtmp = curFW.substring(0, 5);

            if (supportFWtmp.equalsIgnoreCase(curFWtmp)) {
                fwSupport = true;
                return true;
            }
        }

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
        boolean ret = false;
        PAGE52 p52 = (PAGE52) dataManager.getEIObject(7);

        if (p52.getCurrentRedundantConCfg() == 1
                ||
                p52.getCurrentRedundantConCfg() == 2)
        {
            ret = true;
        }

        return ret;
    }

    public boolean isISCSI() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(10);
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
        ArrayList channels = dataManager.getEIObjects(10);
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

    public boolean isHCFibre() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(10);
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

    public boolean isDrvChlSATA() {
        boolean ret = false;
        ArrayList channels = dataManager.getEIObjects(10);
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
        PAGE110 page = getPage110();
        return !page.disallowMixedDriveTypeLD();
    }

    public boolean isAnyMixedDrive() {
        ArrayList disks = dataManager.getEIObjects(11);
        if (disks.size() == 0) return false;

        Disk disk_tmp = (Disk) disks.get(0);
        int type_tmp = disk_tmp.getType();

        for (int i = 1; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (disk.getType() != type_tmp) return true;
        }
        return false;
    }

    public ArrayList getExistDriveTypes() {
        ArrayList contr = new ArrayList();

        ArrayList disks = dataManager.getEIObjects(11);
        for (int i = 0; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (!contr.contains(disk.getTypeString()))
                contr.add(disk.getTypeString());
        }

        return contr;
    }

    public int getDriveTypeCount(String type) {
        return getDriveByType(type).size();
    }

    public int getDriveTypeCount(int type) {
        return getDriveByType(type).size();
    }

    public ArrayList getDriveByType(int type) {
        ArrayList disks = dataManager.getEIObjects(11);
        ArrayList ret = new ArrayList();

        for (int i = 0; i < disks.size(); i++) {
            Disk disk = (Disk) disks.get(i);
            if (disk.getType() == type)
                ret.add(disk);
        }
        return ret;
    }

    public ArrayList getDriveByType(String type) {
        ArrayList disks = dataManager.getEIObjects(11);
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
        ArrayList channels = dataManager.getEIObjects(10);

        for (int i = 0; i < channels.size(); i++) {
            Channel chl = (Channel) channels.get(i);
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
        String fwSupportNewDrvStr = "02.31";
        boolean rc = false;
        if ((curFw.compareToIgnoreCase(fwSupportNewDrvStr) >= 0)) {
            rc = true;
        }
        return rc;
    }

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

    public synchronized void isAlive() throws AgentException {
        agent.alive();
    }

    public synchronized void miscRequest(int opCode) throws AgentException {
        agent.miscRequest(opCode);
    }

}
