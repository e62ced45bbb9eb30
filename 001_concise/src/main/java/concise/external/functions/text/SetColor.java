/*
 * Implements setColor, which sets the foreground colour of the current attributes from three
 * required integer arguments: red, green and blue.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalInteger;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetColor extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetColor());

    public SetColor() {
        super("setColor", "Set the color attribute to the given rgb value.", null, null, new ExternalFunArgInfo[]{
                new ExternalFunArgInfo(ExternalInteger.class, "red"),
                new ExternalFunArgInfo(ExternalInteger.class, "green"),
                new ExternalFunArgInfo(ExternalInteger.class, "blue")
        }, null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The casts rely on the argument declarations, so each value is expected to be an
        // ExternalInteger.
        int r = ((ExternalInteger) args.get(0)).get();
        int g = ((ExternalInteger) args.get(1)).get();
        int b = ((ExternalInteger) args.get(2)).get();
        // java.awt.Color takes each part in the range 0 to 255 and throws IllegalArgumentException
        // for a value outside it. For example, 255, 0, 0 gives pure red; 300 for red throws.
        StyleConstants.setForeground(sas, new Color(r, g, b));
        return new TextReturn(sas);
    }
}
