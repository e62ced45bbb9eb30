package tools.graph.core;

import java.util.Objects;

/**
 * Edge of a graph with a data object of class T, leading from a source to a target {@link GraphNode}.
 *
 * @param <T extends Comparable<T>>
 *          generic data object class of the edge
 * @param <N extends GraphNode>
 *          generic node class of source and target
 */
public class GraphEdge<T extends Comparable<T>, N extends GraphNode<T, ?>>
             extends GraphItem<T> {
  private N source;
  private N target;

  public GraphEdge(T data) {
    super(data);
  }

  public N getSource() {
    return source;
  }

  public void setSource(N source) {
    this.source = source;
  }

  public N getTarget() {
    return target;
  }

  public void setTarget(N target) {
    this.target = target;
  }

  /**
   * Edges are equal if data, source and target are equal, so edges with the same data from
   * different sources can both be parent edges of one node.
   */
  public boolean equals(Object obj) {
    return super.equals(obj) && obj instanceof GraphEdge<?, ?> &&
           Objects.equals(source, ((GraphEdge<?, ?>)obj).source) &&
           Objects.equals(target, ((GraphEdge<?, ?>)obj).target);
  }

  public int hashCode() {
    return super.hashCode();
  }

  public String toString() {
    return (source == null ? "?" : source.getDataString()) + " -" + getDataString() + "-> " +
           (target == null ? "?" : target.getDataString());
  }
}
