package jalterix.SAFTE;

import tool.Tool;

/**
 * The processing class for SAFTE current sensor device
 *
 */
public class CurrentSensor extends SAFTEDevice {

    //get current sensor unit
    public int currentUnit;
    //get current sensor level
    public int level;
    //get realtive current level float value
    public float curCurLev;

    /**
     * The constructor to new a SAFTE current sensor device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE current sensor device
     */
    public CurrentSensor(SAFTEDevice source) {
        // The constructor parses here, before getDevice clears rawData. parseStatus scales by
        // currentUnit, so these fields must be set first.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }

    /**
     * Parse unit and level from data buffer sent back by ioctl call.
     *
     */
    @Override
    public void parseFields() {
        super.parseFields();
        // currentUnit and level are 4-byte values at DDCIO offsets 4 and 8.
        currentUnit = Tool.getInt(DDCIO, 4, 4);
        level = Tool.getInt(DDCIO, 8, 4);
    }

    /**
     * Parse status from data buffer sent back by ioctl call.
     * @param 
     *      data buffer sent back by ioctl
     */
    @Override
    public void parseStatus(byte[] data)
    {
        super.parseStatus(data);
        // -1 marks a missing reading and is left unscaled, so getCurrent and getDeviceValueString
        // can still detect it. For example, raw 12 with unit 100 gives 1200.
        curCurLev = (float) Tool.getInt(data, 32, 4);
        if (curCurLev != -1) curCurLev *= currentUnit;
    }

    /**
     * Get current value
     * @return 
     *      The current value from the current sensor or zero if its value is invalid
     */
    public float getCurrent() {
        // A missing reading is reported as 0 instead of -1.
        return (curCurLev == -1) ? 0 : (float) curCurLev;
    }

    /**
     * Get string description of SAFTE current sensor device status
     * @return 
     *      String of current sensor device status
     */
    @Override
    public String getStatusString()
    {
        String rc = "";
        // Checks run in order: presence before activation, then malfunction. Status bits 1-3 give
        // a code; only 0, 3 and 5 are mapped, and any other code returns an empty string.
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = "Current sensor is NOT present";
        } else if ( ( status & (1<<6))  ==   (1<<6) ) {
            rc = "Current Sensor is NOT Activated";
        } else if ( ( status & (1<<0))  ==   (1<<0) ) {
            rc = "Current Sensor malfunctioning";
        } else {
            int sts = (status >> 1)&0x7;
            switch (sts) {
                case 0 : rc = "Current within acceptable range";break;
                case 3 : rc = "Over Current Warning";break;
                case 5 : rc = "Over Current Limit Exceeded";break;
                default : break;
            }
        }
        return rc;
    }

    /**
     * Get string description of SAFTE current sensor device current value
     * @return 
     *      Current sensor device current value string
     */
    @Override
    public String getDeviceValueString() {
        // A missing reading gives an empty string.
        String rc = (curCurLev == -1) ? "" : Float.toString(curCurLev);
        return rc;
    }
}
