/*
 * Checks the agent's settings and the files it serves: config save and reload, pull periods, agent
 * password change, agent config properties, discovery addresses, file reads and writes by whole
 * file, offset and part, host SCSI and directory views, and login over TLS. Each test closes its
 * agent or device in finally, and the file tests take the controller lock with forceLock before
 * touching files.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import standin.RaidAgentStandIn;
import tool.Tool;

public class AgentFilesTest extends StandInCase {

    @Test
    public void agentSettingsAreKept() throws Exception {
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        try {
            agent.login();
            assertTrue(agent.isSupportedConfig());
            agent.getAgentConfig();
            assertEquals(58632, agent.configInfor.listenPort);
            assertEquals("127.0.0.1", agent.configInfor.getAutoIP());
            agent.saveAgentConfig(new AgentConfigInfor(true, 58630, new byte[] {127, 0, 0, 3}, 58642, 20));
            agent.getAgentConfig();
            assertTrue(agent.configInfor.ssl);
            assertEquals("127.0.0.3:58642/20", agent.configInfor.getAutoIP() + ":" + agent.configInfor.autoPort + "/" + agent.configInfor.pull);

            // One-element array used as an out-parameter for the period.
            int[] pull = new int[1];
            agent.getDevicePullPeriod(0x1A2B3C, pull);
            assertEquals(5, pull[0]);
            agent.setPullPeriod(0x1A2B3C, 7);
            agent.getDevicePullPeriod(0x1A2B3C, pull);
            assertEquals(7, pull[0]);

            agent.agentAuthenticate("agentpw");
            agent.setAgentPassWD("newpw");
            agent.agentAuthenticate("newpw");
            // After setAgentPassWD the old password is refused with 345.
            try {
                agent.agentAuthenticate("agentpw");
                fail("the old agent password was taken");
            } catch (AgentException e) {
                assertEquals(345, e.status);
            }
            agent.reset(0);
        } finally {
            agent.close();
        }
    }

    @Test
    public void agentFilesAreReadAndWritten() throws Exception {
        Device device = connect();
        try {
            device.forceLock("ctlpw", 0);
            device.initAgentCfg();
            assertEquals("127.0.0.1", device.getAgentCfgProperties(3, "server"));
            // The value is read back after a second initAgentCfg rather than right after the set.
            device.setAgentCfgProperties(3, "interval", "30");
            device.initAgentCfg();
            assertEquals("30", device.getAgentCfgProperties(3, "interval"));

            Agent agent = device.getAgent();
            device.registerDiscovery("127.0.0.1");
            byte[] ips = agent.readFileExt3("pro_address.cfg");
            assertEquals("127.0.0.2 127.0.0.1", Tool.getIPString(ips, 0) + " " + Tool.getIPString(ips, 4));
            device.unRegisterDiscovery("127.0.0.2");
            assertArrayEquals(new byte[] {127, 0, 0, 1}, agent.readFileExt3("pro_address.cfg"));

            // Byte values wrap through the cast (256 becomes 0), and the 5000 bytes reach past the
            // 4096 offset read below.
            byte[] big = new byte[5000];
            for (int i = 0; i < big.length; i++)
                big[i] = (byte) i;
            agent.writeFileExt3("big.bin", big);
            assertArrayEquals(big, agent.readFileExt3("big.bin"));
            // The part read starts with the 4-byte file size, 5000, then the 10 bytes from offset
            // 4096, so part[4..14) must equal big[4096..4106).
            byte[] part = agent.readFileExt2(30, "big.bin", 4096, 10);
            assertEquals(5000, Tool.getInt(part, 0, 4));
            assertArrayEquals(Arrays.copyOfRange(big, 4096, 4106), Arrays.copyOfRange(part, 4, 14));
            agent.writeFileExt("/cfg/a.cfg", "x=1\n", 0, 1);
            // The second write at offset 4 lands right after the 4-byte first line, so the file
            // parses to both keys and y is 2.
            agent.writeFileExt("/cfg/a.cfg", "y=2\n", 4, 0);
            assertEquals("2", agent.readFileExt(100, "/cfg/a.cfg", 0, 100).getProperty("y"));

            agent.writeFile("agent.ini", "A".getBytes(), 1);
            assertEquals("[Agent]\nlog=1\n", new String(agent.readFile(64, "agent.ini", 0, 64)));
        } finally {
            device.close();
        }
    }

    @Test
    public void missingFileGivesTheAgentStatus() throws Exception {
        Device device = connect();
        try {
            device.forceLock("ctlpw", 0);
            device.getAgent().readFileExt3("/cfg/none.cfg");
            fail("a missing file was read");
        } catch (AgentException e) {
            // A missing file gives status 358 instead of data.
            assertEquals(358, e.status);
        } finally {
            device.close();
        }
    }

    @Test
    public void hostViews() throws Exception {
        Agent agent = new Agent(HOST, port, (byte) 1, false);
        try {
            agent.login();
            int[][] list = agent.getHostSCSIDeviceList();
            assertEquals(2, list.length);
            // Each row holds three numbers, passed as the three arguments of the inquiry query;
            // bytes 16 to 22 of SCSI inquiry data are the start of its product field.
            assertArrayEquals(new int[] {0, 3, 0}, list[0]);
            byte[] inquiry = agent.getHostSCSIDeviceQueryData(list[1][0], list[1][1], list[1][2]);
            assertEquals("DVD-ROM", new String(inquiry, 16, 7));
            Vector dir = agent.getHostDirView("/cfg", 0);
            assertEquals(Arrays.asList("sntp.cfg", "agent.ini"), dir);
            assertEquals("VDSHOST01", agent.getHostName());
        } finally {
            agent.close();
        }
    }

    @Test
    public void logsInOverTls() throws Exception {
        RaidAgentStandIn tls = new RaidAgentStandIn(new File("stubs/agent-sample.txt"));
        // A second agent from the same sample file, started with TLS, and stopped in the outer
        // finally.
        tls.start(0, true);
        try {
            // IOService tries port 58630 first, then this one
            Agent agent = new Agent(HOST, tls.getPort(), (byte) 1, true);
            try {
                agent.login();
                assertEquals("3.5", agent.getVersion());
                assertEquals(50, ((RaidAgentStandIn.Request) tls.getRequests().get(0)).op);
            } finally {
                agent.close();
            }
        } finally {
            tls.stop();
        }
    }
}
