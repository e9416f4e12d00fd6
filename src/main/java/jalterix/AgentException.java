/*
 * Exception for a failed agent command, carrying the command's opcode and, when given, the
 * response status inside a readable message.
 */
package jalterix;

public class AgentException extends Exception
{
    public int status;
    public int opcode;
    
    public AgentException(int status, int opcode)
    {
      super("Agent command code:" + opcode + " response error status:(" + status + ")");
      this.status = status;
      this.opcode = opcode;
    }
    
    /**
     * Leaves status at its default 0, as the reason-taking constructor below also does.
     */
    public AgentException(int opcode)
    {
      super("Agent command code:" + opcode + " response error");
      this.opcode = opcode;
    }
    
    public AgentException(int opcode, String reason)
    {
      super("Agent command code:" + opcode + " response error: " + reason);
      this.opcode = opcode;
    }
}
