/*
 * Frame that shows a RecordView in the centre with Finished, Export and Cancel buttons below it,
 * and becomes visible at the end of construction. Subclasses decide what completion means:
 * Finished hides the frame and passes the sheet read back from the view to addPushed, while Cancel
 * hides it and calls cancelPushed. Export writes the current sheet to a chosen .cnr file and
 * stores that path in the session as the default for the next export. The first three constructors
 * only build a RecordView and delegate to the last.
 */
package concise.editor.recordview;

import concise.core.ConciseException;
import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import tools.MyUtils;

public abstract class RecordEditor extends JFrame {

	private Session sess;

	private RecordView view;
	
	/**
	 * Refers to the frame itself, used as the dialog parent inside the anonymous listeners, where
	 * this means the listener.
	 */
	private RecordEditor thisRE;

	/*-------------------------------------------------------------------
	 |	COMPONENTS AND OPTIONS
	 *-------------------------------------------------------------------*/

    public RecordEditor(Session sess, int rootId, Point pos, Dimension size) throws ConciseException {
    	// The root id is passed as the entry id, with no handle or field.
    	this(sess, null, null, rootId, pos, size);
    };

    public RecordEditor(Session sess, Integer handleId, Integer fieldId, Integer entryId, Point pos, Dimension size) throws ConciseException {
    	// The view is created with a null view id.
    	this(sess, new RecordView(sess, null, handleId, fieldId, entryId), pos, size);
    };
    
    public RecordEditor(Session sess, RecordSheet rs, Point pos, Dimension size) throws ConciseException {
    	this(sess, new RecordView(sess, null, rs), pos, size);
    };
    
    public RecordEditor(Session s, final RecordView rw, Point pos, Dimension size) {
		super("Concise Record Editor");

		sess = s;
		view = rw;
		thisRE = this;

		setResizable(true);
		setLayout(new BorderLayout());
		setAlwaysOnTop(true);

		add(rw.getMainComponent(), BorderLayout.CENTER);

		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JButton addB = new JButton("Finished");
		addB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			setVisible(false);
			// getRecordSheet copies the handle and field text back into the sheet before it is
			// handed to the subclass.
			addPushed(view.getRecordSheet());
		}});
		buttonP.add(addB);

		buttonP.add(new JLabel("  "));

		JButton exportB = new JButton("Export");
		exportB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		
			String lastSaveFilename = sess.getLastRecordSheetFileName();
			if (lastSaveFilename == null || lastSaveFilename.isEmpty()) {
				// With no previous export, the default name is a user configuration entry, the
				// file separator and "record_export.cnr".
				lastSaveFilename = ""+sess.getUser().getConfigData(82) + MyUtils.getFileSep() + "record_export.cnr";
			};

			File f = MyUtils.chooseFile(thisRE, lastSaveFilename, new String[] {"cnr"}, ".cnr files", "Export");

			if (f != null) {
				try{
					// If the write fails, the error is shown and the stored last file name stays
					// as it was.
					view.getRecordSheet().write(f.getAbsolutePath(), sess);
					sess.setLastRecordSheetFileName(f.getAbsolutePath());
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(thisRE, ex.getMessage(), "Failed to export the record", JOptionPane.ERROR_MESSAGE);
				}
			}
		
		}});
		buttonP.add(exportB);

		buttonP.add(new JLabel("  "));

		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			setVisible(false);
			cancelPushed();
		}});
		buttonP.add(cancelB);

		buttonP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));

		borderP2.add(buttonP);

		add(borderP2, BorderLayout.SOUTH);

		pack();

		setMinimumSize(new Dimension(450,100));

		validate();

		// A given size replaces the packed size and recentres the frame, and a given position then
		// places its top-left corner, as in the browser dialog. With null, the packed size and
		// default position remain.
		if (size != null) {
			setSize(size);
			MyUtils.centerOnScreen(this);
		};
		if (pos != null) setLocation(pos);

		// Shown at the end of this constructor, so a subclass constructor body runs only after the
		// frame is already visible.
		setVisible(true);
	};
	
	
	/**
	 * Called after Finished, with the sheet including any handle and field edits.
	 */
	public abstract void addPushed(RecordSheet rs);
	
	public abstract void cancelPushed();
}
