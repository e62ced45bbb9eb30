package tools.graph.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Implementation of GraphUISettings class for graph settings in Swing.
 *
 * Standard implementation for default settings (final statics) and getters
 */
public class GraphUISettingsDefault implements GraphUISettings {
  /**
   * Default fonts for uninitialized settings
   */
  private static final Font FONT_NODE_LABEL = new Font("Serif", Font.PLAIN, 11);
  /**
   * The label font sizes also set the default image heights in the constructor.
   */
  private static final Font FONT_EDGE_LABEL = new Font("Serif", Font.PLAIN, 12);
  private static final Font FONT_TYPE_LABEL = new Font("Serif", Font.PLAIN, 8);

  /**
   * Default label settings for uninitialized settings
   */
  private static final boolean EDGE_LABEL_ARROWING = false;
  private static final boolean UNNAMED_NODE_LABELS = false;
  /**
   * Unnamed edges get labels by default, while unnamed nodes do not.
   */
  private static final boolean UNNAMED_EDGE_LABELS = true;
  private static final boolean GRAPH_DEBUG = false;

  /**
   * Default edge stroke for uninitialized settings
   */
  private static final Stroke EDGE_STROKE = new BasicStroke(1);

  /**
   * Default colors for uninitialized settings
   */
  private static final Color COLOR_NODE = Color.CYAN;
  private static final Color COLOR_NODE_SELECTED = Color.YELLOW;
  private static final Color COLOR_NODE_INACTIVE = Color.LIGHT_GRAY;
  private static final Color COLOR_NODE_SILENT = Color.RED;
  private static final Color COLOR_NODE_OUTLINE = Color.GREEN;
  private static final Color COLOR_NODE_LABEL = Color.BLACK;
  /**
   * Edge, edge outline and node outline all share the same green by default.
   */
  public static final Color COLOR_EDGE = Color.GREEN;
  public static final Color COLOR_EDGE_SELECTED = Color.YELLOW;
  public static final Color COLOR_EDGE_OUTLINE = Color.GREEN;
  public static final Color COLOR_EDGE_LABEL = Color.BLACK;

  /**
   * Default area settings for for uninitialized settings
   */
  public static final int ARROWLENGTH = 10;
  public static final int ARROWWIDTH = 5;
  /**
   * Default radius of unnamed nodes, drawn as circle
   */
  public static final int UNNAMEDNODERAD = 3;
  /**
   * Default number of how many child links a node can at most have / has to be in layout algorithms
   * taken into account
   */
  public static final int MAXCHILDEDGES = 10;

  /**
   * minimum distance of each node in graph used by layout
   */
  public static final int MINNODEDIST = 120;

  /**
   * Font of node label
   */
  private Font nodeLabelFont = FONT_NODE_LABEL;

  /**
   * Font type label inside of UI node
   */
  private Font typeLabelFont = FONT_TYPE_LABEL;

  /**
   * Font of edge label
   */
  private Font edgeLabelFont = FONT_EDGE_LABEL;

  /**
   * Decides if edges is to be marked with arrows
   */
  private boolean edgeLabelArrowing = EDGE_LABEL_ARROWING;

  /**
   * Decides if unnamed nodes should have a label displayed, if not yet resolved
   */
  private boolean unnamedNodeLabels = UNNAMED_NODE_LABELS;

  /**
   * Decides if unnamed edges, if not yet resolved should have a label displayed
   */
  private boolean unnamedEdgeLabels = UNNAMED_EDGE_LABELS;

  /**
   * Decides if graph is being debugged
   */
  private boolean graphDebug = GRAPH_DEBUG;

  /**
   * Stroke of drawn edges
   */
  private Stroke edgeStroke = EDGE_STROKE;

  /**
   * Color of nodes
   */
  private Color nodeColor = COLOR_NODE;

  private Color selectedNodeColor = COLOR_NODE_SELECTED;

  private Color inactiveNodeColor = COLOR_NODE_INACTIVE;

  private Color silentNodeColor = COLOR_NODE_SILENT;

  private Color nodeOutlineColor = COLOR_NODE_OUTLINE;

  private Color nodeLabelColor = COLOR_NODE_LABEL;

  /**
   * Color of drawn edges
   */
  private Color edgeColor = COLOR_EDGE;

