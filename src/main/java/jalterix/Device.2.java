package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.data.PAGE00;
import jalterix.data.PAGE21;
import jalterix.data.PAGE24;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import tool.Tool;

public class Device {

	//PAGE NO: {page, subpage, size}
	public static final int[][] CFG_PAGES = {
		{0,0,0x60},
		{1,8,0x78},
		{1,9,0x10},
	    {1,10,0x18},
		{2,1,0x18},
		{2,4,0x1C2},
		{3,1,0x18},
		{4,1,0x14},
		{5,1,0x18},
		{5,2,0x40},
		{6,1,0x18},
		{6,2,0x38},
		{6,9,0x100}
	};

	public int uid;
	public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap(new HashMap());
	public DataManager dataManager = new DataManager();
	public boolean support348FW = false;
	public boolean support361FW = false;
	Vector enclosure = new Vector();

	SlotOfEnclosure[][][] slotOfEnclosureMap;
	public String backplaneSN = "";
	
	public synchronized void initPage00() throws AgentException, EIException
	{
		int retry = 5;
		for (int i=0; i<Device.CFG_PAGES.length; i++){
			String page = "PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			String pageclass = "jalterix.data.PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			int size = Device.CFG_PAGES[i][2];
			byte[] data = new byte[size+12];
			if ( Device.CFG_PAGES[i][0] ==0 && Device.CFG_PAGES[i][1] == 0) {
				EIObject o = null;

				while (true) {
					try {
						this.getControllerConfiguration(Device.CFG_PAGES[i][0], Device.CFG_PAGES[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
						return;
					} catch (Exception e) {
						if ( e instanceof AgentException) {
							if ( retry-- <= 0){
								throw (AgentException)e;
							}
						}
						
						if ( e instanceof EIException) {
							if ( retry-- <= 0){
								throw (EIException)e;
							}
						}
					}	
				}
			}
		}	
	}
	
	public synchronized void initControllerPagesData() throws AgentException, EIException
	{
		for (int i=0; i<Device.CFG_PAGES.length; i++){
			String page = "PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			String pageclass = "jalterix.data.PAGE"+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1];
			int size = Device.CFG_PAGES[i][2];
			byte[] data = new byte[size+12];



			if (this.support361FW && Device.CFG_PAGES[i][0] == 2 && Device.CFG_PAGES[i][1] == 4 ) {

				try{
					data = new byte[20+Device.CFG_PAGES[i][2]];
					byte[] inBlock = new byte[4];
					inBlock[0] = 0;
					this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], inBlock,data);
					PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
					dataManager.addData(EIObject.class.getField(page).getInt(null),p24);
				}catch (Exception ex) {
					System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1]);
				}

			}else {
				if (Device.CFG_PAGES[i][0] == 2 && Device.CFG_PAGES[i][1] == 1) {
					int c = 0;
					try{
						for (; c < 2; c++){
							byte[] inBlock = new byte[4];
							inBlock[0] = (byte)c;
							this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], inBlock , data);
							if (c == 0 ){
								PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
								dataManager.addData(3, p21);
							}else {
								PAGE21 p21 =(PAGE21)dataManager.getEIObject(3);
								p21.setSource2( Tool.shiftByte( data, 12));
							}
						}
					}catch (Exception ex) {
						if (c == 0) {
							System.err.println("cannot get page21:" + c);
							ex.printStackTrace();
						}
					}
				}else{
					EIObject o = null;
					try{
						this.getControllerConfiguration( Device.CFG_PAGES[i][0],  CFG_PAGES[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
					}catch (Exception e) {
						System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+Device.CFG_PAGES[i][0]+Device.CFG_PAGES[i][1]);
					}
				}
			}
		}
	}

	public synchronized void initControllerPagesData(int[][] cfgPages) throws AgentException, EIException
	{
		for (int i=0; i<cfgPages.length; i++){
			String page = "PAGE"+cfgPages[i][0]+cfgPages[i][1];
			String pageclass = "jalterix.data.PAGE"+cfgPages[i][0]+cfgPages[i][1];
			int size = cfgPages[i][2];
			byte[] data = new byte[size+12];


			if (this.support361FW && cfgPages[i][0] == 2 && cfgPages[i][1] == 4 ) {

				try{
					byte[] inBlock = new byte[4];
					inBlock[0] = 0 ;
					Tool.setValue(inBlock,0,1,3);
					this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock,data);

					PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
					dataManager.addData(EIObject.class.getField(page).getInt(null),p24);
				}catch (Exception ex) {
					System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+cfgPages[i][0]+cfgPages[i][1]);
				}
			}else {
				if (cfgPages[i][0] == 2 && cfgPages[i][1] == 1) {
					int c = 0;
					try{
						for (; c < 2; c++){
							byte[] inBlock = new byte[4];
							inBlock[0] = (byte)c;
							this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock , data);
							if (c == 0 ){
								PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
								dataManager.addData(3, p21);
							}else {
								PAGE21 p21 =(PAGE21)dataManager.getEIObject(3);
								p21.setSource2(Tool.shiftByte( data, 12));
							}
						}
					}catch (Exception ex) {
						System.err.println("cannot get page21:" + c);
					}
				}else{
					try{
						this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], data);
						Class cl = this.getClass().getClassLoader().loadClass(pageclass);
						EIObject o = (EIObject)cl.newInstance();
						o.source = Tool.shiftByte( data,12);
						o.setDevice(this);
						dataManager.addData(EIObject.class.getField(page).getInt(null),o);
					}catch (Exception ex) {
						System.err.println("error page no("+Integer.toHexString(this.uid).toUpperCase()+"): "+cfgPages[i][0]+cfgPages[i][1]);
					}
				}
			}
		}
	}

	public synchronized HashMap getControllerPagesData(int[][] cfgPages) throws AgentException, EIException
	{
		HashMap pages = new HashMap();
		for (int i=0; i<cfgPages.length; i++){
			String page = "PAGE"+cfgPages[i][0]+cfgPages[i][1];
			String pageclass = "jalterix.data.PAGE"+cfgPages[i][0]+cfgPages[i][1];
			int size = cfgPages[i][2];
			byte[] data = new byte[size+12];


			Integer key = new Integer(cfgPages[i][0]*10+cfgPages[i][1]);
			try{
				if ( cfgPages[i][0] == 2 && cfgPages[i][1] == 4 ) {
					try{
						byte[] inBlock = new byte[4];
						inBlock[0] = 0 ;
						Tool.setValue(inBlock,0,1,3);
						this.getControllerConfiguration( cfgPages[i][0],  cfgPages[i][1], inBlock,data);
						PAGE24 p24 = new PAGE24(Tool.shiftByte( data,12),this);
						pages.put(key,p24);
					}catch (Exception ex) {
						ex.printStackTrace();
					}

				}else {


					this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], data);
					Class cl = this.getClass().getClassLoader().loadClass(pageclass);
					EIObject o = (EIObject)cl.newInstance();
					o.source = Tool.shiftByte( data,12);
					o.setDevice(this);
					pages.put(key,o);

					if (cfgPages[i][0] == 2 && cfgPages[i][1] == 1) {
						int c = 0;
						try{
							for (; c < 2; c++){
								byte[] inBlock = new byte[4];
								inBlock[0] = (byte)c;
								this.getControllerConfiguration(cfgPages[i][0], cfgPages[i][1], inBlock , data);
								if (c == 0 ){
									PAGE21 p21 = new PAGE21( Tool.shiftByte( data, 12),this);
									dataManager.addData(3, p21);
								}else {
									PAGE21 p21 =(PAGE21)dataManager.getEIObject(3);
									p21.setSource2(Tool.shiftByte( data, 12));
									dataManager.addData(3, p21);
								}
							}
						}catch (Exception ex) {
							if (c == 0) {
								System.err.println("cannot get page21:" + c);
								ex.printStackTrace();
							}
						}
					}
				}

			}catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (InstantiationException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}
		}
		return pages;
	}

	public synchronized void initAllChannels()  throws AgentException, EIException
	{
		int verMaj = 0;
		int verMin = 2;
		if (this.support348FW ) {verMin = 3;}

		PAGE00 p00 = this.getPage00();
		int tolCount = p00.getIntValue("totalchannelcount");
		int hostCount = p00.getIntValue("hostchannelcount");
		int driveCount = p00.getIntValue("drivechannelcount");
		ArrayList channels = new ArrayList();


		byte[] data = new byte[72+60];
		//get host channel
		for (int i=0; i<hostCount; i++){
			try{
				this.getChannelData(i, 2, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			Channel chl = new Channel(Tool.shiftByte( data,8),this);

			//keep only network channels in the matching mode
			if ( chl.getChannelType() == Channel.Network && (chl.getChannelMode() & 0x201) ==1 ) {
				channels.add(chl);
			}

		}
		//get device channel
		for (int i=0; i<driveCount; i++){
			try{
				this.getChannelData(i, 1, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			EIObject chl = new Channel(Tool.shiftByte( data,8),this);
			channels.add(chl);
		}
		//get all channels
		for (int i=0; i<tolCount; i++){
			try{
				this.getChannelData(i, 0, verMaj, verMin,data);
			}catch(EIException e) {continue;}
			Channel chl = new Channel(Tool.shiftByte( data,8),this);

			if ( (chl.getDriveHostMode() != Channel.DRIVE && chl.getChannelType() != Channel.DrvRCC) ||
				(chl.getDriveHostMode() != Channel.HOST && chl.getChannelType() == Channel.Network) ) {

				channels.add(chl);
			}
		}
		dataManager.addData(10, channels);

		
	}


	//JBOD编号和对应空框编号的设定
	public void setJBODAndEnclosure() {
		ArrayList JBODs = new ArrayList();
		int i2cTotal = 0;
		int sesTotal = 0;
		enclosure.clear();

		HashMap DCs = new HashMap();
		HashMap DRCs = new HashMap();

		ArrayList chls = dataManager.getEIObjects(10);
		Iterator i = chls.iterator();
		while (i.hasNext()) {
			Channel ch = (Channel)i.next();
			if (ch.isDrive()) {
				DCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
			}
			if (ch.isDriveRCC()) {
				DRCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
			}
		}
		Set units = SAFTEDevices.keySet();
		Iterator i3 = units.iterator();
		while (i3.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit)i3.next();
			if (unit.typeCode == 3) {
				i2cTotal++;
			}else if (unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0) {
				sesTotal++;
			}

		}

		Iterator i4 = units.iterator();
		while (i4.hasNext()) {
	     int serviceledlu = -1;
		 SAFTEUnit unit = (SAFTEUnit)i4.next();
		 if (unit.typeCode == 2 && unit.I2CIndex == 0) {
			 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
			 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));

			 ArrayList serviceled = new ArrayList();
			 Iterator j = devices.iterator();
			 while (j.hasNext()){
				 SAFTEDevice dev = (SAFTEDevice)j.next();
				 if (dev.typeCode == 12) {
					 if (dev.deviceString.indexOf("Service LED") >= 0 ) {
						 serviceledlu = dev.descriptor;
					 }
				 }
			 }
		 }
		 //SES及,单个和多个JBOD
		 //SES
		 if ((unit.typeCode == 3 && unit.I2CIndex == 0) ||
			(i2cTotal == 0 && unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0 && unit.SESIndex == 0)) {
			 enclosure.add("0");
			 enclosure.add("0");
			 enclosure.add(unit.logicalUnitIDString.trim());

			 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
			 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));
			 ArrayList slots = new ArrayList();

			 int enclosureId = -1;
			 Iterator j = devices.iterator();
			 while(j.hasNext()) {
				 SAFTEDevice dev = (SAFTEDevice) j.next();
				 if (dev instanceof Slot) {
					 Slot s = (Slot) dev;
					 if (enclosureId == -1) {
						 enclosureId = s.deviceID / 16;
					}
					if (DCs.get(new Integer(s.channelNum)) != null || DRCs.get(new Integer(s.channelNum)) != null) {
						slots.add(s);
					}
				}
			}
			enclosure.add(slots);
			enclosure.add(new Integer(enclosureId));

			j = devices.iterator();
			while (j.hasNext()) {
				SAFTEDevice dev = (SAFTEDevice) j.next();
				if (dev.typeCode == 12) {
					if (dev.deviceString.indexOf("Service LED") >= 0) {
						if (serviceledlu == -1) {
							enclosure.add(new String(Integer.toString(dev.
									descriptor)));
						}
						else {
							enclosure.add(new String(Integer.toString(
									serviceledlu)));
						}
					}
				}
			}
			backplaneSN = unit.SN;

		 }
			 //JBOD
			 else if ((unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0) ||
						(unit.typeCode == 3 && unit.I2CIndex > 0)) {
						 Vector v = new Vector();
						 v.add(new Integer(unit.channelNum));
						 v.add(new Integer(unit.deviceID));
						 v.add(unit.logicalUnitIDString.trim());

						 CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
						 devices.addAll((CopyOnWriteArrayList)SAFTEDevices.get(unit));

						 ArrayList slots = new ArrayList();
						 Iterator j = devices.iterator();
						 while(j.hasNext()) {
							 SAFTEDevice dev = (SAFTEDevice) j.next();

							  if (dev instanceof Slot) {
								  Slot s = (Slot) dev;
								  slots.add(s);
							 }
						}

					   v.add(slots);
					   v.add(new Integer(unit.enclosureID));
					   j = devices.iterator();
					   while(j.hasNext()){
						   SAFTEDevice dev = (SAFTEDevice)j.next();
						   if ( dev.typeCode == 12){
							   if (dev.deviceString.indexOf("Service LED") >= 0){
								   v.add(new String(Integer.toString(dev.descriptor)));
							   }
						   }
					   }
					   JBODs.add(v);
					}

	     }

	     Object[] array = JBODs.toArray();
	     Arrays.sort(array, new Comparator(){
	       public int compare(Object o1, Object o2){
	         int c1 = ((Integer)((Vector)o1).get(0)).intValue();
	         int c2 = ((Integer)((Vector)o2).get(0)).intValue();
	         int i1 = ((Integer)((Vector)o1).get(1)).intValue();
	         int i2 = ((Integer)((Vector)o2).get(1)).intValue();
	         if (c1 == c2) return i1-i2;
	         return c1-c2;
	      }
	    });
	    JBODs.clear();
	    JBODs.addAll(Arrays.asList(array));
	    dataManager.addData(DataManager.JBOD, JBODs);
	}

	public class SlotInfor {
		public int chl;
		public int id;
		public SlotInfor(int chl, int id){
			this.chl = chl;
			this.id = id;
		}
	}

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
	public Vector getSlotOfEnclosureByDisk(Disk disk) {
		Vector rc = new Vector();
		if (disk.isSESDevice()) {
			Iterator units = SAFTEDevices.keySet().iterator();
			while (units.hasNext()) {
				SAFTEUnit unit = (SAFTEUnit) units.next();
				if (disk.getPhysicalChannelNumber() == unit.channelNum &&
					disk.getScsiID() == unit.deviceID) {
					rc.add(new String(String.valueOf(unit.enclosureID)));
					rc.add(new String(String.valueOf(unit.deviceID)));
					rc.add(new String(String.valueOf(disk.getSlotNumber())));
					break;
				}
			}
			return rc;
		}
		int slotNum = disk.getSlotNumber();
		for (int i = 0; i < this.slotOfEnclosureMap.length; i++) {
			for (int j = 0; j < this.slotOfEnclosureMap[i].length; j++) {
				for (int k = 0; k < this.slotOfEnclosureMap[i][j].length;
					 k++) {
					if (this.slotOfEnclosureMap[i][j][k] != null) {
						if (this.slotOfEnclosureMap[i][j][k].slotNum == slotNum) {
							rc.clear();
							rc.add(new String(String.valueOf(this.
									slotOfEnclosureMap[i][j][k].
									enclosureId)));
							rc.add(new String(String.valueOf(this.
									slotOfEnclosureMap[i][j][k].deviceId)));
							rc.add(new String(String.valueOf(slotNum)));
							break;
						}
					}
				}
			}
		}
		return rc;
	}
	public Vector getSlotOfEnclosure(int logicalChlNum, int scsiId){
		return getSlotOfEnclosureByDisk(this.getDiskObject(logicalChlNum, scsiId));
	}
	
	
	
	
}
