/*
 * Holds descriptive fields of a host bus adapter and fills them in parseData from a buffer of
 * length-prefixed strings starting at byte 10, with an 8-byte node WWN between the model
 * description and the symbolic name. The port-count constructor sizes hbaport with empty slots for
 * callers to fill.
 */
package jalterix.data;

import tool.Tool;

public class HBAcard {
	public int numberofPorts;
	public String Manufacturer = "";
	public String SerialNumber = "";
	public String Model = "";
	public String ModelDesc = "";
	/**
	 * Eight zero bytes until parseData replaces them.
	 */
	public byte NodeWWN[] = new byte[8];
	public String NodeSymName = "";	
	public String HardwareVersion ="";
	public String DriverVersion = "";	
	public String OptionROMVersion = "";
	public String FirmwareVersion = "";
	public String VendorSpecificID = "";
	public String DriverName = "";
	
	/**
	 * null after the no-argument constructor; sized to numberofPorts by the other one.
	 */
	public HBAport[] hbaport;
	
	public HBAcard(){
	}
	
	
	public HBAcard(int portCount){
		numberofPorts=portCount;

		hbaport = new HBAport[numberofPorts];
		for(int i=0; i<numberofPorts; i++ ){
			hbaport[i] = null;
		}
	}
	
	// string fields are stored as a 2-byte length followed by the bytes
	public void parseData(byte[] data){
		// Bytes 0 to 9 are skipped. If the Manufacturer length at offset 10 is 5, its text is
		// bytes 12 to 16 and the next length is read at 17.
		int offset=10;
		int len = Tool.getInt(data,offset,2);
		Manufacturer = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		SerialNumber = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		Model = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		ModelDesc = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		// The WWN has no length prefix; it is always 8 bytes, and the next prefix follows
		// immediately after it.
		NodeWWN = Tool.getByte(data, offset,8);
		offset +=8;
		len = Tool.getInt(data,offset,2);
		NodeSymName = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		HardwareVersion = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		DriverVersion = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		OptionROMVersion = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		FirmwareVersion = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		VendorSpecificID = new String(Tool.getByte(data, offset+2, len));
		offset += (len+2);
		len = Tool.getInt(data,offset,2);
		DriverName = new String(Tool.getByte(data, offset+2, len));
		// Field order is fixed, so each offset depends on every length before it; a wrong length
		// shifts all later fields.
		offset += (len+2);
	}
}
