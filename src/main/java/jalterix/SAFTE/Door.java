package jalterix.SAFTE;

/**
 * The processing class for SAFTE door device
 *
 */
public class Door extends SAFTEDevice {

    /**
     * The constructor to new a SAFTE door device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE door device
     */
    public Door(SAFTEDevice source)
    {
        // The constructor parses here, because getDevice clears rawData after construction.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }

    /**
     * Get string description of SAFTE door device status
     * @return 
     *      String of door device status
     */
    @Override
    public String getStatusString()
    {
        String rc;
        // The first matching bit wins, so bit 1 (open) is only reported when the door is present,
        // locked and not malfunctioning.
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = "Door is Not Present";
        }
        else if ( (status & (1<<6)) == (1<<6) ) {
            rc = "Door lock Not engaged";
        }
        else if ( (status & (1<<0))  ==  (1<<0)) {
            rc = "Door malfunctioning";
        }
        else if ( (status & (1<<1)) == (1<<1) ) {
            rc = "Door is open";
        } else {
            rc = "Door is shut";
        }
        return rc;
    }
}
