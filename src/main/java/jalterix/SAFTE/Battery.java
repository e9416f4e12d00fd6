package jalterix.SAFTE;

/**
 * The processing class for SAFTE battery device
 *
 */
public class Battery extends SAFTEDevice {

    //get if battery is being charging
    public boolean isCharging;

    /**
     * The constructor to new a SAFTE battery device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE battery device
     */
    public Battery(SAFTEDevice source) {
        // The constructor has to parse here, because getDevice clears rawData on the device it
        // returns and later parsing would find no data.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }

    /**
     * Get if battery is enable
     * @return 
     *      Boolean value of if battery is enable
     */
    public boolean isEnable () {
        boolean rc = true;
        // Status bit 6 set means disabled, so any status with bit 6 reports not enabled.
        if ( (status & (1<<6))  ==   (1<<6) )
            rc = false;
        return rc;
    }

    /**
     * Get if battery is not present
     * @return 
     *      Boolean value if battery is not present
     */
    public boolean isNotPresent () {
        boolean rc = false;
        if ( (status & (1<<7)) == (1<<7) )
            rc = true;
        return rc;
    }

    /**
     * Get string description of SAFTE battery device status
     * @return 
     *      String of battery device status
     */
    @Override
    public String getStatusString()
    {
        String rc;
        // The first matching bit wins: disabled, then not present, then malfunction. isCharging is
        // only updated in the last branch, so in the other cases it keeps its previous value.
        if ( (status & (1<<6))  ==   (1<<6) ) {
            rc = toString() + " is disabled";
        } else if ( (status & (1<<7)) == (1<<7) ) {
            rc = toString() + " is NOT Present";
        } else if ( ( status & (1<<0))  ==   (1<<0) ) {
            rc = toString() + " malfunctioning";
        } else {
            if ( ( status & (1<<1)) == (1<<1)) {
                rc = toString() + " charging ON";
                isCharging = true; 
            } else {
                rc = toString() + " charging OFF";
                isCharging = false;
            }
            // Bits 2-3 give the charge level. For example, status 0x0A has bit 1 set (charging
            // ON), and (0x0A>>2)&3 = 2, so it reads "critically low".
            int s = (status>>2) & 0x3;
            switch (s) {
                case 0: rc = rc + " (battery fully charged)";break;
                case 1: rc = rc + " (battery not fully charged)";break;
                case 2: rc = rc + " (battery charge critically low)";break;
                case 3: rc = rc + " (battery completely drained)";break;
                default: break;
            }
        } 
        return rc;
    }
}
