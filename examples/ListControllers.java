import jalterix.Agent;
import jalterix.Device;

/**
 * Connects to a RAID agent, lists its controllers and prints each one's model, firmware version and
 * serial number.  Usage: java ... examples/ListControllers.java [host] [port]
 */
public class ListControllers {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 58632;

        Agent agent = new Agent(host, port, (byte) 1, false);
        agent.login();
        agent.getAllComm();
        for (int i = 0; i < agent.devices.size(); i++) {
            Device entry = (Device) agent.devices.get(i);
            Device device = new Device(host, port, entry.uid, entry.deviceID, (byte) 1, false);
            // page 0/0 is read on connect; the names and firmware versions stand in pages 1/8 and 1/9
            device.initControllerPagesData(new int[][] {{1, 8, 120}, {1, 9, 16}});
            System.out.println("controller " + entry.deviceID + " (uid " + entry.uid + "): model "
                    + device.getModelName() + ", firmware " + device.getFWVersion()
                    + ", serial number " + device.getSerialNum());
            device.close();
        }
        agent.logout();
        agent.close();
    }
}
