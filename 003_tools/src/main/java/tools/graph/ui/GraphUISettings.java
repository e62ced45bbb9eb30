package tools.graph.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Settings for drawing a graph in Swing: fonts, colors, sizes and label options.
 */
public interface GraphUISettings {
  Color getEdgeColor();
  Font getEdgeLabelFont();
  Stroke getEdgeStroke();
  Color getEdgeTextColor();
  Color getNodeColor();
  Font getNodeLabelFont();
  boolean isEdgeLabelArrowing();
  Color getNodeTextColor();
  Font getTypeLabelFont();
  Color getSelectedEdgeColor();
  Color getSelectedNodeColor();
  int getArrowLength();
  int getArrowWidth();
  Color getEdgeLabelColor();
  Color getEdgeOutlineColor();
  Color getInactiveNodeColor();
  Color getSilentNodeColor();
  Color getNodeLabelColor();
  Color getNodeOutlineColor();
  Shape getNodeShape(int x, int y, int width, int height);
  boolean hasUnnamedNodeLabels();
  boolean hasUnnamedEdgeLabels();
  int getUnnamedNodeRadius();
  /**
   * @return minimum distance of nodes used by layout
   */
  int getNodeDistance();
  int getMaximumChildEdges();
  boolean isGraphDebug();
}
