/*
 * Builds a toolbar panel of small buttons for a graph view from a menu record sheet, and runs the
 * command behind each button. refresh asks getToolOptions for the options that fit the current
 * selection (nothing, a node or an edge). getToolOptions reads the menu sheet once per session,
 * switches the session to the sheet's authority, language and type system, and walks the menu tree
 * with create. create filters each action through isAllowedToolOption, and recently used options
 * are placed at the top. setMenuItems turns these menu components into buttons, flattening
 * submenus. A click notifies the registered listeners first and then calls processViewCommand,
 * which dispatches on the option id; the menu record, its session and the recent list are static
 * and shared by every toolset.
 */
package concise.editor.graphview;

import concise.ConciseApp;
import concise.acts.parser.ActRecordParser;
import concise.acts.run.ExecutionResult;
import concise.core.ConciseException;
import concise.core.Config;
import concise.core.action.SemAction;
import concise.core.action.SemActionUI;
import concise.core.graph.SemEdge;
import concise.core.graph.SemNode;
import concise.core.memory.LangedAuthedName;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SimpleSem;
import concise.editor.EditorAction;
import concise.editor.EditorView;
import concise.editor.EditorViewEvent;
import concise.editor.EditorViewListener;
import concise.editor.browserview.BrowserView;
import concise.editor.recordview.RecordEditor;
import concise.external.ExternalDynamicObject;
import concise.external.ExternalsEditorUI;
import concise.records.RecordException;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.def.TypeDefUI;
import concise.types.def.TypeRestriction;
import concise.types.def.TypeRestrictionUI;
import concise.types.system.TypeSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import tools.MyUtils;
import tools.graph.ui.GraphUIItemSelection;
import tools.gui.AutoSuggestJComboBox;

/** This is a class for a JPanel that can be used as a toolbars for the GraphView. */
public class GraphViewToolset extends JPanel {
    /** Maximum size used for reuse of the last selectde options. */
    private final static int maxLastUsed = 5;

    /** The name of record for toolbar menu items. */
    private final static String MENURECNAME = "GraphViewMenu.cnr";

    /** The path separator for nested last used item menu path. */
    private final static String LASTUSED_PATHSEP = ">";

    /** Constant for the name: next(English,ViewInfo) */
    private final static String NEXT = "next(English,ViewInfo)";
    
    /** Constant for the name: data(English,ViewInfo) */
    private final static String DATA = "data(English,ViewInfo)";

    /** Constant for the name: name(English,ViewInfo) */
    private final static String NAME = "name(English,ViewInfo)";

    /** Constant for the name: id(English,ViewInfo) */
    private final static String ID = "id(English,ViewInfo)";

    /** The help field name used for tooltips. */
    private final static String HELP = "help(English,ViewInfo)";

    /** The menu record. */
    private static RecordSheet menuRecord = null;
    /** The session menuRecord was added to; a new session (Edit > Reset) reads it again. */
    private static Session menuSession = null;

    /** The session. */
    private Session sess;

    /** The mother view. */
    private GraphView view;

    /** Stores if this panel has vertical orientation. */
    private boolean vertical;

    /** The buttons. */
    private ArrayList<JButton> buttons;

    /** The list of action  listeners. */
    private ArrayList<ActionListener> acls;

    /** Self reference. */
    private GraphViewToolset thisEVTS;

    /** The button font. */
    private Font buttonF;

    /** The last used commands sorted newest first. */
    private static ArrayList<String> lastUsed;

    /** The constructor.
     *  @param  view    the mother view.
     */
    public GraphViewToolset(GraphView view) {
        // Delegates with vertical set to true, so a toolset made this way starts as a single
        // column.
        this(view, true);
    }

    /** The constructor.
     *  @param  view        the mother view.
     *  @param  vertical    sets the vertical orientation.
     */
    public GraphViewToolset(GraphView view, boolean vertical) {
        super();
        this.view = view;
        this.sess = view.getSession();
        this.vertical = vertical;
        acls = new ArrayList<ActionListener>();
        thisEVTS = this;
        // buttonF keeps the look-and-feel font name and style of a default JButton but uses size
        // 9. setMenuItems applies it to every menu component it is given.
        Font f = new JButton().getFont();
        buttonF = new Font(f.getFontName(), f.getStyle(), 9);
        // lastUsed is static and shared by all toolsets, so only the first toolset creates the
        // last-used list and later ones reuse it.
        if (lastUsed == null) {
            lastUsed = new ArrayList<String>();
        }
        // The initial build runs with no selection, so only general options appear, and both
        // reference points fall back to the centres computed in refresh. This call also fills
        // buttons, which setVerticalOrientation needs to be non-null.
        refresh(null, null, null);
    }

    /** Sets the vertical orientation.
     *  @param  vertical    sets the vertical orientation.
     */
    public void setVerticalOrientation(boolean vertical) {
        // The layout is only redone when the orientation really changes. The existing buttons are
        // re-added as they are, so they keep the item and positions captured at their last refresh
        // and the menu record is not read again.
        if (this.vertical != vertical) {
            this.vertical = vertical;
            removeAll();
            if (vertical) {
                // The grid gets one row per button and a single column, with 1-pixel gaps; for
                // example 8 buttons give an 8x1 grid, and the horizontal branch gives 1x8.
                setLayout(new GridLayout(buttons.size(), 1, 1, 1));
            } else {
                setLayout(new GridLayout(1, buttons.size(), 1, 1));
            }
            for (JButton b : buttons) {
                this.add(b);
            }
        }
    }

    /** Refreshed the view with the given selected item.
     *  @param  item        the selected item. It can be null.
     *  @param  pos         the reference position. Ignored if null is set.
     *  @param  screenPos   the reference screen position. Ignored if null is set.
     */
    public final void refresh(GraphUIItemSelection item, Point pos, Point screenPos) {
        // refresh content of toolbar
        removeAll();
        // The default reference point is the centre of the view's main component bounds; for
        // example bounds of 800x600 at the origin give (400, 300).
        Rectangle r = view.getMainComponent().getBounds();
        final Point p = (pos != null) ? pos : new Point((int)r.getCenterX(), (int)r.getCenterY());
        final Point sp;
        // Without a screen position, dialogs opened by commands are placed at the centre of the
        // screen; for example a 1920x1080 screen gives (960, 540).
        if (screenPos == null) {
            Dimension screens = MyUtils.getScreenSize();
            sp = new Point(screens.width / 2, screens.height / 2);
        } else {
            sp = screenPos;
        }

        // fill the buttons
        // first get legal items
        try {
            // The grid is sized by the number of top-level components, which includes separators
            // and whole submenus. setMenuItems adds buttons only for action items, after
            // flattening submenus, so the number of buttons added can differ from this count.
            ArrayList<JComponent> opts = getToolOptions(item);
            if (vertical) {
                setLayout(new GridLayout(opts.size(), 1, 1, 1));
            } else {
                setLayout(new GridLayout(1, opts.size(), 1, 1));
            }
            // A new list is created on each successful refresh, so setVerticalOrientation only
            // ever re-adds the buttons from the latest build.
            buttons = new ArrayList<JButton>(opts.size());
            setMenuItems(item, p, sp, opts);
            // The panel was emptied by removeAll and refilled, so validate must lay out the new
            // buttons before repaint shows them.
            validate();
            repaint();
        } catch(ConciseException ce) {
            // A menu read or structure error is only printed. The panel stays empty from the
            // removeAll above, and buttons keeps its previous list when the failure happens before
            // it is replaced.
            ce.printStackTrace();
        }
    }  // end of refresh

