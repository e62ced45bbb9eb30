/*
 * Callback with one method, modelChanged, taking a RecordUnitTreeNodeEvent.
 */
package concise.editor.recordview;

public interface RecordUnitTreeNodeListener {

	void modelChanged(RecordUnitTreeNodeEvent rutne);
	
};
