/*
 * Holds one boolean as a mutable external value. The value is registered under "bol", can be
 * copied from another instance or a Boolean, is stored in binary object streams, is turned into
 * text and back, and is edited with a Swing check box. The editor from getEditorP writes into the
 * ExternalUI's choice object, not into this instance, and hasChanged compares that choice with
 * this value. toString and serialize produce the same text, "true" or "false".
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ExternalBoolean extends MutableExternal {
  /**
   * Registration runs when the class is initialized; the field only keeps the boolean returned by
   * register.
   */
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalBoolean.class, "bol");
  
  private boolean b;
  
  public ExternalBoolean() {
    // A new value with no argument starts as true, not false.
    b = true;
  }
  
  public ExternalBoolean(boolean b) {
    this.b = b;
  }
  
  public boolean get() {
    return b;
  }
  
  public boolean isTrue() {
    return b;
  }
  
  @Override
  public Object getObject() {
    return get();
  }
  
  @Override
  public boolean changeValue(Object o) {
    // Any other argument type leaves b unchanged and returns false; null also fails the instanceof
    // checks, so it ends up there too.
    if (o instanceof ExternalBoolean) {
      b = ((ExternalBoolean)o).b;
      return true;
    }
    if (o instanceof Boolean) {
      b = (Boolean)o;
      return true;
    }
    return false;
  }
  
  @Override
  public String toString() {
    return "" + b;
  }
  
  /**
   * Writes exactly one boolean, which readExternal reads back, so the two methods must stay in
   * step.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeBoolean(b);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    b = in.readBoolean();
  }
  
  @Override
  protected ExternalUI getEditorP() {
    return new ExternalUI(this){
      JCheckBox cb;
      
      @Override
      protected JComponent[] init() {
        cb = new JCheckBox("true");
        Font f = cb.getFont();
        cb.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        // The check box shows the choice's value, which may differ from this instance once edits
        // begin.
        cb.setSelected(((ExternalBoolean)choice).b);
        // Each click copies the selection straight into the choice, so this instance keeps its old
        // value until a caller copies the choice back.
        cb.addActionListener(new ActionListener(){
          @Override
          public void actionPerformed(ActionEvent e) {
            ((ExternalBoolean)choice).b = cb.isSelected();
          }
        });
        return new JComponent[]{cb};
      }
      
      @Override
      protected void setChoiceInternal(External choice) {
        cb.setSelected(((ExternalBoolean)choice).b);
      }
      
      // True only when the edited choice differs from the instance that created this editor,
      // ExternalBoolean.this.
      @Override
      public boolean hasChanged() {
        return ((ExternalBoolean)choice).b != ExternalBoolean.this.b;
      }
      
      @Override
      public void setEnabled(boolean enabled) {
        cb.setEnabled(enabled);
      }

      @Override
      public void addMouseListener(MouseListener l) {
        cb.addMouseListener(l);
      }

      @Override
      public void removeMouseListener(MouseListener l) {
        cb.removeMouseListener(l);
      }
    };
  }
  
  @Override
  public External clone() {
    return new ExternalBoolean(b);
  }
  
  public String serialize() {
    return ""+b;
  }
  
  public void deserialize(String s) throws DeserializationException {
    try {
      // Boolean.parseBoolean returns true only for "true" in any letter case; any other text,
      // including null, gives false.
      b = Boolean.parseBoolean(s);
    } catch (Exception e) {
      throw new DeserializationException(this, s);
    }
  }
  
  @Override
  public String getValueFormat() {
    return "decision(true or false)";
  }
  
}
