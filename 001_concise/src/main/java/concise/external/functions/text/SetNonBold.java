/*
 * Implements setNonBold, which turns bold off in the current attribute set and leaves the other
 * attributes as they were.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetNonBold extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetNonBold());

    public SetNonBold() {
        super("setNonBold", "Clear the bold attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // Bold is stored explicitly as false rather than removed, so the set always has a bold
        // entry after this call.
        StyleConstants.setBold(sas, false);
        return new TextReturn(sas);
    }
}
