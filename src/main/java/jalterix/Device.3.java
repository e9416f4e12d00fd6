package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.data.IscsiIQN;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive342;
import jalterix.data.LogicalDrive347;
import jalterix.data.LogicalVolume;
import jalterix.data.LogicalVolume347;
import jalterix.data.LogicalVolume349;
import jalterix.data.PAGE21;
import jalterix.data.PeripheralDevice;
import jalterix.data.wwnObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.view.model.ParseDef;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

public class Device
{
	public String modelName;

	public int numOfTab = 3;
	public int[] numOfRow = {4, 4, 4};
	public int[] numOfCol = {4, 4, 4};
	public ParseDef[] modelDef;
	
	public int[] rotate_angel = new int[3];
	
	//SAFTE Device
  public ConcurrentHashMap SAFTEDevices=new ConcurrentHashMap(new HashMap());
	
	//EI Objects.
  public DataManager dataManager=new DataManager();

  	public boolean support347FW=false;
  	public boolean support348FW=false;
  	public boolean support349FW=false;
	
	Vector enclosure = new Vector();
	
	public SlotInfor[][][] idMap;
	SlotOfEnclosure[][][] slotOfEnclosureMap;
	
	public int driveCount = 0;
	
	public class SlotOfEnclosure{
		public int enclosureId;
		public int deviceId;
		public int slotNum;

		public SlotOfEnclosure(int enclosureId, int deviceId, int slotNum){
			this.enclosureId = enclosureId;
			this.deviceId = deviceId;
			this.slotNum = slotNum;
		}
	}

	public class SlotInfor{
		public int chl;
		public int id;

		public SlotInfor(int chl, int id){
			this.chl = chl;
			this.id = id;
		}
	}
	
