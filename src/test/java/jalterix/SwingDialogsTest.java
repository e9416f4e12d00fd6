/*
 * Drives two of the library's Swing dialogs on a live display: the wait dialog, whose Cancel
 * button interrupts a SwingWorker, and the password panel that Agent shows when a command needs
 * the controller lock. The tests find windows by polling Window.getWindows and find buttons by
 * walking the component tree. Clicks run on the event thread through invokeAndWait, and after each
 * test every window is disposed.
 */
package jalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jalterix.message.CreateEICmd;

import org.junit.After;
import org.junit.Test;

import standin.RaidAgentStandIn;
import tool.SwingWorker;
import tool.WaitDialog;
import tool.WaitFlag;

/** The library's Swing dialogs, under a display (Xvfb). */
public class SwingDialogsTest extends StandInCase {

    /**
     * Runs after every test, so a dialog left open cannot be found by showing in the next one.
     */
    @After
    public void disposeWindows() {
        // on the event thread, without waiting: a dispose from here can wait on an event thread that is gone
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), for a showing window of the given
     * class; returns the first match, or null on timeout.
     */
    static Window showing(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return w;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Depth-first search of the component tree that returns the first JButton found, or null if
     * there is none.
     */
    static JButton button(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            // A JButton child is returned, a container child is searched recursively, and any
            // other component is skipped.
            JButton b = k instanceof JButton ? (JButton) k : k instanceof Container ? button((Container) k) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    @Test
    public void waitDialogCancelInterruptsTheWorker() throws Exception {
        final CountDownLatch interrupted = new CountDownLatch(1);
        // The worker sleeps 30 seconds, so only an interrupt ends it within the test; the latch
        // records that interrupt.
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
                return null;
            }
        };
        worker.start();
        // The dialog is found by polling, not through a returned reference; the first child of its
        // content pane is the JOptionPane that holds the icon and the Cancel button.
        WaitDialog.init("please wait", worker, null, new WaitFlag());
        JDialog wait = (JDialog) showing(JDialog.class);
        assertEquals("Please Wait", wait.getTitle());
        JOptionPane pane = (JOptionPane) wait.getContentPane().getComponent(0);
        assertEquals(1, pane.getIcon().getIconWidth());
        final JButton cancel = button(pane);
        assertEquals("Cancel", cancel.getText());
        // The click runs on the event thread and the test waits for it; the worker then has 5
        // seconds to report the interrupt.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                cancel.doClick();
            }
        });
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void lostLockAsksForThePasswordAndOkTakesTheLock() throws Exception {
        // Built with a JFrame parent and without taking the lock.
        final Device device = new Device(new JFrame(), HOST, port, 0x1A2B3C, 1, (byte) 1, false);
        final Exception[] failed = new Exception[1];
        // an EI set command needs the lock, which the device does not hold
        Thread set = new Thread() {
            public void run() {
                try {
                    device.getAgent().ndPassThrough(new CreateEICmd().setChannelData(0, 0, 1, 1, new byte[4]),
                            new byte[8], device.deviceID);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        };
        set.start();
        final Agent.JPasswordPanel panel = (Agent.JPasswordPanel) showing(Agent.JPasswordPanel.class);
        assertNotNull(panel);
        // Typing the password and pressing OK both happen on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.txtPassword.setText("ctlpw");
                panel.butOk.doClick();
            }
        });
        // join waits up to 5 seconds; the request log must then end with op 58 followed by op 3.
        set.join(5000);
        Agent agent = device.getAgent();
        java.util.List requests = standIn.getRequests();
        // the forced lock, then the command itself
        assertEquals(58, ((RaidAgentStandIn.Request) requests.get(requests.size() - 2)).op);
        assertEquals(3, ((RaidAgentStandIn.Request) requests.get(requests.size() - 1)).op);
        device.close();
        assertEquals(null, failed[0]);
        // The entered password and the lock flag are kept on the Agent.
        assertEquals("ctlpw", agent.lockPWD);
        assertTrue(agent.HASLOCK);
    }
}
