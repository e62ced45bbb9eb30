/*
 * Checked exception with a message, thrown when an editor view cannot be created.
 */
package concise.editor;

public class EditorException extends Exception {
    public EditorException(String message) {
        super(message);
    }
}
