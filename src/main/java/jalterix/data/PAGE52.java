/*
 * Reads redundant-controller settings from a page record held by EIObject, using named fields from
 * page52.def and raw reads at positions relative to the configurability parameter block offset.
 * Both constructors use data index 7 and the same definition file.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE52 extends EIObject {
    public PAGE52(byte[] source, Device device){
        super(source, 7, "page52.def", device);        
    }
    public PAGE52() {
        defFile   ="page52.def";
        dataIndex =7;
        initKeys();
    }
    public int getCurrentRedundantConCfg(){
        return getIntValue( "CurrentRedundantControllerConfiguration");
    }
    public int getCurrentRedundantConMode(){
        return getIntValue( "CurrentRedundantControllerModeFlags");
    }
    public int getCurrentRedundantConRccChannelType(){
		return getIntValue( "CurrentRedundantControllerCommunicationChannelType");
	}
	
    public boolean enableRedundant(){
        int redundant = 
            getIntValue( "CurrentRedundantControllerConfiguration");
        // Zero, or all three low bits set (as in 0x7 or 0xF), counts as not redundant; 0x1 gives
        // true.
        if ( redundant== 0 || (redundant&0x7)==0x7 ) {
            return false;
        } else {
            return true;
        }
    }
    
    public int getNumOfRcc(){
    	int CPBO = getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
    	// The controller count is the single byte four past the block start.
    	return getIntValue(CPBO+4, 1);
    }
    
    public int getRccBitmap(){
    	int CPBO = getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
    	return getIntValue(CPBO+6, 2);    	
    }
    
    public byte[] getSupportRCC(){
    	int CPBO = getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
    	// Each entry takes two bytes, so a count of 3 reads 6 bytes starting eight past the block
    	// start.
    	return getByteValue(CPBO+8, 2 * getNumOfRcc());    	
    }
    
    public boolean getModeConfigurable(int mask){
    	int CPBO = getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
    	int mode = getIntValue(CPBO, 4);
        // True only when the masked bits of the four-byte word at the block start form a positive
        // value.
        if((mode & mask) > 0){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean isAssignByCtlrRole() {

		// Bit 0x100 set means assignment is not by controller role.
		if ((getCurrentRedundantConMode() & 0x100) > 0)
			return false;
		else
			return true;

	}

	public boolean isAutoAssignLd() {
		if ((getCurrentRedundantConMode() & 0x200) > 0)
			return true;
		else
			return false;
    }
    
}
