/*
 * Walks depth-first from a start node and collects each reached node whose type id is in the given
 * set. walk resets the result and type set before every run, so process relies on walk being
 * called first; a null start returns an empty set.
 */
package concise.core.graph;

import java.util.TreeSet;

import tools.graph.walker.GraphDepthFirstWalkerAdapter;

public class SemNodeCollectorWalker extends GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge> {
    private TreeSet<SemNode> foundNodes;
    private TreeSet<Integer> typeIds;

    public TreeSet<SemNode> walk(SemNode n, TreeSet<Integer> typeIds) {
        foundNodes = new TreeSet<>();
        this.typeIds = typeIds;
        if (n != null)
            internalWalk(n);
        return foundNodes;
    }

    public int process(SemNode n) {
        if (n.hasType() && typeIds.contains(n.getType())) {
            foundNodes.add(n);
            return 1;
        }
        return 0;
    }
}
