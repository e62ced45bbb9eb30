/*
 * Shows an ExecutionResult as a read-only table with one row per ElementaryActReturn, built from
 * the nine cells of getFullMessage. Rows are indented inside each entered local scope, and cells
 * are coloured by column and by state. Clicking a Next cell jumps forward to the next row with
 * that act id, and hovering over a name, message or data cell pops up the comment, the message or
 * the extra data. actIds, addDatas and comments run parallel to the table rows so the listeners
 * can look them up by row index.
 */
package concise.acts.run;

import concise.acts.run.action.LeaveLocalAction;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import tools.MyUtils;

class ExecutionResultPanel extends JPanel {

	private static final String[] COLNAMES = new String[]{"ActId", "ActName", "Message", "Next", "Next2", "Data"}; 
	/**
	 * Pixels kept for the other columns: the message column can be at most maxSiz.width minus
	 * this.
	 */
	private static final int MESSAGE_CRUNCH = 225;
	private ArrayList<String> actIds;
	private String[] addDatas;
	private String[] comments;
	private Popup p;
	/**
	 * The cell last under the pointer, -1 meaning none; the popup is rebuilt only when the pointer
	 * moves to another cell.
	 */
	private int crow = -1, ccol = -1; 
	private JTable tab;
	private Dimension maxSiz;
	private JScrollPane jsp;
	private ExecutionResult result;
	
