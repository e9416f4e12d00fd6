/*
 * Reads a logical drive's fields from a raw byte record by name, through the LogicalDrive
 * superclass: its ID, name, mode bits, status and state bytes, drive counts and sizes. The status
 * and state bytes are decoded with bit masks into predicates such as rebuild, parity, expansion,
 * initialization, spare and shutdown. canDoOp and canAbortOp combine these predicates with the
 * device's permission check (chkLdOp.notPermit) and with disk data held in device.dataManager to
 * decide which operations are offered. Operations that change the drive pass this object, or its
 * ID, to the matching Device method.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalDrive342 extends LogicalDrive {
	public LogicalDrive342(byte[] source, Device device) {
		super(source, 12, "logicalDrive342.def", device);
	}

	public void printAll() {
		Tool.printHexBytes(source, "LD 342 " + getIdString());
	}

	public int getLogicalDriveID() {
		// Masking an int with 0xFFFFFFFF keeps every bit, so this returns the same value as
		// getId().
		return 0xFFFFFFFF & getIntValue("LogicalDriveID");
	}
	public int getIndex() {
		return -1;
	}
	public int getId() {
		return getIntValue("LogicalDriveID");
	}
	public String getIdString() {
		return Integer.toHexString(getId()).toUpperCase();
	}
	/**
	 * Get logVId include in LD
	 */
	public int getLogicalVolumeID() {
		int rc = 0;
		int ldid = getId();
		// Walks every logical volume and returns the ID of the first one whose isLdIncluded
		// accepts this drive's ID, or 0 if none does.
		final Iterator lvs = device.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES).iterator();
		while (lvs.hasNext()) {
			LogicalVolume lv = (LogicalVolume) lvs.next();
			if (lv.isLdIncluded(ldid)) {
				rc = lv.getId();
				break;
			}
		}
		return rc;
	}
	/**
	 * Get LogicalDrive name
	 * @return
	 *  String : return the LD name
	 */
	public String getLogicalDriveName() {

		// The name is stored inside the record at a variable offset and length, and both are read
		// from their own fields before the string is extracted.
		int NO = getIntValue("LogicalDriveNameStartingOffset");
		int NL = getIntValue("LogicalDriveNameCurrentLength");

		return getStringValue(NO, NL);
	}
	public void setLogicalDriveName(String name) throws AgentException, EIException {
		device.setLogicalDriveName(this, name);
	}

	public int getLogicalDriveMode() {
		return getIntValue("LogicalDriveOperatingModes");
	}
	public int getLogicalDriveStatus() {
		return getIntValue("LogicalDriveStatus");
	}
	public int getLogicalDriveState() {
		return getIntValue("LogicalDriveState");
	}
	public int getTolDriveCount() {
		return getIntValue("TotalSCSIDriveCount");
	}
	public int getOnlineDriveCount() {
		return getIntValue("On-LineSCSIDriveCount");
	}
	public int getFailedDriveCount() {
		return getIntValue("FailedSCSIDriveCount");
	}
	public int getSpareDriveCount() {
		return getIntValue("SpareSCSIDriveCount");
	}
	public int getMaxLogicalDriveName() {
		return getIntValue("LogicalDriveNameMaximumLength");
	}

	public int getStatus() {
		// Only the low three bits (0-2) form the status code. For a status byte of 0x83, this
		// returns 3.
		byte[] status = getByteValue("LogicalDriveStatus");
		return (status[0] & 0x07);
	}

	public int getFullStatus() {
		byte[] status = getByteValue("LogicalDriveStatus");
		// Keeps bits 0-2 and also bits 6 and 7. For 0x83, this returns 0x83, which lets isShutdown
		// and isGood see bit 7.
		return (status[0] & 0xc7);
	}

	public long getState() {
		byte[] state = getByteValue("LogicalDriveState");
		// The byte is sign-extended, so 0xFF comes back as -1. Tests with & on the low bits are
		// unaffected.
		return state[0];
	}

	public int getWritePolicy() {
		byte[] status = getByteValue("LogicalDriveOperatingModes");
		// Write policy is held in bits 5-6 of the operating mode. For a mode of 0x45, this gives
		// 0x40 >> 5 = 2.
		return (status[0] & 0x60) >> 5;
	}
	public void setWritePolicy(int writePolicy) throws AgentException, EIException {
		device.setLogicalDriveWritePolicy(this, writePolicy);
	}

	public int getAssignController() {
		int assign = getIntValue("LogicalDriveOperatingModes");
		// Bit 7 of the operating mode selects the assigned controller, giving 0 or 1.
		assign = ((assign & 0x80) >> 7);
		return assign;
	}

	public void setAssignController(int assign) throws AgentException, EIException {
		device.setLogicalDriveAssignController(this, assign);
	}

	public int shutdownLogicalDrive() throws AgentException, EIException {
		return device.setLogicalDriveOffline(getLogicalDriveID());
	}

	/**
	 *    ((defSize - curSize)
	 *    defSize = the smallest size in all disk
	 *    curSize = this LD-used disk size
	 */
	public long getExpandableSize() {
		// The result is the smallest positive disk size minus the per-disk share already used by
		// this drive. With RAID level 4, 4 online disks, a drive size of 3000 and a smallest disk
		// of 1500, curSize is 3000 / 3 = 1000 and the result is 500.
		long freeSize = 0;
		long defSize  = 0;
		long curSize  = 0;

		ArrayList disks = getDiskList();
		for (int i = 0; i < disks.size(); i++) {
			Disk dsk = (Disk) disks.get(i);
			if ( (dsk.getDiskSize() > 0) &&
					 ( (defSize == 0) || (dsk.getDiskSize() < defSize) )
			   )
				defSize = dsk.getDiskSize();
		}
		// check online disks
		int onlineDisk = getIntValue("On-LineSCSIDriveCount");
		// With zero online disks the result is 0, which also avoids dividing by zero below.
		if (onlineDisk > 0)
		{
			// For levels other than 2, 3, 4 and 6, curSize stays 0, so the whole smallest-disk
			// size is returned.
			switch (getRaidLevel()) {
				case 3:
					curSize = getLogicalDriveSize() * 2 / onlineDisk; break;
				case 4:
				case 6: // count parity
					// One disk's worth of capacity holds parity, so the usable size is spread over
					// onlineDisk - 1 disks.
					if (onlineDisk > 1)
						curSize = getLogicalDriveSize() / (onlineDisk - 1);
					else
						curSize = 0;
					break;
				case 2:
					curSize=getLogicalDriveSize() /onlineDisk;break;
			}
			freeSize = defSize - curSize;
		}
		else
		{
			freeSize=0;
		}
		return freeSize;
	}

	public void setLogicalDriveExpand(long expandSize, boolean online) throws AgentException, EIException {
		if (expandSize <= 0)
			return;
		device.setLogicalDriveExpand(this, expandSize, online);
	}

	public void setLogicalDriveExpandAbort() throws AgentException, EIException {
		device.setLogicalDriveExpandAbort(this);
	}

	public void setLogicalDriveRebuildAbort() throws AgentException, EIException {
		device.setLogicalDriveRebuildAbort(this);
	}

	public void setRebuildAddConti() throws AgentException, EIException {
		device.setRebuildAddConti(this);
	}

	public int getRaidLevel() {
		int lv = 0;
		lv = getIntValue("LogicalDriveOperatingModes");
		// The RAID level is the low nibble of the operating mode. For 0x45, this is 5.
		lv = (lv & 0x0F);
		return lv;
	}

	public long getLogicalDriveSize() {
		// The multiplication runs before the shift, so the value is blocks × 2^index, then divided
		// by 2^20. For 2048 blocks with index 9, this is 1048576 >> 20 = 1.
		long ldSize = getLongValue("CurrentUsableLogicalDriveSize") * (1 << getIntValue("StripeBlockSizeIndex")) >> 20;
		return	(ldSize);

	}

	public long getBlockSize() {
		return ( 1L << getIntValue("StripeBlockSizeIndex"));
	}

	public long getNumberOfBlock() {
		return (getLongValue("CurrentUsableLogicalDriveSize"));
	}


	public long getSizeToBeSize() {

		// Converts the target size the same way as getLogicalDriveSize, so the two sizes can be
		// compared directly.
		long toBeSize = getLongValue("Size-to-beofLogicalDrive") * (1 << getIntValue("StripeBlockSizeIndex")) >> 20;
		return	(toBeSize);
	}

	public void AddDisks(ArrayList disks) throws AgentException, EIException {
		// An empty list returns without contacting the device.
		if (disks.size() <= 0)
			return;
		device.setLogicalDriveAddDisks(this, disks);
	}

	public void AddSpareDisks(ArrayList disks) throws AgentException, EIException {
		if (disks.size() <= 0)
			return;
		// Each disk in the list is made a local spare of this drive, in the order given. An
		// exception on any disk stops the loop.
		for (int i = 0; i < disks.size(); i++) {
			Disk disk = (Disk) disks.get(i);
			disk.setLocalSpareDrive(getLogicalDriveID());
		}
	}

	public void setRegenerateParity(int flag) throws AgentException, EIException {
		 device.setLogicalDriveRegenerateParity(this, flag);
	}

	public void setLogicalDriveRebuild() throws AgentException, EIException {
		 device.setLogicalDriveRebuild(this);
	}

	//abort regeneration of Parity
	public void abortRegenerateParity() throws AgentException, EIException {
		 device.setLogicalDriveRegenerateParityAbort(this);
	}

	//Get Host LUN Mapping Config
	public int[] getMapCfg(){

		int[] cfg = null;
		final ArrayList chlList = device.dataManager.getEIObjects(DataManager.CHANNELS);
		for ( int i = 0 ; i < chlList.size() ; i++ ) {
			Channel chl = (Channel) chlList.get(i);
			int chlMode = (chl.getIntValue("ChannelModeFlags")) & 0x01 ;
			if ( chlMode == Channel.HOST ) {

			}
		}

		return cfg;
	}

    //For Create new Partition
    public void setPartition(ArrayList partData) throws AgentException, EIException {
      if (partData.size() == 0)
        return;
    	// The partition is written first and the partition data refreshed afterward, so the
    	// refresh picks up the new layout.
    	device.setPartition( getLogicalDriveID() , partData);
    	device.updatePartitionData(this, getLogicalDriveID());
    }
	public boolean isAddingDrive() {
		// An add-drive operation is shown by state bit 2 (running) or bit 6 (paused).
		// isMigrateDrive and isAddDrive use the same test.
		if (((getState() & 0x4) > 0) || ((getState() & 0x40) > 0))
			return true;
		else
			return false;
	}
	public boolean isMigrateDrive() {
		if (((getState() & 0x4) > 0) || ((getState() & 0x40) > 0))
			return true;
		else
			return false;
	}

	public boolean isAddDrivePause() {
		// Bit 6 alone marks the operation as paused.
		if ((getState() & 0x40) > 0)
			return true;
		return false;
	}

	public boolean isAddDrive() {
		if (((getState() & 0x4) > 0 ) || ((getState() & 0x40) > 0 )) {
			return true;
		} else {
			return false;
		}

	}
  public boolean isMigrateDrivePause() {
    if ((getState() & 0x40) > 0)
      return true;
    else
      return false;
  }

	public int getStripeIndex() {
		return getIntValue("StripeBlockSizeIndex");
	}

	//Initialization running while the drive is not in offline-init status
	public boolean isInitOnline() {
		boolean rc = false;
		// Status 2 (offline initialization) takes precedence, so online init is reported only when
		// status is not 2 and state bit 1 is set.
		if ((getStatus() & 0x07) == 2) {
			rc = false;
		}
		else if ((getState() & 0x02) > 0) {
			rc = true;
		}
		return rc;
	}
	public boolean isInitOffline() {
		int status = getStatus();
		boolean rc = false;
		if ( (status & 0x07) == 2)
			rc = true;
		return rc;
	}
	public boolean isGood() {
		// The drive is good when status bits 0-2 and 7 are clear and state bits 0-2 and 6 are
		// clear. A shut-down drive (bit 7 set) also counts as good.
		if ((((getFullStatus() & 0x87) == 0) && ((getState() & 0x47) == 0)) ||
				((getFullStatus() & 0x80) == 0x80))
			return true;
		return false;
	}

	public boolean isFatalFail() {
		if ((getFullStatus() & 0x07) == 0x04)
			return true;
		return false;
	}
	public boolean isRebuild() {
		int status = getStatus();
		// Rebuilding is status 1, or status 3 (degraded) with state bit 0 set.
		if ( (status & 0x07) == 1)
			return true;
		else if ( (status & 0x07) == 3 && (getState() & 1) == 1) { // DEG + regens
			return true;
		}
		return false;
	}

	public boolean isParity() {
		int status = getStatus();
		if((getStatus() & 0x07)==0 && (getState() & 1)==1) {
			return true;
		}
		return false;
	}
	public boolean isExpand() {
		int status = getStatus();
		if (isExpandOffline()) {
			return true;
		} else {
			if (status == 255 && getState() == 255)
				return true;
		}
		return false;

	}
	public boolean isExpandOnline() {
		return false;
	}
	public boolean isExpandOffline() {
		int status = getStatus();
		// Offline expansion requires status other than 2, state bit 1 set, and a current size
		// below the target size.
		if ((status != 2) && ((getState() & 0x02)>0) && (getSize() < getSizeToBeSize()))
			return true;
		return false;
	}

	public boolean isSpareDrive() {
	    boolean isSpare = false;
	    // Status 3 counts as spare only when the ID is nonzero.
	    if (getStatus() == 0x03) {
	      if (getLogicalDriveID() != 0) {
	        isSpare = true;
	      }
	    }
	    else if (getStatus() == 0x09) {
	      if (getLogicalDriveID() == 0) {
	        isSpare = true;
	      }
	    }
	    return isSpare;
  	}

  public boolean isDrvDegraded() {
    if (((getFullStatus() & 0x07) == 0x03) &&   // DRV-degraded
        ((getState() & 0x01) == 0))    // non-init
      return true;
    return false;
  }

  public boolean isDrvMissing() {
    if ( (getFullStatus() & 0x07) == 0x07) // DRV-fail
      return true;
    return false;
  }

	public boolean isShutdown() {
		return( (getFullStatus() & 0x80) ==0x80);
	}


    /**
     * The operation name is matched without regard to case, and any name not listed returns false.
     */
    public boolean canDoOp(String op){
      if (op.equalsIgnoreCase("rebuild")) {

        if(isInitOffline())
          return false;

        // A good drive that is not rebuilding can always be rebuilt. Otherwise a usable disk must
        // be found first.
        if(!isGood() || isRebuild()){
          boolean canRebuild=false;
          for (Iterator i = getDiskList().iterator(); i.hasNext(); ) {
            Disk drive = (Disk) i.next();
            // A disk whose status is above 19, or equal to 9, is refreshed and checked again. A
            // refresh that throws is ignored, and that disk simply does not qualify.
            if (!(drive.getDriveStatus() <= 19 && drive.getDriveStatus() != 9)) {
              try {
                device.refreshEIObjectData(drive);
                if (drive.getDriveStatus() <= 19 && drive.getDriveStatus() != 9)
                  canRebuild = true;
              }
              catch (Exception Ex) {}
            }
          }
          // If no disk qualified, a disk with status 3 that belongs to this drive or has ID 0 can
          // serve instead.
          if(!canRebuild){
            for(int i = 0; i < device.dataManager.getEIObjects(DataManager.DISKS).size(); i++){
              Disk drive = (Disk) device.dataManager.getEIObjects(DataManager.DISKS).get(i);
              if(drive.getDriveStatus()==3){
                if (drive.getLogicalDriveID() == this.getLogicalDriveID() || drive.getLogicalDriveID() == 0)
                  canRebuild=true;
              }
            }
          }
          if(canRebuild)
            canRebuild = !this.device.chkLdOp.notPermit("rebuild", this);
          // Rebuild stays available when a running rebuild can be aborted, even if no new rebuild
          // is allowed.
          return canRebuild || this.canAbortOp("rebuild");
        }
        else
          return true;
      } else if(op.equalsIgnoreCase("add")){

        if(isInitOffline())
          return false;

        return !this.device.chkLdOp.notPermit("add", this);
      } else if(device.isCustomizedActive("Support_LDMigration")  && op.equalsIgnoreCase("migrate")){

        if(isInitOffline())
          return false;

        return !this.device.chkLdOp.notPermit("migrate", this);
      } else if(op.equalsIgnoreCase("parity")){

        if(isInitOffline())
          return false;

        return !this.device.chkLdOp.notPermit("parity", this);
      } else if(op.equalsIgnoreCase("expand") ){
        boolean canExpand = true;

        if(isInitOffline())
          return false;
        //will refreshEI in the loop
        for(int i = 0; i < device.dataManager.getEIObjects(DataManager.DISKS).size(); i++){
          Disk drive = (Disk) device.dataManager.getEIObjects(DataManager.DISKS).get(i);
          if(drive.getLogicalDriveID()== this.getLogicalDriveID()){
            try {
              device.refreshEIObjectData(drive);
              if (drive.getDriveStatus() == 17 || drive.getDriveStatus() == 18 || drive.getDriveStatus() == 19) {
                canExpand = false;
                break;
              }
            }
            catch (Exception Ex) {}
          }
        }
        if (canExpand)
          canExpand = !this.device.chkLdOp.notPermit("expand", this);
        return canExpand || this.canAbortOp("expand");

      } else if(op.equalsIgnoreCase("scan")) {
        return !this.device.chkLdOp.notPermit("scan", this);
      } else if (op.equalsIgnoreCase("spare")) {
        return !this.device.chkLdOp.notPermit("spare", this);
      }
      else if (op.equalsIgnoreCase("shutdown")) { // partition/delete/shutdown
        // Shutdown needs a drive that is not already shut down, has a positive size, has ID 0 and
        // is not expanding.
        if (((this.getFullStatus() & 0x80) == 0x80) || (this.getSize() <= 0) || (this.getLogicalDriveID() != 0)) {
          return false;
        }
        else {
          if (this.isExpand())
            return false;
          return true;
        }
      }
      else if (op.equalsIgnoreCase("partition")) { // partition/delete/shutdown
        // Partitioning needs status below 4, a RAID level above 0, ID 0 and no offline
        // initialization.
        if (this.getStatus() < 4 && this.getRaidLevel() > 0 && this.getLogicalDriveID() == 0 &&
            !isInitOffline()) {
          return true;
        }
        else {
          return false;
        }
      }
      else if (op.equalsIgnoreCase("delete")) { // partition/delete/shutdown
        // Delete is refused only when the size is not positive and no initialization is in
        // progress.
        if (this.getSize() <= 0 && !isInit()) {
          return false;
        }
        else {
          return true;
        }
      }
      else if (op.equalsIgnoreCase("copy")) {
        if (!isExpandOffline() && (this.getFullStatus() & 0x07) != 0x04) {
          return true;
        }
        return false;
      }
      else
        return false;
    }

    public boolean canAbortOp(String op){
      // Add can never be aborted, and scan can always be aborted. Create can be aborted only while
      // the status is 2.
      if(isRebuild() && op.equalsIgnoreCase("rebuild")) {
        return true;
      } else if(op.equalsIgnoreCase("add")) {
        return false;
      }
      else if(isParity() && op.equalsIgnoreCase("parity"))
        return true;
      else if(isExpandOffline() && op.equalsIgnoreCase("expand"))
        return true;
      else if(op.equalsIgnoreCase("scan"))
        return true;
      else if(op.equalsIgnoreCase("create"))
        if (this.getStatus() == 2)
          return true;
        else
          return false;
      else
        return false;
    }

    /**
     * Label with the logDrvName and the hex LD id
     */
    public String toString(){
      String name = getLogicalDriveName();
      // An empty name is left out entirely. The name "DATA" with ID 0x1A gives "LD: (DATA) 1A".
      if (!name.equals("")) {
        name = "(" + name + ") ";
      }
      return "LD: " +
          name +
          Long.toString(this.getLogicalDriveID(), 16).toUpperCase();
    }
}
