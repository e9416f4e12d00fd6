/*
 * Turns one raw binary record from a VDS log into an event object. The constructor copies the
 * buffer and runs parse, which reads a timestamp, an object-type code and an event code from fixed
 * offsets, and for most object types a 16-byte identifier. parseEvtString then builds a readable
 * sentence from the event code and that identifier, so it depends on guid being filled first. The
 * parsed fields feed toString, the date and time strings, an epoch time, and a four-value row from
 * toTableVector.
 */
package jalterix.vds.event;

import jalterix.vds.VdsTool;

import java.text.SimpleDateFormat;
import java.util.Vector;

import tool.Tool;

/**
 * <p>Title: JalteRix.VDS</p>
 *
 * <p>Description: Parsing the VDS log file of an event </p>
 */

public class VdsEvent {
    /**
     * Object-type code read from the 8 bytes at HEADLEN and matched against the VDS_NTT_* values;
     * it decides whether parse copies an identifier into guid.
     */
    public int type;
    /**
     * Filled only for the object types listed in parse's switch; otherwise it keeps the bytes it
     * was allocated with, and parseEvtString adds no id when VdsTool.isNullGUID reports it as
     * null.
     */
    public byte[] guid = new byte[16];
    /**
     * Private copy of the raw record set by the constructor; parse and the drive-letter cases of
     * parseEvtString read from it.
     */
    byte[] source;
    /**
     * Event code read from the 4 bytes after the type; it selects the message in parseEvtString.
     */
    public int event;
    public String evtString;

    /*********** type ************/
    public final static int VDS_NTT_UNKNOWN = 0;
    /**
     * Type codes compared with type; DRIVE_LETTER and SERVICE are named by getTypeString but are
     * not in parse's list, so they never get a guid.
     */
    public final static int VDS_NTT_PACK = 10;
    public final static int VDS_NTT_VOLUME = 11;
    public final static int VDS_NTT_DISK = 13;
    public final static int VDS_NTT_PARTITION = 60;
    public final static int VDS_NTT_DRIVE_LETTER = 61;
    public final static int VDS_NTT_FILE_SYSTEM = 62;
    public final static int VDS_NTT_MOUNT_POINT = 63;
    public final static int VDS_NTT_SUB_SYSTEM = 30;
    public final static int VDS_NTT_CONTROLLER = 31;
    public final static int VDS_NTT_DRIVE = 32;
    public final static int VDS_NTT_LUN = 33;
    public final static int VDS_NTT_SERVICE = 200;

    /*********** event ************/
    public final static int VDS_NF_PACK_ARRIVE = 1;
    public final static int VDS_NF_PACK_DEPART = 2;
    public final static int VDS_NF_PACK_MODIFY = 3;

    public final static int VDS_NF_VOLUME_ARRIVE = 4;
    public final static int VDS_NF_VOLUME_DEPART = 5;
    public final static int VDS_NF_VOLUME_MODIFY = 6;
    public final static int VDS_NF_VOLUME_REBUILDING_PROGRESS = 7;

    public final static int VDS_NF_DISK_ARRIVE = 8;
    public final static int VDS_NF_DISK_DEPART = 9;
    public final static int VDS_NF_DISK_MODIFY = 10;

    public final static int VDS_NF_PARTITION_ARRIVE = 11;
    public final static int VDS_NF_PARTITION_DEPART = 12;
    public final static int VDS_NF_PARTITION_MODIFY = 13;

    public final static int VDS_NF_SUB_SYSTEM_ARRIVE = 101;
    public final static int VDS_NF_SUB_SYSTEM_DEPART = 102;
    public final static int VDS_NF_CONTROLLER_ARRIVE = 103;
    public final static int VDS_NF_CONTROLLER_DEPART = 104;
    public final static int VDS_NF_DRIVE_ARRIVE = 105;
    public final static int VDS_NF_DRIVE_DEPART = 106;
    public final static int VDS_NF_DRIVE_MODIFY = 107;
    public final static int VDS_NF_LUN_ARRIVE = 108;
    public final static int VDS_NF_LUN_DEPART = 109;
    public final static int VDS_NF_LUN_MODIFY = 110;

