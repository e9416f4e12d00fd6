/*
 * Wraps a raw byte record and reads named fields out of it, using a layout loaded from a
 * definition resource under def/. Each non-empty constructor stores the buffer, a type code and
 * one owner (Device, VdsSystem, VdsHostSystem or Agent), then calls initKeys. initKeys parses the
 * definition once per file name and caches the key list and its offset/length/set-index table in a
 * static map that all instances share. Getters turn a key into a table row with getKeyIndex and
 * pass the offset (plus an optional shift) and the length to Tool to decode ints, longs, bytes or
 * strings. setValueOnSource writes into the same buffer, and subclasses fix the definition name
 * and add typed accessors.
 */
package jalterix.data;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.vds.VdsHostSystem;
import jalterix.vds.VdsSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import tool.Tool;

public class EIObject{
	
	/**
	 * Record type codes passed in as def_index and kept in dataIndex; within this class the code
	 * is only stored, never used to locate data.
	 */
	public final static int PAGE00 = 1;
	public final static int PAGE18 = 2;
	public final static int PAGE19 = 18;
	public final static int PAGE110 = 220;
	public final static int PAGE21 = 3;
	public final static int PAGE24 = 17;
	public final static int PAGE31 = 4;
	public final static int PAGE41 = 5;
	public final static int PAGE51 = 6;
	public final static int PAGE52 = 7;
	public final static int PAGE61 = 8;
	public final static int PAGE62 = 9;
	public final static int PAGE69 = 19;
	public final static int CHANNEL = 10;
	public final static int DISK = 11;
	public final static int LOGICAL_DRIVE_342 = 12;
	public final static int LOGICAL_VOLUME_347 = 13;
	public final static int PERIPHERAL_DEVICE_STATUS = 14;
	public final static int LOGICAL_DRIVE_347 = 15;
	public final static int RS232 = 16;
	public final static int LOGICAL_VOLUME_349 = 28;

	public final static int EXTENDED_LUN_MAP_DESCRIPTOR = 20;
	public final static int HOST_WWN_NAME_LABEL_DESCRIPTOR = 21;
	public final static int VALID_VALUE_LIST = 22;
	public final static int AV_OPTIMIZATION_DESCRIPTOR = 23;
	public final static int HOST_SIDE_VALID_VALUE_LIST = 24;
	public final static int HOST_LUN_MAP = 25;
	public final static int LUN_FILTER = 26;
	public final static int WWN = 27;
	public final static int CHIP_ATTRIBUTE_LIST = 29;
	
	public final static int SCHEDULE_DESCRIPTOR = 51;
	public final static int SCHEDULE_DESCRIPTOR_MEDIA_SCAN = 52;
	
	public final static int STATISTICS_CACHE = 61;
	public final static int STATISTICS_HOST_BLOCK_IO_REQUEST_SECTOR_COUNT = 62;
	public final static int STATISTICS_DRIVE_REQUEST_SECTOR_COUNT = 63;
	
	
	public final static int NETWORK_PROTOCAL = 81;
	
	//vds 
	
	public final static int VDS_PROVIDER = 91;
	public final static int VDS_SUB_SYSTEM = 92;
	public final static int VDS_DRIVE = 93;
	public final static int VDS_LUN = 94;
	public final static int VDS_EXTENT = 95;
	public final static int VDS_LUN_PLEX = 96;
	public final static int VDS_CONTROLLER = 97;
	public final static int VDS_HINT = 98;
	public final static int VDS_PACK = 99;
	public final static int VDS_DISK = 100;
	public final static int VDS_PARTITION = 101;
	public final static int VDS_VOLUME = 102;
	public final static int VDS_VOLUME_PLEX = 103;
	public final static int VDS_DISK_EXTENT = 104;
	public final static int VDS_ISCSI_TARGET = 105;
	public final static int VDS_ISCSI_PORTAL = 106;
	public final static int VDS_ISCSI_PORTAL_GROUP = 107;
	public final static int VDS_CONTROLLER_PORT = 108;
	public final static int VDS_HBA_PORT = 109;
	
	
	public final static int SNAP_VOL = 150;
	public final static int SNAP_PART = 151;
	public final static int SNAP_SNAP = 152;
	
	
	//proxy DB
	
