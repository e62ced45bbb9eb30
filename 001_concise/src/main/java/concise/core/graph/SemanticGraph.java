/*
 * Holds a rooted graph of integer-keyed nodes whose edges encode handle, field and entry triples
 * (SimpleSem). The SimpleSem methods turn a triple into an edge add, replace or remove, and the
 * SemEdge overloads apply that change and then notify listeners unless the call is silent. After
 * each batch of triples, a breadth-first pass records node depths and splits each reached node
 * that is neither silent nor coupled into one copy per parent edge, with setCoupled doing that
 * split or its reverse.
 */
package concise.core.graph;

import concise.core.memory.SimpleSem;

import java.util.ArrayList;

import tools.graph.core.Graph;
import tools.graph.walker.GraphBreadthFirstWalker;
import tools.graph.walker.GraphBreadthFirstWalkerAdapter;

public class SemanticGraph extends Graph<Integer, SemNode, SemEdge> {

	private ArrayList<SemanticGraphListener> sgls;

	public SemanticGraph(int rootId) {
		super(new SemNode(Integer.valueOf(rootId), rootId, null));
		sgls = new ArrayList<SemanticGraphListener>();
	}

	public SemanticGraph(int rootId, ArrayList<SimpleSem> record) {
		this(rootId);
		// The record is loaded silently, so listeners hear nothing of it.
		add(record, true);
		decoupleAll(getRoot());
	}

	private void decoupleAll(SemNode start) {
		GraphBreadthFirstWalker<Integer, SemNode, SemEdge> walk = new GraphBreadthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {
			public int process(SemNode n) {
				// Depth is set before decoupling, so parents already reached by the breadth-first
				// walk carry fresh depths when setCoupled picks the shallowest one.
				n.setDepth(getDepth());
				if (n.isSilent()) {
					// silent nodes are not descended into
					return 1;
				} else if (!n.isCoupled()) {
					SemanticGraph.this.setCoupled(n, false);
				}
				return 0;
			}
		};
		walk.internalWalk(start);
	}

	public int getRootId() {
		return getRoot().getData();
	}

	public boolean add(SimpleSem sem) {
		return add(sem, false);
	}

	public boolean add(SimpleSem sem, boolean silent) {
		if (sem != null) {
		int field = sem.getField();
		int entry = sem.getEntry();

		// Returns false, adding nothing, when the handle is not yet a node, so handles must exist
		// first; with field 1 no edge is made and no event fires.
		SemNode handleNode = super.findNode(sem.getHandle());
		if (handleNode != null) {
			// field 1 sets the type of the handle node
			if (field == 1) {
				handleNode.setType(entry);
			} else {
				SemEdge fieldEdge =  handleNode.getChildEdge(field);
				SemNode entryNode = super.findNode(sem.getEntry());
				if (entryNode == null) {
					entryNode = new SemNode(Integer.valueOf(entry), getRootId(),
							null);
				}
				// One edge per field: for handle 7, field 3, entry 9, an existing field-3 edge to
				// 9 is left alone, one to 8 is replaced through change, and no edge at all means a
				// new one is added.
				if (fieldEdge != null) {
					if (fieldEdge.getTarget().getData() != entry) {
						SemEdge newEdge = new SemEdge(field, getRootId());
						newEdge.setSource(handleNode);
						newEdge.setTarget(entryNode);
						change(fieldEdge, newEdge, silent);
					}
				} else {
					fieldEdge = new SemEdge(field, getRootId());
					fieldEdge.setSource(handleNode);
					fieldEdge.setTarget(entryNode);
					add(fieldEdge, silent);
				}
			}
		} else {
			return false;
		}
		return true;
		}
		return false;
	}

	public void add(ArrayList<SimpleSem> sems) {
		add(sems, false);
	}
	
	public void add(ArrayList<SimpleSem> sems, boolean silent) {
		for (SimpleSem sem : sems) {
			add(sem, silent);
		}
		decoupleAll(getRoot());
	}
	
	public boolean remove(SimpleSem sem) {
		return remove(sem, false);
	}

