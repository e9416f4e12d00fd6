/*
 * Decodes a mount-status extra-information record into completion codes and display text. When the
 * record's check-info offset is non-zero, the bytes from that offset are parsed as a nested
 * ConsistencyCheckExtraInfor; otherwise checkExtraInfor stays null.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;

import tool.Tool;

public class MountStatusExtraInfor extends EIObject{
	
	public ConsistencyCheckExtraInfor checkExtraInfor;
	
	public MountStatusExtraInfor(byte[] source,Device device)throws AgentException,EIException{
		super(source,304,"dsMountStatusExtraInfor.def",device);
		if(getSCEIO()!=0)
			checkExtraInfor=new ConsistencyCheckExtraInfor(getSCEI(), device);
	}
	public byte[] getSource(){
		return source;
	}
	public int getMSEIL(){
		return getIntValue("MountStatusExtraInformationLength");
	}
	public int getVerMaj(){
		return getIntValue("FormatVersionMajor");
	}
	public int getVerMin(){
		return getIntValue("FormatVersionMinor");
	}
	public int getMountCompStatusCode(){
		// The status byte packs a code in its low four bits, failure in bit 0x80 and data
		// suspicion in bit 0x10; e.g. 0x93 gives code 3, failure Yes and suspected Yes.
		return getMountCompletionStatus()&0x0f;
	}
	public String getFailureEncounteredString(){
		String rc="";
		if((getMountCompletionStatus()&0x80)==0x80)
			rc="Yes";
		else
			rc="No";
		return rc;
	}
	public int getMountCompletionStatus(){
		return getIntValue("MountCompletionStatus");
	}
	public String getDataSuspectedString(){
		String rc="";
		if((getMountCompletionStatus()&0x10)==0x10)
			rc="Yes";
		else
			rc="No";
		return rc;
	}
	public String getConsCheckResultString(){
		String rc="";
		// Only the low two bits are decoded, so the four cases cover every value.
		switch(getConsistencyCheckResult()&0x3){
		case 0:
			rc="Consistency check Ok.";
			break;
		case 1:
			rc="Inconsistencies found and corrected.";
			break;
		case 2:
			rc="Correctable inconsistencies found but not corrected.";
			break;
		case 3:
			rc="Uncorrectable inconsistencies found.";
			break;
		}
		return rc;
	}
	public int getConsistencyCheckResult(){
		return getIntValue("ConsistencyCheckResult");
	}
	public int getSCEIO(){
		return getIntValue("ConsistencyCheckExtraInforOffset");
	}
	public int getSCEIL(){
		return Tool.getInt(source, getSCEIO(), 2);
	}
	public byte[] getSCEI(){
		// Returns everything from the offset to the end of the source; getSCEIL reads the nested
		// record's own length from the first two bytes at that offset.
		return Tool.getByte(source, getSCEIO(), source.length-getSCEIO());
	}
}