	public ExecutionResultPanel(final Session sess, ExecutionResult er, final Dimension maxSize) {
    	result = er;
		maxSiz = maxSize;
		actIds = new ArrayList<String>();
		ArrayList<String[]> res = new ArrayList<String[]>();
		String space = "";
		for(ElementaryActReturn ret: er.getResults()){
			// A leave row is dedented before it is formatted, so it lines up with the row that
			// entered the scope; it expects a matching entry, because with an empty indent
			// substring would throw.
			if(ret.getAction() instanceof LeaveLocalAction) space = space.substring(0, space.length()-2);
			res.add(ret.getFullMessage(sess, space));
			// The deeper indent applies from the next row on, two spaces per open scope.
			if(ret.hasEnteredLocal()) space = space +"  ";
		}
		String[][] data = new String[res.size()][COLNAMES.length];
		addDatas = new String[res.size()];
		comments = new String[res.size()];
		int r=0;
		for(String[] row: res){
			// Columns: indent plus id, type name plus a degree sign when there is a comment,
			// message plus failure text, both next ids, and an "X" when extra data exists.
			data[r][0] = row[0]+row[1];
			data[r][1] = row[2]+(row[8].isEmpty() ? "":"\u00b0");
			data[r][2] = row[3]+row[6];
			data[r][3] = row[4];
			data[r][4] = row[5];
			data[r][5] = row[7].isEmpty()? "": "X";
			// Spaces are stripped, so "  #12" is stored as "#12" and can match the Next cells.
			actIds.add(row[1].replace(" ", ""));
			addDatas[r] = row[7];
			comments[r] = row[8];
			r++;
		}
		tab = new JTable(){
			public Dimension getPreferredScrollableViewportSize() {
				// Fifteen pixels per row plus one for the header, capped at maxSiz.height; for
				// example, 10 rows ask for 165.
				return new Dimension(maxSiz.width, Math.min((addDatas.length+1)*15, maxSiz.height));
			}

			public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
				Component comp = super.prepareRenderer(renderer, row, col);
				String s = (String) getValueAt(row, col);

				// Empty cells other than the message turn grey; the checks after this one can
				// still override the colour.
				if(s.isEmpty() && col != 2) comp.setBackground(Color.LIGHT_GRAY);
				else if(col == 0) comp.setBackground(Color.WHITE);
				else if(col == 1) comp.setBackground(Color.CYAN);
				else if(col == 2) comp.setBackground(Color.YELLOW);
				else if(col == 3 || col == 4) comp.setBackground(Color.GREEN);
				else comp.setBackground(Color.CYAN);
				Font f = getFont();
				if(getSelectedRow() == row) comp.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
				else comp.setFont(new Font(f.getName(), f.getStyle(), f.getSize()));
				// A failed run turns the first row's name red, a message with the failure text
				// turns red, and a next id that appears in no later row turns orange.
				if(!result.isOk() && row == 0 && col == 1) comp.setBackground(Color.RED);
				else if(col == 2 && s.contains(ElementaryActReturn.FAIL_TEXT)) comp.setBackground(Color.RED);
				else if((col == 3 || col == 4) && (!s.isEmpty() && MyUtils.findNextIndexOf(actIds, s, row+1) == -1)) comp.setBackground(Color.ORANGE);
				return comp;
			}
		};
		tab.setModel(new DefaultTableModel(data, COLNAMES){
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		});
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		tab.getColumnModel().getColumn(5).setCellRenderer(centerRenderer);
		tab.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = tab.rowAtPoint(e.getPoint());
				int col = tab.columnAtPoint(e.getPoint());
				String s = (String) tab.getValueAt(row, col);
				// Only the Next and Next2 columns jump; the search starts after the clicked row,
				// so any hit is above zero and -1 means none.
				if(col > 2 && col < 5){
					int ind = MyUtils.findNextIndexOf(actIds, s.replace("*", ""), row+1);
					if(ind > 0){
						tab.setRowSelectionInterval(ind, ind);
						tab.scrollRectToVisible(tab.getCellRect(ind, 1, true));
					}
				}
			}
		});
		MouseAdapter hover = new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				// Resetting the cell lets the popup show again when the pointer comes back to the
				// same cell.
				crow = ccol = -1;
				hidePopup();
			}

			public void mouseMoved(MouseEvent e) {
				int row = tab.rowAtPoint(e.getPoint());
				int col = tab.columnAtPoint(e.getPoint());
				if(crow != row || ccol != col){
					hidePopup();
					if(col == 1 || col == 2 || col == 5){
						Rectangle r = tab.getCellRect(row, col, true);
						Rectangle view = jsp.getViewport().getViewRect();
						Point p = getLocationOnScreen();
						p.x += r.x;
						// The popup goes below the cell, corrected for scrolling; for example,
						// cell y 300, height 15 and view y 200 put it 135 pixels below the panel's
						// top.
						p.y +=  r.y+2*r.height-view.y+5;
						if(col ==1) showPopup(comments[row], p);
						else if(col == 2) showPopup((String)tab.getValueAt(row, col), p);
						else if (col == 5) showPopup(addDatas[row], p);
					}
					crow = row;
					ccol = col;
				}
			}

		};
		tab.addMouseMotionListener(hover);
		// The same adapter needs both registrations: motion events drive mouseMoved and mouse
		// events deliver mouseExited.
		tab.addMouseListener(hover);
		MyUtils.setAutoResizeColWidth(tab, -1, 3);
		tab.getColumnModel().getColumn(2).setMaxWidth(maxSiz.width-MESSAGE_CRUNCH);
		setLayout(new BorderLayout());
		jsp = new JScrollPane(tab);
		add(jsp, BorderLayout.CENTER);
		addHierarchyListener(new HierarchyListener() {

			@Override
			public void hierarchyChanged(HierarchyEvent e){
				long flags = e.getChangeFlags();
				// Hides the popup when the panel stops being displayable, so it does not stay on
				// screen after the dialog closes.
				if ((flags & HierarchyEvent.DISPLAYABILITY_CHANGED) == HierarchyEvent.DISPLAYABILITY_CHANGED) {
					hidePopup();
				}
			}
		});

	}
	
	public int getSelectedId(){
		int row = tab.getSelectedRow();
		// Row 0 is never returned; "#12" parses to 12 once "#" and "-" are removed.
		if(row >0) return Integer.parseInt(actIds.get(row).replace("#", "").replace("-", ""));
		else return -1;
	}


	/**
	 * Clamps the table's size to maxSiz and adds a margin; returns null before the table has a
	 * width.
	 */
	private Dimension getCorrectSize(){
		Dimension d =tab.getSize();
		if(d.width > 0){
			int w = d.width < maxSiz.width ? d.width: maxSiz.width;
			int h = d.height < maxSiz.height ? d.height: maxSiz.height;
			return new Dimension(w+5,h+25);
		}

		return null;
	}
	
	private void showPopup(String s, Point pos) {
		// Empty text shows no popup.
		if(!s.isEmpty()){
			JTextArea text = new JTextArea(s);
			text.setBorder(BorderFactory.createBevelBorder(0));

			// Shown once so the text area gets its size, then moved back onto the screen and shown
			// again; for example, screen width 1920, x 1800 and width 200 give xshift -80, so x
			// becomes 1715.
			p = PopupFactory.getSharedInstance().getPopup(this, text, pos.x, pos.y);
			p.show();

			// shift the popup back onto the screen if it would leave it
			Dimension screen = MyUtils.getScreenSize();
			int xshift = screen.width-pos.x-text.getWidth();
			int yshift = screen.height-pos.y-text.getHeight();
			if(xshift < 0) pos.x = pos.x+xshift-5;
			if(yshift < 0) pos.y = pos.y+yshift-5;

			p.hide();
			p = PopupFactory.getSharedInstance().getPopup(null, text, pos.x, pos.y);

			p.show();
		}
	}

	private void hidePopup(){
		// The null check lets this be called repeatedly, as the hover and hierarchy listeners do.
		if(p != null){
			p.hide();
			p = null;
		}
	}

}
