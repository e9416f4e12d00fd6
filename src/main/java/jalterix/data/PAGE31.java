/*
 * Reads cache figures from page31.def at data index 4: dirty and total cache block counts and the
 * mode flags, each with a single field read.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE31 extends EIObject {
    public PAGE31(byte[] source, Device device){
        super(source, 4, "page31.def", device);
    }
    public PAGE31() {
        defFile   ="page31.def";
        dataIndex =4;
        initKeys();
    }
    public int getDirtyCacheBlock(){
        return getIntValue("numberofdirtycacheblocks");
    }
    public int getTotalCacheBlock(){
        return getIntValue("totalnumberofcacheblocks");
    }
    public long getMode(){
        return getLongValue("modeflags");
    } 
}
