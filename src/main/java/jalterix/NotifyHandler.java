/*
 * Receives forwarded notifications: an opcode with either three or seven detail values.
 */
package jalterix;

public interface NotifyHandler {
	public void notifyCall(int opcode, int detail1, int detail2, int detail3);

	public void notifyCall(int opcode, int detail1, int detail2, int detail3,
			int detail4, long detail5, int detail6, int detail7);
}
