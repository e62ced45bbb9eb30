package concise.core.action;

import concise.core.ConciseException;
import concise.core.memory.SemTemplate;
import concise.external.External;
import concise.external.ExternalSelectorUI;
import concise.external.objects.ExternalName;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

/**
 * this UI prompts a popup window to the user where he can modify a sem...<br>
 * the diferences with other ui to get sems is that here you can choose the handle
 * BUT also if to remove or not the sem
 * 
 */
public class SemActionUI extends JDialog {

    /**
     * codes for choices
     */
    public static final int STATUS_ADD = 0;

    public static final int STATUS_REMOVE = 1;
    public static final int STATUS_CANCEL = 2;
    private int exitstatus;
    private AutoSuggestJComboBox fieldTF;
    private AutoSuggestJComboBox handleTF;
    private ExternalSelectorUI entryES;

    /**
     * Returns null on cancel. The flag order here (entrySelectionActive, removeOption) differs
     * from the constructor's, so arguments must be passed across in swapped order.
     */
    public static SemAction chooseSemAction(Component parent, String oldhandle, String oldfield, Object oldentry, boolean entrySelectionActive, boolean removeOption) {
        // The dialog is modal and shown at the end of its constructor, so this returns only after
        // the user has closed it and the status is final.
        SemActionUI sa = new SemActionUI(parent, oldhandle, oldfield, oldentry, removeOption, entrySelectionActive);
        if (sa.getStatus() == STATUS_CANCEL) {
            return null;
        } else {
            return new SemAction(sa.getSem(), sa.getStatus() == STATUS_REMOVE);
        }
    }

    private SemActionUI(Component parent, String oldhandle, String oldfield, Object oldentry, boolean removeOption, boolean entrySelectionActive) {

        super.setTitle("Please enter or choose a valid sem:");
        super.setModal(true);
        super.setResizable(false);
        // Cancel is the default, so closing the window without pressing a button counts as cancel.
        exitstatus = STATUS_CANCEL;

        JPanel mainP = new JPanel();
        mainP.setPreferredSize(new Dimension(450, 110));
        mainP.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        //JPanel para añadirle el borde y no se acople todo junto al margen
        JPanel borderP = new JPanel(new BorderLayout());
        borderP.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        //JPanel para ponerle un borde ahora más gordo.
        JPanel borderP1 = new JPanel();
        borderP1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        borderP1.add(mainP);
        borderP.add(borderP1, BorderLayout.CENTER);


        // HORIZONTAL
        GroupLayout layout = new GroupLayout(mainP);
        mainP.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        JLabel handleL = new JLabel("Handle:");
        JLabel fieldL = new JLabel("Field:");
        JLabel entryL = new JLabel("Entry:");

        hGroup.addGroup(layout.createParallelGroup().addComponent(handleL).addComponent(fieldL).addComponent(entryL));

        handleTF = new AutoSuggestJComboBox(Session.getInstance().getAllNonExternalHandleNames());
        fieldTF = new AutoSuggestJComboBox(Session.getInstance().getAllNames());
        //EntrySelector con el tipo que han pasado por argumento:
        if (oldentry==null || oldentry instanceof String)
            oldentry=new ExternalName(oldentry == null? "" : (String)oldentry);
        // 106 is the mask of the external kinds offered by the selector
        entryES = new ExternalSelectorUI(106, (External) oldentry, Session.getInstance().getAllNames());
        entryES.setEnabled(entrySelectionActive);
        entryES.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // This re-lays out the dialog whenever the entry selector changes.
                validate();
            }
        });

        // Enter in the handle or field box behaves like Add; the entry selector gets no such
        // listener. Only an Enter pressed in the dialog counts, not the release of one that
        // confirmed the window before it.
        KeyAdapter ka = new KeyAdapter() {
            private boolean enterPressed;

            @Override
            public void keyPressed(KeyEvent e) {
                enterPressed |= e.getKeyCode() == KeyEvent.VK_ENTER;
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && enterPressed) {
                    exitstatus = STATUS_ADD;
                    close();
                }
            }
        };

        if (oldfield != null) {
            fieldTF.setText(oldfield);
        } else {
            fieldTF.requestFocus();
        }
        fieldTF.addKeyListener(ka);
        if (oldhandle != null) {
            handleTF.setText(oldhandle);
        } else {
            handleTF.requestFocus();
        }
        handleTF.addKeyListener(ka);
        hGroup.addGroup(layout.createParallelGroup().addComponent(handleTF).addComponent(fieldTF).addComponent(entryES));
        layout.setHorizontalGroup(hGroup);

        // VERTICAL
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(handleL).addComponent(handleTF));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(fieldL).addComponent(fieldTF));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(entryL).addComponent(entryES));
        layout.setVerticalGroup(vGroup);



        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ActionListener al = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The action command strings must stay equal to the STATUS constants, because they
                // are parsed straight into exitstatus.
                exitstatus = Integer.parseInt(e.getActionCommand());
                close();
            }
        };
        JButton addB = new JButton("Add");
        addB.addActionListener(al);
        addB.setActionCommand("0");
        buttonP.add(addB);
        buttonP.add(new JLabel("  "));

        if (removeOption) {
            JButton remB = new JButton("Remove");
            remB.addActionListener(al);
            remB.setActionCommand("1");
            buttonP.add(remB);
        } else {
            // Without a remove option the Add button only changes its label; it still gives
            // STATUS_ADD.
            addB.setText("Ok");
        }
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(al);
        cancelB.setActionCommand("2");
        buttonP.add(cancelB);

        buttonP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        //JPanel para centrar el panel de botones.
        JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        borderP2.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        borderP2.add(buttonP);


        setLayout(new BorderLayout(5, 5));
        borderP.setPreferredSize(new Dimension(480, 155));
        add(borderP, BorderLayout.CENTER);
        add(borderP2, BorderLayout.SOUTH);
        pack();
        if (parent == null) {
            MyUtils.centerOnScreen(this);
        } else {
            MyUtils.centerOnComponent(this, parent);
        }
        // This must stay last: for a modal dialog it blocks until close(), so all setup has to be
        // finished before it.
        setVisible(true);
    }

    /**
     *
     * @return :[boolean] if the sem must to be removed
     */
    public boolean toRemove() {
        return exitstatus == STATUS_REMOVE;
    }

    /**
     *
     * @return :[Integer] see the "STATUS" constants in this class
     */
    public int getStatus() {
        return exitstatus;
    }

    /**
     * @return :[SemTemplate] the chosen sem, or null if the dialog was cancelled
     */
    public SemTemplate getSem() {
        if (exitstatus == STATUS_ADD || exitstatus == STATUS_REMOVE) {
            // A new template is built from the current text on every call.
            return new SemTemplate(handleTF.getText(), fieldTF.getText(), entryES.getChoice());
        } else {
            return null;
        }
    }

    /**
     * quit the window...
     */
    public void close() {
        // Hiding the dialog releases the modal wait in the constructor; dispose frees its window
        // resources.
        setVisible(false);
        dispose();
    }

    public static void main(String[] args) {
        try {
            // A session must exist first, because the dialog reads handle and field names from
            // Session.getInstance().
            Session.newInstance("Sample", "testUser", "pass");

            SemActionUI.chooseSemAction(null, "bla", "bla2", "", true, false);
        } catch (ConciseException ex) {
            Logger.getLogger(SemActionUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
