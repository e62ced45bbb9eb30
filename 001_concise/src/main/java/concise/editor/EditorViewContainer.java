/*
 * Lays out up to nine editor views in a 3x3 split-pane grid, one per orientation code, with a
 * selector panel in every empty cell. The constructor either registers a new container in the
 * workspace or restores its name and views from it, and always makes itself the current container.
 * createView records each view in the workspace and replaces its listeners with a relay to this
 * container's own listeners, which is how the editor hears view events. closeView and close clear
 * workspace entries and dispose views, and the orientation/position functions convert between
 * codes and grid cells.
 */
package concise.editor;

import concise.ConciseApp;
import concise.editor.graphview.GraphView;
import concise.session.Session;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import tools.gui.Multi2DSplitPane;

public class EditorViewContainer extends Multi2DSplitPane {

    /**
     * Weight for empty cells and fully empty columns, so they shrink to a thin strip showing a
     * selector panel.
     */
    private static double EMPTY_VIEW_RATIO = 0.02;
    private Session sess;
    private ArrayList<EditorViewListener> evls;
    /**
     * Workspace id of this container, used as the key for every workspace call it makes.
     */
    private int id;
    private MouseListener ml;
    /**
     * Grid of views indexed [x][y] as produced by orientationToPosition; null means the cell shows
     * a selector panel.
     */
    private EditorView views[][];
    private EditorViewContainer thisEVC;

    // View container can have a custom name for a tab
    private String name;

    public EditorViewContainer(Session sess) {
        this(sess, null, null);
    }

    public EditorViewContainer(Session sess, Integer containerId, Integer viewRootId) {
        super();

        this.sess = sess;

        evls = new ArrayList<>();

        // Each cell starts with a selector panel built for its own orientation code; the rows
        // given here are y values, so the first row holds positions (0,0), (1,0) and (2,0).
        init(new Component[][]{{new EditorViewSelectorPanel(this, 150), new EditorViewSelectorPanel(this, 217), new EditorViewSelectorPanel(this, 190)}, {new EditorViewSelectorPanel(this, 148), new EditorViewSelectorPanel(this, 60), new EditorViewSelectorPanel(this, 188)}, {new EditorViewSelectorPanel(this, 149), new EditorViewSelectorPanel(this, 92), new EditorViewSelectorPanel(this, 189)}}, new double[][]{{EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO}, {EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO}, {EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO}}, new double[]{EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO, EMPTY_VIEW_RATIO}, 0);

        views = new EditorView[3][3];

        // Asign this container an id
        if (containerId == null) {
            id = sess.getWorkspace().addNewViewContainer();
            if (viewRootId != null) {
                createView(new GraphView(sess, sess.getWorkspace().getViewId(viewRootId), viewRootId), 60);
            }
        } else {
            // A restored container takes its saved name and every saved view; a view that fails to
            // load is reported to current listeners and the other orientations are still restored.
            id = containerId;
            name = sess.getWorkspace().getViewContainerName(id);
            for (int orient : Session.ORIENTATIONS) {
                try {
                    EditorView view = sess.getWorkspace().getViewInContainer(id, orient);
                    if (view != null) {
                        createView(view, orient);
                    }
                } catch (EditorException ex) {
                    EditorViewEvent e = new EditorViewEvent(this, "", ex.getMessage());
                    ex.printStackTrace();
                    for (EditorViewListener cevl : evls) {
                        cevl.sendErrorMessage(e);
                    }
                }
            }
        }

        // Currently selected container
        sess.getWorkspace().setCurrentViewContainer(id);

        // Cache me
        thisEVC = this;
    }

    public int getContainerId() {
        return id;
    }

    /**
     * The name is stored in the workspace too, so it survives a restore.
     */
    public void setViewContainerName(String name) {
        this.name = name;
        sess.getWorkspace().setViewContainerName(id, name);
    }

    // Tab name
    public String getViewContainerName() {
        // Name order: custom name, else the center view's name, else "#" and the id, such as "#3".
        if (name != null) {
            return name;
        } else {
            if (views[1][1] != null) {
                return views[1][1].getName();
            } else {
                return "#" + id;
            }
        }
    }

    public void addEditorViewListener(EditorViewListener cevl) {
        evls.add(cevl);
    }

    public EditorView getMainView() {
        return views[1][1];
    }

    /**
     * Every orientation is closed, clearing its workspace entry and disposing its view, before the
     * container itself leaves the workspace.
     */
    public void close() {
        for (int orient : Session.ORIENTATIONS) {
            closeView(orient);
        }
        sess.getWorkspace().removeViewContainer(id);
    }

    protected void closeView(int orientation) {
        EditorView view = getView(orientation);
        if (view != null) {
            // The workspace entry is cleared before the view is disposed; setView(null) runs even
            // for an empty cell, resetting it to a fresh selector panel.
            sess.getWorkspace().setViewInContainer(id, orientation, null, null);
            view.dispose();
        }
        setView(null, orientation);
    }

    private void setView(EditorView view, int orientation) {
        Point p = orientationToPosition(orientation);
        views[p.x][p.y] = view;
        if (view == null) {
            // Clear view
            setComponent(new EditorViewSelectorPanel(this, orientation), p.y, p.x, EMPTY_VIEW_RATIO);
            // Shrink whole column if its all empty
            boolean shrink = true;
            for (int i = 0; i < views.length; i++) {
                if (views[i][p.y] != null) {
                    shrink = false;
                    break;
                }
            }
            if (shrink) {
                setMinorResizeWeight(p.y, EditorViewContainer.EMPTY_VIEW_RATIO);
            }
        } else {
            // A filled cell and its column both get full weight 1.0.
            setComponent(view.getMainComponent(), p.y, p.x, 1.0);
            // Reset column width
            setMinorResizeWeight(p.y, 1.0);
        }
    }

