/*
 * Wraps one raw event record, a 24-byte header followed by a body, and exposes its fields. The
 * constructor copies the bytes and reads the type byte at index 24. For type 0x7f it follows a
 * two-byte offset stored in the body to the real type byte, and keeps that offset so every body
 * accessor shifts by it. The header fields go into evtTime, and the message text comes from
 * EvtMsgCompose, using either the agent's handler or one passed in directly. Table rows, date and
 * time strings, and appendEvtString all work from evtTime, evtString and the private byte copy.
 */
package jalterix.event;

import jalterix.Agent;
import jalterix.data.EIObject;

import java.text.SimpleDateFormat;
import java.util.Vector;

import tool.Tool;

/**
 * class Event : represent evt
 *
 */
public class Event  extends EIObject{
    public static final int CONTROLLER_EVENT=0X01;
    public static final int DRIVE_EVENT=0X11;
    public static final int CHANNEL_EVENT=0X12;
    public static final int LOGICAL_DRIVE_EVENT=0X21;
    public static final int SYSTEM_EVENT=0X3F;
    /**
     * Header size in bytes. The body's type byte sits at exactly this index, and every body
     * accessor adds it to its position.
     */
    public static final int HEADLEN=24;
    Agent agent;
    byte[] source;
    public boolean newMark=false;
    public int evtType;
    public long index;
    public String evtString;
    public EventTime evtTime=new EventTime();
    /**
     * Extra shift into the body for redirected 0x7f events. It stays 0 otherwise, so accessors
     * read directly after the header.
     */
    int offset=0;
    public Object target=null;
    /**
     * The agent must be non-null, because parseHead reads its device UID, ip and evtParsing. The
     * source is cloned, so appendEvtString edits only this event's own copy.
     */
    public Event(byte[] source, Agent agent,long index) {

        this.index=index;
        this.agent=agent;
        this.source=(byte[])source.clone();

        evtType=Tool.getInt(source,HEADLEN,1);
        // type 0x7f: the real event type lies further on, at the offset stored in the body
        if (evtType==0x7f){
            // The two bytes at header+6 are accepted only when 0 <= off < length-24. For example,
            // a 100-byte record accepts 0..75. Otherwise offset stays 0 and evtType stays 0x7f.
            int off=Tool.getInt(source,HEADLEN+6,2);
            if (isBodyOffset(source,off)){
                offset=off;
                evtType=Tool.getInt(source,HEADLEN+offset,1);
            }
        }
        // Runs after agent is set, because parseHead dereferences it.
        parseHead();

    }
    /**
     * Agent-free variant. It fills the same header fields as parseHead except serial and ip, and
     * it composes the message with the given handler. Any exception leaves an empty message.
     */
    protected Event(byte[] source,EventHandler evtParsing, long index) {

        this.index=index;
        this.source=(byte[])source.clone();

        evtType=Tool.getInt(source,HEADLEN,1);
        if (evtType==0x7f){
            int off=Tool.getInt(source,HEADLEN+6,2);
            if (isBodyOffset(source,off)){
                offset=off;
                evtType=Tool.getInt(source,HEADLEN+offset,1);
            }
        }
        evtTime.state   =Tool.getInt(source,0,1);
        evtTime.severity=Tool.getInt(source,1,1);
        evtTime.proMaj  =Tool.getInt(source,2,1);
        evtTime.proMin  =Tool.getInt(source,3,1);
        evtTime.controllerIndex=Tool.getLong(source,4,4);
        evtTime.source  =Tool.getInt(source,12,2);
        evtTime.year    =Tool.getInt(source,16,2);
        evtTime.month   =Tool.getInt(source,18,1);
        evtTime.day     =Tool.getInt(source,19,1);
        evtTime.hour    =Tool.getInt(source,20,1);
        evtTime.minute  =Tool.getInt(source,21,1);
        evtTime.second  =Tool.getInt(source,22,1);
        try{
            evtString=evtParsing.EvtMsgCompose(source,HEADLEN,evtTime);
        }catch(Exception e){
            evtString="";
        }
    }
    protected Event(){
    }
    /**
     * True when off points at a byte inside the body, so reading at HEADLEN+off stays within the
     * array.
     */
    private static boolean isBodyOffset(byte[] data,int off){
        return off>=0 && off<data.length-HEADLEN;
    }
    /**
     * Columns are severity number, date, time and message. toTableVector puts the index in front
     * of these.
     */
    public Vector toMiniTableVector(){
        Vector rc=new Vector();
        String date=getDate();
            String time=getTime();

        rc.addElement(new Integer(evtTime.severity));
        rc.addElement(date);
        rc.addElement(time);
        rc.addElement(evtString);
        return rc;
    }

