package jalterix.SAFTE;

import jalterix.Device;

import tool.Tool;

/**
 * The base class to harvest SAFTE data from byte stream.
 *
 */
public abstract class Target {
    //Byte stream
    public byte[] rawData;
    /**
     * Added to the relative offsets read from the header to reach each length-prefixed field.
     */
    final int HEADLEN = 8;
    //resource descriptor
    public int descriptor;
    //Device instance
    public Device device;

    //constructor	
    public Target (Device device, byte [] data, int descriptor) {
        this.device = device;
        rawData = data;
        this.descriptor = descriptor;
    }

    /**
     * Get SAFTE Device status
     * @return status integer value
     */
    public int getStatus()
    {
        // Status and substatus are 2-byte values at offsets 4 and 6. Both read rawData, which
        // getDevice clears on the device it returns.
        int rc = Tool.getInt(rawData, 4, 2);
        return rc;
    }

    /**
     * Get Substatus
     * @return substatus code
     */
    public int getSubStatus()
    {
        int rc = Tool.getInt(rawData, 6, 2);
        return rc;
    }

    //Override method to compare two object
    @Override
    public boolean equals(Object o) {
        // Identity is the descriptor alone. o must be a non-null Target, or the cast throws.
        return ((Target)o).descriptor == this.descriptor;
    }

    @Override
    public int hashCode() {
        // The hash uses only the descriptor, matching equals.
        int rc = (new Integer(this.descriptor)).hashCode();
        return rc;
    }

    public abstract void parseStatus(byte[] data);
    public abstract void parseFields();
}
