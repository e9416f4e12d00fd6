package jalterix;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import standin.RaidAgentStandIn;

/** Starts the stand-in agent with the sample data on a free port of 127.0.0.1. */
public abstract class StandInCase {
    protected static final String HOST = "127.0.0.1";
    protected RaidAgentStandIn standIn;
    protected int port;

    @Before
    public void startStandIn() throws Exception {
        standIn = new RaidAgentStandIn(new File("stubs/agent-sample.txt"));
        // Port 0 lets the system choose a free port, and getPort reads the one chosen.
        standIn.start(0);
        port = standIn.getPort();
    }

    @After
    public void stopStandIn() throws Exception {
        // This runs after every test, failed or not, so the port is released.
        standIn.stop();
    }

    /** The sample controller, connected and logged in. */
    protected Device connect() throws Exception {
        return new Device(HOST, port, 0x1A2B3C, 1, (byte) 1, false);
    }

    /** Takes the lock and loads pages, channels, drives, logical volumes and drives. */
    protected static Device loaded(Device device) throws Exception {
        // The lock comes first; the loads below follow it in this order.
        device.lock("ctlpw", 0);
        device.initControllerPagesData();
        device.initAllChannels();
        device.initAllDisks();
        device.initAllLogicalVolumes();
        device.initAllLogicalDrives();
        return device;
    }
}
