/*
 * Builds a Swing form for entering one record and runs it in a modal dialog through the static
 * create and edit methods. The form shows Handle and Field boxes only when a handle id is given.
 * The constructor picks the type system from the existing entry's type when it has one, then lays
 * out a RecordEntryUI panel whose change events resize the form through refresh. When the dialog
 * closes with Finished, getAction turns the entered values into an ActionList. The Finished state
 * lives in a static flag that edit resets before it shows each dialog.
 */
package concise.develop;

import concise.core.ConciseException;
import concise.core.action.ActionList;
import concise.core.action.SemAction;
import concise.core.memory.Name;
import concise.core.memory.SemTemplate;
import concise.core.memory.SingleName;
import concise.editor.EditorView;
import concise.session.Session;
import concise.session.SessionSettingSelector;
import concise.users.UserException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

/** An editor view for individual records.
 */
public class EditorRecordView extends EditorView {

    private JPanel mainP;
    private JPanel centerP;
    private AutoSuggestJComboBox fieldTF;
    private AutoSuggestJComboBox handleTF;
    private RecordEntryUI entryP;
    /**
     * Optional upper bound on the form size; when it is null, refresh leaves the panel's size as
     * it is.
     */
    private Dimension maxSize;
    /**
     * Set by the Finished button and read after the modal dialog returns. Being static, it is
     * shared by every dialog opened through edit, which resets it before each one.
     */
    private static boolean okPushed;

    public EditorRecordView(Session sess, Integer viewId, Integer rootId)  throws ConciseException {
        this(sess, viewId, null, null, rootId, null);
    }

