/*
 * Holds the shared default styles and the helpers that write into a StyledDocument. NORMALTEXT is
 * the base the reset functions copy from. The helpers append or delete text at the end of the
 * document and swallow BadLocationException, so a bad position leaves the document unchanged
 * instead of failing the call.
 */
package concise.external.functions.text;

import concise.external.External;
import concise.external.objects.ExternalCharacter;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TextConstants {
    /**
     * initAttribs runs as NORMALTEXT's initializer and assigns all four fields. The other three
     * have no initializer of their own, so the values it gives them are kept.
     */
    public static SimpleAttributeSet NORMALTEXT = initAttribs(), FUNCTIONNAME, FUNCTIONARGS, ERRORTEXT;

    /**
     * Each call makes four new sets. Code still holding the old ones keeps the old objects, and
     * the method returns the new NORMALTEXT.
     */
    public static SimpleAttributeSet initAttribs() {
        NORMALTEXT = new SimpleAttributeSet();
        StyleConstants.setForeground(NORMALTEXT, Color.BLACK);
        StyleConstants.setFontSize(NORMALTEXT, 14);
        FUNCTIONNAME = new SimpleAttributeSet();
        StyleConstants.setForeground(FUNCTIONNAME, Color.BLUE);
        StyleConstants.setFontSize(FUNCTIONNAME, 12);
        FUNCTIONARGS = new SimpleAttributeSet();
        StyleConstants.setForeground(FUNCTIONARGS, Color.DARK_GRAY);
        StyleConstants.setFontSize(FUNCTIONARGS, 12);
        StyleConstants.setItalic(FUNCTIONARGS, true);
        ERRORTEXT = new SimpleAttributeSet();
        StyleConstants.setForeground(ERRORTEXT, Color.RED);
        StyleConstants.setFontSize(ERRORTEXT, 14);
        StyleConstants.setItalic(ERRORTEXT, true);
        return NORMALTEXT;
    }

    /**
     * The backspace check is made first, so a backspace character is never inserted. On an empty
     * document the range starts at -1 and the removal is swallowed.
     */
    public static StyledDocument appendExternal(StyledDocument sd, External e, SimpleAttributeSet as, boolean capitalize) {
        // a backspace character removes the last character of the document
        if (e instanceof ExternalCharacter && e.toString().equals("\b"))
            deleteText(sd, sd.getLength() - 1, sd.getLength());
        else {
            String s = e.toString();
            // Title-casing is skipped for empty text and for text containing a colon or a line
            // break. For example, "hello" becomes "Hello", but "note: x" is left as it is.
            if (capitalize && !s.isEmpty() && !s.contains(":") && !s.contains("\n"))
                s = Character.toTitleCase(s.charAt(0)) + s.substring(1);
            appendText(sd, s, as);
        }
        return sd;
    }

    public static StyledDocument appendExternal(StyledDocument sd, External e, SimpleAttributeSet as) {
        return appendExternal(sd, e, as, false);
    }

    public static StyledDocument appendText(StyledDocument sd, String text, SimpleAttributeSet as) {
        try {
            // Inserting at getLength() always appends at the end.
            sd.insertString(sd.getLength(), text, as);
        } catch (BadLocationException ex) {
        }
        return sd;
    }

    public static StyledDocument deleteText(StyledDocument sd, int start, int end) {
        try {
            // Removes end - start characters from start. For example, a document of length 5 with
            // start 4 and end 5 loses its last character.
            sd.remove(start, end - start);
        } catch (BadLocationException ex) {
        }
        return sd;
    }
}
