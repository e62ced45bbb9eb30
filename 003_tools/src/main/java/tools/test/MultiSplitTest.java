/*
 * Opens two frames to exercise the split-pane classes. The first builds a MultiSplitPane from a
 * parsed layout string and adds six buttons, each under a constraint that names a leaf of that
 * layout. The second fills a Multi2DSplitPane with a 3 by 4 grid of randomly coloured buttons of
 * equal weight. A Swing timer then swaps two randomly chosen cells every two seconds.
 */
package tools.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import tools.gui.Multi2DSplitPane;
import tools.gui.MultiSplitLayout;
import tools.gui.MultiSplitPane;

public class MultiSplitTest {
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		// Leaf names in this string must match the constraints passed to multiSplitPane.add below.
		String layoutDef = "(COLUMN (ROW weight=1.0 " +
        "left (COLUMN middle.top middle middle.bottom) right) bottom)";
		MultiSplitLayout.Node modelRoot = MultiSplitLayout.parseModel(
				layoutDef);

		JButton leftB = new JButton("Left Column");
		JButton rightB = new JButton("Right Column");
		JButton bottomB = new JButton("Bottom Row");
		JButton midTopB = new JButton("Middle Column Top");
		JButton midB = new JButton("Middle");
		JButton midBotB = new JButton("Middle Bottom");

		MultiSplitPane multiSplitPane = new MultiSplitPane();
		multiSplitPane.setDividerSize(5);
		multiSplitPane.getMultiSplitLayout().setModel(
				modelRoot);
		multiSplitPane.add(leftB, "left");
		multiSplitPane.add(rightB, "right");
		multiSplitPane.add(bottomB, "bottom");
		multiSplitPane.add(midTopB, "middle.top");
		multiSplitPane.add(midB, "middle");
		multiSplitPane.add(midBotB, "middle.bottom");

		frame.add(multiSplitPane);

		frame.pack();
		frame.setLocationRelativeTo( null );
		frame.setPreferredSize(new Dimension(300,150));
		frame.setVisible(true);
		
		//Make table
		int rows = 3, cols = 4, a = 1;
		JButton bs[][] = new JButton[rows][cols];
		double majorWeights[][] = new double[rows][cols];
		double minorWeights[] = new double[rows];
		// All major and minor weights are 1.0, so every cell gets an equal share; each colour
		// channel is a random value from 0 to 254.
		for(int i = 0; i < bs.length; i++){
			for(int j = 0; j < bs[i].length; j++){
				bs[i][j] = new JButton("Button " + a++);
				majorWeights[i][j] = 1.0;
				bs[i][j].setBackground(new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
			}
			minorWeights[i] = 1.0;
		}
		
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// msp is final so the anonymous timer listener can read it.
		final Multi2DSplitPane msp = new Multi2DSplitPane(bs, majorWeights, minorWeights, 0);
		f.add(msp);
		// A javax.swing.Timer runs its listener on the event dispatch thread, so the pane is
		// changed on the Swing thread.
		Timer t = new Timer(2000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows fall in 0 to 2 and columns in 0 to 3, matching the 3 by 4 grid.
				int row1 = (int) (Math.random()*3);
				int col1 = (int) (Math.random()*4);
				int size1 = (int) (1+Math.random()*5);
				int row2 = (int) (Math.random()*3);
				int col2 = (int) (Math.random()*4);
				int size2 = (int) (1+Math.random()*5);
				// Both components are read before either is set, so the swap uses the original
				// pair; if both picks hit the same cell, it is put back into its own place.
				Component c1 = msp.getComponent(row1, col1);
				Component c2 = msp.getComponent(row2, col2);
				msp.setComponent(c1, row2, col2);
				msp.setComponent(c2, row1, col1);
				System.out.println("ACTION: (" + row1 + "," + col1 + ")->(" + row2 + "," + col2 + ")");
			}
		});
		t.start();
		f.setSize(new Dimension(300, 150));
		f.setLocation(new Point(300,0));
		f.setVisible(true);
	}
}
