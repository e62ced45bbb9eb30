package tools.graph.core;

/**
 *
 * @param <T extends Comparable<T>>
 *        generic data object class of node, see {@link #equals(Object)},
 *          {@link #hashCode()} and {@link #compareTo(GraphItem)}
 */
@SuppressWarnings("serial")
public class GraphItem<T extends Comparable<T>>
             implements Comparable<GraphItem<T> > {
  private T data;

  /**
   * Creates a GraphNode with given data
   *
   * @param data
   *          of GraphNode
   */
  public GraphItem(T data) {
    this.data = data;
  }

  /**
   * Copy constructor for shallow copying existing GraphItem n -> data object don't get duplicated.
   *
   * @param n
   *          GraphItem to copy data from
   */
  @SuppressWarnings("unchecked")
  public GraphItem(GraphItem<T> n) {
    this.data = n.data;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }

  public String getDataString() {
    return "" + data;
  }

  /**
   *
   * @param obj
   *          Object to compare
   * @return true if obj is GraphItem<T> with same or equal data object
   */
  public boolean equals(Object obj) {
    // Data must be non-null here, or this throws NullPointerException. Any GraphItem subclass with
    // equal data counts as equal, so a GraphNode can equal a plain GraphItem.
    if (obj instanceof GraphItem<?>)
      return data.equals(((GraphItem<?>)obj).data);
    else
      return false;
  }

  public int hashCode() {
    int hash = 7;
    // The hash depends only on data, which keeps it consistent with equals. For example, data hash
    // 5 gives 23 * 7 + 5 = 166, and null data gives 161.
    hash = 23 * hash + (this.data != null ? this.data.hashCode() : 0);
    return hash;
  }

  /**
   *
   * @return negative if this data lower than gi, positive if higher and 0 if equal
   */
  public int compareTo(GraphItem<T> gi) {
    // The order is the natural order of the data objects, and both must be non-null.
    return data.compareTo(gi.data);
  }

  public String toString() {
    return "<GraphItem data=" + data + ">";
  }
}
