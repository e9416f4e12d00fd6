/*
 * Runs an uninstaller window. The constructor loads the default language strings and settings,
 * then overlays customize.sets from the working directory. It then finds the install directory for
 * the current OS: the Windows registry, "./" on Mac OS X, or the first argument elsewhere. Only
 * after that does jbInit build the UI, because icons and the component list are read relative to
 * installdir. Next swaps between the component list and the progress panel, and Uninstall hands
 * the work to uninstallprocess. While that process reports active, processWindowEvent blocks
 * closing.
 */
package belvadex;

import QuadeFen.QuadeFen_2;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import tool.UnicodeProperties;

public class Frame1 extends JFrame
{

    JPanel panButton = new JPanel();
    Border border1;
    JButton butUninstall = new JButton();
    JButton butQuit = new JButton();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    TitledBorder titledBorder1;
    JPanel panCenter = new JPanel();
    JPanel panTopImage = new JPanel();
    ImagePanel imgTop;
    JTextPane txtMsg = new JTextPane();
    JProgressBar pbarUninstall = new JProgressBar();
    JLabel labComStatus = new JLabel();
    JLabel labComName = new JLabel();
    /**
     * Stays null until Uninstall is clicked, so processWindowEvent allows closing before then.
     */
    uninstallprocess uinp = null;
    /**
     * Upper-cased once so that the prefix tests against "WIN", "MAC OS X" and "SUNOS" are
     * case-insensitive.
     */
    String localOsName = System.getProperty("os.name").toUpperCase();
    String[] args = null;
    /**
     * Set in the constructor before jbInit runs; getUninstallList and getImageIcon both resolve
     * files against it.
     */
    static String installdir;
    public UnicodeProperties lang = new UnicodeProperties();
    public UnicodeProperties langDef = new UnicodeProperties();
    /**
     * The lookup chain in getSets is: sets, then setsSANWatchDef (only when its enableSANWatch is
     * "true"), then setsDef, then "not-defined".
     */
    public Properties sets = new Properties();
    public Properties setsDef = new Properties();
    public Properties setsSANWatchDef = new Properties();

    public static String theme = "default_theme";

    BorderLayout blayThis = new BorderLayout();
    FlowLayout flayTopImage = new FlowLayout();
    VerticalFlowLayout vlayCenter = new VerticalFlowLayout();
    FlowLayout flayButton = new FlowLayout();

    JPanel panList = new JPanel();
    VerticalFlowLayout vlayList = new VerticalFlowLayout();
    JLabel labList = new JLabel();
    JScrollPane scpaList = new JScrollPane();
    public DefaultListModel lsmdComponent = new DefaultListModel();
    JList listCom = new JList(lsmdComponent);
    /**
     * The digit that follows "uninst_" in a marker file name indexes this array, and the chosen
     * entry is then used as a settings key for the displayed name; for example "uninst_2.isu"
     * gives 2, then "Root-Agent", then getSets("Root-Agent").
     */
    String[] which = {
        "RAID-Watch",
        "RAID-Agent",
        "Root-Agent",
        "Configuration-Client",
        "Centralize-Management",
        "System-files",
        "Sun/Solaris/AIX-Drivers"
    };

    JButton butNext = new JButton();

