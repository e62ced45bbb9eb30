package concise.external.functions.text;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Holds what a text function gives back: an attribute set, a document or both. Either one may be
 * null.
 */
public class TextReturn {
    private SimpleAttributeSet as;
    private StyledDocument sd;

    public TextReturn(SimpleAttributeSet as) {
        this(as, null);
    }

    public TextReturn(StyledDocument sd) {
        this(null, sd);
    }

    public TextReturn(SimpleAttributeSet as, StyledDocument sd) {
        this.as = as;
        this.sd = sd;
    }

    /**
     * Gives the non-null values in order, attributes before document. With both null the array is
     * empty.
     */
    public Object[] getReturns() {
        if (as == null && sd == null) return new Object[0];
        if (as != null && sd == null) return new Object[]{as};
        if (sd != null && as == null) return new Object[]{sd};
        return new Object[]{as, sd};
    }
}
