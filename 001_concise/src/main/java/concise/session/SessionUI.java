package concise.session;

import concise.core.Config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import tools.MyUtils;

/**
 * Modal session selector shown at start: lists the saved sessions (.cns) of the data folder and
 * their dated backups (name_yyyy_MM_dd_HH_mm_ss.cnb), or takes the name of a new session. Exit or
 * closing the window makes exit() true.
 */
public class SessionUI extends JDialog {

    private final JList<String> sessionL;
    private final JTextField newNameTF = new JTextField(20);
    private final JCheckBox showOnStartCB = new JCheckBox("Show this selector on start", true);
    private final String currentFileName;
    // stays true when the window is closed without a button
    private boolean exit = true;

    /**
     * @param icon window icon, may be null
     * @param currentFileName the session file preselected in the list
     */
    public SessionUI(Frame owner, String title, Image icon, String currentFileName) {
        super(owner, title, true);
        this.currentFileName = currentFileName;
        if (icon != null) {
            setIconImage(icon);
        }
        // sorted, so a session comes before its backups, and the backups by date
        File[] files = MyUtils.listFiles(Config.getDataDir(), new String[]{"cns", "cnb"}, false, false);
        String[] names = new String[files.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = files[i].getName();
        }
        sessionL = new JList<>(names);
        sessionL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (currentFileName != null) {
            sessionL.setSelectedValue(new File(currentFileName).getName(), true);
        }
        sessionL.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    close(false);
                }
            }
        });
        JPanel newP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        newP.add(new JLabel("New session:"));
        newP.add(newNameTF);
        JButton openB = new JButton("Open");
        openB.addActionListener(e -> close(false));
        JButton exitB = new JButton("Exit");
        exitB.addActionListener(e -> close(true));
        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonP.add(showOnStartCB);
        buttonP.add(openB);
        buttonP.add(exitB);
        JPanel southP = new JPanel(new BorderLayout());
        southP.add(newP, BorderLayout.NORTH);
        southP.add(buttonP, BorderLayout.SOUTH);
        JPanel mainP = new JPanel(new BorderLayout(5, 5));
        mainP.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainP.add(new JLabel("Saved sessions and backups:"), BorderLayout.NORTH);
        mainP.add(new JScrollPane(sessionL), BorderLayout.CENTER);
        mainP.add(southP, BorderLayout.SOUTH);
        setContentPane(mainP);
        getRootPane().setDefaultButton(openB);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(450, 350);
        setLocationRelativeTo(owner);
    }

    private void close(boolean exit) {
        this.exit = exit;
        dispose();
    }

    public boolean exit() {
        return exit;
    }

    public boolean showOnStart() {
        return showOnStartCB.isSelected();
    }

    /**
     * A typed new name wins (".cns" is added when missing), then the selected file; with neither,
     * the preselected session file.
     */
    public String getSelectedSessionFileName() {
        String name = newNameTF.getText().trim();
        if (name.isEmpty()) {
            name = sessionL.getSelectedValue();
            if (name == null) {
                return currentFileName;
            }
        } else if (!name.endsWith(".cns")) {
            name += ".cns";
        }
        return new File(Config.getDataDir(), name).getPath();
    }
}
