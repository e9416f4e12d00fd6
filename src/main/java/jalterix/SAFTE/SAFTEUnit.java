package jalterix.SAFTE;

import jalterix.Device;

import tool.Tool;

/**
 * The processing class for SAFTE unit
 *
 */
public class SAFTEUnit extends Target {

    public int typeCode;
    public String vendor;
    public String logicalUnitIDString;
    public String HWRev;
    public String SWRev;
    public String SN;
    public int capabilities;
    public int attributes;
    // for phy/slot number present on SMP/STP device
    public int I2CIndex = 0;
    // for phy/slot number present on SES device
    public int SESIndex = 0;

    // only for SMP device
    public int channelNum;
    public int deviceID;
    public int enclosureID = -1;
    public int controllerState;

    /**
     * The constructor to new a SAFTE unit instance for an SAFTEDevice.
     * @param 
     *      device: Device instance which should be enclosure device
     *      data: The unparsed data buffer.
     *      descriptor: SAFTE resource descriptor
     * @return 
     *      SAFTE unit device
     */
    public SAFTEUnit (Device device, byte [] data, int descriptor) {
        super(device, data, descriptor);
        // The unit parses in its constructor, and rawData is kept afterwards.
        parseFields();
    }

    /**
     * Parse SAFTE unit fields.
     *
     */
    @Override
    public void parseFields() {
        capabilities = Tool.getInt(rawData, 24, 2);
        attributes = Tool.getInt(rawData, 26, 2);
        // The literal 8 here matches HEADLEN. The type code is 2 bytes, placed 2 bytes after the
        // block's length field.
        int offset = Tool.getInt(rawData, 42, 2);
        int len = Tool.getInt(rawData, offset +8, 2);
        typeCode =Tool.getInt(rawData, offset +8+2+ 2, 2);
        if (typeCode==5) { //Vendor Device Generic (100h)
            Tool.getInt(rawData, offset +8+2+ 6, 2);
        }
        if (typeCode==1||typeCode==4||typeCode==3) { //SAFTE, SES Management, or CUSTOMABLE_I2C_PERIPHERAL_DEVICE
            // The field width depends on the type: 1 byte for type 3, 2 bytes for types 1 and 4.
            // For any other type, enclosureID stays -1.
            channelNum = Tool.getInt(rawData, offset +8+2+ 4, typeCode==3?1:2);
            deviceID = Tool.getInt(rawData, offset +8+2+ 6, typeCode==3?1:2);
            enclosureID = Tool.getInt(rawData, offset +8+2+ 8, 1);
        } else if (typeCode==2) { // treat it as controller_peripheral_device;
            // Type 2 carries only a one-byte controller state.
            controllerState = Tool.getInt(rawData, offset +8+2+ 4, 1);
        }

        offset = Tool.getInt(rawData, 44, 2);
        len = Tool.getInt(rawData, offset +8, 2);
        vendor = new String( rawData, offset +2+8, len);

        offset = Tool.getInt(rawData, 46, 2);
        len = Tool.getInt(rawData, offset +8, 2);
        String tmpLogiUnitIDStr = new String( rawData, offset +2+8, len);
        // the logical unit ID is the last space-separated token
        String[] tmpStrArray = tmpLogiUnitIDStr.split(" ");
        logicalUnitIDString = tmpStrArray[tmpStrArray.length-1];

        offset = Tool.getInt(rawData, 48, 2);
        len = Tool.getInt(rawData, offset +8, 2);
        HWRev = new String( rawData, offset +2+8, len);

        offset = Tool.getInt(rawData, 50, 2);
        len = Tool.getInt(rawData, offset +8, 2);
        SWRev = new String( rawData, offset +2+8, len);

        offset = Tool.getInt(rawData, 52, 2);
        len = Tool.getInt(rawData, offset +8, 2);
        // SN is formatted as hex by Tool, not decoded as text.
        SN = Tool.getHexBytesStringInLittle( rawData, offset +2+8, len);
    }

    /**
     * Parse SAFTE unit status
     * @param data Byte stream 
     *      
     */
    @Override
    public void parseStatus(byte[] data)
    {
    }

    @Override
    public String toString() {
        String rc = null;
        switch(typeCode) {
            case SAFTECode.SAFTE_MANAGEMENT_DEVICE:
                rc = "SAFTE_MANAGEMENT_DEVICE";
                break;
            case SAFTECode.CONTROLLER_PERIPHERAL_DEVICE:
                rc = "CONTROLLER_PERIPHERAL_DEVICE";
                // Bit 1 of controllerState marks a redundant controller. For example, state 0x02
                // adds "(Redundant)".
                if (((controllerState >>1)&1)==1) rc += "(Redundant)";
                break;
            case SAFTECode.CUSTOMABLE_I2C_PERIPHERAL_DEVICE:
                rc = "CUSTOMABLE_I2C_PERIPHERAL_DEVICE";
                break;
            case SAFTECode.SES_MANAGEMENT_DEVICE:
                rc = "SES_MANAGEMENT_DEVICE";
                break;
            // Any type code not listed here, including 5, is named VENDOR_DEVICE.
            default:
                rc = "VENDOR_DEVICE";
                break;
        }
        return rc;
    }
}
