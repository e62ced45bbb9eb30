/*
 * Keeps three combo boxes in step with a session. fill reloads each box from the session's name
 * lists and current values. changed applies the user's pick to the session, refills the boxes and
 * notifies the registered listeners. The filling flag matters because removeAllItems and addItem
 * make a box fire its own action events, which would otherwise reach changed as new user choices.
 */
package concise.session;

import concise.core.ConciseException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows and switches the current language, authority and type system of a session. The names
 * are those of the current language. Every successful change fires an ActionEvent.
 */
public class SessionSettingSelector extends JPanel {

    private final Session sess;
    private final JComboBox<String> langCB = new JComboBox<>();
    private final JComboBox<String> authCB = new JComboBox<>();
    private final JComboBox<String> typeSystemCB = new JComboBox<>();
    /**
     * Listeners hear only about changes the session accepted; a rejected change notifies nobody.
     */
    private final ArrayList<ActionListener> listeners = new ArrayList<>();
    // true while the boxes are refilled, so that their own events are not taken as changes
    private boolean filling;

    public SessionSettingSelector(Session sess) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.sess = sess;
        add(new JLabel("Language:"));
        add(langCB);
        add(new JLabel("Authority:"));
        add(authCB);
        add(new JLabel("Type system:"));
        add(typeSystemCB);
        fill();
        // The listener is attached after the first fill, so the initial loading of the boxes never
        // reaches changed.
        ActionListener al = e -> changed(e.getSource());
        langCB.addActionListener(al);
        authCB.addActionListener(al);
        typeSystemCB.addActionListener(al);
    }

    public void setEnableLanguageSelection(boolean enable) {
        langCB.setEnabled(enable);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    private void fill() {
        filling = true;
        fill(langCB, sess.getAllLangNames(), sess.getCurrentLangName());
        fill(authCB, sess.getAllAuthNames(), sess.getCurrentAuthName());
        fill(typeSystemCB, sess.getAllTypeSystemNames(), sess.getCurrentTypeSystemName());
        filling = false;
    }

    private static void fill(JComboBox<String> cb, Collection<String> names, String current) {
        cb.removeAllItems();
        for (String name : names) {
            cb.addItem(name);
        }
        // A current name missing from the list is appended, so the box can still show it as
        // selected.
        if (current != null && !names.contains(current)) {
            cb.addItem(current);
        }
        cb.setSelectedItem(current);
    }

    private void changed(Object source) {
        // While a box is being emptied its selection can be null; that event and any event during
        // filling are ignored.
        String name = (String) ((JComboBox<?>) source).getSelectedItem();
        if (filling || name == null) {
            return;
        }
        try {
            if (source == langCB) {
                // The name is resolved in the current language, because the boxes show names in
                // that language. An unknown name becomes an exception, so the same error path
                // handles it.
                Integer langId = sess.getLangId(name, sess.getCurrentLangId());
                if (langId == null) {
                    throw new ConciseException("The language '" + name + "' is unknown");
                }
                sess.setCurrentLangId(langId);
            } else if (source == authCB) {
                sess.setCurrentAuth(name);
            } else {
                sess.setCurrentTypeSystem(name);
            }
        } catch (ConciseException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Session setting not changed", JOptionPane.ERROR_MESSAGE);
            // Refilling puts every box back to the session's actual settings, undoing the user's
            // rejected pick on screen.
            fill();
            return;
        }
        // The names are shown in the (new) current language.
        fill();
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "sessionSettingChanged");
        for (ActionListener l : listeners) {
            l.actionPerformed(ev);
        }
    }
}
