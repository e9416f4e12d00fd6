/*
 * Builds fixed 60-byte notification packets, one method per notification kind. Every builder
 * writes the same frame. Bytes 0–3 are zero, bytes 4–5 hold 114, bytes 6–39 are zero and bytes
 * 40–43 hold the uid field. Byte 44 holds a kind code that differs per method, bytes 45–55 hold
 * the method's payload, bytes 56–57 hold cmdCode and bytes 58–59 are zero. Call setUid before
 * building packets, because each packet copies the uid current at call time.
 */
package jalterix.message;

import tool.Tool;

public class CreateNotifyEmu {
  /**
   * Written into bytes 40–43 of every packet; it stays 0 until setUid is called.
   */
  int uid;
  public void setUid(int uid)
  {
    this.uid = uid;
  }
  /* Generate a redundant notification packet */
  public byte[] redundantNotifyEmu( int type , int cmdCode )
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    // Kind code 9, with byte 45 zero, type in byte 46 and bytes 47–55 zeroed.
    Tool.setValue( rc , 9 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    Tool.setValue( rc , type , 46 , 1 );
    Tool.setValue( rc , 0 , 47 , 9 );
    // Offset 56 is the same in every builder because each payload, padding included, spans exactly
    // bytes 45–55.
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }

  /* Generate a controller notification packet */
  public byte[] ctlrDownNotifyEmu( int cmdCode )
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 6 , 44 , 1 );
    // No payload: one 11-byte zero run covers bytes 45 through 55, so only kind code 6 and cmdCode
    // set this packet apart.
    Tool.setValue( rc , 0 , 45 , 11 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }

  /* Generate a page notification packet */
  public byte[] pageNotifyEmu( int page , int subpage , int cmdCode)
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 0 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    // page and subpage take one byte each, followed by eight zero bytes up to the command code.
    Tool.setValue( rc , page , 46 , 1 );
    Tool.setValue( rc , subpage , 47 , 1 );
    Tool.setValue( rc , 0 , 48 , 8 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
  
  /* Generate a channel notification packet */
  public byte[] channelNotifyEmu( int logicalNo , int type, int cmdCode)
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 1 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    Tool.setValue( rc , logicalNo , 46 , 1 );
    Tool.setValue( rc , type , 47 , 1 );
    Tool.setValue( rc , 0 , 48 , 8 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
  
  /* Generate a Ld notification packet */
  public byte[] ldNotifyEmu( int ldlvId , int type , int cmdCode )
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 2 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    // Unlike the other builders, the id here is four bytes wide (46–49), which pushes type to byte
    // 50 and shrinks the zero pad to bytes 51–55.
    Tool.setValue( rc , ldlvId , 46 , 4 );
    Tool.setValue( rc , type , 50 , 1 );
    Tool.setValue( rc , 0 , 51 , 5 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
  
  /* Generate a drive notification packet */
  public byte[] driveNotifyEmu( int logicalNo , int scsiId, int cmdCode)
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 5 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    Tool.setValue( rc , logicalNo , 46 , 1 );
    Tool.setValue( rc , scsiId , 47 , 1 );
    Tool.setValue( rc , 0 , 48 , 8 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
  
  /* Generate a mapping notification packet */
  public byte[] mappingNotifyEmu( int logicalChlNo , int scsiId, int lunNo, int cmdCode)
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4 , 2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 4 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    // Three one-byte fields sit at 46, 47 and 48, then seven zero bytes reach the command code at
    // 56.
    Tool.setValue( rc , logicalChlNo , 46 , 1 );
    Tool.setValue( rc , scsiId , 47 , 1 );
    Tool.setValue( rc , lunNo , 48 , 1 );
    Tool.setValue( rc , 0 , 49 , 7 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
  
  /* Generate a data service notification packet */
  public byte[] dataServiceNotifyEmu( int op , int objType , long objId , int cmdCode)
  {
    byte[] rc = new byte[60];

    Tool.setValue( rc , 0 , 0 , 4 );
    Tool.setValue( rc , 114 , 4,2 );
    Tool.setValue( rc , 0  , 6 , 34 );
    Tool.setValue( rc , uid , 40 , 4 );
    Tool.setValue( rc , 10 , 44 , 1 );
    Tool.setValue( rc , 0 , 45 , 1 );
    Tool.setValue( rc , op , 46 , 1 );
    Tool.setValue( rc , objType , 47 , 1 );
    // objId is a long filling all eight bytes 48–55, so no padding comes before the command code.
    Tool.setValue( rc , objId , 48 , 8 );
    Tool.setValue( rc , cmdCode , 56 , 2 );
    Tool.setValue( rc , 0  , 58 , 2 );
    return rc;
  }
}
