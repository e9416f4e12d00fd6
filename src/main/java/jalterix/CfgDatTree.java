/*
 * Reads a storage controller's configuration through Device and ApiPackage, arranges it as a Swing
 * DefaultMutableTreeNode tree of labelled CfgInfoObject entries, and serializes that tree as
 * tab-indented text or XML. The constructor loads the device data, creates the fixed category
 * nodes under rootNode, then calls every set...NodeData method. Each of those methods clears one
 * category and refills it from the device, so it can be called again to refresh a single branch.
 * The inner classes MainFrame, DummyLD, DummyLV and DummyChannel turn raw pages, bit fields and
 * index codes into localized display strings. A separate parser path walks a DOM Element section
 * by section.
 */
package jalterix;

import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.LunPackage;
import jalterix.data.PAGE52;
import jalterix.data.PAGE61;
import jalterix.data.ValidValueList;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tool.UnicodeProperties;

public class CfgDatTree{
    
    
    /**
     * Scratch slot shared by every builder method. Each step stores the CfgInfoObject it has just
     * made here before wrapping it in a tree node. After any call it holds only the last entry
     * built, so it carries no state from one section to the next.
     */
    CfgInfoObject cfgObj;
    /**
     * Root of the whole tree and the starting point for both output methods. Its user object has
     * an empty description and mainFrame.toString() as its value, so its text line begins with a
     * space.
     */
    DefaultMutableTreeNode rootNode;
    /**
     * Category nodes created once by setNodeData and kept for the object's lifetime. Each matching
     * set...NodeData method empties and refills its own node, so these references must be set
     * before any builder runs.
     */
    DefaultMutableTreeNode SysInfoNode;
    DefaultMutableTreeNode phyDrvInforNode;
    DefaultMutableTreeNode ctlrSettingNode;
    DefaultMutableTreeNode ldSettingNode;
    DefaultMutableTreeNode lvSettingNode;
    DefaultMutableTreeNode chSettingNode;
    DefaultMutableTreeNode communicationSettingNode;
    DefaultMutableTreeNode hostSideParamNode;
    DefaultMutableTreeNode drvSideParamNode;
    DefaultMutableTreeNode diskArrayParamNode;
    DefaultMutableTreeNode cacheParamNode;
    DefaultMutableTreeNode lunSettingNode;
    DefaultMutableTreeNode redundantSettingNode;
    /**
     * Created only when mainFrame.showFilterPanel() is true and null otherwise. For that reason
     * setRealTreeData guards setWWNnameTreeNodeData with the same test.
     */
    DefaultMutableTreeNode wwnAliasSettingNode;
    /**
     * Both flags start true and are only ever set to false, in setDriveSideTreeNodeData, when 347
     * firmware reports an empty valid-value list. Nothing sets them back to true, so once cleared
     * they stay cleared for every later refresh of the drive-side branch.
     */
    boolean supportSAFTEckPeriod=true;
    boolean supportSpinDown=true;
    /**
     * api supplies the Device and the ip shown in the root label. mainFrame wraps the same Device
     * and owns the language and XML-tag property tables that every label lookup goes through.
     */
    ApiPackage api;
    Device device;
    MainFrame mainFrame;

    /** Creates a new instance of CfgDatTree */
    public CfgDatTree(ApiPackage api) {

        // Order matters here. MainFrame is built first because every label comes from its property
        // tables. Device data must be loaded before the category nodes are created, and those
        // nodes must exist before setRealTreeData fills them.
        this.api = api;
        device = api.device;
        mainFrame = new MainFrame(device);
        initAllData();
        setNodeData();
        setRealTreeData();
    }
    
