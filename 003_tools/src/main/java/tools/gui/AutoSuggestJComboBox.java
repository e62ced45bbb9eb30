package tools.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editable combo box that, while the user types, lists only the entries starting with the
 * typed text (ignoring case). getText/setText give the text of the editor; key listeners
 * are put on the editor, where the keys arrive.
 */
public class AutoSuggestJComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private final ArrayList<String> entries;
	/** False while the super constructor installs the look and feel's own listeners. */
	private boolean ready;

	public AutoSuggestJComboBox(Collection<String> entries) {
		super(entries.toArray(new String[0]));
		this.entries = new ArrayList<>(entries);
		setEditable(true);
		setText("");
		getEditorField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int k = e.getKeyCode();
				if (k != KeyEvent.VK_UP && k != KeyEvent.VK_DOWN && k != KeyEvent.VK_ENTER && k != KeyEvent.VK_ESCAPE
						&& (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED || k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_DELETE)) {
					filter();
				}
			}
		});
		ready = true;
	}

	public AutoSuggestJComboBox(String[] entries) {
		this(Arrays.asList(entries));
	}

	private JTextField getEditorField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	/** Lists the entries starting with the typed text, keeping the text. */
	private void filter() {
		String t = getText(), lower = t.toLowerCase();
		int caret = getEditorField().getCaretPosition();
		DefaultComboBoxModel<String> m = new DefaultComboBoxModel<>();
		for (String s : entries) {
			if (s.toLowerCase().startsWith(lower)) {
				m.addElement(s);
			}
		}
		m.setSelectedItem(null);
		setModel(m);
		setText(t);
		getEditorField().setCaretPosition(Math.min(caret, t.length()));
		if (m.getSize() > 0 && isShowing()) {
			hidePopup();
			showPopup();
		} else {
			hidePopup();
		}
	}

	public String getText() {
		return getEditorField().getText();
	}

	public void setText(String s) {
		setSelectedItem(s);
		getEditorField().setText(s);
	}

	@Override
	public synchronized void addKeyListener(KeyListener l) {
		if (ready) {
			getEditorField().addKeyListener(l);
		} else {
			super.addKeyListener(l);
		}
	}
}
