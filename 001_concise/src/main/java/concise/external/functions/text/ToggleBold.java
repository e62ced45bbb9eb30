/*
 * Implements toggleBold, which switches the bold attribute of the current set on or off.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ToggleBold extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new ToggleBold());

    public ToggleBold() {
        super("toggleBold", "Toggle the bold attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // If the set has no bold entry, StyleConstants.isBold returns false, so the first toggle
        // turns bold on. The set is changed in place.
        StyleConstants.setBold(sas, !StyleConstants.isBold(sas));
        return new TextReturn(sas);
    }
}
