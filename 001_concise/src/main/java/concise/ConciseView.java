/*
 * Builds the main CONCISE window: a menu bar with file, edit and help menus around a panel that
 * holds the session editor. init creates the session interactively, sizes the frame from the user
 * configuration and puts the editor into the panel. It runs from the constructor and again from
 * ConciseApp.restart, so it must cope with a frame that already has content and a bounds listener.
 * The menu handlers all work on the single Session instance: they save with a comment, exit, edit
 * the user configuration, clear auto login, reset by moving session files to a backup folder, and
 * show the help and about dialogs.
 */
package concise;

import concise.core.ConciseException;
import concise.core.Config;
import concise.editor.EditorView;
import concise.external.ExternalsEditorUI;
import concise.external.values.ExternalRectangle;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import tools.MyUtils;
import tools.gui.NonModalJOptionPane;

public class ConciseView extends FrameView {
    // help dialog, created on first use
    private NonModalJOptionPane helpPane;
    // bounds listener on the content pane, kept so that a restart can replace it
    private HierarchyBoundsListener boundsListener;
    private javax.swing.JMenuItem clearAutoLoginJMI;
    private javax.swing.JMenuItem configJMI;
    private javax.swing.JMenu editJM;
    private javax.swing.JMenuItem helpMI;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem resetJMI;
    private javax.swing.JMenuItem saveAndExitMI;
    private javax.swing.JMenuItem saveMI;
    /**
     * Created on the first showAboutBox call and reused after that.
     */
    private JDialog aboutBox;

    public ConciseView(SingleFrameApplication app) {
        super(app);
        init();
    }

