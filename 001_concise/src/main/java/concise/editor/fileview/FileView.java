/*
 * Shows a session's file root in a styled Swing text pane and lets the user copy, paste, save or
 * close the view through a popup menu. The constructor checks that the root is a readable
 * ExternalFile with an allowed extension, builds the pane inside a PopupPanel, and loads the file
 * through setContent, which marks the view editable once reading succeeds. Each time the popup is
 * about to show, getToolOptions rebuilds the menu from the current selection, caret, clipboard and
 * editable flag, and popupOptionSelected matches the chosen label, so the labels used in both
 * places must stay identical.
 */
package concise.editor.fileview;

import concise.core.ConciseException;
import concise.editor.EditorView;
import concise.editor.EditorViewEvent;
import concise.editor.EditorViewListener;
import concise.external.External;
import concise.external.objects.ExternalFile;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import tools.MyUtils;
import tools.gui.PopupPanel;
import tools.gui.PopupPanelEvent;
import tools.gui.PopupPanelListener;

public class FileView extends EditorView implements PopupPanelListener
{
	/**
	 * The empty entry lets a file whose extension comes back as an empty string pass the
	 * constructor check; setContent tests the same four values, so the two lists must change
	 * together.
	 */
	public static final String ALLOWED_EXTENSIONS[] = { "txt", "cnt", "cnr", "" };
	public static final String ALLOWED_EXTENSIONS_TEXT = "text files";
	/**
	 * initAttribs fills the other attribute sets as a side effect; they are declared with no
	 * initializer, so its assignments are not overwritten, and it runs during class
	 * initialization, before any instance copies NORMALTEXT into currentAttrib.
	 */
	private static SimpleAttributeSet NORMALTEXT = initAttribs();
	private static SimpleAttributeSet FUNCTIONNAME, FUNCTIONARGS, ERRORTEXT, NORMALBACKGROUND, HIGLIGHTED;
	private File f;
	private String ext;
	/**
	 * Becomes true only after setContent has read the whole file, and decides whether Save is
	 * offered.
	 */
	private boolean editable;
	private SimpleAttributeSet currentAttrib = new SimpleAttributeSet(NORMALTEXT);
	private StyledDocument sd;
	private PopupPanel mainPP;
	private JPanel centerP;
	private JTextPane mainTP;
	
	private static final String MENU_EDIT = "Edit";
	private static final String OPTION_SAVE = "Save";
	private static final String OPTION_COPY = "Copy to Clipboard";
	private static final String OPTION_PASTE = "Insert from Clipboard";
	
	private static final String MENU_APPERANCE = "Apperance";
	private static final String OPTION_CLOSE_VIEW = "Close View";
	
