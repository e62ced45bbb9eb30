/*
 * Holds a single double as a mutable external value registered under "dbl". It can be copied from
 * another instance or a Double, stored in object streams, converted to and from Java's default
 * double text, and edited in one Swing text field. The field's key listener parses the text into
 * the editor's choice object on each key release. hasChanged compares that choice with this
 * instance.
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

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;

public class ExternalDouble extends MutableExternal {
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalDouble.class, "dbl");
  
  /**
   * The default value is 0.
   */
  private double d;
  
  public ExternalDouble() {
    d = 0;
  }
  
  public ExternalDouble(double d) {
    this.d = d;
  }
  
  public double get() {
    return d;
  }
  
  @Override
  public Object getObject() {
    return get();
  }
  
  @Override
  public boolean changeValue(Object o) {
    if (o instanceof ExternalDouble) {
      d = ((ExternalDouble)o).d;
      return true;
    }
    if (o instanceof Double) {
      d = (Double)o;
      return true;
    }
    return false;
  }
  
  @Override
  public String toString() {
    // Uses Java's double text, for example "2.5" or "1.0E10". This is the same text serialize
    // writes, so the editor's starting text can be parsed back.
    return ""+d;
  }
  
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeDouble(d);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    d = in.readDouble();
  }
  
  @Override
  protected ExternalUI getEditorP() {
    return new ExternalUI(this){
      private JTextField tf;
      
      @Override
      protected JComponent[] init() {
        // The field starts from the choice's text, which is the copy being edited.
        tf = new JTextField(choice.toString());
        Font f = tf.getFont();
        tf.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        tf.addKeyListener(new KeyAdapter(){
          @Override
          public void keyPressed(KeyEvent e) {
            check(e);
          }
          
          @Override
          public void keyTyped(KeyEvent e) {
            check(e);
          }
          
          private void check(KeyEvent e) {
            // Keys that MyUtils counts as neither control input nor double input are consumed,
            // which filters characters one key at a time.
            if (!MyUtils.isControlInput(e) && !MyUtils.isDoubleInput(e)) {
              e.consume();
            }
          }
          
          @Override
          public void keyReleased(KeyEvent e) {
            String text = tf.getText();
            // Empty text and a lone "-" both store 0 but leave the text as it is. Typing "-3"
            // therefore stores 0 after the "-" and -3 after the "3".
            if (text.isEmpty() || text.equals("-")) {
              ((ExternalDouble)choice).d = 0;
            } else {
              try {
                ((ExternalDouble)choice).d = Double.parseDouble(text);
              } catch (NumberFormatException nfe) {
                // Text that passes the key filter but does not parse, such as "1.2.3", is replaced
                // with the choice's text, which is the last value parsed successfully.
                tf.setText(""+choice);
              }
            }
          }
        });
        return new JComponent[]{tf};
      }
      
      @Override
      protected void setChoiceInternal(External choice) {
        tf.setText(""+((ExternalDouble)choice).d);
      }
      
      @Override
      public boolean hasChanged() {
        return ((ExternalDouble)choice).d != ExternalDouble.this.d;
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
    return new ExternalDouble(d);
  }
  
  public String serialize() {
    return ""+d;
  }
  
  public void deserialize(String s) throws DeserializationException {
    try {
      // Double.parseDouble accepts forms such as "1e3" and ignores surrounding whitespace. Null
      // input or a malformed number throws, and the exception is rethrown as
      // DeserializationException.
      d = Double.parseDouble(s);
    } catch (Exception e) {
      throw new DeserializationException(this, s);
    }
  }
  
  @Override
  public String getValueFormat() {
    return "number(double)";
  }
}
