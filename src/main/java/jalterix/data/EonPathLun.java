/*
 * Decodes one multipath LUN record: device numbers, state bits, failure count, size, and a serial
 * number and path name that are cut at their first zero. The logical-drive id, partition index and
 * uid are all derived by slicing the serial number as hexadecimal text, with a different layout
 * when the serial is 22 characters long.
 */
package jalterix.data;

import jalterix.Agent;

import tool.Tool;

public class EonPathLun extends EIObject {
	
	public int index = -1;
	
	public EonPathLun(byte[] src, Agent agent){
		super(src, EIObject.EONPATH_LUN, "eonpathLun.def", agent);
		
	}
	
	public byte[] getMajorNumber(){
		return getByteValue("DeviceMajorNumber");
	}
	
	public byte[] getMinorNumber(){
		return getByteValue("DeviceMinorNumber");
	}
	
	/**
	 * Minor-number bytes go first and major-number bytes follow in an 8-byte buffer; if the two
	 * total fewer than 8 bytes the rest stays zero.
	 */
	public long getUniqueId(){
		byte[] uniqueid = new byte[8];
		System.arraycopy(getMinorNumber(), 0, uniqueid, 0, getMinorNumber().length);
		System.arraycopy(getMajorNumber(), 0, uniqueid, getMinorNumber().length, getMajorNumber().length);
		return Tool.getLong(uniqueid, 0, 8);
	}
	
	public int getState(){
		return getIntValue("DeviceState");
	}
	
	 /*
     *	Checks if the LUN is free (not in use)
     */
    public boolean isFree() {
    	if((getState() & 1) == 1 )
    		return false;
    	else
    		return true;
    }	
    
    /**
     * Bit 0 means used, bit 1 OK versus failure, bit 2 passive; for example, state 7 gives "Device
     * used, OK, Passive, ", state 1 gives "Device used, Failure," and state 0 gives "Device not
     * used,".
     */
    public String getStateString(){
    	String ret="";
    	if((getState() & 1) == 1 ){
			ret += "Device used,";
		    if((getState() & 2) == 2 )
		    	ret += " OK,";
		    else
		    	ret += " Failure,";
			if((getState() & 4) == 4 )
				ret += " Passive, ";
		}
		else
			ret += "Device not used,";
    	
    	return ret;
    }
    
    /*
     *	Checks only whether the device is in use, regardless of the failed status
     */
    public boolean isDeviceUsed() {
    	if((getState() & 1) == 1 )
    		return true;
    	else
    		return false;
    }	
    
    public int getDevFailedCount(){
    	return getIntValue("DeviceFailedCount");
    }
    
    public long getDevSize(){
    	long Size = getLongValue("DeviceSize");
    	// Shifts right 20 bits, dividing by 1,048,576 and truncating, so 3,145,728 becomes 3.
    	Size = Size >> 20;
    	return Size;
    }
    
    /**
     * For a 16-character serial "1234560000000703", characters 6 to 13 ("00000007") give 7; in the
     * 22-character layout characters 14 to 21 are used instead. Shorter serials raise
     * StringIndexOutOfBoundsException.
     */
    public int getLunLDId(){
    	if(supportSnapshot()){
    		return Integer.valueOf(getLunSN().substring(14, 22),16);
    	}else{
    		return Integer.valueOf(getLunSN().substring(6, 14),16);    		
    	}
    }
    
    /**
     * With the serial "1234560000000703", characters 14 and 15 ("03") give 3; in the 22-character
     * layout characters 6 to 13 hold the index.
     */
    public int getLunPartIdx() {
	
    	if(supportSnapshot()){
    		return Integer.valueOf(getLunSN().substring(6, 14),16);
    	}else{
    		return Integer.valueOf(getLunSN().substring(14, 16),16);
    	}
    }
    
    /**
     * The first six hex characters, so "123456..." gives 0x123456, which is 1,193,046.
     */
    public int getLunUid(){
    	return Integer.valueOf(getLunSN().substring(0, 6),16);
    }
    
    
    /**
     * Only an exact length of 22 selects the snapshot layout; any other length uses the
     * 16-character slicing.
     */
    public boolean supportSnapshot(){
    	if(getLunSN().length() == 22)
    		return true;
    	return false;    		
    }
    
    public String getLunSN(){
    	String rc = "";
    	
		int index = getKeyIndex("LunSerialNumber");
		int offset = values[index][0];
		int len = values[index][1];
		int temp=0;
		
		// temp counts loop steps until Tool.getInt reads zero, capped at the field length, so a
		// field with no zero keeps its full length and a leading zero yields "".
		for( int i=1; (i<=len) && (Tool.getInt(source, (offset++), i) != 0 ); i++ ){
			temp = i;
		}
		rc = String.valueOf(getStringValue("LunSerialNumber")).substring(0, temp);
		return rc;
    }
    
    public String getDevPathName(){
    	String rc = "";
    	
		int index = getKeyIndex("DevicePathName");
		int offset = values[index][0];
		int len = values[index][1];
		int temp=0;
		
		for( int i=1; (i<=len) && (Tool.getInt(source, (offset++), i) != 0 ); i++ ){
			temp = i;
		}
		
		rc = String.valueOf(getStringValue("DevicePathName")).substring(0, temp);
		return rc;
    }
    
    
	@Override
	public String toString(){
		return "S/N: 0x"+getLunSN()+", Dev: "+getDevPathName();
	}
}
