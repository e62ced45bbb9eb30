/*
 * Holds a single int as a registered external value, with equality against Integer, binary and
 * decimal text forms, and a one-field Swing editor. The editor filters keystrokes down to integer
 * input and writes the parsed value into the choice on every key release. hasChanged then compares
 * that choice with this instance's int.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;

public class ExternalIntegerName extends UniqueExternal {

	/**
	 * Registration runs during static initialisation, as soon as the class is loaded.
	 */
	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalIntegerName.class, "ind");

	private int i;

	public ExternalIntegerName() {
		i = 0;
	}

	public ExternalIntegerName(int i) {
		this.i = i;
	}

	public int get() {
		return i;
	}

	@Override
	public Object getObject() {
		return get();
	}

	/**
	 * An Integer argument is compared by value, so new ExternalIntegerName(5) equals Integer 5.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ExternalIntegerName) {
			return ((ExternalIntegerName) o).i == i;
		} else if (o instanceof Integer) {
			return ((Integer) o).equals(i);
		}
		return false;
	}

	/**
	 * Example: i = 5 gives 71*3+5 = 218.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 71 * hash + this.i;
		return hash;
	}

	@Override
	public String toString() {
		return "" + i;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(i);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.i = in.readInt();
	}

	@Override
	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JTextField tf;

			@Override
			protected JComponent[] init() {
				// The field starts with the choice's decimal text, shown in a bold variant of its
				// own font.
				tf = new JTextField(choice.toString());
				Font f = tf.getFont();
				tf.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				tf.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						check(e);
					}

					@Override
					public void keyTyped(KeyEvent e) {
						check(e);
					}

					// Non-control keystrokes that are not integer input are consumed, in both
					// pressed and typed events.
					private void check(KeyEvent e) {
						if (!MyUtils.isControlInput(e)) {
							if (!MyUtils.isIntegerInput(e)) {
								e.consume();
							}
						}
					}

					// An empty field maps to 0, so clearing the text stores 0 instead of keeping
					// the previous value. Non-empty text goes to MyUtils.parseInt along with the
					// current value.
					@Override
					public void keyReleased(KeyEvent e) {
						String t = tf.getText();
						((ExternalIntegerName) choice).i = t.isEmpty() ? 0 : MyUtils.parseInt(t, ((ExternalIntegerName) choice).i);
					}
				});
				return new JComponent[] {tf};
			}

			@Override
			protected void setChoiceInternal(External choice) {
				tf.setText("" + ((ExternalIntegerName) choice).i);
			}

			@Override
			public boolean hasChanged() {
				// Reports a change once the value typed into the choice differs from the int this
				// editor was created for.
				return ((ExternalIntegerName) choice).i != i;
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
		return new ExternalIntegerName(i);
	}

	public String serialize() {
		return "" + i;
	}

	/**
	 * Parses with Integer.parseInt. Input such as "12a", or a number outside the int range, fails
	 * and is rethrown as a DeserializationException.
	 */
	public void deserialize(String s) throws DeserializationException {
		try {
			this.i = Integer.parseInt(s);
		} catch (Exception e) {
			throw new DeserializationException(this, s);
		}
	}

	@Override
	public String getValueFormat() {
		return "uniqueInteger(integer)";
	}
}