	public final static int PROXY_ERR_INFO = 200;
	public final static int PROXY_CHANNEL = 201;
	public final static int PROXY_DISK = 202;
	public final static int PROXY_LD = 203;
	public final static int PROXY_FAN = 204;
	public final static int PROXY_POWER = 205;
	public final static int PROXY_TEMPERATURE_SENSOR = 206;
	public final static int PROXY_VOLTAGE_SENSOR = 207;
	public final static int PROXY_REDUNDANT = 208;
	public final static int PROXY_NEW_EVENT = 209;
	public final static int PROXY_BBU = 210;
	public final static int PROXY_LUN = 211;
	public final static int PROXY_CURRENT_EVENT_INDEX = 212;
	public final static int PROXY_FIRST_EVENT_INDEX = 213;
	public final static int PROXY_FIRST_EVENT_CHANGED_INDEX = 214;
	public final static int PROXY_DISK_TOTAL_CAPACITY = 215;
	public final static int PROXY_DISK_TOTAL_USED_CAPACITY = 216;
	public final static int PROXY_ENCLOSURE_COUNT = 217;
	public final static int PROXY_LICENSE_STATUS = 218;
	public final static int PROXY_PARTITION = 219;
	public final static int PROXY_JOB = 220;
	public final static int PROXY_BINARY_APPEND_FILE_ID = 221;
	public final static int PROXY_LV = 222;
	public final static int PROXY_NETWORK = 223;
	
	//SAS DB
	
	public final static int DATA_SERVICE_SAS = 300;
	public final static int DATA_SERVICE_SAS_MEDIA_EXTENT = 301;
	public final static int DATA_SERVICE_BAS = 302;
	public final static int DATA_SERVICE_BAT = 303;
	public final static int DATA_SERVICE_MOUNT_STATUS_EXTRA_INFORMATION = 304;
	public final static int DATA_SERVICE_CONSISTENCY_CHECK_EXTRA_INFORMATION = 305;
	public final static int SAFTE_FRU_ID = 400;
	
	public final static int ISCSI_IQN = 410;
	
	//Agent config
	
	public final static int CONFIG_AGENT = 500;
	public final static int CONFIG_EMAIL = 501;
	public final static int CONFIG_SNMP = 502;
	public final static int CONFIG_RWALL = 503;
	public final static int CONFIG_MSN_NOTIFY = 504;
	
	
	public final static int EONPATH_LUN = 550;
	public final static int EONPATH_MD = 551;
	public final static int EONPATH_DEV_STATS = 552;
	public final static int EONPATH_MEMBER_DEV_STATS = 553;
	
	
	
	
	/**
	 * Cache from definition file name to its parsed EIObjectDef, shared by every instance so each
	 * file is read at most once after a successful parse.
	 */
	static HashMap dataDef = new HashMap();
	/**
	 * Raw record bytes that all getters read from and setValueOnSource writes into in place.
	 */
	public byte[] source;
	public int dataIndex;
	public Device device;
	public VdsSystem vds;
	public VdsHostSystem hostSys;
	public Agent proxyAgent;
    public String defFile;
	
	/**
	 * Field names from the definition, parallel to values: keys[i] names the row values[i].
	 */
	String[] keys;
	/**
	 * One row per key: [0] byte offset, [1] byte length, [2] set index from an optional '*' prefix
	 * (0 when absent).
	 */
	int[][] values;

	/**
	 * Leaves source, keys and values null and does not call initKeys, so key-based getters cannot
	 * work until those fields are filled.
	 */
	public EIObject(){
		
	}	
	
	public EIObject(byte[] src, int def_index, String defFile, Device dev){
	  source = src;
	  this.defFile = defFile;
	  dataIndex = def_index;
	  device = dev;

	  initKeys();
	}
	
	public EIObject(byte[] src, int def_index, String defFile, VdsSystem vds){
		  source = src;
		  this.defFile = defFile;
		  dataIndex = def_index;
		  this.vds = vds;

		  initKeys();
    }


