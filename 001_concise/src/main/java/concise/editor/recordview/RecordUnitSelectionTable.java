/*
 * Read-only table whose rows are coloured by position: row 0 light grey, the next missing rows
 * red, then the next optional rows yellow; the selected row is bold unless it is row 0. With
 * missing 2 and optional 3, rows 1-2 are red and rows 3-5 yellow, and rows from 6 on keep the
 * renderer's own background.
 */
package concise.editor.recordview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

class RecordUnitSelectionTable extends JTable {

	private int missing;
	private int optional;

	public RecordUnitSelectionTable(Object[][] data, Object[] header, int missing, int optional) {
		super(data, header);
		this.missing = missing;
		this.optional = optional;
		
		// prevent cell modifications
		this.setModel(new DefaultTableModel(data, header) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		});
	};

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component rend = super.prepareRenderer(renderer, row, column);
		
		if (row == 0) {
			rend.setBackground(Color.LIGHT_GRAY);
		} else if (row <= missing) {
			rend.setBackground(Color.RED);
		} else if (row <= missing + optional) {
			rend.setBackground(Color.YELLOW);
		};
		
		Font f = this.getFont();
		if (row > 0 && this.getSelectedRow() == row)
		    rend.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		else
		    rend.setFont(new Font(f.getName(), f.getStyle(), f.getSize()));
		
		return rend;
	};
};
