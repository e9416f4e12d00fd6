/*
 * Static helpers for VDS data: labels for health and transition codes, tests and comparisons of
 * 16-byte IDs, and GUID-style formatting of an ID.
 */
package jalterix.vds;

import tool.Tool;

public class VdsTool
{
	public static String getHealthString(int health)
	{
		String rc="Unknown";
		switch(health)
		{
		case 1 : rc="Healthy"; break;
		case 2 : rc="Rebuilding"; break;
		case 3 : rc="Stale"; break;
		case 4 : rc="Failing"; break;
		case 5 : rc="Failing Redundancy"; break;
		case 6 : rc="Failed Redundancy"; break;
		case 7 : rc="Failed Redundancy Failing"; break;
		case 8 : rc="Failed"; break;
	
		}
		return rc;
	}
	
	/**
	 * Reads exactly the first 16 bytes, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean isNullGUID(byte[] id)
	{
		boolean rc=true;
		for(int i=0;i<16;i++)
			if(id[i]!=0)
				return false;
		return rc;
	}
	
	public static String getTransitionString(int transition)
	{
		String rc="Unknown";
		switch(transition)
		{
		case 1 : rc="Stable"; break;
		case 2 : rc="Extending"; break;
		case 3 : rc="Shrinking"; break;
		case 4 : rc="Reconfiging"; break;

		}
		return rc;
	}
	
	
	/**
	 * The first three groups come from Tool.getInt over 4, 2 and 2 bytes; the last eight bytes are
	 * printed in array order. Any length other than 16 yields the all-zero form.
	 */
	public static String getGUID(byte[] id)
	{
		if(id.length!=16)
			return "00000000-0000-0000-0000-000000000000";
		StringBuffer str=new StringBuffer();
		int d1=Tool.getInt(id,0,4);
		int d2=Tool.getInt(id,4,2);
		int d3=Tool.getInt(id,6,2);
		
		str.append(fixLenZero(Integer.toHexString(d1),8)+"-");
		str.append(fixLenZero(Integer.toHexString(d2),4)+"-");
		str.append(fixLenZero(Integer.toHexString(d3),4)+"-");
		
		str.append(fixLenZero(Integer.toHexString(id[8]&0xff),2));
		str.append(fixLenZero(Integer.toHexString(id[9]&0xff),2)+"-");
		
		for(int i=0;i<6;i++)
			str.append(fixLenZero(Integer.toHexString(id[10+i]&0xff),2));
		
		return str.toString().toUpperCase();
		
	}
	
	public static String fixLenZero(String str, int len) 
	{
		int sl=str.length();
		if(len<=sl)
			return  str;
		String zero="0000000000000000";
		// Left-pads with zeros; e.g. "1a" with len 4 gives the 18-character "00…1a", and
		// substring(14) gives "001a".
		return zero.concat(str).substring(16-(len-sl));
	}
	
	public static boolean equalsUID(byte[] id1,byte[] id2)
	{
		boolean rc=false;
		if(id1.length==id2.length)
		{
			for(int i=0;i<id1.length;i++)
			{
				if(id1[i]!=id2[i])
					return false;
			}
			rc=true;
		}
		return rc;
	}
	
}
