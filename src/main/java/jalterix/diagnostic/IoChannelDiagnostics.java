/*
 * Runs I/O channel diagnostics on one device and keeps one result object per test it starts. Each
 * constructor binds to a Device and its Agent, by opening and locking a new connection, reusing a
 * given agent, or wrapping a given Device. Each then calls init, which loads the device's page and
 * channel data and empties the result list. The init_* methods scan the device's channel list,
 * start a test on each fiber channel that passes their filter, and append its
 * IoChannelDiagnosticResult to m_resultList. Abort, progress and result methods then walk that
 * shared list, so results build up across calls until clear_result empties it.
 */
package jalterix.diagnostic;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.IOService;
import jalterix.data.Channel;
import jalterix.data.DataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class IoChannelDiagnostics {
	/**
	 * Defaults used by the short overloads, which pass them as compare flag, stop flag, iteration
	 * count, payload size and payload data, in that order.
	 */
	private static final long DEFAULT_iteration_count = 10000;
	private static final int DEFAULT_payload_size = 128;
	private static final long DEFAULT_payload_data = 0xf1234567;
	private static final boolean DEFAULT_compare_data = true;
	private static final boolean DEFAULT_stop_on_error = true;
	private static final boolean DEFAULT_write_read_multiple = false;

	Agent m_agent;
	Device m_device;
	String m_ip;
	/**
	 * One IoChannelDiagnosticResult per started test, in start order. It is a raw list, so each
	 * read casts its element, and only clear_result empties it.
	 */
	ArrayList m_resultList = new ArrayList();

	/**
	 * Opens a new connection by IP, trying the plain connection first and the SSL one only if that
	 * throws IOException. It then reads the device at deviceIndex, builds a fresh Device over the
	 * same transport, and forces a lock with the given password. An out-of-range deviceIndex or a
	 * failed lock propagates out of the constructor.
	 */
	public IoChannelDiagnostics(String ip, String password, int passwordIndex, int deviceIndex)
			throws AgentException, EIException, java.io.IOException {
		m_ip = ip;
		Agent agent;
		try {
			agent = new Agent(m_ip, 58632, (byte) 4, false);
		}
		catch (IOException ie) {
			try {
				// fall back to the SSL port
				agent = new Agent(m_ip, 58630, (byte) 4, true);
			}
			catch (IOException ie2) {
				throw ie2;
			}
		}
		// Login or listing failures are swallowed here, so the constructor goes on to the device
		// lookup with whatever devices list the agent holds.
		try {
			agent.login();
			agent.getAllComm();
		}
		catch (Exception e) {
			;
		}

		Device device;
		try {
			device = (Device) agent.devices.get(deviceIndex);
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			throw ae;
		}
		try {
			// The port follows agent.useSSL, so the Device connects the same way as the connection
			// that actually succeeded.
			int port = (agent.useSSL ? 58630 : 58632);
			m_device = new Device(agent.ip, port, device.uid, device.deviceID, (byte) 4,
					agent.useSSL);
			// From here on, m_agent is the Device's own agent rather than the discovery agent. The
			// lock is therefore taken on the connection the tests will use.
			m_agent = m_device.getAgent();
			m_agent.forceLock(password, passwordIndex, m_device.deviceID);
		}
		catch (AgentException ae) {
			throw ae;
		}
		catch (EIException ee) {
			throw ee;
		}
		catch (java.io.IOException ie) {
			throw ie;
		}

		init();
		return;
	}

	/**
	 * Builds the Device from an existing agent's IP, port, SSL flag and device UID, taking only
	 * the device ID from the devices list. No login or lock is done here, and m_agent stays the
	 * agent that was passed in.
	 */
	public IoChannelDiagnostics(Agent agent, int deviceIndex) throws AgentException, EIException,
			java.io.IOException {
		Device device = (Device) agent.devices.get(deviceIndex);
		m_agent = agent;
		m_ip = m_agent.ip;
		try {
			m_device = new Device(m_agent.ip, m_agent.port, m_agent.getDeviceUID(),
					device.deviceID, (byte) 4, m_agent.useSSL);
		}
		catch (AgentException ae) {
			throw ae;
		}
		catch (EIException ee) {
			throw ee;
		}
		catch (java.io.IOException ie) {
			throw ie;
		}
		init();
		return;
	}

	/**
	 * Wraps an already built Device and uses the agent it returns.
	 */
	public IoChannelDiagnostics(Device device) {
		m_device = device;
		m_agent = m_device.getAgent();
		m_ip = m_agent.ip;
		init();
		return;
	}

	/**
	 * Agent and EI errors while loading page or channel data are ignored. The test methods then
	 * work on whatever channel list the data manager holds.
	 */
	private void init() {
		try {
			m_device.initPage00();
			m_device.initAllChannels();
		}
		catch (AgentException ae) {
		}
		catch (EIException ee) { ; }
		clear_result();
		return;
	}

	public void clear_result() {
		m_resultList.clear();
	}

	/**
	 * Starts an internal loopback test on every fiber channel and skips all others. Each test gets
	 * device slot 0, and the flags are passed as 1 or 0. For example, channels [fiber 0, non-fiber
	 * 1, fiber 2] add two results, for physical channels 0 and 2. An exception from one channel
	 * ends the loop, keeping results already added and leaving later channels untested.
	 */
	public void init_internal_loopback_test_for_all_available_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data)
			throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() == Channel.FIBER) {
				IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
						ch.getPhysicalChannelNumber(), 0,
						(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count,
						payload_size, payload_data);
				// The test is started before the result is added, so a result whose start throws
				// never enters the list.
				result.initiate_internal_loopback_test();
				m_resultList.add(result);
			}
		}
		return;
	}

	public void init_internal_loopback_test_for_all_available_channel() throws AgentException,
			EIException {
		init_internal_loopback_test_for_all_available_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data);
		return;
	}

	/**
	 * Tests only the first fiber channel whose physical number equals channelNo, so a duplicate
	 * number still yields one result. If no channel matches, it throws EIException with code 24.
	 */
	public void init_internal_loopback_test_for_specified_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data,
			int channelNo) throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;
		boolean found = false;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() != Channel.FIBER
					|| ch.getPhysicalChannelNumber() != channelNo) {
				i++;
				continue;
			}
			IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
					ch.getPhysicalChannelNumber(), 0,
					(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count, payload_size,
					payload_data);
			result.initiate_internal_loopback_test();
			m_resultList.add(result);
			found = true;
			break;
		}
		if (!found) {
			EIException ei = new EIException((byte) 24, "Specified channel not exist !");
			throw ei;
		}
		return;
	}

	public void init_internal_loopback_test_for_specified_channel(int channelNo)
			throws AgentException, EIException {
		init_internal_loopback_test_for_specified_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, channelNo);
		return;
	}

	/**
	 * Same channel selection and failure behaviour as the internal loopback scan, but each result
	 * starts an external loopback test.
	 */
	public void init_external_loopback_test_for_all_available_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data)
			throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() == Channel.FIBER) {
				IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
						ch.getPhysicalChannelNumber(), 0,
						(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count,
						payload_size, payload_data);
				result.initiate_external_loopback_test();
				m_resultList.add(result);
			}
			i++;
		}
		return;
	}

	public void init_external_loopback_test_for_all_available_channel() throws AgentException,
			EIException {
		init_external_loopback_test_for_all_available_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data);
		return;
	}

	/**
	 * Selects a single fiber channel as the internal loopback variant does, starts an external
	 * loopback test on it, and throws the same EIException when none matches.
	 */
	public void init_external_loopback_test_for_specified_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data,
			int channelNo) throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;
		boolean found = false;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() != Channel.FIBER
					|| ch.getPhysicalChannelNumber() != channelNo) {
				i++;
				continue;
			}
			IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
					ch.getPhysicalChannelNumber(), 0,
					(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count, payload_size,
					payload_data);
			result.initiate_external_loopback_test();
			m_resultList.add(result);
			found = true;
			break;
		}
		if (!found) {
			EIException ei = new EIException((byte) 24, "Specified channel not exist !");
			throw ei;
		}
		return;
	}

	public void init_external_loopback_test_for_specified_channel(int channelNo)
			throws AgentException, EIException {
		init_external_loopback_test_for_specified_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, channelNo);
		return;
	}

	/**
	 * Echo tests also require bit 0 of the channel mode. For example, a fiber channel with mode 3
	 * qualifies, while one with mode 2 is skipped.
	 */
	public void init_echo_test_for_all_available_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data)
			throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() == Channel.FIBER && (ch.getChannelMode() & 1) == 1) {
				IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
						ch.getPhysicalChannelNumber(), 0,
						(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count,
						payload_size, payload_data);
				result.initiate_echo_test();
				m_resultList.add(result);
			}
			i++;
		}
		return;
	}

	public void init_echo_test_for_all_available_channel() throws AgentException, EIException {
		init_echo_test_for_all_available_channel(DEFAULT_compare_data, DEFAULT_stop_on_error,
				DEFAULT_iteration_count, DEFAULT_payload_size, DEFAULT_payload_data);
		return;
	}

	public void init_echo_test_for_specified_channel(boolean compare_data, boolean stop_on_error,
			long iteration_count, int payload_size, long payload_data, int channelNo)
			throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);

		int i = 0;
		boolean found = false;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			// A fiber channel with the right number but an even mode is treated like a missing
			// channel and ends in the same exception.
			if (ch.getChannelType() != Channel.FIBER || (ch.getChannelMode() & 1) != 1
					|| ch.getPhysicalChannelNumber() != channelNo) {
				i++;
				continue;
			}
			IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
					ch.getPhysicalChannelNumber(), 0, (compare_data ? 1 : 0),
					(stop_on_error ? 1 : 0), iteration_count, payload_size, payload_data);
			result.initiate_echo_test();
			m_resultList.add(result);
			found = true;
			break;
		}
		if (!found) {
			EIException ei = new EIException((byte) 24, "Specified host channel not exist !");
			throw ei;
		}
		return;
	}

	public void init_echo_test_for_specified_channel(int channelNo) throws AgentException,
			EIException {
		init_echo_test_for_specified_channel(DEFAULT_compare_data, DEFAULT_stop_on_error,
				DEFAULT_iteration_count, DEFAULT_payload_size, DEFAULT_payload_data, channelNo);
		return;
	}

	/**
	 * Same fiber-only scan as the loopback methods. The multiple flag chooses between the multiple
	 * and single write/read buffer start call.
	 */
	public void init_write_read_buffer_test_for_all_available_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data,
			boolean multiple) throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() == Channel.FIBER) {
				IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
						ch.getPhysicalChannelNumber(), 0,
						(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count,
						payload_size, payload_data);
				if (!multiple)
					result.initiate_write_read_buffer_single_test();
				else
					result.initiate_write_read_buffer_multiple_test();
				m_resultList.add(result);
			}
			i++;
		}
		return;
	}

	public void init_write_read_buffer_test_for_all_available_channel() throws AgentException,
			EIException {
		init_write_read_buffer_test_for_all_available_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, false);
		return;
	}

	public void init_write_read_buffer_multiple_test_for_all_available_channel()
			throws AgentException, EIException {
		init_write_read_buffer_test_for_all_available_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, true);
		return;
	}

	/**
	 * The long form takes channelNo before multiple, and true here selects the multiple-buffer
	 * test.
	 */
	public void init_write_read_buffer_multiple_test_for_specified_channel(int channelNo)
			throws AgentException, EIException {
		init_write_read_buffer_test_for_specified_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, channelNo, true);
		return;
	}

	public void init_write_read_buffer_test_for_specified_channel(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data,
			int channelNo, boolean multiple) throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;
		boolean found = false;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() != Channel.FIBER
					|| ch.getPhysicalChannelNumber() != channelNo) {
				i++;
				continue;
			}
			IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
					ch.getPhysicalChannelNumber(), 0, (compare_data ? 1 : 0),
					(stop_on_error ? 1 : 0), iteration_count, payload_size, payload_data);
			if (!multiple)
				result.initiate_write_read_buffer_single_test();
			else
				result.initiate_write_read_buffer_multiple_test();
			m_resultList.add(result);
			found = true;
			break;
		}
		if (!found) {
			EIException ei = new EIException((byte) 24, "Specified host channel not exist !");
			throw ei;
		}
		return;
	}

	public void init_write_read_buffer_test_for_specified_channel(int channelNo)
			throws AgentException, EIException {
		init_write_read_buffer_test_for_specified_channel(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, channelNo, false);
		return;
	}

	/**
	 * Takes a zero-based deviceId and passes deviceId + 1 to the result, so 2 becomes 3. Every
	 * other start method passes 0 in that position.
	 */
	public void init_write_read_buffer_for_specified_channel_and_device_id(boolean compare_data,
			boolean stop_on_error, long iteration_count, int payload_size, long payload_data,
			int channelNo, int deviceId, boolean multiple) throws AgentException, EIException {
		ArrayList chls = m_device.dataManager.getEIObjects(DataManager.CHANNELS);
		int i = 0;
		boolean found = false;

		for (Iterator iter = chls.iterator(); iter.hasNext();) {
			Channel ch = (Channel) iter.next();
			if (ch.getChannelType() != Channel.FIBER
					|| ch.getPhysicalChannelNumber() != channelNo) {
				i++;
				continue;
			}
			IoChannelDiagnosticResult result = new IoChannelDiagnosticResult(m_device,
					ch.getPhysicalChannelNumber(), deviceId + 1,
					(compare_data ? 1 : 0), (stop_on_error ? 1 : 0), iteration_count, payload_size,
					payload_data);
			if (!multiple)
				result.initiate_write_read_buffer_single_test();
			else
				result.initiate_write_read_buffer_multiple_test();
			m_resultList.add(result);
			found = true;
			break;
		}
		if (!found) {
			EIException ei = new EIException((byte) 24, "Specified host channel not exist !");
			throw ei;
		}
		return;
	}

	public void init_write_read_buffer_for_specified_channel_and_device_id(int channelNo,
			int deviceId) throws AgentException, EIException {
		init_write_read_buffer_for_specified_channel_and_device_id(DEFAULT_compare_data,
				DEFAULT_stop_on_error, DEFAULT_iteration_count, DEFAULT_payload_size,
				DEFAULT_payload_data, channelNo, deviceId, false);
		return;
	}

	/**
	 * Aborts every listed result in order, including finished ones. An exception stops the loop,
	 * leaving later tests running.
	 */
	public void abort_all_test() throws AgentException, EIException {
		for (int i = 0; i < m_resultList.size(); i++) {
			IoChannelDiagnosticResult result = (IoChannelDiagnosticResult) m_resultList.get(i);
			abort_specified_test(result);

		}
		return;
	}

	public void abort_specified_test(IoChannelDiagnosticResult result) throws AgentException,
			EIException {
		result.abort_test();
		return;
	}

	/**
	 * Calls get_progress on each listed result for its effect on that object and discards the
	 * return value. The first exception ends the pass.
	 */
	public void update_all_test_progress() throws AgentException, EIException {
		for (int i = 0; i < m_resultList.size(); i++) {
			IoChannelDiagnosticResult result = (IoChannelDiagnosticResult) m_resultList.get(i);
			get_specified_test_progress(result);
		}
		return;
	}

	public void get_specified_test_progress(IoChannelDiagnosticResult result) throws AgentException,
			EIException {
		result.get_progress();
		return;
	}

	/**
	 * Refreshes progress, then returns the live internal list rather than a copy, so changes the
	 * caller makes affect this object.
	 */
	public ArrayList get_all_result_arraylist() throws AgentException, EIException {
		update_all_test_progress();
		return m_resultList;
	}

	/**
	 * Sizing the array before the refresh is sound because update_all_test_progress neither adds
	 * nor removes entries.
	 */
	public IoChannelDiagnosticResult[] get_all_result() throws AgentException, EIException {
		IoChannelDiagnosticResult[] array = new IoChannelDiagnosticResult[m_resultList.size()];
		update_all_test_progress();
		for (int i = 0; i < m_resultList.size(); i++) {
			array[i] = (IoChannelDiagnosticResult) m_resultList.get(i);
		}
		return array;
	}

	/**
	 * An AgentException with opcode 0 and status 900 leaves m_agent closed and returns normally.
	 * Any other AgentException is rethrown, and EIException propagates.
	 */
	public void reset_controller() throws AgentException, EIException {
		try {
			IOService ios = m_agent.getIO();
			// The timeout is set before the reset request so that it already applies to that call.
			ios.Timeout = 1000;
			m_device.miscResetShutdownController(2);
		}
		catch (AgentException ae) {
			// the controller drops the connection while resetting
			if (ae.opcode == 0 && ae.status == 900) {
				m_agent.close();
				return;
			}
			throw ae;
		}
		return;
	}

	/**
	 * Refreshes all progress, then writes each result's toString through Tool.printDebugMsg.
	 */
	private void print() throws AgentException, EIException {
		update_all_test_progress();
		for (int i = 0; i < m_resultList.size(); i++) {
			IoChannelDiagnosticResult result = (IoChannelDiagnosticResult) m_resultList.get(i);
			Tool.printDebugMsg(result.toString());
		}
	}

}
