/*
 * Wraps a single string as a registered external value with a text-field editor. The string is the
 * whole state: it decides equality and hashing, is written unchanged by writeExternal and
 * serialize, and is replaced by readExternal, by deserialize and by each key release in the
 * editor.
 */
package concise.external.objects;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;
import concise.external.interfaces.ExternalCharSequence;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ExternalUniqueString extends UniqueExternal  implements ExternalCharSequence{
    /**
     * Runs at class initialization, handing the class and the tag "ust" to the registry.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalUniqueString.class, "ust");
    
    private String s;
    
    public ExternalUniqueString(){
        s = "";
    }
    
    public ExternalUniqueString(String s){
        this.s = s;
    }
    
    public String get(){
        return s;
    }

    public Object getObject(){
        return get();
    }

    @Override
    public boolean equals(Object o){
        // Equal to another wrapper or to a bare String that holds the same characters.
        if(o instanceof ExternalUniqueString)
            return ((ExternalUniqueString) o).s.equals(s);
        if(o instanceof String)
            return ((String) o).equals(s);
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // 97 * 7 = 679 plus the string's hash; for "a" that is 679 + 97 = 776.
        hash = 97 * hash + (this.s != null ? this.s.hashCode() : 0);
        return hash;
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(s);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        s = (String) in.readObject();
    }
    
    public String toString() {
        return s;
    }
    
    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            private JTextField tf;
    
            protected JComponent[] init() {
                tf = new JTextField(s);
                tf.addKeyListener(new KeyAdapter() {
                    // Writes the field text into the edited object after every key release, so the
                    // value follows typing without a confirm step.
                    public void keyReleased(KeyEvent e) {
                        ((ExternalUniqueString)choice).s = tf.getText();
                    }
                });
                return new JComponent[]{tf};
            }
            
            protected void setChoiceInternal(External choice) {
                tf.setText(""+((ExternalUniqueString)choice).s);
            }
            
            public boolean hasChanged() {
                // True once the edited object's text differs from the text of the string that
                // built this editor.
                return !((ExternalUniqueString)choice).s.equals(s);
            }
            
            public void setEnabled(boolean enabled) {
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
    
    public External clone() {
        return new ExternalUniqueString(s);
    }
    
    public String serialize(){
        // Returned verbatim with no escaping or quoting; deserialize takes the text back as it is.
        return s;
    }
    public void deserialize(String s) {
        this.s = s;
    }
    
    public String getValueFormat() {
        return "uniqueString(string)";
    }
}
