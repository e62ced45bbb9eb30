/*
 * Shows a popup panel with five options, each of which adds a new editor view to the parent
 * container at the orientation given to the constructor. Graph, record and text views ask the user
 * to pick a root node through the session editor, then turn the chosen name into a node id and
 * look up the workspace view id for that root. File views take their root id from a file picked
 * from the data directory, and the Matlab console view uses a fixed root. A ConciseException
 * raised while building a view is shown to the user in an error dialog over the main frame.
 */
package concise.editor;

import concise.ConciseApp;
import concise.core.ConciseException;
import concise.core.Config;
import concise.editor.fileview.FileView;
import concise.editor.graphview.GraphView;
import concise.editor.matlabview.MatlabConsoleView;
import concise.editor.recordview.RecordView;
import concise.editor.textview.TextView;
import concise.external.objects.ExternalFile;
import concise.session.Session;

import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import tools.MyUtils;
import tools.gui.PopupPanel;
import tools.gui.PopupPanelAdapter;
import tools.gui.PopupPanelEvent;

/**
 * This panel can be used to select a new view to display in a view container.
 */
public class EditorViewSelectorPanel extends PopupPanel {

    /**
     * The listener picks an action by exact string match against these labels, so a label changed
     * here without changing its matching equals check gives an option that does nothing.
     */
    private static final String[] options=
        {"New Graph View", "New Text View",
         "New Record View", "New File View","New Matlab Console View"};

    private EditorViewContainer par;
    
    /**
     * Passed unchanged to every createView call, so each new view uses the same orientation.
     */
    private int orient;

    private JPanel p;

    public EditorViewSelectorPanel(EditorViewContainer parent, int orientation) {
        super("",options,null);
        par=parent;
        orient=orientation;
        
        // The black panel with a lowered bevel is the panel's only content; the options come from
        // the array passed to the super constructor.
        p = new JPanel();
        p.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        p.setBackground(Color.BLACK);
        super.setContent(p);
                
        addPopupPanelListener(new PopupPanelAdapter() {
        
            @Override
            public void popupOptionSelected(PopupPanelEvent e) {
                super.popupOptionSelected(e);
                
                // The session is looked up on each selection, not when the panel is built.
                final Session sess = Session.getInstance();

                if(e.getSelectedOption().equals("New Graph View")) {
                    // selectObject reports the choice through a callback; a null selectedItem
                    // means no choice was made, so no view is created. Unlike the other views, a
                    // graph view is built without a try block.
                    sess.getEditor().selectObject("Please enter or select the view root node:", new EditorAction() {
                        public void execute(String selectedItem) {
                            if(selectedItem!=null) {
                                // The chosen name is turned into a node id, and that id is also
                                // the key for looking up the view id in the workspace.
                                int rootId = sess.getNameId(selectedItem);
                                par.createView(new GraphView(sess, sess.getWorkspace().getViewId(rootId), rootId), orient);
                            }
                        }
                    });
                }
                else if(e.getSelectedOption().equals("New Record View")) {
                    sess.getEditor().selectObject("Please enter or select the view root node:", new EditorAction() {
                        public void execute(String selectedItem) {
                            if(selectedItem!=null) {
                                int rootId = sess.getNameId(selectedItem);
                                try {
                                    // The two middle constructor arguments are passed as null.
                                    par.createView(new RecordView(sess, sess.getWorkspace().getViewId(rootId), null, null, rootId), orient);
                                } catch (ConciseException ce) {
                                    JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(), ce.getMessage(), "Record view creation failed", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    });
                }
                else if(e.getSelectedOption().equals("New Text View")) {
                    sess.getEditor().selectObject("Please enter or select the view root node:", new EditorAction() {
                        public void execute(String selectedItem) {
                            if(selectedItem!=null) {
                                int rootId = sess.getNameId(selectedItem);
                                try {
                                    par.createView(new TextView(sess, sess.getWorkspace().getViewId(rootId), rootId), orient);
                                } catch (ConciseException ce) {
                                    JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(), ce.getMessage(), "Text view creation failed", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    });
                }
                else if (e.getSelectedOption().equals("New File View")) {
                    // chooseFile returns null when no file is picked, and the guard below then
                    // skips view creation.
                    File f = MyUtils.chooseFile(ConciseApp.getApplication().getMainFrame(),Config.getDataDir(),FileView.ALLOWED_EXTENSIONS,"text files","Open");
                    if (f != null) {
                        try {
                            // The file path is wrapped as an external object so the session can
                            // map it to a node id, which then serves as the view root just like a
                            // selected node.
                            int rootId = sess.getExternalId(new ExternalFile(f.getPath()));
                            par.createView(new FileView(sess, sess.getWorkspace().getViewId(rootId), rootId), orient);
                        }
                        catch (ConciseException ce) {
                            JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(), ce.getMessage(), "Text view creation failed", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                else if(e.getSelectedOption().equals("New Matlab Console View")) {
                    try {
                        // the Matlab console view is rooted at the fixed node -33
                        par.createView(new MatlabConsoleView(sess, sess.getWorkspace().getViewId(-33), -33), orient);
                    } catch (ConciseException ce) {
                        JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(), ce.getMessage(), "Text view creation failed", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }
}
