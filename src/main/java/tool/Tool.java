package tool;

import org.apache.log4j.PropertyConfigurator;

/**
 * @Title: ixcall专用工具类
 * @Description: 可用于不同软件的通用函数存放
 */
public class Tool
{
  //用于调试信息用
  /**
   * Logger for this class
   */
  static org.apache.log4j.Logger log;
  /**
   * Logging is configured before the logger is fetched; any exception here is only printed, and
   * the logger is still obtained.
   */
  static
  {
    try
    {
      PropertyConfigurator.configure("watch_log.properties");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    log = org.apache.log4j.Logger.getLogger("watch_log");
  }

  /**
   * 比较两个数组是否一样
   * @param src1 byte[]
   * @param src2 byte[]
   * @return -1:相同    >=0:不同的地方    -2数组长短不一 不符合判断要求
   */
  public static int compareData(byte[] src1, byte[] src2)
  {
    /** 字节数一致才比较 */
    if (src1.length != src2.length)
    {
      System.err.println("len1:" + src1.length + ",len2:" + src2.length);
      return -2;
    }

    // Returns the index of the first differing byte, e.g. {1,2,3} against {1,5,3} gives 1; equal
    // arrays, including two empty ones, give -1.
    for (int i = 0; i < src1.length; i++)
    {
      /** 如果有不一样的数据位就直接返回 */
      if ( (src1[i] ^ src2[i]) != 0)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * 将指定数组中从offset位真起，长度为len的的数据转换成整数值，小尾形式
   *
   * @param bytes 用于提取值的数组
   * @param offset 需要提取值的开始偏移位置
   * @param len 需要提取的值的长度
   * @return
   */
  public static int getInt(byte[] bytes, int offset, int len)
  {
    // Null input or a range past the end returns 0, the same as a real zero value.
    int v = 0;

    /** 检查传入的数值的有效性 */
    if (bytes == null)
    {
      v = 0;
    }
    else if (bytes.length < len || bytes.length < offset + len)
    {
      v = 0;
    }
    else
    {
      /** 根据长度计算 */
      int i = 0;
      // Little-endian: byte i is shifted 8*i bits, e.g. {0x34,0x12} gives 0x1234. Only the first 4
      // bytes count even when len is larger, and a fourth byte of 0x80 or more makes the result
      // negative.
      for (i = 0; i < 4 && i < len; v |= ( (bytes[offset + i] & 0xFF) << (8 * i++)))
      {
        ;
      }
    }

    return v;
  }

  /**
   * offsetbytereverse 将传入的数据反序（包含偏移的运用）
   *
   * @param input byte[]
   * @param offset int
   * @param length int
   * @return byte[]
   */
  public static byte[] offsetbytereverse(byte[] input, int offset, int length)
  {
    byte temp =0;
    // Reverses input[offset, offset+length) in place and returns the same array, or null when the
    // range passes the end. With offset 1 and length 4, {a,b,c,d,e} becomes {a,e,d,c,b}.
    if(offset+length>input.length)return null;
    for(int i=offset+1;i<=offset+length/2;i++){
      temp=input[offset+length-(i-offset)];
      input[offset+length-(i-offset)]=input[i-1];
      input[i-1]=temp;
    }
    return input;
  }

  /***************************************************************
   Method:获得短整形的值
   Desription:从当前字节开始，获得2个字节的值
   Arguments:array:	要计算的数组
   offset:开始点偏移量
   Return:短整形的值
   Exception:NA
   ****************************************************************/
  public static int getShort(byte[] array, int offset)
  {
    // Unsigned little-endian 16 bits, e.g. {0x34,0x12} gives 0x1234; the result is always 0 to
    // 65535.
    int result = array[offset + 1] & 0xFF;
    result <<= 8;
    result |= array[offset] & 0xFF;
    return result;
  }

  /**
   * 获取一个数组中从指定位置开始的len长度的字节数为整数值，大尾
   *
   * @param bytes Binary reading
   * @param offset The first is the offset of the data byte
   * @param len integer byte number
   * @return int
   */
  public static int getIntInBig(byte[] bytes, int offset, int len)
  {
    int v = 0;

    /** 检查传入的数值的有效性 */
    if (bytes == null)
    {
      v = 0;
    }
    else if (bytes.length < len || bytes.length < offset + len)
    {
      v = 0;
    }
    else
    {
      /** 根据长度计算 */
      int i = 0;
      // Big-endian, e.g. {0x12,0x34} gives 0x1234; bytes after the fourth are ignored.
      for (i = 0; i < 4 && i < len; v = ( (v << 8) | (bytes[offset + i++] & 0xFF)))
      {
        ;
      }
    }
    return v;
  }

  /**
   * 将指定数组中从offset位真起，长度为len的的数据转换成整数值，小尾形式
   *
   * @param bytes 用于提取值的数组
   * @param offset 需要提取值的开始偏移位置
   * @param len 需要提取的值的长度
   * @return
   */
  public static long getLong(byte[] bytes, int offset, int len)
  {
    long v = 0L;
    /** 检查传入的数值的有效性 */
    if (bytes == null)
    {
      v = 0L;
    }
    else if (bytes.length < len || bytes.length < offset + len)
    {
      v = 0L;
    }
    else
    {
      /** 根据长度计算 */
      int i = 0;
      // The cast to long comes before the shift because an int shift only uses the low 5 bits of
      // the count, so bytes 5 to 8 would land in the wrong place.
      for (i = 0; i < 8 && i < len; v |= ( (long) (bytes[offset + i] & 0xFF) << (8 * i++)))
      {
        ;
      }
    }

    return v;
  }

  /**
   * 将一个数组中从offset位起的len长度的字节的值为长整数（按照大尾规则）
   * @param bytes 源数组
   * @param offset 获取的数组在源数组的offset位真
   * @param len 数字长度(字节数)
   * @return 按照大尾规则取得的长整型
   */
  public static long getLongInBig(byte[] bytes, int offset, int len)
  {
    long v = 0L;

    /** 检查传入的数值的有效性 */
    if (bytes == null)
    {
      v = 0L;
    }
    else if (bytes.length < len || bytes.length < offset + len)
    {
      v = 0L;
    }
    else
    {
      /** 根据长度计算 */
      int i = 0;
      // Big-endian over at most 8 bytes, e.g. {0x01,0x00} gives 256.
      for (i = 0; i < 8 && i < len; v = ( (v << 8) | (bytes[offset + i++] & 0xFF)))
      {
        ;
      }
    }

    return v;
  }

  /**
   * 将字节数组中的值按照首地址和长度复制给另外一个数组
   * @param src 原数组
   * @param start 开始的偏移量
   * @param len 拷贝的长度
   * @return
   */
  public static byte[] getByte(byte[] src, int start, int len)
  {
    // Always a new array; a range outside src throws from arraycopy.
    byte[] rc = new byte[len];
    System.arraycopy(src, start, rc, 0, len);
    return rc;
  }

  /**
   * 设置某个字节缓冲区中第offset个开始的len的字节数的值
   * @param buf 被设置的值的字节数组
   * @param val The value used for this
   * @param offset The byte setting a byte offset
   * @param len The length of bytes need to setting A byte
   */
  public static void setValue(byte[] buf, int val, int offset, int len)
  {
    // Little-endian write, e.g. val 0x1234 with len 2 gives {0x34,0x12}. The shift keeps the sign,
    // so a negative val fills any byte past the fourth with 0xFF.
    for (int i = 0; i < len; i++)
    {
      buf[offset + i] = (byte) (val & 0xff);
      val = (val >> 8);
    }
  }

  /**
   * 设置某个字节缓冲区中第offset个开始的的len个字节的值
   * @param buf
   * @param val
   * @param offset
   * @param len
   */
  public static void setValue(byte[] buf, long val, int offset, int len)
  {
    for (int i = 0; i < len; i++)
    {
      buf[offset + i] = (byte) (val & 0xff);
      val = (val >> 8);
    }
  }

  /**
   * 将字节数据设置到一个数组中，允许使用部分复制
   * @param buf
   * @param val
   * @param start
   * @param len
   */
  public static void setValue(byte[] buf, byte[] val, int start, int len)
  {
    try
    {
      // On failure the sizes are printed and the same exception is rethrown to the caller.
      System.arraycopy(val, 0, buf, start, len);
    }
    catch (ArrayIndexOutOfBoundsException ex)
    {
      System.err.println("buf:" + buf.length + " value:" + val.length + " offset:" + start + " len:" + len);
      throw ex;
    }
  }

  /**
   * 按照16进制格式输出字节数组的内容
   * @param src - byte[]
   */
  public static String getBytesString(byte[] src)
  {
    // A null array prints as the text "null".
    if (src == null)
    {
      return "null";
    }

    StringBuffer str = new StringBuffer();
    // Each byte is appended low nibble first, starting from the last byte, and the final reverse
    // puts everything back in order. For example, {0x1A,0x2B} gives "1A2B".
    for (int i = src.length - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString(src[i] & 0x0F));
      str.append(Integer.toHexString( (src[i] & 0xF0) >> 4));
    }
    str.reverse();
    return str.toString().toUpperCase();
  }

  /**
   * 按照16进制格式输出字节数组的内容
   * @param src - byte[]
   */
  public static String getHexBytesString(byte[] src)
  {
    StringBuffer str = new StringBuffer();
    for (int i = src.length - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString(src[i] & 0x0F));
      str.append(Integer.toHexString( (src[i] & 0xF0) >> 4));
    }
    str.reverse();
    return str.toString().toUpperCase();
  }

  /**
   * 从src的开始位置按照长度显示内容
   * @param src - byte[]
   * @param start - int
   * @param len - int
   * @return String
   *
   */
  public static String getHexBytesString(byte[] src, int start, int len)
  {
    StringBuffer str = new StringBuffer();
    // Walks forward with the high nibble first, so no reverse is needed.
    for (int i = 0; i < len; i++)
    {
      str.append(Integer.toHexString( (src[start + i] & 0xF0) >> 4));
      str.append(Integer.toHexString(src[start + i] & 0x0F));
    }
    return str.toString().toUpperCase();
  }

  /**
   * 从src的开始位置按照长度显示内容（小尾，从后往前）
   * @param src - byte[]
   * @param start - int
   * @param len - int
   * @return String
   */
  public static String getHexBytesStringInLittle(byte[] src, int start, int len)
  {
    if (len == 0)
    {
      return "";
    }
    StringBuffer str = new StringBuffer();
    // Reads from the last byte back to start, e.g. {0x34,0x12} with start 0 and len 2 gives
    // "1234".
    for (int i = len - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString( (src[start + i] & 0xF0) >> 4));
      str.append(Integer.toHexString(src[start + i] & 0x0F));
    }
    return str.toString().toUpperCase();
  }

