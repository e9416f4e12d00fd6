/*
 * Reads the redundant-controller configuration, event trigger enables and forced shutdown
 * conditions from page51.def at data index 6.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE51 extends EIObject {
    public PAGE51(byte[] source, Device device){
        super(source, 6, "page51.def", device);        
    }
    public PAGE51() {
        defFile   ="page51.def";
        dataIndex =6;
        initKeys();
    }
    public int getRControllerConfig(){
        return getIntValue( "RedundantControllerConfiguration");
    }
    public boolean getEventTrigger(int index){
        // Tests the bit at position index in the enable mask. For example, index 2 checks 0x4.
        if ((getIntValue( "EventTrigerOperationEnables") & (1<<index))> 0 ) {
            return true;
        } else {
            return false;
        }
    }
    public int getFControllerShutConditions(){
        return getIntValue("ForceControllerShutdownConditions");
    }
}
