package jalterix.SAFTE;

import jalterix.Device;
import jalterix.data.SafteFruId;

import tool.Tool;

/**
 * The base class for SAFTE devices
 *
 */
public class SAFTEDevice extends Target {

    //data format revision mark.
    public byte dataFormatRevMaj = 0;
    /**
     * Both default to 0; Fan sets 0.1.
     */
    public byte dataFormatRevMin = 0;

    /**
     * Get SAFTE device type code
     */
    public int typeCode;
    
    /**
     * Get SAFTE device string
     */
    public String typeString;

    /**
     * Get data buffer capacity
     */
    public int capabilities;

    /**
     * Get data buffer actual length
     */
    public int attributes;

    /**
     * Get SAFTE device index
     */
    public int index;

    /**
     * Get device string information
     */
    public String deviceString;

    /**
     * Get ASCII format vendor defined string information
     */
    public byte[] DDCIO;

    /**
     * Get status buffer
     */
    public int status;


    /**
     * Get infor total length
     */
    public int FruIdTotalLength = 0;
    
    /**
     * Get full copy of information for all FRU unit's devices
     */
    public byte [] FruId;
    /**
     * Get SAFTE FRU ID
     */
    public SafteFruId safteFruId;
    
    /**
     * Holds the result of getDevice.
     */
    SAFTEDevice rc = null;
    /**
     * Get SAFTE device unit instance
     */
    public SAFTEUnit safteUnit;
    
    /**
     * The constructor to new a SAFTE device instance.
     * @param 
     *      device: Device instance which should be enclosure device
     *      data: The unparsed data buffer.
     *      descriptor: SAFTE resource descriptor
     *      safteUnit: SAFTE unit
     * @return 
     *      SAFTE device
     */
    public SAFTEDevice (Device device, byte [] data, int descriptor, SAFTEUnit safteUnit) {
        // Parsing is left to subclasses or getDevice; the constructor only stores the arguments.
        super(device, data, descriptor);
        this.safteUnit = safteUnit;
    }

    /**
     * Parse SAFTE device type information
     *
     */
    @Override
    public void parseFields() {
        // These are fixed header offsets in rawData, each holding a 2-byte value.
        typeCode = Tool.getInt(rawData, 22, 2);
        capabilities = Tool.getInt(rawData, 28, 2);
        attributes = Tool.getInt(rawData, 30, 2);
        index = Tool.getInt(rawData, 32, 2);
        // The 2-byte pointer at 42 is relative. The field's length sits at offset + HEADLEN and
        // its bytes follow after that. For example, pointer 100 puts the length at 108 and the
        // text at 110.
        int offset = Tool.getInt(rawData, 42, 2);
        int len = Tool.getInt(rawData, offset + HEADLEN, 2);
        // The bytes are decoded with the platform default charset.
        deviceString = new String(rawData, offset + 2 + HEADLEN , len);

        offset = Tool.getInt(rawData, 40, 2);
        len = Tool.getInt(rawData, offset + HEADLEN, 2);
        // DDCIO is a separate copy, so it remains usable after getDevice clears rawData.
        DDCIO = new byte[len];
        System.arraycopy(rawData, offset + 2 + HEADLEN, DDCIO, 0,len);
    }

