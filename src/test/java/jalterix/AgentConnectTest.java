/*
 * Checks the client against the agent at HOST and port: login and version, the controller list,
 * device connection and locking, reassembly of a reply split across reads, proxy listings and key
 * checks, and the ListControllers example. Failures come back as AgentException, whose status the
 * tests compare, and one test reads back the requests the agent recorded.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jalterix.data.ProxyErrInfo;

import org.junit.Test;

import standin.RaidAgentStandIn;

public class AgentConnectTest extends StandInCase {

    @Test
    public void connectsListsControllersAndTakesTheLock() throws Exception {
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        // Login comes before getAllComm, which fills agent.devices with one entry per controller;
        // here there is one, with deviceID 1.
        agent.login();
        assertEquals("3.5", agent.getVersion());
        agent.getAllComm();
        assertEquals(1, agent.devices.size());
        Device entry = (Device) agent.devices.get(0);
        assertEquals(1, entry.deviceID);
        assertEquals(0x1A2B3C, entry.uid);
        agent.logout();
        agent.close();

        // Opened with a null first argument and no uid given, the device still ends up with the
        // uid the agent reports.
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
        // Op codes of every request the agent received; containsAll ignores their order and any
        // extra requests.
        List ops = new ArrayList();
        for (Iterator i = standIn.getRequests().iterator(); i.hasNext();)
            ops.add(Integer.valueOf(((RaidAgentStandIn.Request) i.next()).op));
        assertTrue(ops.containsAll(java.util.Arrays.asList(54, 58, 55, 72, 8, 11, 53, 51)));
    }

    @Test(timeout = 10000)
    public void loginStepsDownTheProtocolVersionAndEndsWhenNoneIsTaken() throws Exception {
        // With this script loaded login ends at version 3.2; with the next one it fails with
        // status 0x15B, and the timeout ends the test if login does not return.
        standIn.load("agent 3 5 2 0 protocol=2");
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        agent.login();
        assertEquals("3.2", agent.getVersion());
        agent.close();

        standIn.load("agent 3 5 2 0 protocol=1");
        agent = new Agent(HOST, port, (byte) 1, false);
        try {
            agent.login();
            fail("login at a protocol version the agent refuses");
        } catch (AgentException e) {
            assertEquals(0x15B, e.status);
        } finally {
            agent.close();
        }
    }

    @Test
    public void packetSplitAfterItsFirstByteIsKept() throws Exception {
        final byte[] pack = new byte[44];
        pack[0] = (byte) 0xFA;
        pack[1] = (byte) 0xAE;
        pack[12] = 7; // a reply to request 7
        InputStream in = new InputStream() { // the first read ends after the first byte
            int at;
            public int read() {
                return -1;
            }
            // Hands out one byte on the first call and the other 43 on the second, then -1; read()
            // gives no data, so the packet arrives only through this method, in two parts.
            public int read(byte[] b, int off, int len) {
                if (at == pack.length)
                    return -1;
                int n = at == 0 ? 1 : pack.length - at;
                System.arraycopy(pack, at, b, off, n);
                at += n;
                return n;
            }
        };
        CopyOnWriteArrayList replies = new CopyOnWriteArrayList();
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        // The test relies on run returning at the end of the stream; the reply must come out as
        // the whole 44 bytes in one entry.
        new IOService(agent, new BufferedInputStream(in), replies, new CopyOnWriteArrayList()).run();
        agent.close();
        assertEquals(1, replies.size());
        assertArrayEquals(pack, (byte[]) replies.get(0));
    }

    @Test
    public void wrongControllerPasswordRefusesTheLock() throws Exception {
        Device device = connect();
        try {
            device.lock("wrong", 0);
            fail("lock taken with a wrong password");
        } catch (AgentException e) {
            // 345 is the status the agent gives for a wrong password here, as for a wrong proxy
            // key below.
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
        // The entry carries the same port the agent was reached on.
        assertEquals(port, e.port);

        ProxyErrInfo info = agent.getDeviceErrInfo(3, 5, 1);
        assertEquals(1, info.getDeviceCount());
        // Error info maps each DeviceEntry to a map from Integer to Integer; for the one device,
        // key 1 holds 2.
        HashMap errs = (HashMap) info.getErrInfo().values().iterator().next();
        assertEquals(Integer.valueOf(2), errs.get(Integer.valueOf(1)));
        assertEquals("ES A16F-G2422", ((DeviceEntry) info.getErrInfo().keySet().iterator().next()).modelName);

        BigInteger key = agent.getProxyAuthenticateKey("agentpw", 0);
        agent.proxyKeyAuthenticate(key);
        try {
            // The key plus one must be refused with 345.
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
        // Output is captured for the example's println and restored in finally, even when the
        // example throws.
        System.setOut(new PrintStream(out, true));
        try {
            // the example stands in the default package
            Class.forName("ListControllers").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {HOST, String.valueOf(port)});
        } finally {
            System.setOut(old);
        }
        // The example joins getModelName, getFWVersion and getSerialNum into this line; the
        // firmware here carries a suffix the list entry's 3.61F lacks.
        assertTrue(out.toString(), out.toString().contains(
                "model ES A16F-G2422, firmware 3.61F.03, serial number 8123456"));
    }
}
