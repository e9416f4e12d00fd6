/*
 * Checks how Device reads the controller's event log into Event objects and texts, fetches single
 * and raw events and clears the log; how ApiPackage saves the log to a file and clears it; that a
 * busy reply leads to the read being sent again; and that events and notifications pushed by
 * standIn reach registered Observers and the NotifyHandler. The handler and observers may run on
 * other threads, so they put formatted strings into blocking queues that the test reads with
 * timeouts, and call() drops queued handler calls until one matches. Expected texts from TEXTS
 * carry a " (slot B)" suffix.
 */
package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jalterix.event.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.RaidAgentStandIn;

/** The event log, event messages, live events and notifications. */
public class EventsTest extends StandInCase {
    /**
     * Each test gets a fresh folder, removed after the test, for the saved event file.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Observer updates are queued as "name:events"; handler calls as comma-joined values with the
     * opcode first, four for the short form and eight for the long one.
     */
    final BlockingQueue updates = new LinkedBlockingQueue();
    final BlockingQueue calls = new LinkedBlockingQueue();

    final NotifyHandler handler = new NotifyHandler() {
        public void notifyCall(int op, int d1, int d2, int d3) {
            calls.add(op + "," + d1 + "," + d2 + "," + d3);
        }

        public void notifyCall(int op, int d1, int d2, int d3, int d4, long d5, int d6, int d7) {
            calls.add(op + "," + d1 + "," + d2 + "," + d3 + "," + d4 + "," + d5 + "," + d6 + "," + d7);
        }
    };

    /**
     * Tags each update with the observer's name so a test can tell which registered observer
     * received it.
     */
    Observer observer(final String name) {
        return new Observer() {
            public void update(Observable o, Object events) {
                updates.add(name + ":" + events);
            }
        };
    }

    /** The next handler call that starts with this op. */
    String call(int op) throws InterruptedException {
        // Each poll waits up to 10 s; a call with another opcode is dropped, so tests must ask for
        // calls in the order they arrive, and null means 10 s passed with no call at all. The
        // comma in the prefix keeps call(11) from matching "114,...".
        for (String c; (c = (String) calls.poll(10, TimeUnit.SECONDS)) != null;)
            if (c.startsWith(op + ","))
                return c;
        return null;
    }

    /**
     * Packs two ints into 8 bytes, least significant byte first: a in bytes 0–3, b in bytes 4–7;
     * ints(1, 7) gives {1,0,0,0,7,0,0,0}.
     */
    static byte[] ints(int a, int b) {
        byte[] p = new byte[8];
        for (int i = 0; i < 4; i++) {
            p[i] = (byte) (a >> 8 * i);
            p[4 + i] = (byte) (b >> 8 * i);
        }
        return p;
    }

    /**
     * Indexed by event number; the entry for event 1, the drive event, is null, so its text is not
     * checked.
     */
    static final String[] TEXTS = {"Controller: Initialization Completed", null, "Host Channel: Link Down",
            "LG ID:12345678 Rebuild Completed", "Peripheral Device: SAF-TE Cooling Fan 1: Failure Detected",
            "Configuration saved to disk"};

    @Test
    public void readsTheEventLog() throws Exception {
        Device d = connect();
        try {
            d.initControllerPagesData();
            d.initPeripheralDevice();
            d.register();
            List events = d.getAllEvents();
            assertEquals(6, events.size());
            int[] types = {1, 0x11, 0x12, 0x21, 0x3F, 0x7F};
            for (int i = 0; i < 6; i++) {
                Event e = (Event) events.get(i);
                assertEquals(i, e.index);
                assertEquals(types[i], e.evtType);
                // the drive event's text needs the channel list (Device.initAllChannels)
                if (TEXTS[i] != null)
                    assertEquals(TEXTS[i] + " (slot B)", e.evtString);
            }
            Event drive = (Event) events.get(1);
            assertEquals("Critical", drive.getSeverity());
            assertEquals("2026/12/01 08:05:10", drive.getDate() + " " + drive.getTime());
            assertEquals(3, drive.Drive_getScsiID());

            Event one = d.getAnEvent(4);
            assertEquals(4, one.index);
            assertEquals(TEXTS[4] + " (slot B)", one.evtString);
            // Index 6 lies past the last of the six events, so no Event comes back.
            assertNull(d.getAnEvent(6));
            // Reading from index 3 returns a 48-byte block followed by one 152-byte record each
            // for events 3, 4 and 5; byte 4 of the last record holds 5.
            byte[] raw = d.getAgent().getEventByte(3, 2048, d.deviceID);
            assertEquals(48 + 3 * 152, raw.length);
            assertEquals(5, raw[48 + 2 * 152 + 4]);

            // more parameters than conversions: no text
            d.getAgent().evtParsing.setProperty("12.0", "Host Channel %d: <logical_chl_no,code>");
            assertEquals("", d.getAnEvent(2).evtString);

            // Device.clearAgentEventLog(2) returns 2 and removes two of the six events, whereas
            // ApiPackage.clearEvtLog(2) below clears through event 2; an argument of 0 empties the
            // log in both.
            assertEquals(2, d.clearAgentEventLog(2));
            assertEquals(4, d.getAllEvents().size());
            assertEquals(2, d.getAgent().getEventIndex(d.deviceID)[3]);
            d.clearAgentEventLog(0);
            assertTrue(d.getAllEvents().isEmpty());
            assertEquals(0, d.getAgent().getEventIndex(d.deviceID)[0]);
        } finally {
            d.close();
        }
    }