    /**
     * If Session.interactiveCreate throws, the program exits with status 1, so the rest of init
     * can rely on Session.getInstance() returning a session.
     */
    public final void init() {
        try {
            Session.interactiveCreate();
        } catch (ConciseException ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        // When user option 111 is true, the frame has no decorations and fills the screen;
        // otherwise it takes the saved bounds and follows the user's moves and resizes.
        if (Boolean.TRUE.equals(Session.getInstance().getUser().getConfigData(111))) {
            getFrame().setUndecorated(true);
        }
        initComponents();
        // A restart runs init again on the same frame. The old listener is removed first so that
        // listeners do not pile up, and none is added back when option 111 is now true.
        if (boundsListener != null) {
            getFrame().getContentPane().removeHierarchyBoundsListener(boundsListener);
            boundsListener = null;
        }
        // The full-screen bounds are also written to option 133, so the stored rectangle matches
        // the screen, for example 0,0 with the screen's width and height.
        if (Boolean.TRUE.equals(Session.getInstance().getUser().getConfigData(111))) {
            getFrame().setSize(MyUtils.getScreenSize());
            getFrame().setLocation(0, 0);
            Session.getInstance().getUser().storeConfigData(133, new ExternalRectangle(getFrame().getBounds()));
        } else {
            Rectangle r = (Rectangle) Session.getInstance().getUser().getConfigData(133);
            // When nothing has been saved yet, the frame keeps its current bounds this time, and
            // the full screen size is stored for later starts.
            if (r != null) {
                getFrame().setBounds(r);
            } else {
                Dimension d = MyUtils.getScreenSize();
                Session.getInstance().getUser().storeConfigData(133, new ExternalRectangle(0, 0, d.width, d.height));
            }
            // Every move or resize reported for the content pane stores the frame's current bounds
            // in option 133, so the next start reopens at the last position and size.
            boundsListener = new HierarchyBoundsListener() {
                @Override
                public void ancestorMoved(HierarchyEvent e) {
                    Session.getInstance().getUser().storeConfigData(133,
                                                                    new ExternalRectangle(getFrame().getBounds()));
                }

                @Override
                public void ancestorResized(HierarchyEvent e) {
                    Session.getInstance().getUser().storeConfigData(133,
                                                                    new ExternalRectangle(getFrame().getBounds()));
                }
            };
            getFrame().getContentPane().addHierarchyBoundsListener(boundsListener);
        }
        // The GroupLayout set by the generated code is replaced here by a BorderLayout, so the
        // editor fills the whole panel and the generated 845 by 445 gaps no longer apply.
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(Session.getInstance().getEditor(), BorderLayout.CENTER);
        // The whole frame, since on a restart the new mainPanel has just been put into it.
        getFrame().validate();
        getFrame().repaint();
    }

    /**
     * Linked to the About menu item through the application's action map by the name showAboutBox,
     * so renaming the method breaks that link.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = ConciseApp.getApplication().getMainFrame();
            aboutBox = new ConciseAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        ConciseApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each call creates new panel, menu and menu item objects, so after a restart mainPanel
        // and every menu field refer to fresh instances.
        mainPanel = new javax.swing.JPanel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        saveMI = new javax.swing.JMenuItem();
        saveAndExitMI = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitNoSaveMI = new javax.swing.JMenuItem();
        editJM = new javax.swing.JMenu();
        configJMI = new javax.swing.JMenuItem();
        resetJMI = new javax.swing.JMenuItem();
        clearAutoLoginJMI = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        helpMI = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 845, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 445, Short.MAX_VALUE)
        );

        menuBar.setName("menuBar"); // NOI18N

        // Menu texts are looked up in this class's resource map under keys of the form
        // '<name>.text'.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ConciseView.class);
        fileMenu.setText(resourceMap.getString("fileMenu.text", new Object[0])); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        saveMI.setText(resourceMap.getString("saveMI.text", new Object[0])); // NOI18N
        saveMI.setName("saveMI"); // NOI18N
        saveMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMIActionPerformed(evt);
            }
        });
        fileMenu.add(saveMI);

        saveAndExitMI.setText(resourceMap.getString("saveAndExitMI.text", new Object[0])); // NOI18N
        saveAndExitMI.setName("saveAndExitMI"); // NOI18N
        saveAndExitMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAndExitMIActionPerformed(evt);
            }
        });
        fileMenu.add(saveAndExitMI);

        exitNoSaveMI.setText(resourceMap.getString("exitNoSaveMI.text", new Object[0])); // NOI18N
        exitNoSaveMI.setName("exitNoSaveMI"); // NOI18N
        exitNoSaveMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitNoSaveMIActionPerformed(evt);
            }
        });
        fileMenu.add(exitNoSaveMI);

        menuBar.add(fileMenu);

        editJM.setText(resourceMap.getString("editJM.text", new Object[0])); // NOI18N
        editJM.setName("editJM"); // NOI18N

        configJMI.setText(resourceMap.getString("configJMI.text", new Object[0])); // NOI18N
        configJMI.setName("configJMI"); // NOI18N
        configJMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configJMIActionPerformed(evt);
            }
        });
        editJM.add(configJMI);

        resetJMI.setText(resourceMap.getString("resetJMI.text", new Object[0])); // NOI18N
        resetJMI.setName("resetJMI"); // NOI18N
        resetJMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetJMIActionPerformed(evt);
            }
        });
        editJM.add(resetJMI);

        clearAutoLoginJMI.setText(resourceMap.getString("clearAutoLoginJMI.text", new Object[0])); // NOI18N
        clearAutoLoginJMI.setName("clearAutoLoginJMI"); // NOI18N
        clearAutoLoginJMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAutoLoginJMIActionPerformed(evt);
            }
        });
        editJM.add(clearAutoLoginJMI);

        menuBar.add(editJM);

        helpMenu.setText(resourceMap.getString("helpMenu.text", new Object[0])); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // The About item takes its text and handler from the @Action method showAboutBox instead
        // of from an ActionListener.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance().getContext().getActionMap(ConciseView.class, this);
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        helpMI.setText(resourceMap.getString("helpMI.text", new Object[0])); // NOI18N
        helpMI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpMIActionPerformed(evt);
            }
        });
        helpMenu.add(helpMI);

        menuBar.add(helpMenu);

        // Hands the newly built panel and menu bar to the FrameView, replacing any set by an
        // earlier init.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    private void helpMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpMIActionPerformed
        // Runs later on the event thread, so the menu handler returns before the help is loaded.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // An IOException or ParseException while loading the help is only printed, and no
                // help window is shown.
                try {
                    JSplitPane p = Config.getHelp(Session.getInstance(), getFrame()).getPanel();
                    p.setPreferredSize(new Dimension(800, 600));
                    // just create one if necessary!
                    if (helpPane == null) {
                        // The pane is non-modal, so the main window stays usable while help is
                        // open; its ok and cancel actions deliberately do nothing.
                        helpPane = new NonModalJOptionPane(getFrame(), p, "Concise Help", false, false, false, true) {

                            @Override
                            public void ok() {
                                // does nothing
                            }

                            @Override
                            public void cancel() {
                                // does nothing
                            }
                        };
                    } else {
                        // An existing pane is brought to the front and restored if it was
                        // minimized, then made visible again.
                        helpPane.toFront();
                        helpPane.setState(java.awt.Frame.NORMAL);
                    }
                    helpPane.setVisible(true);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        });
}//GEN-LAST:event_helpMIActionPerformed

    private void configJMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configJMIActionPerformed
        Session sess = Session.getInstance();
        // setCurrentAuthId returns the previous authority id, which the finally block puts back,
        // so only the config edit runs under id 12 and an exception in the editor cannot leave the
        // id switched.
        int authId = sess.setCurrentAuthId(12);
        try {
            Properties p = sess.getChildenData(sess.getUser().getUserConfigId());
            // The editor dialog is centred on the main frame; for example, a frame at 100,50 of
            // size 800 by 600 gives the point 500,350.
            Point pos = new Point(getFrame().getX() + getFrame().getWidth() / 2, getFrame().getY() + getFrame().getHeight() / 2);
            p = ExternalsEditorUI.editAndReturnChanged(p, pos, EditorView.UIMAXSIZE_EDIT_CHILDREN, "Edit User Configuration");
            // Only a non-null, non-empty result is written back to the user configuration;
            // otherwise nothing is stored.
            if (p != null && !p.isEmpty()) {
                sess.setChildenData(sess.getUser().getUserConfigId(), p);
            }
        } finally {
            sess.setCurrentAuthId(authId);
        }
    }//GEN-LAST:event_configJMIActionPerformed

    private void resetJMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetJMIActionPerformed
        String backupDir = Config.getDataDir() + MyUtils.getFileSep() + "backup";
        int opt = JOptionPane.showConfirmDialog(getFrame(),
                                                "This will delete all saved session information and revert to the clean Consice distribution.\n"
                +"The old session files will be moved to: "+backupDir+"\n"
                +"ARE YOU SURE DO YOU WANT TO DO THIS?",
                                                "Reset Concise",
                                                JOptionPane.YES_NO_OPTION);
        // Only a YES answer resets; any other answer, including closing the dialog, leaves
        // everything unchanged.
        if (opt == JOptionPane.YES_OPTION) {
            // backup current session ...
            // create backup directory, ignore errors
            if (!new File(backupDir).isDirectory()) {
                new File(backupDir).mkdir();
            }
            // copy the session files (cns, cnb) of the data directory into the backup directory
            try {
                // Only files with the extensions cns and cnb are copied. The returned files are
                // deleted only after copyFiles returns without an exception; if it throws, nothing
                // is deleted, no restart happens and the message is shown in a dialog. A restart
                // runs init again, which creates a new session interactively.
                File[] sourceFiles = MyUtils.copyFiles(Config.getDataDir(), backupDir, new String[]{"cns", "cnb"},
                                                       false, false);
                // now delete the source files
                for (File f : sourceFiles) {
                    f.delete();
                }
                // ... restart!
                ConciseApp.getApplication().restart();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrame(), ex.getMessage(), "Concise error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
    }//GEN-LAST:event_resetJMIActionPerformed
    }
    
    private void clearAutoLoginJMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAutoLoginJMIActionPerformed
        // This only changes the auto-login setting for the current user in the session; as the
        // message says, it takes effect once the session is saved and Concise is started again.
        Session.getInstance().setAutoLogin(Session.getInstance().getCurrentUser().getUserId(),false);
        JOptionPane.showMessageDialog(getFrame(),
                                      "The user login window will reappear if you close the main window,"
                +" choose exit and save and restart Concise.",
                                      "Auto login cleared.",
                                      JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_clearAutoLoginJMIActionPerformed
    
    /**
     * A false result from saveWithEnterComment is reported as a cancel; success, cancel and I/O
     * errors are all reported in the editor's output, not in dialogs.
     */
    private void saveMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMIActionPerformed
        Session sess = Session.getInstance();
        try {
            if(sess.saveWithEnterComment("Save Current Session")){
                sess.getEditor().out("Session saved.");
            }else{
                sess.getEditor().out("Session save canceled.");
            }
        } catch (IOException ex) {
            sess.getEditor().outerr("Cannot save the session, cause: "+ex.getMessage());
        }
    }//GEN-LAST:event_saveMIActionPerformed
    
    private void saveAndExitMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAndExitMIActionPerformed
        // The program exits with status 0 only after a save that returned true; a cancel or an
        // IOException keeps Concise running.
        Session sess = Session.getInstance();
        try {
            if(sess.saveWithEnterComment("Save Session & Exit Concise")){
                System.exit(0);
            }else{
                sess.getEditor().out("Save and exit canceled.");
            }
        } catch (IOException ex) {
            sess.getEditor().outerr("Cannot exit concise, cause: "+ex.getMessage());
        }
    }//GEN-LAST:event_saveAndExitMIActionPerformed
    
    private void exitNoSaveMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitNoSaveMIActionPerformed
        // System.exit ends the JVM at once, so the save prompt from ConciseApp's exit listener is
        // not shown.
        System.exit(0);
    }//GEN-LAST:event_exitNoSaveMIActionPerformed
}
