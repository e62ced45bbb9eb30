/*
 * Holds an integer pair (lower, upper) as a mutable value that converts to and from
 * IntegerInterval and Dimension, goes to object streams as two ints, is written and parsed as text
 * in the form "lower,upper", and is edited in two bold text fields. Each key release in the editor
 * writes both parsed bounds straight into the choice being edited. hasChanged then compares that
 * choice with the value that built the editor.
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;
import tools.math.interval.IntegerInterval;

public class ExternalIntegerInterval extends MutableExternal {

	/**
	 * The static initializer registers this class with ExternalRegistry under the tag "iin" when
	 * the class is initialized, and the flag keeps what register returns.
	 */
	public final static boolean ISREGISTERED =
		ExternalRegistry.register(ExternalIntegerInterval.class, "iin");
	/**
	 * Bounds are stored exactly as given, and no code here enforces lower <= upper.
	 */
	private int lower, upper;

	public ExternalIntegerInterval() { lower = 0; upper = 0; }
	public ExternalIntegerInterval(int lower, int upper) {
		this.lower = lower; this.upper = upper;
	}
	public Object getObject() { return get(); }
	public ExternalIntegerInterval(IntegerInterval i) {
		lower = i.getLower(); upper = i.getUpper(); }
	/**
	 * Builds a new IntegerInterval on every call, so the returned object is separate from these
	 * fields.
	 */
	public IntegerInterval get() { return new IntegerInterval(lower, upper); }

	public boolean changeValue(Object o) {
		if (o instanceof ExternalIntegerInterval) {
			lower = ((ExternalIntegerInterval) o).lower;
			upper = ((ExternalIntegerInterval) o).upper;
			return true;
		}
		// A Dimension maps width to lower and height to upper, and the double getters are
		// truncated to int, so a 4x9 Dimension gives [4,9].
		if (o instanceof java.awt.Dimension) {
			lower = (int) ((java.awt.Dimension) o).getWidth();
			upper = (int) ((java.awt.Dimension) o).getHeight();
			return true;
		}
		return false;
	}

	public String toString() { return "["+lower+","+upper+"]"; }
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		out.writeInt(lower); out.writeInt(upper); }
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException,
		ClassNotFoundException {
			// Reads the two ints in the order writeExternal wrote them.
			lower = in.readInt(); upper = in.readInt(); }

	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JTextField lowerTF;
			private JTextField upperTF;
			public JComponent[] init() {
				lowerTF = new JTextField(""+lower);
				Font f = lowerTF.getFont();
				lowerTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				upperTF = new JTextField(""+upper);
				f = upperTF.getFont();
				upperTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				KeyAdapter ka = new KeyAdapter() {
					public void keyPressed(java.awt.event.KeyEvent e) { check(e); }
					public void keyTyped(java.awt.event.KeyEvent e) { check(e); }
					// Any key that is neither a control key nor integer input is consumed, so its
					// character never reaches the field.
					private void check(java.awt.event.KeyEvent e) {
						if (!(MyUtils.isControlInput(e) || MyUtils.isIntegerInput(e))) {
							e.consume();
						}
					}
					// Reparses both fields on every release. An empty field sets its bound to 0,
					// and otherwise MyUtils.parseInt gets the current bound as its second
					// argument.
					public void keyReleased(KeyEvent e) {
						String widthT = lowerTF.getText();
						if (widthT.isEmpty()) ((ExternalIntegerInterval) choice).lower = 0;
						else ((ExternalIntegerInterval) choice).lower = MyUtils.parseInt(widthT, ((ExternalIntegerInterval) choice).lower);
						String heightT = upperTF.getText();
						if (heightT.isEmpty()) ((ExternalIntegerInterval) choice).upper = 0;
						else ((ExternalIntegerInterval) choice).upper = MyUtils.parseInt(heightT, ((ExternalIntegerInterval) choice).upper);
					}

				};
				lowerTF.addKeyListener(ka);
				upperTF.addKeyListener(ka);
				return new JComponent[] {lowerTF, upperTF};
			}

			protected void setChoiceInternal(External choice) {
				upperTF.setText(""+((ExternalIntegerInterval) choice).upper);
				lowerTF.setText(""+((ExternalIntegerInterval) choice).lower);
			}
			// True when either edited bound differs from the lower or upper of the value that
			// created this editor.
			public boolean hasChanged() {
				return (((ExternalIntegerInterval) choice).lower != lower) ||
					(((ExternalIntegerInterval) choice).upper != upper);
			}
			public void setEnabled(boolean enabled) {
				lowerTF.setEnabled(enabled);
				upperTF.setEnabled(enabled);				  
			}
			public void addMouseListener(MouseListener l) {
				lowerTF.addMouseListener(l);
				upperTF.addMouseListener(l);
			}
			public void removeMouseListener(MouseListener l) {
				lowerTF.removeMouseListener(l);
				upperTF.removeMouseListener(l);
			}
		};
	}

	public External clone() {
		return new ExternalIntegerInterval(lower, upper);
	}

	public String serialize() { return lower+","+upper; }
	/**
	 * Expects the serialize form, such as "3,7". The toString form "[3,7]" fails because "[3" is
	 * not an int. A missing token or a bad number becomes a DeserializationException, extra tokens
	 * are ignored, and lower may already be overwritten when upper fails to parse.
	 */
	public void deserialize(String s) throws DeserializationException {
		try {
			StringTokenizer tok = new StringTokenizer(s,",");
			lower = Integer.parseInt(tok.nextToken());
			upper = Integer.parseInt(tok.nextToken());
		} catch (Exception e) {
			throw new DeserializationException(this, s);
		}
	}
	public String getValueFormat() { return "lower(integer),upper(integer)"; }
}
