/*
 * Wraps the panel from MatlabConnector.getPanel() in a popup panel inside a border-layout panel
 * and serves it as an editor view, with only one such view allowed at a time. The static created
 * flag is set by the constructor and cleared by dispose, so constructing a second view before
 * dispose throws ConciseException. Each time the popup menu is about to show, it is rebuilt from
 * getToolOptions. Choosing the close option sends a close request to every registered editor view
 * listener.
 */
package concise.editor.matlabview;

import concise.core.ConciseException;
import concise.editor.EditorView;
import concise.editor.EditorViewEvent;
import concise.editor.EditorViewListener;
import concise.matlab.MatlabConnector;
import concise.session.Session;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import tools.gui.PopupPanel;
import tools.gui.PopupPanelEvent;
import tools.gui.PopupPanelListener;

public class MatlabConsoleView extends EditorView implements PopupPanelListener {

	/**
	 * Shared by all instances, so a view that is never disposed blocks every later construction
	 * until dispose runs.
	 */
	private static boolean created=false; // set to true if a view is already running.
	private PopupPanel mainPP;
	private JPanel centerP;
	
	private static final String MENU_APPERANCE="Apperance";
	private static final String OPTION_CLOSE_VIEW="Close View";

	public MatlabConsoleView(Session sess, Integer viewId, Integer rootId) throws ConciseException {
		super(sess, viewId, rootId);


		if (!created) {
			mainPP=new PopupPanel("",new String[0],MatlabConnector.getPanel());
			mainPP.addPopupPanelListener(this);
			
			centerP=new JPanel(new BorderLayout());
			centerP.add(mainPP, BorderLayout.CENTER);
			created=true;
		} else {
			// The EditorView superclass has already been constructed when this is thrown, but no
			// panels are built for the rejected view.
			throw new ConciseException("Opening of multiple Matlab Console Views is prohibited, please close the old one.");
		};
	};


	public JComponent getMainComponent() {
		return centerP;
	};

	public void dispose() {
		created = false;
	};


	public final ArrayList<JComponent> getToolOptions() {
		ArrayList<JComponent> opts=new ArrayList<JComponent>();
		
		JMenu appearM=new JMenu(MENU_APPERANCE); opts.add(appearM);
		appearM.add(new JMenuItem(OPTION_CLOSE_VIEW));

		return opts;
	};

    public void popupOptionSelected(PopupPanelEvent e) {
		String opt=e.getSelectedOption();
	
		if (opt.equals(OPTION_CLOSE_VIEW)) {
			EditorViewEvent eve=new EditorViewEvent(this,rootId);
			// evls and rootId come from EditorView, and the event carries this view's root id to
			// each listener.
			for (EditorViewListener evl : evls)
				evl.requestCloseView(eve);
			
		}
	};

    public void popupMenuWillBecomeVisible(PopupPanelEvent e) {
    	// The menu is rebuilt on every opening, so it always shows the items getToolOptions
    	// returns at that moment.
    	mainPP.setPopupMenu("",this.getToolOptions());
	};

    public void popupMenuWillBecomeInvisible(PopupPanelEvent e) {};

    public void popupMenuCanceled(PopupPanelEvent e) {};

};
