/*
 * Editor view that holds a RecordSheet and shows it through a RecordViewPanel, optionally topped
 * by auto-suggest fields for the sheet's handle and field. Each constructor first obtains a sheet,
 * loaded for an entry id, built empty with a "$root" record root, or given directly, and then
 * calls init. init sets the session's type system from the sheet's root and builds the panels
 * under a SessionSettingSelector. getRecordSheet reads the sheet back from the entry panel and
 * applies the text fields, so their text decides the returned handle and field.
 */
package concise.editor.recordview;

import concise.core.ConciseException;
import concise.core.memory.AuthedName;
import concise.core.memory.NameSequence;
import concise.core.memory.SingleName;
import concise.editor.EditorView;
import concise.records.RecordRoot;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.session.SessionSettingSelector;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;
import tools.gui.AutoSuggestJTextField;
import tools.profiler.Profiler;

public class RecordView extends EditorView {

	private RecordSheet rs;

	private JPanel mainP;
	private JPanel centerP;
	private AutoSuggestJTextField fieldTF;
	private AutoSuggestJTextField handleTF;
	private RecordViewPanel entryP;

	private static boolean okPushed = false;

/*-------------------------------------------------------------------
 |	COMPONENTS AND OPTIONS
 *-------------------------------------------------------------------*/

	/**
	 * Constructor for opening a record view on the record with the given root id
	 * 
	 * @param sess
	 * @param viewId
	 * @param rootId
	 * @throws ConciseException
	 */
	public RecordView(Session sess, Integer viewId, Integer rootId) throws ConciseException {
		// The root id is used as the entry id, so the sheet is loaded from the session with no
		// handle or field set.
		this(sess, viewId, null, null, rootId);
	};

	/**
	 * Constructor for opening a record view on a record in memory
	 * 
	 * @param sess
	 * @param viewId
	 * @param handleId
	 * @param fieldId
	 * @param entryId
	 * @throws ConciseException
	 */
	public RecordView(Session sess, Integer viewId, Integer handleId, Integer fieldId, Integer entryId) throws ConciseException {
		// entryId also becomes the view's root id in EditorView, and may be null for a new record.
		super(sess, viewId, entryId);

		if (entryId != null) {
			// The type system is the authority findAuth gives for the entry's type, falling back
			// to the session's current type system when the type or its authority is unknown.
			Integer typeId = sess.getTypeId(entryId);
			Integer typeSystemId = null;
			if (typeId != null)
				typeSystemId = sess.findAuth(typeId);
			if (typeSystemId == null)
				typeSystemId = sess.getCurrentTypeSystemId();
			// Below other nodes (the Secretary) the Library is left out: its dictionary tables and
			// type definitions cannot be added back as a record.
			int[] omit = entryId == Session.System_Library ? new int[0] : new int[] { Session.System_Library };
			rs = RecordSheet.get(sess, entryId, omit, sess.getName(typeSystemId), sess.getCurrentLangId(), sess.getCurrentAuthId());

		} else {
			int typeSystemId = sess.getCurrentTypeSystemId();
			if (typeSystemId == 12)
				typeSystemId = 9;
			rs = new RecordSheet("new record", sess.getName(typeSystemId), sess.getCurrentLangName(), sess.getCurrentAuthName());
			// A new sheet starts with a single record root named "$root".
			RecordRoot rr = new RecordRoot(sess, "$root", "", null, sess.getName(151));

			rs.addRecordRoot(rr);
		}

		if (handleId != null) {
			// The handle becomes a one-element name sequence paired with its authority name; it is
			// set before init so that init shows the handle and field inputs.
			rs.setHandles(new NameSequence<AuthedName>(new AuthedName(sess.getName(handleId), sess.findAuthName(handleId))));
		}
		if (fieldId!= null) {
			rs.setField(new AuthedName(sess.getName(fieldId), sess.findAuthName(fieldId)));
		}

		// init must run after rs is set, since it reads the root id and handles from the sheet.
		init();
	};

	/**
	 * Constructor for opening a record view on a given record sheet
	 * 
	 * @param s
	 * @param viewId
	 * @param rs
	 * @throws ConciseException
	 */
	public RecordView(Session s, Integer viewId, RecordSheet rs) throws ConciseException {
		// The root id is taken from the parameter, because this.rs is not yet assigned.
		super(s, viewId, rs.getRootId(s));
		this.rs = rs;

		init();
	};

