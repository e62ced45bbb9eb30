/*
 * Base class for the views placed in a container's grid cells. Each view knows its session, its
 * workspace view id and the root object it shows, and keeps a listener list that containers
 * replace with their own relay. Subclasses supply the Swing component and cleanup, and
 * createInstance rebuilds a view by reflection from the type name stored in the workspace.
 */
package concise.editor;

import concise.session.Session;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class EditorView {

    public static final Dimension UISIZE_TYPE = new Dimension(600, 300);
    public static final Dimension UISIZE_TYPE_RESTRICTION = new Dimension(500, 300);
    public static final Dimension UIMAXSIZE_EDIT_CHILDREN = new Dimension(700, 600);
    public static final Dimension UISIZE_ACTION = new Dimension(600, 500);
    protected ArrayList<EditorViewListener> evls;
    protected Session sess;
    protected Integer rootId;
    protected Integer viewId;

    public EditorView(Session sess, Integer viewId, Integer rootId) {
        evls = new ArrayList<>();
        this.sess = sess;
        this.viewId = viewId;
        this.rootId = rootId;
    }

    /**
     * The stored type name is the simple class name with its first "Editor" removed; GraphView,
     * for example, stays "GraphView".
     */
    public String getViewTypeName() {
        return getClass().getSimpleName().replaceFirst("Editor", "");
    }

    public Integer getRootId() {
        return rootId;
    }

    /**
     * Looks the name up through the session singleton rather than the session passed to the
     * constructor.
     */
    public String getName() {
        return Session.getInstance().getName(getRootId());
    }

    public abstract JComponent getMainComponent();

    // Releases the resources held by the view
    public abstract void dispose();

    public void addEditorViewListener(EditorViewListener cevl) {
        evls.add(cevl);
    }

    public void removeEditorViewListener(EditorViewListener cevl) {
        evls.remove(cevl);
    }

    /**
     * Installs a new list instead of emptying the old one, so a list obtained earlier from
     * getEditorViewListeners keeps its entries.
     */
    public void clearEditorViewListeners() {
        evls = new ArrayList<>();
    }

    public ArrayList<EditorViewListener> getEditorViewListeners() {
        return evls;
    }

    public static EditorView createInstance(String viewTypeName, Session sess, Integer viewId, Integer rootId) throws EditorException {
        // Example: "GraphView" resolves to concise.editor.graphview.GraphView, while "ConsoleView"
        // resolves to concise.editor.view.ConsoleView because "consoleview" becomes "view" in the
        // package part.
        String className = EditorView.class.getPackage().getName() + "." + viewTypeName.toLowerCase().replace("consoleview", "view") + "." + viewTypeName;
        try {
            // The class needs a public (Session, Integer, Integer) constructor; any reflection
            // failure, including one thrown inside that constructor, is printed and rethrown as
            // EditorException.
            return (EditorView) Class.forName(className).getConstructor(Session.class, Integer.class, Integer.class).newInstance(sess, viewId, rootId);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new EditorException("Failed to instantiate the editor view:" + ex.getMessage());
        }
    }


}
