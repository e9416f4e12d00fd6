/*
 * Pulls controller identity strings out of the page18.def data at index 2. Each string getter
 * first reads two header fields, a starting offset and a length, then copies that slice from the
 * raw source bytes and trims it. The text therefore sits in the same buffer as its headers, at a
 * position those headers give. getModelName chooses between the logo-based default name and the
 * customized model string.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

public class PAGE18 extends EIObject {
    public PAGE18(byte[] source, Device device){
        super(source, 2, "page18.def", device);        
    }
    public PAGE18() {
        defFile   ="page18.def";
        dataIndex =2;
        initKeys();
    }
    public String getControllerName(){
        int nameoffset = getIntValue("controllernamestartingoffset");
        int namelen    = getIntValue("controllernamecurrentlength");
        // Uses the current length rather than a maximum, so unused bytes at the end of the name
        // area are not read.
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }
    public int getControllerNameMaxLength() {
        return getIntValue("ControllerNameMaximumLength");
    }
    public String getModelName(){
    	
    	// Falls back to the customized model string only when Device.getSets maps the default name
    	// to "not-defined", ignoring case. Any other result keeps the default name.
    	if(Device.getSets(getDefaultModelName()).trim().equalsIgnoreCase("not-defined"))        	
    		return getCustomizeModelName();
        else
        	return getDefaultModelName();
        
    	
    }
    public String getDefaultModelName(){
        int nameoffset = getIntValue("LogoStringStartingOffset");
        int namelen    = getIntValue("LogoStringMaximumLength");
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }
    public String getCustomizeModelName(){
        int nameoffset = getIntValue("modelstringstartingoffset");
        int namelen    = getIntValue("modelstringmaximumlength");
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }    
    public String getVendorName(){
        int nameoffset = getIntValue("vendornamestringstartingoffset");
        int namelen    = getIntValue("vendornamestringmaximumlength");
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }
    public String getLogoName(){
        int nameoffset = getIntValue("logostringstartingoffset");
        int namelen    = getIntValue("logostringmaximumlength");
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }
    public String getUIDName(){
        int nameoffset = getIntValue("ControllerUniqueIdentifierStartingOffset");
        int namelen    = getIntValue("ControllerUniqueIdentifierMaximumLength");
        byte[] name    = Tool.getByte(source, nameoffset, namelen) ;
        return new String(name).trim();
    }
    public long getUID(){
        int nameoffset = getIntValue("ControllerUniqueIdentifierStartingOffset");
        int namelen    = getIntValue("ControllerUniqueIdentifierMaximumLength");
        // Reads the same bytes as getUIDName, but as one number through Tool.getLong.
        long uid       = Tool.getLong(source, nameoffset, namelen) ;
        return uid;
    }
    public String getAppendFileId(){
        int ao = getIntValue("BinaryAppendFileIDStartingOffset");
        int al = getIntValue("BinaryAppendFileIDLength");
        // Reads the text through the inherited offset-and-length string reader. Unlike the other
        // string getters, it applies no trim here.
        return getStringValue(ao,al);
    }
}
