/*
 * Checked exception for failed VDS commands whose message names the command by looking its op code
 * up among VdsCode's public constants.
 */
package jalterix.vds;

import java.lang.reflect.Field;

public class VdsException extends Exception {

    public VdsException(int opCode, int status, int addStatus) {
        // Status appears in decimal and addStatus in hex.
        super("VDS Command Exception on Cmd:" + getCommand(opCode) + " ,Status:" + status + " ,addStatus:0x" + Integer.toHexString(addStatus));
    }

    public VdsException(int opCode, String des) {
        super("VDS Command Exception on Cmd:" + getCommand(opCode) + ", Status:" + des);
    }

    /**
     * Scans VdsCode's public fields by reflection and returns the name of the first one whose int
     * value equals opCode. Returns CMD_UNKNOWN if nothing matches, or if reading a field throws,
     * which also ends the scan.
     */
    public static String getCommand(int opCode) {
        Field[] fds;
        int i, code;
        String rc = "CMD_UNKNOWN";

        fds = VdsCode.class.getFields();

        try {
            for (i = 0; i < fds.length; i++) {
                code = fds[i].getInt(null);
                if (opCode == code) {
                    rc = fds[i].getName();
                    break;
                }
            }
        } catch (Exception e) {
        }
        ;
        return rc;
    }

};