    /**
     * Each device init call has its own try block. A failure in one of them (channels, disks,
     * logical drives and so on) is printed only in debug mode and never stops the others from
     * loading. The tree is then built from whatever data did load.
     */
    private void initAllData() {
        try {
            device.initControllerPagesData();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initAllChannels();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initPeripheralDevice();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initAllSAFTEDevices();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initAllDisks();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initAllLogicalDrives();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
        try {
            device.initAllLogicalVolumes();
        }catch(Exception ex) {
            if (api.debugMode) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fills every category node in turn. The WWN branch is filled only under the same
     * showFilterPanel test that decided whether its node was created, because wwnAliasSettingNode
     * is null otherwise.
     */
    private void setRealTreeData() {
        setSysInfoTreeNodeData();
        setControllerTreeNodeData();
        setPhysicalDriveTreeNodeData();
        setLogicalDriveTreeNodeData();
        setLogicalVolumeTreeNodeData();
        setChannelTreeNodeDataWithHostLunMap();
        if (mainFrame.showFilterPanel()) {
            setWWNnameTreeNodeData();
        }
        setHostSideTreeNodeData();
        setDriveSideTreeNodeData();
        setDiskArrayTreeNodeData();
        setCacheParameterNodeData();
        setCommunicationNodeData();
    }
    
    /**
     * Builds the fixed top level of the tree. Each category node gets a localized description and
     * an XML tag key but no value. They are added in the order in which the text and XML output
     * list them, and the WWN category is added only when the filter panel is shown.
     */
    private void setNodeData() {
        // The root uses the four-argument constructor with an empty description, so its toString
        // gives a space followed by the model-and-ip label from MainFrame.toString.
        rootNode = new DefaultMutableTreeNode(new CfgInfoObject(null, "", mainFrame.toString(), "XML_TAG_Controller_Device"));
        rootNode.removeAllChildren();
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("SystemInformation"), "XML_TAG_System_Information");
        SysInfoNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(SysInfoNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting"), "XML_TAG_Controller_Setting");
        ctlrSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(ctlrSettingNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("PhyDrvInformation"), "XML_TAG_PhysicalDrive_Setting");
        phyDrvInforNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(phyDrvInforNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("LogicalDriveSetting"), "XML_TAG_LogicalDrive_Setting");
        ldSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(ldSettingNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("LogicalVolumeSetting"), "XML_TAG_LogicalVolume_Setting");
        lvSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(lvSettingNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ChannelSetting"), "XML_TAG_Channel_Setting");
        chSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(chSettingNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapLunList"), "XML_TAG_Host_Lun_Setting");
        lunSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(lunSettingNode);
        if (mainFrame.showFilterPanel()) {
           cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapWWN"), "XML_TAG_WWN_Setting");
            wwnAliasSettingNode = new DefaultMutableTreeNode(cfgObj);
            rootNode.add(wwnAliasSettingNode); 
        }
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSidePara"), "XML_TAG_HostSide_Setting");
        hostSideParamNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(hostSideParamNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSidePara"), "XML_TAG_DriveSide_Setting");
        drvSideParamNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(drvSideParamNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneParmeter"), "XML_TAG_DiskArray_Setting");
        diskArrayParamNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(diskArrayParamNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCache"), "XML_TAG_CacheParam_Setting");
        cacheParamNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(cacheParamNode);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneCommunicate"), "XML_TAG_Communication_Setting");
        communicationSettingNode = new DefaultMutableTreeNode(cfgObj);
        rootNode.add(communicationSettingNode);
    }
    
    /**
     * Replaces the system information children with five leaves: CPU type, the cache size text
     * from MainFrame.getCachesize, the firmware and BR version strings, and the serial number.
     */
    public void setSysInfoTreeNodeData() {
        SysInfoNode.removeAllChildren();
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting_CpuType") + ":", device.getCPUType(), "XML_TAG_Controller_CpuType");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        SysInfoNode.add(node);
        
        device.getMemoryType();
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting_CacheSize") + ":", mainFrame.getCachesize(), "XML_TAG_Controller_CacheSize");
        node = new DefaultMutableTreeNode(cfgObj);
        SysInfoNode.add(node);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting_FwVersion") + ":", device.getFWVersion(), "XML_TAG_Controller_FwVersion");
        node = new DefaultMutableTreeNode(cfgObj);
        SysInfoNode.add(node);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting_BrVersion") + ":", device.getBRVersion(), "XML_TAG_Controller_BrVersion");
        node = new DefaultMutableTreeNode(cfgObj);
        SysInfoNode.add(node);
        
        // The serial number is shown as lowercase hexadecimal through Integer.toHexString; for
        // example 1234567 becomes 12d687.
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerSetting_SerialNo") + ":", "" + Integer.toHexString(device.getSerialNum()) , "XML_TAG_Controller_SerialNo");
        node = new DefaultMutableTreeNode(cfgObj);
        SysInfoNode.add(node);
    }
    
    /**
     * Adds the name, logo, vendor and model leaves. Only the controller name has a fallback: an
     * empty name is shown as the localized N/A text, while the other three strings are used
     * exactly as returned.
     */
    public void setControllerTreeNodeData() {
        ctlrSettingNode.removeAllChildren();
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCtlrName") + ":", device.getControllerName().equals("") ? mainFrame.getProperty("N/A") : device.getControllerName(), "XML_TAG_Controller_Name");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        ctlrSettingNode.add(node);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCtlrLogo") + ":", device.getLogoName(), "XML_TAG_Logo_Name");
        node = new DefaultMutableTreeNode(cfgObj);
        ctlrSettingNode.add(node);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCtlrVendor") + ":", device.getVendorName(), "XML_TAG_Vendor_Name");
        node = new DefaultMutableTreeNode(cfgObj);
        ctlrSettingNode.add(node);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCtlrModel") + ":", device.getModelName(), "XML_TAG_Model_Name");
        node = new DefaultMutableTreeNode(cfgObj);
        ctlrSettingNode.add(node);
    }
    
    /**
     * Lists one subtree per disk, ordered by ascending slot number. Each subtree has channel, ID,
     * size, status and speed leaves, an optional logical drive leaf, and a vendor leaf.
     */
    public void setPhysicalDriveTreeNodeData() {
        phyDrvInforNode.removeAllChildren();
        ArrayList drvs = device.dataManager.getEIObjects(DataManager.DISKS);
        // Sorts the list returned by getEIObjects in place by subtracting slot numbers. For slots
        // 5 and 2 the comparator returns 3, so slot 2 comes first.
        Collections.sort(drvs, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Disk)o1).getSlotNumber() - ((Disk)o2).getSlotNumber();
            }
        });
        Iterator iter = drvs.iterator();
        while(iter.hasNext()) {
            Disk drv = (Disk)iter.next();
            // Disks whose physical channel or SCSI ID is negative are left out of the tree
            // entirely, with no placeholder node.
            if (drv.getPhysicalChannelNumber()<0 || drv.getScsiID()<0)
                continue;
            // The Disk object itself is stored as userObj on the slot node, whereas all of its
            // child leaves carry null.
            cfgObj = new CfgInfoObject(drv, "", mainFrame.getProperty("DriveInfor_Slot") + " " + Integer.toString(drv.getSlotNumber()), "XML_TAG_PhysicalDrive");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            phyDrvInforNode.add(node);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_Chl") + " ", drv.getAltPhysicalChlString(), "XML_TAG_DrivePhysicalChannelNum");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_ID") + " ", Integer.toString(drv.getScsiID()), "XML_TAG_DrivePhysicalSCSIID");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_Size") + " ", Long.toString(drv.getDiskSize()), "XML_TAG_DrivePhysicalSize");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_Status") + " ", mainFrame.getDiskStatusString(drv), "XML_TAG_DrivePhysicalStatus");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            // Status 0x3f is the code that getDiskStatusString maps to DriveStatus_DriveAbsent.
            // For that status the speed is forced to the fixed text 0 MB instead of being read
            // from the disk.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_Speed") + " ", (drv.getDriveStatus() == 0x3f) ? "0 MB":drv.getSpeedString(), "XML_TAG_DrivePhysicalSpeed");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            // The logical drive leaf is added only when the disk reports a logical drive ID other
            // than 0, and the ID string is shown in upper case.
            if(drv.getLogicalDriveID() != 0){
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveInfor_LD") + " ", drv.getLogicalDriveIdString().toUpperCase(), "XML_TAG_DrivePhysicalLD");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }
            
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveVendorProductId") + ":", drv.getVendor().trim(), "XML_TAG_DrivePhysicalVendorProductID");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
        }
    }

    /**
     * Builds one subtree per logical drive: RAID level, size, stripe size, an optional controller
     * assignment, status, members and a partition table. A DummyLD wrapper is created for each
     * drive to decode its status bits and fetch its partitions.
     */
    public void setLogicalDriveTreeNodeData() {
        ldSettingNode.removeAllChildren();
        Iterator iter = device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES).iterator();
        while(iter.hasNext()) {
            LogicalDrive ld = (LogicalDrive)iter.next();
            DummyLD dld = new DummyLD(mainFrame, device, ld);
            cfgObj = new CfgInfoObject(ld, mainFrame.getProperty("LogicalDrive"), ld.getIdString(), "XML_TAG_LogicalDrive");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            ldSettingNode.add(node);

            // The RAID string comes from MainFrame.getRaidLvString, using the variation and N
            // level at index 0. For RAID code 7, only variation 1 with N level 2 produces RAID 6;
            // any other combination gives the unknown text.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_RaidLevel") + ":", mainFrame.getRaidLvString(ld.getRaidLevel(), ld.getRAIDLvVariation(0), ld.getRAIDNLevel(0)), "XML_TAG_LogicalDrive_RaidLevel");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("SizeWithUnitLabel_MB") + ":", Long.toString(ld.getSize()), "XML_TAG_LogicalDrive_Size");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("SizeWithStripeLabel_KB") + ":", Long.toString(ld.getStripeSize()), "XML_TAG_LogicalDrive_StripeSize");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            // The assignment leaf is built with getCtlrAssignItem type 1, which gives slot A for
            // index 0 and slot B otherwise. It appears only when redundancy is configured.
            if(mainFrame.isRedundantEnabled()) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerAssignment_Label") + ":", mainFrame.getCtlrAssignItem(1,ld.getAssignController()), "XML_TAG_LogicalVolume_Assignment");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Status") + ":", dld.getStatusString(), "XML_TAG_LogicalDrive_Status");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("Label_Member") + ":", dld.getLDMemberString(), "XML_TAG_LogicalDrive_Member");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            // Add Partition infor
            long offset = 0;
            // Partition offsets are not read from the device. Each offset is the running sum of
            // the sizes of the partitions before it, so sizes 100, 200 and 50 give offsets 0, 100
            // and 300.
            long size = 0;
            ArrayList partList = dld.getPartition();
            // The Partition_Setting node, which has an empty value, is added even when the drive
            // has no partitions. In that case it stays childless and is written as a leaf.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelLabel"), "", "XML_TAG_Partition_Setting");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            
            for (int j=0;j<partList.size();j++) {
                // Each list entry is a Long from DummyLD.getPartition; toString followed by
                // parseLong gives back its size.
                size = Long.parseLong(partList.get(j).toString());
                // Index, offset and size for every partition are added flat, as consecutive
                // children of the same partition node, three per partition. Readers of the output
                // have to group them in threes.
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartIndex") + ":", Integer.toString(j),"XML_TAG_Partition_Index");
                DefaultMutableTreeNode child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartOffsetMB") + ":", Long.toString(offset),"XML_TAG_Partition_Offset");
                child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartSizeMB") + ":", Long.toString(size),"XML_TAG_Partition_Size");
                child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                offset =offset+ size;
            }
            dld = null;
        }
    }

    /**
     * Mirrors the logical drive builder for logical volumes. Each volume gets size, member string,
     * an optional assignment and the same running-offset partition table, with DummyLV supplying
     * the partition list.
     */
    public void setLogicalVolumeTreeNodeData() {
        lvSettingNode.removeAllChildren();
        int i = 0;
        Iterator iter = device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).iterator();
        while(iter.hasNext()) {
            LogicalVolume lv = (LogicalVolume)iter.next();
            DummyLV dlv = new DummyLV(mainFrame, device, lv);
            cfgObj = new CfgInfoObject(lv, mainFrame.getProperty("LogicalVolume"), lv.getIdString(), "XML_TAG_LogicalVolume");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            lvSettingNode.add(node);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("SizeWithUnitLabel_MB") + ":", Long.toString(lv.getSize()), "XML_TAG_LogicalVolume_Size");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("Label_Member") + ":", lv.getLDMemberString(), "XML_TAG_LogicalVolume_Member");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            // The assignment node is always built but attached only when redundancy is enabled,
            // matching the rule in the logical drive branch.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("ControllerAssignment_Label") + ":", mainFrame.getCtlrAssignItem(1,lv.getAssignController()), "XML_TAG_LogicalVolume_Assignment");
            child = new DefaultMutableTreeNode(cfgObj);
            if(mainFrame.isRedundantEnabled()) {
                node.add(child);
            }

            long offset = 0;
            long size = 0;
            ArrayList partList = dlv.getPartition();
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelLabel"), "", "XML_TAG_Partition_Setting");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            
            for (int j=0;j<partList.size();j++) {
                size = Long.parseLong(partList.get(j).toString());
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartIndex") + ":", Integer.toString(j),"XML_TAG_Partition_Index");
                DefaultMutableTreeNode child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartOffsetMB") + ":", Long.toString(offset),"XML_TAG_Partition_Offset");
                child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("partitionPanelPartSizeMB") + ":", Long.toString(size),"XML_TAG_Partition_Size");
                child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                offset =offset+ size;
            }
        }
    }
    
    /**
     * Fills both the channel branch and the host LUN branch in one pass over the channels, which
     * is why both nodes are cleared first. Each host-mode channel that has IDs also contributes a
     * LUN subtree.
     */
    public void setChannelTreeNodeDataWithHostLunMap() {
        chSettingNode.removeAllChildren();
        lunSettingNode.removeAllChildren();
        ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);

        // Orders channels by ascending physical channel number. The constructor argument is only
        // tested for emptiness, and both branches of compare give the same ordering.
        ChannelComparator c = new ChannelComparator("Physical");
        Collections.sort(chls, c);

        for (int i=0; i<chls.size(); i++) {
            Channel chl = (Channel)chls.get(i);
            // Network-type channels are skipped unless their mode, masked with 0x201, equals
            // Channel.HOST.
            if (chl.getChannelType() == Channel.Network && (chl.getChannelMode() & 0x201) != Channel.HOST)
                continue;
            DummyChannel dchl = new DummyChannel(mainFrame, device, chl);
            // The label is the physical channel number. When getRedundantPhyChl returns a non-null
            // value, that redundant channel follows in parentheses, as in 2(3).
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListChannelLabel"), String.valueOf(chl.getPhysicalChannelNumber()) + (chl.getRedundantPhyChl() == null ? "" : "(" + chl.getRedundantPhyChl() + ")"), "XML_TAG_Channel_PhyNumber");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            chSettingNode.add(node);
            // ID nodes are added only when DummyChannel.canChangeId accepts the channel; the type
            // and mode leaves below are added for every channel.
            if(dchl.canChangeId()){
                //id
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapTableHeader_ChannelID"),"","XML_TAG_Channel_ID");
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);

                // For host-mode channels the primary IDs are joined with a comma and a space, so
                // IDs 0 and 112 give 0, 112. Other channels use their single drive-side ID, with
                // 0xff shown as N/A. An empty result, such as a host channel with no IDs, is also
                // shown as N/A below.
                String pid="";
                if ((chl.getChannelMode() & 0x201) == Channel.HOST) {
                    int pids[] = chl.getHostIdList(true);
                    for (int ii=0; ii<pids.length; ii++) {
                        pid += pids[ii];
                        if (ii < pids.length - 1)
                            pid += ", ";
                    }
                } else {
                    int id = chl.getDriveId(true);
                    if (id == 0xff)
                        pid = "N/A";
                    else
                        pid += id;
                }
                // The label depends on two switches. Assignment by location uses the slot A label;
                // otherwise a redundant setup uses the PID label and a single controller uses the
                // plain ID label. The XML tag is Channel_PID in every case.
                if (!device.isAssignByLocation()) {
                    if (mainFrame.isRedundantEnabled())
                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelPidLabel") + ":", pid.equals("") ? "N/A":pid, "XML_TAG_Channel_PID");
                    else
                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListIdLabel") + ":", pid.equals("") ? "N/A":pid, "XML_TAG_Channel_PID");
                } else
                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelSlotALabel") + ":", pid.equals("") ? "N/A":pid, "XML_TAG_Channel_PID");
                DefaultMutableTreeNode child_child = new DefaultMutableTreeNode(cfgObj);
                child.add(child_child);
                
                // Secondary IDs are built the same way from the lists with the false flag. They
                // are listed only when redundancy is enabled, under the slot B label or the SID
                // label.
                if(mainFrame.isRedundantEnabled()) {
                    String sid = "";
                    if ((chl.getChannelMode() & 0x201) == Channel.HOST) {
                        int sids[] = chl.getHostIdList(false);
                        for (int ii=0; ii<sids.length; ii++) {
                            sid += sids[ii];
                            if (ii < sids.length - 1)
                                sid += ", ";
                        }
                    } else {
                        int id = chl.getDriveId(false);
                        if (id == 0xff)
                            sid = "N/A";
                        else
                            sid += id;
                    }
                    if (!device.isAssignByLocation())
                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelSidLabel") + ":", sid.equals("") ? "N/A":sid, "XML_TAG_Channel_SID");
                    else
                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelSlotBLabel") + ":", sid.equals("") ? "N/A":sid, "XML_TAG_Channel_SID");
                    child_child = new DefaultMutableTreeNode(cfgObj);
                    child.add(child_child);
                }    
            }

            //type
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListChannelTypeLabel") + ":", dchl.getChannelTypeString(), "XML_TAG_Channel_Type");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            //mode
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListChannelModeLabel") + ":", chl.getChannelModeString(), "XML_TAG_Channel_Mode");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            // SCSI channel
            if (chl.getChannelType() == 0) {
                //Termination                   
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelTerminationLabel") + ":", dchl.getTermination()==0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_Channel_Termination");
                // Only channels of type 0, the SCSI code in DummyChannel, get termination and
                // parity leaves. Their values come from bits 1 and 2 of the channel mode through
                // getTermination and getParity.
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);

                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListChannelParityCheckLabel") + ":", dchl.getParity()==0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_Channel_Parity");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }

            // The clock label uses the SCSI wording for type 0 and the fibre wording for every
            // other type. The value text comes from DummyChannel's table for the current transfer
            // clock.
            cfgObj = new CfgInfoObject(null, ((chl.getChannelType() == 0) ? mainFrame.getProperty("hostChannelListPanelCurTxClockLabel_scsi"):mainFrame.getProperty("hostChannelListPanelCurTxClockLabel_fibre")) + ":", dchl.getSyncTransferClockString(), "XML_TAG_Channel_TxClock");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            
            // Both width leaves are left out whenever the device has any iSCSI host channel, not
            // only when this channel is one.
            if (!mainFrame.hasIscsiChl()) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelCurTxWidthLabel") + ":", dchl.getTransferWidthString(), "XML_TAG_Channel_TxWidth");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }
            
            if (!mainFrame.hasIscsiChl()) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListPanelDefTxWidthLabel") + ":", dchl.getSyncTransferClockString(), "XML_TAG_Channel_DefTxWidth");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }

            // Chip information arrives as two parallel arrays: names from getChipInformation(0)
            // and values from getChipInformation(1). They are paired by index over the length of
            // the name array.
            if(mainFrame.realDevice.support348FW) {
                String[] strIdentifier = chl.getChipInformation(0);
                String[] strContent = chl.getChipInformation(1);
                int cnt = strIdentifier.length;
                for(int k=0; k<cnt; k++) {
                    cfgObj = new CfgInfoObject(null, strIdentifier[k] + ": ", strContent[k], "XML_TAG_Channel_ChipInfor");
                    child = new DefaultMutableTreeNode(cfgObj);
                    node.add(child);
                }
            }
            // Channel lunN in this channel.
            if ((chl.getChannelMode() & 0x201) == Channel.HOST) {
                // Host-mode channels with at least one primary or secondary ID get a channel node
                // under lunSettingNode. The local node variable is reassigned here, so from this
                // point it no longer refers to the channel-branch node.
                int[] pids = chl.getHostIdList(true);
                int[] sids = chl.getHostIdList(false);
                if (pids.length>0 || sids.length>0) {
                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListChannelLabel"), Integer.toString(chl.getPhysicalChannelNumber()), "XML_TAG_Host_Lun_Channel");
                    node = new DefaultMutableTreeNode(cfgObj);
                    lunSettingNode.add(node);
                    // The loop index covers primary IDs first and then secondary IDs. With
                    // primaries [0] and secondaries [1], j=0 reads pids[0]=0 and j=1 reads
                    // sids[0]=1.
                    for (int j=0; j<(pids.length+sids.length); j++) {
                        int id;
                        if (j<pids.length)
                            id = pids[j];
                        else
                            id = sids[j-pids.length];
                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostChannelListScsiID"), Integer.toString(id), "XML_TAG_Host_Lun_SCSI_ID");
                        child = new DefaultMutableTreeNode(cfgObj);
                        node.add(child);
                        // LUN numbers scanned run from 0 to the LUNs-per-ID setting minus one, so
                        // a setting of 8 scans LUNs 0 to 7. The setting is read again for every
                        // ID.
                        int maxlun = device.getPage61().getCurrentLuns()-1;
                        for (int index=0; index<=maxlun; index++) {
                            // Each LUN probe has its own try block. Any exception drops the rest
                            // of that LUN's entries, for example a partition index past the end of
                            // the list or no matching drive or volume, and the scan moves on to
                            // the next LUN. Nodes already added for that LUN stay in the tree.
                            try {
                                Vector v = device.getHostLun(chl.getLogicalChannelNumber(), id, index);
                                // An empty vector means nothing is mapped at that LUN, so no LUN
                                // number node is added.
                                if (v.size() > 0) {
                                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapLunNo") + ":", Integer.toString(index), "XML_TAG_Host_Lun_Number");
                                    DefaultMutableTreeNode child_child = new DefaultMutableTreeNode(cfgObj);
                                    child.add(child_child);
                                    LunPackage lunPack = (LunPackage)v.get(0);
                                    // The first package's type decides the layout. A non-zero type
                                    // means every entry in the vector is a filter and goes under a
                                    // Filter_Entry node. Zero means a plain mapping, built from
                                    // the first package only.
                                    if (lunPack.getPackageType() != 0) {
                                        // filtered mapping: one node per filter entry
                                        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterEntry"), "", "XML_TAG_Host_Lun_Filter_Entry");
                                        DefaultMutableTreeNode child3 = new DefaultMutableTreeNode(cfgObj);
                                        child_child.add(child3);
                                        // isReadOnlyMode becomes true when any filter's ID mask is
                                        // null or equals the fixed string compared below. In that
                                        // mode every filter lists only ID, partition index and
                                        // size; the host ID, mask, type, access mode and name
                                        // leaves are omitted for all of them.
                                        boolean isReadOnlyMode = false;
                                        for (int ii=0; ii<v.size(); ii++) {
                                            LunPackage filter = (LunPackage)v.get(ii);
                                            if (filter.getIdMask() == null || filter.getIdMask().equals("0000000000000000")) {
                                                isReadOnlyMode = true;
                                                break;
                                            }
                                        }
                                        for (int fIndex=0; fIndex<v.size(); fIndex++) {
                                            LunPackage filter = (LunPackage)v.get(fIndex);
                                            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilter"), Integer.toString(fIndex), "XML_TAG_Host_Lun_Filter");
                                            DefaultMutableTreeNode child4 = new DefaultMutableTreeNode(cfgObj);
                                            child3.add(child4);
                                            // The logical volume ID is shown as upper-case
                                            // hexadecimal; for example 26 becomes 1A.
                                            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapLdLvID") + ":", Integer.toHexString(filter.getLogicalVolumeId()).toUpperCase(), "XML_TAG_Host_Lun_LdLvID");
                                            DefaultMutableTreeNode child5 = new DefaultMutableTreeNode(cfgObj);
                                            child4.add(child5);
                                            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapPartitionIndex") + ":", Integer.toString(filter.getPartitionNo()), "XML_TAG_Host_Lun_Partition_Index");
                                            child5 = new DefaultMutableTreeNode(cfgObj);
                                            child4.add(child5);
                                            // The ID is looked up first among logical drives and
                                            // only then among logical volumes. The partition size
                                            // is read from the matching list at the filter's
                                            // partition number.
                                            DummyLD ld = mainFrame.getLd(filter.getLogicalVolumeId());
                                            DummyLV lv = null;
                                            long size=0;
                                            ArrayList partList;
                                            if (ld != null) {
                                                partList = ld.getPartition();
                                            } else {
                                                lv = mainFrame.getLv(filter.getLogicalVolumeId());
                                                partList = lv.getPartition();
                                            }
                                            size = Long.parseLong(partList.get(filter.getPartitionNo()).toString());
                                            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapPartitionSize") + ":", Long.toString(size), "XML_TAG_Host_Lun_Partition_Size");
                                            child5 = new DefaultMutableTreeNode(cfgObj);
                                            child4.add(child5);
                                            if (!isReadOnlyMode) {
                                                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterHostID") + ":", filter.getHostId(), "XML_TAG_Host_Lun_Filter_Host_ID");
                                                child5 = new DefaultMutableTreeNode(cfgObj);
                                                child4.add(child5);
                                                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterIdMask") + ":", filter.getIdMask(), "XML_TAG_Host_Lun_Filter_ID_Mask");
                                                child5 = new DefaultMutableTreeNode(cfgObj);
                                                child4.add(child5);
                                                // Include mode 0 shows the include label and any
                                                // other value shows the exclude label. Protect mode
                                                // 0 likewise means read-write, and any other value
                                                // means read-only.
                                                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterType") + ":", "" + (filter.getIncludeMode() == 0 ? mainFrame.getProperty("hostLunMapFrameFilterType_Include") : mainFrame.getProperty("hostLunMapFrameFilterType_Exclude")), "XML_TAG_Host_Lun_Filter_Type");
                                                child5 = new DefaultMutableTreeNode(cfgObj);
                                                child4.add(child5);
                                                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterAccessMode") + ":", "" + (filter.getProtectMode() == 0 ? mainFrame.getProperty("hostLunMapFrameAccessMode_ReadWrite") : mainFrame.getProperty("hostLunMapFrameAccessMode_ReadOnly")), "XML_TAG_Host_Lun_Filter_Access_Mode");
                                                child5 = new DefaultMutableTreeNode(cfgObj);
                                                child4.add(child5);
                                                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapFilterGroupName") + ":", filter.getName(), "XML_TAG_Host_Lun_Filter_Name");
                                                child5 = new DefaultMutableTreeNode(cfgObj);
                                                child4.add(child5);
                                            }
                                        }
                                        // continue skips the plain-mapping leaves below, which
                                        // would otherwise also be added under the same LUN.
                                        continue;
                                    }
                                    // In a plain mapping, the ID, partition index and partition
                                    // size are added directly under the LUN number node, with no
                                    // filter wrapper nodes.
                                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapLdLvID") + ":", Integer.toHexString(lunPack.getLogicalVolumeId()).toUpperCase(), "XML_TAG_Host_Lun_LdLvID");
                                    DefaultMutableTreeNode child3 = new DefaultMutableTreeNode(cfgObj);
                                    child_child.add(child3);
                                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapPartitionIndex") + ":", Integer.toString(lunPack.getPartitionNo()), "XML_TAG_Host_Lun_Partition_Index");
                                    child3 = new DefaultMutableTreeNode(cfgObj);
                                    child_child.add(child3);
                                    DummyLD ld = mainFrame.getLd(lunPack.getLogicalVolumeId());
                                    DummyLV lv = null;
                                    long size=0;
                                    ArrayList partList;
                                    if (ld != null) {
                                        partList = ld.getPartition();
                                    } else {
                                        lv = mainFrame.getLv(lunPack.getLogicalVolumeId());
                                        partList = lv.getPartition();
                                    }
                                    size = Long.parseLong(partList.get(lunPack.getPartitionNo()).toString());
                                    cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapPartitionSize") + ":", Long.toString(size), "XML_TAG_Host_Lun_Partition_Size");
                                    child3 = new DefaultMutableTreeNode(cfgObj);
                                    child_child.add(child3);
                                }
                            } catch(Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the host-side parameter leaves from page 61. iSCSI settings are added only when an
     * iSCSI host channel exists, the 347 block only when MainFrame.support347Firmware is set, and
     * the fibre connection option only when any fibre channel exists.
     */
    public void setHostSideTreeNodeData() {
        hostSideParamNode.removeAllChildren();

        // A queue count of 0 shows the automatic label. Any other count is an exponent, 1 <<
        // (n-1), so 1 gives 1, 3 gives 4 and 8 gives 128.
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideMaxQueueIo") + ":", device.getPage61().getCurrentHostQueCount() == 0 ? mainFrame.getProperty("HostSideMaxQueueIoAuto"):Integer.toString(1<<(device.getPage61().getCurrentHostQueCount()-1)), "XML_TAG_HostSide_MaxIoCount");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        hostSideParamNode.add(node);

        // The singular LUN is used only for exactly 1; for example 8 becomes 8 LUNs.
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideLunOfScsi") + ":", device.getPage61().getCurrentLuns() == 1 ? Integer.toString(device.getPage61().getCurrentLuns()) + " LUN":Integer.toString(device.getPage61().getCurrentLuns()) + " LUNs", "XML_TAG_HostSide_LunsPerID");
        DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(cfgObj);
        hostSideParamNode.add(node2);

        if (mainFrame.hasIscsiChl()) {

            Vector v = mainFrame.getHostSideParameter();

            // Elements 3 and 4 of getHostSideParameter are page 69 mode bits 0 and 1 as strings,
            // or 0 when page 69 is absent. Any value outside the tested cases leaves the text
            // empty.
            int index2 = Integer.parseInt((String)v.elementAt(3));
            String au ="";
            if( index2==-1 )
                au = mainFrame.getProperty("AuthwithChapDefault");
            else if( index2==0 )
                au = mainFrame.getProperty("AuthwithChapDisable");
            else if( index2==1 )
                au = mainFrame.getProperty("AuthwithChapEnable");
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideLoginAuthWithChap") + ":", au,"XML_TAG_HostSide_LoginAuth");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

            int index3 = Integer.parseInt((String)v.elementAt(4));
            String jumbo ="";
            if( index3==0 )
                jumbo = mainFrame.getProperty("Disable");
            else if( index3==1 )
                jumbo = mainFrame.getProperty("Enable");
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideJumboFrame") + ":", jumbo,"XML_TAG_HostSide_JumboFrames");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

        }

        PAGE61 page = device.getPage61();
        if(mainFrame.support347Firmware) {
            // Add HostMaxConcurrentHostLUNConnection.
            int maxLun = page.getMaximumConcurrentHostLUNConnections();
            // When the value equals 4, the default-value label in parentheses is placed before the
            // number. Any other value is shown as the bare number.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideMaxConcurrentHostLUNConnection") + ":", (maxLun == 4 ? "(" + mainFrame.getProperty("HostSideMaxConcurrentHostLUNConnectDefaultValue") + ")" : "")+ String.valueOf(maxLun),"XML_TAG_HostSide_MaxConcurrentHostLUNConnection");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

            // Add NumberOfReservedIOResourcesperHostLUNConnection.
            int noResIoTag = page.getNumberOfReservedIOResourcesperHostLUNConnection();
            // The reserved tag count reuses the same default-value label, which is shown when the
            // count is 32.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideNumberOfTagsReservedPerHostLUNConnect") + ":", (noResIoTag == 32 ? "(" + mainFrame.getProperty("HostSideMaxConcurrentHostLUNConnectDefaultValue") + ")" : "")+ String.valueOf(noResIoTag),"XML_TAG_HostSide_TagsReservedPerHostLUNConnection");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

            // Add PeripheralDeviceType:
            int periDevType = page.getPeripheralDeviceType();
            String periDevTypeString = "";
            // The stored value is an index, not the TYPE printed. The switch maps indices 0 to 9
            // to a fixed TYPE prefix plus a localized name; for example index 1 shows TYPE = 0X0
            // with the direct-access label. Any index above 9 leaves the value empty.
            switch(periDevType) {
                case 0X0:
                    periDevTypeString = "(TYPE = 0X7F) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeNoDevice");
                    break;
                case 0X1:
                    periDevTypeString = "(TYPE = 0X0) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeDirectAccess");
                    break;
                case 0X2:
                    periDevTypeString = "(TYPE = 0X1) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeSeqAccess");
                    break;
                case 0X3:
                    periDevTypeString = "(TYPE = 0X3) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeProcessor");
                    break;
                case 0X4:
                    periDevTypeString = "(TYPE = 0X5) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeCD");
                    break;
                case 0X5:
                    periDevTypeString = "(TYPE = 0X6) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeScanner");
                    break;
                case 0X6:
                    periDevTypeString = "(TYPE = 0X7) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeMo");
                    break;
                case 0X7:
                    periDevTypeString = "(TYPE = 0XC) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeStroageArray");
                    break;
                case 0X8:
                    periDevTypeString = "(TYPE = 0XD) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeEncloService");
                    break;
                case 0X9:
                    periDevTypeString = "(TYPE = 0X1F) " + mainFrame.getProperty("HostSidePeripheralDeviceTypeUnknown");
                    break;
                default:
                    break;
            }
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSidePeripheralDeviceType") + ":", periDevTypeString, "XML_TAG_HostSide_PeripheralDevType");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

            // Add below three items from PeripheralDeviceModeFlags.
            int modeFlag = page.getPeripheralDeviceModesFlags();

            // Add PeripheralQualifier:
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSidePeripheralQualifier") + ":", (modeFlag & 0X1) == 0X0 ? mainFrame.getProperty("HostSidePeripheralQualifierConnect"):mainFrame.getProperty("HostSidePeripheralQualifierNoConnect"), "XML_TAG_HostSide_PeripheralDevQualifier");
            // The three mode-flag leaves each read one bit. Bit 0 clear gives the connect
            // qualifier, bit 1 set enables removable-media support, and bit 4 set limits
            // applicability to LUN 0 instead of all LUNs. For flags 0x12 the output is the connect
            // qualifier, removable media enabled and LUN 0 only.
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);

            // Add DeviceSupportRemovableMedia
             cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSidePeripheralDevSupportMedia") + ":", ((modeFlag & 0X2) >> 1) == 0X0 ? mainFrame.getProperty("HostSidePeripheralDevSupportMediaDis"):mainFrame.getProperty("HostSidePeripheralDevSupportMediaEn"), "XML_TAG_HostSide_DevSupportRemovableMedia");
             node = new DefaultMutableTreeNode(cfgObj);
             hostSideParamNode.add(node);

            // Add LUNApplicability
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideLUNApplicability") + ":", ((modeFlag & 0X10) >> 4) == 0X0 ? mainFrame.getProperty("HostSideLUNApplicabilityAll"):mainFrame.getProperty("HostSideLUNApplicabilityLUN0"), "XML_TAG_HostSide_LunApplicability");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);
            
            // Add cylinder/Head/Sector.
            int cylinder = page.getCylinderHeadSectorMappingIndex();
            // getHostSideValidValueList(6, 1, 8) gives a map from each index to a String array of
            // cylinder, head and sector counts. If the fetch throws, the trace is printed and the
            // map stays empty.
            HashMap cylinderMap = new HashMap();
            try {
                cylinderMap = device.getHostSideValidValueList(6, 1, 8).getvalueCountMap();
            }catch(Exception ex) {
                ex.printStackTrace();
            }

            // valueCount starts as 37 nulls. When no key matches the current index, element 0
            // stays null and the default label is shown.
            String[] valueCount = new String[37];
            Iterator j = cylinderMap.keySet().iterator();
            while(j.hasNext()) {
                Integer key = (Integer)j.next();
                if(key.intValue() == cylinder) {
                    valueCount = (String[])cylinderMap.get(key);
                    break;
                }
            }
            // A matched entry fills a template: #Cylinder#, #Head# and #Sector# are replaced by
            // the three counts, and any count of 0 is replaced by the variable label. A cylinder
            // count of 0 selects the DescZero template, so counts 0, 255 and 63 fill it with the
            // variable label, 255 and 63.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideCylinderHeadSector") + ":", valueCount[0] == null ?
                                       mainFrame.getProperty("HostSideCylinderHeadSectorDefault"):(valueCount[0].compareTo("0") == 0) ?
                                       mainFrame.getProperty("HostSideCylinderHeadSectorValues") + "- " +
                                       mainFrame.getProperty("HostSideCylinderHeadSectorValuesDescZero").replaceAll("#Cylinder#",valueCount[0].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[0]).replaceAll("#Head#",valueCount[1].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[1]).replaceAll("#Sector#",valueCount[2].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[2])
                                       :mainFrame.getProperty("HostSideCylinderHeadSectorValues") + "- " + mainFrame.getProperty("HostSideCylinderHeadSectorValuesDesc").replaceAll("#Cylinder#",valueCount[0].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[0]).replaceAll("#Head#",valueCount[1].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[1]).replaceAll("#Sector#",valueCount[2].compareTo("0") == 0 ? mainFrame.getProperty("HostSideCylinderComboBoxVariable"):valueCount[2]), "XML_TAG_HostSide_CylinderHeadSector");
            
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);
        }
        
        // The connection option is held in bits 4 and 5 of page 61's mode: 0 is loop, 1
        // point-to-point, 2 auto, and 3 leaves the value empty. A mode of 0x20 shifts to 2, which
        // gives the auto label.
        if(mainFrame.hasFibreHostChl()) {
            long flag = page.getMode();
            String fibreOpt = "";
            switch((int)((flag & 0X30) >> 4)) {
                case 0X0:
                    fibreOpt = mainFrame.getProperty("HostSideFibreOptLoop");
                    break;
                case 0X1:
                    fibreOpt = mainFrame.getProperty("HostSideFibreOptPoint");
                    break;

                case 0X2:
                    fibreOpt = mainFrame.getProperty("HostSideFibreOptAuto");
                    break;
                default:
                    break;
            }
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("HostSideFibreOpt") + ":", fibreOpt, "XML_TAG_HostSide_FibreConnectOption");
            node = new DefaultMutableTreeNode(cfgObj);
            hostSideParamNode.add(node);
        }
    }

    /**
     * Builds the drive-side leaves from page 62 of mainFrame.realDevice, which is the same Device
     * passed to the constructor. Several entries depend on the firmware level, the channel types
     * present and the capability flags.
     */
    public void setDriveSideTreeNodeData() {
        drvSideParamNode.removeAllChildren();
        Device device = mainFrame.realDevice;

        // Add DiskAccessDelayTime
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideAccDelayTime") + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentTimeDelayToAccess() == 0 ? mainFrame.getProperty("DriveSideDiskAccNoDelay"):("" + device.getPage62().getCurrentTimeDelayToAccess() * 5), "XML_TAG_DriveSide_DelayTime");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        drvSideParamNode.add(node);
        
        // The drive check period is listed only for firmware without 361 support. It is stored in
        // hundredths of a second, so 250 shows 2.5 and 0 shows Disabled.
        if(!device.support361FW) {
            float floatValue = (float)device.getPage62().getCurrentSCSICheckPeriod()/100;
            // Add DriveCheckPeriod
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideCheckPeriod") + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentSCSICheckPeriod() == 0 ? mainFrame.getProperty("Disabled"):Float.toString(floatValue), "XML_TAG_DriveSide_DriveCheckPeriod");
            node = new DefaultMutableTreeNode(cfgObj);
            drvSideParamNode.add(node);
        }
        // an empty value list means the firmware does not support the setting
        try{
            // The value lists 6,2,6 and 6,2,8 feed the SAFTE and spin-down flags respectively, and
            // only 347 firmware can clear them. An exception while fetching leaves both flags as
            // they were, including false from an earlier call.
            ValidValueList valueList = device.getPageDataValueList(6, 2, 6);
            if(mainFrame.support347FW && valueList.getNumberOfValue() == 0)
                supportSAFTEckPeriod=false;

            ValidValueList valueList1 = device.getPageDataValueList(6, 2, 8);
            if(mainFrame.support347FW && valueList1.getNumberOfValue() == 0)
                supportSpinDown=false;
        }catch (Exception ex){
            
        }
        
        // The SAFTE polling period uses the same hundredths scale, so 50 shows 0.5 and 0 shows
        // Disabled.
        if(supportSAFTEckPeriod){
            // Add DeviceCheckPeriod
            float floatValue = (float)device.getPage62().getCurrentSAFTEPollingPeriod()/100;
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideSFDeviceCheckPeriod") + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentSAFTEPollingPeriod() == 0 ? mainFrame.getProperty("Disabled"):Float.toString(floatValue), "XML_TAG_DriveSide_DeviceCheckPeriod");
            node = new DefaultMutableTreeNode(cfgObj);
            drvSideParamNode.add(node);
        }
        
        // The swap check period also uses hundredths. Its label switches to the 361 wording when
        // the real device supports 361 firmware.
        float floatValue = (float)device.getPage62().getCurrentAutoDetectFailedDrivePeriod()/100;
        // Add SwapCheckPeriod
        cfgObj = new CfgInfoObject(null, (mainFrame.realDevice.support361FW  ?  mainFrame.getProperty("DriveSideFailSwapCheckPeriod_361") : mainFrame.getProperty("DriveSideFailSwapCheckPeriod")) + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentAutoDetectFailedDrivePeriod() == 0 ?  mainFrame.getProperty("Disabled") : Float.toString(floatValue), "XML_TAG_DriveSide_SwapCheckPeriod");
        node = new DefaultMutableTreeNode(cfgObj);
        drvSideParamNode.add(node);

        // Unlike the other periods, the I/O timeout has no Disabled case, so a stored 0 is printed
        // as 0.0.
        floatValue = (float)device.getPage62().getCurrentSCSIIOTimeout()/100;
        // Add DriveIoTimeout
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideDiskIoTimeout") + "(" + mainFrame.getProperty("Sec") + "):", Float.toString(floatValue), "XML_TAG_DriveSide_DriveIoTimeout");
        node = new DefaultMutableTreeNode(cfgObj);
        drvSideParamNode.add(node);

        // Page 62's mode word holds several switches that are read below: bit 18 auto global
        // spare, bit 0 spin-up, bits 16 and 17 the SMART mode, and bit 2 delayed write.
        long mode = device.getPage62().getMode();
        
        // Add AutoAssignGlobalSpare:
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideAutoAssignGlobalSpare") + ":", (mode & (1 << 18)) == 0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_DriveSide_AutoAssignGlobal");
        node = new DefaultMutableTreeNode(cfgObj);
        drvSideParamNode.add(node);

        // Spin-up is shown only when isDrvSpinUp finds firmware support together with a qualifying
        // drive channel.
        if(mainFrame.isDrvSpinUp())
        {
            // Add DriveSpinUp:
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideDriveSpinUp") + ":", (mode & 1) == 0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_DriveSide_DriveSpinUp");
            node = new DefaultMutableTreeNode(cfgObj);
            drvSideParamNode.add(node);
        }

        // More than the SMART mode depends on this test. The max tag count, spin-down delay,
        // bad-block threshold and delayed-write leaves are also shown only when isSupportSMART is
        // true.
        if(mainFrame.isSupportSMART()) {
            // The tag count uses the same exponent encoding as the host side: 0 is Disabled and 5
            // shows 1 << 4 = 16.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideMaxTag") + ":", device.getPage62().getCurrentGlobalSCSITags()==0?mainFrame.getProperty("Disabled"):(""+ (1 << (device.getPage62().getCurrentGlobalSCSITags()-1))), "XML_TAG_DriveSide_MaxTagCount");
            node = new DefaultMutableTreeNode(cfgObj);
            drvSideParamNode.add(node);

            // Masking with 3 << 16 and shifting gives 0 to 3. For example a mode of 0x20000 yields
            // 2, which selects the clone-only label.
            long smart = (mode & (3 << 16)) >> 16;
            String smartMode = "";
            if(smart == 0)
                smartMode = mainFrame.getProperty("Disabled");
            else if(smart == 1)
                smartMode = mainFrame.getProperty("DriveSideDetectOnly");
            else if(smart == 2)
                smartMode = mainFrame.getProperty("DriveSideCloneOnly");
            else if(smart == 3 )
                smartMode = mainFrame.getProperty("DriveSideCopyAndReplace");
            
            // When the localized copy-and-replace label equals copy & replace in any letter case,
            // the fixed text CopyAndReplace is stored as the value instead of the label.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideSmart") + ":", smartMode.equalsIgnoreCase("copy & replace") ? "CopyAndReplace" : smartMode, "XML_TAG_DriveSide_SmartMode");
            node = new DefaultMutableTreeNode(cfgObj);
            drvSideParamNode.add(node);

            // The spin-down idle period is stored in quarter seconds, so 8 shows 2.0. It is listed
            // on 348 firmware when supportSpinDown holds, or else on 347 firmware with a SATA
            // drive channel; both branches produce the same leaf.
            floatValue = (float)device.getPage62().getCurrentDriveSpindownIdlePeriod()*0.25f;
            if(device.support348FW && supportSpinDown){
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideSpindownIdleDelay") + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentDriveSpindownIdlePeriod() == 0 ? mainFrame.getProperty("Disabled"):Float.toString(floatValue), "XML_TAG_DriveSide_SpinDownIdleDelay");
                node = new DefaultMutableTreeNode(cfgObj);
                drvSideParamNode.add(node);
            }else if(mainFrame.hasSATADrvChl() && mainFrame.support347FW){
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideSpindownIdleDelay") + "(" + mainFrame.getProperty("Sec") + "):", device.getPage62().getCurrentDriveSpindownIdlePeriod() == 0 ? mainFrame.getProperty("Disabled"):Float.toString(floatValue), "XML_TAG_DriveSide_SpinDownIdleDelay");
                node = new DefaultMutableTreeNode(cfgObj);
                drvSideParamNode.add(node);
            }

            // The threshold index itself is printed as the percentage value, and 0 shows the
            // any-media-error label. The leaf needs both firmware support and a matching entry in
            // the sets table.
            floatValue = (float)device.getPage62().getBadBlockReassignWarningThresholdIndex();
             if(mainFrame.isFwSupport("Drv_Side_BadBlockReassignThreshold") && mainFrame.getSets("supportBadBlockReassign").equals("ture")) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideBadBlockReassignmentThreshold") + "(" + mainFrame.getProperty("%") + "):", device.getPage62().getBadBlockReassignWarningThresholdIndex() == 0 ? mainFrame.getProperty("DriveSideBadBlockAnyMediaError") : Float.toString(floatValue), "XML_TAG_DriveSide_BadBlockReassignmentThreshold");
                node = new DefaultMutableTreeNode(cfgObj);
                drvSideParamNode.add(node);
            }

            // Bit 2 is inverted: a clear bit means delayed write is Enabled. The leaf is listed on
            // 348 firmware, or on 347 firmware with a SATA drive channel.
            if(device.support348FW) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideCacheDelayWrite") + ":", (mode & (1<<2)) == 0 ? mainFrame.getProperty("Enabled"):mainFrame.getProperty("Disabled"),"XML_TAG_DriveSide_CacheDelayWriteDisable");
                node = new DefaultMutableTreeNode(cfgObj);
                drvSideParamNode.add(node);
            }else if(mainFrame.support347FW && mainFrame.hasSATADrvChl()){
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DriveSideCacheDelayWrite") + ":", (mode & (1<<2)) == 0 ? mainFrame.getProperty("Enabled"):mainFrame.getProperty("Disabled"),"XML_TAG_DriveSide_CacheDelayWriteDisable");
                node = new DefaultMutableTreeNode(cfgObj);
                drvSideParamNode.add(node);
            }
        }
    }
    
    /**
     * Builds the disk-array leaves from page 41: rebuild priority and three write-verify switches.
     * Maximum drive response timeout and AV optimization are added only when the firmware supports
     * them.
     */
    public void setDiskArrayTreeNodeData() {
        diskArrayParamNode.removeAllChildren();
        Device device = mainFrame.realDevice;
        
        int index = device.getPage41().getCurrentRebuildPriIndex();
        int mode = device.getPage41().getWriteVeriMode();
        int index1 = device.getPage41().getMaximumDriveResponseTimeout();
        int avIndex = device.getPage41().getAVOptimizationValidOptionDescList();
        String avValue = "";
        AvOptimizationDescriptor lst = null;
        // The AV optimization index is turned into text through the descriptor map for 4, 1, 5. If
        // the fetch throws or no key matches, avValue stays empty.
        try{
            lst = (AvOptimizationDescriptor)mainFrame.realDevice.getAvOptDescriptor(4, 1, 5);
            HashMap avOptMap = lst.getAvOpMap();
            Iterator i = avOptMap.keySet().iterator();
            while(i.hasNext()){
                Integer key = (Integer)i.next();
                if(key.intValue() == avIndex){
                    avValue = (String)avOptMap.get(key);
                    break;
                }
            }
        } catch (Exception ex){
            
        }
        String priority = "";
        String timeout = "";
        ValidValueList maxResTime=null;
        // timeoutList defaults to four zeros, so index 3 can still be read if the value-list fetch
        // throws. Only index 3 takes its text from this list; the other indices use fixed labels.
        int[] timeoutList = new int[4];
        try{
            maxResTime = (ValidValueList)mainFrame.realDevice.getPageDataValueList(4, 1, 4);
            timeoutList = (int[])maxResTime.getValueList();
        }catch (Exception exx){

        }

        // Timeout indices -1 to 2 map to the default, disable, 160 and 320 labels, and 3 prints
        // timeoutList[3]. Any other index leaves the text empty.
        if(index1 == -1)
            timeout = mainFrame.getProperty("ResponseTimeoutDefault");
        else if(index1 == 0)
            timeout = mainFrame.getProperty("ResponseTimeoutDisable");
        else if(index1 == 1)
            timeout = mainFrame.getProperty("ResponseTimeout160");
        else if(index1 == 2)
            timeout = mainFrame.getProperty("ResponseTimeout320");
         else if(index1 == 3)
            timeout = String.valueOf(timeoutList[index1]);
        
        // Rebuild priority indices -1 to 3 map to the default, low, normal, improved and high
        // labels. Any other value leaves the text empty.
        if(index == -1)
            priority = mainFrame.getProperty("PriorityDefault");
        else if(index == 0)
            priority = mainFrame.getProperty("PriorityLow");
        else if(index == 1)
            priority = mainFrame.getProperty("PriorityNormal");
        else if(index == 2)
            priority = mainFrame.getProperty("PriorityImproved");
        else if(index == 3)
            priority = mainFrame.getProperty("PriorityHigh");
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneRebuildPri") + ":", priority, "XML_TAG_DiskArray_Priority");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        diskArrayParamNode.add(node);
        // The write-verify switches are bit 1 for initialization, bit 2 for rebuild and bit 0 for
        // normal writes. A mode of 5 enables rebuild and normal writes but not initialization.
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneWriteVerifyInit") + ":", (mode & 2) == 0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_DiskArray_InitialWrite");
        node = new DefaultMutableTreeNode(cfgObj);
        diskArrayParamNode.add(node);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneWriteVerifyRebuild") + ":", (mode & 4) == 0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_DiskArray_RebuildWrite");
        node = new DefaultMutableTreeNode(cfgObj);
        diskArrayParamNode.add(node);
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneWriteVerifyNormal") + ":", (mode & 1) == 0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_DiskArray_NormalWrite");
        node = new DefaultMutableTreeNode(cfgObj);
        diskArrayParamNode.add(node);
        
        if(mainFrame.isFwSupport("Maximum_Drive_Response_Timeout")) {
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneMaxResponseTimeout") + ":", timeout, "XML_TAG_DiskArray_ResponseTimeout");
            node = new DefaultMutableTreeNode(cfgObj);
            diskArrayParamNode.add(node);
        }
        if(mainFrame.isFwSupport("AV_Optimization_Setting")) {
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("DiskArrayPaneAvOptimization") + ":", avValue, "XML_TAG_DiskArray_AVOptimization");
            node = new DefaultMutableTreeNode(cfgObj);
            diskArrayParamNode.add(node);
        }
    }
    
    /**
     * Decodes page 31's mode word: bit 0 is write-back, bit 8 chooses sequential over random
     * optimization, and bits 16 to 18 give the periodic flush time.
     */
    public void setCacheParameterNodeData() {
        cacheParamNode.removeAllChildren();
        Device device = mainFrame.realDevice;
        long mode = device.getPage31().getMode();
        String value = "";

        // Add CacheWritePolicy:
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneCacheWb") + ":", (mode & 1)==0 ? mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_CacheParam_WritePolicy");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
        cacheParamNode.add(node);
        
        // Add OptimizeOption:
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPaneOptimize") + ":", (mode & (1 << 8))==0 ? mainFrame.getProperty("CtlrParaPaneRandomIo"):mainFrame.getProperty("CtlrParaPaneSeqIo"), "XML_TAG_CacheParam_OptimizeOption");
        node = new DefaultMutableTreeNode(cfgObj);
        cacheParamNode.add(node);
        
        // Add PeriodicCacheFlushTime:
        mode = (mode & (7 << 16)) >> 16;
        // At this point mode holds only bits 16 to 18. 0 is Disabled, 1 is continuous, and 2 to 6
        // map to 30, 60, 120, 300 and 600 seconds; 7 leaves the value empty. A page mode of
        // 0x40000 gives 4, shown as 120.
        if(mode == 0)
            value = mainFrame.getProperty("Disabled");
        else if(mode == 1)
            value = mainFrame.getProperty("CtlrParaPaneContinuous");
        else if(mode == 2)
            value = Integer.toString(30);
        else if(mode == 3)
            value = Integer.toString(60);
        else if(mode == 4)
            value = Integer.toString(120);
        else if(mode == 5)
            value = Integer.toString(300);
        else if(mode == 6)
            value = Integer.toString(600);
        
        cfgObj = new CfgInfoObject(null, mainFrame.getProperty("CtlrParaPanePeriodCacheFlushTime") + ":", value, "XML_TAG_CacheParam_CacheSyncPeriod");
        node = new DefaultMutableTreeNode(cfgObj);
        cacheParamNode.add(node);
    }
    
    /**
     * Adds one node per RS-232 port, numbered from 1, and one per network channel, numbered from
     * 0. The data comes from MainFrame's two vector builders.
     */
    public void setCommunicationNodeData() {
        communicationSettingNode.removeAllChildren();
        Vector v = mainFrame.getRs232Parameter();

        for(int i = 0; i < v.size(); i++) {
            int[] rs232 = (int[])v.elementAt(i);
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("COM"), Integer.toString(i+1), "XML_TAG_Communication_Rs232");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            communicationSettingNode.add(node);
            
            // rs232[1] holds the baud index and rs232[0] the emulation bit. The rate is 300
            // doubled once per index step, so index 5 gives 300 * 32 = 9600.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneBaudRate") + ":", Integer.toString((int)(300 * Math.pow(2, rs232[1]))), "XML_TAG_Communication_Rs232_Baudrate");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneTermEmu") + ":", rs232[0]==0?mainFrame.getProperty("Disabled"):mainFrame.getProperty("Enabled"), "XML_TAG_Communication_Rs232_Emulation");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
        }
        v = mainFrame.getNetworkParameter();

        for(int i = 0; i < v.size(); i++) {
            String[] value = (String[])v.elementAt(i);
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("LAN") + ":", Integer.toString(i), "XML_TAG_Communication_Lan");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            communicationSettingNode.add(node);
            
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneMacAddr") + ":", value[4], "XML_TAG_Communication_Lan_MacAddr");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            
            int mode = Integer.parseInt(value[0]);
            String modeString = "";
            // An IP string equal to the literal compared here forces mode -1 and the None label,
            // and the address, mask and gateway leaves are then skipped. Otherwise modes 0 to 3
            // select the static, DHCP, BOOTP or RARP label. The value indices follow
            // getNetworkParameter: 0 type, 1 IP, 2 mask, 3 gateway, 4 MAC.
            if(value[1].equals("0.0.0.0")) {
                mode = -1; // NULL
                modeString = mainFrame.getProperty("None");
            }else if(mode == 0) {
                modeString = mainFrame.getProperty("Static");
            }else if(mode == 1) {
                modeString = mainFrame.getProperty("DHCP");
            }else if(mode == 2) {
                modeString = mainFrame.getProperty("BOOTP");
            }else if(mode == 3) {
                modeString = mainFrame.getProperty("RARP");
            }
            
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneIpMode") + ":", modeString, "XML_TAG_Communication_Lan_Mode");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
            if(mode != -1) {
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneIpAddr") + ":", value[1], "XML_TAG_Communication_Lan_IpAddr");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
                
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneIpSubMask") + ":", value[2], "XML_TAG_Communication_Lan_SubMask");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
                
                cfgObj = new CfgInfoObject(null, mainFrame.getProperty("cfgParaPaneIpGeteway") + ":", value[3], "XML_TAG_Communication_Lan_Gateway");
                child = new DefaultMutableTreeNode(cfgObj);
                node.add(child);
            }
        }
    }
    
    /**
     * Reloads MainFrame.WNs from the device and adds one alias node per entry, with its name and
     * host ID as children. It needs wwnAliasSettingNode, which exists only when showFilterPanel is
     * true.
     */
    public void setWWNnameTreeNodeData() {
        wwnAliasSettingNode.removeAllChildren();
        mainFrame.initWWNLabel();
        ArrayList wwns = mainFrame.WNs;
        for(int i=0;i<wwns.size();i++){
            // The alias node has an empty value, so in XML it is a plain wrapper element around
            // the name and host ID leaves.
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapWWNalias"),"", "XML_TAG_WWN_Alias");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgObj);
            wwnAliasSettingNode.add(node);
            
            DummyWWName wwn = (DummyWWName)wwns.get(i);
            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapWWNname") + ":", wwn.wwname, "XML_TAG_WWN_Name");
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);

            cfgObj = new CfgInfoObject(null, mainFrame.getProperty("hostLunMapWWNhostID") + ":", wwn.hostid, "XML_TAG_WWN_Host_ID");
            child = new DefaultMutableTreeNode(cfgObj);
            node.add(child);
        }
    }


 ///
 // for output
 ///

    /* convert to byte array */
    public byte[] outputAsByteArray_Text() {
        // Writes the whole tree as text, one line per node, indented by one tab per depth level.
        // The PrintWriter must be flushed before toByteArray, or buffered text would be missing;
        // characters are encoded with the platform default charset.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(buf);
        outputAsByteArray(rootNode, 0, 0, out);
        out.flush();
        return buf.toByteArray();
    }

    /**
     * Writes XML for the whole tree when type is rootNode, or for a tree holding only the host LUN
     * branch when type is HostLunSetting. For any other type the array is empty.
     */
    public byte[] outputAsByteArray_XML(String type) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(buf);
        if(type == "rootNode")
            outputAsByteArray(rootNode, 1, 0, out);
        else if(type == "HostLunSetting")
            outputAsByteArray(checkNodeMember(rootNode), 1, 0, out);
        out.flush();
        return buf.toByteArray();
    }

    /**
     * Builds a new root that shares the original root's user object and has a deep copy of
     * lunSettingNode as its only child, so writing it never changes the live tree. If
     * lunSettingNode were null, the root would be written alone.
     */
    private DefaultMutableTreeNode checkNodeMember(DefaultMutableTreeNode rootNode) {
        DefaultMutableTreeNode outputLunSettingNode = new DefaultMutableTreeNode(rootNode.getUserObject());
        if(lunSettingNode!=null)
            outputLunSettingNode.add(copyNode(lunSettingNode));

        return outputLunSettingNode;  // root holding only the host LUN setting subtree
    }

    /**
     * Recursive deep copy of the node structure in which user objects are shared, not copied. A
     * LUN channel node with two ID children becomes three new nodes that point at the same
     * CfgInfoObjects.
     */
    private DefaultMutableTreeNode copyNode(DefaultMutableTreeNode src) {
        DefaultMutableTreeNode dst = new DefaultMutableTreeNode(src.getUserObject());
        for (int i=0; i<src.getChildCount(); i++)
            dst.add(copyNode((DefaultMutableTreeNode)src.getChildAt(i)));
        return dst;
    }

    // outputAsByteArray(rootNode, type, 0, out)
    // type : 0 - Text style, one tab per level.
    // type : 1 - XML style.
    private void outputAsByteArray(DefaultMutableTreeNode node, int type, int depth, PrintWriter out) {
        // Recursive writer. Text mode prints each node's toString after its tabs, ending lines
        // with CRLF when os.name starts with WIN and with LF elsewhere. XML mode writes a leaf as
        // one element holding its value, and a branch as an opening tag, its children, then a
        // closing tag and a blank line. Tag names come from getSets, so a missing key is written
        // as not-defined.
        if (node != null) {
            CfgInfoObject info = (CfgInfoObject)node.getUserObject();
            if (node.getChildCount() <= 0) {
                if (type == 0) {
                    for (int i=0; i<depth; i++)
                        out.write("\t");
                    if(System.getProperty("os.name").toUpperCase().startsWith("WIN"))
                        out.write(info.toString() + "\r\n");
                    else
                        out.write(info.toString() + "\n");
                } else {    // type == 1
                    out.write("<" + mainFrame.getSets(info.XmlTagKey) + ">" + info.getValueString() + "</" + mainFrame.getSets(info.XmlTagKey) + ">\n");
                }
            } else {
                if (type == 0) {
                    for (int i=0; i<depth; i++)
                        out.write("\t");
                    if(System.getProperty("os.name").toUpperCase().startsWith("WIN"))
                        out.write(info.toString() + "\r\n");
                    else
                        out.write(info.toString() + "\n");
                    // recursively call to its children
                    for (int i=0; i<node.getChildCount(); i++) {
                        outputAsByteArray((DefaultMutableTreeNode)node.getChildAt(i), type, depth+1, out);
                    }
                } else {    // type == 1
                    // A branch's own value, when non-empty, becomes an attrib attribute on its
                    // opening tag; for example a LUN channel node with value 0 opens with
                    // attrib="0". The < and > escaping done in CfgInfoObject is what lets values
                    // sit inside this markup.
                    String property = "";
                    if (!info.getValueString().equals(""))
                        property = " attrib=\"" + info.getValueString() + "\"";
                    // recursively call to its children
                    out.write("<" + mainFrame.getSets(info.XmlTagKey) + property +">\n");
                    for (int i=0; i<node.getChildCount(); i++) {
                        outputAsByteArray((DefaultMutableTreeNode)node.getChildAt(i), type, depth+1, out);
                    }
                    out.write("</" + mainFrame.getSets(info.XmlTagKey) + ">\n\n");
                }
            }
        }
    }

 /*
 // for parser
 */
    private String XMLparserTree(Element root) {
        // Runs the section parsers in a fixed order against the matching elements and stops at the
        // first one that returns non-zero, returning that section's localized message. An empty
        // string means every parser returned 0. Element names are looked up through getSets, the
        // same map the XML writer uses.
        String strRet = "";

        if(hostSideParamParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_HostSide_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg2");
            return strRet;
        }

        if(drvSideParamParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_DriveSide_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg3");
            return strRet;
        }

        if(dskArrayParamParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_DiskArray_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg4");
            return strRet;
        }

        if(cacheParamParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_CacheParam_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg5");
            return strRet;
        }

        if(netSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_Communication_Lan")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg6");
            return strRet;
        }

        if(channelSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_Channel_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg7");
            return strRet;
        }
        
        if(ctrlSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_Controller_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg8");
            return strRet;
        }
      
        if(lunSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_Host_Lun_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg9");
            return strRet;
        }

        if(WWNSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_WWN_Setting")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg11");
            return strRet;
        }
        // The RS-232 section is parsed last, after WWN, and its failure message uses key msg10
        // while WWN uses msg11.
        if(comportSettingParser(root.getElementsByTagName(mainFrame.getSets("XML_TAG_Communication_Rs232")))!=0) {
            strRet = mainFrame.getProperty("InfoPaneRestoreFromXml_msg10");
            return strRet;
        }

        return strRet;
    }

    /**
     * For each host LUN setting element, every channel child that has attributes supplies its
     * first attribute as the channel number; this matches the attrib attribute the XML writer puts
     * on branch nodes. Each SCSI ID child with attributes is parsed the same way and passed to
     * lunParser. A null channel attribute keeps the previous channel number, and a non-numeric one
     * throws NumberFormatException out of the method.
     */
    private int lunSettingParser(NodeList nodes) {
        int retCode = 0;

        // retrieve data from root node.
        int logChNo = -1;
        int scsiid = -1;
        boolean isChanged = false;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node root = nodes.item(i);
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                short nodeType = child.getNodeType();
                if (nodeType == Node.ELEMENT_NODE) {
                    if (child.getNodeName().equalsIgnoreCase(mainFrame.getSets("XML_TAG_Host_Lun_Channel"))) {
                        if (child.getAttributes().getLength() > 0) {
                            Node fChild = child.getAttributes().item(0);
                            if (fChild.getNodeValue() != null) {
                                logChNo = Integer.parseInt(fChild.getNodeValue());
                            }
                            NodeList nChild = child.getChildNodes();
                            fChild = null;
                            for (int j=0; j<nChild.getLength(); j++) {
                                Node iChild = nChild.item(j);
                                if (iChild.getNodeType() == Node.ELEMENT_NODE) {
                                    if (iChild.getNodeName().equalsIgnoreCase(mainFrame.getSets("XML_TAG_Host_Lun_SCSI_ID"))) {
                                        if (iChild.getAttributes().getLength() > 0) {
                                            fChild = iChild.getAttributes().item(0);
                                            scsiid = Integer.parseInt(fChild.getNodeValue());
                                            lunParser(iChild, logChNo, scsiid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return retCode;
    }

    private int lunParser(Node lunRoot, int logChNo, int scsiid) {
        int retCode = 0;
        return retCode;
    }
    
    // WWNSetting node parser
    private int WWNSettingParser(NodeList nodes){
        // Reads only the first WWN setting element. Inside each alias element it collects text
        // from the name and host ID children and checks the pair after every element child. Once
        // both are non-empty it calls device.addWwn(id, name) and resets both. An alias missing
        // one of them leaves the other pending for the next alias, and exceptions from addWwn are
        // printed while parsing continues.
        int retCode = 0;
        String name = "";
        String id = "";
        int nameId = 0;
        int idId = 0;
        Device device = mainFrame.realDevice;

        // An empty node list makes nodes.item(0) null, and the method then returns 0 without
        // adding anything.
        if(nodes.item(0) == null)
            return retCode;
        
        for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            short nodeType = child.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                if (child.getNodeName().equalsIgnoreCase(mainFrame.getSets("XML_TAG_WWN_Alias"))) {
                    NodeList nChild = child.getChildNodes();
                    for(int j=0; j<nChild.getLength(); j++){
                        Node iChild = nChild.item(j);
                        if(iChild.getNodeType() == Node.ELEMENT_NODE){
                            if (iChild.getNodeName().equalsIgnoreCase(mainFrame.getSets("XML_TAG_WWN_Name"))) {
                               NodeList sChild = iChild.getChildNodes();
                               for(int k=0; k<sChild.getLength(); k++){
                                   Node lChild = sChild.item(k);
                                   if(lChild.getNodeType() == Node.TEXT_NODE){
                                       name = lChild.getNodeValue();
                                       nameId++;
                                   }
                               }
                            } else if (iChild.getNodeName().equalsIgnoreCase(mainFrame.getSets("XML_TAG_WWN_Host_ID"))) {
                                NodeList sChild = iChild.getChildNodes();
                                for(int k=0; k<sChild.getLength(); k++){
                                    Node lChild = sChild.item(k);
                                    if(lChild.getNodeType() == Node.TEXT_NODE){
                                        id = lChild.getNodeValue();
                                        idId++;
                                    }
                                }
                            }
                            try{
                                if(id.compareToIgnoreCase("") != 0 && name.compareToIgnoreCase("") != 0) {
                                    device.addWwn(id, name);
                                    id = "";
                                    name = "";
                                }
                            }catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return retCode;
    }

    private int ctrlSettingParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int hostSideParamParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int dskArrayParamParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int drvSideParamParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int cacheParamParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int netSettingParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private int comportSettingParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    // map an emulation mode string to its index: 1 for "enabled", else 0.
    int myEmuIdx(String emu)
    {
    // The match ignores case, so Enabled and ENABLED give 1 and any other text, such as Disabled,
    // gives 0. The initial -1 is always overwritten.
    int emuIdx = -1;

        if(emu.equalsIgnoreCase("enabled"))
            emuIdx = 1;
        else
            emuIdx = 0;

      return emuIdx;      
    }

// find log_base(num) truncated as int.
public int myLog(double base, double num)
{
    // Uses the change-of-base rule ln(num) / ln(base) and truncates toward zero. Base 2 with num
    // 32 gives 5, and num 40 also gives 5.
    double down = Math.log(base);
    double up = Math.log(num);

    return (int)(up / down);
}

    private int channelSettingParser(NodeList nodes) {
        int retCode = 0;
        return retCode;
    }

    private boolean canRestoreChMode(int chMode, int chType)
    {
        return true;
    }

    /**
     * Payload of every tree node: an optional domain object, a display description, an optional
     * value, and the key used to look up the XML tag name. toString joins the description and a
     * non-empty value with one space, and that is the text output line.
     */
    public class CfgInfoObject {
        Object userObj = null;
        String description;
        String value = "";
        public String XmlTagKey;
    
        /**
         * This form leaves value empty and does not escape the description. It is used for
         * category nodes, which print as their description only and get no attrib attribute in
         * XML.
         */
        public CfgInfoObject(Object obj, String description, String XmlTagKey) {
            userObj = obj;
            this.description = description;
            this.XmlTagKey = XmlTagKey;
        }
        
        /**
         * Escapes < and > in both strings to entity form, so a description a<b is stored as
         * a&lt;b. A null description or value throws NullPointerException here.
         */
        public CfgInfoObject(Object obj, String description, String value, String XmlTagKey) {
            userObj = obj;
            this.description = description.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            this.value = value.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            this.XmlTagKey = XmlTagKey;
        }
        
        /**
         * With description Cache Size: and value 512MB the result is Cache Size: 512MB. With an
         * empty value the description stands alone.
         */
        public String toString() {
            String rc = description;
            if(!value.equals(""))
                rc += " " + value;
            return rc;
        }
        
        public String getValueString() {
            return value;
        }
    }

    /**
     * Helper that owns the language and XML-tag property tables and the firmware flags, plus
     * lookups that decode device state into display strings. It only reads from the Device it
     * wraps.
     */
    public class MainFrame {
        Device realDevice;
        
        public UnicodeProperties lang = new UnicodeProperties();
        public Properties sets = new Properties();
        /**
         * support347Firmware and support347FW hold the same copy of device.support347FW, and
         * different builders read each of them.
         */
        boolean support347Firmware = false;
        public boolean support347FW;
        public ArrayList WNs = new ArrayList();

        public MainFrame(Device device) {
            realDevice = device;
            lang.clear();
            try {
                // Language strings load as UTF-16 and tag names load from ApiPackage.sets, both as
                // resources beside this class. Any exception is ignored; keys missing from a table
                // that did not load then fall back to not-defined.
                lang.load(CfgDatTree.class.getResourceAsStream("jalterix.en.lang"), "UTF-16");
                sets.load(CfgDatTree.class.getResourceAsStream("ApiPackage.sets"));
            }catch(Exception ex) {
            }
            support347Firmware = device.support347FW;
            support347FW = support347Firmware;
        }
    
        // get the property string by key.
        // all properties are defined in lang resource file.
        public String getProperty(String propName) {
            // Unknown keys return the literal not-defined, so a missing label shows up in the
            // output instead of failing.
            return lang.getProperty(propName, "not-defined");
        }
        
        public String getSets(String propName) {
            // Besides the same fallback, this expands #P# to two newlines and #BR# to one newline
            // in the stored value.
            return sets.getProperty(propName, "not-defined").replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
        }

        /**
         * Always returns false here, so the WWN alias category is never created or filled.
         */
        public boolean showFilterPanel() {
            return false;
        }

        /**
         * Returns true when any channel of type 17 (TYPE_LAN_PORT in DummyChannel) has a mode
         * that, masked with 0x201, equals Channel.HOST. DummyChannel labels such a channel iSCSI.
         */
        public boolean hasIscsiChl() {
            boolean ret = false;
            ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
            for(int i=0; i<chls.size(); i++) {
                Channel chl = (Channel)chls.get(i);
                if(chl.getChannelType() == 17 && (chl.getChannelMode() & 0x201) == Channel.HOST) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }
        
        /**
         * Returns true when any channel has type 2 (TYPE_FIBRE), whatever its mode.
         */
        public boolean hasFibreHostChl() {
            boolean ret = false;
            ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
            for (int i=0; i<chls.size(); i++) {
                Channel chl = (Channel)chls.get(i);
                if (chl.getChannelType() == 2) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        /**
         * Returns an empty string when the cache size is 0 or less. Otherwise it gives the size in
         * MB plus memory-type tags from bit 0 (ECC), bit 2 (DDR) and bit 1 (SDRAM), in that order.
         * For 512 with type 5 the result is 512MB (ECC DDR); the substring drops the trailing
         * space.
         */
        public String getCachesize() {
            String CacheSize = "";
            int cacheSize = realDevice.getCachesize();
            int memType = realDevice.getMemoryType();
            if(cacheSize <= 0) {
                CacheSize = "";
            } else {
                String mType = "";
                if((memType & 1) > 0) 
                    mType += "ECC ";
                if((memType & 4) > 0) 
                    mType += "DDR ";
                if((memType & 2) > 0) 
                    mType += "SDRAM ";
                if(mType.length() > 0) 
                    mType = " (" + mType.substring(0, mType.length()-1) + ")";
                CacheSize = cacheSize + "MB" + mType;
            }
            return CacheSize;
        }
        
        /**
         * Maps the drive status code to a language key. Several codes share the Good, Cloning or
         * Bad texts, and any unlisted code falls through to Bad.
         */
        public String getDiskStatusString(Disk disk) {
            String txt = "";
            switch(disk.getDriveStatus()) {
                case 0x00:
                    if(disk.getReservedSpaceSize() > 0) 
                        txt = mainFrame.getProperty("DriveStatus_Good");
                    else
                        txt = mainFrame.getProperty("DriveStatus_Good");
                    break;
                case 0x01:
                    txt = mainFrame.getProperty("DriveStatus_Good");
                    break;
                case 0x02:
                    txt = mainFrame.getProperty("DriveStatus_Good");
                    break;
                case 0x03:
                    txt = mainFrame.getProperty("DriveStatus_LSapre");
                    break;
                case 0x04:
                    txt = mainFrame.getProperty("DriveStatus_Good");
                    break;
                case 0x05:
                    txt = mainFrame.getProperty("DriveStatus_Rebuilding");
                    break;
                case 0x06:
                    txt = mainFrame.getProperty("DriveStatus_Adding");
                    break;
                case 0x07:
                    txt = mainFrame.getProperty("DriveStatus_Ceding");
                    break;
                case 0x09:
                    txt = mainFrame.getProperty("DriveStatus_GSpare");
                    break;
                case 0x0f:
                    txt = mainFrame.getProperty("DriveStatus_NotReady");
                    break;
                case 0x11:
                    txt = mainFrame.getProperty("DriveStatus_Cloning");
                    break;
                case 0x12:
                    txt = mainFrame.getProperty("DriveStatus_Cloning");
                    break;
                case 0x13:
                    txt = mainFrame.getProperty("DriveStatus_Copying");
                    break;
                case 0x19:
                    txt = mainFrame.getProperty("DriveStatus_FormatRwTest");
                    break;
                case 0x3f:
                    txt = mainFrame.getProperty("DriveStatus_DriveAbsent");
                    break;
                case 0xfd:
                    txt = mainFrame.getProperty("DriveStatus_Bad");
                    break;
                case 0xfe:
                    txt = mainFrame.getProperty("DriveStatus_Bad");
                    break;
                case 0xfc:
                    txt = mainFrame.getProperty("DriveStatus_Bad");
                    break;
                case 0xff:
                    txt = mainFrame.getProperty("DriveStatus_Bad");
                    break;
                default:
                    txt = mainFrame.getProperty("DriveStatus_Bad");
            }
        
            return txt;
        }
        
        /**
         * Maps the RAID code to a fixed name, from 0 Single Drive to 6 RAID 5. Code 7 is RAID 6
         * only with variation 1 and N level 2; otherwise case 7 falls through to the default and
         * yields UNKNOW, as unlisted codes do.
         */
        public String getRaidLvString(int raid, int raidv, int raidn) {
            String lv = "";
            switch(raid) {
                case 0:
                    lv = "Single Drive";
                    break;
                case 1:
                    lv = "NRAID";
                    break;
                case 2:
                    lv = "RAID 0";
                    break;
                case 3:
                    lv = "RAID 1";
                    break;
                case 4:
                    lv = "RAID 3";
                    break;
                case 5:
                    lv = "RAID 4";
                    break;
                case 6:
                    lv = "RAID 5";
                    break;
                case 7:
                    if(raidv==1 && raidn==2) {
                        lv = "RAID 6";
                        break;
                    }
                default:
                    lv = "UNKNOW";
            }

        return lv;
        }
        
        /**
         * Type 0 picks between the primary and secondary controller labels, and type 1 between
         * slot A and slot B. Index 0 selects the first label of each pair and any other index the
         * second.
         */
        public String getCtlrAssignItem(int type, int idx) {
            String propName = null; 
            switch(type) {
                case 0:
                    if(idx==0) 
                        propName = "PrimaryController";
                    else
                        propName = "SecondaryController";
                    break;
                case 1:
                    if(idx==0) 
                        propName = "SlotAController";
                    else
                        propName = "SlotBController";
                    break;
                default:
                    break;
            }
            return getProperty(propName);
        }
        
        /**
         * Redundancy counts as enabled when page 52 reports redundant configuration 1 or 2. Any
         * other value, including 0, counts as not enabled.
         */
        public boolean isRedundantEnabled() {
            boolean ret = false;
            PAGE52 p52 = (PAGE52)device.dataManager.getEIObject(DataManager.PAGE52);
            if(p52.getCurrentRedundantConCfg()==1 || 
               p52.getCurrentRedundantConCfg()==2) {
                ret = true;
            }
            return ret;
        }

        /**
         * Builds a fixed 12-element vector of strings. The positions are: 0 queue count, 1 LUNs
         * per ID, 2 fibre option, 3 and 4 page 69 mode bits 0 and 1 (0 when page 69 is null), 5
         * peripheral type, 6 to 8 mode-flag bits 0, 1 and 4, and 9 to 11 the CHS,
         * concurrent-connection and reserved-resource indices. Callers read values by these
         * positions.
         */
        public Vector getHostSideParameter() {
            Vector v = new Vector();
            
            v.addElement(Integer.toString(realDevice.getPage61().getCurrentHostQueCount()));
            v.addElement(Integer.toString(realDevice.getPage61().getCurrentLuns()));
            v.addElement(Integer.toString(realDevice.getPage61().getFibreConnOpt()));
            if (realDevice.getPage69() != null) {
                v.addElement(Integer.toString(realDevice.getPage69().getMode() & 1));
                v.addElement(Integer.toString((realDevice.getPage69().getMode() & 2) >> 1));
            } else {
                v.addElement(Integer.toString(0));
                v.addElement(Integer.toString(0));
            }
            
            v.addElement(Integer.toString(realDevice.getPage61().getPeripheralDeviceType()));

            int modeFlag = realDevice.getPage61().getPeripheralDeviceModesFlags();
            v.addElement(Integer.toString(modeFlag & 0X01));    // PeripheralQualifier
            v.addElement(Integer.toString((modeFlag & 0X02) >> 1));    // DeviceSupportRemoableMedia
            v.addElement(Integer.toString((modeFlag & 0X10) >> 4));    // LUNApplicability
            
            v.addElement(Integer.toString(realDevice.getPage61().getCylinderHeadSectorMappingIndex()));
            v.addElement(Integer.toString(realDevice.getPage61().getMaxConcurrentHostLUNConnectIndex()));
            v.addElement(Integer.toString(realDevice.getPage61().getReservedIOResourcesperHostLUNConnectIndex()));
        
            return v;
        }

        /**
         * Checks a named feature against the firmware version string of the outer Device.
         */
        public boolean isFwSupport(String propName){
            String curFW = device.getFWVersion();
            return device.isFwSupport(propName, curFW);
        }

        /**
         * True only when the firmware supports drive motor spin-up and at least one channel
         * qualifies. A qualifying channel is either a drive channel of fibre, SCSI or SAS type, or
         * a DrvRCC channel of fibre, SCSI or SATA type.
         */
        public boolean isDrvSpinUp()
        {
            boolean spinup = false;
            if(mainFrame.isFwSupport("SAS_support_DrvMotorSpinUp"))
            {
                ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
                for(int i=0; i<chls.size(); i++) {
                    Channel chl = (Channel)chls.get(i);
                    if((chl.getChannelMode() & 0x201) == Channel.DRIVE) {
                        if(chl.getChannelType() == Channel.FIBER || chl.getChannelType() == Channel.SCSI || chl.getChannelType() == Channel.SAS) {
                            spinup = true;
                            break;
                        }
                    }else if((chl.getChannelMode() & 0x201) == Channel.DrvRCC){
                        if(chl.getChannelType() == Channel.FIBER || chl.getChannelType() == Channel.SCSI || chl.getChannelType() == Channel.SATA) {
                            spinup = true;
                            break;                            
                        }
                    }
                }
            }
            return spinup;
        }

        /**
         * Without SATA SMART support, only drive-mode fibre or SCSI channels qualify. With it,
         * drive-mode SATA and SAS channels also count, as do DrvRCC channels of fibre, SCSI or
         * SATA type. The first match ends the scan.
         */
        public boolean isSupportSMART()
        {
            boolean smart = false;
            if(!mainFrame.isFwSupport("SATA_support_SMART"))
            {
                ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
                for(int i=0; i<chls.size(); i++) {
                    Channel chl = (Channel)chls.get(i);
                    if((chl.getChannelMode() & 0x201) == Channel.DRIVE) {
                        if(chl.getChannelType() == Channel.FIBER || chl.getChannelType() == Channel.SCSI) {
                            smart = true;
                            break;
                        }
                    }
                }
            }else
            {
                ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
                for(int i=0; i<chls.size(); i++) {
                    Channel chl = (Channel)chls.get(i);
                    if((chl.getChannelMode() & 0x201) == Channel.DRIVE) {
                        if(chl.getChannelType() == Channel.FIBER || chl.getChannelType() == Channel.SCSI || chl.getChannelType() == Channel.SATA || chl.getChannelType() == Channel.SAS) {
                            smart = true;
                            break;
                        }
                    }else if((chl.getChannelMode() & 0x201) == Channel.DrvRCC){
                        if(chl.getChannelType() == Channel.FIBER || chl.getChannelType() == Channel.SCSI || chl.getChannelType() == Channel.SATA) {
                            smart = true;
                            break;
                        }
                    }
                }
            }
            return smart;
        }

        /**
         * Returns true as soon as a drive-mode channel of SATA type is found.
         */
        public boolean hasSATADrvChl() {
            ArrayList chls = device.dataManager.getEIObjects(DataManager.CHANNELS);
            for(int i=0; i<chls.size(); i++) {
                Channel chl = (Channel)chls.get(i);
                if((chl.getChannelMode() & 0x201) == Channel.DRIVE && chl.getChannelType() == Channel.SATA) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns one int[2] per RS-232 port: index 0 is the emulation bit, bit 0 of the port
         * mode, and index 1 is the baud rate index. A port count of 0 gives an empty vector.
         */
        public Vector getRs232Parameter() {
            Vector v = new Vector();
            int rs232PortCnt = device.getPage21().getRs232Count();
            int rs232BuadIndex [] = new int [rs232PortCnt];
            int rs232Emulation [] = new int [rs232PortCnt];
            int temp[][] = new int [rs232PortCnt][2];
            
            for(int i=0; i<rs232PortCnt; i++) {
                rs232BuadIndex[i] = realDevice.getPage21().getCurrentBaudRateIndex(i);
                rs232Emulation[i] = (int)realDevice.getPage21().getMode(i) & 1;
                temp[i][0] = rs232Emulation[i];
                temp[i][1] = rs232BuadIndex[i];
                v.addElement(temp[i]);
            }
            return v;
        }
        
        /**
         * Returns one String[7] per network channel: IP mode, address, mask, gateway, MAC in hex,
         * physical channel number, and a Management port tag when the logical channel number is
         * 0xff.
         */
        public Vector getNetworkParameter() {
            Channel lans[] = realDevice.getNetworkChannel();
            int lanPortCnt = lans.length;
            String lanPortParam[][] = new String [lanPortCnt][7];
            Vector v = new Vector();

            for(int i=0; i<lanPortCnt; i++) {
                ArrayList mechList = new ArrayList();
                byte [] IPEntry = lans[i].getIPEntry(mechList);
                int iptype = 0;
                // With more than one addressing mechanism the mode is 0. With exactly one, types 1
                // to 3 are kept as they are, and anything else stays 0. A single entry of 2
                // therefore reports mode 2, which setCommunicationNodeData shows as BOOTP.
                if(mechList.size()>1)
                    iptype = 0;
                else if(mechList.size()==1){
                    int type = ((Integer)mechList.get(0)).intValue();
                    if(type == 3)
                        iptype = 3;
                    else if(type == 2)
                        iptype = 2;
                    else if(type == 1)
                        iptype = 1;
                }

                lanPortParam[i][0] = Integer.toString(iptype);       
                lanPortParam[i][1] = lans[i].getIPString(IPEntry);   
                lanPortParam[i][2] = lans[i].getIPMaskString(IPEntry);
                lanPortParam[i][3] = lans[i].getIPGateString(IPEntry);
                lanPortParam[i][4] = lans[i].getMacHexString();       
                lanPortParam[i][5] = Integer.toString(lans[i].getPhysicalChannelNumber());       
                if(lans[i].getLogicalChannelNumber()==0xff)
                    lanPortParam[i][6] = "Management port"; 
                else
                    lanPortParam[i][6] = "";
                v.addElement(lanPortParam[i]);
            }
            return v;
        }

        /**
         * Refills WNs from the device's host LUN entries, queried with 255, 0, 255; each entry
         * becomes a name and host ID pair. On any exception the list keeps whatever was added so
         * far, possibly nothing.
         */
        private void initWWNLabel() {
            WNs.clear();
            try{
                Vector v = realDevice.getHostLun(255, 0, 255);
                Iterator i = v.iterator();
                while(i.hasNext()) {
                    LunPackage entry = (LunPackage)i.next();
                    DummyWWName wwn = new DummyWWName(entry.getName(),entry.getHostId());
                    WNs.add(wwn);
                }
            }catch (Exception ex){
            }
        }
        
        /**
         * Linear search by ID. It returns a fresh DummyLD wrapper on a match, or null when no
         * drive matches, which the LUN mapping code uses to fall back to getLv.
         */
        public DummyLD getLd(int id) {
            DummyLD ld = null;
            ArrayList lds = realDevice.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
            for(int i=0; i<lds.size(); i++) {
                LogicalDrive obj = (LogicalDrive)lds.get(i);
                if(obj.getId()==id) {
                    ld = new DummyLD(this, realDevice, obj);
                    break;
                }
            }
            return ld;
        }
    
        /**
         * The same search over logical volumes; it returns null when no volume has the ID.
         */
        public DummyLV getLv(int id) {
            DummyLV lv = null;
            ArrayList lvs = realDevice.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
            for(int i=0; i<lvs.size(); i++) {
                LogicalVolume obj = (LogicalVolume)lvs.get(i);
                if(obj.getId()==id) {
                    lv = new DummyLV(this, realDevice, obj);
                    break;
                }
            }
            return lv;
        }

        /**
         * Root label made of the model name, the word Array and api.ip in parentheses.
         */
        public String toString() {
            String name = realDevice.getModelName() + " Array ";
            name = name + "(" + api.ip + ")";
            return name;
        }
    }
    
    /**
     * Snapshot wrapper over a LogicalDrive. Status, state and size are read once in the
     * constructor, so a new wrapper is needed to see updated values. Each query decodes those
     * fields with bit masks on older firmware and delegates to the LogicalDrive method when 347
     * firmware is supported.
     */
    public class DummyLD {
        MainFrame mainFrame;
        Device device;
        LogicalDrive ld;
        boolean support347Firmware;
        long status;
        long fullStatus;
        long state;
        long status347 = 0;
        long state347 = 0;
        long ldSize;
        long ldSizeToBe;
        long stateCondition347;
        int raidLv;

        public DummyLD(MainFrame mainFrame, Device device, LogicalDrive realLD) {
            this.mainFrame = mainFrame;
            this.device = device;
            this.ld = realLD;
            this.support347Firmware = mainFrame.support347Firmware;
            fullStatus = realLD.getFullStatus();
            status = realLD.getStatus();
            state = realLD.getState();
            status347 = status;
            state347 = state;
            ldSize = realLD.getLogicalDriveSize();
            ldSizeToBe = realLD.getSizeToBeSize();
            stateCondition347 = realLD.getStateConditions();
            raidLv = realLD.getRaidLevel();
        }

        /**
         * On older firmware the drive is degraded when the low three status bits are 3 and state
         * bit 0 is clear. With bit 0 set, the same status reads as rebuilding instead; see
         * isRebuild.
         */
        public boolean isDrvDegraded() {
            if (!support347Firmware && (fullStatus & 7L) == 3L && (state & 1L) == 0L)
                return true;
            if (support347Firmware)
                return ld.isDrvDegraded();
            return false;
        }

        /**
         * Offline expansion counts as expansion. Older firmware also reports expansion when status
         * and state are both 255.
         */
        public boolean isExpand() {
            if(isExpandOffline())
                return true;

            if (!support347Firmware && status == 255L && state == 255L)
                return true;
            if (support347Firmware)
                return ld.isExpand();
            return false;
        }

        /**
         * On older firmware, offline expansion needs a status other than 2, state bit 1 set, and a
         * current size below the target size.
         */
        public boolean isExpandOffline() {
            if (!support347Firmware && status != 2L && (state & 2L) > 0L && getSize() < getSizeToBe())
                return true;
            if (support347Firmware)
                return ld.isExpandOffline();
            return false;
        }

        /**
         * On older firmware, low status bits equal to 2 mean offline initialization, so online
         * initialization is false then. Otherwise state bit 1 means online initialization.
         */
        public boolean isInitOnline() {
            boolean rc = false;
            if (!support347Firmware && (status & 7L) == 2L)
                rc = false;
            else if (!support347Firmware && ((state & 2L) > 0L)) {
                rc = true;
            }
            if (support347Firmware)
                rc = ld.isInitOnline();
            return rc;
        }

        /**
         * On older firmware the drive is good when status bits 0x87 and state bits 0x47 are all
         * clear, or whenever status bit 0x80 is set. So status 0 with state 0 is good, and status
         * 0x80 is good even with state bits set.
         */
        public boolean isGood() {
            boolean rc = false;
            if (!support347Firmware &&
                    (((status & 0x87L) == 0L && (state & 0x47L) == 0L) ||
                    (status & 0x80L) == 0x80L))
                rc = true;
            if (support347Firmware)
                rc = ld.isGood();
            return rc;
        }

        public boolean isInitOffline() {
            boolean rc = false;
            if (!support347Firmware && (status & 7L) == 2L)
                rc = true;
            if (support347Firmware)
                rc = ld.isInitOffline();
            return rc;
        }

        /**
         * On older firmware, low status bits of 1, or of 3 together with state bit 0, mean
         * rebuilding.
         */
        public boolean isRebuild() {
            if (!support347Firmware && (status & 7L) == 1L)
                return true;
            if (!support347Firmware && (status & 7L) == 3L && (state & 1L) == 1L)
                return true;
            if (support347Firmware)
                return ld.isRebuild();
           return false;
        }

        /**
         * On older firmware, add-drive and migrate share the same test: state bit 2 or bit 6 set.
         * Their two pause variants both test bit 6 alone.
         */
        public boolean isAddDrive() {
            if (!support347Firmware && ((state & 4L) > 0 || (state & 0x40L) > 0)) {
                return true;
            }
            if(support347Firmware)
                return ld.isAddDrive();
            return false;
        }

        public boolean isMigrateDrive() {
            if (!support347Firmware && ((state & 4L) > 0 || (state & 0x40L) > 0)) {
                return true;
            }
            if(support347Firmware)
                return ld.isMigrateDrive();
            return false;
        }

        public boolean isAddDrivePause() {
            if (!support347Firmware && (state & 0x40L) > 0) {
                return true;
            }

            if(support347Firmware)
                return ld.isAddDrivePause();
            return false;
        }

        public boolean isMigrateDrivePause() {
            if (!support347Firmware && (state & 0x40L) > 0) {
                return true;
            }

            if(support347Firmware)
                return ld.isMigrateDrivePause();
            return false;
        }

        public long getSize() {
            return ldSize;
        }

        public long getSizeToBe() {
            return ldSizeToBe;
        }

        /**
         * Lists member slots after the word Slot, separated by commas; the trailing comma is
         * deleted, so slots 1, 2 and 3 give Slot 1,2,3. With no disks the deleted character is the
         * space, which leaves just Slot.
         */
        public String getLDMemberString() {
            StringBuffer diskSlots = new StringBuffer("Slot ");
            Iterator i = ld.getDiskList().iterator();
            while(i.hasNext()) {
                Disk dk = (Disk)i.next();
                diskSlots.append(String.valueOf(dk.getSlotNumber()));
                diskSlots.append(",");
            }
            return diskSlots.deleteCharAt(diskSlots.length() - 1).toString();
        }
        
        /**
         * Builds a comma-terminated list of status labels. The checks run in order and mostly
         * append. For example, on older firmware with status and full status both 3 and state 0,
         * only the drive-fail label and a comma result.
         */
        public String getStatusString() {
            String ret = "";
            if(support347Firmware && isDrvDegraded())
                ret += mainFrame.getProperty("LogicalDriveStatus_Degrad") + ",";
            // On older firmware, expansion from isExpand is checked first. On 347 firmware, state
            // bits 2 and 3 both set mean online expansion, and bit 2 alone means offline
            // expansion. Online initialization is checked only when none of these applies.
            if (!support347Firmware && isExpand())
                ret += mainFrame.getProperty("LogicalDriveStatus_Expand") + ",";
            else if(support347Firmware && (state347&0x0C)==0x0C) {
                ret += mainFrame.getProperty("LogicalDriveStatus_OnLineExpand") + ",";
            } else if(support347Firmware && (state347&0x0C)==0x04) {
                ret += mainFrame.getProperty("LogicalDriveStatus_OffLineExpand") + ",";
            } else if (isInitOnline())
                ret += mainFrame.getProperty("LogicalDriveStatus_OnLineInit") + ",";
            if (isInitOffline())
                ret += mainFrame.getProperty("LogicalDriveStatus_OffLineInit") + ",";
            if (isGood())
                ret += mainFrame.getProperty("LogicalDriveStatus_Good") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 1L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Rebuild") + ",";
            else
            if(support347Firmware && isRebuild() )
                ret += mainFrame.getProperty("LogicalDriveStatus_Rebuild") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 3L && (state & 1L) == 0L)
                ret += mainFrame.getProperty("LogicalDriveStatus_DriveFail") + ",";
            else
            if(support347Firmware && (status347 & 0xff) == 3L && (state347 & 0x01) == 0 )
                ret += mainFrame.getProperty("LogicalDriveStatus_DriveFail") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 4L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Dead") + ",";
            else
            if(support347Firmware && (status347 & 0xff) == 4L )
                ret += mainFrame.getProperty("LogicalDriveStatus_Dead") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 5L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Invalid") + ",";
            else
            if(support347Firmware && (status347 & 0xff) == 5L )
                ret += mainFrame.getProperty("LogicalDriveStatus_Invalid") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 6L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Incomplete") + ",";
            else
            if(support347Firmware && (status347 & 0xff) == 6L )
                ret += mainFrame.getProperty("LogicalDriveStatus_Incomplete") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 7L)
                ret += mainFrame.getProperty("LogicalDriveStatus_DriveAbsent") + ",";
            else
            if(support347Firmware && (status347 & 0xff) == 7L )
                ret += mainFrame.getProperty("LogicalDriveStatus_DriveAbsent") + ",";
            // This is an assignment, not an append: an offline drive reports only the offline
            // label plus whatever the later checks add.
            if (!support347Firmware && (fullStatus & 0x80L) == 0x80L)
                ret = mainFrame.getProperty("LogicalDriveStatus_OffLine") + ",";
            else
            if(support347Firmware && (stateCondition347 & 2L) == 2L )
                ret = mainFrame.getProperty("LogicalDriveStatus_OffLine") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 3L && (state & 1L) == 1L)
                ret += mainFrame.getProperty("LogicalDriveStatus_DegradRebuild") + ",";
            if (!support347Firmware && (fullStatus & 7L) == 0L && (state & 1L) == 1L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Parity") + ",";
            else
                if(support347Firmware && (status347 & 0xff) == 0L && (state347 & 1L) == 1L)
                ret += mainFrame.getProperty("LogicalDriveStatus_Parity") + ",";
            if (!support347Firmware && (state & 4L) == 4L)
                ret += mainFrame.getProperty("LogicalDriveStatus_AddDrive") + ",";
            else if(support347Firmware && isAddDrive() && !isAddDrivePause())
                ret += mainFrame.getProperty("LogicalDriveStatus_AddDrive") + ",";
            if (!support347Firmware && (state & 0x40L) == 0x40L)
                ret += mainFrame.getProperty("LogicalDriveStatus_AddDrivePause") + ",";
            else if(support347Firmware && isAddDrivePause())
                ret += mainFrame.getProperty("LogicalDriveStatus_AddDrivePause") + ",";
                // The migrate labels exist only for 347 firmware. Despite its indentation, this if
                // is not tied to the preceding else.
                if( support347Firmware && isMigrateDrive() && !isMigrateDrivePause() )
                ret += mainFrame.getProperty("LogicalDriveStatus_MigrateLD") + ",";
            if( support347Firmware && isMigrateDrivePause() )
                ret += mainFrame.getProperty("LogicalDriveStatus_MigrateLDPause") + ",";
            return ret;
        }
        
        /**
         * Each entry of getPartitionAllList is a Vector whose element 1 is parsed as the partition
         * size. On any exception the stack trace is printed and the sizes collected so far are
         * returned, so callers may get a short or empty list.
         */
        public ArrayList getPartition() {
            ArrayList partition = new ArrayList();
            try{
                Iterator j = device.getPartitionAllList(ld.getId()).iterator();
            long size = 0;
                while (j.hasNext()) {
                    Vector vec = (Vector) j.next();
                    size = Long.parseLong(vec.get(1).toString());
                    partition.add(new Long(size));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return partition;
        }
    }
    
    /**
     * Minimal wrapper over a LogicalVolume that offers only the partition list, read the same way
     * as for logical drives.
     */
    public class DummyLV {
        MainFrame mainFrame;
        Device device;
        LogicalVolume realLV;

        public DummyLV(MainFrame mainFrame, Device device, LogicalVolume realLV) {
            this.mainFrame = mainFrame;
            this.device = device;
            this.realLV = realLV;
        }

        /**
         * Uses the same element-1 size parsing, and returns the same partial result on failure, as
         * DummyLD.getPartition.
         */
        public ArrayList getPartition() {
            ArrayList partition = new ArrayList();
            try {
                Iterator j = device.getPartitionAllList(realLV.getId()).iterator();
		long size = 0;
                while (j.hasNext()) {
                    Vector vec = (Vector) j.next();
                    size = Long.parseLong(vec.get(1).toString());
                    partition.add(new Long(size));
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return partition;
        }
    }
    
    /**
     * Wrapper that turns a Channel's raw type, mode and transfer codes into display text.
     * channelType is captured at construction, while mode, clock and width are read live from the
     * channel.
     */
    public class DummyChannel {
        MainFrame mainFrame;
        Device device;
        Channel realChannel;
        int channelType;
        /**
         * Channel type codes compared against getChannelType. The TERMINATION and PARITY constants
         * name the 0 and 1 values that getTermination and getParity return.
         */
        public static final int TYPE_SCSI = 0;
        public static final int TYPE_FIBRE = 2;
        public static final int TYPE_PATA = 3;
        public static final int TYPE_SATA = 4;
        public static final int TYPE_SAS = 5;
        public static final int TYPE_LAN_PORT = 17;
        public static final int TYPE_iSCSI = 32;
        public static final int TERMINATION_NONE = -1;
        public static final int TERMINATION_DISABLE = 0;
        public static final int TERMINATION_ENABLE = 1;

        public static final int PARITY_CHECK_DISABLE = 0;
        public static final int PARITY_CHECK_ENABLE = 1;

        public DummyChannel(MainFrame mainFrame, Device device, Channel realChannel) {
            this.mainFrame = mainFrame;
            this.device = device;
            this.realChannel = realChannel;
            channelType = realChannel.getChannelType();
        }
        
        /**
         * Type 17 reads iSCSI in host mode and LAN otherwise. Types with no branch here, including
         * TYPE_iSCSI, give an empty string.
         */
        public String getChannelTypeString(){
            String ret = "";
            if(channelType == TYPE_SCSI)
                ret = "SCSI";
            else if(channelType == TYPE_FIBRE)
                ret = "Fibre";
            else if(channelType == TYPE_LAN_PORT) {
                if((realChannel.getChannelMode() & 0x201) == Channel.HOST)
                    ret = "iSCSI";
                else 
                    ret = "LAN";    // LAN or Network Port
            }
            else if(channelType == TYPE_PATA)
                ret = "PATA";
            else if(channelType == TYPE_SATA)
                ret = "SATA";
            else if(channelType == TYPE_SAS)
                ret = "SAS";
            return ret;
        }
    
        /**
         * Returns bit 1 of the channel mode, shifted down to 0 or 1. A mode of 6 gives termination
         * 1 and, through getParity's bit 2, parity 1.
         */
        public int getTermination() {
            return (realChannel.getChannelMode() & 2) >> 1;
        }
        
        public int getParity() {
            return (realChannel.getChannelMode() & 4) >> 2;
        }
        
        public String getSyncTransferClockString() {
            return getSyncTransferClockString(realChannel.getCurrentXferClock(), true);
        }
        
        /**
         * Turns a period code into clock text, using one table per channel family. Fibre, SATA and
         * SAS use fixed labels, else 32000/period, so 20 gives 1600 MHz. PATA uses 3200/period, so
         * 40 gives 80 MHz. For these, 0 is empty when current and Auto otherwise. A type-17 host
         * channel reads a link state: 0 no link, 1 negotiating, 2 to 4 and 8 to 10 speed and
         * duplex, 255 failure.
         */
        public String getSyncTransferClockString(int syncTxPeriod, boolean isCurrent) {
            String ret = "";
            if(channelType == TYPE_FIBRE || channelType == TYPE_SATA || channelType == TYPE_SAS) {
                if(syncTxPeriod == 0) {
                    if(isCurrent) {
                        ret = "";
                    } else {
                        ret = "Auto";
                    }
                } else if (syncTxPeriod == 96)
                    ret = "330 MHz";
                else if (syncTxPeriod == 72)
                    ret = "440 MHz";
                else if (syncTxPeriod == 48)
                    ret = "660 MHz";
                else if (syncTxPeriod == 32)
                    ret = "1 GHz";
                else if (syncTxPeriod == 24)
                    ret = "1.33 GHz";
                else if (syncTxPeriod == 21)
                    ret = "1.5 GHz";
                else if (syncTxPeriod == 16)
                    ret = "2 GHz";
                else if (syncTxPeriod == 10)
                    ret = "3.0 GHz";
                else if(syncTxPeriod == 8)
                    ret = "4 GHz";
                else
                    ret = (32000/syncTxPeriod) + " MHz";
            } else if(channelType == TYPE_PATA) {
                if(syncTxPeriod == 0) {
                    if(isCurrent)
                        ret = "";
                    else
                        ret = "Auto";
                } else if(syncTxPeriod == 96) {
                    ret = "33 MHz";
                } else if(syncTxPeriod == 72) {
                    ret = "44 MHz";
                } else if(syncTxPeriod == 48) {
                    ret = "66 MHz";
                } else if(syncTxPeriod == 32) {
                    ret = "100 MHz";
                } else if(syncTxPeriod  == 24) {
                    ret = "133 MHz";
                } else if(syncTxPeriod == 21) {
                    ret = "150 MHz";
                } else {
                    ret = (3200/syncTxPeriod) + " MHz";
                }
            } else if(channelType == TYPE_LAN_PORT && (realChannel.getChannelMode() & 0x201) == Channel.HOST) {
                // Network host port.
                if(syncTxPeriod == 0)
                    ret = "Link not detected";
                else if (syncTxPeriod == 1)
                    ret = "Link detected - currently negotiating";
                else if (syncTxPeriod == 2)
                    ret = "Negotiated to 10Mb/sec, Half Duplex";
                else if (syncTxPeriod == 3)
                    ret = "Negotiated to 100Mb/sec, Half Duplex";
                else if (syncTxPeriod == 4)
                    ret = "Negotiated to 1Gb/sec, Half Duplex";
                else if (syncTxPeriod == 8)
                    ret = "Negotiated to 10Mb/sec, Full Duplex";
                else if (syncTxPeriod == 9)
                    ret = "Negotiated to 100Mb/sec, Full Duplex";
                else if (syncTxPeriod == 10)
                    ret = "Negotiated to 1Gb/sec, Full Duplex";
                else if (syncTxPeriod == 255)
                    ret = "Link detected but negotiation failed";
            } else {    // SCSI and all other channels
                // This table also serves LAN ports not in host mode and every other type without
                // its own branch. Unlisted codes use integer division, so 20 gives 250/20 = 12
                // MHz.
                if (syncTxPeriod == 0) {
                    ret = "Async";
                } else if(syncTxPeriod == 100) {
                    ret = "2.5 MHz";
                } else if(syncTxPeriod == 87) {
                    ret = "2.8 MHz";
                } else if(syncTxPeriod == 75) {
                    ret = "3.3 MHz";
                } else if(syncTxPeriod == 62) {
                    ret = "4.0 MHz";
                } else if(syncTxPeriod == 50) {
                    ret = "5.0 MHz";
                } else if(syncTxPeriod == 43) {
                    ret = "5.8 MHz";
                } else if(syncTxPeriod == 37) {
                    ret = "6.7 MHz";
                } else if(syncTxPeriod == 31) {
                    ret = "8.0 MHz";
                } else if(syncTxPeriod == 25) {
                    ret = "10.0 MHz";
                } else if(syncTxPeriod == 18) {
                    ret = "13.8 MHz";
                } else if(syncTxPeriod == 15) {
                    ret = "16.6 MHz";
                } else if(syncTxPeriod == 12) {
                    ret = "20 MHz";
                } else if(syncTxPeriod == 11) {
                    ret = "33 MHz";
                } else if(syncTxPeriod == 10) {
                    ret = "40 MHz";
                } else if(syncTxPeriod == 9) {
                    ret = "80 MHz";
                } else if(syncTxPeriod == 8) {
                    ret = "160 MHz";
                } else if(syncTxPeriod == 7) {
                    ret = "320 MHz";
                } else {
                    ret = (250/syncTxPeriod) + " MHz";
                }
            }
            return ret;
        }
        
        public String getTransferWidthString() {
            return getTransferWidthString(realChannel.getCurrentXferWidth());
        }

        /**
         * SCSI uses the width value: 0 is narrow and anything else wide. Fibre, PATA, SATA and SAS
         * ignore the width and return their name only when the current clock text is non-empty,
         * which fails only for a current period of 0. LAN ports always read Network I/O.
         */
        public String getTransferWidthString(int width) {
            String ret = "";
            if(channelType == TYPE_SCSI) {
                if(width == 0) {
                    ret = "Narrow";
                } else {
                    ret = "Wide";
                }
            } else if(channelType == TYPE_FIBRE) {
                if(getSyncTransferClockString().equals("")) {
                    ret = "";
                } else {
                    ret = "Serial";
                }
            } else if (channelType == TYPE_LAN_PORT) {
                ret = "Network I/O";
            } else if(channelType == TYPE_PATA) {
                if(getSyncTransferClockString().equals("")) {
                    ret = "";
                } else {
                    ret = "PATA";
                }
            } else if(channelType == TYPE_SATA) {
                if(getSyncTransferClockString().equals("")) {
                    ret = "";
                } else {
                    ret = "SATA";
                }
            } else if(channelType == TYPE_SAS) {
                if(getSyncTransferClockString().equals("")) {
                    ret = "";
                } else {
                    ret = "SAS";
                }
            } else if(channelType == TYPE_iSCSI) {
                if(getSyncTransferClockString().equals("")) {
                    ret = "";
                } else {
                    ret = "iSCSI";
                }
            }
            return ret;
        }
        
        /**
         * Bit 0x40 of the channel type marks a fixed RCC channel, and the low six bits hold the
         * base type. A fixed RCC channel qualifies when mode bit 0 is clear. Other fibre, SCSI and
         * host-mode network channels qualify unless the masked mode equals 0x201. SAS host
         * channels always qualify.
         */
        public boolean canChangeId() {
            // return true : member in host mode
            // return false : rcc, or member of channels.
            int fixRcc = ((realChannel.getChannelType() & 0x40) > 0 ? 1:0);
            int chlType = (realChannel.getChannelType() & 0x3f);
            int chlMode = (realChannel.getChannelMode() & 0x201);
            boolean ret = false;
            
            if(fixRcc > 0 && (chlMode & 1) == 0)
                ret = true;
            if((fixRcc == 0) && (chlType == Channel.FIBER || chlType == Channel.SCSI ||
                          ((chlType == Channel.Network) && (chlMode == Channel.HOST)))
               && (chlMode != 0x201)
              )
                ret = true;
            if((chlType == Channel.SAS) && (chlMode == Channel.HOST))
                ret = true;

            return ret;
        }
    }
    
    /**
     * Sorts by ascending physical channel number using subtraction; the physical field is only
     * tested for emptiness.
     */
    public class ChannelComparator implements Comparator {
        String physical;
        public ChannelComparator() {
        }
        public ChannelComparator(String p) {physical = p;}
        public int compare(Object o1, Object o2) {
            if(!physical.equals(""))
                return ((Channel)o1).getPhysicalChannelNumber()-((Channel)o2).getPhysicalChannelNumber();
            else
                return ((Channel)o1).getPhysicalChannelNumber()-((Channel)o2).getPhysicalChannelNumber();

                
        }

        public boolean equals(Object obj) {
            throw new UnsupportedOperationException("Method equals() not yet implemented.");
        }
    }

    /**
     * Name and host ID pair for one WWN alias. toString prints the host ID first, as in 3, name.
     */
    public class DummyWWName {
        public String wwname;
        public String hostid;

        public DummyWWName(String wwname, String hostid) {
            this.wwname = wwname;
            this.hostid = hostid;
        }
        
        public String toString() {
            return (hostid + ", " + wwname);
        }
    }
}
