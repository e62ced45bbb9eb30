/*
 * Abstract base for external values: each subclass supplies its wrapped object, an input-format
 * description, a text form, a copy and a protected editor panel, which getEditorPanel hands to
 * other classes.
 */
package concise.external;

import concise.core.Serializable;

import java.io.Externalizable;

public abstract class External implements Externalizable,Serializable {

    public static final String EXTERNAL_BEGIN_TAG = "[EXT]";
    public static final String EXTERNAL_END_TAG = "[/EXT]";

    /**
     * Removes every "External" in the class name.
     */
    public String getSimpleName(){
        return this.getClass().getSimpleName().replace("External", "");
    }

    public abstract Object getObject();

    public abstract String getValueFormat();
    public String getValueFormatInfo(){
        return "";
    }
    @Override public abstract String toString();
    protected abstract ExternalUI getEditorP();
    
    @Override
    public abstract External clone();

    public static ExternalUI getEditorPanel(External ex){
        return ex.getEditorP();
    }

}
