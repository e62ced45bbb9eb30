package concise.editor.browserview;

import concise.core.memory.Sem;
import concise.session.Session;

/**
 * Represents an edge that comes from a parent.
 */
class Parent extends Edge {

    public Parent(String edgeName) {
        super(edgeName);
    }

    public Parent(Session sess, int viewId, Sem sem) {
        super(sess,viewId,sem);
    }

    /**
     * Returns the name of the edge that is going to display in the GUI.
     * @return The edge name.
     */
    @Override
    public String toString() {
        // A null targetName marks a name-only edge such as BACK. Otherwise this shows
        // "<source<edge", for example "<alice<likes".
        if (targetName != null)
            return "<" + sourceName + (silentSource ? "(silent)" : "")
                    + "<"+edgeName;
        else
            return edgeName;
    }

    /**
     * Returns the ID of the node to browse to, which is the source of the edge.
     * @return The source node.
     */
    @Override
    public int getTargetId() {
        // Browsing parents moves on to the source of the incoming edge.
        return sourceId;
    }
}
