package jalterix.SAFTE;

import tool.Tool;

/**
 * The processing class for SAFTE fan device
 *
 */
public class Fan extends SAFTEDevice {

    //get fan speed unit
    public int rpmUnit = 0;
    //get RPM value (enclosure fan)
    public float rpm = 0;

    //fan speed code    
    int WDO = 0;
    int LDO = 0;
    int FSVVLO = 0;

    /**
     * The constructor to new a SAFTE fan device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE fan device
     */
    public Fan(SAFTEDevice source) {
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
        // These revision fields are set after parseFields, and only for fans; every other device
        // keeps 0.0.
        dataFormatRevMaj = 0;
        dataFormatRevMin = 1;
    }

    /**
     * Parse fan speed unit from data buffer sent back by ioctl call.
     *
     */
    @Override
    public void parseFields() {
        super.parseFields();
        rpmUnit = Tool.getInt(DDCIO,4,4);
        WDO = Tool.getInt(DDCIO,8,2);
        LDO = Tool.getInt(DDCIO,10,2);
        // Each is a 2-byte value. FSVVLO is later used as a byte offset back into DDCIO by
        // getFanLevel.
        FSVVLO = Tool.getInt(DDCIO,12,2);

    }

    /**
     * Get fan speed level
     * @return 
     *      Integer value of fan speed level
     */
    int getFanLevel() {
        // Reads one byte at the DDCIO offset held in FSVVLO. The value selects which table
        // getStatusString uses; values outside 0-6 leave index 0.
        return Tool.getInt(DDCIO,FSVVLO,1);
    }

    /**
     * Parse fan speed(RPM) from data buffer sent back by ioctl call.
     * @param 
     *      data buffer sent back by ioctl
     */
    @Override
    public void parseStatus(byte[] data)
    {
        super.parseStatus(data);
        // The raw value is at offset 32. When rpmUnit is 0 it stays unscaled and getStatusString
        // treats it as a speed code.
        rpm = (float) Tool.getInt(data, 32, 4); // the rpm is integer in the case of fan
        if (rpmUnit != 0 ) // not enclosure fan
        rpm *= rpmUnit;
    }

    /**
     * Get fan speed
     * @return 
     *      Fan speed(RPM)
     */
    public float getRPM()
    {
        // Readings of -1 or below are reported as 0.
        return ( rpm <= -1 ) ? 0 : rpm;
    }

    /**
     * Get string description of SAFTE fan device status
     * @return 
     *      String of fan device status
     */
    @Override
    public String getStatusString()
    {
        // Order matters: not present, off, then malfunction come first; next the speed-code
        // branches for rpmUnit 0; last the PSU check.
        String rc = "";
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = toString() + " is Not Present" ;
        }
        else if (  ( status & (1<<6))  ==   (1<<6) ) {
            rc = toString() + " is OFF";
        }
        else if ( ( status & (1<<0))  ==   (1<<0) ) {
            rc = toString() + " malfunctioning";
        }
        else if (safteUnit.typeCode==SAFTECode.CUSTOMABLE_I2C_PERIPHERAL_DEVICE && rpmUnit==0&& DDCIO!=null && DDCIO.length > 0) {
            int rpm_value = (int) rpm;
            int strIdx  = 0;
            // The fan level selects the mapping from speed code to speedStr index. For example,
            // level 4 with code 3 gives index 5, "the second highest". Levels 0 and 1 use only
            // "low" and "high". Unmatched pairs keep index 0, "lowest".
            switch (getFanLevel()){
                case 0 :
                case 1 :
                    switch (rpm_value) {
                            case 0 : strIdx = 7;break;
                            case 1 : strIdx = 8;break;
                            default : break;
                    }
                    break;
                case 2 :
                    switch (rpm_value) {
                            case 0 : strIdx = 0;break;
                            case 1 : strIdx = 3;break;
                            case 2 : strIdx = 6;break;
                            default : break;
                    }
                    break;
                case 3 :
                    switch (rpm_value) {
                            case 0 : strIdx = 0;break;
                            case 1 : strIdx = 1;break;
                            case 2 : strIdx = 3;break;
                            case 3 : strIdx = 6;break;
                            default : break;
                    }
                    break;
                case 4 :
                    switch (rpm_value) {
                            case 0 : strIdx = 0;break;
                            case 1 : strIdx = 1;break;
                            case 2 : strIdx = 3;break;
                            case 3 : strIdx = 5;break;
                            case 4 : strIdx = 6;break;
                            default : break;
                    }
                    break;
                case 5 :
                    switch (rpm_value) {
                            case 0 : strIdx = 0;break;
                            case 1 : strIdx = 1;break;
                            case 2 : strIdx = 2;break;
                            case 3 : strIdx = 3;break;
                            case 4 : strIdx = 5;break;
                            case 5 : strIdx = 6;break;
                            default : break;
                    }
                    break;
                case 6 :
                    switch (rpm_value) {
                            case 0 : strIdx = 0;break;
                            case 1 : strIdx = 1;break;
                            case 2 : strIdx = 2;break;
                            case 3 : strIdx = 3;break;
                            case 4 : strIdx = 4;break;
                            case 5 : strIdx = 5;break;
                            case 6 : strIdx = 6;break;
                            default : break;
                    }
                    break;
                default : break;
            }
            // Every index set above lies in 0-8, matching this array's length of 9.
            String [] speedStr = { "lowest", "second lowest", "the third lowest", "intermediate", "the third highest", "the second highest", "highest","low","high" };
            rc = toString() + " is in " +speedStr[strIdx]+ " speed";
        }
        else if (safteUnit.typeCode==SAFTECode.SES_MANAGEMENT_DEVICE && rpmUnit==0&& DDCIO!=null && DDCIO.length > 0) {
            // SES speed codes 0-7 are mapped; any other code leaves rc as an empty string.
            switch ((int)rpm){
                case 0 : rc = toString() + " functioning normally";break;
                case 1 : rc = toString() + " is in lowest speed";break;
                case 2 : rc = toString() + " is in second lowest speed";break;
                case 3 : rc = toString() + " is in speed 3";break;
                case 4 : rc = toString() + " is in speed 4";break;
                case 5 : rc = toString() + " is in speed 5";break;
                case 6 : rc = toString() + " is in intermediate speed";break;
                case 7 : rc = toString() + " is in highest speed";break;
                default: break;
            }            
        }
        //PSU fan's FAN type is special as PSU may have daisy-chain, where one PSU is in 1U/2U server without FAN but the other device has FAN
        else if ( (toString().startsWith("PSU")) && (this.getDeviceValueString().equals("") && (rpm<=0) && (rpmUnit>0)) ) {
            rc = toString() + " malfunctioning";
        }
        else {
            rc = toString() + " functioning normally";		
        }
        return rc;
    }

    /**
     * Get string of SAFTE fan device current speed
     * @return 
     *      Fan device speed string
     */
    @Override
    public String getDeviceValueString()
    {
        return "";
    }
    
    /**
     * Get boolean value of if fan has fail
     * @return 
     *      Boolean value of if fan has fail
     */
    @Override
    public boolean isFail() {
        // This extends the base failure bits (7, 6, 0) with the PSU fan rule used in
        // getStatusString.
        boolean rc = super.isFail();
        if (rc)
            return true;
        
        //PSU fan's FAN type is special as PSU may have daisy-chain, where one PSU is in 1U/2U server without FAN but the other device has FAN
        if ( (!rc) && (toString().startsWith("PSU")) && (rpm<=0) && (rpmUnit>0) )
                return true;
        
        return false;
    }
}
