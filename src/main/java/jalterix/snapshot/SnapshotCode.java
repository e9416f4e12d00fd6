/*
 * Shared short command codes for snapshot operations, in three groups: volume and partition
 * commands, database-set commands and VSS snapshot commands. Fields of an interface are implicitly
 * public static final.
 */
package jalterix.snapshot;

public interface SnapshotCode {
  final short CMD_LOGIN = 0x01,
              CMD_GETALLVOLS   = 0x02,
              CMD_GETPARTS     = 0x03,
              CMD_SETPARTS     = 0x04,
              CMD_FORMATPART   = 0x05,
              CMD_RESCANBUS    = 0x06,
              CMD_ASSIGNDRV    = 0x07,
              CMD_REMOVEPATH   = 0x08,
              CMD_DISMOUNT     = 0x09,
              CMD_LOCKVOL      = 0x10,  // lock a volume
              CMD_UNLOCKVOL    = 0x11;  // unlock a volume

  /**
   * Database-set codes start at 0x100, above every other group.
   */
  final short CMD_ADDDBSET     = 0x100,
              CMD_REMOVEDBSET  = 0x101,
              CMD_GETDBSET     = 0x102;


  final short CMD_VSSCREATESNAP = 0x50,
              CMD_VSSDELSNAP    = 0x51,
              CMD_VSSDELALLSNAP = 0x52,
              CMD_VSSGETALLSNAP = 0x53;

}
