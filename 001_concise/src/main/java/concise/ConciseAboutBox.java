/*
 * Builds a modal dialog from the application's resource map. It shows a bold title line, then one
 * line for each resource entry that has a real value, and a right-aligned Close button. Close is
 * also the default button, so Enter closes the dialog.
 */
package concise;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Modal about dialog of Help > About. Title, version, vendor, home page and description come
 * from the application's resources (Application.title etc.); missing ones (also the framework's
 * "[... not specified]" defaults) are left out.
 */
public class ConciseAboutBox extends JDialog {

    /**
     * Each pair holds the shown label and the resource key. The description's label is empty, so
     * its line starts with the single joining space added below.
     */
    private static final String[][] ENTRIES = {
        {"Version:", "Application.version"},
        {"Vendor:", "Application.vendor"},
        {"Homepage:", "Application.homepage"},
        {"", "Application.description"}};

    public ConciseAboutBox(Frame parent) {
        super(parent, true);
        // Resources are looked up for this class, and the Application.* keys resolve through that
        // resource map.
        ResourceMap rm = Application.getInstance().getContext().getResourceMap(ConciseAboutBox.class);
        String title = rm.getString("Application.title");
        // Without a title resource the fallback name is used both in the window title and in the
        // bold first line.
        if (title == null) {
            title = "CONCISE";
        }
        setTitle("About " + title);
        JPanel textP = new JPanel(new GridLayout(0, 1, 5, 5));
        textP.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textP.add(new JLabel("<html><b>" + title + "</b></html>"));
        for (String[] entry : ENTRIES) {
            String value = rm.getString(entry[1]);
            // Values ending in " not specified]" are dropped along with null, so unset framework
            // defaults never appear as text.
            if (value != null && !value.endsWith(" not specified]")) {
                textP.add(new JLabel(entry[0] + " " + value));
            }
        }
        JButton closeB = new JButton("Close");
        closeB.addActionListener(e -> dispose());
        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonP.add(closeB);
        getContentPane().add(textP, BorderLayout.CENTER);
        getContentPane().add(buttonP, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(closeB);
        // GridLayout(0, 1) gives every line the same height, and pack sizes the dialog to the
        // widest label.
        pack();
    }
}
