/*
 * Holds one iSCSI host attribute record decoded from a list of code/length/data entries. The first
 * constructor has device create or edit the record, takes the record id from the first 4 bytes of
 * the reply, and fetches the full record into a 512-byte buffer. It then decodes it and adds
 * itself to the data manager's ISCSI_IQN list. setAttriData repeats the edit, fetch and decode
 * steps for an existing id but does not register again. The other constructor decodes a buffer the
 * caller already holds. Both decode paths share jbInit.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.LinkedHashMap;

import tool.Tool;

public class IscsiIQN extends EIObject {

    int id;
    String hostIQN="";
    String userName="";
    String userPwd="";
    String targetName="";
    String aliasName="";
    String targetPwd="";
    String Ip = "";
    String hexIdString = "";
    String netMask = "";
    int tolNoOfAttri;

    public IscsiIQN(int id,LinkedHashMap attriMap,Device device) throws AgentException,EIException{
          // The edit on the device runs inside the super call, before any field is set. If it
          // throws, the exception propagates and nothing is registered.
          super(device.createOrEditISCSIHostAttribute(id,attriMap),410,"iscsiIQN.def",device);
          // This id selects the record to fetch; jbInit overwrites it if the fetched record
          // carries attribute 0x01.
          this.id = Tool.getInt(source,0,4);
          hexIdString = Tool.getHexBytesString(source,0,4);
          byte [] output = new byte [512];

         device.getISCSIHostAttribute(this.id,1,output);
         // The attribute list is decoded from offset 0 of the buffer that Tool.shiftByte returns
         // for output and 28.
         this.source = Tool.shiftByte(output,28);
          jbInit(0);
          // Registration happens only here, so later calls to setAttriData do not add duplicates
          // to the list.
          device.dataManager.getEIObjects(DataManager.ISCSI_IQN).add(this);
     }
     public void setAttriData(LinkedHashMap attriMap,Device device) throws AgentException,EIException{
         device.createOrEditISCSIHostAttribute(this.id,attriMap);
         byte [] output = new byte [512];
         device.getISCSIHostAttribute(this.id,1,output);
         this.source = Tool.shiftByte(output,28);
         jbInit(0);
     }
    public IscsiIQN(byte [] source,Device device,int tolNoOfAttri){
        super(source,410,"iscsiIQN.def",device);
        jbInit(tolNoOfAttri);
     }

     /**
      * Each attribute has a 1-byte code at offset and a 2-byte length at offset+2, with the data
      * starting at offset+4. For example, code 0x02 with length 10 at offset 0 has data at bytes
      * 4–13, and the next attribute starts at 14.
      */
     private void jbInit(int tolNoOfAttri){
         // A count of 0 means 9 attributes; the device-backed paths always pass 0.
         this.tolNoOfAttri = (tolNoOfAttri==0)?9:tolNoOfAttri;
         int attriCode = 0;
         int attriDataLength = 0;
         byte [] data=null;
         int offset = 0;
         for (int i=0;i<this.tolNoOfAttri;i++){
             attriCode = Tool.getInt(this.source,offset,1);
             attriDataLength=Tool.getInt(this.source,2+offset,2);
             data = Tool.getByte(this.source,4+offset,attriDataLength);
                 switch(attriCode){
                         case 0x01:
                             // The id takes every data byte, so the attribute length sets its
                             // width.
                             this.id = Tool.getInt(data,0,data.length);
                             hexIdString = Tool.getHexBytesString(data,0,data.length);
                             break;
                         case 0x02:
                             this.hostIQN = new String(Tool.getByte(data,0,data.length));
                             break;
                         case 0x03:
                             this.Ip =  Tool.getIPString(data,0);
                             break;
                         case 0x04:
                             this.netMask = Tool.getIPString(data,0);
                             break;
                         case 0x05:
                             this.aliasName = new String(Tool.getByte(data,0,data.length));
                             break;
                        case 0x11:
                             this.targetName =   new String(Tool.getByte(data,0,data.length));
                             break;
                        case 0x12:
                             this.targetPwd = new String(Tool.getByte(data,0,data.length));
                             break;
                        case 0x13:
                             this.userName = new String(Tool.getByte(data,0,data.length));
                             break;
                        case 0x14:
                             this.userPwd= new String(Tool.getByte(data,0,data.length));
                             break;
                   }

                  // Codes without a case are skipped but still advance the offset, which keeps the
                  // next entries aligned.
                  offset = offset+4+attriDataLength;
             }
      }
      public void delMe() throws AgentException, EIException{
          device.deleteIscsiIQN(this);
      }
      public int getTolNoOfAttri(){
          return this.tolNoOfAttri;
      }
      public String getHexIdString(){
          return this.hexIdString;
      }
      public int getId(){
          return this.id;
      }
      public String getHostIQN(){
          return this.hostIQN;
      }
      public String getIp(){
          return this.Ip;
      }
      public String getNetMask(){
          return this.netMask;
      }
      public String getUserName(){
          return this.userName;
      }
     public String getUserPassword(){
          return this.userPwd;
      }
      public String getTargetName(){
          return this.targetName;
      }
      public String getAliasName(){
          return this.aliasName;
      }
      public String getTargetPassword(){
          return this.targetPwd;
      }
      /**
       * Returns the internal buffer itself, so writes by the caller change this object's source.
       */
      public byte [] getSource(){
          return this.source;
      }
}
