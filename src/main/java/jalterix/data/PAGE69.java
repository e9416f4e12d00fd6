/*
 * Reads a block of address entries from a byte buffer; the block starts at the offset held in
 * ISNSO and spans the byte count held in ISNSL. getIPs uses one flag bit to decide whether entries
 * are IPv6 (20 bytes each) or IPv4 (8 bytes each). It then appends each entry's address, found 4
 * bytes into the entry, to the shared Data list as a string. addEntryToData goes the other way,
 * checking an address string and laying it out in the entry format.
 */
package jalterix.data;

import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

/** Page 69 data.
*/
public class PAGE69 extends EIObject{
	public PAGE69(byte[] source, Device dev){
		super(source,0x13,"page69.def", dev);
	}
	
	public PAGE69(){
		super();
		defFile = "page69.def";
		dataIndex = 0x13;
		initKeys();
	}
	
	/**
	 * Holds the address strings collected by getIPs; each call appends, so two calls without
	 * clearData in between list every address twice.
	 */
	ArrayList Data = new ArrayList();
	
	public int getMode(){
		return getIntValue("ModeFlags");
	}
	public int getISNSLength(){
		return getIntValue("ISNSL");
	}
	public int getISNSOffset(){
		return getIntValue("ISNSO");
	}
	
	public void clearData(){
		Data.clear();
	}
	public void getIP(boolean isIPv6, int index){
		if(isIPv6){
			Tool.getIPStringV6Compatible(Tool.getByte(source, getISNSOffset()+index*20/*info start*/, 20));
		}else{
			System.out.println("asdf="+source);
			Tool.getIPStringV6Compatible(Tool.getByte(source, getISNSOffset()+index*8/*info start*/, 8));
		}
	}
	public void getIPs(){
		boolean isIPv6 = false;
		// The flag is bit 0 of the byte at ISNSO+3, which is byte 3 of the first entry;
		// addEntryToData writes 1 there for IPv6 and 0 for IPv4.
		if ((getIntValue((getISNSOffset()+2) + 1/*ipFlag*/, 1) & 0x1) == 1) {
			//IPv6
			isIPv6 = true;
		} else {
			//IPv4
			isIPv6 = false;
		}

		// Integer division drops any partial entry, so ISNSL = 40 gives 5 IPv4 entries or 2 IPv6
		// entries.
		int cnt = getISNSLength()/(isIPv6?20:8);
		
		getIP(false,0);
		getIP(false,1);
		
		if (isIPv6) {//IPv6 entries
			for (int i=0;i<cnt;i++) {				
				// Each 20-byte entry holds a 16-byte address after 4 header bytes, so entry 2 is
				// read from ISNSO+44.
				Data.add(Tool.getIPStringV6Compatible(Tool.getByte(source, getISNSOffset()+i*20+4/*address*/, 16)));
			}
		} else {//IPv4 entries
			for (int i=0;i<cnt;i++) {				
				Data.add(Tool.getIPStringV6Compatible(Tool.getByte(source, getISNSOffset()+i*8+4/*address*/, 4)));
			}						
		}
		System.out.println ("data="+Data);
	}
	
	/**
	 * Builds an address entry from the given IP string.
	 * @param isIPv6 whether the address is IPv6
	 * @param LogicalChlNum logical channel number (unused)
	 * @param IP the address string
	 * @return false if the address has the wrong number of dots
	 */
	public boolean addEntryToData(boolean isIPv6, int LogicalChlNum, String IP){
		int dotNum = 0;
		for (int i=0;IP.indexOf('.',i)>0;i=IP.indexOf('.',i)+1) dotNum++;
		if(isIPv6){
			if(dotNum!=15){
				return false;
			}
			byte[] data = new byte[20];
			byte[] tmpData = new byte[16];
			tmpData = Tool.getIpByteV6Compatible(IP);
			// Header bytes 0-1 are 0, byte 2 is 4 and byte 3 is 1; the 16 address bytes then go
			// into bytes 4-19 in reverse, tmpData[15] first.
			Tool.setValue(data, 0, 0, 2);
			Tool.setValue(data, 4, 2, 1);
			Tool.setValue(data, 1, 3, 1);
			Tool.setValue(data, tmpData[15], 4, 1);
			Tool.setValue(data, tmpData[14], 5, 1);
			Tool.setValue(data, tmpData[13], 6, 1);
			Tool.setValue(data, tmpData[12], 7, 1);
			Tool.setValue(data, tmpData[11], 8, 1);
			Tool.setValue(data, tmpData[10], 9, 1);
			Tool.setValue(data, tmpData[9], 10, 1);
			Tool.setValue(data, tmpData[8], 11, 1);
			Tool.setValue(data, tmpData[7], 12, 1);
			Tool.setValue(data, tmpData[6], 13, 1);
			Tool.setValue(data, tmpData[5], 14, 1);
			Tool.setValue(data, tmpData[4], 15, 1);
			Tool.setValue(data, tmpData[3], 16, 1);
			Tool.setValue(data, tmpData[2], 17, 1);
			Tool.setValue(data, tmpData[1], 18, 1);
			Tool.setValue(data, tmpData[0], 19, 1);
		}
		else{
			if(dotNum!=3){
				return false;
			}
			
			byte[] data = new byte[8];
			byte[] tmpData = new byte[4];
			tmpData = Tool.getIpByteV6Compatible(IP);
			Tool.setValue(data, 0, 0, 2);
			Tool.setValue(data, 1, 2, 1);
			Tool.setValue(data, 0, 3, 1);
			Tool.setValue(data, tmpData[3], 4, 1);
			Tool.setValue(data, tmpData[2], 5, 1);
			Tool.setValue(data, tmpData[1], 6, 1);
			Tool.setValue(data, tmpData[0], 7, 1);			
		}
		return true;
	}
	
	public static void main(String arg[]){
		
	}
}
