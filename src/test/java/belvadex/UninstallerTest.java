/*
 * Drives the uninstaller's frame end to end against a temporary install directory: each test
 * writes a small tree with uninst_N.isu lists, starts Uninstaller.main on it, and then clicks
 * buttons or sends window events on the event thread. Exit calls are caught through exitStatus,
 * which the security manager sets and the tests read back through exitOf or directly; close()
 * removes the manager and disposes all windows between tests.
 */
package belvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstaller under a display (Xvfb). System.exit is trapped by a SecurityManager
 * (surefire runs with -Djava.security.manager=allow) that records the status and throws.
 */
public class UninstallerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    Frame1 frame;
    static volatile int exitStatus;

    @Before
    public void install() throws Exception {
        dir = tmp.getRoot();
        write("bin/a", "a");
        write("bin/b", "b");
        write("conf.txt", "c");
        // bin/gone is listed but already removed
        write("uninst_0.isu", "bin/a\nbin/gone\nbin/b\nbin\n");
        write("uninst_3.isu", "conf.txt\n");
        // An empty list, which the frame must not show and the uninstall must leave in place.
        write("uninst_1.isu", "");
        // Reset before each test, so -1 means no exit was requested.
        exitStatus = -1;
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is trapped.
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        Uninstaller.main(new String[] {dir.getPath()});
        // Frames of earlier tests are disposed later on the event thread and may still be listed,
        // so only a showing Frame1 is taken.
        for (Frame f : Frame.getFrames())
            if (f instanceof Frame1 && f.isShowing())
                frame = (Frame1) f;
    }

    @After
    public void close() throws Exception {
        // Removed first so nothing after the tests has its exit calls trapped.
        System.setSecurityManager(null);
        // on the event thread, without waiting: a dispose from here can wait on an event thread that is gone
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
    }

    void write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** Runs r on the event thread and gives the status System.exit was called with, or -1. */
    int exitOf(Runnable r) throws Exception {
        try {
            // invokeAndWait wraps anything r throws in InvocationTargetException; the
            // SecurityException from checkExit is expected and swallowed, anything else is
            // rethrown.
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof SecurityException))
                throw e;
        }
        return exitStatus;
    }

    @Test
    public void startsCentredAndListsTheInstalledComponents() throws Exception {
        assertEquals("RAID-Watch Uninstall", frame.getTitle());
        Rectangle r = frame.getBounds();
        // Frame centre against screen centre, with 1 pixel of slack for the integer halving in
        // Uninstaller.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width / 2, r.x + r.width / 2, 1);
        assertEquals("Installed components:", frame.labList.getText());
        // the empty uninst_1.isu is not listed
        assertEquals(2, frame.lsmdComponent.size());
        String names = "";
        for (int i = 0; i < 2; i++)
            names += ((JCheckBox) frame.lsmdComponent.get(i)).getText() + ";";
        assertTrue(names, names.contains("RAID-Watch GUI;") && names.contains("Configuration Client;"));
    }

    @Test
    public void nextAndBackSwitchPagesAndAClickTogglesTheCheckBox() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.butNext.doClick();
                // The content pane's third child is the page shown; Next swaps in panCenter and
                // turns into Back.
                assertEquals(frame.panCenter, frame.getContentPane().getComponent(2));
                assertTrue(frame.panCenter.getHeight() > 0);
                assertEquals("Back", frame.butNext.getText());
                frame.butNext.doClick();
                assertEquals(frame.panList, frame.getContentPane().getComponent(2));
                assertFalse(frame.butUninstall.isVisible());

                JCheckBox box = (JCheckBox) frame.lsmdComponent.get(0);
                boolean was = box.isSelected();
                // The press, release and click land 5 pixels inside the first cell, which must
                // flip that check box.
                Point p = frame.listCom.indexToLocation(0);
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    frame.listCom.dispatchEvent(new MouseEvent(frame.listCom, id, 0, MouseEvent.BUTTON1_DOWN_MASK,
                            p.x + 5, p.y + 5, 1, false, MouseEvent.BUTTON1));
                assertEquals(!was, box.isSelected());
            }
        });
    }

    @Test
    public void uninstallRemovesTheListedFilesRefusesToCloseThenOkExits() throws Exception {
        // Uninstall and a close request in one event: the close comes while the process is active
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.butUninstall.doClick();
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        JDialog refused = null;
        // Polls for the refusal dialog for up to 100 times 50 ms, 5 s; if none shows, refused
        // stays null and the next line fails.
        for (int i = 0; i < 100 && refused == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    refused = (JDialog) w;
        }
        JOptionPane pane = (JOptionPane) refused.getContentPane().getComponent(0);
        assertEquals("Uninstalling, you should not close program now", pane.getMessage());
        refused.dispose();
        // Quit is enabled again when the uninstall ends, so this waits up to 5 s for that.
        for (int i = 0; i < 100 && !frame.butQuit.isEnabled(); i++)
            Thread.sleep(50);
        // The refused close request did not exit.
        assertEquals(-1, exitStatus);
        assertTrue(frame.butQuit.isEnabled());
        assertEquals("OK", frame.butQuit.getText());
        assertEquals(frame.pbarUninstall.getMaximum(), frame.pbarUninstall.getValue());
        assertEquals("Uninstall completed, click OK to exit", frame.txtMsg.getText());
        // Every listed file, the emptied bin directory, conf.txt and the non-empty lists are gone;
        // bin/gone, already missing, did not stop the run.
        String[] left = dir.list();
        assertEquals(1, left.length);
        assertEquals("uninst_1.isu", left[0]);
        assertEquals(0, exitOf(new Runnable() {
            public void run() {
                frame.butQuit.doClick();
            }
        }));
    }

    @Test
    public void quitAndClosingTheWindowExit() throws Exception {
        assertEquals(0, exitOf(new Runnable() {
            public void run() {
                frame.butQuit.doClick();
            }
        }));
        // Reset so the second check cannot pass on the status left by the first exit.
        exitStatus = -1;
        assertEquals(0, exitOf(new Runnable() {
            public void run() {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        }));
        // bin, conf.txt and the three lists are all still there: quitting removes nothing.
        assertEquals(5, dir.list().length);
    }
}
