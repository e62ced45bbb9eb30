package concise.editor.browserview;

import concise.core.memory.SimpleSem;
import concise.editor.EditorView;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides a simple view for browsing through the relationships in
 * the semantic memory.
 */
public class BrowserView extends EditorView {

	/** Exit status when the user wishes to unfold the path. */
	public static final int STATUS_UNFOLD_PATH	=	0;

	/** Exit status when the user wishes to generate a new view. */
	public static final int STATUS_NEW_VIEW		=	1;

	/** Exit status when the user wishes to cancel. */
	public static final int STATUS_CANCEL		=	2;

	/** The status which gets last set by the user. */
	private static int exitstatus;

	/** Decides whether to browse children or parents of nodes. */
	private boolean browseChildren;

	/** The main panel storing all the GUI components. */
	private JPanel mainP;

	/** Stores all the entries of the currently browsed node. */
    private JList list;
	
    /** This holds the IDs of the edges in the root-target path so far. */
    private ArrayList<Integer> edgePath;

    /** This holds the IDs of the nodes in the root-target path so far. */
    private ArrayList<Integer> nodePath;

    /** This label will display the root-target path so far in a user-friendly format. */
    private JLabel nodePathLabel;

    /**
     * Every listener here is called at the end of each refresh.
     */
    private ArrayList<ActionListener> als;
    
    /** This signals going back one element in the path. */
    private final static Child BACK = new Child("..");
    
	/**
	 * Creates a browser for browsing through the semantic memory.
	 * @param s The associated session.
     * @param browseChildren Whether to browse children or parents.
	 * @param viewId The ID of the view in which to perform the browsing.
	 * @param rootId The ID of the initially browsed node.
	 */
	public BrowserView(Session s, boolean browseChildren, Integer viewId, int rootId) {
		super(s, viewId, rootId);
		this.browseChildren = browseChildren;
        nodePathLabel = new JLabel();
        edgePath = new ArrayList<Integer>();
        nodePath = new ArrayList<Integer>();
        als = new ArrayList<ActionListener>();
        // The path always starts at the root. nodePath therefore holds exactly one more entry than
        // edgePath, and refresh and the back step rely on this.
        nodePath.add(rootId);
	}

    public void addActionListener(ActionListener al) {
        als.add(al);
    }
    
    public void removeActionListener(ActionListener al) {
        als.remove(al);
    }
    