    @Override
    public Vector toTableVector(){
        Vector rc=new Vector();
        String date=getDate();
            String time=getTime();

        rc.addElement(new Long(this.index));
        rc.addElement(new Integer(evtTime.severity));
        rc.addElement(date);
        rc.addElement(time);
        rc.addElement(evtString);

        return rc;
    }
    /**
     * Columns are index, severity, resolved type (after any 0x7f redirection), epoch milliseconds
     * and message.
     */
    public Vector toTableVector2(){
        Vector rc=new Vector();

        rc.addElement(new Long(this.index));
        rc.addElement(new Integer(evtTime.severity));
        rc.addElement(new Integer(this.evtType));
        rc.addElement(new Long(getTimeInMillSecs()));

        rc.addElement(evtString);
        return rc;
    }
    public long getTimeInMillSecs(){
        long rc=0;
        // Parsed in the default time zone with SimpleDateFormat's default lenient parsing. A
        // failure prints the trace and returns 0.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try{
            rc=sdf.parse(getDate()+" "+getTime()).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return rc;
    }

    public long getControllerEvtIndex(){
        return Tool.getLong(source,4,4);
    }
    public String getDate(){
        // The year is left unpadded, while the month and day are padded to two digits.
        return evtTime.year+"/"+twoDigit(evtTime.month)+"/"+twoDigit(evtTime.day);
    }
    public String getTime(){
        return twoDigit(evtTime.hour)+":"+twoDigit(evtTime.minute)+":"+twoDigit(evtTime.second);
    }
    /**
     * Severity values 1, 2 and 3 map to names. Any other value yields an empty string.
     */
    public String getSeverity(){
        String rc="";
        switch (evtTime.severity){
            case 1: rc="Notification"; break;
            case 2: rc="Warning"; break;
            case 3: rc="Critical"; break;
        }
        return rc;
    }

    private String twoDigit(int num){
        // Values below 10 gain a leading zero, so 7 gives "07" and 12 gives "12".
        String rc=num>9? String.valueOf(num):"0"+num;
        return rc;
    }
    /**
     * Header layout: state at byte 0, severity at 1, protocol major and minor at 2-3, controller
     * index at 4-7, source at 12-13, year at 16-17, and month through second at 18-22. A failure
     * in message composition leaves evtString empty.
     */
    public void parseHead(){
        evtTime.serial  =agent.getDeviceUID();
        evtTime.state   =Tool.getInt(source,0,1);
        evtTime.severity=Tool.getInt(source,1,1);
        evtTime.proMaj  =Tool.getInt(source,2,1);
        evtTime.proMin  =Tool.getInt(source,3,1);
        evtTime.controllerIndex=Tool.getLong(source,4,4);
        evtTime.source  =Tool.getInt(source,12,2);
        evtTime.year    =Tool.getInt(source,16,2);
        evtTime.month   =Tool.getInt(source,18,1);
        evtTime.day     =Tool.getInt(source,19,1);
        evtTime.hour    =Tool.getInt(source,20,1);
        evtTime.minute  =Tool.getInt(source,21,1);
        evtTime.second  =Tool.getInt(source,22,1);
        evtTime.ip      =agent.ip;
        try{
            evtString=agent.evtParsing.EvtMsgCompose(source,HEADLEN,evtTime);
        }catch(Exception e){
            evtString="";
        }


   }
    public static Event getEvent(byte[] source,Agent agent,long index){
        Event rc=null;
        rc=new Event(source,agent,index);
        return rc;
    }
    public static Event getEvent(byte[] source,EventHandler parsing,long index){
        Event rc=null;
        rc=new Event(source,parsing,index);
        return rc;
    }
    /**
     * Each accessor group assumes its own body layout, and nothing here checks evtType against it.
     * LD_isLV tests the top bit of body byte 3.
     */
    public boolean LD_isLV(){return Tool.getInt(source,HEADLEN+3+offset,1)>>7==1;}
    public int LD_getLDId(){return Tool.getInt(source,HEADLEN+4+offset,4);}
    public int LD_getLogicalChlNum(){return Tool.getInt(source,HEADLEN+12+offset,1);}
    public int LD_getScsiID(){return Tool.getInt(source,HEADLEN+13+offset,1);}
    public int LD_getScsiLun(){return Tool.getInt(source,HEADLEN+14+offset,1);}
    public int LD_getCode(){return Tool.getInt(source,HEADLEN+8+offset,1);}
    public int LD_getModifier(){return Tool.getInt(source,HEADLEN+9+offset,1);}
    /**
     * The subcode is the low three bits of the modifier byte. The extcode is that byte shifted
     * right by 6.
     */
    public int LD_getSubcode(){return Tool.getInt(source,HEADLEN+9+offset,1)&0x07;}
    public int LD_getExtcode(){return Tool.getInt(source,HEADLEN+9+offset,1)>>6;}

