/*
 * Builds and keeps an in-memory model of one storage subsystem's drives, LUNs and controllers by
 * sending requests through the Agent pass-through and parsing the replies. Every request follows
 * one pattern: the shared CreateVdsCmd builds the request bytes, agent.ndPassThrough fills an
 * output buffer, and checkVDSStatus checks the reply before anything is read. List replies carry a
 * 2-byte count at offset 12, with records starting at offset 14. Drives are loaded first, then
 * LUNs, then controllers, because LUN and controller linking looks up objects already held in the
 * earlier lists. The remaining commands change the subsystem without reloading the lists; refresh
 * reloads all three.
 */
package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.EIObject;
import jalterix.data.SubSystem;
import jalterix.data.VdsController;
import jalterix.data.VdsDrive;
import jalterix.data.VdsExtent;
import jalterix.data.VdsHint;
import jalterix.data.VdsLun;
import jalterix.data.VdsLunPlex;
import jalterix.data.VdsProvider;
import jalterix.message.CreateVdsCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import tool.Tool;

public class VdsSystem {
	
	/**
	 * Created once in the constructor and reused to build every request and to check every reply
	 * status.
	 */
	CreateVdsCmd cmd;
	Agent agent;
	public VdsProvider hwProvider;
	public SubSystem subs;
		
	/**
	 * Raw lists of VdsDrive, VdsLun and VdsController objects, each cleared and rebuilt by its
	 * init method; every lookup below scans them linearly.
	 */
	public ArrayList drives=new ArrayList();
	public ArrayList luns=new ArrayList();
	public ArrayList controllers=new ArrayList();
	
	// for display icon 
	public JLabel mapIcon=null;
	public JLabel mapLabel=null;
	public int rectX=-1;
	public int rectY=-1;
	
	public int index;
	public int numOfTab=0;
	public int[] numOfRow;
	public int[] numOfCol;
	public int[][][] indexMap;
	
	public int sortType=0;
	public int rule1;
	public int rule2;
	
	
	
		
	public VdsSystem(VdsProvider hwProvider,SubSystem subs,Agent agent,int index) throws AgentException,VdsException
	{
		this.index = index;
		this.agent=agent;
		
		this.hwProvider=hwProvider;
		this.subs=subs;
		// The back-references are set before any load runs, so subs and hwProvider already point
		// at this object even if a later init call throws out of the constructor.
		this.subs.vds=this;
		this.hwProvider.vds=this;
		
		this.cmd=new CreateVdsCmd();		
		// The order matters: initLuns resolves drives and drive extents, and initControllers
		// resolves LUNs by ID, from the lists filled by the earlier calls.
		this.initDrives();
		this.initLuns();
		this.initControllers();
								
	}
	
	public void initDrives() throws AgentException,VdsException
	{
		drives.clear();
		int count;
		// This local index shadows the field of the same name and numbers the drives 0, 1, 2… in
		// reply order.
		int index=0;
		byte[] out=new byte[2048];
		
		agent.ndPassThrough(cmd.getDrive(this.hwProvider,this.subs),out,0);
		cmd.checkVDSStatus(out);
		
		// Each record starts with its own 4-byte length, and the length bytes are copied into the
		// record as well; e.g. count 2 with sizes 100 and 120 reads records at offsets 14 and 114,
		// ending at 234.
		count=Tool.getInt(out,12,2);
		int offset=14;
		for(int i=0;i<count;i++)
		{
			int size=Tool.getInt(out,offset,4);
			byte[] data=new byte[size];
			System.arraycopy(out,offset,data,0,data.length);
			VdsDrive drive=new VdsDrive(data,this,index);
			offset+=size;
			index++;
			System.err.println("\t>>>>>Drive Information");
			System.err.println("\tDrive ID:"+VdsTool.getGUID(drive.getID()));
			System.err.println("\tDrive slot:"+drive.getSlotNumber());
			System.err.println("\tDrive size:"+drive.getSize());
			System.err.println("\tDrive Name:"+drive.getName());
			System.err.println("\tDrive status:"+drive.getStatus());
			
			drives.add(drive);
			// This issues one more request per drive, and its extents are what
			// getAndSetLunPlexExtent later matches LUN plexes against.
			this.setDriveExtent(drive);
			System.err.println("\t<<<<<<");
		}
		
	}
	
