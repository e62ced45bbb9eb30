package tools.graph.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Data structure class for a single node of a graph with arbitrary contents. <br>
 *
 * Combines included object of class T with {@link GraphEdge} Object list a (some) parents. <br>
 *
 * This class supports the addition and removal of multiple child {@link GraphEdge} objects with a
 * data object and link them to the connected {@link GraphNode} child objects.
 *
 * @param <T extends Comparable<T>>
 *          generic data object class of node, see {@link #equals(Object)},
 *          {@link #hashCode()} and {@link #compareTo(GraphItem)}
 * @param <E extends GraphEdge>
 *          generic Edge class, needed for inheriting of domain domain dependent extensions
 */
@SuppressWarnings("serial")
public class GraphNode<T extends Comparable<T>, E extends GraphEdge>
             extends GraphItem<T> {
  /**
   * These are incoming edges, and addParentEdge sets each one's target to this node.
   */
  private ArrayList<E> parents;

  /**
   * These are outgoing edges, and addChildEdge sets each one's source to this node.
   */
  private ArrayList<E> children;

  /**
   * marked as global root node, if given (default false)
   */
  private boolean root;

  /**
   * Creates a GraphNode with given data object and empty child list
   *
   * @param data
   *          of the new node
   */
  public GraphNode(T data) {
    super(data);
    root = false;
    children = new ArrayList<>();
    parents = new ArrayList<>();
  }

  /**
   * Copy constructor for shallow copying existing GraphNode n -> data object don't get duplicated.
   *
   * @param n
   *          GraphNode to copy from
   */
  @SuppressWarnings("unchecked")
  public GraphNode(GraphNode<T, E> n) {
    super(n);
    this.root = n.root;
    // edge lists are shared with n, not copied
    this.children = n.children;
    this.parents = n.parents;
  }

  /**
   *
   * @return true, if node is defined as root
   */
  public boolean definedAsRoot() {
    return root;
  }

  public void setRoot(boolean root) {
    this.root = root;
  }

  /**
   *
   * @return true, if node has no outgoing {@link GraphEdge} objects left
   */
  public boolean isLeaf() {
    return children.isEmpty();
  }

  /**
   * Special function that checks if the node has a trivial expansion, such as childNode == 1, where
   * the following node is irrelevant for the graph. For example in analysis algorithm, when you can
   * go deeper without checking grounding in an algorithm.
   *
   * @return true if node has childNode == 1, or 0.
   */
  public boolean isTrivial() {
    // This counts edges, not distinct targets, so two edges to the same node make it non-trivial.
    return children.size() < 2;
  }

  /**
   * Adds e if not contained yet, otherwise e is returned
   *
   * @param e
   *          incoming {@link GraphEdge} object to add
   * @return on success null, otherwise given edge
   */
  protected E addChildEdge(E e) {
    // The duplicate check uses the edge's equals. A duplicate is returned as-is and its source is
    // left unchanged.
    if (!children.contains(e)) {
      children.add(e);
      e.setSource(this);
      return null;
    } else return e;
  }

  /**
   * Remove the given {@link GraphEdge}.
   *
   * @param e
   *          {@link GraphEdge} to remove, if exists
   * @return removed edge or null if not exist
   */
  protected E removeChildEdge(E e) {
    int ind;
    if ((ind = this.children.indexOf(e)) != -1) {
      // The stored instance is the one unlinked, which may be a different object from an equal
      // argument.
      e = children.remove(ind);
      e.setSource(null);
      return e;
    } else return null;
  }

  /**
   * This replaces the list but does not update the source of any edge in it.
   */
  public void setChildEdges(ArrayList<E> children) {
    this.children = children;
  }

  public void clearChildEdges() {
    // The dropped edges still point to this node as their source.
    this.children = new ArrayList<>();
  }

  /**
   * Change the child edge oldEdge to a newEdge. If oldEdge is not present, newEdge is added.
   *
   * @param oldEdge
   *          {@link GraphEdge} to remove, if exists
   * @param newEdge
   *          {@link GraphEdge} to add, if exists
   * @return replaced old edge, otherwise the result of {@link #addChildEdge(GraphEdge)}
   */
  protected E changeChildEdge(E oldEdge, E newEdge) {
    int ind;
    if ((ind = this.children.indexOf(oldEdge)) != -1) {
      // In this branch newEdge's source is not set, and only the argument oldEdge gets its source
      // cleared.
      children.set(ind, newEdge);
      oldEdge.setSource(null);
      return oldEdge;
    } else return addChildEdge(newEdge);
  }

  /**
   * Returns Edge with given data, if it exists, otherwise null
   *
   * @param data
   *          of searched Edge
   * @return edge with given data or null
   */
  public E getChildEdge(T data) {
    for (E e: children)
      if (e.getData().equals(data)) return e;
    return null;
  }

  public ArrayList<E> getChildEdges() {
    // This returns the live list, so changes to it change this node.
    return this.children;
  }

  public int getChildNum() {
    return this.children.size();
  }

  public ArrayList<GraphNode<T, E> > getChildNodes() {
    // The TreeSet orders targets by data and collapses targets with equal data into one entry.
    TreeSet<GraphNode<T, E> > targets = new TreeSet<>();
    for (E e: children) {
      if (e.getTarget() != null) targets.add(e.getTarget());
    }
    return new ArrayList<>(targets);
  }

  /**
   * Return if the node has parent references
   *
   * @return true if parents are existing
   */
  public boolean hasParents() {
    return !parents.isEmpty();
  }

  /**
   * Return if the node has severale parent references
   *
   * @return true for more than 1 parent
   */
  public boolean hasSeveralParents() {
    return parents.size() > 1;
  }

  /**
   * Add e if not contained yet, otherwise e is returned.
   *
   * @param e
   *          incoming {@link GraphEdge} object to add
   * @return on success null, otherwise given edge
   */
  protected E addParentEdge(E e) {
    if (!parents.contains(e)) {
      parents.add(e);
      e.setTarget(this);
      return null;
    } else return e;
  }

  /**
   * Remove the given {@link GraphEdge}.
   *
   * @param e
   *          {@link GraphEdge} to remove, if exists
   * @return removed edge or null if not exist
   */
  protected E removeParentEdge(E e) {
    int ind;
    if ((ind = this.parents.indexOf(e)) != -1) {
      e = parents.remove(ind);
      // As in removeChildEdge, the stored equal instance is the one whose target is cleared.
      e.setTarget(null);
      return e;
    } else return null;
  }

  /**
   * Change the parent edge oldEdge to a newEdge. If oldEdge is not present, newEdge is added.
   *
   * @param oldEdge
   *          {@link GraphEdge} to remove, if exists
   * @param newEdge
   *          {@link GraphEdge} to add, if exists
   * @return replaced old edge, otherwise the result of {@link #addParentEdge(GraphEdge)}
   */
  protected E changeParentEdge(E oldEdge, E newEdge) {
    int ind;
    if ((ind = this.parents.indexOf(oldEdge)) != -1) {
      // In this branch newEdge's target is not set, and only the argument oldEdge gets its target
      // cleared.
      parents.set(ind, newEdge);
      oldEdge.setTarget(null);
      return oldEdge;
    } else return addParentEdge(newEdge);
  }

  /**
   * Returns Edge with given data, if it exists, otherwise null
   *
   * @param data
   *          of searched Edge
   * @return edge with given data or null
   */
  public E getParentEdge(T data) {
    for (E e: parents)
      if (e.getData().equals(data)) return e;
    return null;
  }

  public ArrayList<E> getParentEdges() {
    // This returns the live list, so changes to it change this node.
    return parents;
  }

  public Iterator<E> getParentIterator() {
    return parents.iterator();
  }

  public int getParentNum() {
    return parents.size();
  }

  public void setParentEdges(ArrayList<E> parents) {
    this.parents = parents;
  }

  public ArrayList<GraphNode<T, E> > getParentNodes() {
    // Unlike getChildNodes, this keeps duplicates and parent order, and does no sorting.
    ArrayList<GraphNode<T, E> > sources = new ArrayList<>();
    for (E e: parents) {
      if (e.getSource() != null) sources.add(e.getSource());
    }
    return sources;
  }

  public String toString() {
    return toString(false);
  }

  public String toString(boolean full) {
    if (full) {
      String p = "none, ";
      if (!parents.isEmpty()) {
        StringBuilder s = new StringBuilder();
        for (E e: parents)
          s.append(e.toString()).append(",");
        // The trailing ", " leads into "children(", which gives e.g. "a,b, children(1)=c".
        s.append(" ");
        p = s.toString();
      }
      String c = "none";
      if (!children.isEmpty()) {
        StringBuilder s = new StringBuilder();
        for (E e: children)
          s.append(e.toString()).append(",");
        // This drops the final comma left by the loop.
        c = s.substring(0, s.length() - 1);
      }
      return "<GrapNode" + (root ? "(root)" : "") + ", data=" + getDataString() +
                 ", parents(" + parents.size() + ")=" + p +
                 "children(" + children.size() + ")=" + c + ">";
    } else return getDataString();
  }
}