    /** Replaces the menu items with buttons.
     *  @param  item        the selected item. It can be null.
     *  @param  p           the clicked position.
     *  @param  sp          the screen position for the earched types.
     *  @param  items       the menu items with corresponding actions sorted in the associated commands.
     */
    private void setMenuItems(final GraphUIItemSelection item, Point p, Point sp, 
                              ArrayList<JComponent> items) {
        for (JComponent jmi : items) {
            // The font is set on the incoming menu component, including JMenus and separators,
            // before its kind is checked.
            jmi.setFont(buttonF);
            // JMenu extends JMenuItem, so this test must come before the JMenuItem test; otherwise
            // a submenu would become a single button.
            if (jmi instanceof JMenu) {
                // jmi can also be a JMenu, then try to add them recursively
                ArrayList<JComponent> opts = new ArrayList<JComponent>();
                // Only JMenuItem children are collected, which includes nested JMenus (handled by
                // the recursion) but drops separators inside submenus.
                for (Component mi : ((JMenu)jmi).getMenuComponents()) {
                    if (mi instanceof JMenuItem) {
                        opts.add((JMenuItem)mi);
                    }
                }
                // The recursion passes on the same item and positions, so the buttons appear in
                // depth-first menu order, with each submenu's actions inserted where the submenu
                // stood.
                setMenuItems(item, p, sp, opts);
            } else if (jmi instanceof JMenuItem) {
                // The button copies the menu item's label and action command. The command is the
                // option id taken from the menu record, and processViewCommand later dispatches on
                // it.
                final JButton b = new JButton(((JMenuItem)jmi).getText());
                b.setActionCommand(((JMenuItem)jmi).getActionCommand());
                b.setMargin(new Insets(1,1,1,1));
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // This local b shadows the outer button variable, but it is the same
                        // object, because the event source is the clicked button.
                        JButton b = (JButton)e.getSource();
                        // The source is replaced with the toolset before the listeners run, so
                        // listeners see the panel as the sender. They are all notified before the
                        // command itself runs.
                        e.setSource(thisEVTS);
                        for (ActionListener l : acls) {
                            l.actionPerformed(e);
                        }
                        // The command receives the button's option id together with the item and
                        // positions captured when the toolbar was last refreshed.
                        processViewCommand(item, b.getActionCommand(), p, sp);
                   }
                });
                // Only a double click with the right mouse button, as judged by the session,
                // reacts here: it asks the view to switch to its next toolbar orientation. A
                // single click, or a double click with another button, does nothing in this
                // listener.
                b.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (sess.isDoubleClick(e)) {
                            switch (e.getButton()) {
                                case MouseEvent.BUTTON3: {
                                    view.setNextToolbarOrientation();
                                    break;
                                }
                            }
                        }
                    }
                });
                // The button goes both into the panel and into buttons, because
                // setVerticalOrientation rebuilds the panel from that list alone.
                add(b);
                buttons.add(b);
            }
        }
    }

    /** Adds an action listener.
     *  @param  al  the action listener.
     */
    public void addActionListener(ActionListener al) {
        // The list allows duplicates, so a listener added twice is notified twice per click.
        acls.add(al);
    }

    /** Removes an action listener.
     *  @param  al  the action listener.
     */
    public void removeActionListener(ActionListener al) {
        // ArrayList.remove drops only the first occurrence that is equal, so a listener added
        // twice must be removed twice.
        acls.remove(al);
    }

    /** This is a recursive method that creates the menu from 
     *  the menu record.
     *  @param  sess            current session.
     *  @param  menu            the parent menu.
     *  @param  rootId          current menu record handle id.
     *  @param  parentPath      the nested parent path of the returned JComponent.
     *  @param  roots           menu items with no parents, used only if menu is null.
     *  @param  lastUsedLegal   the list of valid last used menu items for the current context.
     *  @param  item            the selected item.
     *  @return                 the number of added items.
     *  @throws ConciseException    in case of an error.
     */
    private int create(Session sess, JMenu menu, int rootId, 
                       String parentPath, ArrayList<JComponent> roots,
                       ArrayList<JMenuItem> lastUsedLegal, 
                       GraphUIItemSelection item) throws ConciseException {
        // Every level of the menu tree must be a handle of type id 301, the same type the iterator
        // below walks. Any other type aborts the whole build with an exception that names both
        // types.
        int typeId = sess.getTypeId(rootId);
        if (typeId != 301) {
            throw new ConciseException("Invalid record root type '" + 
                sess.getName(typeId) + "' found at the handle #" + rootId +
                ", needed type: '" + sess.getName(301) + "'");
        }
        // The iterator walks the semantic memory from rootId using the ids of the NEXT and DATA
        // field names and type 301. Each next() yields a child handle, and the child's type
        // decides what it becomes below.
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                rootId, sess.getNameId(NEXT), sess.getNameId(DATA),
                301);
        // Only submenus with at least one allowed action, and allowed actions themselves, are
        // counted. Separators never count, so a submenu that holds only separators returns 0 and
        // is left out.
        int items = 0;
        while (it.hasNext()) {
            // rootId is reused for the current child, because the parameter value is no longer
            // needed once the iterator exists.
            rootId = it.next();
            typeId = sess.getTypeId(rootId);
            // Type 302 is a submenu. Its name is required and its help text optional, and its DATA
            // entry is built recursively with the path extended by the name; for example ""
            // becomes "File>", then "File>Export>".
            if (typeId == 302) {
                // the child is a menu
                String name = sess.getString(rootId, NAME, true);
                JMenu m = new JMenu(name);
                String help = sess.getString(rootId, HELP, false);
                if (help != null) {
                    m.setToolTipText(help);
                }
                // The DATA entry becomes the root of the recursive call, so it must itself be a
                // type 301 handle, or the call throws.
                int dataId = sess.getEntryId(rootId, DATA, true);
                int subItems = create(sess, m, dataId, 
                                      parentPath + name + LASTUSED_PATHSEP,
                                      roots, lastUsedLegal, item);
                // A submenu is attached only when something below it survived the filter, so the
                // toolbar never offers submenus that are empty for the current selection.
                if (subItems > 0) {
                    // menu is null only at the top level; there, components go into the roots list
                    // that getToolOptions returns.
                    if (menu != null) {
                        menu.add(m);
                    } else {
                        roots.add(m);
                    }
                    items += 1;
                }
            } else if (typeId == 303) {
                // the child is a menu action
                String optionIdName = sess.getString(rootId, ID, true);
                // The id string serves as the action command and is the key checked both here and
                // in processViewCommand. Actions not allowed for the selection are skipped before
                // their name or help is read.
                if (isAllowedToolOption(optionIdName, item)) {
                    String name = sess.getString(rootId, NAME, true);
                    JMenuItem mi = new JMenuItem(name);
                    String help = sess.getString(rootId, HELP, false);
                    if (help != null) {
                        mi.setToolTipText(help);
                    }
                    mi.setActionCommand(optionIdName);
                    if (menu != null) {
                        menu.add(mi);
                    } else {
                        roots.add(mi);
                    }
                    items += 1;
                    // check if this is a last used legal option
                    if (lastUsed.contains(optionIdName)) {
                        JMenuItem lastJMI =
                            new JMenuItem(parentPath + name);
                        lastJMI.setActionCommand(optionIdName);
                        lastUsedLegal.add(lastJMI);
                    }
                }
            } else if (typeId == 304) {
                // the child is a separator
                if (menu != null) {
                    menu.addSeparator();
                } else {
                    roots.add(new JSeparator());
                }
            } else {
                // Any type other than 302, 303 or 304 in the chain aborts the build with an
                // exception naming that type and handle.
                throw new ConciseException("Invalid menu object type '" + 
                    sess.getName(typeId) + "' found at the handle #" + rootId);
            }
        }
        // The count matters only to a recursive caller deciding whether to attach the submenu;
        // getToolOptions ignores the top-level result.
        return items;
    }  // end of create

    /** Looks up if an options is allowed for the given context.
     *  @param  optionIdName    the option name id as string.
     *  @param  item            the selected item.
     *  @return                 true if option is allowed.
     */
    public boolean isAllowedToolOption(String optionIdName,
                                       GraphUIItemSelection<SemNode, SemEdge> item) {
        // The workspace keeps its silent types, nodes and fields per view, so the view id is found
        // from the view's root id before those lists are checked.
        int viewId = sess.getWorkspace().getViewId(view.getRootId());
        // The selection chooses one of three option sets: none for general options, a node, or
        // otherwise an edge. This mirrors the branches of processViewCommand and
        // getToolOptionType.
        if (item == null) {
            // only general options
            String[] allowed = new String[] {
                "NEW_VIEW", "READ_TYPE_SHEET", "READ_RECORD_SHEET", 
                "READ_CODE_RECORD_SHEET", "SAVE_VIEW", "SAVE_EXPANDED_VIEW", "SAVE_PLOT_VIEW", 
                "SAVE_PLOT_SCREEN", "SAVE_SESSION", "CENTER_ROOT", "TREE_CIRCLE_VIEW", 
                "LOCK_NODE", "LOCK_FIELD", "LOCK_TYPE", "CENTER_ROOT", "CENTER_ROOT",
                "CENTER_ROOT", "USER_CONFIGURATION", "SET_LANGUAGE", "CLOSE_VIEW"
            };
            // Ids in this fixed list are always offered when nothing is selected. Every other id
            // must pass one of the state checks below, and any id not named there returns false.
            if (new TreeSet<String>(Arrays.asList(allowed)).contains(optionIdName)) {
                return true;
            }
            // The undo and unlock options depend on current state: UNDO needs something to undo,
            // and each unlock option needs a non-empty silent list for this view. As a result, an
            // unlock dialog is never opened with nothing to choose.
            return (optionIdName.equals("UNDO") && sess.canUndo())
                || (optionIdName.equals("RESET_NODE_POSITIONS") &&
                    sess.getWorkspace().hasNodePositionRatios(viewId))
                || (optionIdName.equals("UNLOCK_TYPE") &&
                    !sess.getWorkspace().getSilentTypes(viewId).isEmpty())
                || (optionIdName.equals("UNLOCK_NODE") &&
                    !sess.getWorkspace().getSilentNodes(viewId).isEmpty())
                || (optionIdName.equals("UNLOCK_FIELD") &&
                    !sess.getWorkspace().getSilentFields(viewId).isEmpty());
        } else if (item.isNode()) {
            // node options
            String[] allowed = new String[] {
                "COUPLE_RECORD", "DECOUPLE_RECORD", "CENTER_NODE", "NODE_NEW_VIEW", "INFO",
                "SET_TYPE", "IMPORT_VIEW", "READ_RECORD_SHEET", "READ_CODE_RECORD_SHEET", 
                "NEW_RECORD", "BROWSE_CHILDREN", "BROWSE_PARENTS", "REMOVE_BACKWARD_REFERNECES"
            };
            // Node ids in this list are offered for every node; the rest depend on the node's
            // edges, children, flags and type.
            if (new TreeSet<String>(Arrays.asList(allowed)).contains(optionIdName)) {
                return true;
            }
            // Parents come from the node's edges in the graph, while children come from the
            // session's data for the node. The two checks can therefore differ for the same node.
            SemNode node = item.getNode();
            ArrayList<SemEdge> parents = node.getParentEdges();
            ArrayList<SimpleSem> children = sess.getChildren(node.getData());
            // MOVE_NODE and MODIFY_NODE require exactly one parent edge because processViewCommand
            // works on parent edge 0. The fold options need children and an active node, and
            // UNFOLD_CHILDREN needs an inactive one. The external start and stop checks only cast
            // after isDynamicExternal has passed, thanks to the && evaluation order.
            return (optionIdName.equals("DELETE_NODE") && !parents.isEmpty())
                || (optionIdName.equals("MOVE_NODE") && parents.size() == 1)
                || (optionIdName.equals("FOLD_CHILDREN") && !children.isEmpty() && node.isActive())
                || (optionIdName.equals("FOLD_RECORD") && !children.isEmpty() && node.isActive())
                || (optionIdName.equals("UNFOLD_CHILDREN") && !children.isEmpty() && !node.isActive())
                || (optionIdName.equals("UNFOLD_RECORD") && !children.isEmpty())
                || (optionIdName.equals("DECOUPLE_NODE") && node.hasSeveralParents() && node.isCoupled())
                || (optionIdName.equals("COUPLE_NODE") && node.hasSeveralParents() && !node.isCoupled())
                || (optionIdName.equals("RESET_NODE_POS") && node.getNodePositionRatio() != null)
                || (optionIdName.equals("EDIT_LOCK_NODE") && !node.isSilentByData())
                || (optionIdName.equals("EDIT_UNLOCK_NODE") && node.isSilentByData())
                || (optionIdName.equals("MODIFY_NODE") && children.isEmpty() && parents.size() == 1 &&
                    parents.get(0).isValid())
                || (optionIdName.equals("NODE_LOCK_TYPE") && node.hasType() && !node.isSilentByType())
                || (optionIdName.equals("NODE_UNLOCK_TYPE") && node.hasType() && node.isSilentByType())
                || (optionIdName.equals("VIEW_TYPE") && node.hasType())
                || (optionIdName.equals("EDIT_THIS_TYPE") && node.hasType() && node.isCategory())
                || (optionIdName.equals("EDIT_THIS_RESTRICTION") && node.hasType() && 
                    sess.isTypeRestriction(node.getData()))
                || (optionIdName.equals("ACTIVATE_CHILDREN") && !node.getDeactivatedChildEdges().isEmpty())
                || (optionIdName.equals("UNLOCK_CHILDREN") && !node.getSilentChildEdges().isEmpty())
                || (optionIdName.equals("MODIFY_CHILDREN") && !children.isEmpty())
                || (optionIdName.equals("MODIFY_RECORD") && !node.isExternal() && node.hasType())
                || (optionIdName.equals("EXECUTE_ACT") && node.isExecutable())
                || (optionIdName.equals("CLEAR_GLOBAL_VARIABLES") && node.isExecutable())
                || (optionIdName.equals("STOP_EXTERNAL") && node.isDynamicExternal() &&
                    ((ExternalDynamicObject)node.getExternalData()).isRunning())
                || (optionIdName.equals("START_EXTERNAL") && node.isDynamicExternal() &&
                     !((ExternalDynamicObject)node.getExternalData()).isRunning());
        } else {
            // edge options
            SemEdge edge = item.getEdge();
            // Only edges whose data id is positive get options: the listed ones always, and
            // LOCK_EDGE when the edge is not already silent. Edges with a zero or negative data id
            // get no options at all.
            if (edge.getData() > 0) {
                // standard edge
                String[] allowed = new String[] {
                    "EDIT_EDGE", "DELETE_EDGE", "DEACTIVATE_EDGE",
                    "JUMP_TO_HANDLE", "JUMP_TO_ENTRY"
                };
                if (new TreeSet<String>(Arrays.asList(allowed)).contains(optionIdName)) {
                    return true;
                }
                return (optionIdName.equals("LOCK_EDGE") && !edge.isSilent());
            }
            return false;
        }
    }  // end of isAllowedToolOption

    /** Returns all legal toolbar options for the given item as list of JMenuItems/JMenus/JSeparators.
     *  The JComponent getActionCommand() and getText() will contain the action command
     *  and the text of the item.
     *  @param  item            the selected item.
     *  @return                 the list of legal toolbar options for the given item.
     *  @throws ConciseException    in case of an error.
     */
    public ArrayList<JComponent> getToolOptions(GraphUIItemSelection item) throws ConciseException {
        // menuRecord is static, so the menu sheet is read from the data directory and added to the
        // semantic memory once per session for all toolsets. Later calls reuse it.
        if (menuRecord == null || menuSession != sess) {
            // get the menu sheet
            menuRecord = null;
            try {
                // The sheet is read from the configured data directory; any failure, such as a
                // missing or unparsable file, is wrapped in a ConciseException.
                menuRecord = sess.readRecordSheet(Config.getDataDir() + 
                    MyUtils.getFileSep() + MENURECNAME);
            } catch (Exception ex) {
                throw new ConciseException(ex);
            }
            // The sheet's type system name must equal the session name for ids 9 and 120. On a
            // mismatch the exception is thrown before the sheet is added, and because menuSession
            // is not updated, the next call reads the file again.
            if (!menuRecord.getTypeSystemName().getName().equals(
                sess.getName(9, 120))) {
                throw new ConciseException("Invalid type system '" +
                    menuRecord.getTypeSystemName() + "' found in the menu record '" + 
                    menuRecord.getName() + "', needed: '" + 
                    sess.getName(9, 120)+ "'");
            }
            // add it to the SM
            sess.add(menuRecord);
            // menuSession is set only after the sheet was added, so a new Session object makes the
            // next call read and add the sheet again.
            menuSession = sess;
        }
        // make sure the session uses the authority, language and type system of the menu record
        Integer oldAuthId = null;
        Integer oldLangId = null;
        // Authority and language are switched only when the sheet defines them. Each setter
        // returns the previous id, and the finally block restores it; a null old id means nothing
        // was switched.
        if (menuRecord.getAuthority() != null) {
            oldAuthId = sess.setCurrentAuth(menuRecord.getAuthority());
        }
        if (menuRecord.getLanguage() != null) {
            oldLangId = sess.setCurrentLang(menuRecord.getLanguage(), 120);
        }
        // The type system is always switched to the sheet's own system, because create reads the
        // record's names and types under it.
        int oldTypeSystemId = sess.setCurrentTypeSystem(menuRecord.getTypeSystemName().getName());
        // The try/finally restores the session's type system, authority and language even when
        // create throws on a malformed menu.
        try {
            // get the corresponding toolmenu.
            ArrayList<JComponent> rootComps = new ArrayList<JComponent>();
            ArrayList<JMenuItem> lastUsedLegal = new ArrayList<JMenuItem>();
            // iterate the menu structure recursively
            create(sess, null, menuRecord.getRootId(sess), "", rootComps,
                   lastUsedLegal, item);
            // The recent block is added only when at least one recently used option is allowed for
            // the current selection.
            if (!lastUsedLegal.isEmpty()) {
                // insert last used list at the top
                int i = 0;
                // Entries are inserted at 0, 1, 2 and so on in recency order, not menu order, and
                // insertion stops after maxLastUsed of them. For example, with lastUsed
                // [SAVE_VIEW, INFO, UNDO] and no selection, INFO is not allowed, so the list
                // starts SAVE_VIEW, UNDO (when undo is possible), then a separator.
                for (String optionIdString : lastUsed) {
                    for (JMenuItem jmi : lastUsedLegal) {
                        if (jmi.getActionCommand().equals(optionIdString)) {
                            rootComps.add(i++, jmi);
                            break;
                        }
                    }
                    // The limit is checked after each recent id, so at most maxLastUsed items are
                    // placed at the top however long lastUsed grows.
                    if (i == maxLastUsed) break;
                }
                // A separator at index i divides the recent items from the full menu that follows
                // them.
                rootComps.add(i, new JSeparator());
                return rootComps;
            }
            return rootComps;
        } finally {
            // switch back to old type system, language and authority
            sess.setCurrentTypeSystemId(oldTypeSystemId);
            if (oldAuthId != null) sess.setCurrentAuthId(oldAuthId);
            if (oldLangId != null) sess.setCurrentLangId(oldLangId);
        }
    }  // end of getToolOptions

    /** Processes the view command option and updates the view as
     *  expected.
     *  @param  item        the selected item. It can be null.
     *  @param  option       the command.
     *  @param  pos         the reference position.
     *  @param  screenPos   the screen position for the types to be searched.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void processViewCommand(GraphUIItemSelection<SemNode, SemEdge> item, String option, 
                                   Point pos, Point screenPos) {
        // Several commands read or change per-view workspace state, so the view id is resolved
        // once from the root id.
        int viewId = sess.getWorkspace().getViewId(view.getRootId());

        // put it to front of last used
        lastUsed.remove(option);
        // Removing before inserting keeps each id in the list at most once; for example [A, B, C]
        // with option B becomes [B, A, C]. This happens before dispatch, so cancelled commands
        // count as used, and the list is not trimmed here.
        lastUsed.add(0, option);

        // Options whose id matches no branch below do nothing except trigger the final repaint.
        if (item == null) {
            // general options
            if (option.equals("NEW_VIEW")) {
                // creates a view of a selected root id
                sess.getEditor().selectObject("Please select a root for the new View:",
                    new EditorAction() {
                        // The editor calls back with the chosen name, or null when the user
                        // cancelled. The name is turned back into an id for the new view, and the
                        // callback repaints on its own.
                        public void execute(String selectedItem) {
                            if (selectedItem != null) {
                                view.requestCreateNewView(sess.getNameId(selectedItem));
                                view.repaintView();
                            }
                        }
                    });
            } else if (option.equals("READ_RECORD_SHEET")) {
                // Reads a record sheet from file with no target node. The READ_CODE_RECORD_SHEET
                // variant below passes true so the sheet is converted into executable code.
                addRecordSheet(null, false);
            } else if (option.equals("READ_CODE_RECORD_SHEET")) {
                addRecordSheet(null, true);
            } else if (option.equals("SAVE_PLOT_SCREEN") || option.equals("SAVE_PLOT_VIEW")) {
                // saves the current view as picture
                String lastSaveFilename = sess.getPlotSaveFileName();
                // view has a name!
                if (sess.isNameId(view.getRootId())) {
                    // set to root name
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + sess.getName(view.getRootId()) + "." + sess.getPlotSaveExtension();
                } else if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + "concise_screen." + sess.getPlotSaveExtension();
                }
                TreeSet<String> ts = sess.getAllowedPlotSaveExtensions();
                // The filter text lists the sorted extensions; for example {"jpg", "png", "svg"}
                // gives ".jpg, .png, " and then, at the last entry, ".jpg, .png or .svg files".
                String ftypes = "";
                for (String s : ts) {
                    if (s.equals(ts.last())) {
                        ftypes = ftypes.substring(0, ftypes.length()-2) + " or ." + s + " files"; 
                    } else {
                        ftypes += "." + s + ", ";
                    }
                }
                // chooseFile returns null when the dialog is cancelled, and then nothing happens.
                File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
                    ts.toArray(new String[ts.size()]), ftypes, "Save");
                if (f != null) {
                    String newext = MyUtils.getExtension(f);
                    // The chosen extension must be one of the allowed plot formats.
                    // SAVE_PLOT_SCREEN saves the visible screen, while SAVE_PLOT_VIEW plots the
                    // view at the session's resolution.
                    if (ts.contains(newext)) {
                        try {
                            lastSaveFilename = f.getPath();
                            if (option.equals("SAVE_PLOT_SCREEN")) {
                                view.saveScreen(lastSaveFilename);
                            } else {
                                view.savePlot(lastSaveFilename, sess.getPlotSaveResolution());
                            }
                            view.out(lastSaveFilename + " created!");
                            // The session remembers the file name only after a successful write,
                            // so a failed save keeps the previous suggestion.
                            sess.setLastPlotSaveFileName(lastSaveFilename);
                        } catch (IOException ex) {
                            view.outerr(ex);
                        }
                    } else {
                        view.outerr(f.getName() + " is not an acceptable image format!");
                    }
                }
            } else if (option.equals("SAVE_SESSION")) {
                // saves the session
                try {
                    // saveWithEnterComment returns false when the user cancels the comment dialog,
                    // which is reported as a cancelled save.
                    if (sess.saveWithEnterComment("Save Current Session")) view.out("Session saved.");
                    else view.out("Session save canceled.");
                } catch(IOException ex) {
                    view.outerr(ex);
                }
            } else if (option.equals("SAVE_VIEW")) {
                // saves the content of view
                String lastSaveFilename = sess.getLastViewExportFileName();
                // view has a name!
                if (sess.isNameId(view.getRootId())) {
                    // set to root name
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + sess.getName(view.getRootId()) + ".cnv";
                } else if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + "view_export.cnv";
                }
                File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
                    new String[]{"cnv"}, ".cnv files", "Save");
                if (f != null) {
                    String newext = MyUtils.getExtension(f);
                    // Only the .cnv extension is accepted. The export without expansion is
                    // written, replacing any existing content of the file.
                    if (newext.equals("cnv")) {
                        try {
                            lastSaveFilename = f.getPath();
                            MyUtils.writeFile(lastSaveFilename, sess.exportView(viewId, view.getRootId(), false), false);
                            view.out(lastSaveFilename + " created!");
                            sess.setLastViewExportFileName(lastSaveFilename);
                        } catch (IOException ex) {
                            view.outerr(ex);
                        }
                    } else {
                        view.outerr(f.getName() + " is not an acceptable export format!");
                    }
                }
            } else if (option.equals("SAVE_EXPANDED_VIEW")) {
                // This is the same flow as SAVE_VIEW, sharing the same remembered export file
                // name, except that exportView is called with true.
                String lastSaveFilename = sess.getLastViewExportFileName();
                // view has a name!
                if (sess.isNameId(view.getRootId())) {
                    // set to root name
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + sess.getName(view.getRootId()) + ".cnv";
                } else if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + "view_export.cnv";
                }
                File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
                    new String[]{"cnv"}, ".cnv files", "Save");
                if (f != null) {
                    String newext = MyUtils.getExtension(f);
                    if (newext.equals("cnv")) {
                        try {
                            lastSaveFilename = f.getPath();
                            MyUtils.writeFile(lastSaveFilename, sess.exportView(viewId, view.getRootId(), true), false);
                            view.out(lastSaveFilename + " created!");
                            sess.setLastViewExportFileName(lastSaveFilename);
                        } catch (IOException ex) {
                            view.outerr(ex);
                        }
                    } else {
                        view.outerr(f.getName() + " is not an acceptable export format!");
                    }
                }
            } else if (option.equals("CENTER_ROOT")) {
                // Centring on the root resets the whole view rather than moving to a point.
                view.resetView();
            } else if (option.equals("RESET_NODE_POSITIONS")) {
                sess.getWorkspace().clearNodePositionRatios(viewId);
            } else if (option.equals("UNDO")) {
                sess.undo();
            } else if (option.equals("NEW_TYPE")) {
                // The editor starts from an empty type definition in CustomTypes and returns null
                // when cancelled.
                TypeDef d = TypeDefUI.editTypeDef(
                    new TypeDef("", "CustomTypes"),
                    screenPos, EditorView.UISIZE_TYPE);
                if (d != null) {
                    try {
                        // sess.add can return null here, so the link under handle 80, with the new
                        // type id as both field and entry, is only made for a real id.
                        Integer typeId = sess.add(d);
                        // add this type to the category for all
                        if (typeId != null) {
                            sess.addSem(80, typeId, typeId);
                        }
                    } catch (TypeException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (option.equals("RESTRICT_TYPE")) {
                TypeRestriction r = TypeRestrictionUI.create(screenPos, EditorView.UISIZE_TYPE_RESTRICTION);
                if (r != null) {
                    try {
                        // The restriction is added like a type, and its id is linked under handle
                        // 80 in the same way as a new type.
                        int typeId = sess.add(r);
                        sess.addSem(80, typeId, typeId);
                    } catch (TypeException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (option.equals("READ_TYPE_SHEET")) {
                // The type sheet dialog suggests the last imported file, or "TypeSheet.cnt" in the
                // configured directory.
                String lastSaveFilename = sess.getLastTypeSheetImportFileName();
                if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + "TypeSheet.cnt";
                }
                File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
                    new String[]{"cnt"}, ".cnt files", "Open");
                if (f != null) {
                    String newext = MyUtils.getExtension(f);
                    if (newext.equals("cnt")) {
                        try {
                            lastSaveFilename = f.getPath();
                            // The imported type system immediately gets its own view on its root.
                            // Any parse error is printed and shown to the user, and a file with
                            // another extension is ignored without a message.
                            TypeSystem ts = sess.initTypeSystem(f, true, true);
                            view.out("Type system '" + ts.getName() + "' imported.");
                            view.requestCreateNewView(ts.getRootId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            view.outerr("Parsing failed:" + ex.getMessage());
                        }
                    }
                }
            } else if (option.equals("USER_CONFIGURATION")) {
                // The authority is switched to id 12 while the user configuration is read and
                // written. The previous id returned here is restored in the finally block, even if
                // the editor throws.
                int authId = sess.setCurrentAuthId(12);
                try {
                    // gets the user configuration as properties
                    Properties p = sess.getChildenData(sess.getUser().getUserConfigId());
                    // gets the changed values
                    p = ExternalsEditorUI.editAndReturnChanged(p, screenPos, EditorView.UIMAXSIZE_EDIT_CHILDREN,
                        "Edit User Configuration");
                    if (p != null && !p.isEmpty()) {
                        // assign changed values
                        sess.setChildenData(sess.getUser().getUserConfigId(), p);
                    }
                } finally {
                   sess.setCurrentAuthId(authId);
                }
            } else if (option.equals("SET_LANGUAGE")) {
                // set language id of the session
                TreeSet<String> langs = sess.getAllLangNames();
                // get the possible languages
                JComboBox cb = new JComboBox(langs.toArray(new String[langs.size()]));
                // The combo box is preselected with the current language, so pressing OK without a
                // change sets the same language again.
                cb.setSelectedItem(sess.getCurrentLangName());
                // creates a dialog with pre-selected option
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a langauge code:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty()) {
                    sess.setCurrentLangId(sess.getLangId(t, sess.getCurrentLangId()));
                }
            } else if (option.equals("LOCK_TYPE")) {
                // asks for a type to lock
                TreeSet<String> fn = new TreeSet<String>();
                // Categories already silent in this view are left out, and the TreeSet sorts the
                // remaining detailed names and drops duplicate strings.
                ArrayList<Integer> sf = sess.getWorkspace().getSilentTypes(viewId);
                // sorted list of type names
                for (int fieldId : sess.getAllCategories()) {
                    if (!sf.contains(fieldId)) {
                        fn.add(sess.getDetailedString(fieldId));
                    }
                }
                AutoSuggestJComboBox cb = new AutoSuggestJComboBox(fn.toArray(new String[fn.size()]));
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a type:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                // Besides OK and a non-empty choice, the choice must not equal the name of id 211.
                // The detailed string is turned back into an id with getNameId.
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty()
                    && !t.equals(sess.getName(211))) {
                    sess.getWorkspace().setSilentType(viewId, sess.getNameId(t), true);
                }
            } else if (option.equals("UNLOCK_TYPE")) {
                // The silent types are listed in the workspace's own order, and the chosen string
                // is mapped back to an id in the same way as when locking.
                ArrayList<Integer> sf = sess.getWorkspace().getSilentTypes(viewId);
                String[] fn = new String[sf.size()];
                for (int i = 0; i < sf.size(); i++) {
                    fn[i] = sess.getDetailedString(sf.get(i));
                }
                JComboBox cb = new JComboBox(fn);
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a silent tpye:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty()
                    && !t.equals(sess.getName(211))) {
                    sess.getWorkspace().setSilentType(viewId, sess.getNameId(t), false);
                }
            } else if (option.equals("LOCK_NODE")) {
                // asks for a node to lock
                TreeSet<String> fn = new TreeSet<String>();
                ArrayList<Integer> sf = sess.getWorkspace().getSilentNodes(viewId);
                // sorted list of node names
                ArrayList<Integer> allNodes = sess.getSemanticMemory().getHandles();
                allNodes.addAll(sess.getSemanticMemory().getEntries());
                for (int nodeId : allNodes) {
                    if (!sf.contains(nodeId)) {
                        fn.add(sess.getDetailedString(nodeId));
                    }
                }
                sess.getEditor().selectObject("Please select a node to lock:",
                    new EditorAction() {
                        public void execute(String selectedItem) {
                            if (selectedItem != null) {
                                // The callback resolves the chosen detailed name to an id,
                                // silences that node for this view and repaints the view itself.
                                sess.getWorkspace().setSilentNode(viewId, sess.getNameId(selectedItem), true);
                                view.repaintView();
                            }
                        }
                    }, fn
                );
            } else if (option.equals("UNLOCK_NODE")) {
                ArrayList<Integer> sf = sess.getWorkspace().getSilentNodes(viewId);
                String[] fn = new String[sf.size()];
                for (int i = 0; i < sf.size(); i++) {
                    fn[i] = sess.getDetailedString(sf.get(i));
                }
                JComboBox cb = new JComboBox(fn);
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a silent node:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty()
                    && !t.equals(sess.getName(211))) {
                    // A name that does not resolve to an id is ignored.
                    Integer nodeId = sess.getNameId(t);
                    if (nodeId != null) {
                        Session.getInstance().getWorkspace().setSilentNode(viewId, nodeId, false);
                        // If the node is in the current graph, setActiveNode is called with the
                        // node's current active state, which leaves that state unchanged.
                        SemNode node = view.getGraph().findNode(nodeId);
                        if (node != null) {
                           view.setActiveNode(node, node.isActive(), true);
                        }
                    }
                }
            } else if (option.equals("LOCK_FIELD")) {
                // asks for a field name to lock
                TreeSet<String> fn = new TreeSet<String>();
                // Field names are collected from the whole semantic memory, without those already
                // silent in this view, and are sorted by the TreeSet.
                ArrayList<Integer> sf = sess.getWorkspace().getSilentFields(viewId);
                // sorted list of field names
                for (int fieldId : sess.getSemanticMemory().getFields()) {
                    if (!sf.contains(fieldId)) {
                        fn.add(sess.getDetailedString(fieldId));
                    }
                }
                sess.getEditor().selectObject("Please select a field to lock:",
                    new EditorAction() {
                        public void execute(String selectedItem) {
                            if (selectedItem != null) {
                                // Fields are silenced per view through setSilentEdge, using the id
                                // resolved from the chosen name.
                                sess.getWorkspace().setSilentEdge(viewId, sess.getNameId(selectedItem), true);
                                view.repaintView();
                            }
                        }
                    }, fn
                );
            } else if (option.equals("UNLOCK_FIELD")) {
                ArrayList<Integer> sf = sess.getWorkspace().getSilentFields(viewId);
                String[] fn = new String[sf.size()];
                for (int i = 0; i < sf.size(); i++) {
                    fn[i] = sess.getDetailedString(sf.get(i));
                }
                JComboBox cb = new JComboBox(fn);
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a silent field:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty()
                    && !t.equals(sess.getName(211))) {
                    sess.getWorkspace().setSilentEdge(viewId, sess.getNameId(t), false);
                }
            } else if (option.equals("CLOSE_VIEW")) {
                // Closing is only requested: every listener of the view receives the same event
                // carrying the view and its root id.
                EditorViewEvent eve = new EditorViewEvent(view, view.getRootId());
                for (EditorViewListener evl : view.getEditorViewListeners()) {
                    evl.requestCloseView(eve);
                }
            }
        } else if (item.isNode()) {
            // node options
            SemNode node = item.getNode();
            // The prompt names the node by its detailed string, and nothing is removed unless the
            // user answers Yes.
            if (option.equals("DELETE_NODE")) {
                // removes all parent sems of the node after confirmation
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(),
                    "Are you sure you want to delete the the node '" + sess.getDetailedString(node.getData()) +
                    "'?", "Delete Node", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                if (ok == JOptionPane.YES_OPTION) {
                    // Every parent sem the session finds for the node's data is removed, not only
                    // the edges shown in this view.
                    Iterator parentIterator = sess.findParents(node.getData()).iterator();
                    while (parentIterator.hasNext()) {
                        Sem s = (SimpleSem)parentIterator.next();
                        sess.removeSem(s);
                    }
                }
            } else if (option.equals("MOVE_NODE")) {
                // asks for the new parent node
                ArrayList<Integer> allNodes = sess.getSemanticMemory().getHandles();
                allNodes.addAll(sess.getSemanticMemory().getEntries());
                TreeSet<String> fn = new TreeSet<String>();
                for (int nodeId : allNodes) {
                    fn.add(sess.getDetailedString(nodeId));
                }
                // Parent edge 0 is the only parent, because isAllowedToolOption offers MOVE_NODE
                // only for exactly one parent edge.
                final SimpleSem sem1 = node.getParentEdges().get(0).toSem();
                sess.getEditor().selectObject("Please the new parent node:",
                    new EditorAction() {
                        public void execute(String selectedItem) {
                            if (selectedItem != null) {
                                Integer parentId = sess.getNameId(selectedItem);
                                // The new parent must exist as a handle or entry and differ from
                                // the current one. The new sem with the same field and entry is
                                // added before the old one is removed.
                                if (parentId != null &&
                                    (sess.containsHandle(parentId) || sess.containsEntry(parentId)) &&
                                    !parentId.equals(sem1.getHandle())) {
                                    sess.addSem(parentId, sem1.getField(), sem1.getEntry());
                                    sess.removeSem(sem1);
                                }
                            }
                        }
                    }, fn, sess.getDetailedString(sem1.getHandle())
                );
            } else if (option.equals("INFO")) {
                // The dialog is anchored to this panel and shows the node's detailed text, with
                // its data id in the title.
                JOptionPane.showMessageDialog(this, node.toString(true), "Info of node #" + node.getData(),
                        JOptionPane.PLAIN_MESSAGE);
            } else if (option.equals("NODE_NEW_VIEW")) {
                // creates a view for the data
                view.requestCreateNewView(node.getData());
            } else if (option.equals("MODIFY_NODE")) {
                // modifies the parent edge.
                SemEdge edge = node.getParentEdges().get(0);
                // Edits the node's single parent edge in place, from that edge's source to this
                // node, at the screen position.
                view.newEdge(screenPos, null, edge.getSource(), node, edge);
            } else if (option.equals("NEW_RECORD")) {
                // gets a child edge creation dialog box.
                view.startInputNewEdge(node, pos);
            } else if (option.equals("MODIFY_RECORD")) {
                // opens the record editor for the node
                try {
                    // The editor is an anonymous subclass. On add, the node is activated before
                    // the edited sheet is added, and cancel only prints a message; an editor that
                    // cannot open for this data throws and is printed.
                    new RecordEditor(sess, node.getData(), screenPos, EditorView.UISIZE_ACTION) {
                        public void addPushed(RecordSheet rs) {
                            view.setActiveNode(node, true, false);
                            try {
                                 sess.add(rs);
                                 view.out("Record originating from '" +
                                    sess.getDetailedString(rs.getRootId(sess)) + "' was modfied.");
                            } catch (ConciseException ex) {
                                ex.printStackTrace();
                            }
                        }
                        public void cancelPushed() {
                            view.out("Record modification canceled.");
                        }
                    };
                } catch (ConciseException ex) {
                    ex.printStackTrace();
                }
            } else if (option.equals("BROWSE_CHILDREN")) {
                // gets users target node selection.
                ArrayList<Integer> nodePath = BrowserView.browse(viewId, true, node.getData() , screenPos);
                // A path of one node opens a new view on that node. A longer path activates its
                // nodes in the current graph.
                if (nodePath != null && !nodePath.isEmpty()) {
                    if (nodePath.size() == 1) {
                        view.requestCreateNewView(nodePath.get(0));
                    } else {
                        // activate corresponding nodes of the graph
                        view.activateNodes(nodePath);
                    }
                }
            } else if (option.equals("BROWSE_PARENTS")) {
                // gets users target node selection.
                ArrayList<Integer> nodePath = BrowserView.browse(viewId, false, node.getData(), screenPos);
                if (nodePath != null && !nodePath.isEmpty()) {
                    // The target is the last node of the parents path. When it is missing from
                    // this graph, a new view is opened only if the user confirms.
                    int nodeId = nodePath.get(nodePath.size() - 1);
                    if (view.getGraph().findNode(nodeId) == null) {
                        int ok = JOptionPane.showConfirmDialog(view.getMainComponent(),
                            "The target node is not shown in the current view, do you want to open a new view for it?",
                            "Open new view", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
                        if (ok == JOptionPane.YES_OPTION) {
                            view.requestCreateNewView(nodeId);
                        }
                    } else {
                        // activate corresponding nodes of the graph
                        view.activateNodes(nodePath);
                    }
                }
            } else if (option.equals("CENTER_NODE")) {
                // Centres the viewport on the clicked component position with the value 1.
                view.centerViewportOnViewportPos(pos, 1);
            } else if (option.equals("FOLD_CHILDREN")) {
                // set node children temporarily deactivated.
                view.setActiveNode(node, false, true);
            } else if (option.equals("FOLD_RECORD")) {
                // set node children temporarily deactivated.
                view.setActiveNodeRecursive(node, false);
            } else if (option.equals("UNFOLD_CHILDREN")) {
                // activate node children.
                view.setActiveNode(node, true, true);
            } else if (option.equals("UNFOLD_RECORD")) {
                // activate node children.
                view.setActiveNodeRecursive(node, true);
            } else if (option.equals("COUPLE_NODE")) {
                // couple node 
                view.setCoupledNode(node, true);
            } else if (option.equals("COUPLE_RECORD")) {
                // couple node recursively
                view.setDecoupleNodeRecursive(node, false);
            } else if (option.equals("DECOUPLE_NODE")) {
                // decouple node 
                view.setCoupledNode(node, false);
            } else if (option.equals("DECOUPLE_RECORD")) {
                // decouple node recursively
                view.setDecoupleNodeRecursive(node, true);
            } else if (option.equals("REMOVE_BACKWARD_REFERNECES")) {
                // decouple backward references recursively
                view.recursiveBackwardReferenceDecouple(node);
            } else if (option.equals("EDIT_LOCK_NODE")) {
                // lock node 
                view.setSilentNode(node, true);
            } else if (option.equals("EDIT_UNLOCK_NODE")) {
                // unlock node 
                view.setSilentNode(node, false);
            } else if (option.equals("ACTIVATE_CHILDREN")) {
                // The inactive child edges are listed by the detailed string of their data. The
                // choice is resolved back with getNameId and getChildEdge before the edge is
                // reactivated.
                ArrayList<SemEdge> deact = node.getDeactivatedChildEdges();
                String[] items = new String[deact.size()];
                for (int i = 0; i < deact.size(); i++) {
                    items[i] = sess.getDetailedString(deact.get(i).getData());
                }
                JComboBox cb = new JComboBox(items);
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select an inactive edge:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty() && 
                    !t.equals(sess.getName(211))) {
                    // activate the selected edge
                    SemEdge edge = node.getChildEdge(sess.getNameId(t));
                    // A choice the node has no child edge for would make edge null here; the list
                    // itself only holds inactive child edges of this node.
                    edge.setActive(true);
                }
            } else if (option.equals("UNLOCK_CHILDREN")) {
                // Works like ACTIVATE_CHILDREN but lists the node's silent child edges and clears
                // the chosen edge's silent flag.
                ArrayList<SemEdge> deact = node.getSilentChildEdges();
                String[] items = new String[deact.size()];
                for (int i = 0; i < deact.size(); i++) {
                    items[i] = sess.getDetailedString(deact.get(i).getData());
                }
                JComboBox cb = new JComboBox(items);
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), cb, "Please select a silent edge:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = (String)cb.getSelectedItem();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty() && 
                    !t.equals(sess.getName(211))) {
                    // unlock the selected edge
                    SemEdge edge = node.getChildEdge(sess.getNameId(t));
                    edge.setSilent(false);
                }
            } else if (option.equals("NODE_LOCK_TYPE")) {
                // Silences the node's type for this whole view, so it affects every node of that
                // type, not only this one.
                sess.getWorkspace().setSilentType(viewId, node.getType(), true);
            } else if (option.equals("NODE_UNLOCK_TYPE")) {
                sess.getWorkspace().setSilentType(viewId, node.getType(), false);
            } else if (option.equals("SET_TYPE")) {
                // displays the types as dialog
                AutoSuggestJComboBox tf = new AutoSuggestJComboBox(sess.getAllNames());
                if (node.hasType()) {
                    tf.setText(node.getTypeString());
                }
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(), tf, "Please enter or select an operation:",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null );
                String t = tf.getText();
                if (ok == JOptionPane.OK_OPTION && t != null && !t.isEmpty() && 
                    !t.equals(sess.getName(211))) {
                    // The type is set as a sem on the node's data with field id 1 and the chosen
                    // name, recorded so that it can be undone.
                    sess.addSemWithUndo(new SemTemplate(node.getData(), 1, t));
                }
            } else if (option.equals("VIEW_TYPE")) {
                // creates a view of the types of the node
                view.requestCreateNewView(node.getType());
            } else if (option.equals("EDIT_TYPE")) {
                // edit the type of the selected node
                try {
                    // Edits the definition of the node's type. A cancelled editor returns null and
                    // nothing is added, while type errors are shown in the view.
                    TypeDef d = TypeDefUI.editTypeDef(sess.getTypeDef(node.getType()), screenPos, EditorView.UISIZE_TYPE);
                    if (d != null) sess.add(d);
                } catch(TypeException ex) {
                    view.outerr(ex);
                }
            } else if (option.equals("EDIT_THIS_TYPE")) {
                try {
                    // Edits the node's own data as a type definition; isAllowedToolOption offers
                    // this for category nodes that have a type.
                    TypeDef d = TypeDefUI.editTypeDef(sess.getTypeDef(node.getData()), screenPos, EditorView.UISIZE_TYPE);
                    if (d != null) sess.add(d);
                } catch(TypeException ex) {
                    view.outerr(ex);
                }
            } else if (option.equals("EDIT_THIS_RESTRICTION")) {
                // edits the restriction
                try {
                    // The old restriction is removed only after the editor returned a result, so
                    // cancelling keeps it; the edited one is added afterwards.
                    TypeRestriction oldRest = TypeRestriction.get(sess, node.getData());
                    TypeRestriction r = TypeRestrictionUI.edit(oldRest, screenPos, EditorView.UISIZE_TYPE_RESTRICTION);
                    if (r != null) {
                        // the edited restriction replaces the old one
                        TypeRestriction.remove(sess, node.getData());
                        sess.add(r);
                    }
                } catch (TypeException ex) {
                    view.outerr(ex);
                }
            } else if (option.equals("MODIFY_CHILDREN")) {
                // gets the corresponding range as properties
                Properties p = sess.getChildenData(node.getData());
                // gets the new ranges
                p = ExternalsEditorUI.editAndReturnChanged(p, screenPos, EditorView.UIMAXSIZE_EDIT_CHILDREN,
                    "Edit Children");
                if (p != null && !p.isEmpty()) {
                    // assign new ranges
                    sess.setChildenData(node.getData(), p);
                }
            } else if (option.equals("STOP_EXTERNAL")) {
                // stop an external
                ((ExternalDynamicObject)node.getExternalData()).stop();
            } else if (option.equals("START_EXTERNAL")) {
                // starts an external
                 ((ExternalDynamicObject)node.getExternalData()).start();
            } else if (option.equals("CLEAR_GLOBAL_VARIABLES")) {
                // clears global variables
                sess.getRuntimeEnvironment().clear();
            } else if (option.equals("EXECUTE_ACT")) {
                // executes the selected act
                ExecutionResult ret = sess.getRuntimeEnvironment().execute(node.getData(),
                    sess.getEditor().getConsole());
                // The results dialog is 600x600 and returns a node id. Only a positive id opens a
                // new view on it.
                int nodeId = ExecutionResult.showResults(sess, ret, new Dimension(600, 600), true);
                if (nodeId > 0) {
                    view.requestCreateNewView(nodeId);
                }
            } else if (option.equals("RESET_NODE_POS")) {
                // reset node position
                node.setNodePositionRatio(null);
            } else if (option.equals("READ_RECORD_SHEET")) {
                // Reads a record sheet as a continuation of this node's data; the code variant
                // below converts it into executable code.
                addRecordSheet(node, false);
            } else if (option.equals("READ_CODE_RECORD_SHEET")) {
                addRecordSheet(node, true);
            } else if (option.equals("IMPORT_VIEW")) {
                // The import shares the remembered export file name with SAVE_VIEW, so the last
                // saved view is suggested.
                String lastSaveFilename = sess.getLastViewExportFileName();
                if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
                    lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep()
                        + "view_export.cnv";
                }
                File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
                    new String[]{"cnv"}, ".cnv files", "Import");
                if (f != null) {
                    String newext = MyUtils.getExtension(f);
                    if (newext.equals("cnv")) {
                        try {
                            lastSaveFilename = f.getPath();
                            // The node is activated before the import, so the imported content is
                            // attached under an expanded node.
                            view.setActiveNode(node, true, true);
                            sess.imprortView(lastSaveFilename, node.getData());
                            view.out(lastSaveFilename + " read!");
                            sess.setLastViewExportFileName(lastSaveFilename);
                        } catch (Exception ex) {
                            view.outerr(ex);
                        }
                    } else {
                        view.outerr(f.getName() + " is not an acceptable import format!");
                    }
                }
            }
        } else if (item.isEdge()) {
            // edge options
            SemEdge edge = item.getEdge();
            // Unlike isAllowedToolOption, this branch checks isEdge explicitly, so a selection
            // that is neither a node nor an edge runs no command.
            if (option.equals("EDIT_EDGE")) {
                // edits the edge
                view.setEdge(edge.getSource(), edge.getTarget(),edge, true);
            } else if (option.equals("DELETE_EDGE")) {
                // deletes the edge
                int ok = JOptionPane.showConfirmDialog(view.getMainComponent(),
                    "Are you sure you want to delete the the edge '" + sess.getDetailedString(edge.getData())
                    + "'?", "Delete Edge", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                // Only after the user answers Yes is the sem behind the edge removed from the
                // session.
                if (ok == JOptionPane.YES_OPTION) {
                    sess.removeSem(edge.toSem());
                }
            } else if (option.equals("DEACTIVATE_EDGE")) {
                // deactivate edge
                edge.setActive(false);
            } else if (option.equals("LOCK_EDGE")) {
                // lock edge
                edge.setSilent(true);
            } else if (option.equals("JUMP_TO_HANDLE")) {
                // center on handle
                view.centerViewPortOnNode(edge.getSource(), GraphViewPanel.VIEW_ALIGN_CENTER);
            } else if (option.equals("JUMP_TO_ENTRY")) {
                // center on entry
                view.centerViewPortOnNode(edge.getTarget(), GraphViewPanel.VIEW_ALIGN_CENTER);
            }
        }
        // Every command ends with a repaint, including cancelled dialogs; callbacks that finish
        // later repaint by themselves.
        view.repaintView();
    }  // end of processViewCommand

    /** Adds a record sheet from file to the SM.
     *  If target node is set, add the records as continuation of the data of this node/edge.
     *  @param  targetNode      the target node. Can be null.
     *  @param  convertToCode   if true converts a code record show into a ctual code.
     */
    private void addRecordSheet(SemNode targetNode, boolean convertToCode) {
        // add a record
        String lastSaveFilename = sess.getLastRecordSheetFileName();
        // Without a remembered sheet file, the suggestion is "record_export.cnr" in the directory
        // from user configuration entry 82.
        if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
            lastSaveFilename = (String)sess.getUser().getConfigData(82) + MyUtils.getFileSep() +
                "record_export.cnr";
        }
        File f = MyUtils.chooseFile(view.getMainComponent(), lastSaveFilename,
            new String[]{"cnr", "cnr.gz", "cnr.bz2"}, ".cnr, cnr.gz and cnr.bz2 files", "Open");
        if (f != null) {
            String newext = MyUtils.getExtension(f);
            // Plain and compressed record sheets are accepted; any other extension only prints a
            // message and leaves the remembered name unchanged.
            if (newext.equals("cnr") || newext.equals("cnr.gz") || newext.equals("cnr.bz2")) {
                try {
                    lastSaveFilename = f.getPath();
                    RecordSheet rs = sess.readRecordSheet(lastSaveFilename);
                    view.out(lastSaveFilename + " read!");
                    // present to the user properly
                    String handle = "";
                    // The handle label shown to the user is the sheet's handle list when there is
                    // no target. With a target node, it is that node's name with the current
                    // language and the node's authority.
                    Integer handleId = (targetNode != null) ? targetNode.getData() : null; 
                    if (handleId == null) {
                        handle = rs.getHandles().toString();
                    } else {
                        // must be a handle
                        if (sess.containsHandle(handleId) || sess.containsEntry(handleId)) {
                            handle = new LangedAuthedName(sess.getName(handleId), sess.getCurrentLangName(), 
                               sess.findAuthName(handleId)).toString();
                        } else {
                            throw new RecordException("The target handle id #" + handleId + 
                                " for the record sheet '" + rs.getName() + "' was not found in the SM!");
                        }
                    }
                    LangedAuthedName fieldName = rs.getField();
                    String field = (fieldName != null) ? fieldName.toString() : "";
                    // The user chooses how the sheet is attached; a null result means cancel, and
                    // then nothing is added.
                    SemAction sa = SemActionUI.chooseSemAction(ConciseApp.getApplication().getMainFrame(),
                        handle, field, rs.getMainRoot().getName(), false, false);
                    if (sa != null) {
                        // The chosen sem is added first, and the sheet is then attached under that
                        // sem's last handle and field, after activating the target node.
                        Sem s = sess.addSem(sa.getSemTemplate());
                        // activate node
                        if (targetNode != null) view.setActiveNode(targetNode, true, true);
                        sess.add(rs, s.getLastHandle(), s.getField());
                        // check for code record sheet if needed
                        if (!convertToCode && rs.getTypeSystemName().getNameId(sess, 12) == 247) {
                            int ok = JOptionPane.showConfirmDialog(view.getMainComponent(),
                                "The loaded record sheet is a code record sheet, do you want to " +
                                "postprocess in order to make it usable for execution?",
                                "Code record sheet found!",
                                JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
                            if (ok == JOptionPane.YES_OPTION) {
                                convertToCode = true;
                            }
                        }
                        if (convertToCode) {
                            // The conversion works on the root id found from the sheet's name,
                            // using the sheet's language and authority.
                            int rootId = sess.getNameId(rs.getName());
                            ActRecordParser.correctActRecord(sess, rootId, rs.getLanguage(), rs.getAuthority());
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, from reading through conversion, is printed and shown in the
                    // view, but it does not stop the file name being remembered below.
                    ex.printStackTrace();
                    view.outerr(ex);
                }
                // The name is remembered for every accepted extension, even after a failed read or
                // a cancelled attachment.
                sess.setLastRecordSheetFileName(lastSaveFilename);
            } else {
                view.outerr(f.getName() + " is not an acceptable record!");
            }
        }
    }  // end of addRecordSheet

    /** Returns the type of the toolbar options for the given item.
     *  It defaults to edge options.
     *  @param  item    the selected item.
     *  @return         the type of the toolbar options for the given item.
     */
    public String getToolOptionType(GraphUIItemSelection item) {
        // Like isAllowedToolOption, any selection that is not a node counts as an edge.
        if (item == null) return "General options";
        if (item.isNode()) return "Node options";
        return "Edge options";
    }
}  // end of concise.editor.graphview.GraphViewToolset
