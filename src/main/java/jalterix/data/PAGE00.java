/*
 * Exposes controller identity and capability fields from the page00.def layout at data index 1 as
 * typed values: boot record version, CPU type, cache size, serial number, mode flags, channel
 * counts, memory type and EI spec version. Each getter reads its named field through the inherited
 * EIObject getters.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

public class PAGE00 extends EIObject {
    public PAGE00(byte[] source, Device device){
        super(source, 1, "page00.def", device);
        getEISpecVersion();
    }
    public PAGE00() {
        defFile   ="page00.def";
        dataIndex =1;
        initKeys();
    }
    public String getBRVersion(){
        int major = getIntValue("bootrecordmajorversion");
        int minor = getIntValue("bootrecordminorversion");
        int eng   = getIntValue("BootrecordEngineeringVersion");
        // The engineering number becomes a letter counted from 'A'. Major 1, minor 2 and
        // engineering 3 give "1.2C".
        return major+"."+minor+(char)(eng+(int)'A'-1)  ;
    }
    public String getCPUType(){
        return getStringValue("cputypestring").trim();
    }
    public int getCacheSize(){
        return getIntValue("cachesize");
    }
    public int getSerialNum(){
        return getIntValue("serialnumber");
    }
    public long getMode(){
        return getLongValue("ModeFlags");
    }
    public int getTotalChannelCount(){
        return getIntValue("TotalChannelCount");
    }
    public int getHostChannelCount(){
        return getIntValue("HostChannelCount");
    }
    public int getDriveChannelCount(){
        return getIntValue("DriveChannelCount");
    }
    public int getECCFun(){
        // Keeps only bit 12 of the mode flags, so the result is 0 or 1. Flags 0x1004 give 1.
        return((int)getLongValue("ModeFlags")& 0x1000) >> 12; 
    }
    public int getMemoryType(){
        return getIntValue("MemoryType");
    }
    public String getEISpecVersion(){
        String major = Tool.getHexBytesString(getByteValue("EISpecCompSpecMajorVersion"));
        String minor = Tool.getHexBytesString(getByteValue("EISpecCompSpecMinorVersion"));
        
        // Each part is the hex text that Tool builds from the field's bytes, and the two parts are
        // joined with a dot.
        return major+"."+minor;
    }    
}
