/*
 * Callback receiving the object name chosen in a selector, or null.
 */
package concise.editor;

public interface EditorAction {
    public void execute(String objectName);
}
