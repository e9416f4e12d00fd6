/*
 * Drives one I/O channel diagnostic run on a Device and keeps its outcome. A caller starts a
 * loopback, echo or write/read-buffer test with one initiate method. It then repeats get_progress
 * until the test finishes, may stop it with abort_test, and reads the results through the getters
 * or toString. Every device call fills a byte buffer whose status words get_status stores;
 * get_progress also hands the buffer to parseData, which fills either the eight-byte counters or
 * the four-byte write/read-buffer counters depending on m_multiple. abort_test and get_progress
 * reuse the test type that an initiate method stores in m_diagType, so an initiate call belongs
 * first.
 */
package jalterix.diagnostic;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import tool.Tool;

/**
 * This class collects the necessary fields to describe I/O Channel Diagnostic result calls.
 * A test is started with one of the initiate_xxx() methods, polled with get_progress()
 * and its details are then read through the get_xxx() methods or toString().
 */

public class IoChannelDiagnosticResult
{
	/*
	 * I/O Channel Diagnostics Test
	 */
	public final static int DIAG_TYPE_LOOPBACK_TEST = 1;
	/**
	 * Values stored in m_diagType and sent as the test type. get_diagnostic_type_string and
	 * toString compare against the same numbers written as literals; toString checks 9 to decide
	 * whether to print the device identifier line.
	 */
	public final static int DIAG_TYPE_ECHO_TEST = 2;
	public final static int DIAG_TYPE_WRITE_READ_BUFFER_TEST = 9;

	/*
	 * Status for Command
	 */
	public final static int STATUS_OP_SUCCESS = 0x0000;
	/**
	 * Command status words read from bytes 4-5 of a reply. get_command_status_string compares
	 * m_status against these same values written as literals, so a change here must be mirrored
	 * there.
	 */
	public final static int STATUS_BUSY_TEST_IN_PROGRESS = 0x0001;
	public final static int STATUS_ERROR_COMMAND_PARAMETER_ERROR = 0xFFFF;
	public final static int STATUS_ERROR_INSUFFICIENT_RESOURCE = 0xFFFD;
	public final static int STATUS_ERROR_NOT_READY = 0xFFFC;

	/*
	 * Additional STATUS CODE for Diagnostic Commands
	 */

	// Status code for Loopback test and Echo test.

	// a. INITIATE DIAG Opcode
	public final static int ADSTATUS_INIT_ABORT_SUCCESS = 0x00;

	// b. GET PROGRESS Opcode	
	public final static int ADSTATUS_GET_PROGRESS_TEST_IN_PROGRESS = 0x00;
	/**
	 * Additional status values from a progress reply. get_progress copies any nonzero one into
	 * m_test_complete, so each of the values 1 to 4 stops further polling.
	 */
	public final static int ADSTATUS_GET_PROGRESS_TEST_COMPLETE_ERROR_FREE = 0x01;
	public final static int ADSTATUS_GET_PROGRESS_TEST_COMPLETE_WITH_ERROR = 0x02;
	public final static int ADSTATUS_GET_PROGRESS_TEST_ABORT_ERROR_FREE = 0x03;
	public final static int ADSTATUS_GET_PROGRESS_TEST_ABORT_WITH_ERROR = 0x04;
	
	// -- Error Status Code
	public final static int ADSTATUS_ERROR_GENERAL_INVALID_PARAMETER = 0x00;
	/**
	 * Meanings when the command status is the parameter-error value. The same numbers are reused
	 * below with other meanings, so an additional status only means something together with
	 * m_status.
	 */
	public final static int ADSTATUS_ERROR_TEST_NOT_INIT_OR_ALREADY_ABORT = 0x01;
	public final static int ADSTATUS_ERROR_INVALID_DEVICE_IDENTIFIER = 0x02;
	
	/**
	 * Meanings when the command status is the insufficient-resource value.
	 */
	public final static int ADSTATUS_ERROR_GENERAL_INSUFFICIENT_RESOURCE = 0x00;
	public final static int ADSTATUS_ERROR_MAX_CONCURRENT_OP_EXCEED = 0x01;
	

	// context of disk handler on which targeted IO channel will be tested
	Device m_device;
	

