/*
 * Reads a FRU identification record. Header fields come from named keys. The serial number, part
 * number and manufacturing date sit one after another from IFTDataOffset: 8 bytes of serial, 20
 * bytes of part number, then 8 date characters. Part number and cell source strings are cut at
 * their first zero byte, and both date getters reorder MMDDYYYY text into YYYY-MM-DD.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

/** SAF-TE FRU id data.
*/
public class SafteFruId extends EIObject{
	public SafteFruId(byte[] source, Device dev){
		super(source, 0x190, "SafteFruId.def", dev);
	}

	public SafteFruId(){
		super();
		defFile = "SafteFruId.def";
		dataIndex = 0x190;
		initKeys();
	}

	public int getVendorVersion(){
		int ver = getIntValue("VendorVersion");
		return ver;
	}

	public int getIFTVersion(){
		int ver = getIntValue("IFTVersion");
		return ver;
	}
	
	public int getChecksum(){
		return getIntValue("Checksum");
	}

	public int getIFTDataOffset(){
		return getIntValue("IFTDataOffset");
	}
	
	public int getCapacity(){
		return getIntValue("Capacity");
	}
	public String getCapacityString(){
		// Gives upper-case hex with a 0X prefix, so 255 becomes "0XFF".
		return "0X"+Integer.toHexString(getIntValue("Capacity")).toUpperCase();
	}
	
	public String getCellSource(){
		String rc = null;
		int index = getKeyIndex("CellSource");
		int offset = values[index][0];
		int len = values[index][1];
		int temp=0;
		// Counts the leading non-zero bytes of the CellSource field, whose offset and length come
		// from values[index]; the first zero byte ends the text.
		for(int i=1;i<=len;i++){
			if(Tool.getInt(source, offset++, 1) != 0){
				temp = i;
			}else{
				break;
			}
		}
		rc = String.valueOf(this.getStringValue("CellSource")).substring(0,temp);
		return rc;
	}
	
	public String getCellQty(){
		return Integer.toHexString(getIntValue("CellQty")).toUpperCase();
	}
	

	public String getCellMfgDate(){
		String rc = null;
		int index = getKeyIndex("CellMfgDate");
		int offset = values[index][0];
		int len = values[index][1];
		
		// Characters 0-1 are the month, 2-3 the day and 4-7 the year; a field shorter than 8
		// characters makes substring throw.
		rc = String.valueOf(this.getStringValue("CellMfgDate")).substring(0,len);
		
		String YYYY = rc.substring(4,8);
		String MM = rc.substring(0,2);
		String DD = rc.substring(2,4);
		return YYYY + "-" + MM + "-" + DD;
	}
	
	public String getSNString(){
		String sn = Long.toHexString(getSN()).toUpperCase();
		// Pads to 16 hex digits by prefixing 16 zeros and keeping the last 16 characters, so
		// 0x1A2B gives "0X0000000000001A2B".
		if(sn.length() < 16){
			sn = ("0000000000000000" + sn).
			substring(sn.length(),16+sn.length());
		}
		return "0X" + sn;	
	}
	
	public long getSN(){
		long rc = 0;
		int len = 8;
		rc = Tool.getLong(source, this.getIFTDataOffset(), len);
		return rc;
	}
	
	public String getPartNumberString(){
		int temp=0;
		int len = 20;
		int offset = this.getIFTDataOffset() + 8;
		// The part number takes up to 20 bytes after the serial and stops at the first zero byte;
		// if all 20 bytes are non-zero, all are kept.
		for(int i=1;i<=len;i++){
			if(Tool.getInt(source, offset++, 1) != 0){
				temp = i;
			}else{
				break;
			}
		}

		String pn = new String(Tool.getByte(source, this.getIFTDataOffset()+ 8, temp));
		return pn;
	}
	
	public String getMfgDate(){
		// The date follows the 8-byte serial and the 20-byte part number, at IFTDataOffset+28.
		String rc = new String(Tool.getByte(source, this.getIFTDataOffset()+ 8 + 20, 8));
		String YYYY = rc.substring(4,8);
		String MM = rc.substring(0,2);
		String DD = rc.substring(2,4);
		return YYYY + "-" + MM + "-" + DD;	
	}
}
