package tools.editor;

import java.util.EventObject;

/**
 * Event sent when editing ends; the edited text (null when cancelled) is not kept, as no listener reads it
 */
public class EditorEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public EditorEvent(Editor source, String text) {
        super(source);
    }
}
