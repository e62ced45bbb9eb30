package tools.graph.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * Graph of {@link GraphNode} objects linked by {@link GraphEdge} objects, starting at a root node.
 * Every node that becomes the target of an added edge is indexed by its data, see
 * {@link #findNode(Comparable)}.
 *
 * @param <T extends Comparable<T>>
 *          generic data object class of nodes and edges
 * @param <N extends GraphNode>
 *          generic node class
 * @param <E extends GraphEdge>
 *          generic edge class
 */
public class Graph<T extends Comparable<T>, N extends GraphNode<T, E>, E extends GraphEdge<T, N>> {
  private final N root;

  /**
   * Nodes by data; the first node with given data stays indexed (later copies are not).
   */
  private final TreeMap<T, N> nodes = new TreeMap<>();

  public Graph(N root) {
    this.root = root;
    root.setRoot(true);
    nodes.put(root.getData(), root);
  }

  public N getRoot() {
    return root;
  }

  /**
   * @return node with given data, or null if none has been added
   */
  public N findNode(T data) {
    return nodes.get(data);
  }

  /**
   * Links e into the child edges of its source and the parent edges of its target, and indexes
   * the target node.
   */
  public void add(E e) {
    N target = e.getTarget();
    if (e.getSource().addChildEdge(e) == null && target != null) {
      target.addParentEdge(e);
      nodes.putIfAbsent(target.getData(), target);
    }
  }

  /**
   * Unlinks e from its source and its target.
   */
  public void remove(E e) {
    N source = e.getSource();
    N target = e.getTarget();
    if (source != null) source.removeChildEdge(e);
    if (target != null) target.removeParentEdge(e);
  }

  /**
   * Replaces oldEdge by newEdge in the child edges of the source and moves the parent link from
   * the old to the new target.
   */
  public void change(E oldEdge, E newEdge) {
    N source = oldEdge.getSource();
    N oldTarget = oldEdge.getTarget();
    N newTarget = newEdge.getTarget();
    if (source != null) {
      source.changeChildEdge(oldEdge, newEdge);
      newEdge.setSource(source);
    }
    if (oldTarget != null) oldTarget.removeParentEdge(oldEdge);
    if (newTarget != null) {
      newTarget.addParentEdge(newEdge);
      nodes.putIfAbsent(newTarget.getData(), newTarget);
    }
  }

  /**
   * @return number of depth levels reachable from the root (1 for a lone root)
   */
  public int getMaxDepth() {
    return walkLevels(null).size();
  }

  /**
   * @return number of nodes per depth level, the root being level 0
   */
  public ArrayList<Integer> getNodeCounter() {
    return walkLevels(null);
  }

  /**
   * Breadth-first walk from the root, each node taken once at its shallowest level.
   *
   * @param sb
   *          if not null, every walked edge is appended as a line
   * @return number of nodes per level
   */
  private ArrayList<Integer> walkLevels(StringBuilder sb) {
    ArrayList<Integer> counter = new ArrayList<>();
    Set<N> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    ArrayList<N> level = new ArrayList<>();
    level.add(root);
    seen.add(root);
    while (!level.isEmpty()) {
      counter.add(level.size());
      ArrayList<N> next = new ArrayList<>();
      for (N n: level)
        for (E e: n.getChildEdges()) {
          if (sb != null) sb.append("\n  ").append(e);
          N t = e.getTarget();
          if (t != null && seen.add(t)) next.add(t);
        }
      level = next;
    }
    return counter;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("<Graph root=" + root.getDataString());
    walkLevels(sb);
    return sb.append(">").toString();
  }
}
