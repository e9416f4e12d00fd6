package jalterix.message;

import tool.Tool;

public class CreateGeneralTargetCmd {
	
	public static final int CMDHEAD=4;
	public static final int RSPHEAD=8;
	/*
	 * 1 - GeneralUpdate Sequence Number 	=>
	 *	GeneralUpdateEntry structure 
	 *	Qualifier=0;
	 *  Set=0;
	 *  Command=0x11;(17)
	 *  DataLength=0x0000=>0x0000 0000 0000 00000;
	 *  ---data block
	 *  GenStatus=0xFF;
	 *  reserved=0xFF;
	 *  GenRSN=0xFF;
	 */
	public byte[] getGeneralUpdateSeqNum(){
		byte[] rc=new byte[8];
		
		this.setHead(rc, 0, 0, 0x11);
		
		return rc;
	}
	/*
	 * 2 - Get Target Configuration Descriptor Identifier List 	=>
	 * 	TargetConfigurationType Structure(Data format)
	 * 	Qualifier=0;
	 * 	Set=1;
	 * 	Command=0x12(18);
	 * 	Target Configuration Type;
	 */
	public byte[] getTargetConfiguration(int type){
		byte[] rc=new byte[8];
		
		this.setHead(rc, 0, 1, 0x12);
		rc[6]=(byte)type;
				
		return rc;
		
	}
	/*
	 * 2.1 - Logical Unit Descriptor Identifier List 	=>
	 * 	LogicalUnitDescriptorType<!--Short Format-->
	 * Short Format=>(data)
	 * 	Qualifier=0;
	 * 	Set=1;
	 * 	Command=0x21(33);
	 * 	LogicalUnitFlags=8(string)/1(Int)
	 * 	LogicalUnitIndex=LogicalUnit Index: 0~1023/
	 * 	Long_Format_IND=0;
	 */
	public byte[] getLogicalUnitDescriptor(int type,int classQualifier){
		
		byte[] rc=new byte[12];
		
		this.setHead(rc, 0, 1, 0x21);
		rc[6]=(byte)type;
		Tool.setValue(rc, classQualifier, 8, 2);
		return rc;
	}
	/*
	 * 2.2 - Device Descriptor Identifier List 	=>
	 * DeviceDescriptorType
	 * Qualifier=0
	 * Set=1;
	 * Command=0x29(41);
	 * LogicalUnitFlags=8(string)/1(Int);
	 * UnitDescriptorIdentifier = CtrlrIndex|ChannelIndex|DeviceIndex|DeviceIndex|DeviceMultiLUNIndex;
	 */
	public byte[] getDeviceDescriptor(int type,int unitDescriptor){
		byte[] rc=new byte[16];
		this.setHead(rc, 0, 1, 0x29);
		rc[6]=(byte)type;
		Tool.setValue(rc, unitDescriptor, 8, 4);;
		return rc;

	}
	/*
	 * 3.1 - Logical Unit Configuration Descriptor 	=>
	 *  LogicalUnitConfigurationType
	 *  Qualifier=0;
	 *  Set=1;
	 *  Command=0x22(34);
	 *  LogicalUnitFlags=8(string)/1(Int);
	 *  LogicalUnitIndex=LogicalUnit Index:0~1023
	 */
	public byte[] getLogicalUnitConfiguration(int type,int descriptor){
		byte[] rc=new byte[12];
		this.setHead(rc, 0, 1, 0x22);
		rc[6]=(byte)type;
		Tool.setValue(rc, descriptor, 8, 4);;
		return rc;
	}
	/*
	 * 3.2 - Device Configuration Descriptor 	=>
	 *  DeviceConfigurationType 
	 *  => Data:
	 *   Qualifier=0
     *   Set=1
     *   Command=0x2a(42)
     *   DeviceFlags=8/1
     *   Unit Descriptor Identifier =CtrlrIndex|ChannelIndex|DeviceIndex|DeviceMultiLUNIndex
	 */
	public byte[] getDeviceConfiguration(int type,int descriptor){
		byte[] rc=new byte[12];
		
		this.setHead(rc, 0, 1, 0x2a);
		rc[6]=(byte)type;
		Tool.setValue(rc, descriptor, 8, 4);
		return rc;
    }
    /*3.2.1
     *DeviceConfigurationFruIdFormat
     *Data:
     * Qualifier=0;
     * set=1;
     * cmd=2a|42;
     * devWWN=8/1
     * Max Length=
     * Slot header byte 0=
     */
    public byte[] getDeviceConfigurationFruId(int type,int descriptor,int maxLen,int offset){
        byte[]rc=new byte[20];
        this.setHead(rc, 0, 1, 0x2a);
        rc[6]=(byte)type;
        Tool.setValue(rc, descriptor, 8,4);
        Tool.setValue(rc, maxLen, 12, 4);
        Tool.setValue(rc, offset, 16, 4);//slot header byte 0
        return rc;
    }
    /*3.2.1
     *DeviceConfigurationFruIdFormat(OEM Specific)
     *Data:
     * Qualifier=0;
     * set=1;
     * cmd=2a|42;
     * devWWN=8/1
     * Max Length=
     *SlotHeader:
     * 1B->BoardLocation.-0(u4 Location+u4 OEM Specific 1)
     * 1B->BoardNumber.
     * FormatType(2B)+BoardNumberLength.
     * Slot header bute 0
     */
    public byte[] getDeviceConfigurationFruId_OEM(int type,int descriptor,int maxLen,int FruIdType,int offset){
        byte[]rc=new byte[20];
        this.setHead(rc, 0, 1, 0x2a);
        rc[6]=(byte)type;
        Tool.setValue(rc, descriptor, 8,4);
        Tool.setValue(rc, maxLen, 12, 2);
        Tool.setValue(rc, FruIdType<<15,14,2);
        Tool.setValue(rc, offset, 16, 4);
        return rc;
    }
    /* 4 - Set Device Non-Volatile Configuration =>
     * DeviceConfigurationParameterType structure (Data Format)
     */
     public byte[] setDeviceConfiguration(int type,int descriptor,int index,long value){
         byte[]rc=new byte[24];
         /** 
          * Qualifier=0;
          * Set=1;
          * Command=0x2B|43;
          * DataLength=8|0x0008=0000 0000 0000 1000b
          */
          this.setHead(rc, 0, 1, 0x2b);
          rc[6]=(byte)type;
          Tool.setValue(rc, descriptor, 8,4);

          //PersonalityAttributeIndex|PersonalityModeMask|DeviceConfigurationParameters|DeviceConfigurationParameterLength
          Tool.setValue(rc, 8, 12, 2);
          Tool.setValue(rc, index, 16, 4);
          Tool.setValue(rc, value, 20, 4);//New Value.
          
          return rc;
     }