	public void setUpSlotOfEnclosure(){
		ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
		ArrayList disks = dataManager.getEIObjects(11);

    numOfTab = JBODs.size() + 1;
    numOfRow = new int[numOfTab];
    numOfCol = new int[numOfTab];
    slotOfEnclosureMap = new SlotOfEnclosure[numOfTab][][];
		modelDef = new ParseDef[numOfTab];

		for (int i = 0; i <= JBODs.size(); i++){
			modelDef[i] = new ParseDef(new HashMap(), "");
			if (i == 0){
				String modelName = getModelName().trim();
        String def = getSets(modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultModel");
        modelDef[i].parseCtlrDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
	      slotOfEnclosureMap[i] = new SlotOfEnclosure[numOfRow[i]][numOfCol[i]];
	      int[][] map = modelDef[i].getMap();
				int enclosureId=-1, deviceId=-1;
				if (enclosure.size()!=0 && enclosure!=null){
					enclosureId = Integer.parseInt(((Vector)enclosure).get(4).toString());
					deviceId = Integer.parseInt((String)((Vector)enclosure).get(1));
				}
				if(map != null){
					for (int j=0; j<map.length; j++){
						for (int jj=0; jj<map[j].length; jj++){
							for(int jjj=0; jjj<disks.size(); jjj++){
								int slotNum = ((Disk)disks.get(jjj)).getSlotNumber();
								if(map[j][jj]==slotNum){
									slotOfEnclosureMap[i][j][jj] = new SlotOfEnclosure(enclosureId, deviceId, slotNum);
								}
							}					
						}
					}
				}
			}else{
				String modelName = ((Vector)JBODs.get(i-1)).get(2).toString().trim();
        String def = getSets("JBOD-"+modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultJbod");
        modelDef[i].parseJBODDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
        int[][] map = modelDef[i].getMap();
        slotOfEnclosureMap[i] = new SlotOfEnclosure[numOfRow[i]][numOfCol[i]];
				int enclosureId = Integer.parseInt(((Vector)enclosure).get(4).toString());
				int deviceId = Integer.parseInt((String)((Vector)enclosure).get(1));
				for (int j=0; j<map.length; j++){
					for (int jj=0; jj<map[j].length; jj++){
						for(int jjj=0; jjj<disks.size(); jjj++){
							int slotNum = ((Disk)disks.get(jjj)).getSlotNumber();
							if(map[j][jj]==slotNum){
								slotOfEnclosureMap[i][j][jj] = new SlotOfEnclosure(enclosureId, deviceId, slotNum);
							}
						}					
					}
				}
      }
      driveCount+=numOfRow[i]*numOfCol[i];
		}
	}

	public void setUpViewByModelName(){
    int driveCount = 0;
    int numOfTab = 3;
    int[] numOfRow = {4, 4, 4};
    int[] numOfCol = {4, 4, 4};
		ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
    numOfTab = JBODs.size() + 1;
    numOfRow = new int[numOfTab];
    numOfCol = new int[numOfTab];
    idMap = new SlotInfor[numOfTab][][];

		ParseDef[] modelDef = new ParseDef[numOfTab];
		for (int i = 0; i <= JBODs.size(); i++){
			modelDef[i] = new ParseDef(new HashMap(), "");
			if (i == 0){
				String modelName = getModelName().trim();
        String def = getSets(modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultModel");

        modelDef[i].parseCtlrDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
	      idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
	      int[][] map = modelDef[i].getMap();
				
				
				//set SCSI ID of each slot
				if (enclosure.size()<=3){
					//no SES
					if(map != null){
						for (int j=0; j<map.length; j++){
							for (int jj=0; jj<map[j].length; jj++){
								idMap[i][j][jj] = new SlotInfor(-1, map[j][jj]);
							}
						}
					}
				}else{
					//use SES
					ArrayList slots = (ArrayList)((Vector)enclosure).get(3);
					if(map != null){
						for (int j=0; j<map.length; j++){
							for (int jj=0; jj<map[j].length; jj++){
								try{
									Slot slot = (Slot)slots.get(map[j][jj]);
									idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
								} catch(Exception e) {
									idMap[i][j][jj] = new SlotInfor(-1, -1);
								}
							}
						}
					}
				}
      }
      else{
				String modelName = ((Vector)JBODs.get(i-1)).get(2).toString().trim();
        String def = getSets("JBOD-"+modelName.replaceAll(" ", "_"));
        if (def.equals("not-defined"))
          def = getSets("defaultJbod");
        modelDef[i].parseJBODDef(def);
        numOfRow[i] = modelDef[i].getNumOfRow();
        numOfCol[i] = modelDef[i].getNumOfCol();
        int[][] map = modelDef[i].getMap();
				idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
				ArrayList slots = (ArrayList)((Vector)JBODs.get(i-1)).get(3);
				for (int j=0; j<map.length; j++){
					for (int jj=0; jj<map[j].length; jj++){
						try{
							Slot slot = (Slot)slots.get(map[j][jj]);
							idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
						} catch(Exception e) {
							idMap[i][j][jj] = new SlotInfor(-1, -1);
						}
					}
				}
      }
      driveCount+=numOfRow[i]*numOfCol[i];
		}
		
	}
	
	public int getSlotByScsiID(int chl, int scsiid){

		int slot = 0;
		
		int[] total = new int[idMap.length];
		for (int i = 0; i < idMap.length; i++){
			int count = 0;
			for (int j = 0; j < idMap[i].length; j++){
				for (int k = 0; k < idMap[i][j].length; k++){
					if (idMap[i][j][k].id >= 0)
						count++;
				}
			}
			total[i] = count;
		}
		
		for (int i = idMap.length-1; i >= 0; i--){
			int count = 0;
			for (int j = 0; j < idMap[i].length; j++){
				for (int k = 0; k < idMap[i][j].length; k++){
					boolean found = false;
					if (chl != -1 && idMap[i][j][k].chl != -1){
						if (idMap[i][j][k].chl == chl && idMap[i][j][k].id == scsiid)
							found = true;
					} else{
						if (idMap[i][j][k].id == scsiid)
							found = true;
					}
					if (idMap[i][j][k].id >= 0)
						count++;
					if(found){
						for (int c = 0; c < i; c++)
							slot += total[c];
						slot += count;
						return slot;
					} 
				}
			}
		}
		return slot;
		
	}

  public synchronized void initAllDisks()  throws AgentException,EIException
  {
    setJBODAndEnclosure();
    
    ArrayList JBODs = dataManager.getEIObjects(DataManager.JBOD);
    rotate_angel = new int[JBODs.size()+1];
    setUpViewByModelName();
    
    ArrayList disks = new ArrayList();  
    
    //create a mapping of Alternative Channel Number of drive channel
    HashMap altChlMap = new HashMap();
    ArrayList channels = dataManager.getEIObjects(10);
    if (channels != null){
	    for (int i=0; i<channels.size(); i++){
	      Channel chl = (Channel)channels.get(i);
	      if (chl.getAltLogicalChannelNumber() >= 0){
	        altChlMap.put(new Integer(chl.getLogicalChannelNumber()), new Integer(chl.getAltLogicalChannelNumber()));
	      }
	    }
	  }
    
    // build disk objects
    int[][] list = getSCSIDriveDeviceList(255,255,0);
    byte[] data = new byte[152];
    for (int i=0;i<list.length;i++) {
      try{
      	getSCSIDriveDevice(list[i][0],list[i][1],list[i][2],data);
      }catch(EIException e){
        continue;
      }

      EIObject dsk = new Disk(Tool.shiftByte(data,8), this);
      //set the Alternative PhyChannelNum
      Iterator altCh = altChlMap.keySet().iterator();
      while(altCh.hasNext()){
        Integer altLogiCh = (Integer)altCh.next();
        if (((Disk)dsk).getLogicalChannelNumber() == altLogiCh.intValue()){
          //matched drive channel
          //search the channel list to find the alt phychannel num
          for (int j=0; j<channels.size(); j++){
            Channel chl = (Channel)channels.get(j);
            if (chl.getLogicalChannelNumber()==(((Integer)altChlMap.get(altLogiCh)).intValue()) && chl.getChannelMode()==Channel.DRIVE){
              ((Disk)dsk).setAltPhyChannelNum(chl.getPhysicalChannelNumber());
            }
          }
        }
      }

      disks.add(dsk);
    }
    dataManager.addData(11, disks);
    setUpSlotOfEnclosure();
  }

  public synchronized byte[] initNetworkProtocal(int protocalIdx) throws AgentException,EIException
  {
    byte[] outputData = new byte[256];
    byte[] inBlock=new byte[4];
    inBlock[0]=(byte)protocalIdx;
    Tool.setValue(inBlock,0,1,3);
    getControllerConfiguration(2,4,inBlock,outputData);
    return Tool.shiftByte(outputData, 12);
  }

  public synchronized Disk getAndSetNewDisk(int logicalChlNum, int scsiid, int lun)  throws AgentException,EIException
  {
    byte[] data = new byte[132];
    getSCSIDriveDevice(logicalChlNum, scsiid, lun, data);
    Disk dsk = new Disk(Tool.shiftByte(data,8), this);
    ArrayList disks = dataManager.getEIObjects(11);
    disks.add(dsk);
    return dsk;
  }
  
  public synchronized LogicalDrive getAndSetNewLogicalDrive(int logicalID)  throws AgentException,EIException
  {
    byte[] data = new byte[132];
    LogicalDrive ld;
		if(support347FW){
			getLogicalDrive347(logicalID, data);
			ld = new LogicalDrive347(Tool.shiftByte(data,8), this);
		}else{
    	getLogicalDrive342(logicalID, data);
			ld = new LogicalDrive342(Tool.shiftByte(data,8), this);
		}
    ArrayList lds = dataManager.getEIObjects(12);
    lds.add(ld);

    return ld;
  }
  
  public synchronized LogicalVolume getAndSetNewLogicalVolume(int logicalID)  throws AgentException,EIException
  {
    byte[] data=null;
    LogicalVolume lv;
		if(!support349FW){
			data = new byte[108];
			getLogicalVolume(logicalID, data);
			lv = new LogicalVolume347(Tool.shiftByte(data,8), this);
		}else{
			data = new byte[132];
			getLogicalDrive347(logicalID, data);
			lv = new LogicalVolume349(Tool.shiftByte(data,8), this);
			if((Tool.getInt(lv.source, 3, 1) & 0x80)!=0x80)
				throw new EIException(98,"Get Logical Volume 349, the return entry is LD !");
		}
		

    ArrayList lvs = dataManager.getEIObjects(13);
		lvs.add(lv);
		
    return lv;
  }

  public synchronized void refreshAllSAFTEDevices()
  {
    for(Iterator i=SAFTEDevices.values().iterator(); i.hasNext();){
      List devs=(List)i.next();
      for(Iterator j=devs.iterator(); j.hasNext();){
        SAFTEDevice sde=(SAFTEDevice)j.next();
        byte[] data=new byte[512];
        try{
          getDeviceConfiguration(sde.descriptor,data);
          sde.rawData=data;
          sde.parseFields();
          getDeviceStatus(sde);
        }catch(Exception e){
          Tool.printDebugMsg("refreshAllSAFTEDevices exception:"+e);
        }
      }
    }
  }

  public synchronized EIObject refreshEIObjectData(EIObject old) throws AgentException, EIException
  {
    EIObject newOne = null;
    switch (old.dataIndex) {
      case 1:
        newOne = updatePageData(old,0,0);
        break;
      case 2:
        newOne = updatePageData(old,1,8);
        break;
      case 3:
        newOne = updatePageData(old,2,1);
        break;
      case 4:
        newOne = updatePageData(old,3,1);
        break;
      case 5:
        newOne = updatePageData(old,4,1);
        break;
      case 6:
        newOne = updatePageData(old,5,1);
        break;
      case 7:
        newOne = updatePageData(old,5,2);
        break;
      case 8:
        newOne = updatePageData(old,6,1);
        break;
      case 9:
        newOne = updatePageData(old,6,2);
        break;
      case 10:
        newOne = updateChannelData((Channel)old);
        break;
      case 11:
        newOne = updateDiskData((Disk)old);
        break;
      case 12:
        newOne = updateLogicalDriveData((LogicalDrive)old);
        break;
      case 13:
        newOne = updateLogicalVolumeData((LogicalVolume)old);
        break;
      case 14:
        newOne = updatePeripheralDeviceData((PeripheralDevice)old);
        break;
      case 15:
        newOne = updateLogicalDriveData((LogicalDrive)old);
        break;
      case 17:
        newOne = updatePageData(old,2,4);
        break;
      case 19:
        newOne = updatePageData(old,6,9);
        break;
      case 28:
        newOne = updateLogicalVolumeData((LogicalVolume)old);
        break;
			case 300:
        newOne = updateSAS((SAS)old);
        break;
			case 301:
        newOne = updateSASMediaExtent((SASMediaExtent)old);
        break;
			case 302:
        newOne = updateBAS((BAS)old);
        break;
			case 303:
        newOne = updateBAT((BAT)old);
        break;
			case 410:
        newOne = updateIscsiIQN((IscsiIQN)old);
        break;
      default:
        break;
    }

    return newOne;
  }
  
  private synchronized EIObject updatePageData(EIObject old,int page,int subpage) throws AgentException, EIException
  {
    byte[] data=new byte[getPageSize(page,subpage)+12];
    if(page==2&&subpage==1){
      for(int c=0;c<2;c++){
        byte[] inBlock = new byte[4];
        inBlock[0]=(byte)c;
        getControllerConfiguration(page,subpage,inBlock,data);
        if(c==0)
          ((PAGE21)old).source  = Tool.shiftByte(data,12);
        else
          ((PAGE21)old).setSource2(Tool.shiftByte(data,12));
      }
      return old;
    }
    getControllerConfiguration(page,subpage,data);
    old.source  = Tool.shiftByte(data,12);
    return old;
  }

  private synchronized Disk updateDiskData(Disk olddisk) throws AgentException, EIException
  {
    byte[] data = new byte[152];
    
    getSCSIDriveDevice(olddisk.getLogicalChannelNumber(), olddisk.getScsiID(), olddisk.getScsiLun(), data);
    olddisk.source=Tool.shiftByte(data,8);
    return olddisk;
  }

  private synchronized Channel updateChannelData(Channel oldchannel) throws AgentException, EIException
  {
    int verMaj=0, verMin=support348FW?3:2;
    byte[] data = new byte[132];
    if((oldchannel.getChannelMode()&0x0201)==0x01&&oldchannel.getChannelType()==Channel.Network){
      getChannelData(oldchannel.getLogicalChannelNumber(),2,verMaj,verMin,data);
    }else if(oldchannel.getChannelType()==Channel.DRIVE||oldchannel.getChannelType()==Channel.DrvRCC){
      getChannelData(oldchannel.getLogicalChannelNumber(),1,verMaj,verMin,data);
    }else{
      getChannelData(oldchannel.getPhysicalChannelNumber(),0,verMaj,verMin,data);
    }
    oldchannel.source=Tool.shiftByte(data,8);
    return oldchannel;
  }

  private synchronized LogicalDrive updateLogicalDriveData(LogicalDrive oldLd) throws AgentException, EIException
  {
    byte[] data = new byte[132];

		if(support347FW){
			getLogicalDrive347(oldLd.getId(),data);
		}else{
    	getLogicalDrive342(oldLd.getId(),data);
		}
    oldLd.source = Tool.shiftByte(data,8);
    
    //refresh partition's data
    updatePartitionData(oldLd, oldLd.getId());
    
    return oldLd;
  }

  private synchronized LogicalVolume updateLogicalVolumeData(LogicalVolume oldLv) throws AgentException, EIException
  {
    byte[] data =null;
		if(!support349FW){
			data = new byte[108];
    	getLogicalVolume(oldLv.getId(),data);
		}else{
			data = new byte[132];
    	getLogicalDrive347(oldLv.getId(),data);
		}
    oldLv.source = Tool.shiftByte(data,8);
    
    //refresh partition's data
    updatePartitionData(oldLv, oldLv.getId());
    
    return oldLv;
  }

  private synchronized PeripheralDevice updatePeripheralDeviceData(PeripheralDevice oldPeri) throws AgentException, EIException
  {
    byte[] outputData=new byte[28];
    getPeripheralStatusStructure(outputData);
    oldPeri.source=Tool.shiftByte(outputData,8);
    return oldPeri;
  }
  
  private synchronized IscsiIQN updateIscsiIQN(IscsiIQN oldIQN) throws AgentException, EIException
  {
    byte[] outputData=new byte[512];
    getISCSIHostAttribute(oldIQN.getId(),1,outputData);
    oldIQN.source=Tool.shiftByte(outputData,28);
    return oldIQN;
  }
  

  public synchronized void initPeripheralDevice()  throws AgentException,EIException
  {
    byte[] outputData=new byte[28];
    getPeripheralStatusStructure(outputData);
    PeripheralDevice peri=new PeripheralDevice(Tool.shiftByte(outputData,8), this);
    dataManager.addData(14, peri);
  }
  
  public synchronized void initWWNs() throws AgentException,EIException
  {
    Vector wwns=getHostLun_1(255,0,255);
    ArrayList WWNs = new ArrayList();
    for(Iterator i=wwns.iterator(); i.hasNext();){
  	  wwnObject entry=(wwnObject)i.next();
	    WWNs.add(entry);
	  }
	  dataManager.addData(DataManager.WWN, WWNs);
  }
}