	public void initLuns() throws AgentException,VdsException
	{
		luns.clear();
		int count;
		byte[] out=new byte[2048];
		int index=0;
		
		agent.ndPassThrough(cmd.getLun(this.hwProvider,this.subs),out,0);
		cmd.checkVDSStatus(out);
				
		count=Tool.getInt(out,12,2);		
		int offset=14;
		for(int i=0;i<count;i++)
		{
			int size=Tool.getInt(out,offset,4);
			byte[] data=new byte[size];
			System.arraycopy(out,offset,data,0,data.length);
			// The index passed here is the LUN's position in this reply, which getLunByIndex
			// searches on.
			VdsLun lun=new VdsLun(data,this,index);
			offset+=size;
			index++;
			System.err.println("\t>>>>>Lun Information");
			System.err.println("\tLun size:"+lun.getSize());
			System.err.println("\tLun Name:"+lun.getName());
			System.err.println("\tLun identi:"+lun.getIdentification());
			luns.add(lun);
			// Both calls depend on drives and their extents having been loaded already;
			// setLunPlexOfLun sends further requests for each plex.
			this.setLunDrive(lun);
			this.setLunPlexOfLun(lun);
			System.err.println("\t<<<<<<");
		}
	}
	
	public void initControllers() throws AgentException,VdsException
	{
		controllers.clear();
		byte[] out=new byte[1024];
		int count;
		int index=0;
		
		agent.ndPassThrough(cmd.getController(this.hwProvider,this.subs),out,0);
		cmd.checkVDSStatus(out);
				
		count=Tool.getInt(out,12,2);
		int offset=14;
		for(int i=0;i<count;i++)
		{
			int size=Tool.getInt(out,offset,4);
			byte[] data=new byte[size];
			System.arraycopy(out,offset,data,0,data.length);
			// The controller's LUN list is resolved by ID before the controller is added, so a
			// reply naming an unknown LUN throws and leaves this controller out of the list.
			VdsController con=new VdsController(data,this,index);
			offset+=size;
			index++;
			System.err.println("\t>>>>>Controller Information");
			System.err.println("\tController Name:"+con.getName());			
			this.getAndSetControllerAssLun(con);
			controllers.add(con);
			System.err.println("\t<<<<<<");
		}
		
		
	}
	
	/**
	 * Reloads in the same drive, LUN, controller order that the constructor uses, for the same
	 * lookup reasons.
	 */
	public void refresh() throws AgentException,VdsException
	{
		this.initDrives();
		this.initLuns();
		this.initControllers();				
	}
	
	public void setLunDrive(VdsLun lun)
	{
		lun.drives.clear();
		ArrayList list=new ArrayList();
		Iterator i=drives.iterator();
		while(i.hasNext())
		{
			VdsDrive d=(VdsDrive)i.next();			
			// Membership is decided by each drive from the LUN's ID, so one drive can be added to
			// several LUNs.
			if( d.isLunMember(lun.getID()) )				
				lun.drives.add(d);
		}
	}
	
	public void getAndSetLunPlexExtent(VdsLunPlex plex) throws AgentException,VdsException
	{
		byte[] out=new byte[1024];
		int count;
		agent.ndPassThrough(cmd.getLunPlexExtent(plex),out,0);
		cmd.checkVDSStatus(out);
				
		plex.extents.clear();
		count=Tool.getInt(out,12,2);
		int offset=14;
		// Records here have a fixed length with no length prefix: 16 bytes of drive ID, then 16
		// bytes of LUN ID, then the rest of the extent.
		int size=VdsExtent.VDS_EXTENT_SIZE;
		for(int i=0;i<count;i++)
		{
			byte[] driveID=new byte[16];
			byte[] lunID=new byte[16];
			System.arraycopy(out,offset,driveID,0,16);
			System.arraycopy(out,offset+16,lunID,0,16);
			
			VdsDrive drive=this.getDriveByID(driveID);
			// No new extent is created; the plex is linked to the extent object the drive already
			// holds from setDriveExtent.
			VdsExtent ex=(drive==null)?null:drive.getExtentOfLun(lunID);
			offset+=size;
			
			// Either the drive is unknown or it has no extent for that LUN; the extents added
			// before this record stay in plex.extents.
			if(ex==null)
				throw new VdsException(152,"Can't find math Extent for Lun Plex");
			ex.plex=plex;
			plex.extents.add(ex);
		}	
	}
	
