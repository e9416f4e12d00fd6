/*
 * Holds one fibre port's port and node names, optionally with its HBA card or HBA port record,
 * plus a map icon, a label and a position that starts at -1.
 */
package jalterix.vds;

import jalterix.data.HBAcard;
import jalterix.data.VdsHbaPort;

import javax.swing.JLabel;

public class VdsHostFibrePort
{
  String portName="",nodeName="";

  public HBAcard HBA=null;
  public VdsHbaPort hbaPort;
  public JLabel mapIcon=null,mapLabel=null;
  public int rectX=-1,rectY=-1;

  public VdsHostFibrePort(VdsHbaPort hbaPort)
  {
    this.hbaPort=hbaPort;
    // The names come from the HBA port's WWPN and WWNN; HBA stays null in this constructor.
    portName=hbaPort.getWWPN();
    nodeName=hbaPort.getWWNN();

  }

  public VdsHostFibrePort(String port,String node){
    portName=port;
    nodeName=node;
  }

  public VdsHostFibrePort(String port,String node,HBAcard hba)
  {
    HBA=hba;
    portName=port;
    nodeName=node;
  }

  public String getPortName()
  {
    return portName;
  }

  public String getNodeName()
  {
    return nodeName;
  }
}
