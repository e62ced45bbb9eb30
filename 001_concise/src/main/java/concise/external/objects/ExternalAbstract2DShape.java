/*
 * Represents one of four named 2D shapes by its name string and turns that name into a java.awt
 * Shape for given bounds. Equality, hashing, binary externalization, text serialization and the
 * combo-box editor all read and write that same name string. So a name outside shapeNames is
 * accepted by deserialize and readExternal and then drawn as the diamond that createShape falls
 * back to. The four constants are shared prototypes, and clone returns a fresh instance with the
 * same name.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * This class is an abstract 2D shape.
 */
public class ExternalAbstract2DShape extends UniqueExternal{
    /**
     * Registers the class under the code "sha" when it is first initialised.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalAbstract2DShape.class, "sha");

    /** Shape identifiers:*/
    public static final String  SHAPE_RECTANGLE="rectangle", SHAPE_ROUND_RECTANGLE="round rectangle",
            SHAPE_OVAL="oval", SHAPE_ASTERIX="asterix";
    /**
     * The order here is the order the editor's combo box offers.
     */
    public static final String[] shapeNames = {SHAPE_RECTANGLE, SHAPE_ROUND_RECTANGLE, SHAPE_OVAL, SHAPE_ASTERIX};

    /** Shape instances:*/
    public static final ExternalAbstract2DShape RECTANGLE = new ExternalAbstract2DShape(SHAPE_RECTANGLE),
            ROUND_RECTANGLE = new ExternalAbstract2DShape(SHAPE_ROUND_RECTANGLE),
            OVAL = new ExternalAbstract2DShape(SHAPE_OVAL), ASTERIX = new ExternalAbstract2DShape(SHAPE_ASTERIX);

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an instance. This shall be only used by the registry.
     */
    public ExternalAbstract2DShape() {
        // Defaults to rectangle so that a registry-created instance is usable before deserialize
        // or readExternal sets the name.
        name = SHAPE_RECTANGLE;
    }

    /**
     * Creates an instance.
     * @param name name of the shape
     */
    private ExternalAbstract2DShape(String name){
        this.name = name;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**{@inheritDoc} */
    public Object getObject() {
        return get();
    }

    /**
     * Creates an instance of the shape as described by this object.
     * @param x x coordinate of the top-left corner of the shape.
     * @param y y coordinate of the top-left corner of the shape.
     * @param width width of the shape in pixels.
     * @param height height of the shape in pixels.
     * @return shape with the given coordinates.
     */
    public Shape createShape(double x, double y, double width, double height){
        // Each name is tested in turn; any name that matches none of the first three falls through
        // to the diamond below.
        if (name.equals(SHAPE_RECTANGLE))
            return new Rectangle2D.Double(x, y, width, height);
        // Corner arcs are fixed at 5 by 5 pixels whatever the size of the shape.
        if (name.equals(SHAPE_ROUND_RECTANGLE))
            return new RoundRectangle2D.Double(x, y, width, height, 5, 5);
        if (name.equals(SHAPE_OVAL))
            return new Ellipse2D.Double(x, y, width, height);
        Path2D.Double path = new Path2D.Double();
        // Grows the bounds by 2 pixels on every side, then joins the midpoints of the four edges
        // into a diamond. For x=0, y=0, width=10, height=10 the bounds become -2,-2,14,14 and the
        // points are (5,-2), (12,5), (5,12), (-2,5).
        x-=2; y-=2; width+=4; height+=4;
        path.moveTo(x+width/2, y);
        path.lineTo(x+width, y+height/2);
        path.lineTo(x+width/2, y+height);
        path.lineTo(x, y+height/2);
        path.lineTo(x+width/2, y);
        return path;
    }

    //LOCAL:

    private String name;

    public String get(){
        return name;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o){
        // Equality is by name only, consistent with hashCode, which also hashes just the name.
        if (o instanceof ExternalAbstract2DShape)
            return ((ExternalAbstract2DShape)o).name.equals(name);
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    /** {@inheritDoc} */
    public String toString(){
        return name;
    }

    /** {@inheritDoc} */
    public void writeExternal(ObjectOutput out) throws IOException{
        // Writes the name as a single object; readExternal reads it back in the same order and
        // casts it to String.
        out.writeObject(name);
    }

    /** {@inheritDoc} */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
        name = (String)in.readObject();
    }

    //EDITOR:

    /** {@inheritDoc} */
    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            /** {@inheritDoc} */
            protected JComponent[] init() {
                // The combo box starts on this object's name, and each selection writes straight
                // into the name of the edited object held in choice.
                cb = new JComboBox(shapeNames);
                cb.setSelectedItem(name);
                cb.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ((ExternalAbstract2DShape)choice).name = (String)cb.getSelectedItem();
                    }
                });
                return new JComponent[] {cb};
            }
            /** {@inheritDoc} */
            protected void setChoiceInternal(External choice) {
                cb.setSelectedItem(((ExternalAbstract2DShape)choice).name);
            }
            /** {@inheritDoc} */
            public boolean hasChanged() {
                // Compares the edited object's name with this object's name, so picking the
                // original entry again reports no change.
                return !((ExternalAbstract2DShape)choice).name.equals(name);
            }
            /** {@inheritDoc} */
            public void setEnabled(boolean enabled) {
                cb.setEnabled(enabled);
            }
            /** {@inheritDoc} */
            public void addMouseListener(MouseListener l){
                cb.addMouseListener(l);
            }
            /** {@inheritDoc} */
            public void removeMouseListener(MouseListener l){
                cb.removeMouseListener(l);
            }
            private JComboBox cb;
        };
    }

    @Override
    public External clone() {
        return new ExternalAbstract2DShape(name);
    }

    /** {@inheritDoc} */
    public String serialize() {
        // The text form is the bare name, such as "oval"; deserialize stores whatever string it
        // gets without checking it against shapeNames.
        return name;
    }

    /** {@inheritDoc} */
    public void deserialize(String s) throws DeserializationException {
        name = s;
    }

    @Override
    public String getValueFormat() {
        return "shapeName(string)";
    }
}
