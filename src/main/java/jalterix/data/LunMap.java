/*
 * Reads one LUN map record through named fields of lunMap.def and decodes bits of its modes value:
 * bit 0 descriptor type, bit 1 clear meaning include, bit 2 write protect, bit 3 more descriptors
 * follow.
 */
package jalterix.data;

import jalterix.Device;

public class LunMap extends EIObject {

	public LunMap(byte[] byteSource, Device device) {
		super(byteSource, 20, "lunMap.def", device);
	}
	
	public int getMode() {
		// 2 ~4 가 3 : Exclude all, write protect
		// 2~4 가 1 : include all
		return getIntValue("modes");
	}

	public boolean isIncludeWWN() {
		return (( getIntValue("modes") & 2 ) >> 1) == 0;
	}
	
	public int writeProtectMode(){
		return ( getIntValue("modes") & 0x4 ) >> 2;
	}
	
	public boolean hasMoreDescriptor(){
		return (( getIntValue("modes") & 8 ) >> 3) == 1;
	}
  
	public int getLogicalVolumeID() {
		return getIntValue("LogicalVolumeID");
	}
	

	public int getPartitionIndex() {
		return getIntValue("PartitionIndex");
	}
	
	public byte [] getIdTemplateBytes() {
		return  getByteValue("byteID-Template");
	}
	
	public long getSnapShotLogicalVolID() {
		return  getLongValue("DataServiceLogicalVolumeID");
	}
	
	public String getSnapShotLogicalVolIDString() {
		StringBuffer rc =  new StringBuffer();
		byte [] id = getByteValue("DataServiceLogicalVolumeID") ;
		// Walks the eight ID bytes from index 7 down to 0, two hex digits per byte, so byte 7
		// leads: bytes 01 00 00 00 00 00 00 0A give "0A00000000000001". Needs at least eight
		// bytes.
		for( int i= 7; i>=0; i--){
			rc.append(Integer.toHexString(( id[i] & 0xf0 ) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xf));
		}
		return rc.toString().toUpperCase();
	}
	
	public boolean isDataServiceAlloc(){
		
		int id = getIntValue("VolumeIdentifier");
		
		return ( id& 0x80 ) == 0x80;
		
	}

	public int  getDescriptorType() {
		return getIntValue("modes") & 0x01;
	}
	
	public byte [] getIDMaskBytes() {
		return getByteValue("byteID-Mask");
	}
	
	public byte [] getNameBytes() {
		return getByteValue("NameLabelString");
	}

	
}
