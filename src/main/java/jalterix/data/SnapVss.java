/*
 * Reads a snapshot record's ids, attributes, state and creation timestamp by key. The constructor
 * also decodes the expose name straight from fixed positions in the source.
 */
package jalterix.data;

import jalterix.Agent;

import tool.Tool;

public class SnapVss extends EIObject{

	public String exposeName = null;
	
	public SnapVss(byte[] source, Agent agent){
		super(source,152,"snap_vss.def",agent);
		
		// The name length is the 2-byte value at offset 48 and the text starts at 56, so a length
		// of 10 takes bytes 56-65; a source too short for that makes the constructor throw.
		int len = Tool.getInt(this.source, 48, 2);
		exposeName = new String(this.source, 56, len);
	}	
	
	public byte[] getSnapshotID(){
		return getByteValue("SnapshotID");
	}
	public byte[] getSnapshotSetID(){
		return getByteValue("SnapshotSetID");
	}
	public int getSnapshotAttribute(){
		return getIntValue("SnapshotAttributes");
	}
	public int getSnapshotState(){
		return getIntValue("SnapshotState");
	}
	public long getCreateTimeStamp(){
		return getLongValue("CreationTimestamp");
	}
}
