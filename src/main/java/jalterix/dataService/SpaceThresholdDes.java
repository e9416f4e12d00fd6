/*
 * Holds a block size index and a list of space-utilization thresholds as three parallel arrays of
 * value, type and policy code, parsed from and written back to an attribute byte block. The layout
 * puts the block size index at byte 5, a two-byte entry count at 8 and a two-byte offset to the
 * entries at 10. One four-byte word per entry follows, packing the value in bits 0-23, the type at
 * bit 24 and the policy in bits 28-31. Edits replace the arrays with new ones: createNew stages
 * values in the current fields and appends them through insert, modifyCurrent takes a one-based
 * index and del takes a zero-based one.
 */
package jalterix.dataService;

import tool.Tool;

public class SpaceThresholdDes 
{
	public int blkSizeIndex;
	public int[] levValue;
	public int[] levType;
	public int[] policyCode;
	/**
	 * Staging fields filled by createNew and read by insert as the entry to append.
	 */
	private int currentLevType = 0 ;
	private int currentLevValue = 0 ;
	private int currentPolicyCode = 0 ;
	
	public SpaceThresholdDes(byte[] source)
	{
		this.blkSizeIndex = Tool.getInt(source,0+5,1);
		int count = Tool.getInt(source,0+8,2);
		int baseOff = Tool.getInt(source,0+10,2);
		this.levValue = new int[count];
		this.levType = new int[count];
		this.policyCode = new int[count];
		for(int i=0;i<count;i++)
		{
			// Entries are read from the offset stored at bytes 10-11 rather than from a fixed
			// position, and baseOff advances four bytes per entry.
			int allV = Tool.getInt(source,baseOff,4);
			this.levValue[i] = Tool.getBitValue(allV,0,23);
			this.levType[i] = Tool.getBitValue(allV,24,24);
			this.policyCode[i] = Tool.getBitValue(allV,28,31);
			baseOff+=4;
		}
	}
	
	public SpaceThresholdDes(int blkSizeIndex, int[] levValue,int[] levType, int[] policyCode)
	{
		this.blkSizeIndex =blkSizeIndex;
		int count = levValue.length;
		this.levValue = new int[count];
		this.levType = new int[count];
		this.policyCode = new int[count];
		// Copies element by element so the new object owns its arrays; levType and policyCode need
		// at least as many elements as levValue.
		for(int i=0;i<count;i++)
		{
			this.levValue[i] = levValue[i] ;
			this.levType[i] = levType[i] ;
			this.policyCode[i] = policyCode[i];
		}
	}
	
	public SpaceThresholdDes(int blkSizeIndex )
	{
		this.blkSizeIndex =blkSizeIndex;
		this.levValue = new int[0];
		this.levType = new int[0];
		this.policyCode = new int[0];
	}
	
	public void createNew(int levValue,int levType,int policyCode)
	{
		this.currentLevValue = levValue;
		this.currentLevType = levType;
		this.currentPolicyCode = policyCode;
		this.insert();
	}
	
	public void modifyCurrent(int index,int levValue,int levType,int policyCode)
	{
		if(index ==0)
		{
			System.err.println("Internal error");
		}
		// The index is one-based: index 1 updates entry 0.
		this.levType[index-1] = levType;
		this.levValue[index-1] = levValue;
		this.policyCode[index-1] = policyCode;
	}
	
	public SpaceThresholdDes copy()
	{
		// Goes through the copying constructor, so edits to the copy leave this object's arrays
		// untouched.
		SpaceThresholdDes rc = new SpaceThresholdDes(this.blkSizeIndex,this.levValue,this.levType,this.policyCode);
		return rc;
	}
	public void insert()
	{
		int len = this.levType.length;
		int[] newlevType = new int[len+1];
		int[] newpolicyCode = new int[len+1];
		int[] newlevValue = new int[len+1];
		for (int i=0;i<len;i++)
		{
			newlevValue[i] = this.levValue[i];
			newlevType[i] = this.levType[i];
			newpolicyCode[i] = this.policyCode[i];
		}
		// The staged entry always lands at the end, after all existing entries.
		newlevValue[len] = this.currentLevValue;
		newlevType[len]= this.currentLevType;
		newpolicyCode[len]= this.currentPolicyCode;
		this.levType = newlevType;
		this.levValue = newlevValue;
		this.policyCode = newpolicyCode;
	}
	public void del(int index)
	{
		int[] newlevType;
		int[] newpolicyCode;
		int[] newlevValue;
		// With one entry left the result is empty, whatever index is passed.
		if(this.levType.length==1)
		{
			newlevType = new int[0];
			newpolicyCode =new int[0];
			newlevValue =new int[0];
		}
		else
		{
			int newc = this.levType.length-1;
			newlevType = new int[newc];
			newpolicyCode =new int[newc];
			newlevValue =new int[newc];
			// Skips position index while copying the rest in order; with three entries, del(1)
			// keeps entries 0 and 2.
			for (int i=0,j=0;i<newc+1;i++)
			{
				if(i!=index)
				{
					newlevValue[j] = this.levValue[i];
					newlevType[j] = this.levType[i];
					newpolicyCode[j] = this.policyCode[i];
					j++;
				}
			}
		}
		this.levType = newlevType;
		this.levValue = newlevValue;
		this.policyCode = newpolicyCode;
	}
	
	public byte[] toAttributeData()
	{
		int count = this.levValue.length;
		// An empty list yields an empty array with no header at all.
		if(count==0)
		{
			return new byte[0];
		}
		// Twelve header bytes plus four per entry; two entries give 20 bytes, with the entry words
		// at 12 and 16.
		byte[] rc = new byte[4*count+12];
int off = 12;        											// offset is the summation of size of fields in front of		
		rc[0+4] =4;
		rc[0+5] = (byte) this.blkSizeIndex;						// BlkSizeIndex
		Tool.setValue(rc, count,0+8,2);							// no. of LevValue/LevType/PolicyCode elements
		Tool.setValue(rc,off,0+10,2); 							// LevValue/LevType/PolicyCode offset
		for(int i=0;i<count;i++)
		{
			// Value 100, type 1 and policy 3 pack to 0x31000064.
			int v = this.levValue[i]|(this.levType[i]<<24) |(this.policyCode[i]<<28);
			Tool.setValue(rc, v,off,4);
			off+=4;
		}
		return rc;
	}

	public String getLevTypeString(int index)
	{
		String ret="";
		// Type codes other than 0 or 1 yield an empty string, as do policy codes outside 1 to 6 in
		// getPolicyString.
		if(this.levType[index]==0)
		{	ret= "Max. MB";	}
		else if(this.levType[index]==1)
		{	ret= "Percent of Total Space";}
		return ret;
	}

	public String getPolicyString(int index)
	{
		String ret="";
		switch(this.policyCode[index])
		{
		case 1: ret="Notify Event Only.";break;
		case 2: ret="Warning Event Only.";break;
		case 3: ret="Critical Event Only.";break;
		case 4: ret="Critical Event Only and Execute Priority-based purge Operation.";break;
		case 5: ret="Critical Event Only and Fail block allocation attempt, making association SI as invalid.";break;
		case 6: ret="Critical Event Only and Fail IO.";break;
		}
		return ret;
	}
}
