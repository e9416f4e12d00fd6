/*
 * Runs controller self-diagnostics through the agent's pass-through channel. Callers first queue
 * test identifiers, each with an iteration count, into a shared prepare buffer. Then execute sends
 * that list, reboots the controller and issues the execute command. Later result calls fetch a
 * 2048-byte reply and parse it into TestIdentifier entries held in a reused list. The prepare
 * buffer is emptied once it is sent, and every parse clears the list before filling it again.
 */
package jalterix.diagnostic;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.IOService;

import java.io.IOException;
import java.util.ArrayList;

import tool.Tool;

public class ControllerDiagnostics
{

	//Command definition
	static byte GET_DIAGNOSTICS_RESULT = (byte) 0x00;
	static byte EXECUTE_DIAGNOSTICS = (byte) 0x01;

	//Diagnostic type definition
	public static final byte DIAG_TYPE_extended_test = (byte) 2;
	/**
	 * Passed to execute, which sends the chosen value as the opcode of the prepare request, in the
	 * same header slot that carries the command codes 0 and 1.
	 */
	public static final byte DIAG_TYPE_abbreviated_test = (byte) 3;

	//Duagnostic result definition
	public static final byte OVERALL_RESULT_test_success = (byte) 0; 
	/**
	 * Derived from bit 0 of reply byte 17.
	 */
	public static final byte OVERALL_RESULT_test_failed = (byte) 1;

	//Identifier type definition
	private static final byte IDENTIFIER_TYPE_L2_cache_test = (byte)5;
	public static final byte IDENTIFIER_TYPE_ASIC_chipset_test = (byte)0x11;
	public static final byte IDENTIFIER_TYPE_memory_test = (byte)0x21;
	public static final byte IDENTIFIER_TYPE_nvram_test = (byte)0x31;
	public static final byte IDENTIFIER_TYPE_w83782_test = (byte)0x51;
	public static final byte IDENTIFIER_TYPE_I2C_test = (byte)0x52;
	private static final byte IDENTIFIER_TYPE_PCI_device_test = (byte) 0x60;
	public static final byte IDENTIFIER_TYPE_XOR_engine_test = (byte)0x14;

	//Common data

	Agent m_agent;
	Device m_device;

	/**
	 * Entries of 8 bytes each: identifier, a zero byte, then the iteration count in six bytes; 64
	 * bytes hold eight entries.
	 */
	byte[] m_prepare_data;
	/**
	 * Number of queued entries; prepare_all resets it, and so does real_prepare after sending.
	 */
	int m_prepare_count;
	byte m_prepare_type;

	// ip abstraction
	String m_ip;

	//Component data
	ArrayList m_componentList;

	public ControllerDiagnostics(String ip, String password, int passwordIndex, int deviceIndex)
                            throws AgentException, EIException, IOException {
		m_prepare_data = new byte[64];
		m_prepare_count = 0;
		m_prepare_type = 0x00;
		m_componentList = new ArrayList();

		m_ip = ip;

		Agent agent;
		try {
			// Tries the plain connection on 58632 first; on IOException it retries with SSL on
			// 58630, and a second failure propagates.
			agent = new Agent(m_ip, 58632, (byte)0x04, false);
		}
		catch (IOException ie) {
			try {
				agent = new Agent(m_ip, 58630, (byte)0x04, true);
			}
			catch (IOException ie2) {
				throw ie2;
			}
		}

		try {
			// Any error from login or getAllComm is discarded, so construction goes on with
			// whatever device list the agent holds.
			agent.login();
			agent.getAllComm();
		}
		catch (Exception ae) { }

		Device device;
		try {
			device = (Device) agent.devices.get(deviceIndex);
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			throw ae;
		}
		try {
			// Reuses the port that matches the transport the first agent ended up using.
			int port = agent.useSSL ? 58630 : 58632;
			m_device = new Device(agent.ip, port, device.uid, device.deviceID, (byte)0x04, agent.useSSL);
			m_agent = m_device.getAgent();
			// Takes the controller lock for this device with the caller's password before any
			// diagnostics request.
			m_agent.forceLock(password, passwordIndex, m_device.deviceID);
		}
		catch (AgentException ae) {
			throw ae;
		}
		catch (EIException ee) {
			throw ee;
		}
		catch (IOException ie) {
			throw ie;
		}
	}


