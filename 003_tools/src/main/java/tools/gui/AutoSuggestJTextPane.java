package tools.gui;

import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * A text pane that, while the user types a word, offers the longer words of its own text that
 * start with it (as AutoSuggestJTextField does).
 */
public class AutoSuggestJTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	public AutoSuggestJTextPane() {
		new AutoSuggestJTextField.Suggester(this, 200) {
			@Override
			int wordStart() {
				int i = getCaretPosition();
				try {
					while (i > 0 && Character.isLetterOrDigit(getText(i - 1, 1).charAt(0))) {
						i--;
					}
				} catch (BadLocationException ex) {
				}
				return i;
			}

			@Override
			Collection<String> candidates() {
				TreeSet<String> words = new TreeSet<>();
				try {
					for (String w : getDocument().getText(0, getDocument().getLength()).split("[^\\p{L}\\p{N}]+")) {
						words.add(w);
					}
				} catch (BadLocationException ex) {
				}
				return words;
			}
		};
	}
}
