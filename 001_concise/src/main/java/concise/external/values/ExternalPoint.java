/*
 * Holds a point of two doubles as a mutable value that converts to and from Point2D.Double, goes
 * to object streams as two doubles, is written and parsed as "x,y" text, and is edited in two bold
 * text fields. A key release in either field reparses both fields into the choice being edited.
 * hasChanged compares that choice with the value that built the editor.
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
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;
import tools.math.MathTools;

public class ExternalPoint extends MutableExternal {

	public final static boolean ISREGISTERED =
		ExternalRegistry.register(ExternalPoint.class, "poi");
	private double x,y;
	public ExternalPoint() { x = 0; y = 0; }
	public ExternalPoint(double x, double y) { this.x = x; this.y = y; }
	public Object getObject() { return get(); }
	public ExternalPoint(Point2D.Double p) { x = p.x; y = p.y; }
	/**
	 * Returns a new Point2D.Double on each call, separate from these fields.
	 */
	public Point2D.Double get() { return new Point2D.Double(x,y); }

	public boolean changeValue(Object o) {
		if (o instanceof ExternalPoint) {
			x = ((ExternalPoint) o).x;
			y = ((ExternalPoint) o).y;
			return true;
		}
		if (o instanceof Point2D.Double) {
			x = ((Point2D.Double) o).x;
			y = ((Point2D.Double) o).y;
			return true;
		}
		return false;
	}

	/**
	 * Passes each coordinate through MathTools.format with 4 as the second argument, while
	 * serialize writes the full Double text.
	 */
	public String toString() { return "("+MathTools.format(x, 4)+", "+MathTools.format(y, 4)+")"; }
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		out.writeDouble(x); out.writeDouble(y); }
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException,
		ClassNotFoundException {
			x = in.readDouble(); y = in.readDouble(); }

	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JTextField xTF;
			private JTextField yTF;
			protected JComponent[] init() {
				xTF = new JTextField(""+MathTools.format(x, 5));
				Font f = xTF.getFont();
				xTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				yTF = new JTextField(""+MathTools.format(y, 5));
				f = yTF.getFont();
				yTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				KeyAdapter ka = new KeyAdapter() {
					public void keyPressed(java.awt.event.KeyEvent e) { check(e); }
					public void keyTyped(java.awt.event.KeyEvent e) { check(e); }
					// Keys that are neither control keys nor accepted by MyUtils.isDoubleInput are
					// consumed, so they never reach the field.
					private void check(java.awt.event.KeyEvent e) {
						if (!(MyUtils.isControlInput(e) || MyUtils.isDoubleInput(e))) {
							e.consume();
						}
					}
					public void keyReleased(KeyEvent e) {
						String xT = xTF.getText();
						// An empty field, or a lone minus sign left while a negative number is
						// being typed, counts as 0 and is not passed to parseDouble.
						if (xT.isEmpty() || xT.equals("-")) ((ExternalPoint) choice).x = 0;
						else {
							try {
								((ExternalPoint) choice).x = Double.parseDouble(xT);
							} catch (NumberFormatException nfe) {
								// When the text does not parse, for example "1.2.3", the field is
								// rewritten from the last stored x, which discards the bad text.
								xTF.setText(""+MathTools.format(((ExternalPoint) choice).x,5));
							}
						}
						String yT = yTF.getText();
						if (yT.isEmpty() || yT.equals("-")) ((ExternalPoint) choice).y = 0;
						else {
							try {
								((ExternalPoint) choice).y = Double.parseDouble(yT);
							} catch (NumberFormatException nfe) {
								yTF.setText(""+MathTools.format(((ExternalPoint) choice).y,5));
							}
						}							
					}

				};
				xTF.addKeyListener(ka);
				yTF.addKeyListener(ka);
				return new JComponent[] {xTF, yTF};
			}

			protected void setChoiceInternal(External choice) {
				// Unlike init, this writes the plain Double text without MathTools.format.
				xTF.setText(""+((ExternalPoint) choice).x);
				yTF.setText(""+((ExternalPoint) choice).y);
			}
			public boolean hasChanged() {
				return (((ExternalPoint) choice).x != x) ||
					(((ExternalPoint) choice).y != y);
			}
			public void setEnabled(boolean enabled) {
				xTF.setEnabled(enabled);
				yTF.setEnabled(enabled);				  
			}
			public void addMouseListener(MouseListener l) {
				xTF.addMouseListener(l);
				yTF.addMouseListener(l);
			}
			public void removeMouseListener(MouseListener l) {
				xTF.removeMouseListener(l);
				yTF.removeMouseListener(l);
			}
		};
	}

	public External clone() {
		return new ExternalPoint(x, y);
	}

	public String serialize() { return x+","+y; }
	/**
	 * Splits on commas, so "1.5,-2.0" gives x=1.5 and y=-2.0. Fewer than two numbers throws a
	 * DeserializationException, extra tokens are ignored, and x may already be replaced when y
	 * fails to parse.
	 */
	public void deserialize(String s) throws DeserializationException {
		try {
			StringTokenizer tok = new StringTokenizer(s,",");
			x = Double.parseDouble(tok.nextToken());
			y = Double.parseDouble(tok.nextToken());
		} catch (Exception e) {
			throw new DeserializationException(this, s);
		}
	}
	public String getValueFormat() { return "x(double),y(double)"; }
}
