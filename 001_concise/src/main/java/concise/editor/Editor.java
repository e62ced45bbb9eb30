/*
 * Builds the main editing area: a vertical split with a drag-and-drop tab pane of view containers
 * on top and a timestamped console below. The constructor restores every container stored in the
 * session workspace, or creates one when there are none. A tab listener keeps the workspace's
 * current container and view in step with the selected tab and forwards close and select events to
 * registered EditorListeners. Each container's view events are routed here to open or switch tabs,
 * print messages and report selected objects, and the selectObject methods show a non-modal
 * selector whose chosen name, or null, is handed to an EditorAction.
 */
package concise.editor;

import concise.ConciseApp;
import concise.editor.graphview.GraphView;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import tools.MyUtils;
import tools.console.JTextPaneConsole;
import tools.gui.AutoSuggestJTextField;
import tools.gui.DnDTabbedPane;
import tools.gui.JTabEvent;
import tools.gui.JTabListener;
import tools.gui.NonModalJOptionPane;
import tools.gui.PopupPanel;

public class Editor extends JSplitPane {

    /**
     * Root object id for the center graph view of the single container created when the workspace
     * holds no containers.
     */
    private final int DEBUG_START = 66;
    /**
     * Text field that receives the detailed string of every object selected in a view; set from
     * outside or by selectObject, and cleared when a selector closes.
     */
    private JTextField focusedTF;
    /**
     * The selector dialog currently open; a new selector hides the previous one first, so at most
     * one is kept.
     */
    private NonModalJOptionPane pane;
    private ArrayList<EditorListener> els;
    private DnDTabbedPane mainTP;
    private JTextPaneConsole out;
    private TimerTask messageTT;
    private Timer messageT;
    private Session sess;
    private JTable tab;
    private PopupPanel tabPP;
    /**
     * Id of the last object any view reported as selected; it pre-fills the selector when no
     * default option is given.
     */
    private Integer lastSelectedObjectId;