	private void init() throws ConciseException {

		// detect target type system
		Integer rId = rs.getRootId(sess);
		// If the root, its type or its type system cannot be found, the session keeps its current
		// type system, and a fixed default is set only when there is none.
		Integer typeId = null;
		Integer typeSystemId = null;
		if (rId != null) {
			typeId = sess.getTypeId(rId);
			if (typeId != null)
				typeSystemId = sess.getTypeSystemId(typeId);
		};

		if (typeSystemId!=null) {
			sess.setCurrentTypeSystemId(typeSystemId);
		} else if (sess.getCurrentTypeSystem() == null) {
			sess.setCurrentTypeSystemId(219);
		};

		
		centerP = new JPanel();
		centerP.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		GroupLayout layout = new GroupLayout(centerP);
		centerP.setLayout(layout);
		layout.setAutoCreateGaps(true);

		// handle
		entryP = new RecordViewPanel(sess, rs, true);
		// The handle and field inputs exist only when the sheet has a non-empty handle sequence;
		// otherwise handleTF and fieldTF stay null and getRecordSheet leaves the handle and field
		// as the entry panel returns them.
		if (rs.getHandles() != null && !rs.getHandles().isEmpty()) {
			JPanel targetP = new JPanel();
			targetP.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			GroupLayout layout2 = new GroupLayout(targetP);
			targetP.setLayout(layout2);
			handleTF = new AutoSuggestJTextField(20, 200, new TreeSet<String>(sess.getAllNonExternalHandleNames()));
			handleTF.setText(rs.getHandles().toString(sess));
			handleTF.setKeyListening(true);
			fieldTF = new AutoSuggestJTextField(20, 200, new TreeSet<String>(Session.getInstance().getAllNonExternalHandleNames()));
			if (rs.getField()!=null)
			      fieldTF.setText(rs.getField().toString(sess));
			fieldTF.setKeyListening(true);

			MyUtils.addComps(layout2, new JComponent[][] {
					{ new JLabel("Handle: "), handleTF },
					{ new JLabel("Field: "), fieldTF }
			});

			MyUtils.addComps(layout, new JComponent[][] {
					{ targetP },
					{ entryP }
			});
		} else {
			MyUtils.addComps(layout, new JComponent[][] {
					{ entryP }
			});
		};

		mainP = new JPanel();
		mainP.setLayout(new BorderLayout(5, 5));
		JScrollPane pane = new JScrollPane(centerP);
		pane.getVerticalScrollBar().setUnitIncrement(16);
		mainP.add(pane, BorderLayout.CENTER);
		SessionSettingSelector sss = new SessionSettingSelector(sess);
		sss.setEnableLanguageSelection(false);
		sss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only inputs the user has not edited are refreshed, so typed text survives a
				// settings change, while untouched names are re-rendered by toString(sess) under
				// the new settings.
				if (rs.getHandles() != null && handleTF != null && !handleTF.hasChanged())
					handleTF.setText(rs.getHandles().toString(sess));
				if (rs.getField() != null && fieldTF != null && !fieldTF.hasChanged())
			         fieldTF.setText(rs.getField().toString(sess));
				// The entry panel rechecks its types after every settings change.
				entryP.checkTypes();
			}
		});
		mainP.add(sss, BorderLayout.NORTH);
	};

	public RecordSheet getRecordSheet() {
		// Whenever the inputs exist, their text is parsed anew on each call and overrides the
		// sheet's handle and field.
		RecordSheet sheet = entryP.getRecordSheet();
		if (handleTF != null)
			sheet.setHandles(sess, NameSequence.parse(handleTF.getText()));
		if (fieldTF != null)
			sheet.setField(sess, SingleName.parse(fieldTF.getText()));
		return sheet;
	};

	/**
	 * A name with no authority is shown as "#" plus its id, for example "#7". A name whose
	 * authority equals the current one is shown plain. Any other name gets "(language,authority)"
	 * appended.
	 */
	private void setText(AutoSuggestJComboBox tf, Integer nameId) {
		if (nameId != null) {
			Integer authId = sess.findAuth(nameId);
			if (authId == null)
				tf.setText("#" + nameId);
			else if (authId == sess.getCurrentAuthId())
				tf.setText(sess.getName(nameId));
			else
				tf.setText(sess.getName(nameId) + "(" + sess.getCurrentLangName() + "," + sess.getAuthName(authId) + ")");
		} else {
			tf.setText("");
		}
	};

	public JComponent getMainComponent() {
		return mainP;
	};

	/**
	 * Hides and disposes the enclosing dialog, if any.
	 */
	public void dispose() {
		// Acts only when the main panel sits directly in a JDialog's content pane; otherwise nothing
		// happens.
		Container dlg = SwingUtilities.getAncestorOfClass(JDialog.class, mainP);
		if (dlg != null && mainP.getParent() == ((JDialog) dlg).getContentPane()) {
			dlg.setVisible(false);
			((JDialog) dlg).dispose();
		}
	};

	//test
	
	public static long check = 0L;
	
	/**
	 * Standalone run: opens a session and loads a sheet chosen by mode, which is fixed to 2 and
	 * reads a file. It then checks the sheet and builds a RecordView, profiling both steps, and
	 * exits.
	 */
	public static void main(String[] args) throws ConciseException {
		try {

		Session sess;
		sess = Session.newInstance("demo_user", "<password>", "ttt");
		RecordSheet rs = null;

		Profiler.init();
		int mode = 2;
		switch (mode) {
		case 0:
			rs = RecordSheet.get(sess, 66, new int[] { 62 }, "ViewInfo", 120, 12);
			break;
		case 1:
			rs = sess.readRecordSheet("C:\\Work\\Java\\Projects\\Concise\\progs\\text\\TextDocument\\examples\\con2.cnr.bz2");
			break;
		case 2:
			rs = sess.readRecordSheet("C:\\Work\\Java\\Projects\\Concise\\progs\\text\\TextDocument\\examples\\con1.cnr.bz2");
			break;
		}

		System.err.println("Checking sheet '" + rs.getName() + "'...");
		Profiler.start("check sheet");
		rs.check(sess);
		Profiler.stop("check sheet");
		Profiler.showResults();

		System.err.println("Creating record editor...");
		Profiler.start("create ViewInfo");
		try {
			// The view is built but placed in no window, so this step only times construction.
			new RecordView(sess, null, rs);
		} catch (ConciseException ce) {
			ce.printStackTrace();
		}
		Profiler.stop("create ViewInfo");
		Profiler.showResults();
		
		} catch (Exception ex) {
         ex.printStackTrace();
		};
		
		// Runs whether or not an exception was caught, ending the JVM along with any Swing
		// threads.
		System.exit(0);
	};

	static final String recordSheetString=
		"Secretary(System).UserHome(System).TestRecord(CurrentUser)=testLink::English,TextDocument,CurrentUser\n" +
		"testLink(termLink)>\n" +
		"  term(term)>\n" +
		"    (token)>\n" +
		"      (WORD)>\n" +
		"        value(Name)>Let\n" +
		"  < < < <\n" +
		"  dummy(WORD)>\n" +
		"    value(UniqueString)>[EXT]dummy[/EXT]\n" +
		"  < <\n" +
		"  dummy2(bla)>\n" +
		"    value(UniqueString)>[EXT]dummy[/EXT]\n" +
		"  < <\n" +
		"  and(termLink)>\n" +
		"    term(term)>\n" +
		"      (token)>\n" +
		"        (FORMULA)>\n" +
		"          value(String)>[EXT]x^2<25[/EXT]\n" +
		"    < < < <\n" +
		"    and(termLink)>\n" +
		"      term(term)>\n" +
		"        (token)>\n" +
		"          (MARK)>\n" +
		"            value(Character)>[EXT].[/EXT]\n" +
		"      < < < <\n" +
		"      and(termLink)>\n" +
		"        term(ref)>\n" +
		"          to(refItem)>\n" +
		"            (figure)>\n" +
		"              file(file)>        < < < <\n" +
		"        and(termLink)>\n" +
		"          term(ref)>\n" +
		"            to(refItem)>\n" +
		"              (figure)>\n" +
		"                caption(paragraph)>bla< < < < < < < < <";

}
