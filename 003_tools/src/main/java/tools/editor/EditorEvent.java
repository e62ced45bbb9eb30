package tools.editor;

import java.util.EventObject;

/**
 * Event sent when editing ends: the edited text, or null when cancelled
 */
public class EditorEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String text;

    public EditorEvent(Editor source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
