/*
 * Loads and caches the EonPath multipath state of one host, reached through an Agent, and builds
 * the lists that a Swing view shows. Construction pings the agent and then runs init. init fetches
 * the raw LUN list and the multipath devices, derives the LUNs that belong to no multipath device
 * and the LUNs whose state bit 0 is clear, and optionally reads in-band RAID devices. LUNs are
 * matched to multipath devices by serial number, compared without regard to case. The add-path
 * list, the remove-path list and LunCanDoOP each fetch LUNs and devices again before deciding, so
 * they follow the agent's current state.
 */
package jalterix.EonPath;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMultipathDev;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.DefaultListModel;

import tool.Tool;

public class EonPathMain {

  /**
   * Filled only by initInband, with one Device per in-band device; each Device is closed before it
   * is added.
   */
  public ArrayList raid_devices = new ArrayList();
  public ArrayList luns = new ArrayList();
  /**
   * Replaced wholesale by initMDs; initAvailableLuns then inserts the matching LUNs into each
   * device.
   */
  public ArrayList<EonPathMultipathDev> MDs = new ArrayList<EonPathMultipathDev>();
  /**
   * Holds one LUN per serial number that matches no multipath device; listAvailableLuns holds the
   * same entries for display.
   */
  public ArrayList<EonPathLun> AvailableLuns = new ArrayList<EonPathLun>();
  /**
   * LUNs whose state bit 0 is clear, rebuilt from luns by initNotUsedLUNs.
   */
  public ArrayList<EonPathLun> NotUsedLUNs = new ArrayList<EonPathLun>();

  public Agent agent;
  public Agent inbandAgent;
  public DefaultListModel listAvailableLuns = new DefaultListModel();
  public DefaultListModel listAddPath = new DefaultListModel();
  public DefaultListModel listRemovePath = new DefaultListModel();
  String myIp;
  int myPort;
  int[][] cfg_pages = {
      {0, 0, 96}
  , {1, 8, 108}
  };
  /**
   * Static, so the value is shared by every instance and reflects the last initAvailableLuns call
   * on any of them.
   */
  public static boolean isOSSupport = true;
  boolean supportMPIOFrontView = false;
  boolean supportWindows = false;

  public EonPathMain(String ip, int port, boolean useSSL, boolean supportMPIOFrontView) throws
      IOException, ConnectException, AgentException, EIException {
    this.supportMPIOFrontView = supportMPIOFrontView;
    myIp = ip;
    myPort = port;
    agent = new Agent(ip, port, useSSL);
    // The ping runs before init, so any exception it throws ends construction before any data is
    // loaded.
    agent.EonPathPing();

    init();
  }
  public EonPathMain(String ip, int port, boolean useSSL, boolean supportMPIOFrontView, boolean supportWindows) throws
      IOException, ConnectException, AgentException, EIException {
    this.supportMPIOFrontView = supportMPIOFrontView;
    this.supportWindows = supportWindows;
    myIp = ip;
    myPort = port;
    agent = new Agent(ip, port, useSSL);
    agent.EonPathPing();

    init();
  }
  public void init() throws AgentException, EIException, IOException {
    System.err.println(
        "=============================initLuns==================================");
    // initLuns and initMDs run first, but initAvailableLuns fetches both again itself;
    // initNotUsedLUNs then works on the luns list left by that last fetch.
    initLuns();
    System.err.println(
        "=============================initMDs==================================");
    initMDs();
    System.err.println(
        "=============================init Available LUNs==================================");
    initAvailableLuns();
    System.err.println(
        "=============================init Not Used LUNs==================================");
    initNotUsedLUNs();
    System.err.println(
        "=============================init Inband==================================");

    // inband devices are only read when MPIO Front View is supported
    if (supportMPIOFrontView)
      initInband();
    System.err.println(
        "OS Support Eonpath ? = " + isOSSupport);

  }

