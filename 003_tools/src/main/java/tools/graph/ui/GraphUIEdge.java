package tools.graph.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import tools.MyUtils;
import tools.graph.core.GraphEdge;

/**
 * GraphUIEdge for graphical representation in Swing: an arrow from the source to the target node
 * with a label in between.
 *
 * @param <T extends Comparable<T>>
 *          generic data object class of the edge
 * @param <N extends GraphUINode>
 *          generic node class of source and target
 */
public class GraphUIEdge<T extends Comparable<T>, N extends GraphUINode<T, ?>>
             extends GraphEdge<T, N> {
  private boolean drawn;
  private boolean selected;

  /**
   * Index among the edges of the same source to the same target, their labels are stacked by it
   */
  private int edgeCount;

  /**
   * Shape of the label drawn last, null if none
   */
  private Shape labelBound;

  public GraphUIEdge(T data) {
    super(data);
  }

  /**
   * Overridden so that the raw GraphUIEdge (as in GraphUINode) gives a GraphUINode, not a GraphNode.
   */
  @Override
  public N getSource() {
    return super.getSource();
  }

  @Override
  public N getTarget() {
    return super.getTarget();
  }

  /**
   * @return true, subclasses keep their own active state
   */
  public boolean isActive() {
    return true;
  }

  public boolean isDrawn() {
    return drawn;
  }

  public void setDrawn(boolean drawn) {
    this.drawn = drawn;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setEdgeCount(int edgeCount) {
    this.edgeCount = edgeCount;
  }

  /**
   * @return shape of the label drawn last, null if no label was drawn
   */
  public Shape getLabelBound() {
    return labelBound;
  }

  /**
   * Shift of the label from the middle between the two nodes, relative to the size of the drawing
   * bounds; null by default
   */
  public Point2D.Double getEdgePositionShiftRatio() {
    return null;
  }

  /**
   * Retrieve string for the edge label
   *
   * @param settings
   *          settings object
   * @return label, or null for no label
   */
  public String getDataString(GraphUISettings settings) {
    return getDataString();
  }

  /**
   * Draws an arrow from the border of the source node to the border of the target node and the
   * label at the middle, shifted by {@link #getEdgePositionShiftRatio()}. Nothing is drawn if a
   * node has no bounds.
   *
   * @param g2
   *          Graphics2D object to draw on
   * @param bounds
   *          bounds of the whole drawing, the shift ratio refers to them
   * @param settings
   *          settings object for colors, fonts and sizes
   */
  public void draw(Graphics2D g2, Rectangle bounds, GraphUISettings settings) {
    labelBound = null;
    N s = getSource();
    N t = getTarget();
    if (s == null || t == null || !s.hasBounds() || !t.hasBounds()) return;
    Rectangle sr = s.getBound();
    Rectangle tr = t.getBound();
    Stroke stroke = g2.getStroke();
    g2.setStroke(settings.getEdgeStroke());
    MyUtils.drawArrowLine(g2, border(sr, tr), border(tr, sr), settings.getArrowLength(), settings.getArrowWidth(),
                          selected ? settings.getSelectedEdgeColor() : settings.getEdgeColor());
    g2.setStroke(stroke);
    String label = getDataString(settings);
    if (label == null || (!settings.hasUnnamedEdgeLabels() && label.startsWith("#"))) return;
    g2.setFont(settings.getEdgeLabelFont());
    FontMetrics fm = g2.getFontMetrics();
    double x = (sr.getCenterX() + tr.getCenterX()) / 2;
    double y = (sr.getCenterY() + tr.getCenterY()) / 2 + edgeCount * fm.getHeight();
    Point2D.Double shift = getEdgePositionShiftRatio();
    if (shift != null && bounds != null) {
      x += shift.x * bounds.width;
      y += shift.y * bounds.height;
    }
    int w = fm.stringWidth(label) + 4;
    Rectangle r = new Rectangle((int)x - w / 2, (int)y - fm.getHeight() / 2, w, fm.getHeight());
    if (selected) {
      g2.setColor(settings.getSelectedEdgeColor());
      g2.fill(r);
    }
    g2.setColor(settings.getEdgeOutlineColor());
    g2.draw(r);
    g2.setColor(settings.getEdgeLabelColor());
    g2.drawString(label, r.x + 2, r.y + fm.getAscent());
    labelBound = r;
  }

  /**
   * @return point where the line from the center of r to the center of o leaves r
   */
  private static Point border(Rectangle r, Rectangle o) {
    double dx = o.getCenterX() - r.getCenterX();
    double dy = o.getCenterY() - r.getCenterY();
    double f = Math.min(1, Math.min(dx == 0 ? 1 : r.width / 2.0 / Math.abs(dx),
                                    dy == 0 ? 1 : r.height / 2.0 / Math.abs(dy)));
    return new Point((int)(r.getCenterX() + dx * f), (int)(r.getCenterY() + dy * f));
  }
}
