/*
 * Reads RS-232 port settings from page21.def at data index 3. The first port's raw page is held in
 * source and an optional second port's page in source2. Each indexed getter looks up a field's
 * offset and length in the values table and reads them from the buffer chosen by the index, so
 * both ports share one layout. Baud-rate changes go to the Device.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import tool.Tool;

public class PAGE21 extends EIObject {
    public PAGE21(byte[] source, Device device){
        super(source, 3, "page21.def", device);        
    }
    public PAGE21() {
        defFile   ="page21.def";
        dataIndex =3;
        initKeys();
    }
    /**
     * Raw page for the second port. The getters read it for any index other than 0, so setSource2
     * must be called before such calls.
     */
    public byte[] source2;
    /**
     * Starts at 1 and becomes 2 once setSource2 stores a second page.
     */
    int rs232Count=1;
    public void setSource2(byte[] byteSource){
        rs232Count=2;
        source2 = byteSource;
    }
    public int getRs232Count(){
        return rs232Count;
    }
    
    public long getMode(){
        return getMode(0);
    }
    public long getMode(int idx){
        long rc = 0;
        int shift = 0;
        int index   = getKeyIndex("ModeFlags");
        // Column 0 of the key's row holds the byte offset and column 1 the length. Because shift
        // stays 0, the offset is used as is.
        int offset  = values[index][0];
        int len     = values[index][1];
        rc = Tool.getLong(
            idx==0?source:source2, offset+shift, len);
        return rc;
    }    
    public int getMaxBaudRateIndex(){
        return getMaxBaudRateIndex(0);
    }
    public int getMaxBaudRateIndex(int idx){
        int rc = 0;
        int shift = 0;
        int index   = getKeyIndex("MaximumSupportedBaudrateIndex");
        int offset  = values[index][0];
        int len     = values[index][1];
        rc = Tool.getInt(
            idx==0?source:source2, offset+shift, len);
        return rc;
    }    
    public int getMinBaudRateIndex(){
        return getMinBaudRateIndex(0);
    }
    public int getMinBaudRateIndex(int idx){
        int rc = 0;
        int shift = 0;
        int index   = getKeyIndex("MimimumSupportedBaudrateIndex");
        int offset  = values[index][0];
        int len     = values[index][1];
        rc = Tool.getInt(
            idx==0?source:source2, offset+shift, len);
        return rc;        
    }
    public int getCurrentBaudRateIndex(int idx){
        int rc = 0;
        int shift = 0;
        int index   = getKeyIndex("CurrentBaudrateIndex");
        int offset  = values[index][0];
        int len     = values[index][1];
        rc = Tool.getInt(
            idx==0?source:source2, offset+shift, len);
        return rc;                
    }
    public void setBaudrate(int portIndex, int baudrateIndex)
        throws AgentException, EIException {
        // Passes the port index and baud-rate index straight to the device. Nothing here updates
        // the cached pages.
        device.setRs232Baudrate(portIndex, baudrateIndex);
    }
}