	public EIObject(byte[] src, int def_index, String defFile, VdsHostSystem host){
		this.source=src;
		this.dataIndex=def_index;
		this.defFile=defFile;
		this.hostSys=host;
		initKeys();
	}
	
	public EIObject(byte[] src, int def_index, String defFile, Agent agent){
		this.source=src;
		this.dataIndex=def_index;
		this.defFile=defFile;
		this.proxyAgent = agent;
		initKeys();
	}
	
	public void initKeys(){
		EIObjectDef def ;
		// Cache hit: this instance reuses the arrays of the first instance that parsed the same
		// file, and skips file access entirely.
		if((def = (EIObjectDef)dataDef.get(defFile)) != null){
			keys = def.keys;
			values = def.values;
			return;
		}
		
		// Scratch space for up to 100 definition rows; the final arrays are trimmed to the number
		// actually read.
		String[] tempKeys = new String[100];
		int[][] tempValues = new int[100][3];
		
  String line;
  BufferedReader in;
  
  try {
	  in =
	    new BufferedReader(new InputStreamReader(EIObject.class.getResource("def/"+defFile).openStream()));
	  
	  StreamTokenizer tokens ;
	  int type;
	  int index = 0;
	  int sIndex = 0;
	  
	  // each line: [* setIndex] offset length key
	  while((line = in.readLine()) != null){
		  // Lines starting with "//" are skipped before tokenizing.
		  if(line.startsWith("//")) continue;;
		  
		  tokens = new StreamTokenizer(new StringReader(line));
		  // Makes '*' come back as its own token type, so the optional set-index marker can be
		  // tested with type == '*'.
		  tokens.ordinaryChar('*');
		  
		  if((type = tokens.nextToken()) == tokens.TT_EOF)
			  continue;
		  // A line such as "* 2 16 4 Name" sets the set index to 2 and then reads offset 16,
		  // length 4, key Name; without the '*' the first number is pushed back and read as the
		  // offset.
		  if(type == '*'){
			  if(tokens.nextToken() == tokens.TT_EOF)
				  continue;
			  
			  // StreamTokenizer parses numbers as doubles, so the value is truncated to int.
			  sIndex = (int)tokens.nval;					  
		  }
		  else
			  tokens.pushBack();
		  
		  // A line that runs out of tokens before the key is dropped without adding a row.
		  if(tokens.nextToken() == tokens.TT_EOF)
			  continue;
		  int offset = (int)tokens.nval;
		  if(tokens.nextToken() == tokens.TT_EOF)
			  continue;
		  int len = (int)tokens.nval;
		  
		  if(tokens.nextToken() == tokens.TT_EOF)
			  continue;
		  // The key must tokenize as a word or quoted string, because sval is only set for those
		  // token types.
		  String key = tokens.sval.trim();
		  tempKeys[index] = key;
		  tempValues[index][0] = offset;
		  tempValues[index][1] = len;
		  tempValues[index][2] = sIndex;
		  index++;
		  // Reset so a '*' set index applies only to the row on its own line.
		  sIndex = 0;
	  }
	  
	  // Trimmed arrays are built before caching, so later lookups by getKeyIndex scan only real
	  // rows.
	  keys = new String[index];
	  values = new int[index][3];
	  
	  System.arraycopy(tempKeys, 0, keys, 0, index);
	  System.arraycopy(tempValues, 0, values, 0, index);
	  // Caching happens only after a complete parse, so a read failure leaves nothing cached and
	  // the next instance tries the file again.
	  dataDef.put(defFile, new EIObjectDef(keys, values));
	  
	  in.close();
  }
  catch(IOException e) {
	  // On an IOException the error is printed and keys and values stay as they were (null for a
	  // fresh instance).
	  e.printStackTrace();
  } 
  
  
	}
	public int getIntValue(String key){
		return getIntValue(key, 0);		
	}
	
	/**
	 * Returns the '*' set index recorded for the key, or 0 if its line had no prefix.
	 */
	public int getSetIndex(String key){
		return values[getKeyIndex(key)][2];		
	}
	
