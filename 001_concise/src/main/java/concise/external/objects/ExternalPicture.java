/*
 * Holds a picture as nothing but a file path, and turns that path into an image on demand. The
 * path is the whole state for equality, hashing, cloning, Externalizable I/O and the string form
 * from serialize. The decoded image is cached in bi and is built only when toImage is called. Both
 * the editor's key handler and deserialize replace the path and drop the cached image, so the next
 * toImage reads the new file.
 */
package concise.external.objects;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.ExternalVisualObject;
import concise.external.UniqueExternal;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Dies ist für eine Bilddatei. Momentan speichert die Klasse nur den Dateipfad
 * dieser. Design-Entscheidung:
 *      representation: of the File is only the pathedFileName
 *      edit: The edit requires an UI that edits the Filename
 */
public class ExternalPicture extends UniqueExternal implements ExternalVisualObject{
    /**
     * Evaluated once when the class is initialized, passing the class and its short tag "pic" to
     * the registry; the field keeps only the returned flag.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalPicture.class, "pic");
    
    private String pathedFileName;
    /**
     * Cached result of toImage; null means the image has to be read again from pathedFileName.
     */
    private BufferedImage bi;
    private boolean loadError;
    
    public ExternalPicture(){
        pathedFileName = "";
        loadError = false;
    }
    
    public ExternalPicture(String pathedFileName){
        this.pathedFileName = pathedFileName;
        loadError = false;
    }
    
    public String get(){
        return pathedFileName;
    }

    public Object getObject() {
        return get();
    }

    @Override
    public boolean equals(Object o){
        // Accepts either another picture or a bare String, comparing paths only in both cases, so
        // a picture equals the text of its own path.
        if(o instanceof ExternalPicture)
            return ((ExternalPicture) o).pathedFileName.equals(pathedFileName);
        if(o instanceof String)
            return ((String) o).equals(pathedFileName);
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Consistent with equals for pairs of pictures: 97 * 7 = 679 plus the path's hash, or 679
        // alone for a null path.
        hash = 97 * hash + (this.pathedFileName != null ? this.pathedFileName.hashCode() : 0);
        return hash;
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // Only the path is written; the image is never part of the stream.
        out.writeObject(pathedFileName);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        pathedFileName = (String) in.readObject();
    }
    
    public String toString() {
        return pathedFileName;
    }
    
    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            private JTextField tf;
            
            protected JComponent[] init() {
                tf = new JTextField(pathedFileName);
                tf.addKeyListener(new KeyAdapter() {
                    // Copies the field text into the edited object on each key release and clears
                    // its cache, so edits take effect at once and toImage reloads.
                    public void keyReleased(KeyEvent e) {
                        ((ExternalPicture)choice).pathedFileName = tf.getText();
                        ((ExternalPicture)choice).bi = null;
                    }
                });
                return new JComponent[]{tf};
            }
            
            protected void setChoiceInternal(External choice) {
                tf.setText(((ExternalPicture)choice).pathedFileName);
            }
            
            public boolean hasChanged() {
                // Compares the edited object's path with the path of the picture that built this
                // editor.
                return !((ExternalPicture)choice).pathedFileName.equals(pathedFileName);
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
        // The copy starts with no cached image and reads its file on its first toImage call.
        return new ExternalPicture(pathedFileName);
    }
    
    public String serialize(){
        return pathedFileName;
    }
    public void deserialize(String s) {
        pathedFileName = s;
        bi = null;
    }

    public Image toImage(int imageHeight) {
        if(bi == null || loadError){
            File f = new File(pathedFileName);
            try {
                // ImageIO.read returns null when no installed reader handles the file; bi then
                // stays null, null is returned, and the next call tries again.
                bi = ImageIO.read(f);
            } catch (IOException ex) {
                // On an I/O failure, a 150 by 30 RGB image showing the error text takes the
                // picture's place. It is cached like a real image, so the file is not read again
                // until the path changes.
                bi = new BufferedImage(150, 30, BufferedImage.TYPE_INT_RGB);
                Graphics g = bi.getGraphics();
                g.drawString("Error loading image:", 0, 15);
                g.drawString(""+ex.getMessage(), 0, 30);
            }
        }
        return bi;
    }

    public String getValueFormat() {
        return "pathedFileName(string)";
    }
}
