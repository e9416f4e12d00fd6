package jalterix;

import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.dataServiceCode;
import jalterix.message.CreateDataServiceCmd;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import tool.Tool;

public class Device {

	CreateDataServiceCmd dcmd;
	
	public boolean support348FW = false;
	
	//it might be set by other functions
	public int objInterfaceIdCode = -1;
	
	public static int deleteCode = Device.isForNewFirmware ? 162 : 34;
	
	public long setBASActive(BAS bas,long batID,int purge_prune_Id) throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out = new byte[56];
		
		getControllerConfiguration(0x01,0x02,dcmd.setBATActive(head, bas.getBASUid(), batID,purge_prune_Id), out);
		
		byte[] output = Tool.shiftByte(out, 16) ;
		
		if(Tool.getLong(output, 24, 8)==0){
			throw new EIException(Tool.getInt(output, 2, 2),"Activate BAT return id is zero");
		}
		
		chkStatus(output);
		return Tool.getLong(out, 40, 8)  ;
	}
	
	public synchronized int SendCommandtoTarget(int type,int logChlNo,int deviceId,int deviceLun,byte[] cdb, byte[] inputbuf,int offset)
	{
		int[] offsetAndCopiedLen={offset,0};
		try
		{
			long commandtag;
			if(type==1)
			{
				while(true){
					try
					{
						int options = 0x90 | 0x01;
						commandtag =  issueSimpleCmd(logChlNo, deviceId, deviceLun, options, 32, inputbuf.length, 0, cdb);
						break;
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;										
					}
				}
				
				int Dataoffset=0;
				
				do
				{
					try
					{
						offsetAndCopiedLen = issueScsiCmdSend(commandtag, offsetAndCopiedLen[0], inputbuf.length - Dataoffset, inputbuf, Dataoffset);						
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;
						else 
							continue;							
					}					
					offsetAndCopiedLen[0]+=offsetAndCopiedLen[1];
					Dataoffset+=offsetAndCopiedLen[1];
				}while(Dataoffset<inputbuf.length);
				
				while(true)
				{
					try
					{
						issueScsiCmdSend(commandtag, offsetAndCopiedLen[0], 0, null, 0);
						break;
					}
					catch(IssueScsiCmdException e)
					{
						if (e.status != 0x01)
							return -1;										
					}
				}
				
				while(true)
				{
					try
					{
						issueScsiCmdGetResp(commandtag, 0, 32);
						break;				
					}
					catch(IssueScsiCmdException e)
					{
						if (e.targetStatus == 0x02)
							return -2;
						else if (e.status != 0x01 && e.ioOpStatus != 0xFFFF)
							return -1;							
					}
				}	
				
				return offsetAndCopiedLen[0];			
			}			
			else
				return -1;
		}
		catch(Exception e)
		{
			return -1;
		}		
	}
	
	public short sdp_checksum(byte[] pBuffer, int nBuffer)
	{
		int bits=0xB956;
		int cnt=(nBuffer+1)>>1;
		int pcurr = 0;
		int i=0,j=0,sum=0,sum1=0,bits1=0,bits2=0;		
		while(i<cnt)
		{
			pcurr=Tool.getShort(pBuffer,j);		
			sum1=(pcurr^bits)&0x0ffff;	
			sum+=sum1;
			sum&=0xffff;
			if ((bits&0x1)==1)
				bits1=0x8000;
			else
				bits1=0;
			bits2=bits&0x0ffff;
			bits2>>=1;
			bits=(bits2|bits1)&0xffff;
			i=i+1;
			j=j+2;
		}
		return (short)sum;		
	}
	
	public boolean resetJBOD(int logChlNo,int scsiid,int lunid,boolean includeRed)
	{
		boolean rc = true;
		
		byte[] cdb = new byte[10];
		cdb[0]=(byte)0x3b;
		cdb[1]=(byte)0x81;			
		Tool.setValue(cdb, 0, 2, 2);
		Tool.setValue(cdb, 128, 4, 2);
		
		byte[] buffer = new byte[128];		
		Tool.setValue(buffer, 0xfaCE, 0, 2);
		Tool.setValue(buffer, 0x0101, 2, 2);
		Tool.setValue(buffer, 0x80, 4, 2);
		Tool.setValue(buffer, 0x8B, 6, 2);		
		Tool.setValue(buffer, 0, 12, 4);
		Tool.setValue(buffer, 0x0bad2bad, 16, 4);		
		Tool.setValue(buffer, this.sdp_checksum(buffer, buffer.length), 8, 2);		
		
		int[] chls={logChlNo};		
		if(includeRed)
		{
			Disk disk=getDiskObject(logChlNo,scsiid);
			chls=disk.getActiveAltLogicalChl();
		}
		
		for (int i=0;i<chls.length;i++)
		{
			int retry=3;
			while(retry>0)
			{
				int result=SendCommandtoTarget(1,chls[i],scsiid,lunid,cdb,buffer,0);
				if (result>0)
				{
					rc=true;
					break;
				}
				retry--;
				rc=false;
			}			
		}
		return rc;
	}
	
	static String DISCOVERY_ADDRESS_FILE="pro_address.cfg";
	
	public void unRegisterDiscovery(String hostip)
	{
		HashSet ips = new HashSet();
		byte[] prov_data = null;
		boolean needsave = false;
		
		try{
			prov_data = this.getAgent().readFileExt3(DISCOVERY_ADDRESS_FILE);
			
			if(prov_data!=null&& prov_data.length>0)
			{
				for(int i=0;i<prov_data.length;i+=4)
				{
					String ip = Tool.getIPString(prov_data, i);
					
					if (ip.equals(hostip))
						needsave=true;
					else
						ips.add(ip);
				}
			}
		}catch(Exception e){
		}
		
		try{
			if(needsave)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				Iterator i = ips.iterator();
				
				while(i.hasNext())
					bout.write(Tool.getIpByte((String)(i.next())));
				
				bout.close();
				if (bout.size()>0)
					this.getAgent().writeFileExt3(DISCOVERY_ADDRESS_FILE,bout.toByteArray());
				else
					this.getAgent().writeFileExt2(DISCOVERY_ADDRESS_FILE,bout.toByteArray(),0,1);			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void registerDiscovery(String hostip)
	{
		byte[] prov_data = null;
		boolean needadd = true;
		
		try{
            prov_data = this.getAgent().readFileExt3(DISCOVERY_ADDRESS_FILE);
			
			if(prov_data!=null && prov_data.length>0)
			{
				for(int i=0;i<prov_data.length;i+=4)
				{
					String ip = Tool.getIPString(prov_data, i);
					
					if (ip.equals(hostip))
					{
						needadd=false;
						break;
					}						
				}
			}
		}catch(Exception e){	
		}
		
		try{
			if(needadd)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				
				if(prov_data!=null)
					bout.write(prov_data);
				
				bout.write(Tool.getIpByte(hostip));
				bout.close();
				this.getAgent().writeFileExt3(DISCOVERY_ADDRESS_FILE,bout.toByteArray());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized byte[] getBASData_raw(long SASUid, long BASUid) throws AgentException,EIException
	{
		byte[]  head=null;
		byte[] output =null;
		byte[] data=new byte[108];
		
		head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(head,0x11, 0x11, SASUid, -1L, BASUid,-1L), data);
		
		chkStatus(Tool.shiftByte(data, 16));
		
		return Tool.shiftByte(data, 24);
	}
	
	public synchronized byte[] getBATData_raw(long SASUid, long BASUid,long BATUid) throws AgentException,EIException{
		
		byte[] h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out=new byte[96];
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(h, 0x11, 0x12, SASUid, -1L, BASUid, BATUid), out);
		
		chkStatus(Tool.shiftByte(out, 16));
		return  Tool.shiftByte(out, 24);
	}
	
	public synchronized byte[] createAndGetBAT_raw(long BASUid,long BATUid) throws AgentException,EIException
	{
		byte[] out=new byte[56];
		byte[]  h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		
		getControllerConfiguration(0x01,0x02,dcmd.createBAT(h, BASUid, BATUid), out);
		byte[] output = Tool.shiftByte(out, 16);
		
		chkStatus(output);
		
		if(Tool.getLong(output, 24, 8)==0){
			throw new EIException(Tool.getInt(output, 2, 2),"Create BAT return id is zero");
		}
		
		byte[] data=new byte[96];
		
		// poll until the new BAT reports a valid time
		while(true)
		{
			getControllerConfiguration(0x01,0x02,dcmd.get_or_deleteObjById(h, 0x11, 0x12, Tool.getByte(output, 8, 24)), data);
			
			chkStatus(Tool.shiftByte(data, 16));
			
			int time=Tool.getInt(data, 56,4);
	 		
			if(time!=0&&time!=-1)
				break;
			
			try {
				Thread.currentThread().sleep(3500);
			} catch (Exception e) {
			}
		}
		
		return Tool.shiftByte(data, 24); 
	}	
	
	public ArrayList GatherBATs_raw(long SASid,long BASid) throws AgentException,EIException
	{
		ArrayList rc=new ArrayList();
		byte[] out=new byte[100];
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		EIObject bat=null;
		byte[] output =null;
		int addiStatus=0x0000;
		long BATUid=0;
		while(addiStatus==0x00){
			getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x01, 0x12, SASid, -1L, BASid, BATUid), out);
			output=Tool.shiftByte(out, 16);
			addiStatus=Tool.getInt(output, 6, 2);

			chkStatus(output);
			if(addiStatus==1){
				break;
			}
			
			byte[] rawData = Tool.shiftByte(output, 8);
			BATUid = Tool.getLong(rawData, 16, 8);
			
			if(BATUid!=0)
				rc.add(rawData);
		}
		
		return rc;	
	}
	
	public void setBATLabel_raw(long SASUid, long BASUid,long BATUid,boolean name,String value)throws AgentException,EIException{
		
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=24;
		int type=0x12;
		
		String key=dataServiceCode.preDefinedObjAttribute[name?0x3:0x4];
	    byte[] attri=value.trim().getBytes();
	    
		byte[] out=new byte[idlen];
		getControllerConfiguration(0x1, 0x2,dcmd.setObjAttribute(head, type, SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
	}
	
	public String getBATLabel_raw(long SASUid, long BASUid,long BATUid,boolean name)throws AgentException,EIException{
		
		String ret="";
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=24;
		int type=0x12;
		
		String key=dataServiceCode.preDefinedObjAttribute[name?0x3:0x4];
		
		byte[] out=new byte[40+idlen+key.length()+1024];
		getControllerConfiguration(0x1, 0x2, dcmd.getObjAttribute(head, type, SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		
		int attriType=Tool.getInt(output, 20, 2);
	    int attriLen=Tool.getInt(output, 16, 2);
	    int attriOff=Tool.getInt(output, 18, 2);

 		ret=new String(Tool.getByte(output, attriOff, attriLen));
		
 		return ret;
	}
	
	public long setBASActive_raw(long basID,long batID,int purge_prune_Id) throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] out = new byte[56];
		
		getControllerConfiguration(0x01,0x02,dcmd.setBATActive(head, basID, batID,purge_prune_Id), out);
		
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		long id = Tool.getLong(out, 40, 8) ;
		
		if(id==0){
			throw new EIException(1,"Active BAS failed, return 0 BAT ID");
		}
		
		return id;
	}
	
	public synchronized void deleteBAT_raw(byte[] bat_data)throws AgentException,EIException{
		byte[] out=new byte[40];
		byte[] h=dcmd.getObjIdentifierKnow(objInterfaceIdCode);;
		getControllerConfiguration(0x01,0x02,dcmd.get_or_delObj(h, deleteCode, 0x12, Tool.getLong(bat_data, 0, 8), -1L, Tool.getLong(bat_data, 8, 8), Tool.getLong(bat_data, 16, 8)), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		
		byte[] data=new byte[96];
		
		// poll until the BAT is gone or reports a valid time
		while(true)
		{
			getControllerConfiguration(0x01,0x02,dcmd.get_or_deleteObjById(h,0x11, 0x12, Tool.getByte(bat_data, 0, 24)), data);
			
			try
			{
				chkStatus(Tool.shiftByte(data, 16));
			}
			catch(Exception e)
			{
				break;
			}
				
			int time=Tool.getInt(data, 56,4);
	 		
			if(time!=0&&time!=-1)
				break;
			
			try {
				Thread.currentThread().sleep(3500);
			} catch (Exception e) {
			}
		}
	}	
	
	public void setBackupSchedule_raw(long SASUid, long BASUid,BackupSchedule schedule)throws AgentException,EIException {
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=16;
		int type=0x11;
		
		String key="BASBackupSchedule";
	    byte[] attri;
	    
	    try{
	    	ByteArrayOutputStream bs=new ByteArrayOutputStream();
	    	bs.write(schedule.toListData());
	    	attri=bs.toByteArray();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	attri=new byte[0];
	    }
	    
		byte[] out=new byte[24];
		getControllerConfiguration(0x1, 0x2,dcmd.setObjAttribute(head, type, SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
	}
	
	
	public synchronized int getBASPurgeID_raw(long sasID,long basID)throws AgentException, EIException
	{
		byte[] head=dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int idlen=16;
		int type=0x11;
		
		String key="BASBackupSchedule";
		
		byte[] out=new byte[40+idlen+key.length()+1024];
		
		getControllerConfiguration(0x1, 0x2,dcmd.getObjAttribute(head, type, sasID, -1L, basID, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16) ;
		
		chkStatus(output);
		
	    int attriLen=Tool.getInt(output, 16, 2);
	    int attriOff=Tool.getInt(output, 18, 2);
		 
		if(attriLen>0)
		{
			int desLen=Tool.getInt(output,attriOff+2,2);
			byte[] attriData=Tool.getByte(output, attriOff, desLen);

			return Tool.getInt(attriData, 4, 4);
		}
		else return -1;
	}
	
	public synchronized byte[] getChannelData_raw(int logicalChlNo,int type)throws AgentException, EIException
	{
		int verMaj=0x00;
		int verMin=0x02;
		
		byte[] data=new byte[12+120];
        if(this.support348FW)
            verMin=0x03;
		getChannelData(logicalChlNo,type,verMaj,verMin, data);		
		return Tool.shiftByte(data, 8);
	}
	

};
