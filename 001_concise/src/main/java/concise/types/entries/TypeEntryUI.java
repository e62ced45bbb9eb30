/*
 * Base Swing panel for type entry editors: a subclass builds its widgets in init, which the
 * constructor calls after storing oldEntry, and getTypeEntry turns the current widget state into a
 * new entry.
 */
package concise.types.entries;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

public abstract class TypeEntryUI extends JPanel {

    protected static final Insets BUTTONINSETS = new Insets(2, 2, 2, 2);
    protected static final Dimension TEXTFIELDDIM = new Dimension(85, 20);
    // entry whose values the editor starts from
    protected TypeEntry oldEntry;

    public TypeEntryUI(TypeEntry oldEntry) {
        this.oldEntry = oldEntry;
        // init runs before subclass field initializers and constructor bodies, so it may use
        // oldEntry but must not depend on them.
        init();
    }

    protected abstract void init();

    public abstract TypeEntry getTypeEntry();

    public String getQualifierName() {
        return oldEntry.getQualifierName();
    }

    public abstract void setEnabled(boolean enabled);
}