    @Test
    public void apiPackageSavesAndClearsTheLog() throws Exception {
        // ApiPackage logs in by itself and keeps its own Device, used below to read the agent's
        // event index.
        ApiPackage api = new ApiPackage();
        assertTrue(api.login(HOST, port));
        try {
            File out = dir.newFolder();
            assertTrue(api.getEvts2Bin(out.getPath()));
            // The file is named by the uid in decimal, because int + String formats 0x1A2B3C as
            // 1715004, giving 1715004.evt.
            byte[] bin = Files.readAllBytes(new File(out, 0x1A2B3C + ".evt").toPath());
            // Six 152-byte records with no 48-byte block ahead of them, unlike getEventByte; byte
            // 24 of the sixth record holds 0x7F, the type of the last event.
            assertEquals(6 * 152, bin.length);
            assertEquals(0x7F, bin[5 * 152 + 24]);
            assertTrue(api.clearEvtLog(2)); // up to and including event 2
            assertEquals(3, api.device.getAgent().getEventIndex(1)[3]);
            assertTrue(api.clearEvtLog(0));
            assertEquals(0, api.device.getAgent().getEventIndex(1)[0]);
        } finally {
            api.logout();
        }
    }

    @Test
    public void busyAgentIsAskedAgain() throws Exception {
        Device d = connect();
        try {
            d.register();
            // standIn answers the next read as busy; counting the requests it logged with op 9
            // shows the read was sent twice.
            standIn.load("busy 1 1");
            assertEquals(6, d.getAllEvents().size());
            int reads = 0;
            for (int i = 0; i < standIn.getRequests().size(); i++)
                if (((RaidAgentStandIn.Request) standIn.getRequests().get(i)).op == 9)
                    reads++;
            assertEquals(2, reads);
        } finally {
            d.close();
        }
    }

    @Test
    public void notifiedEventsReachTheObservers() throws Exception {
        Device d = connect();
        try {
            d.initControllerPagesData();
            d.initPeripheralDevice();
            d.setNotifyHandler(handler);
            d.register();
            Observer first = observer("first");
            d.addEvtListener(first);
            // Each event is loaded into standIn first and then announced by a push whose payload
            // is built with ints.
            standIn.load("event 1 1 2026/12/02 12:00:00 @0:1=0x01 @4:1=0x25");
            standIn.push(52, ints(1, 7));
            assertEquals("first:[Event(1) Controller: Parameters Changed (slot B)]", updates.poll(10, TimeUnit.SECONDS));
            // controller code 37: page 0/0 is read again through an emulated data update
            assertTrue(call(114).startsWith("114,0," + 0x1A2B3C + ",0,0,"));

            // Adding the second observer before removing the first leaves only the second to
            // receive the next event.
            d.addEvtListener(observer("second"));
            d.removeEvtListener(first);
            standIn.load("event 1 2 2026/12/02 12:01:00 @0:1=0x7F @8:2=4 @10:2=16 @16:4=\"Test\"");
            standIn.push(52, ints(1, 8));
            assertEquals("second:[Event(127) Test (slot B)]", updates.poll(10, TimeUnit.SECONDS));

            // With no observers left, the 113 call is awaited before checking updates, so the
            // event pushed ahead of it has had time to reach any observer; poll() without a
            // timeout then expects nothing queued.
            d.removeAllEvtListener();
            standIn.load("event 1 1 2026/12/02 12:02:00 @0:1=0x01 @4:1=0x25");
            standIn.push(52, ints(1, 9));
            standIn.push(113, new byte[4]);
            assertEquals("113,0,0,0", call(113));
            assertNull(updates.poll());
            assertEquals(8, d.getAgent().curEvtIndex);
        } finally {
            d.close();
        }
    }

    @Test
    public void notificationsReachTheHandler() throws Exception {
        Device d = connect();
        try {
            d.initControllerPagesData();
            d.setNotifyHandler(handler);
            d.forceLock("ctlpw", 0);
            // page 5/1 changed: read again before the handler hears of it
            standIn.load("page 1 5/1 size=24 def=page51.def RedundantControllerConfiguration=3");
            // The 20-byte update carries the uid in bytes 0–3 and 0x0105 << 16 = 0x01050000 in
            // bytes 4–7, so bytes 6 and 7 hold 5 and 1, the page in the expected handler call,
            // plus 33 in byte 16.
            byte[] update = new byte[20];
            System.arraycopy(ints(0x1A2B3C, 0x0105 << 16), 0, update, 0, 8);
            update[16] = 33;
            standIn.push(114, update);
            // Pushed in the same order as the call() checks below, since call() drops every call
            // it passes over.
            standIn.push(59, ints(2, 9));
            standIn.push(61, new byte[] {6, 0, 0, 0});
            standIn.push(113, new byte[4]);
            standIn.push(350, ints(0x1A2B3C, 0));
            standIn.push(362, ints(0x1A2B3C, 0));
            // The expected prefix concatenates the uid in decimal, 1715004, matching how the
            // handler formats it.
            assertEquals("114,0," + 0x1A2B3C + ",5,1,0,0,33", call(114));
            // Reads 3 only because the page was fetched again from the reloaded data before the
            // handler heard of the change.
            assertEquals(3, d.getRedundantCfg());
            assertEquals("59,0,2,9", call(59));
            // After the 59 notification the agent no longer holds the lock taken by forceLock.
            assertFalse(d.getAgent().HASLOCK);
            assertEquals("61,0,0,0", call(61));
            assertEquals("113,0,0,0", call(113));
            assertEquals("350,0," + 0x1A2B3C + ",0", call(350));
            assertEquals("362,0," + 0x1A2B3C + ",0", call(362));
        } finally {
            d.close();
        }
    }
}
