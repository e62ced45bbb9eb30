package concise.editor.browserview;

import concise.core.memory.Sem;
import concise.session.Session;

/**
 * Represents an edge that is going to be displayed in the browser.
 */
abstract class Edge implements Comparable<Edge> {
    /** The ID of the edge itself. */
    protected int edgeId;

    /** The ID of the target of the edge. */
    protected int targetId;

    /** The ID of the source of the edge. */
    protected int sourceId;

    /** The name of the edge. */
    protected String edgeName;

    /** The name of the target node of the edge. */
    protected String targetName;

    /** The name of the source node of the edge. */
    protected String sourceName;

    /** Whether the target node is silent in the view. */
    protected boolean silentTarget;

    /** Whether the source node is silent in the view. */
    protected boolean silentSource;
    
    /**
     * Creates an edge with a given edgeName.
     * @param edgeName Name of the edge.
     */
    public Edge(String edgeName) {
        // Only the name is set. IDs stay 0, names stay null, and both silent flags are false.
        this.edgeName = edgeName;
    }

    /**
     * Creates an edge from a sem.
     * @param sess The associated session.
     * @param viewId The associated view ID.
     * @param sem The sem representing the edge.
     */
    public Edge(Session sess, int viewId, Sem sem) {
        // The sem's field is the edge, its first handle is the source, and its entry is the
        // target. The sem must have at least one handle.
        edgeId = sem.getField();
        edgeName = sess.getName(edgeId);

        sourceId = sem.getHandles()[0];
        sourceName = sess.getName(sourceId);
        silentSource = sess.getWorkspace().isSilentNode(viewId,sourceId);

        targetId = sem.getEntry();
        targetName = sess.getName(targetId);
        silentTarget = sess.getWorkspace().isSilentNode(viewId,targetId);
    }

    /**
     * Returns the ID of the target node.
     * @return The target node.
     */
    public abstract int getTargetId();

    /**
     * Compares two edges by their names, ignoring case.
     * @param c The other edge.
     * @return A negative, zero or positive value as this edge's name sorts before, equal to or after the other one.
     */
    public int compareTo(Edge c) {
        // Comparison ignores case, so edges named "A" and "a" sort as equal. A null edgeName
        // throws here.
        return edgeName.compareToIgnoreCase(c.edgeName);
    }

    /**
     * Returns if <c>o</c> is the same as <c>this</c>.
     * @param obj Object.
     * @return <c>true</c>If the objects are the same
     */
    @Override
    public boolean equals(Object obj) {
    	// if o is an Edge
    	if (obj instanceof Edge)
    		// check if they are equal
    		return edgeName.equalsIgnoreCase(((Edge)obj).edgeName);
    	else
    		// for everything else the names are obviously not equal
    		return false;
    }

    /**
     * Uses only the edge name. For a null name the hash is 47 * 7 = 329.
     */
    @Override
	public int hashCode() {
		int hash = 7;
		int nameHash = 0;
		if (this.edgeName != null)
			for (int i = 0; i < this.edgeName.length(); i++)
				nameHash = 31 * nameHash + Character.toLowerCase(Character.toUpperCase(this.edgeName.charAt(i)));
		hash = 47 * hash + nameHash;
		return hash;
	}

	/**
     * Returns the name of the edge that is going to display in the GUI.
     * @return The edge name.
     */
    @Override
    public abstract String toString();
}
