/*
 * Checked exception for failed snapshot commands that keeps the op code and status; the
 * message-only constructor leaves both at 0.
 */
package jalterix.snapshot;

public class SnapshotException extends Exception {
  public int status;
  public int opCode;
  public SnapshotException(int opCode,int status) {
    super("Snapshot Command Exception on Cmd:"+opCode+" ,Status:"+Integer.toHexString(status));
    this.status=status;
    this.opCode=opCode;
  }
  public SnapshotException(String msg){
    super(msg);
  }
};
