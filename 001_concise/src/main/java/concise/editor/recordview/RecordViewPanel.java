package concise.editor.recordview;

import concise.core.ConciseException;
import concise.core.memory.LangedName;
import concise.records.RecordRoot;
import concise.records.RecordSheet;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.system.TypeSystem;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tools.robot.MyRobot;

/**
 * This is the whole swing element containing the gui making it possible to edit
 * a record sheet. This class doesn't just contain the JTree it also contains
 * data to control interactions on the panel itself.
 *
 */
public class RecordViewPanel extends JPanel {

    /**
     * The Session executing this RecordSheet.
     */
    private Session sess;

    /**
     * The RecordSheet being evaluated.
     */
    private RecordSheet rs;

    /**
     * The invisible tree root holding the record root nodes.
     */
    private DefaultMutableTreeNode root;
    /**
     * A list of all listeners who are listening for information changes in the
     * whole of the RecordSheet of this panel.
     */
    private ArrayList<ChangeListener> cls;

    /**
     * The JTree which represents the whole RecordSheet data structure.
     */
    private JTree tree;

    /**
     * The user interface for the JTree.
     */
    private CustomTreeUI treeUI;

    /**
     * The Robot instance used to repeat clicks on nodes that started editing.
     */
    private MyRobot robot;
    
    /**
     * All names known to the session.
     */
    private TreeSet<String> allNames;
    
    /**
     * All names of the session's type systems.
     */
    private TreeSet<String> typeSystemNames;

