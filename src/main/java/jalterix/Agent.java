/*
 * Agent talks to a remote agent through request/reply exchanges. The constructors set protocol
 * defaults and create an IOService. login then settles the protocol version. Almost every other
 * method builds a command with cmd, sends it with sendAndReceive, checks the reply with chkStatus,
 * and reads fields at fixed offsets of msg.data, usually starting at 40. Lock state is shared
 * across calls: lock, forceLock and lockAnyway set HASLOCK, and forceLock and lock also store
 * lockPWD and pwdIndex. unLock clears HASLOCK. needLock and checkLockStatus read this state before
 * pass-through and file requests. login also sets EVTSIZE, which fixes the record size every event
 * parser uses.
 */
package jalterix;

import jalterix.EonPath.EonPathException;
import jalterix.data.EIObject;
import jalterix.data.EonPathDevStats;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMultipathDev;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.ProxyErrInfo;
import jalterix.event.Event;
import jalterix.event.EventHandler;
import jalterix.message.CreateAgentCmd;
import jalterix.message.Message;
import jalterix.vds.event.VdsEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import tool.Tool;

public class Agent {

	/**
	 * Modal password prompt used by checkLockStatus. After show returns, the password field holds
	 * the typed text, or null if the user cancelled.
	 */
	public class JPasswordPanel extends JDialog {

		JLabel labPassword;
		JLabel labMsg;
		JPasswordField txtPassword;
		JPanel panPassword;
		JPanel panUpper;
		JButton butOk;
		JButton butCancel;
		/**
		 * Null until OK is pressed. show resets it, so a value from an earlier prompt is never
		 * reused.
		 */
		String password;
		Frame parent;