  public void initInband() throws AgentException, EIException, IOException {
    //get All inband devices
    try{
      // A connection without SSL on one port is tried first. Only an AgentException makes it retry
      // on the other port with the SSL flag set; any other exception is rethrown.
      inbandAgent = new Agent(myIp, 58632, (byte)4, false);
    }catch(Exception ex)
    {
     if(ex instanceof AgentException)
      inbandAgent = new Agent(myIp, 58630, (byte)4, true);
     else
      throw ex;
    }
    inbandAgent.login();
    // Fills inbandAgent.devices, which the loop below reads.
    inbandAgent.getAllComm();
    System.err.println("got " + inbandAgent.devices.size() +
                       " device(s)");
    if(inbandAgent.devices.size() < 1 || inbandAgent.devices.size() == 1){
    }

    // Cleared before the loop, so a failure part way through leaves only the devices loaded so
    // far.
    raid_devices.clear();
    ArrayList Devs = inbandAgent.devices;
    for (int i = 0; i < Devs.size(); i++) {
      Device d = (Device) Devs.get(i);
      // Each device gets its own connection from the uid and deviceID the agent reported. It
      // always uses the first port without SSL, whichever connection the agent itself ended up
      // using.
      Device dev = new Device(myIp, 58632, d.uid,d.deviceID, (byte)4 , false);             
      dev.initControllerPagesData(cfg_pages);
      dev.initAllChannels();
      dev.initAllDisks();
      dev.initAllLogicalDrives();
      dev.initAllLogicalVolumes();

      dev.close();
      raid_devices.add(dev);
    }
    inbandAgent.logout();
    inbandAgent.close();
  }

  public void initLuns() throws AgentException {        
    // The fetched list is copied before luns is cleared, so if EonPathGetLuns throws, the previous
    // contents remain.
    ArrayList tmpLUNs = new ArrayList(agent.EonPathGetLuns());
    luns.clear();  
    luns.addAll(tmpLUNs);
  }

  public void initMDs() throws AgentException {        
    // Same order as initLuns: a failed fetch leaves MDs as it was.
    ArrayList<EonPathMultipathDev> tmpMDs = new ArrayList(agent.EonPathGetMDs());
    MDs.clear();
    MDs.addAll(tmpMDs);
  }

  public void initAvailableLuns() throws AgentException {
    AvailableLuns.clear();
    listAvailableLuns.removeAllElements();
    initLuns();
    initMDs();
    // Reset on every call, so a later check can turn support back on.
    isOSSupport = true;
    // a major number of -1 on the first LUN means the OS does not support EonPath (unless Windows is supported)
	if (!supportWindows && (luns.size()>0)
            && Tool.getInt(((EonPathLun)luns.get(0)).getMajorNumber(), 0, ((EonPathLun)luns.get(0)).getMajorNumber().length) == -1) {
      isOSSupport = false;        
    }
    // A LUN is added only when its serial matches no multipath device and no LUN already taken.
    // For example, two paths with serial ABC and no device for ABC yield only the first path.
    for (Iterator i = luns.iterator(); i.hasNext(); ) {
      EonPathLun lun = (EonPathLun) i.next();   // LUN in eonpath                        
      String sn = lun.getLunSN();
      boolean found = false;
      for (Iterator j = MDs.iterator(); j.hasNext(); ) {
        EonPathMultipathDev md = (EonPathMultipathDev) j.next();
        if (md.getLunSN().equalsIgnoreCase(sn)) {
          found = true;
        }
      }
      if (!found) {  // not in any multipath device
        for (Iterator k = AvailableLuns.iterator(); k.hasNext(); ) {
          EonPathLun availLun = (EonPathLun) k.next();
          if (availLun.getLunSN().equalsIgnoreCase(lun.getLunSN())) {
            found = true;
          }
        }
      }
      if (!found) {
        AvailableLuns.add(lun);
        listAvailableLuns.addElement(lun);
      }
    }
    // init MDs' lun list
    for (Iterator j = MDs.iterator(); j.hasNext(); ) {
      EonPathMultipathDev md = (EonPathMultipathDev) j.next();
      for (Iterator lunIter = luns.iterator(); lunIter.hasNext(); ) {
        EonPathLun lun = (EonPathLun) lunIter.next();
        String sn = lun.getLunSN();
        if (md.getLunSN().equalsIgnoreCase(sn)) {
          md.insertLUN(lun);          
        }
      }
    }
    System.err.println("AvailableLuns " + AvailableLuns);
  }

  public void initNotUsedLUNs() {
    if (NotUsedLUNs == null) return;
    NotUsedLUNs.clear();
    for (Iterator i = luns.iterator(); i.hasNext(); ) {
      EonPathLun lun = (EonPathLun) i.next();   // LUN in eonpath 
     // Bit 0 of the state clear marks a LUN as not used and other bits are ignored: state 6 counts
     // as not used, state 7 does not.
     if ((lun.getState() & 0x01) == 0x00) {
        NotUsedLUNs.add(lun);        
     }
    }
    for (int idx=0; idx <NotUsedLUNs.size(); idx++) {
       System.err.println("Not Used LUNs " + NotUsedLUNs.get(idx));
    }
    System.out.println("end");
  }

