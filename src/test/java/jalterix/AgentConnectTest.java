package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalterix.data.ProxyErrInfo;

import org.junit.Test;

import standin.RaidAgentStandIn;

public class AgentConnectTest extends StandInCase {

    @Test
    public void connectsListsControllersAndTakesTheLock() throws Exception {
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        agent.login();
        assertEquals("3.5", agent.getVersion());
        agent.getAllComm();
        assertEquals(1, agent.devices.size());
        Device entry = (Device) agent.devices.get(0);
        assertEquals(1, entry.deviceID);
        assertEquals(0x1A2B3C, entry.uid);
        agent.logout();
        agent.close();

        Device first = new Device(null, HOST, port, (byte) 1, false);
        assertEquals(0x1A2B3C, first.uid);
        assertEquals("03.01", first.getEISpecVersion());
        assertTrue(first.support361FW);
        first.close();

        Device device = connect();
        device.lock("ctlpw", 0);
        device.forceLock("ctlpw", 0);
        device.unLock();
        device.authenticateAgentByControllerPwd("ctlpw");
        device.register();
        device.unRegister();
        device.isAlive();
        device.close();
        List ops = new ArrayList();
        for (Iterator i = standIn.getRequests().iterator(); i.hasNext();)
            ops.add(Integer.valueOf(((RaidAgentStandIn.Request) i.next()).op));
        assertTrue(ops.containsAll(java.util.Arrays.asList(54, 58, 55, 72, 8, 11, 53, 51)));
    }

    @Test
    public void wrongControllerPasswordRefusesTheLock() throws Exception {
        Device device = connect();
        try {
            device.lock("wrong", 0);
            fail("lock taken with a wrong password");
        } catch (AgentException e) {
            assertEquals(345, e.status);
        } finally {
            device.close();
        }
    }

    @Test
    public void proxyAgentListsDevicesWithTheirErrors() throws Exception {
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        agent.login();
        ArrayList entries = agent.getAllDevices(1);
        assertEquals(1, entries.size());
        DeviceEntry e = (DeviceEntry) entries.get(0);
        assertEquals("ES A16F-G2422", e.modelName);
        assertEquals("RAID-A", e.ctlrName);
        assertEquals("3.61F", e.fw);
        assertEquals(port, e.port);

        ProxyErrInfo info = agent.getDeviceErrInfo(3, 5, 1);
        assertEquals(1, info.getDeviceCount());
        HashMap errs = (HashMap) info.getErrInfo().values().iterator().next();
        assertEquals(Integer.valueOf(2), errs.get(Integer.valueOf(1)));
        assertEquals("ES A16F-G2422", ((DeviceEntry) info.getErrInfo().keySet().iterator().next()).modelName);

        BigInteger key = agent.getProxyAuthenticateKey("agentpw", 0);
        agent.proxyKeyAuthenticate(key);
        try {
            agent.proxyKeyAuthenticate(key.add(BigInteger.ONE));
            fail("a wrong key was taken");
        } catch (AgentException ex) {
            assertEquals(345, ex.status);
        }
        agent.addPrimaryIP("127.0.0.1", port);
        agent.close();
    }

    @Test
    public void exampleListsEachController() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // the example stands in the default package
            Class.forName("ListControllers").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {HOST, String.valueOf(port)});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains(
                "model ES A16F-G2422, firmware 3.61F.03, serial number 8123456"));
    }
}
