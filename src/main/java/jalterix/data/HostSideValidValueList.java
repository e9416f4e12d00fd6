/*
 * Decodes a list of value sets from a raw buffer. Field positions are looked up through EIObject
 * against the hostSidevalidvaluelist definition. The constructor reads the set width and the set
 * count, then initValues decodes each entry three ways: as an int, as a hex string, and as a long
 * split into three bit fields. The bit fields are stored as strings in valueCountMap. The getters
 * return the internal arrays and map themselves.
 */
package jalterix.data;

import jalterix.Device;

import java.util.HashMap;

import tool.Tool;

public class HostSideValidValueList extends EIObject{

    int Bytespervalueset;
    int numOfValue;
    int [] listValue;
    long [] cylinderValueList;
    String [] typeListValue;
    HashMap  valueCountMap = new HashMap();
    public HostSideValidValueList(byte [] source,Device device){
        super(source,24,"hostSidevalidvaluelist.def",device);
        Bytespervalueset = getIntValue("Bytespervalueset");
        numOfValue =  getIntValue("NumberofValueSetsinList");
        initValues();
    }
    public void initValues(){
    listValue = new int [numOfValue];
    typeListValue = new String[numOfValue];
    cylinderValueList = new long[numOfValue];
    // The list starts right after the default value set, and entry i is at base +
    // i*Bytespervalueset. For example, with the default at 40 and 4 bytes per set, the entries are
    // at 44, 48, 52 and so on.
    int base = getKeyValue("DefaultValueSet",0)+Bytespervalueset;
    // The hex strings start one byte later but keep the full width, so each covers the last
    // Bytespervalueset-1 bytes of its entry plus the first byte of the next.
    int periTypeBase = getKeyValue("DefaultValueSet",0)+Bytespervalueset+1;
    for(int i=0;i<numOfValue;i++){
    listValue[i] = Tool.getInt(this.source,base+i*Bytespervalueset,Bytespervalueset);}
    for(int i=0;i<numOfValue;i++){
    typeListValue[i] = Tool.getHexBytesString(this.source,periTypeBase+i*Bytespervalueset,Bytespervalueset);}
    for(int i=0;i<numOfValue;i++){
    String [] value = new String[3];
    cylinderValueList[i] = Tool.getLong(this.source,base+i*Bytespervalueset,Bytespervalueset);
    value = getCylinderValue(cylinderValueList[i]);
    // Map keys are 1-based Integers, so entry i is stored under i+1.
    valueCountMap.put(new Integer (i+1),value);}
 }
 /**
  * Bits 28 and up give e, and the first item is 1<<(7+e) when that exceeds 256, otherwise 0. Bits
  * 14–27 and bits 0–13 give the other two items. For example, 0x20008005 gives e=2, which yields
  * "512", "2" and "5".
  */
 private String[] getCylinderValue(long source) {
     int cylinderCount = 1 << (7 + Integer.parseInt(String.valueOf(((source & ~0xFFFFFFFL) >> 28)))) > 256 ? (1 << (7 +  Integer.parseInt(String.valueOf(((source & ~0xFFFFFFFL) >> 28)))))  : 0;
     String[] itemStrings = new String[3];
     itemStrings[0] = String.valueOf(cylinderCount);
     itemStrings[1] = String.valueOf(((source & 0xFFFC000L) >> 14));
     itemStrings[2] = String.valueOf((source & 0x3FFFL));
     return  itemStrings;
  }
  public int getBaseIndex() {
        return getIntValue("BaseIndex");
    }

    public int getDefaultIndex() {
        return getIntValue("DefaultIndex");
    }

    public int getBytePerValue(){
        return Bytespervalueset ;
    }
    public int getNumberfValue(){
        return numOfValue ;
    }
    /**
     * Unlike the list entries, this reads at the DefaultValueSet offset itself.
     */
    public int getDefaultValue(){
        return  Tool.getInt(this.source,getKeyValue("DefaultValueSet",0),this.Bytespervalueset);
    }

    public String getDefaultValueString(){
    return  Tool.getHexBytesString(this.source,getKeyValue("DefaultValueSet",0),this.Bytespervalueset);
    }

    public int[] getValueList() {
        return  listValue;
    }
     public String[] getTypeValueList() {
        return  typeListValue;
    }
    public long [] getcylinderValueList() {
        return  cylinderValueList;
    }
    public HashMap getvalueCountMap() {
        return valueCountMap;
    }
}