    /**
     * Creates a new record view panel with a record sheet object which
     * represents the contents of the record editor and a given Session.
     *
     * @param sess
     * @param rs
     * @param editable
     */
    public RecordViewPanel(final Session sess, RecordSheet rs, boolean editable) {
        super(new BorderLayout());
        this.sess = sess;
        this.rs = rs;
        cls = new ArrayList<>();

        allNames = Session.getInstance().getAllNames();
        typeSystemNames = Session.getInstance().getAllTypeSystemNames();

        // Tooltips are resolved per cell: the renderer component for the row under the mouse is
        // asked for its own tooltip, so each node's inner widgets can show their own text.
        tree = new JTree() {
            @Override
            public String getToolTipText(MouseEvent event) {
                if (event != null) {
                    Point p = event.getPoint();
                    int selRow = getRowForLocation(p.x, p.y);
                    TreeCellRenderer r = getCellRenderer();

                    if (selRow != -1 && r != null) {
                        TreePath path = getPathForRow(selRow);
                        Object lastPath = path.getLastPathComponent();
                        Component rComponent = r.getTreeCellRendererComponent(
                                this, lastPath, isRowSelected(selRow),
                                isExpanded(selRow),
                                getModel().isLeaf(lastPath), selRow, true);

                        if (rComponent instanceof JComponent) {
                            Rectangle pathBounds = getPathBounds(path);
                            // Moves the point into the cell's coordinate space, because the
                            // renderer component is not in the tree's hierarchy and expects local
                            // coordinates.
                            p.translate(-pathBounds.x, -pathBounds.y);
                            MouseEvent newEvent = new MouseEvent(rComponent,
                                    event.getID(),
                                    event.getWhen(), event.getModifiers(),
                                    p.x, p.y, event.getClickCount(),
                                    event.isPopupTrigger());
                            // Gives the renderer the row's real size so a lookup by position
                            // inside it hits the right child.
                            rComponent.setSize(pathBounds.width, pathBounds.height);
                            return ((JComponent) rComponent).getToolTipText(newEvent);
                        }
                    }
                }
                // Reached when the mouse is over no row or the renderer is not a JComponent, which
                // means no tooltip is shown.
                return null;
            }
        };

        // Without registering, the tooltip manager never calls getToolTipText on the tree.
        ToolTipManager.sharedInstance().registerComponent(tree);

        final DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf,
                    int row, boolean hasFocus) {
                Component c;
                // The node's user object is itself the Swing component shown for the row, so every
                // record node is drawn by its own live panel. Any other node shows a plain label.
                if (value instanceof RecordUnitTreeNode) {
                    c = (Component) ((RecordUnitTreeNode) value).getUserObject();
                } else {
                    c = new JLabel("Entry:");
                }
                return c;
            }
        };
        tree.setCellRenderer(dtcr);

        tree.setEditable(true);
        
        treeUI = new CustomTreeUI();
        tree.setUI(treeUI);

        DefaultTreeCellEditor edit = new DefaultTreeCellEditor(tree,
                (DefaultTreeCellRenderer) tree.getCellRenderer()) {
            // Any event may start editing, and canEditImmediately skips the default delay, so a
            // single click switches a row into its editable panel.
            @Override
            public boolean isCellEditable(EventObject event) {
                return true;
            }

            @Override
            public Component getTreeCellEditorComponent(
                    final JTree tree, final Object value, final boolean isSelected,
                    final boolean expanded, final boolean leaf, final int row) {

                // The superclass is called first for its internal bookkeeping even when its
                // returned component is then replaced by the node's own panel.
                super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

                if (value instanceof RecordUnitTreeNode) {
                    return (Component) ((DefaultMutableTreeNode) value).getUserObject();
                } else {
                    return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
                }
            }

            @Override
            protected boolean canEditImmediately(EventObject event) {
                return true;
            }
        };

        tree.setCellEditor(edit);
        // A row height of zero lets each row take the preferred height of its own component, since
        // record panels differ in size.
        tree.setRowHeight(0);
        // A null background makes the tree use the background of its parent panel.
        tree.setBackground(null);
        
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                treeChanged();
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                treeChanged();
            }
        });

        // A click first turns the row into its editor. If the mouse is then over the node's main
        // panel, the same click is replayed by the robot so that the now-editing component
        // receives it. Otherwise editing is stopped right away.
        tree.addMouseListener(new MouseAdapter() {		
            @Override
            public void mouseClicked(final MouseEvent e) {
                final TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    final Object o = path.getLastPathComponent();
                    if (o instanceof RecordUnitTreeNode && !tree.isEditing()) {
                        treeUI.startEditing(path);
                        final Point p = ((RecordUnitTreeNode) o).getMainPanel().getMousePosition();
                        if (p != null) {
                            robot.clickAgain(e);
                        } else {
                            tree.stopEditing();
                        }
                    }
                }
            }
        });

        tree.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                tree.getClosestPathForLocation(e.getX(), e.getY());
            }
        });

        root = new DefaultMutableTreeNode();
        dtcr.setOpenIcon(null);
        tree.setDragEnabled(true);
        // A click count this large means clicks in practice never toggle expansion, so clicks are
        // left to editing.
        tree.setToggleClickCount(1000000);

        // The model is set here while root is still empty and set again once the record root nodes
        // have been added.
        tree.setModel(new DefaultTreeModel(root));

        Iterator<RecordRoot> iterator = rs.getRecordRoots().iterator();
        while (iterator.hasNext()) {
            final RecordUnit ru = iterator.next();
            // One top-level node is created per record root, in the sheet's order. Their model
            // changes are forwarded to this panel's change listeners.
            final RecordUnitTreeNode rutn = new RecordUnitTreeNode(sess, this, ru, editable, null);
            rutn.addRecordUnitTreeNodeListener(new RecordUnitTreeNodeListener() {
                @Override
                public void modelChanged(RecordUnitTreeNodeEvent e) {
                    treeChanged();
                }
            });
            root.add(rutn);
        }

        checkActions();
        // Children were added straight to root without model events, so a fresh model is installed
        // to make the tree show them.
        tree.setModel(new DefaultTreeModel(root));

        add(tree, BorderLayout.CENTER);
        
        try {
            robot = new MyRobot();
        } catch (AWTException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns all names known to the session.
     *
     * @return allNames
     */
    public TreeSet<String> getAllNames() {
        return allNames;
    }

    /**
     * Returns all type system names.
     *
     * @return typeSystemNames
     */
    public TreeSet<String> getTypeSystemNames() {
        return typeSystemNames;
    }

    /**
     * This method deletes a root element from the nodes.
     *
     * @param rutn
     */
    public void deleteRoot(final RecordUnitTreeNode rutn) {
        // Only record roots are removed, from both the sheet and the tree. Other units are
        // ignored.
        RecordUnit ru = rutn.getRu();
        if (ru instanceof RecordRoot) {
            rs.getRecordRoots().remove((RecordRoot) ru);
            // Selection is cleared before the node leaves the model so it never points to a
            // removed path.
            tree.setSelectionPath(null);
            ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(rutn);
            checkActions();
        }
    }

    /**
     * Triggers a complete check on all record root nodes.
     *
     */
    public void check() {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RecordUnitTreeNode) {
                ((RecordUnitTreeNode) root.getChildAt(i)).checkAll();
            }
        }
    }

    /**
     * Triggers a type check on the whole of the panels elements contents.
     *
     */
    public void checkTypes() {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RecordUnitTreeNode) {
                ((RecordUnitTreeNode) root.getChildAt(i)).checkTypes();
            }
        }
    }

    /**
     * Checks all actions.
     *
     */
    final public void checkActions() {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RecordUnitTreeNode) {
                ((RecordUnitTreeNode) root.getChildAt(i)).checkActions();
            }
        }
    }

    /**
     * Returns the roots of the contained panels.
     *
     * @return roots
     */
    public ArrayList<RecordUnitTreeNode> getRecordRoots() {
        ArrayList<RecordUnitTreeNode> roots = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RecordUnitTreeNode) {
                roots.add(((RecordUnitTreeNode) root.getChildAt(i)));
            }
        }
        return roots;
    }

    /**
     * Scrolls to a presented path.
     *
     * @param tp
     */
    public void scrollPathToVisible(TreePath tp) {
        // Parents are expanded first so the path has bounds. The view is then scrolled to the top
        // and back down to a rectangle starting at the path's row.
        tree.makeVisible(tp);
        Rectangle pathBounds = tree.getPathBounds(tp);
        Rectangle visible = getVisibleRect();
        scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        visible.y = pathBounds.y;
        visible.height += getBounds().y;
        scrollRectToVisible(visible);
    }

    /**
     * Returns the default Type System of this panel.
     *
     * @return ts
     */
    public TypeSystem getDefaultTypeSystem() {
        TypeSystem ts = null;
        // The sheet's own type system is tried only when this lookup returns something other than
        // the value passed in.
        if (rs.getTypeSystemName().getNameId(sess, 12) != 12) {
            try {
                ts = rs.getTypeSystem(sess);
            } catch (ConciseException ex) {
                ex.printStackTrace();
            }
        }
        // Falls back to the session's current type system when the sheet gave none or its lookup
        // threw. The result can still be null if both fail.
        if (ts == null) {
            try {
                ts = sess.getCurrentTypeSystem();
            } catch (ConciseException ex) {
                ex.printStackTrace();
            }
        }
        return ts;
    }

    /**
     * Finds a record root, namely the element being direct child of the
     * invisible root, with a passed String which is the title of a 'cell' of
     * this record root.
     *
     * @param name
     * @return rutn or null
     */
    public RecordUnitTreeNode getRecordRoot(final String name) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RecordUnitTreeNode) {
                RecordUnitTreeNode rutn = (RecordUnitTreeNode) root.getChildAt(i);
                // The first root whose entry name matches exactly is returned.
                if (rutn.getEntryName().toString().equals(name)) {
                    return rutn;
                }
            }
        }
        return null;
    }

    /**
     * Getter method which returns the JTree being the main element of this
     * Swing element.
     *
     * @return tree
     */
    public JTree getTree() {
        return tree;
    }

    /**
     * Method used to trigger all Listeners when an action occurs on the tree.
     */
    private void treeChanged() {
        for (final ChangeListener cl : cls) {
            // Each listener gets its own event with this panel as source.
            cl.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Adds a ChangeListener to the list of Listeners which are listening.
     *
     * @param cl
     */
    void addChangeListener(final ChangeListener cl) {
        cls.add(cl);
    }

    /**
     * Removes a ChangeListener from the list of Listeners which are listening.
     *
     * @param cl
     */
    void removeChangeListener(final ChangeListener cl) {
        cls.remove(cl);
    }

    /**
     * Method returning the preferred Size for this Swing-element.
     *
     * @return the preferred size of the tree
     */
    @Override
    public Dimension getPreferredSize() {
        return tree.getPreferredSize();
    }

    /**
     * Returns the embedded RecordSheet object with all information.
     *
     * @return rs
     */
    public RecordSheet getRecordSheet() {
        //a complete check is issued first so that every information is up-to-date.
        check();
        // The first record root's type system becomes the sheet's type system name. With no record
        // roots the sheet keeps its own.
        ArrayList<RecordUnitTreeNode> roots = getRecordRoots();
        if (!roots.isEmpty()) {
            RecordUnitTreeNode rr = roots.get(0);
            rs.setTypeSystemName(new LangedName(rr.getTypeSystem().getName(), sess.getCurrentLangName()));
            System.err.println(rr.getTypeSystem().getName());
            System.err.println(rs.getTypeSystemName());
        }
        return rs;
    }

}
