/*
 * Formats firmware package versions read from page19.def at data index 18. The external and
 * internal versions use one pattern: major, a dot, minor, an engineering letter, a dot, and an
 * internal number padded to two digits. The int getters return the raw internal-package numbers.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE19 extends EIObject {
    public PAGE19(byte[] source, Device device){
        super(source, 18, "page19.def", device);        
    }
    public PAGE19() {
        defFile   ="page19.def";
        dataIndex =18;
        initKeys();
    }
    public String getExFwVersion(){
        int major = getIntValue("ExternalFirmwarePackageMajorVersion");
        int minor = getIntValue("ExternalFirmwarePackageMinorVersion");
        int eng   = getIntValue("ExternalFirmwarePackageEngineeringVersion");
        int inter = getIntValue("ExternalFirmwarePackageFirmwareInternalVersion");        
        String strInter = String.valueOf(inter);
        // Pads single-digit values, so inter 7 prints as "07". With major 3, minor 48 and
        // engineering 5, the result is "3.48E.07".
        if (inter<10) strInter = "0"+strInter;
        return major
            +"."+minor
            +(char)(eng+(int)'A'-1)
            +"."
            +strInter;
    }
    public String getExFwWithNoInter(){
        int major = getIntValue("ExternalFirmwarePackageMajorVersion");
        int minor = getIntValue("ExternalFirmwarePackageMinorVersion");
        int eng   = getIntValue("ExternalFirmwarePackageEngineeringVersion");
        // Same as getExFwVersion without the internal part, so the same values give "3.48E".
        return major
            +"."+minor
            +(char)(eng+(int)'A'-1);
    }
    public String getInFwVersion(){
        int major = getIntValue("InternalFirmwarePackageMajorVersion");
        int minor = getIntValue("InternalFirmwarePackageMinorVersion");
        int eng   = getIntValue("InternalFirmwarePackageEngineeringVersion");
        int inter = getIntValue("InternalFirmwarePackageFirmwareInternalVersion");
        String strInter = String.valueOf(inter);
        if (inter<10) strInter = "0"+strInter;
        return major
            +"."+minor
            +(char)(eng+(int)'A'-1)
            +"."
            +strInter;
    }
    public int getFwVerMin(){
    	return getIntValue("InternalFirmwarePackageMinorVersion");
    }
    public int getFwVerMaj(){
    	return getIntValue("InternalFirmwarePackageMajorVersion");
    }
    public int getFwVerEng(){
    	return getIntValue("InternalFirmwarePackageEngineeringVersion");
    } 
}