    /**
     * Drive-letter events take their letter and volume id straight from source at their own
     * offsets rather than from guid.
     */
    public final static int VDS_NF_DRIVE_LETTER_FREE = 201;
    public final static int VDS_NF_DRIVE_LETTER_ASSIGN = 202;
    public final static int VDS_NF_FILE_SYSTEM_MODIFY = 203;
    public final static int VDS_NF_FILE_SYSTEM_FORMAT_PROGRESS = 204;
    public final static int VDS_NF_MOUNT_POINTS_CHANGE = 205;

    public final static int VDS_NF_SERVICE_OUT_OF_SYNC = 301;

    /**
     * Position supplied by the caller, kept unchanged and put first in the toTableVector row.
     */
    public long index;
    /**
     * Offset where the type field starts; the timestamp lies in bytes 16 to 22, before it.
     */
    static final int HEADLEN = 24;
    /**
     * Timestamp fields filled by parse and formatted by getDate, getTime and toString.
     */
    public int year;

    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    /**
     * The clone keeps later changes to the caller's buffer out of this event, and parse runs at
     * once so every field is ready on return; a null source throws at the clone.
     */
    public VdsEvent(byte[] source, long index) {
        this.source = (byte[])source.clone();
        this.index = index;
        parse();
    }

    /**
     * Adds nothing beyond calling the constructor.
     */
    public static VdsEvent getEvent(byte[] buf, long index) {
        VdsEvent rc = null;
        rc = new VdsEvent(buf, index);
        return rc;
    }

    /**
     * Layout read here: year in 2 bytes at 16, month through second in single bytes at 18 to 22,
     * type in bytes 24 to 31, event in 32 to 35, guid in 36 to 51. A record shorter than 52 bytes
     * with a listed type makes arraycopy throw IndexOutOfBoundsException.
     */
    public void parse() {
        year = Tool.getInt(source, 16, 2);
        month = Tool.getInt(source, 18, 1);
        day = Tool.getInt(source, 19, 1);
        hour = Tool.getInt(source, 20, 1);
        minute = Tool.getInt(source, 21, 1);
        second = Tool.getInt(source, 22, 1);

        type = Tool.getInt(source, HEADLEN, 8);
        event = Tool.getInt(source, HEADLEN + 8, 4);

        switch (type) {
        case VDS_NTT_PACK:
        case VDS_NTT_VOLUME:
        case VDS_NTT_DISK:
        case VDS_NTT_SUB_SYSTEM:
        case VDS_NTT_CONTROLLER:
        case VDS_NTT_DRIVE:
        case VDS_NTT_LUN:
        case VDS_NTT_PARTITION:
        case VDS_NTT_FILE_SYSTEM:
        case VDS_NTT_MOUNT_POINT:
            // Copies the 16 bytes right after the event code, starting at offset 24 + 8 + 4 = 36.
            System.arraycopy(source, HEADLEN + 8 + 4, guid, 0, guid.length);
            break;
        // Unknown, drive-letter, service and unlisted types leave guid untouched.
        case VDS_NTT_UNKNOWN:
        default:
            break;
        }

        // Must come after the guid copy, because parseEvtString reads guid to build its id suffix.
        evtString = parseEvtString(event);
    }

