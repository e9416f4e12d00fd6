/*
 * Wraps one logical drive's raw record and reads its fields by name through the inherited
 * getIntValue, getLongValue and getByteValue lookups. Sizes are stored in 512-byte sectors and
 * converted to megabytes by multiplying and shifting. Predicates decode bits of the status byte
 * and the state and state-conditions fields; canDoOp and canAbortOp combine them with the device's
 * permission checker and with freshly refreshed disk data to decide which operations are offered.
 * Every change request is delegated to the Device, passing either this object or its numeric ID.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalDrive347 extends LogicalDrive
{
    /**
     * Hands the raw bytes, the number 15, the definition name and the owning device to
     * LogicalDrive; every named-field read below depends on what the superclass builds from these.
     */
    public LogicalDrive347(byte[] source, Device device)
    {        
        super(source,15,"logicalDrive347.def",device);
    }

    public void printAll()
    {
        // Dumps the raw record as hex, labelled with the drive's uppercase hex ID.
        Tool.printHexBytes(source,"LD 347 "+getIdString());
    }

    public boolean isLd()
    {
        // Returns false when bit 0x80 of IdentifierEntry is set. For example, 0x85 gives false and
        // 0x05 gives true.
        int idEntry = getIntValue("IdentifierEntry");
        if((idEntry & 0x0080) == 0x0080)
            return false;
        else
            return true;
    }

    public int getLogicalDriveID()
    {
        return (0xFFFFFFFF) & getIntValue("LogicalDriveID") ;
    }
    /**
     * The multiplication binds tighter than the shift, so sectors are first turned into bytes and
     * then divided by 2^20. For example, 4194304 sectors become 2147483648 bytes, which is 2048
     * MB. The long type keeps the product from overflowing.
     */
    public long getLogicalDriveSize()
    {
        // return size in MBytes
        long ldSize = getLongValue("CurrentUsableLogicalDriveSize") * 512 >> 20;
        return ldSize;
    }
    public int getLogicalDriveMode()
    {
        return getIntValue("LogicalDriveOperatingModes");
    }
    public int getLogicalDriveStatus()
    {
        return getIntValue("LogicalDriveStatus");
    }
    public int getLogicalDriveStateConditions()
    {
        return getIntValue("LogicalDriveStateConditions");
    }
    public int getIndex()
    {
        return getIntValue("IndexAssignedToLogicalDrive");
    }
    public int getLogicalDriveState()
    {
        return getIntValue("LogicalDriveState");

    }
    public int getOnlineDriveCount()
    {
        return getIntValue("On-LineSCSIDriveCount");

    }
    public int getFailedDriveCount()
    {
        return getIntValue("FailedSCSIDriveCount");

    }
    public int getSpareDriveCount()
    {
        return getIntValue("SpareSCSIDriveCount");

    }
    public long getSizeToBeSize()
    {
        // Uses the same sector-to-megabyte conversion as getLogicalDriveSize, but applied to the
        // target size field.
        long toBeSize = getLongValue("Size-to-beofLogicalDrive") * 512 >> 20;
        return toBeSize;
    }
    public int getWritePolicy()
    {
        byte status[] = getByteValue("LogicalDriveOperatingModes");
        // Keeps only the two low bits of the first operating-mode byte, so the result is 0 to 3.
        return status[0] & 0x00000003;
    }
    public int getAssignController()
    {
        int assign = getIntValue("LogicalDriveOperatingModes");
        // The whole int is shifted, so the result is 1 only when the value lies between 0x0C and
        // 0x0F. For example, 0x0D >> 2 is 3 and gives 1, while 0x1C >> 2 is 7 and gives 0.
        if((assign >> 2) == 0x0003)
            assign = 0x0001;
        else
            assign = 0x0000;
        return assign;
    }

    public int getStatus()
    {
        byte status[] = getByteValue("LogicalDriveStatus");
        // The mask stops sign extension, so a status byte of 0x84 yields 132 rather than -124.
        // Every status comparison below relies on this 0 to 255 range.
        return status[0] & 0xFF;
    }

    public int getFullStatus()
    {
        return getStatus();
    }

    public long getState()
    {
        // All state-bit predicates below test the long returned here.
        long state = getLongValue("LogicalDriveState");
        return state;
    }
    public int getLDDataNotSyncConditions()
    {
        byte state[] = getByteValue("LogicalDriveStateConditions");
        // Bit 0 of the first state-conditions byte, returned as 0 or 1.
        return state[0] & 0x00000001;
    }
    public int getLDOffLineConditions()
    {
        byte state[] = getByteValue("LogicalDriveStateConditions");
        // Bit 1 of the same byte, shifted down so the result is 0 or 1.
        return (state[0] & 0x00000002) >> 1;
    }
    public int getfullState()
    {
        byte state[] = getByteValue("LogicalDriveState");
        return state[0] & 0x0010001D;
    }
    /**
     * Finds the smallest positive member-disk size, estimates how much of each disk the drive
     * already uses from its megabyte size, its online count and its RAID level code, and returns
     * the difference. For example, code 4 with 4 online disks and 3000 MB gives 1000 per disk;
     * with a smallest disk of 1500 the result is 500. Codes without a case leave curSize at 0, so
     * the whole smallest disk is returned.
     */
    public long getExpandableSize()
    {
          long freeSize = 0, defSize = 0;
          long curSize = 0;
          Disk dsk = null;
          ArrayList disks = getDiskList();

          for(int i=0; i<disks.size();i++)
          {
              dsk = (Disk)disks.get(i);
              if(dsk.getDiskSize() > 0)
              {
                  // Zero-sized disks are skipped, and a defSize of 0 means nothing has been seen
                  // yet, so the first positive size seeds the minimum.
                  if(defSize == 0 || dsk.getDiskSize() < defSize)
                  {
                      defSize = dsk.getDiskSize();
                  }
              }
          }

         int onlineDisk = this.getIntValue("On-LineSCSIDriveCount");
          // With no online drives the result is 0 whatever the disk sizes are.
          if(onlineDisk > 0)
          {
              switch(getRaidLevel())
              {
                  case 2:
                        curSize = this.getLogicalDriveSize()/onlineDisk;
                        break;
                  case 3:
                        // Code 3 doubles the size before dividing. For example, 2000 MB over 4
                        // disks gives 1000.
                        curSize = (this.getLogicalDriveSize()*2)/onlineDisk;
                        break;
                  case 4:
                  case 6:
                        // Codes 4 and 6 divide by one fewer disk. The onlineDisk == 1 guard
                        // prevents a division by zero.
                        if(disks.size() > 1)
                        {
                            if( onlineDisk == 1 ) curSize = 0;
                            else
                            curSize = this.getLogicalDriveSize()/(onlineDisk-1);
                        }
                        else
                        {
                            curSize = 0;
                        }
                        break;
                  case 7:
                        // Code 7 divides by two fewer disks, with the same zero guard at two
                        // online disks.
                        if(disks.size() > 2)
                        {
                            if( onlineDisk == 2 ) curSize = 0;
                            else
                            curSize = this.getLogicalDriveSize()/(onlineDisk-2);
                        }
                        else
                        {
                            curSize = 0;
                        }
                        break;

              }
              // There is no clamping, so the result goes negative when curSize exceeds the
              // smallest disk size.
              freeSize = defSize - curSize;
          }
          else
          {
              freeSize = 0;
          }
          return freeSize;
    }
    /**
     * Performs the same computation, but the level code comes from getRaidLevel(migration) and
     * only codes 2, 3, 4 and 6 are handled. Any other code leaves curSize at 0.
     */
    public long getExpandableSize(int migration)
    {
          long freeSize = 0, defSize = 0;
          long curSize = 0;
          Disk dsk = null;
          ArrayList disks = getDiskList();

          for(int i=0; i<disks.size();i++)
          {
              dsk = (Disk)disks.get(i);
              if(dsk.getDiskSize() > 0)
              {
                  if(defSize == 0 || dsk.getDiskSize() < defSize)
                  {
                      defSize = dsk.getDiskSize();
                  }
              }
          }

          int onlineDisk = this.getIntValue("On-LineSCSIDriveCount");
          if(onlineDisk > 0)
          {
              switch(getRaidLevel(migration))
              {
                  case 2:
                        curSize = this.getLogicalDriveSize()/onlineDisk;
                        break;
                  case 3:
                        curSize = (this.getLogicalDriveSize()*2)/onlineDisk;
                        break;
                  case 4:
                  case 6:
                        if(disks.size() > 1)
                        {
                            if( onlineDisk == 1 ) curSize = 0;
                            else
                            curSize = this.getLogicalDriveSize()/(onlineDisk-1);
                        }
                        else
                        {
                            curSize = 0;
                        }
                        break;

              }
              freeSize = defSize - curSize;
          }
          else
          {
              freeSize = 0;
          }
          return freeSize;
    }
    public int getMaxLogicalDriveName()
    {
        return getIntValue("LogicalDriveNameMaximumLength");
    }
    public String getLogicalDriveName()
    {
        // The name is sliced out of the raw record using the offset and current-length fields
        // stored in the record itself.
        int NO = getIntValue("LogicalDriveNameStartingOffset");
        int NL = getIntValue("LogicalDriveNameCurrentLength");
        return getStringValue(NO, NL);
    }

    public int getId()
    {
        return getIntValue("LogicalDriveID");
    }

    public String getIdString()
    {
        // For example, 0x1a becomes "1A". A negative ID yields eight hex digits.
        return Integer.toHexString(getId()).toUpperCase();
    }

    /**
     * Scans the device's logical volumes and returns the ID of the first one that includes this
     * drive's ID. It returns 0 when no volume does, and isShutdown treats that 0 as no volume.
     */
    public int getLogicalVolumeID()
    {
        int rc = 0;
        int ldid = this.getId();
        Iterator lvs = device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).iterator();
        while (lvs.hasNext())
        {
            LogicalVolume lv = (LogicalVolume)lvs.next();
            if(lv.isLdIncluded(ldid))
            {
                rc = lv.getId();
                break;
            }
        }
        return rc;
    }

