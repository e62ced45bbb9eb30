package tools.gui;

import java.awt.Component;
import java.util.Arrays;

/**
 * A two-dimensional grid of user-resizable cells: groups side by side, each group split into
 * cells. With orientation 0 the groups are columns (west to east) and their cells rows (north to
 * south); with orientation 1 the groups are rows and their cells columns. The sizes follow
 * weights, which are relative (normalised per split).
 */
public class Multi2DSplitPane extends MultiSplitPane {

	private static final long serialVersionUID = 1L;

	private Component[][] comps;
	private double[][] cellWeights;
	private double[] groupWeights;
	private int orientation;

	/** An empty pane, to be filled by init. */
	public Multi2DSplitPane() {
		getMultiSplitLayout().setLayoutByWeight(true);
	}

	/** A pane filled as by init. */
	public Multi2DSplitPane(Component[][] comps, double[][] cellWeights, double[] groupWeights, int orientation) {
		this();
		init(comps, cellWeights, groupWeights, orientation);
	}

	/**
	 * Fills the grid.
	 *
	 * @param comps the cells, [group][cell].
	 * @param cellWeights the size weights of the cells within their group, [group][cell].
	 * @param groupWeights the size weights of the groups.
	 * @param orientation 0: groups are columns, 1: groups are rows.
	 */
	protected void init(Component[][] comps, double[][] cellWeights, double[] groupWeights, int orientation) {
		this.comps = new Component[comps.length][];
		this.cellWeights = new double[comps.length][];
		for (int g = 0; g < comps.length; g++) {
			this.comps[g] = Arrays.copyOf(comps[g], comps[g].length, Component[].class);
			this.cellWeights[g] = cellWeights[g].clone();
		}
		this.groupWeights = groupWeights.clone();
		this.orientation = orientation;
		removeAll();
		applyModel();
		for (int g = 0; g < comps.length; g++) {
			for (int c = 0; c < comps[g].length; c++) {
				add(comps[g][c], name(g, c));
			}
		}
	}

	private static String name(int group, int cell) {
		return "g" + group + "c" + cell;
	}

	/** Sets the layout model from the weights, dropping sizes the user dragged. */
	private void applyModel() {
		String outer = orientation == 0 ? "ROW" : "COLUMN", inner = orientation == 0 ? "COLUMN" : "ROW";
		StringBuilder sb = new StringBuilder("(" + outer);
		for (int g = 0; g < comps.length; g++) {
			sb.append(" (").append(inner).append(" weight=").append(share(groupWeights, g));
			for (int c = 0; c < comps[g].length; c++) {
				sb.append(" (LEAF name=").append(name(g, c)).append(" weight=").append(share(cellWeights[g], c)).append(")");
			}
			sb.append(")");
		}
		getMultiSplitLayout().setModel(MultiSplitLayout.parseModel(sb.append(")").toString()));
		revalidate();
		repaint();
	}

	/** The weight w[i] as a fraction of the sum of w. */
	private static double share(double[] w, int i) {
		double sum = 0;
		for (double d : w) {
			sum += d;
		}
		return sum > 0 ? w[i] / sum : 1.0 / w.length;
	}

	/** Puts c into the cell, keeping the cell's weight. */
	public void setComponent(Component c, int group, int cell) {
		setComponent(c, group, cell, cellWeights[group][cell]);
	}

	/** Puts c into the cell and gives the cell the weight. */
	public void setComponent(Component c, int group, int cell, double weight) {
		Component old = comps[group][cell];
		comps[group][cell] = c;
		cellWeights[group][cell] = weight;
		if (old != null && old != c && !holds(old)) {
			remove(old);
		}
		add(c, name(group, cell));
		applyModel();
	}

	/** True if comp is in some cell. */
	private boolean holds(Component comp) {
		for (Component[] g : comps) {
			for (Component c : g) {
				if (c == comp) {
					return true;
				}
			}
		}
		return false;
	}

	public Component getComponent(int group, int cell) {
		return comps[group][cell];
	}

	/** Sets the size weight of a whole group. */
	public void setMinorResizeWeight(int group, double weight) {
		groupWeights[group] = weight;
		applyModel();
	}
}
