/*
 * Wraps a consistency-check extra-information record decoded through the EIObject definition,
 * exposing its length, version fields and payload bytes.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;

import tool.Tool;

public class ConsistencyCheckExtraInfor extends EIObject{
	
	public ConsistencyCheckExtraInfor(byte[] source,Device device)throws AgentException,EIException{
		super(source,305,"dsConsistencyCheckExtraInfor.def",device);
	}
	public byte[] getSource(){
		return source;
	}
	public int getSCEIL(){
		return getIntValue("ConsistencyCheckExtraInforLength");
	}
	public int getVerMaj(){
		return getIntValue("FormatVersionMajor");
	}
	public int getVerMin(){
		return getIntValue("FormatVersionMinor");
	}
	public byte[] getSCEI(){
		// The payload skips the 4-byte head, so a length of 12 yields bytes 4 through 11.
		return Tool.getByte(source, 4, getSCEIL()-4);
	}
	public String getSCEIString(){
		return Tool.getBytesString(getSCEI());
	}
}