    public EditorRecordView(Session s, Integer viewId, Integer oldHandleId, Integer oldFieldId, Integer oldEntryId, 
            Dimension maxSize) throws ConciseException {
        super(s, viewId, oldEntryId);
        this.maxSize = maxSize;

        // type system
        Integer typeId = null;
        Integer typeSystemId = null;
        // The system of the entry's own type wins. Otherwise a fixed default id is set, but only
        // when the session has no current type system yet.
        if (oldEntryId != null) {
            typeId = s.getTypeId(oldEntryId);
            if (typeId != null) typeSystemId = sess.getTypeSystemId(typeId);
        }
        if (typeSystemId != null) {
            sess.setCurrentTypeSystemId(typeSystemId);
        } else if (sess.getCurrentTypeSystem() == null){
            sess.setCurrentTypeSystemId(219);
        }

        entryP = new RecordEntryUI(sess, rootId, typeId);
        // Every change in the entry panel calls refresh, so the form follows the size of its
        // content.
        entryP.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                refresh();
            }
        });

        centerP = new JPanel();
        centerP.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        GroupLayout layout = new GroupLayout(centerP);
        centerP.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The Handle and Field rows appear only when a handle id was passed, and the Field box
        // stays empty when no field id is given. Without a handle, the entry panel is the only
        // row, labelled Root.
        if (oldHandleId != null) {
            handleTF = new AutoSuggestJComboBox(Session.getInstance().getAllNonExternalHandleNames());
            setText(handleTF, oldHandleId);
            fieldTF = new AutoSuggestJComboBox(Session.getInstance().getAllNames());
            if (oldFieldId != null) {
                setText(fieldTF, oldFieldId);
            }

            MyUtils.addComps(layout, new JComponent[][]{
                        {new JLabel("Handle:"), handleTF},
                        {new JLabel("Field:"), fieldTF},
                        {new JLabel("Entry:"), entryP}
                    });
        } else {
            MyUtils.addComps(layout, new JComponent[][]{{new JLabel("Root:"), entryP}});
        }
        mainP = new JPanel();
        mainP.setLayout(new BorderLayout(5, 5));
        mainP.add(new JScrollPane(centerP), BorderLayout.CENTER);
        SessionSettingSelector sss = new SessionSettingSelector(s);
        // Changing the session setting re-reads the type of the entry panel; a failure is printed,
        // not rethrown.
        sss.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    entryP.resfreshType();
                } catch (ConciseException ex) {
                    ex.printStackTrace();
                }
            }
        });
        mainP.add(sss, BorderLayout.NORTH);
    }

    /**
     * Fills a box from a name id. It shows "#" plus the id when no author is found, for example
     * "#5". It shows the bare name when the author is the current one. Otherwise it shows
     * name(lang,author), the form SingleName.parse reads back, using the session's current
     * language name. A null id clears the box.
     */
    private void setText(AutoSuggestJComboBox tf, Integer nameId) {
        if (nameId != null) {
            Integer authId = sess.findAuth(nameId);
            if (authId == null) {
                tf.setText("#" + nameId);
            } else {
                if (authId == sess.getCurrentAuthId()) {
                    tf.setText(sess.getName(nameId));
                } else {
                    tf.setText(sess.getName(nameId) + "(" + sess.getCurrentLangName() + "," + sess.getAuthName(authId) + ")");
                }
            }
        } else {
            tf.setText("");
        }
    }

    @Override
    public JComponent getMainComponent() {
        return mainP;
    }

    /**
     * Re-lays out the panel and caps its preferred size at maxSize, adding 18 pixels to one axis
     * when the other axis reaches its cap. For example, preferred 500x600 with a maximum of
     * 600x500 gives width min(600, 518) = 518 and height min(500, 600) = 500.
     */
    private void refresh() {
        mainP.validate();
        Dimension size = mainP.getPreferredSize();
        if (maxSize != null) {
            int w = size.width;
            int h = size.height;
            int wm = maxSize.width;
            int hm = maxSize.height;
            size = new Dimension(
                    Math.min(wm, (hm > h) ? w : (w + 18)),
                    Math.min(hm, (wm > w) ? h : (h + 18)));
            mainP.setSize(size);
        }
        if (mainP.getParent() != null) {
            mainP.getParent().validate();
        }
    }

    @Override
    public void dispose() {
        // Closes the enclosing dialog only when the panel is a direct child of that dialog's
        // content pane, which is how edit places it.
        Container dlg = SwingUtilities.getAncestorOfClass(JDialog.class, mainP);
        if (dlg != null && mainP.getParent() == ((JDialog) dlg).getContentPane()) {
            dlg.setVisible(false);
            ((JDialog) dlg).dispose();
        }
    }

    /**
     * Starts from the entry panel's actions and, when Handle and Field boxes exist, puts a
     * SemTemplate linking handle, field and entry first. When actions exist, the entry is the
     * handle name of the first action's template, cast to SingleName. When there are none, the raw
     * box texts and the entry panel's name field are used.
     */
    public ActionList getAction() {
        ActionList al = entryP.getAction(1);
        if (handleTF != null) {
            if (!al.isEmpty()) {
                al.add(0, new SemTemplate(Name.parse(handleTF.getText()), SingleName.parse(fieldTF.getText()),
                        (SingleName) ((SemAction) al.get(0)).getSemTemplate().getHandleName()));
            } else {
                al.add(0, new SemTemplate(handleTF.getText(), fieldTF.getText(), entryP.getNameField()));
            }
        }
        return al;
    }

    /**
     * Returns the action created, if any.
     */
    public static ActionList create(Integer handleId, Point pos, Dimension maxSize) {
        // Passes no field and no entry, so only the Handle box starts filled.
        return edit(handleId, null, null, pos, maxSize);
    }

    public static ActionList edit(Integer entryId, Point pos, Dimension maxSize) {
        // Without a handle id, the form shows just the Root row for the given entry.
        return edit(null, null, entryId, pos, maxSize);
    }

    /**
     * Returns null when the view cannot be built. setVisible(true) on the modal dialog blocks
     * until Finished or Cancel hides it, and only after Finished is the action read.
     */
    public static ActionList edit(Integer handleId, Integer fieldId, Integer entryId, Point pos, Dimension maxSize) {
        EditorRecordView ed = null;
        try {
            ed = new EditorRecordView(Session.getInstance(), null, handleId, fieldId, entryId, maxSize);
        } catch (ConciseException ce) {
            ce.printStackTrace();
            return null;
        }
        final JDialog dialog = new JDialog();
        dialog.setTitle("Please enter a record:");
        dialog.setModal(true);
        dialog.setResizable(true);

        dialog.setLayout(new BorderLayout());
        dialog.add(ed.getMainComponent(), BorderLayout.CENTER);

        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okPushed = false;
        JButton addB = new JButton("Finished");
        addB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okPushed = true;
                dialog.setVisible(false);
            }
        });
        buttonP.add(addB);
        buttonP.add(new JLabel("  "));
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        buttonP.add(cancelB);
        buttonP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        borderP2.add(buttonP);
        dialog.add(borderP2, BorderLayout.SOUTH);

        dialog.pack();
        dialog.setMinimumSize(new Dimension(450, 100));
        dialog.validate();
        Dimension size = dialog.getPreferredSize();

        // The dialog size is clamped with the same rule as refresh.
        if (maxSize != null) {
            int w = size.width;
            int h = size.height;
            int wm = maxSize.width;
            int hm = maxSize.height;
            size = new Dimension(
                    Math.min(wm, (hm > h) ? w : (w + 18)),
                    Math.min(hm, (wm > w) ? h : (h + 18)));
            dialog.setSize(size);
        }
        // With no position the dialog is centred on the screen; otherwise pos gives the dialog's
        // centre point.
        if (pos == null) {
            Dimension d = MyUtils.getScreenSize();
            pos = new Point(d.width / 2, d.height / 2);
        }
        dialog.setLocation(new Point(pos.x - size.width / 2, pos.y - size.height / 2));
        dialog.setVisible(true);
        dialog.dispose();
        if (okPushed) {
            return ed.getAction();
        }
        return null;
    }

    /**
     * Manual test: opens the create form for a fixed handle id and, after Finished, adds the
     * action under the user's root and shows the session editor in a frame.
     */
    public static void main(String[] args) throws ConciseException {
        try {
            Session s = Session.newInstance("sample_user", "PASSWORD_PLACEHOLDER", "ttt");
            ActionList a =
                    create(69, new Point(500, 500),
                    new Dimension(600, 500));
            if (a != null) {
                s.add(a, Session.getInstance().getUser().getRootId());
                JFrame f = new JFrame();
                f.add(s.getEditor());
                f.setSize(800, 600);
                MyUtils.centerOnScreen(f);
                f.setVisible(true);
            }
        } catch (UserException ex) {
            ex.printStackTrace();
        }
    }
}
