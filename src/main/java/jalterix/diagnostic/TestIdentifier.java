/*
 * Decodes one diagnostic identifier record: a test-type byte fixed at construction, plus a raw
 * byte block and four header values stored by SetByteData. The getters read bytedata at fixed
 * offsets through Tool.getInt and Tool.getLong and turn codes into text. toString joins the header
 * values and those decoded fields into a multi-line report. bytedata stays null until SetByteData
 * runs, and every field getter and toString read it.
 */
package jalterix.diagnostic;

import tool.Tool;

public class TestIdentifier {
	/**
	 * Type codes matched against m_id in GetIdentifierTypeString. Any other value prints as
	 * "Unknown Identifier Type" followed by the signed byte.
	 */
	static byte ID_L2_CACHE = 0x05;
	static byte ID_ASIC_CHIPSET_REGISTER = 0x11;
	static byte ID_XOR_ENGINE = 0x14;
	static byte ID_MEMORY = 0x21;
	static byte ID_NVRAM = 0x31;
	static byte ID_W83782 = 0x51;
	static byte ID_I2C = 0x52;
	static byte ID_PCI_DEVICE = 0x60;

	/**
	 * Status codes compared against the status after it is masked to its low two bits.
	 */
	public static final byte STATUS_test_success = (byte) 0x00;
	public static final byte STATUS_test_failed = (byte) 0x01;
	public static final byte STATUS_test_continued_after_failure = (byte) 0x03;

	public static final int ERROR_CODE_no_error = 0x0000;
	public static final int ERROR_CODE_general_error = 0x0001;

	public static final int ADDITIONAL_DATA_TYPE_no_additional_data = 0x0000;
	public static final int ADDITIONAL_DATA_TYPE_register_memory_test = 0x0001;

	/**
	 * Private copy of the record. Fields read from it: status at 1, error at 2, additional type at
	 * 6, counts at 8, 14 and 20, and additional data at 24, 28 and 32.
	 */
	byte[] bytedata;
	byte m_id = 0;
	int m_primary = 0;
	int m_serial = 0;
	int m_diag_suite = 0;
	int m_overall_status = 0;

	public TestIdentifier(byte id_type) {
		m_id = id_type;
	}

	/**
	 * Copying means later changes to the caller's array do not alter this record. A null data
	 * array throws at data.length.
	 */
	void SetByteData(byte[] data, int primary, int serial, int diag_suite, int overall_status) {
		m_primary = primary;
		m_serial = serial;
		m_diag_suite = diag_suite;
		m_overall_status = overall_status;
		bytedata = new byte[data.length];
		System.arraycopy(data, 0, bytedata, 0, data.length);
	}

	@Override
	public String toString() {
		String str = "";
		str += GetIdentifierTypeString() + ", ";

		// Values other than 1 or 0 add no label, leaving ", " directly before " S/N".
		if (m_primary == 1)
			str += "Primary(Single)";
		else if (m_primary == 0)
			str += "Secondary";

		str += " S/N: " + m_serial;

		if (m_diag_suite == 2)
			str += ", Extended Diagnostic";
		else if (m_diag_suite == 3)
			str += ", Abbreviated Diagnostic";

		// Only bit 0 is tested, so an overall status of 3 reports failure and 2 reports success.
		if ((m_overall_status & 1) == 1)
			str += ", Some or All tests failed !";
		else
			str += ", All tests success";

		str += "\n  ";
		str += "Status: " + GetIdentifierTestStatusString() + "\n  ";
		str += "Error Code: " + GetIdentifierTestErrorCodeString() + "\n  ";
		str += "Request Iteration Count: " + GetIdentifierTestRequestedIterationCount() + " \n  ";
		str += "Actual Iteration Count: " + GetIdentifierTestActualIterationCount() + "\n  ";
		str += "Failed Count: " + GetIdentifierTestFailedCount() + "\n  ";
		str += "Additional: " + GetIdentifierTestAdditionalDataTypeString();
		// Register or memory details are appended only when the additional data type is 1.
		if (GetIdentifierTestAdditionalDataType() == 1)
			str += ", " + GetIdentifierTestAdditionalDataValueString();
		str += "\n\n";
		return str;
	}

	public String GetIdentifierTypeString() {
		String str = "";
		if (m_id == ID_L2_CACHE)
			str = "L2 Cache Test";
		else if (m_id == ID_ASIC_CHIPSET_REGISTER)
			str = "ASIC Chipset Register Test";
		else if (m_id == ID_XOR_ENGINE)
			str = "XOR Engine Test";
		else if (m_id == ID_MEMORY)
			str = "Memory Test";
		else if (m_id == ID_NVRAM)
			str = "NVRAM Test";
		else if (m_id == ID_W83782)
			str = "W83782 Test";
		else if (m_id == ID_I2C)
			str = "I2C Test";
		else if (m_id == ID_PCI_DEVICE)
			str = "PCI Device Test";
		else
			str = "Unknown Identifier Type: " + m_id;
		return str;
	}