	/**
	 * Disposes the browser.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Returns the main component of the browser which contains all the GUI elements.
     * @return The main component.
	 */
	@Override
	public JComponent getMainComponent() {
		// Each call builds a fresh panel and list, replacing the fields refresh draws into.
		mainP = new JPanel();

		list = new JList();

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// BACK is a Child, so every entry in the list can be cast to Edge.
				Edge selected = (Edge)list.getSelectedValue();
				// setListData in refresh clears the selection and fires this listener again with
				// no selected value. The null check stops that from being treated as a click.
				if (selected != null) {
                    int nodeId = 0;
                    // check if the user selected to go back in the path
                    if (selected == BACK) {
                        // BACK is listed only when nodePath has more than one entry, so edgePath
                        // is never empty here. The new current node is the one before the dropped
                        // one.
                        edgePath.remove(edgePath.size()-1);
                        nodePath.remove(nodePath.size()-1);
                        nodeId = nodePath.get(nodePath.size()-1);
                    }
                    else {
                        // For a Parent, getTargetId gives the edge's source, so the path walks
                        // upward.
                        edgePath.add(selected.edgeId);
                        nodeId = selected.getTargetId();
                        nodePath.add(nodeId);
                    }
					refresh(nodeId);
				}
			}
		});

		mainP.setLayout(new BorderLayout());

        nodePathLabel.setForeground(Color.BLACK);
        Font f = nodePathLabel.getFont();
        nodePathLabel.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
        nodePathLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        mainP.add(nodePathLabel,BorderLayout.NORTH);
		mainP.add(new JScrollPane(list),BorderLayout.CENTER);

		// list and mainP must exist before this first refresh.
		refresh(rootId);

		return mainP;
	}

	/**
	 * Refreshes the GUI by listing all the children, etc.
	 * @param nodeId The ID of the node which needs to be (re)displayed.
	 */
	private void refresh(int nodeId) {
        ArrayList<Edge> data = new ArrayList<Edge>();

        // update the node path label
        if (browseChildren) {
            // The label reads root, then ".edge" per step, then ">(node)". For example root "a",
            // edge "b" to node "c" gives "a.b>(c)". Nodes whose names start with "#" are left out
            // of the label.
            String pathS = sess.getName(nodePath.get(0));
            for (int i=0; i<edgePath.size(); i++) {
                pathS = pathS + "." + sess.getName(edgePath.get(i));
                // i+1 stays in range because of the path invariant.
                String nodeS = sess.getName(nodePath.get(i+1));
                if (!nodeS.startsWith("#"))
                    pathS = pathS + ">(" + nodeS + ")";
            }
            nodePathLabel.setText(pathS);

            // collect all the outgoing edges
            for (SimpleSem sem: sess.getChildren(nodeId))
                data.add(new Child(sess,viewId,sem));
        }
        else {
            // Same format as above, but with "<(node)". For example, "a.b<(c)".
            String pathS = sess.getName(nodePath.get(0));
            for (int i=0; i<edgePath.size(); i++) {
                pathS = pathS + "." + sess.getName(edgePath.get(i));
                String nodeS = sess.getName(nodePath.get(i+1));
                if (!nodeS.startsWith("#"))
                    pathS = pathS + "<(" + nodeS + ")";
            }
            nodePathLabel.setText(pathS);

            // collect all the incoming edges
            for (SimpleSem sem: sess.findParents(nodeId))
                data.add(new Parent(sess,viewId,sem));
        }

        // sort the entries alphabetically by edge name
        Collections.sort(data);

        // if not at the root of the search, add a go back node
        if (nodePath.size() > 1)
            data.add(0,BACK);
        
        // BACK is inserted after sorting, so it always stays the first entry.
        list.setListData(data.toArray(new Edge[data.size()]));

		mainP.validate();

        // fire the action listeners to notify about new state
        ActionEvent ae = new ActionEvent(this,-1,"");
        for (ActionListener al: als)
            al.actionPerformed(ae);
	}

	/**
	 * Shows the modal browsing dialog window at the specified position.
     * @param viewId The associated view ID, inside which the browsing takes place.
     * @param browseChildren Whether to browse children or parents.
	 * @param rootId The node to start the browsing from.
	 * @param pos The position where to render the human interface.
     * @return The list of nodes through which the user browsed, or a single-element list holding the
     *          last browsed node if a new view was requested. Returns null if the browsing was
     *          cancelled or no nodes were browsed.
	 */
	public static ArrayList<Integer> browse(int viewId, boolean browseChildren, Integer rootId, Point pos) {
		// create an edge browser
		final BrowserView rw = new BrowserView(Session.getInstance(), browseChildren, viewId, rootId);

		// The dialog is modal, so setVisible(true) below blocks until a button hides it.
		// exitstatus is read only after that.
		final JDialog dialog = new JDialog();
		dialog.setTitle("Browsing through the " + (browseChildren ? "children" : "parents") + " in the semantic memory");
		dialog.setModal(true);
		dialog.setResizable(true);

		dialog.setLayout(new BorderLayout());
		// The first refresh runs here, before the pack listener is added. The initial sizing is
		// done by the pack call below.
		dialog.add(rw.getMainComponent(),BorderLayout.CENTER);

        // resize the dialog box every time the browser's state changes
        rw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.pack();
            }
        });

		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));

		// used for registering event listeners with buttons
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The action command is the status constant as text, so parsing it back gives the
				// exit status.
				BrowserView.exitstatus = Integer.parseInt(e.getActionCommand());
				dialog.setVisible(false);
			}
		};

		if (browseChildren) {
            JButton addB = new JButton("Unfold Path");
            addB.addActionListener(al);
            addB.setActionCommand(""+STATUS_UNFOLD_PATH);
            buttonP.add(addB);

            JButton newViewB = new JButton("New View");
            newViewB.addActionListener(al);
            newViewB.setActionCommand(""+STATUS_NEW_VIEW);
            buttonP.add(newViewB);
		}
        else {
            // Parent browsing has no New View button. This button reports the same status as
            // Unfold Path.
            JButton addB = new JButton("Jump to target");
            addB.addActionListener(al);
            addB.setActionCommand(""+STATUS_UNFOLD_PATH);
            buttonP.add(addB);
        }

		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(al);
		cancelB.setActionCommand(""+STATUS_CANCEL);
		buttonP.add(cancelB);

		JPanel borderP2 = new JPanel(new FlowLayout(FlowLayout.CENTER,10,10));
		borderP2.add(buttonP);

		dialog.add(borderP2, BorderLayout.SOUTH);

		// display the dialog window
		dialog.validate();
		// pack keeps this location and only changes the size.
		dialog.setLocation(pos);
        dialog.pack();
		BrowserView.exitstatus = STATUS_CANCEL;
		dialog.setVisible(true);
		dialog.dispose();

        // return the results to the caller
        if (exitstatus == STATUS_CANCEL)
            return null;
        else
        if (exitstatus == STATUS_NEW_VIEW) {
            // The path always holds the root, so np is never empty.
            ArrayList<Integer> np = rw.getNodePath();
            ArrayList<Integer> root = new ArrayList<Integer>();
            root.add(np.get(np.size()-1));
            // the new view is rooted at the last browsed node
            return root;
        }
        else {
            // This is the browser's own list, not a copy.
            ArrayList<Integer> np = rw.getNodePath();
            // only return a path if something was unfolded
            if (np.size()>1)
                return np;
            else
                return null;
        }
    }

    /**
     * Returns the live internal list, so changes made by the caller change the browser's path.
     */
    public ArrayList<Integer> getNodePath() {
        return nodePath;
    }
}
