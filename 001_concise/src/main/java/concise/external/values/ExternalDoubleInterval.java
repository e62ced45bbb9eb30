/*
 * Holds a lower and an upper double bound and exposes them as a DoubleInterval. The value is
 * registered under "din", copied from another instance or a DoubleInterval, and written to object
 * streams. It is serialized as "lower,upper" and shown in brackets through MathTools.format. It is
 * edited in two text fields, and one key listener parses both fields into the editor's choice
 * object. hasChanged compares that choice with this instance on both bounds.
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
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;
import tools.math.MathTools;
import tools.math.interval.DoubleInterval;

public class ExternalDoubleInterval extends MutableExternal {
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalDoubleInterval.class, "din");
  
  /**
   * Bounds are stored as given; no constructor and no branch of changeValue checks that lower <=
   * upper.
   */
  private double lower, upper;
  
  public ExternalDoubleInterval() {
    lower = 0;
    upper = 0;
  }
  
  public ExternalDoubleInterval(double lower, double upper) {
    this.lower = lower;
    this.upper = upper;
  }
  
  /**
   * Copies the bounds through the interval's getters instead of keeping the DoubleInterval itself.
   */
  public ExternalDoubleInterval(DoubleInterval d) {
    lower = d.getLower();
    upper = d.getUpper();
  }
  
  @Override
  public Object getObject() {
    return get();
  }
  
  /**
   * Returns a new DoubleInterval on each call, so changes made through it do not reach these
   * fields.
   */
  public DoubleInterval get() {
    return new DoubleInterval(lower, upper);
  }
  
  @Override
  public boolean changeValue(Object o) {
    if (o instanceof ExternalDoubleInterval) {
      lower = ((ExternalDoubleInterval)o).lower;
      upper = ((ExternalDoubleInterval)o).upper;
      return true;
    }
    if (o instanceof DoubleInterval) {
      lower = ((DoubleInterval)o).getLower();
      upper = ((DoubleInterval)o).getUpper();
      return true;
    }
    return false;
  }
  
  @Override
  public String toString() {
    // The displayed text uses MathTools.format with 4 for each bound and wraps them in brackets.
    // serialize instead writes the raw doubles without brackets, so the two strings can differ.
    return "[" + MathTools.format(lower, 4) + "," + MathTools.format(upper, 4) + "]";
  }
  
  /**
   * Lower is written before upper, and readExternal relies on that order.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeDouble(lower);
    out.writeDouble(upper);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    lower = in.readDouble();
    upper = in.readDouble();
  }
  
  @Override
  protected ExternalUI getEditorP() {
    return new ExternalUI(this){
      // upperTF edits the lower bound, lowerTF the upper bound
      private JTextField upperTF, lowerTF;
      
      @Override
      protected JComponent[] init() {
        // The starting text comes from MathTools.format with 5, taken from this instance's bounds.
        upperTF = new JTextField("" + MathTools.format(ExternalDoubleInterval.this.lower, 5));
        Font f = upperTF.getFont();
        upperTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        lowerTF = new JTextField("" + MathTools.format(ExternalDoubleInterval.this.upper, 5));
        f = lowerTF.getFont();
        lowerTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        // One adapter is shared by both fields, and each key release parses both texts again, so
        // editing either field rewrites both bounds in the choice.
        KeyAdapter ka = new KeyAdapter(){
          @Override
          public void keyPressed(KeyEvent e) {
            check(e);
          }
          
          @Override
          public void keyTyped(KeyEvent e) {
            check(e);
          }
          
          private void check(KeyEvent e) {
            // Keys that MyUtils counts as neither control input nor double input are consumed
            // before they reach the field.
            if (!MyUtils.isControlInput(e) && !MyUtils.isDoubleInput(e)) {
              e.consume();
            }
          }
          
          @Override
          public void keyReleased(KeyEvent e) {
            String xT = upperTF.getText();
            // An empty field or a lone "-" sets the lower bound to 0 and leaves the text
            // unchanged.
            if (xT.isEmpty() || xT.equals("-")) {
              ((ExternalDoubleInterval)choice).lower = 0;
            } else {
              try {
                ((ExternalDoubleInterval)choice).lower = Double.parseDouble(xT);
              } catch (NumberFormatException nfe) {
                // Text that does not parse is replaced with the stored lower bound, formatted with
                // 5 as in init.
                upperTF.setText(""+MathTools.format(((ExternalDoubleInterval)choice).lower, 5));
              }
            }
            String yT = lowerTF.getText();
            // The upper bound follows the same rules as the lower bound: empty or "-" gives 0, and
            // text that does not parse is reset.
            if (yT.isEmpty() || yT.equals("-")) {
              ((ExternalDoubleInterval)choice).upper = 0;
            } else {
              try {
                ((ExternalDoubleInterval)choice).upper = Double.parseDouble(yT);
              } catch (NumberFormatException nfe) {
                lowerTF.setText(""+MathTools.format(((ExternalDoubleInterval)choice).upper, 5));
              }
            }
          }
        };
        upperTF.addKeyListener(ka);
        lowerTF.addKeyListener(ka);
        return new JComponent[]{upperTF, lowerTF};
      }
      
      @Override
      protected void setChoiceInternal(External choice) {
        upperTF.setText("" + ((ExternalDoubleInterval)choice).lower);
        lowerTF.setText("" + ((ExternalDoubleInterval)choice).upper);
      }
      
      @Override
      public boolean hasChanged() {
        return ((ExternalDoubleInterval)choice).lower != ExternalDoubleInterval.this.lower || ((ExternalDoubleInterval)choice).upper != ExternalDoubleInterval.this.upper;
      }
      
      @Override
      public void setEnabled(boolean enabled) {
        upperTF.setEnabled(enabled);
        lowerTF.setEnabled(enabled);
      }
      
      @Override
      public void addMouseListener(MouseListener l) {
        upperTF.addMouseListener(l);
        lowerTF.addMouseListener(l);
      }
      
      @Override
      public void removeMouseListener(MouseListener l) {
        upperTF.removeMouseListener(l);
        lowerTF.removeMouseListener(l);
      }
    };
  }
  
  @Override
  public External clone() {
    return new ExternalDoubleInterval(lower, upper);
  }
  
  public String serialize() {
    // The bounds are joined with a comma and no brackets; for example, 1.5 and 3 become "1.5,3.0".
    return lower + "," + upper;
  }
  
  public void deserialize(String s) throws DeserializationException {
    // The bracket characters are passed to MyUtils.removeChars before the text is split on commas.
    // If an exception follows, it reports this altered string.
    s = MyUtils.removeChars(s, 2, "[]");
    try {
      // "1.5,3" gives a lower bound of 1.5 and an upper bound of 3.0. A missing second token or a
      // bad number throws and is rethrown as DeserializationException, and any tokens after the
      // second are ignored.
      StringTokenizer tok = new StringTokenizer(s, ",");
      lower = Double.parseDouble(tok.nextToken());
      upper = Double.parseDouble(tok.nextToken());
    } catch (Exception e) {
      throw new DeserializationException(this, s);
    }
  }
  
  @Override
  public String getValueFormat() {
    return "lower(double),upper(double)";
  }
  
}
