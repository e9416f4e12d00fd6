/*
 * Turns binary device event records into readable message text, using this Properties table of
 * templates keyed by dotted hexadecimal strings. init fills the table from a local file, a
 * resource bundled beside EIObject, or an HTTP server named by the device's codeBase.
 * EvtMsgCompose then builds keys from the record's type, code and sub-code bytes. getFormatString
 * looks each key up and, when the template contains '%', passes it to handleMsgHeader, which fills
 * values from header bytes, EventTime fields or Device lookups. checkSubCode adds sub-code text
 * for type 33 records, and little-endian byte helpers decode multi-byte fields.
 */
package jalterix.event;

import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.EIObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import tool.PrintfFormat;
import tool.Tool;

/**
 * Keys such as "1.0.12" or "3f.-1.5" are built with Integer.toHexString, so the definition file
 * must spell codes in lowercase hexadecimal without leading zeros; a missing key yields an empty
 * string rather than an error.
 */
public class EventHandler extends Properties
{
    /**
     * Default definition file name used when init receives null; init never changes it, so
     * getEventStringFilename still returns this default after another file has been loaded.
     */
    String m_evtStrFile = "evtmsg.def";
    /**
     * Supplies codeBase for init and channel, slot and redundancy data while composing; init
     * refuses to load anything while this is null.
     */
    Device device = null;

    public EventHandler(Device arg)
    {
        super();
        device = arg;
    }
    