// set functions

    public void setLogicalDriveName(String name) throws AgentException,EIException
    {
        device.setLogicalDriveName(this,name);
    }
    public void setWritePolicy(int writePolicy) throws AgentException,EIException
    {
        device.setLogicalDriveWritePolicy(this,writePolicy);
    }
    public void setAssignController(int assign) throws AgentException,EIException
    {
        device.setLogicalDriveAssignController(this, assign);
    }
    public int shutdownLogicalDrive() throws AgentException, EIException
    {
        return device.setLogicalDriveOffline(getLogicalDriveID());
    }
    public void setLogicalDriveExpand(long expandSize, boolean online)
        throws AgentException,EIException
    {
        // Zero or negative sizes return silently without contacting the device.
        if(expandSize <= 0)
            return;
        device.setLogicalDriveExpand(this, expandSize,online);
    }
    public void setLogicalDriveExpandAbort()
        throws AgentException,EIException
    {
        device.setLogicalDriveExpandAbort(this);
    }
    public void setLogicalDriveRebuildAbort()
        throws AgentException,EIException
    {
        device.setLogicalDriveRebuildAbort(this);
    }
    public void setRebuildAddConti()
        throws AgentException,EIException
    {
        device.setRebuildAddConti(this);
    }
    public int getRaidLevel()
    {
        int lv = 0;
        // Only the low four bits are kept. For example, 0x24 gives level code 4.
        lv = (int)(getIntValue("LogicalDriveRAIDLevelAfterMigration") & 0x000F);
        return lv;
    }
    public long getBlockSize()
    {
        // Block size is 2 raised to the stripe index. For example, index 16 gives 65536.
        return 1L << getIntValue("StripeBlockSizeIndexBeforeMigration");
    }
    public long getNumberOfBlock()
    {
        // A sector is 2^9 bytes, so shifting by index minus 9 converts sectors into blocks. For
        // example, index 16 shifts by 7, dividing by 128. This requires an index of at least 9.
        return getNumberOfSector() >> ((int)getIntValue("StripeBlockSizeIndexBeforeMigration")-9);
    }
    public long getNumberOfSector()
    {
        return getLongValue("CurrentUsableLogicalDriveSize");
    }
    public void AddDisks(ArrayList disks) throws AgentException, EIException
    {
        // An empty list makes no device call.
        if(disks.size() <= 0)
            return;
        device.setLogicalDriveAddDisks(this,disks);
    }
    public void AddSpareDisks(ArrayList disks) throws AgentException, EIException
    {
        if(disks.size() <= 0)
            return;
        // Each disk is marked as a local spare separately. An exception from one disk stops the
        // loop, leaving the earlier disks already marked.
        for(int i=0; i < disks.size(); i++)
        {
            Disk disk = (Disk)disks.get(i);
            disk.setLocalSpareDrive(getLogicalDriveID());
        }
    }
    public void setRegenerateParity(int flag) throws AgentException, EIException
    {
        device.setLogicalDriveRegenerateParity(this,flag);
    }
    public void setLogicalDriveRebuild() throws AgentException, EIException
    {
        device.setLogicalDriveRebuild(this);
    }
    public void abortRegenerateParity() throws AgentException, EIException
    {
        device.setLogicalDriveRegenerateParityAbort(this);
    }
    public int[] getMapCfg()
    {
        int cfg[]=null;
        Channel chl = null;
        int chlMode;
        DataManager dataManager=device.dataManager;
        DataManager dataManagerCopy=device.dataManager;
        ArrayList chlList=dataManager.getEIObjects(DataManager.CHANNELS);
        for(int i=0; i< chlList.size(); i++)
        {
          chl=(Channel)chlList.get(i);
          chlMode=chl.getIntValue("ChannelModeFlags");
          chlMode=chlMode & 0x0001;
          if(chlMode == Channel.HOST)
          {
          }
        }
        return cfg;
    }
    public void setPartition(ArrayList partData) throws AgentException, EIException
    {
        // An empty list returns before any device call.
        if(partData.size()==0)
        {
            return;
        }
        device.setPartition(getLogicalDriveID(),partData);
        // The update runs only after setPartition returns, so an exception from setPartition skips
        // it.
        device.updatePartitionData(this,getLogicalDriveID());
    }
    public int getStripeIndex()
    {
        return getIntValue("StripeBlockSizeIndexAfterMigration");
    }

    public boolean isAddingDrive()
    {
        // Tests bit 0x10 of the state; isAddDrive performs the same test.
        if((getState() & 0x00010) == 0x00010)
        {
            return true;
        }
            return false;
    }
   /**
    * Determines whether this logical drive is in migrate process
    * @return true when this LD is migrating
    */
    public boolean isMigrateDrive()
    {
        // Tests bit 0x20 of the state.
        if((getState() & 0x00020) == 0x00020)
        {
            return true;
        }
        return false;
    }

    public boolean isAddDrivePause()
    {
        // Returns true only when bit 0x100000 and bit 0x10 are both set.
        if ((getState() & 0x000100000) == 0x000100000)
            if( (getState() & 0x00010) == 0x00010)
                return true;
        else
            return false;
        return false;
    }

    public boolean isFatalFail()
    {
        // True only when the status byte equals 4.
        if ( ( getStatus() & 0xFF) == 0x04 )
        {
            return true;
        }
        else
            return false;
    }
    public boolean isAddDrive()
    {
        if((getState() & 0x00010) == 0x00010)
        {
            return true;
        }
        return false;
    }
    public boolean isMigrateDrivePause()
    {
        // Returns true only when bit 0x100000 and bit 0x20 are both set.
        if ((getState()&0x000100000) == 0x000100000)
        {
            if((getState() & 0x00020) == 0x00020)
            {
                return true;
            }
        }
        else
            return false;
        return false;
    }
    public boolean isInitOnline()
    {
        boolean rc = false;

        // Requires status 0 or 2, with state bits 2 and 3 equal to binary 10. For example, state
        // 0x08 gives 8 >> 2 = 2 and returns true, while 0x0C gives 3 and returns false.
        if ((getStatus() & 0xFF) == 0x02 || (getStatus()&0xFF) == 0x00)
            if((getState() & 0x0000C) >> 2 == 0x00002)
                rc = true;
            else
                rc = false;
        else
            rc = false;

        return rc;
    }
    public boolean isInitOffline()
    {
        boolean rc;
        
        // Requires status 2 with state bits 2 and 3 both clear. isGood differs only in requiring
        // status 0.
        if( (getStatus() & 0xFF) == 0x02 &&
            (getState()& 0x000C) >> 2 == 0x00000 )
            rc = true;
        else
            rc = false;

        return rc;
    }
    public boolean isGood()
    {
        if ((getStatus() & 0xFF)==0x00 && (getState()& 0x000C) >> 2 == 0x00000)
            return true;
        else
            return false;
    }

    public boolean isRebuild()
    {
        // Bit 0 of the state with a nonzero status. isParity needs the same bit with status 0, so
        // the two can never both be true.
        if((getStatus() & 0xFF) != 0x00 && (getState() & 0x000000001) == 0x00000001)
        {
            return true;
        }
        else
            return false;
    }

    public boolean isParity()
    {
        if ((getStatus() & 0xFF) == 0x00 && (getState() & 0x00000001) == 0x00000001)
        {
            return true;
        }
        else
            return false;
    }

    /**
     * True in three cases: state bits 2 and 3 equal 01, bit 2 is set (which also covers the 11
     * pattern), or bits 0x02 and 0x10 are both set.
     */
    public boolean isExpand()
    {
        if(isExpandOffline())
        {
            return true;
        }
        else if((getState() & 0x000000004) == 0x000000004)
        {
            return true;
        }
        else if((getState() & 0x000000012) == 0x000000012)
        {
            return true;
        }
        else
            return false;
    }
    public boolean isExpandOnline()
    {
        // Requires bits 2 and 3 both set. isExpandOffline requires bit 2 set and bit 3 clear, so
        // the two are mutually exclusive.
        if ((getState() & 0x0000000C) == 0x0000000C)
        {
            return true;
        }
        else
            return false;
    }
   /**
    *  check its LD for Add or Migration process.
    * @return true for this LD is in Expandable, add or migrated
    */
    public boolean isExpandOffline()
    {
        if ((getState() & 0x0000000C) == 0x00000004)
        {
            return true;
        }
        return false;
    }

    public boolean isSpareDrive()
    {
        // In effect, status 3 gives true unless the enclosure-spare feature is off and the ID is
        // 0. Status 9 gives true for ID 0 without the feature, or ID 1 with it. Every other status
        // gives false.
        boolean supportSparePool = this.device.isEISupport("support_Enclosure_Spare","");

        boolean isSpare = false;
        if(!supportSparePool && this.getStatus() == 0x03 && this.getLogicalDriveID() != 0x00)
        {
            isSpare = true;
        }
        else if(!supportSparePool && this.getStatus() == 0x09 && this.getLogicalDriveID() == 0x00)
        {
            isSpare = true;
        }
        else if(supportSparePool && this.getStatus() == 0x09 && this.getLogicalDriveID() == 0x01)
        {
            isSpare = true;
        }
        else if(supportSparePool && this.getStatus() == 0x03 && this.getLogicalDriveID() != 0x00)
        {
            isSpare = true;
        }
        else if(supportSparePool && this.getStatus() == 0x03 && this.getLogicalDriveID() == 0x00)
        {
            isSpare = true;
        }
        return isSpare;
    }

    public boolean isDrvMissing()
    {
        // True only for status 7.
        return ( (getStatus() & 0x00FF) == 0x0007 ) ? true : false ;
    }
    public boolean isDrvDegraded()
    {
        // True only for status 3.
        if ((getStatus() & 0x00FF) == 0x0003)
            return true;
        else
            return false;
    }

    public boolean isShutdown()
    {
        // On devices flagged support349FW, the drive counts as shut down if its containing logical
        // volume reports shutdown. Otherwise, or when no volume matches, bit 1 of the state
        // conditions decides.
        if(device.support349FW)
        {
            if(this.getLogicalVolumeID()!=0)
            {
                ArrayList LVs = device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES);
                for(int i=0;i<LVs.size();i++)
                {
                    LogicalVolume lv = (LogicalVolume)LVs.get(i);
                    if(lv.getId()==this.getLogicalVolumeID())
                    {
                        if (lv.isShutdown()) return true;
                    }
                }
            }
        }

        if((this.getStateConditions() & 0x0002) == 0x0002)
            return true;
        else
            return false;
    }
   /**
    * To check the LD capability
    * @param op operation name
    * @return true if LD can be operated.
    */
    public boolean canDoOp(String op)
    {
        // Names are compared case-insensitively and unknown names return false. "migrate" is
        // matched only while the Support_LDMigration customization is active; otherwise it falls
        // through every branch to false.
        if(op.equalsIgnoreCase("rebuild"))
        {
            // Rebuild is refused when isInitOffline holds. It is allowed outright when the drive
            // is good and not rebuilding. In every other case a usable disk must be found.
            if(isInitOffline())
                return false;
            else if(!isGood() || isRebuild())
            {
// check have spare drive ?
                boolean canRebuild=false;
                Disk drive;
                Iterator i=getDiskList().iterator();
                while(i.hasNext())
                {
                    drive=(Disk)i.next();
                    // Disks already in the accepted range (status at most 19 and not 9) are
                    // skipped. The others are refreshed and rechecked, and refresh failures are
                    // ignored.
                    if(drive.getDriveStatus() <= 19 && drive.getDriveStatus() != 9)
                        continue;
                    try
                    {
                       device.refreshEIObjectData(drive);
                       if ( drive.getDriveStatus() <= 19 && drive.getDriveStatus() != 9 )
                          canRebuild=true;
                    }
                    catch(Exception Ex)
                    {
                    }
                }

                if(!canRebuild)
                {
                    // Falls back to any device disk with status 3 that belongs to this drive or
                    // has logical drive ID 0.
                    ArrayList disks=device.dataManager.getEIObjects(DataManager.DISKS);
                    for(int j=0; j<disks.size(); j++)
                    {
                        drive=(Disk)disks.get(j);
                        int status=drive.getDriveStatus();
                        int ldID=drive.getLogicalDriveID();
                        int thisLDID=this.getLogicalDriveID();
                        if(status == 3 && (ldID == thisLDID || ldID == 0))
                            canRebuild=true;
                    }
                }

                if(canRebuild)
                    canRebuild=!device.chkLdOp.notPermit("rebuild",this);

                return canRebuild || canAbortOp("rebuild");
            }
            return true;
        }
        else if(op.equalsIgnoreCase("add"))
        {
            if(isInitOffline())
              return false;
            return !device.chkLdOp.notPermit("add",this);
        }
        else if(device.isCustomizedActive("Support_LDMigration") && op.equalsIgnoreCase("migrate"))
        {
            if(isInitOffline())
              return false;
            return !device.chkLdOp.notPermit("migrate",this);
        }
        else if( op.equalsIgnoreCase("parity") )
        {
            if(isInitOffline())
              return false;
            return !device.chkLdOp.notPermit("parity",this);
        }
        else if(op.equalsIgnoreCase("expand"))
        {
            boolean canExpand = true;
            if( isInitOffline() )
              return false;
            // Each member disk is refreshed before its status is read. A disk whose refresh throws
            // is skipped, and any member reporting status 17, 18 or 19 blocks expansion.
            for(int i=0; i < device.dataManager.getEIObjects(DataManager.DISKS).size(); i++ )
            {
                Disk drive =(Disk)device.dataManager.getEIObjects(DataManager.DISKS).get(i);
                if(drive.getLogicalDriveID() == this.getLogicalDriveID())
                {
                    try
                    {
                       device.refreshEIObjectData(drive);
                    }
                    catch(Exception Ex)
                    {
                       continue;
                    }
                    if ( drive.getDriveStatus() == 17 ||
                         drive.getDriveStatus() == 18 ||
                         drive.getDriveStatus() == 19 )
                    {
                        canExpand = false;
                        break;
                    }
                }
            }
            if( canExpand )
                canExpand = !device.chkLdOp.notPermit("expand",this);

            // A running offline expansion keeps the result true, because canAbortOp allows
            // aborting it.
            return canExpand || canAbortOp("expand");
        }
        else if(op.equalsIgnoreCase("scan"))
        {
            return !device.chkLdOp.notPermit("scan",this);
        }
        else if(op.equalsIgnoreCase("spare"))
        {
            return !device.chkLdOp.notPermit("spare",this);
        }
        else if(op.equalsIgnoreCase("shutdown"))
        {
            // Refused when status bit 0x80 is set, when the size is not positive, when the ID is
            // nonzero, or when any expansion is in progress.
            if((getStatus() & 0x80) == 0x80 || getSize() <= 0 || getLogicalDriveID() != 0)
                return false;

            if(this.isExpand())
                return false;

            return true;
        }
        else if(op.equalsIgnoreCase("partition"))
        {
            // Refused when the status is 4 or higher, when the level code is not positive, when
            // the ID is nonzero, or while isInitOffline holds.
            if(getStatus() >= 0x04 || getRaidLevel() <= 0)
                return false;

            if(getLogicalDriveID() != 0)
                return false;

            if(isInitOffline())
                return false;

            return true;
        }
        else if(op.equalsIgnoreCase("delete")) // un-configure logical drive
        {
            if(getSize() > 0 || isInit())
                return true;
            else
                return false;
        }
        else if(op.equalsIgnoreCase("copy"))
        {
            // Refused during offline expansion or when the status is 4.
            if(this.isExpandOffline() || ((getStatus() & 0xFF) == 0x04))
                return false;
            else
                return true;
        }
        else
            return false;
    }
   /**
    * To check whether the given operation on this LD can be aborted
    * @param op operation name
    * @return true if the operation can be aborted.
    */
    public boolean canAbortOp(String op)
    {
        // "add" is never abortable and "scan" always is. "expand" is abortable only when offline,
        // "create" only with status 2, and rebuild and parity only while their predicates hold.
        // Any other name returns false.
        if(isRebuild() && op.equalsIgnoreCase("rebuild"))
        {
            return true;
        }

        if(op.equalsIgnoreCase("add"))
        {
            return false;
        }

        if(isParity() && op.equalsIgnoreCase("parity"))
        {
            return true;
        }
        if(isExpandOffline() && op.equalsIgnoreCase("expand"))
        {
            return true;
        }
        else if(isExpandOnline() && op.equalsIgnoreCase("expand"))
        {
            return false;
        }
        if(op.equalsIgnoreCase("scan"))
        {
            return true;
        }
        if(op.equalsIgnoreCase("create"))
        {
            if(getStatus() == 0x02)
                return true;
            else
                return false;
        }
        return false;
    }

    public String toString()
    {
        // A non-empty name is wrapped in parentheses with a trailing space. For example, name "db"
        // with ID 0x1f gives "LD: (db) 1F".
        String name=this.getLogicalDriveName();
        if(name.equals(""))
            name="";
        else
            name="("+name+") ";

        return "LD: " + name + Long.toString(this.getLogicalDriveID(),16).toUpperCase();
    }
}
