package jalterix.data;

import jalterix.Device;

public class NetworkProtocal extends EIObject
{
	String Id = null;
	int index = -1;
	public static final int PROTOCOL_TELNET = 3;
	
	
	public NetworkProtocal(String Id, int index, byte[] byteSource, Device device )
	{
		super(byteSource, 81, "NetworkProtocal.def", device);
		initKeys();	
		this.Id = Id;
		this.index = index;
	}
	
	public NetworkProtocal( )
	{
		// Sets the same def file and index that the other constructor passes to super, before
		// initKeys runs. No byte source is attached.
		this.defFile= "NetworkProtocal.def";
		this.dataIndex= 81;
		initKeys();	
	}
	
	public String getId(){
		return Id;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getMode(){
		return getIntValue("ModeFlags");
	}
  
  public boolean isSupport()
	{
  	//Bit 0 - Supported: 1: SUPPORTED: This protocol is supported by the NSC. 0: NOT SUPPORTED: This protocol is not supported.
		int mode = getMode();
		if( (mode & 0x01) > 0) return true;
		return false;
  }
  
  public boolean isEnable()
  {
  	//Bit 1 - Enabled: 1: ENABLED: This protocol is enabled. 0: DISABLED: This protocol is disabled.
  	int mode = getMode();
  	if( (mode & 0x2) > 0) return true;
  	return false;
  }
  
  public int getPortNumber()
  {
  	//Port Number (IPv4 Only): A value of zero indicates that the default TCP port for the application is being used.
  	return getIntValue("PortNumber");
  }
  
  public int getTimeoutPeriod()
  {
  	// Bits 16..19 of ModeFlags give 0..15. Example: 0x50003 gives 5, and is also supported and
  	// enabled.
  	return (getMode() & 0xf0000 ) >> 16;
  }
  
}
