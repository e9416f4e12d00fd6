/*
 * Wraps one raw label record read by named fields. Bit 3 (0x8) of "modes" reports whether more
 * descriptors follow, and bit 0 gives the descriptor type, so modes 0x9 yields true and 1.
 */
package jalterix.data;

import jalterix.Device;

public class WWNLabel extends EIObject{

	public WWNLabel(byte[] source, Device device){
		super(source, 21, "wwnlab.def", device);
	}
	
	public boolean hasMoreDescriptor(){
		int modes = this.getIntValue("modes");
		return ((modes & 0x8) >> 3) == 1;
	}
	
	public int getLogicaChannelNum(){
		return this.getIntValue("LogicalHostChannelNumber");
	}
	
	public byte[] getHostIdBytes(){
		return this.getByteValue("byteID-Template");
	}
	
	public int getDescriptorType(){
		int modes = this.getIntValue("modes");
		return modes & 0x1;
	}
	
	public byte[] getNameBytes(){
		return this.getByteValue("NameLabel");
	}
	
}
