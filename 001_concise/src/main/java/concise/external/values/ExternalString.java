/*
 * Holds a String as a mutable value that can be set from another ExternalString or a plain String,
 * goes to object streams as one object, uses the string itself as its text form, and is edited in
 * one bold text field. Every key release copies the whole field text into the choice being edited,
 * with no key filtering.
 */
package concise.external.values;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;
import concise.external.interfaces.ExternalCharSequence;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ExternalString extends MutableExternal implements ExternalCharSequence {

	public final static boolean ISREGISTERED =
		ExternalRegistry.register(ExternalString.class, "str");
    private String s;
    public ExternalString() { s = ""; }
    public ExternalString(String s) { this.s = s; }
    public String get() { return s; }

    public Object getObject() { return get(); }
    
    public boolean changeValue(Object o) {
		if (o instanceof ExternalString) {
			s = ((ExternalString) o).s;
			return true;
		}
		if (o instanceof String) {
			s = ((String) o);
			return true;
		}
		return false;
    }

    public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
        out.writeObject(s);
	}
    public void readExternal(java.io.ObjectInput in) throws java.io.IOException,
			ClassNotFoundException {
		s = (String) in.readObject();
		}

    public String toString() { return s; }

    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
		    private JTextField tf;
			protected JComponent[] init() {
				// The initial text comes from choice.toString(), which returns the held string.
				tf = new JTextField(choice.toString());
				Font f = tf.getFont();
				tf.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				tf.addKeyListener(new KeyAdapter() {
					// Copies the entire field text on each release, so the choice always matches
					// what is shown after the last key.
					public void keyReleased(KeyEvent e) {
						((ExternalString) choice).s = tf.getText();
					}
				});
				return new JComponent[] {tf};
			}

			protected void setChoiceInternal(External choice) {
				tf.setText(""+((ExternalString) choice).s);
			}
	    	public boolean hasChanged() {
				// True when the edited text is not equal to the string of the value that created
				// this editor.
				return !((ExternalString) choice).s.equals(s);
			}
			public void setEnabled(boolean enabled) {
	    		tf.setEnabled(enabled);
			}
			public void addMouseListener(MouseListener l) {
				tf.addMouseListener(l);
			}
			public void removeMouseListener(MouseListener l) {
	    		tf.removeMouseListener(l);
			}
		};
    }

    public External clone() {
		return new ExternalString(s); }

    public String serialize() {
		return s; }

    /**
     * Stores the text verbatim, so serialize followed by deserialize gives back the same string,
     * and no input is rejected.
     */
    public void deserialize(String s) { this.s = s; }

    public String getValueFormat() { return "string(string)"; }
}
