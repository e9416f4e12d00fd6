/*
 * Reads host-side settings from page61.def at data index 8: queued I/O limits, LUN counts,
 * peripheral device fields, LUN connection limits and mode flags. LUN counts are stored as
 * exponents and decoded to powers of two. Two index getters turn power-of-two values back into
 * their exponents.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE61 extends EIObject {
    public PAGE61(byte[] source, Device device){
        super(source, 8, "page61.def", device);        
    }
    public PAGE61() {
        defFile   ="page61.def";
        dataIndex =8;
        initKeys();
    }
    public long getMode(){
        return getLongValue("ModeFlags");
    }
    public int getMaxHostQueCount(){
        int v = getIntValue("MaximumSupportedMaximumHostQueuedIOCount");
        return v;
    }
    public int getMinHostQueCount(){
        int v = getIntValue("MinimumSupportedMaximumHostQueuedIOCount");
        return v;
    }
    public int getDefaultHostQueCount(){
        int v = getIntValue("DefaultMaximumHostQueuedIOCount");
        return v;
    }
    public int getCurrentHostQueCount(){
        int v = getIntValue("CurrentMaximumHostQueuedIOCount");
        return v;
    }
    public int getMaxLuns(){
        int v = getIntValue("MaximumLUNsperHostSCSIID");
        // A stored value v means 2^(v-1) LUNs, so 4 gives 8 and 0 gives 0. The min, default and
        // current getters below decode the same way.
        return v==0?0:(1<<(v-1)); 		
    }
    public int getMinLuns(){
        int v =  getIntValue("MinimumLUNsperHostSCSIID");
        return v==0?0:(1<<(v-1));
    }
    public int getDefaultLuns(){
        int v =  getIntValue("DefaultLUNsperHostSCSIID");
        return v==0?0:(1<<(v-1));
    }
    public int getCurrentLuns(){
        int v = getIntValue("CurrentLUNsperHostSCSIID");
        return v==0?0:(1<<(v-1));
    }
    public int getFibreConnOpt(){
        // Takes bits 4 and 5 of the mode flags, so flags 0x25 give 2.
        return ( getIntValue("ModeFlags") & 0x30 )>>4; 
    }
    public int getPeripheralDeviceModesFlags(){
        return getIntValue("PeripheralDeviceModesFlags");
    }
    public int getPeripheralDeviceType(){
        return getIntValue("PeripheralDeviceType");
    }
    public int getCylinderHeadSectorMappingIndex(){
        return getIntValue("CylinderHeadSectorMappingIndex");
    }
    public int getMaximumConcurrentHostLUNConnections(){
    	return getIntValue("MaximumConcurrentHostLUNConnections");    	
    }
    
    public int getNumberOfReservedIOResourcesperHostLUNConnection(){
    	return getIntValue("NumberOfReservedIOResourcesperHostLUNConnection");    	
    }
    
    public int getMaxConcurrentHostLUNConnectIndex(){
    	// Looks for i with 2^i equal to the value, so 8 gives 3. The values 0 and 1, and any value
    	// that is not a power of two, all give 0.
    	int value = getIntValue("MaximumConcurrentHostLUNConnections");
    	int rc = 0;
    	
    	for(int i=0; i<value ; i++){
    		if((1<<i) == value){
    			rc = i;
    			break;
    		}
    	}
    	
    	return rc;    	
    }
    
    public int getReservedIOResourcesperHostLUNConnectIndex(){
    	// Same search as the previous method, so 16 gives 4.
    	int value = getIntValue("NumberOfReservedIOResourcesperHostLUNConnection");
    	int rc = 0;
    	
    	for(int i=0; i<value ; i++){
    		if((1<<i) == value){
    			rc = i;
    			break;
    		}
    	}
    	
    	return rc;    		    	
    }
}
