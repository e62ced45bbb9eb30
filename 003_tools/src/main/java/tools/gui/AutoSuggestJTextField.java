package tools.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A text field that, while the user types (see setKeyListening), offers the suggestions
 * starting with the typed text in a list below it: Up/Down move in the list, Enter or a click
 * takes the entry, Escape closes the list.
 */
public class AutoSuggestJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> suggestions;
	private final ArrayList<ChangeListener> changeListeners = new ArrayList<>();
	private Suggester suggester;
	private boolean changed, settingText;

	/**
	 * @param columns the width of the field in columns.
	 * @param popupHeight the highest the suggestion list may grow (pixels).
	 * @param suggestions the texts to offer.
	 */
	public AutoSuggestJTextField(int columns, int popupHeight, Collection<String> suggestions) {
		super(columns);
		setSuggestions(suggestions);
		suggester = new Suggester(this, popupHeight) {
			@Override
			int wordStart() {
				return 0;
			}

			@Override
			Collection<String> candidates() {
				return AutoSuggestJTextField.this.suggestions;
			}
		};
		suggester.on = false;
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void textChanged() {
		if (!settingText) {
			changed = true;
		}
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(changeListeners)) {
			l.stateChanged(e);
		}
	}

	/** True to offer the suggestions while the user types. */
	public void setKeyListening(boolean on) {
		suggester.on = on;
	}

	/** True if the user changed the text since it was last set by setText. */
	public boolean hasChanged() {
		return changed;
	}

	@Override
	public void setText(String t) {
		settingText = true;
		try {
			super.setText(t);
		} finally {
			settingText = false;
		}
		changed = false;
	}

	public void setSuggestions(Collection<String> suggestions) {
		this.suggestions = new ArrayList<>(suggestions);
	}

	/** The listener hears every change of the text. */
	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Shows, below a text component, the candidates that start with the text between wordStart()
	 * and the caret, and puts the chosen one in place of that text.
	 */
	abstract static class Suggester extends KeyAdapter implements DocumentListener {

		final JTextComponent tc;
		final int height;
		final JPopupMenu popup = new JPopupMenu();
		final JList<String> list = new JList<>();
		boolean on = true, accepting;

		Suggester(JTextComponent tc, int height) {
			this.tc = tc;
			this.height = height;
			list.setFocusable(false);
			popup.setFocusable(false);
			popup.add(new JScrollPane(list));
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					accept();
				}
			});
			tc.addKeyListener(this);
			tc.getDocument().addDocumentListener(this);
		}

		/** The offset where the text to complete starts. */
		abstract int wordStart();

		abstract Collection<String> candidates();

		/** Shows the matching candidates, or hides the list when there are none. */
		void update() {
			int s = wordStart(), c = tc.getCaretPosition();
			String w = "";
			try {
				w = c > s ? tc.getText(s, c - s).toLowerCase() : "";
			} catch (BadLocationException ex) {
			}
			Vector<String> m = new Vector<>();
			for (String cand : candidates()) {
				if (cand.toLowerCase().startsWith(w) && cand.length() > w.length()) {
					m.add(cand);
				}
			}
			if (!on || w.isEmpty() || m.isEmpty() || !tc.isShowing()) {
				popup.setVisible(false);
				return;
			}
			list.setListData(m);
			list.setSelectedIndex(0);
			Dimension d = list.getPreferredSize();
			popup.setPopupSize(Math.max(tc.getWidth(), d.width + 30), Math.min(height, d.height + 8));
			try {
				Rectangle r = tc.modelToView2D(s).getBounds();
				popup.show(tc, r.x, r.y + r.height);
			} catch (BadLocationException ex) {
			}
		}

		/** Puts the selected candidate in place of the typed text. */
		void accept() {
			String v = list.getSelectedValue();
			popup.setVisible(false);
			if (v != null) {
				int s = wordStart();
				accepting = true;
				try {
					tc.getDocument().remove(s, tc.getCaretPosition() - s);
					tc.getDocument().insertString(s, v, null);
				} catch (BadLocationException ex) {
				} finally {
					accepting = false;
				}
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (!popup.isVisible()) {
				return;
			}
			int i = list.getSelectedIndex(), n = list.getModel().getSize();
			switch (e.getKeyCode()) {
			case KeyEvent.VK_DOWN: i = Math.min(i + 1, n - 1); break;
			case KeyEvent.VK_UP: i = Math.max(i - 1, 0); break;
			case KeyEvent.VK_ENTER: accept(); e.consume(); return;
			case KeyEvent.VK_ESCAPE: popup.setVisible(false); e.consume(); return;
			default: return;
			}
			list.setSelectedIndex(i);
			list.ensureIndexIsVisible(i);
			e.consume();
		}

		private void typed() {
			if (on && !accepting && tc.isFocusOwner()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						update();
					}
				});
			}
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			typed();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			typed();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	}
}
