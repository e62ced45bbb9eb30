/*
 * Draws a semantic graph in a Swing panel with pan and zoom, and turns mouse and key input into
 * selection, node and edge moves, and edits of the session's sems. Each paint walks the graph from
 * the view's root, builds an affine transform from the pan and zoom fields, and takes the walker's
 * hit tables, which hold node rectangles and edge shapes in graph coordinates. Adding or
 * re-targeting an edge is a small state machine: a press or startInputNewEdge sets a mode, pointer
 * moves update the rubber-band target, and checkEndOfInput applies or cancels the edit.
 */
package concise.editor.graphview;

import concise.core.graph.SemEdge;
import concise.core.graph.SemNode;
import concise.core.graph.SemanticGraphUISettings;
import concise.core.memory.Sem;
import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.JPanel;

import tools.graph.ui.GraphUIItemSelection;
import tools.graph.ui.GraphUIOrderingDepthWalker;

public class GraphViewPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

    /**
     * Input modes held in inputMode; any mode other than idle means an edge edit is under way and
     * the next qualifying mouse event ends it.
     */
    private final int MODE_IDLE = 0;
    private final int MODE_NEW_EDGE_NODRAG = 1;
    private final int MODE_NEW_EDGE_DRAG = 2;
    private final int MODE_MOFIFY_EDGE_DRAG = 3;
    /**
     * Vertical alignment choices for the centering methods: up puts the point one node distance
     * plus 10 pixels below the top, center puts it mid-height, and down puts it the same distance
     * above the bottom.
     */
    public final static int VIEW_ALIGN_UP = 0;
    public final static int VIEW_ALIGN_CENTER = 1;
    public final static int VIEW_ALIGN_DOWN = 2;
    private GraphView view;
    private Session sess;
    private boolean editable;
    private Rectangle drawBounds;
    private boolean init;
    /**
     * The walker both draws and records which screen area belongs to which node or edge, so hit
     * testing only works after at least one paint.
     */
    private GraphUIWalker<Integer, SemNode, SemEdge> walker;
    private HashMap<Rectangle, SemNode> boundNodeTable;
    private HashMap<Shape, SemEdge> boundEdgeTable;
    /**
     * Starts as MODE_IDLE because an int field defaults to 0.
     */
    private int inputMode;
    /**
     * Rubber-band end point in graph coordinates, passed to the walker on every paint; null when
     * no edge is being drawn.
     */
    private Point dragTarget;
    private int dragButton;
    /**
     * Screen-space offset of the graph origin, already multiplied by scaling.
     */
    private double translationX;
    private double translationY;
    /**
     * Pending offset in unscaled graph units from panning and zooming; the next transformed paint
     * multiplies it by scaling, adds it into translation and sets it back to zero.
     */
    private double scaledTranslationX;
    private double scaledTranslationY;
    private double scaling;
    /**
     * Screen point of the last pan step; null means no pan is under way, so drags do nothing until
     * a press sets it.
     */
    private Integer lastOffsetX;
    private Integer lastOffsetY;
    /**
     * Transform used by the last transformed paint; every screen-to-graph conversion and hit test
     * goes through it.
     */
    private AffineTransform tx;
    // The keys zoom at the top-left corner until the pointer has moved over the panel.
    private Point mousePos = new Point();

    /**
     * The constructor resets the pan and zoom and registers the panel as its own mouse, wheel and
     * key listener; it is made focusable so that key events arrive.
     */
    public GraphViewPanel(GraphView view) {
        this.view = view;
        this.sess = view.getSession();
        this.editable = true;
        this.init = true;
        drawBounds = getDrawBaseBounds();

        walker = new GraphUIWalker<>();

        boundNodeTable = new HashMap<>();
        boundEdgeTable = new HashMap<>();
        reset();
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        this.setFocusable(true);
        addKeyListener(this);
        this.setOpaque(true);
        this.setDoubleBuffered(true);
    }

    @Override
    public void doLayout() {
        // Focus is requested on every layout so that keys work without clicking the panel first.
        requestFocus();
        super.doLayout();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    protected boolean isIdle() {
        return inputMode == MODE_IDLE;
    }

    public double getScaling() {
        return scaling;
    }

    public void setScaling(double scaling) {
        this.scaling = scaling;
    }

    /**
     * Stores the given graph point as the top-left of the viewport; getViewportPosition reverses
     * this, truncating to int.
     */
    public void setViewportPosition(Point p) {
        translationX = -p.x*scaling;
        translationY = -p.y*scaling;
    }

    public Point getViewportPosition() {
        return new Point((int) (-translationX / scaling), (int) (-translationY / scaling));
    }

    /**
     * Goes back to scale 1 with no pan and, when the root already has bounds from a walk, puts the
     * root's center at horizontal middle and VIEW_ALIGN_UP height.
     */
    public final void reset() {
        tx = new AffineTransform();
        scaledTranslationY = 0;
        scaledTranslationX = 0;
        translationY = 0;
        translationX = 0;
        lastOffsetY = null;
        lastOffsetX = null;
        scaling = 1.0;
        if (view.getRoot().getBound() != null) {
            Point pos = new Point((int) view.getRoot().getBound().getCenterX(), (int) view.getRoot().getBound().getCenterY());
            centerViewPortOnAbsolutePos(pos, VIEW_ALIGN_UP);
        }

        repaint();
    }

    /**
     * Prints the pan and zoom state and the point before and after inverse mapping; the point
     * passed in is changed in place.
     */
    private void transInfo(Point pos) {
        System.out.println("scaling:" + scaling + ",trans:" + translationX + ","
                + translationY);
        System.out.println("Viewp:(" + getWidth() + "," + getHeight() + ")");
        System.out.println("Bounds:" + getBounds());
        System.out.println("P orig:(" + pos.x + "," + pos.y + ")");
        System.out.println("P view mid dist:("
                + (getWidth() / 2 - pos.x) + ","
                + (getHeight() / 2 - pos.y) + ")");
        try {
            tx.inverseTransform(pos, pos);
        } catch (NoninvertibleTransformException ex) {
        }
        System.out.println("P inverted:(" + pos.x + "," + pos.y + ")");
    }

    /**
     * Takes a screen point and pans so that it lands at the horizontal middle and the chosen
     * height. The shifted point is mapped to graph units and made the new origin offset, which
     * works out to translation = translation - point + target. Example at scale 1, no pan, 600x400
     * panel, center align: (500,300) gives translation (-200,-100), so (500,300) then draws at
     * (300,200). The passed Point is overwritten, so callers hand in a copy.
     */
    public void centerViewportOnViewportPos(Point viewportPos, int yAlign) {
        viewportPos.x -= getWidth() / 2;
        int nodeDist =  new SemanticGraphUISettings(sess).getNodeDistance();
        switch (yAlign) {
            case VIEW_ALIGN_UP:
                viewportPos.y -= nodeDist + 10;
                break;
            case VIEW_ALIGN_CENTER:
                viewportPos.y -= getHeight() / 2;
                break;
            case VIEW_ALIGN_DOWN:
                viewportPos.y -= getHeight() - nodeDist - 10;
                break;
        }

        // An inverse failure is swallowed and leaves the point in screen units.
        try {
            tx.inverseTransform(viewportPos, viewportPos);
        } catch (NoninvertibleTransformException ex) {
        }

        translationX = -viewportPos.x * scaling;
        translationY = -viewportPos.y * scaling;
    }

    /**
     * Takes a graph point and sets translation so it draws at the horizontal middle; this assumes
     * no scaled translation is pending. Example: x=400, scaling 1, width 600 gives
     * translationX=-100, so 400 draws at 300.
     */
    public void centerViewPortOnAbsolutePos(Point absolutePos, int yAlign) {
        translationX = -absolutePos.x * scaling + getWidth() / 2;
        int nodeDist =  new SemanticGraphUISettings(sess).getNodeDistance();
        switch (yAlign) {
            case VIEW_ALIGN_UP:
                translationY = -absolutePos.y * scaling + nodeDist + 10;
                break;
            case VIEW_ALIGN_CENTER:
                translationY = -absolutePos.y * scaling + getHeight() / 2;
                break;
            case VIEW_ALIGN_DOWN:
                translationY = -absolutePos.y * scaling + getHeight() - nodeDist - 10;
                break;
        }
    }

    /**
     * The selection comes from a hit test at startPos and is later used as the edge source by
     * checkEndOfInput; sourceNode is not read here.
     */
    public void startInputNewEdge(SemNode sourceNode, Point startPos) {
        view.setSelectedItem(findClickedGraphItem(startPos));
        dragTarget = startPos;
        inputMode = MODE_NEW_EDGE_NODRAG;
        repaint();
    }

    @Override
    public synchronized void paintComponent(Graphics g) {
        // Clears the whole panel first because the graph may not cover it after panning.
        if (g != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }

        SemanticGraphUISettings settings = new SemanticGraphUISettings(sess);
        GraphUIOrderingDepthWalker<Integer, SemNode, SemEdge> w = new GraphUIOrderingDepthWalker();
        ArrayList<Integer> maxnodes = w.walk(view.getRoot());
        drawBounds = getDrawBaseBounds();
        // Draws with the panel's transform and no bounding rectangle, reusing the walk and
        // settings computed here.
        paintComponent(g, drawBounds, null, maxnodes, settings, true, false);

        // On the first paint the root has bounds only after the walk above, so the view is
        // centered now and painted again at once with the new offset.
        if (init) {
            Point pos = new Point((int) view.getRoot().getBound().getCenterX(), (int) view.getRoot().getBound().getCenterY());
            centerViewPortOnAbsolutePos(pos, VIEW_ALIGN_UP);
            init = false;
            paintComponent(g);
        }
    }

    /**
     * Draws in plain graph coordinates without the panel's pan and zoom and returns the bounds the
     * walker reports.
     */
    public Rectangle paintComponent(Graphics g, Rectangle bounds, Point rootPos) {
        return paintComponent(g, bounds, rootPos, null, null, false, false);
    }

    public Rectangle paintComponent(Graphics g, Rectangle bounds, Point rootPos,
            ArrayList<Integer> maxnodes, SemanticGraphUISettings settings, boolean transform, boolean drawBoundingRect) {
        // Missing walk results or settings are computed here, so callers may pass null for both.
        if (maxnodes == null) {
            GraphUIOrderingDepthWalker<Integer, SemNode, SemEdge> w = new GraphUIOrderingDepthWalker();
            maxnodes = w.walk(view.getRoot());
        }

        if (settings == null) {
            settings = new SemanticGraphUISettings(sess);
        }

        Graphics2D g2 = null;
        AffineTransform oldtrans = null;
        // With a null Graphics nothing is filled or transformed, but the walk still runs, so the
        // hit tables and bounds are still refreshed.
        if (g != null) {
            g2 = (Graphics2D) g;
            g2.setColor(getBackground());
            // Fills the bounds plus a margin of bounds.x on the left and right and bounds.y on the
            // top and bottom.
            g2.fillRect(0, 0, (bounds.x * 2) + bounds.width, (bounds.y * 2) + bounds.height);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (transform) {

                // Rebuilt from scratch each time: translate, then scale, then the pending pan.
                // Example: translation (0,0), scaling 2, pending pan (10,5) gives a transform
                // offset of (20,10).
                tx = new AffineTransform();
                tx.translate(translationX, translationY);
                tx.scale(scaling, scaling);
                tx.translate(scaledTranslationX, scaledTranslationY);

                // Folding the pending pan into translation and zeroing it keeps a later paint from
                // applying it twice.
                translationX = tx.getTranslateX();
                translationY = tx.getTranslateY();
                scaledTranslationY = 0;
                scaledTranslationX = 0;
                // The old transform is kept so it can be restored after the walk, leaving the
                // Graphics as it was for the caller.
                oldtrans = g2.getTransform();
                g2.transform(tx);
            }
        }
        walker.walk(g2, view.getRoot(), maxnodes, bounds, rootPos,  view.getSelectedItem(), dragTarget, settings);
        if (g != null && drawBoundingRect) {
            g.setColor(Color.WHITE);
            // Uses the drawBounds field, not the bounds parameter; the white top and left lines
            // and the black bottom and right lines give a raised look.
            int xl = drawBounds.x;
            int xu = drawBounds.x + drawBounds.width;
            int yl = drawBounds.y;
            int yu = drawBounds.y + drawBounds.height;
            g.drawLine(xl, yl, xu, yl);
            g.drawLine(xl, yl, xl, yu);
            g.setColor(Color.BLACK);
            g.drawLine(xu - 1, yl + 1, xu - 1, yu - 1);
            g.drawLine(xl, yu - 1, xu - 1, yu - 1);
        }
        if (g2 != null && transform) {
            g2.setTransform(oldtrans);
        }

        // Taking over the drawn edges and bounds:
        boundNodeTable = walker.getBoundNodeTable();
        // Replaced on every paint, so hit tests always match the last drawing.
        boundEdgeTable = walker.getBoundEdgeTable();
        return walker.getRealBounds();
    }

    /**
     * Panel area shrunk on each side by a Dimension from the user config when one is set;
     * otherwise 50 pixels come off the top and the bottom. Example: 800x600 with no config gives
     * (0,50,800,500).
     */
    protected final Rectangle getDrawBaseBounds() {
        Dimension d = (Dimension) sess.getUser().getConfigData(158);
        if (d != null) {
            Rectangle r = new Rectangle(getSize());
            r.grow(-d.width, -d.height);
            return r;
        }
        Rectangle r = new Rectangle(getSize());
        r.grow(0, -50);
        return r;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        requestFocus();
        if (editable) {
            // Ending a pending edge edit comes before the new hit test because checkEndOfInput
            // reads the current selection as the edge source.
            checkEndOfInput(me);
            view.setSelectedItem(findClickedGraphItem(me.getPoint()));
            view.itemSelected(view.getSelectedItem(), me.getPoint(), me.getLocationOnScreen());

            if (me.getButton() == MouseEvent.BUTTON2) {
                System.out.println(view.getSelectedItem());
            }

            if (view.getSelectedItem() != null) {
                if (view.getSelectedItem().isNode()) {
                    // A left double-click on a node with children toggles it: an active node is
                    // turned off with its subtree, an inactive one is turned on alone.
                    if (!sess.getChildrenExcludingType((view.getSelectedItem().getNode().getData())).isEmpty()
                            && me.getButton() == MouseEvent.BUTTON1
                            && sess.isDoubleClick(me)) {
                        SemNode node = (view.getSelectedItem().getNode());
                        if (node.isActive()) {
                            view.setActiveNodeRecursive(node, !node.isActive());
                        } else {
                            view.setActiveNode(node, !node.isActive(), true);
                        }

                    } else if (me.getButton() == MouseEvent.BUTTON1 && me.isShiftDown()) {
                        // A shift-click on a node pans so that the clicked spot moves to the panel
                        // center.
                        centerViewportOnViewportPos(me.getPoint(), VIEW_ALIGN_CENTER);
                    }
                } else if (me.getButton() == MouseEvent.BUTTON1 && sess.isDoubleClick(me)) {
                    SemEdge edge = view.getSelectedItem().getEdge();
                    view.centerViewPortOnNode(edge.getTarget(), VIEW_ALIGN_CENTER);
                }

                repaint();
            }

        }
    }

    @Override
    public void mousePressed(MouseEvent me) {
        requestFocus();
        if (editable) {
            checkEndOfInput(me);
            // As in mouseClicked, a pending edge edit is ended before the selection is replaced.
            view.setSelectedItem(findClickedGraphItem(me.getPoint()));
            // A middle press on a node starts a new edge and on an edge starts re-targeting it;
            // any other press marks the start of a pan.
            if (view.getSelectedItem() != null && view.getSelectedItem().isNode() && me.getButton() == MouseEvent.BUTTON2) {
                inputMode = MODE_NEW_EDGE_DRAG;
            } else if (view.getSelectedItem() != null && view.getSelectedItem().isEdge() && me.getButton() == MouseEvent.BUTTON2) {
                inputMode = MODE_MOFIFY_EDGE_DRAG;
            } else {
                Point pos = me.getPoint();
                lastOffsetX = pos.x;
                lastOffsetY = pos.y;
            }
            // Kept because mouseDragged checks which button began the drag.
            dragButton = me.getButton();

            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (editable) {
            // Clearing the pan anchor stops a later drag from panning without a new press.
            lastOffsetY = null;
            lastOffsetX = null;

            if (checkEndOfInput(me)) {
                repaint();
            }
        }
    }

    /**
     * Returns true when an input mode was active. Clicking with the left button in the no-drag
     * mode, or releasing the middle button in a drag mode, applies the edit; any other button
     * closes the mode without a change. In every case the selection and rubber band are cleared
     * and the mode goes back to idle.
     */
    private boolean checkEndOfInput(MouseEvent me) {
        if (inputMode != MODE_IDLE) {
            if (inputMode == MODE_NEW_EDGE_NODRAG && me.getButton() == MouseEvent.BUTTON1
                    || inputMode == MODE_NEW_EDGE_DRAG && me.getButton() == MouseEvent.BUTTON2) {

                GraphUIItemSelection<SemNode, SemEdge> item = findClickedGraphItem(me.getPoint());

                // The source is the node selected when the mode started; callers must not replace
                // the selection before this point.
                SemNode sourceNode = view.getSelectedItem().getNode();
                SemNode targetNode = null;
                SemEdge edge = null;
                Point2D.Double nodePositionRatio = null;
                if (item != null && item.isNode()) {
                    targetNode = item.getNode();
                    // An existing child edge whose target has equal data is passed on, so newEdge
                    // can see that the two nodes are already linked.
                    for (SemEdge e : sourceNode.getChildEdges()) {
                        if (Objects.equals(e.getTarget().getData(), targetNode.getData())) {
                            edge = e;
                            break;
                        }
                    }

                } else {
                    // Released over empty space: the drop point is mapped into graph units and
                    // stored as a position relative to the source, scaled by the node distance.
                    Point pos = me.getPoint();
                    try {
                        tx.inverseTransform(pos, pos);
                    } catch (NoninvertibleTransformException ex) {
                    }
                    int nodeDistance = (new SemanticGraphUISettings(sess)).getNodeDistance();
                    nodePositionRatio = GraphUIWalker.computeRelativePosition(pos, sourceNode.getPosition(), nodeDistance);
                }

                view.newEdge(me.getLocationOnScreen(), nodePositionRatio, sourceNode, targetNode, edge);
            } else if (inputMode == MODE_MOFIFY_EDGE_DRAG && me.getButton() == MouseEvent.BUTTON2) {
                GraphUIItemSelection<SemNode, SemEdge> item = findClickedGraphItem(me.getPoint());
                SemEdge edge = view.getSelectedItem().getEdge();
                if (item != null && item.isNode()) {
                    // The sem is copied before removal so its handle and field can be added again
                    // with the new target's data; a release off any node leaves the edge as it
                    // was.
                    SimpleSem s = edge.toSem();
                    sess.removeSem(edge.toSem());
                    sess.addSem(s.getHandle(), s.getField(), item.getNode().getData());
                }
            }

            view.setSelectedItem(null);
            dragTarget = null;
            inputMode = MODE_IDLE;
            return true;
        }
        return false;
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (editable) {
            // The drag point is mapped into graph units for the rubber band and for node and edge
            // moves.
            Point pos = me.getPoint();


            try {
                tx.inverseTransform(pos, pos);
            } catch (NoninvertibleTransformException ex) {
            }

            if (inputMode == MODE_NEW_EDGE_DRAG || inputMode == MODE_MOFIFY_EDGE_DRAG) {
                dragTarget = pos;
                repaint();
            }
            else if (view.getSelectedItem() != null

                    && view.getSelectedItem().isNode() && view.getSelectedItem().getNode().isMovable()
                    && dragButton == MouseEvent.BUTTON1) {
                // Moving a node

                SemNode n = view.getSelectedItem().getNode();
                // A node's position is stored relative to its dominant parent, or to the
                // top-center of drawBounds when there is no valid parent edge.
                SemEdge parentEdge = getDominantParentEdge(n);
                int nodeDistance = (Integer) sess.getUser().getConfigData(141);
                Point2D.Double nodePositionRatio = GraphUIWalker.computeRelativePosition(pos, getParentPos(parentEdge), nodeDistance);
                n.setNodePositionRatio(nodePositionRatio);

                repaint();

            } else if (view.getSelectedItem() != null

                    && view.getSelectedItem().isEdge() && view.getSelectedItem().getEdge().isMovable()
                    && dragButton == MouseEvent.BUTTON1) {
                // Moving an edge

                Rectangle sr = view.getSelectedItem().getEdge().getSource().getBound();
                Rectangle tr = view.getSelectedItem().getEdge().getTarget().getBound();

                // The edge's shift is measured from the midpoint of its endpoint centers, as a
                // fraction of drawBounds. Example: midpoint (200,100), drag point (260,100), width
                // 600 gives a ratio x of 0.1.
                int x = ((int) sr.getCenterX() + (int) tr.getCenterX()) / 2;
                int y = ((int) sr.getCenterY() + (int) tr.getCenterY()) / 2;

                float mx = (float) pos.x - x;
                float my = (float) pos.y - y;


                Point2D.Double edgePositionRatio = new Point2D.Double(mx / (float) drawBounds.width, my / (float) drawBounds.height);
                view.getSelectedItem().getEdge().setEdgePositionShiftRatio(edgePositionRatio);

                repaint();

            } else if (lastOffsetX != null) {
                // Panning uses raw screen points; the screen delta is added to the pending pan,
                // which the next paint multiplies by scaling.
                pos = me.getPoint();
                int dx = pos.x - lastOffsetX;
                int dy = pos.y - lastOffsetY;

                lastOffsetX = pos.x;
                lastOffsetY = pos.y;

                scaledTranslationX += dx;
                scaledTranslationY += dy;


                repaint();
            }
        }
    }

    /**
     * A decoupled node uses its own parent edge. Otherwise the parent edge whose source is active
     * and has the smallest depth that is not negative wins, and the first one found is kept on a
     * tie. Returns null when no parent qualifies.
     */
    public SemEdge getDominantParentEdge(SemNode sn) {
        if (!sn.isCoupled()) {
            return sn.getDecoupledParentEdge();
        }

        SemEdge domEdge = null;
        int dep = Integer.MAX_VALUE;

        for (SemEdge e : sn.getParentEdges()) {
            SemNode n = e.getSource();
            if (n.isActive()) {
                int d = n.getDepth();
                if (d >= 0 && dep > d) {
                    domEdge = e;
                    dep = d;
                }
            }
        }
        return domEdge;
    }

    private Point getParentPos(SemEdge parentEdge) {
        if (parentEdge != null && parentEdge.isValid()) {
            return parentEdge.getSource().getPosition();
        } else {
            return new Point(drawBounds.x + (drawBounds.width / 2), drawBounds.y);
        }
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // Stored on every move, even when the panel is not editable, because keys zoom and center
        // at this point.
        mousePos = me.getPoint();
        if (editable
                && inputMode == MODE_NEW_EDGE_NODRAG) {
            Point pos = me.getPoint();

            try {
                tx.inverseTransform(pos, pos);
            } catch (NoninvertibleTransformException ex) {
            }

            // In the click-then-move edge mode the rubber band follows the pointer without any
            // button held.
            dragTarget = pos;
            repaint();
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Only unit scrolls zoom; wheel rotation away from the user is negative and so zooms in.
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            zoom(e.getWheelRotation(), e.getX(), e.getY());
        }
    }

    private void moveViewBy(int dx, int dy) {
        // The step counts in unscaled units, so on screen it moves by the step times scaling.
        scaledTranslationX += dx;
        scaledTranslationY += dy;
        repaint();
    }

    /**
     * Zooms about a screen point: scaling changes by 0.1 per step with a floor of 0.1. The graph
     * point under the screen point is found with the old transform and is then placed back under
     * it. Example: scale 1, no pan, point (100,50), one step in gives scaling 1.1 and a pending
     * pan of (-100,-50), so the new transform maps (100,50) to (100,50).
     */
    private void zoom(double zoomSteps, int transX, int transY) {
        scaling += 0.1 * -zoomSteps;
        scaling = Math.max(0.1, scaling);
        translationX = transX;
        translationY = transY;
        try {
            Point2D p = tx.inverseTransform(new Point(transX, transY), new Point2D.Double());
            scaledTranslationX = -p.getX();
            scaledTranslationY = -p.getY();

            repaint();
        } catch (NoninvertibleTransformException ex) {
        }
    }

    /**
     * Nodes are tested before edges, so a node wins where it overlaps an edge; the map order
     * decides among overlapping nodes. Shapes go through the last paint's transform, so p is in
     * screen units.
     */
    private GraphUIItemSelection<SemNode, SemEdge> findClickedGraphItem(Point p) {
        for (Rectangle r : boundNodeTable.keySet()) {
            if (tx.createTransformedShape(r).contains(p)) {
                SemNode semNode = boundNodeTable.get(r);
                return new GraphUIItemSelection<>(semNode);
            }
        }
        for (Shape r : boundEdgeTable.keySet()) {
            if (tx.createTransformedShape(r).contains(p)) {
                return new GraphUIItemSelection<>(boundEdgeTable.get(r));
            }
        }
        return null;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
    /**
     * Arrow-key pan step, in unscaled graph units.
     */
    private final int VIEW_X_MOVE = 10;
    private final int VIEW_Y_MOVE = 10;

    @Override
    public void keyPressed(KeyEvent e) {
        // Zoom in is taken by key code or by the typed '+' character; zoom out only by the minus
        // key code.
        if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyChar() == '+') {
            zoom(-1, mousePos.x, mousePos.y);
        } else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
            zoom(1, mousePos.x, mousePos.y);
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            // Up pans the content down and so shows more of the top; the other arrows work the
            // same way.
            moveViewBy(0, VIEW_Y_MOVE);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            moveViewBy(0, -VIEW_Y_MOVE);
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            moveViewBy(VIEW_X_MOVE, 0);
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            moveViewBy(-VIEW_X_MOVE, 0);
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            reset();
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            GraphUIItemSelection<SemNode, SemEdge> sel = view.getSelectedItem();
            if (sel != null) {
                if (sel.isEdge()) {
                    // Deleting an edge removes its sem; deleting a node removes every sem that
                    // findParents returns for the node's data.
                    sess.removeSem(sel.getEdge().toSem());
                    view.repaintView();
                } else {
                    for (Sem s : sess.findParents(sel.getNode().getData())) {
                        sess.removeSem(s);
                    }
                }
            }
        } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            GraphUIItemSelection<SemNode, SemEdge> sel = view.getSelectedItem();
            if (sel != null) {
                if (sel.isEdge()) {
                    view.centerViewPortOnEdge(sel.getEdge(), VIEW_ALIGN_CENTER);
                } else {
                    view.centerViewPortOnNode(sel.getNode(), VIEW_ALIGN_CENTER);
                }
            } else {
                centerViewportOnViewportPos(new Point(mousePos), VIEW_ALIGN_CENTER);
            }
            view.repaintView();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
