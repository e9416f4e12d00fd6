/*
 * Turns VDS objects and plain arguments into fixed-layout byte commands, one public builder per
 * command, and checks the status word of replies. Each builder allocates a zero-filled array sized
 * to its layout, writes its command code, then places 16-byte IDs and numeric fields at fixed
 * offsets through Tool.setValue and System.arraycopy, so any byte not written stays zero. Many
 * hardware commands address their target by a provider ID at offset 4 and a subsystem ID at offset
 * 20, both read from the object's owning VdsSystem, followed by the object's own ID at 36.
 * Software-side commands put the pack's provider and pack IDs in those same two places. Variable
 * parts such as names, ID lists and data blocks sit after a length or count field, and no instance
 * state is kept, so one instance can build any number of messages; the static checkVDSStatus turns
 * a nonzero reply status into a VdsException.
 */
package jalterix.message;

import jalterix.data.EIObject;
import jalterix.data.SubSystem;
import jalterix.data.VdsController;
import jalterix.data.VdsControllerPort;
import jalterix.data.VdsDisk;
import jalterix.data.VdsDiskExtent;
import jalterix.data.VdsDrive;
import jalterix.data.VdsHint;
import jalterix.data.VdsIscsiPortal;
import jalterix.data.VdsIscsiPortalGroup;
import jalterix.data.VdsIscsiTarget;
import jalterix.data.VdsLun;
import jalterix.data.VdsLunPlex;
import jalterix.data.VdsPack;
import jalterix.data.VdsPartition;
import jalterix.data.VdsProvider;
import jalterix.data.VdsVolume;
import jalterix.data.VdsVolumePlex;
import jalterix.vds.VdsException;
import jalterix.vds.VdsSystem;

import java.util.ArrayList;
import java.util.List;

import tool.Tool;

// Builds VDS request messages; bytes 2-3 of each message hold the command code.
public
class CreateVdsCmd {

