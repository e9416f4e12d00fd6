/*
 * Checked exception for a failed EonPath command. It records the command's opcode and, when one is
 * supplied, the response status, and puts both into the message text.
 */
package jalterix.EonPath;

public class EonPathException extends Exception {
    public int status;
    public int opcode;

    public EonPathException(int status, int opcode) {
        super("EonPath command code:" + opcode + " response error status:(" + status + ")");
        this.status = status;
        this.opcode = opcode;
    }
    /**
     * Used when no status is known, so status keeps its default of 0.
     */
    public EonPathException(int opcode) {
        super("EonPath command code:" + opcode + " response error");
        this.opcode = opcode;
    }
    public EonPathException(int opcode , String reason) {
        super("EonPath command code:" + opcode + " response error: " +reason);
        this.opcode = opcode;
    }
}
