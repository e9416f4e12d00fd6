/*
 * Assembles the byte buffer for a set-page request. Callers first fix a page/subpage pair, then
 * add data blocks and optionally a specific-parameter block. Each added block is a Vector of byte
 * arrays: a four-byte index and mask, then either a four-byte value, a four-byte string length
 * plus the string bytes, or a four-byte length plus a four-byte value. getDataBlock concatenates
 * the blocks in insertion order behind a 12-byte header and stores the result in rc as well as
 * returning it. updatePageData then refreshes the matching cached page on a Device.
 */
package jalterix.message;

import jalterix.Device;

import java.util.ArrayList;
import java.util.Vector;

import tool.Tool;

public class SetPageData {
    /**
     * -1 marks "no page set". Values are cast to byte, so a page number of 255 also reads as -1.
     */
    byte Page = -1, SubPage = -1;
    /**
     * One Vector of byte arrays per block, in insertion order, which is the order getDataBlock
     * writes them.
     */
    ArrayList DataBlock;
    byte[] specificParameter;
    public byte[] rc;
    public SetPageData(int page,int subPage)
    {
        DataBlock = new ArrayList();
        Page = (byte)page;
        SubPage = (byte)subPage;
    }
    public SetPageData()
    {
        DataBlock = new ArrayList();
    }
    // To clear the data block
    public void clearPageData()
    {
        DataBlock.clear();
        // specificParameter is not cleared here, so it carries over to the next buffer built from
        // this object.
        Page = -1; SubPage = -1;        
    }
    // To set the page number
    public void setPageNumber(int page,int subPage)
    {
        Page = (byte)page;
        SubPage = (byte)subPage;
    }
    public void addDataBlock(long dataIndex, long dataMask, long dataValue)
    {
        Vector v = new Vector();
        byte[] tmp = new byte[4];
        // Each field is packed into its own four-byte array, so this form yields a 12-byte block.
        Tool.setValue(tmp,dataIndex,0,4);        
        v.add(tmp);
        tmp = new byte[4];
        Tool.setValue(tmp,dataMask,0,4); 
        v.add(tmp);
        tmp = new byte[4];
        Tool.setValue(tmp,dataValue,0,4); 
        v.add(tmp);
        DataBlock.add(v);
    }
    // To add the data block
    public void addDataBlock(long dataIndex, long dataMask, String dataValue)
    {
        Vector v = new Vector();
        byte[] tmp = new byte[4];
        Tool.setValue(tmp,dataIndex,0,4);        
        v.add(tmp);
        tmp = new byte[4];
        Tool.setValue(tmp,dataMask,0,4); 
        v.add(tmp);
        tmp = new byte[4];
        // The length field holds the String's char count, while the bytes appended next come from
        // getBytes() in the platform default charset.
        Tool.setValue(tmp,dataValue.length(),0,4); 
        v.add(tmp);
        v.add(dataValue.getBytes());
        DataBlock.add(v);
    }
    // To add the data block
    public void addDataBlock(long dataIndex, long dataMask, long dataLength, long dataValue)
    {
        Vector v = new Vector();
        byte[] tmp = new byte[4];
        Tool.setValue(tmp,dataIndex,0,4);        
        v.add(tmp);
        tmp = new byte[4];
        Tool.setValue(tmp,dataMask,0,4); 
        v.add(tmp);
        tmp = new byte[4];
        // The caller's length is written as given and not checked against the four value bytes
        // that follow; the block is 16 bytes.
        Tool.setValue(tmp,dataLength,0,4); 
        v.add(tmp);
        tmp = new byte[4];
        Tool.setValue(tmp,dataValue,0,4);          
        v.add(tmp);
        DataBlock.add(v);
    }
    public void setSpecificParameter(byte[] spBlock)
    {
        specificParameter = spBlock;
    }
    public int getSpecificBlockLength()
    {
        if(specificParameter == null)
            return 0;
        else
            return specificParameter.length;
    }
    public byte[] getDataBlock()
    {
        // Without both page numbers no buffer is built and rc keeps its previous contents.
        if(Page == -1 || SubPage == -1)
            return null;
        int dataSize = 0;
        // The first pass only sums lengths, so the second pass can copy into an exactly sized
        // array.
        for(int i=0; i<DataBlock.size(); i++)
        {
            Vector v = (Vector) DataBlock.get(i);
            for(int j=0; j<v.size(); j++)
                dataSize += ((byte[]) v.elementAt(j)).length;
        }
        byte[] data = new byte[dataSize];
        int dataLength = 0;
        // Copy data to new array variable
        for(int i=0; i<DataBlock.size(); i++)
        {
            Vector v = (Vector) DataBlock.get(i);
            for(int j=0; j<v.size(); j++)
            {
                byte[] tmp = (byte[]) v.elementAt(j);
                Tool.setValue(data, tmp, dataLength, tmp.length);
                dataLength += tmp.length;
            }
        }
        // Example: two 12-byte blocks and no specific parameter give dataLength 24 and a 36-byte
        // buffer, with the data length at 8–9 and data at 12–35; bytes 4–5 and 10–11 stay zero.
        rc = new byte[dataLength + 12 + getSpecificBlockLength()];
        rc[0] = 0; rc[1] = 1; //mode
        Tool.setValue(rc,2,2,2); //length
        rc[6] = Page; rc[7] = SubPage;
        if(getSpecificBlockLength() > 0) {
            Tool.setValue(rc,specificParameter,8,getSpecificBlockLength());   
        }
        // With a specific parameter of n bytes, the length field and the data both shift right by
        // n, landing at 8+n and 12+n.
        Tool.setValue(rc,dataLength,8+getSpecificBlockLength(),2);
        Tool.setValue(rc,data,12+getSpecificBlockLength(),dataLength);
        return rc;        
    }
    // To refresh the data of the Page after a set page is executed
    public void updatePageData(Device device)
    {
        try{
            // Only these eleven page/subpage pairs trigger a refresh; any other pair, including an
            // unset -1, does nothing. Any exception from the device is printed and swallowed.
            if(Page == 0 && SubPage == 0)
                device.getPage00().refreshData();       
            else if (Page == 1 && SubPage == 8)
                device.getPage18().refreshData();
            else if (Page == 2 && SubPage == 1)
                device.getPage21().refreshData();
            else if (Page == 2 && SubPage == 4)
                device.getPage24().refreshData();
            else if (Page == 3 && SubPage == 1)
                device.getPage31().refreshData();
            else if (Page == 4 && SubPage == 1)
                device.getPage41().refreshData();
            else if (Page == 5 && SubPage == 1)
                device.getPage51().refreshData();
            else if (Page == 5 && SubPage == 2)
                device.getPage52().refreshData();
            else if (Page == 6 && SubPage == 1)
                device.getPage61().refreshData();
            else if (Page == 6 && SubPage == 2)
                device.getPage62().refreshData();
            else if (Page == 6 && SubPage == 9)
                device.getPage69().refreshData();
        }catch(Exception ex) { ex.printStackTrace(); }
    }  
}
