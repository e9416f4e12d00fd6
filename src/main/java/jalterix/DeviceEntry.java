/*
 * Describes one managed device by address, port, ids and SSL choice. When the ids are known, the
 * constructor opens a short Agent session to copy the agent's in-band flag and, if asked, to read
 * the model and controller names from configuration page (1,8). The shorter constructors chain
 * into the longest one: they fill absent names with "Unknow" and turn the page read off.
 */
package jalterix;

import jalterix.data.PAGE18;

import java.io.IOException;
import java.net.ConnectException;

public class DeviceEntry  
{
	public String ip;
	public int port;
	public int deviceID;
	public int uid;
	public boolean useSSL;

	public String modelName=null;
	public String ctlrName=null;
	public String fw=null;
	public Agent agent;
	public boolean inband=false;

	public DeviceEntry(String ip, int port, int deviceID, int uid, boolean useSSL, boolean eonpathMIPO) throws IOException, ConnectException, AgentException, EIException {
		this(ip, port, deviceID, uid, useSSL, "Unknow",eonpathMIPO);		
	}	
	
	public DeviceEntry(String ip, int port, int deviceID, int uid, boolean useSSL, String modelName, boolean eonpathMIPO) throws IOException, ConnectException, AgentException, EIException {
		this(ip, port, deviceID, uid, useSSL, modelName, "Unknow", "Unknow", false, eonpathMIPO);		
	}
	
	public DeviceEntry(String ip, int port, int deviceID, int uid, boolean useSSL, String modelName, String ctlrName, String fwVer,boolean checkPage18,boolean eonpathMIPO) throws AgentException, EIException, IOException, ConnectException {
		this.ip = ip;
		this.port = port;
		this.deviceID = deviceID;
		this.uid = uid;
		this.useSSL = useSSL;				
		this.fw=fwVer;

		if( modelName!=null )
			this.modelName = modelName;
		if( ctlrName!=null )
			this.ctlrName = ctlrName;
		
		// A deviceID or uid of -1, or eonpathMIPO set, skips the session, so inband stays false
		// and the names stay as passed (null when null was passed). The session always uses port
		// 58632, not the port field.
		if( deviceID!=-1 && uid!=-1 && !eonpathMIPO ) {
			agent =new Agent(this.ip, 58632 , (byte)4, false);
			agent.login();
			
			if( checkPage18 ) {
				int size=0;
				// Looks up the expected page length in Device.CFG_PAGES by matching a row's first
				// two values to 1 and 8; the third value is the size, and it stays 0 if no row
				// matches.
				for( int i=0; i<Device.CFG_PAGES.length; i++ ) {
					if( Device.CFG_PAGES[i][0]==1 && Device.CFG_PAGES[i][1]==8 ) {
						size=Device.CFG_PAGES[i][2];
						break;
					}
				}
				
				PAGE18 p18=(PAGE18) agent.getPageData(deviceID, 1, 8, size);
				this.modelName = p18.getModelName();
				this.ctlrName = p18.getControllerName();

			}
			inband=agent.inband;
			agent.logout();
			agent.close();
		}
	}

	public void setInband(boolean val) {
		inband=val;
	}

	public String toString() {
		return "Device IP="+ip+", UID="+uid;
	}

	public String toString2()
    {
        return ip;
    }

	/**
	 * Compares ip, port and uid only, so two entries that differ just in deviceID, SSL or names
	 * are equal.
	 */
	public boolean equals( Object o ) {
		DeviceEntry dev = (DeviceEntry) o;
		return dev.ip.equals(this.ip)&&dev.port==this.port&&dev.uid==this.uid;
	}

	public int hashCode() {
		return (ip+port+uid).hashCode();
	}
}
