package tools.graph.walker;

import tools.graph.core.GraphEdge;
import tools.graph.core.GraphNode;

/**
 * Breadth-first walker that goes on everywhere, visits each node once and ignores circles;
 * subclasses override only what they need.
 */
public class GraphBreadthFirstWalkerAdapter<T extends Comparable<T>,N extends GraphNode<T,E>,E extends GraphEdge<T,N>>
        extends GraphBreadthFirstWalker<T,N,E> {
    
    public int process(N node){
        return STATUS_CONTINUE;
    }
    
    public boolean processItAgain(N node){
        return false;
    }
    
    public int process(E edge){
        return STATUS_CONTINUE;
    }
    
    public void nextDepth(){
    }
    
    public int processCircle(E edge){
        return STATUS_CONTINUE;
    }
    
}