	public void getAndSetControllerAssLun(VdsController con) throws AgentException,VdsException
	{
		byte[] out=new byte[1024];
		int count;
		
		agent.ndPassThrough(cmd.getAssocaiteLun(con),out,0);		
		cmd.checkVDSStatus(out);
		
		con.luns.clear();		
		count=Tool.getInt(out,12,2);
		int offset=14;
		
		for(int i=0;i<count;i++)
		{
			// These records are variable length with a 4-byte size prefix, and the LUN ID follows
			// right after that prefix.
			int size=Tool.getInt(out,offset,4);			
			byte[] lunID=new byte[16];
			System.arraycopy(out,offset+4,lunID,0,16);
			VdsLun lun=this.getLunByID(lunID);
			offset+=size;
			
			if(lun==null)
				throw new VdsException(153,"Can't find math Lun for Controller");
			con.luns.add(lun);
		}
	}
	
	/**
	 * Returns the matching controllers in reply order without storing them on the LUN; an unknown
	 * controller ID throws code 521.
	 */
	public VdsController[] queryActiveController(VdsLun lun) throws AgentException,VdsException
	{
		byte[] out=new byte[1024];
		int count;
		
		agent.ndPassThrough(cmd.queryActiveController(lun),out,0);		
		cmd.checkVDSStatus(out);
		
		count=Tool.getInt(out,12,2);
		VdsController[] rc=new VdsController[count];
		int offset=14;
		
		for(int i=0;i<count;i++)
		{
			int size=Tool.getInt(out,offset,4);			
			byte[] id=new byte[16];
			System.arraycopy(out,offset+4,id,0,16);
			VdsController con=this.getControllerByID(id);
			offset+=size;
			if(con==null)
				throw new VdsException(521,"Can't find math Controller for this lun");
			rc[i]=con;
		}
		
		return rc;
	}
	
	public VdsLun getLunByID(byte[] lunId)
	{
		VdsLun rc=null;
		Iterator i=luns.iterator();
		while(i.hasNext())
		{
			VdsLun lun=(VdsLun)i.next();
			// IDs match when both byte arrays decode to equal Strings under the platform default
			// charset; the first match wins, and null means none.
			if((new String(lun.getID())).equals(new String(lunId)))
			{
				rc=lun;
				break;
			}
		}
		
		return rc;
	}
	
	public VdsLun getLunByIndex(int index)
	{
		VdsLun rc=null;
		Iterator i=luns.iterator();
		while(i.hasNext())
		{
			VdsLun lun=(VdsLun)i.next();
			// The index is the position given in the last initLuns, so the same number can refer
			// to a different LUN after a refresh.
			if(lun.index==index)
			{
				rc=lun;
				break;
			}
		}
		
		return rc;
	}
	
	public VdsController getControllerByID(byte[] id)
	{
		VdsController rc=null;
		Iterator i=controllers.iterator();
		while(i.hasNext())
		{
			VdsController con=(VdsController)i.next();
			if((new String(con.getID())).equals(new String(id)))
			{
				rc=con;
				break;
			}
		}
		
		return rc;	
	}
	
	public VdsController getControllerByIndex(int index)
	{
		VdsController rc=null;
		Iterator i=controllers.iterator();
		while(i.hasNext())
		{
			VdsController con=(VdsController)i.next();
			if(con.index==index)
			{
				rc=con;
				break;
			}
		}
		
		return rc;	
	}
	