	/**
	 * The shift is added to the defined offset so one layout can read repeated records: offset 4
	 * with shift 32 reads from byte 36.
	 */
	public int getIntValue(String key, int shift){
		int rc=0;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = Tool.getInt(source, offset+shift, len);
		
	    return rc;
	}
	
	/**
	 * Bypasses the definition and reads len bytes at an absolute offset in source.
	 */
	public int getIntValue(int offset, int len){
		int rc=0;
		rc=Tool.getInt(source, offset, len);
	    return rc;
	}
	
	public long getLongValue(String key){
		return getLongValue(key, 0);		
	}
	
	/**
	 * Same lookup as getIntValue, but decoding is done by Tool.getIntInBig rather than
	 * Tool.getInt; the long variant below does the same with Tool.getLongInBig.
	 */
	public int getIntValueInBig(String key, int shift){
		int rc=0;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = Tool.getIntInBig(source, offset+shift, len);
		
	    return rc;
	}
	public long getLongValueInBig(String key, int shift){
		long rc = 0;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = Tool.getLongInBig(source, offset + shift, len);
		return rc;
	}
	public long getLongValue(String key, int shift){
		long rc = 0;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = Tool.getLong(source, offset + shift, len);
		return rc;
	}
	
	public byte[] getByteValue(String key){
		return getByteValue(key, 0);		
	}
	
	public byte[] getByteValue(String key,  int shift){
		byte[] rc = null;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = Tool.getByte(source, offset+shift, len);
		
	    return rc;
	}
	
	public byte[] getByteValue(int offset, int len){
		byte[] rc=new byte[len];
		rc = Tool.getByte(source, offset, len);
	    return rc;
	}
	
	public String getStringValue(String key){
		return getStringValue(key, 0);    
	}
	
	public String getStringValue(String key,  int shift){
		String rc = null;
		int index = getKeyIndex(key);
		int offset = values[index][0];
		int len = values[index][1];
		rc = new String(Tool.getByte(source, offset+shift, len));
		return rc;
	}
	
	public String getStringValue(int offset, int len){
		
		// A zero length returns "" without touching source.
		if(len == 0) return "";
		String rc = null;
		rc = new String(Tool.getByte(source, offset, len));
	    return rc;
	}
	
	/**
	 * type selects the column of the key's row: 0 offset, 1 length, 2 set index.
	 */
	public int getKeyValue(String key, int type){
		int index = getKeyIndex(key);
		return values[index][type];
	}
	
	/**
	 * Linear, case-insensitive scan in definition order; the first matching key wins when names
	 * repeat, and -1 means not found.
	 */
	public int getKeyIndex(String key){
		int rc = -1;
		for(int i=0; i<keys.length; i++){
			if(keys[i].equalsIgnoreCase(key)){
				rc = i;
				break;
			}
		}
		return rc;
	}

	
	/**
	 * Unknown keys are ignored here, whereas the getters pass getKeyIndex's -1 straight into
	 * values and fail with ArrayIndexOutOfBoundsException.
	 */
	public void setValueOnSource(String key, int value){
		int key_index = getKeyIndex(key);
		
		if(key_index == -1){
			return;
		}
		
		// Writes at the defined offset and length with no shift, changing source in place so later
		// getters see the new value.
		Tool.setValue(source, value, values[key_index][0], values[key_index][1]);
	}
	
	public void setValueOnSource(String key, long value){
		int key_index = getKeyIndex(key);
		
		if(key_index == -1){
			return;
		}
		
		Tool.setValue(source, value, values[key_index][0], values[key_index][1]);
	}
	
    public void setDevice(Device dev){
    	device = dev;
    }
    
    /**
     * device is set only by the Device constructor or setDevice; objects built for a VdsSystem,
     * VdsHostSystem or Agent need setDevice first.
     */
    public EIObject refreshData() throws AgentException, EIException{
    	return device.refreshEIObjectData(this);
    }
    
    public Vector toTableVector(){
    	return null;
    }
    
}