	public byte GetIdentifierTestStatus() {
		// Reads one byte at offset 1 and keeps its low two bits, so 0x07 gives 3.
		byte status = (byte) Tool.getInt(bytedata, 1, 1);
		return (byte) (status & 3);
	}

	public String GetIdentifierTestStatusString() {
		String str = "";
		byte status = GetIdentifierTestStatus();
		// Continued-after-failure (3) must be checked before failed (1), since 3 & 1 == 1. Of the
		// four masked values, 2 falls through to the unknown branch.
		if (status == STATUS_test_success)
			str = "Test success";
		else if ((status & STATUS_test_continued_after_failure) == STATUS_test_continued_after_failure)
			str = "Test continued after failure";
		else if ((status & STATUS_test_failed) == STATUS_test_failed)
			str = "Test failed";
		else
			str = "Unknown Status: " + status;
		return str;
	}

	public int GetIdentifierTestErrorCode() {
		int err = (byte) Tool.getInt(bytedata, 2, 2);
		return err;
	}

	public String GetIdentifierTestErrorCodeString() {
		String str = "";
		int err = GetIdentifierTestErrorCode();
		if (err == ERROR_CODE_no_error)
			str = "No Error";
		else if (err == ERROR_CODE_general_error)
			str = "General Error";
		else
			str = "Unknown Error Code: " + err;
		return str;
	}

	public int GetIdentifierTestAdditionalDataType() {
		int type = Tool.getInt(bytedata, 6, 2);
		return type;
	}

	public String GetIdentifierTestAdditionalDataTypeString() {
		String str = "";
		int type = GetIdentifierTestAdditionalDataType();
		if (type == ADDITIONAL_DATA_TYPE_no_additional_data)
			str = "No additional data";
		else if (type == ADDITIONAL_DATA_TYPE_register_memory_test)
			str = "Register/Momory Test";
		else
			str = "Unknown additional data type";
		return str;
	}

	/**
	 * These three 4-byte fields feed GetIdentifierTestAdditionalDataValueString, where
	 * Integer.toHexString prints negatives as two's complement, so -1 shows as ffffffff.
	 */
	public int GetIdentifierTestAdditionalData_ItemAddress() {
		int itemaddr = Tool.getInt(bytedata, 24, 4);
		return itemaddr;
	}

	public int GetIdentifierTestAdditionalData_ExpectedData() {
		int expected = Tool.getInt(bytedata, 28, 4);
		return expected;
	}

	public int GetIdentifierTestAdditionalData_ActualData() {
		int actual = Tool.getInt(bytedata, 32, 4);
		return actual;
	}

	public String GetIdentifierTestAdditionalDataValueString() {
		String str = "";
		int addr = GetIdentifierTestAdditionalData_ItemAddress();
		int expected = GetIdentifierTestAdditionalData_ExpectedData();
		int actual = GetIdentifierTestAdditionalData_ActualData();
		str += "ItemAddress: " + Integer.toHexString(addr);
		str += ", ExpectedData: " + Integer.toHexString(expected);
		str += ", ActualData: " + Integer.toHexString(actual);
		return str;
	}

	/**
	 * Requested and actual counts are 6-byte fields at offsets 8 and 14, and the failed count is a
	 * 4-byte field at 20, each widened into a long.
	 */
	public long GetIdentifierTestRequestedIterationCount() {
		long icnt = Tool.getLong(bytedata, 8, 6);
		return icnt;
	}

	public long GetIdentifierTestActualIterationCount() {
		long icnt = Tool.getLong(bytedata, 14, 6);
		return icnt;
	}

	public long GetIdentifierTestFailedCount() {
		long icnt = Tool.getLong(bytedata, 20, 4);
		return icnt;
	}

	public int GetIdentifierTestControllerSerialNumber() {
		return m_serial;
	}

	public int GetIdentifierTestDiagnosticType() {
		return m_diag_suite;
	}

	/**
	 * Returns an empty string for any suite other than 2 or 3.
	 */
	public String GetIdentifierTestDiagnosticTypeString() {
		String str = "";
		if (m_diag_suite == 2)
			str = "Extended Diagnostic";
		else if (m_diag_suite == 3)
			str = "Abbreviated Diagnostic";
		return str;
	}

}
