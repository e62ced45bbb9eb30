/*
 * Holds a width and a height as two ints and exposes them as a java.awt.Dimension. The value is
 * registered under "dim", copied from another instance or a Dimension, written to object streams,
 * serialized as text such as "640x480", and edited in two Swing text fields. A single key listener
 * keeps both fields parsed into the editor's choice object. hasChanged compares that choice with
 * this instance.
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.Dimension;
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

public class ExternalDimension extends MutableExternal {
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalDimension.class, "dim");
  
  /**
   * Width and height are stored as given, and no sign check is applied to them.
   */
  private int width, height;
  
  public ExternalDimension() {
    width = 0;
    height = 0;
  }
  
  public ExternalDimension(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  @Override
  public Object getObject() {
    return get();
  }
  
  /**
   * Builds a new Dimension on each call, so changing the returned object does not change this
   * value.
   */
  public Dimension get() {
    return new Dimension(width, height);
  }
  
  @Override
  public boolean changeValue(Object o) {
    if (o instanceof ExternalDimension) {
      width = ((ExternalDimension)o).width;
      height = ((ExternalDimension)o).height;
      return true;
    }
    // Copies the public width and height fields of the Dimension.
    if (o instanceof Dimension) {
      width = ((Dimension)o).width;
      height = ((Dimension)o).height;
      return true;
    }
    return false;
  }
  
  @Override
  public String toString() {
    return width + "x" + height;
  }
  
  /**
   * Width is written first and height second, and readExternal reads them in that same order.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(width);
    out.writeInt(height);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    width = in.readInt();
    height = in.readInt();
  }
  
  @Override
  protected ExternalUI getEditorP() {
    return new ExternalUI(this){
      private JTextField widthTF, heightTF;
      
      @Override
      public JComponent[] init() {
        // Both fields start from this instance's numbers, while every later edit is written into
        // the choice.
        widthTF = new JTextField("" + ExternalDimension.this.width);
        Font f = widthTF.getFont();
        widthTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        heightTF = new JTextField("" + ExternalDimension.this.height);
        f = heightTF.getFont();
        heightTF.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        // One adapter serves both fields, and every key release parses both texts again, so an
        // edit in either field refreshes both numbers in the choice.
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
            // A key that MyUtils treats as neither control input nor integer input is consumed on
            // press and on type, so it never reaches the field.
            if (!MyUtils.isControlInput(e) && !MyUtils.isIntegerInput(e)) {
              e.consume();
            }
          }
          
          @Override
          public void keyReleased(KeyEvent e) {
            String widthT = widthTF.getText();
            // An empty field sets the choice's width to 0, while the field itself stays empty.
            if (widthT.isEmpty()) {
              ((ExternalDimension)choice).width = 0;
            } else {
              try {
                ((ExternalDimension)choice).width = Integer.parseInt(widthT);
              } catch (NumberFormatException ex) {
                // A lone "-" is left in place so a negative number can be finished. Other text
                // that fails to parse, such as "99999999999", which is past the int range, is
                // replaced with the last stored width.
                if (!widthT.equals("-")) {
                  widthTF.setText("" + ((ExternalDimension)choice).width);
                }
              }
            }
            String heightT = heightTF.getText();
            if (heightT.isEmpty()) {
              ((ExternalDimension)choice).height = 0;
            } else {
              try {
                ((ExternalDimension)choice).height = Integer.parseInt(heightT);
              } catch (NumberFormatException ex) {
                if (!heightT.equals("-")) {
                  heightTF.setText("" + ((ExternalDimension)choice).height);
                }
              }
            }
          }
        };
        widthTF.addKeyListener(ka);
        heightTF.addKeyListener(ka);
        return new JComponent[]{widthTF, heightTF};
      }
      
      @Override
      protected void setChoiceInternal(External choice) {
        widthTF.setText("" + ((ExternalDimension)choice).width);
        heightTF.setText("" + ((ExternalDimension)choice).height);
      }
      
      @Override
      public boolean hasChanged() {
        return ((ExternalDimension)choice).width != ExternalDimension.this.width || ((ExternalDimension)choice).height != ExternalDimension.this.height;
      }
      
      @Override
      public void setEnabled(boolean enabled) {
        widthTF.setEnabled(enabled);
        heightTF.setEnabled(enabled);
      }

      @Override
      public void addMouseListener(MouseListener l) {
        widthTF.addMouseListener(l);
        heightTF.addMouseListener(l);
      }

      @Override
      public void removeMouseListener(MouseListener l) {
        widthTF.removeMouseListener(l);
        heightTF.removeMouseListener(l);
      }
    };
  }
  
  @Override
  public External clone() {
    return new ExternalDimension(width, height);
  }
  
  public String serialize() {
    return width + "x" + height;
  }
  
  public void deserialize(String s) throws DeserializationException {
    try {
      // Splits on 'x', so "640x480" gives 640 and 480. Any tokens after the second are ignored, so
      // "1x2x3" gives 1x2. A missing token or a bad number throws, and the exception is rethrown
      // as DeserializationException.
      StringTokenizer tok = new StringTokenizer(s, "x");
      width = Integer.parseInt(tok.nextToken());
      height = Integer.parseInt(tok.nextToken());
    } catch (Exception e) {
      throw new DeserializationException(this, s);
    }
  }
  
  @Override
  public String getValueFormat() {
    return "width(integer >0) x height(integer >0)";
  }
  
}