    /**
     * Get boolean if SAFTE device is fail
     * @return 
     *      Boolean value indicate SAFTE device status
     */
    public boolean isFail() {
        // Status bits 7, 6 or 0 mean failure. Fan and Slot override this with their own rules.
        if ( (status & (1<<7)) == (1<<7) || (status & (1<<6)) == (1<<6) || ( status & (1<<0) )  ==  (1<<0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get string description of SAFTE device status
     * @return 
     *      String of SAFTE device status
     */
    public String getStatusString()
    {
        // This placeholder is returned for devices of unknown type.
        String rc = "define in object";
        return rc;
    }

    /**
     * Get string description of SAFTE device value
     * @return 
     *      String of SAFTE device value
     */
    public String getDeviceValueString() {
        String rc = "";
        return rc;
    }
    
    /**
     * Initiate SAFTEDevice instance by its type
     * @return 
     *      SAFTEDevice
     */
    public SAFTEDevice getDevice() {
        // typeCode is re-read from rawData here because parseFields may not have run yet on this
        // instance.
        typeCode = Tool.getInt(rawData, 22, 2);
        // Each subclass constructor parses rawData. BB_BATTERY_LINK and BB_BATTERY_STATUS also
        // become Battery. After the switch, rawData is cleared on the result, so parseFields,
        // getStatus and getSubStatus cannot be used on it later.
        switch (typeCode) {
            case SAFTECode.POWER_SUPPLY:
                rc = new PowerSupply(this);
                rc.typeString = "POWER_SUPPLY";
                break;
            case SAFTECode.FAN: 
                rc = new Fan(this);
                rc.typeString = "FAN";
                break;
            case SAFTECode.TEMPERATURE_SENSOR:
                rc = new TemperatureSensor(this);
                rc.typeString = "TEMPERATURE_SENSOR";
                break;
            case SAFTECode.UPS:
                rc = new UPS(this);
                rc.typeString = "UPS";
                break; 
            case SAFTECode.VOLTAGE_SENSOR:
                rc = new VoltageSensor(this);
                rc.typeString = "VOLTAGE_SENSOR";
                break; 
            case SAFTECode.CURRENT_SENSOR:
                rc = new CurrentSensor(this);
                rc.typeString = "CURRENT_SENSOR";
                break;
            case SAFTECode.TEMPERATURE_OUT_OF_RANGE_FLAG:
                rc = new TempOutOfRangeSignal(this);
                rc.typeString = "TEMPERATURE_OUT_OF_RANGE_FLAG";
                break;
            case SAFTECode.DOOR:
                rc = new Door(this);
                rc.typeString = "DOOR";
                break;
            case SAFTECode.SPEAKER:
                rc = new Speaker(this);
                rc.typeString = "SPEAKER";
                break; 
            case SAFTECode.BB_BATTERY:
            case SAFTECode.BB_BATTERY_LINK:
            case SAFTECode.BB_BATTERY_STATUS:
                rc = new Battery(this);
                rc.typeString = "BB_BATTERY";
                break;
            case SAFTECode.SLOT:
                rc = new Slot(this);
                rc.typeString = "SLOT";
                break;
            default:
                rc = this;
                // Unlisted types return this device. If parsing throws
                // StringIndexOutOfBoundsException, typeString stays null and the partly parsed
                // device is still returned.
                try {
                    this.parseFields();
                }
                catch (StringIndexOutOfBoundsException e) {
                    break;
                }
                rc.typeString = "UNKNOWN";
                break;
        }

        // release resource.
        rc.rawData = null;

        return rc;
    }

    /**
     * Parse SAFTE device status byte from data buffer sent back by ioctl call and set status.
     * @param 
     *      data buffer sent back by ioctl
     */
    @Override
    public void parseStatus(byte[] data)
    {
    	// The status is one byte at offset 28, masked to the range 0-255.
    	status = (int)( data[ 28] & 0xFF) ;
    }

    /**
     * Parse SAFTE device fru id information from data buffer sent back by ioctl call and set fru id.
     * @param 
     *      data buffer sent back by ioctl
     * 		int offset
     */
    public void parseFruId(byte[] data, int offset){
		// This needs FruId allocated by getFruIdTotalLength first. Each chunk's 4-byte length is
		// at 20 and its data starts at 28. The caller advances offset: for example, a 200-byte
		// first chunk goes at offset 0 and the next at 200.
		int actualLength = Tool.getInt(data, 20, 4);
		System.arraycopy(data, 28, FruId, offset, actualLength);
    }
    
    /**
     * Parse SAFTE device fru id generic information from data buffer sent back by ioctl call and set fru id.
     * @param 
     *      data buffer sent back by ioctl
     * 		int offset
     */
    public void parseFruId_OEM(byte[] data, int offset) {
		// Same as parseFruId, but the chunk length is a 2-byte field.
		int actualLength = Tool.getInt(data, 20, 2);
		System.arraycopy(data, 28, FruId, offset, actualLength);
    }

    /**
     * Parse SAFTE device information total length information from data buffer sent back by ioctl call and set information total length.
     * @param 
     *      data buffer sent back by ioctl
     * @return 
     *      Value of FRU ID total length
     */
	public int getFruIdTotalLength(byte[] data) {
		// Replaces any earlier FruId with an empty buffer of the total size; call this before
		// parseFruId.
		int totalLength = Tool.getInt(data, 16, 4);
		FruId = new byte[totalLength];
		return totalLength;
	}

	/**
     * Parse SAFTE device information total length information from data buffer sent back by ioctl call and set information total length.
     * @param 
     *      data buffer sent back by ioctl
     * @return 
     *      Value of FRU ID total length
     */
	public int getFruIdTotalLength_OEM(byte[] data) {
		// Same as getFruIdTotalLength, but the total is a 2-byte field.
		int totalLength = Tool.getInt(data, 16, 2);
		FruId = new byte[totalLength];
		return totalLength;
	}
	
    /**
     * Get byte array of SAFTE device fru id
     * @return 
     *      Byte array of FRU ID
     */
	public byte[] getFruIdByteArray()
    {
        return FruId;
    }
    
    /**
     * Get string of SAFTE device fru id
     * @return 
     *      String of FRU ID
     */
	public String getFruIdString()
    {
        // Before a buffer is allocated this returns "". The bytes are decoded with the default
        // charset.
        if (FruId != null)
        	return (new String(FruId));
        else
        	return "";
    }

    /**
     * Override to print SAFTE device string
     * @return 
     *      String value of SAFTE device string
     */
    @Override
    public String toString() {
        // Returns null until parseFields has set deviceString. Subclass status strings prepend
        // this value.
        return deviceString;
    }
}
