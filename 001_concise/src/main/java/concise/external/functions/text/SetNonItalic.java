/*
 * Implements setNonItalic, which turns italic off in the current attribute set and leaves colour,
 * size and bold as they were.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetNonItalic extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetNonItalic());

    public SetNonItalic() {
        super("setNonItalic", "Clear the italic attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // Italic is stored explicitly as false and the same set is returned.
        StyleConstants.setItalic(sas, false);
        return new TextReturn(sas);
    }
}
