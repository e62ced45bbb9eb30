/*
 * Holds a single int as a mutable external value registered under "int". It can be copied from
 * another instance or an Integer, stored in object streams, converted to and from decimal text,
 * and edited in one Swing text field. On each key release the field's text is parsed into the
 * editor's choice object. hasChanged compares that choice with this instance.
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

public class ExternalInteger extends MutableExternal {
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalInteger.class, "int");
  
  /**
   * The default value is 0.
   */
  private int i;
  
  public ExternalInteger() {
    i = 0;
  }
  
  public ExternalInteger(int i) {
    this.i = i;
  }
  
  public int get() {
    return i;
  }
  
  @Override
  public Object getObject() {
    return get();
  }
  
  @Override
  public boolean changeValue(Object o) {
    if (o instanceof ExternalInteger) {
      i = ((ExternalInteger)o).i;
      return true;
    }
    // Only an Integer is unboxed; a Long or any other Number falls through and returns false.
    if (o instanceof Integer) {
      i = (Integer)o;
      return true;
    }
    return false;
  }
  
  @Override
  public String toString() {
    return ""+i;
  }
  
  /**
   * Writes one int, which readExternal reads back.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(i);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    i = in.readInt();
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
            // Keys that MyUtils counts as neither control input nor integer input are consumed on
            // press and on type.
            if (!MyUtils.isControlInput(e) && !MyUtils.isIntegerInput(e)) {
              e.consume();
            }
          }
          
          @Override
          public void keyReleased(KeyEvent e) {
            String text = tf.getText();
            // An empty field stores 0 and keeps the field empty. A lone "-" is not handled here;
            // it goes to parseInt and is caught below.
            if (text.isEmpty()) {
              ((ExternalInteger)choice).i = 0;
            } else {
              try {
                ((ExternalInteger)choice).i = Integer.parseInt(text);
              } catch (NumberFormatException ex) {
                // Text that does not fit in an int is put back to the stored value; a lone sign is
                // kept so a negative number can still be typed.
                if (!text.equals("-")) {
                  tf.setText(""+((ExternalInteger)choice).i);
                }
              }
            }
          }
        });
        return new JComponent[]{tf};
      }
      
      @Override
      protected void setChoiceInternal(External choice) {
        tf.setText(""+((ExternalInteger)choice).i);
      }
      
      @Override
      public boolean hasChanged() {
        return ((ExternalInteger)choice).i != ExternalInteger.this.i;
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
    return new ExternalInteger(i);
  }
  
  public String serialize() {
    return ""+i;
  }
  
  public void deserialize(String s) throws DeserializationException {
    try {
      // Integer.parseInt rejects surrounding spaces and decimal text such as "1.0". Such input, or
      // null, throws, and the exception is rethrown as DeserializationException.
      i = Integer.parseInt(s);
    } catch (Exception e) {
      throw new DeserializationException(this, s);
    }
  }
  
  @Override
  public String getValueFormat() {
    return "number(integer)";
  }
}
