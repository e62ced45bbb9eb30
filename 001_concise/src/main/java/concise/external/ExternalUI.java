package concise.external;

import java.awt.event.MouseListener;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import tools.MyUtils;

/**
 * Pane to choose from several possible external values.
 */
public abstract class ExternalUI extends JPanel {
    /**
     * Current choice of the Property.
     */
    protected External choice;

    /**
     * Create a JPanel to choose values from.
     * Depending on the given External, only values belonging to the same class are valid for this action.
     * The class is determined from the given value.
     *
     * @param def the external giving the class.
     */
    public ExternalUI(External def) {
        // choice refers to the clone, not to def. A null def throws NullPointerException.
        this.choice = def.clone();
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        // init runs inside this constructor, before subclass field initialisers have run, so it
        // must not depend on them.
        JComponent[] comps = init();
        // All components are laid out as one row.
        MyUtils.addComps(layout, new JComponent[][]{comps});
    }

    /**
     * Initialise the components of this JPanel and return them.
     *
     * @return the array of components to place in this panel.
     */
    protected abstract JComponent[] init();

    /**
     * Get the current External to the Property.
     *
     * @return current External.
     */
    public External getChoice() {
        return choice;
    }

    /**
     * Set this value provided it is consistent with the already existing value.
     *
     * @param choice the External.
     */
    public void setChoice(External choice) {
        // Only the exact same class is accepted. A different class, even a subclass, is silently
        // ignored and the components stay untouched.
        if (this.choice == null || this.choice.getClass().equals(choice.getClass())) {
            this.choice = choice;
            setChoiceInternal(choice);
        }
    }

    /**
     * Set the internal choice, e.g. by updating the components.
     *
     * @param choice the external giving the new value.
     */
    protected abstract void setChoiceInternal(External choice);

    /**
     * Check, if the value has changed.
     *
     * @return true if the stored value has changed.
     */
    abstract public boolean hasChanged();

    @Override
    public abstract void setEnabled(boolean enabled);

    @Override
    public abstract void addMouseListener(MouseListener listener);

    @Override
    public abstract void removeMouseListener(MouseListener listener);
}
