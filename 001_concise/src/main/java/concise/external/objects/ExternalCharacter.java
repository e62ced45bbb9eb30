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

import tools.MyUtils;

/**
 * Wrapper for a character.
 * Does not support escaped strings. For ase escaped string see {@link ExternalEscapedCharacter}.
 */
public class ExternalCharacter extends UniqueExternal implements ExternalCharSequence{
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalCharacter.class, "chr");

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty instance. This shall be only used by the registry.
     */
    public ExternalCharacter(){
        super(); s = ' ';
    }

    /**
     * Creates an instance.
     * @param s
     */
    public ExternalCharacter(char s){
        super(); this.s = s;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public Object getObject() {
        return get();
    }

    public char get(){
        return s;
    }

    @Override
    public boolean equals(Object o){
        if (o instanceof ExternalCharacter)
            return ((ExternalCharacter)o).s == s;
        if (o instanceof Character)
            return ((Character)o).charValue() == s;
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + this.s;
        return hash;
    }

    private char s;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public void writeExternal(ObjectOutput out) throws IOException{
        out.writeChar(s);
    }

    /** {@inheritDoc} */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
        s = in.readChar();
    }

    public String toString(){
        return ""+s;
    }

    //EDITOR

    /** {@inheritDoc} */
    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            /** {@inheritDoc} */
            protected JComponent[] init() {
                tf = new JTextField();
                tf.setText(""+s);
                tf.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {check(e);}

                    @Override
                    public void keyTyped(KeyEvent e) {check(e);}

                    private void check(KeyEvent e) {//checks if the key is not a character
                        if (!(MyUtils.isControlInput(e) || e.getKeyChar() != KeyEvent.CHAR_UNDEFINED))
                            e.consume();
                    }

                    @Override
                    public void keyReleased(KeyEvent e) {
                        String t = tf.getText();
                        ((ExternalCharacter)choice).s = t.isEmpty() ? '\u0000':t.charAt(0);
                    }
                });
                return new JComponent[] {tf};
            }

            /** {@inheritDoc} */
            protected void setChoiceInternal(External choice) {
                tf.setText(""+((ExternalCharacter)choice).s);
            }

            /** {@inheritDoc} */
            public boolean hasChanged() {
                return ((ExternalCharacter)choice).s != s;
            }

            /** {@inheritDoc} */
            public void setEnabled(boolean enabled) {
                tf.setEnabled(enabled);
            }

            /** {@inheritDoc} */
            public void addMouseListener(MouseListener l){
                tf.addMouseListener(l);
            }

            /** {@inheritDoc} */
            public void removeMouseListener(MouseListener l){
                tf.removeMouseListener(l);
            }

            private JTextField tf;
        };
    }

    @Override
    public External clone() {
        return new ExternalCharacter(s);
    }

    //SERIALIZATION:

    /** {@inheritDoc} */
    public String serialize(){
        return ""+s;
    }

    /** {@inheritDoc} */
    public void deserialize(String s){
        this.s = s.charAt(0);
    }

    @Override
    public String getValueFormat() {
        return "char(character)";
    }
}
