/*
 * Holds an agent's configuration values and renders the stored address bytes as dotted decimal
 * text.
 */
package jalterix;

public class AgentConfigInfor
{
    public boolean ssl;
    public int listenPort;
    public byte[] autoIP;
    public int autoPort;
    public int pull;

    /** IP is 4 bytes, the unsign byte  **/
    public AgentConfigInfor(boolean ssl,int listenPort,byte[] IP,int port,int pull)
    {
        this.ssl = ssl;
        this.listenPort = listenPort;
        this.autoIP = IP;
        this.autoPort = port;
        this.pull = pull;
    }

    /**
     * Needs at least four bytes in autoIP; masking with 255 reads each byte as unsigned, so the
     * byte -64 prints as 192.
     */
    public String getAutoIP()
    {
        StringBuffer rc = new StringBuffer();
        for(int i=0;i<4;i++) {
            int p = (autoIP[i]&255);
            rc.append(String.valueOf(p));
            if (i!=3)
                rc.append(".");
        }

        return rc.toString();
    }
}
