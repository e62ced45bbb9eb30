package tools.graph.walker;

import tools.graph.core.GraphEdge;
import tools.graph.core.GraphNode;

/**
 * Depth-first walker that goes on everywhere, visits each node once and ignores circles;
 * subclasses override only what they need.
 */
public class GraphDepthFirstWalkerAdapter<T extends Comparable<T>,N extends GraphNode<T,E>,E extends GraphEdge<T,N>>
        extends GraphDepthFirstWalker<T,N,E> {
    
    public int process(N node){
        return STATUS_CONTINUE;
    }
    
    public boolean processItAgain(N node){
        return false;
    }
    
    public int process(E edge){
        return STATUS_CONTINUE;
    }
    
    public void returnFromNode(N node){
    }
    
    public void returnFromEdge(E edge){
    }
    
    public int processCircle(E edge){
        return STATUS_CONTINUE;
    }
    
}
