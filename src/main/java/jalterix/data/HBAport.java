/*
 * Decodes a binary HBA port record into public fields. Fixed-size fields (the WWNs, the FC-4 type
 * masks, the fabric name) are copied as raw byte blocks, while each text field is read as a 2-byte
 * length followed by that many bytes. parseData advances one running offset from the end of an
 * 11-byte header, so every field's position depends on the lengths of all strings before it. Until
 * parseData runs, the fields keep their initial values.
 */
package jalterix.data;

import tool.Tool;

public class HBAport {

    public byte[] NodeWWN = new byte[8];
    public byte[] PortWWN = new byte[8];
    public String PortFcId = "";
    public String PortType = "";
    public String PortState = "";
    public String PortSupportedClassofService = "";
    public byte[] PortSupportedFc4Types;
    public byte[] PortActiveFc4Types;
    public String PortSymbolicName = "";
    public String OSDeviceName = "";
    public String PortSupportedSpeed = "";
    public String PortSpeed = "";
    public String PortMaxFrameSize = "";
    public byte[] FabricName = new byte[8];

    public HBAport() {

    }

    public void parseData(byte[] buf) {
        int HBA_PORT_HEADER_LEN = 11;
        // Parsing starts after the header bytes; nothing in the header is read.
        int offset = HBA_PORT_HEADER_LEN;
        int strlen = 0;
        NodeWWN = Tool.getByte(buf, offset, 8);
        offset += 8;
        PortWWN = Tool.getByte(buf, offset, 8);
        offset += 8;
        // Each string uses the same pattern: if the two length bytes hold 6, bytes offset+2
        // through offset+7 become PortFcId and offset moves on by 8.
        strlen = Tool.getInt(buf, offset, 2);
        // new String uses the platform default charset.
        PortFcId = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortType = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortState = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortSupportedClassofService = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        // The two FC-4 type blocks are fixed at 32 bytes each and have no length prefix.
        PortSupportedFc4Types = Tool.getByte(buf, offset, 32);
        offset += 32;
        PortActiveFc4Types = Tool.getByte(buf, offset, 32);
        offset += 32;
        strlen = Tool.getInt(buf, offset, 2);
        PortSymbolicName = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        OSDeviceName = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortSupportedSpeed = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortSpeed = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        strlen = Tool.getInt(buf, offset, 2);
        PortMaxFrameSize = new String(Tool.getByte(buf, offset + 2, strlen));
        offset += (2 + strlen);
        // FabricName is the last field, so the offset is not advanced after it.
        FabricName = Tool.getByte(buf, offset, 8);

    }
}
