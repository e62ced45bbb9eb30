package tools.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * An extended TextPane.
 * Provides a rudimentary Text Editor with error displaying functionality.
 */
public class Editor extends JPanel {

    private static final long serialVersionUID = -7784361157762841085L;
    private final static int SCROLLSPEED = 10;
    /**
     * Static, so every constructor replaces these sets and all editors share the latest ones.
     */
    private static SimpleAttributeSet normalText, errorText;
    /**
     * Lets the anonymous button listeners pass the editor as the event source.
     */
    private Editor ed = this;
    private EditorListener el;
    private JTextPane editorTP;
    private StyledDocument doc;

    /**
     * Constructs a new Editor without buttons.
     *
     * @param content The text that is editable inside the editor window.
     */
    public Editor(String content) {
        this(content, null, null);
    }

    /**
     * Constructs a new Editor.
     * Buttons with the corresponding names are provided.
     * Any click on one of the named buttons produces an EditorEvent which is passed to the listener.
     *
     * @param content  The text that is editable inside the editor window.
     * @param finishBText The content of the finish-button ("apply").
     * @param cancelBText The content of the cancel-button ("cancel").
     */
    public Editor(String content, String finishBText, String cancelBText) {
        normalText = new SimpleAttributeSet();
        StyleConstants.setForeground(normalText, Color.BLACK);
        errorText = new SimpleAttributeSet();
        StyleConstants.setForeground(errorText, Color.RED);
        StyleConstants.setItalic(errorText, true);
        editorTP = new JTextPane();
        doc = editorTP.getStyledDocument();
        setText(content);
        JPanel mainP = new JPanel(new GridLayout(1, 1));
        mainP.add(editorTP);
        editorTP.transferFocus();
        JScrollPane centerSP = new JScrollPane(mainP);
        centerSP.getVerticalScrollBar().setUnitIncrement(SCROLLSPEED);
        setLayout(new BorderLayout());
        add(centerSP, BorderLayout.CENTER);
        JPanel buttonP = new JPanel();
        if (finishBText != null) {
            JButton finB = new JButton(finishBText);
            finB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    if (el != null)
                        el.editFinished(new EditorEvent(ed, editorTP.getText()));
                }
            });
            buttonP.add(finB);
        }
        if (cancelBText != null) {
            JButton canB = new JButton(cancelBText);
            canB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // A null text tells the listener the edit was cancelled rather than finished.
                    if (el != null)
                        el.editFinished(new EditorEvent(ed, null));
                }
            });
            buttonP.add(canB);
        }
        add(buttonP, BorderLayout.SOUTH);

    }

    /**
     * Marks a line as erroneous.
     *
     * @param linenum The number of the line that should be displayed in Italic and red letters.
     * @throws BadLocationException If the content is not correct.
     */
    public void error(int linenum) throws BadLocationException {
        String s = doc.getText(0, doc.getLength());
        // Returning delimiters yields each line and each "\n" as separate tokens, so empty lines
        // still count as lines.
        StringTokenizer tok = new StringTokenizer(s, "\n", true);
        int begin = 0;
        int len = 0;
        // linenum is zero-based. Each pass takes one line together with its newline, or a lone
        // "\n" for an empty line. For "ab\n\ncd" and linenum 2 the passes give begin 0 len 3,
        // begin 3 len 1, then begin 4 len 2, marking "cd". A linenum past the end marks the last
        // line; a negative one marks nothing.
        for (int i = 0; i < linenum + 1 && tok.hasMoreTokens(); i++) {
            begin += len;
            String t = tok.nextToken();
            len = t.length();
            if (!t.equals("\n") && tok.hasMoreTokens())
                len += tok.nextToken().length();
        }
        // Replacing drops the normal style so only the error style applies to the marked range.
        doc.setCharacterAttributes(begin, len, errorText, true);
    }

    /**
     * Sets the style of the text in the textPane to normal again.
     */
    public void reset() {
        // Replacing rather than merging also clears the italic that error() set.
        doc.setCharacterAttributes(0, doc.getLength(), normalText, true);
    }

    /**
     * Adds another EditorListener.
     * The last one will be used by the editor.
     *
     * @param el the EditorListener
     */
    public void addEditorListener(EditorListener el) {
        this.el = el;
    }

    /**
     * Gives the current text content of the textPane.
     *
     * @return a String that contains the current content, or null on error.
     */
    public String getText() {
        String txt = null;
        try {
            txt = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
        }
        return txt;
    }

    /**
     * Update the content of the TextPane.
     *
     * @param s The new content.
     */
    public void setText(String s) {
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(0, s, normalText);
            editorTP.transferFocus();
        } catch (BadLocationException e) {
        }
    }

}