    public int Drive_getLDId(){return Tool.getInt(source,HEADLEN+ 4+offset,4);}
    public int Drive_getLogicalChlNum(){return Tool.getInt(source,HEADLEN+ 8+offset,1);}
    public int Drive_getAlterLogicalChlNum(){return Tool.getInt(source,HEADLEN+21+offset,1);}
    public int Drive_getScsiID(){return Tool.getInt(source,HEADLEN+ 9+offset,1);}
    public int Drive_getAlterScsiID(){return Tool.getInt(source,HEADLEN+22+offset,1);}
    public int Drive_getScsiLun(){return Tool.getInt(source,HEADLEN+10+offset,1);}
    public int Drive_getCode(){return Tool.getInt(source,HEADLEN+12+offset,1);}

    public int Host_getCode(){return Tool.getInt(source,HEADLEN+ 8+offset,1);}

    public int Controller_getCode(){return Tool.getInt(source,HEADLEN+ 4+offset,1);}
    public int Controller_getModifier(){return Tool.getInt(source,HEADLEN+8+offset,1);}

    public int Gene_getUnitDescriptor(){return Tool.getInt(source,HEADLEN+ 4+offset,4);}
    public int Gene_getDeviceDescriptor(){return Tool.getInt(source,HEADLEN+ 8+offset,4);}
    public int Gene_getDeviceType(){return Tool.getInt(source,HEADLEN+16+offset,2);}
    public int Gene_getDeviceDependCode(){return Tool.getInt(source,HEADLEN+18+offset,1);}
    public int Gene_getEvtCodeModify(){return Tool.getInt(source,HEADLEN+28+offset,2);}
    public int Gene_getNewDeviceDependStateMap(){return Tool.getInt(source,HEADLEN+32+offset,2);}
    public int Gene_getOriDeviceDependStateMap(){return Tool.getInt(source,HEADLEN+34+offset,2);}
    public int Gene_getExtraDeviceDependStateMap(){return Tool.getInt(source,HEADLEN+36+offset,2);}
    /**
     * Reads the same byte and top bit that LD_isLV tests.
     */
    public int Event_getSource(){ return Tool.getInt(source,HEADLEN+3+offset,1)>>7;}
    /**
     * Returns the internal copy itself, so writes through it change this event.
     */
    public byte[] getSourceByte(){return source;}

    /**
     * Acts only when the raw type byte is 0x7f, checked directly rather than through evtType. The
     * text length is read from body bytes 8-9 and its offset from bytes 10-11.
     */
    public void appendEvtString(String appd){
        if (Tool.getInt(source,HEADLEN,1) == 0x7f){
           int slen = Tool.getInt(source,HEADLEN+8,2);
           int soffset = Tool.getInt(source,HEADLEN+10,2);
           // An out-of-range text offset leaves both the bytes and evtString unchanged.
           if (soffset < 0 || soffset > source.length - HEADLEN)
              return;
           if (slen < 0)
              slen = 0;
           // The read is clamped to the array. For example, with 100 bytes and soffset 40, at most
           // 36 bytes are read.
           if (slen > source.length - HEADLEN - soffset)
              slen = source.length - HEADLEN - soffset;
           String old = new String(Tool.getByte(source,HEADLEN+soffset,slen)).trim();

           evtString = old + appd;

           // The stored length is the full new string length, even when the copy below has to be
           // cut short to fit.
           Tool.setValue(source, evtString.length(), HEADLEN + 8, 2);
           int copyLen = evtString.length();
           // With the same 36-byte room, a 50-character result copies only 36 bytes.
           if (copyLen > source.length - soffset - HEADLEN)
              copyLen = source.length - soffset - HEADLEN;

           System.arraycopy(evtString.getBytes(), 0, source, HEADLEN + soffset, copyLen);
        }
    }

    public boolean isValid(){
        // Validity depends only on the state byte at index 0 being 0x01.
        if (source[0]==0x01) return true;
        return false;
    }
    @Override
    public String toString(){
        return "Event("+evtType+") "+evtString;
    }
}
