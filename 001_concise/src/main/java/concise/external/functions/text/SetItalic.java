/*
 * Implements setItalic, which turns italic on in the current attribute set for all text written
 * after it.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetItalic extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetItalic());

    public SetItalic() {
        super("setItalic", "Set the italic attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The caller's set is changed in place. Repeated calls leave italic on.
        StyleConstants.setItalic(sas, true);
        return new TextReturn(sas);
    }
}
