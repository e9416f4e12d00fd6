/*
 * Reads a list of allowed values. The constructor takes the bytes per value and the value count
 * from the header. initValues then reads that many values of that width, starting right after the
 * default value.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

/** Valid value list data.
*/
public class ValidValueList extends EIObject{
	/**
	 * The constructor sets these before calling initValues, which sizes and reads the list from
	 * them.
	 */
	int bytePerValue;
	int numOfValue;
	int[] listValue;
	
	public ValidValueList(byte[] source, Device device){
		super(source,0x16,"validvaluelist.def",device);
		bytePerValue = getIntValue("Bytespervalue");
		numOfValue = getIntValue("NumberofValuesinList");
		initValues();
	}
	
	public void initValues(){
		listValue = new int[numOfValue];
		// With the DefaultValue position at 12, 2 bytes per value and 3 values, the list is read
		// from 14, 16 and 18; a count of 0 leaves an empty array.
		int base = getKeyValue("DefaultValue",0) + bytePerValue;
		for(int i=0;i<numOfValue;i++)
			listValue[i] = Tool.getInt(source,base + i*bytePerValue, bytePerValue);
	}

	public int getBaseIndex(){
		return getIntValue("BaseIndex");
	}
	public int getDefaultIndex(){
		return getIntValue("DefaultIndex");
	}
	public int getDisableIndex(){
		return getIntValue("DisableIndex");
	}
	public int getBytePerValue(){
		return bytePerValue;
	}
	public int getNumberOfValue(){
		return numOfValue;
	}
	public int getDefaultValue(){
		return Tool.getInt(source, getKeyValue("DefaultValue",0), bytePerValue);
	}
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public int[] getValueList(){
		return listValue;
	}
}
