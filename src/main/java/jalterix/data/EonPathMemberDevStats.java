/*
 * Reads one of the 32-byte member slices built by EonPathDevStats through the
 * eonpathMemberDevStats.def layout, exposing device numbers, request count and read and write byte
 * totals.
 */
package jalterix.data;

import jalterix.Agent;

public class EonPathMemberDevStats extends EIObject {
	
	public EonPathMemberDevStats(byte[] src, Agent agent){
		super(src, EIObject.EONPATH_MEMBER_DEV_STATS, "eonpathMemberDevStats.def", agent);
	}
	
	public int getMajorNumber(){
		return getIntValue("DeviceMajorNumber");
	}
	
	public int getMinorNumber(){
		return getIntValue("DeviceMinorNumber");
	}
	
	public int getRequestsCount(){
		return getIntValue("RequestsCount");
	}
	
	public long getReadBytes(){
		return getLongValue("ReadBytes");
	}
	
	public long getWriteBytes(){
		return getLongValue("WriteBytes");
	}
	
	@Override
	public String toString(){
		return "getReadBytes "+getReadBytes()+", getWriteBytes "+getWriteBytes();
	}
}
