package belvadex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The class to read string value stored at String Pool
 */
public class Resource extends ResourceBundle {
	String value;
	String strPool;
	StringBuffer valueBuf;
	String file = null;
	/**
	 * Static; becomes true once any Resource loads from a disk file.
	 */
	public static boolean usecustom=false;
/**
 * Constructor
 *
 * @param resFile path of the resource file
 */
  public Resource(String resFile) {
    try {
      file=resFile;
      jbInit();
    }
    catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  /**
   * Reads the whole file into strPool using the platform default charset. A disk path is tried
   * first, then a classpath resource relative to Frame1.
   */
  private void jbInit() {
    byte[] buf = new byte[512];
    ByteArrayOutputStream sbuf=new ByteArrayOutputStream();
    try {
      BufferedInputStream read=null;
      FileInputStream fin=null;
      if(new File(file).isFile()){
      	fin=new FileInputStream(file);
	read=new BufferedInputStream(fin);
	usecustom=true;
      }else{
      	URL inputURL = Frame1.class.getResource(file); 	
 	InputStream in = inputURL.openStream();
 	read = new BufferedInputStream(in); 
       }
       int count;
       while (true) {
         count=read.read(buf,0,buf.length);
         if(count==-1)break;
         sbuf.write(buf,0,count);
       }//end of while
      strPool=sbuf.toString();
    read.close();
    }//end of try
    catch (MalformedURLException e1) {
      e1.printStackTrace();
    }
    catch (IOException e2) {
      e2.printStackTrace();
    }
    catch(IndexOutOfBoundsException e3){
      e3.printStackTrace();
    }
  }

/**
 * Read string value from String Pool
 *
 * @param key
 * @return value of the key
 */
public String grmGetString(String key){
	try {
		value=getSimpleString(key);
	}catch (Exception e) {
		e.printStackTrace();
	}
	return value;
}

/**
 * Read string value from String Pool
 *
 * @param key
 * @return value of the key
 */
private String getSimpleString(String key){
	// Entries must look exactly like { "key", "value" },. For example, { "ok", "Yes" }, yields
	// "Yes". Missing or malformed entries yield "error!".
	int strIndex = strPool.indexOf("{ \"" + key + "\", \"");
	if(strIndex == -1) return "error!";
	strIndex = strPool.indexOf("\", \"", strIndex);
	if(strIndex == -1) return "error!";

	int endIndex = strPool.indexOf("\" },", strIndex);
	if(endIndex == -1) return "error!";
	// The +4 skips the four-character separator between key and value.
	return strPool.substring(strIndex + 4, endIndex);
}

/**
 * Never returns null; unknown keys come back as "error!".
 */
protected Object handleGetObject(String key) throws MissingResourceException {
  return grmGetString(key);
}

  /**
   * Keys are the text between each opening brace-quote and the following separator.
   */
  public Enumeration getKeys() {
    Vector keys = new Vector();
    int idx = strPool.indexOf("{ \"");
    while (idx != -1) {
      int end = strPool.indexOf("\", \"", idx);
      if (end == -1) break;
      keys.addElement(strPool.substring(idx + 3, end));
      idx = strPool.indexOf("{ \"", end);
    }
    Enumeration en = keys.elements();
    return en;
  }

}//end of class Resource
