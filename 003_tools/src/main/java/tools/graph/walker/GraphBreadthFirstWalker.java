/*
 * Walks a graph breadth-first from a start node, passing each node and edge to subclass callbacks
 * whose status decides whether the walk descends, skips or stops with the item that caused the
 * stop. internalWalk probes the start node, then takes queued nodes one at a time and probes their
 * child edges, and accepted targets are queued with their ancestor stack. The probed list, queue
 * and depth are fields reset by each internalWalk call, so one instance cannot run two walks at
 * once.
 */
package tools.graph.walker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

import tools.graph.core.GraphEdge;
import tools.graph.core.GraphItem;
import tools.graph.core.GraphNode;

public abstract class GraphBreadthFirstWalker<T extends Comparable<T>,N extends GraphNode<T,E>,E extends GraphEdge<T,N>> {
    
    public static final int STATUS_CONTINUE=0;
    public static final int STATUS_RETURN=1;
    public static final int STATUS_FINISH=2;
    
    private ArrayList<N> probedNodes;
    private LinkedList<QueuedNode<N>>queue;
    private int depth;
    
    public GraphItem<T> internalWalk(N startnode){
        probedNodes=new ArrayList<N>();
        queue=new LinkedList<QueuedNode<N>>();
        depth=0;
        if(probeNode(startnode,new Stack<N>())!=null){
            return startnode;
        }
        while(!queue.isEmpty()){
            GraphItem<T> found=processNextNode();
            if(found!=null){
                return found;
            }
        }
        return null;
    }
    
    private GraphItem<T> probeEdge(E edge,Stack<N> parents){
        N target=edge.getTarget();
        // An edge back into a node on the current ancestor path closes a cycle, so it goes to
        // processCircle and is never followed; only FINISH has an effect there.
        if(parents.contains(target)){
            int status=processCircle(edge);
            if(status==STATUS_FINISH){
                return edge;
            }
        }else{
            int status=process(edge);
            if(status==STATUS_FINISH){
                return edge;
            }else if(status==STATUS_CONTINUE){
                return probeNode(target,parents);
            }
        }
        return null;
    }
    
    private N probeNode(N node,Stack<N> parents){
        // Nodes already probed are skipped unless processItAgain allows them, and an allowed
        // repeat that returns CONTINUE is added and queued again.
        if(probedNodes.contains(node)&&!(processItAgain(node))){
            return null;
        }
        int status=process(node);
        if(status==STATUS_FINISH){
            return node;
        }else if(status==STATUS_CONTINUE){
            // A RETURN status neither marks nor queues the node, so its children are never
            // visited.
            probedNodes.add(node);
            queue.add(new QueuedNode<N>(node,parents));
        }
        return null;
    }
    
    public int getDepth(){
        return depth;
    }
    
    private GraphItem<T> processNextNode(){
        if(!queue.isEmpty()){
            QueuedNode<N> qn=queue.poll();
            // The stored stack is shared by all siblings queued from one parent, so it is copied
            // before the current node is pushed.
            Stack<N> parents=new Stack<N>();
            parents.addAll(qn.parents);
            N node=qn.node;
            parents.push(node);
            // The path length counts the current node, so the start node gives 1 and its children
            // give 2; nextDepth fires the first time each longer path is reached.
            if(parents.size()>depth){
                depth=parents.size();
                nextDepth();
            }
            ArrayList<E> edges=node.getChildEdges();
            for(E e:edges){
                GraphItem<T> found=probeEdge(e,parents);
                if(found!=null){
                    return found;
                }
            }
        }
        return null;
    }
    
    public abstract int process(N node);
    
    public abstract boolean processItAgain(N node);
    
    public abstract int process(E edge);
    
    public abstract void nextDepth();
    
    public abstract int processCircle(E edge);
    
    private class QueuedNode<N>{
        
        N node;
        Stack<N> parents;
        
        public QueuedNode(N node,Stack<N> parents){
            this.node=node;
            this.parents=parents;
        }
        
        public String toString(){
            return parents.size()+"::"+node;
        }
        
    }
    
}
