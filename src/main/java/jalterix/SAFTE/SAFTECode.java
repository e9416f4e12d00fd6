/*
 * Shared integer codes for the SAFTE classes, as implicitly public static final interface
 * constants. The first group (1 to 4) classifies the unit itself; SAFTEUnit.toString names them,
 * and Fan.getStatusString checks them to choose how to word fan speed. The second group classifies
 * each device, and SAFTEDevice.getDevice switches on it to choose a subclass.
 */
package jalterix.SAFTE;

/**
 * The interface define SAFTE device regular code
 *
 */
public interface SAFTECode {
    
    //SAFTE Type Code
    final static int 
        SAFTE_MANAGEMENT_DEVICE = 1,
        CONTROLLER_PERIPHERAL_DEVICE = 2,
        CUSTOMABLE_I2C_PERIPHERAL_DEVICE = 3,
        SES_MANAGEMENT_DEVICE =4;
    
    //SAFTE Type and String
    final static int
        CONTROLLER = 0,
        POWER_SUPPLY = 1,
        FAN = 2,
        TEMPERATURE_SENSOR = 3,
        UPS = 4,
        VOLTAGE_SENSOR = 5,
        CURRENT_SENSOR = 6,
        TEMPERATURE_OUT_OF_RANGE_FLAG = 7,
        DOOR = 8,
        SPEAKER = 10,
        BB_BATTERY = 11,
        LED = 12,
        Middle_Plane = 15,
        SLOT = 17,
        EMPTY = 18,
        REDUNDANT_CONTROLLER = 19,
        BB_BATTERY_LINK = 20,
        BB_BATTERY_STATUS = 21;
        
    /**
     * Indexed by device type code, so the array position must equal the code: SAFTESTRING[FAN] is
     * SAFTESTRING[2], which gives "FAN". Positions 9 and 13 to 16 hold empty strings. Position 21
     * (BB_BATTERY_STATUS) is the last, so a code above 21 falls outside the array.
     */
    String [ ] SAFTESTRING = {"CONTROLLER",
                                "POWER_SUPPLY",
                                "FAN",
                                "TEMPERATURE_SENSOR",
                                "UPS",
                                "VOLTAGE_SENSOR",
                                "CURRENT_SENSOR",
                                "TEMPERATURE_OUT_OF_RANGE_FLAG",
                                "DOOR",
                                "",
                                "SPEAKER",
                                "BB_BATTERY",
                                "LED",
                                "",
                                "",
                                "",
                                "",
                                "SLOT",
                                "EMPTY",
                                "REDUNDANT_CONTROLLER",
                                "BB_BATTERY_LINK",
                                "BB_BATTERY_STATUS"
                                };
}
