/*
 * Wraps a Vector of doubles as a mutable choice value that can be stored by Java object
 * serialization or as text, and shown in a Swing table editor. The text form is whatever
 * Vector.toString produces, read back through Vector.deserialize, whose parse errors surface as
 * DeserializationException. changeValue, clone and the Vector constructor keep the given Vector
 * instance rather than copying it, so several choices can share one Vector.
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTable;

import tools.math.Vector;

/**
 * A vector of doubles as a choice.
 * 
 */
public class ExternalVector extends MutableExternal
{
	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalVector.class, "vec");
	private Vector				vec;

	public ExternalVector()
	{
		vec = new Vector(0);
	}

	public ExternalVector(double[] vec)
	{
		this.vec = new Vector(vec);
	}

	public ExternalVector(int[] vec)
	{
		// Each int is widened to double, so {1, 2} becomes the vector 1.0, 2.0.
		double[] doubles = new double[vec.length];
		for (int i = 0; i < vec.length; i++)
        {
	        doubles[i] = vec[i];
        }
		this.vec = new Vector(doubles);
	}

	public ExternalVector(Vector vec)
	{
		// The reference is stored as given, so later changes to that Vector show through this
		// choice.
		this.vec = vec;
	}

	public Vector get()
	{
		return vec;
	}

	public Object getObject()
	{
		return get();
	}

	public boolean changeValue(Object o)
	{
		if (o instanceof ExternalVector) {
			vec = ((ExternalVector) o).vec;
			return true;
		}
		return false;
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(this.vec);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		this.vec = (Vector) in.readObject();
	}

	public String toString()
	{
		return vec.toString();
	}

	protected ExternalUI getEditorP()
	{
		return new ExternalUI(this) {
			private JTable	jt;

			protected JComponent[] init()
			{
				// The table has one row with a cell per entry and headers entry 0 to entry n-1;
				// for the vector 1.5, 2.0 the row reads 1.5 and 2.0.
				String[][] d = new String[1][vec.size()];
				for (int i = 0; i < vec.size(); i++) {
					d[0][i] = "" + vec.get(i);
				}
				String[] names = new String[vec.size()];
				for (int j = 0; j < vec.size(); j++) {
					names[j] = "entry " + j;
				}
				jt = new JTable(d, names);
				jt.getFont();
				jt.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
					}
				});
				return new JComponent[] {jt};
			}

			protected void setChoiceInternal(External choice)
			{
			}

			public boolean hasChanged()
			{
				// Compares the edited choice's vector with this one's through Vector.equals.
				return !((ExternalVector) choice).vec.equals(vec);
			}

			public void setEnabled(boolean enabled)
			{
				jt.setEnabled(enabled);
			}

			public void addMouseListener(MouseListener l) {
				jt.addMouseListener(l);
			}

			public void removeMouseListener(MouseListener l) {
				jt.removeMouseListener(l);
			}			

		};
	}

	public External clone()
	{
		// The copy receives the same Vector object, so it is not independent of this choice.
		return new ExternalVector(vec);
	}

	public String serialize()
	{
		return toString();
	}

	public void deserialize(String s) throws DeserializationException
	{
		try {
			vec = Vector.deserialize(s);
		} catch (ParseException ex) {
			// Only the parser's message is kept; the ParseException itself, including its error
			// offset, is not attached.
			throw new DeserializationException(ex.getMessage());
		}
	}

	public String getValueFormat()
	{
		return "[a_1(double),...,a_n(double)]";
	}
}
