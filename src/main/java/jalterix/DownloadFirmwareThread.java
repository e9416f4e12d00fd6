/*
 * Runs one firmware download on its own thread. It hands itself and its stored target to the
 * FirmwareDown method picked by type, then takes itself out of FirmwareDown's shared thread list.
 */
package jalterix;

public class DownloadFirmwareThread extends Thread{

	/**
	 * These values select the branch in run; any other type downloads nothing, but the thread
	 * still leaves the list.
	 */
	public static int DISK = 0;
	public static int SBOD = 1;
	public static int CONTROLLER = 2;
	
	
	protected int status = -1;	
	protected String statusstring = "action init";
	FirmwareDown firmwaredown= null;
	int type = -1;
	int logChlNo;
	int phyChlNo;
	int deviceId;
	int deviceLun;
	String filename;
	public DownloadFirmwareThread( FirmwareDown firmwaredown, int type,
				int logChlNo, int phyChlNo, int deviceId, int deviceLun, String filename ) {
		this.firmwaredown = firmwaredown;		
		this.type = type;
		this.logChlNo = logChlNo;
		this.phyChlNo = phyChlNo;
		this.deviceId = deviceId;
		this.deviceLun = deviceLun;
		this.filename = filename;
	}
	
	public void getStatus(int status, String statustring) {} 
	
    public void run()
    {    	      	
    	if( type == SBOD ){    		
    		firmwaredown.downloadtoSBod(this, logChlNo, deviceId, deviceLun, filename);
    	}    	
    	else if( type == DISK ){    		
    		firmwaredown.downloadtoDisk(this, logChlNo, deviceId, deviceLun, filename);    		
    	}    	
    	else if( type == CONTROLLER ){    		
    		firmwaredown.downloadtoController(this, filename);    		
    	}    	
    	// Locks the shared list because other threads may read or change it while this thread
    	// removes itself.
    	synchronized( firmwaredown.downloadfirmwarethreadlist ) {
    		firmwaredown.downloadfirmwarethreadlist.remove(this);
    	}    	    
    }
}
