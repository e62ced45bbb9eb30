/*
 * No-op EditorListener, so subclasses override only the notifications they need.
 */
package concise.editor;

public class EditorAdapter implements EditorListener {

    public void objectSelected(int objectId) { }

    public void tabClosed(EditorViewContainer c) {}

    public void tabSelected(EditorViewContainer c) {}

}
