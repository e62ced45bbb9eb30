/*
 * Walks a graph depth-first from a start node by mutual recursion between walkNode and walkEdge,
 * with subclass callbacks deciding through status codes whether to descend, skip or stop with the
 * current item. The walked list and the parents stack, which holds the path from the start node,
 * are protected so callbacks can read them; internalWalk resets both.
 */
package tools.graph.walker;

import java.util.ArrayList;
import java.util.Stack;

import tools.graph.core.GraphEdge;
import tools.graph.core.GraphItem;
import tools.graph.core.GraphNode;

public abstract class GraphDepthFirstWalker<T extends Comparable<T>,N extends GraphNode<T,E>,E extends GraphEdge<T,N>> {
    
    public static final int STATUS_CONTINUE=0;
    public static final int STATUS_RETURN=1;
    public static final int STATUS_FINISH=2;
    
    protected ArrayList<N> walked;
    protected Stack<N> parents;
    
    public GraphItem<T> internalWalk(N startnode){
        walked=new ArrayList<N>();
        parents=new Stack<N>();
        return walkNode(startnode);
    }
    
    private GraphItem<T> walkNode(N node){
        GraphItem<T> ret=null;
        // A node seen before returns null without calling returnFromNode, unless processItAgain
        // allows it.
        if(walked.contains(node)&&!(processItAgain(node))){
            return ret;
        }
        int status=process(node);
        if(status==STATUS_FINISH){
            ret=node;
        }else if(status==STATUS_CONTINUE){
            walked.add(node);
            parents.push(node);
            ArrayList<E> e=node.getChildEdges();
            for(int i=0;i<e.size();i++){
                    GraphItem<T> f=walkEdge(e.get(i));
                    if(f!=null){
                        ret=f;
                        break;
                    }
            }
            // The pop runs even after an early break, so parents holds only this node's ancestors
            // again when returnFromNode runs.
            parents.pop();
        }
        returnFromNode(node);
        return ret;
    }
    
    private GraphItem<T> walkEdge(E edge){
        GraphItem<T> ret=null;
        N target=edge.getTarget();
        // An edge whose target is on the current path goes to processCircle and is never
        // descended.
        if(parents.contains(target)){
            int status=processCircle(edge);
            if(status==STATUS_FINISH){
                ret=edge;
            }
        }else{
            int status=process(edge);
            if(status==STATUS_FINISH){
                ret=edge;
            }else if(status==STATUS_CONTINUE){
                ret=walkNode(target);
            }
        }
        // returnFromEdge runs for every edge, whatever its status.
        returnFromEdge(edge);
        return ret;
    }
    
    public abstract int process(N node);
    
    public abstract boolean processItAgain(N node);
    
    public abstract int process(E edge);
    
    public abstract void returnFromNode(N node);
    
    public abstract void returnFromEdge(E edge);
    
    public abstract int processCircle(E edge);
    
}