	/*
	 * Parameter represent each instance of testing
	 * channelNo : (in) channel no
	 * deviceId : (in) device id
	 * compareData : (in) compare data
	 * stopOnError : (in) to stop test upon error encountered
	 * iterationCount : (in) iteration count
	 * payloadSize : (in) payload size
	 * payloadData : (in) payload data
	 */
	int m_channelNo = 0;
	/**
	 * Copied from the constructor and sent unchanged by each initiate method. m_deviceId is sent
	 * only by the write/read-buffer initiates, abort_test and get_progress; the other initiates
	 * send 0 in its place.
	 */
	int m_deviceId = 0;
	int m_compareData = 0;
	int m_stopOnError = 0;
	long m_iterationCount = 0;
	int m_payloadSize = 0;
	long m_payloadData = 0;
	
	/**
	 * Zero while the test runs or has not been polled. get_progress stores the additional status
	 * here once a successful reply reports a nonzero one, and from then on returns without
	 * contacting the device.
	 */
	int m_test_complete = 0;

	// test result

	// -- For Loopback test and Echo test
	long m_requested_iteration_count = 0;
	/**
	 * Filled by parseData from eight-byte values at offsets 20 to 60 when m_multiple is 0.
	 */
	long m_actual_execute_iteration_count = 0;
	long m_number_of_errors = 0;
	long m_iteration_count_of_last_error = 0;
	long m_number_of_miscompare = 0;
	long m_iteration_count_of_last_miscompare = 0;
	
	
	// -- For Write read buffer test
	int m_req_write_buf_iteration_count = 0;
	/**
	 * Filled by parseData from four-byte values at offsets 20 to 48 when m_multiple is 1.
	 */
	int m_req_read_buf_iteration_count = 0;
	int m_actual_write_buf_iteration_count = 0;
	int m_actual_read_buf_iteration_count = 0;
	int m_number_of_write_buf_errors = 0;
	int m_number_of_read_buf_errors = 0;
	int m_iteration_count_of_last_write_buf_error = 0;
	int m_iteration_count_of_last_read_buf_error = 0;
	
	// to identify if the get-process result type is single mode or multiple mode
	int m_multiple = 0;
	
	
	/**
	 * Op code read from byte 9 of the last reply. get_command_additional_status_string uses it to
	 * choose between the initiate/abort meanings and the progress meanings.
	 */
	int m_diagOpCode = 0;
	int m_diagType = 0;
	

	/**
	 * Command status and additional status from the last reply, or the not-ready value set locally
	 * when a device call fails and leaves a zero status word.
	 */
	int m_status = 0;
	int m_adstatus = 0;

	/**
	 * Only stores the parameters, and every result field starts at 0. Nothing is sent to the
	 * device until an initiate method runs.
	 */
	public IoChannelDiagnosticResult(
			Device device,
			int channelNo,
			int deviceId,
			int compareData,
			int stopOnError,
			long iterationCount,
			int payloadSize,
			long payloadData)
	{
		m_device = device;
		m_channelNo = channelNo;
		m_deviceId = deviceId;
		m_compareData = compareData;
		m_stopOnError = stopOnError;
		m_iterationCount = iterationCount;
		m_payloadSize = payloadSize;
		m_payloadData = payloadData;
	
		
	}
	
	/**
	 * Both layouts start at offset 20, after the status bytes that get_status reads. The single
	 * layout reads six eight-byte values ending at byte 68, which is why get_progress allocates 68
	 * bytes; the multiple layout reads eight four-byte values and ends at byte 52. Example: with
	 * m_multiple 1 the actual write-buffer count comes from bytes 28 to 31.
	 */
	void parseData(byte[] data)
	{
		if (this.m_multiple == 1)
		{
			this.m_req_write_buf_iteration_count = Tool.getInt(data, 20, 4);
			this.m_req_read_buf_iteration_count = Tool.getInt(data, 24, 4);
			this.m_actual_write_buf_iteration_count = Tool.getInt(data, 28, 4);
			this.m_actual_read_buf_iteration_count = Tool.getInt(data, 32, 4);
			this.m_number_of_write_buf_errors = Tool.getInt(data, 36, 4);
			this.m_number_of_read_buf_errors = Tool.getInt(data, 40, 4);
			this.m_iteration_count_of_last_write_buf_error = Tool.getInt(data, 44, 4);
			this.m_iteration_count_of_last_read_buf_error = Tool.getInt(data, 48, 4);
		}
		else
		{
			this.m_requested_iteration_count = Tool.getLong(data, 20, 8);
			this.m_actual_execute_iteration_count = Tool.getLong(data, 28, 8);
			this.m_number_of_errors = Tool.getLong(data, 36, 8);
			this.m_iteration_count_of_last_error = Tool.getLong(data, 44, 8);
			this.m_number_of_miscompare = Tool.getLong(data, 52, 8);
			this.m_iteration_count_of_last_miscompare = Tool.getLong(data, 60, 8);
		}
	}