    /**
     * 4.1 Write  Personality Attributes =>
     * DeviceConfigurationParameterType structure
     */
     public byte[] setDeviceConfigurationModeValue(int type,int descriptor,int index,int mask,long value){
         byte[] rc=new byte[28];
         /**Qualifier=0;
          * Set=1;
          * Command=0x2B|43;
          * DeviceFlags=8/1;
          * UnitDescriptorIdentifier= CtrlrIndex|ChannelIndex|DeviceIndex|DeviceollNPIGB;
          * parameterlist=0000 0000 0000 1100;
          * Personality Attribute Index=PAIndex;
          * Personality Mode Mask= Personality Mode Mask for Read:0|1;
          * =>PMM for write=2;
          * Parameter Value=value;
         */
         this.setHead(rc, 0, 1, 0x2b);
         rc[6]=(byte)type;
         Tool.setValue(rc, descriptor, 8,4);
         Tool.setValue(rc, 12, 12, 2);
         Tool.setValue(rc, index, 16, 4);
         Tool.setValue(rc, mask, 20, 4);
         Tool.setValue(rc, value, 24, 4);//New Value.
         return rc;
     }
     /**
      * 4.2 Write Device Configuration Fruid
      * DeviceConfiguratrionsParameterType
      * DeviceConfiguration ParameterlistLength=(2B)000C
      * NumbersOflStructuredBytes=
      */
      public byte[] setDeviceConfigurationFruId(int type,int descriptor,int FruIdLen){
          byte[] rc=new byte[20];
          /**
           * Qualifier=0;
           * set=1;
           * Command=2BH=>0010 1011b
           * DeviceFlags=08H|01H ,8/1
           * DeviceConfigurationParameters=00 00 00 00h
           * NumberOf lnputBytes =Length of FruldDataBlock.
           * =>00 00 00 00h
           * NumbersOfStructureBytes=0
           * DeviceConfigurationParameters=
           *  00 00 00 0c
           *  00 00 00 FFh
           *  000000FFh/00000000h.
           * 00 00 00 FFh/00000000h.
           */
          this.setHead(rc, 0, 1, 0x2b);
          rc[6]=(byte)type;
          Tool.setValue(rc, descriptor, 8,4);//deviceTargetFlag:8/1 UnitDescriptorIdentifier:CtrlrIndex|ChannelIndex| DeviceIndex | DeviceMultiLUNIndex .
          Tool.setValue(rc, 0, 12,4);//ParameterListLength:<<8
      
          Tool.setValue(rc, FruIdLen, 16, 4);//numberOflnputFruldBytes
          return rc;
      }
      
