/*
 * Event raised by views: it carries either an object id with empty messages, or a message and
 * error message with object id -1.
 */
package concise.editor;

import java.util.EventObject;

public class EditorViewEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;
    private String message,  errormessage;
    private int objectId;
    
    public EditorViewEvent(Object source, int objectId) {
        super(source);
        message = "";
        errormessage = "";
        this.objectId = objectId;
    }
    
    public EditorViewEvent(Object source, String message, String errormessage) {
        super(source);
        this.message = message;
        this.errormessage = errormessage;
        objectId = -1;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getErrormessage() {
        return errormessage;
    }
    
    public int getObjectId() {
        return objectId;
    }
    
    /**
     * Overwrites EventObject's protected source so a container can relabel an event before passing
     * it on.
     */
    public void setSource(Object source) {
        this.source = source;
    }
    
}
