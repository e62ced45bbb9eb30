/*
 * Holds a string as a registered external value and edits it in an auto-suggest text field. The
 * text field and its suggestion list are stored on the name object itself, so every editor built
 * for one instance shares one field, and setSuggestions updates that field in place once it
 * exists. The sizing settings are read only when the field is first created, so setters meant to
 * affect the editor must be called before the first editor is built. The text serialization passes
 * the string through unchanged.
 */
package concise.external.objects;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;
import concise.external.interfaces.ExternalCharSequence;

import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.gui.AutoSuggestJTextField;

public class ExternalName extends UniqueExternal implements ExternalCharSequence {

	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalName.class, "nam");

	private String s;
	/**
	 * Both sizing values are passed to the AutoSuggestJTextField constructor, and only when the
	 * field is first created.
	 */
	private int selectionHeight = 200;
	private int textFieldSize = 20;
	private AutoSuggestJTextField tf;
	private Collection<String> suggestions;

	public ExternalName() {
		s = "";
	}

	public ExternalName(String s) {
		this.s = s;
	}

	public void set(String s) {
		this.s = s;
	}

	public String get() {
		return s;
	}

	@Override
	public Object getObject() {
		return get();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ExternalName) {
			return ((ExternalName) o).s.equals(s);
		} else if (o instanceof String) {
			return ((String) o).equals(s);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.s != null ? this.s.hashCode() : 0);
		return hash;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(s);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		s = (String) in.readObject();
	}

	@Override
	public String toString() {
		return s;
	}

	/**
	 * Stores the list and, if a text field already exists, forwards it there as well. Before that,
	 * init picks the list up.
	 */
	public void setSuggestions(Collection<String> suggestions) {
		this.suggestions = suggestions;
		if (tf != null) {
			tf.setSuggestions(this.suggestions);
		}
	}

	public void setSelectionHeight(int selectionHeight) {
		this.selectionHeight = selectionHeight;
	}

	public void setTextFieldSize(int textFieldSize) {
		this.textFieldSize = textFieldSize;
	}

	public static ExternalUI getEditorPanel(ExternalName ex, Collection<String> suggestions) {
		return getEditorPanel(ex, suggestions, null, null);
	}

	/**
	 * Null arguments leave the current setting unchanged. Non-null ones are applied before
	 * getEditorP, so a field created by init uses them.
	 */
	public static ExternalUI getEditorPanel(ExternalName ex, Collection<String> suggestions, Integer selectionHeight, Integer textFieldSize) {
		if (suggestions != null) {
			ex.setSuggestions(suggestions);
		}
		if (selectionHeight != null) {
			ex.setSelectionHeight(selectionHeight);
		}
		if (textFieldSize != null) {
			ex.setTextFieldSize(textFieldSize);
		}
		return ex.getEditorP();
	}

	@Override
	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {

			@Override
			protected JComponent[] init() {
				// The field is built only once per name object. Later editors reuse it, and later
				// sizing values do not reach it.
				if (tf == null) {
					if (suggestions != null) {
						tf = new AutoSuggestJTextField(textFieldSize, selectionHeight, suggestions);
						tf.setKeyListening(true);
					} else {
						// Without suggestions, an empty list is passed so the field still has a
						// collection to work with.
						tf = new AutoSuggestJTextField(textFieldSize, selectionHeight, new ArrayList<String>());
						tf.setKeyListening(true);
					}
					tf.setText(s);
					// Every change event copies the field text into the edited choice.
					tf.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent e) {
							((ExternalName) choice).s = tf.getText();
						}
					});
				}
				return new JComponent[] {tf};
			}

			@Override
			public External getChoice() {
				return super.getChoice();
			}

			@Override
			protected void setChoiceInternal(External choice) {
				tf.setText(((ExternalName) choice).s);
			}

			@Override
			public boolean hasChanged() {
				// Change tracking is delegated to the shared text field rather than done by
				// comparing strings here.
				return tf.hasChanged();
			}

			@Override
			public void setEnabled(boolean enabled) {
				tf.setEnabled(enabled);
			}

			@Override
			public void addMouseListener(MouseListener l) {
				tf.addMouseListener(l);
			}

			@Override
			public void removeMouseListener(MouseListener l) {
				tf.removeMouseListener(l);
			}
		};
	}

	@Override
	public External clone() {
		return new ExternalName(s);
	}

	/**
	 * No escaping is applied, so the text form is the raw string, and deserialize stores its input
	 * as is.
	 */
	public String serialize() {
		return s;
	}

	public void deserialize(String s) {
		this.s = s;
	}

	@Override
	public String getValueFormat() {
		return "name(string)";
	}
}
