/*
 * Implements toggleItalic, which switches the italic attribute of the current set on or off.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ToggleItalic extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new ToggleItalic());

    public ToggleItalic() {
        super("toggleItalic", "Toggle the italic attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // A set with no italic entry reads as false, so the first toggle turns italic on. Two
        // toggles in a row bring it back.
        StyleConstants.setItalic(sas, !StyleConstants.isItalic(sas));
        return new TextReturn(sas);
    }
}
