/*
 * Decodes a device statistics record and, once the parent has loaded eonpathDevStats.def, reads
 * MemberDeviceCount and splits the bytes after a 16-byte header into 32-byte slices, one
 * EonPathMemberDevStats per member, kept in memberDevStats.
 */
package jalterix.data;

import jalterix.Agent;

import java.util.ArrayList;

import tool.Tool;

public class EonPathDevStats extends EIObject {
	
	public ArrayList memberDevStats = new ArrayList();
	
	Agent agent;
	
	public EonPathDevStats(byte[] src, Agent agent){
		super(src, EIObject.EONPATH_DEV_STATS, "eonpathDevStats.def", agent);
		this.agent = agent;
		// Must follow super() because the count is read through the key table that super() loads.
		initMemberDevStats();
		
	}
	
	
	public int getMajorNumber(){
		return getIntValue("DeviceMajorNumber");
	}
	
	public int getMinorNumber(){
		return getIntValue("DeviceMinorNumber");
	}
	
	public int getMemberDeviceCount(){
		return getIntValue("MemberDeviceCount");
	}
	
	public void initMemberDevStats(){
		int count = getMemberDeviceCount();
		// member entries follow a 16-byte header, 32 bytes each
		byte memDevStats[] = Tool.shiftByte(source, 16);
		// For a count of 3, slices start at bytes 0, 32 and 64 of the buffer after the header.
		for(int i=0; i< count; i++){
			memberDevStats.add(new EonPathMemberDevStats(Tool.getByte(memDevStats, i*32, 32), this.agent));
		}
	}
	
	@Override
	public String toString(){
		return "memberDevStats "+memberDevStats;
	}
	
}
