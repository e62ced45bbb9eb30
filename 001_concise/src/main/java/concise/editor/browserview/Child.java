package concise.editor.browserview;

import concise.core.memory.Sem;
import concise.session.Session;

/**
 * Represents an edge that goes to a child.
 */
class Child extends Edge {

    /**
     * Used for BACK. The IDs stay 0 and targetName stays null, so only the name is displayed.
     */
    public Child(String edgeName) {
        super(edgeName);
    }

    public Child(Session sess, int viewId, Sem sem) {
        super(sess,viewId,sem);
    }

    /**
     * Returns the name of the edge that is going to display in the GUI.
     * @return The edge name.
     */
    @Override
    public String toString() {
        // For example, "likes>bob(silent)" when the target is silent in the view.
        if (targetName != null)
            return edgeName + ">" + targetName + (silentTarget ? "(silent)" : "");
        else
            return edgeName;
    }

    /**
     * Returns the ID of the target node.
     * @return The target node.
     */
    @Override
    public int getTargetId() {
        // Browsing children moves on to the edge's target.
        return targetId;
    }
}
