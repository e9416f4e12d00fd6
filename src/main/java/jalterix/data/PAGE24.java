/*
 * Builds a table of network protocols from page24.def at data index 17. makeIdentifierList walks
 * the entry list in the page and asks the Device for each entry's raw protocol block. It wraps a
 * slice of that block in a NetworkProtocal and fills two maps: id string to protocol, and index to
 * id. Only the byte-array constructor runs this walk, so an object built with the no-arg
 * constructor has no protocols.
 */
package jalterix.data;

import jalterix.Device;

import java.util.Collection;
import java.util.HashMap;

import tool.Tool;

public class PAGE24 extends EIObject {

  /**
   * Keyed by entry id string. A repeated id replaces the earlier protocol.
   */
  private HashMap protocalList = new HashMap();
  /**
   * Maps an Integer entry index to its id string, so a protocol can be found by number.
   */
  private HashMap idx2Key      = new HashMap();



    public PAGE24(byte[] source, Device device){
        super(source, 17, "page24.def", device);
        initKeys();
        makeIdentifierList();
    }

    public PAGE24() {
        defFile   ="page24.def";
        dataIndex =17;
        initKeys();
    }



    public void makeIdentifierList(){
        int PISLLO = getIntValue( "ProtocolStructureOffset");
        // The structure offset points at two 2-byte fields: the length of the entry area, then its
        // start offset.
        int     entriesLen = getIntValue(PISLLO, 2  );
        int     entriesOffset   = getIntValue(PISLLO+2,  2  );
        // Each entry is a 2-byte index, a 2-byte id length and then the id bytes. An entry at 100
        // with an id length of 6 puts the next entry at 110.
        for(int i=entriesOffset;i<entriesOffset+entriesLen;){
            int entryIdx= getIntValue(i,   2  );
            int entryIdLen = getIntValue(i+2, 2  );
            if(entryIdLen<=0) {
                // skip the entry header so the scan still advances
                i = i + 4;
                continue;
            }
            try{
                String entryId = getStringValue(i+4,   entryIdLen);
                // Stored before the device call. If the fetch for an entry fails, its index is
                // still mapped, but getProtocal(int) then returns null for it.
                idx2Key.put(new Integer(entryIdx),entryId);

                byte[] rawBytes = device.initNetworkProtocal(entryIdx);

                // getKeyValue gives the key's offset (column 0) and length (column 1). These
                // locate the offset and length headers inside the raw block.
                int dataOffset   = Tool.getInt(rawBytes,
                                getKeyValue("ProtocolStructureOffset", 0),
                                getKeyValue("ProtocolStructureOffset",1));


                int dataLen = Tool.getInt(rawBytes,
                                getKeyValue("ProtocolStructureLength", 0),
                                getKeyValue("ProtocolStructureLength",1));


                NetworkProtocal protocal =
                        new NetworkProtocal(
                                entryId,
                                entryIdx,
                                Tool.getByte(rawBytes,
                                                      dataOffset,
                                                      dataLen),
                                device);
                protocalList.put(entryId,protocal);

            }catch(Exception ex){
              // A failure on one entry is printed, and the loop moves on to the next entry.
              ex.printStackTrace();
            }
            i = i + 4 + entryIdLen;
        }
    }

    public Collection getProtocals(){
      return protocalList.values();
    }

    public NetworkProtocal getProtocal(String entryId){
        return (NetworkProtocal)protocalList.get(entryId);
    }

    public NetworkProtocal getProtocal(int entryIdx){
      return (NetworkProtocal)protocalList.get(
          (String)idx2Key.get(new Integer(entryIdx)));
    }


}