	public FileView(Session sess, Integer viewId, Integer rootId) throws ConciseException
	{
		super(sess, viewId, rootId);
		External ex = sess.getExternal(rootId);
		if(ex == null || !(ex instanceof ExternalFile))
		{
			throw new ConciseException("The root '" + sess.getDetailedString(rootId) +
					"' of the file view must be an external file!!");
		}
		else
		{
			f = ((ExternalFile)sess.getExternal(rootId)).get();
			ext = MyUtils.getExtension(f);
			editable = false;
			// Readability and extension are checked before any component is created, so a rejected
			// root fails early.
			if(!f.canRead())
				throw new ConciseException("The file view cannot open the file '" + f.getPath() + "'!");
			if(!Arrays.asList(ALLOWED_EXTENSIONS).contains(ext))
			{
				throw new ConciseException("The file view cannot open the file '" + f.getPath() +
						"' since the extension '" + ext + "' is not supported!");
			}
		}
		
		centerP = new JPanel(new BorderLayout());
		mainTP = new JTextPane();
		mainTP.setEditorKit(new StyledEditorKit());
		sd = mainTP.getStyledDocument();
		
		mainTP.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
			}
			public void mouseReleased(MouseEvent e)
			{
				if((e.getModifiers() & (MouseEvent.BUTTON1_MASK)) == MouseEvent.BUTTON1_MASK)
				{
					
				}
			}
		});
		// The popup starts with an empty menu; its real entries are filled in by
		// popupMenuWillBecomeVisible.
		mainPP = new PopupPanel("", new String[]{}, mainTP);
		mainPP.addPopupPanelListener(this);

		JPanel p = new JPanel(new BorderLayout(10,10));
		p.add(new JScrollPane(mainTP), BorderLayout.CENTER);
		centerP.add(p, BorderLayout.CENTER);
		
		// Loading runs last because it writes into sd, which only exists once the text pane is
		// built.
		setContent();
	}
	
	private void setContent() throws ConciseException
	{
		if(ext.equals("txt") || ext.equals("cnt") || ext.equals("cnr") || ext.isEmpty())
		{
			try
			{
				// Each line is appended with a newline, so lines "a" and "b" become "a\nb\n" in
				// the document, and that is the text Save later writes.
				String[] data = MyUtils.readFile(f);
				for(String d : data)
					sd.insertString(sd.getLength(), d + "\n", NORMALTEXT);
				editable = true;
			}
			catch(IOException ex)
			{
				// A read failure becomes a ConciseException that propagates out of the
				// constructor, leaving editable false.
				throw new ConciseException("The file view cannot open the file '" + f.getPath() + "'!");
			}
			catch(BadLocationException ex){}
		}
	}
	
	public JComponent getMainComponent()
	{
		return (centerP);
	}
	
	public void dispose()
	{

	}
	
	/**
	 * Built fresh on each call: Copy appears only while text is selected, Paste only when the
	 * caret offset is non-negative and the clipboard returns a string, Save only for an editable
	 * view, and Close View is always offered.
	 */
	public final ArrayList<JComponent> getToolOptions()
	{
		ArrayList<JComponent> opts = new ArrayList<JComponent>();

		JMenu editM = new JMenu(MENU_EDIT);
		opts.add(editM);
		if(mainTP.getSelectedText() != null)
			editM.add(new JMenuItem(OPTION_COPY));
		if(mainTP.getCaretPosition() >= 0 && MyUtils.getClipboard() != null)
			editM.add(new JMenuItem(OPTION_PASTE));
		if(editable)
			editM.add(new JMenuItem(OPTION_SAVE));

		JMenu appearM = new JMenu(MENU_APPERANCE);
		opts.add(appearM);
		appearM.add(new JMenuItem(OPTION_CLOSE_VIEW));
		
		return (opts);
	}
	
	public void popupOptionSelected(PopupPanelEvent e)
	{
		String opt = e.getSelectedOption();
		if(opt.equals(OPTION_CLOSE_VIEW))
		{
			// The close request carries rootId and goes to every registered listener in turn; the
			// view does not remove itself.
			EditorViewEvent eve = new EditorViewEvent(this, rootId);
			for(EditorViewListener evl : evls)
				evl.requestCloseView(eve);
		}
		else if(opt.equals(OPTION_COPY))
		{
			MyUtils.setClipboard(mainTP.getSelectedText());
		}
		else if(opt.equals(OPTION_PASTE))
		{
			// Clipboard and caret are read again here because they may have changed since the menu
			// was built.
			String s = MyUtils.getClipboard();
			int pos = mainTP.getCaretPosition();
			if(pos >= 0 && s != null)
			{
				try
				{
					// Pasted text goes in at the caret with the plain style, shifting later text
					// right.
					sd.insertString(pos, s, NORMALTEXT);
				}
				catch(BadLocationException ex){}
			}
		}
		else if(opt.equals(OPTION_SAVE))
		{
			try
			{
				// The whole document, from offset 0 for its full length, is written to the file's
				// path; any exception is shown in an error dialog instead of being thrown.
				MyUtils.writeFile(f.getPath(), sd.getText(0, sd.getLength()));
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(mainPP, ex.getMessage(), "Failed to save the contents", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public void popupMenuWillBecomeVisible(PopupPanelEvent e)
	{
		// Rebuilding the menu right before it appears keeps Copy, Paste and Save in step with the
		// current state.
		mainPP.setPopupMenu("", getToolOptions());
	}
	
	public void popupMenuWillBecomeInvisible(PopupPanelEvent e){}
	
	public void popupMenuCanceled(PopupPanelEvent e){}
	
	private void clearText()
	{
		try
		{
			// Removing from offset 0 for the current length empties the whole document.
			sd.remove(0, sd.getLength());
		}
		catch(BadLocationException ex){}
	}
	
	/**
	 * Returns the same NORMALTEXT object it assigns inside, so the static field ends up holding
	 * it; HIGLIGHTED gets a background of RGB 180, 180, 255.
	 */
	private static SimpleAttributeSet initAttribs()
	{
		NORMALTEXT = new SimpleAttributeSet();
		StyleConstants.setForeground(NORMALTEXT, Color.BLACK);
		StyleConstants.setFontSize(NORMALTEXT, 14);
		
		FUNCTIONNAME = new SimpleAttributeSet();
		StyleConstants.setForeground(FUNCTIONNAME, Color.BLUE);
		StyleConstants.setFontSize(FUNCTIONNAME, 12);
		
		FUNCTIONARGS = new SimpleAttributeSet();
		StyleConstants.setForeground(FUNCTIONARGS, Color.DARK_GRAY);
		StyleConstants.setFontSize(FUNCTIONARGS, 12);
		StyleConstants.setItalic(FUNCTIONARGS, true);
		
		ERRORTEXT = new SimpleAttributeSet();
		StyleConstants.setForeground(ERRORTEXT, Color.RED);
		StyleConstants.setFontSize(ERRORTEXT, 14);
		StyleConstants.setItalic(ERRORTEXT, true);

		NORMALBACKGROUND = new SimpleAttributeSet();
		StyleConstants.setBackground(NORMALBACKGROUND, Color.WHITE);
		
		HIGLIGHTED = new SimpleAttributeSet();
		StyleConstants.setBackground(HIGLIGHTED, new Color(180, 180, 255));
		
		return (NORMALTEXT);
	}
}
