/*
 * Callbacks a view raises; containers relay them to their own listeners, and the editor handles
 * them.
 */
package concise.editor;

public interface EditorViewListener {
    
    public void actionPerformed(EditorViewEvent e);
    
    public void requestCreateNewView(EditorViewEvent e);
    
    public void requestCloseView(EditorViewEvent e);
    
    public void sendMessage(EditorViewEvent e);
    
    public void sendErrorMessage(EditorViewEvent e);
    
    public void objectSelected(EditorViewEvent e);
    
}