	/**
	 * Starts a loopback test and differs from initiate_external_loopback_test only in the fifth
	 * argument, 1 here and 0 there. The first argument selects the request: 1 in each initiate, 2
	 * in abort_test and 3 in get_progress.
	 */
	void initiate_internal_loopback_test() throws AgentException
	{
		// Sixteen bytes cover the status fields that get_status reads at offsets 4 to 9.
		byte[] outputdata = new byte[16];
		this.m_diagType = IoChannelDiagnosticResult.DIAG_TYPE_LOOPBACK_TEST;
		try
		{
			this.m_device.ioChannelDiagnostics(
				1,
				this.m_diagType,
				this.m_channelNo,
				0,
				1,
				0,
				this.m_compareData,
				this.m_stopOnError,
				this.m_iterationCount,
				this.m_payloadSize,
				this.m_payloadData,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		// Reached after success, and also after an EIException whose reply status word is nonzero,
		// so the device's own status is recorded in that case. An AgentException is rethrown
		// instead, and a zero status word after an EIException sets the not-ready status and
		// returns before this line.
		this.get_status(outputdata);	
	}

	/**
	 * Same request as the internal loopback test except for the fifth argument, which is 0 here.
	 */
	void initiate_external_loopback_test() throws AgentException
	{
		byte[] outputdata = new byte[16];
		this.m_diagType = IoChannelDiagnosticResult.DIAG_TYPE_LOOPBACK_TEST;
		try
		{
			this.m_device.ioChannelDiagnostics(
				1,
				this.m_diagType,
				this.m_channelNo,
				0,
				0,
				0,
				this.m_compareData,
				this.m_stopOnError,
				this.m_iterationCount,
				this.m_payloadSize,
				this.m_payloadData,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);	
	}

		/**
		 * Sends the echo test type with device identifier 0 and the same other arguments as the
		 * external loopback test.
		 */
		void initiate_echo_test() throws AgentException
	{
		byte[] outputdata = new byte[16];
		this.m_diagType = IoChannelDiagnosticResult.DIAG_TYPE_ECHO_TEST;
		try
		{
			this.m_device.ioChannelDiagnostics(
				1,
				this.m_diagType,
				this.m_channelNo,
				0,
				0,
				0,
				this.m_compareData,
				this.m_stopOnError,
				this.m_iterationCount,
				this.m_payloadSize,
				this.m_payloadData,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);	
	}

	/**
	 * Sends m_deviceId and 0 as the sixth argument. m_multiple is left as it is, so results use
	 * the single layout unless the multiple initiate ran earlier on this object.
	 */
	void initiate_write_read_buffer_single_test() throws AgentException
	{
		byte[] outputdata = new byte[16];
		this.m_diagType = IoChannelDiagnosticResult.DIAG_TYPE_WRITE_READ_BUFFER_TEST;
		try
		{
			this.m_device.ioChannelDiagnostics(
				1,
				this.m_diagType,
				this.m_channelNo,
				this.m_deviceId,
				0,
				0,
				this.m_compareData,
				this.m_stopOnError,
				this.m_iterationCount,
				this.m_payloadSize,
				this.m_payloadData,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);	
	}

	void initiate_write_read_buffer_multiple_test() throws AgentException
	{
		byte[] outputdata = new byte[16];
		// Set before the device call, so parseData and toString use the four-byte layout even if
		// the request fails. No method sets it back to 0.
		this.m_multiple = 1;
		this.m_diagType = IoChannelDiagnosticResult.DIAG_TYPE_WRITE_READ_BUFFER_TEST;
		try
		{
			// Differs from the single write/read-buffer request only in the sixth argument, 1
			// here.
			this.m_device.ioChannelDiagnostics(
				1,
				this.m_diagType,
				this.m_channelNo,
				this.m_deviceId,
				0,
				1,
				this.m_compareData,
				this.m_stopOnError,
				this.m_iterationCount,
				this.m_payloadSize,
				this.m_payloadData,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);	
	}

	/**
	 * Sends request 2 with the stored test type, channel and device identifier, and zeroes for
	 * every test parameter. It updates only the status fields and leaves m_test_complete
	 * unchanged.
	 */
	void abort_test() throws AgentException
	{
		byte[] outputdata = new byte[16];
		try
		{
			this.m_device.ioChannelDiagnostics(
				2,
				this.m_diagType,
				this.m_channelNo,
				this.m_deviceId,
				0,
				0,
				0,
				0,
				(long)0,
				0,
				(long)0,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);
	}

	/**
	 * Polls the running test with request 3 and parses the counters from the reply. Example: a
	 * reply with status 0 and additional status 2 sets m_test_complete to 2, so later calls return
	 * at once and the results stay as last parsed. Additional status 0 keeps polling.
	 */
	void get_progress() throws AgentException
	{
		if (this.m_test_complete > 0) return ;
		
		byte[] outputdata = new byte[68];
		
		try
		{
			this.m_device.ioChannelDiagnostics(
				3,
				this.m_diagType,
				this.m_channelNo,
				this.m_deviceId,
				1,
				0,
				0,
				0,
				(long)0,
				0,
				(long)0,
				outputdata);
		}
		catch(AgentException ae) { throw ae; }
		catch(EIException ee) { if (Tool.getInt(outputdata, 4, 2) == 0) { this.m_status = IoChannelDiagnosticResult.STATUS_ERROR_NOT_READY; return; } }
		this.get_status(outputdata);
		// Runs whatever m_status holds, so whenever this line is reached the result fields reflect
		// the latest reply buffer.
		this.parseData(outputdata);
		
		// set completed
		if (this.m_status == 0)
		{
			// Only a successful reply can end polling; a nonzero command status leaves
			// m_test_complete at 0.
			this.m_test_complete = this.m_adstatus;
		}
	}
	

	/**
	 * Reads the two-byte command status at offset 4, the two-byte additional status at offset 6
	 * and the one-byte op code at offset 9, skipping byte 8.
	 */
	void get_status(byte[] data)
	{
		this.m_status = Tool.getInt(data, 4, 2);
		this.m_adstatus = Tool.getInt(data, 6, 2);
		this.m_diagOpCode = Tool.getInt(data, 9, 1);
	}

	/**
	 * Raw values from the last reply; the string methods below give their meanings.
	 */
	public int get_command_status_code()
	{
		return this.m_status;
	}

	public int get_command_additional_status_code()
	{
		return this.m_adstatus;
	}

	/**
	 * Any value other than the five listed gives the unknown text with the number in decimal, for
	 * example 65534 for 0xFFFE.
	 */
	public String get_command_status_string() 
	{
		String str = "";
		if (m_status == 0x0000) str = "Command/Operation completed successfully";
		else if (m_status == 0x0001) str = "Busy - Test already in progress";
		else if (m_status == 0xFFFF) str = "Command parameter error";
		else if (m_status == 0xFFFD) str = "Insufficient resources to carry out specified operation";
		else if (m_status == 0xFFFC) str = "Not Ready";
		else str = "Unknown status code - " + m_status;			
		return str;
	}

	/**
	 * Reads the additional status in the context of both m_status and m_diagOpCode, because the
	 * same number has different meanings. Example: status 0, op code 3 and additional 1 give the
	 * error-free completion text, while status 0xFFFF with additional 1 gives the not-initiated
	 * text. Busy, not-ready, an unknown status and, under success, any op code other than 1 to 3
	 * all give an empty string.
	 */
	public String get_command_additional_status_string()
	{
		String str = "";
		if (m_status == 0x0000)
		{
			if (m_diagOpCode == 0x01 || m_diagOpCode == 0x02)
			{
				if (m_adstatus == 0x00) str = "Test initiated/aborted successfully";
				else str = "Unknown additional status code - " + m_adstatus;
			}
			else if (m_diagOpCode == 0x03)
			{
				if (m_adstatus == 0x00) str = "Test in progress";
				else if (m_adstatus == 0x01) str = "Test completed error-free";
				else if (m_adstatus == 0x02) str = "Test completed with errors";
				else if (m_adstatus == 0x03) str = "Test aborted by user error-free";
				else if (m_adstatus == 0x04) str = "Test aborted by user with errors";
				else str = "Unknown additional status code - "+ m_adstatus;
			}
		}
		else if (m_status == 0x0001) str = "";
		else if (m_status == 0xFFFF)
		{
			if (m_adstatus == 0x00) str = "General invalid parameter";
			else if (m_adstatus == 0x01) str = "Test not initiated or already aborted";
			else if (m_adstatus == 0x02) str = "Invalid device identifier";
			else str = "Unknown additional status code - " + m_adstatus;
		}
		else if (m_status == 0xFFFD)
		{
			if (m_adstatus == 0x00) str = "General insufficient resources";
			else if (m_adstatus == 0x01) str = "Maximum number of concurrent operations exceeded";
			else str = "Unknown additional status code - " + m_adstatus;
		}
		else if (m_status == 0xFFFC) str = "";
		return str;
	}

	/**
	 * Stays 0 until get_progress has parsed a reply. Each string form below prefixes a label to
	 * its getter.
	 */
	public long get_requested_iteration_count()
	{
		return this.m_requested_iteration_count;
	}

	public String get_requested_iteration_count_string()
	{
		return "Requested iteration count: " + this.get_requested_iteration_count();
	}

	public long get_actual_executed_iteration_count()
	{
		return this.m_actual_execute_iteration_count;
	}

	public String get_actual_executed_iteration_count_string()
	{
		return "Actually executed iteration count: " + this.get_actual_executed_iteration_count();
	}

	public long get_number_of_io_errors()
	{
		return this.m_number_of_errors;
	}

	public String get_number_of_io_errors_string()
	{
		return "Number of IO errors encountered: " + this.get_number_of_io_errors();
	}

	public long get_iteration_count_of_last_error_encountered()
	{
		return this.m_iteration_count_of_last_error;
	}

	public String get_iteration_count_of_last_error_encountered_string()
	{
		return "Iteration count of last IO errors encountered: " + this.get_iteration_count_of_last_error_encountered();
	}


	public long get_number_of_miscompare()
	{
		return this.m_number_of_miscompare;
	}

	public String get_number_of_miscompare_string()
	{
		return "Number of miscompares encountered: " + this.get_number_of_miscompare();
	}

	public long get_iteration_count_of_last_miscompare_encountered()
	{
		return this.m_iteration_count_of_last_miscompare;
	}

	public String get_iteration_count_of_last_miscompare_encountered_string()
	{
		return "Iteration count of last miscompare encountered: " + this.get_iteration_count_of_last_miscompare_encountered();
	}
		
	/**
	 * Write/read-buffer counters, filled only when parseData reads the four-byte layout.
	 */
	public int get_requested_wrtie_buffer_iteration_count()
	{
		return this.m_req_write_buf_iteration_count;
	}

	public String get_requested_wrtie_buffer_iteration_count_string()
	{
		return "Requested WRITE-BUFFER iteration count: " + this.get_requested_wrtie_buffer_iteration_count();
	}

	public int get_requested_read_buffer_iteration_count()
	{
		return this.m_req_read_buf_iteration_count;
	}

	public String get_requested_read_buffer_iteration_count_string()
	{
		return "Requested READ-BUFFER iteration count: " + this.get_requested_read_buffer_iteration_count();
	}

	public int get_actual_executed_write_buffer_iteration_count()
	{
		return this.m_actual_write_buf_iteration_count;
	}

	public String get_actual_executed_write_buffer_iteration_count_string()
	{
		return "Actually executed WRITE-BUFFER iteration count: " + this.get_actual_executed_write_buffer_iteration_count();
	}


	public int get_actual_executed_read_buffer_iteration_count()
	{
		return this.m_actual_read_buf_iteration_count;
	}

	public String get_actual_executed_read_buffer_iteration_count_string()
	{
		return "Actually executed READ-BUFFER iteration count: " + this.get_actual_executed_read_buffer_iteration_count();
	}

	public int get_number_of_write_buffer_io_errors()
	{
		return this.m_number_of_write_buf_errors;
	}

	public String get_number_of_write_buffer_io_errors_string()
	{
		return "Number of WRITE-BUFFER IO errors encountered: " + this.get_number_of_write_buffer_io_errors();
	}

	public int get_number_of_read_buffer_io_errors()
	{
		return this.m_number_of_read_buf_errors;
	}

	public String get_number_of_read_buffer_io_errors_string()
	{
		return "Number of READ-BUFFER IO errors encountered: " + this.get_number_of_read_buffer_io_errors();
	}

	public int get_iteration_count_of_last_write_buffer_io_error_encountered()
	{
		return this.m_iteration_count_of_last_write_buf_error;
	}

	public String get_iteration_count_of_last_write_buffer_io_error_encountered_string()
	{
		return "Iteration count of last WRITE-BUFFER IO errors encountered: " + this.get_iteration_count_of_last_write_buffer_io_error_encountered();
	}

	public int get_iteration_count_of_last_read_buffer_io_error_encountered()
	{
		return this.m_iteration_count_of_last_read_buf_error;
	}

	public String get_iteration_count_of_last_read_buffer_io_error_encountered_string()
	{
		return "Iteration count of last READ-BUFFER IO errors encountered: " + this.get_iteration_count_of_last_read_buffer_io_error_encountered();
	}

	/**
	 * Returns the same field as get_iteration_count_of_last_miscompare_encountered; only the label
	 * of the string form differs.
	 */
	public long get_iteration_count_of_last_read_buffer_miscompare_encountered()
	{
		return this.m_iteration_count_of_last_miscompare;
	}

	public String get_iteration_count_of_last_read_buffer_miscompare_encountered_string()
	{
		return "Iteration count of last READ-BUFFER miscompare encountered: " + this.get_iteration_count_of_last_read_buffer_miscompare_encountered(); 
	}
		
	
	/**
	 * Return the type of testing:
	 * 		1:Loopback Test
	 * 		2:ECHO Test
	 * 		9:WRITE/READ - BUFFER Device Test
	 */
	public int get_diagnostic_type()
	{
		return this.m_diagType;		
	}
	
	/**
	 * Returns an empty string for any other type, including 0 before an initiate method has run.
	 */
	public String get_diagnostic_type_string()
	{
		String str = "";
		if (this.m_diagType == 0x0001) str = "Loopback Test";
		else if (this.m_diagType == 0x0002) str = "ECHO Test";
		else if (this.m_diagType == 0x0009) str = "WRITE/READ - BUFFER Device Test";
		return str;			
	}
	
	/**
	 * Returns the channel given to the constructor, not a value read from the device.
	 */
	public int get_channel_number()
	{
		return this.m_channelNo;
	}
	
	public String get_channel_number_string()
	{
		return "Channel: " + this.m_channelNo;
	}    

	
	public int get_device_identifier()
	{
		return this.m_deviceId;
	}
	
	public String get_device_identifier_string()
	{
		return "Device Identifier: " + this.m_deviceId;
	}
	
	/**
	 * Adds the device identifier line only for the write/read-buffer type and picks the counter
	 * block by m_multiple. The printed layout therefore matches the one parseData used. Every line
	 * ends with a newline, including the last.
	 */
	@Override
	public String toString()
	{
		String str = this.get_diagnostic_type_string() + "\n";
		str += this.get_channel_number_string() + "\n";
		if (this.m_diagType == 9)
			str += this.get_device_identifier_string() + "\n";
			
		str += this.get_command_status_string() + "\n";
		str += this.get_command_additional_status_string() + "\n";
		
		if (this.m_multiple == 0)
		{
			str += this.get_requested_iteration_count_string() + "\n";
			str += this.get_actual_executed_iteration_count_string() + "\n";
			str += this.get_number_of_io_errors_string() + "\n";
			str += this.get_iteration_count_of_last_error_encountered_string() + "\n";
			str += this.get_number_of_miscompare_string() + "\n";
			str += this.get_iteration_count_of_last_miscompare_encountered_string() + "\n";
		}
		else
		{
			str += this.get_requested_wrtie_buffer_iteration_count_string() + "\n";
			str += this.get_requested_read_buffer_iteration_count_string() + "\n";
			str += this.get_actual_executed_write_buffer_iteration_count_string() + "\n";
			str += this.get_actual_executed_read_buffer_iteration_count_string() + "\n";
			str += this.get_number_of_write_buffer_io_errors_string() + "\n";
			str += this.get_number_of_read_buffer_io_errors_string() + "\n";
			str += this.get_iteration_count_of_last_write_buffer_io_error_encountered_string() + "\n";
			str += this.get_iteration_count_of_last_read_buffer_io_error_encountered_string() + "\n";
			str += this.get_number_of_io_errors_string() + "\n";			
			str += this.get_iteration_count_of_last_read_buffer_miscompare_encountered_string() + "\n";
		}
		return str;
	}
}
