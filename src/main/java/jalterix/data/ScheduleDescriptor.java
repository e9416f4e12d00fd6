/*
 * Reads a schedule descriptor. Length, identifier, mode flags, start time and period come from
 * named keys, while the task identifier string and the task parameter bytes are found through
 * offset and length fields. The constructor reads the identifier string and, only for "MediaScan",
 * parses the parameter bytes into a MediaScanScheduleDescriptor.
 */
package jalterix.data;

import jalterix.Device;

/** Schedule descriptor data.
*/
public class ScheduleDescriptor extends EIObject{
	EIObject parameter;
	Device device;
	public ScheduleDescriptor(byte[] source, Device device){
		super(source,0x33,"scheduleDescriptor.def",device);
		// Any other identifier leaves parameter null, so getParameterObj returns null for it.
		if(this.getIdentifierString().equals("MediaScan"))
			parameter = new MediaScanScheduleDescriptor(getParameterBytes(),device);
	}

	public int getDescriptorLength(){
		return getIntValue("Descriptorlength");
	}
	public int getIdentifier(){
		return getIntValue("Identifier");
	}
	public int getMode(){
		return getIntValue("ModeFlags");
	}
	public long getStartingTime(){
		return getLongValue("StartingTime");
	}
	public int getPeriod(){
		return getIntValue("Period");
	}
	public String getIdentifierString(){
		return this.getStringValue(this.getIntValue("TaskIdentifierStringOffset"), this.getIntValue("TaskIdentifierStringLength"));
	}
	public byte[] getParameterBytes(){
		return this.getByteValue(this.getIntValue("TaskParameterDataOffset"), this.getIntValue("TaskParameterDataLength"));
	}
	public EIObject getParameterObj(){
		return this.parameter;
	}
}
