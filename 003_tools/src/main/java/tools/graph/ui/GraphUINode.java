package tools.graph.ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.TreeSet;

import tools.graph.core.GraphNode;

/**
 * GraphUINode for graphical representation in Swing.
 * Has 2D bounds and a color corresponding to its active status.
 *
 * @param <T extends Comparable<T>>
 *        generic data object class of node
 * @param <E extends GraphUIEdge>
 *          generic Edge class, needed for inheriting of domain domain dependent extensions
 */
@SuppressWarnings("serial")
public class GraphUINode<T extends Comparable<T>, E extends GraphUIEdge>
             extends GraphNode<T, E>
             implements ImageObserver {
  /**
   * Indicates whether node is active and should be drawn
   */
  private boolean active;

	/**
	 * The copy constructor resets this flag to false instead of copying it.
	 */
	private boolean drawn;

  /**
   * Relative position within bounds, if set
   */
  private Point2D.Double relpos;

  /**
   * Position of upper left corner and size
   */
  private Rectangle bound;

  /**
   * Indicates whether the node is selected by the user
   */
  private boolean selected;

  /**
   * Order in which the nodes have been visited. By default not set (-1).
   */
  private int order;

  /**
   * Depth which the nodes have from the top of the graph.
   * Default is Integer.MAX_VALUE
   */
  private int depth;

	/**
	 * number of leaf nodes in sub-graph
	 */
	private int subLeafNum;

  /**
   * Decoupled edge connecting the node to decoupledParentNode, if one is present
   */
  private E decoupledParent;

  public GraphUINode(T data) {
    super(data);
    active = true;
    selected = false;
		drawn = false;
		// An order of -1 means the node has not been visited yet. A depth of MAX_VALUE means it
		// has not been reached, so it never counts as shallower than another node.
		order = -1;
    depth = Integer.MAX_VALUE;
  }

  /**
   * Copy constructor for shallow copying existing GraphUINode n -> data object don't get duplicated.
   *
   * @param n
   *          GraphUINode to copy from
   */
  @SuppressWarnings("unchecked")
  public GraphUINode(GraphUINode n) {
    // Super sets data reference
    super(n);
    this.active = n.active;
    this.selected = n.selected;
		// Traversal state is reset, not copied. bound, relpos, subLeafNum and decoupledParent
		// start unset, while the edge lists are shared through the GraphNode copy.
		this.drawn = false;
		this.order = -1;
    this.depth = Integer.MAX_VALUE;
  }

  /**
   * Retrieve image for the corresponding graph node to be draw
   *
   * @param imageHeight
   *          resulting preferred height of returned image
   *
   * @return corresponding image
   */
  public Image getDataImage(int imageHeight) {
    // The base version has no image. The image branch of draw runs only when an override of
    // getDataString(GraphUISettings) returns null, because the base version never does.
    return null;
  }

  /**
   * Draws node with after corresponding bounds.
   * In case they are not set beforehand, nothing is drawn. <br>
   *
   * This method is coupled to reference point and bounds of node.
   *
   * The shape is taken from the settings.
   * Fill color depends on whether the node is selected, silent, inactive or none of these.
   * Text can be either a string or image and is drawn accordingly.
   *
   * @param g2
   *          Graphics2D object to draw on
   * @param settings
   *          settings object for some color settings
   */
  public void draw(Graphics2D g2, GraphUISettings settings) {
    // A node without bounds is skipped entirely when drawing.
    if (bound != null) {
      // Selected wins over silent, and silent wins over inactive.
      if (selected)
        g2.setColor(settings.getSelectedNodeColor());
      else if (isSilent())
        g2.setColor(settings.getSilentNodeColor());
      else if (!isActive())
        g2.setColor(settings.getInactiveNodeColor());
      else
        g2.setColor(settings.getNodeColor());
      // drawing of node shape (depends on settings)
      Shape nodeShape = settings.getNodeShape(bound.x, bound.y, bound.width, bound.height);
      g2.fill(nodeShape);
      g2.setColor(settings.getNodeOutlineColor());
      // The outline is drawn after the fill so it stays visible.
      g2.draw(nodeShape);
      // drawing of node text or image, if there are some in order to be drawn
      g2.setColor(settings.getNodeLabelColor());
      String label = getDataString(settings);
      // The baseline sits 11% across and 75% down. For example, a 100x20 bound at (0,0) puts the
      // text at (11,15).
      if (label != null) {
        // no proper text alignment for now, just drawing on top of node
        g2.drawString(label, bound.x + (int)(bound.width * .11), bound.y + (int)(bound.height * .75));
      } else {
        Image im = getDataImage(bound.height);
        // Passing this as the observer routes loading updates to imageUpdate, which always asks
        // for more.
        if (im != null) g2.drawImage(im, bound.x, bound.y, this);
      }
    }
  }

  /**
   * Retrieve string for the corresponding graph node to be draw
   *
   * @param settings
   *          settings object, in debug mode the data is appended
   *
   * @return corresponding label
   */
  public String getDataString(GraphUISettings settings) {
    // With debug on, an empty data string makes charAt(0) throw.
    StringBuilder sb = new StringBuilder(super.getDataString());
    // only if the data string does not already start with '#'
    if (settings.isGraphDebug() && sb.charAt(0) != '#')
      sb.append("(#").append(getData()).append(")");
    return sb.toString();
  }

  public boolean isActive() {
    return active;
  }

  public boolean isSilent() {
    return false;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public ArrayList<E> getDeactivatedChildEdges() {
    ArrayList<E> deact = new ArrayList<>();
    for (E e: super.getChildEdges())
      if (!e.isActive()) deact.add(e);
    return deact;
  }

  public ArrayList<E> getActiveChildEdges() {
    ArrayList<E> act = new ArrayList<>();
    for (E e: super.getChildEdges())
      if (e.isActive()) act.add(e);
    return act;
  }

  /**
   * Inspection for Graph layout.
   *
   * @return all active child edges to deeper nodes, with unique targets for coupled nodes
   */
  public ArrayList<E> getActiveCordalChildEdgesWithUniqueTargets() {
    ArrayList<E> act = new ArrayList<>();
    TreeSet<GraphUINode<T, E> > uniqueChildNodes = new TreeSet<>();
    GraphUINode<T, E> n;
    for (E e: super.getChildEdges()) {
      n = e.getTarget();
      // Every child edge must have a target, or the depth call throws. Only edges to strictly
      // deeper nodes are kept.
      if (e.isActive() && this.getDepth() < n.getDepth())
        if (!n.isCoupled() || !uniqueChildNodes.contains(n)) {
          act.add(e);
          uniqueChildNodes.add(n);
        }
    }
    return act;
  }

  public ArrayList<GraphNode<T, E> > getActiveChildNodes() {
    ArrayList<GraphNode<T, E> > act = new ArrayList<>();
    GraphUINode<T, E> node;
    for (E e: getActiveChildEdges()) {
      node = e.getTarget();
      // contains uses data equality. Targets that are not coupled may appear repeatedly.
      if (!node.isCoupled() || !act.contains(node))
        act.add(node);
    }
    return act;
  }

  /**
   * Relative posistion is set and retrieved in forn of {@link Point2D.Double}
   * @return relative position if set, otherwise null
   */
  public Point2D.Double getRelativePosistion() {
    return relpos;
  }

  public void setRelativePosistion(Point2D.Double pos) {
    this.relpos = pos;
  }

  public void setRelativePosistion(double x, double y) {
    setRelativePosistion(new Point2D.Double(x, y));
  }

  public void addRelativeXPosistion(double x) {
    // relpos must be set first, or this throws NullPointerException.
    relpos.x += x;
  }

  public boolean hasBounds() {
    return bound != null;
  }

  public void clearBounds() {
    // The relative position is cleared together with the bounds.
    bound = null;
    relpos = null;
  }

  /**
   * May be null, for example if not yet calculated
   *
   * @return reference point and bounds
   */
  public Rectangle getBound() {
    return bound;
  }

  /**
   *
   * @return center of node, if bounds are set, otherwise null
   */
  public Point getPosition() {
    // The center is truncated to int, so a 5x5 bound at (0,0) gives (2,2).
    return bound != null ? new Point((int)(bound.getCenterX()), (int)(bound.getCenterY())) :
                            null;
  }

  public void setBound(Rectangle bound) {
    this.bound = bound;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isCoupled() {
    return true;
  }

  /**
   * getter for decoupled parent
   * @return decoupled Edge
   */
  public E getDecoupledParentEdge() {
    return decoupledParent;
  }

  /**
   * setter for decoupled parent edge
   * @param decoupledParent corresponding edge
   */
  public void setDecoupledParentEdge(E decoupledParent) {
    this.decoupledParent = decoupledParent;
  }
  /**
   * get value that indicates relative position, null by default
   */
  public Point2D.Double getNodePositionRatio(){
    return null;
  }
  /**
   * indicates whether node's position is altered by the user
   * @return is node movable?
   */
  public boolean isMovable (){
    return false;
  }

  /**
   * sets relative position of node, does nothing by default
   */
  public void setNodePositionRatio (Point2D.Double p){}
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // always asks for further image updates
    return true;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getOrder() {
    return order;
  }

  /**
   * @return distance to top of graph
   */
  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

	public int getSubLeafNum() {
		return subLeafNum;
	}

	public void setSubLeafNum(int subLeafNum) {
		this.subLeafNum = subLeafNum;
	}

	public void addSubLeafNum(int subLeafNum) {
		// This adds to the current count without resetting it, and the count starts at 0.
		this.subLeafNum += subLeafNum;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}
}