    /**
     * Only the position's y part selects the resize weight that changes.
     */
    public void setWidthWeight(int orientation, double resizeWeight) {
        Point p = orientationToPosition(orientation);
        super.setMinorResizeWeight(p.y, resizeWeight);
    }

    /**
     * Takes a point in this container's coordinates and returns Point(j, i) for the first grid
     * component containing it, or null when it hits none, such as a divider.
     */
    public Point findViewPositionAtPoint(Point p) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Component mc = getComponent(i, j);
                // Convert absolute point of mouse to mc's coordinate space
                Point p2 = SwingUtilities.convertPoint(this, p, mc);
                if (mc.contains(p2)) {
                    return new Point(j, i);
                }
            }
        }
        return null;
    }

    public EditorView getView(int orientation) {
        Point p = orientationToPosition(orientation);
        return views[p.x][p.y];
    }

    /**
     * Maps each of the nine orientation codes to a grid position; any code not listed lands on
     * (2,2), the same cell as 189.
     */
    public static Point orientationToPosition(int orientation) {
        if (orientation == 150) {
            return new Point(0, 0);
        } else if (orientation == 148) {
            return new Point(0, 1);
        } else if (orientation == 149) {
            return new Point(0, 2);
        } else if (orientation == 217) {
            return new Point(1, 0);
        } else if (orientation == 60) {
            return new Point(1, 1);
        } else if (orientation == 92) {
            return new Point(1, 2);
        } else if (orientation == 190) {
            return new Point(2, 0);
        } else if (orientation == 188) {
            return new Point(2, 1);
        } else {
            return new Point(2, 2);
        }
    }

    /**
     * Inverse of orientationToPosition; any position not listed, including out-of-range ones,
     * yields 189.
     */
    public static int positionToOrinentation(Point position) {
        if (position.x == 0 && position.y == 0) {
            return 150;
        } else if (position.x == 0 && position.y == 1) {
            return 148;
        } else if (position.x == 0 && position.y == 2) {
            return 149;
        } else if (position.x == 1 && position.y == 0) {
            return 217;
        } else if (position.x == 1 && position.y == 1) {
            return 60;
        } else if (position.x == 1 && position.y == 2) {
            return 92;
        } else if (position.x == 2 && position.y == 0) {
            return 190;
        } else if (position.x == 2 && position.y == 1) {
            return 188;
        } else {
            return 189;
        }
    }

    /**
     * Builds the named view type by reflection for objectId, using the workspace's view id for it;
     * on failure the error is only printed and the grid stays unchanged.
     */
    protected void createGraphView(String viewTypeName, int objectId, int orientation) {
        try {
            createView(EditorView.createInstance(viewTypeName, sess, sess.getWorkspace().getViewId(objectId), objectId), orientation);
        } catch (EditorException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order: the view's root becomes the current view, the workspace records its type name and
     * root under this container and orientation, its listeners are replaced by the relay below so
     * it reports only to this container, and finally it is placed in the grid.
     */
    public final void createView(final EditorView view, int orientation) {

        // Set the tab frame with focus as current one
        sess.getWorkspace().setCurrentView(view.getRootId());

        // Add to workspace
        sess.getWorkspace().setViewInContainer(id, orientation, view.getViewTypeName(), view.getRootId());

        // Remove all added listeners
        view.clearEditorViewListeners();
        view.addEditorViewListener(new EditorViewListener() {

            @Override
            public void requestCreateNewView(EditorViewEvent e) {
                // For new-view requests and messages the source is relabelled to this container,
                // while actionPerformed and objectSelected keep the view as their source.
                e.setSource(EditorViewContainer.this);
                for (EditorViewListener cevl : evls) {
                    cevl.requestCreateNewView(e);
                }
            }

            @Override
            public void sendMessage(EditorViewEvent e) {
                e.setSource(EditorViewContainer.this);
                for (EditorViewListener cevl : evls) {
                    cevl.sendMessage(e);
                }
            }

            @Override
            public void sendErrorMessage(EditorViewEvent e) {
                e.setSource(EditorViewContainer.this);
                for (EditorViewListener cevl : evls) {
                    cevl.sendErrorMessage(e);
                }
            }

            @Override
            public void actionPerformed(EditorViewEvent e) {
                // Propagate the event
                for (EditorViewListener cevl : evls) {
                    cevl.actionPerformed(e);
                }
            }

            @Override
            public void requestCloseView(EditorViewEvent e) {
                // The view is found by identity; its [i][j] index is an x/y position, so it
                // converts straight to an orientation, and the center cell (1,1) is refused.
                EditorView ev = (EditorView) e.getSource();

                // Based on source find its position
                for (int i = 0; i < views.length; i++) {
                    for (int j = 0; j < views[i].length; j++) {
                        if (views[i][j] != ev) {
                            continue;
                        }
                        if (i == 1 && j == 1) {
                            JOptionPane.showMessageDialog(ConciseApp.getApplication().getMainFrame(),
                                    "Closing the center view is not allowed, only by closing the tab!",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            closeView(positionToOrinentation(new Point(i, j)));
                        }

                        break;
                    }
                }
            }

            @Override
            public void objectSelected(EditorViewEvent e) {
                for (EditorViewListener cevl : evls) {
                    cevl.objectSelected(e);
                }
            }

        });

        setView(view, orientation);
    }

    /**
     * Returns the non-null views in x-major order, with a new list on each call.
     */
    public ArrayList<EditorView> getViews() {
        ArrayList<EditorView> v = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (views[i][j] != null) {
                    v.add(views[i][j]);
                }
            }
        }
        return v;
    }

}
