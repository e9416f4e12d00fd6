package jalterix.data;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.DeviceEntry;
import jalterix.EIException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;

import tool.Tool;

/** Proxy agent error information.
 *  Maps each device entry to its error counts per component type.
*/
public class ProxyErrInfo extends EIObject{
	/** Constructs a ProxyErrInfo instance according to the specified parameters.<br>
	 * @param source	Data source of this class.
	 * @param proxyAgent	Agent the data was read from.
	 */
	public ProxyErrInfo(byte[] source, Agent proxyAgent)
													throws AgentException,
														   	IOException,
														   	ConnectException,
														   	EIException{
		// Devices are parsed inside the constructor, so the map is complete once construction
		// returns.
		super(source, 200, "proxyErrInfo.def", proxyAgent);
		initDevices();
	}
	
	public int getMajorVer(){
		return getIntValue("ProtocolMajorVersion");
	}
	public int getMinorVer(){
		return getIntValue("ProtocolMinorVersion");
	}
	public int getDataType(){
		return getIntValue("DataType");
	}
	public int getDeviceCount(){
		return getIntValue("DeviceCount");
	}

	/**
	 * Maps each DeviceEntry to a map from component type to error count, with both held as
	 * Integer.
	 */
	private HashMap devices = new HashMap();
	/**
	 *  Reads the device entries and their error counts.
	 */
	private void initDevices() throws AgentException,
									EIException,
									IOException,
									ConnectException {
		int devCnt = getIntValue("DeviceCount");
		int off = 0;
		int len = 0;
		int uid = 0;
		int did = 0;
		int port = 0;
		boolean useSSL = false;
		int ll=0;
		int oo=0;
		int comCnt = 0;
		int comType = 0;
		int errCnt = 0;
		boolean inband = false;
		for(int i=0;i<devCnt;i++) {
			HashMap errComponent = new HashMap();
		    // The index table starts at byte 8 with 8 bytes per device: a 4-byte uid, then a
		    // 2-byte record offset at slot byte 6. Device 1 has its uid at 16 and its offset at
		    // 22.
		    uid = getIntValue(8+i*8,4);//uid
		    off = getIntValue(14+i*8,2);
		    did = getIntValue(off,4);

		    // Record layout from off: device id at +0, IP at +4, port at +8, flags at +12 (bit 0
		    // is SSL, bit 1 is in-band).
		    String ip = Tool.getIPString(source,off+4);
		    port = getIntValue(off+8,2);

		    useSSL = ((getIntValue(off+12,1)&0x1)==0x1);
		    inband = ((getIntValue(off+12,1)&0x2)==0x2);

		    // Model Name: String
		    ll = getIntValue(off+14,2);
		    oo = getIntValue(off+16,2);
		    String modelName="";
		    // If a string cannot be read, the name stays empty and parsing goes on.
		    try{
		    	modelName = getStringValue(oo,ll);
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }
		    // Controller Name: String
		    ll = getIntValue(off+18,2);
		    oo = getIntValue(off+20,2);
		    String ctlrName = "";
		    try{
		    	ctlrName = getStringValue(oo,ll);
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }
		    // Error Count Components
		    comCnt = getIntValue(off+22,1);
		    
		    // Components are 4 bytes each starting at off+24: a type byte, then a 2-byte count at
		    // +2. Component 2 starts at off+28. A repeated type overwrites the earlier count.
		    for(int j=0;j<comCnt;j++){
		        // Error Count Component Type 1
		        comType = getIntValue(off+24+j*4,1);
		        // Error Count Value 2
		        errCnt = getIntValue(off+26+j*4,2);
		        
		        errComponent.put(new Integer(comType),new Integer(errCnt));
		    }
		    //add device into hashmap
		    try{
		    	
			    DeviceEntry entry = new DeviceEntry(ip,port,did,uid,useSSL,modelName,ctlrName,"",false,true);
			    entry.setInband(inband);
			    devices.put(entry,errComponent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	public HashMap getErrInfo(){
		return devices;
	}
}
