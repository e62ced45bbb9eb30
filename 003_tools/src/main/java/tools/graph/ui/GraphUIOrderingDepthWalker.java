package tools.graph.ui;

import java.util.ArrayList;

import tools.graph.walker.GraphDepthFirstWalkerAdapter;

/**
 * Depth-first walk over the active nodes that numbers them in visiting order
 * ({@link GraphUINode#setOrder(int)}) and counts the nodes per depth.
 */
public class GraphUIOrderingDepthWalker<T extends Comparable<T>,N extends GraphUINode<T,E>,E extends GraphUIEdge<T,N>>
        extends GraphDepthFirstWalkerAdapter<T,N,E> {
    
    private ArrayList<Integer> counter;
    
    /**
     * @return number of nodes per depth, the start node being depth 0
     */
    public ArrayList<Integer> walk(N root){
        counter=new ArrayList<Integer>();
        internalWalk(root);
        return counter;
    }
    
    public int process(N node){
        int depth=parents.size();
        if(counter.size()<=depth){
            counter.add(0);
        }
        counter.set(depth,counter.get(depth)+1);
        node.setOrder(walked.size());
        return node.isActive()?STATUS_CONTINUE:STATUS_RETURN;
    }
    
    public int process(E edge){
        return edge.isActive()?STATUS_CONTINUE:STATUS_RETURN;
    }
    
}