  /**
   * 按照二进制------16进制输出字符
   * @param src - byte[]
   */
  public static void printHexBytes(byte[] src)
  {
    printHexBytes(src, "");
  }

  /**
   * 按照二进制，16进制输出字符
   * @param src - byte[]
   * @param description - String 用于输出描述信息
   */
  public static void printHexBytes(byte[] src, String description)
  {
    StringBuffer str = new StringBuffer();
    for (int i = src.length - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString(src[i] & 0x0F));
      str.append(Integer.toHexString( (src[i] & 0xF0) >> 4));
      // Separators are appended before the reverse, so they end up in front of byte i. "\n\r"
      // comes out as "\r\n", and byte 0 is also preceded by a line break and a space.
      if (i % 16 == 0)
      {
        str.append(' ');
      }
      if (i % 32 == 0)
      {
        str.append("\n\r");
      }
    }
    str.reverse();
    Tool.printDebugMsg(description + " " + str.toString().toUpperCase());
  }

  /**
   * 按照二进制，16进制输出字符
   * @param src - byte[]
   * @param description - String 用于输出描述信息
   */
  public static void printHexBytes_trace(byte[] src, String description)
  {
    StringBuffer str = new StringBuffer();
    for (int i = src.length - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString(src[i] & 0x0F));
      str.append(Integer.toHexString( (src[i] & 0xF0) >> 4));
      if (i % 16 == 0)
      {
        str.append(' ');
      }
      if (i % 32 == 0)
      {
        str.append("\n\r");
      }
    }
    str.reverse();
    log.trace(description + " " + str.toString().toUpperCase());
  }

  /**
   * 用于调试信息显示
   * @param msg
   */
  public static void printDebugMsg(Object msg)
  {
    log.debug(msg);
  }

  /**
   * 用于调试信息显示
   * @param msg
   * @param t
   */
  public static void printDebugMsg(Object msg, Throwable t)
  {
    log.debug(msg, t);
  }

  /**
   * 用于一般信息显示
   * @param msg
   */
  public static void printInfoMsg(Object msg)
  {
    log.info(msg);
  }

  /**
   * 用于一般信息显示
   * @param msg
   * @param t
   */
  public static void printInfoMsg(Object msg, Throwable t)
  {
    log.info(msg, t);
  }

  /**
   * 用于警告信息的显示
   * @param msg
   */
  public static void printWarnMsg(Object msg)
  {
    log.warn(msg);
  }

  /**
   * 用于警告信息的显示
   * @param msg
   * @param t
   */
  public static void printWarnMsg(Object msg, Throwable t)
  {
    log.warn(msg, t);
  }

  /**
   * 调试时的函数
   * @param src - byte[] the data byte array
   * @param datalenth - int the data length need show
   */
  public static void printHexBytes(byte[] src, int datalenth)
  {
    StringBuffer str = new StringBuffer();
    // Only the first datalenth bytes are shown. After the reverse, a space precedes each byte and
    // a newline precedes every byte whose index is a multiple of 16.
    for (int i = datalenth - 1; i >= 0; i--)
    {
      str.append(Integer.toHexString(src[i] & 0x0F));
      str.append(Integer.toHexString( (src[i] & 0xF0) >> 4));
      str.append(' ');
      if (i % 16 == 0)
      {
        str.append('\n');
      }
    }
    str.reverse();
    System.err.println(str.toString().toUpperCase());
  }

  /**
   * Get the substring of byte array
   * @param src byte[] the byte array
   * @param len number of leading bytes to skip
   * @return
   */
  public static byte[] shiftByte(byte[] src, int len)
  {
    // len must be between 0 and src.length; otherwise array creation or the copy throws.
    byte[] rc = new byte[src.length - len];
    System.arraycopy(src, len, rc, 0, rc.length);
    return rc;
  }

  /**
   * 获取指定IP的字节格式（按照字符串指定）
   * @param ip String 指定的IP字符串
   * @return 符合IP格式的字节数组
   */
  public static byte[] getIpByte(String ip)
  {
    byte[] ipByte = new byte[4];
    String[] ipStr = new String[]
        {
        "", "", "", ""};
    int count = 0, ipInt = 0;
    // Splits on '.'. A fifth dot throws ArrayIndexOutOfBoundsException before the count check, and
    // any empty part makes parseInt throw.
    for (int i = 0; i < ip.length(); i++)
    {
      if (ip.charAt(i) != '.')
      {
        ipStr[count] += ip.charAt(i);
      }
      else
      {
        count++;
      }
    }
    if (count != 3)
    {
      return null;
    }
    else
    {
      for (int i = 0; i < 4; i++)
      {
        ipInt = Integer.parseInt(ipStr[i]);
        ipByte[i] = (ipInt > 127) ? (byte) ipInt : (byte) (ipInt - 256);
      }
    }
    return ipByte;
  }

  /**
   * 获取指定IP的字节格式（按照字符串指定）适用于V6版本(compatible)
   * @param ip String 指定的IP字符串
   * @return 符合IP格式的字节数组
   */
  public static byte[] getIpByteV6Compatible(String ip)
  {
    byte[] ipByte = new byte[16];
    String[] ipStr = new String[]
        {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    int count = 0, ipInt = 0;
    for (int i = 0; i < ip.length(); i++)
    {
      if (ip.charAt(i) != '.')
      {
        ipStr[count] += ip.charAt(i);
      }
      else
      {
        count++;
      }
    }

    // Missing or empty parts become 0; more than 15 dots throws while splitting.
    for (int i = 0; i < 16; i++)
    {
      if (ipStr[i].equalsIgnoreCase(""))
      {
        ipStr[i] = "0";
      }

      ipInt = Integer.parseInt(ipStr[i]);

      ipByte[i] = (ipInt > 127) ? (byte) ipInt : (byte) (ipInt - 256);
    }

    return ipByte;
  }

  /**
   *
   * <p>Description: 获取兼容的IPV6格式字符串 </p>
   *
   * @param data byte[] ip的字节数组
   * @return String 兼容IPV6的ip字符串
   */
  public static String getIPStringV6Compatible(byte[] data){
	    StringBuffer buf = new StringBuffer();

	    if (data.length == 4) {
	      for (int i = 0; i < 4; i++) {
	        buf.insert(0, '.');
	        buf.insert(0, String.valueOf(getInt(data, i, 1)));
	      }
	      buf.deleteCharAt(buf.length() - 1);
	    }
	    else if (data.length == 16) {
	      for (int i = 0; i < 16; i++) {
	        buf.insert(0, '.');
	        buf.insert(0, String.valueOf(getInt(data, i, 1)));
	      }
	      buf.deleteCharAt(buf.length() - 1);
	    }
	    else {
	      return null;
	    }

	    return buf.toString();
  }

  /**
   * 获取指定IP的字符串格式（按照字符串指定）
   * @param data byte[] 指定的IP字符串所在字节数组
   * @param offset int 数据中IP数据所在位置
   * @return
   */
  public static String getIPString(byte[] data, int offset)
  {
    String rc = null;
    StringBuffer buf = new StringBuffer();
    // At least four bytes are needed from offset, otherwise null is returned; each byte prints as
    // 0 to 255.
    if (data.length - offset >= 4)
    {
      for (int i = 0; i < 4; i++)
      {
        if (i != 3)
        {
          buf.append( ( (int) data[i + offset] & 0xff) + ".");
        }
        else
        {
          buf.append( (int) data[i + offset] & 0xff);
        }
      }
      rc = buf.toString();
    }
    return rc;
  }

  /**
   * Change the IP to hex table
   * @param IP String
   * @return String
   */
  public static String getIPInHex(String IP)
  {
    StringBuffer hex = new StringBuffer();
    /** 清空数据缓冲区 */
    hex.setLength(0);

    String tmpHex = null;
    int i = 0, s = 0;
    /** 进行字符串操作 */
    while (i < IP.length())
    {
      s = IP.indexOf('.', i);
      tmpHex = s == -1 ? Integer.toHexString(Integer.valueOf(IP.substring(i,
          IP.length()))) : Integer.
          toHexString(Integer.valueOf(IP.substring(i, s)));
      hex.insert(0, tmpHex);
      if (tmpHex.length() == 1)
      {
        hex.insert(0, "0");
      }
      if (s == -1)
      {
        break;
      }
      i = s + 1;
    }

    return hex.toString();
  }

  /**
   * Reverse the byte array
   * @param src byte[], source
   * @return byte[], the result
   */
  public static byte[] reverse(byte[] src)
  {
    byte[] rc = new byte[src.length];
    for (int i = 0; i < rc.length; i++)
    {
      rc[i] = src[rc.length - i - 1];
    }
    return rc;
  }

  public Tool()
  {
  }

  /**
   *
   * <p>Description: 得到val的第from位到第to位之间的字节之重新组得到的数值</p>
   *
   * @param val 源数据
   * @param from 第一位
   * @param to 第二位
   * @return int 得到的数值
   */
  public static int getBitValue(int val, int from, int to)
  {
    // mask keeps bits 0 to (to-from), so the result is bits from..to of val inclusive, e.g. val
    // 0xF0 with from 4 and to 7 gives 0xF. If to is not above from, only one bit is kept.
    int nv = val >> from;
    int b = 1;
    int mask = 1;
    for (int i = 1; i <= (to - from) && i < 32; i++)
    {
      mask = mask | (b << i);
    }
    return nv & mask;
  }

  /**
   * 获取系统支持的时区文本串（将格林威治时差换成String形式）（格式形如GMT-w:-x）
   * @param tz int 15分钟为单位的时区差，0表示格林威治时间，（0--96）
   * @return String 文本形式的时区差别
   */
  public static String getTimeZoneString(int tz)
  {
    String timeZone = "";
    if (tz < 0)
    {
      timeZone += "-";
      tz *= -1;
    }
    else
    {
      timeZone += "+";
    }
    // tz counts quarter hours, e.g. -22 gives "GMT-05:30" and 36 gives "GMT+09:00".
    timeZone += (tz / 4 < 10 ? "0" : "") + Integer.toString(tz / 4) + ":" +
        (tz % 4 == 0 ? "00" : Integer.toString( (tz % 4) * 15));
    timeZone = "GMT" + timeZone;

    return timeZone;
  }

}
