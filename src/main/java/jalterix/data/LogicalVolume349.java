/*
 * Wraps one logical-volume record held as raw bytes, read through named fields of a definition
 * file by the inherited getters, and pairs those reads with Device calls that change the volume.
 * Sizes stored in 512-byte sectors are turned into MB by multiplying by 512 and shifting right by
 * 20. Member logical drives are found two ways: getMemberLD asks the device for the volume's drive
 * IDs, while getLDList filters the data manager's drives by volume ID, and the expandable-size
 * calculation uses the latter. Setters pass this object or its ID to the Device, which does the
 * work.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class LogicalVolume349 extends LogicalVolume{

	/**
	 * Selectors for getLvRaidLev(int) and getExpandableSize(int): AFTER_MIGRATION reads the
	 * after-migration RAID level field, and any other value, not only BEFORE_MIGRATION, reads the
	 * before-migration field.
	 */
	public final static int BEFORE_MIGRATION = 0x00;
	public final static int AFTER_MIGRATION = 0x01;
	
	public LogicalVolume349(byte[] byteSource, Device device){
		super(byteSource, 28, "logicalDrive347.def", device);	
	}

	
	public boolean isShutdown(){
		// True when bit 1 of the two-bit state conditions value is set, the same bit
		// getLVOffLineConditions reports.
		if( ( getStateConditions() & 0x02 ) == 0x02) return true;
		return false;
	}
	
	public boolean isFatalFail(){
		// True only when the whole status byte equals 4; no bits are masked off, so any extra bit
		// set makes it false.
		if( ( getStatus() & 0xff ) == 4) return true;
		return false;
	}
	public void printAll(){
		 Tool.printHexBytes(source, "LV 348 "+getIdString());
	}
	
	public boolean isLv(){
		int idEntry  = getIntValue("IdentifierEntry");
		if( (idEntry & 0x80 ) == 0x80) { /* LV*/
			return true;
		}
		return false;
	}
	
	public int partIdx2partTag(int partIdx){
		
		// Column 2 of a partition row holds its tag; partIdx must be a valid row index or the
		// array access throws.
		return (int)partitionData[partIdx][2];
	}
	
	public void setLogicalVolumeExpand(long newSize, boolean online)throws AgentException, EIException{
		// Zero or negative sizes return without a device call; the after-migration stripe index is
		// sent with the new size.
		if(newSize <= 0) return;
		device.setLogicalVolumeExpandSize(this, getIntValue("StripeBlockSizeIndexAfterMigration"), newSize, online);
    }
	
	/**
	 * @param flag : yes : 1, no : 0;
	 * @throws AgentException
	 * @throws EIException
	 */
	public void setRegenerateParity(int flag)throws AgentException, EIException{
    	device.setLogicalVolumeRegenerateParity(this, flag);
	}
	
	
	/** size : MB
	 */
	public long getSize() { 
		// The multiplication binds before the shift: 2097152 sectors times 512 is 1073741824
		// bytes, shifted right by 20 gives 1024 MB; any remainder under 1 MB is dropped.
		long ldSize = (long)getLongValue( "CurrentUsableLogicalDriveSize") * 512L >> 20;
		return ldSize;
		
	}
	
	public boolean isLdIncluded(int id) {
		int lds [] = getLdsId();
		
		for( int i= 0; i< lds.length; i++){
			if( id == lds[i]) return true;
		}
		return false;
	}
	
	
	public boolean isLdStringIncluded(String id) {
		// IDs here are lower-case hex without leading zeros from Integer.toHexString, so the
		// comparison is case-sensitive and id must be non-null and in that form, e.g. "1a" not
		// "1A".
		String [] lds =getLdsIdString();
		
		for( int i= 0; i< lds.length; i++){
			if( id.equals(lds[i])) return true;
		}
		return false;
	}
	
	public int [] getLdsId() {
		ArrayList memberLDs = getMemberLD();
		int lds[] = new int[memberLDs.size()];
		
		for( int i=0 ; i< memberLDs.size(); i++){
			lds[i] = ((LogicalDrive)memberLDs.get(i)).getLogicalDriveID();
		}
		return lds;
	}
	
	public String [] getLdsIdString() {
		ArrayList memberLDs = getMemberLD();
		String lds[] = new String[memberLDs.size()];
		
		for( int i=0 ; i< memberLDs.size(); i++){
			lds[i] = Integer.toHexString( ( ( LogicalDrive)memberLDs.get(i)).getLogicalDriveID());
		}
		return lds;
	}

	public int getIndex(){
	    return getIntValue( "IndexAssignedToLogicalDrive");
    }

	public int getLvRaidLev() {
	    int lev = 0;
        lev = getIntValue( "LogicalDriveRAIDLevelAfterMigration") & 0xf;
        return lev;
    }

	public int getLvRaidLev(int migration){
		if( migration == AFTER_MIGRATION){
			return getLvRaidLev();
		}
		int lv = 0;
		lv = getIntValue( "LogicalDriveRAIDLevelBeforeMigration") & 0xf;
		return lv;
	}

    public int getMode(){
	     return getIntValue( "LogicalDriveOperatingModes" );
     }
	
	public int getLdCount() {
	      // Spare drives are not counted.
	      return getOnlineDriveCount() + getFailedDriveCount();
    }

	public int getOnlineDriveCount(){
	      return getIntValue( "On-LineSCSIDriveCount");
    }
    
	public int getFailedDriveCount(){
	      return getIntValue( "FailedSCSIDriveCount");
    }
	
	public int getSpareDriveCount(){
	      return getIntValue( "SpareSCSIDriveCount");
    }
	
	 /* part table의 파티션 태그를 loop순으로 변환한다.
	 */
   public int partTag2partIdx(int partTag){
	
	   // Returns the first row whose column 2 equals the tag, or -1 when none does.
	   int ret = -1;
       
       for(int i=0; i<partitionData.length; i++) {
	       
	       if( (int)partitionData[i][2]== partTag) {
		       ret = i;
		       break;
	       }
        }
       
       
       return ret;
   }
   
   public int getId(){
	    return 0xffffffff & getIntValue( "LogicalDriveID");
   }
    
    public int getLogicalVolumeStatus(){
	    return getIntValue( "LogicalDriveStatus");
    }

    public int getLogicalVolumeStateConditions(){
	    return getIntValue( "LogicalDriveStateConditions");
    }
    
    public int getLogicalVolumeState(){
	    return getIntValue( "LogicalDriveState");
    }
    
    /**
     * MB
     */
    public long getSizeToBeSize(){
    	long toBeSize =  (long)getLongValue( "Size-to-beofLogicalDrive") * 512L >> 20; 
	    return toBeSize;
    }

    public int getWritePolicy(){
    	byte status[] = getByteValue( "LogicalDriveOperatingModes");
   	    return status[0] & 0x03;
    }

    public int getAssignController(){
    	int assign = getIntValue( "LogicalDriveOperatingModes") ;
    	
    	// Yields 1 only when the mode value shifted right by two equals 3, i.e. values 12 to 15
    	// (13 >> 2 = 3); lower values or any higher bit set give 0.
    	if( assign >> 2 == 3) assign =1;
		else assign = 0;
    	return assign;
    }

    
    public int getStatus(){
		byte status [] = getByteValue("LogicalDriveStatus");
		
    	return status[0] & 0xff;
	}
    public int getFullStatus(){
    	return 0;
	}

    public long getState(){
    	long state = (long)getLongValue( "LogicalDriveState");
    	return state;
    }
    
    public int getLVDataNotSyncConditions(){
    	byte state[] = getByteValue( "LogicalDriveStateConditions");
    	return state[0] & 0x1;
    }
    
    public int getLVOffLineConditions(){
    	byte state[] = getByteValue( "LogicalDriveStateConditions");
    	// Isolates bit 1 and shifts it down, so the result is 0 or 1.
    	return ( state[0] & 0x2 ) >> 1;
   }
    
    public int getfullState(){
    	
    	byte state[] = getByteValue( "LogicalDriveState");
    	return state[0] & 0x10001d;
   }
    
 
    
    public ArrayList getLDList(){
        // Keeps every logical drive whose volume ID matches this volume's ID; the list comes from
        // the data manager rather than from the device's member list used by getMemberLD.
        ArrayList lds = device.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES);
        ArrayList retLDs = new ArrayList();
        
		
		Iterator it = lds.iterator();
		while( it.hasNext()){
			LogicalDrive ld = (LogicalDrive)it.next();

			if( ld.getLogicalVolumeID() == getId()){
				retLDs.add(ld);
			}
			
		}
		
        return retLDs;
    }
    


    public long getExpandableSize(){
            long freeSize = 0;
            long defSize = 0;
            long   curSize = 0;
            ArrayList LDs = getLDList();
            LogicalDrive ld;
            
			
			// defSize ends as the smallest positive member drive size, or 0 when no member has a
			// positive size.
			for( int i=0; i<LDs.size(); i++){
				ld = (LogicalDrive)LDs.get(i);

				if( ld.getSize() > 0 ){
	                if( defSize ==0 || ld.getSize() < defSize ) defSize = ld.getSize();
				}
	        }
			
			int onlineDisk = getIntValue( "On-LineSCSIDriveCount") ;
			if( onlineDisk <=0 ) {
			    freeSize = 0;
	        }
	        else {
				// For example level code 4 with three member drives, three online disks and a 2000
				// MB volume gives curSize 2000 / (3 - 1) = 1000; with a smallest member of 1500 MB
				// the result is 500. Codes not listed leave curSize at 0, so the smallest member
				// size is returned.
				switch( getLvRaidLev())
				{
				 case 2:
				    curSize = getSize() / onlineDisk;
					break;
				 case 3:
					curSize = getSize() * 2 / onlineDisk;
					break;
			     case 6:
				 case 4:
					if( LDs.size() > 1) {
						// The ternary avoids dividing by zero when exactly one disk is online.
						curSize = ( onlineDisk == 1 ? 0 : getSize() / (onlineDisk -1));
					}
					else {
						curSize = 0;
					}
					break;
				 case 7:
					if( LDs.size() > 2) {
						// Avoids dividing by zero when exactly two disks are online.
						curSize = ( onlineDisk == 2 ? 0 : getSize() / (onlineDisk -2));
					}
					else {
						curSize = 0;
					}
					break;
				}
				
				// Negative when curSize exceeds the smallest member size.
				freeSize = defSize - curSize;
			}
	        
	        
            return freeSize;
    }


	/**
	 * Same calculation as getExpandableSize(), but the RAID level is picked by migration as in
	 * getLvRaidLev(int).
	 */
	public long getExpandableSize( int migration){
		long freeSize = 0;
		long defSize = 0;
		long   curSize = 0;
		ArrayList LDs = getLDList();
		LogicalDrive ld;
		
		// LD가 잘려진 크기 중에 (partitioning) 가장 작은 size를 찾는다.
		for( int i=0; i<LDs.size(); i++){
			ld = (LogicalDrive)LDs.get(i);

			if( ld.getSize() > 0 ){
			    if( defSize ==0 || ld.getSize() < defSize ) defSize = ld.getSize();
			}
		}
		
		// 온라인 디스크가 무엇인가 ? PD가 offline 상태이면?
		int onlineDisk = getIntValue( "On-LineSCSIDriveCount") ;
		if( onlineDisk <=0 ) {
		    freeSize = 0;
		 }
		else {
			switch( getLvRaidLev(migration))
			{
			 case 2:
			    curSize = getSize() / onlineDisk;
				break;
			 case 3:
				curSize = getSize() * 2 / onlineDisk;
				break;
			 case 4:  // 4 and 6
			 case 6:
				if( LDs.size() > 1) {
				   curSize = ( onlineDisk == 1 ? 0 : getSize() / (onlineDisk -1));
				}
				else {
					curSize = 0;
				}
				break;
			  
			 case 7:
				if( LDs.size() > 2) {
				   curSize = ( onlineDisk == 2 ? 0 : getSize() / (onlineDisk -2));
				}
				else {
					curSize = 0;
				}
				break;
				// raid 1 의 경우 각 LD의 크기만큼이 expandable하다.
			}
			
			freeSize = defSize - curSize;
		}
         
       return freeSize;
	}
 	
	public int getMaxLogicalVolumeName(){
		return getIntValue( "LogicalDriveNameMaximumLength");
	}

	public String getLogicalVolumeName(){
	
		int namestartingOffset = getIntValue( "LogicalDriveNameStartingOffset");
		int nameLength = getIntValue( "LogicalDriveNameCurrentLength");
		
		return getStringValue(namestartingOffset, nameLength);
	}
	
	public String getIdString() {
		
		return Integer.toHexString(getId()).toUpperCase();
	}
	
	public void setLogicalVolumeName(String name)throws AgentException, EIException{
		device.setLogicalDriveName(this, name);
	}

	public void setWritePolicy(int writePolicy)throws AgentException, EIException{
		device.setLogicalVolumeWritePolicy(this,writePolicy);
	}

	public void setAssignController(int assign)throws AgentException, EIException{
		device.setLogicalVolumeAssignController(this,assign);
	}

	public int shutdownLogicalDrive()throws AgentException, EIException{
		// Takes the volume offline by ID and returns the device's int result unchanged.
		return device.setLogicalDriveOffline(getId());
	}
	
	
    public void abortRegenerateParity() throws AgentException, EIException {
        device.setLogicalVolumeRegenerateParityAbort(this);
    }

	public void setLogicalDriveExpandAbort() throws AgentException, EIException{
		device.setLogicalDriveExpandAbort(this);
	}
	
	public void setLogicalDriveRebuildAbort() throws AgentException, EIException {
		device.setLogicalDriveRebuildAbort(this);
	}
	
	public void setRebuildAddConti() throws AgentException, EIException {
		device.setRebuildAddConti(this);
	}

	public long getBlockSize(){
		// Two raised to the before-migration stripe index, e.g. index 16 gives 65536; the
		// after-migration index is not used.
		return 1L<<((long)getIntValue( "StripeBlockSizeIndexBeforeMigration"));
	}

	public long getNumberOfBlock(){
		// Sectors per block is 2^(index - 9), matching the 512-byte sectors used by getSize: with
		// index 16, 1048576 sectors >> 7 gives 8192 blocks.
		return getNumberOfSector() >> (getIntValue( "StripeBlockSizeIndexBeforeMigration") - 9);
	}

	public long getNumberOfSector(){
		return getLongValue( "CurrentUsableLogicalDriveSize");
	}
	
	public void MigrateLDs( int variation, int raidNLevel, ArrayList Lds) throws AgentException, EIException {
		// An empty drive list returns without contacting the device.
		if( Lds.size() <=0) return;
		device.setLogicalVolumeMigrate( this, variation, raidNLevel, Lds);
		
	}
	
	public void AddSpareDisks( ArrayList disks) throws AgentException, EIException {
		// Disks are tagged in order as local spares of this volume; an exception on one stops the
		// loop, leaving earlier disks already changed. Elements must be Disk instances.
		if( disks.size() <=0) return;
		
		for( int i= 0; i< disks.size(); i++){
			Disk disk = (Disk)disks.get(i);
			
			disk.setLocalSpareDrive( getId());
		}
		
	}
	
	public void setLogicalVolumeRebuild()throws AgentException, EIException{
		device.setLogicalDriveRebuild(this) ;
	}
	
    public int[] getMapCfg(){
        ArrayList chlList;
        Channel chl;
    	int cfg[] = null;
        int chlMode;
        
        chlList = device.dataManager.getEIObjects(DataManager.CHANNELS);
       
        for( int i=0; i<chlList.size(); i++)
       {

          chl = (Channel)chlList.get(i);

          chlMode = chl.getIntValue("ChannelModeFlags") & 0x01;

          if( chlMode == Channel.HOST )
          {
			  
          }
       }
       
       
        
        return cfg;
    }
    
	
	
	public void setPartition(ArrayList partData)throws AgentException, EIException{
		
		// An empty list returns early; updatePartitionData runs only if setPartition returns
		// without throwing.
		if( partData.size() == 0) return;
		
		device.setPartition( getId(), partData);
		device.updatePartitionData( this, getId());
	}
  	
	public int getStripeIndex() {
		return getIntValue( "StripeBlockSizeIndexAfterMigration");
	}
	
	public int getStateConditions(){
		byte state[] = getByteValue( "LogicalDriveStateConditions");
    	// Keeps bits 0 and 1 only; isShutdown tests bit 1 of this value.
    	return state[0] & 0x3;
	}
	
	public ArrayList getMemberLD() {
		ArrayList retLDs = new ArrayList();

		try{
		    // Any exception while listing or building members is swallowed, so the caller gets the
		    // drives collected so far, possibly an empty list, and never an exception.
		    long [] dd = device.getLogicalDriveList( getId());
		    
		    for( int i=0; i< dd.length; i++){
		    	LogicalDrive ld = device.getLDObject((int)dd[i]);
		    	
		    	// LD 객체가 없으면 ID만 가진 임시 객체를 만든다.
		    	if( ld == null) {
		    		ld = new LogicalDrive347(new byte[70], device);
		    		ld.setValueOnSource("LogicalDriveID", dd[i]);
		    	}
		    	
		    	retLDs.add(ld);
		    }
		 
		}
		catch( Exception e){
		}
		

		return retLDs;
		
	}
	
	public String toString( ){
		
		String name =getLogicalVolumeName();
		// An empty name adds nothing, giving e.g. "LD: 1A"; otherwise "LD: (name) 1A".
		if( !name.equals("")) {
			name = "("+name+") ";
		}
		
		return "LD: "+name+Long.toString(getId(), 16).toUpperCase();
	}
	
	

}
