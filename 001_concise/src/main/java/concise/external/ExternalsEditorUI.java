package concise.external;

import concise.core.ConciseException;
import concise.external.objects.ExternalColor;
import concise.external.objects.ExternalFont;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalBoolean;
import concise.external.values.ExternalDimension;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import tools.MyUtils;

/**
 * Dialog to show/edit Properties.
 */
public class ExternalsEditorUI extends JDialog {

    /**
     * Dialog was finished.
     */
    public final static int STATUS_OK = 0;
    /**
     * Dialog was cancelled.
     */
    public final static int STATUS_CANCEL = 1;
    /**
     * Status of ending this dialog. Default is cancelled (just in case the window was closed).
     */
    private int exitstatus = STATUS_CANCEL;
    /**
     * List of external panels.
     */
    private ArrayList<JComponent> values;
    /**
     * List of names for the panels.
     */
    private ArrayList<JLabel> labs;
    /**
     * Main panel.
     */
    private JPanel centerP;

    /**
     * Create an editor of a property.
     *
     * @param prop    the Properties.
     * @param pos     the position of the resulting Dialog.
     * @param maxSize maximum size of the dialog.
     * @param title   title of this dialog.
     */
    public ExternalsEditorUI(Properties prop, Point pos, Dimension maxSize, String title) {
        super.setTitle(title);
        // Modal: setVisible(true) at the end of this constructor blocks until the dialog closes,
        // so callers can read the status right after construction.
        super.setModal(true);
        super.setResizable(false);
        // create property map with Externals
        TreeMap<String, Object> pmap = new TreeMap<String, Object>();
        labs = new ArrayList<JLabel>();
        values = new ArrayList<JComponent>();
        // this is a helper to get the property names as alphabetical sorted list
        for (Object key : prop.keySet()) {
            // Keys must be Strings, otherwise ClassCastException; the TreeMap orders the rows
            // alphabetically.
            pmap.put((String) key, prop.get(key));
        }
        //now store the names and external panels.
        labs = new ArrayList<JLabel>();
        values = new ArrayList<JComponent>();
        for (String k : pmap.keySet()) {
            JLabel lab = new JLabel(k);
            labs.add(lab);
            Object obj = pmap.get(k);
            // Plain strings are edited as ExternalName, so they come back as ExternalName, not as
            // String.
            if (obj instanceof String) {
                obj = new ExternalName((String) obj);
            }
            // Names get the session's names, sorted, for their editor; without a session they use
            // the generic panel. Values that are neither String nor External throw
            // ClassCastException.
            if ((obj instanceof ExternalName) && Session.getInstance() != null) {
                values.add(ExternalName.getEditorPanel((ExternalName) obj, new TreeSet(Session.getInstance().getAllNames())));
            } else {
                values.add(External.getEditorPanel((External) obj));
            }
        }

        // build dialog
        centerP = new JPanel();
        GroupLayout layout = new GroupLayout(centerP);
        centerP.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup horz = layout.createSequentialGroup();

        GroupLayout.ParallelGroup horz2 = layout.createParallelGroup();
        // Two columns: labels first, then editors.
        for (JLabel l : labs) {
            horz2.addComponent(l);
        }
        horz.addGroup(horz2);

        GroupLayout.ParallelGroup horz3 = layout.createParallelGroup();
        for (JComponent c : values) {
            horz3.addComponent(c);
        }
        horz.addGroup(horz3);
        layout.setHorizontalGroup(horz);

        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // labs and values share indices, and each row aligns its label and editor on their
        // baseline.
        for (int i = 0; i < labs.size(); i++) {
            GroupLayout.ParallelGroup vert = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            vert.addComponent(labs.get(i));
            vert.addComponent(values.get(i));
            vertical.addGroup(vert);
        }
        layout.setVerticalGroup(vertical);
        this.setLayout(new BorderLayout());

        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        ActionListener al = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The action command carries the status constant as text. Closing the window
                // instead leaves STATUS_CANCEL.
                exitstatus = Integer.parseInt(e.getActionCommand());
                close();
            }
        };
        JButton addB = new JButton("Finished");
        addB.addActionListener(al);
        addB.setActionCommand(STATUS_OK + "");
        buttonP.add(addB);
        buttonP.add(new JLabel("  "));
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(al);
        cancelB.setActionCommand(STATUS_CANCEL + "");
        buttonP.add(cancelB);
        buttonP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        borderP2.add(buttonP);

        setLayout(new BorderLayout(5, 5));
        JScrollPane pane = new JScrollPane(centerP);
        pane.getVerticalScrollBar().setUnitIncrement(16);
        add(pane, BorderLayout.CENTER);
        add(borderP2, BorderLayout.SOUTH);
        pack();

        // position of the dialog --- into maxSize and at pos
        Dimension size = getSize();
        if (maxSize != null) {
            int w = size.width, h = size.height, wm = maxSize.width, hm = maxSize.height;
            // Clamp to maxSize. When one side is clipped, the other gets 18 pixels extra for the
            // scroll bar, e.g. packed 300x600 with max 500x400 becomes 318x400.
            size = new Dimension(Math.min(wm, hm > h ? w : w + 18), Math.min(hm, wm > w ? h : h + 18));
            setSize(size);
        }
        if (pos == null) {
            Dimension d = MyUtils.getScreenSize();
            // Without a position the dialog is centred on the screen.
            pos = new Point((d.width / 2), (d.height / 2));
        }
        // pos marks the dialog's centre; e.g. centre (500,500) with size 318x400 puts the corner
        // at (341,300).
        pos = new Point(pos.x - size.width / 2, pos.y - size.height / 2);
        setLocation(pos);
        setVisible(true);
    }

    /**
     * Get the whole Property (note that this will not contain the same values as there are more external panels than Externals),
     * but all changed Externals.
     *
     * @return current Properties.
     */
    public Properties getProperty() {
        return getProperty(false);
    }

    /**
     * Get the Property, that contains the changed Externals.
     *
     * @return changed Properties.
     */
    public Properties getChangedProperty() {
        return getProperty(true);
    }

    /**
     * Get the Property.
     *
     * @param onlyChanged only consider Externals that have changed, all if false.
     * @return changed Properties.
     */
    public Properties getProperty(boolean onlyChanged) {
        TreeMap<String, Object> pmap = new TreeMap<String, Object>();
        for (int i = 0; i < labs.size(); i++) {
            String key = labs.get(i).getText();
            // Every editor panel is expected to be an ExternalUI, otherwise ClassCastException.
            ExternalUI ui = (ExternalUI) values.get(i);
            if (!onlyChanged || (onlyChanged && ui.hasChanged())) {
                // Values are Externals, not Strings, so Properties.getProperty returns null for
                // them; read them with get.
                pmap.put(key, ui.getChoice());
            }
        }
        Properties prop = new Properties();
        prop.putAll(pmap);
        return prop;
    }

    /**
     * Close this dialog.
     */
    public void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Get the exiting status.
     *
     * @return STATUS_CANCEL or STATUS_OK.
     */
    public int getStatus() {
        return exitstatus;
    }

    /* **************** static methods ************************ */
    /**
     * Convenience method for changing a property.
     *
     * @param oldProps the properties to edit.
     * @param pos      the location of the dialog.
     * @param maxSize  maximal size of the dialog.
     * @param title    title of the dialog
     * @return the changed properties or null if cancelled.
     */
    public static Properties editAndReturnChanged(Properties oldProps, Point pos, Dimension maxSize, String title) {
        ExternalsEditorUI ed = new ExternalsEditorUI(oldProps, pos, maxSize, title);
        // The status is final here because the modal constructor returns only after the dialog is
        // closed.
        if (ed.getStatus() == STATUS_CANCEL) {
            return null;
        }
        return ed.getChangedProperty();
    }

    /**
     * Convenience method for changing a property.
     *
     * @param oldProps the properties to edit.
     * @param pos      the location of the dialog.
     * @param maxSize  maximal size of the dialog.
     * @param title    title of the dialog
     * @return all properties or null if cancelled.
     */
    public static Properties editAndReturnAll(Properties oldProps, Point pos, Dimension maxSize, String title) {
        ExternalsEditorUI ed = new ExternalsEditorUI(oldProps, pos, maxSize, title);
        if (ed.getStatus() == STATUS_CANCEL) {
            return null;
        }
        return ed.getProperty();
    }

    /**
     * Test method for this class.
     *
     * @param args called arguments.
     */
    public static void main(String[] args) {
        // test this dialog.
        try {
            // A session is created first so the name editors receive the session's names.
            Session.newInstance("SampleSession", "sampleuser", "ttt");
            ExternalColor c = new ExternalColor(Color.BLUE);
            ExternalColor c2 = new ExternalColor(Color.RED);
            Properties prop = new Properties();
            prop.put("Background", c);
            prop.put("ForeGround", c2);
            prop.put("Blb", "bba");
            prop.put("B3lb", "bba");
            prop.put("B3lbdd", "bba");
            prop.put("xxx", "bba");
            prop.put("Font", new ExternalFont());
            prop.put("String", new ExternalName("BLALAL"));
            prop.put("Boolean", new ExternalBoolean(true));
            prop.put("Dimension", new ExternalDimension(20, 400));
            prop.put("Integer", new ExternalInteger(22));
            prop.put("Double", new ExternalDouble(4.6));
            prop.put("Timer", new ExternalDouble(30000.0));
            ExternalsEditorUI.editAndReturnChanged(prop, new Point(500, 500), new Dimension(500, 400), "Test");
        } catch (ConciseException ex) {
            ex.printStackTrace();
        }
    }
}
