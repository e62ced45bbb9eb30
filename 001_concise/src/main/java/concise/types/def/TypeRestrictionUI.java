package concise.types.def;

import concise.core.ConciseException;
import concise.session.Session;
import concise.types.TypeException;
import concise.users.UserException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;

/**
 * A GUI to input a TypeRestriction. Upon success the exit status
 * of this dialog is {@link #STATUS_OK}.
 */
public class TypeRestrictionUI extends JDialog {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CANCEL = 1;
	
	private Session sess;
	/**
	 * Starts as cancelled and is otherwise set only by the two buttons, each of which carries its
	 * status constant as its action command.
	 */
	private int exitstatus = STATUS_CANCEL;

	private JPanel centerP;
	private RestrictionUIPanel mainP;
	private JComboBox typeSelectorCB;
	private JLabel selectedTypeL;
	private Dimension maxSize;
	
	/**
	 * Constructor to edit a {@link TypeRestriction}.
	 * @param oldRest The restriction to edit. If null a new one is created.
	 * @param pos The center position of this dialog. If null the center of the screen is used.
	 * @param maxSize The maximum size. If null the default size is used.
	 */
	public TypeRestrictionUI(TypeRestriction oldRest, Point pos, Dimension maxSize) {
		this.maxSize = maxSize;
		super.setTitle("Please select a base type and define an restiction:");
		// Modal, so setVisible(true) at the end of the constructor blocks until the dialog closes.
		// edit can therefore read the status right after construction.
		super.setModal(true);
		super.setResizable(false);
		
		// build panels
		setLayout(new BorderLayout());

		JPanel northP = new JPanel(new BorderLayout(0, 0));
		northP.setBorder(BorderFactory.createBevelBorder(0));
		
		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exitstatus = Integer.parseInt(e.getActionCommand());
				close();
			}
		};

		JButton addB = new JButton("Finised");
		addB.addActionListener(al);
		addB.setActionCommand("" + STATUS_OK);
		buttonP.add(addB);

		buttonP.add(new JLabel("  "));

		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(al);
		cancelB.setActionCommand("" + STATUS_CANCEL);
		buttonP.add(cancelB);
		buttonP.setBorder(BorderFactory.createBevelBorder(0));

		JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		borderP2.add(buttonP);

		centerP = new JPanel();
		
		sess = Session.getInstance();

		// A new restriction lets the user pick the base type, and each change rebuilds the main
		// panel. When editing, the base type is fixed and shown as a label.
		if (oldRest == null) {
			typeSelectorCB = new JComboBox(new DefaultComboBoxModel(new Vector(sess.getAllCategoryNames())));
			typeSelectorCB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setMainP((String) typeSelectorCB.getSelectedItem(), null);
					refresh();
				}
			});
			
			northP.add(typeSelectorCB, BorderLayout.CENTER);
			setMainP((String) typeSelectorCB.getSelectedItem(), null);
		} else {
			selectedTypeL = new JLabel(oldRest.getBaseName(), JLabel.CENTER);
			northP.add(selectedTypeL, BorderLayout.CENTER);
			setMainP(oldRest.getBaseName(), oldRest);
		}
			
		setLayout(new BorderLayout(5, 5));

		add(northP, BorderLayout.NORTH);
		add(new JScrollPane(centerP), BorderLayout.CENTER);
		add(borderP2, BorderLayout.SOUTH);
		pack();
		setMinimumSize(new Dimension(450, 100));
		validate();
		
		Dimension size = getPreferredSize();
		if (maxSize != null) {
			int w = size.width;
			int h = size.height;
			
			int wm = maxSize.width;
			int hm = maxSize.height;
			
			// when max height is smaller, add scroll bar width (18). else not
			size = new Dimension(Math.min(wm, hm > h ? w : w + 18), Math.min(hm, wm > w ? h : h + 18));
			setSize(size);
		}
		
		if (pos == null) {
			Dimension d = MyUtils.getScreenSize();
			pos = new Point(d.width/2, d.height/2);
		}
		
		// Taken after pack or setSize so the centring uses the final size.
		size = getSize();
		pos = new Point(pos.x - size.width/2, pos.y - size.height/2);
		setLocation(pos);
		setVisible(true);
	}

	private void refresh() {
		validate();

		Dimension size = getPreferredSize();
		if (maxSize != null) {
			int w = size.width;
			int h = size.height;
			
			int wm = maxSize.width;
			int hm = maxSize.height;
			
			// when max height is smaller, add scroll bar width (18). else not
			size = new Dimension(Math.min(wm, hm > h ? w : w + 18), Math.min(hm, wm > w ? h : h + 18));
			setSize(size);
		}
	}
	
	/**
	 * If no type definition exists for the name, the exception is swallowed and the previous panel
	 * and mainP stay as they were.
	 */
	private void setMainP(String baseTypeName, TypeRestriction old) {
		try {
			int classId = sess.getNameId(baseTypeName);
			
			TypeDef def = sess.getTypeDef(classId);
			if (old == null)
				mainP = new RestrictionUIPanel(this, def);
			else
				mainP = new RestrictionUIPanel(sess, this, old);	

			mainP.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					refresh();
				}
			});
			
			// Clears the previous panel so only one restriction panel is ever shown.
			centerP.removeAll();
			centerP.setLayout(new BorderLayout());
			centerP.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
			centerP.add(mainP, BorderLayout.CENTER);
		} catch (TypeException ex) {} // no type definition for the given name
	
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public int getStatus() {
		return exitstatus;
	}

	/**
	 * Gets the {@link TypeRestriction}.
	 * @return The TypeRestriction of the edit panel.
	 */
	public TypeRestriction getTypeRestriction() {
		return mainP.getTypeRestriction();
	}
	
	/**
	 * Edits a {@link TypeRestriction}.
	 * @param oldRest The restriction to edit or null
	 * @param pos The location of this dialog or null.
	 * @param maxSize The maximum size of this dialog or null.
	 * @return The new {@link TypeRestriction} or null if user aborted.
	 */
	public static TypeRestriction edit(TypeRestriction oldRest, Point pos, Dimension maxSize) {
		TypeRestrictionUI ed = new TypeRestrictionUI(oldRest, pos, maxSize);
		// Only Cancel yields null. Any other status returns the panel's restriction.
		if (ed.getStatus() == STATUS_CANCEL) 
			return null;
		else 
			return ed.getTypeRestriction();
	}
	
	/**
	 * Shows a new {@link TypeRestriction} window.
	 * Note that this depends on the session of a particular user.
	 * @param pos The location.
	 * @param maxSize The maximum size. 
	 * @return The new TypeRestriction or null if user aborted.
	 */
	public static TypeRestriction create(Point pos, Dimension maxSize) {
		return edit(null, pos, maxSize);
	}
	
	public static void main(String[] args) throws ConciseException {
		try {
			Session s = Session.newInstance("example_user", "PASSWORD", "ttt");
			
			TypeRestriction oldRest = TypeRestriction.get(s, s.getNameId("Remainder"));
			TypeRestriction r = edit(oldRest, new Point(500, 500), new Dimension(600, 500));
			if (r != null) {
				int typeId = s.add(r);
				s.addSem(80, typeId, typeId);
				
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