    public Editor(final Session s) {
        super(JSplitPane.VERTICAL_SPLIT);

        sess = s;

        els = new ArrayList<>();

        // Tab pane subclass that lets a tab's container be dragged and dropped into a grid cell of
        // the container shown in the selected tab.
        mainTP = new DnDTabbedPane(false) {

            @Override
            protected boolean dragEnabledAt(Point p) {
                // The screen point is converted in place into this pane's coordinates, where the
                // selected component's bounds are expressed, so a drag counts only inside that
                // component's area.
                Rectangle r = getCurrentViewContainer().getBounds();
                SwingUtilities.convertPointFromScreen(p, this);
                return r.contains(p);
            }

            @Override
            protected void dragEndedAt(Point p, int draggedTabIndex) {
                // Base drag handling runs first; the rest only decides whether the dropped tab's
                // main view moves into a cell of the selected container.
                super.dragEndedAt(p, draggedTabIndex);

                // Only view containers can be dropped into another container
                if (!(getComponentAt(draggedTabIndex) instanceof EditorViewContainer)) {
                    return;
                }

                EditorViewContainer source = (EditorViewContainer) getComponentAt(draggedTabIndex);
                // The target is whatever tab is selected at drop time, so dropping a tab onto
                // itself hits the equal check below and nothing moves.
                EditorViewContainer target = (EditorViewContainer) getCurrentViewContainer();

                // Abort if container is target
                if (source == target) {
                    return;
                }

                // Get the position in the target container; a drop on no cell (a divider) does nothing
                SwingUtilities.convertPointFromScreen(p, target);
                Point targetPos = target.findViewPositionAtPoint(p);
                if (targetPos == null) {
                    return;
                }

                // Cell (1,1) holds the container's main view, which also supplies the tab's
                // default name, so it cannot be replaced by a drop.
                if (targetPos.x == 1 && targetPos.y == 1) {
                    JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(),
                            "Changing the center view is not allowed",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Move the view
                EditorView view = source.getMainView();
                // Example: a drop on position (0,2) maps to orientation 149; createView replaces
                // the view's listeners, so its events now go to the target container instead of
                // the source.
                target.createView(view, EditorViewContainer.positionToOrinentation(targetPos));

                // Remove view from source tab, and its container from the workspace
                sess.getWorkspace().removeViewContainer(source.getContainerId());
                removeTabAt(draggedTabIndex);

            }

        };

        JPanel tableP = new JPanel(new BorderLayout());

        JPanel northP = new JPanel(new FlowLayout());

        tableP.add(northP, BorderLayout.NORTH);

        // Create view containers - main views
        ArrayList<Integer> containers = Session.getInstance().getWorkspace().getAllViewContainerIds();

        if (containers.isEmpty()) {
            // Create a new one
            createViewContainer(null, DEBUG_START, true);
        } else {
            // Read before the loop because every container constructor makes itself the
            // workspace's current container, which would otherwise leave the last one restored as
            // current.
            Integer currentViewContainerId = sess.getWorkspace().getCurrentViewContainer();
            Integer tabInd = null;
            for (int i = 0; i < containers.size(); i++) {
                EditorViewContainer c = createViewContainer(containers.get(i), null, false);
                // The null check avoids unboxing a missing current id; the int id is compared to
                // the unboxed Integer.
                if (currentViewContainerId != null && c.getContainerId() == currentViewContainerId) {
                    tabInd = i;
                }
            }
            // Reselects the saved tab and writes the saved current container back after the loop
            // has overwritten it.
            if (tabInd != null) {
                mainTP.setSelectedTab(tabInd);
                sess.getWorkspace().setCurrentViewContainer(currentViewContainerId);
            }
        }

        mainTP.addTabListener(new JTabListener() {

            @Override
            public void tabCreated(JTabEvent e) {
            }

            @Override
            public void tabClosed(JTabEvent e) {
                // The cast assumes closed tab content is a view container; close() disposes its
                // views and removes it from the workspace before listeners hear of it.
                EditorViewContainer c = (EditorViewContainer) e.getTabContent();
                c.close();
                // Fire listeners
                for (EditorListener el : els) {
                    el.tabClosed(c);
                }
            }

            @Override
            public void tabSelected(JTabEvent e) {
                // The tab content is not always a view container
                if (e.getTabContent() instanceof EditorViewContainer) {
                    EditorViewContainer c = (EditorViewContainer) e.getTabContent();
                    sess.getWorkspace().setCurrentViewContainer(c.getContainerId());

                    // Set the tab with focus as current one
                    Integer rootId = c.getMainView().getRootId();
                    if (rootId != null) {
                        sess.getWorkspace().setCurrentView(rootId);
                    }

                    // Fire listeners
                    for (EditorListener el : els) {
                        el.tabSelected(c);
                    }
                }
            }

            @Override
            public void tabNameChanged(JTabEvent e) {
                if (e.getTabContent() instanceof EditorViewContainer) {
                    // Change the container's name too
                    EditorViewContainer c = (EditorViewContainer) e.getTabContent();
                    // The new name is persisted in the workspace, so a restored container reopens
                    // under the renamed title.
                    c.setViewContainerName(e.getTabName());
                }
            }
        });

        JPanel southP = new JPanel(new BorderLayout());
        out = new JTextPaneConsole();
        southP.add(new JScrollPane(out), BorderLayout.CENTER);

        messageT = new Timer();

        // Zero minimum sizes let the divider collapse either the tabs or the console completely.
        mainTP.setMinimumSize(new Dimension(0, 0));
        southP.setMinimumSize(new Dimension(0, 0));

        // The top pane gets 90% of any extra height when the split pane is resized.
        this.setResizeWeight(0.9);
        setTopComponent(mainTP);
        setBottomComponent(southP);
    }

    public JTextPaneConsole getConsole() {
        return out;
    }

    public void addEditorListener(EditorListener el) {
        els.add(el);
    }

    public void removeEditorListener(EditorListener el) {
        els.remove(el);
    }

    /**
     * Opens a non-plain tab whose new container gets a fresh workspace id and a center graph view
     * rooted at mainViewId.
     */
    public EditorViewContainer createNewViewContainer(int mainViewId) {
        return createViewContainer(null, mainViewId, false);
    }

    /**
     * A null containerId creates a new container and a non-null one restores it from the
     * workspace; plain selects addPlainTab instead of add for the tab.
     */
    private EditorViewContainer createViewContainer(Integer containerId, Integer mainViewId, boolean plain) {
        final EditorViewContainer container = new EditorViewContainer(sess, containerId, mainViewId);

        container.addEditorViewListener(new EditorViewListener() {

            @Override
            public void requestCreateNewView(EditorViewEvent e) {
                // If the object is not a view container yet
                // create new tab, otherwise switch to its tab
                if (!sess.getWorkspace().isViewContainer(e.getObjectId())) {
                    createNewViewContainer(e.getObjectId());
                } else {
                    // Lookup is by the main view's root, so a renamed tab is still found.
                    for (int i = 0; i < mainTP.getTabCount(); i++) {
                        Component tc = mainTP.getComponentAt(i);
                        if (tc instanceof EditorViewContainer) {
                            Integer rootId = ((EditorViewContainer) tc).getMainView().getRootId();
                            if (rootId != null && rootId.equals(e.getObjectId())) {
                                mainTP.setSelectedComponent(tc);
                                break;
                            }
                        }
                    }

                    // The object becomes the current view even if no open tab's main view matched
                    // it.
                    sess.getWorkspace().setCurrentView(e.getObjectId());
                }
            }

            @Override
            public void sendMessage(EditorViewEvent e) {
                out(e.getMessage());
            }

            @Override
            public void sendErrorMessage(EditorViewEvent e) {
                outerr(e.getErrormessage());
            }

            @Override
            public void actionPerformed(EditorViewEvent e) {
                // Make the view in which the event took place the current one
                GraphView v = (GraphView) e.getSource();
                sess.getWorkspace().setCurrentView(v.getRootId());
            }

            @Override
            public void requestCloseView(EditorViewEvent e) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void objectSelected(EditorViewEvent e) {
                // Notify listeners and fill the focused text field
                for (EditorListener el : els) {
                    el.objectSelected(e.getObjectId());
                }
                lastSelectedObjectId = e.getObjectId();
                // A field of a closed selector or record editor is no longer written.
                if (focusedTF != null && focusedTF.isShowing()) {
                    focusedTF.setText(sess.getDetailedString(e.getObjectId()));
                }
            }

        });

        // Add tab holding the container
        if (plain) {
            mainTP.addPlainTab(container.getViewContainerName(), container);
        } else {
            mainTP.add(container.getViewContainerName(), container);
        }
        mainTP.setSelectedComponent(container);
        mainTP.validate();

        return container;
    }

    public Component getCurrentViewContainer() {
        return mainTP.getSelectedComponent();
    }

    /**
     * Prefixes the text with MyUtils.now() and " - ", then moves the caret to the end so the
     * console scrolls to the newest line.
     */
    public void out(String s) {
        out.println(MyUtils.now() + " - " + s);
        out.setCaretPosition(out.getDocument().getLength());
    }

    public void outerr(String s) {
        out.printerr(MyUtils.now() + " - " + s);
        out.setCaretPosition(out.getDocument().getLength());
    }

    /**
     * Prints only the exception's message, which string concatenation renders as "null" when the
     * exception carries none.
     */
    public void outerr(Exception ex) {
        out.printerr(MyUtils.now() + " - " + ex.getMessage());
        out.setCaretPosition(out.getDocument().getLength());
    }

    /**
     * Each call cancels any pending task, so only the latest request scrolls the console to its
     * end, 10000 ms after it is scheduled.
     */
    private void startMessageTimer() {
        if (messageTT != null) {
            messageTT.cancel();
        }

        messageTT = new TimerTask() {
            @Override
            public void run() {
                out.setCaretPosition(out.getDocument().getLength());
            }
        };
        messageT.schedule(messageTT, 10000);
    }

    /**
     * Lets another component be the field that object selections write into, until selectObject
     * installs its own field.
     */
    public void setFocusedTextField(JTextField focusedTF) {
        this.focusedTF = focusedTF;
    }

    /**
     * Shows a selector dialog and passes the chosen object name to the action
     */
    public void selectObject(String title, EditorAction action) {
        // Options default to the names of all the session's non-external handles.
        selectObject(title, action, sess.getAllNonExternalHandleNames());
    }

    /**
     * Shows a selector dialog with the given options and passes the chosen
     * object name to the action
     */
    public void selectObject(String title, EditorAction action, Collection<String> options) {
        selectObject(title, action, options, null, false);
    }

    public void selectObject(String title, EditorAction action, Collection<String> options, String defaultOption) {
        selectObject(title, action, options, defaultOption, false);
    }

    public void selectNewObject(String title, EditorAction action, Collection<String> options, String defaultOption) {
        selectObject(title, action, options, defaultOption, true);
    }

    /**
     * A new auto-suggest field is built on each call from a TreeSet copy of the options, so
     * suggestions are sorted and duplicates dropped; this field becomes focusedTF, so objects
     * selected in views while the dialog is open fill it in.
     */
    private void selectObject(String title, final EditorAction action, Collection<String> options, String defaultOption, final boolean allowNewObject) {
        focusedTF = new AutoSuggestJTextField(20, 200, new TreeSet<>(options));
        // Pre-fill order: defaultOption wins, else the last selected object's detailed string,
        // else the field stays empty.
        if (defaultOption != null) {
            focusedTF.setText(defaultOption);
        } else if (lastSelectedObjectId != null) {
            focusedTF.setText(sess.getDetailedString(lastSelectedObjectId));
        }

        // Hide a selector that is still open
        if (pane != null) {
            pane.setVisible(false);
            pane = null;
        }

        // Create pane and show it
        JPanel borderP = new JPanel();
        borderP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        borderP.setLayout(new FlowLayout());

        borderP.add(new JLabel(title));
        borderP.add(focusedTF);

        // The dialog reads focusedTF and pane when its buttons are pressed, so both must still
        // refer to this selector's field and dialog at that time.
        pane = new NonModalJOptionPane(ConciseApp.getApplication().getMainFrame(), borderP, "Concise Object Selector", true, true, true, false) {

            @Override
            public void ok() {
                String t = focusedTF.getText();

                // Example: with allowNewObject false, typing a name the session does not contain
                // passes null to the action; selectNewObject passes any text, even an empty one.
                if (!allowNewObject && (t.isEmpty() || !sess.containsObject(t))) {
                    t = null;
                }
                // The dialog is hidden and pane and focusedTF are cleared before the action runs.
                pane.setVisible(false);
                pane = null;
                focusedTF = null;
                action.execute(t);
            }

            @Override
            public void cancel() {
                // Cancel follows the same cleanup as ok and always reports null.
                pane.setVisible(false);
                pane = null;
                focusedTF = null;
                action.execute(null);
            }
        };
    }
}
