/*
 * Wraps one channel record that is read from a byte buffer through the "channel.def" layout and
 * decodes its fields into channel type, mode, IDs, transfer limits, network addresses and
 * alternate-channel links. The constructor asks the device agent whether the channel mode may be
 * changed. If that query throws, it falls back to a table keyed on model name and physical
 * channel. The mode-related checks all mask the mode flags with 0x0201 and compare the result with
 * the DRIVE, HOST, RCC and DrvRCC codes. Several lookups, such as the net transfer speed and the
 * redundant or alternate channel, scan the sibling channels that the device's DataManager holds
 * under CHANNELS.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;

import tool.Tool;

public class Channel extends EIObject{
    /**
     * Channel type codes. Most checks compare them with getChannelType() & 0x3F, so bit 0x40 of
     * the type is kept apart; getFiberHostIDBase, isSASHost and getCurrentNetXferSpeed compare the
     * unmasked type.
     */
    public static int SCSI = 0x00;
    public static int PCI = 0x01;
    public static int FIBER = 0x02;
    public static int PATA = 0x03;
    public static int SATA = 0x04;
    public static int SAS = 0x05;
    public static int Network = 0x11;
    public static int iSCSI = 0x20;

    /**
     * Mode codes that are matched against getChannelMode() & 0x0201, which keeps only bits 0 and
     * 9.
     */
    public static int DRIVE = 0x00;
    public static int HOST = 0x01;
    public static int RCC = 0x0201;
    public static int DrvRCC = 0x0200;

    public static final int MAX = 0;
    public static final int MIN = 1;
    public static final int DEFAULT = 2;
    public static final int CURRENT = 3;

    /**
     * Set by the agent query, or by the model table if that query fails; canChangeMode reads it
     * only while queryChangeModeSuccess is true.
     */
    public boolean canChangeChlMode = false;      //default
    public boolean queryChangeModeSuccess = true;
    /**
     * Bit of AlternateChannelInformation that getAltChannelActive tests; it is static and not
     * final, so a change affects every channel.
     */
    public static int activeAlternative = 0x40;
    /**
     * Built only when device.support348FW is set; otherwise it stays null, and getChipInformation
     * returns early under the same flag.
     */
    private channelInterfaceChipAttributeList attributeList;
    public static final boolean CHANGE_CHANNEL_MODE = true;

    public Channel(byte[] source, Device device){
        super(source, 10, "channel.def", device);
        try{
            // The agent query runs first. Any exception makes the fallback below decide the
            // mode-change ability and clears queryChangeModeSuccess, so canChangeMode later uses
            // its own heuristic.
            initChannelModeChangable();
        }catch(Exception ex){
            queryChangeModeSuccess = false;
            Tool.printDebugMsg(ex);
            canChangeChlMode = initChangeChlModeFunc();
        }
        if( device.support348FW == true){
            attributeList = new channelInterfaceChipAttributeList(getChipAttribute(), device);
        }
    }

    /**
     * Returns true only for channel numbers listed for the matching model-name prefixes: physical
     * channels 0 to 5 for the first pair of prefixes and 4 or 5 for the second pair. Any other
     * model or channel gives false.
     */
    public boolean initChangeChlModeFunc(){
        boolean ret = false;
        if( (device.getModelName().startsWith("FF-R4030-6") || device.getModelName().startsWith("FF-S4030-6")) &&
            (getPhysicalChannelNumber() == 0 || getPhysicalChannelNumber() == 1 ||
             getPhysicalChannelNumber() == 2 || getPhysicalChannelNumber() == 3 ||
             getPhysicalChannelNumber() == 4 || getPhysicalChannelNumber() == 5 )){
            ret = true;
        }
        if( (device.getModelName().startsWith("F16F-R4031-6") || device.getModelName().startsWith("F16F-S4031-6")) &&
            (getPhysicalChannelNumber() == 4 || getPhysicalChannelNumber() == 5 )){
            ret = true;
        }
        return ret;
    }

    /**
     * Agent answers 0 and 1 set the flag; any other value leaves it at its current value, false by
     * default.
     */
    private void initChannelModeChangable() throws AgentException{
        int type = device.getAgent().misInfor(0, this.getPhysicalChannelNumber(), device.deviceID);
        switch (type) {
        case 0:
            canChangeChlMode = false;
            break;
        case 1:
            canChangeChlMode = true;
            break;
        }        
    }

    public int getLogicalChannelNumber(){
        return getIntValue("logicalchannelnumber");
    }

    public int getPhysicalChannelNumber(){
        return getIntValue("physicalchannelnumber");
    }

    public int getChannelType(){
        return getIntValue("channeltype");
    }

    //first chip attribute strings list offset
    public int getChipAttributeStringsListOffset(){
        return getIntValue("ChannelInterfaceChipAttributeStringsListOffset");
    }

    public byte[] getChipAttribute(){
        // The stored offset counts 4-byte units, so an offset of 5 starts at byte 20. The two
        // bytes at byte 22 give the body length, and length + 4 bytes are returned so the 4-byte
        // header comes along.
        int ASLO = getChipAttributeStringsListOffset()*4;
        int ASLL = Tool.getInt(Tool.getByte(source, ASLO+2, 2), 0, 2);
        return Tool.getByte(source, ASLO, ASLL+4);
    }

    /**
     * Flattens one column of the attribute list. For each row, the string at index type is split
     * on commas and every piece is appended in order. For example, rows holding "a,b" and "c" give
     * {"a","b","c"}. A first pass counts the pieces so the array can be sized before the second
     * pass copies them.
     */
    public String[] getChipInformation(int type){
        if( !device.support348FW ) {
			return null;
		}
        String[] rc = null, strArray, tmpStrArray;
        int cnt=0;
        ArrayList strList = attributeList.getStringArrayList();
        for( int i = 0 ; i<strList.size() ; i++ ){
            strArray = (String[])strList.get(i);
            tmpStrArray = strArray[type].split(",");
            cnt += tmpStrArray.length;
        }
        rc = new String[cnt];
        int rcIdx = 0;
        for( int i = 0 ; i<strList.size() ; i++ ){
            strArray = (String[])strList.get(i);
            tmpStrArray = strArray[type].split(",");
            for( int j = 0 ; j<tmpStrArray.length ; j++ ){
                rc[rcIdx++] = tmpStrArray[j];
            }
        }
        return rc;
    }

    public int getChannelMode(){
         return getIntValue("channelmodeflags");
    }

    public int getDriveHostMode(){
        // Bit 0 of the mode flags; it equals HOST (1) when the channel is host-side.
        return getIntValue("channelmodeflags") & 0x01;
    }

    public boolean getTerminatorEnable(){
        // Bit 1 of the mode flags.
        return (getIntValue("ChannelModeFlags") & 2) > 0;
    }

    public String getChannelModeString() {
        String mode = "";
        // For example, flags 0x0203 mask to 0x0201 and give "RCC", and flags 0x0002 mask to 0 and
        // give "Drive".
        switch (getChannelMode() & 0x0201) {
        case 0:
            mode = "Drive";
            break;
        case 1:
            mode = "Host";
            break;
        case 0x200:
            mode = "Drive+RCC";
            break;
        case 0x201:
            mode = "RCC";
            break;
        default:
            mode = "Unknow";
        }
        return mode;
    }

    public int getMaxSupportSCSIID(){
        return getIntValue("MaxSupportedSCSIID");
    }

    public int getMaxSupportLun(){
        return getIntValue("MaxSupportedSCSILUNperID");
    }

    public int getMaxXferClock(){
        return getIntValue("MaximumSync.TransferPeriod");
    }

    public int getMinXferClock(){
        return getIntValue("MininumSync.TransferPeriod");
    }

    public int getDefaultXferClock(){
        return getIntValue("DefaultSync.TransferPeriod");
    }

    public int getCurrentXferClock(){
        return getIntValue("CurrentSync.TransferPeriod");
    }

    public int getMaxXferOffset(){
        return getIntValue("MaximumSync.TransferOffset");
    }

    public int getMinXferOffset(){
        return getIntValue("MininumSync.TransferOffset");
    }

    public int getDefaultXferOffset(){
        return getIntValue("DefaultSync.TransferOffset");
    }

    public int getCurrentXferOffset(){
        return getIntValue("CurrentSync.TransferOffset");
    }

    public int getMaxXferWidth(){
        return getIntValue("MaximumDataTransferWidthIndex");
    }

    public int getMinXferWidth(){
        return getIntValue("MinimumDataTransferWidthIndex");
    }

    public int getDefaultXferWidth(){
        return getIntValue("DefaultDataTransferWidthIndex");
    }

    public int getCurrentXferWidth(){
        return getIntValue("CurrentDataTransferWidthIndex");
    }

    public int getMaxTagCount(){
        return getIntValue("MaximumTagCount");
    }

    public int getDefaultTagCount(){
        return getIntValue("DefaultTagCount");
    }

    public long getIDBitmap(){
        return getLongValue("ChannelSCSIIDBitmap");
    }

    public byte[] getIDBitmapInBytes(){
        return getByteValue("ChannelSCSIIDBitmap");
    }

    public long getIDBitmapScan(){
        return getLongValue("BitmapofSCSIIDswhicharenottobescannedbyFW");
    }

    public int getIscsiGroupIdx(){
        // Only network host channels have a group; the index is the ID base field shifted right by
        // 5, and -1 means none.
        if (((getChannelType() & 0x3F) == Network) && isHost()) {
			return getIntValue("FibreHostChannelIDBase")>>5;
		}
        return -1;
    }

    public int getFiberHostIDBase(){
        if (getChannelType() == FIBER) {
			// For example, a field of 0x40 shifts to 2, giving a base of 32; the result steps in
			// blocks of 16 IDs.
			return (getIntValue("FibreHostChannelIDBase")>>5)*16;
		}
        return 0;
    }

    public boolean isNetHost() {
        boolean rc = false;
        int type = getChannelType() & 0x3f;
        if (isHost() && (type == Network)) {
			rc = true;
		}
        return rc;
    }

    public boolean isHost() {
        boolean ret = false;
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        if( modeOfHostOrDrive == HOST){
            ret = true;
        }
        return ret;
    }

    public boolean isDrive() {
        boolean ret = false;
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        if( modeOfHostOrDrive == DRIVE){
            ret = true;
        }
        return ret;
    }

    /**
     * When type bit 0x40 is set, mode bit 0 alone decides the result, so a set bit means RCC.
     * Otherwise the masked mode must equal 0x0201 exactly.
     */
    public boolean isRCC() {
        boolean ret = false;
        int fixRcc = ((getChannelType() & 0x40) > 0) ? 1 : 0;
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        if (fixRcc > 0) {
            ret = (getChannelMode() & 0x01) == 0 ? false : true;
        }
        else{
            if( modeOfHostOrDrive == RCC){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Mirror of isRCC for the fixed case: a clear mode bit 0 means drive+RCC. Otherwise the masked
     * mode must equal 0x0200.
     */
    public boolean isDriveRCC() {
        boolean ret = false;
        int fixRcc = ((getChannelType() & 0x40) > 0) ? 1 : 0;
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        if (fixRcc > 0) {
            ret = (getChannelMode() & 0x01) == 0 ? true : false;
        }
        else{
            if( modeOfHostOrDrive == DrvRCC){
                ret = true;
            }
        }
        return ret;
    }

    public boolean isISCSI() {
        boolean rc = false;
        if ((getDriveHostMode() == HOST) && ((getChannelType()&0x3F) == Network) ) {
			rc = true;
		}
        return rc;
    }

    public boolean isSASHost() {
        boolean rc = false;
        if ((getDriveHostMode() == HOST) && (getChannelType() == SAS)) {
			rc = true;
		}
        return rc;
    }

    public int getAltChlStatus(){
        return getIntValue("AlternateChannelInformation");
    }

    public boolean getAltChannelActive(){
        if( (getAltChlStatus() & activeAlternative) > 0){
            return true;
        }
        return false;
    }
    
    public boolean getAltChannelInactive(){
        if( (getAltChlStatus() & 0x80) > 0){
            return true;
        }
        return false;
    }

    public int getAltLogicalChannelNumber(){
        // The low 5 bits of the same field hold the alternate channel's logical number; for
        // example, 0x43 means active with logical channel 3.
        return getIntValue("AlternateChannelInformation") & 0x1F;
    }

    public int getFibreConnectionMode(){
        // Returned unshifted, so the result is either 0 or 0x2000 (8192).
        return getIntValue("channelmodeflags") & 0x2000;
    }

    /**
     * The primary controller's IDs come from bitmap bytes 0 and 1 and the secondary's from bytes 2
     * and 3. Bit i of the k-th byte yields ID i + k*8 + base. For example, a primary byte 0 of
     * 0x05 on a Fibre channel with base 32 gives IDs 32 and 34.
     */
    public int[] getHostIdList(boolean primary){
        ArrayList ids = new ArrayList();
        int base = 0;
        if( (getChannelType() & 0x3f) == FIBER) {
			base = getFiberHostIDBase();
		}
        byte[] bitmap = getByteValue("ChannelSCSIIDBitmap");
        int stByte = 0;
        if( !primary ) {
			stByte = 2;
		}
        for( int all = 0 ; all < 2 ; all++, stByte++){
            byte one = bitmap[stByte];
            for( int i = 0 ; i < 8 ; i++ ){
                if( (one & 0x1) == 1 ){
                    ids.add( new Integer( i + all*8 + base ) );
                }
                // Only bit 0 is tested after each shift, so sign extension of the byte does not
                // affect the eight tests.
                one >>= 1;
            }
        }
        int[] rc = new int[ids.size()];
        for( int i = 0 ; i < ids.size() ; i++ ){
            rc[i] = ((Integer)ids.get(i)).intValue();
        }
        return rc;
    }

    public int getDriveId(boolean primary){
        if( primary ) {
			return getIntValue("PrimaryControllerDrive-sideChannelSCSIID");
		}
        else {
			return getIntValue("SecondaryControllerDrive-sideSCSIID");
		}
    }

    public int getNetChannelMode(){
        return getIntValue("netchannelmodeflags") & 0x0001;
    }

    public String getCurrentTransferSpeed(){
        String rc = "";
        switch(getIntValue("CurrentNegotiatedTransferSpeed")) {
        case 0:
            rc = "Link not detected";
            break;
        case 1:
            rc = "Link detected - currently negotiating";
            break;
        case 2:
            rc = "10Mb, half-duplex";
            break;
        case 3:
            rc = "100Mb, half-duplex";
            break;
        case 4:
            rc = "1Gb, half-duplex";
            break;
        case 8:
            rc = "10Mb, full-duplex";
            break;
        case 9:
            rc = "100Mb, full-duplex";
            break;
        case 10:
            rc = "1Gb, full-duplex";
            break;
        case 0xFF:
            rc = "Link detected but negotiation failed";
            break;
        }
        return rc;
    }

    public String getMacHexString(){
        StringBuffer rc = new StringBuffer();
        byte[] mac = getByteValue("chipmacaddress");
        // Each of the six bytes gives two hex digits, high nibble first, so 0x0A becomes "0A" and
        // the result has 12 characters.
        for( int i = 0 ; i < 6 ; i++ ){
            rc.append(Integer.toHexString((mac[i] & 0xf0)>>4));
            rc.append(Integer.toHexString(mac[i] & 0x0f));
        }
        return rc.toString().toUpperCase();
    }

    public byte[] getIPEntry(ArrayList mechList){
        byte[] rc = null;
        int len=0, off=0;
        if( (len = getIntValue("DynamicIPAssignmentMechanismListLength")) > 0 ){
            off = getIntValue("DynamicIPAssignmentMechanismListOffset");
            for( int i = 0 ; i < len ; i++ ){
                // Unlike the chip attribute offset, these offsets are used directly as byte
                // positions in source.
                mechList.add( new Integer(Tool.getInt(source, off + i, 1)) );
            }
            len = getIntValue("Dynamically-assignedIPAddressListLength");
            off = getIntValue("Dynamically-assignedIPAddressListOffset");
            rc = Tool.getByte(source, off, len);
        }
        else {
			if( (len = getIntValue("StaticIPAddressEntryListLength")) > 0 ){
                off = getIntValue("StaticIPAddressEntryListOffset");
                len = getIntValue("StaticIPAddressEntryListLength");
                rc = Tool.getByte(source, off, len);
            }
            else {
                rc = new byte[12];
            }
        }
        return rc;
    }

    public String getIPString(byte[] IPEntry){
        return toIPFormat(IPEntry, 0);
    }

    public String getIPMaskString(byte[] IPEntry){
        return toIPFormat(IPEntry, 4);
    }

    public String getIPGateString(byte[] IPEntry){
        return toIPFormat(IPEntry, 8);
    }

    public int getSupportTransferSpeed(){
        return getIntValue("SupportedTransferSpeed");
    }

    public int getIPAssignMechs(){
        return getIntValue("SupportedDynamicIPAssignmentMechanisms");
    }

    /**
     * The first row of the identifier table is used, with column 1 as the node name; any exception
     * is swallowed and yields "".
     */
    public String getWwnn(){
        String wwnn = "";
        try{
            String[][] ids = device.getHostIdentifier(
                getLogicalChannelNumber(), 1);
            if( ids != null ) {
				wwnn = ids[0][1];
			}
        }catch(Exception ex){}
        return wwnn;
    }

    /**
     * Same lookup as getWwnn but takes column 2 of the first row.
     */
    public String getWwpn(){
        String wwpn = "";
        try{
            String[][] ids = device.getHostIdentifier(
                getLogicalChannelNumber(), 1);
            if( ids != null ) {
				wwpn = ids[0][2];
			}
        }catch(Exception ex){}
        return wwpn;
    }

    private String toIPFormat(byte[] IPEntry, int offset){
        if( IPEntry == null || IPEntry.length == 0 ) {
			return "";
		}
        StringBuffer buf = new StringBuffer();
        for( int i = 0 ; i < 4 ; i++ ){
            // Bytes are masked with 0xFF so that a value such as (byte)0xC0 prints as 192 rather
            // than -64.
            buf.append(Integer.toString(IPEntry[i+offset] & 0xFF));
            if( i != 3 ) {
				buf.append(".");
			}
        }
        return buf.toString();
    }

    
    
    /**
     * Finds a sibling channel with the same logical number whose masked mode is not host (1) and
     * whose unmasked type equals Network, and returns its negotiated speed code. It returns 0 when
     * no channel matches.
     */
    public int getCurrentNetXferSpeed(){
        DataManager dataManager = device.dataManager;
        ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
        Channel chl = null;
        for( int i = 0 ; i < chls.size() ; i++ ){
            Channel candidate = (Channel)chls.get(i);
            if( candidate.getLogicalChannelNumber() == getLogicalChannelNumber() && 
                (candidate.getChannelMode() & 0x201) != 1 && 
                candidate.getChannelType() == Network
            ) {
				chl = candidate;
				break;
			}
        }
        if( chl != null ) {
			return chl.getIntValue("CurrentNegotiatedTransferSpeed");
		}
        return 0;
    }

    public String toString(){
        return "Channel(L:"+getLogicalChannelNumber()+",P:"+getPhysicalChannelNumber()+
               ",type:"+getChannelType()+",mode:"+getChannelMode()+")";
    }

    public void setChannelParameter(int index, int mask, int value) throws AgentException, EIException{
        device.setChannelParameter(this,index,mask,value);
    }

    public void setChannelIscsiGroup( int index, int mask, int value ) throws AgentException, EIException{
        device.setChannelIscsiGroup(this,index,mask,value);
    }

    public void setScsiId(int[] pids, int[] sids) throws AgentException, EIException{
        device.setChannelScsiIds( this, pids, sids );
    }

    public void setScsiIdInMap(byte[] idMap) throws AgentException, EIException{
        device.setChannelScsiIdInMap( this, idMap );
    }

    /**
     * True for Fibre or SCSI channels, or for network channels in host mode, unless the channel is
     * drive+RCC.
     */
    public boolean canChangeId() {
        int fixRcc = ((getChannelType() & 0x40) > 0) ? 1 : 0;
        int channelType = getChannelType() & 0x3F;

        if( !isDriveRCC() && (channelType == FIBER || channelType == SCSI || 
                              (channelType == Network && isHost())) ) {
			return true;
		}else{
            return false;
        }
    }

    /**
     * When the agent query succeeded, its answer is used as is. Otherwise a drive-side (bit 0
     * clear) PATA, SATA or SAS channel, or an iSCSI-type channel, is refused, and any other
     * channel falls back to the model table.
     */
    public boolean canChangeMode(){
        boolean rc = true;
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        int channelType = getChannelType() & 0x3F;
        if( queryChangeModeSuccess ){
            rc = canChangeChlMode;
        }else{
            if(
                ((modeOfHostOrDrive & 0x01) == 0 &&
                 (channelType == PATA || channelType == SATA || channelType == SAS )
                ) || channelType == iSCSI
            ){
                rc = false;
            }
            
            if( rc ){
                rc = initChangeChlModeFunc();
            }
        }
        return rc;
    }

    public boolean canChlChangeSyncClk(){
        int type;
        type = getChannelType() & 0x3F;        
        // Refused for RCC channels, SAS drive channels and network host channels; every other
        // channel may change the sync clock.
        if (isRCC() || (isDrive() && (type == SAS)) || (isHost() && (type == Network))){
            return false;
        }else {
			return true;
		}
    }

    /**
     * Only Fibre channels qualify. With type bit 0x40 set, mode bit 0 must be clear; otherwise the
     * masked mode must be DRIVE or DrvRCC.
     */
    public boolean enableIssueLip(){
        boolean rc = false;
        
        int type = getChannelType() & 0x3F;
        int fixRcc = ((getChannelType() & 0x40) > 0) ? 1 : 0;
        if( type != FIBER ){
            return rc;
        }
        
        int modeOfHostOrDrive = (getChannelMode() & 0x0201);
        if (fixRcc > 0) {
            rc = (getChannelMode() & 0x01) == 0 ? true : false;
        }
        else {
            if( modeOfHostOrDrive == DRIVE){
                rc = true;
            }
            else {
                if( modeOfHostOrDrive == DrvRCC){
                    rc = true;
                }
            }
        }

        return rc;
    }

    /**
     * Applies only when this channel's whole mode field is 0 and the alternate field has bit 0x40
     * or 0x80 set. It returns the physical number, as a string, of the first zero-mode sibling
     * whose logical number matches the alternate number, or null if none matches.
     */
    public String getRedundantPhyChl(){
        String rc = null;
        if( rc == null && (this.getAltChannelActive() || this.getAltChannelInactive()) && this.getChannelMode() == 0x00 ){
            DataManager dataManager = device.dataManager;
            ArrayList allChls = dataManager.getEIObjects(DataManager.CHANNELS);
            for( int i = 0 ; i < allChls.size() ; i++ ){
                Channel chl = (Channel)allChls.get(i);
                if( chl.getChannelMode() == 0x00 && chl.getLogicalChannelNumber() == this.getAltLogicalChannelNumber() ){
                    rc = String.valueOf(chl.getPhysicalChannelNumber());
                    return rc;
                }
            }
        }
        return rc;
    }
    
    /**
     * Returns null unless the masked mode is RCC. On the usual RCC path the letter is "C" when the
     * current transfer period exceeds 1, and "D" otherwise.
     */
    public String getRccAlt(){
        String rc = null;
        Channel altChl = null;
        DataManager dataManager = device.dataManager;
        ArrayList allChls = dataManager.getEIObjects(DataManager.CHANNELS);
        for( int i = 0 ; i < allChls.size() ; i++ ){
            Channel chl = (Channel)allChls.get(i);
            if( chl.getLogicalChannelNumber() == this.getAltLogicalChannelNumber() ){
                altChl = chl;
                break;
            }
        }

        int mode = this.getChannelMode();
        int modeOfHostOrDrive = (mode & 0x0201);
        if( modeOfHostOrDrive == RCC){
            if( altChl != null && this.getChannelMode() == 0x00 ){
                rc = this.getPhysicalChannelNumber() + ", " + ( this.getAltChlStatus() == 0x01 ? "C":"D");
            }else{
                rc = ( this.getCurrentXferClock() > 0x01 ? "C" : "D" );
            }
        }
        return rc;
    }
}