  /**
   * Precondition: uid must match a device in the freshly fetched MDs, because selectedMD's serial
   * is read in the loop below.
   */
  public void initAddPath(long uid) throws AgentException {
    initLuns();
    initMDs();
    listAddPath.clear();
    EonPathMultipathDev selectedMD = null;
    for (Iterator i = MDs.iterator(); i.hasNext(); ) {
      EonPathMultipathDev md = (EonPathMultipathDev) i.next();
      if (md.getUniqueId() == uid) {
        selectedMD = md;
        break;
      }
    }
    ArrayList tmpList = new ArrayList();
    for (Iterator lunIter = luns.iterator(); lunIter.hasNext(); ) {
      EonPathLun lun = (EonPathLun) lunIter.next();
      // Only LUNs with state bit 0 clear count as paths that can be added; initRemovePath takes
      // the opposite set.
      if (((lun.getState() & 0x01) == 0x01)) continue;
      if (lun.getLunSN().equalsIgnoreCase(selectedMD.getLunSN())) {
        tmpList.add(lun);
      }
    }
    ArrayList sortList = new ArrayList();
    sortList.addAll(tmpList);
    // Sorted ascending by index; for example, indices 4, 1, 3 become 1, 3, 4.
    Collections.sort(sortList,
                               new Comparator() {
      public int compare(Object o1, Object o2) {
       return (((EonPathLun) o1).index - ((EonPathLun) o2).index);
      }
    }
    );
    for (int idx = 0; idx < sortList.size(); idx++) {
      listAddPath.addElement( (EonPathLun)sortList.get(idx));
    }
  }

  public void initRemovePath(long uid) throws AgentException {
    initLuns();
    initMDs();
    listRemovePath.clear();
    EonPathMultipathDev selectedMD = null;
    for (Iterator i = MDs.iterator(); i.hasNext(); ) {
      EonPathMultipathDev md = (EonPathMultipathDev) i.next();
      if (md.getUniqueId() == uid) {
        selectedMD = md;
        break;
      }
    }
    ArrayList tmpList = new ArrayList();

    for (Iterator lunIter = luns.iterator(); lunIter.hasNext(); ) {
      EonPathLun lun = (EonPathLun) lunIter.next();

      // Only LUNs with state bit 0 set count as paths that can be removed.
      if (((lun.getState() & 0x01) != 0x01)) continue;
      if (lun.getLunSN().equalsIgnoreCase(selectedMD.getLunSN())){
        tmpList.add(lun);
      }
    }
    ArrayList sortList = new ArrayList();
    sortList.addAll(tmpList);
    Collections.sort(sortList,
                               new Comparator() {
      public int compare(Object o1, Object o2) {
       return (((EonPathLun) o1).index - ((EonPathLun) o2).index);
      }
    }
    );
    for (int idx = 0; idx < sortList.size(); idx++) {
      listRemovePath.addElement( (EonPathLun)sortList.get(idx));
    }
  }

  /**
   * For AddPath, returns true when the given LUN's state bit 0 is clear and some multipath device
   * shares its serial. For RemovePath, returns true when the bit is set and such a device exists.
   * Any other op returns false. The state is read from the object passed in, not from the
   * refreshed luns list.
   */
  public boolean LunCanDoOP(EonPathLun lun, String op) throws AgentException {
    initLuns();
    initMDs();
    boolean ret = false;
    if (op.equalsIgnoreCase("AddPath")) {
      if ((lun.getState() & 0x01) != 0x01) {
        boolean found = false;
        for (Iterator i = MDs.iterator(); i.hasNext(); ) {
          EonPathMultipathDev md = (EonPathMultipathDev) i.next();
          if (md.getLunSN().equalsIgnoreCase(lun.getLunSN())) {
            found = true;
            break;
          }
        }
        ret = found;
      } else {
        ret = false;
      }
    } else if (op.equalsIgnoreCase("RemovePath")) {
      if ((lun.getState() & 0x01) == 0x01) {
        boolean found = false;
        for (Iterator i = MDs.iterator(); i.hasNext(); ) {
          EonPathMultipathDev md = (EonPathMultipathDev) i.next();
          if (md.getLunSN().equalsIgnoreCase(lun.getLunSN())) {
            found = true;
            break;
          }
        }
        ret = found;
      } else {
        ret = false;
      }
    }
    return ret;
  }

  public String toString(){
          return "EonPath Service("+agent.ip+")";
      }
   public void close(){
    agent.close();
  }

  /**
   * Connects with the host and port from the command line, or built-in defaults when they are
   * absent, with SSL and front view off. It runs the full init and then closes.
   */
  public static void main(String[] args) {
    try {
      EonPathMain main = new EonPathMain(args.length > 0 ? args[0] : "192.168.199.226",
          args.length > 1 ? Integer.parseInt(args[1]) : 58670, false, false);
      main.close();


    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