    /**
     * Only the event code comes from the parameter; guid, source and type come from the fields, so
     * calling this again with another code reuses this record's data.
     */
    public String parseEvtString(int event) {
        String rc = null;
        String id = "";
        // With an id the text reads like "A new volume(id) arrived."; without one it reads "A new
        // volume arrived.".
        if (!VdsTool.isNullGUID(guid)) {
            id = "("+VdsTool.getGUID(guid)+")";
        }
        switch (event) {
        case VDS_NF_PACK_ARRIVE:
            rc = "A new pack"+id+" arrived.";
            break;
        case VDS_NF_PACK_DEPART:
            rc = "An existing pack"+id+" was removed.";
            break;
        case VDS_NF_PACK_MODIFY:
            rc = "An exiting pack"+id+" has changed.";
            break;
        case VDS_NF_VOLUME_ARRIVE:
            rc = "A new volume"+id+" arrived.";
            break;
        case VDS_NF_VOLUME_DEPART:
            rc = "A volume"+id+" was removed.";
            break;
        case VDS_NF_VOLUME_MODIFY:
            rc = "A volume"+id+" has changed.";
            break;
        case VDS_NF_VOLUME_REBUILDING_PROGRESS:
            rc = "A volume"+id+" is being rebuilt.";
            break;

        case VDS_NF_DISK_ARRIVE:
            rc = "A new disk"+id+" arrived.";
            break;
        case VDS_NF_DISK_DEPART:
            rc = "A disk"+id+" was removed.";
            break;
        case VDS_NF_DISK_MODIFY:
            rc = "A disk"+id+" has changed.";
            break;

        case VDS_NF_PARTITION_ARRIVE:
            rc = "A new partition of disk"+id+" arrived.";
            break;
        case VDS_NF_PARTITION_DEPART:
            rc = "A partition of disk"+id+" was removed.";
            break;
        case VDS_NF_PARTITION_MODIFY:
            rc = "A partition of disk"+id+" has changed. ";
            break;

        case VDS_NF_SUB_SYSTEM_ARRIVE:
            rc = "A new subsystem"+id+" was connected to the server or network.";
            break;
        case VDS_NF_SUB_SYSTEM_DEPART:
            rc = "A subsystem"+id+" was disconnected.";
            break;
        case VDS_NF_CONTROLLER_ARRIVE:
            rc = "A controller"+id+" goes on line.";
            break;
        case VDS_NF_CONTROLLER_DEPART:
            rc = "A controller"+id+" goes off line.";
            break;
        case VDS_NF_DRIVE_ARRIVE:
            rc = "A drive"+id+" was plugged in behind a RAID controller.";
            break;
        case VDS_NF_DRIVE_DEPART:
            rc =
                "A drive"+id+" behind a RAID controller was unplugged.";
            break;
        case VDS_NF_DRIVE_MODIFY:
            rc = "A drive"+id+" has changed.";
            break;
        case VDS_NF_LUN_ARRIVE:
            rc = "A new LUN"+id+" has been created.";
            break;
        case VDS_NF_LUN_DEPART:
            rc = "A LUN"+id+" has been deleted.";
            break;
        case VDS_NF_LUN_MODIFY:
            rc = "A LUN"+id+" has changed.";
            break;

        // The volume id is 16 bytes at offset 40 and the letter is 2 bytes at offset 36, decoded
        // with the platform default charset and trimmed. Offset 36 is also where parse would copy
        // guid from, so these events do not use guid.
        case VDS_NF_DRIVE_LETTER_FREE: {
            String vid = "("+VdsTool.getGUID(Tool.getByte(source, HEADLEN + 16,16))+")";
            String dl = "("+new String(Tool.getByte(source, HEADLEN + 12,2)).trim()+")";
            rc = "The drive letter"+dl+" of volume"+vid+" is free.";
        }
            break;
        case VDS_NF_DRIVE_LETTER_ASSIGN: {
            String vid = "("+VdsTool.getGUID(Tool.getByte(source, HEADLEN + 16,16))+")";
            String dl = "("+new String(Tool.getByte(source, HEADLEN + 12,2)).trim()+")";
            rc = "The drive letter"+dl+" of volume"+vid+" is assigned.";
        }
            break;
        case VDS_NF_FILE_SYSTEM_MODIFY:
            rc = "A file system of volume"+id+" has changed.";
            break;
        case VDS_NF_FILE_SYSTEM_FORMAT_PROGRESS:
            rc =
                "A file system of volume"+id+" is being formatted.";
            break;
        case VDS_NF_MOUNT_POINTS_CHANGE:
            rc = "The mount point of volume"+id+"  has changed.";
            break;
        case VDS_NF_SERVICE_OUT_OF_SYNC:
            rc = "The Virtual Disk Service is out of sync.";
            break;
        // Any other code names both numbers, so type 11 with event 999 gives
        // "UNKNOW_EVENT(11,999)".
        default:
            rc = "UNKNOW_EVENT("+type+","+event+")";
        }
        return rc;
    }

