/*
 * Wraps a raw reply buffer and reads fixed offsets from it. The two check methods turn a
 * non-success status into an exception that carries the status and the op code.
 */
package jalterix.message;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EonPath.EonPathException;

import tool.Tool;

public class Message {
	public byte data[] = null;
	private Agent agent;
	public Message(byte[] data) {
		this.data = data;
		this.agent = agent;
	}

	public int getStatus() {
		int rc = 0;
		rc = Tool.getInt(this.data, 16, 2);
		return rc;
	}

	public int getInputSize() {
		int rc;
		rc = Tool.getInt(this.data, 20, 4);
		return rc;
	}

	public void chkStatus() throws AgentException {
		int rc = Tool.getInt(this.data, 16, 2);
		int op = Tool.getInt(this.data, 4, 2);
		// 350 is the success status
		if (rc != 350) {
			throw new AgentException(rc, op);
		}
	}

	public void chkEonPathStatus() throws EonPathException {
		// EonPath replies use a different layout: a four-byte status at 44, where zero means
		// success, and the op code at 40.
		int rc = Tool.getInt(this.data, 44, 4);
		int op = Tool.getInt(this.data, 40, 2);
		if (rc != 0) {
			throw new EonPathException(rc, op);
		}
	}
}