		/**
		 * Puts the message label in the north and the field with both buttons in the south. OK is
		 * the root pane's default button, so Enter submits the password.
		 */
		private void jbInit() throws Exception {
			labMsg.setText("You had lost the controller's lock, please Input Controller's Password:");
			labPassword.setText("Controller Password:");
			txtPassword.setText("");
			txtPassword.setPreferredSize(new Dimension(140, 25));
			getContentPane().setLayout(new BorderLayout());
			butOk.setText("OK");
			butOk.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					butOk_actionPerformed(e);
				}

			});
			butCancel.setText("Cancel");
			butCancel.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					butCancel_actionPerformed(e);
				}

			});
			panUpper.add(labMsg, null);
			panPassword.add(labPassword, null);
			panPassword.add(txtPassword, null);
			panPassword.add(butOk, null);
			panPassword.add(butCancel, null);
			getContentPane().add("North", panUpper);
			getContentPane().add("South", panPassword);
			getRootPane().setDefaultButton(butOk);
		}

		/**
		 * Centres the dialog over the parent frame. Each dialog dimension is first clamped to the
		 * parent's so the offset cannot go negative. Example: a parent of 800x600 at (100,50) and
		 * a dialog of 400x100 give the location (100+200, 50+250) = (300,300).
		 */
		public void show() {
			password = null;
			txtPassword.requestFocus(true);
			Dimension screenSize = parent.getSize();
			Dimension frameSize = getSize();
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			setLocation(parent.getX()
					+ (screenSize.width - frameSize.width) / 2, parent.getY()
					+ (screenSize.height - frameSize.height) / 2);
			// The dialog is modal, so this call blocks until OK or Cancel disposes it. That is why
			// the caller can read password right after show returns.
			super.show();
		}

		void butOk_actionPerformed(ActionEvent e) {
			password = txtPassword.getText();
			// A null from the field becomes an empty string, so null keeps meaning only
			// "cancelled".
			if (password == null) {
				password = "";
			}
			dispose();
		}

		void butCancel_actionPerformed(ActionEvent e) {
			// checkLockStatus treats this null as the user aborting and throws AgentException 901.
			password = null;
			dispose();
		}

		public JPasswordPanel(Frame parent) {
			// The true argument makes the dialog modal. The components are created before jbInit
			// uses them. A layout failure is only printed, and the dialog object is still built.
			super(parent, "Warning ", true);
			labPassword = new JLabel();
			labMsg = new JLabel();
			txtPassword = new JPasswordField();
			panPassword = new JPanel();
			panUpper = new JPanel();
			butOk = new JButton();
			butCancel = new JButton();
			password = null;
			this.parent = null;
			this.parent = parent;
			try {
				jbInit();
				pack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds every request packet. It is created with the SSL flag.
	 */
	CreateAgentCmd cmd;
	/**
	 * proMaj and proMin are the protocol version login requests. They start at 3.5, and login
	 * lowers them when the agent rejects the version.
	 */
	byte proMaj;
	byte proMin;
	/**
	 * Bytes per event record in event replies: 152, or 60 once login has fallen back to protocol
	 * 3.2.
	 */
	int EVTSIZE;
	byte clientType;
	IOService io;
	public boolean IO_DOWN;
	Device device;
	/**
	 * Set by lock, forceLock and lockAnyway, and cleared by unLock. checkLockStatus loops until it
	 * is true. Pass-through requests for devices without support348FW send it as their lock flag.
	 */
	boolean HASLOCK;
	/**
	 * Index from the last lock or forceLock call. checkLockStatus reuses it when it has to take
	 * the lock again.
	 */
	int pwdIndex;
	public byte verMajor;
	public byte verMinor;
	public byte verEngineer;
	public byte pwd[];
	public AgentConfigInfor configInfor;
	public byte supProMaj;
	public byte supProMin;
	/**
	 * Filled with Device objects by getAllComm and getBASData, and emptied by close.
	 */
	public ArrayList devices;
	public boolean useSSL;
	/**
	 * Set from the register reply. clearLog updates it together with earliestEvtIndex.
	 */
	public long curEvtIndex;
	public long earliestEvtIndex;
	public EventObservable evtObservable;
	public EventHandler evtParsing;
	public String ip;
	public int port;
	public String lockPWD;
	public NotifyHandler handler;
	/**
	 * Output buffer size requested by the LUN, multipath and statistics list commands.
	 */
	public int EonPath_max_output;
	public boolean inband;
	/**
	 * Becomes true after proxyKeyAuthenticate succeeds. From then on, getPageData and both
	 * ndPassThrough variants skip the interactive lock check.
	 */
	private boolean useProxyKeyAuthenticate;
	JPasswordPanel pwdPanel;
	/**
	 * These values are the utility codes setIOTimeout accepts; each selects one timeout setting.
	 */
	public static final int NO_TIMEOUT = 0;
	public static final int UTILITY_DEFAULT = 1;
	public static final int UTILITY_RAIDWATCH = 2;
	public static final int UTILITY_CENTRALIZE_MANAGEMENT = 3;
	public static final int UTILITY_SANWATCH = 4;
	public static final int UTILITY_EONPATH = 5;
	
	/**
	 * Fields are assigned before the IOService is built, so every field is already set when this
	 * is handed to it. The EventHandler is created for the given device and initialised with null.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl,
			Device device) throws IOException {
		proMaj = 3;
		proMin = 5;
		EVTSIZE = 152;
		IO_DOWN = false;
		HASLOCK = false;
		devices = new ArrayList();
		evtObservable = new EventObservable();
		EonPath_max_output = 8192;
		inband = false;
		useProxyKeyAuthenticate = false;
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
		IO_DOWN = false;
		io = new IOService(this, ip, port);
	}

	/**
	 * Same as the first constructor, but no EventHandler is created, so evtParsing stays null. The
	 * simple flag is passed on to the IOService.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl,
			Device device, boolean simple) throws IOException {
		proMaj = 3;
		proMin = 5;
		EVTSIZE = 152;
		IO_DOWN = false;
		HASLOCK = false;
		devices = new ArrayList();
		evtObservable = new EventObservable();
		EonPath_max_output = 8192;
		inband = false;
		useProxyKeyAuthenticate = false;
		cmd = new CreateAgentCmd(ssl);
		this.ip = ip;
		this.port = port;
		this.clientType = clientType;
		this.device = device;
		useSSL = ssl;
		IO_DOWN = false;
		io = new IOService(this, ip, port, simple);
	}

	/**
	 * No Device is given, so the device field stays null. As a result, the lock checks guarded by
	 * device != null are skipped and getDeviceUID returns 0.
	 */
	public Agent(String ip, int port, byte clientType, boolean ssl)
			throws IOException, ConnectException {
		proMaj = 3;
		proMin = 5;
		EVTSIZE = 152;
		IO_DOWN = false;
		HASLOCK = false;
		devices = new ArrayList();
		evtObservable = new EventObservable();
		EonPath_max_output = 8192;
		inband = false;
		useProxyKeyAuthenticate = false;
		cmd = new CreateAgentCmd(ssl);
		this.clientType = clientType;
		useSSL = ssl;
		this.ip = ip;
		this.port = port;
		evtParsing = new EventHandler(device);
		evtParsing.init(null);
		IO_DOWN = false;
		io = new IOService(this, ip, port);
	}

	/**
	 * clientType stays 0 and no EventHandler is created.
	 */
	public Agent(String ip, int port, boolean ssl) throws IOException,
			ConnectException {
		proMaj = 3;
		proMin = 5;
		EVTSIZE = 152;
		IO_DOWN = false;
		HASLOCK = false;
		devices = new ArrayList();
		evtObservable = new EventObservable();
		EonPath_max_output = 8192;
		inband = false;
		useProxyKeyAuthenticate = false;
		cmd = new CreateAgentCmd(ssl);
		useSSL = ssl;
		this.ip = ip;
		this.port = port;
		IO_DOWN = false;
		io = new IOService(this, ip, port);
	}

	public IOService getIO() {
		return io;
	}

	/**
	 * Clamps a requested length to the bytes msg.data actually holds from offset onward. It
	 * returns 0 when the length is negative or the offset is at or past the end. Example: with 100
	 * data bytes, offset 40 and length 80 give min(80, 60) = 60, and offset 120 gives 0. Every
	 * copy from msg.data below goes through it, so a short reply yields fewer bytes instead of an
	 * index error.
	 */
	private static int boundedLength(Message msg, int offset, int length) {
		int available = msg.data.length - offset;
		if (length < 0 || available <= 0)
			return 0;
		return Math.min(length, available);
	}

	public void setNotifyHandler(NotifyHandler handle) {
		handler = handle;
	}	  
	
	/**
	 * Builds the 8-byte IPB for a page request. Bytes 2–3 hold the code that needLock switches on
	 * and that is copied to funcCode. Byte 5 is 1 only for page/subpage 0/0 and 5/2. Bytes 6–7
	 * carry the page and subpage cast to bytes.
	 */
	public byte[] getControllerConfig(int page, int subpage)
	{
		byte rc[] = new byte[8];

		rc[0] = 0;
		rc[1] = 1;
		Tool.setValue(rc, 1, 2, 2);
		if((page == 0x00 && subpage == 0x00) || (page == 0x05 && subpage ==0x02)){
			rc[5] = 1;
		} else {
			rc[5] = 0;
		}
		rc[6] = (byte) page;
		rc[7] = (byte) subpage;		
		return rc;
	}

	/**
	 * Sends a pass-through request for one page and turns the reply into a page object. The page
	 * object is built by reflection from the class named "jalterix.data.PAGE" + page + subpage;
	 * for example, page 1 subpage 8 loads PAGE18. Its source is the reply payload from offset 52,
	 * of length getInputSize() - 8, bounded by the reply. If the class cannot be loaded or
	 * created, the error is printed and null is returned.
	 */
	public synchronized EIObject getPageData(int deviceID, int page, int subpage, int size)
	throws AgentException, EIException {
	byte[] outputData = new byte[size + 12];
	byte[] IPB = getControllerConfig(page, subpage);
	boolean lock = needLock(IPB);
	// The interactive lock check runs only when all three hold: no proxy-key authentication was
	// done, this page request needs the lock, and a Device is attached.
	if (useProxyKeyAuthenticate == false && lock == true && device != null)
		checkLockStatus(deviceID);
	Message msg = null;
	byte[] pack = cmd.ndPassThrough(IPB, outputData.length, deviceID,
									lock);
			// The pass-through code from IPB bytes 2–3 is stored in funcCode before the request is
			// sent.
			io.funcCode = Tool.getInt(IPB, 2, 2);
			msg = io.sendAndReceive(pack);
			msg.chkStatus();
		// Copies at most the reported input size, and never more than outputData holds (size + 12
		// bytes). This buffer is not used after the copy.
		System.arraycopy(msg.data, 40, outputData, 0,
				boundedLength(msg, 40, Math.min(msg.getInputSize(), outputData.length)));

	msg.chkStatus();
	
	EIObject rc = null;

		try {
			String pageclass = "jalterix.data.PAGE" + page + subpage;
			Class cl = this.getClass().getClassLoader().loadClass(pageclass);
			rc = (EIObject) cl.newInstance();
			byte[] soc = new byte[boundedLength(msg, 52, msg.getInputSize() - 8)];
			System.arraycopy(msg.data,52,soc,0,soc.length);
			rc.source = soc;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	return rc;
	}			
	
	/**
	 * Parses 16-byte records from offset 40. Each record holds the device ID (4 bytes), uid (4),
	 * IP at +8, port (2) at +12 and an SSL byte at +14. The loop stops 4 bytes before the end; for
	 * example, 76 data bytes give records at 40 and 56 only. For each record, the model,
	 * controller name and firmware come from PAGE18 and PAGE19 through getDevicePageData. If those
	 * lookups fail, the strings stay empty and the entry is still added.
	 */
	public synchronized ArrayList getAllDevices(int type) throws AgentException,
			EIException, IOException, ConnectException {
		ArrayList rc = new ArrayList();
		Message msg = io.sendAndReceive(cmd.getAllDevices(type));
		msg.chkStatus();
		for (int i = 40; i < msg.data.length - 4; i += 16) {
			int deviceID = Tool.getInt(msg.data, i, 4);
			int uid = Tool.getInt(msg.data, i + 4, 4);
			// This local ip shadows the field; the field is not changed here.
			String ip = Tool.getIPString(msg.data, i + 8);
			int port = Tool.getInt(msg.data, i + 12, 2);
			boolean ssl = Tool.getInt(msg.data, i + 14, 1) == 1;
			String modelName = "";
			String ctlrName = "";
			String fw= "";			
			try {
				PAGE18 p18 = (PAGE18) getDevicePageData(uid, 1, 8);
				if (p18 != null) {
					modelName = p18.getModelName();
					ctlrName = p18.getControllerName();
				}
				PAGE19 p19 = (PAGE19) getDevicePageData(uid, 1, 9);
				if (p19 != null) {
					fw = p19.getExFwWithNoInter();
				}				
			} catch (Exception ex) {
				System.err.println("get pagedata err " + uid);
			}
			try {
				rc.add(new DeviceEntry(ip, port, deviceID, uid, ssl, modelName,ctlrName,fw,false,true));
			} catch (Exception ex) {
				ex.printStackTrace();
				Tool.printDebugMsg(ex);
			}
		}

		return rc;
	}

	public synchronized void addPrimaryIP(String ip, int port)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.addPrimary(ip, port));
		msg.chkStatus();
	}
	
	/**
	 * Sends a 4-byte datagram to port 58631. If the resolved address is not multicast, a plain
	 * DatagramSocket sends it and is closed. Otherwise a MulticastSocket on that port, bound to
	 * the local host's interface, joins the group and sends. Every exception is printed and
	 * swallowed, so callers get no failure signal.
	 */
	public synchronized void sendGetAllHbaNotify() {
		byte data[] = new byte[1024];
		try {
			// notify address: system property jalterix.hbaNotifyAddress (default the multicast group)
			InetAddress iadr = InetAddress.getByName(System.getProperty("jalterix.hbaNotifyAddress", "224.224.224.224"));
			System.err.println("sendGetAllHbaNotify -- InetAddress.getByName(\"224.224.224.224\"): " + iadr.getHostAddress());
			Tool.setValue(data, 0xfa, 0, 1);
			Tool.setValue(data, 0xae, 1, 1);
			Tool.setValue(data, 0x01, 2, 1);
			Tool.setValue(data, 0x00, 3, 1);
			DatagramPacket packet = new DatagramPacket(data, 4, iadr, 58631);
			if (!iadr.isMulticastAddress()) {
				DatagramSocket ds = new DatagramSocket();
				ds.send(packet);
				ds.close();
				return;
			}
			MulticastSocket so = new MulticastSocket(58631);
			so.setInterface(java.net.InetAddress.getLocalHost());	
			System.err.println(java.net.InetAddress.getLocalHost().toString());
			so.joinGroup(iadr);
			so.send(packet);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * Reads the key length from byte 40 and the key bytes from 44. The bytes are reversed before
	 * being handed to BigInteger, which reads most-significant first. Example: reply bytes 01 02
	 * become 02 01, which is 513. proxyKeyAuthenticate reverses key.toByteArray() again, undoing
	 * this.
	 */
	public synchronized BigInteger getProxyAuthenticateKey(String pwd, int index)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.getAuthenticateKey(pwd, index));
		msg.chkStatus();
		byte[] val = new byte[boundedLength(msg, 44, Tool.getInt(msg.data, 40, 1))];
		System.arraycopy(msg.data, 44, val, 0, val.length);
		val = Tool.reverse(val);
		return new BigInteger(val);
	}

	/**
	 * Like getPageData, but fetched by uid with no lock check, and the page payload starts at
	 * offset 48 instead of 52. Returns null if the page class cannot be created.
	 */
	public synchronized EIObject getDevicePageData(int uid, int page, int subpage)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.getDevicePage(uid, page, subpage));
		msg.chkStatus();
		EIObject rc = null;
		try {
			String pageclass = "jalterix.data.PAGE" + page + subpage;
			Class cl = this.getClass().getClassLoader().loadClass(pageclass);
			rc = (EIObject) cl.newInstance();
			byte[] soc = new byte[boundedLength(msg, 48, msg.getInputSize() - 8)];
			System.arraycopy(msg.data,48,soc,0,soc.length);
			rc.source = soc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	public synchronized ProxyErrInfo getDeviceErrInfo(int major, int minor, int infoType)
			throws AgentException, IOException, ConnectException, EIException {
		Message msg = io.sendAndReceive(cmd.getDeviceErrInfo(major, minor, infoType));
		msg.chkStatus();
		// The length comes from header bytes 20–23 rather than getInputSize, bounded from offset
		// 40.
		int inputSize = Tool.getInt(msg.data, 20, 4);        
		byte soc[] = new byte[boundedLength(msg, 40, inputSize)];
		System.arraycopy(msg.data,40,soc,0,soc.length);
		ProxyErrInfo  proxyErrInfo= new ProxyErrInfo(soc,this);
		return proxyErrInfo;
	}

	/**
	 * Negotiates the protocol version. On status 0x15b it steps down from 3.5 to 3.4, then to 3.2,
	 * and switching to 3.2 also shrinks EVTSIZE to 60. Trace: 3.5 rejected sets proMin to 4 and
	 * continues; 3.4 rejected sets proMin to 2, and needRetry is still true so the loop runs
	 * again; 3.2 rejected matches neither branch and rethrows. Any other status is rethrown at
	 * once. On success, the agent's supported version (bytes 40–41), its own version (44–46) and
	 * the inband byte (48) are stored.
	 */
	public void login() throws AgentException {
		boolean needRetry = true;
		Message msg = null;
		while (needRetry) {
			Tool.printDebugMsg("Request login protocol version:" + proMaj + "."
					+ proMin);
			msg = io.sendAndReceive(cmd.login(clientType, proMaj, proMin,
					new byte[4]));
			try {
				msg.chkStatus();
				needRetry = false;
			} catch (AgentException e) {
				if (e.status == 0x15b) {
					proMaj = 0x3;
					if (proMin == 5) {
						proMin = 4;
						continue;
					}
					if (proMin == 4) {
						proMin = 2;
						EVTSIZE = 60;
					} else {
						throw e;
					}
				} else {
					throw e;
				}
			}
		}
		supProMaj = msg.data[40];
		supProMin = msg.data[41];
		verMajor = msg.data[44];
		verMinor = msg.data[45];
		verEngineer = msg.data[46];
		inband = msg.data[48]==1; // 1 for inband
		Tool.printDebugMsg("Agent version:" + verMajor + "." + verMinor
				+ (byte) (64 + verEngineer));
		Tool.printDebugMsg("Agent Support Protocol:" + supProMaj + "."
				+ supProMin);
	}

	/**
	 * Returns the negotiated version, for example "3.4" after one fallback.
	 */
	public String getVersion()
	{

	 return new String(proMaj + "." + proMin);
	}

	public void logout() throws AgentException {
		Message msg = io.sendAndReceive(cmd.logout());
		msg.chkStatus();
	}

	public void alive() throws AgentException {
		// onlySend reads no reply, so there is no status check.
		io.onlySend(cmd.alive());
	}

	/**
	 * Rebuilds devices from 48-byte records starting at 40. Byte 0 is path, byte 1 is type, the
	 * device ID is at +4 and the uid at +36. The local device shadows the field, which stays
	 * unchanged.
	 */
	public void getAllComm() throws AgentException {
		devices.clear();
		Message msg = io.sendAndReceive(cmd.getAllComm());
		msg.chkStatus();
		for (int i = 40; i < msg.data.length - 4; i += 48) {
			int deviceID = Tool.getInt(msg.data, i + 4, 4);
			int uid = Tool.getInt(msg.data, i + 36, 4);
			Device device = new Device(uid,deviceID,this);			
			devices.add(device);
			device.path = msg.data[i];
			device.type = msg.data[i + 1];
		}
	}

	/**
	 * The request asks for outputData.length bytes. For devices with support348FW, the lock flag
	 * sent is this request's needLock result; otherwise it is HASLOCK. The reply from offset 40 is
	 * copied, limited by both the input size and the buffer length. Unlike getPageData, this
	 * method is not synchronized.
	 */
	public void ndPassThrough(byte[] IPB, byte[] outputData, int deviceID)
	throws AgentException {
		boolean lock = needLock(IPB);
		if(useProxyKeyAuthenticate == false && lock == true && device!=null )
			checkLockStatus(deviceID);
		Message msg = null;
		byte[] pack;

			if(device != null && device.support348FW) 
				pack = cmd.ndPassThrough(IPB,outputData.length,deviceID,lock);
			else
				pack = cmd.ndPassThrough(IPB,outputData.length,deviceID,HASLOCK);

			io.funcCode = Tool.getInt(IPB, 2, 2);
			msg = io.sendAndReceive(pack);
			msg.chkStatus();
		
		System.arraycopy(msg.data, 40, outputData, 0, boundedLength(msg, 40, Math.min(msg.getInputSize()
				,outputData.length)));
	}

	/**
	 * Same as the other variant, but only IPB_len bytes of IPB_buf are sent. The request still
	 * asks for outputData.length bytes, while the copy back is limited by output_len.
	 */
	public void ndPassThrough(byte[] IPB_buf, int IPB_len, byte[] outputData, int output_len, int deviceID)
	throws AgentException {
		boolean lock = needLock(IPB_buf);
		if(useProxyKeyAuthenticate == false && lock == true && device!=null )
			checkLockStatus(deviceID);
		Message msg = null;
		byte[] pack;

			if( this.device != null && device.support348FW) 
				pack = cmd.ndPassThrough(IPB_buf,IPB_len,outputData.length,deviceID,lock);
			else
				pack = cmd.ndPassThrough(IPB_buf,IPB_len,outputData.length,deviceID,HASLOCK);

			io.funcCode = Tool.getInt(IPB_buf, 2, 2);
			msg = io.sendAndReceive(pack);
			msg.chkStatus();

		System.arraycopy(msg.data, 40, outputData, 0, boundedLength(msg, 40, Math.min(msg.getInputSize()
				,output_len)));
	}
	
	/**
	 * Loops until HASLOCK is true. When the device has a creater component, each pass shows the
	 * modal password prompt, and Cancel throws AgentException 901. forceLock is then tried with
	 * the password and the last pwdIndex. On status 0x159 with a UI present, the password is
	 * cleared and the prompt repeats; without a UI the error is rethrown. Any other status is
	 * rethrown as a new AgentException with the same status and opcode. Without creater, the
	 * stored lockPWD is used.
	 */
	private void checkLockStatus(int deviceID) throws AgentException{
		while (HASLOCK == false) {
			if (device.creater != null) {
				if (device.creater instanceof JInternalFrame) {
					pwdPanel = new JPasswordPanel(JOptionPane
							.getFrameForComponent(device.creater));
					pwdPanel.show();
					lockPWD = pwdPanel.password;
				} else {
					pwdPanel = new JPasswordPanel(JOptionPane
							.getFrameForComponent(device.creater));
					pwdPanel.show();
					lockPWD = pwdPanel.password;
				}
			}
			if (device.creater != null && lockPWD == null)
				throw new AgentException(901, 0);
			try {
				forceLock(lockPWD, pwdIndex,deviceID);
			} catch (AgentException e) {
				if (e.status == 0x159) {
					if (device.creater == null)
						throw e;
					lockPWD = null;
				} else {
					throw new AgentException(e.status, e.opcode);
				}
			}
		}
	}
	
	/**
	 * Decides whether a pass-through IPB needs the controller lock; clientType 8 never does. IPB
	 * is copied to offset 48 of a zeroed buffer, so msg[48 + k] is IPB[k], and the op is IPB bytes
	 * 2–3. Each branch reads fixed IPB bytes, so IPB must reach the highest one its op checks; for
	 * example, the second op 1 test reads IPB[16]. Ops not listed return false.
	 */
	private boolean needLock(byte[] IPB) {
		if (clientType == 8)
			return false;
		byte msg[] = new byte[IPB.length + 48];
		for (int i = 0; i < IPB.length + 48; i++)
			if (i >= 48)
				msg[i] = IPB[i - 48];

		boolean rc = false;
		int op = Tool.getInt(msg, 50, 2);
		switch (op) {
		// Op 18 always needs the lock.
		case 18: // '\022'
			rc = true;
			break;

		// Lock is needed unless IPB[4], sometimes combined with IPB[8], matches one of the exempt
		// combinations tested below.
		case 8: // '\b'
			if (msg[52] != 0x02 && msg[52] != 0x03 && msg[52] != 0x11
					&& msg[52] != 0x13 && msg[52] != 0x21 && msg[52] != ((byte)0x82)
					&& (msg[52] != 0x14 || (msg[56] != 0 && msg[56] != 2))
					&& (msg[52] != ((byte)0x84) || msg[56] != 0x21)
					&& (msg[52] != ((byte)0x84) || msg[56] == 0x11 || msg[56] == 0x12 || msg[56] == 0x02)
					&& (msg[52] != ((byte)0x87) || msg[56] == 0x04))
				rc = true;
			break;

		// Lock is needed when IPB bytes 8–9 are nonzero, or when IPB[6] is 2 and IPB[7] is 1.
		case 2: // '\002'
			if (Tool.getInt(msg, 56, 2) != 0
					|| (msg[54] == 2 && msg[55] == 1))
				rc = true;
			break;

		// Lock is needed for IPB[6]=1, IPB[7]=1 with IPB[11] equal to 43 or 45. It is also needed
		// for IPB[6]=1, IPB[7]=2 with IPB bytes 14–15 equal to 1 and IPB[16] in the listed set.
		case 1: // '\001'
			if (msg[54] == 1 && msg[55] == 1
					&& (msg[59] == 43 || msg[59] == 45)) {
				rc = true;
				break;
			}
			if (msg[54] == 1 && msg[55] == 2 && Tool.getInt(msg, 62, 2) == 1) {
				if (msg[64] == 18
				|| msg[64] == 20
				|| msg[64] == 33
				|| msg[64] == 35
				|| msg[64] == 37
				|| msg[64] == 34
				|| msg[64] == ((byte)0xa1)
				|| msg[64] == ((byte)0xa2)
				|| msg[64] == ((byte)0xa3)
				|| msg[64] == 0x33
				|| msg[64] == 0x34)
					rc = true;
			}
			break;

		case 35: // '#'
			if (Tool.getInt(msg, 56, 2) != 0)
				rc = true;
			break;

		// Lock is needed when IPB[8] is 0 or 5, or when IPB[8] is 9 and IPB[10] is one of the
		// listed values.
		case 36: // '$'
			if (msg[56] == 0
				|| msg[56] == 5
				|| (msg[56] == 9 && (msg[58] == 1 
						|| msg[58] == 16 
						|| msg[58] == 17 
						|| msg[58] == 20 
						|| msg[58] == 23)))
				rc = true;
			else
				rc = false;
			break;

		// Each op from here to the end of the switch needs the lock unconditionally.
		case 51: // '3'
		case 52: // '4'
		case 55: // '7'
			rc = true;
			break;
		case 53: // '5'
			rc = true;
			break;			
		case 66: // 'B'
			rc = true;
			break;
		case 82: // 'R'
		case 83: // 'S'
			rc = true;
			break;
		case 99: // 'c'
		case 100: // 'd'
		case 101: // 'e'
		case 102: // 'f'
			rc = true;
			break;

		}
		return rc;
	}

	public void lock(String pwd, int pwIndex, int deviceID) throws AgentException {
		// pwdIndex is stored before sending, so it changes even if the lock fails. On success, the
		// password is kept so checkLockStatus can take the lock again without asking.
		pwdIndex = pwIndex;
		Message msg = io.sendAndReceive(cmd.lock(pwd, pwIndex,deviceID));
		msg.chkStatus();
		HASLOCK = true;
		lockPWD = pwd;
	}

	public void forceLock(String pwd, int pwIndex, int deviceID)
			throws AgentException {
		pwdIndex = pwIndex;
		Message msg = io.sendAndReceive(cmd.forceLock(pwd, pwIndex,deviceID));
		msg.chkStatus();
		HASLOCK = true;
		lockPWD = pwd;
	}

	/**
	 * Takes the lock without a password, so lockPWD and pwdIndex keep their previous values.
	 */
	public void lockAnyway(int deviceID) throws AgentException {
		Message msg = io.sendAndReceive(cmd.lockAnyway(deviceID));
		msg.chkStatus();
		HASLOCK = true;
	}
	
	public void scanScsiBus() throws AgentException {
		Message msg = io.sendAndReceive(cmd.scanScsiBus());
		msg.chkStatus();
	}	

	public void unLock(int deviceID) throws AgentException {
		Message msg = io.sendAndReceive(cmd.unLock(deviceID));
		msg.chkStatus();
		// With HASLOCK cleared, the next call that needs the lock goes through checkLockStatus
		// again.
		HASLOCK = false;
	}

	/**
	 * Returns the four 4-byte values at offsets 44, 48, 52 and 56. register reads the same offsets
	 * 44 and 56 as its current and earliest indexes.
	 */
	public long[] getEventIndex(int deviceID) throws AgentException {
		long[] ret = new long[4];
		Message msg = io.sendAndReceive(cmd.getEventIndex(deviceID));
		msg.chkStatus();
		ret[0] = Tool.getLong(msg.data, 44, 4);
		ret[1] = Tool.getLong(msg.data, 48, 4);
		ret[2] = Tool.getLong(msg.data, 52, 4);
		ret[3] = Tool.getLong(msg.data, 56, 4);
		return ret;
	}

	public void register(int deviceID) throws AgentException {
		Message msg;
		msg = io.sendAndReceive(cmd.register(deviceID));
		msg.chkStatus();
		curEvtIndex = Tool.getLong(msg.data, 44, 4);
		earliestEvtIndex = Tool.getLong(msg.data, 56, 4);
	}

	public void unRegister(int deviceID) throws AgentException {
		Message msg = io.sendAndReceive(cmd.unRegister(deviceID));
		msg.chkStatus();
	}

	/**
	 * Returns the 48-byte reply header followed by the whole event records. The count is
	 * (getInputSize() - 8) / EVTSIZE, clamped to the records the reply really holds and to at
	 * least 0. Example: input size 312 with EVTSIZE 152 gives 2 records and a 48 + 304 = 352-byte
	 * result.
	 */
	public byte[] getEventByte(long sIndex, int outputSize, int deviceID) throws AgentException {
		byte ipb[] = cmd.getEvent(sIndex, outputSize,deviceID);
		Message msg = io.sendAndReceive(ipb);
		msg.chkStatus();

		int count = (msg.getInputSize() - 8) / EVTSIZE;
		int pos = 48;
		count = Math.max(0, Math.min(count, boundedLength(msg, pos, Integer.MAX_VALUE) / EVTSIZE));
		byte[] ret = new byte[pos + count * EVTSIZE];
		Tool.setValue(ret, Tool.getByte(msg.data, 0, pos), 0, pos);
		for (int i = 0; i < count; i++) {
			Tool.setValue(ret, Tool
					.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE), pos + i
					* EVTSIZE, EVTSIZE);
		}
		return ret;
	}

	/**
	 * The first event's index comes from bytes 44–47, and the records are numbered consecutively
	 * from there. The return value is that starting index. Example: start 100 and three records
	 * add events 100, 101 and 102, and 100 is returned. A negative count simply adds nothing.
	 */
	public long getEvent(long sIndex, int outputSize, List evtList, int deviceID) throws AgentException {
		byte ipb[] = cmd.getEvent(sIndex, outputSize, deviceID);
		Message msg = io.sendAndReceive(ipb);
		msg.chkStatus();

		long index;
		long rc = index = Tool.getLong(msg.data, 44, 4);
		int count = (msg.getInputSize() - 8) / EVTSIZE;
		int pos = 48;
		count = Math.min(count, boundedLength(msg, pos, Integer.MAX_VALUE) / EVTSIZE);
		for (int i = 0; i < count; i++) {
			byte bs[] = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
			long l = index;
			index = l + 1L;
			evtList.add(Event.getEvent(bs, this, l));
		}
		return rc;
	}

	/**
	 * Same parsing as getEvent, always for device ID 0, with records decoded as VdsEvent.
	 */
	public long getVdsEvent(long sIndex, int outputSize, List evtList)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.getEvent(sIndex, outputSize, 0));
		msg.chkStatus();
		long index;
		long rc = index = Tool.getLong(msg.data, 44, 4);
		int count = (msg.getInputSize() - 8) / EVTSIZE;
		int pos = 48;
		count = Math.min(count, boundedLength(msg, pos, Integer.MAX_VALUE) / EVTSIZE);
		for (int i = 0; i < count; i++) {
			byte bs[] = Tool.getByte(msg.data, pos + i * EVTSIZE, EVTSIZE);
			long l = index;
			index = l + 1L;
			evtList.add(VdsEvent.getEvent(bs, l));
		}
		return rc;
	}

	public long clearLog(long sIndex, int deviceID) throws AgentException {

		long rc = 0;
		Message msg = io.sendAndReceive(cmd.clearLog(sIndex,deviceID));
		msg.chkStatus();
		// A start index of 0 resets both tracked indexes to 0. Any other value becomes the
		// earliest index, and curEvtIndex is left as it is.
		if (sIndex == 0) {
			curEvtIndex = earliestEvtIndex = 0;
		} else {
			earliestEvtIndex = sIndex;
		}
		rc = Tool.getLong(msg.data, 44, 4);
		return rc;
	}

	/**
	 * Takes the lock first whenever a Device is attached. The reply's length is at 44 and its data
	 * at 52. The data is parsed as Properties, and parse errors are ignored, so a bad file gives
	 * an empty or partly filled result.
	 */
	public Properties readFileExt(int outputSize, String fileName,
			int filePositionForReading, int dataLength) throws AgentException {
		if (device != null)
			checkLockStatus(device.deviceID);
		Message msg = io.sendAndReceive(cmd.readFileExt(outputSize, fileName,
				filePositionForReading, dataLength));
		msg.chkStatus();
		int outputLength = boundedLength(msg, 52, Tool.getInt(msg.data, 44, 4));

		ByteArrayInputStream in = new ByteArrayInputStream(Tool.getByte(msg.data, 52, outputLength));
		Properties rc = new Properties();
		try {
			rc.load(in);
		} catch (Exception ex) {
		}

		return rc;
	}

	public byte[] readFileExt2(int outputSize, String fileName,
			int filePositionForReading, int dataLength) throws AgentException {
		if (device != null)
			checkLockStatus(device.deviceID);
		Message msg = io.sendAndReceive(cmd.readFileExt(outputSize, fileName,
				filePositionForReading, dataLength));
		msg.chkStatus();
		int outputLength = boundedLength(msg, 52, Tool.getInt(msg.data, 44, 4));
		// The result is 4 bytes copied from reply offset 40, followed by the file data;
		// readFileExt3 reads the file size from that same offset. Example: 100 data bytes give a
		// 104-byte array.
		byte rc[] = new byte[outputLength + 4];
		System.arraycopy(msg.data, 52, rc, 4, outputLength);
		// for return file size;		
		System.arraycopy(msg.data, 40, rc, 0, 4);
		
		return rc;
	}

	/**
	 * Reads the whole file in 2048-byte blocks, asking for blk + 20 bytes of output each time.
	 * Each reply updates filesize from offset 40, and the offset grows by the bytes received. The
	 * loop ends when the offset reaches filesize or a block comes back empty. Example: a 5000-byte
	 * file is read at offsets 0, 2048 and 4096 (904 bytes).
	 */
	public byte[] readFileExt3(String fileName) throws AgentException,
			IOException {
		if (device != null)
			checkLockStatus(device.deviceID);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		int blk = 2048;
		int filesize = 0;
		int retry = 5;
		do {
			try {
				Message msg = null;
				msg = io.sendAndReceive(cmd.readFileExt(blk + 20, fileName,
						offset, blk));
				msg.chkStatus();
				filesize = Tool.getInt(msg.data, 40, 4);
				int outputLength = boundedLength(msg, 52, Tool.getInt(msg.data, 44, 4));
				if (outputLength == 0)
					break;
				offset += outputLength;

				out.write(msg.data, 52, outputLength);
			} catch (AgentException e) {
				// Status 0x163 is retried after 100 ms with the same offset. The five retries are
				// shared by the whole read, not counted per block.
				if (e.status == 0x163 && retry-- > 0) {
					try {
						Thread.currentThread();
						Thread.sleep(100L);

					} catch (Exception ex) {
					}
				} else {
					throw e;
				}
			}
		} while (offset < filesize);
		out.close();
		return out.toByteArray();
	}

	public void writeFileExt(String fileName, String data,
			int filePositionForWriting, int append_or_overwrite)
			throws AgentException {
		// writeFileExt and writeFileExt2 check the lock the same way as the read methods before
		// sending.
		if (device != null)
			checkLockStatus(device.deviceID);
		Message msg = io.sendAndReceive(cmd.writeFileExt(fileName, data,
				filePositionForWriting, append_or_overwrite));
		msg.chkStatus();
	}
	
	public void writeFileExt2(String fileName, byte[] data,
			int filePositionForWriting, int append_or_overwrite)
			throws AgentException {
		if (device != null)
			checkLockStatus(device.deviceID);
		Message msg = io.sendAndReceive(cmd.writeFileExt2(fileName, data,
				filePositionForWriting, append_or_overwrite));
		msg.chkStatus();
	}	

	/**
	 * Writes data in 2048-byte chunks through writeFileExt2, so the lock is checked for every
	 * chunk. The first chunk passes mode 1 and later chunks pass 0. Example: 5000 bytes go out as
	 * 2048 at 0 (mode 1), 2048 at 2048 and 904 at 4096. Empty data sends nothing. Status 0x163 is
	 * retried on the same chunk, with five retries for the whole write.
	 */
	public void writeFileExt3(String fileName, byte[] data)
			throws AgentException{
			int blk = 2048;
			int offset = 0;
			int retry = 5;			
			while (offset < data.length) {
				try {
					byte[] b = new byte[data.length - offset > blk ? blk : data.length - offset];
					System.arraycopy(data,offset,b,0,b.length);
					writeFileExt2(fileName,b,offset,offset==0?1:0);
					offset += b.length;
				} catch (AgentException e) {
					if (e.status == 0x163 && retry-- > 0) {
						try {
							Thread.currentThread();
							Thread.sleep(100L);
						} catch (Exception ex) {
						}
					} else {
						throw e;
					}
				}
			}
	}	

	public void authenticate(String pwd, int deviceID) throws AgentException {
		Message msg = io.sendAndReceive(cmd.authenticate(pwd,deviceID));
		msg.chkStatus();
	}

	/**
	 * Unlike the readFileExt methods, there is no lock check. The length is at 44 and the data at
	 * 52.
	 */
	public byte[] readFile(int outputSize, String fileName,
			int filePositionForReading, int dataLength) throws AgentException {

		Message msg = io.sendAndReceive(cmd.readFile(outputSize, fileName,
				filePositionForReading, dataLength));
		msg.chkStatus();
		int outputLength = boundedLength(msg, 52, Tool.getInt(msg.data, 44, 4));
		byte rc[] = new byte[outputLength];
		System.arraycopy(msg.data, 52, rc, 0, outputLength);

		return rc;
	}

	public void writeFile(String fileName, byte data[],
			int filePositionForWriting) throws AgentException {
		Message msg = io.sendAndReceive(cmd.writeFile(fileName,
				filePositionForWriting, data));
		msg.chkStatus();
	}

	public void checkVDSSupport() throws AgentException {
		Message msg = io.sendAndReceive(cmd.vdsSupport());
		msg.chkStatus();
	}

	public void miscRequest(int opCode) throws AgentException {
		Message msg = io.sendAndReceive(cmd.miscRequest((byte) opCode));
		msg.chkStatus();
	}

	public int misInfor(int infoType, int phyChlNo,int deviceID)
			throws AgentException {
		int rc = -1;
		Message msg = io.sendAndReceive(cmd.miscInfo(infoType, phyChlNo,deviceID));
		msg.chkStatus();
		// infoType 0 returns bit 0 of byte 52; any other type returns bit 15 of the 2-byte value
		// at 52. Either way the result is 0 or 1; for example, 0x8001 gives 1.
		if (infoType == 0) {
			rc = Tool.getInt(msg.data, 52, 1) & 0x01;
		} else {
			rc = (Tool.getInt(msg.data, 52, 2) & 0x8000) >> 15;
		}
		return rc;
	}

	public void addEvtListener(Observer observer) {
		evtObservable.addObserver(observer);
	}

	public void removeEvtListener(Observer observer) {
		evtObservable.deleteObserver(observer);
	}

	public void removeAllEvtListener() {
		evtObservable.deleteObservers();
	}

	// hostside get all scsi device id...
	public int[][] getHostSCSIDeviceList() throws AgentException {

		Message msg = io.sendAndReceive(cmd.getHostSCSIDeviceList());
		msg.chkStatus();
		// The count is in bytes 40–41, and entries are 4 bytes from offset 44, of which the first
		// three are read. The +1 in the clamp admits a last entry that lacks only its unread
		// fourth byte. Example: 11 bytes available give 3 entries. The values are signed bytes
		// widened to int.
		int count = Tool.getInt(msg.data, 40, 2);
		count = Math.min(count, (boundedLength(msg, 44, Integer.MAX_VALUE) + 1) / 4);
		int[][] rc = new int[count][3];
		for (int i = 0, pos = 44; i < count; i++, pos += 4) {
			rc[i][0] = msg.data[pos];
			rc[i][1] = msg.data[pos + 1];
			rc[i][2] = msg.data[pos + 2];
		}
		return rc;
	}

	// hostside get one scsi device query data
	public byte[] getHostSCSIDeviceQueryData(int path, int id, int lun)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.getHostSCSIDeviceInfor(path, id,
				lun));
		msg.chkStatus();
		// Always 256 bytes; a shorter reply leaves the tail zero.
		byte rc[] = new byte[256];
		System.arraycopy(msg.data, 40, rc, 0, boundedLength(msg, 40, 256));
		return rc;
	}

	// hostside get the entry names of a directory
	public Vector getHostDirView(String dir, int type) throws AgentException {
		Message msg = io.sendAndReceive(cmd.getHostDirView(dir, type));
		msg.chkStatus();
		Vector rc = new Vector();
		// Each entry is a 2-byte length followed by that many name bytes, decoded with the
		// platform charset. The loop stops after count entries or when no length field fits. An
		// overlong length is cut to the bytes that remain.
		int count = Tool.getInt(msg.data, 40, 4);
		int len, offset = 44;// skip the first 4 bytes.
		String name;
		for (int i = 0; i < count && offset + 2 <= msg.data.length; i++) {
			len = Tool.getInt(msg.data, offset, 2);
			offset += 2;
			len = boundedLength(msg, offset, len);
			name = new String(Tool.getByte(msg.data, offset, len));
			rc.add(name);
			offset += len;
		}

		return rc;
	}

	public String getHostName() throws AgentException {
		Message msg = io.sendAndReceive(cmd.getHostName());
		msg.chkStatus();
		// The name length is in bytes 40–41, and the name starts at 42 in the platform charset.
		int count = boundedLength(msg, 42, Tool.getInt(msg.data, 40, 2));
		String rc = new String(Tool.getByte(msg.data, 42, count));
		return rc;
	}

	public void proxyKeyAuthenticate(BigInteger key) throws AgentException {
		// Reversing the bytes undoes the reversal in getProxyAuthenticateKey. Setting the flag
		// afterwards only disables the lock check in getPageData and ndPassThrough; the file
		// methods still check.
		Message msg = io.sendAndReceive(cmd.proxyKeyAuthenticate(Tool.reverse(key.toByteArray())));
		msg.chkStatus();
		useProxyKeyAuthenticate = true;
	}

	
	public boolean isSupportedConfig()
	{
		
		// verMajor is set by login, so this returns false before login.
		if(verMajor > 0x02)
			return true;
		else
			return false;
	}
	
	public void getAgentConfig() throws AgentException {
		
		Message msg = io.sendAndReceive(cmd.getConfigInfor());
		msg.chkStatus();
		// The fields are: SSL flag at 40, listen port at 42–43, auto IP at 44–47, auto port at
		// 48–49 and pull period at 50–51.
		boolean ssl = msg.data[40] == 1;
		int listenPort = Tool.getInt(msg.data, 42, 2);
		byte[] autoIP = new byte[4];
		System.arraycopy(msg.data, 44, autoIP, 0, 4);
		int autoPort = Tool.getInt(msg.data, 48, 2);
		int pull = Tool.getInt(msg.data, 50, 2);
		configInfor = new AgentConfigInfor(ssl, listenPort, autoIP, autoPort,
				pull);
	}

	/**
	 * Scans 8-byte entries from offset 52, each a 4-byte id followed by a 2-byte period. The
	 * period for the matching uid is written into pull[0]. If no entry matches before the last 4
	 * bytes, AgentException(349, 102) is thrown and pull is left unchanged.
	 */
	public void getDevicePullPeriod(int uid, int[] pull)
			throws AgentException {
		Message msg = io.sendAndReceive(cmd.getConfigInfor());
		msg.chkStatus();
		int i;
		for (i = 52; i < msg.data.length - 4; i += 8) {
			int id = Tool.getInt(msg.data, i, 4);
			if (id == uid) {
				pull[0] = Tool.getInt(msg.data, i + 4, 2);
				break;
			}
		}
		if (i >= msg.data.length - 4)
			throw new AgentException(349, 102);
	}

	public void saveAgentConfig(AgentConfigInfor infor) throws AgentException {
		Message msg = io.sendAndReceive(cmd.saveConfigInfor(infor));
		msg.chkStatus();
	}

	public void agentAuthenticate(String pwd) throws AgentException {
		Message msg = io.sendAndReceive(cmd.agentAuthenticate(pwd));
		msg.chkStatus();
	}

	public void setAgentPassWD(String pwd) throws AgentException {
		Message msg = io.sendAndReceive(cmd.setAgentPassWD(pwd));
		msg.chkStatus();
	}

	public void setPullPeriod(int id, int period) throws AgentException {
		Message msg = io.sendAndReceive(cmd.pullEventPeriod(id, period));
		msg.chkStatus();
	}

	public void reset(int op) throws AgentException {
		Message msg = io.sendAndReceive(cmd.reset(op));
		msg.chkStatus();
	}

	public void close() {
		// Also empties devices; closeIo closes the connection but keeps the list.
		io.close();
		devices.clear();
	}

	public void closeIo() {
		io.close();
	}

	public int getDeviceUID() {
		if (device == null)
			return 0;
		else
			return device.uid;
	}

	public void setIOTimeout(int utility) {
		// Maps the UTILITY_ codes 0–5 to their timeout settings. Any other value leaves Timeout
		// unchanged.
		if (utility == 0)
			io.Timeout = io.NoTimeout;
		else if (utility == 1)
			io.Timeout = io.DefaultManageTimeout;
		else if (utility == 2)
			io.Timeout = io.RAIDWatchMiscTimeout;
		else if (utility == 4)
			io.Timeout = io.SANWatchTimeout;
		else if (utility == 3)
			io.Timeout = io.CentralManageTimeout;
		else if (utility == 5)
			io.Timeout = io.EonPathTimeout;
	}

	public void EonPathPing() throws AgentException {
		Message msg = io.sendAndReceive(cmd.Ping());

		msg.chkStatus();
	}

	public ArrayList EonPathGetLuns() throws AgentException {
		Message msg = io.sendAndReceive(cmd.ListLun(EonPath_max_output));
		msg.chkStatus();
		ArrayList luns = new ArrayList();
		// The count is at 44, but is forced to 0 when the size at 20–23 is below 8. It is then
		// clamped to the whole 96-byte records held from offset 48.
		int count = Tool.getInt(msg.data, 44, 4);
		int idx = 48;
		count = Tool.getInt(msg.data, 20, 4) < 8 ? 0 : count;
		count = Math.min(count, boundedLength(msg, idx, Integer.MAX_VALUE) / 96);
		for (int i = 0; i < count; i++) {
			EonPathLun lun = new EonPathLun(Tool.getByte(msg.data, idx + i * 96, 96), this);
			// index records the position in the reply before sorting. Long.compare orders by
			// unique id without the overflow that subtracting two longs could cause.
			lun.index = i;
			luns.add(lun);
		}
		Collections.sort(luns, new Comparator() {

			public int compare(Object o1, Object o2) {
				EonPathLun u1 = (EonPathLun) o1;
				EonPathLun u2 = (EonPathLun) o2;
				return Long.compare(u1.getUniqueId(), u2.getUniqueId());
			}

		});
		return luns;
	}

	public ArrayList EonPathGetMDs() throws AgentException {
		Message msg = io.sendAndReceive(cmd.ListMd(EonPath_max_output));
		msg.chkStatus();
		ArrayList MDs = new ArrayList();
		// Same count rules and 96-byte records as EonPathGetLuns, but kept in reply order.
		int count = Tool.getInt(msg.data, 44, 4);
		int idx = 48;
		count = Tool.getInt(msg.data, 20, 4) < 8 ? 0 : count;
		count = Math.min(count, boundedLength(msg, idx, Integer.MAX_VALUE) / 96);
		for (int i = 0; i < count; i++) {
			EonPathMultipathDev md = new EonPathMultipathDev(Tool.getByte(
					msg.data, idx + i * 96, 96), this);
			md.index = i;
			MDs.add(md);
		}

		return MDs;
	}

	public void EonPathMakeMD(long uidOfMD) throws AgentException,
			EonPathException {
		Message msg = io.sendAndReceive(cmd.MakeMd(uidOfMD));
		// Each change request passes two checks: chkStatus first, then chkEonPathStatus, which can
		// throw EonPathException.
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public void EonPathDelMD(long uidOfMD) throws AgentException,
			EonPathException {
		Message msg = io.sendAndReceive(cmd.DeleteMd(uidOfMD));
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public void EonPathAddPath(long uidOfMD, long uidOfLUN)
			throws AgentException, EonPathException {
		Message msg = io.sendAndReceive(cmd.AddPath(uidOfMD, uidOfLUN));
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public void EonPathRemovePath(long uidOfMD, long uidOfLUN)
			throws AgentException, EonPathException {
		Message msg = io.sendAndReceive(cmd.RemovePath(uidOfMD, uidOfLUN));
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public void EonPathSetDisk(long uidOfMD, long uidOfLUN, int state)
			throws AgentException, EonPathException {
		Message msg = io.sendAndReceive(cmd.SetDisk(uidOfMD, uidOfLUN, state));
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public void EonPathSetLB(long uidOfMD, int lbPolicy) throws AgentException,
			EonPathException {
		Message msg = io.sendAndReceive(cmd.SetLB(uidOfMD, lbPolicy));
		msg.chkStatus();
		msg.chkEonPathStatus();
	}

	public ArrayList EonPathGetStats() throws AgentException {
		Message msg = io.sendAndReceive(cmd.getStatistics(EonPath_max_output));
		msg.chkStatus();
		ArrayList devStats = new ArrayList();
		// Records vary in size: 16 bytes plus 32 per member device, so a device with 2 members
		// takes 80 bytes. Each EonPathDevStats is built from the reply starting at its offset.
		// Parsing stops after the count read at 44 or at the end of the data.
		int offset = 44;
		int devCount = Tool.getInt(msg.data, offset, 4);
		offset += 4;
		for (int i = 0; i < devCount && offset < msg.data.length; i++) {
			EonPathDevStats devStat = new EonPathDevStats(Tool.shiftByte(
					msg.data, offset), this);
			devStats.add(devStat);
			offset += 16 + 32 * devStat.getMemberDeviceCount();
		}

		return devStats;
	}

	public String EonPathGetVersion() throws AgentException {
		Message msg = io.sendAndReceive(cmd.getDriverVersion());
		msg.chkStatus();
		String rc = "";
		int offset = 44;
		// temp counts the nonzero bytes, at most 48, before the first zero byte from offset 44.
		// That prefix is kept and trimmed; for example, "1.2" followed by a zero gives "1.2".
		int len = 48;
		int temp = 0;
		for (int i = 1; i <= len
				&& Tool.getInt(msg.data, offset++, 1) != 0; i++)
			temp = i;

		rc = (new String(Tool.getByte(msg.data, 44, 48))).substring(0, temp);
		return rc.trim();
	}

	public void getBASData(long basUID, int deviceUID) throws AgentException
	{
		// Rebuilds devices from a getAllComm reply, using the same 48-byte record layout as
		// getAllComm.
		devices.clear();
		Message msg = io.sendAndReceive(cmd.getAllComm());
		msg.chkStatus();
		for (int i = 40; i < msg.data.length - 4; i += 48) {
			int deviceID = Tool.getInt(msg.data, i + 4, 4);
			int uid = Tool.getInt(msg.data, i + 36, 4);
			Device device = new Device(uid,deviceID,this);			
			devices.add(device);
			device.path = msg.data[i];
			device.type = msg.data[i + 1];
		}		
	}
	
}