    /**
     * Picks the source from device.codeBase: when it is empty, a file in the working directory is
     * preferred and the bundled resource "def/<filename>" is the fallback; otherwise the file is
     * fetched over HTTP and that resource is again the fallback. Properties.load adds to or
     * overwrites existing entries without clearing them, so keys from an earlier load survive a
     * reload. Returns false, after printing the stack trace, only when every source fails.
     */
    public boolean init(String filename)
    {
        if (filename == null)
        {
            filename = m_evtStrFile;
        }

        try
        {
            if(device == null)
            {
                return false;
            }
            if(device.codeBase.equals(""))
            {
                if (new File(filename).exists())
                {
                    load(new FileInputStream(filename));
                }
                else
                {
                    load(EIObject.class.getResource("def/" + filename).openStream());
                }
            }
            else
            {
                try
                {
                    load(new URL("http",device.codeBase.toLowerCase().replaceAll("http:", "").replaceAll("/", ""), "/"+filename).openStream());
                }
                catch(Exception e)
                {
                    load(EIObject.class.getResource("def/" + filename).openStream());
                }
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Identical to init, including its merge behaviour: entries absent from the new file keep
     * their old text.
     */
    public boolean reloadEvtStringFile(String filename)
    {
        return init(filename);
    }

    public String getEventStringFilename()
    {
        return m_evtStrFile;
    }

    /**
     * Little-endian: the byte at start is least significant. For bytes {0x34, 0x12} with start 0
     * and limit 2 the result is 0x34 + (0x12 << 8) = 0x1234. With limit 4 a high byte of 0x80 or
     * more makes the int negative, and shifts of 32 or more wrap, so limit should stay at 4 or
     * below.
     */
    public static int byte2Int(byte [] buffer, int start, int limit)
    {
        int val = 0, i = 0, j = 0;
        for (i = start, j = 0 ; i < start + limit ; i++, j++)
        {
            val += (buffer[i] & 0xff) << (j * 8);
        }

        return val;
    }

    /**
     * Same little-endian decoding as byte2Int, but each byte is widened to long before shifting,
     * so a four-byte value stays non-negative: ff ff ff ff gives 4294967295 (0xffffffffL), the
     * value sector_num treats as unset.
     */
    public static long byte2Long(byte [] buffer, int start, int limit)
    {
        long val = 0;
        int i = 0, j = 0;
        for (i = start, j = 0 ; i < start + limit ; i++, j++)
        {
            val += ((long) (buffer[i] & 0xff)) << (j * 8);
        }

        return val;
    }

    /**
     * Inverse of byte2Int: writes the low byte first, so val 0x1234 with limit 2 stores 0x34 and
     * then 0x12; bytes beyond the fourth get the sign-extended high bits of val.
     */
    public static void writeInt2Byte(byte [] buffer, int val, int start, int limit)
    {
        int i = 0, j = 0;
        for (i = start, j = 0 ; i < start + limit ; i++, j++)
        {
            buffer[i] = (byte)((val >> (j * 8)) & 0xff);
        }
    }

    /**
     * Splits on every ch, keeping empty fields between adjacent separators and a leading empty
     * field, but dropping one after a trailing separator: "a,,b," gives ["a", "", "b"], and an
     * empty input gives an empty array.
     */
    String [] strtok(String sour, char ch)
    {
        String dest = "";
        String buf = sour;
        int post;
        int i;
        ArrayList list = new ArrayList();
        int listIndex = 0;
        while ((post = buf.indexOf(ch)) != -1)
        {
            try
            {
                dest = buf.substring(0, post);
                buf = buf.substring(post + 1);
            }
            catch (IndexOutOfBoundsException ioe)
            {
                list.add(dest);
                dest = "";
                buf = "";
            }
            list.add(dest);
        }
        if (buf.length() != 0)
        {
            list.add(buf);
        }
        String [] out = new String[list.size()];
        for (i = 0 ; i < list.size() ; i++)
        {
            out[i] = (String) list.get(i);
        }
        return out;
    }

    /**
     * Templates look like "Drive %d on channel %d<slot_id,physical_chl_no>": the text before '<'
     * holds the literal text and the conversions, and the comma list between '<' and '>' names one
     * value per conversion, in order. Text after '>' is dropped. With no angle-bracket pair the
     * template is returned unchanged, and if '>' comes before '<' only the text before '<' is
     * returned.
     */
    String handleMsgHeader(String sour, byte [] evtHdr, EventTime evtTime)
    {
        int i = 0;
        String buf = sour;
        String out = "", tmpStr = "";
        // The record type in byte 0 decides where the event code sits: byte 4 for type 1, byte 12
        // for 17, byte 8 for 18 and 33, byte 18 for 63, matching the positions EvtMsgCompose
        // reads.
        int eventType = (evtHdr[0] & 0xff);
        if (buf.length() == 0)
        {
            return "";
        }
        else if ((buf.indexOf("<") != -1) && (buf.indexOf(">") != -1))
        {
            PrintfFormat pf = null;
            int posBegin = buf.indexOf("<");
            String format = buf.substring(0, posBegin);
            int posEnd = buf.indexOf(">");
            if (posEnd > posBegin)
            {
                String paramStr = buf.substring(posBegin + 1, posEnd);
                String [] params = strtok(paramStr, ',');
                // Splitting on '%' leaves each conversion letter at the start of the next piece,
                // together with the literal text that follows it. For "Drive %d on channel %d" the
                // pieces are "Drive ", "d on channel " and "d", so piece i+1 with '%' put back
                // becomes the format for parameter i. The list therefore must not name more
                // parameters than the text has '%' signs.
                String [] targetStr = strtok(format, '%');
                out += targetStr[0];
                for (i = 0 ; i < params.length ; i ++)
                {
                    pf = new PrintfFormat("%" + targetStr[i + 1]);
                    if (params[i].compareTo("code") == 0)
                    {
                        if (eventType == 1)
                        {
                            tmpStr = pf.sprintf(evtHdr[4] & 0xff);
                        }
                        else if (eventType == 17)
                        {
                            tmpStr = pf.sprintf(evtHdr[12] & 0xff);
                        }
                        else if (eventType == 18)
                        {
                            tmpStr = pf.sprintf(evtHdr[8] & 0xff);
                        }
                        else if (eventType == 33)
                        {
                            tmpStr = pf.sprintf(evtHdr[8] & 0xff);
                        }
                        else if (eventType == 63)
                        {
                            tmpStr = pf.sprintf(evtHdr[18] & 0xff);
                        }
                    }
                    else if (params[i].compareTo("_host_ip") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.ip);
                    }
                    else if (params[i].compareTo("_serial") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.serial);
                    }
                    else if (params[i].compareTo("_severity") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.severity);
                    }
                    else if (params[i].compareTo("_tm_year") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.year);
                    }
                    else if (params[i].compareTo("_tm_month") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.month);
                    }
                    else if (params[i].compareTo("_tm_day") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.day);
                    }
                    else if (params[i].compareTo("_tm_hour") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.hour);
                    }
                    else if (params[i].compareTo("_tm_minute") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.minute);
                    }
                    else if (params[i].compareTo("_tm_second") == 0)
                    {
                        tmpStr = pf.sprintf(evtTime.second);
                    }
                    else if (params[i].compareTo("node_id") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[9 ] & 0xff);
                    }
                    else if (params[i].compareTo("lun") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[10] & 0xff);
                    }
                    else if (params[i].compareTo("slot_id") == 0)
                    {
                        if (eventType == 17)
                        {
                            // For type 17 the drive slot is looked up from the logical channel in
                            // byte 8 and the ID in byte 9; type 33 keeps the same pair in bytes 12
                            // and 13.
                            tmpStr = pf.sprintf(device.getDiskSlotNum(evtHdr[8] & 0xff, evtHdr[9] & 0xff));
                        }
                        else if (eventType == 33)
                        {
                            tmpStr = pf.sprintf(device.getDiskSlotNum(evtHdr[12] & 0xff, evtHdr[13] & 0xff));
                        }
                    }
                    else if (params[i].compareTo("scsi_chl_no") == 0)
                    {
                        if (eventType == 18)
                        {
                            // The second argument differs by type (1 for type 18, 0 for type 33)
                            // and is passed to the Device conversion as it stands.
                            tmpStr = pf.sprintf(device.transferLogicalChannelToPhysical(evtHdr[4] & 0xff, 1));
                        }
                        else if (eventType == 33)
                        {
                            tmpStr = pf.sprintf(device.transferLogicalChannelToPhysical(evtHdr[12] & 0xff, 0));
                        }
                    }
                    else if (params[i].compareTo("host_scsi_id") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[5] & 0xff);
                    }
                    else if (params[i].compareTo("target_lun") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[7] & 0xff);
                    }
                    else if (params[i].compareTo("logical_drv_id") == 0)
                    {
                        tmpStr = pf.sprintf(byte2Int(evtHdr, 4, 4));
                    }
                    else if (params[i].compareTo("logical_chl_no") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[8] & 0xff);
                    }
                    else if (params[i].compareTo("physical_chl_no") == 0)
                    {
                        tmpStr = pf.sprintf(device.transferLogicalChannelToPhysical(evtHdr[8] & 0xff, 0));
                    }
                    else if (params[i].compareTo("scsi_id") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[13] & 0xff);
                    }
                    else if (params[i].compareTo("scsi_lun") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[14] & 0xff);
                    }
                    else if (params[i].compareTo("lu_desc") == 0)
                    {
                        tmpStr = pf.sprintf(byte2Int(evtHdr, 4, 4));
                    }
                    else if (params[i].compareTo("device_desc") == 0)
                    {
                        tmpStr = pf.sprintf(byte2Int(evtHdr, 8, 4));
                    }
                    else if (params[i].compareTo("lu_class") == 0)
                    {
                        tmpStr = pf.sprintf(byte2Int(evtHdr, 12, 2));
                    }
                    else if (params[i].compareTo("lu_subclass") == 0)
                    {
                        tmpStr = pf.sprintf(byte2Int(evtHdr, 14, 2));
                    }
                    else if (params[i].compareTo("fan_id") == 0)
                    {
                        tmpStr = pf.sprintf(evtHdr[9] & 0xff);
                    }
                    else if (params[i].compareTo("sector_num") == 0)
                    {
                        // An all-ones four-byte sector field is printed as "Invalid" rather than
                        // as 4294967295.
                        long sectorNum = byte2Long(evtHdr, 16, 4);
                        if(sectorNum != 0xffffffffL)
                        {
                            tmpStr = pf.sprintf(Long.toString(sectorNum));
                        }
                        else
                        {
                            tmpStr = pf.sprintf("Invalid");
                        }
                    }
                    else if (params[i].compareTo("temperature") == 0)
                    {
                        // The raw four-byte reading is halved with integer division, so a raw
                        // value of 91 prints as 45.
                        int temper = byte2Int(evtHdr, 12, 4);
                        temper /= 2;
                        tmpStr = pf.sprintf(temper);
                    }
                    else if (params[i].compareTo("detect_source") == 0)
                    {
                        // Byte 9 is shared by detect_source, temp_sensor_source,
                        // battery_detect_source, fan_id and node_id; each name reads it as its own
                        // enumeration, and any value outside the listed ones prints "Unknown".
                        int detectSrc = evtHdr[9] & 0xff;
                        if(detectSrc == 0)
                        {
                            tmpStr = pf.sprintf("3.3v");
                        }
                        else if(detectSrc == 1)
                        {
                            tmpStr = pf.sprintf("5v");
                        }
                        else if(detectSrc == 2)
                        {
                            tmpStr = pf.sprintf("12v");
                        }
                        else
                        {
                            tmpStr = pf.sprintf("Unknown");
                        }
                    }
                    else if (params[i].compareTo("temp_sensor_source") == 0)
                    {
                        int tempSensorSrc = evtHdr[9] & 0xff;
                        if(tempSensorSrc == 0)
                        {
                            tmpStr = pf.sprintf("CPU");
                        }
                        else if(tempSensorSrc == 1)
                        {
                            tmpStr = pf.sprintf("Board1");
                        }
                        else if(tempSensorSrc == 2)
                        {
                            tmpStr = pf.sprintf("Board2");
                        }
                        else
                        {
                            tmpStr = pf.sprintf("Unknown");
                        }
                    }
                    else if (params[i].compareTo("battery_detect_source") == 0)
                    {
                        int bbuRid = evtHdr[9] & 0xff;
                        if(bbuRid == 0)
                        {
                            tmpStr = pf.sprintf("Primary Controller");
                        }
                        else if(bbuRid == 1)
                        {
                            tmpStr = pf.sprintf("Secondary Controller");
                        }
                        else
                        {
                            tmpStr = pf.sprintf("Unknown");
                        }
                    }
                    out += tmpStr;
                }
            }
            else
            {
                return format;
            }
            return out;
        }
        return buf;
    }

    /**
     * Builds the sub-code suffix for type 33 records. Code 1 returns the plain text of
     * "21.1.<subCode>", and codes 0x42 to 0x44 return the text of "21.<code>.<subCode>" in
     * parentheses. A zero subCode ends processing for every code other than 1.
     */
    String checkSubCode(int code, int subCode, int subCodeExt, byte [] evtHdr, EventTime evtTime)
    {
        String buf = "", out = new String(""), tmpStr = "";
        boolean isGoodNL = false;
        if (code == 0x01)
        {
            buf += ("21." + Integer.toHexString(code) + "." + Integer.toHexString(subCode));
            tmpStr = getFormatString(buf, evtHdr, evtTime);
            out += tmpStr;
            return out;
        }
        else if (subCode == 0x00)
        {
            return out;
        }
        else if (((code == 0x42) || (code == 0x43) || (code == 0x44)))
        {
            buf += ("21." + Integer.toHexString(code) + "." + Integer.toHexString(subCode));
            tmpStr = getFormatString(buf, evtHdr, evtTime);
            if (tmpStr.length() != 0)
            {
                out += ("(" + tmpStr + ")");
            }
            return out;
        }
        else if (subCode == 0x00 && subCodeExt == 0x00)
        {
            return out;
        }
        else if ((code == 0x81) || (code == 0x82))
        {
            // For codes 0x81 and 0x82 the extended text comes from the "103.<ext>" table; setting
            // isGoodNL here means the sub-code text below is appended without its own parentheses,
            // even when this lookup found nothing.
            isGoodNL = true;
            buf = "103." + Integer.toHexString(subCodeExt);
            tmpStr = getFormatString(buf, evtHdr, evtTime);
            if (tmpStr.length() != 0)
            {
                out += ("(" + tmpStr + ")");
            }
        }
        else if ((code == 0x87) || (code == 0x88))
        {
            isGoodNL = true;
            buf = "104." + Integer.toHexString(subCodeExt);
            tmpStr = getFormatString(buf, evtHdr, evtTime);
            if (tmpStr.length() != 0)
            {
                out += ("(" + tmpStr + ")");
            }
        }
        // without an extended-code text the sub-code text is put in parentheses
        if ((code == 0x81) || (code == 0x83) || (code == 0x85) || (code == 0x87) ||
                (code == 0x89) || (code == 0x8B) || (code == 0xA1))
        {
            if (!isGoodNL)
            {
                out += "(";
            }
            buf = "100." + Integer.toHexString(subCode);
            out += (" " + getFormatString(buf, evtHdr, evtTime));
            if (!isGoodNL)
            {
                out += ")";
            }
            return out;
        }
        else if (code == 0x82 || code == 0x84 || code == 0x86 || code == 0x88 ||
                code == 0x8a || code == 0x8c || code == 0xa2)
        {
            if (!isGoodNL)
            {
                out += "(";
            }
            buf = "101." + Integer.toHexString(subCode);
            out += (" " + getFormatString(buf, evtHdr, evtTime));
            if (!isGoodNL)
            {
                out += ")";
            }
            return out;
        }
        return out;
    }

    /**
     * Three outcomes: an unknown key gives "", a template with no '%' is used as literal text, and
     * anything else is filled by handleMsgHeader, which also handles templates that contain '%'
     * but lack a parameter list.
     */
    String getFormatString(String buf, byte [] evtHdr, EventTime evtTime)
    {
        String out = getProperty(buf, "");
        if (out.length() == 0)
        {
            return "";
        }
        else if (out.indexOf("%") == -1)
        {
            return out;
        }
        return handleMsgHeader(out, evtHdr, evtTime);
    }

    /**
     * msgLen is the number of leading bytes of msg before the event record; they are cut off so
     * every offset below counts from the record start. Text is appended in a fixed order: the
     * "0.0" header, then the type-specific keys, then for redundant configurations a
     * controller-slot suffix.
     */
    public String EvtMsgCompose(byte [] msg, int msgLen, EventTime evtTime)
    {
        byte [] buffer = new byte[msg.length - msgLen];
        System.arraycopy(msg, msgLen, buffer, 0, buffer.length);
        int code, subCode, type, subCodeExt;
        int logiDiskID = 0;
        String buf = "";
        String pbBuf = new String("");
        pbBuf += getFormatString("0.0", buffer, evtTime);
        Channel chl;
        type = buffer[0] & 0xff;
        if (type == 1)
        {
            code = buffer[4] & 0xff;
            // Events with code 17 or 129 make the device re-read its peripheral information before
            // the text is built; a failure is printed and the message is still composed.
            if (device != null && (code == 17 || code == 129))
            {
                try
                {
                    device.initPeripheralDevice();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            subCode = (buffer[8] & 0xff);
            pbBuf += getFormatString("1.0", buffer, evtTime);
            // Type 1 looks up, in order, the group header "1.0.<code>", the code text "1.<code>"
            // and the sub-code text "1.<code>.<subCode>" (for example code 18 with subCode 3 gives
            // "1.12.3").
            buf = "1.0." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            buf = "1." + Integer.toHexString(code) + "." + Integer.toHexString(subCode);
            String linkType = getFormatString(buf, buffer, evtTime);
            // Code 4 adds the text for byte 9 from the "1.4.-1." table, and code 18 (hex 12) adds
            // the text for byte 12 from "1.12.-1."; the whole sub-code text is wrapped in
            // parentheses only when something was found.
            if(code == 4)
            {
                buf = "1.4.-1." + Integer.toHexString(buffer[9] & 0xff);
                linkType += " type=" +  getFormatString(buf, buffer, evtTime);
            }
            else if(code == 18)
            {
                buf = "1.12.-1." + Integer.toHexString(buffer[12] & 0xff);
                linkType +=  " cause=" + getFormatString(buf, buffer, evtTime);
            }
            if(linkType.length() != 0)
            {
                pbBuf += "(" + linkType +")";
            }
        }
        else if (type == 17)
        {
            code = buffer[12] & 0xff;
            // The drive's logical channel in byte 8 chooses the header: channels whose low six
            // type bits mark PATA, SATA or SAS use "11.x", all others "11.0".
            logiDiskID = buffer[8] & 0xff;
            chl = device.getChannelObject(logiDiskID, Channel.DRIVE);
            if (((chl.getChannelType() & 0x3f) == Channel.PATA) ||
                    ((chl.getChannelType() & 0x3f) == Channel.SATA) ||
                    ((chl.getChannelType() & 0x3f) == Channel.SAS)
                    )
            {
                pbBuf += getFormatString("11.x", buffer, evtTime);
            }
            else
            {
                pbBuf += getFormatString("11.0", buffer, evtTime);
            }
            buf = "11.0." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
        }
        else if (type == 18)
        {
            // Type 18 is hexadecimal 12, so its keys begin with "12."; it has no sub-code
            // handling.
            code = buffer[8] & 0xff;
            pbBuf += getFormatString("12.0", buffer, evtTime);
            buf = "12.0." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
        }
        else if (type == 33)
        {
            // Bit 7 of byte 3 selects the "21.x" header, the sub-code is the low three bits of
            // byte 9, and the extended sub-code comes from its upper bits.
            int nLV = 0x80 & buffer[3];
            code = buffer[8] & 0xff;
            subCode = buffer[9] & 0x07;
            subCodeExt = (buffer[9] >> 6);
            if (nLV != 0x00)
            {
                pbBuf += getFormatString("21.x", buffer, evtTime);
            }
            else
            {
                pbBuf += getFormatString("21.0", buffer, evtTime);
            }
            if (code == 0x01)
            {
                // Only code 1 depends on the drive's channel type, read from byte 12, mirroring
                // the type 17 choice between "x" and "0" keys.
                logiDiskID = buffer[12] & 0xff;
                chl = device.getChannelObject(logiDiskID, Channel.DRIVE);
                if (((chl.getChannelType() & 0x3f) == Channel.PATA) ||
                        ((chl.getChannelType() & 0x3f) == Channel.SATA) ||
                        ((chl.getChannelType() & 0x3f) == Channel.SAS)
                        )
                {
                    buf = "21.x.1";
                }
                else
                {
                    buf = "21.0.1";
                }
            }
            else
            {
                buf = "21.0." + Integer.toHexString(code);
            }
            pbBuf += getFormatString(buf, buffer, evtTime);

            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            pbBuf += checkSubCode(code, subCode, subCodeExt, buffer, evtTime);
        }
        else if (type == 63)
        {
            // Type 63 (hex 3f) joins four lookups: the sub-class text, the device type text and
            // then the device-specific code text, separated by spaces and a colon; code 0x3f also
            // adds the "[Critical]" marker before them.
            int luSubClass = byte2Int(buffer, 14, 2);
            int devType = byte2Int(buffer, 16, 2);
            code = buffer[18] & 0xff;
            pbBuf += getFormatString("3f.0", buffer, evtTime);
            if(code == 0x3f)
            {
                pbBuf += "[Critical]";
            }
            buf = "3f.0." + Integer.toHexString(code);
            pbBuf += getFormatString(buf, buffer, evtTime);
            buf = "3f." + Integer.toHexString(luSubClass);
            pbBuf += " " + getFormatString(buf, buffer, evtTime);
            buf = "3f.-1." + Integer.toHexString(devType);
            pbBuf += " " + getFormatString(buf, buffer, evtTime);
            buf = "3f.-1." + Integer.toHexString(devType) + "." + Integer.toHexString(code);
            pbBuf += ": " + getFormatString(buf, buffer, evtTime);

            // 0 ~ original event, 1 ~ has device dependent State Bitmap
            if ((buffer[28]&0x01) == 1)
            {
                // bit 1, 1 ~ original, 0 ~ translated device dependent state bitmap

                if ((buffer[28]&0x02) == 2)
                {
                    pbBuf += " Original device-dependent State Bitmap";
                }
                else
                {
                    // The translated state bitmap is the two-byte field at offset 34, looked up
                    // under the device type, so the key reads "3f.-1.<devType>.-1.<bitmap>".
                    int deviceStateBitmap = byte2Int(buffer, 34, 2);
                    buf = "3f.-1." + Integer.toHexString(devType) + ".-1." + Integer.toHexString(deviceStateBitmap);
                    pbBuf += " " + getFormatString(buf, buffer, evtTime);
                }
            }
        }
        else if(type == 127)
        {
            // Type 127 records carry their own message text: three two-byte fields give the offset
            // of the event data, the text length and the text offset, and the event code is read
            // four bytes into the event data.
            int evtLen = Tool.getInt(buffer, 6, 2); // event data offset
            int dataLen = Tool.getInt(buffer, 8, 2); // text length
            int textOff = Tool.getInt(buffer, 10, 2);    // text offset
            code = buffer[evtLen+4] & 0xff;
            if (device != null && (code == 17 || code == 129))
            {
                try
                {
                    device.initPeripheralDevice();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The text length is clipped to the end of the record: with textOff 40, dataLen 100
            // and a 120-byte record, 80 bytes are decoded with the platform charset and then
            // trimmed.
            pbBuf += new String(Tool.getByte(buffer, textOff, textOff + dataLen > buffer.length?buffer.length- textOff:dataLen)).trim();
        }

        // A slot suffix is added only when the low three bits of the redundancy configuration are
        // neither all clear nor all set.
        if (device != null && (device.getRedundantCfg() & 7) != 7
                && (device.getRedundantCfg() & 7) != 0)
        {
        	// Slot-based assignment needs all three conditions; otherwise the suffix below names
        	// the role as Primary or Secondary.
        	if(device.support348FW && (device.getPage110()!=null && device.getPage110().isSupportSlotBasesResourceAssignment())
        			&&!device.getPage52().isAssignByCtlrRole())	{
        		// When slots are assigned by controller slot, or bit 6 of byte 3 is set, bit 7 of
        		// byte 3 names the slot directly (set means B).
        		if(device.assignByControllerSlot || (buffer[3] & 0x40) > 0){
        			if ((buffer[3] & 0x80) > 0)
                    {
        				pbBuf += " (slot B)";
                    }
                    else
                    {
    					pbBuf += " (slot A)";
                    }
        		}
        		else {
        			// Without that, bit 7 marks the other controller, so the slot is taken
        			// relative to getControllerSlot: bit 7 set with controller slot 0 gives "(slot
        			// B)", and with any other slot value "(slot A)".
        			if ((buffer[3] & 0x80) > 0)
                    {
        				pbBuf += " (slot ";
                        if (device.getControllerSlot() == 0)
                        {
                            pbBuf += "B)";
                        }
                        else
                        {
                            pbBuf += "A)";
                        }
                    }
                    else
                    {
                        pbBuf += " (slot ";
                        if (device.getControllerSlot() == 0)
                        {
                            pbBuf += "A)";
                        }
                        else
                        {
                            pbBuf += "B)";
                        }
        		}
        	}
        		
        		
        	}
            else if ((buffer[3] & 0x80) > 0)
            {
                // With bit 7 set and getControllerSlot() returning 1, the suffix reads "
                // (Secondary in slot A)"; any non-zero slot value is treated like 1.
                pbBuf += " (Secondary in slot ";
                if (device.getControllerSlot() == 0)
                {
                    pbBuf += "B)";
                }
                else
                {
                    pbBuf += "A)";
                }
            }
            else
            {
                pbBuf += " (Primary in slot ";
                if (device.getControllerSlot() == 0)
                {
                    pbBuf += "A)";
                }
                else
                {
                    pbBuf += "B)";
                }
            }
        }
        return pbBuf;
    }
}
