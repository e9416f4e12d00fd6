/*
 * Abstract base for one logical drive whose fields are decoded from a raw device byte record, with
 * subclasses supplying the layout-specific getters and the command methods. After the EIObject
 * constructor runs, the drive passes itself and its ID to the Device so partition data can be
 * updated. Member-disk queries either ask the Device for its SCSI drive list or filter the
 * DataManager's shared disk objects by logical drive ID. Size, used-size, stripe and migration
 * helpers combine those lists with abstract getters and named fields read through getIntValue and
 * getByteValue.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LogicalDrive extends EIObject{


    /**
     * Column 2 of each row holds a partition tag; partIdx2partTag and partTag2partIdx convert
     * between a row index and that tag.
     */
    public long [][] partitionData;
    public String [] partitionName;

    //raid level
    public static final int SINGLE_DRIVE    =  0;
    public static final int NON_RAID        =  1;
    public static final int RAID0           =  2;
    public static final int RAID1           =  3;
    public static final int RAID3           =  4;
    public static final int RAID4           =  5;
    public static final int RAID5           =  6;
    public static final int RAIDN           =  7;
    /**
     * 0xf is the largest value a 4-bit field can hold, matching the 0xf mask getRaidLevel(int)
     * applies to the before-migration level.
     */
    public static final int RAID_UNKNOW     =  0xf;


    public static final int WRITE_POLICY_DEFAULT = 0;
    public static final int WRITE_THROUGH        = 0x2;
    public static final int WRITE_BACK           = 0x3;


    public static final int ASSIGN_PRIMARY       = 0;
    public static final int ASSIGN_SECONDARY     = 1;



    /**
     * Logical drive states
     */

    public static final int GOOD                    = 0;
    public static final int REBUILDING              = 1;
    public static final int INITIALIZING            = 2;
    public static final int DEGRADED                = 3;
    public static final int DEAD                    = 4;
    public static final int INVALID                 = 5;
    public static final int INCOMPLETE              = 6;
    public static final int DRIVE_MISSING           = 7;


    /**
     * These are single-bit masks, so several can be set in one value at once.
     */
    public static final int IN_REBUILDING           = 0x0001;   //bit0
    public static final int IN_EXPANDING            = 0x0002;   //bit1  
    public static final int IN_ADDING               = 0x0004;   //bit2  Add drives
    public static final int PAUSE_ADDING            = 0x0040;   //bit6  User pause adding drives op

    public static final int BEFORE_MIGRATION        = 0;
    public static final int AFTER_MIGRATION         = 1;



    /**
     * getLogicalDriveID is called while this constructor runs, before any subclass field
     * initializers, so an implementation may rely only on state set by the EIObject constructor;
     * any exception from the update is printed and swallowed, so the object is still built.
     */
    public LogicalDrive(byte [] sourceData,int offset,String defFile,Device deviceObj){
        super(sourceData,offset,defFile,deviceObj);

        try {
            deviceObj.updatePartitionData(this,getLogicalDriveID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public abstract void printAll();
    public abstract int getLogicalDriveID();
    public abstract int getId();
    public abstract String getIdString();
    public abstract int getLogicalVolumeID();
    public abstract String getLogicalDriveName();
    public abstract void setLogicalDriveName(String name)
                            throws AgentException,EIException;
    public abstract int getLogicalDriveMode();
    public abstract int getLogicalDriveStatus();
    public abstract int getLogicalDriveState();
    public abstract int getIndex();


    public abstract int getOnlineDriveCount() ;
    public abstract int getFailedDriveCount() ;
    public abstract int getSpareDriveCount() ;
    public abstract int getMaxLogicalDriveName() ;
    public abstract int getStatus() ;
    public abstract int getFullStatus() ;
    public abstract long getState() ;

    public abstract int getWritePolicy();
    public abstract void setWritePolicy(int writePolicy) 
                                throws AgentException,EIException;

    public abstract int getAssignController();
    public abstract void setAssignController(int assignCtrl) 
                                throws AgentException,EIException;

    public abstract int shutdownLogicalDrive() 
                            throws AgentException,EIException;


    public abstract long getExpandableSize();

    public abstract void setLogicalDriveExpand(long payload,boolean isSize)
                    throws AgentException,EIException;

    public abstract void setLogicalDriveExpandAbort()
                    throws AgentException,EIException;
    public abstract void setLogicalDriveRebuildAbort() 
                                throws AgentException,EIException;
    public abstract void setRebuildAddConti() 
                                throws AgentException,EIException;

    /**
     * Each row from getSCSIDriveDeviceList is read as channel, SCSI ID, LUN and drive status at
     * indexes 0 to 3; any exception stops the scan and returns the disks gathered so far, possibly
     * an empty list.
     */
    public ArrayList getMemberDisk(){

        ArrayList retDisks = new ArrayList();

        try {

            int [][] dd = device.getSCSIDriveDeviceList(0xff,0x0,
                            this.getLogicalDriveID());

            for(int i = 0 ; i < dd.length ; i++){
                Disk disk =  device.getDiskObject(dd[i][0],dd[i][1]);
                if( disk == null ){                    
                    // no known disk object: build a placeholder from the device list entry
                    disk = new Disk(new byte[44],device);
                    disk.setValueOnSource("LogicalChannelNumber",dd[i][0]);
                    disk.setValueOnSource("SCSIID",dd[i][1]);
                    disk.setValueOnSource("SCSILUN",dd[i][2]);
                    disk.setValueOnSource("DriveStatus",dd[i][3]);
                }

                retDisks.add(disk);
            }

            

        } catch(Exception e){ }

        
        return retDisks;
    }

    /**
     * Builds a new list on each call by scanning every disk object in the data manager and keeping
     * those whose logical drive ID equals this one, in the data manager's order; spare disks are
     * included.
     */
    public ArrayList getDiskList(){

        ArrayList retDisks = new ArrayList();

        // 11: disk objects
        ArrayList disks = device.dataManager.getEIObjects(DataManager.DISKS);

        for(int i = 0 ; i < disks.size() ; i++){
            Disk disk = (Disk) disks.get(i);

            if( disk.getLogicalDriveID() == this.getLogicalDriveID())
                retDisks.add(disk);

        }

        return retDisks;
    }


    /**
     * Same filter as getDiskList, but it also drops disks whose drive status is 3.
     */
    public ArrayList getDiskListNoSpare(){

        ArrayList retDisks = new ArrayList();

        // 11: disk objects
        ArrayList disks = device.dataManager.getEIObjects(DataManager.DISKS);

        Iterator i = disks.iterator();

        while(i.hasNext()){
            Disk disk = (Disk) i.next();

            if( disk.getLogicalDriveID() == this.getLogicalDriveID()
                && disk.getDriveStatus() != 3 /*not spare*/){

                retDisks.add(disk);
            }

        }

        return retDisks;
    }


    /**
     * Selection does not depend on this drive: it returns every known disk with logical drive ID 0
     * and drive status 0.
     */
    public ArrayList getFreeDiskList(){

        ArrayList retDisks = new ArrayList();

        // 11: disk objects
        ArrayList disks = device.dataManager.getEIObjects(DataManager.DISKS);

        Iterator i = disks.iterator();

        while(i.hasNext()){
            Disk disk = (Disk) i.next();

            if( disk.getLogicalDriveID() == 0
               &&disk.getDriveStatus() == 0){

                retDisks.add(disk);
            }

        }

        return retDisks;
    }



    public abstract int getRaidLevel();
    public abstract long getLogicalDriveSize();


    /**
     * A nonzero reported size is returned as is; only a reported size of 0 falls back to an
     * estimate from the RAID level and getUsedSize.
     */
    public long getSize(){

        long rc = 0;

        if( getLogicalDriveSize() == 0)
            rc = calcLdSizefromDriveUsedSize(getRaidLevel(),getUsedSize());
        else 
            rc = getLogicalDriveSize();


        return rc;
    }

    /**
     * Capacity from per-disk used size: RAID0 uses every disk, RAID1 half of the non-spare disks
     * (integer division), RAID3 and RAID5 lose one disk to parity and RAIDN two. For example,
     * RAID5 with 5 listed disks, 1 spare and usedSize 100 gives (5 - (1 + 1)) * 100 = 300.
     * NON_RAID sums each disk's own size instead; any other level returns 0.
     */
    private long calcLdSizefromDriveUsedSize(int RaidLv,long usedSize){

        long size = 0;

        switch(RaidLv){
            case  NON_RAID:

                // getDiskList rebuilds its list on every call, so this loop rescans the data
                // manager twice per iteration.
                for(int i = 0 ; i < getDiskList().size() ; i++){
                    Disk disk = (Disk)getDiskList().get(i);

                    size += disk.getDiskSize();
                }

                break;
            case RAID0:
                size = usedSize * getDiskList().size();
                break;
            case RAID1:
                size = usedSize * ((getDiskList().size() -
                       getSpareDriveCount()) / 2);
                break;
            case RAID3:
            case RAID5 :
                size = (getDiskList().size() -(1 + getSpareDriveCount())) * usedSize ;
                break;
            case RAIDN:
                size = (getDiskList().size() -(2 + getSpareDriveCount())) * usedSize ;
                break;

            default :
        }

        return size;
    }

    /**
     * This works the other way from calcLdSizefromDriveUsedSize, dividing the logical size by the
     * online disks that hold data. RAID5 with size 300 and 4 online disks gives 300 / (4 - 1) =
     * 100; RAID1 with size 200 and 2 online disks gives 200 * 2 / 2 = 200. A zero online count, a
     * zero divisor or an unlisted level gives 0.
     */
    public long getUsedSize(){

        long curSize = 0 ;
        int onlineDisk = getIntValue("On-LineSCSIDriveCount");


        if ( onlineDisk > 0)
         {
            switch (getRaidLevel()){

                      case RAID0 :
                           if ( onlineDisk !=0 )
                                curSize = getLogicalDriveSize() / onlineDisk;
                           else curSize = 0;
                           break;

                      case RAID1 :
                           if ( onlineDisk !=0 )
                                curSize = getLogicalDriveSize()*2  / onlineDisk;
                           else curSize = 0;
                           break;

                      case RAID3 :
                      case RAID5 :

                           if (onlineDisk -1 !=0)
                               curSize = getLogicalDriveSize()/ (onlineDisk-1);
                           else curSize = 0;
                           break;

                      case RAIDN :
                           if (onlineDisk -2 !=0)
                               curSize = getLogicalDriveSize()/ (onlineDisk-2);
                           else curSize = 0;
                           break;

                      default  :
                           break;
                   }
        }

        return curSize;
    }



    /**
     * Returns -1 unless the device reports 347 firmware support; otherwise the low two bits of the
     * first state byte, so 0 to 3.
     */
    public int getStateConditions(){
        int ret = -1;

        if(device.support347FW){
            //for 347 firmware
            byte [] state = getByteValue("LogicalDriveStateConditions");
            ret = state[0]&0x3;
        }

        return ret;
    }




    /**
     * Only AFTER_MIGRATION gives the current level; any other value, not just BEFORE_MIGRATION,
     * reads the before-migration field masked to its low 4 bits.
     */
    public int getRaidLevel(int migration){

        if( migration == AFTER_MIGRATION )
            return getRaidLevel();


        int lv = 0;

        //bit 0~3

        lv = getIntValue("LogicalDriveRAIDLevelBeforeMigration")&0xf;


        return lv;
    }

    /**
     * Unlike getRaidLevel(int), only 0 selects the before-migration field here and any other value
     * reads the after-migration one; the same test applies in the next three methods.
     */
    public int getTolMemberDriveCount(int migration){

        return (migration == 0)?
            getIntValue("TotalMemberDriveCountBeforeMigration"):
            getIntValue("TotalMemberDriveCountAfterMigration");

    }
    
    /**
     * These values are returned unmasked, unlike getRaidLevel(int), which keeps only bits 0 to 3.
     */
    public int getLogicalDriveLv(int migration){
        
        return (migration == 0)?
               getIntValue("LogicalDriveRAIDLevelBeforeMigration"):
               getIntValue("LogicalDriveRAIDLevelAfterMigration");
    }
    
    public int getRAIDLvVariation(int migration){
    	
        return (migration == 0)?
     		   getIntValue("RAIDLevelVariationBeforeMigration"):
     		   getIntValue("RAIDLevelVariationAfterMigration");
    }
    
    /**
     * Before migration this returns the current RAID level rather than a before-migration field;
     * after migration it is the stored RAIDN level masked to 4 bits.
     */
    public int getRAIDNLevel(int migration){
    	
    	 return (migration == 0)?
    		    getRaidLevel():
    		    getIntValue("RAIDNLevelAfterMigration")&0xf;
    }

    public abstract long getBlockSize();
    public abstract long getNumberOfBlock();
    public abstract long getSizeToBeSize();

    /**
     * True as soon as any member disk has bit 0 of its drive state set; an empty disk list gives
     * false.
     */
    public boolean isMediaScan(){

        for(int i = 0 ; i < getDiskList().size() ;i++){

            Disk drv = (Disk) getDiskList().get(i);

            if((drv.getDriveState()&0x01) == 1 )
                return true;
        }

        return false;
    }

    public boolean isInit(){
        return ((isInitOnline()) || (isInitOffline()));
    }


    public abstract boolean isAddingDrive();
    public abstract boolean isMigrateDrive();
    public abstract boolean isAddDrivePause();
    public abstract boolean isMigrateDrivePause();
    public abstract boolean isInitOnline();
    public abstract boolean isInitOffline();
    public abstract boolean isGood();
    public abstract boolean isRebuild();
    public abstract boolean isSpareDrive();
    public abstract boolean isParity();
    public abstract boolean isExpand();
    public abstract boolean isExpandOnline();
    public abstract boolean isExpandOffline();
    public abstract boolean isShutdown();
    public abstract boolean isDrvDegraded();
    public abstract boolean isDrvMissing();
    public abstract boolean isAddDrive();
    public abstract boolean isFatalFail();

    /**
     * A shut-down drive can never be mapped, whatever its other states; otherwise any one of the
     * listed states is enough.
     */
    public boolean canMap(){

        boolean rc = false;

        if( isShutdown() )
            return rc;

        if( isDrvDegraded() ||
            isGood() ||
            isInitOnline() ||
            isDrvMissing() ||
            isAddDrive() ||
            isMigrateDrive() ||
            isParity()
            ){
         
            rc = true;
            
        }

        return rc;
    }

    public abstract void AddDisks(ArrayList disks)
                    throws AgentException,EIException;

    /**
     * An empty disk list returns without calling the device, so no migration is requested;
     * otherwise all arguments go to the device unchanged.
     */
    public void MigrateLD(int stripIdx,int raidLev,int variation,
    					  int raidNLevel,long drvSize,ArrayList disks)
						  throws AgentException,EIException{
        if( disks.size() <= 0)
            return; 
        device.setLogicalDriveMigrate(this,stripIdx,raidLev,
        							  variation,raidNLevel,drvSize,disks);
    }


    public abstract boolean canDoOp(String op);
    public abstract boolean canAbortOp(String op);

    /**
     * Passes only this drive to the device, which continues a migration already requested for it.
     */
    public void MigrateLDConti()
                    throws AgentException,EIException{
        device.setLogicalDriveMigrateConti(this);
    }

    public abstract void AddSpareDisks(ArrayList disks)
                    throws AgentException,EIException;
    public abstract void setRegenerateParity(int mode)
                    throws AgentException,EIException;

    public abstract void setLogicalDriveRebuild()
                            throws AgentException,EIException;


    public abstract void abortRegenerateParity()
                            throws AgentException,EIException;

    public abstract int [] getMapCfg();

    public abstract void setPartition(ArrayList partitionDiffs)
                throws AgentException,EIException;

    public abstract int getStripeIndex();
    /**
     * The size is 2 raised to the stripe index minus 10, so index 16 gives 64; any index below 10
     * gives a fraction that the int cast turns into 0, e.g. 9 gives 0.5 and then 0.
     */
    public int getStripeSize(){
        return (int)Math.pow(2,(getStripeIndex()-10));
    }
    /**
     * AFTER_MIGRATION uses the subclass's current index; any other value reads the
     * before-migration field.
     */
    public int getStripeIndex(int migration){
        return (migration == AFTER_MIGRATION)?
            getStripeIndex():getIntValue("StripeBlockSizeIndexBeforeMigration");
    }


    /**
     * The index is not range-checked, so an index outside partitionData throws
     * ArrayIndexOutOfBoundsException; the stored long is cast to int.
     */
    public int partIdx2partTag(int idx){

        return (int)partitionData[idx][2];
    }
    /**
     * Linear search that returns the first row whose tag matches, or -1 when none does, including
     * when partitionData has no rows.
     */
    public int partTag2partIdx(int tag){

        for (int i = 0 ; i < partitionData.length ; i++){

            if((int)partitionData[i][2] == tag)
                return i;
        }

        return -1;
    }


    public abstract String toString();

}
