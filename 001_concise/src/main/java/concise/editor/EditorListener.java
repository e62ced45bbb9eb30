package concise.editor;

/**
 * Events from Editor, delivered to listeners in registration order.
 */
public interface EditorListener {

	// User has selected an object in the editor
	public void objectSelected(int objectId);

	// Tab lifecycle notifications
	public void tabClosed(EditorViewContainer c);

	public void tabSelected(EditorViewContainer c);

}