	public VdsDrive getDriveByID(byte[] driveID)
	{ 		
		VdsDrive rc=null;
		Iterator i=drives.iterator();
		while(i.hasNext())
		{
			VdsDrive d=(VdsDrive)i.next();			
			// Unlike the LUN and controller lookups, drives are compared byte by byte, and arrays
			// of different lengths never match.
			if( VdsTool.equalsUID(d.getID(),driveID))
			{
				rc=d;
				break;
			}
		}
		
		return rc;
		
		
	}
	
	public VdsDrive getDriveBySlot(int slot)
	{
		VdsDrive rc=null;
		Iterator i=drives.iterator();
		while(i.hasNext())
		{
			VdsDrive d=(VdsDrive)i.next();
			if(d.getSlotNumber()==slot)
			{
				rc=d;
				break;
			}
		}
		
		return rc;
		
	}
	
	public VdsDrive getDriveByIndex(int index)
	{
		VdsDrive rc=null;
		Iterator i=drives.iterator();
		while(i.hasNext())
		{
			VdsDrive d=(VdsDrive)i.next();
			if(d.index==index)
			{
				rc=d;
				break;
			}
			
		}
		return rc;
	
	}
	
	public void createLun(List drives,long size,int lunType, String unmask,byte[] hint) throws AgentException,VdsException
	{
		// Only the 12-byte status header is read back; none of the cached lists change here, so a
		// new LUN appears only after the lists are reloaded.
		byte[] out=new byte[12];
				
		agent.ndPassThrough(cmd.createLun(hwProvider,subs,drives,size,lunType,unmask,hint),out,0);		
		cmd.checkVDSStatus(out);
		

	}
	
