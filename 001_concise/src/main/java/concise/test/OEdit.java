/*
 * Opens a Swing frame containing a scrolled text area; pressing Ctrl+Space in it shows a popup
 * list of fixed words at the caret. The key handler saves the caret position in a field and builds
 * a new popup each time. Pressing Enter in the popup's list then inserts the selected word at that
 * saved position. Closing the window exits the JVM.
 */
package concise.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Simple text editor frame with a Ctrl+Space autocomplete popup.
 */
public class OEdit extends JFrame {
    
    /** Creates a new instance of OEdit */
    public OEdit() {
        initComponents ();
    }
    
    private void initComponents () {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        textArea = new JTextArea();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        textArea.setColumns(50);
        textArea.setRows(20);
        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                textAreaKeyReleased(evt);
            }
        });

        jScrollPane1.setViewportView(textArea);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack ();
    }//GEN-END:initComponents

    private void textAreaKeyReleased(KeyEvent evt) {
        // The modifier test uses equality, so Ctrl alone must be held: Ctrl+Shift+Space does not
        // open the popup.
        if (evt.getKeyCode() == KeyEvent.VK_SPACE && evt.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
            // Saved in a field because the list's Enter handler runs later and has to insert at
            // the place where the popup was requested.
            caretPos = textArea.getCaretPosition();
            jPmAutoComplete = makePopupMenuList();
            Rectangle pos;
            try {
                // Converts the caret offset to screen bounds. If the offset is not a valid
                // location, no popup is shown.
                pos = textArea.modelToView2D(caretPos).getBounds();
            } catch (BadLocationException e) {
                return;
            }
            // The popup's top-left corner is placed at the top-left of the caret rectangle.
            jPmAutoComplete.show(textArea, pos.x, pos.y);
        }
    }
    
    /** Exit the Application */
    private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
        System.exit (0);
    }//GEN-LAST:event_exitForm
    
    private JPopupMenu makePopupMenuList() {
        JPopupMenu pMenu = new JPopupMenu();
        JPanel panel = new JPanel(new BorderLayout());
        JLabel jl = new JLabel("test");
        jl.setForeground(Color.blue);

        // The list content is fixed and repeats two words; it is not derived from the text.
        final String [] data = {"one", "two", "one", "two","one","two","one","two","one","two","one","two","one","two"};
        final JList jlb = new JList(data);

        jlb.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // Inserts at `caretPos` as recorded when the popup opened, not at the current
                // caret position.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    textArea.insert((String)((JList)evt.getSource()).getSelectedValue(), caretPos);
            }
        });

        // Caps the preferred size at 500 by 500 pixels, so a long list scrolls instead of making
        // the popup grow.
        JScrollPane scroller = new JScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = Math.min(d.width, 500);
                d.height = Math.min(d.height,500);
                return d;
            }
        };
        scroller.getViewport().add(jlb);

        // The string constraints "North" and "Center" are the values of `BorderLayout.NORTH` and
        // `BorderLayout.CENTER`.
        panel.add(jl,"North");
        panel.add(scroller,"Center");

        pMenu.add(panel);
        pMenu.pack();
        return pMenu;
    }
    
    /** Main method */
    public static void main(String[] args) {
        new OEdit ().setVisible (true);
    }
    
    // Variables declaration
    protected boolean autoComplete = true;
    private ArrayList cmdList = new ArrayList();
    private ArrayList cmdListMatch = new ArrayList();
    private javax.swing.JPopupMenu jPmAutoComplete;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea textArea;
    /**
     * Offset into `textArea`, written by `textAreaKeyReleased` and read by the popup list's Enter
     * handler.
     */
    private int caretPos;
    // End of variables declaration
}
