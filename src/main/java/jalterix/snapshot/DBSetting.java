/*
 * Holds one database connection setting tied to a volume and converts it to and from a
 * little-endian binary record: a 40-byte header of lengths, offsets, port and volume id, followed
 * by the non-empty strings in fixed order. toByte builds one record, and read2Objs parses records
 * laid back to back in a file or byte array until a header mark is missing or the input ends. The
 * constructor fills in a port for the type when it is given 0. typeS2type and getDbTypeString map
 * between the type constants and their names.
 */
package jalterix.snapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

public class DBSetting {
	public static final int DB_ODBC = 0;
	public static final int DB_ORACLE = 1;
	public static final int DB_MS_SQL = 2;
	public static final int DB_MYSQL = 3;
	public static final int DB_SYBASE = 4;
	public static final int DB_DB2 = 5;
	public static final int DB_POSTGRESQL = 6;

	/**
	 * Marker written as the first short of every record; read2obj stops at the first record that
	 * does not start with it.
	 */
	static final int HEAD = 0xDAAD;

	Connection connection = null;
	public Statement stmt = null;

	public long volId;
	public int dbType;
	public int port;
	public String suspend;
	public String resume;
	public String serverName;
	public String userName;
	public String password;
	public String dbName;

	public DBSetting(int dbType, String svrIp, int portNumber, String dbName, String usrName, String pw, long volId, String suspend, String resume) {
		this.dbType = dbType;
		this.serverName = svrIp;
		this.port = portNumber;
		this.dbName = dbName;
		this.userName = usrName;
		this.password = pw;
		this.volId = volId;
		this.suspend = suspend;
		this.resume = resume;
		// A port of 0 means none was given, so the type's port is filled in; ODBC, PostgreSQL and
		// unknown types stay at 0.
		if (portNumber == 0)
			setDbPort(dbType);
	}

	void setDbPort(int dbType) {
		// Also overwrites dbType, so calling it with another type changes the setting's type as
		// well as its port.
		this.dbType = dbType;

		if (dbType == DB_ORACLE) {
			this.port = 1521;
		} else if (dbType == DB_MS_SQL) {
			this.port = 1433;
		} else if (dbType == DB_MYSQL) {
			this.port = 3306;
		} else if (dbType == DB_SYBASE) {
			this.port = 2638;
		} else if (dbType == DB_DB2) {
			this.port = 6789;
		}
	}

