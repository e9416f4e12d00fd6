package jalterix.SAFTE;

/**
 * The processing class for SAFTE power supply device
 *
 */
public class PowerSupply extends SAFTEDevice {

    /**
     * The constructor to new a SAFTE power supply device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE Power supply device
     */
    public PowerSupply(SAFTEDevice source)
    {
        // The constructor parses here, before getDevice clears rawData.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }

    /**
     * Get string description of SAFTE power supply device status
     * @return 
     *      String of power supply device status
     */
    @Override
    public String getStatusString()
    {
        String rc;
        // The first match wins: bit 7, then 6, then 0. These are the same bits SAFTEDevice.isFail
        // treats as failure.
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = toString() + " is Not Present" ;
        }
        else if (  ( status & (1<<6))  ==   (1<<6) ) {
            rc = toString() + " is OFF";
        }
        else if ( ( status & (1<<0))  ==   (1<<0) ) {
            rc = toString() + " malfunctioning";
        }
        else
            rc = toString() + " functioning normally";	
        return rc;
    }
}
