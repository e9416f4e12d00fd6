/*
 * Parses a run of string pairs out of a raw record, starting 4 bytes into the source, with the
 * total byte length taken from the TotalStringsListLength field. Each pair becomes a two-element
 * String array in the public list.
 */
package jalterix.data;

import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

public class channelInterfaceChipAttributeList extends EIObject{

	byte[] listByteArray;
	public ArrayList list = new ArrayList();
	public channelInterfaceChipAttributeList(byte[] source, Device device) {
		super(source, 29, "channelInterfaceChipAttributeList.def", device);
		jbInit();
	}
	
	// Splits the raw list into pairs of strings, each entry prefixed by two 2-byte lengths
	private void jbInit(){
		// Clearing first means that running the parse again replaces the entries instead of adding
		// to them.
		list.clear();
		listByteArray = Tool.getByte(source, 4, getTotalStringsListLength());
		int index = 0, temp = 0, AISL = 0, ACSL = 0;
		while (index < getTotalStringsListLength())
		{
			AISL = 0;
			ACSL = 0;
			temp = 0;
			temp = Tool.getInt(listByteArray, index, 2);
			ACSL = Tool.getInt(listByteArray, index + 2, 2);
			// The first length is used for the first string and the second length for the second,
			// which starts right after the first.
			AISL = temp;
			String[] tmpStr = new String[2];
			tmpStr[0] = new String(Tool.getByte(listByteArray, index + 4, AISL));
			tmpStr[1] = new String(Tool.getByte(listByteArray, index + 4 + AISL, ACSL));
			
			list.add(tmpStr);
			
			// Each step skips 4 length bytes plus both strings, so lengths 3 and 5 move the index
			// forward by 12.
			index += AISL + ACSL + 4;
		}
	}
	
	/**
	 * Returns the same list object as the public field, not a copy.
	 */
	public ArrayList getStringArrayList(){
		return list;
	}
	
	public int getTotalStringsListLength(){
		return this.getIntValue("TotalStringsListLength");
	}
}
