/*
 * Holds an integer rectangle (x, y, width, height) as a mutable value that converts to and from
 * java.awt.Rectangle, goes to object streams as four ints, is written as "x,y:widthxheight" text,
 * and is edited in four bold integer-only text fields. Every key release reparses all four fields
 * into the choice being edited. hasChanged compares that choice with the value that built the
 * editor, field by field.
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;

public class ExternalRectangle extends MutableExternal {

	public final static boolean ISREGISTERED =
		ExternalRegistry.register(ExternalRectangle.class, "rec");
	/**
	 * No sign or size rule is enforced, so negative widths and heights are stored as given.
	 */
	private int x,y, width, height;

	public ExternalRectangle() { this(0, 0, 0, 0); }
	/**
	 * Copies the four public int fields of the Rectangle, and later changes to r do not affect
	 * this value.
	 */
	public ExternalRectangle(Rectangle r) { this(r.x, r.y, r.width, r.height); }
	public ExternalRectangle(int x, int y, int width, int height) {
		this.x = x; this.y = y; this.width = width; this.height = height; }

	public Object getObject() { return get(); }

	/**
	 * Returns a new Rectangle on each call, so changing it leaves these fields untouched.
	 */
	public Rectangle get() { return new Rectangle(x, y, width, height); }

	/**
	 * Both accepted types copy all four fields, and any other type leaves the value as it was and
	 * returns false.
	 */
	public boolean changeValue(Object o) {
		if (o instanceof ExternalRectangle) {
			x = ((ExternalRectangle) o).x;
			y = ((ExternalRectangle) o).y;
			width = ((ExternalRectangle) o).width;
			height = ((ExternalRectangle) o).height;
			return true;
		}
		if (o instanceof Rectangle) {
			x = ((Rectangle) o).x;
			y = ((Rectangle) o).y;
			width = ((Rectangle) o).width;
			height = ((Rectangle) o).height;
			return true;
		}
		return false;
	}

	public String toString() { return "Rect("+x+","+y+":"+width+"x"+height+")"; }
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		out.writeInt(x); out.writeInt(y);
		out.writeInt(width); out.writeInt(height); }
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException,
		ClassNotFoundException {
			// Reads x, y, width, height in the order writeExternal wrote them, so the two methods
			// must change together.
			x = in.readInt(); y = in.readInt();
			width = in.readInt(); height = in.readInt(); }

	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JTextField xTF;
			private JTextField yTF;
			private JTextField widthTF;
			private JTextField heightTF;
			public JComponent[] init() {
				xTF = new JTextField(""+x);
				Font f = xTF.getFont();
				xTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				yTF = new JTextField(""+y);
				f = yTF.getFont();
				yTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				widthTF = new JTextField(""+width);
				f = widthTF.getFont();
				widthTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				heightTF = new JTextField(""+height);
				f = heightTF.getFont();
				heightTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				KeyAdapter ka = new KeyAdapter() {
					public void keyPressed(java.awt.event.KeyEvent e) { check(e); }
					public void keyTyped(java.awt.event.KeyEvent e) { check(e); }
					// Keys that are neither control keys nor integer input are consumed before the
					// field can insert them.
					private void check(java.awt.event.KeyEvent e) {
						if (!(MyUtils.isControlInput(e) || MyUtils.isIntegerInput(e))) {
							e.consume();
						}
					}
					// Each release reparses all four fields, not only the one typed in. An empty
					// field becomes 0, and otherwise MyUtils.parseInt gets that field's current
					// value as its second argument.
					public void keyReleased(KeyEvent e) {
						String xT = xTF.getText();
						if (xT.isEmpty()) ((ExternalRectangle) choice).x = 0;
						else ((ExternalRectangle) choice).x = MyUtils.parseInt(xT, ((ExternalRectangle) choice).x);

						String yT = yTF.getText();
						if (yT.isEmpty()) ((ExternalRectangle) choice).y = 0;
						else ((ExternalRectangle) choice).y = MyUtils.parseInt(yT, ((ExternalRectangle) choice).y);

						String widthT = widthTF.getText();
						if (widthT.isEmpty()) ((ExternalRectangle) choice).width = 0;
						else ((ExternalRectangle) choice).width = MyUtils.parseInt(widthT, ((ExternalRectangle) choice).width);
						String heightT = heightTF.getText();
						if (heightT.isEmpty()) ((ExternalRectangle) choice).height = 0;
						else ((ExternalRectangle) choice).height = MyUtils.parseInt(heightT, ((ExternalRectangle) choice).height);
					}

				};
				xTF.addKeyListener(ka);
				yTF.addKeyListener(ka);
				widthTF.addKeyListener(ka);
				heightTF.addKeyListener(ka);
				return new JComponent[] {xTF, yTF, widthTF, heightTF};
			}

			protected void setChoiceInternal(External choice) {
				xTF.setText(""+((ExternalRectangle) choice).x);
				yTF.setText(""+((ExternalRectangle) choice).y);
				widthTF.setText(""+((ExternalRectangle) choice).width);
				heightTF.setText(""+((ExternalRectangle) choice).height);
			}
			public boolean hasChanged() {
				// True when any of the four edited fields differs from the value that created this
				// editor.
				return (((ExternalRectangle) choice).x != x) ||
					(((ExternalRectangle) choice).y != y) ||
					(((ExternalRectangle) choice).width != width) ||
					(((ExternalRectangle) choice).height != height);
			}
			public void setEnabled(boolean enabled) {
				xTF.setEnabled(enabled);
				yTF.setEnabled(enabled);				  
				widthTF.setEnabled(enabled);				  
				heightTF.setEnabled(enabled);
			}
			public void addMouseListener(MouseListener l) {
				xTF.addMouseListener(l);
				yTF.addMouseListener(l);
				widthTF.addMouseListener(l);
				heightTF.addMouseListener(l);
			}
			public void removeMouseListener(MouseListener l) {
				xTF.removeMouseListener(l);
				yTF.removeMouseListener(l);
				widthTF.removeMouseListener(l);
				heightTF.removeMouseListener(l);
			}
		};
	}

	public External clone() {
		return new ExternalRectangle(x, y, width, height);
	}

	/**
	 * Rectangle(10,20,30,40) gives "10,20:30x40", which deserialize splits back into four ints.
	 */
	public String serialize() { return x+","+y+":"+width+"x"+height; }
	public void deserialize(String s) throws DeserializationException {
		try {
			// Each of ',', ':' and 'x' splits tokens, so "10,20:30x40" and "10,20,30,40" both
			// parse to 10, 20, 30, 40. Fewer than four numbers throws a DeserializationException,
			// and earlier fields may already be overwritten when a later one fails.
			StringTokenizer tok = new StringTokenizer(s,",:x");
			x = Integer.parseInt(tok.nextToken());
			y = Integer.parseInt(tok.nextToken());
			width = Integer.parseInt(tok.nextToken());
			height = Integer.parseInt(tok.nextToken());
		} catch (Exception e) {
			throw new DeserializationException(this, s);
		}
	}
	public String getValueFormat() { return "x(integer),y(integer):width(integer) x height(integer)"; }
}
