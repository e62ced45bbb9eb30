/*
 * Event carrying a RecordUnitTreeNode as its source, delivered to
 * RecordUnitTreeNodeListener.modelChanged.
 */
package concise.editor.recordview;

import java.util.EventObject;

public class RecordUnitTreeNodeEvent extends EventObject {
    
	private static final long serialVersionUID = 1L;

	/** Creates a new instance of RecordUnitTreeNodeEvent */
    public RecordUnitTreeNodeEvent(RecordUnitTreeNode source) {
        super(source);
    }
    
};
