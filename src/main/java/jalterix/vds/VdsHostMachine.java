/*
 * Models a host machine as a name plus a list of fibre ports, with portNumber counting those
 * ports. Ports come from random hex names, from HBA cards or, in the VdsMain constructor, from
 * three sources: a wildcard port, every VDS host system's HBA ports, and each LUN unmask entry
 * that no existing host or this machine already holds.
 */
package jalterix.vds;

import jalterix.data.HBAcard;
import jalterix.data.VdsHbaPort;
import jalterix.data.VdsLun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JLabel;

import tool.Tool;

public class VdsHostMachine
{
  String HostName;
  /**
   * Kept equal to ports.size(): each constructor and removePort change both together.
   */
  int portNumber=0;
  public ArrayList HBAs=new ArrayList();
  public ArrayList ports=new ArrayList();
  public JLabel mapIcon=null,mapLabel=null;
  public int rectX=-1,rectY=-1;
  /**
   * Stays -1 until setPriority is called.
   */
  int priority=-1;

  public VdsHostMachine(String hostName,int portNumber)
  {
    HostName=hostName;
    this.portNumber=portNumber;

    VdsHostFibrePort port;

    for(int i=0;i<this.portNumber;i++)
    {
      // The random value lies in 0 to 0xFFFFFFE and is written as up to seven uppercase hex
      // digits, so names are distinct only by chance.
      int portname=(int)(Math.random()*268435455);
      int nodename=(int)(Math.random()*268435455);
      port=new VdsHostFibrePort(Integer.toHexString(portname).toUpperCase(),Integer.toHexString(nodename).toUpperCase());
      ports.add(port);
    }

  }

  public VdsHostMachine(String hostName,HBAcard[] HBA)
  {
    HostName=hostName;
    VdsHostFibrePort port;

    HBAs.clear();

    for(int i=0;i<HBA.length;i++)
    {
      HBAs.add(HBA[i]);
      for(int j=0;j<HBA[i].hbaport.length;j++)
      {
        // Creates one port per HBA port entry, with the WWNs converted by Tool.getHexBytesString
        // and the owning card kept.
        port=new VdsHostFibrePort(Tool.getHexBytesString(HBA[i].hbaport[j].PortWWN),Tool.getHexBytesString(HBA[i].hbaport[j].NodeWWN),HBA[i]);
        ports.add(port);
        portNumber++;
      }
    }
  }

  public VdsHostMachine(String hostName,VdsMain vds)
  {
    VdsHostFibrePort port;
    ports.clear();

    // A wildcard port named "*" always comes first.
    port=new VdsHostFibrePort("*","*");
    ports.add(port);
    portNumber++;




    HostName=hostName;

    VdsHostSystem vdsh ;
    VdsHbaPort vp;

    for(Iterator i=vds.vdsHosts.iterator();i.hasNext();){
      vdsh=(VdsHostSystem)i.next();
      for(Iterator j=vdsh.hbas.iterator();j.hasNext();){
        vp=(VdsHbaPort)j.next();
        VdsHostFibrePort fport=new VdsHostFibrePort(vp);
        ports.add(fport);
        portNumber++;
      }
    }

    VdsSystem subs;
    boolean found=false;

    for(int sysIdx=0;sysIdx<vds.vdss.size() ;sysIdx++){
      subs=(VdsSystem)vds.vdss.get(sysIdx);


      for(int j=0;j<subs.luns.size();j++)
      {
        VdsLun lun=(VdsLun)subs.luns.get(j);

      // Splits the unmask string on semicolons; for example, "A1;;B2" gives masks A1 and B2,
      // because empty tokens are skipped.
      StringTokenizer st=new StringTokenizer(lun.getUnmaskString(), ";");
      String[] masks=new String[st.countTokens()];

      for(int m=0;st.hasMoreTokens();m++){
      masks[m]=st.nextToken();
      }

      for(int m=0;m<masks.length;m++)
      {
        found=false;
        // A mask already owned by any machine in vds.hosts is skipped, so it is not duplicated
        // onto this machine.
        for(int k=0;k<vds.hosts.size();k++)
        {
          VdsHostMachine host=(VdsHostMachine)vds.hosts.get(k);
          for(int l=0;l<host.ports.size();l++){
            port=(VdsHostFibrePort)host.ports.get(l);
            if(masks[m].compareToIgnoreCase(port.getPortName())==0)
            {
              found=true;
              break;
            }
          }
          if(found)
            break;
        }

        if(!found)
        {
          // Also skips masks already on this machine, so a WWPN unmasked on several LUNs yields a
          // single port; matching ignores case.
          for(int l=0;l<ports.size();l++){
             port=(VdsHostFibrePort)ports.get(l);
            if(masks[m].compareToIgnoreCase(port.getPortName())==0)
            {
              found=true;
              break;
            }
          }

          if(!found)
          {
            portNumber++;
            // An unmatched mask becomes a port that uses the mask as both its port name and its
            // node name.
            port=new VdsHostFibrePort(masks[m],masks[m]);
            ports.add(port);
          }
        }
      }
      }
    }


  }
  public String getHostName()
  {
    return HostName;
  }

  public int getPortNumber()
  {
    return portNumber;
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int prior)
  {
    priority=prior;
  }

  /**
   * Removes only the first port whose name matches, ignoring case, and decrements portNumber only
   * when a port is actually removed.
   */
  public void removePort(VdsHostFibrePort removedPort)
  {
    for (int i = 0; i < ports.size(); i++) {
      VdsHostFibrePort port = (VdsHostFibrePort) ports.get(i);
      if (port.getPortName().compareToIgnoreCase(removedPort.getPortName()) == 0) {
        ports.remove(i);
        portNumber--;
        break;
      }
    }
  }

}
