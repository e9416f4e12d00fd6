/*
 * Exposes rebuild priority indices, write-verify flags, the maximum drive response timeout, the AV
 * option list and the mode flags from page41.def at data index 5, each with a single field read.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE41 extends EIObject {
    public PAGE41(byte[] source, Device device){
        super(source, 5, "page41.def", device);        
    }
    public PAGE41() {
        defFile   ="page41.def";
        dataIndex =5;
        initKeys();
    }
    public long getMode(){
        return getLongValue("ModeFlags");
    }
    public int getMaxRebuildPriIndex(){
        // Maximum, minimum, default and current priority are separate fields, and none of them is
        // checked against the others here.
        return getIntValue("MaximumSupportedRebuildPriorityIndex");
    }
    public int getMinRebuildPriIndex(){
        return getIntValue("MimimumSupportedRebuildPriorityIndex");
    }
    public int getDefaultRebuildPriIndex(){
        return getIntValue("DefaultRebuildPriorityIndex");
    }
    public int getCurrentRebuildPriIndex(){
        return getIntValue("CurrentRebuildPriorityIndex");
    }
    public int getWriteVeriMode(){
        return getIntValue("Write-VerifyModeFlags");
    }
    public int getMaximumDriveResponseTimeout(){
        return getIntValue("MaximumDriveResponseTimeout");
    }
    public int getAVOptimizationValidOptionDescList(){
    	return getIntValue("AVOptimizationValidOptionDescList");    	
    }
}