	/**
	 * Reuses an existing agent without logging in or locking. The device ID comes from the list
	 * entry, but the UID comes from agent.getDeviceUID().
	 */
	public ControllerDiagnostics(Agent agent, int deviceIndex)
	throws AgentException, EIException, IOException {
		m_prepare_data = new byte[64];
		m_prepare_count = 0;
		m_prepare_type = 0x00;
		// initializing the componentList data
		m_componentList = new ArrayList();

		Device device = (Device) agent.devices.get(deviceIndex);

		m_agent = agent;
		m_ip = m_agent.ip;

		try {
			m_device = new Device (m_agent.ip, m_agent.port, m_agent.getDeviceUID(),
					device.deviceID, (byte)0x04, m_agent.useSSL);
		}
		catch (AgentException ae) {
			throw ae;
		}
		catch (EIException ee) {
			throw ee;
		}
		catch (IOException ie) {
			throw ie;
		}
	}

	/**
	 * Wraps an existing Device and takes its agent; no connection, login or lock happens here.
	 */
	public ControllerDiagnostics(Device device) {
		m_prepare_data = new byte[64];
		m_prepare_count = 0;
		m_prepare_type = 0x00;
		// initializing the componentList data
		m_componentList = new ArrayList();

		m_device = device;
		m_agent = m_device.getAgent();
		m_ip = m_agent.ip;
	}

	/**
	 * The method gets the Controller diagnstics header
	 *
	 * @param op
	 * @return header bytes
	 */
	byte[] make_header(byte op) {
		// Ten-byte header with the opcode at byte 8; callers copy it to offset 0 and write the
		// payload length into bytes 10–11.
		byte[] IPB = new byte[10];
		IPB[0] = (byte) 0x00;
		IPB[1] = (byte) 0x00;
		IPB[2] = (byte) 0x08;
		IPB[3] = (byte) 0x00;
		IPB[4] = (byte) 0x03;
		IPB[5] = (byte) 0x00;
		IPB[6] = (byte) 0x00;
		IPB[7] = (byte) 0x00;
		IPB[8] = (byte) op;
		IPB[9] = (byte) 0x00;
		return IPB;
	}

	/**
	 * The method preapre all the diagnsotic tests
	 * @param iteration
	 */
	private void prepare_all(long iteration) {
		m_prepare_count = 0;

		prepare((byte)IDENTIFIER_TYPE_ASIC_chipset_test,iteration);
        prepare((byte)IDENTIFIER_TYPE_XOR_engine_test,iteration);
		prepare((byte)IDENTIFIER_TYPE_memory_test, iteration);
		prepare((byte)IDENTIFIER_TYPE_nvram_test, iteration);
		prepare((byte)IDENTIFIER_TYPE_w83782_test, iteration);
		prepare((byte)IDENTIFIER_TYPE_I2C_test, iteration);
	}

	/**
	 * The method adds the type of the test to be diagnosed to the prepare
	 * buffer
	 * @param id_type
	 * @param iteration
	 */
	private void prepare(byte id_type, long iteration)
	{
		// Entry n fills bytes n*8 to n*8+7. For example, the third entry (count 2) puts the
		// identifier at 16, zero at 17 and the iteration count in 18–23.
		m_prepare_data[m_prepare_count * 8] = id_type;
		m_prepare_data[m_prepare_count * 8 + 1] = 0;
		Tool.setValue(m_prepare_data, iteration, m_prepare_count * 8 + 2, 6);
		m_prepare_count++;
	}


	/**
	 * The method sends the details fo all the tests to be performed to the
	 * controller for diagnostics
	 * @param diag_type
	 * @throws AgentException
	 * @throws EIException
	 */
	private void real_prepare(byte diag_type)
		throws AgentException, EIException
	{
		// Request size is the 12-byte header plus the queued entries; the six entries from
		// prepare_all give 12+48=60 bytes with a length field of 48.
		byte[] IPB = new byte[12 + m_prepare_count * 8];
		byte[] OPB = new byte[16];

		Tool.setValue(IPB, make_header(diag_type), 0, 10);
		Tool.setValue(IPB, m_prepare_count * 8, 10, 2);
		Tool.setValue(IPB, m_prepare_data, 12, m_prepare_count * 8);

		try
		{
			m_agent.ndPassThrough(IPB, OPB, m_device.deviceID);
		}
		catch (AgentException ae)
		{
			throw ae;
		}
		// The count is reset before the status check, so the buffer is empty for the next round
		// even when chkStatus throws.
		m_prepare_count = 0;
		chkStatus(OPB);
	}

