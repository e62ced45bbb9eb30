package tools.editor;

import java.util.EventListener;

/**
 * Observer of an Editor
 */
public interface EditorListener extends EventListener {

    void editFinished(EditorEvent ee);
}
