package jalterix.data;

/**
 * 
LUN mapping, EWWN mapping(method 1), IDF(method 2) 등을 통합적으로 관리하기 위한 클래스.
 *
 */
public class LunPackage {
	/**
	 * The type is set by the constructor used. Getters return -1 or null for fields their type
	 * does not carry.
	 */
	public final static int TYPE_LUN=0;
	public final static int TYPE_WWN=1;
	public final static int TYPE_FILTER=2;
	
	/**
	LUN mapping
 			- chlNum : pc의 WWN별로 포트를 맵핑하는 것을 위해 사용, scsi id의 포트를 구분한다.
 			- scsiid
 			- partition number
	WWN Mapping(method1)
 			- host ID : the host ID of the WWN device
 			- host name : 호스트의 이름.
			- the entry's index.
	SCSI 3 - Equivalent Mapping(Method 2)
 			- LV ID
 			-- partitionNo : the entry's partition ID
 			-- snapShotLVolID : snap shot LV ID of this entry.
 			-  Mode : 해당 PC의 WWN+ wwn Mask에 postDevice의 wwpn이 포함되는가 제외되는가의 설정(Y/N)과 postDevice가 readOnly인지 RW -tag인지를 설정
 			-  host ID : the host ID of the WWN device
 			-  ID Mask : ID Mask : host ID Mask.
 			-  Name : the name of the host
	*/
	int chlNum = -1;
	int scsiid=-1;
	int type= -1;
	int lvId = -1;
	int partitionNo = -1;
	long snapshotLVolId = -1;
	int mode = -1;
	int lunNo = -1;
	String hostId = null;
	String idMask=null;
	String name = null;
	int entryIndex = -1;
	boolean isDataServiceAlloc = false;
	
	
	
    public LunPackage(int logicalVolumeId, int partitionNo,  int chl, int scsiid, int lunNo, int entryIndex ) {
    	this.type = TYPE_LUN;
    	this.lvId = logicalVolumeId;
    	this.partitionNo = partitionNo;
    	this.lunNo = lunNo;
    	this.chlNum = chl; 
    	this.scsiid = scsiid;
    	this.entryIndex = entryIndex;
    }
    

    
    public LunPackage(String id, StringBuffer name, int entryIndex) {
    	this.type = TYPE_WWN;
    	this.hostId = id.toUpperCase();
    	this.entryIndex = entryIndex;
    	
    	// Left-pads to 16 hex digits by taking the last 16 characters, so "1A2B" becomes
    	// "0000000000001A2B". Longer IDs are kept as is.
    	if( hostId.length() < 16) 
    		hostId = ("0000000000000000"+hostId).
    			substring(hostId.length(), 16+hostId.length());
    	
    	this.name = name.toString().trim();
    }
    
    
    
    public LunPackage(int logicalVolumeId, int partitionNo, long snapShotLVId,  int chl, int scsiid, int lunNo, int mode, String id, String mask, StringBuffer name , int entryIndex, boolean isDataServiceAlloc) {
    	this.type = TYPE_FILTER;
    	this.lvId = logicalVolumeId;
    	this.partitionNo = partitionNo;
    	this.snapshotLVolId = snapShotLVId;
    	this.mode = mode;
    	this.hostId = id.toUpperCase();
    	this.lunNo = lunNo;
    	this.chlNum = chl; 
    	this.scsiid = scsiid;
    	this.entryIndex = entryIndex;
    	
    	if( hostId.length() < 16) 
    		hostId = ("0000000000000000"+hostId).
    			substring(hostId.length(), 16+hostId.length());
	    
    	// A null or "0" mask leaves idMask null, and getIdMask then reports all F's.
    	if( mask == null || mask.equals("0")){}
    	else {
    		idMask= mask.toUpperCase();
			if( idMask.length() < 16)
			    idMask = ("0000000000000000"+idMask).
			    	substring(idMask.length(), 16+idMask.length());
    	}
    	// A null name leaves the field null.
    	if(name !=null )
    	    this.name = name.toString().trim();
    	
    	this.isDataServiceAlloc = isDataServiceAlloc;
    }
    
    public int getPackageType() {
    	return type;
    }
    
    public int getEntryIndex() {
    	return entryIndex;
    }
    
    public int getLogicalVolumeId() {
    	if( type == TYPE_WWN) return -1;
    	return lvId;
    }
    
    public boolean isDataServiceAlloc() {
    	return isDataServiceAlloc;
    }
    
    public int getPartitionNo(){
    	if( type == TYPE_WWN) return -1;
    	return partitionNo;
    }
    
    public int getLunNo() {
    	return lunNo;
    }
    
    public int getLogicalChlNum() {
    	return chlNum;
    }
     
    public int getScsiID(){
        return scsiid;
    }
    
   /**
    * 
    * @return host ID 
    */
    public String getHostId(){
    	if( type == TYPE_LUN) return null;
        return hostId;
    }
    
    public String getName(){
    	if( type == TYPE_LUN) return null;
        return name;
    }
    
    public long getSnapshotLVolId(){
    	if( type != TYPE_FILTER) return -1;
        return snapshotLVolId;
    }
    
    public int getIncludeMode(){
    	if( type != TYPE_FILTER) return -1;
    	// Bit 1 of mode is include, and bit 2 (below) is protect.
    	return ( mode & 2 ) >> 1;
    }
    
    public int getProtectMode(){
    	if( type != TYPE_FILTER) return -1;
    	return ( mode & 0x4 ) >> 2;   
    }
    
   /**
    * 
    * @return the host ID's Mask 
    */
	public String getIdMask(){
		return idMask == null ? "FFFFFFFFFFFFFFFF" : idMask ;
	}
	
	public void setHostID( String id){
		hostId = id.toUpperCase();
		if( hostId.length() < 16) 
			hostId = ("0000000000000000"+hostId).
				substring(hostId.length(), 16+hostId.length());
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setMode(int include, int rw) {
		// 0xf9 clears bits 1 and 2 and also drops everything above bit 7. Example: 0x0F with
		// include 1, rw 0 gives 0x09 | 2 = 0x0B. An unset mode of -1 becomes 0xf9 first.
		mode = mode & 0xf9 ;
		if( include == 1) mode = mode | 2;
		if(rw ==  1) mode = mode | 4;
	}
	
	/**
	 * 
	 * @param lun lun to compare
	 * @return same setting or not
	 */
	public boolean isSameSetting(LunPackage lun) {
		// Only two filters or two LUN packages can match, so WWN packages never do. Entry index,
		// name, mask and snapshot ID are not compared.
		if( ( lun.type) == this.type && lun.type == TYPE_FILTER){
			if( lun.lvId == lvId 
				&& lun.chlNum == chlNum 
				&& lun.scsiid == scsiid
				&& lun.lunNo == lunNo
				&& lun.partitionNo == partitionNo
				&& lun.hostId.equals(this.hostId)
				&& lun.getProtectMode() == getProtectMode()
				&& lun.getIncludeMode() == getIncludeMode()
			) return true;
		}
		if( ( lun.type) == this.type && lun.type == TYPE_LUN){
			if( lun.lvId == lvId 
					&& lun.chlNum == chlNum 
					&& lun.scsiid == scsiid
					&& lun.lunNo == lunNo
					&& lun.partitionNo == partitionNo
			) return true;
		}
		return false;
		
	}
	
}
