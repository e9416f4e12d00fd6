/*
 * Exposes one media-scan schedule record as int getters, each reading a single named field by the
 * inherited getIntValue with the MediaScanScheduleDescriptor.def layout, without checks or
 * conversions.
 */
package jalterix.data;

import jalterix.Device;

public class MediaScanScheduleDescriptor extends EIObject {
	
	/**
	 * Destination identifier type codes; this class itself never compares the record's type
	 * against them.
	 */
	public final static int TYPE_CHANNEL_ID_LUN = 0x00;
	public final static int TYPE_SLOT_NUMBER = 0x01;
	public final static int TYPE_LD_MEMBER_DRIVES = 0x11;
	public final static int TYPE_GLOBAL_SPARE_DRIVES = 0x12;
	public final static int TYPE_ASSIGNED_DRIVES = 0x19;
	public final static int TYPE_ELIGIBLE_DRIVES = 0x1a;
	
	public MediaScanScheduleDescriptor(byte[] byteSource, Device device) {
		super(byteSource, 52, "MediaScanScheduleDescriptor.def", device);
	}
	
	public int getMode(){
		return getIntValue( "ModeFlags" );
	}
	
	public int getPriority(){
		return getIntValue( "Priority" );
	}
	
	public int getDestinationIdentifierType(){
		return getIntValue( "DestinationIdentifierType" );
	}
	
	public int getLogicalChannelNumber(){
		return getIntValue( "LogicalChannelNumber" );
	}
	
	public int getDriveId(){
		return getIntValue( "DriveID" );
	}

	public int getLun(){
		return getIntValue( "LUN" );
	}

	public int getSlotNumber(){
		return getIntValue( "SlotNumber" );
	}
	
	public int getLogicalDriveId(){
		return getIntValue( "LogicalDriveID" );
	}
	
}