	public void delLun(VdsLun lun) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.delLun(lun),out,0);		
		cmd.checkVDSStatus(out);
			
		
	}
	
	public void setLunName(VdsLun lun,String name) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setLunName(lun,name),out,0);		
		cmd.checkVDSStatus(out);
			
	}
	
	public void  setDriveExtent(VdsDrive drive) throws AgentException,VdsException
	{
		byte[] out=new byte[1024];
		int count;
		
		agent.ndPassThrough(cmd.getDriveExtent(drive),out,0);
		cmd.checkVDSStatus(out);
						
		drive.extents.clear();
		count=Tool.getInt(out,12,2);
		System.err.println("\t\tdrive extent count:"+count);
		int offset=14;
		// Extent records are fixed at VDS_EXTENT_SIZE with no length prefix, unlike the drive
		// records, and are numbered 0, 1… per drive.
		int size=VdsExtent.VDS_EXTENT_SIZE;
		int index=0;
		for(int i=0;i<count;i++)
		{
			byte[] data=new byte[size];
			System.arraycopy(out,offset,data,0,data.length);
			
			VdsExtent ex=new VdsExtent(data,this,drive,index);
			System.err.println("\t\t\tdrive extent size:"+ex.getSize());
			System.err.println("\t\t\tdrive extent drive id:"+VdsTool.getGUID(ex.getDriveID()));
			System.err.println("\t\t\tdrive extent lun id:"+VdsTool.getGUID(ex.getLunID()));
			
			offset+=size;
			
			index++;
			
			drive.extents.add(ex);
		}
	}
	
	public void setLunPlexOfLun(VdsLun lun) throws AgentException,VdsException
	{
		byte[] out=new byte[1024];
		int count;
		agent.ndPassThrough(cmd.getLunPlex(lun),out,0);
		cmd.checkVDSStatus(out);
		
		lun.plexs.clear();
		count=Tool.getInt(out,12,2);
		int offset=14;
		// Plex records are fixed at VDS_PLEX_SIZE; each plex's extents are fetched by a further
		// request before it is added, so one LUN costs one request plus one per plex.
		int size=VdsLunPlex.VDS_PLEX_SIZE;
		int index=0;
		System.err.println("\t\tlun plex count:"+count);
		for(int i=0;i<count;i++)
		{
			byte[] data=new byte[size];
			System.arraycopy(out,offset,data,0,data.length);
			VdsLunPlex plex=new VdsLunPlex(data,this,lun,index);
			offset+=size;
			index++;
			System.err.println("\t\t\tLun Plex id:"+VdsTool.getGUID(plex.getID()));
			this.getAndSetLunPlexExtent(plex);
			lun.plexs.add(plex);
		}
		
		
	}
		
	public void addLunPlex(VdsLun lun,VdsLun addLun) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.addLunPlex(lun,addLun),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void removeLunPlex(VdsLun lun,VdsLunPlex removeLunPlex) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.removeLunPlex(lun,removeLunPlex),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void extendLun(VdsLun lun,long size,List drives) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
				
		agent.ndPassThrough(cmd.lunExtend(lun,size,drives),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void shrinkLun(VdsLun lun,long size) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.lunShrink(lun,size),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void recoverLun(VdsLun lun) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.lunRecover(lun),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public long queryMaxExtendSize(VdsLun lun,List drives) throws AgentException,VdsException
	{
		// The reply is the 12-byte status header followed by the 8-byte maximum size at offset 12.
		byte[] out=new byte[20];
		long maxSize;
		
		agent.ndPassThrough(cmd.queryMaxLunExtendSize(lun,drives),out,0);
		cmd.checkVDSStatus(out);
		
		maxSize=Tool.getLong(out,12,8);
		return maxSize;
	}
	
	public VdsHint getLunHints(VdsLun lun) throws AgentException,VdsException
	{
		// The hint bytes follow the 12-byte header; the parsed hint is also cached on the LUN.
		byte[] out=new byte[12+VdsHint.VDS_HINT_SIZE];
				
		agent.ndPassThrough(cmd.queryLunHints(lun),out,0);		
		cmd.checkVDSStatus(out);
			
		byte[] h=new byte[VdsHint.VDS_HINT_SIZE];
		System.arraycopy(out,12,h,0,h.length);
		VdsHint hint=new VdsHint(h,this);
		lun.hint=hint;
		
		return hint;
	}
	
	public void setLunHints(VdsLun lun,VdsHint hint) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.applyLunHints(lun,hint),out,0);
		cmd.checkVDSStatus(out);
			
		// The cached hint is replaced only after the status check passes, so a failed apply leaves
		// the previous hint in place.
		lun.hint=hint;
	}
	
	public void setSystemStatus(int sts) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setSystemStatus(this, sts),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void setLunStatus(VdsLun lun,int sts) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setLunStatus(lun, sts),out,0);
		cmd.checkVDSStatus(out);
	}
	
	public void setLunMask(VdsLun lun,String unmasking) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setLunMask(lun, unmasking),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void setDriveStatus(VdsDrive drive,int sts) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setDriveStatus(drive,sts),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void setControllerStatus(VdsController con,int sts) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setControllerStatus(con, sts),out,0);
		cmd.checkVDSStatus(out);
			
	}
	
	public void setDriveFlag(VdsDrive drive,int flag) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.setDriveFlag(drive,flag),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void clearDriveFlag(VdsDrive drive,int flag) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.clearDriveFlag(drive,flag),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void associateController(VdsLun lun,List activeController,List inactiveController) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.associateController(lun,activeController,inactiveController),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void replaceDrive(VdsDrive original,VdsDrive replacement) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.replaceDrive(original,replacement),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void resetController(VdsController con) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.resetController(con),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void maintenance(EIObject target,int opCode,int opType,int times) throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.maintenance(target,opCode,opType,times),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void refreshProvider() throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.refreshProvider(hwProvider),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public void enumerateProvider() throws AgentException,VdsException
	{
		byte[] out=new byte[12];
		
		agent.ndPassThrough(cmd.enumerateProvider(hwProvider),out,0);
		cmd.checkVDSStatus(out);
		
	}
	
	public String toString()
	{
		return "SubSystem: "+subs.getName();
	}

}
