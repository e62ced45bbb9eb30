package tools.graph.walker;

import java.util.TreeSet;

import tools.graph.core.GraphEdge;
import tools.graph.core.GraphNode;

/**
 * Finds the nodes below a start node that are referenced backwards, i.e. targets of edges that
 * point back to a node on the path leading to them.
 */
public class GraphBackReferenceSearchWalker<T extends Comparable<T>,N extends GraphNode<T,E>,E extends GraphEdge<T,N>>
        extends GraphDepthFirstWalkerAdapter<T,N,E> {
    
    private TreeSet<N> found;
    
    public TreeSet<N> walk(N start){
        found=new TreeSet<N>();
        internalWalk(start);
        return found;
    }
    
    public int processCircle(E edge){
        found.add(edge.getTarget());
        return STATUS_CONTINUE;
    }
    
}