    /**
     * Returns the constant's name; a value with no case keeps the initial "VDS_NTT_UNKNOWN", so 12
     * maps to "VDS_NTT_UNKNOWN".
     */
    public static String getTypeString(int t) {
        String rc = "VDS_NTT_UNKNOWN";
        switch (t) {
        case VDS_NTT_UNKNOWN:
            rc = "VDS_NTT_UNKNOWN";
            break;
        case VDS_NTT_PACK:
            rc = "VDS_NTT_PACK";
            break;
        case VDS_NTT_VOLUME:
            rc = "VDS_NTT_VOLUME";
            break;
        case VDS_NTT_DISK:
            rc = "VDS_NTT_DISK";
            break;
        case VDS_NTT_SUB_SYSTEM:
            rc = "VDS_NTT_SUB_SYSTEM";
            break;
        case VDS_NTT_CONTROLLER:
            rc = "VDS_NTT_CONTROLLER";
            break;
        case VDS_NTT_DRIVE:
            rc = "VDS_NTT_DRIVE";
            break;
        case VDS_NTT_LUN:
            rc = "VDS_NTT_LUN";
            break;
        case VDS_NTT_PARTITION:
            rc = "VDS_NTT_PARTITION";
            break;
        case VDS_NTT_DRIVE_LETTER:
            rc = "VDS_NTT_DRIVE_LETTER";
            break;
        case VDS_NTT_FILE_SYSTEM:
            rc = "VDS_NTT_FILE_SYSTEM";
            break;
        case VDS_NTT_MOUNT_POINT:
            rc = "VDS_NTT_MOUNT_POINT";
            break;
        case VDS_NTT_SERVICE:
            rc = "VDS_NTT_SERVICE";
            break;
        }
        return rc;
    }

    /**
     * The order fixes each value's position: index as Long, type as Integer, epoch milliseconds as
     * Long, then the message.
     */
    public java.util.Vector toTableVector() {
        Vector rc = new Vector();
        rc.addElement(new Long(index));
        rc.addElement(new Integer(type));
        rc.addElement(new Long(getTimeInMillSecs()));
        rc.addElement(evtString);
        return rc;
    }

    /**
     * Joins getDate and getTime to match the pattern and parses the result in the JVM's default
     * time zone. On a parse failure it prints the trace and returns 0, so 0 can mean either a
     * failure or the epoch. SimpleDateFormat is lenient by default, so a month of 13 rolls into
     * the next year instead of failing.
     */
    public long getTimeInMillSecs(){
        long rc = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            rc = sdf.parse(getDate()+" "+getTime()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
    /**
     * Year 2005, month 3, day 7 gives "2005/03/07"; the year is not padded.
     */
    public String getDate() {
        return year + "/" + twoDigit(month) + "/" + twoDigit(day);
    }

    public String getTime() {
        return twoDigit(hour) + ":" + twoDigit(minute) + ":" + twoDigit(second);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07" while 12 stays "12".
     */
    private String twoDigit(int num) {
        String rc = (num > 9) ? String.valueOf(num) : ("0" + num);
        return rc;
    }

    /**
     * Returns the held copy itself, not a new one, so changes to it alter what parseEvtString
     * reads later.
     */
    public byte[] getSourceByte() {
        return source;
    }

    /**
     * Puts "/" between day and hour, giving for example "Event(text),(2005/03/07/09:05:00)".
     */
    public String toString() {
        return "Event(" + evtString + "),(" + year + "/" + twoDigit(month) + "/" +
        twoDigit(day) + "/" + twoDigit(hour) + ":" + twoDigit(minute) + ":" +
        twoDigit(second) + ")";
    }

}
