package jalterix.SAFTE;

import tool.Tool;

/**
 * The processing class for SAFTE slot device
 *
 */
public class Slot extends SAFTEDevice {

    //get channel number
    public int channelNum;
    //get device ID
    public int deviceID;

    //get current device status
    public int curDeviceStatus;

    /**
     * The constructor to new a SAFTE slot device instance from an SAFTEDevice.
     * @param 
     *      source SAFTEDevice
     * @return 
     *      SAFTE slot device
     */
    public Slot(SAFTEDevice source) {
        // The constructor parses here, before getDevice clears rawData.
        super(source.device, source.rawData, source.descriptor, source.safteUnit);
        parseFields();
    }

    /**
     * Parse channel number and device ID from data buffer sent back by ioctl call.
     *
     */
    @Override
    public void parseFields() {
        super.parseFields();
        // Channel and device ID are 2-byte values at DDCIO offsets 4 and 6.
        channelNum = Tool.getInt(DDCIO, 4, 2);
        deviceID = Tool.getInt(DDCIO, 6, 2);
    }

    /**
     * Parse status from data buffer sent back by ioctl call.
     * @param 
     *      data buffer sent back by ioctl
     */
    @Override
    public void parseStatus(byte[] data) {
        super.parseStatus(data);
        // The inserted device's status is a 4-byte value at offset 32.
        curDeviceStatus = Tool.getInt(data, 32, 4);
    }

    /**
     * Get if SAFTE slot device is fail
     * @return 
     *      Boolean value indicate SAFTE slot device status
     */
    @Override
    public boolean isFail()
    {
        boolean rc = false;
        // This differs from the base rule: bit 6 (ready for insertion/removal) is not a failure,
        // but an empty slot (7), bits 2 and 1, and bit 31 of the device status are. The bit 31
        // mask keeps the sign bit, so the comparison holds.
        if (
                ((status & (1 << 7)) == (1 << 7))
                || ((status & (1 << 2)) == (1 << 2))
                || ((status & (1 << 1)) == (1 << 1))
                || ((status & (1 << 0)) == (1 << 0))
                || ((curDeviceStatus & (1 << 31)) == (1 << 31)))
            rc = true;

        return rc;
    }

    /**
     * Get string description about SAFTE slot inserted device status
     * @return 
     *      String of slot inserted device status
     */
    public String getInsertedDeviceStatusString()
    {
        String rc = "Status unKnown";

        // Bits 0-2 give the device's role in an array; codes 5-7 keep "Status unKnown". For
        // example, 0x40000001 gives "normal member" plus "(Predicted fault on device)".
        int s1 = curDeviceStatus & 0x07;
        int s2 = (curDeviceStatus & 0x38) >> 3;

        switch (s1)
        {
            case 0: rc = "Device is not a member of any array"; break;
            case 1: rc = "Device is a normal member of an array"; break;
            case 2: rc = "Device is being initialized/rebuilt/expanded"; break;
            case 3: rc = "Device is a local spare of an array"; break;
            case 4: rc = "Device is a global spare"; break;
            default: break;
        }
        if ((curDeviceStatus & (1 << 30)) == (1 << 30))
            rc += "(Predicted fault on device)";
        if ((curDeviceStatus & (1 << 31)) == (1 << 31))
            rc += "(Device is BAS)";
        return rc;
    }

    /**
     * Get string description of SAFTE slot device status
     * @return 
     *      String of slot device status
     */
    @Override
    public String getStatusString()
    {
        String rc = "Status unKnown";

        // The first matching bit wins, in the order 7, 6, 2, 0, 1.
        if ( (status & (1<<7)) == (1<<7) ) {
            rc = "Slot is empty";
        }
        else if ( (status & (1<<6)) == (1<<6) ) {
            rc = "Slot is ready for insertion/removal";
        }
        else if ( (status & (1<<2))  ==  (1<<2)) {
            rc = "Slot is NOT activated";
        }
        else if ( (status & (1<<0)) == (1<<0) ) {
            rc = "Slot sense circuitry  malfunctioning";
        }
        else if ( (status & (1<<1)) == (1<<1) ) {
            rc = "Device in slot has been marked BAD and is awaiting replacement";
        } else {
            rc = "Device in slot has not been marked \"needing replacement\" "
                + "or a replacement drive has been inserted";
        } 
        return rc;
    }

    /**
     * Get string of SAFTE slot device current device status
     * @return 
     *      Slot device status string
     */
    @Override
    public String getDeviceValueString() {
        String rc = "";
        return rc;
    }
}
