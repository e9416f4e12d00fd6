/*
 * Decodes a list of option entries from a descriptor byte buffer into parallel arrays and a map
 * from option index to value text. The constructor reads the entry count through the base class
 * and then walks the records in sequence.
 */
package jalterix.data;

import jalterix.Device;

import java.util.HashMap;

import tool.Tool;

public class AvOptimizationDescriptor extends EIObject{
	int numOfEntries;
	int[] listLength,listOpIdx;
	String[] listValue;
	HashMap avOpMap= new HashMap();
	
	public AvOptimizationDescriptor(byte[] source, Device device){
		super(source, 23, "AvOptimizationDescriptor.def", device);
		numOfEntries = getIntValue("NumberOfEntriesInList");
		initValues();
	}
	
	public int getOpsetMediaScanScheduletionIndex(){
		return getIntValue("OptionIndex");
	}
	
	/**
	 * Each record has a 1-byte option index, a 2-byte length and that many bytes of text, starting
	 * at offset 4.
	 */
	public void initValues(){
		listLength = new int[numOfEntries];
		listOpIdx = new int[numOfEntries];
		listValue = new String[numOfEntries];
		
		int base=4;
		for (int i=0; i<numOfEntries; i++){
			listOpIdx[i] = Tool.getInt(source, base, 1);
			listLength[i] = Tool.getInt(source, base+1, 2);
			listValue[i] = new String(Tool.getByte(source, base+1+2, listLength[i]));
			// The next record starts 3 + length bytes later; for example a 5-byte value moves base
			// from 4 to 12.
			base += 3 + listLength[i];
			// If an option index appears twice, the map keeps the later value, while the arrays
			// keep both entries.
			avOpMap.put(new Integer(listOpIdx[i]), String.valueOf(listValue[i]));	
		}
	}
	public String[] getValueList(){
		return listValue;
	}
	public int[] getOpIdx(){
		return listOpIdx;
	}
	public HashMap getAvOpMap(){
		return avOpMap;
	}
}
