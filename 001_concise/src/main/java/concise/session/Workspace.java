package concise.session;

import concise.core.memory.LangedAuthedName;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.editor.EditorException;
import concise.editor.EditorView;
import concise.external.values.ExternalPoint;
import concise.external.values.ExternalString;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Stack;
import java.util.TreeSet;

/**
 * All workspace state is stored as sems in the session. Each hook is looked up by owner and a
 * fixed key and created on demand with the next free object id, and membership in a list is marked
 * with the value 39. The workspace id is taken from the session's current user on every call.
 */
public class Workspace {
	private Session sess;
	
	public Workspace(Session sess) {
		this.sess = sess;
	}
	
	// get the unique view id of a concept given by a root object id
	public Integer getViewId(int rootId) {
		// first look up whether there already is a view list in the workspace
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),73);
		// if view list exists
			if (entry!=null) {
				// check for existing view
				Integer entry2 = sess.getEntry(entry, rootId);
				if (entry2!=null) {
					return entry2;
				}
			}
			// view list did not exist
			else {
				// create it
				entry = sess.getNextFreeObjectId();
				sess.addSem(sess.getUser().getWorkspaceId(),73,entry);
			}
		// create new view	
		int viewId = sess.getNextFreeObjectId();
		sess.addSem(entry,rootId,viewId);
		
		// decouple the initial view nodes
		setDecoupledNode(viewId, 14, null);
		setDecoupledNode(viewId, 15, null);
		setDecoupledNode(viewId, 61, null);
		setDecoupledNode(viewId, 39, null);
		
		return viewId;
	}
	
	// set the current view mode based on its root object id
	public void setCurrentView(int rootObjectId) {
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),78);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(sess.getUser().getWorkspaceId(),78,entry);
		}
		// Clearing first keeps exactly one child, the single one that getCurrentViewId reads.
		sess.removeChildren(entry);
		sess.addSem(entry, rootObjectId, 15);
	}
	
	// return the entry id of the current view mode
	public Integer getCurrentViewId() {
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),78);
		// if workspace entry exists
		if (entry!=null) {
			// get view mode
			ArrayList<SimpleSem> sems = sess.getChildren(entry);
			// if view mode exists
			if (!sems.isEmpty()) {
				// The stored field is a root id, not a view id. It is turned into a view id here,
				// which may create the view.
				return getViewId(sems.get(0).getField());
			}
		}
		// return failure
		return null;
	}

	// add a container of views for the user workspace
	public int addNewViewContainer() {
		// ensure existence of container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),216);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(sess.getUser().getWorkspaceId(),216,entry);
		}
		// add new view container
		int viewContainerId = sess.getNextFreeObjectId();
		// The container id is also used as its own entry. A lookup of the id in the list therefore
		// returns the container itself, and getAllViewContainerIds reads it back from the field.
		sess.addSem(entry, viewContainerId, viewContainerId);
		return viewContainerId;
	}
	
	// check whether a view container exists with the given main view
	public boolean isViewContainer(int mainViewId) {
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(), 216);
		if (entry!=null) {
			// iterate over containers
			for (SimpleSem s : sess.getChildren(entry)) {
				// check whether container has main view (its centre list holds the root id as field)
				entry = sess.getEntry(s.getEntry(), 60);
				// if yes and it is the given view then return success
				if (entry!=null && sess.getEntry(entry, mainViewId)!=null)
					return true;
			}
		}
		return false;
	}
	
	// set the workspace view container name
	public void setViewContainerName(int viewContainerId, String name) {
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(), 216);
		// if list exists
		if (entry!=null) {
			// look up container
			entry = sess.getEntry(entry, viewContainerId);
			// if container exists
			if (entry!=null) {
				// add name
				sess.addSem(new SemTemplate(entry, 136, new ExternalString(name)));
			}
		}
	}
	
	// get the workspace view container name
	public String getViewContainerName(int viewContainerId) {
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(), 216);
		// if list exists
		if (entry!=null) {
			// look up container
			entry = sess.getEntry(entry,viewContainerId);
			// if container exists
			if (entry!=null) {
				// look up name
				entry = sess.getEntry(entry, 136);
				// if name exists
				if (entry!=null)
					return sess.getExternal(entry).toString();
			}
		}
		// return failure
		return null;
	}
	
	// remove an existing view container by id
	public void removeViewContainer(int viewContainerId) {
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(), 216);
		// if list exists
		if (entry!=null) {
			// look up view container
			SimpleSem s= sess.getSem(entry, viewContainerId);
			// if view container exists
			if (s!=null) {
				// remove container
				sess.removeChildren(s.getEntry());
				sess.removeSem(s);
			}
		}
	}

	// set the current active view container
	public void setCurrentViewContainer(int viewContainerId) {
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),79);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(sess.getUser().getWorkspaceId(),79,entry);
		}
		// Clearing first keeps exactly one child, the single one getCurrentViewContainer reads.
		sess.removeChildren(entry);
		sess.addSem(entry, viewContainerId, 15);
	}
	
	// return the entry id of the currently active view container
	public Integer getCurrentViewContainer() {
		// look up current view container
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),79);
		// if it exists
		if (entry!=null) {
			// look up id
			ArrayList<SimpleSem> sems = sess.getChildren(entry);
			// if it exists
			if (!sems.isEmpty()) {
				return sems.get(0).getField();
			}
		}
		// return failure
		return null;
	}
	
	// set the given view in the container
	public void setViewInContainer(int viewContainerId, int viewOrientation, String viewTypeName, Integer viewRootId) {
		// if view root id is not null
		if (viewRootId!=null) {
			// ensure existence of view container list
			Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),216);
			if (entry==null) {
				entry = sess.getNextFreeObjectId();
				sess.addSem(sess.getUser().getWorkspaceId(),216,entry);
			}
			// get the view container
			entry = sess.getEntry(entry,viewContainerId);
			// get the view orientation list in the container
			Integer entry2 = sess.getEntry(entry,viewOrientation);
			// ensure existence of orientation list
			if (entry2==null) {
				entry2 = sess.getNextFreeObjectId();
				sess.addSem(entry,viewOrientation,entry2);
			}
			// add the view root object
			int viewTypeId = sess.getNameId(viewTypeName);
			// The root id is stored as the field and the view type's name id as the entry.
			// getViewInContainer reads them back in that order.
			sess.addSem(entry2, viewRootId, sess.getNameId(viewTypeName));
		}
		// if view root id is null
		else {
			// look up view container list
			Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),216);
			if (entry!=null) {
				// get the view container
				entry = sess.getEntry(entry,viewContainerId);
				// if container exists
				if (entry!=null) {
					// get the orientation list
					SimpleSem s = sess.getSem(entry, viewOrientation);
					// if list exists then remove it
					if (s!=null) {
						sess.removeChildren(s.getEntry());
						sess.removeSem(s);
					}
				}
			}
		}
	}
	
	// get the view in the view container with the given orientation
	public EditorView getViewInContainer(int viewContainerId,int viewOrientation) throws EditorException {
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),216);
		if (entry!=null) {
			// get the view container
			entry = sess.getEntry(entry,viewContainerId);
			// if container exists
			if (entry!=null) {
				// get the view orientation list in the container
				entry = sess.getEntry(entry,viewOrientation);
				// if list exists
				if (entry!=null) {
					// The orientation list must hold at least one child, since get(0) throws on an
					// empty list. When several views were added, only the first is used.
					SimpleSem s = sess.getChildren(entry).get(0);
					int rootId = s.getField();
					int viewId = getViewId(rootId);
					return EditorView.createInstance(sess.getName(s.getEntry()),sess,viewId,rootId);
				}
			}
		}
		// return failure
		return null;
	}
	
	// return a collection of all known view container ids
	public ArrayList<Integer> getAllViewContainerIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// look up view container list
		Integer entry = sess.getEntry(sess.getUser().getWorkspaceId(),216);
		// if list exists
		if (entry!=null) {
			// iterate over containers in list and add to collection
			for (SimpleSem s : sess.getChildren(entry)) {
				ids.add(s.getField());
			}
		}
		return ids;
	}
	
	// set node as active, i.e. branches will be shown by default
	public void setActiveNode(int viewId, int nodeId, boolean active) {
		Integer entry = sess.getEntry(viewId, 197);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId, 197, entry);
		}
		if (active)
			sess.addSem(entry, nodeId, 39);
		else
			sess.removeSem(entry, nodeId, 39);
	}
	
	// recursively set nodes as active, if their children count does not exceed the maximum children count or the maximum is below 1
	// return a list of semantics which represent the branches that have been opened
	public ArrayList<SimpleSem> setActiveNodeRecursive(int viewId, int nodeId, int maxChildNum, boolean activate) {
		ArrayList<SimpleSem> record = new ArrayList<SimpleSem>();
		// With activate false nothing changes and an empty list is returned.
		if (activate) {
			// make sure the start node is not silent
			setSilentNode(viewId, nodeId, false);
			Stack<Integer> toProcess = new Stack<Integer>();
			toProcess.push(nodeId);
			TreeSet<Integer> processed = new TreeSet<Integer>();
			while (!toProcess.isEmpty()) {
				int id = toProcess.pop();
				// get all children of current branch
				ArrayList<SimpleSem> children = sess.getChildren(id);
				// Checking processed stops cycles. A node rejected for too many children is never
				// marked processed, so it can be popped again but is rejected each time.
				if (!processed.contains(id) && !isSilentNode(viewId, id)) {
					// if condition is met set as active branch and add all children to processing stack
					if (maxChildNum<1 || children.size()<=maxChildNum) {
						setActiveNode(viewId, id, true);
						// The record holds the children of every activated node, not only the
						// nodes that were activated.
						record.addAll(children);
						for (SimpleSem s : children) {
							toProcess.add(s.getEntry());
						}
						processed.add(id);
					}
				}
			}
		}
		return record;
	}
	
	// return whether the node is active
	public boolean isActiveNode(int viewId, int nodeId) {
		Integer entry = sess.getEntry(viewId, 197);
		return entry!=null && sess.containsSem(new SimpleSem(entry,nodeId,39));
	}
	
	// set node as silent, i.e. no hidden branches or subordinate views will be shown by default
	public void setSilentNode(int viewId, int nodeId, boolean silent) {
		// silent nodes list
		Integer entry = sess.getEntry(viewId,184);
		// ensure node list entry
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId,184,entry);
		}
		// add/remove node entry
		if (silent)
			sess.addSem(entry,nodeId,39);
		else
			sess.removeSem(entry, nodeId, 39);
	}
	
	// return whether the node is set to silent
	public boolean isSilentNode(int viewId, int nodeId) {
		Integer entry = sess.getEntry(viewId, 184);
		return entry!=null && sess.containsSem(new SimpleSem(entry,nodeId,39));
	}
	
	// get a list of IDs of nodes that are set to silent
	public ArrayList<Integer> getSilentNodes(int viewId) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		// silent nodes list
		Integer entry = sess.getEntry(viewId,184);
		// if node list exists
		if (entry!=null) {
			// loop over list
			for (SimpleSem s : sess.getChildren(entry)) {
				// add to result list
				al.add(s.getField());
			}
		}
		return al;
	}
	
	// set the given node as coupled to the view
	public void setCoupledNode(int viewId, int nodeId) {
		Integer entry = sess.getEntry(viewId,85);
		if (entry!=null) {
			SimpleSem sem = sess.getSem(entry, nodeId);
			if (sem!=null) {
				// The sub-entry's main edges are removed before the node's sem, which is the only
				// link to them.
				sess.removeChildren(sem.getEntry());
				sess.removeSem(sem);
			}
		}
	}
	
	// set the given node as decoupled from the view 
	public void setDecoupledNode(int viewId, int nodeId, Integer mainEdgeId) {
		Integer entry = sess.getEntry(viewId,85);
		// ensure map entry for decoupled nodes
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId,85,entry);
		}
		// set node as decoupled if it is not already
		if (mainEdgeId!=null) {
			// The value under the node is either the plain marker 39 (decoupled with no main edge)
			// or a sub-entry listing main edges. A missing value or the marker gets a fresh
			// sub-entry.
			Integer entry2 = sess.getEntry(entry,nodeId);
			if (entry2==null || entry2==39) {
				entry2 = sess.getNextFreeObjectId();
				sess.addSem(entry,nodeId,entry2);
			}
			// The same main edge is only added once.
			if (sess.getEntry(entry2,mainEdgeId)==null)
				sess.addSem(entry2,mainEdgeId,39);
		}
		else {
			// if not already set to denote that the node is decoupled from the view
			Integer entry2 = sess.getEntry(entry,nodeId);
			if (entry2==null || entry2!=39)
				sess.addSem(entry,nodeId,39);
		}
	}
	
	// return whether the node is coupled to the view
	public boolean isCoupledNode(int viewId, int nodeId) {
		Integer entry = sess.getEntry(viewId,85);
		// Any value under the node, marker or sub-entry, counts as decoupled. A view with no map
		// has every node coupled.
		return entry==null || sess.getEntry(entry, nodeId)==null;
	}
	
	// return the node's decoupled main edge
	public Integer getDecoupledMainEdgeId(int viewId, int nodeId) {
		Integer entry = sess.getEntry(viewId,85);
		if (entry!=null) {
			entry = sess.getEntry(entry, nodeId);
			if (entry!=null) {
				ArrayList<SimpleSem> children = sess.getChildren(entry);
				if (!children.isEmpty())
					return children.get(0).getField();
			}
		}
		return null;
	}
	
	// set the node's position relative to the drawing area
	// ratio in relation to drawing width and height
	public void setNodePositionRatio(int viewRootId, SimpleSem s, Point2D.Double nodePositionRatio) {
		// get all information for the setNodePositionRatio() method using the simple sem
		Integer viewId;
		{
			viewId = getViewId(viewRootId);
			// The sem is read as entry = node, field = parent edge, handle = parent node.
			Integer nodeId = s.getEntry();
			Integer parentEdgeId = s.getField();
			Integer parentNodeId = s.getHandle();
			// test whether the node is coupled
			boolean coupled = isCoupledNode(viewId, nodeId);
			// set 75 which means "no parent" to edge and node if the node is coupled or the value is missing
			parentEdgeId = coupled||parentEdgeId==null?75:parentEdgeId;
			parentNodeId = coupled||parentNodeId==null?75:parentNodeId;
			// call the main node ratio method
			this.setNodePositionRatio(viewId, nodeId, parentEdgeId, parentNodeId, nodePositionRatio);	
		}
	}
	
	// set the node's position relative to the drawing area
	// ratio in relation to drawing width and height
	public void setNodePositionRatio(int viewId, int nodeId, int parentEdgeId, int parentNodeId, Point2D.Double nodePositionRatio) {
		
		// main node position hook
		Integer entry = sess.getEntry(viewId,145);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId, 145, entry);
		}
		// assign
		if (nodePositionRatio!=null) {
			ExternalPoint d = new ExternalPoint(nodePositionRatio);
			Integer entry2 = sess.getEntry(entry,nodeId);
			// create node entry if necessary
			if (entry2==null) {
				entry2 = sess.getNextFreeObjectId();
				sess.addSem(entry,nodeId,entry2);
			}
			int id;
			// if parentEdgeId is given
			if (parentEdgeId!=75) {
				// get first level position entry
				entry = sess.getEntry(entry2, parentEdgeId);
				// create edge entry if necessary
				if (entry==null) {
					entry = sess.getNextFreeObjectId();
					sess.addSem(entry2,parentEdgeId,entry);
				}
				id = parentNodeId;
			}
			// special case: if parentEdgeId==75 ("no parent" given) the point is stored under the node entry
			else {
				entry = entry2;
				id = parentEdgeId;
			}
			// test for existing possibly outdated position
			entry2 = sess.getEntry(entry, id);
			if (entry2!=null) {
				sess.changeExternal(entry2, d);
			}
			else if (parentEdgeId>0) {
				sess.addSem(new SemTemplate(entry,id,d));						
			}				
		}
		else {
			// Removal walks node, then edge, then parent. Each intermediate entry is dropped only
			// once nothing but its type remains, so points stored for other parents survive.
			SimpleSem s = sess.getSem(entry,nodeId);
			if (s!=null) {
				SimpleSem s2 = sess.getSem(s.getEntry(), parentEdgeId);
				if (s2!=null) {
					SimpleSem s3 = sess.getSem(s2.getEntry(), parentNodeId);
					if (s3!=null) {
						sess.removeType(s3.getEntry());
						sess.removeSem(s3);
					}
					if (sess.getChildrenExcludingType(s2.getEntry()).isEmpty()) {
						sess.removeType(s2.getEntry());
						sess.removeSem(s2);
					}					
				}
				if (sess.getChildrenExcludingType(s.getEntry()).isEmpty()) {
					sess.removeType(s.getEntry());
					sess.removeSem(s);
				}
			}
		}
		
	}
	
	// get the node's position ratio
	public Point2D.Double getNodePositionRatio(int viewId, int nodeId, int parentEdgeId, int parentNodeId) {
		// main node position hook
		Integer entry = sess.getEntry(viewId,145);
		if (entry!=null) {
			entry = sess.getEntry(entry,nodeId);
			if (entry!=null) {
				entry = sess.getEntry(entry, parentEdgeId);
				if (entry!=null) {
					if (parentEdgeId!=75) {
						entry = sess.getEntry(entry, parentNodeId);
						if (entry==null)
							return null;
					}
					// Any exception from the lookup or the cast yields null rather than
					// propagating.
					try {
						return ((ExternalPoint)sess.getExternal(entry)).get();
					}
					catch (Exception ex) {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	// return whether there exist node position ratios
	public boolean hasNodePositionRatios(int viewId) {
		// main node position hook
		Integer entry = sess.getEntry(viewId,145);
		return entry!=null && !sess.getChildren(entry).isEmpty();
	}

	// remove all node position ratios
	public void clearNodePositionRatios(int viewId) {
		// main node position hook
		Integer entry = sess.getEntry(viewId,145);
		if (entry!=null) {
			for (SimpleSem sem : sess.getChildren(entry)) {
				for (SimpleSem sem2 : sess.getChildren(sem.getEntry())) {
					// Only the two levels below each node are removed explicitly before the node's
					// sem.
					sess.removeChildren(sem2.getEntry());
					sess.removeSem(sem2);
				}
				sess.removeSem(sem);
			}
		}
	}
	
	/**
	 * This method is for setting an edge of a node in a workspace as
	 * "active". Ensure that this method can only be called as long as
	 * an edge is valid in relation to its parent being visible.
	 * Edges of nodes that are set as "collapsed" cannot be set as
	 * "inactive" as this will never have any effect. 
	 */
	
	public void setActiveEdge(int viewId, int nodeId, int edgeId, boolean active) {
		// edge couplings hook
		Integer entry = sess.getEntry(viewId, 83);
		// ensure edge couplings entry
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId, 83, entry);
		}
		// get mapping for the given node
		Integer entry2 = sess.getEntry(entry, nodeId);
		if (entry2==null) {
			entry2 = sess.getNextFreeObjectId();
			sess.addSem(entry, nodeId, entry2);
		}
		// add/remove edge entry
		if (active)
			sess.removeSem(entry2, edgeId, 39);
		else
			sess.addSem(entry2, edgeId, 39);
	}
	
	// return whether the given edge is set as active
	public boolean isActiveEdge(int viewId, int nodeId, int edgeId) {
		// only relevant for field edges
		if (!Session.isValidEdgeType(edgeId))
			return false;
		// look up the edge coupling hook
		Integer entry = sess.getEntry(viewId,83);
		// if this hook does not exist then no edges are inactive
		if (entry==null)
			return true;
		// look up mapping for the given node
		Integer entry2 = sess.getEntry(entry, nodeId);
		// active unless the edge is marked as inactive for the node
		return entry2==null || !sess.containsSem(new SimpleSem(entry2, edgeId, 39));
	}
	
	// set the given edge as silent, i.e. the value of the edge will not be loaded by default except when explicitly used
	public void setSilentEdge(int viewId, int edgeId, boolean silent) {
		// silent edges list
		Integer entry = sess.getEntry(viewId,183);
		// ensure edge list entry
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId,183,entry);
		}
		// add/remove edge entry
		if (silent)
			sess.addSem(entry,edgeId,39);
		else
			sess.removeSem(entry, edgeId, 39);
	}
	
	// return whether the edge is set to silent
	public boolean isSilentEdge(int viewId, int edgeId) {
		// silent edges list
		Integer entry = sess.getEntry(viewId,183);
		return entry!=null && sess.containsSem(new SimpleSem(entry,edgeId,39));
	}
	
	// get a list of IDs of edges that are set to silent
	public ArrayList<Integer> getSilentFields(int viewId) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		// silent edges list
		Integer entry = sess.getEntry(viewId,183);
		// if edge list exists
		if (entry!=null) {
			// loop over list
			for (SimpleSem s : sess.getChildren(entry)) {
				// add to result list
				al.add(s.getField());
			}
		}
		return al;
	}
	
	// set the ratio values of the given edge
	public void setEdgePositionShiftRatio(int viewId, int sourceId, int edgeId, Point2D.Double edgePositionShiftRatio) {
		// ensure edge position ratios entry
		Integer entry = sess.getEntry(viewId,98);
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId,98,entry);
		}
		// add/remove position ratios for given edge
		if (edgePositionShiftRatio!=null) {
			Integer entry2 = sess.getEntry(entry,sourceId);
			if (entry2==null) {
				entry2 = sess.getNextFreeObjectId();
				sess.addSem(entry,sourceId,entry2);
			}
			entry = sess.getEntry(entry2,edgeId);
			// limit values on the right and/or bottom of the canvas
			if (edgePositionShiftRatio.x>1.0)
				edgePositionShiftRatio.x = 1.0;
			if (edgePositionShiftRatio.y>1.0)
				edgePositionShiftRatio.y = 1.0;
			// set point
			ExternalPoint d = new ExternalPoint(edgePositionShiftRatio);
			if (entry!=null)
				sess.changeExternal(entry,d);
			else
				sess.addSem(new SemTemplate(entry2,edgeId,d));
		}
		else {
			SimpleSem s = sess.getSem(entry,sourceId);
			if (s!=null) {
				SimpleSem s2 = sess.getSem(s.getEntry(), edgeId);
				if (s2!=null)
					sess.removeSem(s2);
				// The per-source entry is dropped once its last edge is gone.
				if (sess.getChildren(s.getEntry()).isEmpty())
					sess.removeSem(s);
			}
		}
	}
	
	// get the ratio values of the given edge
	public Point2D.Double getEdgePositionShiftRatio(int viewId, int sourceId, int edgeId) {
		// first fetch the edge position ratios entry
		Integer entry = sess.getEntry(viewId,98);
		if (entry!=null) {
			entry = sess.getEntry(entry,sourceId);
			if (entry!=null) {
				entry = sess.getEntry(entry,edgeId);
				// Any exception from the lookup or the cast yields null rather than propagating.
				try {
					return ((ExternalPoint)sess.getExternal(entry)).get();
				}
				catch (Exception ex) {
					return null;
				}
			}
		}
		return null;
	}
	
	// check whether there exist any edge position ratios in the view
	public boolean hasEdgePositionShiftRatio(int viewId) {
		// first fetch the edge position ratios entry
		Integer entry = sess.getEntry(viewId,98);
		return entry!=null && !sess.getChildren(entry).isEmpty();
	}
	
	// remove all edge position ratios
	public void clearEdgePositionShiftRatios(int viewId) {
		// first fetch the edge position ratios entry
		Integer entry = sess.getEntry(viewId,98);
		if (entry!=null) {
			for (SimpleSem sem : sess.getChildren(entry)) {
				// Each source's edge points are removed before the source's sem.
				sess.removeChildren(sem.getEntry());
				sess.removeSem(sem);
			}
		}
	}
	
	public void setSilentType(int viewId, int typeId, boolean silent) {
		// silent types list
		Integer entry = sess.getEntry(viewId,186);
		// ensure type list entry
		if (entry==null) {
			entry = sess.getNextFreeObjectId();
			sess.addSem(viewId,186,entry);
		}
		// add/remove type entry
		if (silent)
			sess.addSem(entry,typeId,39);
		else
			sess.removeSem(entry, typeId, 39);
	}
	
	public boolean isSilentType(int viewId, int typeId) {
		// silent types list
		Integer entry = sess.getEntry(viewId,186);
		return entry!=null && sess.containsSem(new SimpleSem(entry,typeId,39));
	}
	
	// get a list of IDs of types that are set to silent
	public ArrayList<Integer> getSilentTypes(int viewId) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		// silent types list
		Integer entry = sess.getEntry(viewId,186);
		// if type list exists
		if (entry!=null) {
			// get all simple sems
			for (SimpleSem s : sess.getChildren(entry)) {
				// add to result list
				al.add(s.getField());
			}
		}
		return al;
	}
	
	public int getWorkspaceId(String userName) {
		LangedAuthedName userN = new LangedAuthedName(sess,userName,120,12);
		Sem s = sess.getSem(68, userN);
		// Find-or-create keyed by user name, so repeated calls for the same name return the same
		// workspace id.
		if (s==null)
			s = sess.addSem(new SemTemplate(68,userN,sess.getNextFreeObjectId()));
		return s.getEntry();
	}
	
	public Integer getRuntimeEnvironmentId() {
		// Returns null when no runtime environment entry exists; this method never creates one.
		return sess.getEntry(sess.getUser().getWorkspaceId(),290);
	}
}
