/*
 * Carries a text message for a failed SCSI command. The text is stored in excptString instead of
 * being passed to super(), so toString returns it and getMessage returns null.
 */
package jalterix;

public class IssueScsiCmdException extends Exception 
{
	public int status;
	public int addStatus;
	
	int ioOpStatus=0;
	int targetStatus=0;
	public String excptString="";

	public IssueScsiCmdException( String excptStr )
	{
		super();
		excptString=excptStr;
	}
	
	public String toString() {
		return excptString;
	}
}
