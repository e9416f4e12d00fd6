/*
 * Deletes, on a worker thread, the files listed in each nonempty uninst_ log of the install
 * directory, then the log itself. Progress goes to the frame's labels and bar through the event
 * thread. The constructor starts the thread at once. run first reads every log and counts the
 * steps, then deletes. Finally it clears active and enables the quit button.
 */
package belvadex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Removes the installed components off the event thread. Each uninstall log uninst_<N>.isu in the install
 * directory lists one installed path per line, relative to the install directory; the listed files are
 * removed, then the log itself.
 */
public class uninstallprocess extends Thread
{
    Frame1 frame;
    String installdir;
    String osName;
    boolean active = true;	// read by Frame1 on the event thread

    public uninstallprocess (Frame1 frame, String installdir, String osName) {
        this.frame = frame;
        this.installdir = installdir;
        this.osName = osName;
        frame.validate();
        // run starts right away and reads frame.which, so the frame must be fully built before
        // this object is made.
        start();
    }

    public void run () {
        ArrayList logs = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList paths = new ArrayList();
        int total = 0;
        String[] children = new File(installdir).list();
        for (int i = 0; children != null && i < children.length; i++) {
            File log = new File(installdir, children[i]);
            // Empty logs are skipped, and the prefix test ignores case.
            if (children[i].toLowerCase().startsWith("uninst_") && log.length() > 0) {
                // For example uninst_2.isu becomes "2"; below, only its first character indexes
                // frame.which.
                String tmp = children[i].toLowerCase().replaceAll("uninst_", "").replaceAll(".isu", "");
                ArrayList list = new ArrayList();
                try {
                    BufferedReader in = new BufferedReader(new FileReader(log));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.trim().length() > 0) {
                            list.add(line.trim());
                        }
                    }
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                logs.add(log);
                names.add(frame.getSets(frame.which[Integer.parseInt(tmp.substring(0, 1))]));
                paths.add(list);
                // Each listed path plus the log itself is one step; a log of 3 paths adds 4.
                total += list.size() + 1;
            }
        }
        // Sets the bar's maximum before any deletion; a null name leaves the labels unchanged.
        show(null, null, 0, total);
        int done = 0;
        for (int i = 0; i < logs.size(); i++) {
            ArrayList list = (ArrayList) paths.get(i);
            for (int j = 0; j < list.size(); j++) {
                // The delete result is ignored, so progress advances even when a file is missing.
                new File(installdir, (String) list.get(j)).delete();
                show((String) names.get(i), (String) list.get(j), ++done, total);
            }
            ((File) logs.get(i)).delete();
            show((String) names.get(i), ((File) logs.get(i)).getName(), ++done, total);
        }
        // Queued after every show call, so this final update runs last on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                active = false;
                frame.labComStatus.setText("");
                frame.txtMsg.setText("Uninstall completed, click OK to exit");
                frame.butQuit.setEnabled(true);
            }
        });
    }

    void show (final String name, final String file, final int value, final int max) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run () {
                if (name != null) {
                    frame.labComName.setText(name);
                    frame.labComStatus.setText(file);
                }
                frame.pbarUninstall.setMaximum(max);
                frame.pbarUninstall.setValue(value);
            }
        });
    }
}
