/*
 * Holds one line of text as a mutable choice value, storing each newline as the two characters
 * backslash and n so the value never spans lines. Text arriving through the String constructor,
 * the String branch of changeValue or the editor's key listener is escaped on the way in.
 * serialize, writeExternal and toString hand out the stored escaped form. The Swing editor from
 * getEditorP writes keystrokes straight into the edited choice.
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
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A single line of text as a choice; line breaks are stored escaped.
 * 
 */
public class ExternalTextLine extends MutableExternal implements ExternalCharSequence
{
	/**
	 * Registration under the key tln happens when the class is initialised; the field keeps the
	 * registry's result.
	 */
	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalTextLine.class, "tln");
	private String				s;

	public ExternalTextLine()
	{
		s = "";
	}

	public ExternalTextLine(String s)
	{
		// A null argument throws NullPointerException inside escapeLineBreaks, so callers must
		// pass non-null text.
		this.s = escapeLineBreaks(s);	
	}

	public String get()
	{
		return s;
	}

	public Object getObject()
	{
		return get();
	}

	public boolean changeValue(Object value)
	{
		if (value instanceof ExternalTextLine) {
			// Another line's text is already escaped, so it is copied without escaping again; any
			// other non-String type leaves the value unchanged and returns false.
			s = ((ExternalTextLine) value).s;
			return true;
		}
		if (value instanceof String) {
			s = escapeLineBreaks((String) value);
			return true;
		}
		return false;
	}

	private String escapeLineBreaks(String s)
	{
		// For example, text with one newline between a and b becomes a, backslash, n, b: four
		// characters instead of three.
		return s.replace("\n", "\\n");
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(this.s);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		this.s = (String) in.readObject();
	}

	public String toString()
	{
		return s;
	}

	protected ExternalUI getEditorP()
	{
		return new ExternalUI(this) {
			private JTextField	tf;

			protected JComponent[] init()
			{
				tf = new JTextField(choice.toString());
				Font f = tf.getFont();
				tf.setFont(new Font(f.getName(), Font.BOLD, f.getSize() ));
				tf.addKeyListener(new KeyAdapter() {
					// Every key release rewrites the edited choice from the whole field text, so
					// the choice follows the field without a separate commit step.
					public void keyReleased(KeyEvent e) {
						((ExternalTextLine)choice).s = escapeLineBreaks(tf.getText());
					}
				});
				return new JComponent[] {tf};
			}

			protected void setChoiceInternal(External choice)
			{
				tf.setText("" + ((ExternalTextLine) choice).s);
			}

			public boolean hasChanged()
			{	
				return !((ExternalTextLine) choice).s.equals(s);
			}

			public void setEnabled(boolean enabled)
			{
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

	public External clone()
	{
		return new ExternalTextLine(s);
	}

	public String serialize()
	{
		return s;
	}

	public void deserialize(String s)
	{
		this.s = s;
	}

	public String getValueFormat()
	{
		return "textLine(string without linebreaks)";
	}

}