	/**
	 * This method performs the execution of diagnostics on the controller
	 * @param diagnostic_type
	 * @throws AgentException,EIException
	 */
	public void execute(byte diagnostic_type)
		throws AgentException, EIException
	{
		byte[] IPB = new byte[12];
		byte[] OPB = new byte[16];

		// Tells the controller what types of diagnostic tests will be executed.
		real_prepare(diagnostic_type);

		// The controller is rebooted between sending the prepare list and sending the execute
		// command.
		m_device.miscResetShutdownController(3); // 3 = reboot

		// short delay before sending the execute command
		try
		{
			Thread.currentThread();
			// Waits one second; any interruption is ignored.
			Thread.sleep(1000);
		}
		catch (Exception me) {}

		Tool.setValue(IPB, make_header(EXECUTE_DIAGNOSTICS), 0, 10);
		Tool.setValue(IPB, 0, 10, 2);
		try
		{
			// executing the diagnostics may reboot the controller; this shows up
			// as an AgentException with opcode 0 and status 900
			m_agent.getIO();
			// Timeout is a static field, so the one-second value applies across IOService and
			// stays set after this call.
			IOService.Timeout = 1000; // set timeout to one second
			m_agent.ndPassThrough(IPB, OPB, m_device.deviceID);
		}
		catch (AgentException ae)
		{
			// rethrow if exception is not special case controller reboot
			if (ae.opcode != 0 || ae.status != 900) {
				throw ae;
			}
			else {
				m_agent.close();
				return;
			}
		}
		chkStatus(OPB);
	}

	public void prepare_all_test(long iterationCount)
		throws AgentException, EIException
	{
		// prepare_all resets the count first, so entries queued earlier are discarded; the
		// single-test prepare methods append instead.
		prepare_all(iterationCount);
	}

	private void prepare_L2_cache_test(long iterationCount)
		throws AgentException, EIException
	{
		prepare((byte) IDENTIFIER_TYPE_L2_cache_test, iterationCount);
	}
	public void prepare_ASIC_chipset_test(long iterationCount)
		throws AgentException, EIException
	{
		prepare((byte) IDENTIFIER_TYPE_ASIC_chipset_test,iterationCount);
	}
	public void prepare_XOR_engine_test(long iterationCount)
		throws AgentException, EIException
	{
		prepare((byte) IDENTIFIER_TYPE_XOR_engine_test,iterationCount);
	}

	public void prepare_MEMORY_test(long iterationCount)
		throws AgentException, EIException
	{
		prepare((byte) IDENTIFIER_TYPE_memory_test, iterationCount);
	}

	public void prepare_NVRAM_test(long iterationCount)
		throws AgentException, EIException
	{
        prepare((byte) IDENTIFIER_TYPE_nvram_test, iterationCount);
	}

	public void prepare_W83782_test(long iterationCount)
		throws AgentException, EIException
	{
        prepare((byte) IDENTIFIER_TYPE_w83782_test, iterationCount);
	}

	public void prepare_I2C_test(long iterationCount)
		throws AgentException, EIException
	{
        prepare((byte) IDENTIFIER_TYPE_I2C_test, iterationCount);
	}

	private void prepare_PCI_DEVICE_test(long iterationCount)
		throws AgentException, EIException
	{
		prepare((byte) IDENTIFIER_TYPE_PCI_device_test, iterationCount);
	}


	/**
	 * The method fetches the diagnostics result from the controller
   * @throws AgentException
   * @throws EIException
	 * @return result
	 */
	private byte[] get_result() throws AgentException, EIException {
		byte[] IPB = new byte[12];
		byte[] OPB = new byte[2048];

		Tool.setValue(IPB, make_header(GET_DIAGNOSTICS_RESULT), 0, 10);
		// Asks for up to 2048 bytes, matching the reply buffer.
		Tool.setValue(IPB, 2048, 10, 2);
		try {
			m_agent.ndPassThrough(IPB, OPB, m_device.deviceID);
		}
		catch (AgentException ae) {
			throw ae;
		}
		chkStatus(OPB);
		return OPB;
	}


	public byte get_overall_result_status()
		throws AgentException, EIException
	{
		byte[] OPB = get_result();
		// Only bit 0 counts: a byte 17 of 0x03 means failed, 0x02 means success.
		if ((OPB[17] & 0x1) == 0x1)
		{
			return OVERALL_RESULT_test_failed;
		}
		else
		{
			return OVERALL_RESULT_test_success;
		}
	}

	public String get_overall_result_status_string()
		throws AgentException, EIException
	{
		byte status = get_overall_result_status();
		// Stays empty only if the status were neither 0 nor 1, which get_overall_result_status
		// never returns.
		String str = "";
		if (status == OVERALL_RESULT_test_failed)
		{
			str = "Some or All tests failed !";
		}
		else if (status == OVERALL_RESULT_test_success)
		{
			str = "All tests success";
		}
		return str;
	}

