/*
 * Stores a color as one packed RGB int and converts it on demand into java.awt Color objects, an
 * "r,g,b" text form, a bevelled square swatch image and a clickable swatch editor. Binary
 * externalization writes the int directly, while the text form keeps only the red, green and blue
 * parts. The editor opens a color chooser on click and writes the picked color into the edited
 * object. It also inverts the swatch border while the pointer is over it.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.ExternalVisualObject;
import concise.external.UniqueExternal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wrapper for a color.
 */
public class ExternalColor extends UniqueExternal implements ExternalVisualObject{
    /**
     * Registers the class under the code "col" when it is first initialised.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalColor.class, "col");

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty instance. This shall be only used by the registry.
     */
    public ExternalColor(){
        // Registry instances start as opaque black.
        super(); rgb = Color.BLACK.getRGB();
    }

    /**
     * Creates an instance.
     * @param c color of the RGB
     */
    public ExternalColor(Color c){
        super(); rgb = c.getRGB();
    }

    /**
     * Creates an instance.
     * @param rgb
     */
    public ExternalColor(int rgb){
        super(); this.rgb = rgb;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public Object getObject() {
        return get();
    }

    public Color get(){
        // The single-int Color constructor ignores the top byte and makes the result fully opaque.
        return new Color(rgb);
    }

    @Override
    public boolean equals(Object o){
        if (o instanceof ExternalColor)
            return ((ExternalColor)o).rgb == rgb;
        // Compares against the Color's full packed value, alpha byte included.
        if (o instanceof Color)
            return ((Color)o).getRGB() == rgb;
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes the packed value in directly, so equal rgb values give equal hashes, as equals
        // requires.
        hash = 37 * hash + this.rgb;
        return hash;
    }

    private int rgb;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public String toString(){
        Color c = get();
        // For opaque red this gives "R:255,G:0,B:0".
        return "R:"+c.getRed()+",G:"+c.getGreen()+",B:"+c.getBlue();
    }

    /** {@inheritDoc} */
    public Image toImage(int imageHeight) {
        return toImage(imageHeight, false);
    }

    /**
     * Converts the color and size with a special border into an image.
     * @param imageHeight height of the image in pixels.
     * @param invertBorder if true the border colors are inverted.
     * @return
     */
    public Image toImage(int imageHeight, boolean invertBorder) {//returns the image of the current RGB
        // The image is square with side imageHeight, which must be positive for BufferedImage.
        int w = imageHeight, h = imageHeight;
        Image im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D)im.getGraphics();
        g.setColor(get());
        g.fillRect(0, 0, w, h);
        // Top and left edges are drawn light and bottom and right edges dark for a raised look.
        // invertBorder swaps the two colors, and the editor uses that while the pointer is inside.
        if (invertBorder)
            g.setColor(Color.BLACK);
        else
            g.setColor(Color.WHITE);
        g.drawLine(0, 0, w, 0);
        g.drawLine(0, 0, 0, h);
        if (invertBorder)
            g.setColor(Color.WHITE);
        else
            g.setColor(Color.BLACK);
        // These edges are offset by one pixel so they fall on the last row and column inside the
        // image.
        g.drawLine(w-1, 1, w-1, h-1);
        g.drawLine(0, h-1, w-1, h-1);
        // Releases the Graphics obtained from the image once drawing is done.
        g.dispose();
        return im;
    }

    public void writeExternal(ObjectOutput out) throws IOException{
        out.writeInt(rgb);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
        rgb = in.readInt();
    }

    //EDITOR

    /** {@inheritDoc} */
    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            /** {@inheritDoc} */
            protected JComponent[] init() {
                // The editor starts enabled, with the pointer assumed to be outside.
                enabled=true; inside=false;
                pan = new JPanel() {
                    @Override
                    protected void paintComponent(Graphics g) {
                        super.paintComponent(g);
                        // Draws the edited object's swatch at the panel's current height, so the
                        // panel shows the latest choice and hover state on every repaint.
                        g.drawImage(((ExternalColor)choice).toImage(getSize().height, inside), 0, 0, this);
                    }
                };
                final ExternalUI parent = this;
                pan.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (enabled) {
                            // Opens the chooser seeded with the current color; a null result means
                            // the dialog was cancelled, and the choice is left as it was.
                            Color newColor = JColorChooser.showDialog(parent, "Choose color", ((ExternalColor)choice).get());
                            if (newColor != null) {
                                ((ExternalColor)choice).rgb = newColor.getRGB();
                                pan.repaint();
                            }
                        }
                    }
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        if (enabled) {
                            inside=true; pan.repaint();
                        }
                    }
                    @Override
                    public void mouseExited(MouseEvent e) {
                        if (enabled) {
                            inside=false; pan.repaint();
                        }
                    }
                });
                pan.addMouseMotionListener(new MouseMotionAdapter() {
                    @Override
                    public void mouseMoved(MouseEvent e) {
                        // Moving inside the panel also marks the pointer as inside, repainting
                        // only when that flag actually changes.
                        if (enabled) {
                            if (!inside) {
                                inside=true; pan.repaint();
                            }
                        }
                    }
                });
                return new JComponent[] {pan};
            }

            /** {@inheritDoc} */
            protected void setChoiceInternal(External choice) {
                pan.repaint();
            }

            /** {@inheritDoc} */
            public boolean hasChanged() {
                // Compares the edited object's packed value with this object's value.
                return ((ExternalColor)choice).rgb != rgb;
            }

            /** {@inheritDoc} */
            public void setEnabled(boolean enabled) {
                // Only flips the flag that the mouse handlers check; the panel itself is not
                // disabled.
                this.enabled = enabled;
            }

            /** {@inheritDoc} */
            public void addMouseListener(MouseListener l){
                pan.addMouseListener(l);
            }

            /** {@inheritDoc} */
            public void removeMouseListener(MouseListener l){
                pan.removeMouseListener(l);
            }

            private JPanel pan;
            private boolean inside, enabled;
        };
    }

    @Override
    public External clone() {
        return new ExternalColor(rgb);
    }

    //SERIALIZATION:

    /** {@inheritDoc} */
    public String serialize(){
        Color c = get();
        // Alpha is dropped, so opaque blue serializes as "0,0,255".
        return c.getRed()+","+c.getGreen()+","+c.getBlue();
    }

    /** {@inheritDoc} */
    public void deserialize(String s) throws DeserializationException{
        // A missing token, non-numeric text or an out-of-range component all end in the catch and
        // are reported as a DeserializationException, leaving rgb unchanged.
        try {
            StringTokenizer tok = new StringTokenizer(s, ",");
            int r = Integer.parseInt(tok.nextToken());
            int g = Integer.parseInt(tok.nextToken());
            int b = Integer.parseInt(tok.nextToken());
            // The three-int Color constructor rejects components outside 0 to 255 and sets full
            // opacity.
            Color c = new Color(r,g,b);
            rgb = c.getRGB();
        } catch (Exception e) {
            throw new DeserializationException(this, s);
        }
    }

    @Override
    public String getValueFormat() {
        return "red(integer 0-255),green(integer 0-255),blue(integer 0-255)";
    }
}
