/*
 * Swing console that appends text to its own read-only styled document, black for normal output
 * and red italic for errors. Every print method funnels through out, which inserts at the end of
 * the document and moves the caret there.
 */
package tools.console;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class JTextPaneConsole extends JTextPane implements Console {

	private static final long serialVersionUID = 3419587827255642620L;

	public SimpleAttributeSet normalText;
	public SimpleAttributeSet errorText;

	public JTextPaneConsole() {
		super();
		// Both constructors run init after super, so the styles exist and editing is off before
		// any output.
		init();
	}

	public JTextPaneConsole(StyledDocument sd) {
		super(sd);
		init();
	}

	private void init() {
		normalText = new SimpleAttributeSet();
		StyleConstants.setForeground(normalText, Color.BLACK);

		errorText = new SimpleAttributeSet();
		StyleConstants.setForeground(errorText, Color.RED);
		StyleConstants.setItalic(errorText, true);

		// Users cannot type into the pane, while insertString on the document still adds text.
		setEditable(false);
	}

	public void out(String s, SimpleAttributeSet as) {
		try {
			// Inserting at the current length appends; a BadLocationException is swallowed, so
			// failed output is dropped silently.
			int len = getStyledDocument().getLength();
			getStyledDocument().insertString(len, s, as);
			repaint();
			// The caret goes to the last character; max keeps it at 0 when the document is empty.
			setCaretPosition(Math.max(0, getDocument().getLength() - 1));
		} catch (BadLocationException e) {
		}
	}

	@Override
	public JTextPaneConsole append(String s) {
		out(s, normalText);
		return this;
	}

	@Override
	public JTextPaneConsole appenderr(String s) {
		out(s, errorText);
		return this;
	}

	@Override
	public JTextPaneConsole println(String s) {
		out(s + "\n", normalText);
		return this;
	}

	@Override
	public JTextPaneConsole printerr(String s) {
		out(s + "\n", errorText);
		return this;
	}

	public void clear() {
		// A fresh document discards all text, so the caret ends at 0.
		setStyledDocument(new DefaultStyledDocument());
		repaint();
		setCaretPosition(getDocument().getLength());
	}
}