	public byte[] toByte() throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bs);

		// A null string gets length 0 and no body bytes, and read2obj turns a length of 0 back
		// into null.
		int serverName_len = (serverName == null) ? 0 : serverName.length();
		int userName_len = (userName == null) ? 0 : userName.getBytes().length;
		int password_len = (password == null) ? 0 : password.getBytes().length;
		int dbName_len = (dbName == null) ? 0 : dbName.length();

		int suspend_len = (suspend == null) ? 0 : suspend.length();
		int resume_len = (resume == null) ? 0 : resume.length();

		// The header is 40 bytes: sixteen fields of 2, 4 or 8 bytes, with each string's length
		// followed by its absolute offset from the record start.
		out.writeShort(HEAD);
		out.writeShort(dbType);
		out.writeShort(serverName_len);
		// The server name always begins right after the 40-byte header.
		out.writeShort(40);
		out.writeInt(port);
		out.writeShort(userName_len);
		// Each offset adds up the lengths before it; for example, server name "db1" and user "sa"
		// put the user at 43 and the password at 45.
		out.writeShort(40 + serverName_len);
		out.writeShort(password_len);
		out.writeShort(40 + serverName_len + userName_len);
		out.writeShort(dbName_len);
		out.writeShort(40 + serverName_len + userName_len + password_len);
		out.writeLong(volId);

		out.writeShort(suspend_len);
		out.writeShort(40 + serverName_len + userName_len + password_len + dbName_len);
		out.writeShort(resume_len);
		out.writeShort(40 + serverName_len + userName_len + password_len + dbName_len + suspend_len);

		// Bodies follow in the same order as their offsets, with no padding or terminator, so the
		// next record in a stream starts right after the resume text.
		if (serverName_len != 0)
			out.write(serverName.getBytes());
		if (userName_len != 0)
			out.write(userName.getBytes());
		if (password_len != 0)
			out.write(password.getBytes());
		if (dbName_len != 0)
			out.write(dbName.getBytes());
		if (suspend_len != 0)
			out.write(suspend.getBytes());
		if (resume_len != 0)
			out.write(resume.getBytes());

		return bs.toByteArray();
	}

	/**
	 * A failure to open the file or a short read ends parsing quietly and returns whatever records
	 * were parsed, possibly none.
	 */
	public static ArrayList read2Objs(String fileName) {
		ArrayList rc = new ArrayList();
		try {
			LittleEndianDataInputStream in = new LittleEndianDataInputStream(new FileInputStream(fileName));
			read2obj(rc, in);
		} catch (IOException e) {
		}
		return rc;
	}

	public static ArrayList read2Objs(byte[] data) {
		ArrayList rc = new ArrayList();
		try {
			LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
			read2obj(rc, in);
		} catch (IOException e) {
		}
		return rc;
	}

	/**
	 * Parses from offset to the end of data; getAllDBSet passes 16 to skip the agent's reply
	 * header.
	 */
	public static ArrayList read2Objs(byte[] data, int offset) {
		ArrayList rc = new ArrayList();
		try {
			LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			read2obj(rc, in);
		} catch (IOException e) {
		}
		return rc;
	}

	/**
	 * Parses one record per pass. It ends either by returning at a foreign marker or by an
	 * EOFException from reading past the data, which read2Objs swallows.
	 */
	private static void read2obj(ArrayList rc, DataInput in) throws IOException {
		DBSetting set;
		while (true) {
			String serverName = null;
			String userName = null;
			String password = null;
			String dbName = null;
			String suspend = null;
			String resume = null;

			// readShort sign-extends, so the marker arrives as a negative int; masking to 16 bits
			// restores 0xDAAD for the comparison.
			int head = 0xFFFF & in.readShort();
			if (head != HEAD)
				return;
			int dbType = in.readShort();

			// offsets are skipped; the strings follow the header in order
			int serverName_len = in.readShort();
			in.readShort();
			int port = in.readInt();
			int userName_len = in.readShort();
			in.readShort();
			int password_len = in.readShort();
			in.readShort();
			int dbName_len = in.readShort();
			in.readShort();
			long volId = in.readLong();

			int suspend_len = in.readShort();

			in.readShort();
			int resume_len = in.readShort();
			in.readShort();

			// Only positive lengths read a body, so a zero length leaves the field null.
			if (serverName_len > 0) {
				byte[] bb = new byte[serverName_len];
				in.readFully(bb);
				serverName = new String(bb);
			}

			if (userName_len > 0) {
				byte[] bb = new byte[userName_len];
				in.readFully(bb);
				userName = new String(bb);
			}

			if (password_len > 0) {
				byte[] bb = new byte[password_len];
				in.readFully(bb);
				password = new String(bb);
			}
			if (dbName_len > 0) {
				byte[] bb = new byte[dbName_len];
				in.readFully(bb);
				dbName = new String(bb);
			}

			if (suspend_len > 0) {
				byte[] bb = new byte[suspend_len];
				in.readFully(bb);
				suspend = new String(bb);
			}

			if (resume_len > 0) {
				byte[] bb = new byte[resume_len];
				in.readFully(bb);
				resume = new String(bb);
			}

			// Passing the port through the constructor means a stored port of 0 is replaced by the
			// type's port.
			set = new DBSetting(dbType, serverName, port, dbName, userName, password, volId, suspend, resume);
			rc.add(set);
		}
	}

	/**
	 * Two settings are equal when server name, port, database name and volume id match; two null
	 * database names count as equal. Type, user, password, suspend and resume are ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof DBSetting) {
			DBSetting d2 = (DBSetting) o;
			if (this.serverName.equals(d2.serverName) && this.port == d2.port && ((this.dbName == null && d2.dbName == null) || (this.dbName != null && d2.dbName != null && this.dbName.equals(d2.dbName))) && this.volId == d2.volId)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Inverse of getDbTypeString for the seven known names; any other name, including DB_UNKNOWN,
	 * gives -1.
	 */
	public static int typeS2type(String dbType) {
		if (dbType.equals("DB_ODBC"))
			return DB_ODBC;
		else if (dbType.equals("DB_ORACLE"))
			return DB_ORACLE;
		else if (dbType.equals("DB_MS_SQL"))
			return DB_MS_SQL;
		else if (dbType.equals("DB_MYSQL"))
			return DB_MYSQL;
		else if (dbType.equals("DB_SYBASE"))
			return DB_SYBASE;
		else if (dbType.equals("DB_DB2"))
			return DB_DB2;
		else if (dbType.equals("DB_POSTGRESQL"))
			return DB_POSTGRESQL;
		else
			return -1;
	}

	public String getDbTypeString() {
		switch (dbType) {
		case DB_ODBC:
			return "DB_ODBC";
		case DB_ORACLE:
			return "DB_ORACLE";
		case DB_MS_SQL:
			return "DB_MS_SQL";
		case DB_MYSQL:
			return "DB_MYSQL";
		case DB_SYBASE:
			return "DB_SYBASE";
		case DB_DB2:
			return "DB_DB2";
		case DB_POSTGRESQL:
			return "DB_POSTGRESQL";

		default:
			return "DB_UNKNOWN";
		}
	}

	public String toString() {
		return getDbTypeString() + "(" + serverName + ")" + ", database:" + dbName;
	}
}
