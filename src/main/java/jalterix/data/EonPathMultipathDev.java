/*
 * Decodes a multipath device record with the same unique-id building and serial-number slicing as
 * EonPathLun, plus load-balance policy, device count and a display name. It also holds the
 * EonPathLun paths grouped under it in LUNs, filled through insertLUN and emptied through
 * clearLUNs.
 */
package jalterix.data;

import jalterix.Agent;

import java.util.ArrayList;

import tool.Tool;

public class EonPathMultipathDev extends EIObject {
	
	public ArrayList LUNs = new ArrayList();
	/**
	 * Stays -1 unless a caller assigns it; nothing in this class sets it.
	 */
	public int index = -1;
	/*
	 *  Description: Default Multipath Policy Type
 		0 = failover
 		1 = minimum queue depth
 		2 = Round Robin
 		3 = Vendor-Specific
 		4 = unknown
	 */
	public static final int DEF_POLICY_FAILOVER = 0;
	public static final int DEF_POLICY_MINI_QUEUE = 1;
	public static final int DEF_POLICY_ROUND_ROBIN = 2;
	public static final int DEF_POLICY_VENDOR = 3;
	public static final int DEF_POLICY_UNKNOW = 4;
	
	public EonPathMultipathDev(byte[] src, Agent agent){
		super(src, EIObject.EONPATH_MD, "eonpathMultipathDev.def", agent);
		
	}
	
	public byte[] getMajorNumber(){
		return getByteValue("DeviceMajorNumber");
	}
	
	public byte[] getMinorNumber(){
		return getByteValue("DeviceMinorNumber");
	}
	
	/**
	 * Built the same way as EonPathLun.getUniqueId: minor bytes first, then major, with unused
	 * bytes left zero.
	 */
	public long getUniqueId(){
		byte[] uniqueid = new byte[8];
		System.arraycopy(getMinorNumber(), 0, uniqueid, 0, getMinorNumber().length);
		System.arraycopy(getMajorNumber(), 0, uniqueid, getMinorNumber().length, getMajorNumber().length);
		return Tool.getLong(uniqueid, 0, 8);
	}
	
	public int getLoadBalancePolicy(){
		return getIntValue("LoadBalancePolicy");
	}
	
	public String getLBString(){
		String ret="";
		    
		// Codes outside 0 to 4 match no case and return "".
		switch(getLoadBalancePolicy()){
			case DEF_POLICY_FAILOVER:
				ret="FAIL OVER";
			    break;
		    case DEF_POLICY_MINI_QUEUE:
		    	ret="MINI QUEUE";
			    break;
		    case DEF_POLICY_ROUND_ROBIN:
		    	ret="ROUND ROBIN";
			    break;
		    case DEF_POLICY_VENDOR:
		    	ret="MINI QUEUE";
			    break;
		    case DEF_POLICY_UNKNOW:
		    	ret="UNKNOWN";
			    break;
		    default:
		    	break;
		}
    	return ret;
	}
    
    public int getDevFailedCount(){
    	return getIntValue("DeviceFailedCount");
    }
    
    public int getDevDeviceCount(){
    	return getIntValue("DeviceCount");
    }
    
    public long getDevSize(){
    	long Size = getLongValue("DeviceSize");
    	Size = Size >> 20;
    	return Size;
    }
    
    /**
     * For a 16-character serial, characters 6 to 13 are the id; for exactly 22 characters,
     * characters 14 to 21. Eight hex digits above 7FFFFFFF raise NumberFormatException.
     */
    public int getLunLDId(){
    	if(supportSnapshot()){
    		return Integer.valueOf(getLunSN().substring(14, 22),16);
    	}else{
    		return Integer.valueOf(getLunSN().substring(6, 14),16);    		
    	}
    }
    
    /**
     * For a 16-character serial the index is characters 14 and 15; for a 22-character one it is
     * characters 6 to 13.
     */
    public int getLunPartIdx() {
	
    	if(supportSnapshot()){
    		return Integer.valueOf(getLunSN().substring(6, 14),16);
    	}else{
    		return Integer.valueOf(getLunSN().substring(14, 16),16);
    	}
    }
    
    public int getLunUid(){
    	return Integer.valueOf(getLunSN().substring(0, 6),16);
    }
    
    
    /**
     * Decides which slicing layout the id and index getters use.
     */
    public boolean supportSnapshot(){
    	if(getLunSN().length() == 22)
    		return true;
    	return false;    		
    }
    
    /**
     * Appends without checking for duplicates, so inserting the same LUN twice lists it twice.
     */
    public void insertLUN(EonPathLun lun){
    	LUNs.add(lun);
    }
    
    public void clearLUNs(){
    	LUNs.clear();
    }
    
    /*
     *  Reads the LUN serial number from source; the string ends
     *  at the first '\0' in the field, so its length depends on that.
     */
    public String getLunSN(){
    	String rc = "";
    	
		int index = getKeyIndex("LunSerialNumber");
		int offset = values[index][0];
		int len = values[index][1];
		int temp=0;
		
		// temp stops at the first zero read or at len, whichever comes first.
		for( int i=1; (i<=len) && (Tool.getInt(source, (offset++), i) != 0 ); i++ ){
			temp = i;
		}
		rc = String.valueOf(getStringValue("LunSerialNumber")).substring(0, temp);
		return rc;
    }
    
    public String getDevName(){
    	String rc = "";
    	
		int index = getKeyIndex("DeviceName");
		int offset = values[index][0];
		int len = values[index][1];
		int temp=0;
		
		for( int i=1; (i<=len) && (Tool.getInt(source, (offset++), i) != 0 ); i++ ){
			temp = i;
		}
		rc = String.valueOf(getStringValue("DeviceName")).substring(0, temp);
		
		// The name is rewritten for display, so "PhysicalDrive2" becomes "MPDevice2"; names
		// without that text are returned unchanged.
		if(rc.contains("PhysicalDrive")){
			rc = rc.replace("PhysicalDrive", "MPDevice");
		}
		
		return rc;
    }
    
    
	@Override
	public String toString(){
		return "Multipath Device S/N: 0x"+getLunSN()+", Device Name "+getDevName();
	}
}
