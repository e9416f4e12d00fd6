/*
 * Reads the redundant-controller fields of a peripheral device record: the current configuration,
 * the status and the secondary controller serial number. getControllerSlot derives a slot from the
 * configuration, and getRedundantStatusString turns the status code into text.
 */
package jalterix.data;

import jalterix.Device;

/** Peripheral device data.
*/
public class PeripheralDevice extends EIObject{
	public PeripheralDevice(byte[] source, Device dev){
		super(source, 0xE, "peripheralDevice.def", dev);
	}

	public int getControllerSlot(){
		// Bit 7 of the configuration picks the slot: 0x85 gives 1, 0x05 gives 0.
		if((getRedundantConfig()& 0x80) == 0x80){
			return 1;
		}else{
			return 0;
		}
	}
	public int getRedundantStatus(){
		return getIntValue("RedundantControllerStatus");
	}
	
	public String getRedundantStatusString(){
		String rc = null;
		// Only the low six bits are compared, so 0x52 masks to 0x12 and gives "Enabled"; unlisted
		// codes return null.
		switch (this.getRedundantStatus() & 0x3f) {
			case 0x00:
				rc = "Inactive";
				break;
			case 0x01:
				rc = "Scanning";
				break;
			case 0x11:
				rc = "Detected";
				break;
			case 0x12:
				rc = "Enabled";
				break;
			case 0x3F:
				rc = "Failed";
				break;
			default:
				break;
		}
		return rc;
	}
	
	public int getRedundantConfig(){
		return getIntValue("CurrentRedundantControllerConfiguration");
	}
	
	public long getSecondaryCtlrSN(){
		return getLongValue("SecondaryControllerSerialNumber");
	}
}
