package jalterix.SAFTE;

/**
 * The processing class for SAFTE speaker
 *
 */
public class Speaker extends SAFTEDevice {

    
    /**
     * The constructor to new a SAFTE speaker instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE speaker
     */
    public Speaker(SAFTEDevice source)
    {
        // The constructor parses here, before getDevice clears rawData.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }
    
    /**
     * Get string description of SAFTE speaker status
     * @return 
     *      String of speaker status
     */

    @Override
    public String getStatusString()
    {
        String rc;
        // The first matching bit wins: 7, then 6, then 0.
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = "Speaker is Not Present";
        }
        else if ( (status & (1<<6)) == (1<<6) ) {
            rc = "Speaker is OFF";
        }
        else if ( (status & (1<<0))  ==  (1<<0)) {
            rc = "Speaker malfunctioning";
        } else {
            rc = "Speaker functioning normally";						
        }
        return rc;
    }

}