      public byte[] setDeviceConfigurationFruId(int type,int descriptor,byte[] FruId){
          byte[] rc=new byte[20+FruId.length];
          this.setHead(rc, 0, 1, 0x2B);
          // Qualifier=0;
          // Set=1;
          // Cmd=2bH
          //devTargetFlags= 8:1| Unit Descriptor Identifier =CtrIIndex|ChannelIndex|DevicedlND|DeviceldML UNIndex
          rc[6]=(byte)type;
          Tool.setValue(rc, descriptor, 8,4);
          //deviceConfiguratrionsParameterType
          Tool.setValue(rc, FruId.length, 12,4);//DeviceConfigurationParameterlistLen:<<8
          Tool.setValue(rc, 0, 16,4);//FruIdSlotStructureSize
              Tool.setValue(rc, FruId, 20,FruId.length);
          //NumberOflnputStructureBytes,FruId[n]
          return rc;
      }
      
      
      
    /**
     * 5 - GET DEVICE_STATUS => DeviceStatusEntryType
     * maxPersonalityAttributes >=2
     * maxFruldSlots>=1
     */
    public byte[] getDeviceStatus(int descriptor,byte dataFormatRevMaj,byte dataFormatRevMin){
        byte[] rc=new byte[12];
        /**
         * command=0x2C
         * DataLength=8|0008 => 0000 0000 0000 1000b
         * DataFormatRevisionMajor | Dataformatrevisionminor|maxPersonalityAttributes|maxFruldslots
         * DeviceStatus(Out)=>>
         * DataFormatRevMajor|DataFormatRevMinor|ActualAttributes|ActualSlots|
         * PA(Personality Attributes) Structure Bytes
         * 1.Personality Attribute Index				Index
         * 2-3 Personality Modes Supported				[32:1]
         * 4-5 Reserved
         * 6-7 Personality Mode Threshold Values		[2:0][3:1]
         * 8-n Vendor (Personality Mode Descriptions)	[3:2]
         */
        this.setHead(rc, 0, 1, 0x2C);
        //devTargetFlags= 8:1| Unit Descriptor Identifier =CtrlIndex|ChannellndexlDeviceIndex|DeviceMultiLUNIndex
        rc[4]=dataFormatRevMaj;
        rc[5]=dataFormatRevMin;
        rc[6]=2;//maxPersonalityAttributes
        rc[7]=1;//maxFruIdSlots
        Tool.setValue(rc, descriptor, 8,4);
        return rc;
    }
    private void setHead(byte[] data,int qualifier,int set,int cmd){
    	Tool.setValue(data, qualifier, 0, 2);
    	data[2]=(byte)set;
    	data[3]=(byte)cmd;
    }
   
    
}