    public Frame1 (String[] args) {
        try {
	// load default language
            langDef.load(Frame1.class.getResourceAsStream("uninstall.en.lang"), "UTF-16");
            // Aliased to the defaults so getProperty always has a loaded table, even if no other
            // language is loaded.
            lang = langDef;	// lang should never be null

            setsDef.load(Frame1.class.getResourceAsStream("default.sets"));
            setsSANWatchDef.load(Frame1.class.getResourceAsStream("default.SANWatch.sets"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Read relative to the working directory; if it cannot be read, sets is replaced by
            // whichever default table enableSANWatch selects.
            sets.load(new FileInputStream(new File("customize.sets")));
        } catch (Exception ex) {
            ex.printStackTrace();
            if (setsSANWatchDef.getProperty("enableSANWatch").equals("true")) {
                sets = setsSANWatchDef;
            } else {
                sets = setsDef;
            }
        }

        /*
    to get InstallPath   
     */
        if (localOsName.startsWith("WIN")) {
            QuadeFen_2 myinfortrend;
            myinfortrend = new QuadeFen_2();
            if (getSets("enableSANWatch").equals("true")) {
                // The registry key depends on enableSANWatch; a null value means no install path
                // was found, so the user is told and the program exits with status 0.
                if ((installdir = getRegistryValue(myinfortrend, "SOFTWARE\\QuadefenSANMgr", "InstallPath")) == null) {
                    JOptionPane.showMessageDialog(this, "Uninstall Failed, because can't find installation directory", "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
                    System.exit(0);
                }
            } else {
                if ((installdir = getRegistryValue(myinfortrend, "SOFTWARE\\Quadefen", "InstallPath")) == null) {
                    JOptionPane.showMessageDialog(this, "Uninstall Failed, because can't find installation directory", "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
                    System.exit(0);
                }
            }
        } else if (localOsName.startsWith("MAC OS X")) {
            installdir = "./";
        } else {
            try {
                // Appends a separator to the first argument, so {"/opt/app"} becomes "/opt/app/";
                // null args gives ".", and an empty array throws and falls back to ".".
                installdir = (args == null ? "." : (args[0])) + File.separator;
            } catch (Exception ex) {
                installdir = ".";
            }

        }
        // Required so processWindowEvent receives window events and can block closing during
        // uninstall.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.args = args;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//Component initialization
    private void jbInit () throws Exception {
        // Icon paths may be relative to installdir, so this depends on the constructor having
        // resolved it first.
        setIconImage(getImageIcon("mainFrameIcon").getImage());
        imgTop = new ImagePanel(getImageIcon("uninstall-pic"));
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
        titledBorder1 = new TitledBorder("");
        this.setResizable(false);
        // SunOS gets a window 60 pixels taller; every other OS gets 500x400.
        if (System.getProperty("os.name").toUpperCase().startsWith("SUNOS")) {
            this.setSize(new Dimension(500, 460));	// unique setting for SUN
        } else {
            this.setSize(new Dimension(500, 400));
        }
        // The title comes from the settings tables, not from the language strings.
        this.setTitle(getSets("Uninstall_Title"));
        this.addWindowListener(new Frame1_this_windowAdapter(this));
        this.getContentPane().setLayout(blayThis);
        panButton.setBorder(border1);
        panButton.setLayout(flayButton);
        butUninstall.addActionListener(new Frame1_butUninstall_actionAdapter(this));
        butUninstall.setLabel("Uninstall");
        butUninstall.setMnemonic('U');
        butQuit.addActionListener(new Frame1_butQuit_actionAdapter(this));
        butQuit.setLabel("Quit");
        butQuit.setMnemonic('Q');

        panTopImage.setVisible(true);
        panTopImage.setLayout(flayTopImage);
        panCenter.setVisible(true);
        panCenter.setLayout(vlayCenter);
        imgTop.setForeground(Color.black);
        txtMsg.setBackground(SystemColor.activeCaptionBorder);
        txtMsg.setFont(new Font("Dialog", 0, 15));
        txtMsg.setRequestFocusEnabled(false);
        txtMsg.setEditable(false);
        txtMsg.setText("Click Uninstall button to remove all components from installation");
        txtMsg.setPreferredSize(new Dimension(300, 100));
        pbarUninstall.setRequestFocusEnabled(false);
        labComStatus.setFont(new Font("Dialog", 0, 12));
        labComStatus.setHorizontalAlignment(SwingConstants.CENTER);
        labComStatus.setHorizontalTextPosition(SwingConstants.CENTER);
        labComStatus.setVerticalAlignment(SwingConstants.CENTER);
        labComStatus.setVerticalTextPosition(SwingConstants.CENTER);
        labComName.setFont(new Font("Dialog", 0, 14));
        labComName.setText("");
        flayButton.setAlignment(FlowLayout.RIGHT);
        panList.setLayout(vlayList);
        // This label text comes from the language tables through getProperty, unlike the other
        // texts, which come from settings or literals.
        labList.setText(getProperty("labComponentList"));
        butNext.setLabel("Next");
        butNext.addActionListener(new Frame1_butNext_actionAdapter(this));
        panList.add(labList, null);
        panList.add(scpaList, null);
        this.getContentPane().add(panTopImage, BorderLayout.NORTH);
        panTopImage.add(imgTop);

//center
        panCenter.add(txtMsg, null);
        panCenter.add(pbarUninstall, null);
        panCenter.add(labComName, null);
        panCenter.add(labComStatus, null);

        imgTop.setLayout(null);
//bottom
        this.getContentPane().add(panButton, BorderLayout.SOUTH);
        panButton.add(butNext, null);
        panButton.add(butUninstall, null);
        panButton.add(butQuit, null);
        // The list panel occupies CENTER at start; butNext and butUninstall swap panCenter in.
        this.getContentPane().add(panList, BorderLayout.CENTER);
        listCom.setVisibleRowCount(6);
        listCom.setFixedCellHeight(25);
        listCom.setSelectionBackground(Color.white);
        listCom.setSelectionForeground(Color.black);
        // The renderer returns the JCheckBox objects stored in the model, so the model entries
        // themselves are painted.
        listCom.setCellRenderer(new CellRenderer());
        listCom.addMouseListener(new Frame1_listCom_mouseAdapter(this));
        scpaList.getViewport().add(listCom, null);

//分析installpath的內容,判斷應該有的uninst_*.isu是否存在,存在就還原組件名字
        getUninstallList();
    }

    /**
     * Scans installdir for non-empty files whose lower-cased name starts with "uninst_" and adds
     * one checked checkbox per file. For example "Uninst_3.isu" gives "3", which maps to
     * "Configuration-Client". A non-digit first character or an index of 7 or more throws, and the
     * exception reaches the constructor's catch.
     */
    private void getUninstallList () {
        File f = new File(installdir);
        String[] children = f.list();
        JCheckBox jcheckbox;
        // Clearing first keeps repeated calls from duplicating entries.
        lsmdComponent.removeAllElements();
        for (int i = 0; i < children.length; i++) {
            if (children[i].toLowerCase().startsWith("uninst_") &&
                    new File(installdir + File.separator + children[i]).length() > 0) {
                String tmp = children[i].toLowerCase().replaceAll("uninst_", "").replaceAll(".isu", "");
                int idx = Integer.parseInt(tmp.substring(0, 1));
                jcheckbox = new JCheckBox();
                String name = getSets(which[idx]);
                jcheckbox.setText(name);
                jcheckbox.setEnabled(true);
                jcheckbox.setSelected(true);
                lsmdComponent.addElement(jcheckbox);
            }
        }
    }

    void butQuit_actionPerformed (ActionEvent e) {
        System.exit(0);
    }

//執行解開程序
    void butUninstall_actionPerformed (ActionEvent e) {
        getContentPane().remove(panList);
        getContentPane().add(panCenter, BorderLayout.CENTER);
        butUninstall.setEnabled(false);
        butQuit.setEnabled(false);
        butQuit.setLabel("OK");
        if (!localOsName.startsWith("WIN") &&
                !localOsName.startsWith("MAC OS X") &&
                (args.length == 0)) {
            JOptionPane.showMessageDialog(this, "Uninstall Failed, because can't find installation directory", "Uninstall Message", JOptionPane.PLAIN_MESSAGE);
            System.exit(0);
        } else {

            uinp = new uninstallprocess(this, installdir, localOsName);
        }
    }

    /**
     * Returns whatever the registry helper gives; the constructor treats null as "not installed".
     */
    String getRegistryValue (QuadeFen_2 myinfortrend, String SubKey, String valuename) {
        return myinfortrend.GetValue(SubKey, valuename);
    }

    /**
     * Looks in lang, then langDef, then returns "not-defined"; the two tables are the same object
     * after the constructor runs.
     */
    public String getProperty (String propName) {
        return lang.getProperty(propName,langDef.getProperty(propName, "not-defined"));
    }

    /**
     * Returns the looked-up value with "#P#" turned into a blank line and "#BR#" into a newline;
     * for example "A#P#B#BR#C" becomes "A\n\nB\nC". The enableSANWatch flag is read from the
     * defaults on every call.
     */
    public String getSets (String propName) {
        if (setsSANWatchDef.getProperty("enableSANWatch").equals("true")) {
            return sets.getProperty(propName, setsSANWatchDef.getProperty(propName, setsDef.getProperty(propName, "not-defined"))).replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
        } else {
            return sets.getProperty(propName, setsDef.getProperty(propName, "not-defined")).replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
        }
    }

    /**
     * Tries the path as given, then the path prefixed with installdir, then a classpath resource
     * next to Frame1. If loading throws, it logs and returns null.
     */
    public ImageIcon getImageIcon (String propName) {
        ImageIcon icon = null;
        String iconPath = getSets(propName);
        System.out.println("iconPath "+iconPath);
        try {
            if (new File(iconPath).isFile()) {
                icon = new ImageIcon(iconPath);
            } else if (new File(installdir + iconPath).isFile()) {
                icon = new ImageIcon(installdir + iconPath);
            } else {
                icon = new ImageIcon(Frame1.class.getResource(iconPath));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("icon (" + propName + "): " + iconPath);
        }

        return icon;
    }

    /**
     * While the uninstall process is active, a close request only shows a warning and is not
     * passed on. Because of this the window listener, which would exit, never sees it.
     */
    protected void processWindowEvent (WindowEvent e) {
        if ((e.getID() == WindowEvent.WINDOW_CLOSING) && (uinp != null) && (uinp.active == true)) {
            JOptionPane.showMessageDialog(this, "Uninstalling, you should not close program now", "Uninstall Message", JOptionPane.WARNING_MESSAGE);
        } else {
            super.processWindowEvent(e);
        }
    }

    void this_windowClosing (WindowEvent e) {
        System.exit(0);
    }

    protected class CellRenderer implements ListCellRenderer {
        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JCheckBox checkbox = (JCheckBox) value;
            // The stored checkbox is cleared each time it is painted.
            checkbox.setSelected(false);	// no one needs it selected
            return checkbox;
        }
    }

    /**
     * The current button text decides the direction, and the text is flipped afterwards. validate
     * and repaint are needed because the content pane's children changed while the window is
     * showing.
     */
    void butNext_actionPerformed (ActionEvent e) {
        if (butNext.getText().equals("Next")) {
            getContentPane().remove(panList);
            getContentPane().add(panCenter, BorderLayout.CENTER);
            butUninstall.setVisible(true);
            butNext.setText("Back");
        } else {
            getContentPane().remove(panCenter);
            getContentPane().add(panList, BorderLayout.CENTER);
            butUninstall.setVisible(false);
            butNext.setText("Next");
        }
        validate();
        repaint();
    }

    /**
     * Toggles the checkbox at the selected row if that checkbox is enabled; repaint is needed
     * because the list paints the checkbox only through the renderer.
     */
    void listCom_mouseClicked (MouseEvent e) {
        JCheckBox jcheckbox1 = (JCheckBox) lsmdComponent.getElementAt(listCom.getSelectedIndex());
        int index = listCom.getSelectedIndex();

        if (index != -1) {
            JCheckBox checkbox = (JCheckBox) lsmdComponent.getElementAt(index);
            if (checkbox.isEnabled()) {
                checkbox.setSelected(!checkbox.isSelected());
            }
        }
        repaint();
    }
}