	public TestIdentifier[] get_all_result()
		throws AgentException, EIException
	{
		get_all_result_arraylist();

		// converting the arraylist into array of TestIdentifier type
		TestIdentifier[] array = new TestIdentifier[m_componentList.size()];
		for (int i = 0; i < m_componentList.size(); i++) {
			array[i] = (TestIdentifier) m_componentList.get(i);
		}
		return array;
	}

	public ArrayList get_all_result_arraylist()
		throws AgentException, EIException
	{
		byte[] OPB = get_result();

		byte id = 0;
		int len = OPB.length;
		int offset = 20;
		int total_len = 0;
		int actual_len = 0;
		int serial = 0;
		int add_len = 0;
		int pdata_len = 0;
		int sdata_len = 0;
		int diag_suite = 0;
		int overall_status = 0;

		// clearing the arraylist before use
		m_componentList.clear();

		// Reply layout: total length at 8–9, actual length at 10–11, serial at 12–15, suite at 16,
		// overall status at 17, primary data length at 18–19, and entries from offset 20.
		total_len = Tool.getInt(OPB, 8, 2);
		actual_len = Tool.getInt(OPB, 10, 2);
		serial = Tool.getInt(OPB, 12, 4);
		diag_suite = Tool.getInt(OPB, 16, 1);
		overall_status = Tool.getInt(OPB, 17, 1);
		pdata_len = Tool.getInt(OPB, 18, 2);

		// Each entry is 24 bytes plus the additional length read from entry bytes 4–5. For
		// example, pdata_len 48 with two entries of add_len 0 reads offsets 20 and 44 and stops at
		// 68; the loop also stops before reading past the buffer.
		while (offset - 20 < pdata_len && offset + 24 <= len) {
			add_len = Tool.getInt(OPB, offset + 4, 2);
			if (add_len < 0 || offset + 24 + add_len > len) {
				break;
			}
			byte[] tmp = Tool.getByte(OPB, offset, 24 + add_len);

			id = (byte) Tool.getInt(OPB, offset, 1);
			// Adding a TestIdentifier type object data to the arraylist
			TestIdentifier comp = new TestIdentifier(id);
			// Primary entries are flagged with 1 and carry the header's serial, suite and status.
			comp.SetByteData(tmp,1,serial, diag_suite, overall_status);
			m_componentList.add(comp);

			offset += (24 + add_len);

		}

		// An optional secondary section follows, with an 8-byte header: serial, suite, status, and
		// data length at bytes 6–7. Its entries are parsed only when the serial is non-zero.
		if (offset < total_len && offset + 8 <= len) {
			serial = Tool.getInt(OPB, offset, 4);
			diag_suite = Tool.getInt(OPB, offset + 4, 1);
			overall_status = Tool.getInt(OPB, offset + 5, 1);

			if (serial != 0) {
				sdata_len = Tool.getInt(OPB, offset + 6, 2);
				offset += 8;
				// Secondary entries start at 20+pdata_len+8, so offset-28-pdata_len counts the
				// secondary bytes consumed. Continuing the example, entries start at 76 and
				// 76-28-48=0.
				while (offset - 28 - pdata_len < sdata_len && offset + 24 <= len) {
					add_len = Tool.getInt(OPB, offset + 4, 2);
					if (add_len < 0 || offset + 24 + add_len > len) {
						break;
					}
					byte[] tmp = Tool.getByte(OPB, offset, 24 + add_len);
					id = (byte) Tool.getInt(OPB, offset, 1);
					// Adding a TestIdentifier type object data to the arraylist
					TestIdentifier comp = new TestIdentifier(id);
					// Secondary entries are flagged with 0 and take the secondary header's serial,
					// suite and status.
					comp.SetByteData(tmp,0,serial, diag_suite, overall_status);
					m_componentList.add(comp);
					offset += (24 + add_len);
				}
			}
		}
		return m_componentList;
	}


	/**
	 * This method is checking for any errors in the data fetched from
	 * controller
	 * @param source
	 * @throws EIException
	 */
	private void chkStatus(byte[] source)
		throws EIException
	{
		// Reply bytes 2–3 hold the opcode, 4–5 the status and 6–7 the additional status; any
		// non-zero status raises an EIException carrying all three.
		int op = Tool.getInt(source, 2, 2);
		int status = Tool.getInt(source, 4, 2);
		int adstatus = Tool.getInt(source, 6, 2);

		if (status != 0)
		{
			throw new EIException(status, adstatus, op);
		}
	}
}
