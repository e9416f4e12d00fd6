/*
 * Reports a failed EI command, with the opcode shown in hex in the message.
 */
package jalterix;

public class EIException extends Exception 
{
	public int status;
	public int addStatus;
	
	
	/**
	 * Only this constructor records the device's status pair; the other two leave status and
	 * addStatus at 0.
	 */
	public EIException( int status, int addStatus, int opcode )
	{
		super( "EI command code:0x"+Integer.toHexString(opcode)+" response error status:("+status+","+addStatus+")"  );		
		this.status = status;
		this.addStatus = addStatus;
	}
	
	public EIException( int opcode )
	{
		super( "EI command code:0x"+Integer.toHexString(opcode)+" response error" );			
	}	
	
	public EIException( int opcode, String errorDescription )
	{
		super( "EI command code:0x"+Integer.toHexString(opcode)+", "+errorDescription );
	
	}
}