    /**
     * The smallest message is the bare 4-byte header with no body, because this request names no
     * object; bytes 0-1 stay zero here as in every builder.
     */
    public byte[] getHwProvider() {
        byte rc[]=new byte[4 ];
        Tool.setValue(rc, 0x91, 2,2);      
        return rc;
    }
    /**
     * Only the provider's 16-byte ID follows the header, giving a 20-byte message; getID() must
     * return at least 16 bytes or arraycopy throws IndexOutOfBoundsException.
     */
    public byte[] getSubSystem(VdsProvider provider) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x92, 2,2);   
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        return rc;
    }
    /**
     * Provider ID fills bytes 4-19 and subsystem ID bytes 20-35, the addressing pair that most
     * LUN, drive and controller commands repeat before their own fields; getLun and getController
     * below reuse this 36-byte layout with other codes.
     */
    public byte[] getDrive(VdsProvider provider, SubSystem sub) {
        byte rc[]=new byte[4+32];
        Tool.setValue(rc, 0x93, 2,2); 
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        System.arraycopy(sub.getID(), 0, rc, 20, 16);
        return rc;
    }
    public byte[] getLun(VdsProvider provider, SubSystem sub) {
        byte rc[]=new byte[4+32];
        Tool.setValue(rc, 0x94, 2,2); 
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        System.arraycopy(sub.getID(), 0, rc, 20, 16);
        return rc;
    }
    public byte[] getController(VdsProvider provider, SubSystem sub) {
        byte rc[]=new byte[4+32];
        Tool.setValue(rc, 0x96, 2,2); 
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        System.arraycopy(sub.getID(), 0, rc, 20, 16);
        return rc;
    }
    /**
     * Layout is provider 4, subsystem 20, LUN type 36, size 40, mask length 48, drive count 52,
     * then mask text, hint bytes and drive IDs back to back from 56. For example mask "ab", a
     * 4-byte hint and one drive give 4+52+2+16+4 = 78 bytes: mask at 56-57, hint at 58-61, drive
     * ID at 62-77.
     */
    public byte[] createLun(VdsProvider provider, SubSystem sub, List drives, 
            long size, int lunType, String unmask, byte[] hint) {
        byte rc[]=new byte[4+52+unmask.length()+ drives.size()*16+hint.length];
        Tool.setValue(rc, 0x120, 2,2);   
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        System.arraycopy(sub.getID(), 0, rc, 20, 16);
        // The LUN type takes bytes 36-37; bytes 38-39 stay zero so the 8-byte size starts at 40.
        Tool.setValue(rc, lunType, 36, 2);
        Tool.setValue(rc, size, 40, 8);
        Tool.setValue(rc, unmask.length(), 48, 4);
        Tool.setValue(rc, drives.size() , 52, 4);
        // The mask length field counts chars while getBytes() uses the default charset, so the
        // copied bytes match the field only when each char encodes to a single byte.
        System.arraycopy(unmask.getBytes(), 0, rc, 56, unmask.length());
        // No length field is written for the hint, so its size is implied only by the total
        // message length minus the other parts.
        System.arraycopy(hint, 0, rc, 56+unmask.length(), hint.length);
        for(int i=0;i< drives.size();i++){
            VdsDrive d=(VdsDrive)drives.get(i);
            // Each drive ID goes after the mask and the hint; with the example above drive i
            // starts at 56+2+4+i*16, so the first lands at 62. Elements must be VdsDrive or the
            // cast throws ClassCastException.
            System.arraycopy(d.getID(), 0, rc, 52+4+unmask.length()+hint.length+i*16, 16);            
        }                
        return rc;
    }
    /**
     * Provider and subsystem come from lun.vds, so the LUN must belong to a VdsSystem whose
     * hwProvider and subs are set, otherwise a NullPointerException is thrown before any ID is
     * copied.
     */
    public byte[] delLun(VdsLun lun) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x200, 2,2); 
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        return rc;
    }
    /**
     * The LUN is addressed by its ID alone at offset 4, without the provider and subsystem prefix
     * that delLun uses.
     */
    public byte[] getLunActivePorts(VdsLun lun, String name) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x214, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16);        
        return rc;
    }
    public byte[] setLunName(VdsLun lun, String name) {
        // The buffer is never shorter than 52 bytes: a 5-char name gives max(52, 29) = 52 with
        // bytes 29-51 left zero, while a 40-char name needs 4+20+40 = 64.
        byte rc[]=new byte[Math.max(4+48, 4+20+name.length())];
        Tool.setValue(rc, 0x215, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16);
        // The 4-byte name length sits at 20 and the name bytes start at 24, straight after it.
        Tool.setValue(rc, name.length(), 20, 4);   
        Tool.setValue(rc, name.getBytes(), 24, name.length());   
        return rc;
    }
    /**
     * Uses the same 20-byte LUN-ID-only layout as getLunActivePorts, differing only in the command
     * code.
     */
    public byte[] getLunMpioLoadBalancePolicy(VdsLun lun) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x216, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16);        
        return rc;
    }
    public byte[] setLunMpioLoadBalancePolicy(VdsLun lun, int loadBalancePolicy, ArrayList policies) {
        // The entry area is sized from the first entry's length times the count, so all entries
        // are expected to match it; three 8-byte entries give 4+16+8+24 = 52 bytes. An empty list
        // leaves a 28-byte message with count 0.
        byte rc[]=new byte[4+16+8+(policies.isEmpty()?0:policies.size()*((byte[])policies.get(0)).length)];
        Tool.setValue(rc, 0x217, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16); 
        // Policy at 20 and entry count at 24 are both 4 bytes, so path entries begin at 28.
        Tool.setValue(rc, loadBalancePolicy, 20, 4);
        Tool.setValue(rc, policies.size(), 24, 4);   
        for(int i=0;i<policies.size();i++){
            byte []pathPolicyInfo=(byte[])policies.get(i);
            // Each entry's offset uses its own length, so with equal 8-byte entries they land at
            // 28, 36 and 44; an entry longer than the first would run past the buffer end.
            Tool.setValue(rc, pathPolicyInfo, 28+i*pathPolicyInfo.length, pathPolicyInfo.length);
        }
        return rc;
    }   
    public byte[] getLunMpioPathInfo(VdsLun lun) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x218, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16);        
        return rc;
    }
    public byte[] getLunMpioSupportLoadBalancePolicy(VdsLun lun) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x219, 2,2);   
        System.arraycopy(lun.getID(), 0, rc, 4, 16);        
        return rc;
    }
    /**
     * Provider, subsystem and drive IDs take bytes 4-51, all three read through the drive's owning
     * VdsSystem.
     */
    public byte[] getDriveExtent(VdsDrive drive) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x95, 2,2);   
        System.arraycopy(drive.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(drive.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(drive.getID(), 0, rc, 36, 16);
        return rc;
    }
    /**
     * Four IDs address the plex: provider 4, subsystem 20, parent LUN (plex.lun) 36 and the plex
     * itself 52, giving a 68-byte message.
     */
    public byte[] getLunPlexExtent(VdsLunPlex plex) {
        byte rc[]=new byte[4+64];
        Tool.setValue(rc, 0x98, 2,2);   
        System.arraycopy(plex.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(plex.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(plex.lun.getID(), 0, rc, 36, 16);
        System.arraycopy(plex.getID(), 0, rc, 52, 16);
        return rc;
    }
    /**
     * The controller takes the object slot at 36 after the provider and subsystem pair from its
     * VdsSystem.
     */
    public byte[] getAssocaiteLun(VdsController con) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x99, 2,2);   
        System.arraycopy(con.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(con.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(con.getID(), 0, rc, 36, 16);
        return rc;
    }
    /**
     * Only the controller ID is sent, at offset 4, without the provider and subsystem pair that
     * getAssocaiteLun uses.
     */
    public byte[] getControllerPort(VdsController con) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x100, 2,2);          
        System.arraycopy(con.getID(), 0, rc, 4, 16);
        return rc;
    }
    /**
     * Addresses the provider by ID at offset 4, the same 20-byte layout as getSubSystem.
     */
    public byte[] getHardwareProviderType(VdsProvider provider) {
        byte rc[]=new byte[4+16];
        Tool.setValue(rc, 0x101, 2,2);                 
        System.arraycopy(provider.getID(), 0, rc, 4, 16);
        return rc;
    }
    /**
     * The subsystem ID goes in at offset 4 rather than 20 since no provider is sent; the 4-byte
     * name length is at 20 and the name at 24, so a 6-char name gives 30 bytes.
     */
    public byte[] setSubsystemName(SubSystem sys, String name) {
        byte rc[]=new byte[4+20 +name.length()];
        Tool.setValue(rc, 0x102, 2,2);                 
        Tool.setValue(rc, sys.getID(), 4,16);
        Tool.setValue(rc, name.length(), 20,4); 
        Tool.setValue(rc, name.getBytes(), 24,name.length()); 
        return rc;
    }
    /**
     * Same provider, subsystem, LUN triple as delLun, with only the command code changed.
     */
    public byte[] getLunPlex(VdsLun lun) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x97 , 2,2);                 
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        return rc;
    }
    /**
     * Two full address triples are written, the second read from addlun's own VdsSystem, so bytes
     * 52-99 describe the added LUN independently of bytes 4-51.
     */
    public byte[] addLunPlex(VdsLun lun, VdsLun addlun) {
        byte rc[]=new byte[4+96];
        Tool.setValue(rc, 0x201 , 2,2);                 
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        System.arraycopy(addlun.vds.hwProvider.getID(), 0, rc, 52, 16);
        System.arraycopy(addlun.vds.subs.getID(), 0, rc, 68, 16);
        System.arraycopy(addlun.getID(), 0, rc, 84, 16);         
        return rc;
    }
    /**
     * The plex to remove is named by ID alone at 52, inside the provider and subsystem of the
     * owning LUN.
     */
    public byte[] removeLunPlex(VdsLun lun, VdsLunPlex removeLunPlex) {
        byte rc[]=new byte[4+64];
        Tool.setValue(rc, 0x202 , 2,2);                 
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        System.arraycopy(removeLunPlex.getID(), 0, rc, 52, 16);         
        return rc;
    }
    /**
     * The drive count is a 2-byte field at 52, so drive IDs start at 54; three drives give 4+50+48
     * = 102 bytes.
     */
    public byte[] queryMaxLunExtendSize(VdsLun lun, List drives) {
        byte rc[]=new byte[4+50+drives.size()*16];
        Tool.setValue(rc, 0x203 , 2,2);                         
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, drives.size(), 52, 2);                         
        for(int i=0;i<drives.size();i++){
            VdsDrive d=(VdsDrive)drives.get(i);
            // Drive i sits at 54+i*16; elements must be VdsDrive instances.
            System.arraycopy(d.getID(), 0, rc, 4+50+i*16, 16);
        }
        return rc;
    }
    public byte[]  queryLunHints(VdsLun lun) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x205 , 2,2);                                 
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        return rc;
    }
    /**
     * The hint is copied from hint.source after the 48-byte address, so source must hold at least
     * VdsHint.VDS_HINT_SIZE bytes or arraycopy throws.
     */
    public byte[]  applyLunHints(VdsLun lun, VdsHint hint) {
        byte rc[]=new byte[4+48+VdsHint.VDS_HINT_SIZE];
        Tool.setValue(rc, 0x206 , 2,2);                                        
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        System.arraycopy(hint.source, 0, rc, 4+48, VdsHint.VDS_HINT_SIZE);
        return rc;
    }
    /**
     * Layout is the LUN triple, an 8-byte target size at 52, a 2-byte drive count at 60, and drive
     * IDs from 62; two drives give 4+58+32 = 94 bytes.
     */
    public byte[]  lunExtend(VdsLun lun, long size, List drives){
        byte rc[]=new byte[4+58+ drives.size()*16];
        Tool.setValue(rc, 0x204 , 2,2);                                               
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);        
        Tool.setValue(rc, size, 52, 8);
        Tool.setValue(rc, drives.size(), 60, 2);
        for(int i=0;i<drives.size();i++){
            VdsDrive d=(VdsDrive)drives.get(i);
            // Drive i lands at 62+i*16, directly after the count field.
            System.arraycopy(d.getID(), 0, rc, 4+58+i*16, 16);
        }
        return rc;  
    }
    /**
     * Same as lunExtend without the drive list: the 8-byte size at 52 ends the 60-byte message.
     */
    public byte[]  lunShrink(VdsLun lun, long size) {
        byte rc[]=new byte[4+56];
        Tool.setValue(rc, 0x212 , 2,2);                                               
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);        
        Tool.setValue(rc, size, 52, 8);
        
        return rc;
    }
    /**
     * Carries only the LUN triple; 0x213 is the sole difference from queryLunHints.
     */
    public byte[]  lunRecover(VdsLun lun) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x213 , 2,2);                                               
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);   
        return rc;
    }
    /**
     * The status is written as 2 bytes at 52; bytes 54-55 stay zero, padding the message to 56
     * bytes.
     */
    public byte[] setLunStatus(VdsLun lun, int status) {
        byte rc[]=new byte[4+52];
        Tool.setValue(rc, 0x207 , 2,2);                                                       
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, status, 52, 2); 
        return rc;
    }
    /**
     * The VdsSystem is passed in directly, so there is no object ID and the 2-byte status follows
     * the subsystem at 36.
     */
    public byte[] setSystemStatus( VdsSystem vds,int status) {
        byte rc[]=new byte[4+36];
        Tool.setValue(rc, 0x121 , 2,2);                                                               
        System.arraycopy(vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(vds.subs.getID(), 0, rc, 20, 16);
        Tool.setValue(rc, status, 36, 2); 
        return rc;
    }
    /**
     * Uses the setLunStatus layout with a drive in the object slot.
     */
    public byte[] setDriveStatus(VdsDrive d,int status) {
        byte rc[]=new byte[4+52];
        Tool.setValue(rc, 0x122 , 2,2);                                                                       
        System.arraycopy(d.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(d.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(d.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, status, 52, 2); 
        return rc;
    }
    /**
     * Unlike the status setters, the flag is a full 4-byte field at 52, filling the 56-byte
     * message exactly.
     */
    public byte[] setDriveFlag(VdsDrive d,int flag) {         
        byte rc[]=new byte[4+52];
        Tool.setValue(rc, 0x300 , 2,2);                                                                                       
        System.arraycopy(d.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(d.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(d.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, flag, 52, 4); 
        return rc;       
    }
    /**
     * Only the replacement's ID is sent, at 52, under the original drive's provider and subsystem;
     * nothing about the replacement's own VdsSystem is read.
     */
    public byte[] replaceDrive(VdsDrive original,VdsDrive replacement) {
        byte rc[]=new byte[4+64];
        Tool.setValue(rc, 0x124 , 2,2);                                                                                               
        System.arraycopy(original.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(original.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(original.getID(), 0, rc, 36, 16);
        System.arraycopy(replacement.getID(), 0, rc, 52, 16);        
        return rc;       
    }
    /**
     * Same layout as setDriveFlag, differing only in the command code.
     */
    public byte[] clearDriveFlag(VdsDrive d,int flag){
        byte rc[]=new byte[4+52];
        Tool.setValue(rc, 0x301 , 2,2);                                                                                                       
        System.arraycopy(d.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(d.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(d.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, flag, 52, 4); 
        return rc;               
    }
    /**
     * Same layout as setDriveStatus with a controller in the object slot.
     */
    public byte[] setControllerStatus(VdsController con, int status) {
        byte rc[]=new byte[4+52];
        Tool.setValue(rc, 0x123 , 2,2);                                                                                                       
        System.arraycopy(con.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(con.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(con.getID(), 0, rc, 36, 16);  
        Tool.setValue(rc, status, 52, 2); 
        return rc;               
    }
    /**
     * The mask length here is a 2-byte field at 52 with the text from 54, unlike createLun's
     * 4-byte length at 48.
     */
    public byte[] setLunMask(VdsLun lun, String unmask ) {
        byte rc[]=new byte[4+50+ unmask.length()];
        Tool.setValue(rc, 0x208 , 2,2);                                                                                                               
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);
        Tool.setValue(rc, unmask.length(), 52, 2);
        Tool.setValue(rc, unmask.getBytes(), 54, unmask.length());               
        return rc;                      
    }
    /**
     * Carries only the LUN triple; 0x209 is what marks it as an active-controller query.
     */
    public byte[] queryActiveController(VdsLun lun ) {
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x209 , 2,2);                                                                                                               
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16);        
        return rc;                       
    }
    /**
     * Active and inactive counts are 2-byte fields at 52 and 54, followed by all active IDs then
     * all inactive IDs. Two active and one inactive controller give 4+52+48 = 104 bytes, with
     * active IDs at 56 and 72 and the inactive one at 88.
     */
    public byte[] associateController(VdsLun lun ,List activeCon,List inactiveCon) {
        byte rc[]=new byte[4+52+ activeCon.size()*16+inactiveCon.size()*16 ];
        Tool.setValue(rc, 0x210 , 2,2);                                                                                                                       
        System.arraycopy(lun.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(lun.vds.subs.getID(), 0, rc, 20, 16);
        System.arraycopy(lun.getID(), 0, rc, 36, 16); 
        Tool.setValue(rc, activeCon.size(), 52, 2); 
        Tool.setValue(rc, inactiveCon.size(), 54, 2); 
        for(int i=0;i<activeCon.size();i++){
            VdsController con=(VdsController)activeCon.get(i);
            System.arraycopy(con.getID(), 0, rc, 56+i*16,  16);
        }
        for(int i=0;i<inactiveCon.size();i++){
            VdsController con=(VdsController)inactiveCon.get(i);
            // Inactive IDs start after the whole active block, 56+activeCon.size()*16, which the
            // receiver can locate using the active count at 52.
            System.arraycopy(con.getID(), 0, rc, 56+ activeCon.size()*16+i*16,  16);
        }        
        return rc;    
    }    
    /**
     * Plain controller triple under code 0x125, the same shape as getAssocaiteLun.
     */
    public byte[] resetController(VdsController con   ) {        
        byte rc[]=new byte[4+48];
        Tool.setValue(rc, 0x125 , 2,2); 
        System.arraycopy(con.vds.hwProvider.getID(), 0, rc, 4, 16);
        System.arraycopy(con.vds.subs.getID(), 0, rc, 20,  16);
        System.arraycopy(con.getID(), 0, rc, 36, 16);
        return rc;
    }    
    /**
     * Fixed 64-byte layout: provider 4, target type 20 (2 bytes), target ID 22, subsystem 38, op
     * code 54 (2 bytes), op type 56 (4 bytes), repeat count 60 (4 bytes), which ends exactly at
     * 64.
     */
    public byte[] maintenance(EIObject target, int opCode, int opType, int times){
        
        byte rc[]=new byte[64];
         Tool.setValue(rc, 0x126, 2,2);
         System.arraycopy(target.vds.hwProvider.getID(), 0, rc, 4, 16);
         // The subsystem ID is always written at 38 from target.vds, separate from the target ID
         // slot at 22, which the branches below fill.
         System.arraycopy(target.vds.subs.getID(), 0, rc, 4+16+2+16,  16);
         Tool.setValue(rc, opCode, 4+16+2+16+16, 2);
         Tool.setValue(rc, opType, 4+16+2+16+16+2, 4);
         Tool.setValue(rc, times, 4+16+2+16+16+2+4, 4);
         // The type code 0, 1 or 2 records which class the target is; for an EIObject that is none
         // of these classes the type and ID bytes stay zero-filled.
         if(target instanceof SubSystem){
             Tool.setValue(rc,0, 4+16, 2);  //type
             System.arraycopy(((SubSystem)target).getID(), 0, rc, 4+16+2, 16);//id
         }else if(target instanceof VdsController){
             Tool.setValue(rc,1, 4+16, 2);  //type
             System.arraycopy(((VdsController)target).getID(), 0, rc, 4+16+2, 16);//id
         }else if(target instanceof VdsDrive){
             Tool.setValue(rc,2, 4+16, 2);  //type
             System.arraycopy(((VdsDrive)target).getID(), 0, rc, 4+16+2, 16);//id
         }         
         return rc;
    }
      /**
       * The 2-byte bus and slot numbers follow the subsystem ID at 20 and 22, giving a 24-byte
       * message.
       */
      public byte[] getSubsystemDrive(SubSystem sys,int busNumber, int slotNumber) {
          byte rc[]=new byte[4+ 16+2+2];
          Tool.setValue(rc,0x127, 2,2);
          Tool.setValue(rc,sys.getID(), 4, 16);
          Tool.setValue(rc,busNumber, 4+16, 2);
          Tool.setValue(rc,slotNumber, 4+16+2, 2);            
          return rc;                
      }
      /**
       * Codes from 0x1000 are used for provider-wide and general requests such as refresh, free
       * space and re-enumeration; this one carries only the provider ID.
       */
      public byte[] refreshProvider(VdsProvider pro   ){
          byte rc[]=new byte[4 + 16];
          Tool.setValue(rc,0x1000, 2,2);
          System.arraycopy(pro.getID(), 0, rc, 4, 16);
          return rc;
           
      }
      /**
       * Same 20-byte provider-ID layout as refreshProvider under code 0x1003.
       */
      public byte[] enumerateProvider(VdsProvider pro){
          byte rc[]=new byte[4 + 16];
          Tool.setValue(rc,0x1003, 2,2);
          System.arraycopy(pro.getID(), 0, rc, 4, 16);
          return rc;           
      }   
      /**
       * Header-only request like getHwProvider, with no object named.
       */
      public byte[] getSwProvider(){
          byte rc[]=new byte[4 ];
          Tool.setValue(rc,0x400, 2,2);            
          return rc;           
      }
      /**
       * The provider ID at 4 is the only body; 0x401 marks the pack query.
       */
      public byte[] getPack(VdsProvider pro){
          byte rc[]=new byte[4 + 16];
          Tool.setValue(rc,0x401, 2,2);
          System.arraycopy(pro.getID(), 0, rc, 4, 16); 
          return rc;           
      }  
      /**
       * The disk query names the pack by its provider ID at 4 and its own ID at 20.
       */
      public byte[] getDisk(VdsPack pack){
          byte rc[]=new byte[4 + 32];
          Tool.setValue(rc,0x402, 2,2); 
          System.arraycopy(pack.provider.getID(), 0, rc, 4, 16); 
          System.arraycopy(pack.getID(), 0, rc, 4+16, 16); 
          return rc;           
      }      
      /**
       * IDs arrive as raw arrays, so each must be at least 16 bytes long; partition style sits at
       * 36 as 4 bytes.
       */
      public byte[] addDiskToPack(byte[] packID, byte[] diskID, int partitionStyle, boolean asHotSpare){
          byte rc[]=new byte[4+ 32 +8]; 
          Tool.setValue(rc,0x412, 2,2); 
          System.arraycopy(packID, 0, rc, 4, 16); 
          System.arraycopy(diskID, 0, rc, 4+16, 16); 
          Tool.setValue(rc,partitionStyle, 4 + 32, 4);
          // The hot-spare field at 40 is set to 1 only when asHotSpare is true; otherwise it keeps
          // the array's zero.
          if(asHotSpare)
              Tool.setValue(rc,1, 4 + 32 + 4, 4);
          return rc; 
      }
      /**
       * Header-only request; no provider or pack is named.
       */
      public byte[] getUnallocatedDisk(){
          byte rc[]=new byte[4 ];
          Tool.setValue(rc,0x104, 2,2);       
          return rc; 
      }
      /**
       * A disk outside any pack leaves provider and pack bytes 4-35 zero, but its own ID is always
       * at 36 and the 4-byte style at 52.
       */
      public byte[] convertDiskStyle(VdsDisk disk, int style){          
          byte rc[]=new byte[4+ 32+16+4  ];
          Tool.setValue(rc,0x403, 2,2);           
          if(disk.pack!=null){
              System.arraycopy(disk.pack.provider.getID(), 0, rc, 4, 16); 
              System.arraycopy(disk.pack.getID(), 0, rc, 4+16, 16); 
          }
          System.arraycopy(disk.getID(), 0, rc, 4+32, 16); 
          Tool.setValue(rc,style, 4 + 32+16, 4);
          return rc;           
      }
      /**
       * Same null-pack handling as convertDiskStyle, ending after the disk ID at 52.
       */
      public byte[] getPartition(VdsDisk disk){          
          byte rc[]=new byte[4+ 32+16  ];
          Tool.setValue(rc,0x404, 2,2);           
          if(disk.pack!=null){
              System.arraycopy(disk.pack.provider.getID(), 0, rc, 4, 16); 
              System.arraycopy(disk.pack.getID(), 0, rc, 4+16, 16); 
          }
          System.arraycopy(disk.getID(), 0, rc, 4+32, 16); 
          return rc;          
      }
      /**
       * Only the disk ID is sent, then offset 20 and size 28 as 8-byte fields and the style as 4
       * bytes at 36.
       */
      public byte[] createPartition(VdsDisk disk, long offset, long size, int partStyle){
          byte rc[]=new byte[4+ 16+8 +8+4 ];
          Tool.setValue(rc,0x405, 2,2);  
          System.arraycopy(disk.getID(), 0, rc, 4, 16); 
          Tool.setValue(rc,offset, 4+16, 8); 
          Tool.setValue(rc,size, 4+16+8, 8); 
          Tool.setValue(rc,partStyle, 4+16+8+8, 4); 
          return rc;
      }
      /**
       * Unlike getPartition this reads part.disk.pack without a null check, so the disk must
       * belong to a pack; the partition is identified by its 8-byte offset at 52, followed by the
       * two 2-byte force flags at 60 and 62.
       */
      public byte[] delPartition(VdsPartition part,int force, int forceP){
          byte rc[]=new byte[4+ 48+8 +2+2 ];
          Tool.setValue(rc,0x406, 2,2);     
          System.arraycopy(part.disk.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(part.disk.pack.getID(), 0, rc, 4+16, 16); 
          System.arraycopy(part.disk.getID(), 0, rc, 4+32, 16); 
          Tool.setValue(rc,part.getOffset(), 4+16+32, 8); 
          Tool.setValue(rc,force, 4+16+32+8, 2);
          Tool.setValue(rc,forceP, 4+16+32+8+2, 2);          
          return rc;
      }
      /**
       * Identical layout and code to the VdsPartition overload, taking the disk and offset from a
       * disk extent instead.
       */
      public byte[] delPartition(VdsDiskExtent part,int force, int forceP){
          byte rc[]=new byte[4+ 48+8 +2+2 ];
          Tool.setValue(rc,0x406, 2,2);     
          System.arraycopy(part.disk.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(part.disk.pack.getID(), 0, rc, 4+16, 16); 
          System.arraycopy(part.disk.getID(), 0, rc, 4+32, 16); 
          Tool.setValue(rc,part.getOffset(), 4+16+32, 8); 
          Tool.setValue(rc,force, 4+16+32+8, 2);
          Tool.setValue(rc,forceP, 4+16+32+8+2, 2);          
          return rc;
      }
      /**
       * A null label is treated as empty: length stays 0 and the message is exactly 76 bytes with
       * no label bytes.
       */
      public byte[] formatPartition(VdsDisk disk,long offset,long size,int type, int force, int quick,int enableCompress, String label){
          int length =0;
          if(null==label){
          }else{
              length=label.length();
          }             
          // Fixed part is provider 4, pack 20, disk 36, offset 52, size 60, then four 2-byte
          // fields at 64-71 and the label length at 72, so the label starts at 76.
          byte rc[]=new byte[76+length];
          Tool.setValue(rc,0x407, 2,2);  
          System.arraycopy(disk.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(disk.pack.getID(), 0, rc, 20, 16); 
          System.arraycopy(disk.getID(), 0, rc, 36, 16); 
          Tool.setValue(rc,offset, 52, 8); 
          Tool.setValue(rc,size, 60, 4); 
          Tool.setValue(rc,type, 64, 2); 
          Tool.setValue(rc,force, 66, 2); 
          Tool.setValue(rc,quick, 68, 2); 
          Tool.setValue(rc,enableCompress, 70, 2);
          Tool.setValue(rc,length, 72, 4);
          if(length!=0){
              System.arraycopy(label.getBytes(), 0, rc, 76, label.length());
          }
          return rc;
      }
      /**
       * The three 2-byte flags fill 52-57; the buffer is 60 bytes, so 58-59 stay zero.
       */
      public byte[] cleanDisk(VdsDisk disk,int force, int forceOEM,int full){
          byte rc[]=new byte[56+4];
          Tool.setValue(rc,0x408, 2,2);  
          System.arraycopy(disk.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(disk.pack.getID(), 0, rc, 20, 16); 
          System.arraycopy(disk.getID(), 0, rc, 36, 16); 
          Tool.setValue(rc,force, 52, 2);
          Tool.setValue(rc,forceOEM, 54, 2); 
          Tool.setValue(rc,full, 56, 2); 

          return rc;
      }
      /**
       * The pack's provider ID and pack ID make up the whole body of the volume query.
       */
      public byte[] getVolume(VdsPack pack){
          byte rc[]=new byte[4+32 ];
          Tool.setValue(rc,0x500, 2,2); 
          System.arraycopy(pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(pack.getID(), 0, rc, 4+16, 16);          
          return rc;
      }
      /**
       * The volume takes the third ID slot, after its pack's provider and pack.
       */
      public byte[] getVolumePlex(VdsVolume vol){
          byte rc[]=new byte[4+48 ];
          Tool.setValue(rc,0x501, 2,2); 
          System.arraycopy(vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(vol.pack.getID(), 0, rc, 4+16, 16);    
          System.arraycopy(vol.getID(), 0, rc, 4+32, 16);    
          return rc;
      }
      /**
       * Four IDs walk from the plex up through vol and vol.pack to the provider, filling bytes
       * 4-67.
       */
      public byte[] getVolumePlexDiskExtent(VdsVolumePlex plex){
          byte rc[]=new byte[4+64 ];
          Tool.setValue(rc,0x502, 2,2); 
          System.arraycopy(plex.vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(plex.vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(plex.vol.getID(), 0, rc, 4+32, 16);
          System.arraycopy(plex.getID(), 0, rc, 4+48, 16);
          return rc;
      }
      /**
       * The 4-byte disk count sits at 68 and each disk record is a fixed
       * VdsDisk.VDS_INPUT_DISK_SIZE block from 72; every row of diskdata must be at least that
       * long.
       */
      public byte[] repairVolumePlex(VdsVolumePlex plex, byte[][] diskdata ){
          byte rc[]=new byte[4+68+ diskdata.length*VdsDisk.VDS_INPUT_DISK_SIZE];
          Tool.setValue(rc,0x503, 2,2); 
          System.arraycopy(plex.vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(plex.vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(plex.vol.getID(), 0, rc, 4+32, 16);
          System.arraycopy(plex.getID(), 0, rc, 4+48, 16);
          Tool.setValue(rc,diskdata.length, 4+16+32+16, 4); 
          for(int i=0;i<diskdata.length;i++){
              System.arraycopy(diskdata[i], 0, rc, 72+i*VdsDisk.VDS_INPUT_DISK_SIZE, VdsDisk.VDS_INPUT_DISK_SIZE);
          } 
          return rc;
      }
      /**
       * The added volume is named by its ID alone at 52, within the first volume's pack and
       * provider.
       */
      public byte[] addVolume(VdsVolume vol, VdsVolume addvol){
          byte rc[]=new byte[4 + 64 ];
          Tool.setValue(rc,0x505, 2,2);           
          System.arraycopy(vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(vol.getID(), 0, rc, 4+32, 16);
          System.arraycopy(addvol.getID(), 0, rc, 4+48, 16);
          return rc;
      }
      /**
       * Same 68-byte layout as addVolume, with the plex ID in the last slot.
       */
      public byte[] breakVolume(VdsVolume vol, VdsVolumePlex volplex){
          byte rc[]=new byte[4 + 64 ];
          Tool.setValue(rc,0x506, 2,2);           
          System.arraycopy(vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(vol.getID(), 0, rc, 4+32, 16);
          System.arraycopy(volplex.getID(), 0, rc, 4+48, 16);
          return rc;
      }
      /**
       * Same layout as breakVolume, told apart only by code 0x507.
       */
      public byte[] removeVolume(VdsVolume vol, VdsVolumePlex volplex){
          byte rc[]=new byte[4 + 64 ];
          Tool.setValue(rc,0x507, 2,2);           
          System.arraycopy(vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(vol.getID(), 0, rc, 4+32, 16);
          System.arraycopy(volplex.getID(), 0, rc, 4+48, 16);
          return rc;
      }
      /**
       * The count sits at 52 and disk records start at 56; with no plex slot the records begin 16
       * bytes earlier than in repairVolumePlex.
       */
      public byte[] extendVolume(VdsVolume vol, byte[][] diskdata ){
          byte rc[]=new byte[4+ 52+ diskdata.length*VdsDisk.VDS_INPUT_DISK_SIZE];
          Tool.setValue(rc,0x504, 2,2);
          System.arraycopy(vol.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(vol.pack.getID(), 0, rc, 4+16, 16);
          System.arraycopy(vol.getID(), 0, rc, 4+32, 16);
          Tool.setValue(rc,diskdata.length, 4+32+16, 4); 
          for(int i=0;i<diskdata.length;i++){
              System.arraycopy(diskdata[i], 0, rc, 4+52+i*VdsDisk.VDS_INPUT_DISK_SIZE, VdsDisk.VDS_INPUT_DISK_SIZE);
          } 
          return rc;
      }
      /**
       * Type at 36 and count at 40 are 4 bytes each, so disk record i starts at
       * 44+i*VdsDisk.VDS_INPUT_DISK_SIZE.
       */
      public byte[] createVolume(VdsPack pack, int type, byte[][] diskdata ){
          byte rc[]=new byte[4+ 40+ diskdata.length*VdsDisk.VDS_INPUT_DISK_SIZE];
          Tool.setValue(rc,0x508, 2,2);
          System.arraycopy(pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(pack.getID(), 0, rc, 4+16, 16);
          Tool.setValue(rc,type, 4+32, 4);
          Tool.setValue(rc,diskdata.length, 4+32+4, 4);
          for(int i=0;i<diskdata.length;i++){
              System.arraycopy(diskdata[i], 0, rc, 4+40+i*VdsDisk.VDS_INPUT_DISK_SIZE, VdsDisk.VDS_INPUT_DISK_SIZE);
          } 
          return rc;
      }
      /**
       * Volume commands from here on name the volume by its ID alone at offset 4, without pack or
       * provider.
       */
      public byte[] delVolume(VdsVolume vol, int force){
          byte rc[]=new byte[4+16+4 ];
          Tool.setValue(rc,0x509, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,force, 4+16, 4);
          return rc;          
      }
      /**
       * The 8-byte target size follows the volume ID at 20, giving a 28-byte message.
       */
      public byte[] shrinkVolume(VdsVolume vol, long size){
          byte rc[]=new byte[4+16+8 ];
          Tool.setValue(rc,0x510, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,size, 4+16, 8);
          return rc;          
      }
      /**
       * Flag and revert setting are 4-byte fields at 20 and 24.
       */
      public byte[] setVolumeFlag(VdsVolume vol,int flag, int revertOn){
          byte rc[]=new byte[4+16+4+4 ];
          Tool.setValue(rc,0x511, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,flag, 4+16, 4);
          Tool.setValue(rc,revertOn, 4+16+4, 4);
          return rc;           
      }
      /**
       * Same as setVolumeFlag without the revert field.
       */
      public byte[] clearVolumeFlag(VdsVolume vol,int flag){
          byte rc[]=new byte[4+16+4 ];
          Tool.setValue(rc,0x512, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,flag, 4+16, 4);
          return rc;           
      }

            
      /**
       * Same null-pack handling and layout as getPartition, under code 0x409.
       */
      public byte[] getDiskExtent(VdsDisk disk){
          byte rc[]=new byte[4+48];
          Tool.setValue(rc,0x409, 2,2); 
          if(disk.pack!=null){
              System.arraycopy(disk.pack.provider.getID(), 0, rc, 4, 16); 
              System.arraycopy(disk.pack.getID(), 0, rc, 4+16, 16); 
          }
          System.arraycopy(disk.getID(), 0, rc, 4+32, 16);
          return rc;
      }      
      /**
       * The root path is sent as a 4-byte length at 4 followed by its bytes from 8; no object ID
       * is involved.
       */
      public byte[] getVolumeFreeSpace(String rootPath){
          byte rc[]=new byte[4+4+rootPath.length()];
          Tool.setValue(rc,0x1001, 2,2); 
          Tool.setValue(rc,rootPath.length(), 4, 4); 
          System.arraycopy(rootPath.getBytes(), 0, rc, 4+4, rootPath.length());          
          return rc;
      }
      /**
       * Reads d.pack without a null check, so the disk must be in a pack; the 4-byte flag sits at
       * 52.
       */
      public byte[] setDiskFlag(VdsDisk d,int flag){         
          byte rc[]=new byte[4+52];
          Tool.setValue(rc, 0x410 , 2,2);                                                                                                    
          System.arraycopy(d.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(d.pack.getID(), 0, rc, 20,  16);
          System.arraycopy(d.getID(), 0, rc, 36, 16);
          Tool.setValue(rc, flag, 52, 4); 
          return rc;       
      }
      /**
       * Same layout as setDiskFlag under code 0x411.
       */
      public byte[] clearDiskFlag(VdsDisk d,int flag){
          byte rc[]=new byte[4+52];
          Tool.setValue(rc, 0x411 , 2,2);                                                                                                             
          System.arraycopy(d.pack.provider.getID(), 0, rc, 4, 16);
          System.arraycopy(d.pack.getID(), 0, rc, 20,  16);
          System.arraycopy(d.getID(), 0, rc, 36, 16);
          Tool.setValue(rc, flag, 52, 4); 
          return rc;               
      }
      /**
       * The source pack is read from the first disk only, so an empty list throws
       * IndexOutOfBoundsException, and all disks are sent under that one pack ID; force, query and
       * count are 4 bytes each at 36, 40 and 44, with disk IDs from 48.
       */
      public byte[] migrateDisk(ArrayList disks,byte[] targetPackid, int force, int query){
          byte rc[]=new byte[4+44+16*disks.size()];   
          VdsDisk disk=(VdsDisk)disks.get(0);
          Tool.setValue(rc, 0x413 , 2,2);  
          System.arraycopy(disk.pack.getID(), 0, rc, 4, 16);
          System.arraycopy(targetPackid, 0, rc, 20,  16);
          Tool.setValue(rc, force, 36, 4); 
          Tool.setValue(rc, query, 40, 4); 
          Tool.setValue(rc, disks.size(), 44, 4);             
          for(int i=0;i<disks.size();i++){
              System.arraycopy(((VdsDisk)disks.get(i)).getID(), 0, rc, 4+44+i*16, 16);
          }

          return rc;
      }
      /**
       * Only the software provider's ID is sent, at offset 4.
       */
      public byte[] createPack(VdsProvider swprovider){
          byte rc[]=new byte[4+16];
          Tool.setValue(rc, 0x416 , 2,2); 
          System.arraycopy(swprovider.getID(), 0, rc, 4, 16);
          return rc;
      }      
      /**
       * The letter is written as one byte at 28 although four bytes are reserved there, so bytes
       * 29-31 stay zero.
       */
      public byte[] assignDriveLetter(VdsDisk disk,long offset,char letter){
          byte rc[]=new byte[4+16+8+4];
          Tool.setValue(rc, 0x418 , 2,2); 
          System.arraycopy(disk.getID(), 0, rc, 4, 16);
          Tool.setValue(rc, offset, 4+16, 8); 
          Tool.setValue(rc, letter, 4+16+8, 1); 
          return rc;
      }
      /**
       * The partition is found by disk ID plus its 8-byte offset at 20; there is no letter field.
       */
      public byte[] getDriveLetter(VdsDisk disk,long offset){
          byte rc[]=new byte[4+16+8];
          Tool.setValue(rc, 0x417 , 2,2); 
          System.arraycopy(disk.getID(), 0, rc, 4, 16);
          Tool.setValue(rc, offset, 4+16, 8); 
          return rc;
      }
      /**
       * Same layout as assignDriveLetter under code 0x419.
       */
      public byte[] delDriveLetter(VdsDisk disk,long offset,char letter){
          byte rc[]=new byte[4+16+8+4];
          Tool.setValue(rc, 0x419 , 2,2); 
          System.arraycopy(disk.getID(), 0, rc, 4, 16);
          Tool.setValue(rc, offset, 4+16, 8); 
          Tool.setValue(rc, letter, 4+16+8, 1); 
          return rc;
      }
      /**
       * File-system and access-path commands, codes from 0x600, address the volume by ID at offset
       * 4 only.
       */
      public byte[] queryAccessPath(VdsVolume vol){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x603, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          return rc;    
      }
      /**
       * Same 20-byte volume-ID-only layout as queryAccessPath under code 0x600.
       */
      public byte[] getFileSystemProperties(VdsVolume vol){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x600, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          return rc;
      }
      /**
       * Type 20 and unit size 24 are 4 bytes; force, quick, compress and label length are 2 bytes
       * at 28, 30, 32 and 34, so the label starts at 36.
       */
      public byte[] setFormatFileSystem(VdsVolume vol,int type, int unitSize,int force, int quickFormat, int compress, String label){
          byte rc[]=new byte[4+ 32+label.length() ];
          Tool.setValue(rc,0x601, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16); 
          Tool.setValue(rc,type, 4+16, 4); 
          Tool.setValue(rc,unitSize, 4+16+4, 4); 
          Tool.setValue(rc,force, 4+16+4+4, 2);
          Tool.setValue(rc,quickFormat, 4+16+4+4+2, 2);
          Tool.setValue(rc,compress, 4+16+4+4+2+2, 2);
          Tool.setValue(rc,label.length(), 4+16+4+4+2+2+2, 2);
          Tool.setValue(rc,label.getBytes(), 4+16+4+4+2+2+2+2, label.length()); 
          return rc;
      }
      /**
       * The path length is a 4-byte field at 20 and the path bytes start at 24.
       */
      public byte[] addAccessPath(VdsVolume vol,String path){          
          byte rc[]=new byte[4+20+path.length()];
          Tool.setValue(rc,0x602, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,path.length(), 20, 4);
          System.arraycopy(path.getBytes(), 0, rc, 24, path.length());          
          return rc;   
      }
      /**
       * Here the force flag and path length share bytes 20-23 as two 2-byte fields, so the path
       * still starts at 24 as in addAccessPath.
       */
      public byte[] delAccessPath(VdsVolume vol,String path, int force){          
          byte rc[]=new byte[4+20+path.length()];
          Tool.setValue(rc,0x605, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,force, 20, 2);
          Tool.setValue(rc,path.length(), 22, 2);
          System.arraycopy(path.getBytes(), 0, rc, 24, path.length());          
          return rc;           
      }
      /**
       * Mount needs nothing beyond the volume ID.
       */
      public byte[] mountVolume(VdsVolume vol){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x606, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          return rc;     
      }
      /**
       * Two 2-byte flags follow the volume ID, giving a 24-byte message.
       */
      public byte[] disMountVolume(VdsVolume vol, int force, int permanent){
          byte rc[]=new byte[4+ 16 +2+2];
          Tool.setValue(rc,0x607, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,force, 20, 2);
          Tool.setValue(rc,permanent, 22, 2);
          return rc;     
      }
      /**
       * The flags are one 4-byte field at 20.
       */
      public byte[] setFileSystemFlags(VdsVolume vol, int flags){
          byte rc[]=new byte[4+ 16 +4 ];
          Tool.setValue(rc,0x608, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,flags, 20, 4);
          return rc;     
      }
      /**
       * Same layout as setFileSystemFlags under code 0x609.
       */
      public byte[] setClearFileSystemFlags(VdsVolume vol, int flags){
          byte rc[]=new byte[4+ 16 +4 ];
          Tool.setValue(rc,0x609, 2,2); 
          System.arraycopy(vol.getID(), 0, rc, 4, 16);
          Tool.setValue(rc,flags, 20, 4);
          return rc;     
      }
      /**
       * Controller-port commands, codes from 0x700, carry just the port ID at offset 4.
       */
      public byte[] getCtlrPortAssociatedLuns(VdsControllerPort port){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x700, 2,2); 
          Tool.setValue(rc,port.getID(), 4, 16);
          return rc;     
      }
      /**
       * Same 20-byte port-ID layout as getCtlrPortAssociatedLuns under code 0x701.
       */
      public byte[] setResetCtlrPort(VdsControllerPort port){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x701, 2,2); 
          Tool.setValue(rc,port.getID(), 4, 16);
          return rc;     
      }
      /**
       * The status is a 4-byte field here, unlike the 2-byte status of drives and controllers.
       */
      public byte[] setCtlrPortStatus(VdsControllerPort port, int status){
          byte rc[]=new byte[4+ 16+4 ];
          Tool.setValue(rc,0x702, 2,2); 
          Tool.setValue(rc,port.getID(), 4, 16);
          Tool.setValue(rc,status, 4+16, 4);
          return rc;     
      }
      /**
       * Both lengths precede both strings: subsystem 4, iSCSI name length 20, friendly name length
       * 24, then the names back to back from 28; "iqn" and "t1" give 28+3+2 = 33 bytes.
       */
      public byte[] setCreateIscsiTarget(SubSystem sys, String iscsiName, String friendlyName ){
          byte rc[]=new byte[4+ 16+4+4+iscsiName.length()+friendlyName.length()];
          Tool.setValue(rc,0x800, 2,2); 
          Tool.setValue(rc,sys.getID(), 4, 16);
          Tool.setValue(rc,iscsiName.length(), 4+16, 4);
          Tool.setValue(rc,friendlyName.length(), 4+16+4, 4);
          Tool.setValue(rc,iscsiName.getBytes(), 4+16+4+4, iscsiName.length());
          Tool.setValue(rc,friendlyName.getBytes(), 4+16+4+4+iscsiName.length(), friendlyName.length());          
          return rc;
      }
      /**
       * Subsystem-level iSCSI queries carry only the subsystem ID at offset 4.
       */
      public byte[] getIscsiPortals(SubSystem sys){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x801, 2,2); 
          Tool.setValue(rc,sys.getID(), 4, 16);
          return rc;
      }
      /**
       * Same layout as getIscsiPortals under code 0x802.
       */
      public byte[] getIscsiTargets(SubSystem sys){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x802, 2,2); 
          Tool.setValue(rc,sys.getID(), 4, 16);
          return rc;
      }
      /**
       * The key length is a 4-byte field at 20 and the key bytes follow from 24.
       */
      public byte[] setIscsiIpsecGroupPresharedKey(SubSystem sys, byte[] key){
          byte rc[]=new byte[4+ 16+4+key.length];
          Tool.setValue(rc,0x803, 2,2); 
          Tool.setValue(rc,sys.getID(), 4, 16); 
          Tool.setValue(rc,key.length, 4+16, 4);
          Tool.setValue(rc,key, 4+16+4, key.length);
          return rc;
      }
      /**
       * Only the subsystem ID is sent; no key field.
       */
      public byte[] setClearIscsiIpsecGroupPresharedKey(SubSystem sys){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x804, 2,2); 
          Tool.setValue(rc,sys.getID(), 4, 16); 
          return rc;          
      }
      /**
       * Portal commands, codes from 0x900, put the portal ID at offset 4.
       */
      public byte[] getIscsiPortalBelongs(VdsIscsiPortal portal){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x900, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          return rc;          
      }
      /**
       * Same portal-ID layout as getIscsiPortalBelongs under code 0x901.
       */
      public byte[] getIscsiPortalAssociatedGroups(VdsIscsiPortal portal){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x901, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          return rc;          
      }
      /**
       * Adds a 4-byte status at 20 after the portal ID.
       */
      public byte[] setIscsiPortalStatus(VdsIscsiPortal portal, int status){
          byte rc[]=new byte[4+ 16+4];
          Tool.setValue(rc,0x902, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          Tool.setValue(rc,status, 4+16,4); 
          return rc;          
      }
      /**
       * The two addresses are written back to back with no length fields, so the receiver must
       * know their sizes; two 4-byte addresses give 28 bytes.
       */
      public byte[] setIscsiPortalIpsecTunnelAddress(VdsIscsiPortal portal,byte[] ip_1, byte[] ip_2){
          byte rc[]=new byte[4+ 16+ip_1.length+ip_2.length];
          Tool.setValue(rc,0x903, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          Tool.setValue(rc,ip_1,4+16,ip_1.length);
          Tool.setValue(rc,ip_2,4+16+ip_1.length,ip_2.length);
          return rc;          
      }
      /**
       * This overload writes a single address under code 0x904, a different command from the
       * two-address form.
       */
      public byte[] setIscsiPortalIpsecTunnelAddress(VdsIscsiPortal portal,byte[] ip){
          byte rc[]=new byte[4+ 16+ip.length];
          Tool.setValue(rc,0x904, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          Tool.setValue(rc,ip,4+16,ip.length);
          return rc;          
      }

      public byte[] setIscsiPortalIpsecSecurity(VdsIscsiPortal portal, long flag, 
                byte[]ip, byte[] key){
          // The 8-byte flag sits at 20, the address follows with no length field, then a 4-byte
          // key length and the key; a 4-byte address and 16-byte key give 4+16+8+4+4+16 = 52
          // bytes.
          byte rc[]=new byte[4+ 16+8+ ip.length+ 4+ key.length];
          Tool.setValue(rc,0x905, 2,2); 
          Tool.setValue(rc,portal.getID(), 4, 16); 
          Tool.setValue(rc,flag, 4+16, 8);
          Tool.setValue(rc,ip, 4+16+8, ip.length);
          Tool.setValue(rc,key.length,4+16+8+ip.length,4);
          Tool.setValue(rc,key, 4+16+8+ip.length+4, key.length);
          return rc;          
      }  
      /**
       * Portal-group commands, codes from 0x950, put the group ID at offset 4.
       */
      public byte[] getIscsiPortalGroupTarget(VdsIscsiPortalGroup portalGrp){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x950, 2,2); 
          Tool.setValue(rc,portalGrp.getID(), 4, 16); 
          return rc;          
      }
     /**
      * Same group-ID layout as getIscsiPortalGroupTarget under code 0x951.
      */
     public byte[] getIscsiPortalGroupAssociatedPorals(VdsIscsiPortalGroup portalGrp){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x951, 2,2); 
          Tool.setValue(rc,portalGrp.getID(), 4, 16); 
          return rc;          
      }
     /**
      * The group ID is at 4 and the portal ID at 20.
      */
     public byte[] setAddIscsiPortalGroupAssociatedPortal(VdsIscsiPortalGroup portalGrp, VdsIscsiPortal portal){
          byte rc[]=new byte[4+ 16+16];
          Tool.setValue(rc,0x952, 2,2); 
          Tool.setValue(rc,portalGrp.getID(), 4, 16); 
          Tool.setValue(rc,portal.getID(), 4+16, 16); 
          return rc;          
      }
     /**
      * Same layout as the add command, differing only in the command code.
      */
     public byte[] setRemoveIscsiPortalGroupAssociatedPortal(VdsIscsiPortalGroup portalGrp, VdsIscsiPortal portal){
          byte rc[]=new byte[4+ 16+16];
          Tool.setValue(rc,0x953, 2,2); 
          Tool.setValue(rc,portalGrp.getID(), 4, 16); 
          Tool.setValue(rc,portal.getID(), 4+16, 16); 
          return rc;          
      }    
     /**
      * This one-argument overload sends only the group ID under its own code 0x954, so it is a
      * separate command from the two-argument form.
      */
     public byte[] setRemoveIscsiPortalGroupAssociatedPortal(VdsIscsiPortalGroup portalGrp){
          byte rc[]=new byte[4+ 16];
          Tool.setValue(rc,0x954, 2,2); 
          Tool.setValue(rc,portalGrp.getID(), 4, 16); 
          return rc;          
      }          
      /**
       * Target commands, codes from 0x980, put the target ID at offset 4.
       */
      public byte[] getIscsiTargetSubSystemBelongs(VdsIscsiTarget target){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x980, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16); 
          return rc;          
      }
      /**
       * Same target-ID layout as getIscsiTargetSubSystemBelongs under code 0x981.
       */
      public byte[] getIscsiTargetPortalGroups(VdsIscsiTarget target){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x981, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16); 
          return rc;          
      }
      /**
       * Same target-ID layout under code 0x982; no other fields are sent.
       */
      public byte[] setCreateIscsiTargetPortalGroups(VdsIscsiTarget target){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x982, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16); 
          return rc;
      }
      /**
       * Same target-ID layout under code 0x983.
       */
      public byte[] getIscsiTargetAssociatedLuns(VdsIscsiTarget target){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x983, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16); 
          return rc;
      }
      /**
       * Same target-ID layout under code 0x984.
       */
      public byte[] setDeleteIscsiTargetPortalGroups(VdsIscsiTarget target){
          byte rc[]=new byte[4+ 16 ];
          Tool.setValue(rc,0x984, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16); 
          return rc;
      }
      /**
       * The 4-byte name length is at 20 and the name starts at the hard-coded offset 24, which
       * equals 4+16+4.
       */
      public byte[] setIscsiTargetFriendlyName(VdsIscsiTarget target, String name){
          byte rc[]=new byte[4+ 16+4+name.length()];
          Tool.setValue(rc,0x985, 2,2); 
          Tool.setValue(rc,target.getID(), 4, 16);
          Tool.setValue(rc,name.length(), 4+16, 4);
          Tool.setValue(rc,name.getBytes(), 24, name.length());
          return rc;
      }
      /**
       * A running cursor pos places each field after the previous one: target 4, secret length 20,
       * name length 24, secret from 28, then the name; a 16-byte secret and 3-char name give
       * 28+16+3 = 47 bytes.
       */
      public byte[] setIscsiTargetSharedSecret(VdsIscsiTarget target, byte[]sharedSecret,String initName){
          byte rc[]=new byte[4+ 16+4+4+sharedSecret.length+initName.length()];
          Tool.setValue(rc,0x986, 2,2);
          int pos=4;
          Tool.setValue(rc,target.getID(), pos, 16);pos+=16;
          Tool.setValue(rc,sharedSecret.length, pos, 4);pos+=4;
          Tool.setValue(rc,initName.length(), pos, 4);pos+=4;
          Tool.setValue(rc,sharedSecret, pos, sharedSecret.length);pos+=sharedSecret.length;
          Tool.setValue(rc,initName.getBytes(), pos, initName.length());
          return rc;
      }
      /**
       * Same cursor-built layout as setIscsiTargetSharedSecret, distinguished only by code 0x987.
       */
      public byte[] setIscsiTargetRememberInitSharedSecret(VdsIscsiTarget target, byte[] sharedSecret, String initName){
          byte rc[]=new byte[4+ 16+4+4+sharedSecret.length+initName.length()];
          Tool.setValue(rc,0x987, 2,2);
          int pos=4;
          Tool.setValue(rc,target.getID(), pos, 16);pos+=16;
          Tool.setValue(rc,sharedSecret.length, pos, 4);pos+=4;
          Tool.setValue(rc,initName.length(), pos, 4);pos+=4;
          Tool.setValue(rc,sharedSecret, pos, sharedSecret.length);pos+=sharedSecret.length;
          Tool.setValue(rc,initName.getBytes(), pos, initName.length());
          return rc;
      }
      /**
       * Header-only request under the 0x1000 range, like getSwProvider with no object named.
       */
      public byte[] reenumerate(){
          byte rc[]=new byte[4 ];
          Tool.setValue(rc,0x1002, 2,2);            
          return rc;  
      }
    /**
     * Checks a reply using the same header shape as the requests: the command code at bytes 2-3
     * and a 4-byte status at 4, with 0 meaning success; any nonzero status throws a VdsException
     * built from the code, the status and the 4-byte value at 8.
     */
    public static void checkVDSStatus(byte data[]) throws VdsException{

    // The reply must hold at least 8 bytes for this check, and at least 12 when the status is
    // nonzero, since offset 8 is then read too.
    if(Tool.getInt(data, 4, 4)!=0){
        throw new VdsException(Tool.getInt(data, 2, 2),
                               Tool.getInt(data, 4, 4),
                               Tool.getInt(data, 8, 4));
    }
    }
}