  private Color selectedEdgeColor = COLOR_EDGE_SELECTED;

  private Color edgeOutlineColor = COLOR_EDGE_OUTLINE;

  private Color edgeLabelColor = COLOR_EDGE_LABEL;

  /**
   * Length of drawn arrow heads
   */
  private int arrowLength = ARROWLENGTH;

  /**
   * Width of drawn arrow heads
   */
  private int arrowWidth = ARROWWIDTH;

  /**
   * Radius of unnamed nodes, drawn as circle
   */
  private int unnamedNodeRadius = UNNAMEDNODERAD;

  /**
   * Preferred height of data image drawn inside node (scaled proportional)
   */
  private int nodeImageHeight;

  /**
   * Preferred height of data image drawn next to edge (scaled proportional)
   */
  private int edgeImageHeight;

  /**
   * Maximum number of child edges
   */
  private int maxChildEdges = MAXCHILDEDGES;

  /**
   * Distance of Nodes in graph layout
   */
  private int nodeDistance = MINNODEDIST;

  /**
   * This class has no setters, so each instance keeps the static defaults it is initialised with.
   */
  public GraphUISettingsDefault() {
    // Field initialisers run before this body, so the fonts are already set. The defaults give 11
    // * 2 = 22 for nodes and 12 * 2 = 24 for edges.
    nodeImageHeight = nodeLabelFont.getSize() * 2;
    edgeImageHeight = edgeLabelFont.getSize() * 2;
  }

  public Color getEdgeColor() {
    return edgeColor;
  }

  @Override
  public Font getEdgeLabelFont() {
    return edgeLabelFont;
  }

  @Override
  public Stroke getEdgeStroke() {
    return edgeStroke;
  }

  /**
   * This returns the same field as getEdgeLabelColor.
   */
  @Override
  public Color getEdgeTextColor() {
    return edgeLabelColor;
  }

  @Override
  public Color getNodeColor() {
    return nodeColor;
  }

  @Override
  public Font getNodeLabelFont() {
    return nodeLabelFont;
  }

  @Override
  public boolean isEdgeLabelArrowing() {
    return edgeLabelArrowing;
  }

  @Override
  public Color getNodeTextColor() {
    // This returns the same field as getNodeLabelColor.
    return nodeLabelColor;
  }

  @Override
  public Font getTypeLabelFont() {
    return typeLabelFont;
  }

  public Color getSelectedEdgeColor() {
    return selectedEdgeColor;
  }

  public Color getSelectedNodeColor() {
    return selectedNodeColor;
  }

  @Override
  public int getArrowLength() {
    return arrowLength;
  }

  @Override
  public int getArrowWidth() {
    return arrowWidth;
  }

  @Override
  public Color getEdgeLabelColor() {
    return edgeLabelColor;
  }

  @Override
  public Color getEdgeOutlineColor() {
    return edgeOutlineColor;
  }

  @Override
  public Color getInactiveNodeColor() {
    return inactiveNodeColor;
  }

  public Color getSilentNodeColor() {
    return silentNodeColor;
  }

  @Override
  public Color getNodeLabelColor() {
    return nodeLabelColor;
  }

  @Override
  public Color getNodeOutlineColor() {
    return nodeOutlineColor;
  }

  @Override
  public Shape getNodeShape(int x, int y, int width, int heigth) {
    // The shape is always a plain rectangle covering exactly the node bound, so fill and outline
    // match the bound.
    return new Rectangle2D.Double(x, y, width, heigth);
  }

  @Override
  public boolean hasUnnamedNodeLabels() {
    return unnamedNodeLabels;
  }

  public boolean hasUnnamedEdgeLabels() {
    return unnamedEdgeLabels;
  }

  @Override
  public int getUnnamedNodeRadius() {
    return unnamedNodeRadius;
  }

  @Override
  public int getNodeDistance() {
    return nodeDistance;
  }

  public int getEdgeImageHeight() {
    return edgeImageHeight;
  }

  public int getNodeImageHeight() {
    return nodeImageHeight;
  }

  @Override
  public int getMaximumChildEdges() {
    return maxChildEdges;
  }

  @Override
  public boolean isGraphDebug() {
    return graphDebug;
  }
}
