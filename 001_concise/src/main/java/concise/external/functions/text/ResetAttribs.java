/*
 * Implements resetAttribs, which replaces the whole current style with the defaults held in
 * TextConstants.NORMALTEXT.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public class ResetAttribs extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new ResetAttribs());

    public ResetAttribs() {
        super("resetAttribs", "Reset all style attributes to their default values.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The copy constructor gives a fresh set, so later style changes never alter the shared
        // NORMALTEXT; bold or italic set earlier is dropped.
        return new TextReturn(new SimpleAttributeSet(TextConstants.NORMALTEXT));
    }
}