	public boolean remove(SimpleSem sem, boolean silent) {
		int handle = sem.getHandle();
		int field = sem.getField();
		int entry = sem.getEntry();

		SemNode handleNode = super.findNode(handle);
		if (handleNode != null) {
			SemEdge fieldEdge = handleNode.getChildEdge(field);
			if (fieldEdge != null) {
				SemNode entryNode = fieldEdge.getTarget();
				// Only removes when the field's current edge leads to this entry; a mismatched
				// entry returns false and leaves the graph untouched.
				if (entryNode.getData() == entry) {
					remove(fieldEdge, silent);
					return true;
				}
			}
		}
		return false;
	}

	public boolean contains(SimpleSem sem) {
		return findSem(sem) != null;
	}

	public SemNode findSem(SimpleSem sem) {
		SemNode handleNode = super.findNode(sem.getHandle());
		if (handleNode != null) {
			SemEdge fieldEdge = handleNode.getChildEdge(sem
					.getField());
			if (fieldEdge != null) {
				SemNode entryNode = fieldEdge.getTarget();
				if (entryNode.getData() == sem.getEntry()) {
					// Returns the handle node, not the entry node.
					return handleNode;
				}
			}
		}
		return null;
	}

	public void addSemanticGraphListener(SemanticGraphListener sml) {
		sgls.add(sml);
	}

	public void removeSemanticGraphListener(SemanticGraphListener sml) {
		sgls.remove(sml);
	}

	public void removeAllSemanticGraphListeners() {
		sgls = new ArrayList<SemanticGraphListener>();
	}

	@Override
	public void add(SemEdge edge) {
		add(edge, false);
	}
	
	public void add(SemEdge edge, boolean silent) {
		// The triple is taken from the edge before the graph changes; listeners run synchronously
		// after the change, one by one.
		SimpleSem s = edge.toSem();
		super.add(edge);
		if (!silent) {
			SemanticGraphEvent event = new SemanticGraphEvent(this, s);
			for (SemanticGraphListener gl : sgls) {
				gl.semAdded(event);
			}
		}
	}

	@Override
	public void remove(SemEdge edge) {
		remove(edge, false);
	}
	
	public void remove(SemEdge edge, boolean silent) {
		SimpleSem s = edge.toSem();
		super.remove(edge);
		if (!silent) {
			SemanticGraphEvent event = new SemanticGraphEvent(this, s);
			for (SemanticGraphListener gl : sgls) {
				gl.semRemoved(event);
			}
		}
	}

	@Override
	public void change(SemEdge oldEdge, SemEdge newEdge) {
		change(oldEdge, newEdge, false);
	}
	
	public void change(SemEdge oldEdge, SemEdge newEdge, boolean silent) {
		SimpleSem os = oldEdge.toSem();
		SimpleSem ns = newEdge.toSem();
		super.change(oldEdge, newEdge);
		if (!silent) {
			SemanticGraphEvent event = new SemanticGraphEvent(this, os, ns);
			for (SemanticGraphListener gl : sgls) {
				gl.semChanged(event);
			}
		}
	}
	
	public void setCoupled(SemNode node, boolean couple) {
		ArrayList<SemEdge> parentEdges = node.getParentEdges();

		int minDepth = Integer.MAX_VALUE;
		int d;
		int minInd = 0;
		// Picks the parent edge whose source is shallowest; ties keep the first, e.g. source
		// depths [3, 1, 1] give index 1.
		for (int i = 0; i < parentEdges.size(); i++) {
			d = parentEdges.get(i).getSource().getDepth();
			if (d < minDepth) {
				minDepth = d;
				minInd = i;
			}
		}

		if (couple) {
			// Coupling needs at least one parent edge; it points every parent edge of the
			// shallowest parent's target at that single node.
			node = parentEdges.get(minInd).getTarget();
			node.setDecoupledParentEdge(null);
			for (SemEdge parentEdge : node.getParentEdges())
			parentEdge.setTarget(node);
		} else if (!couple) {
			// Decoupling keeps the original node, with its children, under the shallowest parent
			// and gives each other parent a childless copy linked back through its own parent
			// edge.
			for (int i = 0; i < parentEdges.size(); i++) {
				SemEdge parentEdge = parentEdges.get(i);
				if (i == minInd) {
					node.setDecoupledParentEdge(parentEdge);
				} else {
					SemNode n = new SemNode(node);
					n.clearChildEdges();
					n.setDecoupledParentEdge(parentEdge);
					parentEdge.setTarget(n);
				}
			}
		}
		node.setCoupled(couple);
	}

}
