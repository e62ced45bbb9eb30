/*
 * Change event whose source is the changed External; getValue returns that source cast back to
 * External.
 */
package concise.external;

import java.util.EventObject;

public class ExternalObjectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ExternalObjectEvent(External source){
        super(source);
    }

    public External getValue(){
        return (External)this.getSource();
    }
}
