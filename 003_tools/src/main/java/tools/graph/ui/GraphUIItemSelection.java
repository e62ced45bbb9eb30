package tools.graph.ui;

/**
 * A selected item of a drawn graph: either a node or an edge.
 */
@SuppressWarnings("rawtypes")
public class GraphUIItemSelection<N extends GraphUINode, E extends GraphUIEdge> {
  private N node;
  private E edge;

  public GraphUIItemSelection(N node) {
    this.node = node;
  }

  public GraphUIItemSelection(E edge) {
    this.edge = edge;
  }

  public boolean isNode() {
    return node != null;
  }

  public boolean isEdge() {
    return edge != null;
  }

  public N getNode() {
    return node;
  }

  public E getEdge() {
    return edge;
  }

  /**
   * @return data object of the selected node or edge
   */
  public Object getObject() {
    return isNode() ? node.getData() : edge.getData();
  }

  /**
   * @return true if obj is a selection of the same node or edge object
   */
  public boolean equals(Object obj) {
    return obj instanceof GraphUIItemSelection && ((GraphUIItemSelection)obj).node == node &&
           ((GraphUIItemSelection)obj).edge == edge;
  }

  public int hashCode() {
    return System.identityHashCode(node) + System.identityHashCode(edge);
  }

  public String toString() {
    return "<GraphUIItemSelection " + (isNode() ? "node=" + node.getDataString() : "edge=" + edge) + ">";
  }
}
